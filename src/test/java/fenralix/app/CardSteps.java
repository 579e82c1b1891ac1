package fenralix.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;


import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.List;
import java.util.function.BooleanSupplier;
import java.util.function.Supplier;


import fenralix.app.db.DbAdapter;
import fenralix.app.data.CartInfo;

/** Steps the sticker and card tests share: the app's start through AppRunner, the phone's gallery, taps and waits. */
public final class CardSteps {
	private CardSteps() {}

	/** The app started to its main screen, then the main page's code given to its bridge. */
	public static MainHomeActivity page(String code) throws Exception {
		TestGallery.picasso();
		MainHomeActivity home = AppRunner.home();
		AppRunner.callPage(home, "getClickData", code);
		return home;
	}

	/** Lets the app run until the condition holds. */
	public static void until(String what, BooleanSupplier done) throws Exception {
		long end = System.currentTimeMillis() + 60_000;
		while (!done.getAsBoolean()) {
			if (System.currentTimeMillis() > end) throw new AssertionError("not reached: " + what);
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
			Thread.sleep(10);
		}
	}

	/** The next Activity of the class that {@code from} starts (others it starts, e.g. a help page, are passed by), built from its Intent. */
	public static <T extends Activity> T next(Activity from, Class<T> type) throws Exception {
		Intent[] found = new Intent[1];
		until(type.getSimpleName() + " from " + from.getClass().getSimpleName(), () -> {
			Intent i;
			while ((i = shadowOf(from).getNextStartedActivity()) != null)
				if (i.getComponent() != null && i.getComponent().getClassName().equals(type.getName())) { found[0] = i; return true; }
			return false;
		});
		return type.cast(AppRunner.start(found[0]));
	}

	/** Follows the chain of started Activities to one of the class. */
	public static <T extends Activity> T chain(Activity from, Class<T> type) throws Exception {
		return AppRunner.runUntil(from, type, null);
	}

	/** One photo picked on the sticker photo screen after {@code from}, the edit saved with the button and put in the cart. */
	public static CartActivity photoToCart(Activity from, int saveId) throws Exception {
		fenralix.app.sticker.StickerSelectImageActivity pick = chain(from, fenralix.app.sticker.StickerSelectImageActivity.class);
		tapPhotos(pick, 1);
		AppRunner.tap(pick.findViewById(R.id.btnNext));
		fenralix.app.sticker.StickerEditActivity edit = chain(pick, fenralix.app.sticker.StickerEditActivity.class);
		AppRunner.tap(edit.findViewById(saveId));
		AppRunner.tap(dialogWith(R.id.btnCart).findViewById(R.id.btnCart));
		return next(edit, CartActivity.class);
	}

	/** The dialog showing now that holds the view, once it shows. */
	public static Dialog dialogWith(int id) throws Exception {
		until("a dialog with " + id, () -> { Dialog d = ShadowDialog.getLatestDialog(); return d != null && d.isShowing() && d.findViewById(id) != null; });
		return ShadowDialog.getLatestDialog();
	}


