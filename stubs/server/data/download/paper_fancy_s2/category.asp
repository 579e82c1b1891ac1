<?xml version="1.0" encoding="UTF-8"?>
<!-- Stand-in for the shop server, which can't be had: plainest form its parser accepts; the route answers the categories of the asked pcode (GoodsApi). -->
<paper_fancy>
<category_list>
<category><type>postcard</type><size>5x7</size><name>엽서</name><sort>1</sort><btn_on>https://app.photoprint.example/download/paper_fancy_s2/btn_5x7_on.png</btn_on><btn_out>https://app.photoprint.example/download/paper_fancy_s2/btn_5x7_out.png</btn_out></category>
<category><type>slogan</type><size>12x3.5</size><name>소형</name><sort>2</sort><btn_on>https://app.photoprint.example/download/paper_fancy_s2/btn_12x3.5_on.png</btn_on><btn_out>https://app.photoprint.example/download/paper_fancy_s2/btn_12x3.5_out.png</btn_out></category>
<category><type>slogan</type><size>14x4</size><name>중형</name><sort>3</sort><btn_on>https://app.photoprint.example/download/paper_fancy_s2/btn_14x4_on.png</btn_on><btn_out>https://app.photoprint.example/download/paper_fancy_s2/btn_14x4_out.png</btn_out></category>
<category><type>slogan</type><size>18x5</size><name>대형</name><sort>4</sort><btn_on>https://app.photoprint.example/download/paper_fancy_s2/btn_18x5_on.png</btn_on><btn_out>https://app.photoprint.example/download/paper_fancy_s2/btn_18x5_out.png</btn_out></category>
<category><type>poster</type><size>A4</size><name>A4</name><sort>5</sort><btn_on>https://app.photoprint.example/download/paper_fancy_s2/btn_A4_on.png</btn_on><btn_out>https://app.photoprint.example/download/paper_fancy_s2/btn_A4_out.png</btn_out></category>
<category><type>poster</type><size>A3</size><name>A3</name><sort>6</sort><btn_on>https://app.photoprint.example/download/paper_fancy_s2/btn_A3_on.png</btn_on><btn_out>https://app.photoprint.example/download/paper_fancy_s2/btn_A3_out.png</btn_out></category>
<category><type>poster</type><size>A2</size><name>A2</name><sort>7</sort><btn_on>https://app.photoprint.example/download/paper_fancy_s2/btn_A2_on.png</btn_on><btn_out>https://app.photoprint.example/download/paper_fancy_s2/btn_A2_out.png</btn_out></category>
</category_list>
</paper_fancy>
