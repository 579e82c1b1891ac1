/*
 * Runs a four-tab customer support screen: an FAQ web page, a paged notice list, the user's recent
 * orders and the user's 1:1 inquiries. A tab tap in onClick sets mTabIndex, shows one of three
 * panes (web view container, scroll view, inquiry container), paints the chosen label red and
 * starts that tab's loader. Each loader is an AsyncTask that calls Utils.getHttp with identity
 * fields from the "fenralix_photo" preferences and inflates rows into the one shared layoutList,
 * so each tab clears it first. Notice paging is driven by scroll messages gated by isMoreNotify.
 * The FAQ page calls back through a JavaScript bridge and a WebViewClient that turn menu ids and
 * known server URLs into other screens or a MENU result for the caller.
 */
package fenralix.app;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.webkit.JavascriptInterface;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.LinearLayout;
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
import com.kakao.plusfriend.PlusFriendService;
import com.kakao.usermgmt.UserManagement;
import com.kakao.usermgmt.callback.LogoutResponseCallback;
import com.kakao.util.exception.KakaoException;
import com.nhn.android.naverlogin.OAuthLogin;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.squareup.picasso.Picasso;

import java.io.IOException;
import java.util.Hashtable;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import fenralix.app.calendar.CalendarSelectLargeActivity;
import fenralix.app.data.CartInfo;
import fenralix.app.data.OrderInfo;
import fenralix.app.data.PhotoImageContents;
import fenralix.app.data.UserInfo;
import fenralix.app.db.DbAdapter;
import fenralix.app.dialog.AlertHtmlDlg;
import fenralix.app.dialog.DlgInfoOrderDelivery;
import fenralix.app.dialog.DlgInfoOrderPrepare;
import fenralix.app.dialog.LoadingDialog;
import fenralix.app.dialog.SelStartMonthDlg;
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
import fenralix.app.utils.Utils;
import fenralix.app.utils.gsScrollView;

public class QuestionListActivity extends BaseActivity implements OnClickListener{
	/**
	 * Tab labels; the selected tab is painted red and the other three black, so each tab switch
	 * recolors all four.
	 */
	TextView FAQ;
	TextView notify;
	TextView order;
	TextView QAR;
	
	/**
	 * Page number sent with the notice request; the notice tab resets it to 0 and
	 * mScrollReceiveHandler increments it before each request, so the first request asks for page
	 * 1.
	 */
	Integer mPageNo = 0;
	boolean isMore = false;
	/**
	 * Gate for fetching another notice page: the notice tab sets it true, every other tab and the
	 * view-count reload set it false, and mAddViewHandler sets it from the size of each page
	 * received.
	 */
	boolean isMoreNotify = true;
	
	/**
	 * Raw notice response, written by TaskNoticeLoadData on its background thread and then parsed
	 * by mAddViewHandler on the main thread after the message it sends.
	 */
	String mStrResult;
	
	/**
	 * One row container shared by the notice, order and inquiry tabs; each loader appends to it,
	 * so callers clear it before starting a load.
	 */
	LinearLayout layoutList ;

	Hashtable<Integer, String> m_htNotice;
	
	/**
	 * Row holding the view-count selector; it is visible only while the order tab is shown.
	 */
	RelativeLayout layoutViewCount;
	
	private static final String SCREEN_LABEL = "1:1 문의 화면";
	/**
	 * Request code for the inquiry write screen; onActivityResult reloads the inquiry list
	 * whenever this code comes back.
	 */
	private static final int REQ_ADD_QUESTION = 0x0B;
	
	/**
	 * Scroll view wired in onCreate to post messages to mScrollReceiveHandler, which loads the
	 * next notice page.
	 */
	gsScrollView scrollView;
	RelativeLayout webViewContainer;
	/**
	 * FAQ page view; newWebView below holds the latest popup window that onCreateWindow adds on
	 * top of it, and isNewWebView becomes true once that popup follows a link.
	 */
	public WebView webview = null;
	public boolean isNewWebView = false;
	public WebView newWebView = null;
	LinearLayout QARContainer;
	/**
	 * FAQ address built once in onCreate with the user's encoded identity parameters, then
	 * reloaded on each FAQ tab tap.
	 */
	String FAQ_URL = "";
	/**
	 * Choices for the order list size; the index kept in m_nSelViewCount maps to page_cnt 5, 10 or
	 * 0 in GetOrderListProcess, where 0 asks for every order.
	 */
	String[] m_lstViewCount = {"최근 주문 5건", "최근 주문 10건", "모두 보기"};
	int m_nSelViewCount = 0;
	/**
	 * Builds the FAQ address, wires the tab labels and buttons, sets up the FAQ web view with its
	 * JavaScript bridge and popup support, loads the FAQ and opens on the FAQ pane with the other
	 * panes hidden.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.question);
		
		// Every stored identity value is passed through Uri.encode, so characters such as '&', '='
		// or spaces can't split the query; a missing key gives an empty parameter rather than a
		// failure.
		SharedPreferences prefs = this.getSharedPreferences("fenralix_photo", MODE_PRIVATE);
		FAQ_URL = Utils.getServer(this) + "/service/bbs/faq/list.asp?user_id=" + Uri.encode(prefs.getString("autologin_userid", ""));
		FAQ_URL += "&sns_site=" + Uri.encode(prefs.getString("user_sns_site", ""));
        FAQ_URL += "&sns_id=" + Uri.encode(prefs.getString("user_sns_id", ""));
        FAQ_URL += "&sns_key=" + Uri.encode(prefs.getString("user_sns_key", ""));
        FAQ_URL += "&frkey=" + Uri.encode(prefs.getString("friend_invitation", ""));
		
		layoutViewCount = (RelativeLayout)findViewById(R.id.layoutViewCount);
		layoutList = (LinearLayout) findViewById(R.id.layoutList);
		scrollView = (gsScrollView)findViewById(R.id.scrollView);
		// Links the scroll view's messages to the notice pager; messages are ignored unless
		// isMoreNotify is true.
		scrollView.setHandler(mScrollReceiveHandler);
		
		m_htNotice = new Hashtable<Integer, String>();
		
		FAQ = (TextView)findViewById(R.id.FAQ);
		// FAQ starts selected, matching mTabIndex 0 and the web view container made visible
		// further down.
		FAQ.setTextColor(Color.RED);
		notify = (TextView)findViewById(R.id.notify);
		order = (TextView)findViewById(R.id.order);
		QAR = (TextView)findViewById(R.id.QAR);
		QARContainer = (LinearLayout)findViewById(R.id.QARContainer);
		FAQ.setOnClickListener(this);
		notify.setOnClickListener(this);
		order.setOnClickListener(this);
		QAR.setOnClickListener(this);

		findViewById(R.id.btnBack).setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				finish();
			}
		});
		// Direct-dial button; starting an ACTION_CALL intent can throw, for example when the phone
		// permission is not granted, and then an alert shows the support number instead.
		findViewById(R.id.btnCallPhone).setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				try {
					Uri uri = Uri.parse("tel:15000000");
					Intent callIntent = new Intent(Intent.ACTION_CALL, uri);
					callIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK); 
					startActivity(callIntent);
				} catch (Exception e) {
					ShowAlertDialog("사진나라 고객센터 (1500-0000)로 연락해 주시기 바랍니다.");
			    }
			}
		});
		// Opens the inquiry write screen for a result, so returning from it reloads the inquiry
		// list through onActivityResult.
		findViewById(R.id.btnWrite).setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				Intent intent = new Intent(QuestionListActivity.this, fenralix.app.QuestionAddActivity.class);
				startActivityForResult(intent, REQ_ADD_QUESTION);
				overridePendingTransition( 0, 0);
			}
		});
		// Opens the external chat page through ACTION_VIEW in whatever app handles the link.
		findViewById(R.id.btnWriteKakao).setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://api.happytalk.io/api/kakao/chat_open?yid=%40sajinnara&site_id=YOUR_SITE_ID&category_id=YOUR_CATEGORY_ID&division_id=YOUR_DIVISION_ID"));
				startActivity(intent);
				overridePendingTransition( 0, 0);
			}
		});

		// FAQ 초기화
		webViewContainer = (RelativeLayout)findViewById(R.id.webViewContainer);
		webview = (WebView)findViewById(R.id.webView2);
		// JavaScript is needed for the bridge registered below, file access is off, and
		// multiple-window support routes window.open calls to onCreateWindow.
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
		webview.getSettings().setDefaultTextEncodingName("utf-8");
		// Exposes JavascriptAccessor to page scripts as window.javascriptAccessor; its annotated
		// methods are called on a WebView background thread, not the main thread.
		webview.addJavascriptInterface(new JavascriptAccessor(), "javascriptAccessor");
		// CallBack decides where each link clicked in the FAQ page goes: another screen, the same
		// view, or an outside app.
		webview.setWebViewClient(new CallBack());
		webview.setWebChromeClient(new WebChromeClient() {
			@Override
			public boolean onJsAlert(WebView view, String url, String message, final JsResult result) {
				new AlertDialog.Builder(view.getContext())
					.setMessage(message)
					.setPositiveButton(android.R.string.ok, new AlertDialog.OnClickListener() {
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
				new AlertDialog.Builder(view.getContext())
					.setMessage(message)
					.setPositiveButton(android.R.string.ok, new AlertDialog.OnClickListener() {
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
			public void onReceivedTitle(WebView view, final String title) {
			}  	
			
			@Override
			public boolean onCreateWindow(WebView view, boolean isDialog, boolean isUserGesture, Message resultMsg) {             
				// Each popup gets a web view of its own, in place of one still shown: one already
				// shown or navigated can't be handed to a new window.
				webViewContainer.removeView(newWebView);
				newWebView = new WebView(QuestionListActivity.this);
				newWebView.setLayoutParams(new RelativeLayout.LayoutParams(
						RelativeLayout.LayoutParams.FILL_PARENT, RelativeLayout.LayoutParams.FILL_PARENT));
				newWebView.getSettings().setDefaultTextEncodingName("utf-8");
				// Links inside the popup load in the popup itself and mark isNewWebView, rather
				// than leaving the app.
				newWebView.setWebViewClient(new WebViewClient()
				{
					@Override
					public boolean shouldOverrideUrlLoading(WebView view, final String url)
					{
						view.loadUrl(url);
						isNewWebView = true;
						return true;
					}
				});
				
				webViewContainer.addView(newWebView);
				
				// The WebViewTransport carried by resultMsg hands the new view back to the
				// WebView; sendToTarget completes the window creation, and returning true reports
				// that a window was made.
				WebView.WebViewTransport transport =(WebView.WebViewTransport)resultMsg.obj;
				transport.setWebView(newWebView);
				resultMsg.sendToTarget();
		        return true;
		    }
        });

		// First FAQ load; only the web view pane is shown, so the screen opens on the FAQ tab.
		String url = FAQ_URL;
		webview.loadUrl(url);

		webViewContainer.setVisibility(View.VISIBLE);
		scrollView.setVisibility(View.GONE);
		QARContainer.setVisibility(View.GONE);
		
		// Display options for the image loader: a stub while loading, a fallback image for empty
		// or failed sources, and caching in memory and on disc.
		options = new DisplayImageOptions.Builder().showStubImage(R.drawable.stub).showImageForEmptyUri(R.drawable.no_image_camera).showImageOnFail(R.drawable.no_image_camera).cacheInMemory(true).cacheOnDisc(true).build();

		// View-count selector: the dialog opens on the current choice, and only a dismissal with
		// mIsDirty set stores the new index, updates the label and reloads the order list.
		findViewById(R.id.txtViewCount).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				SelStartMonthDlg dlg = new SelStartMonthDlg(QuestionListActivity.this, m_lstViewCount, m_nSelViewCount);
				dlg.title = "조회 기간 선택";
				dlg.show();
				dlg.setOnDismissListener(new DialogInterface.OnDismissListener() {
					@Override
					public void onDismiss(DialogInterface dialog) {
						SelStartMonthDlg dlg = (SelStartMonthDlg)dialog;
						if( dlg.mIsDirty == true ){
							m_nSelViewCount = dlg.mSelMonth;
							// Label text follows the same index order as m_lstViewCount: 0 five
							// orders, 1 ten orders, anything else all.
							if( m_nSelViewCount == 0 ) ((TextView)findViewById(R.id.txtViewCount)).setText("최근 주문 5건");
							else if( m_nSelViewCount == 1 ) ((TextView)findViewById(R.id.txtViewCount)).setText("최근 주문 10건");
							else ((TextView)findViewById(R.id.txtViewCount)).setText("모두 보기");
							
							// 목록을 갱신한다.
							{
								webViewContainer.setVisibility(View.GONE);
								scrollView.setVisibility(View.VISIBLE);
								QARContainer.setVisibility(View.GONE);
								layoutViewCount.setVisibility(View.VISIBLE);
								
								// Paging is turned off so scroll events can't append notice pages
								// to the order rows being loaded.
								isMoreNotify = false;
								layoutList.removeAllViews();
								GetOrderListProcess proc = new GetOrderListProcess();
								proc.execute();
							}
						}
					}
				});
			}
		});
		
	}
	
	
	/**
	 * Review prompt opened from the page bridge; it can't be cancelled with back, both buttons
	 * return to MainHomeActivity and close this screen, and OK also opens the app's store listing
	 * through the market: URI.
	 */
	private void writeReview()
	{
		AlertDialog.Builder dlg = new AlertDialog.Builder(this, AlertDialog.THEME_HOLO_LIGHT);
		dlg
		.setTitle("리뷰쓰기")
		.setMessage("사진나라는 여러분들의 응원을 먹고 자랍니다.\n여러분의 리뷰와 별점은 더 좋은 서비스를 만드는데 큰힘이 됩니다.\n\n리뷰를 남기시겠습니까?\n")
		.setCancelable(false)
		.setPositiveButton("확인", new DialogInterface.OnClickListener(){
			@Override
			public void onClick(DialogInterface dialog, int which) {
				Intent intent = new Intent(QuestionListActivity.this, MainHomeActivity.class);
				startActivity(intent);
				finish();
				startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=fenralix.app")));
			}
		})
		.setNegativeButton("취소", new DialogInterface.OnClickListener(){
			@Override
			public void onClick(DialogInterface dialog, int which) {
				Intent intent = new Intent(QuestionListActivity.this, MainHomeActivity.class);
				startActivity(intent);
				finish();
			}
		});
		AlertDialog alert = dlg.create();
		alert.show();
	}


