<?xml version="1.0" encoding="UTF-8"?>
<!-- Stand-in for the shop server, which can't be had: plainest form its parser accepts. -->
<layout><version>1</version><size>1.0</size><group name="기본" display="on" type="page" size="4x6_5x7_B5_A4"><item type="page" xml="simple_layout_page.xml" thumb="simple_layout_page_thumb.jpg"/></group></layout>
