<?xml version="1.0" encoding="UTF-8"?>
<!-- Stand-in for the shop server, which can't be had: plainest form its parser accepts. -->
<category_config>
<category_list>
<category><type>HX</type><size>6x13</size><name>60x130</name><sort>1</sort><btn_on>https://app.photoprint.example/download/xbanner_s2/icon/6x13_on.png</btn_on><btn_out>https://app.photoprint.example/download/xbanner_s2/icon/6x13_off.png</btn_out></category>
<category><type>HX</type><size>7.5x16.5</size><name>75x165</name><sort>2</sort><btn_on>https://app.photoprint.example/download/xbanner_s2/icon/75x165_on.png</btn_on><btn_out>https://app.photoprint.example/download/xbanner_s2/icon/75x165_off.png</btn_out></category>
</category_list>
</category_config>
