<?xml version="1.0" encoding="UTF-8"?>
<!-- Stand-in for the shop server, which can't be had: plainest form its parser accepts. -->
<designid>
<update_version>1</update_version>
<size>0.1</size>
<group name="기본" display="on" type="page" size="3x4"><item type="page" xml="bg_1.xml" edit_thumb="bg_1.png" thumb="bg_1.png"/></group>
</designid>
