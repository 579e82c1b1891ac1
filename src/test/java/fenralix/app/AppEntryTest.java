/*
 * Checks the app's ways in and out beyond the account screens. These include a VIEW deeplink, FCM
 * and legacy c2dm push messages, the start's event popup, the terms, help and event pages, the
 * bridge's logout and push commands, and the review dialog. Because no page script runs, the tests
 * read what each web view was told to load and call the JavaScript bridge or the web view client
 * directly. They also start each launched Activity themselves and hand its result back with
 * receiveResult. Waits go through CartOrderTest.until; most tests begin from AppRunner.home() or
 * launch().
 */
package fenralix.app;

import static fenralix.app.CartOrderTest.until;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.webkit.WebView;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.util.List;
import java.util.Map;

import fenralix.app.utils.Utils;

/** A deeplink into the app, push messages (FCM and legacy GCM), the event popup, event, terms and help pages, logging out, the review question and the push setting. */
@RunWith(AppTestRunner.class)
public class AppEntryTest {

	@Test
	public void deeplinkOpensTheShopsMenuPage() throws Exception {
		AppRunner.server();
		Application app = RuntimeEnvironment.getApplication();
		// All requested permissions are granted first, so the start does not stop on a permission
		// request.
		shadowOf(app).grantPermissions(app.getPackageManager().getPackageInfo(app.getPackageName(), android.content.pm.PackageManager.GET_PERMISSIONS).requestedPermissions);
		Intent link = new Intent(Intent.ACTION_VIEW, Uri.parse("fenralix://open?go_activity=menu&frkey=friend7"));
		// The manifest must route the link to exactly one Activity; the intent is then aimed at it
		// explicitly so start() can build it.
		List<ResolveInfo> handlers = app.getPackageManager().queryIntentActivities(link, 0);
		assertEquals(1, handlers.size());
		link.setClassName(app, handlers.get(0).activityInfo.name);
		// Follows what the deeplink Activity starts until the main screen is up.
		MainHomeActivity home = AppRunner.runUntil(AppRunner.start(link), MainHomeActivity.class, null);
		WebView web = home.findViewById(R.id.webView);
		until(() -> shadowOf(web).getLastLoadedUrl().contains("deep.link.asp"), "deeplink page");
		// The main web view loads deep.link.asp with the link's query unchanged, the exact address
		// including its doubled slash.
		assertEquals("https://app.photoprint.example//include/class/deep.link.asp?go_activity=menu&frkey=friend7", shadowOf(web).getLastLoadedUrl());
		// The stored go_activity preference is left empty once the link is handled.
		assertEquals("", Utils.readPref(home, "go_activity"));
	}

	@Test
	public void logoutFromTheMainPage() throws Exception {
		AccountTest.member("leaver01", "bye123", "최로그", "010-5555-6666");
		MainHomeActivity home = AppRunner.home();
		// A member is registered and logged in first, so logging out has a state to clear.
		AccountTest.login(home, "leaver01", "bye123");
		assertTrue(Utils.getLoginState(home));
		// The logout command clears the login state, empties the stored user id and turns
		// auto-login off.
		AppRunner.callPage(home, "getClickData", "fenralix_app_logout");
		assertFalse(Utils.getLoginState(home));
		assertEquals("", Utils.getUserInfo(home).userid);
		assertFalse(home.getSharedPreferences("fenralix_photo", 0).getBoolean("autologin", true));
	}

