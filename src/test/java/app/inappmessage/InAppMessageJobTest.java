/*
 * Robolectric tests of in-app messages against local stub servers. The first test runs the whole
 * path: the stub campaign server holds one modal campaign, the SDK starts and queues it, a
 * matching event shows the dialog, and a tap on its button both opens the linked activity and
 * posts impression and click events to the stub tracking server. The other two drive
 * InAppMessageManager directly with raw campaign JSON, checking which campaign getMessage picks
 * and when an image is downloaded again.
 */
package app.inappmessage;

import fenralix.app.AppTestRunner;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.os.Looper;
import android.widget.TextView;

import com.igaworks.v2.core.AdBrixRm;
import com.igaworks.v2.core.application.AbxActivityHelper;

import data.storage.ConfigValue;
import data.storage.StorageKey;
import io.selvedex.sdk.configuration.AbxController;

import java.time.Duration;
import java.util.List;
import java.util.concurrent.Callable;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import stubs.server.ShopServer;
import stubs.server.Tracking;

/** An in-app message campaign of the campaign server is fetched at the session's start and shown by the event that triggers it. */
@RunWith(AppTestRunner.class)
public class InAppMessageJobTest {
	static final String KEY = "TestAppKey000000000005";

	/**
	 * Checks cond before each 20 ms sleep and advances the main looper by 50 ms per round so work
	 * posted to the main thread runs; fails after 15 s of wall time.
	 */
	static void waitFor(Callable<Boolean> cond) throws Exception {
		for (long end = System.currentTimeMillis() + 15000; !cond.call(); Thread.sleep(20)) {
			if (System.currentTimeMillis() > end) throw new AssertionError("not reached");
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
		}
	}

	@Test
	public void messageShownOnItsEvent() throws Exception {
		ShopServer.start();
		Tracking.addApp(KEY);
		// Registered before the SDK starts, so its first campaign fetch finds it; the one trigger
		// is purchase_event and there is one OK button.
		Tracking.CAMPAIGNS.put(KEY, "[{\"campaign_id\":\"sale1\",\"type\":\"modal\",\"layout\":\"text\",\"bg_style\":{\"bg_color\":\"#FFFFFF\",\"overlay_color\":\"#80000000\"},"
				+ "\"contents\":{\"text\":\"{\\\"title\\\":\\\"Sale\\\",\\\"title_color\\\":\\\"#000000\\\",\\\"body\\\":\\\"Photo books -20%\\\",\\\"body_color\\\":\\\"#000000\\\",\\\"align\\\":\\\"center\\\"}\","
				+ "\"buttons\":\"[{\\\"text\\\":\\\"OK\\\",\\\"click_action\\\":{\\\"action_id\\\":\\\"ok\\\",\\\"action_type\\\":\\\"deeplink_and_close\\\",\\\"action_arg\\\":\\\"fenralix://kidsgom?key=iam1\\\"}}]\"},"
				+ "\"triggers\":[{\"type\":\"event\",\"event_name\":\"purchase_event\",\"priority\":1}]}]");
		// Waits until the controller holds a DisabledController before initializing, so the init
		// call starts from that state.
		waitFor(() -> AbxController.Holder.INSTANCE.context instanceof sdk.controller.DisabledController);
		AbxActivityHelper.initializeSdk((Application) RuntimeEnvironment.getApplication(), KEY, "TestSecretKey000000005");
		// A stored ADID shows that initialization has run its collection.
		waitFor(() -> AbxController.Holder.INSTANCE.dataRegistry.getString(StorageKey.STRING_ADID, null) != null);
		// the campaign server's switch as the remote config stores it (the config sends it hashed: not decoded here)
		AbxController.Holder.INSTANCE.dataRegistry.putUnit(new ConfigValue(StorageKey.LONG_S3_CONFIG_IN_APP_MESSAGE_ACTIVE, 1L, 5, "test", true));
		// Creating and resuming an activity lets the fetch happen; the next wait lasts until the
		// campaign id reaches the manager's queue.
		org.robolectric.android.controller.ActivityController<Activity> screen = Robolectric.buildActivity(Activity.class).setup();
		waitFor(() -> ((data.registry.SelvedexRepositoryImpl) AbxController.Holder.INSTANCE.repository).inAppMessageManager.getCampaignIdQueue().contains("sale1"));
		// The event name matches the campaign's trigger, which is what opens the dialog.
		AdBrixRm.event("purchase_event", new AdBrixRm.AttrModel().setAttrs("order_no", "A1"));
		waitFor(() -> ShadowDialog.getLatestDialog() instanceof MessageDialog && ShadowDialog.getLatestDialog().isShowing());
		Dialog dlg = ShadowDialog.getLatestDialog();
		// Title and body come from the JSON text nested as a string inside contents.text.
		assertEquals("Sale", ((TextView) dlg.findViewById(io.selvedex.sdk.R.id.com_selvedex_inappmessage_modal_header_text)).getText().toString());
		assertEquals("Photo books -20%", ((TextView) dlg.findViewById(io.selvedex.sdk.R.id.com_selvedex_inappmessage_modal_message_text)).getText().toString());
		List<java.util.Map<String, Object>> clicks = new java.util.ArrayList<>();
		// Registered before the tap so the click report is captured.
		io.selvedex.sdk.configuration.CoreWrapper.addObserverToInAppMessageClickPostingObservable(clicks::add);
		// The campaign has one button, so the dual layout's first button stays hidden and the
		// single button is the one tapped.
		assertFalse(dlg.findViewById(io.selvedex.sdk.R.id.com_selvedex_inappmessage_modal_button_dual_first).isShown());
		fenralix.app.AppRunner.tap(dlg.findViewById(io.selvedex.sdk.R.id.com_selvedex_inappmessage_modal_button_single));
		// Runs the work the tap posted, which closes the dialog and starts the deeplink activity.
		shadowOf(Looper.getMainLooper()).idle();
		assertFalse(dlg.isShowing());
		assertEquals("fenralix://kidsgom?key=iam1", clicks.get(0).get("actionArg"));
		// The deeplink_and_close action type is why the click is reported as closing the dialog.
		assertEquals(true, clicks.get(0).get("isClosed"));
		android.content.Intent next = shadowOf(screen.get()).getNextStartedActivity();
		assertEquals("fenralix://kidsgom?key=iam1", next.getDataString());
		// The deeplink must resolve to the app's logo activity.
		assertEquals(fenralix.app.LogoActivity.class.getName(), RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(next, 0).activityInfo.name);
		// After pausing, waits until the tracking stub has received the click, then checks that
		// the impression came first.
		screen.pause();
		waitFor(() -> actions().contains("click"));
		assertEquals(List.of("impression", "click"), actions());
	}

