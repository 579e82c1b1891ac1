/*
 * Dialog that downloads the phone-case resources PhoneCase9ServerXML lists for kind 1, then saves
 * that case list once the work completes. onCreate loads the case and phone lists and shows an
 * estimated size. The confirm button starts TaskDownloadHard, which, for every case and phone
 * pair, fetches an XML file plus the background and mark files it names, advancing the progress
 * bar. Its onPostExecute starts TaskResourceCheck, which walks the same pairs again, re-fetches
 * missing or empty files, and then calls resultProcess to save the list, set mIsDirty and dismiss.
 * Callers read mIsDirty from a dismiss listener to learn whether the update finished.
 */
package fenralix.app.phonecase;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.Window;
import android.widget.ProgressBar;
import android.widget.TextView;

import java.io.File;
import java.text.DecimalFormat;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

import fenralix.app.R;
import fenralix.app.data.CaseInfo;
import fenralix.app.data.PhoneCaseInfo;
import fenralix.app.data.PhoneCaseInfo.PhoneCaseBgInfo;
import fenralix.app.data.PhoneCaseInfo.PhoneCaseMkInfo;
import fenralix.app.data.PhoneInfo;
import fenralix.app.download.PhoneCase9ServerXML;
import fenralix.app.utils.Utils;

public class DlgPhoneCase9Update extends Dialog {
	
	private ProgressBar progressBar;
	Context mContext;
	/**
	 * Either task sets this to true only when its loops finish without cancellation, and
	 * resultProcess acts only when it is true.
	 */
	boolean downloadHardsuccess = false;
	
	ArrayList<CaseInfo>	arrCaseHardList = new ArrayList<CaseInfo>();
	ArrayList<PhoneInfo> arrPhoneHardList = new ArrayList<PhoneInfo>();
	ArrayList<SampleImageInfo> arrSampleImageList = new ArrayList<SampleImageInfo>();
	/**
	 * Maximum of the progress bar, equal to phones times cases; see initPercent.
	 */
	public int MaxPercent;
	/**
	 * Shared counter of finished pairs. Both tasks increment it and nothing resets it, so
	 * TaskResourceCheck continues counting from where the download stopped.
	 */
	public int curProgress = 0;
	/**
	 * Only resultProcess sets this, after a completed run; it stays false if the user closes the
	 * dialog.
	 */
	public boolean mIsDirty= false;
	public String title = "폰케이스 서비스를\n업데이트 합니다.";
	
	public DlgPhoneCase9Update(Context context) {
		super(context);
		mContext = context;
	}
	
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        // Window features must be requested before setContentView, so this order is required.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
    	getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        setCanceledOnTouchOutside(false);
        
        setContentView(R.layout.dlg_phonecase_download);
        
        // The lists must be filled before the size label and before initPercent, since both read
        // them.
        arrCaseHardList.addAll(PhoneCase9ServerXML.getCaseInfoList(mContext, 1));
	    arrPhoneHardList.addAll(PhoneCase9ServerXML.getPhoneInfoList(mContext, 1));
	    arrSampleImageList.addAll(PhoneCase9ServerXML.getSampleImageList(mContext));
	    
        progressBar = (ProgressBar)findViewById(R.id.progressBar);
		findViewById(R.id.btnConfirm).setOnClickListener(new View.OnClickListener() {		
			@Override
			public void onClick(View v) {
				// Swaps the confirm and close buttons for the progress layout, so this button
				// cannot start a second download.
				findViewById(R.id.layoutButtons).setVisibility(View.GONE);
				findViewById(R.id.layoutDownload).setVisibility(View.VISIBLE);
				initPercent();
				
				// Below HONEYCOMB, execute already runs tasks in parallel and executeOnExecutor
				// does not exist. Later versions pass the thread pool so the task does not wait on
				// the serial executor.
				if(Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB)
				{
					TaskDownloadHard taskHarddownload = new TaskDownloadHard();
					taskHarddownload.execute();
				}
				else
				{
					TaskDownloadHard taskHarddownload = new TaskDownloadHard();
					taskHarddownload.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
				}
				
			}
		});
		