	@Override
	public void onStart() {
		super.onStart();
	}

	@Override
	public void onResume() {
		// Resuming on the order tab reloads orders, so returning from order details shows current
		// state; the inquiry tab keeps its rows, while the FAQ and notice tabs only clear the
		// shared list.
		super.onResume();
		
		if( mTabIndex == 2 )
		{
			webViewContainer.setVisibility(View.GONE);
			scrollView.setVisibility(View.VISIBLE);
			QARContainer.setVisibility(View.GONE);
			layoutViewCount.setVisibility(View.VISIBLE);
			
			isMoreNotify = false;
			layoutList.removeAllViews();
			
			GetOrderListProcess proc = new GetOrderListProcess();
			proc.execute();
		}else if( mTabIndex == 3 ){
			// 1:1 문의 목록은 그대로 둔다.
		}else{
			layoutList.removeAllViews();
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) { 
		switch(requestCode)
		{
		case REQ_ADD_QUESTION:
			layoutList.removeAllViews();
			TaskQARLoadData task = new TaskQARLoadData();
			task.execute();
			break;
		}
	}
	
	/**
	 * Selected tab: 0 FAQ, 1 notices, 2 orders, 3 inquiries; onResume reads it to decide whether
	 * to reload.
	 */
	private int mTabIndex = 0;
	@Override
	public void onClick(View v) {
		switch (v.getId()){
			case R.id.FAQ:{
				mTabIndex = 0;
				webViewContainer.setVisibility(View.VISIBLE);
				scrollView.setVisibility(View.GONE);
				QARContainer.setVisibility(View.GONE);
				layoutViewCount.setVisibility(View.GONE);
				
				FAQ.setTextColor(Color.RED);
				notify.setTextColor(Color.BLACK);
				order.setTextColor(Color.BLACK);
				QAR.setTextColor(Color.BLACK);
				isMoreNotify = false;
				String url = FAQ_URL;
				// Reloading the FAQ address on each tap returns the page to its start even after
				// in-page navigation.
				webview.loadUrl(url);
			}
			break;
			case R.id.notify:{
				mTabIndex = 1;
				webViewContainer.setVisibility(View.GONE);
				scrollView.setVisibility(View.VISIBLE);
				QARContainer.setVisibility(View.GONE);
				layoutViewCount.setVisibility(View.GONE);
				
				FAQ.setTextColor(Color.BLACK);
				notify.setTextColor(Color.RED);
				order.setTextColor(Color.BLACK);
				QAR.setTextColor(Color.BLACK);
				// Page resets to 0 and paging is enabled; the empty message goes through the same
				// handler as scroll events, which increments to page 1 and starts the fetch.
				mPageNo = 0;
				isMoreNotify = true;
				layoutList.removeAllViews();
				mScrollReceiveHandler.sendEmptyMessage(0);
			}
			break;
			case R.id.order:{
				mTabIndex = 2;
				
				webViewContainer.setVisibility(View.GONE);
				scrollView.setVisibility(View.VISIBLE);
				QARContainer.setVisibility(View.GONE);
				layoutViewCount.setVisibility(View.VISIBLE);
				
				FAQ.setTextColor(Color.BLACK);
				notify.setTextColor(Color.BLACK);
				order.setTextColor(Color.RED);
				QAR.setTextColor(Color.BLACK);
				isMoreNotify = false;
				layoutList.removeAllViews();
				
				// A new task each time: an AsyncTask instance can run only once.
				GetOrderListProcess proc = new GetOrderListProcess();
				proc.execute();
			}
			break;
			case R.id.QAR:{
				
				mTabIndex = 3;
				
				webViewContainer.setVisibility(View.GONE);
				scrollView.setVisibility(View.VISIBLE);
				QARContainer.setVisibility(View.VISIBLE);
				layoutViewCount.setVisibility(View.GONE);
				
				FAQ.setTextColor(Color.BLACK);
				notify.setTextColor(Color.BLACK);
				order.setTextColor(Color.BLACK);
				QAR.setTextColor(Color.RED);
				isMoreNotify = false;
				layoutList.removeAllViews();
				
				// Inquiries and the order info popup come from the same task, so switching to this
				// tab can also show an order status dialog.
				TaskQARLoadData task = new TaskQARLoadData();
				task.execute();
			}
			break;
		}
	}
	
	
	/**
	 * Repeats the inquiry-tab switch for the page bridge's "qna_request"; the handler is created
	 * with the activity on the main thread, so handleMessage runs where views may be changed.
	 */
	final Handler qarHandler = new Handler()
	{
		@Override
		public void handleMessage(Message msg)
		{
			mTabIndex = 3;
			
			webViewContainer.setVisibility(View.GONE);
			scrollView.setVisibility(View.VISIBLE);
			QARContainer.setVisibility(View.VISIBLE);
			layoutViewCount.setVisibility(View.GONE);
			
			FAQ.setTextColor(Color.BLACK);
			notify.setTextColor(Color.BLACK);
			order.setTextColor(Color.BLACK);
			QAR.setTextColor(Color.RED);
			isMoreNotify = false;
			layoutList.removeAllViews();
			
			TaskQARLoadData task = new TaskQARLoadData();
			task.execute();
		}
	};
	
	/**
	 * Each message loads the next notice page only while isMoreNotify is true; the page number is
	 * incremented before the task starts, so the task's URL uses the new value.
	 */
	private final Handler mScrollReceiveHandler = new Handler(new Handler.Callback() {
		public boolean handleMessage(Message msg) {
			if( isMoreNotify == true ){
				mPageNo++;
				TaskNoticeLoadData task = new TaskNoticeLoadData();
				task.execute();
			}
			return true;
		}
	});
	
	/**
	 * Fetches one page of notices behind a loading dialog; parsing and row building happen in
	 * mAddViewHandler on the main thread.
	 */
	private class TaskNoticeLoadData extends AsyncTask<Void, Void, Void>{
		LoadingDialog loadingDlg;
		
		@Override
		public void onPreExecute() {
			loadingDlg = new LoadingDialog(QuestionListActivity.this);
			loadingDlg.show();
		}
		
		@Override
		public void onPostExecute(Void result) {
			loadingDlg.dismiss();
		}
		
		@Override
		protected Void doInBackground(Void... params) {
			// For example, after the first tap mPageNo is 1 and the request ends with page=1.
			String url = Utils.getServer(QuestionListActivity.this) + "/api/board.class.asp?mode=app_notice_list&page=" + mPageNo;
			try {
				// On IOException no message is sent, so no rows are added and isMoreNotify keeps
				// its value; the dialog is still dismissed in onPostExecute.
				mStrResult = Utils.getHttp(QuestionListActivity.this, url);
				mAddViewHandler.sendEmptyMessage(0);
			} catch (IOException e) {
				e.printStackTrace();
			}
			return null;
		}
		 
	}
	
	/**
	 * Turns mStrResult into collapsible notice rows; a result other than "success" stops paging,
	 * and any JSONException leaves rows added before the failure in place.
	 */
	private final Handler mAddViewHandler = new Handler(new Handler.Callback() {
		@Override
		public boolean handleMessage(Message msg) {
			try {
				JSONObject json = new JSONObject(mStrResult);
				if( json.getString("result").equals("success") == false ){
					isMoreNotify = false;
					return false;
				}
					
				// getString returns the field as text whether it holds an array or a string of
				// JSON, and new JSONArray parses either form.
				JSONArray arrayNotice = new JSONArray(json.getString("notice"));
				for (int i = 0; i < arrayNotice.length(); i++) {
					JSONObject record = arrayNotice.getJSONObject(i);
					LayoutInflater mInflater = LayoutInflater.from(QuestionListActivity.this);
					int nKey = Integer.parseInt(record.getString("no"));
					// Title is the notice mode and subject joined by a space; content is rendered
					// as HTML through Html.fromHtml.
					String strTitle = record.getString("mode") + " " + record.getString("subject");
					View v = mInflater.inflate(R.layout.notice_item, null);
					 
					// Rows start collapsed with the minus icon; the click listener shows the plus
					// icon while the content is open and the minus icon while it is closed.
					v.findViewById(R.id.layoutNoticeContent).setVisibility(View.GONE);
					((ImageView)v.findViewById(R.id.imgNoticeOpen)).setImageResource(R.drawable.minus_icon);
					((TextView)v.findViewById(R.id.txtNoticeTitle)).setText(strTitle);
					((TextView)v.findViewById(R.id.txtNoticeDetail)).setText(record.getString("reg_date"));
					((TextView)v.findViewById(R.id.txtNoticeContent)).setText(Html.fromHtml(record.getString("content")));
					v.findViewById(R.id.layoutNoticeTitle).setTag(nKey);
					// The row view stored under KEY_PARENT_VIEW lets the title's listener reach
					// the content and icon of its own row.
					v.findViewById(R.id.layoutNoticeTitle).setTag(R.string.KEY_PARENT_VIEW, v);
					v.findViewById(R.id.layoutNoticeTitle).setOnClickListener(new OnClickListener() {
						@Override
						public void onClick(View v) {
							View myview = (View)v.getTag(R.string.KEY_PARENT_VIEW);
							if( myview.findViewById(R.id.layoutNoticeContent).getVisibility() == View.VISIBLE ){
								myview.findViewById(R.id.layoutNoticeContent).setVisibility(View.GONE);
								((ImageView)myview.findViewById(R.id.imgNoticeOpen)).setImageResource(R.drawable.minus_icon);
							}else{
								myview.findViewById(R.id.layoutNoticeContent).setVisibility(View.VISIBLE);
								((ImageView)myview.findViewById(R.id.imgNoticeOpen)).setImageResource(R.drawable.plust_icon);
							}
						}
					});
						
					layoutList.addView(v);
				}
					
				// A full page of 10 or more rows means another page may exist: 10 rows keep paging
				// on, 7 rows turn it off.
				if( arrayNotice.length() >= 10 )
					isMoreNotify = true;
				else
					isMoreNotify = false;
					
				
			} catch (JSONException e) {
				e.printStackTrace();
			}
			
			return true;
		}
	});
	
	DisplayImageOptions options;
	/**
	 * Loads the user's inquiries and, in the same background pass, the order info used for a
	 * status popup; results stay null when no user is signed in or the first request fails.
	 */
	private class TaskQARLoadData extends AsyncTask<Void, Void, Void>{
		LoadingDialog loadingDlg;
		String result = null;
		String resultOrder;
		@Override
		public void onPreExecute() {
			loadingDlg = new LoadingDialog(QuestionListActivity.this);
			loadingDlg.show();
		}
		
		@Override
		public void onPostExecute(Void v) {
			// Nothing came back, so only the loading dialog is closed.
			if(result == null) {
				loadingDlg.dismiss();
				return;
			}
			try {
				JSONObject json = new JSONObject(result);
				// A non-success result skips the inquiry rows and the order popup alike.
				if( json.getString("result").equals("success") == false ){
					isMore = false;
					loadingDlg.dismiss();
					return;
				}
					
				JSONArray arrayNotice = new JSONArray(json.getString("inquiry"));
				// The list is emptied when the answer arrives: a second load started meanwhile
				// (the write screen's return, a tap on the tab) would otherwise add its rows twice.
				layoutList.removeAllViews();
				for (int i = 0; i < arrayNotice.length(); i++) {
					JSONObject record = arrayNotice.getJSONObject(i);
					LayoutInflater mInflater = LayoutInflater.from(QuestionListActivity.this);
					int nKey = Integer.parseInt(record.getString("no"));
					String strContent;
					// Inquiry titles put the mode in square brackets before the subject, unlike
					// the notice titles.
					String strTitle = "[" + record.getString("mode") + "] " + record.getString("subject");
					View view = mInflater.inflate(R.layout.question_item, null);
					 
					view.findViewById(R.id.layoutNoticeContent).setVisibility(View.GONE);
					((ImageView)view.findViewById(R.id.imgNoticeOpen)).setImageResource(R.drawable.minus_icon);
					((TextView)view.findViewById(R.id.txtNoticeTitle)).setText(strTitle);
					((TextView)view.findViewById(R.id.txtNoticeDetail)).setText(record.getString("reg_date"));
					
					// Content is shown in a WebView as HTML, where bare newlines collapse, so
					// "a\nb" becomes "a<br>b" to keep line breaks.
					strContent = record.getString("content").replace("\n", "<br>");
					((WebView)view.findViewById(R.id.txtNoticeContent)).loadData(strContent, "text/html; charset=UTF-8", null);
					((WebView)view.findViewById(R.id.txtNoticeContent)).setBackgroundColor(Color.rgb(221, 221, 221));
					
					String strAnswerStatus;
					// An empty answer_date means no answer yet, so only the status is shown;
					// otherwise the date, status and answer body are joined, with the body on its
					// own line.
					if( record.getString("answer_date").equals("") == true ){
						strAnswerStatus = "[답변상태] " + record.getString("answer_mode");
					}else{
						strContent = record.getString("answer");
						strAnswerStatus = "[답변상태] " + record.getString("answer_date") + " " + record.getString("answer_mode") + "<br>" + strContent;
					}
					WebView wv;
					wv = ((WebView)view.findViewById(R.id.txtNoticeReply));
					wv.loadData(strAnswerStatus, "text/html; charset=UTF-8", null);
					// Grey background makes the reply view match its row.
					wv.setBackgroundColor(Color.rgb(221, 221, 221));
					
					view.findViewById(R.id.layoutNoticeTitle).setTag(nKey);
					view.findViewById(R.id.layoutNoticeTitle).setTag(R.string.KEY_PARENT_VIEW, view);
					view.findViewById(R.id.layoutNoticeTitle).setOnClickListener(new OnClickListener() {
						@Override
						public void onClick(View v) {
							View myview = (View)v.getTag(R.string.KEY_PARENT_VIEW);
							if( myview.findViewById(R.id.layoutNoticeContent).getVisibility() == View.VISIBLE ){
								myview.findViewById(R.id.layoutNoticeContent).setVisibility(View.GONE);
								((ImageView)myview.findViewById(R.id.imgNoticeOpen)).setImageResource(R.drawable.minus_icon);
							}else{
								myview.findViewById(R.id.layoutNoticeContent).setVisibility(View.VISIBLE);
								((ImageView)myview.findViewById(R.id.imgNoticeOpen)).setImageResource(R.drawable.plust_icon);
							}
						}
					});
						
					layoutList.addView(view);
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}catch (NullPointerException e) {
				e.printStackTrace();
			}
			// Without an order response the popup check is skipped.
			if(resultOrder == null) {
				loadingDlg.dismiss();
				return;
			}
			
			try {
				final JSONObject jsonResult = new JSONObject(resultOrder);
				// popup_info "2" shows the preparation notice and "3" the delivery notice, each
				// only while its preference is still true (the default); any other value shows
				// nothing.
				if(jsonResult.getString("popup_info").equals("2")){
					SharedPreferences prefs = QuestionListActivity.this.getSharedPreferences("fenralix_photo", MODE_PRIVATE);	    		
					boolean showInfo = prefs.getBoolean("pref_info_order_prepare", true);
					if (showInfo) {
						
						final DlgInfoOrderPrepare dlg = new DlgInfoOrderPrepare(QuestionListActivity.this);
						dlg.show();
						dlg.setOnDismissListener(new DialogInterface.OnDismissListener() {
							@Override
							public void onDismiss(DialogInterface dialog) {
								// A dismissal reporting mIsDirty saves the preference as false, so
								// later loads skip this notice.
								if( ((DlgInfoOrderPrepare)dialog).mIsDirty ){
									SharedPreferences prefs = QuestionListActivity.this.getSharedPreferences("fenralix_photo", MODE_PRIVATE);
									SharedPreferences.Editor editor = prefs.edit();
									editor.putBoolean("pref_info_order_prepare", false);
									editor.commit();
								}
							}
						});
					}
					
				}else if(jsonResult.getString("popup_info").equals("3")){
					SharedPreferences prefs = QuestionListActivity.this.getSharedPreferences("fenralix_photo", MODE_PRIVATE);
	    			Log.e("Pref_inf_order_delivery", "" + prefs.getBoolean("pref_info_order_delivery", true));
					boolean showInfo = prefs.getBoolean("pref_info_order_delivery", true);
					if (showInfo) {
						DlgInfoOrderDelivery dlg = new DlgInfoOrderDelivery(QuestionListActivity.this);
						dlg.show();
						dlg.setOnDismissListener(new DialogInterface.OnDismissListener() {
							@Override
							public void onDismiss(DialogInterface dialog) {
								DlgInfoOrderDelivery infodlg = (DlgInfoOrderDelivery)dialog;
								// The delivery dialog reports an int: 1 saves the hide preference,
								// 2 opens the order's detail screen using order_no from the same
								// response, and any other value does nothing.
								if( infodlg.mIsDirty == 1 ){
									SharedPreferences prefs = QuestionListActivity.this.getSharedPreferences("fenralix_photo", MODE_PRIVATE);
									SharedPreferences.Editor editor = prefs.edit();
									editor.putBoolean("pref_info_order_delivery", false);
									editor.commit();
								}else if( infodlg.mIsDirty == 2 ){
									try {
										String order_no = jsonResult.getString("order_no");
										Intent intent = new Intent(QuestionListActivity.this, OrderDetailActivity.class);
										intent.putExtra("order_no", order_no);
										startActivity(intent);
										overridePendingTransition( 0, 0);
									} catch (JSONException e) {}
								}
							}
						});
					}
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}catch (NullPointerException e) {
				e.printStackTrace();
			}
			// The loading dialog closes after the popup is shown, and the popup stays open on its
			// own.
			loadingDlg.dismiss();
		}
		
		@Override
		protected Void doInBackground(Void... params) {
			SharedPreferences prefs = QuestionListActivity.this.getSharedPreferences("fenralix_photo", MODE_PRIVATE);

			// No signed-in user: both results stay null and onPostExecute only closes the dialog.
			if( Utils.getUserInfo(QuestionListActivity.this) == null ) {
				return null;
			}

			// Same identity parameters as the FAQ address, each encoded the same way.
			String url = Utils.getServer(QuestionListActivity.this) + "/api/board.class.asp?mode=app_inquiry_list&user_id=" + Uri.encode(prefs.getString("autologin_userid", ""));
			url += "&sns_site=" + Uri.encode(prefs.getString("user_sns_site", ""));
	        url += "&sns_id=" + Uri.encode(prefs.getString("user_sns_id", ""));
	        url += "&sns_key=" + Uri.encode(prefs.getString("user_sns_key", ""));
	        url += "&frkey=" + Uri.encode(prefs.getString("friend_invitation", ""));

			try {
				result = Utils.getHttp(QuestionListActivity.this, url);
				String orderInfoUrl = Utils.getServer(QuestionListActivity.this) + "/api/order.class.asp?mode=app_order_info&user_id=" + Uri.encode(prefs.getString("autologin_userid", ""));
				orderInfoUrl += "&sns_site=" + Uri.encode(prefs.getString("user_sns_site", ""));
		        orderInfoUrl += "&sns_id=" + Uri.encode(prefs.getString("user_sns_id", ""));
		        orderInfoUrl += "&sns_key=" + Uri.encode(prefs.getString("user_sns_key", ""));
		        orderInfoUrl += "&frkey=" + Uri.encode(prefs.getString("friend_invitation", ""));
				// Fetched inside the same try as the inquiry list, so an IOException on the first
				// request leaves resultOrder null as well.
				resultOrder = Utils.getHttp(QuestionListActivity.this, orderInfoUrl);
			} catch (IOException e) {
				e.printStackTrace();
			}
			
			return null;
		}
		 
	}
	
	//주문내역 start
	private class GetOrderListProcess extends AsyncTask<Void, Void, Void>{

		/**
		 * Loading dialog for the order list: the background step fills jsonOrderList, then
		 * onPostExecute builds one row per order or shows the empty state.
		 */
		LoadingDialog mLoadingDialog;
		public OrderInfo mOrderInfo;
		
		@Override
		public void onPreExecute() {
			super.onPreExecute();

			mLoadingDialog = new LoadingDialog(QuestionListActivity.this);
			// Not cancelable, so back can't close it while the list loads.
			mLoadingDialog.setCancelable(false);
			mLoadingDialog.show();
			// The empty-state text stays hidden until the result is known.
			findViewById(R.id.txtNoRow).setVisibility(View.GONE);
		}
		
		@Override
		public void onPostExecute(Void result) {
			super.onPostExecute(result);
			
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					mLoadingDialog.dismiss();
					// A null list (no user, failed request or non-success result) and an empty
					// list both end in the empty state, which also hides the view-count row.
					if( jsonOrderList != null && jsonOrderList.length() > 0 )
					{
						scrollView.setVisibility(View.VISIBLE);
						findViewById(R.id.txtNoRow).setVisibility(View.GONE);
						for (int i = 0; i < jsonOrderList.length(); i++)
						{
							try {
								JSONObject order = jsonOrderList.getJSONObject(i);
								LayoutInflater mInflater = LayoutInflater.from(QuestionListActivity.this);
								View v = mInflater.inflate(R.layout.row_orderlist, null);
								((TextView)v.findViewById(R.id.txtOrderNo)).setText(order.getString("order_no"));
								// The image is loaded with Picasso only when delegate_img is
								// neither empty nor the server's no-image marker text.
								if( order.getString("delegate_img").equals("이미지없음") == false && order.getString("delegate_img").equals("") == false)
									Picasso.get().load(order.getString("delegate_img")).into(((ImageView)v.findViewById(R.id.imgUserPhoto)));
								
								//영역 조정
								if (order.getString("book_type").equals("G") && order.getString("book_size").equals("app_prt")) {
									// 앱 인화 주문은 기본 크기를 그대로 쓴다.
								}
								else if(order.getString("book_type").equals("H")){
									ImageView imgView = ((ImageView)v.findViewById(R.id.imgUserPhoto));
									imgView.setBackgroundDrawable(null);
									
									LayoutParams myParams = imgView.getLayoutParams();
									// For "H" the height comes from the width with integer
									// division: width 100 gives 100 + 10*3 = 130; the square sizes
									// then make the width equal that height, and the container
									// height follows the image.
									myParams.height = myParams.width + (myParams.width/10)*3;
									
									if(order.getString("book_size").equals("8x8") || order.getString("book_size").equals("6x6") || order.getString("book_size").equals("10x10") || order.getString("book_size").equals("12x12") ){
										myParams.width = myParams.height;
									}
									
									imgView.setLayoutParams(myParams);

									LayoutParams myParams2 = v.findViewById(R.id.imgLayout).getLayoutParams();
									myParams2.height = myParams.height;
									v.findViewById(R.id.imgLayout).setLayoutParams(myParams2);
								}
								
								else if(order.getString("book_type").equals("HS")){	
									ImageView imgView = ((ImageView)v.findViewById(R.id.imgUserPhoto));
									imgView.setBackgroundDrawable(null);
									
									LayoutParams oneParams = imgView.getLayoutParams();
									// "HS" and "HK" grow the height by about 30 percent: 100 gives
									// 130 and 95 gives 95 + 9*3 = 122, since the tenth is
									// truncated first.
									oneParams.height = oneParams.height + ((oneParams.height/10)*3);
									
									if(order.getString("book_size").equals("8x8") || order.getString("book_size").equals("6x6") || order.getString("book_size").equals("10x10") || order.getString("book_size").equals("12x12") ){
										oneParams.width = oneParams.height;											
									}										
									imgView.setLayoutParams(oneParams);

									LayoutParams myParams2 = v.findViewById(R.id.imgLayout).getLayoutParams();
									myParams2.height = oneParams.height;
									v.findViewById(R.id.imgLayout).setLayoutParams(myParams2);
									
								} 
								
								else if(order.getString("book_type").equals("HK")){	
									ImageView imgView = ((ImageView)v.findViewById(R.id.imgUserPhoto));
									imgView.setBackgroundDrawable(null);
									
									LayoutParams myParams = imgView.getLayoutParams();
									myParams.height = myParams.height + ((myParams.height/10)*3);
									
									if(order.getString("book_size").equals("8x8") || order.getString("book_size").equals("6x6") || order.getString("book_size").equals("10x10") || order.getString("book_size").equals("12x12") ){
										myParams.width = myParams.height;
									}
									
									imgView.setLayoutParams(myParams);

									LayoutParams myParams2 = v.findViewById(R.id.imgLayout).getLayoutParams();
									myParams2.height = myParams.height;
									v.findViewById(R.id.imgLayout).setLayoutParams(myParams2);
									
								}
								
								else if(order.getString("book_type").equals("I")){
									ImageView imgView = ((ImageView)v.findViewById(R.id.imgUserPhoto));
									imgView.setBackgroundDrawable(null);
									
									LayoutParams myParams = imgView.getLayoutParams();
									// "I" grows only the height, drops the padding and sizes the
									// container to match.
									myParams.height = myParams.height + ((myParams.height/10)*3);
									
									imgView.setLayoutParams(myParams);
									imgView.setPadding(0, 0, 0, 0);
									
									LayoutParams myParams2 = v.findViewById(R.id.imgLayout).getLayoutParams();
									myParams2.height = myParams.height;
									v.findViewById(R.id.imgLayout).setLayoutParams(myParams2);
									
								}
								
								else if(order.getString("book_type").equals("IS") || order.getString("book_type").equals("IJ") || order.getString("book_type").equals("IM") || order.getString("book_type").equals("WA")){
									ImageView imgView = ((ImageView)v.findViewById(R.id.imgUserPhoto));
									imgView.setBackgroundDrawable(null);
									
									LayoutParams myParams = imgView.getLayoutParams();
									// book_size 는 "가로x세로" 형식
									String book_size = order.getString("book_size");
									if(book_size==null || book_size.equals("")){
										myParams.height = myParams.height + ((myParams.height/10)*3);
									}
									else {
										// book_size is split on 'x': "10x8" widens the image by
										// about 30 percent, "8x10" raises it by about 30 percent,
										// and "8x8" sets the height to the width; an empty size
										// raises the height.
										String strArr[] = book_size.split("x");
										int nWidth=0, nHeight=0;									
										nWidth = Integer.parseInt(strArr[0]);
										nHeight = Integer.parseInt(strArr[1]);
										if(nWidth>nHeight) {
											myParams.width = myParams.width + ((myParams.width/10)*3);
										}
										else if(nWidth<nHeight){
											myParams.height = myParams.height + ((myParams.height/10)*3);
										}
										else {
											myParams.height = myParams.width;
										}
									}

									imgView.setLayoutParams(myParams);
									imgView.setPadding(0, 0, 0, 0);

									LayoutParams myParams2 = v.findViewById(R.id.imgLayout).getLayoutParams();
									myParams2.height = myParams.height;
									v.findViewById(R.id.imgLayout).setLayoutParams(myParams2);
								}
								else if(order.getString("book_type").equals("UU")){
									ImageView imgView = ((ImageView)v.findViewById(R.id.imgUserPhoto));
									imgView.setBackgroundDrawable(null);
									
									LayoutParams myParams = imgView.getLayoutParams();
									
									myParams.height = myParams.height + ((myParams.height/10)*3);
									
									imgView.setLayoutParams(myParams);
									imgView.setPadding(0, 0, 0, 0);
									
									LayoutParams myParams2 = v.findViewById(R.id.imgLayout).getLayoutParams();
									myParams2.height = myParams.height;
									v.findViewById(R.id.imgLayout).setLayoutParams(myParams2);
								}
								
								else if(order.getString("book_type").equals("HA")){
									ImageView imgView = ((ImageView)v.findViewById(R.id.imgUserPhoto));
									imgView.setBackgroundDrawable(null);
									
									LayoutParams myParams = imgView.getLayoutParams();
									
									// "HA" first makes a square of 1.3 times the height, then
									// shrinks the shorter side by the size ratio: 130 with "8x6"
									// gives a height of 130*6/8 = 97.
									myParams.height = myParams.height + ((myParams.height/10)*3);
									myParams.width = myParams.height;
									
									int nHeightSave = myParams.height;
									
									// 가로 세로 비율에 맞춰 짧은 쪽을 줄인다.
									String strBookSize = order.getString("book_size");
									String strArray[] = strBookSize.split("x");		
									if( !strArray[0].equals(strArray[1]) ){											
										if (Float.parseFloat(strArray[0]) > Float.parseFloat(strArray[1])) {
											myParams.height = (int)((float)myParams.height * (Float.parseFloat(strArray[1]) / Float.parseFloat(strArray[0])));
										} else {
											myParams.width = (int)((float)myParams.width * (Float.parseFloat(strArray[0]) / Float.parseFloat(strArray[1])));
										}
									}
									
									imgView.setLayoutParams(myParams);									
									imgView.setPadding(0, 0, 0, 0);
									
									LayoutParams myParams2 = v.findViewById(R.id.imgLayout).getLayoutParams();
									// The container keeps the saved square height, so a shortened
									// image still sits in a frame of the full height.
									myParams2.height = nHeightSave;
									v.findViewById(R.id.imgLayout).setLayoutParams(myParams2);
								}
								
								else if(order.getString("book_type").equals("CC") || order.getString("book_type").equals("C2")){
									ImageView imgView = ((ImageView)v.findViewById(R.id.imgUserPhoto));
									imgView.setBackgroundDrawable(null);
									
									LayoutParams myParams = imgView.getLayoutParams();
									// "CC" and "C2" derive the width from the height, 100 giving
									// 130, and leave the container unchanged.
									myParams.width = myParams.height + ((myParams.height/10)*3);									
									
									imgView.setLayoutParams(myParams);
									imgView.setPadding(0, 0, 0, 0);																			
								}
								
								else if(order.getString("book_type").equals("DD")){
									ImageView imgView = ((ImageView)v.findViewById(R.id.imgUserPhoto));
									imgView.setBackgroundDrawable(null);
									
									LayoutParams myParams = imgView.getLayoutParams();
									// "DD" makes the width four fifths of the height: 100 gives
									// 80, truncated to an int.
									myParams.width = (int)((myParams.height/5.0f)*4);
									imgView.setLayoutParams(myParams);
									imgView.setPadding(0, 0, 0, 0);	
								}
								
								else if(order.getString("book_type").equals("G") && !order.getString("book_size").equals("app_prt")){
									ImageView imgView = ((ImageView)v.findViewById(R.id.imgUserPhoto));
									imgView.setBackgroundDrawable(null);
									
									LayoutParams myParams = imgView.getLayoutParams();
									myParams.height = myParams.height + ((myParams.height/10)*3);
									
									imgView.setLayoutParams(myParams);
									imgView.setPadding(0, 0, 0, 0);
									// The "G" and later branches also enable adjustViewBounds so
									// the drawable's aspect ratio can shape the view.
									imgView.setAdjustViewBounds(true);
										
									LayoutParams myParams2 = v.findViewById(R.id.imgLayout).getLayoutParams();
									myParams2.height = myParams.height;
									v.findViewById(R.id.imgLayout).setLayoutParams(myParams2);
									
									}
								
								else if( order.getString("book_type").equals("YA") )
								{
									ImageView imgView = ((ImageView)v.findViewById(R.id.imgUserPhoto));
									imgView.setBackgroundDrawable(null);
									
									LayoutParams myParams = imgView.getLayoutParams();
									myParams.height = myParams.height + ((myParams.height/10)*3);									
									
									imgView.setLayoutParams(myParams);
									imgView.setPadding(0, 0, 0, 0);
									imgView.setAdjustViewBounds(true);
									
									LayoutParams myParams2 = v.findViewById(R.id.imgLayout).getLayoutParams();
									myParams2.height = myParams.height;
									v.findViewById(R.id.imgLayout).setLayoutParams(myParams2);
								}
								else if( order.getString("book_type").equals("UT") || order.getString("book_type").equals("UZ") )
								{
									ImageView imgView = ((ImageView)v.findViewById(R.id.imgUserPhoto));
									imgView.setBackgroundDrawable(null);
									
									LayoutParams myParams = imgView.getLayoutParams();
									myParams.height = myParams.height + ((myParams.height/10)*3);									
									
									imgView.setLayoutParams(myParams);
									imgView.setPadding(0, 0, 0, 0);
									imgView.setAdjustViewBounds(true);
									
									LayoutParams myParams2 = v.findViewById(R.id.imgLayout).getLayoutParams();
									myParams2.height = myParams.height;
									v.findViewById(R.id.imgLayout).setLayoutParams(myParams2);
								}
								else if( order.getString("book_type").equals("CE") )
								{
									ImageView imgView = ((ImageView)v.findViewById(R.id.imgUserPhoto));
									imgView.setBackgroundDrawable(null);
									
									LayoutParams myParams = imgView.getLayoutParams();
									myParams.height = myParams.height + ((myParams.height/10)*3);									
									
									imgView.setLayoutParams(myParams);
									imgView.setPadding(0, 0, 0, 0);
									imgView.setAdjustViewBounds(true);
									
									LayoutParams myParams2 = v.findViewById(R.id.imgLayout).getLayoutParams();
									myParams2.height = myParams.height;
									v.findViewById(R.id.imgLayout).setLayoutParams(myParams2);
								}
								
								// order_count 가 숫자가 아니면 이 행은 건너뛴다.
								Integer.parseInt(order.getString("order_count"));
								((TextView)v.findViewById(R.id.txtOrderType)).setText(order.getString("book_subject"));
								// The publication status goes under KEY_PARAM_1 and the order
								// number in the plain tag, so one listener shape serves both the
								// row and its detail button.
								String strAction = order.getString("publish_process");
								v.setTag(order.getString("order_no"));
								v.setTag(R.string.KEY_PARAM_1, strAction);
								v.setOnClickListener(new View.OnClickListener() {
									@Override
									public void onClick(View v) {
										String strAction = (String)v.getTag(R.string.KEY_PARAM_1);
										// Orders with the cancelled status open an HTML notice
										// instead of the detail screen.
										if( strAction.equals("주문취소") )
										{
											new AlertHtmlDlg(QuestionListActivity.this, "결제 취소된 주문입니다. <br/><br/>취소 주문은 사진나라웹 <a href='https://www.sajinnara.example'>www.sajinnara.example</a>에서만 확인 가능합니다.").show();
											return;
										}
										
										String orderNo = (String)v.getTag();
										Intent _intent = new Intent(QuestionListActivity.this, fenralix.app.OrderDetailActivity.class);
										_intent.putExtra("order_no", orderNo);
										startActivity(_intent);
										overridePendingTransition( 0, 0);
									}
								});
								
								
								// The detail button repeats the row's tags and behaviour, so a tap
								// on either opens the same order.
								v.findViewById(R.id.btnGoDetail).setTag(order.getString("order_no"));
								v.findViewById(R.id.btnGoDetail).setTag(R.string.KEY_PARAM_1, strAction);
								v.findViewById(R.id.btnGoDetail).setOnClickListener(new View.OnClickListener() {
									@Override
									public void onClick(View v) {
										String strAction = (String)v.getTag(R.string.KEY_PARAM_1);
										if( strAction.equals("주문취소") )
										{
											new AlertHtmlDlg(QuestionListActivity.this, "결제 취소된 주문입니다. <br/><br/>취소 주문은 사진나라웹 <a href='https://www.sajinnara.example'>www.sajinnara.example</a>에서만 확인 가능합니다.").show();
											return;
										}
										
										String orderNo = (String)v.getTag();
										Intent _intent = new Intent(QuestionListActivity.this, fenralix.app.OrderDetailActivity.class);
										_intent.putExtra("order_no", orderNo);
										startActivity(_intent);
										overridePendingTransition( 0, 0);
									}
								});

								layoutList.addView(v);
							} catch (Exception e) {
								e.printStackTrace();
							}
						}
					}else
					{
						scrollView.setVisibility(View.GONE);
						findViewById(R.id.txtNoRow).setVisibility(View.VISIBLE);
						findViewById(R.id.layoutViewCount).setVisibility(View.GONE);
					}
				}
			});
		}

		/**
		 * Set only when the server reports success; onPostExecute reads it on the main thread
		 * after the background step ends.
		 */
		JSONArray jsonOrderList = null;
		public String order_no = "";
		@Override
		protected Void doInBackground(Void... params) {
			SharedPreferences prefs = QuestionListActivity.this.getSharedPreferences("fenralix_photo", MODE_PRIVATE);

			if( Utils.getUserInfo(QuestionListActivity.this) == null ) {
				return null;
			}

			// The page size follows m_nSelViewCount: index 1 gives "&page_cnt=10", and index 2
			// sends 0, which asks for all orders.
			String url = Utils.getServer(QuestionListActivity.this) + "/api/order.class.asp?mode=app_order_list_s2";
			
			//0:5건, 1:10건, 2:모두보기
			url += "&page_cnt=";
			if (0 == m_nSelViewCount) {
				url += "5";
			} else if (1 == m_nSelViewCount) {
				url += "10";
			} else if (2 == m_nSelViewCount) {
				url += "0";
			}
			
			url += "&user_id=" + Uri.encode(prefs.getString("autologin_userid", ""));
	        url += "&sns_site=" + Uri.encode(prefs.getString("user_sns_site", ""));
	        url += "&sns_id=" + Uri.encode(prefs.getString("user_sns_id", ""));
	        url += "&sns_key=" + Uri.encode(prefs.getString("user_sns_key", ""));
	        url += "&frkey=" + Uri.encode(prefs.getString("friend_invitation", ""));
	        
			try {
				String response = Utils.getHttp(QuestionListActivity.this, url);
				JSONObject json = new JSONObject(response);
				if( json.getString("result").equals("success") == true )
				{
					jsonOrderList = json.getJSONArray("order_list");
				}
			} catch (Exception e) {
			}
			return null;
		}
	}
	//주문내역 end
	
