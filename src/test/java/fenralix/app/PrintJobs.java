package fenralix.app;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;

/** What a person does on the print screens: the main page's bridge, taps, dialogs, and the screens each one starts. */
public final class PrintJobs {
	/** The app at its main screen, with the page's bridge called with the code; returns the screen it started. */
	public static Activity fromPage(String code) throws Exception {
		MainHomeActivity home = AppRunner.home();
		AppRunner.callPage(home, "getClickData", code);
		return next(home);
	}

	/** The app at its main screen, with the page's bridge called with the code; returns the main screen. */
	public static Activity home(String code) throws Exception {
		MainHomeActivity home = AppRunner.home();
		AppRunner.callPage(home, "getClickData", code);
		return home;
	}

	/**
	 * A print product as a person makes it: the page's code, the catalogue update confirmed, the design screen's
	 * Next, count photos picked; returns the product's setting screen once it has loaded.
	 */
	public static Activity design(String code, Class<? extends Dialog> update, int count) throws Exception {
		return design(code, update, 0, count);
	}

	/** As above, with the size tab (a view id; 0 keeps the first) tapped on the design screen. */
	public static Activity design(String code, Class<? extends Dialog> update, int tab, int count) throws Exception {
		return design(select(code, update), tab, count);
	}

	/** The design screen that the page's code and the confirmed catalogue update start, once it has loaded. */
	public static Activity select(String code, Class<? extends Dialog> update) throws Exception {
		Activity home = home(code);
		AppRunner.tap(dialog(update).findViewById(R.id.btnConfirm));
		Activity select = next(home);
		loaded();
		return select;
	}

	/** On the design screen: the size tab (0 keeps the first), Next and count photos; returns the setting screen once it has loaded. */
	public static Activity design(Activity select, int tab, int count) throws Exception {
		if (tab != 0) {
			AppRunner.tap(select.findViewById(tab));
		}
		AppRunner.tap(select.findViewById(R.id.btnNext));
		pick(select, count);
		Activity setting = next(select);
		loaded();
		return setting;
	}

	/** The setting screen's Next, and the cart from the save dialog (a white box); returns the Intent the screen started. */
	public static Intent toCart(Activity setting) throws Exception {
		AppRunner.tap(setting.findViewById(R.id.btnNext));
		Dialog saved = dialog(fenralix.app.dialog.CartConfirmAdvancedDlg.class);
		android.graphics.drawable.Drawable box = ((android.view.ViewGroup) saved.findViewById(android.R.id.content)).getChildAt(0).getBackground();
		org.junit.Assert.assertTrue("a white box", box instanceof android.graphics.drawable.ColorDrawable && ((android.graphics.drawable.ColorDrawable) box).getColor() == 0xffffffff);
		AppRunner.tap(saved.findViewById(R.id.btnCart));
		return nextIntent(setting);
	}

	/** Runs the app until the Activity starts a screen (other than the gallery help), built from its Intent. */
	public static Activity next(Activity from) throws Exception {
		for (int i = 0; i < 600; i++) {
			idle(100);
			Intent next = shadowOf(from).getNextStartedActivity();
			if (next != null && next.getComponent() != null && !next.getComponent().getClassName().endsWith("GalleryHelpActivity")) {
				return AppRunner.start(next);
			}
		}
		throw new AssertionError("nothing started from " + from.getClass().getSimpleName());
	}

	public static Intent nextIntent(Activity from) throws Exception {
		for (int i = 0; i < 600; i++) {
			idle(100);
			Intent next = shadowOf(from).getNextStartedActivity();
			if (next != null && next.getComponent() != null && !next.getComponent().getClassName().endsWith("GalleryHelpActivity")) {
				return next;
			}
		}
		throw new AssertionError("nothing started from " + from.getClass().getSimpleName());
	}

	/**
	 * The photo picker the screen started for its result: taps the first count photos of the gallery, presses
	 * Next when more than one is asked for, and hands the picker's answer back to the screen.
	 */
	public static void pick(Activity caller, int count) throws Exception {
		Intent req = null;
		for (int i = 0; i < 1000 && req == null; i++) {
			idle(100);
			org.robolectric.shadows.ShadowActivity.IntentForResult r = shadowOf(caller).getNextStartedActivityForResult();
			req = r == null || r.requestCode < 0 ? null : r.intent;
		}
		if (req == null) {
			throw new AssertionError("no picker from " + caller.getClass().getSimpleName());
		}
		while (shadowOf(caller).getNextStartedActivity() != null) {
			// the picker's own start, already taken above
		}
		Activity picker = AppRunner.start(req);
		androidx.recyclerview.widget.RecyclerView grid = null;
		for (int i = 0; i < 100; i++) {
			idle(100);
			grid = picker.findViewById(R.id.recyclerView);
			if (grid != null && grid.getChildCount() > count) {
				break;
			}
		}
		for (int k = 1; k <= count; k++) {
			tap(grid, grid.getChildAt(k));
		}
		if (count > 1) {
			AppRunner.tap(picker.findViewById(R.id.btnNext));
		}
		for (int i = 0; i < 600 && !picker.isFinishing(); i++) {
			idle(100);
		}
		shadowOf(caller).receiveResult(req, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
	}

	public static Activity start(Intent intent) throws Exception {
		return AppRunner.start(intent);
	}

	public static void idle(long ms) throws Exception {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
		Thread.sleep(Math.min(ms, 50));
	}

	/** Waits until the screen's loading dialogs are gone, as a person waits before the next tap. */
	public static void loaded() throws Exception {
		for (int i = 0; i < 600; i++) {
			idle(100);
			Dialog d = ShadowDialog.getLatestDialog();
			if (d == null || !d.isShowing()) {
				return;
			}
		}
	}

	/** Waits for a dialog of the type to show and returns it. */
	public static <T extends Dialog> T dialog(Class<T> type) throws Exception {
		for (int i = 0; i < 300; i++) {
			Dialog d = ShadowDialog.getLatestDialog();
			if (type.isInstance(d) && d.isShowing()) {
				return type.cast(d);
			}
			idle(100);
		}
		throw new AssertionError("no " + type.getSimpleName() + ", latest " + ShadowDialog.getLatestDialog());
	}

	/** A finger tap on the middle of the view, as a list's touch handling sees it. */
	public static void tap(View list, View child) throws Exception {
		AppRunner.onScreen(child);
		int[] at = new int[2];
		int[] base = new int[2];
		child.getLocationInWindow(at);
		list.getLocationInWindow(base);
		float x = at[0] - base[0] + child.getWidth() / 2f, y = at[1] - base[1] + child.getHeight() / 2f;
		long t = SystemClock.uptimeMillis();
		list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
		list.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
		idle(100);
	}
}
