/*
 * Runs the photobook editor: each spread of the book is a NewPhotoBookPageTemplate held in the
 * static mPageListTemplate and shown by a ViewPager. The book being edited is the static
 * mCurPhotoBook, shared with the settings and page-manage screens. Toolbar taps open dialogs or
 * sub-activities for changing a photo, editing its crop, or changing design, layout, background,
 * text, page order and settings. Their results arrive through dismiss listeners or
 * onActivityResult and update both the template's mPhotoList and the book's parallel
 * m_lstPhotoFiles, then changePhotoBookPage redraws the pager. Background tasks fetch missing
 * decoration images and save a cover PNG plus the book to the cart database; auto edit crops
 * photos around faces, found with the Mobile Vision FaceDetector, page by page.
 */
package fenralix.app.newphotobook;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Bitmap.CompressFormat;
import android.graphics.Color;
import android.graphics.Paint.Align;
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
import com.google.firebase.crashlytics.FirebaseCrashlytics;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.Vector;

import fenralix.app.BaseFragmentActivity;
import fenralix.app.CartActivity;
import fenralix.app.R;
import fenralix.app.data.FaceArea;
import fenralix.app.data.PhotoBookFile;
import fenralix.app.data.PhotoImageContents;
import fenralix.app.db.DbAdapter;
import fenralix.app.dialog.CartConfirmDlg;
import fenralix.app.dialog.Confirm2Dlg;
import fenralix.app.dialog.LoadingDialog;
import fenralix.app.dialog.PhotoAutoEditAlertDlg;
import fenralix.app.dialog.PhotoAutoEditCompletionDlg;
import fenralix.app.dialog.PhotoAutoEditDlg;
import fenralix.app.dialog.PhotoLayoutCheckLandscapeDlg;
import fenralix.app.dicabook.CoverRange;
import fenralix.app.dicabook.DesignCategoryInfo;
import fenralix.app.dicabook.DesignInfo;
import fenralix.app.dicabook.DesignInfo.ConfigItemInfo;
import fenralix.app.general.InputTextLandActivity;
import fenralix.app.general.LandOnePhotoSelectActivity;
import fenralix.app.general.LayoutInfo;
import fenralix.app.newphotobook.NewPhotoBookPageTemplate.TextFrame;
import fenralix.app.photoprint.id.ImageFile;
import fenralix.app.utils.GlobalConst;
import fenralix.app.utils.GlobalFunction;
import fenralix.app.utils.Utils;

public class PhotoBookEditActivity extends BaseFragmentActivity  implements View.OnClickListener, View.OnTouchListener, ViewPager.OnPageChangeListener {

	/**
	 * Design catalogue lists shared statically with the design and background dialogs; this class
	 * only hands them over and never fills them.
	 */
	public static ArrayList<DesignCategoryInfo> mDesignCategoryInfos = new ArrayList<DesignCategoryInfo>();
	public static ArrayList<BookConfig> mAllBookconfiges = new ArrayList<BookConfig>();
	public static ArrayList<ArrayList<DesignInfo>> mDesignByCategory = new ArrayList<ArrayList<DesignInfo>>();
	/**
	 * Cover size table; the save task picks a cover width and deflection image from it by page
	 * count, and the settings result reads edit sizes from it; it is iterated without a null
	 * check, so it must be filled before either runs.
	 */
	public static ArrayList<CoverRange>	mAllCoverRangeInfos;
	
	/**
	 * Index of the visible spread in mPageListTemplate; set by onPageSelected and advanced by the
	 * auto-edit loop, and read by almost every handler to find the page to change.
	 */
	public int 							mCurPageIndex = 0;

	/**
	 * Request codes that onActivityResult dispatches on; only SEL_PHOTO, EDIT_PHOTO, INPUT_TEXT,
	 * PAGE_ORDER and SETTING are handled there.
	 */
	public static int					REQ_CODE_CHANGE_PHOTO = 22;
	public static int					REQ_CODE_SEL_PHOTO = 15;
	public static int					REQ_CODE_EDIT_PHOTO = 17;
	public static int					REQ_CODE_INPUT_LEFT_TEXT = 19;
	public static int					REQ_CODE_INPUT_RIGHT_TEXT = 20;
	public static int					REQ_CODE_INPUT_TEXT = 21;
	public static int					REQ_CODE_PAGE_ORDER = 10;
	public static int					REQ_CODE_SETTING = 11;
	
	Button 								btnPhotoChange, btnPhotoEdit, btnDesign, btnBackgroundChange, btnLayout, btnTextWrite, btnPageManage, btnSetting;

	ImageView							imgFaceAuto;
	public RelativeLayout				mLayoutAutoEditTop;
	public TextView						mTxtAutoEditPage, mTxtAutoEditPageCount;
	/**
	 * One template per spread: index 0 is rendered as the cover when saving, index 0 and 1 stay
	 * fixed on reorder, and the last entry is kept as the epilogue.
	 */
	public static Vector<NewPhotoBookPageTemplate> mPageListTemplate;
	public static PhotoBookInfo			mCurPhotoBook;
	public ViewPager					viewPager;

	/**
	 * Modes for checkAutoEdit: CURRENT_PAGE_APPLY processes the current page once, ALL_PAGE_APPLY
	 * also pages the pager and chains to later pages.
	 */
	public static int					ALL_PAGE_APPLY = 1;
	public static int					CURRENT_PAGE_APPLY = 0;
	/**
	 * Set from the "fromcart" extra; decides whether back goes to the cart or to design selection.
	 */
	boolean								m_bFromCart;
	
	public static LayoutInfo mLayoutInfo;

	/**
	 * Debounce for the prev/next buttons: a tap clears it and goEnable sets it back 100 ms later,
	 * so taps inside that window are ignored.
	 */
	public boolean						btnGoEnable = true;
	public Handler		goEnable = new Handler(){
		@Override
		public void handleMessage(Message msg)
		{
			btnGoEnable = true;
		}
	};

	/**
	 * Runs after every page selection: labels the two halves of the spread and enables or greys
	 * the toolbar by the page's mPageType, then asks the adapter to redraw.
	 */
	public Handler		mHandler = new Handler(){
		@Override
		public void handleMessage(Message msg)
		{	
			TextView title1 = (TextView)findViewById(R.id.txtLeftPageTitle);
			TextView title2 = (TextView)findViewById(R.id.txtRightPageTitle);
			
			// The title views may be missing from the layout; nothing is updated then, not even
			// the buttons.
			if(title1 == null || title2 == null){
				return;
			}
			title1.setVisibility(View.VISIBLE);
			title2.setVisibility(View.VISIBLE);
			
			int nPageIndex = mCurPageIndex;

			int nPageType = mPageListTemplate.get(nPageIndex).mPageType;
			switch (nPageType)
			{
			// Cover spread: layout, background and text buttons are hidden and page management is
			// greyed, since covers are not reordered.
			case 1:
				title1.setText("커버 뒤");
				title2.setText("커버 앞");
				
				btnPhotoChange.setClickable(true);
				btnPhotoChange.setTextColor(Color.parseColor("#000000"));
				
				btnPhotoEdit.setClickable(true);
				btnPhotoEdit.setTextColor(Color.parseColor("#000000"));
				
				btnDesign.setClickable(true);
				btnDesign.setTextColor(Color.parseColor("#000000"));
				
				btnLayout.setVisibility(View.GONE);
				btnLayout.setClickable(false);
				btnLayout.setTextColor(Color.parseColor("#dddddd"));
				
				btnBackgroundChange.setVisibility(View.GONE);
				btnBackgroundChange.setClickable(false);
				btnBackgroundChange.setTextColor(Color.parseColor("#dddddd"));
				
				btnTextWrite.setVisibility(View.GONE);

				btnPageManage.setClickable(false);
				btnPageManage.setTextColor(Color.parseColor("#dddddd"));
				break;
			case 3:
				title1.setText("에필로그");
				title2.setText("에필로그");
				
				btnPhotoChange.setClickable(true);
				btnPhotoChange.setTextColor(Color.parseColor("#000000"));
				
				btnPhotoEdit.setClickable(true);
				btnPhotoEdit.setTextColor(Color.parseColor("#000000"));
				
				btnDesign.setClickable(true);
				btnDesign.setTextColor(Color.parseColor("#000000"));
				
				btnLayout.setVisibility(View.VISIBLE);
				btnLayout.setClickable(true);
				btnLayout.setTextColor(Color.parseColor("#000000"));
				
				btnBackgroundChange.setVisibility(View.VISIBLE);
				btnBackgroundChange.setClickable(true);
				btnBackgroundChange.setTextColor(Color.parseColor("#000000"));
				
				btnTextWrite.setVisibility(View.GONE);
				
				btnPageManage.setClickable(false);
				btnPageManage.setTextColor(Color.parseColor("#dddddd"));
				break;
			case 2:
				title1.setText("프롤로그");
				title2.setText("프롤로그");
				
				btnPhotoChange.setClickable(true);
				btnPhotoChange.setTextColor(Color.parseColor("#000000"));
				
				btnPhotoEdit.setClickable(true);
				btnPhotoEdit.setTextColor(Color.parseColor("#000000"));
				
				btnDesign.setClickable(true);
				btnDesign.setTextColor(Color.parseColor("#000000"));
				
				btnLayout.setVisibility(View.VISIBLE);
				btnLayout.setClickable(true);
				btnLayout.setTextColor(Color.parseColor("#000000"));
				
				btnBackgroundChange.setVisibility(View.VISIBLE);
				btnBackgroundChange.setClickable(true);
				btnBackgroundChange.setTextColor(Color.parseColor("#000000"));
				
				btnTextWrite.setVisibility(View.GONE);
				
				btnPageManage.setClickable(false);
				btnPageManage.setTextColor(Color.parseColor("#dddddd"));
				break;
			// Inner page: labels come from the spread index, e.g. index 2 shows 2 and 3, index 4
			// shows 6 and 7. Only this case shows text writing and enables page management;
			// btnDesign is not touched, so it keeps the state the previous page type gave it.
			case 7:
				title1.setText((mCurPageIndex * 2) - 2 + "페이지");
				title2.setText((mCurPageIndex * 2) - 1 + "페이지");
				
				btnPhotoChange.setClickable(true);
				btnPhotoChange.setTextColor(Color.parseColor("#000000"));
				
				btnPhotoEdit.setClickable(true);
				btnPhotoEdit.setTextColor(Color.parseColor("#000000"));
				
				btnLayout.setVisibility(View.VISIBLE);
				btnLayout.setClickable(true);
				btnLayout.setTextColor(Color.parseColor("#000000"));
				
				btnBackgroundChange.setVisibility(View.VISIBLE);
				btnBackgroundChange.setClickable(true);
				btnBackgroundChange.setTextColor(Color.parseColor("#000000"));
				
				btnTextWrite.setVisibility(View.VISIBLE);

				btnPageManage.setClickable(true);
				btnPageManage.setTextColor(Color.parseColor("#000000"));
				break;
			}
			
			// Sets the adapter's invalidate flag before notifying so PhotoBookPageAdapter redraws
			// the pages, not only the count.
			mPagerAdapter.isInavidate = true;
			mPagerAdapter.notifyDataSetChanged();
		}
	};

	PhotoBookPageAdapter							mPagerAdapter;
	
	/**
	 * Position of the next photo to examine on the current page during auto edit;
	 * checkOnePageAutoEdit advances it, and it is reset to 0 for each new page.
	 */
	public int							mCurrentAutoEditPhotoIndex;
	
	/**
	 * Guide flags so each text guide dialog appears at most once per activity instance, on top of
	 * the stored preference.
	 */
	boolean								isFirstInputTextStart = true;
	boolean								isFirstInputTextEnd = true;
	/**
	 * Index of a text frame just appended by InputNewTextFont; if the text input returns without
	 * RESULT_OK that frame is removed, and -1 means none is pending.
	 */
	int									mNewTextFrameIdx = -1;
	
	private static final String SCREEN_LABEL = "포토북 편집";
	
	/**
	 * Epilogue index recorded when page management starts, so the reorder result can append the
	 * same last template.
	 */
	int mEpilogIdx = 0;
	
