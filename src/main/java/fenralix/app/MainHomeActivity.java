/*
 * Hosts the home screen: a WebView showing server pages, a navigation drawer of account and
 * service rows, and a JavaScript bridge that lets page script open native product editors, run
 * add-to-cart tasks and start login flows. State is shared through the "fenralix_photo"
 * SharedPreferences. Login flags, the guest flag, SNS identity, friend key and a pending post_data
 * string are read there to build query strings. The bridge, logout and the Firebase token callback
 * write them. onCreate wires views and the WebView, loads either a server URL from the intent or
 * the page chosen by loadUrl, then starts gallery loading and goActivity's delayed deep-link
 * launch. Login, event, file-chooser and notification-settings screens report back through
 * onActivityResult, which mostly reloads the page through loadUrl.
 */
package fenralix.app;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.util.Log;
import android.view.DragEvent;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.JsResult;
import android.webkit.ValueCallback;
import android.webkit.WebBackForwardList;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.app.NotificationManagerCompat;
import androidx.drawerlayout.widget.DrawerLayout;

import com.facebook.login.LoginManager;
import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInClient;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.common.api.Scope;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.InstanceIdResult;
import com.kakao.plusfriend.PlusFriendService;
import com.kakao.usermgmt.UserManagement;
import com.kakao.usermgmt.callback.LogoutResponseCallback;
import com.kakao.util.exception.KakaoException;
import com.nhn.android.naverlogin.OAuthLogin;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

import fenralix.app.airophotobook.AiroDesignSelectActivity;
import fenralix.app.aluminum.AluminumFrameDesignSelectActivity;
import fenralix.app.aluminum.AluminumFrameServerXML;
import fenralix.app.aluminum.AluminumFrameUpdateDlg;
import fenralix.app.apparel.ApparelMakeProductActivity;
import fenralix.app.apparel.ApparelServerXML;
import fenralix.app.bigprint.BigPrintDesignSelectActivity;
import fenralix.app.bigprint.BigPrintServerXML;
import fenralix.app.bigprint.BigPrintUpdateDlg;
import fenralix.app.calendar.DetailViewActivity;
import fenralix.app.canvas.CanvasFrameDesignSelectActivity;
import fenralix.app.cardsleeve.CardSleeveServerXML;
import fenralix.app.data.CartInfo;
import fenralix.app.data.MetalFrameXmlInfo;
import fenralix.app.data.PhotoImageContents;
import fenralix.app.data.UserInfo;
import fenralix.app.db.DbAdapter;
import fenralix.app.diagonal.DiagonalFrameDesignSelectActivity;
import fenralix.app.diagonal.DiagonalFrameServerXML;
import fenralix.app.diagonal.DiagonalFrameUpdateDlg;
import fenralix.app.dialog.AlertDlg;
import fenralix.app.dialog.Confirm2Dlg;
import fenralix.app.dialog.ConfirmPurpleDlg;
import fenralix.app.dialog.ConfirmPushEnable;
import fenralix.app.dialog.LoadingDialog;
import fenralix.app.dialog.WriteReviewDlg;
import fenralix.app.dicabook.DesignInfo;
import fenralix.app.dicabook.probook.DicaBookDesignSelectActivity;
import fenralix.app.download.PhoneCase9ServerXML;
import fenralix.app.download.PhoneCaseServerXML;
import fenralix.app.download.PhotoFrameServerXML;
import fenralix.app.fourcut.DlgFourCutPhotoUpdate;
import fenralix.app.fourcut.FourCutSelectActivity;
import fenralix.app.fourcut.FourCutServerXML;
import fenralix.app.gallery.GalleryActivity;
import fenralix.app.instagrambook.InstagramBookThemeMainActivity;
import fenralix.app.kidsgom.KidsBookDesignSelectActivity;
import fenralix.app.longsticker.LongStickerDesignSelectActivity;
import fenralix.app.magnet.MagnetDesignSelectActivity;
import fenralix.app.mask.MaskSelectImageActivity;
import fenralix.app.mask.MaskServerXML;
import fenralix.app.mask.MaskUpdateDlg;
import fenralix.app.metalframe.DlgMetalFrameUpdate;
import fenralix.app.metalframe.MetalFrameDesignSelectActivity;
import fenralix.app.metalframe.MetalFrameServerXML;
import fenralix.app.mugcup.MugCupDesignSelectActivity;
import fenralix.app.namesticker.NameStickerEditActivity;
import fenralix.app.namesticker.NameStickerServerXML;
import fenralix.app.namesticker.NameStickerSizeLayoutActivity;
import fenralix.app.newcalendar.CalendarDesignSelectActivity;
import fenralix.app.newcalendar.newcalendar_s8.CalendarS8_DesignSelectActivity;
import fenralix.app.newphotobook.PhotoBookDesignSelectActivity;
import fenralix.app.newphotoframe.PhotoFrameDesignSelectActivity;
import fenralix.app.output.OutputDesignSelectActivity;
import fenralix.app.output.designid.DesignIDSelectActivity;
import fenralix.app.output.designid.DlgDesignIdUpdate;
import fenralix.app.phonecase.DlgPhoneCase9Update;
import fenralix.app.phonecase.DlgPhoneCaseUpdate;
import fenralix.app.phonecase.PhoneCase9SelectActivity;
import fenralix.app.phonecase.PhoneCaseSelectActivity;
import fenralix.app.photobtn.PhotoBtnDesignSelectActivity;
import fenralix.app.photocard.PhotocardOptionActivity;
import fenralix.app.photoframe.DlgPhotoFrameUpdate;
import fenralix.app.photoframe.PhotoFrameMainActivity;
import fenralix.app.photopack.PhotoPackThemeMainActivity;
import fenralix.app.photoprint.GalleryBaseActivity;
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
import fenralix.app.sticker.StickerDesignSelectActivity;
import fenralix.app.sticker.StickerDesignUpdateActivity;
import fenralix.app.sticker.StickerProductInfo;
import fenralix.app.sticker.StickerServerXML;
import fenralix.app.sticker.smattok.SmarttokDesignSelectActivity;
import fenralix.app.sticker.tincase.StickerTincaseDesignSelectActivity;
import fenralix.app.tumbler.TumblerDesignSelectActivity;
import fenralix.app.utils.GlobalConst;
import fenralix.app.utils.GlobalFunction;
import fenralix.app.utils.Utils;
import fenralix.app.xbanner.XbannerDesignSelectActivity;

/**
 * The activity is its own click listener for the drawer and header views registered in onCreate,
 * and its own touch listener. Web content reaches it through JavascriptAccessor and Callback.
 * Those paths share the fenralix_photo preferences and the back-press and cart flags declared
 * below.
 */
