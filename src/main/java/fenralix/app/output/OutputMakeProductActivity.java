/*
 * Shows a progress screen while a background task prepares a product for editing, then opens
 * OutputEditActivity with the results. For a new product the task first downloads the chosen
 * remote images; it then loads design data through OutputServerXML and fetches any missing
 * decoration, background and icon files. The task reports progress as (stage, done, total).
 * onProgressUpdate turns that into a target percent, and a timer handler moves the shown bar
 * toward it one point every 10 ms. A separate watchdog compares the stage and shown percent every
 * 50 seconds and, if neither moved, offers to restart the task or leave.
 */
package fenralix.app.output;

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
import fenralix.app.dicabook.DesignCategoryInfo;
import fenralix.app.dicabook.DesignInfo;
import fenralix.app.general.LayoutInfo;
import fenralix.app.utils.GlobalConst;
import fenralix.app.utils.GlobalFunction;
import fenralix.app.utils.Utils;

public class OutputMakeProductActivity extends BaseActivity {
	
    /**
     * True when launched from the cart; then the remote-image stage and the Layout extra are
     * skipped and the design is found by its book content.
     */
    boolean m_bFrom_Cart = false;
	ArrayList<DesignCategoryInfo> mDesignCategoryInfos = new ArrayList<DesignCategoryInfo>(); 
	ArrayList<DesignInfo> mDesignList = new ArrayList<DesignInfo>();
	/**
	 * Url_List and File_Path are parallel lists: entry n of Url_List is saved to entry n of
	 * File_Path. Both are read from the intent only for a new product.
	 */
	ArrayList<String> Url_List = new ArrayList<String>();
	ArrayList<String> File_Path = new ArrayList<String>();
	
	LayoutInfo mLayoutInfo;
	
	OutputInfo mCurOutput;
	
	TextView txtUpdateName;
	TextView txtCount;
	ProgressBar mProgressBar;
	TextView txtPercent;
	MakeProduct makeProduce;
	/**
	 * Background Task
	 */
	private class MakeProduct extends AsyncTask<Void, Integer, Void> {
		private boolean isSuccessed = false;
		private int nCount = 0;
		/**
		 * mCurProgress counts finished steps in the current stage and nCount is that stage's
		 * total; both are reset at the start of each stage.
		 */
		private int mCurProgress = 0;
		/**
		 * mLastPercent is the target from the latest progress report, while mCurPercent is what is
		 * shown and rises toward the target by at most one point per timer tick.
		 */
		private int mCurPercent = 0;
		private int mLastPercent = 0;
		
		/**
		 * Built on the main thread, so it may touch views: message 0 copies mCurPercent to the bar
		 * and label and records it in checkProcVal for the watchdog.
		 */
		private final Handler mShowPercentHandler = new Handler(new Handler.Callback() {
			@Override
			public boolean handleMessage(Message msg) {
				if (msg.what == 0) {
					mProgressBar.setProgress(mCurPercent);
					txtPercent.setText(mCurPercent + "%");					
					checkProcVal = mCurPercent;
				}
				
				return true;
			}
		});
		
