package io.selvedex.sdk.configuration;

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
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import static org.robolectric.Shadows.shadowOf;

import stubs.server.ShopServer;
import stubs.server.Tracking;

/** The SDK's jobs (JOBS.md §G) with keys an app that has them would pass, against the stand-in's servers. */
@RunWith(RobolectricTestRunner.class)
public class SdkJobsTest {
	static final String KEY = "TestAppKey000000000001", SECRET = "TestSecretKey000000001";

	ActivityController<Activity> screen;

	@Before
	public void start() throws Exception {
		ShopServer.start();
		Tracking.addApp(KEY);
		Tracking.EVENTS.remove(KEY);
		AbxActivityHelper.initializeSdk((Application) RuntimeEnvironment.getApplication(), KEY, SECRET);
		screen = Robolectric.buildActivity(Activity.class).setup();
		waitFor(() -> !CoreWrapper.isSelvedexDisabled() && AbxController.Holder.INSTANCE.context instanceof sdk.controller.SessionHandler);
	}

	static void waitFor(Callable<Boolean> cond) throws Exception {
		long end = System.currentTimeMillis() + 15000;
		while (!cond.call()) {
			if (System.currentTimeMillis() > end) throw new AssertionError("not reached");
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
			Thread.sleep(20);
		}
	}

	static List<JSONObject> events() { return Tracking.EVENTS.getOrDefault(KEY, List.of()); }

	static boolean received(String name) {
		return events().stream().anyMatch(e -> name.equals(e.optString("event_name")));
	}

	/** G1+G2: the SDK starts a session, logs a custom event and uploads the batch to the event server when the app goes to the background. */
	@Test
	public void eventReachesServer() throws Exception {
		CoreWrapper.event("purchase_click", new JSONObject().put("item", "book"));
		screen.pause();
		waitFor(() -> received("purchase_click"));
		System.out.println(events());
	}
}
