/*
 * Downloads the design assets a photo book needs (backgrounds, layouts, their thumbnails,
 * previews, shadow files and leather cover files) into local directories, while a progress bar and
 * counters show how far it has got. A DesignUpdate task does the work in phases and reports each
 * step with publishProgress. onProgressUpdate stores the latest phase and count in checkType and
 * checkProcVal. mStatusChecker reads them every mInterval milliseconds, and if neither has moved
 * it offers to restart the task. Version numbers kept in SharedPreferences decide whether files
 * already on disk are fetched again. When the task finishes, the activity either returns a result
 * to its caller or opens image selection, depending on the "fromcart" extra.
 */
package fenralix.app.dicabook;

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
import fenralix.app.general.LayoutInfo;
import fenralix.app.utils.GlobalConst;
import fenralix.app.utils.GlobalFunction;
import fenralix.app.utils.Utils;

public class DicaBookDesignUpdateActivity extends BaseActivity  {

		DicaBookInfo mCurDicaBook;
		DownloadFiles mDownloadFilesInfo;
		ProgressBar mProgressBar;
		LayoutInfo mLayoutInfo;	
		/**
		 * Holds both the per-design version keys and the per-file version entries that
		 * doInBackground writes. The entries are keyed by the file name itself.
		 */
		SharedPreferences m_pref;
		DesignUpdate update;
		TextView txtUpdateName;
		TextView txtPercent;
		TextView txtCount;
		/**
		 * Read from the "fromcart" intent extra. When true, the activity ends with setResult
		 * instead of starting another screen.
		 */
		boolean mFromCart = false;
		/**
		 * The last phase and count shown by onProgressUpdate. Only UI-thread code writes them, and
		 * mStatusChecker reads them on the main looper, so no locking is needed.
		 */
		int checkType,checkProcVal;
		Boolean checkStartFlag = false;
		/**
		 * Watchdog period in milliseconds, which is 50 seconds.
		 */
		private int mInterval = 50000;
		private Handler mHandler;
		/**
		 * Snapshot of checkType and checkProcVal from the previous check. Setting it to -1 means
		 * the first check after a (re)start can never match, because phases and counts are never
		 * negative.
		 */
		int oldCheckType,oldCheckVal;
		
		 // 진행 상태가 일정 시간 동안 바뀌지 않으면 재시도 여부를 묻는다
		 Runnable mStatusChecker = new Runnable() {
			    @Override 
			    public void run() {
			    	// The first pass runs synchronously from startRepeatingTask. Later passes come
			    	// from mHandler.postDelayed every mInterval. A prompt appears only when two
			    	// passes in a row see the same phase and count.
			    	try {
			      		if((oldCheckType == checkType)&&(checkProcVal == oldCheckVal)){
			      			final Confirm2Dlg dlg = new Confirm2Dlg(
									DicaBookDesignUpdateActivity.this,"네트워크 연결 상태가 원활하지 않습니다.\n재시도 하시겠습니까?","예","아니오");
							dlg.show();
							// Clears checkStartFlag, so the finally block below does not repost
							// while the dialog is open.
							stopRepeatingTask();
							dlg.setOnDismissListener(new DialogInterface.OnDismissListener() {

								@Override
								public void onDismiss(DialogInterface dialog) {
									// When mIsDirty is set, the stuck task is replaced by a fresh
									// one and the watchdog is rearmed. Otherwise the user is sent
									// back to design selection.
									if(dlg.mIsDirty)
									{
										runOnUiThread(new Runnable(){ 
											@Override
											public void run(){
												if(update!= null){
													if(update.getStatus() != AsyncTask.Status.FINISHED){
														update.cancel(true);
													}
												}
												// An AsyncTask instance can run only once, so a
												// retry always needs a new DesignUpdate.
												update = new DesignUpdate();
												update.execute();
												oldCheckType = -1;
												oldCheckVal = -1;
												startRepeatingTask();
											}
										});
										
									}
									else{
										Intent intent = new Intent(DicaBookDesignUpdateActivity.this, DicaBookDesignSelectActivity.class);
										startActivity(intent);
										finish();
										overridePendingTransition(0, 0);
										update.cancel(true);	
										PhotoImageContents.selectedThumbIds.clear();
									
									}
								
								}
							});
				    	}
			    	 // The snapshot is taken even when a prompt was just shown. The retry path
			    	 // overwrites it with -1 anyway.
			    	 oldCheckType = checkType;
			    	 oldCheckVal = checkProcVal;
			      	}finally {
			      		// Reposting happens only while the flag is true, so stopRepeatingTask ends
			      		// the loop even if a check is running at that moment.
			      		if(checkStartFlag){
			      			mHandler.postDelayed(mStatusChecker, mInterval);
			      		}
			      		
			        }
			    }
			  };
			
