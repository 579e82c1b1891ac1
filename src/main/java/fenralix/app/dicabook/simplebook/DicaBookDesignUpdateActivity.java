/*
 * Drives a two-step update screen that brings a simple book's design files up to date before photo
 * selection. A loader task reads the server design XML and compares its update version with the
 * saved one, setting updateFlag. It then starts the download task, which fetches missing or
 * outdated background, layout, thumbnail, shadow and cover files. The download task reports
 * progress as (stage, done, total), which the progress widgets and the stall checker both read.
 * Stored versions are written only after every download succeeds, so a failed run is retried from
 * scratch on the next visit. A 50-second repeating check offers a retry when progress stops
 * moving.
 */
package fenralix.app.dicabook.simplebook;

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
import java.util.ArrayList;

import fenralix.app.BaseActivity;
import fenralix.app.R;
import fenralix.app.data.PhotoImageContents;
import fenralix.app.dialog.Confirm2Dlg;
import fenralix.app.dialog.LoadingDialog;
import fenralix.app.dicabook.DesignInfo;
import fenralix.app.dicabook.DicaBookInfo;
import fenralix.app.dicabook.DicaBookPage;
import fenralix.app.dicabook.DownloadFiles;
import fenralix.app.dicabook.LeatherCover;
import fenralix.app.general.LayoutInfo;
import fenralix.app.utils.GlobalConst;
import fenralix.app.utils.GlobalFunction;
import fenralix.app.utils.Utils;

/**
 * Expects the "DicaBook" extra to hold a DicaBookInfo with its design and product type filled in;
 * "fromcart" chooses between returning a result and opening photo selection.
 */
public class DicaBookDesignUpdateActivity extends BaseActivity {

	DicaBookInfo mCurDicaBook;
	LayoutInfo mLayoutInfo;
	/**
	 * Both of these are filled in by DesignUpdate on its background thread from the sub-XML server
	 * object, and mLayoutInfo is passed on to the next screen.
	 */
	DownloadFiles mDownloadFilesInfo;

	TextView txtUpdateName, txtPercent, txtCount;
	ProgressBar mProgressBar;

	SharedPreferences m_pref;

	DesignUpdate update;
	TaskDesignListLoad list;

	boolean mFromCart = false;
	/**
	 * Set by TaskDesignListLoad when the server update version is newer than the saved
	 * "SimpleBookUpdateVersion"; while true, every file is downloaded again whether or not it
	 * exists.
	 */
	boolean updateFlag = false;

	//업데이트가 정체상태인지 판단하기 위한 변수
	int oldCheckType, checkType, oldCheckVal, checkProcVal;
	//업데이트 상태 판단 시작 or 중지 여부 판단 변수
	Boolean checkStartFlag = false;

	//서버와 어플 업데이트버전을 비교하기위해 사용되는 변수
	String version;

	/**
	 * Starts the list loader before the stall checker, so the checker's first immediate run always
	 * sees no progress yet and only records the baseline.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);

		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		setContentView(R.layout.design_update);

		m_pref = getSharedPreferences("fenralix_photo", MODE_PRIVATE);
		mCurDicaBook = (DicaBookInfo) getIntent().getSerializableExtra("DicaBook");

		mFromCart = getIntent().getBooleanExtra("fromcart", false);

		txtUpdateName = (TextView) findViewById(R.id.txtUpdateName);
		txtPercent = (TextView) findViewById(R.id.txtPercent);
		txtCount = (TextView) findViewById(R.id.txtCount);
		mProgressBar = (ProgressBar) findViewById(R.id.progressBar);

		list = new TaskDesignListLoad();
		list.execute();

		//프로그레스바 정체시 팝업창 호출 변수들
		oldCheckType = -1;
		// -1 differs from any stage or count that onProgressUpdate can record, so the first check
		// never reports a stall.
		oldCheckVal = -1;
		checkStartFlag = true;

		//프로그레스바 정체시 팝업창 호출 핸들러
		mHandler = new Handler();
		startRepeatingTask();
	}

	/**
	 * Stops the checker first so it cannot open a retry dialog for a closing screen, then cancels
	 * both tasks.
	 */
	@Override
	public void onDestroy() {
		super.onDestroy();

		//프로그레스바 정체시 팝업창 핸들러 중단
		stopRepeatingTask();
		list.cancel(true);
		if (update != null)
			update.cancel(true);
	}

