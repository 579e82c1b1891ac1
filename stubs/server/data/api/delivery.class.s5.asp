<?xml version="1.0" encoding="UTF-8"?>
<delivery><delivery_policy><lightning_delivery_view>0</lightning_delivery_view><delivery_info epost_order_limit_price="30000" epost_delivery_price="3000" lightning_order_limit_price="30000">평일 오후 2시 이전 주문은 당일 발송</delivery_info><lightning_delivery_msg>번개배송은 서울 지역만 가능합니다.</lightning_delivery_msg></delivery_policy></delivery>
