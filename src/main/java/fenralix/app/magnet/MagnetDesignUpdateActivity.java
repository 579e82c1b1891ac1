/*
 * Shows a progress screen while a background task brings local magnet layouts, design XML, one
 * icon and the product download files up to date with the server, then opens the next screen for
 * the chosen sticker product. onCreate reads the product, size and DPI extras, then starts the
 * DesignUpdate task and a repeating stall check on the main thread. The task reports through
 * onProgressUpdate, which stores the latest phase and count in checkType and checkProcVal. The
 * stall check compares these with the values it saw one interval earlier and, if nothing moved,
 * asks whether to retry or go back to design selection. A confirmed back press or a failed update
 * also leaves for a design selection screen.
 */
package fenralix.app.magnet;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.view.Window;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;

import fenralix.app.BaseActivity;
import fenralix.app.R;
import fenralix.app.data.PhotoImageContents;
import fenralix.app.dialog.Confirm2Dlg;
import fenralix.app.dicabook.DesignInfo;
import fenralix.app.dicabook.DownloadFiles;
import fenralix.app.general.LayoutInfo;
import fenralix.app.sticker.StickerDesignSelectActivity;
import fenralix.app.sticker.StickerProductInfo;
import fenralix.app.sticker.StickerSelectImageActivity;
import fenralix.app.sticker.StickerSubXmlServer;
import fenralix.app.utils.GlobalConst;
import fenralix.app.utils.GlobalFunction;
import fenralix.app.utils.Utils;

public class MagnetDesignUpdateActivity extends BaseActivity {
	ProgressBar mProgressBar;
	TextView txtUpdateName;
	TextView txtPercent;
	TextView txtCount;

	/**
	 * The running download task; a retry replaces it with a new instance, so every later reference
	 * reads the current one.
	 */
	DesignUpdate update;
	/**
	 * Last phase and count published by the task; written only in onProgressUpdate and read by
	 * mStatusChecker, both on the main thread.
	 */
	int checkType, checkProcVal;
	/**
	 * checkType and checkProcVal as seen on the previous stall check; -1 means no sample yet, so
	 * the first check after a start or restart never matches.
	 */
	int oldCheckType, oldCheckVal;
	/**
	 * Tells the finally block in mStatusChecker whether to schedule the next check;
	 * stopRepeatingTask clears it.
	 */
	Boolean checkStartFlag = false;

	/**
	 * Static so the next screens can reach the product being updated; onCreate overwrites it from
	 * the "Sticker" extra.
	 */
	public static StickerProductInfo mCurSticker = null;
	SharedPreferences m_pref;
	String mBookSize = "";
	int mDpi = 0;
	boolean isFromCart = false;
	// 사정한 시 동안 작업 변화가 있나 체크하는 시간
	private int mInterval = 50000; // 50 seconds
	/**
	 * Created in onCreate on the main thread, so posted checks run on that thread alongside
	 * onProgressUpdate.
	 */
	private Handler mHandler;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

		setContentView(R.layout.design_update);
		m_pref = getSharedPreferences("fenralix_photo", Context.MODE_PRIVATE);
		mCurSticker = (StickerProductInfo) getIntent().getSerializableExtra("Sticker");

		mBookSize = getIntent().getStringExtra("BOOKSIZE");
		mDpi = getIntent().getIntExtra("DPI", 0);

		isFromCart = getIntent().getBooleanExtra("fromcart", false);

		txtUpdateName = (TextView) findViewById(R.id.txtUpdateName);
		txtPercent = (TextView) findViewById(R.id.txtPercent);
		txtCount = (TextView) findViewById(R.id.txtCount);
		mProgressBar = (ProgressBar) findViewById(R.id.progressBar);

		update = new DesignUpdate();
		update.execute();
		oldCheckType = -1;
		oldCheckVal = -1;
		checkStartFlag = true;

