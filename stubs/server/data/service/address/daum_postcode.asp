<!DOCTYPE html><!-- Stand-in for the shop server, which can't be had: the postcode search page (a fixed result list instead of Daum's search). --><html><head><meta name="viewport" content="width=device-width"><title>우편번호 검색</title></head><body>
<ul>
<li><a href="javascript:javascriptAccessor.setAddress('045','24','서울 중구 세종대로 110')">04524 서울 중구 세종대로 110</a></li>
<li><a href="javascript:javascriptAccessor.setAddress('063','09','서울 강남구 논현로 508')">06309 서울 강남구 논현로 508</a></li>
</ul>
</body></html>