		/**
		 * The Integer progress values are always [phase, current, total]. The phase picks the
		 * label in onProgressUpdate: 1 is design items, 2 is layout groups, 4 is shadows and
		 * covers.
		 */
		private class DesignUpdate extends AsyncTask<Void, Integer,  Void> {
			/**
			 * Becomes true only after every phase has completed. A cancelled run returns null
			 * earlier and leaves it false.
			 */
			private boolean isSuccessed = false;
			boolean Design_Flag = false;
			boolean Cover_Flag = false;
			boolean Background_Flag = false;
			boolean Layout_Flag = false;

			protected void onPreExecute() {
				mProgressBar.setMax(100);
				mProgressBar.setProgress(0);
			}

			protected Void doInBackground(Void... unused) {
				
				// Gives the layout catalogue (mLayoutInfo) and the list of shadow files
				// (mDownloadFilesInfos) used by the later phases.
				DicaBookSubXmlServer dicaXml = new DicaBookSubXmlServer(DicaBookDesignUpdateActivity.this,mCurDicaBook.m_nProductType, "11");
				
				// The design version is tracked per content-and-size pair, so updating one design
				// does not mark other sizes as current.
				String KEY_DESIGN_VERSION = "DicaBookDesignVersion_" + mCurDicaBook.m_sDesign_BookContent + "_" + mCurDicaBook.m_Design.book_size;
				String KEY_LAYOUT_VERSION = "DicaBookLayoutVersion_" + mCurDicaBook.m_Design.book_size;
				String BACKGROUND_DIRECTORY = GlobalConst.DICABOOK_BACKGROUND_PATH;
				String LAYOUT_DIRECTORY = GlobalConst.DICABOOK_LAYOUT_PATH;
				String DECO_DIRECTORY = GlobalConst.DICABOOK_DECO_PATH;
				String SHADOW_DIRECTORY = GlobalConst.DICABOOK_SHADOW_PATH;
				String PREVIEW_DIRECTORY = GlobalConst.DICABOOK_PREVIEW_DIRECTORY;

				GlobalFunction.MakeDirectory(BACKGROUND_DIRECTORY);
				GlobalFunction.MakeDirectory(LAYOUT_DIRECTORY);
				GlobalFunction.MakeDirectory(DECO_DIRECTORY);
				GlobalFunction.MakeDirectory(SHADOW_DIRECTORY);
				GlobalFunction.MakeDirectory(PREVIEW_DIRECTORY);

				// A missing key reads as 0. The first run therefore sees any positive server
				// version as newer and sets the matching flag.
				int design_version = m_pref.getInt(KEY_DESIGN_VERSION, 0);
				int layout_version = m_pref.getInt(KEY_LAYOUT_VERSION, 0);

				mLayoutInfo = dicaXml.mLayoutInfo;

				mDownloadFilesInfo = dicaXml.mDownloadFilesInfos;

				// When Design_Flag is set, files already on disk are downloaded again. When it is
				// clear, only missing files are fetched.
				if (design_version < mCurDicaBook.m_Design.version)
					Design_Flag = true;

				String background_url = Utils.getServer(DicaBookDesignUpdateActivity.this) + "download/dicabook_v2/background/";
				String layout_url = Utils.getServer(DicaBookDesignUpdateActivity.this) + "download/dicabook_v2/layout/";
				String preview_url = Utils.getServer(DicaBookDesignUpdateActivity.this) + "download/dicabook_v2/preview/";
				String shadow_url = Utils.getServer(DicaBookDesignUpdateActivity.this) + "download/dicabook_v2/download/";

				ArrayList<String> bgList = new ArrayList<String>();
				ArrayList<String> layoutList = new ArrayList<String>();
				bgList.clear();
				layoutList.clear();

				int nTotalCount = 0;
				int nCurCount = 0;

				// 현재 파일 개수 구하기
				nTotalCount = mCurDicaBook.m_Design.items.size() * 5;
				if (mCurDicaBook.m_vtPageList != null) {
					nTotalCount += mCurDicaBook.m_vtPageList.size() * 2;
				}

				// 레이아웃, 배경 다운로드
				boolean fileExist = false;
				File f = null;
				String strFileName = "";
				for (DesignInfo.ConfigItemInfo itemInfo : mCurDicaBook.m_Design.items) {
					fileExist = false;

					// bgList and layoutList record the names already handled in this run, so a
					// background or layout shared by several items is fetched only once.
					for (String strTmp : bgList) {
						if (strTmp.equals(itemInfo.background_xml)) {
							fileExist = true;
							break;
						}
					}

					if (!fileExist) {
						// 배경 다운로드
						strFileName = itemInfo.background_xml;

						f = new File(BACKGROUND_DIRECTORY + strFileName);
						// isInDirectory runs before any download, so a name that resolves outside
						// the target directory is skipped but still counted.
						if (isInDirectory(BACKGROUND_DIRECTORY, strFileName) && (Design_Flag || !f.exists())) {
							Utils.downloadFile(background_url + strFileName, BACKGROUND_DIRECTORY + strFileName);
						}
						nCurCount++;
						publishProgress(1, nCurCount, nTotalCount);
						if (isCancelled())
							return null;

						// The thumbnail name is derived from the xml name, for example "a.xml"
						// becomes "a_thumb.jpg". String.replace changes every occurrence of ".xml"
						// in the name.
						strFileName = itemInfo.background_xml.replace(".xml", "_thumb.jpg");

						f = new File(BACKGROUND_DIRECTORY + strFileName);
						if (isInDirectory(BACKGROUND_DIRECTORY, strFileName) && (Design_Flag || !f.exists())) {
							Utils.downloadFile(background_url + strFileName, BACKGROUND_DIRECTORY + strFileName);
						}
						nCurCount++;
						publishProgress(1, nCurCount, nTotalCount);
						if (isCancelled())
							return null;

						bgList.add(itemInfo.background_xml);
					} else {
						// A duplicate still adds its two files to the count, so nCurCount reaches
						// nTotalCount at the end of the loop.
						nCurCount += 2;
						publishProgress(1, nCurCount, nTotalCount);
					}

					fileExist = false;
					for (String strTmp : layoutList) {
						if (strTmp.equals(itemInfo.layout_xml)) {
							fileExist = true;
							break;
						}
					}

					if (!fileExist) {
						// 레이아웃 다운로드
						strFileName = itemInfo.layout_xml;

						f = new File(LAYOUT_DIRECTORY + strFileName);
						if (isInDirectory(LAYOUT_DIRECTORY, strFileName) && (Design_Flag || !f.exists())) {
							Utils.downloadFile(layout_url + strFileName, LAYOUT_DIRECTORY + strFileName);
						}
						nCurCount++;
						publishProgress(1, nCurCount, nTotalCount);
						if (isCancelled())
							return null;

						strFileName = itemInfo.layout_xml.replace(".xml", "_thumb.jpg");

						f = new File(LAYOUT_DIRECTORY + strFileName);
						if (isInDirectory(LAYOUT_DIRECTORY, strFileName) && (Design_Flag || !f.exists())) {
							Utils.downloadFile(layout_url + strFileName, LAYOUT_DIRECTORY + strFileName);
						}
						nCurCount++;
						publishProgress(1, nCurCount, nTotalCount);
						if (isCancelled())
							return null;

						layoutList.add(itemInfo.layout_xml);
					} else {
						nCurCount += 2;
						publishProgress(1, nCurCount, nTotalCount);
					}

					// 미리보기 다운로드
					strFileName = itemInfo.thumb;

					f = new File(PREVIEW_DIRECTORY + strFileName);
					if (isInDirectory(PREVIEW_DIRECTORY, strFileName) && (Design_Flag || !f.exists())) {

						Utils.downloadFile(preview_url + strFileName, PREVIEW_DIRECTORY + strFileName);

					}
					nCurCount++;
					publishProgress(1, nCurCount, nTotalCount);
					if (isCancelled())
						return null;
				}

				// Page files are fetched only when missing. Design_Flag plays no part here. This
				// loop does not check isCancelled; the next check comes in the layout phase.
				if (mCurDicaBook.m_vtPageList != null) {
					// 페이지별 배경, 레이아웃 다운로드
					for (DicaBookPage pageInfo : mCurDicaBook.m_vtPageList) {
						// in background
						strFileName = pageInfo.backgroundXml;
						f = new File(BACKGROUND_DIRECTORY + strFileName);
						if (isInDirectory(BACKGROUND_DIRECTORY, strFileName) && !f.exists()) {

							Utils.downloadFile(background_url + strFileName, BACKGROUND_DIRECTORY + strFileName);

						}
						nCurCount++;
						publishProgress(1, nCurCount, nTotalCount);

						// in layout
						strFileName = pageInfo.layoutXml;
						f = new File(LAYOUT_DIRECTORY + strFileName);
						if (isInDirectory(LAYOUT_DIRECTORY, strFileName) && !f.exists()) {

							Utils.downloadFile(layout_url + strFileName, LAYOUT_DIRECTORY + strFileName);

						}
						nCurCount++;
						publishProgress(1, nCurCount, nTotalCount);

					}
				}

				// Layout_Flag works like Design_Flag, but it compares against the catalogue
				// version from mLayoutInfo.
				if (layout_version < mLayoutInfo.version)
					Layout_Flag = true;

				// Each phase restarts its counters, so the bar fills from zero again with a new
				// maximum.
				nTotalCount = 0;
				nCurCount = 0;

				for (LayoutInfo.Group group : mLayoutInfo.group) {
					nTotalCount += group.items.size() * 2;
				}

				for (LayoutInfo.Group group : mLayoutInfo.group) {
					for (LayoutInfo.item item : group.items) {
						strFileName = item.xml;
						f = new File(LAYOUT_DIRECTORY + strFileName);
						if (isInDirectory(LAYOUT_DIRECTORY, strFileName) && (Layout_Flag || !f.exists())) {

							Utils.downloadFile(layout_url + strFileName, LAYOUT_DIRECTORY + strFileName);

						}
						nCurCount++;
						publishProgress(2, nCurCount, nTotalCount);
						if (isCancelled())
							return null;

						strFileName = item.thumb;
						f = new File(LAYOUT_DIRECTORY + strFileName);
						if (isInDirectory(LAYOUT_DIRECTORY, strFileName) && (Layout_Flag || !f.exists())) {

							Utils.downloadFile(layout_url + strFileName, LAYOUT_DIRECTORY + strFileName);

						}
						nCurCount++;
						publishProgress(2, nCurCount, nTotalCount);
						if (isCancelled())
							return null;

					}
				}

				nTotalCount = 0;
				nCurCount = 0;

				int nTotalShadowCount = mDownloadFilesInfo.files.size();
				int nCurShadowCount = 0;

				for (int i = 0; i < nTotalShadowCount; i++) {
					// 그림자 다운로드
					strFileName = mDownloadFilesInfo.files.get(i).name;

					f = new File(SHADOW_DIRECTORY + strFileName);
					// Each shadow file carries its own version, stored under its file name. The
					// stored version is updated right after each download, so an interrupted run
					// does not fetch again the files it already refreshed.
					if (isInDirectory(SHADOW_DIRECTORY, strFileName) && (m_pref.getInt(strFileName, 0) < mDownloadFilesInfo.files.get(i).version || !f.exists())) {

						Utils.downloadFile(shadow_url + strFileName, SHADOW_DIRECTORY + strFileName);
						SharedPreferences.Editor editor = m_pref.edit();
						editor.putInt(strFileName, mDownloadFilesInfo.files.get(i).version);
						editor.commit();
					}
					nCurShadowCount++;
					publishProgress(4, nCurShadowCount, nTotalShadowCount);
					if (isCancelled())
						return null;
				}
				
				
				//leather Type 세팅부분.
				DicaBookDesignServerXML dicaDesignXml = new DicaBookDesignServerXML(DicaBookDesignUpdateActivity.this,mCurDicaBook.m_nProductType);		
			
				// Two files (xml and thumbnail) are counted per cover, whether or not a size match
				// is found.
				nTotalCount = dicaDesignXml.mLeatherCoverInfo.cover_infos.size() * 2;
				nCurCount = 0;
				
				// 맞는 크기가 없으면 해당 커버는 건너뛴다
				String coverName = null;
				for (int i = 0; i < dicaDesignXml.mLeatherCoverInfo.cover_infos.size(); i++) {
					LeatherCover.Cover_Info cover = dicaDesignXml.mLeatherCoverInfo.cover_infos.get(i);
					coverName = null;
					// The first size entry whose text contains the product size wins. If none
					// matches, coverName stays null and the cover is skipped.
					for(LeatherCover.Size_Info sInfo : cover.size_infos){
						String strSize = GlobalFunction.getDicaBookSize(mCurDicaBook.m_nProductType);
						if(sInfo.size.contains(strSize)){			
							coverName = sInfo.xml;
							break;
						}
					}
					
					f = new File(BACKGROUND_DIRECTORY + coverName );
					// The null check comes first, which skips covers that have no matching size.
					// Every cover file is compared against the single version of the whole cover
					// catalogue.
					if (coverName != null && isInDirectory(BACKGROUND_DIRECTORY, coverName) && (m_pref.getInt(coverName, 0) < dicaDesignXml.mLeatherCoverInfo.version|| !f.exists())) {

						// Cover files are fetched from the layout URL but saved under the
						// background directory.
						Utils.downloadFile(layout_url + coverName, BACKGROUND_DIRECTORY + coverName);
						SharedPreferences.Editor editor = m_pref.edit();
						editor.putInt(coverName, dicaDesignXml.mLeatherCoverInfo.version);
						editor.commit();
					}
					
					nCurCount++;
					publishProgress(4, nCurCount, nTotalCount);
					if (isCancelled())
						return null;
					
					
					
					for(LeatherCover.Size_Info sInfo : cover.size_infos){
						String strSize = GlobalFunction.getDicaBookSize(mCurDicaBook.m_nProductType);
						if(sInfo.size.contains(strSize)){			
							coverName = sInfo.xml_thumb;
							break;
						}
					}
					
					f = new File(BACKGROUND_DIRECTORY + coverName );
					if (coverName != null && isInDirectory(BACKGROUND_DIRECTORY, coverName) && (m_pref.getInt(coverName, 0) < dicaDesignXml.mLeatherCoverInfo.version|| !f.exists())) {

						Utils.downloadFile(layout_url + coverName, BACKGROUND_DIRECTORY + coverName);
						SharedPreferences.Editor editor = m_pref.edit();
						editor.putInt(coverName, dicaDesignXml.mLeatherCoverInfo.version);
						editor.commit();
					}
					
					nCurCount++;
					publishProgress(4, nCurCount, nTotalCount);
					if (isCancelled())
						return null;
					
				}

				// The design and layout versions are written only after all phases finish. A run
				// cut short keeps the old versions, so the next run forces a full refresh again.
				SharedPreferences.Editor editor = m_pref.edit();

				if (Design_Flag)
					editor.putInt(KEY_DESIGN_VERSION, mCurDicaBook.m_Design.version);
				if (Layout_Flag)
					editor.putInt(KEY_LAYOUT_VERSION, mLayoutInfo.version);

				editor.commit();

				isSuccessed = true;

				return null;
			}

