<?xml version="1.0" encoding="UTF-8"?>
<!-- Stand-in for the shop server, which can't be had: plainest form its parser accepts. -->
<mask>
<version>1</version>
<size>0.1</size>
<group><item xml="mask_m.xml" thumb="mask_m.png"/><item xml="mask_m2.xml" thumb="mask_m2.png"/></group>
</mask>