	/**
	 * Builds the editor: fills missing config and paper type, bails out if no book is loaded,
	 * wires the pager and buttons, shows the first page and creates the face detector.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.newphotobook_edit);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		
		m_bFromCart = getIntent().getBooleanExtra("fromcart", false);
		Boolean isFromAiro = getIntent().getBooleanExtra("isfromairo", false);
		
		// mAllBookconfiges is built from the server design XML for the product type when the list
		// is null and a book exists.
		if(mAllBookconfiges == null && mCurPhotoBook != null){
			PhotoBookDesignServerXML serverInfoXML = new PhotoBookDesignServerXML(this, mCurPhotoBook.m_nProductType);
			mAllBookconfiges = serverInfoXML.mAllServerBookConfigInfos;
		}
		
		// Paper type is derived from the product and paper index when absent, because the save and
		// settings paths compare it with "LF".
		if(mCurPhotoBook != null && (mCurPhotoBook.m_nPaperType == null || mCurPhotoBook.m_nPaperType.equals(""))){
			mCurPhotoBook.m_nPaperType = GlobalFunction.getPhotoBookPaperTypeWithIdx(mCurPhotoBook.m_nProductType, mCurPhotoBook.m_nPaper);
		}
		
		viewPager = (ViewPager)findViewById(R.id.viewpager);
		// The static template list and book must have been filled before this screen starts;
		// otherwise a toast is shown and the app returns home before any view is wired.
		if (mPageListTemplate == null || mPageListTemplate.size() < 1 || mCurPhotoBook == null)
		{
			Toast.makeText(PhotoBookEditActivity.this, "mPageListTemplate is null", Toast.LENGTH_SHORT).show();
			GoMainHome();
			return;
		}

		// The adapter is created before onPageSelected posts to mHandler, which calls into
		// mPagerAdapter.
		intiPhotoBook();

		btnPhotoChange = (Button)findViewById(R.id.btnPhotoChange);
		btnPhotoEdit = (Button)findViewById(R.id.btnPhotoEdit);
		btnDesign =(Button) findViewById(R.id.btnDesign);
		btnDesign.setVisibility(View.VISIBLE);
		btnLayout = (Button)findViewById(R.id.btnLayout);
		btnBackgroundChange =(Button) findViewById(R.id.btnBackgroundChange);
		btnPageManage = (Button)findViewById(R.id.btnPageManage);
		btnPageManage.setVisibility(View.VISIBLE);
		btnSetting = (Button)findViewById(R.id.btnSetting);
		btnSetting.setVisibility(View.VISIBLE);
		
		imgFaceAuto = (ImageView)findViewById(R.id.imgFaceAuto);
		imgFaceAuto.setVisibility(View.VISIBLE);
		mLayoutAutoEditTop = (RelativeLayout)findViewById(R.id.autoEditTopLayout);
		mTxtAutoEditPage = (TextView)findViewById(R.id.txtAutoEditPage);
		mTxtAutoEditPageCount = (TextView)findViewById(R.id.txtPageCount);
		
		btnTextWrite = (Button)findViewById(R.id.btnTextWrite);
		btnTextWrite.setVisibility(View.VISIBLE);
		
		findViewById(R.id.btnBack).setOnClickListener(this);
		findViewById(R.id.btnSave).setOnClickListener(this);
		findViewById(R.id.btnGoNextPage).setOnClickListener(this);
		findViewById(R.id.btnGoPrevPage).setOnClickListener(this);

		findViewById(R.id.imgFaceAuto).setOnClickListener(this);
		btnPhotoChange.setOnClickListener(this);
		btnPhotoEdit.setOnClickListener(this);
		btnDesign.setOnClickListener(this);
		btnLayout.setOnClickListener(this);
		btnBackgroundChange.setOnClickListener(this);
		btnPageManage.setOnClickListener(this);
		btnSetting.setOnClickListener(this);
		btnTextWrite.setOnClickListener(this);
		
		findViewById(R.id.btnAutoEditStop).setOnClickListener(this);
		
		// Sets mCurPageIndex to 0 and posts mHandler; the message runs after onCreate returns,
		// when all buttons are assigned.
		onPageSelected(0);
		
		TextView txtTitle = (TextView)findViewById(R.id.txtDetailTitle);
		txtTitle.setText("포토북 편집");
		
		// Detector without tracking, with all landmarks and classifications, used by detectFace
		// for each newly picked photo and released in onDestroy.
		mFaceDetector = new FaceDetector.Builder(this)
				.setTrackingEnabled(false)
				.setLandmarkType(FaceDetector.ALL_LANDMARKS)
				.setClassificationType(FaceDetector.ALL_CLASSIFICATIONS)
				.build();
	}

	/**
	 * On the first resume of a non-airo book, shows the auto-edit offer dialog after one second
	 * unless the "photobook_autoedit_guide" preference is non-zero.
	 */
	@Override
	public void onResume() {
		super.onResume();

		if (!mCurPhotoBook.m_bAiro && mInitLoad && Utils.readIntPref(PhotoBookEditActivity.this, "photobook_autoedit_guide") == 0)
		{
			mInitLoad = false;
			Handler handler = new Handler()
			{ 
				@Override 
				public void handleMessage(Message msg) 
				{
					PhotoAutoEditDlg dlgAutoEdit = new PhotoAutoEditDlg(PhotoBookEditActivity.this, PhotoBookEditActivity.this, 0);
					dlgAutoEdit.show();
				} 
			};
			handler.sendEmptyMessageDelayed(0, 1000);
		}
	}
	
	/**
	 * Cleared on the first qualifying resume so the auto-edit offer is not repeated when returning
	 * from sub-activities.
	 */
	public boolean mInitLoad = true;

	/**
	 * Releases the native face detector before the activity is destroyed and nulls it.
	 */
	@Override
	public void onDestroy() {
		if(mFaceDetector != null){
			mFaceDetector.release();
			mFaceDetector = null;
		}
		super.onDestroy();
	}
	
	/**
	 * When the UI is hidden, saves the book to the cart in the background if the
	 * "edit_auto_save_check" preference is on (on by default); the same save task as the save
	 * button, including its confirmation dialog.
	 */
	@Override
	public void onTrimMemory(int level) {
		if(level == TRIM_MEMORY_UI_HIDDEN){
			SharedPreferences profiles   = getSharedPreferences("fenralix_photo", MODE_PRIVATE);
			if(profiles.getBoolean("edit_auto_save_check", true)){
				new TaskSavePhotoBook().execute();
			}
		}
	}

	// View Pager 및 Adapter 초기화
	private void intiPhotoBook()
	{
		// The adapter gets the page count once here; changePhotoBookPage updates mPageCount after
		// pages are added, removed or reordered.
		mPagerAdapter =
				new PhotoBookPageAdapter(getSupportFragmentManager(), mPageListTemplate.size(), PhotoBookEditActivity.this, mCurPhotoBook, viewPager);

		viewPager.setAdapter(mPagerAdapter);

		viewPager.setOnPageChangeListener(this);
		viewPager.setCurrentItem(mCurPageIndex);
	}

	/**
	 * Single refresh point after edits: hands the adapter the current book, the current page count
	 * and the invalidate flag, then notifies it.
	 */
	private void changePhotoBookPage()
	{
		if(mPagerAdapter != null){
			mPagerAdapter.resetCurPhotoBook(mCurPhotoBook);
			mPagerAdapter.mPageCount = mPageListTemplate.size();
			mPagerAdapter.isInavidate = true;
			mPagerAdapter.notifyDataSetChanged();
		}		
	}

	/**
	 * Asks before leaving; ignored while auto edit runs, and on confirmation clears the editing
	 * statics and opens the cart or the design selection.
	 */
	@Override
	public void onBackPressed() 
	{
		if(mAutoEditWorking){
			return;
		}
		
		String strMessage;
		if(m_bFromCart){
			strMessage = "편집을 취소하고\n장바구니로 이동하시겠습니까?";
		}else{
			strMessage = "편집을 취소하고\n디자인 선택으로 이동하시겠습니까?";
		}
		Confirm2Dlg dlgConfirm = new Confirm2Dlg(this, strMessage, "예", "아니오");
		dlgConfirm.show();

		dlgConfirm.setOnDismissListener(new DialogInterface.OnDismissListener() {
			@Override
			public void onDismiss(DialogInterface dialog) {
				Confirm2Dlg dlg = (Confirm2Dlg)dialog;

				// mIsDirty is taken as the user's confirmation.
				if(dlg.mIsDirty)
				{
					// keep the book to build the design-select intent after the static is cleared
					PhotoBookInfo curPhotoBook = mCurPhotoBook;
					// Clearing the selection, the book and the page list ends the session, so
					// re-entering the editor needs them to be filled again.
					PhotoImageContents.selectedThumbIds.clear();
					mCurPhotoBook = null;
					mPageListTemplate.clear();

					if(m_bFromCart){
						Intent intent = new Intent(PhotoBookEditActivity.this, CartActivity.class);
						startActivity(intent);
						finish();
						overridePendingTransition(0, 0);
					}else{
						Intent intent = new Intent(PhotoBookEditActivity.this, PhotoBookDesignSelectActivity.class);
						intent.putExtra("Product", curPhotoBook.m_nProductType);
						// Product_Name is "makebook_" followed by size, type and paper type joined
						// with "^".
						intent.putExtra("Product_Name", String.format("makebook_%s^%s^%s", GlobalFunction.getPhotoBookSize(curPhotoBook.m_nProductType),
								GlobalFunction.getPhotoBookType(curPhotoBook.m_nProductType), curPhotoBook.m_nPaperType));
						startActivity(intent);
						finish();
						overridePendingTransition(0, 0);
					}
				}
			}
		});
	}

