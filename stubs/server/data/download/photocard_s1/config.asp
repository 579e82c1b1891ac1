<?xml version="1.0" encoding="UTF-8"?>
<!-- Stand-in for the shop server, which can't be had: plainest form its parser accepts. -->
<photocard>
<update_version>1</update_version>
<fenralix_product_list>
<product><book_type>PC</book_type><book_size>3x5</book_size><name>포토카드</name><origin_price>5000</origin_price><sale_price>3900</sale_price></product>
</fenralix_product_list>
</photocard>
