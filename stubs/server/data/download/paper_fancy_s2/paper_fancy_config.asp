<?xml version="1.0" encoding="UTF-8"?>
<!-- Stand-in for the shop server, which can't be had: plainest form its parser accepts (one 5x7 photo card design, front and back). -->
<paper_fancy>
<fancy_product_list>
<fancy_page><page_info set="1" book_size="5x7"/><page_info set="1" book_size="A4"/></fancy_page>
<product><book_type>postcard</book_type><book_group>postcard</book_group><book_size>5x7</book_size><version>1</version><size>0.1</size><name>포토카드 5x7</name><book_content>pc5x7_1</book_content><origin_price>3000</origin_price><sale_price>2500</sale_price><need_img>1</need_img><delegate_img><img book_size="5x7" url="https://app.photoprint.example/download/paper_fancy_s2/preview/pc5x7_1.png"/></delegate_img><item type="page" page_info="1" background_xml="pc_bg_1.xml" layout_xml="pc_ly_1.xml" deco_xml="" thumb="pc5x7_1.png"/><item type="page" page_info="2" background_xml="pc_bg_1.xml" layout_xml="pc_ly_1.xml" deco_xml="" thumb="pc5x7_1.png"/></product>
</fancy_product_list>
</paper_fancy>
