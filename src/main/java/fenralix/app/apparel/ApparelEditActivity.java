/*
 * Runs the editing screen for a multi-page apparel product whose page templates and product sit in
 * the static mPageListTemplate and mCurApparel, which must be filled before the screen starts. A
 * ViewPager shows one fragment per template, and onPageSelected records mCurPageIndex and posts to
 * mHandler, which refreshes the page titles, the arrows and the adapter. The buttons add photo
 * frames, text boxes and icons to the current page, or start the picker, photo editor, text input
 * and settings screens. onActivityResult writes what those screens return into the current
 * template and into the product's per-page photo lists, then rebuilds the pager. Background tasks
 * download layouts and images, rebuild the product after a settings change, place icons, and save
 * the product to the cart.
 */
package fenralix.app.apparel;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;
import android.widget.Toast;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Vector;

import fenralix.app.BaseFragmentActivity;
import fenralix.app.CartActivity;
import fenralix.app.R;
import fenralix.app.data.PhotoImageContents;
import fenralix.app.db.DbAdapter;
import fenralix.app.dialog.AlertDlg;
import fenralix.app.dialog.CartConfirmDlg;
import fenralix.app.dialog.Confirm2Dlg;
import fenralix.app.dialog.LoadingDialog;
import fenralix.app.dicabook.DesignCategoryInfo;
import fenralix.app.dicabook.DesignInfo;
import fenralix.app.dicabook.DicaBookFile;
import fenralix.app.general.InputTextPortraitActivity;
import fenralix.app.general.PortOnePhotoSelectActivity;
import fenralix.app.photoprint.id.ImageFile;
import fenralix.app.sticker.smattok.SmarttokPreviewInfo;
import fenralix.app.utils.GlobalConst;
import fenralix.app.utils.GlobalFunction;
import fenralix.app.utils.Utils;

public class ApparelEditActivity extends BaseFragmentActivity implements View.OnClickListener, View.OnTouchListener, ViewPager.OnPageChangeListener {

	/**
	 * Request codes given to startActivityForResult and matched in onActivityResult to route each
	 * result, so every value must differ from the others.
	 */
	public static int REQ_CODE_SEL_PHOTO =15;
	public static int REQ_CODE_EDIT_PHOTO =17;
	public static int REQ_CODE_ADD_PHOTO = 16;
	public static int REQ_CODE_INPUT_TEXT = 21;
	public static int REQ_CODE_SETTING = 22;


	/**
	 * Index i of this list is page i of the pager, and mCurApparel.m_lstPhotoFiles holds a photo
	 * list per page that addImageFrame keeps aligned with each template's mPhotoList; both statics
	 * are cleared when the user confirms leaving the screen.
	 */
	public static Vector<ApparelPageTemplate> mPageListTemplate = null;
	public static ApparelProductInfo mCurApparel = null;

	public ViewPager viewPager;
	ApparelPageAdapter  mPagerAdapter;
	BottomPageAdapter mBottomPagerAdapter;
	public SmarttokPreviewInfo mPreviewInfo;
	/**
	 * Book number copied from the product by TaskChange.
	 */
	long mBookNo = 0;
	/**
	 * Page being edited, set by onPageSelected and changePageNumber; every frame, photo and text
	 * change applies to the template at this index.
	 */
	int mCurPageIndex = 0;
	/**
	 * Kept so closeBottomPageMenu can dismiss the sheet; it stays null until openBottomPageMenu
	 * runs, so closing must follow opening.
	 */
	BottomPageFragment addPhotoBottomDialogFragment;
	/**
	 * Kept for closeOptionMenu, which likewise needs openOptionPage to have run first.
	 */
	ApparelOptionFragment apparelOptionFragment;

	/**
	 * Guards the previous and next page arrows against repeated taps: a tap clears it, and
	 * goEnable sets it again 100 ms later.
	 */
	public boolean btnGoEnable = true;


	ArrayList<DesignInfo> mAllDesignList = new ArrayList<>();
	ArrayList<DesignCategoryInfo> mCategoryList = new ArrayList<>();

	public ArrayList<SmarttokPreviewInfo> mPreviewInfos  = new ArrayList<>();
	/**
	 * Icon file chosen in the icon dialog, read by addIconProc when it builds the new icon frame.
	 */
	public String mNewIconName = "";

	/**
	 * Chooses where leaving without saving goes: the cart when true, otherwise the screen just
	 * finishes.
	 */
	boolean m_bFromCart;
	/**
	 * Index of the text frame that InputNewTextFont appended and is still waiting for input, or
	 * -1, so a cancelled input can remove exactly that frame.
	 */
	int mNewTextFrameIdx = -1;

	/**
	 * Filled by parsing the settings result; MakeProduct reads type, size and color to rebuild the
	 * product.
	 */
	String mBookType = "";
	String mBookSize = "";
	String mBookColor = "";
	String mGcode = "";
	String mIcon = "";
	/**
	 * Receives the delayed empty message sent after page navigation and re-enables the arrows.
	 */
	public Handler goEnable = new Handler() {
		@Override
		public void handleMessage(Message m) {
			btnGoEnable = true;
		}
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// The pages and sheets are made with this screen, its pager and the static product, so
		// the fragments saved before a re-creation are not restored: the pager makes its pages anew.
		super.onCreate(null);

		setContentView(R.layout.activity_apparel_edit);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

		// The design and category lists come in as serializable extras; getProductType searches
		// mCategoryList.
		m_bFromCart = getIntent().getBooleanExtra("fromcart", false);
		mAllDesignList = (ArrayList<DesignInfo>)getIntent().getSerializableExtra("alldesignInfo");
		mCategoryList = (ArrayList<DesignCategoryInfo>)getIntent().getSerializableExtra("categorylist");

		viewPager = (ViewPager) findViewById(R.id.viewpager);

		// Without at least one template and a product there is nothing to edit, so the screen
		// leaves before any listener or adapter is set up.
		if(mPageListTemplate == null || mPageListTemplate.size() < 1 || mCurApparel == null) {
			GoMainHome();
			return;
		}

 		findViewById(R.id.btnBack).setOnClickListener(this);
		findViewById(R.id.btnNext).setOnClickListener(this);
		findViewById(R.id.btnPageMenu).setOnClickListener(this);
		findViewById(R.id.btnReset).setOnClickListener(this);
		findViewById(R.id.btnGoNextPage).setOnClickListener(this);
		findViewById(R.id.btnGoPrevPage).setOnClickListener(this);

		findViewById(R.id.layoutPhotoMenu).setOnClickListener(this);
		findViewById(R.id.layoutText).setOnClickListener(this);
		findViewById(R.id.btnIconEdit).setOnClickListener(this);
		findViewById(R.id.btnSetting).setOnClickListener(this);

		findViewById(R.id.btnGoNextPage).setPadding(0, 20, 5, 20);
		findViewById(R.id.btnGoPrevPage).setPadding(5, 20, 0, 20);
		// Builds the pager first, then selects page 0 by hand so the titles and arrows are set for
		// the first page.
		initApparel();
		onPageSelected(0);

		setData();
	}

