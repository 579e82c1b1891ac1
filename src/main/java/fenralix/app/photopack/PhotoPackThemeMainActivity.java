/*
 * Shows the photo pack themes for one cover type under two size tabs, and lets the user download a
 * theme's XML, background and icon files or start using a theme that is already on the device. A
 * background task loads the server theme list and config entries. setChangeCategory then merges
 * them with the themes stored in the local database, ArrangeTheme filters and sorts the result,
 * and ThemeAdapter draws each row with a button that depends on the theme's status. Each download
 * task records its finished theme in the database and rebuilds the list. Picking a theme leads
 * through the image selection screen to the photo setting screen, and onActivityResult chains
 * these screens by request code while m_selTheme and m_selConfig carry the current choice between
 * steps.
 */
package fenralix.app.photopack;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.nostra13.universalimageloader.cache.memory.impl.WeakMemoryCache;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.squareup.picasso.Transformation;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;

import fenralix.app.BaseActivity;
import fenralix.app.R;
import fenralix.app.data.PhotoImageContents;
import fenralix.app.data.PhotoPackPhotoInfo;
import fenralix.app.data.PhotoPackThemeInfo;
import fenralix.app.db.PhotoPackThemeDbAdapter;
import fenralix.app.dialog.ConfirmDlg;
import fenralix.app.dialog.LoadingDialog;
import fenralix.app.photobook.DlgThemeSetting;
import fenralix.app.utils.GlobalConst;
import fenralix.app.utils.GlobalFunction;
import fenralix.app.utils.Utils;

public class PhotoPackThemeMainActivity extends BaseActivity implements View.OnClickListener {
	
	private static final String SCREEN_LABEL = "포토팩 테마선택";
	
	/**
	 * Request codes that onActivityResult uses to tell the two returns apart: 10 comes back from
	 * the detail view and 20 from image selection.
	 */
	private static final int REQUEST_CODE_FOR_THEME_DETAIL	= 10;
	private static final int REQ_CODE_SELECT_IMAGE_FILE		= 20;
	
	/**
	 * Base number of photos to request per size; one more is added when the config's front cover
	 * holds an image, so a polaroid theme with a cover image asks for 41.
	 */
	public static final int PAGE_Count_SQUARE = 16;
	public static final int PAGE_Count_POLAROID = 40;
	
	/**
	 * The cover codes go to the server XML loader and the database query, and the size codes are
	 * compared with PhotoPackThemeInfo.type to pick a tab.
	 */
	public static final String TYPE_SOFT = "S";
	public static final String TYPE_HARD = "H";
	public static final String TYPE_POLAROID = "3x5";
	public static final String TYPE_SQUARE = "5x5";
	
	/**
	 * Static base URLs that onCreate sets from Utils.getServer; the download task builds XML URLs
	 * from them, so they are only valid after onCreate has run.
	 */
	public static String URL_FOLDER;
	public static String IC_URL_FOLDER;
	
	private PhotoPackThemeServerXML 	PackThemeServerXML;
	
	private String m_strTitle = "포토팩 틴케이스";
	
	ListView listView;
	
	/**
	 * Read from the PRIVATE_IC extra, with 0 as the default; the value 1 selects the IC theme list
	 * and config and hides the square tab.
	 */
	private int m_nTypeIC = 0;
	private String m_strSelCoverType = TYPE_HARD;
	private String m_strSelSizeType = TYPE_POLAROID;
	/**
	 * arrServerPackThemeList holds every server theme for the cover, and arrLocalPackThemeList
	 * holds the server objects that also exist in the database.
	 */
	private ArrayList<PhotoPackThemeInfo> arrServerPackThemeList = new ArrayList<PhotoPackThemeInfo>();
	private ArrayList<PhotoPackThemeInfo> arrLocalPackThemeList = new ArrayList<PhotoPackThemeInfo>();
	/**
	 * Keeps a reference to the full merged list for the current tab, so ArrangeTheme can switch
	 * back to it after local mode.
	 */
	private ArrayList<PhotoPackThemeInfo> arrPackThemeListByCoverSize2 = new ArrayList<PhotoPackThemeInfo>();
	/**
	 * The list the adapter shows. It is reassigned between the full list and the local list, and
	 * ThemeAdapter reads this field directly rather than the list passed to its constructor.
	 */
	private ArrayList<PhotoPackThemeInfo> arrPackThemeListByCoverSize = new ArrayList<PhotoPackThemeInfo>();
	
	/**
	 * Config entries for the current cover and IC mode, matched to a theme by the id
	 * "type^cover^path"; m_selConfig is the entry found for the most recent selection.
	 */
	private ArrayList<ConfigXMLInfo> arrConfigXMLList = new ArrayList<ConfigXMLInfo>();
	private ConfigXMLInfo m_selConfig = new ConfigXMLInfo();
	
	private PhotoPackThemeInfo m_selTheme = new PhotoPackThemeInfo();
	
	/**
	 * Server-side versions. They are compared with the stored preferences and with each local
	 * theme's theme_version and config_version to decide whether a theme must be downloaded again.
	 */
	public int serverConfigXMLVersion = 0;
	public int serverThemeVersion = 0;
	
	@Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        setContentView(R.layout.photopack_theme_main);
        
        URL_FOLDER = Utils.getServer(this) + "/download/photopack/";
        IC_URL_FOLDER = Utils.getServer(this) + "/download/photopack_ic/";
        
        m_nTypeIC = getIntent().getIntExtra("PRIVATE_IC", 0);
        // The cover type falls back to hard when the launching intent has no PACK_COVER_TYPE
        // extra.
        m_strSelCoverType = getIntent().getStringExtra("PACK_COVER_TYPE");
        if(m_strSelCoverType == null)		m_strSelCoverType = TYPE_HARD;
        
        listView = (ListView) findViewById(R.id.layoutList); 
        
        // Listeners are attached before the load starts, and the list view must already be found
        // because setGalleryAdapter uses it once loading finishes.
        initView();
        
