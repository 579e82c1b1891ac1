/*
 * Shows a progress screen while an apparel product is prepared for editing, then hands it to
 * ApparelEditActivity. onCreate parses the type, size, colour and codes out of the "code" extra
 * and starts a MakeProduct background task. That task loads product data through ApparelServerXML,
 * downloads any layout XML and images not yet on disk, and builds the page template list. Progress
 * values flow through onProgressUpdate into fields that a 10 ms timer handler uses to move the bar
 * one percent at a time. A 50-second watchdog compares those fields between runs and, if nothing
 * moved, asks whether to restart the task or leave.
 */
package fenralix.app.apparel;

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
import fenralix.app.data.StickerTincaseOptionInfo;
import fenralix.app.dialog.Confirm2Dlg;
import fenralix.app.dicabook.DesignCategoryInfo;
import fenralix.app.dicabook.DesignInfo;
import fenralix.app.utils.GlobalConst;
import fenralix.app.utils.GlobalFunction;
import fenralix.app.utils.Utils;

public class ApparelMakeProductActivity extends BaseActivity {
	/**
	 * Static, so it is shared with other screens; the intent extra is read only while it is still
	 * null, and doInBackground replaces it with a new instance in any case.
	 */
	public static ApparelProductInfo mCurApparel;
	TextView txtCount;
	TextView txtUpdateName;
	MakeProduct makeProduce;
	ProgressBar mProgressBar;
	TextView txtPercent;
    /**
     * Latest shown percent and progress type, written on the UI thread; the watchdog compares them
     * with oldCheckVal and oldCheckType from its previous run.
     */
    int checkProcVal;
    int checkType;
    int oldCheckVal;
    int oldCheckType;
    private Handler mHandler;
	
	boolean m_bFrom_Cart = false;
	ArrayList<DesignInfo>				mDesignList = new ArrayList<DesignInfo>();
	ArrayList<DesignInfo>				mAllDesignList = new ArrayList<DesignInfo>();
	ArrayList<DesignCategoryInfo>   	mCategoryList = new ArrayList<DesignCategoryInfo>();
	ArrayList<StickerTincaseOptionInfo> mListPageSet = new ArrayList<StickerTincaseOptionInfo>();

	Boolean checkStartFlag = false;
	String mBookType = "";
	String mBookSize = "";
	String mBookColor = "";
	String mGcode = "";
	String mIcon = "";
	/**
	 * Watchdog period in milliseconds: 50 seconds with no progress change brings up the retry
	 * dialog.
	 */
	private int mInterval = 50000;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		setContentView(R.layout.make_newcalendar);
		if(mCurApparel == null)
			mCurApparel = (ApparelProductInfo) getIntent().getSerializableExtra("Sticker");
		
		String code = getIntent().getStringExtra("code");				

		if(code.contains("apparel_make")){
			try{
				// Inserting "+" after each caret turns empty fields into "+", so split keeps
				// trailing ones and the indexes stay aligned; the "+" is stripped afterwards. For
				// example "apparel_make_T^L^^red" becomes "apparel_make_T^+L^+^+red", giving type
				// "T", size "L" and colour "red" at indexes 0, 1 and 3.
				String gcode = code.replace("^", "^+");

				gcode.split("\\^");

				mBookType = gcode.split("\\^")[0].replace("apparel_make_", "");
				mBookSize = gcode.split("\\^")[1].replace("+", "");
				mBookColor = gcode.split("\\^")[3].replace("+", "");
				mGcode = gcode.split("\\^")[6].replace("+", "");
				mIcon = gcode.split("\\^")[7].replace("+", "");
			}catch(Exception e) {
				e.printStackTrace();
			}
		}
		
