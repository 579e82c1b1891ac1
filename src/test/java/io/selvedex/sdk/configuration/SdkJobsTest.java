package io.selvedex.sdk.configuration;

import fenralix.app.AppTestRunner;
import static org.junit.Assert.*;

import android.app.Activity;
import android.app.Application;
import android.os.Looper;

import com.igaworks.v2.core.application.AbxActivityHelper;

import java.time.Duration;
import java.util.List;
import java.util.concurrent.Callable;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import static org.robolectric.Shadows.shadowOf;

import stubs.server.ShopServer;
import stubs.server.Tracking;

/** The SDK's jobs (JOBS.md §G) with keys an app that has them would pass, against the stand-in's servers. */
@RunWith(AppTestRunner.class)
public class SdkJobsTest {
	static final String KEY = "TestAppKey000000000001", SECRET = "TestSecretKey000000001";

	ActivityController<Activity> screen;

	@Before
	public void start() throws Exception {
		ShopServer.start();
		Tracking.addApp(KEY);
		Tracking.EVENTS.remove(KEY);
		// the app's own start (placeholder keys) has left the SDK off before a keyed start
		waitFor(() -> AbxController.Holder.INSTANCE.context instanceof sdk.controller.DisabledController);
		AbxActivityHelper.initializeSdk((Application) RuntimeEnvironment.getApplication(), KEY, SECRET);
		screen = Robolectric.buildActivity(Activity.class).setup();
		waitFor(() -> !CoreWrapper.isSelvedexDisabled() && AbxController.Holder.INSTANCE.context instanceof sdk.controller.SessionHandler);
	}

	static void waitFor(Callable<Boolean> cond) throws Exception {
		long end = System.currentTimeMillis() + 15000;
		while (!cond.call()) {
			if (System.currentTimeMillis() > end) throw new AssertionError("not reached; SDK " + AbxController.Holder.INSTANCE.context + " disabled " + CoreWrapper.isSelvedexDisabled());
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
			Thread.sleep(20);
		}
	}

	static List<JSONObject> events() { return Tracking.EVENTS.getOrDefault(KEY, List.of()); }

	static boolean received(String name) {
		return events().stream().anyMatch(e -> name.equals(e.optString("event_name")));
	}

	/** The SDK starts a session, logs a custom event and uploads the batch to the event server when the app goes to the background. */
	@Test
	public void eventReachesServer() throws Exception {
		CoreWrapper.setLocation(37.5, 127.0);
		CoreWrapper.event("purchase_click", new JSONObject().put("item", "book"));
		screen.pause();
		waitFor(() -> received("purchase_click"));
		JSONObject click = events().stream().filter(e -> "purchase_click".equals(e.optString("event_name"))).findFirst().get();
		assertEquals("custom", click.getString("group"));
		assertEquals("book", click.getJSONObject("param").getString("item"));
		assertEquals(37.5, click.getJSONObject("location").getDouble("lat"), 0);
	}

	/** An app updated from SDK v1 (its v1 database, no v2 store yet) sends the v1 events it had queued, past a row that does not parse and an event whose location has no coordinates. */
	@Test
	public void v1EventsReachServer() throws Exception {
		Application app = (Application) RuntimeEnvironment.getApplication();
		android.database.sqlite.SQLiteDatabase v1 = android.database.sqlite.SQLiteDatabase.openOrCreateDatabase(app.getDatabasePath("abx_v1.db"), null);
		v1.execSQL("CREATE TABLE string_store (key TEXT PRIMARY KEY, value TEXT)");
		v1.execSQL("CREATE TABLE events (id INTEGER PRIMARY KEY AUTOINCREMENT, data TEXT)");
		v1.execSQL("INSERT INTO string_store VALUES ('last_firstopen_id', 'v1-first-open')");
		for (String data : new String[] { "{\"group\":\"custom\",\"event_name\":\"v1_shop\",\"location\":{\"lwid\":\"w1\"}}", "{\"group\":\"custom\",", "{\"group\":\"custom\",\"event_name\":\"v1_cart\"}" })
			v1.execSQL("INSERT INTO events (data) VALUES (?)", new Object[] { data });
		v1.close();
		app.getSharedPreferences("shared_prefs:io.selvedex", Application.MODE_PRIVATE).edit().clear().commit();
		AbxActivityHelper.initializeSdk(app, KEY, SECRET);
		ActivityController<Activity> updated = Robolectric.buildActivity(Activity.class).setup();
		waitFor(() -> AbxController.Holder.INSTANCE.context instanceof sdk.controller.SessionHandler);
		updated.pause();
		waitFor(() -> received("v1_cart") && received("v1_shop"));
	}

