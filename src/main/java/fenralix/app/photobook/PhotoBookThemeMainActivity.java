/*
 * Shows the themes available for one photobook cover size, lets the user download or update a
 * theme, and passes the chosen theme on. In new-book mode the theme goes to the photo selection
 * screen; otherwise it goes back to the caller as a result. On resume a Handler waits until the
 * display has a width, then TaskThemeListLoad merges server and database theme lists off the UI
 * thread, and ArrangeTheme sorts them and splits them into one list per category. ThemeAdapter
 * draws the selected category and starts one TaskThemeDownload per tapped theme; mCurDownloadCnt
 * and mCurDownloadList track running downloads so that leaving or choosing a theme can first ask
 * to cancel them. The status field on each ThemeInfo drives the row buttons: 0 use, 1 update, 3
 * download, 5 downloading.
 */
package fenralix.app.photobook;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.squareup.picasso.Picasso;
import com.squareup.picasso.Transformation;

import java.io.File;
import java.util.ArrayList;

import fenralix.app.BaseActivity;
import fenralix.app.R;
import fenralix.app.data.PageImageDownload;
import fenralix.app.data.PhotoBook;
import fenralix.app.data.PhotoImageContents;
import fenralix.app.data.ThemeCategoryInfo;
import fenralix.app.data.ThemeInfo;
import fenralix.app.db.ThemeDbAdapter;
import fenralix.app.dialog.ConfirmDlg;
import fenralix.app.dialog.LoadingDialog;
import fenralix.app.download.ThemeServerXML;
import fenralix.app.utils.GlobalConst;
import fenralix.app.utils.GlobalFunction;
import fenralix.app.utils.Utils;

/**
 * Handles its own back and settings buttons; category items and list rows use anonymous listeners
 * set up while binding.
 */
public class PhotoBookThemeMainActivity extends BaseActivity implements View.OnClickListener {
	/**
	 * Request code for PhotoBookThemeDetailActivity; its OK result either starts a new book or
	 * returns the theme to the caller.
	 */
	private static final int REQUEST_CODE_FOR_THEME_DETAIL  = 10;
	/**
	 * Request code for PhotoSelectMainActivity; its result carries the filled PhotoBook on to
	 * PhotoBookCoverActivity.
	 */
	private static final int REQ_CODE_SELECT_MAIN = 11;

	private static final String SCREEN_LABEL = "포토북 테마선택";
	
    /**
     * Compared against ThemeInfo.path to show the selection marker on a row; the value "-1" means
     * a new book is being made.
     */
    String mSelThemeName;
    /**
     * Index of the category on screen; it indexes mThemeCategoryInfos and mThemeInfosByCategory
     * alike, so both must keep the same length and order.
     */
    int mSelThemeCategory;
    
    LinearLayout layoutCategory;
    ListView listView;
	
    /**
     * Built only in new-book mode when a theme is chosen, then sent to photo selection and
     * received back from it.
     */
    private PhotoBook mCurPhotoBook;

    ThemeAdapter themeAdapter;

	/**
	 * Working list that ArrangeTheme sorts. It is reassigned to the same object as
	 * mThemeTotalInfos or mThemeLocalInfos, so sorting it reorders that list in place.
	 */
	ArrayList<ThemeInfo> mThemeInfos = new ArrayList<ThemeInfo>();

	/**
	 * Merged server and database themes, set at the end of TaskThemeListLoad and listed when local
	 * mode is off.
	 */
	ArrayList<ThemeInfo> mThemeTotalInfos = new ArrayList<ThemeInfo>();
	/**
	 * Themes read from the database for the current cover size; ArrangeTheme rereads them on every
	 * call.
	 */
	ArrayList<ThemeInfo> mThemeLocalInfos = new ArrayList<ThemeInfo>();

	/**
	 * Every theme the server reported, not only the ones for this size; after a download, each
	 * entry sharing the theme's path is marked installed.
	 */
	ArrayList<ThemeInfo> mAllServerThemeInfos = new ArrayList<ThemeInfo>();
	ArrayList<ThemeCategoryInfo> mThemeCategoryInfos = new ArrayList<ThemeCategoryInfo>();
	
	/**
	 * One list per category, index-aligned with mThemeCategoryInfos. A theme goes into the list
	 * whose category code equals its own and into none if no code matches.
	 */
	ArrayList<ArrayList<ThemeInfo>> mThemeInfosByCategory = new ArrayList<ArrayList<ThemeInfo>>();
	
    /**
     * Download tasks that have started and not ended; each removes itself when it finishes or is
     * cancelled.
     */
    ArrayList<TaskThemeDownload> mCurDownloadList = new ArrayList<TaskThemeDownload>();

    /**
     * True when mSelThemeName is "-1": choosing a theme then starts photo selection instead of
     * returning a result.
     */
    boolean is_NEWMAKE;
    /**
     * Sort key chosen in the settings dialog: the hot value when true, otherwise the id, in both
     * cases largest first.
     */
    boolean isHotMode = true;
    /**
     * When true, only themes found in the database are listed, so server-only themes are hidden.
     */
    boolean isLocalMode = false;
	/**
	 * Raised in TaskThemeDownload.onPreExecute and lowered when the task ends; above zero, leaving
	 * or using a theme asks before cancelling.
	 */
	int mCurDownloadCnt = 0;
	
	/**
	 * Size text from getPhotoBookSize, compared with values such as "6x6" or "10x10" when choosing
	 * preview URLs and update rules.
	 */
	String coverSize = "";
	/**
	 * Cover kind from the intent, 3 when absent. It is also the index into
	 * GlobalConst.PHOTOBOOK_PHOTOCNT, so it must lie inside that array.
	 */
	int nCoversize = 3;
	/**
	 * Type text from getPhotoBookType. "H" picks the first pair of preview images, and it is
	 * joined to coverSize for checks such as "6x6H".
	 */
	String coverType = "";
		
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        setContentView(R.layout.photobook_theme_main);
               
        // 커버 종류(nCoversize)로부터 커버 타입과 사이즈를 구한다.
    	nCoversize = getIntent().getIntExtra("CoverSize", 3);
    	coverType = GlobalFunction.getPhotoBookType(nCoversize);
    	coverSize = GlobalFunction.getPhotoBookSize(nCoversize);
    	
    	mSelThemeName = getIntent().getStringExtra("themeName");
    	// Only the exact text "-1" selects new-book mode; any other value is treated as the path
    	// of the theme in use.
    	if(mSelThemeName.equals("-1")) {
    		is_NEWMAKE = true;
    	} else {
    		is_NEWMAKE = false;
    	}
    	
		findViewById(R.id.btn_setting).setOnClickListener(this);
		findViewById(R.id.btnBack).setOnClickListener(this);
		layoutCategory = (LinearLayout)findViewById(R.id.layoutCategory);
		// Starts on the first category; initCategory and the adapter both read this index.
		mSelThemeCategory = 0;

