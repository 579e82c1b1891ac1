/*
 * Shows a three-column grid of photo frames that merges frames stored on the device with the
 * server's frame list, and lets the user download new or updated frames or delete local ones. On
 * the first resume, TaskStikerListLoad builds the merged list in the background and publishes it
 * to the grid. Tapping a frame's button starts a TaskStikerDownload for that frame, which writes
 * six image files and records the frame in the database. The "관리" button switches to delete mode,
 * which shows only the database rows, and back leaves delete mode before it closes the screen.
 */
package fenralix.app.download;

import android.app.Activity;
import android.content.DialogInterface;
import android.graphics.drawable.BitmapDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.squareup.picasso.Picasso;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;

import fenralix.app.BaseActivity;
import fenralix.app.R;
import fenralix.app.data.FrameInfo;
import fenralix.app.db.FrameDbAdapter;
import fenralix.app.dialog.ConfirmDlg;
import fenralix.app.dialog.LoadingDialog;
import fenralix.app.utils.GlobalConst;
import fenralix.app.utils.GlobalFunction;
import fenralix.app.utils.Utils;

public class FrameMainActivity extends BaseActivity implements View.OnClickListener{

	private static final int REQUEST_CODE_FOR_Frame_DETAIL = 10;
	private static final String SCREEN_LABEL = "사진틀 관리";
	
	FrameAdapter gridAdapter;
	int m_nItemWidth;
	/**
	 * The list the grid actually shows; it is pointed at mFrameTotalInfos in normal mode and at
	 * mFrameLocalInfos in delete mode.
	 */
	ArrayList<FrameInfo> mPhotoFrameInfos = new ArrayList<FrameInfo>();
	/**
	 * Merged server and local list; download tasks look up their frame here by the grid position.
	 */
	ArrayList<FrameInfo> mFrameTotalInfos = new ArrayList<FrameInfo>();
	ArrayList<FrameInfo> mFrameLocalInfos = new ArrayList<FrameInfo>();
	
