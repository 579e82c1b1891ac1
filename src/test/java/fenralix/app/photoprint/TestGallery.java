package fenralix.app.photoprint;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;

import org.robolectric.Robolectric;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

/** The device's photo store as the app's gallery code reads it: MediaStore rows for JPEG files the test writes. */
public class TestGallery extends ContentProvider {
	static final List<File> files = new ArrayList<>();

	/** Writes a w x h JPEG into the camera folder and lists it in MediaStore. */
	public static File add(String name, int w, int h) throws Exception {
		File dir = new File(Environment.getExternalStorageDirectory(), "DCIM/Camera");
		dir.mkdirs();
		File f = new File(dir, name);
		Bitmap b = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
		new Canvas(b).drawColor(Color.rgb(90 + files.size() * 40, 140, 200));
		try (FileOutputStream out = new FileOutputStream(f)) {
			b.compress(Bitmap.CompressFormat.JPEG, 90, out);
		}
		if (files.isEmpty()) {
			Robolectric.setupContentProvider(TestGallery.class, MediaStore.AUTHORITY);
		}
		files.add(f);
		return f;
	}

	public static void clear() {
		files.clear();
		GalleryContents.galleryDirs.clear();
		GalleryContents.galleryFiles.clear();
		GalleryContents.galleryFileIds.clear();
		GalleryContents.selectedThumbIds.clear();
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
		MatrixCursor c = new MatrixCursor(projection);
		for (int i = files.size() - 1; i >= 0; i--) {
			File f = files.get(i);
			android.graphics.BitmapFactory.Options o = new android.graphics.BitmapFactory.Options();
			o.inJustDecodeBounds = true;
			android.graphics.BitmapFactory.decodeFile(f.getPath(), o);
			Object[] row = new Object[projection.length];
			for (int k = 0; k < projection.length; k++) {
				switch (projection[k]) {
					case MediaStore.Images.ImageColumns._ID: row[k] = i + 1; break;
					case MediaStore.Images.ImageColumns.BUCKET_ID: row[k] = "7"; break;
					case MediaStore.Images.ImageColumns.BUCKET_DISPLAY_NAME: row[k] = "Camera"; break;
					case MediaStore.Images.ImageColumns.DATA: row[k] = f.getPath(); break;
					case MediaStore.Images.ImageColumns.SIZE: row[k] = f.length(); break;
					case MediaStore.Images.ImageColumns.WIDTH: row[k] = o.outWidth; break;
					case MediaStore.Images.ImageColumns.HEIGHT: row[k] = o.outHeight; break;
					default: row[k] = f.lastModified() / 1000 * 1000 + i; break;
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
