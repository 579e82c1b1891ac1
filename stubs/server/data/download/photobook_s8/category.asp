<?xml version="1.0" encoding="UTF-8"?>
<!-- Stand-in for the shop server, which can't be had: plainest form its parser accepts. -->
<photobook><category_list><category><code>C01</code><name>베이직</name><sort>1</sort><btn_on></btn_on><btn_out></btn_out></category></category_list></photobook>
