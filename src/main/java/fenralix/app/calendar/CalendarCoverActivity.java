/*
 * Sets up the cover screen of a photo calendar. It reads a CalendarInfo from the intent and checks
 * the chosen mini theme against the locally stored theme versions. It then either asks for a
 * download or fills in the start, cover and epilog years from the server's start sets. A handler
 * polls until the cover ImageView has been laid out and then starts TaskShuffleCover. On a first
 * call that task builds the page templates into the static CalendarCurlActivity.mPageListTemplate,
 * and it always renders the cover from the first template. Title, cover photo, theme and settings
 * changes update mCurCalendar and run the task again, with isFirstCall deciding whether the pages
 * are rebuilt.
 */
package fenralix.app.calendar;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.InputFilter;
import android.text.Spanned;
import android.util.Log;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;

import fenralix.app.BaseActivity;
import fenralix.app.R;
import fenralix.app.data.CalPageTemplate;
import fenralix.app.data.CalThemeInfo;
import fenralix.app.data.CalendarInfo;
import fenralix.app.data.CalendarPage;
import fenralix.app.data.CalendarProductInfo;
import fenralix.app.data.CalendarStartSetInfo;
import fenralix.app.data.PhotoBookFile;
import fenralix.app.data.PhotoImageContents;
import fenralix.app.db.CalenarThemeDbAdapter;
import fenralix.app.dialog.AlertDlg;
import fenralix.app.download.CalendarServerXML;
import fenralix.app.photobook.PhotoBookContents;

public class CalendarCoverActivity extends BaseActivity implements View.OnClickListener {
	private static final String SCREEN_LABEL = "포토달력 커버설정";
	
	LinearLayout mLayoutList;
	ImageView mCoverImage;
	EditText mEditTitle;
	EditText mEditContent;
	CalendarInfo mCurCalendar;
	
	private static final int	DIALOG_REALLY_EXIT_ID = 7;
	
	/**
	 * Request codes passed to startActivityForResult in onClick and matched against requestCode in
	 * onActivityResult.
	 */
	private int RESULT_CODE_FOR_THEME	= 1;			// 테마변경
	private int RESULT_CODE_FOR_SETTING	= 2;
	private int RESULT_CODE_FOR_CHANGE_COVER = 3;		// 커버 사진 변경
	
	/**
	 * The server mini-theme entry whose book_content equals the calendar's theme name; it stays
	 * null when none matches.
	 */
	CalendarProductInfo curProductInfo = null;
	
	/**
	 * While true, the next TaskShuffleCover rebuilds the page templates through initCalendar and
	 * then clears it. Theme and settings changes set it back to true to force a rebuild.
	 */
	boolean isFirstCall = true;
	
