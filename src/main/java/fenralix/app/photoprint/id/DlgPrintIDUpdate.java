/*
 * Downloads the ID-photo print XML files listed by PrintIDServerXML, first showing their total
 * size and then a progress bar while they download. Pressing Confirm hides the buttons, sizes the
 * bar to the list length and starts TaskDownload. When that finishes, TaskResourceCheck fetches
 * again any file that is missing or empty, saves the new version only if every file is then
 * present, saves the list, sets mIsDirty and dismisses the dialog. arrXmlList is filled in
 * onCreate and read by getUploadSize and by both tasks.
 */
package fenralix.app.photoprint.id;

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

import fenralix.app.R;
import fenralix.app.data.PrintProductXmlInfo;
import fenralix.app.utils.Utils;

@SuppressWarnings("deprecation")
public class DlgPrintIDUpdate extends Dialog {


	Context mContext;
	/**
	 * Set true only in TaskResourceCheck.onPostExecute, which runs even when some files are still
	 * missing, so it marks that an update ran rather than that it fully succeeded.
	 */
	public boolean mIsDirty = false; 
	int mSelId = 0;
	public DlgPrintIDUpdate(Context context ) {
		super(context);
		this.mContext = context;
	}

	private ProgressBar progressBar;
	/**
	 * maxPercent is the item count set in initPercent; curProgress is raised by one per downloaded
	 * item and published as the bar position.
	 */
	public int maxPercent;
	public int curProgress =0;	


	public String title = "증명사진인화 서비스를\n업데이트 합니다.";
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		setCanceledOnTouchOutside(false);
		setContentView(R.layout.dlg_print_product_download);  

		// The list is read once here, before the views are wired; an empty list shows a size of 0
		// and leaves the bar maximum at 0.
		arrXmlList.addAll(PrintIDServerXML.getIDPrintInfoList(mContext));
		progressBar = (ProgressBar)findViewById(R.id.progressBar);
		
		findViewById(R.id.btnConfirm).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				findViewById(R.id.layoutButtons).setVisibility(View.GONE);
				findViewById(R.id.layoutDownload).setVisibility(View.VISIBLE);
				
				initPercent();
				// From API 11 the default execute() runs AsyncTasks one at a time, so the thread
				// pool executor lets this download run alongside other tasks.
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB){
					downloadTask = new TaskDownload();
					downloadTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
				}else {
					new TaskDownload().execute();
				}
			}
		});
		

		findViewById(R.id.btnClose).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				dismiss();
			}
		});
		

		((TextView)findViewById(R.id.txtTitle)).setText(title);
		


		// The pattern groups thousands and keeps one decimal, so 1234.56 is shown as "1,234.6".
		java.text.DecimalFormat df = new java.text.DecimalFormat("#,###.#");
		((TextView)findViewById(R.id.txtDownLoadSize)).setText("다운로드 사이즈 - " + df.format(getUploadSize()) + "MB");

		// The progress section stays hidden until Confirm swaps it in for the buttons.
		findViewById(R.id.layoutDownload).setVisibility(View.GONE);
	}

	/**
	 * Adds getSize() over every list entry; the caller labels the total as MB.
	 */
	private double getUploadSize(){
		double fSize = 0.0f;

		for (int i=0; i<arrXmlList.size(); i++)
		{
			fSize += arrXmlList.get(i).getSize();
		}

		return fSize;
	}

	/**
	 * The maximum equals the item count, so each finished file moves the bar by one step.
	 */
	private void initPercent() {

		progressBar.setProgress(0);
		maxPercent = arrXmlList.size();
		progressBar.setMax(maxPercent);   
	}

	private void setPercent(int value) {

		progressBar.setProgress(value);    
	};


	TaskDownload downloadTask;

	ArrayList<PrintProductXmlInfo> arrXmlList = new ArrayList<PrintProductXmlInfo>();

	private class TaskDownload extends AsyncTask<Void, Integer, Void> {

		public float mCurPercent;
		Handler handler = new Handler();
		@Override
		protected void onProgressUpdate(Integer... progress) {

			setPercent(progress[0]);
			// 퍼센트 표시
			mCurPercent =  ((progress[0].intValue()*100) /(float)(maxPercent));

			// The handler was created with the task on the main thread, so the posted setText runs
			// on the main thread.
			new Thread(new Runnable() {
				public void run() {
					handler.post(new Runnable() {
						public void run() {
							((TextView)findViewById(R.id.txtPercentValue)).setText(((int)mCurPercent)+"%");
						}
					});
				}
			}).start();
		}
		

		@Override
		protected Void doInBackground(Void... params) {
 
			// Files are fetched in list order, and cancellation is checked only after each file
			// and its progress update, so the current file always completes.
			for(PrintProductXmlInfo el : arrXmlList){
				Utils.downloadFile(el.getXml(), PrintIDServerXML.getXmlLocalPath(el.getXml()));
				
				publishProgress(++curProgress);
				if(isCancelled()){
					break;
				}
			}
			
			
			
			return null;
		}

		@Override
		public void onPreExecute() { }

		@Override
		public void onPostExecute(Void voids) {
			
			// The check starts only after every download step has returned, because onPostExecute
			// runs after doInBackground finishes.
			new TaskResourceCheck().execute();
			
		}
		
	}

	boolean downloadsuccess = false;
	private class TaskResourceCheck extends AsyncTask<Void, Integer, Void> {

		

		@Override
		protected Void doInBackground(Void... params) {
 
			// Only files that are missing or zero-length are fetched again, and only once; a file
			// still missing or empty after that clears allPresent.
			boolean allPresent = true;
			for(PrintProductXmlInfo el : arrXmlList){
				File xmlFile = new File(PrintIDServerXML.getXmlLocalPath(el.getXml()));
				if(xmlFile.exists() && xmlFile.length() != 0) {
					continue;
				}
				// 누락되었거나 비어 있는 파일만 다시 받는다
				Utils.downloadFile(el.getXml(), PrintIDServerXML.getXmlLocalPath(el.getXml()));
				if(!xmlFile.exists() || xmlFile.length() == 0) {
					allPresent = false;
				}
			}
			
			
			if(allPresent) {
				PrintIDServerXML.saveUpdatedVersion(mContext, PrintIDServerXML.getIDPrintInfoVersion(mContext));
				downloadsuccess = true;
			}
			return null;
		}

		@Override
		public void onPreExecute() { }

		@Override
		public void onPostExecute(Void voids) {
			// The list is saved and the dialog closed whether or not every file arrived.
			PrintIDServerXML.saveUpdatedList(mContext, arrXmlList);
			mIsDirty = true;
			dismiss();
			
		}
		
	}


	/**
	 * Linear search with equals; an empty list returns false.
	 */
	boolean checkDownloaded(ArrayList<String> arrList, String strItem){
		boolean bDownload = false;

		for(int i=0; i<arrList.size(); i++)
		{
			if(arrList.get(i).equals(strItem))
			{
				bDownload = true;
				break;
			}
		}
	
		return bDownload;
	}
}