	/**
	 * Gives the pager a fresh adapter built over the current template count and product, then
	 * returns to mCurPageIndex. Callers that changed frames, photos or text use it to redraw the
	 * page without losing the page position; the page listener is set again each time.
	 */
	private void initApparel(){
		viewPager.setAdapter(null);
		mPagerAdapter = new ApparelPageAdapter(getSupportFragmentManager(), mPageListTemplate.size(), this, mCurApparel, viewPager);
		viewPager.setAdapter(mPagerAdapter);
		viewPager.setOnPageChangeListener(this);

		viewPager.setCurrentItem(mCurPageIndex);
		viewPager.invalidate();
	}
	/**
	 * Keeps the existing adapter but hands it the current product and page count and notifies it,
	 * which is how the pager picks up the templates MakeProduct swaps in. Calling onPageSelected
	 * again refreshes titles and arrows for the new page set; with no adapter yet nothing happens.
	 */
	private void changeStickerPage(){
		if(mPagerAdapter != null){
			mPagerAdapter.resetCurSticker(mCurApparel);
			mPagerAdapter.mPageCount = mPageListTemplate.size();
			mPagerAdapter.notifyDataSetChanged();
			onPageSelected(mCurPageIndex);
		}
	}

	private void setData(){
	}

	@Override
	public void onBackPressed()
	{
		// The prompt asks whether to cancel the edit and move to the cart or to the main page,
		// matching where the confirm branch goes.
		String message = "";
		if (m_bFromCart == true) {
			message = "편집을 취소하고\n장바구니로 이동하시겠습니까?";
		} else {
			message = "편집을 취소하고\n메인페이지로 이동하시겠습니까?";
		}

		Confirm2Dlg dlg = new Confirm2Dlg(this, message, "예", "아니오");
		dlg.show();
		dlg.setOnDismissListener(new DialogInterface.OnDismissListener() {
			@Override
			public void onDismiss(DialogInterface dlg1) {
				// On confirmation, leaves for the cart or just finishes, with no transition
				// animation. It then drops the static product and templates and clears the
				// selected thumbnail ids, so a later start of this screen without new data goes to
				// the main screen.
				if (((Confirm2Dlg) dlg1).mIsDirty == true) {
					if(m_bFromCart == true)
					{
						Intent intent = new Intent(ApparelEditActivity.this, fenralix.app.CartActivity.class);
						startActivity(intent);
						finish();
						// 애니메이션 없애기
						overridePendingTransition(0, 0);
						mCurApparel = null;
					}
					else{
						finish();
						// 애니메이션 없애기
						overridePendingTransition(0, 0);
					}
					mCurApparel = null;
					mPageListTemplate.clear();
					PhotoImageContents.selectedThumbIds.clear();
				}
			}
		});
	}
	/**
	 * Counts only photo frames on the current page; for frames [text, photo, icon, photo] it
	 * returns 2. Photo-frame indexes used by mSelImageCell count the same way.
	 */
	public int getImageCount(){
		int cnt = 0;
		for(ApparelPageTemplate.PageElement page : mPageListTemplate.get(mCurPageIndex).mListPageFrame){
			// 1: image frame
			if(page.pageType == ApparelPageTemplate.PageElement.TYPE_PHOTO_FRAME){
				cnt++;
			}
		}
		return cnt;
	}
	/**
	 * Returns the idx-th photo frame of the current page, skipping other frame kinds; cnt starts
	 * at -1 so the first photo frame matches idx 0. For [text, photo, photo] and idx 1 it returns
	 * the third element, and it returns null when idx is negative or too large.
	 */
	public ApparelPageTemplate.ImageFrame getImageFrame(int idx){
		int cnt = -1;
		for(ApparelPageTemplate.PageElement page : mPageListTemplate.get(mCurPageIndex).mListPageFrame){
			if(page.pageType == ApparelPageTemplate.PageElement.TYPE_PHOTO_FRAME){
				cnt++;
				if(cnt == idx){
					return (ApparelPageTemplate.ImageFrame)page;
				}
			}
		}
		return null;
	}

	/**
	 * Finds the size entry whose sizeCode equals the product's book_size and returns its
	 * pageIdx-th position info; when no size matches it returns null, which the callers then
	 * dereference.
	 */
	public ApparelInfo.ApparelPosInfo getCurrentPosInfo(int pageIdx){
		for (ApparelInfo.ApparelSizeInfo sizeinfo : mCurApparel.apparelInfo.sizeInfos) {
			if (sizeinfo.sizeCode.equals(mCurApparel.apparelInfo.book_size)) {
				return sizeinfo.infos.get(pageIdx);
			}
		}
		return null;
	}

