<?xml version="1.0" encoding="UTF-8"?>
<!-- Stand-in for the shop server, which can't be had: plainest form its parser accepts. -->
<sticker>
<fenralix_product_option>
<option book_size="5x5" product_count="1"/>
<option book_size="2x2" product_count="1"/>
<option book_size="1x1" product_count="1"/>
<option book_size="3x2" product_count="1"/>
</fenralix_product_option>
<fenralix_product_list>
<product><book_type>ST</book_type><book_size>5x5</book_size><version>1</version><size>0.1</size><name>사각 스티커 5x5</name><book_content>st5x5_1</book_content><origin_price>5000</origin_price><sale_price>3900</sale_price><need_img>1</need_img><code>1</code><item type="layout" xml="st5x5_1.xml" thumb="st5x5_1.png"/></product>
<product><book_type>ST</book_type><book_size>5x5</book_size><version>1</version><size>0.1</size><name>사각 스티커 5x5 테두리</name><book_content>st5x5_2</book_content><origin_price>5000</origin_price><sale_price>3900</sale_price><need_img>1</need_img><code>1</code><item type="layout" xml="st5x5_2.xml" thumb="st5x5_2.png"/></product>
<product><book_type>ST</book_type><book_size>2x2</book_size><version>1</version><size>0.1</size><name>원형 스티커 2x2</name><book_content>st2x2_1</book_content><origin_price>5000</origin_price><sale_price>3900</sale_price><need_img>1</need_img><code>1</code><item type="layout" xml="st2x2_1.xml" thumb="st2x2_1.png"/></product>
<product><book_type>ST</book_type><book_size>1x1</book_size><version>1</version><size>0.1</size><name>사각 스티커 1x1</name><book_content>st1x1_1</book_content><origin_price>5000</origin_price><sale_price>3900</sale_price><need_img>1</need_img><code>1</code><item type="layout" xml="st1x1_1.xml" thumb="st1x1_1.png"/></product>
<product><book_type>ST</book_type><book_size>3x2</book_size><version>1</version><size>0.1</size><name>사각 스티커 3x2</name><book_content>st3x2_1</book_content><origin_price>5000</origin_price><sale_price>3900</sale_price><need_img>1</need_img><code>1</code><item type="layout" xml="st3x2_1.xml" thumb="st3x2_1.png"/></product>
</fenralix_product_list>
</sticker>