		m_bFrom_Cart = getIntent().getBooleanExtra("fromcart", false);	
		txtUpdateName = (TextView)findViewById(R.id.txtUpdateName);
		txtCount = (TextView) findViewById(R.id.txtCount);
		mProgressBar = (ProgressBar) findViewById(R.id.progressBar);
		txtPercent = (TextView)findViewById(R.id.txtPercent);
		makeProduce = new MakeProduct();
		makeProduce.execute();
		// Baselines of -1 make the immediate first check in startRepeatingTask see a change, so it
		// only records values and schedules the next run.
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
		stopRepeatingTask();
		makeProduce.cancel(true);
	}
	  
	// Watchdog: if the progress has not changed since the last check, offer a retry.
	Runnable mStatusChecker = new Runnable() {
		@Override 
		public void run() {
				try {
					// No change in either value over a full interval counts as a stall; stopping
					// the repeat sets checkStartFlag to false, so finally does not schedule
					// another check while the dialog is open.
					if(oldCheckType == checkType && checkProcVal == oldCheckVal) {
						final Confirm2Dlg dlg = new Confirm2Dlg(ApparelMakeProductActivity.this, "네트워크 연결 상태가 원활하지 않습니다.\n재시도 하시겠습니까?", "예","아니오");
						dlg.show();
						stopRepeatingTask();
						dlg.setOnDismissListener(new DialogInterface.OnDismissListener() {
							
							@Override
							public void onDismiss(DialogInterface dialog) {
								// mIsDirty set means the first button was chosen: any unfinished
								// task is cancelled, a new MakeProduct starts from zero, and the
								// watchdog restarts with reset baselines.
								if(dlg.mIsDirty == true) {
									runOnUiThread(new Runnable() {  
										    @Override  
										    public void run() {
								if(makeProduce != null) {
									if(makeProduce.getStatus() != AsyncTask.Status.FINISHED) {
										makeProduce.cancel(true);
									}
								}
								makeProduce = new MakeProduct();
								makeProduce.execute();
								oldCheckType = -1;
								oldCheckVal = -1;
								startRepeatingTask();
										    }
									});
								} else {
									// Otherwise the screen closes; when opened from the cart the
									// cart is reopened explicitly, and in both branches the task
									// is cancelled and the shared thumbnail selection cleared.
									if(m_bFrom_Cart == true) {
										makeProduce.cancel(true);
										Intent intent = new Intent(ApparelMakeProductActivity.this, CartActivity.class);
										startActivity(intent);
										finish();
										PhotoImageContents.selectedThumbIds.clear();
									} else{
										finish();
										overridePendingTransition(0, 0);
										makeProduce.cancel(true);
										PhotoImageContents.selectedThumbIds.clear();
									}
								}								
							}
						});
					} 
					// Baselines are recorded even right after the dialog is shown; the restart
					// path resets them to -1 anyway.
					oldCheckType = checkType;
					oldCheckVal = checkProcVal;					
				} finally {
					// Reposts itself only while checking is active, so the run after
					// stopRepeatingTask ends the cycle.
					if(checkStartFlag)
						mHandler.postDelayed(mStatusChecker, mInterval);
				}
		}
	};

	void startRepeatingTask() {
		checkStartFlag = true;
		// Runs the first check at once on the calling thread; later runs come from mHandler every
		// mInterval.
		mStatusChecker.run();   
	}     
	void stopRepeatingTask() {
		mHandler.removeCallbacks(mStatusChecker);
		checkStartFlag = false;
	}
	  
	@Override
	public void onBackPressed() 
	{
		// Back is intercepted to confirm cancelling; the branches differ only in the message and
		// in whether the close animation is suppressed.
		if(m_bFrom_Cart) {
			final Confirm2Dlg dlg = new Confirm2Dlg(ApparelMakeProductActivity.this, "상품만들기를 취소하고\n장바구니로 이동하시겠습니까?", "예","아니오");
			dlg.show();
			dlg.setOnDismissListener(new DialogInterface.OnDismissListener() {       
				@Override
				public void onDismiss(DialogInterface dialog) {
					if(dlg.mIsDirty == true) {
						finish();
						makeProduce.cancel(true);
						PhotoImageContents.selectedThumbIds.clear();
					}
				}
			});
		}else {
			final Confirm2Dlg dlg = new Confirm2Dlg(ApparelMakeProductActivity.this, "상품만들기를 취소하고\n디자인 선택으로 이동하시겠습니까?", "예","아니오");
			dlg.show();
			dlg.setOnDismissListener(new DialogInterface.OnDismissListener() {
				@Override
				public void onDismiss(DialogInterface dialog) {
					if(dlg.mIsDirty == true) {
						finish();     
						overridePendingTransition(0, 0);
						makeProduce.cancel(true);
						PhotoImageContents.selectedThumbIds.clear();
					}
				}
			});
		}
	}

	private class MakeProduct extends AsyncTask<Void, Integer, Void>
	{
		/**
		 * Number of page templates, used as the denominator of reported progress.
		 */
		private int nCount = 0;
		
		/**
		 * mCurProgress counts processed pages; mLastPercent is the target from the latest update,
		 * and mCurPercent is the shown value that climbs toward it.
		 */
		private int mCurProgress = 0;
		private int mCurPercent = 0;
		private int mLastPercent = 0;
		/**
		 * Both handlers are created when MakeProduct is constructed on the main thread, so their
		 * callbacks run there and may touch views.
		 */
		private final Handler mShowPercentHandler = new Handler(new Handler.Callback() {
	  		@Override
	  		public boolean handleMessage(Message msg) {
	  			if(msg.what == 0) {
	  				mProgressBar.setProgress(mCurPercent);
	  				txtPercent.setText(String.valueOf(mCurPercent + "%"));
	  				// Because checkProcVal changes only here, the watchdog sees progress only as
	  				// the displayed percent advances.
	  				checkProcVal = mCurPercent;
	  			}
	  			return true;
	  		}
	  	});

		private final Handler mTimerHandler = new Handler(new Handler.Callback() {
	  		@Override
	  		public boolean handleMessage(Message msg) {
	  			// Raises the shown percent by 1 every 10 ms until it reaches the last reported
	  			// value, then keeps polling until the task ends or is cancelled.
	  			if(mCurPercent < mLastPercent) {
	  				mCurPercent++;
	  				mShowPercentHandler.sendEmptyMessage(0);
	  			}
	  			// Polling stops once the task is cancelled or finished; onPostExecute then sets
	  			// the bar to 100 directly.
	  			if(!isCancelled() && getStatus() != AsyncTask.Status.FINISHED)
	  				mTimerHandler.sendEmptyMessageDelayed(0, 10);
	  			return true;
	  		}
	  	});

		@Override
		protected void onPreExecute() 
		{
			mProgressBar.setMax(100);
			mProgressBar.setProgress(0);
		}
		
		@Override
		protected Void doInBackground(Void... params) {
			// Starts the 10 ms animation loop; posting from the worker thread works because the
			// handler belongs to the main looper.
			mTimerHandler.sendEmptyMessageDelayed(0, 3);
			// Fetches product data for the parsed type, size and colour; the returned apparelInfo
			// is reused with its colour, and later its size, overwritten by the parsed values.
			ApparelServerXML serverInfo = new ApparelServerXML(ApparelMakeProductActivity.this, mBookType, mBookSize, mBookColor);
			mDesignList = serverInfo.mDesignList;

			mCurApparel = new ApparelProductInfo();
			mCurApparel.apparelInfo = serverInfo.apparelInfo;
			mCurApparel.apparelInfo.book_color = mBookColor;

			// Each layout XML is downloaded only when no local copy exists, so cached files are
			// not refreshed here; spaces are encoded as %20 for the URL.
			for(int i=0; i<mCurApparel.apparelInfo.contentInfos.size(); i++)
			{
				String xmlName = mCurApparel.apparelInfo.contentInfos.get(i).xml;
				{
					File fp_back = new File(GlobalConst.LOCAL_APPAREL_XML_DIR + xmlName);
					if(!fp_back.exists()){
						GlobalFunction.MakeDirectory(GlobalConst.LOCAL_APPAREL_XML_DIR);
						String xml_file_path = Utils.getServer(ApparelMakeProductActivity.this) + "/download/apparel_s1/layout/" + xmlName;
						if(xml_file_path.contains(" "))
						{
							xml_file_path = xml_file_path.replaceAll(" ", "%20");
						}
						Utils.downloadFile(xml_file_path, GlobalConst.LOCAL_APPAREL_XML_DIR + xmlName);
					}
				}
			}
			// For each size, back and front images come from their own download URLs but share one
			// local background folder.
			for(int i=0; i<mCurApparel.apparelInfo.sizeInfos.size(); i++)
			{
				for(int j=0; j<mCurApparel.apparelInfo.sizeInfos.get(i).back_image.size(); j++) {
					String back_image = mCurApparel.apparelInfo.sizeInfos.get(i).back_image.get(j);  //기본 원판 상품의 이미지 먼저 파일이 존재하는지 체크한다
					{	
						File fp_back = new File(GlobalConst.LOCAL_APPAREL_BACKGROUND_DIR + back_image);
						GlobalFunction.MakeDirectory(GlobalConst.LOCAL_APPAREL_BACKGROUND_DIR);

						if(!fp_back.exists()){
							String bg_file_path = mCurApparel.apparelInfo.back_download_url + back_image;
							if(bg_file_path.contains(" "))
							{
								bg_file_path = bg_file_path.replaceAll(" ", "%20");
							}
							Utils.downloadFile(bg_file_path, GlobalConst.LOCAL_APPAREL_BACKGROUND_DIR + back_image);
						}
					}
				}
				for(int j=0; j<mCurApparel.apparelInfo.sizeInfos.get(i).front_image.size(); j++) {
					String front_image = mCurApparel.apparelInfo.sizeInfos.get(i).front_image.get(j);  //기본 원판 상품의 이미지 먼저 파일이 존재하는지 체크한다
					{	
						File fp_front = new File(GlobalConst.LOCAL_APPAREL_BACKGROUND_DIR + front_image);
						GlobalFunction.MakeDirectory(GlobalConst.LOCAL_APPAREL_BACKGROUND_DIR);
						if(!fp_front.exists()){
							String bg_file_path = mCurApparel.apparelInfo.front_download_url + front_image;
							if(bg_file_path.contains(" "))
							{
								bg_file_path = bg_file_path.replaceAll(" ", "%20");
							}
							Utils.downloadFile(bg_file_path, GlobalConst.LOCAL_APPAREL_BACKGROUND_DIR + front_image);
						}
					}
				}
			}
			mCurApparel.apparelInfo.book_size = mBookSize;

			// initApparel builds the page list, stored statically on ApparelEditActivity so the
			// editor can read it after the hand-off.
			ApparelEditActivity.mPageListTemplate = mCurApparel.initApparel(ApparelMakeProductActivity.this); //page add

			// Only a new product takes the first page's background as its default; coming from the
			// cart leaves it untouched here.
			if(!m_bFrom_Cart) {
				mCurApparel.mBackgroundFileName = ApparelEditActivity.mPageListTemplate.get(0).getBackgroundImageName();//default background
			}

			String bg_path = Utils.getServer(ApparelMakeProductActivity.this) + "/download/apparel_s1/background/";
			Utils.getServer(ApparelMakeProductActivity.this);

			String LOCAL_APPAREL_BACKGROUND_DIR = GlobalConst.LOCAL_APPAREL_BACKGROUND_DIR;
			String LOCAL_APPAREL_ICON_DIR = GlobalConst.LOCAL_APPAREL_ICON_DIR;
			GlobalFunction.MakeDirectory(LOCAL_APPAREL_BACKGROUND_DIR);
			GlobalFunction.MakeDirectory(LOCAL_APPAREL_ICON_DIR);

			mCurPercent = 0;
			mCurProgress = 0;
			// Progress counts pages, one step per page whether or not a download was needed; with
			// 8 pages the third step reports 3/8.
			nCount = ApparelEditActivity.mPageListTemplate.size();
			for(int i=0; i<ApparelEditActivity.mPageListTemplate.size(); i++) {
				String bg_name = ApparelEditActivity.mPageListTemplate.get(i).getBackgroundImageName();

				// Pages without a background name are skipped but still counted.
				if(bg_name != null) {
					File file_bg = new File(LOCAL_APPAREL_BACKGROUND_DIR + bg_name);
					if(!file_bg.exists()) {
						String bg_file_path = bg_path + bg_name;
						if(bg_file_path.contains(" "))
						{
							bg_file_path = bg_file_path.replaceAll(" ", "%20");
						}
						Utils.downloadFile(bg_file_path, LOCAL_APPAREL_BACKGROUND_DIR + bg_name);
					}
				}

				publishProgress(1, ++mCurProgress, nCount);
				// Cancellation is checked only between pages, so a download already under way
				// finishes first.
				if(isCancelled()){
					return null;
				}
			}

			return null;
		}

		@Override
		protected void onPostExecute(Void result)
		{
			// Keeps a cancelled task from opening the editor.
			if(isCancelled()){
				return;
			}
			mProgressBar.setProgress(100);
			Intent intent = new Intent(ApparelMakeProductActivity.this, ApparelEditActivity.class);
			// The product is passed through a static field, not the intent; only the cart flag
			// travels as an extra.
			ApparelEditActivity.mCurApparel = mCurApparel;
			intent.putExtra("fromcart", m_bFrom_Cart);
			startActivity(intent);
			finish();
			overridePendingTransition(0,0);
		}

		@Override
		protected void onProgressUpdate(Integer... progress)
		{
			// This task publishes only type 1, so the default message is the one shown; the type
			// is also stored for the watchdog.
			switch (progress[0]) {
				
			case 0:
				// SNS image download
				txtUpdateName.setText("SNS이미지를 다운받고 있습니다.");
				break;
			case 4:
				// thumbnail update
				txtUpdateName.setText("썸네일 업데이트중");
				break;
			default:
				txtUpdateName.setText("회원님만의 상품을 만들고 있습니다.");
				break;
			}
			// Integer division gives the target percent: 3 of 8 pages gives 300 / 8 = 37, and the
			// timer handler then steps the shown value up to it.
			mLastPercent = progress[1] * 100 / progress[2];
			txtCount.setText(String.valueOf(progress[1] + "/" + progress[2]));
			mShowPercentHandler.sendEmptyMessage(0);
			checkType = progress[0];
		}
	}
}
