/*
 * Runs the photo book editing screen, and a read-only preview of it. It reads a PhotoBook from the
 * launching intent and pages through the static mPageListTemplate list in a ViewPager, using
 * PhotoBookPageAdapter. Toolbar dialogs and sub-activities change the current page or a range of
 * pages in place. Each change then calls changePhotoBookPage, which hands the book back to the
 * adapter, refreshes it and updates which toolbar buttons are enabled. mCurPageIndex is set in
 * onPageSelected and read when each dialog is dismissed. Saving renders the cover to a PNG on a
 * background task and then offers the cart.
 */
package fenralix.app.photobook;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Canvas;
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
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import androidx.viewpager.widget.ViewPager;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Vector;

import fenralix.app.BaseFragmentActivity;
import fenralix.app.CartActivity;
import fenralix.app.MainHomeActivity;
import fenralix.app.R;
import fenralix.app.data.PageTemplate;
import fenralix.app.data.PhotoBook;
import fenralix.app.data.PhotoBookFile;
import fenralix.app.data.SimpleTextFrame;
import fenralix.app.dialog.CartConfirmDlg;
import fenralix.app.dialog.EmptyFrameDlg;
import fenralix.app.dialog.HelpLayoutDialog;
import fenralix.app.dialog.LoadingDialog;
import fenralix.app.dialog.SaveConfirmDlg;
import fenralix.app.utils.GlobalConst;
import fenralix.app.utils.GlobalFunction;
import fenralix.app.utils.Utils;

public class PhotoBookCurlActivity extends BaseFragmentActivity implements View.OnClickListener, View.OnTouchListener, ViewPager.OnPageChangeListener {
	
	private static final String SCREEN_LABEL = "포토북 편집";
	
	/**
	 * Request codes sent with startActivityForResult and matched in onActivityResult. They are
	 * mutable statics, and each branch there is picked by comparing against them, so the values
	 * must stay distinct.
	 */
	public static int REQ_CODE_PAGE_ORDER		= 10;    
	public static int REQ_CODE_PHOTO_ORDER		= 11;    
	public static int REQ_CODE_SEL_PHOTO		= 15;    
	public static int REQ_CODE_EDIT_LEFTPHOTO	= 17;
	public static int REQ_CODE_EDIT_RIGHTPHOTO	= 18;	
	public static int REQ_CODE_INPUT_LEFT_TEXT			= 19;
	public static int REQ_CODE_INPUT_RIGHT_TEXT			= 20;		
	public static int REQ_CODE_INPUT_TEXT				= 21;	
	public static int REQ_CODE_CHANGE_PHOTO				= 22;		
	
	public ViewPager viewPager;
	public PhotoBook mCurPhotoBook = null;
	
	/**
	 * Index of the spread the pager shows. onPageSelected sets it, and the dialog dismiss
	 * listeners read it when they run, not when their dialog opened.
	 */
	int mCurPageIndex = 0;	
	/**
	 * Static, so the list is shared across instances. In preview mode onCreate fills it through
	 * initPhotoBook; otherwise it keeps whatever value it already held. Saving renders the cover
	 * from index 0, and the apply-to-all loops cover indexes 2 through size-2.
	 */
	static public Vector<PageTemplate> mPageListTemplate;
	
	boolean mPreview = false;
	public Button mBtnSetBackground, mBtnSetRotate;
	public Button mBtnSetBackgroundDesign;
	public Button mBtnSetBorder;
	
	public boolean isFirstText = true;
	public boolean is_NEWMAKE = false;
	
        /**
         * Minimum pixel size. These defaults stay in force for any cover type that onCreate does
         * not list.
         */
        int MIN_WIDTH = 750;
        int MIN_HEIGHT = 1050;

        PhotoBookPageAdapter mPagerAdapter;
        private static final int DIALOG_REALLY_EXIT_ID = 7;

	public String mPrevFontPath = "nanumgothic";
        /**
         * Debounce flag for the next and previous page buttons. A tap clears it, and goEnable sets
         * it again 100 ms later.
         */
        public boolean btnGoEnable = true;

        /** Called when the activity is first created. */
	@Override
	public void onCreate( Bundle savedInstanceState ) {
		super.onCreate(savedInstanceState);
				
		setContentView(R.layout.photobookedit);
			
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		
		// The book and the new-book flag come from intent extras. The cover-type check below reads
		// the book right away.
		mCurPhotoBook = (PhotoBook)getIntent().getSerializableExtra("PHOTO_BOOK");
		is_NEWMAKE = getIntent().getBooleanExtra("NEW_MAKE", false);
		
		// 사이즈 확인...
		if( mCurPhotoBook.m_nCoverType == 2 ){
			MIN_WIDTH = 900;
			MIN_HEIGHT = 1200;
		}else if( mCurPhotoBook.m_nCoverType == 7 ){
			MIN_WIDTH = 900;
			MIN_HEIGHT = 1200;
		}else if( mCurPhotoBook.m_nCoverType == 3 ){
			MIN_WIDTH = 1200;
			MIN_HEIGHT = 1200;
		}else if( mCurPhotoBook.m_nCoverType == 9 ) {
			MIN_WIDTH = 1200;
			MIN_HEIGHT = 1200;
		}else if( mCurPhotoBook.m_nCoverType == 5 ){
			MIN_WIDTH = 1500;
			MIN_HEIGHT = 1500;
		}else if( mCurPhotoBook.m_nCoverType == 8 ){
			MIN_WIDTH = 1800;
			MIN_HEIGHT = 1800;	    	
		}else if( mCurPhotoBook.m_nCoverType == 6 ){
			MIN_WIDTH = 900;
			MIN_HEIGHT = 900;	    			
		}else if( mCurPhotoBook.m_nCoverType == 4 ){
			MIN_WIDTH = 900;
			MIN_HEIGHT = 900;	    				    		
		}
		
    	
    	mPreview = getIntent().getBooleanExtra("PREVIEW", false);

		findViewById(R.id.btnBack).setOnClickListener(this);
		findViewById(R.id.btnManagePhoto).setOnClickListener(this);
		findViewById(R.id.btnRotateImage).setOnClickListener(this);
		findViewById(R.id.btnSetBackgroundDesign).setOnClickListener(this);
		findViewById(R.id.btnSetBorder).setOnClickListener(this);
		findViewById(R.id.btnWriteText).setOnClickListener(this);
		findViewById(R.id.btnSetTakenDate).setOnClickListener(this);
		findViewById(R.id.btnSave).setOnClickListener(this);
		findViewById(R.id.btnNext).setOnClickListener(this);
                findViewById(R.id.btnGoNextPage).setOnClickListener(this);
                findViewById(R.id.btnGoPrevPage).setOnClickListener(this);


		// Preview hides every editing button and builds the static page list from the book. It
		// also relabels the title and the save button, so that button leads to the cart instead of
		// saving.
		if( mPreview ) {
			findViewById(R.id.btnRotateImage).setVisibility(View.INVISIBLE);
			findViewById(R.id.btnSetBackground).setVisibility(View.INVISIBLE);
			findViewById(R.id.btnSetBackgroundDesign).setVisibility(View.INVISIBLE);
			findViewById(R.id.btnSetBorder).setVisibility(View.INVISIBLE);
			findViewById(R.id.btnWriteText).setVisibility(View.INVISIBLE);
			findViewById(R.id.btnSetTakenDate).setVisibility(View.INVISIBLE);
			findViewById(R.id.btnManagePhoto).setVisibility(View.INVISIBLE);			
			
			mPageListTemplate = mCurPhotoBook.initPhotoBook(this, mCurPhotoBook.m_isLocal, false, false);
			((TextView)findViewById(R.id.txtDetailTitle)).setText("포토북 미리보기");
			((Button)findViewById(R.id.btnSave)).setText("장바구니");
		}
		
		mBtnSetBackground = (Button)findViewById(R.id.btnSetBackground);
		mBtnSetBackground.setOnClickListener(this);

		mBtnSetRotate = (Button)findViewById(R.id.btnRotateImage);
		mBtnSetBackgroundDesign = (Button)findViewById(R.id.btnSetBackgroundDesign);
		mBtnSetBorder = (Button)findViewById(R.id.btnSetBorder);
		
		viewPager = (ViewPager)findViewById(R.id.viewpager);		
			

		// With no pages there is nothing to show, so the screen goes home and skips adapter setup
		// and the frame reset below.
		if( mPageListTemplate == null || mPageListTemplate.size() < 1 || mCurPhotoBook == null ){
			GoMainHome();
			return;
		}		
				

		
		initPhotoBook();
		
		// Zeroes the override frame position and size on every placed photo, so no stale values
		// carry into this session. btnSave writes these fields again, but only for frames marked
		// edited. Null entries are empty frames and are skipped.
		for( int j = 0; j < mPageListTemplate.size(); j++ ){
			for( int k = 0; k < mPageListTemplate.get(j).mPhotoList.size(); k++ ){
					if( mPageListTemplate.get(j).mPhotoList.get(k) != null ){	// empty frame인 경우를 체크
						mPageListTemplate.get(j).mPhotoList.get(k).otherFrameWidth = 0f;
						mPageListTemplate.get(j).mPhotoList.get(k).otherFrameHeight = 0f;						
						mPageListTemplate.get(j).mPhotoList.get(k).otherFrameX = 0f;
						mPageListTemplate.get(j).mPhotoList.get(k).otherFrameY = 0f;
					}
			}
		}						
	}

