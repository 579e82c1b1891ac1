/*
 * Downloads the background, layout and shadow files that a photo book's design needs, then sends
 * the user on to the next screen. onCreate starts the DesignUpdate AsyncTask and a watchdog
 * Runnable. The task's progress callbacks record the current phase and step in checkType and
 * checkProcVal, and every 50 seconds the watchdog compares them with the values it saw last time;
 * if nothing moved, it offers a retry. The book comes in through the static mCurPhotoBook, and
 * downloaded versions are kept per key in the "fenralix_photo" preferences. On success the
 * activity returns RESULT_OK to the cart and Airo callers or opens PhotoBookSelectImageActivity;
 * on failure it returns RESULT_CANCELED or reopens PhotoBookDesignSelectActivity.
 */
package fenralix.app.newphotobook;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.view.Window;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import java.io.File;
import java.util.ArrayList;

import fenralix.app.BaseActivity;
import fenralix.app.R;
import fenralix.app.data.PhotoImageContents;
import fenralix.app.dialog.Confirm2Dlg;
import fenralix.app.dicabook.CoverRange;
import fenralix.app.dicabook.DesignInfo;
import fenralix.app.dicabook.DownloadFiles;
import fenralix.app.general.LayoutInfo;
import fenralix.app.utils.GlobalConst;
import fenralix.app.utils.GlobalFunction;
import fenralix.app.utils.Utils;

public class PhotoBookDesignUpdateActivity extends BaseActivity{
	
	boolean isFromCart;
	boolean mFromAiro;
	TextView  txtUpdateName, txtPercent, txtCount;	
	ProgressBar mProgressBar;
	/**
	 * Last phase code and step count published by onProgressUpdate; the watchdog reads them to
	 * tell whether the download has moved.
	 */
	int checkType,checkProcVal;
	DesignUpdate test;
	String m_nProductName = "";
	// Background 버전 다를때 Background 변경
	// Layout 버전 다를때 Layout 변경	
	SharedPreferences m_pref;
	LayoutInfo mLayoutInfo, mBackgroundInfo;
	DownloadFiles mDownloadFilesInfo;
	ArrayList<BookConfig> mAllBookconfiges;
	/**
	 * Read without a null check as soon as the task starts, so it must already hold the book
	 * before this activity is launched; on success it is also handed to
	 * PhotoBookSelectImageActivity.
	 */
	public static PhotoBookInfo mCurPhotoBook;
	
