<?xml version="1.0" encoding="UTF-8"?>
<!-- Stand-in for the shop server, which can't be had: plainest form its parser accepts; an item's edit_thumb is the picture its xml names, which the update fetches with the list. -->
<background>
<version>1</version>
<size>0.1</size>
<group name="기본" type="background" size="5x7" display="on"><item type="background" xml="pc_bg_1.xml" edit_thumb="pc_bg_1.png" thumb="pc_background_thumb.png"/><item type="background" xml="pc_bg_2.xml" edit_thumb="pc_bg_2.png" thumb="pc_background2_thumb.png"/></group>
<group name="슬로건" type="background" size="12x3.5,14x4,18x5" display="on"><item type="background" xml="sl_bg_1.xml" edit_thumb="sl_bg_1.png" thumb="sl_background_thumb.png"/><item type="background" xml="sl_bg_2.xml" edit_thumb="sl_bg_2.png" thumb="sl_background2_thumb.png"/></group>
<group name="포스터" type="background" size="A4,A3,A2" display="on"><item type="background" xml="po_bg_1.xml" edit_thumb="po_bg_1.png" thumb="po_background_thumb.png"/><item type="background" xml="po_bg_2.xml" edit_thumb="po_bg_2.png" thumb="po_background2_thumb.png"/></group>
</background>