	@Override
	public void onStart(){
		super.onStart();
	}	
			
	// 포토북앨범 초기화 작업
	private void initPhotoBook() {
		// Builds a new adapter over the current page list and book, then returns the pager to
		// mCurPageIndex. onActivityResult calls this again after rebuilding the whole photo order.
		mPagerAdapter  = new PhotoBookPageAdapter(getSupportFragmentManager(), mPageListTemplate.size(), this, mCurPhotoBook, viewPager, mPreview);		
		viewPager.setAdapter(mPagerAdapter);		
		viewPager.setOnPageChangeListener(this);		
		viewPager.setCurrentItem(mCurPageIndex);		
		
		SetBottomButtons();
	}
	
	// 편집된 앨범 페이지 반영
	private void changePhotoBookPage(){
		// The adapter is null until initPhotoBook has run. Until then an edit changes the
		// templates but nothing is pushed to the pager.
		if( mPagerAdapter != null ){
			mPagerAdapter.resetCurPhotoBook(mCurPhotoBook);		
			mPagerAdapter.notifyDataSetChanged();
			SetBottomButtons();
		}
	}
	
	@Override
	public void onPause(){
		super.onPause();
	}	
	
	@Override
	public void onResume(){
		super.onResume();
	}	

	/**
	 * In edit mode, shows a confirmation about leaving without saving. In preview mode nothing
	 * happens.
	 */
	public void back() {
		if( !mPreview ) {
			final SaveConfirmDlg dlg = new SaveConfirmDlg(this, "편집중이던 내용을 저장하지 않고 \n커버 설정으로 이동하시겠습니까?");
			dlg.show();
			dlg.setOnDismissListener(new DialogInterface.OnDismissListener()
			{
				@Override
				public void onDismiss(DialogInterface dialog)
				{
					boolean mIsDirty = ((SaveConfirmDlg)dialog).mIsDirty;
				}
			});
		}				
	}

