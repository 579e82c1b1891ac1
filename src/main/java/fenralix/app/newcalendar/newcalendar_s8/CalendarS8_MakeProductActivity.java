/*
 * Prepares a calendar product for editing while showing a progress screen, then opens the editor
 * or an update screen. onCreate reads the calendar and, when not coming from the cart, the layout
 * and SNS image lists from the Intent, then starts the MakeProduct AsyncTask and a 50-second
 * watchdog. The task downloads images, filters server designs by product size, fetches missing
 * grid, background and icon files, runs face detection on page photos and reports each step
 * through publishProgress. The watchdog compares the latest progress values with the ones it saw
 * last time and offers a retry or an exit when nothing moved.
 */
package fenralix.app.newcalendar.newcalendar_s8;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.SparseArray;
import android.view.Window;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.google.android.gms.vision.Frame;
import com.google.android.gms.vision.face.Face;
import com.google.android.gms.vision.face.FaceDetector;

import java.io.File;
import java.util.ArrayList;

import fenralix.app.BaseActivity;
import fenralix.app.CartActivity;
import fenralix.app.R;
import fenralix.app.data.FaceArea;
import fenralix.app.data.PhotoImageContents;
import fenralix.app.dialog.Confirm2Dlg;
import fenralix.app.general.LayoutInfo;
import fenralix.app.newcalendar.CalendarEditActivity;
import fenralix.app.newcalendar.CalendarEditLandscapeActivity;
import fenralix.app.newcalendar.DesignCategoryInfo;
import fenralix.app.newcalendar.DesignInfo;
import fenralix.app.newcalendar.NewCalPageTemplate;
import fenralix.app.newcalendar.NewCalendarFile;
import fenralix.app.newcalendar.NewCalendarInfo;
import fenralix.app.utils.GlobalConst;
import fenralix.app.utils.GlobalFunction;
import fenralix.app.utils.Utils;

/**
 * Hosts the download-and-prepare task and shares its progress fields (checkType, checkProcVal)
 * with the watchdog Runnable, which runs on the same main-thread Handler queue.
 */
public class CalendarS8_MakeProductActivity extends BaseActivity {

	// Defines
	NewCalendarInfo mCurCalendar;
	LayoutInfo mLayoutInfo;
	TextView txtUpdateName;
	TextView txtCount;
	MakeProduct makeProduce;
	ProgressBar mProgressBar;
	TextView txtPercent;
	private FaceDetector mFaceDetector;
	boolean m_bFrom_Cart = false;

	/**
	 * Url_List and File_Path are parallel lists: entry i of Url_List is saved to entry i of
	 * File_Path, and the download loop takes its count from File_Path.
	 */
	ArrayList<String> Url_List = new ArrayList<String>();
	ArrayList<String> File_Path = new ArrayList<String>();
	/**
	 * Filled by the background task and passed to the editor; index i of mDesignByCategory holds
	 * the designs of category i in mDesignCategoryInfos.
	 */
	ArrayList<DesignCategoryInfo> mDesignCategoryInfos = new ArrayList<DesignCategoryInfo>();
	ArrayList<ArrayList<DesignInfo>> mDesignByCategory = new ArrayList<ArrayList<DesignInfo>>();

	/**
	 * Set by checkResource when a cart calendar lacks a local file; onPostExecute then opens the
	 * update screen instead of the editor.
	 */
	private boolean needUpdate = false;
	// for network check
	private Handler mHandler;
	/**
	 * Values seen by the previous watchdog run; -1 marks a fresh start so the first comparison
	 * never matches real progress values.
	 */
	int oldCheckVal;
	int oldCheckType;
	int checkType;
	int checkProcVal;
	Boolean checkStartFlag = false;
	/**
	 * Delay between watchdog runs, in milliseconds.
	 */
	private int mInterval = 50000; // 50 seconds

