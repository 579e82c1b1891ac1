<?xml version="1.0" encoding="UTF-8"?>
<!-- Stand-in for the shop server, which can't be had: plainest form its parser accepts. -->
<layout>
<version>1</version>
<size>0.1</size>
<group name="기본" type="layout" size="5x7" display="on"><item type="layout" xml="pc_ly_1.xml" edit_thumb="pc_layout_edit.png" thumb="pc_layout_thumb.png"/></group>
<group name="슬로건" type="layout" size="12x3.5,14x4,18x5" display="on"><item type="layout" xml="sl_ly_1.xml" edit_thumb="sl_layout_edit.png" thumb="sl_layout_thumb.png"/></group>
<group name="포스터" type="layout" size="A4,A3,A2" display="on"><item type="layout" xml="po_ly_1.xml" edit_thumb="po_layout_edit.png" thumb="po_layout_thumb.png"/></group>
</layout>
