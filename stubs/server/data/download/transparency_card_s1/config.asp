<?xml version="1.0" encoding="UTF-8"?>
<!-- Stand-in for the shop server, which can't be had: plainest form its parser accepts. -->
<transparency_card>
<fenralix_product_list>
<product><book_type>TC</book_type><book_size>3x5</book_size><version>1</version><name>투명 포토카드</name><book_content>1</book_content><origin_price>9900</origin_price><sale_price>7900</sale_price><need_img>1</need_img><item xml="transcard_1.xml" thumb="transcard_1.png"/></product>
</fenralix_product_list>
</transparency_card>
