package fenralix.app;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;

import com.squareup.picasso.PicassoProvider;

import fenralix.app.photoprint.GalleryContents;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * The phone's photo store (MediaStore, authority "media") as the app's gallery code reads it: rows for small JPEGs the
 * test writes into the camera folder, newest first (the order the app asks for, DATE_TAKEN desc).
 */
public class TestGallery extends ContentProvider {
	/** The photos in the order MediaStore lists them: each add()'s photos come before the earlier ones'. */
	public static final List<File> FILES = new ArrayList<>();
	private static final List<int[]> IDS_SIZES = new ArrayList<>(); // id, width, height of FILES' photos
	private static final long NEWEST = 1_700_000_000_000L, DAY = 86_400_000L;
	/** How many photos share a day (by DATE_TAKEN); a new test's gallery has all on one day. */
	public static int perDay = Integer.MAX_VALUE;
	private static Object app; // the test's Application the photos were written for

	/**
	 * Writes n w x h JPEGs into the phone's camera folder, lists them (newest) in MediaStore and starts Picasso's
	 * provider; the app's gallery caches start empty, as in a new process. Call before the app starts. The first call
	 * in a test starts from an empty gallery.
	 */
	public static void add(int n, int w, int h) throws Exception {
		if (app != RuntimeEnvironment.getApplication()) {
			clear();
			app = RuntimeEnvironment.getApplication();
		}
		File dir = new File(Environment.getExternalStorageDirectory(), "DCIM/Camera");
		dir.mkdirs();
		List<File> files = new ArrayList<>();
		List<int[]> ids = new ArrayList<>();
		for (int i = 0; i < n; i++) {
			int id = 100 + FILES.size() + i;
			Bitmap b = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
			b.eraseColor(Color.rgb(40 * id % 255, 120, 200));
			File f = new File(dir, "photo" + id + ".jpg");
			try (FileOutputStream out = new FileOutputStream(f)) {
				b.compress(Bitmap.CompressFormat.JPEG, 90, out);
			}
			files.add(f);
			ids.add(new int[] { id, w, h });
		}
		FILES.addAll(0, files);
		IDS_SIZES.addAll(0, ids);
		// the app's gallery lists and selection are statics that outlive one test in the JVM
		GalleryContents.galleryDirs.clear();
		GalleryContents.galleryFiles.clear();
		GalleryContents.galleryFileIds.clear();
		GalleryContents.selectedThumbIds.clear();
		fenralix.app.data.PhotoImageContents.selectedThumbIds.clear();
		fenralix.app.photoprint.GalleryBaseActivity.mCursor = null;
		fenralix.app.photoprint.GalleryBaseActivity.count = fenralix.app.photoprint.GalleryBaseActivity.mLoadCount = 0;
		fenralix.app.photoprint.GalleryBaseActivity.mFirstThumbId = -1;
		Robolectric.setupContentProvider(TestGallery.class, MediaStore.AUTHORITY);
		picasso();
	}

	/** Picasso's provider (its AAR's manifest entry, which Robolectric doesn't start) gives Picasso.get() its context. */
	public static void picasso() {
		Robolectric.setupContentProvider(PicassoProvider.class, "fenralix.app.com.squareup.picasso");
	}

	/** An empty gallery again. */
	public static void clear() {
		FILES.clear();
		IDS_SIZES.clear();
		app = null;
		perDay = Integer.MAX_VALUE;
		GalleryContents.galleryDirs.clear();
		GalleryContents.galleryFiles.clear();
		GalleryContents.galleryFileIds.clear();
		GalleryContents.selectedThumbIds.clear();
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
		if (projection == null) projection = new String[] { "_id", "_data", "_size", "width", "height" };
		MatrixCursor c = new MatrixCursor(projection);
		for (int i = 0; i < FILES.size(); i++) {
			File f = FILES.get(i);
			int[] idSize = IDS_SIZES.get(i);
			long taken = NEWEST - (i / perDay) * DAY - i * 1000L; // distinct, newest first
			Object[] row = new Object[projection.length];
			for (int k = 0; k < projection.length; k++) {
				switch (projection[k]) {
					case "_id": row[k] = idSize[0]; break;
					case "_data": row[k] = f.getAbsolutePath(); break;
					case "_size": row[k] = f.length(); break;
					case "width": row[k] = idSize[1]; break;
					case "height": row[k] = idSize[2]; break;
					case "bucket_id": row[k] = "1"; break;
					case "bucket_display_name": row[k] = "Camera"; break;
					case "orientation": row[k] = 0; break;
					case "mime_type": row[k] = "image/jpeg"; break;
					case "_display_name": row[k] = f.getName(); break;
					case "datetaken": row[k] = taken; break;
					case "date_modified": case "date_added": row[k] = taken / 1000; break;
					default: row[k] = null;
				}
			}
			c.addRow(row);
		}
		return c;
	}

	@Override public boolean onCreate() { return true; }
	@Override public String getType(Uri uri) { return "image/jpeg"; }
	@Override public Uri insert(Uri uri, ContentValues values) { return null; }
	@Override public int delete(Uri uri, String s, String[] a) { return 0; }
	@Override public int update(Uri uri, ContentValues v, String s, String[] a) { return 0; }
}
