/*
 * Shows a progress screen while a background AsyncTask prepares a photo frame product, then opens
 * PhotoFrameEditActivity. onCreate reads the frame from the intent, plus the URL and file lists
 * unless coming from the cart. It then starts MakeProduct and a watchdog Runnable that, every 50
 * seconds, compares the last published stage and shown percent with the values from its previous
 * run. If neither changed, the watchdog stops and asks whether to retry: a true mIsDirty restarts
 * both the task and the watchdog, otherwise the screen leaves for the cart or design selection.
 * The task and the watchdog share checkType and checkProcVal, both written on the main thread.
 */
package fenralix.app.newphotoframe;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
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
import fenralix.app.utils.Utils;

public class PhotoFrameMakeProductActivity extends BaseActivity {

	NewPhotoFrameInfo mPhotoFrame;
	boolean m_bFrom_Cart =false;
	TextView txtUpdateName, txtCount, txtPercent; 
	ProgressBar mProgressBar;
	/**
	 * Parallel lists: the i-th URL is saved to the i-th file path.
	 */
	ArrayList<String> Url_List = new ArrayList<String>();
	ArrayList<String> File_Path = new ArrayList<String>(); 
	MakeProduct makeProduce;
	private Handler mHandler;
	/**
	 * checkType and checkProcVal are the latest stage and shown percent. The old values are what
	 * the watchdog saw on its previous run.
	 */
	int checkType,oldCheckType;
	int checkProcVal, oldCheckVal;
	Boolean checkStartFlag = false;
	/**
	 * Watchdog period in milliseconds: a stage and percent unchanged between two runs 50 seconds
	 * apart trigger the retry dialog.
	 */
	private int mInterval = 50000;

