/*
 * Lets the user pick photos for a photo book from the device gallery or from four SNS sources, and
 * hands the choice back to the caller through setResult. On start it queries MediaStore on a
 * background task and groups the images into folders in the shared PhotoBookContents vectors. It
 * then waits for layout before drawing the folder list; tapping a folder or an SNS button fills
 * the grid through PhotoAdapter. Selections live in the shared PhotoImageContents.selectedThumbIds
 * list, which the grid overlay, the bottom strip and the counter all read, so each change is
 * followed by showSelInfo and a grid refresh. Candidates are checked for resolution, extension,
 * pixel size and byte size, and failures go to PhotoLowDimensionDlg. Finishing returns either the
 * edited PhotoBook or, in single-replacement mode, one PhotoBookFile, after DownloadImage has
 * fetched any SNS originals not yet on disk.
 */
package fenralix.app.photobook;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.text.Html;
import android.util.Log;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.GridView;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.Date;
import java.util.Vector;

import org.apache.http.util.ByteArrayBuffer;

import fenralix.app.BaseActivity;
import fenralix.app.R;
import fenralix.app.data.PhotoBook;
import fenralix.app.data.PhotoBookFile;
import fenralix.app.data.PhotoImageContents;
import fenralix.app.data.PhotoImageContents.SelThumb;
import fenralix.app.data.SNSContents.SNSImageFile;
import fenralix.app.dialog.AlertDlg;
import fenralix.app.dialog.PhotoLowDimensionDlg;
import fenralix.app.facebook.FacebookLoginActivity;
import fenralix.app.google.GoogleSignInActivity;
import fenralix.app.instagram.InstagramLoginActivity;
import fenralix.app.kakao.KakaoLoginActivity;
import fenralix.app.photobook.PhotoBookContents.AlbumDir;
import fenralix.app.photobook.PhotoBookContents.AlbumFile;
import fenralix.app.photoprint.GalleryContents;
import fenralix.app.utils.FileManager;
import fenralix.app.utils.GlobalConst;
import fenralix.app.utils.GlobalFunction;
import fenralix.app.utils.Utils;

/**
 * Implements View.OnClickListener itself, so the back, next, bulk and source buttons registered in
 * onCreate all route to the single onClick switch below.
 */
public class PhotoSelectMainActivity extends BaseActivity implements View.OnClickListener {
	/**
	 * Request code for startActivityForResult; onActivityResult rebuilds the folder list for it
	 * whatever the result code is.
	 */
	private int RESULT_CODE_FOR_SNS_SETTING = 1;

	/**
	 * Source indexes: each value is both a SelThumb.Type and an index into PhotoImageContents.SNS,
	 * with 0 meaning the phone gallery, whose files are held in PhotoBookContents instead.
	 */
	private int SNS_PHONE = 0;
	private int SNS_KAKAO = 1;
	private int SNS_GOOGLE = 2;
	private int SNS_FACEBOOK = 3;
	private int SNS_INSTAGRAM = 4;

	/**
	 * Request codes for the four SNS login screens; onActivityResult maps each one back to its
	 * SNS_ index.
	 */
	private int RESULT_CODE_FOR_SNS_KAKAO = 21;
	private int RESULT_CODE_FOR_SNS_GOOGLE = 22;
	private int RESULT_CODE_FOR_SNS_FACEBOOK = 23;
	private int RESULT_CODE_FOR_SNS_INSTAGRAM = 24;
	/**
	 * Number of photos that must be chosen: 1 in replacement mode, otherwise the book's
	 * m_nPhotoCnt. It also caps selAllFiles and blocks further single taps once it is reached.
	 */
	int IMG_COUNT = 1;
	/**
	 * Minimum short-side and long-side pixel sizes for a photo in portrait orientation; onCreate
	 * replaces these defaults with values derived from the book's cover size.
	 */
	int MIN_WIDTH = 370;
	int MIN_HEIGHT = 760;
	boolean CHANGE_PHOTO = false;
	int mPrintSize = 1;
	PhotoBook mCurPhotoBook = null;
	/**
	 * True when the caller wants one photo of the book replaced; the screen then returns a
	 * PhotoBookFile under SelFile as soon as one photo passes the checks.
	 */
	boolean CHANGE_PHOTOBOOK_PHOTO = false;
	/**
	 * When false, the low-resolution test is skipped in single taps, in the bulk pre-check and in
	 * selAllFiles; the extension, pixel and byte-size tests still apply.
	 */
	public boolean m_bResCheck = true;

	GridView ImageGrid;

