<?xml version="1.0" encoding="UTF-8"?>
<!-- Stand-in for the shop server, which can't be had: plainest form its parser accepts. -->
<layout><version>1</version><size>1.0</size><group name="기본" display="on" type="page" size="8x8_6x6"><item type="page" xml="layout_page.xml" thumb="layout_page_thumb.jpg"/></group></layout>
