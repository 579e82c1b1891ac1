/*
 * Shows a progress screen while a background task downloads what the big-print editor needs, then
 * opens BigPrintEditActivity with the prepared BigPrintInfo. MakeProduct saves any SNS images
 * passed in the intent and loads the product list. It then builds the page template into the
 * static BigPrintEditActivity.mPageTemplate and fetches missing background, icon, deco icon and
 * shadow frame files, publishing step counts that a 10 ms ticker turns into a steadily rising
 * percentage. A watchdog Runnable samples the phase code and shown percent every 50 seconds; if
 * neither changed, it stops itself and offers a retry, which restarts the task or leaves for the
 * cart or design selection.
 */
package fenralix.app.bigprint;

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
import java.util.Iterator;
import java.util.Map;

import fenralix.app.BaseActivity;
import fenralix.app.CartActivity;
import fenralix.app.R;
import fenralix.app.data.PhotoImageContents;
import fenralix.app.dialog.Confirm2Dlg;
import fenralix.app.dicabook.DesignInfo;
import fenralix.app.utils.GlobalConst;
import fenralix.app.utils.GlobalFunction;
import fenralix.app.utils.Utils;

public class BigPrintMakeProductActivity extends BaseActivity
{
	boolean						m_bFrom_Cart = false;					// 장바구니에서 들어온 경우
    ProgressBar					mProgressBar;
    TextView 					txtUpdateName;
    TextView					txtCount;
    TextView 					txtPercent;
    /**
     * Phase code from the last progress update (0 for SNS images, 1 for template files, 4 for
     * shadow frames), read by the watchdog.
     */
    int							checkType;
    BigPrintInfo				currentBigPrint;

    /**
     * Empty by default; replaced from the intent only when not coming from the cart, so the cart
     * path sees empty lists.
     */
    ArrayList <String>			Url_List	=new ArrayList<String>();
    ArrayList <String>			File_Path	=new ArrayList<String>();

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		
        // set remove title bar
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        this.setContentView(R.layout.make_newcalendar);

        // The same object is filled in by the task and then handed on to the editor.
        currentBigPrint = (BigPrintInfo)getIntent().getSerializableExtra("BigPrint");
        m_bFrom_Cart = getIntent().getBooleanExtra("FromCart", false);
		if( !m_bFrom_Cart )
		{
	        Url_List = (ArrayList <String>)getIntent().getSerializableExtra("Url_List");
	        File_Path = (ArrayList <String>)getIntent().getSerializableExtra("File_Path");
		}
		
        txtUpdateName = (TextView)findViewById(R.id.txtUpdateName);
        txtCount = (TextView)findViewById(R.id.txtCount);
        mProgressBar = (ProgressBar)findViewById(R.id.progressBar);
        txtPercent = (TextView)findViewById(R.id.txtPercent);
		
        // The task starts before the watchdog so the first sample already has a running job to
        // watch.
        makeProduce = new MakeProduct();
	    makeProduce.execute();

	    // -1 never matches a real phase code or percent, so the first immediate run only records a
	    // baseline and cannot raise the dialog.
	    oldCheckType = -1;
	    oldCheckVal = -1;

