/*
 * Runs the calendar editing screen: it shows the pages of the shared static mPageListTemplate in a
 * one-page gallery, and its bottom buttons change the current page's photo, border, background,
 * background design and text. The calendar arrives as a serialized "CALENDAR" intent extra and
 * must be read before the rest of onCreate runs. Every change first updates the page template or
 * the calendar and then runs TaskChangePhotoBookPage. That task refreshes the adapter and calls
 * SetBottomButtons, which enables only the buttons that the current page allows. Saving writes the
 * cover to a PNG file, adds the calendar to the cart through DbAdapter and then offers to open the
 * cart.
 */
package fenralix.app.calendar;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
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
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Vector;

import fenralix.app.BaseActivity;
import fenralix.app.CartActivity;
import fenralix.app.MainHomeActivity;
import fenralix.app.R;
import fenralix.app.data.CalPageTemplate;
import fenralix.app.data.CalendarInfo;
import fenralix.app.data.PhotoBookFile;
import fenralix.app.data.PhotoImageContents;
import fenralix.app.db.DbAdapter;
import fenralix.app.dialog.CartConfirmDlg;
import fenralix.app.dialog.LoadingDialog;
import fenralix.app.photobook.DlgBorderColor;
import fenralix.app.photobook.DlgInputTextGuide;
import fenralix.app.photobook.InputTextActivity;
import fenralix.app.photobook.PhotoBookPhotoEditActivity;
import fenralix.app.utils.GlobalConst;
import fenralix.app.utils.GlobalFunction;
import fenralix.app.utils.OneFlingGallery;

public class CalendarCurlActivity extends BaseActivity implements View.OnClickListener, View.OnTouchListener {
	/**
	 * Gallery that shows one page at a time. Its selection listener is the only place in this
	 * class that updates mCurPageIndex.
	 */
	public OneFlingGallery mGallery;
	CalendarImageAdapter mAdapter;

	/**
	 * Calendar being edited. It is replaced wholesale when the photo-order screen returns a
	 * reordered copy.
	 */
	private CalendarInfo mCurCalendar = null;
	/**
	 * Page templates that every handler indexes with mCurPageIndex. The field is static, so it is
	 * shared by all instances and outlives this activity. Almost every handler needs it non-null
	 * and needs mCurPageIndex inside its bounds.
	 */
	public static Vector<CalPageTemplate> mPageListTemplate;
	int mCurPageIndex = 0; 
	/**
	 * True when the screen was opened with the "PREVIEW" extra. Back then returns to
	 * CalendarSelectLargeActivity, and save goes straight to the cart.
	 */
	boolean mPreview = false;
	/**
	 * Decides whether the text-input guide dialog may still be shown. The flag is cleared on the
	 * first text-input attempt and stays cleared for the life of this activity.
	 */
	boolean isFirstText = true;
	/**
	 * Smallest allowed short side and long side, in pixels, for a photo on a page whose background
	 * is turned off. onCreate lowers them to 600 by 750 for cover type 33.
	 */
	int MIN_WIDTH = 1200;
	int MIN_HEIGHT = 900;
	
	private static final String SCREEN_LABEL = "포토북 편집";
	private static final int DIALOG_REALLY_EXIT_ID = 7;

	public static int REQ_CODE_PHOTO_ORDER = 11;
	public static int REQ_CODE_SEL_PHOTO = 15;
	public static int REQ_CODE_EDIT_PHOTO = 17;
	public static int REQ_CODE_INPUT_TEXT = 19;
	/**
	 * Font chosen most recently in the text input screen. InputTextFont offers it to pages whose
	 * own font is still the default "nanumgothic".
	 */
	private String mPrevFontPath = "nanumgothic";
	/**
	 * Background theme name passed to the background design dialog. It starts as the calendar's
	 * theme and is replaced by whatever theme the dialog last applied.
	 */
	private String mPrevBgThemeName = "";
	