			/**
			 * Ends the activity in every branch. On success without the cart flag, it builds the
			 * page template before handing the book and layout catalogue to image selection.
			 */
			protected void onPostExecute(Void unused) {
				if (isCancelled())
					return;

				if (isSuccessed) {
					txtUpdateName.setText("업데이트 완료");
					txtPercent.setText("100%");
					if (mFromCart) {
						setResult(RESULT_OK);
						finish();
					} else {
						// Stores the template in a static field of DicaBookSelectImageActivity
						// rather than in the intent.
						DicaBookSelectImageActivity.mPageListTemplate = mCurDicaBook.initDicaBook(DicaBookDesignUpdateActivity.this,true);
						Intent intent = new Intent(DicaBookDesignUpdateActivity.this, DicaBookSelectImageActivity.class);
						intent.putExtra("DicaBook", mCurDicaBook);
						intent.putExtra("Layout", mLayoutInfo);
						startActivity(intent);
						finish();
						overridePendingTransition(0, 0);
					}
				} else {
					Toast.makeText(DicaBookDesignUpdateActivity.this, "디자인 업데이트에 실패하였습니다.\n인테넷연결상태와 폰의 여유용량을 확인해주세요.", Toast.LENGTH_LONG).show();
					// On failure, a caller that started this screen from the cart gets
					// RESULT_CANCELED. Any other caller is sent back to design selection and the
					// selected thumbnails are cleared.
					if (mFromCart) {
						setResult(RESULT_CANCELED);
						finish();
					} else {
						Intent intent = new Intent(DicaBookDesignUpdateActivity.this, DicaBookDesignSelectActivity.class);
						startActivity(intent);
						finish();
						overridePendingTransition(0, 0);
						PhotoImageContents.selectedThumbIds.clear();
					}
				}
			}

