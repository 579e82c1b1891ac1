/*
 * Shows a progress screen while a background task prepares a magnet product, then opens
 * MagnetEditActivity. onCreate reads the sticker and the download lists from the intent, starts
 * MakeProduct, and starts a status check that repeats every 50 seconds. MakeProduct downloads SNS
 * images (unless opened from the cart) and parses MagnetServerXML. On the cart path it rebuilds
 * the design list, then fetches the layout XML, backgrounds and icon frames, publishing progress
 * that two UI-thread handlers animate. The status check compares the phase and the displayed
 * percent with its previous run and, if neither moved, offers a retry or a way out. Data reaches
 * the edit screen through the static mCurSticker and MagnetEditActivity.mPageListTemplate fields
 * and through intent extras.
 */
package fenralix.app.magnet;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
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
import fenralix.app.sticker.StickerDesignSelectActivity;
import fenralix.app.sticker.StickerPageTemplate;
import fenralix.app.sticker.StickerProductInfo;
import fenralix.app.sticker.smattok.SmarttokPreviewInfo;
import fenralix.app.utils.GlobalConst;
import fenralix.app.utils.GlobalFunction;
import fenralix.app.utils.Utils;

public class MagnetMakeProductActivity extends BaseActivity {

	TextView txtUpdateName, txtCount, txtPercent;
	/**
	 * Static, so onCreate reads the "Sticker" extra only when no earlier screen has already set
	 * it; onPostExecute passes it on to MagnetEditActivity.mCurSticker.
	 */
	public static StickerProductInfo mCurSticker;
	MakeProduct makeProduce;
	ProgressBar mProgressBar;
	/**
	 * Set from the "fromcart" extra; when true, the SNS download step is skipped and the sticker's
	 * designs are rebuilt from the server XML.
	 */
	boolean m_bFrom_Cart = false;

	ArrayList<DesignInfo> mDesignList = new ArrayList<DesignInfo>();
	/**
	 * Parallel with File_Path: entry i of Url_List is saved to entry i of File_Path.
	 */
	ArrayList<String> Url_List = new ArrayList<String>();
	ArrayList<String> File_Path = new ArrayList<String>();

	ArrayList<DesignInfo> mAllDesignList = new ArrayList<DesignInfo>();

	ArrayList<DesignCategoryInfo> mCategoryList = new ArrayList<DesignCategoryInfo>();

	ArrayList<StickerTincaseOptionInfo> mListPageSet = new ArrayList<StickerTincaseOptionInfo>();

	/**
	 * Runs the whole preparation off the UI thread; a retry throws this instance away and starts a
	 * fresh one.
	 */
	private class MakeProduct extends AsyncTask<Void, Integer, Void> {

		private int nCount = 0;

		/**
		 * mCurProgress counts steps done in the current phase, mLastPercent is the target percent,
		 * and mCurPercent is the shown value that climbs toward it.
		 */
		private int mCurProgress = 0, mCurPercent = 0, mLastPercent = 0;