	/**
	 * Dispatches toolbar taps; while auto edit runs, only the stop button is handled.
	 */
	@Override
	public void onClick(View v)
	{
		if(mAutoEditWorking){
			if(v.getId() != R.id.btnAutoEditStop){
				return;
			}
		}
		
		// Fetched before the switch, so every branch, stop included, needs mCurPageIndex to be a
		// valid index.
		final NewPhotoBookPageTemplate pageTemplateInfo = mPageListTemplate.get(mCurPageIndex);

		switch (v.getId())
		{
		// Stopping clears both flags; any auto-edit message already queued sees them cleared and
		// ends by showing the completion dialog.
		case R.id.btnAutoEditStop:
			mAutoEditWorking = false;
			mAutoEditAllApply = false;
			mLayoutAutoEditTop.setVisibility(View.GONE);
			break;
		case R.id.btnBack:
			onBackPressed();
			break;
		case R.id.btnGoNextPage :
		{
			if(!btnGoEnable){
				return;
			}
			btnGoEnable = false;
			// On the last spread an alert is shown instead of paging, and the debounce is still
			// re-armed so the button works again.
			if(mCurPageIndex == mPageListTemplate.size()-1){
				ShowAlertDialog("마지막 페이지 입니다");
				goEnable.sendEmptyMessageDelayed(0, 100);
				return;
			}
			if (mCurPageIndex < mPageListTemplate.size()-1)
			{
				viewPager.setCurrentItem(mCurPageIndex+1);
			}

			goEnable.sendEmptyMessageDelayed(0, 100);
		}

		break;

		case R.id.btnGoPrevPage :
		{
			if(!btnGoEnable){
				return;
			}
			btnGoEnable = false;
			// Same guard at the first spread.
			if(mCurPageIndex == 0){
				ShowAlertDialog("첫 페이지 입니다");
				goEnable.sendEmptyMessageDelayed(0, 100);
				return;
			}
			if (mCurPageIndex > 0)
			{
				viewPager.setCurrentItem(mCurPageIndex-1);
			}

			goEnable.sendEmptyMessageDelayed(0, 100);
		}
		break;

		case R.id.btnSave :
			new TaskSavePhotoBook().execute();
			break;
			
		case R.id.btnSetting :
		{
			// The settings screen receives the book through its static field and the configs as an
			// extra; the result is handled under REQ_CODE_SETTING.
			Intent intentSetting = new Intent(PhotoBookEditActivity.this, PhotoBookSettingActivity.class);
			PhotoBookSettingActivity.mCurPhotoBook = mCurPhotoBook;
			intentSetting.putExtra("Bookconfiges", mAllBookconfiges);
			startActivityForResult(intentSetting, REQ_CODE_SETTING);
		}
		break;
			
		case R.id.btnPageManage:
			Intent intentPageOrder = new Intent(PhotoBookEditActivity.this, PhotoBookPageManageActivity.class);
			PhotoBookPageManageActivity.mCurPhotoBook = mCurPhotoBook;
			intentPageOrder.putExtra("Bookconfiges", mAllBookconfiges);
			
			// With cover, prologue and epilogue in the list, the last index is the epilogue; the
			// reorder result relies on this value.
			mEpilogIdx = mPageListTemplate.size() - 1;
			startActivityForResult(intentPageOrder, REQ_CODE_PAGE_ORDER);
			break;
			
		case R.id.btnBackgroundChange :
			((Button)findViewById(R.id.btnBackgroundChange)).setTextColor(Color.parseColor("#009ce1"));
			
			// Background picker for the current page; an empty mSelectedXml on dismiss means
			// nothing was chosen, otherwise the background is replaced and downloadResource
			// fetches images and redraws.
			DlgPhotoBookBackGroundChange dlgBackground = new DlgPhotoBookBackGroundChange(this, mCurPhotoBook, pageTemplateInfo);
			dlgBackground.mDesignCategoryInfos = mDesignCategoryInfos;
			dlgBackground.mDesignByCategory = mDesignByCategory;
			
			final Window window3 = dlgBackground.getWindow();
			window3.setGravity(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL);
			final WindowManager.LayoutParams param3 = window3.getAttributes();
			// All three bottom dialogs are lifted 40 dp from the bottom edge.
			param3.y = GlobalFunction.dip2px(this, 40);
			
			window3.setAttributes(param3);
			dlgBackground.show();

			dlgBackground.setOnDismissListener(new DialogInterface.OnDismissListener() {
				@Override
				public void onDismiss(DialogInterface dialog) {
					((Button)findViewById(R.id.btnBackgroundChange)).setTextColor(Color.parseColor("#000000"));
					
					DlgPhotoBookBackGroundChange dlgBAckground = (DlgPhotoBookBackGroundChange)dialog;
					if(dlgBAckground.mSelectedXml.isEmpty()){
						return;
					}
					
					mPageListTemplate.get(mCurPageIndex).resetBackground(PhotoBookEditActivity.this, dlgBAckground.mSelectedXml);
					new downloadResource().execute();
					mCurPhotoBook.m_bEdited = true;
				}
			});
			break;

		// Design change: before applying, the chosen layout is built on a throwaway template to
		// find which current photos would be too small for their new frames.
		case R.id.btnDesign :
			btnDesign.setTextColor(Color.parseColor("#009ce1"));
			
			DlgPhotoBookDesignChange dlgDesignChange = new DlgPhotoBookDesignChange(this, mCurPhotoBook, pageTemplateInfo);
			final Window window = dlgDesignChange.getWindow();
			window.setGravity(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL);
			final WindowManager.LayoutParams param = window.getAttributes();
			param.y = GlobalFunction.dip2px(this, 40);
			window.setAttributes(param);
			dlgDesignChange.mDesignCategoryInfos = mDesignCategoryInfos;
			dlgDesignChange.mDesignByCategory = mDesignByCategory;
			dlgDesignChange.show();
			dlgDesignChange.setOnDismissListener(new DialogInterface.OnDismissListener() {
				@Override
				public void onDismiss(DialogInterface dialog) {
					btnDesign.setTextColor(Color.parseColor("#000000"));
					
					DlgPhotoBookDesignChange dlgDesign = (DlgPhotoBookDesignChange)dialog;
					final ConfigItemInfo selectItem = dlgDesign.selectItem;
					final DesignInfo selectDesign = dlgDesign.selectDesign;
					
					if(dlgDesign.selectItem != null)
					{
						final NewPhotoBookPageTemplate mCurPageInfo = pageTemplateInfo;
						// Throwaway template with the new layout; the real page is only changed by
						// changeDesign.
						final NewPhotoBookPageTemplate mTmpPageInfo = new NewPhotoBookPageTemplate(PhotoBookEditActivity.this, mCurPageInfo.mPageType, mCurPageInfo.mProductType, mCurPhotoBook.m_Design);
						
						mTmpPageInfo.resetLayout(PhotoBookEditActivity.this, selectItem.layout_xml, selectItem.deco_xml);
						
						PhotoLayoutCheckLandscapeDlg dlg = new PhotoLayoutCheckLandscapeDlg(PhotoBookEditActivity.this);
						
						// Bounded by both lists, so photos beyond the new layout's frame count are
						// not checked.
						for(int i = 0; i < mCurPageInfo.mPhotoList.size() && i < mTmpPageInfo.mListImageFrame.size(); i ++){
							if(mCurPageInfo.mPhotoList.get(i) == null){
								continue;
							}
							// Size key is "10x10" except on the cover, where the book's own size
							// is used.
							String tempSize = "10x10";
							if(mCurPageInfo.mPageType == 1)
							{
								tempSize = GlobalFunction.getPhotoBookSize(mCurPhotoBook.m_nProductType);
							}
							
							int recommand_width = GlobalFunction.getLimitWidthPX(150,
									(mTmpPageInfo.getPreviewPageWidth() / 2f), mTmpPageInfo.getPreviewPageHeight(), tempSize,
									mTmpPageInfo.mListImageFrame.get(i).width, mTmpPageInfo.mListImageFrame.get(i).height, GlobalFunction.getPhotoBookSize(mCurPhotoBook.m_nProductType));
							int recommand_height = GlobalFunction.getLimitHeightPX(150,
									(mTmpPageInfo.getPreviewPageWidth() / 2f), mTmpPageInfo.getPreviewPageHeight(), tempSize,
									mTmpPageInfo.mListImageFrame.get(i).width, mTmpPageInfo.mListImageFrame.get(i).height, GlobalFunction.getPhotoBookSize(mCurPhotoBook.m_nProductType));
							
							int tempWidth = mCurPageInfo.mPhotoList.get(i).m_Width;
							int tempHeight = mCurPageInfo.mPhotoList.get(i).m_Height;
							
							// A photo is listed when either side is short, e.g. 1000x800 pixels
							// against a recommended 1200x700 is listed because of the width.
							if(tempWidth < recommand_width || tempHeight < recommand_height){
								//add to list
								dlg.mSelThumsArray.add(mCurPageInfo.mPhotoList.get(i).m_strFilePath);
								dlg.photo_width.add(tempWidth);
								dlg.photo_height.add(tempHeight);
								dlg.recommand_width.add(recommand_width);
								dlg.recommand_height.add(recommand_height);
							}
						}
						// With short photos the design is applied only if the warning dialog ends
						// with mIsDirty; otherwise it is applied at once.
						if(dlg.mSelThumsArray.size() > 0){
							dlg.show();
							dlg.setOnDismissListener(new DialogInterface.OnDismissListener() {
								@Override
								public void onDismiss(DialogInterface dialog) {
									PhotoLayoutCheckLandscapeDlg dlg = (PhotoLayoutCheckLandscapeDlg)dialog;
									if(dlg.mIsDirty){
										changeDesign(selectDesign, selectItem, mCurPageIndex);
									}
								}
							});
						}else{
							changeDesign(selectDesign, selectItem, mCurPageIndex);
						}
						// Set when a design is picked, whether or not the warning dialog later
						// applies it.
						mCurPhotoBook.m_bEdited = true;
					}
				}
			});
			break;

		case R.id.btnLayout:
			((Button)findViewById(R.id.btnLayout)).setTextColor(Color.parseColor("#009ce1"));
			
			// Layout change follows the same pattern as design change: check photo sizes on a
			// throwaway template, then apply only after confirmation or if none is short.
			DlgPhotoBookLayoutChange dlgLayoutChange = new DlgPhotoBookLayoutChange(this, pageTemplateInfo);
			final Window window1 = dlgLayoutChange.getWindow();
			window1.setGravity(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL);
			final WindowManager.LayoutParams param1 = window1.getAttributes();
			param1.y = GlobalFunction.dip2px(this, 40);
			window1.setAttributes(param1);
			dlgLayoutChange.show();
			dlgLayoutChange.setOnDismissListener(new DialogInterface.OnDismissListener() {
				@Override
				public void onDismiss(DialogInterface dialog) {
					((Button)findViewById(R.id.btnLayout)).setTextColor(Color.parseColor("#000000"));
					
					DlgPhotoBookLayoutChange dlgLayout = (DlgPhotoBookLayoutChange)dialog;
					final String strSelectXml = dlgLayout.mSelectedXml;
					if(strSelectXml.isEmpty()){
						return;
					}
					
					final NewPhotoBookPageTemplate mCurPageInfo = mPageListTemplate.get(mCurPageIndex);
					final NewPhotoBookPageTemplate mTmpPageInfo = new NewPhotoBookPageTemplate(PhotoBookEditActivity.this, mCurPageInfo.mPageType, mCurPhotoBook.m_Design, mCurPageInfo.mProductType, mCurPageInfo.m_nPageOrder);
					mTmpPageInfo.changeLayout(PhotoBookEditActivity.this, strSelectXml, "");
					
					PhotoLayoutCheckLandscapeDlg dlg = new PhotoLayoutCheckLandscapeDlg(PhotoBookEditActivity.this);
					
					for(int i = 0; i < mCurPageInfo.mPhotoList.size() && i < mTmpPageInfo.mListImageFrame.size(); i ++){
						if(mCurPageInfo.mPhotoList.get(i) == null){
							continue;
						}
						String tempSize = "10x10";
						if(mCurPageInfo.mPageType == 1)
						{
							tempSize = GlobalFunction.getPhotoBookSize(mCurPhotoBook.m_nProductType);
						}
						
						int recommand_width = GlobalFunction.getLimitWidthPX(150,
								(mTmpPageInfo.getPreviewPageWidth() / 2f), mTmpPageInfo.getPreviewPageHeight(), tempSize,
								mTmpPageInfo.mListImageFrame.get(i).width, mTmpPageInfo.mListImageFrame.get(i).height, GlobalFunction.getPhotoBookSize(mCurPhotoBook.m_nProductType));
						int recommand_height = GlobalFunction.getLimitHeightPX(150,
								(mTmpPageInfo.getPreviewPageWidth() / 2f), mTmpPageInfo.getPreviewPageHeight(), tempSize,
								mTmpPageInfo.mListImageFrame.get(i).width, mTmpPageInfo.mListImageFrame.get(i).height, GlobalFunction.getPhotoBookSize(mCurPhotoBook.m_nProductType));
						
						int tempWidth = mCurPageInfo.mPhotoList.get(i).m_Width;
						int tempHeight = mCurPageInfo.mPhotoList.get(i).m_Height;
						
						if(tempWidth < recommand_width || tempHeight < recommand_height){
							//add to list
							dlg.mSelThumsArray.add(mCurPageInfo.mPhotoList.get(i).m_strFilePath);
							dlg.photo_width.add(tempWidth);
							dlg.photo_height.add(tempHeight);
							dlg.recommand_width.add(recommand_width);
							dlg.recommand_height.add(recommand_height);
						}
					}
					if(dlg.mSelThumsArray.size() > 0){
						dlg.show();
						dlg.setOnDismissListener(new DialogInterface.OnDismissListener() {
							@Override
							public void onDismiss(DialogInterface dialog) {
								PhotoLayoutCheckLandscapeDlg dlg = (PhotoLayoutCheckLandscapeDlg)dialog;
								if(dlg.mIsDirty){
									// Texts are gathered before changeLayout so they can be copied
									// into the new frames: the title frame's text is kept apart,
									// writer and option frames are blanked and dropped, all others
									// are carried over.
									ArrayList<TextFrame> arrayText = new ArrayList<TextFrame>();
									arrayText.clear();
									String subText = "";
									Iterator iterator = mPageListTemplate.get(mCurPageIndex).mListTextFrame.iterator();
									while (iterator.hasNext()) 
									{
										TextFrame text = (TextFrame)iterator.next();
										if(text.id.equals("book_textbox_seneca")){
											if(text.text != null){
												subText = text.text;
											}else{
												subText = "";
											}
											continue;
										}
										if(text.id.equals("book_textbox_writer") || text.id.equals("publogapp_option")){
											text.text = "";
											continue;
										}
										arrayText.add(text);
									}
									// changeLayout on the real page, then OnLayoutChange matches
									// photos and texts to the new frames and the pager is redrawn.
									mPageListTemplate.get(mCurPageIndex).changeLayout(PhotoBookEditActivity.this, strSelectXml, "");
									OnLayoutChange(subText, arrayText, mCurPageIndex);
									changePhotoBookPage();
								}
							}
						});
					}else{
						// In this branch, unlike the warning path, writer and option frames are
						// neither blanked nor dropped and are carried over with the rest.
						ArrayList<TextFrame> arrayText = new ArrayList<TextFrame>();
						arrayText.clear();
						String subText = "";
						Iterator iterator = mPageListTemplate.get(mCurPageIndex).mListTextFrame.iterator();
						while (iterator.hasNext()) 
						{
							TextFrame text = (TextFrame)iterator.next();
							if(text.id.equals("book_textbox_seneca")){
								if(text.text != null){
									subText = text.text;
								}else{
									subText = "";
								}
								continue;
							}
							arrayText.add(text);
						}
						mPageListTemplate.get(mCurPageIndex).changeLayout(PhotoBookEditActivity.this, strSelectXml, "");
						OnLayoutChange(subText, arrayText, mCurPageIndex);
						changePhotoBookPage();
					}
					// Marks the book edited as soon as a layout is chosen.
					mCurPhotoBook.m_bEdited = true;
				}
			});
			break;

		case R.id.btnPhotoChange :
		{
			// A single-frame page needs no selection; otherwise a cell must be tapped first, and
			// single frames are selected as cell 0.
			if (pageTemplateInfo.mListImageFrame.size() == 0) { return; }
			if (pageTemplateInfo.mListImageFrame.size() != 1 && pageTemplateInfo.mSelImageCell == -1) 
			{
				Toast.makeText(this, "사진을 선택해주세요", Toast.LENGTH_LONG).show();
				return;
			}
			if(pageTemplateInfo.mListImageFrame.size() == 1){
				pageTemplateInfo.mSelImageCell = 0;
			}

			String tempSize = "10x10";
			if(pageTemplateInfo.mPageType == 1)
			{
				tempSize = GlobalFunction.getPhotoBookSize(mCurPhotoBook.m_nProductType);
			}
			
			// Minimum pixel sizes for the selected frame, passed to the picker as MIN_WIDTH and
			// MIN_HEIGHT.
			final int minWidth = GlobalFunction.getLimitWidthPX(150,
					(pageTemplateInfo.getPageWidth() / 2f), pageTemplateInfo.getPageHeight(), tempSize,
					pageTemplateInfo.mListImageFrame.get(pageTemplateInfo.mSelImageCell).width, pageTemplateInfo.mListImageFrame.get(pageTemplateInfo.mSelImageCell).height, GlobalFunction.getPhotoBookSize(mCurPhotoBook.m_nProductType));
			final int miniHeight = GlobalFunction.getLimitHeightPX(150,
					(pageTemplateInfo.getPageWidth() / 2f), pageTemplateInfo.getPageHeight(), tempSize,
					pageTemplateInfo.mListImageFrame.get(pageTemplateInfo.mSelImageCell).width, pageTemplateInfo.mListImageFrame.get(pageTemplateInfo.mSelImageCell).height, GlobalFunction.getPhotoBookSize(mCurPhotoBook.m_nProductType));

			// The static thumbnail selection is cleared so the picker starts empty.
			PhotoImageContents.selectedThumbIds.clear();
			Intent intent = new Intent(this, LandOnePhotoSelectActivity.class);
			intent.putExtra("CHANGE_PHOTOBOOK_PHOTO", true);
			intent.putExtra("MIN_WIDTH", minWidth);
			intent.putExtra("MIN_HEIGHT", miniHeight);
			startActivityForResult(intent, REQ_CODE_SEL_PHOTO);
		}
		break;

		case R.id.btnPhotoEdit :
		{
			if (pageTemplateInfo.mListImageFrame.size() == 0) { return; }
			if (pageTemplateInfo.mListImageFrame.size() != 1 && pageTemplateInfo.mSelImageCell == -1) 
			{
				Toast.makeText(this, "사진을 선택해주세요", Toast.LENGTH_LONG).show();
				return;
			}
			if(pageTemplateInfo.mListImageFrame.size() == 1){
				pageTemplateInfo.mSelImageCell = 0;
			}

			final int selIndex = pageTemplateInfo.mSelImageCell;

			// The crop editor needs a photo in the cell; empty cells hold null.
			if (pageTemplateInfo.mPhotoList.get(selIndex) == null) 
			{
				Toast.makeText(this, "사진을 입력한후 이용해주세요", Toast.LENGTH_LONG).show();
				return;
			}

			String tempSize = "10x10";
			if(pageTemplateInfo.mPageType == 1)
			{
				tempSize = GlobalFunction.getPhotoBookSize(mCurPhotoBook.m_nProductType);
			}
			
			final int minWidth = GlobalFunction.getLimitWidthPX(150,
					(pageTemplateInfo.getPageWidth() / 2f), pageTemplateInfo.getPageHeight(), tempSize,
					pageTemplateInfo.mListImageFrame.get(pageTemplateInfo.mSelImageCell).width, pageTemplateInfo.mListImageFrame.get(pageTemplateInfo.mSelImageCell).height, GlobalFunction.getPhotoBookSize(mCurPhotoBook.m_nProductType));
			final int miniHeight = GlobalFunction.getLimitHeightPX(150,
					(pageTemplateInfo.getPageWidth() / 2f), pageTemplateInfo.getPageHeight(), tempSize,
					pageTemplateInfo.mListImageFrame.get(pageTemplateInfo.mSelImageCell).width, pageTemplateInfo.mListImageFrame.get(pageTemplateInfo.mSelImageCell).height, GlobalFunction.getPhotoBookSize(mCurPhotoBook.m_nProductType));
			
			// The editor gets the photo and the frame's position and size; the edited file comes
			// back under REQ_CODE_EDIT_PHOTO.
			Intent intent = new Intent(PhotoBookEditActivity.this, PhotoBookPhotoEditActivity.class);
			intent.putExtra("PHOTOBOOK_FILE", pageTemplateInfo.mPhotoList.get(selIndex));
			intent.putExtra("FRAME_LEFT", pageTemplateInfo.mListImageFrame.get(pageTemplateInfo.mSelImageCell).x);
			intent.putExtra("FRAME_TOP", pageTemplateInfo.mListImageFrame.get(pageTemplateInfo.mSelImageCell).y);
			intent.putExtra("FRAME_WIDTH", pageTemplateInfo.mListImageFrame.get(pageTemplateInfo.mSelImageCell).width);
			intent.putExtra("FRAME_HEIGHT", pageTemplateInfo.mListImageFrame.get(pageTemplateInfo.mSelImageCell).height);
			intent.putExtra("MIN_WIDTH", minWidth);
			intent.putExtra("MIN_HEIGHT", miniHeight);
			intent.putExtra("IMAGE_MODE", 1);
			startActivityForResult(intent, REQ_CODE_EDIT_PHOTO);
		}
		break;
		
		case R.id.btnTextWrite :
		{
			// The first text input of this instance shows a guide unless the "HELP_WRITETEXT1"
			// preference is false; either way a fake drag is begun, ended again in
			// onActivityResult.
			if(isFirstInputTextStart && getSharedPreferences("fenralix_photo", MODE_PRIVATE).getBoolean("HELP_WRITETEXT1", true)){
				DlgInputTextGuide dlg = new DlgInputTextGuide(this);
				dlg.show();
				dlg.setOnDismissListener(new DialogInterface.OnDismissListener() {
					@Override
					public void onDismiss(DialogInterface dialog) {
						viewPager.beginFakeDrag();
						isFirstInputTextStart = false;
						InputNewTextFont();
					}
				});
			}else{
				viewPager.beginFakeDrag();
				isFirstInputTextStart = false;
				InputNewTextFont();
			}
		}
		break;
		
		case R.id.imgFaceAuto :
		{
			// Mode 1 opens the auto-edit dialog on demand; onResume uses mode 0.
			PhotoAutoEditDlg dlg = new PhotoAutoEditDlg(PhotoBookEditActivity.this, PhotoBookEditActivity.this, 1);
			dlg.show();
		}
		break;

		}
	}
	
