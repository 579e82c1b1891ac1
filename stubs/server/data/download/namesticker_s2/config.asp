<?xml version="1.0" encoding="UTF-8"?>
<!-- Stand-in for the shop server, which can't be had: plainest form its parsers accept. -->
<namesticker>
<update_version>1</update_version>
<fenralix_product>
<fenralix_product_list>
<product><book_type>NS</book_type><book_size>39x13</book_size><size>0.1</size><direction>h</direction><name>네임스티커</name><book_content>ns39_1</book_content><origin_price>1500</origin_price><sale_price>980</sale_price><item type="1" xml="ns39_1.xml" thumb="ns39_1.png" text_box="1" text_limit="11^4" text_font="NanumGothic" text_name="이름+반"/></product>
<product><book_type>NS</book_type><book_size>30x10</book_size><size>0.1</size><direction>h</direction><name>네임스티커</name><book_content>ns30_1</book_content><origin_price>1200</origin_price><sale_price>780</sale_price><item type="1" xml="ns30_1.xml" thumb="ns30_1.png" text_box="1" text_limit="9^3" text_font="NanumGothic" text_name="이름+반"/></product>
</fenralix_product_list>
</fenralix_product>
<category>
<category_list>
<category><name>39x13</name><code>39x13</code></category>
<category><name>30x10</name><code>30x10</code></category>
</category_list>
</category>
<background>
<group size="39x13"><item thumb="ns_bg_1.png"/><item thumb="ns_bg_2.png"/></group>
<group size="30x10"><item thumb="ns_bg_1.png"/><item thumb="ns_bg_2.png"/></group>
</background>
</namesticker>
