<?xml version="1.0" encoding="UTF-8"?>
<!-- Stand-in for the shop server, which can't be had: plainest form its parser accepts. -->
<icons><version>1</version><group name="기본"><item type="icon" id="1">icon_heart.png</item><item type="icon" id="2">icon_leaf.png</item></group></icons>
