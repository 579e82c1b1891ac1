/*
 * Prepares a photo book for editing while showing a progress screen. A background task optionally
 * downloads photos, groups the product's designs by category, and resolves design and leather
 * cover details for a book reopened from the cart. It then fetches decoration, background and icon
 * files, builds the page templates and runs face detection on each photo. A stall checker compares
 * the task's stage and displayed percent every interval and offers a retry dialog when neither has
 * moved. When the task finishes it opens either the design update screen, whose result restarts
 * the task, or the editor.
 */
package fenralix.app.dicabook.simplebook;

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
import fenralix.app.dicabook.CoverRange;
import fenralix.app.dicabook.DesignCategoryInfo;
import fenralix.app.dicabook.DesignInfo;
import fenralix.app.dicabook.DicaBookEditActivity;
import fenralix.app.dicabook.DicaBookFile;
import fenralix.app.dicabook.DicaBookInfo;
import fenralix.app.dicabook.DicaBookPage;
import fenralix.app.dicabook.DicaBookPageTemplate;
import fenralix.app.dicabook.DownloadFiles;
import fenralix.app.dicabook.LeatherCover;
import fenralix.app.general.LayoutInfo;
import fenralix.app.utils.GlobalConst;
import fenralix.app.utils.GlobalFunction;
import fenralix.app.utils.Utils;

public class DicaBookMakeProductActivity extends BaseActivity {
	/**
	 * The running preparation task; it is replaced on retry and after the update screen returns,
	 * and cancelled on exit.
	 */
	MakeProduct makeProduce;
	
	DicaBookInfo mCurDicaBook;
	/**
	 * True when the book is reopened from the cart; this skips photo downloads and layout extras,
	 * and makes the task resolve designs by content and check local resources.
	 */
	boolean m_bFrom_Cart = false;
	ArrayList<DesignCategoryInfo> 	mDesignCategoryInfos = new ArrayList<>();
	/**
	 * Holds one design list per category, at the same index as mDesignCategoryInfos.
	 */
	ArrayList<ArrayList<DesignInfo>> mDesignByCategory 		= new ArrayList<>();
	ArrayList<CoverRange> 			mAllCoverRangeInfos;
	
	LayoutInfo 		mLayoutInfo;
	/**
	 * Url_List and File_Path are parallel lists, so the download at index i saves Url_List[i] to
	 * File_Path[i].
	 */
	ArrayList<String> Url_List = new ArrayList<>();
	ArrayList<String> File_Path = new ArrayList<>();
	
	
	/**
	 * Set only by checkResource and cleared only when the update screen returns OK; onPostExecute
	 * reads it to pick the next screen.
	 */
	boolean needUpdate = false; 
	TextView txtUpdateName;
	TextView txtCount;
	ProgressBar mProgressBar;
	TextView txtPercent;
	/**
	 * checkType is the stage of the last progress report and checkProcVal is the percent last
	 * drawn; the old values are their snapshot from the previous check.
	 */
	int checkType;
	int oldCheckType;
	int oldCheckVal;
	int checkProcVal;
	String checkTitle ="";
	Boolean checkStartFlag = false;
	private int mInterval = 50000; // 50 seconds
	private Handler mHandler;
	FaceDetector mFaceDetector;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		setContentView(R.layout.make_newcalendar);
		// A missing "DicaBook" extra leaves mCurDicaBook null, and the task, back press and stall
		// dialog all dereference it.
		mCurDicaBook = (DicaBookInfo)getIntent().getSerializableExtra("DicaBook");
		m_bFrom_Cart = getIntent().getBooleanExtra("fromcart", false);
		
		if(!m_bFrom_Cart){
			mLayoutInfo = (LayoutInfo)getIntent().getSerializableExtra("Layout");
			Url_List = (ArrayList<String>) getIntent().getSerializableExtra("Url_List");
			File_Path  = (ArrayList<String>) getIntent().getSerializableExtra("File_Path");
		}
		
		txtUpdateName = (TextView)findViewById(R.id.txtUpdateName);
		txtCount= (TextView) findViewById(R.id.txtCount);
		mProgressBar = (ProgressBar)findViewById(R.id.progressBar);
		txtPercent = (TextView)findViewById(R.id.txtPercent);
		