	@Override
	public void onClick(View v) {
		// The current template is fetched before the switch, so every click, including back, needs
		// mPageListTemplate to hold mCurPageIndex.
		ApparelPageTemplate p = mPageListTemplate.get(mCurPageIndex);

		switch (v.getId()) {

			case R.id.btnBack: {
				onBackPressed();
				break;
			}
			case R.id.btnPageMenu: {
				openBottomPageMenu();
			}
			break;

			case R.id.btnReset: {
				resetPage();
			}
			break;

			case R.id.btnPhotoEdit: {
				// Picks the photo cell to edit: none on the page shows a message, several with
				// none selected asks for a selection, and a single frame is selected
				// automatically.
				if(getImageCount() == 0){
					Toast.makeText(this, "편집할 사진이 없습니다.", Toast.LENGTH_LONG).show();
					break;
				}else if(getImageCount() != 1 && p.mSelImageCell == -1){
					Toast.makeText(this, "사진을 선택해주세요", Toast.LENGTH_LONG).show();
					break;
				}else if(getImageCount() == 1){
					p.mSelImageCell = 0;
				}
				// An empty slot is null in mPhotoList, and there is nothing to edit until a photo
				// is placed.
				if(p.mPhotoList.get(p.mSelImageCell) == null){
					Toast.makeText(this, "사진을 넣어주세요", Toast.LENGTH_LONG).show();
					break;
				}
				// This sizing uses the back size of the position info, whereas adding a photo uses
				// the print size.
				ApparelInfo.ApparelPosInfo posinfo = getCurrentPosInfo(mCurPageIndex);

				// millimetres to inches
				float w = posinfo.backWidth * 0.03937008f;
				float h = posinfo.backHeight * 0.03937008f;
				String text = String.format("%fx%f",w, h);

				ApparelPageTemplate.ImageFrame imageFrame = getImageFrame(p.mSelImageCell);

				// The minimum pixel sizes come from GlobalFunction using 150, the page size, the
				// size text and the frame size, and reach the editor as MIN_WIDTH and MIN_HEIGHT.
				int limitWidth = GlobalFunction.getLimitWidthPX(150, p.getPageWidth(), p.getPageHeight(), text, imageFrame.width, imageFrame.height, text);
				int limitHeight = GlobalFunction.getLimitHeightPX(150, p.getPageWidth(), p.getPageHeight(), text, imageFrame.width, imageFrame.height, text);

				// The editor gets the current photo, the frame rectangle in page coordinates and
				// the minimum size; its result comes back under REQ_CODE_EDIT_PHOTO.
				Intent intent = new Intent(this, ApparelPhotoEditActivity.class);
				intent.putExtra("STICKER_FILE", p.mPhotoList.get(p.mSelImageCell));
				intent.putExtra("FRAME_LEFT", imageFrame.x);
				intent.putExtra("FRAME_TOP", imageFrame.y);
				intent.putExtra("FRAME_WIDTH", imageFrame.width);
				intent.putExtra("FRAME_HEIGHT", imageFrame.height);

				intent.putExtra("MIN_WIDTH", limitWidth);
				intent.putExtra("MIN_HEIGHT", limitHeight);
				intent.putExtra("IMAGE_MODE", 1);
				startActivityForResult(intent, REQ_CODE_EDIT_PHOTO);
			}
			break;

			case R.id.layoutPhotoMenu: {

				// Appends an empty photo frame and selects it; because it is the last photo frame,
				// its photo-frame index is the count minus one.
				addImageFrame();
				p.mSelImageCell = getImageCount() - 1;
				if(getImageCount() == 1)
					p.mSelImageCell = 0;
				{


					ApparelInfo.ApparelPosInfo posinfo = getCurrentPosInfo(mCurPageIndex);

					// millimetres to inches
					float w = posinfo.printWidth * 0.03937008f;
					float h = posinfo.printHeight * 0.03937008f;
					String text = String.format("%fx%f", w, h);

					int limitWidth = GlobalFunction.getLimitWidthPX(150, p.getPageWidth(), p.getPageHeight(),text, this.getImageFrame(p.mSelImageCell).width, this.getImageFrame(p.mSelImageCell).height, text);
					int limitHeight = GlobalFunction.getLimitHeightPX(150, p.getPageWidth(), p.getPageHeight(),text, this.getImageFrame(p.mSelImageCell).width, this.getImageFrame(p.mSelImageCell).height, text);

					// The picker starts with no thumbnails selected; the chosen image returns
					// under REQ_CODE_ADD_PHOTO and fills the selected cell.
					PhotoImageContents.selectedThumbIds.clear();
					Intent intent = new Intent(this, PortOnePhotoSelectActivity.class);
					intent.putExtra("CHANGE_PHOTOBOOK_PHOTO", true);

					intent.putExtra("MIN_WIDTH", limitWidth);
					intent.putExtra("MIN_HEIGHT", limitHeight);

					startActivityForResult(intent, REQ_CODE_ADD_PHOTO);
				}
			}
			break;

			case R.id.layoutText: {
				// A fake drag holds the pager still while the text input screen is open;
				// onActivityResult ends it for both the cancelled and the accepted text.
				viewPager.beginFakeDrag();
				InputNewTextFont();
			}
			break;

			// These tools ask the adapter for the fragment of the current item and act on its
			// selected text or icon; with nothing selected (mSelectTextidx is -1) the tap does
			// nothing.
			case R.id.btnTextEdit: {
				PagerAdapter pagerAdapter = viewPager.getAdapter();
				ApparelPageFragment xFragment = (ApparelPageFragment) pagerAdapter.instantiateItem(viewPager, viewPager.getCurrentItem());
				if(xFragment.mSelectTextidx != -1)
				{
					xFragment.editText(xFragment.mSelectTextidx);
				}
			}
			break;
			case R.id.btnTextFront: {
				PagerAdapter pagerAdapter = viewPager.getAdapter();
				ApparelPageFragment xFragment = (ApparelPageFragment) pagerAdapter.instantiateItem(viewPager, viewPager.getCurrentItem());
				if(xFragment.mSelectTextidx != -1)
				{
					xFragment.toFrontIcon(xFragment.mSelectTextidx);
				}
			}
			break;
			case R.id.btnTextBack: {
				PagerAdapter pagerAdapter = viewPager.getAdapter();
				ApparelPageFragment xFragment = (ApparelPageFragment) pagerAdapter.instantiateItem(viewPager, viewPager.getCurrentItem());
				if(xFragment.mSelectTextidx != -1)
				{
					xFragment.toBackIcon(xFragment.mSelectTextidx);
				}
			}
			break;
			case R.id.btnIconFlipx: {
				PagerAdapter pagerAdapter = viewPager.getAdapter();
				ApparelPageFragment xFragment = (ApparelPageFragment) pagerAdapter.instantiateItem(viewPager, viewPager.getCurrentItem());
				if (xFragment.mSelectTextidx != -1) {
					xFragment.flipXIcon(xFragment.mSelectTextidx);
				}
			}
			break;
			case R.id.btnIconRotate180: {
				PagerAdapter pagerAdapter = viewPager.getAdapter();
				ApparelPageFragment xFragment = (ApparelPageFragment) pagerAdapter.instantiateItem(viewPager, viewPager.getCurrentItem());
				if (xFragment.mSelectTextidx != -1) {
					xFragment.rotate180Icon(xFragment.mSelectTextidx);
				}
			}
			break;
			case R.id.btnIconEdit: {

					// The icon dialog gets the server's icon folder and opens centred at the
					// bottom, raised by 40 dp.
					String mBaseUrl = Utils.getServer(this) + "download/icon/";
					DlgApparelIconAdd dlg = new DlgApparelIconAdd(this, mBaseUrl, 6);

					Window win = dlg.getWindow();
					win.setGravity(Gravity.CENTER | Gravity.BOTTOM);

					WindowManager.LayoutParams params = win.getAttributes();

					params.y = fenralix.app.utils.GlobalFunction.dip2px(this, 40);

					win.setAttributes(params);

					dlg.show();
					dlg.setOnDismissListener(new DialogInterface.OnDismissListener() {
						@Override
						public void onDismiss(DialogInterface dialog) {
							DlgApparelIconAdd dlg = (DlgApparelIconAdd) dialog;
							// Only a dialog closed with a choice sets dirty; the chosen name is
							// then placed on the page by addIconProc in the background.
							if (dlg.dirty) {
								mNewIconName = dlg.mIconFileName;
								new addIconProc().execute();
							}
						}
					});
				}
			break;
			case R.id.btnNext:
				// Saves every page and adds the product to the cart; empty photo slots stop it
				// before anything is written.
				new TaskSaveSticker().execute();
				break;
			case R.id.btnSetting: {
				Intent intent = new Intent(this, ApparelSettingActivity.class);
				// The settings result may carry a product code that rebuilds the product through
				// MakeProduct.
				startActivityForResult(intent, REQ_CODE_SETTING);
			}
				break;

			case R.id.btnGoPrevPage: {
				// A tap inside the 100 ms window is ignored; on the first page the alert is shown
				// and the arrows are still re-enabled.
				if(!btnGoEnable)
					return;
				btnGoEnable = false;
				if (mCurPageIndex == 0) {
					ShowAlertDialog("첫 페이지 입니다");
					goEnable.sendEmptyMessageDelayed(0, 100);
					return;
				}
				if (mCurPageIndex > 0) {
					// Moving the pager calls onPageSelected, which updates mCurPageIndex and the
					// arrow visibility.
					viewPager.setCurrentItem(mCurPageIndex - 1);
				}
				goEnable.sendEmptyMessageDelayed(0, 100);
			}
			break;

			case R.id.btnGoNextPage: {
				// Same guard as the previous arrow; the last page is mPageListTemplate.size() - 1.
				if(!btnGoEnable)
					return;
				btnGoEnable = false;
				if (mCurPageIndex == mPageListTemplate.size() - 1) {
					ShowAlertDialog("마지막 페이지 입니다");
					goEnable.sendEmptyMessageDelayed(0, 100);
					return;
				}
				if (mCurPageIndex < mPageListTemplate.size() - 1) {
					viewPager.setCurrentItem(mCurPageIndex + 1);
				}
				goEnable.sendEmptyMessageDelayed(0, 100);
			}
			break;


		}
	}

