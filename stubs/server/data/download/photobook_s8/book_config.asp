<?xml version="1.0" encoding="UTF-8"?>
<!-- Stand-in for the shop server, which can't be had: plainest form its parser accepts; prices as the start-up price list's (H) books. -->
<photobook>
<book_config>
<book type="photobook" size="8x8" cover="H"><paper code="MP" selling_price="22000" discount_price="18900" page_price="500" min="22" max="98"/><paper code="GP" selling_price="22000" discount_price="18900" page_price="500" min="22" max="98"/></book>
<book type="photobook" size="8x8" cover="S"><paper code="MP" selling_price="15000" discount_price="12900" page_price="500" min="22" max="98"/></book>
<book type="photobook" size="6x8" cover="H"><paper code="MP" selling_price="18000" discount_price="14900" page_price="500" min="22" max="98"/><paper code="GP" selling_price="18000" discount_price="14900" page_price="500" min="22" max="98"/></book>
<book type="photobook" size="6x8" cover="S"><paper code="MP" selling_price="12000" discount_price="9900" page_price="500" min="22" max="98"/></book>
<book type="photobook" size="6x6" cover="H"><paper code="MP" selling_price="15000" discount_price="12900" page_price="500" min="22" max="98"/><paper code="GP" selling_price="15000" discount_price="12900" page_price="500" min="22" max="98"/></book>
<book type="photobook" size="6x6" cover="S"><paper code="MP" selling_price="9900" discount_price="7900" page_price="500" min="22" max="98"/></book>
<book type="photobook" size="8x11" cover="H"><paper code="MP" selling_price="27000" discount_price="22900" page_price="500" min="22" max="98"/><paper code="GP" selling_price="27000" discount_price="22900" page_price="500" min="22" max="98"/></book>
<book type="photobook" size="8x11" cover="S"><paper code="MP" selling_price="19000" discount_price="15900" page_price="500" min="22" max="98"/></book>
<book type="photobook" size="10x10" cover="H"><paper code="MP" selling_price="32000" discount_price="27900" page_price="500" min="22" max="98"/><paper code="GP" selling_price="32000" discount_price="27900" page_price="500" min="22" max="98"/></book>
<book type="photobook" size="12x12" cover="H"><paper code="MP" selling_price="39000" discount_price="33900" page_price="500" min="22" max="98"/><paper code="GP" selling_price="39000" discount_price="33900" page_price="500" min="22" max="98"/></book>
<book type="photobook" size="5x7" cover="S"><paper code="MP" selling_price="9900" discount_price="7900" page_price="500" min="22" max="98"/></book>
</book_config>
<book_product_list>
<cover_range id="8x8^H" type="square" edit_width="2500" edit_height="1150"><range_info range="100" width="2600" height="1250"/></cover_range>
<cover_range id="8x8^S" type="square" edit_width="2600" edit_height="1250"><range_info range="100" width="2600" height="1250"/></cover_range>
<cover_range id="6x6^H" type="square" edit_width="2500" edit_height="1150"><range_info range="100" width="2600" height="1250"/></cover_range>
<cover_range id="6x6^S" type="square" edit_width="2600" edit_height="1250"><range_info range="100" width="2600" height="1250"/></cover_range>
<cover_range id="10x10^H" type="square" edit_width="2500" edit_height="1150"><range_info range="100" width="2600" height="1250"/></cover_range>
<cover_range id="12x12^H" type="square" edit_width="2500" edit_height="1150"><range_info range="100" width="2600" height="1250"/></cover_range>
<cover_range id="6x8^H" type="vertical" edit_width="1800" edit_height="1150"><range_info range="100" width="1900" height="1250"/></cover_range>
<cover_range id="6x8^S" type="vertical" edit_width="1900" edit_height="1250"><range_info range="100" width="1900" height="1250"/></cover_range>
<cover_range id="8x11^H" type="vertical" edit_width="1800" edit_height="1150"><range_info range="100" width="1900" height="1250"/></cover_range>
<cover_range id="8x11^S" type="vertical" edit_width="1900" edit_height="1250"><range_info range="100" width="1900" height="1250"/></cover_range>
<cover_range id="5x7^S" type="" edit_width="1800" edit_height="1250"><range_info range="100" width="1800" height="1250"/></cover_range>
<product>
<book_type>photobook</book_type><book_form>square</book_form><version>1</version><size>8</size><name>심플</name><ai_index_search>simple</ai_index_search><book_content>simple01</book_content><category_code>C01</category_code><need_img>12</need_img>
<delegate_img hard_cover_img="https://app.photoprint.example/download/photobook_s8/preview/simple01_h.jpg" soft_cover_img="https://app.photoprint.example/download/photobook_s8/preview/simple01_s.jpg"/>
<item type="cover" size="8x8^H" sort="0" background_xml="bg_cover.xml" layout_xml="ly_one.xml" deco_xml="" thumb="cover.jpg"/>
<item type="cover" size="8x8^S" sort="0" background_xml="bg_cover.xml" layout_xml="ly_one.xml" deco_xml="" thumb="cover.jpg"/>
<item type="cover" size="6x6^H" sort="0" background_xml="bg_cover.xml" layout_xml="ly_one.xml" deco_xml="" thumb="cover.jpg"/>
<item type="cover" size="6x6^S" sort="0" background_xml="bg_cover.xml" layout_xml="ly_one.xml" deco_xml="" thumb="cover.jpg"/>
<item type="cover" size="10x10^H" sort="0" background_xml="bg_cover.xml" layout_xml="ly_one.xml" deco_xml="" thumb="cover.jpg"/>
<item type="cover" size="12x12^H" sort="0" background_xml="bg_cover.xml" layout_xml="ly_one.xml" deco_xml="" thumb="cover.jpg"/>
<item type="prolog" size="" sort="0" background_xml="bg_page.xml" layout_xml="ly_none.xml" deco_xml="" thumb=""/>
<item type="page" size="" sort="1" background_xml="bg_page.xml" layout_xml="ly_one.xml" deco_xml="" thumb="page1.jpg"/>
<item type="page" size="" sort="2" background_xml="bg_page.xml" layout_xml="ly_one.xml" deco_xml="" thumb="page2.jpg"/>
<item type="page" size="" sort="3" background_xml="bg_page.xml" layout_xml="ly_one.xml" deco_xml="" thumb="page3.jpg"/>
<item type="page" size="" sort="4" background_xml="bg_page.xml" layout_xml="ly_one.xml" deco_xml="" thumb="page4.jpg"/>
<item type="page" size="" sort="5" background_xml="bg_page.xml" layout_xml="ly_one.xml" deco_xml="" thumb="page5.jpg"/>
<item type="page" size="" sort="6" background_xml="bg_page.xml" layout_xml="ly_one.xml" deco_xml="" thumb="page6.jpg"/>
<item type="page" size="" sort="7" background_xml="bg_page.xml" layout_xml="ly_one.xml" deco_xml="" thumb="page7.jpg"/>
<item type="page" size="" sort="8" background_xml="bg_page.xml" layout_xml="ly_one.xml" deco_xml="" thumb="page8.jpg"/>
<item type="page" size="" sort="9" background_xml="bg_page.xml" layout_xml="ly_one.xml" deco_xml="" thumb="page9.jpg"/>
<item type="page" size="" sort="10" background_xml="bg_page.xml" layout_xml="ly_one.xml" deco_xml="" thumb="page10.jpg"/>
<item type="page" size="" sort="11" background_xml="bg_page.xml" layout_xml="ly_one.xml" deco_xml="" thumb="page11.jpg"/>
<item type="epilog" size="" sort="0" background_xml="bg_page.xml" layout_xml="ly_none.xml" deco_xml="" thumb=""/>
</product>
<product>
<book_type>photobook</book_type><book_form>vertical</book_form><version>1</version><size>8</size><name>심플 세로</name><ai_index_search>simple</ai_index_search><book_content>simple02</book_content><category_code>C01</category_code><need_img>12</need_img>
<delegate_img hard_cover_img="https://app.photoprint.example/download/photobook_s8/preview/simple02_h.jpg" soft_cover_img="https://app.photoprint.example/download/photobook_s8/preview/simple02_s.jpg"/>
<item type="cover" size="6x8^H" sort="0" background_xml="bg_cover.xml" layout_xml="ly_one.xml" deco_xml="" thumb="cover.jpg"/>
<item type="cover" size="6x8^S" sort="0" background_xml="bg_cover.xml" layout_xml="ly_one.xml" deco_xml="" thumb="cover.jpg"/>
<item type="cover" size="8x11^H" sort="0" background_xml="bg_cover.xml" layout_xml="ly_one.xml" deco_xml="" thumb="cover.jpg"/>
<item type="cover" size="8x11^S" sort="0" background_xml="bg_cover.xml" layout_xml="ly_one.xml" deco_xml="" thumb="cover.jpg"/>
<item type="prolog" size="" sort="0" background_xml="bg_page.xml" layout_xml="ly_none.xml" deco_xml="" thumb=""/>
<item type="page" size="" sort="1" background_xml="bg_page.xml" layout_xml="ly_one.xml" deco_xml="" thumb="page1.jpg"/>
<item type="page" size="" sort="2" background_xml="bg_page.xml" layout_xml="ly_one.xml" deco_xml="" thumb="page2.jpg"/>
<item type="page" size="" sort="3" background_xml="bg_page.xml" layout_xml="ly_one.xml" deco_xml="" thumb="page3.jpg"/>
<item type="page" size="" sort="4" background_xml="bg_page.xml" layout_xml="ly_one.xml" deco_xml="" thumb="page4.jpg"/>
<item type="page" size="" sort="5" background_xml="bg_page.xml" layout_xml="ly_one.xml" deco_xml="" thumb="page5.jpg"/>
<item type="page" size="" sort="6" background_xml="bg_page.xml" layout_xml="ly_one.xml" deco_xml="" thumb="page6.jpg"/>
<item type="page" size="" sort="7" background_xml="bg_page.xml" layout_xml="ly_one.xml" deco_xml="" thumb="page7.jpg"/>
<item type="page" size="" sort="8" background_xml="bg_page.xml" layout_xml="ly_one.xml" deco_xml="" thumb="page8.jpg"/>
<item type="page" size="" sort="9" background_xml="bg_page.xml" layout_xml="ly_one.xml" deco_xml="" thumb="page9.jpg"/>
<item type="page" size="" sort="10" background_xml="bg_page.xml" layout_xml="ly_one.xml" deco_xml="" thumb="page10.jpg"/>
<item type="page" size="" sort="11" background_xml="bg_page.xml" layout_xml="ly_one.xml" deco_xml="" thumb="page11.jpg"/>
<item type="epilog" size="" sort="0" background_xml="bg_page.xml" layout_xml="ly_none.xml" deco_xml="" thumb=""/>
</product>
<product>
<book_type>photobook</book_type><book_form></book_form><version>1</version><size>8</size><name>심플 미니</name><ai_index_search>simple</ai_index_search><book_content>simple03</book_content><category_code>C01</category_code><need_img>12</need_img>
<delegate_img hard_cover_img="https://app.photoprint.example/download/photobook_s8/preview/simple03_h.jpg" soft_cover_img="https://app.photoprint.example/download/photobook_s8/preview/simple03_s.jpg"/>
<item type="cover" size="5x7^S" sort="0" background_xml="bg_cover.xml" layout_xml="ly_one.xml" deco_xml="" thumb="cover.jpg"/>
<item type="prolog" size="" sort="0" background_xml="bg_page.xml" layout_xml="ly_none.xml" deco_xml="" thumb=""/>
<item type="page" size="" sort="1" background_xml="bg_page.xml" layout_xml="ly_one.xml" deco_xml="" thumb="page1.jpg"/>
<item type="page" size="" sort="2" background_xml="bg_page.xml" layout_xml="ly_one.xml" deco_xml="" thumb="page2.jpg"/>
<item type="page" size="" sort="3" background_xml="bg_page.xml" layout_xml="ly_one.xml" deco_xml="" thumb="page3.jpg"/>
<item type="page" size="" sort="4" background_xml="bg_page.xml" layout_xml="ly_one.xml" deco_xml="" thumb="page4.jpg"/>
<item type="page" size="" sort="5" background_xml="bg_page.xml" layout_xml="ly_one.xml" deco_xml="" thumb="page5.jpg"/>
<item type="page" size="" sort="6" background_xml="bg_page.xml" layout_xml="ly_one.xml" deco_xml="" thumb="page6.jpg"/>
<item type="page" size="" sort="7" background_xml="bg_page.xml" layout_xml="ly_one.xml" deco_xml="" thumb="page7.jpg"/>
<item type="page" size="" sort="8" background_xml="bg_page.xml" layout_xml="ly_one.xml" deco_xml="" thumb="page8.jpg"/>
<item type="page" size="" sort="9" background_xml="bg_page.xml" layout_xml="ly_one.xml" deco_xml="" thumb="page9.jpg"/>
<item type="page" size="" sort="10" background_xml="bg_page.xml" layout_xml="ly_one.xml" deco_xml="" thumb="page10.jpg"/>
<item type="page" size="" sort="11" background_xml="bg_page.xml" layout_xml="ly_one.xml" deco_xml="" thumb="page11.jpg"/>
<item type="epilog" size="" sort="0" background_xml="bg_page.xml" layout_xml="ly_none.xml" deco_xml="" thumb=""/>
</product>
</book_product_list>
</photobook>
