/*
 * Shows stickers in a three-column grid, merging the server catalog with the stickers recorded in
 * the local database, and lets the user download, update or delete them. On the first resume,
 * TaskStikerListLoad fetches StickerServerXML and the local list off the main thread, merges them
 * and hands the result to the fields that StickerAdapter reads. The manage button switches to
 * delete mode, where the grid shows only the database list until back restores the merged list.
 * Tapping an item's button starts a TaskStikerDownload that saves each icon file under
 * GlobalConst.STICK_DOWNLOAD_DIR. While mCurDownloadCnt counts downloads as running, back asks for
 * confirmation instead of closing.
 */
package fenralix.app.download;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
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

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;

import fenralix.app.BaseActivity;
import fenralix.app.R;
import fenralix.app.data.StickerInfo;
import fenralix.app.db.StickerDbAdapter;
import fenralix.app.dialog.ConfirmDlg;
import fenralix.app.dialog.LoadingDialog;
import fenralix.app.utils.GlobalConst;
import fenralix.app.utils.GlobalFunction;
import fenralix.app.utils.Utils;

public class StickerMainActivity extends BaseActivity implements View.OnClickListener {
	private static final String SCREEN_LABEL = "스티커 관리";
	/**
	 * Matched in onActivityResult to take back a sticker edited in StickerDetailActivity.
	 */
	private static final int REQUEST_CODE_FOR_STICKER_DETAIL = 10;

	StickerAdapter gridAdapter;