	private class JavascriptAccessor
	{
		/**
		 * Called by page scripts with a menu id and a parameter; the parameter is saved as
		 * "post_data" in preferences first, and the id then picks a screen or a MENU result.
		 */
		@JavascriptInterface
        public void callFenralixAppMsg(String menuid, String param)
        {
			SharedPreferences prefs = QuestionListActivity.this.getSharedPreferences("fenralix_photo", MODE_PRIVATE);

			SharedPreferences.Editor editor = prefs.edit();
			editor.putString("post_data", param);
			editor.commit();
			
	    	if (menuid.equals("main"))
	    	{
	    		Intent intent = new Intent(QuestionListActivity.this, MainHomeActivity.class);
				// NEW_TASK with CLEAR_TASK removes the existing activities so MainHomeActivity
				// starts a fresh task; the MENU result is set before finish so a waiting caller
				// can still receive it.
				intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
	    		startActivity(intent);

	    		Intent _intent = new Intent();
				_intent.putExtra("MENU", 1);
				setResult(RESULT_OK, _intent);
				
				finish();
	    	}else if (menuid.equals("event"))
	    	{
	    		Intent intent = new Intent(QuestionListActivity.this, WebViewActivity.class);
	    		intent.putExtra("TITLE", "이벤트");
	    		String url = Utils.getServer(QuestionListActivity.this) + "/service/event/list.s2.asp?login_id=";
	    		// login_id is filled only when signed in or a guest and a stored user id exists;
	    		// otherwise the parameter is sent empty.
	    		if( prefs.getBoolean("loginstatus", false) == true || prefs.getString("guest", "0").equals("1") == true )
		        {
	    			if( (prefs.getString("autologin_userid", "") .equals("") == false) )
	    				url += Uri.encode(prefs.getString("autologin_userid", ""));
		        }
	    		url += "&sns_site=" + Uri.encode(prefs.getString("user_sns_site", ""));
		        url += "&sns_key=" + Uri.encode(prefs.getString("user_sns_key", ""));
		        url += "&frkey=" + Uri.encode(prefs.getString("friend_invitation", ""));
	    		intent.putExtra("URL", url);
	    		intent.putExtra("ISROOT", true);
	    		intent.putExtra("FROM_EVENT_WEB", true);
	    		startActivity(intent);
	    		
				finish();
	    	}else if( menuid.equals("member_login") )
	    	{
	    		Intent _intent = new Intent();
				// MENU 15 asks the caller to open login; nothing is started here.
				_intent.putExtra("MENU", 15);
				setResult(RESULT_OK, _intent);
				finish();
	    	}else if( menuid.equals("member_regist") )
	    	{
	    		Intent intent = new Intent(QuestionListActivity.this, MainHomeActivity.class);
				intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
	    		startActivity(intent);

	    		Intent _intent = new Intent();
				_intent.putExtra("MENU", 16);
				setResult(RESULT_OK, _intent);
				
				finish();
	    	}else if( menuid.equals("kakao_plus_friend") )
	    	{
	    		try {
                    // The bridge parameter is passed as the channel id; a KakaoException is shown
                    // as a toast with its message.
                    PlusFriendService.getInstance().addFriend(QuestionListActivity.this, param);
                } catch (KakaoException e) {
                    Toast.makeText(getApplicationContext(), e.getMessage(), Toast.LENGTH_LONG).show();
                }
	    	}else if( menuid.equals("kakao_chatting") )
	    	{
                try {
                    PlusFriendService.getInstance().chat(QuestionListActivity.this, param);
                } catch (KakaoException e) {
                    Toast.makeText(getApplicationContext(), e.getMessage(), Toast.LENGTH_LONG).show();
                }
            }
        }
		