		findViewById(R.id.btnClose).setOnClickListener(new View.OnClickListener() {		
			@Override
			public void onClick(View v) {
				DlgPhoneCase9Update.this.dismiss();
			}
		});
		
		TextView txtFontName = (TextView)findViewById(R.id.txtFontName);
		txtFontName.setText(title);
		
		DecimalFormat myFormatter = new DecimalFormat("#,###.#");
		TextView txtFontSize = (TextView)findViewById(R.id.txtFontSize);
		txtFontSize.setText("다운로드 사이즈 - " +myFormatter.format(getUploadSize()) + "MB");
		
		findViewById(R.id.layoutDownload).setVisibility(View.GONE);
	}
    
    /**
     * Sums the size field of every case, skipping entries that do not parse as a float, and scales
     * the total by 0.7 for the displayed estimate. For example, sizes "10" and "20" give about 21.
     * Phone entries are not counted.
     */
    private float getUploadSize()
    {
    	float uploadSize = 0;
    	float itemSize = 0;
    	for(int i=0; i<arrCaseHardList.size(); ++i)
    	{
    		CaseInfo item = arrCaseHardList.get(i);
    		try
    		{
    			itemSize = Float.parseFloat(item.size);
    			uploadSize += itemSize;
    		}
    		catch(Exception e)
    		{
    		}
    	}
    	
    	return uploadSize * 0.7f;
    }
    
    private void initPercent()
    {
    	progressBar.setProgress(0);
    	
    	// One step per case/phone pair; for example, 4 cases and 3 phones give a maximum of 12.
    	MaxPercent = arrPhoneHardList.size() * arrCaseHardList.size();
    	progressBar.setMax(MaxPercent);
    }
    
    private void setPercent(int percent)
    {
    	progressBar.setProgress(percent);
    }
    
    private void resultProcess()
	{
		// If the background work was cancelled or did not finish, the dialog stays open and
		// mIsDirty stays false.
		if(downloadHardsuccess)
		{
			// 업데이트된 케이스 목록 저장
			saveUpdatedCaseList(arrCaseHardList, 1);
			mIsDirty = true;
			DlgPhoneCase9Update.this.dismiss();
		}
	}
    
    private class TaskDownloadHard extends AsyncTask<Void, Integer, Void> {
    	
    	public float mCurPercent;
    	
		@Override
		public void onPreExecute() {}
		
		//진전이 있는 메소드
		@Override
		protected void onProgressUpdate(Integer... progress) {
			setPercent(progress[0]);
			
			mCurPercent = progress[0] * 100.0f / MaxPercent;
			
			// The label update is posted through handler, which is created with the task inside
			// the click listener on the UI thread, so the TextView is changed only on that thread.
			Thread thread = new Thread(new Runnable() {
				
				@Override
				public void run() {
					handler.post(new Runnable() {
						
						@Override
						public void run() {
							TextView txtPercentValue = (TextView)findViewById(R.id.txtPercentValue);
							txtPercentValue.setText((int) (mCurPercent) + "%");
						}
					});
				}
			});
			
			thread.start();			
		}
		
		Handler handler = new Handler();
		
		@Override
		protected Void doInBackground(Void... urls) {
			// Names already fetched in this run. A background or mark name is downloaded only
			// once, even if several pairs list it, and it comes from the path of the first case
			// that lists it.
			ArrayList<String> downloadedArray = new ArrayList<String>();
			
			for(CaseInfo caseItem : arrCaseHardList)
			{
				for(PhoneInfo phoneItem: arrPhoneHardList)
				{
					String xmlUrl = String.format("%s%s%s%s%s%s%s",  Utils.getServer(mContext) + "/download/mobilecover_s2/", caseItem.path,
							"/xml/", phoneItem.size, "_", caseItem.id, ".xml");
					// The XML is stored at a path derived from the phone size and case id, the
					// same pair that PhoneCaseInfo is built from next.
					String xmlLocal = PhoneCase9ServerXML.getPhoneCaseLocalPath(phoneItem.size, caseItem.id);
					Utils.downloadFile(xmlUrl, xmlLocal);
					
					PhoneCaseInfo phoneCaseInfo = new PhoneCaseInfo(phoneItem.size, caseItem.id);
						
					for(PhoneCaseBgInfo bgPhoneCaseInfo :phoneCaseInfo.bgList)
					{
						//Already Downloaded
						if(checkDownloaded(downloadedArray, bgPhoneCaseInfo.bgName))
							continue;
						
						downloadedArray.add(bgPhoneCaseInfo.bgName);
						
						String bgFileUrl = Utils.getServer(mContext) + "/download/mobilecover_s2/" + caseItem.path
								+ "/background/" + bgPhoneCaseInfo.bgName;
						Utils.downloadFile(bgFileUrl, bgPhoneCaseInfo.getBgPath());	
					}
					// Mark files are also fetched from the case's background folder, and each is
					// saved to its own local mark path.
					for(PhoneCaseMkInfo mkPhoneCaseInfo :phoneCaseInfo.mkList)
					{
						//Already Downloaded
						if(checkDownloaded(downloadedArray, mkPhoneCaseInfo.mkName))
							continue;
						
						downloadedArray.add(mkPhoneCaseInfo.mkName);
						
						String bgFileUrl = Utils.getServer(mContext) + "/download/mobilecover_s2/" + caseItem.path
								+ "/background/" + mkPhoneCaseInfo.mkName;
						Utils.downloadFile(bgFileUrl, mkPhoneCaseInfo.getMkPath());	
					}
					// A pair counts as done once its XML and all of its new files have been
					// requested; this count drives the bar.
					curProgress++;
					publishProgress(curProgress);
				}
				
				// Cancellation is checked only after all phones of a case, so a cancel takes
				// effect at the next case boundary and leaves downloadHardsuccess false.
				if(isCancelled())
					return null;
			}
			
			
			downloadHardsuccess = true;
			return null;
		}
		
		@Override
		public void onPostExecute(Void result) {
			// Chains the verification pass after the download loop; on newer Android versions,
			// plain execute() runs it on the serial executor.
			TaskResourceCheck mResourceCheck = new TaskResourceCheck();
			mResourceCheck.execute();
		}
	}
    
    /**
     * Verification pass over the same case/phone pairs. Each XML, background and mark file is
     * downloaded again only when it is missing or has zero bytes.
     */
    private class TaskResourceCheck extends AsyncTask<Void, Integer, Void> {
    	
		@Override
		public void onPreExecute() {}
		
		@Override
		protected Void doInBackground(Void... urls) {
			// A fresh name list, so each shared file is checked once in this pass.
			ArrayList<String> downloadedArray = new ArrayList<String>();
			
			for(CaseInfo caseItem : arrCaseHardList)
			{
				for(PhoneInfo phoneItem: arrPhoneHardList)
				{
					String xmlLocal = PhoneCase9ServerXML.getPhoneCaseLocalPath(phoneItem.size, caseItem.id);
					File fileObj = new File(xmlLocal);
					
					// An existing but empty file is treated the same as a missing one and fetched
					// again.
					if(fileObj.exists())
					{
						if(fileObj.length() == 0)
						{
							String xmlUrl = String.format("%s%s%s%s%s%s%s", Utils.getServer(mContext) + "/download/mobilecover_s2/", caseItem.path,
									"/xml/", phoneItem.size, "_", caseItem.id, ".xml");
							Utils.downloadFile(xmlUrl, xmlLocal);
						}
					}
					else
					{
						String xmlUrl = String.format("%s%s%s%s%s%s%s",  Utils.getServer(mContext) + "/download/mobilecover_s2/", caseItem.path,
								"/xml/", phoneItem.size, "_", caseItem.id, ".xml");
						Utils.downloadFile(xmlUrl, xmlLocal);
					}
					
					PhoneCaseInfo phoneCaseInfo = new PhoneCaseInfo(phoneItem.size, caseItem.id);
					
					for(PhoneCaseBgInfo bgPhoneCaseInfo :phoneCaseInfo.bgList)
					{
						//Already Downloaded
						if(checkDownloaded(downloadedArray, bgPhoneCaseInfo.bgName))
							continue;
						
						downloadedArray.add(bgPhoneCaseInfo.bgName);
						
						String bgPath = bgPhoneCaseInfo.getBgPath();
						File bgfileObj = new File(bgPath);
						if(bgfileObj.exists())
						{
							if(bgfileObj.length() == 0)
							{
								String bgFileUrl = Utils.getServer(mContext) + "/download/mobilecover_s2/" + caseItem.path
										+ "/background/" + bgPhoneCaseInfo.bgName;
								Utils.downloadFile(bgFileUrl, bgPath);
							}
						}
						else
						{
							String bgFileUrl = Utils.getServer(mContext) + "/download/mobilecover_s2/" + caseItem.path
									+ "/background/" + bgPhoneCaseInfo.bgName;
							Utils.downloadFile(bgFileUrl, bgPath);
						}
					}
					for(PhoneCaseMkInfo mkPhoneCaseInfo :phoneCaseInfo.mkList)
					{
						//Already Downloaded
						if(checkDownloaded(downloadedArray, mkPhoneCaseInfo.mkName))
							continue;
						
						downloadedArray.add(mkPhoneCaseInfo.mkName);
						
						String mkPath = mkPhoneCaseInfo.getMkPath();
						File mkfileObj = new File(mkPath);
						if(mkfileObj.exists())
						{
							if(mkfileObj.length() == 0)
							{
								String bgFileUrl = Utils.getServer(mContext) + "/download/mobilecover_s2/" + caseItem.path
										+ "/background/" + mkPhoneCaseInfo.mkName;
								Utils.downloadFile(bgFileUrl, mkPath);
							}
						}
						else
						{
							String bgFileUrl = Utils.getServer(mContext) + "/download/mobilecover_s2/" + caseItem.path
									+ "/background/" + mkPhoneCaseInfo.mkName;
							Utils.downloadFile(bgFileUrl, mkPath);
						}
					}
					// Continues the shared counter. This task does not override onProgressUpdate,
					// so these calls do not move the bar.
					curProgress++;
					publishProgress(curProgress);
				}
				
				if(isCancelled())
					return null;
			}
			
			
			downloadHardsuccess = true;
			return null;
		}
		
		@Override
		public void onPostExecute(Void result) {
			resultProcess();
		}
	}
    
    /**
     * Linear search by exact string match, so a list of n names costs up to n comparisons per
     * lookup.
     */
    boolean checkDownloaded(ArrayList<String> downloadedArray, String bgName)
    {
    	boolean isDownloaded = false;
    	for(int i=0; i<downloadedArray.size(); ++i)
    	{
    		String value = downloadedArray.get(i);
    		if(value.equals(bgName))
    		{
    			isDownloaded = true;
    			break;
    		}
    	}
    	return isDownloaded;
    }
    
    /**
     * Writes each case's eight fields to a JSON object. A case whose put throws is skipped, and
     * the length check below then stops a partial list from being saved. For example, 5 cases with
     * one failure give 4 objects, so nothing is saved.
     */
    private void saveUpdatedCaseList(ArrayList<CaseInfo> caseInfoArray, int kindOfPhoneCase)
	{
    	JSONArray updatedCaseArray = new JSONArray();
    	for(int i=0; i<caseInfoArray.size(); ++i)
    	{
    		CaseInfo caseItem = caseInfoArray.get(i);
    		try{
                JSONObject caseObject = new JSONObject();
                caseObject.put("id", caseItem.id);
                caseObject.put("name", caseItem.name);
                caseObject.put("path", caseItem.path);
                caseObject.put("size", caseItem.size);
                caseObject.put("version", caseItem.version);
                caseObject.put("hot", caseItem.hot);
                caseObject.put("desc", caseItem.desc);
                caseObject.put("type", caseItem.type);
                updatedCaseArray.put(caseObject);
    		}catch(Exception e) {}
    	}
    	
    	if(caseInfoArray.size() == updatedCaseArray.length())
    	{
			PhoneCase9ServerXML.saveUpdatedCaseList(mContext, kindOfPhoneCase, updatedCaseArray);
    	}
	}
}
