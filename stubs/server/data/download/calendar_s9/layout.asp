<?xml version="1.0" encoding="utf-8"?>
<config><version>1</version><size>1</size><group name="사진1장" size="8x6,6x8,11x8,11x8L,15x10,8x4,11x16,15x22,4x5,20x28" caltype="month" display="on"><item type="page" caltype="month" xml="lay_month.xml" thumb="lay_month_thumb.jpg"/><item type="page" caltype="month" xml="lay_month2.xml" thumb="lay_month2_thumb.jpg"/></group></config>