	@Override
	public void onClick( View v )
	{
		switch( v.getId() )
		{
		case R.id.btnBack:
			back();
			break;
                // Taps that arrive while btnGoEnable is false are dropped, so taps closer than 100
                // ms apart move at most one page. On the last page an alert is shown instead. The
                // early return still schedules goEnable, so the button re-arms.
                case R.id.btnGoNextPage:
                        if (!btnGoEnable) {
                            break;
                        }
                        btnGoEnable = false;

		    	if (mCurPageIndex == mPageListTemplate.size()-1) {
		    		ShowAlertDialog("마지막 페이지 입니다");
                                goEnable.sendEmptyMessageDelayed(0, 100);
		    		return;
		    	}else if (mCurPageIndex < mPageListTemplate.size()-1) {
		    		viewPager.setCurrentItem(mCurPageIndex+1);
		    	}
                        goEnable.sendEmptyMessageDelayed(0, 100);
                        break;

                // Mirror of the next-page case. Index 0 shows an alert instead of moving, and both
                // paths re-arm the button after 100 ms.
                case R.id.btnGoPrevPage:
                        if (!btnGoEnable) {
                            break;
                        }
                        btnGoEnable = false;

                    if (mCurPageIndex == 0) {
                        ShowAlertDialog("첫 페이지 입니다");
                        goEnable.sendEmptyMessageDelayed(0, 100);
                        return;
                    }else if (mCurPageIndex > 0) {
                        viewPager.setCurrentItem(mCurPageIndex-1);
                    }
                        goEnable.sendEmptyMessageDelayed(0, 100);
                        break;

		// Opens the order dialog at the bottom right and tints the button while the dialog is
		// open. On dismiss, mType 1 starts photo management and mType 2 starts page reordering,
		// each with the current book. Their results return under REQ_CODE_PHOTO_ORDER and
		// REQ_CODE_PAGE_ORDER.
		case R.id.btnManagePhoto: { // 사진 순서 변경하기

			final DlgSetOrder order = new DlgSetOrder(this);
			Window window = order.getWindow();			
			window.setGravity(Gravity.RIGHT|Gravity.BOTTOM);	
			WindowManager.LayoutParams wl = window.getAttributes();           
	        // Offsets of 40 dp up and 5 dp in from the right edge, converted to pixels for the
	        // window layout params.
	        wl.y = GlobalFunction.dip2px(this, 40);
	        wl.x = GlobalFunction.dip2px(this, 5);
	        window.setAttributes(wl);			
			
			order.show();
			
			Button btn = (Button)findViewById(R.id.btnManagePhoto); 
			btn.setTextColor(Color.parseColor("#009ce1"));
			
			order.setOnDismissListener(new DialogInterface.OnDismissListener(){
				@Override
				public void onDismiss(DialogInterface dialog) {
					
					Button btn = (Button)findViewById(R.id.btnManagePhoto); 
					btn.setTextColor(Color.parseColor("#000000"));									
					
					DlgSetOrder order = (DlgSetOrder)dialog;
					
					if( order.mType == 1 ){
						// 포토북 추가사진 삭제 
						Intent intent = new Intent(PhotoBookCurlActivity.this, PhotoBookPhotoManageActivity.class);
						intent.putExtra("PHOTO_BOOK", mCurPhotoBook);
						startActivityForResult(intent, REQ_CODE_PHOTO_ORDER);						
					}else if( order.mType == 2 ){
						// 페이지 순서 변경
						Intent intent = new Intent(PhotoBookCurlActivity.this, PhotoBookPageManageActivity.class);
						intent.putExtra("PHOTO_BOOK", mCurPhotoBook);
						startActivityForResult(intent, REQ_CODE_PAGE_ORDER);
					}
					
				}				
			});
		}
		break;
			
		case R.id.btnNext:
			// A book with status -2 stops here with a toast asking the user to save first.
			if( mCurPhotoBook.m_nStatus == -2 ) {
				Toast.makeText(PhotoBookCurlActivity.this, "편집중인 포토북을 저장해 주십시오", Toast.LENGTH_SHORT).show();
				return;
			}
			
			break;	
			
		case R.id.btnSave:
		{
			
			// In preview the save button was relabelled as the cart button, so it opens the cart
			// and closes this screen without saving anything.
			if( mPreview ) {
				startActivity(new Intent(this, CartActivity.class));
				finish();
				overridePendingTransition(0, 0);					
				break;
			}

			// 비어있는 사진 체크
			boolean is_empty = false;
			int empty_i = -1;
			
			for( int j = 0; j < mPageListTemplate.size(); j++ ){
				for( int k = 0; k < mPageListTemplate.get(j).mPhotoList.size(); k++ ){
					
					if( mPageListTemplate.get(j).mPhotoList.get(k) == null ){
						is_empty = true;
						empty_i = j;
						break;
					}else{
						// mListImageFrame is indexed in step with mPhotoList, so image frame k
						// holds photo k.
						if( mPageListTemplate.get(j).mListImageFrame.get(k).mIsEdited == true ) {
							mPageListTemplate.get(j).mPhotoList.get(k).otherFrameX = mPageListTemplate.get(j).mListImageFrame.get(k).x;
							mPageListTemplate.get(j).mPhotoList.get(k).otherFrameY = mPageListTemplate.get(j).mListImageFrame.get(k).y;							
							mPageListTemplate.get(j).mPhotoList.get(k).otherFrameWidth = mPageListTemplate.get(j).mListImageFrame.get(k).width;
							mPageListTemplate.get(j).mPhotoList.get(k).otherFrameHeight = mPageListTemplate.get(j).mListImageFrame.get(k).height;						
						}else{
							mPageListTemplate.get(j).mPhotoList.get(k).otherFrameX = 0;
							mPageListTemplate.get(j).mPhotoList.get(k).otherFrameY = 0;
							mPageListTemplate.get(j).mPhotoList.get(k).otherFrameWidth = 0;
							mPageListTemplate.get(j).mPhotoList.get(k).otherFrameHeight = 0;
						}
					}
				}
				
				if( is_empty ) {
					break;
				}
			}
			
			// The save task starts only when no empty frame was found. Otherwise the warning
			// dialog is shown, and on dismiss the pager moves to the page holding the first empty
			// frame. For example, an empty frame on page 4 sets mCurPageIndex to 4, and closing
			// the dialog shows page 4.
			if( empty_i == -1 ) {
				new TaskSavePhotoBook().execute();
				
			} else { // 빈 사진의 위치를 찾아서 보여줌. 
				mCurPageIndex = empty_i;
				
				final EmptyFrameDlg dlg = new EmptyFrameDlg(this);					
				dlg.setOnDismissListener(new DialogInterface.OnDismissListener()
				{
					@Override
					public void onDismiss(DialogInterface dialog)
					{						
						viewPager.setCurrentItem(mCurPageIndex);						
					}
				});					
				dlg.show();
			}
		}
		break;
		// Changes the page layout. DlgSetLayout opens for the current page and cover type. On
		// dismiss with a selection, the chosen layout XML replaces the frames of either a range of
		// pages or the current page. Captions and photo subtitles are carried over into the new
		// frames, and the pager is then refreshed.
		case R.id.btnSetBackground:
		{
			PageTemplate pageTemplate = (PageTemplate)mPageListTemplate.get(mCurPageIndex);
			
			final DlgSetLayout layout = new DlgSetLayout(this, pageTemplate, mCurPhotoBook.m_nCoverType);
			Window window = layout.getWindow();
			window.setGravity(Gravity.CENTER);
			WindowManager.LayoutParams wl = window.getAttributes();           
	        wl.y = GlobalFunction.dip2px(this, 40);
	        window.setAttributes(wl);	        			
				        
			((Button)findViewById(R.id.btnSetBackground)).setTextColor(Color.parseColor("#009ce1"));
			layout.show();						
			
			layout.setOnDismissListener(new DialogInterface.OnDismissListener(){
				@Override
				public void onDismiss(DialogInterface dialog) {		
					findViewById(R.id.btnSetBackgroundDesign).setClickable(true);
					
					final DlgSetLayout layout = (DlgSetLayout)dialog;
					((Button)findViewById(R.id.btnSetBackground)).setTextColor(Color.parseColor("#000000"));					
					
					if( layout.mSelectedIndex > -1 ) {						
						// Apply-to-all covers indexes 2 through size-2, leaving indexes 0 and 1
						// and the last page unchanged. With 10 pages, that is indexes 2 to 8.
						if (layout.chkApplyAll == true) {
							for( int i = 2; i < mPageListTemplate.size()-1; i++ ){
								PageTemplate page = (PageTemplate)mPageListTemplate.get(i);
								
								// Snapshots the text frames before initPageTemplate replaces them.
								// Kind 9 frames are kept in order as captions. Kind 10 frames are
								// kept as subtitles, tagged with the thumbnail id of the photo in
								// the image frame that shares their group name.
								ArrayList<SimpleTextFrame> tmpSubTitle = new ArrayList<SimpleTextFrame>();
								ArrayList<SimpleTextFrame> tmpCaption = new ArrayList<SimpleTextFrame>();
								SimpleTextFrame stf;
								PageTemplate.TextFrame tf;										
								PageTemplate.ImageFrame img;
								
								for( int k = 0; k < page.mListTextFrame.size(); k++ ) {
									tf = (PageTemplate.TextFrame)page.mListTextFrame.get(k);
									stf = new SimpleTextFrame();
									stf.colorR = tf.colorR;
									stf.colorG = tf.colorG;
									stf.colorB = tf.colorB;
									stf.mFontSize = tf.mFontSize;
									stf.mFontName = tf.mFontName;
									stf.mTextAlign = tf.mTextAlign;
									stf.text = tf.text;
									stf.mTextType = tf.mTextType;
									stf.mTextKind = tf.mTextKind;
									stf.groupName = tf.groupName;
									
									stf.x = tf.x;
									stf.y = tf.y;
									stf.width = tf.width;
									stf.height = tf.height;
									
									if( tf.mTextKind == 9 ) {
										tmpCaption.add(stf);
									}else if( tf.mTextKind == 10 ) {
										for( int l = 0; l < page.mListImageFrame.size(); l++ ) {
											img = (PageTemplate.ImageFrame)page.mListImageFrame.get(l);
											if( stf.groupName.equals(img.groupName) ) {
												// The photo list may be shorter than the frame list
												// or hold nulls, so both are checked. A subtitle
												// whose group has no photo keeps whatever mThumbId a
												// new SimpleTextFrame starts with.
												if( (page.mPhotoList.size() > l) && page.mPhotoList.get(l) != null ) {	
													stf.mThumbId = page.mPhotoList.get(l).m_nThumbId;
													break;
												}
											}
										}
										tmpSubTitle.add(stf);
									}
								}														
								
								// Points the page at the chosen layout XML and rebuilds it. From
								// here on, mListTextFrame and mListImageFrame describe the new
								// layout.
								page.isOtherLayoutInfo = true;
								page.isFromCart = false;
								page.otherLayoutXmlUrl = layout.mLayoutInfo.getXmlPath();
								page.initPageTemplate(PhotoBookCurlActivity.this);
								
								// 사진 editing정보 초기화
								for( int k = 0; k < page.mPhotoList.size(); k++ ){
									if( page.mPhotoList.get(k) != null ){
										page.mPhotoList.get(k).mIsEdited = false;
										page.mPhotoList.get(k).maskType = 0;
									}
								}
									
								// Refills text. Every frame first gets the book font. Captions are
								// refilled by position, so the first kind 9 frame takes the first
								// saved caption, and any extra caption frames keep their template
								// text. Subtitles are matched through their group's photo
								// thumbnail id, so a subtitle follows its photo into whichever
								// frame the new layout gives it.
								int captionIdx = 0;
								for( int k = 0; k < page.mListTextFrame.size(); k++ ) {
									tf = (PageTemplate.TextFrame)page.mListTextFrame.get(k);
									tf.mFontName = mCurPhotoBook.m_sFontPath;
									if( (tf.mTextKind == 9) || (tf.mTextKind == 10) ) {
										if( tf.mTextKind == 9 ) {
											if( tmpCaption.size() > captionIdx ) {
												tf.colorR = tmpCaption.get(captionIdx).colorR;
												tf.colorG = tmpCaption.get(captionIdx).colorG;
												tf.colorB = tmpCaption.get(captionIdx).colorB;
												tf.mFontSize = tmpCaption.get(captionIdx).mFontSize;
												// The saved caption's own font then replaces the
												// book font just set.
												tf.mFontName = tmpCaption.get(captionIdx).mFontName;
												tf.mTextAlign = tmpCaption.get(captionIdx).mTextAlign;
												tf.text = tmpCaption.get(captionIdx).text;
												captionIdx++;
											}
																								
										}else {
											for( int l = 0; l < page.mListImageFrame.size(); l++ ) {
												img = (PageTemplate.ImageFrame)page.mListImageFrame.get(l);
												if( tf.groupName.equals(img.groupName) ) {
													if( (page.mPhotoList.size() > l) && page.mPhotoList.get(l) != null ) {	
														long thumbId = page.mPhotoList.get(l).m_nThumbId;
														for( int m = 0; m < tmpSubTitle.size(); m++ ) {
															if( thumbId == tmpSubTitle.get(m).mThumbId ) {
																tf.colorR = tmpSubTitle.get(m).colorR;
																tf.colorG = tmpSubTitle.get(m).colorG;
																tf.colorB = tmpSubTitle.get(m).colorB;
																tf.mFontSize = tmpSubTitle.get(m).mFontSize;
																tf.mFontName = tmpSubTitle.get(m).mFontName;
																tf.mTextAlign = tmpSubTitle.get(m).mTextAlign;
																tf.text = tmpSubTitle.get(m).text;
																break;
															}
														}
													}
												}
											}
										}	
									}										
								}
								
								// Pages that show dates refill them with setDate after the
								// rebuild.
								if( page.viewDate == 1) {
									page.setDate();
								}
							}						
						} else {
							// The same snapshot, rebuild and refill as the apply-to-all branch,
							// applied to the current page only.
							PageTemplate page = (PageTemplate)mPageListTemplate.get(mCurPageIndex);
												
							ArrayList<SimpleTextFrame> tmpSubTitle = new ArrayList<SimpleTextFrame>();
							ArrayList<SimpleTextFrame> tmpCaption = new ArrayList<SimpleTextFrame>();
							SimpleTextFrame stf;
							PageTemplate.TextFrame tf;										
							PageTemplate.ImageFrame img;
							
							for( int j = 0; j < page.mListTextFrame.size(); j++ ) {
								tf = (PageTemplate.TextFrame)page.mListTextFrame.get(j);
								stf = new SimpleTextFrame();
								stf.colorR = tf.colorR;
								stf.colorG = tf.colorG;
								stf.colorB = tf.colorB;
								stf.mFontSize = tf.mFontSize;
								stf.mFontName = tf.mFontName;
								stf.mTextAlign = tf.mTextAlign;
								stf.text = tf.text;
								stf.mTextType = tf.mTextType;
								stf.mTextKind = tf.mTextKind;
								stf.groupName = tf.groupName;
								
								stf.x = tf.x;
								stf.y = tf.y;
								stf.width = tf.width;
								stf.height = tf.height;
								
								if( tf.mTextKind == 9 ) {
									tmpCaption.add(stf);
								}else if( tf.mTextKind == 10 ) {
									for( int k = 0; k < page.mListImageFrame.size(); k++ ) {
										img = (PageTemplate.ImageFrame)page.mListImageFrame.get(k);
										if( stf.groupName.equals(img.groupName) ) {
											if( (page.mPhotoList.size() > k) && page.mPhotoList.get(k) != null ) {	
												stf.mThumbId = page.mPhotoList.get(k).m_nThumbId;
												break;
											}
										}
									}
									tmpSubTitle.add(stf);
								}
							}														
							
							page.isOtherLayoutInfo = true;
							page.isFromCart = false;
							page.otherLayoutXmlUrl = layout.mLayoutInfo.getXmlPath();
							page.initPageTemplate(PhotoBookCurlActivity.this);
							
							// 사진 editing정보 초기화
							for( int k = 0; k < page.mPhotoList.size(); k++ ){
								if( page.mPhotoList.get(k) != null ){
									page.mPhotoList.get(k).mIsEdited = false;
									page.mPhotoList.get(k).maskType = 0;
								}
							}
			
							int captionIdx = 0;
							for( int j = 0; j < page.mListTextFrame.size(); j++ ) {
								tf = (PageTemplate.TextFrame)page.mListTextFrame.get(j);
								tf.mFontName = mCurPhotoBook.m_sFontPath;
								// Frames that are neither captions nor subtitles keep only the
								// book font set just above.
								if( (tf.mTextKind != 9) && (tf.mTextKind != 10) ) {
									continue;
								}
								
								if( tf.mTextKind == 9 ) {
									if( tmpCaption.size() > captionIdx ) {
										tf.colorR = tmpCaption.get(captionIdx).colorR;
										tf.colorG = tmpCaption.get(captionIdx).colorG;
										tf.colorB = tmpCaption.get(captionIdx).colorB;
										tf.mFontSize = tmpCaption.get(captionIdx).mFontSize;
										tf.mFontName = tmpCaption.get(captionIdx).mFontName;
										tf.mTextAlign = tmpCaption.get(captionIdx).mTextAlign;
										tf.text = tmpCaption.get(captionIdx).text;
										captionIdx++;
									}
																						
								}else {
									for( int k = 0; k < page.mListImageFrame.size(); k++ ) {
										img = (PageTemplate.ImageFrame)page.mListImageFrame.get(k);
										if( tf.groupName.equals(img.groupName) ) {
											if( (page.mPhotoList.size() > k) && page.mPhotoList.get(k) != null ) {	
												long thumbId = page.mPhotoList.get(k).m_nThumbId;
												for( int l = 0; l < tmpSubTitle.size(); l++ ) {
													if( thumbId == tmpSubTitle.get(l).mThumbId ) {
														tf.colorR = tmpSubTitle.get(l).colorR;
														tf.colorG = tmpSubTitle.get(l).colorG;
														tf.colorB = tmpSubTitle.get(l).colorB;
														tf.mFontSize = tmpSubTitle.get(l).mFontSize;
														tf.mFontName = tmpSubTitle.get(l).mFontName;
														tf.mTextAlign = tmpSubTitle.get(l).mTextAlign;
														tf.text = tmpSubTitle.get(l).text;
														break;
													}
												}
											}
										}
									}
								}								
							}
							
							if( page.viewDate == 1) {
								page.setDate();
							}														
						}

						changePhotoBookPage();							
					}
				}
			});		
			
			// The layout help dialog appears while the HELP_LAYOUT1 preference is missing or true;
			// this code only reads that flag.
			SharedPreferences pref = getSharedPreferences("fenralix_photo", MODE_PRIVATE);
			boolean isHelp = pref.getBoolean("HELP_LAYOUT1", true);
			
			if (isHelp) {
				new HelpLayoutDialog(this).show();
			}
		}
		break;
		// Opens the background design dialog for the current page. On dismiss with a selection,
		// apply-to-all resets the background of indexes 2 through size-2 with mStrThemeId and
		// mIsLocal. For a single page, type 0 uses those same values, and types 2 and 3 use
		// resStrThemeId and resIsLocal. Any other type gets a whole new template index through
		// setTemplateIndex, with its text and photo edits adjusted.
		case R.id.btnSetBackgroundDesign:
		{
			((Button)findViewById(R.id.btnSetBackgroundDesign)).setTextColor(Color.parseColor("#009ce1"));
			
			PageTemplate pageTemplate = (PageTemplate)mPageListTemplate.get(mCurPageIndex);
			
			final DlgBackgroundDesign design = new DlgBackgroundDesign(this, pageTemplate);
			
			Window window = design.getWindow();
			window.setGravity(Gravity.BOTTOM|Gravity.CENTER_HORIZONTAL);	
			WindowManager.LayoutParams wl = window.getAttributes();           
	        wl.y = GlobalFunction.dip2px(this, 40);
	        window.setAttributes(wl);
			
			design.show();
			design.setOnDismissListener(new DialogInterface.OnDismissListener(){
				@Override
				public void onDismiss(DialogInterface dialog) {
					((Button)findViewById(R.id.btnSetBackgroundDesign)).setTextColor(Color.parseColor("#000000"));
					
					DlgBackgroundDesign design = (DlgBackgroundDesign)dialog;
					
					// The page is read again at dismiss time, so the change goes to whichever page
					// mCurPageIndex names then.
					PageTemplate pageTemplate = (PageTemplate)mPageListTemplate.get(mCurPageIndex);

					if( design.mSelectedIndex > -1 ) {																					
						if( design.chkApplyAll == true ) {
							for( int i = 2; i < mPageListTemplate.size()-1; i++ ){
								pageTemplate = (PageTemplate)mPageListTemplate.get(i);
								pageTemplate.resetBackground(PhotoBookCurlActivity.this, design.mSelectedIndex, design.mStrThemeId, design.mIsLocal);
							}
						} else {	
							if(pageTemplate.mPageType == 0) {
								pageTemplate.resetBackground(PhotoBookCurlActivity.this, design.mSelectedIndex, design.mStrThemeId, design.mIsLocal);
							}else if( pageTemplate.mPageType == 3 || pageTemplate.mPageType == 2 ){
								pageTemplate.resetBackground(PhotoBookCurlActivity.this, design.mSelectedIndex, design.resStrThemeId, design.resIsLocal);							
							}else{														
								
								// Snapshots the text frames before setTemplateIndex replaces them.
								ArrayList<SimpleTextFrame> tmpListTextFrame = new ArrayList<SimpleTextFrame>();						
								SimpleTextFrame stf;
								PageTemplate.TextFrame tf;

								for( int j = 0; j < pageTemplate.mListTextFrame.size(); j++ ) {
									tf = (PageTemplate.TextFrame)pageTemplate.mListTextFrame.get(j);
									stf = new SimpleTextFrame();
									
									stf.colorR = tf.colorR;
									stf.colorG = tf.colorG;
									stf.colorB = tf.colorB;
									stf.mFontSize = tf.mFontSize;
									stf.mFontName = tf.mFontName;
									stf.mTextAlign = tf.mTextAlign;
									stf.text = tf.text;
									stf.mTextType = tf.mTextType;
									stf.mTextKind = tf.mTextKind;
									stf.groupName = tf.groupName;
									
									stf.x = tf.x;
									stf.y = tf.y;
									stf.width = tf.width;
									stf.height = tf.height;
									
									tmpListTextFrame.add(stf);
								}
																				
								// viewDate is saved before setTemplateIndex and written back
								// afterwards, so the page keeps its date setting across the
								// template change.
								int tmpViewData = pageTemplate.viewDate;
								pageTemplate.setTemplateIndex(PhotoBookCurlActivity.this, design.mSelectedIndex, design.resStrThemeId, design.resIsLocal);
							
								// For each new text frame, every saved frame with the same
								// mTextType passes on its font size, and the book font is applied;
								// the last match wins. index only limits how many new frames are
								// handled to the number of saved frames. For example, 3 saved
								// frames and 5 new frames means only the first 3 new frames are
								// adjusted.
								int index = 0;
								PageTemplate.TextFrame otf;							
								for( int j = 0; j < pageTemplate.mListTextFrame.size(); j++ ) {
									otf = (PageTemplate.TextFrame)pageTemplate.mListTextFrame.get(j);							
									if( index >= tmpListTextFrame.size() ) {
										break;
									}
									stf = tmpListTextFrame.get(index);
									
										for( int k = 0; k < tmpListTextFrame.size(); k++ ) {
											stf = tmpListTextFrame.get(k);
											if( otf.mTextType == stf.mTextType) {
												otf.mFontName = mCurPhotoBook.m_sFontPath;
												otf.mFontSize = stf.mFontSize;													
											}
										}
										
										index++;
								}

								tmpListTextFrame.clear();
								pageTemplate.viewDate = tmpViewData;
								if( pageTemplate.viewDate == 1 ) {
									pageTemplate.setDate();
								}
								
								// Placed photos lose their mask, crop edits and edited flag,
								// because those referred to the old template.
								int i;
								for( i = 0; i < pageTemplate.mPhotoList.size(); i++ ){																			
									if( pageTemplate.mPhotoList.get(i) == null ) continue;	// empty frame인 경우를 체크
									pageTemplate.mPhotoList.get(i).maskType = 0;								
									pageTemplate.mPhotoList.get(i).resetEditInfo();
									pageTemplate.mPhotoList.get(i).mIsEdited = false;
								}
								
							}
						}
						changePhotoBookPage();							
					}
				}
			});			
		}
		break;
			
		// Positions the border colour dialog to the right of the rotate, layout and design
		// buttons, pulled back by 35 dp. On dismiss, selection 100 clears the page border colour
		// to -1, and any other index is stored on the current page.
		case R.id.btnSetBorder:
			final DlgBorderColor dlg = new DlgBorderColor(this);
			Window window = dlg.getWindow();
			window.setGravity(Gravity.BOTTOM|Gravity.LEFT);	
			WindowManager.LayoutParams wl = window.getAttributes();           
	        wl.y = GlobalFunction.dip2px(this, 40);
	        // Example: three buttons 200 px wide, and 35 dp on a density-3 screen (105 px), give x
	        // = 600 - 105 = 495.
	        wl.x = mBtnSetRotate.getWidth()+mBtnSetBackground.getWidth()+mBtnSetBackgroundDesign.getWidth()-GlobalFunction.dip2px(this, 35);
	        window.setAttributes(wl);
			
			((Button)findViewById(R.id.btnSetBorder)).setTextColor(Color.parseColor("#009ce1"));			
			
			dlg.show();
			dlg.setOnDismissListener(new DialogInterface.OnDismissListener()
			{
				@Override
				public void onDismiss(DialogInterface dialog)
				{
					((Button)findViewById(R.id.btnSetBorder)).setTextColor(Color.parseColor("#000000"));
					
					DlgBorderColor d = (DlgBorderColor)dialog;											
					
					if( d.mSelectedIndex > -1 ) {
						PageTemplate page = mPageListTemplate.get(mCurPageIndex);
						
						if (d.mSelectedIndex == 100) page.m_nBorderColorIdx = -1; 
						else page.m_nBorderColorIdx = d.mSelectedIndex;
						
						changePhotoBookPage();							
					}					
				}
			});
			break;
		// Shows the date option with the current page's viewDate and page type. On dismiss, the
		// choice goes to both the page template and the same index of the book's m_vtPageList. If
		// dates are on and the dialog reports a change, setDateValue fills empty subtitles.
		case R.id.btnSetTakenDate:
		{
			final PageTemplate page = (PageTemplate)mPageListTemplate.get(mCurPageIndex);	
		
			((Button)findViewById(R.id.btnSetTakenDate)).setTextColor(Color.parseColor("#009ce1"));
	
			final DlgSetTakenDate d = new DlgSetTakenDate(this, page.viewDate);				
			
			d.pageType = page.mPageType;
			
			// Reuses the window and wl locals declared in the border case; all cases of a switch
			// share one scope.
			window = d.getWindow();
		    window.setGravity(Gravity.BOTTOM|Gravity.LEFT);	
			wl = window.getAttributes();           	        
	        wl.y = GlobalFunction.dip2px(this, 40);
	        // Same placement scheme as the border dialog, shifted right by the border button's
	        // width and pulled back by 10 dp.
	        wl.x = mBtnSetRotate.getWidth()+mBtnSetBackground.getWidth()+mBtnSetBackgroundDesign.getWidth()+(mBtnSetBorder.getWidth())-(GlobalFunction.dip2px(this, 10));
	        window.setAttributes(wl);	        
						
			d.show();			
			
			d.setOnDismissListener(new DialogInterface.OnDismissListener()
			{
				@Override
				public void onDismiss(DialogInterface dialog)
				{
					((Button)findViewById(R.id.btnSetTakenDate)).setTextColor(Color.parseColor("#000000"));
					
					DlgSetTakenDate dlg = (DlgSetTakenDate)dialog;
										
					PageTemplate page = (PageTemplate)mPageListTemplate.get(mCurPageIndex);
									
					
					page.viewDate = dlg.viewDate;						
					mCurPhotoBook.m_vtPageList.get(mCurPageIndex).viewDate = dlg.viewDate;
					
					if( page.viewDate == 1 ) {
						if( dlg.isChange ) {
							setDateValue();
						}												
					}
					changePhotoBookPage();							
				}
			});
		}
			break;
		}
	}
	