	    // Hand Shake Check
	    checkStartFlag = true;
	    mHandler = new Handler();
	    startRepeatingTask();
    }
	
	private Handler mHandler;
	
	Runnable mStatusChecker  = new Runnable()
	{
	  @Override 
	  public void run() 
	  { 
	    try {
	    	// Neither the phase nor the displayed percent moved since the previous sample, about
	    	// 50 seconds ago, so the job is treated as stalled.
	    	if( oldCheckType == checkType && checkProcVal == oldCheckVal )
	    	{
			    Confirm2Dlg Dlg = new Confirm2Dlg(BigPrintMakeProductActivity.this, "네트워크 연결 상태가 원활하지 않습니다.\n재시도 하시겠습니까?", "예", "아니오");
			    Dlg.show();
			    // Clearing the flag here means the finally block below does not repost, so only
			    // one dialog appears per stall.
			    stopRepeatingTask();
			    Dlg.setOnDismissListener(new DialogInterface.OnDismissListener()
        		{
    				@Override
    				public void onDismiss( DialogInterface dialog )
    				{
    	    			// With mIsDirty set, the whole job restarts; otherwise the screen is left.
    	    			// An AsyncTask instance runs only once, so a new MakeProduct is needed.
    	    			if( Dlg.mIsDirty )
    	    			{
    	    				runOnUiThread(new Runnable()
    	    		        {
    	    		             @Override
    	    		             public void run()
    	    		             {
    	    		            	 if( makeProduce != null && makeProduce.getStatus() != AsyncTask.Status.FINISHED)
    	    		            		 makeProduce.cancel(true);
    	    		            	 
    	    		            	 makeProduce = new MakeProduct();
    	    		         	     makeProduce.execute();
    	    		         	     
    	    				    	 // Reset to -1 because startRepeatingTask runs a check at
    	    				    	 // once; otherwise the old stalled values would match again
    	    				    	 // immediately.
    	    				    	 oldCheckType = -1;
    	     						 oldCheckVal = -1;
    	     						 
    	    				    	 startRepeatingTask();
    	    		             }
    	    		        });
    	    			}
    	    			else
    	    			{
    	    				// From the cart the user goes back to the cart; otherwise to design
    	    				// selection for the same size, dropping the chosen thumbnails.
    	    				if( m_bFrom_Cart )
    	    				{
    		    				makeProduce.cancel(true);
    		    				Intent intent = new Intent(BigPrintMakeProductActivity.this, CartActivity.class);
    		    				startActivity(intent);
    		    				finish();
    		    				
    		    				overridePendingTransition(0, 0);
    	    				}
    	    				else
    	    				{
    	    					Intent intent = new Intent(BigPrintMakeProductActivity.this, BigPrintDesignSelectActivity.class);
    		    				intent.putExtra("Product", currentBigPrint.size);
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

	    	// Store this sample for the comparison at the next run.
	    	oldCheckType = checkType;
	    	oldCheckVal = checkProcVal;
	    } finally 
	    { 
	      // 100% guarantee that this always happens, even if
	      // your update method throws an exception 
			if( checkStartFlag )
				mHandler.postDelayed(mStatusChecker, mInterval);
	    } 
	  }
	};
	
	/**
	 * Last percent actually drawn; written only by mShowPercentHandler, so it tracks the animated
	 * bar rather than raw step counts.
	 */
	int checkProcVal;
    MakeProduct makeProduce;
	
	private int mInterval = 50000; // 50 seconds

	@Override
	public void onDestroy()
	{
	    super.onDestroy();
	    
	    stopRepeatingTask();
	}
	
	/**
	 * Runs one check synchronously; that run then reposts itself through the finally block while
	 * checkStartFlag stays true.
	 */
	void	startRepeatingTask()
	{
		checkStartFlag = true;
		mStatusChecker.run(); 
	}
	
	void stopRepeatingTask()
	{
		mHandler.removeCallbacks(mStatusChecker);
		checkStartFlag = false;
	}
	
	/**
	 * Gate for reposting: stopRepeatingTask clears it, so a check already running does not
	 * schedule another.
	 */
	Boolean checkStartFlag = false;
	   
	int	oldCheckType;
	int oldCheckVal;
	
	private class MakeProduct extends AsyncTask<Void, Integer, Void> 
	{
		private int						nCount=0;
		private int						mCurProgress = 0;
		private int						mCurPercent = 0;
		private int						mLastPercent = 0;
		
		/**
		 * Created when MakeProduct is built on the main thread, so UI writes here run on that
		 * thread even when triggered from the ticker.
		 */
		private final Handler mShowPercentHandler = new Handler(new Handler.Callback()
		{
			@Override
			public boolean handleMessage(Message msg)
			{
				if( msg.what == 0 )
				{
					mProgressBar.setProgress(mCurPercent);
					txtPercent.setText(mCurPercent + "%");
					checkProcVal = mCurPercent;
				}
				return true;
			}
		});
		
		/**
		 * Ticker: every 10 ms it moves mCurPercent one step toward mLastPercent. A jump from 0 to
		 * 50 therefore takes about 50 ticks, roughly half a second.
		 */
		private final Handler mTimerHandler = new Handler(new Handler.Callback()
		{
			@Override
			public boolean handleMessage(Message msg)
			{
				if( mCurPercent < mLastPercent )
				{
					++mCurPercent;
					mShowPercentHandler.sendEmptyMessage(0);
				}

				// Stops rescheduling once the task is finished or cancelled, which ends the
				// ticker.
				if( getStatus() != AsyncTask.Status.FINISHED && !isCancelled() )
					mTimerHandler.sendEmptyMessageDelayed(0, 10);
				
				return true;
			}
		});
        @Override 
        protected void onPreExecute() { 
        	// The bar works on a 0–100 scale matching mCurPercent.
        	mProgressBar.setMax(100);
        	mProgressBar.setProgress(0);
        }

		@Override
		protected Void doInBackground(Void... params)
		{
			// Starts the ticker; the message goes to the handler's main-thread looper, not the
			// background thread.
			mTimerHandler.sendEmptyMessageDelayed(0, 3);
			
			// Url_List entry i is saved to File_Path entry i; the count comes from File_Path.
			if( !m_bFrom_Cart && Url_List.size() > 0 )
			{
				nCount = File_Path.size();

				mCurProgress = 0;
				for( int i = 0; i < nCount; i++ )
				{
					publishProgress(0, ++mCurProgress, nCount);
					
					if( isCancelled() )
						return null;
					
					Utils.downloadImage_with_Get(Url_List.get( i ), File_Path.get( i ));
				}
			}
			
			// Runs before the reads of BigPrintServerXML.arrDesignList and fileMap below.
			BigPrintServerXML.getProductList(BigPrintMakeProductActivity.this);
			
			if( m_bFrom_Cart )
			{
				for ( DesignInfo design : BigPrintServerXML.arrDesignList )
				{
					// The first design whose book_content matches is used; with no match m_Design
					// stays as it was.
					if( design.book_content.equals(currentBigPrint.bookContent) )
					{
						currentBigPrint.m_Design = design;
						break;
					}
				}
			}
			
			// Each phase restarts the count, and its first step restarts the bar from 0.
			nCount = 1;
			mCurProgress = 0;
			// 페이지 기본 템플릿
			BigPrintEditActivity.mPageTemplate = currentBigPrint.initBigPrint(BigPrintMakeProductActivity.this);
			// Background plus one step per icon and deco frame, e.g. 3 icons and 2 decos give 6
			// steps, with the background as step 1/6.
			nCount = 1 + BigPrintEditActivity.mPageTemplate.mListIconFrame.size() + BigPrintEditActivity.mPageTemplate.mListDecoIconFrame.size();
			
			// 백그라운드 다운로드
			String baseDir = GlobalConst.BIGPRINT_BACKGROUND_DIR;
			GlobalFunction.MakeDirectory(baseDir);
			
			String filename = BigPrintEditActivity.mPageTemplate.getBackgroundImageName();
			// An existing file is kept and its download skipped, so repeat runs only fetch what is
			// missing.
			if( !(new File(baseDir+filename).exists()) )
				Utils.downloadFile(Utils.getServer(BigPrintMakeProductActivity.this)+"/download/bigprint_s2/background/"+filename, baseDir+filename);
			
			publishProgress(1, ++mCurProgress, nCount);
			
			if( isCancelled() )
				return null;
			
			// 아이콘 프레임 다운로드
			baseDir = GlobalConst.BIGPRINT_ICON_DIR;
			GlobalFunction.MakeDirectory(baseDir);
			// Icon and deco frames share the icon directory and server path, and count as steps
			// 2..nCount.
			for( int i=0; i<BigPrintEditActivity.mPageTemplate.mListIconFrame.size(); i++ )
			{
				filename = BigPrintEditActivity.mPageTemplate.mListIconFrame.get(i).filename;
				if( !(new File(baseDir+filename).exists()) )
					Utils.downloadFile(Utils.getServer(BigPrintMakeProductActivity.this)+"/download/bigprint_s2/icon/"+filename, baseDir+filename);
				
				publishProgress(1, ++mCurProgress, nCount);
				
				if( isCancelled() )
					return null;
			}
			// 데코 아이콘 프레임 다운로드
			for( int i=0; i<BigPrintEditActivity.mPageTemplate.mListDecoIconFrame.size(); i++ )
			{
				filename = BigPrintEditActivity.mPageTemplate.mListDecoIconFrame.get(i).filename;
				if( !(new File(baseDir+filename).exists()) )
					Utils.downloadFile(Utils.getServer(BigPrintMakeProductActivity.this)+"/download/bigprint_s2/icon/"+filename, baseDir+filename);
				
				publishProgress(1, ++mCurProgress, nCount);
				
				if( isCancelled() )
					return null;
			}
			
			// Only the map's values are used, as file names; its keys are ignored.
			nCount = BigPrintServerXML.fileMap.size();
			mCurProgress = 0;
			
			// 그림자 이미지 다운로드
			baseDir = GlobalConst.BIGPRINT_SHADOW_DIR;
			GlobalFunction.MakeDirectory(baseDir);
			
			Iterator<Map.Entry<String, String>> it1 = BigPrintServerXML.fileMap.entrySet().iterator();
			while( it1.hasNext() )
			{
				Map.Entry<String, String> entry1 = it1.next();
				filename = entry1.getValue();
				if( !(new File(baseDir + filename).exists()) )
					Utils.downloadFile(Utils.getServer(BigPrintMakeProductActivity.this)+"/download/bigprint_s2/frame/"+filename, baseDir + filename);
				
				publishProgress(4, ++mCurProgress, nCount);
				
				if( isCancelled() )
					return null;
			}
			
			return null;
		}
		
        @Override 
        protected void onPostExecute(Void result) 
        { 
        	// A cancelled run must not open the editor.
        	if( isCancelled() )
        		return;
        	
        	mProgressBar.setProgress(100);
        	
        	// The editor reads the template from the static mPageTemplate set during the task.
        	Intent intent = new Intent(BigPrintMakeProductActivity.this, BigPrintEditActivity.class);
			intent.putExtra("BigPrint", currentBigPrint);
			intent.putExtra("fromcart", m_bFrom_Cart);
			startActivity(intent);
			finish();
				
			overridePendingTransition(0, 0);
        }
        
        @Override
        protected void onProgressUpdate(Integer... progress) 
        {
        	// Only code 0 gets the SNS download text; codes 1 and 4 share the product text.
        	if( progress[0] == 0 )
        		txtUpdateName.setText("SNS이미지를 다운받고 있습니다.");
        	else
        		txtUpdateName.setText("회원님만의 상품을 만들고 있습니다.");
        	// Step 1 is the first step of a new phase, so the animated percent restarts from 0
        	// instead of counting down from the previous phase.
        	if( progress[1] == 1 )
        		mCurPercent = 0;
        	// Integer division truncates: step 2 of 3 gives a target of 66, step 3 of 3 gives 100.
        	mLastPercent = (progress[1] * 100) / progress[2];
        	txtCount.setText(progress[1] + "/" + progress[2]);
    		mShowPercentHandler.sendEmptyMessage(0);
    		
    		// 네트워크 단절을 위해 사용.
    		checkType = progress[0];
        }
	}
	
	@Override
	public void onBackPressed()
	{
		// Cancelling here does not stop the watchdog directly; onDestroy does that once finish
		// takes effect.
		Confirm2Dlg dlg = new Confirm2Dlg(this, "상품만들기를 취소하고\n디자인 선택으로 이동하시겠습니까?", "예", "아니오");
        
        dlg.show();
		dlg.setOnDismissListener(new DialogInterface.OnDismissListener()
		{
			@Override
			public void onDismiss( DialogInterface dialog )
			{
				// The dismissed dialog is cast back to read mIsDirty.
				Confirm2Dlg dlg = (Confirm2Dlg)dialog;
				if( dlg.mIsDirty )
				{
					Intent intent = new Intent(BigPrintMakeProductActivity.this, BigPrintDesignSelectActivity.class);
					intent.putExtra("Product", currentBigPrint.size);
					startActivity(intent);
						
					finish();
					overridePendingTransition(0, 0);
						
					// The task is cancelled after finish, and the shared selectedThumbIds set is
					// cleared so design selection starts with no chosen photos.
					makeProduce.cancel(true);
					PhotoImageContents.selectedThumbIds.clear();
				}
			}
		});
	}
}
