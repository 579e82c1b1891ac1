/*
 * Checks the rules the SDK's utilities apply, each against a fresh registry built by registry()
 * and seeded through put(). The rules covered are how the stop and server-sync flags map to a sync
 * status and to "disabled", which URIs count as the SDK's links, how an app link is marked as
 * used, and how the banned-events list and per-event sampling decide which events are dropped.
 * Sampling checks build a new EventSampler after each seeding step, so each sampler sees what the
 * registry holds at that moment.
 */
package app.util;

import fenralix.app.AppTestRunner;
import static org.junit.Assert.*;

import android.net.Uri;

import app.config.S3ConfigHandler;
import app.prefs.SharedPrefsStore;
import app.tracking.EventSampler;
import app.tracking.StatusCallback;
import data.registry.DataRegistry;
import data.storage.ConfigValue;
import data.storage.StorageKey;
import io.selvedex.sdk.domain.model.SyncStatus;

import org.json.JSONArray;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;

/** The rules the SDK's jobs rest on: stop/restart state, SDK links, banned events and sampling. */
@RunWith(AppTestRunner.class)
public class SdkRulesTest {
	/**
	 * App key seeded as STRING_APPKEY; sdkLinks lowercases it for the app-link host, so that
	 * lowercased host must still be recognised.
	 */
	static final String KEY = "TestAppKey000000000001";

	/**
	 * Builds a registry over a SharedPrefsStore on the Robolectric application; the callback
	 * ignores every result, failure and cancel.
	 */
	public static DataRegistry registry() {
		return new DataRegistry(new SharedPrefsStore(RuntimeEnvironment.getApplication()), new StatusCallback() {
			public void onResult(String m) {}
			public void onFailure(String m) {}
			public void onCancel(String m) {}
		});
	}

	/**
	 * Seeds one value as a ConfigValue; the checks below depend only on its key and value.
	 */
	static void put(DataRegistry r, StorageKey key, Object value) {
		r.putUnit(new ConfigValue(key, value, 5, "test", true));
	}

	/** Delete/restart sync states, and what counts as disabled. */
	@Test
	public void stopStates() {
		// A registry with nothing seeded reads as NORMAL and not disabled.
		DataRegistry r = registry();
		assertEquals(SyncStatus.NORMAL, DeeplinkUtils.getSyncStatus(r));
		assertFalse(DeeplinkUtils.isAbxDisabled(r));
		// Stopped but not yet synced to the server gives DELETE_NOT_SYNCED, and the stop flag
		// alone makes isAbxDisabled true.
		put(r, StorageKey.BOOLEAN_IS_SDK_STOPPED, true);
		assertEquals(SyncStatus.DELETE_NOT_SYNCED, DeeplinkUtils.getSyncStatus(r));
		assertTrue(DeeplinkUtils.isAbxDisabled(r));
		// With the server-sync flag set as well, the delete counts as synced.
		put(r, StorageKey.BOOLEAN_IS_SDK_STOPPED_SERVER_SYNC, true);
		assertEquals(SyncStatus.DELETE_SYNCED, DeeplinkUtils.getSyncStatus(r));
		// Clearing the stop flag while the server-sync flag stays set reads as a restart the
		// server has not yet seen, in which state the connection is skipped.
		put(r, StorageKey.BOOLEAN_IS_SDK_STOPPED, false);
		assertEquals(SyncStatus.INIT_RESTART_NOT_SYNCED, DeeplinkUtils.getSyncStatus(r));
		assertTrue(DeeplinkUtils.shouldSkipConnection(r, () -> {}));
		// A null registry counts as not disabled rather than failing.
		assertFalse(DeeplinkUtils.isDisabled(null, () -> {}));
		// forget-me not yet confirmed by the server: disabled, and the request is sent again
		DataRegistry g = registry();
		put(g, StorageKey.LONG_GDPR_FORGETME, 1L);
		// A one-element array lets the lambda record the retry, because a lambda cannot assign a
		// local variable.
		boolean[] retried = { false };
		assertTrue(DeeplinkUtils.isDisabled(g, () -> retried[0] = true));
		assertTrue(retried[0]);
	}

	/** Which links are the SDK's, and an SDK app link counts once. */
	@Test
	public void sdkLinks() {
		DataRegistry r = registry();
		put(r, StorageKey.STRING_APPKEY, KEY);
		// With the app key stored, a custom-scheme link carrying abx_tracker_id is the SDK's, and
		// one without it is not.
		assertTrue(DeeplinkUtils.isSelvedexLink(Uri.parse("fenralix://x?abx_tracker_id=1"), r));
		assertFalse(DeeplinkUtils.isSelvedexLink(Uri.parse("fenralix://kidsgom?key=1"), r));
		// An https link whose host is the lowercased app key under the SDK's link domain also
		// counts as the SDK's.
		Uri appLink = Uri.parse("https://" + KEY.toLowerCase() + ".selvedex.link/p?x=1");
		assertTrue(DeeplinkUtils.isSelvedexLink(appLink, r));
		// removeSelvedexParameter adds is_used_abx_applink=true, and the marked link no longer
		// counts, so one app link is handled only once.
		Uri used = DeeplinkUtils.removeSelvedexParameter(appLink, r);
		assertEquals("true", used.getQueryParameter("is_used_abx_applink"));
		assertFalse(DeeplinkUtils.isSelvedexLink(used, r));
		// parseDeeplink maps each query name to its value, here a to "1".
		assertEquals("1", DeeplinkUtils.parseDeeplink("fenralix://k?a=1").get("a"));
	}

	/** The banned list matches group and name; sampling keeps SDK events and drops by the device's share. */
	@Test
	public void bannedAndSampled() {
		S3ConfigHandler config = new S3ConfigHandler();
		// Entries have the form group:name; "bad" has no group, and the check below shows it
		// blocks nothing under custom.
		config.bannedEvents = new JSONArray().put("custom:buy").put("abx:login").put("bad");
		assertTrue(config.isEventBlocked("buy", "custom"));
		assertFalse(config.isEventBlocked("buy", "abx"));
		assertTrue(config.isEventBlocked("login", "abx"));
		assertFalse(config.isEventBlocked("bad", "custom"));

		DataRegistry r = registry();
		// Sampling keyed by ADID, with probability 0 for custom:a and abx:login and 100 for
		// custom:b.
		put(r, StorageKey.STRING_S3_CONFIG_EVENT_SAMPLING_DATA, "{\"key_type\":\"adid\",\"probabilities\":{\"custom:a\":0,\"abx:login\":0,\"custom:b\":100}}");
		// With no ADID stored, the sampler drops nothing, not even an event at 0.
		EventSampler noAdid = new EventSampler(r);
		assertFalse(noAdid.isBlocked("custom:a"));
		put(r, StorageKey.STRING_ADID, "uuid:1234");
		// With an ADID, custom:a at 0 is dropped, abx:login stays despite its 0 because it is in
		// the abx group, custom:b at 100 stays, and an event missing from the table stays.
		EventSampler sampler = new EventSampler(r);
		assertTrue(sampler.isBlocked("custom:a"));
		assertFalse(sampler.isBlocked("abx:login"));
		assertFalse(sampler.isBlocked("custom:b"));
		assertFalse(sampler.isBlocked("custom:other"));
	}
}
