/*
 * Prepares a calendar product before editing while showing a progress screen, then hands off to
 * the editor. onCreate reads the calendar and, for a new product, the layout and paired URL/path
 * lists from the intent, builds a face detector and starts the MakeProduct task. The task
 * downloads photos, filters designs for the calendar's size, fetches any missing grid, background
 * and icon files, builds the page templates, and records face areas for each page photo. A timer
 * handler raises the shown percent one step at a time toward the latest reported value. When
 * resuming from the cart, checkResource can redirect to a design update screen instead.
 */
package fenralix.app.newcalendar;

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
import fenralix.app.R;
import fenralix.app.data.FaceArea;
import fenralix.app.data.PhotoImageContents;
import fenralix.app.dialog.Confirm2Dlg;
import fenralix.app.general.LayoutInfo;
import fenralix.app.utils.GlobalConst;
import fenralix.app.utils.GlobalFunction;
import fenralix.app.utils.Utils;

public class CalendarMakeProductLandscapeActivity extends BaseActivity {
	NewCalendarInfo			mCurCalendar;

	private FaceDetector 	mFaceDetector;
	
	TextView				txtUpdateName;
	TextView				txtCount;
	
	ProgressBar 			mProgressBar;
	TextView				txtPercent;
	
	MakeProduct				makeProduce;
	LayoutInfo				mLayoutInfo;
	
	boolean					m_bFrom_Cart = false;
	
	/**
	 * Url_List and File_Path are paired by index: entry i of one is downloaded to entry i of the
	 * other.
	 */
	ArrayList<String>						Url_List = new ArrayList<>();
	ArrayList<String>						File_Path = new ArrayList<>();
	ArrayList<DesignCategoryInfo>			mDesignCategoryInfos = new ArrayList<>();
	/**
	 * Parallel to mDesignCategoryInfos: entry i holds the designs of category i.
	 */
	ArrayList<ArrayList<DesignInfo>>		mDesignByCategory = new ArrayList<>();	
	/**
	 * Set only by checkResource; onPostExecute reads it to choose between the update screen and
	 * the editor.
	 */
	private boolean needUpdate = false;
	
	@Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        mCurCalendar = (NewCalendarInfo)getIntent().getSerializableExtra("Calendar");
           
    	requestWindowFeature(Window.FEATURE_NO_TITLE); 
    	getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                
    	setContentView(R.layout.make_newcalendar);		
    	    	
    	m_bFrom_Cart = getIntent().getBooleanExtra("fromcart", false);
    	
    	// The layout and the download lists are only passed in for a new product; from the cart
    	// they stay at their defaults.
    	if ( m_bFrom_Cart == false ) {
    		mLayoutInfo = (LayoutInfo)getIntent().getSerializableExtra("Layout");    		
    		Url_List = (ArrayList<String>)getIntent().getSerializableExtra("Url_List");
    		File_Path = (ArrayList<String>)getIntent().getSerializableExtra("File_Path");
    	}		
    	
    	String direction = GlobalFunction.getNewCalendarDirection(mCurCalendar.m_nProductType);
    	if ( direction.equals("portrait") ) {
    		findViewById(R.id.layoutTotal).setBackgroundResource(R.drawable.design_update_background);
    	}
    	else {
    		findViewById(R.id.layoutTotal).setBackgroundResource(R.drawable.make_product_background);
    	}
		
		txtUpdateName = (TextView)findViewById(R.id.txtUpdateName);
		txtCount = (TextView)findViewById(R.id.txtCount);		
		mProgressBar = (ProgressBar)findViewById(R.id.progressBar);		
		txtPercent = (TextView)findViewById(R.id.txtPercent);
		    	
    	// Tracking is off because each photo is a separate still image; no landmarks are
    	// requested, only bounding boxes are used later.
    	mFaceDetector = new FaceDetector.Builder(this)
    	        .setTrackingEnabled(false)
    	        .setLandmarkType(FaceDetector.NO_LANDMARKS)
    	        .setClassificationType(FaceDetector.ALL_CLASSIFICATIONS)
    	        .build();
    	    
