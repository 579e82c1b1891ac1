/*
 * Runs the editing screen for a sticker order. It shows the pages of the static sticker and page
 * templates in a ViewPager, and lets the user swap or edit the photo in a frame of the current
 * page. It saves the result as PNG files plus a cart row. The static mCurSticker and
 * mPageListTemplate are shared with the screens that start this one and must be filled first,
 * because onCreate sends the user home when the templates are empty. Page changes go through
 * onPageSelected, which stores the index and posts to mHandler to refresh the labels and arrows.
 * Saving and the tin-case option change run as AsyncTasks behind the wait dialog, and photo
 * picking and editing come back through onActivityResult.
 */
package fenralix.app.sticker;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;
import android.widget.Toast;

import androidx.viewpager.widget.ViewPager;

import java.io.File;
import java.io.FileOutputStream;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Vector;

import fenralix.app.BaseFragmentActivity;
import fenralix.app.CartActivity;
import fenralix.app.R;
import fenralix.app.data.PhotoImageContents;
import fenralix.app.data.StickerTincaseOptionInfo;
import fenralix.app.db.DbAdapter;
import fenralix.app.dialog.AlertDlg;
import fenralix.app.dialog.CartConfirmDlg;
import fenralix.app.dialog.Confirm2Dlg;
import fenralix.app.dialog.TincaseOptionDlg;
import fenralix.app.dicabook.DesignInfo;
import fenralix.app.dicabook.DicaBookFile;
import fenralix.app.general.PortOnePhotoSelectActivity;
import fenralix.app.photoprint.id.ImageFile;
import fenralix.app.sticker.smattok.SmarttokDesignSelectActivity;
import fenralix.app.sticker.smattok.SmarttokPreviewInfo;
import fenralix.app.sticker.tincase.StickerTincaseDesignSelectActivity;
import fenralix.app.utils.GlobalConst;
import fenralix.app.utils.GlobalFunction;
import fenralix.app.utils.Utils;

/**
 * Acts as the click, touch and page-change listener for its own views; button ids are routed in
 * onClick and page changes in onPageSelected.
 */
public class StickerEditActivity extends BaseFragmentActivity implements View.OnClickListener, View.OnTouchListener, ViewPager.OnPageChangeListener{

	/**
	 * Request codes for the photo picker and the photo editor; onActivityResult tells the two
	 * results apart by these values.
	 */
	public static int REQ_CODE_SEL_PHOTO = 15;
	public static int REQ_CODE_EDIT_PHOTO = 17;
	/**
	 * Book number captured by TaskChange before the option dialog can replace the sticker.
	 */
	long mBookNo = 0;
	/**
	 * Shared with the screens that start this one. onCreate reads it from the "Sticker" extra only
	 * while it is null, so a value left from an earlier session is used as it is; onBackPressed
	 * clears it when leaving toward design selection.
	 */
	public static StickerProductInfo		mCurSticker;
	/**
	 * One template per page, and its size is the pager's page count. onCreate never sets it, so it
	 * must be filled before this screen starts; TaskChange replaces it after an option change.
	 */
	public static Vector<StickerPageTemplate> mPageListTemplate;

	public ViewPager viewPager;
	StickerPageAdapter mPagerAdapter;
	/**
	 * Index of the shown page, kept in step with the pager by onPageSelected and saved across
	 * re-creation.
	 */
	int mCurPageIndex = 0;

	/**
	 * True when opened from the cart; back then returns to the cart and the shared sticker state
	 * is kept.
	 */
	boolean m_bFromCart;

	/**
	 * Read from the "alldesignInfo" extra and handed as it is to the tin-case option dialog.
	 */
	ArrayList<DesignInfo> mAllDesignList = new ArrayList<DesignInfo>();

	public boolean btnGoEnable = true; // 다음,이전 페이지 버튼 재클릭 방지

	/**
	 * Re-enables the page buttons when the 100 ms delayed message sent in onClick arrives, so taps
	 * inside that window are dropped.
	 */
	public Handler goEnable = new Handler() {
		public void handleMessage(Message msg) {
			btnGoEnable = true; // 다음,이전 페이지 버튼 재클릭 방지
		};
	};


	/**
	 * Static, and replaced from the "optionlist" extra on every onCreate; it is handed to the
	 * option dialog.
	 */
	static public ArrayList<StickerTincaseOptionInfo> mOptionList = new ArrayList<StickerTincaseOptionInfo>();

	public ArrayList<SmarttokPreviewInfo> mPreviewInfos = new ArrayList<SmarttokPreviewInfo>();
	/**
	 * First entry of mPreviewInfos, used only for type 12 when building the pager adapter.
	 */
	public SmarttokPreviewInfo mPreviewInfo;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// The pages are made with this screen and the static sticker, so the fragments saved
		// before a re-creation are not restored: the pager makes its pages anew, on the page it
		// was on.
		super.onCreate(null);
		// Restores the page index written by onSaveInstanceState; initSticker then opens the pager
		// on it.
		if (savedInstanceState != null)
			mCurPageIndex = savedInstanceState.getInt("curPageIndex");