	/**
	 * Sets which toolbar buttons are enabled for the current page. Border is on only when the page
	 * has a border. Text is on for types 0 and 2 with at least one text frame. Date is on for
	 * types 0, 2 and 3. Layout is on for every type except 1. The work goes through runOnUiThread
	 * and is skipped once the activity is finishing.
	 */
	private void SetBottomButtons()
	{
		if(isFinishing()) return;
		
		runOnUiThread( new Runnable()
		{
			@Override
			public void run()
			{
				try {
					PageTemplate page = (PageTemplate)mPageListTemplate.get(mCurPageIndex);
					// Leaves the buttons as they are when there is no page or the layout lacks the
					// rotate button.
					if (page == null) return;

					if (findViewById(R.id.btnRotateImage) == null) return;

					((TextView)findViewById(R.id.btnRotateImage)).setEnabled(true);
					((TextView)findViewById(R.id.btnRotateImage)).setTextColor(Color.parseColor("#ff000000"));						
													
					if( page.mHasBorder == false ){
						findViewById(R.id.btnSetBorder).setEnabled(false);
						((TextView)findViewById(R.id.btnSetBorder)).setTextColor(Color.parseColor("#dddddd"));
					} else {
						findViewById(R.id.btnSetBorder).setEnabled(true);
						((TextView)findViewById(R.id.btnSetBorder)).setTextColor(Color.parseColor("#ff000000"));
					}
					
					((TextView)findViewById(R.id.btnSetBackground)).setEnabled(true);
					((TextView)findViewById(R.id.btnSetBackground)).setTextColor(Color.parseColor("#ff000000"));
					
					boolean hasText = false;
					
					if( ((page.mPageType == 2) || (page.mPageType == 0)) && (page.mListTextFrame.size() > 0) ) {
						hasText = true;						
					}
		
					if( hasText ) {
						findViewById(R.id.btnWriteText).setEnabled(true);
						((TextView)findViewById(R.id.btnWriteText)).setTextColor(Color.parseColor("#ff000000"));					
					}else{
						findViewById(R.id.btnWriteText).setEnabled(false);
						((TextView)findViewById(R.id.btnWriteText)).setTextColor(Color.parseColor("#dddddd"));
					}
					
					
					findViewById(R.id.btnSetTakenDate).setEnabled(false);
					((TextView)findViewById(R.id.btnSetTakenDate)).setTextColor(Color.parseColor("#dddddd"));
					
					
					if( page.mPageType == 0 || page.mPageType == 2 || page.mPageType == 3 ) {
						findViewById(R.id.btnSetTakenDate).setEnabled(true);
						((TextView)findViewById(R.id.btnSetTakenDate)).setTextColor(Color.parseColor("#ff000000"));
					}						
					
					if( page.mPageType == 1 ) {
						findViewById(R.id.btnSetBackground).setEnabled(false);
						((TextView)findViewById(R.id.btnSetBackground)).setTextColor(Color.parseColor("#dddddd"));
					} else{
						findViewById(R.id.btnSetBackground).setEnabled(true);
						((TextView)findViewById(R.id.btnSetBackground)).setTextColor(Color.parseColor("#ff000000"));
					}
				} catch( NullPointerException npe ) {
					npe.printStackTrace();
				}
			}			
		});				
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
	}
	
