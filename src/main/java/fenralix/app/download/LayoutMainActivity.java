/*
 * Shows a grid of photo layouts that merges layouts stored locally with the layouts the server
 * lists, and lets the user download new or newer ones or delete local ones. onResume starts
 * TaskStikerListLoad, which fetches the server list off the main thread; resetLayoutInfos then
 * builds the merged list and FrameAdapter draws it. Tapping a cell either deletes the layout from
 * the database (delete mode) or runs TaskStikerDownload, which saves two PNG files and records the
 * layout in the database. The list fields, the delete-mode flag and the running-download counter
 * are shared by the activity, the adapter and both tasks.
 */
package fenralix.app.download;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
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
import fenralix.app.data.LayoutInfo;
import fenralix.app.db.LayoutDbAdapter;
import fenralix.app.dialog.ConfirmDlg;
import fenralix.app.dialog.LoadingDialog;
import fenralix.app.utils.GlobalConst;
import fenralix.app.utils.GlobalFunction;
import fenralix.app.utils.Utils;

public class LayoutMainActivity extends BaseActivity implements View.OnClickListener {
	private static final String SCREEN_LABEL = "레이아웃 관리";

	/**
	 * The list the grid actually draws; it points either at mLayoutTotalInfos (normal mode) or at
	 * mLayoutLocalInfos (delete mode), so changes made through it reach whichever list it
	 * currently aliases.
	 */
	ArrayList<LayoutInfo> mLayoutInfos = new ArrayList<LayoutInfo>();
	/**
	 * Merged local-plus-server list; download tasks index into it, which matches the grid
	 * positions because downloads start only outside delete mode, where both fields refer to the
	 * same list.
	 */
	ArrayList<LayoutInfo> mLayoutTotalInfos = new ArrayList<LayoutInfo>();
	ArrayList<LayoutInfo> mLayoutLocalInfos = new ArrayList<LayoutInfo>();
	/**
	 * Filled by TaskStikerListLoad before resetLayoutInfos first runs; resetLayoutInfos reads it
	 * without a null check, so it must not be called earlier.
	 */
	ArrayList<LayoutInfo> serverLayoutList; // 아래쪽 초기화 해야 함.
	FrameAdapter gridAdapter;
	/**
	 * In delete mode every cell shows a delete button and only local layouts are listed.
	 */
	boolean isDelMode = false;

