/*
 * Shows a confirmation dialog for updating the aluminum frame resources and, once it is confirmed,
 * downloads them from the server with a progress bar. Callers fill arrXmlList, and
 * AluminumFrameServerXML.fileMap is read as shared static state, before the dialog is created,
 * because onCreate already sizes the download from both. Confirming starts TaskDownload, which
 * fetches the background and layout XML of each design's first item and then every frame file,
 * publishing one progress step per file. When it finishes it starts TaskResourceCheck, which
 * fetches again any file that is missing or empty, then sets mIsDirty and dismisses the dialog.
 */
package fenralix.app.aluminum;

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
import java.io.IOException;
import java.text.DecimalFormat;
import java.util.ArrayList;

import fenralix.app.R;
import fenralix.app.dicabook.DesignInfo;
import fenralix.app.utils.GlobalConst;
import fenralix.app.utils.Utils;

public class AluminumFrameUpdateDlg extends Dialog{
	private ProgressBar progressBar;
	/**
	 * Set true only when a task reaches onPostExecute, so after dismissal the caller can tell that
	 * files were refreshed; closing with btnClose leaves it false.
	 */
	public boolean mIsDirty = false;
	private Context mContext;
	/**
	 * Step counter shared by the tasks; it rises once per attempted file whether or not the path
	 * check allowed the download, so the bar can reach MaxPercent.
	 */
	private int curProgress = 0;

	/**
	 * Set true when a task's loops run to their end without being cancelled.
	 */
	public boolean downloadsuccess = false;
	
	/**
	 * Each entry must hold at least one item, since the tasks read only items.get(0) for its
	 * background_xml and layout_xml names.
	 */
	public ArrayList<DesignInfo> arrXmlList = new ArrayList<DesignInfo>();
	
	public AluminumFrameUpdateDlg(Context context) {
        super(context);
        mContext = context;
    }

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		setCanceledOnTouchOutside(false);
		setContentView(R.layout.dlg_print_product_download);
		
		progressBar = (ProgressBar)findViewById(R.id.progressBar);
		
