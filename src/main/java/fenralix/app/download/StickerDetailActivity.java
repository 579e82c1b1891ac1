/*
 * Shows one sticker set: a large first icon, a grid of all icons, the set's name and size, and a
 * button whose image follows the set's status. The images are loaded straight from the server
 * through Picasso. Tapping the button when the status is 1 or 3 starts a background task that
 * fetches each icon, re-encodes it as PNG into a per-set local folder, and shows progress in
 * thirds. On success the task saves status 0 to the sticker database. mCurDownloadCnt is shared
 * between the task and the back handling, so leaving during a download asks for confirmation and
 * cancels the task. Leaving always hands the sticker and its list position back as the activity
 * result.
 */
package fenralix.app.download;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.squareup.picasso.Picasso;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

import fenralix.app.BaseActivity;
import fenralix.app.R;
import fenralix.app.data.StickerInfo;
import fenralix.app.db.StickerDbAdapter;
import fenralix.app.dialog.ConfirmDlg;
import fenralix.app.utils.GlobalConst;
import fenralix.app.utils.GlobalFunction;
import fenralix.app.utils.Utils;

public class StickerDetailActivity extends BaseActivity implements
		View.OnClickListener {
	boolean isDelMode = false;
	StickerInfo mStickerInfo;
	/**
	 * Side length in pixels of each square grid cell: a quarter of the screen width less 80dp. It
	 * also sets the size of the main image.
	 */
	int m_nItemWidth;
	StickerAdapter gridAdapter;
	/**
	 * Raised in onPreExecute and lowered when the task finishes; while it is above zero, a second
	 * download is refused and going back needs confirmation.
	 */
	int mCurDownloadCnt = 0;
	int mCurPosition = 0;
	TaskStikerDownload mDownloadTask;

	private static final String SCREEN_LABEL = "스티커 상세보기";
	/**
	 * Each grid cell shows one entry of vtIconList, fetched from the server path of the set rather
	 * than from downloaded local files.
	 */
	private class StickerAdapter extends BaseAdapter {
		private LayoutInflater mInflater;

		public StickerAdapter() {
			super();
			mInflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		}

		@Override
		public int getCount() {
			return mStickerInfo.vtIconList.size();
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
		public View getView(int position, View convertView, ViewGroup parent) {
			ImageView imgView;
			// A recycled view keeps the square size it got when first created, so only new views
			// get layout params.
			if (convertView == null) {
				imgView = new ImageView(StickerDetailActivity.this);
				imgView.setLayoutParams(new AbsListView.LayoutParams(
						m_nItemWidth, m_nItemWidth));
			} else {
				imgView = (ImageView) convertView;
			}

			String imgFullPath = String.format(Utils.getServer(StickerDetailActivity.this)+ "/download/sticker/%s/%s",
					mStickerInfo.path, mStickerInfo.vtIconList.get(position));

			Picasso.get().load(imgFullPath).into(imgView);
			return imgView;
		}

	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.edit_download_detail);

		// The caller must pass the sticker as a Serializable extra "STICKER"; "POS" defaults to 0
		// and is only passed back unchanged in the result.
		mStickerInfo = (StickerInfo) getIntent().getSerializableExtra("STICKER");
		mCurPosition = getIntent().getIntExtra("POS", 0);
		
		TextView txtTitle = (TextView) findViewById(R.id.txtDetailTitle);
        
		txtTitle.setText("스티커");

		Button btn = (Button) findViewById(R.id.btn_save);
		btn.setText("관리");

		btn = (Button) findViewById(R.id.btn_back);
		btn.setText("닫기");
		
		findViewById(R.id.btn_save).setVisibility(View.GONE);
		Display display = getWindowManager().getDefaultDisplay();
		// For example, if the screen is 1080px wide and dip2px gives 240px for 80dp, this leaves
		// 840px, so each cell is 210px and the main image below is 630 by 420px.
		int nScreenWidth = display.getWidth() - GlobalFunction.dip2px(this, 80.0F);
		m_nItemWidth = nScreenWidth / 4;

		GridView grid = (GridView) findViewById(R.id.gridView);
		grid.setAdapter(gridAdapter = new StickerAdapter());

		findViewById(R.id.btn_save).setOnClickListener(this);
		findViewById(R.id.btn_back).setOnClickListener(this);

		LinearLayout.LayoutParams params;
        ImageView imgView = (ImageView) findViewById(R.id.imgMain);
        params = new LinearLayout.LayoutParams(m_nItemWidth * 3, nScreenWidth / 2);
        imgView.setLayoutParams(params);

        String imgFullPath = String.format(Utils.getServer(this) + "/download/sticker/%s/%s", mStickerInfo.path , mStickerInfo.firstIconName);
        Picasso.get().load(imgFullPath).into(imgView);
        
        ((TextView) findViewById(R.id.txtTitle)).setText(mStickerInfo.name);
        ((TextView) findViewById(R.id.txtSize)).setText("파일크기 " + mStickerInfo.size + "MB");
        Button btnSticker = (Button) findViewById(R.id.btnSticker);
        // Status 0, 1, 3 and 5 each select a button image; any other value keeps the layout's
        // default background.
        if(mStickerInfo.status == 0)
			btnSticker.setBackgroundResource(R.drawable.btn_edit_update_complete);
		else if(mStickerInfo.status == 1)
			btnSticker.setBackgroundResource(R.drawable.btn_edit_update_update);
		else if(mStickerInfo.status == 3)
			btnSticker.setBackgroundResource(R.drawable.btn_edit_update_download);
		else if(mStickerInfo.status == 5)
			btnSticker.setBackgroundResource(R.drawable.edit_btn_update_progress1);
        
        // The listener is attached only for status above 0, so a finished set (status 0) ignores
        // taps; onClick further limits downloads to status 1 or 3.
        if(mStickerInfo.status > 0)
        	btnSticker.setOnClickListener(this);
	}

	@Override
	public void onStart() {
		super.onStart();
	}

	@Override
	public void onResume() {		
		super.onResume();
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.btn_back) {
			doBackProcess();
		} 
		else if (v.getId() == R.id.btnSticker) {
			// The counter check stops a second task from starting while one is running, even
			// though the status stays 1 or 3 until the task succeeds.
			if((mStickerInfo.status == 3 || mStickerInfo.status == 1) && mCurDownloadCnt == 0)
			{
				TaskStikerDownload cTask = new TaskStikerDownload();
				mDownloadTask = cTask;
				cTask.curButton = (Button) findViewById(R.id.btnSticker);
				cTask.execute();
			}
		}
	}

	@Override
	public void onBackPressed() {
		doBackProcess();
	}
	
	private void doBackProcess()
	{
		// During a download, the activity closes only if the dialog is dismissed with mIsDirty
		// set. Otherwise the activity stays open and the task keeps running.
		if(mCurDownloadCnt > 0)
		{
			ConfirmDlg dlg = new ConfirmDlg(this, "다운로드 중인 스티커가 있습니다.\n다운로드를 취소하시겠습니까?");
			dlg.show();
			dlg.setOnDismissListener(new DialogInterface.OnDismissListener() {
				@Override
				public void onDismiss(DialogInterface dialog) {
					// The result is set before finish so the caller receives the sticker object,
					// with whatever status it has at that moment, and its position.
					if(((ConfirmDlg)dialog).mIsDirty == true)
					{
						if(mDownloadTask != null)
							mDownloadTask.cancel(true);
						Intent intent = new Intent();
						intent.putExtra("STICKER", mStickerInfo);
						intent.putExtra("POS", mCurPosition);
						setResult(RESULT_OK, intent);
						
						finish();
					}
				}
			});
		}
		else
		{
			Intent intent = new Intent();
			intent.putExtra("STICKER", mStickerInfo);
			intent.putExtra("POS", mCurPosition);
			setResult(RESULT_OK, intent);
			
			finish();
		}
	}
	
	/**
	 * Runs a download for mStickerInfo and updates the button passed in through curButton, which
	 * must be set before execute.
	 */
	private class TaskStikerDownload extends AsyncTask<Void, Integer, Void> {
		@Override
		public void onPreExecute() {
			// The counter is raised on the UI thread before any work starts, so doBackProcess sees
			// the download as soon as the task is launched.
			mCurDownloadCnt++;
			File cFile = new File(GlobalConst.STICK_DOWNLOAD_DIR + "/"
					+ mStickerInfo.path);
			// File.mkdir creates only the last folder, so STICK_DOWNLOAD_DIR itself must already
			// exist for the icons to be written.
			if (cFile.isDirectory() == false)
				cFile.mkdir(); 
			curButton.setBackgroundResource(R.drawable.edit_btn_update_progress1);
		}

		@Override
		public void onPostExecute(Void result) {
			// One failed icon marks the whole set as failed. The status and database stay as they
			// were, and the button goes back to its update or download image so the user can try
			// again.
			if (mFailed) {
				mCurDownloadCnt--;
				curButton.setBackgroundResource(mStickerInfo.status == 1
						? R.drawable.btn_edit_update_update
						: R.drawable.btn_edit_update_download);
				return;
			}
			// The new status is written to the database before the cancel check, so the stored
			// record is updated even when the button is not.
			mStickerInfo.status = 0;
			StickerDbAdapter cDbAdapter = new StickerDbAdapter(
					StickerDetailActivity.this);
			cDbAdapter.open();
			cDbAdapter.UpdateStickerInfo(mStickerInfo);
			cDbAdapter.close();
			
			if(isCancelled() == true)
				return;
			
			curButton.setBackgroundResource(R.drawable.btn_edit_update_complete);

			mCurDownloadCnt--;
		}

		public Button curButton;
		boolean mFailed = false;
		@Override
		protected void onProgressUpdate(Integer... values) {
			// Values are icon indexes, and the limits use integer division. For example, with 9
			// icons the limits are 3 and 6, so indexes 0 to 3 show the first image, 4 to 6 the
			// second, and 7 to 8 the third.
			if(values[0] <= mStickerInfo.vtIconList.size()/3)
				curButton.setBackgroundResource(R.drawable.edit_btn_update_progress1);
			else if(values[0] <= mStickerInfo.vtIconList.size()/3*2)
				curButton.setBackgroundResource(R.drawable.edit_btn_update_progress2);
			else
				curButton.setBackgroundResource(R.drawable.edit_btn_update_progress3);
		}

		@Override
		protected Void doInBackground(Void... params) { 
			// Cancellation is checked only between icons, so an icon already being fetched
			// finishes before the loop stops.
			for (int nIconIndex = 0; nIconIndex < mStickerInfo.vtIconList.size(); nIconIndex++) {
				if (isCancelled())
					break;
				String mIconName = mStickerInfo.vtIconList.get(nIconIndex);
				String file_url = Utils.getServer(StickerDetailActivity.this)
						+ "/download/sticker/" + mStickerInfo.path + "/" + mIconName;
				String dest_file_path = GlobalConst.STICK_DOWNLOAD_DIR
						+ "/" + mStickerInfo.path + "/" + mIconName;

				InputStream input = null;
				FileOutputStream fos = null;
				try {
					input = Utils.OpenHttpConnection(file_url);
					Bitmap mImageBmp = BitmapFactory.decodeStream(input);
					// A response that BitmapFactory cannot decode is treated like a network error:
					// it goes to the same catch block and marks the task as failed.
					if (mImageBmp == null)
						throw new IOException("Cannot decode image: " + mIconName);

					fos = new FileOutputStream(dest_file_path);
					ByteArrayOutputStream baos = new ByteArrayOutputStream();
					// The icon is decoded and then re-encoded as PNG, so the saved file is a PNG
					// at the server's file name whatever format was sent.
					mImageBmp.compress(Bitmap.CompressFormat.PNG, 100, baos);
					byte[] byteArray = baos.toByteArray();
					fos.write(byteArray);
					fos.close();
					mImageBmp.recycle();
					// Progress is published only after an icon has been written, so a failed icon
					// skips its step.
					publishProgress(nIconIndex);
				} catch (IOException e) {
					e.printStackTrace();
					// The loop carries on with the remaining icons after a failure; the flag is
					// read only in onPostExecute.
					mFailed = true;
				} finally {
					if (fos != null) {
						try { fos.close(); } catch (IOException e) { }
					}
					if (input != null) {
						try { input.close(); } catch (IOException e) { }
					}
				}
			}
			return null;
		}
	}

}
