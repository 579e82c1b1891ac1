<?xml version="1.0" encoding="UTF-8"?>
<!-- Stand-in for the shop server, which can't be had: plainest form its parser accepts. -->
<designid>
<update_version>1</update_version>
<fancy_product_list>
<fancy_page><page_info set="1" book_size="3x4"/></fancy_page>
<product><book_type>G</book_type><book_group>designid</book_group><book_size>3x4</book_size><version>1</version><size>0.1</size><name>디자인 증명사진 기본</name><book_content>designid_1</book_content><origin_price>8000</origin_price><sale_price>7000</sale_price><need_img>1</need_img><delegate_img><img book_size="3x4" url="https://app.photoprint.example/download/designid/preview/designid_1.png"/></delegate_img><item type="page" page_info="1" background_xml="bg_1.xml" layout_xml="layout_1.xml" deco_xml="" thumb="designid_1.png"/></product>
</fancy_product_list>
</designid>