	/** Forget-me reaches the GDPR server with this device's adid; the SDK then stays off and sends no more events. */
	@Test
	public void gdprForgetMeStopsSdk() throws Exception {
		CoreWrapper.gdprForgetMe();
		waitFor(() -> !Tracking.GDPR.isEmpty() && CoreWrapper.isSelvedexDisabled());
		JSONObject req = Tracking.GDPR.get(Tracking.GDPR.size() - 1);
		assertEquals(KEY, req.getString("property_id"));
		assertEquals(adid(), req.getJSONArray("subject_identities").getJSONObject(0).getString("identity_value"));
		CoreWrapper.event("after_forget");
		screen.pause();
		Thread.sleep(500);
		assertFalse(received("after_forget"));
	}

	/** Delete-and-stop: the server drops this device's data and marks it stopped; the SDK stays off until a restart. */
	@Test
	public void deleteUserDataAndStop() throws Exception {
		CoreWrapper.event("before_delete");
		screen.pause();
		waitFor(() -> received("before_delete"));
		java.util.concurrent.CountDownLatch done = new java.util.concurrent.CountDownLatch(1);
		boolean[] ok = { false };
		String adid = adid();
		CoreWrapper.deleteUserDataAndStopSDK(adid, () -> { ok[0] = true; done.countDown(); }, done::countDown);
		assertTrue(done.await(10, java.util.concurrent.TimeUnit.SECONDS));
		assertTrue(ok[0]);
		assertTrue(Tracking.STOPPED.toString(), Tracking.STOPPED.contains(KEY + "/" + adid));
		assertFalse(received("before_delete"));
		waitFor(CoreWrapper::isSelvedexDisabled);
		// restart: the server is told, the SDK starts again and sends events
		java.util.concurrent.CountDownLatch restarted = new java.util.concurrent.CountDownLatch(1);
		CoreWrapper.restartSDK(adid, restarted::countDown, null);
		assertTrue(restarted.await(10, java.util.concurrent.TimeUnit.SECONDS));
		waitFor(() -> !CoreWrapper.isSelvedexDisabled() && AbxController.Holder.INSTANCE.context instanceof sdk.controller.SessionHandler);
		screen.resume();
		CoreWrapper.event("after_restart");
		screen.pause();
		waitFor(() -> received("after_restart"));
	}

	/** The remote config's banned list and sampling table drop events; others go on. */
	@Test
	public void configBansAndSamplesEvents() throws Exception {
		String key = "TestAppKey000000000002";
		Tracking.addApp(key);
		Tracking.CONFIG.put(key, "{\"white\":[\"custom:banned_evt\"],\"eventSamplings\":{\"key_type\":\"adid\",\"probabilities\":{\"custom:sampled_out\":0,\"custom:sampled_in\":100}}}");
		AbxActivityHelper.initializeSdk((Application) RuntimeEnvironment.getApplication(), key, SECRET);
		screen.resume();
		waitFor(() -> AbxController.Holder.INSTANCE.context instanceof sdk.controller.SessionHandler
				&& app.config.S3ConfigHandler.InstanceHolder.INSTANCE.bannedEvents != null);
		for (String e : new String[] { "banned_evt", "sampled_out", "sampled_in", "plain_evt" }) CoreWrapper.event(e);
		screen.pause();
		waitFor(() -> Tracking.EVENTS.getOrDefault(key, List.of()).stream().anyMatch(e -> "plain_evt".equals(e.optString("event_name"))));
		List<String> names = new java.util.ArrayList<>();
		for (JSONObject e : Tracking.EVENTS.get(key)) names.add(e.optString("event_name"));
		assertTrue(names.toString(), names.contains("sampled_in"));
		assertFalse(names.toString(), names.contains("banned_evt") || names.contains("sampled_out"));
	}

