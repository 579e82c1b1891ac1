/*
 * Shows the detail screen for one photobook theme and downloads, marks usable or marks deleted
 * that theme, then hands the updated theme back to the calling screen. onCreate reads the theme,
 * cover size, cover type and list position from the intent. It fills in the text, a cover
 * thumbnail through Picasso and an inner-page preview in a WebView, and sets the main button by
 * theme status. Clicks start a TaskThemeDownload, return the theme for immediate use, or reset its
 * database record to downloadable. Every exit goes through setResult with the (possibly changed)
 * ThemeInfo and the original position. mCurDownloadCnt tells the back path whether a download is
 * still running.
 */
package fenralix.app.photobook;

import static fenralix.app.photobook.PhotoBookThemeMainActivity.downloadInto;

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
import android.widget.ImageView;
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
import fenralix.app.data.ThemeInfo;
import fenralix.app.db.ThemeDbAdapter;
import fenralix.app.dialog.ConfirmDlg;
import fenralix.app.download.ThemeServerXML;
import fenralix.app.utils.GlobalConst;
import fenralix.app.utils.GlobalFunction;
import fenralix.app.utils.Utils;

//포토북테마 상세보기.
public class PhotoBookThemeDetailActivity extends BaseActivity implements View.OnClickListener
{
	private static final String SCREEN_LABEL = "포토북 테마상세보기";
	
	/**
	 * Theme being shown. The delete and download paths change its status and islocal in place, and
	 * it is sent back under "theme" in every result intent.
	 */
	ThemeInfo themeInfo;
	/**
	 * Cover size and cover type from the intent. They pick the preview image URLs, and coverSize
	 * is also handed to ThemeServerXML after a download.
	 */
	String coverSize = "";
	String coverType = "";
	
	WebView webview;
	
	/**
	 * List position passed in under "POS". It is only echoed back in the result so the caller can
	 * find the item it opened.
	 */
	int mCurPosition = 0;
	
	/**
	 * Raised in onPreExecute and lowered in onPostExecute. While above zero, leaving the screen
	 * asks before cancelling the download.
	 */
	int mCurDownloadCnt = 0;
	