	@Override
	public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.calendaredit);
        this.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        // This must run before the cover-type check below, because that check reads mCurCalendar.
        this.loadPhotoBook();
        // Cover type 33 uses the smaller resolution limits of 600 by 750 instead of the defaults.
        if (this.mCurCalendar.m_nCoverType == 33) {
            this.MIN_WIDTH = 600;
            this.MIN_HEIGHT = 750;
        }
        this.mPreview = this.getIntent().getBooleanExtra("PREVIEW", false);
        this.findViewById(R.id.btnBack).setOnClickListener(this);
        this.findViewById(R.id.btnChangeImage).setOnClickListener(this);
        this.findViewById(R.id.btnEditImage).setOnClickListener(this);
        this.findViewById(R.id.btnManagePhoto).setOnClickListener(this);
        this.findViewById(R.id.btnSetBackground).setOnClickListener(this);
        this.findViewById(R.id.btnSetBorder).setOnClickListener(this);
        this.findViewById(R.id.btnWriteText).setOnClickListener(this);
        this.findViewById(R.id.btnSave).setOnClickListener(this);
        this.findViewById(R.id.btnNext).setOnClickListener(this);
        this.findViewById(R.id.btnGoNextPage).setOnClickListener(this);
        this.findViewById(R.id.btnGoPrevPage).setOnClickListener(this);
        this.findViewById(R.id.btnSetBackgroundDesign).setOnClickListener(this);
        (this.mGallery = (OneFlingGallery)this.findViewById(R.id.gallery)).setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(final AdapterView<?> adapterView, final View view, final int position, final long id) {
                // The page index is set first, because the handler reads it to pick the page title
                // and the button states.
                CalendarCurlActivity.this.mCurPageIndex = position;
                CalendarCurlActivity.this.mHandler.sendEmptyMessage(0);
                CalendarCurlActivity.this.mGallery.clearDisappearingChildren();
                CalendarCurlActivity.this.mGallery.clearAnimation();
            }
            
            @Override
            public void onNothingSelected(final AdapterView<?> adapterView) {
            }
        });
        this.mGallery.setAlwaysDrawnWithCacheEnabled(true);
        // The adapter is built in the task's onPostExecute, so the gallery shows no pages until
        // the task finishes.
        new TaskInitPhotoBook().execute(new Void[0]);
	}
	
	/**
	 * Reads the serialized calendar from the launching intent and keeps its theme name as the
	 * starting background theme.
	 */
	public void loadPhotoBook() {
		final Intent intent = this.getIntent();
		this.mCurCalendar = (CalendarInfo)intent.getSerializableExtra("CALENDAR");
        mPrevBgThemeName = this.mCurCalendar.m_sThemeName;
	}
	
	/**
	 * Shows a loading dialog that cannot be cancelled, then attaches a CalendarImageAdapter for
	 * mCurCalendar to the gallery and sets the button states on the UI thread.
	 */
	private class TaskInitPhotoBook extends AsyncTask<Void, Void, Void> {
		LoadingDialog m_dlgWait;
		
		public TaskInitPhotoBook() {
			m_dlgWait = null;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			m_dlgWait = new LoadingDialog(CalendarCurlActivity.this);
			m_dlgWait.setCancelable(false);
			m_dlgWait.show();
		}

		@Override
		protected Void doInBackground(Void... params) {
			if (m_dlgWait != null) {
				if (mPageListTemplate != null) {
					
				}
			}
			return null;
		}
		
		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
			mAdapter = new CalendarImageAdapter(CalendarCurlActivity.this, mCurCalendar);
	        mGallery.setAdapter(mAdapter);
	        // SetBottomButtons runs here once for the first page, because the gallery's selection
	        // listener may not fire until the user moves to another page.
	        SetBottomButtons();
	        
            try {
				if (m_dlgWait != null && m_dlgWait.isShowing()) {
					m_dlgWait.dismiss();
				}
			} catch (IllegalArgumentException e) {}
		}
		
	}
	
	@Override
	public void onPause() {
		super.onPause();
	}
	
	@Override
	public void onResume() {
		super.onResume();
	}
	
	public void drawTextToCanvas(Canvas gc, int viewId, int viewWidth, Paint paint, String text) {
	}
	
	@Override
	public void onClick(View v) {
		WindowManager.LayoutParams wmlp;
		// The current template is fetched before the switch, so every button, Back included, needs
		// mPageListTemplate set and a valid mCurPageIndex.
		final CalPageTemplate calPageTemplate = CalendarCurlActivity.mPageListTemplate.get(this.mCurPageIndex);
		int btnId = v.getId();
		
		switch (btnId) {
		// Same navigation as onBackPressed: a preview goes back to the large selection screen, and
		// an edit goes back to the cover screen with the calendar and "FROM_EDIT".
		case R.id.btnBack:
			if (this.mPreview) {
				this.startActivity(new Intent(this, CalendarSelectLargeActivity.class));
			} else {
				final Intent intent = new Intent(this, CalendarCoverActivity.class);
				intent.putExtra("CALENDAR", this.mCurCalendar);
				intent.putExtra("FROM_EDIT", true);
				this.startActivity(intent);
			}
			this.finish();
			this.overridePendingTransition(0, 0);
			break;
		case R.id.btnManagePhoto:
			final Intent photoManageIntent = new Intent(this, CalendarPhotoManageActivity.class);
			photoManageIntent.putExtra("CALENDAR", this.mCurCalendar);
			// The reordered calendar comes back under "REORDER_PHOTOBOOK" and is handled in
			// onActivityResult.
			this.startActivityForResult(photoManageIntent, CalendarCurlActivity.REQ_CODE_PHOTO_ORDER);
			break;
		case R.id.btnSave:
			// A preview has nothing to store, so save just opens the cart. In edit mode
			// TaskSavePhotoBook writes the cover image and the cart entry.
			if (this.mPreview) {
				this.startActivity(new Intent(this, CartActivity.class));
				this.finish();
				this.overridePendingTransition(0, 0);
			} else {
				new TaskSavePhotoBook().execute(new Void[0]);
			}
			break;
		case R.id.btnSetBorder:
			final DlgBorderColor dlg = new DlgBorderColor(this);
			final Window window = dlg.getWindow();
			// The offsets below are measured from the bottom right corner.
			window.setGravity(Gravity.BOTTOM | Gravity.RIGHT);
			wmlp = window.getAttributes();
			// The dialog sits 40dp above and 60dp left of the bottom-right corner.
			wmlp.y = GlobalFunction.dip2px(this, 40.0f);
			wmlp.x = GlobalFunction.dip2px(this, 60.0f);
			window.setAttributes(wmlp);
			((Button)this.findViewById(R.id.btnSetBorder)).setTextColor(Color.parseColor("#ff2d55"));
			dlg.show();
			dlg.setOnDismissListener(new DialogInterface.OnDismissListener() {
				@Override
				public void onDismiss(DialogInterface dlgParam) {
					((Button)CalendarCurlActivity.this.findViewById(R.id.btnSetBorder)).setTextColor(Color.parseColor("#000000"));
					final DlgBorderColor dlgBorderColor = (DlgBorderColor)dlgParam;
					// A negative index means no colour was picked and the page is left alone.
					// Index 100 is stored as -1, and any other index is stored as it is.
					if (dlgBorderColor.mSelectedIndex > -1) {
						final CalPageTemplate calPageTemplate = CalendarCurlActivity.mPageListTemplate.get(CalendarCurlActivity.this.mCurPageIndex);
						if (dlgBorderColor.mSelectedIndex == 100) {
							calPageTemplate.m_nBorderColorIdx = -1;
						} else {
							calPageTemplate.m_nBorderColorIdx = dlgBorderColor.mSelectedIndex;
						}
						new TaskChangePhotoBookPage().execute(new Void[0]);
					}
				}
			});
			break;
		case R.id.btnWriteText:
			((Button)this.findViewById(R.id.btnWriteText)).setTextColor(Color.parseColor("#ff2d55"));
			((Button)this.findViewById(R.id.btnWriteText)).setClickable(false);
			if (this.isFirstText) {
				// Preference "HELP_WRITETEXT1" defaults to true, so the guide dialog shows unless
				// the preference was set to false. When the guide shows, text input opens only
				// after the guide is dismissed.
				if (!this.getSharedPreferences("fenralix_photo", MODE_PRIVATE).getBoolean("HELP_WRITETEXT1", true)) {
					this.isFirstText = false;
					this.InputTextFont();
				} else {
					final DlgInputTextGuide dlgInputTextGuide = new DlgInputTextGuide(this);
					dlgInputTextGuide.show();
					dlgInputTextGuide.setOnDismissListener(new DialogInterface.OnDismissListener() {
						@Override
						public void onDismiss(DialogInterface dlgParam) {
							CalendarCurlActivity.this.isFirstText = false;
							CalendarCurlActivity.this.InputTextFont();
						}
					});
				}
			} else {
				this.isFirstText = false;
				this.InputTextFont();
				break;
			}
			break;
		case R.id.btnSetBackground:
			// The resolution check only applies when mHasBorder is true, that is, when this click
			// would turn the background off.
			for (int i = 0; i < calPageTemplate.mPhotoList.size(); ++i) {
				PhotoBookFile photoBookFile = calPageTemplate.mPhotoList.get(i);
				if (calPageTemplate.mHasBorder) {
					photoBookFile.setImageSize();
					int imageWidth = photoBookFile.m_Width;
					int imageHeight = photoBookFile.m_Height;
					// The sides are swapped so the width is always the shorter side. For example,
					// 1600x1000 becomes 1000x1600, and 1000 < 1200 rejects it under the default
					// limits.
					if (imageWidth > imageHeight) {
						int temp = imageWidth;
						imageWidth = imageHeight;
						imageHeight = temp;
					}
					if (imageWidth < this.MIN_WIDTH || imageHeight < this.MIN_HEIGHT) {
						if (calPageTemplate.mPhotoList.size() == 1) {
							this.ShowAlertDialog("사진 해상도가 낮아 \n 배경OFF를 설정할수 없습니다.");
						}
						// One small photo stops the toggle for the whole page. The alert shows
						// only when the page holds a single photo; with more photos the click does
						// nothing.
						return;
					}	
				}
			}
			if (calPageTemplate.mHasBorder) {
				calPageTemplate.setHasBorder(this, false);
			} else {
				calPageTemplate.setHasBorder(this, true);
			}
			// Every photo's edit info is reset after the toggle, so the photos are redrawn with
			// default edits in the changed layout.
			for (PhotoBookFile photoBookFile : calPageTemplate.mPhotoList) {
				photoBookFile.resetEditInfo();
			}
			new TaskChangePhotoBookPage().execute(new Void[0]);
			break;
		case R.id.btnSetBackgroundDesign:
			((Button)this.findViewById(R.id.btnSetBackgroundDesign)).setTextColor(Color.parseColor("#ff2d55"));
			// The dialog gets the current page and the last applied theme name. Its result is read
			// from the dialog's mSelectedImage, bApplyAll and mStrThemeName fields.
			final DlgCalendarBackgroundDesign dlgBackgroundDesign = new DlgCalendarBackgroundDesign(this, calPageTemplate, mPrevBgThemeName);
			final Window bgDesignWindow = dlgBackgroundDesign.getWindow();
			bgDesignWindow.setGravity(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL);
			wmlp = bgDesignWindow.getAttributes();
			wmlp.y = GlobalFunction.dip2px(this, 40.0f);
			bgDesignWindow.setAttributes(wmlp);
			dlgBackgroundDesign.show();
			dlgBackgroundDesign.setOnDismissListener(new DialogInterface.OnDismissListener() {
				@Override
				public void onDismiss(DialogInterface dlgParam) {
					((Button)CalendarCurlActivity.this.findViewById(R.id.btnSetBackgroundDesign)).setTextColor(Color.parseColor("#000000"));
					final DlgCalendarBackgroundDesign dialog = (DlgCalendarBackgroundDesign)dlgParam;
					final CalPageTemplate template = CalendarCurlActivity.mPageListTemplate.get(CalendarCurlActivity.this.mCurPageIndex);
					// An empty mSelectedImage means nothing was chosen, so the pages and the saved
					// theme name stay unchanged.
					if (!dialog.mSelectedImage.equals("")) {
						try {
							if (dialog.bApplyAll) {
								// Apply-all starts at index 1, so the first page keeps its own
								// background.
								for (int i = 1; i < CalendarCurlActivity.mPageListTemplate.size(); ++i) {
									final CalPageTemplate calPageTemplate = CalendarCurlActivity.mPageListTemplate.get(i);
									calPageTemplate.setBackgroundImageName(dialog.mSelectedImage);
								}
								new TaskChangePhotoBookPage().execute(new Void[0]);
							} else {
								template.setBackgroundImageName(dialog.mSelectedImage);
								new TaskChangePhotoBookPage().execute(new Void[0]);
							}
							mPrevBgThemeName = dialog.mStrThemeName;
						} catch (RuntimeException e) {
						} 
					}
				}
			});
			break;
		case R.id.btnEditImage:
			String editActivityTitle = "내지 사진 편집";
			// Page type 1 gets the cover title and type 8 gets the month title. Every other type
			// keeps the default inner-page title.
			if (calPageTemplate.mPageType == 1) {
				editActivityTitle = "커버 사진 편집";
			} else if (calPageTemplate.mPageType == 8) {
				editActivityTitle = String.valueOf(calPageTemplate.mCurMonth) + "월 사진 편집";
			}
			
			// Only the first photo and the first image frame are edited. The frame's position and
			// size travel as separate extras. IMAGE_MODE is 0 for a bordered page and 1 otherwise.
			if (calPageTemplate.mPhotoList.size() > 0 && calPageTemplate.mListImageFrame.size() > 0) {
				final Intent photoEditIntent = new Intent(this, PhotoBookPhotoEditActivity.class);
				photoEditIntent.putExtra("BOOK_FILE", calPageTemplate.mPhotoList.get(0));
				photoEditIntent.putExtra("FRAME_LEFT", calPageTemplate.mListImageFrame.get(0).x);
				photoEditIntent.putExtra("FRAME_TOP", calPageTemplate.mListImageFrame.get(0).y);
				photoEditIntent.putExtra("FRAME_WIDTH", calPageTemplate.mListImageFrame.get(0).width);
				photoEditIntent.putExtra("FRAME_HEIGHT", calPageTemplate.mListImageFrame.get(0).height);
				photoEditIntent.putExtra("IMAGE_MODE", calPageTemplate.mHasBorder ? 0 : 1);
				photoEditIntent.putExtra("TITLE", editActivityTitle);
				this.startActivityForResult(photoEditIntent, CalendarCurlActivity.REQ_CODE_EDIT_PHOTO);
			}
			break;
		case R.id.btnChangeImage:
			String selActivityTitle = "내지 사진 선택";
			if (calPageTemplate.mPageType == 1) {
				selActivityTitle = "커버 사진 선택";
			} else if (calPageTemplate.mPageType == 8) {
				selActivityTitle = String.valueOf(calPageTemplate.mCurMonth) + "월 사진 선택";
			}
			// Thumbnail selections left over from a previous photo selection are cleared before
			// the selector opens.
			PhotoImageContents.selectedThumbIds.clear();
			final Intent photoSelectIntent = new Intent(this, CalPhotoSelectMainActivity.class);
			photoSelectIntent.putExtra("CALENDAR", this.mCurCalendar);
			photoSelectIntent.putExtra("CHANGE_PHOTOBOOK_PHOTO", true);
			photoSelectIntent.putExtra("TITLE", selActivityTitle);
			photoSelectIntent.putExtra("hasborder", calPageTemplate.mHasBorder);
			// A page without photos does not open the selector, because onActivityResult replaces
			// the page's first photo.
			if (calPageTemplate.mPhotoList.size() > 0) {
				this.startActivityForResult(photoSelectIntent, CalendarCurlActivity.REQ_CODE_SEL_PHOTO);
			}
			break;
		case R.id.btnGoPrevPage:
			if (this.mCurPageIndex == 0) {
				this.ShowAlertDialog("첫 페이지 입니다");
			} else if (this.mCurPageIndex > 0) {
				// mCurPageIndex is left for the gallery's selection listener to update, not
				// changed here.
				this.mGallery.setSelection(this.mCurPageIndex - 1);
			}
			break;
		case R.id.btnGoNextPage:
			// On the last page an alert is shown, and otherwise the gallery moves forward by one.
			if (this.mCurPageIndex == CalendarCurlActivity.mPageListTemplate.size() - 1) {
				this.ShowAlertDialog("마지막 페이지 입니다");
			} else if (this.mCurPageIndex < CalendarCurlActivity.mPageListTemplate.size() - 1) {
				this.mGallery.setSelection(this.mCurPageIndex + 1);
			}
			break;		
		default:
			break;
		}
	}

	/**
	 * Refreshes the bottom buttons and the page title each time the gallery selects a page. The
	 * message content is ignored.
	 */
	public Handler mHandler = new Handler() {
		@Override
		public void handleMessage(final Message msg) {
			CalendarCurlActivity.this.SetBottomButtons();
			final TextView txtLeftPageTitle = (TextView)CalendarCurlActivity.this.findViewById(R.id.txtLeftPageTitle);
			final TextView txtRightPageTitle = (TextView)CalendarCurlActivity.this.findViewById(R.id.txtRightPageTitle);
			// The layout may lack the title views, and then only the buttons are refreshed.
			if (txtLeftPageTitle == null || txtRightPageTitle == null) {
				return;
			}
			// Page type 2 keeps whatever title was set before.
			txtLeftPageTitle.setVisibility(View.VISIBLE);
			txtRightPageTitle.setVisibility(View.GONE);
			final CalPageTemplate calPageTemplate = CalendarCurlActivity.mPageListTemplate.get(CalendarCurlActivity.this.mCurPageIndex);
			// Types 1, 3, 8 and 9 get fixed titles, with types 8 and 9 built from the page's
			// month. Other types keep whatever title is already set.
			switch(calPageTemplate.mPageType) {
			case 1:
				txtLeftPageTitle.setText("커버");
				break;
			case 2:
				break;
			case 3:
				txtLeftPageTitle.setText("연간달력");
				break;
			case 8:
				txtLeftPageTitle.setText(String.valueOf(calPageTemplate.mCurMonth) + "월 앞면");
				break;
			case 9:
				txtLeftPageTitle.setText(String.valueOf(calPageTemplate.mCurMonth) + "월 뒷면");
				break;
			}
			
		}
	};
	
	/**
	 * Saves the calendar: it renders the cover of page 0 to a PNG, adds the calendar to the cart
	 * in the database, and then shows a confirmation dialog.
	 */
	private class TaskSavePhotoBook extends AsyncTask<Void,Void,Void>
	{
		LoadingDialog m_dlgWait = null;

		@Override
		protected void onPreExecute()
		{
			super.onPreExecute();
			if( m_dlgWait != null )
				m_dlgWait.dismiss();
			m_dlgWait = new LoadingDialog(CalendarCurlActivity.this);
			m_dlgWait.setCancelable(false);
			m_dlgWait.show();
		}
		
		@Override
		protected Void doInBackground(Void... params)
		{
			FileOutputStream fosFullCollage = null;
			try {
				// Failures while making or writing the cover image are only printed. The cart
				// entry below is added in any case.
				final Bitmap coverBitmap = CalendarUtils.getCalendarCoverBitmap(CalendarCurlActivity.this, mCurCalendar, mPageListTemplate.get(0));
				// The file name is ALBUM_COLLAGE_FULL_PATH_PREFIX followed by the book number and
				// ".png". For book 12 that gives the prefix followed by "12.png".
				String coverFullPath = String.format("%s%s.png", GlobalConst.ALBUM_COLLAGE_FULL_PATH_PREFIX, String.valueOf(mCurCalendar.m_nBookNo));
				File collageFileFull = new File(coverFullPath);
				fosFullCollage = new FileOutputStream(collageFileFull);
				coverBitmap.compress(Bitmap.CompressFormat.PNG, 100, fosFullCollage);
				// The bitmap is recycled right after compressing, so it must not be used again.
				coverBitmap.recycle();
				fosFullCollage.flush();
				fosFullCollage.close();
			} catch (Exception ee) {
				ee.printStackTrace();
			} finally {
				if (fosFullCollage != null) {
					try {
						fosFullCollage.close();
					} catch (Exception e) {}
				}
			}
			// The adapter is opened, used for one insert and closed again within this task.
			DbAdapter dba = new DbAdapter( CalendarCurlActivity.this );
			dba.open();
			dba.addCalendarToCart( mCurCalendar );
			dba.close();
			
			if( mPreview )
			{
				Intent intent = new Intent(CalendarCurlActivity.this, CartActivity.class );
				startActivity( intent );
				finish( );
				overridePendingTransition( 0,0 );
			}
			return null;
		}
		
		@Override
		protected void onPostExecute(Void result)
		{
			super.onPostExecute(result);
			// delete loading dialog
			if( m_dlgWait != null && m_dlgWait.isShowing())
			try{
				m_dlgWait.dismiss();
				m_dlgWait=null;
			} catch( IllegalArgumentException e ) { }
			
			// A cancelled save shows no confirmation, but the loading dialog is still dismissed
			// first.
			if (isCancelled())
				return;
			
			// 성공 OK 하면 장바구니로 화면 변경 
			
			CartConfirmDlg dlg = new CartConfirmDlg( CalendarCurlActivity.this, "장바구니에 저장이 완료되었습니다");
			dlg.show();
			dlg.setOnDismissListener( new DialogInterface.OnDismissListener() {
				@Override
				public void onDismiss(DialogInterface dialog) {
					CartConfirmDlg dlg = (CartConfirmDlg)dialog;
					// The cart opens only when the confirm dialog's mIsDirty flag is set.
					// Otherwise the user stays on this screen.
					if( dlg.mIsDirty )
					{
						Intent intent = new Intent(CalendarCurlActivity.this, CartActivity.class );
						startActivity( intent );
						finish();
						overridePendingTransition( 0,0 );
					}
				}
			});
			
		}
	}
	
	/**
	 * Refreshes the view after a page or calendar change. Its background step does nothing, so the
	 * gallery redraw and the button update run on the UI thread behind a loading dialog.
	 */
	private class TaskChangePhotoBookPage extends AsyncTask<Void,Void,Void>
	{
		LoadingDialog m_dlgWait = null;

		@Override
		protected void onPreExecute()
		{
			super.onPreExecute();
			m_dlgWait = new LoadingDialog(CalendarCurlActivity.this);
			m_dlgWait.setCancelable(false);
			m_dlgWait.show();
		}
		
		@Override
		protected Void doInBackground(Void... params)
		{
			return null;
		}
		
		@Override
		protected void onPostExecute(Void result)
		{
			super.onPostExecute(result);
			mAdapter.notifyDataSetChanged();
			SetBottomButtons();
			if( m_dlgWait != null )
				m_dlgWait.dismiss();
		}
	}

	/**
	 * Sets each bottom button's enabled state and colour from the current page. The checks run in
	 * order and later ones overwrite earlier ones. Grey (#dddddd) marks a disabled button and
	 * black marks an enabled one.
	 */
	private void SetBottomButtons() {
		// When the activity is finishing it returns early, so no views are touched.
		if (this.isFinishing()) {
			return;
		}
		try {
			final CalPageTemplate calPageTemplate = CalendarCurlActivity.mPageListTemplate.get(this.mCurPageIndex);
			if (calPageTemplate == null) {
				return;
			}
			if (!calPageTemplate.mHasBorder) {
				this.findViewById(R.id.btnSetBorder).setEnabled(false);
				((TextView)this.findViewById(R.id.btnSetBorder)).setTextColor(Color.parseColor("#dddddd"));
				((TextView)this.findViewById(R.id.btnSetBackground)).setText("배경 OFF");
				this.findViewById(R.id.btnSetBackgroundDesign).setEnabled(false);
				((TextView)this.findViewById(R.id.btnSetBackgroundDesign)).setTextColor(Color.parseColor("#dddddd"));
			} else {
				this.findViewById(R.id.btnSetBorder).setEnabled(true);
				((TextView)this.findViewById(R.id.btnSetBorder)).setTextColor(Color.parseColor("#ff000000"));
				((TextView)this.findViewById(R.id.btnSetBackground)).setText("배경 ON");
			}
			
			// Page types 1, 9 and 3 always lock background and border, whatever the page's
			// mHasBorder says.
			if (calPageTemplate.mPageType == 1 ||
				calPageTemplate.mPageType == 9 ||
				calPageTemplate.mPageType == 3) {
				((TextView)this.findViewById(R.id.btnSetBackground)).setEnabled(false);
				((TextView)this.findViewById(R.id.btnSetBackground)).setTextColor(Color.parseColor("#dddddd"));
				((TextView)this.findViewById(R.id.btnSetBackground)).setText("배경 ON");
				this.findViewById(R.id.btnSetBorder).setEnabled(false);
				((TextView)this.findViewById(R.id.btnSetBorder)).setTextColor(Color.parseColor("#dddddd"));
			} else {
				this.findViewById(R.id.btnSetBackground).setEnabled(true);
				((TextView)this.findViewById(R.id.btnSetBackground)).setTextColor(Color.parseColor("#ff000000"));
			}
			// Text input is allowed on a page that has a text frame and a background, and always
			// on type 1.
			if (((calPageTemplate.mListTextFrame.size() > 0)&&(calPageTemplate.mHasBorder)) || calPageTemplate.mPageType == 1) {
				this.findViewById(R.id.btnWriteText).setEnabled(true);
				((TextView)this.findViewById(R.id.btnWriteText)).setTextColor(Color.parseColor("#ff000000"));
			} else {
				this.findViewById(R.id.btnWriteText).setEnabled(false);
				((TextView)this.findViewById(R.id.btnWriteText)).setTextColor(Color.parseColor("#dddddd"));
			}
			// Photo change, photo edit and photo management are only allowed on types 1 and 8.
			if (calPageTemplate.mPageType == 1 || calPageTemplate.mPageType == 8) {
				this.findViewById(R.id.btnChangeImage).setEnabled(true);
				((TextView)this.findViewById(R.id.btnChangeImage)).setTextColor(Color.parseColor("#ff000000"));
				this.findViewById(R.id.btnEditImage).setEnabled(true);
				((TextView)this.findViewById(R.id.btnEditImage)).setTextColor(Color.parseColor("#ff000000"));
				this.findViewById(R.id.btnManagePhoto).setEnabled(true);
				((TextView)this.findViewById(R.id.btnManagePhoto)).setTextColor(Color.parseColor("#ff000000"));
			} else {
				this.findViewById(R.id.btnChangeImage).setEnabled(false);
				((TextView)this.findViewById(R.id.btnChangeImage)).setTextColor(Color.parseColor("#dddddd"));
				this.findViewById(R.id.btnEditImage).setEnabled(false);
				((TextView)this.findViewById(R.id.btnEditImage)).setTextColor(Color.parseColor("#dddddd"));
				this.findViewById(R.id.btnManagePhoto).setEnabled(false);
				((TextView)this.findViewById(R.id.btnManagePhoto)).setTextColor(Color.parseColor("#dddddd"));
			}
			if (calPageTemplate.mPageType != 1 && calPageTemplate.mHasBorder) {
				this.findViewById(R.id.btnSetBackgroundDesign).setEnabled(true);
				((TextView)this.findViewById(R.id.btnSetBackgroundDesign)).setTextColor(Color.parseColor("#ff000000"));
			} else {
				this.findViewById(R.id.btnSetBackgroundDesign).setEnabled(false);
				((TextView)this.findViewById(R.id.btnSetBackgroundDesign)).setTextColor(Color.parseColor("#dddddd"));
			}
			// Type 3 turns background design back on even where the earlier checks turned it off.
			if (calPageTemplate.mPageType == 3) {
				this.findViewById(R.id.btnSetBackgroundDesign).setEnabled(true);
				((TextView)this.findViewById(R.id.btnSetBackgroundDesign)).setTextColor(Color.parseColor("#ff000000"));
			}
			
		} catch (NullPointerException ee) {
			ee.printStackTrace();
		}
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	@Override
	protected Dialog onCreateDialog(int id) {
		AlertDialog dialog = null;
		AlertDialog.Builder builder;
		switch (id) {
		case DIALOG_REALLY_EXIT_ID:
			builder = new AlertDialog.Builder(this);
			builder.setMessage("포토북 편집을 종료하시겠습니까?")        	
		        .setCancelable(false)
		        .setPositiveButton("예", new DialogInterface.OnClickListener() {
		        	public void onClick(DialogInterface dialog, int id) {
		        		Intent intent = new Intent( CalendarCurlActivity.this, MainHomeActivity.class );
	        			startActivity( intent );
        				overridePendingTransition( 0,0 );
        				finish();
		    		}		           
	           })
	           .setNegativeButton("아니오", new DialogInterface.OnClickListener() {
	        	   public void onClick(DialogInterface dialog, int id) {
	        		   dialog.cancel();
                   }
               });
			dialog = builder.create();
			break;        	
		}
		return dialog;
	}
	
	@Override
	public void onBackPressed() {
		if (this.mPreview) {
			this.startActivity(new Intent(this, CalendarSelectLargeActivity.class));
		} else {
			final Intent intent = new Intent(this, CalendarCoverActivity.class);
			intent.putExtra("CALENDAR", this.mCurCalendar);
			intent.putExtra("FROM_EDIT", true);
			this.startActivity(intent);
		}
		this.finish();
		this.overridePendingTransition(0, 0);
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// The text button is restored before the result code is checked, so cancelling text input
		// also unlocks it.
		if (requestCode == CalendarCurlActivity.REQ_CODE_INPUT_TEXT) {
			((Button)this.findViewById(R.id.btnWriteText)).setTextColor(Color.parseColor("#000000"));
			((Button)this.findViewById(R.id.btnWriteText)).setClickable(true);
		}
		if (resultCode == RESULT_OK) {
			if (requestCode == CalendarCurlActivity.REQ_CODE_PHOTO_ORDER) {
				try {
					// The returned calendar replaces mCurCalendar. Its photo vector is then
					// matched in order against the pages that have photos.
					this.mCurCalendar = (CalendarInfo)data.getSerializableExtra("REORDER_PHOTOBOOK");
					int fileIndex = 0;
					for (int index = 0; index < CalendarCurlActivity.mPageListTemplate.size(); ++index) {
						final CalPageTemplate calPageTemplate = CalendarCurlActivity.mPageListTemplate.get(index);
						// Pages without photos are skipped and do not advance fileIndex. So file 0
						// belongs to the first page that has a photo, file 1 to the next, and so
						// on.
						if (calPageTemplate.mPhotoList.size() == 0) {
							continue;
						}
						// A page's first photo is swapped only when its thumbnail id differs from
						// the reordered file. The incoming file's edit info is reset before it
						// goes in.
						if (!Long.valueOf(this.mCurCalendar.m_vtPhotoFiles.get(fileIndex).m_nThumbId).equals(calPageTemplate.mPhotoList.get(0).m_nThumbId)) {
							this.mCurCalendar.m_vtPhotoFiles.get(fileIndex).resetEditInfo();
							calPageTemplate.mPhotoList.remove(0);
							calPageTemplate.mPhotoList.add(0, this.mCurCalendar.m_vtPhotoFiles.get(fileIndex));
						}
						++fileIndex;
					}
					this.mAdapter.notifyDataSetChanged();
				} catch (NullPointerException ee) {
					ee.printStackTrace();
				}
			} else if (requestCode == CalendarCurlActivity.REQ_CODE_SEL_PHOTO) {
				final PhotoBookFile selFile = (PhotoBookFile)data.getSerializableExtra("SelFile");
				if (selFile != null) {
					final CalPageTemplate calPageTemplate = CalendarCurlActivity.mPageListTemplate.get(this.mCurPageIndex);
					if (calPageTemplate.mPhotoList.size() > 0) {
						calPageTemplate.mPhotoList.remove(0);
					}
					// The chosen photo takes first place on the page. If the page had no photo, it
					// is simply added.
					calPageTemplate.mPhotoList.add(0, selFile);
					// Page index to photo index: pages 0 and 1 map to themselves, and higher pages
					// use (page - 1) / 2 + 1. So pages 2, 3, 4 and 5 map to photos 1, 2, 2 and 3.
					int photoIndex = this.mCurPageIndex;
					if (photoIndex > 1) {
						--photoIndex;
						photoIndex = photoIndex / 2 + 1;
					}
					// The photo at that index in the calendar's vector is replaced by the new one,
					// so the vector keeps its size.
					this.mCurCalendar.m_vtPhotoFiles.remove(photoIndex);
					this.mCurCalendar.m_vtPhotoFiles.insertElementAt(selFile, photoIndex);
					new TaskChangePhotoBookPage().execute(new Void[0]);
				}
			} else if (requestCode == CalendarCurlActivity.REQ_CODE_EDIT_PHOTO) {
				final PhotoBookFile editedFile = (PhotoBookFile)data.getSerializableExtra("BOOK_FILE");
				if (editedFile != null) {
					final CalPageTemplate calPageTemplate = CalendarCurlActivity.mPageListTemplate.get(this.mCurPageIndex);
					// The page must already hold a photo, since the edit screen only opens when
					// the page has one. The same page-to-photo mapping as above applies.
					calPageTemplate.mPhotoList.remove(0);
					calPageTemplate.mPhotoList.add(0, editedFile);
					int photoIndex = this.mCurPageIndex;
					if (photoIndex > 1) {
						--photoIndex;
						photoIndex = photoIndex / 2 + 1;
					}
					this.mCurCalendar.m_vtPhotoFiles.remove(photoIndex);
					this.mCurCalendar.m_vtPhotoFiles.insertElementAt(editedFile, photoIndex);
					new TaskChangePhotoBookPage().execute(new Void[0]);
				}
			} else if (requestCode == CalendarCurlActivity.REQ_CODE_INPUT_TEXT) {
				final CalPageTemplate calPageTemplate = CalendarCurlActivity.mPageListTemplate.get(this.mCurPageIndex);
				// On type 1 the text goes into the calendar's title and font. Any other page
				// stores it as its left text and left font.
				if (calPageTemplate.mPageType == 1) {
					this.mCurCalendar.m_sPhotoBookTitle = data.getStringExtra("title");
					this.mCurCalendar.m_sFontPath = data.getStringExtra("font");
				} else {
					calPageTemplate.m_strLeft = data.getStringExtra("title");
					calPageTemplate.m_fontLeft = data.getStringExtra("font");
				}
				// The chosen font is remembered, so the next page still using the default font is
				// offered it.
				mPrevFontPath = data.getStringExtra("font");
				new TaskChangePhotoBookPage().execute(new Void[0]);
			}
		}
		super.onActivityResult(requestCode, resultCode, data);
	}
	
	/**
	 * Builds the bitmap of page pageIndex with CalendarUtils.getCalendarPage, using the current
	 * adapter and calendar. It returns null if that throws.
	 */
	private Bitmap loadBitmap(final int kThumbId, final int kOrientation, final int pageIndex) {
		try {
			return CalendarUtils.getCalendarPage(this, this.mAdapter, this.mCurCalendar, pageIndex);
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}
	
	/**
	 * Opens InputTextActivity with the current text and font and a 25-character maximum size. The
	 * result comes back under REQ_CODE_INPUT_TEXT.
	 */
	private void InputTextFont() {
		final CalPageTemplate calPageTemplate = CalendarCurlActivity.mPageListTemplate.get(this.mCurPageIndex);
		((Button)this.findViewById(R.id.btnWriteText)).setTextColor(Color.parseColor("#ff2d55"));
		final Intent intent = new Intent(this, InputTextActivity.class);
		
		if (calPageTemplate.mPageType == 1) {
			intent.putExtra("strText", this.mCurCalendar.m_sPhotoBookTitle);
			intent.putExtra("strFont", this.mCurCalendar.m_sFontPath);
			intent.putExtra("maxsize", 25);
		} else {
			intent.putExtra("strText", calPageTemplate.m_strLeft);
			// A page still on the default font is offered the last font the user picked, unless
			// that font is also the default.
			if (calPageTemplate.m_fontLeft.equals("nanumgothic") && !mPrevFontPath.equals("nanumgothic")) {
				intent.putExtra("strFont", mPrevFontPath);
			} else {
				intent.putExtra("strFont", calPageTemplate.m_fontLeft);
			}
			intent.putExtra("maxsize", 25);
		}
		this.startActivityForResult(intent, CalendarCurlActivity.REQ_CODE_INPUT_TEXT);
	}
	
	@Override
	public boolean onTouch(View v, MotionEvent event) {
		return false;
	}
}
