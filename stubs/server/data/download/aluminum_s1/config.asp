<?xml version="1.0" encoding="UTF-8"?>
<!-- Stand-in for the shop server, which can't be had: plainest form its parser accepts. -->
<fenralix_config>
<update_version>1</update_version>
<fenralix_product_list>
<product><book_type>AL</book_type><book_size>A1_A2_A3</book_size><size>1</size><direction>height</direction><name>알루미늄 액자 블랙</name><book_content>h_blk</book_content><item type="frame" background_xml="alu_h_blk_bg.xml" layout_xml="alu_h_layout.xml" deco_xml="" thumb="a3_blk_alu_frame_sample.jpg"/></product>
<product><book_type>AL</book_type><book_size>A1_A2_A3</book_size><size>1</size><direction>height</direction><name>알루미늄 액자 실버</name><book_content>h_svr</book_content><item type="frame" background_xml="alu_h_svr_bg.xml" layout_xml="alu_h_layout.xml" deco_xml="" thumb="a3_svr_alu_frame_sample.jpg"/></product>
</fenralix_product_list>
<fenralix_product_option>
<option book_size="A1" size_info="594x841 mm" inside_mm="584x831"/>
<option book_size="A2" size_info="420x594 mm" inside_mm="410x584"/>
<option book_size="A3" size_info="297x420 mm" inside_mm="287x410"/>
</fenralix_product_option>
</fenralix_config>
