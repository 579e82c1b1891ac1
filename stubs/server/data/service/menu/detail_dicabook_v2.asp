<!DOCTYPE html><!-- Stand-in for the shop server, which can't be had: dica book product guide. --><html><head><meta name="viewport" content="width=device-width"><title>상품안내</title></head><body>
<h3>인화포토북 상품안내</h3><p>사이즈: 6x6, 8x8, 10x10, 7x5, 10x8 inch / 커버: 하드, 소프트, 레더 / 16페이지부터 2페이지씩 추가</p>
</body></html>
