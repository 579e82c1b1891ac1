<!-- Stand-in for the shop server, which can't be had: the event popup the app shows at its start (app.start.class.asp's event_popup). -->
<h3>포토북 20% 할인</h3>
<p><a href="javascript:javascriptAccessor.getClickData('book_make_hard_8x8')">포토북 만들기</a></p>
<p><a href="javascript:javascriptAccessor.getClickData('event_list')">진행중인 이벤트 보기</a></p>