	//프로그레스바 정체시 팝업창 호출 핸들러
	private Handler mHandler;
	//정체 여부 확인 주기(밀리초)
	private int mInterval = 50000;

	/**
	 * Runs the checker once right away on the calling thread; each run then reposts itself while
	 * checkStartFlag stays true.
	 */
	void startRepeatingTask() {
		//프로그레스바 정체시 팝업창 변수 시작 값 반영
		checkStartFlag = true;
		mStatusChecker.run();
	}

	/**
	 * Clears the flag as well as pending callbacks, because a run already in progress reposts
	 * itself in its finally block unless the flag is false.
	 */
	void stopRepeatingTask() {
		mHandler.removeCallbacks(mStatusChecker);
		checkStartFlag = false;
	}

	//프로그레스바 정체시 팝업창 호출 Runnable
	Runnable mStatusChecker = new Runnable() {
		@Override
		public void run() {
			// Compares the last recorded (stage, count) with the one from the previous run 50 s
			// earlier. For example, if both runs see stage 1 at 7 files, the update has stalled
			// and the retry dialog opens. This also fires if the list loader is still running
			// after 50 s, since no progress has been published yet.
			try {

				//업데이트가 정체 상태인지 판단
				if (oldCheckType == checkType && checkProcVal == oldCheckVal) {
					final Confirm2Dlg dlg = new Confirm2Dlg(DicaBookDesignUpdateActivity.this,
							"네트워크 연결 상태가 원활하지 않습니다.\n재시도 하시겠습니까?", "예", "아니오");
					dlg.show();

					//핸들러 중지
					stopRepeatingTask();

					// mIsDirty marks the "yes" choice: retry restarts the download task from its
					// first file, and "no" goes back to design selection.
					dlg.setOnDismissListener(new DialogInterface.OnDismissListener() {
						@Override
						public void onDismiss(DialogInterface dialog) {
							if (dlg.mIsDirty) {
								runOnUiThread(new Runnable() {
									public void run() {
										//기존 업데이트 기능 중지
										if (update != null && update.getStatus() != AsyncTask.Status.FINISHED) {
											update.cancel(true);
										}

										//새로운 업데이트 시작
										update = new DesignUpdate();
										update.execute();
										// Resetting the baseline to -1 keeps the restarted
										// checker's immediate run from treating the unchanged
										// stale values as a new stall.
										oldCheckType = -1;
										oldCheckVal = -1;
										//핸들러 시작
										startRepeatingTask();
									}
								});

							} else {
								Intent intent = new Intent(DicaBookDesignUpdateActivity.this, DicaBookDesignSelectActivity.class);
								intent.putExtra("Product", mCurDicaBook.m_nProductType);
								startActivity(intent);
								finish();
								overridePendingTransition(0, 0);

								//디자인 목록 로딩 중에는 업데이트가 아직 시작되지 않았을 수 있음
								if (update != null)
									update.cancel(true);

								//미리 선택해둔 리스트 삭제
								PhotoImageContents.selectedThumbIds.clear();
							}
						}
					});
				}

				//프로그레스바 정체시 팝업창 변수 업데이트
				oldCheckType = checkType;
				// Runs even after a stall was shown; the finally block does not repost in that
				// case because stopRepeatingTask cleared checkStartFlag.
				oldCheckVal = checkProcVal;
			} finally {
				//프로그레스바 정체시 팝업창 변수 시작시 반복 호출
				if (checkStartFlag)
					mHandler.postDelayed(mStatusChecker, mInterval);
			}
		}
	};

	/**
	 * Asks before leaving; on "yes" it opens design selection, cancels the running download and
	 * clears the preselected thumbnails.
	 */
	@Override
	public void onBackPressed() {
		final Confirm2Dlg dlg = new Confirm2Dlg(DicaBookDesignUpdateActivity.this,
				"업데이트를 취소하고\n디자인 선택으로 이동하시겠습니까?", "예", "아니오");
		dlg.show();
		dlg.setOnDismissListener(new DialogInterface.OnDismissListener() {
			@Override
			public void onDismiss(DialogInterface dialog) {
				if(((Confirm2Dlg)dialog).mIsDirty){
					Intent intent = new Intent(DicaBookDesignUpdateActivity.this, DicaBookDesignSelectActivity.class);
					intent.putExtra("Product", mCurDicaBook.m_nProductType);
					startActivity(intent);
					finish();
					overridePendingTransition(0, 0);

					update.cancel(true);

					//미리 선택해둔 리스트 삭제
					PhotoImageContents.selectedThumbIds.clear();
				}
			}
		});
	}

