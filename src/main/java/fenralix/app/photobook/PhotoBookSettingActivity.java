/*
 * Android screen where the user edits a photo book's print paper, theme, page count, photo order,
 * taken-date display and font, then returns the edited PhotoBook to the caller as an activity
 * result. onCreate takes the book from the intent and looks up its theme and font display names in
 * the local databases. onStart fills the shared PhotoBookContents album lists from the device's
 * MediaStore images. Saving reads taken dates from those lists to reorder photos, then rewrites
 * both the book's page slots and the shared PhotoBookCurlActivity.mPageListTemplate. The font list
 * is built in the background the first time the font button is pressed, and a chosen font that is
 * marked for download is fetched before it is applied.
 */
package fenralix.app.photobook;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.BaseColumns;
import android.provider.MediaStore.Images.Media;
import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import java.io.File;
import java.util.ArrayList;
import java.util.Date;
import java.util.Vector;

import fenralix.app.BaseActivity;
import fenralix.app.R;
import fenralix.app.data.FontInfo;
import fenralix.app.data.PageTemplate;
import fenralix.app.data.PhotoBook;
import fenralix.app.data.PhotoBookFile;
import fenralix.app.data.PhotoBookPage;
import fenralix.app.data.PhotoImageContents;
import fenralix.app.data.ThemeInfo;
import fenralix.app.db.FontDbAdapter;
import fenralix.app.db.ThemeDbAdapter;
import fenralix.app.dialog.ConfirmDlg;
import fenralix.app.dialog.FontDownloadConfirm;
import fenralix.app.dialog.LoadingDialog;
import fenralix.app.dialog.SelFontDialog;
import fenralix.app.download.FontServerXML;
import fenralix.app.utils.GlobalConst;
import fenralix.app.utils.GlobalFunction;
import fenralix.app.utils.Utils;

public class PhotoBookSettingActivity extends BaseActivity implements View.OnClickListener {
	private static final String SCREEN_LABEL = "포토북 설정";
	/**
	 * Number of rows in the last MediaStore query, set by initGalleryList.
	 */
	private int count;
	LinearLayout		mLayoutList;
	LinearLayout		mBtnSetPhotoOrder;
	LinearLayout		mBtnSetTakenDate;
	LinearLayout		mBtnSetFont;
	
	LinearLayout		mPopupPhotoOrder;
	LinearLayout		mPopupTakenDate;
	LinearLayout		mPopupFont;
	TextView			mTxtFontName;
	
	TextView mTxtPhotoOrder1, mTxtPhotoOrder2, mTxtPhotoOrder3; 
	TextView mTxtTakenDate1, mTxtTakenDate2;
	TextView mTxtPhotoOrder, mTxtTakenDate;
	
	/**
	 * Request codes for startActivityForResult; onActivityResult uses them to tell the theme
	 * result from the print-paper result.
	 */
	private int RESULT_CODE_FOR_THEME = 1;
	private int RESULT_CODE_FOR_PRINT_PAPER = 2;
	
	int mCoverType;
	
	/*
	 * 사진 정렬 순서
	 */
	int mPhotoOrder = 0;
	/*
	 * 0 : 선택 순서
	 * 1 : 촬영 과거순
	 * 2 : 촬영 최신순
	 */
	int mSelFont = 1;
	int mThemeId = 0;
	/**
	 * Replaced in onCreate by the book's m_nPhotoPageCnt, and later by the page-count dialog.
	 */
	int mPageCount = 24;
	boolean mPhotoTakenDate = false;
	int mPhotoBookID;
	int m_nPrintPaperIdx = 0;