	/** In-app message rules: the trigger's priority picks the campaign; dates, a per-session cap, "not today" and a dropped campaign hold one back. */
	@Test
	public void campaignChoice() throws Exception {
		InAppMessageManager m = new InAppMessageManager(RuntimeEnvironment.getApplication(), app.util.SdkRulesTest.registry());
		String trig = ",\"triggers\":[{\"event_name\":\"buy\",\"priority\":";
		// Four campaigns on trigger buy: low priority 1, high priority 5 capped once per session,
		// over priority 9 but ending at 1000 ms, and gone priority 0.
		m.insertApiResponseToTable("{\"campaigns\":[{\"campaign_id\":\"low\"" + trig + "1}]},{\"campaign_id\":\"high\",\"frequency_cap\":{\"per_session\":1}" + trig + "5}]},"
				+ "{\"campaign_id\":\"over\",\"end_datetime\":1000" + trig + "9}]},{\"campaign_id\":\"gone\"" + trig + "0}]}]}");
		// The higher priority number wins, and over is skipped because its end time is long past.
		assertEquals("high", m.getMessage("buy", true).campaignId);
		// The per-session cap of 1 is used up, so high is held back and low comes next.
		assertEquals("low", m.getMessage("buy", true).campaignId);
		// Marks low as not shown today, given the English weekday abbreviation and the current
		// time shifted by the zone's raw offset.
		m.saveDontShowToday("low", new java.text.SimpleDateFormat("EE", java.util.Locale.ENGLISH).format(System.currentTimeMillis()), System.currentTimeMillis() + java.util.TimeZone.getDefault().getRawOffset());
		// Only gone remains eligible.
		assertEquals("gone", m.getMessage("buy", true).campaignId);
		// A response without gone drops it, and low is still held back for today, so nothing is
		// left.
		m.insertApiResponseToTable("{\"campaigns\":[{\"campaign_id\":\"low\"" + trig + "1}]}]}");
		assertNull(m.getMessage("buy", true));
		// No campaign has a trigger named other.
		assertNull(m.getMessage("other", true));
	}

	/** A campaign whose image address the server changes loads the new image; an unchanged address keeps the file. */
	@Test
	public void changedImageLoadedAgain() throws Exception {
		ShopServer.start();
		InAppMessageManager m = new InAppMessageManager(RuntimeEnvironment.getApplication(), app.util.SdkRulesTest.registry());
		// %s is filled with the image name, so the two names give two different addresses.
		String campaign = "{\"campaigns\":[{\"campaign_id\":\"pic\",\"images\":[{\"orientation\":\"portrait\",\"url\":\"http://app.photoprint.example/iam/%s.jpg\"}]}]}";
		m.insertApiResponseToTable(String.format(campaign, "spring"));
		// The first insert downloads the image.
		assertEquals(true, m.getImageInfo("pic", "portrait", true).get("isDownLoaded"));
		m.insertApiResponseToTable(String.format(campaign, "summer"));
		// A changed address downloads again.
		assertEquals(true, m.getImageInfo("pic", "portrait", true).get("isDownLoaded"));
		m.insertApiResponseToTable(String.format(campaign, "summer"));
		// The same address again keeps the file, so nothing is downloaded and the flag is false.
		assertEquals(false, m.getImageInfo("pic", "portrait", true).get("isDownLoaded"));
	}

	/**
	 * Collects, in arrival order, the event types of this test campaign's action events at the
	 * tracking stub; values carry the type prefix, so "string:click" becomes "click".
	 */
	static List<String> actions() {
		List<String> out = new java.util.ArrayList<>();
		for (JSONObject e : Tracking.EVENTS.getOrDefault(KEY, List.of()))
			if (e.optString("event_name").equals("in_app_message_action") && e.optJSONObject("param").optString("abx:gf:campaign_id").equals("string:sale1"))
				out.add(e.optJSONObject("param").optString("abx:gf:event_type").replace("string:", ""));
		return out;
	}
}
