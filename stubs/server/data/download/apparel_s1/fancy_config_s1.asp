<?xml version="1.0" encoding="UTF-8"?>
<!-- Stand-in for the shop server, which can't be had: the T-shirt catalogue, one goods_options line a type with its sizes and (under tshirt.color, which the app passes by) its colours' names and prices; GoodsApi answers the type, size and colour asked in the plainest form the parser accepts, that type's goods_options and content only. tshirt.<size>.front_h: back width, height, edit x, y, width, height, print x, y, width, height (mm). -->
<apparel>
<fenralix_product_info>
<goods_options>{"book_type":"TS","book_size":"L","book_cover":"","book_color":"WH","color_name":"화이트","color_price":"0","book_paper":"","book_content":"ts_front","product_name":"티셔츠","discount_price":"0","option_price":"0","total_discount_price":"19800","able_object_size":"10","dpi":"150","check_warning_message":"0","warning_message":"","object_fill_ratio":"0.5","back_download_url":"https://app.photoprint.example/download/apparel_s1/background/","front_download_url":"https://app.photoprint.example/download/apparel_s1/background/","layout_download_url":"https://app.photoprint.example/download/apparel_s1/layout/","icon_download_url":"https://app.photoprint.example/download/apparel_s1/icon/","tshirt":{"L":{"front_h":[500,600,100,100,300,400,0,0,300,400],"back_image":["ts_back_L.png"],"front_image":["ts_front_L.png"]},"XL":{"front_h":[500,600,100,100,300,400,0,0,300,400],"back_image":["ts_back_XL.png"],"front_image":["ts_front_XL.png"]},"color":{"WH":["화이트","0"],"red":["레드","0"]}}}</goods_options>
<goods_options>{"book_type":"TF3","book_size":"L","book_cover":"","book_color":"WH","color_name":"화이트","color_price":"0","book_paper":"","book_content":"ts_front","product_name":"긴팔 티셔츠","discount_price":"0","option_price":"0","total_discount_price":"24800","able_object_size":"10","dpi":"150","check_warning_message":"0","warning_message":"","object_fill_ratio":"0.5","back_download_url":"https://app.photoprint.example/download/apparel_s1/background/","front_download_url":"https://app.photoprint.example/download/apparel_s1/background/","layout_download_url":"https://app.photoprint.example/download/apparel_s1/layout/","icon_download_url":"https://app.photoprint.example/download/apparel_s1/icon/","tshirt":{"L":{"front_h":[500,600,100,100,300,400,0,0,300,400],"back_image":["tf3_back_L.png"],"front_image":["tf3_front_L.png"]},"XL":{"front_h":[500,600,100,100,300,400,0,0,300,400],"back_image":["tf3_back_XL.png"],"front_image":["tf3_front_XL.png"]},"color":{"WH":["화이트","0"],"red":["레드","0"]}}}</goods_options>
<goods_option_name>{앞면}</goods_option_name>
<goods_option_code1>{TS}</goods_option_code1>
<goods_option_code2>{L}</goods_option_code2>
</fenralix_product_info>
<fenralix_product_content>
<product_content code="TS"><item type="front" xml="ts_front.xml" code="front"/></product_content>
<product_content code="TF3"><item type="front" xml="ts_front.xml" code="front"/></product_content>
</fenralix_product_content>
</apparel>