	/**
	 * Rebuilds the product for mBookType, mBookSize and mBookColor. It downloads any layout XML
	 * and back/front images not yet stored locally, regenerates mPageListTemplate, then puts the
	 * new product and templates in place and refreshes the pager on the UI thread. Files already
	 * present are never downloaded again.
	 */
	private class MakeProduct extends AsyncTask<Void, Integer, Void> {

		// The new product and templates are built in these, which hide the static ones, so the
		// screen keeps the shown product until onPostExecute puts them in place.
		ApparelProductInfo mCurApparel;
		Vector<ApparelPageTemplate> mPageListTemplate;

		@Override
		public void onPreExecute() {
			if (waitDlg != null)
				waitDlg.show();
		}

		@Override
		protected Void doInBackground(Void... voids) {

			// The server model supplies the product info, and the chosen color is written over its
			// book_color.
			ApparelServerXML model = new ApparelServerXML(ApparelEditActivity.this, mBookType, mBookSize, mBookColor);
			mCurApparel = new ApparelProductInfo();

			mCurApparel.apparelInfo = model.apparelInfo;
			mCurApparel.apparelInfo.book_color = mBookColor;
			// Each content entry names a layout XML, fetched into the local layout folder only
			// when absent; spaces are the only characters escaped, as %20.
			for(int i=0;i<mCurApparel.apparelInfo.contentInfos.size();i++)
			{
				String xmlName = mCurApparel.apparelInfo.contentInfos.get(i).xml;
				File isExist = new File(GlobalConst.LOCAL_APPAREL_XML_DIR + xmlName);
				if(isExist.exists() == false)
				{
					GlobalFunction.MakeDirectory(GlobalConst.LOCAL_APPAREL_XML_DIR);

					String downloadURL = Utils.getServer(ApparelEditActivity.this) + "/download/apparel_s1/layout/" + xmlName;
					if(downloadURL.contains(" "))
					{
						downloadURL = downloadURL.replaceAll(" ", "%20");
					}
					Utils.downloadFile(downloadURL, GlobalConst.LOCAL_APPAREL_XML_DIR + xmlName);
				}
			}

			// Back and front images for every size go into the one background folder, from the
			// product's back and front download base URLs.
			for(int i=0;i<mCurApparel.apparelInfo.sizeInfos.size();i++) {
				for(int j=0;j<mCurApparel.apparelInfo.sizeInfos.get(i).back_image.size();j++) {
					String filename = mCurApparel.apparelInfo.sizeInfos.get(i).back_image.get(j);
					// 파일이 없으면(폰에 다운로드 하기)
					File f = new File(GlobalConst.LOCAL_APPAREL_BACKGROUND_DIR + filename);

					GlobalFunction.MakeDirectory(GlobalConst.LOCAL_APPAREL_BACKGROUND_DIR);

					if (f.exists() == false) {
						String downloadURL = mCurApparel.apparelInfo.back_download_url + filename;
						if(downloadURL.contains(" ") )
						{
							downloadURL = downloadURL.replaceAll(" ", "%20");
						}
						Utils.downloadFile(downloadURL, GlobalConst.LOCAL_APPAREL_BACKGROUND_DIR + filename);
					}
				}
				for(int j=0;j<mCurApparel.apparelInfo.sizeInfos.get(i).front_image.size();j++) {
					String filename = mCurApparel.apparelInfo.sizeInfos.get(i).front_image.get(j);
					// 파일이 없으면(폰에 다운로드 하기)
					File f = new File(GlobalConst.LOCAL_APPAREL_BACKGROUND_DIR + filename);

					GlobalFunction.MakeDirectory(GlobalConst.LOCAL_APPAREL_BACKGROUND_DIR);

					if (f.exists() == false) {
						String downloadURL = mCurApparel.apparelInfo.front_download_url + filename;
						if(downloadURL.contains(" ") )
						{
							downloadURL = downloadURL.replaceAll(" ", "%20");
						}

						Utils.downloadFile(downloadURL, GlobalConst.LOCAL_APPAREL_BACKGROUND_DIR + filename);
					}
				}
			}

			// The static template list is replaced only in onPostExecute, and the pager learns of it
			// there through changeStickerPage.
			mPageListTemplate = mCurApparel.initApparel(ApparelEditActivity.this);

			// Page background names are known only once the templates are built, so they are
			// fetched after initApparel.
			String baseURL = Utils.getServer(ApparelEditActivity.this) + "/download/apparel_s1/background/";
			String serverIP = Utils.getServer(ApparelEditActivity.this);
			String mBackgroundDir = GlobalConst.LOCAL_APPAREL_BACKGROUND_DIR;
			String mIconDir = GlobalConst.LOCAL_APPAREL_ICON_DIR;
			GlobalFunction.MakeDirectory(mBackgroundDir);
			GlobalFunction.MakeDirectory(mIconDir);
			for(int i=0;i<mPageListTemplate.size();i++) {
				ApparelPageTemplate innerPage = mPageListTemplate.get(i);
				String filename = innerPage.getBackgroundImageName();
				if (filename != null) {
					File f = new File(mBackgroundDir + filename);
					if (f.exists() == false) {

						String downloadURL = baseURL + filename;
						if(downloadURL.contains(" "))
						{
							downloadURL = downloadURL.replaceAll(" ", "%20");
						}
						Utils.downloadFile(downloadURL, mBackgroundDir + filename);
					}
				}
				// Cancellation is checked after each page's download, leaving the static product
				// untouched.
				if (isCancelled())
					return null;
			}

			return null;
		}

		@Override
		protected void onPostExecute(Void aVoid) {

			if (waitDlg != null)
				waitDlg.dismiss();
			if(isCancelled())
				return;
			// Swapping both statics together, then calling changeStickerPage, makes the pager and
			// every later click use the new product.
			ApparelEditActivity.mCurApparel = mCurApparel;
			ApparelEditActivity.mPageListTemplate = mPageListTemplate;
			changeStickerPage();
		}
	}
	private class TaskChange extends AsyncTask<Void, Void, Void> {

		public ArrayList<DicaBookFile> mPhotoFiles = new ArrayList<>();
		public ArrayList<ArrayList<DicaBookFile>> mlstPhotoFiles = new ArrayList<>();

		@Override
		public void onPreExecute() {
			if (waitDlg != null)
				waitDlg.show();
		}

		@Override
		protected Void doInBackground(Void... voids) {
			// Copies the product's book number, per-page photo lists and the first page's photo
			// list into this task's fields.
			mBookNo = mCurApparel.m_nBookNo;
			mlstPhotoFiles = mCurApparel.m_lstPhotoFiles;
			mPhotoFiles = mPageListTemplate.get(0).mPhotoList;
			return null;
		}

