/*
 * Prepares a photo book for editing and then opens DicaBookEditActivity with the results. A
 * MakeProduct background task does the work in order. It downloads SNS images when not coming from
 * the cart, loads design data from the server and groups designs by category, and resolves the
 * saved designs for a cart item. It then fetches decoration, background and layout files and runs
 * face detection on each photo. The task reports progress through onProgressUpdate, and two
 * UI-thread handlers animate the percent and record it for a watchdog runnable. Every 50 seconds
 * the watchdog checks whether the progress has moved and, if not, offers a retry. For a cart item
 * with missing resources, the activity opens DicaBookDesignUpdateActivity for a result and reruns
 * the task on success.
 */
package fenralix.app.dicabook.probook;

import android.app.Activity;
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

public class DicaBookMakeProductActivity extends BaseActivity
{
	/**
	 * When true, the layout and the download lists are not read from the intent, and the task
	 * instead restores the saved designs and checks the local resource files.
	 */
	boolean					m_bFrom_Cart		= false;
	DicaBookInfo			mCurDicaBook;
	LayoutInfo				mLayoutInfo;
	ArrayList<CoverRange>	mAllCoverRangeInfos;
	ArrayList<DesignCategoryInfo>	mDesignCategoryInfos	= new ArrayList<DesignCategoryInfo>();
	/**
	 * Index-aligned with mDesignCategoryInfos: entry i holds the designs for category i, and it
	 * can be empty.
	 */
	ArrayList<ArrayList<DesignInfo>>	mDesignByCategory	= new ArrayList<ArrayList<DesignInfo>>();
	
	/**
	 * Paired by index with File_Path: image i is downloaded from Url_List[i] into File_Path[i].
	 */
	ArrayList<String> Url_List = new ArrayList<String>();
	ArrayList<String> File_Path = new ArrayList<String>();
	
	TextView		txtUpdateName, txtCount, txtPercent;
	
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		setContentView(R.layout.make_newcalendar);

		mCurDicaBook = (DicaBookInfo)getIntent().getSerializableExtra("DicaBook");
		m_bFrom_Cart = getIntent().getBooleanExtra("fromcart", false);
		if (!m_bFrom_Cart) {
			mLayoutInfo = (LayoutInfo)getIntent().getSerializableExtra("Layout");
			Url_List = (ArrayList<String>) getIntent().getSerializableExtra("Url_List");
			File_Path = (ArrayList<String>) getIntent().getSerializableExtra("File_Path");
		}
		
		txtUpdateName = (TextView)findViewById(R.id.txtUpdateName);
		txtCount = (TextView)findViewById(R.id.txtCount);
		mProgressBar = (ProgressBar)findViewById(R.id.progressBar);
		txtPercent = (TextView)findViewById(R.id.txtPercent);

		// Tracking is off because each photo is detected as a separate still frame rather than a
		// video stream.
		mFaceDetector = new FaceDetector.Builder(this)
                .setTrackingEnabled(false)
                .setLandmarkType(FaceDetector.ALL_LANDMARKS)
                .setClassificationType(FaceDetector.ALL_CLASSIFICATIONS)
                .build();
		
		// A new MakeProduct is built for every run, since an AsyncTask instance can be executed
		// only once.
		makeProduce = new MakeProduct();
		makeProduce.execute();
	