			protected void onProgressUpdate(Integer... progress) {
				// The maximum is set on every update because each phase publishes a different
				// total.
				mProgressBar.setMax(progress[2]);
				mProgressBar.setProgress(progress[1]);
				switch (progress[0]) {
				case 0:
					txtUpdateName.setText("커버레이아웃 업데이트중");
					break;
				case 1:
					txtUpdateName.setText("디자인템플릿 업데이트중");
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

				// Integer percent, rounded down. For example, 7 of 35 gives 700/35 = 20%. The
				// total is at least 1 whenever this runs, because every publishProgress call sits
				// inside a loop that has already counted its item.
				int nPercent = progress[1] * 100 / progress[2];
				txtPercent.setText(nPercent + "%");
				txtCount.setText(progress[1] + "/" + progress[2]);
				// Feeds the watchdog. Any advance in phase or count between two checks counts as
				// progress.
				checkType = progress[0];
				checkProcVal = progress[1];
				
				
			}
		}

		public void onCreate(Bundle icicle) {
			super.onCreate(icicle);
			requestWindowFeature(Window.FEATURE_NO_TITLE);
			getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
			setContentView(R.layout.design_update);

			// Version numbers survive restarts in this private preferences file.
			m_pref = getSharedPreferences("fenralix_photo", MODE_PRIVATE);
			mCurDicaBook = (DicaBookInfo) getIntent().getSerializableExtra("DicaBook");
			mFromCart = getIntent().getBooleanExtra("fromcart", false);

			txtUpdateName = (TextView) findViewById(R.id.txtUpdateName);
			txtPercent = (TextView) findViewById(R.id.txtPercent);
			txtCount = (TextView) findViewById(R.id.txtCount);
			mProgressBar = (ProgressBar) findViewById(R.id.progressBar);

			// The watchdog starts right after the task. mHandler must exist before
			// startRepeatingTask, because the checker's finally block posts to it.
			update = new DesignUpdate();
			update.execute();
			
			oldCheckType = -1;
			oldCheckVal = -1;
			checkStartFlag = true;
			mHandler = new Handler();
			startRepeatingTask();
		}

		

