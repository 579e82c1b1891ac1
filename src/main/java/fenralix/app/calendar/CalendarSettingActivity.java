/*
 * Edits a photo calendar's settings (start month, photo order, theme, page count and font) and
 * hands the edited CalendarInfo back to the caller. onCreate takes the calendar from the intent or
 * builds a new one, then copies its values into pending fields that showSettingData mirrors on
 * screen. The click handlers and dialogs change only those pending fields. The save handler, once
 * confirmed, reorders photos if asked, writes the pending values into the calendar and returns it
 * through setResult. Font choice runs through two AsyncTasks, and onStart fills the shared
 * PhotoBookContents gallery cache from MediaStore, which the reorder step reads by thumbnail id.
 */
package fenralix.app.calendar;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.MediaStore;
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
import fenralix.app.data.CalendarInfo;
import fenralix.app.data.CalendarPage;
import fenralix.app.data.CalendarProductInfo;
import fenralix.app.data.CalendarStartSetInfo;
import fenralix.app.data.FontInfo;
import fenralix.app.data.PhotoBookFile;
import fenralix.app.db.FontDbAdapter;
import fenralix.app.dialog.ConfirmDlg;
import fenralix.app.dialog.FontDownloadConfirm;
import fenralix.app.dialog.LoadingDialog;
import fenralix.app.dialog.SelFontDialog;
import fenralix.app.download.CalendarServerXML;
import fenralix.app.download.FontServerXML;
import fenralix.app.photobook.DlgSetPageCount;
import fenralix.app.photobook.PhotoBookContents;
import fenralix.app.photobook.PhotoSelectMainActivity;
import fenralix.app.utils.GlobalConst;
import fenralix.app.utils.GlobalFunction;
import fenralix.app.utils.Utils;

public class CalendarSettingActivity extends BaseActivity implements View.OnClickListener 
{
	private static final String SCREEN_LABEL = "포토달력 설정";
	
	/**
	 * Request code passed to startActivityForResult for the theme screen and matched again in
	 * onActivityResult.
	 */
	private int RESULT_CODE_FOR_THEME = 1;
	
	LinearLayout mPopupPhotoOrder;
	LinearLayout mPopupTakenDate;
	LinearLayout mPopupFont;
	LinearLayout mBtnSetPhotoOrder;
	LinearLayout mBtnSetTakenDate;
	LinearLayout mBtnSetFont;
	LinearLayout mLayoutList;
	
	TextView mTxtPhotoOrder;
	TextView mTxtTakenDate;
	TextView mTxtFontName;
	
	/**
	 * Pending photo order, used as an index into the three order strings: 0 keeps the current
	 * order, 1 sorts by ascending taken date and 2 by descending taken date when saving.
	 */
	int mPhotoOrder = 0;
	int mSelFont = 1;
	int mThemeId = 0;	
	int mPageCount = 24;
	int mCoverType;
	
	
	/**
	 * Pending start and year values, taken from the calendar in onCreate and from the start-month
	 * dialog; they reach mCurCalendar only on confirmed save.
	 */
	int mStartYear;
	int mStartMonth;
	int mCoverYear;
	int mEpilogueYear;
	
	
	//dlg
	TextView mTxtPhotoOrder1;
	TextView mTxtPhotoOrder2;
	TextView mTxtPhotoOrder3;
	TextView mTxtTakenDate1;
	TextView mTxtTakenDate2;

	int mPhotoBookID;
	
	CalendarInfo mCurCalendar = null;
	
	boolean mFromCart = false;

	String m_strThemeName = "";
	
	
	public FontInfo mCurFont;
	ArrayList<FontInfo> mFontTotalInfos = new ArrayList<FontInfo>();
	/**
	 * Stays null until TaskFontListLoad has run, so the font button knows whether to load the list
	 * or open the selector directly.
	 */
	ArrayList<FontInfo> mFontLocalInfos = null;

	/**
	 * Holds the MediaStore cursor only while initGalleryList runs; its finally block closes it and
	 * sets it back to null.
	 */
	Cursor m_cursor = null; 
	private int count;
	