		/**
		 * Self-rescheduling tick. Every 10 ms it raises the shown percent by one if below the
		 * target, so a jump from 20 to 50 is drawn over about 30 ticks. It stops rescheduling once
		 * the task is cancelled or finished; onDestroy also clears its queue.
		 */
		private final Handler mTimerHandler = new Handler(new Handler.Callback() {
			@Override
			public boolean handleMessage(Message msg) {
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
		
		@Override
		protected Void doInBackground(Void... arg0) {
			// Sent from the worker thread, but the handler delivers the tick on the main thread's
			// queue.
			mTimerHandler.sendEmptyMessageDelayed(0, 3);
			
			// SNS image download start....
			if (m_bFrom_Cart == false) {
				// Stage 0 downloads each remote image in order; cancellation is checked before
				// each download, so a restart stops between files.
				if (Url_List.size() > 0) {
					nCount = File_Path.size();
					mCurProgress = 0;
					for (int n = 0; n < nCount; n++) {
						publishProgress(0, ++mCurProgress, nCount);
						// Check interrupt
						if (isCancelled() == true) {
							return null;
						}
						Utils.downloadImage_with_Get(Url_List.get(n), File_Path.get(n));
					}
				}
			}
			
			// Loads the category and design lists for the product type; both are passed on to the
			// editor in onPostExecute.
			OutputServerXML mOutputServerXML = new OutputServerXML(OutputMakeProductActivity.this, mCurOutput.m_nProductType);
			mDesignCategoryInfos = mOutputServerXML.mDesignCategoryInfos;
			
			mDesignList = mOutputServerXML.mDesignList;
			
			// From the cart only the saved book content is known, so the matching DesignInfo is
			// found by comparing book_content. If none matches, m_Design keeps its earlier value.
			if (m_bFrom_Cart == true) {
				for (DesignInfo info : mOutputServerXML.mDesignList) {
					if (mCurOutput.m_sDesign_BookContent.equals(info.book_content)) {
						mCurOutput.m_Design = info;
						break;
					}
				}
			}
			
			// Deco Image Download
			String serverurl = Utils.getServer(OutputMakeProductActivity.this) + "/download/paper_fancy_s2/deco/";
			String localdirectory = GlobalConst.OUTPUT_DECO_PATH;
			GlobalFunction.MakeDirectory(localdirectory);
			// One step per design item. An empty deco_xml name is not downloaded but still counts
			// as a step, and files already on disk are not fetched again.
			nCount = mCurOutput.m_Design.items.size();
			mCurProgress = 0;
			for (int i = 0; i < mCurOutput.m_Design.items.size(); i++) {
				// Decoration Image
				String strFileName = mCurOutput.m_Design.items.get(i).deco_xml;
				File f1 = new File(localdirectory + strFileName);
				if (strFileName.equals("") == false) {
					if (f1.exists() != true) {
						Utils.downloadFile(serverurl + strFileName, localdirectory + strFileName);
					}
				}
				publishProgress(2, ++mCurProgress, nCount);
				if (isCancelled() == true) {
					return null;
				}
			}
			
			// Background and icon image download
			OutputEditActivity.mPageListTemplate = mCurOutput.initOutput(OutputMakeProductActivity.this, !m_bFrom_Cart);
			String backgroundurl = Utils.getServer(OutputMakeProductActivity.this) + "/download/paper_fancy_s2/background/";
			String background_path = GlobalConst.OUTPUT_BACKGROUND_PATH;
			String layout_path = GlobalConst.OUTPUT_LAYOUT_PATH;
			String deco1_path = GlobalConst.OUTPUT_DECO_PATH;
			
			GlobalFunction.MakeDirectory(background_path);
			GlobalFunction.MakeDirectory(layout_path);
			GlobalFunction.MakeDirectory(deco1_path);
			
			// The total is computed up front as one background per page plus all three icon lists.
			// Example: 2 pages with 3, 1 and 4 icons each give 2 + 16 = 18 steps.
			mCurProgress = 0;			
			nCount = OutputEditActivity.mPageListTemplate.size();
			OutputPageTemplate page;
			for (int i = 0; i < OutputEditActivity.mPageListTemplate.size(); i++) {
				page = OutputEditActivity.mPageListTemplate.get(i);
				nCount += page.mListBackgroundIconFrame.size();
				nCount += page.mListLayoutIconFrame.size();
				nCount += page.mListDecoIconFrame.size();
			}
			for (int i = 0; i < OutputEditActivity.mPageListTemplate.size(); i++) {
				page = OutputEditActivity.mPageListTemplate.get(i);
				
				// check background
				String strFileName = page.getBackgroundImageName();
				File f = new File(background_path + strFileName);
				if (f.exists() != true) {
					Utils.downloadFile(backgroundurl + strFileName, background_path + strFileName);
				}
				publishProgress(1, ++mCurProgress, nCount);
				if (isCancelled() == true) {
					return null;
				}
				
				// Background and layout icons report stage 2 and decoration icons stage 3. All
				// three lists download from the deco server folder into the deco directory.
				for (int j = 0; j < page.mListBackgroundIconFrame.size(); j++) {
					String filename = page.mListBackgroundIconFrame.get(j).filename;
					f = new File(deco1_path + filename);
					if (f.exists() != true) {
						Utils.downloadFile(serverurl + filename, deco1_path + filename);
					}
					publishProgress(2, ++mCurProgress, nCount);
					if (isCancelled() == true) {
						return null;
					}
				}
				for (int j = 0; j < page.mListLayoutIconFrame.size(); j++) {
					String filename = page.mListLayoutIconFrame.get(j).filename;
					f = new File(deco1_path + filename);
					if (f.exists() != true) {
						Utils.downloadFile(serverurl + filename, deco1_path + filename);
					}
					publishProgress(2, ++mCurProgress, nCount);
					if (isCancelled() == true) {
						return null;
					}
				}
				for (int j = 0; j < page.mListDecoIconFrame.size(); j++) {
					String filename = page.mListDecoIconFrame.get(j).filename;
					f = new File(deco1_path + filename);
					if (f.exists() != true) {
						Utils.downloadFile(serverurl + filename, deco1_path + filename);
					}
					publishProgress(3, ++mCurProgress, nCount);
					if (isCancelled() == true) {
						return null;
					}
				}
			}			
			return null;
		}
			
		/**
		 * Forces the bar to 100 and opens the editor with the output, the origin flag and the
		 * design data. finish() removes this screen, so going back from the editor does not return
		 * here.
		 */
		protected void onPostExecute(Void v) {
			if (isCancelled() == true) {
				return;
			}
			mProgressBar.setProgress(100);
			Intent myIntent = new Intent(OutputMakeProductActivity.this, OutputEditActivity.class);
			myIntent.putExtra("Output", mCurOutput);
			myIntent.putExtra("fromcart", m_bFrom_Cart);
			myIntent.putExtra("Category", mDesignCategoryInfos);
			myIntent.putExtra("DesignList", mDesignList);
			
			if (m_bFrom_Cart == false)
				myIntent.putExtra("Layout", mLayoutInfo);
			startActivity(myIntent);
			finish();
			overridePendingTransition(0, 0);
		}
		
		/**
		 * progress holds (stage, done, total). Stage 0 shows the download message and every other
		 * stage shows the making message. Step 1 resets the shown percent so each stage climbs
		 * from zero; step 3 of 12 sets the target to 3*100/12 = 25. The stage goes to checkType
		 * for the watchdog.
		 */
		protected void onProgressUpdate(Integer... progress) {
			if (progress[0] == 0)
				txtUpdateName.setText("SNS이미지를 다운받고 있습니다.");
			else
				txtUpdateName.setText("회원님만의 상품을 만들고 있습니다.");
			if (progress[1] == 1)
				mCurPercent = 0;
			mLastPercent = progress[1] * 100 / progress[2];
			txtCount.setText(progress[1] + "/" + progress[2]);
			mShowPercentHandler.sendEmptyMessage(0);
			checkType = progress[0];
		}
   }
    
    @Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		
		setContentView(R.layout.make_newcalendar);
		
		// Output and fromcart are read before the task starts because MakeProduct depends on both.
		mCurOutput = (OutputInfo)getIntent().getSerializableExtra("Output");
		m_bFrom_Cart = getIntent().getBooleanExtra("fromcart", false);
		
		if (m_bFrom_Cart == false) {
			mLayoutInfo = (LayoutInfo)getIntent().getSerializableExtra("Layout");
			Url_List = (ArrayList<String>) getIntent().getSerializableExtra("Url_List");
			File_Path = (ArrayList<String>) getIntent().getSerializableExtra("File_Path");
		}
		
		txtUpdateName = (TextView)findViewById(R.id.txtUpdateName);
		txtCount = (TextView)findViewById(R.id.txtCount);
		
		mProgressBar = (ProgressBar)findViewById(R.id.progressBar);
		txtPercent = (TextView)findViewById(R.id.txtPercent);
		
		makeProduce = new MakeProduct();
		makeProduce.execute();
		// The baseline starts at -1, so the first watchdog run, which happens at once, cannot
		// match real values and only records the starting state.
		oldCheckType = -1;
		oldCheckVal = -1;
		
		checkStartFlag = true;
		mHandler = new Handler();
		// Runs the watchdog once now; it then reposts itself every mInterval ms while
		// checkStartFlag is set.
		startRepeatingTask();
	}
    
    @Override
	public void onDestroy() {
		// Stops the watchdog and clears pending timer ticks so neither fires after the activity is
		// gone; the task itself is not cancelled here.
		super.onDestroy();
		stopRepeatingTask();
		if (makeProduce != null)
			makeProduce.mTimerHandler.removeCallbacksAndMessages(null);
	}
    
    private Handler mHandler;
    Boolean checkStartFlag = false;
    private int mInterval = 50000; // 50 seconds
    /**
     * checkType and checkProcVal are written by the task (stage and shown percent); the old pair
     * keeps their values from the previous watchdog run.
     */
    int oldCheckType, oldCheckVal, checkType, checkProcVal;
    Runnable mStatusChecker = new Runnable() {
        @Override 
        public void run() {
        	try
        	{
        		// If both the stage and the shown percent are unchanged over one interval, the
        		// watchdog stops and asks whether to retry.
        		if (oldCheckType == checkType) {
        			if (checkProcVal == oldCheckVal) {
        				Confirm2Dlg Dlg = new Confirm2Dlg(OutputMakeProductActivity.this, "네트워크 연결 상태가 원활하지 않습니다.\n재시도 하시겠습니까?", "예", "아니오");
        				Dlg.show();
        				stopRepeatingTask();
        				
        				Dlg.setOnDismissListener(new DialogInterface.OnDismissListener() {
        					@Override
        					public void onDismiss(DialogInterface dialog) {
        						final Confirm2Dlg Dlg2 = (Confirm2Dlg) dialog;
        						// mIsDirty means the user confirmed. Any unfinished task is
        						// cancelled and a new one reruns every stage, skipping files
        						// already on disk, with the baseline reset and the watchdog
        						// restarted. Otherwise the user goes back to the cart or to design
        						// selection.
        						if (Dlg2.mIsDirty) {
        							runOnUiThread(new Runnable() {
										@Override
										public void run() {
											if(makeProduce != null)
											{
												if(makeProduce.getStatus() != AsyncTask.Status.FINISHED)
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
        							if (m_bFrom_Cart == true) {
    									Intent myIntent = new Intent(OutputMakeProductActivity.this, CartActivity.class);
    									startActivity(myIntent);
    									finish();
    									overridePendingTransition(0, 0);
    									
    									makeProduce.cancel(true);
    								} else {
    									Intent myIntent = new Intent(OutputMakeProductActivity.this, OutputDesignSelectActivity.class);
    									myIntent.putExtra("Product", mCurOutput.m_nProductType);
    									
    									startActivity(myIntent);
    									finish();
    									overridePendingTransition(0, 0);
    									
    									makeProduce.cancel(true);
    									
    									// Clears the static selected-thumbnail list held in
    									// PhotoImageContents.
    									PhotoImageContents.selectedThumbIds.clear();
    								}
        						}
        						
        					}
        				});
        			}
        		} 
        		// The baseline is updated on every run, even after a stall, before the finally
        		// block decides whether to repost.
        		oldCheckType = checkType;
        		oldCheckVal = checkProcVal;
        	}
        	finally
        	{
        		// After a stall stopRepeatingTask has cleared the flag, so the check is not
        		// reposted until a retry restarts it.
        		if (checkStartFlag)
        			mHandler.postDelayed(mStatusChecker, mInterval);
        	}
        }
    };

    /**
     * Runs the check at once on the calling thread, so mHandler must already exist.
     */
    void startRepeatingTask() {
    	checkStartFlag = true;
        mStatusChecker.run(); 
    }

    /**
     * Removes any queued check and clears the flag, so a check that is already running does not
     * repost itself.
     */
    void stopRepeatingTask() {
    	mHandler.removeCallbacks(mStatusChecker);
    	checkStartFlag = false;
    }

    @Override
	public void onBackPressed() {
    	// Back does not leave at once: only confirming cancels the task and opens design
    	// selection, and declining leaves the task running.
    	final Confirm2Dlg dlg = new Confirm2Dlg(this, "상품만들기를 취소하고\n디자인 선택으로 이동하시겠습니까?", "예", "아니오");
		dlg.show();
		
		dlg.setOnDismissListener(new DialogInterface.OnDismissListener() {
			@Override
			public void onDismiss(DialogInterface dialog) {
				final Confirm2Dlg Dlg2 = (Confirm2Dlg) dialog;
				if (Dlg2.mIsDirty) {
					Intent myIntent = new Intent(OutputMakeProductActivity.this, OutputDesignSelectActivity.class);
					myIntent.putExtra("Product", mCurOutput.m_nProductType);
					startActivity(myIntent);
					finish();
					overridePendingTransition(0, 0);
					
					makeProduce.cancel(true);
					PhotoImageContents.selectedThumbIds.clear();
				}
			}
		});		   
	}
}
