<?xml version="1.0" encoding="UTF-8"?>
<!-- Stand-in for the shop server, which can't be had: plainest form its parser accepts. -->
<layout_config>
<group name="basic" display="on"><direction type="height"><item thumb="alu_h_layout.png" xml="alu_h_layout.xml"/><item thumb="alu_h_layout2.png" xml="alu_h_layout2.xml"/></direction></group>
</layout_config>
