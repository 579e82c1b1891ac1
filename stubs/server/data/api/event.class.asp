<?xml version="1.0" encoding="UTF-8"?>
<!-- Stand-in for the shop server, which can't be had: the cart's discount events (members only, Coupons.java): D4 prints at 90원 up to 50 a member (the event page's offer), free delivery for an 8x8 hard-cover photobook. -->
<event><product_price><event size="D4" discount_price="90" limit_count="50"/></product_price><delivery_price><event book_type="HK" size="8x8" cover="H" price="0" coupon_use="1"/></delivery_price></event>
