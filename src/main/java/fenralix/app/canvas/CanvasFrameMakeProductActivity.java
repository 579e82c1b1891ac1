/*
 * Runs the preparation screen shown before canvas editing. A background task downloads the user's
 * images, picks the server design for cart orders, builds the shared page template and fetches the
 * background, icon and shadow files, then opens the editor. Progress goes through publishProgress
 * into a smoothed percentage that a 10 ms timer raises one point at a time. A 50-second watchdog
 * samples checkType and checkProcVal, which that progress path writes; if neither has changed, it
 * stops itself and asks whether to restart the task or leave.
 */
package fenralix.app.canvas;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Window;
import android.widget.ProgressBar;
import android.widget.TextView;

import java.io.File;
import java.util.ArrayList;

import fenralix.app.BaseActivity;
import fenralix.app.CartActivity;
import fenralix.app.R;
import fenralix.app.data.PhotoImageContents;
import fenralix.app.dialog.Confirm2Dlg;
import fenralix.app.dicabook.DesignInfo;
import fenralix.app.general.LayoutInfo;
import fenralix.app.utils.GlobalConst;
import fenralix.app.utils.GlobalFunction;
import fenralix.app.utils.Utils;

public class CanvasFrameMakeProductActivity extends BaseActivity {
	
	/**
	 * When true, the URL and path lists are not read from the intent, the design is looked up
	 * again from the server list, and declining a retry returns to the cart.
	 */
	boolean m_bFrom_Cart = false;
	
	ArrayList<String> Url_List = new ArrayList<String>();
	ArrayList<String> File_Path = new ArrayList<String>();
	CanvasFrameInfo mCanvasFrame;
	LayoutInfo mLayoutInfo;
	ProgressBar mProgressBar;
	TextView txtUpdateName, txtCount,txtPercent;
	MakeProduct makeProduce;
	
	/**
	 * The watchdog keeps the previous sample here; -1 cannot equal a phase or percent, so after a
	 * reset the first check never reports a stall.
	 */
	int oldCheckType, oldCheckVal;
	int checkType, checkProcVal;
	Boolean checkStartFlag = false;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
		
		setContentView(R.layout.make_newcalendar);
		
		mCanvasFrame = (CanvasFrameInfo)getIntent().getSerializableExtra("CanvasFrame");
		m_bFrom_Cart = getIntent().getBooleanExtra("fromcart", false);
		
		if(!m_bFrom_Cart){
			Url_List = (ArrayList<String>)getIntent().getSerializableExtra("Url_List");
			File_Path = (ArrayList<String>)getIntent().getSerializableExtra("File_Path");
		}
		
		txtUpdateName = (TextView) findViewById(R.id.txtUpdateName);
		txtCount = (TextView) findViewById(R.id.txtCount);
		mProgressBar = (ProgressBar) findViewById(R.id.progressBar);
		txtPercent = (TextView) findViewById(R.id.txtPercent);
		
		makeProduce = new MakeProduct();
		makeProduce.execute();
		
