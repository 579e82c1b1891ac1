/*
 * Runs a background download of every calendar design resource the chosen product needs, shows its
 * progress, then opens the next screen. DesignUpdate works in four counted stages (design
 * backgrounds, layouts, page resources, page templates) and fetches each file through
 * downloadInto, which refuses names that resolve outside the target folder. onProgressUpdate
 * records the current stage and count in checkType and checkProcVal. Every mInterval milliseconds
 * mStatusChecker compares those values with the ones it saw last time and, if nothing moved,
 * offers a retry or a return to design selection. The task, the checker and the back-button dialog
 * all end by either restarting the task or finishing this activity.
 */
package fenralix.app.newcalendar.newcalendar_s8;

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
import java.util.Vector;

import fenralix.app.BaseActivity;
import fenralix.app.R;
import fenralix.app.data.PhotoImageContents;
import fenralix.app.dialog.Confirm2Dlg;
import fenralix.app.general.LayoutInfo;
import fenralix.app.newcalendar.DesignInfo;
import fenralix.app.newcalendar.NewCalPageTemplate;
import fenralix.app.newcalendar.NewCalendarInfo;
import fenralix.app.newcalendar.NewCalendarPage;
import fenralix.app.utils.GlobalConst;
import fenralix.app.utils.GlobalFunction;
import fenralix.app.utils.Utils;

public class CalendarS8_DesignUpdateActivity extends BaseActivity {

	/**
	 * Calendar received in the intent; the task fills in its design, page list and page format,
	 * and it is passed on to the next screen.
	 */
	NewCalendarInfo			mCurCalendar;
	/**
	 * Chosen only on the non-cart path; its page_formation is read when the calendar still has no
	 * pages.
	 */
	BookConfig				mCurConfig;
	/**
	 * Current download task; replaced on retry and cancelled on back, on stall-abandon and in
	 * onDestroy.
	 */
	DesignUpdate			update;
	/**
	 * Layout catalogue taken from the sub-XML loader during the task and handed to the image
	 * selection screen.
	 */
	LayoutInfo	mLayoutInfo;

	SharedPreferences 		m_pref;

	/**
	 * Chooses between the cart path, which resolves the design from the server list, and the
	 * normal path, which picks a BookConfig by size.
	 */
	boolean isFromCart = false;

	TextView			txtUpdateName;
	TextView			txtPercent;
	TextView			txtCount;
	ProgressBar			mProgressBar;

	/**
	 * Stage code and done-count of the latest progress update; mStatusChecker reads them to detect
	 * a stall.
	 */
	int checkType;
	int checkProcVal;
	/**
	 * Values seen on the previous check; -1 never equals a published count, so the first check
	 * after a (re)start cannot report a stall.
	 */
	int oldCheckType;
	int oldCheckVal;
	/**
	 * While true, mStatusChecker reposts itself after each run; stopRepeatingTask clears it so the
	 * chain ends.
	 */
	Boolean checkStartFlag = false;
	/**
	 * Stall check period in milliseconds, i.e. 50 seconds: no progress update between two checks
	 * triggers the retry dialog.
	 */
	private int mInterval = 50000;
	private Handler mHandler;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// Starts the download, then the stall checker; mHandler must exist before
		// startRepeatingTask, because the checker's first run ends by posting to it.
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

		setContentView(R.layout.design_update);

		m_pref = getSharedPreferences("fenralix_photo", MODE_PRIVATE);

