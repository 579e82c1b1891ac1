/*
 * Android editing screen for a photobook whose pages are held in the static mPageListTemplate
 * list, where index 0 is treated as the cover and later indices as two-page inner spreads. A
 * ViewPager shows one template per position, and onPageSelected posts to mHandler, which relabels
 * the spread and enables or greys the toolbar buttons for the page type. Toolbar clicks open
 * dialogs or sub-activities, and their results, arriving through dismiss listeners or
 * onActivityResult, change both the page template and the parallel per-page photo lists in
 * mCurDicaBook before changeDicaBookPage rebinds the adapter. A face-based auto-edit walks photos
 * page by page and computes crop windows, and saving renders the cover to a PNG, derives the cover
 * offset from the range table and stores the book in the cart database. The template list must be
 * filled before the activity starts, or onCreate leaves for the home screen.
 */
package fenralix.app.olddicabook;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.SparseArray;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.viewpager.widget.ViewPager;

import com.google.android.gms.vision.Frame;
import com.google.android.gms.vision.face.Face;
import com.google.android.gms.vision.face.FaceDetector;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Vector;

import fenralix.app.BaseFragmentActivity;
import fenralix.app.CartActivity;
import fenralix.app.R;
import fenralix.app.data.FaceArea;
import fenralix.app.data.PhotoImageContents;
import fenralix.app.db.DbAdapter;
import fenralix.app.dialog.CartConfirmDlg;
import fenralix.app.dialog.Confirm2Dlg;
import fenralix.app.dialog.LoadingDialog;
import fenralix.app.dialog.PhotoAutoEditCompletionDlg;
import fenralix.app.dialog.PhotoLayoutCheckDlg;
import fenralix.app.dicabook.CoverRange;
import fenralix.app.dicabook.DesignCategoryInfo;
import fenralix.app.dicabook.DesignInfo;
import fenralix.app.dicabook.DicaBookDesignSelectActivity;
import fenralix.app.dicabook.DicaBookFile;
import fenralix.app.dicabook.DicaBookInfo;
import fenralix.app.dicabook.DicaBookPageTemplate;
import fenralix.app.dicabook.DicaBookPageTemplate.TextFrame;
import fenralix.app.general.InputTextLandActivity;
import fenralix.app.general.LandOnePhotoSelectActivity;
import fenralix.app.general.LayoutInfo;
import fenralix.app.newphotobook.DlgInputTextGuide;
import fenralix.app.photoprint.id.ImageFile;
import fenralix.app.utils.GlobalConst;
import fenralix.app.utils.GlobalFunction;
import fenralix.app.utils.Utils;

/**
 * Implements the touch listener only to return false from onTouch, so touches are never consumed
 * here; page changes arrive through the ViewPager listener and every button click goes through the
 * single onClick switch.
 */
public class DicaBookEditActivity extends  BaseFragmentActivity implements View.OnClickListener, ViewPager.OnPageChangeListener, View.OnTouchListener {
	/**
	 * Header text written into txtDetailTitle at the end of onCreate.
	 */
	private static final String SCREEN_LABEL = "인화포토북 편집";

	public ViewPager viewPager;
	DicaBookPageAdapter mPagerAdapter;

	/**
	 * Request codes passed to startActivityForResult; onActivityResult compares requestCode
	 * against these to decide which returning result it is handling.
	 */
	public static int REQ_CODE_SEL_PHOTO = 15;
	public static int REQ_CODE_EDIT_PHOTO = 17;
	public static int REQ_CODE_CHANGE_PHOTO = 22;
	public static int REQ_CODE_INPUT_LEFT_TEXT = 19;
	public static int REQ_CODE_INPUT_RIGHT_TEXT = 20;
	public static int REQ_CODE_INPUT_TEXT = 21;
	public static int REQ_CODE_PAGE_ORDER = 10;
	public static int REQ_CODE_SETTING = 11;

	/**
	 * Book being edited. Its m_lstPhotoFiles holds one list per page, kept index for index in step
	 * with each template's mPhotoList, so every photo change here writes both lists.
	 */
	DicaBookInfo mCurDicaBook;
	/**
	 * Static, so it holds pages only if earlier code in the same process filled it. The reorder
	 * result replaces the whole Vector, and callers that kept the old reference would not see the
	 * new order.
	 */
	public static Vector<DicaBookPageTemplate> mPageListTemplate;
	/**
	 * Mirrors the ViewPager position through onPageSelected, but the auto-edit code also sets it
	 * directly before moving the pager.
	 */
	int mCurPageIndex = 0;

	/**
	 * Per-product table of page-count ranges and widths, read only by the save task to compute the
	 * cover offset.
	 */
	ArrayList<CoverRange> mAllCoverRangeInfos;

	// 디자인박스 관련
	ArrayList<DesignCategoryInfo> mDesignCategoryInfos = new ArrayList<DesignCategoryInfo>();// 디자인 카테고리
	/**
	 * Design categories and their design lists from the launching intent, handed by reference to
	 * the background and design dialogs.
	 */
	ArrayList<ArrayList<DesignInfo>> mDesignByCategory = new ArrayList<ArrayList<DesignInfo>>();

	/**
	 * Cursor into the current page's mPhotoList during auto-edit: checkOnePageAutoEdit starts from
	 * it and advances it, applyAutoEdit counts photos below it, and each new page resets it to 0.
	 */
	public int mCurrentAutoEditPhotoIndex;

	/**
	 * Read from the intent only when the editor was not opened from the cart; otherwise it stays
	 * null.
	 */
	LayoutInfo mLayoutInfo;// 선택된 레이아웃 정보
	
	/**
	 * Debounce flag for the previous/next page buttons: a click clears it and goEnable sets it
	 * back 100 ms later, so taps inside that window are ignored.
	 */
	public boolean btnGoEnable = true;
	/**
	 * Chooses where back navigation leads (cart or design selection) and whether the Layout extra
	 * is read.
	 */
	boolean m_bFromCart;
	/**
	 * Lets the text-writing guide appear at most once per activity instance, on top of the
	 * HELP_WRITETEXT1 preference check.
	 */
	boolean isFirstText = true;
	/**
	 * Index of the text frame just appended by InputNewTextFont, or -1 when none is pending; a
	 * cancelled text input removes the frame at this index.
	 */
	int mNewTextFrameIdx = -1;
	
	/**
	 * Re-enables page navigation; posted with a 100 ms delay from the prev/next click handling.
	 */
	public Handler goEnable = new Handler(){
		  @Override
		  public void handleMessage(Message msg) {
           btnGoEnable = true;
		  };
	};

	// 다이카북레이아웃 변경
	public Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// The title views are looked up on each refresh, and the refresh stops early if the
			// current layout lacks them, leaving the buttons untouched.
			TextView txtPgnum1 = (TextView) findViewById(R.id.txtLeftPageTitle);
			TextView txtPgnum2 = (TextView) findViewById(R.id.txtRightPageTitle);
			if (txtPgnum1 == null || txtPgnum2 == null)
				return;
			txtPgnum1.setVisibility(View.VISIBLE);
			txtPgnum2.setVisibility(View.VISIBLE);

			// Page type 1 is handled as the cover and 7 as an inner spread; any other type keeps
			// the current button states but still reaches the adapter refresh below.
			int nPageType = mPageListTemplate.get(mCurPageIndex).mPageType;
			switch (nPageType) {
			// On the cover the right-hand label names the front and the left-hand one the back.
			// For type "H" the photo buttons stay active and cover change is disabled; for other
			// types cover change is active and the photo buttons are greyed out.
			case 1:// 커버
				txtPgnum2.setText("커버 앞");
				txtPgnum1.setText("커버 뒤");
				// 버튼재설정
				btnPhotoChange.setClickable(true);
				btnPhotoChange.setTextColor(Color.parseColor("#000000"));
				btnPhotoEdit.setClickable(true);
				btnPhotoEdit.setTextColor(Color.parseColor("#000000"));
				btnLayout.setText("커버변경");

				if (GlobalFunction.getDicaBookType(
						mCurDicaBook.m_nProductType).equals("H")) {
					btnLayout.setClickable(false);
					btnLayout.setTextColor(Color.parseColor("#dddddd"));
				} else {
					btnLayout.setClickable(true);
					btnLayout.setTextColor(Color.parseColor("#000000"));
					btnPhotoChange.setClickable(false);
					btnPhotoChange.setTextColor(Color.parseColor("#dddddd"));
					btnPhotoEdit.setClickable(false);
					btnPhotoEdit.setTextColor(Color.parseColor("#dddddd"));
				}

				// Background change and text writing are not offered on the cover, whatever the
				// product type.
				btnBackgroundChange.setClickable(false);
				btnBackgroundChange.setTextColor(Color.parseColor("#dddddd"));
				btnTextWrite.setVisibility(View.GONE);

				// Type "L" books cannot change design on the cover; other types can.
				if (GlobalFunction.getDicaBookType(
						mCurDicaBook.m_nProductType).equals("L")) {
					btnDesign.setClickable(false);
					btnDesign.setTextColor(Color.parseColor("#dddddd"));
				} else {
					btnDesign.setClickable(true);
					btnDesign.setTextColor(Color.parseColor("#000000"));
				}
				break;

			case 7:// 내지
				// Spread index n shows pages 2n-1 and 2n; for example index 3 is labelled pages 5
				// and 6, and index 1 pages 1 and 2.
				txtPgnum1.setText(((mCurPageIndex) * 2 - 1) + "페이지");
				txtPgnum2.setText(((mCurPageIndex) * 2) + "페이지");
				// 버튼재설정
				btnPhotoChange.setClickable(true);
				btnPhotoChange.setTextColor(Color.parseColor("#000000"));
				btnPhotoEdit.setClickable(true);
				btnPhotoEdit.setTextColor(Color.parseColor("#000000"));
				btnLayout.setClickable(true);
				btnLayout.setTextColor(Color.parseColor("#000000"));
				// Inner spreads re-enable every button the cover state may have greyed and show
				// the text button again.
				btnLayout.setText("레이아웃변경");
				btnBackgroundChange.setClickable(true);
				btnBackgroundChange.setTextColor(Color.parseColor("#000000"));
				btnDesign.setClickable(true);
				btnDesign.setTextColor(Color.parseColor("#000000"));
				btnTextWrite.setVisibility(View.VISIBLE);
				break;
			default:
				break;
			}

