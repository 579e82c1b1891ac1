<?xml version="1.0" encoding="UTF-8"?>
<!-- Stand-in for the shop server, which can't be had: plainest form its parser accepts. -->
<photocard>
<update_version>1</update_version>
<fenralix_product_list>
<product><book_type>PC</book_type><book_size>3x5</book_size><version>1</version><name>포토카드</name><book_content>1</book_content><origin_price>5000</origin_price><sale_price>3900</sale_price><need_img>1</need_img><item xml="photocard_1.xml" thumb="photocard_1.png"/></product>
</fenralix_product_list>
</photocard>
