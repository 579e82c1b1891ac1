/*
 * Asks the user to confirm a layout update, showing the download size, then fetches the XML and
 * image file for each entry in PhotoBookLayoutXML's three layout lists on an AsyncTask while a
 * progress bar fills. When all lists are processed without cancellation, onPostExecute records
 * each list's layout versions in the "fenralix_photo" preferences, clears
 * PhotoBookLayoutXML.isUpdate, sets mIsDirty and dismisses, so callers can check mIsDirty
 * afterwards. The back key cancels the task, and then no versions are saved.
 */
package fenralix.app.photobook;

import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.ProgressBar;
import android.widget.TextView;

import java.io.File;
import java.util.ArrayList;

import fenralix.app.R;
import fenralix.app.data.PhotoBookLayoutInfo;
import fenralix.app.data.PhotoBookLayoutListInfo;
import fenralix.app.download.PhotoBookLayoutXML;
import fenralix.app.utils.GlobalConst;
import fenralix.app.utils.Utils;

public class DlgLayoutUpdate extends Dialog {
	Context mContext;
	public boolean mIsDirty = false;
	int mSelId = 0;
	public String title = "레이아웃, 사진편집 기능을\n업데이트 합니다.";
	/**
	 * Written by the background thread and read in onPostExecute; true only after all three
	 * download loops finish.
	 */
	boolean downloadsuccess = false;
	TaskDownload downloadTask;
	
	public DlgLayoutUpdate(Context context) {
		super(context);
		mContext = context;
	}

	/**
	 * The size label truncates PhotoBookLayoutXML.strSize to one decimal place, e.g. "12.37"
	 * becomes 123 then 12.3 MB; a non-numeric string throws NumberFormatException here.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState); 
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setBackgroundDrawable(new ColorDrawable(0x00000000));
		setCanceledOnTouchOutside(false);
		setContentView(R.layout.dlg_layout_download);
		
		findViewById(R.id.btnConfirm).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Swaps the confirm buttons for the progress panel, so confirm can't be tapped
				// again to start a second task.
				findViewById(R.id.layoutButtons).setVisibility(View.GONE);
				findViewById(R.id.layoutDownload).setVisibility(View.VISIBLE);//다운로드중 화면 보여주기
				
				downloadTask = new TaskDownload();
				downloadTask.progressBar = (ProgressBar) findViewById(R.id.progressBar);
				downloadTask.execute();
			}
		});
		
		findViewById(R.id.btnClose).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				dismiss();
			}
		});
		
		((TextView)findViewById(R.id.txtFontSize)).setText("다운로드 사이즈 - "+((int)(Float.parseFloat(PhotoBookLayoutXML.strSize)*10))/10f+ "MB");
		
		findViewById(R.id.layoutDownload).setVisibility(View.GONE);//다운로드중 화면 숨기기
	}
	
	@Override
	public void onBackPressed() {
		if(downloadTask != null){
			// cancel(true) interrupts the worker; the loops also stop at their next isCancelled
			// check, and AsyncTask then skips onPostExecute.
			downloadTask.cancel(true);
		}
		downloadsuccess = false;
		super.onBackPressed();
	}
	
	/**
	 * Linear scan with equals over names already fetched in this run; e.g. with ["a.xml",
	 * "a.png"], checking "a.png" returns true and the second download is skipped.
	 */
	boolean checkDownloaded(ArrayList<String> fileList, String str) {
		boolean ischecked = false;
		for (int i = 0; i < fileList.size(); i++) {
			String tmp = fileList.get(i);
			if(tmp.equals(str)) {
				ischecked = true;
				break;
			}
		}
		return ischecked;
	}
	
	private class TaskDownload  extends AsyncTask<Void, Integer, Void> {
		public ProgressBar progressBar;
		public int curProgress = 0;
		public int allCount ;

		@Override
		public void onPreExecute() {
			progressBar.setProgress(0);
			
			// mkdir creates only the last directory level, so its parent must already exist.
			File downloadDir = new File(GlobalConst.PHOTOBOOK_LAYOUT_DOWNLOAD_DIR);
			if (downloadDir.isDirectory() == false) {
				downloadDir.mkdir();
			}
			// 프로그레스바 max 정하기
			allCount = 0;
			int aCount = 0;
			aCount += PhotoBookLayoutXML.mLayoutList.size();
			aCount += PhotoBookLayoutXML.mEpLayoutList.size();
			aCount += PhotoBookLayoutXML.mProLayoutList.size();
			// The bar counts layout entries, not files: one tick per entry even when its files
			// were already fetched, so lists of 10, 4 and 6 entries give a max of 20.
			int max = aCount;
			allCount = max;
			progressBar.setMax(max);
		}
		
