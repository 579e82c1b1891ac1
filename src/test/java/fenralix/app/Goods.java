package fenralix.app;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.List;

import fenralix.app.db.DbAdapter;
import fenralix.app.data.CartInfo;

/** Public steps for the goods jobs' tests (other packages): AppRunner's start, a phone gallery, taps, results. */
public final class Goods {
	/** AppRunner.home(), with the picasso library's provider up as a device build's merged manifest has it. */
	public static MainHomeActivity home() throws Exception {
		TestGallery.picasso();
		return AppRunner.home();
	}

	/** The shop's host answers every request with an error until closed, as with no network. */
	public static AutoCloseable offline() {
		String host = android.net.Uri.parse(fenralix.app.utils.GlobalConst.URL_APP_SERVER_HTTPS).getHost();
		stubs.server.ShopServer.route(host, r -> stubs.server.ShopServer.text(503, "text/plain", "no network"));
		return () -> stubs.server.ShopServer.ROUTES.remove(host);
	}

	/** The main page's bridge call getClickData(code). */
	public static void page(MainHomeActivity home, String code) throws Exception { AppRunner.callPage(home, "getClickData", code); }

	/** Another bridge method of the main page, as the page calls it. */
	public static void page(MainHomeActivity home, String method, String arg) throws Exception { AppRunner.callPage(home, method, arg); }

	/** Builds the Activity from a copy of the Intent, as a device hands it on (extras parcelled, not shared). */
	public static Activity start(Intent i) throws Exception { return AppRunner.start(copy(i)); }

	static Intent copy(Intent i) {
		if (i == null) return null;
		android.os.Parcel p = android.os.Parcel.obtain();
		try {
			i.writeToParcel(p, 0);
			p.setDataPosition(0);
			return Intent.CREATOR.createFromParcel(p);
		} finally { p.recycle(); }
	}

	/** Runs the main looper and the background tasks for a while. */
	public static void idle(long ms) throws Exception {
		long end = System.currentTimeMillis() + ms;
		while (System.currentTimeMillis() < end) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
			Thread.sleep(10);
		}
	}

	/** Waits until the Activity starts another one of the given class, and returns that Intent. */
	public static Intent started(Activity from, Class<?> type) throws Exception {
		long end = System.currentTimeMillis() + 60_000;
		while (System.currentTimeMillis() < end) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
			Intent i = shadowOf(from).getNextStartedActivity();
			if (i != null && i.getComponent() != null && i.getComponent().getClassName().equals(type.getName())) return i;
			Thread.sleep(10);
		}
		throw new AssertionError(from.getClass().getSimpleName() + " started no " + type.getSimpleName());
	}

	/** started() and the Activity built from it. */
	@SuppressWarnings("unchecked")
	public static <T extends Activity> T next(Activity from, Class<T> type) throws Exception { return (T) start(started(from, type)); }

	/** Waits for a shown dialog that holds the view, and returns it. */
	public static Dialog dialog(int viewId) throws Exception {
		long end = System.currentTimeMillis() + 60_000;
		while (System.currentTimeMillis() < end) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
			for (Dialog d : ShadowDialog.getShownDialogs()) if (d.isShowing() && d.findViewById(viewId) != null) return d;
			Thread.sleep(10);
		}
		throw new AssertionError("no dialog with view " + viewId);
	}

	/** Hands what the finished child set as its result to the parent that started it with the request. */
	public static void result(Activity parent, Intent request, Activity child) throws Exception {
		long end = System.currentTimeMillis() + 60_000;
		while (!child.isFinishing() && System.currentTimeMillis() < end) idle(50);
		shadowOf(parent).receiveResult(request, shadowOf(child).getResultCode(), copy(shadowOf(child).getResultIntent()));
	}

	/** Scrolls to the list's item at the position and taps it with a finger, as the item touch listeners see it. */
	public static void tap(RecyclerView list, int position) throws Exception {
		View child = null;
		long end = System.currentTimeMillis() + 60_000;
		while (child == null && System.currentTimeMillis() < end) {
			list.scrollToPosition(position);
			idle(50);
			RecyclerView.ViewHolder h = list.findViewHolderForAdapterPosition(position);
			child = h == null ? null : h.itemView;
		}
		if (child == null) throw new AssertionError("no item " + position + " in list " + list.getWidth() + "x" + list.getHeight() + " children " + list.getChildCount() + " shown " + list.isShown() + " items " + list.getAdapter().getItemCount());
		AppRunner.onScreen(child);
		float x = child.getLeft() + child.getWidth() / 2f, y = child.getTop() + child.getHeight() / 2f;
		long t = SystemClock.uptimeMillis();
		list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
		list.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
		idle(100);
	}

	/** The cart's rows, as DbAdapter reads them. */
	public static List<CartInfo> cart() {
		DbAdapter db = new DbAdapter(RuntimeEnvironment.getApplication()).open();
		try { return db.getCartList(); } finally { db.close(); }
	}
}
