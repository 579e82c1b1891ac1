<?xml version="1.0" encoding="UTF-8"?>
<!-- Stand-in for the shop server, which can't be had: plainest form its parser accepts. -->
<frame_config>
<frame size="A3">
<paper type="frame"><direction type="height"><file code="woo" selling_price="69000" discount_price="59000" name="원목">a3_h_woo.png</file></direction><direction type="width"><file code="woo" selling_price="69000" discount_price="59000" name="원목">a3_w_woo.png</file></direction></paper>
<paper type="mat"><direction type="height"><file code="woo" selling_price="79000" discount_price="69000" name="원목 매트">a3_h_woo_mat.png</file></direction><direction type="width"><file code="woo" selling_price="79000" discount_price="69000" name="원목 매트">a3_w_woo_mat.png</file></direction></paper>
</frame>
</frame_config>
