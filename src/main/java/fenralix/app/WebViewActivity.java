/*
 * Loads one server page into a WebView and turns what the page does into native navigation.
 * onCreate reads the title, URL and flags from the launching intent, configures the WebView, and
 * starts ShowWebPageProcess, which fetches the page in the background and loads the HTML with the
 * page URL as base. Links the page follows pass through Callback, which maps known server
 * addresses to native screens or result codes and sends other hosts to an external app. Page
 * script calls JavascriptAccessor, which maps menu ids to screens, "MENU" result codes, Kakao
 * sharing and logout. Pages opened as script popups live in newWebView inside webViewContainer,
 * and both back paths unwind event mode first, then main history, then the popup, then the
 * activity.
 */
package fenralix.app;

import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.net.Uri;
import android.net.http.SslError;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.JavascriptInterface;
import android.webkit.JsResult;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.facebook.login.LoginManager;
import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInClient;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.common.api.Scope;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.kakao.kakaolink.v2.KakaoLinkResponse;
import com.kakao.kakaolink.v2.KakaoLinkService;
import com.kakao.message.template.ButtonObject;
import com.kakao.message.template.ContentObject;
import com.kakao.message.template.FeedTemplate;
import com.kakao.message.template.LinkObject;
import com.kakao.network.ErrorResult;
import com.kakao.network.callback.ResponseCallback;
import com.kakao.plusfriend.PlusFriendService;
import com.kakao.usermgmt.UserManagement;
import com.kakao.usermgmt.callback.LogoutResponseCallback;
import com.kakao.util.exception.KakaoException;
import com.kakao.util.helper.log.Logger;
import com.nhn.android.naverlogin.OAuthLogin;

import java.io.IOException;
import java.lang.reflect.Method;

import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;

import fenralix.app.calendar.CalendarSelectLargeActivity;
import fenralix.app.data.CartInfo;
import fenralix.app.data.DeliveryInfo;
import fenralix.app.data.OrderInfo;
import fenralix.app.data.PhotoImageContents;
import fenralix.app.data.UserInfo;
import fenralix.app.db.DbAdapter;
import fenralix.app.dialog.LoadingDialog;
import fenralix.app.download.PhoneCaseServerXML;
import fenralix.app.download.PhotoFrameServerXML;
import fenralix.app.metalframe.DlgMetalFrameUpdate;
import fenralix.app.metalframe.MetalFrameDesignSelectActivity;
import fenralix.app.metalframe.MetalFrameServerXML;
import fenralix.app.phonecase.DlgPhoneCaseUpdate;
import fenralix.app.phonecase.PhoneCaseSelectActivity;
import fenralix.app.photobook.PhotoBookContents;
import fenralix.app.photobook.PhotoBookThemeMainActivity;
import fenralix.app.photoframe.DlgPhotoFrameUpdate;
import fenralix.app.photoframe.PhotoFrameMainActivity;
import fenralix.app.photopack.PhotoPackThemeMainActivity;
import fenralix.app.photoprint.GalleryContents;
import fenralix.app.photoprint.PhotoSelectMainActivity;
import fenralix.app.photoprint.id.DlgPrintIDUpdate;
import fenralix.app.photoprint.id.PrintIDServerXML;
import fenralix.app.photoprint.id.ProductIDSelectActivity;
import fenralix.app.photoprint.partition.DlgPrintPartitionUpdate;
import fenralix.app.photoprint.partition.PrintPartitionServerXML;
import fenralix.app.photoprint.partition.ProductPartitionSelectActivity;
import fenralix.app.photoprint.polaroid.DlgPrintPolaroidUpdate;
import fenralix.app.photoprint.polaroid.PrintPolaroidServerXML;
import fenralix.app.photoprint.polaroid.ProductPolaroidSelectActivity;
import fenralix.app.photoprint.square.DlgPrintSquareUpdate;
import fenralix.app.photoprint.square.PrintSquareServerXML;
import fenralix.app.photoprint.square.ProductSquareSelectActivity;
import fenralix.app.photoprint.wallet.DlgPrintWalletUpdate;
import fenralix.app.photoprint.wallet.PrintWalletServerXML;
import fenralix.app.photoprint.wallet.ProductWalletSelectActivity;
import fenralix.app.utils.GlobalConst;
import fenralix.app.utils.GlobalFunction;
import fenralix.app.utils.Utils;

public class WebViewActivity extends BaseActivity {
	WebView webview;
	TextView mTextTitle;
	String currentUrl = null;

    /**
     * Overwritten in onCreate by the TITLE extra, so a launch without that extra leaves null here
     * and in the header text.
     */
    public String mPageTitle="모아포토";	//타이틀
    /**
     * The address ShowWebPageProcess fetches. onActivityResult replaces it with the event list
     * address before fetching again, and isServerUrl treats its host as a second in-house host.
     */
    public String mPageUrl="";				//URL
    boolean mPaymentSuccess = false;
    boolean mPaymentFailed = false;
    boolean mIsFinished = false;
    /**
     * When set, a back press with no main-view history and no open popup calls
     * GoMainHome(mMainTabIndex) instead of finish().
     */
    boolean mIsRoot = false;						//메인화면에서 진입했는지 여부
    
	RelativeLayout webViewContainer;	//새창(newWebView)을 담는 컨테이너
	/**
	 * Tab index handed to GoMainHome on back from a root page. It comes from the MAIN_TAB extra
	 * and defaults to 0.
	 */
	public int mMainTabIndex = 0;
	
	/**
	 * When set, the back button and onBackPressed both return RESULT_OK with MENU -1 and finish,
	 * skipping the web history entirely.
	 */
	private boolean bEventWebView = false;  //이벤트 웹에서 진입했는지 여부

	/**
	 * Set only when the popup view follows a link, not when the popup is created. While it is
	 * true, a back press with no main-view history removes the popup instead of leaving the
	 * screen.
	 */
	public boolean isNewWebView = false;
	/**
	 * Holds at most one popup, because onCreateWindow removes the previous view before it builds a
	 * new one.
	 */
	public WebView newWebView = null;
	private boolean mGoActivity = false;
	/**
	 * Value consumed from preferences at launch and passed to LoginActivity as "go_activity_param"
	 * by the go_member_login and go_member_regist menus.
	 */
	private String mGoActivityParam = "";

