/*
 * Shows the frame library categories as a vertical list of banner images and routes the user to a
 * photo source for the chosen category. The category list is loaded on a background task into the
 * static FrameLibraryServerXML.mCategoryList, and InitViews then builds one image per entry,
 * scaled to the display width. A category with sort 0 opens the device photo picker, and any other
 * category opens the library photo screen. When the picked photo comes back, it is either handed
 * back to the caller (ChangePhoto mode) or passed on to PhotoFrameSelectActivity, and this screen
 * finishes.
 */
package fenralix.app.photoframe;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.squareup.picasso.Picasso;
import com.squareup.picasso.Transformation;

import fenralix.app.BaseActivity;
import fenralix.app.R;
import fenralix.app.data.CartInfo;
import fenralix.app.data.FrameLibraryCategory;
import fenralix.app.data.PhotoImageContents;
import fenralix.app.download.FrameLibraryServerXML;
import fenralix.app.photoprint.id.SelectMainActivity;

public class PhotoFrameMainActivity extends BaseActivity implements View.OnClickListener {

	private static final String SCREEN_LABEL = "포토액자 사진선택";
	/**
	 * Request codes let onActivityResult tell whether the result came from the device picker or
	 * from the library screen.
	 */
	public static int REQ_CODE_SELECT_MAIN = 10;
	public static int REQ_CODE_SELECT_LIBRARY = 11;

	CartInfo mPrintInfo;

	boolean mFromCart = false;
	boolean mChangePhoto = false;
	/**
	 * Default frame type, replaced by the FRAME_TYPE extra and forwarded unchanged to
	 * PhotoFrameSelectActivity.
	 */
	String mFrameType = "frame_photo_make";

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.photoframe_main);

		// When true, the screen was opened to swap a photo, so back simply finishes and any result
		// is returned to the caller instead of opening the select screen.
		mChangePhoto = getIntent().getBooleanExtra("ChangePhoto", false);
		if (getIntent().hasExtra("FRAME_TYPE")) {
			mFrameType = getIntent().getStringExtra("FRAME_TYPE");
		}

		View v = findViewById(R.id.btnBack);
		v.setOnClickListener(this);

		// The list is loaded off the main thread, and onPostExecute runs InitViews back on the UI
		// thread only after loading returns.
		LoadCategoryList l = new LoadCategoryList();
		l.execute();
	}

	@Override
	public void onStart() {
		super.onStart();
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.btnBack) {
			if (mChangePhoto == true) {
				finish();
			} else {
				GoMainHome(2);
			}
		}
	}

	@Override
	public void onBackPressed() {
		if (mChangePhoto == true) {
			finish();
		} else {
			GoMainHome(2);
		}
	}

	public class LoadCategoryList extends AsyncTask<Void, Void, Void> {

		@Override
		public void onPostExecute(Void none) {

			InitViews();
		}

		@Override
		protected Void doInBackground(Void... p) {
			// Loading the category list fills FrameLibraryServerXML.mCategoryList
			new FrameLibraryServerXML(PhotoFrameMainActivity.this);
			return null;
		}
	}

	public void InitViews() {

		// Existing children are removed first so that calling this again does not duplicate the
		// category images.
		final LinearLayout listLayout = (LinearLayout) findViewById(R.id.listLayout);
		listLayout.removeAllViews();

		for (int i = 0; i < FrameLibraryServerXML.mCategoryList.size(); i++) {
			final FrameLibraryCategory category = FrameLibraryServerXML.mCategoryList.get(i);

			ImageView img = new ImageView(this);

			// Picasso loads each banner asynchronously and applies the width-fitting
			// transformation before setting it on the view.
			Picasso.get().load(category.imgUrl).transform(transformation).into(img);

			listLayout.addView(img);

			// The plain tag holds the sort value, which the click handler reads back as an
			// Integer, and the keyed tag holds the category name for the library screen.
			img.setTag(category.sort);
			img.setTag(R.string.KEY_PARAM_1, category.catName);
			img.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {

					int tag = (Integer) v.getTag();
					// Sort 0 means pick from device photos: the earlier thumbnail selection is
					// cleared and exactly one image of at least 400x600 is requested.
					if (tag == 0) {
						PhotoImageContents.selectedThumbIds.clear();
						Intent intent = new Intent(PhotoFrameMainActivity.this, SelectMainActivity.class);
						intent.putExtra("IMG_COUNT", 1);
						intent.putExtra("CHANGE_PHOTO", false);
						intent.putExtra("MIN_WIDTH", 400);
						intent.putExtra("MIN_HEIGHT", 600);
						startActivityForResult(intent, REQ_CODE_SELECT_MAIN);

						overridePendingTransition(0, 0);
					} else {
						Intent intent = new Intent(PhotoFrameMainActivity.this, PhotoFrameLibraryPhotoActivity.class);
						intent.putExtra("catname", (String) v.getTag(R.string.KEY_PARAM_1));
						intent.putExtra("ChangePhoto", mChangePhoto);

						startActivityForResult(intent, REQ_CODE_SELECT_LIBRARY);
						overridePendingTransition(0, 0);
					}
				}
			});
		}
	}

	Transformation transformation = new Transformation() {

		@Override
		public Bitmap transform(Bitmap source) {

			// Scales to the display width while keeping the aspect ratio, for example a 540x200
			// source on a 1080-wide display gives scaleratio 2.0 and a 1080x400 result.
			int targetWidth = getWindowManager().getDefaultDisplay().getWidth();

			int width = source.getWidth();
			int height = source.getHeight();
			float scaleratio = (float) targetWidth / width;
			Bitmap result = Bitmap.createScaledBitmap(source, targetWidth, (int) (scaleratio * height), false);
			if (result != source) {
				// Same bitmap is returned if sizes are the same
				source.recycle();
			}
			return result;
		}

		@Override
		public String key() {
			// The display width is part of the key, so a different width gives a separate cache
			// entry rather than reusing a bitmap scaled for another width.
			return "transformation " + "desiredWidth" + getWindowManager().getDefaultDisplay().getWidth();
		}
	};

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
		super.onActivityResult(requestCode, resultCode, intent);

		// Cancelled or failed picks leave this screen open and change nothing.
		if (resultCode != RESULT_OK) {
			return;
		}

		if (requestCode == REQ_CODE_SELECT_MAIN) {
			if (mChangePhoto) {
				Intent reintent = new Intent();
				setResult(RESULT_OK, reintent);
				finish();
			} else {
				Intent reintent = new Intent(PhotoFrameMainActivity.this, PhotoFrameSelectActivity.class);
				reintent.putExtra("FRAME_TYPE", mFrameType);
				startActivity(reintent);
				finish();
				overridePendingTransition(0, 0);
			}
		}

		if (requestCode == REQ_CODE_SELECT_LIBRARY) {
			// Falls back to 0 when the library screen returns no flid.
			int flid = intent.getIntExtra("flid", 0);
			if (mChangePhoto == true) {
				Intent reintent = new Intent();
				reintent.putExtra("flid", flid);
				setResult(RESULT_OK, reintent);
				finish();
			} else {
				Intent reintent = new Intent(PhotoFrameMainActivity.this, PhotoFrameSelectActivity.class);
				reintent.putExtra("FRAME_TYPE", mFrameType);
				reintent.putExtra("flid", flid);
				startActivity(reintent);
				finish();
				overridePendingTransition(0, 0);
			}
		}
	}
}
