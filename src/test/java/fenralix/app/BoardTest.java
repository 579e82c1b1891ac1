package fenralix.app;

import static fenralix.app.AccountTest.drawer;
import static fenralix.app.CartOrderTest.until;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;


import stubs.server.Board;

/** The notices and the Q&A centre from the main screen's drawer, a question written and sent, and the coupon box. */
@RunWith(AppTestRunner.class)
public class BoardTest {

	/** A member signed up and logged in on the main screen, then the drawer's item for it: its screen. */
	static android.app.Activity memberDrawer(String id, String pw, String name, String phone, int item) throws Exception {
		AccountTest.member(id, pw, name, phone);
		MainHomeActivity home = AppRunner.home();
		AccountTest.login(home, id, pw);
		return drawer(home, item);
	}

	@Test
	public void noticesFromTheDrawer() throws Exception {
		MainHomeActivity home = AppRunner.home();
		NoticeActivity notices = (NoticeActivity) drawer(home, R.id.p1_Notice);
		LinearLayout list = notices.findViewById(R.id.layoutList);
		until(() -> list.getChildCount() == AppRunner.server().store().board.notices.size(), "notices");
		Board.Post newest = AppRunner.server().store().board.notices.get(0);
		assertEquals(newest.mode + " " + newest.subject, ((TextView) list.getChildAt(0).findViewById(R.id.txtNoticeTitle)).getText().toString());
		// its title opens the box that holds its content
		AppRunner.tap(list.getChildAt(0).findViewById(R.id.layoutNoticeTitle));
		AppRunner.onScreen(list.getChildAt(0).findViewById(R.id.txtNoticeContent));
	}

	@Test
	public void questionWrittenInTheAppIsListedForTheMember() throws Exception {
		TestGallery.add(2, 400, 300);
		QuestionListActivity qna = (QuestionListActivity) memberDrawer("asker01", "askpw1", "박문의", "010-3333-4444", R.id.p4_Question);
		assertFalse("the orders tab's count choice shows on the FAQ tab", qna.findViewById(R.id.txtViewCount).isShown());

		AppRunner.tap(qna.findViewById(R.id.order)); // no orders yet: the orders tab says so
		until(() -> qna.findViewById(R.id.txtNoRow).isShown(), "no orders");
		// the write screen (from the 1:1 tab) with the shop's question types; the question goes out as the app sends it
		AppRunner.tap(qna.findViewById(R.id.QAR));
		AppRunner.tap(qna.findViewById(R.id.btnWrite));
		android.content.Intent write = shadowOf(qna).getNextStartedActivity();
		QuestionAddActivity add = (QuestionAddActivity) AppRunner.start(write);
		until(() -> add.items.size() == 3, "question types");
		assertEquals("배송 문의", add.items.get(1).subject);
		// two gallery photos attached through the picker: both thumbnails show
		AppRunner.tap(add.findViewById(R.id.btnFileSelect));
		PrintJobs.pick(add, 2);
		AppRunner.onScreen(add.findViewById(R.id.imgFile2));
		((EditText) add.findViewById(R.id.editTitle)).setText("배송 언제 되나요");
		((EditText) add.findViewById(R.id.editContent)).setText("지난주 주문한 포토북입니다.");
		AppRunner.tap(add.findViewById(R.id.privacyAgreeCheckbox));
		AppRunner.tap(add.findViewById(R.id.btnSave));
		until(() -> AppRunner.server().store().board.questions.size() == 1, "question sent");
		assertEquals("asker01", AppRunner.server().store().board.questions.get(0).userId);
		assertEquals("지난주 주문한 포토북입니다.", AppRunner.server().store().board.questions.get(0).content);
		assertEquals(AppRunner.server().store().board.questions.get(0).files.toString(), 2, AppRunner.server().store().board.questions.get(0).files.size()); // both photos, ~2.5 KB each

		// back on the list, which reloads the member's questions, and its 1:1 tab tapped again: one row for the one question
		until(add::isFinishing, "write screen closed");
		shadowOf(qna).receiveResult(write, shadowOf(add).getResultCode(), shadowOf(add).getResultIntent());
		AppRunner.tap(qna.findViewById(R.id.QAR));
		LinearLayout list = qna.findViewById(R.id.layoutList);
		until(() -> list.getChildCount() > 0, "the member's question");
		PrintJobs.idle(1000);
		assertEquals(1, list.getChildCount());
		String subject = AppRunner.server().store().board.questions.get(0).subject;
		assertTrue(((TextView) list.getChildAt(0).findViewById(R.id.txtNoticeTitle)).getText().toString().endsWith(subject));
		android.view.ViewGroup frame = (android.view.ViewGroup) qna.findViewById(R.id.scrollView).getParent(); // the list lies over the orders tab's notice
		assertTrue(frame.indexOfChild(qna.findViewById(R.id.txtNoRow)) < frame.indexOfChild(qna.findViewById(R.id.scrollView)));
	}