		// The handler must exist before startRepeatingTask, because the first check runs at once
		// and its finally block posts through mHandler.
		mHandler = new Handler();
		startRepeatingTask();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Removing pending checks keeps a stall dialog from being built for a destroyed activity;
		// the task is cancelled so its loops stop at their next isCancelled check.
		stopRepeatingTask();
		if(update != null)
			update.cancel(true);
	}

	 /**
	  * Stall check run every mInterval. Trace: the first run compares -1/-1 with 0/0 and only
	  * stores 0/0; if the task publishes nothing for the next 50 seconds, the pair still equals
	  * 0/0 and the dialog opens. The layout phase publishes no progress, so a layout update that
	  * takes longer than one interval also counts as a stall.
	  */
	 Runnable mStatusChecker = new Runnable() {
		    @Override
		    public void run() {
		    	try{
		    		if(oldCheckType == checkType && checkProcVal == oldCheckVal) {
		    			final Confirm2Dlg Dlg = new Confirm2Dlg(MagnetDesignUpdateActivity.this
							, "네트워크 연결 상태가 원활하지 않습니다.\n재시도 하시겠습니까?", "예"	, "아니오");
		    			Dlg.show();
		    			// Clears checkStartFlag, so the finally block does not schedule another
		    			// check while the dialog is open.
		    			stopRepeatingTask();
					  	Dlg.setOnDismissListener(new DialogInterface.OnDismissListener() {
							@Override
							public void onDismiss(DialogInterface dialog) {
								if(Dlg.mIsDirty) {
									runOnUiThread(new Runnable() {
										public void run() {
											// Only an unfinished task is cancelled; a finished one
											// is simply replaced.
											if(update != null && update.getStatus() != AsyncTask.Status.FINISHED) {
												update.cancel(true);
											}

											update = new DesignUpdate();
											update.execute();
											// Resetting the samples makes the restarted watchdog's
											// first run record a baseline instead of matching
											// stale values.
											oldCheckType = -1;
											oldCheckVal = -1;
											startRepeatingTask();
										}
									});
								} else {
									// Declining returns to magnet design selection; reading
									// category_code from the first design requires m_DesignList to
									// be non-empty.
									Intent intent = new Intent(MagnetDesignUpdateActivity.this, MagnetDesignSelectActivity.class);
									intent.putExtra("Product", mCurSticker.m_nProductType);
									intent.putExtra("selcategorycode", mCurSticker.m_DesignList.get(0).category_code);
									startActivity(intent);
									finish();
									overridePendingTransition(0, 0);
									update.cancel(true);
									PhotoImageContents.selectedThumbIds.clear();
								}
							}
					  	});
		    		}

		    		oldCheckType = checkType;
		    		oldCheckVal = checkProcVal;
		    	} finally {
		    		// 100% guarantee that this always happens, even if
		    		// your update method throws an exception
		    		if(checkStartFlag)
		    			mHandler.postDelayed(mStatusChecker, mInterval);
		    	}
		    }
		};

	/**
	 * Runs one check immediately; it then reschedules itself through its finally block every
	 * mInterval until stopRepeatingTask.
	 */
	void startRepeatingTask() {
		checkStartFlag = true;
		mStatusChecker.run();
	}

	/**
	 * Resolves both paths canonically, so ".." segments and symbolic links are followed before
	 * comparing. Example: baseDir "/d/x/" with name "../y.xml" resolves to "/d/y.xml", which does
	 * not start with "/d/x/", so the result is false. A separator is added to the base before
	 * comparing, so "/d/xy/a" is not counted as inside "/d/x". A null name or a resolution error
	 * returns false, and callers then skip the download.
	 */
	private static boolean isInsideDir(String baseDir, String name) {
		if (name == null)
			return false;
		try {
			String base = new File(baseDir).getCanonicalPath();
			String target = new File(baseDir + name).getCanonicalPath();
			return target.startsWith(base.endsWith(File.separator) ? base : base + File.separator);
		} catch (IOException e) {
			return false;
		}
	}

	/**
	 * Clearing the flag as well as removing callbacks matters when this is called from inside
	 * mStatusChecker.run, whose finally block would otherwise post the check again.
	 */
	void stopRepeatingTask() {
		mHandler.removeCallbacks(mStatusChecker);
		checkStartFlag = false;
	}

	/**
	 * Replaces the default back behaviour: the screen stays unless the confirm dialog is dismissed
	 * with mIsDirty set, in which case magnet design selection opens for the first design's
	 * category and the update is cancelled.
	 */
	public void onBackPressed() {
		final Confirm2Dlg dlg = new Confirm2Dlg(this, "업데이트를 취소하고\n디자인 선택으로 이동하시겠습니까?", "예", "아니오");
		dlg.show();
		dlg.setOnDismissListener(new DialogInterface.OnDismissListener() {
			@Override
			public void onDismiss(DialogInterface dialog) {
				if(((Confirm2Dlg)dialog).mIsDirty) {
					Intent intent = new Intent(MagnetDesignUpdateActivity.this, MagnetDesignSelectActivity.class);
					intent.putExtra("Product", mCurSticker.m_nProductType);
					intent.putExtra("selcategorycode", mCurSticker.m_DesignList.get(0).category_code);
					startActivity(intent);

					finish();
					overridePendingTransition(0, 0);
					update.cancel(true);
					PhotoImageContents.selectedThumbIds.clear();
				}
			}
		});
	}

	/**
	 * Runs the whole update off the main thread in a fixed order: layouts, per-design XML, one
	 * icon, then product download files. isSuccessed becomes true only when doInBackground reaches
	 * its end; any early return for a missing or empty file, or for cancellation, leaves it false.
	 */
	private class DesignUpdate extends AsyncTask<Void, Integer, Void>{
		private boolean isSuccessed = false;
		@Override
		protected void onPreExecute() {
			mProgressBar.setMax(100);
			mProgressBar.setProgress(0);
		}

		@Override
		protected Void doInBackground(Void... params) {
			SharedPreferences.Editor editor = m_pref.edit();
			/********************** 레이아웃 업데이트 & 다운로드 *********************/
			LayoutInfo layoutInfo = MagnetSubXmlServer.getLayoutInfo(MagnetDesignUpdateActivity.this, true);
			String tempver = MagnetSubXmlServer.getLayoutVersionInfo(MagnetDesignUpdateActivity.this);
			boolean layoutExistFlag = true;
			// tempver is the locally stored layout version; layouts are fetched only when the
			// server reports a newer one.
			if (layoutInfo.version > Integer.parseInt(tempver)) { // 서버 레이아웃 버전 > 로컬 레이아웃 버전
				for (LayoutInfo.Group group : layoutInfo.group) {
					for (LayoutInfo.item item : group.items) {
						// An item's xml or thumb is downloaded only if its name resolves inside
						// the target directory.
						if (isInsideDir(GlobalConst.LOCAL_MAGNET_XML_DIR, item.xml)) {
							String xmlPath = Utils.getServer(MagnetDesignUpdateActivity.this) + "/download/magnet_s1/layout/"
									+ item.xml;
							Utils.downloadFile(xmlPath, GlobalConst.LOCAL_MAGNET_XML_DIR + item.xml);
						}

						if (isInsideDir(GlobalConst.LOCAL_MAGNET_DOWNLOAD_DIR, item.thumb)) {
							String iconPath = Utils.getServer(MagnetDesignUpdateActivity.this) + "/download/magnet_s1/layout/"
									+ item.thumb;
							Utils.downloadFile(iconPath, GlobalConst.LOCAL_MAGNET_DOWNLOAD_DIR + item.thumb);
						}
					}
					// Cancellation is checked once per group, not once per item.
					if(isCancelled())
						return null;
				}
				// 무결성체크, 모든 xml 과 thumb의 존재여부 확인
				for (LayoutInfo.Group group : layoutInfo.group) {
					for (LayoutInfo.item item : group.items) {
						if(!(new File(GlobalConst.LOCAL_MAGNET_XML_DIR + item.xml)).exists()) layoutExistFlag = false;
						if(!(new File(GlobalConst.LOCAL_MAGNET_DOWNLOAD_DIR + item.thumb)).exists()) layoutExistFlag = false;
					}
					if(isCancelled())
						return null;
				}
				// The new layout version is saved only when every xml and thumb exists, so a
				// partial layout download is tried again on the next run.
				if(layoutExistFlag)
					MagnetSubXmlServer.saveLayouotVersionInfo(MagnetDesignUpdateActivity.this, "" + String.format("%d", layoutInfo.version));
			}

			/********************** 디자인 xml 다운로드 *********************/
			String server = Utils.getServer(MagnetDesignUpdateActivity.this) + "/download/magnet_s1/xml/";
			String filePath = GlobalConst.LOCAL_MAGNET_XML_DIR;

			GlobalFunction.MakeDirectory(filePath);

			// Progress in this phase counts designs; publishProgress is reached only inside the
			// loop, so the total it sends is at least 1.
			int maxCount = mCurSticker.m_DesignList.size();
			int curCount = 0;
			for (int i = 0; i < mCurSticker.m_DesignList.size(); i++) {
				DesignInfo designInfo = mCurSticker.m_DesignList.get(i);
				// Per-design version key in the shared preferences; it reads 0 when nothing has
				// been saved.
				String location = "MAGNETVersion_" + designInfo.book_content;
				int nSavedVersion = m_pref.getInt(location, 0);
				String xmlName = designInfo.items.get(0).layout_xml;
				File xmlFile = new File(filePath + xmlName);
				// Downloads when the server version is newer or the file is missing. Example:
				// saved 3 and server 4 fetches; saved 4 and server 4 with the file present skips.
				if ((designInfo.version > nSavedVersion || !xmlFile.exists()) && isInsideDir(filePath, xmlName)) {
					String xmlPath = server + xmlName;
					// Spaces are percent-encoded only in the URL; the local path keeps them.
					if(xmlPath.contains(" ")) {
						xmlPath = xmlPath.replaceAll(" ", "%20");
					}
					Utils.downloadFile(xmlPath, filePath + xmlName);
					// A missing or zero-length file ends the task without success, which sends
					// onPostExecute down its failure path.
					if(!xmlFile.exists() || xmlFile.length() == 0)
						return null;

					// Each version is committed right after its file arrives, so a later failure
					// does not repeat finished downloads.
					editor.putInt(location, designInfo.version);
					editor.commit();
				}

				// Both publishProgress calls in this method send phase 0.
				publishProgress(0, ++curCount, maxCount);
				if(isCancelled())
					return null;
			}

			/********************* 아이콘 다운로드 *********************/
			mCurSticker.m_vtPageList.clear();
			// Rebuilds the page template that the image selection screen reads from its static
			// field; the icon step below uses its first page.
			StickerSelectImageActivity.mPageListTemplate = mCurSticker.initMagnet(MagnetDesignUpdateActivity.this);
			// 첫 페이지의 첫 아이콘 프레임만 다운로드
			String iconServer = Utils.getServer(MagnetDesignUpdateActivity.this) + "/download/magnet_s1/icon/";
			String iconDir = GlobalConst.LOCAL_MAGNET_ICON_DIR;
			GlobalFunction.MakeDirectory(iconDir);

			// Only the first icon frame of the first page is fetched; get(0) requires at least one
			// page.
			if(StickerSelectImageActivity.mPageListTemplate.get(0).mListIconFrame.size() > 0) {
				String iconFileName = StickerSelectImageActivity.mPageListTemplate.get(0).mListIconFrame.get(0).filename;
				File f = new File(iconDir + iconFileName);
				if (!f.exists() && isInsideDir(iconDir, iconFileName)) {
					String iconFilePath = iconServer + iconFileName;
					if(iconFilePath.contains(" ")) {
						iconFilePath = iconFilePath.replaceAll(" ", "%20");
					}
					Utils.downloadFile(iconFilePath, iconDir + iconFileName);
					if(!f.exists() || f.length() == 0)
						return null;
				}
			}

			/********************* 이미지 다운로드 *********************/
			StickerSubXmlServer xmlServer = new StickerSubXmlServer(mCurSticker.m_nProductType, MagnetDesignUpdateActivity.this);
			DownloadFiles downloadFileInfo = xmlServer.mDownloadFilesInfos;
			server = Utils.getServer(MagnetDesignUpdateActivity.this) + "/download/magnet_s1/download/";
			iconDir = GlobalConst.LOCAL_MAGNET_DOWNLOAD_DIR;
			GlobalFunction.MakeDirectory(iconDir);
			SharedPreferences pref = getSharedPreferences("fenralix_photo", Context.MODE_PRIVATE);

			maxCount = downloadFileInfo.files.size();
			int downloadFilesCount = 0;

			for(int i=0; i<downloadFileInfo.files.size(); i++){
				String filename = downloadFileInfo.files.get(i).name;

				// Index files for types 5, 7, 8 and 9 to 11 are downloaded to fixed paths with no
				// version check. Non-index files of types 5, 7 and 8 fall through to the versioned
				// branch at the end. Type 12 writes the first listed file under one preview name
				// and skips later files once that file exists.
				if(mCurSticker.m_nProductType == 5 && filename.contains("index")) {
					String filePath2 = server + filename;
					if(filePath2.contains(" ")) {
						filePath2 = filePath2.replaceAll(" ", "%20");
					}

					Utils.downloadFile(filePath2, GlobalConst.CUSTOM_STICKER_INDEX);
				} else if(mCurSticker.m_nProductType == 9 ||
						mCurSticker.m_nProductType == 10 ||
						mCurSticker.m_nProductType == 11) {
					String filePath2 = server + filename;
					if(filePath2.contains(" ")) {
						filePath2 = filePath2.replaceAll(" ", "%20");
					}

					if(filename.contains("index")) {
						Utils.downloadFile(filePath2, GlobalConst.TINCASE_STICKER_INDEX);
					} else if (isInsideDir(GlobalConst.STICKER_TINCASE_DOWNLOAD_DIR, filename)) {
						Utils.downloadFile(filePath2, GlobalConst.STICKER_TINCASE_DOWNLOAD_DIR + filename);
					}

				} else if(mCurSticker.m_nProductType == 8 && filename.contains("index")) {
					String filePath2 = server + filename;
					if(filePath2.contains(" ")) {
						filePath2 = filePath2.replaceAll(" ", "%20");
					}

					Utils.downloadFile(filePath2, GlobalConst.CARD_STICKER_INDEX);
				} else if(mCurSticker.m_nProductType == 7 && filename.contains("index")) {
					String filePath2 = server + filename;
					if(filePath2.contains(" ")) {
						filePath2 = filePath2.replaceAll(" ", "%20");
					}

					Utils.downloadFile(filePath2, GlobalConst.TATTOO_STICKER_INDEX);
				} else if(mCurSticker.m_nProductType == 12) {
					// smarttok 미리보기
					if(!(new File(iconDir + "smarttok_preview.png")).exists()) {
						Utils.downloadFile(server + filename, iconDir + "smarttok_preview.png");
					}
				} else {
					// Per-file versions are keyed by the bare file name, in the same preferences
					// file that m_pref opens.
					File file = new File(iconDir +  filename);
					int nSavedVersion = pref.getInt(filename, 0);

					if((nSavedVersion < downloadFileInfo.files.get(i).version || !file.exists()) && isInsideDir(iconDir, filename)) {
						String filePath2 = server + filename;
						if(filePath2.contains(" ")) {
							filePath2 = filePath2.replaceAll(" ", "%20");
						}
						Utils.downloadFile(filePath2, iconDir + filename);

						editor.putInt(filename, downloadFileInfo.files.get(i).version);
						editor.commit();
					}
				}

				// This phase restarts the count at 1 with the file total as its maximum, so the
				// bar fills again from empty.
				publishProgress(0, ++downloadFilesCount, maxCount);
				if(isCancelled())
					return null;
			}

			isSuccessed = true;
			return null;
		}

		/**
		 * Returns without navigating when the task was cancelled, because each cancelling path
		 * starts its own next screen.
		 */
		protected void onPostExecute(Void result) {
			if(isCancelled())
				return;
			if(isSuccessed) {
				txtUpdateName.setText("업데이트 완료");
				txtPercent.setText("100%");
				// Products with no photos skip image selection and go straight to the make screen
				// with empty URL and path lists.
				if(mCurSticker.m_nPhotoCnt != 0) {
					Intent intent = new Intent(MagnetDesignUpdateActivity.this, StickerSelectImageActivity.class);
					StickerSelectImageActivity.mCurSticker = mCurSticker;
					intent.putExtra("BOOKSIZE", mBookSize);
					intent.putExtra("DPI", mDpi);
					startActivity(intent);
				} else {
					Intent intent = new Intent(MagnetDesignUpdateActivity.this, MagnetMakeProductActivity.class);
					MagnetMakeProductActivity.mCurSticker = mCurSticker;
					intent.putExtra("Sticker", mCurSticker);
					MagnetMakeProductActivity.mCurSticker = mCurSticker;
					intent.putExtra("Url_List", new ArrayList<String>());
					intent.putExtra("File_Path", new ArrayList<String>());
					startActivity(intent);
				}

				finish();
				overridePendingTransition(0, 0);
			} else {
				Toast.makeText(MagnetDesignUpdateActivity.this, "디자인 업데이트에 실패하였습니다.\n인테넷연결상태와 폰의 여유용량을 확인해주세요.", Toast.LENGTH_LONG).show();
				Intent intent = new Intent(MagnetDesignUpdateActivity.this, StickerDesignSelectActivity.class);
				intent.putExtra("Product", mCurSticker.m_nProductType);
				startActivity(intent);
				finish();
				overridePendingTransition(0, 0);
				PhotoImageContents.selectedThumbIds.clear();
			}
		}

		/**
		 * param holds phase, count and total. Example: 3 of 8 gives (3*100)/8 = 37 with integer
		 * division, shown as "37%" and "3/8".
		 */
		protected void onProgressUpdate(Integer... param) {
			mProgressBar.setMax(param[2]);
			mProgressBar.setProgress(param[1]);

			switch(param[0]) {
			case 0:
				txtUpdateName.setText("디자인템플릿 업데이트중");
				break;
			case 1:
				txtUpdateName.setText("레이아웃 업데이트중");
				break;
			case 2:
				txtUpdateName.setText("그리드 업데이트중");
				break;
			case 3:
				txtUpdateName.setText("업데이트 완료");
				break;
			}

			int percent = (param[1]*100) / param[2];
			txtPercent.setText(String.valueOf(percent + "%"));
			txtCount.setText(String.valueOf(param[1] + "/" + param[2]));

			// Stored for mStatusChecker; any new count between two checks keeps the retry dialog
			// away.
			checkType = param[0];
			checkProcVal = param[1];
		}

	}
}