    @Override 
    protected Dialog onCreateDialog(int id) { 
    	Dialog myDialog; 
    	AlertDialog.Builder myBuilder = new AlertDialog.Builder(this); 
    	
    	switch(id) {
    	case DIALOG_REALLY_EXIT_ID: 
    		myBuilder
    		.setMessage("포토북 편집을 종료하시겠습니까?") 
    		.setCancelable(false)
    		.setPositiveButton("예", new DialogInterface.OnClickListener() { 
    			public void onClick( DialogInterface dialog, int id) { 
	    			Intent intent = new Intent(PhotoBookCurlActivity.this, MainHomeActivity.class);
	    			startActivity(intent);
	    			overridePendingTransition(0, 0);
	    			finish();
    			} 
    		}) .setNegativeButton("아니오", new DialogInterface.OnClickListener() {
    			public void onClick(DialogInterface dialog, int id) { 
    				dialog.cancel(); 
    			} 
    		}); 
    		myDialog = myBuilder.create();                    
    		return myDialog; 

    	default: 
    		return null;    
    	} 
    }

    /**
     * Re-arms the next and previous buttons. The page button handlers post to it with a 100 ms
     * delay.
     */
    public Handler goEnable = new Handler(){
      @Override
      public void handleMessage(Message msg){
          btnGoEnable = true;
      }
    };