	/**
	 * Appends a copy of the page's NewTextSample and opens the text input on it; the frame is
	 * removed again if input is cancelled.
	 */
	public void InputNewTextFont()
	{
		NewPhotoBookPageTemplate pageTemplateInfo = mPageListTemplate.get(mCurPageIndex);
		
		int newIndex = pageTemplateInfo.mListTextFrame.size();
		mNewTextFrameIdx = newIndex;
		pageTemplateInfo.mListTextFrame.add(pageTemplateInfo.NewTextSample.copy());
		TextFrame newFrame = pageTemplateInfo.mListTextFrame.get(newIndex);
		// New frames sit 51 units from the top-left, with width 70% of half the page minus 102,
		// e.g. page width 1000 gives (500-102)*0.7 = 278.6.
		newFrame.x = 51f;
		newFrame.y = 51f;
		newFrame.width = pageTemplateInfo.getPageWidth() / 2f - 102f;
		newFrame.width *= 0.7f;
		newFrame.height = 0;
		newFrame.mTextWidth = 1;
		
		Intent intent = new Intent(this, InputTextLandActivity.class);
		intent.putExtra("isWidth", true);
		intent.putExtra("width", newFrame.mTextWidth);
		intent.putExtra("enter", true);
		intent.putExtra("idx", newIndex);
		intent.putExtra("strText", newFrame.text);
		intent.putExtra("strFont", newFrame.mFontName);
		intent.putExtra("fontSize", newFrame.mFontSize);
		
		// Alignment is sent as 0 centre, 1 left, 2 right, the same code onActivityResult decodes.
		if(newFrame.mTextAlign == Align.CENTER){
			intent.putExtra("textAlign", 0);
		}else if(newFrame.mTextAlign == Align.LEFT){
			intent.putExtra("textAlign", 1);
		}else {
			intent.putExtra("textAlign", 2);
		}
		
		intent.putExtra("fontColor", Color.rgb(newFrame.colorR, newFrame.colorG, newFrame.colorB));
		startActivityForResult(intent, REQ_CODE_INPUT_TEXT);
	}
	
	public boolean						mAutoEditConfirmed = false;

	/**
	 * Applies a design to one page: index 0 also becomes the book's cover design; the page's texts
	 * are saved, background and layout replaced, texts and photos fitted to the new frames, and
	 * resources downloaded before redrawing.
	 */
	void changeDesign(final DesignInfo selectDesign, final ConfigItemInfo selectItem, int mCurPageIndex)
	{
		// The parameter hides the field of the same name; only index 0 changes the cover design.
		if(mCurPageIndex == 0){
			mCurPhotoBook.m_CoverDesign = selectDesign;
			mCurPhotoBook.m_sCoverDesign_BookContent = selectDesign.book_content;
		}
		
		ArrayList<TextFrame> arrayText = new ArrayList<TextFrame>();
		arrayText.clear();
		String subText = "";
		Iterator iterator = mPageListTemplate.get(mCurPageIndex).mListTextFrame.iterator();
		while (iterator.hasNext()) 
		{
			TextFrame text = (TextFrame)iterator.next();
			if(text.id.equals("book_textbox_seneca")){
				if(text.text != null){
					subText = text.text;
				}else{
					subText = "";
				}
				continue;
			}
			if(text.id.equals("book_textbox_writer") || text.id.equals("publogapp_option")){
				text.text = "";
				continue;
			}
			arrayText.add(text);
		}
		
		mPageListTemplate.get(mCurPageIndex).resetBackground(PhotoBookEditActivity.this, selectItem.background_xml);
		mPageListTemplate.get(mCurPageIndex).resetLayout(PhotoBookEditActivity.this, selectItem.layout_xml, selectItem.deco_xml);
		
		OnLayoutChange(subText, arrayText, mCurPageIndex);
		new downloadResource().execute();
	}
	
