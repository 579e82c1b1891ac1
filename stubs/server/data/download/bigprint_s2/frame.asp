<?xml version="1.0" encoding="UTF-8"?>
<!-- Stand-in for the shop server, which can't be had: plainest form its parser accepts. -->
<frame_config>
<frame size="A1">
<paper type="paper"><direction type="height"><file code="paper" selling_price="39000" discount_price="29000" name="포스터 용지">A1_h_paper.png</file><file code="blk" selling_price="59000" discount_price="49000" name="블랙 액자">A1_h_blk.png</file></direction><direction type="width"><file code="paper" selling_price="39000" discount_price="29000" name="포스터 용지">A1_w_paper.png</file></direction></paper>
<paper type="canvas"><direction type="height"><file code="canvas" selling_price="49000" discount_price="39000" name="캔버스">A1_h_canvas.png</file></direction><direction type="width"><file code="canvas" selling_price="49000" discount_price="39000" name="캔버스">A1_w_canvas.png</file></direction></paper>
</frame>
<frame size="A2">
<paper type="paper"><direction type="height"><file code="paper" selling_price="29000" discount_price="21000" name="포스터 용지">A2_h_paper.png</file><file code="blk" selling_price="49000" discount_price="41000" name="블랙 액자">A2_h_blk.png</file></direction><direction type="width"><file code="paper" selling_price="29000" discount_price="21000" name="포스터 용지">A2_w_paper.png</file></direction></paper>
<paper type="canvas"><direction type="height"><file code="canvas" selling_price="39000" discount_price="31000" name="캔버스">A2_h_canvas.png</file></direction><direction type="width"><file code="canvas" selling_price="39000" discount_price="31000" name="캔버스">A2_w_canvas.png</file></direction></paper>
</frame>
<frame size="A3">
<paper type="paper"><direction type="height"><file code="paper" selling_price="19000" discount_price="14000" name="포스터 용지">A3_h_paper.png</file><file code="blk" selling_price="39000" discount_price="34000" name="블랙 액자">A3_h_blk.png</file></direction><direction type="width"><file code="paper" selling_price="19000" discount_price="14000" name="포스터 용지">A3_w_paper.png</file></direction></paper>
<paper type="canvas"><direction type="height"><file code="canvas" selling_price="29000" discount_price="24000" name="캔버스">A3_h_canvas.png</file></direction><direction type="width"><file code="canvas" selling_price="29000" discount_price="24000" name="캔버스">A3_w_canvas.png</file></direction></paper>
</frame>
</frame_config>