	@Override
	public void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.photobooksetting);
		
		// A serialized CALENDAR extra wins. Without it, a new calendar is built only when PB_ID is
		// absent (-1). It gets 16 photos and the last start year and month known to
		// CalendarServerXML.
		mPhotoBookID = getIntent().getIntExtra("PB_ID", -1);
		mFromCart = getIntent().getBooleanExtra("fromcart", false);
		
		if (getIntent().getSerializableExtra("CALENDAR") != null)
		{
			mCurCalendar = (CalendarInfo) getIntent().getSerializableExtra("CALENDAR");	
		}
		else
		{
			if (mPhotoBookID == -1)
			{
				mCurCalendar = new CalendarInfo();
				
				// mCoverType is still 0 here, so a missing COVER_TYPE extra gives the new calendar
				// cover type 0.
				mCurCalendar.m_nCoverType = getIntent().getIntExtra("COVER_TYPE", mCoverType);
				mCurCalendar.m_nPhotoCnt = 16;				
				mCurCalendar.m_nStartYear = CalendarServerXML.start_year_last;
				mCurCalendar.m_nStartMonth = CalendarServerXML.start_month_last;			
			}
		}
		

		TextView txtTitle = (TextView)findViewById(R.id.txtDetailTitle);
		txtTitle.setText("포토달력 설정");		
		
		TextView txtTakenDate = (TextView)findViewById(R.id.txtTakenDateLabel);
		txtTakenDate.setText("시작월 설정");		
		
		
		// mCoverType is read from the intent here; a new calendar made above already took the same
		// value.
		mCoverType = this.getIntent().getIntExtra("COVER_TYPE", mCurCalendar.m_nCoverType);
		mPhotoOrder = 0;
		mStartYear = mCurCalendar.m_nStartYear;
		mStartMonth = mCurCalendar.m_nStartMonth;		
		mCoverYear = mCurCalendar.m_nCoverYear;
		mEpilogueYear = mCurCalendar.m_nEpilogYear;		
		mPageCount = mCurCalendar.m_nPhotoCnt;		
		mLayoutList = (LinearLayout)findViewById(R.id.layoutList);
		mBtnSetPhotoOrder = (LinearLayout)findViewById(R.id.btnSetPhotoOrder);
		mBtnSetTakenDate = (LinearLayout)findViewById(R.id.btnSetTakenDate);
		mBtnSetFont = (LinearLayout)findViewById(R.id.btnSetFont);
						
		mPopupPhotoOrder = (LinearLayout)findViewById(R.id.popupPhotoOrder);
		mPopupTakenDate = (LinearLayout)findViewById(R.id.popupTakenDate);
		mPopupFont = (LinearLayout)findViewById(R.id.popupFont);
				
		mTxtPhotoOrder = (TextView)findViewById(R.id.txtPhotoOrder);
		mTxtTakenDate = (TextView)findViewById(R.id.txtTakenDate);
		mTxtFontName = (TextView)findViewById(R.id.txtFontName);
			
		findViewById(R.id.btnBack).setOnClickListener(this);
		findViewById(R.id.btnSave).setOnClickListener(this);
		findViewById(R.id.btnCancel).setOnClickListener(this);
		findViewById(R.id.btnNext).setOnClickListener(this);		
		// btnNext still gets the listener but is hidden, so its branch in onClick runs only if the
		// button is made visible again.
		findViewById(R.id.btnNext).setVisibility(View.GONE);		
		findViewById(R.id.btnSetTheme).setOnClickListener(this);
		findViewById(R.id.btnSetPageCount).setOnClickListener(this);
		findViewById(R.id.btnSetPrintPaper).setVisibility(View.GONE);
		findViewById(R.id.lineSetPrintPaper).setVisibility(View.GONE);		

		
		mBtnSetPhotoOrder.setOnClickListener(this);
		mBtnSetTakenDate.setOnClickListener(this);
		mBtnSetFont.setOnClickListener(this);		 
		
		// Cover type 11 searches mCalendarList and any other type searches mCalendarMiniList. The
		// display name of the first product whose book_content equals the calendar's theme key is
		// taken, and with no match the name stays empty.
		for(CalendarProductInfo ctpInfo : mCoverType == 11 ? CalendarServerXML.mCalendarList : CalendarServerXML.mCalendarMiniList)
		{   
			if(ctpInfo.book_content.equals(mCurCalendar.m_sThemeName))
			{
				m_strThemeName = ctpInfo.name;
				break;
			}
		}
		
		//Font
		FontDbAdapter dbHelper = new FontDbAdapter(CalendarSettingActivity.this);
		dbHelper.open();
		ArrayList<FontInfo> infos = dbHelper.getLocalFontList();
		dbHelper.close();	
		
		for(FontInfo font : infos)
		{
			if(font.path.equals(mCurCalendar.m_sFontPath))
			{
				mCurFont = font;
				mTxtFontName.setText(mCurFont.name);
				break;
			}
		}
		
		showSettingData();		
	}
	
	@Override
	public void onStart()
	{
		super.onStart();		
		
		// Runs on every start, but initGalleryList returns at once while the shared album cache is
		// already filled.
		initGalleryList();
	}
	

	@Override
	public void onClick(View v) 
	{
		
		Log.e("CalendarSetting","OnClick listener");
		
		
		
		if (v.getId() == R.id.btnBack)
		{
			finish();
		}
		else if (v.getId() == R.id.btnSave)
		{
			String fMessage = "선택한 설정을 확인하였으며 적용합니다. \n(적용 후 취소 불가)";
			
			// The longer warning is added when the order is not 0 or the start month differs from
			// the calendar's. Both of these reset page content on save.
			boolean isDateChange = 
					mCurCalendar.m_nStartYear != mStartYear ||
					mCurCalendar.m_nStartMonth != mStartMonth;
					
			
			if (!(mPhotoOrder > 0 || isDateChange))
			{
				// do nothing.
			}
			else
			{
				fMessage += "\n\n시작월이나 사진의 순서를 변경할 경우,\n커버 편집 내용을 제외한 모든 내용이 초기화 됩니다.\n(선택한 사진은 그대로 이용하실수 있습니다)";
			}			
			
			
			ConfirmDlg dlg = new ConfirmDlg(this, fMessage);
			dlg.show();
			dlg.setOnDismissListener(new DialogInterface.OnDismissListener() 
			{
				public void onDismiss(DialogInterface dialog) 
				{
					// Changes are applied only when the confirm dialog reports mIsDirty; any other
					// dismissal leaves the calendar and this screen unchanged.
					if (((ConfirmDlg)dialog).mIsDirty)
					{		
						
						// Selection sort on a copy of the photo list. Each pass finds the earliest
						// (order 1) or latest (order 2) taken date from i onward, swaps it into i
						// and appends it to the emptied calendar list. For dates 30,10,20 with
						// order 1, pass 0 picks 10 (30 moves to index 1 → 10,30,20) and pass 1
						// picks 20, giving 10,20,30.
						if (mCurCalendar.m_vtPhotoFiles.size() > 0 && mPhotoOrder != 0)
						{
							Vector<PhotoBookFile> photoFiles = (Vector<PhotoBookFile>) mCurCalendar.m_vtPhotoFiles.clone();
							mCurCalendar.m_vtPhotoFiles.clear();
							for (int i=0; i<photoFiles.size(); i++)
							{
								PhotoBookFile fileInfo = photoFiles.get(i);
								PhotoBookContents.AlbumFile originFileInfo = PhotoBookContents.getAlbumFileByThumbId(fileInfo.m_nThumbId);
								// Dates come from the gallery cache by thumbnail id. If the file
								// at position i is missing, the activity finishes with no result
								// set, and the calendar list holds only the files placed so far.
								if (originFileInfo == null)
								{
									finish();
									return;
								}
								
								long tokenDate = originFileInfo.m_lTokenDate;						
								int index = i;
								
								for (int j=i+1; j<photoFiles.size(); j++)
								{
									fileInfo = photoFiles.get(j);
									originFileInfo = PhotoBookContents.getAlbumFileByThumbId(fileInfo.m_nThumbId);							
									// Files missing from the cache are skipped as candidates, so
									// they stay where the swaps leave them.
									if (originFileInfo == null)
										continue;
									if ((mPhotoOrder == 1 && (tokenDate > originFileInfo.m_lTokenDate)) ||
										(mPhotoOrder == 2 && (tokenDate < originFileInfo.m_lTokenDate)))
									{
										tokenDate = originFileInfo.m_lTokenDate;
										index = j;
									}
								}
								
								//교환
								PhotoBookFile temp = photoFiles.get(i);
								PhotoBookFile temp1 = photoFiles.get(index);
								photoFiles.set(i, temp1);
								photoFiles.set(index, temp);
								
								
								
								mCurCalendar.m_vtPhotoFiles.add(temp1);
							}	
							
							// Sorted files are dealt out in order, one per page that has photos,
							// and each replaces that page's first photo. This needs at least as
							// many photo files as non-empty pages.
							int nIndexPhotoFiles = 0;
							for(int i = 0; i < mCurCalendar.m_vtPageList.size(); i ++)
							{
								CalendarPage page = mCurCalendar.m_vtPageList.get(i);
								if(page.mPhotoList.size() == 0)
									continue;
								
								// Pages whose type is not 1 also lose their text and get a border
								// again with color index -1.
								if(page.mPageType != 1)
								{
									page.m_strLeft = "";
									page.mHasBorder = true;
									page.m_nBorderColorIdx = -1;
								}
								
								PhotoBookFile fileInfo = mCurCalendar.m_vtPhotoFiles.get(nIndexPhotoFiles);
								// Edit state is reset because the photo moves to a different page
								// slot.
								fileInfo.resetEditInfo();
								
								page.mPhotoList.remove(0);
								page.mPhotoList.add(0, mCurCalendar.m_vtPhotoFiles.get(nIndexPhotoFiles));
								
								nIndexPhotoFiles ++;
							}
						}
						
						{
							// Must be computed before the pending start year and month overwrite
							// the calendar's values, or it would always be false.
							boolean bChangeDate = (mCurCalendar.m_nStartYear != mStartYear || mCurCalendar.m_nStartMonth != mStartMonth);
							boolean bChangeOrder = false;
							
							mCurCalendar.m_nStartYear = mStartYear;
							mCurCalendar.m_nStartMonth = mStartMonth;
							
							mCurCalendar.m_nCoverYear = mCoverYear;
							mCurCalendar.m_nEpilogYear = mEpilogueYear;
							
							if (mPhotoOrder > 0)
							{
								bChangeOrder = true;
							}
							
							// The chosen font is written to the calendar and to the left font of
							// every page, whether or not it changed. With no font known, both stay.
							if (mCurFont != null)
								mCurCalendar.m_sFontPath = mCurFont.path;
							
							for(int i = 0; i < mCurCalendar.m_vtPageList.size(); i ++)
							{
								CalendarPage page = mCurCalendar.m_vtPageList.get(i);	
								if (mCurFont != null)
									page.m_fontLeft = mCurFont.path;
							}
							
							
							Toast.makeText(CalendarSettingActivity.this, "포토달력 설정이 변경되었습니다.", Toast.LENGTH_SHORT).show();							
							
							
							// The caller gets the edited calendar plus flags telling whether photo
							// order or start month changed.
							Intent intent = new Intent();
							intent.putExtra("CALENDAR", mCurCalendar);		
							intent.putExtra("IS_CHANGE_ORDER", bChangeOrder);
							intent.putExtra("IS_CHANGE_MONTH", bChangeDate);
							setResult(RESULT_OK, intent);
							finish();
						}
					}
				}
			});	
			
			
			
		}
		else if (v.getId() == R.id.btnCancel)
		{
			setResult(RESULT_CANCELED);
			finish();
		}
		else if (v.getId() == R.id.btnNext)
		{
			// When the calendar already holds its full photo count, the user chooses between
			// reselecting photos (confirm) and going on to the cover screen (decline). Both routes
			// pass the calendar along and finish this activity.
			if (mCurCalendar.m_vtPhotoFiles.size() >= mCurCalendar.m_nPhotoCnt)
			{
				ConfirmDlg dlg = new ConfirmDlg(this, 
						"이미 " + 
						mCurCalendar.m_vtPhotoFiles.size() + 
						"장의 사진이 모두 선택되여 있습니다.\n사진을 새로 선택하시겠습니까?");
				dlg.show();
				dlg.setOnDismissListener(new DialogInterface.OnDismissListener() 
				{
					public void onDismiss(DialogInterface dialog) 
					{
						if (((ConfirmDlg)dialog).mIsDirty)
						{
							Intent intent = new Intent(CalendarSettingActivity.this, 
									PhotoSelectMainActivity.class);	
							intent.putExtra("CALENDAR", mCurCalendar);									
							startActivity(intent);
							finish();
							overridePendingTransition(0,0);
						}
						else
						{
							Intent intent = new Intent(CalendarSettingActivity.this, 
									CalendarCoverActivity.class);	
							intent.putExtra("CALENDAR", mCurCalendar);									
							startActivity(intent);
							finish();
							overridePendingTransition(0,0);
						}
					}
				});
			}
			else
			{						
				Intent intent = new Intent(CalendarSettingActivity.this, 
						PhotoSelectMainActivity.class);	
				intent.putExtra("CALENDAR", mCurCalendar);									
				startActivity(intent);
				finish();
				overridePendingTransition(0,0);
			}
			
		}		
		else if (v.getId() == R.id.btnSetTakenDate)
		{
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setTitle("시작월 설정");

			
			
			ArrayList<String> stringList = new ArrayList<String>();
			String[] items = null;
			
			// Index of the entry that matches the pending start year and month. It stays -1 when
			// none matches, so the dialog opens with nothing checked.
			int id = -1;
			
			for(int i = 0 ; i < CalendarServerXML.mCalendarStartSetList.size(); i++)
			{
				final CalendarStartSetInfo startSetInfo = CalendarServerXML.mCalendarStartSetList.get(i);
				
				if(mStartYear == startSetInfo.start_year && mStartMonth == startSetInfo.start_month)
					id = i;
				
				stringList.add(startSetInfo.start_year + "년 " + startSetInfo.start_month + "월");
			}

			items = new String[stringList.size()];
			stringList.toArray(items);
			

			builder.setSingleChoiceItems(items, id, new DialogInterface.OnClickListener()
			{
				public void onClick(DialogInterface dialog, int item) 
				{
					// Choosing an entry sets all four pending year and month fields from that
					// server entry at once, so cover and epilogue years always follow the start
					// month.
					final CalendarStartSetInfo startSetInfo = CalendarServerXML.mCalendarStartSetList.get(item);
					mStartYear = startSetInfo.start_year;
					mStartMonth = startSetInfo.start_month;						
					mCoverYear = startSetInfo.cover_year;
					mEpilogueYear = startSetInfo.epilog_year;
					
					showSettingData();
					dialog.dismiss();					
				}
			})
			.setCancelable(false)
			.setPositiveButton("취소", new DialogInterface.OnClickListener() 
			{
                public void onClick(DialogInterface dialog, int whichButton)
                {
                	dialog.dismiss();
                }
			});
			AlertDialog alert = builder.create();
			alert.show();
		}
		else if (v.getId() == R.id.btnSetTheme)
		{
			Intent intent = new Intent(CalendarSettingActivity.this, 
					CalendarThemeMainActivity.class);			
			// The theme screen gets the cover type and current theme key. Its answer arrives in
			// onActivityResult under RESULT_CODE_FOR_THEME.
			intent.putExtra("CoverType", mCurCalendar.m_nCoverType);
			intent.putExtra("themeName", mCurCalendar.m_sThemeName);	
			startActivityForResult(intent, RESULT_CODE_FOR_THEME);
		}
		else if (v.getId() == R.id.btnSetPhotoOrder)
		{
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setTitle("사진순서 변경");

			CharSequence[] items = new CharSequence[3];
			items[0] = getResources().getString(R.string.photo_order_1);
			items[1] = getResources().getString(R.string.photo_order_2);
			items[2] = getResources().getString(R.string.photo_order_3);
			
			// The list position (0 to 2) is stored directly as mPhotoOrder, and the current value
			// pre-checks the matching item.
			builder.setSingleChoiceItems(items, mPhotoOrder, new DialogInterface.OnClickListener()
			{
				public void onClick(DialogInterface dialog, int item) 
				{
					mPhotoOrder = item;
					showSettingData();
					dialog.dismiss();					
				}
			})
			.setCancelable(false)
			.setPositiveButton("취소", new DialogInterface.OnClickListener() 
			{
                public void onClick(DialogInterface dialog, int whichButton)
                {
                	dialog.dismiss();
                }
			});
			
			AlertDialog alert = builder.create();
			alert.show();
		}
		
		else if (v.getId() == R.id.btnSetPageCount)
		{
			DlgSetPageCount dlg = new DlgSetPageCount(this, mPageCount);
			dlg.show();
			dlg.setOnDismissListener(new DialogInterface.OnDismissListener() 
			{
				public void onDismiss(DialogInterface dialog) 
				{
					DlgSetPageCount dlg = (DlgSetPageCount)dialog;
					// The label is refreshed only when the dialog's new value differs from the
					// current page count.
					if (dlg.mNewSetValue != mPageCount)
					{
						mPageCount = dlg.mNewSetValue;
						showSettingData();	
					}
				}
			});
	
		}
		else if (v.getId() == R.id.btnSetFont)
		{
			// The first click loads and merges the font lists in the background, and that task
			// opens the selector when done. Later clicks open the selector with the list already
			// built.
			if (mFontLocalInfos == null)
			{
				new TaskFontListLoad().execute();
			}
			else 
			{
				SelectFont();
			}			
		}
	
	}
	
	
	/**
	 * Redraws the labels from the pending fields. An mPhotoOrder outside 0 to 2 leaves the order
	 * label unchanged, and the font label is set elsewhere.
	 */
	public void showSettingData()
	{				
		
		mTxtTakenDate.setText(mStartYear + "년 " + mStartMonth + "월");	
		
		TextView txtThemeName = (TextView)findViewById(R.id.txtThemeName);
		txtThemeName.setText(m_strThemeName);			
		
		if (mPhotoOrder == 0)
			mTxtPhotoOrder.setText(R.string.photo_order_1);
		else if (mPhotoOrder == 1)
			mTxtPhotoOrder.setText(R.string.photo_order_2);
		else if (mPhotoOrder == 2)
			mTxtPhotoOrder.setText(R.string.photo_order_3);
		
		
		TextView txtPageCount = (TextView)findViewById(R.id.txtPageCount);
		txtPageCount.setText(mPageCount + "P");	
	}
	

	@Override
	public void onBackPressed() 
	{
		setResult(RESULT_CANCELED);
		finish();
	}

	
	public void hidePopupMenus()
	{
		mPopupPhotoOrder.setVisibility(View.GONE);
		mPopupTakenDate.setVisibility(View.GONE);
		mPopupFont.setVisibility(View.GONE);
		
	}
	
	
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) 
	{
		// The display name is overwritten whenever a theme result arrives, but the theme key
		// changes and the screen refreshes only when a non-empty themename came back.
		if(RESULT_OK == resultCode && RESULT_CODE_FOR_THEME == requestCode)
		{
			String strThemeName = data.getStringExtra("themename");
			m_strThemeName = data.getStringExtra("strthemename");
						
			if (strThemeName != null && !strThemeName.equals(""))
			{
				mCurCalendar.m_sThemeName = strThemeName;				
				showSettingData();
			}
		}
	}
	
	public void initGalleryList()
	{
		try
		{
			// The album cache in PhotoBookContents is static and shared, so a filled cache is
			// reused as is. The selected ids are then not reseeded either.
			if (PhotoBookContents.albumDirs.size() > 0)
				return;	
			
			// The shared selection is rebuilt from the calendar's photos so they show as selected
			// in the gallery.
			if (mCurCalendar.m_vtPhotoFiles.size() > 0)
			{
				PhotoBookContents.selectedThumbIds.clear();
				
				for (PhotoBookFile fileInfo : mCurCalendar.m_vtPhotoFiles)
				{
					PhotoBookContents.selectedThumbIds.add(Long.valueOf(fileInfo.m_nThumbId));
				}
			}
			
			String []projection = {
					MediaStore.Images.Media._ID,
					MediaStore.Images.Media.DATA,
					MediaStore.Images.Media.SIZE,
					MediaStore.Images.Media.DATE_TAKEN		
			};
			
			// Newest images come first, so each folder is registered with its newest image as main
			// thumbnail.
			m_cursor = getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, 
					projection, null, null, MediaStore.Images.Media.DATE_TAKEN + " DESC"); 	    
			if (m_cursor == null)
			{						
				finish();
				return;
			}
			
			int colIndex_ID = m_cursor.getColumnIndex(MediaStore.Images.Media._ID);			
			int colIndex_Size = m_cursor.getColumnIndex(MediaStore.Images.Media.SIZE);
			int colIndex_Data = m_cursor.getColumnIndex(MediaStore.Images.Media.DATA);
			int colIndex_takenData = m_cursor.getColumnIndex(MediaStore.Images.Media.DATE_TAKEN);
			
			count = m_cursor.getCount();
			
			for (int i=0; i<count; i++)
			{
				m_cursor.moveToPosition(i);
				int id = m_cursor.getInt(colIndex_ID);
				
				PhotoBookContents.AlbumFile albumFile = new PhotoBookContents.AlbumFile();	
				albumFile.m_lThumbnailId = m_cursor.getInt(colIndex_ID);		
				albumFile.m_lSize = m_cursor.getLong(colIndex_Size);
				
				// When the provider has no DATE_TAKEN column, the file keeps its default date, and
				// the reorder step compares those defaults.
				if (colIndex_takenData != -1)
				{
					albumFile.m_lTokenDate = m_cursor.getLong(colIndex_takenData);
					albumFile.m_strTakenDate = GlobalFunction.getDateString(new Date(albumFile.m_lTokenDate));
				}
				
				String strPath = m_cursor.getString(colIndex_Data);		
				// Only files whose path setImagePathInfo accepts are cached. The folder path is
				// the full path cut before the file name, e.g. /a/b/c.jpg gives /a/b/.
				if (albumFile.setImagePathInfo(strPath))
				{
					int index = albumFile.m_strFullPath.lastIndexOf(albumFile.m_strName);
					String strFolderPath = albumFile.m_strFullPath.substring(0, index);
					
					int albumDirId = PhotoBookContents.getAlbumDirId(strFolderPath);
					if (albumDirId < 0)
					{
						PhotoBookContents.AlbumDir dir = new PhotoBookContents.AlbumDir();
						// A folder's id is the cursor position of its first image found. Images at
						// positions 0 and 3 in the same folder both get dir id 0.
						dir.m_nId = i;
						dir.m_strFullPath = strFolderPath;
						dir.m_strName = albumFile.m_strFolderName;
						dir.m_lMainThumbnailId = albumFile.m_lThumbnailId;
						dir.m_nFileCnt = 1;
						PhotoBookContents.albumDirs.add(dir);

						albumDirId = i;
					}
					
					albumFile.m_nDirId = albumDirId;
					PhotoBookContents.albumFiles.add(albumFile);
				}
			}
		}
		catch(Exception ex)
		{
			Log.e("CalendarSetting", "gallery scan failed", ex);
			PhotoBookContents.albumDirs.clear();
			PhotoBookContents.albumFiles.clear();
		}
		finally
		{
			if (m_cursor != null)
			{
				m_cursor.close();
				m_cursor = null;
			}
		}
	}
	
	private void SelectFont()
	{
		// The dialog gets the merged list and the current font id, or -1 when no font is known.
		SelFontDialog dlg = new SelFontDialog(this, mFontTotalInfos, mCurFont != null ? mCurFont.id : -1);
		dlg.show();
		dlg.setOnDismissListener(new DialogInterface.OnDismissListener() 
		{
			@Override
			public void onDismiss(DialogInterface dialog) 
			{
				SelFontDialog dlg = (SelFontDialog)dialog;
				if (dlg.mIsDirty && dlg.mCurSelFont != null)
				{
					final FontInfo selFont = dlg.mCurSelFont;
					// A status above 0 marks a font that must first be downloaded (1 for a newer
					// server version, 3 for server only). Such a font is applied only after the
					// download task succeeds.
					if (dlg.mCurSelFont.status > 0)
					{
						FontDownloadConfirm confirm = new FontDownloadConfirm(CalendarSettingActivity.this, selFont);
						confirm.show();
						confirm.setOnDismissListener(new DialogInterface.OnDismissListener() 
						{
							@Override
							public void onDismiss(DialogInterface dialog) 
							{
								FontDownloadConfirm dlg = (FontDownloadConfirm)dialog;
								if (dlg.mIsDirty)
								{
									TaskFontDownload task = new TaskFontDownload();
									task.fontInfo = selFont;
									task.execute();
								}
							}
						});
					}
					else 
					{
						mCurFont = selFont;
						mTxtFontName.setText(mCurFont.name);						
					}
				}
			}
		});
	}
	
	
	private class TaskFontListLoad extends AsyncTask<Void,Void,Void>
	{
		// Can use UI thread here	
		LoadingDialog loadingDlg;
		
		public void onPreExecute() 
		{
			loadingDlg = new LoadingDialog(CalendarSettingActivity.this);
			loadingDlg.setCancelable(false);
			loadingDlg.show();
		}

		/**
		 * The loading dialog closes first, so a cancelled task does not leave it showing.
		 */
		public void onPostExecute(Void unused) 
		{                               
			loadingDlg.dismiss();				
			
			if (isCancelled())
				return;
			
			// The calendar's font is matched again in the merged list, so mCurFont points at the
			// entry the selector shows.
			for (FontInfo info : mFontTotalInfos)
			{
				if (info.path.equals(mCurCalendar.m_sFontPath))
				{
					mCurFont = info;
					break;
				}
			}
			
			SelectFont();
		}

		// Automatically done on worker thread (separate from UI thread)
		protected Void doInBackground(final Void... args) 
		{
			ArrayList<FontInfo> mServerFontInfos = null;			
			
		 	// Network and database work run here, off the UI thread. The results are handed over
		 	// in the shared fields before onPostExecute reads them.
		 	FontServerXML xmlLoader = new FontServerXML(CalendarSettingActivity.this);
	    	
		 	mServerFontInfos = xmlLoader.mServerFontInfos;    		  
	      
	    	FontDbAdapter dbHelper = new FontDbAdapter(CalendarSettingActivity.this);
			dbHelper.open();
			mFontLocalInfos = dbHelper.getLocalFontList();
			dbHelper.close();
	    
			// For each local font, a server entry with the same id and a higher version takes its
			// place with status 1. Otherwise the local entry is kept. Local id 5 v1 against server
			// id 5 v2 yields the server entry.
			for (FontInfo localInfo : mFontLocalInfos)
			{
				FontInfo fontinfo = localInfo;
				for (FontInfo serverInfo : mServerFontInfos)
				{
					if (localInfo.id == serverInfo.id)
					{
						if (localInfo.version < serverInfo.version)
						{
							fontinfo = serverInfo;	//서버의 것을 넣어준다.
							fontinfo.status = 1;
						}
						break;
					}
				}
				mFontTotalInfos.add(fontinfo);
			}
			
			// Server fonts whose id is in neither list so far are appended with islocal 2 and
			// status 3. Server id 7 with no local copy is added this way.
			for (FontInfo serverInfo : mServerFontInfos)
			{
				boolean bExist = false;
				for (FontInfo total : mFontTotalInfos)
				{
					if (total.id == serverInfo.id)
					{
						bExist = true;
						break;
					}
				}
				if (!bExist)
				{
					serverInfo.islocal = 2;
					serverInfo.status = 3;
					mFontTotalInfos.add(serverInfo);
				}
			}
			return null;
		}
	}
	
	private class TaskFontDownload extends AsyncTask<Void, Integer,Void>
	{
		LoadingDialog loadingDlg;
		FontInfo fontInfo;
		boolean isDownloaded = false;
		
		// Can use UI thread here
		public void onPreExecute() 
		{
			loadingDlg = new LoadingDialog(CalendarSettingActivity.this);
			loadingDlg.setCancelable(false);		
			loadingDlg.show();
		}

		// Can use UI thread here
		public void onPostExecute(Void unused) 
		{                               
			// Only a successful font file download updates the database and makes the font current
			// with status 0. The preview image's result is not checked.
			loadingDlg.dismiss();
			if (isDownloaded == false)
			{
				Toast.makeText(CalendarSettingActivity.this, "폰트 다운로드에 실패했습니다.", Toast.LENGTH_SHORT).show();
				return;
			}
			
			FontDbAdapter dbHelper = new FontDbAdapter(CalendarSettingActivity.this);
			dbHelper.open();
			dbHelper.UpdateFontInfo(fontInfo);
			dbHelper.close();		
			
			mCurFont = fontInfo;
			mCurFont.status = 0;
			
			// The label update is the only step skipped after cancellation; the database and
			// mCurFont have already changed by then.
			if (isCancelled())
				return;	
			
			mTxtFontName.setText(mCurFont.name);		
		}

		// Automatically done on worker thread (separate from UI thread)
		protected Void doInBackground(final Void... args) 
		{
			
			// The font downloads to a .tmp file removed beforehand, and it counts as done only if
			// that file is non-empty and its rename to the final .ttf name works. A failed
			// download then never replaces the final file.
			String file = String.format("%s/download/font/ttf/%s.ttf", Utils.getServer(CalendarSettingActivity.this), fontInfo.path);
			String dis = String.format("%s/%s.ttf", GlobalConst.FONT_DOWNLOAD_DIR, fontInfo.path);		
			File tmpFile = new File(dis + ".tmp");
			tmpFile.delete();
			Utils.downloadFile(file, tmpFile.getPath());
			isDownloaded = tmpFile.length() > 0 && tmpFile.renameTo(new File(dis));
			
			
			// The preview image is fetched after the font whatever the font's result, and it does
			// not change isDownloaded.
			file = String.format("%s/download/font/image/%s.png",Utils.getServer(CalendarSettingActivity.this), fontInfo.path);
			dis = String.format("%s/%s.png", GlobalConst.FONT_DOWNLOAD_DIR, fontInfo.path);		
			Utils.downloadImage_with_Get(file, dis);			
			
			return null;
		}
		
		protected void onProgressUpdate(Integer... progress) 
		{
			
		}
	}	
	
	
}
