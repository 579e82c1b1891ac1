<?xml version="1.0" encoding="UTF-8"?>
<!-- Stand-in for the shop server, which can't be had: plainest form its parser accepts. -->
<smarttok>
<update_version>1</update_version>
<fenralix_product_option>
<option book_size="circle" product_count="1"/>
<preview masking_img="mask_circle.png" masking_output="mask_circle_out.png" background_img="bg_circle.png" background_output="bg_circle_out.png" x="0" y="0" width="400" height="400"/>
</fenralix_product_option>
<fenralix_product_list>
<product><book_type>ST</book_type><book_size>circle</book_size><version>1</version><size>0.1</size><name>스마트톡 원형</name><book_content>1</book_content><origin_price>9900</origin_price><sale_price>7900</sale_price><need_img>1</need_img><code>1</code><book_mm>40</book_mm><item type="layout" xml="smarttok_circle.xml" thumb="smarttok_circle.png"/></product>
</fenralix_product_list>
</smarttok>
