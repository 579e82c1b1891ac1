<?xml version="1.0" encoding="UTF-8"?>
<!-- Stand-in for the shop server, which can't be had: plainest form its parser accepts. -->
<category_config>
<category_list>
<category><type>CV</type><size>8x10</size><name>8x10</name><sort>1</sort><btn_on>https://app.photoprint.example/download/canvas/icon/8x10_on.png</btn_on><btn_out>https://app.photoprint.example/download/canvas/icon/8x10_off.png</btn_out></category>
<category><type>CV</type><size>11x14</size><name>11x14</name><sort>2</sort><btn_on>https://app.photoprint.example/download/canvas/icon/11x14_on.png</btn_on><btn_out>https://app.photoprint.example/download/canvas/icon/11x14_off.png</btn_out></category>
</category_list>
</category_config>
