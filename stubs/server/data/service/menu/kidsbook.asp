<!DOCTYPE html><!-- Stand-in for the shop server, which can't be had: kids book menu page; links call the app bridge with the menu codes. --><html><head><meta name="viewport" content="width=device-width"><title>키즈곰곰 마음앨범</title>
<script>function go(c){javascriptAccessor.getClickData(c);}</script></head><body>
<h3>키즈곰곰 마음앨범</h3><p><a href="javascript:go('kidsbook_make_hard_8x8')">하드커버 8x8</a> <a href="javascript:go('kidsbook_make_soft_8x8')">소프트커버 8x8</a></p>
</body></html>
