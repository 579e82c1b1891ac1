/*
 * Downloads the design templates, one icon and supporting files for the sticker product held in
 * the static mCurSticker, shows progress, then moves on to the next screen. onCreate starts the
 * DesignUpdate AsyncTask and a stall checker. The task fetches files in two counted phases on a
 * worker thread, and onProgressUpdate both displays its progress and copies it into checkType and
 * checkProcVal. The checker runs on the main thread every mInterval; if those values have not
 * moved since its last run, it stops itself and offers a retry that replaces the task. Version
 * numbers stored in the fenralix_photo preferences decide which files are fetched again.
 */
package fenralix.app.sticker;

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
import java.io.IOException;
import java.util.ArrayList;

import fenralix.app.BaseActivity;
import fenralix.app.R;
import fenralix.app.data.PhotoImageContents;
import fenralix.app.dialog.Confirm2Dlg;
import fenralix.app.dicabook.DesignInfo;
import fenralix.app.dicabook.DownloadFiles;
import fenralix.app.sticker.tincase.StickerTincaseDesignSelectActivity;
import fenralix.app.utils.GlobalConst;
import fenralix.app.utils.GlobalFunction;
import fenralix.app.utils.Utils;

public class StickerDesignUpdateActivity extends BaseActivity 
{   	
	/**
	 * Everything here runs off this static field, so a caller must set it before starting the
	 * activity; onCreate's worker, onBackPressed and the stall checker all dereference it without
	 * a null check.
	 */
	public static StickerProductInfo mCurSticker;
	/**
	 * Created in onCreate before the first startRepeatingTask, because the checker reposts itself
	 * through it and stopRepeatingTask removes callbacks from it. Made on the main thread, so its
	 * posts run on the same UI thread that writes checkType and checkProcVal.
	 */
	private Handler mHandler;
	/**
	 * The running worker; replaced when the user retries, and cancelled on destroy or when the
	 * user leaves from the back or stall dialog.
	 */
	DesignUpdate update;
	/**
	 * Last phase and count published by onProgressUpdate; the stall checker treats them as the
	 * current progress.
	 */
	int checkType;
	int checkProcVal;
	/**
	 * Snapshot of checkType and checkProcVal from the previous check. -1 marks no snapshot and can
	 * never equal a published value, so the immediate first check cannot raise the dialog.
	 */
	int oldCheckType;
	int oldCheckVal;
	/**
	 * Gates the repost in the checker's finally block; cleared by stopRepeatingTask so a stopped
	 * loop does not revive itself.
	 */
	Boolean checkStartFlag = false;
	/**
	 * Delay between checks in milliseconds, so 50 seconds with no change in phase or count is
	 * treated as a stall.
	 */
	private int mInterval = 50000;
	