	/**
	 * Fits a page's photos and saved texts to the frames of its new layout; the template's
	 * mPhotoList and the book's m_lstPhotoFiles must stay the same length and order, so both are
	 * changed together.
	 */
	void OnLayoutChange(String title, ArrayList<TextFrame> arrayText, int mCurPageIndex)
	{
		final int frameCnt = mPageListTemplate.get(mCurPageIndex).mListImageFrame.size();
		if(mPageListTemplate.get(mCurPageIndex).mPhotoList.size() < frameCnt)
		{
			// Too few slots are padded with null, e.g. 1 photo and 3 frames appends two nulls to
			// each list.
			int mTmpCnt = mPageListTemplate.get(mCurPageIndex).mListImageFrame.size() - mPageListTemplate.get(mCurPageIndex).mPhotoList.size();
			for(int i = 0; i < mTmpCnt; i ++){
				mPageListTemplate.get(mCurPageIndex).mPhotoList.add(null);
				mCurPhotoBook.m_lstPhotoFiles.get(mCurPageIndex).add(null);
			}
		}else if(mPageListTemplate.get(mCurPageIndex).mPhotoList.size() > mPageListTemplate.get(mCurPageIndex).mListImageFrame.size()){
			// Extra slots are removed from the end, e.g. 4 photos and 2 frames removes index 3
			// then 2, so earlier indices stay valid.
			for(int i = mPageListTemplate.get(mCurPageIndex).mPhotoList.size() - 1; i >= mPageListTemplate.get(mCurPageIndex).mListImageFrame.size(); i --){
				mPageListTemplate.get(mCurPageIndex).mPhotoList.remove(i);
				mCurPhotoBook.m_lstPhotoFiles.get(mCurPageIndex).remove(i);
			}
		}

		// Kept photos lose their crop and edit info, since frame shapes may have changed; the
		// parallel list is assumed to hold a non-null entry at the same index.
		for(int i = 0; i < mPageListTemplate.get(mCurPageIndex).mPhotoList.size(); i++){
			if(mPageListTemplate.get(mCurPageIndex).mPhotoList.get(i) != null){
				mPageListTemplate.get(mCurPageIndex).mPhotoList.get(i).resetEditInfo();
				mCurPhotoBook.m_lstPhotoFiles.get(mCurPageIndex).get(i).resetEditInfo();	
			}
		}

		int nTextIdx = 0;
		
		// Cover: the title frame gets the saved title, and the other frames in order take style
		// and text from the saved list, e.g. the second non-title frame gets the second saved
		// text; positions are not copied and surplus saved texts are dropped.
		if(mPageListTemplate.get(mCurPageIndex).mPageType == 1){
			if(mPageListTemplate.get(mCurPageIndex).mListTextFrame.size() > 0){
				if(arrayText.size() > 0){
					Iterator iterator = mPageListTemplate.get(mCurPageIndex).mListTextFrame.iterator();
					while (iterator.hasNext()) 
					{
						TextFrame text = (TextFrame)iterator.next();
						if(text.id.equals("book_textbox_seneca")){
							text.text = title;
						}else{
							if(nTextIdx < arrayText.size()){
								text.text = arrayText.get(nTextIdx).text;
								text.colorR = arrayText.get(nTextIdx).colorR;
								text.colorG = arrayText.get(nTextIdx).colorG;
								text.colorB = arrayText.get(nTextIdx).colorB;
								text.mFontName = arrayText.get(nTextIdx).mFontName;
								text.mFontSize = arrayText.get(nTextIdx).mFontSize;
								text.mTextAlign = arrayText.get(nTextIdx).mTextAlign;
								
								text.groupName = arrayText.get(nTextIdx).groupName;
								text.mNoMove = arrayText.get(nTextIdx).mNoMove;
								text.mTextKind = arrayText.get(nTextIdx).mTextKind;
								text.mTextType = arrayText.get(nTextIdx).mTextType;
								text.mVerticalAlign = arrayText.get(nTextIdx).mVerticalAlign;
								nTextIdx ++;
							}
						}
					}
				}
			}
		}else if(mPageListTemplate.get(mCurPageIndex).mPageType == 2 || mPageListTemplate.get(mCurPageIndex).mPageType == 3){
			for(int i = 0; i < arrayText.size(); i ++){
				for(int j = 0; j < mPageListTemplate.get(mCurPageIndex).mListTextFrame.size(); j ++){
					TextFrame text = mPageListTemplate.get(mCurPageIndex).mListTextFrame.get(j);
					if(arrayText.get(i).id.equals(text.id) && arrayText.get(i).mTextType == text.mTextType){
						text.text = arrayText.get(i).text;
						text.colorR = arrayText.get(i).colorR;
						text.colorG = arrayText.get(i).colorG;
						text.colorB = arrayText.get(i).colorB;
						text.mFontName = arrayText.get(i).mFontName;
						text.mFontSize = arrayText.get(i).mFontSize;
						text.mTextAlign = arrayText.get(i).mTextAlign;
						
						text.groupName = arrayText.get(i).groupName;
						text.mNoMove = arrayText.get(i).mNoMove;
						text.mTextKind = arrayText.get(i).mTextKind;
						text.mTextType = arrayText.get(i).mTextType;
						text.mVerticalAlign = arrayText.get(i).mVerticalAlign;
						break;
					}
				}
			}
		}else{
			for(int i = nTextIdx; i < arrayText.size(); i ++){
				if(i >= mPageListTemplate.get(mCurPageIndex).mListTextFrame.size()){
					mPageListTemplate.get(mCurPageIndex).mListTextFrame.add(mPageListTemplate.get(mCurPageIndex).NewTextSample.copy());
				}

				TextFrame text = mPageListTemplate.get(mCurPageIndex).mListTextFrame.get(i);
				
				text.text = arrayText.get(i).text;
				text.colorR = arrayText.get(i).colorR;
				text.colorG = arrayText.get(i).colorG;
				text.colorB = arrayText.get(i).colorB;
				text.mFontName = arrayText.get(i).mFontName;
				text.mFontSize = arrayText.get(i).mFontSize;
				text.mTextAlign = arrayText.get(i).mTextAlign;
				text.groupName = arrayText.get(i).groupName;
				text.mNoMove = arrayText.get(i).mNoMove;
				text.mTextKind = arrayText.get(i).mTextKind;
				text.mTextType = arrayText.get(i).mTextType;
				text.mVerticalAlign = arrayText.get(i).mVerticalAlign;
				
				text.x = arrayText.get(i).x;
				text.y = arrayText.get(i).y;
				text.width = arrayText.get(i).width;
				text.height = arrayText.get(i).height;
				text.mTextWidth = arrayText.get(i).mTextWidth;
			}
		}
		
	}

	/**
	 * Saves the book to the cart: renders the cover to a PNG, sets cover width data from the cover
	 * table, stores the book in the database, then offers the cart or a jump to an empty frame.
	 */
	private class TaskSavePhotoBook extends AsyncTask<Void, Void, Void>
	{
		LoadingDialog m_dlgWait = null;
		Bitmap coverBitmap = null;
		
		@Override
		protected void onPreExecute() 
		{
			super.onPreExecute();
			if(m_dlgWait != null){
				m_dlgWait.dismiss();
			}
			
			m_dlgWait = new LoadingDialog(PhotoBookEditActivity.this);
			m_dlgWait.setCancelable(false);
			m_dlgWait.show();
		}

		@Override
		protected Void doInBackground(Void... params) 
		{
			try
			{
				// Scale factor passed to the cover renderer.
				float fValue = 2f;

				{
					coverBitmap = GlobalFunction.getNewPhotoBookCoverPage(PhotoBookEditActivity.this, mCurPhotoBook, mPageListTemplate.get(0), fValue); // 파라미터로 mCurPhotoBook
					// The cover image is named after the book number, so each save overwrites the
					// previous PNG for that book; the bitmap is recycled once compressed, and any
					// failure is only printed so the save continues.
					String path = String.format("%s%s.png", GlobalConst.ALBUM_COLLAGE_FULL_PATH_PREFIX, String.valueOf(mCurPhotoBook.m_nBookNo));
					File tempFile = new File(path);
					FileOutputStream fos = new FileOutputStream(tempFile);
					try {
						coverBitmap.compress(CompressFormat.PNG, 100, fos);
						coverBitmap.recycle();
						fos.flush();
					} finally {
						fos.close();
					}
				}
			}
			catch (Exception e)
			{
				e.printStackTrace();
			}

			// Finds the cover entry for the product code, plus "^LF" for LF paper, and picks the
			// first range not below the page count minus 2, e.g. 24 pages gives 22 and ranges 10,
			// 20, 30 pick 30; past the last range, the last entry is used.
			for(CoverRange cover : mAllCoverRangeInfos){
				String ids = GlobalFunction.getPhotoBookCode(mCurPhotoBook.m_nProductType);
				if (mCurPhotoBook.m_nPaperType.equals("LF"))
				{
					ids += "^LF";
				}
				if(cover.id.equals(ids)){
					int count = cover.rangeInfos.size();
					float fPhotoPageWidth = cover.rangeInfos.get(0).width;
					float fPhotoPageHeight = cover.rangeInfos.get(0).height;
					
					float fCoverPageWidth = mPageListTemplate.get(0).getPageWidth();
					mCurPhotoBook.mPageWidth = fCoverPageWidth;
					mCurPhotoBook.mPageHeight = fPhotoPageHeight;
					
					// m_fCoverXDeflection is the extra cover width over the template's cover page
					// width.
					if(mCurPhotoBook.m_nPageCnt - 2 > cover.rangeInfos.get(count - 1).range){
						mCurPhotoBook.m_fCoverXDeflection = cover.rangeInfos.get(count - 1).width - fCoverPageWidth;
						mCurPhotoBook.m_sDeflection = cover.rangeInfos.get(count - 1).img;
						break;
					}
					for(int i = 0; i < cover.rangeInfos.size(); i ++){
						if(mCurPhotoBook.m_nPageCnt - 2 <= cover.rangeInfos.get(i).range){
							mCurPhotoBook.m_fCoverXDeflection = cover.rangeInfos.get(i).width - fCoverPageWidth;
							mCurPhotoBook.m_sDeflection = cover.rangeInfos.get(i).img;
							break;
						}
					}
				}
			}

			// Marks the book edited before storing it through addNewPhotoBookCart.
			mCurPhotoBook.m_bEdited = true;

			DbAdapter dbAdapter = new DbAdapter(PhotoBookEditActivity.this);
			dbAdapter.open();
			dbAdapter.addNewPhotoBookCart(mCurPhotoBook); // 파라미터로 mCurPhotoBook
			dbAdapter.close();

			return null;
		}

		@Override
		protected void onPostExecute(Void result) 
		{
			super.onPostExecute(result);

			if(m_dlgWait != null && m_dlgWait.isShowing())
			{
				try{
					m_dlgWait.dismiss();
					m_dlgWait = null;
				}catch (IllegalArgumentException e){}
			}

			// A cancelled task dismisses its dialog without asking the user anything.
			if(isCancelled()){ return; }

			CartConfirmDlg cartConfirmDlg = new CartConfirmDlg(PhotoBookEditActivity.this, "장바구니에 저장이 완료되었습니다");
			cartConfirmDlg.show();

			cartConfirmDlg.setOnDismissListener(new DialogInterface.OnDismissListener() {
				@Override
				public void onDismiss(DialogInterface dialog) {
					CartConfirmDlg cartDlg = (CartConfirmDlg)dialog;
					// When the confirmation ends without mIsDirty, the editor stays open and looks
					// for a spread with an empty frame; with mIsDirty it opens the cart and
					// finishes.
					if(!cartDlg.mIsDirty)
					{
						// Index of the first spread with any null photo slot; the user may jump
						// there.
						int empty_page = -1;
						for(int j = 0; j < mPageListTemplate.size(); j ++){
							boolean isEmpty=false;
							for(int i = 0; i < mPageListTemplate.get(j).mPhotoList.size(); i ++){
								if(mPageListTemplate.get(j).mPhotoList.get(i) == null){
									isEmpty = true;
									break;
								}
							}
							if(isEmpty){
								empty_page = j;
								break;
							}
						}
						if(empty_page != -1){
							Confirm2Dlg confirmDlg = new Confirm2Dlg(PhotoBookEditActivity.this, "빈사진틀이 있습니다.\n해당 페이지로 이동할까요?", "예", "아니오");
							
							final int index = empty_page;
							confirmDlg.setOnDismissListener(new DialogInterface.OnDismissListener() {
								@Override
								public void onDismiss(DialogInterface dialog) {
									Confirm2Dlg dlg = (Confirm2Dlg)dialog;
									if(dlg.mIsDirty){
										viewPager.setCurrentItem(index);
									}
								}
							});
							confirmDlg.show();
						}
						return;
					}
					Intent intent = new Intent(PhotoBookEditActivity.this, CartActivity.class);
					startActivity(intent);
					finish();
					overridePendingTransition(0, 0);
				}
			});
		}
	}
	
	/**
	 * Makes sure the background and decoration images of the current page and the cover exist
	 * locally, downloading missing ones, then redraws the pager.
	 */
	private class downloadResource extends AsyncTask<Void, Void, Void>
	{
		LoadingDialog m_dlgWait = null;