		// One detector is shared by every run of the task; onDestroy releases it under its own
		// lock.
		mFaceDetector = new FaceDetector.Builder(this)
				.setTrackingEnabled(false)
				.setLandmarkType(FaceDetector.ALL_LANDMARKS)
				.setClassificationType(FaceDetector.ALL_CLASSIFICATIONS).build();
		

		makeProduce = new MakeProduct();
		makeProduce.execute();
		// The -1 snapshots can never equal a real stage (0 to 4) or percent, so the first check
		// always passes and only records the current values.
		oldCheckType = -1;
		oldCheckVal = -1;
		
		checkStartFlag = true;
		mHandler = new Handler();
	    startRepeatingTask();
	}
	@Override
	public void onDestroy() {
		super.onDestroy();
		// Stopping the checker, then cancelling the task, then releasing the detector lets an
		// in-flight detect finish while a later detect sees the cancellation instead.
		stopRepeatingTask();
		if(makeProduce != null)
			makeProduce.cancel(true);
		if(mFaceDetector != null) {
			synchronized (mFaceDetector) {
				mFaceDetector.release();
			}
		}
	}
	
	/**
	 * Acts as a watchdog that reschedules itself every mInterval ms. Each run compares the current
	 * stage and percent with the previous snapshot, so a task that reports nothing new for a full
	 * interval counts as stalled.
	 */
	Runnable mStatusChecker = new Runnable() {
		@Override 
		public void run() {
		    try {
			    if(oldCheckType == checkType && checkProcVal == oldCheckVal ){
			    	Confirm2Dlg Dlg = new Confirm2Dlg(DicaBookMakeProductActivity.this, "네트워크 연결 상태가 원활하지 않습니다.\n재시도 하시겠습니까?", "예","아니오");
					Dlg.show();
					// Clearing checkStartFlag here keeps the finally block from posting another
					// check while the dialog is open.
					stopRepeatingTask();
					Dlg.setOnDismissListener(new DialogInterface.OnDismissListener() {
						@Override
						public void onDismiss(DialogInterface dialog) {
							// With mIsDirty set, the old task is cancelled if it is still
							// unfinished, a fresh one is started, and the snapshots are reset so
							// the watchdog restarts from scratch.
							if(Dlg.mIsDirty){
								runOnUiThread(new Runnable() {
									@Override
									public void run() {
										
										if(makeProduce != null && makeProduce.getStatus() != AsyncTask.Status.FINISHED){
											makeProduce.cancel(true);
										}
										
										makeProduce = new MakeProduct();
										makeProduce.execute();
										oldCheckType = -1;
										oldCheckVal = -1;
										startRepeatingTask();
									}
								});
							}else{
								// Otherwise the user leaves: cart books go back to the cart, and
								// new books go to design selection with the product type and a
								// cleared photo selection.
								if(m_bFrom_Cart){
									Intent intent = new Intent(DicaBookMakeProductActivity.this, CartActivity.class);
			    					startActivity(intent);
			    					finish();
			    					overridePendingTransition(0, 0);
									makeProduce.cancel(true);
								}else{
									Intent intent = new Intent(DicaBookMakeProductActivity.this, DicaBookDesignSelectActivity.class);
									intent.putExtra("Product", 	mCurDicaBook.m_nProductType);
			    					startActivity(intent);
			    					finish();
			    					overridePendingTransition(0, 0);
									makeProduce.cancel(true);
									PhotoImageContents.selectedThumbIds.clear();
								}
							}
						}
					});
			    }
			    oldCheckType = checkType;
			    oldCheckVal = checkProcVal;
		    } finally {
		        // reschedule even if the check above throws
		    	if(checkStartFlag)
		    	mHandler.postDelayed(mStatusChecker, mInterval);
		    }
		   }
	};

	 /**
	  * Runs the first check at once on the calling thread; later checks come from the handler
	  * posts.
	  */
	 void startRepeatingTask() {
		 checkStartFlag = true;
		 mStatusChecker.run(); 
	}

	 /**
	  * Removing pending posts alone is not enough for a check already running, so the flag is
	  * cleared as well.
	  */
	 void stopRepeatingTask() {
		mHandler.removeCallbacks(mStatusChecker);
		checkStartFlag = false;
	}
	
	@Override
	public void onBackPressed() {
		// Back does not call super; the screen only closes when the user confirms through the
		// dialog, which cancels the task and clears the selected photos.
		Confirm2Dlg Dlg = new Confirm2Dlg(DicaBookMakeProductActivity.this, "상품만들기를 취소하고\n디자인 선택으로 이동하시겠습니까?", "예","아니오");
		Dlg.show();
		Dlg.setOnDismissListener(new DialogInterface.OnDismissListener() {
			@Override
			public void onDismiss(DialogInterface dialog) {
				Confirm2Dlg dlg = (Confirm2Dlg)dialog;
				if(dlg.mIsDirty){
					Intent intent = new Intent(DicaBookMakeProductActivity.this, DicaBookDesignSelectActivity.class);
					intent.putExtra("Product", 	mCurDicaBook.m_nProductType);
					startActivity(intent);
					finish();
					overridePendingTransition(0, 0);
					makeProduce.cancel(true);
					PhotoImageContents.selectedThumbIds.clear();
				}
			}
		});
		return;
		
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Request 0 is the design update screen. OK resets needUpdate and reruns the whole task,
		// while any other result closes this screen.
		switch (requestCode) {
		case 0:
			if (resultCode == RESULT_OK) {
				needUpdate = false;
				makeProduce = new MakeProduct();
				makeProduce.execute();
				oldCheckType = -1;
				oldCheckVal = -1;
				startRepeatingTask();
			} else {
				finish();
				overridePendingTransition(0, 0);
			}
			break;
		}
	}
	
	/**
	 * Returns true if any page's background or layout file is missing, stopping at the first gap
	 * in the page loop. It also checks every shadow file that DicaBookSubXmlServer lists. It never
	 * sets needUpdate back to false.
	 */
	private boolean checkResource(){
		String bgPath = GlobalConst.DICABOOK_BACKGROUND_PATH;
		String ldPath = GlobalConst.DICABOOK_LAYOUT_PATH;
		String shadowPath = GlobalConst.DICABOOK_SHADOW_PATH; 
		String previewPath= GlobalConst.DICABOOK_PREVIEW_DIRECTORY;
		
		for (DicaBookPage page : mCurDicaBook.m_vtPageList) {
			String xml = page.backgroundXml;
			File file = new File(bgPath + xml);
			if (!file.exists()) {
				needUpdate = true;
				break;
			}
			xml = page.layoutXml;
			file = new File(ldPath + xml);
			if (!file.exists()) {
				needUpdate = true;
				break;
			}
		}
		
		DicaBookSubXmlServer mDicaBookSubXmlServer = new DicaBookSubXmlServer(DicaBookMakeProductActivity.this, mCurDicaBook.m_nProductType, "11");
		DownloadFiles mDownFiles = mDicaBookSubXmlServer.mDownloadFilesInfos;
		for (int i = 0; i < mDownFiles.files.size(); i++) {
			String xml = mDownFiles.files.get(i).name;
			File file = new File(shadowPath + xml);
			if (!file.exists()) {
				needUpdate = true;
				break;
			}
		}
		
		return needUpdate;
	}
	
	/**
	 * Performs every download and preparation step off the UI thread and reports progress as
	 * (stage, current, total). Stage 0 is photo download, 1 is page backgrounds, 2 is decoration
	 * and background or layout icons, 3 is deco icons and 4 is face detection.
	 */
	private class MakeProduct extends AsyncTask<Void, Integer, Void> {
		private boolean isSuccessed = false;
		private int nCount = 0;
		private int mCurProgress = 0;
		private int mCurPercent = 0;
		private int mLastPercent = 0;
		/**
		 * Pushes mCurPercent to the bar and label, and records it in checkProcVal for the
		 * watchdog.
		 */
		private final Handler mShowPercentHandler = new Handler(new Handler.Callback() {
			@Override
			public boolean handleMessage(Message msg){
				if( 0 == msg.what){
					mProgressBar.setProgress(mCurPercent);
					txtPercent.setText(mCurPercent + "%");
					checkProcVal = mCurPercent;
				}
				return true;
			}
		});
		
		/**
		 * Animates the bar by moving the displayed percent one step every 10 ms toward the latest
		 * reported value, mLastPercent. It reschedules itself while the task is still running.
		 */
		private final Handler mTimerHandler = new Handler(new Handler.Callback() {
			@Override
			public boolean handleMessage(Message msg){
				if( mCurPercent < mLastPercent){
					mCurPercent++;
					mShowPercentHandler.sendEmptyMessage(0);
				}
				// Stops looping once the task is cancelled or finished, so the animation ends with
				// the task.
				if(!MakeProduct.this.isCancelled() && MakeProduct.this.getStatus() != AsyncTask.Status.FINISHED)
					mTimerHandler.sendEmptyMessageDelayed(0, 10);
				return true;
			}
		});
		
		@Override
		protected void onPreExecute() {
			mProgressBar.setMax(100);
			mProgressBar.setProgress(0);
		}

		@Override
		protected Void doInBackground(Void... arg0) {
			// Posting from the worker thread is fine because the handler was built on the thread
			// that created the task, and its messages run there.
			mTimerHandler.sendEmptyMessageDelayed(0, 3);
			
			if(!m_bFrom_Cart){
				if(Url_List.size() > 0){
					// The count comes from File_Path while the guard checks Url_List, so both
					// lists must be the same length.
					nCount = File_Path.size();
					mCurProgress = 0;
					
					for (int i = 0; i < nCount; i++) {
						publishProgress(0, ++mCurProgress, nCount);
						if(isCancelled())
							return null;
						String strUrl = Url_List.get(i);
						String strPath = File_Path.get(i);
						Utils.downloadImage_with_Get(strUrl, strPath);
					}
				}
			}
			
			
			DicaBookDesignServerXML mDicaBookDesignServerXML = new DicaBookDesignServerXML(DicaBookMakeProductActivity.this, mCurDicaBook.m_nProductType);
			mAllCoverRangeInfos = mDicaBookDesignServerXML.mAllServerRangeInfos;
			 
			mDesignCategoryInfos = mDicaBookDesignServerXML.mDesignCategoryInfos;
			// Cleared first because a retry or an update screen result reruns this task and would
			// otherwise append a second set of lists.
			mDesignByCategory.clear();
			for (DesignCategoryInfo kategoryInfo : mDesignCategoryInfos) {
				ArrayList<DesignInfo> arrInfo = new ArrayList<>();
				for (DesignInfo designInfo : mDicaBookDesignServerXML.mAllServerDesignInfos) {
					if (kategoryInfo.code.equals(designInfo.category_code)){
						// For these product types a design must list the product size in
						// design_select; for all others it must list the product code. Categories
						// with no match still get an empty list.
						if (mCurDicaBook.m_nProductType == 2 ||
								mCurDicaBook.m_nProductType == 4 ||
								mCurDicaBook.m_nProductType == 8 ||
								mCurDicaBook.m_nProductType == 10 ||
								mCurDicaBook.m_nProductType == 12 ||
								mCurDicaBook.m_nProductType == 23 ||
								mCurDicaBook.m_nProductType == 22) {
							if(designInfo.design_select.contains(GlobalFunction.getDicaBookSize(mCurDicaBook.m_nProductType)))
								arrInfo.add(designInfo);
						} else {
							if(designInfo.design_select.contains(GlobalFunction.getDicaBookCode(mCurDicaBook.m_nProductType)))
								arrInfo.add(designInfo);
						}
					}
				}
				mDesignByCategory.add(arrInfo);
			}
			
			// Cart books store only content keys, so the design is found by book_content, and the
			// leather compose value is taken from the first cover_infos entry whose code matches.
			if(m_bFrom_Cart){
				//Server 에서 DesignInfo 를 받아와야 한다.
				for (DesignInfo designInfo : mDicaBookDesignServerXML.mAllServerDesignInfos) {
					if(mCurDicaBook.m_sDesign_BookContent.equals(designInfo.book_content)){
						mCurDicaBook.m_Design = designInfo;
						mCurDicaBook.m_LeatherCover = mDicaBookDesignServerXML.mLeatherCoverInfo;
						for (LeatherCover.Cover_Info coverInfo: mCurDicaBook.m_LeatherCover.cover_infos) {
							if (mCurDicaBook.m_sLeatherCode.equals(coverInfo.code)) {
								mCurDicaBook.m_sLeatherCompose = coverInfo.compose;
								break;
							}
						}
						break;
					}
				}
				for (DesignInfo designInfo : mDicaBookDesignServerXML.mAllServerDesignInfos) {
					// An empty cover content key falls back to the main design; this is checked
					// inside the loop, so an empty design list leaves m_CoverDesign unset.
					if(mCurDicaBook.m_sCoverDesign_BookContent == null || mCurDicaBook.m_sCoverDesign_BookContent.equals("")){
						mCurDicaBook.m_CoverDesign = mCurDicaBook.m_Design;
						mCurDicaBook.m_sCoverDesign_BookContent = mCurDicaBook.m_Design.book_content;
					}
					if(mCurDicaBook.m_sCoverDesign_BookContent.equals(designInfo.book_content)){
						mCurDicaBook.m_CoverDesign = designInfo;
						break;
					}
				}
				// Missing resources end the task early; onPostExecute then sees needUpdate and
				// opens the update screen.
				if(checkResource())
					return null;
			}
			
			// strUrl and strPath stay in use later, so the background, layout and deco icon files
			// also come from this server folder and land in the deco directory.
			String strUrl = Utils.getServer(DicaBookMakeProductActivity.this) + "download/simplebook_v2/deco/";
			String strPath = GlobalConst.DICABOOK_DECO_PATH;
			GlobalFunction.MakeDirectory(strPath);
			
			nCount = mCurDicaBook.m_Design.items.size();
			mCurProgress = 0;
			
			for (int i = 0; i < mCurDicaBook.m_Design.items.size(); i++) {
				String strFile = mCurDicaBook.m_Design.items.get(i).deco_xml;
				File file= new File(strPath + strFile);
				// Items with an empty deco_xml are skipped but still counted, so the progress
				// total stays correct.
				if(!strFile.equals("") && !file.exists()){
					Utils.downloadFile(strUrl + strFile, strPath + strFile);
				}
				
				publishProgress(2, ++mCurProgress, nCount);
				if(isCancelled())
					return null;
			}
			GlobalFunction.MakeDirectory(GlobalConst.SAMPLE_TEXT_DIR);
			
			File sampleText;
			sampleText  = new File (GlobalConst.SAMPLE_TEXT_PATH);
			if(!sampleText.exists()) {
				String strURL = Utils.getServer(DicaBookMakeProductActivity.this) + "/download/textbox/horizontal_11pt.xml";
				Utils.downloadFile(strURL, GlobalConst.SAMPLE_TEXT_PATH);
			}

			// Reposts the final count so the bar target reaches 100% for this phase before the
			// next one starts.
			if(nCount > 0)
				publishProgress(2, mCurProgress, nCount);
			
			// Stores the templates in a static field of DicaBookEditActivity, which outlives this
			// screen.
			DicaBookEditActivity.mPageListTemplate = mCurDicaBook.initDicaBook(DicaBookMakeProductActivity.this, !m_bFrom_Cart);
			
			// Cover crop data comes from a second parse of the design XML for the same product
			// type.
			DicaBookDesignServerXML mDicaBookDesignServerXMLForCrop = new DicaBookDesignServerXML(DicaBookMakeProductActivity.this, mCurDicaBook.m_nProductType);
			mCurDicaBook.mCoverCropInfos = mDicaBookDesignServerXMLForCrop.mCoverCropInfos;
			
			
			String strServerDir = Utils.getServer(DicaBookMakeProductActivity.this) + "download/simplebook_v2/background/";
			String strBgDir = GlobalConst.DICABOOK_BACKGROUND_PATH;
			String strLayoutDir = GlobalConst.DICABOOK_LAYOUT_PATH;
			GlobalFunction.MakeDirectory(strBgDir);
			GlobalFunction.MakeDirectory(strLayoutDir);
			
			mCurProgress = 0;
			nCount = DicaBookEditActivity.mPageListTemplate.size();
			
			for(int i=0; i< DicaBookEditActivity.mPageListTemplate.size(); i++){
				DicaBookPageTemplate pageTemplate = DicaBookEditActivity.mPageListTemplate.get(i);
				// The total counts each page once for its background plus every icon and photo
				// slot. For example, 2 pages with 1 background icon, 2 deco icons and 3 photos
				// each give 2 + 2×6 = 14 steps.
				nCount +=  pageTemplate.mListBackgroundIconFrame.size() + pageTemplate.mListLayoutIconFrame.size()
				+  pageTemplate.mListDecoIconFrame.size()+  pageTemplate.mPhotoList.size();
			}	
			for(int i=0; i< DicaBookEditActivity.mPageListTemplate.size(); i++){
				DicaBookPageTemplate pageTemplate = DicaBookEditActivity.mPageListTemplate.get(i);
				String strFile = pageTemplate.getBackgroundImageName();
				File file= new File(strBgDir + strFile);
				if(!file.exists()){
					Utils.downloadFile(strServerDir + strFile, strBgDir + strFile);
				}

				publishProgress(1, ++mCurProgress, nCount);
				if(isCancelled())
					return null;
				
				for(int j=0; j< pageTemplate.mListBackgroundIconFrame.size(); j++){
					strFile =  pageTemplate.mListBackgroundIconFrame.get(j).filename;
					file= new File(strPath + strFile);
					if(!file.exists()){
						Utils.downloadFile(strUrl + strFile, strPath + strFile);
					}
					publishProgress(2, ++mCurProgress, nCount);
					if(isCancelled())
						return null;
				}
				for(int j=0; j< pageTemplate.mListLayoutIconFrame.size(); j++){
					strFile =  pageTemplate.mListLayoutIconFrame.get(j).filename;
					file= new File(strPath + strFile);
					if(!file.exists()){
						Utils.downloadFile(strUrl + strFile, strPath + strFile);
					}
					publishProgress(2, ++mCurProgress, nCount);
					if(isCancelled())
						return null;
				}
				for(int j=0; j< pageTemplate.mListDecoIconFrame.size(); j++){
					strFile =  pageTemplate.mListDecoIconFrame.get(j).filename;
					file= new File(strPath + strFile);
					if(!file.exists()){
						Utils.downloadFile(strUrl + strFile, strPath + strFile);
					}
					publishProgress(3, ++mCurProgress, nCount);
					if(isCancelled())
						return null;
				}
				
				for(int j=0; j< pageTemplate.mPhotoList.size(); j++){
					DicaBookFile file1 = pageTemplate.mPhotoList.get(j);
					
					// Slots with no usable photo still advance progress, so mCurProgress still
					// ends equal to nCount.
					if(file1 == null){
						publishProgress(4, ++mCurProgress, nCount);
						continue;
					}
					
					if(file1.m_strFilePath == null){
						publishProgress(4, ++mCurProgress, nCount);
						continue;
					}
					
					if(file1.m_strFilePath.isEmpty()){
						publishProgress(4, ++mCurProgress, nCount);
						continue;
					}
					
					//미리 사진 회전 시킨 다음, 얼굴 인식을 수행한다.
					Bitmap _bmpImage = Utils.getSafeDecodeBitmapAndRotate(file1.m_strFilePath, 256, file1.m_nRotation);
					if(_bmpImage == null){
						publishProgress(4, ++mCurProgress, nCount);
						continue;
					}
					// The bitmap is already rotated by m_nRotation, so the face positions are in
					// the displayed orientation.
					Frame frame = new Frame.Builder().setBitmap(_bmpImage).build();
					SparseArray<Face> faces;
					// onDestroy cancels the task before it releases the detector under the same lock.
					synchronized (mFaceDetector) {
						// Cancellation is checked inside the lock so that a detector released by
						// onDestroy is never used.
						if(isCancelled())
							return null;
						faces = mFaceDetector.detect(frame);
					}
					
					int width, height;
					// A rotation of 90 or 270 swaps the stored dimensions to match the rotated
					// bitmap.
					if (file1.m_nRotation % 180 == 0) {
						width = file1.m_Width;
						height = file1.m_Height;
					} else {
						width = file1.m_Height;
						height = file1.m_Width;
					}
					// Scales face coordinates from the small bitmap back to the full image. For
					// example, at rotation 90 with m_Width 4000 and m_Height 3000, width becomes
					// 3000; if the bitmap is 192 wide the ratio is 15.625, so x = 20 maps to
					// 312.5.
					float ratio = width/(float)_bmpImage.getWidth();
					
					if(faces.size() > 0) {
						file1.mAutoEditInfo.mWidth = width;
						file1.mAutoEditInfo.mHeight = height;
						for (int k = 0; k<faces.size(); k++) {
							Face face = faces.valueAt(k);
							float x = ratio * face.getPosition().x;
							float y = ratio * face.getPosition().y;
							// Only x and y are clamped at 0; w and h are scaled as they are.
							x = x < 0 ? 0 : x;
							y = y < 0 ? 0 : y;
							float w = ratio * face.getWidth();
							float h = ratio * face.getHeight();

							FaceArea area = new FaceArea(x, y, w, h);
							file1.mAutoEditInfo.mFaceList.add(area);
						}
						// mAutoEditInfo dimensions and faces are written only when at least one
						// face is found; photos with none keep their existing info.
						pageTemplate.mPhotoList.set(j, file1);
					}
					
					publishProgress(4, ++mCurProgress, nCount);
				}
				
				
			}	
			return null;
		}
		
		@Override
		protected void onPostExecute(Void result) {
			// A cancelled task opens nothing, since retry or exit has already chosen the next
			// screen.
			if(isCancelled())
				return;
			
			// The update screen always receives fromcart true, and its result comes back through
			// request code 0.
			if(needUpdate){
				stopRepeatingTask();
				Intent intent = new Intent(DicaBookMakeProductActivity.this, DicaBookDesignUpdateActivity.class);
				intent.putExtra("fromcart", true);
				intent.putExtra("DicaBook", mCurDicaBook);
				startActivityForResult(intent, 0);
			}else{
				mProgressBar.setProgress(100);
	    		Intent intent = new Intent(DicaBookMakeProductActivity.this, DicaBookEditActivity.class);
	    		intent.putExtra("DicaBook", mCurDicaBook);
	    		intent.putExtra("fromcart", m_bFrom_Cart);
	    		intent.putExtra("CoverRange", mAllCoverRangeInfos);
	    		intent.putExtra("Category", mDesignCategoryInfos);
	    		intent.putExtra("DesignByCategory", mDesignByCategory);
	    		
	    		// Layout is only passed for new books, because the cart path never reads it from
	    		// the intent.
	    		if(!m_bFrom_Cart){
	    			intent.putExtra("Layout", mLayoutInfo);
	    		}
	    		startActivity(intent);
	    		finish();
	    		overridePendingTransition(0, 0);
			}
		}

		@Override
		protected void onProgressUpdate(Integer... values) {
			// Stage 0 shows the photo download message; any other stage shows the product building
			// message.
			if(values[0] != 0)
				txtUpdateName.setText("회원님만의 상품을 만들고 있습니다.");
			else
				txtUpdateName.setText("SNS이미지를 다운받고 있습니다.");
				
			// A count of 1 marks a new loop, so the animated percent restarts from 0 instead of
			// carrying on from the last phase.
			if(values[1] == 1)
				mCurPercent = 0;
			// Integer division rounds down; for example, 3 of 8 gives 37, which the timer then
			// climbs toward one step at a time.
			mLastPercent= (values[1]*100)/values[2];
			txtCount.setText(values[1] + "/" + values[2]);
			mShowPercentHandler.sendEmptyMessage(0);
			// Records the stage so the watchdog sees a change of phase as progress.
			checkType = values[0];
		}
	}
}
