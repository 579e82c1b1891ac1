<?xml version="1.0" encoding="UTF-8"?>
<!-- Stand-in for the shop server, which can't be had: the files a 9x8 sticker layout needs. -->
<download>
<downloadfiles total="1" size="0.1">
<file version="1">sticker9x8_frame_1.png</file>
</downloadfiles>
</download>
