<!DOCTYPE html><!-- Stand-in for the shop server, which can't be had: a plain info page. --><html><head><meta name="viewport" content="width=device-width"><title>장바구니 도움말</title></head><body>
<h3>장바구니 이용 안내</h3><p>주문할 상품을 선택하고 주문하기를 누르면 사진 파일이 전송된 뒤 결제 화면으로 이동합니다.</p>
</body></html>
