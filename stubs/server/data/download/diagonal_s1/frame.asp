<?xml version="1.0" encoding="UTF-8"?>
<!-- Stand-in for the shop server, which can't be had: plainest form its parser accepts. -->
<frame_config>
<frame size="A1">
<paper type="frame"><direction type="height"><file code="woo" selling_price="149000" discount_price="129000" name="원목">a1_h_woo.png</file></direction><direction type="width"><file code="woo" selling_price="149000" discount_price="129000" name="원목">a1_w_woo.png</file></direction></paper>
<paper type="mat"><direction type="height"><file code="woo" selling_price="159000" discount_price="139000" name="원목 매트">a1_h_woo_mat.png</file></direction><direction type="width"><file code="woo" selling_price="159000" discount_price="139000" name="원목 매트">a1_w_woo_mat.png</file></direction></paper>
</frame>
<frame size="A2">
<paper type="frame"><direction type="height"><file code="woo" selling_price="99000" discount_price="84000" name="원목">a2_h_woo.png</file></direction><direction type="width"><file code="woo" selling_price="99000" discount_price="84000" name="원목">a2_w_woo.png</file></direction></paper>
<paper type="mat"><direction type="height"><file code="woo" selling_price="109000" discount_price="94000" name="원목 매트">a2_h_woo_mat.png</file></direction><direction type="width"><file code="woo" selling_price="109000" discount_price="94000" name="원목 매트">a2_w_woo_mat.png</file></direction></paper>
</frame>
<frame size="A3">
<paper type="frame"><direction type="height"><file code="woo" selling_price="69000" discount_price="59000" name="원목">a3_h_woo.png</file></direction><direction type="width"><file code="woo" selling_price="69000" discount_price="59000" name="원목">a3_w_woo.png</file></direction></paper>
<paper type="mat"><direction type="height"><file code="woo" selling_price="79000" discount_price="69000" name="원목 매트">a3_h_woo_mat.png</file></direction><direction type="width"><file code="woo" selling_price="79000" discount_price="69000" name="원목 매트">a3_w_woo_mat.png</file></direction></paper>
</frame>
</frame_config>
