<?xml version="1.0" encoding="UTF-8"?>
<!-- Stand-in for the shop server, which can't be had: plainest form its parser accepts. -->
<photobook>
<book_config>
<book type="photobook" size="8x8" cover="H"><paper code="MP" selling_price="30000" discount_price="25000" page_price="1000" min="20" max="100"/><paper code="GP" selling_price="30000" discount_price="25000" page_price="1000" min="20" max="100"/></book>
<book type="photobook" size="8x8" cover="S"><paper code="MP" selling_price="20000" discount_price="18000" page_price="800" min="20" max="100"/></book>
</book_config>
<book_product_list>
<cover_range id="8x8^H" type="square" edit_width="2600" edit_height="1250"><range_info range="100" width="2600" height="1250"/></cover_range>
<product>
<book_type>photobook</book_type><book_form>square</book_form><version>1</version><size>8</size><name>심플</name><ai_index_search>simple</ai_index_search><book_content>simple01</book_content><category_code>C01</category_code><need_img>2</need_img>
<delegate_img hard_cover_img="https://app.photoprint.example/download/photobook_s8/preview/simple_h.jpg" soft_cover_img="https://app.photoprint.example/download/photobook_s8/preview/simple_s.jpg"/>
<item type="cover" size="8x8^H" sort="0" background_xml="bg_cover.xml" layout_xml="ly_one.xml" deco_xml="" thumb="cover.jpg"/>
<item type="cover" size="8x8^S" sort="0" background_xml="bg_cover.xml" layout_xml="ly_one.xml" deco_xml="" thumb="cover.jpg"/>
<item type="prolog" size="" sort="0" background_xml="bg_page.xml" layout_xml="ly_none.xml" deco_xml="" thumb=""/>
<item type="page" size="" sort="1" background_xml="bg_page.xml" layout_xml="ly_one.xml" deco_xml="" thumb="page1.jpg"/>
<item type="epilog" size="" sort="0" background_xml="bg_page.xml" layout_xml="ly_none.xml" deco_xml="" thumb=""/>
</product>
</book_product_list>
</photobook>
