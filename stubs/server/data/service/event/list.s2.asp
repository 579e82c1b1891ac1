<!-- Stand-in for the shop server, which can't be had: the running events, one a line; the event page (Coupons.java) adds the friend invitation for the asker. -->
<li><a href="javascript:javascriptAccessor.getClickData('book_make_hard_8x8')">포토북 20% 할인</a></li>
<li><a href="javascript:javascriptAccessor.getClickData('photo_make_d4')">D4 사진인화 1장 90원 (회원 50장까지)</a></li>
