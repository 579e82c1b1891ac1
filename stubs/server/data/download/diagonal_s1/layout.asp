<?xml version="1.0" encoding="UTF-8"?>
<!-- Stand-in for the shop server, which can't be had: plainest form its parser accepts. -->
<layout_config>
<group name="basic" display="on"><direction type="height"><item thumb="dia_h_layout.jpg" xml="dia_h_layout.xml"/></direction><direction type="width"><item thumb="dia_h_layout.jpg" xml="dia_h_layout.xml"/></direction></group>
</layout_config>
