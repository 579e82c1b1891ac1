/*
 * A dialog that shows the total size of the designs in arrDesignList and, once the confirm button
 * is pressed, downloads each design's layout XML and preview image into local folders while a
 * progress bar and percent label track it. TaskDownload fetches both files of every design,
 * stepping the shared curProgress counter twice per design. Its onPostExecute starts
 * TaskResourceCheck, which downloads again only the files that are missing or empty. When that
 * check succeeds, mBigPrintServerVersion is stored as the local version, mIsDirty is set and the
 * dialog closes. arrDesignList must be filled before the dialog is first shown, since onCreate
 * sums it for the size label.
 */
package fenralix.app.bigprint;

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
import fenralix.app.dicabook.DesignInfo;
import fenralix.app.utils.GlobalConst;
import fenralix.app.utils.GlobalFunction;
import fenralix.app.utils.Utils;

public class BigPrintUpdateDlg extends Dialog {
	public int mBigPrintServerVersion;
	Context mContext;
	public boolean mIsDirty = false; // 업데이트가 끝나 dismiss() 하기 직전에 true 로 설정되어, 다이얼로그가 닫힌 뒤 호출 측에서 확인할 수 있도록 한다.

    private ProgressBar progressBar;
    /**
     * Two progress steps per design, one for the layout and one for the preview, set by
     * initPercent; for example, 3 designs give 6.
     */
    public int maxPercent;
    /**
     * TaskDownload increments this once per downloaded file and passes it to publishProgress.
     */
    private int curProgress = 0;
    
    private String title = "대형출력 서비스를 업데이트 합니다.";
    
    /**
     * Set true only when a task's doInBackground runs to its end without being cancelled.
     * TaskResourceCheck resets it in onPreExecute and closes the dialog only when it is true.
     */
    public boolean downloadsuccess = false;
    // 다운로드 해야할 판형 리스트
    public ArrayList<DesignInfo> arrDesignList = new ArrayList<DesignInfo>();
    
    