		@Override
		public void onPostExecute(Void result) {
			// 버전 변경된걸 업데이트
			if(downloadsuccess){
				SharedPreferences pref = mContext.getSharedPreferences("fenralix_photo", Context.MODE_PRIVATE);
				SharedPreferences.Editor editor = pref.edit();
				
				// Each list uses its own key prefix (in_, ep_, pro_) plus the entry path. A
				// version is stored when none exists or it is numerically greater: stored "3" with
				// new "5" writes 5, new "2" keeps 3. Both strings must parse as integers.
				for(PhotoBookLayoutListInfo info : PhotoBookLayoutXML.mLayoutListInfo) {
					String key = "photo_book_layout_in_" + info.path;

					String version = info.version;
					String oldVersion = pref.getString(key, "");
					if (oldVersion.equals("") || Integer.valueOf(version) > Integer.valueOf(oldVersion)) {
						editor.putString(key, version);
						editor.commit();
					}
				}
				for (PhotoBookLayoutListInfo info : PhotoBookLayoutXML.mEpLayoutListInfo) {
					String key = "photo_book_layout_ep_" + info.path;

					String version = info.version;
					String oldVersion = pref.getString(key, "");
					if (oldVersion.equals("") || Integer.valueOf(version) > Integer.valueOf(oldVersion)) {
						editor.putString(key, version);
						editor.commit();
					}
				}
				for (PhotoBookLayoutListInfo info : PhotoBookLayoutXML.mProLayoutListInfo) {
					String key = "photo_book_layout_pro_" + info.path;

					String version = info.version;
					String oldVersion = pref.getString(key, "");
					if (oldVersion.equals("") || Integer.valueOf(version) > Integer.valueOf(oldVersion)) {
						editor.putString(key, version);
						editor.commit();
					}
				}
				// Cleared only on success, so a cancelled update leaves the update flag set.
				PhotoBookLayoutXML.isUpdate = false;
				mIsDirty = true;
				dismiss();
			}
			
		}
		@Override
		protected void onProgressUpdate(Integer... values) {
			if (isCancelled())
				return;
			progressBar.setProgress(values[0]);
			float v =  values[0];
			// E.g. 7 of 20 entries gives 35%; allCount is never 0 here since a tick implies at
			// least one entry.
			float percent = 100f * v / allCount;
			TextView pValue = (TextView)findViewById(R.id.txtPercentValue);
			pValue.setText(((int)(percent)) + "%");
		}
		@Override
		protected Void doInBackground(Void... params) {
			// One name list spans all three loops, so a file shared by two lists is fetched once.
			ArrayList<String> downloads = new ArrayList<String>();
			for (PhotoBookLayoutInfo layoutInfo : PhotoBookLayoutXML.mLayoutList) {
				if(checkDownloaded(downloads, layoutInfo.file)==false){
					Utils.downloadFile(layoutInfo.getXmlUrl(), layoutInfo.getXmlPath());
					downloads.add(layoutInfo.file);
				}
			
				if(checkDownloaded(downloads, layoutInfo.img)==false){
					Utils.downloadFile(layoutInfo.getImageUrl(), layoutInfo.getImagePath());
					downloads.add(layoutInfo.img);
				}
					curProgress ++;
				publishProgress(curProgress);
				// Cancellation is checked only after each entry's downloads return.
				if(isCancelled() == true){
					downloadsuccess = false;
					return null;
				}
			}
			
			for (PhotoBookLayoutInfo layoutInfo : PhotoBookLayoutXML.mEpLayoutList) {
				if(checkDownloaded(downloads, layoutInfo.file)==false){
					Utils.downloadFile(layoutInfo.getXmlUrl(), layoutInfo.getXmlPath());
					downloads.add(layoutInfo.file);
				}
			
				if(checkDownloaded(downloads, layoutInfo.img)==false){
					Utils.downloadFile(layoutInfo.getImageUrl(), layoutInfo.getImagePath());
					downloads.add(layoutInfo.img);
				}
					curProgress ++;
				publishProgress(curProgress);
				if(isCancelled() == true){
					downloadsuccess = false;
					return null;
				}
			}
			
			for (PhotoBookLayoutInfo layoutInfo : PhotoBookLayoutXML.mProLayoutList) {
				if(checkDownloaded(downloads, layoutInfo.file)==false){
					Utils.downloadFile(layoutInfo.getXmlUrl(), layoutInfo.getXmlPath());
					downloads.add(layoutInfo.file);
				}
			
				if(checkDownloaded(downloads, layoutInfo.img)==false){
					Utils.downloadFile(layoutInfo.getImageUrl(), layoutInfo.getImagePath());
					downloads.add(layoutInfo.img);
				}
					curProgress ++;
				publishProgress(curProgress);
				if(isCancelled() == true){
					downloadsuccess = false;
					return null;
				}
			}
			downloadsuccess = true;
			return null;
		}
		
	}
}