public class MainHomeActivity extends GalleryBaseActivity
		implements View.OnClickListener, View.OnTouchListener {

	private static final String SCREEN_LABEL = "홈화면";

	/**
	 * Menu ids understood by loadUrl and carried back in the MENU extra of activity results. An id
	 * that loadUrl does not test, such as MENU_FRIEND_INVIATION, falls through and loads the plain
	 * main page with the shared query parameters. onActivityResult intercepts MENU_RECALL_LOGIN
	 * and MENU_RECALL_SIGNUP before any call to loadUrl.
	 */
	public static final int MENU_PHOTOBOOK = 1;
	public static final int MENU_PHOTOPRINT = 2;
	public static final int MENU_CALENDAR = 3;
	public static final int MENU_FRAMECASE = 4;
	public static final int MENU_PHOTOPACK = 5;

	public static final int MENU_EVENTLIST = 6;
	public static final int MENU_METALFRAME = 7;
	public static final int MENU_PHOTOFRAME = 8;

	public static final int MENU_MAINPAGE = 10;
	public static final int MENU_DICABOOK = 11;
	public static final int MENU_KIDSBOOK = 12;
	public static final int MENU_OUTPUT = 13;
	public static final int MENU_FRIEND_INVIATION = 14;
	public static final int MENU_RECALL_LOGIN = 15;
	public static final int MENU_RECALL_SIGNUP = 16;
	public static final int MENU_NEWPHOTOBOOK = 17;

	/**
	 * Request codes for startActivityForResult. They live apart from the MENU ids even where
	 * values overlap: REQ_EVENT and MENU_PHOTOBOOK are both 1. onActivityResult gives
	 * REQ_FILE_CHOOSE and REQ_NOTI their own branches and handles REQ_EVENT and REQ_LOGIN in one
	 * shared branch.
	 */
	public static final int REQ_EVENT = 1;
	public static final int REQ_LOGIN = 2;
	public static final int REQ_INVITE_ACTIVITY = 3;
	public static final int REQ_FILE_CHOOSE = 4;
	public static final int REQ_NOTI = 33;

	/**
	 * menu is the drawer panel. Every isDrawerOpen, openDrawer and closeDrawer call in this class
	 * passes it, so it must be a drawer child of drawerLayout in the layout.
	 */
	LinearLayout menu, content;
	ImageButton menu_button;
	/**
	 * Drawer rows are kept as fields only to register the listener. onClick matches them by view
	 * id, and only while the drawer is open.
	 */
	LinearLayout p1_Notice, p2_Delivery, p3_Invite, p4_Question,
					p5_SNS, p8_Event;
	/**
	 * The cart row in the drawer; it differs from cart_button, which has its own listener and
	 * works whether or not the drawer is open.
	 */
	RelativeLayout p10_Cart;

	/**
	 * Set by the first back press on a non-editor page. A second press while it is still true
	 * exits. mHandler clears it 2000 ms after the first press.
	 */
	private boolean mFlag = false;
	/**
	 * Set when the cancel-editing confirm is shown on a pcms page. While it is true, a further
	 * back press skips the dialog and rewinds WebView history at once. The 1000 ms message from
	 * mHandler clears it.
	 */
	private boolean mPgmFlag = false;
	/**
	 * Created in onCreate. Any message with what == 0 clears both mFlag and mPgmFlag, which ends
	 * the double-press window that onBackPressed opened.
	 */
	private Handler mHandler;
	/**
	 * Set in onActivityResult just before a recall login or signup. The next loadUrl resets it
	 * and, for that one load, skips appending post_data, so post_data stays saved for a later
	 * load.
	 */
	private boolean mRecall = false;
	/**
	 * Taken from the "fromcart" extra. When true, leaving a pcms editor page opens CartActivity
	 * and finishes this activity instead of rewinding WebView history, and the flag is then
	 * cleared.
	 */
	private boolean m_bFromCart = false;
	ImageView fenralix_logo;

	private DrawerLayout mDrawerLayout;
	/**
	 * layoutMenuLoginBefore and layoutMenuLoginAfter are containers that onResume, the drawer
	 * logout path and logout() toggle between visible and gone. The remaining rows are clickable
	 * entries handled in onClick.
	 */
	LinearLayout layoutMenuNormalLogin;
	LinearLayout layoutMenuNaverLogin;
	LinearLayout layoutMenuSignup;
	LinearLayout layoutMenuLoginBefore;
	LinearLayout layoutMenuLoginAfter;
	LinearLayout layoutMenuAccountManage;
	LinearLayout layoutMenuLogout;

	WebView webview;
	/**
	 * Holds the WebView's pending file-chooser callback between onShowFileChooser and the
	 * REQ_FILE_CHOOSE result in onActivityResult. Only one chooser can be pending, because a new
	 * request overwrites the field.
	 */
	ValueCallback mFilePathCallback;
	/**
	 * Header bar. It is hidden while a directly loaded LoadingUrl or the pcms editor start page is
	 * showing, and onProgressChanged shows it again for other pages.
	 */
	RelativeLayout rlMainToolBar;

	String productCode = "";
	int mType = 0;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// If GlobalConst.ROOT_DIR still equals the bare external-storage root, the app paths are
		// not set up yet. initPath and initStorage run first. If ROOT_DIR is unchanged after that,
		// an alert reports that the root path could not be found.
		if (GlobalConst.ROOT_DIR
				.equals(Environment.getExternalStorageDirectory()
						.getAbsolutePath())) {
			GlobalConst.initPath(this);
			GlobalConst.initStorage(this);
			if (GlobalConst.ROOT_DIR.equals(Environment
					.getExternalStorageDirectory().getAbsolutePath())) {
				ShowAlertDialog(GlobalConst.ROOT_DIR + "루트 경로를 찾을수 업습니다.");
			}
		}
		// Every findViewById call below depends on this layout being inflated first.
		setContentView(R.layout.main);

		// For an event deep link, WebViewActivity opens at once with the URL extra and no
		// transition. The home page underneath still loads, and the event screen's result comes
		// back with REQ_EVENT.
		if(getIntent().getBooleanExtra("FROM_EVENT_WEB", false)) {
			Intent intent = new Intent(MainHomeActivity.this, WebViewActivity.class);
			intent.putExtra("TITLE", "이벤트");
			intent.putExtra("URL", getIntent().getStringExtra("URL"));
			intent.putExtra("ISROOT", true);
			startActivityForResult(intent, REQ_EVENT);
			overridePendingTransition(0, 0);
		}

		// The "Where" extra defaults to 1 (MENU_PHOTOBOOK). It is used only when no usable
		// LoadingUrl is passed.
		int nMenu = getIntent().getIntExtra("Where", 1);

		menu = (LinearLayout) findViewById(R.id.menu);
		menu.setVisibility(View.VISIBLE);
		content = (LinearLayout) findViewById(R.id.content);

		menu_button = (ImageButton) findViewById(R.id.menu_button);
		menu_button.setOnClickListener(this);

		p1_Notice = (LinearLayout) findViewById(R.id.p1_Notice);
		p1_Notice.setOnClickListener(this);
		p2_Delivery = (LinearLayout) findViewById(R.id.p2_Delivery);
		p2_Delivery.setOnClickListener(this);
		p3_Invite = (LinearLayout) findViewById(R.id.p3_Invite);
		p3_Invite.setOnClickListener(this);
		p4_Question = (LinearLayout) findViewById(R.id.p4_Question);
		p4_Question.setOnClickListener(this);
		p5_SNS = (LinearLayout) findViewById(R.id.p5_SNS);
		p5_SNS.setOnClickListener(this);
		p8_Event = (LinearLayout) findViewById(R.id.p8_Event);
		p8_Event.setOnClickListener(this);
		p10_Cart = (RelativeLayout) findViewById(R.id.p10_Cart);
		p10_Cart.setOnClickListener(this);
		// The review and coupon rows are not kept in fields. onClick recognises them by id alone.
		findViewById(R.id.p12_ReviewWrite).setOnClickListener(this);

		findViewById(R.id.p13_Coupon).setOnClickListener(this);

		mDrawerLayout = (DrawerLayout) findViewById(R.id.drawerLayout);

		// Each login-related row is both stored and given this activity as its click listener.
		// onClick still acts on them only while the drawer is open.
		layoutMenuNormalLogin = (LinearLayout)findViewById(R.id.layoutMenuCommonLogin);
		findViewById(R.id.layoutMenuCommonLogin).setOnClickListener(this);
		layoutMenuNaverLogin = (LinearLayout)findViewById(R.id.layoutMenuNaverLogin);
		findViewById(R.id.layoutMenuNaverLogin).setOnClickListener(this);
		layoutMenuSignup = (LinearLayout)findViewById(R.id.layoutMenuSignup);
		findViewById(R.id.layoutMenuSignup).setOnClickListener(this);
		layoutMenuLoginBefore = (LinearLayout)findViewById(R.id.layoutMenuLoginBefore);
		layoutMenuLoginAfter = (LinearLayout)findViewById(R.id.layoutMenuLoginAfter);
		layoutMenuAccountManage = (LinearLayout)findViewById(R.id.layoutMenuAccountManage);
		findViewById(R.id.layoutMenuAccountManage).setOnClickListener(this);
		layoutMenuLogout = (LinearLayout)findViewById(R.id.layoutMenuLogout);
		findViewById(R.id.layoutMenuLogout).setOnClickListener(this);

		rlMainToolBar = (RelativeLayout)findViewById(R.id.rl_main_toolbar);

		// Returning false declines every drag event delivered to the drawer layout.
		mDrawerLayout.setOnDragListener(new View.OnDragListener() {
			@Override
			public boolean onDrag(View view, DragEvent dragEvent) {
				return false;
			}
		});

		// A logo tap reloads the main page. onClick tests the logo id before its drawer check, so
		// this works with the drawer open or closed.
		fenralix_logo = (ImageView)findViewById(R.id.fenralix_logo);
		fenralix_logo.setOnClickListener(this);

		// Unlike the drawer's p10_Cart row, this button has its own listener and opens the cart
		// regardless of drawer state.
		findViewById(R.id.cart_button).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				Intent intent = new Intent(MainHomeActivity.this, CartActivity.class);
				startActivity(intent);
			}
		});

		// Builds the event-list URL from preferences and opens it in WebViewActivity for a
		// REQ_EVENT result. The callFenralixAppMsg "event" code, the "event_list" code in
		// getClickData and the p8_Event row use the same pattern.
		findViewById(R.id.event_button).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(MainHomeActivity.this, WebViewActivity.class);
				intent.putExtra("TITLE", "이벤트");
				String url = Utils.getServer(MainHomeActivity.this) + "/service/event/list.s2.asp?login_id=";
				SharedPreferences savedPref = getSharedPreferences("fenralix_photo", Context.MODE_PRIVATE);
				// login_id is filled only when the user is logged in or is a guest and a user id
				// is saved. Otherwise the parameter is sent empty. Values are Uri.encode-d, so an
				// id such as "a b&c" goes out as "a%20b%26c" and cannot break the query.
				if((savedPref.getBoolean("loginstatus", false) || savedPref.getString("guest", "0").equals("1")) && !savedPref.getString("autologin_userid", "").equals("")) {
					url += Uri.encode(savedPref.getString("autologin_userid", ""));
				}
				// The version name is appended as is, while every preference value after it is
				// encoded.
				url += "&version=" + GlobalConst.APP_VERSION_NAME;
				url += "&sns_site=" + Uri.encode(savedPref.getString("user_sns_site", ""));
				url += "&sns_id=" + Uri.encode(savedPref.getString("user_sns_id", ""));
				url += "&sns_key=" + Uri.encode(savedPref.getString("user_sns_key", ""));
				// frkey is appended even when friend_invitation is empty, so the parameter is
				// present on every event request.
				url += "&frkey=" + Uri.encode(savedPref.getString("friend_invitation", ""));

				intent.putExtra("URL", url);
				intent.putExtra("ISROOT", true);
				startActivityForResult(intent, REQ_EVENT);
				overridePendingTransition(0, 0);
			}
		});

		webview = (WebView)findViewById(R.id.webView);

        // JavaScript must be on for the page to call the javascriptAccessor bridge and for the
        // javascript: URLs that Callback lets through.
        webview.getSettings().setJavaScriptEnabled(true);
		webview.getSettings().setDefaultTextEncodingName("utf-8");
		webview.getSettings().setTextZoom(100);
		webview.getSettings().setPluginState(WebSettings.PluginState.ON);
		webview.getSettings().setLoadsImagesAutomatically(true);
		// File access is turned off here and, from Jelly Bean on, for file-URL pages too, so pages
		// in this view cannot read local files through file: URLs.
		webview.getSettings().setAllowFileAccess(false);
		webview.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
		webview.getSettings().setSupportMultipleWindows(true);

		// Page script sees JavascriptAccessor as window.javascriptAccessor. Its annotated methods
		// run on the WebView's JavaScript bridge thread, not the UI thread.
		webview.addJavascriptInterface(new JavascriptAccessor(), "javascriptAccessor");
        // Callback decides, for each navigation, whether it stays in this WebView, goes to an
        // external app or opens in the browser.
        webview.setWebViewClient(new Callback());
		webview.getSettings().setSaveFormData(false);
		webview.getSettings().setDomStorageEnabled(true); // DOM(Document Object Model)저장소에 액세스
		webview.getSettings().setGeolocationEnabled(true); // 지오 로케이션 API지원을 활성화 또는 비활성화
		// setAllowFileAccessFromFileURLs and setAllowUniversalAccessFromFileURLs exist only from
		// API 16, hence the version guard.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
			webview.getSettings().setAllowFileAccessFromFileURLs(false);
			webview.getSettings().setAllowUniversalAccessFromFileURLs(false);
		}

		webview.setWebChromeClient(new WebChromeClient(){
			// Confirms every beforeunload prompt without showing a dialog, so pages that register
			// that handler still navigate away at once.
			public boolean onJsBeforeUnload(WebView view, String url, String message, JsResult result) {
				result.confirm();
				return true;
			}

			// For Android  >= 5.0
			@Override
			public boolean onShowFileChooser(WebView webView,
											 ValueCallback filePathCallback,
											 FileChooserParams fileChooserParams) {
				// Saves the WebView callback and asks the system for an openable image through
				// ACTION_GET_CONTENT. Returning true tells the WebView that the app will deliver
				// the result later through mFilePathCallback in onActivityResult.
				mFilePathCallback = filePathCallback;
				Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
				intent.addCategory(Intent.CATEGORY_OPENABLE);
				intent.setType("image/*");
				startActivityForResult(intent, REQ_FILE_CHOOSE);
				return true;
			}

			public void onProgressChanged(WebView view, int progress) {
				// Runs on every progress update, so the toolbar follows the page being loaded:
				// hidden while the URL contains the pcms startup path, visible on any other page.
				if(view.getUrl().contains("service_s7/pcms/pcms_GAK2_startup.asp")) {
					rlMainToolBar.setVisibility(View.GONE);
				} else {
					rlMainToolBar.setVisibility(View.VISIBLE);
				}

				super.onProgressChanged(view, progress);
			}
		});
		webview.setVerticalScrollBarEnabled(false);
		webview.setHorizontalScrollBarEnabled(false);
		webview.setVerticalScrollbarOverlay(false);
		webview.setHorizontalScrollbarOverlay(false);

		Intent lIntent = getIntent();
		// A LoadingUrl extra is honoured only if isServerUrl accepts it. It is then loaded exactly
		// as given, without loadUrl's login and SNS parameters, and with the toolbar hidden. Any
		// other value, including an off-server host, falls back to loadUrl(nMenu).
		String lUrl = lIntent.getStringExtra("LoadingUrl");
		// fromcart marks an editor session opened from the cart. Back navigation and the
		// pcms_close code use it to return there.
		m_bFromCart = getIntent().getBooleanExtra("fromcart", false);
		if(lUrl != null && !lUrl.equals("") && isServerUrl(lUrl)) {
			rlMainToolBar.setVisibility(View.GONE);
			webview.loadUrl(lUrl);
		}
		else
			loadUrl(nMenu);

		int nTab = getIntent().getIntExtra("MAIN_TAB", 0);

		// The handler is bound to the main thread's looper, since onCreate runs there. The delayed
		// messages from onBackPressed therefore reset the flags on the same thread that reads
		// them.
		mHandler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				if(msg.what == 0) {
					mFlag = false;
					mPgmFlag = false;
					Log.d("", "handleMessage mFlag : "+mFlag);
				}
			}
		};

		String gcm_reg_id = getSharedPreferences("fenralix_photo", Context.MODE_PRIVATE).getString("gcm_reg_id", "");
		// A Firebase instance-id token is requested only while gcm_reg_id is empty. On failure the
		// method logs and returns, leaving the preference empty, so the next onCreate asks again.
		if (gcm_reg_id.equals(""))
		{
			FirebaseInstanceId.getInstance().getInstanceId()
				.addOnCompleteListener(new OnCompleteListener<InstanceIdResult>() {
					@Override
					public void onComplete(Task<InstanceIdResult> task) {
						if (!task.isSuccessful()) {
							Log.w(TAG, "getInstanceId failed", task.getException());
							return;
						}
						// Get new Instance ID token
						SharedPreferences savePref = getSharedPreferences("fenralix_photo", Context.MODE_PRIVATE);
						String deviceToken = task.getResult().getToken();
						Log.w("Firebase token: ", "received");
						SharedPreferences.Editor edittor = savePref.edit();
						edittor.putString("gcm_reg_id", deviceToken);
						// commit writes the token synchronously. Later onCreate calls then find
						// gcm_reg_id set and skip the request.
						edittor.commit();
					}
				});
		}


		// Loads the gallery off the main thread through the inherited loadGallery. Nothing is done
		// with the result here.
		new TaskInitGalleryProcess().execute();

		// Runs after the home page load has been started. goActivity's own launches are delayed by
		// 500 ms on top of that.
		goActivity();

	}

	@Override
	public void onResume() {
		super.onResume();
		// For members (not guests), the login state recorded when the main page was last built is
		// compared with the current loginstatus. Example: the page was built logged in and the
		// user then logged out in another screen, so true differs from false and the page is
		// rebuilt with an empty login_id.
		SharedPreferences savedPref = getSharedPreferences("fenralix_photo", Context.MODE_PRIVATE);

		if (!savedPref.getString("guest", "0").equals("1")) {
			boolean bIsMainLogin = Utils.getLoginStateInMainPage(this);
			boolean bLoginState = savedPref.getBoolean("loginstatus", false);
			if (bIsMainLogin != bLoginState) {
				loadUrl(MainHomeActivity.MENU_PHOTOBOOK);
			}
		}

		// The guest test comes first, so a guest whose loginstatus is also true still sees the
		// guest greeting. A logged-in member sees their saved user id, and everyone else sees the
		// sign-in prompt.
		if (savedPref.getString("guest", "0").equals("1")) {
			layoutMenuLoginBefore.setVisibility(View.VISIBLE);
			layoutMenuLoginAfter.setVisibility(View.GONE);
			((TextView)findViewById(R.id.txtLoginAlert)).setText("비회원으로 이용중입니다.");
		} else if (savedPref.getBoolean("loginstatus", false)) {
			layoutMenuLoginBefore.setVisibility(View.GONE);
			layoutMenuLoginAfter.setVisibility(View.VISIBLE);
			((TextView)findViewById(R.id.txtLoginAlert)).setText(savedPref.getString("autologin_userid", "")+"님 안녕하세요!");
		} else {
			layoutMenuLoginBefore.setVisibility(View.VISIBLE);
			layoutMenuLoginAfter.setVisibility(View.GONE);
			((TextView)findViewById(R.id.txtLoginAlert)).setText("로그인하고 다양한 서비스를 이용해보세요.");
		}

		showCartCnt();
	}

	@Override
	public void onStart() {
		super.onStart();
	}

	private boolean isServerUrl(String url) {
		Uri uri = Uri.parse(url);
		String scheme = uri.getScheme();
		String serverHost = Uri.parse(Utils.getServer(this)).getHost();
		return serverHost != null && serverHost.equalsIgnoreCase(uri.getHost())
				&& ("http".equalsIgnoreCase(scheme) || "https".equalsIgnoreCase(scheme));
	}

	/**
	 * Builds the home URL for a menu id and loads it. It starts from main_s38.asp with login_id
	 * and records through setLoginStateInMainPage whether login_id was filled, which onResume
	 * compares later. The menu id either appends page_content or replaces the URL. Every id except
	 * MENU_NEWPHOTOBOOK then appends version, SNS fields, app_alarm_flag, an optional go_activity,
	 * frkey and a one-time post_data, and posts the load to the WebView.
	 */
	private void loadUrl(int menuId) {
		String url = Utils.getServer(this) + "/service/menu/main/main_s38.asp?login_id=";
		SharedPreferences savedPref = getSharedPreferences("fenralix_photo", Context.MODE_PRIVATE);
		String dicabookUrl = Utils.getServer(this) + "/service/menu/kidsbook.asp?login_id=";
		// Guests get login_id too, taken from autologin_userid, which may be an empty string.
		if (savedPref.getBoolean("loginstatus", false) || savedPref.getString("guest", "0").equals("1")) {
			url += Uri.encode(savedPref.getString("autologin_userid", ""));
			dicabookUrl += Uri.encode(savedPref.getString("autologin_userid", ""));
			Utils.setLoginStateInMainPage(this, true);

		} else
			Utils.setLoginStateInMainPage(this, false);

		// 메뉴 버튼을 통해서 페이지 넘어갈때..
		if (menuId == MENU_PHOTOBOOK) {
			// Example: user "user1" logged in with MENU_PHOTOBOOK gives
			// ".../main_s38.asp?login_id=user1&page_content=book_main", followed by the shared
			// parameters appended below.
			url += "&page_content=book_main";
		} else if (menuId == MENU_PHOTOPRINT) {
			url += "&page_content=photo_main";
		} else if (menuId == MENU_CALENDAR) {
			url += "&page_content=calendar_main";
		} else if (menuId == MENU_FRAMECASE) {
			url += "&page_content=phone_case_main";
		} else if (menuId == MENU_MAINPAGE) {
			// MENU_MAINPAGE and MENU_EVENTLIST replace the whole URL with a different server path,
			// which drops the login_id built above.
			url = Utils.getServer(this) + "/service/menu/main.asp";
		} else if (menuId == MENU_PHOTOPACK) {
			url += "&page_content=photopack_main";
		} else if (menuId == MENU_EVENTLIST) {
			url = Utils.getServer(this) + "/service/event/list.s2.asp";
		} else if (menuId == MENU_METALFRAME) {
			url += "&page_content=metalframe_main";
		} else if (menuId == MENU_PHOTOFRAME) {
			url += "&page_content=photoframe_main";
		} else if (menuId == MENU_DICABOOK) {
			
		} else if (menuId == MENU_KIDSBOOK) {
			// MENU_KIDSBOOK and MENU_OUTPUT both load kidsbook.asp, with the same login_id rule as
			// the main page.
			url = dicabookUrl;
		} else if (menuId == MENU_OUTPUT) {
			url = dicabookUrl;
		}  else if (menuId == MENU_NEWPHOTOBOOK) {
			// The deep-link path loads immediately and returns before the shared query parameters.
			// frkey_go_activity is appended unencoded. go_activity and frkey_go_activity are
			// cleared first, so later loadUrl calls stop appending go_activity and a repeated
			// goActivity finds nothing to do.
			String deeplinkApiCall = Utils.getServer(this) + "/include/class/deep.link.asp?go_activity=menu";
			url = deeplinkApiCall + "&frkey=" + savedPref.getString("frkey_go_activity", "");

			SharedPreferences.Editor editor = savedPref.edit();
			editor.putString("go_activity", "");
			editor.putString("frkey_go_activity", "");
			editor.commit();
			webview.scrollTo(0, 0);
			webview.loadUrl(url);
			return;
		}

		String serviceApp = "&version=" + GlobalConst.APP_VERSION_NAME;
		serviceApp += "&sns_site=" + Uri.encode(savedPref.getString("user_sns_site", ""));
		serviceApp += "&sns_id="   + Uri.encode(savedPref.getString("user_sns_id", ""));
		serviceApp += "&sns_key="  + Uri.encode(savedPref.getString("user_sns_key", ""));

		// Reports whether app notifications are allowed at the system level, as app_alarm_flag 1
		// or 0. Returning from the notification settings screen (REQ_NOTI) calls loadUrl again, so
		// the page sees the updated flag.
		Boolean flag = NotificationManagerCompat.from(this).areNotificationsEnabled();
		if (flag) {
			serviceApp += "&app_alarm_flag=1";
		} else {
			serviceApp += "&app_alarm_flag=0";
		}

		url += serviceApp;

		// go_activity is appended raw on every load for as long as it stays saved. The
		// MENU_NEWPHOTOBOOK branch clears it.
		if (!savedPref.getString("go_activity", "").isEmpty()) {
			url += "&go_activity=" + savedPref.getString("go_activity", "");
		}

		// friend_url is the URL that actually loads. It adds the encoded friend key to everything
		// built so far.
		String friend_url = url + "&frkey=" + Uri.encode(savedPref.getString("friend_invitation", ""));

		// post_data is sent once: it is read, cleared with commit and appended raw after "&".
		// Example: saved "a=1&b=2" gives "...&frkey=K&a=1&b=2". If mRecall is set, it is reset
		// instead and post_data waits for the next load.
		if(mRecall) {
			mRecall = false;
		} else if(!savedPref.getString("post_data", "").isEmpty()) {
			String postData = savedPref.getString("post_data", "");
			SharedPreferences.Editor editor = savedPref.edit();
			editor.putString("post_data", "");
			editor.commit();
			friend_url += "&" + postData;
		}

		webview.scrollTo(0, 0);
		final String target = friend_url;
		// Posting moves the load onto the UI thread. This matters because callFenralixAppMsg calls
		// loadUrl from the JavaScript bridge thread.
		webview.post(new Runnable() {
			@Override
			public void run() {
				webview.loadUrl(target);
			}
		});
    }

	@SuppressWarnings("unused")
	private class JavascriptAccessor {
		@JavascriptInterface
		public void getClickData2(final String url) {

			Log.v(TAG, url);
			String fullUrl = url;
			if(!url.startsWith("http://") && !url.startsWith("https://")) {
				fullUrl = "https://" + url;
			}

			Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(fullUrl));
			startActivity(i);
		}

		@JavascriptInterface
		public void callFenralixAppMsg(final String Code, final String Data) {
			SharedPreferences sharedPref = getSharedPreferences("fenralix_photo", Context.MODE_PRIVATE);
			SharedPreferences.Editor edittor = sharedPref.edit();
			// The write happens before the code is checked, so post_data is replaced even for
			// codes that do nothing else.
			edittor.putString("post_data", Data);
			edittor.commit();

			if(Code.equals("main")) {
				// loadUrl(1) is MENU_PHOTOBOOK. Unless mRecall is set, it appends and clears the
				// post_data just saved.
				loadUrl(1);
			} else if(Code.equals("event")) {
				Intent intent = new Intent(MainHomeActivity.this, WebViewActivity.class);
				intent.putExtra("TITLE", "이벤트");
				String url = Utils.getServer(MainHomeActivity.this) + "/service/event/list.s2.asp?login_id=";
				SharedPreferences savedPref = getSharedPreferences("fenralix_photo", Context.MODE_PRIVATE);
				if((savedPref.getBoolean("loginstatus", false) || savedPref.getString("guest", "0").equals("1")) && !savedPref.getString("autologin_userid", "").equals("")) {
					url += Uri.encode(savedPref.getString("autologin_userid", ""));
				}

				url += "&sns_site=" + Uri.encode(savedPref.getString("user_sns_site", ""));
				url += "&sns_key=" + Uri.encode(savedPref.getString("user_sns_key", ""));
				url += "&frkey=" + Uri.encode(savedPref.getString("friend_invitation", ""));
				// The same editor that wrote post_data clears it here after appending it, so the
				// event page consumes it and the home page does not.
				if(!sharedPref.getString("post_data", "").isEmpty()) {
					String postData = sharedPref.getString("post_data", "");
					url += "&" + postData;

					edittor.putString("post_data", "");
					edittor.commit();
				}

				intent.putExtra("URL", url);
				intent.putExtra("ISROOT", true);
				intent.putExtra("FROM_EVENT_WEB", true);
				startActivityForResult(intent, REQ_EVENT);
			} else if(Code.equals("member_login")) {
				logout();
				Intent intent = new Intent(MainHomeActivity.this, LoginActivity.class);
				intent.putExtra("reqresult", true);
				startActivityForResult(intent, REQ_LOGIN);
				overridePendingTransition(0, 0);
			} else if(Code.equals("member_regist")) {
				// Signup is LoginActivity with Where = 3, started without a result, the same as
				// the drawer's signup row.
				logout();
				Intent intent = new Intent(MainHomeActivity.this, LoginActivity.class);
				intent.putExtra("Where", 3);
				startActivity(intent);
				overridePendingTransition(0, 0);
			} else if(Code.equals("kakao_plus_friend")) {
				try {
					// KakaoException from either Kakao call is shown as a long toast with the
					// exception message.
					PlusFriendService.getInstance().addFriend(MainHomeActivity.this, Data);
				} catch (KakaoException e) {
					Toast.makeText(getApplicationContext(), e.getMessage(), Toast.LENGTH_LONG).show();
				}
			} else if(Code.equals("kakao_chatting")) {
				try {
					PlusFriendService.getInstance().chat(MainHomeActivity.this, Data);
				} catch (KakaoException e) {
					Toast.makeText(getApplicationContext(), e.getMessage(), Toast.LENGTH_LONG).show();
				}
			}
		}

		@JavascriptInterface
		public void getClickData(final String strMenuId) {

			Log.v(TAG, strMenuId);
			// Any code containing "makebook", or one of the listed book_make names, opens the
			// photobook editor. Example: "book_make_soft_6x8" gives Product 7, and
			// "makebook_8x8^H..." gives Product 3. A makebook code that matches no inner test
			// starts the editor with no Product extra.
			if(strMenuId.contains("makebook") || strMenuId.equals("book_make_soft_5x7") || strMenuId.equals("book_make_soft_6x6") || strMenuId.equals("book_make_hard_6x6") || strMenuId.equals("book_make_soft_6x8") || strMenuId.equals("book_make_hard_6x8") || strMenuId.equals("book_make_soft_8x8") || strMenuId.equals("book_make_hard_8x8") || strMenuId.equals("book_make_soft_8x11") || strMenuId.equals("book_make_hard_8x11") || strMenuId.equals("book_make_hard_10x10") || strMenuId.equals("book_make_hard_12x12")) {
				Intent intent = new Intent(MainHomeActivity.this, PhotoBookDesignSelectActivity.class);
				if(strMenuId.equals("book_make") || strMenuId.equals("book_make_hard_8x8") || strMenuId.contains("makebook_8x8^H")) {
					intent.putExtra("Product", 3);
				} else if(strMenuId.equals("book_make_soft_8x8") || strMenuId.contains("makebook_8x8^S")) {
					intent.putExtra("Product", 9);
				} else if(strMenuId.equals("book_make_hard_6x8") || strMenuId.contains("makebook_6x8^H")) {
					intent.putExtra("Product", 2);
				} else if(strMenuId.equals("book_make_soft_6x8") || strMenuId.contains("makebook_6x8^S")) {
					intent.putExtra("Product", 7);
				} else if( strMenuId.contains("makebook_6x6^H") || strMenuId.equals("book_make_hard_6x6") ) {
					intent.putExtra("Product", 6);
				} else if( strMenuId.equals("book_make_soft_6x6") || strMenuId.contains("makebook_6x6^S") ) {
					intent.putExtra("Product", 4);
				} else if( strMenuId.contains("makebook_8x11^H") || strMenuId.equals("book_make_hard_8x11") ) {
					intent.putExtra("Product", 10);
				} else if( strMenuId.contains("makebook_8x11^S") || strMenuId.equals("book_make_soft_8x11") ) {
					intent.putExtra("Product", 11);
				} else if( strMenuId.contains("makebook_10x10^H") || strMenuId.equals("book_make_hard_10x10") ) {
					intent.putExtra("Product", 5);
				} else if( strMenuId.contains("makebook_12x12^H") || strMenuId.equals("book_make_hard_12x12") ) {
					intent.putExtra("Product", 8);
				} else if( strMenuId.contains("makebook_5x7^S") || strMenuId.equals("book_make_soft_5x7") ) {
					intent.putExtra("Product", 1);
				}

				// Product_Name carries the raw code, including any ^-separated suffix, to the
				// editor.
				intent.putExtra("Product_Name", strMenuId);

				startActivity(intent);

				PhotoImageContents.selectedThumbIds.clear();

			}else if(strMenuId.equals("ai_photobook_make")) {
				// The AI photobook always starts with Product 3.
				Intent intent = new Intent(MainHomeActivity.this, AiroDesignSelectActivity.class);
				intent.putExtra("Product", 3);
				startActivity(intent);

				PhotoImageContents.selectedThumbIds.clear();

			} else if(strMenuId.contains("makeprobook")) {
				// Pro books default to Product 22: "makeprobook_12x12" gives 23, and
				// "makeprobook_14x11" or any other suffix gives 22. OptionCode passes the full
				// code along.
				Intent intent = new Intent(MainHomeActivity.this, DicaBookDesignSelectActivity.class);
				int nProduct = 22;
				switch (strMenuId) {
					case "makeprobook_12x12":
						nProduct = 23;
						break;
					case "makeprobook_14x11":
						nProduct = 22;
						break;
					default:
						break;
				}
				intent.putExtra("Product", nProduct);
				intent.putExtra("OptionCode", strMenuId);
				startActivity(intent);

				PhotoImageContents.selectedThumbIds.clear();

			} else if(strMenuId.equals("dicabook_make_8x8")) {
				// The class is written out in full because two DicaBookDesignSelectActivity
				// classes exist. The imported one is the probook variant used just above.
				Intent intent = new Intent(MainHomeActivity.this, fenralix.app.dicabook.DicaBookDesignSelectActivity.class);
				intent.putExtra("Product", 1);
				startActivity(intent);

				PhotoImageContents.selectedThumbIds.clear();

			} else if(strMenuId.contains("simplebook_make")) {
				// Simple books default to Product 18: A4 gives 21, 5x7 gives 19, B5 gives 20, and
				// any other suffix keeps 18.
				Intent intent = new Intent(MainHomeActivity.this, fenralix.app.dicabook.simplebook.DicaBookDesignSelectActivity.class);
				int nProduct = 18;
				switch (strMenuId) {
					case "simplebook_make_A4":
						nProduct = 21;
						break;
					case "simplebook_make_5x7":
						nProduct = 19;
						break;
					case "simplebook_make_B5":
						nProduct = 20;
						break;
					default:
						break;
				}
				intent.putExtra("Product", nProduct);
				intent.putExtra("OptionCode", strMenuId);
				startActivity(intent);

				PhotoImageContents.selectedThumbIds.clear();

			} else if(strMenuId.equals("dicabook_make_6x6")) {
				Intent intent = new Intent(MainHomeActivity.this, fenralix.app.dicabook.DicaBookDesignSelectActivity.class);
				intent.putExtra("Product", 3);
				startActivity(intent);

				PhotoImageContents.selectedThumbIds.clear();

			} else if(strMenuId.equals("dicabook_make_7x5")) {
				Intent intent = new Intent(MainHomeActivity.this, fenralix.app.dicabook.DicaBookDesignSelectActivity.class);
				intent.putExtra("Product", 7);
				startActivity(intent);

				PhotoImageContents.selectedThumbIds.clear();

			} else if(strMenuId.equals("dicabook_make_10x8")) {
				Intent intent = new Intent(MainHomeActivity.this, fenralix.app.dicabook.DicaBookDesignSelectActivity.class);
				intent.putExtra("Product", 9);
				startActivity(intent);

				PhotoImageContents.selectedThumbIds.clear();

			} else if(strMenuId.equals("dicabook_make_10x10")) {
				Intent intent = new Intent(MainHomeActivity.this, fenralix.app.dicabook.DicaBookDesignSelectActivity.class);
				intent.putExtra("Product", 11);
				startActivity(intent);

				PhotoImageContents.selectedThumbIds.clear();

			} else if(strMenuId.equals("kidsbook_make_hard_8x8") || strMenuId.equals("kidsbook_make_soft_8x8")) {

				Boolean lKidsInstalled = GlobalFunction.appInstalledOrNot(MainHomeActivity.this, "com.samsungcard.kids");
				SharedPreferences savedPref = getSharedPreferences("fenralix_photo", Context.MODE_PRIVATE);
				String lKidsgomKey = savedPref.getString("kidsgomkey", "");
				// Without a stored kidsgomkey, an alert explains that no kids-app entries exist,
				// and nothing launches. Hard and soft 8x8 then map to Product 1 and Product 2.
				if (lKidsgomKey.equals(""))
				{
					AlertDlg _Dlg = new AlertDlg(MainHomeActivity.this, "키즈곰곰앱으로 참여한 내역이 없습니다.\n\n키즈곰곰앱으로 아이의 생각을 기록하신후\n다시 참가해주세요.");
					_Dlg.show();
					return;
				}

				if(strMenuId.equals("kidsbook_make_hard_8x8")) {
					Intent intent = new Intent(MainHomeActivity.this, KidsBookDesignSelectActivity.class);
					intent.putExtra("Product", 1);
					startActivity(intent);

					PhotoImageContents.selectedThumbIds.clear();

				} else if(strMenuId.equals("kidsbook_make_soft_8x8")) {
					Intent intent = new Intent(MainHomeActivity.this, KidsBookDesignSelectActivity.class);
					intent.putExtra("Product", 2);
					startActivity(intent);

					PhotoImageContents.selectedThumbIds.clear();

				}

			} else if(strMenuId.equals("photo_make_3x4") || strMenuId.equals("photo_make_3x5") || strMenuId.equals("photo_make_4x6") || strMenuId.equals("photo_make_d4") || strMenuId.equals("photo_make_5x7") || strMenuId.equals("photo_make_6x8") || strMenuId.equals("photo_make_8x10") || strMenuId.equals("photo_make_a4") || strMenuId.equals("photo_make_10x14") || strMenuId.equals("photo_make_11x14") || strMenuId.equals("photo_make_12x17")) {
				Intent intent = new Intent(MainHomeActivity.this, PhotoSelectMainActivity.class);
				CartInfo info = new CartInfo();

				if(strMenuId.equals("photo_make") || strMenuId.equals("photo_make_3x4")) {
					intent.putExtra("PRINT_SIZE", 0);
				} else if(strMenuId.equals("photo_make_3x5"))
					intent.putExtra("PRINT_SIZE", 1);
				else if(strMenuId.equals("photo_make_4x6"))
					intent.putExtra("PRINT_SIZE", 3);
				else if(strMenuId.equals("photo_make_d4"))
					intent.putExtra("PRINT_SIZE", 2);
				else if(strMenuId.equals("photo_make_5x7"))
					intent.putExtra("PRINT_SIZE", 4);
				else if(strMenuId.equals("photo_make_6x8"))
					intent.putExtra("PRINT_SIZE", 5);
				else if(strMenuId.equals("photo_make_8x10"))
					intent.putExtra("PRINT_SIZE", 6);
				else if(strMenuId.equals("photo_make_a4"))
					intent.putExtra("PRINT_SIZE", 10);
				else if(strMenuId.equals("photo_make_10x14"))
					intent.putExtra("PRINT_SIZE", 7);
				else if(strMenuId.equals("photo_make_11x14"))
					intent.putExtra("PRINT_SIZE", 8);
				else if(strMenuId.equals("photo_make_12x17"))
					intent.putExtra("PRINT_SIZE", 9);

				intent.putExtra("PRINT_INFO", info);

				PhotoImageContents.selectedThumbIds.clear();
				startActivity(intent);
			} else if(strMenuId.equals("identi_make")) {
				// ID photos follow the update-gate pattern: isUpdateAvailable is called directly
				// on the calling thread, and when it is true the update dialog is shown. The
				// editor opens from the dismiss listener only if mIsDirty is set, so cancelling
				// the update opens nothing. The wallet, polaroid, square and division branches
				// below repeat this with their own XML, dialog and activity classes.
				if(PrintIDServerXML.isUpdateAvailable(MainHomeActivity.this)) {
					DlgPrintIDUpdate updateDlg = new DlgPrintIDUpdate(MainHomeActivity.this);
					updateDlg.show();
					updateDlg.setOnDismissListener(new DialogInterface.OnDismissListener() {
						@Override
						public void onDismiss(DialogInterface arg0) {
							if(((DlgPrintIDUpdate)arg0).mIsDirty) {
								Intent intent = new Intent(MainHomeActivity.this, ProductIDSelectActivity.class);
								startActivity(intent);
								PhotoImageContents.selectedThumbIds.clear();
							}
						}
					});

				} else {
					Intent intent = new Intent(MainHomeActivity.this, ProductIDSelectActivity.class);
					startActivity(intent);
					PhotoImageContents.selectedThumbIds.clear();
				}
			} else if(strMenuId.equals("designid_make")) {
				// Design-ID prints use the same gate, but the availability check is a static
				// method on DlgDesignIdUpdate, not on a ServerXML class.
				if(DlgDesignIdUpdate.isUpdateAvailable(MainHomeActivity.this)) {
					DlgDesignIdUpdate updateDlg = new DlgDesignIdUpdate(MainHomeActivity.this);
					updateDlg.show();
					updateDlg.setOnDismissListener(new DialogInterface.OnDismissListener() {
						@Override
						public void onDismiss(DialogInterface arg0) {
							if(((DlgDesignIdUpdate)arg0).mIsDirty) {
								Intent intent = new Intent(MainHomeActivity.this, DesignIDSelectActivity.class);
								startActivity(intent);
								PhotoImageContents.selectedThumbIds.clear();
							}
						}
					});

				} else {
					Intent intent = new Intent(MainHomeActivity.this, DesignIDSelectActivity.class);
					startActivity(intent);
					PhotoImageContents.selectedThumbIds.clear();
				}
			} else if(strMenuId.equals("wallet_make")) {
				if(PrintWalletServerXML.isUpdateAvailable(MainHomeActivity.this)) {
					DlgPrintWalletUpdate updateDlg = new DlgPrintWalletUpdate(MainHomeActivity.this);
					updateDlg.show();
					updateDlg.setOnDismissListener(new DialogInterface.OnDismissListener() {
						@Override
						public void onDismiss(DialogInterface arg0) {
							if(((DlgPrintWalletUpdate)arg0).mIsDirty) {
								Intent intent = new Intent(MainHomeActivity.this, ProductWalletSelectActivity.class);
								startActivity(intent);
								PhotoImageContents.selectedThumbIds.clear();
							}
						}
					});

				} else {
					Intent intent = new Intent(MainHomeActivity.this, ProductWalletSelectActivity.class);
					startActivity(intent);
					PhotoImageContents.selectedThumbIds.clear();
				}
			} else if(strMenuId.equals("polaroid_make")) {
				if(PrintPolaroidServerXML.isUpdateAvailable(MainHomeActivity.this)) {
					DlgPrintPolaroidUpdate updateDlg = new DlgPrintPolaroidUpdate(MainHomeActivity.this);
					updateDlg.show();
					updateDlg.setOnDismissListener(new DialogInterface.OnDismissListener() {
						@Override
						public void onDismiss(DialogInterface arg0) {
							if(((DlgPrintPolaroidUpdate)arg0).mIsDirty) {
								Intent intent = new Intent(MainHomeActivity.this, ProductPolaroidSelectActivity.class);
								startActivity(intent);
								PhotoImageContents.selectedThumbIds.clear();
							}
						}
					});

				} else {
					Intent intent = new Intent(MainHomeActivity.this, ProductPolaroidSelectActivity.class);
					startActivity(intent);
					PhotoImageContents.selectedThumbIds.clear();
				}
			} else if(strMenuId.equals("square_make")) {
				if(PrintSquareServerXML.isUpdateAvailable(MainHomeActivity.this)) {
					DlgPrintSquareUpdate updateDlg = new DlgPrintSquareUpdate(MainHomeActivity.this);
					updateDlg.show();
					updateDlg.setOnDismissListener(new DialogInterface.OnDismissListener() {
						@Override
						public void onDismiss(DialogInterface arg0) {
							if(((DlgPrintSquareUpdate)arg0).mIsDirty) {
								Intent intent = new Intent(MainHomeActivity.this, ProductSquareSelectActivity.class);
								startActivity(intent);
								PhotoImageContents.selectedThumbIds.clear();
							}
						}
					});

				} else {
					Intent intent = new Intent(MainHomeActivity.this, ProductSquareSelectActivity.class);
					startActivity(intent);
					PhotoImageContents.selectedThumbIds.clear();
				}
			} else if(strMenuId.equals("division_make")) {
				if(PrintPartitionServerXML.isUpdateAvailable(MainHomeActivity.this)) {
					DlgPrintPartitionUpdate updateDlg = new DlgPrintPartitionUpdate(MainHomeActivity.this);
					updateDlg.show();
					updateDlg.setOnDismissListener(new DialogInterface.OnDismissListener() {
						@Override
						public void onDismiss(DialogInterface arg0) {
							if(((DlgPrintPartitionUpdate)arg0).mIsDirty) {
								Intent intent = new Intent(MainHomeActivity.this, ProductPartitionSelectActivity.class);
								startActivity(intent);
								PhotoImageContents.selectedThumbIds.clear();
							}
						}
					});

				} else {
					Intent intent = new Intent(MainHomeActivity.this, ProductPartitionSelectActivity.class);
					startActivity(intent);
					PhotoImageContents.selectedThumbIds.clear();
				}
			} else if(strMenuId.equals("frame_photo_make") || strMenuId.equals("frame_mat_make")) {

				// Photo frames construct PhotoFrameServerXML in the background and then read its
				// static isUpdate flag in onPostExecute. After a dirty dismiss, the editor still
				// does not open if isUpdate remains true. The code ("frame_photo_make" or
				// "frame_mat_make") is passed as FRAME_TYPE.
				AsyncTask<Void, Void, Void> lTask = new AsyncTask<Void, Void, Void>()
				{
					boolean result = false;
					@Override
					protected Void doInBackground(Void... params) {
						PhotoFrameServerXML xml = new PhotoFrameServerXML(MainHomeActivity.this);
						return null;
					}

					@Override
					protected void onPostExecute(Void param) {
						if(PhotoFrameServerXML.isUpdate) {
							DlgPhotoFrameUpdate updateDlg = new DlgPhotoFrameUpdate(MainHomeActivity.this);
							updateDlg.show();
							updateDlg.setOnDismissListener(new DialogInterface.OnDismissListener() {
								@Override
								public void onDismiss(DialogInterface arg0) {
									if(((DlgPhotoFrameUpdate)arg0).mIsDirty) {
										if (PhotoFrameServerXML.isUpdate)
											return;

										Intent intent = new Intent(MainHomeActivity.this, PhotoFrameMainActivity.class);
										intent.putExtra("FRAME_TYPE", strMenuId);
										PhotoImageContents.selectedThumbIds.clear();
										startActivity(intent);
									}
								}
							});
						} else {
							Intent intent = new Intent(MainHomeActivity.this, PhotoFrameMainActivity.class);
							intent.putExtra("FRAME_TYPE", strMenuId);
							PhotoImageContents.selectedThumbIds.clear();
							startActivity(intent);
						}
					}
				};
				lTask.execute();

			} else if(strMenuId.equals("simple_lineframe_make")) {
				// Line frames share one design activity and differ only by the Product number:
				// simple 1, jumbo 11, mat 21, solid 41, diasec 31 and crystal 51.
				Intent intent = new Intent(MainHomeActivity.this, PhotoFrameDesignSelectActivity.class);
				intent.putExtra("Product", 1);
				startActivity(intent);
				PhotoImageContents.selectedThumbIds.clear();

			}
			else if(strMenuId.equals("jumbo_lineframe_make")) {
				Intent intent = new Intent(MainHomeActivity.this, PhotoFrameDesignSelectActivity.class);
				intent.putExtra("Product", 11);
				startActivity(intent);
				PhotoImageContents.selectedThumbIds.clear();

			}
			else if(strMenuId.equals("mat_lineframe_make")) {
				Intent intent = new Intent(MainHomeActivity.this, PhotoFrameDesignSelectActivity.class);
				intent.putExtra("Product", 21);
				startActivity(intent);
				PhotoImageContents.selectedThumbIds.clear();

			}
			else if(strMenuId.equals("cp_solidframe_make")) {
				Intent intent = new Intent(MainHomeActivity.this, PhotoFrameDesignSelectActivity.class);
				intent.putExtra("Product", 41);
				startActivity(intent);
				PhotoImageContents.selectedThumbIds.clear();

			}
			else if(strMenuId.equals("cp_diasecframe_make")) {
				Intent intent = new Intent(MainHomeActivity.this, PhotoFrameDesignSelectActivity.class);
				intent.putExtra("Product", 31);
				startActivity(intent);
				PhotoImageContents.selectedThumbIds.clear();
			}
			else if(strMenuId.equals("cp_crystalframe_make")) {
				Intent intent = new Intent(MainHomeActivity.this, PhotoFrameDesignSelectActivity.class);
				intent.putExtra("Product", 51);
				startActivity(intent);
				PhotoImageContents.selectedThumbIds.clear();

			} else if(strMenuId.equals("aluminum_make")) {

				// Compares the server version with the aluminum_local_version preference. The
				// product list and initFrame are fetched in the background only when the server
				// version is newer. The preference is saved only after a dirty dismiss. Example:
				// server 5 and local 3 show the dialog, and confirming saves 5, so the next tap
				// finds 5 > 5 false and opens the editor directly. Cancelling leaves 3, and the
				// dialog appears again next time.
				AsyncTask<Void, Void, Void> lTask = new AsyncTask<Void, Void, Void>()
				{
					boolean result = false;
					int serverVersion = 0;
					ArrayList<DesignInfo> arrXmlList = new ArrayList<>();

					@Override
					protected void onPreExecute() {
						super.onPreExecute();
					}

					@Override
					protected Void doInBackground(Void... params) {
						serverVersion = AluminumFrameServerXML.isUpdateAvailable(MainHomeActivity.this);
						if (serverVersion > Utils.readIntPref(MainHomeActivity.this, "aluminum_local_version")) {
							arrXmlList = AluminumFrameServerXML.getProductList(MainHomeActivity.this, false);
							AluminumFrameServerXML.initFrame(MainHomeActivity.this, true);
						}
						return null;
					}

					@Override
					protected void onPostExecute(Void param) {
						// The local version is read again here rather than kept from
						// doInBackground. Both reads see the same preference unless something else
						// writes it in between.
						if(serverVersion > Utils.readIntPref(MainHomeActivity.this, "aluminum_local_version")) {
							AluminumFrameUpdateDlg updateDlg = new AluminumFrameUpdateDlg(MainHomeActivity.this);
							updateDlg.arrXmlList = arrXmlList;
							updateDlg.show();
							updateDlg.setOnDismissListener(new DialogInterface.OnDismissListener() {
								@Override
								public void onDismiss(DialogInterface arg0) {
									if(((AluminumFrameUpdateDlg)arg0).mIsDirty) {
										Utils.saveIntPref(MainHomeActivity.this, "aluminum_local_version", serverVersion);
										Intent intent = new Intent(MainHomeActivity.this, AluminumFrameDesignSelectActivity.class);
										startActivity(intent);
										PhotoImageContents.selectedThumbIds.clear();
									}
								}
							});
						} else {
							Intent intent = new Intent(MainHomeActivity.this, AluminumFrameDesignSelectActivity.class);
							startActivity(intent);
							PhotoImageContents.selectedThumbIds.clear();
						}
					}
				};
				lTask.execute();

			} else if(strMenuId.contains("makemask")) {
				// Mask designs have two versions, config and layout. If either is newer than its
				// local preference, the update dialog appears, and a dirty dismiss saves both. The
				// full click code goes to the editor as ProductCode.
				AsyncTask<Void, Void, Void> lTask = new AsyncTask<Void, Void, Void>()
				{
					boolean result = false;
					String click_Code = strMenuId;
					int serverConfigVersion = 0;
					int serverLayoutVersion = 0;

					@Override
					protected void onPreExecute() {
						super.onPreExecute();
					}

					@Override
					protected Void doInBackground(Void... params) {
						serverConfigVersion = MaskServerXML.isConfigUpdateAvailable(MainHomeActivity.this);
						serverLayoutVersion = MaskServerXML.isLayoutUpdateAvailable(MainHomeActivity.this);
						return null;
					}

					@Override
					protected void onPostExecute(Void param) {
						if(serverConfigVersion > Utils.readIntPref(MainHomeActivity.this, "mask_config_local_version") || serverLayoutVersion > Utils.readIntPref(MainHomeActivity.this, "mask_layout_local_version")) {
							MaskUpdateDlg updateDlg = new MaskUpdateDlg(MainHomeActivity.this);
							updateDlg.show();
							updateDlg.setOnDismissListener(new DialogInterface.OnDismissListener() {
								@Override
								public void onDismiss(DialogInterface arg0) {
									if(((MaskUpdateDlg)arg0).mIsDirty) {
										Utils.saveIntPref(MainHomeActivity.this, "mask_config_local_version", serverConfigVersion);
										Utils.saveIntPref(MainHomeActivity.this, "mask_layout_local_version", serverLayoutVersion);
										Intent intent = new Intent(MainHomeActivity.this, MaskSelectImageActivity.class);
										intent.putExtra("ProductCode", click_Code);
										startActivity(intent);
										PhotoImageContents.selectedThumbIds.clear();
									}
								}
							});
						}else {
							Intent intent = new Intent(MainHomeActivity.this, MaskSelectImageActivity.class);
							intent.putExtra("ProductCode", click_Code);
							startActivity(intent);
							PhotoImageContents.selectedThumbIds.clear();
						}
					}
				};
				lTask.execute();
			} else if(strMenuId.equals("diagonal_make")) {

				// Diagonal frames use the same version gate as aluminum, with the
				// diagonal_local_version preference and the diagonal XML and dialog classes.
				AsyncTask<Void, Void, Void> lTask = new AsyncTask<Void, Void, Void>()
				{
					boolean result = false;
					int serverVersion = 0;
					ArrayList<DesignInfo> arrXmlList = new ArrayList<>();

					@Override
					protected void onPreExecute() {
						super.onPreExecute();
					}

					@Override
					protected Void doInBackground(Void... params) {
						serverVersion = DiagonalFrameServerXML.isUpdateAvailable(MainHomeActivity.this);
						if (serverVersion > Utils.readIntPref(MainHomeActivity.this, "diagonal_local_version")) {
							arrXmlList = DiagonalFrameServerXML.getProductList(MainHomeActivity.this, false);
							DiagonalFrameServerXML.initFrame(MainHomeActivity.this, true);
						}
						return null;
					}

					@Override
					protected void onPostExecute(Void param) {
						if(serverVersion > Utils.readIntPref(MainHomeActivity.this, "diagonal_local_version")) {
							DiagonalFrameUpdateDlg updateDlg = new DiagonalFrameUpdateDlg(MainHomeActivity.this);
							updateDlg.arrXmlList = arrXmlList;
							updateDlg.show();
							updateDlg.setOnDismissListener(new DialogInterface.OnDismissListener() {
								@Override
								public void onDismiss(DialogInterface arg0) {
									if(((DiagonalFrameUpdateDlg)arg0).mIsDirty) {
										Utils.saveIntPref(MainHomeActivity.this, "diagonal_local_version", serverVersion);
										Intent intent = new Intent(MainHomeActivity.this, DiagonalFrameDesignSelectActivity.class);
										startActivity(intent);
										PhotoImageContents.selectedThumbIds.clear();
									}
								}
							});
						} else {
							Intent intent = new Intent(MainHomeActivity.this, DiagonalFrameDesignSelectActivity.class);
							startActivity(intent);
							PhotoImageContents.selectedThumbIds.clear();
						}
					}
				};
				lTask.execute();
			} else if(strMenuId.equals("frame_metal_make") || strMenuId.equals("metal_square_make") || strMenuId.equals("metal_rectangle_make")) {
				// Metal frames fetch both the update flag and the product list on every tap. The
				// list goes to the dialog, and the three metal codes open the same editor with no
				// distinguishing extra.
				AsyncTask<Void, Void, Void> lTask = new AsyncTask<Void, Void, Void>()
				{
					boolean result = false;
					ArrayList<MetalFrameXmlInfo> arrXmlList = new ArrayList<MetalFrameXmlInfo>();
					@Override
					protected Void doInBackground(Void... params) {
						result = MetalFrameServerXML.isUpdateAvailable(MainHomeActivity.this);
						arrXmlList = MetalFrameServerXML.getProductList(MainHomeActivity.this);

						return null;
					}

					@Override
					protected void onPostExecute(Void param) {
						if(result) {
							DlgMetalFrameUpdate updateDlg = new DlgMetalFrameUpdate(MainHomeActivity.this);
							updateDlg.arrXmlList = arrXmlList;
							updateDlg.show();
							updateDlg.setOnDismissListener(new DialogInterface.OnDismissListener() {
								@Override
								public void onDismiss(DialogInterface arg0) {
									if(((DlgMetalFrameUpdate)arg0).mIsDirty) {
										Intent intent = new Intent(MainHomeActivity.this, MetalFrameDesignSelectActivity.class);
										startActivity(intent);
										PhotoImageContents.selectedThumbIds.clear();
									}
								}
							});
						} else {
							Intent intent = new Intent(MainHomeActivity.this, MetalFrameDesignSelectActivity.class);
							startActivity(intent);
							PhotoImageContents.selectedThumbIds.clear();
						}



					}
				}; lTask.execute();
			} else if(strMenuId.equals("photopack_3x5_H_make") || strMenuId.equals("photopack_5x5_H_make")) {
				// The 3x5 and 5x5 codes share one cover-type extra, H or S. The size itself is not
				// passed to the theme screen.
				Intent intent = new Intent(MainHomeActivity.this, PhotoPackThemeMainActivity.class);
				intent.putExtra("PACK_COVER_TYPE", "H");
				startActivity(intent);

				PhotoImageContents.selectedThumbIds.clear();
			} else if(strMenuId.equals("photopack_3x5_S_make") || strMenuId.equals("photopack_5x5_S_make")) {
				Intent intent = new Intent(MainHomeActivity.this, PhotoPackThemeMainActivity.class);
				intent.putExtra("PACK_COVER_TYPE", "S");
				startActivity(intent);

				PhotoImageContents.selectedThumbIds.clear();
			} else if(strMenuId.equals("i_photopack_3x5_S_make")) {
				// The "i_" variant adds PRIVATE_IC = 1 to a soft-cover pack.
				Intent intent = new Intent(MainHomeActivity.this, PhotoPackThemeMainActivity.class);
				intent.putExtra("PRIVATE_IC", 1);
				intent.putExtra("PACK_COVER_TYPE", "S");
				startActivity(intent);

				PhotoImageContents.selectedThumbIds.clear();
			} else if(strMenuId.equals("case_hard_make") || strMenuId.equals("case_tough_make")) {

				// Phone cases use the update gate. caseType is 1 for hard and 2 for tough, chosen
				// the same way in the dirty-dismiss path and the direct path.
				if(PhoneCaseServerXML.isUpdateAvailable(MainHomeActivity.this)) {
					DlgPhoneCaseUpdate updateDlg = new DlgPhoneCaseUpdate(MainHomeActivity.this);
					updateDlg.show();
					updateDlg.setOnDismissListener(new DialogInterface.OnDismissListener() {
						@Override
						public void onDismiss(DialogInterface arg0) {
							if(((DlgPhoneCaseUpdate)arg0).mIsDirty) {
								Intent intent = new Intent(MainHomeActivity.this, PhoneCaseSelectActivity.class);
								if(strMenuId.equals("case_hard_make")) {
									intent.putExtra("caseType", 1);
								} else if(strMenuId.equals("case_tough_make")) {
									intent.putExtra("caseType", 2);
								} else {
									intent.putExtra("caseType", 1);
								}
								startActivity(intent);

								PhotoImageContents.selectedThumbIds.clear();
							}
						}
					});

				} else {
					Intent intent = new Intent(MainHomeActivity.this, PhoneCaseSelectActivity.class);
					if(strMenuId.equals("case_hard_make")) {
						intent.putExtra("caseType", 1);
					} else if(strMenuId.equals("case_tough_make")) {
						intent.putExtra("caseType", 2);
					} else {
						intent.putExtra("caseType", 1);
					}
					startActivity(intent);

					PhotoImageContents.selectedThumbIds.clear();
				}

			} else if(strMenuId.equals("case_note9_make")) {

				// The Note9 case uses its own XML and dialog, and always sends caseType 1.
				if(PhoneCase9ServerXML.isUpdateAvailable(MainHomeActivity.this)) {
					DlgPhoneCase9Update updateDlg = new DlgPhoneCase9Update(MainHomeActivity.this);
					updateDlg.show();
					updateDlg.setOnDismissListener(new DialogInterface.OnDismissListener() {
						@Override
						public void onDismiss(DialogInterface arg0) {
							if(((DlgPhoneCase9Update)arg0).mIsDirty) {
								Intent intent = new Intent(MainHomeActivity.this, PhoneCase9SelectActivity.class);
								intent.putExtra("caseType", 1);
								startActivity(intent);

								PhotoImageContents.selectedThumbIds.clear();
							}
						}
					});

				} else {
					Intent intent = new Intent(MainHomeActivity.this, PhoneCase9SelectActivity.class);
					intent.putExtra("caseType", 1);
					startActivity(intent);

					PhotoImageContents.selectedThumbIds.clear();
				}

			} else if(strMenuId.equals("calendar_make_8x6") || strMenuId.equals("calendar_make_6x8") || strMenuId.equals("calendar_make_11x8D") || strMenuId.equals("calendar_make_8x4") || strMenuId.equals("calendar_make_8x6_wood") || strMenuId.equals("calendar_make_8x4_wood") || strMenuId.equals("calendar_make_11x16_wood") || strMenuId.equals("calendar_make_11x16") || strMenuId.equals("calendar_make_15x22") || strMenuId.equals("calendar_make_11x8W") || strMenuId.equals("calendar_make_15x10") || strMenuId.equals("calendar_make_11x8S") || strMenuId.equals("calendar_make") || strMenuId.equals("calendar_make_8x6_desk") || strMenuId.equals("calendar_make_11x8_desk") || strMenuId.equals("calendar_make_11x8_wall") || strMenuId.equals("calendar_make_15x10_wall") || strMenuId.equals("calendar_make_4x5_mini") || strMenuId.equals("calendar_make_4x5") || strMenuId.equals("calendar_make_20x28")) {
				// Calendar codes map to Product numbers, and some codes share one: 8x6 and
				// 8x6_desk give 21, 11x8D and 11x8_desk give 22, 11x8W and 11x8_wall give 23,
				// 15x10 and 15x10_wall give 24, and 4x5 and 4x5_mini give 33. The plain
				// "calendar_make" code passes the outer test but no inner one, so it launches
				// without a Product.
				Intent intent = new Intent(MainHomeActivity.this, CalendarDesignSelectActivity.class);
				if(strMenuId.equals("calendar_make_8x6")) {
					intent.putExtra("Product", 21);
				} else if(strMenuId.equals("calendar_make_8x6_desk")) {
					intent.putExtra("Product", 21);
				} else if(strMenuId.equals("calendar_make_6x8")) {
					intent.putExtra("Product", 25);
				} else if(strMenuId.equals("calendar_make_11x8D")) {
					intent.putExtra("Product", 22);
				} else if(strMenuId.equals("calendar_make_11x8_desk")) {
					intent.putExtra("Product", 22);
				} else if(strMenuId.equals("calendar_make_8x4")) {
					intent.putExtra("Product", 26);
				} else if(strMenuId.equals("calendar_make_11x8W")) {
					intent.putExtra("Product", 23);
				} else if(strMenuId.equals("calendar_make_11x8_wall")) {
					intent.putExtra("Product", 23);
				} else if(strMenuId.equals("calendar_make_15x10")) {
					intent.putExtra("Product", 24);
				} else if(strMenuId.equals("calendar_make_15x10_wall")) {
					intent.putExtra("Product", 24);
				} else if(strMenuId.equals("calendar_make_8x6_wood")) {
					intent.putExtra("Product", 27);
				} else if(strMenuId.equals("calendar_make_8x4_wood")) {
					intent.putExtra("Product", 28);
				} else if(strMenuId.equals("calendar_make_11x16_wood")) {
					intent.putExtra("Product", 29);
				} else if(strMenuId.equals("calendar_make_11x16")) {
					intent.putExtra("Product", 30);
				} else if(strMenuId.equals("calendar_make_15x22")) {
					intent.putExtra("Product", 31);
				} else if(strMenuId.equals("calendar_make_20x28")) {
					intent.putExtra("Product", 34);
				} else if(strMenuId.equals("calendar_make_11x8S")) {
					intent.putExtra("Product", 32);
				} else if(strMenuId.equals("calendar_make_4x5_mini") || strMenuId.equals("calendar_make_4x5")) {
					intent.putExtra("Product", 33);
				}

				startActivity(intent);

				PhotoImageContents.selectedThumbIds.clear();

			} else if(strMenuId.equals("calendar_s8_make_8x6") || strMenuId.equals("calendar_s8_make_6x8") || strMenuId.equals("calendar_s8_make_11x8D") || strMenuId.equals("calendar_s8_make_8x4") || strMenuId.equals("calendar_s8_make_8x6_wood") || strMenuId.equals("calendar_s8_make_8x4_wood") || strMenuId.equals("calendar_s8_make_11x16_wood") || strMenuId.equals("calendar_s8_make_11x16") || strMenuId.equals("calendar_s8_make_15x22") || strMenuId.equals("calendar_s8_make_11x8W") || strMenuId.equals("calendar_s8_make_15x10") || strMenuId.equals("calendar_s8_make_11x8S") || strMenuId.equals("calendar_s8_make") || strMenuId.equals("calendar_s8_make_8x6_desk") || strMenuId.equals("calendar_s8_make_11x8_desk") || strMenuId.equals("calendar_s8_make_11x8_wall") || strMenuId.equals("calendar_s8_make_15x10_wall") || strMenuId.equals("calendar_s8_make_4x5_mini") || strMenuId.equals("calendar_s8_make_4x5") || strMenuId.equals("calendar_s8_make_20x28")) {
				// The S8 calendar codes use the same Product table as the calendar branch above
				// but open the S8 design activity. They contain "calendar_s8_make", not
				// "calendar_make", so the equality tests in the earlier branch do not catch them.
				Intent intent = new Intent(MainHomeActivity.this, CalendarS8_DesignSelectActivity.class);
				if(strMenuId.equals("calendar_s8_make_8x6")) {
					intent.putExtra("Product", 21);
				} else if(strMenuId.equals("calendar_s8_make_8x6_desk")) {
					intent.putExtra("Product", 21);
				} else if(strMenuId.equals("calendar_s8_make_6x8")) {
					intent.putExtra("Product", 25);
				} else if(strMenuId.equals("calendar_s8_make_11x8D")) {
					intent.putExtra("Product", 22);
				} else if(strMenuId.equals("calendar_s8_make_11x8_desk")) {
					intent.putExtra("Product", 22);
				} else if(strMenuId.equals("calendar_s8_make_8x4")) {
					intent.putExtra("Product", 26);
				} else if(strMenuId.equals("calendar_s8_make_11x8W")) {
					intent.putExtra("Product", 23);
				} else if(strMenuId.equals("calendar_s8_make_11x8_wall")) {
					intent.putExtra("Product", 23);
				} else if(strMenuId.equals("calendar_s8_make_15x10")) {
					intent.putExtra("Product", 24);
				} else if(strMenuId.equals("calendar_s8_make_15x10_wall")) {
					intent.putExtra("Product", 24);
				} else if(strMenuId.equals("calendar_s8_make_8x6_wood")) {
					intent.putExtra("Product", 27);
				} else if(strMenuId.equals("calendar_s8_make_8x4_wood")) {
					intent.putExtra("Product", 28);
				} else if(strMenuId.equals("calendar_s8_make_11x16_wood")) {
					intent.putExtra("Product", 29);
				} else if(strMenuId.equals("calendar_s8_make_11x16")) {
					intent.putExtra("Product", 30);
				} else if(strMenuId.equals("calendar_s8_make_15x22")) {
					intent.putExtra("Product", 31);
				} else if(strMenuId.equals("calendar_s8_make_20x28")) {
					intent.putExtra("Product", 34);
				} else if(strMenuId.equals("calendar_s8_make_11x8S")) {
					intent.putExtra("Product", 32);
				} else if(strMenuId.equals("calendar_s8_make_4x5_mini") || strMenuId.equals("calendar_s8_make_4x5")) {
					intent.putExtra("Product", 33);
				}

				startActivity(intent);
				PhotoImageContents.selectedThumbIds.clear();

			} else if(strMenuId.equals("instagram_make_hard_8x6")) {
				// Instagram books pass Cover 1 for hard and 2 for soft, and leave the photo
				// selection as it is.
				Intent intent = new Intent(MainHomeActivity.this, InstagramBookThemeMainActivity.class);
				intent.putExtra("Cover", 1);
				startActivity(intent);
			} else if(strMenuId.equals("instagram_make_soft_8x6")) {
				Intent intent = new Intent(MainHomeActivity.this, InstagramBookThemeMainActivity.class);
				intent.putExtra("Cover", 2);
				startActivity(intent);
			} else if(strMenuId.indexOf("event_list") == 0) {
				Intent intent = new Intent(MainHomeActivity.this, WebViewActivity.class);
				intent.putExtra("TITLE", "이벤트");
				String url = Utils.getServer(MainHomeActivity.this) + "/service/event/list.s2.asp?login_id=";
				SharedPreferences savedPref = getSharedPreferences("fenralix_photo", Context.MODE_PRIVATE);
				if((savedPref.getBoolean("loginstatus", false) || savedPref.getString("guest", "0").equals("1")) && !savedPref.getString("autologin_userid", "").equals("")) {
					url += Uri.encode(savedPref.getString("autologin_userid", ""));
				}
				url += "&version=" + GlobalConst.APP_VERSION_NAME;
				url += "&sns_site=" + Uri.encode(savedPref.getString("user_sns_site", ""));
				url += "&sns_id=" + Uri.encode(savedPref.getString("user_sns_id", ""));
				url += "&sns_key=" + Uri.encode(savedPref.getString("user_sns_key", ""));
				url += "&frkey=" + Uri.encode(savedPref.getString("friend_invitation", ""));
				if(!strMenuId.equals("event_list")) {
					url += "&" + strMenuId.substring("event_list_".length());
				}
				intent.putExtra("URL", url);
				intent.putExtra("ISROOT", true);
				// FROM_EVENT_WEB marks the screen as opened from web content, unlike the toolbar
				// event button.
				intent.putExtra("FROM_EVENT_WEB", true);
				startActivityForResult(intent, REQ_EVENT);
				overridePendingTransition(0, 0);
			} else if(strMenuId.indexOf("xbanner_make_6x13") == 0) {
				Intent intent = new Intent(MainHomeActivity.this, XbannerDesignSelectActivity.class);
				intent.putExtra("selected_category", 0);
				startActivity(intent);

				PhotoImageContents.selectedThumbIds.clear();
			} else if(strMenuId.indexOf("xbanner_make_7.5x16.5") == 0) {
				Intent intent = new Intent(MainHomeActivity.this, XbannerDesignSelectActivity.class);
				intent.putExtra("selected_category", 1);
				startActivity(intent);

				PhotoImageContents.selectedThumbIds.clear();
			} else if(strMenuId.indexOf("photobtn_make") == 0) {
				Intent intent = new Intent(MainHomeActivity.this, PhotoBtnDesignSelectActivity.class);
				intent.putExtra("selected_category", 0);
				startActivity(intent);

				PhotoImageContents.selectedThumbIds.clear();
			} else if(strMenuId.indexOf("mugcup_make_8x3") == 0) {
				Intent intent = new Intent(MainHomeActivity.this, MugCupDesignSelectActivity.class);
				startActivity(intent);

				PhotoImageContents.selectedThumbIds.clear();
			} else if(strMenuId.indexOf("slogan_make_12x3.5") == 0) {
				// Slogans are Products 1 to 3, posters for A4, A3 and A2 are 11 to 13, and the 5x7
				// photocard is 21, all through the same output design screen.
				Intent intent = new Intent(MainHomeActivity.this, OutputDesignSelectActivity.class);
				intent.putExtra("Product", 1);
				startActivity(intent);

				PhotoImageContents.selectedThumbIds.clear();
			} else if(strMenuId.indexOf("slogan_make_14x4") == 0) {
				Intent intent = new Intent(MainHomeActivity.this, OutputDesignSelectActivity.class);
				intent.putExtra("Product", 2);
				startActivity(intent);

				PhotoImageContents.selectedThumbIds.clear();
			} else if(strMenuId.indexOf("slogan_make_18x5") == 0) {
				Intent intent = new Intent(MainHomeActivity.this, OutputDesignSelectActivity.class);
				intent.putExtra("Product", 3);
				startActivity(intent);

				PhotoImageContents.selectedThumbIds.clear();
			} else if(strMenuId.indexOf("poster_make_a4") == 0) {
				Intent intent = new Intent(MainHomeActivity.this, OutputDesignSelectActivity.class);
				intent.putExtra("Product", 11);
				startActivity(intent);

				PhotoImageContents.selectedThumbIds.clear();
			} else if(strMenuId.indexOf("poster_make_a3") == 0) {
				Intent intent = new Intent(MainHomeActivity.this, OutputDesignSelectActivity.class);
				intent.putExtra("Product", 12);
				startActivity(intent);

				PhotoImageContents.selectedThumbIds.clear();
			} else if(strMenuId.indexOf("poster_make_a2") == 0) {
				Intent intent = new Intent(MainHomeActivity.this, OutputDesignSelectActivity.class);
				intent.putExtra("Product", 13);
				startActivity(intent);

				PhotoImageContents.selectedThumbIds.clear();
			} else if(strMenuId.indexOf("photocard_make_5x7") == 0) {
				Intent intent = new Intent(MainHomeActivity.this, OutputDesignSelectActivity.class);
				intent.putExtra("Product", 21);
				startActivity(intent);

				PhotoImageContents.selectedThumbIds.clear();
			} else if(strMenuId.indexOf("sticker_make_5x5") == 0) {
				// Sticker sizes 5x5, 2x2, 1x1 and 3x2 are Products 1 to 4. Custom stickers are 5,
				// tattoo stickers 7 and card stickers 8, all through StickerDesignSelectActivity.
				Intent intent = new Intent(MainHomeActivity.this, StickerDesignSelectActivity.class);
				intent.putExtra("Product", 1);
				startActivity(intent);

				PhotoImageContents.selectedThumbIds.clear();
			} else if(strMenuId.indexOf("sticker_make_2x2") == 0) {
				Intent intent = new Intent(MainHomeActivity.this, StickerDesignSelectActivity.class);
				intent.putExtra("Product", 2);
				startActivity(intent);

				PhotoImageContents.selectedThumbIds.clear();
			} else if(strMenuId.indexOf("sticker_make_1x1") == 0) {
				Intent intent = new Intent(MainHomeActivity.this, StickerDesignSelectActivity.class);
				intent.putExtra("Product", 3);
				startActivity(intent);

				PhotoImageContents.selectedThumbIds.clear();
			} else if(strMenuId.indexOf("sticker_make_3x2") == 0) {
				Intent intent = new Intent(MainHomeActivity.this, StickerDesignSelectActivity.class);
				intent.putExtra("Product", 4);
				startActivity(intent);

				PhotoImageContents.selectedThumbIds.clear();
			} else if(strMenuId.indexOf("sticker_make_9x8") == 0) {
				// The 9x8 sticker skips design selection. A StickerProductInfo of type 6 is built
				// from the server XML and handed straight to the update activity. A non-cancelable
				// loading dialog stays up from onPreExecute until onPostExecute.
				new AsyncTask<Void, Void, Void>() {
					StickerProductInfo mCurSticker;
					boolean result = false;
					LoadingDialog loadingDlg;
					@Override
					protected void onPreExecute() {
						super.onPreExecute();
						loadingDlg = new LoadingDialog(MainHomeActivity.this);
						loadingDlg.setCancelable(false);
						loadingDlg.show();

						mCurSticker = new StickerProductInfo();
						mCurSticker.m_nProductType = 6;
					}

					@Override
					protected Void doInBackground(Void... params) {
						StickerServerXML mSavedServerXML = new StickerServerXML(6, MainHomeActivity.this);

						// The page count comes from the first page set, and the first design is
						// repeated once per page. Example: product_count 3 gives three copies of
						// design 0, and its book_content becomes the first entry of
						// m_sDesign_BookContent.
						mCurSticker.m_nPageCnt = mSavedServerXML.mListPageSet.get(0).product_count;
						for(int i=0; i<mCurSticker.m_nPageCnt; i++)
							mCurSticker.m_DesignList.add(mSavedServerXML.mDesignList.get(0));
						mCurSticker.m_sDesign_BookContent.add(mCurSticker.m_DesignList.get(0).book_content);

						return null;
					}

					@Override
					protected void onPostExecute(Void param) {
						loadingDlg.dismiss();
						Intent intent = new Intent(MainHomeActivity.this, StickerDesignUpdateActivity.class);
						intent.putExtra("Sticker", mCurSticker);
						// The same object goes as the "Sticker" extra and into the static
						// StickerDesignUpdateActivity.mCurSticker field.
						StickerDesignUpdateActivity.mCurSticker = mCurSticker;

						startActivity(intent);
						PhotoImageContents.selectedThumbIds.clear();
					}
				}.execute();
			} else if(strMenuId.indexOf("long_sticker_make") == 0) {
				// Long stickers also use Product 5, but in LongStickerDesignSelectActivity, so the
				// number alone does not identify the product across activities.
				Intent intent = new Intent(MainHomeActivity.this, LongStickerDesignSelectActivity.class);
				intent.putExtra("Product", 5);
				startActivity(intent);

				PhotoImageContents.selectedThumbIds.clear();
			} else if(strMenuId.indexOf("custom_sticker_make") == 0) {
				Intent intent = new Intent(MainHomeActivity.this, StickerDesignSelectActivity.class);
				intent.putExtra("Product", 5);
				startActivity(intent);

				PhotoImageContents.selectedThumbIds.clear();
			} else if(strMenuId.indexOf("tincase_make_small") == 0) {
				// Tin cases map small, middle and large to Products 9, 10 and 11, and also pass
				// the size word as selcategorycode.
				Intent intent = new Intent(MainHomeActivity.this, StickerTincaseDesignSelectActivity.class);
				intent.putExtra("Product", 9);
				intent.putExtra("selcategorycode", "small");
				startActivity(intent);

				PhotoImageContents.selectedThumbIds.clear();
			} else if(strMenuId.indexOf("tincase_make_middle") == 0) {
				Intent intent = new Intent(MainHomeActivity.this, StickerTincaseDesignSelectActivity.class);
				intent.putExtra("Product", 10);
				intent.putExtra("selcategorycode", "middle");
				startActivity(intent);

				PhotoImageContents.selectedThumbIds.clear();
			} else if(strMenuId.indexOf("tincase_make_large") == 0) {
				Intent intent = new Intent(MainHomeActivity.this, StickerTincaseDesignSelectActivity.class);
				intent.putExtra("Product", 11);
				intent.putExtra("selcategorycode", "large");
				startActivity(intent);

				PhotoImageContents.selectedThumbIds.clear();
			} else if(strMenuId.contains("makemagnet")) {
				// 자석: "makemagnet_<분류>" 의 "magnet_<분류>" 를 상품코드로 넘긴다 (MagnetDesignSelectActivity 가 분류를 꺼낸다)
				Intent intent = new Intent(MainHomeActivity.this, MagnetDesignSelectActivity.class);
				// Worked example: "makemagnet_round" has "makemagnet" at index 0, so substring(0 +
				// 4) gives "magnet_round". For "xmakemagnet_a" the index is 1, so substring(5)
				// gives "magnet_a".
				intent.putExtra("ProductCode", strMenuId.substring(strMenuId.indexOf("makemagnet") + 4));
				startActivity(intent);

				PhotoImageContents.selectedThumbIds.clear();
			} else if(strMenuId.indexOf("smarttok_make") == 0) {
				Intent intent = new Intent(MainHomeActivity.this, SmarttokDesignSelectActivity.class);
				intent.putExtra("Product", 12);
				startActivity(intent);

				PhotoImageContents.selectedThumbIds.clear();
			} else if(strMenuId.indexOf("tattoo_sticker_make") == 0) {
				Intent intent = new Intent(MainHomeActivity.this, StickerDesignSelectActivity.class);
				intent.putExtra("Product", 7);
				startActivity(intent);

				PhotoImageContents.selectedThumbIds.clear();
			} else if(strMenuId.indexOf("card_sticker_make") == 0) {
				Intent intent = new Intent(MainHomeActivity.this, StickerDesignSelectActivity.class);
				intent.putExtra("Product", 8);
				startActivity(intent);

				PhotoImageContents.selectedThumbIds.clear();
			} else if(strMenuId.indexOf("namesticker_make_39x13") == 0 || strMenuId.indexOf("namesticker_make_30x10") == 0) {
				Intent intent = new Intent(MainHomeActivity.this, NameStickerSizeLayoutActivity.class);
				NameStickerEditActivity.m_nameStickerTemplate = null;
				if(strMenuId.indexOf("namesticker_make_39x13") == 0)
					intent.putExtra("size", "39x13");
				else
					intent.putExtra("size", "30x10");

				NameStickerServerXML.getProductList(MainHomeActivity.this, true);

				startActivity(intent);
			} else if(strMenuId.indexOf("4cut_make_U5x7") == 0) {

				// Four-cut photos use the boolean update gate from FourCutServerXML, with the
				// check run in the background.
				AsyncTask<Void, Void, Void> lTask = new AsyncTask<Void, Void, Void>()
				{
					boolean result = false;
					@Override
					protected Void doInBackground(Void... params) {
						result = FourCutServerXML.isUpdateAvailable(MainHomeActivity.this);
						return null;
					}

					@Override
					protected void onPostExecute(Void param) {
						if(result) {
							DlgFourCutPhotoUpdate updateDlg = new DlgFourCutPhotoUpdate(MainHomeActivity.this);
							updateDlg.show();
							updateDlg.setOnDismissListener(new DialogInterface.OnDismissListener() {
								@Override
								public void onDismiss(DialogInterface arg0) {
									if(((DlgFourCutPhotoUpdate)arg0).mIsDirty) {
										Intent intent = new Intent(MainHomeActivity.this, FourCutSelectActivity.class);
										startActivity(intent);
										PhotoImageContents.selectedThumbIds.clear();
									}
								}
							});
						} else {
							Intent intent = new Intent(MainHomeActivity.this, FourCutSelectActivity.class);
							startActivity(intent);
							PhotoImageContents.selectedThumbIds.clear();
						}



					}
				};
				lTask.execute();


			}
			else if(strMenuId.indexOf("cp_canvas_make") == 0) {
				// Canvas Product 1, tumbler category 0, 3x5 photocard TYPE 26 through
				// PhotocardOptionActivity, and transparency cards TYPE 25 straight into
				// GalleryActivity.
				Intent intent = new Intent(MainHomeActivity.this, CanvasFrameDesignSelectActivity.class);
				intent.putExtra("Product", 1);
				startActivity(intent);
				PhotoImageContents.selectedThumbIds.clear();
			} else if(strMenuId.indexOf("tumbler_make") == 0) {
				Intent intent = new Intent(MainHomeActivity.this, TumblerDesignSelectActivity.class);
				intent.putExtra("selected_category", 0);
				startActivity(intent);

				PhotoImageContents.selectedThumbIds.clear();
			}else if(strMenuId.indexOf("photocard_make_3x5") == 0) {
				Intent intent = new Intent(MainHomeActivity.this, PhotocardOptionActivity.class);
				intent.putExtra("TYPE", 26);
				startActivity(intent);

				PhotoImageContents.selectedThumbIds.clear();
			}else if(strMenuId.indexOf("transparency_card_make") == 0) {
				Intent intent = new Intent(MainHomeActivity.this, GalleryActivity.class);
				intent.putExtra("TYPE", 25);
				startActivity(intent);

				PhotoImageContents.selectedThumbIds.clear();
			} else if(strMenuId.indexOf("big_print_a3_make") == 0 ||
					strMenuId.indexOf("big_print_a2_make") == 0 ||
					strMenuId.indexOf("big_print_a1_make") == 0) {
				// Big prints copy the static design list and server version from BigPrintServerXML
				// into the update dialog. The inner tests use equals while the outer test uses
				// prefixes, so a code such as "big_print_a2_make_x" opens the editor with no
				// Product. A1, A2 and A3 map to Products 0, 1 and 2.
				new AsyncTask<Void, Integer, Void>(){
					boolean needUpdate = false;

					@Override
					public void onPreExecute() {

					}

					@Override
					protected Void doInBackground(Void... params) {
						needUpdate = BigPrintServerXML.isUpdateAvailable(MainHomeActivity.this);
						return null;
					}

					@Override
					public void onPostExecute(Void result) {
						if(needUpdate) {
							BigPrintUpdateDlg updateDlg = new BigPrintUpdateDlg(MainHomeActivity.this);
							updateDlg.arrDesignList = BigPrintServerXML.arrDesignList;
							updateDlg.mBigPrintServerVersion = BigPrintServerXML.mBigPrintServerVersion;
							updateDlg.setOnDismissListener(new DialogInterface.OnDismissListener() {
								@Override
								public void onDismiss(DialogInterface arg0) {
									if(((BigPrintUpdateDlg)arg0).mIsDirty) {
										Intent intent = new Intent(MainHomeActivity.this, BigPrintDesignSelectActivity.class);
										if (strMenuId.equals("big_print_a1_make")) {
											intent.putExtra("Product", 0);
										}
										else if (strMenuId.equals("big_print_a2_make")) {
											intent.putExtra("Product", 1);
										}
										else if (strMenuId.equals("big_print_a3_make")) {
											intent.putExtra("Product", 2);
										}
										startActivity(intent);
										PhotoImageContents.selectedThumbIds.clear();
									}
								}
							});
							updateDlg.show();
						} else {
							Intent intent = new Intent(MainHomeActivity.this, BigPrintDesignSelectActivity.class);
							if (strMenuId.equals("big_print_a1_make")) {
								intent.putExtra("Product", 0);
							}
							else if (strMenuId.equals("big_print_a2_make")) {
								intent.putExtra("Product", 1);
							}
							else if (strMenuId.equals("big_print_a3_make")) {
								intent.putExtra("Product", 2);
							}
							startActivity(intent);
							PhotoImageContents.selectedThumbIds.clear();
						}
					}
				}.execute();
			} else if(strMenuId.equals("card_sleeve_make")) {
				// Card sleeves, manual products, apparel baskets and html5 keyrings are added to
				// the cart by the Task classes below, without opening an editor.
				new TaskCardSleeveMakeProcess().execute();
			} else if(strMenuId.contains("manual_to_basket")) {
				new TaskManulMakeBasketProcess(strMenuId).execute();
			} else if(strMenuId.contains("apparel_basket")) {
				// The code is stored on this activity's own intent, because TaskApparelMakeProcess
				// reads "code" from getIntent(). This test comes before "apparel_make", so a code
				// containing both words is treated as a basket add.
				getIntent().putExtra("code", strMenuId);
				new TaskApparelMakeProcess().execute();
			} else if(strMenuId.contains("apparel_make")) {
				Intent intent = new Intent(MainHomeActivity.this, ApparelMakeProductActivity.class);
				intent.putExtra("code", strMenuId);
				startActivity(intent);

				PhotoImageContents.selectedThumbIds.clear();
			} else if(strMenuId.contains("go_to_basket")) {
				startActivity(new Intent(MainHomeActivity.this, CartActivity.class));
			} else if(strMenuId.equals("fenralix_app_logout")) {
				logout();
			} else if(strMenuId.equals("fenralix_app_alarm_no")) {
				// Saves the push preference and shows the matching confirmation. app_alarm_flag in
				// loadUrl comes from the system setting, not from this preference.
				SharedPreferences savedPref = getSharedPreferences("fenralix_photo", Context.MODE_PRIVATE);
				SharedPreferences.Editor edittor = savedPref.edit();
				edittor.putBoolean("pushNotificationFlag", false);
				edittor.commit();

				ConfirmPushEnable dlg = new ConfirmPushEnable(MainHomeActivity.this, false);
				dlg.show();
			} else if(strMenuId.equals("fenralix_app_alarm_yes")) {
				SharedPreferences savedPref = getSharedPreferences("fenralix_photo", Context.MODE_PRIVATE);
				SharedPreferences.Editor edittor = savedPref.edit();
				edittor.putBoolean("pushNotificationFlag", true);
				edittor.commit();

				ConfirmPushEnable dlg = new ConfirmPushEnable(MainHomeActivity.this, true);
				dlg.show();
			} else if(strMenuId.equals("fenralix_app_alarm_call")) {
				Intent in = new Intent();
				// Opens this app's notification settings. It passes the package and uid under the
				// older extra names as well as the platform's APP_PACKAGE key. Whatever the result
				// code, REQ_NOTI makes onActivityResult reload the page.
				in.setAction( Settings.ACTION_APP_NOTIFICATION_SETTINGS );
				in.putExtra("app_package" , getPackageName());
				in.putExtra("app_uid" , getApplicationInfo().uid );
				in.putExtra("android.provider.extra.APP_PACKAGE" , getPackageName());
				startActivityForResult(in, REQ_NOTI);
			} else if(strMenuId.contains("html5_to_basket")) {
				new TaskKeyringMakeBasketProcess(strMenuId).execute();
			} else if(strMenuId.contains("pcms_close")) {
				// Leaves a pcms editor page through an AsyncTask, so the history rewind runs in
				// onPostExecute rather than on the bridge thread.
				new TaskBackToHomeFromEditKeyring().execute();
			}
		}

		@JavascriptInterface
		public void page_content_call(final String Code) {

			Log.v(TAG, Code);
			if(Code.equals("photo_main_detail")) {
				Intent intent = new Intent(MainHomeActivity.this, WebViewActivity.class);
				intent.putExtra("TITLE", "자세히 보기");
				intent.putExtra("ISROOT", true);
				intent.putExtra("MAIN_TAB", 1);
				String url = Utils.getServer(MainHomeActivity.this) + "/service/main/photo.asp";
				intent.putExtra("URL", url);
				startActivity(intent);
			} else if(Code.equals("wallet_main_detail")) {
				Intent intent = new Intent(MainHomeActivity.this, WebViewActivity.class);
				intent.putExtra("TITLE", "자세히 보기");
				intent.putExtra("ISROOT", true);
				intent.putExtra("MAIN_TAB", 1);
				String url = Utils.getServer(MainHomeActivity.this) + "/service/main/wallet.asp";
				intent.putExtra("URL", url);
				startActivity(intent);
			} else if(Code.equals("division_main_detail")) {
				Intent intent = new Intent(MainHomeActivity.this, WebViewActivity.class);
				intent.putExtra("TITLE", "자세히 보기");
				intent.putExtra("ISROOT", true);
				intent.putExtra("MAIN_TAB", 1);
				String url = Utils.getServer(MainHomeActivity.this) + "/service/main/division.asp";
				intent.putExtra("URL", url);
				startActivity(intent);
			} else if(Code.equals("polaroid_main_detail")) {
				Intent intent = new Intent(MainHomeActivity.this, WebViewActivity.class);
				intent.putExtra("TITLE", "자세히 보기");
				intent.putExtra("ISROOT", true);
				intent.putExtra("MAIN_TAB", 1);
				String url = Utils.getServer(MainHomeActivity.this) + "/service/main/polaroid.asp";
				intent.putExtra("URL", url);
				startActivity(intent);
			} else if(Code.equals("id_main_detail")) {
				Intent intent = new Intent(MainHomeActivity.this, WebViewActivity.class);
				intent.putExtra("TITLE", "자세히 보기");
				intent.putExtra("ISROOT", true);
				intent.putExtra("MAIN_TAB", 1);
				String url = Utils.getServer(MainHomeActivity.this) + "/service/main/id.asp";
				intent.putExtra("URL", url);
				startActivity(intent);
			} else if(Code.equals("square_main_detail")) {
				Intent intent = new Intent(MainHomeActivity.this, WebViewActivity.class);
				intent.putExtra("TITLE", "자세히 보기");
				intent.putExtra("ISROOT", true);
				intent.putExtra("MAIN_TAB", 1);
				String url = Utils.getServer(MainHomeActivity.this) + "/service/main/square.asp";
				intent.putExtra("URL", url);
				startActivity(intent);
			} else if(Code.equals("photo_frame_detail") || Code.equals("mat_frame_detail")) {
				// Frame and phone-case details use their own DetailViewActivity classes, written
				// out in full. The calendar branch uses the imported calendar one.
				Intent intent = new Intent(MainHomeActivity.this, fenralix.app.photoframe.DetailViewActivity.class);
				intent.putExtra("TITLE", "자세히 보기");
				intent.putExtra("ISROOT", true);
				intent.putExtra("MAIN_TAB", 1);
				String url = Utils.getServer(MainHomeActivity.this) + "/service/main/frame.asp";
				intent.putExtra("URL", url);
				startActivity(intent);
			} else if(Code.equals("hard_case_detail") || Code.equals("tough_case_detail")) {

				String url = Utils.getServer(MainHomeActivity.this);
				if(Code.equals("hard_case_detail"))
					url = Utils.getServer(MainHomeActivity.this) + "/service/main/case.asp#hard";
				else
					url = Utils.getServer(MainHomeActivity.this) + "/service/main/case.asp#turp";

				Intent intent = new Intent(MainHomeActivity.this, fenralix.app.phonecase.DetailViewActivity.class);
				intent.putExtra("TITLE", "자세히 보기");
				intent.putExtra("ISROOT", true);
				intent.putExtra("MAIN_TAB", 1);
				intent.putExtra("URL", url);
				startActivity(intent);
			} else if(Code.equals("calendar_main_detail")) {
				Intent intent = new Intent(MainHomeActivity.this, DetailViewActivity.class);
				intent.putExtra("TITLE", "자세히 보기");
				intent.putExtra("ISROOT", true);
				intent.putExtra("MAIN_TAB", 1);
				String url = Utils.getServer(MainHomeActivity.this) + "/service/main/calendar.asp";
				intent.putExtra("URL", url);
				startActivity(intent);
			}
		}

		/**
		 * Opens LoginActivity with openpage "invite_friend" only when loginstatus is false. For a
		 * logged-in user it only logs.
		 */
		public void event_photo() {
			Log.v(TAG, "event_photo");
			Intent intent;
			SharedPreferences savedPref = getSharedPreferences("fenralix_photo", Context.MODE_PRIVATE);
			if(!savedPref.getBoolean("loginstatus", false)) {
				intent = new Intent(MainHomeActivity.this, LoginActivity.class);
				intent.putExtra("openpage", "invite_friend");
				intent.putExtra("reqresult", true);
				startActivity(intent);
			}
		}
	}

	/**
	 * The three prefix constants sort navigations. Other schemes go to external apps. Web URLs on
	 * other hosts go to the browser. Server pages and javascript: URLs load in this WebView, and
	 * true is returned in each case.
	 */
	class Callback extends WebViewClient {
		@Override
		public boolean shouldOverrideUrlLoading( WebView view, String url ) {

			Log.e("load url", url);
			final String https = "http://";
			final String https1 = "https://";
			final String javasc = "javascript:";
			// For a scheme other than http, https or javascript, the URL is offered to
			// ACTION_VIEW, for example "tel:123" to the dialer, and true is returned on success.
			// If no app handles it, the custom scheme tested in the catch is dropped. Other
			// schemes fall through and reach view.loadUrl.
			if(!url.startsWith(https) && !url.startsWith(https1) && !url.startsWith(javasc)) {
				Uri targeturi = Uri.parse(url);
				Intent intent = new Intent(Intent.ACTION_VIEW, targeturi);
				try {
					startActivity(intent);
					if (url.startsWith("wonderprint://"))
						return true;
					return true;
				} catch (ActivityNotFoundException e) {
					if (url.startsWith("wonderprint://"))
						return true;
				}
			}

			// A web URL whose host is not the server's opens in an external browser and never
			// loads here. If no browser exists, the exception is printed and the navigation is
			// still consumed.
			if ((url.startsWith(https) || url.startsWith(https1)) && !isServerUrl(url)) {
				try {
					startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
				} catch (ActivityNotFoundException e) {
					e.printStackTrace();
				}
				return true;
			}

			// Server pages and javascript: URLs are loaded explicitly in this view, and true marks
			// the navigation as handled.
			view.loadUrl( url );
			return true;

		}
    }

	@Override
	public void onClick(View v) {
		SharedPreferences savedPref = getSharedPreferences("fenralix_photo", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = savedPref.edit();

		// fenralix log 누르면 메인으로 가는 코드..
		if(v.getId() == R.id.fenralix_logo)
			loadUrl(1);

		// Drawer rows and p* entries respond only while the drawer is open. A tap that reaches
		// them while it is closed falls through to the menu_button test and does nothing else.
		if(mDrawerLayout.isDrawerOpen(menu)) {
			switch(v.getId()) {
				case R.id.layoutMenuCommonLogin:
				case R.id.layoutMenuLogout:
					// Common login and logout share the case. Both sign out the current SNS
					// provider and clear the SNS preferences. Only logout also clears user info,
					// autologin, saveID and delivery details, resets cart upload status and
					// reloads the main page.
					if(v.getId() == R.id.layoutMenuLogout) {
						// 일반, 유저, 비회원 로그아웃 시
						UserInfo userInfo = new UserInfo();

						userInfo.userid = "";
						userInfo.username = "";
						userInfo.pwd = "";
						userInfo.email = "";
						userInfo.mobile = "";
						Utils.setLoginState(this, false);
						Utils.setUserInfo(this, userInfo);

						editor.putBoolean("autologin", false);
						editor.putString("saveID", "0");
					}

					// The provider is chosen by user_sns_site. Naver logout runs in a background
					// AsyncTask, and Google and Kakao report completion through callbacks that
					// only log. The SNS preferences are cleared right away without waiting for
					// those callbacks.
					if( savedPref.getString("user_sns_site", "").equals("naver")) {
						new AsyncTask(){
							@Override
							protected Object doInBackground(Object[] objects) {
								OAuthLogin naverLogin = OAuthLogin.getInstance();
								naverLogin.logout(MainHomeActivity.this);
								return null;
							}

							@Override
							protected void onPostExecute(Object aVoid) {
							}
						}.execute();
					} else if ( savedPref.getString("user_sns_site", "").equals("google")) {
						GoogleSignInOptions gso = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
								.requestIdToken("YOUR_GOOGLE_WEB_CLIENT_ID.apps.googleusercontent.com")
								.requestScopes(new Scope("https://www.googleapis.com/auth/drive.appdata"))
								.requestEmail()
								.build();
						GoogleSignInClient mGoogleSignInClient = GoogleSignIn.getClient(this, gso);

						mGoogleSignInClient.signOut() .addOnCompleteListener(this, new OnCompleteListener<Void>() {
							@Override public void onComplete(Task<Void> task) { String TAG = MainHomeActivity.this.TAG;
								Log.d( TAG, "Google:Sign Out Success");
							}
						});
					} else if ( savedPref.getString("user_sns_site", "").equals("facebook")) {
						LoginManager.getInstance().logOut();
						Log.d(TAG, "Facebook:Sign Out Success");
					} else if ( savedPref.getString("user_sns_site", "").equals("kakao")) {
						UserManagement.getInstance().requestLogout(new LogoutResponseCallback() {
							@Override
							public void onCompleteLogout() {
								Log.d( MainHomeActivity.this.TAG, "Kakao:Sign Out Success");
							}
						});
					}
					editor.putString("user_sns_site", "");
					editor.putString("user_sns_id", "");
					editor.putString("user_sns_name", "");
					editor.putString("user_sns_key", "");
					editor.putString("user_sns_birth", "");
					editor.putString("user_sns_gender", "");

					// For login, the cleared SNS fields are committed and LoginActivity opens for
					// a REQ_LOGIN result.
					if(v.getId() == R.id.layoutMenuCommonLogin) {
						editor.commit();
						Intent intent = new Intent(this, LoginActivity.class);
						intent.putExtra("reqresult", true);
						startActivityForResult(intent, REQ_LOGIN);
						overridePendingTransition(0, 0);
					} else {
						// Delivery details are cleared along with the session, and nothing is
						// written to disk until the single commit that follows.
						editor.putString("pref_info_delivery_name", "");
						editor.putString("pref_info_delivery_address", "");
						editor.putString("pref_info_delivery_addressdetail", "");
						editor.putString("pref_info_delivery_phone1", "");
						editor.putString("pref_info_delivery_phone2", "");
						editor.putString("pref_info_delivery_phone3", "");
						editor.putString("pref_info_delivery_email", "");
						editor.putString("pref_info_delivery_post1", "");
						editor.putString("pref_info_delivery_post2", "");

						editor.commit();

						Toast.makeText(this,"로그아웃 되었습니다.",Toast.LENGTH_SHORT).show();
						mDrawerLayout.closeDrawer(menu);
						layoutMenuLoginBefore.setVisibility(View.VISIBLE);
						layoutMenuLoginAfter.setVisibility(View.GONE);
						((TextView)findViewById(R.id.txtLoginAlert)).setText("로그인하고 다양한 서비스를 이용해보세요.");

						// After logout, the cart's upload status is reset through DbAdapter,
						// opened and closed around the single call.
						DbAdapter mDbAdapter = new DbAdapter(this);
						mDbAdapter.open();
						mDbAdapter.resetCartUploadStatus();
						mDbAdapter.close();

						// The reload builds the URL with an empty login_id and records the main
						// page as logged out.
						loadUrl(1);
					}
					break;
				// Signup opens LoginActivity with Where = 3 and expects no result. Account
				// management uses Where = 2 and returns through REQ_LOGIN.
				case R.id.layoutMenuSignup:
					Intent intent = new Intent(this, LoginActivity.class);
					intent.putExtra("Where", 3);
					startActivity(intent);
					overridePendingTransition(0, 0);
					break;
				case R.id.layoutMenuAccountManage:
					intent = new Intent(this, LoginActivity.class);
					intent.putExtra("Where", 2);
					startActivityForResult(intent, REQ_LOGIN);
					overridePendingTransition(0, 0);
					break;
				case R.id.layoutMenuNaverLogin:
					// Naver login first signs out whatever SNS provider is current and clears the
					// SNS preferences. It does not clear the local user info, and then opens
					// LoginActivity with naverlogin = true.
					if( savedPref.getString("user_sns_site", "").equals("naver")) {
						new AsyncTask(){
							@Override
							protected Object doInBackground(Object[] objects) {
								OAuthLogin naverLogin = OAuthLogin.getInstance();
								naverLogin.logout(MainHomeActivity.this);
								return null;
							}

							@Override
							protected void onPostExecute(Object aVoid) {
							}
						}.execute();
					} else if ( savedPref.getString("user_sns_site", "").equals("google")) {
						GoogleSignInOptions gso = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
								.requestIdToken("YOUR_GOOGLE_WEB_CLIENT_ID.apps.googleusercontent.com")
								.requestScopes(new Scope("https://www.googleapis.com/auth/drive.appdata"))
								.requestEmail()
								.build();
						GoogleSignInClient mGoogleSignInClient = GoogleSignIn.getClient(this, gso);

						mGoogleSignInClient.signOut() .addOnCompleteListener(this, new OnCompleteListener<Void>() {
							@Override public void onComplete(Task<Void> task) { String TAG = MainHomeActivity.this.TAG;
								Log.d( TAG, "Google:Sign Out Success");
							}
						});
					} else if ( savedPref.getString("user_sns_site", "").equals("facebook")) {
						LoginManager.getInstance().logOut();
						Log.d(TAG, "Facebook:Sign Out Success");
					} else if ( savedPref.getString("user_sns_site", "").equals("kakao")) {
						UserManagement.getInstance().requestLogout(new LogoutResponseCallback() {
							@Override
							public void onCompleteLogout() {
								Log.d( MainHomeActivity.this.TAG, "Kakao:Sign Out Success");
							}
						});
					}
					editor.putString("user_sns_site", "");
					editor.putString("user_sns_id", "");
					editor.putString("user_sns_name", "");
					editor.putString("user_sns_key", "");
					editor.putString("user_sns_birth", "");
					editor.putString("user_sns_gender", "");
					editor.commit();

					intent = new Intent(this, LoginActivity.class);
					intent.putExtra("reqresult", true);
					intent.putExtra("naverlogin", true);
					startActivityForResult(intent, REQ_LOGIN);
					overridePendingTransition(0, 0);
					break;
			}

			if(v.getId() == R.id.p1_Notice) {
				Intent intent = new Intent(this, NoticeActivity.class);
				startActivity(intent);
				overridePendingTransition(0, 0);
			} else if(v.getId() == R.id.p2_Delivery) {
				// Order list and questions both require a logged-in member or a guest. Otherwise
				// LoginActivity opens with openpage "orderlist" in both cases, and the method
				// returns.
				if(!savedPref.getBoolean("loginstatus", false) && !savedPref.getString("guest", "0").equals("1")) {
					Intent intent = new Intent(this, LoginActivity.class);
					intent.putExtra("openpage", "orderlist");
					intent.putExtra("reqresult", true);
					startActivity(intent);
					overridePendingTransition(0, 0);
					return;
				}
				Intent intent = new Intent(this, OrderListActivity.class);
				startActivity(intent);
				overridePendingTransition(0, 0);
			} else if(v.getId() == R.id.p3_Invite) {
				Intent intent = new Intent(MainHomeActivity.this, WebViewActivity.class);
				intent.putExtra("TITLE", "이벤트");
				SharedPreferences savedPref1 = getSharedPreferences("fenralix_photo", Context.MODE_PRIVATE);
				// The invite URL is built from a literal base instead of Utils.getServer. It adds
				// go_direct=recommend_frd_event before login_id, then the same parameters as the
				// other event URLs.
				String url = "https://app.printshop.example//service/event/list.s2.asp?go_direct=recommend_frd_event&login_id=";

				if ((savedPref1.getBoolean("loginstatus", false) || savedPref1.getString("guest", "0").equals("1")) && !savedPref1.getString("autologin_userid", "").equals(""))
					url += Uri.encode(savedPref1.getString("autologin_userid", ""));
				url += "&version=" + GlobalConst.APP_VERSION_NAME;
				url += "&sns_site=" + Uri.encode(savedPref1.getString("user_sns_site", ""));
				url += "&sns_id=" + Uri.encode(savedPref1.getString("user_sns_id", ""));
				url += "&sns_key=" + Uri.encode(savedPref1.getString("user_sns_key", ""));
				url += "&frkey=" + Uri.encode(savedPref1.getString("friend_invitation", ""));
				intent.putExtra("URL", url);
				intent.putExtra("ISROOT", true);
				startActivityForResult(intent, REQ_EVENT);
				overridePendingTransition(0, 0);
	        } else if(v.getId()==R.id.p4_Question) {
					if(!savedPref.getBoolean("loginstatus", false) && !savedPref.getString("guest", "0").equals("1")) {
						Intent intent = new Intent(this, LoginActivity.class);
						intent.putExtra("openpage", "orderlist");
						intent.putExtra("reqresult", true);
						startActivity(intent);
						overridePendingTransition(0, 0);
						return;
					}
					Intent intent = new Intent(this, QuestionListActivity.class);
					startActivity(intent);
					overridePendingTransition(0, 0);
			} else if(v.getId() == R.id.p5_SNS) {
				Intent intent = new Intent(this, SNSSettingActivity.class);
				startActivity(intent);
				overridePendingTransition(0, 0);
			} else if(v.getId() == R.id.p8_Event) {
				Intent intent = new Intent(this, WebViewActivity.class);
				intent.putExtra("TITLE", "이벤트");
				String url = Utils.getServer(this) + "/service/event/list.s2.asp?login_id=";

				if((savedPref.getBoolean("loginstatus", false) || savedPref.getString("guest", "0").equals("1")) && !savedPref.getString("autologin_userid", "").equals(""))
					url += Uri.encode(savedPref.getString("autologin_userid", ""));

				url += "&version=" + GlobalConst.APP_VERSION_NAME;
				url += "&sns_site=" + Uri.encode(savedPref.getString("user_sns_site", ""));
				url += "&sns_id=" + Uri.encode(savedPref.getString("user_sns_id", ""));
				url += "&sns_key=" + Uri.encode(savedPref.getString("user_sns_key", ""));
				url += "&frkey=" + Uri.encode(savedPref.getString("friend_invitation", ""));

				intent.putExtra("URL", url);
				intent.putExtra("ISROOT", true);
				startActivityForResult(intent, REQ_EVENT);
				overridePendingTransition(0, 0);
			}
			else if(v.getId() == R.id.p10_Cart) {
				Intent intent = new Intent(this, CartActivity.class);
				startActivity(intent);
			}
			else if(v.getId() == R.id.p12_ReviewWrite) {
				// The review dialog gets this activity twice, as its context and as a second
				// argument of its constructor.
				WriteReviewDlg dlg = new WriteReviewDlg(this, this);
				dlg.show();
			}
			else if(v.getId() == R.id.p13_Coupon) {
				// Coupons open LoginActivity with Where = 5 for a REQ_LOGIN result.
				Intent intent = new Intent(this, LoginActivity.class);
				intent.putExtra("Where", 5);
				startActivityForResult(intent, REQ_LOGIN);
				overridePendingTransition(0, 0);
			}
		}

		// The menu button toggles the drawer in either state. This test sits outside the
		// isDrawerOpen block so the button can also open the drawer.
		if (v.getId() == R.id.menu_button) {
			if(mDrawerLayout.isDrawerOpen(menu)) {
				mDrawerLayout.closeDrawer(menu);
			} else
				mDrawerLayout.openDrawer(menu);
		}
	}

	private class TaskInitGalleryProcess extends AsyncTask<Void, Void, Void> {

		public TaskInitGalleryProcess() {
		}

		@Override
		protected Void doInBackground(Void... params) {
			// Calls the inherited loadGallery(1) on the AsyncTask worker thread. The empty pre and
			// post callbacks mean nothing on screen waits for it.
			loadGallery(1);
			return null;
		}


		@Override
		public void onPostExecute(Void result) {
		}

		@Override
		public void onPreExecute() {
		}
	}

	private class TaskApparelMakeProcess extends AsyncTask<Void, Void, Void> {

		public TaskApparelMakeProcess() {
		}

		@Override
		protected Void doInBackground(Void... params) {
			long sel_date = System.currentTimeMillis();
			// The code comes from this activity's intent, where the apparel_basket branch stored
			// it just before starting the task.
			String code = getIntent().getStringExtra("code");
			String apparel_specno = "";
			String apparel_edit_data = "";
			// Fields are parsed only when the code contains "apparel_make". Otherwise
			// getApparelInfo is called with an empty spec number and empty edit data.
			if (code.contains("apparel_make")) {
				try {
					// Each "^" becomes "^+", so an empty field turns into "+" and survives split,
					// which drops trailing empty strings. "+" is then removed again. Example:
					// "apparel_make_12^^x" becomes "apparel_make_12^+^+x", which gives spec "12"
					// and edit data "".
					String tempValue = code.replace("^", "^+");

					String split[] = tempValue.split("\\^");
					apparel_specno = (tempValue.split("\\^")[0]).replace("apparel_make_", "");
					apparel_edit_data = (tempValue.split("\\^")[1]).replace("+", "");
					String apparel_cover_img_url = (tempValue.split("\\^")[3]).replace("+", "");
					String event_path0 = (tempValue.split("\\^")[6]).replace("+", "");
					String event_path = (tempValue.split("\\^")[7]).replace("+", "");
				}
				catch(Exception e) {
					e.printStackTrace();
				}
			}

			ApparelServerXML.getApparelInfo(MainHomeActivity.this, apparel_specno, apparel_edit_data, true);			// 티셔츠 download

			return null;
		}

		@Override
		public void onPostExecute(Void result) {
			// The cart confirm is shown once the download step returns. Only a confirmed
			// (mIsDirty) dismiss opens CartActivity.
			ConfirmPurpleDlg dlg = new ConfirmPurpleDlg(MainHomeActivity.this, "장바구니에 담겼습니다.\n장바구니로 이동할까요?");
			dlg.setOnDismissListener(new DialogInterface.OnDismissListener() {
				@Override
				public void onDismiss(DialogInterface arg0) {
					if(((ConfirmPurpleDlg)arg0).mIsDirty) {
						Intent intent = new Intent(MainHomeActivity.this, CartActivity.class);
						startActivity(intent);
					}
				}
			});
			dlg.show();
		}

		@Override
		public void onPreExecute() {
		}
	}

	/**
	 * Adds an html5 keyring to the cart from a "^"-separated code, then opens the cart. mFailed
	 * records a database failure, which is reported as a toast instead.
	 */
	private class TaskKeyringMakeBasketProcess extends AsyncTask<Void, Void, Void> {
		String mCode = "";
		boolean mFailed = false;

		public TaskKeyringMakeBasketProcess(String code) {
			mCode = code;
		}

		@Override
		protected Void doInBackground(Void... params) {
			long sel_date = System.currentTimeMillis();

			String code = mCode;
			String data[] = code.split("\\^");
			// At least ten fields are needed, since indexes 1, 4, 8 and 9 are read. With fewer,
			// nothing is stored, mFailed stays false, and onPostExecute still opens the cart.
			if( data.length > 9 )
			{
				// The spec number is the seventh comma-separated value of field 4. Example:
				// "a,b,c,d,e,f,305" gives 305.
				int nSpecNo = Integer.parseInt(data[4].split(",")[6]);

				// Field 8 is the image URL. It is saved under KEYRING_DELEGATE_PATH_PREFIX with
				// the same millisecond timestamp that is passed to addKeyringCart as sel_date.
				String downloadPath = data[8];
				Utils.downloadFile(downloadPath
						, String.format("%s%s.png"
								, GlobalConst.KEYRING_DELEGATE_PATH_PREFIX
								, String.valueOf(sel_date)
						));

				String temsp = data[5];
				String[] tmsp_array = temsp.split(",");
				if (tmsp_array.length > 1)
					temsp = tmsp_array[1].replaceAll(" ", "");
				try {
					DbAdapter mDbAdapter = new DbAdapter(MainHomeActivity.this);
					mDbAdapter.open();

					// Field 9 is parsed as an int, and field 1 plus the whole code are passed
					// along to the cart row.
					mDbAdapter.addKeyringCart(sel_date, Integer.parseInt(data[9]), nSpecNo, code, data[1]);

					mDbAdapter.close();
				} catch (Exception e) {
					e.printStackTrace();
					mFailed = true;
				}
			}

			return null;
		}

		@Override
		public void onPostExecute(Void result) {
			if (mFailed) {
				Toast.makeText(MainHomeActivity.this, "장바구니에 담지 못했습니다.", Toast.LENGTH_SHORT).show();
				return;
			}
			Intent intent = new Intent(MainHomeActivity.this, CartActivity.class);
			startActivity(intent);
		}

		@Override
		public void onPreExecute() {
		}
	}

	private class TaskBackToHomeFromEditKeyring extends AsyncTask<Void, Void, Void> {

		@Override
		protected Void doInBackground(Void... params) {
			return null;
		}

		/**
		 * All work happens in onPostExecute, which AsyncTask runs on the main thread, so WebView
		 * and activity calls happen there and not on the bridge thread that started the task.
		 */
		@Override
		protected void onPostExecute(Void param) {
			String value = webview.getUrl();
			// Leaving from the cart returns to CartActivity, finishes this activity and clears the
			// flag. Otherwise history is rewound to entry 1.
			if( m_bFromCart )
			{
				Intent intent = new Intent(MainHomeActivity.this, CartActivity.class);
				startActivity(intent);
				finish();
				m_bFromCart = false;
				overridePendingTransition(0, 0);
			}
			else
			{
				WebBackForwardList history = webview.copyBackForwardList();
				// goBackOrForward(-(index - 1)) lands on history entry 1. Example: current index 4
				// steps back 3. An index of 0 or 1 leaves the page as it is.
				if (history.getCurrentIndex() > 1) {
					webview.goBackOrForward(-(history.getCurrentIndex()-1));
				}
			}

		}
	}

	/**
	 * Adds a manual accessory to the cart from a "^"-separated code, with a price looked up by
	 * option. mAdded is set only after the cart row is written, and onPostExecute shows a toast
	 * instead of the confirm when it is false.
	 */
	private class TaskManulMakeBasketProcess extends AsyncTask<Void, Void, Void> {
		String mCode = "";
		boolean mAdded = false;

		public TaskManulMakeBasketProcess(String code) {
			mCode = code;
		}

		@Override
		public void onPreExecute() {

		}

		@Override
		protected Void doInBackground(Void... params) {
			long sel_date = System.currentTimeMillis();

			String code = mCode;
			String data[] = code.split("\\^");
			// At least eight fields are needed. Field 4's seventh comma value is the spec number,
			// and the last field is the image URL, saved under the accessory prefix with the
			// timestamp name.
			if( data.length > 7 )
			{
				int nSpecNo = Integer.parseInt(data[4].split(",")[6]);
				String basketImage = data[data.length-1];
				Utils.downloadFile(basketImage
						, String.format("%s%s"
								, GlobalConst.ACCESSARY_DELEGATE_PATH_PREFIX
								, String.valueOf(sel_date)+".png"
						));

				// The option uid is the second comma value of field 5 with spaces removed. It
				// stays empty when field 5 has no comma.
				String[] tmsp_array = data[5].split(",");
				String temsp = "";
				if (tmsp_array.length > 1)
					temsp = tmsp_array[1].replaceAll(" ", "");
				try {
					DbAdapter mDbAdapter = new DbAdapter(MainHomeActivity.this);
					mDbAdapter.open();
					// getAccessaryObject resolves the option data from field 3 and the uid, and
					// returns "^"-joined option_uid and discount_price lists.
					JSONObject optionInfoObj = GlobalFunction.getAccessaryObject(MainHomeActivity.this, data[3], temsp );
					String optionUidArr[] = optionInfoObj.getString("option_uid").split("\\^");
					int option_index = 0;
					// Finds the uid's position in option_uid and uses the same position in
					// discount_price. Example: uids "A^B^C", uid "B" and prices "1000^1200^1500"
					// give index 1 and price 1200. A uid that is not found keeps index 0.
					for (int idx=0; idx < optionUidArr.length; idx++)
					{
						if (temsp.equals(optionUidArr[idx]))
						{
							option_index = idx;
							break;
						}
					}
					mDbAdapter.addAccessaryCart(sel_date, Integer.parseInt(optionInfoObj.getString("discount_price").split("\\^")[option_index]), nSpecNo, code);
					mAdded = true;

					mDbAdapter.close();
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}

			return null;
		}

		@Override
		public void onPostExecute(Void param) {
			if (!mAdded) {
				Toast.makeText(MainHomeActivity.this, "장바구니에 담지 못했습니다.", Toast.LENGTH_SHORT).show();
				return;
			}
			ConfirmPurpleDlg dlg = new ConfirmPurpleDlg(MainHomeActivity.this, "장바구니에 담겼습니다.\n장바구니로 이동할까요?");
			dlg.setOnDismissListener(new DialogInterface.OnDismissListener() {
				@Override
				public void onDismiss(DialogInterface arg0) {
					if(((ConfirmPurpleDlg)arg0).mIsDirty) {
						Intent intent = new Intent(MainHomeActivity.this, CartActivity.class);
						startActivity(intent);
					}
				}
			});
			dlg.show();
		}
	}

	/**
	 * Adds a card sleeve to the cart without an editor. The first design's first item thumbnail
	 * becomes the cart image, and the first design's sale price becomes the price.
	 */
	private class TaskCardSleeveMakeProcess extends AsyncTask<Void, Void, Void> {
		String code = "";

		@Override
		public void onPreExecute() {
		}

		@Override
		protected Void doInBackground(Void... params) {
			long sel_date = System.currentTimeMillis();

			// getProductList is called first with true, then with false, and only the second
			// call's list is used.
			CardSleeveServerXML.getProductList(MainHomeActivity.this, true);

			ArrayList<DesignInfo> arrXmlList = new ArrayList<DesignInfo>();
			arrXmlList = CardSleeveServerXML.getProductList(MainHomeActivity.this, false);

			// An empty list adds nothing, while onPostExecute shows the added-to-cart confirm in
			// either case.
			if(arrXmlList.size() > 0) {
				// The thumbnail URL is the server base plus the cardsleeve_s1 preview path plus
				// the item's thumb name. It is saved under the card-sleeve prefix with the
				// timestamp name.
				String thumbImage = Utils.getServer(MainHomeActivity.this) + "/download/cardsleeve_s1/preview/" + arrXmlList.get(0).items.get(0).thumb;

				Utils.downloadFile(thumbImage
						, String.format("%s%s"
								, GlobalConst.CARDSLEEVE_DELEGATE_PATH_PREFIX
								, String.valueOf(sel_date)+".png"));

				DbAdapter	mDbAdapter = new DbAdapter(MainHomeActivity.this);
				mDbAdapter.open();
				mDbAdapter.addCardSleeveCart(sel_date, Integer.parseInt(arrXmlList.get(0).m_strSalePrice));
				mDbAdapter.close();
			}

			return null;
		}


		@Override
		public void onPostExecute(Void param) {
			ConfirmPurpleDlg dlg = new ConfirmPurpleDlg(MainHomeActivity.this, "장바구니에 담겼습니다.\n장바구니로 이동할까요?");
			dlg.setOnDismissListener(new DialogInterface.OnDismissListener() {
				@Override
				public void onDismiss(DialogInterface arg0) {
					if(((ConfirmPurpleDlg)arg0).mIsDirty) {
						Intent intent = new Intent(MainHomeActivity.this, CartActivity.class);
						startActivity(intent);
					}
				}
			});
			dlg.show();
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	/**
	 * On pcms editor pages, back asks to cancel editing; elsewhere, a second back press within 2
	 * seconds exits. Example: a press at 0 ms shows the toast, and a press at 1500 ms exits. A
	 * press at 2500 ms comes after mHandler cleared mFlag, so it shows the toast again.
	 */
	@Override
	public void onBackPressed() {
		if(webview.getUrl().contains("pcms")) {
			// The first press shows the confirm and blocks the dialog for 1000 ms. A press inside
			// that window rewinds history at once without asking.
			if(!mPgmFlag) {
				mPgmFlag = true;

				mHandler.sendEmptyMessageDelayed(0, 1000);

				String confirmMsg;
				// The confirm text changes with m_bFromCart, to match where a "yes" answer will
				// go.
				if( m_bFromCart )
					confirmMsg = "편집을 취소하고\n장바구니로 이동하시겠습니까?";
				else
					confirmMsg = "편집을 취소하고\n메인페이지로 이동하시겠습니까?";

				Confirm2Dlg lDlg = new Confirm2Dlg(MainHomeActivity.this, confirmMsg, "예", "아니오");
				lDlg.show();
				lDlg.setOnDismissListener(new DialogInterface.OnDismissListener() {
					@Override
					public void onDismiss(DialogInterface arg0) {
						if (((Confirm2Dlg) arg0).mIsDirty) {
							if( m_bFromCart )
							{
								Intent intent = new Intent(MainHomeActivity.this, CartActivity.class);
								startActivity(intent);
								finish();
								m_bFromCart = false;
								overridePendingTransition(0, 0);
							}
							else
							{
								// Same rewind as TaskBackToHomeFromEditKeyring: step back to
								// history entry 1, or stay when the index is 1 or less.
								WebBackForwardList history = webview.copyBackForwardList();
								if (history.getCurrentIndex() > 1) {
									webview.goBackOrForward(-(history.getCurrentIndex()-1));
								}
							}
						}
					}
				});
			} else {
				WebBackForwardList history = webview.copyBackForwardList();
				if (history.getCurrentIndex() > 1) {
					webview.goBackOrForward(-(history.getCurrentIndex()-1));
				}
			}
		} else {
			if(!mFlag) {
				Toast.makeText(this, "'뒤로'버튼을 한번 더 누르시면 종료됩니다.", Toast.LENGTH_SHORT).show();
				mFlag = true;

				mHandler.sendEmptyMessageDelayed(0, 2000);
			} else {
				// The saved login state is set to false before the activity finishes.
				Utils.setLoginState( MainHomeActivity.this, false );
				super.onBackPressed();
			}
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent returnIntent) {
		super.onActivityResult(requestCode, resultCode, returnIntent);
		// File chooser: on API 21 and later FileChooserParams.parseResult turns the result into a
		// Uri array, and earlier versions wrap getData in an array. A cancelled pick passes null,
		// which lets the WebView close its chooser.
		if (requestCode == REQ_FILE_CHOOSE) {
			if (resultCode == RESULT_OK) {
				if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
					mFilePathCallback.onReceiveValue(WebChromeClient.FileChooserParams.parseResult(resultCode, returnIntent));
				else
					mFilePathCallback.onReceiveValue(new Uri[]{returnIntent.getData()});
				mFilePathCallback = null;
			} else {
				mFilePathCallback.onReceiveValue(null);
			}
		} else if(requestCode == REQ_NOTI) {
			loadUrl(1);
		} else {
			// Other requests need RESULT_OK and a returned intent. The MENU extra defaults to 1
			// (MENU_PHOTOBOOK).
			if (resultCode != RESULT_OK) return;
			if (returnIntent == null) return;
			if (requestCode == REQ_EVENT || requestCode == REQ_LOGIN) {
				if (mDrawerLayout.isDrawerOpen(menu))
					mDrawerLayout.closeDrawer(menu);
				int nMenu = returnIntent.getIntExtra("MENU", 1);
				// A recall id logs out first and sets mRecall, so the next loadUrl keeps
				// post_data. LoginActivity then opens again for REQ_LOGIN, with Where = 3 for
				// signup.
				if (nMenu == MENU_RECALL_LOGIN || nMenu == MENU_RECALL_SIGNUP) {
					mRecall = true;
					logout();
					if (nMenu == MENU_RECALL_LOGIN) {
						Intent intent = new Intent(this, LoginActivity.class);
						intent.putExtra("reqresult", true);
						startActivityForResult(intent, REQ_LOGIN);
					} else {
						Intent intent = new Intent(this, LoginActivity.class);
						intent.putExtra("Where", 3);
						startActivityForResult(intent, REQ_LOGIN);
					}
					overridePendingTransition(0, 0);
				} else {
					loadUrl(nMenu);
				}
			} else {
				if (mDrawerLayout.isDrawerOpen(menu))
					mDrawerLayout.closeDrawer(menu);
				// Any other request, such as REQ_INVITE_ACTIVITY, closes the drawer and loads
				// whatever MENU the result names.
				int nMenu = returnIntent.getIntExtra("MENU", 1);
				loadUrl(nMenu);
			}
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back first closes an open drawer. Returning true consumes the key, so that press does
		// not also reach onBackPressed.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if (mDrawerLayout.isDrawerOpen(menu)) {
				mDrawerLayout.closeDrawer(menu);
				return true;
			}
		}

		return super.onKeyDown(keyCode, event);
	}

	@Override
	public boolean onTouch(View arg0, MotionEvent arg1) {
		// Closes the drawer on touch and returns false, so the touched view still receives the
		// event.
		if (mDrawerLayout.isDrawerOpen(menu))
			mDrawerLayout.closeDrawer(menu);
		return false;
	}

	/**
	 * Acts on a saved go_activity once the home screen has started, through handlers that run 500
	 * ms later. Unknown or empty values do nothing.
	 */
	private void goActivity(){
		SharedPreferences savedPref = getSharedPreferences("fenralix_photo", Context.MODE_PRIVATE);

		if( savedPref.getString("go_activity", "").isEmpty() )
			return;

		if( savedPref.getString("go_activity", "").equals("event") )
		{
			Handler mHandle = new Handler() {
				@Override
				public void handleMessage(Message msg) {
					final SharedPreferences savedPref = getSharedPreferences("fenralix_photo", Context.MODE_PRIVATE);
					Intent intent = new Intent(MainHomeActivity.this, WebViewActivity.class);
					intent.putExtra("TITLE", "이벤트");
					// The event deep link sends go_activity=event with frkey, then login_id only
					// for a logged-in member or guest with a saved id, then version and SNS
					// fields. GOACTIVITY marks the screen as opened by this path.
					String url = Utils.getServer(MainHomeActivity.this) + "/include/class/deep.link.asp?go_activity=event";

					url += "&frkey=" + Uri.encode(savedPref.getString("friend_invitation", ""));
					if ((savedPref.getBoolean("loginstatus", false) || savedPref.getString("guest", "0").equals("1")) && !savedPref.getString("autologin_userid", "").equals(""))
						url += "&login_id=" + Uri.encode(savedPref.getString("autologin_userid", ""));
					url += "&version=" + GlobalConst.APP_VERSION_NAME;
					url += "&sns_site=" + Uri.encode(savedPref.getString("user_sns_site", ""));
					url += "&sns_id=" + Uri.encode(savedPref.getString("user_sns_id", ""));
					url += "&sns_key=" + Uri.encode(savedPref.getString("user_sns_key", ""));

					intent.putExtra("URL", url);
					intent.putExtra("ISROOT", true);
					intent.putExtra("GOACTIVITY", true);
					startActivityForResult(intent, REQ_EVENT);
					overridePendingTransition(0, 0);
				}
			};
			// go_activity is not cleared on the event path, so loadUrl keeps appending
			// "&go_activity=event" to main-page URLs until the menu path clears it.
			mHandle.sendEmptyMessageDelayed(0, 500);
		}
		else if( savedPref.getString("go_activity", "").equals("menu") )
		{
			Handler mHandle = new Handler() {
				@Override
				public void handleMessage(Message msg) {
					// MENU_NEWPHOTOBOOK loads the menu deep link and clears go_activity and
					// frkey_go_activity.
					loadUrl(MENU_NEWPHOTOBOOK);
				}
			};
			mHandle.sendEmptyMessageDelayed(0, 500);
		}
	}

	/**
	 * Signs out fully: local user info and login state, autologin, the SNS provider session and
	 * SNS fields, and saved delivery details. It then updates the drawer and resets cart upload
	 * status. It does not reload the page, so callers decide what to show next.
	 */
	private void logout() {
		UserInfo userInfo = new UserInfo();

		userInfo.userid = "";
		userInfo.username = "";
		userInfo.pwd = "";
		userInfo.email = "";
		userInfo.mobile = "";
		Utils.setLoginState(MainHomeActivity.this, false);
		Utils.setUserInfo(MainHomeActivity.this, userInfo);

		SharedPreferences savedPref = getSharedPreferences("fenralix_photo", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = savedPref.edit();
		editor.putBoolean("autologin", false);
		editor.putString("saveID", "0");

		// Provider sign-out uses the same per-site branches as the drawer logout, and none of the
		// callbacks are waited for before the preferences are cleared.
		if( savedPref.getString("user_sns_site", "").equals("naver")) {
			new AsyncTask(){
				@Override
				protected Object doInBackground(Object[] objects) {
					OAuthLogin naverLogin = OAuthLogin.getInstance();
					naverLogin.logout(MainHomeActivity.this);
					return null;
				}

				@Override
				protected void onPostExecute(Object aVoid) {
				}
			}.execute();
		} else if ( savedPref.getString("user_sns_site", "").equals("google")) {
			GoogleSignInOptions gso = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
				.requestIdToken("YOUR_GOOGLE_WEB_CLIENT_ID.apps.googleusercontent.com")
				.requestScopes(new Scope("https://www.googleapis.com/auth/drive.appdata"))
				.requestEmail()
				.build();
			GoogleSignInClient mGoogleSignInClient = GoogleSignIn.getClient(this, gso);

			mGoogleSignInClient.signOut() .addOnCompleteListener(this, new OnCompleteListener<Void>() {
				@Override public void onComplete(Task<Void> task) { String TAG = MainHomeActivity.this.TAG;
					Log.d( TAG, "Google:Sign Out Success");
				}
			});
		} else if ( savedPref.getString("user_sns_site", "").equals("facebook")) {
			LoginManager.getInstance().logOut();
			Log.d(TAG, "Facebook:Sign Out Success");
		} else if ( savedPref.getString("user_sns_site", "").equals("kakao")) {
			UserManagement.getInstance().requestLogout(new LogoutResponseCallback() {
				@Override
				public void onCompleteLogout() {
					Log.d( MainHomeActivity.this.TAG, "Kakao:Sign Out Success");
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
		// One commit writes the autologin, saveID, SNS and delivery changes together.
		editor.commit();

		{
			// The callers include bridge methods that run off the UI thread, so the toast and
			// drawer updates go through runOnUiThread. On the UI thread the runnable runs
			// immediately.
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					Toast.makeText(MainHomeActivity.this,"로그아웃 되었습니다.", Toast.LENGTH_SHORT).show();
					mDrawerLayout.closeDrawer(menu);
					layoutMenuLoginBefore.setVisibility(View.VISIBLE);
					layoutMenuLoginAfter.setVisibility(View.GONE);
					((TextView)findViewById(R.id.txtLoginAlert)).setText("로그인하고 다양한 서비스를 이용해보세요.");
				}
			});
		}

		// The cart reset runs on whatever thread called logout, including the bridge thread.
		DbAdapter mDbAdapter = new DbAdapter(MainHomeActivity.this);
		mDbAdapter.open();
		mDbAdapter.resetCartUploadStatus();
		mDbAdapter.close();

	}
}
