/*
 * A dialog that, once the user confirms, downloads the background and layout XML for each design
 * in arrXmlList and every file named in DiagonalFrameServerXML.fileMap into local diagonal
 * directories while showing a progress bar. TaskDownload fetches all of them unconditionally,
 * advancing curProgress toward the maximum that initPercent sets. When it finishes it starts
 * TaskResourceCheck, which fetches again only files that are missing or empty, then marks the
 * dialog dirty and dismisses it. arrXmlList must be filled before the dialog is shown, since
 * onCreate uses its size for the download-size estimate.
 */
package fenralix.app.diagonal;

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

public class DiagonalFrameUpdateDlg extends Dialog
{
	/**
	 * Set true only in a task's onPostExecute, just before dismiss, so callers can read it after
	 * the dialog closes.
	 */
	public boolean mIsDirty = false;
	
	private Context mContext;
	/**
	 * Counts files attempted, incremented once per file and published as the bar's progress.
	 */
	private int curProgress = 0;
	
	public boolean downloadsuccess = false;
	/**
	 * Only the first item of each entry is read, for its background_xml and layout_xml names, so
	 * every entry needs at least one item.
	 */
	public ArrayList<DesignInfo> arrXmlList = new ArrayList<>();
	private ProgressBar progressBar;
    Handler handler = new Handler();

	public DiagonalFrameUpdateDlg(Context context) {
		super(context);
		mContext = context;
	}

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		setCanceledOnTouchOutside(false);
		setContentView(R.layout.dlg_print_product_download);
		
		progressBar = (ProgressBar)findViewById(R.id.progressBar);
	
		findViewById(R.id.btnConfirm).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				findViewById(R.id.layoutButtons).setVisibility(View.GONE);
				findViewById(R.id.layoutDownload).setVisibility(View.VISIBLE);

				// Must run before the task starts so MaxPercent is set before setPercent divides
				// by it.
				initPercent();