    /**
     * In preview the back key is consumed and the screen stays open. In edit mode it goes through
     * back().
     */
    @Override
	public void onBackPressed(){
		if( !mPreview ) {
			back();		
		}
	}
    
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) 
    {   
    	// Only RESULT_OK updates the book. The inputFlag reset and the REQ_CODE_CHANGE_PHOTO
    	// rebuild below run for any result code.
    	if( resultCode == RESULT_OK ) {
			// 페이지 순서 변경한 경우
			if( requestCode == REQ_CODE_PAGE_ORDER ) {
				ArrayList<Integer> tmpList = data.getIntegerArrayListExtra("REORDER_LIST");				
				if (tmpList == null || tmpList.size() == 0) return; 
				
				for( int i = 0; i < mPageListTemplate.size(); i++ ){
					mPageListTemplate.get(i).mOriginIndex = i;
				}
				
				Vector<PageTemplate> vtPageTemp = new Vector<PageTemplate>();
				Vector<PhotoBookFile> vtPhotoTemp = new Vector<PhotoBookFile>();
				
				for( int i = 0 ; i < mPageListTemplate.size(); i++ ) {
					PageTemplate pt = null;
					
					if( !tmpList.get(i).equals(i) ) { // 페이지가 바뀐 경우 
						for( int j = 0; j <= mPageListTemplate.size(); j++ ){
							PageTemplate tmp = mPageListTemplate.get(j);
							
							if( tmpList.get(i).equals(tmp.mOriginIndex) ){
								// A moved content page gets its new position minus one as its
								// template index; a content page landing at index 4 gets 3. Moved
								// pages of other types get 0.
								if (tmp.mPageType == 0) {
									tmp.mPageTemplateIdx = i-1;
								} else {
									tmp.mPageTemplateIdx = 0;
								}
								
								pt = tmp;
								break;
							}					
						}
					}else{						
						pt = mPageListTemplate.get(i);
					}
					
					vtPageTemp.add(pt);
					// The book's flat photo list is rebuilt in the new page order, so its
					// positions keep matching the frames.
					vtPhotoTemp.addAll(pt.mPhotoList);
				}
				
				mPageListTemplate = vtPageTemp;
				mCurPhotoBook.m_vtPhotoFiles = vtPhotoTemp;
				
				changePhotoBookPage();	
			}else if( requestCode == REQ_CODE_PHOTO_ORDER ) { // 포토북 사진 삭제한 경우
				try {
					mCurPhotoBook = (PhotoBook)data.getSerializableExtra("REORDER_PHOTOBOOK");
					
					Vector<PageTemplate> vtTmpPageList = new Vector<PageTemplate>();
					for( PageTemplate tmp : mPageListTemplate) {
						// Copies are made first, so each photo's old subtitle can still be read
						// while the live pages are being rewritten.
						vtTmpPageList.add(tmp.copy());
					}
					SimpleTextFrame stf;
					for( int i = 0; i < mCurPhotoBook.m_vtPhotoFiles.size(); i++ ) {
						PhotoBookFile pbf = (PhotoBookFile) mCurPhotoBook.m_vtPhotoFiles.get(i);
						PageTemplate tmpPage;
						PageTemplate.TextFrame tf;
						// One holder per photo. The search stops at the first old subtitle found
						// for the photo's thumbnail id, meaning once stf.text is no longer empty.
						stf = new SimpleTextFrame();
						
						for( int j = 0; j < vtTmpPageList.size(); j++ ){
							tmpPage = (PageTemplate)vtTmpPageList.get(j);
							
							for( int k = 0; k < tmpPage.mPhotoList.size(); k++ ){
								PhotoBookFile tmpPBF = (PhotoBookFile)tmpPage.mPhotoList.get(k);
							
								// Photos are matched by thumbnail id. The subtitle is the kind 10
								// text frame that shares a group name with that photo's image
								// frame.
								if( pbf != null && tmpPBF != null && (Long.valueOf(pbf.m_nThumbId)).equals(tmpPBF.m_nThumbId) ) {
									PageTemplate.ImageFrame img = (PageTemplate.ImageFrame)tmpPage.mListImageFrame.get(k);
																			
									for( int l = 0; l < tmpPage.mListTextFrame.size(); l++ ) {
										tf = (PageTemplate.TextFrame)tmpPage.mListTextFrame.get(l);
										
										if( (tf.mTextKind == 10) && ((img.groupName).equals(tf.groupName)) ) {
											stf.text = tf.text;
											stf.mFontSize = tf.mFontSize;
											stf.mFontName = tf.mFontName;
											stf.colorR = tf.colorR;
											stf.colorG = tf.colorG;
											stf.colorB = tf.colorB;											
											break;
										}
									}									
								}
									
								if( !(stf.text).equals("") ) {
									break;
								}
							}
								
							if( !(stf.text).equals("") ) {
								break;
							}
						}												
						
						// Walks frames in page order, counting with idx. The frame whose count
						// equals i takes the copied subtitle. For example, with pages of 2 and 3
						// photos, i = 3 lands on the second frame of the second page.
						boolean isCheck = false;
						int idx = 0;
						for( int j = 0; j < mPageListTemplate.size(); j++ ){
							PageTemplate tmp = mPageListTemplate.get(j);
														
							for( int k = 0; k < tmp.mPhotoList.size(); k++ ){
								if( i == idx ) {
									PageTemplate.ImageFrame img = tmp.mListImageFrame.get(k);
									
									for( int l = 0; l < tmp.mListTextFrame.size(); l++) {
										PageTemplate.TextFrame tf2 = tmp.mListTextFrame.get(l);
										
										if( (tf2.mTextKind == 10) && ((img.groupName).equals(tf2.groupName)) ) {										
											tf2.text = stf.text;
											tf2.mFontSize = stf.mFontSize;
											tf2.mFontName = stf.mFontName;
											tf2.colorR = stf.colorR;
											tf2.colorG = stf.colorG;
											tf2.colorB = stf.colorB;
											isCheck = true;
											break;
										}
									}
								}
								idx++;
								if( isCheck ){
									break;
								}
							}
							
							if( isCheck ) {
								break;
							}
						
						}
					
					}
					
					// Walks every frame in page order alongside a flat index into the book's photo
					// list. A slot counts as changed when one side is null and the other is not,
					// or when the thumbnail ids differ. The new photo's edit info is then reset
					// and it replaces the old entry.
					int index = 0;
					for( int i = 0; i < mPageListTemplate.size(); i++ ){
						PageTemplate tmp = mPageListTemplate.get(i);
					
						for( int j = 0; j < tmp.mPhotoList.size(); j++ ){
							PhotoBookFile tmpPBF = tmp.mPhotoList.get(j);
							PhotoBookFile newPBF = mCurPhotoBook.m_vtPhotoFiles.get(index);
							// An empty frame (null) moved in or out of the slot counts as a change.
							if( newPBF == null ? tmpPBF != null : tmpPBF == null || !(Long.valueOf(newPBF.m_nThumbId)).equals(tmpPBF.m_nThumbId)) {
								if( newPBF != null ) newPBF.resetEditInfo();

								tmp.mPhotoList.remove(j);
								tmp.mPhotoList.add(j, mCurPhotoBook.m_vtPhotoFiles.get(index));
							}
							
							index++;
						}
						
						if( tmp.viewDate == 1 ) {
							tmp.setDate();
						}						
					}						
					
					changePhotoBookPage();
				} catch( NullPointerException npe ) {
					npe.printStackTrace();
				}
			}else if( requestCode == REQ_CODE_SEL_PHOTO ) { // 사진 변경하는 경우
				// A picked photo fills the frame recorded in mSelImageCell on the current page. A
				// value of -1 means no frame is waiting for a photo, and the pick is ignored.
				PhotoBookFile selFile = (PhotoBookFile) data.getSerializableExtra("SelFile");
				if( selFile != null ) {
					PageTemplate temp = (PageTemplate)mPageListTemplate.get(mCurPageIndex);
					if( temp.mSelImageCell != -1 ) {
						temp.mPhotoList.set(temp.mSelImageCell, selFile);
						
						// The flat position in the book's photo list is the photo count of all
						// earlier pages plus the cell index. Pages of 1, 2 and 2 photos with cell
						// 1 on the fourth page give 1+2+2+1 = 6. A position past the end of the
						// list appends the photo instead.
						int sum = 0;
						for( int i = 0; i < mCurPageIndex; i++ ) {
							sum += mPageListTemplate.get(i).mPhotoList.size();
						}
						
						sum += temp.mSelImageCell;
						if( sum < mCurPhotoBook.m_vtPhotoFiles.size() ) {
							mCurPhotoBook.m_vtPhotoFiles.set(sum, selFile);
						}else{
							mCurPhotoBook.m_vtPhotoFiles.add(selFile);
						}
								
						PageTemplate.ImageFrame img = (PageTemplate.ImageFrame)temp.mListImageFrame.get(temp.mSelImageCell);
						PageTemplate.TextFrame tf;
						
						// Every subtitle in the same group as the filled frame takes the new
						// photo's taken date.
						for( int i = 0; i < temp.mListTextFrame.size(); i++ ) {
							tf = (PageTemplate.TextFrame)temp.mListTextFrame.get(i);					
							
							if( (tf.mTextKind == 10) && ((img.groupName).equals(tf.groupName)) ) {										
								tf.text = selFile.m_strTakenDate;
							}		
						}
						
						// Cleared so a later pick does not fill this frame again.
						temp.mSelImageCell = -1;
						changePhotoBookPage();
					}
				}
				
			}else if( requestCode == REQ_CODE_INPUT_TEXT ) {
				// Writes the text editor's result into the text frame at idx, which defaults to 0.
				// On the cover, type 1, a title longer than 25 characters is refused with an alert
				// before anything changes.
				PageTemplate temp = mPageListTemplate.get(mCurPageIndex);
				
				if( (temp.mPageType == 1 ) && (data.getStringExtra("title").length() > 25) ) { // 1:커버, 25자 이하로 제한
					ShowAlertDialog("제목을 25자 이내로 입력해 주세요.");
					return;				
				}
				
				int idx = data.getIntExtra("idx", 0);
				temp.mListTextFrame.get(idx).text = data.getStringExtra("title");								
				temp.mListTextFrame.get(idx).mFontName = data.getStringExtra("font");
				temp.mListTextFrame.get(idx).mFontSize = data.getIntExtra("size", 10); 
				// Align code 0 maps to centre, 1 to left and anything else to right.
				if( data.getIntExtra("align", 0) == 0 ) {
					temp.mListTextFrame.get(idx).mTextAlign = Paint.Align.CENTER;
				}else if( data.getIntExtra("align", 0) == 1 ) {
					temp.mListTextFrame.get(idx).mTextAlign = Paint.Align.LEFT;	
				}else{
					temp.mListTextFrame.get(idx).mTextAlign = Paint.Align.RIGHT;	
				}
				// The colour defaults to opaque black and is stored split into its red, green and
				// blue parts.
				temp.mListTextFrame.get(idx).colorR = Color.red(data.getIntExtra("color", 0xFF000000));
				temp.mListTextFrame.get(idx).colorG = Color.green(data.getIntExtra("color", 0xFF000000));
				temp.mListTextFrame.get(idx).colorB = Color.blue(data.getIntExtra("color", 0xFF000000));				
				
				// On the cover, every text frame gets the same title and font, and the title also
				// becomes the book title.
				if( temp.mPageType == 1 ) {
					for( int i = 0; i < temp.mListTextFrame.size(); i++ ) {
						temp.mListTextFrame.get(i).mFontName = data.getStringExtra("font");
						temp.mListTextFrame.get(i).text = data.getStringExtra("title");
						mCurPhotoBook.m_sPhotoBookTitle = data.getStringExtra("title");
					}
				}
				
				changePhotoBookPage();
			}
    	}
    	
		// Set after every result, whatever the request or result code.
		PhotoBookPageFragment.inputFlag = true;
    	
		// Rebuilds the whole photo order only when the number of selected thumbnails equals the
		// book's photo count.
		if( requestCode == REQ_CODE_CHANGE_PHOTO && PhotoBookContents.selectedThumbIds.size() == mCurPhotoBook.m_vtPhotoFiles.size() ) {
			// 모든사진의 순서변경에 의하여 relayout을 위하여 list 복사
			ArrayList<Long> tmpList = (ArrayList<Long>) PhotoBookContents.selectedThumbIds.clone();
			
			mCurPhotoBook.m_vtPhotoFiles.clear();
			for( int i = 0; i < tmpList.size(); i++ ) {
				long dt = PhotoBookContents.getAlbumFileByThumbId(tmpList.get(i)).m_lTokenDate;

				// A selection sort by date: order 1 ascending, order 2 descending. For each
				// position i, the earliest (or latest) remaining photo is swapped in. Dates
				// [3,1,2] under order 1 become [1,3,2] and then [1,2,3].
				if( mCurPhotoBook.m_nPhotoOrder > 0 ) { // 날짜 순서 정렬에 따른 순서조정
					int selNum = i;
					for( int j = i+1; j < tmpList.size(); j++ ) {						
						PhotoBookContents.AlbumFile tmp = PhotoBookContents.getAlbumFileByThumbId(tmpList.get(j));
						if( ((mCurPhotoBook.m_nPhotoOrder == 1) && (dt > tmp.m_lTokenDate)) || ((mCurPhotoBook.m_nPhotoOrder == 2) && (dt < tmp.m_lTokenDate)) ) {
							dt = tmp.m_lTokenDate;
							selNum = j;
						}
					}
					if( selNum != i ) {
						long lSwap = tmpList.get(i);
						tmpList.set(i, tmpList.get(selNum));
						tmpList.set(selNum, lSwap);
					}
				}
				
				// Each photo becomes a new PhotoBookFile built from its album entry, with rotation
				// taken from the file's EXIF orientation. Earlier crop and mask edits are
				// therefore not carried over.
				PhotoBookContents.AlbumFile a = PhotoBookContents.getAlbumFileByThumbId(tmpList.get(i));
				PhotoBookFile pfile = new PhotoBookFile();
				pfile.m_nThumbId = a.m_lThumbnailId;
				pfile.m_strFilePath = a.m_strFullPath;
				pfile.m_nRotation = Utils.GetExifOrientation(a.m_strFullPath);				
				pfile.m_strTakenDate = a.m_strTakenDate;
				
				mCurPhotoBook.m_vtPhotoFiles.add(pfile);
			}
			
			// Deals the photos into frames one by one, in page order and then frame order.
			int pIndex = 0;
			for( int i = 0; i < mPageListTemplate.size(); i++ ){
				PageTemplate page = mPageListTemplate.get(i);
				for( int j = 0; j < page.mPhotoList.size(); j++ ){
					page.mPhotoList.set(j, (PhotoBookFile)mCurPhotoBook.m_vtPhotoFiles.get(pIndex));
					pIndex++;
				}
			}
			
			// Date-showing pages reset their dates with setDateInit to match the new photos.
			for( int i = 0 ; i < mPageListTemplate.size(); i++ ){
				PageTemplate page = mPageListTemplate.get(i);
				
				if( page.viewDate == 1 ) {
					page.setDateInit();
				}
			}
			
			// A full adapter rebuild, not changePhotoBookPage. It also returns the pager to
			// mCurPageIndex.
			initPhotoBook();
		}
		
		super.onActivityResult(requestCode, resultCode, data);
    }
	
	@Override
	public boolean onTouch(View v, MotionEvent event) {
		return false;
	}


	@Override
	public void onPageScrollStateChanged(int state) {
		
		
	}

	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
		
		
	}

	/**
	 * Records the new page, then posts to mHandler so labels and buttons are refreshed outside
	 * this callback.
	 */
	@Override
	public void onPageSelected(int position) {
		mCurPageIndex = position;		
		mHandler.sendEmptyMessage(0);				
	}
	
	/**
	 * Refreshes the toolbar and the two page titles for mCurPageIndex. Type 3 hides the right
	 * title and labels the left one. Type 2 hides the left title and labels the right one. Type 1
	 * labels the back and front covers. Type 0 shows page numbers.
	 */
	public Handler mHandler = new Handler() 
	{
		public void handleMessage(Message msg) 
		{
			SetBottomButtons();					
			
			TextView tv_left = (TextView)findViewById(R.id.txtLeftPageTitle);
			TextView tv_right = (TextView)findViewById(R.id.txtRightPageTitle);
			
			if( (tv_left == null) || (tv_right == null) ) {
				return;
			}
			
			tv_left.setVisibility(View.VISIBLE);
			tv_right.setVisibility(View.VISIBLE);
			
			switch(((PageTemplate)mPageListTemplate.get(mCurPageIndex)).mPageType){
				case 3 : // end page
					tv_right.setVisibility(View.INVISIBLE);
					tv_left.setText("에필로그");
					break;
					
				case 2 : // front page
					tv_left.setVisibility(View.INVISIBLE);
					tv_right.setText("프롤로그");
					break;
					
				case 1 : // cover
					tv_right.setText("커버-앞");
					tv_left.setText("커버-뒤");				
					break;
					
				case 0 : // content
					// Index i shows pages 2(i-1)-1 and 2(i-1). Index 2 shows pages 1 and 2, and
					// index 3 shows pages 3 and 4.
					tv_left.setText((((mCurPageIndex) - 1) * 2 - 1) + "페이지");
					tv_right.setText((((mCurPageIndex) - 1) * 2 ) + "페이지");					
					break;
			}

			// isInavidate is false only during this notifyDataSetChanged call and set back to true
			// immediately afterwards.
			mPagerAdapter.isInavidate = false;
			mPagerAdapter.notifyDataSetChanged();
			mPagerAdapter.isInavidate = true;		
		}
	};	

	/**
	 * For each subtitle (kind 10) on the current page, finds the image frame with the same group
	 * name. If that frame holds a photo and the subtitle is null or empty, the subtitle gets the
	 * photo's taken date. Existing text is kept, and only the first matching image frame is
	 * checked.
	 */
	public void setDateValue(){
		for( int i = 0; i < mPageListTemplate.get(mCurPageIndex).mListTextFrame.size(); i++ ) {
			PageTemplate.TextFrame tf = (PageTemplate.TextFrame)mPageListTemplate.get(mCurPageIndex).mListTextFrame.get(i);
			PageTemplate.ImageFrame img;
			if( tf.mTextKind != 10 ) {
				continue;
			}
			
			for( int j = 0; j < mPageListTemplate.get(mCurPageIndex).mListImageFrame.size(); j++ ) {
				img = (PageTemplate.ImageFrame)mPageListTemplate.get(mCurPageIndex).mListImageFrame.get(j);
				
				if( (img.groupName).equals(tf.groupName) ) {
					if( (mPageListTemplate.get(mCurPageIndex).mPhotoList.get(j) != null ) ) {
						if( (tf.text == null) || (tf.text.equals("")) ){
							tf.text = mPageListTemplate.get(mCurPageIndex).mPhotoList.get(j).m_strTakenDate;
						}
					}
					break;
				}
			}
		}
	}
	
	public void drawTextToCanvas( Canvas canvas, int deviceWidthHalf, int marginTop, Paint mPaint, String sText)
	{
				
	}
	
	/**
	 * Saves the book off the UI thread behind a non-cancelable loading dialog. It renders the
	 * cover bitmap from page 0 and writes it as a PNG. Any exception sets mSaveFailed, and
	 * onPostExecute then shows a failure toast; otherwise it shows the cart confirmation.
	 */
	private class TaskSavePhotoBook extends AsyncTask<Void, Void, Void>{
		Bitmap coverBitmap = null;
		LoadingDialog m_dlgWait = null;
		boolean mSaveFailed = false;
		
		@Override
		protected void onPreExecute(){
			super.onPreExecute();
			
			if (m_dlgWait != null) {
				m_dlgWait.dismiss();
			}
			
			m_dlgWait = new LoadingDialog(PhotoBookCurlActivity.this);
			m_dlgWait.setCancelable(false);
			m_dlgWait.show();
		}

		@Override
		protected Void doInBackground(Void... params) {
			FileOutputStream tFileOutputStream = null;
			try {
				// 커버 이미지 저장
				coverBitmap = GlobalFunction.getPhotoBookCoverBitmap(PhotoBookCurlActivity.this, mCurPhotoBook, mPageListTemplate.get(0));				
				
				// The path is the collage prefix, then the book number, then .png; book 42 gives
				// the prefix followed by 42.png.
				String coverUrl = String.format("%s%s.png", GlobalConst.ALBUM_COLLAGE_FULL_PATH_PREFIX, String.valueOf(mCurPhotoBook.m_nBookNo));
				File tFile = new File(coverUrl);			
				tFileOutputStream = new FileOutputStream(tFile);
				// Quality 100 makes no difference here, because PNG is lossless and ignores the
				// quality setting.
				coverBitmap.compress(Bitmap.CompressFormat.PNG, 100, tFileOutputStream);	
				
				// The bitmap is recycled as soon as its pixels have been compressed to the stream.
				coverBitmap.recycle();					
				tFileOutputStream.flush();
				tFileOutputStream.close();				
			} catch (Exception e) {
				// The stream is closed quietly, so a failed close does not hide the original
				// error.
				mSaveFailed = true;
				if( tFileOutputStream != null ) {
					try {
						tFileOutputStream.close();
					} catch (Exception ce) {
					}
				}
				e.printStackTrace();
			}																
			
			if( mPreview ) {
				startActivity(new Intent(PhotoBookCurlActivity.this, CartActivity.class));
				finish();
				overridePendingTransition(0, 0);		
			}
			
			return null;
		}
		
		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
			
			// The dialog reference is cleared only when dismiss succeeds.
			if (m_dlgWait != null && m_dlgWait.isShowing()) {
				try {
					m_dlgWait.dismiss();
					m_dlgWait = null;
				} catch (IllegalArgumentException e) {
					// 화면전환 오류
				}				
			}
			
	    	if( isCancelled() )  
	    		return;
			
			// On failure the toast replaces the cart confirmation and the editor stays open.
			if( mSaveFailed ) {
				Toast.makeText(PhotoBookCurlActivity.this, "포토북 저장에 실패했습니다", Toast.LENGTH_SHORT).show();
				return;
			}
			
			final CartConfirmDlg dlg = new CartConfirmDlg(PhotoBookCurlActivity.this, "장바구니에 저장이 완료되었습니다");
			dlg.show();
			dlg.setOnDismissListener(new DialogInterface.OnDismissListener() {
				@Override
				public void onDismiss(DialogInterface dialog) {
					
					// If the confirmation reports mIsDirty, the cart opens and this editor closes.
					// Otherwise editing continues.
					boolean mIsDirty = ((CartConfirmDlg)dialog).mIsDirty;
					
					if (mIsDirty) {
						
						Intent intent = new Intent(PhotoBookCurlActivity.this, CartActivity.class);
						startActivity(intent);
						finish();
						overridePendingTransition(0, 0);							
					}
				}
			});					
		}
		
	}

}