	/*디자인 업데이트를 몇초동안 지체하면 업데이트가 실행되지 않는다고 판단하고 재시도하게 한다.*/
	Runnable mStatusChecker = new Runnable() {
		@Override 
		public void run() 
		{
			try 
			{
				// Equal snapshots mean onProgressUpdate has not run since the last check. Example:
				// the count is 4 at one check and still 4 fifty seconds later, so the dialog
				// opens.
				if(oldCheckType == checkType && checkProcVal == oldCheckVal)
				{
					final Confirm2Dlg Dlg = new Confirm2Dlg(StickerDesignUpdateActivity.this, 
															"네트워크 연결 상태가 원활하지 않습니다.\n재시도 하시겠습니까?", 
															"예",
															"아니오");
					Dlg.show();
					// Stopping right after show clears the flag, so the finally block below
					// schedules no further check while the dialog waits for an answer.
					stopRepeatingTask();
					Dlg.setOnDismissListener(new DialogInterface.OnDismissListener() 
                    {
						@Override
						public void onDismiss(DialogInterface dialog) 
						{
							// When mIsDirty is set the task restarts; any other dismissal abandons
							// the update and leaves this screen.
							if (Dlg.mIsDirty)
							{
								runOnUiThread(new Runnable() {

									@Override
									public void run() {
										// A running or pending worker is cancelled first so two
										// tasks never write the same files and progress fields at
										// once.
										if ( null != update ) {
											if (update.getStatus() != AsyncTask.Status.FINISHED)
												update.cancel(true);
										}
										update = new DesignUpdate();
										update.execute();
										
										// Resetting the snapshot to -1 keeps the immediate check
										// inside startRepeatingTask from matching the checkType
										// and checkProcVal left behind by the old task.
										oldCheckType = -1;
										oldCheckVal = -1;
										startRepeatingTask();
									}									
								});								
							}		
							else
							{
								// Type 6 only finishes; types 9 to 11 open the tincase selector
								// and every other type the common selector, each passing the
								// product type as the Product extra.
								if (StickerDesignUpdateActivity.mCurSticker.m_nProductType == 6)
								{
									finish();
									update.cancel(true);
									// The static selectedThumbIds list is cleared on every exit
									// that abandons the update.
									PhotoImageContents.selectedThumbIds.clear();
								}
								else if (StickerDesignUpdateActivity.mCurSticker.m_nProductType == 9
										|| StickerDesignUpdateActivity.mCurSticker.m_nProductType == 10
										|| StickerDesignUpdateActivity.mCurSticker.m_nProductType == 11){
									Intent intent = new Intent(StickerDesignUpdateActivity.this, StickerTincaseDesignSelectActivity.class);
									intent.putExtra("Product", StickerDesignUpdateActivity.mCurSticker.m_nProductType);
					        		startActivity(intent);
					        		
									finish();
					        		overridePendingTransition(0, 0);
					        		update.cancel(true);
					        		PhotoImageContents.selectedThumbIds.clear();
								}
								else{
									Intent intent = new Intent(StickerDesignUpdateActivity.this, StickerDesignSelectActivity.class);
									intent.putExtra("Product", StickerDesignUpdateActivity.mCurSticker.m_nProductType);
					        		startActivity(intent);
					        		
					        		finish();
					        		overridePendingTransition(0, 0);
					        		update.cancel(true);
					        		PhotoImageContents.selectedThumbIds.clear();
								}
							}
						}
					});
				}
				
				// Taken after the comparison so the next run compares against what this run saw.
				oldCheckType = checkType;
				oldCheckVal = checkProcVal;
			} 
			finally 
			{
				// Runs even if the body throws, so one failing check does not end the polling
				// while checkStartFlag is set.
				if ( checkStartFlag ) mHandler.postDelayed(mStatusChecker, mInterval);
			}
		}
	};
	
	
    @Override
    public void onCreate(Bundle savedInstanceState) 
    {
    	super.onCreate(savedInstanceState);
    	// requestWindowFeature must come before setContentView; the transparent drawable replaces
    	// the window's own background.
    	requestWindowFeature(Window.FEATURE_NO_TITLE);
    	getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        setContentView(R.layout.design_update);
        // Shared with the worker, which reads and writes version numbers in this same file.
        m_pref = getSharedPreferences("fenralix_photo", MODE_PRIVATE);
        isFromCart = getIntent().getBooleanExtra("fromcart", false);
     
        // Views are bound before execute because onPreExecute runs synchronously inside execute
        // and touches mProgressBar.
        txtUpdateName = (TextView) findViewById(R.id.txtUpdateName);
        txtPercent = (TextView) findViewById(R.id.txtPercent);
        txtCount = (TextView) findViewById(R.id.txtCount);
        mProgressBar = (ProgressBar) findViewById(R.id.progressBar);
        
        update = new DesignUpdate();
        update.execute();
        
        oldCheckType = -1;
        oldCheckVal = -1;
        checkStartFlag = true;
        // The handler must exist before startRepeatingTask, whose first check reaches
        // mHandler.postDelayed.
        mHandler = new Handler();
		startRepeatingTask();
    }
    
    
	@Override
	public void onDestroy() 
	{
		// Stopping the checker and cancelling the worker keeps either from touching views or
		// starting activities after the activity is gone; cancel(true) also interrupts the worker
		// thread.
		super.onDestroy();
		stopRepeatingTask();
		if (update != null)
			update.cancel(true);
	}
    
	
	/**
	 * Runs one check synchronously on the caller's thread; that check then reposts itself every
	 * mInterval while checkStartFlag is true.
	 */
	void startRepeatingTask() 
	{
		checkStartFlag = true;
		mStatusChecker.run();
	}