	/**
	 * The list the adapter draws. In normal mode it is the same object as mStickerTotalInfos, and
	 * in delete mode it is the list read from the database, so changes made through one name show
	 * through the other.
	 */
	ArrayList<StickerInfo> mStickerInfos = new ArrayList<StickerInfo>();
	ArrayList<StickerInfo> mStickerTotalInfos = new ArrayList<StickerInfo>();
	ArrayList<StickerInfo> mStickerLocalInfos = new ArrayList<StickerInfo>(); 
	boolean isDelMode = false;
	/**
	 * Raised in each download task's onPreExecute and lowered in its onPostExecute; while it is
	 * above zero, back shows a confirmation instead of finishing.
	 */
	int mCurDownloadCnt = 0;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.edit_download);
		
		TextView txt = (TextView)findViewById(R.id.txtDetailTitle);
		txt.setText("스티커");
		
		Button btnTemp = (Button)findViewById(R.id.btn_save);
		btnTemp.setText("관리");
		
		btnTemp = (Button)findViewById(R.id.btn_back);
		btnTemp.setText("닫기");
		
		// Cell width is the screen width minus dip2px of 60, split over three columns. A
		// 1080-pixel screen with dip2px returning 180 gives (1080 - 180) / 3 = 300, and getView
		// then makes the cell 1.57 times that, 471 pixels, tall.
		int width = this.getWindowManager().getDefaultDisplay().getWidth();
		itemWidth = width - GlobalFunction.dip2px(this, 60);
		itemWidth /= 3;
		
		GridView gridview = (GridView) findViewById(R.id.gridView);
		gridview.setAdapter(gridAdapter = new StickerAdapter());
		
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
		// Loads only while the list is empty, so returning from the detail screen keeps the
		// current entries; if both server and database yield nothing, each resume loads again.
		if( mStickerInfos.size() == 0 ){
			new TaskStikerListLoad().execute();
		}
	}

	public void onClick(View view) {
		if(view.getId() == R.id.btn_back) {
			doBackProcess();
		}
		else if(view.getId() == R.id.btn_save) {
			// Delete mode shows a fresh read of the local database rather than the merged list, so
			// only stickers recorded there can be deleted.
			isDelMode = true;
			
			StickerDbAdapter db = new StickerDbAdapter(this);
			db.open();
			mStickerInfos = db.getLocalStickerList();
			mStickerLocalInfos = mStickerInfos;
			db.close();
			
			gridAdapter.notifyDataSetChanged();
			this.findViewById(R.id.btn_save).setVisibility(View.GONE);
		}
	}
	
	@Override
	public void onBackPressed() {
		doBackProcess();
	}
	
	private void doBackProcess() {
		if( isDelMode ){
			isDelMode = false;
			// Returns to the merged list; entries deleted in the meantime were set to status 3 in
			// it, so they now show the download button.
			mStickerInfos = mStickerTotalInfos;
			gridAdapter.notifyDataSetChanged();
			findViewById(R.id.btn_save).setVisibility(View.VISIBLE);
		}else if( mCurDownloadCnt > 0 ){
			String message = "다운로드 중인 스티커가 있습니다.\n다운로드를 취소하시겠습니까?";
			ConfirmDlg confDlg = new ConfirmDlg(this, message);
			confDlg.show();
			
			confDlg.setOnDismissListener(new DialogInterface.OnDismissListener() {
				
				@Override
				public void onDismiss(DialogInterface dialog) {
					ConfirmDlg confDlg = (ConfirmDlg)dialog;
					
					// Finishes only when the dialog was dismissed with mIsDirty set; any other
					// dismissal keeps the screen and its downloads.
					if( confDlg.mIsDirty ){
						finish();
					}
				}
			});
		}else{
			finish();
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		if (resultCode != RESULT_OK)
			return;
		
		switch (requestCode) {
		
		case REQUEST_CODE_FOR_STICKER_DETAIL:
			// POS is the position sent at launch. The detail screen opens only outside delete
			// mode, where mStickerInfos and mStickerTotalInfos are one list, so the index
			// addresses the same entry. A missing POS falls back to 0.
			int changedID = data.getIntExtra("POS", 0);
			StickerInfo stiker = (StickerInfo)data.getSerializableExtra("STICKER");
			mStickerTotalInfos.set(changedID,stiker);
			gridAdapter.notifyDataSetChanged();
			
			break;
		}
	}

	/**
	 * Reads mStickerInfos on every call, so reassigning that field and calling
	 * notifyDataSetChanged is enough to switch what the grid shows.
	 */
	private class StickerAdapter extends BaseAdapter {
		private LayoutInflater mInflater = null;

		public long getItemId(int position) {
			return position;
		}

		public StickerAdapter() {
			mInflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		}

		public int getCount() {
			return mStickerInfos.size();
		}

		public Object getItem(int position) {
			return null;
		}

		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				convertView = mInflater.inflate(R.layout.edit_download_sticker, null);
				AbsListView.LayoutParams layout = new AbsListView.LayoutParams(itemWidth, (int) (1.57f * itemWidth));
				convertView.setLayoutParams(layout);
			}

			StickerInfo stickerData = mStickerInfos.get(position);
			TextView txtNameTemp = (TextView) convertView
					.findViewById(R.id.txtSticker);
			txtNameTemp.setText(stickerData.name);

			Button btnTemp = (Button) convertView
					.findViewById(R.id.btnSticker);
			// Outside delete mode, statuses 0, 1, 3 and 5 pick the complete, update, download and
			// progress drawables; any other value keeps the background the recycled view already
			// had.
			if( isDelMode ){
				btnTemp.setBackgroundResource(R.drawable.btn_edit_update_delete);
			}else{
				if (stickerData.status == 0)
					btnTemp.setBackgroundResource(R.drawable.btn_edit_update_complete);
				else if (stickerData.status == 1)
					btnTemp.setBackgroundResource(R.drawable.btn_edit_update_update);
				else if (stickerData.status == 3)
					btnTemp.setBackgroundResource(R.drawable.btn_edit_update_download);
				else if (stickerData.status ==5)
					btnTemp.setBackgroundResource(R.drawable.edit_btn_update_progress1);
			}
			// The position travels in the tag because views are recycled across positions; the
			// listeners read it at click time.
			btnTemp.setTag(position);
			btnTemp.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					int tag = (Integer) v.getTag();
					StickerInfo stiker = mStickerInfos.get(tag);
					if( isDelMode ){
						StickerDbAdapter db = new StickerDbAdapter(StickerMainActivity.this);
						db.open();
						db.DeleteStickerInfo(stiker.id);
						db.close();
						
						// Marks the matching merged entry as status 3 so that, back in normal
						// mode, it offers the download again.
						for( StickerInfo info : mStickerTotalInfos ){
							if( info.id == stiker.id ){
								info.status = 3;
								break;
							}
						}
						
						mStickerInfos.remove(stiker);
						gridAdapter.notifyDataSetChanged();
					}else{
						// Only statuses 1 to 4 start a download. Setting 5 before execute makes
						// further taps on the same item do nothing, and prevStatus lets a failed
						// task restore the old value.
						if( stiker.status > 0 && stiker.status < 5 ){
							TaskStikerDownload task = new TaskStikerDownload();
							task.prevStatus = stiker.status;
							stiker.status = 5;
							task.stickerIdx= tag;
							task.curButton = (Button)v;
							task.execute();
						}
					}
				}
			});
			
			// islocal 1 reads the first icon from assets; for example, path abc and listimage
			// 01.png give sticker/abc/01.png. Any other value loads the icon from the server's
			// download/sticker folder through Picasso.
			if (stickerData.islocal == 1) {
				String filePath = String.format("sticker/%s/%s", stickerData.path, stickerData.firstIconName);

				try {
					InputStream fd = getAssets().open(filePath);
					BitmapDrawable sd = new BitmapDrawable(fd);
					((ImageView) convertView.findViewById(R.id.imgSticker)).setImageDrawable(sd);
					fd.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			} else {
				String url = String.format(Utils.getServer(StickerMainActivity.this)+"/download/sticker/%s/%s", stickerData.path, stickerData.firstIconName);
				
				Picasso.get().load( url ).into(((ImageView) convertView.findViewById(R.id.imgSticker)));
			}

			convertView.findViewById(R.id.imgSticker).setTag(position);
			convertView.findViewById(R.id.imgSticker).setOnClickListener(
					new View.OnClickListener() {
						
						@Override
						public void onClick(View v) {
							// Opens the detail screen only outside delete mode, with no transition
							// animation.
							if( isDelMode == false ){
								int tag = (Integer)v.getTag();
								StickerInfo stickerData = mStickerInfos.get(tag);
								Intent intent = new Intent(StickerMainActivity.this, StickerDetailActivity.class);
								intent.putExtra("STICKER", stickerData);
								intent.putExtra("POS",tag);
								StickerMainActivity.this.startActivityForResult(intent, REQUEST_CODE_FOR_STICKER_DETAIL);
								StickerMainActivity.this.overridePendingTransition(0, 0);
							}
						}
					});
			
			return convertView;
		}
	}

	int itemWidth;

	/**
	 * Compares canonical paths, which resolve .. and symbolic links, and accepts the base itself
	 * or anything below it. The separator suffix keeps /a/bc from matching base /a/b. If either
	 * path cannot be resolved the answer is false, so the caller skips that file.
	 */
	private static boolean isInsideDir(File base, File target) {
		try {
			String basePath = base.getCanonicalPath();
			String targetPath = target.getCanonicalPath();
			return targetPath.equals(basePath) || targetPath.startsWith(basePath + File.separator);
		} catch (IOException e) {
			return false;
		}
	}

	/**
	 * Downloads every icon of one sticker. The click handler fills curButton, stickerIdx and
	 * prevStatus before execute, and stickerIdx is used as an index into mStickerTotalInfos.
	 */
	private class TaskStikerDownload extends AsyncTask<Void, Integer, Void> {
		public Button curButton;
		StickerInfo curStiker;
		public int stickerIdx = 0;
		public int prevStatus = 0;
		boolean mFailed = false;
	    @Override
	    public void onPreExecute(){
	    	mCurDownloadCnt++;
	    	curStiker = mStickerTotalInfos.get(stickerIdx);
	    	File dir = new File(GlobalConst.STICK_DOWNLOAD_DIR+"/"+curStiker.path);
	    	// Creates the sticker's folder only when it stays under the download directory; mkdir
	    	// makes a single level, so that directory must already exist for the folder to be
	    	// created.
	    	if( isInsideDir(new File(GlobalConst.STICK_DOWNLOAD_DIR), dir) && dir.isDirectory() == false ){
	    		dir.mkdir();
	    	}
	    	
	    	curButton.setBackgroundResource(R.drawable.edit_btn_update_progress1);
	    }

	    @Override
	    protected Void doInBackground(Void... params)
	    {
	    	
	    	// Each icon is fetched, decoded to a Bitmap and written back as PNG at quality 100. A
	    	// file whose target path leaves the download directory is skipped without marking
	    	// failure. A decode that returns null, or an IOException, marks failure and the loop
	    	// moves on to the next file.
	    	for( int i=0 ; i<curStiker.vtIconList.size() ; i++ ){
	    		String file = curStiker.vtIconList.get(i);
	    		
	    		String urlStr = Utils.getServer(StickerMainActivity.this)+"/download/sticker/"+curStiker.path+"/"+file;
				String targetFileName = GlobalConst.STICK_DOWNLOAD_DIR +"/"+curStiker.path+"/"+file;
				if( !isInsideDir(new File(GlobalConst.STICK_DOWNLOAD_DIR), new File(targetFileName)) ){
					continue;
				}
				
				try {
					InputStream is = Utils.OpenHttpConnection(urlStr);
					Bitmap bm;
					try {
						bm = BitmapFactory.decodeStream(is);
					} finally {
						if( is != null )
							is.close();
					}
					
					if( bm != null ){
						FileOutputStream fos =  new FileOutputStream(targetFileName);
						try {
							ByteArrayOutputStream bytearrayoutputstream = new ByteArrayOutputStream();
							bm.compress(Bitmap.CompressFormat.PNG, 100, bytearrayoutputstream);
							fos.write(bytearrayoutputstream.toByteArray());
						} finally {
							fos.close();
						}
						
						bm.recycle();
					}else{
						mFailed = true;
					}
					
					// Reports the index of the file just handled, whether it decoded or not.
					publishProgress(i);
				} catch (IOException e) {
					mFailed = true;
					e.printStackTrace();
				}
	    	}
			
			return null;
	    }
	    @Override
	    protected void onProgressUpdate(Integer... values) {
	    	// The grid may have recycled this button for another position; its tag then no longer
	    	// equals stickerIdx and the update is dropped.
	    	if( !Integer.valueOf(stickerIdx).equals(curButton.getTag()) )
	    		return;
	    	// Splits progress into thirds by integer division. With 9 icons the limit is 3, so
	    	// indexes 0 to 3 show stage 1, 4 to 6 stage 2 and 7 to 8 stage 3. With fewer than 3
	    	// icons both limits are 0, so only index 0 shows stage 1.
	    	if( values[0] <= curStiker.vtIconList.size()/3 ){
	    		curButton.setBackgroundResource(R.drawable.edit_btn_update_progress1);
	    	}else if( values[0] <= (curStiker.vtIconList.size()/3 * 2) ){
	    		curButton.setBackgroundResource(R.drawable.edit_btn_update_progress2);
	    	}else{
	    		curButton.setBackgroundResource(R.drawable.edit_btn_update_progress3);
	    	}
	    	
	    }
	    
	    @Override
	    public void onPostExecute(Void v){
	    	// curStiker is the object held in mStickerTotalInfos, so the status set here is what
	    	// the grid draws; only a full success is written to the database.
	    	if( mFailed ){
	    		curStiker.status = prevStatus;
	    	}else{
	    		curStiker.status = 0; //업데이트 완료
	    		StickerDbAdapter db = new StickerDbAdapter(StickerMainActivity.this);
	    		db.open();
	    		db.UpdateStickerInfo(curStiker);
	    		db.close();
	    	}
	    	// A cancelled task returns before refreshing the grid and before lowering
	    	// mCurDownloadCnt.
	    	if( isCancelled() )
	    		return;
	    	
	    	gridAdapter.notifyDataSetChanged();
	    	mCurDownloadCnt--;
	    }
	}
	
	private class TaskStikerListLoad extends AsyncTask<Void, Void, Void>{

		LoadingDialog mLoadingDlg;
		ArrayList<StickerInfo> mLoadedInfos = new ArrayList<StickerInfo>();
		ArrayList<StickerInfo> mLoadedLocalInfos;
	    @Override
	    public void onPreExecute(){
	    	mLoadingDlg = new LoadingDialog(StickerMainActivity.this);
	    	mLoadingDlg.show();
	    }

		@Override
		protected Void doInBackground(Void... params) {
			// The constructor performs the network fetch and the parse, which is why it runs in
			// doInBackground.
			StickerServerXML serverXML = new StickerServerXML(StickerMainActivity.this);
			
			ArrayList<StickerInfo> serverStiekers = serverXML.mServerStickerInfos;
			
			StickerDbAdapter db = new StickerDbAdapter(StickerMainActivity.this);
			db.open();
			
			mLoadedLocalInfos = db.getLocalStickerList();
			db.close();
			
			//일단 로컬DB와 싱크
			for( StickerInfo localInfo : mLoadedLocalInfos ){
				// Each local entry is replaced by the server entry with the same id, marked status
				// 1 when the server version is higher, or kept as is when the server lacks that
				// id. Example: local ids 1 (version 1) and 2 with server ids 1 (version 2) and 3
				// give server 1 with status 1, then local 2, then server 3 added below.
				boolean isFound = false;
				for( StickerInfo serverInfo : serverStiekers ){
					if( localInfo.id == serverInfo.id ){
						if( localInfo.version < serverInfo.version ){
							serverInfo.status = 1;
						}
						
						isFound = true;
						mLoadedInfos.add(serverInfo);
						break;
					}
				}
				
				if( isFound == false ){
					mLoadedInfos.add(localInfo);
				}
					
			}
			
			// Appends server stickers missing from the merged list after all local ones, marked
			// not local (islocal 2) with status 3.
			for(StickerInfo serverInfo : serverStiekers ){
				boolean isFound = false;
				for(StickerInfo info : mLoadedInfos ){
					if( info.id == serverInfo.id ){
						isFound = true;
						break;
					}
				}
				if( isFound == false){
					serverInfo.islocal = 2;
					serverInfo.status = 3;
					mLoadedInfos.add(serverInfo);
				}
			}
			
			return null;
		}
	    
	    @Override
	    public void onPostExecute(Void v){
	    	// The dialog is dismissed and the fields assigned even when the task was cancelled;
	    	// mStickerInfos and mStickerTotalInfos end up as one shared list.
	    	mLoadingDlg.dismiss();
	    	mStickerLocalInfos = mLoadedLocalInfos;
	    	mStickerInfos = mLoadedInfos;
	    	mStickerTotalInfos = mStickerInfos;
	    	if( isCancelled() )
	    		return;
	    	gridAdapter.notifyDataSetChanged();
	    }
		
	}

}
