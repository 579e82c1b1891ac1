<?xml version="1.0" encoding="UTF-8"?>
<!-- Stand-in for the shop server, which can't be had: plainest form its parser accepts. -->
<layout><version>1</version><size>1.0</size><group name="사진 1장" display="on" type="page" size="8x8_6x6"><item type="page" xml="layout_page_one.xml" thumb="layout_page_one_thumb.jpg"/></group><group name="사진 2장" display="on" type="page" size="8x8_6x6"><item type="page" xml="layout_page.xml" thumb="layout_page_thumb.jpg"/><item type="page" xml="layout_page_low.xml" thumb="layout_page_low_thumb.jpg"/></group></layout>
