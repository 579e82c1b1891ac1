<!DOCTYPE html><!-- Stand-in for the shop server, which can't be had: a plain info page. --><html><head><meta name="viewport" content="width=device-width"><title>번개배송</title></head><body>
<h3>번개배송 안내</h3><p>서울 지역, 평일 오후 2시 이전 결제 주문은 당일 받아보실 수 있습니다.</p>
</body></html>
