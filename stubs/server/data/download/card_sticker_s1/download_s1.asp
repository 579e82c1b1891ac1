<?xml version="1.0" encoding="UTF-8"?>
<!-- Stand-in for the shop server, which can't be had: the files a sticker layout needs. -->
<download>
<downloadfiles total="1" size="0.1">
<file version="1">card_index.png</file>
</downloadfiles>
</download>
