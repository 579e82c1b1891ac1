<?xml version="1.0" encoding="UTF-8"?>
<!-- Stand-in for the shop server, which can't be had: plainest form its parser accepts. -->
<mask>
<update_version>1</update_version>
<fenralix_product_option>
<background_img><position_img size="M" direction="front" dir="background/front"><info color="white" name="mask_white.png"/></position_img></background_img>
<editor_position><info book_size="M" book_type="MK"><front direction="front" point="180^100^60^30^60^40"/></info></editor_position>
</fenralix_product_option>
<fenralix_product_list>
<product><book_type>MK</book_type><book_size>M</book_size><book_content>1</book_content><book_cover>N</book_cover><book_size_name>성인용</book_size_name><color>white</color><color_name>화이트</color_name><direction>front</direction><direction_name>앞면</direction_name><display_info>포토 마스크</display_info><name>포토 마스크</name><need_img>1</need_img><origin_price>9900</origin_price><sale_price>7900</sale_price><size>0.1</size><version>1</version><item xml="mask_m.xml" thumb="mask_m.png"/></product>
</fenralix_product_list>
</mask>
