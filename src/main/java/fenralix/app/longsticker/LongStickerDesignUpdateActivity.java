/*
 * Downloads a long-sticker product's design XML templates and its first icon, then moves on to
 * image selection. onCreate reads the product from the intent, starts a DesignUpdate background
 * task and starts a watchdog runnable on the UI thread. The task writes its latest progress into
 * checkType and checkProcVal. The watchdog compares these with the previous sample every 50
 * seconds and, if nothing moved, offers a retry dialog. On success the task opens the select-image
 * screen with the same product; on failure it shows a toast and returns to design selection.
 */
package fenralix.app.longsticker;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.view.Window;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import java.io.File;

import fenralix.app.BaseActivity;
import fenralix.app.R;
import fenralix.app.data.PhotoImageContents;
import fenralix.app.dialog.Confirm2Dlg;
import fenralix.app.dicabook.DesignInfo;
import fenralix.app.utils.GlobalConst;
import fenralix.app.utils.GlobalFunction;
import fenralix.app.utils.Utils;

public class LongStickerDesignUpdateActivity extends BaseActivity{
	SharedPreferences m_pref ;
	TextView txtUpdateName, txtPercent, txtCount;
	ProgressBar mProgressBar;
	LongStickerProductInfo mCurSticker;
	boolean isFromCart;

	/**
	 * The old* pair is the snapshot taken at the previous watchdog tick; checkType and
	 * checkProcVal are written by onProgressUpdate, and equal pairs mean no progress since that
	 * tick.
	 */
	int oldCheckType, checkType, oldCheckVal, checkProcVal;
	
	/**
	 * Delay between watchdog checks, in milliseconds.
	 */
	private int mInterval = 50000;
	private Handler mHandler;
	
	DesignUpdate update;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
	    super.onCreate(savedInstanceState);
	    
	    requestWindowFeature(Window.FEATURE_NO_TITLE); 
	    getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
	    setContentView(R.layout.design_update);
	    
	    m_pref = getSharedPreferences("fenralix_photo", MODE_PRIVATE);
	    
	    mCurSticker = (LongStickerProductInfo) getIntent().getSerializableExtra("LongSticker");
	    isFromCart = getIntent().getBooleanExtra("fromcart", false);
	    
	    txtUpdateName = (TextView) findViewById(R.id.txtUpdateName);
	    txtPercent = (TextView) findViewById(R.id.txtPercent);
	    txtCount = (TextView) findViewById(R.id.txtCount);
	    mProgressBar = (ProgressBar) findViewById(R.id.progressBar);
	    
	    update = new DesignUpdate();
	    update.execute();
	    