		findViewById(R.id.btnConfirm).setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				// Swaps the button row for the progress area and sets the bar maximum before the
				// task starts publishing steps.
				findViewById(R.id.layoutButtons).setVisibility(View.GONE);
				findViewById(R.id.layoutDownload).setVisibility(View.VISIBLE);
				initPercent();
				if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
		        {
		            // From Honeycomb on, execute() runs tasks one at a time on a serial executor,
		            // so the thread pool is requested explicitly.
		            new TaskDownload().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
		        }
		        else
		        {
		            new TaskDownload().execute();
		        }
			}
			
		});
		findViewById(R.id.btnClose).setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				dismiss();
			}
		});
		
		((TextView)findViewById(R.id.txtTitle)).setText("알루미늄액자 서비스를\n업데이트 합니다.");
		
		// Keeps at most one decimal and groups thousands, e.g. 0.8 shows as "0.8" and 1234.56 as
		// "1,234.6".
		DecimalFormat form = new DecimalFormat("#,###.#");
		((TextView) findViewById(R.id.txtDownLoadSize)).setText("다운로드 사이즈 - " + form.format(getUploadSize()) + "MB");
		
		findViewById(R.id.layoutDownload).setVisibility(View.GONE);
	}

	/**
	 * Counts two XML files per design plus one per frame file; e.g. 3 designs and 10 frames give
	 * (6 + 10) * 0.05 = 0.8 MB.
	 */
	private float getUploadSize()
	{
		// every xml and frame file is estimated at 0.05MB
		int bookXmlCount = arrXmlList.size() * 2;
		int bookFileCount = AluminumFrameServerXML.fileMap.size();
		float fDownloadSize = (bookFileCount + bookXmlCount) * 0.05f;
		return fDownloadSize;
	}

	/**
	 * Resolves both paths canonically, so "..", "." and symbolic links are followed before
	 * comparing; e.g. dir /d/bg with path /d/bg/../x.xml resolves to /d/x.xml and is rejected.
	 */
	private static boolean isInsideDir(String dir, String path)
	{
		try
		{
			String base = new File(dir).getCanonicalPath();
			String target = new File(path).getCanonicalPath();
			// The separator is appended so that a sibling such as /d/bgx/f is not accepted for
			// /d/bg.
			return target.startsWith(base.endsWith(File.separator) ? base : base + File.separator);
		}
		catch (IOException e)
		{
			// A path that cannot be resolved counts as outside, so its file is skipped while
			// progress still advances.
			return false;
		}
	}
	
	private int MaxPercent;
	private void initPercent()
    {
		progressBar.setProgress(0);
		// The total must match the increments the download tasks make: two per design and one per
		// frame file.
		MaxPercent = arrXmlList.size() * 2 + AluminumFrameServerXML.fileMap.size();
		progressBar.setMax(MaxPercent);
    }
	
    /**
     * Bound to the looper of the thread that constructs the dialog; setPercent posts its text
     * update through it.
     */
    Handler handler = new Handler();
        
    private void setPercent(int nProgress)
    {
    	progressBar.setProgress(nProgress);
		// E.g. step 3 of 16 gives 18.75, shown as 18% after the int cast; with MaxPercent 0 no
		// step is ever published, so this division is never reached.
		final float mCurPercent = nProgress * 100.0f / MaxPercent;
		new Thread(new Runnable()
        {
			public void run()
			{
				handler.post(new Runnable()
          		{
					public void run()
					{
						((TextView)findViewById(R.id.txtPercentValue)).setText((int)mCurPercent + "%"); 
					}
				});  
			}
		}).start();
    }
    
    /**
     * Fetches only the per-design background and layout XML, with no frame files, then dismisses
     * with mIsDirty set; it does not override onProgressUpdate, so its published steps change no
     * view.
     */
    private class TaskInit extends AsyncTask<Void,Integer,Void>
    {
    	@Override
    	protected void onPreExecute() 
    	{
    	}
    			
    	@Override
    	protected Void doInBackground(Void... vd)
    	{    	
	    	for(int i = 0; i < arrXmlList.size(); i++)
	    	{
	    		String url1 = Utils.getServer(mContext)+"/download/aluminum_s1/background/" + arrXmlList.get(i).items.get(0).background_xml;
	    		String path1 = GlobalConst.ALUMINUM_BACKGROUND_DIR + arrXmlList.get(i).items.get(0).background_xml;
	    		if (isInsideDir(GlobalConst.ALUMINUM_BACKGROUND_DIR, path1))
	    		{
	    			Utils.downloadFile(url1, path1);
	    		}
	    		
	    		curProgress++;
	    		publishProgress(curProgress);
	    		// Cancellation is checked after every file, so a cancelled task stops before the
	    		// next download and AsyncTask then skips onPostExecute.
	    		if(isCancelled())
	    		{
	    			return null;
	    		}
	    		
	    		String url2 = Utils.getServer(mContext)+"/download/aluminum_s1/layout/" + arrXmlList.get(i).items.get(0).layout_xml;
	    		String path2 = GlobalConst.ALUMINUM_LAYOUT_DIR + arrXmlList.get(i).items.get(0).layout_xml;
	    		if (isInsideDir(GlobalConst.ALUMINUM_LAYOUT_DIR, path2))
	    		{
	    			Utils.downloadFile(url2, path2);
	    		}
	    		
	    		curProgress++;
	    		publishProgress(curProgress);
	    		if(isCancelled())
	    		{
	    			return null;
	    		}
	    	}
	    	downloadsuccess = true;
    		return null;
    	}
    	
    	@Override
		public void onPostExecute(Void valuetype)
		{
    		mIsDirty = true;
    		dismiss();
		}
    }

    private class TaskDownload extends AsyncTask<Void,Integer,Void>
	{
		@Override
		protected void onPreExecute() 
		{
		}
		
		@Override
		protected void onProgressUpdate(Integer... progress)
		{
			setPercent(progress[0]);
		}
		
		@Override
		protected Void doInBackground(Void... vd)
		{
			for(int i = 0; i < arrXmlList.size(); i++)
			{
				String url1 = Utils.getServer(mContext)+"/download/aluminum_s1/background/" + arrXmlList.get(i).items.get(0).background_xml;
				
				String path1 = GlobalConst.ALUMINUM_BACKGROUND_DIR + arrXmlList.get(i).items.get(0).background_xml;
				if (isInsideDir(GlobalConst.ALUMINUM_BACKGROUND_DIR, path1))
				{
					Utils.downloadFile(url1, path1);
				}

				curProgress++;
				publishProgress(curProgress);
				// Returning here skips the frame files and, being cancelled, the TaskResourceCheck
				// that onPostExecute would start.
				if(isCancelled())
				{
					return null;
				}
		    	
		    	String url2 = Utils.getServer(mContext)+"/download/aluminum_s1/layout/" + arrXmlList.get(i).items.get(0).layout_xml;
		    	String path2 = GlobalConst.ALUMINUM_LAYOUT_DIR + arrXmlList.get(i).items.get(0).layout_xml;
		    	if (isInsideDir(GlobalConst.ALUMINUM_LAYOUT_DIR, path2))
		    	{
		    		Utils.downloadFile(url2, path2);
		    	}
		    	
		    	curProgress++;
				publishProgress(curProgress);
				if(isCancelled())
				{
					return null;
				}
			}
			
			// The map's values are the file names; the keys only drive the iteration.
			for (String key : AluminumFrameServerXML.fileMap.keySet()) 
			{
			    String file = AluminumFrameServerXML.fileMap.get(key);
				String files1 = Utils.getServer(mContext)+"/download/aluminum_s1/frame/" + file;
				String files2 = GlobalConst.ALUMINUM_SHADOW_DIR + file;
				if (isInsideDir(GlobalConst.ALUMINUM_SHADOW_DIR, files2))
				{
					Utils.downloadFile(files1,files2);
				}
				
	        	curProgress++;
				publishProgress(curProgress);
				if(isCancelled())
				{
					return null;
				}
			}
			
			downloadsuccess = true;
	
			return null;
		}

		@Override
		public void onPostExecute(Void valuetype)
		{
			// Started from onPostExecute on the UI thread, so the check begins only after every
			// download of this task has returned.
			new TaskResourceCheck().execute();
		}
	}
	
	// downloads again any file that is missing or empty after TaskDownload
	private class TaskResourceCheck extends AsyncTask<Void,Integer,Void>
	{
		@Override
		protected void onPreExecute() 
		{
			
		}
		
		@Override
		protected Void doInBackground(Void... vd)
		{
			for(int i = 0; i < arrXmlList.size(); i++)
			{
				String path1 = GlobalConst.ALUMINUM_BACKGROUND_DIR + arrXmlList.get(i).items.get(0).background_xml;
				
				File file = new File(path1);
				// A zero-length file is fetched again just like a missing one.
				if (!file.exists() || file.length() == 0) 
				{
					String url1 = Utils.getServer(mContext)+"/download/aluminum_s1/background/" + arrXmlList.get(i).items.get(0).background_xml;
					if (isInsideDir(GlobalConst.ALUMINUM_BACKGROUND_DIR, path1))
					{
						Utils.downloadFile(url1, path1);
					}
				}
		    	
		    	String path2 = GlobalConst.ALUMINUM_LAYOUT_DIR + arrXmlList.get(i).items.get(0).layout_xml;
		    	file = new File(path2);
		    	if (!file.exists()  || file.length() == 0) 
				{
		    		String url2 = Utils.getServer(mContext)+"/download/aluminum_s1/layout/" + arrXmlList.get(i).items.get(0).layout_xml;
			    	if (isInsideDir(GlobalConst.ALUMINUM_LAYOUT_DIR, path2))
			    	{
			    		Utils.downloadFile(url2, path2);
			    	}
				}
			}
			
			for (String key : AluminumFrameServerXML.fileMap.keySet()) 
			{
				String file = AluminumFrameServerXML.fileMap.get(key);
				File checkFile = new File(GlobalConst.ALUMINUM_SHADOW_DIR + file);
				// Same missing-or-empty rule for frame files; the path is still checked before the
				// retry download.
				if (!checkFile.exists()  || checkFile.length() == 0) 
				{
					String files1 = Utils.getServer(mContext)+"/download/aluminum_s1/frame/" + file;
					String files2 = GlobalConst.ALUMINUM_SHADOW_DIR + file;
					if (isInsideDir(GlobalConst.ALUMINUM_SHADOW_DIR, files2))
					{
						Utils.downloadFile(files1,files2);
					}
				}
			}
			downloadsuccess = true;
	
			return null;
		}

		@Override
		public void onPostExecute(Void valuetype)
		{
			// In the confirm flow, only this point, reached after the check completes, marks the
			// dialog dirty.
			mIsDirty = true;
			dismiss();
		}
	}
}
