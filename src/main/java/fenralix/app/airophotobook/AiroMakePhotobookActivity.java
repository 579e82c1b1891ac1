/*
 * Builds a photobook automatically from the photos in PhotoImageContents.selectedThumbIds and
 * hands it to AiroPortraitEditActivity for editing. A chain of AsyncTasks does the work, each
 * starting the next from onPostExecute. The first phase fetches tips and a page count, groups
 * photos by date into sets, picks one layout per set, downloads assets and assigns page and image
 * numbers, then waits for a title. After the title is confirmed, the second phase picks a design
 * by matching title keywords, sets backgrounds, crops photos around detected faces and renders
 * preview PNGs. State passes between stages through fields (mSetList, mDesignInfo, mCurPhotoBook)
 * and static lists on PhotoImageContents and AiroPortraitEditActivity, so each task depends on the
 * ones before it having run. mIsFinish stops the whole chain; mIsCancelRefresh only pauses the two
 * repeating UI handlers.
 */
package fenralix.app.airophotobook;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.AnimationDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.InputFilter;
import android.text.Spanned;
import android.util.SparseArray;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.vision.Frame;
import com.google.android.gms.vision.face.Face;
import com.google.android.gms.vision.face.FaceDetector;
import com.google.firebase.crashlytics.FirebaseCrashlytics;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.regex.Pattern;

import fenralix.app.BaseActivity;
import fenralix.app.R;
import fenralix.app.data.FaceArea;
import fenralix.app.data.PhotoBookFile;
import fenralix.app.data.PhotoImageContents;
import fenralix.app.data.SNSContents;
import fenralix.app.dialog.AlertDlg;
import fenralix.app.dialog.ConfirmPurpleDlg;
import fenralix.app.dicabook.CoverRange;
import fenralix.app.dicabook.DesignCategoryInfo;
import fenralix.app.dicabook.DesignInfo;
import fenralix.app.dicabook.DesignInfo.ConfigItemInfo;
import fenralix.app.dicabook.DownloadFiles;
import fenralix.app.general.LayoutInfo;
import fenralix.app.newphotobook.NewPhotoBookPageTemplate;
import fenralix.app.newphotobook.PhotoBookDesignServerXML;
import fenralix.app.newphotobook.PhotoBookInfo;
import fenralix.app.newphotobook.PhotoBookSubXmlServer;
import fenralix.app.photoprint.GalleryContents;
import fenralix.app.utils.CircleProgressbar;
import fenralix.app.utils.GlobalConst;
import fenralix.app.utils.GlobalFunction;
import fenralix.app.utils.Utils;

/**
 * Listens for clicks only from the title confirm button; every other progress step is driven by
 * the task chain and the handlers below.
 */
public class AiroMakePhotobookActivity extends BaseActivity implements View.OnClickListener {
	/**
	 * Read from the "Product" intent extra and passed to the server XML helpers and to
	 * GlobalFunction.getPhotoBookCode, which select the size-specific cover and range entries.
	 */
	private int mProductType; //Product Type
	AiroServerXML mAiroServerXML;
	PhotoBookDesignServerXML mDesignXML;
	PhotoBookInfo mCurPhotoBook;

	/**
	 * Built with tracking, landmarks and classification all off, because only face bounding boxes
	 * are used for cropping in TaskMakePhotobook; it is released in onDestroy.
	 */
	private FaceDetector mFaceDetector;
	private ImageView mImageRobot;
	private LinearLayout mLayoutBottom;
	private CircleProgressbar mCircleProgressbar;
	private AnimationDrawable mAnim;
	/**
	 * Set once the screen is leaving or the book is handed off; every onPostExecute and most
	 * download and detection loops check it, so setting it ends the chain at the next check.
	 */
	private boolean mIsFinish = false;
	/**
	 * True while the title prompt or the finish screen is shown; it stops both repeating handlers
	 * without ending the task chain, and setBackground clears it to restart them.
	 */
	private boolean mIsCancelRefresh = false;
	/**
	 * Starts at -1 so the first tick of mLoadingBottomImage advances it to 0; mRefreshTip also
	 * uses it to choose which tip to show.
	 */
	private int mBottomPhotoStartIndex = -1;
	/**
	 * Number of book pages reported by the server; a negative value ends the activity in
	 * TaskGetPageCount.
	 */
	private int mPageCount; //Photobook page count
	/**
	 * Half of mPageCount with integer division, so each set fills two pages; for example 21 pages
	 * gives 10 sets.
	 */
	private int mSetCount;
	/**
	 * The four bottom thumbnail views, in the same order as mLayoutMaskList; their count sets how
	 * many photos each rotation step shows.
	 */
	private int[] mImageViewList = {
			R.id.imagePhoto1,
			R.id.imagePhoto2,
			R.id.imagePhoto3,
			R.id.imagePhoto4
	};
	private int[] mLayoutMaskList = {
			R.id.layoutPhoto1Mask,
			R.id.layoutPhoto2Mask,
			R.id.layoutPhoto3Mask,
			R.id.layoutPhoto4Mask
	};
	private String mBookTitle; //Photobook Title
	/**
	 * Replaced in TaskSetLayout; its items are ordered cover at 0, prolog at 1, one page per set
	 * from 2, and the epilog last, and later tasks index into it by those positions.
	 */
	private DesignInfo mDesignInfo = new DesignInfo(); //Photobook Design Part Information
	/**
	 * One entry per selected photo except position 0, which is kept as the cover photo; sorted by
	 * date before being split into sets.
	 */
	private ArrayList<AiroPhoto> mAiroPhotoList = new ArrayList<>();
	/**
	 * Groups of photos in date order; set i becomes layout page i and its photos get PageNo i + 2,
	 * because page 0 is the cover and page 1 the prolog.
	 */
	private ArrayList<ArrayList<AiroPhoto>> mSetList = new ArrayList<>();
	/**
	 * Filled in TaskGetPhotoBookDesign with the server designs grouped by category, in category
	 * order.
	 */
	private ArrayList<ArrayList<DesignInfo>> mDesignByCategory = new ArrayList<>();
	/**
	 * Alternate covers for the product size, which TaskMakePreview renders and mGotoEdit passes to
	 * the edit screen.
	 */
	private ArrayList<ConfigItemInfo> mCoverList = new ArrayList<>();
	/**
	 * Set from the "11" sub-XML at the end of TaskMakePreview.
	 */
	private LayoutInfo mLayoutInfo;

