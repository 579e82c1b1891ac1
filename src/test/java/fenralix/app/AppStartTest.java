/*
 * Drives the app from launch to the main screen, then checks what start-up left in preferences, on
 * the stub server and in the web view.
 */
package fenralix.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.SharedPreferences;
import android.webkit.WebView;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;

/** The launcher, through the start-up downloads, to the main screen with its page. */
@RunWith(AppTestRunner.class)
public class AppStartTest {
	@Test
	public void launcherReachesMainScreenWithServerPrices() throws Exception {
		MainHomeActivity home = AppRunner.home();

		SharedPreferences prefs = home.getSharedPreferences("fenralix_photo", 0);
		// The stored price is a JSON object; with the "{}" default, a missing key fails at
		// getString rather than at parsing.
		assertEquals("68", new JSONObject(prefs.getString("print3_5Price", "{}")).getString("discount_price"));
		assertFalse(prefs.getString("unique_id", "").isEmpty());
		assertTrue("the permission notice confirmed through its word", prefs.getBoolean("permission_alarm", false));
		assertFalse(AppRunner.server().store().devices().isEmpty());
		// Robolectric's shadow records the last URL loaded, so the page is read without rendering
		// it.
		String page = shadowOf((WebView) home.findViewById(R.id.webView)).getLastLoadedUrl();
		assertTrue(page, page.startsWith("https://app.photoprint.example/") && page.contains("main_s38.asp"));
	}
}
