<?xml version="1.0" encoding="UTF-8"?>
<!-- Stand-in for the shop server, which can't be had: plainest form its parser accepts. -->
<longsticker>
<update_version>1</update_version>
<fenralix_product_option>
<option book_size="300x50" product_count="3"/>
</fenralix_product_option>
<fenralix_product_list>
<product><book_type>LS</book_type><book_size>300x50</book_size><version>1</version><size>0.1</size><name>롱 스티커</name><book_content>1</book_content><origin_price>6900</origin_price><sale_price>5900</sale_price><need_img>1</need_img><code>1</code><item type="layout" xml="longsticker_1.xml" thumb="longsticker_1.png"/></product>
<product><book_type>LS</book_type><book_size>300x50</book_size><version>1</version><size>0.1</size><name>롱 스티커 테두리</name><book_content>2</book_content><origin_price>6900</origin_price><sale_price>5900</sale_price><need_img>1</need_img><code>1</code><item type="layout" xml="longsticker_2.xml" thumb="longsticker_2.png"/></product>
</fenralix_product_list>
</longsticker>