		@Override
		public void onDestroy() {
			super.onDestroy();
			// Stopping the watchdog and cancelling the task keeps either one from acting on a
			// destroyed activity.
			stopRepeatingTask();
			if(update != null)
				update.cancel(true);

		}
		/**
		 * Sets the flag first so the immediate synchronous pass reschedules itself.
		 */
		void startRepeatingTask() {
			checkStartFlag = true;
		    mStatusChecker.run(); 
		}
		
		void stopRepeatingTask() {
			// Removes any pending pass and clears the flag, so a pass already running does not
			// post another.
			mHandler.removeCallbacks(mStatusChecker);
			checkStartFlag =false;
		}

		/**
		 * Compares canonical paths, which resolve ".." and symbolic links. For example, directory
		 * "/d/bg/" with "../x.xml" resolves to "/d/x.xml", which does not start with "/d/bg/", so
		 * it returns false. Appending the separator to the base also rejects "/d/bgx" and the
		 * directory itself. If the path cannot be resolved, the answer is false and the file is
		 * skipped.
		 */
		private static boolean isInDirectory(String directory, String fileName) {
			try {
				String base = new File(directory).getCanonicalPath();
				String target = new File(directory + fileName).getCanonicalPath();
				return target.startsWith(base + File.separator);
			} catch (IOException e) {
				return false;
			}
		}
		

		@Override
		public void onBackPressed() {
			final Confirm2Dlg dlg = new Confirm2Dlg(
					DicaBookDesignUpdateActivity.this,"업데이트를 취소하고\n디자인 선택으로 이동하시겠습니까?","예","아니오");
			dlg.show();
			dlg.setOnDismissListener(new DialogInterface.OnDismissListener() {

				@Override
				public void onDismiss(DialogInterface dialog) {
					Confirm2Dlg dlg = (Confirm2Dlg) dialog;
					if(dlg.mIsDirty)
					{
						Intent intent = new Intent(DicaBookDesignUpdateActivity.this, DicaBookDesignSelectActivity.class);
						startActivity(intent);
						finish();
						overridePendingTransition(0, 0);
						update.cancel(true);	
						PhotoImageContents.selectedThumbIds.clear();
					}
				}
			});
		}   

	}
