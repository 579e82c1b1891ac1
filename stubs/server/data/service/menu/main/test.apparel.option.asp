<!DOCTYPE html><!-- Stand-in for the shop server, which can't be had: the apparel editor's setting page (ApparelSettingActivity); its links call the app bridge with the codes the app reads: apparel_change (the app takes its option change) and apparel_close. --><html><head><meta name="viewport" content="width=device-width"><title>옵션 설정</title></head><body>
<h3>옵션 설정</h3><p><a href="javascript:javascriptAccessor.getClickData('apparel_change')">옵션 변경</a></p><p><a href="javascript:javascriptAccessor.getClickData('apparel_close')">닫기</a></p>
</body></html>