	    // The -1 baseline can never equal a published progress value, so the immediate first check
	    // only records a baseline.
	    oldCheckType = -1; 
	    oldCheckVal = -1;
	    checkStartFlag = true;
	    mHandler = new Handler();
	    startRepeatingTask();
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		stopRepeatingTask();
		if(update != null)
			update.cancel(true);
	}
	
	/**
	 * While true, the watchdog's finally block reposts itself; clearing it stops a run already in
	 * progress from rescheduling.
	 */
	Boolean checkStartFlag = false;
	void startRepeatingTask() {
		checkStartFlag = true;
	    // Runs synchronously the first time, so the baseline is taken right away and the next
	    // check comes one interval later.
	    mStatusChecker.run(); 
	}

	void stopRepeatingTask() {
	    mHandler.removeCallbacks(mStatusChecker);
	    checkStartFlag = false;
	}
	
	// Periodically checks whether the update progress has stalled and offers a retry
	Runnable mStatusChecker = new Runnable() {
        @Override 
        public void run() {
        	try{
        		// Example: no progress published yet leaves checkType and checkProcVal at 0. The
        		// first tick stores 0/0, and 50 seconds later the values still match, so the
        		// dialog appears.
        		if(oldCheckType == checkType && checkProcVal == oldCheckVal){
    	            final Confirm2Dlg Dlg;
    	            Dlg = new Confirm2Dlg(LongStickerDesignUpdateActivity.this, "네트워크 연결 상태가 원활하지 않습니다.\n재시도 하시겠습니까?", "예", "아니오");
    	            Dlg.show();
    	            
    	            // Polling stops while the dialog is open, so a second stall dialog cannot
    	            // stack on top of it.
    	            stopRepeatingTask();
    	            
	                Dlg.setOnDismissListener(new DialogInterface.OnDismissListener() {
    	    			@Override
    	    			public void onDismiss(DialogInterface dialog) {
    	    				if(Dlg.mIsDirty==true){	//예 눌렀을때
                                
    	    					// Retry cancels any unfinished task, starts a fresh one, resets
    	    					// the baseline to -1 and restarts the watchdog.
    	    					runOnUiThread(new Runnable() {
    	    	    	    		public void run() {
    	    	    	    			if((update != null) && (update.getStatus() != AsyncTask.Status.FINISHED))
    	    	    	    				update.cancel(true);
    	    	    	    			
    	    	    	    			update = new DesignUpdate();
    	    	    	    			update.execute();
    	    	    	    			oldCheckType = -1; 
    	    	    	    		    oldCheckVal = -1;
    	    	    	    		    
    	    	    	    		    startRepeatingTask();
    	    	    	    		}
    	    	    	    	});
    	    				}
    	    				else{	//아니요 눌렀을때
    	    					// Declining leaves for design selection, cancels the task and
    	    					// clears the selected thumbnail ids.
    	    					Intent intent = new Intent(LongStickerDesignUpdateActivity.this, LongStickerDesignSelectActivity.class);
	    	    	   			startActivity(intent);
	    	    	   			finish();
	    	    	   			overridePendingTransition(0, 0);
	    	    	   			update.cancel(true);
	    	    	   			PhotoImageContents.selectedThumbIds.clear();
    	    				}
    	    			}
    	    		});
        		}
        		
            	// The baseline is updated even in the stall branch, but it is reset to -1 if the
            	// user retries.
            	oldCheckType = checkType;
            	oldCheckVal = checkProcVal;	
            	
        	}finally{
        		// After a stall, stopRepeatingTask has already cleared the flag, so nothing is
        		// reposted until a retry restarts the watchdog.
        		if(checkStartFlag)
        			mHandler.postDelayed(mStatusChecker, mInterval);
        	}
        }
    };
    
	private class DesignUpdate extends AsyncTask<Void, Integer, Void>{
		/**
		 * Set only at the very end of doInBackground, so any early return or cancellation leads to
		 * the failure branch.
		 */
		private boolean isSuccessed = false;
		@Override	protected void onPreExecute() {
			mProgressBar.setMax(100);
			mProgressBar.setProgress(0);
		}
			
		@Override
		protected Void doInBackground(Void... params){
			final SharedPreferences.Editor editor = m_pref.edit();
			
			//디자인템플릿 다운로드
			String localDir;
			String server = Utils.getServer(LongStickerDesignUpdateActivity.this) + "/download/longsticker_s1/xml/";
			String icon_server = Utils.getServer(LongStickerDesignUpdateActivity.this);
			
			GlobalFunction.MakeDirectory(GlobalConst.LOCAL_LONGSTICKER_DIR);
			localDir = GlobalConst.LOCAL_LONGSTICKER_XML_DIR;		
			GlobalFunction.MakeDirectory(localDir);
					
			int cnt = 0;
			int length = mCurSticker.m_DesignList.size();
		
			// Each design is fetched again when its server version is newer than the stored one,
			// or when its XML file is missing locally.
			for(int i=0; i<mCurSticker.m_DesignList.size(); i++){
				DesignInfo newDesign = mCurSticker.m_DesignList.get(i);
				String key1 = "LongStickerVersion_" + newDesign.book_content;
				// The default of 0 means a design never stored before is downloaded whenever its
				// version is positive.
				int oldVersion = m_pref.getInt(key1, 0);
				String file = newDesign.items.get(0).layout_xml;

				File xmlfile = new File(localDir + file);
								
				if((newDesign.version > oldVersion) || (xmlfile.exists() == false)){
					String xml_url = server + file;
					// Spaces in file names are percent-encoded before the request.
					if(xml_url.contains(" "))
						xml_url = xml_url.replaceAll(" ", "%20");
					Utils.downloadFile(xml_url, localDir + file);
					// A download counts as done only if the file exists and is non-empty. The
					// version is saved only after that check, so a failed design is retried on the
					// next run.
					if(!xmlfile.exists() || xmlfile.length() == 0)
						return null;
					editor.putInt(key1, newDesign.version);
					editor.commit();	
				}
								
				int progress = 0;
				// Stage 0 is the only stage published here. For three designs the calls are
				// (0,1,3), (0,2,3) and (0,3,3).
				publishProgress(progress, ++cnt, length);
										
				// Cancellation is noticed only between designs, not during a download.
				if(isCancelled()) return null;
			}
			
			//장식스티커 페이지 템플릿 생성
			LongStickerSelectImageActivity.mPageListTemplate = mCurSticker.initLongSticker(LongStickerDesignUpdateActivity.this);
			
			//아이콘 다운로드
			localDir = GlobalConst.LOCAL_LONGSTICKER_ICON_DIR;
			GlobalFunction.MakeDirectory(localDir);
			
			// Only the first icon frame of the first page template is fetched. It is fetched only
			// when missing, with no version check.
			if(LongStickerSelectImageActivity.mPageListTemplate.get(0).mListIconFrame.size() > 0){
				String file = LongStickerSelectImageActivity.mPageListTemplate.get(0).mListIconFrame.get(0).filename;
				
				File iconfile = new File(localDir + file);
				if(iconfile.exists() == false){
					String icon_url = icon_server + "/download/longsticker_s1/icon/" + file;
					if(icon_url.contains(" "))
						icon_url = icon_url.replaceAll(" ", "%20");
					Utils.downloadFile(icon_url, localDir + file);
					if(!iconfile.exists() || iconfile.length() == 0)
						return null;
				}
			}
		
			isSuccessed = true;
			return null;
		}
		
		@Override	protected void onPostExecute(Void result){
			// A cancelled task neither navigates nor shows a toast, because a retry or a
			// back-press already handled navigation.
			if(isCancelled()) return;
			
			if(isSuccessed){
				txtUpdateName.setText("업데이트 완료");
				txtPercent.setText("100%");
				
				Intent intent = new Intent(LongStickerDesignUpdateActivity.this, LongStickerSelectImageActivity.class);
				intent.putExtra("LongSticker", mCurSticker);
				startActivity(intent);
				finish();
				overridePendingTransition(0, 0);
			}
			else{
				Toast.makeText(LongStickerDesignUpdateActivity.this, 
						"디자인 업데이트에 실패하였습니다.\n인테넷연결상태와 폰의 여유용량을 확인해주세요.", Toast.LENGTH_LONG).show();
				Intent intent = new Intent(LongStickerDesignUpdateActivity.this, LongStickerDesignSelectActivity.class);
				startActivity(intent);
				finish();
				overridePendingTransition(0, 0);
				PhotoImageContents.selectedThumbIds.clear();
			}
		}
		
		@Override	protected void onProgressUpdate(Integer... progress){
			// The bar's maximum is the design count rather than 100. Percent uses integer
			// division, so 2 of 3 shows 66%.
			mProgressBar.setMax(progress[2]);
			mProgressBar.setProgress(progress[1]);
			
			switch(progress[0]){
			case 0:	txtUpdateName.setText("디자인템플릿 업데이트중");	break;
			case 1:	txtUpdateName.setText("레이아웃 업데이트중");	break;
			case 2:	txtUpdateName.setText("그리드 업데이트중");	break;
			case 3:	txtUpdateName.setText("업데이트 완료");	break;
			}
			
			int per = (progress[1] * 100)/progress[2];
			txtPercent.setText(String.valueOf(per+"%"));
			txtCount.setText(String.valueOf(progress[1] + "/" + progress[2]));
			
			// Stored for the watchdog's stall comparison.
			checkType = progress[0];
			checkProcVal = progress[1].intValue();
		}
		
	}
	
	/**
	 * Asks before abandoning the update. Only the affirmative answer cancels the task; otherwise
	 * the download keeps running.
	 */
	@Override	public void onBackPressed(){
	    final Confirm2Dlg Dlg;
	    Dlg = new Confirm2Dlg(this, "업데이트를 취소하고\n디자인 선택으로 이동하시겠습니까?", "예", "아니오");
	    Dlg.show();
	    
	    Dlg.setOnDismissListener(new DialogInterface.OnDismissListener() {
			@Override
			public void onDismiss(DialogInterface dialog) {
				// The dismissed dialog is cast back to Confirm2Dlg to read which button closed it.
				if(((Confirm2Dlg)dialog).mIsDirty==true){	//예 눌렀을때
					Intent intent = new Intent(LongStickerDesignUpdateActivity.this, LongStickerDesignSelectActivity.class);
		   			startActivity(intent);
		   			finish();
		   			overridePendingTransition(0, 0);
		   			update.cancel(true);
		   			PhotoImageContents.selectedThumbIds.clear();
				}
			}
		});
	}	
}