	/**
	 * Number of downloads still running; back navigation asks for confirmation while it is above
	 * zero.
	 */
	int mCurDownloadCnt = 0;
	/**
	 * Index 0 means no filter; index n selects layouts whose type is n, so mImageCnt doubles as
	 * both the list index and the type filter.
	 */
	String[] imgCntList = { "사진 수 전체", "1분할", "2분할", "3분할", "4분할", "5분할", "6분할", "7분할", "8분할" };
	int mImageCnt = 0;
	TextView mTxtImageCnt;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.edit_download_layout);

		// The caller may preset the filter; it must stay within 0 to 8 or the imgCntList lookup
		// below throws.
		mImageCnt = getIntent().getIntExtra("ImageCnt", 0);

		TextView txt = (TextView) findViewById(R.id.txtDetailTitle);
		txt.setText("레이아웃");

		Button btn = (Button) findViewById(R.id.btn_save);
		btn.setText("관리");
		btn = (Button) findViewById(R.id.btn_back);
		btn.setText("닫기");

		// Three columns with 20dp per column subtracted, e.g. a 1080px screen at density 3 gives
		// (1080 - 180) / 3 = 300px per cell.
		m_nItemWidth = (getWindowManager().getDefaultDisplay().getWidth() - GlobalFunction.dip2px(this, 20 * 3)) / 3;

		GridView gridFrame = (GridView) findViewById(R.id.gridView);

		gridAdapter = new FrameAdapter();
		gridFrame.setAdapter(gridAdapter);

		findViewById(R.id.btn_save).setOnClickListener(this);
		findViewById(R.id.btn_back).setOnClickListener(this);
		mTxtImageCnt = (TextView) findViewById(R.id.txtImageCnt);
		mTxtImageCnt.setOnClickListener(this);

		mTxtImageCnt.setText(imgCntList[mImageCnt]);
	}

	@Override
	public void onStart() {
		super.onStart();
	}

	@Override
	public void onResume() {
		super.onResume();
		// Loads only while the list is empty, so returning to the activity does not refetch the
		// server list.
		if (mLayoutInfos.size() == 0)
			new TaskStikerListLoad().execute();
	}

	/**
	 * Rebuilds the merged list: each local layout is kept, or swapped for the server entry when
	 * the server has a higher version, then every server layout not yet present (and matching the
	 * type filter) is appended as downloadable.
	 */
	public void resetLayoutInfos() {
		LayoutDbAdapter dbAdapter = new LayoutDbAdapter(LayoutMainActivity.this);
		dbAdapter.open();
		mLayoutLocalInfos = dbAdapter.getLocalLayoutList(mImageCnt);
		dbAdapter.close();
		mLayoutTotalInfos.clear();
		// 삭제 모드에서도 비워진 전체 목록에 다시 채운다.
		mLayoutInfos = mLayoutTotalInfos;
		for (LayoutInfo info : mLayoutLocalInfos) {
			for (LayoutInfo server : serverLayoutList) {
				if (info.id == server.id) {
					// E.g. local version 1 and server version 2 puts the server entry, marked
					// status 1 (update), in place of the local one; equal versions keep the local
					// entry.
					if (info.version < server.version) {
						server.status = 1; // 서버에 더 높은 버전이 있음. 다운로드 가능
						info = server;
					}
					break;
				}
			}
			mLayoutInfos.add(info);
		}
		for (LayoutInfo server : serverLayoutList) {
			// With mImageCnt = 2, only server layouts of type 2 are considered; local layouts are
			// not filtered here but come from getLocalLayoutList(mImageCnt).
			if (mImageCnt > 0 && mImageCnt != server.type) continue;
			boolean isExist = false;
			for (LayoutInfo info : mLayoutInfos) {
				if (info.id == server.id) {
					isExist = true;
					break;
				}
			}
			if (!isExist) {
				server.islocal = 2;
				server.status = 3; // 로컬에 없음. 다운로드 가능
				mLayoutInfos.add(server);
			}
		}

		mLayoutTotalInfos = mLayoutInfos;
		// The total list is built either way so leaving delete mode can restore it without
		// reloading.
		if (isDelMode) {
			mLayoutInfos = mLayoutLocalInfos;
		}
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.btn_back) {
			doBackProcess();
		} else if (v.getId() == R.id.btn_save) {
			// The save button is relabelled "manage" and switches to delete mode; it is hidden
			// until back restores normal mode.
			isDelMode = true;
			findViewById(R.id.btn_save).setVisibility(View.GONE);
			resetLayoutInfos();
			gridAdapter.notifyDataSetChanged();
		} else if (v.getId() == R.id.txtImageCnt) {
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setTitle("사진 개수 선택");
			builder.setItems(imgCntList, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					// The dialog row index is used directly as the filter, matching the imgCntList
					// indexing.
					mImageCnt = which;
					mTxtImageCnt.setText(imgCntList[which]);
					resetLayoutInfos();
					gridAdapter.notifyDataSetChanged();
				}
			});
			builder.create().show();
		}
	}

	@Override
	public void onBackPressed() {
		doBackProcess();
	}

	/**
	 * Back first leaves delete mode, then guards running downloads, and only then closes the
	 * activity.
	 */
	private void doBackProcess() {
		if (isDelMode) {
			isDelMode = false;
			mLayoutInfos = mLayoutTotalInfos;
			gridAdapter.notifyDataSetChanged();
			findViewById(R.id.btn_save).setVisibility(View.VISIBLE);
		} else if (mCurDownloadCnt > 0) {
			ConfirmDlg dlg = new ConfirmDlg(this, "다운로드 중인 레이아웃이 있습니다.\n다운로드를 취소하시겠습니까?");
			dlg.show();
			dlg.setOnDismissListener(new DialogInterface.OnDismissListener() {
				@Override
				public void onDismiss(DialogInterface dialog) {
					// The activity closes only when the confirm dialog reports that it was
					// accepted through mIsDirty.
					if (((ConfirmDlg) dialog).mIsDirty)
						finish();
				}
			});
		} else {
			finish();
		}
	}

	/**
	 * Fetches and parses the server list on a background thread, then merges and redraws on the
	 * main thread.
	 */
	private class TaskStikerListLoad extends AsyncTask<Void, Void, Void> {
		LoadingDialog loadingDlg;

		@Override
		public void onPreExecute() {
			loadingDlg = new LoadingDialog(LayoutMainActivity.this);
			loadingDlg.show();

		}

		@Override
		public void onPostExecute(Void result) {
			if (isCancelled()) {
				return;
			}

			loadingDlg.dismiss();
			resetLayoutInfos();
			// 프래임 데이터를 셋팅한다.
			gridAdapter.notifyDataSetChanged();
		}

		@Override
		protected Void doInBackground(Void... params) {
			fenralix.app.download.LayoutServerXML layoutServerXML = new fenralix.app.download.LayoutServerXML(LayoutMainActivity.this);
			// LayoutServerXML does its network read inside its constructor, which is why it is
			// created here and not on the main thread.
			serverLayoutList = layoutServerXML.mServerLayoutInfos;
			return null;
		}
	}

	/**
	 * Downloads one layout's two PNG files; FrameIdx and curButton must be set before execute
	 * because onPreExecute reads them.
	 */
	private class TaskStikerDownload extends AsyncTask<Void, Integer, Void> {
		LayoutInfo layoutInfo;
		public int FrameIdx = 0;
		public Button curButton;
		public int mPrevStatus = 3;
		boolean mDownloadFailed = false;

		@Override
		public void onPreExecute() {
			mCurDownloadCnt++;
			// FrameIdx is the grid position taken from the button tag.
			layoutInfo = mLayoutTotalInfos.get(FrameIdx);
			curButton.setBackgroundResource(R.drawable.edit_btn_update_progress1);
		}

		@Override
		public void onPostExecute(Void result) {
			// Any failed file restores the status saved before the click (1 or 3), so the cell
			// shows its update or download button again and nothing is written to the database.
			if (mDownloadFailed) {
				layoutInfo.status = mPrevStatus;
				gridAdapter.notifyDataSetChanged();
				mCurDownloadCnt--;
				return;
			}
			// Status 0 marks the layout as fully local, which the adapter draws as complete.
			layoutInfo.status = 0;
			LayoutDbAdapter dbAdapter = new LayoutDbAdapter(LayoutMainActivity.this);
			dbAdapter.open();
			dbAdapter.UpdateLayoutInfo(layoutInfo);
			dbAdapter.close();
			if (isCancelled()) {
				return;
			}
			// 프래임 데이터를 셋팅한다.
			gridAdapter.notifyDataSetChanged();
			mCurDownloadCnt--;
		}

		@Override
		protected void onProgressUpdate(Integer... values) {
			// Grid cells are recycled while scrolling, so the button may now belong to another
			// position; progress is drawn only if its tag still equals this task's position.
			if (!Integer.valueOf(FrameIdx).equals(curButton.getTag()))
				return;
			if (values[0] == 2)
				curButton.setBackgroundResource(R.drawable.edit_btn_update_progress2);
			else if (values[0] == 3)
				curButton.setBackgroundResource(R.drawable.edit_btn_update_progress3);
		}

		@Override
		protected Void doInBackground(Void... params) {
			// mkdir creates only the last directory level, so the download root must already
			// exist.
			File file = new File(String.format("%s/%02d/", GlobalConst.LAYOUT_DOWNLOAD_DIR, layoutInfo.type));
			if (!file.isDirectory()) {
				file.mkdir();
			}

			publishProgress(2);
			// The _02 file is fetched first and reported as step 2, then _01 as step 3; a failure
			// in the first file does not stop the second, and mDownloadFailed stays set once
			// raised.
			downloadFile(String.format("%s/download/layout/%02d/%s_02.png", Utils.getServer(LayoutMainActivity.this), layoutInfo.type, layoutInfo.name), String.format("%s/%02d/%s_02.png", GlobalConst.LAYOUT_DOWNLOAD_DIR, layoutInfo.type, layoutInfo.name));
			publishProgress(3);
			downloadFile(String.format("%s/download/layout/%02d/%s_01.png", Utils.getServer(LayoutMainActivity.this), layoutInfo.type, layoutInfo.name), String.format("%s/%02d/%s_01.png", GlobalConst.LAYOUT_DOWNLOAD_DIR, layoutInfo.type, layoutInfo.name));
			return null;
		}
		/**
		 * Decodes the response into a Bitmap and writes it back out as PNG, so a response that is
		 * not a decodable image counts as a failure rather than being saved.
		 */
		private void downloadFile(String downloadPath, String fileName) {
			try {
				// The target path is built from server-supplied type and name, so it is checked to
				// resolve inside the download directory before anything is fetched.
				if (!isInsideDownloadDir(new File(fileName))) {
					Log.e("Download Frame skipped", fileName);
					return;
				}
				InputStream fs = Utils.OpenHttpConnection(downloadPath);
				Bitmap bm;
				try {
					bm = BitmapFactory.decodeStream(fs);
				} finally {
					if (fs != null)
						fs.close();
				}
				if (bm == null) {
					mDownloadFailed = true;
					Log.e("Download Frame failed", fileName);
					return;
				}
				// The PNG is encoded fully into memory before the file is written; PNG compression
				// ignores the quality value.
				FileOutputStream fos = new FileOutputStream(fileName);
				ByteArrayOutputStream baos = new ByteArrayOutputStream();
				bm.compress(Bitmap.CompressFormat.PNG, 100, baos);
				byte[] imageArr = baos.toByteArray();
				try {
					fos.write(imageArr);
				} finally {
					fos.close();
				}
				bm.recycle();

				Log.e("Download Frame complete", fileName);
			} catch (IOException e) {
				mDownloadFailed = true;
				e.printStackTrace();
			}
		}

		/**
		 * Comparing canonical paths resolves ".." segments, and the trailing separator stops a
		 * sibling such as "/base2/x" matching the base "/base".
		 */
		private boolean isInsideDownloadDir(File target) throws IOException {
			String base = new File(String.valueOf(GlobalConst.LAYOUT_DOWNLOAD_DIR)).getCanonicalPath();
			String path = target.getCanonicalPath();
			return path.startsWith(base.endsWith(File.separator) ? base : base + File.separator);
		}
	}

	private class FrameAdapter extends BaseAdapter {
		private LayoutInflater mInflater;

		public FrameAdapter() {
			mInflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		}

		public int getCount() {
			return mLayoutInfos.size();
		}

		public Object getItem(int position) {
			return null;
		}

		public long getItemId(int position) {
			return position;
		}

		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				convertView = mInflater.inflate(R.layout.edit_download_sticker, null);
				// Cells keep a fixed aspect: a 300px width gives a height of 471px.
				convertView.setLayoutParams(new AbsListView.LayoutParams(m_nItemWidth, (int) (m_nItemWidth * 1.57f)));
			}

			LayoutInfo layoutInfo = mLayoutInfos.get(position);
			convertView.findViewById(R.id.txtSticker).setVisibility(View.GONE);
			Button btnSticker = (Button) convertView.findViewById(R.id.btnSticker);
			// Status codes: 0 complete, 1 newer version on server, 3 not downloaded, 5
			// downloading; any other value leaves the recycled button's previous background.
			if (isDelMode) {
				btnSticker.setBackgroundResource(R.drawable.btn_edit_update_delete);
			} else if (layoutInfo.status == 0) {
				btnSticker.setBackgroundResource(R.drawable.btn_edit_update_complete);
			} else if (layoutInfo.status == 1) {
				btnSticker.setBackgroundResource(R.drawable.btn_edit_update_update);
			} else if (layoutInfo.status == 3) {
				btnSticker.setBackgroundResource(R.drawable.btn_edit_update_download);
			} else if (layoutInfo.status == 5) {
				btnSticker.setBackgroundResource(R.drawable.edit_btn_update_progress1);
			}
			// The position is stored on the button so the click handler and the progress check
			// read the current position, not the one captured when the view was first made.
			btnSticker.setTag(position);
			btnSticker.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					final int tag = (Integer) v.getTag();
					final LayoutInfo info = mLayoutInfos.get(tag);
					if (isDelMode) {
						LayoutDbAdapter dbAdapter = new LayoutDbAdapter(LayoutMainActivity.this);
						dbAdapter.open();
						ArrayList<LayoutInfo> removeLayouts = dbAdapter.getLocalLayoutList(info.type);
						// Deletion is refused when this is the last local layout of its type, so
						// every type keeps at least one layout.
						if (removeLayouts.size() == 1) {
							dbAdapter.close();
							ShowAlertDialog(info.type + "분할에 해당한 레이아웃이 1개이상 존재해야 합니다.");
							return;
						}
						dbAdapter.DeleteLayoutInfo(info.id);
						dbAdapter.close();
						// The matching entry in the total list is reset to not downloaded, so it
						// reappears as downloadable after leaving delete mode.
						for(LayoutInfo serverInfo: mLayoutTotalInfos) {
							if(serverInfo.id == info.id) {
								serverInfo.status = 3;
								break;
							}
						}
						mLayoutInfos.remove(info);
						gridAdapter.notifyDataSetChanged();
					} else if (info.status > 0 && info.status < 5) {
						TaskStikerDownload download = new TaskStikerDownload();
						download.mPrevStatus = info.status;
						// Marking the cell as downloading before execute keeps the progress
						// background after the list is redrawn.
						info.status = 5;
						download.FrameIdx = tag;
						download.curButton = (Button) v;
						download.execute();
					}
				}
			});

			// Layouts with islocal 1 have their thumbnail in the app's assets; all others load the
			// _02 thumbnail from the server URL.
			if (layoutInfo.islocal == 1) {
				try {
					String fullPath = String.format("layout/%02d/%s_02.png", layoutInfo.type, layoutInfo.name);
					InputStream ims = null;
					try {
						ims = getAssets().open(fullPath);
						BitmapDrawable d = new BitmapDrawable(ims);
						((ImageView) convertView.findViewById(R.id.imgSticker)).setImageDrawable(d);
						ims.close();
					} catch (OutOfMemoryError ee) {
					}
				} catch (IOException e) {
					e.printStackTrace();
				}
			} else {
				String urlthumb = String.format("%s/download/layout/%02d/%s_02.png", Utils.getServer(LayoutMainActivity.this), layoutInfo.type, layoutInfo.name);
				Picasso.get().load(urlthumb).into(((ImageView) convertView.findViewById(R.id.imgSticker)));
			}

			((ImageView) convertView.findViewById(R.id.imgSticker)).setBackgroundColor(Color.rgb(0xf2, 0xf2, 0xf2));
			((ImageView) convertView.findViewById(R.id.imgSticker)).setScaleType(ImageView.ScaleType.FIT_XY);
			return convertView;
		}
	}

	int m_nItemWidth;

}
