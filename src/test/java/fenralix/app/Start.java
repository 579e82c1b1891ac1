package fenralix.app;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.webkit.WebView;

import androidx.drawerlayout.widget.DrawerLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.time.Duration;

/**
 * The README's start command (mvn test -Dtest=Start): starts the app in Robolectric against the stand-in
 * server, from the launcher to the main screen, and saves each screen it reaches (the permission notice and the
 * main screen's drawer too) under target/screens.
 */
@RunWith(AppTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Start {
	@Test
	public void start() throws Exception {
		AppRunner.server();
		File screens = new File("target/screens");
		MainHomeActivity home = AppRunner.runUntil(AppRunner.launch(), MainHomeActivity.class, screens);
		// the main screen's drawer, opened by its button, once it has slid in
		AppRunner.tap(home.findViewById(R.id.menu_button));
		((DrawerLayout) home.findViewById(R.id.drawerLayout)).openDrawer(home.findViewById(R.id.menu), false);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		AppRunner.shot(home, screens);
		WebView page = home.findViewById(R.id.webView);
		System.out.println("main page: " + (page == null ? null : shadowOf(page).getLastLoadedUrl()));
	}
}
