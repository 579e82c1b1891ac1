<!DOCTYPE html><!-- Stand-in for the shop server, which can't be had: a plain info page. --><html><head><meta name="viewport" content="width=device-width"><title>이용약관</title></head><body>
<h3>이용약관</h3><p>제1조 (목적) 이 약관은 회사가 제공하는 사진 인화 서비스의 이용 조건을 정합니다.</p>
</body></html>
