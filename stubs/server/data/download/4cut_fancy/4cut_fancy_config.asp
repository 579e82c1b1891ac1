<?xml version="1.0" encoding="UTF-8"?>
<!-- Stand-in for the shop server, which can't be had: plainest form its parser accepts. -->
<fancy_config><fancy_product_list>
<fancy_download><version>1</version></fancy_download>
<product><book_type>U</book_type><book_group>4cut</book_group><book_size>5x7</book_size><version>1</version><size>0.1</size><name>인생네컷 화이트</name><book_content>네 컷 사진</book_content><origin_price>5000</origin_price><sale_price>4000</sale_price><need_img>4</need_img><item type="page" xml="fourcut_1.xml" thumb="fourcut_1.png"/></product>
</fancy_product_list></fancy_config>