	PhotoBook mCurPhotoBook = null;
	boolean	  mFromCart = false;
	/**
	 * Theme display name shown on screen; it stays empty when no local theme's path matches the
	 * book's theme.
	 */
	String m_strThemeName = "";
	public FontInfo mCurFont;
	/**
	 * Set only when the theme screen returns a non-empty theme, and passed back as
	 * IS_SELECT_THEME.
	 */
	boolean 	isThemeSelected = false;
	/**
	 * Local fonts merged with the server list by TaskFontListLoad; this list is what the font
	 * dialog shows.
	 */
	ArrayList<FontInfo> mFontTotalInfos = new ArrayList<FontInfo>();
	/**
	 * Stays null until TaskFontListLoad has read the local fonts, so a null value means the list
	 * has not been loaded yet.
	 */
	ArrayList<FontInfo> mFontLocalInfos = null;
	Cursor m_cursor = null;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		this.setContentView(R.layout.photobooksetting);
		mPhotoBookID = getIntent().getIntExtra("PB_ID", -1);
		mFromCart = getIntent().getBooleanExtra("fromcart",  false);
		if( getIntent().getSerializableExtra("PHOTO_BOOK") != null )
			mCurPhotoBook = (PhotoBook) getIntent().getSerializableExtra("PHOTO_BOOK");
		else if( mPhotoBookID == -1 ) {
			mCurPhotoBook = new PhotoBook();
			mCurPhotoBook.m_nCoverType = mCoverType;
			if( mCoverType == 2 )		mCurPhotoBook.m_nPhotoPageCnt = 25;
			else if( mCoverType == 7 )	mCurPhotoBook.m_nPhotoPageCnt = 25;
			else if( mCoverType == 3 )	mCurPhotoBook.m_nPhotoPageCnt = 25;
			else if( mCoverType == 9 )	mCurPhotoBook.m_nPhotoPageCnt = 25;
			else if( mCoverType == 5 )	mCurPhotoBook.m_nPhotoPageCnt = 25;
			else if( mCoverType == 8 )	mCurPhotoBook.m_nPhotoPageCnt = 25;
			else if( mCoverType == 6 )	mCurPhotoBook.m_nPhotoPageCnt = 25;
			else if( mCoverType == 1 )	mCurPhotoBook.m_nPhotoPageCnt = 41;
			else if( mCoverType == 4 )	mCurPhotoBook.m_nPhotoPageCnt = 25;
		}
		// The COVER_TYPE extra wins; without it the cover type comes from the book.
		mCoverType = getIntent().getIntExtra("COVER_TYPE", mCurPhotoBook.m_nCoverType);
		
		// The order always starts at selection order (0), so photos are re-sorted on save only if
		// the user picks another order on this screen.
		mPhotoOrder = 0;
		mPhotoTakenDate = mCurPhotoBook.m_bPhotoTakenDate;
		mPageCount = mCurPhotoBook.m_nPhotoPageCnt;
		m_nPrintPaperIdx = mCurPhotoBook.m_nPrintPaperIdx;
		
		
		mLayoutList			= (LinearLayout) findViewById(R.id.layoutList);		
		mBtnSetPhotoOrder	= (LinearLayout) findViewById(R.id.btnSetPhotoOrder);
		mBtnSetTakenDate	= (LinearLayout) findViewById(R.id.btnSetTakenDate);
		mBtnSetFont			= (LinearLayout) findViewById(R.id.btnSetFont);
		
		mPopupPhotoOrder	= (LinearLayout) findViewById(R.id.popupPhotoOrder);
		mPopupTakenDate		= (LinearLayout) findViewById(R.id.popupTakenDate);
		mPopupFont			= (LinearLayout) findViewById(R.id.popupFont);
		mTxtPhotoOrder		= (TextView) findViewById(R.id.txtPhotoOrder);
		mTxtTakenDate		= (TextView) findViewById(R.id.txtTakenDate);
		mTxtFontName = (TextView) findViewById(R.id.txtFontName);
		
		
		//버튼 클릭 이밴트 
		
		findViewById(R.id.btnBack).setOnClickListener(this);
		findViewById(R.id.btnSave).setOnClickListener(this);
		findViewById(R.id.btnCancel).setOnClickListener(this);
		findViewById(R.id.btnNext).setOnClickListener(this);
		findViewById(R.id.btnNext).setVisibility(View.GONE);
		findViewById(R.id.btnSetPrintPaper).setOnClickListener(this);
		findViewById(R.id.btnSetTheme).setOnClickListener(this);
		findViewById(R.id.btnSetPageCount).setOnClickListener(this);
		mBtnSetPhotoOrder.setOnClickListener(this);
		mBtnSetTakenDate.setOnClickListener(this);
		mBtnSetFont.setOnClickListener(this);
		
		// 테마이름을 가져오기
		ThemeDbAdapter themeDbAdapter = new ThemeDbAdapter(this);
	    themeDbAdapter.open();
	    // Themes are matched by path against the book's m_sThemeName, and the matching theme's
	    // display name is kept.
	    ArrayList<ThemeInfo> themeInfos = themeDbAdapter.getLocalThemeList(mCoverType);
	    themeDbAdapter.close();
	    for( ThemeInfo themeInfo : themeInfos ) {
	    	if( themeInfo.path.equals(mCurPhotoBook.m_sThemeName) ) {
	    		m_strThemeName = themeInfo.name;
	    		break;
	    	}
	    }
	 
		FontDbAdapter fontDbAdapter = new FontDbAdapter(this);
	    fontDbAdapter.open();
	    ArrayList<FontInfo> fontInfos = fontDbAdapter.getLocalFontList();
	    fontDbAdapter.close();
	    // If no local font's path matches, mCurFont stays null and the label keeps its layout
	    // text.
	    for( FontInfo fontInfo : fontInfos ) {
	    	if( fontInfo.path.equals(mCurPhotoBook.m_sFontPath) ) {
	    		mCurFont = fontInfo;
	    		mTxtFontName.setText(fontInfo.name);
	    		break;
	    	}
	    }
		showSettingData();
		
	}

	@Override
	public void onStart() {
		super.onStart();
		
		// Runs on every start, but initGalleryList returns at once when the album lists are
		// already filled.
		initGalleryList();
	}
