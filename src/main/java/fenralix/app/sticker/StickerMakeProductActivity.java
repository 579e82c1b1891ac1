/*
 * Shows a progress screen while a sticker product is prepared for editing, then opens
 * StickerEditActivity. A background task first downloads any images listed in the intent. It then
 * loads design data through a server XML class chosen by product type, builds the page templates,
 * and downloads any background and icon files that are missing locally. Progress is published as
 * (stage, done, total) and turned into a target percent, which a 10 ms timer moves the bar toward.
 * A check every 50 seconds compares the stage and shown percent with the previous check and, if
 * neither moved, offers to restart the task or leave.
 */
package fenralix.app.sticker;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Window;
import android.widget.ProgressBar;
import android.widget.TextView;

import java.io.File;
import java.util.ArrayList;

import fenralix.app.BaseActivity;
import fenralix.app.CartActivity;
import fenralix.app.R;
import fenralix.app.data.PhotoImageContents;
import fenralix.app.data.StickerTincaseOptionInfo;
import fenralix.app.dialog.Confirm2Dlg;
import fenralix.app.dicabook.DesignCategoryInfo;
import fenralix.app.dicabook.DesignInfo;
import fenralix.app.dicabook.DicaBookFile;
import fenralix.app.sticker.smattok.SmarttokPreviewInfo;
import fenralix.app.sticker.smattok.SmarttokServerXML;
import fenralix.app.sticker.tincase.StickerTincaseServerXML;
import fenralix.app.utils.GlobalConst;
import fenralix.app.utils.GlobalFunction;
import fenralix.app.utils.Utils;

public class StickerMakeProductActivity extends BaseActivity {
	ProgressBar mProgressBar;
	TextView txtPercent, txtUpdateName, txtCount;
	MakeProduct makeProduce;
	boolean m_bFrom_Cart = false;
	/**
	 * Static, so it outlives the activity; onCreate only reads the "Sticker" extra while this is
	 * null, and the back-press paths set it to null so the next run reads a fresh one.
	 */
	public static StickerProductInfo mCurSticker = null;
	ArrayList<DesignInfo> mDesignList = new ArrayList<DesignInfo>();
	/**
	 * Parallel to File_Path: entry i of each is one download's URL and local destination. The loop
	 * counts by File_Path, so Url_List must be at least as long.
	 */
	ArrayList<String> Url_List = new ArrayList<String>();
	ArrayList<String> File_Path = new ArrayList<String>();
	/*
	 * 틴케이스 상품일때 사용하는 디자인, 카테고리, 옵션 정보들
	 */
	ArrayList<DesignInfo> mAllDesignList = new ArrayList<DesignInfo>();
	ArrayList<DesignCategoryInfo> mCategoryList = new ArrayList<DesignCategoryInfo>();
	ArrayList<StickerTincaseOptionInfo> mListPageSet = new ArrayList<StickerTincaseOptionInfo>();

	/*
	 * 스말톡상품일때 례용하는 미리보기정보
	 */
	public ArrayList<SmarttokPreviewInfo> mPreviewInfos = new ArrayList<SmarttokPreviewInfo>(); 

	/**
	 * checkType and checkProcVal hold the last published stage and the percent shown on the bar.
	 * The old* pair is the snapshot taken at the previous check, and -1 there means no snapshot
	 * yet.
	 */
	int checkType;
	int oldCheckType, oldCheckVal;
	int checkProcVal;
	Boolean checkStartFlag = false;

	private Handler mHandler;
	/**
	 * Delay in milliseconds between stall checks.
	 */
	private int mInterval = 50000; // 50 seconds