	OrderInfo mOrderInfo;
	DeliveryInfo mDeliveryInfo;
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.webview);
        // Missing extras give null for TITLE and URL, false for ISROOT and 0 for MAIN_TAB. A null
        // URL makes ShowWebPageProcess load nothing.
        mPageTitle = getIntent().getStringExtra("TITLE");
        mPageUrl = getIntent().getStringExtra("URL");
        mIsRoot = getIntent().getBooleanExtra("ISROOT", false);
        mMainTabIndex = getIntent().getIntExtra("MAIN_TAB", 0);

		// The assignment both stores the flag for onActivityResult and gates the block. The stored
		// "go_activity" value is read once and then blanked with commit(), so a later launch does
		// not see the same value again.
		if (mGoActivity = getIntent().getBooleanExtra("GOACTIVITY", false)) {
			SharedPreferences sharedPref = this.getSharedPreferences("fenralix_photo", Context.MODE_PRIVATE);
			mGoActivityParam = sharedPref.getString("go_activity", "");
			SharedPreferences.Editor editor = sharedPref.edit();   
	        editor.putString("go_activity", "");
	        editor.commit();
		}

		// Read from the intent once; both back paths check it before they look at the web history.
		bEventWebView = getIntent().getBooleanExtra("FROM_EVENT_WEB", false);
		
        mTextTitle = (TextView) findViewById(R.id.txtDetailTitle);
        mTextTitle.setText(mPageTitle);
        
		// The header back button follows the first two steps of onBackPressed only. It never
		// removes a popup or goes to the main home screen.
		View view = findViewById(R.id.btnBack);
        view.setOnClickListener(new View.OnClickListener()    
        {        
			@Override
			public void onClick(View v) {   
				// 이벤트 페이지에서 왔으면.. 결과값 보내야죠.~
				if (bEventWebView) {	
					Intent intent = new Intent();
					intent.putExtra("MENU", -1);
					setResult(RESULT_OK, intent);
					finish();
				} else {
					if (webview.canGoBack()) {
						webview.goBack();
					} else {
						finish();
					}
				}
			}
		});
        
        // html 페이지 보기
        webViewContainer = (RelativeLayout) findViewById(R.id.webViewContainer);

        // The settings below apply only to the main view. The popup view built in onCreateWindow
        // gets just a text encoding.
        webview = (WebView) findViewById(R.id.webView);
        WebSettings webSettings = webview.getSettings();
        webSettings.setJavaScriptEnabled(true); //자바스크립트 허용
        webSettings.setPluginState(WebSettings.PluginState.ON); //플러그인 사용
        webSettings.setLoadsImagesAutomatically(true); //자동 이미지 로드
        // Blocks file: access inside the main view; pages still load over the network through
        // ShowWebPageProcess and loadUrl.
        webSettings.setAllowFileAccess(false); //파일 사용 금지
        webSettings.setDefaultTextEncodingName("utf-8");                
		// Together with setSupportMultipleWindows, this makes script window.open and target=_blank
		// links go through onCreateWindow instead of replacing the current page.
		webSettings.setJavaScriptCanOpenWindowsAutomatically(true);
		webSettings.setSupportMultipleWindows(true);
		// From Lollipop on, mixed content is allowed and third-party cookies are accepted for this
		// view. Older releases take the reflective path below.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
			webview.getSettings().setMixedContentMode(WebSettings.MIXED_CONTENT_ALWAYS_ALLOW);
			CookieManager cookieManager = CookieManager.getInstance();
			cookieManager.setAcceptCookie(true);
			cookieManager.setAcceptThirdPartyCookies(webview, true);
		} else {
			try {
				// The method is looked up by name because it is not part of the older WebSettings
				// API. getMethod throws instead of returning null, so a failed lookup is logged by
				// the catch block.
				Method webSettingsMethod = WebSettings.class.getMethod("setMixedContentMode", int.class);
				if (webSettingsMethod == null) {
					Log.e("WebSettings", "Error getting setMixedContentMode method");
				} else {
					webSettingsMethod.invoke(webview.getSettings(), WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
					Log.i("WebSettings", "Successfully set MIXED_CONTENT_COMPATIBILITY_MODE");
				}
			} catch (Exception x) {
				Log.e("WebSettings", "Error calling setMixedContentMode: "+ x.getMessage(), x);
			}
		}

        webview.setVerticalScrollBarEnabled(false);
        webview.setHorizontalScrollBarEnabled(false);
        webview.setVerticalScrollbarOverlay(false);
        webview.setHorizontalScrollbarOverlay(false);

		webSettings.setDefaultTextEncodingName("utf-8");// 설정으로 한글 안깨지게...		                
        // Fixes text scaling at 100 percent so the system font size setting does not enlarge page
        // text.
        webSettings.setTextZoom(100);
        
		// JavaScript로부터 데이터 받기
		webview.addJavascriptInterface(new JavascriptAccessor(), "javascriptAccessor");
		// Callback intercepts every navigation in the main view. WebChromeClient below handles
		// popups and script dialogs.
		webview.setWebViewClient(new Callback());
		// WebChromeClient를 -새창- 사용시. WebChromeClient, JS 등을 담당.
		webview.setWebChromeClient(new WebChromeClient() {
			// Left empty so the header keeps the TITLE extra and does not follow the page's own
			// title.
			@Override
			public void onReceivedTitle( WebView view, String title ){
			}

			@Override
			public boolean onCreateWindow(WebView view, boolean dialog, boolean userGesture, final Message resultMsg) {
				// Each popup gets a web view of its own, in place of one still shown: one already
				// shown or navigated can't be handed to a new window.
				webViewContainer.removeView(newWebView);
				newWebView = new WebView(WebViewActivity.this);
				newWebView.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT));
				newWebView.getSettings().setDefaultTextEncodingName("utf-8");				
				// Every link clicked inside the popup loads in the popup itself and sets
				// isNewWebView, which lets onBackPressed close the popup.
				newWebView.setWebViewClient(new WebViewClient() {
					@Override  
					public boolean shouldOverrideUrlLoading(WebView view, String url) { 
	                     view.loadUrl(url);  
	                	isNewWebView = true;
	                     return true; 
	                } 
					@Override
					public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError e) { 
						// Falls back to the default WebViewClient handling, which cancels the load
						// on a certificate error.
						super.onReceivedSslError(view, handler, e);
					} 
				});

				// Added last to the RelativeLayout at full size, so the popup is drawn over the
				// main WebView.
				webViewContainer.addView(newWebView);

				// The message carries a WebViewTransport. Setting the new view on it and sending
				// the message tells WebView where to load the window's content, and returning true
				// reports that a window was made.
				WebView.WebViewTransport transport = (WebView.WebViewTransport) resultMsg.obj;
				transport.setWebView(newWebView);
				resultMsg.sendToTarget();

				return true;                
			}

	        // The script is paused until the JsResult is resolved. OK confirms it, and closing the
	        // dialog cancels it, so each way out releases the page.
	        @Override  
	        public boolean onJsAlert(WebView view, String url, String message, final JsResult result)  {  
	            new AlertDialog.Builder(view.getContext())  
	                .setMessage(message)  
	                .setPositiveButton(android.R.string.ok,  
	                        new AlertDialog.OnClickListener()   
	                        {  
	                        public void onClick(DialogInterface dialog, int which)   
	                        {  
	                            result.confirm();  
	                        }  
	                })   
	                .setCancelable(true)  
	                .setOnCancelListener(new DialogInterface.OnCancelListener()  
	                {  
	                    public void onCancel(DialogInterface dialog)  
	                    {  
	                        result.cancel();  
	                    }  
	                })  
	                .create()  
	                .show();  
	  
	            return true;  
	        };  
	  
	        // OK confirms and makes the page's confirm() return true. Cancel or dismissing the
	        // dialog cancels it, so confirm() returns false.
	        @Override  
	        public boolean onJsConfirm(WebView view, String url, String message, final JsResult result)   
	        {  
	            new AlertDialog.Builder(view.getContext())  
	                .setMessage(message)  
	                .setPositiveButton(android.R.string.ok,  
	                        new AlertDialog.OnClickListener()   
	                        {  
	                            public void onClick(DialogInterface dialog, int which)   
	                            {                             
	                                result.confirm();  
	                            }  
	                        })  
	                .setNegativeButton(android.R.string.cancel,  
	                        new AlertDialog.OnClickListener()   
	                        {  
	                            public void onClick(DialogInterface dialog, int which)   
	                            {  
	                                result.cancel();  
	                            }  
	                        })  
	                .setOnCancelListener(new DialogInterface.OnCancelListener()  
	                {  
	                    public void onCancel(DialogInterface dialog)  
	                    {  
	                        result.cancel();  
	                    }  
	                })  
	              .create()  
	              .show();  
	  
	           return true;  
	        };  
			
		});

	    // First load of mPageUrl. The same task is started again by the "event" menu and by
	    // onActivityResult.
	    new ShowWebPageProcess().execute();
    }

    /**
     * Runs one fetch: it shows a loading dialog, posts to mPageUrl on a worker thread, and loads
     * the text it got on the UI thread. failed and failMessage are reset here but not set anywhere
     * in the shown code.
     */
    private class ShowWebPageProcess extends AsyncTask<Void, Void, Void>   {
    	String result = "";
    	String url;
		int failed = 0;
		String failMessage = "";
		LoadingDialog mLoadingDialog;
        @Override
        public void onPreExecute()  {
            super.onPreExecute();
            result = ""; url = "";
            failed = 0; failMessage = "";
            
            // Shown on the UI thread before doInBackground starts and dismissed in onPostExecute,
            // so the dialog covers the whole fetch.
            mLoadingDialog = new LoadingDialog(WebViewActivity.this);
            mLoadingDialog.show();
        }

        @Override
        public void onPostExecute(final Void result) {
            // this.result is the fetched HTML field, not the Void parameter that shadows it. On a
            // failed fetch it is still "", so an empty page loads under the same base address.
            super.onPostExecute(result);
            mLoadingDialog.dismiss();
            if( url != null ) {
            	// The page URL serves as both base URL and history URL, so relative links and
            	// images resolve against the server page.
            	WebViewActivity.this.webview.loadDataWithBaseURL(url, this.result, "text/html; charset=utf-8", "utf8", url);            	
            } 
        }

        @Override
        protected Void doInBackground(final Void... params) {
           // Reads mPageUrl when the task runs, so the address rewritten by onActivityResult is
           // the one fetched.
           url = mPageUrl;

            HttpPost req;
            HttpClient client = new DefaultHttpClient();            
            
            // Stops before HttpPost is built. url stays null, and onPostExecute then skips
            // loading.
            if( url == null ) return null;
            req = new HttpPost( url );
 
            try {
            	// The page is fetched with a POST and read as "euc-kr" text, then handed to the
            	// WebView as UTF-8 HTML.
            	result = Utils.convertStreamToString(client.execute(req).getEntity().getContent(), "euc-kr");
            	// 화면 폭보다 큰 이미지를 폭에 맞게 줄이는 스크립트 추가
            	result += "<script type='text/javascript'> window.onload = function(){ var winW = 630, winH = 460; if (document.body && document.body.offsetWidth) { winW = document.body.offsetWidth; winH = document.body.offsetHeight;}if (document.compatMode=='CSS1Compat' &&document.documentElement &&document.documentElement.offsetWidth ) {winW = document.documentElement.offsetWidth; winH = document.documentElement.offsetHeight; }if (window.innerWidth && window.innerHeight) { winW = window.innerWidth; winH = window.innerHeight; } w=winW; for( var i = 0; i < document.images.length; i++ ) { var img = document.images[i]; if( img.width > w) { var het = Math.round( img.height * ( w/img.width ) ); img.height = het + 'px'; img.style.height = het + 'px'; var wid = w-5; img.width = wid + 'px'; img.style.width = wid + 'px'; img.style.display='block'; }; }} </script>";
            } catch(final IOException e)  {
                // Only IOException is caught here. result keeps its earlier "" when execute or the
                // read throws before the assignment.
                e.printStackTrace();
            }
 
            return null;
        }
    }

	///////////////////
	private class JavascriptAccessor {
		@JavascriptInterface
		public void getClickData2(String data) {
			Log.v(TAG, data);
			if( !data.startsWith("http://") && !data.startsWith("https://")) data = "https://" + data;
			Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(data));
			startActivity(intent);   			
		}

		/**
		 * Arguments map by position onto callKakao: the page's url becomes the image address, and
		 * arg1 and arg2 are joined with "&" to make the link.
		 */
		@JavascriptInterface
		public void callKakaoMsg(String title, String message, String url, String arg1, String arg2) {
			callKakao(title, message, url, arg1, arg2);
		}

		/**
		 * data is committed under "post_data" before the menu is checked, so it is stored even for
		 * an unknown menu. main, member_login and member_regist finish with MENU 1, 15 and 16.
		 * event fetches mPageUrl again. The two Kakao menus use data as the channel id and show a
		 * toast if the SDK throws.
		 */
		@JavascriptInterface
		public void callFenralixAppMsg(String menu, String data) {
			SharedPreferences sharedPref = getSharedPreferences("fenralix_photo", Context.MODE_PRIVATE);
			SharedPreferences.Editor pref_editor = sharedPref.edit();
			pref_editor.putString("post_data", data);
			pref_editor.commit();
			
			if (menu.equals("main")) {
				Intent intent = new Intent();
				intent.putExtra("MENU", 1);
				setResult(RESULT_OK, intent);
				WebViewActivity.this.finish();
			} else if (menu.equals("event")) {
				new ShowWebPageProcess().execute();
			} else if (menu.equals("member_login")) {
				Intent intent = new Intent();
				intent.putExtra("MENU", 15);
				setResult(RESULT_OK, intent);
				WebViewActivity.this.finish();
			} else if (menu.equals("member_regist")) {
				Intent intent = new Intent();
				intent.putExtra("MENU", 16);
				setResult(RESULT_OK, intent);
				WebViewActivity.this.finish();
			} else if (menu.equals("kakao_plus_friend")) {
		  		try {
		    		PlusFriendService.getInstance().addFriend(WebViewActivity.this, data); //친구추가 페이지로 이동
		    	} catch (KakaoException e) {
		    		Toast.makeText(getApplicationContext(),e.getMessage(),Toast.LENGTH_LONG).show();
		    	}
			} else if (menu.equals("kakao_chatting")) {
		  		try {
		    		PlusFriendService.getInstance().chat(WebViewActivity.this, data); //채팅 페이지로 이동
		    	} catch (KakaoException e) {
		    		Toast.makeText(getApplicationContext(),e.getMessage(),Toast.LENGTH_LONG).show();
		    	}
			}
		}
	    
		/**
		 * The first three ids start their screens directly and return. The remaining ids run
		 * through one long chain, where an unknown id does nothing.
		 */
		@JavascriptInterface
		public void getClickData(String strMenuId) {
			Log.v(TAG, strMenuId);
			
			// The review dialog handles all later navigation, and its buttons finish this
			// activity.
			if( strMenuId.equals("write_review") ) {
				writeReview();
				return;
			} else if( strMenuId.equals("member_login") ) {
				// MainHomeActivity is started first, so it sits under LoginActivity in the back
				// stack. This activity then closes with no transition.
				Intent intent = new Intent(WebViewActivity.this, MainHomeActivity.class);
				startActivity(intent);
				
				intent = new Intent(WebViewActivity.this, LoginActivity.class);
				intent.putExtra("reqresult", true);
				startActivity(intent);
				WebViewActivity.this.finish();
				WebViewActivity.this.overridePendingTransition(0, 0);
				return;
			} else if( strMenuId.equals("member_registration") ) {
				// finish() only marks the activity for closing, so the two starts below still run.
				WebViewActivity.this.finish();
				Intent intent = new Intent(WebViewActivity.this, MainHomeActivity.class);
				startActivity(intent);
				
				intent = new Intent(WebViewActivity.this, RegisterActivity.class);
				startActivity(intent);
				return;
			}
			 
			 
		 // These ids return a MENU code for the caller to act on: book 1, photo 2, calendar 3,
		 // phone case 4, photopack 5, event list 6, metal frame 7, photo frame 8.
		 if( strMenuId.equals("book_main") ) {	//북메인으로가기
				Intent intent = new Intent();
				intent.putExtra("MENU", 1);
				setResult(RESULT_OK, intent);
				WebViewActivity.this.finish();
		 } else if( strMenuId.equals("photo_main") ) {	//포토메인으로가기
				Intent intent = new Intent();
				intent.putExtra("MENU", 2);
				setResult(RESULT_OK, intent);
				WebViewActivity.this.finish();
		 } else if( strMenuId.equals("calendar_main") ) {	//달력메인으로가기
				Intent intent = new Intent();
				intent.putExtra("MENU", 3);
				setResult(RESULT_OK, intent);
				WebViewActivity.this.finish();			 
		 } else if( strMenuId.equals("phone_case_main") ) {
				Intent intent = new Intent();
				intent.putExtra("MENU", 4);
				setResult(RESULT_OK, intent);
				WebViewActivity.this.finish();			 
		 } else if( strMenuId.equals("photopack_main") ) {
				Intent intent = new Intent();
				intent.putExtra("MENU", 5);
				setResult(RESULT_OK, intent);
				WebViewActivity.this.finish();			 
		 } else if( strMenuId.equals("event_list") ) {
				Intent intent = new Intent();
				intent.putExtra("MENU", 6);
				setResult(RESULT_OK, intent);
				WebViewActivity.this.finish();			 
		 } else if( strMenuId.equals("metalframe_main") ) {
				Intent intent = new Intent();
				intent.putExtra("MENU", 7);
				setResult(RESULT_OK, intent);
				WebViewActivity.this.finish();			 
		 } else if( strMenuId.equals("photoframe_main") ) {
				Intent intent = new Intent();
				intent.putExtra("MENU", 8);
				setResult(RESULT_OK, intent);
				WebViewActivity.this.finish();			 
		 } 
		 else if( strMenuId.equals("book_make") || strMenuId.equals("book_make_soft_5x7") || strMenuId.equals("book_make_soft_6x6")|| strMenuId.equals("book_make_soft_6x8")|| strMenuId.equals("book_make_hard_6x6")|| strMenuId.equals("book_make_hard_6x8")|| strMenuId.equals("book_make_hard_8x8")||strMenuId.equals("book_make_hard_10x10")||strMenuId.equals("book_make_hard_12x12")) {//테마메인으로 가기
				// The cover size is picked from the id. For example, book_make_soft_6x6 gives 4,
				// and plain book_make gets the same value as book_make_hard_8x8 (3). This branch
				// leaves the activity open.
				Intent intent = new Intent(WebViewActivity.this, PhotoBookThemeMainActivity.class);
				if( strMenuId.equals("book_make") || strMenuId.equals("book_make_hard_8x8")) intent.putExtra("CoverSize", 3);
				else if( strMenuId.equals("book_make_soft_8x8")) intent.putExtra("CoverSize", 9);
				else if( strMenuId.equals("book_make_hard_6x8")) intent.putExtra("CoverSize", 2);
				else if( strMenuId.equals("book_make_soft_6x8")) intent.putExtra("CoverSize", 7);	
				else if( strMenuId.equals("book_make_soft_5x7")) intent.putExtra("CoverSize", 1);
				else if( strMenuId.equals("book_make_soft_6x6")) intent.putExtra("CoverSize", 4);
				else if( strMenuId.equals("book_make_hard_6x6")) intent.putExtra("CoverSize", 6);
				else if( strMenuId.equals("book_make_hard_10x10")) intent.putExtra("CoverSize", 5);
				else if( strMenuId.equals("book_make_hard_12x12")) intent.putExtra("CoverSize", 8);
				// "-1" asks the theme screen for its default theme.
				intent.putExtra("themeName", "-1");  // default
				WebViewActivity.this.startActivity(intent);				
			 } else if( strMenuId.equals("photo_make") ) {
				// A new CartInfo and cleared static selections in both PhotoImageContents and
				// GalleryContents make the print flow start with nothing selected.
				Intent intent = new Intent(WebViewActivity.this, PhotoSelectMainActivity.class);
				intent.putExtra("PRINT_INFO", new CartInfo());
				PhotoImageContents.selectedThumbIds.clear();
				GalleryContents.selectedThumbIds.clear();
				WebViewActivity.this.startActivity(intent);
				WebViewActivity.this.finish();
			 } else if( strMenuId.equals("identi_make") ) {
					// Product pattern used below: when the server XML reports an update, the
					// update dialog is shown, and the product screen opens only if the dialog sets
					// mIsDirty before it is dismissed. Without an update, the screen opens at
					// once. In this branch the direct path keeps this activity open, while the
					// dialog path finishes it.
					if( PrintIDServerXML.isUpdateAvailable(WebViewActivity.this) ) {
						DlgPrintIDUpdate dlg = new DlgPrintIDUpdate(WebViewActivity.this);
						dlg.show();
						dlg.setOnDismissListener(new DialogInterface.OnDismissListener() {
							@Override
							public void onDismiss(DialogInterface dialog) {
								if( ((DlgPrintIDUpdate)dialog).mIsDirty ) {
									Intent intent = new Intent(WebViewActivity.this, ProductIDSelectActivity.class);
									WebViewActivity.this.startActivity(intent);
									WebViewActivity.this.finish();
									PhotoImageContents.selectedThumbIds.clear();
								}
							}
						});
					} else {
						Intent intent = new Intent(WebViewActivity.this, ProductIDSelectActivity.class);
						WebViewActivity.this.startActivity(intent);
						PhotoImageContents.selectedThumbIds.clear();
					}
			 } else if( strMenuId.equals("wallet_make") ) {
					if( PrintWalletServerXML.isUpdateAvailable(WebViewActivity.this) ) {
						DlgPrintWalletUpdate dlg = new DlgPrintWalletUpdate(WebViewActivity.this);
						dlg.show();
						dlg.setOnDismissListener(new DialogInterface.OnDismissListener() {
							@Override
							public void onDismiss(DialogInterface dialog) {
								if( ((DlgPrintWalletUpdate)dialog).mIsDirty ) {
									Intent intent = new Intent(WebViewActivity.this, ProductWalletSelectActivity.class);
									WebViewActivity.this.startActivity(intent);
									WebViewActivity.this.finish();
									PhotoImageContents.selectedThumbIds.clear();
								}
							}
						});
					} else {
						Intent intent = new Intent(WebViewActivity.this, ProductWalletSelectActivity.class);
						WebViewActivity.this.startActivity(intent);
						WebViewActivity.this.finish();
						PhotoImageContents.selectedThumbIds.clear();
					}
			 } else if( strMenuId.equals("polaroid_make") ) {
					if( PrintPolaroidServerXML.isUpdateAvailable(WebViewActivity.this) ) {
						DlgPrintPolaroidUpdate dlg = new DlgPrintPolaroidUpdate(WebViewActivity.this);
						dlg.show();
						dlg.setOnDismissListener(new DialogInterface.OnDismissListener() {
							@Override
							public void onDismiss(DialogInterface dialog) {
								if( ((DlgPrintPolaroidUpdate)dialog).mIsDirty ) {
									Intent intent = new Intent(WebViewActivity.this, ProductPolaroidSelectActivity.class);
									WebViewActivity.this.startActivity(intent);
									WebViewActivity.this.finish();
									PhotoImageContents.selectedThumbIds.clear();
								}
							}
						});
					} else {
						Intent intent = new Intent(WebViewActivity.this, ProductPolaroidSelectActivity.class);
						WebViewActivity.this.startActivity(intent);
						WebViewActivity.this.finish();
						PhotoImageContents.selectedThumbIds.clear();
					}

			 } else if( strMenuId.equals("square_make") ) {
					if( PrintSquareServerXML.isUpdateAvailable(WebViewActivity.this) ) {
						DlgPrintSquareUpdate dlg = new DlgPrintSquareUpdate(WebViewActivity.this);
						dlg.show();
						dlg.setOnDismissListener(new DialogInterface.OnDismissListener() {
							@Override
							public void onDismiss(DialogInterface dialog) {
								if( ((DlgPrintSquareUpdate)dialog).mIsDirty ) {
									Intent intent = new Intent(WebViewActivity.this, ProductSquareSelectActivity.class);
									WebViewActivity.this.startActivity(intent);
									WebViewActivity.this.finish();
									PhotoImageContents.selectedThumbIds.clear();
								}
							}
						});
					} else {
						Intent intent = new Intent(WebViewActivity.this, ProductSquareSelectActivity.class);
						WebViewActivity.this.startActivity(intent);
						WebViewActivity.this.finish();
						PhotoImageContents.selectedThumbIds.clear();
					}

			 } else if( strMenuId.equals("division_make") ) {
					if( PrintPartitionServerXML.isUpdateAvailable(WebViewActivity.this) ) {
						// Same update pattern as identi_make; here too only the dialog path
						// finishes this activity.
						DlgPrintPartitionUpdate dlg = new DlgPrintPartitionUpdate(WebViewActivity.this);
						dlg.show();
						dlg.setOnDismissListener(new DialogInterface.OnDismissListener() {
							@Override
							public void onDismiss(DialogInterface dialog) {
								if( ((DlgPrintPartitionUpdate)dialog).mIsDirty ) {
									Intent intent = new Intent(WebViewActivity.this, ProductPartitionSelectActivity.class);
									WebViewActivity.this.startActivity(intent);
									WebViewActivity.this.finish();
									PhotoImageContents.selectedThumbIds.clear();
								}
							}
						});
					} else {
						Intent intent = new Intent(WebViewActivity.this, ProductPartitionSelectActivity.class);
						WebViewActivity.this.startActivity(intent);
						PhotoImageContents.selectedThumbIds.clear();
					}
			 } else if( strMenuId.equals("frame_photo_make") ||strMenuId.equals("frame_mat_make") ) {	//포토액자
				// Checks a static flag instead of isUpdateAvailable. After dismissal it moves on
				// only if the dialog set mIsDirty and the flag has been cleared, so an update
				// still pending keeps the user here.
				if( PhotoFrameServerXML.isUpdate ) {
					DlgPhotoFrameUpdate dlg = new DlgPhotoFrameUpdate(WebViewActivity.this);
					dlg.show();
					dlg.setOnDismissListener(new DialogInterface.OnDismissListener() {
						@Override
						public void onDismiss(DialogInterface dialog) {
							if( ((DlgPhotoFrameUpdate)dialog).mIsDirty && !PhotoFrameServerXML.isUpdate) {
								Intent intent = new Intent(WebViewActivity.this, PhotoFrameMainActivity.class);
								PhotoImageContents.selectedThumbIds.clear();
								WebViewActivity.this.startActivity(intent);
								WebViewActivity.this.finish();
							}
						}
					});
				} else {
					Intent intent = new Intent(WebViewActivity.this, PhotoFrameMainActivity.class);
					PhotoImageContents.selectedThumbIds.clear();
					WebViewActivity.this.startActivity(intent);	
					WebViewActivity.this.finish();
				}
			 } else if( strMenuId.equals("frame_metal_make") || strMenuId.equals("metal_square_make") || strMenuId.equals("metal_rectangle_make") ) {	//메탈액자
				// Neither path of the metal frame flow finishes this activity.
				if( MetalFrameServerXML.isUpdateAvailable(WebViewActivity.this) ) {
					DlgMetalFrameUpdate dlg = new DlgMetalFrameUpdate(WebViewActivity.this);
					dlg.show();
					dlg.setOnDismissListener(new DialogInterface.OnDismissListener() {
						@Override
						public void onDismiss(DialogInterface dialog) {
							if( ((DlgMetalFrameUpdate)dialog).mIsDirty ) {
								Intent intent = new Intent(WebViewActivity.this, MetalFrameDesignSelectActivity.class);
								WebViewActivity.this.startActivity(intent);
								PhotoImageContents.selectedThumbIds.clear();
							}
						}
					});
				} else {
					Intent intent = new Intent(WebViewActivity.this, MetalFrameDesignSelectActivity.class);
					WebViewActivity.this.startActivity(intent);
					PhotoImageContents.selectedThumbIds.clear();
				}
			 } else if( strMenuId.equals("photopack_3x5_H_make") || strMenuId.equals("photopack_5x5_H_make")) {	//포토팩 H
				// The size in the id is not passed on; both sizes send only the cover type, so
				// photopack_5x5_H_make and photopack_3x5_H_make both give "H".
				Intent intent = new Intent(WebViewActivity.this, PhotoPackThemeMainActivity.class);
				intent.putExtra("PACK_COVER_TYPE", "H");
				WebViewActivity.this.startActivity(intent);
				PhotoImageContents.selectedThumbIds.clear();
			 } else if( strMenuId.equals("photopack_3x5_S_make") || strMenuId.equals("photopack_5x5_S_make")) {	//포토팩 S
				Intent intent = new Intent(WebViewActivity.this, PhotoPackThemeMainActivity.class);
				intent.putExtra("PACK_COVER_TYPE", "S");
				WebViewActivity.this.startActivity(intent);
				PhotoImageContents.selectedThumbIds.clear();
			 } else if( strMenuId.equals("case_hard_make") || strMenuId.equals("case_tough_make") ) {	//케이스
   			    // caseType 1 means hard and 2 means tough. The listener reads strMenuId after the
   			    // dialog closes, which is allowed because the parameter is never reassigned.
   			    if( PhoneCaseServerXML.isUpdateAvailable(WebViewActivity.this) == true ) {
				    DlgPhoneCaseUpdate dlg = new DlgPhoneCaseUpdate(WebViewActivity.this);
					dlg.show();
					dlg.setOnDismissListener(new DialogInterface.OnDismissListener() {
						@Override
						public void onDismiss(DialogInterface dialog) {
							if( ((DlgPhoneCaseUpdate)dialog).mIsDirty == true ) {
								Intent intent = new Intent(WebViewActivity.this, PhoneCaseSelectActivity.class);
							  	if( strMenuId.equals("case_hard_make") ) intent.putExtra("caseType", 1);
							  	else if( strMenuId.equals("case_tough_make") ) intent.putExtra("caseType", 2);
							  	else intent.putExtra("caseType", 1);
								WebViewActivity.this.startActivity(intent);
								WebViewActivity.this.finish();
								PhotoImageContents.selectedThumbIds.clear();
							}
						}
					});		
   			    } else {
					Intent intent = new Intent(WebViewActivity.this, PhoneCaseSelectActivity.class);
				  	if( strMenuId.equals("case_hard_make") ) intent.putExtra("caseType", 1);
				  	else if( strMenuId.equals("case_tough_make") ) intent.putExtra("caseType", 2);
				  	else intent.putExtra("caseType", 1);
					WebViewActivity.this.startActivity(intent);	
					WebViewActivity.this.finish();
					PhotoImageContents.selectedThumbIds.clear();
   			    }
			 } else if( strMenuId.equals("calendar_make_8x6_desk") || strMenuId.equals("calendar_make_11x8_desk") || strMenuId.equals("calendar_make_11x8_wall") || strMenuId.equals("calendar_make_15x10_wall")  || strMenuId.equals("calendar_make_4x5_mini") ||  strMenuId.equals("calendar_make") || strMenuId.equals("calendar_make_mini") ) {
			    // Every listed id opens the same calendar screen and ends with new_make 0. Static
			    // selections in PhotoBookContents and PhotoImageContents are cleared after the
			    // start.
			    Intent intent = new Intent(WebViewActivity.this, CalendarSelectLargeActivity.class);
			    if( strMenuId.equals("calendar_make") ) intent.putExtra("new_make", 0);
			    else if(strMenuId.equals("calendar_make") ) intent.putExtra("new_make", 1);
				else intent.putExtra("new_make", 0);
			    WebViewActivity.this.startActivity(intent);				
				WebViewActivity.this.finish();
				PhotoBookContents.selectedThumbIds.clear();
				PhotoImageContents.selectedThumbIds.clear();
			 } else if( strMenuId.contains("kakao_plus_friend") || strMenuId.contains("kakao_chatting")) {
				// contains() lets ids such as "kakao_chatting?<value>" through.
				// goPlusFriendService then splits off the value.
				goPlusFriendService( strMenuId);
			 } else if( strMenuId.equals("go_member_login") ) {
				// The consumed go_activity value travels on to login. go_member_regist adds Where
				// 3 to the same request.
				Intent intent = new Intent(WebViewActivity.this, LoginActivity.class);
				intent.putExtra("reqresult", true);
				intent.putExtra("go_activity_param", mGoActivityParam);
				WebViewActivity.this.startActivity(intent);		
				WebViewActivity.this.finish();
			 } else if( strMenuId.equals("go_member_regist") ) {
				Intent intent = new Intent(WebViewActivity.this, LoginActivity.class);
				intent.putExtra("Where", 3);
				intent.putExtra("reqresult", true);
				intent.putExtra("go_activity_param", mGoActivityParam);
				WebViewActivity.this.startActivity(intent);	
				WebViewActivity.this.finish();
			 } else if( strMenuId.equals("fenralix_app_logout") ) {
					//Login Info Default
					UserInfo mUserInfo = new UserInfo();
					// Blank user info and a logged-out state are written through Utils before
					// preferences are edited.
					mUserInfo.userid = "";
					mUserInfo.username = "";
					mUserInfo.pwd = "";
					mUserInfo.email = "";
					mUserInfo.mobile = "";					
					Utils.setLoginState(WebViewActivity.this, false);
					Utils.setUserInfo(WebViewActivity.this, mUserInfo);
					
					// Edits below are collected and applied by the one commit() after the SNS
					// sign-out, so the reads of "user_sns_site" below still see the stored
					// provider.
					SharedPreferences pref = getSharedPreferences("fenralix_photo", Context.MODE_PRIVATE);
					SharedPreferences.Editor pref_editor = pref.edit();
					pref_editor.putBoolean("autologin", false);
					pref_editor.putString("saveID", "0");
					
					if(pref.getString("user_sns_site", "").equals("naver")) {
						// The Naver logout runs on a worker thread, and nothing here waits for it.
						new AsyncTask() {
							@Override
							protected Object doInBackground(Object[] objects) {
								OAuthLogin.getInstance().logout(WebViewActivity.this);
								return null;
					        }

							protected void onPostExecute(Void result) {
					        }
					    }.execute();
					} else if(pref.getString("user_sns_site", "").equals("google")) {
						// Google Sign Out
				        GoogleSignInOptions gso = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
				                .requestIdToken("YOUR_GOOGLE_WEB_CLIENT_ID.apps.googleusercontent.com")
				                .requestScopes(new Scope("https://www.googleapis.com/auth/drive.appdata"))
				                .requestEmail()
				                .build();
				        // Google sign-out is asynchronous. Its completion is only logged, and the
				        // rest of logout goes on without waiting.
				        GoogleSignInClient mGoogleSignInClient = GoogleSignIn.getClient(WebViewActivity.this, gso);
				        mGoogleSignInClient.signOut()
				                .addOnCompleteListener(WebViewActivity.this, new OnCompleteListener<Void>() {
				                    @Override
				                    public void onComplete(Task<Void> task) {
				                        Log.d(TAG, "Google:Sign Out Success");
				                    }
				        });
					} else if(pref.getString("user_sns_site", "").equals("facebook")) {
						//Facebook Sign Out
						LoginManager.getInstance().logOut();
						Log.d(TAG, "Facebook:Sign Out Success");
					} else if(pref.getString("user_sns_site", "").equals("kakao")) {
						//Kakao Sign Out
				  		UserManagement.getInstance().requestLogout(new LogoutResponseCallback() {
				  			@Override
				  			public void onCompleteLogout() {
				  				Log.d(TAG, "Kakao:Sign Out Success");
				  			}
				  		});
					}
					// Clears the stored SNS identity and every saved delivery field, so the next
					// user starts with no address.
					pref_editor.putString("user_sns_site", "");
					pref_editor.putString("user_sns_id", "");
					pref_editor.putString("user_sns_name", "");
					pref_editor.putString("user_sns_key", "");
					pref_editor.putString("user_sns_birth", "");
					pref_editor.putString("user_sns_gender", "");
					pref_editor.putString("pref_info_delivery_name", "");
					pref_editor.putString("pref_info_delivery_address", "");
					pref_editor.putString("pref_info_delivery_addressdetail", "");
					pref_editor.putString("pref_info_delivery_phone1", "");
					pref_editor.putString("pref_info_delivery_phone2", "");
					pref_editor.putString("pref_info_delivery_phone3", "");
					pref_editor.putString("pref_info_delivery_email", "");
					pref_editor.putString("pref_info_delivery_post1", "");
					pref_editor.putString("pref_info_delivery_post2", "");
					pref_editor.commit();						

					Toast.makeText(WebViewActivity.this, "로그아웃 되었습니다.", Toast.LENGTH_SHORT).show(); 

    				// The adapter is opened only for the reset call and closed right after it.
    				DbAdapter mDbHelper = new DbAdapter(WebViewActivity.this);
    				mDbHelper.open();
    				mDbHelper.resetCartUploadStatus();	//카트목록 중 임시저장했던(서버업로드 안된건)업로드 상태를 초기화 시킨다.
    				mDbHelper.close();
					
					// Logout always ends at MainHomeActivity with no transition, whatever the
					// provider.
					Intent intent = new Intent(WebViewActivity.this, MainHomeActivity.class);
					startActivity(intent);
					WebViewActivity.this.finish();
					WebViewActivity.this.overridePendingTransition(0, 0);
			 }
		}

		
		/**
		 * If "loginstatus" is false, it opens LoginActivity with openpage invite_friend and
		 * finishes. A logged-in user causes no action.
		 */
		public void event_photo() {
			Log.v(TAG, "event_photo");			
			SharedPreferences sharedPref = WebViewActivity.this.getSharedPreferences("fenralix_photo", Context.MODE_PRIVATE);			
			boolean is_login = sharedPref.getBoolean("loginstatus", false);
			
			if( !is_login ) {	//비로그인 상태
				//로그인 창으로 넘겨 줌.
				Intent intent = new Intent(WebViewActivity.this, LoginActivity.class);
				intent.putExtra("openpage", "invite_friend");
				intent.putExtra("reqresult", true);
				WebViewActivity.this.startActivity(intent);	
				WebViewActivity.this.finish();
			}
		}
	}

	// "메뉴?값" 형식의 문자열로 카카오 친구추가/채팅 실행
	private void goPlusFriendService(String strMenuId){
		// Splits on a literal '?'. "kakao_chatting?abc" gives two parts and runs the chat. A bare
		// id, or one with a trailing "?" (split drops the empty tail), gives one part, and "a?b?c"
		// gives three, so both do nothing.
		String url = strMenuId;
		String[] List = url.split("\\?");
		if
				(List.length == 2){
			if(List[0].equals("kakao_plus_friend")){
				try {
					PlusFriendService.getInstance().addFriend(WebViewActivity.this, List[1]); //친구추가 페이지로 이동
				} catch (KakaoException e) {
			  		Toast.makeText(getApplicationContext(),e.getMessage(),Toast.LENGTH_LONG).show();
				}
			}else if (List[0].equals("kakao_chatting")){
				try {
					PlusFriendService.getInstance().chat(WebViewActivity.this, List[1]); //채팅페이지로 이동
				} catch (KakaoException e) {
					Toast.makeText(getApplicationContext(),e.getMessage(),Toast.LENGTH_LONG).show();
				}
			}
		}
	}

	private void goPlusFriendService(String strMenuId, String strUrl){
	}
	
	class Callback extends WebViewClient{  //페이지 이동과 관련 된 이벤트를 가로채서 다른 화면으로 이동시킨다.
	   @Override
	   public boolean shouldOverrideUrlLoading(WebView view, String url){
		   // For a non-http scheme, only addresses containing "onestore" are handled here. Any
		   // other scheme, or an exception, falls through the checks below and reaches loadUrl at
		   // the end.
		   if ( url != null && !url.startsWith("http://") && !url.startsWith("https://") ) {
			   //SCHEME이 아닌경우 처리 
				try {
					// If the store app is not installed, its web page opens in a browser instead
					// of the scheme link.
					if(url.contains("onestore")){
						if(GlobalFunction.appInstalledOrNot(WebViewActivity.this,"com.skt.skaf.A000Z00040")==false){			
							Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://m.onestore.co.kr/mobilepoc/apps/appsDetail.omp?prodId=0000675749"));
							startActivity(intent);
							return true;
						}
						// 원스토어 스킴을 처리합니다.
						Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
						view.getContext().startActivity(intent);
						return true;
					}
				}catch (Exception e) {
					Log.i(TAG, "shouldOverrideUrlLoading Exception:" + e);
				}  
		   }
			
			// Each match below compares the whole string with Utils.getServer plus a path, so an
			// address with a query or different case does not match and falls to the later checks.
			SharedPreferences sharedPref = WebViewActivity.this.getSharedPreferences("fenralix_photo", Context.MODE_PRIVATE);	
		      // The book theme screen opens with the default theme, and this activity closes with
		      // no transition.
		      if( url.equals( Utils.getServer(WebViewActivity.this) + "/service/main/book_make.asp" ) ) {	//테마메인으로 가기
					Intent intent = new Intent(WebViewActivity.this, PhotoBookThemeMainActivity.class);
					intent.putExtra("themeName", "-1");  // default
					WebViewActivity.this.startActivity(intent);
					WebViewActivity.this.finish();
					overridePendingTransition(0, 0);
			    	return true;
			    }
		      else if( url.equals( Utils.getServer(WebViewActivity.this) + "/service/main/photo_make.asp" ) ) { //포토메인으로가기/
					// The print flow starts with an empty cart and cleared selections, and this
					// activity stays open.
					Intent intent = new Intent(WebViewActivity.this, PhotoSelectMainActivity.class);
					intent.putExtra("PRINT_INFO", new CartInfo());
					GalleryContents.selectedThumbIds.clear();
					PhotoImageContents.selectedThumbIds.clear();
					WebViewActivity.this.startActivity(intent);
					overridePendingTransition(0, 0);
				return true;
			  }
		      else if( url.equals( Utils.getServer(WebViewActivity.this) + "/service/main/frame_make.asp" ) ) { //포토액자
				// Same update check as the photo frame menu in getClickData, but this path does
				// not clear the selected thumbnails.
				if( PhotoFrameServerXML.isUpdate ) {
					DlgPhotoFrameUpdate dlg = new DlgPhotoFrameUpdate(WebViewActivity.this);
					dlg.show();
					dlg.setOnDismissListener(new DialogInterface.OnDismissListener() {
						@Override
						public void onDismiss(DialogInterface dialog) {
							if( ((DlgPhotoFrameUpdate)dialog).mIsDirty && !PhotoFrameServerXML.isUpdate) {
								Intent intent = new Intent(WebViewActivity.this, PhotoFrameMainActivity.class);
								WebViewActivity.this.startActivity(intent);	
								WebViewActivity.this.finish();
								overridePendingTransition(0, 0);
							}
						}
					});
				} else {
					Intent intent = new Intent(WebViewActivity.this, PhotoFrameMainActivity.class);
					WebViewActivity.this.startActivity(intent);	
					WebViewActivity.this.finish();
					overridePendingTransition(0, 0);
				}
		    	return true;
		     }
		      else if( url.equals( Utils.getServer(WebViewActivity.this) + "/service/main/calendar_make.asp" ) ) {	//달력메인으로가기
			    // Only PhotoBookContents selections are cleared on this path, and no new_make
			    // extra is sent.
			    Intent intent = new Intent(WebViewActivity.this, CalendarSelectLargeActivity.class);
			    PhotoBookContents.selectedThumbIds.clear();
			    WebViewActivity.this.startActivity(intent);				
				WebViewActivity.this.finish();
				overridePendingTransition(0, 0);
				return true;					 
		      }	else if( url.equals( Utils.getServer(WebViewActivity.this) + "/service/main/case_make.asp" ) ) {	//케이스
   			    // Same update pattern as the product menus. No caseType extra is sent from this
   			    // path.
   			    if( PhoneCaseServerXML.isUpdateAvailable(WebViewActivity.this) == true ) {
				    DlgPhoneCaseUpdate dlg = new DlgPhoneCaseUpdate(WebViewActivity.this);
					dlg.show();
					dlg.setOnDismissListener(new DialogInterface.OnDismissListener() {
						@Override
						public void onDismiss(DialogInterface dialog) {
							if( ((DlgPhoneCaseUpdate)dialog).mIsDirty == true ) {
								Intent intent = new Intent(WebViewActivity.this, PhoneCaseSelectActivity.class);
								WebViewActivity.this.startActivity(intent);
								WebViewActivity.this.finish();
								PhotoImageContents.selectedThumbIds.clear();
								overridePendingTransition(0, 0);
							}
						}
					});		
   			    } else {
					Intent intent = new Intent(WebViewActivity.this, PhoneCaseSelectActivity.class);
					PhotoImageContents.selectedThumbIds.clear();
					WebViewActivity.this.startActivity(intent);	
					WebViewActivity.this.finish();
					overridePendingTransition(0, 0);
   			    }
				  return true;				 
   			}
		      
		      else if( url.equals(Utils.getServer(WebViewActivity.this) + "/service/main/book_main.asp") ) {	//북메인으로가기
					// The three main-page addresses reopen MainHomeActivity on tab 0, 1 or 2.
					// These branches, like the MENU-result and logged-out join branches below, do
					// not return, so control still reaches loadUrl at the end after finish().
					Intent intent = new Intent(WebViewActivity.this, MainHomeActivity.class);
					intent.putExtra("MAIN_TAB", 0);
					WebViewActivity.this.startActivity(intent);		
					WebViewActivity.this.finish();
					overridePendingTransition(0, 0);
			  } else if( url.equals(Utils.getServer(WebViewActivity.this) + "/service/main/photo_main.asp") ) {	//포토메인으로가기 
					Intent intent = new Intent(WebViewActivity.this, MainHomeActivity.class);
					intent.putExtra("MAIN_TAB", 1);
					WebViewActivity.this.startActivity(intent);		
					WebViewActivity.this.finish();
					overridePendingTransition(0, 0);
			  }	else if( url.equals(Utils.getServer(WebViewActivity.this) + "/service/main/collage_main.asp") ) {	//콜라주메인으로가기
					Intent intent = new Intent(WebViewActivity.this, MainHomeActivity.class);
					intent.putExtra("MAIN_TAB", 2);
					WebViewActivity.this.startActivity(intent);		
					WebViewActivity.this.finish();
					overridePendingTransition(0, 0);
			  }	else if( url.equals("https://play.google.com/store/apps/details?id=fenralix.app") ) {
					// The app's web store address is rewritten to the market: scheme so a store
					// app handles it.
					Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=fenralix.app"));
					startActivity(intent);
					return true;
			  }	else if( url.equals("https://www.photo-shop.example/sub_member/member_join.asp") ) {
				// A logged-in user stays on the page with a toast. Otherwise login opens with
				// openpage questionlist.
				boolean is_login = sharedPref.getBoolean("loginstatus", false);
				if (is_login == true) {
					Toast.makeText(WebViewActivity.this, "이미 로그인 되었습니다.", Toast.LENGTH_SHORT).show();
					return true;
				} else {
					Intent intent = new Intent(WebViewActivity.this, LoginActivity.class);
					intent.putExtra("openpage", "questionlist");
					intent.putExtra("reqresult", true);
					WebViewActivity.this.startActivity(intent);		
					WebViewActivity.this.finish();
					overridePendingTransition(0, 0);
				}
			  } else if( url.equals(Utils.getServer(WebViewActivity.this) + "/service/product/photo.asp") ) {
					// Product pages return the same MENU codes as getClickData: photo 2, book 1,
					// case 4, frame 8, calendar 3.
					Intent intent = new Intent();
					intent.putExtra("MENU", 2);
					setResult(RESULT_OK, intent);
					WebViewActivity.this.finish();
			  } else if( url.equals(Utils.getServer(WebViewActivity.this) + "/service/product/book_1.0.1.asp") ) {
					Intent intent = new Intent();
					intent.putExtra("MENU", 1);
					setResult(RESULT_OK, intent);
					WebViewActivity.this.finish();
			  } else if( url.equals(Utils.getServer(WebViewActivity.this) + "/service/product/case.asp") ) {
					Intent intent = new Intent();
					intent.putExtra("MENU", 4);
					setResult(RESULT_OK, intent);
					WebViewActivity.this.finish();
			  } else if( url.equals(Utils.getServer(WebViewActivity.this) + "/service/product/frame.asp") ) {
					Intent intent = new Intent();
					intent.putExtra("MENU", 8);
					setResult(RESULT_OK, intent);
					WebViewActivity.this.finish();
			  } else if( url.equals(Utils.getServer(WebViewActivity.this) + "/service/product/calendar.asp") ) {	//달력메인으로가기
					Intent intent = new Intent();
					intent.putExtra("MENU", 3);
					setResult(RESULT_OK, intent);
					WebViewActivity.this.finish();
			  } else if( (url.startsWith("http://") || url.startsWith("https://")) && !isServerUrl(url) ) {	//바깥 사이트는 브라우저로
					// Other hosts open in an external app. If no app can handle the address, the
					// error is logged, and true is still returned, so the WebView does not load it
					// either.
					try {
						startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
					} catch (ActivityNotFoundException e) {
						e.printStackTrace();
					}
					return true;
			  }

		   // Everything not intercepted loads in the main view. Returning true tells WebView the
		   // load was handled here.
		   view.loadUrl(url);
		   return true;
	   }

	   /**
	    * Host match ignores case. The target's host must equal the server host or the initial page
	    * host. An address with no host returns false, and so does a comparison against a null
	    * host, because equalsIgnoreCase(null) is false.
	    */
	   private boolean isServerUrl(String url) {
		   String serverHost = Uri.parse(Utils.getServer(WebViewActivity.this)).getHost();
		   String pageHost = mPageUrl == null ? null : Uri.parse(mPageUrl).getHost();
		   String targetHost = Uri.parse(url).getHost();
		   return targetHost != null && (targetHost.equalsIgnoreCase(serverHost) || targetHost.equalsIgnoreCase(pageHost));
	   }
	   @Override
	   public void onPageStarted(WebView view, String url, Bitmap favicon){
		   // Records the address of each page the main view starts loading.
		   currentUrl = url;
	   }
	   @Override
	   public void onPageFinished(WebView view, String url){
	   } 
	}
	
   @Override
   protected void onActivityResult(int requestCode, int resultCode, Intent data) {
      super.onActivityResult(requestCode, resultCode, data);
      // Runs only for launches with GOACTIVITY and a successful result for request code 0 or 1.
      // The event list address is rebuilt and fetched again with the login state that is current
      // now.
      if(mGoActivity &&
    		  (requestCode==0 || requestCode==1) &&
    		  resultCode == RESULT_OK) {
  			// The login id is added only when the user is logged in or "guest" is "1" and a saved
  			// id exists; otherwise login_id stays empty. Each value is encoded, so an id "a b" is
  			// sent as "a%20b".
  			String url = Utils.getServer(this) + "/service/event/list.s2.asp?login_id=";
			SharedPreferences sharedPref = WebViewActivity.this.getSharedPreferences("fenralix_photo", Context.MODE_PRIVATE);
			if(sharedPref.getBoolean("loginstatus", false) == true || sharedPref.getString("guest", "0").equals("1") == true) {
				if( !sharedPref.getString("autologin_userid", "").equals("") ) {
					url += Uri.encode(sharedPref.getString("autologin_userid", ""));
				}
			}
			url += "&version=" + GlobalConst.APP_VERSION_NAME;
			url += "&sns_site=" + Uri.encode(sharedPref.getString("user_sns_site", ""));
			url += "&sns_id=" + Uri.encode(sharedPref.getString("user_sns_id", ""));
			url += "&sns_key=" + Uri.encode(sharedPref.getString("user_sns_key", ""));
			url += "&frkey=" + Uri.encode(sharedPref.getString("friend_invitation", ""));
  			mPageUrl = url;
  	   new ShowWebPageProcess().execute();

      }
   }

    @Override
    public void onStart() {
       super.onStart();
    }

    @Override
    public void onResume() {
       super.onResume();    
       // Removes the transition animation each time the screen comes back into view.
       overridePendingTransition(0, 0);
    }


	private void writeReview() {
		// The dialog cannot be cancelled, so the user must pick a button. Both buttons put
		// MainHomeActivity behind and finish this screen, and OK also opens the store page.
		AlertDialog.Builder dlg = new AlertDialog.Builder(this, AlertDialog.THEME_HOLO_LIGHT);
		dlg.setTitle("리뷰쓰기")
		.setMessage("모아포토는 여러분들의 응원을 먹고 자랍니다.\n" + 
						"여러분의 리뷰와 별점은 더 좋은 서비스를 만드는데 큰힘이 됩니다.\n\n"+
						"리뷰를 남기시겠습니까?\n")
		.setCancelable(false)
		.setPositiveButton("확인", new DialogInterface.OnClickListener() { // Yes 버튼
			public void onClick(DialogInterface dialog, int which) {
				Intent intent = new Intent(WebViewActivity.this, MainHomeActivity.class);   //뒷배경이 됨
				startActivity(intent);    
				WebViewActivity.this.finish();
				
				intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=fenralix.app"));
				startActivity(intent);
			}
		})
		.setNegativeButton("취소", new DialogInterface.OnClickListener() { // No 버튼
			public void onClick(DialogInterface dialog, int which) {
				Intent intent = new Intent(WebViewActivity.this, MainHomeActivity.class);   //뒷배경이 됨
				startActivity(intent);    
				WebViewActivity.this.finish();
			}
		});
		dlg.create().show();
	}

	/**
	 * Order of checks: event mode returns MENU -1. Otherwise the main view's history is used. With
	 * no history and no navigated popup, the screen goes to the main home screen (root) or
	 * finishes. A navigated popup is closed. A popup that never followed a link does not count,
	 * and the screen is left.
	 */
	@Override
	public void onBackPressed() {
		if (bEventWebView) {	// 이벤트 페이지에서 왔으면.. 결과값 보내야죠.~
			Intent intent = new Intent();
			intent.putExtra("MENU", -1);
			setResult(RESULT_OK, intent);
			finish();
		} else if (webview.canGoBack()) {
			webview.goBack();
		} else if (!isNewWebView) {		
			if(mIsRoot == true) {
				GoMainHome(mMainTabIndex);
			} else {
				finish();
			}
		} else {
			// Removing the popup shows the main view again. The reference is kept until the next
			// onCreateWindow replaces it.
			webViewContainer.removeView(newWebView);
			isNewWebView = false;
		}
	}
	
	private void callKakao(String title, String desc, final String imgUrl, String pageUrl, String moreUrl) {
  		// One link, pageUrl + "&" + moreUrl, is used for the web, mobile web, Android and iOS
  		// targets of both the content and the button. For example "p=1" and "q=2" give "p=1&q=2".
  		FeedTemplate params = FeedTemplate
  				.newBuilder(ContentObject
  						.newBuilder(title,
  								imgUrl,
  								LinkObject.newBuilder()
  										.setWebUrl(pageUrl + "&" + moreUrl)
  										.setMobileWebUrl(pageUrl + "&" + moreUrl)
  										.setAndroidExecutionParams(pageUrl + "&" + moreUrl)
  										.setIosExecutionParams(pageUrl + "&" + moreUrl)
  										.build()
  								)
  								.setDescrption(desc)
  								.build()
  						)
  				.addButton(new ButtonObject("모아포토 앱", LinkObject.newBuilder()	
  						.setWebUrl(pageUrl + "&" + moreUrl)
  						.setMobileWebUrl(pageUrl + "&" + moreUrl)
  						.setAndroidExecutionParams(pageUrl + "&" + moreUrl)
  						.setIosExecutionParams(pageUrl + "&" + moreUrl)
  						.build()))
  				.build();

  		// A failure is only logged through the Kakao logger, and success is ignored, so the page
  		// gets no result back.
  		KakaoLinkService.getInstance().sendDefault(this, params, new ResponseCallback<KakaoLinkResponse>() {
  			@Override
  			public void onFailure(ErrorResult errorResult) {
  				Logger.e(errorResult.toString());
  			}

  			@Override
  			public void onSuccess(KakaoLinkResponse result) {
  			}
  		});
	}
}