	/**
	 * Downloads files in four passes: design items and pages (stage 1), the layout list (stage 2),
	 * extra download files and covers (stage 4), then four fixed shadow images. Any file still
	 * missing or empty after a download ends the task with isSuccessed false.
	 */
	private class DesignUpdate extends AsyncTask<Void, Integer, Void> {

		/**
		 * Stays false on every early return, so onPostExecute shows the failure path for a
		 * download error.
		 */
		private boolean isSuccessed = false;

		/**
		 * Design_Flag and Layout_Flag force re-downloading their group when the saved list version
		 * is older than the server's; the other two flags are not read here.
		 */
		boolean Design_Flag = false;
		boolean Cover_Flag = false;
		boolean Background_Flag = false;
		boolean Layout_Flag = false;

		@Override
		protected void onPreExecute() {
			mProgressBar.setMax(100);
			mProgressBar.setProgress(0);
		}

		@Override
		protected Void doInBackground(Void... v) {

			DicaBookSubXmlServer branch = new DicaBookSubXmlServer(DicaBookDesignUpdateActivity.this,
					mCurDicaBook.m_nProductType, "11");

			// Version keys are per design content and book size for designs, and per book size for
			// layouts, so each size keeps its own saved version.
			String simpleDesignVersionKey = "SimpleBookDesignVersion_" +
					mCurDicaBook.m_sDesign_BookContent + "_" + mCurDicaBook.m_Design.book_size;
			String simpleLayoutVersionKey = "SimpleBookLayoutVersion_" + mCurDicaBook.m_Design.book_size;

			String mBackgroundDirectory = GlobalConst.DICABOOK_BACKGROUND_PATH;
			String mLayoutDirectory = GlobalConst.DICABOOK_LAYOUT_PATH;
			String mDecoDirectory = GlobalConst.DICABOOK_DECO_PATH;
			String mShadowDirectory = GlobalConst.DICABOOK_SHADOW_PATH;
			String mPreviewDirectory = GlobalConst.DICABOOK_PREVIEW_DIRECTORY;

			GlobalFunction.MakeDirectory(mBackgroundDirectory);
			GlobalFunction.MakeDirectory(mLayoutDirectory);
			GlobalFunction.MakeDirectory(mDecoDirectory);
			GlobalFunction.MakeDirectory(mShadowDirectory);
			GlobalFunction.MakeDirectory(mPreviewDirectory);

			// A missing key reads as 0, so on first use any positive server version sets the force
			// flags.
			int nDesignListSavedVersion = (int) m_pref.getInt(simpleDesignVersionKey, 0);	// 심플북 디자인 리스트 저장 버전
			int nLayoutListSavedVersion = (int) m_pref.getInt(simpleLayoutVersionKey, 0);	// 심플북 레이아웃 리스트 저장 버전
			mLayoutInfo = branch.mLayoutInfo;
			mDownloadFilesInfo = branch.mDownloadFilesInfos;

			if (nDesignListSavedVersion < mCurDicaBook.m_Design.version) {
				Design_Flag = true;
			}

			String szPath = Utils.getServer(DicaBookDesignUpdateActivity.this);
			String mServerBackgroundPath = szPath + "download/simplebook_v2/background/";
			String mServerLayoutPath = szPath + "download/simplebook_v2/layout/";
			String mServerPreviewPath = szPath + "download/simplebook_v2/preview/";
			String mServerDownloadPath = szPath + "download/simplebook_v2/download/";

			ArrayList<String> backgroundXmlList = new ArrayList<String>();
			ArrayList<String> layoutXmlList = new ArrayList<String>();

			backgroundXmlList.clear();
			layoutXmlList.clear();

			File file;
			boolean chkFlag;
			int nDownloadCount = 0, nFileCount;

			// The total reserves 5 steps per design item and 2 per page. A repeated background or
			// layout adds 2 steps and a new one adds 1, so two items sharing both files count 3 +
			// 5 = 8 of 10.
			nFileCount = mCurDicaBook.m_Design.items.size() * 5;
			if (mCurDicaBook.m_vtPageList != null)
				nFileCount += mCurDicaBook.m_vtPageList.size() * 2;

			String mFile = "";
			for (DesignInfo.ConfigItemInfo cii : mCurDicaBook.m_Design.items) {

				chkFlag = false;

				// Tracks files already handled in this run so a background shared by several items
				// is downloaded only once.
				for (String background_xml : backgroundXmlList) {
					if (background_xml.equals(cii.background_xml)) {
						chkFlag = true;
						break;
					}
				}

				if (chkFlag) {
					nDownloadCount += 2;
					publishProgress(1, nDownloadCount, nFileCount);
				} else {
					String mFileName = cii.background_xml;
					file = new File(mBackgroundDirectory + mFileName);
					// Downloads when the design list is newer, the file is missing, or a full
					// update was requested; otherwise the cached file is kept.
					if (Design_Flag || !file.exists() || updateFlag) {
						Utils.downloadFile(mServerBackgroundPath + mFileName,
								mBackgroundDirectory + mFileName);
						// The existence and length check after downloadFile is what detects a
						// failed download, since its result is not read.
						if (!file.exists() || file.length() == 0)
							return null;
					}
					nDownloadCount += 1;
					publishProgress(1, nDownloadCount, nFileCount);

					if (isCancelled())
						return null;

					backgroundXmlList.add(cii.background_xml);
				}

				chkFlag = false;

				for (String str : layoutXmlList) {
					if (str.equals(cii.layout_xml)) {
						chkFlag = true;
						break;
					}
				}

				if (chkFlag) {
					nDownloadCount += 2;
					publishProgress(1, nDownloadCount, nFileCount);
				} else {
					String mFileName = cii.layout_xml;
					file = new File(mLayoutDirectory + mFileName);
					if (Design_Flag || !file.exists() || updateFlag) {
						Utils.downloadFile(mServerLayoutPath + mFileName, mLayoutDirectory + mFileName);
						if (!file.exists() || file.length() == 0)
							return null;
					}

					nDownloadCount += 1;
					publishProgress(1, nDownloadCount, nFileCount);

					if (isCancelled())
						return null;

					layoutXmlList.add(cii.layout_xml);
				}

				// Thumb Download
				{
					mFile = cii.thumb;
					file = new File(mPreviewDirectory + mFile);
					if (Design_Flag || !file.exists() || updateFlag) {
						Utils.downloadFile(mServerPreviewPath + mFile, mPreviewDirectory + mFile);
						if (!file.exists() || file.length() == 0)
							return null;
					}

					nDownloadCount += 1;
					publishProgress(1, nDownloadCount, nFileCount);
				}

				if (isCancelled())
					return null;
			}

			// Page files are refreshed only when missing or on a full update; Design_Flag does not
			// apply to them.
			if (mCurDicaBook.m_vtPageList != null) {
				for (DicaBookPage page : mCurDicaBook.m_vtPageList) {
					String mBackground = page.backgroundXml;
					file = new File(mBackgroundDirectory + mBackground);
					if (!file.exists() || updateFlag) {
						Utils.downloadFile(mServerBackgroundPath + mBackground, mBackgroundDirectory + mBackground);
						if (!file.exists() || file.length() == 0)
							return null;
					}

					nDownloadCount += 1;
					publishProgress(1, nDownloadCount, nFileCount);

					mFile = page.layoutXml;
					file = new File(mLayoutDirectory + mFile);
					if (!file.exists() || updateFlag) {
						Utils.downloadFile(mServerLayoutPath + mFile, mLayoutDirectory + mFile);
						if (!file.exists() || file.length() == 0)
							return null;
					}

					nDownloadCount += 1;
					publishProgress(1, nDownloadCount, nFileCount);
				}
			}

			// Stage 2 restarts the count at 0 with its own total of two files (xml and thumbnail)
			// per layout item.
			if (nLayoutListSavedVersion < mLayoutInfo.version)
				Layout_Flag = true;

			nFileCount = 0;
			for (LayoutInfo.Group gr : mLayoutInfo.group) {
				nFileCount += gr.items.size() * 2;
			}

			nDownloadCount = 0;
			for (LayoutInfo.Group gr : mLayoutInfo.group) {
				for (LayoutInfo.item it : gr.items) {
					String mFileName = it.xml;
					file = new File(mLayoutDirectory + mFileName);
					if (Layout_Flag || !file.exists() || updateFlag) {
						Utils.downloadFile(mServerLayoutPath + mFileName, mLayoutDirectory + mFileName);
						if (!file.exists() || file.length() == 0)
							return null;
					}

					nDownloadCount += 1;
					publishProgress(2, nDownloadCount, nFileCount);

					if (isCancelled())	return null;

					mFile = it.thumb;
					file = new File(mLayoutDirectory + mFile);
					if (Layout_Flag || !file.exists() || updateFlag) {
						Utils.downloadFile(mServerLayoutPath + mFile, mLayoutDirectory + mFile);
						if (!file.exists() || file.length() == 0)
							return null;
					}

					nDownloadCount += 1;
					publishProgress(2, nDownloadCount, nFileCount);

					if (isCancelled())	return null;
				}
			}

			// Extra download files keep a version per file in preferences, keyed by file name, and
			// that version is saved right after each successful download.
			int lCount = mDownloadFilesInfo.files.size();
			nDownloadCount = 0;
			for (int i = 0; i < lCount; i++) {
				String mFileName = mDownloadFilesInfo.files.get(i).name;
				file = new File(mShadowDirectory + mFileName);
				// Re-downloads when the saved version is below the server's (0 when never saved)
				// or the file is gone; updateFlag is not checked here.
				if (m_pref.getInt(mFileName, 0) < mDownloadFilesInfo.files.get(i).version
						|| !file.exists()) {
					Utils.downloadFile(mServerDownloadPath + mFileName, mShadowDirectory + mFileName);
					if (!file.exists() || file.length() == 0)
						return null;

					SharedPreferences.Editor edit = m_pref.edit();
					edit.putInt(mFileName, mDownloadFilesInfo.files.get(i).version);
					edit.commit();
				}

				nDownloadCount += 1;
				publishProgress(4, nDownloadCount, lCount);

				if (isCancelled())	return null;
			}

			// More Cover
			DicaBookDesignServerXML temp = new DicaBookDesignServerXML(DicaBookDesignUpdateActivity.this, mCurDicaBook.m_nProductType);
			// Covers are counted two per entry (xml and thumbnail) even when no size matches and
			// nothing is downloaded.
			nFileCount = temp.mLeatherCoverInfo.cover_infos.size() * 2;
			nDownloadCount = 0;

			for (int i = 0; i < temp.mLeatherCoverInfo.cover_infos.size(); i++) {
				LeatherCover.Cover_Info coverInfo = temp.mLeatherCoverInfo.cover_infos
						.get(i);
				mFile = null;

				// Picks the first size entry whose size text contains the current product's book
				// size; if none matches, mFile stays null and the download is skipped.
				for (LeatherCover.Size_Info si : coverInfo.size_infos) {
					if (si.size.contains(GlobalFunction.getDicaBookSize(mCurDicaBook.m_nProductType))) {
						mFile = si.xml;
						break;
					}
				}
				file = new File(mBackgroundDirectory + mFile);
				if (mFile != null && (m_pref.getInt(mFile, 0) < temp.mLeatherCoverInfo.version
						|| !file.exists() || updateFlag)) {
					// Cover files come from the server layout folder but are stored in the
					// background directory, and each file's saved version is the cover list's
					// single version.
					Utils.downloadFile(mServerLayoutPath + mFile, mBackgroundDirectory + mFile);
					if (!file.exists() || file.length() == 0)
						return null;

					SharedPreferences.Editor edit = m_pref.edit();
					edit.putInt(mFile, temp.mLeatherCoverInfo.version);
					edit.commit();
				}
				nDownloadCount += 1;
				publishProgress(4, nDownloadCount, nFileCount);

				if (isCancelled())	return null;

				mFile = null;
				for (LeatherCover.Size_Info si : coverInfo.size_infos) {
					if (si.size.contains(GlobalFunction.getDicaBookSize(mCurDicaBook.m_nProductType))) {
						mFile = si.xml_thumb;
						break;
					}
				}
				file = new File(mBackgroundDirectory + mFile);
				if (mFile != null && (m_pref.getInt(mFile, 0) < temp.mLeatherCoverInfo.version
						|| !file.exists() || updateFlag)) {
					Utils.downloadFile(mServerLayoutPath + mFile, mBackgroundDirectory + mFile);
					if (!file.exists() || file.length() == 0)
						return null;

					SharedPreferences.Editor edit = m_pref.edit();
					edit.putInt(mFile, temp.mLeatherCoverInfo.version);
					edit.commit();
				}

				nDownloadCount += 1;
				publishProgress(4, nDownloadCount, nFileCount);

				if (isCancelled())	return null;
			}

			//저장된 쉐도우 이미지가 없으면 다시 다운로드
			file = new File(mShadowDirectory + "basket_simplebook_cover_soft_4x6.png");
			// The four cover shadow images are fixed names, fetched only when missing or on a full
			// update, and publish no progress.
			if (!file.exists() || updateFlag) {
				Utils.downloadFile(mServerDownloadPath + "basket_simplebook_cover_soft_4x6.png", mShadowDirectory + "basket_simplebook_cover_soft_4x6.png");
				if (!file.exists() || file.length() == 0)
					return null;
			}
			file = new File(mShadowDirectory + "basket_simplebook_cover_soft_5x7.png");
			if (!file.exists() || updateFlag) {
				Utils.downloadFile(mServerDownloadPath + "basket_simplebook_cover_soft_5x7.png", mShadowDirectory + "basket_simplebook_cover_soft_5x7.png");
				if (!file.exists() || file.length() == 0)
					return null;
			}
			file = new File(mShadowDirectory + "basket_simplebook_cover_soft_B5.png");
			if (!file.exists() || updateFlag) {
				Utils.downloadFile(mServerDownloadPath + "basket_simplebook_cover_soft_B5.png", mShadowDirectory + "basket_simplebook_cover_soft_B5.png");
				if (!file.exists() || file.length() == 0)
					return null;
			}
			file = new File(mShadowDirectory + "basket_simplebook_cover_soft_A4.png");
			if (!file.exists() || updateFlag) {
				Utils.downloadFile(mServerDownloadPath + "basket_simplebook_cover_soft_A4.png", mShadowDirectory + "basket_simplebook_cover_soft_A4.png");
				if (!file.exists() || file.length() == 0)
					return null;
			}

			//디자인변경
			SharedPreferences.Editor editor = m_pref.edit();
			// The list versions are saved only here, after every pass has succeeded, so an early
			// return leaves them old and the next run downloads again.
			if (Design_Flag) {
				editor.putInt(simpleDesignVersionKey, mCurDicaBook.m_Design.version);
			}

			//레이아웃변경
			if (Layout_Flag) {
				editor.putInt(simpleLayoutVersionKey, mLayoutInfo.version);
			}

			// If the server version text is not a number, the error is swallowed and the saved
			// update version stays unchanged.
			try {
				//모든 파일들이 최신상태라면 버전을 앱 업데이트 저장버전으로 바꿈
				if (updateFlag) {
					int serverVer = Integer.parseInt(version);
					editor.putInt("SimpleBookUpdateVersion", serverVer);
				}
			} catch (Exception e) {

			}
			editor.commit();

			isSuccessed = true;
			return null;
		}

