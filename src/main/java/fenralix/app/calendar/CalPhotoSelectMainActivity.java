/*
 * Lets the user pick a set number of photos for a calendar, or one replacement photo, from device
 * folders or from four SNS sources, and hands them back as an activity result. A background task
 * scans the media store into the shared PhotoBookContents folder and file lists. A handler then
 * waits until the folder list has a width before it adds one cell per folder. Opening a folder or
 * source fills the grid through PhotoAdapter, and each pick is stored as a SelThumb in the static
 * PhotoImageContents.selectedThumbIds list, which the grid, the bottom strip and the bulk buttons
 * all read and change. Picks are checked for extension, resolution, pixel size and byte size
 * before they are added. On completion the picks become PhotoBookFile entries, DownloadImage
 * fetches SNS originals not yet on disk, and only then does the activity finish with RESULT_OK.
 */
package fenralix.app.calendar;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.text.Html;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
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
import fenralix.app.data.CalendarInfo;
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
import fenralix.app.photobook.PhotoBookContents;
import fenralix.app.photobook.PhotoBookContents.AlbumDir;
import fenralix.app.photobook.PhotoBookContents.AlbumFile;
import fenralix.app.photoprint.GalleryContents;
import fenralix.app.utils.FileManager;
import fenralix.app.utils.GlobalConst;
import fenralix.app.utils.GlobalFunction;
import fenralix.app.utils.Utils;

/**
 * All buttons in the layout go through the single onClick switch below; folder cells, grid cells
 * and strip delete buttons use their own anonymous listeners.
 */
public class CalPhotoSelectMainActivity extends BaseActivity implements View.OnClickListener {
	GridView ImageGrid;
	/**
	 * Side length in pixels of each square grid cell, computed once in onCreate and applied only
	 * when a cell is first inflated.
	 */
	int m_nItemWidth;
	PhotoAdapter m_photoAdapter;

	LinearLayout loginSNSLayout;

	LinearLayout layoutLoading, layoutList;
	/**
	 * Horizontal strip of selected thumbnails; showSelInfo clears it and rebuilds it from the
	 * selection list each time.
	 */
	LinearLayout mSelPhotoList;

	/**
	 * Request code checked in onActivityResult; a result for it rebuilds the folder list whether
	 * the call succeeded or not.
	 */
	private int RESULT_CODE_FOR_SNS_SETTING = 1;

	ScrollView galleryList;

	/**
	 * Holds the cursor position of the first file seen in that folder during the scan, not a media
	 * store id; the grid count and the bulk select count files by it.
	 */
	int m_nSelectedDirId; //갤러리폴더리스트 화면에서 고른 폴더아이디

	/**
	 * The same number is the index into PhotoImageContents.SNS and the SelThumb.Type of picks from
	 * that source, so 0 marks device files everywhere.
	 */
	int m_nFromSNS; //0 --> gallery, 1 --> kakao, 2 --> google, 3 --> facebook, 4 --> instagram
	private int SNS_PHONE = 0;
	private int SNS_KAKAO = 1;
	private int SNS_GOOGLE = 2;
	private int SNS_FACEBOOK = 3;
	private int SNS_INSTAGRAM = 4;

	/**
	 * Request codes for the four login activities; RESULT_OK for one of them switches the grid to
	 * that source.
	 */
	private int RESULT_CODE_FOR_SNS_KAKAO = 21;
	private int RESULT_CODE_FOR_SNS_GOOGLE = 22;
	private int RESULT_CODE_FOR_SNS_FACEBOOK = 23;
	private int RESULT_CODE_FOR_SNS_INSTAGRAM = 24;

	/**
	 * Exact number of picks required: 1 when replacing a photo, otherwise the calendar's
	 * m_nPhotoCnt. With 1, Next and the bulk buttons stay hidden and, in replace mode, a valid tap
	 * returns at once.
	 */
	int IMG_COUNT = 1;
	/**
	 * Both minimums are compared after a swap that puts the shorter side in the width, so the
	 * short side must reach MIN_WIDTH; for example 1024x768 becomes 768 by 1024 and fails since
	 * 768 < 800.
	 */
	int MIN_WIDTH = 800;
	int MIN_HEIGHT = 600;

	boolean CHANGE_PHOTO = false;
	int mPrintSize = 1;
	boolean CHANGE_PHOTOBOOK_PHOTO = false;
	String title;
	boolean is_NEWMAKE;

	CalendarInfo mCurCalendar = null;

	/**
	 * When false, the bulk paths skip the resolution test; a single tap in the grid still applies
	 * it.
	 */
	public boolean m_bResCheck = true;

	// 현재 폴더에서 선택된 파일개수
	int m_nSelCntInCurFolder;

	// 파일들 인덱스
	int[] m_arrFileIndexs;