	@Test
	public void pushMessageShowsANotificationThatOpensTheApp() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		// Finds the app's one FCM service by its MESSAGING_EVENT action and builds it.
		List<ResolveInfo> owners = app.getPackageManager().queryIntentServices(new Intent("com.google.firebase.MESSAGING_EVENT").setPackage(app.getPackageName()), 0);
		assertEquals(1, owners.size());
		Class<? extends Service> type = Class.forName(owners.get(0).serviceInfo.name).asSubclass(Service.class);
		FirebaseMessagingService fcm = (FirebaseMessagingService) Robolectric.buildService(type).create().get();
		NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);

		// With pushNotificationFlag false, a message posts no notification.
		app.getSharedPreferences("fenralix_photo", 0).edit().putBoolean("pushNotificationFlag", false).commit();
		fcm.onMessageReceived(new RemoteMessage(Map.of(), "주문 안내", "배송이 시작되었습니다."));
		assertEquals(0, shadowOf(nm).size());

		app.getSharedPreferences("fenralix_photo", 0).edit().putBoolean("pushNotificationFlag", true).commit();
		// With the flag true, the same message posts one notification.
		fcm.onMessageReceived(new RemoteMessage(Map.of(), "주문 안내", "배송이 시작되었습니다."));
		assertEquals(1, shadowOf(nm).size());
		Notification n = shadowOf(nm).getAllNotifications().get(0);
		// The notification's content intent is unwrapped to its saved intent; tapping it must open
		// LogoActivity.
		assertEquals(LogoActivity.class.getName(), shadowOf(n.contentIntent).getSavedIntent().getComponent().getClassName());
	}

	@Test
	public void eventPopupNotShownAgainToday() throws Exception {
		AppRunner.server();
		// Launches and follows the start until the event popup screen is up.
		EventActivity event = AppRunner.runUntil(AppRunner.launch(), EventActivity.class, null);
		String url = shadowOf((WebView) event.findViewById(R.id.webView)).getLastLoadedUrl();
		assertEquals("https://app.photoprint.example/service/event/popup.asp", url);
		// The popup page the server serves holds this click value for the bridge.
		assertEquals("book_make_hard_8x8", Pages.clickData(Pages.get(url)));
		assertFalse(Utils.isNoSee(event));
		AppRunner.wordOn(event.findViewById(R.id.ivNoSee), "오늘 하루 보지 않기");
		// Ticking the not-today box and then closing records it, so isNoSee is true, and closing
		// goes on to the main screen.
		AppRunner.tap(event.findViewById(R.id.ivNoSee));
		AppRunner.tap(event.findViewById(R.id.ivClose));
		assertTrue(Utils.isNoSee(event));
		assertEquals(MainHomeActivity.class.getName(), shadowOf(event).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void termsAndHelpPagesFromTheShop() throws Exception {
		MainHomeActivity home = AppRunner.home();
		LoginActivity login = (LoginActivity) AccountTest.drawer(home, R.id.layoutMenuSignup);
		AppRunner.tap(login.findViewById(R.id.btnRegister));
		RegisterActivity reg = (RegisterActivity) AppRunner.start(shadowOf(login).getNextStartedActivity());
		// The terms link starts a web-view screen that loads the terms text as data with a base
		// URL rather than by address, so the wait watches that data load.
		AppRunner.tap(reg.findViewById(R.id.txtAgreeBtn));
		WebView terms = AppRunner.start(shadowOf(reg).getNextStartedActivity()).findViewById(R.id.webView);
		until(() -> shadowOf(terms).getLastLoadDataWithBaseURL() != null, "terms page");
		assertTrue(shadowOf(terms).getLastLoadDataWithBaseURL().data.contains("제1조 (목적)"));
		// the cart's help: the login screen as a help page (Where=4)
		AppRunner.tap(home.findViewById(R.id.cart_button));
		CartActivity cart = (CartActivity) AppRunner.start(shadowOf(home).getNextStartedActivity());
		AppRunner.tap(cart.findViewById(R.id.btnHelp));
		// The cart's help screen is a LoginActivity whose web view loads the basket help page.
		LoginActivity help = (LoginActivity) AppRunner.start(shadowOf(cart).getNextStartedActivity());
		String url = shadowOf((WebView) help.findViewById(R.id.loginWeb)).getLastLoadedUrl();
		assertTrue(url, url.contains("/service/help/basket.asp"));
		assertTrue(Pages.get(url).contains("장바구니"));
	}

	@Test
	public void pushSettingFromTheMainPage() throws Exception {
		MainHomeActivity home = AppRunner.home();
		// alarm_no turns pushes off and shows ConfirmPushEnable, alarm_yes turns them back on, and
		// alarm_call opens the system's notification settings.
		AppRunner.callPage(home, "getClickData", "fenralix_app_alarm_no");
		assertFalse(home.getSharedPreferences("fenralix_photo", 0).getBoolean("pushNotificationFlag", true));
		assertTrue(CartOrderTest.dialog() instanceof fenralix.app.dialog.ConfirmPushEnable);
		AppRunner.callPage(home, "getClickData", "fenralix_app_alarm_yes");
		assertTrue(home.getSharedPreferences("fenralix_photo", 0).getBoolean("pushNotificationFlag", false));
		AppRunner.callPage(home, "getClickData", "fenralix_app_alarm_call");
		assertEquals(android.provider.Settings.ACTION_APP_NOTIFICATION_SETTINGS, shadowOf(home).getNextStartedActivity().getAction());
	}

	@Test
	public void reviewQuestionFromTheDrawer() throws Exception {
		MainHomeActivity home = AppRunner.home();
		// These are the same drawer steps as AccountTest.drawer, but the entry shows a dialog
		// rather than starting an Activity.
		AppRunner.tap(home.findViewById(R.id.menu_button));
		((androidx.drawerlayout.widget.DrawerLayout) home.findViewById(R.id.drawerLayout)).openDrawer(home.findViewById(R.id.menu), false);
		AppRunner.tap(home.findViewById(R.id.p12_ReviewWrite));
		assertTrue(CartOrderTest.dialog() instanceof fenralix.app.dialog.WriteReviewDlg);
		// "write a review" starts Google Play's in-app review, which needs the Play Store on a device; "don't ask again":
		AppRunner.tap(CartOrderTest.dialog().findViewById(R.id.txtNot));
		// "Don't ask again" closes the dialog and stores fenralix_review_flag as false.
		assertNull(CartOrderTest.dialog());
		assertFalse(home.getSharedPreferences("fenralix_photo", 0).getBoolean("fenralix_review_flag", true));
	}

	@Test
	public void legacyGcmMessageIsPassedToItsHandlerAndShown() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		// A c2dm RECEIVE broadcast carrying title, message and callapp 0 goes to the app's
		// receiver, which must start GcmMessageHandler.
		app.sendBroadcast(new Intent("com.google.android.c2dm.intent.RECEIVE").setPackage(app.getPackageName())
				.putExtra("title", "새 소식").putExtra("message", "앱을 업데이트해 주세요.").putExtra("callapp", "0"));
		shadowOf(android.os.Looper.getMainLooper()).idle();
		Intent toHandler = shadowOf(app).getNextStartedService();
		assertEquals(fenralix.app.receiver.GcmMessageHandler.class.getName(), toHandler.getComponent().getClassName());
		// The handler is built and run on that intent by the test itself, then its one
		// notification is checked.
		Robolectric.buildIntentService(fenralix.app.receiver.GcmMessageHandler.class, toHandler).create().handleIntent();
		NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
		assertEquals(1, shadowOf(nm).size());
		Intent opens = shadowOf(shadowOf(nm).getAllNotifications().get(0).contentIntent).getSavedIntent();
		assertEquals(LogoActivity.class.getName(), opens.getComponent().getClassName());
		// The notification opens LogoActivity with GoogleStore set true.
		assertTrue(opens.getBooleanExtra("GoogleStore", false));
	}

	/** The event page opens a popup window, then another while the first shows: the second shows in a web view of its own, in the first's place. */
	@Test
	public void eventPageOpensASecondPopupWindow() throws Exception {
		MainHomeActivity home = AppRunner.home();
		AppRunner.tap(home.findViewById(R.id.event_button));
		WebViewActivity page = (WebViewActivity) AppRunner.start(shadowOf(home).getNextStartedActivity());
		WebView web = page.findViewById(R.id.webView);
		android.view.ViewGroup popups = page.findViewById(R.id.webViewContainer);
		WebView[] opened = new WebView[2];
		for (int i = 0; i < 2; i++) { // as the page's window.open asks the chrome client
			// Each transport receives the web view the chrome client creates; onCreateWindow must
			// return true to accept the window.
			WebView.WebViewTransport transport = web.new WebViewTransport();
			android.os.Message msg = android.os.Message.obtain(new android.os.Handler(android.os.Looper.getMainLooper()));
			msg.obj = transport;
			assertTrue(shadowOf(web).getWebChromeClient().onCreateWindow(web, false, true, msg));
			opened[i] = transport.getWebView();
		}
		// Two distinct web views were made, yet the container holds one child, the second.
		assertNotSame(opened[0], opened[1]);
		assertEquals(1, popups.getChildCount());
		assertSame(opened[1], popups.getChildAt(0));
	}

	/** The event page's photo frame link takes the main screen to its photo frame section. */
	@Test
	public void eventPageFrameLinkOpensTheFrameSection() throws Exception {
		MainHomeActivity home = AppRunner.home();
		AppRunner.tap(home.findViewById(R.id.event_button));
		Intent events = shadowOf(home).getNextStartedActivity();
		WebViewActivity page = (WebViewActivity) AppRunner.start(events);
		WebView web = page.findViewById(R.id.webView);
		// Loading the shop's frame page from the event page finishes that screen instead.
		shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, Utils.getServer(page) + "/service/product/frame.asp");
		assertTrue(page.isFinishing());
		// Handing the finished screen's result to the main screen makes it load the photo-frame
		// section.
		shadowOf(home).receiveResult(events, shadowOf(page).getResultCode(), shadowOf(page).getResultIntent());
		shadowOf(android.os.Looper.getMainLooper()).idle();
		String main = shadowOf((WebView) home.findViewById(R.id.webView)).getLastLoadedUrl();
		assertTrue(main, main.contains("page_content=photoframe_main"));
	}

	@Test
	public void eventPagesFromTheMainScreen() throws Exception {
		MainHomeActivity home = AppRunner.home();
		AppRunner.tap(home.findViewById(R.id.event_button));
		Intent events = shadowOf(home).getNextStartedActivity();
		assertEquals(WebViewActivity.class.getName(), events.getComponent().getClassName());
		// The event list address carries the login id as a query parameter.
		assertTrue(events.getStringExtra("URL"), events.getStringExtra("URL").startsWith("https://app.photoprint.example//service/event/list.s2.asp?login_id="));
		AppRunner.tap(home.findViewById(R.id.menu_button));
		((androidx.drawerlayout.widget.DrawerLayout) home.findViewById(R.id.drawerLayout)).openDrawer(home.findViewById(R.id.menu), false);
		// The drawer's invite entry starts the same kind of screen, its URL carrying
		// go_direct=recommend_frd_event.
		AppRunner.tap(home.findViewById(R.id.p3_Invite));
		Intent invite = shadowOf(home).getNextStartedActivity();
		assertTrue(invite.getStringExtra("URL").contains("go_direct=recommend_frd_event"));
		// the event page, fetched by the screen itself (POST) from the shop; its "invite a friend" link asks for sign-up
		WebViewActivity page = (WebViewActivity) AppRunner.start(events);
		WebView web = page.findViewById(R.id.webView);
		// The screen loads the fetched page as data, so the wait is on the data load rather than
		// on a URL.
		until(() -> shadowOf(web).getLastLoadDataWithBaseURL() != null, "event page");
		assertTrue(shadowOf(web).getLastLoadDataWithBaseURL().data.contains("진행중인 이벤트"));
		// a link to another site opens in the browser, the shop's own in the page
		shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "https://www.example.org/news");
		Intent browser = shadowOf(page).getNextStartedActivity();
		assertTrue("the outside link in the browser", browser != null && Intent.ACTION_VIEW.equals(browser.getAction()) && "https://www.example.org/news".equals(browser.getDataString()));
		String own = Utils.getServer(page) + "/service/event/list.s2.asp";
		shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, own);
		// The shop's own address loads in the same web view instead of the browser.
		assertEquals(own, shadowOf(web).getLastLoadedUrl());
		// The bridge's member_regist message finishes the page; its result makes the main screen
		// start LoginActivity with Where=3.
		Pages.call(web, "callFenralixAppMsg", "member_regist", "");
		assertTrue(page.isFinishing());
		shadowOf(home).receiveResult(events, shadowOf(page).getResultCode(), shadowOf(page).getResultIntent());
		Intent signUp = shadowOf(home).getNextStartedActivity();
		assertEquals(LoginActivity.class.getName(), signUp.getComponent().getClassName());
		assertEquals(3, signUp.getIntExtra("Where", 0));
	}
}
