/*
 * Lets the user reorder, delete and add photo book spreads in a draggable grid, and returns the
 * new order to the caller. onCreate picks the book's config and paper entry and snapshots the
 * shared page template list and per-page photo lists. After an optional guide dialog, it waits
 * until the grid has a width and then starts loading. initView and AddPage queue one
 * ImageDownloaderTask per spread, and each finished thumbnail reports to mShowLoadingNumber, which
 * updates the progress text and finally swaps the loading layout for the grid. Saving returns
 * m_arrArrangedIndex, while a confirmed cancel writes the snapshots back into
 * PhotoBookEditActivity and mCurPhotoBook.
 */
package fenralix.app.newphotobook;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.alleno.ui.dragablegrid.DeleteDropZoneView;
import com.alleno.ui.dragablegrid.DraggableGridView;
import com.alleno.ui.dragablegrid.OnRearrangeListener;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Vector;

import fenralix.app.BaseActivity;
import fenralix.app.R;
import fenralix.app.data.PhotoBookFile;
import fenralix.app.dialog.Confirm2Dlg;
import fenralix.app.dialog.PageAddDelDlg;
import fenralix.app.photobook.DlgPhotoManageGuide;
import fenralix.app.utils.GlobalConst;
import fenralix.app.utils.GlobalFunction;

public class PhotoBookPageManageActivity extends BaseActivity{
	private static final String SCREEN_LABEL = "포토북 페이지 순서변경";
	DraggableGridView m_draggableGrid;
	SharedPreferences m_pref;
	/**
	 * Template indices in the order the grid currently shows them, one entry per grid view. The
	 * rearrange listener keeps it in step with the grid, and it is returned as REORDER_LIST on
	 * save.
	 */
	ArrayList<Integer> m_arrArrangedIndex = new ArrayList<Integer>();
	/**
	 * Design slot passed to each added page template; it cycles through 1 to 11.
	 */
	int m_nPage_order = 0;
	/**
	 * Static and read at the start of onCreate, so it must be assigned before this activity is
	 * launched.
	 */
	public static PhotoBookInfo mCurPhotoBook;
	private ArrayList<BookConfig> mAllBookConfigInfos;
	private BookConfig mBookconfig;
	private BookConfig.PaperInfo mSelPaperInfo;
	/**
	 * Index in mPageListTemplate of the newest template; AddPage increments it before using it for
	 * the new spread.
	 */
	int newItemNum;
	/**
	 * Snapshots hold the same template objects plus a fresh copy of each template's photo list, so
	 * onBackPressed can restore both shared lists after pages were added.
	 */
	Vector<NewPhotoBookPageTemplate> backupPageTemplateList = new Vector<NewPhotoBookPageTemplate>();
	ArrayList<ArrayList<PhotoBookFile>> backuplstPhotoFiles = new ArrayList<ArrayList<PhotoBookFile>>();

