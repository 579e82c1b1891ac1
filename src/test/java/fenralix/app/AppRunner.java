package fenralix.app;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.os.Looper;
import android.util.DisplayMetrics;
import android.view.View;
import android.webkit.WebView;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Method;
import java.time.Duration;
import java.util.Arrays;

import stubs.server.ShopServer;

/**
 * Runs the app in Robolectric as a person starts it: the manifest's launcher Activity with the permissions it
 * asks for granted, against the stand-in server, following each Activity it starts.
 */
public final class AppRunner {
	static ShopServer server() {
		return ShopServer.start();
	}

	/** The app started from the launcher up to its main screen. */
	static MainHomeActivity home() throws Exception {
		server();
		return runUntil(launch(), MainHomeActivity.class, null);
	}

	/** Calls the main page's JavaScript bridge as the page would (Robolectric runs no JavaScript). */
	static void callPage(MainHomeActivity home, String method, String... args) throws Exception {
		Object bridge = shadowOf((WebView) home.findViewById(R.id.webView)).getJavascriptInterface("javascriptAccessor");
		Class<?>[] types = new Class<?>[args.length];
		Arrays.fill(types, String.class);
		Method m = bridge.getClass().getMethod(method, types);
		m.setAccessible(true);
		m.invoke(bridge, (Object[]) args);
	}

	/** Whether the dialog shows and is the screen's own: Robolectric keeps a finished screen's timers, and their dialogs, running. */
	static boolean showsOn(Dialog d, Activity screen) {
		return d != null && d.isShowing() && ((android.content.ContextWrapper) d.getContext()).getBaseContext() == screen;
	}

	/** A person's tap: the view must show, with a width and a height, on the screen (scrolled to, as a person would). */
	public static void tap(View v) {
		onScreen(v);
		v.performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Fails unless the view shows with a size on the screen, after scrolling its parents to it. */
	public static void onScreen(View v) {
		if (v == null) {
			throw new AssertionError("no such view on the screen");
		}
		shadowOf(Looper.getMainLooper()).idle();
		v.requestRectangleOnScreen(new Rect(0, 0, v.getWidth(), v.getHeight()), true);
		shadowOf(Looper.getMainLooper()).idle();
		int[] at = new int[2];
		v.getLocationOnScreen(at);
		DisplayMetrics dm = v.getResources().getDisplayMetrics();
		String name = v.getId() > 0 ? v.getResources().getResourceEntryName(v.getId()) : v.getClass().getSimpleName();
		if (!v.isShown() || v.getWidth() <= 0 || v.getHeight() <= 0 || at[0] + v.getWidth() <= 0 || at[1] + v.getHeight() <= 0
				|| at[0] >= dm.widthPixels || at[1] >= dm.heightPixels) {
			throw new AssertionError(name + " is not on the screen: shown " + v.isShown() + ", " + v.getWidth() + "x" + v.getHeight()
					+ " at " + at[0] + "," + at[1] + " of " + dm.widthPixels + "x" + dm.heightPixels);
		}
	}

	/** Fails unless the word shows within the view the code listens on (a person taps the word). */
	public static void wordOn(View target, String word) {
		java.util.ArrayList<View> found = new java.util.ArrayList<>();
		target.getRootView().findViewsWithText(found, word, View.FIND_VIEWS_WITH_TEXT);
		onScreen(target);
		onScreen(found.get(0));
		int[] t = new int[2], w = new int[2];
		target.getLocationOnScreen(t);
		found.get(0).getLocationOnScreen(w);
		Rect on = new Rect(t[0], t[1], t[0] + target.getWidth(), t[1] + target.getHeight()), at = new Rect(w[0], w[1], w[0] + found.get(0).getWidth(), w[1] + found.get(0).getHeight());
		if (!on.contains(at)) throw new AssertionError("\"" + word + "\" at " + at + " lies outside the view that takes the tap " + on);
	}

	/** Fails unless both views show on the screen with room between them, neither over nor against the other (a person reads each on its own). */
	public static void apart(View a, View b) {
		onScreen(a);
		onScreen(b);
		int[] p = new int[2], q = new int[2];
		a.getLocationOnScreen(p);
		b.getLocationOnScreen(q);
		Rect one = new Rect(p[0], p[1], p[0] + a.getWidth(), p[1] + a.getHeight()), two = new Rect(q[0], q[1], q[0] + b.getWidth(), q[1] + b.getHeight());
		one.inset(-1, -1);
		if (Rect.intersects(one, two)) throw new AssertionError(one + " and " + two + " lie over or against each other");
	}

	/** The contrast ratio of two colours (1 to 21), as words and what lies under them are read. */
	public static double contrast(int a, int b) {
		double x = android.graphics.Color.luminance(a), y = android.graphics.Color.luminance(b);
		return (Math.max(x, y) + 0.05) / (Math.min(x, y) + 0.05);
	}

	static Activity launch() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		PackageInfo info = app.getPackageManager().getPackageInfo(app.getPackageName(), PackageManager.GET_PERMISSIONS);
		shadowOf(app).grantPermissions(info.requestedPermissions);
		Intent main = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
		return start(main);
	}