	LayoutInfo mLayoutInfo;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);		
		getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));	
		setContentView(R.layout.make_newcalendar);
		mPhotoFrame = (NewPhotoFrameInfo) getIntent().getSerializableExtra("PhotoFrame");
		m_bFrom_Cart = getIntent().getBooleanExtra("fromcart",false);
		if(!m_bFrom_Cart){
			Url_List = (ArrayList<String>) getIntent().getSerializableExtra("Url_List");
			File_Path = (ArrayList<String>) getIntent().getSerializableExtra("File_Path");
		}
		
		txtUpdateName = (TextView) findViewById(R.id.txtUpdateName);
		txtCount = (TextView) findViewById(R.id.txtCount);
		mProgressBar = (ProgressBar) findViewById(R.id.progressBar);
		txtPercent = (TextView) findViewById(R.id.txtPercent);

		makeProduce = new MakeProduct();
		makeProduce.execute(); 

		// -1 never equals a real stage or percent, so the immediate first watchdog run only
		// records the current values and cannot show the dialog.
		oldCheckType = -1;
		oldCheckVal = -1;
		checkStartFlag = true;
		mHandler = new Handler();
		startRepeatingTask();
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		// Removes pending watchdog runs so none fires after the activity is destroyed.
		stopRepeatingTask();
	}
	
	Runnable mStatusChecker = new Runnable() {
	    @Override 
	    public void run() {
	    	try {
	    		// The dialog only shows when both stage and percent are unchanged. A change in
	    		// either one just updates the stored values below.
	    		if(oldCheckType == checkType) {
					if(checkProcVal == oldCheckVal) {
						Confirm2Dlg Dlg=new Confirm2Dlg(PhotoFrameMakeProductActivity.this, "네트워크 연결 상태가 원활하지 않습니다.\n재시도 하시겠습니까?","예","아니오");
		                Dlg.show();
		                // Stopping clears checkStartFlag before the finally block runs, so the
		                // watchdog does not repost itself while the dialog is open.
		                stopRepeatingTask();
		                
		                Dlg.setOnDismissListener(new DialogInterface.OnDismissListener() {
							public void onDismiss(DialogInterface dialog) 
							{
								if(Dlg.mIsDirty)
								{
									runOnUiThread(new Runnable(){
									public void run() {
										// A still-running task is cancelled before a new one
										// starts, because an AsyncTask instance can only execute
										// once. The old values go back to -1 so that the restarted
										// watchdog's first run cannot fire the dialog again right
										// away.
										if(makeProduce != null && makeProduce.getStatus() != AsyncTask.Status.FINISHED)
											makeProduce.cancel(true);
										makeProduce = new MakeProduct();
										makeProduce.execute();
										oldCheckType = -1;
										oldCheckVal = -1;
										startRepeatingTask();
									}});
								}
								else{
									// The cart path returns to CartActivity. The other path
									// returns to design selection with the product type and clears
									// the shared PhotoImageContents.selectedThumbIds.
									if(m_bFrom_Cart){
										Intent intent = new Intent(PhotoFrameMakeProductActivity.this, CartActivity.class);
										makeProduce.cancel(true);
										startActivity(intent);
										finish();
										overridePendingTransition(0, 0);
									}
									else{
										Intent intent = new Intent(PhotoFrameMakeProductActivity.this, PhotoFrameDesignSelectActivity.class);
										intent.putExtra("Product", mPhotoFrame.m_nProductType);
										startActivity(intent);
										finish();
										overridePendingTransition(0, 0);
										
										makeProduce.cancel(true);
										PhotoImageContents.selectedThumbIds.clear();
									}
								}
								
									
							}							
						});// dialog
					}
					
				}
				
				oldCheckType = checkType;
				oldCheckVal = checkProcVal;
	    	} finally {	    		
	    		// Reposting in finally keeps the watchdog running even if the check throws, for as
	    		// long as checkStartFlag is set.
	    		if(checkStartFlag)
	    			mHandler.postDelayed(mStatusChecker, mInterval);
			}
	    }
	};

	void startRepeatingTask() {
		checkStartFlag = true;
		// The first check runs at once on the calling thread. Later checks arrive through mHandler
		// every mInterval milliseconds.
		mStatusChecker.run(); 
	}

	void stopRepeatingTask() {
		// Removing callbacks alone would not stop a run already in progress from reposting in its
		// finally block, so the flag is cleared as well.
		mHandler.removeCallbacks(mStatusChecker);
		checkStartFlag = false;
	}
	
	@Override
	public void onBackPressed() 
	{
		// Back does not leave directly. Only when dlg.mIsDirty is true on dismissal is the task
		// cancelled and design selection opened; otherwise the task keeps running.
		final Confirm2Dlg dlg = new Confirm2Dlg(this, "상품만들기를 취소하고\n디자인 선택으로 이동하시겠습니까?","예","아니오");
		dlg.show();
		dlg.setOnDismissListener(new DialogInterface.OnDismissListener() {
			public void onDismiss(DialogInterface dialog) 
			{
				if(dlg.mIsDirty)
				{
					Intent intent = new Intent(PhotoFrameMakeProductActivity.this, PhotoFrameDesignSelectActivity.class);
					intent.putExtra("Product", mPhotoFrame.m_nProductType);
					startActivity(intent);
					finish();
					overridePendingTransition(0, 0);

					makeProduce.cancel(true);
					PhotoImageContents.selectedThumbIds.clear();
				}
			}							
		});// dialog
	}

	/**
	 * Progress is published as (stage, step, count), with stage 0 for SNS image downloads and 1
	 * for the layout step. onProgressUpdate turns this into a target percent, and mTimerHandler
	 * animates the shown percent toward it.
	 */
	private class MakeProduct extends AsyncTask<Void, Integer, Void> {
		private boolean isSuccessed = false;
		private int nCount = 0;
		private int mCurProgress = 0;
		private int mCurPercent = 0;
		private int mLastPercent = 0;

		/**
		 * Both handlers bind to the looper of the thread that creates the task, which is the main
		 * thread in onCreate and in the retry Runnable, so their callbacks may touch views.
		 */
		private final Handler mShowPercentHandler = new Handler(new Handler.Callback() {
			@Override
			public boolean handleMessage(Message msg) {
				if (msg.what == 0) {
					mProgressBar.setProgress(mCurPercent);
					txtPercent.setText(mCurPercent + "%");
					// The watchdog sees the animated percent, so a bar that is still moving counts
					// as progress.
					checkProcVal = mCurPercent;
				}
				return true;
			}
		});
		
		private final Handler mTimerHandler = new Handler(new Handler.Callback() {
			@Override
			public boolean handleMessage(Message msg) {
				// Moves the shown percent one step per 10 ms toward the target, so 0 to 100 takes
				// about a second. It reposts itself on every tick until the task ends or is cancelled.
				if (mCurPercent < mLastPercent) {
					mCurPercent++;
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

		protected Void doInBackground(Void... url) {
			
			// Starts the percent animation. The message is handled on the main thread even though
			// this method runs on the worker thread.
			mTimerHandler.sendEmptyMessageDelayed(0, 3);
			if(!m_bFrom_Cart){
				if (Url_List.size() > 0) {
					//////////////////////////////////////////////////////////////////////
					// 기존 SNS계정에서 이미지 다운로드
					nCount = File_Path.size();
					mCurProgress = 0;
					for (int i = 0; i < nCount; i++) {
						publishProgress(0,++mCurProgress, nCount);
						if (isCancelled())
							return null;
						Utils.downloadImage_with_Get(Url_List.get(i), File_Path.get(i));
					}
				}
			}
			
			// Constructing the parser downloads and parses both XML files here, on the worker
			// thread.
			PhotoFrameDesignServerXML server = new PhotoFrameDesignServerXML(PhotoFrameMakeProductActivity.this,mPhotoFrame.m_nProductType);
			
			// From the cart, the design is found by book_content among the filtered server
			// designs. The first match wins, and if nothing matches, m_Design keeps its earlier
			// value.
			if(m_bFrom_Cart){
				for(DesignInfo item : server.mAllServerDesignInfos){
					if(item.book_content.equals(mPhotoFrame.m_sDesign_BookContent)){
						mPhotoFrame.m_Design = item;
						break;
					}
				}
			}
			//////////////////////////////////////////////////////////////////////
			// 상품관련 레이아웃파일 다운로드
			nCount = 1;
			mCurProgress = 0;
	
			//레이아웃 파일 다운로드
			PhotoFrameEditActivity.mPageTemplate = mPhotoFrame.initPhotoFrame(PhotoFrameMakeProductActivity.this);
	
			
			String layout_path = GlobalConst.PHOTOFRAME_LAYOUT_PATH;
			
			String bkn = PhotoFrameEditActivity.mPageTemplate.getBackgroundImageName();
			File f_bk = null;
			f_bk = new File(layout_path + bkn);
			// A background image already in the layout folder is reused and not downloaded again.
			if(!f_bk.exists()&&bkn!=null){
				Utils.downloadFile(Utils.getServer(PhotoFrameMakeProductActivity.this) + "/download/lineframe_s1/background/" + bkn,
						 layout_path + bkn);
			}
		
			// 다운로드 프로그래스바를 위해 만든 퍼센트
			publishProgress(1,++mCurProgress, nCount);
	
			if (isCancelled())
				return null;
	
			if (isCancelled())
				return null;
	
			return null;
		}

		
		protected void onPostExecute(Void result) {
			if (isCancelled())
				return;

			// Passes the frame and the cart flag to the edit screen, then finishes this activity
			// so that back does not return to the progress screen.
			mProgressBar.setProgress(100);
			Intent intent = new Intent(PhotoFrameMakeProductActivity.this, PhotoFrameEditActivity.class);
			intent.putExtra("PhotoFrame", mPhotoFrame);
			intent.putExtra("fromcart", m_bFrom_Cart);
			startActivity(intent);
			finish();
			overridePendingTransition(0, 0);
		}

		protected void onProgressUpdate(Integer... progress) {
			if(progress[0]!=0)
				txtUpdateName.setText("회원님만의 상품을 만들고 있습니다.");
			else
				txtUpdateName.setText("SNS이미지를 다운받고 있습니다.");
	
			// Integer division, e.g. 2 of 3 gives 66. progress[2] is never 0, because updates are
			// only published with a count of at least 1. A stage's first step restarts the bar
			// from 0.
			if (progress[1] == 1)
				mCurPercent = 0;
			mLastPercent = (progress[1] * 100) / progress[2];
			txtCount.setText(progress[1] + "/" + progress[2]);
			mShowPercentHandler.sendEmptyMessage(0);
			// The stage is recorded for the watchdog, so a change of stage alone counts as
			// progress.
			checkType = progress[0];
		}
	}
}