	boolean is_NEWMAKE;
	LinearLayout layoutList, layoutLoading, mSelPhotoList;
	ScrollView galleryList;
	/**
	 * Id of the folder shown in the grid. It equals the MediaStore cursor position of the first
	 * image found in that folder (see initGalleryList).
	 */
	int m_nSelectedDirId;
	/**
	 * Current source, one of the SNS_ values; PhotoAdapter and the bulk actions read it to choose
	 * between album files and SNS files.
	 */
	int m_nFromSNS;
	/**
	 * Maps a grid position to an index in PhotoBookContents.albumFiles for the open folder. It is
	 * filled only when a folder is tapped, so phone-mode grid binds rely on that tap having
	 * happened first.
	 */
	int[] m_arrFileIndexs;
	/**
	 * Side length in pixels of each square grid cell, computed once in onCreate.
	 */
	int m_nItemWidth;
	int m_nSelCntInCurFolder;
	PhotoAdapter m_photoAdapter;
	String title;
	int limitCnt = 96;
	Boolean loadingFlag = false;
	String m_InstagramSession = "";
	ArrayList<String> idList = new ArrayList<String>();
	ArrayList<String> photoList = new ArrayList<String>();
	ArrayList<String> photothumb_List = new ArrayList<String>();
	ArrayList<String> photoDateList = new ArrayList<String>();
	ArrayList<Integer> heightList = new ArrayList<Integer>();
	ArrayList<Integer> widthList = new ArrayList<Integer>();
	Vector<SNSImageFile> snsInstagramImageFileVector = new Vector<>();
	/**
	 * Kept as a field so that the finally block in initGalleryList can close it on every exit.
	 */
	Cursor m_cursor = null;
	private int count;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.photo_select_main);
		// Both modes read mCurPhotoBook for the cover size below, so the intent must carry a
		// PHOTO_BOOK extra even when only one photo is being replaced.
		mCurPhotoBook = (PhotoBook) getIntent().getSerializableExtra("PHOTO_BOOK");
		CHANGE_PHOTOBOOK_PHOTO = getIntent().getBooleanExtra("CHANGE_PHOTOBOOK_PHOTO", false);
		// Replacement mode: exactly one photo is needed, and the caller may supply a header title.
		if (CHANGE_PHOTOBOOK_PHOTO) {
			title = getIntent().getStringExtra("TITLE");
			if (title != null && !title.equals("")) {
				((TextView) findViewById(R.id.txtDetailTitle)).setText(title);
			}
			IMG_COUNT = 1;
		} else {
			IMG_COUNT = mCurPhotoBook.m_nPhotoCnt;
		}
		// The minimum sizes come from the photo book size for the cover type; the 100 argument is
		// passed to Utils unchanged.
		MIN_WIDTH = Utils.getLimitResolutionWidth(
				GlobalFunction.getPhotoBookSize(mCurPhotoBook.m_nCoverType),
				100);
		MIN_HEIGHT = Utils.getLimitResolutionHeight(
				GlobalFunction.getPhotoBookSize(mCurPhotoBook.m_nCoverType),
				100);
		layoutList = (LinearLayout) findViewById(R.id.layoutList);
		layoutLoading = (LinearLayout) findViewById(R.id.layoutLoading);
		mSelPhotoList = (LinearLayout) findViewById(R.id.selPhotoList);
		galleryList = (ScrollView) findViewById(R.id.GalleryList);
		ImageGrid = (GridView) findViewById(R.id.ImageGrid);

		findViewById(R.id.btnBack).setOnClickListener(this);
		findViewById(R.id.btnNext).setOnClickListener(this);
		findViewById(R.id.btnAllRemoveSelected).setOnClickListener(this);
		findViewById(R.id.btnAllSelect).setOnClickListener(this);
		findViewById(R.id.btnSNSPhone).setOnClickListener(this);
		findViewById(R.id.btnSNSKakao).setOnClickListener(this);
		findViewById(R.id.btnSNSGoogle).setOnClickListener(this);
		findViewById(R.id.btnSNSFacebook).setOnClickListener(this);
		findViewById(R.id.btnSNSInstagram).setOnClickListener(this);

		((Button) findViewById(R.id.btnAllSelect)).setVisibility(View.INVISIBLE);
		((Button) findViewById(R.id.btnAllRemoveSelected)).setVisibility(View.INVISIBLE);

		// With a single photo, the Next button and the bottom selection strip are hidden; in
		// replacement mode the tap handler in PhotoAdapter returns the result instead.
		if (IMG_COUNT == 1) {
			findViewById(R.id.btnNext).setVisibility(View.GONE);
			findViewById(R.id.layoutBottom).setVisibility(View.GONE);
		} else {
			findViewById(R.id.btnNext).setVisibility(View.VISIBLE);
			findViewById(R.id.layoutBottom).setVisibility(View.VISIBLE);
		}

		// The header text is switched to the selection title when the print gallery's shared list
		// already holds selections.
		if (GalleryContents.selectedThumbIds.size() > 0) {
			((TextView) findViewById(R.id.txtDetailTitle)).setText("사진선택");
		}

		// Cell width is the screen width minus one spacing per gap (columns + 1), divided by the
		// column count. For example, a 1080 px screen with 3 columns and 10 px spacing gives (1080
		// - 40) / 3 = 346 px, with integer division dropping the remainder.
		Display display = getWindowManager().getDefaultDisplay();
		m_nItemWidth = (display.getWidth()
				- getResources().getDimensionPixelSize(R.dimen.grid_item_spacing)
				* (getResources().getInteger(R.integer.grid_col_count) + 1))
				/ getResources().getInteger(R.integer.grid_col_count);
		// The adapter is attached before the gallery loads, so later notifyDataSetChanged calls
		// have a target. TaskInitGalleryProcess then scans MediaStore off the UI thread and
		// triggers mGetWidHandler to draw the folder list, while showSelInfo reflects any
		// selection already in the shared list.
		showGridView();
		new TaskInitGalleryProcess().execute();
		mloadingImageHandler.sendEmptyMessage(0);
		showSelInfo();
	}

	/**
	 * Rebuilds PhotoBookContents.albumDirs and albumFiles from MediaStore, newest taken date
	 * first. It runs on the background task at start and again on the UI thread whenever a folder
	 * is tapped. It returns false only when the query yields no cursor, in which case the activity
	 * is already finishing.
	 */
	public boolean initGalleryList() {
		try {
			// Both shared vectors are cleared first so that a rescan does not duplicate entries.
			PhotoBookContents.albumDirs.clear();
			PhotoBookContents.albumFiles.clear();

			String[] proj = {
					MediaStore.Images.Media._ID,
					MediaStore.Images.Media.DATA,
					MediaStore.Images.Media.SIZE,
					"datetaken"};
			// datetaken is requested by its raw column name and sorted descending, so files come
			// out newest first within every folder.
			m_cursor = getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, proj,
					null, null, "datetaken desc");

			if (m_cursor == null) {
				finish();
				return false;
			}

			int lirColID = m_cursor.getColumnIndex(MediaStore.Images.Media._ID);
			int sizeColID = m_cursor.getColumnIndex(MediaStore.Images.Media.SIZE);
			int pathColID = m_cursor.getColumnIndex(MediaStore.Images.Media.DATA);
			int dateID = m_cursor.getColumnIndex("datetaken");

			count = m_cursor.getCount();
			for (int n = 0; n < count; n++) {
				m_cursor.moveToPosition(n);
				// The thumbnail id is the MediaStore _ID read as an int and widened to long.
				long lirID = m_cursor.getInt(lirColID);
				AlbumFile file = new AlbumFile();
				file.m_lThumbnailId = m_cursor.getInt(lirColID);
				file.m_lSize = m_cursor.getLong(sizeColID);
				// getColumnIndex returns -1 for an unknown column, so the date fields stay unset
				// when the provider lacks datetaken.
				if (dateID != -1) {
					file.m_lTokenDate = m_cursor.getLong(dateID);
					file.m_strTakenDate = GlobalFunction.getDateString(new Date(file.m_lTokenDate));
				}
				// Files whose path setImagePathInfo rejects are skipped entirely and never appear
				// in any folder.
				if (file.setImagePathInfo(m_cursor.getString(pathColID))) {
					// The folder path is the full path cut just before the file name; for example,
					// /sdcard/DCIM/Camera/a.jpg gives /sdcard/DCIM/Camera/.
					int idx = file.m_strFullPath.lastIndexOf(file.m_strName);
					String filePath = file.m_strFullPath.substring(0, idx);
					// A negative id means no folder with this path has been recorded yet. The new
					// folder then takes the cursor position n as its id, which also makes this
					// first file its cover thumbnail.
					int nDirId = PhotoBookContents.getAlbumDirId(filePath);
					if (nDirId < 0) {
						AlbumDir dir = new AlbumDir();
						dir.m_nId = n;
						dir.m_strFullPath = filePath;
						dir.m_strName = file.m_strFolderName;
						dir.m_lMainThumbnailId = lirID;
						dir.m_nFileCnt = 1;
						if (PhotoBookContents.albumDirs == null)
							PhotoBookContents.albumDirs = new Vector();
						PhotoBookContents.albumDirs.add(dir);
						nDirId = n;
					}
					file.m_nDirId = nDirId;
					PhotoBookContents.albumFiles.add(file);
				}
			}
		} catch (Exception e) {
			return true;
		} finally {
			// The finally block closes the cursor on every exit from the try, including after an
			// exception.
			if (m_cursor != null) {
				m_cursor.close();
			}
		}
		return true;
	}

	/**
	 * Draws one row per album folder into layoutList, showing the folder's name, file count and
	 * cover image, and wires taps to open that folder in the grid. It must run on the UI thread
	 * after albumDirs is filled; mGetWidHandler delays the first call until the list has a width.
	 */
	private void GalleryList() {
		if (PhotoBookContents.selectedThumbIds.size() > 0) {
			((TextView) findViewById(R.id.txtDetailTitle)).setText("사진선택");
		}
		layoutList.removeAllViews();
		int nCount = PhotoBookContents.albumDirs.size();
		LayoutInflater inflater = LayoutInflater.from(this);
		int pos = 0;

		// pos advances with n so that the last row can hide its splitter line.
		for (int n = 0; n < nCount; n++, pos++) {
			View view = inflater.inflate(R.layout.selgallery_item, null);
			ImageView thumbImg = (ImageView) view.findViewById(R.id.imgGalleryPhoto);
			AlbumDir dir = PhotoBookContents.albumDirs.elementAt(n);

			((TextView) view.findViewById(R.id.txtGalleryName)).setText(dir.m_strName);
			((TextView) view.findViewById(R.id.txtTotalCount)).setText(String.valueOf(dir.m_nFileCnt)
					+ "장");

			try {
				// Any exception or OutOfMemoryError raised while loading the cover is printed, and
				// the row is still added without an image.
				String path = "file://" + PhotoBookContents.getAlbumFileByThumbId(dir.m_lMainThumbnailId).m_strFullPath;
				imageLoader.displayImage(path, thumbImg, options, null);
			} catch (Exception e) {
				e.printStackTrace();
			} catch (OutOfMemoryError e) {
				e.printStackTrace();
			}

			// The folder id is stored as the tag so that the listener can read which folder was
			// tapped.
			view.findViewById(R.id.relativeGallery).setTag(dir.m_nId);
			// On a tap, the view switches from the folder list to the grid, rescans MediaStore,
			// then collects the albumFiles indexes of this folder into m_arrFileIndexs for
			// PhotoAdapter. Sizes are read from the file only when MediaStore left the width or
			// height at 0, so the grid checks work with real dimensions.
			view.findViewById(R.id.relativeGallery).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					m_nSelectedDirId = (Integer) v.getTag();

					galleryList.setVisibility(View.GONE);
					ImageGrid.setVisibility(View.VISIBLE);
					if (IMG_COUNT != 1) {
						((Button) findViewById(R.id.btnAllSelect)).setVisibility(View.VISIBLE);
						((Button) findViewById(R.id.btnAllRemoveSelected)).setVisibility(View.VISIBLE);
					}

					// initGalleryList rebuilds albumFiles, so the indexes collected below refer to
					// the fresh vector; here it runs on the UI thread.
					initGalleryList();

					if (PhotoBookContents.albumFiles == null) {
						return;
					}

					m_nSelCntInCurFolder = 0;
					// The array is sized by getFileCntInDir and filled in albumFiles order, which
					// is newest first.
					m_arrFileIndexs = new int[PhotoBookContents.getFileCntInDir(m_nSelectedDirId)];
					int cnt = 0;
					int size = PhotoBookContents.albumFiles.size();
					for (int n = 0; n < size; n++) {
						AlbumFile file = PhotoBookContents.albumFiles.elementAt(n);
						if (file.m_nDirId == m_nSelectedDirId) {
							if (file.m_nWidth == 0 || file.m_nHeight == 0) {
								file.setImageSizeFromFile();
							}
							m_arrFileIndexs[cnt++] = n;
						}
					}
				}
			});

			view.setTag(dir.m_nId);
			// The whole row view gets the same handler as relativeGallery, so a tap anywhere on
			// the row opens the folder.
			view.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					m_nSelectedDirId = (Integer) v.getTag();

					galleryList.setVisibility(View.GONE);
					ImageGrid.setVisibility(View.VISIBLE);
					if (IMG_COUNT != 1) {
						((Button) findViewById(R.id.btnAllSelect)).setVisibility(View.VISIBLE);
						((Button) findViewById(R.id.btnAllRemoveSelected)).setVisibility(View.VISIBLE);
					}
					initGalleryList();

					if (PhotoBookContents.albumFiles == null) {
						return;
					}

					m_nSelCntInCurFolder = 0;
					m_arrFileIndexs = new int[PhotoBookContents.getFileCntInDir(m_nSelectedDirId)];
					int cnt = 0;
					int size = PhotoBookContents.albumFiles.size();
					for (int n = 0; n < size; n++) {
						AlbumFile file = PhotoBookContents.albumFiles.elementAt(n);
						if (file.m_nDirId == m_nSelectedDirId) {
							if (file.m_nWidth == 0 || file.m_nHeight == 0) {
								file.setImageSizeFromFile();
							}
							m_arrFileIndexs[cnt++] = n;
						}
					}
				}
			});
			if (pos == nCount - 1) {
				view.findViewById(R.id.layoutSplitter).setVisibility(View.GONE);
			}

			layoutList.addView(view, ViewGroup.LayoutParams.MATCH_PARENT,
					ViewGroup.LayoutParams.WRAP_CONTENT);
		}
	}

	/**
	 * Rebuilds the bottom strip from PhotoImageContents.selectedThumbIds, adding one thumbnail
	 * plus a 3 dp spacer per selection, and updates the selected-over-required counter. It is
	 * called after every selection change so that the strip, counter and grid stay in step.
	 */
	private void showSelInfo() {
		mSelPhotoList.removeAllViews();
		LayoutInflater inflater = LayoutInflater.from(this);
		for (int i = 0; i < PhotoImageContents.selectedThumbIds.size(); i++) {

			final SelThumb selThumb = PhotoImageContents.selectedThumbIds.get(i);
			View view = inflater.inflate(R.layout.selphoto_selitem, null);
			String path;

			// Type 0 is a phone photo looked up by thumbnail id. Any other Type indexes
			// PhotoImageContents.SNS and uses ThumbIds as a position in that source's SNSFiles.
			// Entries whose album file cannot be found are skipped, so the strip can be shorter
			// than the list.
			if (selThumb.Type == 0) {
				AlbumFile file = PhotoBookContents.getAlbumFileByThumbId(selThumb.ThumbIds);
				if (file == null) {
					continue;
				}
				path = "file://" + file.m_strFullPath;
			} else {
				SNSImageFile file = PhotoImageContents.SNS
						.elementAt(selThumb.Type)
						.SNSFiles
						.elementAt(selThumb.ThumbIds.intValue());
				if (file == null) {
					continue;
				}
				// SNS items show their small URL rather than a local path.
				path = file.m_strSmallUrl;
			}
			try {
				imageLoader.displayImage(path, (ImageView) view.findViewById(R.id.thumbImage),
						options, null);
			} catch (OutOfMemoryError e) {
				e.printStackTrace();
			}
			mSelPhotoList.addView(view);

			View splitter = new View(this);
			ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(GlobalFunction.dip2px(this, 3.0f),
					ViewGroup.LayoutParams.MATCH_PARENT);
			splitter.setLayoutParams(params);
			mSelPhotoList.addView(splitter);

			// Delete removes this selection from the shared list and redraws the strip and grid.
			// It then walks the children of layoutList for an ImageView tagged with a Long equal
			// to the thumb id, clears its drawable and stops at the first match.
			view.findViewById(R.id.btnSelItemDelete).setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					PhotoImageContents.Remove(PhotoImageContents.selectedThumbIds, selThumb);
					showSelInfo();
					showGridView();
					for (int i = 0; i < layoutList.getChildCount(); i++) {
						View v1 = layoutList.getChildAt(i);
						if (v1 instanceof LinearLayout) {
							LinearLayout l = ((LinearLayout) v1);
							for (int j = 0; j < l.getChildCount(); j++) {
								View v2 = l.getChildAt(j);
								if (v2 instanceof ImageView) {
									ImageView iv = (ImageView) v2;
									Log.e("PhotoSelectImage", (Long) iv.getTag() + ", "
											+ selThumb.ThumbIds);
									if (((Long) iv.getTag()).equals(selThumb.ThumbIds)) {
										iv.setImageDrawable(null);
										return;
									}
								}
							}
						}
					}
				}
			});
		}
		// The counter is set only when the layout contains txtSelInfo. It shows the selected count
		// over IMG_COUNT in two colours; for example, 3 chosen of 20 reads 3장 / 20장.
		if (null != findViewById(R.id.txtSelInfo)) {
			if (PhotoImageContents.selectedThumbIds != null) {
				((TextView) findViewById(R.id.txtSelInfo)).setText(Html.fromHtml("<font color='#ffc73c'>" + PhotoImageContents.selectedThumbIds.size() + "</font>장 / <font color='#ffffff'>" + IMG_COUNT + "</font>장"));

				if (GalleryContents.selectedThumbIds.size() > 0) {
					((TextView) findViewById(R.id.txtDetailTitle)).setText("사진선택");
				} else {
					((TextView) findViewById(R.id.txtDetailTitle)).setText("사진선택");
				}

				final HorizontalScrollView selScrollView =
						(HorizontalScrollView) findViewById(R.id.selScrollView);
				// The scroll is posted so that it runs after the strip is laid out with its new
				// children, which brings the last-added selection into view.
				selScrollView.post(new Runnable() {
					@Override
					public void run() {
						selScrollView.fullScroll(HorizontalScrollView.FOCUS_RIGHT);
					}
				});
			}
		}
	}

	/**
	 * Re-posts itself every 50 ms until layoutList has a non-zero width, then builds the folder
	 * list, removes any pending message 0 on mloadingImageHandler and hides the loading layout.
	 * TaskInitGalleryProcess.onPostExecute starts it.
	 */
	private final Handler mGetWidHandler = new Handler(new Handler.Callback() {
		@Override
		public boolean handleMessage(Message msg) {
			// wait until the list has been laid out
			if (layoutList.getWidth() <= 0) {
				mGetWidHandler.sendEmptyMessageDelayed(0, 50);
			} else {
				GalleryList();
				mloadingImageHandler.removeMessages(0);
				findViewById(R.id.layoutLoading).setVisibility(View.GONE);
			}
			return true;
		}
	});

	/**
	 * Runs initGalleryList on a worker thread. initResult is written in doInBackground and read in
	 * onPostExecute, which AsyncTask runs afterwards on the UI thread.
	 */
	private class TaskInitGalleryProcess extends AsyncTask<Void, Void, Void> {
		boolean initResult = false;

		@Override
		public void onPreExecute() {

		}

		@Override
		public void onPostExecute(Void result) {
			// A cancelled task neither starts the width poll nor shows the toast.
			if (isCancelled()) return;
			mGetWidHandler.sendEmptyMessage(0);
			if (!initResult) {
				Toast.makeText(PhotoSelectMainActivity.this, "내장 메모리 연결을 해제하신후 사용해 주십시오.",
						Toast.LENGTH_SHORT).show();
			}
		}

		@Override
		protected Void doInBackground(Void... params) {
			initResult = initGalleryList();
			return null;
		}
	}

	/**
	 * Creates and attaches the adapter on the first call; later calls only ask the grid to rebind
	 * with the current source and folder.
	 */
	private void showGridView() {
		if (m_photoAdapter == null) {
			m_photoAdapter = new PhotoAdapter();
			ImageGrid.setAdapter(m_photoAdapter);
		} else {
			m_photoAdapter.notifyDataSetChanged();
		}
	}

	/**
	 * Feeds the grid either from the phone folder named by m_nSelectedDirId or from the SNS source
	 * in m_nFromSNS. It marks selected cells with the disImage overlay and treats a tap as select
	 * or deselect after running the same checks as the bulk path.
	 */
	private class PhotoAdapter extends BaseAdapter {
		private LayoutInflater mInflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		public PhotoAdapter() {
		}

		@Override
		public int getCount() {
			// The count is read live from the shared data, so changing m_nFromSNS or
			// m_nSelectedDirId and then calling notifyDataSetChanged is enough to switch the grid.
			if (m_nFromSNS == 0) {
				return PhotoBookContents.getFileCntInDir(m_nSelectedDirId);
			} else {
				return PhotoImageContents.SNS
						.elementAt(m_nFromSNS)
						.Image_count;
			}
		}

		@Override
		public Object getItem(int position) {
			return null;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Only fresh cells are inflated and sized to the square width; recycled views keep the
			// layout params they already have.
			if (convertView == null) {
				convertView = mInflater.inflate(R.layout.selphoto_item, null);
				convertView.setLayoutParams(new GridView.LayoutParams(m_nItemWidth, m_nItemWidth));
			}

			// A new SelThumb is built on every bind and stored as the view's tag, so the click
			// handler reads the item currently shown rather than a captured position.
			SelThumb curThumb = new SelThumb();
			curThumb.Type = m_nFromSNS;
			String path;
			if (m_nFromSNS == 0) {
				// In phone mode the position goes through m_arrFileIndexs to reach the albumFiles
				// index.
				AlbumFile file = PhotoBookContents.albumFiles.elementAt(m_arrFileIndexs[position]);
				path = "file://" + file.m_strFullPath;
				curThumb.ThumbIds = file.m_lThumbnailId;
			} else {
				SNSImageFile file = PhotoImageContents.SNS
						.elementAt(m_nFromSNS)
						.SNSFiles
						.elementAt(position);
				path = file.m_strSmallUrl;
				curThumb.ThumbIds = file.m_lThumbnailId;
			}
			try {
				imageLoader.displayImage(path, (ImageView) convertView.findViewById(R.id.thumbImage),
						options, null);
			} catch (OutOfMemoryError e) {
				e.printStackTrace();
			}
			// The overlay is decided on every bind from Contains on the shared list, so a recycled
			// cell does not keep the previous item's overlay.
			if (PhotoImageContents.Contains(PhotoImageContents.selectedThumbIds, curThumb)) {
				convertView.findViewById(R.id.disImage).setVisibility(View.VISIBLE);
			} else {
				convertView.findViewById(R.id.disImage).setVisibility(View.GONE);
			}
			convertView.setTag(curThumb);
			convertView.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					SelThumb curThumb = (SelThumb) v.getTag();
					AlbumFile albumFile = null;
					SNSImageFile snsFile = null;
					if (curThumb.Type == 0) {
						albumFile = PhotoBookContents.getAlbumFileByThumbId(curThumb.ThumbIds);
					} else {
						snsFile = PhotoImageContents.SNS
								.elementAt(curThumb.Type)
								.getSNSFileByThumbId(curThumb.ThumbIds);
					}
					// Deselecting runs no checks; the file's m_bSelected flag, the overlay, the
					// shared list and the strip are all updated together.
					if (PhotoImageContents.Contains(PhotoImageContents.selectedThumbIds, curThumb)) {
						if (curThumb.Type == 0) {
							albumFile.m_bSelected = false;
						} else {
							snsFile.m_bSelected = false;
						}
						v.findViewById(R.id.disImage).setVisibility(View.GONE);
						PhotoImageContents.Remove(PhotoImageContents.selectedThumbIds, curThumb);
						showSelInfo();
					} else {
						// Once IMG_COUNT items are chosen, new picks are refused with an alert
						// until one is removed.
						if (PhotoImageContents.selectedThumbIds.size() == IMG_COUNT) {
							ShowAlertDialog(IMG_COUNT + "장의 사진을 선택해 주십시오.");
						} else {
							PhotoLowDimensionDlg dlg;
							int imageWidth, imageHeight;
							String imagePath, imageExt, imageUrl;
							long imageSize = 0;
							if (curThumb.Type == 0) {
								imageWidth = albumFile.m_nWidth;
								imageHeight = albumFile.m_nHeight;
								imageExt = albumFile.m_strFileExtension;
								imagePath = albumFile.m_strFullPath;
								imageUrl = albumFile.m_strFullPath;
								imageSize = albumFile.m_lSize;
							} else {
								imageWidth = snsFile.m_nWidth;
								imageHeight = snsFile.m_nHeight;
								imageExt = snsFile.m_strFileExtension;
								imagePath =
										GlobalConst.PHOTO_FROM_SNS_DIR[curThumb.Type] + snsFile.m_strName;
								imageUrl = snsFile.m_strOriginalUrl;
								// SNS files get a fixed size of exactly 30 MiB (30 × 1024 × 1024),
								// which equals the limit, so the SIZE test below never rejects
								// them.
								imageSize = 31457280L;
							}

							// compare dimensions in portrait orientation
							if (imageWidth > imageHeight) {
								int temp = imageWidth;
								imageWidth = imageHeight;
								imageHeight = temp;
							}

							dlg = new PhotoLowDimensionDlg(PhotoSelectMainActivity.this);
							if (curThumb.Type == 0) {
								dlg.mFromSNS = false;
							} else {
								dlg.mFromSNS = true;
							}
							dlg.Width = imageWidth;
							dlg.Height = imageHeight;
							// The checks run in order, and the first failure opens the dialog in
							// single-item mode with a reason code. LOW: the short or long side is
							// under MIN_WIDTH or MIN_HEIGHT, tested only when m_bResCheck is set.
							// PNG: the extension is not jpg, jpeg or png in any letter case. HIGH:
							// a side exceeds 13000. SIZE: the file is over 31457280 bytes. For
							// example, 4000×3000 is tested as 3000×4000.
							if (m_bResCheck &&
									(imageWidth < MIN_WIDTH || imageHeight < MIN_HEIGHT)) {
								dlg.MIN_WIDTH = MIN_WIDTH;
								dlg.MIN_HEIGHT = MIN_HEIGHT;
								dlg.mSelThumsArray.add(imageUrl);
								dlg.mSelReasons.add("LOW");
								dlg.selectOneMode = true;
								dlg.show();
							} else if (imageExt.toLowerCase().equals("jpg") == false &&
									imageExt.toLowerCase().equals("jpeg") == false &&
									imageExt.toLowerCase().equals("png") == false) {
								dlg.MIN_WIDTH = MIN_WIDTH;
								dlg.MIN_HEIGHT = MIN_HEIGHT;
								dlg.mSelThumsArray.add(imageUrl);
								dlg.mSelReasons.add("PNG");
								dlg.selectOneMode = true;
								dlg.show();
							} else if (imageWidth > 13000 ||
									imageHeight > 13000) {
								dlg.MIN_WIDTH = MIN_WIDTH;
								dlg.MIN_HEIGHT = MIN_HEIGHT;
								dlg.mSelThumsArray.add(imageUrl);
								dlg.mSelReasons.add("HIGH");
								dlg.selectOneMode = true;
								dlg.show();
							} else if (imageSize > 31457280L) {
								dlg.mSelThumsArray.add(imageUrl);
								dlg.mSelReasons.add("SIZE");
								dlg.selectOneMode = true;
								dlg.show();
							} else {
								// Passing every check marks the file, shows the overlay, appends
								// it to the shared list and refreshes the strip.
								if (curThumb.Type == 0) {
									albumFile.m_bSelected = true;
								} else {
									snsFile.m_bSelected = true;
								}
								v.findViewById(R.id.disImage).setVisibility(View.VISIBLE);
								PhotoImageContents.selectedThumbIds.add(curThumb);
								showSelInfo();

								// In replacement mode the first accepted photo ends the screen.
								// SNS selections whose original is not yet in PHOTO_FROM_SNS_DIR
								// are queued for download first, and the result is then sent from
								// DownloadImage.onPostExecute.
								if (IMG_COUNT == 1 &&
										PhotoImageContents.selectedThumbIds.size() == IMG_COUNT
										&& CHANGE_PHOTOBOOK_PHOTO) {
									ArrayList<String> fromSNSFileList = new ArrayList<String>();
									ArrayList<String> toSNSFileList = new ArrayList<String>();
									for (int i = 0; i < PhotoImageContents.selectedThumbIds.size(); i++) {
										SelThumb thumb = PhotoImageContents.selectedThumbIds.get(i);
										if (thumb.Type != 0) {
											SNSImageFile file = PhotoImageContents.SNS
													.elementAt(thumb.Type)
													.SNSFiles
													.elementAt(thumb.ThumbIds.intValue());
											if (!FileManager.isFileExist(new File(GlobalConst.PHOTO_FROM_SNS_DIR[thumb.Type] + file.m_strName))) {
												fromSNSFileList.add(file.m_strOriginalUrl);
												toSNSFileList.add(GlobalConst.PHOTO_FROM_SNS_DIR[thumb.Type] + file.m_strName);
											}
										}
									}
									PhotoBookFile selFile = new PhotoBookFile();
									selFile.m_nThumbId = curThumb.ThumbIds;
									selFile.m_strFilePath = imagePath;
									// Rotation is read from the EXIF data at imagePath; for an SNS
									// file that has not been downloaded yet, DownloadImage reads
									// it again after saving.
									selFile.m_nRotation = Utils.GetExifOrientation(imagePath);
									if (curThumb.Type == 0) {
										selFile.m_strTakenDate = albumFile.m_strTakenDate;
									} else {
										selFile.m_strTakenDate = snsFile.m_strTakenDate;
									}

									if (fromSNSFileList.size() != 0) {
										DownloadImage dTask = new DownloadImage();
										dTask.url_List = fromSNSFileList;
										dTask.filePath = toSNSFileList;
										dTask.photoFile = selFile;
										dTask.execute();
									} else {
										// With nothing to download, the file is returned under
										// SelFile with RESULT_OK and the screen closes without an
										// animation.
										Intent intent = new Intent();
										intent.putExtra("SelFile", selFile);
										setResult(RESULT_OK, intent);
										finish();
										overridePendingTransition(0, 0);
									}
								}
							}
						}
					}
				}
			});
			return convertView;
		}
	}

	/**
	 * Handles every button registered in onCreate: the source buttons change m_nFromSNS and the
	 * visible panel, and the others act on the shared selection.
	 */
	public void onClick(View v) {
		switch (v.getId()) {
			// Phone returns to the folder list and hides the grid; the adapter is refreshed so
			// that it reflects the phone source when a folder is opened again.
			case R.id.btnSNSPhone:
				m_nFromSNS = SNS_PHONE;
				galleryList.setVisibility(View.VISIBLE);
				((Button) findViewById(R.id.btnAllSelect)).setVisibility(View.INVISIBLE);
				((Button) findViewById(R.id.btnAllRemoveSelected)).setVisibility(View.INVISIBLE);
				ImageGrid.setVisibility(View.GONE);
				m_photoAdapter.notifyDataSetChanged();
				SelCategoryIcon();
				break;

			case R.id.btnSNSKakao:
				if (IMG_COUNT != 1) {
					((Button) findViewById(R.id.btnAllSelect)).setVisibility(View.VISIBLE);
					((Button) findViewById(R.id.btnAllRemoveSelected)).setVisibility(View.VISIBLE);
				}
				// An SNS source with no images yet launches its login screen, and onActivityResult
				// switches to that source on RESULT_OK. When images are already loaded, the grid
				// switches immediately; the other three SNS buttons follow the same flow.
				if (PhotoImageContents.SNS.elementAt(SNS_KAKAO).Image_count == 0) {
					Intent intent = new Intent(this, KakaoLoginActivity.class);
					startActivityForResult(intent, RESULT_CODE_FOR_SNS_KAKAO);
					overridePendingTransition(0, 0);
				} else {
					m_nFromSNS = SNS_KAKAO;
					ImageGrid.setVisibility(View.VISIBLE);
					m_photoAdapter.notifyDataSetChanged();
					SelCategoryIcon();
				}
				break;
			case R.id.btnSNSGoogle:
				if (IMG_COUNT != 1) {
					((Button) findViewById(R.id.btnAllSelect)).setVisibility(View.VISIBLE);
					((Button) findViewById(R.id.btnAllRemoveSelected)).setVisibility(View.VISIBLE);
				}
				if (PhotoImageContents.SNS.elementAt(SNS_GOOGLE).Image_count == 0) {
					Intent intent = new Intent(this, GoogleSignInActivity.class);
					startActivityForResult(intent, RESULT_CODE_FOR_SNS_GOOGLE);
					overridePendingTransition(0, 0);
				} else {
					m_nFromSNS = SNS_GOOGLE;
					ImageGrid.setVisibility(View.VISIBLE);
					m_photoAdapter.notifyDataSetChanged();
					SelCategoryIcon();
				}
				break;
			case R.id.btnSNSFacebook:
				if (IMG_COUNT != 1) {
					((Button) findViewById(R.id.btnAllSelect)).setVisibility(View.VISIBLE);
					((Button) findViewById(R.id.btnAllRemoveSelected)).setVisibility(View.VISIBLE);
				}
				if (PhotoImageContents.SNS.elementAt(SNS_FACEBOOK).Image_count == 0) {
					Intent intent = new Intent(this, FacebookLoginActivity.class);
					startActivityForResult(intent, RESULT_CODE_FOR_SNS_FACEBOOK);
					overridePendingTransition(0, 0);
				} else {
					m_nFromSNS = SNS_FACEBOOK;
					ImageGrid.setVisibility(View.VISIBLE);
					m_photoAdapter.notifyDataSetChanged();
					SelCategoryIcon();
				}
				break;
			case R.id.btnSNSInstagram:
				if (IMG_COUNT != 1) {
					((Button) findViewById(R.id.btnAllSelect)).setVisibility(View.VISIBLE);
					((Button) findViewById(R.id.btnAllRemoveSelected)).setVisibility(View.VISIBLE);
				}
				if (PhotoImageContents.SNS.elementAt(SNS_INSTAGRAM).Image_count == 0) {
					Intent intent = new Intent(this, InstagramLoginActivity.class);
					startActivityForResult(intent, RESULT_CODE_FOR_SNS_INSTAGRAM);
					overridePendingTransition(0, 0);
				} else {
					m_nFromSNS = SNS_INSTAGRAM;
					ImageGrid.setVisibility(View.VISIBLE);
					m_photoAdapter.notifyDataSetChanged();
					SelCategoryIcon();
				}
				break;

			// Select-all first runs the checks over the current folder or source without selecting
			// anything, gathering each rejected item and its reason into one dialog; items already
			// selected are not checked. If any item was rejected, the dialog is shown and
			// selAllFiles runs when it is dismissed, unless the dialog reports mIsDirty; otherwise
			// selAllFiles runs at once.
			case R.id.btnAllSelect: {
				// Nothing is done when the required count is already reached.
				if (PhotoImageContents.selectedThumbIds.size() == IMG_COUNT) {
					return;
				}
				int imgCount = 0;
				if (m_nFromSNS == SNS_PHONE) {
					imgCount = PhotoBookContents.getFileCntInDir(m_nSelectedDirId);
				} else {
					imgCount = PhotoImageContents.SNS.elementAt(m_nFromSNS).Image_count;
				}

				PhotoLowDimensionDlg dlg = new PhotoLowDimensionDlg(this);
				for (int i = 0; i < imgCount; i++) {
					AlbumFile file = null;
					SNSImageFile tempFile = null;
					SelThumb thumb = new SelThumb();
					int imageWidth, imageHeight;
					String imageExt, imageUrl;
					long imageSize = 0;

					if (m_nFromSNS == SNS_PHONE) {
						file = PhotoBookContents.albumFiles.elementAt(m_arrFileIndexs[i]);
						thumb.ThumbIds = file.m_lThumbnailId;
						thumb.Type = SNS_PHONE;
						imageWidth = file.m_nWidth;
						imageHeight = file.m_nHeight;
						imageExt = file.m_strFileExtension;
						imageUrl = file.m_strFullPath;
						imageSize = file.m_lSize;
					} else {
						tempFile = PhotoImageContents.SNS
								.elementAt(m_nFromSNS)
								.SNSFiles
								.get(i);
						thumb.ThumbIds = tempFile.m_lThumbnailId;
						thumb.Type = m_nFromSNS;
						imageWidth = tempFile.m_nWidth;
						imageHeight = tempFile.m_nHeight;
						imageExt = tempFile.m_strFileExtension;
						imageUrl = tempFile.m_strOriginalUrl;
						imageSize = 31457280L;
					}
					if (thumb.Type == 0) {
						dlg.mFromSNS = false;
					} else {
						dlg.mFromSNS = true;
					}
					dlg.Width = imageWidth;
					dlg.Height = imageHeight;
					if (!PhotoImageContents.Contains(PhotoImageContents.selectedThumbIds, thumb)) {
						if (imageWidth > imageHeight) {
							int temp = imageWidth;
							imageWidth = imageHeight;
							imageHeight = temp;
						}

						// Here the extension test comes before the resolution test, so a small
						// file that is not jpg, jpeg or png is reported as PNG rather than LOW; a
						// single tap tests in the opposite order.
						if (imageExt.toLowerCase().equals("jpg") == false &&
								imageExt.toLowerCase().equals("jpeg") == false &&
								imageExt.toLowerCase().equals("png") == false) {
							dlg.mSelThumsArray.add(imageUrl);
							dlg.mSelReasons.add("PNG");
						} else if (m_bResCheck &&
								(imageWidth < MIN_WIDTH || imageHeight < MIN_HEIGHT)) {
							dlg.mSelThumsArray.add(imageUrl);
							dlg.mSelReasons.add("LOW");
						} else if (imageWidth > 13000
								|| imageHeight > 13000) {
							dlg.mSelThumsArray.add(imageUrl);
							dlg.mSelReasons.add("HIGH");
						} else if (imageSize > 31457280L) {
							dlg.mSelThumsArray.add(imageUrl);
							dlg.mSelReasons.add("SIZE");
						}
					}
				}
				if (dlg.mSelThumsArray.size() > 0) {
					dlg.MIN_WIDTH = MIN_WIDTH;
					dlg.MIN_HEIGHT = MIN_HEIGHT;
					dlg.show();
					dlg.setOnDismissListener(new DialogInterface.OnDismissListener() {
						@Override
						public void onDismiss(DialogInterface dialogInterface) {
							PhotoLowDimensionDlg dlg = (PhotoLowDimensionDlg) dialogInterface;
							if (null == dlg) return;
							if (dlg.mIsDirty) return;
							selAllFiles();
						}
					});
				} else {
					selAllFiles();
				}
				break;
			}
			// Clears the m_bSelected flag of every selected phone or SNS file before emptying the
			// shared list, then redraws the strip and grid.
			case R.id.btnAllRemoveSelected:
				for (int i = 0; i < PhotoImageContents.selectedThumbIds.size(); i++) {
					SelThumb curThumb = PhotoImageContents.selectedThumbIds.get(i);
					if (curThumb.Type == 0) {
						AlbumFile file = PhotoBookContents.getAlbumFileByThumbId(curThumb.ThumbIds);
						file.m_bSelected = false;
					} else {
						SNSImageFile file = PhotoImageContents.SNS
								.elementAt(curThumb.Type)
								.SNSFiles
								.elementAt(curThumb.ThumbIds.intValue());
						file.m_bSelected = false;
					}
				}
				PhotoImageContents.selectedThumbIds.clear();
				showSelInfo();
				m_photoAdapter.notifyDataSetChanged();
				break;
			case R.id.btnBack:
				onBackPressed();
				break;

			// Next requires exactly IMG_COUNT selections. It rebuilds mCurPhotoBook.m_vtPhotoFiles
			// from them and returns the book once any missing SNS originals have been downloaded.
			case R.id.btnNext:
				if (PhotoImageContents.selectedThumbIds.size() == 0) {
					AlertDlg dlg = new AlertDlg(PhotoSelectMainActivity.this, "사진을 선택해 주십시오.");
					dlg.show();
					return;
				}
				if (PhotoImageContents.selectedThumbIds.size() != IMG_COUNT) {
					AlertDlg dlg = new AlertDlg(PhotoSelectMainActivity.this, IMG_COUNT + "장을 선택해 주십시오.");
					dlg.show();
					return;
				}

				// The list is rebuilt from scratch so that the book holds only the current
				// selection.
				mCurPhotoBook.m_vtPhotoFiles.clear();
				// selIdx starts as the identity permutation, and each entry added below is read
				// through selIdx[i], so any swap changes the order of photos in the book.
				int selIdx[] = new int[PhotoImageContents.selectedThumbIds.size()];
				for (int i = 0; i < PhotoImageContents.selectedThumbIds.size(); i++) {
					selIdx[i] = i;
				}
				for (int i = 0; i < PhotoImageContents.selectedThumbIds.size(); i++) {
					SelThumb curThumb = PhotoImageContents.selectedThumbIds.get(i);
					PhotoBookFile selFile = new PhotoBookFile();

					if (curThumb.Type == 0) {
						AlbumFile file = PhotoBookContents.getAlbumFileByThumbId(curThumb.ThumbIds);
						Long TokenDate = file.m_lTokenDate;
						// With m_nPhotoOrder 0 the selection order is kept; with 1 or 2, taken
						// dates are compared with > or < respectively and selIdx entries may be
						// swapped.
						if (mCurPhotoBook.m_nPhotoOrder > 0) {
							int maxIndex = i;
							for (int j = i + 1; j < PhotoImageContents.selectedThumbIds.size(); j++) {
								SelThumb curThumb1 = PhotoImageContents.selectedThumbIds.get(i);
								AlbumFile file1 = PhotoBookContents.getAlbumFileByThumbId(curThumb1.ThumbIds);
								if ((mCurPhotoBook.m_nPhotoOrder == 1 && TokenDate > file1.m_lTokenDate)
										|| (mCurPhotoBook.m_nPhotoOrder == 2 && TokenDate < file1.m_lTokenDate)) {
									TokenDate = file1.m_lTokenDate;
									maxIndex = j;
								}
							}
							if (maxIndex != i) {
								int iTmp = selIdx[i];
								selIdx[i] = selIdx[maxIndex];
								selIdx[maxIndex] = iTmp;
							}
						}

						curThumb = PhotoImageContents.selectedThumbIds.get(selIdx[i]);
						file = PhotoBookContents.getAlbumFileByThumbId(curThumb.ThumbIds);
						selFile.m_nThumbId = file.m_lThumbnailId;
						selFile.m_strFilePath = file.m_strFullPath;
						// Phone photos take their EXIF rotation from the file on disk right away.
						selFile.m_nRotation = Utils.GetExifOrientation(file.m_strFullPath);
						selFile.m_strTakenDate = file.m_strTakenDate;
					} else {
						Long TokenDate = PhotoImageContents.SNS
								.elementAt(curThumb.Type)
								.SNSFiles
								.get(curThumb.ThumbIds.intValue())
								.m_lTokenDate;
						if (mCurPhotoBook.m_nPhotoOrder > 0) {
							int maxIndex = i;
							for (int j = i + 1; j < PhotoImageContents.selectedThumbIds.size(); j++) {
								SelThumb curThumb1 = PhotoImageContents.selectedThumbIds.get(i);
								SNSImageFile file1 = PhotoImageContents.SNS
										.elementAt(curThumb1.Type)
										.SNSFiles
										.get(curThumb1.ThumbIds.intValue());
								if ((mCurPhotoBook.m_nPhotoOrder == 1 && TokenDate > file1.m_lTokenDate)
										|| (mCurPhotoBook.m_nPhotoOrder == 2 && TokenDate < file1.m_lTokenDate)) {
									TokenDate = file1.m_lTokenDate;
									maxIndex = j;
								}
							}
							if (maxIndex != i) {
								int iTmp = selIdx[i];
								selIdx[i] = selIdx[maxIndex];
								selIdx[maxIndex] = iTmp;
							}
						}

						curThumb = PhotoImageContents.selectedThumbIds.get(selIdx[i]);
						SNSImageFile file = PhotoImageContents.SNS
								.elementAt(curThumb.Type)
								.SNSFiles
								.get(curThumb.ThumbIds.intValue());
						selFile.m_nThumbId = file.m_lThumbnailId;
						// SNS photos are recorded at their download path in PHOTO_FROM_SNS_DIR for
						// their Type, whether or not that file exists yet.
						selFile.m_strFilePath = GlobalConst.PHOTO_FROM_SNS_DIR[curThumb.Type] + file.m_strName;
						selFile.m_nRotation = Utils.GetExifOrientation(selFile.m_strFilePath);
						selFile.m_strTakenDate = file.m_strTakenDate;
					}

					mCurPhotoBook.m_vtPhotoFiles.add(selFile);
				}

				// Only SNS selections whose target file is missing are queued. URLs and target
				// paths are kept in parallel lists that share the same index.
				ArrayList<String> fromSNSFileList = new ArrayList<String>();
				ArrayList<String> toSNSFileList = new ArrayList<String>();
				for (int i = 0; i < PhotoImageContents.selectedThumbIds.size(); i++) {
					SelThumb curThumb = PhotoImageContents.selectedThumbIds.get(i);
					if (curThumb.Type != 0) {
						SNSImageFile file = PhotoImageContents.SNS
								.elementAt(curThumb.Type)
								.SNSFiles
								.elementAt(curThumb.ThumbIds.intValue());
						if (!FileManager.isFileExist(new File(GlobalConst.PHOTO_FROM_SNS_DIR[curThumb.Type] + file.m_strName))) {
							fromSNSFileList.add(file.m_strOriginalUrl);
							toSNSFileList.add(GlobalConst.PHOTO_FROM_SNS_DIR[curThumb.Type] + file.m_strName);
						}
					}
				}

				// When downloads are needed, DownloadImage.onPostExecute finishes the screen;
				// otherwise the book is returned at once under PHOTO_BOOK.
				if (fromSNSFileList.size() != 0) {
					DownloadImage dTask = new DownloadImage();
					dTask.url_List = fromSNSFileList;
					dTask.filePath = toSNSFileList;
					dTask.execute();
				} else {
					Intent intent = new Intent();
					intent.putExtra("PHOTO_BOOK", mCurPhotoBook);
					setResult(RESULT_OK, intent);
					finish();
					overridePendingTransition(0, 0);
				}
				break;
		}
	}

	/**
	 * Adds, in grid order, every item of the current folder or source that is not yet selected and
	 * passes all the checks, stopping when the list reaches IMG_COUNT. For example, with IMG_COUNT
	 * 20 and 15 already chosen, at most 5 are added, and rejected files are skipped silently. The
	 * strip and grid are redrawn at the end.
	 */
	private void selAllFiles() {
		int imgCount;
		if (m_nFromSNS == SNS_PHONE) {
			imgCount = PhotoBookContents.getFileCntInDir(m_nSelectedDirId);
		} else {
			imgCount = PhotoImageContents.SNS.elementAt(m_nFromSNS).Image_count;
		}
		for (int i = 0; i < imgCount; i++) {
			// The cap is checked before each item, so nothing is added when the list was already
			// full.
			if (PhotoImageContents.selectedThumbIds.size() >= IMG_COUNT) {
				break;
			}

			AlbumFile imageFile = null;
			SNSImageFile tempFile = null;
			SelThumb thumb = new SelThumb();
			int imageWidth, imageHeight;
			String imageExt;
			long imageSize = 0;
			if (m_nFromSNS == SNS_PHONE) {
				imageFile = PhotoBookContents.albumFiles.elementAt(m_arrFileIndexs[i]);
				imageWidth = imageFile.m_nWidth;
				imageHeight = imageFile.m_nHeight;
				thumb.Type = SNS_PHONE;
				thumb.ThumbIds = imageFile.m_lThumbnailId;
				imageExt = imageFile.m_strFileExtension;
				imageSize = imageFile.m_lSize;
			} else {
				tempFile = PhotoImageContents.SNS
						.elementAt(m_nFromSNS)
						.SNSFiles
						.get(i);
				imageWidth = tempFile.m_nWidth;
				imageHeight = tempFile.m_nHeight;
				thumb.Type = m_nFromSNS;
				thumb.ThumbIds = tempFile.m_lThumbnailId;
				imageExt = tempFile.m_strFileExtension;
				imageSize = 31457280L;
			}

			if (!PhotoImageContents.Contains(PhotoImageContents.selectedThumbIds, thumb)) {
				if (imageWidth > imageHeight) {
					int temp = imageWidth;
					imageWidth = imageHeight;
					imageHeight = temp;
				}

				// Applies the same rules as a single tap, folded into one test; a failing item is
				// skipped rather than reported.
				if ((m_bResCheck && (imageWidth < MIN_WIDTH || imageHeight < MIN_HEIGHT))
						|| (imageExt.toLowerCase().equals("jpg") == false &&
						imageExt.toLowerCase().equals("jpeg") == false &&
						imageExt.toLowerCase().equals("png") == false)
						|| imageWidth > 13000
						|| imageHeight > 13000
						|| imageSize > 31457280L) {
					continue;
				} else {
					PhotoImageContents.selectedThumbIds.add(thumb);
					if (m_nFromSNS == SNS_PHONE) {
						imageFile.m_bSelected = true;
					} else {
						tempFile.m_bSelected = true;
					}
				}
			}
		}
		showSelInfo();

		m_photoAdapter.notifyDataSetChanged();
	}

	/**
	 * Downloads each URL in url_List to the path at the same index in filePath on a worker thread,
	 * counting successes, then finishes the activity from onPostExecute. photoFile is set only in
	 * replacement mode.
	 */
	public class DownloadImage extends AsyncTask<Void, Void, Void> {
		private String TAG = "DownloadImage";
		public ArrayList<String> filePath = new ArrayList<String>();
		public ArrayList<String> url_List = new ArrayList<String>();
		public int success;
		public PhotoBookFile photoFile;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// The counter is reset before the downloads and compared afterwards with the number of
			// targets.
			success = 0;
			if (PhotoSelectMainActivity.this.findViewById(R.id.layoutLoading) != null) {
				PhotoSelectMainActivity.this.findViewById(R.id.layoutLoading).setVisibility(View.VISIBLE);
			}
			mloadingImageHandler.sendEmptyMessage(0);
		}

		@Override
		protected Void doInBackground(Void... unused) {
			// Downloads run one after another; a failure is caught inside DownloadFromUrl and
			// simply does not increment success.
			for (int i = 0; i < filePath.size(); i++) {
				String fileUrl = url_List.get(i);
				String fileName = filePath.get(i);
				DownloadFromUrl(fileUrl, fileName);
			}
			return null;
		}

		@Override
		protected void onPostExecute(Void unused) {
			super.onPostExecute(unused);
			// A single failed download aborts the whole selection with RESULT_CANCELED and closes the
			// screen.
			if (success != filePath.size()) {
				Log.e("TEST", "SNS file importing error.");
				Toast.makeText(PhotoSelectMainActivity.this, "SNS 파일다운 오유.", Toast.LENGTH_SHORT).show();
				setResult(RESULT_CANCELED);
				finish();
				overridePendingTransition(0, 0);
			}else{
				if (PhotoSelectMainActivity.this.findViewById(R.id.layoutLoading) != null) {
					PhotoSelectMainActivity.this.findViewById(R.id.layoutLoading).setVisibility(View.GONE);
				}

				mloadingImageHandler.removeMessages(0);
				// For a whole book, the rotations of downloaded files are read again now that the
				// files exist, because onClick read them before the download.
				if (CHANGE_PHOTOBOOK_PHOTO == false) {
					for (PhotoBookFile file : mCurPhotoBook.m_vtPhotoFiles) {
						if (filePath.contains(file.m_strFilePath))
							file.m_nRotation = Utils.GetExifOrientation(file.m_strFilePath);
					}
					try {
						Intent intent = new Intent();
						intent.putExtra("PHOTO_BOOK", mCurPhotoBook);
						setResult(RESULT_OK, intent);
						finish();
						overridePendingTransition(0, 0);
					} catch (OutOfMemoryError e) {
						Toast.makeText(PhotoSelectMainActivity.this, "메모리가 부족하여 정상동작을 진행할수 없습니다.", Toast.LENGTH_SHORT).show();
					}
				} else {
					// In replacement mode the single file is returned under SelFile after its
					// rotation is read from the saved file.
					photoFile.m_nRotation = Utils.GetExifOrientation(photoFile.m_strFilePath);
					Intent intent = new Intent();
					intent.putExtra("SelFile", photoFile);
					setResult(RESULT_OK, intent);
					finish();
					overridePendingTransition(0, 0);
				}
			}
		}

		/**
		 * Opens the URL, reads the whole response into memory one byte at a time through a
		 * buffered stream, then writes it to fileName and increments success. Any IOException is
		 * printed and leaves success unchanged, so onPostExecute sees the shortfall.
		 */
		public void DownloadFromUrl(String fileUrl, String fileName) {
			try {
				URL url = new URL(fileUrl);
				File file = new File(fileName);
				System.currentTimeMillis();
				URLConnection ucon = url.openConnection();
				InputStream is = ucon.getInputStream();
				BufferedInputStream bis = new BufferedInputStream(is);
				// ByteArrayBuffer starts with a capacity of 50 bytes and grows as bytes are
				// appended.
				ByteArrayBuffer baf = new ByteArrayBuffer(50);

				try {
					int current = 0;
					while ((current = bis.read()) != -1) {
						baf.append((byte) current);
					}
				} finally {
					bis.close();
				}

				FileOutputStream fos = new FileOutputStream(file);
				try {
					fos.write(baf.toByteArray());
				} finally {
					fos.close();
				}
				success += 1;
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * On RESULT_OK from a login screen, the matching source becomes current and the grid replaces
	 * the folder list. On any other result only the icons and grid are refreshed, and the previous
	 * source is kept. The settings request rebuilds the folder list either way.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (resultCode == RESULT_OK) {
			if (requestCode == RESULT_CODE_FOR_SNS_SETTING) {
				GalleryList();
			} else if (requestCode == RESULT_CODE_FOR_SNS_KAKAO) {
				m_nFromSNS = SNS_KAKAO;
				ImageGrid.setVisibility(View.VISIBLE);
				galleryList.setVisibility(View.GONE);
				SelCategoryIcon();
				m_photoAdapter.notifyDataSetChanged();
			} else if (requestCode == RESULT_CODE_FOR_SNS_GOOGLE) {
				m_nFromSNS = SNS_GOOGLE;
				ImageGrid.setVisibility(View.VISIBLE);
				galleryList.setVisibility(View.GONE);
				SelCategoryIcon();
				m_photoAdapter.notifyDataSetChanged();
			} else if (requestCode == RESULT_CODE_FOR_SNS_FACEBOOK) {
				m_nFromSNS = SNS_FACEBOOK;
				ImageGrid.setVisibility(View.VISIBLE);
				galleryList.setVisibility(View.GONE);
				SelCategoryIcon();
				m_photoAdapter.notifyDataSetChanged();
			} else if (requestCode == RESULT_CODE_FOR_SNS_INSTAGRAM) {
				m_nFromSNS = SNS_INSTAGRAM;
				ImageGrid.setVisibility(View.VISIBLE);
				galleryList.setVisibility(View.GONE);
				SelCategoryIcon();
				m_photoAdapter.notifyDataSetChanged();
			}
		} else {
			if (requestCode == RESULT_CODE_FOR_SNS_SETTING) {
				GalleryList();
			} else if (requestCode == RESULT_CODE_FOR_SNS_KAKAO) {
				SelCategoryIcon();
				m_photoAdapter.notifyDataSetChanged();
			} else if (requestCode == RESULT_CODE_FOR_SNS_GOOGLE) {
				SelCategoryIcon();
				m_photoAdapter.notifyDataSetChanged();
			} else if (requestCode == RESULT_CODE_FOR_SNS_FACEBOOK) {
				SelCategoryIcon();
				m_photoAdapter.notifyDataSetChanged();
			} else if (requestCode == RESULT_CODE_FOR_SNS_INSTAGRAM) {
				SelCategoryIcon();
				m_photoAdapter.notifyDataSetChanged();
			}
		}
	}

	/**
	 * Resets all five source buttons to the inactive icon and a light grey background, then gives
	 * the one matching m_nFromSNS the active icon and a white background.
	 */
	public void SelCategoryIcon() {
		((ImageView) findViewById(R.id.ImgPhone)).setImageResource(R.drawable.sns_phone_h);
		((ImageView) findViewById(R.id.ImgKakao)).setImageResource(R.drawable.sns_kakao_h);
		((ImageView) findViewById(R.id.ImgGoogle)).setImageResource(R.drawable.sns_google_h);
		((ImageView) findViewById(R.id.ImgFacebook)).setImageResource(R.drawable.sns_facebook_h);
		((ImageView) findViewById(R.id.ImgInstagram)).setImageResource(R.drawable.sns_instagram_h);

		((LinearLayout) findViewById(R.id.btnSNSPhone)).setBackgroundColor(
				Color.parseColor("#FFf5f5f5"));
		((LinearLayout) findViewById(R.id.btnSNSKakao)).setBackgroundColor(
				Color.parseColor("#FFf5f5f5"));
		((LinearLayout) findViewById(R.id.btnSNSGoogle)).setBackgroundColor(
				Color.parseColor("#FFf5f5f5"));
		((LinearLayout) findViewById(R.id.btnSNSFacebook)).setBackgroundColor(
				Color.parseColor("#FFf5f5f5"));
		((LinearLayout) findViewById(R.id.btnSNSInstagram)).setBackgroundColor(
				Color.parseColor("#FFf5f5f5"));

		if (m_nFromSNS == SNS_PHONE) {
			((ImageView) findViewById(R.id.ImgPhone)).setImageResource(R.drawable.sns_phone);
			((LinearLayout) findViewById(R.id.btnSNSPhone)).setBackgroundColor(
					Color.parseColor("#FFffffff"));
		} else if (m_nFromSNS == SNS_KAKAO) {
			((ImageView) findViewById(R.id.ImgKakao)).setImageResource(R.drawable.sns_kakao);
			((LinearLayout) findViewById(R.id.btnSNSKakao)).setBackgroundColor(
					Color.parseColor("#FFffffff"));
		} else if (m_nFromSNS == SNS_GOOGLE) {
			((ImageView) findViewById(R.id.ImgGoogle)).setImageResource(R.drawable.sns_google);
			((LinearLayout) findViewById(R.id.btnSNSGoogle)).setBackgroundColor(
					Color.parseColor("#FFffffff"));
		} else if (m_nFromSNS == SNS_FACEBOOK) {
			((ImageView) findViewById(R.id.ImgFacebook)).setImageResource(R.drawable.sns_facebook);
			((LinearLayout) findViewById(R.id.btnSNSFacebook)).setBackgroundColor(
					Color.parseColor("#FFffffff"));
		} else if (m_nFromSNS == SNS_INSTAGRAM) {
			((ImageView) findViewById(R.id.ImgInstagram)).setImageResource(R.drawable.sns_instagram);
			((LinearLayout) findViewById(R.id.btnSNSInstagram)).setBackgroundColor(
					Color.parseColor("#FFffffff"));
		}
	}

	/**
	 * Back always cancels: the caller gets RESULT_CANCELED with no data, and the shared selection
	 * list is left as it is.
	 */
	@Override
	public void onBackPressed() {
		setResult(RESULT_CANCELED);
		finish();
		overridePendingTransition(0, 0);
	}
}