	boolean isDelMode = false;
	/**
	 * Number of downloads still running; back asks for confirmation while it is above zero.
	 */
	int mCurDownloadCnt = 0;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.edit_download);

		((TextView)findViewById(R.id.txtDetailTitle)).setText("사진틀");		
		((Button)findViewById(R.id.btn_save)).setText("관리");
		((Button)findViewById(R.id.btn_back)).setText("닫기");

		// Three items share the screen width minus 60dp of spacing; e.g. if the screen is 1080px
		// wide and dip2px gives 180px, each item is (1080-180)/3 = 300px wide.
		m_nItemWidth = (getWindowManager().getDefaultDisplay().getWidth() - GlobalFunction.dip2px(this, 60)) / 3;

		
		GridView gridView = (GridView)findViewById(R.id.gridView);
		gridView.setAdapter(gridAdapter = new FrameAdapter());

		findViewById(R.id.btn_save).setOnClickListener(this);
		findViewById(R.id.btn_back).setOnClickListener(this);
	}

	@Override
	public void onStart() {
		super.onStart();
	}

	@Override
	public void onResume() {
		super.onResume();

		// Loads only while the shown list is empty, so coming back to this screen does not refetch
		// a list that already has entries.
		if(mPhotoFrameInfos.size() == 0){
			TaskStikerListLoad task = new TaskStikerListLoad();
			task.execute();
		}
	}

	@Override
	public void onClick(View view) {
		if(view.getId() == R.id.btn_back){
			doBackProcess();
		}
		else if(view.getId() == R.id.btn_save){

			// Delete mode reads the database rows afresh and shows only those, hiding the button
			// until back restores normal mode.
			isDelMode = true;
			FrameDbAdapter dbhelper = new FrameDbAdapter(this);
			dbhelper.open();
			mFrameLocalInfos = dbhelper.getLocalFrameList();
			dbhelper.close();
			mPhotoFrameInfos = mFrameLocalInfos;
			gridAdapter.notifyDataSetChanged();
			findViewById(R.id.btn_save).setVisibility(View.GONE);
		}
	}

	public void onBackPressed(){
		doBackProcess();
	}

	/**
	 * Back first leaves delete mode and restores the merged list; only in normal mode can it close
	 * the screen.
	 */
	private void doBackProcess(){
		if(isDelMode){
			isDelMode = false;
			mPhotoFrameInfos = mFrameTotalInfos;
			gridAdapter.notifyDataSetChanged();
			findViewById(R.id.btn_save).setVisibility(View.VISIBLE);
		}else{
			if(mCurDownloadCnt > 0){
				ConfirmDlg confirmDlg = new ConfirmDlg(this, "다운로드 중인 사진틀이 있습니다.\n다운로드를 취소하시겠습니까?");
				confirmDlg.show();
				// The listener is attached after show(), and the screen closes only when the
				// dialog's mIsDirty flag is set at dismissal.
				confirmDlg.setOnDismissListener(new DialogInterface.OnDismissListener(){
					@Override
					public void onDismiss(DialogInterface arg0) {
						ConfirmDlg dlg = (ConfirmDlg) arg0;
						if(dlg.mIsDirty)
							FrameMainActivity.this.finish();
					}
				});
			}
			else{
				FrameMainActivity.this.finish();
			}
		}
	}
	
	/**
	 * Builds each grid cell from mPhotoFrameInfos by position; getItem is not used for this.
	 */
	private class FrameAdapter extends BaseAdapter {

		private LayoutInflater mInflater = (LayoutInflater) getSystemService(Activity.LAYOUT_INFLATER_SERVICE);

		public FrameAdapter() {
			super();
		}

		@Override
		public int getCount() {
			return mPhotoFrameInfos.size(); 
		}

		@Override
		public Object getItem(int position) {
			return null;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				convertView = mInflater.inflate(R.layout.edit_download_sticker, null);
				// Height is 1.57 times the width, so a 300px cell is 471px tall.
				convertView .setLayoutParams(new AbsListView.LayoutParams(m_nItemWidth, (int)(m_nItemWidth*1.57f)));
			}

			FrameInfo frameFile = mPhotoFrameInfos.get(position);
			convertView.findViewById(R.id.txtSticker).setVisibility(View.GONE);

			Button btnSticker = (Button)convertView.findViewById(R.id.btnSticker);

			// Delete mode always shows the delete button; otherwise status 0 shows complete, 1
			// update, 3 download and 5 progress.
			if(isDelMode)
				btnSticker.setBackgroundResource(R.drawable.btn_edit_update_delete);
			else if(frameFile.status == 0){
				btnSticker.setBackgroundResource(R.drawable.btn_edit_update_complete);
			}			
			else if(frameFile.status == 1){	// 업데이트 가능한 상태일때
				btnSticker.setBackgroundResource(R.drawable.btn_edit_update_update);
			}
			else if(frameFile.status == 3){
				btnSticker.setBackgroundResource(R.drawable.btn_edit_update_download);
			}
			else if(frameFile.status == 5){
				btnSticker.setBackgroundResource(R.drawable.edit_btn_update_progress1);
			}

			// The position tag lets the shared click handler and the download progress callback
			// find this cell's frame after the view is recycled.
			btnSticker.setTag(position);
			btnSticker.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {					
					int idx = (Integer)view.getTag();
					FrameInfo frameSelInfo = mPhotoFrameInfos.get(idx);
					
					// The row leaves the database and the delete-mode list, while its entry in the
					// merged list goes to status 3 so it shows as downloadable after leaving
					// delete mode.
					if(isDelMode){
						FrameDbAdapter dbhelper = new FrameDbAdapter(FrameMainActivity.this);
						dbhelper.open();
						dbhelper.DeleteFrameInfo(frameSelInfo.id);
						dbhelper.close();
						
						for(FrameInfo finfo : mFrameTotalInfos){
							if(finfo.id == frameSelInfo.id){
								finfo.status = 3;
								break;
							}
						}
						mPhotoFrameInfos.remove(frameSelInfo);
						gridAdapter.notifyDataSetChanged();
					}
					else if(frameSelInfo.status > 0 && frameSelInfo.status < 5){	// 기본번들을 제외한 나머지가 새로 다운받을때...
						int prevStatus = frameSelInfo.status;
						frameSelInfo.status = 5;

						TaskStikerDownload stickerDownloadTask = new TaskStikerDownload();
						stickerDownloadTask.FrameIdx = idx;
						stickerDownloadTask.prevStatus = prevStatus;
						stickerDownloadTask.curButton = (Button)view;
						stickerDownloadTask.execute();
					}
				}
			});

			// Frames with islocal 1 use a bundled asset; any pending Picasso load on the recycled
			// view is cancelled first so it cannot overwrite this image.
			if(frameFile.islocal == 1){

				try {
					Picasso.get().cancelRequest((ImageView)convertView.findViewById(R.id.imgSticker));
					final String assetImageUrl = String.format("frame/s_%s.png", frameFile.name);
					InputStream ims = (InputStream)getAssets().open(assetImageUrl);

					BitmapDrawable d = new BitmapDrawable(ims);
					((ImageView)convertView.findViewById(R.id.imgSticker)).setImageDrawable(d);
					ims.close();
				} 
				catch (IOException ex) {
					ex.printStackTrace();
				}
				catch (OutOfMemoryError e) {
					e.printStackTrace();
				}
			}
			else{
				// Other frames load their preview from the server's high-resolution edit image.
				String imgname = String.format(Utils.getServer(FrameMainActivity.this)+"/download/frame/edit/frame/high/%s.png", frameFile.name);
				Picasso.get().load(imgname).into(((ImageView)convertView.findViewById(R.id.imgSticker)));
			}

			return convertView;
		}
	}

	/**
	 * Fetches the server list and the database rows off the UI thread behind a loading dialog.
	 */
	private class TaskStikerListLoad extends AsyncTask<Void, Void, Void> {		
		LoadingDialog loadingDlg;
		ArrayList<FrameInfo> loadedInfos = new ArrayList<FrameInfo>();

		@Override
		public void onPreExecute() {
			loadingDlg = new LoadingDialog(FrameMainActivity.this);
			loadingDlg.show();
		}

		/**
		 * The system calls this to perform work in the UI thread and delivers
		 * the result from doInBackground()
		 */
		@Override
		public void onPostExecute(Void result) {
			if (isCancelled()) return;

			// Dismiss the loading dialog
			loadingDlg.dismiss();
			// Both fields now refer to the same list, so status changes made through one are seen
			// through the other.
			mPhotoFrameInfos = loadedInfos;
			mFrameTotalInfos = loadedInfos;
			gridAdapter.notifyDataSetChanged();
		}

		@Override
		protected Void doInBackground(Void... arg0) {
			FrameServerXML stikerServer = new FrameServerXML(FrameMainActivity.this);
			ArrayList<FrameInfo> serverFrameInfos = stikerServer.mServerFrameInfos;
			
			FrameDbAdapter dbhelper = new FrameDbAdapter(FrameMainActivity.this);			
			dbhelper.open();
			mFrameLocalInfos = dbhelper.getLocalFrameList();
			dbhelper.close();
			
			// Each local row is kept unless the server has the same id with a higher version; then
			// the server entry takes its place with status 1, e.g. local version 2 and server
			// version 3 gives the server entry marked for update.
			for(FrameInfo linfo : mFrameLocalInfos){	// 로컬에 있는것 중 버전업 된게 있다.
				for(FrameInfo sinfo : serverFrameInfos){
					if(linfo.id != sinfo.id)
						continue;
					if(linfo.version < sinfo.version){
						linfo = sinfo;
						linfo.status = 1;
					}
					break;
				}
				loadedInfos.add(linfo);
			}
			
			// Server frames with no matching id in the merged list are appended with islocal 2 and
			// status 3, so they show as downloadable.
			for(FrameInfo sinfo : serverFrameInfos){
				boolean found = false;
				for(FrameInfo linfo : loadedInfos){
					if(linfo.id == sinfo.id){
						found = true;						 
						break;
					}
				}
				if(!found){
					sinfo.islocal = 2;		// 추가해야된게 있다.
					sinfo.status = 3;
					loadedInfos.add(sinfo);
				}
			}
			
			return null;
		}
	}

	/**
	 * Downloads every file for one frame; FrameIdx, prevStatus and curButton must be set before
	 * execute().
	 */
	private class TaskStikerDownload extends AsyncTask<Void, Integer, Void> {
		FrameInfo frameInfo;	
		public Button curButton;
		public int FrameIdx = 0;
		public int prevStatus = 3;
		boolean failed = false;
		
		@Override
		public void onPreExecute() {
			mCurDownloadCnt++;
			
			// FrameIdx is a grid position used as an index into the merged list, which is the list
			// shown in normal mode.
			frameInfo = (FrameInfo) mFrameTotalInfos.get(FrameIdx);
			
			try{
				curButton.setBackgroundResource(R.drawable.edit_btn_update_progress1);
			}catch (OutOfMemoryError e) {
				e.printStackTrace();
			}
		}

		@Override
		public void onPostExecute(Void result) {
			
			// On any failed file the frame returns to its status from before the tap, and nothing
			// is written to the database.
			if(failed){
				frameInfo.status = prevStatus;
				gridAdapter.notifyDataSetChanged();
				mCurDownloadCnt--;
				return;
			}
			// Success marks the frame complete and stores it in the database.
			frameInfo.status = 0;
			FrameDbAdapter dbhelper = new FrameDbAdapter(FrameMainActivity.this);			
			dbhelper.open();
			dbhelper.UpdateFrameInfo(frameInfo);
			dbhelper.close();

			if (isCancelled()) return;

			gridAdapter.notifyDataSetChanged();
			
			mCurDownloadCnt--;
		}

		@Override
		protected void onProgressUpdate(Integer... result) {
			// The button may have been recycled for another position, so progress images are shown
			// only while its tag still matches this frame.
			if(!Integer.valueOf(FrameIdx).equals(curButton.getTag()))
				return;
			try{
				if(result[0] == 2)
					curButton.setBackgroundResource(R.drawable.edit_btn_update_progress2);
				else if(result[0] == 3)
					curButton.setBackgroundResource(R.drawable.edit_btn_update_progress3);
			}catch (OutOfMemoryError e) {
				e.printStackTrace();
			}
		}
		
		@Override
		protected Void doInBackground(Void... arg0) {


			
			// Six files are fetched: edit (s_), print frame (l_) and print background (b_), each
			// in a high and a wide version, with progress published after the second and fourth.
			String downfilepath = String.format(Utils.getServer(FrameMainActivity.this)+"/download/frame/edit/frame/high/%s.png", frameInfo.name);
			String tofilepath = GlobalConst.PHOTOFRAME_DOWNLOAD_DIR+"/s_"+frameInfo.name+".png";
			// failed only ever goes from false to true, and the remaining files are still
			// attempted after a failure.
			if(downloadFile(downfilepath, tofilepath) != null) failed = true;

			downfilepath = String.format(Utils.getServer(FrameMainActivity.this)+"/download/frame/edit/frame/wide/%s_wide.png", frameInfo.name);
			tofilepath = GlobalConst.PHOTOFRAME_DOWNLOAD_DIR+"/s_"+frameInfo.name+"_wide.png";
			if(downloadFile(downfilepath, tofilepath) != null) failed = true;
			publishProgress(2);

			downfilepath = String.format(Utils.getServer(FrameMainActivity.this)+"/download/frame/print/frame/high/%s.png", frameInfo.name);
			tofilepath = GlobalConst.PHOTOFRAME_DOWNLOAD_DIR+"/l_"+frameInfo.name+".png";
			if(downloadFile(downfilepath, tofilepath) != null) failed = true;

			downfilepath = String.format(Utils.getServer(FrameMainActivity.this)+"/download/frame/print/frame/wide/%s_wide.png", frameInfo.name);
			tofilepath = GlobalConst.PHOTOFRAME_DOWNLOAD_DIR+"/l_"+frameInfo.name+"_wide.png";
			if(downloadFile(downfilepath, tofilepath) != null) failed = true;
			publishProgress(3);

			downfilepath = String.format(Utils.getServer(FrameMainActivity.this)+"/download/frame/print/background/high/%s.png", frameInfo.name);
			tofilepath = GlobalConst.PHOTOFRAME_DOWNLOAD_DIR+"/b_"+frameInfo.name+".png";
			if(downloadFile(downfilepath, tofilepath) != null) failed = true;

			downfilepath = String.format(Utils.getServer(FrameMainActivity.this)+"/download/frame/print/background/wide/%s_wide.png", frameInfo.name);
			tofilepath = GlobalConst.PHOTOFRAME_DOWNLOAD_DIR+"/b_"+frameInfo.name+"_wide.png";
			if(downloadFile(downfilepath, tofilepath) != null) failed = true;
			
			return null;
		}


		/**
		 * Returns null on success or on cancellation, and otherwise a message describing the
		 * failure.
		 */
		private String downloadFile(String _sourceURL, String _destFile) {
			InputStream input = null;		
			OutputStream output = null;
			HttpURLConnection connection = null;
			try {
				// The destination is refused unless it resolves inside the frame download folder.
				if (!isInsideDir(new File(GlobalConst.PHOTOFRAME_DOWNLOAD_DIR), new File(_destFile))) {
					return "Destination is outside the download folder: " + _destFile;
				}

				URL url = new URL(_sourceURL);
				connection = (HttpURLConnection) url.openConnection();
				connection.connect();
	
				// expect HTTP 200 OK, so we don't mistakenly save error report 
				// instead of the file
				if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
					return "Server returned HTTP " + connection.getResponseCode() 
							+ " " + connection.getResponseMessage();
				}
	
				connection.getContentLength();
				// download the file
				input = connection.getInputStream();
				output = new FileOutputStream(_destFile);
	
				byte data[] = new byte[4096];
				int count;
				// Cancellation returns null, so the caller does not count the file as failed.
				while ((count = input.read(data)) != -1) {
					// allow canceling with back button
					if (isCancelled()) {
						input.close();
						return null;
					}
					output.write(data, 0, count);
				}
			} catch (Exception e) {
				e.printStackTrace();
				return e.toString();
			} finally {
				try {
					if (output != null)
						output.close();
					if (input != null)						
						input.close();
				} catch (IOException ignored) {
				}
	
				if (connection != null)
					connection.disconnect();
			}
			return null;
		}

		/**
		 * The separator is appended so a sibling such as /data/frames2/x.png does not match the
		 * base /data/frames; canonical paths also resolve ".." segments before the comparison.
		 */
		private boolean isInsideDir(File baseDir, File target) throws IOException {
			String basePath = baseDir.getCanonicalPath();
			if (!basePath.endsWith(File.separator)) {
				basePath += File.separator;
			}
			return target.getCanonicalPath().startsWith(basePath);
		}
}
}