	/**
	 * Text shown on the loading layout during the next TaskShuffleCover run; each action that
	 * re-renders sets its own text first.
	 */
	String mStrLoading = "포토달력 생성 중입니다";
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.calendarcover);
		
		// The CALENDAR extra must be present, because its fields are read right below without a
		// null check.
		mCurCalendar = (CalendarInfo)getIntent().getSerializableExtra("CALENDAR");
		// Coming back from editing means the pages already exist, so the first render must not
		// rebuild them.
		if ( getIntent().getBooleanExtra("FROM_EDIT", false) == true ) {
			isFirstCall = false;
		}
		
		// A negative book number marks a calendar that has not been saved yet. Only the low 31
		// bits of the millisecond clock are kept, so the new number is never negative.
		if ( mCurCalendar.m_nBookNo < 0 ) {
			// 새로 만들어지는 case이면...
			mCurCalendar.m_nBookNo = (int)(System.currentTimeMillis() & 0x7fffffffL);
		}
		mLayoutList = (LinearLayout)findViewById(R.id.layoutList);
		mCoverImage = (ImageView)findViewById(R.id.imgRightCoverBack);
		mEditTitle = (EditText)findViewById(R.id.editTitle);
    	findViewById(R.id.btnBack).setOnClickListener(this);
    	findViewById(R.id.btnNext).setOnClickListener(this);
    	findViewById(R.id.btnChangeImage).setOnClickListener(this);
    	findViewById(R.id.btnChangeTitle).setOnClickListener(this);
    	findViewById(R.id.btnChangeAlbum).setOnClickListener(this);
    	findViewById(R.id.btnSetting).setOnClickListener(this);
    	
    	mEditTitle.setText(mCurCalendar.m_sPhotoBookTitle);
    	
    	mEditContent = (EditText)findViewById(R.id.editContent);
	    ((TextView)findViewById(R.id.txtDetailTitle)).setText(SCREEN_LABEL);
	    findViewById(R.id.txtContent).setVisibility(View.GONE);
		findViewById(R.id.editContent).setVisibility(View.GONE);
	    
	    mEditTitle.setSelected(false);
	    // The hint is cleared while the title has focus and restored when it loses focus.
	    mEditTitle.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if ( hasFocus ) {
					mEditTitle.setHint("");
				}
				else {
					mEditTitle.setHint("제목을 입력하세요");
				}
			}
		});
	    InputFilter[] filterArray = new InputFilter[] {filterInputCheck};
	    mEditTitle.setFilters(filterArray);
	    
	    curProductInfo = null;
	    
	    // 처음에 mCalendarStartSetList 가 설정되었는지 체크
	   	if ( CalendarServerXML.mCalendarStartSetList == null 
	   			|| CalendarServerXML.mCalendarStartSetList.size() < 1
	   			|| CalendarServerXML.mCalendarList == null 
	   			|| CalendarServerXML.mCalendarList.size() < 1
	   			|| CalendarServerXML.mCalendarMiniList == null 
	   			|| CalendarServerXML.mCalendarMiniList.size() < 1
	   	) {
	   		new CalendarServerXML(this);
	   	}
	   	
	   	// 선택한 테마가 신규 이면 다운 받으라고 대화창을 띄운다.
		CalenarThemeDbAdapter db = new CalenarThemeDbAdapter(CalendarCoverActivity.this);
		db.open();
		// Installed themes of the mini type, each with the path and version used in the comparison
		// below.
		ArrayList<CalThemeInfo> localTheme = db.getLocalThemeList("mini");
	   	int nStatus = 0;
	   	// Marks each server theme as 1 when a local entry with the same path has a lower version
	   	// (the inner loop stops there), as 0 when a matching local version is equal or higher, and
	   	// as 3 when no local entry matches. For example, server version 4 against local 3 gives 1,
	   	// and against local 4 gives 0.
	   	for( CalendarProductInfo info: CalendarServerXML.mCalendarMiniList ) {
	   		boolean isExist = false;
	   		for (CalThemeInfo localInfo: localTheme) {
	   			if ( info.book_content.equals(localInfo.path) ) {
	   				if ( info.version > localInfo.version ) {
	   					info.status = 1;		// 업데이트 필요
	   					isExist = true;
	   					break;
	   				}
	   				else {
	   					info.status = 0;		// 다운 완료
		   				isExist = true;
		   			}
	   			}
	   		}
	   		if ( isExist == false ) {
	   			info.status = 3;		// 아직 다운 안함
	   		}
	   		// Only the entry matching the calendar's theme sets nStatus; with no match nStatus
	   		// stays 0 and no download is offered.
	   		if ( info.book_content.equals(mCurCalendar.m_sThemeName) == true ) {
	   			nStatus = info.status;
	   			curProductInfo = info;
	   		}
	   	}
		db.close();
	   	
		// A status of 1 or 3 means the theme must be fetched first. Setup stops here, and the
		// dismiss listener decides whether to go on to the cover or back to the large selection
		// screen.
		if ( nStatus > 0 ) {					// 다운로드 필요
		   	// 선택된 테마에 대한 조건 체크해서 다운로드 팝업 띄우고
		   	String strMsg = curProductInfo.name + " 테마를 다운로드 합니다.";
		   	
			DlgCalendarUpdate dlg = new DlgCalendarUpdate(this, curProductInfo, strMsg);
			dlg.show();
			dlg.setOnDismissListener(new DialogInterface.OnDismissListener() {
				
				@Override
				public void onDismiss(DialogInterface dialog) {
					DlgCalendarUpdate squareDlg = (DlgCalendarUpdate)dialog;
					// mIsDirty is taken as a finished download; any other dismissal leaves this
					// screen.
					if ( squareDlg.mIsDirty ) {
						// After a completed download the start month is forced to 10; the cover and
						// epilog years are those of that start in the server's start sets (as the edit
						// path below takes them), not the class's fixed defaults.
						mCurCalendar.m_nStartMonth = 10;
						for ( CalendarStartSetInfo setInfo : CalendarServerXML.mCalendarStartSetList ) {
							if ( setInfo.start_year == mCurCalendar.m_nStartYear && setInfo.start_month == 10 ) {
								mCurCalendar.m_nCoverYear = setInfo.cover_year;
								mCurCalendar.m_nEpilogYear = setInfo.epilog_year;
							}
						}
						// Starts the same layout poll that the end of onCreate uses.
						mhandler.sendEmptyMessageDelayed(0, 100);	// 다운 완료
					}
					else {
						PhotoBookContents.selectedThumbIds.clear();
			    		Intent iCal = new Intent(CalendarCoverActivity.this, CalendarSelectLargeActivity.class);
			    		iCal.putExtra("cal_type", mCurCalendar.m_nCoverType);
			    		startActivity(iCal);
			    		CalendarCoverActivity.this.finish();
			    		CalendarCoverActivity.this.overridePendingTransition(0, 0);
					}
				}
			});
			return;
		}
		
		// A first visit starts at the server's initial year and month. The first matching start
		// set supplies all four fields, and with no match they keep the values from the intent.
		if ( isFirstCall == true ) {		// initCalendar 함수를 호출하는 첫번째 실행이면..  
			for( int i = 0 ; i < CalendarServerXML.mCalendarStartSetList.size() ; i++ ) {
				CalendarStartSetInfo setInfo = CalendarServerXML.mCalendarStartSetList.get(i);
				if ( setInfo.start_year == CalendarServerXML.init_start_year
						&& setInfo.start_month == CalendarServerXML.init_start_month ) {
					mCurCalendar.m_nStartYear = setInfo.start_year;
					mCurCalendar.m_nStartMonth = setInfo.start_month;
					mCurCalendar.m_nCoverYear = setInfo.cover_year;
					mCurCalendar.m_nEpilogYear = setInfo.epilog_year;
					break;
				}
			}
		}
		else {
			// On an edit the calendar keeps its own start. The cover and epilog years come from
			// the start set with that year and month (the last one if several match), and fixed
			// years are used otherwise.
			boolean isCorrect = false;
			for( int i = 0 ; i < CalendarServerXML.mCalendarStartSetList.size() ; i++ ) {
				CalendarStartSetInfo setInfo = CalendarServerXML.mCalendarStartSetList.get(i);
				if ( mCurCalendar.m_nStartYear == setInfo.start_year
						&& mCurCalendar.m_nStartMonth == setInfo.start_month ) {
					mCurCalendar.m_nCoverYear = setInfo.cover_year;
					mCurCalendar.m_nEpilogYear = setInfo.epilog_year;
					isCorrect = true;
				}
			}
			if ( isCorrect == false ) {
				mCurCalendar.m_nCoverYear = 2017;
				mCurCalendar.m_nEpilogYear = 2017;
			}
		}
		
		// The cover view has no height yet during onCreate, so rendering waits for the 100 ms poll
		// in mhandler.
		mhandler.sendEmptyMessageDelayed(0, 100);
	}
	
	/**
	 * Polls every 100 ms until the cover image has a measured height. It then fixes that height in
	 * the view's layout params and starts the first render.
	 */
	private Handler mhandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			int height = mCoverImage.getHeight();
			
			if(height > 0){
				LinearLayout.LayoutParams params = (LinearLayout.LayoutParams)mCoverImage.getLayoutParams();
				params.height = height;
				mCoverImage.setLayoutParams(params);
				// Drops any other pending poll so that only one task is started.
				mhandler.removeMessages(0);
				TaskShuffleCover task = new TaskShuffleCover(false);
				task.execute();
			}
			else{
				mhandler.sendEmptyMessageDelayed(0, 100);
			}
		}
		
	};
	
	@Override
	public void onStart() {
		super.onStart();
	}
	
	/**
	 * Swaps the main layout for the loading layout, renders the cover off the main thread, then
	 * swaps back. Each run uses a new instance, since an AsyncTask executes only once.
	 */
	private class TaskShuffleCover extends AsyncTask<Void, Void, Void> {

		TaskShuffleCover(boolean isNew) {
			m_bIsNew = isNew;
		}
		boolean m_bIsNew = false;
		float _fCoverHeight;
		float _fCoverWidth = 0;
		Bitmap coverBitmap = null;
		
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// Each view is looked up and checked for null before use, so a layout without it is
			// simply skipped.
			if ( findViewById(R.id.txtLoading) != null) {
				((TextView)findViewById(R.id.txtLoading)).setText(mStrLoading);
			}
			if ( findViewById(R.id.layoutMain) != null) {
				findViewById(R.id.layoutMain).setVisibility(View.GONE);
			}
			if ( findViewById(R.id.layoutLoading) != null) {
				findViewById(R.id.layoutLoading).setVisibility(View.VISIBLE);
			}
			// Starts mloadingImageHandler, which onPostExecute stops with removeMessages(0).
			mloadingImageHandler.sendEmptyMessage(0);
			if ( coverBitmap != null ) {
				coverBitmap.recycle();
				coverBitmap = null;
			}
		}
		
		@Override
		protected Void doInBackground(Void... params) {
			if(isFirstCall){
				// initCalendar returns the page templates, which other screens read through the
				// static field. The cover is always drawn from index 0, so the list must not be
				// empty.
				CalendarCurlActivity.mPageListTemplate = mCurCalendar.initCalendar(CalendarCoverActivity.this);
				SavePhotoBook();
				isFirstCall = false;
			}
			coverBitmap = CalendarUtils.getCalendarCoverBitmap(CalendarCoverActivity.this, mCurCalendar, CalendarCurlActivity.mPageListTemplate.get(0));
			return null;
		}
		
		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
			if ( isCancelled())
				return;
			// A null or recycled bitmap leaves the previous image in place.
			if ( coverBitmap != null && !coverBitmap.isRecycled() ) {
				mCoverImage.setImageBitmap(coverBitmap);
			}
			if ( findViewById(R.id.layoutMain) != null) {
				findViewById(R.id.layoutMain).setVisibility(View.VISIBLE);
			}
			if ( findViewById(R.id.layoutLoading) != null) {
				findViewById(R.id.layoutLoading).setVisibility(View.GONE);
			}
			mloadingImageHandler.removeMessages(0);
		}
		
	}

	@Override
	public void onClick(View v) {
		// Back returns to the large calendar selection with the current cover type and clears the
		// shared thumbnail selection.
		if ( v.getId() == R.id.btnBack ) {
			PhotoBookContents.selectedThumbIds.clear();
    		Intent iCal = new Intent(CalendarCoverActivity.this, CalendarSelectLargeActivity.class);
    		iCal.putExtra("cal_type", mCurCalendar.m_nCoverType);
    		startActivity(iCal);
    		CalendarCoverActivity.this.finish();
    		CalendarCoverActivity.this.overridePendingTransition(0, 0);
    		showDialog(DIALOG_REALLY_EXIT_ID);
		}
		else if ( v.getId() == R.id.btnNext ) {
			// Checks the stored title, which only the btnChangeTitle path writes, and not the text
			// currently typed.
			if ( mCurCalendar.m_sPhotoBookTitle.equals("")) {
				AlertDlg altertDlg = new AlertDlg(this, "포토달력 제목을 입력해 주십시오."); 
				altertDlg.show();
				return;
			}
			((Button)findViewById(R.id.btnNext)).setEnabled(false);
			Intent iCal = new Intent(this, CalendarCurlActivity.class);
			iCal.putExtra("CALENDAR", mCurCalendar);
    		startActivity(iCal);
    		CalendarCoverActivity.this.finish();
    		CalendarCoverActivity.this.overridePendingTransition(0, 0);
		}
		else if ( v.getId() == R.id.btnChangeImage ) {
			// The photo picker's result comes back through onActivityResult with
			// RESULT_CODE_FOR_CHANGE_COVER.
			PhotoImageContents.selectedThumbIds.clear();
			
			Intent intent = new Intent(CalendarCoverActivity.this, CalPhotoSelectMainActivity.class);
	        intent.putExtra("CALENDAR", mCurCalendar);
	        intent.putExtra("CHANGE_PHOTOBOOK_PHOTO", true);
	        intent.putExtra("TITLE", "커버 사진 선택");
	        startActivityForResult(intent, RESULT_CODE_FOR_CHANGE_COVER);
		}
		else if ( v.getId() == R.id.btnChangeTitle ) {
			// The keyboard is hidden and focus cleared before validation, which also restores the
			// title hint.
			InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
	        imm.hideSoftInputFromWindow(mEditTitle.getWindowToken(), 0);
	        imm.hideSoftInputFromWindow(mEditContent.getWindowToken(), 0);
			mEditTitle.clearFocus();
			// Accepts 1 to 25 characters; a 26-character title is rejected and nothing is saved.
			if ( mEditTitle.getText().toString().length() == 0 ) {
	    		ShowAlertDialog("제목을 입력해 주세요.");
	    		return;
	    	}
	    	else if ( mEditTitle.getText().toString().length() > 25 ) {
	    		ShowAlertDialog("제목을 25자 이내로 입력해 주세요.");
	    		return;
	    	}

			mCurCalendar.m_sPhotoBookTitle = mEditTitle.getText().toString();
			
			// The cover is rendered again so that it shows the new title.
			SaveCalenderInfo();
			mStrLoading = "제목을 적용중입니다.";
			TaskShuffleCover task = new TaskShuffleCover(false);
			task.execute();
		}
		else if ( v.getId() == R.id.btnChangeAlbum ) {
			Intent intent = new Intent(CalendarCoverActivity.this, CalendarThemeMainActivity.class);
			intent.putExtra("themeName", mCurCalendar.m_sThemeName);
			intent.putExtra("CoverType", mCurCalendar.m_nCoverType);
			startActivityForResult(intent, RESULT_CODE_FOR_THEME);
		}
		else if ( v.getId() == R.id.btnSetting ) {
			Intent intent = new Intent(CalendarCoverActivity.this, CalendarSettingActivity.class);
			intent.putExtra("CALENDAR", mCurCalendar);
			startActivityForResult(intent, RESULT_CODE_FOR_SETTING);
		}
	}
	
	/**
	 * Same navigation as the back button.
	 */
	@Override
	public void onBackPressed() {
		PhotoBookContents.selectedThumbIds.clear();
		Intent iCal = new Intent(CalendarCoverActivity.this, CalendarSelectLargeActivity.class);
		iCal.putExtra("cal_type", mCurCalendar.m_nCoverType);
		startActivity(iCal);
		CalendarCoverActivity.this.finish();
		CalendarCoverActivity.this.overridePendingTransition(0, 0);

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
	    // Cancelled or failed results are ignored for all three request codes.
	    if (resultCode == RESULT_OK) {
	        if ( requestCode == RESULT_CODE_FOR_CHANGE_COVER ) {	// 포토북커버 변경&추가
	            PhotoBookFile file = (PhotoBookFile)data.getSerializableExtra("SelFile");
	            if ( file != null ) {
	            	// 포토달력의 대표선택사진을 UI에 적용한다.
	            	CalPageTemplate pageTmplate = CalendarCurlActivity.mPageListTemplate.get(0);
	            	if ( pageTmplate.mPhotoList.size() > 0 ) {
						pageTmplate.mPhotoList.remove(0);
					}
	            	pageTmplate.mPhotoList.add(file);
	            	
	                mCurCalendar.m_vtPhotoFiles.remove(0);
	                mCurCalendar.m_vtPhotoFiles.insertElementAt(file, 0);
	                mStrLoading = "커버사진 변경중입니다";
	            	SaveCalenderInfo();
	            	TaskShuffleCover task = new TaskShuffleCover(false);
					task.execute();
	            }
	        }
	        else if ( requestCode == RESULT_CODE_FOR_THEME ) {
	        	String strNewThemeName = data.getStringExtra("themename");
	        	// Only a non-empty name that differs from the current theme triggers a redesign.
	        	if ( strNewThemeName != null && !strNewThemeName.equals("") && !mCurCalendar.m_sThemeName.equals(strNewThemeName)) {
	        		// 이전 달력에서 포토 등의 데이터를 copy
	        		mCurCalendar.m_sThemeName = strNewThemeName;
	        		// When pages already exist, each calendar page takes its layout fields from
	        		// the template at the same index, so m_vtPageList must be at least as long as
	        		// the template list. Backgrounds are cleared and photo placement is reset for
	        		// the new theme.
	        		if ( isFirstCall == false ) {
		        		for( int i = 0 ; i < CalendarCurlActivity.mPageListTemplate.size() ; i++ ) {
		        			CalPageTemplate pageTemplate = CalendarCurlActivity.mPageListTemplate.get(i);						// template
		        			CalendarPage curPage = mCurCalendar.m_vtPageList.get(i);
		        			
		        			curPage.m_nBorderColorIdx = pageTemplate.m_nBorderColorIdx;  
		        			curPage.m_strLeft		= pageTemplate.m_strLeft;		// 왼쪽
		        			curPage.mHasBorder	= pageTemplate.mHasBorder;
		    	    		// The page shares the template's photo list object, so later changes
		    	    		// to one show in the other.
		    	    		curPage.mPhotoList	= pageTemplate.mPhotoList;
		    	    		curPage.m_fontLeft	= pageTemplate.m_fontLeft;  
		    	    		curPage.mCurYear = pageTemplate.mCurYear;
		    	    		curPage.mCurMonth = pageTemplate.mCurMonth;
		    	    		curPage.mCoverYear = pageTemplate.mCoverYear;
		    	    		curPage.mEpilogYear = pageTemplate.mEpilogYear;
		    	    		
		    	    		curPage.mBackgroundFile = "";
		    	    		for ( PhotoBookFile photo: curPage.mPhotoList ) {
		    	    			photo.resetEditInfo();		// 배치 초기화
		    	    		}
		        		}
	        		}
		    		// Forces the next task to rebuild the templates for the new theme.
		    		isFirstCall = true;
		    		mStrLoading = "디자인 변경 중입니다";
		    		TaskShuffleCover task = new TaskShuffleCover(false);
		    		task.execute();
	        	}
	        }
	        else if ( requestCode == RESULT_CODE_FOR_SETTING ) {
        		// The settings screen returns a whole calendar, which replaces mCurCalendar. A
        		// theme change is detected by comparing names before the replacement.
        		CalendarInfo tempCalendar = (CalendarInfo)data.getSerializableExtra("CALENDAR");
        		boolean isChangedTheme = false;
        		boolean isChangeOrder = data.getBooleanExtra("IS_CHANGE_ORDER", false);
        		boolean isChangeMonth = data.getBooleanExtra("IS_CHANGE_MONTH", false);
        		if ( !tempCalendar.m_sThemeName.equals(mCurCalendar.m_sThemeName)) {
        			isChangedTheme = true;
        		}
        		mCurCalendar = tempCalendar;
				
	    		// Template fields are copied back only when pages exist and the photo order was
	    		// kept; a reorder skips the copy.
	    		if ( isFirstCall == false && isChangeOrder == false ) {
	        		for( int i = 0 ; i < CalendarCurlActivity.mPageListTemplate.size() ; i++ ) {
	        			CalPageTemplate pageTemplate = CalendarCurlActivity.mPageListTemplate.get(i);						// template
	        			CalendarPage curPage = mCurCalendar.m_vtPageList.get(i);
	        			
	        			curPage.m_nBorderColorIdx = pageTemplate.m_nBorderColorIdx;  
	        			curPage.m_strLeft		= pageTemplate.m_strLeft;		// 왼쪽
	        			curPage.mHasBorder	= pageTemplate.mHasBorder;
	    	    		curPage.mPhotoList	= pageTemplate.mPhotoList;
	    	    		curPage.mCurYear = pageTemplate.mCurYear;
	    	    		curPage.mCurMonth = pageTemplate.mCurMonth;
	    	    		curPage.mCoverYear = pageTemplate.mCoverYear;
	    	    		curPage.mEpilogYear = pageTemplate.mEpilogYear;
		    	    		
	    	    		if ( isChangedTheme ) {
	    	    			curPage.mBackgroundFile = "";
	    	    			for ( PhotoBookFile photo: curPage.mPhotoList ) {
	    	    				photo.resetEditInfo();		// 배치 초기화
	    	    			}
	    	    		}
	        		}
	    		}
	    		
	    		isFirstCall = true;
	    		mStrLoading = "디자인 변경 중입니다";
	    		// A new order or theme invalidates every photo's placement, so all of them are
	    		// reset.
	    		if ( isChangeOrder || isChangedTheme ) {
	    			for ( PhotoBookFile photo: mCurCalendar.m_vtPhotoFiles ) {
		    			photo.resetEditInfo();		// 배치 초기화
		    		}
	    		}
	    		
	    		if ( isChangeMonth ) {
	    			// 표시 월이 변경되는 경우 저장해 놓은 달력을 삭제 한다.
	    			mCurCalendar.m_vtPageList.clear();
	    		}
	    		
	    		TaskShuffleCover task = new TaskShuffleCover(false);
	    		task.execute();
	        }
	    }
	}
	
	/**
	 * Checks each UTF-16 unit of the inserted text against the range and the emoticonCodes table.
	 * The first match stops the scan, shows an alert and rejects the whole insertion, not just
	 * that character.
	 */
	public InputFilter filterInputCheck = new InputFilter() {
	    public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
	    	
	    	// Deletions arrive with an empty source and are always allowed.
	    	if ( source.equals("") ) { // for backspace
	    		return null;
	    	}
	    	boolean keepChar = true;
	    	char curChar = 0;
	        for (int i = 0; i < source.length(); i++) {
	        	curChar = source.charAt(i); 
	        	if ( curChar >= 9800 && curChar <= 9811 )	// 특수기호 처리
	        		keepChar = false;
	        	for ( int j = 0 ; j < emoticonCodes.length ; j++ ) {
	        		if ( curChar == emoticonCodes[j] )
	        			keepChar = false;
	        	}
	        	if ( keepChar == false )
	        		break;
	        }
	        if ( keepChar == false ) {
	        	ShowAlertDialog("이모티콘 문자는 사용하실수 없습니다.");
	        	// curChar holds the rejected unit, because the loop breaks right after it.
	        	Log.e("CalendarCover Activity", "invalid character ascii = " + (int)curChar);
	        	// We return null if valid input or an empty string if invalid.
	        	return "";
	        }
	        else
	        	return null;
	    }
	};
	
	/**
	 * Compared by value against each char of the input, so entries are matched one UTF-16 unit at
	 * a time.
	 */
	int emoticonCodes[] = new int[] { 
			8265, 8596, 8597, 8598, 8599, 8600, 8601, 8617, 8986, 8987, 
			9193, 9194, 9195, 9196, 9200, 9203, 9643, 9654, 9664, 9786, 
			9827, 9830, 9824, 9978, 10006, 10035, 10036, 10069, 10133, 10134, 
			10135, 10145, 10160, 10548, 10549, 11013, 11014, 11015, 11035, 12336, 
			12951,	55356, 55357
	};
	
	/**
	 * Called from doInBackground on the first render, so it runs on the worker thread.
	 */
	private void SavePhotoBook() {
	}
	
	/**
	 * Called on the main thread before each re-render after a title or cover change.
	 */
	private void SaveCalenderInfo() {
	}
}
