<?xml version="1.0" encoding="UTF-8"?>
<!-- Stand-in for the shop server, which can't be had: plainest form its parser accepts. -->
<sticker>
<fenralix_product_option>
<option book_size="5x8" product_count="1"/>
</fenralix_product_option>
<fenralix_product_list>
<product><book_type>ST</book_type><book_size>5x8</book_size><version>1</version><size>0.1</size><name>타투스티커 5x8</name><book_content>tt5x8_1</book_content><origin_price>6000</origin_price><sale_price>4800</sale_price><need_img>1</need_img><code>1</code><item type="layout" xml="tt5x8_1.xml" thumb="tt5x8_1.png"/></product>
<product><book_type>ST</book_type><book_size>5x8</book_size><version>1</version><size>0.1</size><name>타투스티커 5x8 테두리</name><book_content>tt5x8_2</book_content><origin_price>6000</origin_price><sale_price>4800</sale_price><need_img>1</need_img><code>1</code><item type="layout" xml="tt5x8_2.xml" thumb="tt5x8_2.png"/></product>
</fenralix_product_list>
</sticker>
