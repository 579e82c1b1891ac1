<?xml version="1.0" encoding="UTF-8"?>
<!-- Stand-in for the shop server, which can't be had: plainest form its parser accepts. -->
<mugcup>
<fenralix_product_list>
<product><book_type>MG</book_type><book_size>8x3</book_size><name>포토 머그컵</name><size>0.1</size><version>1</version><origin_price>15000</origin_price><book_content>1</book_content><sale_price>12900</sale_price><need_img>1</need_img><item xml="mugcup_8x3.xml" thumb="mugcup_8x3.png"/></product>
</fenralix_product_list>
</mugcup>
