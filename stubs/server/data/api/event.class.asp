<?xml version="1.0" encoding="UTF-8"?>
<event><product_price></product_price><delivery_price></delivery_price></event>