	/** The FAQ page opens a popup window, then another while the first shows: the second shows in a web view of its own, in the first's place. */
	@Test
	public void faqPageOpensASecondPopupWindow() throws Exception {
		QuestionListActivity qna = (QuestionListActivity) memberDrawer("faq00001", "faqpw1", "이질문", "010-7777-8888", R.id.p4_Question);
		android.webkit.WebView web = qna.findViewById(R.id.webView2);
		android.view.ViewGroup container = qna.findViewById(R.id.webViewContainer);
		android.webkit.WebView[] opened = new android.webkit.WebView[2];
		for (int i = 0; i < 2; i++) { // as the page's window.open asks the chrome client
			android.webkit.WebView.WebViewTransport transport = web.new WebViewTransport();
			android.os.Message msg = android.os.Message.obtain(new android.os.Handler(android.os.Looper.getMainLooper()));
			msg.obj = transport;
			assertTrue(shadowOf(web).getWebChromeClient().onCreateWindow(web, false, true, msg));
			opened[i] = transport.getWebView();
		}
		assertNotSame(opened[0], opened[1]);
		assertEquals(2, container.getChildCount()); // the FAQ page and the second popup
		assertSame(opened[1], container.getChildAt(1));
	}

	/** The FAQ page's alert and confirm, closed with the back key: the page's script is answered (cancel) and goes on. */
	@Test
	public void faqPageDialogsClosedWithTheBackKeyAnswerThePage() throws Exception {
		QuestionListActivity qna = (QuestionListActivity) memberDrawer("faq00002", "faqpw2", "김질문", "010-7777-9999", R.id.p4_Question);
		android.webkit.WebView web = qna.findViewById(R.id.webView2);
		android.webkit.WebChromeClient chrome = shadowOf(web).getWebChromeClient();
		for (int i = 0; i < 2; i++) {
			android.webkit.JsResult result = org.robolectric.shadow.api.Shadow.newInstanceOf(android.webkit.JsResult.class);
			assertTrue(i == 0 ? chrome.onJsAlert(web, "", "알림", result) : chrome.onJsConfirm(web, "", "삭제할까요?", result));
			org.robolectric.shadows.ShadowDialog.getLatestDialog().onBackPressed();
			PrintJobs.idle(200);
			assertTrue(shadowOf(result).wasCancelled());
		}
	}

	/** The coupon box from the drawer, the shop's page for the logged-in member. */
	@Test
	public void couponBoxFromTheDrawer() throws Exception {
		LoginActivity box = (LoginActivity) memberDrawer("saver001", "coupon1", "정쿠폰", "010-9999-0000", R.id.p13_Coupon);
		String url = shadowOf((android.webkit.WebView) box.findViewById(R.id.loginWeb)).getLastLoadedUrl();
		assertTrue(url, url.contains("mode=coupon_check") && url.contains("auto_login_id=saver001"));
		assertTrue(Pages.get(url).contains("신규가입 3,000원 할인 쿠폰"));
	}
}
