<?xml version="1.0" encoding="UTF-8"?>
<!-- Stand-in for the shop server, which can't be had: plainest form its parser accepts. -->
<fenralix_config>
<update_version>1</update_version>
<fenralix_product_list>
<product><book_type>BP</book_type><book_size>A1A2A3</book_size><size>1</size><direction>height</direction><name>대형출력 세로</name><book_content>h_basic</book_content><item type="page" background_xml="bp_h_bg.xml" layout_xml="bp_h_layout_a_1_1.xml" deco_xml="" thumb="bp_h_basic.png"/></product>
<product><book_type>BP</book_type><book_size>A1A2A3</book_size><size>1</size><direction>width</direction><name>대형출력 가로</name><book_content>w_basic</book_content><item type="page" background_xml="bp_w_bg.xml" layout_xml="bp_w_layout_a_1_1.xml" deco_xml="" thumb="bp_w_basic.png"/></product>
<product><book_type>BP</book_type><book_size>A1A2A3</book_size><size>1</size><direction>height</direction><name>대형출력 세로 창</name><book_content>h_window</book_content><item type="page" background_xml="bp_h_bg_window.xml" layout_xml="bp_h_layout_window_1_1.xml" deco_xml="" thumb="bp_h_window.png"/></product>
<product><book_type>BP</book_type><book_size>A1A2A3</book_size><size>1</size><direction>width</direction><name>대형출력 가로 창</name><book_content>w_window</book_content><item type="page" background_xml="bp_w_bg_window.xml" layout_xml="bp_w_layout_window_1_1.xml" deco_xml="" thumb="bp_w_window.png"/></product>
</fenralix_product_list>
<fenralix_product_option>
<option book_size="A1" size_info="594x841 mm"/>
<option book_size="A2" size_info="420x594 mm"/>
<option book_size="A3" size_info="297x420 mm"/>
</fenralix_product_option>
<category_list>
<category><name>세로</name><code>height</code><direction>height</direction><btn_on>https://app.photoprint.example/download/bigprint_s2/icon/height_off.png</btn_on><btn_out>https://app.photoprint.example/download/bigprint_s2/icon/height_on.png</btn_out></category>
<category><name>가로</name><code>width</code><direction>width</direction><btn_on>https://app.photoprint.example/download/bigprint_s2/icon/width_off.png</btn_on><btn_out>https://app.photoprint.example/download/bigprint_s2/icon/width_on.png</btn_out></category>
</category_list>
</fenralix_config>
