<?xml version="1.0" encoding="UTF-8"?>
<!-- Stand-in for the shop server, which can't be had: the files a tin case layout needs. -->
<download>
<downloadfiles total="2" size="0.1">
<file version="1">tin_index.png</file>
<file version="1">tin_s_svr.png</file>
</downloadfiles>
</download>