	// Functions
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// The Calendar extra is required: it is dereferenced below to choose the background and in
		// almost every step of the task.
		mCurCalendar = (NewCalendarInfo) getIntent().getSerializableExtra("Calendar");

		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		setContentView(R.layout.make_newcalendar);

		// Cart calendars already carry their pages, so layout and SNS image lists are read only
		// for new products.
		m_bFrom_Cart = getIntent().getBooleanExtra("fromcart", false);
		if (m_bFrom_Cart == false) {
			mLayoutInfo = (LayoutInfo) getIntent().getSerializableExtra("Layout");
			Url_List = (ArrayList<String>) getIntent().getSerializableExtra("Url_List");
			File_Path = (ArrayList<String>) getIntent().getSerializableExtra("File_Path");
		}

		String direction = GlobalFunction.getNewCalendarDirection(mCurCalendar.m_nProductType );
		if( direction.equals("portrait") ) 
			findViewById(R.id.layoutTotal).setBackgroundResource(R.drawable.design_update_background);
		else
			findViewById(R.id.layoutTotal).setBackgroundResource(R.drawable.make_product_background);

		txtUpdateName = (TextView) findViewById(R.id.txtUpdateName);
		txtCount = (TextView) findViewById(R.id.txtCount);
		mProgressBar = (ProgressBar) findViewById(R.id.progressBar);


		txtPercent = (TextView) findViewById(R.id.txtPercent);

		// Detection runs without tracking or landmarks; only face position and size are read
		// later.
		mFaceDetector = new FaceDetector.Builder(this)
		.setTrackingEnabled(false)
		.setLandmarkType(FaceDetector.NO_LANDMARKS)
		.setClassificationType(FaceDetector.ALL_CLASSIFICATIONS)
		.build();

		// The task is created here on the main thread, so the Handlers it builds in its field
		// initialisers bind to the main looper.
		makeProduce = new MakeProduct();
		makeProduce.execute();

		oldCheckType = -1;
		oldCheckVal = -1;

		checkStartFlag = true;