	Bitmap	mBmpCoverShadow;
	Bitmap	mBmpPageShadow;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.dicabook_pagemanage);
		
		m_pref = getSharedPreferences("fenralix_photo", Activity.MODE_PRIVATE);
		mAllBookConfigInfos = (ArrayList<BookConfig>) getIntent().getSerializableExtra("Bookconfiges");

		// When several configs match both size and cover, the last one wins. If none matches,
		// mBookconfig stays null and the paper lookup below is skipped.
		for(int i=0;i<mAllBookConfigInfos.size();i++){
			BookConfig bookconfig = mAllBookConfigInfos.get(i);
			if(bookconfig.size.equals(GlobalFunction.getPhotoBookSize(mCurPhotoBook.m_nProductType)) && bookconfig.cover.equals(GlobalFunction.getPhotoBookType(mCurPhotoBook.m_nProductType))){
				mBookconfig = bookconfig;
			}
		}
		if(mBookconfig != null){
			for(int j=0;j<mBookconfig.paperInfos.size();j++){
				BookConfig.PaperInfo paperInfo = mBookconfig.paperInfos.get(j);
				if(paperInfo.code.equals(mCurPhotoBook.m_nPaperType)){
					mSelPaperInfo = paperInfo;
				}
			}
		}
		
		// Continues the 1 to 11 slot cycle from the current page count: 24 pages gives 1, 30 gives
		// 7 and 46 wraps back to 1.
		m_nPage_order = (mCurPhotoBook.m_nPageCnt-24)%11+1;
		
		newItemNum = PhotoBookEditActivity.mPageListTemplate.size() - 1;
		// Copies each photo list into a new list, because AddPage and editing can change the
		// originals that a cancel must undo.
		for (int i = 0; i < PhotoBookEditActivity.mPageListTemplate.size(); i++) {
			NewPhotoBookPageTemplate pageTemplate = PhotoBookEditActivity.mPageListTemplate.get(i);
			backupPageTemplateList.add(pageTemplate);
			ArrayList<PhotoBookFile> lstPhotoFiles = new ArrayList<PhotoBookFile>();
			lstPhotoFiles.addAll(pageTemplate.mPhotoList);
			backuplstPhotoFiles.add(lstPhotoFiles);
		}
		m_draggableGrid = (DraggableGridView) findViewById(R.id.dragableGrid);
		
		m_draggableGrid.m_nCartType = 12;
		m_draggableGrid.m_nProduct = mCurPhotoBook.m_nProductType;
		m_draggableGrid.m_nPaper = mCurPhotoBook.m_nPaper;
		
		m_draggableGrid.enableStart = 0;
		m_draggableGrid.enableEnd = 0;
		m_draggableGrid.limitItem = 11;
		
		
		m_draggableGrid.bookPrice = GlobalFunction.getPhotoBookRayPlatePrice(mCurPhotoBook.m_nProductType, mBookconfig, mCurPhotoBook.m_nPaperType);
		m_draggableGrid.pagePrice = GlobalFunction.getPhotoBookRayPlatePagePrice(mCurPhotoBook.m_nProductType, mBookconfig, mCurPhotoBook.m_nPaperType);
		
		if(mCurPhotoBook.m_Design.discountEventFlag){
			m_draggableGrid.discountEventFlag = 1;
			m_draggableGrid.discountPrice = mCurPhotoBook.m_Design.discountEvent.discountPrice;
			m_draggableGrid.discountPagePrice = mCurPhotoBook.m_Design.discountEvent.pagePrice;
			m_draggableGrid.discountPremiumPagePrice = mCurPhotoBook.m_Design.discountEvent.premiumPagePrice;
		}else{
			m_draggableGrid.discountEventFlag = 0;
			m_draggableGrid.discountPrice = -1;
			m_draggableGrid.discountPagePrice = -1;
			m_draggableGrid.discountPremiumPagePrice = -1;
		}

		/*
		 * Set up delete drop zone
		 */
        DeleteDropZoneView dzv = (DeleteDropZoneView) findViewById(R.id.delete_view);
        dzv.setBackgroundResource(R.drawable.recycle_bin_btn);
        dzv.setHighlightDeleteDrawable(getResources().getDrawable(R.drawable.recycle_bin_btn_h));
        m_draggableGrid.setDeleteZone(dzv);
        // Deletion is offered only above 24 pages; AddPage turns the delete zone on once a spread
        // has been added.
        if (mCurPhotoBook.m_nPageCnt>24)
        	m_draggableGrid.showDeleteView();
		
		// 커버/페이지 그림자 이미지
		mBmpCoverShadow = BitmapFactory.decodeResource(getResources(), R.drawable.thema_cover_shadow);
		mBmpPageShadow = BitmapFactory.decodeResource(getResources(), R.drawable.thema_page_shadow);
		
		setListeners();
		
		SharedPreferences pref = getSharedPreferences("fenralix_photo", Activity.MODE_PRIVATE);
		// The guide is shown until the dialog reports mIsDirty on dismissal, which stores false
		// under this key.
		if (pref.getBoolean("photopage_manage_guide", true)){
			// 가이드 출력
			DlgPhotoManageGuide dlg = new DlgPhotoManageGuide(PhotoBookPageManageActivity.this, "PhotoBook");
			dlg.show();
			dlg.setOnDismissListener(new DialogInterface.OnDismissListener() {

				@Override
				public void onDismiss(DialogInterface d) {
					if (((DlgPhotoManageGuide)d).mIsDirty){
						SharedPreferences pref = getSharedPreferences("fenralix_photo", Activity.MODE_PRIVATE);
						SharedPreferences.Editor edit = pref.edit();
						edit.putBoolean("photopage_manage_guide", false);
						edit.commit();
					}
					// Loading starts only after the guide is closed, whether or not its flag was
					// saved.
					mGetWidHandler.sendEmptyMessage(0);
				}
			});
		}else{
			mGetWidHandler.sendEmptyMessage(0);
		}
	}

	@Override
	public void onStart() {
		super.onStart();

	}

	/**
	 * Re-posts itself every 50 ms until the grid has been laid out with a positive width, and only
	 * then starts the load sequence.
	 */
	private final Handler mGetWidHandler = new Handler(new Handler.Callback() {
		
		@Override
		public boolean handleMessage(Message msg) {
			if(m_draggableGrid.getWidth() <= 0){
				mGetWidHandler.sendEmptyMessageDelayed(0, 50);
			}else{
				mShowGridView.sendEmptyMessage(0);
			}
			return true;
		}
	});
	
	/**
	 * 로딩 숫자 현황
	 */
	private final Handler mShowLoadingNumber = new Handler(new Handler.Callback() {
		String strLoading = "포토북 페이지를 배치하는 중입니다 ";
		@Override
		public boolean handleMessage(Message msg) {
			// msg.what carries a progress count, sent as index + 1 by each finished
			// ImageDownloaderTask and as 0 by initView.
			final int pagenum = msg.what;
			runOnUiThread(new Runnable() {
				public void run() {
					if(findViewById(R.id.txtLoading) == null || PhotoBookEditActivity.mPageListTemplate == null){
						return;
					}
					// The shown count is capped at m_nPageCnt/2 - 1 (11 for a 24-page book), so
					// later indices never show more than the total.
					if(pagenum > mCurPhotoBook.m_nPageCnt/2 -1){
						((TextView)findViewById(R.id.txtLoading)).setText(strLoading+"("+(mCurPhotoBook.m_nPageCnt/2-1)+"/"+(mCurPhotoBook.m_nPageCnt/2-1)+")");
					}else{
						((TextView)findViewById(R.id.txtLoading)).setText(strLoading+"("+pagenum+"/"+(mCurPhotoBook.m_nPageCnt/2-1)+")");
					}
				}
			});
			
			// A count of size - 1 comes from the task for index size - 2, the last spread initView
			// queues. AsyncTask.execute runs tasks one after another on API 11 and later, so this
			// is normally the final initial thumbnail, and the grid is revealed then.
			if(msg.what == PhotoBookEditActivity.mPageListTemplate.size()-1){
	    		mShowGridView.sendEmptyMessage(2);
	    	}
			return false;
		}
	});
	
	/**
	 * 그리드뷰 보여줌
	 */
	private final Handler mShowGridView = new Handler(new Handler.Callback() {
		@Override
		public boolean handleMessage(Message msg) {
			// what 0 shows the loading layout and queues initView as what 1 behind it, so the
			// layout change is handled first. what 2 reverses the layouts and drops pending
			// messages on mloadingImageHandler.
			if(msg.what == 0){
				findViewById(R.id.layoutMain).setVisibility(View.GONE);
				findViewById(R.id.layoutLoading).setVisibility(View.VISIBLE);
				mShowGridView.sendEmptyMessage(1);
				mloadingImageHandler.sendEmptyMessage(0);
			}else if(msg.what == 1){
		        initView();
			}else if(msg.what == 2){
				// Stops if the activity's views can no longer be found by the time the last
				// thumbnail reports.
				if(findViewById(R.id.layoutMain) == null || findViewById(R.id.layoutLoading) == null){
					return true;
				}
				findViewById(R.id.layoutMain).setVisibility(View.VISIBLE);
				findViewById(R.id.layoutLoading).setVisibility(View.GONE);
				mloadingImageHandler.removeMessages(0);
			}
			return true;
		}
	});
	
	public void initView() {
		mShowLoadingNumber.sendEmptyMessage(0);
		// The first two templates and the last one stay out of the grid. For 14 templates, indices
		// 2 to 12 become 11 grid items, and m_arrArrangedIndex starts as 2 through 12.
		for (int i = 2; i < PhotoBookEditActivity.mPageListTemplate.size()-1; i++) {
				ImageView img = new ImageView(this);
				m_draggableGrid.addView(img);
				new ImageDownloaderTask(img, i).execute(PhotoBookEditActivity.mPageListTemplate.get(i));
				m_arrArrangedIndex.add(i);
		}
		// Hides the add button once the spread count reaches half the paper's maximum, e.g. 25
		// spreads when max is "50".
		if(m_arrArrangedIndex.size()>=Integer.valueOf(mSelPaperInfo.max)/ 2){
			findViewById(R.id.btnAddPage).setVisibility(View.INVISIBLE);
		}
	}	
	
	/**
	 * Called on the task's worker thread. It renders the page through GlobalFunction and draws it
	 * onto a bitmap one quarter taller, whose bottom strip holds the caption. index must be the
	 * template's position in mPageListTemplate, because it chooses both the label and the page
	 * numbers.
	 */
	public Bitmap getThumbnail(Context context, NewPhotoBookPageTemplate pageTemplate, int index) {
		Paint	paint = new Paint();
		paint.setStrokeWidth(1);
		paint.setTextAlign(Paint.Align.CENTER);
		paint.setStyle(Paint.Style.FILL_AND_STROKE);
		paint.setAntiAlias(true);
		paint.setTextSize(15);
		paint.setColor(Color.WHITE);
		
		Bitmap bmpThumBase = GlobalFunction.getNewPhotoBookPage(this, mCurPhotoBook, pageTemplate, PhotoBookEditActivity.mPageListTemplate.get(0), 4);
		// For a 200 px high page render, the result is 250 px high, leaving a 50 px caption strip.
		Bitmap mBitmap = Bitmap.createBitmap(bmpThumBase.getWidth(), bmpThumBase.getHeight() + bmpThumBase.getHeight() / 4, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(mBitmap);
		Drawable dr = new BitmapDrawable(bmpThumBase);
		dr.setBounds(0, 0, bmpThumBase.getWidth(), bmpThumBase.getHeight());
		dr.draw(canvas);

		// The strip has two halves: a light grey band of height/8 directly under the page, then a
		// darker band inset 5 px on each side. Text baselines sit 4 px above the bottom.
		Rect rect = new Rect(0, bmpThumBase.getHeight(), bmpThumBase.getWidth(), bmpThumBase.getHeight() + bmpThumBase.getHeight() / 8);
		Paint paint1 = new Paint();
		paint1.setStyle(Paint.Style.FILL_AND_STROKE);
		paint1.setColor(Color.rgb(206, 206, 206));
		canvas.drawRect(rect, paint1);
		Rect rect2 = new Rect(5, bmpThumBase.getHeight() + bmpThumBase.getHeight() / 8, bmpThumBase.getWidth() - 5, bmpThumBase.getHeight()
				+ bmpThumBase.getHeight() / 4);
		Paint paint2 = new Paint();
		paint2.setStyle(Paint.Style.FILL_AND_STROKE);
		paint2.setColor(Color.rgb(171, 171, 171));
		canvas.drawRect(rect2, paint2);
		if (PhotoBookEditActivity.mPageListTemplate.get(index).mPageType == 1) {
			canvas.drawText("커버", bmpThumBase.getWidth() / 2, bmpThumBase.getHeight() + bmpThumBase.getHeight() / 4 - 4, paint);
		} else if (PhotoBookEditActivity.mPageListTemplate.get(index).mPageType == 2) {
				canvas.drawText("프롤로그", bmpThumBase.getWidth() / 2, bmpThumBase.getHeight() + bmpThumBase.getHeight() / 4 - 4, paint);
		} else if (PhotoBookEditActivity.mPageListTemplate.get(index).mPageType == 3) {
			canvas.drawText("에필로그", bmpThumBase.getWidth() / 2, bmpThumBase.getHeight() + bmpThumBase.getHeight() / 4 - 4, paint);
		}else{
			// Each spread shows two page numbers, so index 2 is labelled 02 and 03 and index 5 is
			// labelled 08 and 09.
			String pageNumLeft = String.format("%02d", index*2-2);
			String pageNumRight = String.format("%02d", index*2-1);
			// Templates added after the snapshot are numbered two pages lower. With 14 snapshot
			// templates, index 14 shows 24 and 25 instead of 26 and 27.
			if(index >= backupPageTemplateList.size()){
				pageNumLeft = String.format("%02d", index*2-2-2);
				pageNumRight = String.format("%02d", index*2-2-1);
			}
			
			canvas.drawText(pageNumLeft, bmpThumBase.getWidth()/4, bmpThumBase.getHeight() + bmpThumBase.getHeight() / 4 - 4, paint);
			canvas.drawText(pageNumRight, bmpThumBase.getWidth()/4*3, bmpThumBase.getHeight() + bmpThumBase.getHeight() / 4 - 4, paint);
		}
		// The base render has already been drawn into mBitmap, so its memory is freed straight
		// away.
		bmpThumBase.recycle();
		return mBitmap;
	}

	private void setListeners() {
		findViewById(R.id.btnBack).setVisibility(View.VISIBLE);
		findViewById(R.id.btnBack).setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				onBackPressed();
			}
		});
		
		// The initial add button state uses the stored page count; later updates use the spread
		// count in m_arrArrangedIndex.
		if(mCurPhotoBook.m_nPageCnt>=Integer.valueOf(mSelPaperInfo.max)){
			findViewById(R.id.btnAddPage).setVisibility(View.INVISIBLE);
		}else
			findViewById(R.id.btnAddPage).setVisibility(View.VISIBLE);
		
		findViewById(R.id.btnAddPage).setOnClickListener(new View.OnClickListener() {
			
			public void onClick(View v) {
				if(m_pref.getBoolean("photobook_pageadd_alarm", true)){
					// Page counts before and after adding, from spreads plus one: 11 spreads give
					// 24 pages now and 26 after.
					int pagecnt = (m_arrArrangedIndex.size()+1)*2;
					int addPagecnt = ((m_arrArrangedIndex.size()+1)*2)+2;
					int bookpagePrice = 0;
					int addBookpagePrice = 0;
					
					if(mCurPhotoBook.m_Design.discountEventFlag){
						int discountPrice = 0;
						// A discount field of -1 means no event value, and the regular price from
						// GlobalFunction is used instead.
						if(mCurPhotoBook.m_Design.discountEvent.discountPrice != -1){
							bookpagePrice += mCurPhotoBook.m_Design.discountEvent.discountPrice;
							discountPrice += mCurPhotoBook.m_Design.discountEvent.discountPrice;
						}else{
							bookpagePrice += GlobalFunction.getPhotoBookPrice(PhotoBookPageManageActivity.this, mCurPhotoBook.m_nProductType);
							discountPrice += GlobalFunction.getPhotoBookPrice(PhotoBookPageManageActivity.this, mCurPhotoBook.m_nProductType);
						}
						// Premium paper "pp" is charged at premiumPagePrice and other papers at
						// pagePrice. Each pair of pages beyond 24 adds one page price, so 26 pages
						// add one unit.
						if(GlobalConst.PAPER_PARAMETERS[mCurPhotoBook.m_nPaper].equals("pp")){
							if(mCurPhotoBook.m_Design.discountEvent.premiumPagePrice == -1){
								bookpagePrice += (GlobalFunction.getPhotoBookPagePrice(PhotoBookPageManageActivity.this, mCurPhotoBook.m_nProductType, mCurPhotoBook.m_nPaper)) * (pagecnt-24)/2;
								discountPrice += GlobalFunction.getPhotoBookPagePrice(PhotoBookPageManageActivity.this, mCurPhotoBook.m_nProductType, mCurPhotoBook.m_nPaper) * (addPagecnt-24)/2;
							}else{
								bookpagePrice += ((pagecnt-24)/2) * mCurPhotoBook.m_Design.discountEvent.premiumPagePrice;
								discountPrice += ((addPagecnt-24)/2) * mCurPhotoBook.m_Design.discountEvent.premiumPagePrice;
							}
						}else{
							if(mCurPhotoBook.m_Design.discountEvent.pagePrice == -1){
								bookpagePrice += (GlobalFunction.getPhotoBookPagePrice(PhotoBookPageManageActivity.this, mCurPhotoBook.m_nProductType, mCurPhotoBook.m_nPaper)) * (pagecnt-24)/2;
								discountPrice += GlobalFunction.getPhotoBookPagePrice(PhotoBookPageManageActivity.this, mCurPhotoBook.m_nProductType, mCurPhotoBook.m_nPaper) * (addPagecnt-24)/2;
							}else{
								bookpagePrice += ((pagecnt-24)/2) * mCurPhotoBook.m_Design.discountEvent.pagePrice;
								discountPrice += ((addPagecnt-24)/2) * mCurPhotoBook.m_Design.discountEvent.pagePrice;
							}
						}
						addBookpagePrice = discountPrice;
					}else{
						// Without an event, both totals are the base price plus one page price per
						// two pages beyond 24, taken from the resolved config and paper type.
						bookpagePrice = GlobalFunction.getPhotoBookRayPlatePrice(mCurPhotoBook.m_nProductType, mBookconfig, mCurPhotoBook.m_nPaperType) + (GlobalFunction.getPhotoBookRayPlatePagePrice(mCurPhotoBook.m_nProductType, mBookconfig, mCurPhotoBook.m_nPaperType) * (pagecnt-24)/2);
						addBookpagePrice = GlobalFunction.getPhotoBookRayPlatePrice(mCurPhotoBook.m_nProductType, mBookconfig, mCurPhotoBook.m_nPaperType)+ (GlobalFunction.getPhotoBookRayPlatePagePrice(mCurPhotoBook.m_nProductType, mBookconfig, mCurPhotoBook.m_nPaperType) * (addPagecnt-24)/2);
					}
					
					PageAddDelDlg dlg = new PageAddDelDlg(PhotoBookPageManageActivity.this, "페이지를 추가합니다.", pagecnt+"P", bookpagePrice+"원", addPagecnt+"P", addBookpagePrice+"원", "적용", "취소", false);
					dlg.show();
					dlg.setOnDismissListener(new DialogInterface.OnDismissListener() {

						@Override
						public void onDismiss(DialogInterface d) {
							PageAddDelDlg dlg = (PageAddDelDlg) d;
							// Choosing not to show the alarm again also confirms the add.
							// Otherwise the page is added only if the dialog reports mIsDirty.
							if (dlg.mIsNoShow){
								SharedPreferences.Editor edit = m_pref.edit();
								edit.putBoolean("photobook_pageadd_alarm", false);
								edit.commit();
								AddPage();
							}else{
								if (dlg.mIsDirty){
									AddPage();
								}
							}
						}
					});
				}else{
					AddPage();
				}
			}
		});

		((Button) findViewById(R.id.btnSave)).setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				Intent reorderData = new Intent();
				// The caller gets the index order only. Pages added here are already in the shared
				// template and photo lists.
				reorderData.putExtra("REORDER_LIST", m_arrArrangedIndex);
				setResult(Activity.RESULT_OK, reorderData);
				finish();
			}
		});

		findViewById(R.id.btnCancel).setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				onBackPressed();
			}
		});

		m_draggableGrid.setOnRearrangeListener(new OnRearrangeListener() {
			public void onRearrange(boolean isDeleted, int deleteIndex) {
				if (m_arrArrangedIndex.isEmpty()) {
					return;
				}
                // Removes the same position from m_arrArrangedIndex that the grid removed, and
                // shows the add button again because the book is now below its limit.
                if (isDeleted) {
            		findViewById(R.id.btnAddPage).setVisibility(View.VISIBLE);
                	m_arrArrangedIndex.remove(deleteIndex);
                }
			}
			public void onRearrange(int oldIndex, int newIndex) {
				if (m_arrArrangedIndex.isEmpty()) {
					return;
				}
				// Moving removes and reinserts at the target position, so [2,3,4,5] moved from 0
				// to 2 becomes [3,4,2,5].
				Integer temp = m_arrArrangedIndex.remove(oldIndex);
				if (oldIndex < newIndex) {
					m_arrArrangedIndex.add(newIndex, temp);
				} else {
					m_arrArrangedIndex.add(newIndex, temp);
				}
			}
		});
	}
	
	@Override
	public void onBackPressed() {
		final Confirm2Dlg dlg = new Confirm2Dlg(this, "취소하고 포토북 편집으로\n이동하시겠습니까?", "예", "아니오");
		dlg.setOnDismissListener(new DialogInterface.OnDismissListener() {
			@Override
			public void onDismiss(DialogInterface d) {
				// Restoring the snapshot drops any templates and photo lists that AddPage appended
				// and undoes changes to the copied photo lists.
				if (dlg.mIsDirty) {
					PhotoBookEditActivity.mPageListTemplate = backupPageTemplateList;
					mCurPhotoBook.m_lstPhotoFiles = backuplstPhotoFiles;
					setResult(Activity.RESULT_CANCELED);
					finish();
				} 
			}
		});
		dlg.show();
	}
	
	void AddPage(){
		// Creates a spread template for the current design slot in the book's design and product
		// type.
		NewPhotoBookPageTemplate pageTemplate = new NewPhotoBookPageTemplate(this, 7, mCurPhotoBook.m_Design, mCurPhotoBook.m_nProductType, m_nPage_order);
		
		ArrayList<PhotoBookFile> lstPhotoFiles = new ArrayList<PhotoBookFile>();
		lstPhotoFiles.clear();
		// Adds one empty photo slot per image frame, so the template and the book's photo list
		// both have as many entries as the page has frames.
		for (int k=0;k<pageTemplate.mListImageFrame.size();k++){
			pageTemplate.mPhotoList.add(null);
			lstPhotoFiles.add(null);
		}
		// Appending to both shared lists keeps the template and photo list at the same index,
		// newItemNum after the increment.
		mCurPhotoBook.m_lstPhotoFiles.add(lstPhotoFiles);
		PhotoBookEditActivity.mPageListTemplate.add(pageTemplate);
		newItemNum++;
		ImageView img = new ImageView(this);
		m_draggableGrid.addView(img);
		new ImageDownloaderTask(img, newItemNum).execute(pageTemplate);
		m_arrArrangedIndex.add(newItemNum);
		
		// Advances the slot cyclically: 5 becomes 6 and 11 becomes 1.
		m_nPage_order = (m_nPage_order % 11)+1;
		
		// Hides the add button once the page count including covers reaches the paper maximum,
		// e.g. 24 spreads give 50 pages for a max of 50.
		if((m_arrArrangedIndex.size()+1)*2>=Integer.valueOf(mSelPaperInfo.max))
			findViewById(R.id.btnAddPage).setVisibility(View.INVISIBLE);
        m_draggableGrid.showDeleteView();
	}

	class ImageDownloaderTask extends AsyncTask<NewPhotoBookPageTemplate, Void, Bitmap> {
		/**
		 * Holds the view weakly, so a pending task does not keep the grid item alive after the
		 * activity is gone.
		 */
		private final WeakReference<ImageView> imageViewReference;
		int index;
		public ImageDownloaderTask(ImageView imageView, int index) {
			imageViewReference = new WeakReference<ImageView>(imageView);
			this.index = index;
		}

		@Override
		// Builds the page thumbnail on the worker thread
		protected Bitmap doInBackground(NewPhotoBookPageTemplate... params) {
			return getThumbnail(PhotoBookPageManageActivity.this, params[0], index);
		}

		@Override
		// Sets the thumbnail on the imageView
		protected void onPostExecute(Bitmap bitmap) {

			// A cancelled task is treated like a failed render and gets the no_image placeholder.
			if (isCancelled()) {
				bitmap = null;
			}

			if (imageViewReference != null) {
				ImageView org_imageView = imageViewReference.get();
				if (org_imageView != null) {
					if (bitmap != null) {
						org_imageView.setImageBitmap(bitmap);
					} else {
						Drawable placeholder = org_imageView.getContext().getResources().getDrawable(R.drawable.no_image);
						org_imageView.setImageDrawable(placeholder);
					}
				}
			}
			// Reports progress even when the placeholder was used, so the loading screen can still
			// reach its end.
			mShowLoadingNumber.sendEmptyMessage(index+1);
		}
	}
}
