/*
 * Shows a description and a progress bar while an AsyncTask copies one theme's XML layouts and
 * shadow PNGs from the server into local storage. onCreate builds the view and starts the task.
 * onPreExecute creates the theme folders and sizes the bar on the UI thread. doInBackground
 * fetches files in a fixed order chosen by themeInfo.type and hands each XML to PageImageDownload.
 * onPostExecute then either saves the theme as downloaded and sets mIsDirty, or shows a failure
 * toast; both paths dismiss. The task and the dialog share themeInfo, downloadsuccess and
 * mIsDirty.
 */
package fenralix.app.photobook;

import static fenralix.app.photobook.PhotoBookThemeMainActivity.downloadInto;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import java.io.File;

import fenralix.app.R;
import fenralix.app.data.PageImageDownload;
import fenralix.app.data.ThemeInfo;
import fenralix.app.db.ThemeDbAdapter;
import fenralix.app.utils.GlobalConst;
import fenralix.app.utils.Utils;

public class DlgPhotoBookDownload extends Dialog {
	Context mContext;
	/**
	 * Becomes true only after a successful download has been written to the database; the close
	 * button and the failure path both leave it false.
	 */
	public boolean mIsDirty = false;
	/**
	 * The same object passed to the constructor; the task reads its path and type, and
	 * onPostExecute changes its fields before saving it.
	 */
	public ThemeInfo themeInfo = null;
	
	int mSelId = 0;
	String mDesc = "";
	TaskThemeDownload downloadTask;
	/**
	 * Written on the worker thread at the end of doInBackground and read in onPostExecute, which
	 * AsyncTask runs only after doInBackground has returned.
	 */
	boolean downloadsuccess = false;
	
