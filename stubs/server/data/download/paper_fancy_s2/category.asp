<?xml version="1.0" encoding="UTF-8"?>
<!-- Stand-in for the shop server, which can't be had: plainest form its parser accepts. -->
<paper_fancy>
<category_list>
<category><type>postcard</type><size>5x7</size><name>엽서</name><sort>1</sort><btn_on>https://app.photoprint.example/download/paper_fancy_s2/btn_on.png</btn_on><btn_out>https://app.photoprint.example/download/paper_fancy_s2/btn_out.png</btn_out></category>
</category_list>
</paper_fancy>