        new TaskThemeListLoad().execute();
    }
	
	private void initView(){
		// Both tabs, back and settings all route to this activity's onClick; the square tab is
		// hidden in IC mode.
		findViewById(R.id.btnTabPolaroid).setOnClickListener(this);
		findViewById(R.id.btnTabSquare).setOnClickListener(this);
		
		// IC모드에서는 스퀘어테마 개시안함
		if(m_nTypeIC == 1) findViewById(R.id.btnTabSquare).setVisibility(View.GONE); 
		
		findViewById(R.id.btnBack).setOnClickListener(this);
		findViewById(R.id.btn_setting).setOnClickListener(this);
	}
	
	@Override
	public void onResume(){
		super.onResume();
		
		// Starts a reload only while the server list is still empty, for example after a load that
		// returned nothing; the handler does the actual load.
		if (arrServerPackThemeList.size() == 0){
			mhandler.sendEmptyMessage(0) ;
		}
	}
	
	private Handler mhandler = new Handler(){
		// Polls every 100 ms until the window reports a positive width, then drops any pending
		// message 0 and starts one load task.
		public void handleMessage( Message msg ){
			int width = getWindowManager().getDefaultDisplay().getWidth();
			if ( width > 0 ){
				mhandler.removeMessages(0);
				new TaskThemeListLoad().execute();
			}else{
				mhandler.sendEmptyMessageDelayed(0, 100);
			}
		}
	};
	
	// 화면 너비에 맞춰 비율을 유지하며 축소/확대
	Transformation transformation = new Transformation() {
		@Override
		public Bitmap transform(Bitmap source) {
			// Scales to the screen width minus 20 dp while keeping the aspect ratio; for example a
			// 600x400 source on a 1080 px screen where 20 dp is 60 px gives 1020 x 680.
			int targetWidth = getWindowManager().getDefaultDisplay().getWidth() - GlobalFunction.dip2px(PhotoPackThemeMainActivity.this, 20.0f);
			Bitmap result = Bitmap.createScaledBitmap(source, targetWidth, (int) ((float) targetWidth / source.getWidth() * source.getHeight()), false);
			// createScaledBitmap can return the source itself when the size does not change, so
			// the source is recycled only when a new bitmap was made.
			if (result != source) {
				source.recycle();
			}
			return result;
		}
		
		@Override
		public String key() {
			// The cache key includes the screen width, so results scaled for different widths are
			// cached separately.
			return "transformation desiredWidth" + getWindowManager().getDefaultDisplay().getWidth();
		}
	};
	
	/**
	 * Shows a loading dialog on the UI thread, fetches the theme and config data on a worker
	 * thread into activity fields, then builds the list back on the UI thread.
	 */
	private class TaskThemeListLoad extends AsyncTask<Void, Void, Void>{

		LoadingDialog loadingDlg;
		
		@Override
		public void onPreExecute(){
			loadingDlg = new LoadingDialog(PhotoPackThemeMainActivity.this);
			loadingDlg.show();
		}
		@Override
		protected Void doInBackground(Void... params) {

			// The version and theme lists are read from this object straight after it is
			// constructed with the selected cover type.
			PackThemeServerXML = new PhotoPackThemeServerXML(PhotoPackThemeMainActivity.this, m_strSelCoverType); 
			
			serverThemeVersion = PackThemeServerXML.mServerVersion;
			
			if(m_nTypeIC == 1)
				arrServerPackThemeList = PackThemeServerXML.mServerThemeInfos_IC;
			else
				arrServerPackThemeList = PackThemeServerXML.mServerThemeInfos;
			
			// The config list and its version come from the same IC mode and cover as the theme
			// list, so the config ids can match the theme's type, cover and path.
			arrConfigXMLList = PackThemeServerXML.getConfigXMLListByCover(m_nTypeIC, m_strSelCoverType, PhotoPackThemeMainActivity.this);
			
			serverConfigXMLVersion = PackThemeServerXML.getConfigXMLVerson(m_nTypeIC, m_strSelCoverType, PhotoPackThemeMainActivity.this);
			
			return null;
		}
		
		@Override
		public void onPostExecute(Void result){
			loadingDlg.dismiss();

			// When no themes arrived, only a toast is shown and the list stays as it was; onResume
			// tries again later while the list is empty.
			if( checkResources() == false )
			{
				Toast.makeText(PhotoPackThemeMainActivity.this, "네트워크가 불안정합니다. \n 네트워크 연결 상태를 확인해 주세요.", Toast.LENGTH_SHORT).show();
				return;
			}
			
			setChangeCategory();
		}
		
		/**
		 * Returns false for a null list as well as for an empty one.
		 */
		public Boolean checkResources(){
			Boolean bRtn = true;
			
			if( arrServerPackThemeList == null ||  arrServerPackThemeList.size() == 0 )
			{
				bRtn = false;
			}
			
			return bRtn;
		}
	}
	
	/**
	 * Resets both tabs to clickable and to the default text colour, then marks the selected tab as
	 * current; this makes it unclickable so tapping it again does not rebuild the list.
	 */
	private void setChangeCategory()
	{	
		((RelativeLayout)findViewById(R.id.btnTabPolaroid)).setClickable(true);
		((RelativeLayout)findViewById(R.id.btnTabSquare)).setClickable(true);
		((TextView)findViewById(R.id.txtTabPolaroid)).setTextColor(Color.parseColor("#313431"));
		((TextView)findViewById(R.id.txtTabSquare)).setTextColor(Color.parseColor("#313431"));
		
		// Only the two size codes are handled; any other value leaves both tabs clickable with
		// their previous backgrounds.
		if ( m_strSelSizeType.equals(TYPE_POLAROID) )
		{
			((RelativeLayout)findViewById(R.id.btnTabPolaroid)).setClickable(false);

			((RelativeLayout)findViewById(R.id.btnTabPolaroid)).setBackgroundResource(R.drawable.tab_btn);
			((RelativeLayout)findViewById(R.id.btnTabSquare)).setBackgroundResource(R.drawable.tab_btn_h);
			
			((TextView)findViewById(R.id.txtTabPolaroid)).setTextColor(Color.parseColor("#ff5014"));
		}
		else if ( m_strSelSizeType.equals(TYPE_SQUARE) )
		{
			((RelativeLayout)findViewById(R.id.btnTabSquare)).setClickable(false);
			
			((RelativeLayout)findViewById(R.id.btnTabSquare)).setBackgroundResource(R.drawable.tab_btn);
			((RelativeLayout)findViewById(R.id.btnTabPolaroid)).setBackgroundResource(R.drawable.tab_btn_h);
			((TextView)findViewById(R.id.txtTabSquare)).setTextColor(Color.parseColor("#ff5014"));
		}
		
		

		// Local themes are read again on every rebuild, so themes saved by a finished download
		// show the right status.
		PhotoPackThemeDbAdapter dbAdapter = new PhotoPackThemeDbAdapter(this);
		dbAdapter.open();
		arrLocalPackThemeList = dbAdapter.getLocalPackThemeList(m_nTypeIC, m_strSelCoverType);
		dbAdapter.close();

		// After a previous rebuild this object is also arrPackThemeListByCoverSize2, so clearing
		// it empties both before they are filled again.
		arrPackThemeListByCoverSize.clear();
		
		update_flag = false;
		// update_flag becomes true when either server version is newer than the stored one; for
		// example a stored config version of 3 against a server version of 4 sets it.
		int packTheme_version = Utils.readIntPref(this, "photopac_updated_theme_info_version");
		int xmlVersion = Utils.readIntPref(this, "photopack_updated_config_xml_version");
		
		if ( (serverConfigXMLVersion > xmlVersion) || (serverThemeVersion > packTheme_version) ){
			update_flag = true;
		}
		
		
		// Merges server and local state for the selected size tab. Every server theme that is not
		// downloading first starts
		// at status 0 with islocal 0, so a tab switch never carries stale state. A theme matched
		// by id and type takes its local status. A newer theme version turns it into 1 (update). A
		// newer global theme or config version than the one stored forces 0 (download) and
		// overrides that update.
		for ( PhotoPackThemeInfo stiServerTheme : arrServerPackThemeList) {
			// A theme that is downloading (status 5) keeps its status and local flag and is still
			// listed on its own tab, so its progress row survives a rebuild.
			if (stiServerTheme.status == 5){
				if(m_strSelSizeType.equals(stiServerTheme.type))
					arrPackThemeListByCoverSize.add(stiServerTheme);
				continue;
			}
			stiServerTheme.status = 0;
			stiServerTheme.islocal = 0;
			if(m_strSelSizeType.equals(stiServerTheme.type)){
				for ( PhotoPackThemeInfo stiLocalTheme : arrLocalPackThemeList) {
					// A server theme matches a local one by id and by the selected size type.
					if (stiServerTheme.id == stiLocalTheme.id && stiLocalTheme.type.equals(m_strSelSizeType)){
						stiServerTheme.islocal = stiLocalTheme.islocal;
						stiServerTheme.status = stiLocalTheme.status;		
						if (stiServerTheme.version > stiLocalTheme.version){
							stiServerTheme.status = 1;
						}
						if (serverThemeVersion > stiLocalTheme.theme_version){ //theme 버전확인
							stiServerTheme.status = 0;
						}
						if (serverConfigXMLVersion > stiLocalTheme.config_version){ //config 버전확인
							stiServerTheme.status = 0;
						}

						break;
					}
				}

				arrPackThemeListByCoverSize.add(stiServerTheme);
			}
		}

		// Both fields now refer to the same list; ArrangeTheme sorts it in place or swaps in the
		// local list depending on the mode.
		arrPackThemeListByCoverSize2 = arrPackThemeListByCoverSize; 
		
		// Arranging must come before the adapter refresh, because ArrangeTheme can reassign the
		// field the adapter reads.
		ArrangeTheme(isHotMode, isLocalMode);
		
		setGalleryAdapter();
	}

	
	/**
	 * Creates the adapter once and only notifies it after that; since the adapter reads the
	 * activity field, a reassigned list is picked up by the notify.
	 */
	private void setGalleryAdapter() 
	{	
		// Init list adapter
		if ( themeAdapter == null){
			themeAdapter = new ThemeAdapter(this, arrPackThemeListByCoverSize);
			listView.setAdapter(themeAdapter);
		}else{
			themeAdapter.notifyDataSetChanged();
		}
	}

	@Override
	public void onStart() {
		super.onStart();
	}
	
	@Override
	public void onClick(View v) {
		// Back finishes the activity, a tab tap stores the new size code and rebuilds the list,
		// and settings opens the sort and filter dialog.
		switch (v.getId()) {
		case R.id.btnBack:
			onBackPressed();
			break;
		case R.id.btnTabPolaroid:
			if ( m_strSelSizeType != TYPE_POLAROID ){
				m_strSelSizeType = TYPE_POLAROID;
				setChangeCategory();
			}
			break;
		case R.id.btnTabSquare:
			if ( m_strSelSizeType != TYPE_SQUARE ){
				m_strSelSizeType = TYPE_SQUARE;
				setChangeCategory();
			}
			break;
		case R.id.btn_setting:
			// The dialog starts with the current flags, and on dismiss the chosen flags are read
			// back, the list is arranged again and the adapter is refreshed on the UI thread.
			final DlgThemeSetting dlg = new DlgThemeSetting(this);
			dlg.isHot = isHotMode;
			dlg.isLocal = isLocalMode;
			dlg.show();
			dlg.setOnDismissListener(new DialogInterface.OnDismissListener() {
				@Override
				public void onDismiss(DialogInterface dialog) {
					DlgThemeSetting mdlg = (DlgThemeSetting)dialog;
					isHotMode = mdlg.isHot;
					isLocalMode = mdlg.isLocal;
					ArrangeTheme(isHotMode, isLocalMode);
					runOnUiThread(new Runnable() {
						@Override public void run() {
							setGalleryAdapter();
						}
					});
					
				}
			});
			break;
		}
		
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Runs for every result, including a cancelled one, so the statuses are refreshed after
		// returning from the detail or selection screen.
		setChangeCategory();
		if(resultCode == RESULT_OK)
		{
			if ( requestCode == REQUEST_CODE_FOR_THEME_DETAIL ){
				// The theme comes from the detail screen's result, but the config is looked up
				// again in arrConfigXMLList by the theme's id instead of being taken from the
				// extra.
				m_selTheme = (PhotoPackThemeInfo)data.getSerializableExtra("theme");
				m_selConfig = (ConfigXMLInfo)data.getSerializableExtra("config");
				
				String config_id = m_selTheme.type + "^" + m_selTheme.cover + "^" + m_selTheme.path;
				
				m_selConfig = null;
				
				for (int i = 0; i < arrConfigXMLList.size(); i++)
				{
					if(config_id.equals(arrConfigXMLList.get(i).id))
					{
						m_selConfig = arrConfigXMLList.get(i);
						break;
					}
				}
				
				// When no config matches the theme's id, nothing is started.
				if(m_selConfig == null)		return;
				
				int page_count = 0;
				if(m_strSelSizeType.equals(TYPE_POLAROID))
					page_count = PAGE_Count_POLAROID;
				else
					page_count = PAGE_Count_SQUARE;
				
				if(m_selConfig.cover_front.img)					page_count += 1;
				
				// Clears the shared static thumbnail selection before a new selection begins.
				PhotoImageContents.selectedThumbIds.clear();
	
				Intent intent = new Intent(this, PhotoPackSelectImageActivity.class);
				intent.putExtra("IMG_COUNT", page_count);
				intent.putExtra("CHANGE_PHOTO", false);
				
				intent.putExtra("MIN_WIDTH", Utils.getLimitResolutionWidth(m_strSelSizeType, 100));
				intent.putExtra("MIN_HEIGHT", Utils.getLimitResolutionHeight(m_strSelSizeType, 100));

				intent.putExtra("SEL_CONFIG", m_selConfig);
				intent.putExtra("SEL_THEME", m_selTheme);
				startActivityForResult(intent, REQ_CODE_SELECT_IMAGE_FILE);
			}else if (requestCode == REQ_CODE_SELECT_IMAGE_FILE){
				Intent intent = new Intent(this, PhotoPackPhotoSettingActivity.class);
				intent.putExtra("SEL_COVER", m_strSelCoverType);
				intent.putExtra("SEL_SIZE", m_strSelSizeType);
				intent.putExtra("SEL_CONFIG", m_selConfig);
				intent.putExtra("SEL_THEME", m_selTheme);
				startActivity(intent);
				finish();
			}
		}
	}
	
	@Override
	public void onBackPressed() {
		finish();
	}
	
	/**
	 * Cancels every running download with interruption and sets each one's theme back to status 0
	 * so its row offers download again. A cancelled AsyncTask does not get onPostExecute, so the
	 * counter and list are reset here.
	 */
	private void cancelDownloads() {
		for (TaskThemeDownload task : mCurDownloadList) {
			task.cancel(true);
			task.m_packThemeInfo.status = 0;
		}
		mCurDownloadList.clear();
		mCurDownloadCnt = 0;
	}
	
	/**
	 * Binds the rows of the current theme list, chooses the row button by status, and starts
	 * downloads or the next screen from the row buttons.
	 */
	private class ThemeAdapter extends BaseAdapter {
        private Context context;
        private LayoutInflater mInflater;
		private DisplayImageOptions options;
        
        public ThemeAdapter(Context c, ArrayList<PhotoPackThemeInfo> imageList) {
            context = c;
            mInflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            
			options = new DisplayImageOptions.Builder()
			.cacheOnDisc(true)
			.cacheInMemory(true)
			.imageScaleType(ImageScaleType.EXACTLY)
			.resetViewBeforeLoading(false)
			.build();
			
			// Sets up the shared ImageLoader singleton with the disk cache, a weak memory cache
			// and a disk cache of 100 * 1024 * 1024 = 104,857,600 bytes. imageLoader is already
			// set here because field initializers run before the constructor body.
			ImageLoaderConfiguration aConfig = new ImageLoaderConfiguration.Builder(context.getApplicationContext())
			.defaultDisplayImageOptions(options)
			.memoryCache(new WeakMemoryCache())
			.discCacheSize(100 * 1024 * 1024).build();
			
			imageLoader.init(aConfig) ;
        }

        @Override
		public int getCount() {
            return arrPackThemeListByCoverSize.size();
        }

        @Override
		public Object getItem(int position) {
            return arrPackThemeListByCoverSize.get(position);
        }

        @Override
		public long getItemId(int position) {
            // The position doubles as the id, because the list has no stable ids of its own.
            return position;
        }

		private ImageLoader imageLoader = ImageLoader.getInstance();
		/**
		 * Horizontal padding in pixels applied to each thumbnail.
		 */
		private int MARGIN = 50 ;
        @Override
		public View getView(final int position, View convertView, ViewGroup parent) {
        	View v = null;
        	// Reuses the recycled row when there is one, so every visible field must be set again
        	// below.
        	if(convertView == null) {
        		v = mInflater.inflate(R.layout.photobook_theme_main_item, null);
        	}else
        		v = convertView;
            
            final PhotoPackThemeInfo stiTheme = (PhotoPackThemeInfo)getItem(position);

            ((TextView)v.findViewById(R.id.txtImgCnt)).setVisibility(View.GONE);
            
            ((TextView)v.findViewById(R.id.txtTitle)).setText(stiTheme.name);
            
            Button btnTheme = ((Button)v.findViewById(R.id.btnTheme)); 
            // Status 2 means the theme is on the device and can be used, 1 means an update is
            // needed, 0 means a download is needed and 5 means it is downloading and shows the
            // progress layout; any other value leaves the recycled row's button as it was.
            if ( stiTheme.status == 2){
            	btnTheme.setText("사용하기");
            	btnTheme.setVisibility(View.VISIBLE);
            	btnTheme.setTextColor(Color.WHITE);
				v.findViewById(R.id.layoutDownload).setVisibility(View.GONE);
            }else if ( stiTheme.status == 1 ){ //업데이트
				btnTheme.setText("업데이트");
				btnTheme.setVisibility(View.VISIBLE);
				btnTheme.setTextColor(Color.WHITE);
				v.findViewById(R.id.layoutDownload).setVisibility(View.GONE);
			}else if ( stiTheme.status == 0 ){
            	btnTheme.setText("다운로드");
            	btnTheme.setTextColor(Color.WHITE);
				btnTheme.setVisibility(View.VISIBLE);
				v.findViewById(R.id.layoutDownload).setVisibility(View.GONE);
			}else if ( stiTheme.status == 5 ){
				btnTheme.setVisibility(View.GONE);
				v.findViewById(R.id.layoutDownload).setVisibility(View.VISIBLE);
            	btnTheme.setText("다운로드 중");
            }
            
            // The position, progress bar and row view ride on the button's tags, so the click
            // handler works on the row it was last bound to even after recycling.
            btnTheme.setTag(position);
            btnTheme.setTag(R.string.KEY_PARAM_1, ((ProgressBar)v.findViewById(R.id.progressBar)));
            btnTheme.setTag(R.string.KEY_PARAM_2, v);
            btnTheme.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					final int nIdx = (Integer)v.getTag();
					ProgressBar progressBar = (ProgressBar)v.getTag(R.string.KEY_PARAM_1);
					final View item_view = (View)v.getTag(R.string.KEY_PARAM_2);
					
					// 목록에서 선택된 테마의 정보를 가져옴
					PhotoPackThemeInfo stiTheme = arrPackThemeListByCoverSize.get(nIdx);
					
					// A tap starts a download only for statuses below 5 that are not 2; a tap on a
					// row that is already downloading does nothing.
					if(stiTheme.status != 2 )// 로컬에 없으면...
					{
						if( stiTheme.status < 5)//다운로드중이 아닌 경우...
						{
							// Config ids are type, cover and path joined with "^". They must equal
							// ConfigXMLInfo.id exactly; when nothing matches, m_selConfig stays
							// null and no download starts.
							String config_id = stiTheme.type + "^" + stiTheme.cover + "^" + stiTheme.path;
							
							m_selConfig = null;
							
							for (int i = 0; i < arrConfigXMLList.size(); i++)
							{
								if(config_id.equals(arrConfigXMLList.get(i).id))
								{
									m_selConfig = arrConfigXMLList.get(i);
									break;
								}
							}
							
							if(m_selConfig == null)		return;
							// The status is set to 5 before the task starts, so a second tap is
							// ignored and a rebuild keeps the progress row.
							stiTheme.status = 5;
							
							item_view.findViewById(R.id.btnTheme).setVisibility(View.GONE);
							item_view.findViewById(R.id.layoutDownload).setVisibility(View.VISIBLE);
							
							// The task is given its row index, progress bar, theme and config
							// before execute, and is tracked so cancelDownloads can reach it.
							TaskThemeDownload task = new TaskThemeDownload();
							task.themeIdx = nIdx;
							task.progressBar = progressBar;
							task.m_packThemeInfo = stiTheme;
							task.PackConfigXML = m_selConfig;
							task.execute();
							
							mCurDownloadList.add(task);
							mCurDownloadCnt++;
						}
					}
					
					// This is reached only for themes that were already local, because a started
					// download has just moved its theme to status 5.
					if( stiTheme.status == 2 )
					{
						// While downloads are running, the user must confirm; confirming cancels
						// all of them and then continues to image selection with this theme.
						if(mCurDownloadCnt > 0)
						{
							ConfirmDlg dlg = new ConfirmDlg(context, "다운로드중인 디자인이 있습니다.\n다운로드를 취소하시겠습니까?");
							dlg.show();
							final PhotoPackThemeInfo sti = stiTheme;
							dlg.setOnDismissListener(new DialogInterface.OnDismissListener() {
								@Override
								public void onDismiss(DialogInterface dialog) {
									if( ((ConfirmDlg)dialog).mIsDirty == true ){
										cancelDownloads();
										PhotoPackThemeInfo stiTheme = sti;
										String config_id = stiTheme.type + "^" + stiTheme.cover + "^" + stiTheme.path;
										m_selConfig = null;
										for (int i = 0; i < arrConfigXMLList.size(); i++){
											if(config_id.equals(arrConfigXMLList.get(i).id)){
												m_selConfig = arrConfigXMLList.get(i);
												break;
											}
										}
										
										if(m_selConfig == null)		return;
										m_selTheme = sti;
										int page_count = 0;
										if(m_strSelSizeType.equals(TYPE_POLAROID))
											page_count = PAGE_Count_POLAROID;
										else
											page_count = PAGE_Count_SQUARE;
										
										if(m_selConfig.cover_front.img)				page_count += 1;
										
										PhotoImageContents.selectedThumbIds.clear();
										
										Intent intent = new Intent(PhotoPackThemeMainActivity.this, PhotoPackSelectImageActivity.class);
										intent.putExtra("IMG_COUNT", page_count);
										intent.putExtra("CHANGE_PHOTO", false);
										
										intent.putExtra("SEL_CONFIG", m_selConfig);
										intent.putExtra("SEL_THEME", m_selTheme);
										
										intent.putExtra("MIN_WIDTH", Utils.getLimitResolutionWidth(m_strSelSizeType, 100));
										intent.putExtra("MIN_HEIGHT", Utils.getLimitResolutionHeight(m_strSelSizeType, 100));

										startActivityForResult(intent, REQ_CODE_SELECT_IMAGE_FILE);
									}
								}
							});
						}						
						else
						{
							// Without running downloads, image selection opens straight away with
							// the page count for the current size.
							String config_id = stiTheme.type + "^" + stiTheme.cover + "^" + stiTheme.path;
							
							m_selConfig = null;
							
							for (int i = 0; i < arrConfigXMLList.size(); i++)
							{
								if(config_id.equals(arrConfigXMLList.get(i).id))
								{
									m_selConfig = arrConfigXMLList.get(i);
									break;
								}
							}
							
							if(m_selConfig == null)		return;
							m_selTheme = stiTheme;
							int page_count = 0;
							if(m_strSelSizeType.equals(TYPE_POLAROID))
								page_count = PAGE_Count_POLAROID;
							else
								page_count = PAGE_Count_SQUARE;
							
							if(m_selConfig.cover_front.img)				page_count += 1;
							
							PhotoImageContents.selectedThumbIds.clear();
							
							Intent intent = new Intent(PhotoPackThemeMainActivity.this, PhotoPackSelectImageActivity.class);
							intent.putExtra("IMG_COUNT", page_count);
							intent.putExtra("CHANGE_PHOTO", false);
							
							intent.putExtra("SEL_CONFIG", m_selConfig);
							intent.putExtra("SEL_THEME", m_selTheme);
							
							intent.putExtra("MIN_WIDTH", Utils.getLimitResolutionWidth(m_strSelSizeType, 100));
							intent.putExtra("MIN_HEIGHT", Utils.getLimitResolutionHeight(m_strSelSizeType, 100));
							
							startActivityForResult(intent, REQ_CODE_SELECT_IMAGE_FILE);
						}
					}
				}
			});
            
            // The first thumbnail URL is loaded into the row image, so each theme needs at least
            // one thumbnail entry.
            String url = stiTheme.thumbnail[0];
            ImageView image_glr = ((ImageView)v.findViewById(R.id.imgTheme));
            imageLoader.displayImage(url,  image_glr, options ) ;
            image_glr.setAdjustViewBounds(true);
            image_glr.setPadding(MARGIN, 10, MARGIN, 10);
			v.findViewById(R.id.btnThemeDetail).setTag(Integer.valueOf(position));
			// Opens the detail view for this row under request code 10. The config passed along is
			// null when no id matches, and the transition animation is turned off.
			v.findViewById(R.id.btnThemeDetail).setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					int index = (Integer) v.getTag();
					PhotoPackThemeInfo stiTheme = arrPackThemeListByCoverSize.get(index);
					String config_id = stiTheme.type + "^" + stiTheme.cover + "^" + stiTheme.path;
					
					m_selConfig = null;
					
					for (int i = 0; i < arrConfigXMLList.size(); i++)
					{
						if(config_id.equals(arrConfigXMLList.get(i).id))
						{
							m_selConfig = arrConfigXMLList.get(i);
							break;
						}
					}
					
					m_selTheme = stiTheme;

					Intent intent = new Intent(PhotoPackThemeMainActivity.this, PhotoPackDetailViewActivity.class);
					
					intent.putExtra("themeInfo", m_selTheme);
					intent.putExtra("configInfo", m_selConfig);
					intent.putExtra("themeIdx", index);
					
					startActivityForResult(intent, REQUEST_CODE_FOR_THEME_DETAIL);
					overridePendingTransition(0, 0);
				}
			});
			
            return v;
        }
    }

	/**
	 * Downloads one theme: it first fetches its XML files, then parses each page XML to fetch the
	 * missing background and icon files, reporting progress in two steps per XML file.
	 */
	private class TaskThemeDownload extends AsyncTask<Void, Integer, Void>{
		public int themeIdx = 0 ;
		public PhotoPackThemeInfo m_packThemeInfo;
		public ConfigXMLInfo PackConfigXML;
		public ProgressBar progressBar;
		public int curProgress = 0;
		private boolean downloadsuccess = false;
		
		@Override
		public void onPreExecute(){
			progressBar.setProgress(0);
			// The progress maximum counts the front cover, the back cover when it has an XML name,
			// and every page, at two steps each; for example 20 pages plus a back cover gives 22
			// files and a maximum of 44.
			int nTotal = 0;
			int nCount = 0;
			// 앞표지는 항상 포함
			nCount++;
			if ( PackConfigXML.cover_back.xml.equals("") == false )
				nCount++;
			nCount +=  PackConfigXML.page.size();
			nTotal  = nCount * 2;
			progressBar.setMax(nTotal);
		}
		@Override
		protected void onProgressUpdate(Integer... values) {
			progressBar.setProgress(values[0]);
		}		
		/**
		 * Picks the XML folder for the theme's IC type, which is the same folder the download
		 * paths below are built from.
		 */
		private String xmlDownloadDir() {
			return m_packThemeInfo.ic_type == 0 ? GlobalConst.PHOTOPACK_THEME_XML_DOWNLOAD_DIR : GlobalConst.ICPHOTOPACK_THEME_XML_DOWNLOAD_DIR;
		}
		/**
		 * Resolves both paths canonically, which removes ".." and links, then requires the target
		 * to start with the folder plus a separator. For example "../x.xml" inside "/a/xml"
		 * becomes "/a/x.xml" and is rejected; the folder itself and any IOException also give
		 * false.
		 */
		private boolean isInsideDir(String dir, String path) {
			try {
				String base = new File(dir).getCanonicalPath();
				String target = new File(path).getCanonicalPath();
				return target.startsWith(base.endsWith(File.separator) ? base : base + File.separator);
			} catch (IOException e) {
				return false;
			}
		}
		@Override
		protected Void doInBackground(Void... params) {
			// All four folders are created for every download, whatever the IC type.
			GlobalFunction.MakeDirectory(GlobalConst.PHOTOPACK_DOWNLOAD_DIR);
			GlobalFunction.MakeDirectory(GlobalConst.ICPHOTOPACK_DOWNLOAD_DIR);
			GlobalFunction.MakeDirectory(GlobalConst.PHOTOPACK_THEME_XML_DOWNLOAD_DIR);
			GlobalFunction.MakeDirectory(GlobalConst.ICPHOTOPACK_THEME_XML_DOWNLOAD_DIR);
			// An empty XML name for the front cover skips that file and its two progress steps.
			if ( PackConfigXML.cover_front.xml.equals("") == false ){
				String xmlUrl;
				String xmlFilePath;
				if(m_packThemeInfo.ic_type==0){	// 0 이면 일반버전.
					xmlUrl = URL_FOLDER + m_packThemeInfo.path + "/xml/" + PackConfigXML.cover_front.xml;
					xmlFilePath = GlobalConst.PHOTOPACK_THEME_XML_DOWNLOAD_DIR + PackConfigXML.cover_front.xml;
				}else{
					xmlUrl = IC_URL_FOLDER + m_packThemeInfo.path + "/xml/" + PackConfigXML.cover_front.xml;
					xmlFilePath = GlobalConst.ICPHOTOPACK_THEME_XML_DOWNLOAD_DIR + PackConfigXML.cover_front.xml;
				}
				// A file is fetched only when its target path lies inside the XML folder; progress
				// advances either way.
				if (isInsideDir(xmlDownloadDir(), xmlFilePath))
					Utils.downloadFile(xmlUrl, xmlFilePath);
				publishProgress(++curProgress) ;
				publishProgress(++curProgress) ;
			}
			if ( PackConfigXML.cover_back.xml.equals("") == false ){
				String xmlUrl;
				String xmlFilePath;
				if(m_packThemeInfo.ic_type==0){	// 0 이면 일반버전.
					xmlUrl = URL_FOLDER + m_packThemeInfo.path + "/xml/" + PackConfigXML.cover_back.xml;
					xmlFilePath = GlobalConst.PHOTOPACK_THEME_XML_DOWNLOAD_DIR + PackConfigXML.cover_back.xml;
				}else{
					xmlUrl = IC_URL_FOLDER + m_packThemeInfo.path + "/xml/" + PackConfigXML.cover_back.xml;
					xmlFilePath = GlobalConst.ICPHOTOPACK_THEME_XML_DOWNLOAD_DIR + PackConfigXML.cover_back.xml; 
				}
				if (isInsideDir(xmlDownloadDir(), xmlFilePath))
					Utils.downloadFile(xmlUrl, xmlFilePath);
				publishProgress(++curProgress) ;
				publishProgress(++curProgress) ;
			}
			for( skin pageSkin : PackConfigXML.page ){
				String xmlUrl;
				String xmlFilePath;
				if(m_packThemeInfo.ic_type==0){	// 0 이면 일반버전.
					xmlUrl = URL_FOLDER + m_packThemeInfo.path + "/xml/" + pageSkin.xml;
					xmlFilePath = GlobalConst.PHOTOPACK_THEME_XML_DOWNLOAD_DIR + pageSkin.xml;
				}else{
					xmlUrl = IC_URL_FOLDER + m_packThemeInfo.path + "/xml/" + pageSkin.xml;
					xmlFilePath = GlobalConst.ICPHOTOPACK_THEME_XML_DOWNLOAD_DIR + pageSkin.xml;
				}
				if (isInsideDir(xmlDownloadDir(), xmlFilePath))
					Utils.downloadFile(xmlUrl, xmlFilePath);
				publishProgress(++curProgress) ;
				publishProgress(++curProgress) ;
				// Cancellation is checked after each page XML, so cancelDownloads stops the loop
				// between files.
				if ( isCancelled() ){
					return null;
				}
			}
			
			// xml 다운로드  받은 다음에 리소스 다운로드...
			for(int i = 0; i < PackConfigXML.page.size(); i++)
			{
				skin pageConfig = PackConfigXML.page.get(i);
				
				String strServerUrl    = null;
				if(m_packThemeInfo.ic_type==0)	// 0 이면 일반버전.
				{
					strServerUrl = Utils.getServer(PhotoPackThemeMainActivity.this) + "/download/photopack/";
				}
				else
				{
					strServerUrl = Utils.getServer(PhotoPackThemeMainActivity.this) + "/download/photopack_ic/";
				}
				
				String strServerFile = null;
				if(m_packThemeInfo.ic_type==0)	// 0 이면 일반버전.
					strServerFile = GlobalConst.PHOTOPACK_THEME_XML_DOWNLOAD_DIR + pageConfig.xml;
				else
					strServerFile = GlobalConst.ICPHOTOPACK_THEME_XML_DOWNLOAD_DIR + pageConfig.xml;
						
				if(strServerFile != null) {
					// Page names whose path falls outside the XML folder are skipped here,
					// together with their backgrounds and icons.
					if(isInsideDir(xmlDownloadDir(), strServerFile) == false)
						continue;
					File infoFile = new File(strServerFile);
					if(infoFile.exists() == false)
					{
						Utils.downloadFile(strServerUrl + m_packThemeInfo.path + "/xml/" + pageConfig.xml, strServerFile);
					}
				}
				
				//xml 파일을 기본으로 이미지파일, 아이콘파일을 다운로드한다.
				PhotoPackPhotoInfo pack_photo_info = new PhotoPackPhotoInfo(strServerFile);

				//이미지파일 다운로드
				PhotoPackPhotoInfo.BgInfo[] bgInfos = pack_photo_info.getBgArray().toArray(new PhotoPackPhotoInfo.BgInfo[0]);
				// Each background is downloaded only when no file exists yet at its local path, so
				// files shared with other themes are fetched once.
				for(int nBg = 0; nBg < bgInfos.length; nBg++)
				{
					PhotoPackPhotoInfo.BgInfo info = bgInfos[nBg];
					if(Utils.isFileExist(info.getBgPath()) == false)
					{
						final String strServerFullBgFileUrl = String.format("%s%s%s%s", strServerUrl, m_packThemeInfo.path, "/background/", info.getFileName());
						Utils.downloadFile(strServerFullBgFileUrl, info.getBgPath());
					}
				}
				
				//아이콘파일 다운로드
				PhotoPackPhotoInfo.IconInfo[] iconInfos = pack_photo_info.getIconArray().toArray(new PhotoPackPhotoInfo.IconInfo[0]);
				for(int nIcon = 0; nIcon < iconInfos.length; nIcon++)
				{
					PhotoPackPhotoInfo.IconInfo info = iconInfos[nIcon];
					if(Utils.isFileExist(info.getIconPath()) == false)
					{
						// Icon URLs are built from the server folder and "/icon/" without the
						// theme path, unlike the background URLs.
						final String strServerFullIconFileUrl = String.format("%s%s%s", strServerUrl, "/icon/", info.getFileName());
						Utils.downloadFile(strServerFullIconFileUrl, info.getIconPath());
					}
				}
			}
			
			// This is reached only when the loops ran to the end; a return after cancellation
			// leaves the flag false.
			downloadsuccess = true;
			
			return null;
		}
		
		@Override
		public void onPostExecute(Void result){
			// The counter and the list are updated for every completed task, whether the download
			// succeeded or not.
			mCurDownloadCnt--;
			mCurDownloadList.remove(this);
			if ( downloadsuccess ){
				// The theme becomes local and usable, with the current IC type and server
				// versions, so the version checks in setChangeCategory keep it at status 2 until
				// the server versions rise.
				m_packThemeInfo.status = 2; 
				m_packThemeInfo.islocal = 1;
				m_packThemeInfo.ic_type = m_nTypeIC; 
				m_packThemeInfo.theme_version = serverThemeVersion;
				m_packThemeInfo.config_version = serverConfigXMLVersion;
		
				PhotoPackThemeDbAdapter dbadapter = new PhotoPackThemeDbAdapter(PhotoPackThemeMainActivity.this);
				dbadapter.open();
				dbadapter.UpdateThemeInfo(m_packThemeInfo);
				dbadapter.close();
				
				// Rebuilding the list redraws the row with the use button in place of the progress
				// layout.
				setChangeCategory();
			}
		}		
	}
	
	
	/**
	 * Defaults: sort by the hot value, and show all server themes rather than only the local ones.
	 */
	boolean isHotMode = true;
	boolean isLocalMode = false;
	
	/**
	 * Re-reads the database and rebuilds the local list for the current tab from the server
	 * objects themselves, applies the same status rules as setChangeCategory, then picks which
	 * list to show and sorts it in place.
	 */
	private void ArrangeTheme(boolean hotMode, boolean localMode){
		//로컬 정보 읽기
		PhotoPackThemeDbAdapter dbAdapter = new PhotoPackThemeDbAdapter(this);
		dbAdapter.open();
		ArrayList<PhotoPackThemeInfo> arrLocal= new ArrayList<PhotoPackThemeInfo>();
		arrLocal = dbAdapter.getLocalPackThemeList(m_nTypeIC, m_strSelCoverType);
		dbAdapter.close();
		//arrLocalPackThemeList 정보갱신
		arrLocalPackThemeList.clear();
		for ( PhotoPackThemeInfo stiLocalTheme : arrLocal) {
			if ( stiLocalTheme.type.equals(m_strSelSizeType) ){
				for ( PhotoPackThemeInfo stiServerTheme : arrServerPackThemeList) {
					if ( stiServerTheme.type.equals(m_strSelSizeType) &&  stiLocalTheme.id == stiServerTheme.id ){
						// A downloading theme keeps its status but is still added to the local
						// list.
						if (stiServerTheme.status != 5){
							stiServerTheme.islocal = stiLocalTheme.islocal;
							stiServerTheme.status = stiLocalTheme.status;
							if (stiServerTheme.version > stiLocalTheme.version){
								stiServerTheme.status = 1;
							}
						
							if (serverThemeVersion > stiLocalTheme.theme_version){ //theme 버전확인
								stiServerTheme.status = 0;
							}
							if (serverConfigXMLVersion > stiLocalTheme.config_version){ //config 버전확인
								stiServerTheme.status = 0;
							}
						}
						// The local list holds the same objects as the server list, so a status
						// change made through one is seen in the other.
						arrLocalPackThemeList.add(stiServerTheme);
						break;
					}
				}
			}
		}
		
		// Modechange
		if ( localMode )
			arrPackThemeListByCoverSize = arrLocalPackThemeList;
		else
			arrPackThemeListByCoverSize = arrPackThemeListByCoverSize2;
		
		// hot 또는 id 오름차순 정렬
		for (int i = 0 ; i < arrPackThemeListByCoverSize.size() ; i++) {
			
			// Selection sort in ascending order, either by hot or by id, using swaps, so equal
			// keys may change order; for example hot values [3,1,2] become [1,3,2] after i=0 and
			// [1,2,3] after i=1.
			if( hotMode ){
				int lowestId = arrPackThemeListByCoverSize.get(i).hot;
				int index = i;
				
				for (int j = i + 1 ; j < arrPackThemeListByCoverSize.size() ; j++) {
					if ( lowestId > arrPackThemeListByCoverSize.get(j).hot ){
						lowestId = arrPackThemeListByCoverSize.get(j).hot;
						index = j;
					}
				}
				PhotoPackThemeInfo temp = arrPackThemeListByCoverSize.get(i);
				PhotoPackThemeInfo lowest = arrPackThemeListByCoverSize.get(index);
				
				arrPackThemeListByCoverSize.set(i, lowest);
				arrPackThemeListByCoverSize.set(index, temp);
			}else{
				int lowestId = arrPackThemeListByCoverSize.get(i).id;
				int index = i;
				
				for (int j = i + 1 ; j < arrPackThemeListByCoverSize.size() ; j++) {
					
					if ( lowestId > arrPackThemeListByCoverSize.get(j).id ){
						lowestId = arrPackThemeListByCoverSize.get(j).id;
						index = j;
					}
				}
				PhotoPackThemeInfo temp = arrPackThemeListByCoverSize.get(i);
				PhotoPackThemeInfo lowest = arrPackThemeListByCoverSize.get(index);
				
				arrPackThemeListByCoverSize.set(i, lowest);
				arrPackThemeListByCoverSize.set(index, temp);
			}

		}
		
		
	}
	
	/**
	 * Created on first use by setGalleryAdapter.
	 */
	ThemeAdapter themeAdapter ;
	/**
	 * Running download tasks; they are added when started from a row button and removed in
	 * onPostExecute or by cancelDownloads.
	 */
	ArrayList<TaskThemeDownload>	mCurDownloadList = new ArrayList<TaskThemeDownload>();
	/**
	 * The number of running downloads, which decides whether choosing a local theme needs a
	 * confirmation first.
	 */
	int mCurDownloadCnt = 0;
	/**
	 * Set by setChangeCategory when a server version is newer than the stored preference.
	 */
	Boolean update_flag = false;
}
