package fenralix.app;

import static fenralix.app.AccountTest.drawer;
import static fenralix.app.CartOrderTest.until;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.widget.LinearLayout;
import android.widget.TextView;

import org.apache.http.entity.mime.HttpMultipartMode;
import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.StringBody;
import org.junit.Test;
import org.junit.runner.RunWith;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import stubs.server.Board;

/** Jobs 62 and 65-67: the notices and the Q&A centre from the main screen's drawer, the question write screen, and the coupon box. */
@RunWith(AppTestRunner.class)
public class BoardTest {

	@Test
	public void noticesFromTheDrawer() throws Exception {
		MainHomeActivity home = AppRunner.home();
		NoticeActivity notices = (NoticeActivity) drawer(home, R.id.p1_Notice);
		LinearLayout list = notices.findViewById(R.id.layoutList);
		until(() -> list.getChildCount() == AppRunner.server().store().board.notices.size(), "notices");
		Board.Post newest = AppRunner.server().store().board.notices.get(0);
		assertEquals(newest.mode + " " + newest.subject, ((TextView) list.getChildAt(0).findViewById(R.id.txtNoticeTitle)).getText().toString());
	}

	/** Sends a question in the form QuestionAddActivity sends it (multipart, EUC-KR text parts). */
	static String ask(String user, String mode, String subject, String content) throws Exception {
		MultipartEntity form = new MultipartEntity(HttpMultipartMode.BROWSER_COMPATIBLE);
		for (String[] f : new String[][] { { "user_id", user }, { "inquiry_mode", mode }, { "subject", subject }, { "content", content } })
			form.addPart(f[0], new StringBody(f[1], Pages.EUC_KR));
		HttpURLConnection c = (HttpURLConnection) new URL(AccountTest.S + "api/board.class.asp?mode=app_inquiry_write_s2").openConnection();
		c.setDoOutput(true);
		c.setRequestProperty("Content-Type", form.getContentType().getValue());
		try (OutputStream out = c.getOutputStream()) {
			form.writeTo(out);
		}
		try (InputStream in = c.getInputStream()) {
			return new String(in.readAllBytes(), Pages.EUC_KR);
		}
	}

	@Test
	public void questionCentreListsTheMembersQuestions() throws Exception {
		AccountTest.member("asker01", "askpw1", "박문의", "010-3333-4444");
		assertTrue(ask("asker01", "2", "배송 언제 되나요", "지난주 주문한 포토북입니다.").contains("success"));
		MainHomeActivity home = AppRunner.home();
		AccountTest.login(home, "asker01", "askpw1");
		QuestionListActivity qna = (QuestionListActivity) drawer(home, R.id.p4_Question);
		qna.findViewById(R.id.QAR).performClick();
		LinearLayout list = qna.findViewById(R.id.layoutList);
		until(() -> list.getChildCount() == 1, "the member's question");
		assertEquals("[배송] 배송 언제 되나요", ((TextView) list.getChildAt(0).findViewById(R.id.txtNoticeTitle)).getText().toString());

		// job 66: the write screen with the shop's question types (sending it needs DefaultHttpClient over TLS, see the report)
		qna.findViewById(R.id.btnWrite).performClick();
		QuestionAddActivity add = (QuestionAddActivity) AppRunner.start(shadowOf(qna).getNextStartedActivity());
		until(() -> add.items.size() == 3, "question types");
		assertEquals("배송 문의", add.items.get(1).subject);
	}

	/** Job 62: the coupon box from the drawer, the shop's page for the logged-in member. */
	@Test
	public void couponBoxFromTheDrawer() throws Exception {
		AccountTest.member("saver001", "coupon1", "정쿠폰", "010-9999-0000");
		MainHomeActivity home = AppRunner.home();
		AccountTest.login(home, "saver001", "coupon1");
		LoginActivity box = (LoginActivity) drawer(home, R.id.p13_Coupon);
		String url = shadowOf((android.webkit.WebView) box.findViewById(R.id.loginWeb)).getLastLoadedUrl();
		assertTrue(url, url.contains("mode=coupon_check") && url.contains("auto_login_id=saver001"));
		assertTrue(Pages.get(url).contains("신규가입 3,000원 할인 쿠폰"));
	}
}
