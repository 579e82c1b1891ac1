/*
 * Starts the SDK with keys and follows two links into the app. The first is a deferred deeplink
 * that the tracking server holds under the device's adid, which reaches the deferred-deeplink
 * observer once a first screen is set up. The second is a VIEW intent to LogoActivity whose SDK
 * query parameters are stripped before the app reads the link, followed by the open event the SDK
 * uploads. waitFor, events(), adid(), KEY and SECRET come from SdkJobsTest.
 */
package io.selvedex.sdk.configuration;

import fenralix.app.AppTestRunner;
import static org.junit.Assert.*;
import static io.selvedex.sdk.configuration.SdkJobsTest.*;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.net.Uri;

import com.igaworks.v2.core.application.AbxActivityHelper;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import stubs.server.ShopServer;
import stubs.server.Tracking;

/** The deferred deeplink of a new install and an app opened again from an SDK link, handed to the app's listeners. */
@RunWith(AppTestRunner.class)
public class DeeplinkJobTest {
	@Test
	public void deferredAndOpeningDeeplinks() throws Exception {
		ShopServer.start();
		Tracking.addApp(KEY);
		List<String> deferred = new CopyOnWriteArrayList<>(), opened = new CopyOnWriteArrayList<>();
		CoreWrapper.addObserverToDeferredDeeplinkPostingObservable(deferred::add);
		CoreWrapper.addObserverToDeeplinkPostingObservable(opened::add);
		// The app's own start leaves the SDK disabled; the keyed start must come after it.
		waitFor(() -> AbxController.Holder.INSTANCE.context instanceof sdk.controller.DisabledController);
		Application app = (Application) RuntimeEnvironment.getApplication();
		AbxActivityHelper.initializeSdk(app, KEY, SECRET);
		// The adid must exist before the deferred link can be filed under it.
		waitFor(() -> adid() != null);
		// a campaign click of this device seen by the server before the install
		Tracking.DEFERRED.put(adid(), "fenralix://kidsgom?key=deferred");
		ActivityController<Activity> first = Robolectric.buildActivity(Activity.class).setup();
		// The deferred link is only awaited after an activity has gone through setup.
		waitFor(() -> deferred.contains("fenralix://kidsgom?key=deferred"));
		first.pause();
		// the app started again (its Application hands its keys on) from an SDK link to the launcher's link filter
		AbxActivityHelper.initializeSdk(app, KEY, SECRET);
		String link = "fenralix://kidsgom?key=abc&abx_tid=t1&abx_tracker_id=k9";
		Intent view = new Intent(Intent.ACTION_VIEW, Uri.parse(link)).setPackage(app.getPackageName());
		ActivityController<fenralix.app.LogoActivity> logo = Robolectric.buildActivity(fenralix.app.LogoActivity.class, view).setup();
		waitFor(() -> opened.contains(link));
		// abx_tid=t1 and abx_tracker_id=k9 are dropped, and key=abc stays.
		assertEquals("fenralix://kidsgom?key=abc", CoreWrapper.getDeeplinkUriExceptSelvedexParameter(Uri.parse(link)).toString());
		assertEquals("fenralix://kidsgom?key=abc", logo.get().getIntent().getDataString());
		// LogoActivity stores the link's key parameter in the fenralix_photo preferences under
		// kidsgomkey.
		assertEquals("abc", app.getSharedPreferences("fenralix_photo", 0).getString("kidsgomkey", null));
		logo.pause();
		// Event params carry a type prefix ("string:"), so the match and the asserts below compare
		// prefixed values.
		java.util.function.Predicate<JSONObject> linkOpen = e -> e.optJSONObject("param").optString("abx:open_type").equals("string:deeplink_open");
		waitFor(() -> events().stream().anyMatch(linkOpen));
		JSONObject open = events().stream().filter(linkOpen).findFirst().get();
		assertEquals("string:t1", open.getJSONObject("param").getString("abx_tid"));
		assertEquals("string:" + link, open.getJSONObject("param").getString("abx:deeplink_url"));
	}
}
