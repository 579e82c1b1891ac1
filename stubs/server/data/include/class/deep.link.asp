<!DOCTYPE html><!-- Stand-in for the shop server, which can't be had: a plain info page. --><html><head><meta name="viewport" content="width=device-width"><title>바로가기</title></head><body>
<p>초대받은 친구에게 드리는 혜택 페이지입니다.</p>
<a href="javascript:javascriptAccessor.callFenralixAppMsg('main','')">메인으로</a>
</body></html>
