<?xml version="1.0" encoding="UTF-8"?>
<!-- Stand-in for the shop server, which can't be had: plainest form its parser accepts. -->
<fenralix_config>
<fenralix_product_list>
<product><book_type>HX</book_type><book_size>6x13</book_size><name>X배너 기본</name><book_size_name>60x130cm</book_size_name><size>1</size><version>1</version><origin_price>38000</origin_price><sale_price>25000</sale_price><book_content>HX_6x13_basic</book_content><need_img>1</need_img><item xml="HX_6x13_basic.xml" thumb="HX_6x13_basic.jpg"/></product>
<product><book_type>HX</book_type><book_size>7.5x16.5</book_size><name>X배너 대형</name><book_size_name>75x165cm</book_size_name><size>1</size><version>1</version><origin_price>47000</origin_price><sale_price>32000</sale_price><book_content>HX_75x165_basic</book_content><need_img>1</need_img><item xml="HX_75x165_basic.xml" thumb="HX_75x165_basic.jpg"/></product>
</fenralix_product_list>
</fenralix_config>
