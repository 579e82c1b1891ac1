<!DOCTYPE html><!-- Stand-in for the shop server, which can't be had: a plain info page. --><html><head><meta name="viewport" content="width=device-width"><title>도움말</title></head><body>
<h3>도움말</h3><p>상품을 만들어 장바구니에 담은 뒤 주문하십시오.</p>
</body></html>
