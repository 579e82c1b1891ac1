<?xml version="1.0" encoding="UTF-8"?>
<!-- Stand-in for the shop server, which can't be had: plainest form its parser accepts. -->
<designid>
<category_list>
<category><type>id</type><size>3x4</size><name>3x4</name><sort>1</sort><selected>1</selected><btn_on>https://app.photoprint.example/download/designid/icon/3x4_on.png</btn_on><btn_out>https://app.photoprint.example/download/designid/icon/3x4_off.png</btn_out></category>
</category_list>
</designid>