	/** A tap (down, up) on the RecyclerView over the child, as a finger gives it. */
	public static void tap(RecyclerView rv, View child) {
		AppRunner.onScreen(child);
		float x = child.getLeft() + child.getWidth() / 2f, y = child.getTop() + child.getHeight() / 2f;
		long t = SystemClock.uptimeMillis();
		MotionEvent down = MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0);
		MotionEvent up = MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0);
		rv.dispatchTouchEvent(down);
		rv.dispatchTouchEvent(up);
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Taps the first n photo items (view type 2) of the gallery grid in turn, each scrolled to as a finger would. */
	public static void tapPhotos(Activity a, int n) throws Exception {
		RecyclerView rv = a.findViewById(R.id.recyclerView);
		until("photos in the gallery grid", () -> rv.getAdapter() != null && rv.getAdapter().getItemCount() > 0);
		for (int p = 0, tapped = 0; p < rv.getAdapter().getItemCount() && tapped < n; p++) {
			if (rv.getAdapter().getItemViewType(p) == 2) {
				Goods.tap(rv, p);
				tapped++;
			}
		}
	}

	/** The first descendant of the group with the id, once one is laid out. */
	public static View child(Supplier<ViewGroup> group, int id) throws Exception {
		View[] v = new View[1];
		until("a view " + id, () -> { ViewGroup g = group.get(); return g != null && g.getChildCount() > 0 && (v[0] = g.getChildAt(0).findViewById(id)) != null; });
		return v[0];
	}

	/** The picture of the first item's image view of the id, once its loader has shown it. */
	public static Bitmap picture(Supplier<ViewGroup> group, int id) throws Exception {
		Bitmap[] b = new Bitmap[1];
		until("a picture " + id, () -> { ViewGroup g = group.get(); View v = g == null || g.getChildCount() == 0 ? null : g.getChildAt(0).findViewById(id);
			return v != null && ((android.widget.ImageView) v).getDrawable() instanceof android.graphics.drawable.BitmapDrawable && (b[0] = ((android.graphics.drawable.BitmapDrawable) ((android.widget.ImageView) v).getDrawable()).getBitmap()) != null; });
		return b[0];
	}

	/** The sticker product of the cart row, as DbAdapter reads it back. */
	public static fenralix.app.sticker.StickerProductInfo sticker(int row) {
		DbAdapter db = new DbAdapter(RuntimeEnvironment.getApplication());
		db.open();
		try { return db.getStickerInfo(db.getCartList().get(row).photobookidx); } finally { db.close(); }
	}

	/** The cart rows in DbAdapter. */
	public static List<CartInfo> cart() {
		DbAdapter db = new DbAdapter(RuntimeEnvironment.getApplication());
		db.open();
		try { return db.getCartList(); } finally { db.close(); }
	}

	/** The test photos' colour (green 120, blue 200) at a point of a drawn picture, given as fractions of its size. */
	public static void photoColourAt(Bitmap b, float fx, float fy) {
		int c = b.getPixel((int) (b.getWidth() * fx), (int) (b.getHeight() * fy));
		org.junit.Assert.assertEquals(120, android.graphics.Color.green(c), 8);
		org.junit.Assert.assertEquals(200, android.graphics.Color.blue(c), 8);
	}

	/** The page (lyContainer: its background, photos, grid and cut line) of the item the editor's pager shows. */
	public static View shownPage(androidx.viewpager.widget.ViewPager pager) {
		for (int i = 0; i < pager.getChildCount(); i++)
			if (pager.getChildAt(i).getLeft() == pager.getScrollX()) return pager.getChildAt(i).findViewById(R.id.lyContainer);
		throw new AssertionError("no page on screen");
	}

	/** The view drawn as the screen shows it, a background (its corner opaque) under all. */
	public static Bitmap drawn(View v) {
		Bitmap b = Bitmap.createBitmap(v.getWidth(), v.getHeight(), Bitmap.Config.ARGB_8888);
		v.draw(new android.graphics.Canvas(b));
		org.junit.Assert.assertEquals("the background", 255, android.graphics.Color.alpha(b.getPixel(1, 1)));
		return b;
	}

	/** The image the app saved at the path holds, at (fx, fy) of its size, the colour of the gallery's first photo (one plain colour). */
	public static void photoAt(String path, float fx, float fy) {
		Bitmap saved = BitmapFactory.decodeFile(path), photo = BitmapFactory.decodeFile(TestGallery.FILES.get(0).getPath());
		int got = saved.getPixel((int) (saved.getWidth() * fx), (int) (saved.getHeight() * fy)), want = photo.getPixel(0, 0);
		for (int shift = 0; shift <= 16; shift += 8)
			assertTrue(path + ": " + Integer.toHexString(got) + " is not the photo's " + Integer.toHexString(want), Math.abs((got >> shift & 255) - (want >> shift & 255)) < 12);
	}

	/** The design dialog (dlg_bigprint_design) as a person reads it: a white box with its title on top, the designs, then 닫기; the first design's preview picture, once shown. */
	public static Bitmap designBox(Dialog d, String title) throws Exception {
		View head = d.findViewById(R.id.txtTitle), list = d.findViewById(R.id.listItem), close = d.findViewById(R.id.btnClose);
		android.widget.ImageView preview = (android.widget.ImageView) child(() -> (ViewGroup) list, R.id.imageThumb);
		until("the preview", () -> preview.getDrawable() instanceof android.graphics.drawable.BitmapDrawable);
		AppRunner.wordOn(head, title);
		AppRunner.onScreen(preview);
		assertEquals("the preview fills its design's box", ((View) preview.getParent()).getHeight(), preview.getHeight());
		AppRunner.wordOn(close, "닫기");
		android.graphics.drawable.Drawable box = ((View) head.getParent()).getBackground();
		assertTrue("a white box", box instanceof android.graphics.drawable.ColorDrawable && ((android.graphics.drawable.ColorDrawable) box).getColor() == 0xffffffff);
		int[] a = new int[2], b = new int[2], c = new int[2];
		head.getLocationOnScreen(a);
		list.getLocationOnScreen(b);
		close.getLocationOnScreen(c);
		assertTrue("title, designs, 닫기 one under another", a[1] + head.getHeight() <= b[1] && b[1] + list.getHeight() <= c[1]);
		return ((android.graphics.drawable.BitmapDrawable) preview.getDrawable()).getBitmap();
	}

	/** The card editor's 디자인 변경 dialog shows the design's preview, of the given colour, and closes. */
	public static void designPreview(Activity edit, int colour) throws Exception {
		AppRunner.tap(edit.findViewById(R.id.imageDesignChange));
		Dialog designs = dialogWith(R.id.listItem);
		android.widget.ImageView thumb = (android.widget.ImageView) child(() -> designs.findViewById(R.id.listItem), R.id.imageThumb);
		until("the preview", () -> thumb.getDrawable() instanceof android.graphics.drawable.BitmapDrawable);
		Bitmap preview = ((android.graphics.drawable.BitmapDrawable) thumb.getDrawable()).getBitmap();
		assertEquals(colour, preview.getPixel(preview.getWidth() / 2, preview.getHeight() / 2));
		AppRunner.tap(designs.findViewById(R.id.btnClose));
	}
}
