/*
 * Shows a case's detail page in a WebView and switches between its hard and turp sections by
 * loading the same base URL with a "#hard" or "#turp" fragment. onCreate reads the title, URL and
 * main tab from the intent, strips the fragment from the first URL and calls showManual, which
 * loads the page and toggles the two tab buttons. Callback intercepts two case-making URLs on the
 * server and opens PhoneCaseSelectActivity, going through DlgPhoneCaseUpdate first when
 * PhoneCaseServerXML reports an update. Every other link loads in the same WebView.
 */
package fenralix.app.phonecase;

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
import fenralix.app.data.PhotoImageContents;
import fenralix.app.download.PhoneCaseServerXML;
import fenralix.app.utils.Utils;

public class DetailViewActivity extends BaseActivity {
	/**
	 * Holds the URL of the page that last started loading; it is set by Callback.onPageStarted.
	 */
	String currentUrl = null;
	WebView webview;
	TextView btnViewHard, btnViewTurp;

	/**
	 * mPageUrl is the page currently shown, which is mFirstUrl plus a fragment once showManual
	 * runs. mFirstUrl is the intent URL with its fragment removed, and it is the base that both
	 * tabs build on.
	 */
	public String mPageUrl = "";
	public String mFirstUrl = "";
	/**
	 * Tab index taken from the intent and passed to GoMainHome by the back button and by
	 * onBackPressed; it is 0 when the extra is absent.
	 */
	public int mMainTabIndex = 0;
	public String mPageTitle = "샘플앱";
	
	public static final int TYPE_SUB_HARD = 0;
	public static final int TYPE_SUB_TURP = 1;
	
