<?xml version="1.0" encoding="UTF-8"?>
<!-- Stand-in for the shop server, which can't be had: plainest form its parser accepts. -->
<frame_config>
<frame size="A1"><paper type="frame">
<direction type="height"><file code="blk" selling_price="129000" discount_price="109000" name="블랙">a1_h_blk.png</file><file code="svr" selling_price="129000" discount_price="109000" name="실버">a1_h_svr.png</file></direction>
<direction type="width"><file code="blk" selling_price="129000" discount_price="109000" name="블랙">a1_w_blk.png</file><file code="svr" selling_price="129000" discount_price="109000" name="실버">a1_w_svr.png</file></direction>
</paper></frame>
<frame size="A2"><paper type="frame">
<direction type="height"><file code="blk" selling_price="89000" discount_price="74000" name="블랙">a2_h_blk.png</file><file code="svr" selling_price="89000" discount_price="74000" name="실버">a2_h_svr.png</file></direction>
<direction type="width"><file code="blk" selling_price="89000" discount_price="74000" name="블랙">a2_w_blk.png</file><file code="svr" selling_price="89000" discount_price="74000" name="실버">a2_w_svr.png</file></direction>
</paper></frame>
<frame size="A3"><paper type="frame">
<direction type="height"><file code="blk" selling_price="59000" discount_price="49000" name="블랙">a3_h_blk.png</file><file code="svr" selling_price="59000" discount_price="49000" name="실버">a3_h_svr.png</file></direction>
<direction type="width"><file code="blk" selling_price="59000" discount_price="49000" name="블랙">a3_w_blk.png</file><file code="svr" selling_price="59000" discount_price="49000" name="실버">a3_w_svr.png</file></direction>
</paper></frame>
</frame_config>