		if(mCurSticker == null){
			mCurSticker = (StickerProductInfo) getIntent().getSerializableExtra("Sticker");
		}

		// Type 12 uses its own layout; the view lookups below expect the same ids in whichever
		// layout is set.
		if(mCurSticker.m_nProductType == 12){
			setContentView(R.layout.sticker_smarttok_edit);
		}else{
			setContentView(R.layout.sticker_edit);
		}

		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

		m_bFromCart = getIntent().getBooleanExtra("fromcart", false); 
		mAllDesignList = (ArrayList<DesignInfo>) getIntent().getSerializableExtra("alldesignInfo");
		// The option list is taken from the intent for every product type, though only the option
		// dialog reads it.
		mOptionList = (ArrayList<StickerTincaseOptionInfo>) getIntent().getSerializableExtra("optionlist");

		viewPager = (ViewPager) findViewById(R.id.viewpager);

		// Without templates there is nothing to page through, so the screen goes to the main home
		// and skips all setup.
		if(mPageListTemplate == null || mPageListTemplate.size() < 1 || mCurSticker == null){
			GoMainHome();
			return;
		}else{
			if(mCurSticker.m_nProductType == 12){
				// The preview list comes from the "previewinfos" extra; only its first entry is
				// used.
				mPreviewInfos = (ArrayList<SmarttokPreviewInfo>) getIntent().getSerializableExtra("previewinfos");
				if(mPreviewInfos.size() > 0) {
					mPreviewInfo = mPreviewInfos.get(0);
				}		
			}

			// 타이틀
			if(mCurSticker.m_nProductType == 5) {
				((TextView)findViewById(R.id.txtDetailTitle)).setText("팝스티커");
			}else if(mCurSticker.m_nProductType == 7) {
				((TextView)findViewById(R.id.txtDetailTitle)).setText("타투스티커 편집");
			}else if(mCurSticker.m_nProductType == 8) {
				((TextView)findViewById(R.id.txtDetailTitle)).setText("카드스티커 편집");
			}else if(mCurSticker.m_nProductType == 9 ||
					mCurSticker.m_nProductType == 10 ||
					mCurSticker.m_nProductType == 11) {
				// For types 9, 10 and 11 the option button and the next-step button replace the
				// save button; both buttons end in the same save task.
				findViewById(R.id.btnSetting).setVisibility(View.VISIBLE);
				findViewById(R.id.btnMenuNext).setVisibility(View.VISIBLE);
				findViewById(R.id.btnMenuSave).setVisibility(View.GONE);

				((TextView)findViewById(R.id.txtDetailTitle)).setText("틴케이스 편집");
			}else if(mCurSticker.m_nProductType == 12){
				// Type 12 also swaps the save button for the next-step button, but shows no option
				// button.
				findViewById(R.id.btnMenuNext).setVisibility(View.VISIBLE);
				findViewById(R.id.btnMenuSave).setVisibility(View.GONE);

				((TextView)findViewById(R.id.txtDetailTitle)).setText("스마트톡 편집");
			}
			else {
				((TextView)findViewById(R.id.txtDetailTitle)).setText("스티커 편집");
			}

			findViewById(R.id.btnBack).setOnClickListener(this);
			findViewById(R.id.btnSave).setOnClickListener(this);      // 장바구니에 추가
			findViewById(R.id.btnMenuSave).setOnClickListener(this);	// 저장하는 버튼
			findViewById(R.id.btnMenuNext).setOnClickListener(this);	// 다음단계
			findViewById(R.id.btnGoNextPage).setOnClickListener(this);
			findViewById(R.id.btnGoPrevPage).setOnClickListener(this);
			findViewById(R.id.btnPhotoChange).setOnClickListener(this);
			findViewById(R.id.btnPhotoEdit).setOnClickListener(this);

			findViewById(R.id.btnSetting).setOnClickListener(this);

			findViewById(R.id.btnGoNextPage).setPadding(0, 20, 5, 20);
			findViewById(R.id.btnGoPrevPage).setPadding(5, 20, 0, 20);

			// Instantiate a ViewPager and a PagerAdapter.
			initSticker();

			// Runs the handler refresh once so the labels and arrows match the shown page before
			// any swipe.
			onPageSelected(mCurPageIndex);
			// 상품명 설정.
			setProductNameAndPrice();

		}
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// Only the page index is kept; the templates live in static fields and survive re-creation
		// within the same process.
		outState.putInt("curPageIndex", mCurPageIndex);
	}

	/**
	 * Refreshes the page label and arrows for mCurPageIndex, then redraws the pager. With 3 pages,
	 * index 0 hides the previous arrow and index 2 hides the next arrow and shows the label "3장".
	 * With a single page, the label and both arrows are hidden.
	 */
	public Handler mHandler = new Handler(){
		@Override
		public void handleMessage(Message msg) {

			TextView txtPage = (TextView) findViewById(R.id.txtLeftPageTitle);
			TextView txtPage2 = (TextView) findViewById(R.id.txtRightPageTitle);

			// Returns without touching the adapter when the layout lacks either label view.
			if(txtPage == null || txtPage2 == null){
				return;
			}else{

				txtPage.setVisibility(View.GONE);
				txtPage2.setVisibility(View.VISIBLE);
				txtPage2.setText((mCurPageIndex + 1) + "장");

				if(mPageListTemplate.size() == 1){
					txtPage.setVisibility(View.GONE);
					txtPage2.setVisibility(View.GONE);
					findViewById(R.id.btnGoNextPage).setVisibility(View.GONE); // 다음 버튼 감추기
					findViewById(R.id.btnGoPrevPage).setVisibility(View.GONE); // 이전 버튼 감추기
				}else{
					findViewById(R.id.btnGoNextPage).setVisibility(View.VISIBLE); // 다음 버튼 보여주기
					findViewById(R.id.btnGoPrevPage).setVisibility(View.VISIBLE); // 이전 버튼 보여주기
				}

				if(mCurPageIndex == 0){
					findViewById(R.id.btnGoPrevPage).setVisibility(View.GONE); // 이전 버튼 감추기
				}else if(mCurPageIndex == mPageListTemplate.size() - 1){
					findViewById(R.id.btnGoNextPage).setVisibility(View.GONE); // 다음 버튼 감추기
				}

				// The adapter's isInavidate flag is false only for this one refresh and is set
				// back right after it.
				mPagerAdapter.isInavidate = false;
				mPagerAdapter.notifyDataSetChanged();
				mPagerAdapter.isInavidate = true;
			}
		}
	};

	/**
	 * Runs the full save task when the UI is hidden and the auto-save preference is on, which is
	 * the default. That task writes the PNG files and adds a cart row unless a frame is empty.
	 */
	@Override
	public void onTrimMemory(int level) {

		SharedPreferences spPhotoPrint = getSharedPreferences("fenralix_photo", MODE_PRIVATE);

		if (spPhotoPrint.getBoolean("edit_auto_save_check", true) == false) {
			return;
		}

		if (level == TRIM_MEMORY_UI_HIDDEN) {
			TaskSaveSticker task = new TaskSaveSticker();
			task.execute();
		}
	}
	
	/**
	 * Builds a new adapter sized to the template count and attaches it. For type 12 the adapter
	 * also gets mPreviewInfo and is built only when one exists. Also called after the option
	 * dialog replaces the sticker.
	 */
	private void initSticker(){

		if(mCurSticker.m_nProductType == 12){
			if(mPreviewInfo != null){
				mPagerAdapter = new StickerPageAdapter(getSupportFragmentManager(), mPageListTemplate.size(), StickerEditActivity.this, mCurSticker, viewPager,mPreviewInfo);	
			}
		}else{
			mPagerAdapter = new StickerPageAdapter(getSupportFragmentManager(), mPageListTemplate.size(), StickerEditActivity.this, mCurSticker, viewPager);
		}

		viewPager.setAdapter(mPagerAdapter);
		// This screen becomes the pager's listener, so every swipe and every setCurrentItem call
		// lands in onPageSelected.
		viewPager.setOnPageChangeListener(this);

		viewPager.setCurrentItem(mCurPageIndex);

	}

	/**
	 * Refreshes the existing adapter after a photo change without rebuilding it: the adapter gets
	 * the current sticker and page count, then the labels are redrawn through onPageSelected.
	 */
	private void changeStickerPage(){
		if(mPagerAdapter == null) return;

		mPagerAdapter.resetCurSticker(mCurSticker);
		mPagerAdapter.mPageCount = mPageListTemplate.size();
		mPagerAdapter.notifyDataSetChanged();

		onPageSelected(mCurPageIndex);
	}

	/**
	 * Asks before leaving. The message and the target screen depend on whether this screen came
	 * from the cart and on the product type.
	 */
	@Override
	public void onBackPressed() {

		String strTitle = "편집을 취소하고\n장바구니로 이동하시겠습니까?";

		if (!m_bFromCart) {
			if (mCurSticker.m_nProductType == 6) {
				strTitle = "편집을 취소하고\n메인페이지로 이동하시겠습니까?";
			}
			else {
				strTitle = "편집을 취소하고\n디자인 선택으로 이동하시겠습니까?";
			}
		}

		final Confirm2Dlg dlg = new Confirm2Dlg(StickerEditActivity.this, strTitle, "예", "아니오");
		dlg.show();

		dlg.setOnDismissListener(new DialogInterface.OnDismissListener() {

			@Override
			public void onDismiss(DialogInterface dialog) {
				// mIsDirty is true when the user confirmed; otherwise the dialog closes and
				// nothing changes.
				if (((Confirm2Dlg) dialog).mIsDirty) {

					if (m_bFromCart) {
						Intent i = new Intent(StickerEditActivity.this, CartActivity.class);
						startActivity(i);
						finish();
						overridePendingTransition(0, 0);
					} else {
						if (mCurSticker.m_nProductType == 6) {
							finish();
						} else if (mCurSticker.m_nProductType == 9 ||
								mCurSticker.m_nProductType == 10 ||
								mCurSticker.m_nProductType == 11) {

							Intent intent = new Intent(StickerEditActivity.this, StickerTincaseDesignSelectActivity.class);
							intent.putExtra("Product", mCurSticker.m_nProductType);
							intent.putExtra("selcategorycode", "small");
							startActivity(intent);

							finish();
							overridePendingTransition(0, 0);

						}else if(mCurSticker.m_nProductType == 12){
							Intent intent = new Intent(StickerEditActivity.this, SmarttokDesignSelectActivity.class);
							intent.putExtra("Product", mCurSticker.m_nProductType);
							startActivity(intent);

							finish();
							overridePendingTransition(0, 0);

						}else {
							Intent intent = new Intent(StickerEditActivity.this, StickerDesignSelectActivity.class);
							intent.putExtra("Product", mCurSticker.m_nProductType);
							startActivity(intent);

							finish();
							overridePendingTransition(0, 0);
						}

						// Clears the shared sticker, templates and selected thumbnails only on the
						// non-cart path, so the next design choice starts fresh; onCreate reads
						// the sticker from the intent only while it is null.
						mCurSticker = null;
						mPageListTemplate.clear();
						PhotoImageContents.selectedThumbIds.clear();
					}

				}
			}
		});
	}


	/**
	 * Builds the product label from the sticker name plus, by type, the first design's name or the
	 * tin-case size and colour. Then sets the price from that same design.
	 */
	private void setProductNameAndPrice(){

		String strProdName = GlobalFunction.getStickerName(mCurSticker.m_nProductType); 

		if(mCurSticker.m_nProductType == 5
				|| mCurSticker.m_nProductType == 7
				|| mCurSticker.m_nProductType == 8 ) { 

			// Keeps a single space after the slash: a design name " Rose" gives "Name / Rose", and
			// so does "Rose".
			if(mCurSticker.m_DesignList.get(0).name.substring(0,1).equals(" ")){
				strProdName += " /" + mCurSticker.m_DesignList.get(0).name;	
			}else{
				strProdName += " / " + mCurSticker.m_DesignList.get(0).name;	
			}

		}else{
			if(mCurSticker.m_nProductType == 9
					|| mCurSticker.m_nProductType == 10
					|| mCurSticker.m_nProductType == 11){
				// Design type "whi" shows 화이트 (white); any other type shows 실버 (silver).
				if(mCurSticker.m_DesignList.get(0).type.equals("whi")){
					strProdName += " / " + GlobalFunction.getStickerTincaseSizeName(mCurSticker.m_nProductType) + " / 화이트";
				}else{
					strProdName += " / " + GlobalFunction.getStickerTincaseSizeName(mCurSticker.m_nProductType) + " / 실버";
				}
			}

		}

		((TextView) findViewById(R.id.tvProductName)).setText(strProdName);
		((TextView) findViewById(R.id.tvProductName)).setTextColor(getResources().getColor(R.color.black));


		DecimalFormat formatter = new DecimalFormat("#,##0");
		// The first design's sale price string becomes the sticker's price, and the grouping
		// pattern shows "12000" as "12,000원".
		mCurSticker.m_nPrice = Integer.valueOf(mCurSticker.m_DesignList.get(0).m_strSalePrice);
		((TextView) findViewById(R.id.tvPrice)).setText(String.valueOf(formatter.format(mCurSticker.m_nPrice) + "원"));		

	}



	@Override
	public void onClick(View v) {

		// Fetched on every click, so mCurPageIndex must be a valid index even for buttons that
		// never use the template.
		StickerPageTemplate template = mPageListTemplate.get(mCurPageIndex);

		switch (v.getId()) {

		case R.id.btnGoNextPage: // 다음페이지
		{

			// The first tap drops the flag and goEnable raises it 100 ms later; the flag is reset
			// on every path, including the alert path.
			if(btnGoEnable == false) break;
			btnGoEnable = false;

			// On the last page no move is made and an alert is shown instead; the first page is
			// handled the same way for the previous button.
			if(mCurPageIndex == mPageListTemplate.size() - 1){
				ShowAlertDialog("마지막 페이지 입니다");	
				goEnable.sendEmptyMessageDelayed(0, 100);
				return;
			}

			if(mCurPageIndex < mPageListTemplate.size() - 1){
				viewPager.setCurrentItem(mCurPageIndex + 1);

			}
			goEnable.sendEmptyMessageDelayed(0, 100);
		}
		break;
		case R.id.btnGoPrevPage: // 이전페이지
		{

			if(btnGoEnable == false) break;
			btnGoEnable = false;

			if(mCurPageIndex == 0){
				ShowAlertDialog("첫 페이지 입니다");
				goEnable.sendEmptyMessageDelayed(0, 100);
				return;
			}
			if(mCurPageIndex > 0){
				viewPager.setCurrentItem(mCurPageIndex - 1);
			}
			goEnable.sendEmptyMessageDelayed(0, 100);
		}
		break;
		case R.id.btnBack:
			onBackPressed();
			break;
		case R.id.btnSetting : // 틴케이스 옵션 설정	
			// The task shows the wait dialog while it copies the current photos and book number,
			// and then opens the option dialog.
			TaskChange task = new TaskChange();
			task.execute();

			break;
		// All three buttons run the same save-to-cart task.
		case R.id.btnMenuNext : 
		case R.id.btnMenuSave : 
		case R.id.btnSave : // 장바구니 추가
			TaskSaveSticker task2 = new TaskSaveSticker();
			task2.execute();

			break;
		case R.id.btnPhotoChange : // 사진변경
			// With one frame no selection is needed and cell 0 is used. With several frames a
			// frame must be selected first, and -1 means none is selected.
			if(template.mListImageFrame.size() == 0 ){
				Toast.makeText(this, "변경할 사진이 없습니다.", Toast.LENGTH_LONG).show();
				break;
			}

			if(template.mListImageFrame.size() != 1){
				if(template.mSelImageCell == -1){
					Toast.makeText(this, "사진을 선택해주세요", Toast.LENGTH_LONG).show();
					break;
				}
			}

			if(template.mListImageFrame.size()==1){
				template.mSelImageCell = 0;
			}

			// Minimum pixel sizes for the picker come from the page size, the sticker size string
			// and the chosen frame's width and height.
			int nMinWidthPX = 0, nMinHeightPX = 0;
			float frWidth = template.getPageWidth();
			float frHeight = template.getPageHeight();

			String nWidthPixel = GlobalFunction.getStickerSize(mCurSticker.m_nProductType);
			String nHeightPixel = nWidthPixel;

			nMinWidthPX = GlobalFunction.getLimitWidthPX(150, frWidth, frHeight,nWidthPixel, template.mListImageFrame.get(template.mSelImageCell).width, template.mListImageFrame.get(template.mSelImageCell).height, GlobalFunction.getStickerSize(mCurSticker.m_nProductType));
			nMinHeightPX = GlobalFunction.getLimitHeightPX(150, frWidth, frHeight, nHeightPixel, template.mListImageFrame.get(template.mSelImageCell).width, template.mListImageFrame.get(template.mSelImageCell).height, GlobalFunction.getStickerSize(mCurSticker.m_nProductType));
			// Clears earlier thumbnail selections before the picker opens.
			PhotoImageContents.selectedThumbIds.clear();

			Intent intentCart2 = new Intent(StickerEditActivity.this, PortOnePhotoSelectActivity.class);	
			intentCart2.putExtra("ALLOW", true);
			intentCart2.putExtra("MIN_WIDTH", nMinWidthPX);
			intentCart2.putExtra("MIN_HEIGHT", nMinHeightPX);
			startActivityForResult(intentCart2, REQ_CODE_SEL_PHOTO);

			break;
		case R.id.btnPhotoEdit : // 사진편집
			if(template.mListImageFrame.size() == 0 ){
				Toast.makeText(this, "편집할 사진이 없습니다.", Toast.LENGTH_LONG).show();
				break;
			}

			if(template.mListImageFrame.size() != 1){
				if(template.mSelImageCell == -1){
					Toast.makeText(this, "사진을 선택해주세요", Toast.LENGTH_LONG).show();
					break;
				}
			}

			if(template.mListImageFrame.size()==1){
				template.mSelImageCell = 0;
			}

			// Editing needs a photo already in the chosen frame, while changing a photo also works
			// on an empty one.
			if(template.mPhotoList.get(template.mSelImageCell) == null){
				Toast.makeText(this, "사진을 넣어주세요", Toast.LENGTH_LONG).show();
				break;
			}			

			int nMinWidthPX2 = 0, nMinHeightPX2 = 0;
			float frWidth2 = template.getPageWidth();
			float frHeight2 = template.getPageHeight();

			String nWidthPixel2 = GlobalFunction.getStickerSize(mCurSticker.m_nProductType);
			String nHeightPixel2 = nWidthPixel2;

			nMinWidthPX2 = GlobalFunction.getLimitWidthPX(150, frWidth2, frHeight2,nWidthPixel2, template.mListImageFrame.get(template.mSelImageCell).width, template.mListImageFrame.get(template.mSelImageCell).height, GlobalFunction.getStickerSize(mCurSticker.m_nProductType));
			nMinHeightPX2 = GlobalFunction.getLimitHeightPX(150, frWidth2, frHeight2, nHeightPixel2, template.mListImageFrame.get(template.mSelImageCell).width, template.mListImageFrame.get(template.mSelImageCell).height, GlobalFunction.getStickerSize(mCurSticker.m_nProductType));
			// Sends the photo along with the frame's position and size; the edited file comes back
			// under the same "STICKER_FILE" key in onActivityResult.
			Intent intent2 = new Intent(StickerEditActivity.this, StickerPhotoEditActivity.class);
			intent2.putExtra("STICKER_FILE", template.mPhotoList.get(template.mSelImageCell));
			intent2.putExtra("FRAME_LEFT", template.mListImageFrame.get(template.mSelImageCell).x);
			intent2.putExtra("FRAME_TOP", template.mListImageFrame.get(template.mSelImageCell).y);
			intent2.putExtra("FRAME_WIDTH", template.mListImageFrame.get(template.mSelImageCell).width);
			intent2.putExtra("FRAME_HEIGHT", template.mListImageFrame.get(template.mSelImageCell).height);
			intent2.putExtra("MIN_WIDTH", nMinWidthPX2);
			intent2.putExtra("MIN_HEIGHT", nMinHeightPX2);
			intent2.putExtra("IMAGE_MODE", 1);
			startActivityForResult(intent2, REQ_CODE_EDIT_PHOTO);

			break;
		}
	}

	/**
	 * Checks the frames, renders the first page to PNG files named by the book number, and then
	 * adds the sticker to the cart database. ret turns false when a frame is empty and failed
	 * turns true when rendering or writing throws; onPostExecute reports each case.
	 */
	private class TaskSaveSticker extends AsyncTask<Void, Void, Void>{

		boolean ret = true;
		boolean failed = false;
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			if (waitDlg != null)
				waitDlg.show();
		}

		@Override
		protected Void doInBackground(Void... params) {
			try {

				// 사진이 비었는지 확인.
				for (int i = 0; i < mPageListTemplate.size(); i++) {
					for (int j=0; j<mPageListTemplate.get(i).mPhotoList.size(); j++)
						if (mPageListTemplate.get(i).mPhotoList.get(j) == null) {
							ret = false;
							return null;
						}
				}

				Bitmap b;
				
				// Only page 0 is rendered; the third argument is 5 for type 12 and 1 for all other
				// types.
				if(mCurSticker.m_nProductType == 12){ // 스마트톡인경우
					b = GlobalFunction.getStickerPage(StickerEditActivity.this, mPageListTemplate.get(0), (float) 5, mCurSticker.m_nProductType); 	// 스티커 전체뷰 
				}else{
					b = GlobalFunction.getStickerPage(StickerEditActivity.this, mPageListTemplate.get(0), (float) 1, mCurSticker.m_nProductType); 	// 스티커 전체뷰 
				}
				
				// For types 9, 10 and 11 a thumbnail built from the rendered page is also written;
				// book number 42 gives "42.png" after the NEW delegate prefix.
				if(mCurSticker.m_nProductType == 9 || mCurSticker.m_nProductType == 10 || mCurSticker.m_nProductType == 11){
					Bitmap ni = GlobalFunction.getStickerThumbBitmap(StickerEditActivity.this, mPageListTemplate.get(0), b, mCurSticker.m_DesignList.get(0).type, mCurSticker.m_nProductType, mCurSticker.m_DesignList.get(0).book_size); //Thumb 이미지 생성
					
					File file=new File(String.format("%s%s.png", GlobalConst.STICKER_NEW_DELEGATE_PATH_PREFIX, String.valueOf(mCurSticker.m_nBookNo)));
					FileOutputStream fos = new FileOutputStream(file);	           
					// The stream is closed in the finally block even when compress throws; the
					// exception then reaches the outer catch.
					try {
					ni.compress(Bitmap.CompressFormat.PNG, 100, fos); 
					ni.recycle();		       
					fos.flush();
					} finally {
						fos.close();
					}
				}
				
				// Main image path: the delegate prefix, then the book number, then ".png".
				File newFile = new File(String.format("%s%s.png", GlobalConst.STICKER_DELEGATE_PATH_PREFIX, String.valueOf(mCurSticker.m_nBookNo)));
				FileOutputStream fos = new FileOutputStream(newFile);	
				try {
				b.compress(Bitmap.CompressFormat.PNG, 100, fos);
				b.recycle();		    
				fos.flush();
				} finally {
					fos.close();
				}
				
			} catch (Exception e) {

				// A failure while rendering or writing files adds no cart row; it is told instead.
				e.printStackTrace();
				failed = true;
				return null;
			}		

			// Reached only after every file is written, so a failed save adds no cart row.
			DbAdapter db = new DbAdapter(StickerEditActivity.this);
			db.open();
			db.addStickerCart(mCurSticker);
			db.close();

			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);

			if (waitDlg != null)
				waitDlg.dismiss();


			if(isCancelled()) return;

			// The empty-frame message takes priority, since that check returns before failed can
			// be set.
			if (ret == false) {
				new AlertDlg(StickerEditActivity.this, "빈사진틀이 있습니다.\n사진을 모두 채워주세요.").show();
				return;
			}

			if (failed) {
				new AlertDlg(StickerEditActivity.this, "저장에 실패했습니다.").show();
				return;
			}

			CartConfirmDlg dlg = new CartConfirmDlg(StickerEditActivity.this, "장바구니에 저장이 완료되었습니다");
			dlg.show();
			dlg.setOnDismissListener(new DialogInterface.OnDismissListener() {
				@Override
				public void onDismiss(DialogInterface dialog) {
					// mIsDirty false means the user chose to stay. The first page with an empty
					// frame is looked up, and a confirm dialog can jump there. Otherwise the cart
					// opens and this screen finishes.
					if (((CartConfirmDlg) dialog).mIsDirty == false) {

						int empty_page = -1;

						// The labelled break leaves both loops at the first empty frame, so
						// empty_page is the lowest such page.
						OUTTER:
							for (int i = 0; i < mPageListTemplate.size(); i++) {
								for (int j=0; j<mPageListTemplate.get(i).mPhotoList.size(); j++)
									if (mPageListTemplate.get(i).mPhotoList.get(j) == null) {
										empty_page = i;
										break OUTTER;
									}
							}
						if (empty_page != -1)
						{
							Confirm2Dlg dlg = new Confirm2Dlg(StickerEditActivity.this, "빈사진틀이 있습니다.\n해당 페이지로 이동할까요?", "예", "아니오");
							final int _empty_page = empty_page;
							dlg.setOnDismissListener(new DialogInterface.OnDismissListener() {
								@Override
								public void onDismiss(DialogInterface dialog) {
									if (((Confirm2Dlg) dialog).mIsDirty) {
										viewPager.setCurrentItem(_empty_page);
									}
								}
							});
							dlg.show();
						}
						return;
					} else {
						Intent i = new Intent(StickerEditActivity.this, CartActivity.class);
						startActivity(i);

						finish();
						overridePendingTransition(0, 0);
						return;
					}
				}
			});			


		}
	}

	/**
	 * Opens the option dialog and, when the user changes the option, rebuilds the sticker and the
	 * pager while keeping the photos and the book number.
	 */
	private class TaskChange extends AsyncTask<Void, Void, Void>{

		public ArrayList<DicaBookFile> mPhotoFiles = new ArrayList<DicaBookFile>();		
		public ArrayList<ArrayList<DicaBookFile>> mlstPhotoFiles = new ArrayList<ArrayList<DicaBookFile>>();

		@Override
		public void onPreExecute() {

			if (waitDlg != null)
				waitDlg.show();
		}

		@Override
		protected Void doInBackground(Void... params) {

			// Captures the book number and photo lists of the current sticker before the dialog
			// can replace it.
			mBookNo = mCurSticker.m_nBookNo;
			mlstPhotoFiles = mCurSticker.m_lstPhotoFiles;
			mPhotoFiles = mPageListTemplate.get(0).mPhotoList;

			return null;
		}

		@Override
		public void onPostExecute(Void result) {

			if(isCancelled()) return;

			if (waitDlg != null)
				waitDlg.dismiss();

			TincaseOptionDlg dlg = new TincaseOptionDlg(StickerEditActivity.this);
			dlg.mCurSticker = mCurSticker;
			dlg.mAllDesignList = mAllDesignList;
			dlg.mIsDirty = false;
			dlg.mOptionList = mOptionList;
			dlg.setOnDismissListener(new DialogInterface.OnDismissListener() {
				@Override
				public void onDismiss(DialogInterface dialog) {
					if (((TincaseOptionDlg) dialog).mIsDirty) {

						// Takes the sticker from the dialog and builds new templates from it, then
						// puts back the first page's photos and the per-page photo lists from the
						// captured copies.
						mCurSticker = ((TincaseOptionDlg) dialog).mCurSticker;
						mPageListTemplate = mCurSticker.initSticker(StickerEditActivity.this);

						mPageListTemplate.get(0).mPhotoList = mPhotoFiles;
						mCurSticker.m_lstPhotoFiles = mlstPhotoFiles;

						// A captured number of 0 leaves the new sticker's own book number in
						// place.
						if(mBookNo != 0){					
							mCurSticker.m_nBookNo = mBookNo;
						}

						// 필요한 리소스 다운로드	
						String strBg_RemoteUrl = Utils.getServer(StickerEditActivity.this) + "/download/tincase_s1/background/";
						String strBacground_LocalUrl = GlobalConst.STICKER_BACKGROUND_DIR ;
						String strIcon_RemoteUrl = Utils.getServer(StickerEditActivity.this) + "/download/tincase_s1/icon/";
						String strIcon_LocalUrl = GlobalConst.STICKER_ICON_DIR;

						GlobalFunction.MakeDirectory(strBacground_LocalUrl);
						GlobalFunction.MakeDirectory(strIcon_LocalUrl);

						for(int i=0;i<mPageListTemplate.size();i++){

							StickerPageTemplate pageTemplate = mPageListTemplate.get(i);						
						}

						// For each page, downloads the background and every icon file that is not
						// already in the local directories. Spaces in names become %20, so "a
						// b.png" is fetched as "a%20b.png".
						for(int i=0;i<mPageListTemplate.size();i++){

							StickerPageTemplate pageTemplate = mPageListTemplate.get(i);	

							String strBg_FileName = pageTemplate.getBackgroundImageName();																				
							if(new File(strBacground_LocalUrl + strBg_FileName).exists() == false){

								String fileUrl = strBg_RemoteUrl + strBg_FileName;
								if (fileUrl.contains(" ")) fileUrl = fileUrl.replaceAll(" ", "%20"); 

								Utils.downloadFile(fileUrl, strBacground_LocalUrl + strBg_FileName);	
							}

							for(int j=0;j<pageTemplate.mListIconFrame.size();j++){

								String strIcon_FileName = pageTemplate.mListIconFrame.get(j).filename;	

								if(new File(strIcon_LocalUrl + strIcon_FileName).exists() == false){

									String fileUrl = strIcon_RemoteUrl + strIcon_FileName;
									if (fileUrl.contains(" ")) fileUrl = fileUrl.replaceAll(" ", "%20"); 
									Utils.downloadFile(fileUrl, strIcon_LocalUrl + strIcon_FileName);	
								}		
							}					  	
						}

						// Rebuilds the adapter for the new templates, then records page 0 as
						// current and refreshes the labels.
						initSticker();
						onPageSelected(0);

						// 상품명 설정.
						setProductNameAndPrice();
					}
				}
			});
			dlg.show();

			// Places the dialog at the bottom: x is 0, the width is the full screen width, and y
			// is the screen height minus the pixel value Utils gives for 310.
			WindowManager.LayoutParams params = new WindowManager.LayoutParams();
			params.copyFrom(dlg.getWindow().getAttributes());
			params.x = 0;
			params.y = Utils.getScreenHeight(StickerEditActivity.this) - Utils.convertDipToPixels(StickerEditActivity.this, 310);
			params.width = Utils.getScreenWidth(StickerEditActivity.this);

			dlg.getWindow().setAttributes(params);				
		}				
	}

	@Override
	public void onPageScrollStateChanged(int state) {

	}

	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

	}

	/**
	 * Every page change is recorded here, and the label refresh is posted to mHandler instead of
	 * being run inline.
	 */
	@Override
	public void onPageSelected(int position) {
		mCurPageIndex = position;	
		mHandler.sendEmptyMessage(0);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		if (requestCode == REQ_CODE_SEL_PHOTO) { // 사진 선택
			if (resultCode == RESULT_OK) {
				// Builds a photo entry from the picked file and reads its rotation from the file's
				// EXIF data.
				ImageFile ff = (ImageFile) data.getSerializableExtra("SelFile");
				if (ff != null) {
					StickerPageTemplate template = mPageListTemplate.get(mCurPageIndex);
					DicaBookFile f = new DicaBookFile();
					f.m_nThumbId = ff.m_nThumbId;
					f.m_strFilePath = ff.m_strFilePath;
					f.m_nRotation = Utils.GetExifOrientation(ff.m_strFilePath);
					f.m_Width = ff.mWidth;
					f.m_Height = ff.mHeight;

					// Writes the picked photo into both the page template and the sticker's
					// per-page list at the selected cell, then clears the selection and redraws
					// the page.
					if (template.mSelImageCell != -1) {
						template.mPhotoList.set(template.mSelImageCell, f);
						mCurSticker.m_lstPhotoFiles.get(mCurPageIndex).set(template.mSelImageCell, f);
						template.mSelImageCell = -1;
						changeStickerPage();
					}


				}
			}
		}else if(requestCode == REQ_CODE_EDIT_PHOTO){// 사진 편집
			if(resultCode == RESULT_OK){
				// The edited file replaces the photo in the selected cell of the current page, in
				// the template and in the sticker list alike.
				DicaBookFile file = (DicaBookFile) data.getSerializableExtra("STICKER_FILE");
				if(file != null){
					StickerPageTemplate template = mPageListTemplate.get(mCurPageIndex);
					template.mPhotoList.set(template.mSelImageCell, file);	
					mCurSticker.m_lstPhotoFiles.get(mCurPageIndex).set(template.mSelImageCell, file);
					template.mSelImageCell = -1;
					changeStickerPage();				
				}	
			}
		}
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		// Returning false leaves each touch to the view's normal handling.
		return false;
	}
}