		@Override
		protected void onPostExecute(Void v) {
			// A cancelled task does nothing, leaving navigation to whoever cancelled it (the back
			// dialog, the stall dialog or onDestroy).
			if (isCancelled())	return;

			if (isSuccessed) {
				txtUpdateName.setText("업데이트 완료");
				txtPercent.setText("100%");

				// From the cart the caller gets RESULT_OK; otherwise the page template is built
				// and the book and layout list are passed to photo selection.
				if (mFromCart) {
					setResult(RESULT_OK);
					finish();
				} else {
					DicaBookSelectImageActivity.mPageListTemplate = mCurDicaBook.initDicaBook(DicaBookDesignUpdateActivity.this, true);

					Intent intent = new Intent(DicaBookDesignUpdateActivity.this, DicaBookSelectImageActivity.class);
					intent.putExtra("DicaBook", mCurDicaBook);
					intent.putExtra("Layout", mLayoutInfo);
					startActivity(intent);
					finish();
					overridePendingTransition(0, 0);
				}
			} else {
				// On failure the cart caller gets RESULT_CANCELED; otherwise the user returns to
				// design selection with the preselected thumbnails cleared.
				Toast.makeText(DicaBookDesignUpdateActivity.this, "디자인 업데이트에 실패하였습니다.\n인테넷연결상태와 폰의 여유용량을 확인해주세요.", Toast.LENGTH_LONG).show();

				if (mFromCart) {
					setResult(RESULT_CANCELED);
					finish();
				} else {
					Intent intent = new Intent(DicaBookDesignUpdateActivity.this, DicaBookDesignSelectActivity.class);
					intent.putExtra("Product", mCurDicaBook.m_nProductType);
					startActivity(intent);
					finish();
					overridePendingTransition(0, 0);

					//미리 선택해둔 리스트 삭제
					PhotoImageContents.selectedThumbIds.clear();
				}
			}
		}