	/**
	 * Drops any queued check and clears the flag; a check already running finishes but does not
	 * repost.
	 */
	void stopRepeatingTask() 
	{
		mHandler.removeCallbacks(mStatusChecker);
		checkStartFlag = false;
	}
	
	
	/**
	 * Guards downloads whose names come from the design and file lists. It resolves baseDir and
	 * baseDir+name with getCanonicalPath and requires the result to start with the base plus a
	 * separator. Example: baseDir /d/xml/ with name ../x.xml resolves to /d/x.xml and fails, while
	 * a.xml resolves to /d/xml/a.xml and passes. The added separator also rejects a sibling such
	 * as /d/xmlold. baseDir is joined by plain concatenation, so it must end with a separator.
	 */
	private boolean isInsideDir(String baseDir, String name)
	{
		// A null name or a failed canonicalisation counts as outside, so the caller skips that
		// file.
		if (name == null) return false;
		try
		{
			String base = new File(baseDir).getCanonicalPath();
			String target = new File(baseDir + name).getCanonicalPath();
			return target.startsWith(base.endsWith(File.separator) ? base : base + File.separator);
		}
		catch (IOException e)
		{
			return false;
		}
	}
	
	
    @Override
    public void onBackPressed()
    {
    	
    	// Each branch asks for confirmation, and only when mIsDirty is set does it cancel the
    	// worker and leave; otherwise the update and the stall checker carry on untouched. The
    	// destinations match the give-up branch of the stall dialog.
    	if (mCurSticker.m_nProductType == 6)
		{
			final Confirm2Dlg Dlg = new Confirm2Dlg(StickerDesignUpdateActivity.this, 
													"업데이트를 취소하고\n메인페이지로 이동하시겠습니까?", 
													"예",
													"아니오");
			Dlg.show();
			Dlg.setOnDismissListener(new DialogInterface.OnDismissListener() 
            {
				@Override
				public void onDismiss(DialogInterface dialog) 
				{
					if (Dlg.mIsDirty)
					{
						finish();
						update.cancel(true);
						PhotoImageContents.selectedThumbIds.clear();	
					}			
				}
			});
		}
		else if (mCurSticker.m_nProductType == 9
				|| mCurSticker.m_nProductType == 10
				|| mCurSticker.m_nProductType == 11)
		{
			final Confirm2Dlg Dlg = new Confirm2Dlg(StickerDesignUpdateActivity.this, 
													"업데이트를 취소하고\n디자인 선택으로 이동하시겠습니까?", 
													"예",
													"아니오");
			Dlg.show();
			Dlg.setOnDismissListener(new DialogInterface.OnDismissListener() 
            {
				@Override
				public void onDismiss(DialogInterface dialog) 
				{
					if (Dlg.mIsDirty)
					{
						Intent intent = new Intent(StickerDesignUpdateActivity.this, StickerTincaseDesignSelectActivity.class);
						intent.putExtra("Product", StickerDesignUpdateActivity.mCurSticker.m_nProductType);
		        		startActivity(intent);
		        		
						finish();
		        		overridePendingTransition(0, 0);
		        		update.cancel(true);
		        		PhotoImageContents.selectedThumbIds.clear();
					}			
				}
			});
		}
		else 
		{
			final Confirm2Dlg Dlg = new Confirm2Dlg(StickerDesignUpdateActivity.this, 
													"업데이트를 취소하고\n디자인 선택으로 이동하시겠습니까?", 
													"예",
													"아니오");
			Dlg.show();
			Dlg.setOnDismissListener(new DialogInterface.OnDismissListener() 
            {
				@Override
				public void onDismiss(DialogInterface dialog) 
				{
					if (Dlg.mIsDirty)
					{
						Intent intent = new Intent(StickerDesignUpdateActivity.this, StickerDesignSelectActivity.class);
						intent.putExtra("Product", StickerDesignUpdateActivity.mCurSticker.m_nProductType);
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
    
    
    private class DesignUpdate extends AsyncTask<Void, Integer, Void> 
    {
    	/**
    	 * Set only on the last line of doInBackground; every early return leaves it false, which
    	 * sends onPostExecute down the failure path.
    	 */
    	private boolean isSuccessed = false;
     
    	@Override
    	protected void onPreExecute() 
        {
            // A placeholder range; onProgressUpdate replaces the maximum with the item count of
            // whichever loop is running.
            mProgressBar.setMax(100);
            mProgressBar.setProgress(0);
        }
     
        @Override
        protected Void doInBackground(Void... unused) 
        {
        	SharedPreferences.Editor editor = m_pref.edit();
        	                
            String xml_url = null;
            String download_url = null;
            
            // The product type picks the server folder for both the XML and the bulk files: 5 and
            // 8 share custom_sticker_s1, 9 to 11 share tincase_s1, 12 and 13 have their own, and
            // any other type, 6 included, falls back to sticker_s1.
            if (mCurSticker.m_nProductType == 5)
    		{
				xml_url = Utils.getServer(StickerDesignUpdateActivity.this) + "/download/custom_sticker_s1/xml/";
				download_url = Utils.getServer(StickerDesignUpdateActivity.this) + "/download/custom_sticker_s1/download/";
    		} 
    		else if (mCurSticker.m_nProductType == 6)
    		{
				xml_url = Utils.getServer(StickerDesignUpdateActivity.this) + "/download/sticker_s2/xml/";
				download_url = Utils.getServer(StickerDesignUpdateActivity.this) + "/download/sticker_s2/download/";
    		} 
    		else if (mCurSticker.m_nProductType == 7)
    		{
				xml_url = Utils.getServer(StickerDesignUpdateActivity.this) + "/download/tattoo_sticker_s1/xml/";
				download_url = Utils.getServer(StickerDesignUpdateActivity.this) + "/download/tattoo_sticker_s1/download/";
    		}
    		else if (mCurSticker.m_nProductType == 8)
    		{
				xml_url = Utils.getServer(StickerDesignUpdateActivity.this) + "/download/custom_sticker_s1/xml/";
				download_url = Utils.getServer(StickerDesignUpdateActivity.this) + "/download/custom_sticker_s1/download/";
    		}  
    		else if (mCurSticker.m_nProductType == 9
    				|| mCurSticker.m_nProductType == 10
    				|| mCurSticker.m_nProductType == 11)
    		{
				xml_url = Utils.getServer(StickerDesignUpdateActivity.this) + "/download/tincase_s1/xml/";
				download_url = Utils.getServer(StickerDesignUpdateActivity.this) + "/download/tincase_s1/download/";
    		}   
    		else if(mCurSticker.m_nProductType == 13)
            {
                xml_url = Utils.getServer(StickerDesignUpdateActivity.this) + "/download/magnet_s1/xml/";
                download_url = Utils.getServer( StickerDesignUpdateActivity.this ) + "/download/magnet_s1/download/";
            }
    		else if (mCurSticker.m_nProductType == 12)
    		{
    			xml_url = Utils.getServer(StickerDesignUpdateActivity.this) + "/download/smarttok_s1/xml/";
				download_url = Utils.getServer(StickerDesignUpdateActivity.this) + "/download/smarttok_s1/download/";
    		}
    		else    		
    		{
                xml_url = Utils.getServer(StickerDesignUpdateActivity.this) + "/download/sticker_s1/xml/";
                download_url = Utils.getServer(StickerDesignUpdateActivity.this) + "/download/sticker_s1/download/";
             }
                    
            // Magnet (13) keeps its XMLs in a separate local folder, and every other type shares
            // the sticker XML folder; isInsideDir and the existence checks below use whichever was
            // chosen.
            String strSdcardPath = GlobalConst.STICKER_XML_DIR;
            if(mCurSticker.m_nProductType==13)
                strSdcardPath = GlobalConst.LOCAL_MAGNET_XML_DIR;
            
            GlobalFunction.MakeDirectory(strSdcardPath);
            
            
            
            
            /*디자인템플릿을 서버로부터 가져온다.*/
            int downindex = 0;
            int designcount = mCurSticker.m_DesignList.size();
            
            // Phase one fetches one layout XML per design, but only when the stored version is
            // older than design.version or the file is missing. Example: stored 3 with
            // design.version 4 downloads; stored 4 with the file present skips. The key joins the
            // sticker size and book_content, so the same content in different sizes is tracked
            // separately.
            for (int i = 0; i < mCurSticker.m_DesignList.size(); i++) 
            {
            	DesignInfo design = mCurSticker.m_DesignList.get(i);
            	
            	String PREF_KEY = "StickerVersion_" + GlobalFunction.getStickerSize(mCurSticker.m_nProductType) + "_" + design.book_content;
            	int version = m_pref.getInt(PREF_KEY, 0);
            	// Only the first item's layout XML is fetched, so each design needs at least one
            	// item.
            	String xml_name = design.items.get(0).layout_xml;
				File file = new File(strSdcardPath + xml_name);
				
            	if ((design.version > version || !file.exists()) && isInsideDir(strSdcardPath, xml_name)) 
            	{
            		String xml_path = xml_url + xml_name;
	            	// Only spaces are escaped; other characters in the name go into the URL as
	            	// they are.
	            	if ( xml_path.contains(" ") )
	            		xml_path = xml_path.replaceAll(" ", "%20");            	
	            	Utils.downloadFile(xml_path, strSdcardPath + xml_name);
	            	// An absent or empty result aborts the whole task with isSuccessed false,
	            	// before the version is saved, so the next run retries this design.
	            	if (!file.exists() || file.length() == 0)
	            		return null;
	            	
	            	editor.putInt(PREF_KEY, design.version);
	                editor.commit();
            	}
            	
            	downindex++;
            	// Counted even when the design was skipped, so the bar reaches designcount when
            	// the loop ends.
            	publishProgress(0, downindex, designcount);
            	
                if (isCancelled()) 
                    return null;
            }
            
            
            
            
            /*페이지 템플릿을 만들고 아이콘을 서버로부터 가져온다.*/
            StickerSelectImageActivity.mPageListTemplate = mCurSticker.initSticker(StickerDesignUpdateActivity.this);
            
            // The page templates built above are stored statically on StickerSelectImageActivity.
            // The first icon frame of their first page names the single icon fetched next, and
            // only when that icon is absent, with no version check. Types 5, 7 and 8 read from
            // custom_sticker_s1/icon, 9 to 11 from tincase_s1/icon and 12 from smarttok_s1/icon;
            // other types fetch no icon.
            if ( (mCurSticker.m_nProductType == 5) || 
                 (mCurSticker.m_nProductType == 7) || 
                 (mCurSticker.m_nProductType == 8)  )
            {
        		String iconPath = GlobalConst.STICKER_ICON_DIR;
        		GlobalFunction.MakeDirectory(iconPath);
        		// get(0) requires at least one page template; an empty icon list simply skips the
        		// icon.
        		if (StickerSelectImageActivity.mPageListTemplate.get(0).mListIconFrame.size() > 0)
        		{
        			String icon_name = StickerSelectImageActivity.mPageListTemplate.get(0).mListIconFrame.get(0).filename;
        			File file = new File(iconPath + icon_name);
		        	if (!file.exists() && isInsideDir(iconPath, icon_name)) 
		        	{
		        		String file_path = Utils.getServer(StickerDesignUpdateActivity.this) + "/download/custom_sticker_s1/icon/" + icon_name;
		            	if ( file_path.contains(" ") )
		            		file_path = file_path.replaceAll(" ", "%20");            	
		            	Utils.downloadFile(file_path, iconPath + icon_name);
		            	if (!file.exists() || file.length() == 0)
		            		return null;
		        	}
        		}        		
            }
            else if ( (mCurSticker.m_nProductType == 9) || 
            	 	  (mCurSticker.m_nProductType == 10) || 
            	 	  (mCurSticker.m_nProductType == 11)  )
            {
        		String iconPath = GlobalConst.STICKER_ICON_DIR;
        		GlobalFunction.MakeDirectory(iconPath);
        		if (StickerSelectImageActivity.mPageListTemplate.get(0).mListIconFrame.size() > 0)
        		{
        			String icon_name = StickerSelectImageActivity.mPageListTemplate.get(0).mListIconFrame.get(0).filename;
        			File file = new File(iconPath + icon_name);
		        	if (!file.exists() && isInsideDir(iconPath, icon_name)) 
		        	{
		        		String file_path = Utils.getServer(StickerDesignUpdateActivity.this) + "/download/tincase_s1/icon/" + icon_name;
		            	if ( file_path.contains(" ") )
		            		file_path = file_path.replaceAll(" ", "%20");            	
		            	Utils.downloadFile(file_path, iconPath + icon_name);
		            	if (!file.exists() || file.length() == 0)
		            		return null;
		        	}
        		}        		
            }  
            else if ( mCurSticker.m_nProductType == 12)
            {
                String iconPath = GlobalConst.STICKER_ICON_DIR;
                GlobalFunction.MakeDirectory(iconPath);
                if (StickerSelectImageActivity.mPageListTemplate.get(0).mListIconFrame.size() > 0)
                {
                    String icon_name = StickerSelectImageActivity.mPageListTemplate.get(0).mListIconFrame.get(0).filename;
                    File file = new File(iconPath + icon_name);
                    if (!file.exists() && isInsideDir(iconPath, icon_name)) 
                    {
                        String file_path = Utils.getServer(StickerDesignUpdateActivity.this) + "/download/smarttok_s1/icon/" + icon_name;
                        if ( file_path.contains(" ") )
                            file_path = file_path.replaceAll(" ", "%20");               
                        
                        Utils.downloadFile(file_path, iconPath + icon_name);
                        if (!file.exists() || file.length() == 0)
                            return null;
                    }
                }               
            }
            
            
            
            /*서버로부터 필요한 파일의 정보를 얻는다.*/
            StickerSubXmlServer xmlserver = new StickerSubXmlServer(mCurSticker.m_nProductType, StickerDesignUpdateActivity.this);
            // The file list that StickerSubXmlServer holds for this product type drives phase two.
            DownloadFiles mDownloadFilesInfos = xmlserver.mDownloadFilesInfos;
            String strShdowSdcardPath = GlobalConst.STICKER_SDHADOW_DIR; 
            GlobalFunction.MakeDirectory(strShdowSdcardPath);
            
            SharedPreferences pref = getSharedPreferences("fenralix_photo", MODE_PRIVATE);
          
            
            
            
            /*파일의 정보를 얻어 필요한 파일들만 서버로부터 가져온다.*/
            String file_path;
            downindex = 0;
            int filecount = mDownloadFilesInfos.files.size();
            
            // Phase two walks every listed file. Index files of types 5, 7 and 8, and all files of
            // types 9 to 11, are fetched on every run with no version check and replace the local
            // copy. Type 12 saves to one fixed preview path only while that file is missing.
            // Everything else, including the non-index files of 5, 7 and 8, goes through the
            // version check below.
            for (int i = 0; i < mDownloadFilesInfos.files.size(); i++) 
            {         	
            	String download_path = mDownloadFilesInfos.files.get(i).name;
            	
            	if ((mCurSticker.m_nProductType== 5) && (download_path.contains("index"))) {
			    	String index_path = download_url + download_path;
			    	
			    	if ( index_path.contains(" ") )
			    		index_path = index_path.replaceAll(" ", "%20");            	
			    	Utils.downloadFile(index_path, GlobalConst.CUSTOM_STICKER_INDEX);
        		}
            	else if ((mCurSticker.m_nProductType == 9) ||
	            		 (mCurSticker.m_nProductType == 10) ||
	            		 (mCurSticker.m_nProductType == 11)) {
			    	String index_path = download_url + download_path;
			    	
			    	if ( index_path.contains(" ") )
			    		index_path = index_path.replaceAll(" ", "%20");      
			    	// In a tincase list, a name containing index goes to the fixed tincase index
			    	// path, and any other name goes into the tincase download folder if it stays
			    	// inside it.
			    	if ( download_path.contains("index"))
			    		Utils.downloadFile(index_path, GlobalConst.TINCASE_STICKER_INDEX);
			    	else if (isInsideDir(GlobalConst.STICKER_TINCASE_DOWNLOAD_DIR, download_path))
			    		Utils.downloadFile(index_path, GlobalConst.STICKER_TINCASE_DOWNLOAD_DIR + download_path);
        		} 
            	else if ((mCurSticker.m_nProductType == 8) && (download_path.contains("index"))) {
			    	String index_path = download_url + download_path;
			    	
			    	if ( index_path.contains(" ") )
			    		index_path = index_path.replaceAll(" ", "%20");            	
			    	Utils.downloadFile(index_path, GlobalConst.CARD_STICKER_INDEX);
        		}
            	else if ((mCurSticker.m_nProductType == 7) && (download_path.contains("index"))) {
			    	String index_path = download_url + download_path;
			    	
			    	if ( index_path.contains(" ") )
			    		index_path = index_path.replaceAll(" ", "%20");            	
			    	Utils.downloadFile(index_path, GlobalConst.TATTOO_STICKER_INDEX);
        		}
            	else if (mCurSticker.m_nProductType == 12)
            	{
            	    // 미리보기 이미지는 없을 때만 받는다.
            	    File file = new File(strShdowSdcardPath + "smarttok_preview.png");
                 
                    // Once this file exists, later entries in the same list are skipped, so only
                    // the first successful download lands at this path.
                    if ( !file.exists() ) 
                    {
                        Utils.downloadFile(download_url + download_path, strShdowSdcardPath + "smarttok_preview.png");
                    }
                }
            	else
            	{
                    // Versions here are stored under the bare file name in the same "fenralix_photo"
                    // preferences that editor writes to.
                    int nVal = pref.getInt(download_path, 0);
                    int nServerVal = mDownloadFilesInfos.files.get(i).version;
                    
                    File file = new File(strShdowSdcardPath + download_path);
                                    
                    // Same rule as phase one, keyed by the bare file name: stored 2 with server 3
                    // downloads, and a missing file is fetched even when the versions match.
                    if ( (nVal < nServerVal || !file.exists()) && isInsideDir(strShdowSdcardPath, download_path) ) 
                    {
                        file_path = download_url + download_path;
                        if ( file_path.contains(" ") )
                        	file_path = file_path.replaceAll(" ", "%20");
                        
                        Utils.downloadFile(file_path, strShdowSdcardPath + download_path);

                        // The server version is recorded once downloadFile returns, so the next
                        // run skips this file while it exists.
                        editor.putInt(download_path, nServerVal);
                        editor.commit();
                    }
            	}
                
                
                downindex++;  
                // Phase two reuses phase 0 but restarts the count, so the bar and counter jump
                // from designcount back to 1 of filecount.
                publishProgress(0, downindex, filecount);
                
                if (isCancelled()) return null;
            }
            
            
            
            // Reached only when both loops and the icon step finish without an early return or a
            // cancellation.
            isSuccessed = true;
            return null;
        }
     
        @Override
        protected void onPostExecute(Void unused) 
        {
        	// A cancelled task does nothing here, so a retry or an exit that cancelled it cannot
        	// also navigate.
        	if (isCancelled()) return;
        	
        	if ( isSuccessed )
            {
            	txtUpdateName.setText("업데이트 완료");
            	txtPercent.setText("100%");
            	
            	// A nonzero m_nPhotoCnt, or a tincase type, leads to photo selection; other
            	// products go straight to StickerMakeProductActivity with empty URL and file-path
            	// lists. The sticker is passed both as an extra and through the target's static
            	// mCurSticker.
            	if (StickerDesignUpdateActivity.mCurSticker.m_nPhotoCnt != 0)
            	{
            		Intent intent = new Intent(StickerDesignUpdateActivity.this, StickerSelectImageActivity.class);
	                intent.putExtra("Sticker", mCurSticker);
	                StickerSelectImageActivity.mCurSticker = mCurSticker;
                    
	                startActivity(intent);
            	}
            	else if (mCurSticker.m_nProductType == 10 || 
            			mCurSticker.m_nProductType == 9 || 
            			mCurSticker.m_nProductType == 10 || 
            			mCurSticker.m_nProductType == 11)
            	{
            		Intent intent = new Intent(StickerDesignUpdateActivity.this, StickerSelectImageActivity.class);
            		intent.putExtra("Sticker", mCurSticker);
            		StickerSelectImageActivity.mCurSticker = mCurSticker;

            		startActivity(intent);
            	}        			
            	else 
            	{
            		Intent intent = new Intent(StickerDesignUpdateActivity.this, StickerMakeProductActivity.class);
            		intent.putExtra("Sticker", mCurSticker);
            		StickerMakeProductActivity.mCurSticker = mCurSticker;
            		intent.putExtra("Url_List", new ArrayList<String>());
            		intent.putExtra("File_Path", new ArrayList<String>());
            		
            		startActivity(intent);
            	}
            	
        		// Finishing with a zero transition replaces this screen without animation.
        		finish();
        		overridePendingTransition(0, 0);
            }
            else 
            {
                // On failure every product type returns to StickerDesignSelectActivity, including
                // 6 and 9 to 11, which the back and stall exits route elsewhere.
                Toast.makeText(StickerDesignUpdateActivity.this, "디자인 업데이트에 실패하였습니다.\n인테넷연결상태와 폰의 여유용량을 확인해주세요.", Toast.LENGTH_LONG).show();
                Intent intent = new Intent(StickerDesignUpdateActivity.this, StickerDesignSelectActivity.class);
                intent.putExtra("Product", mCurSticker.m_nProductType);
        		startActivity(intent);     		
        		
        		finish();
        		overridePendingTransition(0, 0);
        		PhotoImageContents.selectedThumbIds.clear();
            }
        }
        
     
        @Override
        protected void onProgressUpdate(Integer... progress) 
        {
        	// progress holds the phase, the done count and the total. Example: 3 of 8 sets the bar
        	// to 3/8 and shows 3 * 100 / 8 = 37 by integer division, so 37%. The total is at least
        	// 1 because publishProgress is only called inside a non-empty loop.
        	mProgressBar.setMax(progress[2]);
            mProgressBar.setProgress(progress[1]);
            
            // This task only publishes phase 0, so only the first label is shown from here.
            switch (progress[0]) 
            {
				case 0:
	            	txtUpdateName.setText("디자인템플릿 업데이트중");
	                break;
				case 1:
	            	txtUpdateName.setText("레이아웃 업데이트중");
	                break;
				case 2:
	            	txtUpdateName.setText("그리드 업데이트중");
	                break;
				case 3:
	            	txtUpdateName.setText("업데이트 완료");
	                break;          
            }
            
            int strProgress = progress[1] * 100 / progress[2];
            txtPercent.setText(String.valueOf(strProgress + "%"));
            txtCount.setText(String.valueOf(progress[1]+"/"+progress[2]));
            
            // Recorded for the stall checker; both values are written and read on the UI thread.
            checkType = progress[0];
            checkProcVal = progress[1];
        }
    }
    
    
    
    /**
     * Opened in onCreate and used by the worker for stored versions.
     */
    SharedPreferences m_pref;
    /**
     * Read from the fromcart extra, defaulting to false.
     */
    boolean isFromCart;
    TextView txtUpdateName;
    TextView txtPercent;
    TextView txtCount;
    ProgressBar mProgressBar;
}
