<?xml version="1.0" encoding="UTF-8"?>
<!-- Stand-in for the shop server, which can't be had: plainest form its parser accepts. -->
<download>
<downloadfiles total="1" size="0.1"><file version="1">shadow_8x10.png</file></downloadfiles>
</download>