		@Override
		protected void onProgressUpdate(Integer... values) {
			// values holds (stage, done, total); this task publishes stages 1, 2 and 4, and each
			// stage resets the bar's maximum to its own total.
			mProgressBar.setMax(values[2]);
			mProgressBar.setProgress(values[1]);

			switch (values[0]) {
				case 0:	txtUpdateName.setText("커버레이아웃 업데이트중"); break;
				case 1:	txtUpdateName.setText("디자인템플릿 업데이트중"); break;
				case 2:	txtUpdateName.setText("레이아웃 업데이트중"); break;
				case 3:	txtUpdateName.setText("그리드 업데이트중"); break;
				case 4:	txtUpdateName.setText("썸네일 업데이트중"); break;
				case 5:	txtUpdateName.setText("업데이트 완료"); break;
			}

			// Integer percent, e.g. 7 of 20 gives 700 / 20 = 35%.
			int percent = (int) ((values[1] * 100) / values[2]);
			txtPercent.setText(percent + "%");
			txtCount.setText(values[1] + "/" + values[2]);

			//프로그레스바 정체시 팝업창 변수 업데이트
			checkType = values[0];
			checkProcVal = values[1];
		}
	}

	/**
	 * Shows a non-cancellable loading dialog while the server design XML is read, then replaces
	 * any unfinished DesignUpdate with a new one.
	 */
	private class TaskDesignListLoad extends AsyncTask<Void, Void, Void> {
		LoadingDialog loadingDlg;