	/**
	 * Set only after a confirmed delete or a successful download. doBackProcess returns it as
	 * "changed".
	 */
	boolean isThemeChanged = false;	//상태가 바뀐지 여부
	
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.photobook_theme_detail);

		// Both extras must be present, because equals is later called on each of them. "theme"
		// must hold a ThemeInfo, since its fields are read right away.
		coverSize = getIntent().getStringExtra("CoverSize");
		coverType = getIntent().getStringExtra("CoverType");
		themeInfo = (ThemeInfo)getIntent().getSerializableExtra("theme");
		mCurPosition = getIntent().getIntExtra("POS", 0);

		findViewById(R.id.btnBack).setOnClickListener(this);
		
		//사용중이거나 사용 가능한 테마상태인 경우는 삭제 버튼을 보여지게 한다.
		if(themeInfo.status == 0 || themeInfo.status == 1)
		{
			findViewById(R.id.btn_DeleteTheme).setVisibility(View.VISIBLE);
			findViewById(R.id.btn_DeleteTheme).setOnClickListener(this);
		}
		else
		{
			findViewById(R.id.btn_DeleteTheme).setVisibility(View.GONE);
		}
			
		((TextView)findViewById(R.id.txtTitle)).setText(themeInfo.name);
		((TextView)findViewById(R.id.txtSize)).setText("파일크기 " + themeInfo.size + "MB");
		((TextView)findViewById(R.id.txtDetail)).setText(themeInfo.description.replace("\\n", "\n"));
		
		// Picks the cover thumbnail from cover type and size. Type "H" with a square size (6x6,
		// 8x8, 10x10, 12x12) gives top_8x8, and "H" with any other size gives top_6x8. Any other
		// type gives top_6x6 for square sizes and top_5x7 otherwise. For example, type "S" with
		// size "5x7" loads top_5x7_<path>.jpg from the server.
		String coverThumbnailUrl = "";
		
		if(coverType.equals("H"))
			coverThumbnailUrl = (coverSize.equals("6x6") || coverSize.equals("8x8") || coverSize.equals("10x10") || coverSize.equals("12x12") )
				? String.format(Utils.getServer(PhotoBookThemeDetailActivity.this) + "/service/preview/img/top_8x8_%s.jpg", themeInfo.path)
				: String.format(Utils.getServer(PhotoBookThemeDetailActivity.this) + "/service/preview/img/top_6x8_%s.jpg", themeInfo.path);
		else
			coverThumbnailUrl = (coverSize.equals("6x6") || coverSize.equals("8x8") || coverSize.equals("10x10") || coverSize.equals("12x12") )
				? String.format(Utils.getServer(PhotoBookThemeDetailActivity.this) + "/service/preview/img/top_6x6_%s.jpg", themeInfo.path)
				: String.format(Utils.getServer(PhotoBookThemeDetailActivity.this) + "/service/preview/img/top_5x7_%s.jpg", themeInfo.path);
		
		
		// The transformation below scales the downloaded bitmap to the screen width less a margin
		// before it is set into imgMain.
		Picasso.get().load(coverThumbnailUrl).transform(transformation).into(((ImageView)findViewById(R.id.imgMain)));
		
		// Only statuses 0, 1, 3 and 5 change the button label here. Any other status keeps the
		// layout's text, yet onClick still starts a download for 2 and 4.
		if(themeInfo.status == 0)
			((Button)findViewById(R.id.btnTheme)).setText("사용하기");
		else if(themeInfo.status == 1)
		{
			((Button)findViewById(R.id.btnTheme)).setText("업데이트");
			((Button)findViewById(R.id.btnTheme)).setTextColor(Color.WHITE);
		}
		else if(themeInfo.status == 3)
		{
			((Button)findViewById(R.id.btnTheme)).setText("다운로드");
			((Button)findViewById(R.id.btnTheme)).setTextColor(Color.WHITE);
		}
		else if(themeInfo.status == 5)
		{
			((Button)findViewById(R.id.btnTheme)).setText("다운로드중");
			((Button)findViewById(R.id.btnTheme)).setTextColor(Color.WHITE);
		}
		
		// layoutDownload shares the click listener, but onClick has no branch for its id, so taps
		// on it do nothing.
		findViewById(R.id.btnTheme).setOnClickListener(this);
		findViewById(R.id.layoutDownload).setOnClickListener(this);
		
		webview = (WebView) findViewById(R.id.webView);
		
		// JavaScript has to stay on, because the resize script added to the page below runs on
		// window.onload.
		webview.getSettings().setJavaScriptEnabled(true);
		webview.getSettings().setPluginState(WebSettings.PluginState.ON);
		webview.getSettings().setLoadsImagesAutomatically(true);
		webview.getSettings().setAllowFileAccess(false);
		webview.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
		webview.getSettings().setSupportMultipleWindows(true);
		webview.setVerticalScrollBarEnabled(false);
		webview.setHorizontalScrollBarEnabled(false);
		webview.setVerticalScrollbarOverlay(false);
		webview.setHorizontalScrollbarOverlay(false);
		

		// Same four-way choice as the cover thumbnail, but with the cont_ inner-page images. For
		// example, type "H" with size "8x8" loads cont_8x8_<path>.jpg.
		String baseurl = "";
		
		if(coverType.equals("H"))
			baseurl = (coverSize.equals("6x6") || coverSize.equals("8x8") || coverSize.equals("10x10") || coverSize.equals("12x12") )
				? String.format(Utils.getServer(PhotoBookThemeDetailActivity.this) + "/service/preview/img/cont_8x8_%s.jpg", themeInfo.path)
				: String.format(Utils.getServer(PhotoBookThemeDetailActivity.this) + "/service/preview/img/cont_6x8_%s.jpg", themeInfo.path);
		else
			baseurl = (coverSize.equals("6x6") || coverSize.equals("8x8") || coverSize.equals("10x10") || coverSize.equals("12x12") )
				? String.format(Utils.getServer(PhotoBookThemeDetailActivity.this) + "/service/preview/img/cont_6x6_%s.jpg", themeInfo.path)
				: String.format(Utils.getServer(PhotoBookThemeDetailActivity.this) + "/service/preview/img/cont_5x7_%s.jpg", themeInfo.path);

		// 이미지가 화면보다 넓으면 로딩 후 화면 너비에 맞게 줄이는 스크립트를 함께 넣는다.
		String mSourceData = String.format("<img src='%s' />", baseurl) 
				+ "<script type='text/javascript'> window.onload = function(){ var winW = 630, winH = 460; if (document.body && document.body.offsetWidth) { winW = document.body.offsetWidth; winH = document.body.offsetHeight;}if (document.compatMode=='CSS1Compat' &&document.documentElement &&document.documentElement.offsetWidth ) {winW = document.documentElement.offsetWidth; winH = document.documentElement.offsetHeight; }if (window.innerWidth && window.innerHeight) { winW = window.innerWidth; winH = window.innerHeight; } w=winW; for( var i = 0; i < document.images.length; i++ ) { var img = document.images[i]; if( img.width > w) { var het = Math.round( img.height * ( w/img.width ) ); img.height = het + 'px'; img.style.height = het + 'px'; var wid = w-5; img.width = wid + 'px'; img.style.width = wid + 'px'; img.style.display='block'; }; }} </script>";

		// The image URL doubles as the base URL and the history URL. The markup is built in memory
		// and is not fetched from the server.
		webview.loadDataWithBaseURL(baseurl, mSourceData, "text/html", "utf8", baseurl);
	}
	
	/**
	 * Picasso transformation that fits a bitmap to the display width and keeps its aspect ratio.
	 */
	Transformation transformation = new Transformation() 
	{
		@Override
		public Bitmap transform(Bitmap source) 
		{
			// Width is the display width less 20dp turned into pixels. For example, a 1080px
			// display with the margin at 60px gives 1020.
			int targetWidth = (int)(getWindowManager().getDefaultDisplay().getWidth() - GlobalFunction.dip2px(PhotoBookThemeDetailActivity.this, 20.0F));

			// Height keeps the source ratio. For example, an 800x600 source at a 1020 target width
			// gives 1020 / 800 * 600 = 765, which is truncated to an int.
			int targetHeight = (int) ((float) targetWidth / source.getWidth() * source.getHeight());
			Bitmap result = Bitmap.createScaledBitmap(source, targetWidth, targetHeight, false);
			// Picasso expects the input to be recycled when a new bitmap is returned. When the
			// sizes already match, createScaledBitmap hands back the same object, which must stay
			// alive.
			if (result != source) 
			{
				// Same bitmap is returned if sizes are the same
				source.recycle();
			}
			return result;
		}

		// The key includes the screen width, so Picasso caches each width's results
		// apart.
		@Override
		public String key()
		{
			return "transformation" + " desiredWidth" + getWindowManager().getDefaultDisplay().getWidth();
		}
	};
	
	@Override
	public void onStart() 
	{
		super.onStart();
	}

	@Override
	public void onResume() 
	{
		super.onResume();
	}

	/**
	 * The hardware back key takes the same path as the on-screen back button, so a running
	 * download is always confirmed first.
	 */
	@Override
	public void onBackPressed()
	{
		doBackProcess();
	}

	/**
	 * Handles the back, main theme and delete buttons by view id.
	 */
	@Override
	public void onClick(View v) 
	{
		if(v.getId() == R.id.btnBack)
		{
			doBackProcess();
		}
		else if(v.getId() == R.id.btnTheme)
		{
			// Status 0 means the theme can be used now. Returning RESULT_OK with isuse=1 tells the
			// caller to apply it instead of only refreshing the list.
			if(themeInfo.status == 0)
			{
				Intent intent = new Intent();
				intent.putExtra("theme", themeInfo);
				intent.putExtra("POS", mCurPosition);	
				intent.putExtra("isuse", 1);	//테마를 바로 사용하는 경우
				setResult(RESULT_OK, intent);
				finish();
			}
			else if(themeInfo.status > 0 && themeInfo.status < 5)
			{
				// Statuses 1 to 4 start a download, and status 5 or any other value does nothing.
				// Hiding the button first stops a second press from starting a second task while
				// the first is running.
				findViewById(R.id.btnTheme).setVisibility(View.GONE);
				findViewById(R.id.layoutDownload).setVisibility(View.VISIBLE);
				
				// A new task is made on each start, because an AsyncTask can be executed only
				// once. The progress bar must be set before execute, since onPreExecute uses it at
				// once.
				mTask = new TaskThemeDownload();
				mTask.progressBar = (ProgressBar)findViewById(R.id.progressBar);
				mTask.execute();
			}
		}
		else if(v.getId() == R.id.btn_DeleteTheme)
		{
			// The listener is attached after show(). It acts only when the dialog's mIsDirty flag
			// is set, and any other dismissal leaves the theme untouched.
			ConfirmDlg dlg = new ConfirmDlg(this, "테마를 삭제하시겠습니까?\n(삭제후 재설치 가능)");
			dlg.show();
			dlg.setOnDismissListener(new DialogInterface.OnDismissListener()
			{
				@Override
				public void onDismiss(DialogInterface dialog)
				{
					ConfirmDlg confirm = (ConfirmDlg)dialog;
					if(confirm.mIsDirty)
					{
						ThemeDbAdapter theme = new ThemeDbAdapter(PhotoBookThemeDetailActivity.this);
						theme.open();
						// Status 3 with islocal 1 puts the theme back into the downloadable state.
						// Only the database record and the screen are changed here.
						themeInfo.status = 3;
						themeInfo.islocal = 1;
						theme.UpdateThemeInfo(themeInfo);
						theme.close();
						((Button)findViewById(R.id.btnTheme)).setText("다운로드");
						((Button)findViewById(R.id.btnTheme)).setTextColor(Color.WHITE);
						findViewById(R.id.btn_DeleteTheme).setVisibility(View.GONE);

						// Lets the caller know it must refresh the theme even though the result
						// code stays RESULT_CANCELED.
						isThemeChanged = true;
					}
				}
			});
		}
	}
	
	/**
	 * Builds the RESULT_CANCELED reply with the theme, its position and the changed flag, then
	 * finishes. While a download is counted as running, the user must confirm first, and declining
	 * keeps the screen open with the task still going.
	 */
	private void doBackProcess()
	{
		if(mCurDownloadCnt > 0)	//다운로드 진행중인 경우
		{
			ConfirmDlg dlg = new ConfirmDlg(this, "다운로드중인 디자인이 있습니다.\n다운로드를 취소하시겠습니까?");
			dlg.show();
			dlg.setOnDismissListener(new DialogInterface.OnDismissListener()
			{
				@Override
				public void onDismiss(DialogInterface dialog)
				{
					ConfirmDlg confirm = (ConfirmDlg)dialog;
					if(confirm.mIsDirty)
					{
						// mTask may be null if the download already finished and cleared it.
						// cancel(true) lets doInBackground stop at its next isCancelled check.
						if(mTask != null)
							mTask.cancel(true);
						
						Intent intent = new Intent();
						intent.putExtra("theme", themeInfo);
						intent.putExtra("POS", mCurPosition);	
						intent.putExtra("changed", isThemeChanged);					//테마상태가 바뀌었는가를 값으로 넘김.
						// The cancel code is used even when the theme changed, so the caller must
						// read "changed" and not the result code.
						setResult(RESULT_CANCELED, intent);	
						finish();
					}
				}
			});
		}
		else
		{
			// No download is running, so the result goes back at once without a dialog.
			Intent intent = new Intent();
			intent.putExtra("theme", themeInfo);
			intent.putExtra("POS", mCurPosition);	
			intent.putExtra("changed", isThemeChanged);					//테마상태가 바뀌었는가를 값으로 넘김.
			setResult(RESULT_CANCELED, intent);	
			finish();
		}
	}
	
	/**
	 * Current download task. It is set when a download starts and cleared only after a successful
	 * finish, and doBackProcess uses it to cancel.
	 */
	TaskThemeDownload mTask = null;

	/**
	 * Fetches every layout XML, the images each XML refers to and the shadow PNGs for the theme in
	 * a fixed order. Each file advances the progress bar by one. Success is recorded only when
	 * every step runs to the end.
	 */
	private class TaskThemeDownload extends AsyncTask<Void, Integer, Void>
	{
		/**
		 * Set by the caller before execute. curProgress counts finished steps for publishProgress,
		 * and downloadsuccess tells onPostExecute whether the whole list completed.
		 */
		public ProgressBar progressBar;
		public int curProgress = 0;
		public boolean downloadsuccess = false;
		
		@Override
		public void onPreExecute()
		{
			// Runs on the UI thread before the background work, so the back path sees the download
			// as running right away.
			mCurDownloadCnt++;
			
			File path = null;
			
			// mkdir makes only one level, so THEME_DOWNLOAD_DIR must already exist. The theme
			// folder is made before its xml subfolder for the same reason.
			path = new File(GlobalConst.THEME_DOWNLOAD_DIR + "/" + themeInfo.path);
			if(!path.isDirectory())
				path.mkdir();
			path = new File(GlobalConst.THEME_DOWNLOAD_DIR + "/" + themeInfo.path + "/xml");
			if(!path.isDirectory())
				path.mkdir();
			
			progressBar.setProgress(0);
			// The maximums match the step counts in doInBackground. Type 68 has 10 single XML
			// steps counting twice, plus 11 pages counting twice, plus 3 shadows, which gives 20 +
			// 22 + 3 = 45. The square types have 19 XML steps counting twice, plus 2 shadows, plus
			// 22 page counts, which gives 38 + 2 + 22 = 62. Other types leave the maximum
			// unchanged.
			if(themeInfo.type == 68)
				progressBar.setMax(45);
			else if(themeInfo.type == 66
					|| themeInfo.type == 88
					|| themeInfo.type == 1010
					|| themeInfo.type == 1212)
				progressBar.setMax(62);
			
			curProgress = 0;
		}

		@Override
		public void onPostExecute(Void result)
		{
			// On success, every theme that shares this path on the server is marked as installed,
			// because they all use the files that were just fetched.
			if(downloadsuccess)
			{
				// The server theme list is built with the current cover size, and getSamePathTheme
				// picks the entries that share this theme's path, including other sizes.
				ThemeServerXML xml = new ThemeServerXML(PhotoBookThemeDetailActivity.this, coverSize);

				ArrayList<ThemeInfo> list = new ArrayList<ThemeInfo>();
				list = GlobalFunction.getSamePathTheme(themeInfo, xml.mAllServerThemeInfos);

				//다른크기에서 동일경로이면 같이 다운로드 한다.(바로 다운로드 완료를 표시)
				ThemeDbAdapter theme = new ThemeDbAdapter(PhotoBookThemeDetailActivity.this);
				theme.open();
				// Each matching theme is written to the database as status 0 with islocal and
				// islocaltwin set to 2, so other sizes show as ready without their own download.
				for(ThemeInfo temp : list)
				{
					temp.status = 0;
					temp.islocal = 2;
					temp.islocaltwin = 2;
					theme.UpdateThemeInfo(temp);
				}
				// The shown theme is changed in memory only. It is returned to the caller through
				// the result intent.
				themeInfo.status = 0;
				themeInfo.islocal = 2;
				theme.close();
				
				if(isCancelled())	return;
				
				findViewById(R.id.btn_DeleteTheme).setVisibility(View.VISIBLE);
				findViewById(R.id.btn_DeleteTheme).setOnClickListener(PhotoBookThemeDetailActivity.this);
				((TextView)findViewById(R.id.btnTheme)).setText("사용하기");
				findViewById(R.id.btnTheme).setVisibility(View.VISIBLE);
				findViewById(R.id.layoutDownload).setVisibility(View.GONE);
				((Button)findViewById(R.id.btnTheme)).setTextColor(Color.WHITE);

				isThemeChanged = true;	//테마상황이 바꼈다.
				
				// Clearing the task lets doBackProcess skip cancel. The count drop below then lets
				// back finish without asking.
				mTask = null;
			}
			else
			{
				// A file that failed to download leaves the theme as it was, and the button offers
				// the download again.
				Toast.makeText(PhotoBookThemeDetailActivity.this, "테마 다운로드에 실패했습니다.", Toast.LENGTH_SHORT).show();
				findViewById(R.id.btnTheme).setVisibility(View.VISIBLE);
				findViewById(R.id.layoutDownload).setVisibility(View.GONE);
			}
			
			// Runs on both success and failure, so a failed download no longer blocks leaving the
			// screen.
			mCurDownloadCnt--;
		}

		@Override
		protected void onProgressUpdate(Integer...values) 
		{
			// Each publishProgress call passes the running step count, which becomes the bar
			// position against the maximum set in onPreExecute.
			progressBar.setProgress(values[0]);	
		}

		@Override
		protected Void doInBackground(Void... params)
		{
			// Every size's XML file in both branches is fetched from this one server folder and
			// saved to this one local folder.
			String config_xml = Utils.getServer(PhotoBookThemeDetailActivity.this) +"/download/" + "photobook0617/" + themeInfo.path + "/xml/";
			// The local XML folder is made by plain concatenation, so THEME_DOWNLOAD_DIR and the
			// path join with no separator added here.
			String local_xml_path = GlobalConst.THEME_DOWNLOAD_DIR + themeInfo.path + "/xml/";
			
			// Shadow images come from one server folder shared by all themes. The theme path is
			// placed in each file name, so themes do not overwrite each other's shadows locally.
			String config_hard_shadow = Utils.getServer(PhotoBookThemeDetailActivity.this) +"/download/" + "photobook0617/shadow/";
			String local_hard_shadow_path = GlobalConst.THEME_DOWNLOAD_DIR + "/shadow/";
			
			// Server-relative location that PageImageDownload gets with each XML name, so it can
			// find that file's images.
			String server_image_path = "/theme/" + themeInfo.path + "/xml/";
			
			// Each XML step counts twice: once after the XML file is fetched and once after
			// PageImageDownload fetches the images it refers to. Shadow images count once. Any
			// type other than 68 or the four square types skips both branches and still sets
			// downloadsuccess. A file that fails to download ends the task without it; the images
			// each XML names are not checked.
			if(themeInfo.type == 68)
			{
				// Cancellation is checked between steps. A step already in progress runs to its
				// end before the task stops.
				if(isCancelled()) return null;
				// 5x7 커버 xml 다운로드
				String config_5x7_cover_name		= "5x7_app_" + themeInfo.path + "_cover001.xml";
				// downloadInto returns false on failure. Returning here leaves downloadsuccess
				// false, so onPostExecute shows the failure toast.
				if(!downloadInto(config_xml + config_5x7_cover_name, local_xml_path + config_5x7_cover_name)) return null;
				publishProgress(++curProgress);
				new PageImageDownload(PhotoBookThemeDetailActivity.this, themeInfo.path, server_image_path+config_5x7_cover_name).downloadResource();
				publishProgress(++curProgress);
				
				if(isCancelled()) return null;
				// 5x7 커버 썸네일 xml 다운로드
				String config_5x7_cover_thumbnail	= "5x7_app_" + themeInfo.path + "_cover_s001.xml";			
				if(!downloadInto(config_xml + config_5x7_cover_thumbnail, local_xml_path + config_5x7_cover_thumbnail)) return null;
				publishProgress(++curProgress);

				new PageImageDownload(PhotoBookThemeDetailActivity.this, themeInfo.path, server_image_path+config_5x7_cover_thumbnail).downloadResource();
				publishProgress(++curProgress);
				
				// 6x8 커버 xml 다운로드
				String config_6x8_cover_name		= "6x8_app_" + themeInfo.path + "_cover001.xml";
				if(!downloadInto(config_xml + config_6x8_cover_name, local_xml_path + config_6x8_cover_name)) return null;
				publishProgress(++curProgress);

				new PageImageDownload(PhotoBookThemeDetailActivity.this, themeInfo.path, server_image_path+config_6x8_cover_name).downloadResource();
				publishProgress(++curProgress);
				
				if(isCancelled()) return null;
				// 6x8 커버 미리보기용 xml 다운로드
				String config_6x8_cover_big			= "6x8_app_" + themeInfo.path + "_preview001.xml";				
				if(!downloadInto(config_xml + config_6x8_cover_big, local_xml_path + config_6x8_cover_big)) return null;
				publishProgress(++curProgress);

				new PageImageDownload(PhotoBookThemeDetailActivity.this, themeInfo.path, server_image_path+config_6x8_cover_big).downloadResource();
				publishProgress(++curProgress);
				
				if(isCancelled()) return null;
				// 6x8 커버 미리보기용 썸네일 xml 다운로드
				String config_6x8_cover_big_thumbnail = "6x8_app_" + themeInfo.path + "_preview_s001.xml";				
				if(!downloadInto(config_xml + config_6x8_cover_big_thumbnail, local_xml_path + config_6x8_cover_big_thumbnail)) return null;
				publishProgress(++curProgress);

				new PageImageDownload(PhotoBookThemeDetailActivity.this, themeInfo.path, server_image_path+config_6x8_cover_big_thumbnail).downloadResource();
				publishProgress(++curProgress);
				
				if(isCancelled()) return null;
				// 6x8S 커버 xml 다운로드
				String config_6x8S_cover_name		= "6x8S_app_" + themeInfo.path + "_cover001.xml";
				if(!downloadInto(config_xml + config_6x8S_cover_name, local_xml_path + config_6x8S_cover_name)) return null;
				publishProgress(++curProgress);
				new PageImageDownload(PhotoBookThemeDetailActivity.this, themeInfo.path, server_image_path+config_6x8S_cover_name).downloadResource();
				publishProgress(++curProgress);

				if(isCancelled()) return null;
				// 6x8S 커버 썸네일 xml 다운로드
				String config_6x8S_cover_thumbnail	= "6x8S_app_" + themeInfo.path + "_cover_s001.xml";
				if(!downloadInto(config_xml + config_6x8S_cover_thumbnail, local_xml_path + config_6x8S_cover_thumbnail)) return null;
				publishProgress(++curProgress);
				new PageImageDownload(PhotoBookThemeDetailActivity.this, themeInfo.path, server_image_path+config_6x8S_cover_thumbnail).downloadResource();
				publishProgress(++curProgress);

				if(isCancelled()) return null;
				// 8x11 프롤로그 xml 다운로드
				String config_8x11_prolog			= "8x11_app_" + themeInfo.path + "_prolog001.xml";
				if(!downloadInto(config_xml + config_8x11_prolog, local_xml_path + config_8x11_prolog)) return null;
				publishProgress(++curProgress);
				new PageImageDownload(PhotoBookThemeDetailActivity.this, themeInfo.path, server_image_path+config_8x11_prolog).downloadResource();
				publishProgress(++curProgress);

				if(isCancelled()) return null;
				// 8x11 에필로그 xml 다운로드
				String config_8x11_epilog 			= "8x11_app_" + themeInfo.path + "_epilog001.xml";
				if(!downloadInto(config_xml + config_8x11_epilog, local_xml_path + config_8x11_epilog)) return null;
				publishProgress(++curProgress);
				new PageImageDownload(PhotoBookThemeDetailActivity.this, themeInfo.path, server_image_path+config_8x11_epilog).downloadResource();
				publishProgress(++curProgress);

				if(isCancelled()) return null;
				// 8x11 에필로그없음 xml 다운로드
				String config_8x11_epilog_off = "8x11_app_" + themeInfo.path + "_epilog_off001.xml";
				if(!downloadInto(config_xml + config_8x11_epilog_off, local_xml_path + config_8x11_epilog_off)) return null;
				publishProgress(++curProgress);
				new PageImageDownload(PhotoBookThemeDetailActivity.this, themeInfo.path, server_image_path+config_8x11_epilog_off).downloadResource();
				publishProgress(++curProgress);


				if(isCancelled()) return null;
				// 페이지 xml 다운로드
				for ( int i = 1; i <= 11 ; i++ ) 
				{
					if(isCancelled()) return null;
					// %03d pads the page number to three digits, giving page001 to page011 for the
					// 11 loop passes.
					String config_5x7_page_name = String.format("8x11_app_" + themeInfo.path + "_page%03d.xml", i);
					if(!downloadInto(config_xml + config_5x7_page_name, local_xml_path + config_5x7_page_name)) return null;
					publishProgress(++curProgress);
					new PageImageDownload(PhotoBookThemeDetailActivity.this, themeInfo.path, server_image_path+config_5x7_page_name).downloadResource();
					publishProgress(++curProgress);
				}

				// The three shadow PNGs go into the shared shadow folder and count one progress
				// step each.
				if(isCancelled()) return null;
				// Hard쉐도우 다운로드
				String big_hard_shadow = "big_hard_shadow" + themeInfo.path + ".png";
				if(!downloadInto(config_hard_shadow + big_hard_shadow, local_hard_shadow_path + big_hard_shadow)) return null;
				publishProgress(++curProgress);
				
				if(isCancelled()) return null;
				// Soft쉐도우 다운로드
				String big_soft_shadow = "big_soft_shadow" + themeInfo.path + ".png";
				if(!downloadInto(config_hard_shadow + big_soft_shadow, local_hard_shadow_path + big_soft_shadow)) return null;
				publishProgress(++curProgress);

				if(isCancelled()) return null;
				// photobook_paper_shadow 다운로드
				String photobook_paper_shadow = "photobook_paper_shadow_app" + themeInfo.path + ".png";
				if(!downloadInto(config_hard_shadow + photobook_paper_shadow, local_hard_shadow_path + photobook_paper_shadow)) return null;
				publishProgress(++curProgress);
			}
			else if(themeInfo.type == 66
					|| themeInfo.type == 88
					|| themeInfo.type == 1010
					|| themeInfo.type == 1212)
			{
				// 12x12 하드커버 xml 다운로드
				if(isCancelled()) return null;
				// The square branch fetches XML for the 12x12H, 10x10, 8x8, 8x8S, 6x6H and 6x6
				// layouts, whatever the theme's own size is.
				String local_12x12H_cover_name		= "12x12H_app_" + themeInfo.path + "_cover001.xml";
				if(!downloadInto(config_xml + local_12x12H_cover_name, local_xml_path + local_12x12H_cover_name)) return null;
				publishProgress(++curProgress);
				new PageImageDownload(PhotoBookThemeDetailActivity.this, themeInfo.path, server_image_path+local_12x12H_cover_name).downloadResource();
				publishProgress(++curProgress);

				if(isCancelled()) return null;
				// 12x12 하드커버 프레이즈 xml 다운로드
				String local_12x12H_phrase_name		= "12x12H_app_" + themeInfo.path + "_preview001.xml";
				if(!downloadInto(config_xml + local_12x12H_phrase_name, local_xml_path + local_12x12H_phrase_name)) return null;
				publishProgress(++curProgress);
				new PageImageDownload(PhotoBookThemeDetailActivity.this, themeInfo.path, server_image_path+local_12x12H_phrase_name).downloadResource();
				publishProgress(++curProgress);

				if(isCancelled()) return null;
				// 12x12 하드커버 프레이즈 썸네일 xml 다운로드
				String local_12x12H_phrase_s_name	= "12x12H_app_" + themeInfo.path + "_preview_s001.xml";	
				if(!downloadInto(config_xml + local_12x12H_phrase_s_name, local_xml_path + local_12x12H_phrase_s_name)) return null;
				publishProgress(++curProgress);
				new PageImageDownload(PhotoBookThemeDetailActivity.this, themeInfo.path, server_image_path+local_12x12H_phrase_s_name).downloadResource();
				publishProgress(++curProgress);
			
				if(isCancelled()) return null;
				// 10x10 커버 xml 다운로드
				String config_10x10_cover_name		= "10x10_app_" + themeInfo.path + "_cover001.xml";
				if(!downloadInto(config_xml + config_10x10_cover_name, local_xml_path + config_10x10_cover_name)) return null;
				publishProgress(++curProgress);
				new PageImageDownload(PhotoBookThemeDetailActivity.this, themeInfo.path, server_image_path+config_10x10_cover_name).downloadResource();
				publishProgress(++curProgress);

				if(isCancelled()) return null;
				// 10x10 커버 프레이즈 xml 다운로드
				String config_10x10_phrase_name		= "10x10_app_" + themeInfo.path + "_preview001.xml";
				if(!downloadInto(config_xml + config_10x10_phrase_name, local_xml_path + config_10x10_phrase_name)) return null;
				publishProgress(++curProgress);
				new PageImageDownload(PhotoBookThemeDetailActivity.this, themeInfo.path, server_image_path+config_10x10_phrase_name).downloadResource();
				publishProgress(++curProgress);

				if(isCancelled()) return null;
				// 10x10 커버 프레이즈 썸네일 xml 다운로드
				String config_10x10_phrase_s_name	= "10x10_app_" + themeInfo.path + "_preview_s001.xml";						
				if(!downloadInto(config_xml + config_10x10_phrase_s_name, local_xml_path + config_10x10_phrase_s_name)) return null;
				publishProgress(++curProgress);
				new PageImageDownload(PhotoBookThemeDetailActivity.this, themeInfo.path, server_image_path+config_10x10_phrase_s_name).downloadResource();
				publishProgress(++curProgress);

				if(isCancelled()) return null;
				// 8x8 프레이즈 xml 다운로드
				String config_8x8_page_01_name		= "8x8_app_" + themeInfo.path + "_preview001.xml";
				if(!downloadInto(config_xml + config_8x8_page_01_name, local_xml_path + config_8x8_page_01_name)) return null;
				publishProgress(++curProgress);
				new PageImageDownload(PhotoBookThemeDetailActivity.this, themeInfo.path, server_image_path+config_8x8_page_01_name).downloadResource();
				publishProgress(++curProgress);

				if(isCancelled()) return null;
				// 8x8 커버 xml 다운로드
				String config_8x8_page_02_name		= "8x8_app_" + themeInfo.path + "_cover001.xml";
				if(!downloadInto(config_xml + config_8x8_page_02_name, local_xml_path + config_8x8_page_02_name)) return null;
				publishProgress(++curProgress);
				new PageImageDownload(PhotoBookThemeDetailActivity.this, themeInfo.path, server_image_path+config_8x8_page_02_name).downloadResource();
				publishProgress(++curProgress);

				if(isCancelled()) return null;
				// 8x8 프레이즈 썸네일 xml 다운로드
				String config_8x8_page_01_s_name	= "8x8_app_" + themeInfo.path + "_preview_s001.xml";			
				if(!downloadInto(config_xml + config_8x8_page_01_s_name, local_xml_path + config_8x8_page_01_s_name)) return null;
				publishProgress(++curProgress);
				new PageImageDownload(PhotoBookThemeDetailActivity.this, themeInfo.path, server_image_path+config_8x8_page_01_s_name).downloadResource();
				publishProgress(++curProgress);

				if(isCancelled()) return null;
				// 8x8S 커버 xml 다운로드
				String config_8x8S_page_02_name		= "8x8S_app_" + themeInfo.path + "_cover001.xml";
				if(!downloadInto(config_xml + config_8x8S_page_02_name, local_xml_path + config_8x8S_page_02_name)) return null;
				publishProgress(++curProgress);
				new PageImageDownload(PhotoBookThemeDetailActivity.this, themeInfo.path, server_image_path+config_8x8S_page_02_name).downloadResource();
				publishProgress(++curProgress);

				if(isCancelled()) return null;
				// 8x8S 커버 썸네일 xml 다운로드
				String config_8x8S_page_03_name		= "8x8S_app_" + themeInfo.path + "_cover_s001.xml";
				if(!downloadInto(config_xml + config_8x8S_page_03_name, local_xml_path + config_8x8S_page_03_name)) return null;
				publishProgress(++curProgress);
				new PageImageDownload(PhotoBookThemeDetailActivity.this, themeInfo.path, server_image_path+config_8x8S_page_03_name).downloadResource();
				publishProgress(++curProgress);

				if(isCancelled()) return null;
				// 6x6H 미리보기용 xml 다운로드
				String config_6x6H_page_01_name = "6x6H_app_" + themeInfo.path + "_preview001.xml";
				if(!downloadInto(config_xml + config_6x6H_page_01_name,	local_xml_path + config_6x6H_page_01_name)) return null;
				publishProgress(++curProgress);
				new PageImageDownload(PhotoBookThemeDetailActivity.this, themeInfo.path, server_image_path+config_6x6H_page_01_name).downloadResource();
				publishProgress(++curProgress);

				if(isCancelled()) return null;
				// 6x6H 커버 xml 다운로드
				String config_6x6H_page_02_name = "6x6H_app_" + themeInfo.path + "_cover001.xml";
				if(!downloadInto(config_xml + config_6x6H_page_02_name,	local_xml_path + config_6x6H_page_02_name)) return null;
				publishProgress(++curProgress);
				new PageImageDownload(PhotoBookThemeDetailActivity.this, themeInfo.path, server_image_path+config_6x6H_page_02_name).downloadResource();
				publishProgress(++curProgress);

				if(isCancelled()) return null;
				// 6x6H 썸네일 xml 다운로드
				String config_6x6H_page_03_name = "6x6H_app_" + themeInfo.path + "_preview_s001.xml";
				if(!downloadInto(config_xml + config_6x6H_page_03_name,	local_xml_path + config_6x6H_page_03_name)) return null;
				publishProgress(++curProgress);
				new PageImageDownload(PhotoBookThemeDetailActivity.this, themeInfo.path, server_image_path+config_6x6H_page_03_name).downloadResource();
				publishProgress(++curProgress);

				if(isCancelled()) return null;
				// 6x6 커버 xml 다운로드
				String config_6x6_page_01_name = "6x6_app_" + themeInfo.path + "_cover001.xml";
				if(!downloadInto(config_xml + config_6x6_page_01_name,	local_xml_path + config_6x6_page_01_name)) return null;
				publishProgress(++curProgress);
				new PageImageDownload(PhotoBookThemeDetailActivity.this, themeInfo.path, server_image_path+config_6x6_page_01_name).downloadResource();
				publishProgress(++curProgress);

				if(isCancelled()) return null;
				// 6x6 커버 썸네일 xml 다운로드
				String config_6x6_page_02_name = "6x6_app_" + themeInfo.path + "_cover_s001.xml";
				if(!downloadInto(config_xml + config_6x6_page_02_name,	local_xml_path + config_6x6_page_02_name)) return null;
				publishProgress(++curProgress);
				new PageImageDownload(PhotoBookThemeDetailActivity.this, themeInfo.path, server_image_path+config_6x6_page_02_name).downloadResource();
				publishProgress(++curProgress);

				if(isCancelled()) return null;
				// 10x10 프롤로그 xml 다운로드
				String config_10x10_prolog			= "10x10_app_" + themeInfo.path + "_prolog001.xml";
				if(!downloadInto(config_xml + config_10x10_prolog, local_xml_path + config_10x10_prolog)) return null;
				publishProgress(++curProgress);
				new PageImageDownload(PhotoBookThemeDetailActivity.this, themeInfo.path, server_image_path+config_10x10_prolog).downloadResource();
				publishProgress(++curProgress);

				if(isCancelled()) return null;
				// 10x10 에필로그 xml 다운로드
				String config_10x10_epilog 			= "10x10_app_" + themeInfo.path + "_epilog001.xml";
				if(!downloadInto(config_xml + config_10x10_epilog, local_xml_path + config_10x10_epilog)) return null;
				publishProgress(++curProgress);
				new PageImageDownload(PhotoBookThemeDetailActivity.this, themeInfo.path, server_image_path+config_10x10_epilog).downloadResource();
				publishProgress(++curProgress);

				if(isCancelled()) return null;
				// 10x10 에필로그없음 xml 다운로드
				String config_10x10_epilog_off = "10x10_app_" + themeInfo.path + "_epilog_off001.xml";
				if(!downloadInto(config_xml + config_10x10_epilog_off, local_xml_path + config_10x10_epilog_off)) return null;
				publishProgress(++curProgress);
				new PageImageDownload(PhotoBookThemeDetailActivity.this, themeInfo.path, server_image_path+config_10x10_epilog_off).downloadResource();
				publishProgress(++curProgress);
				
				if(isCancelled()) return null;
				// big_88_shadow 다운로드
				String big_88_shadow = "big_88_shadow" + themeInfo.path + ".png";
				// Square themes get two shadow images, against three for type 68, which is part of
				// why their progress maximum differs.
				if(!downloadInto(config_hard_shadow + big_88_shadow, local_hard_shadow_path + big_88_shadow)) return null;
				publishProgress(++curProgress);

				if(isCancelled()) return null;
				// photobook_paper_88_shadow 다운로드
				String photobook_paper_88_shadow = "photobook_paper_88_shadow_app" + themeInfo.path + ".png";
				if(!downloadInto(config_hard_shadow + photobook_paper_88_shadow, local_hard_shadow_path + photobook_paper_88_shadow)) return null;
				publishProgress(++curProgress);

				// 페이지 xml 다운로드
				for ( int i = 1; i <= 11 ; i++ ) 
				{
					if(isCancelled()) return null;
					// Same zero-padded page numbering as type 68, but with the 10x10 prefix, for
					// page001 to page011.
					String config_10x10_page_name = String.format("10x10_app_" + themeInfo.path + "_page%03d.xml", i);
					if(!downloadInto(config_xml + config_10x10_page_name, local_xml_path + config_10x10_page_name)) return null;
					publishProgress(++curProgress);

					if(isCancelled()) return null;
					// Unlike the type 68 loop, cancellation is also checked between a page's XML
					// and its images.
					new PageImageDownload(PhotoBookThemeDetailActivity.this, themeInfo.path, server_image_path+config_10x10_page_name).downloadResource();
					publishProgress(++curProgress);
				}
			}

			// Reached only when no step returned early. This includes types outside both branches,
			// which download nothing.
			downloadsuccess = true;
			return null;
		}
	}
}