		// for checking
		mHandler = new Handler();
		// Runs the checker once at once and then every mInterval; the first run only records the
		// starting values, since old values are -1.
		startRepeatingTask();
	}

	@Override
	public void onDestroy(){
		super.onDestroy();

		// Stopping the watchdog first keeps it from showing a dialog on a finished activity.
		stopRepeatingTask();
		if( makeProduce != null )
			makeProduce.cancel(true);
		// Locks on the detector so release cannot happen while the task is inside detect on the
		// same object.
		synchronized (mFaceDetector) {
			mFaceDetector.release();
		}
	}

	/**
	 * Network watchdog: if neither the progress phase nor the shown percent changed since the last
	 * run, the work is treated as stalled.
	 */
	Runnable mStatusChecker = new Runnable() {
		@Override 
		public void run() {
			try {
				// Example: a run records phase 1 at 40%; if fifty seconds later the values are
				// still phase 1 and 40, the dialog appears.
				if( oldCheckType == checkType && checkProcVal == oldCheckVal ) {
					// network error
					final Confirm2Dlg dlg = new Confirm2Dlg(CalendarS8_MakeProductActivity.this, "네트워크 연결 상태가 원활하지 않습니다.\n재시도 하시겠습니까?", "예", "아니오");
					dlg.show();

					// Clearing checkStartFlag here also stops the finally block below from
					// reposting, so the watchdog stays off while the dialog is open.
					stopRepeatingTask();

					dlg.setOnDismissListener(new DialogInterface.OnDismissListener() {

						@Override
						public void onDismiss(DialogInterface paramDialogInterface)
						{
							// mIsDirty is true when the first button was chosen, which restarts
							// the work.
							if (dlg.mIsDirty){
								runOnUiThread(new Runnable() {
									@Override
									public void run() {
										// A fresh AsyncTask is needed because one instance can be
										// executed only once; the old one is cancelled first so
										// both do not run.
										if( makeProduce != null && makeProduce.getStatus() != AsyncTask.Status.FINISHED ) {
											makeProduce.cancel(true);
										}
										// Created inside runOnUiThread so the new task's Handlers
										// also attach to the main looper; the thread-pool executor
										// lets it start even if the cancelled task still holds a
										// serial executor slot.
										makeProduce = new MakeProduct();
										makeProduce.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);

										// Resetting to -1 makes the immediate run in
										// startRepeatingTask record values instead of reporting a
										// stall.
										oldCheckType = -1;
										oldCheckVal = -1;
										startRepeatingTask();
									}
								});
							}
							else {
								// Declining leaves the flow: cart calendars return to the cart,
								// new ones to design selection.
								if( makeProduce != null )
									makeProduce.cancel(true);
								if( m_bFrom_Cart ) {
									Intent intent = new Intent(CalendarS8_MakeProductActivity.this, CartActivity.class);
									startActivity(intent);
									finish();
									overridePendingTransition(0, 0);
								} else {
									Intent intent = new Intent( CalendarS8_MakeProductActivity.this, CalendarS8_DesignSelectActivity.class );
									intent.putExtra("Product", mCurCalendar.m_nProductType );
									startActivity( intent );
									finish();
									overridePendingTransition( 0, 0 );
									// Clears the static photo selection so design selection starts
									// with none chosen.
									PhotoImageContents.selectedThumbIds.clear();
								}
							}

						}
					});
				}
				// Stored after the check so the next run compares against this snapshot.
				oldCheckType = checkType;
				oldCheckVal = checkProcVal;
			} finally {
				// Reposting only while the flag is set lets stopRepeatingTask end the loop even
				// when called from inside run.
				if( checkStartFlag )
					mHandler.postDelayed(mStatusChecker, mInterval);
			}
		}
	};

	/**
	 * Sets the flag before running so the run's finally block schedules the next check.
	 */
	void startRepeatingTask() {
		checkStartFlag = true;

		mStatusChecker.run(); 
	}

	/**
	 * Removes any pending run; the flag covers a run already in progress.
	 */
	void stopRepeatingTask() {
		mHandler.removeCallbacks(mStatusChecker);

		checkStartFlag = false;
	}

	@Override
	  public void onBackPressed() {
		
		// Confirms before leaving; only the first button cancels the task and opens design
		// selection.
		final Confirm2Dlg dlg = new Confirm2Dlg(this, "상품만들기를 취소하고\n디자인 선택으로 이동하시겠습니까?", "예", "아니오");
		dlg.show();
		dlg.setOnDismissListener(new DialogInterface.OnDismissListener() {
	        @Override
	        public void onDismiss(DialogInterface dialog) {
				// Dismissal without the first button leaves the task running and the screen in
				// place.
				if (((Confirm2Dlg)dialog).mIsDirty) {
					if( makeProduce != null )
						makeProduce.cancel(true);
					Intent intent = new Intent( CalendarS8_MakeProductActivity.this, CalendarS8_DesignSelectActivity.class );
					intent.putExtra("Product", mCurCalendar.m_nProductType );
	
					startActivity( intent );
					finish();
					overridePendingTransition( 0, 0 );
					PhotoImageContents.selectedThumbIds.clear();
				}
	        }
	    });
	}
	


	/////////////////////////////////////////////////////////////////////////////////////////////////
	private class MakeProduct extends AsyncTask<Void, Integer, Void> {
		/**
		 * Progress state: mCurProgress counts finished steps, mLastPercent is the target reported
		 * by onProgressUpdate and mCurPercent is the value actually shown as it catches up.
		 */
		private boolean isSuccessed = false;
		private int nCount = 0;
		private int mCurProgress = 0;
		private int mCurPercent = 0;
		private int mLastPercent = 0;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();

			// The bar works in whole percents from 0 to 100.
			mProgressBar.setMax(100);
			mProgressBar.setProgress(0);
		}

		/**
		 * Shows mCurPercent on the bar and label and copies it to checkProcVal, which is what the
		 * watchdog compares.
		 */
		private final Handler mShowPercentHandler = new Handler(new Handler.Callback() {

			@Override
			public boolean handleMessage(Message msg) {
				if(msg.what == 0) {
					mProgressBar.setProgress(mCurPercent);
					txtPercent.setText(mCurPercent + "%");
					checkProcVal = mCurPercent;
				}
				return true;
			}
		});

		private final Handler mTimerHandler = new Handler(new Handler.Callback() {

			@Override
			public boolean handleMessage(Message msg) {

				// Moves the shown percent one step every 10 ms toward the last reported value, so
				// the bar climbs smoothly instead of jumping. The handler reposts itself while
				// the task is running.
				if(mCurPercent < mLastPercent) {
					mCurPercent++;
					mShowPercentHandler.sendEmptyMessage(0);
				}
				if( !isCancelled() && getStatus() != AsyncTask.Status.FINISHED )
					mTimerHandler.sendEmptyMessageDelayed(0, 10);
				return true;
			}
		});

		@Override
		protected Void doInBackground(Void... params) {
			// Starts the smoothing loop on the main thread before any work is reported.
			mTimerHandler.sendEmptyMessageDelayed(0, 3);

			// Phase 0: SNS images are downloaded one by one, with progress counted over
			// File_Path's size.
			if (m_bFrom_Cart == false) {
				if (Url_List.size() > 0) {
					nCount = File_Path.size();

					mCurPercent = 0;
					mCurProgress = 0;

					for (int i = 0; i < nCount; i++) {
						publishProgress(0, ++mCurProgress, nCount);

						if( this.isCancelled() )
							return (Void)null;

						Utils.downloadImage_with_Get(Url_List.get(i), File_Path.get(i));
					}
				}
			}

			// Builds the server design list, then keeps only categories whose size string contains
			// the current product's size string.
			CalendarS8_DesignServerXML xml = new CalendarS8_DesignServerXML(CalendarS8_MakeProductActivity.this);
			mDesignByCategory.clear();
			mDesignCategoryInfos.clear();
			for (DesignCategoryInfo c : xml.mDesignCategoryInfos) {
				if ( c.size.indexOf( GlobalFunction.getNewCalendarS8SizeStr(mCurCalendar.m_nProductType) ) >= 0)
					mDesignCategoryInfos.add(c);
			}

			for (DesignCategoryInfo c : mDesignCategoryInfos) {
				ArrayList<DesignInfo> ds = new ArrayList<DesignInfo>();

				for (DesignInfo d : xml.mAllServerDesignInfos) {
					// A design is kept when it belongs to the category and supports the product
					// size.
					if (c.code.equals(d.category_code) && (d.book_size.indexOf( GlobalFunction.getNewCalendarS8SizeStr(mCurCalendar.m_nProductType) ) >= 0) ) { 
						// select design for delegate size
						for( DesignInfo.DelegateImgInfo dii : d.imgs ) {
							// The delegate size table is indexed by product type minus 21, so the
							// product type must be at least 21 and inside the table; the last
							// matching image wins.
							if( GlobalConst.CALENDAR_S8_SIZE_STR_FOR_DELEGATE[mCurCalendar.m_nProductType-21].equals(dii.book_size) ) {
								d.delegate_img = dii.url;
							}
						}

						ds.add(d);
					}
				}
				mDesignByCategory.add(ds);
			}

			// check resource
			if( m_bFrom_Cart ) {
				// For cart calendars a missing local file ends the task early with needUpdate set,
				// so onPostExecute sends the user to the update screen.
				if( checkResource() )
					return (Void)null;
			}

			String strLayoutPath = GlobalConst.CALENDAR_GRID_PATH;
			GlobalFunction.MakeDirectory(strLayoutPath);

			// Phase 2: grid XML files named by the design items are fetched unless already on
			// disk; an empty name is skipped.
			int designCount = mCurCalendar.m_Design.items.size();

			mCurProgress = 0;
			for (int i = 0; i < mCurCalendar.m_Design.items.size(); i++) {
				if( this.isCancelled() )
					return (Void)null;
				String layout_xml = mCurCalendar.m_Design.items.get(i).grid_xml;
				File filechk3 = new File(strLayoutPath + layout_xml);
				if ( !layout_xml.equals("") && (filechk3.exists() == false) ) {
					Utils.downloadFile( Utils.getServer(CalendarS8_MakeProductActivity.this)
							+ "download/calendar_s9/grid/" + layout_xml, strLayoutPath + layout_xml);
				}

				// Progress here counts over the design items only; the count restarts for the page
				// loop below.
				publishProgress( 2, ++mCurProgress, designCount);
			}

			// Parsing Calendar Layout.
			CalendarEditActivity.mPageListTemplate = mCurCalendar.initCalendar(CalendarS8_MakeProductActivity.this, m_bFrom_Cart==false );

			// initCalendar stores the page templates in a static field of the editor, which the
			// loops below read and update in place.
			String PIC_PATH = GlobalConst.CALENDAR_BACKGROUND_PATH;
			String FR_PATH = GlobalConst.CALENDAR_LAYOUT_PATH;
			String IC_PATH = GlobalConst.CALENDAR_ICON_PATH;

			GlobalFunction.MakeDirectory(PIC_PATH);
			GlobalFunction.MakeDirectory(FR_PATH);
			GlobalFunction.MakeDirectory(IC_PATH);

			mCurProgress = 0;
			// Total steps are one per page plus its icons, grids and photos; for example 2 pages,
			// each with 1 icon, 1 grid and 3 photos, give 2 + 2 × 5 = 12.
			int totalCount = CalendarEditActivity.mPageListTemplate.size();

			for( int i=0; i<CalendarEditActivity.mPageListTemplate.size(); ++i ) {
				NewCalPageTemplate t = CalendarEditActivity.mPageListTemplate.get(i);

				totalCount = totalCount + t.mListIconFrame.size() + t.mListGridFrame.size() + t.mPhotoList.size();
			}

			// Each page fetches its background, icons and grids if missing, then scans its photos,
			// reporting one step per item.
			for( int i=0; i<CalendarEditActivity.mPageListTemplate.size(); ++i ) {
				NewCalPageTemplate t = CalendarEditActivity.mPageListTemplate.get(i);
				if( this.isCancelled() )
					return (Void)null;

				String pic_name = t.getBackgroundImageName();

				File filechk = new File(PIC_PATH+pic_name);
				if (filechk.exists() == false)
					Utils.downloadFile(Utils.getServer(CalendarS8_MakeProductActivity.this)
							+ "download/calendar_s9/background/" + pic_name, PIC_PATH+pic_name);

				publishProgress( 1, ++mCurProgress, totalCount);

				for( int j=0; j<t.mListIconFrame.size(); ++j ) {
					String icon_name = t.mListIconFrame.get(j).filename;

					File filechk2 = new File(IC_PATH + icon_name);
					if (filechk2.exists() == false)
						Utils.downloadFile(Utils.getServer(CalendarS8_MakeProductActivity.this)
								+ "download/calendar_s9/icon/" + icon_name, IC_PATH + icon_name);

					publishProgress( 2, ++mCurProgress, totalCount);
				}

				for (int j = 0; j < t.mListGridFrame.size(); ++j) {
					String layout_xml = t.mListGridFrame.get(j).filename;
					File filechk3 = new File(strLayoutPath + layout_xml);
					if (filechk3.exists() == false) {
						Utils.downloadFile( Utils.getServer(CalendarS8_MakeProductActivity.this) 
								+ "download/calendar_s9/grid/" + layout_xml, strLayoutPath + layout_xml);
					}

					publishProgress( 3, ++mCurProgress, totalCount);
				}

				for( int j=0; j<t.mPhotoList.size(); ++j ) {
					if( this.isCancelled() )
						return (Void)null;
					NewCalendarFile f = t.mPhotoList.get(j);

					if(f==null)
						publishProgress( 4, ++mCurProgress, totalCount);
					else if (f.m_strFilePath == null)
						publishProgress( 4, ++mCurProgress, totalCount);
					else if (f.m_strFilePath.isEmpty())
						publishProgress( 4, ++mCurProgress, totalCount);
					else {
						// Face Detector.
						Bitmap bmp = Utils.getSafeDecodeBitmapAndRotate(f.m_strFilePath, 512, f.m_nRotation);
						// Photos that are empty, missing or fail to decode still count as a step
						// so the total is reached.
						if (bmp == null) {
							publishProgress( 4, ++mCurProgress, totalCount);
							continue;
						}
						// The bitmap is decoded at a reduced size of 512 (after rotation), so
						// detected coordinates are in the small bitmap's scale.
						Frame frame = new Frame.Builder().setBitmap(bmp).build();
						SparseArray<Face> faces;
						// A task still running after onDestroy released the detector skips detection.
						synchronized (mFaceDetector) {
							faces = isDestroyed() ? new SparseArray<Face>() : mFaceDetector.detect(frame);
						}
						
						int nWidth, nHeight;
						// A 90 or 270 degree rotation swaps the stored width and height so they
						// match the rotated bitmap.
						if (f.m_nRotation % 180 == 0) {
							nWidth = f.m_Width;
							nHeight = f.m_Height;
						}
						else {
							nWidth = f.m_Height;
							nHeight = f.m_Width;
						}
	
						// Maps small-bitmap coordinates to the full photo; for example a
						// 3000-pixel-wide photo decoded to 512 pixels gives a scale of about 5.86.
						float fScale = (float) nWidth / (float) bmp.getWidth();
						
						if (faces.size() > 0) {
							f.mAutoEditInfo.mWidth = nWidth;
							f.mAutoEditInfo.mHeight = nHeight;
							
							for (int k = 0; k < faces.size(); k++) {
								Face aFace = faces.valueAt(k);
	
								// Face positions can be negative when a face runs past the edge,
								// so x and y are clamped to 0; width and height are kept as
								// detected.
								float x = (aFace.getPosition().x) * fScale;
								float y = (aFace.getPosition().y) * fScale;
	
								float fWidth = aFace.getWidth() * fScale;
								float fHeight = aFace.getHeight() * fScale;
	
								if (x < 0)
									x = 0;
								if (y < 0)
									y = 0;
	
								f.mAutoEditInfo.mFaceList.add(new FaceArea(x, y, fWidth, fHeight));
							}
	
							// Writes the photo back only when at least one face was added to its
							// auto-edit data.
							t.mPhotoList.set(j, f);
						}
	
						publishProgress( 4, ++mCurProgress, totalCount);
					}
				}

				// Only S8 calendars take the form flag from the calendar; other versions keep the
				// template's own value.
				if( mCurCalendar.m_nProductVersion != null && mCurCalendar.m_nProductVersion.equals("S8") )
					t.isForm = mCurCalendar.m_nIsForm > 0; 

				// set back for isform
				CalendarEditActivity.mPageListTemplate.set(i, t);
			}

			return (Void) null;
		}		

		@Override
		protected void onPostExecute(Void result) {
			// A cancelled task skips navigation so the retry or back-press path stays in control.
			if( this.isCancelled() )
				return;
			
			Intent intent;
			// needUpdate is only set by checkResource, which runs only for cart calendars.
			if (needUpdate) { // 낱장달력 업데이트 필요. 업데이트 후 작업 다시 진행
				intent = new Intent(CalendarS8_MakeProductActivity.this, CalendarS8_DesignUpdateActivity.class);
				intent.putExtra("fromcart", true);
				intent.putExtra("Calendar", mCurCalendar);
				startActivity(intent);
				CalendarS8_MakeProductActivity.this.finish();
				overridePendingTransition(0, 0);
			} else {
				// Jumps the bar to full, since the smoothing loop may still be behind.
				mProgressBar.setProgress(100);

				String direction = GlobalFunction.getNewCalendarDirection(mCurCalendar.m_nProductType );
				// The page direction of the product type picks the portrait or landscape editor.
				if( direction.equals("portrait") ) {
					intent = new Intent(CalendarS8_MakeProductActivity.this, CalendarEditActivity.class);	
				}
				else {
					intent = new Intent(CalendarS8_MakeProductActivity.this, CalendarEditLandscapeActivity.class);	
				}

				intent.putExtra("Calendar", mCurCalendar);
				intent.putExtra("fromcart", m_bFrom_Cart);
				intent.putExtra("Category", mDesignCategoryInfos);
				intent.putExtra("DesignByCategory", mDesignByCategory);

				// The layout is sent only for new products; cart calendars did not receive one.
				if (m_bFrom_Cart == false)
					intent.putExtra("Layout", mLayoutInfo);

				startActivity(intent);
				CalendarS8_MakeProductActivity.this.finish();
				overridePendingTransition(0, 0);
			}
		}

		@Override
		protected void onProgressUpdate(Integer... values) {
			// values[0] is the phase: 0 for SNS image downloads, any other value for product
			// preparation.
			if (values[0] == 0) txtUpdateName.setText("SNS이미지를 다운받고 있습니다.");
			else txtUpdateName.setText("회원님만의 상품을 만들고 있습니다.");

			int proc = 0;
			// Integer percent of finished steps; for example step 3 of 12 gives 25.
			proc = values[1]*100/values[2];
			// Step 1 marks a new counting pass, so the shown percent restarts from 0 instead of
			// staying at the previous pass's value.
			if (values[1] == 1)
				mCurPercent = 0;
			mLastPercent = proc;

			txtCount.setText(values[1] + "/" + values[2]);

			// Shows the current value at once; the timer handler then steps it toward
			// mLastPercent.
			mShowPercentHandler.sendEmptyMessage(0);

			// for check network work
			checkType = values[0];
		}
	}

	/**
	 * Checks every page of a cart calendar for its background, layout and grid files on disk and
	 * stops at the first missing one, returning true if any is missing.
	 */
	private boolean checkResource() {
		String PIC_PATH = GlobalConst.CALENDAR_BACKGROUND_PATH;
		String FR_PATH = GlobalConst.CALENDAR_LAYOUT_PATH;
		String GR_PATH = GlobalConst.CALENDAR_GRID_PATH;

		for( int i=0; i<mCurCalendar.m_vtPageList.size(); ++i ) {
			String pic_name = mCurCalendar.m_vtPageList.get(i).backgroundXml;

			File filechk = new File(PIC_PATH+pic_name);
			if (filechk.exists() == false) {
				needUpdate = true;
				break;
			}

			String layout_xml = mCurCalendar.m_vtPageList.get(i).layoutXml;
			File filechk3 = new File(FR_PATH+layout_xml);
			if (filechk3.exists() == false) {
				needUpdate = true;
				break;
			}

			layout_xml = mCurCalendar.m_vtPageList.get(i).gridXml;
			File filechk4 = new File(GR_PATH+layout_xml);
			// An empty grid name means the page has no grid, so no file is required.
			if (layout_xml.isEmpty() == false && filechk4.exists() == false) {
				needUpdate = true;
				break;
			}
		}

		// Returns the field, so a value set to true earlier stays true.
		return needUpdate;
	}	
}