		@Override
		public void onPreExecute() {
			loadingDlg = new LoadingDialog(DicaBookDesignUpdateActivity.this);
			loadingDlg.setCancelable(false);
			loadingDlg.show();
		}

		@Override
		public void onPostExecute(Void v) {
			// When cancelled from onDestroy it returns before dismissing the dialog or starting
			// the download.
			if (isCancelled())
				return;

			loadingDlg.dismiss();
			if (update != null && update.getStatus() != AsyncTask.Status.FINISHED)
				update.cancel(true);
			update = new DesignUpdate();
			update.execute();
		}

		@Override
		protected Void doInBackground(Void... arg0) {
			// version is kept in a field so DesignUpdate can save it as "SimpleBookUpdateVersion"
			// after a full update.
			DicaBookDesignServerXML temp = new DicaBookDesignServerXML(DicaBookDesignUpdateActivity.this, mCurDicaBook.m_nProductType);

			version = temp.version;

			//이전 업데이트 저장 버전보다 서버 업데이트 버전이 높으면
			//업데이트 플래그 true
			int savedUpdateCustomAlbumVersion = (int) m_pref.getInt("SimpleBookUpdateVersion", 0);
			// A saved version below the server's turns on the full re-download; a version text
			// that is not a number leaves updateFlag unchanged.
			try {
				if(savedUpdateCustomAlbumVersion < Integer.parseInt(version)){
					updateFlag = true;
				}else{
					updateFlag = false;
				}
			} catch (Exception e) {

			}

			return null;
		}
	}
}