	public DlgPhotoBookDownload(Context context, ThemeInfo mthemeInfo, String desc) {
		super(context);
		mContext = context;
		themeInfo = mthemeInfo; 
		mDesc = desc;		
	}
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE); 
	  	getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

	  	setCanceledOnTouchOutside(false);
		setContentView(R.layout.dlg_theme_download);
		
		View btnClose = findViewById(R.id.btnClose);
		btnClose.setOnClickListener(new View.OnClickListener() {			
			@Override
			public void onClick(View v) {
				// downloadTask is assigned further down in onCreate, before any click can arrive,
				// so it is set here. A cancelled AsyncTask skips onPostExecute, so this dismiss is
				// what closes the dialog in that case, and mIsDirty stays false.
				downloadTask.cancel(true);
				dismiss();
			}
		});
		TextView txtDesc = (TextView) findViewById(R.id.txtDesc);
		txtDesc.setText(mDesc);		
		
		// An AsyncTask instance can execute only once, so each onCreate makes a new one.
		downloadTask = new TaskThemeDownload();
		// The bar must be attached before execute(), because execute() runs onPreExecute
		// synchronously on this thread, and that method uses progressBar.
		downloadTask.progressBar = (ProgressBar) findViewById(R.id.progressBar);
        downloadTask.execute();
	}
	
	/**
	 * An inner class, not static, so it reads mContext and themeInfo and writes downloadsuccess on
	 * the enclosing dialog.
	 */
	private class TaskThemeDownload extends AsyncTask<Void, Integer, Void> {
		/**
		 * Running count of finished steps. It is raised on the worker thread and passed whole to
		 * publishProgress.
		 */
		public int curProgress = 0;
		public ProgressBar progressBar;
		
    	@Override
        public void onPreExecute() {
    		
    		// mkdir creates only the last folder of the path, so THEME_DOWNLOAD_DIR must already
    		// exist, and the theme folder has to be made before its xml subfolder.
    		File dir = new File(GlobalConst.THEME_DOWNLOAD_DIR + "/" + themeInfo.path);
    		if(dir.isDirectory() == false) {
    			dir.mkdir();
    		}
    		
    		dir = new File(GlobalConst.THEME_DOWNLOAD_DIR + "/" + themeInfo.path + "/xml");
    		if(dir.isDirectory() == false) {
    			dir.mkdir();
    		}
    		
    		progressBar.setProgress(0);
    		// The maximum depends on the theme type; every type other than 68 gets 62. Progress
    		// values are absolute counts, not percentages.
    		if(themeInfo.type == 68)
    			progressBar.setMax(45);
    		else
    			progressBar.setMax(62);
    		curProgress = 0;
        }

        @Override
        public void onPostExecute(Void result) {
        	// downloadsuccess is set only at the end of doInBackground. An early return on cancel or
        	// on a failed download leaves it false; after a cancel onPostExecute is not called.
        	if(downloadsuccess)
        	{
        		// The in-memory themeInfo is updated first, so that object and the saved row hold
        		// the same values.
        		themeInfo.status = 0;
        		themeInfo.islocal = 2;
        		themeInfo.islocaltwin = 2;
        		
        		// The adapter is opened, used for this one update, and closed, all on the UI
        		// thread inside onPostExecute.
        		ThemeDbAdapter themeDbAdapter = new ThemeDbAdapter(mContext);
    			themeDbAdapter.open();
    			themeDbAdapter.UpdateThemeInfo(themeInfo);
    			themeDbAdapter.close();
    			
        		mIsDirty = true;
          	    dismiss();
        	}
        	else
        	{
        		// The caller sees mIsDirty false, as after the close button.
        		Toast.makeText(mContext, "테마 다운로드에 실패했습니다.", Toast.LENGTH_SHORT).show();
        		// Both outcomes dismiss the dialog, so it never stays open once the task has
        		// finished.
        		dismiss();
        	}
        }

        @Override
        protected void onProgressUpdate(Integer... values) {
        	// values[0] is the running total from curProgress, not an increment, so the bar jumps
        	// straight to that position.
        	progressBar.setProgress(values[0]);
        }
    	
		@Override
		protected Void doInBackground(Void... params) {
			
			// The remote and local XML folders for this theme. The shadow PNGs below go to one
			// shadow folder shared by all themes and are told apart by the path suffix in their
			// names.
			String globalPath = Utils.getServer(mContext) + "/download/photobook0617/" + themeInfo.path + "/xml/";
			String localPath = GlobalConst.THEME_DOWNLOAD_DIR + themeInfo.path + "/xml/";
			
			String shadowGlobalPath = Utils.getServer(mContext) + "/download/photobook0617/shadow/";
			String shadowLocalPath = GlobalConst.THEME_DOWNLOAD_DIR + "/shadow/";
			String filename = "";
			
			// PageImageDownload receives this /theme/<path>/xml/ form of the location, not
			// localPath.
			String themeXmlDir = "/theme/" + themeInfo.path + "/xml/";  //쓰레드용 xml경로
			
			// Only types 68 and 88 fetch anything. For any other type both branches are skipped,
			// downloadsuccess still becomes true, and onPostExecute saves the theme as downloaded.
			if(themeInfo.type == 68)
			{
				////  - 68 theme xml 다운로드
				
				// Cover_66
				filename = "6x8_app_" + themeInfo.path + "_cover001.xml";
				// Each item follows the same steps: fetch the XML, bump progress, pass it to
				// PageImageDownload, bump again, then check for a cancel. Only a false from
				// downloadInto ends the run as a failure; returning here leaves downloadsuccess
				// false, so the toast is shown.
				if (!downloadInto(globalPath + filename, localPath + filename))
					return null;
				publishProgress(++curProgress);
				
				// The path handed over is that of the XML just fetched, which is why the fetch
				// comes first for every item.
				PageImageDownload downloadthread = new PageImageDownload(mContext, themeInfo.path, themeXmlDir + filename);
				downloadthread.downloadResource();	
				publishProgress(++curProgress);
				
				// A cancel is noticed only at these checks between items, so the item already in
				// progress runs to its end first.
				if (isCancelled())
					return null;			
				
				// Cover_55
				filename = "5x7_app_" + themeInfo.path + "_cover001.xml";
				if (!downloadInto(globalPath + filename, localPath + filename))
					return null;
				publishProgress(++curProgress);
				
				downloadthread = new PageImageDownload(mContext, themeInfo.path, themeXmlDir + filename);
				downloadthread.downloadResource();	
				publishProgress(++curProgress);
				
				if (isCancelled())
					return null;
				
				// Preview_66
	    		filename = "6x8_app_" + themeInfo.path + "_preview001.xml";
				if (!downloadInto(globalPath + filename, localPath + filename))
					return null;
				publishProgress(++curProgress);
				
				downloadthread = new PageImageDownload(mContext, themeInfo.path, themeXmlDir + filename);
				downloadthread.downloadResource();	
				publishProgress(++curProgress);
				
				if (isCancelled())
					return null;
				
				// Preview_66_small
				filename = "6x8_app_" + themeInfo.path + "_preview_s001.xml";
				if (!downloadInto(globalPath + filename, localPath + filename))
					return null;
				publishProgress(++curProgress);
				
				downloadthread = new PageImageDownload(mContext, themeInfo.path, themeXmlDir + filename);
				downloadthread.downloadResource();	
				publishProgress(++curProgress);
				
				if (isCancelled())
					return null;
				
				// Cover_55_small
				filename = "5x7_app_" + themeInfo.path + "_cover_s001.xml";
				if (!downloadInto(globalPath + filename, localPath + filename))
					return null;
				publishProgress(++curProgress);
				
				downloadthread = new PageImageDownload(mContext, themeInfo.path, themeXmlDir + filename);
				downloadthread.downloadResource();	
				publishProgress(++curProgress);
				
				if (isCancelled())
					return null;
				
				// Prolog
				filename = "8x11_app_" + themeInfo.path + "_prolog001.xml";
				if (!downloadInto(globalPath + filename, localPath + filename))
					return null;
				publishProgress(++curProgress);
				
				downloadthread = new PageImageDownload(mContext, themeInfo.path, themeXmlDir + filename);
				downloadthread.downloadResource();	
				publishProgress(++curProgress);
				
				if (isCancelled())
					return null;
				
				// Epilog
				filename = "8x11_app_" + themeInfo.path + "_epilog001.xml";
				if (!downloadInto(globalPath + filename, localPath + filename))
					return null;
				publishProgress(++curProgress);
				
				downloadthread = new PageImageDownload(mContext, themeInfo.path, themeXmlDir + filename);
				downloadthread.downloadResource();	
				publishProgress(++curProgress);
				
				if (isCancelled())
					return null;
				
				// Epilog Off
				filename = "8x11_app_" + themeInfo.path + "_epilog_off001.xml";
				if (!downloadInto(globalPath + filename, localPath + filename))
					return null;
				publishProgress(++curProgress);
				
				downloadthread = new PageImageDownload(mContext, themeInfo.path, themeXmlDir + filename);
				downloadthread.downloadResource();	
				publishProgress(++curProgress);		
				
				if (isCancelled())
					return null;
				
				// Content pages
				for (int i = 1; i <= 11; i++) {
					
					if (isCancelled())
						return null;
					
					// The theme path becomes part of the format pattern, and %03d pads the page
					// number; for example, path "abc" with i = 3 gives 8x11_app_abc_page003.xml.
					// Any % inside the path would also be read by String.format.
					filename = String.format("8x11_app_" + themeInfo.path + "_page%03d.xml", i);
					if (!downloadInto(globalPath + filename, localPath + filename))
						return null;
					publishProgress(++curProgress);
					
					downloadthread = new PageImageDownload(mContext, themeInfo.path, themeXmlDir + filename);
					downloadthread.downloadResource();	
					publishProgress(++curProgress);
				}
				
	          	// cover shadow
	          	if (isCancelled())
					return null;
	          	
				// No separator is placed before the path; for example, path "abc" gives
				// big_hard_shadowabc.png.
				filename = "big_hard_shadow" + themeInfo.path + ".png";
				if (!downloadInto(shadowGlobalPath + filename, shadowLocalPath + filename))
					return null;
				publishProgress(++curProgress);
				
				// page shadow
				if (isCancelled())
					return null;
				
				filename = "big_soft_shadow" + themeInfo.path + ".png";
				if (!downloadInto(shadowGlobalPath + filename, shadowLocalPath + filename))
					return null;
				publishProgress(++curProgress);	
				
				//template shadow
				if (isCancelled())
						return null;
					
				filename = "photobook_paper_shadow_app" + themeInfo.path + ".png";
				if (!downloadInto(shadowGlobalPath + filename, shadowLocalPath + filename))
					return null;
				publishProgress(++curProgress);	
				
			}
			////  - 88 theme xml 다운로드
			else if(themeInfo.type == 88)
			{
				// Unlike the 68 branch, this one checks for a cancel before its first item.
				if (isCancelled())
					return null;
				
				// Preview_88
				filename = "8x8_app_" + themeInfo.path + "_preview001.xml";
				if (!downloadInto(globalPath + filename, localPath + filename))
					return null;
				publishProgress(++curProgress);
				
				PageImageDownload downloadthread = new PageImageDownload(mContext, themeInfo.path, themeXmlDir + filename);
				downloadthread.downloadResource();	
				publishProgress(++curProgress);
				
				if (isCancelled())
					return null;
				
				// 88 front cover
				filename = "8x8_app_" + themeInfo.path + "_cover001.xml";
				if (!downloadInto(globalPath + filename, localPath + filename))
					return null;
				publishProgress(++curProgress);
				
				downloadthread = new PageImageDownload(mContext, themeInfo.path, themeXmlDir + filename);
				downloadthread.downloadResource();	
				publishProgress(++curProgress);
				
				if (isCancelled())
					return null;
				
				// 66 front cover
				filename = "6x6_app_" + themeInfo.path + "_cover001.xml";
				if (!downloadInto(globalPath + filename, localPath + filename))
					return null;
				publishProgress(++curProgress);
				
				downloadthread = new PageImageDownload(mContext, themeInfo.path, themeXmlDir + filename);
				downloadthread.downloadResource();	
				publishProgress(++curProgress);
				
				if (isCancelled())
					return null;
				
				// Preview_88_small
				filename = "8x8_app_" + themeInfo.path + "_preview_s001.xml";
				if (!downloadInto(globalPath + filename, localPath + filename))
					return null;
				publishProgress(++curProgress);
								
				downloadthread = new PageImageDownload(mContext, themeInfo.path, themeXmlDir + filename);
				downloadthread.downloadResource();	
				publishProgress(++curProgress);	
				
				if (isCancelled())
					return null;
				
				// Prolog(88)_1010size
				filename = "10x10_app_" + themeInfo.path + "_prolog001.xml";
				if (!downloadInto(globalPath + filename, localPath + filename))
					return null;
				publishProgress(++curProgress);

				downloadthread = new PageImageDownload(mContext, themeInfo.path, themeXmlDir + filename);
				downloadthread.downloadResource();	
				publishProgress(++curProgress);
				
				if (isCancelled())
					return null;
				
				//Epilog(88)_1010size
				filename = "10x10_app_" + themeInfo.path + "_epilog001.xml";
				if (!downloadInto(globalPath + filename, localPath + filename))
					return null;
				publishProgress(++curProgress);

				downloadthread = new PageImageDownload(mContext, themeInfo.path, themeXmlDir + filename);
				downloadthread.downloadResource();	
				publishProgress(++curProgress);
				
				if (isCancelled())
					return null;
				
				// Epilog Off
				filename = "10x10_app_" + themeInfo.path + "_epilog_off001.xml";
				if (!downloadInto(globalPath + filename, localPath + filename))
					return null;
				publishProgress(++curProgress);
				
				downloadthread = new PageImageDownload(mContext, themeInfo.path, themeXmlDir + filename);
				downloadthread.downloadResource();	
				publishProgress(++curProgress);	
				
				if (isCancelled())
					return null;
				
				//big_88_shadow
				filename = "big_88_shadow" + themeInfo.path + ".png";
				if (!downloadInto(shadowGlobalPath + filename, shadowLocalPath + filename))
					return null;
				publishProgress(++curProgress);
				
				if (isCancelled())
					return null;
				
				// template shadow
				filename = "photobook_paper_88_shadow_app" + themeInfo.path + ".png";
				if (!downloadInto(shadowGlobalPath + filename, shadowLocalPath + filename))
					return null;
				publishProgress(++curProgress);	
				
				// Content pages
				for (int i = 1; i <= 11; i++) {
				
					if (isCancelled())
						return null;
						
					filename = String.format("10x10_app_" + themeInfo.path + "_page%03d.xml", i);
					if (!downloadInto(globalPath + filename, localPath + filename))
						return null;
					publishProgress(++curProgress);		
					
					// A second check inside this loop means a cancel can skip the resource step
					// for a page whose XML was already fetched.
					if (isCancelled())
						return null;
					
					downloadthread = new PageImageDownload(mContext, themeInfo.path, themeXmlDir + filename);
					downloadthread.downloadResource();	
					publishProgress(++curProgress);
				}
				
			}
			
			// Only reached when no cancel check or failed download returned early.
			downloadsuccess = true;
			
			return null;
		}

	}
}