		listView = (ListView)findViewById(R.id.layoutList);
		// The adapter starts empty: getCount gives 0 until the list load fills
		// mThemeInfosByCategory.
		themeAdapter = new ThemeAdapter();
		listView.setAdapter(themeAdapter);
    }

    @Override
    public void onStart() {
    	super.onStart();
    }

    @Override
    public void onResume() {
		super.onResume();
		
		// Loads only while either list is empty, so returning from the detail or photo screens
		// keeps the current lists. If the server gives no categories, every resume loads again.
		if(mThemeInfos.size() == 0 || mThemeCategoryInfos.size() == 0) {
			mhandler.sendEmptyMessage(0);
		}
    }
	
	/**
	 * Message 0 starts the theme load, but only once the window reports a display width above
	 * zero; the preview Transformation sizes images from that width.
	 */
	private Handler mhandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {

			// Until the width is known the handler re-posts itself every 100 ms, so two failed
			// checks delay the load by about 200 ms.
			if (getWindowManager().getDefaultDisplay().getWidth() <= 0) {
				mhandler.sendEmptyMessageDelayed(0, 100);
			} else {
				// Drops any other queued 0 messages so that this pass starts a single
				// TaskThemeListLoad.
				mhandler.removeMessages(0);
				new TaskThemeListLoad().execute();
			}
		};
	};

	/**
	 * Rebuilds the category strip from mThemeCategoryInfos, one inflated item per category, each
	 * tagged with its index.
	 */
	void initCategory() {
		layoutCategory.removeAllViews();
		for(int i = 0; i < mThemeCategoryInfos.size(); i++) {
			View v = new View(this);
			LayoutInflater inflater = (LayoutInflater)getSystemService(Context.LAYOUT_INFLATER_SERVICE); 
			v = inflater.inflate(R.layout.photobook_theme_category_item, null);

			ThemeCategoryInfo themeCategoryInfo = mThemeCategoryInfos.get(i);
			// The selected category shows its btn_out image and every other one btn_on; the click
			// handler below applies the same rule when the selection changes.
			if(i == mSelThemeCategory) {
				imageLoader.displayImage(themeCategoryInfo.btn_out, ((ImageView) v.findViewById(R.id.txtImg)),
						options);
			} else {
				imageLoader.displayImage(themeCategoryInfo.btn_on, ((ImageView) v.findViewById(R.id.txtImg)),
						options);
			}
			
			// Captured for the click handler, which walks the strip's children by index, so child
			// i must stay matched to mThemeCategoryInfos entry i.
			final ViewGroup parentLayout = layoutCategory;
			v.setTag(i);		
			v.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					// The tag set above gives the category index; tapping the third item sets
					// mSelThemeCategory to 2.
					int nID = (Integer)v.getTag();
					mSelThemeCategory = nID;
					
					ThemeCategoryInfo themeCategoryInfo = mThemeCategoryInfos.get(nID);
					imageLoader.displayImage(themeCategoryInfo.btn_out, ((ImageView) v
									.findViewById(R.id.txtImg)), options);
					for (int i = 0; i < parentLayout.getChildCount(); i++) {
						if (nID == i)
							continue;
						View a = parentLayout.getChildAt(i);
						themeCategoryInfo = mThemeCategoryInfos.get(i);

						imageLoader.displayImage(themeCategoryInfo.btn_on, ((ImageView) a
										.findViewById(R.id.txtImg)), options);
					}
					
					// getCount and getView read mSelThemeCategory, so changing the index and
					// notifying is enough to show the new category; the adapter is then attached
					// again.
					themeAdapter.notifyDataSetChanged();
					listView.setAdapter(themeAdapter);
				}
			});
		
			layoutCategory.addView(v);
		}		
	}
	
	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.btnBack) {
			doBackProcess();
		} else if (v.getId() == R.id.btn_setting) {
			// The dialog starts with the current modes and is read back on dismiss, so the values
			// apply even when nothing was changed.
			final DlgThemeSetting dlgThemeSetting = new DlgThemeSetting(this);
 		   dlgThemeSetting.isHot = isHotMode;
 		  dlgThemeSetting.isLocal = isLocalMode;
 		   dlgThemeSetting.show();
		   dlgThemeSetting.setOnDismissListener(new DialogInterface.OnDismissListener() {
	           @Override
	           public void onDismiss(DialogInterface dialog) {
	        	   DlgThemeSetting dlgSetting = (DlgThemeSetting) dialog;
	        	   isHotMode = dlgSetting.isHot;
	        	   isLocalMode = dlgSetting.isLocal;
	        	   
	        	   // Re-sorts and regroups with the new modes before the list is redrawn.
	        	   ArrangeTheme(isHotMode, isLocalMode);
	               runOnUiThread(new Runnable() {
	                   @Override
	                   public void run() {
	                	   themeAdapter.notifyDataSetChanged();	            	   
	                   }
	               });
	           }               
	       });  	  	   	   	
		}
	}

	@Override
	public void onBackPressed() {
		doBackProcess();
	}
	
	/**
	 * Leaves at once unless downloads are running. In that case it asks first, and only a dialog
	 * that ends with mIsDirty set cancels the downloads and closes; any other dismissal keeps the
	 * screen and the downloads.
	 */
	private void doBackProcess() {
		if (mCurDownloadCnt > 0) {
			final ConfirmDlg dlg = new ConfirmDlg(this,
					"다운로드중인 디자인이 있습니다.\n다운로드를 취소하시겠습니까?");
			dlg.show();
			dlg.setOnDismissListener(new DialogInterface.OnDismissListener() {
				@Override
				public void onDismiss(DialogInterface dialog) {
					if (!((ConfirmDlg) dialog).mIsDirty)
						return;
					cancelDownloads();
					finish();
				}
			});
		} else {
			finish();
		}
	}
	
	/**
	 * cancel(true) asks each task to stop; doInBackground checks isCancelled between files, and
	 * AsyncTask then calls onCancelled, which restores the row status and lowers the counter.
	 */
	private void cancelDownloads() {
		for (TaskThemeDownload task : mCurDownloadList) {
			if (task.isCancelled())
				continue;
			task.cancel(true);
		}
	}    
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode,
			Intent intentData) {
		super.onActivityResult(requestCode, resultCode, intentData);
		// Any result other than RESULT_OK leaves the screen as it is.
		if (resultCode != RESULT_OK)
			return;
		
		if (requestCode == REQUEST_CODE_FOR_THEME_DETAIL) {
			// theme is the ThemeInfo the detail screen returned; it decides what the new book or
			// the caller receives.
			int pos = intentData.getIntExtra("POS", 0);
			ThemeInfo themeInfo = (ThemeInfo) intentData.getSerializableExtra("theme");
			boolean isChanged = intentData.getBooleanExtra("changed", false);
	    	if(resultCode == RESULT_OK) {
	    		// New-book mode builds a fresh PhotoBook from the chosen theme; the same steps
	    		// appear in the row's use button.
	    		if(is_NEWMAKE) {
					mCurPhotoBook = new PhotoBook();
					mCurPhotoBook.m_nCoverType = nCoversize;
					// The page count comes from PHOTOBOOK_PHOTOCNT at index nCoversize, while the
					// photo count is the theme's img_count.
					mCurPhotoBook.m_nPhotoPageCnt = GlobalConst.PHOTOBOOK_PHOTOCNT[nCoversize];
					mCurPhotoBook.m_nPhotoCnt = themeInfo.img_count; 
					mCurPhotoBook.m_sThemeName = themeInfo.path;
					mCurPhotoBook.m_isLocal = themeInfo.islocal;
					mCurPhotoBook.coverThemeName = themeInfo.path;
					mCurPhotoBook.coverIsLocal = themeInfo.islocal;
					
					// Clears the shared selection so that photo selection starts with nothing
					// chosen.
					PhotoImageContents.selectedThumbIds.clear();
					Intent intent = new Intent(this, PhotoSelectMainActivity.class);
					intent.putExtra("PHOTO_BOOK", mCurPhotoBook);
					intent.putExtra("NEW_MAKE", is_NEWMAKE);
					startActivityForResult(intent, REQ_CODE_SELECT_MAIN);
	    		} else {
					// Editing mode returns the theme path, islocal and display name to the caller
					// and closes without an animation.
					Intent intent = new Intent();
					intent.putExtra("themename", themeInfo.path);
					intent.putExtra("islocal", themeInfo.islocal);
					intent.putExtra("strthemename", themeInfo.name);
					setResult(RESULT_OK, intent);
					finish();
					overridePendingTransition(0, 0);				
	    		}
	    	} else {
	    		if(isChanged) {
		    		mThemeInfosByCategory.get(mSelThemeCategory).set(pos, themeInfo);
		           runOnUiThread(new Runnable() {
		               @Override
		               public void run() {
		            	   themeAdapter.notifyDataSetChanged();	            	   
		               }
		           });	    			
	    		}
	    	}
		} else if (requestCode == REQ_CODE_SELECT_MAIN) {
			// Photo selection returns the PhotoBook it filled. It is passed to the cover screen
			// and this screen closes, so back from the cover screen does not come here.
			mCurPhotoBook = (PhotoBook) intentData.getSerializableExtra("PHOTO_BOOK");
			Intent intent = new Intent(this, PhotoBookCoverActivity.class);
			intent.putExtra("PHOTO_BOOK", mCurPhotoBook);
			intent.putExtra("NEW_MAKE", is_NEWMAKE);
			startActivity(intent);
			finish();
			overridePendingTransition(0, 0);
		}
	}
	
	/**
	 * Reloads database themes, picks the local or merged list, sorts it in place largest first,
	 * then regroups it by category into mThemeInfosByCategory.
	 */
	private void ArrangeTheme(boolean isHot, boolean isLocal) {
		ThemeDbAdapter db = null;
		db = new ThemeDbAdapter(this);
		db.open();
		mThemeLocalInfos = db.getLocalThemeList(nCoversize);
		db.close();	

		if (isLocal) {
			// The assignment shares the list rather than copying it, so the sort below also
			// reorders mThemeLocalInfos or mThemeTotalInfos.
			mThemeInfos = mThemeLocalInfos;
		} else {
			mThemeInfos = mThemeTotalInfos;
		}

		int maxHot = 0;
		int maxIdx = 0;
		// Selection sort: each pass finds the largest hot value from i onward and swaps it to i.
		// Hot values [2, 5, 3] become [5, 2, 3] after pass 0 and [5, 3, 2] after pass 1. Only a
		// strictly larger value moves maxIdx, so among equal values the first one found is taken.
		if (isHot) {
			for (int i = 0; i < mThemeInfos.size(); i++) {
				int curHot = mThemeInfos.get(i).hot;
				maxHot = curHot;
				maxIdx = i;
				for (int j = i + 1; j < mThemeInfos.size(); j++) {
					if (maxHot < mThemeInfos.get(j).hot) {
						maxHot = mThemeInfos.get(j).hot;
						maxIdx = j;
					}
				}
				ThemeInfo temp = mThemeInfos.get(i);
				ThemeInfo temp2 = mThemeInfos.get(maxIdx);
				mThemeInfos.set(i, temp2);
				// When maxIdx equals i, both set calls write the same element back and the order
				// is unchanged.
				mThemeInfos.set(maxIdx, temp);
			}
		} else {
			// The same selection sort keyed on id, so ids [4, 9, 7] end as [9, 7, 4].
			for (int i = 0; i < mThemeInfos.size(); i++) {
				int curID = mThemeInfos.get(i).id;
				maxHot = curID;
				maxIdx = i;
				for (int j = i + 1; j < mThemeInfos.size(); j++) {
					if (maxHot < mThemeInfos.get(j).id) {
						maxHot = mThemeInfos.get(j).id;
						maxIdx = j;
					}
				}
				ThemeInfo temp = mThemeInfos.get(i);
				ThemeInfo temp2 = mThemeInfos.get(maxIdx);
				mThemeInfos.set(i, temp2);
				mThemeInfos.set(maxIdx, temp);
			}
		}

		// Clears and refills the same list object. TaskThemeListLoad assigns its own list first,
		// so that is the list refilled here.
		mThemeInfosByCategory.clear();
		for(int i = 0; i < mThemeCategoryInfos.size(); i++) {
			ThemeCategoryInfo themeCategoryInfo = mThemeCategoryInfos.get(i);

			ArrayList<ThemeInfo> arrList = new ArrayList<ThemeInfo>();
			for(int j = 0; j < mThemeInfos.size(); j++) {
				ThemeInfo themeTempInfo = mThemeInfos.get(j);
				// The codes must be equal strings; a theme whose category_code matches no category
				// appears in no tab.
				if(themeCategoryInfo.code.equals(themeTempInfo.category_code))
					arrList.add(themeTempInfo);
			}
			mThemeInfosByCategory.add(arrList);
		}
	}

	/**
	 * Downloads url to localPath and tells whether a file was left there. A download that failed
	 * (no network, or a file the server does not have) gives false. The theme
	 * detail screen and the update dialog take it too.
	 */
	static boolean downloadInto(String url, String localPath) {
		// The download's own result is not used; the outcome is judged only by the file left on
		// disk.
		Utils.downloadFile(url, localPath);
		// File.length returns 0 for a file that does not exist, so a missing file and an empty
		// file both give false.
		return new File(localPath).length() > 0;
	}

	/**
	 * Downloads one theme's files. onPreExecute picks the theme and sizes the bar, doInBackground
	 * fetches the files and sets success, and onPostExecute or onCancelled settles the status,
	 * counter and list. The caller must set pos, prevStatus and progress before execute.
	 */
	private class TaskThemeDownload extends AsyncTask<Void, Integer, Void> {
		ThemeInfo themeInfo;
		/**
		 * Bar of the row that was tapped; it is only reset and sized here, since the row may show
		 * another theme later.
		 */
		public ProgressBar progress;
		/**
		 * Position in the category list on screen when execute is called; onPreExecute turns it
		 * into a ThemeInfo.
		 */
		public int pos = 0;
		/**
		 * Status before the tap, 1 or 3 from the adapter's check, restored on failure or cancel.
		 */
		public int prevStatus = 0;
		/**
		 * Kept so that onProgressUpdate can apply the same max to whichever row currently shows
		 * this theme.
		 */
		int progressMax = 0;
		/**
		 * Steps finished. It reaches 45 for type 68, or 62 for types 66, 88, 1010 and 1212, when
		 * every file succeeds.
		 */
		public int cur = 0;

		/**
		 * Set only after the last step of doInBackground; any early return leaves it false.
		 */
		private boolean success = false;

		@Override
		public void onPreExecute() {
			// Reads the category on screen, so pos must index that category's list; the adapter
			// executes the task directly in the tap handler.
			themeInfo = (ThemeInfo) mThemeInfosByCategory.get(mSelThemeCategory).get(pos);
			// Incremented here and decremented in onPostExecute or onCancelled, so the counter
			// tracks tasks that have started but not yet finished.
			mCurDownloadCnt++;

			File folder;
			// mkdir creates one level only, so THEME_DOWNLOAD_DIR must already exist, and the
			// theme folder is made before its xml subfolder.
			folder = new File(GlobalConst.THEME_DOWNLOAD_DIR + "/" + themeInfo.path);
			if (!folder.isDirectory()) {
				folder.mkdir();
			}
			folder = new File(GlobalConst.THEME_DOWNLOAD_DIR + "/"
					+ themeInfo.path + "/" + "xml");
			if (!folder.isDirectory()) {
				folder.mkdir();
			}

			progress.setProgress(0);
			// The max equals the number of publishProgress calls. For type 68, ten named XML files
			// at 2 steps each give 20, eleven pages at 2 each give 22, and three shadow images
			// give 3, totalling 45. For the other types, nineteen named XML files give 38, two
			// shadows give 2 and eleven pages give 22, totalling 62.
			if (themeInfo.type == 68) {
				progress.setMax(45);
			} else if (themeInfo.type == 66
					|| themeInfo.type == 88
					|| themeInfo.type == 1010
					|| themeInfo.type == 1212) {

				progress.setMax(62);
			}
			// For any other type the bar keeps its earlier max, and doInBackground downloads
			// nothing and reports success.
			progressMax = progress.getMax();
			cur = 0;
		}

		@Override
		public void onPostExecute(Void result) {
			// Every entry in mAllServerThemeInfos with the same path is written to the database as
			// installed: status 0, islocal 2 and islocaltwin 2.
			if (success) {
				Log.d("TEST", "count="+cur);
				ArrayList<ThemeInfo> themeInfos = new ArrayList<ThemeInfo>();
				themeInfos = GlobalFunction.getSamePathTheme(themeInfo, mAllServerThemeInfos);
				ThemeDbAdapter db = null;
				db = new ThemeDbAdapter(PhotoBookThemeMainActivity.this);
				db.open();
				for(ThemeInfo themeinfo : themeInfos) {
					themeinfo.status = 0;
					themeinfo.islocal = 2;
					themeinfo.islocaltwin = 2;
					db.UpdateThemeInfo(themeinfo);	
				}
				db.close();	
		           runOnUiThread(new Runnable() {
		               @Override
		               public void run() {
		            	   themeAdapter.notifyDataSetChanged();	            	   
		               }
		           });

				if (isCancelled())
					return;
				
				findViewById(R.id.theme_delete).setVisibility(View.VISIBLE);				
			} else {
				// A file that failed to download leaves the theme as it was before the tap.
				themeInfo.status = prevStatus;
				// The row is redrawn so the button for the restored status replaces the progress
				// area.
				themeAdapter.notifyDataSetChanged();
				Toast.makeText(PhotoBookThemeMainActivity.this, "테마 다운로드에 실패했습니다.", Toast.LENGTH_SHORT).show();
			}
			// Lowered on success and on failure alike, matching the rise in onPreExecute.
			mCurDownloadCnt--;
			mCurDownloadList.remove(this);
		}

		@Override
		protected void onCancelled() {
			themeInfo.status = prevStatus;
			mCurDownloadCnt--;
			mCurDownloadList.remove(this);
			themeAdapter.notifyDataSetChanged();
		}

		@Override
		protected void onProgressUpdate(Integer... curCount) {
			// Rows are recycled, so the saved progress bar may belong to another theme by now.
			// Instead, each visible row's bar is matched by identity against this task's
			// ThemeInfo, which getView stores as the bar's tag; rows off screen get no update.
			for (int i = 0; i < listView.getChildCount(); i++) {
				ProgressBar bar = (ProgressBar) listView.getChildAt(i).findViewById(R.id.progressBar);
				if (bar != null && bar.getTag() == themeInfo) {
					bar.setMax(progressMax);
					bar.setProgress(curCount[0]);
				}
			}
		}

		@Override
		protected Void doInBackground(Void... params) {

			// Remote folder for the theme's XML files under the server base from Utils.getServer.
			String xmlDownloadResPath = Utils.getServer(PhotoBookThemeMainActivity.this) + "/download/photobook0617/"
					+ themeInfo.path + "/xml/";

			// Local folder under THEME_DOWNLOAD_DIR that receives the same XML file names.
			String downloadResPath = GlobalConst.THEME_DOWNLOAD_DIR
					+ themeInfo.path + "/xml/";

			// Remote folder for shadow images, one folder for every theme.
			String shadowDownloadResPath = Utils.getServer(PhotoBookThemeMainActivity.this) + "/download/photobook0617"
					+ "/shadow/";

			// Local shadow folder; each file name carries the theme path, so themes do not
			// overwrite one another.
			String shadowDownloadPath = GlobalConst.THEME_DOWNLOAD_DIR
					+ "/shadow/";

			// Relative path handed to PageImageDownload with each XML file name to find the
			// resources it lists.
			String imgPath = "/theme/" + themeInfo.path + "/xml/";

			String fileName;
			// Each step downloads one XML file and publishes progress, then passes that file to
			// PageImageDownload for the resources it lists and publishes again. The counter cur
			// therefore rises by 2 per XML file and by 1 per shadow image. Cancellation is checked
			// between steps, so a file already being fetched is not abandoned. A file that fails
			// to download ends the task without success; the resources each XML lists are not
			// checked.
			if (themeInfo.type == 68) {

				if (isCancelled())
					return null;
				fileName = "5x7_app_" + themeInfo.path + "_cover001.xml";
				if (!downloadInto(xmlDownloadResPath + fileName, downloadResPath + fileName))
					return null;
				publishProgress(++cur);

				PageImageDownload pageImgDwonLoad = new PageImageDownload(
						PhotoBookThemeMainActivity.this, themeInfo.path, imgPath
								+ fileName);
				pageImgDwonLoad.downloadResource();
				publishProgress(++cur);

				if (isCancelled())
					return null;
				fileName = "5x7_app_" + themeInfo.path + "_cover_s001.xml";
				if (!downloadInto(xmlDownloadResPath + fileName, downloadResPath + fileName))
					return null;
				publishProgress(++cur);

				pageImgDwonLoad = new PageImageDownload(
						PhotoBookThemeMainActivity.this, themeInfo.path, imgPath
								+ fileName);
				pageImgDwonLoad.downloadResource();
				publishProgress(++cur);

				fileName = "6x8_app_" + themeInfo.path + "_cover001.xml";
				if (!downloadInto(xmlDownloadResPath + fileName, downloadResPath + fileName))
					return null;
				publishProgress(++cur);

				pageImgDwonLoad = new PageImageDownload(
						PhotoBookThemeMainActivity.this, themeInfo.path, imgPath
								+ fileName);
				pageImgDwonLoad.downloadResource();
				publishProgress(++cur);

				if (isCancelled())
					return null;
				fileName = "6x8_app_" + themeInfo.path + "_preview001.xml";
				if (!downloadInto(xmlDownloadResPath + fileName, downloadResPath + fileName))
					return null;
				publishProgress(++cur);

				pageImgDwonLoad = new PageImageDownload(
						PhotoBookThemeMainActivity.this, themeInfo.path, imgPath
								+ fileName);
				pageImgDwonLoad.downloadResource();
				publishProgress(++cur);

				if (isCancelled())
					return null;
				fileName = "6x8_app_" + themeInfo.path + "_preview_s001.xml";
				if (!downloadInto(xmlDownloadResPath + fileName, downloadResPath + fileName))
					return null;
				publishProgress(++cur);

				pageImgDwonLoad = new PageImageDownload(
						PhotoBookThemeMainActivity.this, themeInfo.path, imgPath
								+ fileName);
				pageImgDwonLoad.downloadResource();
				publishProgress(++cur);

				if (isCancelled())
					return null;
				fileName = "6x8S_app_" + themeInfo.path + "_cover001.xml";
				if (!downloadInto(xmlDownloadResPath + fileName, downloadResPath + fileName))
					return null;
				publishProgress(++cur);

				pageImgDwonLoad = new PageImageDownload(
						PhotoBookThemeMainActivity.this, themeInfo.path, imgPath
								+ fileName);
				pageImgDwonLoad.downloadResource();
				publishProgress(++cur);

				if (isCancelled())
					return null;
				fileName = "6x8S_app_" + themeInfo.path + "_cover_s001.xml";
				if (!downloadInto(xmlDownloadResPath + fileName, downloadResPath + fileName))
					return null;
				publishProgress(++cur);

				pageImgDwonLoad = new PageImageDownload(
						PhotoBookThemeMainActivity.this, themeInfo.path, imgPath
								+ fileName);
				pageImgDwonLoad.downloadResource();
				publishProgress(++cur);

				if (isCancelled())
					return null;
				fileName = "8x11_app_" + themeInfo.path + "_prolog001.xml";
				if (!downloadInto(xmlDownloadResPath + fileName, downloadResPath + fileName))
					return null;
				publishProgress(++cur);

				pageImgDwonLoad = new PageImageDownload(
						PhotoBookThemeMainActivity.this, themeInfo.path, imgPath
								+ fileName);
				pageImgDwonLoad.downloadResource();
				publishProgress(++cur);

				if (isCancelled())
					return null;
				fileName = "8x11_app_" + themeInfo.path + "_epilog001.xml";
				if (!downloadInto(xmlDownloadResPath + fileName, downloadResPath + fileName))
					return null;
				publishProgress(++cur);

				pageImgDwonLoad = new PageImageDownload(
						PhotoBookThemeMainActivity.this, themeInfo.path, imgPath
								+ fileName);
				pageImgDwonLoad.downloadResource();
				publishProgress(++cur);

				if (isCancelled())
					return null;
				fileName = "8x11_app_" + themeInfo.path + "_epilog_off001.xml";
				if (!downloadInto(xmlDownloadResPath + fileName, downloadResPath + fileName))
					return null;
				publishProgress(++cur);

				pageImgDwonLoad = new PageImageDownload(
						PhotoBookThemeMainActivity.this, themeInfo.path, imgPath
								+ fileName);
				pageImgDwonLoad.downloadResource();
				publishProgress(++cur);

				// Pages 1 to 11. %03d pads the number, so i = 7 gives "_page007.xml"; the theme
				// path is joined into the format pattern itself.
				for (int i = 1; i <= 11; i++) {
					if (isCancelled())
						return null;
					fileName = String.format("8x11_app_" + themeInfo.path
							+ "_page%03d.xml", i);
					if (!downloadInto(xmlDownloadResPath + fileName, downloadResPath + fileName))
						return null;
					publishProgress(++cur);

					pageImgDwonLoad = new PageImageDownload(
							PhotoBookThemeMainActivity.this, themeInfo.path, imgPath
									+ fileName);
					pageImgDwonLoad.downloadResource();
					publishProgress(++cur);
				}

				if (isCancelled())
					return null;
				// Shadow images are not XML, so they have no resource step and each adds only 1 to
				// cur.
				fileName = "big_hard_shadow" + themeInfo.path + ".png";
				if (!downloadInto(shadowDownloadResPath + fileName, shadowDownloadPath
						+ fileName))
					return null;
				publishProgress(++cur);

				if (isCancelled())
					return null;
				fileName = "big_soft_shadow" + themeInfo.path + ".png";
				if (!downloadInto(shadowDownloadResPath + fileName, shadowDownloadPath
						+ fileName))
					return null;
				publishProgress(++cur);

				if (isCancelled())
					return null;
				fileName = "photobook_paper_shadow_app" + themeInfo.path
						+ ".png";
				if (!downloadInto(shadowDownloadResPath + fileName, shadowDownloadPath
						+ fileName))
					return null;
				publishProgress(++cur);

			} else if (themeInfo.type == 66
					|| themeInfo.type == 88
					|| themeInfo.type == 1010
					|| themeInfo.type == 1212) {
				// These types fetch variants for 12x12H, 10x10, 8x8, 8x8S, 6x6H and 6x6, then the
				// 10x10 prolog and epilog files, two shadows and eleven pages.
				if (isCancelled())
					return null;
				fileName = "12x12H_app_" + themeInfo.path + "_cover001.xml";
				if (!downloadInto(xmlDownloadResPath + fileName, downloadResPath + fileName))
					return null;
				publishProgress(++cur);

				PageImageDownload pageImgDwonLoad = new PageImageDownload(
						PhotoBookThemeMainActivity.this, themeInfo.path, imgPath
								+ fileName);
				pageImgDwonLoad.downloadResource();
				publishProgress(++cur);

				if (isCancelled())
					return null;
				fileName = "12x12H_app_" + themeInfo.path + "_preview001.xml";
				if (!downloadInto(xmlDownloadResPath + fileName, downloadResPath + fileName))
					return null;
				publishProgress(++cur);

				pageImgDwonLoad = new PageImageDownload(
						PhotoBookThemeMainActivity.this, themeInfo.path, imgPath
								+ fileName);
				pageImgDwonLoad.downloadResource();
				publishProgress(++cur);

				if (isCancelled())
					return null;
				fileName = "12x12H_app_" + themeInfo.path + "_preview_s001.xml";
				if (!downloadInto(xmlDownloadResPath + fileName, downloadResPath + fileName))
					return null;
				publishProgress(++cur);

				pageImgDwonLoad = new PageImageDownload(
						PhotoBookThemeMainActivity.this, themeInfo.path, imgPath
								+ fileName);
				pageImgDwonLoad.downloadResource();
				publishProgress(++cur);

				if (isCancelled())
					return null;
				fileName = "10x10_app_" + themeInfo.path + "_cover001.xml";
				if (!downloadInto(xmlDownloadResPath + fileName, downloadResPath + fileName))
					return null;
				publishProgress(++cur);

				pageImgDwonLoad = new PageImageDownload(
						PhotoBookThemeMainActivity.this, themeInfo.path, imgPath
								+ fileName);
				pageImgDwonLoad.downloadResource();
				publishProgress(++cur);

				if (isCancelled())
					return null;
				fileName = "10x10_app_" + themeInfo.path + "_preview001.xml";
				if (!downloadInto(xmlDownloadResPath + fileName, downloadResPath + fileName))
					return null;
				publishProgress(++cur);

				pageImgDwonLoad = new PageImageDownload(
						PhotoBookThemeMainActivity.this, themeInfo.path, imgPath
								+ fileName);
				pageImgDwonLoad.downloadResource();
				publishProgress(++cur);

				if (isCancelled())
					return null;
				fileName = "10x10_app_" + themeInfo.path + "_preview_s001.xml";
				if (!downloadInto(xmlDownloadResPath + fileName, downloadResPath + fileName))
					return null;
				publishProgress(++cur);

				pageImgDwonLoad = new PageImageDownload(
						PhotoBookThemeMainActivity.this, themeInfo.path, imgPath
								+ fileName);
				pageImgDwonLoad.downloadResource();
				publishProgress(++cur);

				if (isCancelled())
					return null;
				fileName = "8x8_app_" + themeInfo.path + "_preview001.xml";
				if (!downloadInto(xmlDownloadResPath + fileName, downloadResPath + fileName))
					return null;
				publishProgress(++cur);

				pageImgDwonLoad = new PageImageDownload(
						PhotoBookThemeMainActivity.this, themeInfo.path, imgPath
								+ fileName);
				pageImgDwonLoad.downloadResource();
				publishProgress(++cur);

				if (isCancelled())
					return null;
				fileName = "8x8_app_" + themeInfo.path + "_cover001.xml";
				if (!downloadInto(xmlDownloadResPath + fileName, downloadResPath + fileName))
					return null;
				publishProgress(++cur);

				pageImgDwonLoad = new PageImageDownload(
						PhotoBookThemeMainActivity.this, themeInfo.path, imgPath
								+ fileName);
				pageImgDwonLoad.downloadResource();
				publishProgress(++cur);

				if (isCancelled())
					return null;
				fileName = "8x8_app_" + themeInfo.path + "_preview_s001.xml";
				if (!downloadInto(xmlDownloadResPath + fileName, downloadResPath + fileName))
					return null;
				publishProgress(++cur);

				pageImgDwonLoad = new PageImageDownload(
						PhotoBookThemeMainActivity.this, themeInfo.path, imgPath
								+ fileName);
				pageImgDwonLoad.downloadResource();
				publishProgress(++cur);

				if (isCancelled())
					return null;
				fileName = "8x8S_app_" + themeInfo.path + "_cover001.xml";
				if (!downloadInto(xmlDownloadResPath + fileName, downloadResPath + fileName))
					return null;
				publishProgress(++cur);

				pageImgDwonLoad = new PageImageDownload(
						PhotoBookThemeMainActivity.this, themeInfo.path, imgPath
								+ fileName);
				pageImgDwonLoad.downloadResource();
				publishProgress(++cur);

				if (isCancelled())
					return null;
				fileName = "8x8S_app_" + themeInfo.path + "_cover_s001.xml";
				if (!downloadInto(xmlDownloadResPath + fileName, downloadResPath + fileName))
					return null;
				publishProgress(++cur);

				pageImgDwonLoad = new PageImageDownload(
						PhotoBookThemeMainActivity.this, themeInfo.path, imgPath
								+ fileName);
				pageImgDwonLoad.downloadResource();
				publishProgress(++cur);

				if (isCancelled())
					return null;
				fileName = "6x6H_app_" + themeInfo.path + "_preview001.xml";
				if (!downloadInto(xmlDownloadResPath + fileName, downloadResPath + fileName))
					return null;
				publishProgress(++cur);

				pageImgDwonLoad = new PageImageDownload(
						PhotoBookThemeMainActivity.this, themeInfo.path, imgPath
								+ fileName);
				pageImgDwonLoad.downloadResource();
				publishProgress(++cur);

				if (isCancelled())
					return null;
				fileName = "6x6H_app_" + themeInfo.path + "_cover001.xml";
				if (!downloadInto(xmlDownloadResPath + fileName, downloadResPath + fileName))
					return null;
				publishProgress(++cur);

				pageImgDwonLoad = new PageImageDownload(
						PhotoBookThemeMainActivity.this, themeInfo.path, imgPath
								+ fileName);
				pageImgDwonLoad.downloadResource();
				publishProgress(++cur);

				if (isCancelled())
					return null;
				fileName = "6x6H_app_" + themeInfo.path + "_preview_s001.xml";
				if (!downloadInto(xmlDownloadResPath + fileName, downloadResPath + fileName))
					return null;
				publishProgress(++cur);

				pageImgDwonLoad = new PageImageDownload(
						PhotoBookThemeMainActivity.this, themeInfo.path, imgPath
								+ fileName);
				pageImgDwonLoad.downloadResource();
				publishProgress(++cur);

				if (isCancelled())
					return null;
				fileName = "6x6_app_" + themeInfo.path + "_cover001.xml";
				if (!downloadInto(xmlDownloadResPath + fileName, downloadResPath + fileName))
					return null;
				publishProgress(++cur);

				pageImgDwonLoad = new PageImageDownload(
						PhotoBookThemeMainActivity.this, themeInfo.path, imgPath
								+ fileName);
				pageImgDwonLoad.downloadResource();
				publishProgress(++cur);

				if (isCancelled())
					return null;
				fileName = "6x6_app_" + themeInfo.path + "_cover_s001.xml";
				if (!downloadInto(xmlDownloadResPath + fileName, downloadResPath + fileName))
					return null;
				publishProgress(++cur);

				pageImgDwonLoad = new PageImageDownload(
						PhotoBookThemeMainActivity.this, themeInfo.path, imgPath
								+ fileName);
				pageImgDwonLoad.downloadResource();
				publishProgress(++cur);

				if (isCancelled())
					return null;
				fileName = "10x10_app_" + themeInfo.path + "_prolog001.xml";
				if (!downloadInto(xmlDownloadResPath + fileName, downloadResPath + fileName))
					return null;
				publishProgress(++cur);

				pageImgDwonLoad = new PageImageDownload(
						PhotoBookThemeMainActivity.this, themeInfo.path, imgPath
								+ fileName);
				pageImgDwonLoad.downloadResource();
				publishProgress(++cur);

				if (isCancelled())
					return null;
				fileName = "10x10_app_" + themeInfo.path + "_epilog001.xml";
				if (!downloadInto(xmlDownloadResPath + fileName, downloadResPath + fileName))
					return null;
				publishProgress(++cur);

				pageImgDwonLoad = new PageImageDownload(
						PhotoBookThemeMainActivity.this, themeInfo.path, imgPath
								+ fileName);
				pageImgDwonLoad.downloadResource();
				publishProgress(++cur);

				if (isCancelled())
					return null;
				fileName = "10x10_app_" + themeInfo.path + "_epilog_off001.xml";
				if (!downloadInto(xmlDownloadResPath + fileName, downloadResPath + fileName))
					return null;
				publishProgress(++cur);

				pageImgDwonLoad = new PageImageDownload(
						PhotoBookThemeMainActivity.this, themeInfo.path, imgPath
								+ fileName);
				pageImgDwonLoad.downloadResource();
				publishProgress(++cur);

				if (isCancelled())
					return null;
				// Here the shadows come before the pages, unlike type 68; the step count is the
				// same either way.
				fileName = "big_88_shadow" + themeInfo.path + ".png";
				if (!downloadInto(shadowDownloadResPath + fileName, shadowDownloadPath
						+ fileName))
					return null;
				publishProgress(++cur);

				if (isCancelled())
					return null;
				fileName = "photobook_paper_88_shadow_app" + themeInfo.path
						+ ".png";
				if (!downloadInto(shadowDownloadResPath + fileName, shadowDownloadPath
						+ fileName))
					return null;
				publishProgress(++cur);

				// Unlike type 68, this loop also checks for cancellation between a page's XML and
				// its resources.
				for (int i = 1; i <= 11; i++) {
					if (isCancelled())
						return null;
					fileName = String.format("10x10_app_" + themeInfo.path
							+ "_page%03d.xml", i);
					if (!downloadInto(xmlDownloadResPath + fileName, downloadResPath + fileName))
						return null;
					publishProgress(++cur);

					if (isCancelled())
						return null;
					pageImgDwonLoad = new PageImageDownload(
							PhotoBookThemeMainActivity.this, themeInfo.path, imgPath
									+ fileName);
					pageImgDwonLoad.downloadResource();
					publishProgress(++cur);
				}
			}

			// Reached only when no step returned early, and also by types that match neither
			// branch.
			success = true;
			return null;
		}
	}

	/**
	 * Merges server and database themes in the background and publishes the grouping on the UI
	 * thread. It also runs again after a theme is deleted.
	 */
	private class TaskThemeListLoad extends AsyncTask<Void, Void, Void> {
		LoadingDialog loadingDlg;
		/**
		 * Filled in doInBackground and handed to mThemeInfosByCategory in onPostExecute.
		 */
		ArrayList<ArrayList<ThemeInfo>> themeInfosByCategory = new ArrayList<ArrayList<ThemeInfo>>();

		@Override
		public void onPreExecute() {
			loadingDlg = new LoadingDialog(
					PhotoBookThemeMainActivity.this);
			// A dialog that cannot be cancelled blocks the screen until onPostExecute dismisses
			// it.
			loadingDlg.setCancelable(false);
			loadingDlg.show();
		}

		@Override
		public void onPostExecute(Void result) {
			if (isCancelled())
				return;

			// ArrangeTheme then clears and refills this same object in sorted order, so the
			// unsorted grouping is never drawn.
			mThemeInfosByCategory = themeInfosByCategory;
			ArrangeTheme(isHotMode, isLocalMode);
			loadingDlg.dismiss();
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                	themeAdapter.notifyDataSetChanged();
                	// Runs after the data update so that the strip reflects the categories loaded
                	// in the background.
                	initCategory();
                }
            });
		}

		@Override
		protected Void doInBackground(Void... arg0) {
			ThemeDbAdapter db = null;

			// 1. 서버에 저장되어 있는 정보를 가져온다.
			ThemeServerXML themeServerXML = new ThemeServerXML(
					PhotoBookThemeMainActivity.this, coverSize);
			// Themes the server offers for coverSize; mAllServerThemeInfos keeps the full set for
			// the path update after a download.
			ArrayList<ThemeInfo> serverInfos = themeServerXML.mServerThemeInfos;
			mAllServerThemeInfos = themeServerXML.mAllServerThemeInfos;
			
			// 2. 로컬에 저장되어 있는 정보를 가져온다.
			db = new ThemeDbAdapter(PhotoBookThemeMainActivity.this);
			db.open();
			// Database themes for this cover size; each one is matched to a server theme by id
			// below.
			mThemeLocalInfos = db.getLocalThemeList(nCoversize);

			// 3. 필요한 부분을 플래그 설정함.
			String tempName = coverSize + coverType;
			// tempName joins size and type, so "6x6" and "H" give "6x6H", one of the three names
			// checked for the twin flag. mThemeInfos is emptied here, and it may be the same
			// object as mThemeTotalInfos or mThemeLocalInfos from an earlier ArrangeTheme.
			mThemeInfos.clear();

			for (ThemeInfo localThemeInfo : mThemeLocalInfos) {
				for (ThemeInfo serverThemeInfo : serverInfos) {
					// Matching is by id; the server entry takes the local one's place in the
					// result after flags are carried over.
					if (localThemeInfo.id == serverThemeInfo.id) {
						// A changed category is written to the database, so later local-only
						// listings use the server's category.
						if (!localThemeInfo.category_code.equals(serverThemeInfo.category_code)) {
							localThemeInfo.category_code = serverThemeInfo.category_code;
							db.UpdateThemeInfo(localThemeInfo);
						}
						// img_count always follows the server. For 6x6, 10x10 and 12x12, a changed
						// count also marks the theme for update.
						if (localThemeInfo.img_count != serverThemeInfo.img_count) {
							localThemeInfo.img_count = serverThemeInfo.img_count;
							if (coverSize.equals("6x6") 
									|| coverSize.equals("10x10") 
									|| coverSize.equals("12x12")) {
								localThemeInfo.status = 1;
								localThemeInfo.islocal = 2;
							}
						}
						// An older local version, or a status already set to 1, makes the server
						// entry show the update button: local version 2 against server version 3
						// gives status 1 and islocal 2.
						if (localThemeInfo.status == 1
								|| localThemeInfo.version < serverThemeInfo.version) {
							serverThemeInfo.status = 1;
							serverThemeInfo.islocal = 2;
						} else { // 로컬 버전이 최신인 경우
							// When the local copy is current, a 6x6H, 6x8S or 8x8S theme whose
							// local islocaltwin is not 2 is still marked for update with
							// islocaltwin set to 2; any other theme keeps its local islocal.
							if ((tempName.equals("6x6H") || tempName
									.equals("6x8S") || tempName
									.equals("8x8S"))
									&& (localThemeInfo.islocaltwin != 2)) {
								serverThemeInfo.status = 1;
								serverThemeInfo.islocaltwin = 2;																
							} else {
								serverThemeInfo.islocal = localThemeInfo.islocal;
							}
						}
						// Only the loop variable changes, so the server object is what gets added.
						// A local theme with no matching server id is added unchanged.
						localThemeInfo = serverThemeInfo;
						break;
					}
				}

				mThemeInfos.add(localThemeInfo);
			}

			// 4. 목록에 없는 서버 테마를 찾아 플래그를 설정하고 추가한다.
			for (ThemeInfo serverThemeInfo : serverInfos) {
				// Covers server themes that no local entry matched by id.
				boolean isFound = false;
				for (ThemeInfo existClientInfo : mThemeInfos) {
					if (existClientInfo.id == serverThemeInfo.id) {
						isFound = true;
						break;
					}
				}
				if (isFound)
					continue;
				
				// A database row with this path for this size makes the theme need an update (1);
				// with no such row it needs a download (3).
				if(db.getLocalThemeList(serverThemeInfo.path, nCoversize)) {
					serverThemeInfo.islocal = 2;
					serverThemeInfo.status = 1;
				} else {
					serverThemeInfo.islocal = 2;
					serverThemeInfo.status = 3;					
				}
				mThemeInfos.add(serverThemeInfo);
			}			
			db.close();
			// mThemeTotalInfos becomes the same object as mThemeInfos, not a copy.
			mThemeTotalInfos = mThemeInfos;
			themeInfosByCategory.clear();
			// Categories come from the server, and themes are grouped by exact code equality, as
			// in ArrangeTheme.
			mThemeCategoryInfos = themeServerXML.mThemeCategoryInfos;
			for(int i = 0; i < mThemeCategoryInfos.size(); i++) {
				ThemeCategoryInfo themeCategoryInfo = mThemeCategoryInfos.get(i);

				ArrayList<ThemeInfo> arrList = new ArrayList<ThemeInfo>();
				for(int j = 0; j < mThemeInfos.size(); j++) {
					ThemeInfo themeTempInfo = mThemeInfos.get(j);
					if(themeCategoryInfo.code.equals(themeTempInfo.category_code))
						arrList.add(themeTempInfo);
				}
				themeInfosByCategory.add(arrList);
			}
			return null;
		}
	}
	
	/**
	 * Holds no copy of the data: each count and bind reads the list at mSelThemeCategory in
	 * mThemeInfosByCategory.
	 */
	private class ThemeAdapter extends BaseAdapter {
		private ArrayList<ThemeInfo> mthemeList = new ArrayList<ThemeInfo>();
		private LayoutInflater mInflater;

		public ThemeAdapter() {
			mInflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		}

		public int getCount() {
			// Before the first load there are no categories, so the empty starting list keeps the
			// count at 0.
			if(mThemeInfosByCategory.size() != 0)
				mthemeList = mThemeInfosByCategory.get(mSelThemeCategory);
			return mthemeList.size();
		}
		
		/**
		 * Rows look themes up by position through mthemeList, so no item object is needed.
		 */
		public Object getItem(int pos) {
			return null;
		}

		public long getItemId(int pos) {
			return pos;
		}

		public View getView(int pos, View convertView, ViewGroup parent) {
			View v = convertView;
			
			// A reused row may show another theme's state, so its visibility and tags are all set
			// again below.
			if (v == null) {
				v = mInflater.inflate(R.layout.photobook_theme_main_item, null);
			}
			mthemeList = mThemeInfosByCategory.get(mSelThemeCategory);
			final ThemeInfo themeInfo = mthemeList.get(pos);
			// Marks the theme whose path equals the one passed in by the caller; in new-book mode
			// the path never equals "-1".
			if(themeInfo.path.equals(mSelThemeName)) {
				v.findViewById(R.id.theme_select).setVisibility(View.VISIBLE);
			} else {
				v.findViewById(R.id.theme_select).setVisibility(View.GONE);				
			}
			// 테마명 보여주기.
			((TextView) v.findViewById(R.id.txtTitle)).setText(themeInfo.name);

			// 사진 장수와 삭제버튼 표시하기.
			if (is_NEWMAKE) {
				((TextView) v.findViewById(R.id.txtImgCnt)).setVisibility(View.VISIBLE);				
				((TextView) v.findViewById(R.id.txtImgCnt)).setText("(사진 " + themeInfo.img_count + "장~)");
				if(themeInfo.status == 0) { //사용중인 테마일때만 표시함.
					v.findViewById(R.id.theme_delete).setVisibility(View.VISIBLE);				
				} else {
					v.findViewById(R.id.theme_delete).setVisibility(View.GONE);					
				}
			} else {
				((TextView) v.findViewById(R.id.txtImgCnt)).setVisibility(View.GONE);
				v.findViewById(R.id.theme_delete).setVisibility(View.GONE);								
			}

			// 테마 삭제버튼
			v.findViewById(R.id.theme_delete).setTag(pos);
			// Position and row view are stored on the delete button and read back when it is
			// tapped.
			v.findViewById(R.id.theme_delete).setTag(R.string.KEY_PARAM_2, v);
			v.findViewById(R.id.theme_delete).setOnClickListener(
					new View.OnClickListener() {
						public void onClick(View v) {
							int pos = (Integer) v.getTag();
							// The position is resolved against mthemeList at tap time, which
							// getView set to the category on screen.
							final ThemeInfo themeInfo = mthemeList.get(pos);
							final View itemView = (View) v.getTag(R.string.KEY_PARAM_2);
							final ConfirmDlg dlg = new ConfirmDlg(
									PhotoBookThemeMainActivity.this,
									"테마를 삭제하시겠습니까?\n(삭제후 재설치 가능)");
							dlg.show();
							dlg.setOnDismissListener(new DialogInterface.OnDismissListener() {
								public void onDismiss(
										DialogInterface dialogInterface) {
									// Only a confirmed dialog deletes; any other dismissal leaves
									// the theme installed.
									if (!((ConfirmDlg) dialogInterface).mIsDirty)
										return;
									ThemeDbAdapter db = null;
									db = new ThemeDbAdapter(
											PhotoBookThemeMainActivity.this);
									db.open();
									// Deletes by path and type, updates the row at once, then
									// reloads the whole list so statuses are recomputed from the
									// server and the database.
									db.DeleteThemeInfo(themeInfo.path, themeInfo.type);
									db.close();
									((Button) itemView.findViewById(R.id.btnTheme))
											.setText("다운로드");
									((Button) itemView.findViewById(R.id.btnTheme))
											.setTextColor(Color.WHITE);					
									itemView.findViewById(R.id.theme_delete).setVisibility(View.GONE);								
									new TaskThemeListLoad().execute();
								}
							});
						}
					});

			// 테마에 대한 사용 및 다운로드 버튼
			Button btnTheme = (Button) v.findViewById(R.id.btnTheme);
			if (themeInfo.status == 0) {
				// 테마가 다운로드 되었거나, 사용하고 있는 상태
				btnTheme.setText("사용하기");
				btnTheme.setVisibility(View.VISIBLE);
				btnTheme.setTextColor(Color.WHITE);
				v.findViewById(R.id.layoutDownload).setVisibility(View.GONE);
			} else if (themeInfo.status == 1) {
				// 테마가 업데이트가 필요한 상태
				btnTheme.setText("업데이트");
				btnTheme.setVisibility(View.VISIBLE);
				btnTheme.setTextColor(Color.WHITE);
				v.findViewById(R.id.layoutDownload).setVisibility(View.GONE);
			} else if (themeInfo.status == 3) {
				// 테마가 서버에서는 있으나, 클라이언트에 없는 경우! 즉, 다운로드해야 하는 상태
				btnTheme.setText("다운로드");
				btnTheme.setTextColor(Color.WHITE);
				btnTheme.setVisibility(View.VISIBLE);
				v.findViewById(R.id.layoutDownload).setVisibility(View.GONE);
			} else if (themeInfo.status == 5) {
				// 테마가 다운로드 중인 상태.
				btnTheme.setVisibility(View.GONE);
				v.findViewById(R.id.layoutDownload).setVisibility(View.VISIBLE);
			}			
			// 테마 다운로드 및 사용하기
			btnTheme.setTag(pos);
			// The bar's own tag is the ThemeInfo, which onProgressUpdate matches when the row has
			// since been recycled.
			btnTheme.setTag(R.string.KEY_PARAM_1, (ProgressBar) v.findViewById(R.id.progressBar));
			v.findViewById(R.id.progressBar).setTag(themeInfo);
			btnTheme.setTag(R.string.KEY_PARAM_2, v);
			btnTheme.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					int pos = (Integer) v.getTag();
					ProgressBar bar = (ProgressBar)v.getTag(R.string.KEY_PARAM_1);
					final View itemView = (View) v.getTag(R.string.KEY_PARAM_2);

					final ThemeInfo themeInfo = mthemeList.get(pos);
					// Statuses 1 to 4 start a download, and 5 (already running) is ignored. The
					// status becomes 5 before the task starts, so the status 0 branch below cannot
					// also run on the same tap.
					if (themeInfo.status > 0 && 
						themeInfo.status < 5 ) {
						int prevStatus = themeInfo.status;
						themeInfo.status = 5;
						itemView.findViewById(R.id.btnTheme).setVisibility(View.GONE);		
						itemView.findViewById(R.id.layoutDownload).setVisibility(View.VISIBLE);

						TaskThemeDownload task = new TaskThemeDownload();
						task.pos = pos;
						task.prevStatus = prevStatus;
						task.progress = bar;
						task.execute();
						// Added after execute; by then onPreExecute has already raised
						// mCurDownloadCnt.
						mCurDownloadList.add(task);	
					}
					
					// Status 0 uses the theme: a new book goes to photo selection, otherwise the
					// theme is returned to the caller.
					if (themeInfo.status == 0) {
						// 1. 다운로드 중이면, 다운로드를 취소할지 묻는다.
						if (mCurDownloadCnt > 0) {
							final ConfirmDlg dlg = new ConfirmDlg(
									PhotoBookThemeMainActivity.this,
									"다운로드중인 디자인이 있습니다.\n다운로드를 취소하시겠습니까?");
							dlg.show();
							dlg.setOnDismissListener(new DialogInterface.OnDismissListener() {
								public void onDismiss(DialogInterface dialogInterface) {
									if (!((ConfirmDlg) dialogInterface).mIsDirty)
										return;
									// Runs only after confirmation: running downloads are
									// cancelled, then the theme is used as in the branch without
									// downloads.
									cancelDownloads();
						    		if(is_NEWMAKE) {
										mCurPhotoBook = new PhotoBook();
										mCurPhotoBook.m_nCoverType = nCoversize;
										mCurPhotoBook.m_nPhotoPageCnt = GlobalConst.PHOTOBOOK_PHOTOCNT[nCoversize];
										mCurPhotoBook.m_nPhotoCnt = themeInfo.img_count; 
										mCurPhotoBook.m_sThemeName = themeInfo.path;
										mCurPhotoBook.m_isLocal = themeInfo.islocal;
										mCurPhotoBook.coverThemeName = themeInfo.path;
										mCurPhotoBook.coverIsLocal = themeInfo.islocal;

										PhotoImageContents.selectedThumbIds.clear();
										Intent intent = new Intent(PhotoBookThemeMainActivity.this,
												PhotoSelectMainActivity.class);
										intent.putExtra("PHOTO_BOOK", mCurPhotoBook);
										intent.putExtra("NEW_MAKE", is_NEWMAKE);
										startActivityForResult(intent, REQ_CODE_SELECT_MAIN);
						    		} else {
										Intent intent = new Intent();
										intent.putExtra("themename", themeInfo.path);
										intent.putExtra("islocal", themeInfo.islocal);
										intent.putExtra("strthemename", themeInfo.name);
										setResult(RESULT_OK, intent);
										finish();
						    		}
								}
							});
						} else { // 다운로드 중이지 않다면 현재 포토북의 테마정보를 갱신.
				    		if(is_NEWMAKE) {
								mCurPhotoBook = new PhotoBook();
								mCurPhotoBook.m_nCoverType = nCoversize;
								mCurPhotoBook.m_nPhotoPageCnt = GlobalConst.PHOTOBOOK_PHOTOCNT[nCoversize];
								mCurPhotoBook.m_nPhotoCnt = themeInfo.img_count; 
								mCurPhotoBook.m_sThemeName = themeInfo.path;
								mCurPhotoBook.m_isLocal = themeInfo.islocal;
								mCurPhotoBook.coverThemeName = themeInfo.path;
								mCurPhotoBook.coverIsLocal = themeInfo.islocal;

								PhotoImageContents.selectedThumbIds.clear();
								Intent intent = new Intent(PhotoBookThemeMainActivity.this, PhotoSelectMainActivity.class);
								intent.putExtra("PHOTO_BOOK", mCurPhotoBook);
								intent.putExtra("NEW_MAKE", is_NEWMAKE);
								startActivityForResult(intent, REQ_CODE_SELECT_MAIN);
				    		} else {
								Intent intent = new Intent();
								intent.putExtra("themename", themeInfo.path);
								intent.putExtra("islocal", themeInfo.islocal);
								intent.putExtra("strthemename", themeInfo.name);
								setResult(RESULT_OK, intent);
								finish();					    			
				    		}
						}
					}
				}
			});
			// 테마 미리보기 이미지와 디자인 상세화면 버튼
			String themeUrl;
			// Square sizes (6x6, 8x8, 10x10, 12x12) take the square image of each pair. With type
			// "H" the pair is top_8x8 and top_6x8; otherwise it is top_6x6 and top_5x7. Type "H"
			// with size "10x10" gives top_8x8_ followed by the theme path and ".jpg".
			if(coverType.equals("H")) {
				if(coverSize.equals("6x6") || coverSize.equals("8x8") || coverSize.equals("10x10") || coverSize.equals("12x12"))  {
					themeUrl = String.format(Utils.getServer(PhotoBookThemeMainActivity.this) + "/service/preview/img/top_8x8_%s.jpg", themeInfo.path);
				} else {
					themeUrl = String.format(Utils.getServer(PhotoBookThemeMainActivity.this) + "/service/preview/img/top_6x8_%s.jpg", themeInfo.path);
				}
			} else {
				if(coverSize.equals("6x6") || coverSize.equals("8x8") || coverSize.equals("10x10") || coverSize.equals("12x12"))  {
					themeUrl = String.format(Utils.getServer(PhotoBookThemeMainActivity.this) + "/service/preview/img/top_6x6_%s.jpg", themeInfo.path);
				} else {
					themeUrl = String.format(Utils.getServer(PhotoBookThemeMainActivity.this) + "/service/preview/img/top_5x7_%s.jpg", themeInfo.path);
				}				
			}
			
			// Picasso loads the preview and scales it with the Transformation below before showing
			// it.
			Picasso.get().load(themeUrl).transform(transformation).into((ImageView) v.findViewById(R.id.imgTheme));

			// The detail screen receives the theme, size, type and position; its result comes back
			// to onActivityResult with the same position as POS.
			v.findViewById(R.id.btnThemeDetail).setTag(pos);
			v.findViewById(R.id.btnThemeDetail).setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					int pos = (Integer) v.getTag();
					// Re-reads the category on screen, since the list may have been rebuilt after
					// this row was bound.
					mthemeList = mThemeInfosByCategory.get(mSelThemeCategory);
					ThemeInfo themeInfo = mthemeList.get(pos);

					Intent intent = new Intent(PhotoBookThemeMainActivity.this, PhotoBookThemeDetailActivity.class);
					intent.putExtra("theme", themeInfo);
					intent.putExtra("CoverSize", coverSize);
					intent.putExtra("CoverType", coverType);
					intent.putExtra("POS", pos);
					startActivityForResult(intent, REQUEST_CODE_FOR_THEME_DETAIL);
					overridePendingTransition(0, 0);
				}
			});
			return v;
		}
	}

	/**
	 * Scales each preview to the display width minus 20 dp and keeps the aspect ratio, so every
	 * row image spans the list width.
	 */
	Transformation transformation = new Transformation() {

		@Override
		public Bitmap transform(Bitmap source) {
			// With a 1080 px display and GlobalFunction.dip2px returning 60 for 20 dp, the target
			// width is 1020.
			int targetWidth = getWindowManager().getDefaultDisplay()
					.getWidth()
					- GlobalFunction.dip2px(PhotoBookThemeMainActivity.this, 20.0F);
			
			// The division is done in float so the ratio keeps its fraction: a 600×400 source at
			// width 1020 gives 1020 / 600 × 400 = 680, whereas integer division would give 1 ×
			// 400.
			int targetHeight = (int) ((float) targetWidth / source.getWidth()
					* source.getHeight());
			Bitmap result = Bitmap.createScaledBitmap(source, targetWidth,
					targetHeight, false);
			// Picasso expects a transformation to recycle its input when it returns a different
			// bitmap.
			if (result != source) {
				// Same bitmap is returned if sizes are the same
				source.recycle();
			}
			return result;
		}

		@Override
		public String key() {
			// Picasso uses this key to tell transformed results apart in its cache. It includes
			// the display width, so the width in use is part of the key.
			return "transformation" + " desiredWidth" + getWindowManager().getDefaultDisplay().getWidth();
		}
	};
}
