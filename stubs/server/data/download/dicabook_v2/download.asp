<?xml version="1.0" encoding="UTF-8"?>
<!-- Stand-in for the shop server, which can't be had: plainest form its parser accepts. -->
<download><downloadfiles total="2" size="0.1"><file version="1">hard_page_10x10.png</file><file version="1">leather_cover_black_10x10.jpg</file></downloadfiles></download>
