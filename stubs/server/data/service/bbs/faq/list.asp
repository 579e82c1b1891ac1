<!DOCTYPE html><!-- Stand-in for the shop server, which can't be had: a plain info page. --><html><head><meta name="viewport" content="width=device-width"><title>자주 묻는 질문</title></head><body>
<h3>자주 묻는 질문</h3>
<dl><dt>배송은 얼마나 걸리나요?</dt><dd>결제 후 3~5일 안에 받으실 수 있습니다.</dd>
<dt>주문을 취소할 수 있나요?</dt><dd>제작 전에는 주문배송 화면에서 취소할 수 있습니다.</dd></dl>
</body></html>
