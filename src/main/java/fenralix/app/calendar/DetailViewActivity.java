/*
 * Shows the server's calendar pages in a WebView, with two tab buttons that switch between the
 * standard page and the mini page. onCreate reads the title, URL and return tab from the launching
 * Intent, wires the buttons and the WebView, then loads one page through showManual. It picks the
 * mini page when the URL contains "#price". The Callback client keeps navigation inside the
 * WebView, except for the two "make" addresses, which open CalendarSelectLargeActivity and close
 * this screen. The back button and system back both call GoMainHome with the saved tab index.
 */
package fenralix.app.calendar;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import fenralix.app.BaseActivity;
import fenralix.app.R;
import fenralix.app.photobook.PhotoBookContents;
import fenralix.app.utils.Utils;

public class DetailViewActivity extends BaseActivity {
	/**
	 * Set by Callback.onPageStarted to the address of each page that begins loading.
	 */
	String currentUrl = null;
	TextView btnViewStandard, btnViewMini;
	WebView webview;
	public String mPageUrl = "";
	public String mFirstUrl = "";
	/**
	 * Tab index passed to GoMainHome when leaving; it is 0 when the Intent has no MAIN_TAB extra.
	 */
	public int mMainTabIndex = 0;

	public String mPageTitle = "포토앱";

	/**
	 * Called when the activity is first created.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.calendar_detailview);

		mPageTitle = getIntent().getStringExtra("TITLE");
		// showManual overwrites mPageUrl at the end of onCreate, so the Intent URL only feeds the
		// "#price" check below, and that check needs the URL extra to be present.
		mFirstUrl = mPageUrl = getIntent().getStringExtra("URL");
		mMainTabIndex = getIntent().getIntExtra("MAIN_TAB", 0);

		btnViewStandard = (TextView) findViewById(R.id.btnViewStandard);
		btnViewMini = (TextView) findViewById(R.id.btnViewMini);

		btnViewStandard.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View paramView) {
				showManual(0);
			}
		});
		btnViewMini.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View paramView) {
				showManual(1);
			}
		});
		findViewById(R.id.btnBack).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View paramView) {
				GoMainHome(mMainTabIndex);
			}
		});

		webview = (WebView) findViewById(R.id.webView);

		// Scripts, script-opened windows and multiple windows are allowed for the server pages,
		// while file access stays off.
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

		webview.setWebViewClient(new Callback());
		webview.setWebChromeClient(new WebChromeClient() {
			@Override
			public void onReceivedTitle(WebView view, String title) {}

			@Override
			public boolean onJsAlert(WebView view, String url, String message, final JsResult result) {
				new AlertDialog.Builder(view.getContext()).setMessage(message)
				.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						result.confirm();
					}
				})
				.setCancelable(true)
				.setOnCancelListener(new DialogInterface.OnCancelListener() {
					@Override
					public void onCancel(DialogInterface dialog) {
						result.confirm();
					}
				})
				.create()
				.show();
				return true;
			}

			@Override
			public boolean onJsConfirm(WebView view, String url, String message, final JsResult result) {
				new AlertDialog.Builder(view.getContext()).setMessage(message)
				.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						result.confirm();
					}
				})
				.setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						result.cancel();
					}
				}).setOnCancelListener(new DialogInterface.OnCancelListener() {
					@Override
					public void onCancel(DialogInterface dialog) {
						result.cancel();
					}
				}).create().show();
				return true;
			}
		});

		// strip the trailing "#price" marker and open the mini calendar
		if(mFirstUrl.contains("#price")){
			mFirstUrl = mFirstUrl.substring(0, mFirstUrl.length()-6);
			showManual(1);
		}
		else{
			showManual(0);
		}
	}
	/**
	 * Type 0 loads the standard calendar page and any other value loads the mini page. The active
	 * page's button turns yellow and unclickable and the other gets the normal colour list, so
	 * tapping cannot reload the page already shown.
	 */
	public void showManual(int type){
		if(type == 0){
			mPageUrl = Utils.getServer(DetailViewActivity.this) + "/service/main/calendar.asp";
			webview.loadUrl(mPageUrl);
			btnViewStandard.setClickable(false);
			btnViewMini.setClickable(true);
			btnViewStandard.setTextColor(Color.parseColor("#fef30e"));
			btnViewMini.setTextColor(getResources().getColorStateList(R.color.btn_subtop));
		}
		else{
			mPageUrl = Utils.getServer(DetailViewActivity.this) + "/service/main/calendar_mini.asp";
			webview.loadUrl(mPageUrl);
			btnViewStandard.setClickable(true);
			btnViewMini.setClickable(false);
			btnViewMini.setTextColor(Color.parseColor("#fef30e"));
			btnViewStandard.setTextColor(getResources().getColorStateList(R.color.btn_subtop));
		}
	}
	class Callback extends WebViewClient {

		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			// Only an exact match of the server address plus one of the two make paths is
			// intercepted; calendar_make.asp starts the selector with new_make 0 and
			// calendar_mini_make.asp with 1.
			if(url.equals( Utils.getServer(DetailViewActivity.this) + "/service/main/calendar_make.asp")
					|| url.equals( Utils.getServer(DetailViewActivity.this) + "/service/main/calendar_mini_make.asp")){
				Intent intent = new Intent(DetailViewActivity.this, CalendarSelectLargeActivity.class);
				// Empties the shared selectedThumbIds list before the selector opens, so the new
				// calendar starts with no selection.
				PhotoBookContents.selectedThumbIds.clear();
				if(url.equals( Utils.getServer(DetailViewActivity.this) + "/service/main/calendar_make.asp")) intent.putExtra("new_make", 0);
				else intent.putExtra("new_make", 1);
				startActivity(intent);
				// This screen closes, and overridePendingTransition(0, 0) removes the switch
				// animation.
				finish();
				overridePendingTransition(0, 0);
				return(true);
			}
			// Every other navigation is loaded here by hand, so returning true keeps all pages in this
			// WebView.
			view.loadUrl(url);
			return(true);
		}
		@Override
		public void onPageStarted(WebView view, String url, Bitmap favicon) {
			currentUrl = url;
		}
		@Override
		public void onPageFinished(WebView view, String url) {
		}
	}
	@Override
	public void onStart() { 
		super.onStart();
	}
	@Override
	public void onResume() {
		super.onResume();
		overridePendingTransition(0,0);
	}
	@Override
	public void onBackPressed() {
		// Goes home with the saved tab before the default back handling runs.
		GoMainHome(mMainTabIndex);

		super.onBackPressed();
	}
}
