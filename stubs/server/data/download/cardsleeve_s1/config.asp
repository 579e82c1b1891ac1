<?xml version="1.0" encoding="UTF-8"?>
<!-- Stand-in for the shop server, which can't be had: plainest form its parser accepts. -->
<cardsleeve>
<update_version>1</update_version>
<fenralix_product_list>
<product><book_type>CS</book_type><book_size>66x91</book_size><book_cover>N</book_cover><name>카드 슬리브</name><pattern>clear</pattern><book_content>1</book_content><origin_price>3000</origin_price><sale_price>2500</sale_price><item type="preview" thumb="cardsleeve_clear.png"/></product>
</fenralix_product_list>
</cardsleeve>