	/**
	 * Starts true and is replaced at the end of onCreate. While it is true, tapping a case-making
	 * link shows the update dialog before the screen changes.
	 */
	private boolean isUpdatePhoneCase = true;
	
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.phonecase_detailview);
        
        mPageTitle = getIntent().getStringExtra("TITLE");
        // Both fields start from the same intent URL. mFirstUrl is trimmed below, and showManual
        // overwrites mPageUrl.
        mFirstUrl = mPageUrl = getIntent().getStringExtra("URL");
        mMainTabIndex = getIntent().getIntExtra("MAIN_TAB", 0);
        
        btnViewHard = (TextView) findViewById(R.id.btnViewHard);
        btnViewTurp = (TextView) findViewById(R.id.btnViewTurp);
        
        btnViewHard.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				showManual(TYPE_SUB_HARD);
			}
		});
        
        btnViewTurp.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				showManual(TYPE_SUB_TURP);
			}
		});
        
        View btnBack = findViewById(R.id.btnBack);
        btnBack.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				GoMainHome(mMainTabIndex);
			}
		});
                
        webview = (WebView) findViewById(R.id.webView);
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
		
        WebViewClient webViewClient = new Callback(); 
        webview.setWebViewClient(webViewClient);
        
        // Replaces the page's JavaScript alert and confirm with native dialogs. Returning true
        // tells the WebView that the app handles them. The script stays blocked until
        // result.confirm or result.cancel is called, and every button and cancel path here calls
        // one of them.
        WebChromeClient wcc = new WebChromeClient() {
			@Override
			public boolean onJsAlert(WebView view, String url, String message, final JsResult result) {
				AlertDialog.Builder dialog = new AlertDialog.Builder(view.getContext());
				dialog.setMessage(message)
					.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							result.confirm();
						}
					})
					.setCancelable(true)
					.setOnCancelListener(new DialogInterface.OnCancelListener() {
						public void onCancel(DialogInterface dialog) {
							result.cancel();
						}
					})
					.create()
					.show();
				return true;
			};
	
			@Override
			public boolean onJsConfirm(WebView view, String url, String message, final JsResult result) {
				AlertDialog.Builder dialog = new AlertDialog.Builder(view.getContext());
				dialog.setMessage(message)
					.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							result.confirm();
						}
					})
					.setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							result.cancel();
						}
					})
					.setOnCancelListener(new DialogInterface.OnCancelListener() {
						public void onCancel(DialogInterface dialog) {
							result.cancel();
						}
					})
					.create()
					.show();
				return true;
			};
	
			@Override
			public void onReceivedTitle(WebView view, String title) { }	
		};
		webview.setWebChromeClient(wcc);
        
        // 처음 URL 정보에 따라서 하드 케이스, 터프 케이스 랜더링
        if(mFirstUrl.contains("#turp"))
        {
        	// Drops the five characters of "#turp" so showManual can append its own fragment; this
        	// assumes the tag is the URL's suffix.
        	mFirstUrl = mFirstUrl.substring(0, mFirstUrl.length() - 5);
        	showManual(TYPE_SUB_TURP);
        }
        else
        {
        	// A "#hard" URL, or one with no tag, ends up here. replace removes every "#hard", and
        	// the hard tab is the default.
        	mFirstUrl = mFirstUrl.replace("#hard", "");
        	showManual(TYPE_SUB_HARD);
        }
        
        // Checked after the first page load has begun. The value only matters once the user taps a
        // case-making link.
        isUpdatePhoneCase = PhoneCaseServerXML.isUpdateAvailable(this);
    }

    // 하드, 터프 케이스 컨텐츠를 보여주기 위한 처리
    public void showManual(int kindOfCase) {
		if(kindOfCase == TYPE_SUB_HARD)
		{
			mPageUrl = mFirstUrl + "#hard";
			webview.loadUrl(mPageUrl);
			
			btnViewHard.setClickable(false);
	        btnViewTurp.setClickable(true);
	        
	        btnViewHard.setTextColor(Color.parseColor("#fef30e"));
	        btnViewTurp.setTextColor(getResources().getColorStateList(R.color.btn_subtop));
		}
		else
		{
			mPageUrl = mFirstUrl + "#turp";
			webview.loadUrl(mPageUrl);
			
			btnViewHard.setClickable(true);
	        btnViewTurp.setClickable(false);
	        
	        btnViewTurp.setTextColor(Color.parseColor("#fef30e"));
	        btnViewHard.setTextColor(getResources().getColorStateList(R.color.btn_subtop));
		}
	}
    
    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onResume() {
    	super.onResume();
        overridePendingTransition(0, 0);
    }
    
    @Override
    public void onBackPressed() {
    	// Returns home with the saved tab before the default back handling finishes this activity.
    	GoMainHome(mMainTabIndex);
    	super.onBackPressed();
    }
    
    /**
     * Routes link taps inside the page. shouldOverrideUrlLoading returns true on every path, so
     * the WebView never navigates on its own.
     */
    class Callback extends WebViewClient{
    	@Override
    	public boolean shouldOverrideUrlLoading(WebView view, String url) {
    		// 케이스 제작 URL은 케이스 선택 화면으로 전환
    		if (url.equals(Utils.getServer(DetailViewActivity.this) + "/service/main/hard_case_make.asp")) {
    			// When an update is pending, navigation waits for DlgPhoneCaseUpdate to close and
    			// goes ahead only if the dialog set mIsDirty. Closing it without updating leaves
    			// the user on this page.
    			if(isUpdatePhoneCase)
    			{
    	            final DlgPhoneCaseUpdate update = new DlgPhoneCaseUpdate(DetailViewActivity.this);
    	            update.show();
    	            update.setOnDismissListener(new DialogInterface.OnDismissListener() {
    					@Override
    					public void onDismiss(DialogInterface dialog) {
    						DlgPhoneCaseUpdate updateDlg = (DlgPhoneCaseUpdate)dialog;
    						if(updateDlg.mIsDirty)
    						{
    							Intent intent = new Intent(DetailViewActivity.this, PhoneCaseSelectActivity.class);
    			    			// caseType 1 is sent for the hard link and 2 for the turp link
    			    			// below.
    			    			intent.putExtra("caseType", 1);
    			    			startActivity(intent);
    			    			finish();
    			    			
    			    			// Clears the shared static thumbnail selection so the select
    			    			// screen starts with nothing chosen.
    			    			PhotoImageContents.selectedThumbIds.clear();
    			    			overridePendingTransition(0, 0);
    						}
    					}
    				});
    				return true;
    			}
    			else {
    				Intent intent = new Intent(DetailViewActivity.this, PhoneCaseSelectActivity.class);
	    			intent.putExtra("caseType", 1);
	    			startActivity(intent);
	    			finish();
	    			
	    			PhotoImageContents.selectedThumbIds.clear();
	    			overridePendingTransition(0, 0);
	    			
					return true;
				}
    		}
    		
    		// Follows the same flow as the hard link, but passes caseType 2.
    		if (url.equals(Utils.getServer(DetailViewActivity.this) + "/service/main/turp_case_make.asp")) {
    			if(isUpdatePhoneCase)
    			{
    	            final DlgPhoneCaseUpdate update = new DlgPhoneCaseUpdate(DetailViewActivity.this);
    	            update.show();
    	            update.setOnDismissListener(new DialogInterface.OnDismissListener() {
    					@Override
    					public void onDismiss(DialogInterface dialog) {
    						DlgPhoneCaseUpdate updateDlg = (DlgPhoneCaseUpdate)dialog;
    						if(updateDlg.mIsDirty)
    						{
    							Intent intent = new Intent(DetailViewActivity.this, PhoneCaseSelectActivity.class);
    			    			intent.putExtra("caseType", 2);
    			    			startActivity(intent);
    			    			finish();
    			    			
    			    			PhotoImageContents.selectedThumbIds.clear();
    			    			overridePendingTransition(0, 0);
    						}
    					}
    				});
    				return true;
    			}
    			else {
    				Intent intent = new Intent(DetailViewActivity.this, PhoneCaseSelectActivity.class);
	    			intent.putExtra("caseType", 2);
	    			startActivity(intent);
	    			finish();
	    			
	    			PhotoImageContents.selectedThumbIds.clear();
	    			overridePendingTransition(0, 0);
	    			
					return true;
				}
    		}

    		// Any other link is loaded in this WebView, not handed to another app.
    		view.loadUrl(url);
    		return true;
    	}
    	
    	@Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) { 
			currentUrl = url;
        }
    	@Override
        public void onPageFinished(WebView view, String url) { }
    }
}
