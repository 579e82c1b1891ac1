package fenralix.app;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.List;
import java.util.concurrent.Callable;


import fenralix.app.data.CartInfo;
import fenralix.app.db.DbAdapter;

/** The frame jobs' steps as a person takes them: the main page's code, a design, a photo, the edit screen's save, the cart. */
final class FrameFlow {
	/** Lets the app run until the condition holds. */
	static <T> T until(Callable<T> what) throws Exception {
		long end = System.currentTimeMillis() + 30_000;
		while (System.currentTimeMillis() < end) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
			T v = what.call();
			if (v != null && !Boolean.FALSE.equals(v)) {
				return v;
			}
			Thread.sleep(10);
		}
		throw new AssertionError("not reached");
	}

	/** The Activity the given one starts next, built from its Intent. */
	static Activity next(Activity from) throws Exception {
		// the gallery's help screen, which the pickers open over themselves, is closed as a person closes it
		Intent i = until(() -> {
			Intent n = shadowOf(from).getNextStartedActivity();
			return n == null || n.getComponent().getClassName().endsWith("GalleryHelpActivity") ? null : n;
		});
		System.out.println("started: " + i.getComponent().getShortClassName());
		return AppRunner.start(i);
	}

	/** The dialog showing now that holds the view, that view clicked. */
	static void clickInDialog(int id) throws Exception {
		until(() -> {
			for (Dialog d : ShadowDialog.getShownDialogs()) {
				if (d.isShowing() && d.findViewById(id) != null) {
					AppRunner.tap(d.findViewById(id));
					return true;
				}
			}
			return false;
		});
	}

	/** A tap on the first photo of a picker's grid, as a finger gives it. */
	static void tapFirst(RecyclerView grid) throws Exception {
		View cell = until(() -> {
			for (int i = 0; i < grid.getChildCount(); i++) {
				if (grid.getChildViewHolder(grid.getChildAt(i)).getItemViewType() == 2) {
					return grid.getChildAt(i);
				}
			}
			return null;
		});
		AppRunner.onScreen(cell);
		float x = cell.getLeft() + cell.getWidth() / 2f, y = cell.getTop() + cell.getHeight() / 2f;
		long t = SystemClock.uptimeMillis();
		grid.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
		grid.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
	}

	static List<CartInfo> cart(Activity a) {
		DbAdapter db = new DbAdapter(a).open();
		try {
			return db.getCartList();
		} finally {
			db.close();
		}
	}

	/** The main page's code given as the page gives it, its update dialog (files downloaded) confirmed if asked: the first screen. */
	static Activity open(String code, boolean update) throws Exception {
		MainHomeActivity home = AppRunner.home();
		AppRunner.callPage(home, "getClickData", code);
		if (update) {
			clickInDialog(R.id.btnConfirm);
		}
		return next(home);
	}

	/**
	 * The design list once loaded and still: rows shown with their previews, the category bar built after them (its
	 * rows are rebound then), and no row moved since the last look (a preview's arrival grows its row and moves the rest).
	 */
	static ListView listed(Activity design) throws Exception {
		ListView list = design.findViewById(R.id.layoutList);
		View categories = design.findViewById(R.id.layoutCategory);
		String[] seen = {""};
		until(() -> {
			StringBuilder rows = new StringBuilder();
			for (int i = 0; i < list.getChildCount(); i++) {
				View row = list.getChildAt(i), preview = row.findViewById(R.id.imgTheme);
				if (preview instanceof ImageView && ((ImageView) preview).getDrawable() == null) {
					return false;
				}
				rows.append(System.identityHashCode(row)).append('@').append(row.getTop()).append('+').append(row.getHeight()).append(' ');
			}
			boolean still = list.getChildCount() > 0 && (!(categories instanceof ViewGroup) || ((ViewGroup) categories).getChildCount() > 0)
					&& rows.toString().equals(seen[0]);
			seen[0] = rows.toString();
			return still;
		});
		return list;
	}

	/** The first design shown chosen ("선택하기"): the screen it opens. */
	static Activity chooseDesign(Activity design) throws Exception {
		ListView list = design.findViewById(R.id.layoutList);
		if (list != null) {
			listed(design);
			notShown(design, "테마"); // no placeholder button below the rows; theirs read 선택하기, in white on its face
			readable(list.getChildAt(0).findViewById(R.id.btnTheme));
			AppRunner.tap(list.getChildAt(0).findViewById(R.id.btnTheme));
		} else {
			RecyclerView designs = design.findViewById(R.id.listDesign);
			View item = until(() -> {
				for (int i = 0; i < designs.getChildCount(); i++) {
					if (designs.getChildAt(i).getHeight() > 0) {
						return designs.getChildAt(i);
					}
				}
				return null;
			});
			AppRunner.tap(item.findViewById(R.id.btnTheme));
		}
		return next(design);
	}

	static Activity designAndPhoto(String code) throws Exception {
		return designAndPhoto(code, false);
	}

	/** The code given, the first design chosen, the phone's one photo tapped in the picker: the picker. */
	static Activity designAndPhoto(String code, boolean update) throws Exception {
		Activity pick = chooseDesign(open(code, update));
		tapFirst(pick.findViewById(R.id.recyclerView));
		return pick;
	}

	/** Saved to the cart from the edit screen and the cart opened from the confirmation. */
	static Activity saveToCart(Activity edit, int save) throws Exception {
		guideClosed();
		AppRunner.tap(edit.findViewById(save));
		clickInDialog(R.id.btnCart);
		Activity cart = next(edit);
		assertTrue(cart instanceof CartActivity);
		return cart;
	}

	/** The edit screen's frame guide closed as a person closes it, and its loading waited out. */
	static void guideClosed() throws Exception {
		until(() -> {
			for (Dialog d : ShadowDialog.getShownDialogs()) {
				if (d.isShowing() && d.findViewById(R.id.btnNoShow) != null) {
					AppRunner.tap(d.findViewById(R.id.btnClose));
				}
			}
			return ShadowDialog.getShownDialogs().stream().noneMatch(Dialog::isShowing);
		});
	}

	/** The option screen's prices shown (its frames read), "만들기" pressed, the photo tapped in the picker: the edit screen. */
	static Activity optionAndPhoto(Activity option) throws Exception {
		until(() -> ((TextView) option.findViewById(R.id.txtDiscountPrice)).length() > 0);
		AppRunner.tap(option.findViewById(R.id.btnMake));
		Activity pick = next(option);
		tapFirst(pick.findViewById(R.id.recyclerView));
		return next(pick);
	}

	/** No view on the screen shows the word. */
	static void notShown(Activity a, String word) {
		java.util.ArrayList<View> found = new java.util.ArrayList<>();
		a.getWindow().getDecorView().findViewsWithText(found, word, View.FIND_VIEWS_WITH_TEXT);
		for (View v : found) assertTrue(word, !v.isShown() || v.getWidth() == 0 || v.getHeight() == 0);
	}

	/** The button's words read on its face, drawn beside them: a contrast of 4.5 or more. */
	static void readable(TextView b) {
		android.graphics.Bitmap face = android.graphics.Bitmap.createBitmap(b.getWidth(), b.getHeight(), android.graphics.Bitmap.Config.ARGB_8888);
		b.draw(new android.graphics.Canvas(face));
		int under = face.getPixel(b.getWidth() / 16, b.getHeight() / 2);
		assertTrue(b.getText() + " on " + Integer.toHexString(under), android.graphics.Color.alpha(under) == 255 && AppRunner.contrast(b.getCurrentTextColor(), under) >= 4.5);
	}

	/** The main page's "자세히 보기" for frames opens the frame detail page, whose make link opens the frame screen. */

	/** The edit screen's drawn page (ivPhoto) shows the phone's photo (rgb(?,120,200)) at its centre, its frame's centre. */
	static Activity photoInFrame(Activity edit) throws Exception {
		android.widget.ImageView page = edit.findViewById(R.id.ivPhoto);
		android.graphics.Bitmap b = until(() -> page.getDrawable() instanceof android.graphics.drawable.BitmapDrawable ? ((android.graphics.drawable.BitmapDrawable) page.getDrawable()).getBitmap() : null);
		CardSteps.photoColourAt(b, 0.5f, 0.5f);
		return edit;
	}
}