		@Override
		public void onPostExecute(Void result) {
			if (isCancelled())
				return;
			if (waitDlg != null)
				waitDlg.dismiss();
		}
	}
	private class TaskSaveSticker extends AsyncTask<Void, Void, Void> {

		/**
		 * ret turns false when any page still has an empty photo slot, and failed when writing a
		 * thumbnail throws; onPostExecute tells them apart.
		 */
		boolean ret = true;
		boolean failed = false;
		TaskSaveSticker(){ }
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			if (waitDlg != null)
				waitDlg.show();
		}

		@Override
		protected Void doInBackground(Void... params) {
			try {

				// Any null slot on any page stops the save before thumbnails or the cart row are
				// written; a page with no photo frames passes.
				for(int i=0;i<mPageListTemplate.size();i++){
					for(int j=0;j<mPageListTemplate.get(i).mPhotoList.size();j++){
						if(mPageListTemplate.get(i).mPhotoList.get(j) == null){
							ret = false;
							return null;
						}
					}
				}
				// The same first-page thumbnail is written as PNG under two path prefixes, both
				// named by the book number. A failure here adds no cart row; it is told instead.
				Bitmap thumb = GlobalFunction.getApparelPageThumb(ApparelEditActivity.this, mPageListTemplate.get(0), 5, mCurApparel.mBackgroundFileName);
				File file = new File(String.format("%s%s.png", GlobalConst.STICKER_NEW_DELEGATE_PATH_PREFIX, String.valueOf(mCurApparel.m_nBookNo)));
				FileOutputStream out = new FileOutputStream(file);
				thumb.compress(Bitmap.CompressFormat.PNG, 100, out);
				thumb.recycle();
				out.flush();
				out.close();

				// The first bitmap was recycled after compressing, so the thumbnail is rendered a
				// second time for the other path.
				Bitmap thumb1 = GlobalFunction.getApparelPageThumb(ApparelEditActivity.this, mPageListTemplate.get(0), 5, mCurApparel.mBackgroundFileName);
				File file1 = new File(String.format("%s%s.png", GlobalConst.STICKER_DELEGATE_PATH_PREFIX, String.valueOf(mCurApparel.m_nBookNo)));
				FileOutputStream out1 = new FileOutputStream(file1);
				thumb1.compress(Bitmap.CompressFormat.PNG, 100, out1);
				thumb1.recycle();
				out1.flush();
				out1.close();

			} catch (Exception e) {
				e.printStackTrace();
				failed = true;
				return null;
			}
			// The cart row is added only after both thumbnails were written, with the product type
			// set to 14 first.
			DbAdapter dba = new DbAdapter(ApparelEditActivity.this);
			dba.open();

			mCurApparel.m_nProductType = 14;

			dba.addApparelCart(mCurApparel);
			dba.close();


			ApparelServerXML.getApparelInfo(ApparelEditActivity.this, mCurApparel.apparelInfo.book_type, mCurApparel.apparelInfo.book_size, true);


			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);

			if (waitDlg != null)
				waitDlg.dismiss();
			if (isCancelled())
				return;
			// Empty slots are reported first, then a failed write; only a full save shows the cart
			// confirmation.
			if(ret == false){

				AlertDlg dlg = new AlertDlg(ApparelEditActivity.this, "빈사진틀이 있습니다.\n사진을 모두 채워주세요.");
				dlg.show();
				return;
			}
			if (failed) {
				new AlertDlg(ApparelEditActivity.this, "저장에 실패했습니다.").show();
				return;
			}

