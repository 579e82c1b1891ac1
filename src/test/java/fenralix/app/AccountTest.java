/*
 * Drives the account screens from the main screen's drawer in Robolectric, then checks both what
 * the server's member store holds and what the app keeps afterwards. drawer() taps the menu button
 * and an entry and starts the Activity that entry launches; type() and alert() fill fields and
 * read the latest AlertDlg. readable() checks text contrast, and member() registers a member
 * straight on the server. Because page scripts do not run, login() and the web-form steps post the
 * page's form themselves and pass the server's answer to the page's JavaScript bridge.
 * AppEntryTest reuses member(), login() and drawer().
 */
package fenralix.app;

import static fenralix.app.CartOrderTest.dialog;
import static fenralix.app.CartOrderTest.until;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.webkit.WebView;
import android.widget.EditText;

import androidx.drawerlayout.widget.DrawerLayout;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import fenralix.app.dialog.AlertDlg;
import fenralix.app.kakao.KakaoLoginActivity;
import fenralix.app.utils.Utils;

/** Sign-up, login through the shop's login page, finding the password; all from the main screen's drawer. */
@RunWith(AppTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AccountTest {

	/**
	 * Base address of the shop server; member() and the account-edit step post to paths under it.
	 */
	static final String S = "https://app.photoprint.example/";

	/** Opens the drawer and picks an entry, as a person does; returns the Activity it starts. */
	static Activity drawer(MainHomeActivity home, int entry) throws Exception {
		// The menu button goes through tap(), so it must be on the screen, before the drawer is
		// opened.
		AppRunner.tap(home.findViewById(R.id.menu_button));
		// Robolectric draws no animation frames for the drawer to slide in: it is set open at once
		((DrawerLayout) home.findViewById(R.id.drawerLayout)).openDrawer(home.findViewById(R.id.menu), false);
		// The entry's tap must start an Activity; it is taken from the shadow's queue of started
		// intents, then built and set up by start().
		AppRunner.tap(home.findViewById(entry));
		return AppRunner.start(shadowOf(home).getNextStartedActivity());
	}

	/**
	 * Sets the whole text in one step; no key events are sent.
	 */
	static void type(Activity a, int id, String text) {
		((EditText) a.findViewById(id)).setText(text);
	}

	/**
	 * Returns the message of the latest dialog if it is an AlertDlg, else null, which the waits
	 * below use to tell whether an answer has come.
	 */
	static String alert() {
		return dialog() instanceof AlertDlg ? ((TextView) dialog().findViewById(R.id.txtMsg)).getText().toString() : null;
	}

	/** Fails unless the button's word reads on its colour (3:1 at least), as it shows now. */
	static void readable(TextView b) {
		// Takes the pixel at (2,2), just inside the corner, as the button's background; a contrast
		// ratio below 3 fails with the button's text in the message.
		assertTrue(b.getText() + " on its colour", AppRunner.contrast(CardSteps.drawn(b).getPixel(2, 2), b.getCurrentTextColor()) >= 3);
	}

	static void member(String id, String pw, String name, String mobile) throws Exception {
		// Makes sure the server is up, then registers the member by posting the registration
		// fields directly, so a test can log in without the sign-up screens.
		AppRunner.server();
		Pages.post(S + "api/member.class.asp?mode=app_member_regist", "user_id=" + id + "&user_pw=" + pw + "&user_name=" + name + "&user_mobile=" + mobile);
	}

	@Test
	public void signUpFromTheDrawer() throws Exception {
		MainHomeActivity home = AppRunner.home();
		LoginActivity login = (LoginActivity) drawer(home, R.id.layoutMenuSignup);
		// The sign-up entry opens the login screen, and its register button starts the
		// registration screen.
		AppRunner.tap(login.findViewById(R.id.btnRegister));
		RegisterActivity reg = (RegisterActivity) AppRunner.start(shadowOf(login).getNextStartedActivity());
		type(reg, R.id.editUserId, "newbie01");
		type(reg, R.id.editPassword, "secret1");
		type(reg, R.id.editEmail, "newbie@example.com");
		type(reg, R.id.editUserName, "김새봄");
		type(reg, R.id.editPhone1, "010");
		type(reg, R.id.editPhone2, "1234");
		type(reg, R.id.editPhone3, "5678");
		AppRunner.tap(reg.findViewById(R.id.btnCreateMember));
		// Creating the member before ticking both agreement boxes shows this alert instead.
		assertEquals("이용약관 또는 개인정보 수집에\n동의 하셔야 합니다", alert());
		AppRunner.tap(reg.findViewById(R.id.chkAgree));
		AppRunner.tap(reg.findViewById(R.id.chkPrivacy));
		// A copy-on-write list, because the route handler may add to it on the server's thread
		// while the test reads it.
		java.util.List<String> bodies = new java.util.concurrent.CopyOnWriteArrayList<>();
		// The existing member route is wrapped: each registration body is decoded as EUC-KR and
		// recorded, then passed to the original handler so the member is still created.
		stubs.server.ShopServer.Handler api = stubs.server.ShopServer.ROUTES.get("/api/member.class.asp");
		stubs.server.ShopServer.route("/api/member.class.asp?mode=app_member_regist", r -> { bodies.add(new String(r.body, "EUC-KR")); return api.handle(r); });
		AppRunner.tap(reg.findViewById(R.id.btnCreateMember));
		until(() -> AppRunner.server().store().member("newbie01") != null, "member on the server");
		// The wrapper is removed so later requests reach only the original handler.
		stubs.server.ShopServer.ROUTES.remove("/api/member.class.asp?mode=app_member_regist");
		assertEquals("secret1", AppRunner.server().store().member("newbie01").pw);
		// bodies.get(0) is the first registration request, so it fails if no request was recorded.
		assertTrue("the password in the request's body, not its address: " + bodies, bodies.get(0).contains("user_pw=secret1"));
		assertEquals("김새봄", AppRunner.server().store().member("newbie01").name);
		// The phone parts 010, 1234 and 5678 are stored joined with dashes as 010-1234-5678.
		assertEquals("010-1234-5678", AppRunner.server().store().member("newbie01").mobile);
		until(() -> dialog() instanceof fenralix.app.dialog.ShowInfoDlg, "the welcome");
		// The parent of the welcome text is its box; that box's corner pixel must be opaque white.
		android.view.View box = (android.view.View) dialog().findViewById(R.id.txtContent).getParent();
		AppRunner.wordOn(box, "회원가입을 축하합니다.");
		assertEquals("the welcome in its white box", 0xffffffff, CardSteps.drawn(box).getPixel(2, 2));
	}

	/** Logs in from the drawer through the shop's login page: its form posted as the browser would, then the page's bridge call. */
	static LoginActivity login(MainHomeActivity home, String id, String pw) throws Exception {
		// The login entry's web view has loaded the login_check page, whose address the next step
		// reuses.
		LoginActivity login = (LoginActivity) drawer(home, R.id.layoutMenuCommonLogin);
		WebView web = login.findViewById(R.id.loginWeb);
		String page = shadowOf(web).getLastLoadedUrl();
		assertTrue(page, page.contains("member_s5/process.asp?mode=login_check"));
		// Posts to the same address with mode=login, sending the id, the password and auto-login
		// on as the form would.
		String answer = Pages.post(page.replace("mode=login_check", "mode=login"), "user_id=" + id + "&user_pw=" + pw + "&auto_login_flag=1");
		// The value Pages.clickData takes from the server's answer is handed to the bridge's
		// getClickData, as the page's script would do.
		Pages.call(web, "getClickData", Pages.clickData(answer));
		// The member's name is read from the server first, and the wait ends once the app's stored
		// user info carries that same name.
		String name = AppRunner.server().store().member(id).name;
		until(() -> Utils.getUserInfo(login) != null && name.equals(Utils.getUserInfo(login).username), "member info");
		return login;
	}

	@Test
	public void loginThroughTheShopPage() throws Exception {
		member("hong1234", "pass99", "홍길동", "010-1111-2222");
		MainHomeActivity home = AppRunner.home();
		// This first login screen only checks that the auto-login switch stays readable when on;
		// it is closed before the real login.
		LoginActivity first = (LoginActivity) drawer(home, R.id.layoutMenuCommonLogin);
		AppRunner.tap(first.findViewById(R.id.btnAutoLogin)); // the auto-login switch on: its word still reads
		readable(first.findViewById(R.id.btnAutoLogin));
		first.finish();
		// After login, the test checks the login state, the saved auto-login id, and that the
		// screen finishes with RESULT_OK.
		LoginActivity login = login(home, "hong1234", "pass99");
		assertEquals("홍길동", Utils.getUserInfo(login).username);
		assertTrue(Utils.getLoginState(login));
		assertEquals("hong1234", Utils.readPref(login, "autologin_userid"));
		assertTrue(login.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(login).getResultCode());
	}

	@Test
	public void findIdAndPassword() throws Exception {
		member("finder77", "mypw77", "이찾기", "010-7777-8888");
		MainHomeActivity home = AppRunner.home();
		LoginActivity login = (LoginActivity) drawer(home, R.id.layoutMenuCommonLogin);
		// The find-password button starts its own screen, which opens on the find-id tab.
		AppRunner.tap(login.findViewById(R.id.btnFindPwd));
		FindPasswordActivity find = (FindPasswordActivity) AppRunner.start(shadowOf(login).getNextStartedActivity());
		type(find, R.id.editUserName, "이찾기");
		type(find, R.id.editPhone1, "010");
		type(find, R.id.editPhone2, "7777");
		type(find, R.id.editPhone3, "8888");
		// Searching by name and phone gives an alert that contains the member's id.
		AppRunner.tap(find.findViewById(R.id.btnFind));
		until(() -> alert() != null, "found id");
		assertTrue(alert(), alert().contains("finder77"));

		// Switching to the password tab must leave both tab buttons readable, the selected one and
		// the other.
		AppRunner.tap(find.findViewById(R.id.btnSelTab02));
		readable(find.findViewById(R.id.btnSelTab01));
		readable(find.findViewById(R.id.btnSelTab02));
		type(find, R.id.editUserId, "finder77");
		// The last phone part is wrong; the wait skips an alert still containing "finder77," so
		// the earlier id answer is not taken for the new one.
		type(find, R.id.editPhone3, "0000");
		AppRunner.tap(find.findViewById(R.id.btnFind));
		until(() -> alert() != null && !alert().contains("finder77,"), "wrong phone answer");
		assertEquals("일치하는 회원 정보가 없습니다.", alert());
		// With the right phone part, the password comes back in the alert.
		type(find, R.id.editPhone3, "8888");
		AppRunner.tap(find.findViewById(R.id.btnFind));
		until(() -> alert() != null && alert().contains("mypw77"), "found password");
	}

	/** The login page's Naver, Kakao and Facebook links sign the site's account (the stand-in's) in through the sign-in screen, then the shop's sns_login; the first member is welcomed by the name the site gave. */
	@Test
	public void snsLoginGoesOnThroughTheShopsSnsPage() throws Exception {
		MainHomeActivity home = AppRunner.home();
		// Each pair holds the value the login page passes to the bridge for a site and the account
		// id that site's sign-in yields.
		String[][] sites = { { "sns_naver", "naver_spring@naver.example" }, { "sns_kakao", "kakao_spring@kakao.example" }, { "sns_facebook", "facebook_spring@facebook.example" } };
		for (String[] site : sites) {
			// A fresh login screen is opened for each site, since a completed login finishes the
			// screen.
			LoginActivity login = (LoginActivity) drawer(home, R.id.layoutMenuCommonLogin);
			WebView web = login.findViewById(R.id.loginWeb);
			Pages.call(web, "getClickData", site[0]);
			// The bridge call starts the site's sign-in screen for a result; the test builds that
			// screen itself and feeds its result back with receiveResult.
			ShadowActivity.IntentForResult req = shadowOf(login).getNextStartedActivityForResult();
			Activity signIn = AppRunner.start(req.intent);
			// Only a KakaoLoginActivity waits for a tap on its login button.
			if (signIn instanceof KakaoLoginActivity) AppRunner.tap(signIn.findViewById(R.id.com_kakao_login));
			until(signIn::isFinishing, site[0] + " sign-in");
			shadowOf(login).receiveResult(req.intent, shadowOf(signIn).getResultCode(), shadowOf(signIn).getResultIntent());
			// After the result, the web view moves to the shop's sns_login mode; that page's
			// answer goes to the bridge to finish the login.
			until(() -> shadowOf(web).getLastLoadedUrl().contains("mode=sns_login"), "sns login page");
			Pages.call(web, "getClickData", Pages.clickData(Pages.get(shadowOf(web).getLastLoadedUrl())));
			assertEquals(site[1], Utils.readPref(login, "autologin_userid"));
			assertTrue(login.isFinishing());
			// Checked only for the first site, by reference to sites[0]: the welcome toast carries
			// the name that site gave.
			if (site == sites[0]) until(() -> "김 봄날님 환영합니다.".equals(ShadowToast.getTextOfLatestToast()), "the welcome by name");
		}
	}

	@Test
	public void memberChangesTheirDetails() throws Exception {
		member("mover001", "movepw1", "한이사", "010-2222-3333");
		MainHomeActivity home = AppRunner.home();
		login(home, "mover001", "movepw1");
		// Logged in, the register button opens the registration screen as an edit form, already
		// filled with the member's id.
		LoginActivity login = (LoginActivity) drawer(home, R.id.layoutMenuCommonLogin);
		AppRunner.tap(login.findViewById(R.id.btnRegister));
		RegisterActivity reg = (RegisterActivity) AppRunner.start(shadowOf(login).getNextStartedActivity());
		assertEquals("mover001", ((EditText) reg.findViewById(R.id.editUserId)).getText().toString());
		type(reg, R.id.editEmail, "moved@example.com");
		type(reg, R.id.editPhone2, "4444");
		// Only the email and the middle phone part change; the server keeps the password and the
		// other phone parts, giving 010-4444-3333.
		AppRunner.tap(reg.findViewById(R.id.btnCreateMember));
		until(() -> "moved@example.com".equals(AppRunner.server().store().member("mover001").email), "changed on the server");
		assertEquals("010-4444-3333", AppRunner.server().store().member("mover001").mobile);
		assertEquals("movepw1", AppRunner.server().store().member("mover001").pw);

		// the web version: the drawer's 회원정보 수정 (the main screen back in front after the login) shows the shop's form with the member's details
		home.onResume();
		LoginActivity manage = (LoginActivity) drawer(home, R.id.layoutMenuAccountManage);
		WebView web = manage.findViewById(R.id.loginWeb);
		String page = Pages.get(shadowOf(web).getLastLoadedUrl());
		assertTrue(page, page.contains("회원정보 수정") && page.contains("value=\"moved@example.com\""));
		// The modify form is posted straight to the server, and its answer is passed to the
		// bridge, which must close the screen.
		Pages.call(web, "getClickData", Pages.clickData(Pages.post(S + "service/member_s5/process.asp?mode=modify", "user_id=mover001&user_mobile=010-5555-3333")));
		assertEquals("010-5555-3333", AppRunner.server().store().member("mover001").mobile);
		assertTrue(manage.isFinishing());
	}

	/** The SNS accounts the photo pickers use, from the drawer. */
	@Test
	public void snsAccountsConnectAndDisconnect() throws Exception {
		MainHomeActivity home = AppRunner.home();
		// A connected account is seeded in the fenralix_photo preferences: the photo-source flag
		// and the account name.
		home.getSharedPreferences("fenralix_photo", 0).edit().putBoolean(fenralix.app.utils.GlobalConst.PREF_KEY_SELPHOTO_FROM_FACEBOOK, true)
				.putString(fenralix.app.utils.GlobalConst.PREF_KEY_FACEBOOK_ACCOUNT, "fb user").commit();
		SNSSettingActivity sns = (SNSSettingActivity) drawer(home, R.id.p5_SNS);
		assertEquals("fb user", ((TextView) sns.findViewById(R.id.txtFacebookAccount)).getText().toString());
		// With no account stored, the other site's label shows the no-account message.
		assertEquals("연결된 계정이 없습니다.", ((TextView) sns.findViewById(R.id.txtKakaoAccount)).getText().toString());
		// Tapping a site with no account starts its sign-in screen.
		AppRunner.tap(sns.findViewById(R.id.btnSNSKakao));
		assertTrue(shadowOf(sns).getNextStartedActivity().getComponent().getClassName().endsWith("KakaoLoginActivity"));
		// Tapping the connected site disconnects instead: no screen starts, the label is reset,
		// and the flag is written false, which the read with default true confirms.
		AppRunner.tap(sns.findViewById(R.id.btnSNSFacebook));
		assertNull(shadowOf(sns).getNextStartedActivity());
		assertEquals("연결된 계정이 없습니다.", ((TextView) sns.findViewById(R.id.txtFacebookAccount)).getText().toString());
		assertFalse(home.getSharedPreferences("fenralix_photo", 0).getBoolean(fenralix.app.utils.GlobalConst.PREF_KEY_SELPHOTO_FROM_FACEBOOK, true));
	}
}