	/**
	 * Reposts itself from the finally block while checkStartFlag is set, so one call to
	 * startRepeatingTask keeps it running until stopRepeatingTask clears the flag.
	 */
	Runnable mStatusChecker = new Runnable() {

		@Override
		public void run() {
			try {
				// A stall is when both stage and percent equal the last snapshot, e.g. stage 1 at
				// 40% on two checks 50 s apart. After a -1 reset this cannot match, because the
				// task only ever publishes stages and percents of zero or more.
				if ((oldCheckType == checkType) && (checkProcVal == oldCheckVal)) {
					Confirm2Dlg Dlg = new Confirm2Dlg(StickerMakeProductActivity.this, "네트워크 연결 상태가 원활하지 않습니다.\n" +
					"재시도 하시겠습니까?", "예", "아니오");
					Dlg.show();
					// Clears checkStartFlag, so the finally block does not reschedule and no
					// second dialog opens while this one is showing.
					stopRepeatingTask();
					Dlg.setOnDismissListener(new DialogInterface.OnDismissListener() {
						@Override
						public void onDismiss(DialogInterface dialog) {
							// A set mIsDirty restarts the work, and anything else leaves the
							// screen.
							if (Dlg.mIsDirty) {
								runOnUiThread (new Runnable() {
									@Override
									public void run() {
										// The running task is cancelled before a new one starts,
										// so two tasks don't write the same progress fields and
										// static templates.
										if (makeProduce != null && makeProduce.getStatus() != AsyncTask.Status.FINISHED)
											makeProduce.cancel(true);
										makeProduce = new MakeProduct();
										makeProduce.execute();
										// Resetting the snapshot keeps the first check after the
										// restart from reporting a stall at once.
										oldCheckType = -1;
										oldCheckVal = -1;
										startRepeatingTask();
									}
								});
							} else {
								// Leaving goes to the cart when started from there, just finishes
								// for product type 6, and otherwise returns to design selection
								// for the same product type.
								if (m_bFrom_Cart) {
									makeProduce.cancel(true);
									Intent intent = new Intent(StickerMakeProductActivity.this, CartActivity.class);
									startActivity(intent);
									finish();
									PhotoImageContents.selectedThumbIds.clear();
								} else {
									if (mCurSticker.m_nProductType == 6) {
										finish();
										makeProduce.cancel(true);
										PhotoImageContents.selectedThumbIds.clear();
									} else {
										Intent intent = new Intent(StickerMakeProductActivity.this, StickerDesignSelectActivity.class);
										intent.putExtra("Product", mCurSticker.m_nProductType);
										startActivity(intent);
										finish();
										overridePendingTransition(0, 0);
										makeProduce.cancel(true);
										PhotoImageContents.selectedThumbIds.clear();
									}
								}
							}
						}
					});
				}
				// Snapshot read by the next check.
				oldCheckType = checkType;
				oldCheckVal = checkProcVal;
			}
			finally {
				if (checkStartFlag)
					mHandler.postDelayed(mStatusChecker, mInterval);
			}
		}

	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));

		setContentView(R.layout.make_newcalendar);

		if (mCurSticker == null)
			mCurSticker = (StickerProductInfo)getIntent().getSerializableExtra("Sticker");
		m_bFrom_Cart = getIntent().getBooleanExtra("fromcart", false);
		// Cart entries carry no image URLs, so the download lists stay empty and the first
		// download phase is skipped.
		if (!m_bFrom_Cart) {
			Url_List = (ArrayList<String>)getIntent().getSerializableExtra("Url_List");		
			File_Path = (ArrayList<String>)getIntent().getSerializableExtra("File_Path");
		}
		txtUpdateName = (TextView)findViewById(R.id.txtUpdateName);
		txtCount = (TextView)findViewById(R.id.txtCount);
		mProgressBar = (ProgressBar)findViewById(R.id.progressBar);
		txtPercent = (TextView)findViewById(R.id.txtPercent);
		makeProduce = new MakeProduct();
		makeProduce.execute();	

		// Cleared so the first check only records a snapshot.
		oldCheckType = -1;
		oldCheckVal = -1;
		checkStartFlag = true;

		// Created on the main thread, so the checker and its dialog run there.
		mHandler = new Handler();
		startRepeatingTask();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Stops the checker so it can't post or show a dialog after the activity is gone.
		stopRepeatingTask();
	}

	// Periodic check for stalled progress
	void startRepeatingTask() {
		checkStartFlag = true;
		// Runs the check at once; with a -1 snapshot that only records values and schedules the
		// next run.
		mStatusChecker.run(); 
	}

	void stopRepeatingTask() {
		mHandler.removeCallbacks(mStatusChecker);
		checkStartFlag = false;
	}

	@Override
	public void onBackPressed() {
		// Asks before cancelling. The message and the destination depend on the cart flag and on
		// product type 6, and every confirmed path clears the shared thumbnail selection.
		if (m_bFrom_Cart) {
			Confirm2Dlg dlg = new Confirm2Dlg(StickerMakeProductActivity.this, "상품만들기를 취소하고\n장바구니로 이동하시겠습니까?", "예", "아니오");
            dlg.show();
			dlg.setOnDismissListener(new DialogInterface.OnDismissListener() {
				@Override
				public void onDismiss(DialogInterface dialog) {
					if (((Confirm2Dlg)dialog).mIsDirty) {
						finish();
						makeProduce.cancel(true);
						PhotoImageContents.selectedThumbIds.clear();
						mCurSticker = null;
					}
				}
			});
		} else {
			if (mCurSticker.m_nProductType == 6) {
				Confirm2Dlg dlg = new Confirm2Dlg(StickerMakeProductActivity.this, "상품만들기를 취소하고\n메인페이지로 이동하시겠습니까?", "예", "아니오");
	            dlg.show();
				dlg.setOnDismissListener(new DialogInterface.OnDismissListener() {
					@Override
					public void onDismiss(DialogInterface dialog) {
						if (((Confirm2Dlg)dialog).mIsDirty) {
							finish();
							makeProduce.cancel(true);
							PhotoImageContents.selectedThumbIds.clear();
							mCurSticker = null;
						}
					}
				});
			} else {
				Confirm2Dlg dlg = new Confirm2Dlg(StickerMakeProductActivity.this, "상품만들기를 취소하고\n디자인 선택으로 이동하시겠습니까?", "예", "아니오");
	            dlg.show();
				dlg.setOnDismissListener(new DialogInterface.OnDismissListener() {
					@Override
					public void onDismiss(DialogInterface dialog) {
						if (((Confirm2Dlg)dialog).mIsDirty) {
							Intent intent = new Intent(StickerMakeProductActivity.this, StickerDesignSelectActivity.class);
							// The type is read before mCurSticker is set to null, because the
							// intent still needs it.
							int nType = mCurSticker.m_nProductType;
							mCurSticker = null;
							intent.putExtra("Product", nType);
							startActivity(intent);
							finish();
							overridePendingTransition(0, 0);
							makeProduce.cancel(true);
							PhotoImageContents.selectedThumbIds.clear();
						}
					}
				});
			}
		}
	}	

	/**
	 * Runs the whole preparation off the main thread. Its handlers are built when the task is
	 * created on the main thread, so the bar and text are updated there.
	 */
	private class MakeProduct extends AsyncTask<Void, Integer, Void> {
		/**
		 * nCount is the step total and mCurProgress the steps done in the current phase.
		 * mCurPercent is the percent shown and mLastPercent the target it moves toward.
		 */
		private int nCount = 0;
		private int mCurProgress = 0;
		private int mCurPercent = 0;
		private int mLastPercent = 0;

		private final Handler mShowPercentHandler = new Handler(new Handler.Callback() {
			@Override
			public boolean handleMessage(Message msg) {
				if (msg.what == 0)
				{
					mProgressBar.setProgress(mCurPercent);
					txtPercent.setText(String.valueOf(mCurPercent + "%"));
					// Feeds the stall check with the percent actually shown, not the target.
					checkProcVal = mCurPercent;
				}
				return true;
			}
		});

		private final Handler mTimerHandler = new Handler(new Handler.Callback() {
			@Override
			public boolean handleMessage(Message msg) {
				// This moves the shown percent up by one step toward mLastPercent, so the bar
				// animates instead of jumping. It reposts itself every 10 ms until the task ends or
				// is cancelled.
				if (mCurPercent < mLastPercent)
				{
					mCurPercent ++;
					mShowPercentHandler.sendEmptyMessage(0);
				}
				// Once the task finishes or is cancelled the timer stops reposting, so the
				// animation ends.
				if (!isCancelled() && getStatus() != AsyncTask.Status.FINISHED)
					mTimerHandler.sendEmptyMessageDelayed(0, 10);	
				return true;
			}
		});

		@Override
		protected void onPreExecute() {   	 	  
			mProgressBar.setMax(100);
			mProgressBar.setProgress(0);
		}

		@Override
		protected Void doInBackground(Void... Voids) {
			// Starts the bar animation before any work begins.
			mTimerHandler.sendEmptyMessageDelayed(0, 3);
			if (!m_bFrom_Cart && Url_List.size() > 0) {
				nCount = File_Path.size();
				mCurProgress = 0;
				String strUrl, strFileName;
				for (int i = 0; i < nCount; i ++) {
					// Published before each download, so the first file already counts; with 3
					// files the target goes 33, 66, 100.
					publishProgress(0, ++mCurProgress, nCount);
					if (isCancelled())
						return null;
					strUrl = Url_List.get(i);
					strFileName = File_Path.get(i);
					Utils.downloadImage_with_Get(strUrl, strFileName);
				}
			}
			String strUrl;
			String strPath;
			// Types 9 to 11 use the tincase source and 12 uses smarttok; any other type uses
			// StickerServerXML.
			if ((mCurSticker.m_nProductType == 9) || (mCurSticker.m_nProductType == 10)
					|| (mCurSticker.m_nProductType == 11)) {
				StickerTincaseServerXML serverSr = new StickerTincaseServerXML(mCurSticker.m_nProductType, StickerMakeProductActivity.this);
				mDesignList = serverSr.mDesignList;
				// Both fields point to the same list object.
				mAllDesignList = serverSr.mDesignList;
				mCategoryList = serverSr.mDesignCategoryInfos;
				mListPageSet = serverSr.mListPageSet;
				
				if (m_bFrom_Cart) {

					// Read before the clear, so the cart sticker must already hold at least one
					// design.
					String type = mCurSticker.m_DesignList.get(0).type;

					mCurSticker.m_DesignList.clear();
					ArrayList<ArrayList<DicaBookFile>> lstFiles = mCurSticker.m_lstPhotoFiles;

					// Rebuilds the sticker's designs in the order of its saved book_content names,
					// taking the first server design whose name matches. A name with no match is
					// dropped.
					for (String strType : mCurSticker.m_sDesign_BookContent) {
						for (DesignInfo temp : serverSr.mDesignList) {
							if (strType.equals(temp.book_content)) {
								temp.type = type;
								mCurSticker.m_DesignList.add(temp);
								mCurSticker.m_lstPhotoFiles = lstFiles;
								break;
							}
						}
					}
				}
			}
				else if ((mCurSticker.m_nProductType == 12)) {
					SmarttokServerXML serverSr = new SmarttokServerXML(mCurSticker.m_nProductType, StickerMakeProductActivity.this);
					mDesignList = serverSr.mDesignList;
					mPreviewInfos = serverSr.previewInfos;

					if (m_bFrom_Cart) {
						mCurSticker.m_DesignList.clear();
						for (String strType : mCurSticker.m_sDesign_BookContent) {
							for (DesignInfo temp : serverSr.mDesignList) {
								if (strType.equals(temp.book_content)) {	                		
									mCurSticker.m_DesignList.add(temp);
									break;
								}
							}
						}
					}

					strUrl = Utils.getServer(StickerMakeProductActivity.this) + "/download/smarttok_s1/download/";
					strPath = GlobalConst.STICKER_SMARTTOK_DOWNLOAD_DIR;
					GlobalFunction.MakeDirectory(strPath);

					// Only the first preview's background and mask are fetched, and only when the
					// file is not already in the smarttok folder.
					if (mPreviewInfos.size()>0) {
						SmarttokPreviewInfo info = mPreviewInfos.get(0);
						// 배경화면과 마스크 이미지가 없으면 다운로드한다.
						File strtemp = new File(strPath + info.background_img);
						if (!strtemp.exists()) { 
							Utils.downloadFile(strUrl + info.background_img, strPath + info.background_img);
						}
						strtemp = new File(strPath + info.masking_img);
						if (!strtemp.exists()) { 
							Utils.downloadFile(strUrl + info.masking_img, strPath + info.masking_img);
						}
				}
			} else {
				StickerServerXML serverSr = new StickerServerXML(mCurSticker.m_nProductType, StickerMakeProductActivity.this);
				mDesignList = serverSr.mDesignList;
				if (m_bFrom_Cart) {
					mCurSticker.m_DesignList.clear();
					for (String strType : mCurSticker.m_sDesign_BookContent) {
						for (DesignInfo temp : serverSr.mDesignList) {
							if (strType.equals(temp.book_content)) {
								mCurSticker.m_DesignList.add(temp);
								break;
							}
						}
					}
				}
			}
			
			// Built after the design list is rebuilt, since the templates come from mCurSticker's
			// current state.
			StickerEditActivity.mPageListTemplate = mCurSticker.initSticker(StickerMakeProductActivity.this);
			
			// strPath here holds a remote URL base for icon files, not a local path; the local
			// folders are set after this chain.
			if (mCurSticker.m_nProductType == 5) {
				strUrl = Utils.getServer(StickerMakeProductActivity.this) + "/download/custom_sticker_s1/background/";
				strPath = Utils.getServer(StickerMakeProductActivity.this) + "/download/custom_sticker_s1/icon/";
			}
			else if (mCurSticker.m_nProductType == 6) {
				strUrl = Utils.getServer(StickerMakeProductActivity.this) + "/download/sticker_s2/background/";
				strPath = Utils.getServer(StickerMakeProductActivity.this) + "/download/sticker_s2/icon/";
			
			}
			else if (mCurSticker.m_nProductType == 7) {
				strUrl = Utils.getServer(StickerMakeProductActivity.this) + "/download/tattoo_sticker_s1/background/";
				strPath = Utils.getServer(StickerMakeProductActivity.this) + "/download/tattoo_sticker_s1/icon/";
			}
			else if (mCurSticker.m_nProductType == 8) {
				strUrl = Utils.getServer(StickerMakeProductActivity.this) + "/download/custom_sticker_s1/background/";
				strPath = Utils.getServer(StickerMakeProductActivity.this) + "/download/custom_sticker_s1/icon/";
				}
			else if ((mCurSticker.m_nProductType == 11) ||
					(mCurSticker.m_nProductType == 10) ||
					(mCurSticker.m_nProductType == 9)) {
				strUrl = Utils.getServer(StickerMakeProductActivity.this) + "/download/tincase_s1/background/";
				strPath = Utils.getServer(StickerMakeProductActivity.this) + "/download/tincase_s1/icon/";
				
				// Tincase puts the first photo group into the first page without checking the list
				// size; smarttok does so only when a group exists.
				StickerEditActivity.mPageListTemplate.get(0).mPhotoList = mCurSticker.m_lstPhotoFiles.get(0);
			}
			else if ((mCurSticker.m_nProductType == 12)){
				strUrl = Utils.getServer(StickerMakeProductActivity.this) + "/download/smarttok_s1/background/";
				strPath = Utils.getServer(StickerMakeProductActivity.this) + "/download/smarttok_s1/icon/";
				
				//smarttok
				if ((mCurSticker.m_lstPhotoFiles.size()>0))
					StickerEditActivity.mPageListTemplate.get(0).mPhotoList = mCurSticker.m_lstPhotoFiles.get(0);
			} else {
				strUrl = Utils.getServer(StickerMakeProductActivity.this) + "/download/sticker_s1/background/";
				strPath = Utils.getServer(StickerMakeProductActivity.this) + "/download/sticker_s1/icon/";
			}
	
			String strTempPath = GlobalConst.STICKER_BACKGROUND_DIR;
			String strIconPath = GlobalConst.STICKER_ICON_DIR;
			GlobalFunction.MakeDirectory(strTempPath);
			GlobalFunction.MakeDirectory(strIconPath);
			mCurProgress = 0;
			// The step total is one per page plus one per icon frame, e.g. 2 pages with 3 and 1
			// icons give 6 steps.
			nCount = StickerEditActivity.mPageListTemplate.size();
			
			for (int i = 0; i < StickerEditActivity.mPageListTemplate.size(); i ++) {
				StickerPageTemplate temp = StickerEditActivity.mPageListTemplate.get(i);
				nCount += temp.mListIconFrame.size();
			}
			for (int i = 0; i < StickerEditActivity.mPageListTemplate.size(); i ++) {
				StickerPageTemplate temp = StickerEditActivity.mPageListTemplate.get(i);
				String strFileFullName = temp.getBackgroundImageName();
				// A file already in the local folder is not fetched again, but its step still
				// counts toward progress.
				if (!(new File(strTempPath + strFileFullName)).exists()) {
					String strDownUrl = strUrl + strFileFullName;
					// Only spaces are percent-encoded; other characters in the name pass through
					// unchanged.
					if (strDownUrl.contains(" ")) {
						strDownUrl = strDownUrl.replaceAll(" ", "%20");
					}
					Utils.downloadFile(strDownUrl, strTempPath + strFileFullName);
				}
				// Stage 1 marks a background and stage 3 an icon. Both show the default message,
				// and a cancel is checked after each file.
				publishProgress(1, ++mCurProgress, nCount);
				if (isCancelled())
					return null;

				for (int j = 0; j < temp.mListIconFrame.size(); j ++) {
					String strFilePath = temp.mListIconFrame.get(j).filename;

					if (!(new File(strIconPath + strFilePath)).exists()) {
						String strDownUrl = strPath + strFilePath;
						if (strDownUrl.contains(" ")) {
							strDownUrl = strDownUrl.replaceAll(" ", "%20");
						}
						Utils.downloadFile(strDownUrl, strIconPath + strFilePath);
					}
					publishProgress(3, ++mCurProgress, nCount);
					if (isCancelled())
						return null;
				}
			}
			return null;
		}

		@Override
		protected void onPostExecute(Void valueVoid) {
			// A cancelled task never opens the editor, so a restart or back press leaves
			// navigation to its own code.
			if (isCancelled())
				return;
			mProgressBar.setProgress(100);
			Intent intent = new Intent(StickerMakeProductActivity.this, StickerEditActivity.class);
			intent.putExtra("Sticker", mCurSticker);
			// The sticker goes both as an extra and through the editor's static field.
			StickerEditActivity.mCurSticker = StickerMakeProductActivity.mCurSticker;
			intent.putExtra("fromcart", m_bFrom_Cart);
			
			
			// Tincase gets the full design list and the page options, and smarttok gets the
			// preview info; other types get neither.
			if ((mCurSticker.m_nProductType == 9) || (mCurSticker.m_nProductType == 10)
					|| (mCurSticker.m_nProductType == 11)) {
				intent.putExtra("alldesignInfo", mAllDesignList);
				intent.putExtra("optionlist", mListPageSet);
			}
			else if ((mCurSticker.m_nProductType == 12)){
				intent.putExtra("previewinfos", mPreviewInfos);
			}
			
			startActivity(intent);
			finish();
			overridePendingTransition(0, 0);
		}

		@Override
		protected void onProgressUpdate(Integer... values) {
			switch (values[0]) {
				case 0:
					txtUpdateName.setText("SNS이미지를 다운받고 있습니다.");
					break;
				case 4:
					txtUpdateName.setText("썸네일 업데이트중");
					break;
				default:
					txtUpdateName.setText("회원님만의 상품을 만들고 있습니다.");
					break;
			}
			// Step 1 starts a new phase, so the shown percent drops to 0 and the bar starts again.
			if (values[1] == 1)
				mCurPercent = 0;
			// Integer division, e.g. 2 of 6 gives 33. Progress is only published inside loops that
			// run at least once, so the total is never zero.
			mLastPercent = values[1] * 100 / values[2];
			txtCount.setText(String.valueOf(values[1] + "/" + values[2]));
			mShowPercentHandler.sendEmptyMessage(0);
			// Recorded for the stall check, so moving to a new phase counts as progress even at
			// the same percent.
			checkType = values[0];
		}

	}  	
}
