<?xml version="1.0" encoding="UTF-8"?>
<!-- Stand-in for the shop server, which can't be had: plainest form its parser accepts. -->
<tumbler>
<fenralix_product_list>
<product><book_type>NU</book_type><book_size>3x7</book_size><name>포토 텀블러 3x7</name><book_size_name>3x7</book_size_name><size>0.1</size><version>1</version><origin_price>25000</origin_price><book_content>1</book_content><sale_price>19900</sale_price><need_img>1</need_img><item xml="tumbler_3x7.xml" thumb="tumbler_3x7.png"/></product>
</fenralix_product_list>
</tumbler>
