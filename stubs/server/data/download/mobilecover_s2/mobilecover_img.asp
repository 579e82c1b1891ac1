<?xml version="1.0" encoding="UTF-8"?>
<!-- Stand-in for the shop server, which can't be had: plainest form its parser accepts. -->
<imglist>
<img img="/download/mobilecover_s2/sample/sample1.png" content="1" size="Note9s"/>
</imglist>
