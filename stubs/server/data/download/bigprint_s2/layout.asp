<?xml version="1.0" encoding="UTF-8"?>
<!-- Stand-in for the shop server, which can't be had: plainest form its parser accepts. An xml name's fifth "_" part is its number of photos, the layout dialog's "분할" tab. -->
<layout_config>
<group name="basic" display="on"><direction type="height"><item thumb="bp_h_layout_a.png" xml="bp_h_layout_a_1_1.xml"/><item thumb="bp_h_layout_b.png" xml="bp_h_layout_b_1_1.xml"/></direction><direction type="width"><item thumb="bp_w_layout_a.png" xml="bp_w_layout_a_1_1.xml"/><item thumb="bp_w_layout_b.png" xml="bp_w_layout_b_1_1.xml"/></direction></group>
</layout_config>