    	// The task is created here on the main thread, so the two Handler fields inside it bind to
    	// the main looper.
    	makeProduce = new MakeProduct();
		makeProduce.execute();		
    }
    
    private class MakeProduct extends AsyncTask<Void, Integer, Void> {
    	private boolean isSuccessed = false;    	
    	private int nCount = 0;
    	private int mCurProgress = 0;
    	private int mCurPercent = 0;
		private int mLastPercent = 0;
    
    	@Override
		protected void onPreExecute() {		
			mProgressBar.setMax(100);
			mProgressBar.setProgress(0);
		}
    		
		@Override
		protected Void doInBackground(Void... params) {
			// Starts the animation tick; it keeps rescheduling itself until onPostExecute or
			// onCancelled removes its messages.
			mTimerHandler.sendEmptyMessageDelayed(0, 3);
	
			if ( m_bFrom_Cart == false ) {
				if ( Url_List.size() > 0 ) {	
					// The loop count comes from File_Path while URLs are read from Url_List, so
					// both lists must have the same length.
					nCount = File_Path.size();
					mCurProgress = 0;		
					
					for ( int i = 0; i < nCount; i++ ) {
						publishProgress(0, ++mCurProgress, nCount);	
						// This download loop is the only place that checks isCancelled; later
						// stages run to the end even after cancel.
						if ( isCancelled() ) return null;
						Utils.downloadImage_with_Get(Url_List.get(i), File_Path.get(i));				
					}
				}
			}
			
			CalendarDesignServerXML designServerXML = new CalendarDesignServerXML(CalendarMakeProductLandscapeActivity.this);
			mDesignByCategory.clear();
			mDesignCategoryInfos.clear();
			for ( DesignCategoryInfo categoryInfo : designServerXML.mDesignCategoryInfos ) {
				// Keeps only the categories whose size field contains the size string for this
				// product type.
				if ( categoryInfo.size.contains(GlobalFunction.getNewCalendarSizeStr(mCurCalendar.m_nProductType)) == true ) {
					mDesignCategoryInfos.add(categoryInfo);
				}										
			}
			
			for ( DesignCategoryInfo categoryInfo : mDesignCategoryInfos ) {
				ArrayList<DesignInfo> designInfos = new ArrayList<>();
				for ( DesignInfo designInfo : designServerXML.mAllServerDesignInfos ) {
					if ( categoryInfo.code.equals(designInfo.category_code) == true ) {
						
						if ( designInfo.book_size.contains(GlobalFunction.getNewCalendarSizeStr(mCurCalendar.m_nProductType)) == true ) {
							for ( DesignInfo.DelegateImgInfo delegateImgInfo : designInfo.imgs ) {
								// The delegate size table is indexed by product type minus 21, so
								// product type 23 reads entry 2; when several images match, the
								// last one wins.
								if ( GlobalConst.CALENDAR_SIZE_STR_FOR_DELEGATE[mCurCalendar.m_nProductType - 21].equals(delegateImgInfo.book_size) == true ) {
									designInfo.delegate_img = delegateImgInfo.url;									
								}
							}
							designInfos.add(designInfo);
						}												
					}																
				}
				
				mDesignByCategory.add(designInfos);
			}
			
			// From the cart, a missing resource ends the task early; onPostExecute then sees
			// needUpdate and opens the update screen.
			if ( m_bFrom_Cart == true ) {
				if ( checkResource() == true )
				{
					return null;
				}
			}
					
			String gridDir = GlobalConst.CALENDAR_GRID_PATH;
			GlobalFunction.MakeDirectory(gridDir);
			
			{
				// downloads grid xml
				int nTotalGridCount = mCurCalendar.m_Design.items.size();
				mCurProgress = 0;		
				
				for ( int i = 0; i < mCurCalendar.m_Design.items.size(); ++i ) {		
					String strGrid = mCurCalendar.m_Design.items.get(i).grid_xml;
			        File file = new File(gridDir + strGrid);
			        // An empty grid name means the item has no grid; existing files are not
			        // downloaded again.
			        if ( strGrid.equals("") == false && file.exists() == false ){
			        	Utils.downloadFile(Utils.getServer(CalendarMakeProductLandscapeActivity.this) + "download/2018_carlendar_s2/grid/" + strGrid, gridDir + strGrid);			        	
					}
					publishProgress(2, ++mCurProgress, nTotalGridCount);
				}			
			}			

			// The templates are stored in a static field of the landscape editor; the flag is true
			// only for a new product, not one reopened from the cart.
			CalendarEditLandscapeActivity.mPageListTemplate = mCurCalendar.initCalendar(CalendarMakeProductLandscapeActivity.this, (m_bFrom_Cart == false));	

			String templateDir = GlobalConst.CALENDAR_BACKGROUND_PATH;
			String layoutDir = GlobalConst.CALENDAR_LAYOUT_PATH;
			String iconDir = GlobalConst.CALENDAR_ICON_PATH;
			
			GlobalFunction.MakeDirectory(templateDir);
			GlobalFunction.MakeDirectory(layoutDir);
			GlobalFunction.MakeDirectory(iconDir);

			mCurProgress = 0;		
			// Total steps are one per page for its background plus every icon, grid and photo; for
			// example 12 pages each with 2 icons, 1 grid and 3 photos give 12 + 12 × 6 = 84.
			int nTotalCount = CalendarEditLandscapeActivity.mPageListTemplate.size();
			
			for ( int i = 0; i < CalendarEditLandscapeActivity.mPageListTemplate.size(); ++i ) {
				NewCalPageTemplate aPageTemp = CalendarEditLandscapeActivity.mPageListTemplate.get(i);				
				nTotalCount += aPageTemp.mListIconFrame.size() + aPageTemp.mListGridFrame.size() + aPageTemp.mPhotoList.size();
			}
			
			for ( int i = 0; i < CalendarEditLandscapeActivity.mPageListTemplate.size(); ++i ) {
				NewCalPageTemplate aPageTemp = CalendarEditLandscapeActivity.mPageListTemplate.get(i);
				String strImage = aPageTemp.getBackgroundImageName();
		        File file = new File(templateDir + strImage);
		        if ( file.exists() == false ){
		        	Utils.downloadFile(Utils.getServer(CalendarMakeProductLandscapeActivity.this) + "download/2018_carlendar_s2/background/" + strImage, templateDir + strImage);
				}
		        
		        publishProgress(1, ++mCurProgress, nTotalCount);
		        
				for ( int j = 0; j < aPageTemp.mListIconFrame.size(); ++j ) {
					strImage = aPageTemp.mListIconFrame.get(j).filename;
					
					File aFile = new File(iconDir + strImage);
					if ( aFile.exists() == false ){
						Utils.downloadFile(Utils.getServer(CalendarMakeProductLandscapeActivity.this) + "download/2018_carlendar_s2/icon/" + strImage, iconDir + strImage);											
					}
					publishProgress(2, ++mCurProgress, nTotalCount);					
				}
				
				for ( int k = 0; k < aPageTemp.mListGridFrame.size(); ++k ) {
					strImage = aPageTemp.mListGridFrame.get(k).filename;
					
					File aFile = new File(gridDir + strImage);
					if ( aFile.exists() == false ){
						Utils.downloadFile(Utils.getServer(CalendarMakeProductLandscapeActivity.this) + "download/2018_carlendar_s2/grid/" + strImage, gridDir + strImage);
					}
					publishProgress(3, ++mCurProgress, nTotalCount);	
				}
				
				// Every photo, even a skipped one, advances the counter, so the last step reaches
				// exactly nTotalCount.
				for ( int l = 0; l < aPageTemp.mPhotoList.size(); ++l ) {
					NewCalendarFile aPhoto = aPageTemp.mPhotoList.get(l);
					if ( aPhoto == null ) {
						publishProgress(4, ++mCurProgress, nTotalCount);
						continue;
					}
					
					if ( aPhoto.m_strFilePath == null ) {
						publishProgress(4, ++mCurProgress, nTotalCount);
						continue;
					}
					if ( aPhoto.m_strFilePath.isEmpty() ) {
						publishProgress(4, ++mCurProgress, nTotalCount);
						continue;
					}
					
					// Decoded at 512 and already rotated, so face positions are in the rotated
					// small bitmap's pixels.
					Bitmap aBitmap = Utils.getSafeDecodeBitmapAndRotate(aPhoto.m_strFilePath, 512, aPhoto.m_nRotation);					
					if ( aBitmap == null ) {
						publishProgress(4, ++mCurProgress, nTotalCount);
						continue;
					}
					Frame aFrame = new Frame.Builder().setBitmap(aBitmap).build();
			        SparseArray<Face> faces = mFaceDetector.detect(aFrame);
			        
			        int nRealWidth = 0;
			        int nRealHeight = 0;
			        // A 90 or 270 degree rotation swaps width and height, so the real size matches
			        // the rotated bitmap.
			        if ( aPhoto.m_nRotation % 180 == 0 ) {
						nRealWidth = aPhoto.m_Width;
						nRealHeight = aPhoto.m_Height;
					}
					else {
						nRealWidth = aPhoto.m_Height;
						nRealHeight = aPhoto.m_Width;
					}
			        
			        // Scales detector coordinates back to the full photo; a 4000-pixel-wide photo
			        // decoded to 512 gives 7.8125, so a face at x 100 maps to 781.25.
			        float fZoomFactor = ( float )nRealWidth / ( float )aBitmap.getWidth();
			        
			        // The auto edit size is written only when at least one face was found.
			        if ( faces.size() > 0 ) {
			        	aPhoto.mAutoEditInfo.mWidth = nRealWidth;
			        	aPhoto.mAutoEditInfo.mHeight = nRealHeight;
						for( int x=0; x < faces.size(); x++ ) {
					        Face face = faces.valueAt(x);
					        float x1 = face.getPosition().x * fZoomFactor;
					        float y1 = face.getPosition().y * fZoomFactor;
					        
					        float width1 = face.getWidth()*fZoomFactor;
					        float height1 = face.getHeight()*fZoomFactor;
					        // Negative positions are clamped to the image edge; width and height
					        // keep their scaled values.
					        if ( x1 < 0 ) x1 = 0;
					        if ( y1 < 0 ) y1 = 0;
					        
					        aPhoto.mAutoEditInfo.mFaceList.add(new FaceArea(x1, y1, width1, height1));							
						}
						
						aPageTemp.mPhotoList.set(l, aPhoto);
			        }				
					
					publishProgress(4, ++mCurProgress, nTotalCount);
				}
			}			
			
			return null;
		}
		
		@Override
		protected void onPostExecute(Void result) {
			mTimerHandler.removeCallbacksAndMessages(null);
			mFaceDetector.release();
			// needUpdate can only be true on the cart path, so the update screen always gets
			// fromcart true.
			if ( needUpdate ) {
				Intent intent = new Intent(CalendarMakeProductLandscapeActivity.this, CalendarDesignUpdateActivity.class);
				intent.putExtra("fromcart", true);
				intent.putExtra("Calendar", mCurCalendar);
				startActivity(intent);
				finish();
				overridePendingTransition(0, 0);
			}
			else {
				// Sets the bar straight to 100 without waiting for the animation to catch up.
				mProgressBar.setProgress(100);
				
				Intent designView;

				String direction = GlobalFunction.getNewCalendarDirection(mCurCalendar.m_nProductType);

				if ( direction.equals("portrait") ) {
					designView = new Intent(CalendarMakeProductLandscapeActivity.this, CalendarEditActivity.class);
				}
				else {					
					designView = new Intent(CalendarMakeProductLandscapeActivity.this, CalendarEditLandscapeActivity.class);					
				}
				
				designView.putExtra("Calendar", mCurCalendar);
				designView.putExtra("fromcart", m_bFrom_Cart);				
				designView.putExtra("Category", mDesignCategoryInfos);				
				designView.putExtra("DesignByCategory", mDesignByCategory);
				// Layout is only added for a new product because it was only read from the intent
				// in that case.
				if ( m_bFrom_Cart == false ) {
					designView.putExtra("Layout", mLayoutInfo);
				}
				startActivity(designView);
				
				finish();				
				overridePendingTransition(0, 0);
			}			
		}
		
		@Override
		protected void onCancelled() {
			// Same cleanup as onPostExecute, since only one of the two runs for a task.
			mTimerHandler.removeCallbacksAndMessages(null);
			mFaceDetector.release();
		}
		
		@Override
		protected void onProgressUpdate(Integer... values) {
			// values holds stage, current step and total; stage 0 is the photo download and gets
			// its own status text, every other stage shares the second one.
			if ( values[0] == 0 ) {
				txtUpdateName.setText("SNS이미지를 다운받고 있습니다.");
			}
			else {
				txtUpdateName.setText("회원님만의 상품을 만들고 있습니다.");
			}
									
			// Step 1 starts a new phase, so the shown percent drops back to 0 and climbs again.
			if ( values[1] == 1 )
				mCurPercent = 0;
			// Integer percent of the target, e.g. step 21 of 84 gives 25; the displayed value
			// catches up through the timer.
			mLastPercent = values[1] * 100 / values[2];
			txtCount.setText(values[1] + "/" + values[2]);
			
			mShowPercentHandler.sendEmptyMessage(0);
		}
		
		/**
		 * Message 0 pushes the current animated percent to both the bar and the text.
		 */
		private final Handler mShowPercentHandler = new Handler(new Handler.Callback() {
			@Override
			public boolean handleMessage(Message msg) {
				switch( msg.what ) {
					case 0: {
						mProgressBar.setProgress(mCurPercent);
						txtPercent.setText(mCurPercent + "%");
					}
				}		
				
				return true;
			}
		});

		/**
		 * Every 10 ms the shown percent rises by one while below the target, so the bar moves at
		 * most 1% per tick.
		 */
		private final Handler mTimerHandler = new Handler(new Handler.Callback() {		
			@Override
			public boolean handleMessage(Message msg) {
				if ( mCurPercent < mLastPercent ) {
					++mCurPercent;
					mShowPercentHandler.sendEmptyMessage(0);
				}
				mTimerHandler.sendEmptyMessageDelayed(0, 10);
				return true;
			}
		});
    }
    
    @Override
	public void onBackPressed() {
        Confirm2Dlg dlg = new Confirm2Dlg(this,
				"상품만들기를 취소하고\n디자인 선택으로 이동하시겠습니까?", "예", "아니오");
		dlg.show();
		dlg.setOnDismissListener(new DialogInterface.OnDismissListener() {
			@Override
			public void onDismiss(DialogInterface dialog) {
				// Acts only when the dialog marked itself dirty; otherwise the task keeps running.
				if ( ((Confirm2Dlg) dialog).mIsDirty ) {
					// Cancels with interrupt, but stages after the photo download loop do not
					// check for cancel.
					makeProduce.cancel(true);
					Intent designSelectActivity = new Intent(CalendarMakeProductLandscapeActivity.this, CalendarDesignSelectActivity.class); 
					designSelectActivity.putExtra("Product", mCurCalendar.m_nProductType);
					startActivity(designSelectActivity);	
					finish();
					overridePendingTransition(0, 0);
					
					// Clears the static photo selection so the design select screen starts empty.
					PhotoImageContents.selectedThumbIds.clear();
				}
			}
		});

	}
    
    /**
     * Checks every cart page for its background, layout and optional grid file; the first missing
     * one sets needUpdate and stops the scan, and an empty page list returns false.
     */
    private boolean checkResource()
    {
		String templateDir = GlobalConst.CALENDAR_BACKGROUND_PATH;
		// Despite its name this holds the layout path, used for the layoutXml check below.
		String iconDir = GlobalConst.CALENDAR_LAYOUT_PATH;
		String gridDir = GlobalConst.CALENDAR_GRID_PATH;
		
    	for ( int i = 0; i < mCurCalendar.m_vtPageList.size(); i++ )
    	{
    		String strImage = mCurCalendar.m_vtPageList.get(i).backgroundXml;
            File file = new File(templateDir + strImage);
            if ( file.exists() == false ){
            	needUpdate = true;
            	break;
    		}
            
    		strImage = mCurCalendar.m_vtPageList.get(i).layoutXml;
            file = new File(iconDir + strImage);
            if ( file.exists() == false ){
            	needUpdate = true;
            	break;
    		}
            
    		strImage = mCurCalendar.m_vtPageList.get(i).gridXml;
            if ( !strImage.isEmpty() )
            {
        		file = new File(gridDir + strImage);
	            if ( file.exists() == false ){
	            	needUpdate = true;
	            	break;
	    		}
            }
    	}
    	
    	return needUpdate;
    }
}
