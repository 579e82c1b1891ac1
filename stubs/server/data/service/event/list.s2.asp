<!DOCTYPE html><!-- Stand-in for the shop server, which can't be had: a plain info page. --><html><head><meta name="viewport" content="width=device-width"><title>이벤트</title></head><body>
<h3>진행중인 이벤트</h3>
<ul>
<li><a href="javascript:javascriptAccessor.getClickData('book_make_hard_8x8')">포토북 20% 할인</a></li>
<li><a href="javascript:javascriptAccessor.getClickData('photo_make_3x5')">사진인화 1장 68원</a></li>
<li><a href="javascript:javascriptAccessor.callFenralixAppMsg('member_regist','')">친구 초대하고 쿠폰 받기</a></li>
</ul>
</body></html>
