<?xml version="1.0" encoding="UTF-8"?>
<!-- Stand-in for the shop server, which can't be had: plainest form its parser accepts. -->
<fenralix_config>
<fenralix_product_list>
<product><book_type>CV</book_type><book_size>8x10</book_size><book_form>canvas</book_form><version>1</version><size>1</size><name>캔버스 액자 8x10</name><book_content>CV_8x10</book_content><origin_price>35000</origin_price><sale_price>29000</sale_price><need_img>1</need_img><item type="page" xml="CV_8x10.xml" thumb="CV_8x10.jpg"/></product>
<product><book_type>CV</book_type><book_size>11x14</book_size><book_form>canvas</book_form><version>1</version><size>1</size><name>캔버스 액자 11x14</name><book_content>CV_11x14</book_content><origin_price>49000</origin_price><sale_price>42000</sale_price><need_img>1</need_img><item type="page" xml="CV_11x14.xml" thumb="CV_11x14.jpg"/></product>
</fenralix_product_list>
</fenralix_config>
