/*
 * Shows one Instagram book theme's details and lets the user use, download, update or delete it.
 * The screen has the name, size, description, a cover image and a content preview in a WebView.
 * The main button depends on the theme's status code. Status 0 returns the theme and the selected
 * page config to the caller. Statuses 1 to 4 start TaskThemeDownload, which saves the cover XMLs
 * and each page's XML and sample into per-theme folders, then records the theme as local in the
 * database. Delete removes the database row and resets the status to 3.
 */
package fenralix.app.instagrambook;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.squareup.picasso.Transformation;

import java.io.File;
import java.io.IOException;

import fenralix.app.BaseActivity;
import fenralix.app.R;
import fenralix.app.db.InstagramBookThemeDbAdapter;
import fenralix.app.dialog.ConfirmDlg;
import fenralix.app.photopack.skin;
import fenralix.app.utils.GlobalConst;
import fenralix.app.utils.GlobalFunction;
import fenralix.app.utils.Utils;

public class InstagramBookThemeDetailViewActivity extends BaseActivity implements View.OnClickListener
{
	/**
	 * Theme shown here, taken from the intent; its status and islocal fields are changed in place
	 * after a delete or a finished download.
	 */
	InstagramBookThemeInfo themeInfo;
	/**
	 * Static base URL for theme files, rebuilt from the server address on every onCreate; the
	 * download task appends the theme path and /xml/ or /thumb/ to it.
	 */
	public static String URL_FOLDER;
	WebView webview;
	/**
	 * Cover choice from the Cover extra, default 1; the download task turns it into the size
	 * string used in cover XML file names.
	 */
	int m_nCover;
	/**
	 * Page configuration from the configInfo extra; its page list sets both the download list and
	 * the progress maximum, and it is handed back as the config extra when the theme is chosen.
	 */
	InstagramConfigXMLInfo 	   m_selConfig;
	