    public BigPrintUpdateDlg(Context mContext) {
        super(mContext);
        this.mContext = mContext;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        setCanceledOnTouchOutside(false);
        setContentView(R.layout.dlg_print_product_download);

        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        findViewById(R.id.btnConfirm).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Swaps the confirm and close buttons for the progress area before the download
				// starts.
				findViewById(R.id.layoutButtons).setVisibility(View.GONE);
		        findViewById(R.id.layoutDownload).setVisibility(View.VISIBLE);
				initPercent();
		        
		        // From Honeycomb on, execute() runs tasks one at a time, so the thread pool
		        // executor is used to run this download alongside other AsyncTasks.
		        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB ) {
					new TaskDownload().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
				} else {
					new TaskDownload().execute();
				}
		        
			}
		});
        findViewById(R.id.btnClose).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				BigPrintUpdateDlg.this.dismiss();
			}
		});
        
        TextView txtTitle = (TextView) findViewById(R.id.txtTitle);
        txtTitle.setText(title);

        // 다운로드 사이즈 보여주기
        DecimalFormat df = new DecimalFormat("#,###.#");
        TextView tv = (TextView) findViewById(R.id.txtDownLoadSize);
        // Formatted with grouping and at most one decimal, so a sum of 1234.56 shows as "1,234.6".
        tv.setText("다운로드 사이즈 - "+df.format(getUploadSize())+"MB");
        
        // The progress area stays hidden until confirm is pressed.
        findViewById(R.id.layoutDownload).setVisibility(View.GONE);
    }

    /**
     * Adds each design's size as given; an empty list returns 0.
     */
    private float getUploadSize() {
    	float fSize = 0;
    	
    	for ( DesignInfo di : arrDesignList ) {
    		fSize += di.size;
    	}
    	return fSize;
    }
    
    private void initPercent() {
        progressBar.setProgress(0);
        // An empty list gives a maximum of 0.
        maxPercent = arrDesignList.size()*2;
        progressBar.setMax(maxPercent);
    }

    private void setPercent(int percent) {
        progressBar.setProgress(percent);
    }

    
    /**
     * A second pass that downloads the layout or preview again for any design whose local file is
     * missing or zero-length. On success it records the server version and closes the dialog.
     */
    private class TaskResourceCheck extends AsyncTask<Void, Integer, Void> {
		@Override
		public void onPreExecute() {
			downloadsuccess = false;
		}

		@Override
		protected Void doInBackground(Void... params) {

	        String borderPath = GlobalConst.BIGPRINT_BACKGROUND_DIR;
	        String xmlPath = GlobalConst.BIGPRINT_XML_DIR;
	        String previewPath = GlobalConst.BIGPRINT_PREVIEW_DIR;
	        File f;
	        
	        for ( DesignInfo di : arrDesignList ) {
				// Only the first item of each design supplies the file names.
				String filename = di.items.get(0).layout_xml;
				f = new File(xmlPath+ filename);
				if ( !f.exists() || f.length() ==0 ) {
			        String url = Utils.getServer(mContext)+"/download/bigprint_s2/layout/"+filename;
					Utils.downloadFile(url, xmlPath+ filename);
				}
				filename = di.items.get(0).thumb;
				f = new File(previewPath+ filename);
				if ( !f.exists() || f.length() == 0 ) {
			        String url = Utils.getServer(mContext)+"/download/bigprint_s2/preview/"+filename;
					Utils.downloadFile(url, previewPath+ filename);
				}
	        }
	        downloadsuccess = true;
			return null;
		}

		@Override
		public void onPostExecute(Void result) {
			if ( downloadsuccess ) {
		        Utils.saveIntPref(mContext, "pref_key_big_pring_local_version", mBigPrintServerVersion);     // 로컬 버전 정보 덮어씌우기
		        mIsDirty = true;
				dismiss();
			}
		}
	}

	/**
	 * Downloads both files of every design without checking for existing copies. It publishes
	 * progress after each file and returns early when cancelled.
	 */
	private class TaskDownload extends AsyncTask<Void, Integer, Void> {
		public float mCurPercent;
		Handler handler = new Handler();
		
		@Override
		protected void onProgressUpdate(Integer... progress) {
			setPercent(progress[0]);
			// Percentage of maxPercent; for example, step 3 of 6 gives 50.0, which the label shows
			// truncated to "50%".
			mCurPercent = ((float)(progress[0])*100)/maxPercent;
			// The label change is posted through a Handler created with the task on the UI thread,
			// so the TextView is touched only on that thread.
			new Thread(new Runnable() {
				@Override
				public void run() {
					handler.post(new Runnable() {
						@Override
						public void run() {
					        TextView tvPercent = (TextView) findViewById(R.id.txtPercentValue);
					        tvPercent.setText(((int)mCurPercent)+"%");
						}
					});
				}
			}).start();
		}
		@Override
		public void onPreExecute() {
		}

		@Override
		protected Void doInBackground(Void... params) {

	        String borderPath = GlobalConst.BIGPRINT_BACKGROUND_DIR;
	        String xmlPath = GlobalConst.BIGPRINT_XML_DIR;
	        String previewPath = GlobalConst.BIGPRINT_PREVIEW_DIR;
	        
	        GlobalFunction.MakeDirectory(borderPath);
	        GlobalFunction.MakeDirectory(xmlPath);
	        GlobalFunction.MakeDirectory(previewPath);
	        
	        for ( DesignInfo di : arrDesignList ) {
		        String filename = di.items.get(0).layout_xml;
		        String url = Utils.getServer(mContext)+"/download/bigprint_s2/layout/"+filename;
				Utils.downloadFile(url, xmlPath+ filename);
				publishProgress(++curProgress);
				// Checked after each file, so a cancel takes effect between files and leaves
				// downloadsuccess false.
				if ( isCancelled() ) {
					return null;
				}
				
				filename = di.items.get(0).thumb;
		        url = Utils.getServer(mContext)+"/download/bigprint_s2/preview/"+filename;
				Utils.downloadFile(url, previewPath+ filename);
				publishProgress(++curProgress);
				if ( isCancelled() ) {
					return null;
				}
	        }
	        downloadsuccess = true;
			return null;
		}

		@Override
		public void onPostExecute(Void result) {
			// Starts the check pass with execute(), so on newer platforms it runs on the serial
			// executor.
			new TaskResourceCheck().execute();
		}
    }
    
};
