<?xml version="1.0" encoding="utf-8"?>
<config><start_calendar>2027-01</start_calendar><update_version>1</update_version><calendar_list><calendar><start_year_month>2026-12</start_year_month><cover_year>2027</cover_year></calendar><calendar><start_year_month>2027-01</start_year_month><cover_year>2027</cover_year></calendar></calendar_list><book_config><book size="8x6" name="탁상 스탠다드" cover="N" type="CC" selling_price="15000" discount_price="12900" page_price="1000" min="12" max="15" inc="1" display="on" page_formation="double" barcode="1"/><book size="11x8D" name="탁상 라지" cover="N" type="CC" selling_price="15000" discount_price="12900" page_price="1000" min="12" max="15" inc="1" display="on" page_formation="double" barcode="1"/><book size="6x8" name="탁상 슬림" cover="N" type="CC" selling_price="15000" discount_price="12900" page_price="1000" min="12" max="15" inc="1" display="on" page_formation="double" barcode="1"/><book size="11x16" name="벽걸이 스탠다드" cover="N" type="CC" selling_price="15000" discount_price="12900" page_price="1000" min="12" max="15" inc="1" display="on" page_formation="single" barcode="1"/></book_config>
<fenralix_product_list>
<product><book_type>CC</book_type><version>1</version><size>1</size><name>심플</name><book_content>simple</book_content><book_size>8x6,6x8,11x8D,11x8L,15x10,8x4,11x16,15x22,11x8S,4x5,20x28</book_size><category_code>basic</category_code><need_img>13</need_img><delegate_img><img book_size="8x6" url="https://app.photoprint.example/download/calendar_s9/preview/simple_8x6.jpg"/><img book_size="6x8" url="https://app.photoprint.example/download/calendar_s9/preview/simple_6x8.jpg"/><img book_size="11x8D" url="https://app.photoprint.example/download/calendar_s9/preview/simple_11x8D.jpg"/><img book_size="11x8L" url="https://app.photoprint.example/download/calendar_s9/preview/simple_11x8L.jpg"/><img book_size="15x10" url="https://app.photoprint.example/download/calendar_s9/preview/simple_15x10.jpg"/><img book_size="8x4" url="https://app.photoprint.example/download/calendar_s9/preview/simple_8x4.jpg"/><img book_size="11x16" url="https://app.photoprint.example/download/calendar_s9/preview/simple_11x16.jpg"/><img book_size="15x22" url="https://app.photoprint.example/download/calendar_s9/preview/simple_15x22.jpg"/><img book_size="11x8S" url="https://app.photoprint.example/download/calendar_s9/preview/simple_11x8S.jpg"/><img book_size="4x5" url="https://app.photoprint.example/download/calendar_s9/preview/simple_4x5.jpg"/><img book_size="20x28" url="https://app.photoprint.example/download/calendar_s9/preview/simple_20x28.jpg"/></delegate_img>
<item type="cover" caltype="cover" background_xml="bg.xml" layout_xml="lay_cover.xml" grid_xml="" thumb="t.jpg"/>
<item type="epilog" caltype="epilog" background_xml="bg.xml" layout_xml="lay_month.xml" grid_xml="grid.xml" thumb="t.jpg"/>
<item type="page" caltype="01A" background_xml="bg.xml" layout_xml="lay_month.xml" grid_xml="grid.xml" thumb="t.jpg"/>
<item type="page" caltype="01B" background_xml="bg.xml" layout_xml="lay_month.xml" grid_xml="grid.xml" thumb="t.jpg"/>
<item type="page" caltype="02A" background_xml="bg.xml" layout_xml="lay_month.xml" grid_xml="grid.xml" thumb="t.jpg"/>
<item type="page" caltype="02B" background_xml="bg.xml" layout_xml="lay_month.xml" grid_xml="grid.xml" thumb="t.jpg"/>
<item type="page" caltype="03A" background_xml="bg.xml" layout_xml="lay_month.xml" grid_xml="grid.xml" thumb="t.jpg"/>
<item type="page" caltype="03B" background_xml="bg.xml" layout_xml="lay_month.xml" grid_xml="grid.xml" thumb="t.jpg"/>
<item type="page" caltype="04A" background_xml="bg.xml" layout_xml="lay_month.xml" grid_xml="grid.xml" thumb="t.jpg"/>
<item type="page" caltype="04B" background_xml="bg.xml" layout_xml="lay_month.xml" grid_xml="grid.xml" thumb="t.jpg"/>
<item type="page" caltype="05A" background_xml="bg.xml" layout_xml="lay_month.xml" grid_xml="grid.xml" thumb="t.jpg"/>
<item type="page" caltype="05B" background_xml="bg.xml" layout_xml="lay_month.xml" grid_xml="grid.xml" thumb="t.jpg"/>
<item type="page" caltype="06A" background_xml="bg.xml" layout_xml="lay_month.xml" grid_xml="grid.xml" thumb="t.jpg"/>
<item type="page" caltype="06B" background_xml="bg.xml" layout_xml="lay_month.xml" grid_xml="grid.xml" thumb="t.jpg"/>
<item type="page" caltype="07A" background_xml="bg.xml" layout_xml="lay_month.xml" grid_xml="grid.xml" thumb="t.jpg"/>
<item type="page" caltype="07B" background_xml="bg.xml" layout_xml="lay_month.xml" grid_xml="grid.xml" thumb="t.jpg"/>
<item type="page" caltype="08A" background_xml="bg.xml" layout_xml="lay_month.xml" grid_xml="grid.xml" thumb="t.jpg"/>
<item type="page" caltype="08B" background_xml="bg.xml" layout_xml="lay_month.xml" grid_xml="grid.xml" thumb="t.jpg"/>
<item type="page" caltype="09A" background_xml="bg.xml" layout_xml="lay_month.xml" grid_xml="grid.xml" thumb="t.jpg"/>
<item type="page" caltype="09B" background_xml="bg.xml" layout_xml="lay_month.xml" grid_xml="grid.xml" thumb="t.jpg"/>
<item type="page" caltype="10A" background_xml="bg.xml" layout_xml="lay_month.xml" grid_xml="grid.xml" thumb="t.jpg"/>
<item type="page" caltype="10B" background_xml="bg.xml" layout_xml="lay_month.xml" grid_xml="grid.xml" thumb="t.jpg"/>
<item type="page" caltype="11A" background_xml="bg.xml" layout_xml="lay_month.xml" grid_xml="grid.xml" thumb="t.jpg"/>
<item type="page" caltype="11B" background_xml="bg.xml" layout_xml="lay_month.xml" grid_xml="grid.xml" thumb="t.jpg"/>
<item type="page" caltype="12A" background_xml="bg.xml" layout_xml="lay_month.xml" grid_xml="grid.xml" thumb="t.jpg"/>
<item type="page" caltype="12B" background_xml="bg.xml" layout_xml="lay_month.xml" grid_xml="grid.xml" thumb="t.jpg"/></product>
<product><book_type>CC</book_type><version>1</version><size>1</size><name>플라워</name><book_content>flower</book_content><book_size>8x6,6x8,11x16</book_size><category_code>basic</category_code><need_img>13</need_img><delegate_img><img book_size="8x6" url="https://app.photoprint.example/download/calendar_s9/preview/flower_8x6.jpg"/><img book_size="6x8" url="https://app.photoprint.example/download/calendar_s9/preview/flower_6x8.jpg"/><img book_size="11x16" url="https://app.photoprint.example/download/calendar_s9/preview/flower_11x16.jpg"/></delegate_img>
<item type="cover" caltype="cover" background_xml="bg2.xml" layout_xml="lay_cover.xml" grid_xml="" thumb="t.jpg"/>
<item type="epilog" caltype="epilog" background_xml="bg2.xml" layout_xml="lay_month.xml" grid_xml="grid.xml" thumb="t.jpg"/>
<item type="page" caltype="01A" background_xml="bg2.xml" layout_xml="lay_month.xml" grid_xml="grid.xml" thumb="t.jpg"/>
<item type="page" caltype="01B" background_xml="bg2.xml" layout_xml="lay_month.xml" grid_xml="grid.xml" thumb="t.jpg"/>
<item type="page" caltype="02A" background_xml="bg2.xml" layout_xml="lay_month.xml" grid_xml="grid.xml" thumb="t.jpg"/>
<item type="page" caltype="02B" background_xml="bg2.xml" layout_xml="lay_month.xml" grid_xml="grid.xml" thumb="t.jpg"/>
<item type="page" caltype="03A" background_xml="bg2.xml" layout_xml="lay_month.xml" grid_xml="grid.xml" thumb="t.jpg"/>
<item type="page" caltype="03B" background_xml="bg2.xml" layout_xml="lay_month.xml" grid_xml="grid.xml" thumb="t.jpg"/>
<item type="page" caltype="04A" background_xml="bg2.xml" layout_xml="lay_month.xml" grid_xml="grid.xml" thumb="t.jpg"/>
<item type="page" caltype="04B" background_xml="bg2.xml" layout_xml="lay_month.xml" grid_xml="grid.xml" thumb="t.jpg"/>
<item type="page" caltype="05A" background_xml="bg2.xml" layout_xml="lay_month.xml" grid_xml="grid.xml" thumb="t.jpg"/>
<item type="page" caltype="05B" background_xml="bg2.xml" layout_xml="lay_month.xml" grid_xml="grid.xml" thumb="t.jpg"/>
<item type="page" caltype="06A" background_xml="bg2.xml" layout_xml="lay_month.xml" grid_xml="grid.xml" thumb="t.jpg"/>
<item type="page" caltype="06B" background_xml="bg2.xml" layout_xml="lay_month.xml" grid_xml="grid.xml" thumb="t.jpg"/>
<item type="page" caltype="07A" background_xml="bg2.xml" layout_xml="lay_month.xml" grid_xml="grid.xml" thumb="t.jpg"/>
<item type="page" caltype="07B" background_xml="bg2.xml" layout_xml="lay_month.xml" grid_xml="grid.xml" thumb="t.jpg"/>
<item type="page" caltype="08A" background_xml="bg2.xml" layout_xml="lay_month.xml" grid_xml="grid.xml" thumb="t.jpg"/>
<item type="page" caltype="08B" background_xml="bg2.xml" layout_xml="lay_month.xml" grid_xml="grid.xml" thumb="t.jpg"/>
<item type="page" caltype="09A" background_xml="bg2.xml" layout_xml="lay_month.xml" grid_xml="grid.xml" thumb="t.jpg"/>
<item type="page" caltype="09B" background_xml="bg2.xml" layout_xml="lay_month.xml" grid_xml="grid.xml" thumb="t.jpg"/>
<item type="page" caltype="10A" background_xml="bg2.xml" layout_xml="lay_month.xml" grid_xml="grid.xml" thumb="t.jpg"/>
<item type="page" caltype="10B" background_xml="bg2.xml" layout_xml="lay_month.xml" grid_xml="grid.xml" thumb="t.jpg"/>
<item type="page" caltype="11A" background_xml="bg2.xml" layout_xml="lay_month.xml" grid_xml="grid.xml" thumb="t.jpg"/>
<item type="page" caltype="11B" background_xml="bg2.xml" layout_xml="lay_month.xml" grid_xml="grid.xml" thumb="t.jpg"/>
<item type="page" caltype="12A" background_xml="bg2.xml" layout_xml="lay_month.xml" grid_xml="grid.xml" thumb="t.jpg"/>
<item type="page" caltype="12B" background_xml="bg2.xml" layout_xml="lay_month.xml" grid_xml="grid.xml" thumb="t.jpg"/></product>
</fenralix_product_list></config>
