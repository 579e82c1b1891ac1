<?xml version="1.0" encoding="UTF-8"?>
<!-- Stand-in for the shop server, which can't be had: plainest form its parser accepts. -->
<tincase>
<fenralix_product_option>
<option book_size="2.5x3.7" product_count="1" tin_color_name="실버^화이트" tin_color="svr^whi" crop_w="120mm" crop_h="180mm" crop_x="10mm" crop_y="10mm" tin_mask_img="tin_s_mask.png" tin_case_img="tin_s_case.png" tin_case_thumb_img="tin_s_svr.png^tin_s_whi.png"/>
<option book_size="2.6x4" product_count="1" tin_color_name="실버^화이트" tin_color="svr^whi" crop_w="120mm" crop_h="180mm" crop_x="10mm" crop_y="10mm" tin_mask_img="tin_m_mask.png" tin_case_img="tin_m_case.png" tin_case_thumb_img="tin_m_svr.png^tin_m_whi.png"/>
<option book_size="5x5" product_count="1" tin_color_name="실버" tin_color="svr" crop_w="120mm" crop_h="120mm" crop_x="10mm" crop_y="10mm" tin_mask_img="tin_l_mask.png" tin_case_img="tin_l_case.png" tin_case_thumb_img="tin_l_svr.png^tin_l_svr.png"/>
</fenralix_product_option>
<fenralix_product_list>
<product><book_type>TC</book_type><book_size>2.5x3.7</book_size><version>1</version><size>0.1</size><name>틴케이스 사각S</name><book_content>tc_s_1</book_content><origin_price>9000</origin_price><sale_price>6900</sale_price><need_img>1</need_img><code>small</code><book_mm>25x37mm</book_mm><item type="layout" xml="tc_s_1.xml" thumb="tc_s_1.png"/></product>
<product><book_type>TC</book_type><book_size>2.6x4</book_size><version>1</version><size>0.1</size><name>틴케이스 사각M</name><book_content>tc_m_1</book_content><origin_price>10000</origin_price><sale_price>7900</sale_price><need_img>1</need_img><code>middle</code><book_mm>26x40mm</book_mm><item type="layout" xml="tc_m_1.xml" thumb="tc_m_1.png"/></product>
<product><book_type>TC</book_type><book_size>5x5</book_size><version>1</version><size>0.1</size><name>틴케이스 사각L</name><book_content>tc_l_1</book_content><origin_price>12000</origin_price><sale_price>8900</sale_price><need_img>1</need_img><code>large</code><book_mm>50x50mm</book_mm><item type="layout" xml="tc_l_1.xml" thumb="tc_l_1.png"/></product>
</fenralix_product_list>
</tincase>
