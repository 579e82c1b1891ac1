/*
 * Dialog that asks the user to update mask layouts and then downloads them behind a progress bar.
 * On creation it disables confirm and runs TaskInit, which refreshes layout.asp and config.asp,
 * reads the download size and builds the layout item list. When TaskInit finishes, the size is
 * shown and confirm is enabled. Confirm starts TaskDownload, which fetches every item's layout XML
 * and thumbnail with one progress step per item. TaskResourceCheck then refetches files still
 * missing or empty, sets mIsDirty and closes the dialog.
 */
package fenralix.app.mask;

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
import fenralix.app.mask.MaskDesignInfo.MaskItemInfo;
import fenralix.app.utils.GlobalConst;
import fenralix.app.utils.Utils;

public class MaskUpdateDlg extends Dialog {
	
	private Context mContext;
	private ProgressBar progressBar;
	/**
	 * Set true only when the resource check has finished, just before dismissal; closing with the
	 * close button leaves it false.
	 */
	public boolean mIsDirty = false;
	private int curProgress = 0;
	/**
	 * Progress bar maximum, equal to the item count when confirm was pressed; setPercent divides
	 * by it.
	 */
	private int MaxPercent;
	public boolean downloadsuccess = false;
	public float downSize = 0;
			
	public MaskUpdateDlg(Context context) {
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
		
		findViewById(R.id.btnConfirm).setOnClickListener(new View.OnClickListener() {
		
			@Override
			public void onClick(View arg0) {
				findViewById(R.id.layoutButtons).setVisibility(View.GONE);
				findViewById(R.id.layoutDownload).setVisibility(View.VISIBLE);
				
				initPercent();
				
				if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.HONEYCOMB)
					new TaskDownload().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
				else
					new TaskDownload().execute();
			}
		});
		
		findViewById(R.id.btnClose).setOnClickListener(new View.OnClickListener() {		
			@Override
			public void onClick(View arg0) {
				dismiss();
			}
		});
		
		TextView txtTitle = (TextView)findViewById(R.id.txtTitle);
		txtTitle.setText("마스크 서비스를\n업데이트 합니다.");
		
		findViewById(R.id.layoutDownload).setVisibility(View.GONE);
		// Confirm stays disabled until TaskInit's onPostExecute, so the item list and size are
		// ready before any download starts.
		findViewById(R.id.btnConfirm).setEnabled(false);
		
