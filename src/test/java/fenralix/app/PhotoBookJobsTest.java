package fenralix.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.View;
import android.widget.ListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import fenralix.app.db.DbAdapter;
import fenralix.app.newphotobook.PhotoBookDesignSelectActivity;
import fenralix.app.newphotobook.PhotoBookOptionSelectActivity;

/** Jobs 8, 9, 15, 16: the photo books, from the main page's bridge code through their screens to the cart. */
@RunWith(RobolectricTestRunner.class)
public class PhotoBookJobsTest {
	static {
		// Robolectric's own spinner shadow calls the selection listener on every setSelection; the framework only on a change.
		System.setProperty("robolectric.useRealSpinnerSelection", "true");
	}

	/** The device gallery as MediaStore answers it: n small JPEG files the test writes. */
	public static class Media extends ContentProvider {
		static File[] files = new File[0];
		@Override public boolean onCreate() { return true; }
		@Override public Cursor query(Uri uri, String[] projection, String sel, String[] args, String order) {
			MatrixCursor c = new MatrixCursor(projection);
			for (int i = 0; i < files.length; i++) {
				Object[] row = new Object[projection.length];
				for (int k = 0; k < projection.length; k++) {
					switch (projection[k]) {
						case MediaStore.Images.ImageColumns._ID: row[k] = 100 + i; break;
						case MediaStore.Images.ImageColumns.BUCKET_ID: row[k] = "1"; break;
						case MediaStore.Images.ImageColumns.BUCKET_DISPLAY_NAME: row[k] = "Camera"; break;
						case MediaStore.Images.ImageColumns.DATA: row[k] = files[i].getAbsolutePath(); break;
						case MediaStore.Images.ImageColumns.SIZE: row[k] = files[i].length(); break;
						case MediaStore.Images.ImageColumns.WIDTH: case MediaStore.Images.ImageColumns.HEIGHT: row[k] = 1600; break;
						default: row[k] = 1700000000000L - i * 1000L;
					}
				}
				c.addRow(row);
			}
			return c;
		}
		@Override public String getType(Uri uri) { return "image/jpeg"; }
		@Override public Uri insert(Uri uri, ContentValues v) { return null; }
		@Override public int delete(Uri uri, String s, String[] a) { return 0; }
		@Override public int update(Uri uri, ContentValues v, String s, String[] a) { return 0; }
	}

	static void gallery(int n) throws Exception {
		File dir = new File(android.os.Environment.getExternalStorageDirectory(), "DCIM/Camera");
		dir.mkdirs();
		Media.files = new File[n];
		for (int i = 0; i < n; i++) {
			Bitmap b = Bitmap.createBitmap(1600, 1600, Bitmap.Config.ARGB_8888);
			b.eraseColor(Color.rgb(40 * i % 255, 120, 200));
			Media.files[i] = new File(dir, "IMG_" + i + ".jpg");
			try (FileOutputStream out = new FileOutputStream(Media.files[i])) { b.compress(Bitmap.CompressFormat.JPEG, 90, out); }
		}
		Robolectric.buildContentProvider(Media.class).create("media");
	}

	static void idle(long ms) throws Exception {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
	}

	static void until(String what, BooleanSupplier ok) throws Exception {
		long end = System.currentTimeMillis() + 60_000;
		while (!ok.getAsBoolean()) {
			if (System.currentTimeMillis() > end) throw new AssertionError("not reached: " + what);
			idle(100);
			Thread.sleep(20);
		}
	}

	/** The Activity the given one started, built from its Intent. */
	static Activity next(Activity from) throws Exception {
		Intent[] got = new Intent[1];
		// The gallery help a picker opens the first time is closed by the person at once.
		until("a screen after " + from.getClass().getSimpleName(), () -> (got[0] = shadowOf(from).getNextStartedActivity()) != null
				&& !got[0].getComponent().getClassName().endsWith("GalleryHelpActivity"));
		return AppRunner.start(got[0]);
	}

	static <T extends Activity> T next(Activity from, Class<T> type) throws Exception {
		Activity a = next(from);
		assertEquals(type, a.getClass());
		return type.cast(a);
	}

	/** Answers the cart dialog through its cart button and checks the cart opens. */
	static CartActivity toCart(Activity edit) throws Exception {
		Dialog[] dlg = new Dialog[1];
		until("cart dialog", () -> (dlg[0] = ShadowDialog.getLatestDialog()) != null && dlg[0].isShowing() && dlg[0].findViewById(R.id.btnCart) != null);
		dlg[0].findViewById(R.id.btnCart).performClick();
		return next(edit, CartActivity.class);
	}

	@Test
	public void photobookFromMainPageToCart() throws Exception {
		gallery(4);
		Robolectric.setupContentProvider(com.squareup.picasso.PicassoProvider.class, "fenralix.app.com.squareup.picasso");
		MainHomeActivity home = AppRunner.home();
		AppRunner.callPage(home, "getClickData", "book_make_hard_8x8");
		PhotoBookDesignSelectActivity designs = next(home, PhotoBookDesignSelectActivity.class);
		ListView list = designs.findViewById(R.id.layoutList);
		until("designs listed", () -> list.getAdapter().getCount() > 0);
		list.getAdapter().getView(0, null, list).findViewById(R.id.btnTheme).performClick();
		PhotoBookOptionSelectActivity option = next(designs, PhotoBookOptionSelectActivity.class);
		option.findViewById(R.id.btnMake).performClick();
		Activity update = next(option);
		Activity select = next(update);
		android.view.ViewGroup folders = select.findViewById(R.id.layoutList);
		until("folders listed", () -> folders.getChildCount() > 0);
		folders.getChildAt(0).performClick();
		select.findViewById(R.id.btnAllSelect).performClick();
		idle(500);
		assertEquals(2, fenralix.app.data.PhotoImageContents.selectedThumbIds.size());
		select.findViewById(R.id.btnNext).performClick();
		Activity make = next(select);
		Activity edit = next(make);
		edit.findViewById(R.id.btnSave).performClick();
		toCart(edit);
		fenralix.app.newphotobook.PhotoBookInfo book = fenralix.app.newphotobook.PhotoBookSelectImageActivity.mCurPhotoBook;
		DbAdapter db = new DbAdapter(home).open();
		assertEquals(1, db.getCartCount());
		fenralix.app.newphotobook.PhotoBookInfo saved = db.getNewPhotoBookInfo(book.m_nBookNo);
		db.close();
		assertEquals(3, saved.m_nProductType);
		assertEquals("simple01", saved.m_sDesign_BookContent);
		assertEquals(2, saved.m_nPhotoCnt);
		assertNotNull(saved.m_vtPageList.get(0).mPhotoList.get(0));
	}
}