		@Override
		protected void onPreExecute() 
		{
			super.onPreExecute();
			if(m_dlgWait != null){
				m_dlgWait.dismiss();
			}
			m_dlgWait = new LoadingDialog(PhotoBookEditActivity.this);
			m_dlgWait.setCancelable(false);
			m_dlgWait.show();
		}

		@Override
		protected Void doInBackground(Void... params) 
		{
			try
			{
				// Clamps the shared page index in case pages were removed; an empty list stops
				// here.
				if(mCurPageIndex >= mPageListTemplate.size()){
					mCurPageIndex = mPageListTemplate.size()-1;
				}
				if(mCurPageIndex < 0){
					return null;
				}
				String cloudPath      	= GlobalConst.PHOTOBOOK_BACKGROUND_PATH;
				String cloudDecoPath	= GlobalConst.PHOTOBOOK_DECO_PATH;
				GlobalFunction.MakeDirectory(cloudDecoPath);
				{
					final NewPhotoBookPageTemplate pageTemplateInfo = mPageListTemplate.get(mCurPageIndex);
					
					// Backgrounds and decorations are stored in two directories and fetched by
					// file name only when the local file is absent.
					String temp = pageTemplateInfo.getBackgroundImageName();
					String tmp = cloudPath + temp;
					File file = new File(tmp);
					if (!file.exists())
						Utils.downloadFile(Utils.getServer(PhotoBookEditActivity.this) + "/download/photobook_s8/background/" +temp, cloudPath + temp);
					
					for(int i = 0; i < pageTemplateInfo.mListBackgroundIconFrame.size(); i ++){
						temp = pageTemplateInfo.mListBackgroundIconFrame.get(i).filename;
						tmp = cloudDecoPath + temp;
						file = new File(tmp);
						if (!file.exists())
							Utils.downloadFile(Utils.getServer(PhotoBookEditActivity.this) + "/download/photobook_s8/deco/" +temp, cloudDecoPath + temp);
					}
					
					for(int i = 0; i < pageTemplateInfo.mListLayoutIconFrame.size(); i ++){
						temp = pageTemplateInfo.mListLayoutIconFrame.get(i).filename;
						tmp = cloudDecoPath + temp;
						file = new File(tmp);
						if (!file.exists())
							Utils.downloadFile(Utils.getServer(PhotoBookEditActivity.this) + "/download/photobook_s8/deco/" +temp, cloudDecoPath + temp);
					}
					
					for(int i = 0; i < pageTemplateInfo.mListDecoIconFrame.size(); i ++){
						temp = pageTemplateInfo.mListDecoIconFrame.get(i).filename;
						tmp = cloudDecoPath + temp;
						file = new File(tmp);
						if (!file.exists())
							Utils.downloadFile(Utils.getServer(PhotoBookEditActivity.this) + "/download/photobook_s8/deco/" +temp, cloudDecoPath + temp);
					}
					
				}
				
				{
					// The cover is checked too, since a settings change reapplies its design and
					// it is rendered when saving.
					final NewPhotoBookPageTemplate pageTemplateInfo = mPageListTemplate.get(0);
					
					String temp = pageTemplateInfo.getBackgroundImageName();
					String tmp = cloudPath + temp;
					File file = new File(tmp);
					if (!file.exists())
						Utils.downloadFile(Utils.getServer(PhotoBookEditActivity.this) + "/download/photobook_s8/background/" +temp, cloudPath + temp);
					
					for(int i = 0; i < pageTemplateInfo.mListBackgroundIconFrame.size(); i ++){
						temp = pageTemplateInfo.mListBackgroundIconFrame.get(i).filename;
						tmp = cloudDecoPath + temp;
						file = new File(tmp);
						if (!file.exists())
							Utils.downloadFile(Utils.getServer(PhotoBookEditActivity.this) + "/download/photobook_s8/deco/" +temp, cloudDecoPath + temp);
					}
					
					for(int i = 0; i < pageTemplateInfo.mListLayoutIconFrame.size(); i ++){
						temp = pageTemplateInfo.mListLayoutIconFrame.get(i).filename;
						tmp = cloudDecoPath + temp;
						file = new File(tmp);
						if (!file.exists())
							Utils.downloadFile(Utils.getServer(PhotoBookEditActivity.this) + "/download/photobook_s8/deco/" +temp, cloudDecoPath + temp);
					}
					
					for(int i = 0; i < pageTemplateInfo.mListDecoIconFrame.size(); i ++){
						temp = pageTemplateInfo.mListDecoIconFrame.get(i).filename;
						tmp = cloudDecoPath + temp;
						file = new File(tmp);
						if (!file.exists())
							Utils.downloadFile(Utils.getServer(PhotoBookEditActivity.this) + "/download/photobook_s8/deco/" +temp, cloudDecoPath + temp);
					}
					
				}
			}
			catch (Exception e)
			{
				// Any failure is logged and recorded with Crashlytics; onPostExecute still
				// redraws.
				e.printStackTrace();
				FirebaseCrashlytics.getInstance().recordException(e);
			}

			return null;
		}

		@Override
		protected void onPostExecute(Void result) 
		{
			super.onPostExecute(result);

			if(m_dlgWait != null && m_dlgWait.isShowing())
			{
				try{
					m_dlgWait.dismiss();
					m_dlgWait = null;
				}catch (IllegalArgumentException e){}
			}
			changePhotoBookPage();
		}
	}
	
	/**
	 * Never consumes touches, so default handling continues.
	 */
	@Override
	public boolean onTouch(View v, MotionEvent event) {
		return false;
	}

	@Override
	public void onPageScrollStateChanged(int arg0) {}
	@Override
	public void onPageScrolled(int arg0, float arg1, int arg2) {}
	
	/**
	 * Stores the new page index and lets mHandler relabel the spread and toolbar.
	 */
	@Override
	public void onPageSelected(int position) 
	{
		mCurPageIndex = position;
		mHandler.sendEmptyMessage(0);
	}
	