				// From Honeycomb on, plain execute() runs tasks serially, so the thread pool is
				// chosen explicitly.
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
					new TaskDownload().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
				else
					new TaskDownload().execute();
			}
		});
			
		findViewById(R.id.btnClose).setOnClickListener(new View.OnClickListener() {
				
			@Override
			public void onClick(View v) {
				dismiss();
			}
		});
		
			
		TextView txtTitle = findViewById(R.id.txtTitle);
		txtTitle.setText("원목액자 서비스를\n업데이트 합니다.");
		DecimalFormat df = new DecimalFormat("#,###.#");
		TextView down = findViewById(R.id.txtDownLoadSize);
		down.setText("다운로드 사이즈 - " + df.format(getUploadSize()) + "MB");
	
		findViewById(R.id.layoutDownload).setVisibility(View.GONE);
   	}

	/**
	 * Assumes 0.05 MB per file: 10 frame files and 4 designs give (10 + 8) * 0.05 = 0.9, shown as
	 * "0.9MB".
	 */
	private float getUploadSize(){
		return ((DiagonalFrameServerXML.fileMap.size() + arrXmlList.size() * 2) * 0.05f);
	}

	private int MaxPercent;
	private void initPercent(){
		progressBar.setProgress(0);
		// One step per frame file plus two per design, matching the increments in TaskDownload so
		// the bar ends full.
		MaxPercent = DiagonalFrameServerXML.fileMap.size() + arrXmlList.size() * 2;
		progressBar.setMax(MaxPercent);
	}

	private void setPercent(int percent){
		progressBar.setProgress(percent);

		// For example, progress 9 of MaxPercent 18 gives 50.0, shown as "50%".
		final float mCurPercent = percent * 100.f / MaxPercent;
		new Thread(new Runnable() {
			public void run() {
				handler.post(new Runnable() {
					public void run() {
						TextView txtPercent = findViewById(R.id.txtPercentValue);
						txtPercent.setText((int)mCurPercent + "%");
					}
				});
			}
		}).start();
	}

	/**
	 * Both paths are made canonical, which resolves ".." segments. The appended separator stops a
	 * sibling such as "dirX" from passing the prefix test for "dir". A null name or an IOException
	 * returns false.
	 */
	private static boolean isInsideDir(String dir, String fileName) {
		if (fileName == null) return false;
		try {
			String basePath = new File(dir).getCanonicalPath();
			if (!basePath.endsWith(File.separator)) basePath += File.separator;
			// The name is appended directly, so dir must already end with a separator.
			String targetPath = new File(dir + fileName).getCanonicalPath();
			return targetPath.startsWith(basePath);
		} catch (IOException e) {
			return false;
		}
	}

	private void downloadInto(String subPath, String dir, String fileName) {
		// A rejected name is skipped without notice, and callers still advance progress for it.
		if (!isInsideDir(dir, fileName)) return;
		Utils.downloadFile( Utils.getServer(mContext) + subPath + fileName, dir + fileName);
	}

	// 액자 프레임 정보 리소스 검사
	private class TaskResourceCheck extends  AsyncTask<Void, Integer, Void>{

		@Override
		public void onPreExecute()
		{
		}

		@Override
		protected Void doInBackground(Void... args) {
			// Unlike TaskDownload, this pass fetches only files that are absent or zero bytes.
			for (DesignInfo info : arrXmlList) {
				{
					File file = new File(GlobalConst.DIAGONAL_BACKGROUND_DIR + info.items.get(0).background_xml);
					if (!file.exists() || file.length() == 0){
						downloadInto("download/diagonal_s1/background/", GlobalConst.DIAGONAL_BACKGROUND_DIR, info.items.get(0).background_xml);
					}
				}

				{
					File file = new File(GlobalConst.DIAGONAL_LAYOUT_DIR + info.items.get(0).layout_xml);
					if (!file.exists() || file.length() == 0){
						downloadInto("download/diagonal_s1/layout/", GlobalConst.DIAGONAL_LAYOUT_DIR, info.items.get(0).layout_xml);
					}
				}
			}

			for(String key : DiagonalFrameServerXML.fileMap.keySet()){
				String fileName =  DiagonalFrameServerXML.fileMap.get(key);

				File file = new File(GlobalConst.DIAGONAL_SHADOW_DIR + fileName);
				if (!file.exists() || file.length() == 0){
					downloadInto("download/diagonal_s1/frame/", GlobalConst.DIAGONAL_SHADOW_DIR, fileName);
				}
			}

			// Set whatever the individual downloads returned.
			downloadsuccess = true;

			return null;
		}

		@Override
		public void onPostExecute(Void result)
		{
			mIsDirty = true;
			dismiss();
		}
	}

	private class TaskInit extends AsyncTask<Void, Integer, Void> {

		@Override
		public void onPreExecute()
		{
		}

		@Override
		protected Void doInBackground(Void... params) {

			for (DesignInfo info : arrXmlList) {

				downloadInto("download/diagonal_s1/background/", GlobalConst.DIAGONAL_BACKGROUND_DIR, info.items.get(0).background_xml);
				publishProgress(++curProgress);
				// After cancellation AsyncTask skips onPostExecute, so downloadsuccess stays
				// unchanged and the dialog stays open.
				if (isCancelled()) return null;

				downloadInto("download/diagonal_s1/layout/", GlobalConst.DIAGONAL_LAYOUT_DIR, info.items.get(0).layout_xml);
				publishProgress(++curProgress);
				if (isCancelled()) return null;
			}
			
			downloadsuccess = true;

			return null;
		}

		@Override
		public void onPostExecute(Void result)
		{
			mIsDirty = true;
			dismiss();
		}
	}

	private class TaskDownload extends AsyncTask<Void, Integer, Void> {

		@Override
		public void onPreExecute()
		{
		}

		@Override
		protected void onProgressUpdate(Integer... progress) {
			// Runs on the UI thread for each publishProgress call.
			setPercent(progress[0]);
		}

		@Override
		protected Void doInBackground(Void... params) {

			for (DesignInfo info : arrXmlList) {

				downloadInto("download/diagonal_s1/background/", GlobalConst.DIAGONAL_BACKGROUND_DIR, info.items.get(0).background_xml);
				publishProgress(++curProgress);
				if (isCancelled()) return null;

				downloadInto("download/diagonal_s1/layout/", GlobalConst.DIAGONAL_LAYOUT_DIR, info.items.get(0).layout_xml);
				publishProgress(++curProgress);
				if (isCancelled()) return null;
			}

			for (String key : DiagonalFrameServerXML.fileMap.keySet()){

				String fileName =  DiagonalFrameServerXML.fileMap.get(key);

				downloadInto("download/diagonal_s1/frame/", GlobalConst.DIAGONAL_SHADOW_DIR, fileName);
				publishProgress(++curProgress);
				if (isCancelled()) return null;
			}

			downloadsuccess = true;

			return null;
		}

		@Override
		public void onPostExecute(Void result)
		{
			// A second pass over the same files, started only after every download has been
			// attempted.
			new TaskResourceCheck().execute();
		}
	}
}