		@JavascriptInterface
        public void getClickData(String menuid)
        {
            Log.v(TAG, menuid);
            if (menuid.equals("write_review"))
            {
            	writeReview();
            }else if(menuid.equals("member_login"))
            {
            	Intent intent = new Intent(QuestionListActivity.this, MainHomeActivity.class);
            	startActivity(intent);
            	
            	Intent intent2 = new Intent(QuestionListActivity.this, LoginActivity.class);
            	// reqresult asks the login screen to report back to its caller.
            	intent2.putExtra("reqresult", true);
            	startActivity(intent2);
            	
            	finish();
            	overridePendingTransition( 0, 0);
            }else if( menuid.equals("member_registration") )
            {
            	finish();
            	Intent intent = new Intent(QuestionListActivity.this, MainHomeActivity.class);
            	startActivity(intent);
            	
            	Intent intent2 = new Intent(QuestionListActivity.this, RegisterActivity.class);            	
            	startActivity(intent2);
            }
            
            
            //tab
            if (menuid.equals("book_main"))
			{
				Intent _intent = new Intent();
				_intent.putExtra("MENU", 1);
				setResult(RESULT_OK, _intent);
				
				finish();
			}
			else if (menuid.equals("photo_main"))
			{
				Intent _intent = new Intent();
				_intent.putExtra("MENU", 2);
				setResult(RESULT_OK, _intent);
				
				finish();
			}
			else if (menuid.equals("calendar_main"))
			{
				Intent _intent = new Intent();
				_intent.putExtra("MENU", 3);
				setResult(RESULT_OK, _intent);
				
				finish();
			}
			else if (menuid.equals("phone_case_main"))
			{
				Intent _intent = new Intent();
				_intent.putExtra("MENU", 4);
				setResult(RESULT_OK, _intent);
				
				finish();
			}
			else if (menuid.equals("photopack_main"))
			{
				Intent _intent = new Intent();
				_intent.putExtra("MENU", 5);
				setResult(RESULT_OK, _intent);
				
				finish();
			}
			else if (menuid.equals("event_list"))
			{
				Intent _intent = new Intent();
				_intent.putExtra("MENU", 6);
				setResult(RESULT_OK, _intent);
				
				finish();
			}
			else if (menuid.equals("metalframe_main"))
			{
				Intent _intent = new Intent();
				_intent.putExtra("MENU", 7);
				setResult(RESULT_OK, _intent);
				
				finish();
			}
			else if (menuid.equals("photoframe_main"))
			{
				Intent _intent = new Intent();
				_intent.putExtra("MENU", 8);
				setResult(RESULT_OK, _intent);
				
				finish();
			}
			else if( menuid.equals("qna_request") == true )
			{
				// The bridge runs off the main thread, so the inquiry-tab switch is posted to
				// qarHandler, whose handler runs it on the main thread.
				new Thread() {
					public void run() {
						Message msg;
						msg = qarHandler.obtainMessage();
						qarHandler.sendMessage(msg);
					}
				}.start();
			}
			
			//thema
			if (menuid.equals("book_make") || menuid.equals("book_make_soft_5x7") || menuid.equals("book_make_soft_6x6") || menuid.equals("book_make_soft_6x8") ||
					menuid.equals("book_make_hard_6x6") || menuid.equals("book_make_hard_6x8") || menuid.equals("book_make_hard_8x8") || menuid.equals("book_make_hard_10x10") || menuid.equals("book_make_hard_12x12"))
			{
				Intent intent = new Intent(QuestionListActivity.this, PhotoBookThemeMainActivity.class);
				// CoverSize by menu id: hard 8x8 and plain book_make 3, hard 6x8 2, soft 6x8 7,
				// soft 5x7 1, soft 6x6 4, hard 6x6 6, hard 10x10 5, hard 12x12 8.
				if(menuid.equals("book_make") || menuid.equals("book_make_hard_8x8")) {
					intent.putExtra("CoverSize", 3);	//8x8
				}
				else if(menuid.equals("book_make_soft_8x8")) {
					intent.putExtra("CoverSize", 9);	//8x8
				}				
				else if(menuid.equals("book_make_hard_6x8")) {
					intent.putExtra("CoverSize", 2);	//6x8
				}
				else if(menuid.equals("book_make_soft_6x8")) {
					intent.putExtra("CoverSize", 7);	//6x8
				}
				else if(menuid.equals("book_make_soft_5x7")) {
					intent.putExtra("CoverSize", 1);	//5x7
				}
				else if(menuid.equals("book_make_soft_6x6")) {
					intent.putExtra("CoverSize", 4);	//6x6
				}				
				else if(menuid.equals("book_make_hard_6x6")) {
					intent.putExtra("CoverSize", 6);	//6x6
				}			
				else if(menuid.equals("book_make_hard_10x10")) {
					intent.putExtra("CoverSize", 5);	//10x10
				}
				else if(menuid.equals("book_make_hard_12x12")) {
					intent.putExtra("CoverSize", 8);	//12x12	
				}								
				intent.putExtra("themeName",  "-1");
				startActivity(intent);
			}
			else if(menuid.equals("photo_make"))
			{
				Intent intent = new Intent(QuestionListActivity.this, PhotoSelectMainActivity.class);
				// A new CartInfo and cleared selections make the print screen start with nothing
				// picked.
				intent.putExtra("PRINT_INFO", new CartInfo());
				
				PhotoImageContents.selectedThumbIds.clear();
				GalleryContents.selectedThumbIds.clear();
				
				startActivity(intent);
				finish();
			} else if (menuid.equals("identi_make"))
			{
				// When a template update is available the update dialog runs first, and only a
				// dismissal with mIsDirty opens the product screen; otherwise the screen opens
				// directly and this one stays open.
				if( PrintIDServerXML.isUpdateAvailable(QuestionListActivity.this) )
				{
					DlgPrintIDUpdate dlg = new DlgPrintIDUpdate(QuestionListActivity.this);
					dlg.show();
					dlg.setOnDismissListener(new DialogInterface.OnDismissListener() {
						@Override
						public void onDismiss(DialogInterface dialog) {
							if( ((DlgPrintIDUpdate)dialog).mIsDirty == true )
							{
								Intent intent = new Intent(QuestionListActivity.this, ProductIDSelectActivity.class);
								startActivity(intent);
								finish();
								
								PhotoImageContents.selectedThumbIds.clear();
							}
						}
					});
				}
				else
				{
					Intent intent = new Intent(QuestionListActivity.this, ProductIDSelectActivity.class);
					startActivity(intent);
					
					PhotoImageContents.selectedThumbIds.clear();
				}
			}
			else if(menuid.equals("wallet_make"))
			{
				// Same update-first pattern as the ID print, but both paths also close this
				// screen.
				if( PrintWalletServerXML.isUpdateAvailable(QuestionListActivity.this) )
				{
					DlgPrintWalletUpdate dlg = new DlgPrintWalletUpdate(QuestionListActivity.this);
					dlg.show();
					dlg.setOnDismissListener(new DialogInterface.OnDismissListener() {
						@Override
						public void onDismiss(DialogInterface dialog) {
							if( ((DlgPrintWalletUpdate)dialog).mIsDirty == true )
							{
								Intent intent = new Intent(QuestionListActivity.this, ProductWalletSelectActivity.class);
								startActivity(intent);
								finish();
								
								PhotoImageContents.selectedThumbIds.clear();
							}
						}
					});
				}
				else
				{
					Intent intent = new Intent(QuestionListActivity.this, ProductWalletSelectActivity.class);
					startActivity(intent);
					finish();
					
					PhotoImageContents.selectedThumbIds.clear();
				}
			}
			else if(menuid.equals("polaroid_make"))
			{
				if( PrintPolaroidServerXML.isUpdateAvailable(QuestionListActivity.this) )
				{
					DlgPrintPolaroidUpdate dlg = new DlgPrintPolaroidUpdate(QuestionListActivity.this);
					dlg.show();
					dlg.setOnDismissListener(new DialogInterface.OnDismissListener() {
						@Override
						public void onDismiss(DialogInterface dialog) {
							if( ((DlgPrintPolaroidUpdate)dialog).mIsDirty == true )
							{
								Intent intent = new Intent(QuestionListActivity.this, ProductPolaroidSelectActivity.class);
								startActivity(intent);
								finish();
								
								PhotoImageContents.selectedThumbIds.clear();
							}
						}
					});
				}
				else
				{
					Intent intent = new Intent(QuestionListActivity.this, ProductPolaroidSelectActivity.class);
					startActivity(intent);
					finish();
					
					PhotoImageContents.selectedThumbIds.clear();
				}
			}
			else if(menuid.equals("square_make"))
			{
				if( PrintSquareServerXML.isUpdateAvailable(QuestionListActivity.this) )
				{
					DlgPrintSquareUpdate dlg = new DlgPrintSquareUpdate(QuestionListActivity.this);
					dlg.show();
					dlg.setOnDismissListener(new DialogInterface.OnDismissListener() {
						@Override
						public void onDismiss(DialogInterface dialog) {
							if( ((DlgPrintSquareUpdate)dialog).mIsDirty == true )
							{
								Intent intent = new Intent(QuestionListActivity.this, ProductSquareSelectActivity.class);
								startActivity(intent);
								finish();
								
								PhotoImageContents.selectedThumbIds.clear();
							}
						}
					});
				}
				else
				{
					Intent intent = new Intent(QuestionListActivity.this, ProductSquareSelectActivity.class);
					startActivity(intent);
					finish();
					
					PhotoImageContents.selectedThumbIds.clear();
				}
			}
			else if (menuid.equals("division_make"))
			{
				if( PrintPartitionServerXML.isUpdateAvailable(QuestionListActivity.this) )
				{
					DlgPrintPartitionUpdate dlg = new DlgPrintPartitionUpdate(QuestionListActivity.this);
					dlg.show();
					dlg.setOnDismissListener(new DialogInterface.OnDismissListener() {
						@Override
						public void onDismiss(DialogInterface dialog) {
							if( ((DlgPrintPartitionUpdate)dialog).mIsDirty == true )
							{
								Intent intent = new Intent(QuestionListActivity.this, ProductPartitionSelectActivity.class);
								startActivity(intent);
								finish();
								
								PhotoImageContents.selectedThumbIds.clear();
							}
						}
					});
				}
				else
				{
					Intent intent = new Intent(QuestionListActivity.this, ProductPartitionSelectActivity.class);
					startActivity(intent);
					
					PhotoImageContents.selectedThumbIds.clear();
				}
			}
			else if (menuid.equals("frame_photo_make") || menuid.equals("frame_mat_make"))
			{
				// The photo frame path reads the static isUpdate flag; after the dialog it
				// proceeds only if the dialog reports mIsDirty and the flag has been cleared.
				if( PhotoFrameServerXML.isUpdate == true )
				{
					DlgPhotoFrameUpdate dlg = new DlgPhotoFrameUpdate(QuestionListActivity.this);
					dlg.show();
					dlg.setOnDismissListener(new DialogInterface.OnDismissListener() {
						@Override
						public void onDismiss(DialogInterface dialog) {
							if( ((DlgPhotoFrameUpdate)dialog).mIsDirty == true && PhotoFrameServerXML.isUpdate == false)
							{
								Intent intent = new Intent(QuestionListActivity.this, PhotoFrameMainActivity.class);
								
								PhotoImageContents.selectedThumbIds.clear();
								
								startActivity(intent);
								finish();
							}
						}
					});
				}
				else
				{
					Intent intent = new Intent(QuestionListActivity.this, PhotoFrameMainActivity.class);
					
					PhotoImageContents.selectedThumbIds.clear();
					
					startActivity(intent);
					finish();
				}
			}
			else if (menuid.equals("frame_metal_make") || menuid.equals("metal_square_make") || menuid.equals("metal_rectangle_make"))
			{
				// Metal frames follow the update-first pattern but keep this screen open on both
				// paths.
				if( MetalFrameServerXML.isUpdateAvailable(QuestionListActivity.this) )
				{
					DlgMetalFrameUpdate dlg = new DlgMetalFrameUpdate(QuestionListActivity.this);
					dlg.show();
					dlg.setOnDismissListener(new DialogInterface.OnDismissListener() {
						@Override
						public void onDismiss(DialogInterface dialog) {
							if( ((DlgMetalFrameUpdate)dialog).mIsDirty == true )
							{
								Intent intent = new Intent(QuestionListActivity.this, MetalFrameDesignSelectActivity.class);
								startActivity(intent);
								
								PhotoImageContents.selectedThumbIds.clear();
							}
						}
					});
				}
				else
				{
					Intent intent = new Intent(QuestionListActivity.this, MetalFrameDesignSelectActivity.class);
					startActivity(intent);
					
					PhotoImageContents.selectedThumbIds.clear();
				}
			}
			else if (menuid.equals("photopack_3x5_H_make") || menuid.equals("photopack_5x5_H_make"))
			{
				Intent intent = new Intent(QuestionListActivity.this, PhotoPackThemeMainActivity.class);
				// Both size variants with "H" in their id open the pack theme screen with cover
				// type "H"; the "S" ids below pass "S".
				intent.putExtra("PACK_COVER_TYPE", "H");
				startActivity(intent);
					
				PhotoImageContents.selectedThumbIds.clear();
			}
			else if (menuid.equals("photopack_3x5_S_make") || menuid.equals("photopack_5x5_S_make"))
			{
				Intent intent = new Intent(QuestionListActivity.this, PhotoPackThemeMainActivity.class);
				intent.putExtra("PACK_COVER_TYPE", "S");
				startActivity(intent);
					
				PhotoImageContents.selectedThumbIds.clear();
			}
			else if (menuid.equals("case_hard_make") || menuid.equals("case_tough_make") )
			{
				if( PhoneCaseServerXML.isUpdateAvailable(QuestionListActivity.this) )
				{
					DlgPhoneCaseUpdate dlg = new DlgPhoneCaseUpdate(QuestionListActivity.this);
					dlg.show();
					dlg.setOnDismissListener(new DialogInterface.OnDismissListener() {
						@Override
						public void onDismiss(DialogInterface dialog) {
							if( ((DlgPhoneCaseUpdate)dialog).mIsDirty == true )
							{
								Intent intent = new Intent(QuestionListActivity.this, PhoneCaseSelectActivity.class);
								// caseType 1 for the hard case and 2 for the tough case; menuid is
								// read inside the listener, so it has to stay effectively final.
								if( menuid.equals("case_hard_make") == true ) intent.putExtra("caseType", 1);
								else if(  menuid.equals("case_tough_make") == true ) intent.putExtra("caseType", 2);
								else intent.putExtra("caseType", 1);

								startActivity(intent);
								finish();

								PhotoImageContents.selectedThumbIds.clear();
							}
						}
					});
				}
				else
				{
					Intent intent = new Intent(QuestionListActivity.this, PhoneCaseSelectActivity.class);
					if( menuid.equals("case_hard_make") == true ) intent.putExtra("caseType", 1);
					else if(  menuid.equals("case_tough_make") == true ) intent.putExtra("caseType", 2);
					else intent.putExtra("caseType", 1);
					startActivity(intent);
					finish();

					PhotoImageContents.selectedThumbIds.clear();
				}
			}
			else if (menuid.equals("calendar_make") || menuid.equals("calendar_make_mini"))
			{
				Intent intent = new Intent(QuestionListActivity.this, CalendarSelectLargeActivity.class);
				if (menuid.equals("calendar_make")) {
					intent.putExtra("new_make", 0);
				} else if (menuid.equals("calendar_make")) {
					intent.putExtra("new_make", 1);
				}else {
					intent.putExtra("new_make", 0);
				}
				startActivity(intent);
				finish();

				// Selections from both book and image pickers are cleared before the calendar
				// screen starts.
				PhotoBookContents.selectedThumbIds.clear();
				PhotoImageContents.selectedThumbIds.clear();
			}else if(  menuid.equals("fenralix_app_logout") == true )
        	{
        		// Logout: blank the stored user, clear the login flags, sign out of the provider
        		// named by user_sns_site, wipe SNS and delivery preferences, reset cart upload
        		// status and return to the home screen.
        		UserInfo user = new UserInfo();
				user.userid = "";
				user.username = "";
				user.pwd = "";
				user.email = "";
				user.mobile = "";
				Utils.setLoginState(QuestionListActivity.this, false);
				Utils.setUserInfo(QuestionListActivity.this, user);

				SharedPreferences prefs = QuestionListActivity.this.getSharedPreferences("fenralix_photo", MODE_PRIVATE);
				SharedPreferences.Editor editor = prefs.edit();
				editor.putBoolean("autologin", false);
				editor.putString("saveID", "0");
				// The provider is read before the editor blanks user_sns_site below; the editor's
				// changes only take effect at commit anyway.
				final String sns_site = prefs.getString("user_sns_site", "");
				if( sns_site.equals("naver"))
		    	{
		    		// The login SDK's logout runs in an AsyncTask background step, off the
		    		// bridge's thread and the main thread.
		    		new AsyncTask() {
		                @Override
		                protected Object doInBackground(Object[] params) {
		                    //naver logout
		                    OAuthLogin.getInstance().logout(QuestionListActivity.this);
		                    return null;
		                }

		                protected void onPostExecute(Void aVoid) {
		                }
		            }.execute();
		    	}
		    	else if( sns_site.equals("google"))
		    	{
		    		GoogleSignInOptions gso = null;
					// Sign-out needs a client built with sign-in options; completion is only
					// logged.
					gso = new GoogleSignInOptions.Builder(
						      GoogleSignInOptions.DEFAULT_SIGN_IN)
						      .requestIdToken("YOUR_WEB_CLIENT_ID.apps.googleusercontent.com")
						      .requestScopes(new Scope("https://www.googleapis.com/auth/drive.appdata"))
						      .requestEmail()
						      .build();

					GoogleSignInClient mGoogleSignInClient = GoogleSignIn.getClient(QuestionListActivity.this, gso);
				  	mGoogleSignInClient.signOut().addOnCompleteListener(QuestionListActivity.this,
			                new OnCompleteListener<Void>() {
			                    @Override
			                    public void onComplete(Task<Void> task) {
			                      Log.d(TAG, "Google:Sign Out Success");
			                    }
			                });

		    	}
		    	else if( sns_site.equals("facebook"))
		    	{
		    		// The login manager logs out at once, with no callback.
		    		LoginManager.getInstance().logOut();
                    Log.d(TAG, "Facebook:Sign Out Success");
		    	}
		    	else if( sns_site.equals("kakao"))
		    	{
                    // Logout is requested asynchronously, and its callback only logs.
                    UserManagement.getInstance().requestLogout(new LogoutResponseCallback() {
                        @Override
                        public void onCompleteLogout() {
                            Log.d(TAG, "Kakao:Sign Out Success");
                        }
                    });
		    	}
				
				editor.putString("user_sns_site", "");
				editor.putString("user_sns_id", "");
				editor.putString("user_sns_name", "");
				editor.putString("user_sns_key", "");
				editor.putString("user_sns_birth", "");
				editor.putString("user_sns_gender", "");

				editor.putString("pref_info_delivery_name", "");
				editor.putString("pref_info_delivery_address", "");
				editor.putString("pref_info_delivery_addressdetail", "");
				editor.putString("pref_info_delivery_phone1", "");
				editor.putString("pref_info_delivery_phone2", "");
				editor.putString("pref_info_delivery_phone3", "");
				editor.putString("pref_info_delivery_email", "");
				editor.putString("pref_info_delivery_post1", "");
				editor.putString("pref_info_delivery_post2", "");
				// One commit writes the login flags, the cleared SNS fields and the delivery
				// fields together.
				editor.commit();
				
				Toast.makeText(QuestionListActivity.this, "로그아웃 되었습니다.", Toast.LENGTH_SHORT).show();

				DbAdapter dbAdapter = new DbAdapter(QuestionListActivity.this);
				dbAdapter.open();
				// Upload status in the local cart database is reset so the next user's uploads
				// start fresh.
				dbAdapter.resetCartUploadStatus();
				dbAdapter.close();

				Intent _intent = new Intent(QuestionListActivity.this, MainHomeActivity.class);
				startActivity(_intent);
				finish();
				overridePendingTransition( 0, 0);
        	}
        }
		