	/**
	 * While true, each watchdog run re-posts itself; stopRepeatingTask clears it so the loop ends
	 * after the current run.
	 */
	Boolean checkStartFlag = false; 
    private Handler mHandler;
	private int mInterval = 50000; // 50 seconds
	/**
	 * Values the watchdog saw on its previous run; -1 is never published, so after a reset the
	 * next comparison cannot match.
	 */
	int oldCheckType, oldCheckVal;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE); // 액티비티의 타이틀바를 사용하지 않는다.
		getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT)); // 윈도우 배경을 투명하게 한다.
		setContentView(R.layout.design_update);
		
		m_pref = getSharedPreferences("fenralix_photo", MODE_PRIVATE);
		m_nProductName = getIntent().getStringExtra("Product_Name");
		isFromCart = getIntent().getBooleanExtra("fromcart", false);
		mFromAiro = getIntent().getBooleanExtra("fromairo", false);
		
		//UI 
		txtUpdateName = (TextView)findViewById(R.id.txtUpdateName);
		txtPercent = (TextView)findViewById(R.id.txtPercent);
		txtCount = (TextView)findViewById(R.id.txtCount);
		mProgressBar = (ProgressBar)findViewById(R.id.progressBar);
		
		// Download & File Save 
		test = new DesignUpdate();
		// Started before the watchdog so the first progress values can begin arriving before the
		// first 50-second comparison.
		test.execute();
		
		oldCheckType = -1;	oldCheckVal = -1;
		checkStartFlag = true;

		mHandler = new Handler();
		// Runs the checker once right away; because oldCheckType is -1 that run only records the
		// current values and schedules the next check.
		startRepeatingTask();
	}
	
	@Override
    public void onDestroy() {
		super.onDestroy();
		// Removes the pending checker and cancels the task, so neither a retry dialog nor the
		// task's result handling acts on a destroyed activity.
		stopRepeatingTask();
		if(test != null)
			test.cancel(true);
	}
	
	void startRepeatingTask() {
		checkStartFlag = true;
		// Called directly on the UI thread rather than posted, so the first comparison happens
		// immediately.
		mStatusChecker.run(); 
    }

    void stopRepeatingTask() {
    	mHandler.removeCallbacks(mStatusChecker);
    	checkStartFlag = false;
    }
	
	Runnable mStatusChecker = new Runnable() {
		@Override 
		public void run() {
			try {
				// 타입이나 값이 이전과 같을때만 메시지 보여주도록..
				if((oldCheckType == checkType) && (checkProcVal == oldCheckVal)){
					final Confirm2Dlg dlg = new Confirm2Dlg(PhotoBookDesignUpdateActivity.this, "네트워크 연결 상태가 원활하지 않습니다.\n재시도 하시겠습니까?", "예", "아니오");
					dlg.show();
					// Stops the loop while the dialog is open, so dialogs do not pile up and the
					// finally block does not re-post.
					stopRepeatingTask(); 
					dlg.setOnDismissListener(new DialogInterface.OnDismissListener() {
						@Override
						public void onDismiss(DialogInterface dialog) {
							if(dlg.mIsDirty){
								runOnUiThread(new Runnable() {
									@Override
									public void run() {
										if(test != null && test.getStatus() != AsyncTask.Status.FINISHED){
											test.cancel(true);
										}
										// An AsyncTask instance can be executed only once, so a
										// retry needs a fresh DesignUpdate; progress restarts from
										// the first phase.
										test = new DesignUpdate();
										test.execute();	
										// Resetting to -1 keeps the immediate checker run in
										// startRepeatingTask from comparing against stale values
										// and reopening the dialog.
										oldCheckType = -1;	oldCheckVal = -1;
										startRepeatingTask();
									}
								});
								
							}else{
								Intent i = new Intent(PhotoBookDesignUpdateActivity.this, PhotoBookDesignSelectActivity.class);
								i.putExtra("Product", mCurPhotoBook.m_nProductType);
								i.putExtra("Product_Name", m_nProductName);
								startActivity(i);
								finish();	
								overridePendingTransition(0, 0);
								test.cancel(true);							
								PhotoImageContents.selectedThumbIds.clear();
							}
						}
					});
				} 
				// Recorded on every run, including the one that showed the dialog, so the next
				// check compares against the most recent values.
				oldCheckType = checkType;	oldCheckVal = checkProcVal;
			}finally {
				if(checkStartFlag){
					// Runs in finally so the next check is scheduled even if the body throws,
					// unless checkStartFlag was cleared.
					mHandler.postDelayed(mStatusChecker, mInterval);
				}
			}
		}
	};

	@Override
	public void onBackPressed() {
		final Confirm2Dlg dlg = new Confirm2Dlg(PhotoBookDesignUpdateActivity.this,"업데이트를 취소하고\n디자인 선택으로 이동하시겠습니까?","예", "아니오");
		dlg.show();	
		dlg.setOnDismissListener(new DialogInterface.OnDismissListener() {				
			@Override
			public void onDismiss(DialogInterface dialog) {
				// Only when the dialog reports mIsDirty is the update abandoned: the design
				// selection screen is reopened, this activity finishes, the task is cancelled and
				// the shared thumbnail selection is cleared.
				if(((Confirm2Dlg) dialog).mIsDirty){
					Intent i = new Intent(PhotoBookDesignUpdateActivity.this, PhotoBookDesignSelectActivity.class);
					i.putExtra("Product", mCurPhotoBook.m_nProductType);
					i.putExtra("Product_Name", m_nProductName);
					startActivity(i);
					finish();	
					overridePendingTransition(0, 0);
					test.cancel(true);							
					PhotoImageContents.selectedThumbIds.clear();
				}
			}
		});
	}
	
	private class DesignUpdate extends AsyncTask<Void, Integer, Void> {
		/**
		 * Set only on the last line of doInBackground, so any early return on cancellation leaves
		 * it false.
		 */
		private boolean isSuccessed = false;
		boolean Cover_Flag = false, Background_Flag = false, Layout_Flag = false;
		
		@Override
		protected void onPreExecute() {
			mProgressBar.setMax(100);
			mProgressBar.setProgress(0);
		}

		@Override
		protected Void doInBackground(Void... params) {
			
			// From the cart, the book carries only book_content strings, so the matching
			// DesignInfo objects are looked up again from the server design list.
			if( isFromCart){				
				PhotoBookDesignServerXML mPhotoBookDesignServerXml =  new PhotoBookDesignServerXML(PhotoBookDesignUpdateActivity.this, mCurPhotoBook.m_nProductType);
				for(DesignInfo design : mPhotoBookDesignServerXml.mAllServerDesignInfos) {
					if(mCurPhotoBook.m_sDesign_BookContent.equals(design.book_content)){
						mCurPhotoBook.m_Design = design;
						mCurPhotoBook.m_sDesignName = design.name;
						break;
					}
				}				
				for(DesignInfo design : mPhotoBookDesignServerXml.mAllServerDesignInfos) {					
					// A book with no cover design falls back to its main design; this check runs
					// inside the loop before the first comparison, so the comparison below always
					// has a value.
					if(mCurPhotoBook.m_sCoverDesign_BookContent == null || mCurPhotoBook.m_sCoverDesign_BookContent.equals("")){
						mCurPhotoBook.m_CoverDesign = mCurPhotoBook.m_Design;
						mCurPhotoBook.m_sCoverDesign_BookContent = mCurPhotoBook.m_Design.book_content;
					}
					if(mCurPhotoBook.m_sCoverDesign_BookContent.equals(design.book_content)){
						mCurPhotoBook.m_CoverDesign = design;
						break;
					}					
				}
			}
			
			if(mFromAiro){
				// The object is created only for what its constructor does; the result is not
				// kept.
				new PhotoBookDesignServerXML(PhotoBookDesignUpdateActivity.this, mCurPhotoBook.m_nProductType);
			}
			
			// Provides mLayoutInfo and mDownloadFilesInfos, which are used for the version checks
			// and downloads below.
			PhotoBookSubXmlServer server = new PhotoBookSubXmlServer(PhotoBookDesignUpdateActivity.this, mCurPhotoBook.m_nProductType, "11");
			
			//현재 설정된 버전 판단 
			String sBackground   = "PhotoBookBackgroundVersion_" + mCurPhotoBook.m_sDesign_BookContent + "_" + GlobalFunction.getPhotoBook_Form(mCurPhotoBook.m_nProductType);
			String sLayout       = "PhotoBookLayoutVersion_" + GlobalFunction.getPhotoBook_Form(mCurPhotoBook.m_nProductType);
			String sCover        = "PhotoBookCoverVersion_" + mCurPhotoBook.m_sDesign_BookContent + "_" + GlobalFunction.getPhotoBook_Form(mCurPhotoBook.m_nProductType);
			
			String sBackGroudPath = GlobalConst.PHOTOBOOK_BACKGROUND_PATH;
			String sLayoutPath    = GlobalConst.PHOTOBOOK_LAYOUT_PATH;
			String sDecoPath      = GlobalConst.PHOTOBOOK_DECO_PATH;
			String sPreviewPath   = GlobalConst.PHOTOBOOK_PREVIEW_PATH;
			String sShadowPath    = GlobalConst.PHOTOBOOK_SHADOW_PATH;
			
			GlobalFunction.MakeDirectory(sBackGroudPath);
			GlobalFunction.MakeDirectory(sLayoutPath);
			GlobalFunction.MakeDirectory(sDecoPath);
			GlobalFunction.MakeDirectory(sPreviewPath);
			GlobalFunction.MakeDirectory(sShadowPath);
			
			// Missing keys read as 0, so on a first run any positive server version sets the
			// matching flag and forces a full download.
			int savedBackgroundVersion = m_pref.getInt(sBackground, 0);
			int savedLayoutVersion     = m_pref.getInt(sLayout, 0);
			
			mLayoutInfo = server.mLayoutInfo;
			mDownloadFilesInfo = server.mDownloadFilesInfos;
			
			if(savedBackgroundVersion < mCurPhotoBook.m_Design.version){
				Background_Flag = true;
			}
			
			if(savedLayoutVersion < mLayoutInfo.version){
				Layout_Flag = true;
			}
			
			if(m_pref.getInt(sCover, 0) < mCurPhotoBook.m_Design.version){
				Cover_Flag = true;
			}

			//Background Download
			{
				ArrayList<String> backgroundList = new ArrayList<String>();
				backgroundList.clear();
				int nProgressTotal = 0, nProgressLast = 0;
				// Each design item counts two steps (xml and thumbnail) and each page counts one.
				// For example, 4 items and 10 pages give a total of 18.
				nProgressTotal = mCurPhotoBook.m_Design.items.size()*2;				
				if(mCurPhotoBook.m_vtPageList != null){
					nProgressTotal += mCurPhotoBook.m_vtPageList.size(); 
				}				
				// backgroundList holds the background xml names already handled; an item that
				// repeats one is counted as done without downloading.
				for(DesignInfo.ConfigItemInfo item : mCurPhotoBook.m_Design.items){
					//동일한 것 체크.
					boolean isDifferent = false;
					for(String s : backgroundList){
						if(s.equals(item.background_xml)){
							isDifferent = true;
							break;
						}
					}
					if(isDifferent){
						// Adds both of the skipped item's steps at once, so the progress bar still
						// reaches nProgressTotal.
						nProgressLast += 2;
						publishProgress(1,nProgressLast,nProgressTotal);
					}else{
						String sBackgroundName = item.background_xml; 
						File bgFile = new File(sBackGroudPath + sBackgroundName);
						// 1) Version 체크
						if(Background_Flag){
							Utils.downloadFile(Utils.getServer(PhotoBookDesignUpdateActivity.this) + "/download/photobook_s8/background/" + sBackgroundName, sBackGroudPath+sBackgroundName);
						} else {
							// 2) File Exist 체크
							if(!bgFile.exists()){
								//다운로드
								Utils.downloadFile(Utils.getServer(PhotoBookDesignUpdateActivity.this) + "/download/photobook_s8/background/" + sBackgroundName, sBackGroudPath+sBackgroundName);
							}
						}
						nProgressLast += 1;
						publishProgress(1,nProgressLast,nProgressTotal);
						if(isCancelled()){
							return null;
						}
						
						// The thumbnail name is derived from the xml name, e.g. "bg01.xml" becomes
						// "bg01_thumb.jpg" in the same folder.
						sBackgroundName = sBackgroundName.replace(".xml", "_thumb.jpg");
						File bgThumbFile = new File(sBackGroudPath + sBackgroundName);
						if(Background_Flag){
							// 1) Version 체크
							Utils.downloadFile(Utils.getServer(PhotoBookDesignUpdateActivity.this) + "/download/photobook_s8/background/" + sBackgroundName, sBackGroudPath+sBackgroundName);
						} else {
							if(!bgThumbFile.exists()){
								// 2) File Exist 체크
								//다운로드
								Utils.downloadFile(Utils.getServer(PhotoBookDesignUpdateActivity.this) + "/download/photobook_s8/background/" + sBackgroundName, sBackGroudPath+sBackgroundName);
							}
						}
						
						nProgressLast += 1;
						publishProgress(1,nProgressLast,nProgressTotal);
						if(isCancelled()){
							return null;
						}
						
						backgroundList.add(item.background_xml);
					}				
				}
				
				// Backgrounds already used by the book's pages are only checked for existence and
				// never re-fetched for a version change; this loop does not check for
				// cancellation.
				if(mCurPhotoBook.m_vtPageList != null){
					for(NewPhotoBookPage page : mCurPhotoBook.m_vtPageList){
						String sBgName =page.backgroundXml; 
						File bgFile = new File(sBackGroudPath + sBgName);						
						// 2) File Exist 체크
						if(!bgFile.exists()){
							//다운로드
							Utils.downloadFile(Utils.getServer(PhotoBookDesignUpdateActivity.this) + "/download/photobook_s8/background/" + sBgName,sBackGroudPath+sBgName);
						}
						nProgressLast += 1;
						publishProgress(1,nProgressLast,nProgressTotal);
					}
				}				
			}
			
			//Main Layout Download
			{
				int nProgressTotal = 0, nProgressLast = 0;
				for(LayoutInfo.Group group : mLayoutInfo.group){
					// Only groups whose size list contains this product's book size are counted
					// and downloaded, and the total uses the same filter so progress ends at 100%.
					if(group.size.contains(GlobalFunction.getPhotoBookSize(mCurPhotoBook.m_nProductType))){
						nProgressTotal += group.items.size()*2;						
					}
				}
				
				if(mCurPhotoBook.m_vtPageList != null){
					nProgressTotal += mCurPhotoBook.m_vtPageList.size(); 
				}	
				
				for(LayoutInfo.Group group : mLayoutInfo.group){
					if(!group.size.contains(GlobalFunction.getPhotoBookSize(mCurPhotoBook.m_nProductType))){
						continue;
					}
					
					for(fenralix.app.general.LayoutInfo.item item : group.items){
						String sLayoutName = item.xml; 
						File bgFile = new File(sLayoutPath + sLayoutName);
						// 1) Version 체크
						if(Layout_Flag){
							Utils.downloadFile(Utils.getServer(PhotoBookDesignUpdateActivity.this) + "/download/photobook_s8/layout/" + sLayoutName, sLayoutPath+sLayoutName);
						} else {
							// 2) File Exist 체크
							if(!bgFile.exists()){
								//다운로드
								Utils.downloadFile(Utils.getServer(PhotoBookDesignUpdateActivity.this) + "/download/photobook_s8/layout/" + sLayoutName, sLayoutPath+sLayoutName);
							}
						}
						nProgressLast += 1;
						publishProgress(2,nProgressLast,nProgressTotal);
						if(isCancelled()){
							return null;
						}
						
						// The layout thumbnail name comes directly from item.thumb rather than
						// being derived from the xml name.
						String sLayoutThumbName = item.thumb;
						File bgThumbFile = new File(sLayoutPath + sLayoutThumbName);
						// 1) Version 체크
						if(Layout_Flag){
							Utils.downloadFile(Utils.getServer(PhotoBookDesignUpdateActivity.this) + "/download/photobook_s8/layout/" + sLayoutThumbName, sLayoutPath+sLayoutThumbName);
						} else {
							// 2) File Exist 체크
							if(!bgThumbFile.exists()){
								//다운로드
								Utils.downloadFile(Utils.getServer(PhotoBookDesignUpdateActivity.this) + "/download/photobook_s8/layout/" + sLayoutThumbName, sLayoutPath+sLayoutThumbName);
							} 
						}
						nProgressLast += 1;
						publishProgress(2,nProgressLast,nProgressTotal);
						if(isCancelled()){
							return null;
						}
					}
				}
				
				// The book's page layouts are fetched only when missing, one progress step each.
				if(mCurPhotoBook.m_vtPageList != null){
					for(NewPhotoBookPage page : mCurPhotoBook.m_vtPageList){
						String sLayoutName =page.layoutXml; 
						File bgFile = new File(sLayoutPath + sLayoutName);
						// 2) File Exist 체크
						if(!bgFile.exists()){
							//다운로드
							Utils.downloadFile(Utils.getServer(PhotoBookDesignUpdateActivity.this) + "/download/photobook_s8/layout/" + sLayoutName, sLayoutPath+sLayoutName);
						} 
						nProgressLast += 1;
						publishProgress(2,nProgressLast,nProgressTotal);
					}
				}
			}
	
			// Shadow 파일 다운로드
			int nProgressTotal = 0, nProgressLast = 0;
			// Each shadow file's version is kept under a preference key equal to its own file name
			// and is saved right after its download, so an interrupted run does not fetch the
			// finished files again.
			nProgressTotal = mDownloadFilesInfo.files.size();
			for(int i=0 ; i< nProgressTotal; i++){
				String sShadowName = mDownloadFilesInfo.files.get(i).name;
				File shadowFile = new File(sShadowPath + sShadowName);
				// 1) Version 체크
				int shadowVersion = m_pref.getInt(sShadowName, 0);
				// A file is fetched when its stored version is older than the server's, or when
				// the file is missing even if the versions match.
				if(shadowVersion < mDownloadFilesInfo.files.get(i).version || !shadowFile.exists()){
					Utils.downloadFile(Utils.getServer(PhotoBookDesignUpdateActivity.this) + "/download/photobook_s8/download/" + sShadowName, sShadowPath+sShadowName);
					SharedPreferences.Editor editor = m_pref.edit();
					editor.putInt(sShadowName, mDownloadFilesInfo.files.get(i).version);		
					editor.commit();
				}				
				nProgressLast += 1;
				publishProgress(4,nProgressLast,nProgressTotal);
				if(isCancelled()){
					return null;
				}
			}
			
			// H 타입일 경우 커버 편집 크기 설정
			if(GlobalFunction.getPhotoBookType(mCurPhotoBook.m_nProductType).equals("H")){
				PhotoBookDesignServerXML mPhotoBookDesignServerXml =  new PhotoBookDesignServerXML(PhotoBookDesignUpdateActivity.this, mCurPhotoBook.m_nProductType);
				for(CoverRange cover : mPhotoBookDesignServerXml.mAllServerRangeInfos) {
					String id = GlobalFunction.getPhotoBookCode(mCurPhotoBook.m_nProductType);
					if(mCurPhotoBook.m_nPaperType.equals("LF")){
						id += "^LF";
					}
					if(id.equals(cover.id)){
						mCurPhotoBook.mEditWidth = cover.edit_width;
						mCurPhotoBook.mEditHeight = cover.edit_height;
						break;
					}
				}
			}
			
			// Background and layout versions are saved only after every phase has run, so a run
			// that is cancelled part way keeps the old versions and sets the flags again next
			// time.
			SharedPreferences.Editor editor = m_pref.edit();
			if(Background_Flag)
				editor.putInt(sBackground, mCurPhotoBook.m_Design.version);
			if(Layout_Flag)
				editor.putInt(sLayout, mLayoutInfo.version);
			editor.commit();	
			
			isSuccessed = true;
			
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			if(isCancelled()){
				return;
			}
			// Airo and cart callers get RESULT_OK and handle the next step themselves; otherwise
			// the page template is built here and the image selection screen is opened with the
			// layout info.
			if (isSuccessed) {
				txtUpdateName.setText("업데이트 완료");
				txtPercent.setText(100+"%");
				if(mFromAiro){
					setResult(RESULT_OK);
					finish();
					overridePendingTransition(0, 0);
				}
				else if(isFromCart){
					setResult(RESULT_OK);
					finish();
					overridePendingTransition(0, 0);
				}else{
					// The template and the book are passed to the next activity through static
					// fields before it is started.
					PhotoBookSelectImageActivity.mPageListTemplate = mCurPhotoBook.initPhotoBook(PhotoBookDesignUpdateActivity.this, true);
					Intent i = new Intent(PhotoBookDesignUpdateActivity.this, PhotoBookSelectImageActivity.class);					
					PhotoBookSelectImageActivity.mCurPhotoBook = mCurPhotoBook;
					i.putExtra("Layout", mLayoutInfo);
					i.putExtra("Product_Name", m_nProductName);
					startActivity(i);	
					finish();	
					overridePendingTransition(0, 0);					
				}				
			}else{
				// An Airo caller receives RESULT_CANCELED without a toast; the other callers see
				// the failure message before returning or going back to design selection.
				if(mFromAiro){
					setResult(RESULT_CANCELED);
					finish();
					overridePendingTransition(0, 0);
				}else{
					Toast.makeText(PhotoBookDesignUpdateActivity.this, "디자인 업데이트에 실패하였습니다.\n인테넷연결상태와 폰의 여유용량을 확인해주세요.", Toast.LENGTH_LONG).show();
					if(isFromCart){
						setResult(RESULT_CANCELED);
						finish();
					}else{
						Intent i = new Intent(PhotoBookDesignUpdateActivity.this, PhotoBookDesignSelectActivity.class);
						i.putExtra("Product", mCurPhotoBook.m_nProductType);
						i.putExtra("Product_Name", m_nProductName);
						startActivity(i);
						finish();	
						overridePendingTransition(0, 0);
						PhotoImageContents.selectedThumbIds.clear();
					}					
				}
			}
		}

		@Override
		protected void onProgressUpdate(Integer... progress) {
			// progress[0] is a phase code, progress[1] the steps done and progress[2] the phase
			// total; each phase restarts the bar from zero with its own maximum.
			mProgressBar.setMax(progress[2]);
			mProgressBar.setProgress(progress[1]);
			// doInBackground publishes only phase codes 1 (backgrounds), 2 (layouts) and 4 (shadow
			// files).
			switch(progress[0]){
				case 0:
					txtUpdateName.setText("커버레이아웃 업데이트중");
					break;
				case 1:
					txtUpdateName.setText("배경템플릿 업데이트중");
					break;
				case 2:
					txtUpdateName.setText("레이아웃 업데이트중");
					break;
				case 3: 
					txtUpdateName.setText("그리드 업데이트중");
					break;
				case 4:
					txtUpdateName.setText("썸네일 업데이트중");
					break;
				case 5:
					txtUpdateName.setText("업데이트 완료");
					break;
			}
			
			// Integer percentage, e.g. step 5 of 18 gives 500/18 = 27%. Every publish happens
			// inside a loop whose steps are counted in the total, so the divisor is at least 1.
			int nPos = progress[1] * 100 / progress[2];		
			txtPercent.setText(nPos + "%");
			txtCount.setText(progress[1]+"/"+progress[2]);
			// Feeds the watchdog; these are the only writes to checkType and checkProcVal.
			checkType = progress[0];	checkProcVal = progress[1];
		}
	}	
}