	static Activity start(Intent intent) throws Exception {
		Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
		return Robolectric.buildActivity(type, intent).setup().get();
	}

	/**
	 * Lets the app run, its main looper and its background tasks, and follows the Activities it starts until
	 * one of the given class is up. The permission notice is confirmed and the start's event popup closed as a person would.
	 */
	static <T extends Activity> T runUntil(Activity from, Class<T> target, File shots) throws Exception {
		long end = System.currentTimeMillis() + 120_000;
		while (System.currentTimeMillis() < end) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
			Thread.sleep(10);
			Dialog dlg = ShadowDialog.getLatestDialog();
			if (dlg != null && dlg.isShowing() && dlg.findViewById(R.id.imageConfirm) != null) {
				shot(from, shots);
				wordOn(dlg.findViewById(R.id.imageConfirm), "확인");
				tap(dlg.findViewById(R.id.imageConfirm));
			}
			Intent next = shadowOf(from).getNextStartedActivity();
			if (next != null && next.getComponent() != null) {
				shot(from, shots);
				from = start(next);
				if (target.isInstance(from)) {
					shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
					shot(from, shots);
					return target.cast(from);
				}
				if (from instanceof EventActivity) tap(from.findViewById(R.id.ivClose));
			}
		}
		throw new AssertionError("not reached: " + target.getSimpleName() + ", last screen " + from.getClass().getSimpleName());
	}

	/** Waits (up to 10 s) until the app's AsyncTasks and Picasso's loads have ended, their results run on the main thread. */
	static void settle() throws Exception {
		java.util.concurrent.ThreadPoolExecutor pool = (java.util.concurrent.ThreadPoolExecutor) android.os.AsyncTask.THREAD_POOL_EXECUTOR;
		long end = System.currentTimeMillis() + 10_000;
		while ((pool.getActiveCount() > 0 || !pool.getQueue().isEmpty() || picassoBusy()) && System.currentTimeMillis() < end) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50)); // Picasso hands finished loads on in batches, on the clock
			Thread.sleep(50);
		}
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Whether Picasso, once the app has started it, still loads a picture or holds loaded ones to hand on. */
	private static boolean picassoBusy() throws ReflectiveOperationException {
		Object picasso = field(com.squareup.picasso.Picasso.class, null, "singleton");
		if (picasso == null) return false;
		Object dispatcher = field(com.squareup.picasso.Picasso.class, picasso, "dispatcher");
		return !((java.util.Map<?, ?>) field(dispatcher.getClass(), dispatcher, "hunterMap")).isEmpty() || !((java.util.List<?>) field(dispatcher.getClass(), dispatcher, "batch")).isEmpty();
	}

	private static Object field(Class<?> type, Object of, String name) throws ReflectiveOperationException {
		java.lang.reflect.Field f = type.getDeclaredField(name);
		f.setAccessible(true);
		return f.get(of);
	}

	/** Saves what the Activity shows, with a dialog showing over it, as a PNG in the folder, if one is given. */
	static void shot(Activity a, File folder) throws Exception {
		if (folder == null) {
			return;
		}
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
		View v = a.getWindow().getDecorView();
		Bitmap b = Bitmap.createBitmap(Math.max(v.getWidth(), 1), Math.max(v.getHeight(), 1), Bitmap.Config.ARGB_8888);
		Canvas c = new Canvas(b);
		v.draw(c);
		Dialog dlg = ShadowDialog.getLatestDialog();
		if (dlg != null && dlg.isShowing()) {
			View d = dlg.getWindow().getDecorView();
			c.drawColor(0x99000000);
			c.translate((b.getWidth() - d.getWidth()) / 2f, (b.getHeight() - d.getHeight()) / 2f);
			d.draw(c);
		}
		folder.mkdirs();
		File f = new File(folder, folder.list().length + "-" + a.getClass().getSimpleName() + ".png");
		try (FileOutputStream out = new FileOutputStream(f)) {
			b.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("screen: " + f);
	}
}