	/** Saved user properties travel with the next events and the server keeps them for the user. */
	@Test
	public void userPropertiesReachServer() throws Exception {
		CoreWrapper.saveUserProperty(new JSONObject().put("user_id", "kim01").put("age", 30));
		CoreWrapper.event("after_login");
		waitFor(() -> CoreWrapper.isLoginIdExist("kim01"));
		screen.pause();
		waitFor(() -> Tracking.USER_PROPERTIES.containsKey(KEY + "/kim01"));
		assertEquals("long:30", Tracking.USER_PROPERTIES.get(KEY + "/kim01").getString("abx:age"));
		CoreWrapper.clearUserProperties();
		waitFor(() -> CoreWrapper.getCurrentUserPropertyModel().properties.isEmpty());
		assertFalse(CoreWrapper.isLoginIdExist("kim01"));
	}

	/** The action history the server holds for this device is fetched into the local DB; a delete removes it there and on the server. */
	@Test
	public void actionHistory() throws Exception {
		CoreWrapper.event("open_inbox");
		screen.pause();
		waitFor(() -> received("open_inbox"));
		String id = KEY + "/" + adid();
		Tracking.HISTORIES.put(id, new java.util.concurrent.CopyOnWriteArrayList<>(List.of(
				new JSONObject().put("id", "h1").put("type", "push").put("timestamp", 1000L).put("contents", new JSONObject().put("title", "sale")),
				new JSONObject().put("id", "h2").put("type", "push").put("timestamp", 2000L))));
		java.util.concurrent.BlockingQueue<Object> out = new java.util.concurrent.LinkedBlockingQueue<>();
		CoreWrapper.fetchActionHistoryFromServer(null, io.selvedex.sdk.domain.model.ActionHistoryIdType.ADID, List.of("push"), r -> out.add(r));
		io.selvedex.sdk.domain.model.Result<?> fetched = (io.selvedex.sdk.domain.model.Result<?>) out.poll(10, java.util.concurrent.TimeUnit.SECONDS);
		assertTrue(String.valueOf(fetched), fetched.isSucceeded());
		CoreWrapper.getAllActionHistory(List.of("push"), r -> out.add(r));
		assertEquals(2, ((List<?>) ((io.selvedex.sdk.domain.model.Success<?>) out.poll(10, java.util.concurrent.TimeUnit.SECONDS)).value).size());
		CoreWrapper.deleteActionHistory(null, "h1", 1000L, r -> out.add(r));
		assertTrue(((io.selvedex.sdk.domain.model.Result<?>) out.poll(10, java.util.concurrent.TimeUnit.SECONDS)).isSucceeded());
		assertEquals(1, Tracking.HISTORIES.get(id).size());
		assertEquals("h2", Tracking.HISTORIES.get(id).get(0).getString("id"));
	}

	/** Push settings are kept by the SDK and each change sends set_push; an opened push sends open_push. */
	@Test
	public void pushSettingsAndTracking() throws Exception {
		CoreWrapper.setRegistrationID("fcm-token-1");
		CoreWrapper.updatePushEnable(true);
		CoreWrapper.setNotificationOption(1, 0);
		CoreWrapper.setStackingNotificationOption(true, false, "3 new", "Photo news", "%d messages", "Fenralix");
		waitFor(() -> "fcm-token-1".equals(CoreWrapper.getRegistrationID()) && CoreWrapper.getPushEnable() && CoreWrapper.getPriority() == 1 && CoreWrapper.getUseStacking()
				&& "Fenralix".equals(CoreWrapper.getStackingContentTitle()));
		assertEquals("Fenralix", CoreWrapper.getStackingContentTitle());
		assertEquals("3 new", CoreWrapper.getStackingBigContentSummaryText());
		app.config.AppLifecycle.Holder.INSTANCE.pushOpened.set(true);
		CoreWrapper.pushEventTracking(new JSONObject().put("abx:push_id", "p1"));
		app.config.AppLifecycle.Holder.INSTANCE.pushOpened.set(false);
		screen.pause();
		waitFor(() -> received("open_push"));
		assertTrue(received("set_push"));
	}

	/** Tasks run in background in their order; the SDK reports its version and the property limit. */
	@Test
	public void utilities() throws Exception {
		StringBuffer order = new StringBuffer();
		for (int i = 0; i < 5; i++) { int n = i; CoreWrapper.runInBackGroundInOrder(() -> order.append(n)); }
		waitFor(() -> order.length() == 5);
		assertEquals("01234", order.toString());
		assertEquals(100, CoreWrapper.getPropertyMaxSize());
		assertFalse(CoreWrapper.getSDKVersion().isEmpty());
	}

	static String adid() {
		return AbxController.Holder.INSTANCE.dataRegistry.getString(data.storage.StorageKey.STRING_ADID, null);
	}
}