		// The reset happens before the watchdog starts because its first run is immediate and
		// compares against these values.
		oldCheckType = -1; oldCheckVal = -1;
		checkStartFlag = true;
		mHandler = new Handler();
		startRepeatingTask();
	}
	@Override
    public void onDestroy() {
        super.onDestroy();
        // This removes the pending check, so the watchdog cannot show a dialog after the activity
        // is gone.
        stopRepeatingTask();
    }

    private Handler mHandler;

    /**
     * The first check runs synchronously on the caller's thread, and each later one is posted
     * mInterval ms after the previous one.
     */
    void startRepeatingTask() {
    	checkStartFlag = true;
        mStatusChecker.run();
    }

    void stopRepeatingTask() {
        mHandler.removeCallbacks(mStatusChecker);
        checkStartFlag = false;
    }

    private int mInterval = 50000; // 50000ms
    Runnable mStatusChecker = new Runnable() {
        @Override 
        public void run() {
          try {
        	  
        	  // A stall means the phase and the shown percent are both the same as 50 s ago. For
        	  // example, 1 and 40 at two checks in a row trigger the dialog.
        	  if(oldCheckType == checkType && checkProcVal == oldCheckVal){
        		  Confirm2Dlg Dlg = new Confirm2Dlg(CanvasFrameMakeProductActivity.this, "네트워크 연결 상태가 원활하지 않습니다.\n재시도 하시겠습니까?", "예", "아니오");
                  Dlg.show();
                  // The watchdog stops before the finally block runs, so checkStartFlag is false
                  // and nothing is reposted while the dialog is open.
                  stopRepeatingTask();
                  Dlg.setOnDismissListener(new DialogInterface.OnDismissListener() {
						public void onDismiss(DialogInterface arg0) {
							if(Dlg.mIsDirty){
								runOnUiThread(new Runnable(){
									public void run() {
										// The old task is cancelled first so two downloaders do
										// not run at once. The new task gets fresh progress
										// handlers and counters.
										if (makeProduce != null && makeProduce.getStatus() != AsyncTask.Status.FINISHED)
											makeProduce.cancel(true);
										makeProduce = new MakeProduct();
										makeProduce.execute();
										// The stored sample is cleared so the restarted watchdog's
										// immediate run does not count the frozen values as
										// another stall.
										oldCheckType = -1; oldCheckVal = -1;
										startRepeatingTask();
									}
								});
								
							}else{
								// Declining returns to where the flow started: the cart for cart
								// orders, otherwise design selection with the photo selection
								// cleared.
								if(m_bFrom_Cart){
				                    Intent intent = new Intent(CanvasFrameMakeProductActivity.this, CartActivity.class);
				                    startActivity(intent);
				                    finish();
				                    overridePendingTransition(0, 0);
				                    makeProduce.cancel(true);
				                }else{
				                    Intent intent = new Intent(CanvasFrameMakeProductActivity.this, CanvasFrameDesignSelectActivity.class);
				                    intent.putExtra("Product", mCanvasFrame.m_nProductType);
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
        	  oldCheckType = checkType; oldCheckVal = checkProcVal;
          } finally {
            // The check is rescheduled only while the watchdog is active, and the finally block
            // still runs if building the dialog throws.
            if(checkStartFlag){
            	mHandler.postDelayed(mStatusChecker, mInterval);
            }
          }
        }
      };
	
	/**
	 * Each phase resets mCurProgress and sets nCount before it publishes (phase, step, total).
	 * These handlers are created when the task is constructed on the UI thread, so their callbacks
	 * run there.
	 */
	private class MakeProduct extends AsyncTask<Void, Integer, Void>{
		private boolean isSuccessed = false;
		private int nCount = 0;
		private int mCurProgress = 0;
		private int mCurPercent = 0, mLastPercent = 0;
		private final Handler mShowPercentHandler = new Handler(new Handler.Callback() {
			
			@Override
			public boolean handleMessage(Message msg) {
				// Message 0 shows the current smoothed percent and feeds it to the watchdog.
				// Message 1 restarts the display from 0 when a phase begins.
				if (msg.what == 0){
					mProgressBar.setProgress(mCurPercent);
					txtPercent.setText(mCurPercent+"%");
					checkProcVal = mCurPercent;
				} else if (msg.what == 1){
					mCurPercent = 0;
				}
				return true;
			}
		});
		/**
		 * This timer re-posts itself every 10 ms until the task is cancelled or finished. Each
		 * tick moves mCurPercent one point toward mLastPercent, so a jump from 0 to 50 is shown
		 * over about 50 ticks.
		 */
		private final Handler mTimerHandler = new Handler (new Handler.Callback() {
			
			@Override
			public boolean handleMessage(Message msg) {
				if (mCurPercent < mLastPercent)
				{
					mCurPercent = mCurPercent +1;
					mShowPercentHandler.sendEmptyMessage(0);
				}
				if (!isCancelled() && getStatus() != AsyncTask.Status.FINISHED)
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
		protected Void doInBackground(Void... params) {
			
			int nNowStatus = 0;
			
			// Starts the smoothing timer loop before any download begins.
			mTimerHandler.sendEmptyMessageDelayed(0, 3);
			
			if(!m_bFrom_Cart){
				if(Url_List.size() > 0){
					// The loop runs to File_Path's size and reads Url_List at the same index, so
					// the two lists must be parallel, with Url_List at least as long.
					nCount = File_Path.size(); mShowPercentHandler.sendEmptyMessage(1); mCurProgress = 0;
					for(int i = 0; i < nCount; i++)
					{
						publishProgress(nNowStatus, ++mCurProgress, nCount);
						if (isCancelled())	return null;
						String strURL = Url_List.get(i);
						String strFileName = File_Path.get(i);
						Utils.downloadImage_with_Get(strURL, strFileName);
					}
				}
			}
			// 서버 템플릿
			CanvasFrameDesignServerXML serverDesigns = new CanvasFrameDesignServerXML(CanvasFrameMakeProductActivity.this);
			// Cart orders carry only the design's content and size keys. The first server design
			// that matches both replaces m_Design; with no match, the deserialized design is kept.
			if (m_bFrom_Cart)
			{
				for (DesignInfo design:serverDesigns.mAllServerDesignInfos)
				{
					if (design.book_content.equals(mCanvasFrame.m_sDesign_BookContent) && design.book_size.equals(mCanvasFrame.m_BookSize))
					{
						mCanvasFrame.m_Design = design;
						break;
					}
				}
			}
			
			// 레이아웃 XML 읽기, 배경 이미지 다운로드
			nCount = 1; mShowPercentHandler.sendEmptyMessage(1); mCurProgress = 0;
			// The template is stored in the editor's static field, so the editor opened afterwards
			// uses this instance.
			CanvasFrameEditActivity.mPageTemplate = mCanvasFrame.initCanvasFrame(CanvasFrameMakeProductActivity.this);
			// One step for the background plus one per icon. With 4 icons, nCount is 5, the
			// background reports 1/5 and the icons report 2/5 to 5/5.
			nCount += CanvasFrameEditActivity.mPageTemplate.mListIconFrame.size();
			
			String folderName = GlobalConst.CANVAS_XML_DIR;
			GlobalFunction.MakeDirectory(folderName);
			
			String backgroundImage = CanvasFrameEditActivity.mPageTemplate.getBackgroundImageName();
    		File backgroundFile = new File(folderName+backgroundImage);
    		// The background and icons are downloaded only when the file is missing, so cached
    		// files are reused whatever their age.
    		if (!backgroundFile.exists())
    		{
    			Utils.downloadFile( Utils.getServer(CanvasFrameMakeProductActivity.this) + "/download/canvas/xml/"+backgroundImage, folderName+backgroundImage);
    		}
    		nNowStatus = 1;
			publishProgress(nNowStatus, ++mCurProgress, nCount);
			if (isCancelled())	return null;
			
			// 아이콘 이미지 다운로드
			folderName = GlobalConst.CANVAS_ICON_DIR;
			GlobalFunction.MakeDirectory(folderName);
			
			for (int i=0; i<CanvasFrameEditActivity.mPageTemplate.mListIconFrame.size(); i++)
			{
				String iconImage = CanvasFrameEditActivity.mPageTemplate.mListIconFrame.get(i).filename;
				File iconFile = new File(folderName+iconImage);
	    		if (!iconFile.exists())
	    		{
	    			Utils.downloadFile(Utils.getServer(CanvasFrameMakeProductActivity.this) + "/download/canvas/icon/"+iconImage, folderName+iconImage);
	    		}
	    		nNowStatus = 1;
				publishProgress(nNowStatus, ++mCurProgress, nCount);
				if (isCancelled())	return null;
			}
			
			SharedPreferences pref = getSharedPreferences("fenralix_photo", MODE_PRIVATE);
			
			CanvasFrameSubXmlServer downloadFiles = new CanvasFrameSubXmlServer(CanvasFrameMakeProductActivity.this);
			// 쉐도우 이미지 파일 다운로드
			nCount = downloadFiles.mDownloadFilesInfos.files.size(); mCurProgress = 0;
			folderName = GlobalConst.CANVAS_SDHADOW_DIR;
			GlobalFunction.MakeDirectory(folderName);
			
			nNowStatus = 4;
			
			for (int i=0; i<nCount; i++)
			{
				String fileName = downloadFiles.mDownloadFilesInfos.files.get(i).name;
				File objFile = new File(folderName+fileName);
				// getInt defaults to 0, so a file with no recorded version is fetched when the
				// server version is positive. A file is also fetched again whenever the server
				// version is higher or the file has been deleted.
				if(pref.getInt(fileName, 0) < downloadFiles.mDownloadFilesInfos.files.get(i).version || !objFile.exists()) {
					Utils.downloadFile(Utils.getServer(CanvasFrameMakeProductActivity.this) + "/download/canvas/download/"+fileName, folderName+fileName);
					// The version is recorded only after the download call returns, and commit
					// writes it synchronously before the next file.
					SharedPreferences.Editor edit = pref.edit();
					edit.putInt(fileName, downloadFiles.mDownloadFilesInfos.files.get(i).version);
					edit.commit();
				}
				nNowStatus = 4;
				publishProgress(nNowStatus, ++mCurProgress, nCount);
				if (isCancelled())	return null;
			}
			
			return null;
		}
		@Override
		protected void onPostExecute(Void result) {
			// A cancelled task must not open the editor, because cancellation here always comes
			// from leaving the screen or restarting the task.
			if(isCancelled())	return;
	       
			mProgressBar.setProgress(100);
	        
			Intent intent = new Intent(CanvasFrameMakeProductActivity.this, CanvasFrameEditActivity.class);
			// The frame is passed on with any m_Design chosen for a cart order.
			intent.putExtra("CanvasFrame", mCanvasFrame);
			intent.putExtra("fromcart", m_bFrom_Cart);
			startActivity(intent);
			finish();
			overridePendingTransition(0, 0);
		}
		@Override
		protected void onProgressUpdate(Integer... values) {
			//0: SNS 이미지 다운, 1: 템플릿/아이콘, 4: 쉐도우
			if(values[0] != 0){
				txtUpdateName.setText("회원님만의 상품을 만들고 있습니다.");
			} else {
				txtUpdateName.setText("SNS이미지를 다운받고 있습니다.");
			}

			// Integer division truncates: step 2 of 3 gives 66, and 3 of 3 gives 100.
			mLastPercent = values[1]*100/values[2];
			
			txtCount.setText(values[1]+"/"+values[2]);
			mShowPercentHandler.sendEmptyMessage(0);
			
			// Only the phase is written here; checkProcVal follows the smoothed percent in the
			// display handler.
			checkType = values[0]; 
		}

	}
	
	@Override
    public void onBackPressed() {
        Confirm2Dlg dlg = new Confirm2Dlg(CanvasFrameMakeProductActivity.this, "상품만들기를 취소하고\n디자인 선택으로 이동하시겠습니까?", "예", "아니오");
        dlg.show();
        
        dlg.setOnDismissListener(new DialogInterface.OnDismissListener() {		
			@Override
			public void onDismiss(DialogInterface dialog)
			{
				Confirm2Dlg Dlg = (Confirm2Dlg)dialog;
				// Leaving is confirmed only when the dialog's dirty flag is set; otherwise the
				// task keeps running.
				if (Dlg.mIsDirty == true)
				{
					Intent intent = new Intent(CanvasFrameMakeProductActivity.this, CanvasFrameDesignSelectActivity.class);
					intent.putExtra("Product", mCanvasFrame.m_nProductType);
					startActivity(intent);
					finish();
					overridePendingTransition(0, 0);
					makeProduce.cancel(true);
					PhotoImageContents.selectedThumbIds.clear();
				}
			}
		});
    }
}
