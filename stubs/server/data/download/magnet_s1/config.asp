<?xml version="1.0" encoding="UTF-8"?>
<!-- Stand-in for the shop server, which can't be had: plainest form its parser accepts. -->
<magnet>
<fenralix_product_category>
<option book_size="5x7" product_count="1" product_dpi="150" product_type="square" product_origin_price="6000" product_sale_price="4900"/>
<option book_size="7x7" product_count="1" product_dpi="150" product_type="square" product_origin_price="7000" product_sale_price="5900"/>
</fenralix_product_category>
<fenralix_product_list>
<product><book_type>MG</book_type><book_size>5x7</book_size><version>1</version><size>0.1</size><name>자석 5x7</name><book_content>mg_1</book_content><origin_price>6000</origin_price><sale_price>4900</sale_price><need_img>1</need_img><code>5x7</code><book_mm>50x70</book_mm><item type="layout" xml="mg5x7_1.xml" thumb="mg5x7_1.png" background_thumb="mg_bg_1.png"/></product>
<product><book_type>MG</book_type><book_size>5x7^7x7</book_size><version>1</version><size>0.1</size><name>자석 7x7</name><book_content>mg_1</book_content><origin_price>7000</origin_price><sale_price>5900</sale_price><need_img>1</need_img><code>7x7</code><book_mm>70x70</book_mm><item type="layout" xml="mg7x7_1.xml" thumb="mg7x7_1.png" background_thumb="mg_bg_1.png"/></product>
</fenralix_product_list>
</magnet>
