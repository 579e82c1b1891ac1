<?xml version="1.0" encoding="UTF-8"?>
<!-- Stand-in for the shop server, which can't be had: plainest form its parser accepts. -->
<mobilecover9>
<version>1</version>
<theme><id>1</id><name>노트9 케이스(사진1매)</name><path>simple</path><size>0.2</size><version>1</version><hot>1</hot><desc>사진 한 장으로 만드는 케이스</desc><case_type>m_case</case_type></theme>
</mobilecover9>
