<?xml version="1.0" encoding="UTF-8"?>
<!-- Stand-in for the shop server, which can't be had: plainest form its parser accepts. -->
<layout>
<version>1</version>
<size>0.1</size>
<group name="기본" type="layout" size="5x7" display="on"><item type="layout" xml="pc_ly_1.xml" edit_thumb="pc_layout_edit.png" thumb="pc_layout_thumb.png"/></group>
</layout>
