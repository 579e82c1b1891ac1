package fenralix.app;

import static org.robolectric.Shadows.shadowOf;

import android.webkit.WebView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;

/**
 * The README's start command (mvn test -Dtest=Start): starts the app in Robolectric against the stand-in
 * server, from the launcher to the main screen, and saves each screen it reaches under target/screens.
 */
@RunWith(AppTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Start {
	@Test
	public void start() throws Exception {
		AppRunner.server();
		MainHomeActivity home = AppRunner.runUntil(AppRunner.launch(), MainHomeActivity.class, new File("target/screens"));
		WebView page = home.findViewById(R.id.webView);
		System.out.println("main page: " + (page == null ? null : shadowOf(page).getLastLoadedUrl()));
	}
}
