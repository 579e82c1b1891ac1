<?xml version="1.0" encoding="UTF-8"?>
<!-- Stand-in for the shop server, which can't be had: plainest form its parser accepts. -->
<photobook><book_product_list>
<cover_range id="8x8^H" type="square" edit_width="2500" edit_height="1150"><range_info range="100" width="2600" height="1250"/></cover_range>
<ai_book_info>
<item type="cover" size="8x8^H" sort="1" background_xml="bg_cover.xml" layout_xml="ly_one.xml" deco_xml="" thumb="cover.jpg"/>
<item type="cover" size="8x8^H" sort="2" background_xml="bg_cover.xml" layout_xml="ly_one.xml" deco_xml="" thumb="cover2.jpg"/>
<item type="prolog" size="" sort="1" background_xml="bg_page.xml" layout_xml="ai_l4.xml" deco_xml="" thumb=""/>
<item type="epilog" size="" sort="1" background_xml="bg_page.xml" layout_xml="ai_l4.xml" deco_xml="" thumb=""/>
</ai_book_info></book_product_list></photobook>