			CartConfirmDlg dlg = new CartConfirmDlg(ApparelEditActivity.this, "장바구니에 저장이 완료되었습니다");
			dlg.show();
			dlg.setOnDismissListener(new DialogInterface.OnDismissListener() {

				@Override
				public void onDismiss(DialogInterface dlg1) {
					// Closing the confirmation with mIsDirty false keeps the user here: it finds
					// the first page with an empty slot, if any, and offers to move there. With
					// mIsDirty true it opens the cart and finishes this screen.
					if(((CartConfirmDlg)dlg1).mIsDirty == false) {
						int empty_page = -1;
						for (int i = 0; i < mPageListTemplate.size(); i++) {
							boolean name = false;
							for (int j = 0; j < mPageListTemplate.get(i).mPhotoList.size(); j++) {
								if (mPageListTemplate.get(i).mPhotoList.get(j) == null) {
									name = true;
									break;
								}
							}
							if (name) {
								empty_page = i;
								break;
							}
						}
						if(empty_page == -1)
							return;

						final int emptyPage = empty_page;
						Confirm2Dlg dlg = new Confirm2Dlg(ApparelEditActivity.this, "빈사진틀이 있습니다.\n해당 페이지로 이동할까요?", "예", "아니오");
						dlg.setOnDismissListener(new DialogInterface.OnDismissListener() {
							@Override
							public void onDismiss(DialogInterface dialog) {
								if(((Confirm2Dlg) dialog).mIsDirty){
									viewPager.setCurrentItem(emptyPage);
								}
							}
						});
						dlg.show();
						return;
					}
					Intent intent = new Intent(ApparelEditActivity.this, fenralix.app.CartActivity.class);
					startActivity(intent);
					finish();
					// 애니메이션 없애기
					overridePendingTransition(0, 0);
				}
			});

		}


	}

	public void showIconEditBottomView()
	{
	}
	public void showTextEditBottomView()
	{
	}
	public void hideTextEditBottomView()
	{
	}

	private void resetPage()
	{
		// Removes every frame on the current page and the photos of its image frames, then
		// rebuilds the pager to show the empty page.
		mPageListTemplate.get(mCurPageIndex).mListPageFrame.clear();
		mPageListTemplate.get(mCurPageIndex).mPhotoList.clear();
		// The product's photo list is cleared only when it has an entry for this page, since
		// addImageFrame creates those entries lazily.
		if(mCurApparel.m_lstPhotoFiles.size() > mCurPageIndex)
			mCurApparel.m_lstPhotoFiles.get(mCurPageIndex).clear();
		initApparel();
	}
	private void openBottomPageMenu()
	{
		getLayoutInflater().inflate(R.layout.chooser_bottom_page_sheet, null);
		// The sheet gets the product and current page; it shares the "BottomPageTag" tag with the
		// option sheet.
		addPhotoBottomDialogFragment =
				new BottomPageFragment(this, mCurApparel, mCurPageIndex);
		addPhotoBottomDialogFragment.show(getSupportFragmentManager(),
				"BottomPageTag");

	}
	private void initApparelBottomPage(){
	}

	private void openOptionPage(){
		getLayoutInflater().inflate(R.layout.apparel_option_count, null);
		// Shown the same way as the page sheet and dismissed through closeOptionMenu.
		apparelOptionFragment =
				new ApparelOptionFragment(this, mCurApparel, mCurPageIndex);
		apparelOptionFragment.show(getSupportFragmentManager(),
				"BottomPageTag");
	}
	public void InputNewTextFont() {

		ApparelPageTemplate p = mPageListTemplate.get(mCurPageIndex);

		// The new text frame goes at the end of the frame list, so its index is the old size,
		// remembered for a cancelled input.
		int index = p.mListPageFrame.size();
		mNewTextFrameIdx = index;

		ApparelPageTemplate.PageElement element = p.NewTextSample.copy();

		p.mListPageFrame.add(element);

		final ApparelPageTemplate.TextFrame te = (ApparelPageTemplate.TextFrame) p.mListPageFrame.get(index);

		// Starts the box near the top left: on a page 1000 wide and 1200 high, x is 50, y is 108
		// and width is (500 - 102) × 0.5 = 199.
		te.x = (p.getPageWidth()/2 )* 0.1f;
		te.y = p.getPageHeight() * 0.09f;
		te.width = (p.getPageWidth()/2 ) - 102;

		te.width *= 0.5f;

		te.height = 0;
		// Width preset 1 is what the text screen returns as 90% of the page width in
		// onActivityResult.
		te.mTextWidth = 1;

		Intent it = new Intent(this,
				InputTextPortraitActivity.class);

		it.putExtra("isWidth", true);
		it.putExtra("width", te.mTextWidth);
		it.putExtra("enter", true);
		it.putExtra("idx", index);
		it.putExtra("strText", te.text);
		it.putExtra("strFont", te.mFontName);
		it.putExtra("fontSize", te.mFontSize);
		// 0: center, 1: left, 2: right
		if (te.mTextAlign == Paint.Align.CENTER) it.putExtra("textAlign", 0);
		else if (te.mTextAlign == Paint.Align.LEFT) it.putExtra("textAlign", 1);
		else  it.putExtra("textAlign", 2);
		// The color goes out as one opaque packed value and is split back into red, green and blue
		// on return.
		it.putExtra("fontColor", Color.rgb(te.colorR, te.colorG, te.colorB));

		startActivityForResult(it, REQ_CODE_INPUT_TEXT);
	}
	public void changePageNumber(int pagenum){
		// Only a real page change moves the pager; onPageSelected then refreshes titles, and the
		// arrows are re-enabled after 100 ms.
		if(mCurPageIndex != pagenum){
			mCurPageIndex = pagenum;
			viewPager.setCurrentItem(mCurPageIndex);
			goEnable.sendEmptyMessageDelayed(0, 100);
		}
	}
	public void closeBottomPageMenu(){
		addPhotoBottomDialogFragment.dismiss();
	}
	public void closeOptionMenu(){
		apparelOptionFragment.dismiss();
	}


	public void addImageFrame(){
		ApparelPageTemplate p = mPageListTemplate.get(mCurPageIndex);
		ApparelInfo.ApparelPosInfo posinfo = getCurrentPosInfo(mCurPageIndex);

		// The new photo frame is cloned from the page's sample and sized before it is appended.
		ApparelPageTemplate.ImageFrame imageFrame = p.NewImageFrameSample.clone();

		float r = 0.5f;
		float rWidth = p.getPageWidth();
		float rHeight = posinfo.editWidth;

		try {
			// object_fill_ratio is a percentage; an unparsable value keeps 0.5. For "80" on a page
			// 1000 by 1200 the frame is 800 by 960 at x 100, y 120, centred on the page.
			r = Float.parseFloat(mCurApparel.apparelInfo.object_fill_ratio);
			r /= 100;
		} catch (Exception e) {
			e.printStackTrace();
		}

		imageFrame.height = p.getPageHeight() * r;
		imageFrame.width = p.getPageWidth() * r;
		imageFrame.x = p.getPageWidth() / 2 - (imageFrame.width / 2);
		imageFrame.y = p.getPageHeight() / 2 - (imageFrame.height / 2);
		p.mListPageFrame.add(imageFrame);

		// An empty slot (null, until a photo is picked) goes into the page's mPhotoList and the
		// product's m_lstPhotoFiles, keeping both lists index-aligned with the page's image frames.
		DicaBookFile dicaBookFile = null;
		p.mPhotoList.add(dicaBookFile);
		// Pads the product with empty per-page lists until the current page has one, so
		// get(mCurPageIndex) below cannot run past the end.
		while(mCurApparel.m_lstPhotoFiles.size() <= mCurPageIndex){
			ArrayList<DicaBookFile> list = new ArrayList<>();
			mCurApparel.m_lstPhotoFiles.add(list);
		}
		mCurApparel.m_lstPhotoFiles.get(mCurPageIndex).add(dicaBookFile);
	}
	void changeDesign(DesignInfo.ConfigItemInfo info, int idx)
	{

	}
	String getProductType(DesignInfo info)
	{
		// Returns the product type of the category whose code matches the design's category_code,
		// or an empty string when none matches.
		for (DesignCategoryInfo category : mCategoryList) {
			if (info.category_code.equals(category.code)) {
				return category.product_type;
			}
		}

		return "";
	}

	void OnLayoutChange(int selIndex)
	{
	}

	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

	}

	@Override
	public void onPageSelected(int position) {
		// The view updates go through mHandler, so they run on the main looper after this call
		// returns rather than inside it.
		mCurPageIndex = position;
		mHandler.sendEmptyMessage(0);
	}

	@Override
	public boolean onTouch(View view, MotionEvent event) {
		// Returning false leaves every touch to the views underneath.
		return false;
	}

	public Handler mHandler = new Handler(){
		@Override
		public void handleMessage(Message m){
			// Without the title views there is nothing to update, so the adapter is not refreshed
			// either.
			TextView title_left = (TextView)findViewById(R.id.txtLeftPageTitle);
			TextView title = (TextView)findViewById(R.id.txtRightPageTitle);
			TextView bottom_title = (TextView)findViewById(R.id.txtBottomTitle);

			if(title_left == null || title == null)
				return;
			title_left.setVisibility(View.GONE);
			title.setVisibility(View.VISIBLE);
			// Page titles come from goods_option_name split on '|': for "Front|Back", page 1 shows
			// "Back"; a page with no entry keeps its previous titles.
			String[] option_names = mCurApparel.apparelInfo.goods_option_name.split("\\|");
			try {
				String name = option_names[mCurPageIndex];
				title.setText(name);
				bottom_title.setText(name);
			} catch (Exception e) {
				e.printStackTrace();
			}
			// A single page hides the titles and both arrows; otherwise the first page hides the
			// previous arrow and the last page hides the next one.
			if(mPageListTemplate.size() == 1) {
				title_left.setVisibility(View.GONE);
				title.setVisibility(View.GONE);

				findViewById(R.id.btnGoNextPage).setVisibility(View.GONE);
				findViewById(R.id.btnGoPrevPage).setVisibility(View.GONE);
			}else{
				findViewById(R.id.btnGoNextPage).setVisibility(View.VISIBLE);
				findViewById(R.id.btnGoPrevPage).setVisibility(View.VISIBLE);
			}
			if(mCurPageIndex == 0){
				findViewById(R.id.btnGoPrevPage).setVisibility(View.GONE);
			}else if(mCurPageIndex == mPageListTemplate.size()- 1){
				findViewById(R.id.btnGoNextPage).setVisibility(View.GONE);
			}
			// The adapter is notified with its isInavidate flag false, and the flag is set true
			// again straight after.
			mPagerAdapter.isInavidate = false;
			mPagerAdapter.notifyDataSetChanged();
			mPagerAdapter.isInavidate = true;
		}
	};
	@Override
	public void onPageScrollStateChanged(int state) {

	}
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent imageReturnedIntent)
	{
		super.onActivityResult(requestCode, resultCode, imageReturnedIntent);
		// A cancelled text input drops the text box added for it and releases the pager.
		if(requestCode == REQ_CODE_INPUT_TEXT && resultCode != RESULT_OK){
			if(mNewTextFrameIdx != -1){
				mPageListTemplate.get(mCurPageIndex).mListPageFrame.remove(mNewTextFrameIdx);
				initApparel();
			}
			// A screen re-created meanwhile has a new pager, which holds no drag.
			if(viewPager.isFakeDragging())
				viewPager.endFakeDrag();
		}
		// The pending index is cleared after every text result, so a later cancel cannot remove an
		// unrelated frame.
		if(requestCode == REQ_CODE_INPUT_TEXT)
			mNewTextFrameIdx = -1;

		// Apart from that, only RESULT_OK is handled.
		switch(resultCode)
		{
			case RESULT_OK:
				if(requestCode == REQ_CODE_SEL_PHOTO)
				{
					// The picked image becomes a DicaBookFile with its EXIF rotation, and fills
					// the selected cell in both the template and the product's list so they stay
					// aligned; with no selected cell the pick is dropped.
					ImageFile selImage = (ImageFile) imageReturnedIntent.getSerializableExtra("SelFile");
					if(selImage != null){
						ApparelPageTemplate p = mPageListTemplate.get(mCurPageIndex);
						DicaBookFile selected = new DicaBookFile();
						selected.m_nThumbId = selImage.m_nThumbId;
						selected.m_strFilePath = selImage.m_strFilePath;
						selected.m_nRotation = Utils.GetExifOrientation(selImage.m_strFilePath);
						selected.m_Width = selImage.mWidth;
						selected.m_Height = selImage.mHeight;

						if(p.mSelImageCell != -1) {
							p.mPhotoList.set(p.mSelImageCell, selected);
							mCurApparel.m_lstPhotoFiles.get(mCurPageIndex).set(p.mSelImageCell, selected);
							p.mSelImageCell = -1;

							initApparel();
						}
					}
				}
				else if(requestCode == REQ_CODE_ADD_PHOTO)
				{
					// Same handling as a selected photo, filling the empty frame that the photo
					// menu just added and selected.
					ImageFile selImage = (ImageFile) imageReturnedIntent.getSerializableExtra("SelFile");
					if (selImage != null) {
						ApparelPageTemplate p = mPageListTemplate.get(mCurPageIndex);
						DicaBookFile selected = new DicaBookFile();
						selected.m_nThumbId = selImage.m_nThumbId;
						selected.m_strFilePath = selImage.m_strFilePath;
						selected.m_nRotation = Utils.GetExifOrientation(selImage.m_strFilePath);
						selected.m_Width = selImage.mWidth;
						selected.m_Height = selImage.mHeight;

						if(p.mSelImageCell != -1) {
							p.mPhotoList.set(p.mSelImageCell, selected);
							mCurApparel.m_lstPhotoFiles.get(mCurPageIndex).set(p.mSelImageCell, selected);
							p.mSelImageCell = -1;

							initApparel();
						}
					}

				}
				else if(requestCode == REQ_CODE_EDIT_PHOTO) {
					// The edited file replaces the selected cell, and changeStickerPage redraws
					// with the current adapter.
					DicaBookFile selected = (DicaBookFile) imageReturnedIntent.getSerializableExtra("STICKER_FILE");
					if(selected != null){
						ApparelPageTemplate p = mPageListTemplate.get(mCurPageIndex);
						p.mPhotoList.set(p.mSelImageCell, selected);
						mCurApparel.m_lstPhotoFiles.get(mCurPageIndex).set(p.mSelImageCell, selected);
						p.mSelImageCell = -1;

						changeStickerPage();
					}
				}
				else if(requestCode == REQ_CODE_INPUT_TEXT){
					if(resultCode == RESULT_OK) {
						ApparelPageTemplate p = mPageListTemplate.get(mCurPageIndex);
						// idx names the text frame to update, defaulting to 0; align 0 is centre,
						// 1 left and anything else right, and a missing color means opaque black.
						int idx = imageReturnedIntent.getIntExtra("idx", 0);
						String mInputedText = imageReturnedIntent.getStringExtra("title");
						((ApparelPageTemplate.TextFrame) p.mListPageFrame.get(idx)).text = mInputedText;
						((ApparelPageTemplate.TextFrame) p.mListPageFrame.get(idx)).mFontName = imageReturnedIntent.getStringExtra("font");
						((ApparelPageTemplate.TextFrame) p.mListPageFrame.get(idx)).mFontSize = imageReturnedIntent.getIntExtra("size", 11);
						if (imageReturnedIntent.getIntExtra("align", 0) == 0) {
							((ApparelPageTemplate.TextFrame) p.mListPageFrame.get(idx)).mTextAlign = Paint.Align.CENTER;
						} else if (imageReturnedIntent.getIntExtra("align", 0) == 1) {
							((ApparelPageTemplate.TextFrame) p.mListPageFrame.get(idx)).mTextAlign = Paint.Align.LEFT;
						} else {
							((ApparelPageTemplate.TextFrame) p.mListPageFrame.get(idx)).mTextAlign = Paint.Align.RIGHT;
						}
						int color = imageReturnedIntent.getIntExtra("color", 0xff000000);
						((ApparelPageTemplate.TextFrame) p.mListPageFrame.get(idx)).colorR = Color.red(color);
						((ApparelPageTemplate.TextFrame) p.mListPageFrame.get(idx)).colorG = Color.green(color);
						((ApparelPageTemplate.TextFrame) p.mListPageFrame.get(idx)).colorB = Color.blue(color);
						((ApparelPageTemplate.TextFrame) p.mListPageFrame.get(idx)).mTextWidth = imageReturnedIntent.getIntExtra("width", 0);
						// Width presets set the box width from the page: on a page 1000 wide,
						// preset 1 gives 900, 2 gives 700 and 3 gives 500; other values keep the
						// current width.
						if(((ApparelPageTemplate.TextFrame) p.mListPageFrame.get(idx)).mTextWidth == 1){
							((ApparelPageTemplate.TextFrame) p.mListPageFrame.get(idx)).width = p.getPageWidth() * 0.9f;
						}else if(((ApparelPageTemplate.TextFrame) p.mListPageFrame.get(idx)).mTextWidth == 2){
							((ApparelPageTemplate.TextFrame) p.mListPageFrame.get(idx)).width = p.getPageWidth() * 0.7f;
						}else if(((ApparelPageTemplate.TextFrame) p.mListPageFrame.get(idx)).mTextWidth == 3){
							((ApparelPageTemplate.TextFrame) p.mListPageFrame.get(idx)).width = p.getPageWidth() * 0.5f;
						}
						initApparel();
					}
					if(viewPager.isFakeDragging())
						viewPager.endFakeDrag();
				}
				else if(requestCode == REQ_CODE_SETTING){
					if(resultCode == RESULT_OK) {
						String prodCode = imageReturnedIntent.getStringExtra("PRODUCT_CODE");

						if (prodCode != null && prodCode.contains("apparel_change")) {

							do {
								try {
									// Prefixing each field with "+" keeps empty fields from
									// collapsing, since split drops trailing empty strings.
									// "apparel_change_T^M^^RED" becomes tokens "apparel_change_T",
									// "+M", "+" and "+RED", giving type "T", size "M" and color
									// "RED". A code with fewer than eight fields throws, and the
									// break then skips MakeProduct.
									prodCode = prodCode.replace("^", "^+");
									String[] token = prodCode.split("\\^");

									mBookType = prodCode.split("\\^")[0].replace("apparel_change_", "");
									mBookSize = prodCode.split("\\^")[1].replace("+", "");
									mBookColor = prodCode.split("\\^")[3].replace("+", "");

									mGcode = prodCode.split("\\^")[6].replace("+", "");
									mIcon = prodCode.split("\\^")[7].replace("+", "");



								} catch (Exception e) {
									e.printStackTrace();
									break;
								}
								new MakeProduct().execute();
							} while (false);
						}

					}
				}

		}
	}

	private class addIconProc extends AsyncTask<Void, Void, Void> {
		LoadingDialog m_dlgWait = null;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();

			if (m_dlgWait != null) {
				m_dlgWait.dismiss();
			}

			// A fresh non-cancelable loading dialog stays up until the icon is placed.
			m_dlgWait = new LoadingDialog(ApparelEditActivity.this);
			m_dlgWait.setCancelable(false);
			m_dlgWait.show();
		}

		@Override
		protected Void doInBackground(Void... params) {

			String mIconDir =  GlobalConst.LOCAL_APPAREL_ICON_DIR;

			GlobalFunction.MakeDirectory(mIconDir);

			ApparelPageTemplate p = mPageListTemplate.get(mCurPageIndex);
			ApparelInfo.ApparelPosInfo posinfo = getCurrentPosInfo(mCurPageIndex);

			// The new icon frame is cloned from the page's sample and downloaded from the fixed
			// icon host when the file is not stored locally.
			ApparelPageTemplate.IconFrame iconframe = p.NewIconSample.clone();
			iconframe.id = "deco_high";
			iconframe.filename = mNewIconName;

			File iconFile = new File(mIconDir + mNewIconName);

			if (iconFile.exists() == false) {
				String url = "https://files.example/poz30/resource/placard/icon_s2/" + mNewIconName;
				Utils.downloadFile(url, mIconDir + mNewIconName);
			}


			BitmapFactory.Options opts = new BitmapFactory.Options();
			// Decoding only the bounds gives the icon's pixel width and height without loading the
			// image.
			opts.inJustDecodeBounds = true;
			BitmapFactory.decodeFile(mIconDir + mNewIconName, opts);	// 좌우 비율 깨지지 않기 위해

			int imageWidth = opts.outWidth;
			int imageHeight = opts.outHeight;
			float r = 0.5f;
			float rWidth = p.getPageWidth();
			float rHeight = posinfo.editWidth;

			try {
				r = Float.parseFloat(mCurApparel.apparelInfo.object_fill_ratio);
				r /= 100;
			} catch (Exception e) {
				e.printStackTrace();
			}
			// Fits the icon to the fill ratio while keeping its shape: an icon no wider, relative
			// to its height, than the print area takes its height from the page, and a wider one
			// takes its width. With r 0.5 on a page 1000 by 1200 and a print area of 300 by 400, a
			// 200 by 100 icon gets width 500, height 250, x 250 and y 475.
			float iconRatio = (float) imageWidth / (float) imageHeight;
			float editRatio = posinfo.printWidth / posinfo.printHeight;


			if (iconRatio <= editRatio) {
				iconframe.height = p.getPageHeight() * r;
				iconframe.width = iconframe.height * iconRatio;
			} else {
				iconframe.width = p.getPageWidth() * r;
				iconframe.height = iconframe.width / iconRatio;
			}

			iconframe.x = p.getPageWidth() / 2 - (iconframe.width / 2);
			iconframe.y = p.getPageHeight() / 2 - (iconframe.height / 2);

			p.mListPageFrame.add(iconframe);

			String mBaseUrl = "https://files.example/poz30/resource/placard/icon_s2/";
			// Makes sure every icon frame on the page, old and new, has its file stored locally
			// before the pager is rebuilt.
			for (int i = 0; i < p.mListPageFrame.size(); i++) {

				// 2: icon frame
				if (p.mListPageFrame.get(i).pageType == ApparelPageTemplate.PageElement.TYPE_ICON_FRAME) {

					iconframe = (ApparelPageTemplate.IconFrame) p.mListPageFrame.get(i);

					File file = new File(mIconDir + iconframe.filename);
					if (file.exists() == false) {
						Utils.downloadFile(mBaseUrl + iconframe.filename, mIconDir + iconframe.filename);
					}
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
				} catch (IllegalArgumentException ex) {
				}
			}
			// Rebuilds the pager so the new icon shows, and refreshes titles for the current page.
			initApparel();

			onPageSelected(mCurPageIndex);
			setData();
		}
	}

	/**
	 * Fetches the current page's background and its icon files if they are not stored locally,
	 * then rebuilds the pager on the current page.
	 */
	private class downloadResource extends AsyncTask<Void, Void, Void> {
		LoadingDialog m_dlgWait = null;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();

			if (m_dlgWait != null) {
				m_dlgWait.dismiss();
			}

			m_dlgWait = new LoadingDialog(ApparelEditActivity.this);
			m_dlgWait.setCancelable(false);
			m_dlgWait.show();
		}

		@Override
		protected Void doInBackground(Void... params) {

			// Files are stored in the magnet background and icon folders and fetched from the
			// matching server paths.
			String mBackgroundDir = GlobalConst.LOCAL_MAGNET_BACKGROUND_DIR;
			String mIconDir = GlobalConst.LOCAL_MAGNET_ICON_DIR;

			GlobalFunction.MakeDirectory(mIconDir);

			String mBaseUrl = Utils.getServer(ApparelEditActivity.this) + "/download/magnet_s1/background/";
			String mIconUrl = Utils.getServer(ApparelEditActivity.this) + "/download/magnet_s1/icon/";

			ApparelPageTemplate p = mPageListTemplate.get(mCurPageIndex);
			String filename = p.getBackgroundImageName();

			File backgroundFile = new File(mBackgroundDir + filename);

			if (backgroundFile.exists() == false) {
				Utils.downloadFile(mBaseUrl + filename, mBackgroundDir + filename);
			}

			// Every icon frame on the page whose file is absent is downloaded before the pager is
			// rebuilt.
			for (int i = 0; i < p.mListPageFrame.size(); i++) {

				// 2: icon frame
				if (p.mListPageFrame.get(i).pageType == ApparelPageTemplate.PageElement.TYPE_ICON_FRAME) {

					ApparelPageTemplate.IconFrame iconframe = (ApparelPageTemplate.IconFrame) p.mListPageFrame.get(i);

					File file = new File(mIconDir + iconframe.filename);
					if (file.exists() == false) {
						Utils.downloadFile(mIconUrl + iconframe.filename, mIconDir + iconframe.filename);
					}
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
				} catch (IllegalArgumentException ex) {
				}
			}

			// The rebuild and title refresh run on the main thread once every file is stored.
			initApparel();

			onPageSelected(mCurPageIndex);
			setData();
		}
	}


}
