<!DOCTYPE html><!-- Stand-in for the shop server, which can't be had: a plain info page. --><html><head><meta name="viewport" content="width=device-width"><title>개인정보 수집</title></head><body>
<h3>개인정보 수집 및 이용</h3><p>주문과 배송을 위해 이름, 연락처, 주소를 수집합니다.</p>
</body></html>