		if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.HONEYCOMB)
			new TaskInit().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
		else
			new TaskInit().execute();
	}
	
	/**
	 * Replaced by TaskInit on a background thread and read by TaskDownload and TaskResourceCheck;
	 * its size sets the progress maximum.
	 */
	ArrayList<MaskItemInfo> mAryItemList = new ArrayList<MaskItemInfo>();
	
	private class TaskInit extends AsyncTask<Void, Integer, Void> {

		@Override
		public void onPreExecute() {
		}
		
		@Override
		protected Void doInBackground(Void... arg0) {
			
			// The returned version is ignored; the call matters for the mDownLaoutSize it sets.
			// The forced getLayoutList then downloads layout.asp once more.
			MaskServerXML.isLayoutUpdateAvailable(mContext);
			downSize = MaskServerXML.mDownLaoutSize;
			mAryItemList = MaskServerXML.getLayoutList(mContext, true);
            // Forces a fresh config.asp; the returned products are not used here.
            MaskServerXML.getProductList(mContext, true);
			return null;
		}
		
		@Override
		public void onPostExecute(Void result) {
			
			// The pattern groups thousands and keeps at most one decimal, so 1234.56 shows as
			// 1,234.6 and 12.0 as 12.
			DecimalFormat df = new DecimalFormat("#,###.#");
			TextView dlSize = (TextView)findViewById(R.id.txtDownLoadSize);
			dlSize.setText("다운로드 사이즈 - "+df.format(downSize)+"MB");
			findViewById(R.id.btnConfirm).setEnabled(true);
		}
	}
	
	private class TaskDownload extends AsyncTask<Void, Integer, Void> {
		
		@Override
		protected void onProgressUpdate(Integer... progress) {
			setPercent(progress[0]);
		}

		@Override
		public void onPreExecute() {
		}
		
		@Override
		protected Void doInBackground(Void... arg0) {
			
			for(MaskItemInfo item : mAryItemList) {
				String urlFile;
				String localPath;
				// Each name must resolve inside its target directory before it is used in a local
				// path; a name that does not is skipped.
				if(isInsideDir(GlobalConst.MASK_XML_DIR, item.xml)) {
					urlFile = Utils.getServer(mContext) + "download/mask_s1/layout/" + item.xml;
					localPath = GlobalConst.MASK_XML_DIR + item.xml;
					Utils.downloadFile(urlFile, localPath);
				}
				
				// A cancelled task gets onCancelled instead of onPostExecute, so the resource
				// check does not run after cancellation.
				if(isCancelled())
					return null;
				
				if(isInsideDir(GlobalConst.MASK_DOWNLOAD_DIR, item.thumb)) {
					urlFile = Utils.getServer(mContext) + "download/mask_s1/layout/" + item.thumb;
					localPath = GlobalConst.MASK_DOWNLOAD_DIR + item.thumb;
					Utils.downloadFile(urlFile, localPath);
				}
				
				// Counts one step per item whether or not either download succeeded.
				publishProgress(++curProgress);
				
				if(isCancelled())
					return null;
			}
			downloadsuccess = true;
			return null;
		}
		
		@Override
		public void onPostExecute(Void result) {
			
			//백그라운드에서 다운로드
			new TaskResourceCheck().execute();
		}
	}

	
	private class TaskResourceCheck extends AsyncTask<Void, Integer, Void> {

		@Override
		public void onPreExecute() {
		}
		
		@Override
		protected Void doInBackground(Void... arg0) {
			for(MaskItemInfo item : mAryItemList) {
				// Missing or zero-length files are treated as failed downloads and fetched once
				// more; existing non-empty files are not re-checked.
				File file1 = new File(GlobalConst.MASK_XML_DIR + item.xml);
				File file2 = new File(GlobalConst.MASK_DOWNLOAD_DIR + item.thumb);
				if(isInsideDir(GlobalConst.MASK_XML_DIR, item.xml) && (!file1.exists()||file1.length()==0)) {
					String urlFile = Utils.getServer(mContext) + "download/mask_s1/layout/" + item.xml;
					String localPath = GlobalConst.MASK_XML_DIR + item.xml;
					Utils.downloadFile(urlFile, localPath);
				}
				
				if(isInsideDir(GlobalConst.MASK_DOWNLOAD_DIR, item.thumb) && (!file2.exists()||file2.length()==0)) {
					String urlFile = Utils.getServer(mContext) + "download/mask_s1/layout/" + item.thumb;
					String localPath = GlobalConst.MASK_DOWNLOAD_DIR + item.thumb;
					Utils.downloadFile(urlFile, localPath);
				}
			}
			downloadsuccess = true;
			return null;
		}
		
		@Override
		public void onPostExecute(Void result) {
			mIsDirty = true;
			dismiss();
		}
	}

	/**
	 * Canonicalises both baseDir and baseDir + name, and requires the target to start with the
	 * base plus a separator. For base /m/ and name a/b.xml, the target /m/a/b.xml passes, while
	 * ../x resolves to /x and fails. The added separator also stops /mx from passing for /m. Any
	 * IOException counts as outside.
	 */
	private static boolean isInsideDir(String baseDir, String name) {
		try {
			String base = new File(baseDir).getCanonicalPath();
			String target = new File(baseDir + name).getCanonicalPath();
			String prefix = base.endsWith(File.separator) ? base : base + File.separator;
			return target.startsWith(prefix);
		} catch (IOException e) {
			return false;
		}
	}

	/**
	 * Created on the thread that constructs the dialog; setPercent posts its text updates through
	 * it.
	 */
	Handler handler = new Handler();
	private void initPercent() {
		progressBar.setProgress(0);
		MaxPercent = mAryItemList.size();
		progressBar.setMax(MaxPercent);
	}
	
	private void setPercent(int percent) {
		progressBar.setProgress(percent);
		
		// Percent of items done: 3 of 8 gives 37.5, shown as 37% after the int cast. With an empty
		// item list no progress is published, so a zero MaxPercent is never divided by here.
		final float mCurPercent = (percent*100.0f) / MaxPercent;
		new Thread(new Runnable() {
			public void run() {
				handler.post(new Runnable() {
					public void run() {
						TextView txtValue = (TextView)findViewById(R.id.txtPercentValue);
						txtValue.setText((int)mCurPercent+"%");
					}
				});
			}
		}).start();
	}
}