	/**
	 * Applies results from the photo picker, crop editor, text input, page manager and settings
	 * screens to the current page and the book.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) 
	{
		super.onActivityResult(requestCode, resultCode, data);

		if (resultCode == RESULT_OK)
		{
			if(requestCode == REQ_CODE_SEL_PHOTO)
			{	
				mCurPhotoBook.m_bEdited = true;
				
				// The picked photo becomes a PhotoBookFile with EXIF rotation and size, and faces
				// are detected at once so auto edit can use them later.
				ImageFile selFile = (ImageFile)data.getSerializableExtra("SelFile");
				
				if(selFile != null)
				{
					NewPhotoBookPageTemplate pageTemplateInfo = mPageListTemplate.get(mCurPageIndex);
					
					PhotoBookFile tmpBookFile = new PhotoBookFile();
					tmpBookFile.m_nThumbId = selFile.m_nThumbId;
					tmpBookFile.m_strFilePath = selFile.m_strFilePath;
					tmpBookFile.m_nRotation = Utils.GetExifOrientation(selFile.m_strFilePath);
					tmpBookFile.m_Width = selFile.mWidth;
					tmpBookFile.m_Height = selFile.mHeight;
					
					PhotoBookFile item = detectFace(tmpBookFile);
					// Both parallel lists get the photo at the selected cell and the selection is
					// cleared; with no selection nothing is placed, though the book is already
					// marked edited.
					if(pageTemplateInfo.mSelImageCell != -1){
						pageTemplateInfo.mPhotoList.set(pageTemplateInfo.mSelImageCell, item);
						mCurPhotoBook.m_lstPhotoFiles.get(mCurPageIndex).set(pageTemplateInfo.mSelImageCell, item);
						pageTemplateInfo.mSelImageCell = -1;
						
						changePhotoBookPage();
					}
				}
			}
			else if (requestCode == REQ_CODE_EDIT_PHOTO)
			{
				mCurPhotoBook.m_bEdited = true;
				
				NewPhotoBookPageTemplate pageTemplateInfo = mPageListTemplate.get(mCurPageIndex);
				PhotoBookFile item = (PhotoBookFile)data.getSerializableExtra("PHOTOBOOK_FILE");
				if(item != null){
					// A manually edited photo no longer counts as auto-edited.
					item.mIsAutoEdited = false;
					pageTemplateInfo.mPhotoList.set(pageTemplateInfo.mSelImageCell, item);
					mCurPhotoBook.m_lstPhotoFiles.get(mCurPageIndex).set(pageTemplateInfo.mSelImageCell, item);
					pageTemplateInfo.mSelImageCell = -1;
					
					changePhotoBookPage();
				}
			}
		}
		
		if(requestCode == REQ_CODE_INPUT_TEXT){
			if(resultCode == RESULT_OK){
				mCurPhotoBook.m_bEdited = true;
				
				NewPhotoBookPageTemplate pageTemplateInfo = mPageListTemplate.get(mCurPageIndex);
				
				// The title frame's text also becomes the book title and the writer frame's text
				// the maker name.
				int index = data.getIntExtra("idx", 0);
				String title = data.getStringExtra("title");
				if(pageTemplateInfo.mListTextFrame.get(index).id.equals("book_textbox_seneca")){
					mCurPhotoBook.m_sTitle = title;
				}
				if(pageTemplateInfo.mListTextFrame.get(index).id.equals("book_textbox_writer")){
					mCurPhotoBook.m_sMaker = title;
				}
				pageTemplateInfo.mListTextFrame.get(index).text = title;
				pageTemplateInfo.mListTextFrame.get(index).mFontName = data.getStringExtra("font");
				pageTemplateInfo.mListTextFrame.get(index).mFontSize = data.getIntExtra("size", 10);
				if(data.getIntExtra("align", 0) == 0){
					pageTemplateInfo.mListTextFrame.get(index).mTextAlign = Align.CENTER;
				}else if(data.getIntExtra("align", 0) == 1){
					pageTemplateInfo.mListTextFrame.get(index).mTextAlign = Align.LEFT;
				}else{
					pageTemplateInfo.mListTextFrame.get(index).mTextAlign = Align.RIGHT;
				}
				
				// Height goes back to the frame's original height.
				pageTemplateInfo.mListTextFrame.get(index).height = pageTemplateInfo.mListTextFrame.get(index).mOrgHeight;
				pageTemplateInfo.mListTextFrame.get(index).colorR = Color.red(data.getIntExtra("color", 0xFF000000));
				pageTemplateInfo.mListTextFrame.get(index).colorG = Color.green(data.getIntExtra("color", 0xFF000000));
				pageTemplateInfo.mListTextFrame.get(index).colorB = Color.blue(data.getIntExtra("color", 0xFF000000));
				// Width preset: 1 is half the page minus 102, 2 is 75% of that, 3 is 50%, e.g.
				// page width 1000 gives 398, 298.5, 199; other values leave the width.
				pageTemplateInfo.mListTextFrame.get(index).mTextWidth = data.getIntExtra("width", 0);
				if(pageTemplateInfo.mListTextFrame.get(index).mTextWidth == 1){
					pageTemplateInfo.mListTextFrame.get(index).width = pageTemplateInfo.getPageWidth() / 2f - 102f;
				}else if(pageTemplateInfo.mListTextFrame.get(index).mTextWidth == 2){
					pageTemplateInfo.mListTextFrame.get(index).width = (pageTemplateInfo.getPageWidth() / 2f - 102f) * 0.75f;
				}else if(pageTemplateInfo.mListTextFrame.get(index).mTextWidth == 3){
					pageTemplateInfo.mListTextFrame.get(index).width = (pageTemplateInfo.getPageWidth() / 2f - 102f) * 0.5f;
				}
				
				// On non-cover pages the chosen style becomes the default for new text on every
				// page.
				if(pageTemplateInfo.mPageType != 1)
				{
					for(NewPhotoBookPageTemplate pageTemplateInfoOther : mPageListTemplate)
					{
						pageTemplateInfoOther.NewTextSample.mFontName = pageTemplateInfo.mListTextFrame.get(index).mFontName;
						pageTemplateInfoOther.NewTextSample.mFontSize = pageTemplateInfo.mListTextFrame.get(index).mFontSize;
						pageTemplateInfoOther.NewTextSample.mTextAlign = pageTemplateInfo.mListTextFrame.get(index).mTextAlign;
						pageTemplateInfoOther.NewTextSample.colorR = pageTemplateInfo.mListTextFrame.get(index).colorR;
						pageTemplateInfoOther.NewTextSample.colorG = pageTemplateInfo.mListTextFrame.get(index).colorG;
						pageTemplateInfoOther.NewTextSample.colorB = pageTemplateInfo.mListTextFrame.get(index).colorB;
						pageTemplateInfoOther.NewTextSample.mTextWidth = pageTemplateInfo.mListTextFrame.get(index).mTextWidth;
					}
				}
				
				changePhotoBookPage();
				if(isFirstInputTextEnd && getSharedPreferences("fenralix_photo", MODE_PRIVATE).getBoolean("HELP_WRITETEXT2", true)){
					DlgInputTextBoxGuide dlg = new DlgInputTextBoxGuide(this);
					dlg.show();
					isFirstInputTextEnd = false;
				}
			}
			// Any non-OK result removes the frame InputNewTextFont just added.
			if(resultCode != RESULT_OK && mNewTextFrameIdx != -1){
				mPageListTemplate.get(mCurPageIndex).mListTextFrame.remove(mNewTextFrameIdx);
				changePhotoBookPage();
			}
			mNewTextFrameIdx = -1;
			// Ends the fake drag begun when text input started.
			try {
				if(viewPager.isFakeDragging()){
					viewPager.endFakeDrag();
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			PhotoBookPageFragmentNew.inputFlag = true;
		}
		
		// REORDER_LIST holds the original indices of inner spreads in their new order; templates
		// and photo lists are rebuilt as first two spreads, listed spreads, then the recorded
		// epilogue.
		if(requestCode == REQ_CODE_PAGE_ORDER)
		{
			if(resultCode == RESULT_OK)
			{
				mCurPhotoBook.m_bEdited = true;
				ArrayList<Integer> pageArray = data.getIntegerArrayListExtra("REORDER_LIST");
				
				if(pageArray == null || pageArray.size() == 0){
					return;
				}
				
				// Each template's current position is stored first so the list entries can be
				// matched back to templates.
				for (int i = 0; i < mPageListTemplate.size(); i++) {
					NewPhotoBookPageTemplate pageTmp = mPageListTemplate.get(i);
					
					pageTmp.mOriginIndex = i;
				}
				
				// If the current index is beyond the new list size, the index and pager are moved.
				if(pageArray.size() <= mCurPageIndex){
					mCurPageIndex = pageArray.size();
					viewPager.setCurrentItem(mCurPageIndex);
				}
				
				Vector<NewPhotoBookPageTemplate> pageNew = new Vector<NewPhotoBookPageTemplate>();
				Vector<PhotoBookFile> photoBookFile = new Vector<PhotoBookFile>();
				
				ArrayList<ArrayList<PhotoBookFile>> photoBookFiles = new ArrayList<ArrayList<PhotoBookFile>>();
				photoBookFiles.clear();
				
				pageNew.add(mPageListTemplate.get(0));
				photoBookFile.addAll(mPageListTemplate.get(0).mPhotoList);
				photoBookFiles.add(new ArrayList<PhotoBookFile>(mPageListTemplate.get(0).mPhotoList));
				
				pageNew.add(mPageListTemplate.get(1));
				photoBookFile.addAll(mPageListTemplate.get(1).mPhotoList);
				photoBookFiles.add(new ArrayList<PhotoBookFile>(mPageListTemplate.get(1).mPhotoList));

				for(int i = 0; i < pageArray.size(); i ++){
					// Every template is scanned for each listed index, and all matches are
					// appended.
					for(int j = 0; j <  mPageListTemplate.size(); j ++){
						ArrayList<PhotoBookFile> mPhotoLists = new ArrayList<PhotoBookFile>();
						mPhotoLists.clear();
						
						NewPhotoBookPageTemplate pageTmp = mPageListTemplate.get(j);
						if(pageArray.get(i).intValue() == pageTmp.mOriginIndex){
							pageNew.add(pageTmp);
							photoBookFile.addAll(pageTmp.mPhotoList);
							
							mPhotoLists.addAll(pageTmp.mPhotoList);
							photoBookFiles.add(mPhotoLists);
						}
					}
				}
				pageNew.add(mPageListTemplate.get(mEpilogIdx));
				photoBookFile.addAll(mPageListTemplate.get(mEpilogIdx).mPhotoList);
				photoBookFiles.add(new ArrayList<PhotoBookFile>(mPageListTemplate.get(mEpilogIdx).mPhotoList));

				// The page list, the flat photo vector and the per-page lists are replaced
				// together to stay in step.
				mPageListTemplate = pageNew;
				mCurPhotoBook.m_vtPhotoFiles = photoBookFile;
				mCurPhotoBook.m_lstPhotoFiles = photoBookFiles;
				
				// Two printed pages per spread, excluding two spreads, e.g. 12 templates give 20
				// pages.
				mCurPhotoBook.m_nPageCnt = (mPageListTemplate.size() - 2) * 2;
				changePhotoBookPage();
			}
		}
		
		if(requestCode == REQ_CODE_SETTING)
		{
			if(resultCode == RESULT_OK)
			{
				// A size change may change cover edit size and page count and reapplies the cover
				// design; any other OK result only redraws.
				mCurPhotoBook.m_bEdited = true;
				if(data.getBooleanExtra("SizeChange", false))
				{
					//커버사이즈 다시설정..
					if(GlobalFunction.getPhotoBookType(mCurPhotoBook.m_nProductType).equals("H")){
						// Hardcover books take edit width and height from the cover entry matching
						// the product code, with "^LF" added for LF paper.
						for(CoverRange cover : mAllCoverRangeInfos){
							String ids = GlobalFunction.getPhotoBookCode(mCurPhotoBook.m_nProductType);
							if (mCurPhotoBook.m_nPaperType.equals("LF"))
							{
								ids += "^LF";
							}
							if(ids.equals(cover.id)){
								mCurPhotoBook.mEditWidth = cover.edit_width;
								mCurPhotoBook.mEditHeight = cover.edit_height;
								break;
							}
						}
					}
					
					// Excess spreads are removed just before the epilogue, e.g. 14 templates and
					// 20 pages gives diff 12-10 = 2, so index size-2 is removed twice.
					if(mCurPhotoBook.m_nPageCnt < (mPageListTemplate.size() - 2) * 2){
						int diff = mPageListTemplate.size() - 2 - (mCurPhotoBook.m_nPageCnt / 2);
						for(int i = 0; i < diff; i ++){
							mPageListTemplate.remove(mPageListTemplate.size() - 2);
						}
					}
					
					for(int i = 0; i < mPageListTemplate.size(); i ++){
						NewPhotoBookPageTemplate template = mPageListTemplate.get(i);
						template.mProductType = mCurPhotoBook.m_nProductType;
					}
					
					// The settings result supplies the config item for the cover design, reapplied
					// to page 0.
					ConfigItemInfo selItem = (ConfigItemInfo)data.getSerializableExtra("Item");
					changeDesign(mCurPhotoBook.m_CoverDesign, selItem, 0);
				}
				else
				{
					changePhotoBookPage();
				}
			}
		}
	}
	
	/**
	 * mAutoEditAllApply marks a run over all pages; mAutoEditWorking blocks other input and is
	 * checked again by delayed messages.
	 */
	public boolean											mAutoEditAllApply = false;
	public boolean											mAutoEditWorking = false;

	/**
	 * Entry point for one auto-edit step; in all-page mode the pager is first scrolled to
	 * mCurPageIndex so the user sees the page being processed.
	 */
	public void checkAutoEdit(int nApplyMode){
		if(nApplyMode == CURRENT_PAGE_APPLY){
			checkOnePageAutoEdit();
		}else if(nApplyMode == ALL_PAGE_APPLY){
			viewPager.setCurrentItem(mCurPageIndex, true);
			
			checkOnePageAutoEdit();
		}
	}
	
	/**
	 * Crops the current page's untouched photos around their faces, starting at
	 * mCurrentAutoEditPhotoIndex; it stops to ask when a face would be cut off, and otherwise
	 * hands over to applyAutoEdit.
	 */
	private void checkOnePageAutoEdit(){
		NewPhotoBookPageTemplate mCurPageInfo = mPageListTemplate.get(mCurPageIndex);
		
		int photoCount = 0;
		for(int i = 0; i < mCurPageInfo.mPhotoList.size(); i ++){
			PhotoBookFile item = mCurPageInfo.mPhotoList.get(i);
			if(item == null || item.m_strFilePath.isEmpty()){
			}
			else
				photoCount ++;
		}
		// In an all-pages run only a cover without photos ends the run; other empty pages are
		// passed over. In single mode any page without photos ends it.
		if(mAutoEditAllApply){
			if(mCurPageIndex == 0 && photoCount == 0){
				mAutoEditAllApply = false;
				mAutoEditWorking = false;
				mLayoutAutoEditTop.setVisibility(View.GONE);
				Toast.makeText(PhotoBookEditActivity.this, "사진이 없습니다.", Toast.LENGTH_SHORT).show();
				return;
			}
		}else{
			if(photoCount == 0){
				mAutoEditWorking = false;
				Toast.makeText(PhotoBookEditActivity.this, "사진이 없습니다.", Toast.LENGTH_SHORT).show();
				return;
			}
		}
		
		for(int i = mCurrentAutoEditPhotoIndex; i < mCurPageInfo.mPhotoList.size(); i ++){
			PhotoBookFile item = mCurPageInfo.mPhotoList.get(i);
			if(item == null || item.m_strFilePath.isEmpty()){
			}
			else{
				// Only photos never edited manually or automatically are cropped, and only if
				// faces were found when they were picked.
				if(!item.mIsEdited && !item.mIsAutoEdited){
					// 사진을 등록하고 한번도 수정하지 않았음
					
					if(item.mAutoEditInfo.mFaceList.size() > 0){
						// setAutoEditWindow fills the crop window into the file's auto-edit info
						// in place.
						setAutoEditWindow(item, mCurPageInfo.mListImageFrame.get(i).width, mCurPageInfo.mListImageFrame.get(i).height);
						
						boolean bConfirm = true;
						
						if(!mAutoEditConfirmed){
							for(int j = 0; j < item.mAutoEditInfo.mFaceList.size(); j ++){
								FaceArea mFaceArea = item.mAutoEditInfo.mFaceList.get(j);
								
								// A face counts as cut off if any side lies outside the window,
								// e.g. window 100 to 700 wide and a face at 650 of width 100 ends
								// at 750.
								if(mFaceArea.left < item.mAutoEditInfo.mLeft || mFaceArea.left + mFaceArea.width > item.mAutoEditInfo.mRight
										|| mFaceArea.top < item.mAutoEditInfo.mTop || mFaceArea.top + mFaceArea.height > item.mAutoEditInfo.mBottom){
									bConfirm = false;
									break;
								}
							}
							
							if(!bConfirm){
								PhotoAutoEditAlertDlg dlg = new PhotoAutoEditAlertDlg(PhotoBookEditActivity.this, PhotoBookEditActivity.this, item, CURRENT_PAGE_APPLY);
								dlg.show();
								// Returns with the index still on this photo so the alert dialog
								// can act on it via confirmAutoEdit.
								return;
							}
						}
						
						if(!item.mIsAutoEdited){
							item.mIsAutoEdited = true;
							item.mIsJustAutoEdited = true;
							mCurPageInfo.mPhotoList.set(i, item);
							
							mCurPhotoBook.m_lstPhotoFiles.get(mCurPageIndex).set(i, item);
							
							mCurPageInfo.mSelImageCell = -1;
						}
					}
				}
			}
			// Advanced for every slot, empty ones too, so applyAutoEdit knows how far this page
			// got.
			mCurrentAutoEditPhotoIndex ++;
		}
		
		applyAutoEdit();
	}
	
	/**
	 * Starts an all-pages run from the cover: resets the indices, sets both flags and shows the
	 * progress bar with the page number and "/count)".
	 */
	public void startAutoEditAllApply(){
		mCurPageIndex = 0;
		mCurrentAutoEditPhotoIndex = 0;
		mAutoEditAllApply = true;
		mAutoEditWorking = true;

		mTxtAutoEditPageCount.setText("/" + String.valueOf(mPageListTemplate.size()) + ")");
		mTxtAutoEditPage.setText(String.valueOf(mCurPageIndex + 1));
		mLayoutAutoEditTop.setVisibility(View.VISIBLE);
		checkAutoEdit(ALL_PAGE_APPLY);
	}
	
