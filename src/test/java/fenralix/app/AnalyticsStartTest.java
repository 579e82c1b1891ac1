/*
 * Launches the app with the placeholder app key registered on the tracking server. It then checks
 * that the SDK's controller becomes a DisabledController, that the app still passes foreground and
 * background changes to the SDK, and that neither an event nor a pause sends any request.
 */
package fenralix.app;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import io.selvedex.sdk.configuration.AbxController;
import io.selvedex.sdk.configuration.CoreWrapper;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;

import stubs.server.Tracking;

/** The app's start hands its keys to the analytics SDK and its lifecycle reaches it; with the placeholder keys the SDK stays off and sends nothing. */
@RunWith(AppTestRunner.class)
public class AnalyticsStartTest {
	@Test
	public void placeholderKeysLeaveSdkOff() throws Exception {
		AppRunner.server();
		Tracking.addApp("YOUR_ABX_APP_KEY");
		int before = Tracking.REQUESTS.size();
		Activity logo = AppRunner.launch();
		assertTrue(CoreWrapper.inForeground());
		// Polls up to 20 times, idling the main looper for 100 ms and sleeping 50 ms so background
		// startup can finish.
		for (int i = 0; i < 20 && !(AbxController.Holder.INSTANCE.context instanceof sdk.controller.DisabledController); i++) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
			Thread.sleep(50);
		}
		assertTrue(String.valueOf(AbxController.Holder.INSTANCE.context), AbxController.Holder.INSTANCE.context instanceof sdk.controller.DisabledController);
		CoreWrapper.event("should_not_send");
		// Pausing another Activity moves the app to the background; 500 ms is then left for any
		// request to arrive.
		org.robolectric.Robolectric.buildActivity(Activity.class).setup().pause();
		assertFalse(CoreWrapper.inForeground());
		Thread.sleep(500);
		// The request count must not change, and the failure message lists any new requests.
		assertEquals(Tracking.REQUESTS.subList(before, Tracking.REQUESTS.size()).toString(), before, Tracking.REQUESTS.size());
		assertNull(Tracking.EVENTS.get("YOUR_ABX_APP_KEY"));
	}
}
