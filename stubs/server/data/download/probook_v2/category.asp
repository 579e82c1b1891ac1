<?xml version="1.0" encoding="UTF-8"?>
<!-- Stand-in for the shop server, which can't be had: plainest form its parser accepts. -->
<category><category_list><category><code>01</code><name>기본</name><sort>1</sort><btn_on>https://app.photoprint.example/download/probook_v2/preview/cat_on.png</btn_on><btn_out>https://app.photoprint.example/download/probook_v2/preview/cat_out.png</btn_out></category></category_list><category_url><link>https://app.photoprint.example/service/menu/detail_dicabook_v2.asp</link></category_url></category>