/*
 * 버튼 클릭 이밴트 처리 부
 * @see android.view.View.OnClickListener#onClick(android.view.View)
 */
	@Override
	public void onClick(View v) {
		Log.e("PhotoBookSetting", "OnClick listener");
		if (v.getId() == R.id.btnBack) {
			finish();
			
		} else if (v.getId() == R.id.btnSave) {
			String strMsg;
			 
			//변경시 , 경고창(주의) 띄우고 저장 시작 , 취소 
			if( mPhotoOrder > 0 )
				strMsg = "선택한 설정을 확인 하였으며 적용합니다. \n(적용 후 취소 불가)" + "\n\n포토북에 넣은 사진의 순서를 자동으로 변경할 경우, 커버 편집 내용을 제외한 모든 내용이 초기화 됩니다.";
			else
				strMsg = "선택한 설정을 확인 하였으며 적용합니다. \n(적용 후 취소 불가)";
			// The dismiss listener does all the work; mIsDirty on the dialog tells whether the
			// user confirmed.
			final ConfirmDlg confirmDlg = new ConfirmDlg(this, strMsg);
			confirmDlg.show();
			confirmDlg.setOnDismissListener(new DialogInterface.OnDismissListener() {

				@Override
				public void onDismiss(DialogInterface dialog) {
					if( ((ConfirmDlg)dialog).mIsDirty == true ) {
						
						// Setting the values into the PhotoBook object
						mCurPhotoBook.m_nPrintPaperIdx = m_nPrintPaperIdx;
						mCurPhotoBook.m_bPhotoTakenDate = mPhotoTakenDate;
						mCurPhotoBook.m_nPhotoPageCnt = mPageCount;
						// mCurFont is set only when a local font matched the book's font path or
						// when one was picked in the font dialog; otherwise the book keeps its path.
						if( mCurFont != null )
							mCurPhotoBook.m_sFontPath = mCurFont.path;
						// Worked out before sorting, so the caller hears about any change away
						// from selection order.
						boolean bIsChangeSorting = mPhotoOrder > 0;
						if( mCurPhotoBook.m_vtPhotoFiles.size() > 0 && mPhotoOrder != 0) {
							
							// Sorting the album files by date time
							Vector<PhotoBookFile> vector = (Vector<PhotoBookFile>)mCurPhotoBook.m_vtPhotoFiles.clone();
							mCurPhotoBook.m_vtPhotoFiles.clear();
							
							for( int i = 0; i < vector.size(); i++ ) {
								Long lTokenDate = 0L;
								PhotoBookContents.AlbumFile minAlbumFile = PhotoBookContents.getAlbumFileByThumbId(vector.get(i).m_nThumbId);
								// If the photo at position i has no album entry, the screen closes
								// without setting a result and the save stops partway.
								if( minAlbumFile == null ) {
									finish();
									return;
								}
								int nMinPos = i;
								int nStartPos = i + 1;
								lTokenDate = minAlbumFile.m_lTokenDate;
								for( int j = nStartPos; j < vector.size(); j++ ) {
									PhotoBookContents.AlbumFile tempAlbumFile = PhotoBookContents.getAlbumFileByThumbId(vector.get(j).m_nThumbId);
									// An entry with no album entry is never chosen as a candidate,
									// but it stays in the list and is still placed later.
									if( tempAlbumFile == null )
										continue;
									
									// The comparison is strict, so a later photo with an equal
									// date does not displace the current candidate.
									if( (mPhotoOrder == 1 && lTokenDate > tempAlbumFile.m_lTokenDate) || (mPhotoOrder == 2 && lTokenDate < tempAlbumFile.m_lTokenDate) ) {
										lTokenDate = tempAlbumFile.m_lTokenDate;
										nMinPos = j;
									}
								}
								
								PhotoBookFile photoBookFile1 = vector.get(i);
								PhotoBookFile photoBookFile2 = vector.get(nMinPos);
								
								vector.set(i, photoBookFile2);
								vector.set(nMinPos, photoBookFile1);
								
								mCurPhotoBook.m_vtPhotoFiles.add(photoBookFile2);
							}
							
							// Refills every page's photo slots in page order from the sorted list.
							// The counter runs across all pages; slots past the last photo keep
							// their contents. Each placed photo loses its edit info,
							// and every page whose mPageType is not 1 gets a border with colour
							// index -1.
							int nPhotoPosFile = 0;
							for( int i = 0; i < mCurPhotoBook.m_vtPageList.size(); i++ ) {
								PhotoBookPage photoBookPage = mCurPhotoBook.m_vtPageList.get(i);
								if( photoBookPage.mPageType != 1 ) {
									photoBookPage.mHasBorder = true;
									photoBookPage.m_nBorderColorIdx = -1;
								}
								
								for( int j = 0; j < photoBookPage.mPhotoList.size() && nPhotoPosFile < mCurPhotoBook.m_vtPhotoFiles.size(); j++ ) {
									mCurPhotoBook.m_vtPhotoFiles.get(nPhotoPosFile).resetEditInfo();
									// Removing and then inserting at j replaces the slot in place,
									// so each page keeps its slot count.
									photoBookPage.mPhotoList.remove(j);
									photoBookPage.mPhotoList.add(j, mCurPhotoBook.m_vtPhotoFiles.get(nPhotoPosFile));
									nPhotoPosFile++;
								}
							}
							
							// The shared page templates get the same sorted photos. A slot is
							// replaced only when its thumbnail id differs from the sorted photo's,
							// or when exactly one of the two is null, so matching slots keep their
							// edit info.
							int nPhotoPos = 0;
							for( int i = 0; i < PhotoBookCurlActivity.mPageListTemplate.size(); i++ ) {
								PageTemplate pageTemplate = PhotoBookCurlActivity.mPageListTemplate.get(i);
								for( int j = 0; j < pageTemplate.mPhotoList.size() && nPhotoPos < mCurPhotoBook.m_vtPhotoFiles.size(); j++ ) {
									if( mCurPhotoBook.m_vtPhotoFiles.get(nPhotoPos) == null || pageTemplate.mPhotoList.get(j) == null ) {
										if( mCurPhotoBook.m_vtPhotoFiles.get(nPhotoPos) != null || pageTemplate.mPhotoList.get(j) != null ) {
											if( mCurPhotoBook.m_vtPhotoFiles.get( nPhotoPos ) != null )
												mCurPhotoBook.m_vtPhotoFiles.get(nPhotoPos).resetEditInfo();
											pageTemplate.mPhotoList.remove(j);
											pageTemplate.mPhotoList.add( j, mCurPhotoBook.m_vtPhotoFiles
													.get( nPhotoPos ) );
										}
									} else if( !(Long.valueOf(mCurPhotoBook.m_vtPhotoFiles.get(nPhotoPos).m_nThumbId)).equals(pageTemplate.mPhotoList.get(j).m_nThumbId) ) {
										mCurPhotoBook.m_vtPhotoFiles.get(nPhotoPos).resetEditInfo();
										pageTemplate.mPhotoList.remove(j);
										pageTemplate.mPhotoList.add( j, mCurPhotoBook.m_vtPhotoFiles
												.get( nPhotoPos ) );
									}
									nPhotoPos++;
								}
								
							}
						}
						Toast.makeText(PhotoBookSettingActivity.this, "포토북 설정이 변경되었습니다.", Toast.LENGTH_SHORT).show();
						Intent intent = new Intent();
						// The caller gets the edited book plus flags saying whether photos were
						// re-sorted and whether a theme was chosen.
						intent.putExtra("PHOTO_BOOK", mCurPhotoBook);
						intent.putExtra("IS_CHANGE_ORDER", bIsChangeSorting);
						intent.putExtra("IS_SELECT_THEME", isThemeSelected);
						setResult(RESULT_OK, intent);
						finish();
					}
				}
			});
		} else if (v.getId() == R.id.btnCancel) {
			
			setResult(RESULT_CANCELED);
			finish();
			
		} else if( v.getId() == R.id.btnNext ) {
			// If the book already holds at least m_nPhotoCnt photos, the user is asked whether to
			// pick photos again (clearing the selection) or go on to the cover screen. Otherwise
			// photo selection starts at once.
			if( mCurPhotoBook.m_vtPhotoFiles.size() >= mCurPhotoBook.m_nPhotoCnt ) {
				ConfirmDlg confirmDlg = new ConfirmDlg(PhotoBookSettingActivity.this, "이미 " + mCurPhotoBook.m_vtPhotoFiles.size() + "장의 사진이 모두 선택되여 있습니다.\n사진을 새로 선택하시겠습니까?");
				confirmDlg.show();
				confirmDlg.setOnDismissListener(new DialogInterface.OnDismissListener() {
					
					@Override
					public void onDismiss(DialogInterface arg0) {
						if( ((ConfirmDlg)arg0).mIsDirty == true ) {
							PhotoImageContents.selectedThumbIds.clear();
							Intent intent = new Intent(PhotoBookSettingActivity.this, PhotoSelectMainActivity.class);
							intent.putExtra("PHOTO_BOOK", mCurPhotoBook);
							startActivity(intent);
							finish();
							overridePendingTransition(0, 0);
						} else {
							Intent intent = new Intent(PhotoBookSettingActivity.this, PhotoBookCoverActivity.class);
							intent.putExtra("PHOTO_BOOK", mCurPhotoBook);
							startActivity(intent);
							finish();
							overridePendingTransition(0, 0);
						}
					}
				});
				return;
			}
			PhotoImageContents.selectedThumbIds.clear();
			Intent intent = new Intent(PhotoBookSettingActivity.this, PhotoSelectMainActivity.class);
			intent.putExtra("PHOTO_BOOK", mCurPhotoBook);
			startActivity(intent);
			finish();
			overridePendingTransition(0, 0);
			
		} else if (  v.getId() == R.id.btnSetTakenDate ) {
			

			// Dialog index 0 means show the taken date and 1 means hide it, the reverse order of a
			// boolean test.
			int nWhich = mPhotoTakenDate ? 0 :1;
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setTitle("촬영일 입력");			
			builder.setSingleChoiceItems(new CharSequence[]{getResources().getString(R.string.photo_taken_date_1), getResources().getString(R.string.photo_taken_date_2)}, nWhich,
			         new DialogInterface.OnClickListener() {
						
						@Override
						public void onClick( DialogInterface dialog, int which ) {
							// The choice takes effect as soon as an item is tapped. The 취소 button
							// only closes the dialog and does not undo the choice.
							if( which == 0 )
								mPhotoTakenDate = true;
							else
								mPhotoTakenDate = false;
							
							if( mPhotoTakenDate )
								mTxtTakenDate.setText(R.string.photo_taken_date_1);
							else
								mTxtTakenDate.setText(R.string.photo_taken_date_2);
							
							dialog.dismiss();
						}
					}).setCancelable(false).setPositiveButton("취소", new DialogInterface.OnClickListener() {  
		    		public void onClick(DialogInterface dialog, int which) {
		    			dialog.dismiss();
		    		}  
		    });
					
			AlertDialog alertDialog = builder.create();
			alertDialog.show();
			
	
		} else if( v.getId() == R.id.btnSetPrintPaper) {
			Intent nintent = new Intent(this, PhotoBookPrintPaperMainActivity.class);
			nintent.putExtra("CoverSize", mCurPhotoBook.m_nCoverType);
			// The index is sent as a string, and onActivityResult reads the returned PrintPaper
			// extra back with Integer.valueOf, so that extra must be numeric.
			nintent.putExtra("PrintPaper", String.valueOf(m_nPrintPaperIdx));
			startActivityForResult(nintent, RESULT_CODE_FOR_PRINT_PAPER);
		} else if ( v.getId() == R.id.btnSetTheme ) {
			Intent intent = new Intent(this, PhotoBookThemeMainActivity.class);
			intent.putExtra("CoverSize", mCurPhotoBook.m_nCoverType);
			intent.putExtra("themeName", mCurPhotoBook.m_sThemeName);
			startActivityForResult(intent, RESULT_CODE_FOR_THEME);
		} else if (  v.getId() == R.id.btnSetPhotoOrder ) {
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setTitle("사진순서 변경");
			builder.setSingleChoiceItems(new CharSequence[]{getResources().getString(R.string.photo_order_1), getResources().getString(R.string.photo_order_2), getResources().getString(R.string.photo_order_3)}, mPhotoOrder,
			         new DialogInterface.OnClickListener() {
						
						@Override
						public void onClick( DialogInterface dialog, int which ) {
							// The list index is the order code itself: 0 selection, 1 oldest
							// first, 2 newest first.
							mPhotoOrder = which;
							showSettingData();
							
							dialog.dismiss();
						}
					}).setCancelable(false).setPositiveButton("취소", new DialogInterface.OnClickListener() {  
		    		public void onClick(DialogInterface dialog, int which) {
		    			dialog.dismiss();
		    		}  
		    });
					
			AlertDialog alertDialog = builder.create();
			alertDialog.show();
		} else if (v.getId() == R.id.btnSetPageCount) {
			DlgSetPageCount dlg = new DlgSetPageCount(this, mPageCount);
			dlg.show();
			dlg.setOnDismissListener(new DialogInterface.OnDismissListener() {
			
				@Override
				public void onDismiss(DialogInterface dialog) {
					DlgSetPageCount pageCountDlg = (DlgSetPageCount) dialog;
					// The page count and labels change only when the dialog returns a value
					// different from the current count.
					if( pageCountDlg.mNewSetValue != mPageCount ) {
						mPageCount = pageCountDlg.mNewSetValue;
						showSettingData();
					}
				}
			});
			
		}  else if( v.getId() == R.id.btnSetFont ) {
			// The first press loads the font list in the background, and that task opens the
			// dialog itself when it finishes. Later presses open the dialog directly.
			if( mFontLocalInfos == null ) {
				new TaskFontListLoad().execute();
				return;
			}
			SelectFont();
		}
	}
	
	
	/**
	 * Refreshes every setting label from the fields. m_nPrintPaperIdx must be a valid index into
	 * PRINT_PAPER_NAMES, and a page count of 24 shows as "24P".
	 */
	public void showSettingData() {
		if( mPhotoTakenDate )
			mTxtTakenDate.setText(R.string.photo_taken_date_1);
		else
			mTxtTakenDate.setText(R.string.photo_taken_date_2);
		((TextView)findViewById(R.id.txtPrintPaper)).setText(GlobalConst.PRINT_PAPER_NAMES[m_nPrintPaperIdx]);
		((TextView)findViewById(R.id.txtThemeName)).setText(m_strThemeName);
		
		if( mPhotoOrder == 0 )
			mTxtPhotoOrder.setText(R.string.photo_order_1);
		else if( mPhotoOrder == 1 )
			mTxtPhotoOrder.setText(R.string.photo_order_2);
		else if( mPhotoOrder == 2 )
			mTxtPhotoOrder.setText(R.string.photo_order_3);
		
		((TextView)findViewById(R.id.txtPageCount)).setText(mPageCount + "P");
		
	}
	/*
	 * Event on pressing Android back button
	 */
	@Override
	public void onBackPressed() {
		setResult(RESULT_CANCELED);
		finish();
	}
	
	/**
	 * Hides the three popup panels found in onCreate.
	 */
	public void hidePopupMenus() {
		mPopupPhotoOrder.setVisibility(View.GONE);
		mPopupTakenDate.setVisibility(View.GONE);
		mPopupFont.setVisibility(View.GONE);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if( resultCode == RESULT_OK ) {
			if( requestCode == RESULT_CODE_FOR_THEME ) {
				// The display name is taken from the result every time. The book's theme, its
				// local flag (default 1) and isThemeSelected change only when themename is
				// non-empty.
				String strThemeName = data.getStringExtra("themename");
				int isLocal = data.getIntExtra("islocal", 1);
				m_strThemeName = data.getStringExtra("strthemename");
				if( !(strThemeName == null || strThemeName.equals("")) ) {
					isThemeSelected = true;
					mCurPhotoBook.m_sThemeName = strThemeName;
					mCurPhotoBook.m_isLocal = isLocal;
					showSettingData();
				}
			} else if( requestCode == RESULT_CODE_FOR_PRINT_PAPER ) {
				// Throws NumberFormatException if PrintPaper is missing or not numeric.
				m_nPrintPaperIdx = Integer.valueOf(data.getStringExtra("PrintPaper"));
				mCurPhotoBook.m_nPrintPaperIdx = m_nPrintPaperIdx;
				showSettingData();
			}
		}
	}
	// load thumbnail images
		public void initGalleryList(){

			try{
				// The album lists are static, so the scan runs once while they hold data. A failed
				// scan clears them, so the next start tries again.
				if( PhotoBookContents.albumDirs.size() > 0 )
					return;

				if( mCurPhotoBook.m_vtPhotoFiles.size() > 0 ) {
					// Marks the book's current photos as selected, by thumbnail id, in the shared
					// selection set.
					PhotoBookContents.selectedThumbIds.clear();
					for( PhotoBookFile photoBookFile : mCurPhotoBook.m_vtPhotoFiles ) {
						PhotoBookContents.selectedThumbIds.add( Long.valueOf(photoBookFile.m_nThumbId) );
					}
				}
				String[] proj = {
						BaseColumns._ID,
						Media.DATA,
						Media.SIZE,
						Media.DATE_TAKEN
				};
				// All external images, newest taken date first. A null cursor closes the screen,
				// and the finally block then has nothing to close.
				m_cursor = getContentResolver().query(Media.EXTERNAL_CONTENT_URI, proj,  null, null, Media.DATE_TAKEN + " desc");
				if( m_cursor == null ) {
					finish();
					return;
				}

				int idCol = m_cursor.getColumnIndex(BaseColumns._ID);
				int  sizeCol = m_cursor.getColumnIndex(Media.SIZE);
				int 	pathCol = m_cursor.getColumnIndex(Media.DATA);
				int  dateCol = m_cursor.getColumnIndex(Media.DATE_TAKEN);
				count = m_cursor.getCount();

				for( int i = 0; i < count; i++ ) {
					m_cursor.moveToPosition(i);
					m_cursor.getInt(idCol);
					PhotoBookContents.AlbumFile albumFile = new PhotoBookContents.AlbumFile();
					albumFile.m_lThumbnailId = m_cursor.getInt(idCol);
					albumFile.m_lSize= m_cursor.getLong(sizeCol);
					if( dateCol != -1 ) {
						albumFile.m_lTokenDate = m_cursor.getLong(dateCol);
						albumFile.m_strTakenDate = GlobalFunction.getDateString(new Date(albumFile.m_lTokenDate));
					}

					// Rows whose path setImagePathInfo rejects are skipped, so they join neither
					// list.
					if( albumFile.setImagePathInfo(m_cursor.getString(pathCol)) == false )
						continue;

					// The folder is the full path cut at the last occurrence of the name. For
					// example, "/x/y/a.jpg" with name "a.jpg" gives "/x/y/". If the name is not
					// found, substring throws and the catch clears both lists.
					int len = albumFile.m_strFullPath.lastIndexOf(albumFile.m_strName);
					String dir_name = albumFile.m_strFullPath.substring(0, len);
					int dir_id = PhotoBookContents.getAlbumDirId(dir_name);
					if( dir_id < 0 ) {
						PhotoBookContents.AlbumDir albumDir = new PhotoBookContents.AlbumDir();

						// A new folder's id is the cursor row index, not its position in
						// albumDirs, and files store that same id.
						albumDir.m_nId = i;
						albumDir.m_strFullPath = dir_name;
						albumDir.m_strName = albumFile.m_strFolderName;	
						albumDir.m_lMainThumbnailId = albumFile.m_lThumbnailId;
						(albumDir.m_nFileCnt) = 1;	

						PhotoBookContents.albumDirs.add(albumDir);
						dir_id = i;
					}
					albumFile.m_nDirId = dir_id;	
					PhotoBookContents.albumFiles.add(albumFile);	
				} 
			} catch (Exception e) {
				Log.e("PhotoBookSetting", "Gallery scan failed", e);
				PhotoBookContents.albumDirs.clear();
				PhotoBookContents.albumFiles.clear();
			} finally {
				if( m_cursor != null ) {
					m_cursor.close();
					m_cursor = null;
				}
			}
		}
		/**
		 * Downloads one font's TTF and preview image. fontInfo must be set before execute.
		 */
		private class TaskFontDownload extends AsyncTask<Void, Integer, Void> {
	    	private LoadingDialog loadingDlg ;
	    	FontInfo fontInfo;
	    	boolean isDownloaded = false;

	    	@Override
	    	public void onPreExecute() {
	    		
	    		this.loadingDlg = new LoadingDialog(PhotoBookSettingActivity.this);
	    		this.loadingDlg.setCancelable(false);
	    		loadingDlg.show();
	    	}

	    	@Override
	    	public void onPostExecute(Void result) {
	    		this.loadingDlg.dismiss();
	    		// On failure the current font and its label stay unchanged.
	    		if( isDownloaded == false ) {
	    			Toast.makeText(PhotoBookSettingActivity.this, "폰트 다운로드에 실패했습니다.", Toast.LENGTH_SHORT).show();
	    			return;
	    		}
	    		FontDbAdapter fontDbAdapter = new FontDbAdapter(PhotoBookSettingActivity.this);
	    		fontDbAdapter.open();
	    		fontDbAdapter.UpdateFontInfo(fontInfo);
	    		fontDbAdapter.close();
	    		mCurFont = fontInfo;
	    		// Status 0 marks the font as installed. SelectFont only offers a download for
	    		// fonts whose status is above 0.
	    		mCurFont.status = 0;
	    		if (isCancelled()) {}
	    		else {
	    			mTxtFontName.setText(mCurFont.name);
	    		}
	    	}

	    	@Override 
	    	protected void onProgressUpdate(Integer... progress) {
	    		
	    	}

	    	@Override
	    	protected Void doInBackground(Void... arg0) {
	    		// The file is saved as FONT_DOWNLOAD_DIR/<path>.ttf.
	    		String ttfPath = String.format("%s/%s.ttf", GlobalConst.FONT_DOWNLOAD_DIR, fontInfo.path);
	    		File tmpFile = new File(ttfPath + ".tmp");
	    		// The file downloads to a .tmp name first, and any old temp file is deleted. It
	    		// counts as downloaded only if the temp file is non-empty and the rename succeeds,
	    		// so a failed download never takes the final name.
	    		tmpFile.delete();
	    		Utils.downloadFile(String.format(Utils.getServer(PhotoBookSettingActivity.this) + "/download/font/ttf/%s.ttf", fontInfo.path), tmpFile.getPath());
	    		isDownloaded = tmpFile.length() > 0 && tmpFile.renameTo(new File(ttfPath));
	    		// The preview image is fetched whether or not the TTF succeeded.
	    		Utils.downloadImage_with_Get(String.format(Utils.getServer(PhotoBookSettingActivity.this) + "/download/font/image/%s.png", fontInfo.path), String.format("%s/%s.png", GlobalConst.FONT_DOWNLOAD_DIR, fontInfo.path));
	    		return null;
	    	}
	    }
		/**
		 * Builds mFontTotalInfos from local and server font lists, then opens the font dialog on
		 * the UI thread.
		 */
		private class TaskFontListLoad extends AsyncTask<Void, Void, Void> {
	    	private LoadingDialog			loadingDlg;

	    	@Override
	    	public void onPreExecute() {
	    		this.loadingDlg = new LoadingDialog(PhotoBookSettingActivity.this);
	    		this.loadingDlg.setCancelable(false);
	    		loadingDlg.show();
	    		
	    	}

	    	@Override
	    	public void onPostExecute(Void result) {
	    		this.loadingDlg.dismiss();
	    		if (isCancelled()) {}
	    		else {
	    			for( FontInfo fontInfo : mFontTotalInfos ) {
	    				// mCurFont is matched again by path in the merged list, so it may now
	    				// point at the server entry for the same font.
	    				if( fontInfo.path.equals(mCurPhotoBook.m_sFontPath) ) {
	    					mCurFont = fontInfo;
	    					break;
	    				}
	    			}
	    			SelectFont();
	    		}
	    	}

	    	@Override
	    	protected Void doInBackground(Void... arg0) {
	    		FontServerXML fontServerXML = new FontServerXML(PhotoBookSettingActivity.this);
	    		ArrayList<FontInfo> serverFontInfos = fontServerXML.mServerFontInfos;
	    		
	    		FontDbAdapter fontDbAdapter = new FontDbAdapter(PhotoBookSettingActivity.this);
	    		fontDbAdapter.open();
	    		mFontLocalInfos = fontDbAdapter.getLocalFontList();
	    		fontDbAdapter.close();
	    		
	    		for( FontInfo localFontInfo : mFontLocalInfos ) {
	    			for( FontInfo serverFontInfo : serverFontInfos ) {
	    				// A local font with a newer server version is replaced by the server
	    				// entry, marked with status 1. For example, local {1 v1, 2 v3} and server
	    				// {1 v2, 3 v1} give [server 1 (status 1), local 2, server 3].
	    				if( localFontInfo.id == serverFontInfo.id ) {
	    					if( localFontInfo.version < serverFontInfo.version ) {
	    						serverFontInfo.status = 1;
	    						localFontInfo = serverFontInfo;
	    					}
	    					break;
	    				}
	    			}
	    			mFontTotalInfos.add(localFontInfo);
	    		}
	    		
	    		// Server fonts with no local id are added with islocal 2 and status 3, so choosing
	    		// one leads to a download.
	    		for( FontInfo serverFontInfo : serverFontInfos ) {
	    			boolean bFind = false;
	    			for( FontInfo totalFontInfo : mFontTotalInfos ) {
	    				if( totalFontInfo.id == serverFontInfo.id ) {
	    					bFind = true;
	    					break;
	    				}
	    			}
	    			
	    			if( bFind == false ) {
	    				serverFontInfo.islocal = 2;
	    				serverFontInfo.status = 3;
	    				mFontTotalInfos.add(serverFontInfo);
	    			}
	    		}
	    		
	    		return null;
	    	}
	    }
		
		private void SelectFont() {
			// The dialog highlights the current font by id, or by -1 when none is set.
			final SelFontDialog selFontDialog = new SelFontDialog(this, mFontTotalInfos, mCurFont != null ? mCurFont.id : -1);
			selFontDialog.show();
			selFontDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
				
				@Override
				public void onDismiss(DialogInterface dialog) {
					SelFontDialog selFontDialog2 = ((SelFontDialog)dialog);
					if( selFontDialog2.mIsDirty == true && selFontDialog2.mCurSelFont != null ) {
						final FontInfo selFont = ((SelFontDialog)dialog).mCurSelFont;
						
						// A status above 0 means the font must be downloaded first. The user
						// confirms, and TaskFontDownload applies the font only if the download
						// succeeds.
						if( ((SelFontDialog)dialog).mCurSelFont.status > 0 ) {
							final FontDownloadConfirm fdc = new FontDownloadConfirm(PhotoBookSettingActivity.this, selFont);
							fdc.show();
							fdc.setOnDismissListener(new DialogInterface.OnDismissListener() {
								
								@Override
								public void onDismiss(DialogInterface dialog) {
									if( ((FontDownloadConfirm)dialog).mIsDirty == true ) {
										TaskFontDownload task = new TaskFontDownload();
										task.fontInfo = selFont;
										task.execute();
									}
								}
							});
						} else {
							mCurFont = selFont;
							mTxtFontName.setText(mCurFont.name);
						}
						
					}
				}
			});
		}
}