	/**
	 * Re-posts itself every 50 ms while layoutList is unmeasured. Once it has a width, it builds
	 * the folder cells, drops pending loading-animation messages and hides the overlay. The
	 * message content is ignored.
	 */
	private final Handler mGetWidHandler = new Handler(new Handler.Callback() {
		@Override
		public boolean handleMessage(Message msg) {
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
	 * Opened and closed inside initGalleryList; the finally block there closes it even when the
	 * scan throws.
	 */
	Cursor m_cursor = null;

	/**
	 * Number of rows returned by the last media store query, including rows later skipped.
	 */
	private int count;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.photo_select_main);

		// The calendar is read unconditionally and dereferenced a few lines down for its cover
		// type, so callers must pass it even in replace mode.
		mCurCalendar = (CalendarInfo) getIntent().getSerializableExtra("CALENDAR");
		is_NEWMAKE = getIntent().getBooleanExtra("NEW_MAKE", false);
		CHANGE_PHOTOBOOK_PHOTO = getIntent().getBooleanExtra("CHANGE_PHOTOBOOK_PHOTO", false);

		if (CHANGE_PHOTOBOOK_PHOTO) {
			title = getIntent().getStringExtra("TITLE");
			if (title != null && title.equals("") == false) {
				((TextView) findViewById(R.id.txtDetailTitle)).setText(title);
			}
			IMG_COUNT = 1;
		} else {
			IMG_COUNT = mCurCalendar.m_nPhotoCnt;
		}

		// Cover type 33 lowers the minimum to 400 on the short side and 500 on the long side.
		if (mCurCalendar.m_nCoverType == 33) {
			MIN_WIDTH = 400;
			MIN_HEIGHT = 500;
		}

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

		// 한 장만 고를 때는 다음 버튼과 하단 선택 목록을 숨긴다
		if (IMG_COUNT == 1) {
			findViewById(R.id.btnNext).setVisibility(View.GONE);
			findViewById(R.id.layoutBottom).setVisibility(View.GONE);
		} else {
			findViewById(R.id.btnNext).setVisibility(View.VISIBLE);
			findViewById(R.id.layoutBottom).setVisibility(View.VISIBLE);
		}

		if (GalleryContents.selectedThumbIds.size() > 0) {
			((TextView) findViewById(R.id.txtDetailTitle)).setText("사진선택");
		}

		// grid
		Resources resources = getResources();
		int nScreenWidth = getWindowManager().getDefaultDisplay().getWidth();
		int nSpacing = resources.getDimensionPixelSize(R.dimen.grid_item_spacing);
		int nGridColCnt = resources.getInteger(R.integer.grid_col_count);

		// Spacing is counted once more than the column count, for both outer edges; for example
		// 1080 px wide, 10 px spacing and 3 columns give (1080 - 10 * 4) / 3 = 346 px.
		m_nItemWidth = (nScreenWidth - nSpacing * (nGridColCnt + 1)) / nGridColCnt;
		// The first call creates the adapter; at this point no folder or source is open yet.
		showGridView();

		// The media scan runs off the UI thread, and the loading animation starts right after it
		// is queued.
		TaskInitGalleryProcess task = new TaskInitGalleryProcess();
		task.execute();

		mloadingImageHandler.sendEmptyMessage(0);
		// PhotoImageContents.selectedThumbIds is static and is never cleared on back, so photos
		// picked in an earlier visit are shown again once the scan ends.
	}

	/**
	 * Runs initGalleryList in the background and then starts the folder-list build and the
	 * selection strip on the UI thread.
	 */
	private class TaskInitGalleryProcess extends AsyncTask<Void, Void, Void> {

		boolean initResult = false;

		public void onPreExecute() {
		};

		@Override
		protected Void doInBackground(Void... params) {
			// The result is false only when the media query returned no cursor.
			initResult = initGalleryList();
			return null;
		}

		@Override
		public void onPostExecute(Void result) {
			// A cancelled task leaves the screen untouched: no folder cells, no strip and no
			// toast.
			if (isCancelled()) return;

			// The folder cells are built through the width-polling handler, so they are added only
			// after layoutList has been measured. showSelInfo then restores the strip from picks
			// already held in the static list.
			mGetWidHandler.sendEmptyMessage(0);
			showSelInfo();

			if (initResult == false) {
				Toast.makeText(CalPhotoSelectMainActivity.this, "내장 메모리 연결을 해제하신후 사용해 주십시오.", Toast.LENGTH_SHORT).show();
			}
		}

	}

	/**
	 * Rebuilds both shared lists from the external image table, newest taken date first. Each row
	 * with an accepted path becomes an AlbumFile, and the first file seen in a directory creates
	 * its AlbumDir. An exception ends the scan silently, keeps what was added and still returns
	 * true. It is called from the background task and again on every folder tap.
	 */
	public boolean initGalleryList() {
		try {
			// 이전 목록 초기화
			PhotoBookContents.albumDirs.clear();
			PhotoBookContents.albumFiles.clear();

			String[] projection = {MediaStore.Images.Thumbnails._ID, MediaStore.Images.Media.DATA
					, MediaStore.Images.Media.SIZE, MediaStore.Images.Media.DATE_TAKEN};
			String orderBy = MediaStore.Images.Media.DATE_TAKEN + " desc";

			m_cursor = getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, projection, null, null, orderBy);
			// With no cursor the activity is finished and false is returned, which makes
			// onPostExecute show its toast.
			if (m_cursor == null) {
				finish();
				return false;
			}

			int _id = m_cursor.getColumnIndex(MediaStore.Images.Thumbnails._ID);
			int _sizeColumn = m_cursor.getColumnIndex(MediaStore.Images.Media.SIZE);
			int _data = m_cursor.getColumnIndex(MediaStore.Images.Media.DATA);
			int _takenColumn = m_cursor.getColumnIndex(MediaStore.Images.Media.DATE_TAKEN);

			count = m_cursor.getCount();

			// Folder ids come from row positions: if rows 0 and 1 lie in one directory and row 2
			// in another, the two folders are created with ids 0 and 2.
			for (int i = 0; i < count; i++) {
				m_cursor.moveToPosition(i);

				int id = m_cursor.getInt(_id);

				// 앨범 정보(파일) 가져오기
				AlbumFile albumFile = new AlbumFile();
				albumFile.m_lThumbnailId = m_cursor.getInt(_id);
				albumFile.m_lSize = m_cursor.getLong(_sizeColumn);

				// DATE_TAKEN may be missing from the cursor; the file then keeps its default date
				// fields.
				if (_takenColumn != -1) {
					albumFile.m_lTokenDate = m_cursor.getLong(_takenColumn);
					albumFile.m_strTakenDate = GlobalFunction.getDateString(new Date(albumFile.m_lTokenDate));
				}

				String strPath = m_cursor.getString(_data);
				// Rows whose path setImagePathInfo rejects are skipped and do not create a folder.
				if (albumFile.setImagePathInfo(strPath) == false)
					continue;

				//가져온 파일정보 처리
				int nDirIndex = -1;
				// Cutting the path just before the file name keeps the trailing separator, so
				// /x/y/a.jpg gives /x/y/ as the folder key.
				String strDirPath = albumFile.m_strFullPath.substring(0, albumFile.m_strFullPath.lastIndexOf(albumFile.m_strName));

				nDirIndex = PhotoBookContents.getAlbumDirId(strDirPath);

				// 앨범 폴더(디렉토리) 정보 가져오기
				if (nDirIndex < 0) {
					AlbumDir albumDir = new AlbumDir();
					albumDir.m_nId = i;
					albumDir.m_strFullPath = strDirPath;
					albumDir.m_strName = albumFile.m_strFolderName;
					// Because rows come newest first, the folder's cover is its most recently
					// taken file that passed the path check.
					albumDir.m_lMainThumbnailId = albumFile.m_lThumbnailId;
					albumDir.m_nFileCnt = 1;

					nDirIndex = i;//generate dir ID. but not real DirID from Android API

					if (PhotoBookContents.albumDirs == null) {
						PhotoBookContents.albumDirs = new Vector<AlbumDir>();
					}
					PhotoBookContents.albumDirs.add(albumDir);
				}

				albumFile.m_nDirId = nDirIndex;
				PhotoBookContents.albumFiles.add(albumFile);
			}
		} catch (Exception e) {
		} finally {
			if (m_cursor != null) m_cursor.close();
		}

		return true;
	}

