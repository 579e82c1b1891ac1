/*
 * Shows the cover of a photo book passed in by intent and lets the user edit its title and maker
 * text, swap the cover photo, pick a theme or open settings, then hands the book to
 * PhotoBookCurlActivity. On start a background task checks whether the book's theme has a newer
 * server version and offers download dialogs. Once that is settled, mhandler waits for the cover
 * view to be laid out and starts TaskShuffleCover, which rebuilds the static
 * PhotoBookCurlActivity.mPageListTemplate and renders the cover bitmap. Every later change mutates
 * mCurPhotoBook and that shared template list, whose entries pair with the book's pages by index,
 * then reruns TaskShuffleCover. mStrLoading must be set before each run because the task's
 * onPreExecute reads it.
 */
package fenralix.app.photobook;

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
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;

import fenralix.app.BaseActivity;
import fenralix.app.CartActivity;
import fenralix.app.MainHomeActivity;
import fenralix.app.R;
import fenralix.app.data.PageTemplate;
import fenralix.app.data.PhotoBook;
import fenralix.app.data.PhotoBookFile;
import fenralix.app.data.PhotoBookPage;
import fenralix.app.data.PhotoImageContents;
import fenralix.app.data.SimpleTextFrame;
import fenralix.app.data.ThemeInfo;
import fenralix.app.db.ThemeDbAdapter;
import fenralix.app.dialog.AlertDlg;
import fenralix.app.download.PhotoBookLayoutXML;
import fenralix.app.download.ThemeServerXML;
import fenralix.app.utils.GlobalFunction;

public class PhotoBookCoverActivity extends BaseActivity implements View.OnClickListener {

