package fenralix.app;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;

import fenralix.app.photoprint.GalleryContents;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

/** The phone's photo store (MediaStore, authority "media") as the gallery code reads it, with small JPEGs the test writes. */
public class TestGallery extends ContentProvider {
	static final List<File> FILES = new ArrayList<>();
	static final int W = 2000, H = 1500;

	/** Writes n photos into the phone's camera folder and makes them what MediaStore answers. */
	static List<File> install(int n) throws Exception {
		File dir = new File(RuntimeEnvironment.getApplication().getExternalFilesDir(null), "DCIM/Camera");
		dir.mkdirs();
		FILES.clear();
		for (int i = 0; i < n; i++) {
			Bitmap b = Bitmap.createBitmap(W, H, Bitmap.Config.ARGB_8888);
			b.eraseColor(Color.rgb(40 * i % 255, 120, 200));
			File f = new File(dir, "photo" + i + ".jpg");
			try (FileOutputStream out = new FileOutputStream(f)) {
				b.compress(Bitmap.CompressFormat.JPEG, 90, out);
			}
			FILES.add(f);
		}
		// a new app process starts with an empty gallery cache (these statics outlive one test in the JVM)
		GalleryContents.galleryDirs.clear();
		GalleryContents.galleryFiles.clear();
		GalleryContents.galleryFileIds.clear();
		Robolectric.buildContentProvider(TestGallery.class).create("media");
		return FILES;
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
		if (projection == null) projection = new String[] { "_id", "_data", "_size", "width", "height" };
		MatrixCursor c = new MatrixCursor(projection);
		for (int i = 0; i < FILES.size(); i++) {
			File f = FILES.get(i);
			Object[] row = new Object[projection.length];
			for (int k = 0; k < projection.length; k++) {
				switch (projection[k]) {
					case "_id": row[k] = i + 1; break;
					case "_data": row[k] = f.getAbsolutePath(); break;
					case "_size": row[k] = f.length(); break;
					case "width": row[k] = W; break;
					case "height": row[k] = H; break;
					case "bucket_id": row[k] = "1"; break;
					case "bucket_display_name": row[k] = "Camera"; break;
					case "orientation": row[k] = 0; break;
					case "mime_type": row[k] = "image/jpeg"; break;
					case "_display_name": row[k] = f.getName(); break;
					case "datetaken": case "date_modified": case "date_added": row[k] = f.lastModified() - i * 1000L; break;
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