			// The adapter flag is switched off only for this notification and restored right
			// after, so this refresh runs with it off while the notification inside
			// changeDicaBookPage runs with it on.
			mPagerAdapter.isInavidate = false;
			mPagerAdapter.notifyDataSetChanged();
			mPagerAdapter.isInavidate = true;
		}
	};


	/**
	 * Bound in onCreate; mHandler toggles clickability and switches the text colour between black
	 * and grey to show the state.
	 */
	Button btnPhotoChange, btnPhotoEdit, btnLayout, btnBackgroundChange,
			btnPageManage, btnDesign, btnSetting, btnTextWrite;
	ImageView imgFaceAuto;
	public RelativeLayout mLayoutAutoEditTop;
	public TextView mTxtAutoEditPage;
	public TextView mTxtAutoEditPageCount;

	/**
	 * Set elsewhere to skip the check that every face fits inside the crop window;
	 * checkOnePageAutoEdit reads it before showing the alert dialog.
	 */
	public boolean mAutoEditConfirmed = false;
	/**
	 * True while auto-edit walks all pages; cleared by the stop button, by an empty cover, and by
	 * the completion dialog.
	 */
	public boolean mAutoEditAllApply = false;
	/**
	 * Argument values for checkAutoEdit: only the current page, or a walk over all pages.
	 */
	public static int CURRENT_PAGE_APPLY = 0;
	public static int ALL_PAGE_APPLY = 1;
	/**
	 * While true, onClick ignores every button except the auto-edit stop button.
	 */
	public boolean mAutoEditWorking = false;
	/**
	 * Created at the end of onCreate and released in onDestroy, so it exists only between those
	 * two calls.
	 */
	private FaceDetector mFaceDetector = null;
	/**
	 * Makes sure the auto-edit guide is scheduled no more than once, on the first onResume that
	 * sees a zero preference.
	 */
	public boolean mInitLoad = true;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.dicabook_edit_old);
		// Keeps the display awake while this window is shown.
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

		Intent i = getIntent();
		// Every extra is cast unchecked; only a missing book or missing templates is caught below,
		// by sending the user home.
		mCurDicaBook = (DicaBookInfo) i.getSerializableExtra("DicaBook");
		m_bFromCart = getIntent().getBooleanExtra("fromcart", false);
		mAllCoverRangeInfos = (ArrayList<CoverRange>) i.getSerializableExtra("CoverRange");
		mDesignCategoryInfos = (ArrayList<DesignCategoryInfo>) i.getSerializableExtra("Category");
		mDesignByCategory = (ArrayList<ArrayList<DesignInfo>>) i.getSerializableExtra("DesignByCategory");

		// From the cart, no layout is passed, so mLayoutInfo is left null.
		if (!m_bFromCart) {
			mLayoutInfo = (LayoutInfo) i.getSerializableExtra("Layout");
		}

	
		viewPager = (ViewPager) findViewById(R.id.viewpager);
		// Stops before any adapter or button setup when the static template list is empty or the
		// book is missing, and finishes through GoMainHome.
		if (mPageListTemplate == null || mPageListTemplate.size() < 1|| mCurDicaBook == null) {
			GoMainHome();
			return;
		}

		// Builds the adapter from the current template count and shows mCurPageIndex, which is 0
		// on a fresh start.
		intiDicaBook();

		// These fields must be assigned before onPageSelected(0) below, because the message it
		// posts runs mHandler, which uses the buttons without null checks.
		btnPhotoChange = (Button) findViewById(R.id.btnPhotoChange);
		btnPhotoEdit = (Button) findViewById(R.id.btnPhotoEdit);
		btnLayout = (Button) findViewById(R.id.btnLayout);
		btnBackgroundChange = (Button) findViewById(R.id.btnBackgroundChange);
		btnPageManage = (Button) findViewById(R.id.btnPageManage);
		btnPageManage.setVisibility(View.VISIBLE);
		btnDesign = (Button) findViewById(R.id.btnDesign);
		btnDesign.setVisibility(View.VISIBLE);
		btnSetting = (Button) findViewById(R.id.btnSetting);
		btnSetting.setVisibility(View.VISIBLE);
		btnTextWrite = (Button) findViewById(R.id.btnTextWrite);
		btnTextWrite.setVisibility(View.VISIBLE);
		imgFaceAuto = (ImageView) findViewById(R.id.imgFaceAuto);
		imgFaceAuto.setVisibility(View.VISIBLE);
		mLayoutAutoEditTop = (RelativeLayout) findViewById(R.id.autoEditTopLayout);
		mTxtAutoEditPage = (TextView) findViewById(R.id.txtAutoEditPage);
		mTxtAutoEditPageCount = (TextView) findViewById(R.id.txtPageCount);

		// buttonClickEvent
		findViewById(R.id.btnBack).setOnClickListener(this);
		findViewById(R.id.btnSave).setOnClickListener(this);
		findViewById(R.id.btnGoNextPage).setOnClickListener(this);
		findViewById(R.id.btnGoPrevPage).setOnClickListener(this);

		btnPhotoChange.setOnClickListener(this);
		btnPhotoEdit.setOnClickListener(this);
		btnLayout.setOnClickListener(this);
		btnBackgroundChange.setOnClickListener(this);
		btnPageManage.setOnClickListener(this);
		btnDesign.setOnClickListener(this);
		btnSetting.setOnClickListener(this);
		btnTextWrite.setOnClickListener(this);
		findViewById(R.id.imgFaceAuto).setOnClickListener(this);
		findViewById(R.id.btnAutoEditStop).setOnClickListener(this);

		// 페이지 가이드 타일 설정.
		onPageSelected(0);

		TextView txtHeaderTitle = (TextView) findViewById(R.id.txtDetailTitle);
		txtHeaderTitle.setText(SCREEN_LABEL);

		// Built last with tracking off and all landmarks and classifications on; the detector is
		// only used by detectFace on single still frames.
		mFaceDetector = new FaceDetector.Builder(this).setTrackingEnabled(false)
						.setLandmarkType(FaceDetector.ALL_LANDMARKS)
						.setClassificationType(FaceDetector.ALL_CLASSIFICATIONS)
						.build();
	}
	
	@Override
	public void onDestroy() {
		// Frees the detector's native resources and clears the field so it is released only once.
		if (mFaceDetector != null) {
			mFaceDetector.release();
			mFaceDetector = null;
		}
		super.onDestroy();
	}
	
	private void intiDicaBook(){
		// The adapter receives the page count once here; changeDicaBookPage writes mPageCount
		// again after reorders.
		mPagerAdapter = new DicaBookPageAdapter(getSupportFragmentManager(),
				mPageListTemplate.size(), this, mCurDicaBook, viewPager);
		viewPager.setAdapter(mPagerAdapter);
		viewPager.setOnPageChangeListener(this);
		viewPager.setCurrentItem(mCurPageIndex);
	}


	@Override
	public void onResume() {
		super.onResume();
		// When the stored guide preference is 0, the auto-edit guide dialog (mode 0) opens one
		// second after the first resume, giving the pager time to lay out; mInitLoad stops it from
		// being scheduled again.
		if (mInitLoad == true) {
			if (Utils.readIntPref(this, "dicabook_autoedit_guide") == 0) {
				mInitLoad = false;

				Handler handler = new Handler() {
					@Override
					public void handleMessage(Message msg) {
						DicaPhotoAutoEditDlg dlg = new DicaPhotoAutoEditDlg(DicaBookEditActivity.this, DicaBookEditActivity.this,
										0);
						dlg.show();
					}
				};
				handler.sendEmptyMessageDelayed(0, 1000);
			}
		}
	}

	/**
	 * Shared refresh after any edit: gives the adapter the possibly replaced book object and the
	 * current page count, notifies it, then re-runs onPageSelected so labels and button states
	 * match the current page. It does nothing before the adapter exists.
	 */
	private void changeDicaBookPage() {
		if (mPagerAdapter != null) {
			mPagerAdapter.resetCurDicaBook(mCurDicaBook);
			mPagerAdapter.mPageCount = mPageListTemplate.size();
			mPagerAdapter.notifyDataSetChanged();
			onPageSelected(mCurPageIndex);
		}
	}

	@Override
	public void onBackPressed() {
		String content;
		// Only the confirmation text differs between the cart and design-selection cases.
		if (m_bFromCart)
			content = "편집을 취소하고\n장바구니로 이동하시겠습니까?";
		else
			content = "편집을 취소하고\n디자인 선택으로 이동하시겠습니까?";

		Confirm2Dlg dlg = new Confirm2Dlg(DicaBookEditActivity.this, content, "예", "아니오");
		dlg.show();
		dlg.setOnDismissListener(new DialogInterface.OnDismissListener() {
			@Override
			public void onDismiss(DialogInterface dialog) {
				Confirm2Dlg c_dlg = (Confirm2Dlg) dialog;
				// mIsDirty is read as the answer "yes"; on "no" the editor simply stays open.
				if (c_dlg.mIsDirty) {// yes
					if (m_bFromCart) {
						Intent i = new Intent(DicaBookEditActivity.this,
								CartActivity.class);
						startActivity(i);
						finish();
						overridePendingTransition(0, 0);
					} else {
						Intent i = new Intent(DicaBookEditActivity.this,
								DicaBookDesignSelectActivity.class);
						// Rebuilds the product key from the book size joined with "^" and type "H"
						// before returning to design selection.
						i.putExtra("Product", GlobalFunction
								.getDicaBookProduct(GlobalFunction
										.getDicaBookSize(mCurDicaBook.m_nProductType)
										+ "^" + "H"));
						startActivity(i);
						finish();
						overridePendingTransition(0, 0);
						// Clears the shared thumbnail selection so design selection starts with
						// nothing picked.
						PhotoImageContents.selectedThumbIds.clear();
					}
				}
			}
		});
	}

	@Override
	public void onClick(View v) {
		// During auto-edit, every button except stop is ignored.
		if (mAutoEditWorking && v.getId() != R.id.btnAutoEditStop)
			return;

		// Captured once per click; dismiss callbacks that run later fetch the template again by
		// index, because the current page may have changed while the dialog was open.
		DicaBookPageTemplate pageTemplate = mPageListTemplate.get(mCurPageIndex);
		switch (v.getId()) {
		case R.id.btnBackgroundChange: {// 배경변경
			((Button) findViewById(R.id.btnBackgroundChange))
					.setTextColor(Color.parseColor("#009ce1"));
			// The dialog reports cancel as an empty mSelectedXml; only an actual selection resets
			// the background and downloads its files.
			DlgDicaBookBackGroundChange dlg = new DlgDicaBookBackGroundChange(this, mCurDicaBook, pageTemplate);
			dlg.mDesignCategoryInfos = mDesignCategoryInfos;
			dlg.mDesignByCategory = mDesignByCategory;

			// Puts the dialog at the bottom centre, lifted 40 dp, so the page above it stays
			// visible; the same placement is used for the design, cover and layout dialogs.
			Window window = dlg.getWindow();
			window.setGravity(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL);
			WindowManager.LayoutParams lp = window.getAttributes();
			lp.y = GlobalFunction.dip2px(this, 40);
			window.setAttributes(lp);

			dlg.show();
			dlg.setOnDismissListener(new DialogInterface.OnDismissListener() {
				@Override
				public void onDismiss(DialogInterface dialog) {
					((Button) findViewById(R.id.btnBackgroundChange))
							.setTextColor(Color.parseColor("#000000"));

					DlgDicaBookBackGroundChange dlg = (DlgDicaBookBackGroundChange) dialog;
					// 변경취소
					if (dlg.mSelectedXml.equals(""))
						return;

					DicaBookPageTemplate pageTemplate = mPageListTemplate.get(mCurPageIndex);
					pageTemplate.resetBackground(DicaBookEditActivity.this, dlg.mSelectedXml);

					// The download task fetches any missing background or icon files, then calls
					// changeDicaBookPage once they are on disk.
					new downloadResource().execute();
				}
			});
			break;
		}

		case R.id.btnDesign: {// 디자인

			btnDesign.setTextColor(Color.parseColor("#009ce1"));
			// Design change: the chosen design is first laid out on a throwaway template so each
			// existing photo can be checked against the minimum size of its new frame before the
			// real page is touched.
			DlgDicaBookDesignChange dlg = new DlgDicaBookDesignChange(DicaBookEditActivity.this, mCurDicaBook, pageTemplate);

			Window window = dlg.getWindow();
			window.setGravity(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL);
			WindowManager.LayoutParams lp = window.getAttributes();
			lp.y = GlobalFunction.dip2px(this, 40);
			window.setAttributes(lp);
			dlg.mDesignCategoryInfos = mDesignCategoryInfos;
			dlg.mDesignByCategory = mDesignByCategory;
			dlg.show();
			dlg.setOnDismissListener(new DialogInterface.OnDismissListener() {
				@Override
				public void onDismiss(DialogInterface dialog) {
					btnDesign.setTextColor(Color.parseColor("#000000"));
					DlgDicaBookDesignChange dlg = (DlgDicaBookDesignChange) dialog;
					final DesignInfo.ConfigItemInfo item = dlg.selectItem;
					final DesignInfo design = dlg.selectDesign;
					if (dlg.selectItem != null) {
						// Built from pageTemplate as it was at click time, with the design's
						// layout and deco XML applied by resetLayout.
						DicaBookPageTemplate tempTemplate = new DicaBookPageTemplate(DicaBookEditActivity.this, pageTemplate.mPageType,
								pageTemplate.mProductType, mCurDicaBook.m_Design,
								mCurDicaBook.m_LeatherCover,
								pageTemplate.mLeatherCode, pageTemplate.mLeatherCompose, false, mCurDicaBook.m_nVersion);
						tempTemplate.resetLayout(DicaBookEditActivity.this, item.layout_xml, item.deco_xml);
						PhotoLayoutCheckDlg p_dlg = new PhotoLayoutCheckDlg(DicaBookEditActivity.this);
						// Only indices present in both lists are checked; photos beyond the new
						// frame count are not checked, because OnLayoutChange drops them.
						for (int i = 0; i < pageTemplate.mPhotoList.size()
								&& i < tempTemplate.mListImageFrame.size(); i++) {
							if (pageTemplate.mPhotoList.get(i) != null) {
								// Inner pages use the fixed "10x10" size and the cover uses the
								// book's own size.
								String templatePhotoSize = "10x10";
								if (pageTemplate.mPageType == 1)
									templatePhotoSize = GlobalFunction
											.getDicaBookSize(mCurDicaBook.m_nProductType);

								// md and md2 are the minimum pixel width and height for the frame.
								// The page width is halved because one template spans two facing
								// pages.
								int md = GlobalFunction.getLimitWidthPX(
										70 + 80, tempTemplate.getPreviewPageWidth() / 2f,
										tempTemplate.getPreviewPageHeight(),
										templatePhotoSize,
										tempTemplate.mListImageFrame.get(i).width,
										tempTemplate.mListImageFrame.get(i).height,
										GlobalFunction.getDicaBookSize(mCurDicaBook.m_nProductType));
								int md2 = GlobalFunction.getLimitHeightPX(
										70 + 80, tempTemplate.getPreviewPageWidth() / 2f,
										tempTemplate.getPreviewPageHeight(),
										templatePhotoSize,
										tempTemplate.mListImageFrame.get(i).width,
										tempTemplate.mListImageFrame.get(i).height,
										GlobalFunction.getDicaBookSize(mCurDicaBook.m_nProductType));
								int cur_w = pageTemplate.mPhotoList.get(i).m_Width;
								int cur_h = pageTemplate.mPhotoList.get(i).m_Height;

								// A photo is listed when either side falls short; for example a
								// 800x600 photo against minimums of 1000x700 is listed for both
								// sides.
								if (cur_w < md || cur_h < md2) {
									p_dlg.mSelThumsArray.add(pageTemplate.mPhotoList.get(i).m_strFilePath);
									p_dlg.photo_width.add(Integer.valueOf(cur_w));
									p_dlg.photo_height.add(Integer.valueOf(cur_h));
									p_dlg.recommand_width.add(Integer.valueOf(md));
									p_dlg.recommand_height.add(Integer.valueOf(md2));
								}
							}

						}
						// When any photo is too small the user must confirm in
						// PhotoLayoutCheckDlg, and only mIsDirty applies the design; with no small
						// photos it is applied at once.
						if (p_dlg.mSelThumsArray.size() > 0) {
							p_dlg.show();
							p_dlg.setOnDismissListener(new DialogInterface.OnDismissListener() {

								@Override
								public void onDismiss(DialogInterface dialog) {
									PhotoLayoutCheckDlg dlg = (PhotoLayoutCheckDlg) dialog;
									if (dlg.mIsDirty) {
										changeDesign(design, item,mCurPageIndex);
									}
								}
							});

						} else
							changeDesign(design, item,mCurPageIndex);
					}

				}
			});
			break;
		}

		case R.id.btnPageManage: {// 페이지 관리
			// Sends the whole book; the returned REORDER_LIST is applied in onActivityResult.
			Intent i = new Intent(DicaBookEditActivity.this,DicaBookPageManageActivity.class);
			i.putExtra("DICABOOK", mCurDicaBook);
			startActivityForResult(i, REQ_CODE_PAGE_ORDER);
			break;
		}

		case R.id.btnLayout: {// 커버 변경
			((Button) findViewById(R.id.btnLayout)).setTextColor(Color
					.parseColor("#009ce1"));

			// The same button changes the leather cover on the cover page and the layout on inner
			// spreads; other page types only get the blue highlight.
			if (pageTemplate.mPageType == 1) {
				DlgDicaBookCoverChange dlg = new DlgDicaBookCoverChange(
						DicaBookEditActivity.this, pageTemplate);
				Window window = dlg.getWindow();
				window.setGravity(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL);
				WindowManager.LayoutParams lp = window.getAttributes();
				lp.y = GlobalFunction.dip2px(this, 40);
				window.setAttributes(lp);
				dlg.show();
				dlg.setOnDismissListener(new DialogInterface.OnDismissListener() {
					@Override
					public void onDismiss(DialogInterface dialog) {
						((Button) findViewById(R.id.btnLayout))
								.setTextColor(Color.parseColor("#000000"));
						DlgDicaBookCoverChange dlg = (DlgDicaBookCoverChange) dialog;
						// A missing code or name means the dialog was cancelled, and nothing
						// changes.
						if (dlg.mSelectedCode.equals("")
								|| dlg.mSelectedName.equals(""))
							return;

						mCurDicaBook.m_nLeatherType = dlg.mSelectedType;
						mCurDicaBook.m_sLeatherCode = dlg.mSelectedCode;
						mCurDicaBook.m_sLeatherCompose = dlg.mSelectedCompose;
						mCurDicaBook.m_sLeatherName = dlg.mSelectedName;

						// Leather code and composition are copied to all templates so inner pages
						// and the cover stay in step.
						for (DicaBookPageTemplate t : mPageListTemplate) {
							t.mLeatherCode = dlg.mSelectedCode;
							t.mLeatherCompose = dlg.mSelectedCompose;
						}
						
					    pageTemplate.backgroundXml = dlg.mSelectedXml;
						
					    // Square products use the 10x10 leather image; others use the book size,
					    // giving names of the form leather_cover_<colour>_<size>.jpg.
					    if(GlobalFunction.isDicaBookSquare(mCurDicaBook.m_nProductType)){
							pageTemplate.mBackgroundFile = "leather_cover_" + GlobalFunction.getDicaBookLeatherColor(pageTemplate.mLeatherCode) + "_" +"10x10"+".jpg";
					    }
					    else
					    {
					    	pageTemplate.mBackgroundFile = "leather_cover_" + GlobalFunction.getDicaBookLeatherColor(pageTemplate.mLeatherCode) + "_" +GlobalFunction.getDicaBookSize(pageTemplate.mProductType)+".jpg";
					    }
					    changeDicaBookPage();
						
					}
				});
			} else if (pageTemplate.mPageType == 7) {
				DlgDicaBookLayoutChange dlg = new DlgDicaBookLayoutChange(
						DicaBookEditActivity.this, pageTemplate);
				Window window = dlg.getWindow();
				window.setGravity(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL);
				WindowManager.LayoutParams lp = window.getAttributes();
				lp.y = GlobalFunction.dip2px(this, 40);
				window.setAttributes(lp);
				dlg.show();
				dlg.setOnDismissListener(new DialogInterface.OnDismissListener() {
					@Override
					public void onDismiss(DialogInterface dialog) {
						((Button) findViewById(R.id.btnLayout))
								.setTextColor(Color.parseColor("#000000"));
						DlgDicaBookLayoutChange dlg = (DlgDicaBookLayoutChange) dialog;
						// 변경취소
						if (dlg.mSelectedXml.equals(""))
							return;

						// The selected XML is copied into a final local because the nested
						// size-check dismiss listener needs it after this dialog is gone.
						final String selectedLayout = dlg.mSelectedXml;
						DicaBookPageTemplate curTemplate = mPageListTemplate.get(mCurPageIndex);
						
						// Throwaway template used only to read the new frame sizes for the
						// resolution check; the real page is changed later by resetLayout.
						DicaBookPageTemplate tempTemplate = new DicaBookPageTemplate(DicaBookEditActivity.this,
								curTemplate.mPageType, mCurDicaBook.m_Design, curTemplate.mProductType, curTemplate.m_nPageOrder, 
								true, mCurDicaBook.m_nVersion);

						tempTemplate.resetLayout(DicaBookEditActivity.this,
								selectedLayout, "");

						PhotoLayoutCheckDlg p_dlg = new PhotoLayoutCheckDlg(DicaBookEditActivity.this);
						for (int i = 0; i < curTemplate.mPhotoList.size()
								&& i < tempTemplate.mListImageFrame.size(); i++) {
							if (curTemplate.mPhotoList.get(i) != null) {
								String templatePhotoSize = "10x10";
								if (curTemplate.mPageType == 1)
									templatePhotoSize = GlobalFunction
											.getDicaBookSize(mCurDicaBook.m_nProductType);

								int md = GlobalFunction.getLimitWidthPX(
										70 + 80,
										tempTemplate
												.getPreviewPageWidth() / 2f,
										tempTemplate.getPreviewPageHeight(),
										templatePhotoSize,
										tempTemplate.mListImageFrame.get(i).width, 
										tempTemplate.mListImageFrame.get(i).height,
										GlobalFunction.getDicaBookSize(mCurDicaBook.m_nProductType));
								int md2 = GlobalFunction.getLimitHeightPX(
										70 + 80,
										tempTemplate
												.getPreviewPageWidth() / 2f,
										tempTemplate.getPreviewPageHeight(),
										templatePhotoSize,
										tempTemplate.mListImageFrame.get(i).width, 
										tempTemplate.mListImageFrame.get(i).height,
										GlobalFunction.getDicaBookSize(mCurDicaBook.m_nProductType));
								int cur_w = curTemplate.mPhotoList.get(i).m_Width;
								int cur_h = curTemplate.mPhotoList.get(i).m_Height;
								if (cur_w < md || cur_h < md2) {
									p_dlg.mSelThumsArray.add(curTemplate.mPhotoList.get(i).m_strFilePath);
									p_dlg.photo_width.add(Integer.valueOf(cur_w));
									p_dlg.photo_height.add(Integer.valueOf(cur_h));
									p_dlg.recommand_width.add(Integer.valueOf(md));
									p_dlg.recommand_height.add(Integer.valueOf(md2));
								}
							}
						}
						

						if (p_dlg.mSelThumsArray.size() > 0) {
							p_dlg.show();
							p_dlg.setOnDismissListener(new DialogInterface.OnDismissListener(){

								@Override
								public void onDismiss(DialogInterface dialog) {
									PhotoLayoutCheckDlg dlg = (PhotoLayoutCheckDlg) dialog;
									if (dlg.mIsDirty) {
										// The frame with id book_textbox_seneca is kept apart as
										// the title, and the other frames are collected in order,
										// so OnLayoutChange can copy their text into the new
										// layout.
										ArrayList<TextFrame> deco_textframe = new ArrayList<TextFrame>();
										deco_textframe.clear();
										String title = "";
										for (TextFrame text : mPageListTemplate.get(mCurPageIndex).mListTextFrame) {
											if (text.id.equals("book_textbox_seneca")) {
												title = text.text;
												if(text.text==null)
													title = "";
											} else {
												deco_textframe.add(text);
											}
										}
										//xml변경전에 텍스트들 옮겨둬야함
										mPageListTemplate.get(mCurPageIndex).resetLayout(DicaBookEditActivity.this,selectedLayout, "");
										OnLayoutChange(title, deco_textframe, mCurPageIndex);
										changeDicaBookPage();
									}
								}
								
							});
						}
						else{//텍스트얻기
							// Same text preservation as the confirmed branch, run at once when no
							// photo is below the minimum size.
							ArrayList<TextFrame> deco_textframe = new ArrayList<TextFrame>();
							deco_textframe.clear();
							String title = "";
							for (TextFrame text : mPageListTemplate.get(mCurPageIndex).mListTextFrame) {
								if (text.id.equals("book_textbox_seneca")) {
									title = text.text;
									if(text.text==null)
										title = "";
								} else {
									deco_textframe.add(text);
								}
							}
							//xml변경전에 텍스트들 옮겨둬야함
							mPageListTemplate.get(mCurPageIndex).resetLayout(DicaBookEditActivity.this,selectedLayout, "");
							OnLayoutChange(title, deco_textframe, mCurPageIndex);
							changeDicaBookPage();
						}
					
					}
				});
			}
			break;
		}

		case R.id.btnSave: {// 저장
			// Saving runs on a background task behind a non-cancelable loading dialog.
			TaskSaveDicaBook saveTask = new TaskSaveDicaBook();
			saveTask.execute();

			break;
		}

		case R.id.btnPhotoChange: {// 사진변경

			// Pages with no photo frame ignore the button. With several frames a cell must be
			// selected first; a single frame is selected automatically.
			if (pageTemplate.mListImageFrame.size() == 0)
				break;
			if (pageTemplate.mListImageFrame.size() != 1 && pageTemplate.mSelImageCell == -1) {
				Toast.makeText(DicaBookEditActivity.this, "사진을 선택해주세요", Toast.LENGTH_LONG).show();
				break;
			}

			if (pageTemplate.mListImageFrame.size() == 1)
				pageTemplate.mSelImageCell = 0;

			String templatePhotoSize = "10x10";
			if (pageTemplate.mPageType == 1)
				templatePhotoSize = GlobalFunction.getDicaBookSize(mCurDicaBook.m_nProductType);

			// Minimum size for the target frame, computed as in the design check but from the real
			// page size, not the preview size.
			int md = GlobalFunction.getLimitWidthPX(
					70 + 80,
					pageTemplate.getPageWidth() / 2f,
					pageTemplate.getPageHeight(),
					templatePhotoSize,
					pageTemplate.mListImageFrame.get(pageTemplate.mSelImageCell).width,
					pageTemplate.mListImageFrame.get(pageTemplate.mSelImageCell).height,
					GlobalFunction.getDicaBookSize(mCurDicaBook.m_nProductType));
			int md2 = GlobalFunction.getLimitHeightPX(
					70 + 80,
					pageTemplate.getPageWidth() / 2f,
					pageTemplate.getPageHeight(),
					templatePhotoSize,
					pageTemplate.mListImageFrame.get(pageTemplate.mSelImageCell).width, 
					pageTemplate.mListImageFrame.get(pageTemplate.mSelImageCell).height,
					GlobalFunction.getDicaBookSize(mCurDicaBook.m_nProductType));

			// Clears the shared selection so the picker opens with nothing chosen; the picked file
			// returns as SelFile under REQ_CODE_SEL_PHOTO.
			PhotoImageContents.selectedThumbIds.clear();
			Intent i = new Intent(DicaBookEditActivity.this, LandOnePhotoSelectActivity.class);
			i.putExtra("CHANGE_PHOTOBOOK_PHOTO", true);
			i.putExtra("MIN_WIDTH", md);
			i.putExtra("MIN_HEIGHT", md2);
			startActivityForResult(i,REQ_CODE_SEL_PHOTO);
			break;
		}

		case R.id.btnPhotoEdit: {// 사진편집

			if (pageTemplate.mListImageFrame.size() == 0)
				break;
			if (pageTemplate.mListImageFrame.size() != 1 && pageTemplate.mSelImageCell == -1) {
				Toast.makeText(DicaBookEditActivity.this, "사진을 선택해주세요", Toast.LENGTH_LONG).show();
				break;
			}

			if (pageTemplate.mListImageFrame.size() == 1)
				pageTemplate.mSelImageCell = 0;

			// An empty frame has nothing to edit, so the user is told to add a photo first.
			if (pageTemplate.mPhotoList.get(pageTemplate.mSelImageCell) == null) {
				Toast.makeText(DicaBookEditActivity.this, "사진을 입력한후 이용해주세요",
						Toast.LENGTH_LONG).show();
				break;
			}

			String templatePhotoSize = "10x10";
			if (pageTemplate.mPageType == 1)
				templatePhotoSize = GlobalFunction.getDicaBookSize(mCurDicaBook.m_nProductType);

			int md = GlobalFunction.getLimitWidthPX(
					70 + 80,
					pageTemplate.getPageWidth() / 2f,
					pageTemplate.getPageHeight(),
					templatePhotoSize,
					pageTemplate.mListImageFrame.get(pageTemplate.mSelImageCell).width,
					pageTemplate.mListImageFrame.get(pageTemplate.mSelImageCell).height,
					GlobalFunction.getDicaBookSize(mCurDicaBook.m_nProductType));
			int md2 = GlobalFunction.getLimitHeightPX(
					70 + 80,
					pageTemplate.getPageWidth() / 2f,
					pageTemplate.getPageHeight(),
					templatePhotoSize,
					pageTemplate.mListImageFrame.get(pageTemplate.mSelImageCell).width,
					pageTemplate.mListImageFrame.get(pageTemplate.mSelImageCell).height,
					GlobalFunction.getDicaBookSize(mCurDicaBook.m_nProductType));

			// The editor gets the photo plus the frame rectangle and minimum size, and returns the
			// edited file as DICABOOK_FILE.
			Intent i = new Intent(DicaBookEditActivity.this, DicaBookPhotoEditActivity.class);
			i.putExtra("DICABOOK_FILE",	pageTemplate.mPhotoList.get(pageTemplate.mSelImageCell.intValue()));
			i.putExtra("FRAME_LEFT",pageTemplate.mListImageFrame.get(pageTemplate.mSelImageCell.intValue()).x);
			i.putExtra("FRAME_TOP",	pageTemplate.mListImageFrame.get(pageTemplate.mSelImageCell.intValue()).y);
			i.putExtra("FRAME_WIDTH",pageTemplate.mListImageFrame.get(pageTemplate.mSelImageCell.intValue()).width);
			i.putExtra("FRAME_HEIGHT",pageTemplate.mListImageFrame.get(pageTemplate.mSelImageCell.intValue()).height);
			i.putExtra("MIN_WIDTH", md);
			i.putExtra("MIN_HEIGHT", md2);
			i.putExtra("IMAGE_MODE", 1);

			startActivityForResult(i, REQ_CODE_EDIT_PHOTO);

			break;
		}

		case R.id.btnSetting: {// 설정
			Intent i = new Intent(DicaBookEditActivity.this,	DicaBookSettingActivity.class);
			i.putExtra("DicaBook", mCurDicaBook);
			startActivityForResult(i, REQ_CODE_SETTING);
			break;
		}

		case R.id.btnTextWrite:
			// The guide appears only on the first text tap of this instance and only while
			// HELP_WRITETEXT1 is unset or true; both paths then lock the pager and open text
			// input.
			if (isFirstText
					&& getSharedPreferences("fenralix_photo", MODE_PRIVATE)
							.getBoolean("HELP_WRITETEXT1", true)) {
				DlgInputTextGuide dlg = new DlgInputTextGuide(DicaBookEditActivity.this);
				dlg.show();
				dlg.setOnDismissListener(new DialogInterface.OnDismissListener() {
					@Override
					public void onDismiss(DialogInterface dialog) {
						// beginFakeDrag keeps the pager from turning while text input is open;
						// onActivityResult calls endFakeDrag when the result returns.
						viewPager.beginFakeDrag();
						isFirstText = false;
						InputNewTextFont();
					}
				});
			} else {
				viewPager.beginFakeDrag();//뷰플레이저 못넘기게함.
				isFirstText = false;
				InputNewTextFont();
			}
			break;

		case R.id.btnAutoEditStop:// 수정 중단 버튼
			// Stopping clears both auto-edit flags and hides the progress bar; the delayed
			// auto-edit handlers check these flags and end instead of moving to the next page.
			mAutoEditWorking = false;
			mAutoEditAllApply = false;
			mLayoutAutoEditTop.setVisibility(View.GONE);
			break;
		case R.id.imgFaceAuto://자동수정
			DicaPhotoAutoEditDlg dlg = new DicaPhotoAutoEditDlg(DicaBookEditActivity.this,
					DicaBookEditActivity.this, 1);
			dlg.show();
			break;
		case R.id.btnGoPrevPage:
			//페이지이동버튼에 시간설정
		    if(btnGoEnable==true){
			   btnGoEnable = false;
		     // At the first page an alert is shown instead; the early return skips the break, but
		     // the flag is still restored by the posted message.
		     if(mCurPageIndex==0){
		    	  ShowAlertDialog("첫 페이지 입니다");
		    	  goEnable.sendEmptyMessageDelayed(0,100);
		    	  return;
		     }
		     else if(mCurPageIndex>0)
		    	 viewPager.setCurrentItem(mCurPageIndex-1);
		     goEnable.sendEmptyMessageDelayed(0,100);
		    }
		    break;
		case R.id.btnGoNextPage:
			if(btnGoEnable==true){
				 btnGoEnable = false;
			   // The last valid index is size-1; there the user gets an alert instead of a page
			   // change.
			   if(mCurPageIndex==mPageListTemplate.size()-1){
			    	 ShowAlertDialog("마지막 페이지 입니다");
			    	 goEnable.sendEmptyMessageDelayed(0,100);
			    	 return;
			   }
			   else if(mCurPageIndex<mPageListTemplate.size()-1)
				 viewPager.setCurrentItem(mCurPageIndex+1);
			   goEnable.sendEmptyMessageDelayed(0,100);

			}
			break;
		default:
			break;
		}
	}

	/**
	 * Appends a copy of the page's NewTextSample and opens text input for it; mNewTextFrameIdx
	 * lets a cancel remove the frame again.
	 */
	public void InputNewTextFont() {
		DicaBookPageTemplate dicaTemplate = mPageListTemplate.get(mCurPageIndex);
		int idx = dicaTemplate.mListTextFrame.size();
		mNewTextFrameIdx = idx;
		dicaTemplate.mListTextFrame.add(dicaTemplate.NewTextSample.copy());
		//값변경
		TextFrame t = dicaTemplate.mListTextFrame.get(idx);
		// Placed 51 units from the top-left of the spread. The width is half the page minus 102,
		// then 70%; a page width of 2000 gives (1000-102)*0.7 = 628.6.
		t.x = 51f;
		t.y = 51f;
		
		t.width = dicaTemplate.getPageWidth()/2.0f-102f;
		t.width = t.width * 0.7f;//70%사이즈
		t.height = 0;
		
		// Width code 1 is the full-width option in onActivityResult, even though the initial width
		// set above is 70%.
		t.mTextWidth = 1;
		
		Intent i = new Intent(DicaBookEditActivity.this, InputTextLandActivity.class);
		i.putExtra("isWidth", true);
		i.putExtra("width", t.mTextWidth);
		i.putExtra("enter", true);
		i.putExtra("idx", idx);
		i.putExtra("strText", t.text);
		i.putExtra("strFont",t.mFontName);
		i.putExtra("fontSize",t.mFontSize);
		// Alignment is sent as a code: 0 centre, 1 left, anything else 2; onActivityResult maps
		// the returned code back the same way.
		if ( t.mTextAlign == Paint.Align.CENTER ){
			i.putExtra("textAlign", 0);
		} else if ( t.mTextAlign == Paint.Align.LEFT ){
			i.putExtra("textAlign", 1);
		} else { 
			i.putExtra("textAlign", 2);
		}
		i.putExtra("fontColor", Color.rgb(t.colorR,t.colorG, t.colorB));
		startActivityForResult(i, REQ_CODE_INPUT_TEXT);
		
	}
	
	/**
	 * Fits the page to a new layout: the photo lists in both template and book are padded with
	 * null or trimmed from the end to the frame count, surviving photos lose their edit info, and
	 * the preserved texts are written into the new text frames.
	 */
	void OnLayoutChange(String title, ArrayList<TextFrame> deco_textframe,
			int curPageIndex) {
		// Example: 2 photos and 4 frames gives two null slots at the end of both lists; 5 photos
		// and 3 frames removes indices 4 then 3.
		if (mPageListTemplate.get(curPageIndex).mPhotoList.size() < mPageListTemplate
				.get(curPageIndex).mListImageFrame.size()) {
			int len = mPageListTemplate.get(curPageIndex).mListImageFrame
					.size()
					- mPageListTemplate.get(curPageIndex).mPhotoList.size();
			for (int i = 0; i < len; i++) {
				mPageListTemplate.get(curPageIndex).mPhotoList.add(null);
				mCurDicaBook.m_lstPhotoFiles.get(curPageIndex).add(null);
			}
		} else if (mPageListTemplate.get(curPageIndex).mPhotoList.size() > mPageListTemplate
				.get(curPageIndex).mListImageFrame.size()) {
			for (int i = mPageListTemplate.get(curPageIndex).mPhotoList.size() - 1; i >= mPageListTemplate
					.get(curPageIndex).mListImageFrame.size(); i--) {
				mPageListTemplate.get(curPageIndex).mPhotoList.remove(i);
				mCurDicaBook.m_lstPhotoFiles.get(curPageIndex).remove(i);
			}
		}

		// Crop and edit data fit the old frame shape, so they are reset for every kept photo.
		for (int i = 0; i < mPageListTemplate.get(curPageIndex).mPhotoList.size(); i++) {
			if (mPageListTemplate.get(curPageIndex).mPhotoList.get(i) != null) {
				mPageListTemplate.get(curPageIndex).mPhotoList.get(i)
						.resetEditInfo();
				mCurDicaBook.m_lstPhotoFiles.get(curPageIndex).get(i).resetEditInfo();
			}
		}

		// On the cover, texts only go into frames the new layout already has: the title frame gets
		// the title, the other frames get the saved texts in order with style but not position,
		// and spare saved texts are dropped.
		if (mPageListTemplate.get(curPageIndex).mPageType == 1) {
			int k = 0;
			if (mPageListTemplate.get(curPageIndex).mListTextFrame.size() > 0&& deco_textframe.size() > 0)
				for (TextFrame text : mPageListTemplate.get(curPageIndex).mListTextFrame) {
					if (text.id.equals("book_textbox_seneca"))
						text.text = title;
					else {
						if (k < deco_textframe.size()) {
							text.text = deco_textframe.get(k).text;
							text.colorR = deco_textframe.get(k).colorR;
							text.colorG = deco_textframe.get(k).colorG;
							text.colorB = deco_textframe.get(k).colorB;
							text.mFontName = deco_textframe.get(k).mFontName;
							text.mFontSize = deco_textframe.get(k).mFontSize;
							text.mTextAlign = deco_textframe.get(k).mTextAlign;
							text.groupName = deco_textframe.get(k).groupName;
							text.mNoMove = deco_textframe.get(k).mNoMove;
							text.mTextKind = deco_textframe.get(k).mTextKind;
							text.mTextType = deco_textframe.get(k).mTextType;
							text.mVerticalAlign = deco_textframe.get(k).mVerticalAlign;
							k++;
						}
					}
				}
		} else {
			// On inner pages the layout's own text frames are overwritten in order; when more
			// texts were saved than frames exist, new frames are added from NewTextSample, and
			// position, size and width code are copied too.
			for (int k = 0; k < deco_textframe.size(); k++) {
				if (k >= mPageListTemplate.get(curPageIndex).mListTextFrame.size()) {
					mPageListTemplate.get(curPageIndex).mListTextFrame.add(mPageListTemplate.get(curPageIndex).NewTextSample.copy());
				}
				TextFrame text = mPageListTemplate.get(curPageIndex).mListTextFrame.get(k);

				text.text = deco_textframe.get(k).text;
				text.colorR = deco_textframe.get(k).colorR;
				text.colorG = deco_textframe.get(k).colorG;
				text.colorB = deco_textframe.get(k).colorB;
				text.mFontName = deco_textframe.get(k).mFontName;
				text.mFontSize = deco_textframe.get(k).mFontSize;
				text.mTextAlign = deco_textframe.get(k).mTextAlign;
				text.groupName = deco_textframe.get(k).groupName;
				text.mNoMove = deco_textframe.get(k).mNoMove;
				text.mTextKind = deco_textframe.get(k).mTextKind;
				text.mTextType = deco_textframe.get(k).mTextType;
				text.mVerticalAlign = deco_textframe.get(k).mVerticalAlign;

				text.x = deco_textframe.get(k).x;
				text.y = deco_textframe.get(k).y;
				text.width = deco_textframe.get(k).width;
				text.height = deco_textframe.get(k).height;

				text.mTextWidth = deco_textframe.get(k).mTextWidth;
			}
		}
	}

	// 현재 페이지의 디자인을 바꿔준다.
	void changeDesign(DesignInfo design, final DesignInfo.ConfigItemInfo item,int curPageIndex) {
		// 적용
		if (curPageIndex == 0) {
			// Only index 0 records the design as the book's cover design and book content; inner
			// pages only get a new background and layout.
			mCurDicaBook.m_CoverDesign = design;
			mCurDicaBook.m_sCoverDesign_BookContent=design.book_content;
		}

		// Texts are collected before the resets below replace the frame lists, as in the layout
		// change.
		ArrayList<TextFrame> deco_textframe = new ArrayList<TextFrame>();
		// 기존꺼 텍스트는 보존한다.
		deco_textframe.clear();
		String title = "";
		for (TextFrame text : mPageListTemplate.get(curPageIndex).mListTextFrame) {
			if (text.id.equals("book_textbox_seneca")) {
				title = text.text;
				if(text.text==null)
					title = "";
			} else {
				deco_textframe.add(text);
			}
		}
		// Background first, then layout with deco; OnLayoutChange refits photos and texts, and the
		// download task refreshes the page once the files are local.
		mPageListTemplate.get(curPageIndex).resetBackground(this,
				item.background_xml);
		mPageListTemplate.get(curPageIndex).resetLayout(this,
				item.layout_xml, item.deco_xml);
		// 바뀐 레이아웃에 기존텍스트 집어넣는다
		OnLayoutChange(title, deco_textframe, curPageIndex);
		new downloadResource().execute();
	}

	@Override
	public void onPageScrollStateChanged(int state) {

	}

	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

	}

	@Override
	public void onPageSelected(int pos) {
		// Records the new index and posts the label and button refresh instead of running it in
		// this callback.
		mCurPageIndex = pos;
		mHandler.sendEmptyMessage(0);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Photo selection and photo editing results are applied only on RESULT_OK; text, reorder
		// and settings results are handled below.
		if (resultCode == Activity.RESULT_OK) {
			if (requestCode == REQ_CODE_SEL_PHOTO) {
				ImageFile selFile = (ImageFile) data.getSerializableExtra("SelFile");

				if (selFile != null) {// 성공
					DicaBookPageTemplate pageTemplate = mPageListTemplate.get(mCurPageIndex);
					// Builds the page file from the picker's ImageFile, reading the rotation from
					// the file's EXIF data.
					DicaBookFile f = new DicaBookFile();
					f.m_nThumbId = selFile.m_nThumbId;
					f.m_strFilePath = selFile.m_strFilePath;
					f.m_nRotation = Utils.GetExifOrientation(selFile.m_strFilePath);
					f.m_Width = selFile.mWidth;
					f.m_Height = selFile.mHeight;
					// The new photo fills the selected cell in both lists; the selection is then
					// cleared to -1 so the next change needs a new pick.
					if (pageTemplate.mSelImageCell!=-1) {
						pageTemplate.mPhotoList.set(pageTemplate.mSelImageCell, f);
						mCurDicaBook.m_lstPhotoFiles.get(mCurPageIndex).set(pageTemplate.mSelImageCell,f);
						pageTemplate.mSelImageCell = -1;
						changeDicaBookPage();
					}
				}
			} else if (requestCode == REQ_CODE_EDIT_PHOTO) {
				DicaBookFile selFile = (DicaBookFile) data.getSerializableExtra("DICABOOK_FILE");

				if (selFile != null) {
					// A manually edited photo loses its auto-edited mark.
					selFile.mIsAutoEdited = false;
					DicaBookPageTemplate pageTemplate = mPageListTemplate.get(mCurPageIndex);
					pageTemplate.mPhotoList.set(pageTemplate.mSelImageCell, selFile);
					mCurDicaBook.m_lstPhotoFiles.get(mCurPageIndex).set(pageTemplate.mSelImageCell, selFile);
					pageTemplate.mSelImageCell = -1;
					changeDicaBookPage();
				}
			}
			
		}
		// Handled for any result code: RESULT_OK applies the input, a cancel removes a newly added
		// frame, and both unlock the pager.
		if (requestCode == REQ_CODE_INPUT_TEXT) {
			if (resultCode == Activity.RESULT_OK) {
				DicaBookPageTemplate pageTemplate = mPageListTemplate.get(mCurPageIndex);

				// A missing idx falls back to frame 0. Writing to the title frame also sets the
				// book title.
				int idx = data.getIntExtra("idx", 0);
				String title = data.getStringExtra("title");
				if (pageTemplate.mListTextFrame.get(idx).id.equals("book_textbox_seneca"))
					mCurDicaBook.m_sTitle = title;

				pageTemplate.mListTextFrame.get(idx).text = title;
				pageTemplate.mListTextFrame.get(idx).mFontName = data.getStringExtra("font");
				pageTemplate.mListTextFrame.get(idx).mFontSize = data.getIntExtra("size", 11);
				
				// Reverses the alignment code sent by InputNewTextFont: 0 centre, 1 left, anything
				// else right.
				if ( data.getIntExtra("align", 0) == 0) {
					pageTemplate.mListTextFrame.get(idx).mTextAlign = Paint.Align.CENTER;
				} else if ( data.getIntExtra("align", 0) == 1) {
					pageTemplate.mListTextFrame.get(idx).mTextAlign = Paint.Align.LEFT;
				} else {
					pageTemplate.mListTextFrame.get(idx).mTextAlign = Paint.Align.RIGHT; 
				}
				
				// The colour defaults to black and is split into RGB parts, matching how the frame
				// stores colour.
				pageTemplate.mListTextFrame.get(idx).colorR = Color.red(data.getIntExtra("color", Color.BLACK));
				pageTemplate.mListTextFrame.get(idx).colorG = Color.green(data.getIntExtra("color", Color.BLACK));
				pageTemplate.mListTextFrame.get(idx).colorB = Color.blue(data.getIntExtra("color", Color.BLACK));
				
				pageTemplate.mListTextFrame.get(idx).mTextWidth = data.getIntExtra("width", 0);
				
				// Width codes: 1 is half page minus 102, 2 is 75% of that and 3 is 50%; for a page
				// width of 2000 that gives 898, 673.5 and 449. Other codes keep the current width.
				if(pageTemplate.mListTextFrame.get(idx).mTextWidth==1){
					pageTemplate.mListTextFrame.get(idx).width = (pageTemplate.getPageWidth()/2.0f)-102f;
				} else if(pageTemplate.mListTextFrame.get(idx).mTextWidth==2){
					pageTemplate.mListTextFrame.get(idx).width = (pageTemplate.getPageWidth()/2.0f)-102f;
					pageTemplate.mListTextFrame.get(idx).width *=0.75f;
				} else if(pageTemplate.mListTextFrame.get(idx).mTextWidth==3){
					pageTemplate.mListTextFrame.get(idx).width = (pageTemplate.getPageWidth()/2.0f)-102f;
			        pageTemplate.mListTextFrame.get(idx).width *=0.5f;
				}
				
				// Text written on an inner page sets the style of future new texts on every
				// template in the list; cover text does not change that style.
				if(pageTemplate.mPageType!=1)//내지
				{//내지는 전부적용	
                   for(DicaBookPageTemplate nPage: mPageListTemplate){
                    nPage.NewTextSample.mFontName = pageTemplate.mListTextFrame.get(idx).mFontName;
                    nPage.NewTextSample.mFontSize = pageTemplate.mListTextFrame.get(idx).mFontSize;
                    nPage.NewTextSample.mTextAlign = pageTemplate.mListTextFrame.get(idx).mTextAlign;
   				    nPage.NewTextSample.colorR = pageTemplate.mListTextFrame.get(idx).colorR;
				    nPage.NewTextSample.colorG = pageTemplate.mListTextFrame.get(idx).colorG;
				    nPage.NewTextSample.colorB = pageTemplate.mListTextFrame.get(idx).colorB;
                    nPage.NewTextSample.mTextWidth = pageTemplate.mListTextFrame.get(idx).mTextWidth;
                   }
                }
				
				changeDicaBookPage();
			}
			// Cancelled new text: the frame appended by InputNewTextFont is removed. Editing an
			// existing frame leaves mNewTextFrameIdx at -1, so nothing is removed.
			if (resultCode != Activity.RESULT_OK && mNewTextFrameIdx != -1) {
				mPageListTemplate.get(mCurPageIndex).mListTextFrame.remove(mNewTextFrameIdx);
				changeDicaBookPage();
			}
			mNewTextFrameIdx = -1;
			 // Releases the drag lock from the text button and sets the fragment's static
			 // inputFlag for the page view.
			 viewPager.endFakeDrag();
			 DicaBookPageFragment.inputFlag = true;
		}
		if (requestCode == REQ_CODE_PAGE_ORDER) {
			if (resultCode == Activity.RESULT_OK) {
				// The list holds original template indices of the inner pages in their new order;
				// the cover stays at index 0 and is never in the list.
				ArrayList<Integer> list = data.getIntegerArrayListExtra("REORDER_LIST");
				if (list == null || list.size() == 0)
					return;

				// Each template's current position is stored before reordering so list entries can
				// be matched to templates.
				for (int i = 0; i < mPageListTemplate.size(); i++) {// 재정렬 전에 원래 순서정보를 미리 집어 넣어두고 
					mPageListTemplate.get(i).mOriginIndex = i;
				}

				// If the list is shorter than the current index, the pager is moved to the new
				// last page; for example a list of 3 with index 5 gives index 2.
				if(list.size()<=mCurPageIndex){//수정중인 페이지 번호가 reorder list 범위 보다 같거나 큰 경우
					mCurPageIndex = list.size()-1;
					viewPager.setCurrentItem(mCurPageIndex);
				}
				 
				Vector<DicaBookPageTemplate> reorderTemplate = new Vector<DicaBookPageTemplate>();
				Vector<DicaBookFile> reorderTemplateImage = new Vector<DicaBookFile>();
				ArrayList<ArrayList<DicaBookFile>> reorderTemplatelstPhoto = new ArrayList<ArrayList<DicaBookFile>>();
				reorderTemplatelstPhoto.clear();
				
				// Three structures are rebuilt in new order: the template list, the flat photo
				// vector and the per-page photo lists, each starting with the cover.
				reorderTemplate.add(mPageListTemplate.get(0));
				reorderTemplateImage.addAll(mPageListTemplate.get(0).mPhotoList);
				// The cover's photo list is copied like each inner page's list.
				reorderTemplatelstPhoto.add(new ArrayList<DicaBookFile>(mPageListTemplate.get(0).mPhotoList));
				// For each list entry, the matching inner template is appended; templates whose
				// index is not in the list are left out. Example: [2,1,3] gives cover, template 2,
				// template 1, template 3.
				for (int i = 0; i < list.size(); i++) {
					for (int j = 1; j < mPageListTemplate.size(); j++) {
						ArrayList<DicaBookFile> reorderTemplatePhoto = new ArrayList<DicaBookFile>();
						reorderTemplatePhoto.clear();
					    DicaBookPageTemplate template = mPageListTemplate.get(j);
						if (list.get(i) == template.mOriginIndex) {
							reorderTemplate.add(template);
							reorderTemplateImage.addAll(template.mPhotoList);
							reorderTemplatePhoto.addAll(template.mPhotoList);
							reorderTemplatelstPhoto.add(reorderTemplatePhoto);
						}
					}
				}

				mPageListTemplate = reorderTemplate;
				mCurDicaBook.m_vtPhotoFiles = reorderTemplateImage;
				mCurDicaBook.m_lstPhotoFiles = reorderTemplatelstPhoto;
				// Two printed pages per inner spread: cover plus 3 spreads gives 6 pages.
				mCurDicaBook.m_nPageCnt = (reorderTemplate.size()-1)*2;
			
			
				changeDicaBookPage();
			}
		}
		if (requestCode == REQ_CODE_SETTING) {
			if (resultCode == Activity.RESULT_OK) {
				// Settings return a new book object, which replaces the current one;
				// changeDicaBookPage hands it to the adapter.
				mCurDicaBook = (DicaBookInfo) data.getSerializableExtra("DicaBook");
				// After a size change every template takes the new product type, and "H" books
				// re-apply the cover design to page 0 with the returned item.
				if (data.getBooleanExtra("SizeChange", false)) {
					for (int i = 0; i < mPageListTemplate.size(); i++) {
						mPageListTemplate.get(i).mProductType = mCurDicaBook.m_nProductType;
					}

					if (GlobalFunction.getDicaBookType(mCurDicaBook.m_nProductType).equals("H")) {
						DesignInfo.ConfigItemInfo item = (DesignInfo.ConfigItemInfo) data.getSerializableExtra("Item");
						changeDesign(mCurDicaBook.m_CoverDesign, item, 0);
					} else {
						changeDicaBookPage();
					}
				} else {
					changeDicaBookPage();
				}
			}
		}
	}

	 @Override
	 public boolean onTouch(View v, MotionEvent event) {
		// Returning false leaves touches to the view's normal handling.
		return false;
	 }

	/**
	 * In all-pages mode the pager is first moved to mCurPageIndex, which startAutoEditAllApply and
	 * the page-advance handler set before calling here.
	 */
	public void checkAutoEdit(int whatPage) {
		if (whatPage == CURRENT_PAGE_APPLY) {
			checkOnePageAutoEdit();
		} else if (whatPage == ALL_PAGE_APPLY) {
			int currentPageEditSelected = mCurPageIndex;
			viewPager.setCurrentItem(currentPageEditSelected,true);
			checkOnePageAutoEdit();
		}
	}

	/**
	 * Auto-edits one page: counts photos with file paths, then visits each photo from the cursor
	 * and computes a crop window for unedited photos that have detected faces; it stops early for
	 * confirmation if a face falls outside its window.
	 */
	private void checkOnePageAutoEdit() {
		DicaBookPageTemplate pageTemplate = mPageListTemplate.get(mCurPageIndex);
		int photoCount = 0;
		for (int i = 0; i < pageTemplate.mPhotoList.size(); i++) {// 페이지에 있는 사진 개수 체크
			DicaBookFile selFile = pageTemplate.mPhotoList.get(i);
			if (selFile != null) {
				if (!selFile.m_strFilePath.isEmpty())
					photoCount++;
			}
		}

		// In all-pages mode only an empty cover stops the run; empty inner pages go on to
		// applyAutoEdit, which moves to the next page.
		if (mAutoEditAllApply) {
			if (mCurPageIndex == 0 && photoCount == 0) {
				mAutoEditAllApply = false;
				mAutoEditWorking = false;
				mLayoutAutoEditTop.setVisibility(View.GONE);
				Toast.makeText(this,"사진이 없습니다.", Toast.LENGTH_SHORT).show();
				return;
			}
		} else {
			if (photoCount == 0) {
				mAutoEditWorking = false;
				Toast.makeText(this, "사진이 없습니다.",Toast.LENGTH_SHORT).show();
				return;
			}
		}

		for (int i = mCurrentAutoEditPhotoIndex; i < pageTemplate.mPhotoList.size(); i++) {
			DicaBookFile selFile = pageTemplate.mPhotoList.get(i);
			if (selFile != null) {
				if (!selFile.m_strFilePath.isEmpty()) {

					if (selFile.mIsEdited == false && 	selFile.mIsAutoEdited == false) {// 이미 편집된 사진이 아니고, 이미 autoEdit되지 않음
						// Uses faces already stored on the file; photos with no stored face are
						// left as they are.
						int detectedFaceCount = selFile.mAutoEditInfo.mFaceList.size();
						if (detectedFaceCount > 0) {
							selFile = setAutoEditWindow(selFile,
									pageTemplate.mListImageFrame.get(i).width,
									pageTemplate.mListImageFrame.get(i).height);// autoedit창 설정
							
							// If any face edge lies outside the crop window, the alert dialog
							// takes over and the method returns without advancing the cursor, so
							// the cursor still points at this photo for confirmAutoEdit.
							if (mAutoEditConfirmed == false) {
								for (int index = 0; index < selFile.mAutoEditInfo.mFaceList.size(); index++) {
									FaceArea faceArea = selFile.mAutoEditInfo.mFaceList.get(index);

									if (faceArea.left < selFile.mAutoEditInfo.mLeft
											|| faceArea.left + faceArea.width > selFile.mAutoEditInfo.mRight
											|| faceArea.top < selFile.mAutoEditInfo.mTop
											|| faceArea.top + faceArea.height > selFile.mAutoEditInfo.mBottom) {
										DicaPhotoAutoEditAlertDlg dlg = new DicaPhotoAutoEditAlertDlg(this, DicaBookEditActivity.this,
														selFile, CURRENT_PAGE_APPLY);// 사족이 얼굴을 모두 포함하지 않을경우
										dlg.show();
										return;
									}
								}
							}

							// The photo is marked both auto-edited and just auto-edited, and
							// stored back into both photo lists.
							if (selFile.mIsAutoEdited == false) {
								selFile.mIsAutoEdited = true;
								selFile.mIsJustAutoEdited = true;
								pageTemplate.mPhotoList.set(i, selFile);
								mCurDicaBook.m_lstPhotoFiles.get(mCurPageIndex).set(i, selFile);
								pageTemplate.mSelImageCell = -1;
							}
						}
					}					
				}
			}
			// The cursor moves on for every visited index, empty ones included, so after the loop
			// it equals the photo list size.
			mCurrentAutoEditPhotoIndex++;
		}

		applyAutoEdit();
	}

	/**
	 * Starts the all-pages run at the cover with the cursor at 0 and shows the progress bar; the
	 * count label reads "/11)" for eleven templates.
	 */
	public void startAutoEditAllApply() {
		mCurPageIndex = 0;
		mCurrentAutoEditPhotoIndex = 0;

		mAutoEditAllApply = true;
		mAutoEditWorking = true;

		mTxtAutoEditPageCount.setText("/" + String.valueOf(mPageListTemplate.size()) + ")");
		mTxtAutoEditPage.setText(String.valueOf(mCurPageIndex + 1));
		mLayoutAutoEditTop.setVisibility(View.VISIBLE);
		checkAutoEdit(DicaBookEditActivity.ALL_PAGE_APPLY);
	}

	/**
	 * Applies the auto-edit to the photo at the cursor after the user accepts the alert; it does
	 * not move the cursor itself.
	 */
	public void confirmAutoEdit() {
		DicaBookPageTemplate pageTemplate = mPageListTemplate.get(mCurPageIndex);
		DicaBookFile selFile = pageTemplate.mPhotoList.get(mCurrentAutoEditPhotoIndex);

		if (selFile.mIsAutoEdited == false) {
			selFile.mIsAutoEdited = true;
			selFile.mIsJustAutoEdited = true;
			pageTemplate.mPhotoList.set(mCurrentAutoEditPhotoIndex, selFile);
			mCurDicaBook.m_lstPhotoFiles.get(mCurPageIndex).set(mCurrentAutoEditPhotoIndex, selFile);
			pageTemplate.mSelImageCell = -1;
		}
	}

	/**
	 * Runs after a page: counts faces and just-auto-edited photos before the cursor, refreshes the
	 * page if any faces were found, and either schedules the next page or shows the completion
	 * dialog.
	 */
	public void applyAutoEdit() {
		DicaBookPageTemplate pageTemplate = mPageListTemplate.get(mCurPageIndex);
		int totalAutoEditFaceCount = 0;
		int autoEditPhotoCount = 0;

		for (int i = 0; i < mCurrentAutoEditPhotoIndex; i++) {
			DicaBookFile selFile = pageTemplate.mPhotoList.get(i);
			if (selFile != null) {
				if (selFile.mAutoEditInfo.mFaceList.size() > 0) {
					totalAutoEditFaceCount += selFile.mAutoEditInfo.mFaceList.size();

					if (selFile.mIsJustAutoEdited)
						autoEditPhotoCount++;
				}
			}
		}

		if (totalAutoEditFaceCount > 0) {// 1개라도 autoedit적용한게 있으면
			changeDicaBookPage();// 얼굴이 드러나게 refresh
		}

		// The delay is 1000 ms, or 1500 ms when this page got new auto-edits, so the user can see
		// the refreshed crops.
		int completionDlgDelaySeconds = 1000;
		if (autoEditPhotoCount > 0) {
			completionDlgDelaySeconds = 1500;
		}		

		if (mAutoEditAllApply && mAutoEditWorking) {// all page autoedit
			int pageIndex = mCurPageIndex + 1;
			boolean needAutoEdit = false;
			// A later page needs work if it holds any photo with a path; whether that photo is
			// already edited is checked only on that page.
			for (; pageIndex < mPageListTemplate.size(); pageIndex++) {
				DicaBookPageTemplate nextPageTemplate = mPageListTemplate.get(pageIndex);

				for (int i = 0; i < nextPageTemplate.mPhotoList.size(); i++) {
					DicaBookFile selFile = nextPageTemplate.mPhotoList.get(i);
					if (selFile != null) {
						if (!selFile.m_strFilePath.isEmpty()) {
							needAutoEdit = true;
						}
					}
				}
			}

			if (needAutoEdit) {// 다음페이지에 처리해야될 사진 있다.
				Handler handler = new Handler() {
					@Override
					public void handleMessage(Message msg) {
						// The flags are checked again after the delay, so pressing stop in the
						// meantime leads to the completion dialog instead of another page.
						if (mAutoEditAllApply && mAutoEditWorking) {
							if (mCurPageIndex < mPageListTemplate.size() - 1) {
								mCurPageIndex++;
								mCurrentAutoEditPhotoIndex = 0;
								mTxtAutoEditPage.setText(String.valueOf(mCurPageIndex + 1));
								checkAutoEdit(DicaBookEditActivity.ALL_PAGE_APPLY);
							} else {
								showAutoEditCompletionDlg(100);
							}
						} else {
							showAutoEditCompletionDlg(100);
						}
					}
				};
				handler.sendEmptyMessageDelayed(0, completionDlgDelaySeconds);
			} else {
				showAutoEditCompletionDlg(completionDlgDelaySeconds);
			}
		} else {// current page autoedit
			showAutoEditCompletionDlg(completionDlgDelaySeconds);
		}
	}

	/**
	 * After the delay, clears both run flags, hides the progress bar and shows the completion
	 * dialog; every end of an auto-edit run passes through here.
	 */
	private void showAutoEditCompletionDlg(int delay) {
		Handler handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				mAutoEditAllApply = false;
				mAutoEditWorking = false;
				mLayoutAutoEditTop.setVisibility(View.GONE);
				new PhotoAutoEditCompletionDlg(DicaBookEditActivity.this).show();
			}
		};
		handler.sendEmptyMessageDelayed(0, delay);
	}

	/**
	 * Finds faces in a photo and stores them in full-image coordinates; a null file or a null or
	 * empty path returns the file unchanged.
	 */
	private DicaBookFile detectFace(DicaBookFile selFile) {
		if (selFile == null)
			return selFile;
		if (selFile.m_strFilePath == null)
			return selFile;
		if (selFile.m_strFilePath.isEmpty())
			return selFile;

		// make a frame from file
		Bitmap bmp= Utils.getSafeDecodeBitmapAndRotate(	selFile.m_strFilePath, 512, selFile.m_nRotation);
		Frame frame = new Frame.Builder().setBitmap(bmp).build();
		SparseArray<Face> detectedFaceArray = mFaceDetector.detect(frame);

		int actualWidth = 0, actualHeight = 0;
		// For 90 or 270 degree rotation the stored width and height are swapped to match the
		// upright image.
		if (selFile.m_nRotation % 180 == 0) {
			actualWidth = selFile.m_Width;
			actualHeight = selFile.m_Height;
		} else {
			actualWidth = selFile.m_Height;
			actualHeight = selFile.m_Width;
		}
		// 비율 계산
		float scale = actualWidth / bmp.getWidth();


		if (detectedFaceArray.size() > 0) {
			selFile.mAutoEditInfo.mWidth = actualWidth;
			selFile.mAutoEditInfo.mHeight = actualHeight;
			
			for (int i = 0; i < detectedFaceArray.size(); i++) {
				Face face = detectedFaceArray.valueAt(i);
				float actualX = face.getPosition().x * scale;
				float actualY = face.getPosition().y * scale;

				// Faces partly off the top or left edge are clamped to 0 there; the width and
				// height are not shortened.
				if (actualX < 0)
					actualX = 0;
				if (actualY < 0)
					actualY = 0;

				selFile.mAutoEditInfo.mFaceList.add(new FaceArea(actualX, actualY, face.getWidth() * scale,
								face.getHeight() * scale));
			}
		}

		return selFile;
	}

	/**
	 * Builds a crop window with the frame's aspect ratio, centred on the average face centre and
	 * moved back inside the image. Null files and files without a path are returned unchanged.
	 */
	private DicaBookFile setAutoEditWindow(DicaBookFile selFile, float width, float height) {
		if (selFile == null)
			return selFile;
		if (selFile.m_strFilePath == null)
			return selFile;
		if (selFile.m_strFilePath.isEmpty())
			return selFile;

		int actualWidth = 0, actualHeight = 0;
		if (selFile.m_nRotation % 180 == 0) {
			actualWidth = selFile.m_Width;
			actualHeight = selFile.m_Height;
		} else {
			actualWidth = selFile.m_Height;
			actualHeight = selFile.m_Width;
		}
		selFile.mAutoEditInfo.mWidth = actualWidth;
		selFile.mAutoEditInfo.mHeight = actualHeight;
		float actualFaceX = 0;
		float actualFaceY = 0;
		
		
		// Average of the face centres; with no faces it stays at 0,0, so the window sits at the
		// left or top edge.
		if (selFile.mAutoEditInfo.mFaceList.size() > 0) {
			float totalFaceX = 0;
			float totalFaceY = 0;
			for (int i = 0; i < selFile.mAutoEditInfo.mFaceList.size(); i++) {
				FaceArea faceArea = selFile.mAutoEditInfo.mFaceList.get(i);
				float eachFaceX = faceArea.left + (faceArea.width / 2);
				float eachFaceY = faceArea.top + (faceArea.height / 2);
				totalFaceX += eachFaceX;
				totalFaceY += eachFaceY;
			}
			actualFaceX = totalFaceX / selFile.mAutoEditInfo.mFaceList.size();
			actualFaceY = totalFaceY / selFile.mAutoEditInfo.mFaceList.size();
		}

		// 사진액자 비율 , 사진 비율 비교
		float targetRatio = width / height;
		float actualRatio = (float) actualWidth / (float) actualHeight;
		
		// Example: a 4000x3000 photo in a square frame uses full height with crop width 3000; a
		// face centre at x=3500 gives 2000..5000, shifted to 1000..4000.
		if (targetRatio < actualRatio) {// 사진의 높이에 맞춘다.
			selFile.mAutoEditInfo.mTop = 0;
			selFile.mAutoEditInfo.mBottom = actualHeight;

			float cropWidth = actualHeight * targetRatio;
			
			
			selFile.mAutoEditInfo.mLeft = actualFaceX - (cropWidth / 2);
			selFile.mAutoEditInfo.mRight = selFile.mAutoEditInfo.mLeft + cropWidth;

			if (selFile.mAutoEditInfo.mLeft < 0) {
				selFile.mAutoEditInfo.mLeft = 0;
				selFile.mAutoEditInfo.mRight = cropWidth;
			} else if (selFile.mAutoEditInfo.mRight > actualWidth) {
				selFile.mAutoEditInfo.mRight = actualWidth;
				selFile.mAutoEditInfo.mLeft = actualWidth - cropWidth;
			}
		} else {
			// Example: a 3000x4000 photo in a square frame uses full width with crop height 3000;
			// a face centre at y=500 gives -1000..2000, moved to 0..3000.
			selFile.mAutoEditInfo.mLeft = 0;
			selFile.mAutoEditInfo.mRight = actualWidth;

			float cropHeight = actualWidth / targetRatio;
			selFile.mAutoEditInfo.mTop = actualFaceY - (cropHeight / 2);
			selFile.mAutoEditInfo.mBottom = selFile.mAutoEditInfo.mTop + cropHeight;

			if (selFile.mAutoEditInfo.mTop < 0) {
				selFile.mAutoEditInfo.mTop = 0;
				selFile.mAutoEditInfo.mBottom = cropHeight;
			} else if (selFile.mAutoEditInfo.mBottom > actualHeight) {
				selFile.mAutoEditInfo.mBottom = actualHeight;
				selFile.mAutoEditInfo.mTop = actualHeight - cropHeight;
			}
		}
		return selFile;
	}

	/**
	 * Saves the book to the cart: a loading dialog is shown, the cover image is written and the
	 * cover offset computed in the background, then the result dialog decides whether to go to the
	 * cart.
	 */
	private class TaskSaveDicaBook extends AsyncTask<Void, Void, Void> {
		Bitmap coverBitmap = null;
		LoadingDialog m_dlgWait = null;
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			if (m_dlgWait != null)
				m_dlgWait.dismiss();

			m_dlgWait = new LoadingDialog(DicaBookEditActivity.this);
			m_dlgWait.setCancelable(false);
			m_dlgWait.show();
		}

		@Override
		protected Void doInBackground(Void... params) {
			
			try{
			     // The cover is rendered at scale 2 and written as PNG named after the book
			     // number; any exception is printed and the save continues without the image.
			     coverBitmap=GlobalFunction.getDicaBookCoverPage(DicaBookEditActivity.this, mCurDicaBook, mPageListTemplate.get(0), 2f);
			     File file = new File(String.format("%s%s.png",GlobalConst.ALBUM_COLLAGE_FULL_PATH_PREFIX,String.valueOf(mCurDicaBook.m_nBookNo)));
			     FileOutputStream os = new FileOutputStream(file);
			     coverBitmap.compress(Bitmap.CompressFormat.PNG, 100, os);
			     coverBitmap.recycle();
			     os.flush();
			     os.close();
			  }catch(Exception e)
			  {
			    e.printStackTrace();
			  }
			 
		     

			
			// For the product's range table, the baseline width is the range-16 entry, or the
			// first entry until 16 is reached; the offset is the width at the book's page count
			// minus that baseline. Example: 16→10 and 24→12 with 24 pages give 2.
			for (CoverRange cr : mAllCoverRangeInfos) {
				if (cr.id.equals(GlobalFunction.getDicaBookCode(mCurDicaBook.m_nProductType))) {
					float start = cr.rangeInfos.get(0).width;
					for (int i = 0; i < cr.rangeInfos.size(); i++) {
						if (cr.rangeInfos.get(i).range == 16)
							start = cr.rangeInfos.get(i).width;
						if (cr.rangeInfos.get(i).range == mCurDicaBook.m_nPageCnt) {
							mCurDicaBook.m_fCoverXDeflection = cr.rangeInfos.get(i).width - start;
							mCurDicaBook.m_sDeflection = cr.rangeInfos.get(i).img;
							break;
						}
					}
				}
			}

			// Type "L" books with a null, empty or single-space title are saved under the leather
			// name.
			if (GlobalFunction.getDicaBookType(mCurDicaBook.m_nProductType).equals("L")) {
				if (mCurDicaBook.m_sTitle == null || mCurDicaBook.m_sTitle.equals("") || mCurDicaBook.m_sTitle.equals(" "))
					mCurDicaBook.m_sTitle = mCurDicaBook.m_sLeatherName;
			}

			DbAdapter mDbAdapter = new DbAdapter(DicaBookEditActivity.this);
			mDbAdapter.open();
			mDbAdapter.addDicaBookCart(mCurDicaBook);
			mDbAdapter.close();
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
			if (m_dlgWait != null && m_dlgWait.isShowing()) {
				try {
					m_dlgWait.dismiss();
					m_dlgWait = null;
				} catch (IllegalArgumentException e) {
				}
			}

			// A cancelled task shows nothing after closing the loading dialog.
			if (isCancelled()) {
				return;
			}

			CartConfirmDlg dlg = new CartConfirmDlg(DicaBookEditActivity.this, "장바구니에 저장이 완료되었습니다");
			dlg.show();
			dlg.setOnDismissListener(new DialogInterface.OnDismissListener() {
				@Override
				public void onDismiss(DialogInterface dialog) {
					CartConfirmDlg dlg = (CartConfirmDlg) dialog;
					// When the user chooses to stay (mIsDirty false), the first page with an empty
					// photo slot is found and the user may jump to it; otherwise the app goes to
					// the cart.
					if (dlg.mIsDirty == false) {
						int k=-1;
						boolean pageEmptyFlag=false;
						for(int j=0; j<mPageListTemplate.size(); j++) {
							for(int i=0; i<mPageListTemplate.get(j).mPhotoList.size(); i++) {
								if(mPageListTemplate.get(j).mPhotoList.get(i)==null) {
									pageEmptyFlag = true;
									break;
								}
							}
							if(pageEmptyFlag)  {
								k = j;
								break;
							}
							pageEmptyFlag = false;
						}
						if(k != -1){
							final int empty_page = k;
							Confirm2Dlg dlg2 = new Confirm2Dlg(DicaBookEditActivity.this, "빈사진틀이 있습니다.\n해당 페이지로 이동할까요?", "예", "아니오");
							dlg2.setOnDismissListener(new DialogInterface.OnDismissListener() {
								@Override
								public void onDismiss(DialogInterface dialog) {
									if (((Confirm2Dlg) dialog).mIsDirty == true) {
										viewPager.setCurrentItem(empty_page);
									}	
								}
							});
							dlg2.show();
						}
						return;
					}

					Intent i = new Intent(DicaBookEditActivity.this, CartActivity.class);
					startActivity(i);
					finish();
					overridePendingTransition(0, 0);
				}
			});
		}
	}

	/**
	 * Downloads any missing background image and icon files, first for the current page and then
	 * for the cover, from the server into the local folders, then refreshes the pages.
	 */
	private class downloadResource extends AsyncTask<Void, Void, Void> {
		LoadingDialog m_dlgWait = null;
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			if (m_dlgWait != null)
				m_dlgWait.dismiss();

			m_dlgWait = new LoadingDialog(DicaBookEditActivity.this);
			m_dlgWait.setCancelable(false);
			m_dlgWait.show();
		}

		@Override
		protected Void doInBackground(Void... params) {
			String localPath = GlobalConst.DICABOOK_BACKGROUND_PATH_OLD;
			String localPath2 =GlobalConst.DICABOOK_DECO_PATH_OLD;
			// Only the deco folder is created here; existing local files are kept and not
			// downloaded again.
			GlobalFunction.MakeDirectory(localPath2);

			String path = Utils.getServer(DicaBookEditActivity.this) + "download/dicabook/background_s5/";
			String path2 = Utils.getServer(DicaBookEditActivity.this) + "download/dicabook/deco/";

			DicaBookPageTemplate template = mPageListTemplate.get(mCurPageIndex);
			String filename = template.getBackgroundImageName();
			File f = new File(localPath + filename);
			if (f.exists() == false) {
				Utils.downloadFile(path + filename, localPath + filename);
			}
			for (int i = 0; i < template.mListBackgroundIconFrame.size(); i++) {
				filename = template.mListBackgroundIconFrame.get(i).filename;
				f = new File(localPath2 + filename);
				if (f.exists() == false) {
					Utils.downloadFile(path2 + filename, localPath2 + filename);
				}
			}
			for (int i = 0; i < template.mListLayoutIconFrame.size(); i++) {
				filename = template.mListLayoutIconFrame.get(i).filename;
				f = new File(localPath2 + filename);
				if (f.exists() == false) {
					Utils.downloadFile(path2 + filename, localPath2 + filename);
				}
			}
			for (int i = 0; i < template.mListDecoIconFrame.size(); i++) {
				filename = template.mListDecoIconFrame.get(i).filename;
				f = new File(localPath2 + filename);
				if (f.exists() == false) {
					Utils.downloadFile(path2 + filename, localPath2 + filename);
				}
			}

			// 커버 페이지
			template = mPageListTemplate.get(0);
			filename = template.getBackgroundImageName();
			f = new File(localPath + filename);
			if (f.exists() == false) {
				Utils.downloadFile(path + filename, localPath + filename);
			}
			for (int i = 0; i < template.mListBackgroundIconFrame.size(); i++) {
				filename = template.mListBackgroundIconFrame.get(i).filename;
				f = new File(localPath2 + filename);
				if (f.exists() == false) {
					Utils.downloadFile(path2 + filename, localPath2 + filename);
				}
			}
			for (int i = 0; i < template.mListLayoutIconFrame.size(); i++) {
				filename = template.mListLayoutIconFrame.get(i).filename;
				f = new File(localPath2 + filename);
				if (f.exists() == false) {
					Utils.downloadFile(path2 + filename, localPath2 + filename);
				}
			}
			for (int i = 0; i < template.mListDecoIconFrame.size(); i++) {
				filename = template.mListDecoIconFrame.get(i).filename;
				f = new File(localPath2 + filename);
				if (f.exists() == false) {
					Utils.downloadFile(path2 + filename, localPath2 + filename);
				}
			}
			
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
			if (m_dlgWait != null && m_dlgWait.isShowing()) {
				try {
					m_dlgWait.dismiss();
					m_dlgWait = null;
				} catch (IllegalArgumentException e) {
				}
			}
			// Runs after the loading dialog closes, so the pages redraw with the newly downloaded
			// files.
			changeDicaBookPage();
		}
	}
}