	/**
	 * Used as request codes for startActivityForResult and matched against requestCode in
	 * onActivityResult, so the three values must stay distinct.
	 */
	private int RESULT_CODE_FOR_THEME = 1;
	private int RESULT_CODE_FOR_SETTING = 2;
	private int RESULT_CODE_FOR_CHANGE_COVER = 3;
	PhotoBook mCurPhotoBook;
	boolean isFontChanged = false;
	boolean isTakenDateChanged = false;
	/**
	 * Passed into initPhotoBook when TaskShuffleCover runs with init true and reset to false
	 * there, so a design change is applied by one rebuild only.
	 */
	boolean isDesignChanged = false;
	/**
	 * Decides where back and abort paths go: theme selection when true, cart when false.
	 */
	boolean is_NEWMAKE = false;
	LinearLayout mLayoutList;
	ImageView mCoverImage;
	EditText mEditTitle;
	EditText mEditContent;
	private static final int DIALOG_REALLY_EXIT_ID = 7;
	private static final String SCREEN_LABEL = "포토북 커버설정";
	String mStrLoading = "포토북 생성 중입니다";
	/**
	 * Polls every 100 ms until the cover view has a nonzero height. It then pins that height in
	 * the layout params so the bitmaps set later cannot resize the view, and starts an
	 * initializing TaskShuffleCover. removeMessages drops any other queued poll so this path
	 * starts one task per settled poll.
	 */
	private Handler mhandler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			int imgHeight = mCoverImage.getHeight();
			if(imgHeight > 0) {
				LinearLayout.LayoutParams params = (LinearLayout.LayoutParams)mCoverImage.getLayoutParams();
				params.height = imgHeight;
				mCoverImage.setLayoutParams(params);
				mhandler.removeMessages(0);
				new TaskShuffleCover(true).execute();
			} else {
				mhandler.sendEmptyMessageDelayed(0, 100);
			}
		}
	};	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.photobookcover);		
		mCurPhotoBook = (PhotoBook) getIntent().getSerializableExtra("PHOTO_BOOK");
		// A newly made book starts with isDesignChanged true, so the first init rebuild treats its
		// design as changed.
		isDesignChanged = is_NEWMAKE = getIntent().getBooleanExtra("NEW_MAKE", false);
		
		// A negative number is replaced by the current time; the int cast keeps only the low 32
		// bits of the millisecond count.
		if (mCurPhotoBook.m_nBookNo < 0)
			mCurPhotoBook.m_nBookNo = (int) System.currentTimeMillis();

		mLayoutList = (LinearLayout) findViewById(R.id.layoutList);		
		mCoverImage = (ImageView) findViewById(R.id.imgRightCoverBack);
		
		mEditTitle = (EditText) findViewById(R.id.editTitle);
		mEditContent = (EditText) findViewById(R.id.editContent);
		
		findViewById(R.id.btnBack).setOnClickListener(this);
		findViewById(R.id.btnNext).setOnClickListener(this);
		findViewById(R.id.btnChangeImage).setOnClickListener(this);	
		findViewById(R.id.btnChangeTitle).setOnClickListener(this);
		findViewById(R.id.btnChangeAlbum).setOnClickListener(this);
		findViewById(R.id.btnSetting).setOnClickListener(this);
				
		mEditTitle.setText(mCurPhotoBook.m_sPhotoBookTitle);
		mEditContent.setText(mCurPhotoBook.m_sPhotoBookContent);
		mEditTitle.setSelected(false);
		
		// The hint is cleared while the field has focus and restored when focus leaves it.
		mEditTitle.setOnFocusChangeListener(new View.OnFocusChangeListener(){
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if(hasFocus)
				mEditTitle.setHint("");
				else
				mEditTitle.setHint("제목을 입력하세요");
			}
		});
		
		mEditContent.setOnFocusChangeListener(new View.OnFocusChangeListener(){
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if(hasFocus)
				mEditContent.setHint("");
				else
				mEditContent.setHint("만든이를 입력하세요");
			}
		});
		// Both fields share one filter, which rejects a whole inserted chunk if any character in
		// it is blocked.
		mEditTitle.setFilters(new InputFilter[] { filterInputCheck });
		mEditContent.setFilters(new InputFilter[] { filterInputCheck });
		
		// When a layout update is pending, the theme check runs only after the dialog reports a
		// change and the update flag has been cleared. Otherwise a new book returns to the main
		// home screen, and an existing book stays here without starting the check or a cover
		// render.
		if(PhotoBookLayoutXML.isUpdate){
			DlgLayoutUpdate dlg = new DlgLayoutUpdate(this);
			dlg.show();
			dlg.setOnDismissListener(new DialogInterface.OnDismissListener() {
				
				@Override
				public void onDismiss(DialogInterface dialog) {
					if(((DlgLayoutUpdate)dialog).mIsDirty && !PhotoBookLayoutXML.isUpdate){
						new TaskCheckThemeUpdate().execute();
					} else {
						if(is_NEWMAKE){
							// 메인으로 이동
							Intent main = new Intent(PhotoBookCoverActivity.this, MainHomeActivity.class);
							startActivity(main);
							finish();
							overridePendingTransition(0, 0);
						}
					}
				}
			});
		} else {
			new TaskCheckThemeUpdate().execute();
		}
	}
	
	public void onStart() {
		super.onStart();
	}
	
	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.btnBack) {
			onBackPressed();
			return;
		} else if (v.getId() == R.id.btnNext) {
			// Checks the title stored in the book, not the edit field, so typed text counts only
			// after btnChangeTitle has applied it.
			if(mCurPhotoBook.m_sPhotoBookTitle.equals("")){
				AlertDlg alert = new AlertDlg(PhotoBookCoverActivity.this,
						"포토북 제목을 입력해 주십시오.");
				alert.show();
				return;
			}
			// The book and the NEW_MAKE flag travel to the next screen. This activity finishes,
			// and overridePendingTransition(0, 0) turns off the transition animation.
			Intent moveMain = new Intent(this, PhotoBookCurlActivity.class);
			moveMain.putExtra("PHOTO_BOOK", mCurPhotoBook);
			moveMain.putExtra("NEW_MAKE", is_NEWMAKE);
			startActivity(moveMain);
			finish();
			overridePendingTransition(0, 0);
		} else if(v.getId() == R.id.btnChangeImage){
			// 다시 사진 선택화면으로 이동
			// 사진선택화면으로 진입
			PhotoImageContents.selectedThumbIds.clear();
			// The chosen photo comes back as the "SelFile" extra under
			// RESULT_CODE_FOR_CHANGE_COVER.
			Intent moveMain = new Intent(this, PhotoSelectMainActivity.class);
			moveMain.putExtra("CHANGE_PHOTOBOOK_PHOTO", true);
			moveMain.putExtra("PHOTO_BOOK", mCurPhotoBook);
			moveMain.putExtra("TITLE", "커버 사진 선택");
			startActivityForResult(moveMain, RESULT_CODE_FOR_CHANGE_COVER);
		} else if (v.getId() == R.id.btnChangeTitle) {
			// Hides the keyboard from both fields before validation, so an alert is not covered by
			// it.
			InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(mEditTitle.getWindowToken(), 0);
			imm.hideSoftInputFromWindow(mEditContent.getWindowToken(), 0);
			// Limits are measured in String length (UTF-16 units): the title must have 1 to 25
			// units and the maker at most 10. A 26-character title is rejected, and nothing is
			// copied into the book until every check passes.
			if(mEditTitle.getText().toString().length() == 0){
				ShowAlertDialog("제목을 입력해 주세요.");
				return;
			}
			
			if(mEditTitle.getText().toString().length() > 25){
				ShowAlertDialog("제목을 25자 이내로 입력해 주세요.");
				return;	
			}
			
			if(mEditContent.getText().toString().length() > 10){
				ShowAlertDialog("만든이를 10자 이내로 입력해 주세요.");
				return;	
			}
			
			mCurPhotoBook.m_sPhotoBookTitle = mEditTitle.getText().toString();
			mCurPhotoBook.m_sPhotoBookContent = mEditContent.getText().toString();
			
			SavePhotoBookInfo();
			
			mStrLoading = "제목을 적용중입니다."; 
			// Passes false, so only the cover bitmap is redrawn from the existing templates, with
			// no template rebuild.
			new TaskShuffleCover(false).execute();
		} else if (v.getId() == R.id.btnChangeAlbum) {
			// 앨범 선택화면으로 이동
			Intent moveMain = new Intent(this, PhotoBookThemeMainActivity.class);
			// Sends the current theme and cover type to the theme screen, which returns
			// "themename" and "islocal".
			moveMain.putExtra("themeName", mCurPhotoBook.m_sThemeName);
			moveMain.putExtra("CoverSize", mCurPhotoBook.m_nCoverType);
			startActivityForResult(moveMain, RESULT_CODE_FOR_THEME);
		} else if (v.getId() == R.id.btnSetting) {
			// 설정화면으로 이동 (빈 사진틀이 있는 페이지를 찾는다)
			int i = 0;
			int j = 0;
			int index = -1;
			boolean isHasNull = false;
			// Finds the first template page whose photo list holds a null slot. For example, if
			// page 3 has a null at slot 1 and pages 0 to 2 are full, index becomes 3 and a toast
			// appears instead of opening settings. index stays -1 only when every slot on every
			// page is filled.
			for(i=0; i<PhotoBookCurlActivity.mPageListTemplate.size(); i++){				
				isHasNull = false;
				for(j=0; j<PhotoBookCurlActivity.mPageListTemplate.get(i).mPhotoList.size(); j++){
					if(PhotoBookCurlActivity.mPageListTemplate.get(i).mPhotoList.get(j) == null){
						isHasNull = true;
						break;
					}
				}
				if(isHasNull){
					index = i;
					break;
				}
			}
			
			if(index ==  -1){
				Intent moveMain = new Intent(this, PhotoBookSettingActivity.class);
				moveMain.putExtra("PHOTO_BOOK", mCurPhotoBook);
				startActivityForResult(moveMain, RESULT_CODE_FOR_SETTING);
			} else {
				Toast.makeText(this, "빈 사진틀이  있습니다.\n사진을 모두 채워주세요.", Toast.LENGTH_SHORT).show();
			}			
		}		
	}
	
	@Override
	public void onBackPressed() {
		// Both branches start a new screen and finish this one. A new book goes back to theme
		// selection with themeName "-1"; an existing book goes to the cart.
		if(is_NEWMAKE){
			Intent moveMain = new Intent(this, PhotoBookThemeMainActivity.class);
			moveMain.putExtra("CoverSize", mCurPhotoBook.m_nCoverType);
			moveMain.putExtra("themeName",  "-1");
			startActivity(moveMain);
			finish();
			overridePendingTransition(0, 0);
		} else {
			Intent intent  = new Intent(PhotoBookCoverActivity.this, CartActivity.class);
			startActivity(intent);
			finish();
			overridePendingTransition(0, 0);
		}
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {

		// Only RESULT_OK results are handled; a cancelled child screen leaves the book untouched.
		if (resultCode == RESULT_OK)
		{
			if (requestCode == RESULT_CODE_FOR_SETTING) {
				// Replaces the working book with the one returned by settings. The old font and
				// taken-date flag are saved first so the changes can be detected by comparison.
				PhotoBook book = (PhotoBook) data.getSerializableExtra("PHOTO_BOOK");
				boolean bChangeOrder = data.getBooleanExtra("IS_CHANGE_ORDER", false);
				boolean bChangeTheme = data.getBooleanExtra("IS_SELECT_THEME", false);
				String curTheme = mCurPhotoBook.m_sThemeName;
				String curFont = mCurPhotoBook.m_sFontPath;
				boolean b = mCurPhotoBook.m_bPhotoTakenDate;
				mCurPhotoBook = book;
				
				// A design change is recognised only from the IS_SELECT_THEME extra.
				if(bChangeTheme)
					isDesignChanged = true;
				else
					isDesignChanged = false;
				
				if (!curFont.equals(book.m_sFontPath))
					isFontChanged = true;
				else
					isFontChanged = false;
				
				if (b != mCurPhotoBook.m_bPhotoTakenDate)
				{
					isTakenDateChanged = true;
				}
				else
					isTakenDateChanged = false;
				
				{
					// Page i pairs with template i, so m_vtPageList needs at least as many entries
					// as the template list. Assigning mPhotoList makes the page and the template
					// share one list object, so later edits through either side show in both.
					for (int i = 0; i < PhotoBookCurlActivity.mPageListTemplate.size(); i++) {
						PageTemplate template = PhotoBookCurlActivity.mPageListTemplate.get(i);
						PhotoBookPage page = mCurPhotoBook.m_vtPageList.get(i);
						
						page.mThemeName = book.m_sThemeName;
						page.mIsLocal = book.m_isLocal;
						page.m_nBorderColorIdx = template.m_nBorderColorIdx;
						page.mHasBorder = template.mHasBorder;
						page.mPhotoList = template.mPhotoList;
						// For templates of type 1, a design change clears the text of page 0 and
						// zeroes each photo's frame offsets and edited flag. For other pages, text
						// frames are copied from the template only when the page has none, so
						// existing page text is kept.
						if(template.mPageType == 1){
							if(isDesignChanged){
								mCurPhotoBook.m_vtPageList.get(0).mTextList.clear();
								for(int j=0; j<page.mPhotoList.size(); j++){
									page.mPhotoList.get(j).mIsEdited = false;
									page.mPhotoList.get(j).otherFrameX = 0;
									page.mPhotoList.get(j).otherFrameY = 0;
									page.mPhotoList.get(j).otherFrameWidth = 0;
									page.mPhotoList.get(j).otherFrameHeight = 0;
								}
							}
						} else {
							if(isDesignChanged){
								if(page.mTextList.size() < 1){
									for(int j=0; j<template.mListTextFrame.size(); j++){
										// A field-by-field copy gives the page its own
										// SimpleTextFrame, separate from the template's TextFrame.
										SimpleTextFrame frame = new SimpleTextFrame();
										frame.colorR = template.mListTextFrame.get(j).colorR;
										frame.colorG = template.mListTextFrame.get(j).colorG;
										frame.colorB = template.mListTextFrame.get(j).colorB;
										frame.text = template.mListTextFrame.get(j).text;
										frame.x = template.mListTextFrame.get(j).x;
										frame.y = template.mListTextFrame.get(j).y;
										frame.width = template.mListTextFrame.get(j).width;
										frame.height = template.mListTextFrame.get(j).height;
										frame.mTextAlign = template.mListTextFrame.get(j).mTextAlign;
										frame.mFontName = template.mListTextFrame.get(j).mFontName;
										frame.mFontSize = template.mListTextFrame.get(j).mFontSize;
										frame.groupName = template.mListTextFrame.get(j).groupName;
										frame.mTextKind = template.mListTextFrame.get(j).mTextKind;
										frame.mTextType = template.mListTextFrame.get(j).mTextType;
										page.mTextList.add(frame);
									}	
								}
							}
						}												
					}
				}
				
				// Font and taken-date changes are written to both the pages and the templates so
				// the rebuilt cover and later screens agree. viewDate becomes 1 when the book flag
				// is true and 0 otherwise.
				if (this.isFontChanged || this.isTakenDateChanged)
				{
					for (int i = 0; i < mCurPhotoBook.m_vtPageList.size(); i++) {
						PhotoBookPage page = mCurPhotoBook.m_vtPageList.get(i);
						if(isTakenDateChanged){
							if(mCurPhotoBook.m_bPhotoTakenDate)
								page.viewDate = 1;
							else
								page.viewDate = 0;
						}
						if (isFontChanged) {
							for (int j = 0; j < page.mTextList.size(); j++) {
								page.mTextList.get(j).mFontName = mCurPhotoBook.m_sFontPath;
							}
						}							
					}
					for (int i = 0; i < PhotoBookCurlActivity.mPageListTemplate.size(); i++) {
						PageTemplate template = PhotoBookCurlActivity.mPageListTemplate.get(i);
						
						if(isTakenDateChanged){
							if(mCurPhotoBook.m_bPhotoTakenDate)
								template.viewDate = 1;
							else
								template.viewDate = 0;
						}
						if (isFontChanged) {
							for (int j = 0; j < template.mListTextFrame.size(); j++) {
								template.mListTextFrame.get(j).mFontName = mCurPhotoBook.m_sFontPath;
							}
						}			
					}
				}
				
				if (bChangeOrder) // 사진 순서 바뀌었을 때
				{
					// 템플릿 폰트 안에 촬영일 찾아서 촬영일로 값 수정 
					for(int k=0; k<PhotoBookCurlActivity.mPageListTemplate.size(); k++){
						for(int j=0; j<PhotoBookCurlActivity.mPageListTemplate.get(k).mListTextFrame.size(); j++){
							PageTemplate.TextFrame frame = PhotoBookCurlActivity.mPageListTemplate.get(k).mListTextFrame.get(j);
							if(frame.mTextKind == 10){
								for(int i=0; i<PhotoBookCurlActivity.mPageListTemplate.get(k).mListImageFrame.size(); i++){
									if(PhotoBookCurlActivity.mPageListTemplate.get(k).mListImageFrame.get(i).groupName.equals(frame.groupName)){
										if(PhotoBookCurlActivity.mPageListTemplate.get(k).mPhotoList.get(i) != null){
											frame.text = PhotoBookCurlActivity.mPageListTemplate.get(k).mPhotoList.get(i).m_strTakenDate;
											if(mCurPhotoBook.m_vtPageList != null && mCurPhotoBook.m_vtPageList.size() > 0 ){
												if(mCurPhotoBook.m_vtPageList.get(k).mTextList.size() > j)
													mCurPhotoBook.m_vtPageList.get(k).mTextList.get(j).text = frame.text;
											}
										}										
										break;
									}
								}
								
							}									
						}
					}
					// After a reorder, the stored edit info of every photo file is reset.
					for(int i=0; i<mCurPhotoBook.m_vtPhotoFiles.size(); i++){
						mCurPhotoBook.m_vtPhotoFiles.get(i).resetEditInfo();
					}
				}
				mStrLoading = "디자인 변경 중입니다";
				// Rebuilds templates only when the theme changed; otherwise only the cover is
				// redrawn.
				new TaskShuffleCover(isDesignChanged).execute();
			} else if (requestCode == RESULT_CODE_FOR_THEME) {
				// A missing or empty theme name means the selection was cancelled; islocal
				// defaults to 1 when absent.
				String themename = data.getStringExtra("themename");
				int islocal = data.getIntExtra("islocal", 1);
				Log.e("ThemeSetting", "islocal = "+islocal);
				if(themename == null || themename.equals("")) // 취소로 종료
					return;
				
				mCurPhotoBook.m_sThemeName = themename;
				mCurPhotoBook.m_isLocal = islocal;
				isDesignChanged = true;
				// Applying a theme always clears page 0's text and sets isDesignChanged. The loop
				// checks the page's own mPageType rather than the template's, and resets the photo
				// offsets of every type 1 page.
				mCurPhotoBook.m_vtPageList.get(0).mTextList.clear();
				for (int i = 0; i < PhotoBookCurlActivity.mPageListTemplate.size(); i++) {
					PageTemplate template = PhotoBookCurlActivity.mPageListTemplate.get(i);
					PhotoBookPage page = mCurPhotoBook.m_vtPageList.get(i);
					
					page.mThemeName = themename;
					page.mIsLocal = islocal;
					page.m_nBorderColorIdx = template.m_nBorderColorIdx;
					page.mHasBorder = template.mHasBorder;
					page.mPhotoList = template.mPhotoList;
					
					if(page.mPageType == 1){
						for(int j=0; j<page.mPhotoList.size(); j++){
							page.mPhotoList.get(j).mIsEdited = false;
							page.mPhotoList.get(j).otherFrameX = 0;
							page.mPhotoList.get(j).otherFrameY = 0;
							page.mPhotoList.get(j).otherFrameWidth = 0;
							page.mPhotoList.get(j).otherFrameHeight = 0;
						}
					}
				}				

				mStrLoading = "디자인 변경 중입니다"; 
				// isDesignChanged is true here, so the task rebuilds all templates with the new
				// theme before drawing the cover.
				new TaskShuffleCover(isDesignChanged).execute();
			} else if( requestCode == RESULT_CODE_FOR_CHANGE_COVER){
				PhotoBookFile selectFile =  (PhotoBookFile) data.getSerializableExtra("SelFile");
				// Removes the first entry of template 0's photo list and appends the selection at
				// its end. In the book's file vector the selection replaces index 0, which
				// requires that vector to be non-empty.
				if(selectFile != null){
					PageTemplate template = PhotoBookCurlActivity.mPageListTemplate.get(0);  
					if(template.mPhotoList.size() > 0)
						template.mPhotoList.remove(0);
					template.mPhotoList.add(selectFile);
					mCurPhotoBook.m_vtPhotoFiles.remove(0);
					mCurPhotoBook.m_vtPhotoFiles.insertElementAt(selectFile, 0);
					mStrLoading = "커버사진 변경중입니다";
					SavePhotoBookInfo();
					new TaskShuffleCover(false).execute();
				}				
			}
		}
	}
	
	/**
	 * Character values compared one by one against each char typed or pasted into the title and
	 * maker fields.
	 */
	int []emoticonCodes= { 8265 , 8596, 8597, 8598, 8599, 8600, 8601, 8617, 8986, 8987,
			9193, 9194, 9195, 9196, 9200, 9203, 9643, 9654, 9664, 9786, 9827,
			9830, 9824, 9978, 10006, 10035, 10036, 10069, 10133, 10134, 10135,
			10145, 10160, 10548, 10549, 11013, 11014, 11015, 11035, 12336,
			12951, 55356, 55357 }; 
	
	/**
	 * Following the InputFilter contract, returning null keeps the input unchanged, while
	 * returning "" drops the whole inserted source. For example, pasting three characters where
	 * only the last one is blocked inserts none of them and shows an alert. Each char is tested
	 * against the fixed range and then against every table entry, and the scan stops at the first
	 * blocked char.
	 */
	public InputFilter filterInputCheck = new InputFilter() {	
			
		@Override
		public CharSequence filter(CharSequence source, int start, int end,
				Spanned dest, int dstart, int dend) {
			boolean bPossibleInput = true;
			char findChar = 0;
			// An empty source, as when text is deleted, is accepted at once.
			if(source.equals("")){
				return null;
			}
			for (int ii=0; ii< source.length(); ii++) {
				char input = source.charAt(ii);
				if ((0x2648 <= input && input <= 0X2653)) {
					bPossibleInput = false;
				}
				for (int i = 0; i < emoticonCodes.length; i++) {
					if (input == emoticonCodes[i]) {
						bPossibleInput = false;

					}
				}
				if (!bPossibleInput) {
					findChar = input;
					break;
				}
			}

			if (!bPossibleInput) {
				ShowAlertDialog("이모티콘 문자는 사용하실수 없습니다.");
				Log.e("PhotoBookCover Activity", "invalid character ascii = "
						+ (int) findChar);
				return "";
			} else {

				return null; // 이 경우는 문자를 받아 드린다는 뜻입니다.
			}
		}
	};
	
	/**
	 * Looks up the book's theme among the local themes for its cover type to get the installed
	 * version. If that local entry has a nonzero status or islocal other than 2, it returns true
	 * at once without setting newThemeInfo. Otherwise it compares against the server list and
	 * stores a newer entry in newThemeInfo. If the theme is not installed, curVersion stays 0, so
	 * any server entry with that path and a positive version counts as newer. Example: local
	 * version 3 and server version 4 set newThemeInfo.
	 */
	public boolean CheckVersionUpdate(){
		int curVersion = 0;
		
		ThemeDbAdapter tmdb = new ThemeDbAdapter(this);
		tmdb.open();
		ArrayList<ThemeInfo> themeInfoArray = tmdb.getLocalThemeList(mCurPhotoBook.m_nCoverType);
		tmdb.close();
		
		for(ThemeInfo theme : themeInfoArray){
			if(theme.path.equals(mCurPhotoBook.m_sThemeName)){
				curVersion = theme.version;
				
				if(theme.status != 0 || theme.islocal != 2)
					return true;
				break;
			} 
		}
		
		// Runs on the background thread from TaskCheckThemeUpdate; the server theme list is read
		// directly from the constructed object.
		ThemeServerXML themeIno = new ThemeServerXML(this, GlobalFunction.getPhotoBookSize(mCurPhotoBook.m_nCoverType));
		ArrayList<ThemeInfo> serverThemeInfos = themeIno.mServerThemeInfos;
		
		for(ThemeInfo theme : serverThemeInfos){
			if(theme.path.equals(mCurPhotoBook.m_sThemeName)){
				if(theme.version > curVersion) {
					newThemeInfo = theme;
					return true;
				} 
			}
		}
		return false;
	}
	
	/**
	 * Cleared in onPreExecute, set during doInBackground and read in onPostExecute. AsyncTask
	 * orders these steps, so the UI thread sees the background write.
	 */
	public ThemeInfo newThemeInfo = null;
	/**
	 * Hides the main layout behind the loading view, runs the theme checks off the UI thread, then
	 * either starts the cover poll or opens the update dialogs. The return value of
	 * CheckVersionUpdate is ignored; only newThemeInfo decides the outcome.
	 */
	private class TaskCheckThemeUpdate extends AsyncTask<Void, Void, Void> {
		TaskCheckThemeUpdate() {
		}

		public void onPreExecute() {
			((TextView) findViewById(R.id.txtLoading)).setText("포토북 테마버젼을 확인하는 중입니다.");
			findViewById(R.id.layoutMain).setVisibility(View.GONE);
			findViewById(R.id.layoutLoading).setVisibility(View.VISIBLE);
			
			// Message 0 sent here is removed in onPostExecute, so it lasts only as long as the
			// task.
			mloadingImageHandler.sendEmptyMessage(0);
			newThemeInfo = null;
		}

		protected Void doInBackground(Void... params) {	
			CheckThemeFiles();			
			CheckVersionUpdate();
			return null;
		}


		public void onPostExecute(Void param) {			
			// Views are restored before the cancellation check, so a cancelled task does not leave
			// the loading screen showing.
			if (findViewById(R.id.layoutMain) != null) {
				findViewById(R.id.layoutMain).setVisibility(View.VISIBLE);
			}
			
			if (findViewById(R.id.layoutLoading) != null) {
				findViewById(R.id.layoutLoading).setVisibility(View.GONE);
			}
			mloadingImageHandler.removeMessages(0);
			
			if (isCancelled()) {
				return;
			}
			
			// With no newer theme the normal path continues: poll for the laid-out cover, then
			// render it.
			if(newThemeInfo == null){	
				mhandler.sendEmptyMessageDelayed(0, 100);
			} else {
				DlgPhotoBookUpdateConfirm confirmDlg = new DlgPhotoBookUpdateConfirm(PhotoBookCoverActivity.this, newThemeInfo);
				confirmDlg.show();
				confirmDlg.setOnDismissListener(new DialogInterface.OnDismissListener() {	
					@Override
					public void onDismiss(DialogInterface dialog) {
						// If the user confirms, the download dialog opens. A successful download
						// marks the book's theme as local (2) and starts the cover poll. A
						// declined update or a failed download leaves this screen: a new book
						// returns to theme selection, and an existing one goes to the cart.
						if(((DlgPhotoBookUpdateConfirm)dialog).mIsDirty){
							String message = newThemeInfo.name+" 테마를 다운로드 합니다.";
							DlgPhotoBookDownload updateDlg = new DlgPhotoBookDownload(PhotoBookCoverActivity.this, newThemeInfo, message);
							updateDlg.show();
							
							updateDlg.setOnDismissListener(new DialogInterface.OnDismissListener() {
								
								@Override
								public void onDismiss(DialogInterface dialog) {									
									if(((DlgPhotoBookDownload)dialog).mIsDirty){									
										mCurPhotoBook.m_isLocal = 2;
										mhandler.sendEmptyMessageDelayed(0, 100);
									} else {			
										if(is_NEWMAKE){								
											PhotoBookContents.selectedThumbIds.clear();
											Intent moveMain = new Intent(PhotoBookCoverActivity.this, PhotoBookThemeMainActivity.class);
											moveMain.putExtra("CoverSize", mCurPhotoBook.m_nCoverType);
											moveMain.putExtra("themeName",  "-1");
											startActivity(moveMain);
											finish();
											overridePendingTransition(0, 0);
										} else {
											Intent intent  = new Intent(PhotoBookCoverActivity.this, CartActivity.class);
											startActivity(intent);
											finish();
											overridePendingTransition(0, 0);
										}
									}
								}
							});
						} else {
							if(is_NEWMAKE){
								PhotoBookContents.selectedThumbIds.clear();
								Intent moveMain = new Intent(PhotoBookCoverActivity.this, PhotoBookThemeMainActivity.class);
								moveMain.putExtra("CoverSize", mCurPhotoBook.m_nCoverType);
								moveMain.putExtra("themeName",  "-1");
								startActivity(moveMain);
								finish();
								overridePendingTransition(0, 0);
							} else {
								Intent intent  = new Intent(PhotoBookCoverActivity.this, CartActivity.class);
								startActivity(intent);
								finish();
								overridePendingTransition(0, 0);
							}
						}
					}
				});
			}
			
		}
	}

	public boolean CheckThemeFiles() {
		return true;
	}
	
	private void SavePhotoBook() {
	}
	/**
	 * With isInit true, rebuilds the shared template list through initPhotoBook and then clears
	 * isDesignChanged. With false, it reuses the current templates. Either way, the cover is drawn
	 * from template 0.
	 */
	private class TaskShuffleCover extends AsyncTask<Void, Void, Void> {
		Bitmap coverBitmap = null;
		boolean isInit = true;
		public TaskShuffleCover(boolean init){
			isInit = init;
		}
		
		protected void onPreExecute() {
			super.onPreExecute();
			
			if(findViewById(R.id.txtLoading) != null)
			((TextView)findViewById(R.id.txtLoading)).setText(mStrLoading);
			
			if(findViewById(R.id.layoutMain) != null)
				findViewById(R.id.layoutMain).setVisibility(View.GONE);
			
			if(findViewById(R.id.layoutLoading) != null)
				findViewById(R.id.layoutLoading).setVisibility(View.VISIBLE);
			
			mloadingImageHandler.sendEmptyMessage(0);
			
			if(coverBitmap != null){
				if(!coverBitmap.isRecycled())
					coverBitmap.recycle();
				coverBitmap = null;
			}
		}

		@Override
		protected Void doInBackground(Void... params) {
			if(isInit) {
				// The static template list is replaced on the background thread, and every other
				// method here reads it on the UI thread after the task ends.
				PhotoBookCurlActivity.mPageListTemplate = mCurPhotoBook.initPhotoBook(PhotoBookCoverActivity.this, mCurPhotoBook.m_isLocal, false, isDesignChanged);
				isDesignChanged = false;
			}
			// Template 0 is the cover page; it must exist, or get(0) throws.
			coverBitmap = GlobalFunction.getPhotoBookCoverBitmap(PhotoBookCoverActivity.this, mCurPhotoBook, PhotoBookCurlActivity.mPageListTemplate.get(0));
			
			return null;
		}

		protected void onPostExecute(Void result) {
			super.onPostExecute(result);

			if (isCancelled())
				return;
			if(coverBitmap != null){
				// Cover type 2 gets one shadow style, types 3, 5, 6 and 8 get Add88CoverShadow,
				// and any other type shows the plain bitmap. A null bitmap leaves the previous
				// image in place.
				if(mCurPhotoBook.m_nCoverType  == 2){
					mCoverImage.setImageBitmap(GlobalFunction.AddCoverShadow(PhotoBookCoverActivity.this, coverBitmap, mCurPhotoBook.m_sThemeName));
				} else if(mCurPhotoBook.m_nCoverType  == 3 
						|| mCurPhotoBook.m_nCoverType  == 5
						|| mCurPhotoBook.m_nCoverType  == 8
						|| mCurPhotoBook.m_nCoverType  == 6 ){
					mCoverImage.setImageBitmap(GlobalFunction.Add88CoverShadow(PhotoBookCoverActivity.this, coverBitmap, mCurPhotoBook.m_sThemeName));
				} else {
					mCoverImage.setImageBitmap(coverBitmap);
				}
			}
			if(findViewById(R.id.layoutMain) != null)
				findViewById(R.id.layoutMain).setVisibility(View.VISIBLE);
			if(findViewById(R.id.layoutLoading) != null)
				findViewById(R.id.layoutLoading).setVisibility(View.GONE);
			
			mloadingImageHandler.removeMessages(0);
		}
	}
	
	private void SavePhotoBookInfo() {
	}
}