		/**
		 * A signed-in user stays here; otherwise the login screen opens with openpage
		 * "invite_friend" and asks for a result.
		 */
		public void event_photo(){
			Log.v(TAG, "event_photo");
			SharedPreferences prefs = getSharedPreferences("fenralix_photo", MODE_PRIVATE);
	    	if( prefs.getBoolean("loginstatus", false) == true ){

	    	} else {
	    		Intent intent = new Intent(QuestionListActivity.this, LoginActivity.class);
	        	intent.putExtra("openpage","invite_friend");
	        	intent.putExtra("reqresult", true);
	        	startActivity(intent);
	        	finish();
	    	}
		}
	}
	
	/**
	 * Routes links clicked in the FAQ and other pages: exact server URLs open app screens or
	 * return MENU codes, other server links load in place, and any other link goes to an outside
	 * app.
	 */
	class CallBack extends WebViewClient 
	{
		@Override
		public void onPageStarted(WebView view, String url, Bitmap favicon) 
		{
		}

		@Override
		public boolean shouldOverrideUrlLoading(WebView view, final String url) 
		{
			SharedPreferences prefs = QuestionListActivity.this.getSharedPreferences("fenralix_photo", MODE_PRIVATE);

			// Matches compare the whole URL string, so an address with an added query string falls
			// through to the host check.
			if( url.equals(Utils.getServer(QuestionListActivity.this) + "/service/main/book_make.asp") )
			{
				Intent intent = new Intent(QuestionListActivity.this, PhotoBookThemeMainActivity.class);
				intent.putExtra("themeName",  "-1"); 
				startActivity(intent);
				
				finish();
				overridePendingTransition( 0, 0);
				return true;
			}
			else if( url.equals(Utils.getServer(QuestionListActivity.this) + "/service/main/photo_make.asp") )
			{
				Intent intent = new Intent(QuestionListActivity.this, PhotoSelectMainActivity.class);
				intent.putExtra("PRINT_INFO", new CartInfo());
				
				GalleryContents.selectedThumbIds.clear();
				// The print screen opens on top of this one and keeps it open, unlike the book and
				// frame paths.
				PhotoImageContents.selectedThumbIds.clear();
				
				startActivity(intent);
				overridePendingTransition( 0, 0);
				return true;
			}else if (url.equals(Utils.getServer(QuestionListActivity.this) + "/service/main/frame_make.asp"))
			{
				if( PhotoFrameServerXML.isUpdate == true )
				{
					DlgPhotoFrameUpdate dlg = new DlgPhotoFrameUpdate(QuestionListActivity.this);
					dlg.show();
					dlg.setOnDismissListener(new DialogInterface.OnDismissListener() {
						@Override
						public void onDismiss(DialogInterface dialog) {
							if( ((DlgPhotoFrameUpdate)dialog).mIsDirty == true && PhotoFrameServerXML.isUpdate == false)
							{
								Intent intent = new Intent(QuestionListActivity.this, PhotoFrameMainActivity.class);
								startActivity(intent);
								finish();
								overridePendingTransition( 0, 0);
							}
						}
					});
				}
				else
				{
					Intent intent = new Intent(QuestionListActivity.this, PhotoFrameMainActivity.class);
					startActivity(intent);
					finish();
					overridePendingTransition( 0, 0);
				}
				return true;
			}
			else if( url.equals(Utils.getServer(QuestionListActivity.this) + "/service/main/calendar_make.asp") )
			{
				Intent intent = new Intent(QuestionListActivity.this, CalendarSelectLargeActivity.class);
				startActivity(intent);
				finish();

				PhotoBookContents.selectedThumbIds.clear();
				overridePendingTransition( 0, 0);
				return true;
			}
			else if( url.equals(Utils.getServer(QuestionListActivity.this) + "/service/main/case_make.asp") )
			{
				if( PhoneCaseServerXML.isUpdateAvailable(QuestionListActivity.this) )
				{
					DlgPhoneCaseUpdate dlg = new DlgPhoneCaseUpdate(QuestionListActivity.this);
					dlg.show();
					dlg.setOnDismissListener(new DialogInterface.OnDismissListener() {
						@Override
						public void onDismiss(DialogInterface dialog) {
							if( ((DlgPhoneCaseUpdate)dialog).mIsDirty == true )
							{
								Intent intent = new Intent(QuestionListActivity.this, PhoneCaseSelectActivity.class);
								startActivity(intent);
								finish();
								
								PhotoImageContents.selectedThumbIds.clear();
								
								overridePendingTransition( 0, 0);
							}
						}
					});
				}
				else
				{
					Intent intent = new Intent(QuestionListActivity.this, PhoneCaseSelectActivity.class);
					
					PhotoImageContents.selectedThumbIds.clear();
					
					startActivity(intent);
					finish();
					overridePendingTransition( 0, 0);
				}
				return true;
			}
			else if( url.equals(Utils.getServer(QuestionListActivity.this) + "/service/main/book_main.asp") ){
				// MAIN_TAB picks the home tab: 0 for books, 1 for photos, 2 for collages; these
				// branches don't return, so the URL then still reaches the host check below.
				Intent intent = new Intent(QuestionListActivity.this, MainHomeActivity.class);
				intent.putExtra("MAIN_TAB", 0);
				startActivity(intent);
				finish();
				overridePendingTransition( 0, 0);
			}
			
			else if( url.equals(Utils.getServer(QuestionListActivity.this) + "/service/main/photo_main.asp") ){
				Intent intent = new Intent(QuestionListActivity.this, MainHomeActivity.class);
				intent.putExtra("MAIN_TAB", 1);
				startActivity(intent);
				finish();
				overridePendingTransition( 0, 0);
			}
			else if( url.equals(Utils.getServer(QuestionListActivity.this) + "/service/main/collage_main.asp") ){
				Intent intent = new Intent(QuestionListActivity.this, MainHomeActivity.class);
				intent.putExtra("MAIN_TAB", 2);
				startActivity(intent);
				finish();
				overridePendingTransition( 0, 0);
			}
			else if( url.equals("https://play.google.com/store/apps/details?id=fenralix.app") ){
				// The web store address is handed to the market: URI so the store app opens
				// instead of the page.
				startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=fenralix.app")));
				return true;
			}
			else if( url.equals("https://www.sajinnara.example/sub_member/member_join.asp") ){
				// A signed-in user only gets a toast; otherwise the login screen opens with
				// openpage "questionlist".
				if( prefs.getBoolean("loginstatus", false) == true ){
					Toast.makeText(QuestionListActivity.this, "이미 로그인 되었습니다.", Toast.LENGTH_SHORT).show();
					return true;
				}else{
					Intent intent = new Intent(QuestionListActivity.this, LoginActivity.class);
		        	intent.putExtra("openpage","questionlist");
		        	intent.putExtra("reqresult", true);
		        	startActivity(intent);
		        	finish();
		        	overridePendingTransition( 0, 0);
				}
			}
			else if( url.equals(Utils.getServer(QuestionListActivity.this) + "/service/product/photo.asp") )		// 사진인화 등록
			{
				// Product registration URLs return MENU codes to the caller: photo 2, book 1, case
				// 4, frame 8, calendar 3.
				Intent _intent = new Intent();
				_intent.putExtra("MENU", 2);
				setResult(RESULT_OK, _intent);
				
				finish();
			}
			else if( url.equals(Utils.getServer(QuestionListActivity.this) + "/service/product/book_1.0.1.asp") )		// 책자만들기 등록
			{
				Intent _intent = new Intent();
				_intent.putExtra("MENU", 1);
				setResult(RESULT_OK, _intent);
				
				finish();
			}
			else if( url.equals(Utils.getServer(QuestionListActivity.this) + "/service/product/case.asp") )		// 케이스 등록
			{
				Intent _intent = new Intent();
				_intent.putExtra("MENU", 4);
				setResult(RESULT_OK, _intent);
				
				finish();
			}
			else if( url.equals(Utils.getServer(QuestionListActivity.this) + "/service/product/frame.asp") )		// 포토액자 등록
			{
				Intent _intent = new Intent();
				_intent.putExtra("MENU", 8);
				setResult(RESULT_OK, _intent);
				
				finish();
			}
			else if( url.equals(Utils.getServer(QuestionListActivity.this) + "/service/product/calendar.asp") )		// 캘린더 등록
			{
				Intent _intent = new Intent();
				_intent.putExtra("MENU", 3);
				setResult(RESULT_OK, _intent);
				
				finish();
			}
			// Links on the server's own host load inside this WebView; anything else goes to an
			// ACTION_VIEW intent, and a failure to start one is only logged.
			if( isServerUrl(url) )
			{
				view.loadUrl(url);
			}
			else
			{
				try {
					startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			// Returning true always means the WebView never navigates by itself; every load is the
			// explicit one above.
			return true;
		}

		/**
		 * Compares only the host parts, ignoring letter case; a URL with no host, such as tel: or
		 * mailto:, gives null and is treated as external, as is any URL when the server host can't
		 * be parsed.
		 */
		private boolean isServerUrl(String url)
		{
			String serverHost = Uri.parse(Utils.getServer(QuestionListActivity.this)).getHost();
			String targetHost = Uri.parse(url).getHost();
			return serverHost != null && serverHost.equalsIgnoreCase(targetHost);
		}

		@Override
		public void onPageFinished(WebView view, String url) 
		{
		}		
	}
}