	/**
	 * Marks the photo at mCurrentAutoEditPhotoIndex auto-edited in both lists; that slot must hold
	 * a photo, as left by checkOnePageAutoEdit's early return.
	 */
	public void confirmAutoEdit(){
		NewPhotoBookPageTemplate mCurPageInfo = mPageListTemplate.get(mCurPageIndex);
		
		PhotoBookFile item = mCurPageInfo.mPhotoList.get(mCurrentAutoEditPhotoIndex);
		
		if(!item.mIsAutoEdited){
			item.mIsAutoEdited = true;
			item.mIsJustAutoEdited = true;
			mCurPageInfo.mPhotoList.set(mCurrentAutoEditPhotoIndex, item);
			
			mCurPhotoBook.m_lstPhotoFiles.get(mCurPageIndex).set(mCurrentAutoEditPhotoIndex, item);
			
			mCurPageInfo.mSelImageCell = -1;
		}
	}
	
	/**
	 * Ends one page of auto edit: redraws if any processed photo has faces, then in an all-pages
	 * run moves to the next page after a delay, or shows the completion dialog.
	 */
	public void applyAutoEdit(){
		NewPhotoBookPageTemplate mCurPageInfo = mPageListTemplate.get(mCurPageIndex);

		int face_count = 0;
		int auto_edit_count = 0;
		// Only slots up to mCurrentAutoEditPhotoIndex are counted, the ones this pass reached.
		for(int i = 0; i < mCurrentAutoEditPhotoIndex; i ++){
			PhotoBookFile item = mCurPageInfo.mPhotoList.get(i);
			if(item == null){
			}else{
				if(item.mAutoEditInfo.mFaceList.size() > 0){
					face_count += item.mAutoEditInfo.mFaceList.size();
					
					if(item.mIsJustAutoEdited){
						auto_edit_count ++;
					}
				}
			}
		}
		
		if(face_count > 0){
			changePhotoBookPage();
		}
		
		// A page with a photo just cropped waits 1.5 s instead of 1 s so the result can be seen.
		int mDelayTime = 1000;
		if(auto_edit_count > 0){
			mDelayTime = 1500;
		}
		
		if(mAutoEditAllApply && mAutoEditWorking){
			// Later pages are counted for photos; with none left the run ends now instead of
			// stepping through empty pages.
			if(mCurPageIndex + 1 < mPageListTemplate.size()){
				int photoNum = 0;
				for(int j = mCurPageIndex + 1; j < mPageListTemplate.size(); j ++){
					NewPhotoBookPageTemplate info = mPageListTemplate.get(j);
					
					for(int i = 0; i < info.mPhotoList.size(); i ++){
						PhotoBookFile item = info.mPhotoList.get(i);
						if(item == null || item.m_strFilePath.isEmpty()){
						}else{
							photoNum ++;
						}
					}
				}
				
				if(photoNum > 0){
					Handler handler = new Handler()
					{ 
						@Override 
						public void handleMessage(Message msg) 
						{
							// Flags are checked again when the message fires, since the stop
							// button may have been pressed in the meantime.
							if(mAutoEditAllApply && mAutoEditWorking){
								if(mCurPageIndex < mPageListTemplate.size() - 1){
									mCurPageIndex ++;
									mCurrentAutoEditPhotoIndex = 0;
									
									mTxtAutoEditPage.setText(String.valueOf(mCurPageIndex + 1));
									checkAutoEdit(ALL_PAGE_APPLY);
								}else{
									showAutoEditCompletionDlg(100);
								}
							}else{
								showAutoEditCompletionDlg(100);
							}
						} 
					};
					handler.sendEmptyMessageDelayed(0, mDelayTime);
				}else{
					showAutoEditCompletionDlg(mDelayTime);
				}
			}else{
				showAutoEditCompletionDlg(mDelayTime);
			}
		}else{
			showAutoEditCompletionDlg(mDelayTime);
		}
	}
	
	/**
	 * After the delay, clears both flags, hides the progress bar and shows the completion dialog.
	 */
	private void showAutoEditCompletionDlg(int mDelayTime){
		Handler handler = new Handler()
		{ 
			@Override 
			public void handleMessage(Message msg) 
			{
				mAutoEditAllApply = false;
				mAutoEditWorking = false;
				mLayoutAutoEditTop.setVisibility(View.GONE);
				PhotoAutoEditCompletionDlg dlg = new PhotoAutoEditCompletionDlg(PhotoBookEditActivity.this);
				dlg.show();
			} 
		};
		handler.sendEmptyMessageDelayed(0, mDelayTime);
	}
	
	private FaceDetector mFaceDetector;
	
	/**
	 * Finds faces on a downsampled, rotated copy of the photo and stores their boxes in the file's
	 * auto-edit info in original pixel units; null or empty paths return the file unchanged.
	 */
	private PhotoBookFile detectFace(final PhotoBookFile mPhotoBookFile){
		if(mPhotoBookFile == null){
			return mPhotoBookFile;
		}
		
		if(mPhotoBookFile.m_strFilePath == null){
			return mPhotoBookFile;
		}
		if(mPhotoBookFile.m_strFilePath.isEmpty()){
			return mPhotoBookFile;
		}

		Bitmap mBitmap = Utils.getSafeDecodeBitmapAndRotate(mPhotoBookFile.m_strFilePath, 512, mPhotoBookFile.m_nRotation);
		Frame mFrame = new Frame.Builder().setBitmap(mBitmap).build();
		SparseArray<Face> mFaces = mFaceDetector.detect(mFrame);
		
		int userPhotoWidth, userPhotoHeight;
		// For 90 or 270 degree rotations width and height swap, so the sizes match the upright
		// picture.
		if(mPhotoBookFile.m_nRotation % 180 == 0){
			userPhotoWidth = mPhotoBookFile.m_Width;
			userPhotoHeight = mPhotoBookFile.m_Height;
		}else{
			userPhotoWidth = mPhotoBookFile.m_Height;
			userPhotoHeight = mPhotoBookFile.m_Width;
		}
		
		// One factor converts detector coordinates back, e.g. upright width 3000 and bitmap width
		// 384 give 7.8125, so x 40 becomes 312.5.
		float multiple_scale = (float) userPhotoWidth / (float) mBitmap.getWidth();
		
		if(mFaces.size() > 0){
			mPhotoBookFile.mAutoEditInfo.mWidth = userPhotoWidth;
			mPhotoBookFile.mAutoEditInfo.mHeight = userPhotoHeight;
			
			for(int i = 0; i < mFaces.size(); i ++){
				Face mFace = mFaces.valueAt(i);
				
				float mLeft = mFace.getPosition().x * multiple_scale;
				float mTop = mFace.getPosition().y * multiple_scale;
				
				// Boxes reaching past the top or left edge start at 0 but keep their full width
				// and height.
				if(mLeft < 0){
					mLeft = 0;
				}
				if(mTop < 0){
					mTop = 0;
				}
				
				// Faces are appended, so a file detected twice holds each face twice.
				mPhotoBookFile.mAutoEditInfo.mFaceList.add(new FaceArea(mLeft, mTop, mFace.getWidth() * multiple_scale, mFace.getHeight() * multiple_scale));
			}
		}
		return mPhotoBookFile;
	}
	
	/**
	 * Computes a crop window with the frame's aspect ratio, centred on the average face centre and
	 * kept inside the photo, and writes it into the file's auto-edit info in place.
	 */
	private PhotoBookFile setAutoEditWindow(final PhotoBookFile mPhotoBookFile, float frameWidth, float frameHeight){
		if(mPhotoBookFile == null){
			return mPhotoBookFile;
		}
		
		if(mPhotoBookFile.m_strFilePath == null){
			return mPhotoBookFile;
		}
		if(mPhotoBookFile.m_strFilePath.isEmpty()){
			return mPhotoBookFile;
		}

		int userPhotoWidth, userPhotoHeight;
		if(mPhotoBookFile.m_nRotation % 180 == 0){
			userPhotoWidth = mPhotoBookFile.m_Width;
			userPhotoHeight = mPhotoBookFile.m_Height;
		}else{
			userPhotoWidth = mPhotoBookFile.m_Height;
			userPhotoHeight = mPhotoBookFile.m_Width;
		}
		
		mPhotoBookFile.mAutoEditInfo.mWidth = userPhotoWidth;
		mPhotoBookFile.mAutoEditInfo.mHeight = userPhotoHeight;
		

		float mPhotoCenterX, mPhotoCenterY;
		if(mPhotoBookFile.mAutoEditInfo.mFaceList.size() > 0){
			// The centre is the mean of the face box centres, e.g. faces centred at x 1000 and
			// 3000 give 2000.
			float total_x = 0f;
			float total_y = 0f;
			for(int i = 0; i < mPhotoBookFile.mAutoEditInfo.mFaceList.size(); i ++){
				FaceArea mFaceArea = mPhotoBookFile.mAutoEditInfo.mFaceList.get(i);

				float mLeft = mFaceArea.left;
				float mTop = mFaceArea.top;
				
				float mRight = mLeft + mFaceArea.width;
				float mBottom = mTop + mFaceArea.height;
				total_x += (mLeft + mRight) / 2f;
				total_y += (mTop + mBottom) / 2f;
			}
			
			mPhotoCenterX = total_x / (float)mPhotoBookFile.mAutoEditInfo.mFaceList.size();
			mPhotoCenterY = total_y / (float)mPhotoBookFile.mAutoEditInfo.mFaceList.size();
		}else{
			// 얼굴이 없는 경우인데, 현재 이 함수 이전에서 얼굴이 없는 경우의 처리가 이미 이루어져 있기 때문에 실제로는 사용되지 않음.
			mPhotoCenterX = 0;
			mPhotoCenterY = 0;
		}
		
		// If the frame is narrower than the photo, the window spans the full height and slides
		// sideways; otherwise it spans the full width and slides vertically.
		float mRatioX = frameWidth / frameHeight;
		
		// 높이로 맞춘다
		if(mRatioX < (float)userPhotoWidth / (float)userPhotoHeight){

			mPhotoBookFile.mAutoEditInfo.mTop = 0;
			mPhotoBookFile.mAutoEditInfo.mBottom = userPhotoHeight;
			
			// e.g. photo 4000x3000 and square frame: window 3000 wide; centre x 3200 gives 1700 to
			// 4700, clamped to 1000 to 4000.
			float mWindowWidth = userPhotoHeight * mRatioX;
			
			mPhotoBookFile.mAutoEditInfo.mLeft = mPhotoCenterX - (mWindowWidth / 2f);
			mPhotoBookFile.mAutoEditInfo.mRight = mPhotoBookFile.mAutoEditInfo.mLeft + mWindowWidth;
			
			if(mPhotoBookFile.mAutoEditInfo.mLeft < 0){
				mPhotoBookFile.mAutoEditInfo.mLeft = 0;
				mPhotoBookFile.mAutoEditInfo.mRight = mWindowWidth;
			}else if(mPhotoBookFile.mAutoEditInfo.mRight > userPhotoWidth){
				mPhotoBookFile.mAutoEditInfo.mRight = userPhotoWidth;
				mPhotoBookFile.mAutoEditInfo.mLeft = userPhotoWidth - mWindowWidth;
			}
		}
		else
			// 가로로 맞춘다. 
		{

			// e.g. photo 4000x3000 and frame 400x200: window 2000 high; centre y 500 gives -500 to
			// 1500, clamped to 0 to 2000.
			mPhotoBookFile.mAutoEditInfo.mLeft = 0;
			mPhotoBookFile.mAutoEditInfo.mRight = userPhotoWidth;
			
			float mWindowHeight = userPhotoWidth / mRatioX;
			
			mPhotoBookFile.mAutoEditInfo.mTop = mPhotoCenterY - (mWindowHeight / 2f);
			mPhotoBookFile.mAutoEditInfo.mBottom = mPhotoBookFile.mAutoEditInfo.mTop + mWindowHeight;
			
			if(mPhotoBookFile.mAutoEditInfo.mTop < 0){
				mPhotoBookFile.mAutoEditInfo.mTop = 0;
				mPhotoBookFile.mAutoEditInfo.mBottom = mWindowHeight;
			}else if(mPhotoBookFile.mAutoEditInfo.mBottom > userPhotoHeight){
				mPhotoBookFile.mAutoEditInfo.mBottom = userPhotoHeight;
				mPhotoBookFile.mAutoEditInfo.mTop = userPhotoHeight - mWindowHeight;
			}
		}
		
		return mPhotoBookFile;
	}
}