	/**
	 * Replaces every folder cell with one per entry in albumDirs, showing name, file count and
	 * cover image. Each cell carries the folder id as its tag for the click handlers.
	 */
	private void GalleryList() {
		if (PhotoBookContents.selectedThumbIds.size() > 0) {
			((TextView) findViewById(R.id.txtDetailTitle)).setText("사진선택");
		}

		layoutList.removeAllViews();

		LayoutInflater mInflater = LayoutInflater.from(this);

		int itemCnt = PhotoBookContents.albumDirs.size();

		for (int i = 0; i < itemCnt; i++) {
			View cell = mInflater.inflate(R.layout.selgallery_item, null);

			ImageView imgGalleryPhoto = (ImageView) cell.findViewById(R.id.imgGalleryPhoto);

			AlbumDir albumDir = PhotoBookContents.albumDirs.elementAt(i);
			TextView txtGalleryName = (TextView) cell.findViewById(R.id.txtGalleryName);
			txtGalleryName.setText(albumDir.m_strName);

			TextView txtTotalCount = (TextView) cell.findViewById(R.id.txtTotalCount);
			txtTotalCount.setText(albumDir.m_nFileCnt + "장");

			try {
				// A cover that fails to load is logged, and the cell is still added without an
				// image.
				AlbumFile photoInfo = PhotoBookContents.getAlbumFileByThumbId(albumDir.m_lMainThumbnailId);

				String strUri = "file://" + photoInfo.m_strFullPath;
				imageLoader.displayImage(strUri, imgGalleryPhoto, options, null);
			} catch (Exception ex) {
				ex.printStackTrace();
			} catch (OutOfMemoryError ex) {
				ex.printStackTrace();
			}

			cell.findViewById(R.id.relativeGallery).setTag(albumDir.m_nId);
			// Opening a folder shows the grid, rescans the media store on the UI thread, and then
			// lists the folder's file positions for the adapter.
			cell.findViewById(R.id.relativeGallery).setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					m_nSelectedDirId = (Integer) v.getTag();
					galleryList.setVisibility(View.GONE);
					ImageGrid.setVisibility(View.VISIBLE);

					if (IMG_COUNT != 1) {
						((Button) findViewById(R.id.btnAllSelect)).setVisibility(View.VISIBLE);
						((Button) findViewById(R.id.btnAllRemoveSelected)).setVisibility(View.VISIBLE);
					}

					initGalleryList();
					if (PhotoBookContents.albumFiles == null) return;

					//현재 폴더의 파일정보 취득
					m_nSelCntInCurFolder = 0;
					// Grid position p shows albumFiles[m_arrFileIndexs[p]]; for example, if the
					// folder's files sit at positions 0, 1 and 4, the array is [0, 1, 4].
					m_arrFileIndexs = new int[PhotoBookContents.getFileCntInDir(m_nSelectedDirId)];

					int nFileCnt = PhotoBookContents.albumFiles.size();
					int nIndex = 0;
					for (int j = 0; j < nFileCnt; j++) {
						AlbumFile albumFile = PhotoBookContents.albumFiles.elementAt(j);
						if (albumFile.m_nDirId != m_nSelectedDirId) continue;

						// Pixel sizes are read from disk only for files in the opened folder,
						// because every selection check needs them.
						if (albumFile.m_nWidth == 0 || albumFile.m_nHeight == 0) {
							albumFile.setImageSizeFromFile();
						}
						m_arrFileIndexs[nIndex++] = j;
					}
				}
			});

			cell.setTag(albumDir.m_nId);
			// Same handling as the inner relativeGallery listener, for taps on the rest of the
			// cell.
			cell.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					m_nSelectedDirId = (Integer) v.getTag();
					galleryList.setVisibility(View.GONE);
					ImageGrid.setVisibility(View.VISIBLE);

					if (IMG_COUNT != 1) {
						((Button) findViewById(R.id.btnAllSelect)).setVisibility(View.VISIBLE);
						((Button) findViewById(R.id.btnAllRemoveSelected)).setVisibility(View.VISIBLE);
					}

					initGalleryList();
					if (PhotoBookContents.albumFiles == null) return;

					//현재 폴더의 파일정보 취득
					m_nSelCntInCurFolder = 0;
					m_arrFileIndexs = new int[PhotoBookContents.getFileCntInDir(m_nSelectedDirId)];

					int nFileCnt = PhotoBookContents.albumFiles.size();
					int nIndex = 0;
					for (int j = 0; j < nFileCnt; j++) {
						AlbumFile albumFile = PhotoBookContents.albumFiles.elementAt(j);
						if (albumFile.m_nDirId != m_nSelectedDirId) continue;

						if (albumFile.m_nWidth == 0 || albumFile.m_nHeight == 0) {
							albumFile.setImageSizeFromFile();
						}
						m_arrFileIndexs[nIndex++] = j;
					}
				}
			});

			// The last cell hides its splitter so the list ends without a trailing line.
			if (i == itemCnt - 1) {
				cell.findViewById(R.id.layoutSplitter).setVisibility(View.GONE);
			}

			layoutList.addView(cell, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		}
	}

	/**
	 * Rebuilds the strip from the selection list, with a thumbnail and a 3 dp divider per pick,
	 * then updates the counter and scrolls to the end. A device pick whose file is no longer in
	 * the album list is left out of the strip but still counted.
	 */
	private void showSelInfo() {
		mSelPhotoList.removeAllViews();
		LayoutInflater mInflater = LayoutInflater.from(this);
		for (int i = 0; i < PhotoImageContents.selectedThumbIds.size(); i++) {
			final SelThumb selThumb = PhotoImageContents.selectedThumbIds.get(i);

			View selphotoItem = mInflater.inflate(R.layout.selphoto_selitem, null);

			String strUri;
			// Type 0 means ThumbIds is a media thumbnail id looked up among album files; otherwise
			// Type picks the SNS source and ThumbIds is a position in its SNSFiles.
			if (selThumb.Type == 0) {
				AlbumFile photoInfo = PhotoBookContents.getAlbumFileByThumbId(selThumb.ThumbIds);
				if (photoInfo == null) continue;
				strUri = "file://" + photoInfo.m_strFullPath;
			} else {
				SNSImageFile snsImgFile = PhotoImageContents.SNS.elementAt(selThumb.Type).SNSFiles.elementAt(selThumb.ThumbIds.intValue());
				if (snsImgFile == null) continue;
				strUri = snsImgFile.m_strSmallUrl;
			}

			try {
				ImageView img = (ImageView) selphotoItem.findViewById(R.id.thumbImage);
				imageLoader.displayImage(strUri, img, options, null);
			} catch (OutOfMemoryError err) {
				err.printStackTrace();
			}

			mSelPhotoList.addView(selphotoItem);

			// divider
			View divider = new View(this);
			// The divider is 3 dp converted to pixels for the current density.
			int divWidth = GlobalFunction.dip2px(this, 3);
			ViewGroup.LayoutParams layoutparam = new ViewGroup.LayoutParams(divWidth, ViewGroup.LayoutParams.MATCH_PARENT);
			divider.setLayoutParams(layoutparam);

			mSelPhotoList.addView(divider);

			// Deleting removes the pick, rebuilds the strip and grid, and then clears the image of
			// the first ImageView in the folder list whose Long tag equals the removed id.
			selphotoItem.findViewById(R.id.btnSelItemDelete).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// array에서 썸네일 id 삭제
					PhotoImageContents.Remove(PhotoImageContents.selectedThumbIds, selThumb);

					showSelInfo();
					showGridView();

					for (int i = 0; i < layoutList.getChildCount(); i++) {
						View view = layoutList.getChildAt(i);
						if (view instanceof LinearLayout == false) continue;

						LinearLayout layout = (LinearLayout) view;
						for (int j = 0; j < layout.getChildCount(); j++) {
							View imgView = layout.getChildAt(j);
							if (imgView instanceof ImageView == false) continue;

							ImageView img = (ImageView) imgView;
							Log.e("PhotoSelectImage", (Long) img.getTag() + ", " + selThumb.ThumbIds);
							if (((Long) img.getTag()).equals(selThumb.ThumbIds)) {
								img.setImageDrawable(null);
								return;
							}
						}
					}
				}
			});
		}

		// The counter shows the number picked over IMG_COUNT, for example 3 over 12, with the
		// picked count in a highlight colour.
		if (findViewById(R.id.txtSelInfo) != null && PhotoImageContents.selectedThumbIds != null) {
			((TextView) findViewById(R.id.txtSelInfo)).setText(Html.fromHtml("<font color='#ffc73c'>" + PhotoImageContents.selectedThumbIds.size() + "</font>장 / <font color='#ffffff'>" + IMG_COUNT + "</font>장"));
			if (GalleryContents.selectedThumbIds.size() > 0) {
				((TextView) findViewById(R.id.txtDetailTitle)).setText("사진선택");
			} else {
				((TextView) findViewById(R.id.txtDetailTitle)).setText("사진선택");
			}

			final HorizontalScrollView selScrollView = (HorizontalScrollView) findViewById(R.id.selScrollView);
			// Posting defers the scroll until the views just added have been laid out, so the
			// newest pick is visible.
			selScrollView.post(new Runnable() {

				@Override
				public void run() {
					selScrollView.fullScroll(View.FOCUS_RIGHT);
				}
			});

		}
	}

	/**
	 * Creates and attaches the adapter on first use; later calls only make the grid re-query
	 * getCount and getView.
	 */
	private void showGridView() {
		if (m_photoAdapter == null) {
			m_photoAdapter = new PhotoAdapter();
			ImageGrid.setAdapter(m_photoAdapter);
		} else m_photoAdapter.notifyDataSetChanged();
	}

	@Override
	public void onClick(View v) {
		int viewId = v.getId();
		switch (viewId) {
		case R.id.btnBack:
			onBackPressed();
			break;
		case R.id.btnNext: {
			// Next needs exactly IMG_COUNT picks; having none gets its own message before the
			// count mismatch.
			if (PhotoImageContents.selectedThumbIds.size() == 0) {
				new AlertDlg(this, "사진을 선택해 주십시오.").show();
				return;
			}
			if (PhotoImageContents.selectedThumbIds.size() != IMG_COUNT) {
				new AlertDlg(this, IMG_COUNT + "장을 선택해 주십시오.").show();
				return;
			}

			// The calendar's photo list is rebuilt from scratch each time Next passes validation.
			mCurCalendar.m_vtPhotoFiles.clear();
			// arrFileIndex starts as the identity order of the picks. The loop below reorders it
			// by taken date with a selection sort when m_nPhotoOrder is 1 (oldest first) or 2
			// (newest first); 0 keeps tap order.
			int[] arrFileIndex = new int[PhotoImageContents.selectedThumbIds.size()];
			for (int i = 0; i < PhotoImageContents.selectedThumbIds.size(); i++)
				arrFileIndex[i] = i;

			// 촬영일자 순서로 정렬
			SelThumb selThumb;
			long maxTokenDate;
			// Slot i receives the earliest or latest remaining pick and becomes a PhotoBookFile in
			// the same pass. For example, dates 30, 10, 20 with order 1 give [1,0,2] after i=0,
			// then [1,2,0] after i=1, so files are added as 10, 20, 30.
			for (int i = 0; i < PhotoImageContents.selectedThumbIds.size(); i++) {
				selThumb = PhotoImageContents.selectedThumbIds.get(arrFileIndex[i]);

				int nMaxDateIndex = i;
				PhotoBookFile file = new PhotoBookFile();

				//갤러리에서 선택
				if (selThumb.Type == SNS_PHONE) {
					AlbumFile albumFile = PhotoBookContents.getAlbumFileByThumbId(selThumb.ThumbIds);
					maxTokenDate = albumFile.m_lTokenDate;

					if (mCurCalendar.m_nPhotoOrder > 0) {
						//Sorting with DateTime
						for (int j = i + 1; j < PhotoImageContents.selectedThumbIds.size(); j++) {
							albumFile = PhotoBookContents.getAlbumFileByThumbId(PhotoImageContents.selectedThumbIds.get(arrFileIndex[j]).ThumbIds);
							if (mCurCalendar.m_nPhotoOrder == 1 && maxTokenDate > albumFile.m_lTokenDate) {
								maxTokenDate = albumFile.m_lTokenDate;
								nMaxDateIndex = j;
							} else if (mCurCalendar.m_nPhotoOrder == 2 && maxTokenDate < albumFile.m_lTokenDate) {
								maxTokenDate = albumFile.m_lTokenDate;
								nMaxDateIndex = j;
							}
						}

						if (nMaxDateIndex != i) {
							int nTemp = arrFileIndex[i];
							arrFileIndex[i] = arrFileIndex[nMaxDateIndex];
							arrFileIndex[nMaxDateIndex] = nTemp;
						}
					}

					AlbumFile photoInfo = PhotoBookContents.getAlbumFileByThumbId(PhotoImageContents.selectedThumbIds.get(arrFileIndex[i]).ThumbIds);
					file.m_nThumbId = photoInfo.m_lThumbnailId;
					file.m_strFilePath = photoInfo.m_strFullPath;
					// Rotation comes from the EXIF data of the device file.
					file.m_nRotation = Utils.GetExifOrientation(photoInfo.m_strFullPath);
					file.m_strTakenDate = photoInfo.m_strTakenDate;

					//SNS에서 선택
				} else {
					SNSImageFile snsImgFile = PhotoImageContents.SNS.elementAt(selThumb.Type).SNSFiles.get(selThumb.ThumbIds.intValue());
					maxTokenDate = snsImgFile.m_lTokenDate;
					//Sorting with DateTime
					if (mCurCalendar.m_nPhotoOrder > 0) {
						for (int j = i + 1; j < PhotoImageContents.selectedThumbIds.size(); j++) {
							SelThumb selThumb1 = PhotoImageContents.selectedThumbIds.get(arrFileIndex[j]);
							snsImgFile = PhotoImageContents.SNS.elementAt(selThumb1.Type).SNSFiles.get(selThumb1.ThumbIds.intValue());

							if (mCurCalendar.m_nPhotoOrder == 1 && maxTokenDate > snsImgFile.m_lTokenDate) {
								maxTokenDate = snsImgFile.m_lTokenDate;
								nMaxDateIndex = j;
							} else if (mCurCalendar.m_nPhotoOrder == 2 && maxTokenDate < snsImgFile.m_lTokenDate) {
								maxTokenDate = snsImgFile.m_lTokenDate;
								nMaxDateIndex = j;
							}
						}

						if (nMaxDateIndex != i) {
							int nTemp = arrFileIndex[i];
							arrFileIndex[i] = arrFileIndex[nMaxDateIndex];
							arrFileIndex[nMaxDateIndex] = nTemp;
						}
					}
					selThumb = PhotoImageContents.selectedThumbIds.get(arrFileIndex[i]);
					snsImgFile = PhotoImageContents.SNS.elementAt(selThumb.Type).SNSFiles.get(selThumb.ThumbIds.intValue());

					file.m_nThumbId = snsImgFile.m_lThumbnailId;
					// SNS picks point at their local copy under the source's PHOTO_FROM_SNS_DIR
					// entry; that file may not exist yet, so DownloadImage reads the rotation
					// again after downloading.
					file.m_strFilePath = GlobalConst.PHOTO_FROM_SNS_DIR[selThumb.Type] + snsImgFile.m_strName;
					file.m_nRotation = Utils.GetExifOrientation(file.m_strFilePath);
					file.m_strTakenDate = snsImgFile.m_strTakenDate;
				}

				mCurCalendar.m_vtPhotoFiles.add(file);
			}

			ArrayList<String> url_List = new ArrayList<String>();
			ArrayList<String> filePath = new ArrayList<String>();

			// Collects the original URL and local path of every SNS pick that has no local file
			// yet; device picks need nothing.
			for (int i = 0; i < PhotoImageContents.selectedThumbIds.size(); i++) {
				SelThumb selThumb2 = PhotoImageContents.selectedThumbIds.get(i);

				if (selThumb2.Type != SNS_PHONE) {

					SNSImageFile snsImgFile = PhotoImageContents.SNS.elementAt(selThumb2.Type).SNSFiles.elementAt(selThumb2.ThumbIds.intValue());

					File imgFile = new File(GlobalConst.PHOTO_FROM_SNS_DIR[selThumb2.Type] + snsImgFile.m_strName);

					if (FileManager.isFileExist(imgFile) == false) {
						url_List.add(snsImgFile.m_strOriginalUrl);
						filePath.add(GlobalConst.PHOTO_FROM_SNS_DIR[selThumb2.Type] + snsImgFile.m_strName);
					}
				}
			}

			// With nothing to fetch, the calendar is returned at once; otherwise DownloadImage
			// returns it after the files are saved.
			if (url_List.size() == 0) {
				Intent intent = new Intent();

				intent.putExtra("CALENDAR", mCurCalendar);

				setResult(RESULT_OK, intent);
				finish();
				overridePendingTransition(0, 0);
			} else {
				DownloadImage downImg = new DownloadImage();
				downImg.url_List = url_List;
				downImg.filePath = filePath;

				downImg.execute();
			}

		}
		break;
		case R.id.btnAllSelect: {
			if (PhotoImageContents.selectedThumbIds.size() == IMG_COUNT) {
				return;
			}

			int nCount = 0;
			if (m_nFromSNS == 0) nCount = PhotoBookContents.getFileCntInDir(m_nSelectedDirId);
			else nCount = PhotoImageContents.SNS.elementAt(m_nFromSNS).Image_count;

			// The dialog collects, for each unpicked file in the open folder or source, its path
			// and a reason code: PNG for extensions other than jpg, jpeg or png, LOW under the
			// minimum when m_bResCheck is on, HIGH above 13000 px on either side, SIZE above 30
			// MiB.
			PhotoLowDimensionDlg lowDlg = new PhotoLowDimensionDlg(CalPhotoSelectMainActivity.this);
			for (int i = 0; i < nCount; i++) {

				SelThumb selThumb = new SelThumb();
				int nWidth, nHeight;
				String strName, strPath;
				long nSize = 0;

				AlbumFile albumFile = null;
				SNSImageFile snsFile = null;
				if (m_nFromSNS == 0) {
					albumFile = PhotoBookContents.albumFiles.elementAt(m_arrFileIndexs[i]);

					selThumb.ThumbIds = albumFile.m_lThumbnailId;
					selThumb.Type = 0;
					nWidth = albumFile.m_nWidth;
					nHeight = albumFile.m_nHeight;
					strName = albumFile.m_strFileExtension;
					strPath = albumFile.m_strFullPath;
					nSize = albumFile.m_lSize;
				} else {
					// SNS files are taken by loop position, matching the grid order.
					snsFile = PhotoImageContents.SNS.elementAt(m_nFromSNS).SNSFiles.get(i);

					selThumb.ThumbIds = snsFile.m_lThumbnailId;
					selThumb.Type = m_nFromSNS;
					nWidth = snsFile.m_nWidth;
					nHeight = snsFile.m_nHeight;
					strName = snsFile.m_strFileExtension;
					strPath = snsFile.m_strOriginalUrl;
					// An SNS file's byte size is set to exactly 31457280, which is not greater
					// than the limit, so the SIZE test never rejects SNS files.
					nSize = 30 * 1024 * 1024;
				}

				// These fields are overwritten for each file, so the dialog keeps the type and
				// size of the last file examined.
				if (selThumb.Type == 0) lowDlg.mFromSNS = false;
				else lowDlg.mFromSNS = true;

				lowDlg.Width = nWidth;
				lowDlg.Height = nHeight;

				if (PhotoImageContents.Contains(PhotoImageContents.selectedThumbIds, selThumb)) continue;

				if (nWidth > nHeight) {
					int nTemp = nHeight;
					nHeight = nWidth;
					nWidth = nTemp;
				}

				if ((strName.toLowerCase().equals("jpg") || strName.toLowerCase().equals("jpeg") || strName.toLowerCase().equals("png")) == false) {
					lowDlg.mSelThumsArray.add(strPath);
					lowDlg.mSelReasons.add("PNG");

					continue;
				} else {

					if (m_bResCheck) {
						if (nWidth < MIN_WIDTH || nHeight < MIN_HEIGHT) {
							lowDlg.mSelThumsArray.add(strPath);
							lowDlg.mSelReasons.add("LOW");

							continue;
						}
					}

					if (nWidth > 13000 || nHeight > 13000) {
						lowDlg.mSelThumsArray.add(strPath);
						lowDlg.mSelReasons.add("HIGH");

						continue;
					} else if (nSize > 30 * 1024 * 1024) {
						lowDlg.mSelThumsArray.add(strPath);
						lowDlg.mSelReasons.add("SIZE");

						continue;
					}

				}

			}

			// If any file would be skipped, the dialog is shown first, and bulk selection runs on
			// dismiss unless the dialog reports mIsDirty; otherwise it runs straight away.
			if (lowDlg.mSelThumsArray.size() > 0) {
				lowDlg.MIN_WIDTH = MIN_WIDTH;
				lowDlg.MIN_HEIGHT = MIN_HEIGHT;
				lowDlg.show();

				lowDlg.setOnDismissListener(new DialogInterface.OnDismissListener() {
					@Override
					public void onDismiss(DialogInterface dialog) {
						PhotoLowDimensionDlg lowDlg = (PhotoLowDimensionDlg) dialog;
						if (lowDlg == null) return;

						if (lowDlg.mIsDirty) return;

						selAllFiles();
					}
				});
			} else selAllFiles();
		}
		break;
		case R.id.btnAllRemoveSelected:

			// Each pick's source file has its m_bSelected flag cleared before the list is emptied,
			// so those flags match the empty selection.
			for (int i = 0; i < PhotoImageContents.selectedThumbIds.size(); i++) {
				SelThumb selThumb = PhotoImageContents.selectedThumbIds.get(i);
				if (selThumb.Type == SNS_PHONE) {
					AlbumFile albumFile = PhotoBookContents.getAlbumFileByThumbId(selThumb.ThumbIds);
					albumFile.m_bSelected = false;
				} else {
					PhotoImageContents.SNS.elementAt(selThumb.Type).SNSFiles.elementAt(selThumb.ThumbIds.intValue()).m_bSelected = false;
				}
			}

			PhotoImageContents.selectedThumbIds.clear();

			showSelInfo();
			m_photoAdapter.notifyDataSetChanged();
			break;
		case R.id.btnSNSPhone: {
			// The phone source returns to the folder list; the bulk buttons stay hidden until a
			// folder is opened.
			m_nFromSNS = SNS_PHONE;
			galleryList.setVisibility(View.VISIBLE);

			((Button) findViewById(R.id.btnAllSelect)).setVisibility(View.INVISIBLE);
			((Button) findViewById(R.id.btnAllRemoveSelected)).setVisibility(View.INVISIBLE);
			ImageGrid.setVisibility(View.GONE);
			m_photoAdapter.notifyDataSetChanged();
			SelCategoryIcon();
		}
		break;
		case R.id.btnSNSKakao:
			if (IMG_COUNT != 1) {
				((Button) findViewById(R.id.btnAllSelect)).setVisibility(View.VISIBLE);
				((Button) findViewById(R.id.btnAllRemoveSelected)).setVisibility(View.VISIBLE);
			}

			// An Image_count of 0 launches the source's login activity, and onActivityResult
			// switches the grid on success; otherwise the grid switches here.
			if (PhotoImageContents.SNS.elementAt(SNS_KAKAO).Image_count == 0) {
				Intent i = new Intent(CalPhotoSelectMainActivity.this, KakaoLoginActivity.class);
				startActivityForResult(i, RESULT_CODE_FOR_SNS_KAKAO);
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
				Intent i = new Intent(CalPhotoSelectMainActivity.this, GoogleSignInActivity.class);
				startActivityForResult(i, RESULT_CODE_FOR_SNS_GOOGLE);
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
				Intent i = new Intent(CalPhotoSelectMainActivity.this, FacebookLoginActivity.class);
				startActivityForResult(i, RESULT_CODE_FOR_SNS_FACEBOOK);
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
				Intent i = new Intent(CalPhotoSelectMainActivity.this, InstagramLoginActivity.class);
				startActivityForResult(i, RESULT_CODE_FOR_SNS_INSTAGRAM);
				overridePendingTransition(0, 0);
			} else {
				m_nFromSNS = SNS_INSTAGRAM;
				ImageGrid.setVisibility(View.VISIBLE);
				m_photoAdapter.notifyDataSetChanged();
				SelCategoryIcon();
			}

			break;
		default:
			break;
		}
	}

	/**
	 * Adds files in grid order until the selection reaches IMG_COUNT. It silently skips files
	 * already picked, under the minimum (when m_bResCheck is on), with another extension, above
	 * 13000 px or above 30 MiB. For example, with IMG_COUNT 12 and 10 picked, at most 2 are added.
	 */
	private void selAllFiles() {
		int nCount = (m_nFromSNS == 0) ? PhotoBookContents.getFileCntInDir(m_nSelectedDirId) : PhotoImageContents.SNS.elementAt(m_nFromSNS).Image_count;
		for (int i = 0; i < nCount; i++) {

			// The limit is checked before each file, so a full selection stops the loop at once.
			if (PhotoImageContents.selectedThumbIds.size() >= IMG_COUNT) break;

			SelThumb selThumb = new SelThumb();
			int nWidth, nHeight;
			String strName;
			long nSize = 0;

			AlbumFile albumFile = null;
			SNSImageFile snsFile = null;
			if (m_nFromSNS == 0) {
				albumFile = PhotoBookContents.albumFiles.elementAt(m_arrFileIndexs[i]);

				nWidth = albumFile.m_nWidth;
				nHeight = albumFile.m_nHeight;

				selThumb.Type = 0;
				selThumb.ThumbIds = albumFile.m_lThumbnailId;
				strName = albumFile.m_strFileExtension;
				nSize = albumFile.m_lSize;
			} else {
				snsFile = PhotoImageContents.SNS.elementAt(m_nFromSNS).SNSFiles.get(i);

				nWidth = snsFile.m_nWidth;
				nHeight = snsFile.m_nHeight;

				selThumb.Type = m_nFromSNS;
				selThumb.ThumbIds = snsFile.m_lThumbnailId;
				strName = snsFile.m_strFileExtension;
				nSize = 30 * 1024 * 1024;
			}

			if (PhotoImageContents.Contains(PhotoImageContents.selectedThumbIds, selThumb)) continue;

			if (nWidth > nHeight) {
				int nTemp = nHeight;
				nHeight = nWidth;
				nWidth = nTemp;
			}

			if (m_bResCheck) {
				if (nWidth < MIN_WIDTH || nHeight < MIN_HEIGHT) continue;
			}

			if ((strName.toLowerCase().equals("jpg") || strName.toLowerCase().equals("jpeg") || strName.toLowerCase().equals("png")) == false) {
				continue;
			} else {

				if (nWidth > 13000 || nHeight > 13000) continue;
				else {
					if (nSize > 30 * 1024 * 1024) {
						continue;
					}

					PhotoImageContents.selectedThumbIds.add(selThumb);
					// The source file's m_bSelected flag is set alongside the list entry.
					if (m_nFromSNS == 0) albumFile.m_bSelected = true;
					else snsFile.m_bSelected = true;
				}
			}
		}
		showSelInfo();

		m_photoAdapter.notifyDataSetChanged();
	}

	/**
	 * Feeds the grid from the open folder through m_arrFileIndexs, or from the open SNS source by
	 * position.
	 */
	private class PhotoAdapter extends BaseAdapter {
		private LayoutInflater mInflater;

		public PhotoAdapter() {
			mInflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		}

		/**
		 * The count follows m_nFromSNS and m_nSelectedDirId, so callers refresh the adapter after
		 * changing either.
		 */
		public int getCount() {
			if (m_nFromSNS == 0) return PhotoBookContents.getFileCntInDir(m_nSelectedDirId);
			else return PhotoImageContents.SNS.elementAt(m_nFromSNS).Image_count;
		}

		/**
		 * Returns null because getView looks up its data directly from the shared lists.
		 */
		public Object getItem(int position) {
			return null;
		}

		public long getItemId(int position) {
			return position;
		}

		/**
		 * Recycled views keep their size; each view is retagged with a fresh SelThumb that
		 * identifies the file at this position for the click handler.
		 */
		public View getView(final int position, View convertView, ViewGroup parent) {
			View photoItem = null;
			if (convertView == null) {
				photoItem = mInflater.inflate(R.layout.selphoto_item, null);
				AbsListView.LayoutParams params = new AbsListView.LayoutParams(m_nItemWidth, m_nItemWidth);
				photoItem.setLayoutParams(params);
			} else photoItem = convertView;

			String strUri;
			SelThumb selThumb = new SelThumb();
			selThumb.Type = m_nFromSNS;

			if (m_nFromSNS == 0) {
				// The grid position is mapped to the shared album list through m_arrFileIndexs.
				AlbumFile photoInfo = PhotoBookContents.albumFiles.elementAt(m_arrFileIndexs[position]);
				strUri = "file://" + photoInfo.m_strFullPath;
				selThumb.ThumbIds = photoInfo.m_lThumbnailId;
			} else {
				SNSImageFile snsImageFile = PhotoImageContents.SNS.elementAt(m_nFromSNS).SNSFiles.elementAt(position);
				strUri = snsImageFile.m_strSmallUrl;
				selThumb.ThumbIds = snsImageFile.m_lThumbnailId;
			}

			try {
				ImageView img = (ImageView) photoItem.findViewById(R.id.thumbImage);
				imageLoader.displayImage(strUri, img, options, null);
			} catch (OutOfMemoryError err) {
				err.printStackTrace();
			}

			// The disImage overlay marks a cell whose file is already picked.
			if (PhotoImageContents.Contains(PhotoImageContents.selectedThumbIds, selThumb)) {
				photoItem.findViewById(R.id.disImage).setVisibility(View.VISIBLE);
			} else {
				photoItem.findViewById(R.id.disImage).setVisibility(View.GONE);
			}

			photoItem.setTag(selThumb);
			photoItem.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {

					SelThumb thumb = (SelThumb) v.getTag();
					AlbumFile photoInfo = null;
					SNSImageFile snsImgFile = null;
					if (thumb.Type == SNS_PHONE) {
						photoInfo = PhotoBookContents.getAlbumFileByThumbId(thumb.ThumbIds);
					} else {
						snsImgFile = PhotoImageContents.SNS.elementAt(thumb.Type).getSNSFileByThumbId(thumb.ThumbIds);
					}

					// Tapping a picked file unpicks it: the flag is cleared, the overlay hidden,
					// and the strip rebuilt.
					if (PhotoImageContents.Contains(PhotoImageContents.selectedThumbIds, thumb)) {
						if (thumb.Type == SNS_PHONE) {
							photoInfo.m_bSelected = false;
						} else {
							snsImgFile.m_bSelected = false;
						}
						v.findViewById(R.id.disImage).setVisibility(View.GONE);

						PhotoImageContents.Remove(PhotoImageContents.selectedThumbIds, thumb);
						showSelInfo();
					} else {
						// With the selection full, a tap on an unpicked file only shows an alert.
						if (PhotoImageContents.selectedThumbIds.size() == IMG_COUNT) {
							ShowAlertDialog(IMG_COUNT + "장의 사진을 선택해 주십시오.");
							return;
						}

						String strPath;
						int nWidth, nHeight;
						String strName;
						String strUrl;
						long nSize = 0;
						if (thumb.Type == SNS_PHONE) {
							nWidth = photoInfo.m_nWidth;
							nHeight = photoInfo.m_nHeight;
							strName = photoInfo.m_strFileExtension;
							strPath = photoInfo.m_strFullPath;
							strUrl = photoInfo.m_strFullPath;
							nSize = photoInfo.m_lSize;
						} else {
							nWidth = snsImgFile.m_nWidth;
							nHeight = snsImgFile.m_nHeight;
							strName = snsImgFile.m_strFileExtension;
							strPath = GlobalConst.PHOTO_FROM_SNS_DIR[thumb.Type] + snsImgFile.m_strName;
							strUrl = snsImgFile.m_strOriginalUrl;
							nSize = 30 * 1024 * 1024;
						}

						if (nWidth > nHeight) {
							int nTemp = nHeight;
							nHeight = nWidth;
							nWidth = nTemp;
						}

						PhotoLowDimensionDlg lowDlg = new PhotoLowDimensionDlg(CalPhotoSelectMainActivity.this);
						if (thumb.Type == SNS_PHONE) lowDlg.mFromSNS = false;
						else lowDlg.mFromSNS = true;

						lowDlg.Width = nWidth;
						lowDlg.Height = nHeight;

						// A single tap checks resolution whatever m_bResCheck is, in the order
						// LOW, PNG, HIGH, SIZE. The first failure shows the dialog in single mode
						// for that file and leaves it unpicked.
						if (nWidth < MIN_WIDTH || nHeight < MIN_HEIGHT) {
							lowDlg.MIN_WIDTH = MIN_WIDTH;
							lowDlg.MIN_HEIGHT = MIN_HEIGHT;
							lowDlg.mSelThumsArray.add(strUrl);
							lowDlg.mSelReasons.add("LOW");
							lowDlg.selectOneMode = true;
							lowDlg.show();
							return;
						}

						if ((strName.toLowerCase().equals("jpg") || strName.toLowerCase().equals("jpeg") || strName.toLowerCase().equals("png")) == false) {
							lowDlg.MIN_WIDTH = MIN_WIDTH;
							lowDlg.MIN_HEIGHT = MIN_HEIGHT;
							lowDlg.mSelThumsArray.add(strUrl);
							lowDlg.mSelReasons.add("PNG");
							lowDlg.selectOneMode = true;
							lowDlg.show();
							return;
						} else {

							if (nWidth > 13000 || nHeight > 13000) {
								lowDlg.MIN_WIDTH = MIN_WIDTH;
								lowDlg.MIN_HEIGHT = MIN_HEIGHT;
								lowDlg.mSelThumsArray.add(strUrl);
								lowDlg.mSelReasons.add("HIGH");
								lowDlg.selectOneMode = true;
								lowDlg.show();
								return;
							} else {
								if (nSize > 30 * 1024 * 1024) {
									lowDlg.mSelThumsArray.add(strUrl);
									lowDlg.mSelReasons.add("SIZE");
									lowDlg.selectOneMode = true;
									lowDlg.show();
									return;
								}
								// A file passing every check is flagged, overlaid, added to the
								// list and shown in the strip.
								if (thumb.Type == SNS_PHONE) photoInfo.m_bSelected = true;
								else snsImgFile.m_bSelected = true;

								v.findViewById(R.id.disImage).setVisibility(View.VISIBLE);
								PhotoImageContents.selectedThumbIds.add(thumb);

								showSelInfo();

								// 사진 한 장 교체 모드에서는 선택 즉시 결과를 돌려준다
								if (IMG_COUNT == 1) {
									if (PhotoImageContents.selectedThumbIds.size() == IMG_COUNT) {
										if (CHANGE_PHOTOBOOK_PHOTO) {
											// With IMG_COUNT 1 the list holds only this pick, so
											// at most one download is queued, and none for a
											// device file.
											ArrayList<String> url_List = new ArrayList<String>();
											ArrayList<String> filePath = new ArrayList<String>();

											for (int i = 0; i < PhotoImageContents.selectedThumbIds.size(); i++) {
												SelThumb selThumb2 = PhotoImageContents.selectedThumbIds.get(i);

												if (selThumb2.Type == SNS_PHONE) continue;

												SNSImageFile snsImgFile2 = PhotoImageContents.SNS.elementAt(selThumb2.Type).SNSFiles.elementAt(selThumb2.ThumbIds.intValue());

												File imgFile = new File(GlobalConst.PHOTO_FROM_SNS_DIR[selThumb2.Type] + snsImgFile2.m_strName);

												if (FileManager.isFileExist(imgFile)) continue;

												url_List.add(snsImgFile2.m_strOriginalUrl);
												filePath.add(GlobalConst.PHOTO_FROM_SNS_DIR[selThumb2.Type] + snsImgFile2.m_strName);
											}

											// The returned file uses the tapped file's path, which
											// for an SNS pick is its local target under
											// PHOTO_FROM_SNS_DIR.
											PhotoBookFile file = new PhotoBookFile();
											file.m_nThumbId = thumb.ThumbIds;
											file.m_strFilePath = strPath;
											file.m_nRotation = Utils.GetExifOrientation(strPath);

											if (thumb.Type == SNS_PHONE) file.m_strTakenDate = photoInfo.m_strTakenDate;
											else file.m_strTakenDate = snsImgFile.m_strTakenDate;

											if (url_List.size() == 0) {
												Intent intent = new Intent();
												intent.putExtra("SelFile", file);
												setResult(RESULT_OK, intent);
												finish();
												overridePendingTransition(0, 0);
											} else {
												DownloadImage downImg = new DownloadImage();
												downImg.url_List = url_List;
												downImg.filePath = filePath;
												downImg.photoFile = file;

												downImg.execute();
											}
										}
									}
								}

							}
						}
					}
				}
			});
			return photoItem;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// On RESULT_OK from a login activity, the grid switches to that source. Otherwise only the
		// icons and grid are refreshed, and m_nFromSNS keeps its previous source.
		if (resultCode == RESULT_OK) {

			if (requestCode == RESULT_CODE_FOR_SNS_SETTING) GalleryList();
			else if (requestCode == RESULT_CODE_FOR_SNS_KAKAO) {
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
			if (requestCode == RESULT_CODE_FOR_SNS_SETTING) GalleryList();
			else if (requestCode == RESULT_CODE_FOR_SNS_KAKAO) {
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
	 * Downloads SNS originals off the UI thread while the loading overlay shows, then returns
	 * either the calendar or, in replace mode, photoFile.
	 */
	public class DownloadImage extends AsyncTask<Void, Void, Void> {
		private String TAG = "DownloadImage";
		public ArrayList<String> url_List = new ArrayList<String>();
		public ArrayList<String> filePath = new ArrayList<String>();
		public PhotoBookFile photoFile;
		/**
		 * Counts downloads that finished writing; onPostExecute compares it with the number of
		 * paths.
		 */
		public int success;

		protected void onPreExecute() {
			super.onPreExecute();

			success = 0;

			if (findViewById(R.id.layoutLoading) != null) {
				findViewById(R.id.layoutLoading).setVisibility(View.VISIBLE);
			}
			mloadingImageHandler.sendEmptyMessage(0);
		}

		/**
		 * Downloads run one at a time, pairing url_List[i] with filePath[i]; both lists are filled
		 * together, so their lengths match.
		 */
		protected Void doInBackground(Void... unused) {
			// Main Download procedure
			for (int i = 0; i < filePath.size(); i++) {
				DownloadFromUrl(url_List.get(i), filePath.get(i));
			}
			return null;
		}

		protected void onPostExecute(Void unused) {
			super.onPostExecute(unused);

			// Any failed download ends the activity with RESULT_CANCELED after a toast, so the
			// calendar is not returned.
			if (success != filePath.size()) {
				Log.e("TEST", "SNS file importing error.");
				Toast.makeText(CalPhotoSelectMainActivity.this, "SNS 파일다운 오유.", Toast.LENGTH_SHORT).show();

				setResult(RESULT_CANCELED);
				finish();
				overridePendingTransition(0, 0);
			} else {
				if (findViewById(R.id.layoutLoading) != null) {
					findViewById(R.id.layoutLoading).setVisibility(View.GONE);
				}
				mloadingImageHandler.removeMessages(0);

				if (CHANGE_PHOTOBOOK_PHOTO == false) {
					// Rotation is read again only for files downloaded in this task, now that they
					// exist on disk.
					for (PhotoBookFile file : mCurCalendar.m_vtPhotoFiles) {
						if (filePath.contains(file.m_strFilePath))
							file.m_nRotation = Utils.GetExifOrientation(file.m_strFilePath);
					}
					try {
						Intent intent = new Intent();
						intent.putExtra("CALENDAR", mCurCalendar);
						setResult(RESULT_OK, intent);
						finish();
						overridePendingTransition(0, 0);
					} catch (OutOfMemoryError e) {
						Toast.makeText(CalPhotoSelectMainActivity.this, "메모리가 부족하여 정상동작을 진행할수 없습니다.", Toast.LENGTH_SHORT).show();
					}
				} else {
					Intent intent = new Intent();
					// In replace mode photoFile was filled by the grid tap; its rotation is
					// refreshed from the saved file.
					photoFile.m_nRotation = Utils.GetExifOrientation(photoFile.m_strFilePath);
					intent.putExtra("SelFile", photoFile);
					setResult(RESULT_OK, intent);
					finish();
					overridePendingTransition(0, 0);
				}
			}
		}

		/**
		 * Reads the whole response into memory one byte at a time, in a buffer that starts at 50
		 * bytes and grows, then writes the file in one call. success is incremented only after the
		 * write. An IOException, which includes a malformed URL, is logged and leaves the count
		 * unchanged.
		 */
		public void DownloadFromUrl(String URL, String fileName) {
			InputStream is = null;
			FileOutputStream fos = null;
			try {
				URL url = new URL(URL);
				File file = new File(fileName);

				long startTime = System.currentTimeMillis();

				URLConnection uCon = url.openConnection();

				is = uCon.getInputStream();

				BufferedInputStream bis = new BufferedInputStream(is);

				ByteArrayBuffer baf = new ByteArrayBuffer(50);
				int current = 0;
				while ((current = bis.read()) != -1) {
					baf.append((byte) current);
				}

				fos = new FileOutputStream(file);
				fos.write(baf.toByteArray());
				fos.close();

				success++;
			} catch (IOException e) {
				e.printStackTrace();
			} finally {
				try {
					if (is != null) is.close();
				} catch (IOException e) {
				}
				try {
					if (fos != null) fos.close();
				} catch (IOException e) {
				}
			}
		}
	}

	/**
	 * Sets all five source buttons to their _h drawable and a #FFf5f5f5 background, then marks the
	 * current m_nFromSNS with its plain drawable and white. A value outside 0 to 4 leaves all five
	 * in the first state.
	 */
	public void SelCategoryIcon() {
		((ImageView) findViewById(R.id.ImgPhone)).setImageResource(R.drawable.sns_phone_h);
		((ImageView) findViewById(R.id.ImgKakao)).setImageResource(R.drawable.sns_kakao_h);
		((ImageView) findViewById(R.id.ImgGoogle)).setImageResource(R.drawable.sns_google_h);
		((ImageView) findViewById(R.id.ImgFacebook)).setImageResource(R.drawable.sns_facebook_h);
		((ImageView) findViewById(R.id.ImgInstagram)).setImageResource(R.drawable.sns_instagram_h);

		((LinearLayout) findViewById(R.id.btnSNSPhone)).setBackgroundColor(Color.parseColor("#FFf5f5f5"));
		((LinearLayout) findViewById(R.id.btnSNSKakao)).setBackgroundColor(Color.parseColor("#FFf5f5f5"));
		((LinearLayout) findViewById(R.id.btnSNSGoogle)).setBackgroundColor(Color.parseColor("#FFf5f5f5"));
		((LinearLayout) findViewById(R.id.btnSNSFacebook)).setBackgroundColor(Color.parseColor("#FFf5f5f5"));
		((LinearLayout) findViewById(R.id.btnSNSInstagram)).setBackgroundColor(Color.parseColor("#FFf5f5f5"));

		if (m_nFromSNS == SNS_PHONE) {
			((ImageView) findViewById(R.id.ImgPhone)).setImageResource(R.drawable.sns_phone);
			((LinearLayout) findViewById(R.id.btnSNSPhone)).setBackgroundColor(Color.parseColor("#FFffffff"));
		} else if (m_nFromSNS == SNS_KAKAO) {
			((ImageView) findViewById(R.id.ImgKakao)).setImageResource(R.drawable.sns_kakao);
			((LinearLayout) findViewById(R.id.btnSNSKakao)).setBackgroundColor(Color.parseColor("#FFffffff"));
		} else if (m_nFromSNS == SNS_GOOGLE) {
			((ImageView) findViewById(R.id.ImgGoogle)).setImageResource(R.drawable.sns_google);
			((LinearLayout) findViewById(R.id.btnSNSGoogle)).setBackgroundColor(Color.parseColor("#FFffffff"));
		} else if (m_nFromSNS == SNS_FACEBOOK) {
			((ImageView) findViewById(R.id.ImgFacebook)).setImageResource(R.drawable.sns_facebook);
			((LinearLayout) findViewById(R.id.btnSNSFacebook)).setBackgroundColor(Color.parseColor("#FFffffff"));
		} else if (m_nFromSNS == SNS_INSTAGRAM) {
			((ImageView) findViewById(R.id.ImgInstagram)).setImageResource(R.drawable.sns_instagram);
			((LinearLayout) findViewById(R.id.btnSNSInstagram)).setBackgroundColor(Color.parseColor("#FFffffff"));
		}
	}

	/**
	 * Back ends the activity with RESULT_CANCELED and no transition animation.
	 */
	@Override
	public void onBackPressed() {
		setResult(RESULT_CANCELED);
		finish();
		overridePendingTransition(0, 0);
	}

}