	/**
	 * Links a selected photo to its date; index points into PhotoImageContents.selectedThumbIds,
	 * and date is compared as plain text, so it sorts chronologically only when all dates share
	 * one format.
	 */
	private class AiroPhoto {
		public int index;
		public String date;
	}




	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_airo_make_photobook);

		initView();
	}

	private void initView() {
		// 포토북 타입 가져옴
		Intent intentGallery = getIntent();
		// Falls back to 3 when the intent carries no "Product" extra.
		mProductType = intentGallery.getIntExtra("Product", 3);

		mFaceDetector = new FaceDetector.Builder(this)
				.setTrackingEnabled(false)
				.setLandmarkType(FaceDetector.NO_LANDMARKS)
				.setClassificationType(FaceDetector.NO_CLASSIFICATIONS)
				.build();

		mImageRobot = findViewById(R.id.imageRobot);
		mLayoutBottom = findViewById(R.id.layoutBottom);
		mCircleProgressbar = findViewById(R.id.circleProgressbar);

		//Allow special characters
		InputFilter filter = new InputFilter() {
			// Returning null accepts the input and returning "" drops the whole inserted range.
			// Letters, digits, space, period, comma and newline always pass; the first character
			// outside that group decides for the entire range, so typing "#" is accepted as an
			// ASCII symbol, while pasting "ab★" drops all three characters.
			@Override
			public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
				int[] symbols = {'₩', '¥', '£', '×', '÷', '°', '•', '○', '●', '□', '■', '♤', '♡', '♢', '♧', '☆', '▪', '¤',
						'《', '》', '¡', '¿'};
				// Only the inserted range from start to end is checked; text already in the field
				// is not looked at again.
				for (int i=start; i < end; i++) {
					char checkMe = source.charAt(i);
					if (!Character.isLetterOrDigit(source.charAt(i)) && !Character.toString(source.charAt(i)).equals(" ")
							&& !Character.toString(source.charAt(i)).equals(".") && !Character.toString(source.charAt(i)).equals(",")
							&& !Character.toString(source.charAt(i)).equals("\n")) {
						// Codes 21 to 126 cover printable ASCII punctuation; returning here
						// accepts the rest of the range without checking it.
						if (20 < checkMe && checkMe < 127) { //ASCII symbols are allowed
							return null;
						}

						//Allow special characters
						for (int symbol : symbols) {
							// Extra non-ASCII symbols from the list above are allowed as well.
							if (symbol == checkMe) {
								return null;
							}
						}
						// Rejects the whole inserted range, including any valid characters typed
						// in the same edit.
						return "";
					}
				}
				return null;
			}
		};
		EditText editTitle = findViewById(R.id.editTitle);
		// Replaces any filters already set on the field, so only this filter applies.
		editTitle.setFilters(new InputFilter[]{filter});

		findViewById(R.id.txtTitleOk).setOnClickListener(this);

		// Screen width in pixels sizes the bottom strip so four square thumbnails fit across it.
		int nScreenWidth = getWindowManager().getDefaultDisplay().getWidth();
		// 폰 가로 길이 - 좌우 출처 명시 길이 / 사진 4장이라 가로 길이에서 나누기 4
		RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) mLayoutBottom.getLayoutParams();
		// Height equals one thumbnail's width; for example a 1080 px screen at density 3 gives
		// (1080 - 150) / 4 = 232 px.
		lp.height = (nScreenWidth - GlobalFunction.dip2px(this, 50)) / 4;

		mLayoutBottom.setLayoutParams(lp);

		mImageRobot.setBackgroundResource(R.drawable.airo_animation);
		mAnim = (AnimationDrawable) mImageRobot.getBackground();
		// The robot animation repeats until setTitle stops it.
		mAnim.setOneShot(false); //If it is false, it will repeat
		mAnim.start();

		findViewById(R.id.layoutCircleProgress).setVisibility(View.VISIBLE);
		findViewById(R.id.layoutTitle).setVisibility(View.GONE);
		findViewById(R.id.layoutFinish).setVisibility(View.GONE);

		// Starts the thumbnail rotation at once; later ticks come from the handler re-posting
		// itself every two seconds.
		mLoadingBottomImage.sendEmptyMessage(0);

		// The tips request runs in TaskGetAiroTip, which starts the rest of the first phase.
		mAiroServerXML = new AiroServerXML(this, mProductType);
		new TaskGetAiroTip().execute();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.txtTitleOk:
				// The length check counts characters, not bytes, so the limit is 25 characters
				// whatever script is typed.
				if (((EditText)findViewById(R.id.editTitle)).getText().toString().isEmpty()) {
					Toast.makeText(this, "포토북의 제목을 입력해주세요.", Toast.LENGTH_SHORT).show();
				} else if (((EditText)findViewById(R.id.editTitle)).getText().toString().length() > 25) {
					Toast.makeText(this, "최대 한글 25자/50byte까지 입력가능합니다.", Toast.LENGTH_SHORT).show();
				} else {
					// The title is stored only after both checks pass; setBackground then starts
					// the second phase, which needs mBookTitle for design matching.
					mBookTitle = ((EditText)findViewById(R.id.editTitle)).getText().toString();
					setBackground();
				}
				break;

			default:
				break;
		}
	}

	private void setTitle() {
		// Runs after the first phase, once TaskResetGallery has finished; the masks cover the
		// thumbnails while the title is entered.
		for (int i = 0; i < mLayoutMaskList.length; i++) {
			findViewById(mLayoutMaskList[i]).setVisibility(View.VISIBLE);
		}

		// Makes the next tick of each handler return without re-posting, so both rotations stop.
		mIsCancelRefresh = true;

		mAnim.stop();

		findViewById(R.id.layoutCircleProgress).setVisibility(View.VISIBLE);
		findViewById(R.id.layoutTitle).setVisibility(View.VISIBLE);
		findViewById(R.id.layoutFinish).setVisibility(View.GONE);
		findViewById(R.id.layoutCircleCenter).setVisibility(View.GONE);

		((ImageView)findViewById(R.id.imageMsg)).setImageResource(R.drawable.white_circle_admiration_mark);
		((TextView)findViewById(R.id.txtMsg)).setText("포토북 구성이 완료되었습니다.\n" + "주문 전 미리보기를 꼭 확인해주세요.");
	}

	private void setBackground() {
		// Starts the second phase once a title is accepted; masks are hidden so the rotating
		// thumbnails show again.
		for (int i = 0; i < mLayoutMaskList.length; i++) {
			findViewById(mLayoutMaskList[i]).setVisibility(View.GONE);
		}

		// Hides the keyboard left open by the title field.
		InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow((((EditText)findViewById(R.id.editTitle)).getWindowToken()), 0);

		findViewById(R.id.layoutCircleProgress).setVisibility(View.VISIBLE);
		findViewById(R.id.layoutTitle).setVisibility(View.GONE);
		findViewById(R.id.layoutCircleCenter).setVisibility(View.VISIBLE);

		// The progress bar restarts from 0 because the second phase reports its own 5 to 100
		// range.
		mCircleProgressbar.setPercent(0);

		((ImageView)findViewById(R.id.imageRobot)).setBackgroundColor(Color.parseColor("#35365A"));
		((ImageView)findViewById(R.id.imageRobot)).setImageResource(R.drawable.airo_background_icon);
		((TextView)findViewById(R.id.txtAiroMsg)).setText("아이로가 제목에 어울리는 배경을\n그려 넣고 있습니다.");
		((ImageView)findViewById(R.id.imageMsg)).setImageResource(R.drawable.white_triangle_warning);
		((TextView)findViewById(R.id.txtMsg)).setText("완료될 때까지 앱을 종료하거나\n네트워크를 중단하지 마십시오");

		// TaskGetPhotoBookDesign leads a chain through TaskGetBackground, TaskMakePhotobook and
		// TaskMakePreview, ending in setFinish.
		new TaskGetPhotoBookDesign().execute();

		// The flag is cleared before the delayed messages are posted, otherwise their first tick
		// would return and neither rotation would restart.
		mIsCancelRefresh = false;
		mRefreshTip.sendEmptyMessageDelayed(0, 2000);
		mLoadingBottomImage.sendEmptyMessageDelayed(0, 2000);
	}

	private void setFinish() {
		// Runs after TaskMakePreview; it stops the handlers and shows a dialog whose dismissal
		// moves on to the edit screen.
		for (int i = 0; i < mLayoutMaskList.length; i++) {
			findViewById(mLayoutMaskList[i]).setVisibility(View.VISIBLE);
		}

		mIsCancelRefresh = true;

		findViewById(R.id.layoutCircleProgress).setVisibility(View.GONE);
		findViewById(R.id.layoutTitle).setVisibility(View.GONE);
		findViewById(R.id.layoutFinish).setVisibility(View.VISIBLE);

		((ImageView)findViewById(R.id.imageMsg)).setImageResource(R.drawable.white_circle_admiration_mark);
		((TextView)findViewById(R.id.txtMsg)).setText("포토북 구성이 완료되었습니다.\n" + "주문 전 미리보기를 꼭 확인해주세요.");

		AlertDlg dlg = new AlertDlg(this, "얼굴 등 중요 부위가 잘리진 않는지\n미리보기를 꼭 확인해 주세요.\n");
		dlg.setOnDismissListener(new DialogInterface.OnDismissListener() {
			@Override
			public void onDismiss(DialogInterface dialogInterface) {
				// Posting with a short delay lets the dismiss finish before the activity is
				// finished and the next one is started.
				mGotoEdit.sendEmptyMessageDelayed(0, 1);
			}
		});
		dlg.show();
	}

	/**
	 * Every two seconds it advances the start index by one, wrapping past the last selected photo,
	 * and shows the next four photos after it, also wrapping. With six photos and start 2, the
	 * views show indices 3, 4, 5 and 0. It stops re-posting once either flag is set.
	 */
	public Handler mLoadingBottomImage = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (mIsFinish || mIsCancelRefresh) {
				return;
			}

			// The same counter also drives mRefreshTip, so tips and thumbnails change in step.
			mBottomPhotoStartIndex++;

			//Reset start position
			if (mBottomPhotoStartIndex > PhotoImageContents.selectedThumbIds.size() - 1) {
				mBottomPhotoStartIndex = 0;
			}

			// Counting starts one past the start index, so the photo at the start index itself is
			// not shown in this step.
			int count = mBottomPhotoStartIndex;
			for (int i = 0; i < mImageViewList.length; i++) {
				count++;
				if (count > PhotoImageContents.selectedThumbIds.size() - 1) {
					count = 0;
				}

				String strFilePath;
				// Type 0 marks a gallery photo found by thumb id; any other Type selects an SNS
				// source and ThumbIds is then the position within that source's file list.
				if (PhotoImageContents.selectedThumbIds.get(count).Type == 0) { //Select photos from gallery
					PhotoImageContents.SelThumb selThumb = PhotoImageContents.selectedThumbIds.get(count);

					GalleryContents.GalleryFile file =
							GalleryContents.getGalleryFileByThumbId(selThumb.ThumbIds);
					// A missing file leaves that view showing whatever it showed before.
					if (file == null) {
						continue;
					} else {
						strFilePath = "file://" + file.m_strFullPath;
					}
				} else { //Photos selected from SNS
					SNSContents.SNSImageFile file =
							PhotoImageContents.SNS.elementAt(PhotoImageContents.selectedThumbIds.get(count).Type)
									.SNSFiles.elementAt(PhotoImageContents.selectedThumbIds.get(count).ThumbIds.intValue());
					if (file == null) {
						continue;
					} else {
						strFilePath = file.m_strSmallUrl;
					}
				}

				imageLoader.displayImage(strFilePath, ((ImageView) findViewById(mImageViewList[i])), options, null);
			}

			// Re-posting here keeps the loop running; when a flag stops it, setBackground restarts
			// it.
			mLoadingBottomImage.sendEmptyMessageDelayed(0, 2000);
		}
	};

	/**
	 * Every five seconds it shows the tip at mBottomPhotoStartIndex modulo the tip count, so with
	 * 7 tips and index 9 it shows tip 2. It expects at least one tip in mAiroTipList.
	 */
	public Handler mRefreshTip = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (mIsFinish || mIsCancelRefresh) {
				return;
			}

			((TextView)findViewById(R.id.txtAiroMsg)).setText(mAiroServerXML.mAiroTipList.get(mBottomPhotoStartIndex % mAiroServerXML.mAiroTipList.size()).msg);
			mRefreshTip.sendEmptyMessageDelayed(0, 5000);
		}
	};

	public Handler mGotoEdit = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// Set first so every task and handler still pending stops before the activity is
			// replaced.
			mIsFinish = true;

			Intent intent = new Intent(AiroMakePhotobookActivity.this, AiroPortraitEditActivity.class);

			//Set cover information
			mCurPhotoBook.m_CoverDesign.book_type = mCurPhotoBook.m_Design.book_type;
			mCurPhotoBook.m_CoverDesign.book_form = mCurPhotoBook.m_Design.book_form;
			mCurPhotoBook.m_CoverDesign.book_content = mCurPhotoBook.m_Design.book_content;
			mCurPhotoBook.m_CoverDesign.category_code = mCurPhotoBook.m_Design.category_code;
			// Copies each design item into a new ConfigItemInfo appended to the cover design, so
			// the cover design gets its own item objects while the string fields still refer to
			// the same values.
			for (int i = 0; i < mCurPhotoBook.m_Design.items.size(); i++) {
				ConfigItemInfo item = mCurPhotoBook.m_Design.items.get(i);
				ConfigItemInfo cover = new ConfigItemInfo();
				cover.type = item.type;
				cover.size = item.size;
				cover.sort = item.sort;
				cover.background_xml = item.background_xml;
				cover.layout_xml = item.layout_xml;
				cover.deco_xml = item.deco_xml;
				cover.thumb = item.thumb;
				cover.page_info = item.page_info;
				mCurPhotoBook.m_CoverDesign.items.add(cover);
			}

			// The book goes to the edit screen through a static field, not the intent; only the
			// cover list travels as an extra.
			AiroPortraitEditActivity.mCurPhotoBook = mCurPhotoBook;
			intent.putExtra("CoverList", mCoverList);

			// Finishing before starting the next activity removes this screen from the back stack,
			// and the zero transition removes the animation.
			finish();
			startActivity(intent);
			overridePendingTransition(0, 0);
		}
	};

	private class TaskGetAiroTip extends AsyncTask<Void, Void, Void> {
		@Override
		protected void onPreExecute() {
		}

		@Override
		protected Void doInBackground(Void... params) {
			// Runs off the UI thread because it fetches the tip list that mRefreshTip reads.
			mAiroServerXML.getAiroTip();

			return null;
		}

		@Override
		public void onPostExecute(Void result) {
			if (mIsFinish) {
				return;
			}

			// The tip rotation starts only here, once the tip list has been loaded.
			mRefreshTip.sendEmptyMessage(0);

			mCircleProgressbar.setPercent(10);
			new TaskGetPageCount().execute();
		}
	}

	//Get the number of photobook pages
	private class TaskGetPageCount extends AsyncTask<Void, Void, Void> {
		@Override
		protected void onPreExecute() {
		}

		@Override
		protected Void doInBackground(Void... params) {
			// Position 0 of the selection is reserved for the cover, so only the remaining photos
			// are counted.
			mPageCount = mAiroServerXML.getPageCount(PhotoImageContents.selectedThumbIds.size() - 1);
			// Integer division, so an odd page count drops its last page; 21 pages gives 10 sets.
			mSetCount = mPageCount / 2;

			return null;
		}

		@Override
		public void onPostExecute(Void result) {
			if (mIsFinish) {
				return;
			}

			// A negative count ends the activity without any message.
			if (mPageCount < 0) {
				mIsFinish = true;
				finish();
			} else {
				mCircleProgressbar.setPercent(20);
				new TaskSetPhotoCountOfSet().execute();
			}
		}
	}

	//Set the number of photos on the page
	private class TaskSetPhotoCountOfSet extends AsyncTask<Void, Void, Void> {
		/**
		 * Turns the selected photos into mSetCount date-ordered groups in which, when the loop
		 * below ends, no group has exactly one photo, then asks the server for layouts matching
		 * the group sizes.
		 */
		@Override
		protected void onPreExecute() {
		}

		@Override
		protected Void doInBackground(Void... params) {
			//Get shooting date
			for (int i = 1; i < PhotoImageContents.selectedThumbIds.size(); i++) {
				// Starts at 1 because the photo at position 0 is the cover and is placed
				// separately in TaskResetGallery.
				AiroPhoto airoPhoto = new AiroPhoto();
				airoPhoto.index = i;

				PhotoImageContents.SelThumb selThumb = PhotoImageContents.selectedThumbIds.get(i);
				// Gallery photos use the photo date, falling back to the file's creation date when
				// that is null or empty; a photo whose gallery file is not found gets "", which
				// sorts first.
				if (selThumb.Type == 0) {
					GalleryContents.GalleryFile file =
							GalleryContents.getGalleryFileByThumbId(selThumb.ThumbIds);

					if (file == null) {
						airoPhoto.date = "";
					} else if (file.m_strPhotoDate == null) {
						airoPhoto.date = file.m_strCreateDate;
					} else if (file.m_strPhotoDate.isEmpty()) {
						airoPhoto.date = file.m_strCreateDate;
					} else {
						airoPhoto.date = file.m_strPhotoDate;
					}
				} else {
					SNSContents.SNSImageFile file =
							PhotoImageContents.SNS.elementAt(selThumb.Type).SNSFiles.elementAt(selThumb.ThumbIds.intValue());

					// SNS photos use the taken date, or "" when it is empty.
					if (!file.m_strTakenDate.isEmpty()) {
						airoPhoto.date = file.m_strTakenDate;
					} else {
						airoPhoto.date = "";
					}
				}

				mAiroPhotoList.add(airoPhoto);
			}

			//Sort photos in ascending order by date
			Collections.sort(mAiroPhotoList, new Comparator<AiroPhoto>() {
				// Collections.sort is stable, so photos with the same date keep their selection
				// order.
				@Override
				public int compare(AiroPhoto a, AiroPhoto b) {
					return a.date.compareTo(b.date);
				}
			});

			//Create a list of as many sets as the number of sets
			mSetList.clear();
			// Creates exactly mSetCount empty groups; the loops below only move photos between
			// them.
			for (int i = 0; i < mSetCount; i++) {
				mSetList.add(new ArrayList<AiroPhoto>());
			}

			//Divide photos by date
			String setDate = mAiroPhotoList.get(mAiroPhotoList.size() - 1).date; //Reference date
			// Filling runs backwards from the newest date, so the newest date group lands in the
			// last set and older dates move toward set 0.
			int setIndex = mSetList.size() - 1; //Fill sets starting from the last one
			// Photos are prepended so each set stays in ascending date order; for example dates
			// A,A,B,C,C with three sets give [A,A],[B],[C,C], and with two sets give [A,A,B],[C,C]
			// because set 0 takes every remaining date.
			for (int i = mAiroPhotoList.size() - 1; i >= 0; i--) {
				if (mAiroPhotoList.get(i).date.equals(setDate)) { //Same as the reference date
					mSetList.get(setIndex).add(0, mAiroPhotoList.get(i));
				} else { //If different from reference date, change reference date
					setDate = mAiroPhotoList.get(i).date;

					// Once set 0 is reached it absorbs all older dates instead of moving further.
					if (setIndex != 0) { //Move to the previous set
						setIndex--;
					}

					// Undoes the loop's decrement, so the same photo is tested again against the
					// new reference date and then lands in the current set.
					i++; //Process this photo again with the new reference date
				}
			}

			boolean isRedivideAccessNeeded = true;
			// Repeats merging and redistribution until no set holds exactly one photo.
			while (isRedivideAccessNeeded) {
				// Lets a finished activity stop this loop, which otherwise runs only on photo
				// counts.
				if (mIsFinish) {
					return null;
				}

				//Merge sets with a single photo into the next set and shift the earlier sets
				for (int i = mSetList.size() - 1; i >= 0; i--) {
					// Scanning from the last set to the first, a set with one photo takes in the
					// whole previous set, and every earlier set then shifts up by one, leaving set
					// 0 empty. For example [a,b],[c],[d,e] becomes [],[a,b,c],[d,e]. Set 0 with
					// one photo instead moves it to the front of set 1, which needs at least two
					// sets.
					if (mSetList.get(i).size() == 1) {
						if (i == 0) {
							mSetList.get(1).add(0, mSetList.get(0).get(0));
							mSetList.get(0).clear();
						} else {
							for (int j = mSetList.get(i - 1).size() - 1; j >= 0; j--) {
								mSetList.get(i).add(0, mSetList.get(i - 1).get(j));
							}
							mSetList.get(i - 1).clear();
						}

						// Shifts each earlier set into the next one, so empty sets collect at the
						// front, where the empty-set step below refills them.
						for (int j = i - 2; j >= 0; j--) {
							for (int k = mSetList.get(j).size() - 1; k >= 0; k--) {
								mSetList.get(j + 1).add(0, mSetList.get(j).get(k));
							}
							mSetList.get(j).clear();
						}
					}
				}

				//Only 5 can be assigned to one page, so reallocate 6
				divideByFive(-1);

				// divideByFive moves surplus photos toward lower indices and set 0 has no set
				// before it, so a set 0 with more than five photos is handled here by pushing
				// photos forward instead.
				if (mSetList.get(0).size() > 5) {
					for (int i = 0; i < mSetList.size(); i++) {
						// Each over-full set looks for the first later pair of sets, k before l,
						// whose sizes add to less than six; that pair marks where room can be
						// made.
						if (mSetList.get(i).size() > 5) { //6 to be redistributed
							int end = i + 1;
							int nextIndex = -1;
							boolean exception = false;

							// The outer loop advances k by setting it to end, which the inner loop
							// has already set to k + 1.
							for (int k = end; k < mSetList.size() - 1; k = end) {
								end = k + 1;
								for (int l = end; l < mSetList.size(); l++) {
									if (mSetList.get(k).size() + mSetList.get(l).size() < 6) {
										nextIndex = l;
										exception = true;
										break;
									}
								}

								if (exception) {
									break;
								}
							}

							// If no pair is found nothing changes for this set, and the outer
							// while loop may run again.
							if (exception) {
								// Moves every set between this one and nextIndex onto the front of
								// the nextIndex set, emptying them so set i + 1 is free to take
								// photos from set i.
								for (int j = nextIndex - 1; j > i; j--) {
									for (int k = mSetList.get(j).size() - 1; k >= 0; k--) {
										mSetList.get(nextIndex).add(0, mSetList.get(j).get(k));
									}
									mSetList.get(j).clear();
								}

								//Redivide by five
								divideByFive(i);

								// Moves the surplus over five from the end of set i into set i +
								// 1, taking the last photo first; six photos move three instead of
								// one, so no set is left with a single photo.
								int divideCount = mSetList.get(i).size() - 5;
								if (divideCount == 1) { //Split in half instead of moving a single photo
									divideCount = mSetList.get(i).size() / 2;
								}

								for (int j = 0; j < divideCount; j++) {
									mSetList.get(i + 1).add(mSetList.get(i).get(mSetList.get(i).size() - 1));
									mSetList.get(i).remove(mSetList.get(i).size() - 1);
								}
							}
						}
					}
				}


				//After reallocation, if there is still an empty set, merge it
				boolean isEmpty = false;
				// maxIndex ends as the last set with the largest size, because ties replace the
				// earlier index.
				int maxIndex = 0;
				for (int i = 0; i < mSetList.size(); i++) {
					if (mSetList.get(i).size() == 0) {
						isEmpty = true;
					}

					if (mSetList.get(i).size() >= mSetList.get(maxIndex).size()) {
						maxIndex = i;
					}
				}

				// While any set is empty, sets before the largest one are packed toward the front,
				// leaving the set just before the largest one empty, and that set then gets the
				// first half of the largest set. For example [],[a,b],[c,d,e,f] becomes
				// [a,b],[c,d],[e,f].
				while (isEmpty) {
					// Each step appends set i + 1 to set i and clears it, so the emptiness moves
					// up until it reaches set maxIndex - 1.
					for (int i = 0; i < maxIndex -1; i++) {
						for (int j = 0; j < mSetList.get(i + 1).size(); j++) {
							mSetList.get(i).add(mSetList.get(i + 1).get(j));
						}
						mSetList.get(i + 1).clear();
					}

					// Half of the largest set, rounded down, is moved from its front so the date
					// order across sets is kept.
					int moveCount = mSetList.get(maxIndex).size() / 2;
					for (int i = 0; i < moveCount; i++) {
						//Empty parts are made with photos from maximum photo set
						mSetList.get(maxIndex - 1).add(mSetList.get(maxIndex).get(0));
						mSetList.get(maxIndex).remove(0);
					}

					// Sizes are measured again, because one pass may leave other empty sets or
					// change which set is largest.
					isEmpty = false;
					maxIndex = 0;
					for (int i = 0; i < mSetList.size(); i++) {
						if (mSetList.get(i).size() == 0) {
							isEmpty = true;
						}

						if (mSetList.get(i).size() >= mSetList.get(maxIndex).size()) {
							maxIndex = i;
						}
					}
				}


				//After reallocation, if there is still a set with only one photo, go back to the merge and redistribution step
				isRedivideAccessNeeded = false;
				// A single-photo set left by the steps above sends the whole merge and
				// redistribution round through again.
				for (int i = 0; i < mSetList.size(); i++) {
					if (mSetList.get(i).size() == 1) {
						isRedivideAccessNeeded = true;
						break;
					}
				}
			}

			// Counts sets by size from one to six photos; the counts are what the server layout
			// request takes, and sizes outside that range are not counted.
			int pageSize1 = 0;
			int pageSize2 = 0;
			int pageSize3 = 0;
			int pageSize4 = 0;
			int pageSize5 = 0;
			int pageSize6 = 0;
			for (int i = 0; i < mSetList.size(); i++) {
				switch (mSetList.get(i).size()) {
					case 1:
						pageSize1++;
						break;
					case 2:
						pageSize2++;
						break;
					case 3:
						pageSize3++;
						break;
					case 4:
						pageSize4++;
						break;
					case 5:
						pageSize5++;
						break;
					case 6:
						pageSize6++;
						break;
				}
			}

			// Asks for layouts per photo count; TaskSetLayout later takes them from mLayoutList at
			// position size - 1.
			mAiroServerXML.getLayoutInfo(pageSize1, pageSize2, pageSize3, pageSize4, pageSize5, pageSize6);

			return null;
		}

		@Override
		public void onPostExecute(Void result) {
			if (mIsFinish) {
				return;
			}

			mCircleProgressbar.setPercent(30);
			new TaskSetLayout().execute();
		}
	}

	//Arrange layout
	private class TaskSetLayout extends AsyncTask<Void, Integer, Void> {
		@Override
		protected void onPreExecute() {
		}

		@Override
		protected Void doInBackground(Void... params) {
			// Loads all server config items, from which the cover, prolog and epilog are chosen
			// below.
			mAiroServerXML.getConfigInfo();
			// A fresh design replaces any earlier one, with fixed defaults that
			// TaskGetPhotoBookDesign may overwrite when the title matches a design.
			mDesignInfo = new DesignInfo();
			mDesignInfo.book_type = "H";
			mDesignInfo.book_form = "square";
			mDesignInfo.book_content = "airo_photobook";
			mDesignInfo.name = "아이로";
			mDesignInfo.category_code = "simple";

			// Items are added in book order: cover, prolog, one page per set, epilog. Later tasks
			// rely on that order when they use positions 0, 1, 2 onward and the last position.
			ArrayList<ConfigItemInfo> tmpItems = new ArrayList<>();
			//Cover
			for (int i = 0; i < mAiroServerXML.mAllServerItems.size(); i++) {
				ConfigItemInfo item = mAiroServerXML.mAllServerItems.get(i);
				// The cover is the first item whose size matches the product code and whose sort
				// value parses to 1; items with other sort values become alternate covers in
				// TaskMakePreview.
				if (item.size.equals(GlobalFunction.getPhotoBookCode(mProductType))) {
					int index = Integer.parseInt(item.sort);
					if (index == 1) {
						tmpItems.add(mAiroServerXML.mAllServerItems.get(i));
						break;
					}
				}
			}

			//Prolog
			for (int i = 0; i < mAiroServerXML.mAllServerItems.size(); i++) {
				// The first item of type prolog is used, whatever its size.
				ConfigItemInfo item = mAiroServerXML.mAllServerItems.get(i);
				if (item.type.equals("prolog")) {
					tmpItems.add(mAiroServerXML.mAllServerItems.get(i));
					break;
				}
			}

			//Page
			for (int i = 0; i < mSetList.size(); i++) {
				ConfigItemInfo item = new ConfigItemInfo();
				item.type = "page";
				// Takes the first unused layout for a set of this size; mLayoutList at size - 1
				// needs at least as many layouts as there are sets with that many photos.
				item.layout_xml = mAiroServerXML.mLayoutList.get(mSetList.get(i).size() - 1).get(0); //Layout for the number of photos in the set
				// Removing the used layout gives the next set of the same size a different one.
				mAiroServerXML.mLayoutList.get(mSetList.get(i).size() - 1).remove(0); //Prevent duplicate layouts
				item.background_xml = "";
				item.deco_xml = "";
				item.thumb = "";
				// Page sort values start at 1 and follow set order.
				item.sort = String.valueOf(i + 1);

				tmpItems.add(item);
			}
			//Epilog
			for (int i = 0; i < mAiroServerXML.mAllServerItems.size(); i++) {
				ConfigItemInfo item = mAiroServerXML.mAllServerItems.get(i);
				if (item.type.equals("epilog")) {
					tmpItems.add(mAiroServerXML.mAllServerItems.get(i));
					break;
				}
			}

			// From here on the item positions are fixed and TaskResetGallery uses their count to
			// number the epilog page.
			mDesignInfo.items = tmpItems;

			// One step per design item plus two per server item, one for its layout and one for
			// its background; progress maps the running count onto 30 to 90, so with a total of
			// 60, 30 finished steps give 60.
			int totalCount = mDesignInfo.items.size() + mAiroServerXML.mAllServerItems.size() * 2;
			int count = 0;

			String strLayoutPath = GlobalConst.PHOTOBOOK_LAYOUT_PATH;
			GlobalFunction.MakeDirectory(strLayoutPath);
			String strBackgroundPath = GlobalConst.PHOTOBOOK_BACKGROUND_PATH;
			GlobalFunction.MakeDirectory(strBackgroundPath);

			//Download layout
			for (int i = 0; i < mDesignInfo.items.size(); i++) {
				if (mIsFinish) {
					return null;
				}

				String strFileName = mDesignInfo.items.get(i).layout_xml;

				File file = new File(strLayoutPath + strFileName);
				// Empty names are skipped and files already on disk are kept, so layouts
				// downloaded for earlier books are reused.
				if (!strFileName.isEmpty() && !file.exists()) {
					String strUrl = Utils.getServer(AiroMakePhotobookActivity.this) + "/download/photobook_s8/layout/";
					Utils.downloadFile(strUrl + strFileName, strLayoutPath + strFileName);
				}

				if (isCancelled()) {
					return null;
				}

				// Passing 100 as the second value makes onProgressUpdate show the first value
				// unchanged.
				publishProgress((++count) * 60 / totalCount + 30, 100);
			}

			//Download layout
			for (int i = 0; i < mAiroServerXML.mAllServerItems.size(); i++) {
				// This loop fetches the layout and background of every server item, including
				// those not placed in the book, so alternate covers can be rendered later without
				// more downloads.
				if (mIsFinish) {
					return null;
				}

				String strFileName;

				strFileName = mAiroServerXML.mAllServerItems.get(i).layout_xml;
				File layoutFile = new File(strLayoutPath + strFileName);
				if (!strFileName.isEmpty() && !layoutFile.exists()) {
					String strUrl = Utils.getServer(AiroMakePhotobookActivity.this) + "/download/photobook_s8/layout/";
					Utils.downloadFile(strUrl + strFileName, strLayoutPath + strFileName);
				}

				if (isCancelled()) {
					return null;
				}

				publishProgress((++count) * 60 / totalCount + 30, 100);

				strFileName = mAiroServerXML.mAllServerItems.get(i).background_xml;
				File backgroundFile = new File(strBackgroundPath + strFileName);
				if (!strFileName.isEmpty() && !backgroundFile.exists()) {
					String strUrl = Utils.getServer(AiroMakePhotobookActivity.this) + "/download/photobook_s8/background/";
					Utils.downloadFile(strUrl + strFileName, strBackgroundPath + strFileName);
				}

				if (isCancelled()) {
					return null;
				}

				publishProgress((++count) * 60 / totalCount + 30, 100);
			}

			return null;
		}

		@Override
		public void onProgressUpdate(Integer... progress) {
			// Scales the first value by the second as a percentage; every caller here passes 100.
			mCircleProgressbar.setPercent(progress[0] * progress[1] / 100);
		}

		@Override
		public void onPostExecute(Void result) {
			if (mIsFinish) {
				return;
			}

			// Fixed at 80 before the next step, whatever the last download progress showed.
			mCircleProgressbar.setPercent(80);
			new TaskResetGallery().execute();
		}
	}

	//Update seleced photos from gallery
	private class TaskResetGallery extends AsyncTask<Void, Void, Void> {
		@Override
		protected void onPreExecute() {
		}

		/**
		 * Gives every photo a PageNo and ImageNo: the cover photo goes to page 0, the first photos
		 * of sets 10, 9, 8 and 7 are added as copies for the prolog on page 1, the first photos of
		 * sets 0 to 3 as copies for the epilog, and every set photo to page set + 2. It needs at
		 * least eleven sets.
		 */
		@Override
		protected Void doInBackground(Void... params) {
			//Set cover
			PhotoImageContents.selectedThumbIds.get(0).PageNo = 0;
			PhotoImageContents.selectedThumbIds.get(0).ImageNo = 0;

			// Prolog
			//1st left, right
			PhotoImageContents.SelThumb cherryPick = new PhotoImageContents.SelThumb();
			// Copies only Type and ThumbIds into a new entry appended to the shared selection, so
			// the same photo also appears on the prolog while its original entry keeps its set
			// page.
			cherryPick.Type = PhotoImageContents.selectedThumbIds.get(mSetList.get(10).get(0).index).Type;
			cherryPick.ThumbIds = PhotoImageContents.selectedThumbIds.get(mSetList.get(10).get(0).index).ThumbIds;
			cherryPick.PageNo = 1;
			cherryPick.ImageNo = 0;
			PhotoImageContents.selectedThumbIds.add(cherryPick);

			cherryPick = new PhotoImageContents.SelThumb();
			cherryPick.Type = PhotoImageContents.selectedThumbIds.get(mSetList.get(9).get(0).index).Type;
			cherryPick.ThumbIds = PhotoImageContents.selectedThumbIds.get(mSetList.get(9).get(0).index).ThumbIds;
			cherryPick.PageNo = 1;
			cherryPick.ImageNo = 1;
			PhotoImageContents.selectedThumbIds.add(cherryPick);

			cherryPick = new PhotoImageContents.SelThumb();
			cherryPick.Type = PhotoImageContents.selectedThumbIds.get(mSetList.get(8).get(0).index).Type;
			cherryPick.ThumbIds = PhotoImageContents.selectedThumbIds.get(mSetList.get(8).get(0).index).ThumbIds;
			cherryPick.PageNo = 1;
			cherryPick.ImageNo = 2;
			PhotoImageContents.selectedThumbIds.add(cherryPick);

			cherryPick = new PhotoImageContents.SelThumb();
			cherryPick.Type = PhotoImageContents.selectedThumbIds.get(mSetList.get(7).get(0).index).Type;
			cherryPick.ThumbIds = PhotoImageContents.selectedThumbIds.get(mSetList.get(7).get(0).index).ThumbIds;
			cherryPick.PageNo = 1;
			cherryPick.ImageNo = 3;
			PhotoImageContents.selectedThumbIds.add(cherryPick);

			// Epilog
			//1st left, right
			cherryPick = new PhotoImageContents.SelThumb();
			cherryPick.Type = PhotoImageContents.selectedThumbIds.get(mSetList.get(0).get(0).index).Type;
			cherryPick.ThumbIds = PhotoImageContents.selectedThumbIds.get(mSetList.get(0).get(0).index).ThumbIds;
			// The epilog is the last design item, so its page number equals the set count + 2, the
			// same index TaskGetBackground computes for the epilog.
			cherryPick.PageNo = mDesignInfo.items.size() - 1;
			cherryPick.ImageNo = 0;
			PhotoImageContents.selectedThumbIds.add(cherryPick);

			cherryPick = new PhotoImageContents.SelThumb();
			cherryPick.Type = PhotoImageContents.selectedThumbIds.get(mSetList.get(1).get(0).index).Type;
			cherryPick.ThumbIds = PhotoImageContents.selectedThumbIds.get(mSetList.get(1).get(0).index).ThumbIds;
			cherryPick.PageNo = mDesignInfo.items.size() - 1;
			cherryPick.ImageNo = 1;
			PhotoImageContents.selectedThumbIds.add(cherryPick);

			cherryPick = new PhotoImageContents.SelThumb();
			cherryPick.Type = PhotoImageContents.selectedThumbIds.get(mSetList.get(2).get(0).index).Type;
			cherryPick.ThumbIds = PhotoImageContents.selectedThumbIds.get(mSetList.get(2).get(0).index).ThumbIds;
			cherryPick.PageNo = mDesignInfo.items.size() - 1;
			cherryPick.ImageNo = 2;
			PhotoImageContents.selectedThumbIds.add(cherryPick);

			cherryPick = new PhotoImageContents.SelThumb();
			cherryPick.Type = PhotoImageContents.selectedThumbIds.get(mSetList.get(3).get(0).index).Type;
			cherryPick.ThumbIds = PhotoImageContents.selectedThumbIds.get(mSetList.get(3).get(0).index).ThumbIds;
			cherryPick.PageNo = mDesignInfo.items.size() - 1;
			cherryPick.ImageNo = 3;
			PhotoImageContents.selectedThumbIds.add(cherryPick);

			// AiroPhoto indexes only point at the original selection, so the prolog and epilog
			// copies appended above are not renumbered here.
			for (int i = 0; i < mSetList.size(); i++) {
				for (int j = 0; j < mSetList.get(i).size(); j++) {
					// Set i becomes page i + 2 and each photo's position in its set becomes its
					// ImageNo, which TaskGetBackground matches to build the page photo lists.
					PhotoImageContents.selectedThumbIds.get(mSetList.get(i).get(j).index).PageNo = i + 2;
					PhotoImageContents.selectedThumbIds.get(mSetList.get(i).get(j).index).ImageNo = j;
				}
			}

			return null;
		}

		@Override
		public void onPostExecute(Void result) {
			if (mIsFinish) {
				return;
			}

			// The first phase ends here; the second phase waits for the title the user enters.
			mCircleProgressbar.setPercent(100);
			setTitle();
		}
	}

	private class TaskGetPhotoBookDesign extends AsyncTask<Void, Void, Void> {
		@Override
		protected void onPreExecute() {
		}

		@Override
		protected Void doInBackground(Void... params) {
			// Loading the design XML fetches the design, category and cover range lists used here
			// and in TaskMakePhotobook.
			mDesignXML = new PhotoBookDesignServerXML(AiroMakePhotobookActivity.this, mProductType);
			mDesignByCategory.clear();
			// Groups designs by category in category order and gives each design its category's
			// discount event list.
			for (DesignCategoryInfo categoryInfo : mDesignXML.mDesignCategoryInfos) {
				ArrayList<DesignInfo> designInfoList = new ArrayList<>();
				for (DesignInfo designInfo : mDesignXML.mAllServerDesignInfos) {
					if (categoryInfo.code.equals(designInfo.category_code)) {
						// Sets the field on the shared DesignInfo object, so every list holding
						// that design sees the change.
						designInfo.categoryDiscountEventList = categoryInfo.discountEventList;
						designInfoList.add(designInfo);
					}
				}

				mDesignByCategory.add(designInfoList);
			}

			// Starts above any position a 25-character title can produce, so the first keyword
			// found anywhere in the title wins at first.
			int minIndex = 0x1000;
			int curDesignIndex = -1;

			//according to input character
			for (int i = 0; i < mDesignXML.mAllServerDesignInfos.size(); i++) {
				DesignInfo item = mDesignXML.mAllServerDesignInfos.get(i);
				// Designs without search keywords are skipped.
				if (item.ai_index_search == null || item.ai_index_search.isEmpty()) {
					continue;
				}

				// Keywords are separated by spaces; empty pieces from repeated spaces are skipped.
				String[] indexSearch = item.ai_index_search.split(" ");
				for (int j = 0; j < indexSearch.length; j++) {
					String index = indexSearch[j];
					if (index.isEmpty()) {
						continue;
					}

					// A leading or embedded # is stripped, so "#trip" matches "trip".
					if (index.contains("#")) {
						index = index.replace("#", "");
					}

					// Title and keyword are each lowercased only when they consist of ASCII
					// letters alone, so a title with a space, digit or other script is compared as
					// typed and matching is then case-sensitive.
					String content = mBookTitle;

					//Consideration of upper and lower case letters
					if (Pattern.matches("^[a-zA-Z]*$", content)) {
						content = content.toLowerCase();
					}
					if (Pattern.matches("^[a-zA-Z]*$", index)) {
						index = index.toLowerCase();
					}

					//If the most ahead, it will be applied first
					if (content.contains(index)) {
						// The design whose keyword appears earliest in the title wins, and a tie
						// keeps the design found first. For example, with "summer trip" a keyword
						// "summer" at 0 beats "trip" at 7.
						if (minIndex > content.indexOf(index)) {
							minIndex = content.indexOf(index);
							curDesignIndex = i;
						}
					}
				}
			}

			//If there is a design suitable for the title, set the design information
			if (curDesignIndex != -1) {
				// Only name, category, content and keywords are taken from the design; book type
				// and form keep the values from TaskSetLayout.
				DesignInfo item = mDesignXML.mAllServerDesignInfos.get(curDesignIndex);
				mDesignInfo.name = item.name;
				mDesignInfo.category_code = item.category_code;
				mDesignInfo.book_content = item.book_content;
				mDesignInfo.ai_index_search = item.ai_index_search;

				ArrayList<String> tempBackgroundList = new ArrayList<>();
				for (int i = 0; i < item.items.size(); i++) {
					if (item.items.get(i).type.equals("cover")) {
						// Only the cover entry for this product size changes the cover layout and
						// background.
						if (GlobalFunction.getPhotoBookCode(mProductType).equals(item.items.get(i).size)) {
							mDesignInfo.items.get(0).layout_xml = item.items.get(i).layout_xml;
							mDesignInfo.items.get(0).background_xml = item.items.get(i).background_xml;
						}
					}

					if (item.items.get(i).type.equals("prolog")) {
						// The prolog and epilog take only the design's background; their layouts
						// stay as chosen in TaskSetLayout.
						mDesignInfo.items.get(1).background_xml = item.items.get(i).background_xml;
					}

					if (item.items.get(i).type.equals("page")) {
						tempBackgroundList.add(item.items.get(i).background_xml);
					}

					if (item.items.get(i).type.equals("epilog")) {
						mDesignInfo.items.get(mDesignInfo.items.size() - 1).background_xml = item.items.get(i).background_xml;
					}
				}

				//Stacking backgrounds
				int backgroundIndex = 0;
				// Page backgrounds are handed out in turn to items 2 through the one before the
				// epilog; with three backgrounds and five pages the order is b0, b1, b2, b0, b1. A
				// matched design needs at least one page background.
				for (int i = 2; i < mDesignInfo.items.size() - 1; i++) {
					mDesignInfo.items.get(i).background_xml = tempBackgroundList.get(backgroundIndex);
					backgroundIndex++;
					if (backgroundIndex >= tempBackgroundList.size()) {
						backgroundIndex = 0;
					}
				}
			}

			return null;
		}

		@Override
		public void onPostExecute(Void result) {
			if (mIsFinish) {
				return;
			}

			// Second-phase progress restarts low because setBackground reset the bar to 0.
			mCircleProgressbar.setPercent(5);
			new TaskGetBackground().execute();
		}
	}

	private class TaskGetBackground extends AsyncTask<Void, Integer, Void> {
		@Override
		protected void onPreExecute() {
		}

		@Override
		protected Void doInBackground(Void... params) {
			// Two book pages per set; the count is sent to the server and later stored with two
			// extra pages.
			int pageCount = mSetList.size() * 2;
			mAiroServerXML.getBackgroundInfo(pageCount);

			//Stacking backgrounds
			if (mDesignInfo.items.get(2).background_xml.isEmpty()) { //No background set from a design
				// Pages still without a background, as TaskSetLayout left them, take server
				// backgrounds in order, page item i getting list entry i - 2, so the list needs
				// one entry per page.
				for (int i = 2; i < mDesignInfo.items.size() - 1; i++) {
					mDesignInfo.items.get(i).background_xml = mAiroServerXML.mBackgroundList.get(i - 2);
				}
			}

			// The book object built here is what mGotoEdit hands to the edit screen.
			mCurPhotoBook = new PhotoBookInfo();
			mCurPhotoBook.m_nProductType = mProductType;
			mCurPhotoBook.m_Design = mDesignInfo;
			mCurPhotoBook.m_sDesign_BookContent = mCurPhotoBook.m_Design.book_content;
			mCurPhotoBook.m_sDesignName = mCurPhotoBook.m_Design.name;
			mCurPhotoBook.m_sCoverDesign_BookContent = mCurPhotoBook.m_Design.book_content;
			// Adds two pages to the set pages, matching the (m_nPageCnt - 2) / 2 + 3 photo groups
			// built below.
			mCurPhotoBook.m_nPageCnt = pageCount + 2;
			mCurPhotoBook.m_nPaper = 0;
			mCurPhotoBook.m_sTitle = mBookTitle;
			mCurPhotoBook.m_bAiro = true;

			int totalCount = mDesignInfo.items.size();
			int count = 0;

			String strLayoutPath = GlobalConst.PHOTOBOOK_LAYOUT_PATH;
			String strBackgroundPath = GlobalConst.PHOTOBOOK_BACKGROUND_PATH;
			GlobalFunction.MakeDirectory(strBackgroundPath);

			// Downloads every item's background; only the cover's layout is fetched as well, since
			// TaskGetPhotoBookDesign may have replaced it.
			for (int i = 0; i < mDesignInfo.items.size(); i++) {
				String strFileName = mDesignInfo.items.get(i).background_xml;

				File file = new File(strBackgroundPath + strFileName);
				if (!strFileName.isEmpty() && !file.exists()) {
					String strUrl = Utils.getServer(AiroMakePhotobookActivity.this) + "/download/photobook_s8/background/";
					Utils.downloadFile(strUrl + strFileName, strBackgroundPath + strFileName);
				}

				if (mIsFinish) {
					return null;
				}

				if (i == 0) {
					strFileName = mDesignInfo.items.get(i).layout_xml;

					file = new File(strLayoutPath + strFileName);
					if (!strFileName.isEmpty() && !file.exists()) {
						String strUrl = Utils.getServer(AiroMakePhotobookActivity.this) + "/download/photobook_s8/layout/";
						Utils.downloadFile(strUrl + strFileName, strLayoutPath + strFileName);
					}

					if (mIsFinish) {
						return null;
					}
				}

				// Maps the running count onto 5 to 10 percent.
				publishProgress((++count) * 5 / totalCount + 5, 100);
			}

			// Builds one photo list per book part: cover, prolog, one per set, epilog, which is
			// the set count + 3 parts; with 12 sets m_nPageCnt is 26 and 15 lists are built.
			mCurPhotoBook.m_lstPhotoFiles.clear();
			for (int i = 0; i < (mCurPhotoBook.m_nPageCnt - 2) / 2 + 3; i++) {
				ArrayList<PhotoBookFile> lstImageFile = new ArrayList<>();
				lstImageFile.clear();

				int photoSize;
				// Part sizes are fixed at one cover photo and four prolog and epilog photos, the
				// same four copies TaskResetGallery added.
				if (i == 0) { //Cover
					photoSize = 1;
				} else if (i == 1 || i == (mCurPhotoBook.m_nPageCnt - 2) / 2 + 2) { //Prolog, Epilog
					photoSize = 4;
				} else {
					// Parts after the prolog map to set index i - 2, matching the PageNo i + 2
					// given in TaskResetGallery.
					photoSize = mSetList.get(i - 2).size();
				}

				for (int j = 0; j < photoSize; j++) {
					PhotoBookFile pb = new PhotoBookFile();
					// Finds the first selection entry with this PageNo and ImageNo; a slot with no
					// match is left out, so a list can be shorter than its part size.
					for (int k = 0; k < PhotoImageContents.selectedThumbIds.size(); k++) {
						PhotoImageContents.SelThumb st = PhotoImageContents.selectedThumbIds.get(k);
						if (st.PageNo == i && st.ImageNo == j) {
							if (st.Type == 0) {
								GalleryContents.GalleryFile galleryFile = GalleryContents.getGalleryFileByThumbId(st.ThumbIds);
								pb.m_nThumbId = galleryFile.m_lThumbnailId;
								pb.m_strFilePath = galleryFile.m_strFullPath;
								pb.m_nRotation = Utils.GetExifOrientation(galleryFile.m_strFullPath);
								pb.m_Width = galleryFile.m_nWidth;
								pb.m_Height = galleryFile.m_nHeight;
							} else {
								SNSContents.SNSImageFile snsFile = PhotoImageContents.SNS.elementAt(st.Type).SNSFiles.get(st.ThumbIds.intValue());
								pb.m_nThumbId = snsFile.m_lThumbnailId;
								// SNS photos are read from a local folder chosen by Type, while
								// their rotation is read from the original URL.
								pb.m_strFilePath = GlobalConst.PHOTO_FROM_SNS_DIR[st.Type] + snsFile.m_strName;
								pb.m_nRotation = Utils.GetExifOrientation(snsFile.m_strOriginalUrl);
								pb.m_Width = snsFile.m_nWidth;
								pb.m_Height = snsFile.m_nHeight;
							}
							lstImageFile.add(pb);
							break;
						}
					}
				}

				mCurPhotoBook.m_lstPhotoFiles.add(lstImageFile);
			}

			return null;
		}

		@Override
		public void onProgressUpdate(Integer... progress) {
			mCircleProgressbar.setPercent(progress[0] * progress[1] / 100);
		}

		@Override
		public void onPostExecute(Void result) {
			if (mIsFinish) {
				return;
			}

			mCircleProgressbar.setPercent(10);
			new TaskMakePhotobook().execute();
		}
	}

	private class TaskMakePhotobook extends AsyncTask<Void, Integer, Void> {
		/**
		 * Set when any step throws, which makes onPostExecute end the activity instead of
		 * rendering previews.
		 */
		private boolean mIsMakeFailed = false;

		@Override
		protected void onPreExecute() {
		}

		@Override
		protected Void doInBackground(Void... params) {
			try {
				// Only books of type H take an edit width and height, from the cover range whose
				// id equals the product code.
				if (GlobalFunction.getPhotoBookType(mCurPhotoBook.m_nProductType).equals("H")) {
					for (CoverRange range : mDesignXML.mAllServerRangeInfos) {
						if (GlobalFunction.getPhotoBookCode(mCurPhotoBook.m_nProductType).equals(range.id)) {
							mCurPhotoBook.mEditWidth = range.edit_width;
							mCurPhotoBook.mEditHeight = range.edit_height;
							break;
						}
					}
				}

				String strDecoPath = GlobalConst.PHOTOBOOK_DECO_PATH;
				GlobalFunction.MakeDirectory(strDecoPath);

				// Decoration files named by design items are downloaded unless the name is empty
				// or the file already exists.
				for (int i = 0; i < mCurPhotoBook.m_Design.items.size(); i++) {
					String strFileName = mCurPhotoBook.m_Design.items.get(i).deco_xml;
					File fileDeco = new File(strDecoPath + strFileName);
					if (!strFileName.isEmpty() && !fileDeco.exists()) {
						String strUrl = Utils.getServer(AiroMakePhotobookActivity.this) + "/download/photobook_s8/deco/";
						Utils.downloadFile(strUrl + strFileName, strDecoPath + strFileName);
					}

					if (isCancelled()) {
						return null;
					}
				}

				//Download sample text box
				GlobalFunction.MakeDirectory(GlobalConst.SAMPLE_TEXT_DIR);
				// The sample text box is downloaded once and kept for later books.
				if (!new File(GlobalConst.SAMPLE_TEXT_PATH).exists()) {
					String strUrl = Utils.getServer(AiroMakePhotobookActivity.this);
					Utils.downloadFile(strUrl + "/download/textbox/" + "horizontal_11pt.xml", GlobalConst.SAMPLE_TEXT_PATH);
				}

				//Initialize the page templates
				AiroPortraitEditActivity.mPageListTemplate = mCurPhotoBook.initAiroPhotoBook(AiroMakePhotobookActivity.this, true);

				//Add a photo
				for (int i = 0; i < mCurPhotoBook.m_vtPageList.size(); i++) {
					for (int j = 0; j < mCurPhotoBook.m_lstPhotoFiles.get(i).size(); j++) {
						AiroPortraitEditActivity.mPageListTemplate.get(i).mPhotoList.add(mCurPhotoBook.m_lstPhotoFiles.get(i).get(j));
					}
				}

				//Update title
				for (int i = 0; i < AiroPortraitEditActivity.mPageListTemplate.get(0).mListTextFrame.size(); i++) {
					// Only the first text frame with this id on the cover gets the title.
					if (AiroPortraitEditActivity.mPageListTemplate.get(0).mListTextFrame.get(i).id.equals("book_textbox_seneca")) {
						AiroPortraitEditActivity.mPageListTemplate.get(0).mListTextFrame.get(i).text = mCurPhotoBook.m_sTitle;
						break;
					}
				}

				String strBackgroundPath = GlobalConst.PHOTOBOOK_BACKGROUND_PATH;
				String strLayoutPath = GlobalConst.PHOTOBOOK_LAYOUT_PATH;
				GlobalFunction.MakeDirectory(strBackgroundPath);
				GlobalFunction.MakeDirectory(strLayoutPath);

				// One step per page background plus one per icon frame and per photo;
				// onProgressUpdate maps the count onto 10 to 80, so count 70 of 140 shows 45.
				int totalCount = AiroPortraitEditActivity.mPageListTemplate.size();
				for (int i = 0; i < AiroPortraitEditActivity.mPageListTemplate.size(); i++) {
					NewPhotoBookPageTemplate temp1 = AiroPortraitEditActivity.mPageListTemplate.get(i);
					totalCount += temp1.mListBackgroundIconFrame.size() + temp1.mListLayoutIconFrame.size() +
							temp1.mListDecoIconFrame.size() + temp1.mPhotoList.size();
				}

				int count = 0;
				String test= "";
				for (int i = 0; i < AiroPortraitEditActivity.mPageListTemplate.size(); i++) {
					test = test + "페이수" + AiroPortraitEditActivity.mPageListTemplate.size() + "\\n";
					NewPhotoBookPageTemplate temp1 = AiroPortraitEditActivity.mPageListTemplate.get(i);
					//Download background
					String strFileName = temp1.getBackgroundImageName();
					File file = new File(strBackgroundPath + strFileName);
					if (!file.exists()) {
						String strUrl = Utils.getServer(AiroMakePhotobookActivity.this) + "/download/photobook_s8/background/";
						Utils.downloadFile(strUrl + strFileName, strBackgroundPath + strFileName);
					}
					// The first value marks the kind of step and is not used by onProgressUpdate.
					publishProgress(1, ++count, totalCount);

					if (mIsFinish) {
						return null;
					}

					// Background icons, layout icons and decorations all download into the deco
					// folder, each only when missing.
					for (int j = 0; j < temp1.mListBackgroundIconFrame.size(); j++) {
						//Download sub background decoration
						strFileName = temp1.mListBackgroundIconFrame.get(j).filename;
						File fileDeco = new File(strDecoPath + strFileName);
						if (!fileDeco.exists()) {
							String strUrl = Utils.getServer(AiroMakePhotobookActivity.this) + "/download/photobook_s8/deco/";
							Utils.downloadFile(strUrl + strFileName, strDecoPath + strFileName);
						}
						publishProgress(2, ++count, totalCount);

						if (mIsFinish) {
							return null;
						}
					}

					for (int j = 0; j < temp1.mListLayoutIconFrame.size(); j++) {
						//Download layout decoration
						strFileName = temp1.mListLayoutIconFrame.get(j).filename;
						File fileDeco = new File(strDecoPath + strFileName);
						if (!fileDeco.exists()) {
							String strUrl = Utils.getServer(AiroMakePhotobookActivity.this) + "/download/photobook_s8/deco/";
							Utils.downloadFile(strUrl + strFileName, strDecoPath + strFileName);
						}
						publishProgress(2, ++count, totalCount);

						if (mIsFinish) {
							return null;
						}
					}

					for (int j = 0; j < temp1.mListDecoIconFrame.size(); j++) {
						//Download decoration
						strFileName = temp1.mListDecoIconFrame.get(j).filename;
						File fileDeco = new File(strDecoPath + strFileName);
						if (!fileDeco.exists()) {
							String strUrl = Utils.getServer(AiroMakePhotobookActivity.this) + "/download/photobook_s8/deco/";
							Utils.downloadFile(strUrl + strFileName, strDecoPath + strFileName);
						}
						publishProgress(3, ++count, totalCount);

						if (mIsFinish) {
							return null;
						}
					}

					// The checks below count null, unnamed and undecodable photos as done, so
					// progress still reaches its total.
					for (int j = 0; j < temp1.mPhotoList.size(); j++) {
						if (mIsFinish) {
							return null;
						}

						PhotoBookFile pb = temp1.mPhotoList.get(j);
						if (pb == null) {
							publishProgress(4, ++count, totalCount);
							continue;
						}

						if (pb.m_strFilePath == null) {
							publishProgress(4, ++count, totalCount);
							continue;
						}

						if (pb.m_strFilePath.isEmpty()) {
							publishProgress(4, ++count, totalCount);
							continue;
						}

						test = "photoboofile:" + pb.m_strFilePath;

						//1. Prepare an image for analysis.Use a bitmap for photos (must be upright)
						Bitmap myBitmap = Utils.getSafeDecodeBitmapAndRotate(pb.m_strFilePath, 256, pb.m_nRotation);
						//If myBitmap is null, check pb.m_strFilePath
						if (null == myBitmap) {
							// The bitmap is decoded with 256 as the size argument and already
							// rotated, so the detector sees an upright image; a failed decode
							// skips face cropping for this photo.
							test = "get bitmap failed.path:" + pb.m_strFilePath;
							publishProgress(4, ++count, totalCount);
							continue;
						}
						// Detection runs on the small bitmap; coordinates are scaled back to the
						// full photo below.
						Frame frame = new Frame.Builder().setBitmap(myBitmap).build();

						//2. Run once on the prepared image
						SparseArray<Face> faces = mFaceDetector.detect(frame);
						// Detection can take a while, so the flag is checked again before the
						// results are used.
						if (mIsFinish) {
							return null;
						}

						// At 90 or 270 degrees width and height are swapped so they describe the
						// upright photo.
						int srcW;
						int srcH;
						if (pb.m_nRotation % 180 == 0) {
							srcW = pb.m_Width;
							srcH = pb.m_Height;
						} else {
							srcW = pb.m_Height;
							srcH = pb.m_Width;
						}
						// Converts detector pixels to full-photo pixels; a photo 4000 wide decoded
						// to 250 gives a scale of 16, so a face at x 50 maps to 800.
						float preview_scale = (float) srcW / (float) myBitmap.getWidth();

						// The upright size is stored even for photos with no faces.
						pb.mAutoEditInfo.mWidth = srcW;
						pb.mAutoEditInfo.mHeight = srcH;

						// Only photos with at least one face get an automatic crop; others keep
						// their default placement.
						if (faces.size() > 0) {
							float faceX = 0;
							float faceY = 0;
							for (int v = 0; v < faces.size(); v++) {
								Face face = faces.valueAt(v);
								float x1 = face.getPosition().x * preview_scale;
								float y1 = face.getPosition().y * preview_scale;
								// A face box starting outside the image is clamped to the edge,
								// while its width and height stay unchanged.
								if (x1 < 0) {
									x1 = 0;
								}
								if (y1 < 0) {
									y1 = 0;
								}
								float w = face.getWidth() * preview_scale;
								float h = face.getHeight() * preview_scale;

								FaceArea faceArea = new FaceArea(x1, y1, w, h);
								pb.mAutoEditInfo.mFaceList.add(faceArea);

								// The crop centres on the mean of all face centres, so two faces
								// at x 1000 and 3000 give a centre of 2000.
								faceX += faceArea.left + faceArea.width / 2.0f;
								faceY += faceArea.top + faceArea.height / 2.0f;
							}

							faceX /= pb.mAutoEditInfo.mFaceList.size();
							faceY /= pb.mAutoEditInfo.mFaceList.size();

							float pScale;
							// More photos than image frames stops work on this page's remaining
							// photos.
							if (temp1.mListImageFrame.size() <= j) {
								break;
							}

							// Compares the frame's aspect ratio with the upright photo's to decide
							// which side is kept whole.
							float imageRatio = temp1.mListImageFrame.get(j).width / temp1.mListImageFrame.get(j).height;
							float photoRatio = (float) srcW / (float) srcH;
							// When the photo is wider than the frame, the full height is kept and
							// a window of height times frame ratio slides left or right to centre
							// the faces, clamped inside the photo. For a 4000 by 3000 photo in a
							// square frame with faces at x 3500, the window is 3000 wide and
							// clamps to 1000 to 4000.
							if (imageRatio < photoRatio) { // imageBox is a little more high
								pb.mAutoEditInfo.mTop = 0.0f;
								pb.mAutoEditInfo.mBottom = (float) srcH;
								float srcOne = (float) srcH * imageRatio;
								pb.mAutoEditInfo.mLeft = faceX - srcOne / 2.0f;
								pb.mAutoEditInfo.mRight = pb.mAutoEditInfo.mLeft + srcOne;
								if (pb.mAutoEditInfo.mLeft < 0) {
									pb.mAutoEditInfo.mLeft = 0.0f;
									pb.mAutoEditInfo.mRight = srcOne;
								} else if (pb.mAutoEditInfo.mRight > srcW) {
									pb.mAutoEditInfo.mRight = (float) srcW;
									pb.mAutoEditInfo.mLeft = srcW - srcOne;
								}
								// Photo pixels per frame unit along the kept side; in the example,
								// 3000 pixels into a frame 300 high gives 10.
								pScale = (float) srcH / temp1.mListImageFrame.get(j).height;
							} else { // imageBox is a little more wide
								pb.mAutoEditInfo.mLeft = 0.0f;
								pb.mAutoEditInfo.mRight = (float) srcW;
								// When the photo is taller than the frame, the full width is kept
								// and the window height width divided by frame ratio is centred on
								// faceY and clamped the same way.
								float srcOne = (float) srcW / imageRatio;
								pb.mAutoEditInfo.mTop = faceY - srcOne / 2.0f;
								pb.mAutoEditInfo.mBottom = pb.mAutoEditInfo.mTop + srcOne;
								if (pb.mAutoEditInfo.mTop < 0) {
									pb.mAutoEditInfo.mTop = 0.0f;
									pb.mAutoEditInfo.mBottom = srcOne;
								} else if (pb.mAutoEditInfo.mBottom > srcH) {
									pb.mAutoEditInfo.mBottom = (float) srcH;
									pb.mAutoEditInfo.mTop = srcH - srcOne;
								}
								pScale = (float) srcW / temp1.mListImageFrame.get(j).width;
							}

							// Places the whole photo in page coordinates so the crop window lines
							// up with the frame; in the example with the frame at x 100, left is
							// 100 - 1000 / 10 = 0 and right is 100 + 300 + 0 = 400.
							pb.mImageLeft = temp1.mListImageFrame.get(j).x - pb.mAutoEditInfo.mLeft / pScale;
							pb.mImageTop = temp1.mListImageFrame.get(j).y - pb.mAutoEditInfo.mTop / pScale;
							pb.mImageBottom = temp1.mListImageFrame.get(j).y + temp1.mListImageFrame.get(j).height + ((float) srcH - pb.mAutoEditInfo.mBottom) / pScale;
							pb.mImageRight = temp1.mListImageFrame.get(j).x + temp1.mListImageFrame.get(j).width + ((float) srcW - pb.mAutoEditInfo.mRight) / pScale;

							// Marks the photo so its placement comes from the values set above.
							pb.mIsAutoEdited = true;
							temp1.mPhotoList.set(j, pb);
						}

						// Frees the decoded bitmap once detection is done; it is used only for
						// detection.
						if (myBitmap != null) {
							myBitmap.recycle();
						}

						publishProgress(4, ++count, totalCount);
					}
				}
			} catch (Exception e) {
				// Any failure is logged to Crashlytics and ends the activity in onPostExecute.
				e.printStackTrace();
				FirebaseCrashlytics.getInstance().recordException(e);
				mIsMakeFailed = true;
			}
			return null;
		}

		@Override
		public void onProgressUpdate(Integer... progress) {
			// Count over total mapped onto 10 to 80 percent.
			mCircleProgressbar.setPercent(progress[1] * 70 / progress[2] + 10);
		}

		@Override
		public void onPostExecute(Void result) {
			if (mIsFinish) {
				return;
			}

			// A failed build ends the activity without a message.
			if (mIsMakeFailed) {
				mIsFinish = true;
				finish();
				return;
			}

			new TaskMakePreview().execute();
		}
	}

	private class TaskMakePreview extends AsyncTask<Void, Integer, Void> {
		@Override
		protected void onPreExecute() {
		}

		@Override
		protected Void doInBackground(Void... params) {
			try {
				// Clears earlier preview images before rendering new ones into the same folder.
				String strPhotoPath = GlobalConst.PHOTOBOOK_PREVIEW_AIRO_PATH;
				GlobalFunction.MakeDirectory(strPhotoPath);
				File file = new File(strPhotoPath);
				String[] filelist = file.list();
				for (int i = 0; i < filelist.length; i++) {
					File f1 = new File(file, filelist[i]);
					f1.delete();
				}

				//Prepare cover list
				mCoverList.clear();
				// Alternate covers are server items for this product size whose sort is not "1";
				// the sort 1 item is already the book's own cover.
				for (int i = 0; i < mAiroServerXML.mAllServerItems.size(); i++) {
					ConfigItemInfo item = mAiroServerXML.mAllServerItems.get(i);
					if (item.size.equals(GlobalFunction.getPhotoBookCode(mProductType)) && !item.sort.equals("1")) {
						mCoverList.add(item);
					}
				}

				//Get pre-download list
				DownloadFiles mDownloadFilesInfos = new PhotoBookSubXmlServer(AiroMakePhotobookActivity.this,
						mCurPhotoBook.m_nProductType, "01").mDownloadFilesInfos;

				// Shadow files come from a download list fetched with the "01" argument.
				String strShadowPath = GlobalConst.PHOTOBOOK_SHADOW_PATH;
				GlobalFunction.MakeDirectory(strShadowPath);

				// One step per page, per alternate cover and per shadow file; onProgressUpdate
				// maps the count onto 80 to 100.
				int totalCount = AiroPortraitEditActivity.mPageListTemplate.size() + mCoverList.size() + mDownloadFilesInfos.files.size();
				int count = 0;
				//Download Shadow
				SharedPreferences prefs = getSharedPreferences("fenralix_photo", MODE_PRIVATE);
				for (int i = 0; i < mDownloadFilesInfos.files.size(); i++) {
					String strFileName = mDownloadFilesInfos.files.get(i).name;

					File fileShadow = new File(strShadowPath + strFileName);
					// A shadow file is fetched again when it is absent or its stored version is
					// lower than the listed one. The new version is saved under the file name in
					// the "fenralix_photo" preferences.
					if (prefs.getInt(strFileName, 0) < mDownloadFilesInfos.files.get(i).version
							|| !fileShadow.exists()) { //if new, update
						String strUrl = Utils.getServer(AiroMakePhotobookActivity.this) + "/download/photobook_s8/download/";
						Utils.downloadFile(strUrl + strFileName, strShadowPath + strFileName);

						// commit writes at once on this background thread, so the stored version
						// is up to date before the next file is checked.
						SharedPreferences.Editor e = prefs.edit();
						e.putInt(strFileName, mDownloadFilesInfos.files.get(i).version);
						e.commit();
					}

					publishProgress(4, ++count, totalCount);

					if (mIsFinish) {
						return null;
					}
				}

				// The cover's own layout and background are saved here because the alternate-cover
				// loop below changes page 0's shared photo list, and the final render puts these
				// values back on page 0.
				String strCoverBackground = AiroPortraitEditActivity.mPageListTemplate.get(0).backgroundXml;
				String strCoverLayout = AiroPortraitEditActivity.mPageListTemplate.get(0).layoutXml;

				String strBackgroundPath = GlobalConst.PHOTOBOOK_BACKGROUND_PATH;
				String strLayoutPath = GlobalConst.PHOTOBOOK_LAYOUT_PATH;
				String strDecoPath = GlobalConst.PHOTOBOOK_DECO_PATH;

				//Covers can be several
				for (int i = 0; i < mCoverList.size(); i++) {
					// Alternate covers are numbered from 1; the book's own cover is written as
					// cover_0 below.
					String strFileName = GlobalConst.PHOTOBOOK_PREVIEW_AIRO_PATH + mCurPhotoBook.m_nBookNo + "_cover_" + (i + 1) + ".png";

					NewPhotoBookPageTemplate temp1 = AiroPortraitEditActivity.mPageListTemplate.get(0).clonePageTemplate();
					// The cloned template shares the cover page's photo list object, so the
					// trimming and null padding below also change page 0's photo list.
					temp1.mPhotoList = AiroPortraitEditActivity.mPageListTemplate.get(0).mPhotoList;

					temp1.mPageType = 1;
					// The page type is set before the layout and background are reset from this
					// alternate cover's entries.
					temp1.resetLayout(AiroMakePhotobookActivity.this, mCoverList.get(i).layout_xml, mCoverList.get(i).deco_xml);
					temp1.resetBackground(AiroMakePhotobookActivity.this, mCoverList.get(i).background_xml);
					// Set Title
					for (int k = 0; k < temp1.mListTextFrame.size(); k++) {
						if (temp1.mListTextFrame.get(k).id.equals("book_textbox_seneca")) {
							temp1.mListTextFrame.get(k).text = mCurPhotoBook.m_sTitle;
							break;
						}
					}

					// With several image frames, only the last photo is kept and nulls are added
					// in front so it fills the last frame; three frames turn [p] into [null, null,
					// p], and the cover's selection entry gets ImageNo 2.
					if (temp1.mListImageFrame.size() > 1) {
						int removeCount = temp1.mPhotoList.size() - 1;
						for (int j = 0; j < removeCount; j++) {
							temp1.mPhotoList.remove(0);
						}

						for (int j = 0; j < temp1.mListImageFrame.size() - 1; j++) {
							temp1.mPhotoList.add(0, null);
						}

						// The first entry with PageNo 0 is the cover photo, so its ImageNo follows
						// the frame it now fills.
						for (int j = 0; j < PhotoImageContents.selectedThumbIds.size(); j++) {
							if (PhotoImageContents.selectedThumbIds.get(j).PageNo == 0) {
								PhotoImageContents.selectedThumbIds.get(j).ImageNo = temp1.mListImageFrame.size() - 1;
								break;
							}
						}
					} else {
						// With one frame, the list is trimmed to its last photo and the cover
						// entry's ImageNo is 0.
						if (temp1.mPhotoList.size() > 1) {
							int removeCount = temp1.mPhotoList.size() - 1;
							for (int j = 0; j < removeCount; j++) {
								temp1.mPhotoList.remove(0);
							}
						}
						for (int j = 0; j < PhotoImageContents.selectedThumbIds.size(); j++) {
							if (PhotoImageContents.selectedThumbIds.get(j).PageNo == 0) {
								PhotoImageContents.selectedThumbIds.get(j).ImageNo = 0;
								break;
							}
						}
					}

					//Image crop
					for (int j = 0; j < temp1.mPhotoList.size(); j++) {
						// Null padding entries are skipped, so j stays aligned with the matching
						// image frame.
						if (mIsFinish) {
							return null;
						}

						PhotoBookFile pb = temp1.mPhotoList.get(j);
						if (pb == null) {
							continue;
						}
						if (pb.m_strFilePath == null) {
							continue;
						}
						if (pb.m_strFilePath.isEmpty()) {
							continue;
						}

						//Swap width and height for rotated photos
						int srcW;
						int srcH;
						if (pb.m_nRotation % 180 == 0) {
							srcW = pb.m_Width;
							srcH = pb.m_Height;
						} else {
							srcW = pb.m_Height;
							srcH = pb.m_Width;
						}

						pb.mAutoEditInfo.mWidth = srcW;
						pb.mAutoEditInfo.mHeight = srcH;

						//Crop around the detected faces
						if (pb.mAutoEditInfo.mFaceList.size() > 0) {
							// Reuses the face boxes found in TaskMakePhotobook instead of
							// detecting again; only the crop window in mAutoEditInfo is recomputed
							// here, against this cover's frame.
							float faceX = 0;
							float faceY = 0;
							for (int v = 0; v < pb.mAutoEditInfo.mFaceList.size(); v++) {
								FaceArea faceArea = pb.mAutoEditInfo.mFaceList.get(v);

								faceX += faceArea.left + faceArea.width / 2.0f;
								faceY += faceArea.top + faceArea.height / 2.0f;
							}

							faceX /= pb.mAutoEditInfo.mFaceList.size();
							faceY /= pb.mAutoEditInfo.mFaceList.size();

							// Same side-keeping rule as the first crop, using this alternate
							// cover's frame.
							float imageRatio = temp1.mListImageFrame.get(j).width / temp1.mListImageFrame.get(j).height;
							float photoRatio = (float) srcW / (float) srcH;
							if (imageRatio < photoRatio) { // imageBox is a little more high
								pb.mAutoEditInfo.mTop = 0.0f;
								pb.mAutoEditInfo.mBottom = (float) srcH;
								float srcOne = (float) srcH * imageRatio;
								pb.mAutoEditInfo.mLeft = faceX - srcOne / 2.0f;
								pb.mAutoEditInfo.mRight = pb.mAutoEditInfo.mLeft + srcOne;
								if (pb.mAutoEditInfo.mLeft < 0) {
									pb.mAutoEditInfo.mLeft = 0.0f;
									pb.mAutoEditInfo.mRight = srcOne;
								} else if (pb.mAutoEditInfo.mRight > srcW) {
									pb.mAutoEditInfo.mRight = (float) srcW;
									pb.mAutoEditInfo.mLeft = srcW - srcOne;
								}
							} else { // imageBox is a little more wide
								pb.mAutoEditInfo.mLeft = 0.0f;
								pb.mAutoEditInfo.mRight = (float) srcW;
								float srcOne = (float) srcW / imageRatio;
								pb.mAutoEditInfo.mTop = faceY - srcOne / 2.0f;
								pb.mAutoEditInfo.mBottom = pb.mAutoEditInfo.mTop + srcOne;
								if (pb.mAutoEditInfo.mTop < 0) {
									pb.mAutoEditInfo.mTop = 0.0f;
									pb.mAutoEditInfo.mBottom = srcOne;
								} else if (pb.mAutoEditInfo.mBottom > srcH) {
									pb.mAutoEditInfo.mBottom = (float) srcH;
									pb.mAutoEditInfo.mTop = srcH - srcOne;
								}
							}

							pb.mIsAutoEdited = true;
							temp1.mPhotoList.set(j, pb);
						}
					}

					//Download background
					String strFileName1 = temp1.getBackgroundImageName();
					// Background and icon files for this alternate layout are downloaded only when
					// missing, as for the book pages.
					File file1 = new File(strBackgroundPath + strFileName1);
					if (!file1.exists()) {
						String strUrl = Utils.getServer(AiroMakePhotobookActivity.this) + "/download/photobook_s8/background/";
						Utils.downloadFile(strUrl + strFileName1, strBackgroundPath + strFileName1);
					}

					if (isCancelled()) {
						return null;
					}

					for (int j = 0; j < temp1.mListBackgroundIconFrame.size(); j++) {
						//Download sub background decoration
						strFileName1 = temp1.mListBackgroundIconFrame.get(j).filename;
						File fileDeco = new File(strDecoPath + strFileName1);
						if (!fileDeco.exists()) {
							String strUrl = Utils.getServer(AiroMakePhotobookActivity.this) + "/download/photobook_s8/deco/";
							Utils.downloadFile(strUrl + strFileName1, strDecoPath + strFileName1);
						}

						if (isCancelled()) {
							return null;
						}
					}

					for (int j = 0; j < temp1.mListLayoutIconFrame.size(); j++) {
						//Download layout decoration
						strFileName1 = temp1.mListLayoutIconFrame.get(j).filename;
						File fileDeco = new File(strDecoPath + strFileName1);
						if (!fileDeco.exists()) {
							String strUrl = Utils.getServer(AiroMakePhotobookActivity.this) + "/download/photobook_s8/deco/";
							Utils.downloadFile(strUrl + strFileName1, strDecoPath + strFileName1);
						}

						if (isCancelled()) {
							return null;
						}
					}

					for (int j = 0; j < temp1.mListDecoIconFrame.size(); j++) {
						//Download decoration
						strFileName1 = temp1.mListDecoIconFrame.get(j).filename;
						File fileDeco = new File(strDecoPath + strFileName1);
						if (!fileDeco.exists()) {
							String strUrl = Utils.getServer(AiroMakePhotobookActivity.this) + "/download/photobook_s8/deco/";
							Utils.downloadFile(strUrl + strFileName1, strDecoPath + strFileName1);
						}

						if (isCancelled()) {
							return null;
						}
					}

					FileOutputStream out = null;
					try {
						// Renders the page at scale 1.0 with page 0 passed as the cover template.
						Bitmap bm = GlobalFunction.getNewPhotoBookPage(AiroMakePhotobookActivity.this, mCurPhotoBook, temp1, AiroPortraitEditActivity.mPageListTemplate.get(0), 1.0f);
						File SnapshotFile = new File(strFileName);
						out = new FileOutputStream(SnapshotFile);
						// PNG is lossless, so the quality value of 100 has no effect on the
						// output.
						bm.compress(Bitmap.CompressFormat.PNG, 100, out);
						out.flush();
						out.close();

						if (bm != null)
							bm.recycle();
					} catch (Exception e) {
						e.printStackTrace();
						FirebaseCrashlytics.getInstance().recordException(e);
					} finally {
						// Closes the stream when rendering or writing threw before the close
						// above; a failed cover is logged and the loop moves on.
						closeStream(out);
					}
					// Each alternate cover counts as one progress step whether or not it rendered.
					publishProgress(0, ++count, totalCount);
				}

				//Render the cover and pages
				for (int i = 0; i < AiroPortraitEditActivity.mPageListTemplate.size(); i++) {
					// Page 0 becomes cover_0 and each later template becomes page_i, i being its
					// template index.
					String strFileName = "";
					if (i == 0) { // cover
						strFileName = GlobalConst.PHOTOBOOK_PREVIEW_AIRO_PATH + mCurPhotoBook.m_nBookNo + "_cover_" + i + ".png";
					} else {
						strFileName = GlobalConst.PHOTOBOOK_PREVIEW_AIRO_PATH + mCurPhotoBook.m_nBookNo + "_page_" + i + ".png";
					}

					if (i == 0) { // cover
						AiroPortraitEditActivity.mPageListTemplate.get(0).mPageType = 1;
						// Restores page 0's saved layout and background, taking the decoration
						// from the first entry of mCoverList, which must therefore hold at least
						// one cover.
						AiroPortraitEditActivity.mPageListTemplate.get(0).resetLayout(AiroMakePhotobookActivity.this, strCoverLayout, mCoverList.get(i).deco_xml);
						AiroPortraitEditActivity.mPageListTemplate.get(0).resetBackground(AiroMakePhotobookActivity.this, strCoverBackground);
						// Set Title
						for (int k = 0; k < AiroPortraitEditActivity.mPageListTemplate.get(0).mListTextFrame.size(); k++) {
							if (AiroPortraitEditActivity.mPageListTemplate.get(0).mListTextFrame.get(k).id.equals("book_textbox_seneca")) {
								AiroPortraitEditActivity.mPageListTemplate.get(0).mListTextFrame.get(k).text = mCurPhotoBook.m_sTitle;
								break;
							}
						}

						// Same trimming and null padding as for the alternate covers, applied to
						// page 0 itself.
						if (AiroPortraitEditActivity.mPageListTemplate.get(0).mListImageFrame.size() > 1) {
							int removeCount = AiroPortraitEditActivity.mPageListTemplate.get(0).mPhotoList.size() - 1;
							for (int j = 0; j < removeCount; j++) {
								AiroPortraitEditActivity.mPageListTemplate.get(0).mPhotoList.remove(0);
							}

							for (int j = 0; j < AiroPortraitEditActivity.mPageListTemplate.get(0).mListImageFrame.size() - 1; j++) {
								// Nulls also go into the book's cover photo list so it stays
								// aligned with the template's list.
								mCurPhotoBook.m_lstPhotoFiles.get(0).add(0, null);
								AiroPortraitEditActivity.mPageListTemplate.get(0).mPhotoList.add(0, null);
							}

							for (int j = 0; j < PhotoImageContents.selectedThumbIds.size(); j++) {
								if (PhotoImageContents.selectedThumbIds.get(j).PageNo == 0) {
									PhotoImageContents.selectedThumbIds.get(j).ImageNo = AiroPortraitEditActivity.mPageListTemplate.get(0).mListImageFrame.size() - 1;

									break;
								}
							}
						} else {
							if (AiroPortraitEditActivity.mPageListTemplate.get(0).mPhotoList.size() > 1) {
								int removeCount = AiroPortraitEditActivity.mPageListTemplate.get(0).mPhotoList.size() - 1;
								for (int j = 0; j < removeCount; j++) {
									AiroPortraitEditActivity.mPageListTemplate.get(0).mPhotoList.remove(0);
								}
							}
							for (int j = 0; j < PhotoImageContents.selectedThumbIds.size(); j++) {
								if (PhotoImageContents.selectedThumbIds.get(j).PageNo == 0) {
									PhotoImageContents.selectedThumbIds.get(j).ImageNo = 0;
									break;
								}
							}
						}
						//Image crop
						NewPhotoBookPageTemplate temp1 = AiroPortraitEditActivity.mPageListTemplate.get(0);
						// Unlike the alternate covers, the cover crop also sets the mImage
						// placement, using the frame at index k.
						for (int k = 0; k < temp1.mPhotoList.size(); k++) {
							if (mIsFinish) {
								return null;
							}

							PhotoBookFile pb = temp1.mPhotoList.get(k);
							if (pb == null) {
								continue;
							}
							if (pb.m_strFilePath == null) {
								continue;
							}
							if (pb.m_strFilePath.isEmpty()) {
								continue;
							}

							//Swap width and height for rotated photos
							int srcW;
							int srcH;
							if (pb.m_nRotation % 180 == 0) {
								srcW = pb.m_Width;
								srcH = pb.m_Height;
							} else {
								srcW = pb.m_Height;
								srcH = pb.m_Width;
							}

							pb.mAutoEditInfo.mWidth = srcW;
							pb.mAutoEditInfo.mHeight = srcH;

							//Crop around the detected faces
							if (pb.mAutoEditInfo.mFaceList.size() > 0) {
								float faceX = 0;
								float faceY = 0;
								for (int v = 0; v < pb.mAutoEditInfo.mFaceList.size(); v++) {
									FaceArea faceArea = pb.mAutoEditInfo.mFaceList.get(v);

									faceX += faceArea.left + faceArea.width / 2.0f;
									faceY += faceArea.top + faceArea.height / 2.0f;
								}

								faceX /= pb.mAutoEditInfo.mFaceList.size();
								faceY /= pb.mAutoEditInfo.mFaceList.size();

								float pScale;
								float frameWidth = temp1.mListImageFrame.get(k).width;
								float frameHeight = temp1.mListImageFrame.get(k).height;

								float imageRatio = frameWidth / frameHeight;
								float photoRatio = (float) srcW / (float) srcH;
								if (imageRatio < photoRatio) { // imageBox is a little more high
									pb.mAutoEditInfo.mTop = 0.0f;
									pb.mAutoEditInfo.mBottom = (float) srcH;
									float srcOne = (float) srcH * imageRatio;
									pb.mAutoEditInfo.mLeft = faceX - srcOne / 2.0f;
									pb.mAutoEditInfo.mRight = pb.mAutoEditInfo.mLeft + srcOne;
									if (pb.mAutoEditInfo.mLeft < 0) {
										pb.mAutoEditInfo.mLeft = 0.0f;
										pb.mAutoEditInfo.mRight = srcOne;
									} else if (pb.mAutoEditInfo.mRight > srcW) {
										pb.mAutoEditInfo.mRight = (float) srcW;
										pb.mAutoEditInfo.mLeft = srcW - srcOne;
									}
									pScale = (float) srcH / frameHeight;
								} else { // imageBox is a little more wide
									pb.mAutoEditInfo.mLeft = 0.0f;
									pb.mAutoEditInfo.mRight = (float) srcW;
									float srcOne = (float) srcW / imageRatio;
									pb.mAutoEditInfo.mTop = faceY - srcOne / 2.0f;
									pb.mAutoEditInfo.mBottom = pb.mAutoEditInfo.mTop + srcOne;
									if (pb.mAutoEditInfo.mTop < 0) {
										pb.mAutoEditInfo.mTop = 0.0f;
										pb.mAutoEditInfo.mBottom = srcOne;
									} else if (pb.mAutoEditInfo.mBottom > srcH) {
										pb.mAutoEditInfo.mBottom = (float) srcH;
										pb.mAutoEditInfo.mTop = srcH - srcOne;
									}
									pScale = (float) srcW / frameWidth;
								}
								// Same placement as in TaskMakePhotobook: the uncropped parts of
								// the photo extend past the frame edges, scaled by pScale.
								pb.mImageLeft = temp1.mListImageFrame.get(k).x - pb.mAutoEditInfo.mLeft / pScale;
								pb.mImageTop = temp1.mListImageFrame.get(k).y - pb.mAutoEditInfo.mTop / pScale;
								pb.mImageBottom = temp1.mListImageFrame.get(k).y + temp1.mListImageFrame.get(k).height + ((float) srcH - pb.mAutoEditInfo.mBottom) / pScale;
								pb.mImageRight = temp1.mListImageFrame.get(k).x + temp1.mListImageFrame.get(k).width + ((float) srcW - pb.mAutoEditInfo.mRight) / pScale;

								pb.mIsAutoEdited = true;
								temp1.mPhotoList.set(k, pb);
							}
						}
					}

					FileOutputStream out = null;
					try {
						// Every template, the cover included, is rendered with page 0 as the cover
						// template.
						Bitmap bm = GlobalFunction.getNewPhotoBookPage(AiroMakePhotobookActivity.this, mCurPhotoBook, AiroPortraitEditActivity.mPageListTemplate.get(i),
								AiroPortraitEditActivity.mPageListTemplate.get(0), 1.0f);
						File SnapshotFile = new File(strFileName);
						out = new FileOutputStream(SnapshotFile);
						bm.compress(Bitmap.CompressFormat.PNG, 100, out);
						out.flush();
						out.close();

						if (bm != null)
							bm.recycle();
					} catch (Exception e) {
						e.printStackTrace();
						FirebaseCrashlytics.getInstance().recordException(e);
					} finally {
						closeStream(out);
					}
					publishProgress(0, ++count, totalCount);
				}

				// Loads layout info from the "11" sub-XML only after every preview is written.
				PhotoBookSubXmlServer imageCalcXML = new PhotoBookSubXmlServer(AiroMakePhotobookActivity.this, mCurPhotoBook.m_nProductType, "11");
				mLayoutInfo = imageCalcXML.mLayoutInfo;
			} catch (Exception e) {
				// Errors are logged and setFinish still runs, so missing previews do not stop the
				// hand-off.
				e.printStackTrace();
				FirebaseCrashlytics.getInstance().recordException(e);
			}

			return null;
		}

		@Override
		public void onProgressUpdate(Integer... progress) {
			// Maps the count onto 80 to 100 percent.
			mCircleProgressbar.setPercent(80 + progress[1] * 20 / progress[2]);
		}

		@Override
		public void onPostExecute(Void result) {
			if (mIsFinish) {
				return;
			}

			setFinish();
		}
	}

	//Move photos out of sets with more than five photos into the previous set
	private void divideByFive(int setIndex) {
		// Walks sets from last to first; for each set after setIndex with more than five photos,
		// sets after setIndex and before it are packed one place toward the front, which empties
		// the set just before it, and its first surplus photos move there. For example
		// [a],[b],[c],[7 photos] becomes [a,b],[c],[d1,d2],[d3..d7].
		for (int i = mSetList.size() - 1; i >= 0; i--) {
			// Sets at or before setIndex are never changed; passing -1 makes every set eligible.
			if (i > setIndex) {
				if (mSetList.get(i).size() > 5) {
					if (i != 0) { //The first set has no previous set
						// Each step appends set j + 1 to set j and clears it, so the empty set
						// ends up at i - 1, ready to take photos.
						for (int j = 0; j < i - 1; j++) {
							if (j > setIndex) { //Sets up to setIndex stay untouched
								for (int k = 0; k < mSetList.get(j + 1).size(); k++) {
									mSetList.get(j).add(mSetList.get(j + 1).get(k));
								}

								mSetList.get(j + 1).clear();
							}
						}

						// Six photos move three instead of one, so no set is left with a single
						// photo; a set above ten leaves more than five in i - 1, which the loop
						// handles when it reaches i - 1.
						int divideCount = mSetList.get(i).size() - 5;
						if (divideCount == 1) { //Split in half instead of moving a single photo
							divideCount = mSetList.get(i).size() / 2;
						}

						// Photos are taken from the front so they stay in date order behind the
						// photos before them.
						for (int j = 0; j < divideCount; j++) {
							mSetList.get(i - 1).add(mSetList.get(i).get(0));
							mSetList.get(i).remove(0);
						}
					}
				}
			}
		}
	}

	private void closeStream(FileOutputStream out) {
		// Close errors are only printed, so cleanup never throws.
		if (out != null) {
			try {
				out.close();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	@Override
	public void onBackPressed() {
		// Leaving goes through a confirmation; closing the dialog without confirming keeps the
		// build running.
		ConfirmPurpleDlg dlg = new ConfirmPurpleDlg(this, "포토북 만들기를 취소하고\n메인으로 이동하시겠습니까?");
		dlg.setOnDismissListener(new DialogInterface.OnDismissListener() {
			@Override
			public void onDismiss(DialogInterface dialog) {
				ConfirmPurpleDlg dialog1 = (ConfirmPurpleDlg)dialog;
				// mIsDirty marks that the user confirmed cancelling.
				if (dialog1.mIsDirty) {
					// Clears the shared selection so the next screen starts without these photos,
					// and sets mIsFinish so pending tasks and handlers stop at their next check.
					PhotoImageContents.selectedThumbIds.clear();
					mIsFinish = true;
					finish();
					overridePendingTransition(0, 0);
				}
			}
		});
		dlg.show();
	}

	@Override
	public void onDestroy() {
		// Stops tasks and handlers still pending at their next flag check before the detector is
		// released.
		mIsFinish = true;
		mFaceDetector.release();
		super.onDestroy();
	}
}
