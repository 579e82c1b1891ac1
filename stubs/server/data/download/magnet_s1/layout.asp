<?xml version="1.0" encoding="UTF-8"?>
<!-- Stand-in for the shop server, which can't be had: plainest form its parser accepts. -->
<layout>
<version>1</version>
<size>0.1</size>
<group name="기본" display="on" type="layout" size="5x7"><item type="layout" xml="mg_layout_1.xml" thumb="mg_layout_1.png"/></group>
</layout>