	@Override
	public void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.photobook_theme_detail);

		URL_FOLDER					= Utils.getServer(this) + "/download/snsbook/instagram/";
		
		findViewById(R.id.btnBack).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				InstagramBookThemeDetailViewActivity.this.finish();
        		InstagramBookThemeDetailViewActivity.this.overridePendingTransition(0, 0);
			}
		});
		
    	m_nCover 					= getIntent().getIntExtra("Cover", 1);
		this.themeInfo = (InstagramBookThemeInfo) getIntent().getSerializableExtra("themeInfo"); 
		m_selConfig = (InstagramConfigXMLInfo) getIntent().getSerializableExtra("configInfo");
		// Every later step reads themeInfo, so without it the activity closes; the return stops
		// onCreate right after finish.
		if(this.themeInfo == null)
		{
			InstagramBookThemeDetailViewActivity.this.finish();
    		InstagramBookThemeDetailViewActivity.this.overridePendingTransition(0, 0);
			return;
		}
		
		findViewById(R.id.btnTheme).setOnClickListener(this);
		findViewById(R.id.btn_DeleteTheme).setOnClickListener(this);
		findViewById(R.id.layoutDownload).setOnClickListener(this);
		
		// Delete is offered only for status 0 or 1; every other status hides it.
		if(this.themeInfo.status == 0 || this.themeInfo.status == 1)
		{
			((ImageButton)findViewById(R.id.btn_DeleteTheme)).setVisibility(View.VISIBLE);			
		}
		else
			((ImageButton)findViewById(R.id.btn_DeleteTheme)).setVisibility(View.GONE);
		
		((TextView)findViewById(R.id.txtTitle)).setText(this.themeInfo.name);
		((TextView)findViewById(R.id.txtSize)).setText("파일크기 " + themeInfo.size + "MB");
		((TextView)findViewById(R.id.txtDetail)).setText(this.themeInfo.description);
		String strCoverPath = "";
		if(m_nCover == 1)
		{
			strCoverPath = String.format(Utils.getServer(this) + "/service/preview/img/top_8x6_insta_%s.jpg", this.themeInfo.path);
		}
		else
		{
			strCoverPath = String.format(Utils.getServer(this) + "/service/preview/img/top_8x6_insta_%s.jpg", this.themeInfo.path);
		}
		ImageView imageview 	= (ImageView)findViewById(R.id.imgMain);
		imageLoader.displayImage(strCoverPath, imageview, options);
		imageview.setAdjustViewBounds(true);
		imageview.setPadding(40, 50, 40, 0);
		
		// Button label follows the status: 0 use, 1 update, 3 download, 5 downloading; any other
		// status keeps the layout's own label.
		if(this.themeInfo.status == 0)
		{
			((Button)findViewById(R.id.btnTheme)).setText("사용하기");
			((Button)findViewById(R.id.btnTheme)).setTextColor(Color.WHITE);
		}
		else if(this.themeInfo.status == 1)
		{
			((Button)findViewById(R.id.btnTheme)).setText("업데이트");
			((Button)findViewById(R.id.btnTheme)).setTextColor(Color.WHITE);
		}
		else if(this.themeInfo.status == 3)
		{
			((Button)findViewById(R.id.btnTheme)).setText("다운로드");
			((Button)findViewById(R.id.btnTheme)).setTextColor(Color.WHITE);
		}
		else if(this.themeInfo.status == 5)
		{
			((Button)findViewById(R.id.btnTheme)).setText("다운로드중");
			((Button)findViewById(R.id.btnTheme)).setTextColor(Color.WHITE);
		}
		
		((TextView)findViewById(R.id.txtDetailTitle)).setText("테마상세보기");
		
		webview = (WebView) findViewById(R.id.webView);
		
		WebSettings set = webview.getSettings();
		// JavaScript must be on for the onload script in the page below, which fits the preview
		// image to the view width.
		set.setJavaScriptEnabled(true);
		set.setPluginState(WebSettings.PluginState.ON);	//플러그인 활성화
		set.setLoadsImagesAutomatically(true);
		set.setAllowFileAccess(false);
		set.setJavaScriptCanOpenWindowsAutomatically(true);
		set.setSupportMultipleWindows(true);
		webview.setVerticalScrollBarEnabled(false);
		webview.setHorizontalScrollBarEnabled(false);
		webview.setVerticalScrollbarOverlay(false);
		webview.setHorizontalScrollbarOverlay(false);
		
		String strThemePath = "";
		
		if(m_nCover == 1)
		{
			strThemePath = String.format(Utils.getServer(this) + "/service/preview/img/cont_8x6_insta_%s.jpg", this.themeInfo.path);
		}
		else
		{
			strThemePath = String.format(Utils.getServer(this) + "/service/preview/img/cont_8x6_insta_%s.jpg", this.themeInfo.path);
		}
		
		// The page is one image plus an onload script that measures the window, falling back to
		// 630 by 460, and shrinks any wider image. Example: a 1200 by 800 image in a 600-wide
		// window gets height round(800 * 600 / 1200) = 400 px and width 600 - 5 = 595 px.
		String strContent 	= String.format("<img src='%s' />", strThemePath)
	    		+ "<script type='text/javascript'> "
	    	    + "window.onload = function(){ "
	    		+ "var winW = 630, winH = 460; "
	    	    + "if (document.body && document.body.offsetWidth) { "
	    		+ "winW = document.body.offsetWidth; "
	    		+ "winH = document.body.offsetHeight;"
	    		+ "}"
	    		+ "if (document.compatMode=='CSS1Compat' &&"
	    		+ "document.documentElement &&"
	    		+ "document.documentElement.offsetWidth ) "
	    		+ "{"
	    		+ "winW = document.documentElement.offsetWidth; "
	    		+ "winH = document.documentElement.offsetHeight; "
	    		+ "}"
	    	    + "if (window.innerWidth && window.innerHeight) "
	    		+ "{ "
	    		+ "winW = window.innerWidth; "
	    		+ "winH = window.innerHeight; "
	    		+ "} "
	    		+ "w=winW; "
	    		+ "for( var i = 0; i < document.images.length; i++ ) { "
	    		+ "var img = document.images[i]; "
	    		+ "if( img.width > w) { "
	    		+ "var het = Math.round( img.height * ( w/img.width ) ); "
	    		+ "img.height = het + 'px'; "
	    		+ "img.style.height = het + 'px'; "
	    		+ "var wid = w-5; "
	    		+ "img.width = wid + 'px'; "
	    		+ "img.style.width = wid + 'px'; "
	    		+ "img.style.display='block'; "
	    		+ "}; "
	    		+ "}"
	    		+ "} "
	    		+ "</script>";
		
		// The image URL serves as both base URL and history URL, and the HTML is passed with the
		// encoding named utf8.
		webview.loadDataWithBaseURL(strThemePath, strContent, "text/html", "utf8", strThemePath);
	}

	@Override
	public void onClick(View v) {
		if(v.getId() == R.id.btnBack)
		{
			onBackPressed();
		}
		else if(v.getId() == R.id.btnTheme)
		{
			// Status 0 means the theme is ready: hand the theme and config back with RESULT_OK and
			// close.
			if(this.themeInfo.status == 0)
			{
				Intent IntentData = new Intent();
				IntentData.putExtra("theme", themeInfo);
				IntentData.putExtra("config", m_selConfig);
				setResult(RESULT_OK, IntentData);
				this.finish();
			}
			else if(this.themeInfo.status > 0 && this.themeInfo.status < 5)
			{
				findViewById(R.id.btnTheme).setVisibility(View.GONE);
				findViewById(R.id.layoutDownload).setVisibility(View.VISIBLE);
				TaskThemeDownload downloaddata = new TaskThemeDownload();
				downloaddata.progressBar = (ProgressBar)findViewById(R.id.progressBar);
				downloaddata.execute();
			}
		}
		else if(v.getId() == R.id.btn_DeleteTheme)
		{
			// The dialog reports the user's answer only through mIsDirty, which is read when it is
			// dismissed.
			ConfirmDlg dlg = new ConfirmDlg(this, "테마를 삭제하시겠습니까?\n(삭제후 재설치 가능)");
			dlg.show();
			
			dlg.setOnDismissListener(new DialogInterface.OnDismissListener() {
				@Override
				public void onDismiss(DialogInterface dialog) {
					ConfirmDlg dlg = (ConfirmDlg)dialog;
					
					// Confirmed: drop the database row by id, then set the in-memory theme to
					// status 3 and islocal 0 so the next tap downloads.
					if(dlg.mIsDirty)
					{
						InstagramBookThemeDbAdapter db = new InstagramBookThemeDbAdapter(InstagramBookThemeDetailViewActivity.this);
						db.open();
						db.DeleteThemeInfo(InstagramBookThemeDetailViewActivity.this.themeInfo.id);
						db.close();
						
						InstagramBookThemeDetailViewActivity.this.themeInfo.status = 3;
						InstagramBookThemeDetailViewActivity.this.themeInfo.islocal = 0;
						
						((Button)findViewById(R.id.btnTheme)).setText("다운로드");
						((Button)findViewById(R.id.btnTheme)).setTextColor(Color.WHITE);
						
						((ProgressBar)findViewById(R.id.progressBar)).setVisibility(View.GONE);
						((ImageButton)findViewById(R.id.btn_DeleteTheme)).setVisibility(View.GONE);	
					}
				}
			});
		}
	}
	
	// Scales the bitmap to half the screen width minus a margin, keeping its aspect ratio
	Transformation transformation = new Transformation() {

	    @Override public Bitmap transform(Bitmap source) {
	    	
	    	int width = getWindowManager().getDefaultDisplay().getWidth() / 2 - GlobalFunction.dip2px(InstagramBookThemeDetailViewActivity.this, 10.0f);
	        int height = (int) (((float) width / source.getWidth()) * source.getHeight());
	        Bitmap result = Bitmap.createScaledBitmap(source, width, height, false);
	        
	        if (result != source)
	            source.recycle();
	        
	        return result;
	    }

	    @Override 
	    public String key() {
	        return "transformation desiredWidth" + getWindowManager().getDefaultDisplay().getWidth();
	    }
	};
	
	/**
	 * Cancelled result with no data, which callers can tell apart from the RESULT_OK reply
	 * carrying the theme and config extras.
	 */
	@Override
	public void onBackPressed() {
		setResult(RESULT_CANCELED, null);
		this.finish();
	}
	
	@Override
	public void onStart()
	{
		super.onStart();
	}
	
	@Override
	public void onResume()
	{
		super.onResume();

		// Zero animation on resume, matching the finish calls that also pass 0, 0.
		overridePendingTransition(0, 0);
	}
	
	/**
	 * Downloads the theme files off the main thread; progressBar must be set before execute,
	 * because onPreExecute uses it at once.
	 */
	private class TaskThemeDownload extends AsyncTask<Void, Integer, Void>
	{
		public ProgressBar progressBar;
		
		public int themeIdx = 0;
		/**
		 * Counts finished steps, two per page (XML, then sample), in step with the maximum set in
		 * onPreExecute.
		 */
		public int curProgress = 0;
		/**
		 * Set only when every page has been handled without cancellation; onPostExecute changes
		 * state only then.
		 */
		private boolean downloadsuccess = false;
		
		@Override
		public void onPreExecute() 
		{
			progressBar.setProgress(0);
			
			int nMaxProgress = 0;
			// Two progress steps per page, so a config with 10 pages gives a maximum of 20; the
			// three cover XMLs fetched first are not counted.
			nMaxProgress = m_selConfig.page.size() * 2;
			
			progressBar.setMax(nMaxProgress);
			((ProgressBar)findViewById(R.id.progressBar)).setVisibility(View.VISIBLE);
		}

		@Override
		protected void onProgressUpdate(Integer... progress) {
			progressBar.setProgress(progress[0]);
		}
		@Override
		protected Void doInBackground(Void... params) 
		{
			String configpath = GlobalConst.INSTAGRAM_DOWNLOAD_DIR + themeInfo.path + "/xml/";
			String samplepath = GlobalConst.INSTAGRAM_DOWNLOAD_DIR + themeInfo.path + "/sample/";
			
			// If the theme path resolves outside the download folder, stop before any folder is
			// made; downloadsuccess stays false, so onPostExecute changes nothing.
			if(!isInsideFolder(GlobalConst.INSTAGRAM_DOWNLOAD_DIR, GlobalConst.INSTAGRAM_DOWNLOAD_DIR + themeInfo.path))
			{
				return null;
			}
			
			GlobalFunction.MakeDirectory(GlobalConst.INSTAGRAM_DOWNLOAD_DIR + themeInfo.path);
			GlobalFunction.MakeDirectory(configpath);
			GlobalFunction.MakeDirectory(samplepath);

			String strCoverXMLURL = "";
			// Fetches three cover XMLs numbered 002, 003 and 004, each named from the cover size
			// string, the theme path and that number.
			for(int j = 2; j <= 4; j++)
			{
				strCoverXMLURL = URL_FOLDER + themeInfo.path + "/xml/" + GlobalFunction.getInstagramBookCoverSizeString(m_nCover) + "_insta_cover_" + themeInfo.path + "00" + j + ".xml";
				String strCoverLocal = configpath + GlobalFunction.getInstagramBookCoverSizeString(m_nCover) + "_insta_cover_" + themeInfo.path + "00" + j + ".xml";
				if(isInsideFolder(configpath, strCoverLocal))
					Utils.downloadFile(strCoverXMLURL, strCoverLocal);
			}
			
			// For each page, the XML and the sample are fetched only if the local name stays
			// inside its folder. Progress advances by one for each file either way, so the bar
			// still reaches its maximum when a name is skipped.
			for (skin element : m_selConfig.page)
			{
				if(isInsideFolder(configpath, configpath + element.xml))
					Utils.downloadFile(URL_FOLDER + themeInfo.path + "/xml/" + element.xml, configpath + element.xml);
				publishProgress(++curProgress);
				if(isInsideFolder(samplepath, samplepath + element.sample))
					Utils.downloadFile(URL_FOLDER + themeInfo.path + "/thumb/" + element.sample, samplepath + element.sample);
				publishProgress(++curProgress);
				
				// Cancellation is checked once per page, after both files, and leaves
				// downloadsuccess false.
				if(isCancelled())
				{
					return null;
				}
			}
			downloadsuccess = true;
			
			return null;
		}
		
		/**
		 * Compares canonical paths, which resolve .. segments, and accepts the base itself or
		 * anything under it. The separator in the prefix test rejects a sibling such as /d/themeX
		 * against base /d/theme. An IOException while resolving counts as outside.
		 */
		private boolean isInsideFolder(String base, String target)
		{
			try
			{
				String basePath = new File(base).getCanonicalPath();
				String targetPath = new File(target).getCanonicalPath();
				return targetPath.equals(basePath) || targetPath.startsWith(basePath + File.separator);
			}
			catch (IOException e)
			{
				return false;
			}
		}
		
		@Override
		public void onPostExecute(Void result) 
		{
			// On success the theme becomes status 0 and islocal 1 in memory and in the database,
			// and the view returns to the use state with delete shown.
			if(downloadsuccess)
			{
				themeInfo.status = 0;
				themeInfo.islocal = 1;
				
				InstagramBookThemeDbAdapter db = new InstagramBookThemeDbAdapter(InstagramBookThemeDetailViewActivity.this);
				db.open();
				db.UpdateThemeInfo(themeInfo);
				db.close();
				
				((ProgressBar)findViewById(R.id.progressBar)).setVisibility(View.GONE);
				((Button)findViewById(R.id.btnTheme)).setVisibility(View.VISIBLE);
				
				((Button)findViewById(R.id.btnTheme)).setText("사용하기");
				((Button)findViewById(R.id.btnTheme)).setTextColor(Color.WHITE);
				
			  	((ImageButton)findViewById(R.id.btn_DeleteTheme)).setVisibility(View.VISIBLE);
			}
		}
	}
	
}