		/**
		 * Built without a looper, so it binds to the thread creating MakeProduct; that is the UI
		 * thread both in onCreate and in the retry path.
		 */
		private final Handler mShowPercentHandler = new Handler(
				new Handler.Callback() {

					@Override
					public boolean handleMessage(Message msg) {
						if (msg.what == 0) {
							mProgressBar.setProgress(mCurPercent);
							txtPercent.setText(mCurPercent + "%");
							// The status check reads this value, so progress counts as moving only
							// when the shown percent is redrawn.
							checkProcVal = mCurPercent;
						}
						return true;
					}
				});
		/**
		 * Ticks every 10 ms, raising the shown percent by one per tick; a jump from 0 to 50 takes
		 * about 500 ms. It keeps rescheduling itself until the task is cancelled or finished.
		 */
		private final Handler mTimerHandler = new Handler(new Handler.Callback() {

			@Override
			public boolean handleMessage(Message msg) {
				if (mCurPercent < mLastPercent) {
					mCurPercent++;
					mShowPercentHandler.sendEmptyMessage(0);
				}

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
		protected Void doInBackground(Void... params) {

			// Started from the worker thread, but the handler delivers the message on the UI
			// thread.
			mTimerHandler.sendEmptyMessageDelayed(0, 3);

			if (!m_bFrom_Cart && Url_List.size() > 0) {

				// The loop is bounded by File_Path, while the guard above only checks that
				// Url_List is not empty.
				nCount = File_Path.size();

				mCurProgress = 0;

				int i = 0;

				for (i = 0; i < nCount; i++) {
					// Progress is published before each download, so the first image shows 1/n
					// while it loads.
					publishProgress(0, ++mCurProgress, nCount);
					if (isCancelled())
						return null;
					Utils.downloadImage_with_Get(Url_List.get(i),
							File_Path.get(i));
				}
			}
			MagnetServerXML sticker_xml = new MagnetServerXML(
					MagnetMakeProductActivity.this);
			mDesignList = sticker_xml.mDesignList;
			mAllDesignList = sticker_xml.mDesignList;
            mCategoryList = sticker_xml.mDesignCategoryInfos;


			// 장바구니에서 넘어왔을때 서버 xml에서 디자인을 새로 검색해서 넣어줌
			if (m_bFrom_Cart) {
				// The category of the first saved design, or an empty string when there is none;
				// every rebuilt design must belong to it.
				String category_code = "";

				if (mCurSticker.m_DesignList.size() > 0)
					category_code = mCurSticker.m_DesignList.get(0).category_code;

				mCurSticker.m_DesignList.clear();

				// For each saved book_content, takes the first server design whose "^"-separated
				// codes include the saved category; "A^B" matches a saved "B". The design's code
				// is then narrowed to that category. Contents with no match are dropped.
				for (String book_content : mCurSticker.m_sDesign_BookContent) {
					for (DesignInfo di : sticker_xml.mDesignList) {
						String[] category_split = di.category_code.split("\\^");
						Boolean flag = false;

						for (String cate_code : category_split) {
							if (cate_code.equals(category_code))
								flag = true;
						}
						if (book_content.equals(di.book_content) && flag) {
							di.category_code = category_code;
							mCurSticker.m_DesignList.add(di);
							break;
						}
					}
				}
				// Returning with an empty list makes onPostExecute send the user to CartActivity.
				if (mCurSticker.m_DesignList.isEmpty())
					return null;
			}
			// The layout file named by the first item of the first design is cached locally and
			// downloaded only when missing.
			String layout_xml = mCurSticker.m_DesignList.get(0).items.get(0).layout_xml;
			File xml_file = new File(GlobalConst.LOCAL_MAGNET_XML_DIR
					+ layout_xml);

			GlobalFunction
					.MakeDirectory(GlobalConst.LOCAL_MAGNET_XML_DIR);
			if (!xml_file.exists()) {
				String layout_xml_url = Utils
						.getServer(MagnetMakeProductActivity.this)
						+ "/download/magnet_s1/xml/" + layout_xml;

				// Only spaces are escaped before the download; no other character is encoded.
				if (layout_xml_url.contains(" "))
					layout_xml_url = layout_xml_url.replaceAll(" ", "%20");

				Utils.downloadFile(layout_xml_url,
						GlobalConst.LOCAL_MAGNET_XML_DIR + layout_xml);
			}

			MagnetEditActivity.mPageListTemplate = mCurSticker
					.initMagnet(MagnetMakeProductActivity.this);

			// From the cart, the background name saved with the sticker is kept instead of the
			// template's.
			if (!m_bFrom_Cart) {
				mCurSticker.mBackgroundFileName = MagnetEditActivity.mPageListTemplate
						.get(0).getBackgroundImageName();
			}

			String background_server_url = Utils
					.getServer(MagnetMakeProductActivity.this)
					+ "/download/magnet_s1/background/";

			String icon_server_url = Utils
					.getServer(MagnetMakeProductActivity.this)
					+ "/download/magnet_s1/icon/";

			String background_local_url = GlobalConst.LOCAL_MAGNET_BACKGROUND_DIR;
			String icon_local_url = GlobalConst.LOCAL_MAGNET_ICON_DIR;

			GlobalFunction.MakeDirectory(background_local_url);
			GlobalFunction.MakeDirectory(icon_local_url);

			// 다운로드 해야할 배경 / 아이콘 액자 개수 계산

			mCurProgress = 0;

			// Total steps are one per page plus one per icon frame; two pages with 3 and 1 frames
			// give 6.
			nCount = MagnetEditActivity.mPageListTemplate.size();
			for (int k = 0; k < MagnetEditActivity.mPageListTemplate.size(); k++) {

				StickerPageTemplate pageListTemplate = MagnetEditActivity.mPageListTemplate
						.get(k);

				nCount += pageListTemplate.mListIconFrame.size();
			}

			for (int i = 0; i < MagnetEditActivity.mPageListTemplate.size(); i++) {
				StickerPageTemplate pageListTemplate = MagnetEditActivity.mPageListTemplate
						.get(i);

				/*
				 * 배경 다운로드
				 */
				String background_image_name = pageListTemplate
						.getBackgroundImageName();

				File background_file = new File(background_local_url
						+ background_image_name);

				if (!background_file.exists()) {
					String background_url = background_server_url
							+ background_image_name;
					if (background_url.contains(" "))
						background_url = background_url.replaceAll(" ", "%20");

					Utils.downloadFile(background_url, background_local_url
							+ background_image_name);
				}

				// Both 1 and 3 fall into the default message in onProgressUpdate.
				publishProgress(1, ++mCurProgress, nCount);

				if (isCancelled())
					return null;

				/*
				 * 아이콘 액자 다운로드
				 */

				for (int j = 0; j < pageListTemplate.mListIconFrame.size(); j++) {
					String icon_image_name = pageListTemplate.mListIconFrame
							.get(j).filename;

					File icon_file = new File(icon_local_url + icon_image_name);
					if (!icon_file.exists()) {
						String icon_url = icon_server_url + icon_image_name;
						if (icon_url.contains(" "))
							icon_url = icon_url.replaceAll(" ", "%20");

						Utils.downloadFile(icon_url, icon_local_url
								+ icon_image_name);
					}

					publishProgress(3, ++mCurProgress, nCount);

					if (isCancelled())
						return null;
				}
			}

			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			if (isCancelled())
				return;

			// An empty design list can only come from the cart path, so the user is returned to
			// the cart.
			if (mCurSticker.m_DesignList.isEmpty()) {
				startActivity(new Intent(MagnetMakeProductActivity.this,
						CartActivity.class));
				finish();
				PhotoImageContents.selectedThumbIds.clear();
				return;
			}

			mProgressBar.setProgress(100);
			Intent intent = new Intent(MagnetMakeProductActivity.this,
					MagnetEditActivity.class);
			// The sticker goes through a static field, while the design and category lists travel
			// as extras.
			MagnetEditActivity.mCurSticker = mCurSticker;
			intent.putExtra("fromcart", m_bFrom_Cart);

			intent.putExtra("alldesignInfo", mAllDesignList);
			intent.putExtra("categorylist", mCategoryList);

			startActivity(intent);
			finish();
			overridePendingTransition(0, 0);
		}

		/**
		 * values => 0 : check type, 1 : 처리한 개수, 2 : 전체 개수
		 */
		@Override
		protected void onProgressUpdate(Integer... values) {

			// Codes published here are 0, 1 and 3; only 0 and 4 have their own message.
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

			// Integer percent of steps done, e.g. 3 of 8 gives 300 / 8 = 37. A phase's first step
			// restarts the bar from 0.
			if (values[1] == 1)
				mCurPercent = 0;
			mLastPercent = values[1] * 100 / values[2];

			txtCount.setText(values[1] + "/" + values[2]);

			mShowPercentHandler.sendEmptyMessage(0);

			// Stored so the status check can tell whether the phase changed.
			checkType = values[0];

		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		setContentView(R.layout.make_newcalendar);
		if (mCurSticker == null)
			mCurSticker = (StickerProductInfo) getIntent().getSerializableExtra(
					"Sticker");

		m_bFrom_Cart = getIntent().getBooleanExtra("fromcart", false);

		if (!m_bFrom_Cart) {
			Url_List = (ArrayList<String>) getIntent().getSerializableExtra(
					"Url_List");
			File_Path = (ArrayList<String>) getIntent().getSerializableExtra(
					"File_Path");
		}

		txtUpdateName = (TextView) findViewById(R.id.txtUpdateName);
		txtCount = (TextView) findViewById(R.id.txtCount);

		mProgressBar = (ProgressBar) findViewById(R.id.progressBar);
		txtPercent = (TextView) findViewById(R.id.txtPercent);
		// Started before the status check so the first check already sees the task's values.
		makeProduce = new MakeProduct();
		makeProduce.execute();

		// -1 never equals a real phase or percent, so the first check cannot report a stall.
		oldCheckType = -1;
		oldCheckVal = -1;
		checkStartFlag = true;

		mHandler = new Handler();
		startRepeatingTask();
	}

	int oldCheckType, oldCheckVal;
	int checkType;
	int checkProcVal;
	Boolean checkStartFlag = false;
	/**
	 * Milliseconds between status checks, i.e. 50 seconds.
	 */
	private int mInterval = 50000;
	private Handler mHandler;
	Runnable mStatusChecker = new Runnable() {
		@Override
		public void run() {

			try {

				// A stall means the phase and the shown percent are both unchanged since the last
				// check; for example, a bar sitting at 40% in phase 1 for 50 seconds.
				if (oldCheckType == checkType && checkProcVal == oldCheckVal) {
					Confirm2Dlg Dlg = new Confirm2Dlg(
							MagnetMakeProductActivity.this,
							"네트워크 연결 상태가 원활하지 않습니다.\n재시도 하시겠습니까?", "예", "아니오");

					Dlg.show();
					// Checks are paused while the dialog is open so it cannot stack a second
					// prompt.
					stopRepeatingTask();

					Dlg.setOnDismissListener(new DialogInterface.OnDismissListener() {

						@Override
						public void onDismiss(DialogInterface dialog) {
							if (Dlg.mIsDirty) {
								runOnUiThread(new Runnable() {

									@Override
									public void run() {

										// The running task is cancelled before a new one starts,
										// and the baseline is reset to -1 so the first check after
										// the restart cannot fire at once.
										if (makeProduce != null
												&& makeProduce.getStatus() != AsyncTask.Status.FINISHED) {
											makeProduce.cancel(true);
										}

										makeProduce = new MakeProduct();
										makeProduce.execute();

										oldCheckType = -1;
										oldCheckVal = -1;

										startRepeatingTask();
									}
								});
							} else {
								// Declining leaves the screen: back to the cart when opened from
								// it, otherwise to design selection with the product type.
								if (m_bFrom_Cart) {
									makeProduce.cancel(true);
									Intent intent = new Intent(
											MagnetMakeProductActivity.this,
											CartActivity.class);
									startActivity(intent);
									finish();
									PhotoImageContents.selectedThumbIds.clear();
								} else {
									Intent intent = new Intent(
											MagnetMakeProductActivity.this,
											MagnetDesignSelectActivity.class);

									intent.putExtra("Product",
											mCurSticker.m_nProductType);

									startActivity(intent);
									finish();
									overridePendingTransition(0, 0);
									makeProduce.cancel(true);
									PhotoImageContents.selectedThumbIds.clear();
								}
							}
						}
					});

				}
				// Recorded after the comparison so the next run measures progress over the full
				// interval.
				oldCheckType = checkType;
				oldCheckVal = checkProcVal;
			} finally {
				// Reschedules only while checkStartFlag is set, so stopRepeatingTask called inside
				// the try ends the loop.
				if (checkStartFlag)
					mHandler.postDelayed(mStatusChecker, mInterval);
			}
		}
	};

	@Override
	public void onDestroy() {
		super.onDestroy();
		stopRepeatingTask();
		// Removes the timer's pending tick, which would otherwise keep rescheduling itself after
		// the screen is gone.
		if (makeProduce != null)
			makeProduce.mTimerHandler.removeCallbacksAndMessages(null);

	}

	/**
	 * Runs one check at once; that check then reschedules itself through mHandler.
	 */
	void startRepeatingTask() {
		checkStartFlag = true;
		mStatusChecker.run();
	}

	void stopRepeatingTask() {
		mHandler.removeCallbacks(mStatusChecker);
		checkStartFlag = false;
	}

	@Override
	public void onBackPressed() {
		// Back press cancels the task only after the dialog confirms it, and the destination
		// depends on where the screen was opened from.
		if (m_bFrom_Cart) {
			Confirm2Dlg Dlg = new Confirm2Dlg(MagnetMakeProductActivity.this,
					"상품만들기를 취소하고\n장바구니로 이동하시겠습니까?", "예", "아니오");

			Dlg.show();
			Dlg.setOnDismissListener(new DialogInterface.OnDismissListener() {

				@Override
				public void onDismiss(DialogInterface dialog) {
					if (((Confirm2Dlg) dialog).mIsDirty) {
						finish();
						makeProduce.cancel(true);
						PhotoImageContents.selectedThumbIds.clear();
					}
				}
			});
		} else {
			Confirm2Dlg Dlg = new Confirm2Dlg(MagnetMakeProductActivity.this,
					"상품만들기를 취소하고\n디자인 선택으로 이동하시겠습니까?", "예", "아니오");
			Dlg.show();
			Dlg.setOnDismissListener(new DialogInterface.OnDismissListener() {

				@Override
				public void onDismiss(DialogInterface dialog) {
					if (((Confirm2Dlg) dialog).mIsDirty) {
						Intent intent = new Intent(
								MagnetMakeProductActivity.this,
								MagnetDesignSelectActivity.class);
						// The first design's category is passed so design selection opens on the
						// same category.
						intent.putExtra("Product", mCurSticker.m_nProductType);
						intent.putExtra("selcategorycode",
								mCurSticker.m_DesignList.get(0).category_code);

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

	public ArrayList<SmarttokPreviewInfo> mPreviewInfos = new ArrayList<SmarttokPreviewInfo>();

}