		// Starting from -1 means the first, immediate watchdog check cannot match the real phase
		// (0–4) and percent (0–100), so it never raises the retry dialog.
		oldCheckType = -1;
		oldCheckVal = -1;
		checkStartFlag = true;
		mHandler = new Handler();
		startRepeatingTask();
	}

	@Override
	public void onDestroy()
	{
		super.onDestroy();
		// The watchdog is stopped first so it cannot open a dialog over a finishing activity. The
		// detector is released under its own lock so that a detect() call already running in the
		// background finishes first.
		stopRepeatingTask();
		if (makeProduce != null) {
			makeProduce.cancel(true);
		}
		if (mFaceDetector != null) {
			synchronized (mFaceDetector) {
				mFaceDetector.release();
			}
		}
	}
	
	/**
	 * Latest phase code and shown percent, written by onProgressUpdate and mShowPercentHandler and
	 * compared by mStatusChecker against oldCheckType and oldCheckVal.
	 */
	int checkType;
	int checkProcVal;
	Boolean checkStartFlag = false;
	private int mInterval = 50000; // 50초
	private Handler mHandler;
	int oldCheckType;
	int oldCheckVal;
	
	/**
	 * Runs once at start and then every mInterval ms. If neither the phase nor the percent changed
	 * since the last run, progress is taken as stalled and a retry dialog is shown.
	 */
	Runnable mStatusChecker = new Runnable() {
		@Override 
		public void run() {
			try {
				if (oldCheckType == checkType && checkProcVal == oldCheckVal) {
					Confirm2Dlg dlg = new Confirm2Dlg(DicaBookMakeProductActivity.this, "네트워크 연결 상태가 원활하지 않습니다.\n재시도 하시겠습니까?", "예", "아니오");
					dlg.show();

					// Clearing checkStartFlag here stops the finally block from reposting the
					// checker while the dialog is open.
					stopRepeatingTask();
					
					dlg.setOnDismissListener(new DialogInterface.OnDismissListener() {
						
						@Override
						public void onDismiss(DialogInterface dialog)
						{
							// When mIsDirty is set on dismissal, the task restarts. Otherwise the
							// user leaves: to the cart for a cart item, or to design selection
							// with the selected thumbnails cleared.
							if (((Confirm2Dlg) dialog).mIsDirty) {
								runOnUiThread(new Runnable() {
									
									@Override
									public void run()
									{
										// 프로세싱을 다시 시도.
										if (makeProduce != null && makeProduce.getStatus() != AsyncTask.Status.FINISHED) {
											// A task that has not finished is cancelled so that it
											// stops downloading before its replacement starts.
											makeProduce.cancel(true);
										}
										makeProduce = new MakeProduct();
										makeProduce.execute();
										oldCheckType = -1;
										oldCheckVal = -1;
										startRepeatingTask();
									}
									
								});
							} else {
								if ( m_bFrom_Cart ) {
									// 돌아가야 한다.
									Intent intent = new Intent(DicaBookMakeProductActivity.this, CartActivity.class);
									startActivity(intent);
									finish();
									overridePendingTransition(0, 0);
								} else {
									// 디자인선택으로 돌아재.
									Intent intent = new Intent(DicaBookMakeProductActivity.this, DicaBookDesignSelectActivity.class);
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

				// The current values are recorded so the next run, mInterval later, can compare
				// against them.
				oldCheckType = checkType;
				oldCheckVal = checkProcVal;
			} finally {
				// 50초 지났음
				if (checkStartFlag) {
					// Reposting happens in finally so that the schedule survives an exception
					// thrown while building the dialog.
					mHandler.postDelayed(mStatusChecker, mInterval);
				}
			}
		}
	};

	/**
	 * Runs the checker at once on the calling thread, which then schedules the next run. It must
	 * be called on the UI thread because mHandler was created there.
	 */
	void startRepeatingTask() {
		checkStartFlag = true;
		mStatusChecker.run(); 
	}

	void stopRepeatingTask() {
		mHandler.removeCallbacks(mStatusChecker);
		checkStartFlag = false;
	}

	MakeProduct makeProduce;
	
	@Override
	public void onBackPressed()
	{
		// The dialog asks whether to cancel and return to design selection. On mIsDirty, the task
		// is cancelled and finish() lets onDestroy stop the watchdog.
		Confirm2Dlg dlg = new Confirm2Dlg(this, "상품만들기를 취소하고\n디자인 선택으로 이동하시겠습니까?", "예", "아니오");
		dlg.show();
		dlg.setOnDismissListener(new DialogInterface.OnDismissListener() {
			@Override
			public void onDismiss(DialogInterface dialog)
			{
				if (((Confirm2Dlg)dialog).mIsDirty) {
					Intent intent = new Intent(DicaBookMakeProductActivity.this, DicaBookDesignSelectActivity.class);
					startActivity(intent);
					finish();
					overridePendingTransition(0, 0);
					makeProduce.cancel(true);

					PhotoImageContents.selectedThumbIds.clear();
				}
			}
		});
	}

	/**
	 * Set by checkResource and read by onPostExecute. It is reset only before a rerun, because
	 * checkResource itself never sets it back to false.
	 */
	boolean needUpdate = false;
	
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch(requestCode) {
		// Request code 0 is the one used by onPostExecute for the update screen. On success the
		// task reruns from scratch; on any other result the activity closes.
		case 0: // intent 식별자
			if (resultCode == Activity.RESULT_OK) {
				needUpdate = false;
				makeProduce = new MakeProduct();
				makeProduce.execute();
				oldCheckType = -1;
				oldCheckVal = -1;
				startRepeatingTask();
			}
			else {
				finish();
				overridePendingTransition(0, 0);
			}
			break;
		}
	}

	FaceDetector mFaceDetector;
	ProgressBar mProgressBar;
	
	/**
	 * Returns true as soon as one required local file is missing. It checks each page's background
	 * and layout XML, then every shadow file listed by the server. The page loop stops at the
	 * first gap, and the shadow loop still runs after it.
	 */
	private boolean checkResource()
	{
		String	strFilePath = GlobalConst.DICABOOK_BACKGROUND_PATH;
		String xmlPath = GlobalConst.DICABOOK_LAYOUT_PATH;
		String shadowPath = GlobalConst.DICABOOK_SHADOW_PATH;
		String previewPath = GlobalConst.DICABOOK_PREVIEW_DIRECTORY;

		for (DicaBookPage dicaPage : mCurDicaBook.m_vtPageList) {
			String backgroundFile = dicaPage.backgroundXml;
			File fnew = new File(strFilePath + backgroundFile);
			if (fnew.exists() == false) {
				needUpdate = true;
				break;
			}
			
			String xmlFile = dicaPage.layoutXml;
			fnew = new File(xmlPath + xmlFile);
			if (fnew.exists() == false) {
				needUpdate = true;
				break;
			}
		}

		DicaBookSubXmlServer downloadxml = new DicaBookSubXmlServer(DicaBookMakeProductActivity.this, mCurDicaBook.m_nProductType, "11");
		DownloadFiles files = downloadxml.mDownloadFilesInfos;
		int size = files.files.size();
		
		for (int i = 0; i < size; i++) {
			String file = files.files.get(i).name;
			
			File fnew = new File(shadowPath + file);
			if (fnew.exists() == false) {
				needUpdate = true;
				break;
			}
		}
		return needUpdate;
	}
	
	private class MakeProduct extends AsyncTask<Void, Integer, Void>
	{
		/**
		 * nCount and mCurProgress are reused by each phase as its total and its 1-based step.
		 */
		private boolean		isSuccessed	= false;
		private int			nCount		= 0;
		private int			mCurProgress = 0;
		private int mCurPercent = 0, mLastPercent = 0;
		
		private final Handler mShowPercentHandler = new Handler(new Handler.Callback()
		{
			@Override
			public boolean handleMessage(Message msg)
			{
				// Only message 0 is handled. The bar shows the animated mCurPercent, not the
				// target, so the watchdog sees the value as it actually moves.
				if (msg.what != 0) {
					return true;
				}
				
				mProgressBar.setProgress(mCurPercent);
				txtPercent.setText(mCurPercent + "%");
				checkProcVal = mCurPercent;
				return true;
			}
		});

		/**
		 * Ticks every 10 ms and moves the shown percent up by 1 toward mLastPercent, so jumps are
		 * animated. For example, a jump from 20 to 50 takes about 30 ticks, or 0.3 s. The handler
		 * then reschedules itself while the task is still running.
		 */
		private final Handler mTimerHandler = new Handler(new Handler.Callback()
		{
			@Override
			public boolean handleMessage(Message msg)
			{
				if (mCurPercent < mLastPercent) {
					mCurPercent++;
					mShowPercentHandler.sendEmptyMessage(0);
				}

				if (!MakeProduct.this.isCancelled() && MakeProduct.this.getStatus() != AsyncTask.Status.FINISHED) {
					mTimerHandler.sendEmptyMessageDelayed(0, 10);
				}
				return true;
			}
		});

		@Override
		protected void onPreExecute()
		{
			mProgressBar.setMax(100);
			mProgressBar.setProgress(0);
		}

		// 0 -> SNS
		// 1 -> BACK
		// 2 -> 장식, 배경 아이콘, 레이아웃 아이콘
		// 3 -> 장식 아이콘
		// 4 -> 사진초기셋팅
		protected Void doInBackground(Void... params)
		{
			// Starts the 10 ms animation loop. The handler was created on the UI thread with the
			// task, so its ticks run there.
			mTimerHandler.sendEmptyMessageDelayed(0, 3);
			
			if (!m_bFrom_Cart) {
				if ( Url_List.size() > 0 ) {
					// The count comes from File_Path while the URLs are read by the same index, so
					// Url_List must be at least as long as File_Path.
					nCount = File_Path.size();
					mCurProgress = 0;
					
					for ( int i = 0; i < nCount; i++ ) {
						// Progress is published before each download, so the count shows the item
						// being fetched.
						publishProgress(0, ++mCurProgress, nCount);

						if (isCancelled()) {
							return null;
						}
						
						String url = Url_List.get(i);
						
						Utils.downloadImage_with_Get(url, File_Path.get(i));
					}
				}
			}
			
			DicaBookDesignServerXML serverxml = new DicaBookDesignServerXML(DicaBookMakeProductActivity.this, mCurDicaBook.m_nProductType);
			mAllCoverRangeInfos = serverxml.mAllServerRangeInfos;
			mDesignCategoryInfos = serverxml.mDesignCategoryInfos;
			mDesignByCategory.clear();
			
			// 서버로부터 다시 분류
			for ( DesignCategoryInfo category : mDesignCategoryInfos ) {
				ArrayList<DesignInfo> arrayList = new ArrayList<DesignInfo>();
				for ( DesignInfo design : serverxml.mAllServerDesignInfos ) {
					// A design must match the category code and then, depending on the product
					// type, either contain the book size string or contain the product's design
					// code.
					if ( category.code.equals(design.category_code) ) {
						// 사이즈비교
						if (mCurDicaBook.m_nProductType == 2 || mCurDicaBook.m_nProductType == 4 ||
								mCurDicaBook.m_nProductType == 8 || mCurDicaBook.m_nProductType == 10 ||
								mCurDicaBook.m_nProductType == 12 || mCurDicaBook.m_nProductType == 23 ||
								mCurDicaBook.m_nProductType == 22) {
							
							if ( design.book_size.contains(GlobalFunction.getDicaBookSize(mCurDicaBook.m_nProductType)) ) {
								arrayList.add(design);
							}
						} else { // 코드비교
							if ( design.design_select.contains(GlobalFunction.getDicaBookCode(mCurDicaBook.m_nProductType)) ) {
								arrayList.add(design);
							}
						}
					}
				}
				// An empty list is still added so that the indexes stay aligned with the
				// categories.
				mDesignByCategory.add(arrayList);
			}

			if ( m_bFrom_Cart ) {
				// 장바구니에서 넘어왔을경우 모든 미디어를 체크해둬야 한다.
				for (DesignInfo design : serverxml.mAllServerDesignInfos) {
					// Looks up the saved design by its book_content and takes the server's leather
					// cover. The leather compose value is then copied from the cover entry whose
					// code matches the saved leather code.
					if (mCurDicaBook.m_sDesign_BookContent.equals(design.book_content)) {
						mCurDicaBook.m_Design = design;
						mCurDicaBook.m_LeatherCover = serverxml.mLeatherCoverInfo;
						
						for ( LeatherCover.Cover_Info info : mCurDicaBook.m_LeatherCover.cover_infos ) {
							if ( mCurDicaBook.m_sLeatherCode.equals(info.code) ) {
								mCurDicaBook.m_sLeatherCompose = info.compose;
								break;
							}
						}
						
						break;
					}
				}
				
				// m_CoverDesign
				for (DesignInfo design : serverxml.mAllServerDesignInfos) {
					// With no saved cover design, the cover falls back to the main design, so the
					// lookup below then finds that same design.
					if (mCurDicaBook.m_sCoverDesign_BookContent==null || mCurDicaBook.m_sCoverDesign_BookContent.equals("")) {
						// 커버가 선택되지 않은 경우 m_Design으로 동일하게 설정
						mCurDicaBook.m_CoverDesign = mCurDicaBook.m_Design;
						mCurDicaBook.m_sCoverDesign_BookContent = mCurDicaBook.m_Design.book_content;
					}
					
					if (mCurDicaBook.m_sCoverDesign_BookContent.equals(design.book_content)) {
						mCurDicaBook.m_CoverDesign = design;
						break;
					}
				}

				// 카트에 들어있는 디자인의 리소스가 존재하지 않을경우 종료
				if (checkResource()) {
					return null;
				}
			}
			
			// 01. 장식 파일 다운로드
			
			String decoServerPath = Utils.getServer(DicaBookMakeProductActivity.this) + "download/probook_v2/deco/";
			
			String		strFilePath = GlobalConst.DICABOOK_DECO_PATH;
			GlobalFunction.MakeDirectory(strFilePath);
			File		fNew;

			nCount = mCurDicaBook.m_Design.items.size();
			mCurProgress = 0;
			
			for (int i = 0 ; i < mCurDicaBook.m_Design.items.size(); i++) {
				// 이미지가 존재하는지 체크하고 없으면 그냥 다운로드
				
				String xml = mCurDicaBook.m_Design.items.get(i).deco_xml;
				fNew = new File(strFilePath + xml);
				// Empty names are skipped and existing files are not downloaded again, but every
				// item still counts toward progress.
				if (!xml.equals("") && fNew.exists() == false) {
					Utils.downloadFile(decoServerPath + xml, strFilePath + xml);
				}
				
				publishProgress(2, ++mCurProgress, nCount);
				if (isCancelled()) {
					return null;
				}
			}

			GlobalFunction.MakeDirectory(GlobalConst.SAMPLE_TEXT_DIR);
			if (!(new File(GlobalConst.SAMPLE_TEXT_PATH)).exists()) {
				Utils.downloadFile(Utils.getServer(DicaBookMakeProductActivity.this) + "/download/textbox/horizontal_11pt.xml", GlobalConst.SAMPLE_TEXT_PATH);
			}
			if (nCount > 0) {
				// After the loop mCurProgress equals nCount, so this reports 100% for the phase
				// once more.
				publishProgress(2, mCurProgress, nCount);
			}
			// 02. wallpaper, 레이아웃, 사진 초기세팅
			
			DicaBookEditActivity.mPageListTemplate = mCurDicaBook.initDicaBook(DicaBookMakeProductActivity.this, !m_bFrom_Cart);
	
			// 03. 커버 크롭 정보
			DicaBookDesignServerXML designserverxml = new DicaBookDesignServerXML(DicaBookMakeProductActivity.this, mCurDicaBook.m_nProductType);
			mCurDicaBook.mCoverCropInfos = designserverxml.mCoverCropInfos;

			// 얼굴 검출용 디코딩 크기
			int width = 256;
			String		strServerPath = Utils.getServer(DicaBookMakeProductActivity.this) + "download/probook_v2/background/";
			String		strBackgroundPath = GlobalConst.DICABOOK_BACKGROUND_PATH;
			String		strLayoutPath = GlobalConst.DICABOOK_LAYOUT_PATH;
			
			GlobalFunction.MakeDirectory(strBackgroundPath);
			GlobalFunction.MakeDirectory(strLayoutPath);

			// The count starts again from 0 for this phase, and its first step resets the percent.
			mCurProgress = 0;
			
			// count all process for progress bar
			nCount = DicaBookEditActivity.mPageListTemplate.size();
			// One step per page background plus one per icon and photo. For example, 2 pages that
			// each have 3 background icons, 2 layout icons, 1 deco icon and 4 photos give 2 + 2×10
			// = 22 steps.
			for (int j = 0; j < DicaBookEditActivity.mPageListTemplate.size(); j++) {
				DicaBookPageTemplate template = DicaBookEditActivity.mPageListTemplate.get(j);
				nCount += template.mListBackgroundIconFrame.size();
				nCount += template.mListLayoutIconFrame.size();
				nCount += template.mListDecoIconFrame.size();
				nCount += template.mPhotoList.size();
			}
			
			for (int j = 0; j < DicaBookEditActivity.mPageListTemplate.size(); j++) {

				DicaBookPageTemplate template = DicaBookEditActivity.mPageListTemplate.get(j);
				
				// 다운로드
				String backgroundfile = template.getBackgroundImageName();
				fNew = new File(strBackgroundPath + backgroundfile);

				if (fNew.exists() == false) {
					Utils.downloadFile(strServerPath + backgroundfile, strBackgroundPath + backgroundfile);
				}
				publishProgress(1, ++mCurProgress, nCount);
				
				if (isCancelled()) {
					return null;
				}

				// 장식 레이아웃 background등
				for (int k = 0; k < template.mListBackgroundIconFrame.size(); k++) {
					String decofile = template.mListBackgroundIconFrame.get(k).filename;
					fNew = new File(strFilePath + decofile);

					if (fNew.exists() == false) {
						Utils.downloadFile(decoServerPath + decofile, strFilePath + decofile);
					}

					publishProgress(2, ++mCurProgress, nCount);
					
					if (isCancelled()) {
						return null;
					}
				}
				
				for (int k = 0; k < template.mListLayoutIconFrame.size(); k++) {
					String layoutfile = template.mListLayoutIconFrame.get(k).filename;
					
					fNew = new File(strFilePath + layoutfile);

					if (fNew.exists() == false) {
						Utils.downloadFile(decoServerPath + layoutfile, strFilePath + layoutfile);
					}
					
					publishProgress(2, ++mCurProgress, nCount);
					
					if (isCancelled()) {
						return null;
					}
				}
				
				for (int k = 0; k < template.mListDecoIconFrame.size(); k++) {
					String decofile = template.mListDecoIconFrame.get(k).filename;
					
					fNew = new File(strFilePath + decofile);

					if (fNew.exists() == false) {
						Utils.downloadFile(decoServerPath + decofile, strFilePath + decofile);
					}
					
					publishProgress(3, ++mCurProgress, nCount);
					
					if (isCancelled()) {
						return null;
					}
				}
				
				for (int k = 0; k < template.mPhotoList.size(); k++) {

					DicaBookFile dicaFile = template.mPhotoList.get(k);

					// A photo with no path is not decoded, but it still counts as a step through
					// the publish at the end of the loop.
					if (dicaFile != null && dicaFile.m_strFilePath != null && !dicaFile.m_strFilePath.isEmpty()) {

						Bitmap findface = Utils.getSafeDecodeBitmapAndRotate(dicaFile.m_strFilePath, width, dicaFile.m_nRotation);
						if (findface == null) {
							// A photo that fails to decode is counted here and skipped, so the
							// step is not counted twice.
							publishProgress(4, ++mCurProgress, nCount);
							continue;
						}
						Frame frame = new Frame.Builder().setBitmap(findface).build();
						SparseArray<Face> faces;
						// onDestroy cancels the task before it releases the detector under the same lock.
						synchronized (mFaceDetector) {
							// The cancel check sits inside the lock that onDestroy holds while
							// releasing, so detect() never runs on a released detector.
							if (isCancelled()) {
								return null;
							}
							faces = mFaceDetector.detect(frame);
						}

						// For 90° or 270° rotation, the original width and height swap. For
						// example, a 4000×3000 photo at 90° gives 3000×4000.
						int resultwidth = (dicaFile.m_nRotation % 180 == 0) ? dicaFile.m_Width : dicaFile.m_Height; 
						int resultheight = (dicaFile.m_nRotation % 180 == 0) ? dicaFile.m_Height : dicaFile.m_Width; 
						// Scale from the small decoded bitmap back to the full photo. A 3000-wide
						// result decoded to 192 pixels gives 15.625, so a face at x = 20 maps to x
						// = 312.5.
						float ratext = resultwidth / (float)findface.getWidth();
						if (faces.size() > 0) {
							
							dicaFile.mAutoEditInfo.mWidth = resultwidth;
							dicaFile.mAutoEditInfo.mHeight = resultheight;
							
							for (int f = 0; f < faces.size(); f++) {
	                            	Face face = faces.valueAt(f);
	                            	
	                            	float xx = ratext * face.getPosition().x;
	                            	float yy = ratext * face.getPosition().y;
	                            	
	                            	// A face cut by the left or top edge can report a negative
	                            	// position, so the position is clamped to 0.
	                            	if (xx < 0)
	                            		xx = 0;
	                            	
	                            	if (yy < 0)
	                            		yy = 0;
	                            	
	                            	FaceArea area = new FaceArea(xx, yy, ratext * face.getWidth(), ratext * face.getHeight());
	                            	dicaFile.mAutoEditInfo.mFaceList.add(area);
	                            }
							
							template.mPhotoList.set(k, dicaFile);
						}
					}
					
					publishProgress(4, ++mCurProgress, nCount);
				}
			}
			
			return null;
		}

		protected void onPostExecute(Void result)
		{
			// A cancelled task does nothing here, because a restart or the navigation that
			// cancelled it has already taken over.
			if (isCancelled()) {
				return;
			}
			
			if (needUpdate) {
				// The watchdog is stopped while the update screen runs, and onActivityResult
				// restarts it.
				stopRepeatingTask();
				Intent intent = new Intent(DicaBookMakeProductActivity.this, DicaBookDesignUpdateActivity.class);
				intent.putExtra("fromcart", true);
				intent.putExtra("DicaBook", mCurDicaBook);

				// Request code 0 brings the result back to onActivityResult.
				startActivityForResult(intent, 0);
			} else {
				// 다음 페이지로 이동
				mProgressBar.setProgress(100);
				
				Intent intent = new Intent(DicaBookMakeProductActivity.this, DicaBookEditActivity.class);
				intent.putExtra("DicaBook", mCurDicaBook);
				intent.putExtra("fromcart", m_bFrom_Cart);
				intent.putExtra("CoverRange", mAllCoverRangeInfos);
				intent.putExtra("Category", mDesignCategoryInfos);
				intent.putExtra("DesignByCategory", mDesignByCategory);
				if (!m_bFrom_Cart) {
					intent.putExtra("Layout", mLayoutInfo);
				}
				startActivity(intent);
				finish();
				overridePendingTransition(0, 0);
			}
		}
		
		/**
		 * The values are phase code, step and total. The total is never 0, because each phase
		 * publishes only while its count is at least 1.
		 */
		protected void onProgressUpdate(Integer... values)
		{
			// 0 -> SNS
			// 1 -> BACK
			// 2 -> 장식, 배경 아이콘, 레이아웃 아이콘
			// 3 -> 장식 아이콘
			// 4 -> 사진초기셋팅
			if (values[0] != 0) {
				txtUpdateName.setText("회원님만의 상품을 만들고 있습니다.");
			} else {
				txtUpdateName.setText("SNS이미지를 다운받고 있습니다.");
			}
			
			// Step 1 marks a new phase, so the animated percent restarts from 0.
			if (values[1] == 1)
				mCurPercent = 0;
			// Integer percent target for the animation. For example, step 3 of 8 gives 300 / 8 =
			// 37.
			mLastPercent = values[1]*100 / values[2];
			txtCount.setText(values[1] + "/" + values[2]);
			
			mShowPercentHandler.sendEmptyMessage(0);
			checkType = values[0];
		}
	}
}