		// The calendar arrives as a serialized extra, so the task works on this activity's own
		// deserialized copy.
		mCurCalendar = (NewCalendarInfo) getIntent().getSerializableExtra("Calendar");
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
		mHandler = new Handler();
		startRepeatingTask();
	}

	/**
	 * Stops the checker before cancelling the task, so no stall dialog is built for an activity
	 * being destroyed.
	 */
	@Override
	public void onDestroy() {
		super.onDestroy();
		stopRepeatingTask();
		if (update != null)
			update.cancel(true);
	}

	/**
	 * Runs the first check at once on the calling thread; later checks come from the handler.
	 */
	void startRepeatingTask() {
		checkStartFlag = true;
		mStatusChecker.run();
	}

	void stopRepeatingTask() {
		// Removing pending callbacks and clearing the flag are both needed: the first drops a
		// queued check, the second stops a running check from reposting in its finally block.
		mHandler.removeCallbacks(mStatusChecker);
		checkStartFlag = false;
	}

	// Periodically checks whether the download progress has stalled
	Runnable mStatusChecker = new Runnable() {
		@Override
		public void run() {
			// Example: at 50 s the last update was stage 2, count 7; if at 100 s it is still 2 and
			// 7, the dialog appears. Any update in between changes at least the count, because
			// counts only grow within a stage.
			try {
				if (oldCheckType == checkType && checkProcVal == oldCheckVal) {
					final Confirm2Dlg Dlg = new Confirm2Dlg(CalendarS8_DesignUpdateActivity.this, "네트워크 연결 상태가 원활하지 않습니다.\n재시도 하시겠습니까?", "예", "아니오");
					Dlg.show();

					// Called inside the try so the finally block sees checkStartFlag false and
					// does not repost while the dialog is open.
					stopRepeatingTask();

					Dlg.setOnDismissListener(new DialogInterface.OnDismissListener() {
						@Override
						public void onDismiss(DialogInterface dialog) {
							// When Dlg.mIsDirty is set on dismiss, a fresh task replaces the
							// stalled one; otherwise the user is sent back to design selection.
							if (Dlg.mIsDirty) {
								runOnUiThread(new Runnable() {

									@Override
									public void run() {

										// A task that is still running is cancelled first so two
										// tasks do not write the same files.
										if (update != null && update.getStatus() != AsyncTask.Status.FINISHED)
											update.cancel(true);

										update = new DesignUpdate();
										update.execute();
										
										// Resets the remembered values so the immediate check in
										// startRepeatingTask only records the new baseline.
										oldCheckType = -1;
										oldCheckVal = -1;
										
										startRepeatingTask();
									}
								});
							} else {
								Intent intent = new Intent(CalendarS8_DesignUpdateActivity.this, CalendarS8_DesignSelectActivity.class);
								intent.putExtra("Product", mCurCalendar.m_nProductType);
								startActivity(intent);
								finish();
								overridePendingTransition(0, 0);

								// Cancelled after finish so the abandoned task stops at its next
								// isCancelled check and onPostExecute does nothing.
								update.cancel(true);
								PhotoImageContents.selectedThumbIds.clear();
							}
						}
					});
				}
				oldCheckType = checkType;
				oldCheckVal = checkProcVal;
			} finally {
				if (checkStartFlag) {
					mHandler.postDelayed(mStatusChecker, mInterval);
				}
			}
		}
	};

	/**
	 * Asks for confirmation instead of leaving at once; when Dlg.mIsDirty is set on dismiss it
	 * goes to design selection, cancels the task and clears the selected thumbnails.
	 */
	@Override
	public void onBackPressed() {
		Confirm2Dlg Dlg = new Confirm2Dlg(this, "업데이트를 취소하고\n디자인 선택으로 이동하시겠습니까?", "예", "아니오");
		Dlg.show();

		Dlg.setOnDismissListener(new DialogInterface.OnDismissListener() {
			@Override
			public void onDismiss(DialogInterface dialog) {
				if (((Confirm2Dlg) dialog).mIsDirty) {
					Intent intent = new Intent(CalendarS8_DesignUpdateActivity.this, CalendarS8_DesignSelectActivity.class);
					intent.putExtra("Product", mCurCalendar.m_nProductType);
					startActivity(intent);
					finish();
					overridePendingTransition(0, 0);

					update.cancel(true);
					PhotoImageContents.selectedThumbIds.clear();
				}
			}
		});
	}

	// 달력리소스 자동업데이트 체크
	private void checkResource() {
		// Used only on the cart path: fetches any missing background and layout file named by the
		// calendar's existing pages. Results of downloadInto are ignored here, so a failed file is
		// caught later by the page stage.
		String background_fullpath = GlobalConst.CALENDAR_BACKGROUND_PATH;
		String layout_fullpath = GlobalConst.CALENDAR_LAYOUT_PATH;
	
		for (NewCalendarPage t : mCurCalendar.m_vtPageList) {

			// background
			String filename = t.backgroundXml;
			File file = new File(background_fullpath + filename);
			if (!file.exists()) {
				String server_background_path = Utils.getServer(this) + "download/calendar_s9/background/";
				downloadInto(server_background_path, background_fullpath, filename);
			}
			
			// layout
			filename = t.layoutXml;
			file = new File(layout_fullpath + filename);
			if (!file.exists()) {
				String server_layout_path = Utils.getServer(this) + "download/calendar_s9/layout/";
				downloadInto(server_layout_path, layout_fullpath, filename);
			}
		}
	}

	/**
	 * Downloads only when the name stays inside localPath; otherwise the file is skipped silently
	 * and the caller still counts it as done. Returns false when the download left no file there.
	 */
	private static boolean downloadInto(String serverPath, String localPath, String filename) {
		// Success means a non-empty file exists after the download; a zero-length or absent file
		// counts as failure.
		if (isInsideFolder(localPath, filename)) {
			Utils.downloadFile(serverPath + filename, localPath + filename);
			return new File(localPath + filename).length() > 0;
		}
		return true;
	}

	/**
	 * Compares canonical paths, so names with ".." or symbolic links are judged by where they
	 * really land.
	 */
	private static boolean isInsideFolder(String folder, String filename) {
		try {
			String base = new File(folder).getCanonicalPath();
			String target = new File(folder + filename).getCanonicalPath();
			// The trailing separator keeps a sibling folder from matching: with base "/d/bg",
			// "/d/bg2/x.xml" does not start with "/d/bg/".
			String prefix = base.endsWith(File.separator) ? base : base + File.separator;
			return target.startsWith(prefix);
		} catch (IOException e) {
			// A path that cannot be resolved counts as outside the folder.
			return false;
		}
	}

	/**
	 * Each download failure returns null early with isSuccessed still false, and each isCancelled
	 * check returns early too; onPostExecute tells the two apart by isCancelled.
	 */
	private class DesignUpdate extends AsyncTask<Void, Integer, Void> {

		private boolean isSuccessed;
		/**
		 * Set when the server version is newer than the one stored in preferences; while set,
		 * files are fetched again even if they already exist.
		 */
		boolean Background_Flag = false;
		boolean Layout_Flag = false;

		public DesignUpdate() {
			this.isSuccessed = false;
		}

		@Override
		protected void onPreExecute() {
			// Placeholder range until the first progress update sets the real total.
			mProgressBar.setMax(100);
			mProgressBar.setProgress(0);
		}

		@Override
		protected Void doInBackground(Void... params) {

			// All three folders are created up front because the first stage may write into any of
			// them.
			String background_fullpath = GlobalConst.CALENDAR_BACKGROUND_PATH;
			GlobalFunction.MakeDirectory(background_fullpath);

			String layout_fullpath = GlobalConst.CALENDAR_LAYOUT_PATH;
			GlobalFunction.MakeDirectory(layout_fullpath);

			String grid_fullpath = GlobalConst.CALENDAR_GRID_PATH;
			GlobalFunction.MakeDirectory(grid_fullpath);

			// Cart path: picks the server design whose book_size contains this product's size
			// string and whose book_content equals the calendar's, then fills in missing page
			// files.
			if (isFromCart) {
				CalendarS8_DesignServerXML serverXML = new CalendarS8_DesignServerXML(CalendarS8_DesignUpdateActivity.this);
				for (DesignInfo info : serverXML.mAllServerDesignInfos) {
					if (info.book_size.contains(GlobalFunction.getNewCalendarSize(mCurCalendar.m_nProductType))) {
						if (mCurCalendar.m_sDesign_BookContent.equals(info.book_content)) {
							mCurCalendar.m_Design = info;
							break;
						}
					}
				}

				checkResource();

			} else {
				CalendarS8_DesignServerXML serverXML = new CalendarS8_DesignServerXML(CalendarS8_DesignUpdateActivity.this);
				// Normal path: takes the first BookConfig whose size contains this product's S8
				// size string.
				for (BookConfig bookConfig : serverXML.mAryBookConfig) {
					if (bookConfig.size.contains(GlobalFunction.getNewCalendarS8SizeStr(mCurCalendar.m_nProductType))) {
						mCurConfig = bookConfig;
						break;
					}
				}
			}

			CalendarS8_SubXmlServer subxml = new CalendarS8_SubXmlServer(CalendarS8_DesignUpdateActivity.this);
			
			// The background version is tracked per book content and size, the layout version per
			// size only, so a layout update is shared by every design of one size.
			String BACKGROUND_VERSION_KEY = "CalendarBackgroundVersion_" + mCurCalendar.m_sDesign_BookContent + "_" + mCurCalendar.m_Design.book_size;
			String LAYOUT_VERSION_KEY = "CalendarLayoutVersion_" + mCurCalendar.m_Design.book_size;
			
			// init update flag
			int curBackgroundVersion = m_pref.getInt(BACKGROUND_VERSION_KEY, 0);
			if (mCurCalendar.m_Design.version > curBackgroundVersion) {
				Background_Flag = true;
			}
			
			// Backgrounds already handled in this run, so items that share a background fetch it
			// once.
			ArrayList<String> mArayBackground = new ArrayList<String>();
			mArayBackground.clear();
			int downCount = 0;
			// Stage 1 counts two steps per design item (background and its thumbnail); the layout,
			// thumbnail and grid fetched for non-page items are not counted.
			int allCount = mCurCalendar.m_Design.items.size() * 2;
			for (DesignInfo.ConfigItemInfo info : mCurCalendar.m_Design.items) {

				if (info.type.contains("page") == false) {
					String updateFileName = info.layout_xml;
					File file = new File(layout_fullpath + updateFileName);
					if (!file.exists()) {
						String server_layout_full_path = Utils.getServer(CalendarS8_DesignUpdateActivity.this) + "download/calendar_s9/layout/";
						if (!downloadInto(server_layout_full_path, layout_fullpath, updateFileName))
							return null;
					}
					if (isCancelled())
						return null;

					updateFileName = updateFileName.replace(".xml", "_thumb.jpg");
					file = new File(layout_fullpath + updateFileName);
					if (!file.exists()) {
						String server_layout_full_path = Utils.getServer(CalendarS8_DesignUpdateActivity.this) + "download/calendar_s9/layout/";
						if (!downloadInto(server_layout_full_path, layout_fullpath, updateFileName))
							return null;
					}
					if (isCancelled())
						return null;

					updateFileName = info.grid_xml;
					file = new File(grid_fullpath + updateFileName);
					if (!file.exists()) {
						String server_grid_full_path = Utils.getServer(CalendarS8_DesignUpdateActivity.this) + "download/calendar_s9/grid/";
						if (!downloadInto(server_grid_full_path, grid_fullpath, updateFileName))
							return null;
					}
					if (isCancelled())
						return null;

				}
				
				// background
				boolean bFound = false;
				for (String strBackground : mArayBackground) {
					if (strBackground.equals(info.background_xml)) {
						bFound = true;
						break;
					}
				}
				
				// A repeated background still adds its two steps so the count ends at allCount.
				// Example: 3 items, items 1 and 3 sharing one background: allCount 6; item 1 +2,
				// item 2 +2, item 3 +2 by this branch, total 6.
				if (bFound) {
					downCount += 2;
					publishProgress(1, downCount, allCount);
				} else {
					String updateFileName = info.background_xml;
					File file = new File(background_fullpath + updateFileName);
					if (Background_Flag) {
						String background_server_path = Utils.getServer(CalendarS8_DesignUpdateActivity.this) + "download/calendar_s9/background/";

						if (!downloadInto(background_server_path, background_fullpath, updateFileName))
							return null;
					} else if (!file.exists()) {
						String background_server_path = Utils.getServer(CalendarS8_DesignUpdateActivity.this) + "download/calendar_s9/background/";
						if (!downloadInto(background_server_path, background_fullpath, updateFileName))
							return null;
					}
					publishProgress(1, ++downCount, allCount);
					if (isCancelled())
						return null;
					
					// Each background or layout XML has a thumbnail beside it whose name swaps
					// ".xml" for "_thumb.jpg".
					updateFileName = updateFileName.replace(".xml", "_thumb.jpg");
					file = new File(background_fullpath + updateFileName);
					if (Background_Flag) {
						String background_server_path = Utils.getServer(CalendarS8_DesignUpdateActivity.this) + "download/calendar_s9/background/";

						if (!downloadInto(background_server_path, background_fullpath, updateFileName))
							return null;
					} else if (!file.exists()) {
						String background_server_path = Utils.getServer(CalendarS8_DesignUpdateActivity.this) + "download/calendar_s9/background/";
						if (!downloadInto(background_server_path, background_fullpath, updateFileName))
							return null;
					}
					publishProgress(1, ++downCount, allCount);
					if (isCancelled())
						return null;
					
					mArayBackground.add(info.background_xml);
				}
			}
			
			mLayoutInfo = subxml.mLayoutInfo;

			int curLayoutVersion = m_pref.getInt(LAYOUT_VERSION_KEY, 0);
			if (mLayoutInfo.version > curLayoutVersion) {
				Layout_Flag = true;
			}

			int downloadCount = 0;
			// Stage 2 total: two steps for every item of each layout group whose size matches this
			// product, plus two per design item. Example: one matching group of 4 items and 3
			// design items gives 8 + 6 = 14.
			allCount = 0;
			for (int i = 0; i < mLayoutInfo.group.size(); i++) {
				if (mLayoutInfo.group.get(i).size.contains(GlobalFunction.getNewCalendarSize(mCurCalendar.m_nProductType))) {
					allCount += mLayoutInfo.group.get(i).items.size() * 2;
				}
			}

			allCount += mCurCalendar.m_Design.items.size() * 2;

			for (int i = 0; i < mLayoutInfo.group.size(); i++) {
				if (mLayoutInfo.group.get(i).size.contains(GlobalFunction.getNewCalendarSize(mCurCalendar.m_nProductType))) {
					for (int j = 0; j < mLayoutInfo.group.get(i).items.size(); j++) {
						String itemPathXML = mLayoutInfo.group.get(i).items.get(j).xml;
						File file = new File(layout_fullpath + itemPathXML);
						if (Layout_Flag) {
							String layout_server_path = Utils.getServer(CalendarS8_DesignUpdateActivity.this) + "download/calendar_s9/layout/";
							if (!downloadInto(layout_server_path, layout_fullpath, itemPathXML))
								return null;
						} else if (!file.exists()) {
							String layout_server_path = Utils.getServer(CalendarS8_DesignUpdateActivity.this) + "download/calendar_s9/layout/";
							if (!downloadInto(layout_server_path, layout_fullpath, itemPathXML))
								return null;
						}
						publishProgress(2, ++downloadCount, allCount);
						if (isCancelled())
							return null;

						String itemPathTHUMB = mLayoutInfo.group.get(i).items.get(j).thumb;
						file = new File(layout_fullpath + itemPathTHUMB);
						if (Layout_Flag) {
							String layout_server_path = Utils.getServer(CalendarS8_DesignUpdateActivity.this) + "download/calendar_s9/layout/";
							if (!downloadInto(layout_server_path, layout_fullpath, itemPathTHUMB))
								return null;
						} else if (!file.exists()) {
							String layout_server_path = Utils.getServer(CalendarS8_DesignUpdateActivity.this) + "download/calendar_s9/layout/";
							if (!downloadInto(layout_server_path, layout_fullpath, itemPathTHUMB))
								return null;
						}
						publishProgress(2, ++downloadCount, allCount);
						if (isCancelled())
							return null;

					}
				}
			}

			// Each design item publishes twice here (layout and background); its grid file is
			// fetched without a step, which keeps the count within the stage 2 total.
			for (int i = 0; i < mCurCalendar.m_Design.items.size(); i++) {
				String updateFileName = mCurCalendar.m_Design.items.get(i).layout_xml;
				File file = new File(layout_fullpath + updateFileName);
				if (!file.exists()) {
					String server_layout_full_path = Utils.getServer(CalendarS8_DesignUpdateActivity.this) + "download/calendar_s9/layout/";
					if (!downloadInto(server_layout_full_path, layout_fullpath, updateFileName))
						return null;
				}
				publishProgress(2, ++downloadCount, allCount);
				if (isCancelled())
					return null;
				
				updateFileName = mCurCalendar.m_Design.items.get(i).background_xml;
				file = new File(background_fullpath + updateFileName);
				if (!file.exists()) {
					String server_layout_full_path = Utils.getServer(CalendarS8_DesignUpdateActivity.this) + "download/calendar_s9/background/";
					if (!downloadInto(server_layout_full_path, background_fullpath, updateFileName))
						return null;
				}
				publishProgress(2, ++downloadCount, allCount);
				if (isCancelled())
					return null;

				updateFileName = mCurCalendar.m_Design.items.get(i).grid_xml;
				file = new File(grid_fullpath + updateFileName);
				if (!file.exists()) {
					String server_layout_full_path = Utils.getServer(CalendarS8_DesignUpdateActivity.this) + "download/calendar_s9/grid/";
					if (!downloadInto(server_layout_full_path, grid_fullpath, updateFileName))
						return null;
				}
				if (isCancelled())
					return null;
			}

			// 업데이트 완료 후 버전변경
			SharedPreferences.Editor editor = m_pref.edit();
			if (Background_Flag)
				editor.putInt(BACKGROUND_VERSION_KEY, mCurCalendar.m_Design.version);
			if (Layout_Flag)
				editor.putInt(LAYOUT_VERSION_KEY, mLayoutInfo.version);
			editor.commit();

			// A calendar with no pages gets its page format from the chosen BookConfig and is
			// initialized so the page stage has pages to check.
			if (mCurCalendar.m_vtPageList.size() == 0) {
				mCurCalendar.m_PageFormat = mCurConfig.page_formation;
				mCurCalendar.initCalendar(CalendarS8_DesignUpdateActivity.this, true);
			}

			downCount = 0;
			// Stage 3 counts three steps per page; the grid step is published even when the page
			// has no grid name, so the count still reaches the total.
			allCount = mCurCalendar.m_vtPageList.size() * 3;
			for (int i = 0; i < mCurCalendar.m_vtPageList.size(); i++) {

				String updateFileName = mCurCalendar.m_vtPageList.get(i).backgroundXml;
				File file = new File(background_fullpath + updateFileName);
				if (!file.exists()) {
					String server_layout_full_path = Utils.getServer(CalendarS8_DesignUpdateActivity.this) + "download/calendar_s9/background/";
					if (!downloadInto(server_layout_full_path, background_fullpath, updateFileName))
						return null;
				}
				publishProgress(3, ++downCount, allCount);
				if (isCancelled())
					return null;
				
				updateFileName = mCurCalendar.m_vtPageList.get(i).layoutXml;
				file = new File(layout_fullpath + updateFileName);
				if (!file.exists()) {
					String server_layout_full_path = Utils.getServer(CalendarS8_DesignUpdateActivity.this) + "download/calendar_s9/layout/";
					if (!downloadInto(server_layout_full_path, layout_fullpath, updateFileName))
						return null;
				}
				publishProgress(3, ++downCount, allCount);
				if (isCancelled())
					return null;

				updateFileName = mCurCalendar.m_vtPageList.get(i).gridXml;
				if (!updateFileName.isEmpty()) {
					file = new File(grid_fullpath + updateFileName);
					if (!file.exists()) {
						String server_layout_full_path = Utils.getServer(CalendarS8_DesignUpdateActivity.this) + "download/calendar_s9/grid/";
						if (!downloadInto(server_layout_full_path, grid_fullpath, updateFileName))
							return null;
					}
				}
				publishProgress(3, ++downCount, allCount);
				if (isCancelled())
					return null;

			}

			String icon_fullpath = GlobalConst.CALENDAR_ICON_PATH;
			
			// The non-cart path rebuilds the page list from scratch, while the cart path
			// initializes with false over the pages it already has; both yield the page templates
			// used below.
			Vector<NewCalPageTemplate> pagelist = null;
			if (isFromCart == false) {
				mCurCalendar.m_vtPageList.clear();
				pagelist = mCurCalendar.initCalendar(CalendarS8_DesignUpdateActivity.this, true);
			} else {
				pagelist = mCurCalendar.initCalendar(CalendarS8_DesignUpdateActivity.this, false);
			}
			
			// icon, grid 파일 자동 다운로드
			GlobalFunction.MakeDirectory(icon_fullpath);
			downCount = 0;
			allCount = 0;
			// Stage 4 total: one background image per template plus each of its icon and grid
			// frames. Example: 2 templates with 3 icons and 1 grid each give 2 × (1 + 3 + 1) = 10.
			for (NewCalPageTemplate p : pagelist)
				allCount += 1 + p.mListIconFrame.size() + p.mListGridFrame.size();
			for (int nPage = 0 ; nPage < pagelist.size() ; nPage++) {
				NewCalPageTemplate t = pagelist.get(nPage);
				
				// background image
				String background_Image_filename = t.getBackgroundImageName();
				File file = new File(background_fullpath + background_Image_filename);
				if (!file.exists()) {
					String background_server_path = Utils.getServer(CalendarS8_DesignUpdateActivity.this) + "download/calendar_s9/background/";
					if (!downloadInto(background_server_path, background_fullpath, background_Image_filename))
						return null;
				}
				publishProgress(4, ++downCount, allCount);

				// icon frame
				for (int i = 0 ; i < t.mListIconFrame.size() ; i++) {
					String iconfilename = t.mListIconFrame.get(i).filename;

					file = new File(icon_fullpath + iconfilename);
					if (!file.exists()) {
						String icon_server_path = Utils.getServer(CalendarS8_DesignUpdateActivity.this) + "download/calendar_s9/icon/";
						if (!downloadInto(icon_server_path, icon_fullpath, iconfilename))
							return null;
					}
					publishProgress(4, ++downCount, allCount);
				}
				
				// grid frame
				String grid_path = GlobalConst.CALENDAR_GRID_PATH;
				GlobalFunction.MakeDirectory(grid_path);
				for (int i = 0 ; i < t.mListGridFrame.size() ; i++) {
					String gridfilename = t.mListGridFrame.get(i).filename;

					file = new File(grid_path + gridfilename);
					
					if (!file.exists()) {
						String grid_server_path = Utils.getServer(CalendarS8_DesignUpdateActivity.this) + "download/calendar_s9/grid/";
						if (!downloadInto(grid_server_path, grid_path, gridfilename))
							return null;
					}
					publishProgress(4, ++downCount, allCount);
				} 
			}
			
			// The templates reach the image selection screen through this static field rather than
			// the intent; it is set before success is marked.
			CalendarS8_SelectImageActivity.mPageListTemplate = pagelist;
			this.isSuccessed = true;
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {

			// A cancelled task leaves navigation to whichever path cancelled it.
			if(isCancelled())
				return;
			
			if (this.isSuccessed) {
				txtUpdateName.setText("업데이트 완료");
				txtPercent.setText("100%");

				// The cart path opens the product maker in portrait or landscape form according to
				// the product's direction; the other path goes to image selection with the layout
				// catalogue.
				if (isFromCart) {

					Intent intent;
					if (GlobalFunction.getNewCalendarDirection(mCurCalendar.m_nProductType).equals("portrait")) {
						intent = new Intent(CalendarS8_DesignUpdateActivity.this, CalendarS8_MakeProductActivity.class);
					} else {
						intent = new Intent(CalendarS8_DesignUpdateActivity.this, CalendarS8_MakeProductLandscapeActivity.class);
					}
					intent.putExtra("Calendar", mCurCalendar);
					intent.putExtra("fromcart", true);
					startActivity(intent);
					overridePendingTransition(0, 0);
					finish();

				} else {

					Intent intent = new Intent(CalendarS8_DesignUpdateActivity.this, CalendarS8_SelectImageActivity.class);
					intent.putExtra("Calendar", mCurCalendar);
					intent.putExtra("Layout", mLayoutInfo);
					startActivity(intent);
					finish();
					overridePendingTransition(0, 0);
				}
			} else {
				// On failure the user returns to design selection for this product type, and the
				// selected thumbnails are cleared.
				Toast.makeText(CalendarS8_DesignUpdateActivity.this, "디자인 업데이트에 실패하였습니다.\n인테넷연결상태와 폰의 여유용량을 확인해주세요.", Toast.LENGTH_LONG).show();

				Intent intent = new Intent(CalendarS8_DesignUpdateActivity.this, CalendarS8_DesignSelectActivity.class);
				intent.putExtra("Product", mCurCalendar.m_nProductType);
				startActivity(intent);
				finish();
				overridePendingTransition(0, 0);

				PhotoImageContents.selectedThumbIds.clear();
			}
		}

		@Override
		protected void onProgressUpdate(Integer... values) {

			// values holds the stage code, the steps done and the stage total; the bar range is
			// reset on every update because each stage has its own total.
			mProgressBar.setMax(values[2]);
			mProgressBar.setProgress(values[1]);

			switch (values[0]) {
			case 0:
				txtUpdateName.setText("커버레이아웃 업데이트중");
				break;
			case 1:
				txtUpdateName.setText("배경템플릿 업데이트중");
				break;
			case 2:
				txtUpdateName.setText("레이아웃 업데이트중");
				break;
			case 3:
				txtUpdateName.setText("그리드 업데이트중");
				break;
			case 4:
				txtUpdateName.setText("썸네일 업데이트중");
				break;
			case 5:
				txtUpdateName.setText("업데이트 완료");
				break;
			}

			// Integer percent of the stage, rounded down: 7 of 14 shows 50%.
			int percent = values[1] * 100 / values[2];
			txtPercent.setText(percent + "%");
			txtCount.setText(values[1] + "/" + values[2]);

			// Recorded on the UI thread for mStatusChecker; any new count between two checks means
			// the download is still moving.
			checkType = (int) values[0];
			checkProcVal = (int) values[1];
		}
	}

}
