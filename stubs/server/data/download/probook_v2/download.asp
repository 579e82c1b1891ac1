<?xml version="1.0" encoding="UTF-8"?>
<!-- Stand-in for the shop server, which can't be had: plainest form its parser accepts. -->
<download><downloadfiles total="5" size="0.1"><file version="1">hard_page_10x10.png</file><file version="1">leather_cover_14x11_1.jpg</file><file version="1">leather_cover_14x11_2.jpg</file><file version="1">leather_cover_12x12_1.jpg</file><file version="1">leather_cover_12x12_2.jpg</file></downloadfiles></download>
