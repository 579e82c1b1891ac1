/*
 * Hosts the member login, account, coupon and help web pages in a WebView, and turns what those
 * pages report back into stored login state and navigation. onCreate builds the page URL from the
 * extras it is started with and from the "fenralix_photo" preferences, then loads it. The page
 * calls JavascriptAccessor with menu ids, "^^"-joined login results, logout or SNS requests. SNS
 * requests start a provider activity, and onActivityResult then runs TaskLoginProcess in SNS mode,
 * which loads a URL. The native ID/password button runs the same task in normal mode, which posts
 * to the member endpoint and saves the returned user info. The preferences, mBooleanLoginSuccess
 * and mMenu are shared across these paths, and onBackPressed reads them to pick the result or next
 * screen.
 */
package fenralix.app;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.DialogInterface;
import android.content.DialogInterface.OnDismissListener;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.InputFilter;
import android.text.Spanned;
import android.util.Log;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.webkit.JavascriptInterface;
import android.webkit.WebSettings;
import android.webkit.WebSettings.PluginState;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.facebook.login.LoginManager;
import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInClient;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.common.api.Scope;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.igaworks.v2.core.AdBrixRm;
import com.kakao.plusfriend.PlusFriendService;
import com.kakao.usermgmt.UserManagement;
import com.kakao.usermgmt.callback.LogoutResponseCallback;
import com.kakao.util.exception.KakaoException;
import com.nhn.android.naverlogin.OAuthLogin;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Pattern;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

import fenralix.app.calendar.CalendarSelectLargeActivity;
import fenralix.app.data.CartInfo;
import fenralix.app.data.UserInfo;
import fenralix.app.db.DbAdapter;
import fenralix.app.download.PhoneCaseServerXML;
import fenralix.app.download.PhotoFrameServerXML;
import fenralix.app.facebook.FacebookLoginActivity;
import fenralix.app.google.GoogleSignInActivity;
import fenralix.app.kakao.KakaoLoginActivity;
import fenralix.app.metalframe.DlgMetalFrameUpdate;
import fenralix.app.metalframe.MetalFrameDesignSelectActivity;
import fenralix.app.metalframe.MetalFrameServerXML;
import fenralix.app.naver.NaverLoginActivity;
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

/**
 * Each screen this activity leaves for is reached through finish() plus either setResult with a
 * "MENU" code or a newly started activity.
 */
public class LoginActivity extends BaseActivity {
	/**
	 * Values of the "Where" extra; onCreate uses 1 when the extra is missing, so an unmarked
	 * launch is a plain login.
	 */
	public static final int MENU_LOGIN = 1;
	public static final int MENU_ACCOUNT_MANAGE = 2;
	public static final int MENU_ACCOUNT_REGISTER = 3;
	public static final int MENU_HELP = 4;
	public static final int MENU_COUPON_MANAGE = 5;
	
    WebView loginWeb;
    public Button mBtnAutoLogin;
    /**
     * On/off state of the auto-login switch. It is written to preferences only when a bridge login
     * succeeds, so toggling alone changes nothing stored.
     */
    public boolean mBooleanAutoLogin;
    /**
     * Becomes true only when the page sends a non-empty auto_login_id. onBackPressed uses it to
     * choose RESULT_OK or RESULT_CANCELED.
     */
    public boolean mBooleanLoginSuccess; //자동로그인 사용자 여부
    String mHelpUrl;
    
    public String mOpenPage = "";
    /**
     * From the "reqresult" extra. When true, back returns a result to the caller instead of
     * opening the home screen.
     */
    public boolean mRequestLoginResult = false;
	public EditText mTxtUserId, mTxtPassword;	
	
	int mMenu;
	public boolean mNaverLogin = false;
	/**
	 * Request codes for the four SNS login activities. onActivityResult handles all four the same
	 * way.
	 */
	private static final int REQUEST_CODE_FOR_NAVER = 10;
	private static final int REQUEST_CODE_FOR_FACEBOOK = 11;
	private static final int REQUEST_CODE_FOR_KAKAO = 12;
	private static final int REQUEST_CODE_FOR_GOOGLE = 13;
	/**
	 * Checks the WebView width every 100 ms and starts the Naver login activity only once the
	 * width is positive, that is, after the view has been laid out.
	 */
	Handler mNaverLoginHandler = new Handler() {
	   @Override
	    public void handleMessage(Message msg) { 
		   	if(loginWeb.getWidth() > 0){
			   Intent intent = new Intent(LoginActivity.this, NaverLoginActivity.class);
			   startActivityForResult(intent, REQUEST_CODE_FOR_NAVER);		   
		   }else{
			   mNaverLoginHandler.sendEmptyMessageDelayed(0, 100);	   
		   }
	   }
	};
	
	private FirebaseAnalytics mFirebaseAnalytics;
	/**
	 * Passed on to the page as go_activity without encoding. It stays empty unless the launching
	 * intent carries "go_activity_param".
	 */
	private String mGoActivityParam = "";
	
    @SuppressLint("SetJavaScriptEnabled")
	@Override
    public void onCreate(final Bundle savedInstanceState) {
    	super.onCreate(savedInstanceState);
    	
		setContentView(R.layout.login);
		
		mFirebaseAnalytics = FirebaseAnalytics.getInstance(this);
			
		loginWeb = (WebView) findViewById(R.id.loginWeb);
		findViewById(R.id.detailTopLayout).setVisibility(View.GONE);
		
		WebSettings settings = loginWeb.getSettings();
		// JavaScript and window opening are enabled because the member pages report results by
		// calling the bridge object registered below as "javascriptAccessor".
		settings.setJavaScriptEnabled(true);
		settings.setPluginState(PluginState.ON);
		settings.setLoadsImagesAutomatically(true);
		settings.setAllowFileAccess(false);
		settings.setJavaScriptCanOpenWindowsAutomatically(true);
		settings.setSupportMultipleWindows(true);
		settings.setDefaultTextEncodingName("utf-8");
		loginWeb.addJavascriptInterface(new JavascriptAccessor(), "javascriptAccessor");		
		
		loginWeb.setVerticalScrollBarEnabled(false);
		loginWeb.setHorizontalScrollBarEnabled(false);	
		loginWeb.setVerticalScrollbarOverlay(false);
		loginWeb.setHorizontalScrollbarOverlay(false);

		
		mTxtUserId = (EditText) findViewById(R.id.txtUserId);
		// Both fields accept only ASCII letters and digits; see filterAlphaNum.
		mTxtUserId.setFilters(new InputFilter[] { filterAlphaNum });
		mTxtPassword = (EditText) findViewById(R.id.txtPassword);
		mTxtPassword.setFilters(new InputFilter[] { filterAlphaNum });
		
		mOpenPage = getIntent().getStringExtra("openpage");
		mRequestLoginResult = getIntent().getBooleanExtra("reqresult", false);
		// Chooses the server mode below: 2 account check, 3 registration check, 5 coupon check, 4
		// help, anything else login check.
		mMenu = getIntent().getIntExtra("Where", 1);
		mNaverLogin = getIntent().getBooleanExtra("naverlogin", false);
		mHelpUrl = getIntent().getStringExtra("URL");
		if(mHelpUrl == null){
			mHelpUrl = "";
		}
    	
		mBtnAutoLogin = (Button) findViewById(R.id.btnAutoLogin);
		
		if(getIntent().hasExtra("go_activity_param")){
			mGoActivityParam = getIntent().getStringExtra("go_activity_param");
		}
		
		String memberMgrUrl = Utils.getServer(getApplicationContext())+"/service/member_s5/process.asp?";
        
        SharedPreferences pref = getSharedPreferences("fenralix_photo", MODE_PRIVATE);
        
    	mBooleanAutoLogin = pref.getBoolean("autologin", false); 
    	String url = null;
    	// The switch image follows the saved flag only on the plain login path. Account management
    	// always shows it on, and the other modes leave it as laid out.
    	if(mMenu == MENU_ACCOUNT_MANAGE){
    		//계정관리로 로그인
    		mBtnAutoLogin.setBackgroundResource(R.drawable.switch_on);
    		url = memberMgrUrl+"mode=member_modify_check";
    	}else if(mMenu == MENU_ACCOUNT_REGISTER){
    		//회원가입으로 로그인
    		url = memberMgrUrl+"mode=member_regist_check";
    	}else if(mMenu == MENU_COUPON_MANAGE){
    		//쿠폰함으로 로그인
    		url = memberMgrUrl+"mode=coupon_check";
    	}else{
    		//일반로그인
    		url = memberMgrUrl+"mode=login_check";
        	mBtnAutoLogin.setBackgroundResource(mBooleanAutoLogin ? R.drawable.switch_on : R.drawable.switch_off);
    		
    	}
    	// The push token and device id are appended as stored, while the ID and SNS values further
    	// down go through Uri.encode.
    	String gcmToken = pref.getString("gcm_reg_id", "");
    	url += "&user_gcm="+gcmToken;
    	
    	String User_imei = pref.getString("unique_id", "");
    	url += "&user_imei="+User_imei;
    	//자동로그인 여부
    	if(mBooleanAutoLogin){
    		// The server receives 1 or 0, taken from the saved "autologin" preference rather than
    		// from the switch.
    		url += "&auto_login_flag="+1;
    	}else{
    		url += "&auto_login_flag="+0;
    	}
    	
    	//아이디 저장여부
    	String strSaveFlag = pref.getString("saveID", "0");
    	url += "&save_id_flag="+strSaveFlag;
    	
    	String strGuest = pref.getString("guest", "0");
    	url += "&guest_flag="+strGuest;

    	String strLoginID = pref.getString("autologin_userid", "");
    	url += "&auto_login_id="+Uri.encode(strLoginID);
    	
    	boolean battery = pref.getBoolean("pushNotificationFlag", false); 
    	if (battery){
    		url += "&gcm_flag=1";
    	}else{
    		url += "&gcm_flag=0";
    	}
    	
    	//SNS 관련    	
		String snsSite = pref.getString("user_sns_site", ""); 
    	url += "&sns_site="+Uri.encode(snsSite);
		String snsId = pref.getString("user_sns_id", ""); 
    	url += "&sns_id="+Uri.encode(snsId);
		String snsKey = pref.getString("user_sns_key", "");
    	url += "&sns_key="+Uri.encode(snsKey);
		String snsGender = pref.getString("user_sns_gender", "");
    	url += "&sns_sex="+Uri.encode(snsGender);
		String snsBirth = pref.getString("user_sns_birth", "");
    	url += "&sns_birthday="+Uri.encode(snsBirth);
		String snsName = pref.getString("user_sns_name", "");
    	url += "&sns_name="+Uri.encode(snsName);
    	
		if(!mGoActivityParam.isEmpty()){    	
			url += "&go_activity="+mGoActivityParam;
		}
		
		String strFriendKey = pref.getString("friend_invitation", "");
    	url += "&frkey="+Uri.encode(strFriendKey);
    		
    	
		// Help mode discards every parameter built above. It loads the caller's URL only when
		// isServerUrl accepts it, and otherwise the fixed help page. The same branch also shows
		// the title bar that was hidden earlier.
		if(mMenu == MENU_HELP){
			if(mHelpUrl == null || mHelpUrl.equals("") || !isServerUrl(mHelpUrl)){
				url = Utils.getServer(this)+"/service/help/info.asp";
			}else{
				url = mHelpUrl;
			}
			findViewById(R.id.detailTopLayout).setVisibility(View.VISIBLE);
			TextView txtTitle = (TextView)findViewById(R.id.txtDetailTitle);
			txtTitle.setText("도움말");	
		}
    	
		
		// post_data is stored by callFenralixAppMsg. It is appended once and then cleared with
		// commit(), so a later launch will not resend it.
		if(! pref.getString("post_data", "").isEmpty()){
			url += "&"+pref.getString("post_data", "");
			Editor editor = pref.edit();
			editor.putString("post_data", "");
			editor.commit();
		}
		
		loadUrl(url);
		
		mBtnAutoLogin.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Flips only the in-memory flag and its image. The server is not told until the
				// page reports a login.
				if(mBooleanAutoLogin){
					mBooleanAutoLogin = false;
					mBtnAutoLogin.setBackgroundResource(R.drawable.switch_off);	
				}else{
					mBooleanAutoLogin = true;
					mBtnAutoLogin.setBackgroundResource(R.drawable.switch_on);
				}			
			}	
		});
		
		findViewById(R.id.btnBack).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onBackPressed();		
			}	
		});	
		
		findViewById(R.id.btnRegister).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(LoginActivity.this, RegisterActivity.class);
				startActivity(intent);
			}
		});
		
		findViewById(R.id.btnFindPwd).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(LoginActivity.this, FindPasswordActivity.class);
				startActivity(intent);
			}
		});
		
		// Rejects an empty ID or password with a dialog, then hides the keyboard from both fields
		// before starting the task. TaskLoginProcess builds its request from the stored
		// "autologin_userid" preference, not from these text fields.
		findViewById(R.id.btnLogin).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				if(mTxtUserId.getText().toString().equals("")){
					ShowAlertDialog("회원 아이디를 입력해 주십시오.");
					return;
				}
				
				if(mTxtPassword.getText().toString().equals("")){
					ShowAlertDialog("비밀번호를 입력해 주십시오.");
					return;	
				}
				
				//키보드 감추기
				InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
				imm.hideSoftInputFromWindow(mTxtUserId.getWindowToken(), 0);      
				imm.hideSoftInputFromWindow(mTxtPassword.getWindowToken(), 0);     
					      
				new TaskLoginProcess().execute();
			}	
		});
		
		// Uses the handler so that the Naver activity is started only after the WebView has a
		// size.
		if(mNaverLogin){ 			
			mNaverLoginHandler.sendEmptyMessageDelayed(0, 100); 
		}
    }
    
    /**
     * Bridge object the member pages call. getClickData takes a single command or result string,
     * and callFenralixAppMsg takes a type plus a payload.
     */
    private class JavascriptAccessor{
    	@JavascriptInterface
	    public void getClickData(String data)
	    {
    		Log.v(TAG, data);
    		
    		// Fixed tokens such as sns_naver start the matching provider activity for a result.
    		// Facebook, Kakao and Google also receive WEB_LOGIN=true.
    		if(data.equals("sns_naver")){
    			Intent intent = new Intent(LoginActivity.this, NaverLoginActivity.class);
 			   	startActivityForResult(intent, REQUEST_CODE_FOR_NAVER);
    		}else if(data.equals("sns_facebook")){
    			Intent intent = new Intent(LoginActivity.this, FacebookLoginActivity.class);
            	intent.putExtra("WEB_LOGIN", true);
            	startActivityForResult(intent, REQUEST_CODE_FOR_FACEBOOK);
    		}else if(data.equals("sns_kakao")){
    			Intent intent = new Intent(LoginActivity.this, KakaoLoginActivity.class);
            	intent.putExtra("WEB_LOGIN", true);
            	startActivityForResult(intent, REQUEST_CODE_FOR_KAKAO);		    			
    		}else if(data.equals("sns_google")){
    			Intent intent = new Intent(LoginActivity.this, GoogleSignInActivity.class);
            	intent.putExtra("WEB_LOGIN", true);
            	startActivityForResult(intent, REQUEST_CODE_FOR_GOOGLE);		    			
    		}else if(data.equals("fenralix_app_logout")){
    			  			
    			UserInfo user = new UserInfo();				
    			user.userid = "";
    			user.username = "";
    			user.pwd = "";
    			user.email = "";
    			user.mobile = "";
    			Utils.setLoginState(LoginActivity.this, false);
    			Utils.setUserInfo(LoginActivity.this, user);
    			
    		    // The provider checks below read the committed value of "user_sns_site". The
    		    // editor's pending clear of that key only takes effect at commit(), after the
    		    // sign-out has been chosen.
    		    SharedPreferences pref = getSharedPreferences("fenralix_photo", MODE_PRIVATE);
    		    Editor editor = pref.edit();
    			editor.putBoolean("autologin", false);
    			editor.putString("saveID", "0");
        		if(pref.getString("user_sns_site", "").equals("naver")){    //네이버 로그아웃
        			// The Naver logout call runs in an AsyncTask's background thread, and
        			// onPostExecute has nothing to do.
        			new AsyncTask<Object , Object, Void>() {		
						@Override
						protected Void doInBackground(Object... params) {							 	
							OAuthLogin mOAuthLoginInstance = OAuthLogin.getInstance();
							mOAuthLoginInstance.logout(LoginActivity.this);	
							return null;
						}

						@Override
						protected void onPostExecute(Void v) {                          	
						} 
					}.execute();
                }else if(pref.getString("user_sns_site", "").equals("google")){  //구글 로그아웃
                	// Configure sign-in to request the user's ID, email address, and basic  profile. ID and basic profile are included in DEFAULT_SIGN_IN.
                	GoogleSignInOptions gso = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
                	.requestIdToken("YOUR_WEB_CLIENT_ID.apps.googleusercontent.com")
                	.requestScopes(new Scope("https://www.googleapis.com/auth/drive.appdata"))
                	.requestEmail()
                	.build();

                	GoogleSignInClient mGoogleSignInClient;
                	mGoogleSignInClient = GoogleSignIn.getClient(LoginActivity.this, gso);
                	// Sign-out completes asynchronously. The listener only logs, so the
                	// preferences are cleared without waiting for it.
                	mGoogleSignInClient.signOut()
                	.addOnCompleteListener(LoginActivity.this, new OnCompleteListener<Void>() {
                		@Override
                		public void onComplete(Task<Void> task) {
                			Log.d(TAG, "Google:Sign Out Success");
                		}
                	});                	
                }else if(pref.getString("user_sns_site", "").equals("facebook")){  //페이스북 로그아웃        			
        			LoginManager.getInstance().logOut();
        			Log.d(TAG, "Facebook:Sign Out Success");
        			
                }else if(pref.getString("user_sns_site", "").equals("kakao")){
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
    			editor.commit();
    			
    		    Toast.makeText(LoginActivity.this, "로그아웃 되었습니다.", Toast.LENGTH_SHORT).show();
    		    DbAdapter mDbAdapter = new DbAdapter(LoginActivity.this);
    			mDbAdapter.open();
    			mDbAdapter.resetCartUploadStatus();
    			mDbAdapter.close();  		    
    		    // mBooleanLoginSuccess is not reset here. A caller waiting for a result gets
    		    // whatever value the last login set.
    		    onBackPressed();
    			
    		}else{			    
	    		// Any other string is first offered to gotoPage as a menu id, then parsed as a
	    		// login result. Parsing still runs after gotoPage has called finish().
	    		gotoPage(data);
	    		//웹에서 "^^"로 구분해 전달한 로그인 정보를 저장함.
	    		SharedPreferences pref = getSharedPreferences("fenralix_photo", MODE_PRIVATE);
	    		Editor editor = pref.edit();
	    		boolean isAutoLogin = false;
	    		String autoLoginID = "";
	    		String strSaveID = "0";
	    		String strGuest = "0";
	    		String strWeblink = "";
	    		int nReturntoApp = 0;
	    		// Tokens are separated by "^^" and most are name=value. For example,
	    		// "auto_login_flag=1^^save_id_flag=1^^guest_flag=0^^auto_login_id=abc" gives
	    		// isAutoLogin true, strSaveID "1", strGuest "0", autoLoginID "abc" and a
	    		// successful login.
	    		String datas[] = data.split("\\^\\^");
	    		for(int rn=0; rn<datas.length; rn++){
	    			// A token counts as having a value only when it splits into exactly two parts.
	    			// "save_id_flag=" or a value containing '=' therefore falls back to the
	    			// default.
	    			String strname[] = datas[rn].split("=");
	    			
	    			// return_to_app takes its value from the next "^^" token instead of after '=',
	    			// so "return_to_app^^close" sets nReturntoApp to 1. Keys are matched with
	    			// contains(), so the first matching branch wins.
	    			if(datas[rn].contains("return_to_app")){
	    				if(datas[rn+1].equals("close")){
	    					nReturntoApp = 1;
	    				}else{
	    					nReturntoApp = 0;
	    				}
	    				
	    			}else if(datas[rn].contains("auto_login_flag")){
	    				if(strname.length == 2 && strname[1].equals("1")){
	    					isAutoLogin = true;	    					
	    				}else{
	    					isAutoLogin = false;
	    				}
	    			}else if(datas[rn].contains("save_id_flag")){
	    				if(strname.length == 2){
	    					strSaveID = strname[1];
	    				}else{
	    					strSaveID = "0";
	    				}
	    			}else if(datas[rn].contains("guest_flag")){
						if(strname.length == 2){
							strGuest = strname[1];
						}else{
							strGuest = "0";
						}
					}else if(datas[rn].contains("auto_login_id")){
	    				if(strname.length == 2){
	    					autoLoginID = strname[1];
	    					// This is the only place the login result is decided. A string without
	    					// an auto_login_id token leaves mBooleanLoginSuccess as it was.
	    					mBooleanLoginSuccess = true;
	    				}else{
	    					mBooleanLoginSuccess = false;
	    					autoLoginID = "";
	    				}
	    				
	    			}else if(datas[rn].contains("weblink")){
	    				if(strname.length == 2){
	    					strWeblink = strname[1];
	    				}else{
	    					strWeblink = "";
	    				}
	    			}
	    		}
	    		
	    		// An event_list string was already routed by gotoPage above, so none of the login
	    		// state is saved for it.
	    		if(data.indexOf("event_list") == 0){ //이벤트
	    			return;
	    		}
	    		
	    		// Saves auto-login, save-ID, guest and user ID together in one commit. The rest of
	    		// this branch then differs for guests and members.
	    		if(mBooleanLoginSuccess){   //로그인 성공
	    			mBooleanAutoLogin = isAutoLogin;
	    			editor.putBoolean("autologin", mBooleanAutoLogin);	    					    		
	        		editor.putString("saveID", strSaveID);
	        		editor.putString("guest", strGuest);  
	        		editor.putString("autologin_userid", autoLoginID);
	        		editor.commit();
	        		// A guest session is recorded, with login state false, only when the main page
	        		// shows no member login. An existing member session is left untouched.
	        		if(strGuest.equals("1")){
	        			if(!Utils.getLoginStateInMainPage(LoginActivity.this)){   //이미 로그인 정보가 있는 경우라면 무의미
		        			//회원 로그아웃상태에서 비회원접속인경우에 설정 (회원로그인상태에서 비회원모드 들어갈경우 설정 안됨)
			        		UserInfo user = new UserInfo();								
							user.userid = autoLoginID;
							user.pwd = "";
							user.username = "";
							user.email = "";
							user.mobile = "";
							Utils.setLoginState(LoginActivity.this, false);
							Utils.setUserInfo(LoginActivity.this, user);
							Toast.makeText(LoginActivity.this, "비회원님 안녕하세요.", Toast.LENGTH_SHORT).show();
	        			} 
	        		}else{
    	        		// For a member who is not yet marked logged in, the state is set to true
    	        		// right away, and the task's onPostExecute later overwrites it with the
    	        		// server's answer.
    	        		boolean bLoginStatus = Utils.getLoginState(LoginActivity.this);
    	        		if(bLoginStatus == false){
    	        			new TaskLoginProcess().execute();
    	        			Utils.setLoginState(LoginActivity.this, true);
    	        		}
	        		}
	    			
    	        	// The user ID is sent as the SIGN_UP_METHOD parameter of the analytics login
    	        	// event.
    	        	Bundle login_bundle = new Bundle();
    	        	login_bundle.putString(FirebaseAnalytics.Param.SIGN_UP_METHOD, autoLoginID);
    	    		mFirebaseAnalytics.logEvent(FirebaseAnalytics.Event.LOGIN, login_bundle);
    	    		
    	    		// Only logins that came from the registration screen are also reported to
    	    		// AdBrix as a sign-up, keyed by the user ID.
    	    		if(mMenu == MENU_ACCOUNT_REGISTER){    //회원가입으로 가입
    	    		    AdBrixRm.AttrModel attr = (new AdBrixRm.AttrModel()).setAttrs("user_id",autoLoginID);  
    	    		    AdBrixRm.CommonProperties.SignUp completeRegistration = (new AdBrixRm.CommonProperties.SignUp()).setAttrModel(attr); 
    	    		    AdBrixRm.Common.signUp(AdBrixRm.CommonSignUpChannel.Google, completeRegistration);
    	    		}
    	    		
    	    		//장바구니 업로드 상태 초기화
    	    		DbAdapter mDbAdapter = new DbAdapter(LoginActivity.this);
        			mDbAdapter.open();
        			mDbAdapter.resetCartUploadStatus();
        			mDbAdapter.close();
    	        
	    		}else{   //로그인 실패
	        		// On failure, auto-login is turned off and the user record keeps only the
	        		// reported ID, with login state false. The save-ID and guest flags are still
	        		// saved.
	        		editor.putBoolean("autologin", false);   
	        		UserInfo user = new UserInfo();						
					user.userid = autoLoginID;
					user.pwd = "";
					user.username = "";
					user.email = "";
					user.mobile = "";
					Utils.setLoginState(LoginActivity.this, false);
					Utils.setUserInfo(LoginActivity.this, user);
					
					editor.putString("saveID", strSaveID);
					editor.putString("guest", strGuest);
			        editor.commit();
	        	}
	    		
	    		// A weblink takes precedence over return_to_app. With neither present the page
	    		// stays open.
	    		if(!strWeblink.equals("")){   //웹링크가 있으면 해당 화면으로 이동
	    				gotoPage(strWeblink);
	    		}else if(nReturntoApp != 0){    //화면 닫기
	    			onBackPressed();
	    		}
    		}
    	}
    	
    	/**
    	 * Maps a page id to a destination. Main-menu ids return RESULT_OK with MENU codes 1 to 8
    	 * for the caller. Product ids open a product screen, in most cases finishing this one.
    	 * Unmatched ids do nothing.
    	 */
    	private void gotoPage(final String strMenuId){
    		if(strMenuId.equals("book_main")){ //주메뉴  포토북
    			Intent data = new Intent();
			    data.putExtra("MENU", 1 );
			    setResult(RESULT_OK, data);
			    finish();
			    return;
        	}else if(strMenuId.equals("photo_main")){ //주메뉴  포토프린트
        		Intent data = new Intent();
			    data.putExtra("MENU", 2 );
			    setResult(RESULT_OK, data);
			    finish();
			    return;
        	}else if(strMenuId.equals("calendar_main")){ //주메뉴  달력
        		Intent data = new Intent();
			    data.putExtra("MENU", 3 );
			    setResult(RESULT_OK, data);
			    finish();
			    return;
        	}else if(strMenuId.equals("phone_case_main")){ //주메뉴  폰케이스
        		Intent data = new Intent();
			    data.putExtra("MENU", 4 );  
			    setResult(RESULT_OK, data);
			    finish();
			    return;
        	}else if(strMenuId.equals("photopack_main")){ //주메뉴  미니포토북			    
        	   	Intent data = new Intent();
			    data.putExtra("MENU", 5 );
			    setResult(RESULT_OK, data);
			    finish();
			    return;
			    
        	}else if(strMenuId.equals("event_list")){ //주메뉴  이벤트
        	   	Intent data = new Intent();
			    data.putExtra("MENU", 6 );
			    setResult(RESULT_OK, data);
			    finish();
			    return;
	        } else if(strMenuId.equals("metalframe_main")){ //주메뉴  메탈프레임			    
        	   	Intent data = new Intent();
			    data.putExtra("MENU", 7 );
			    setResult(RESULT_OK, data);
			    finish();
			    return;	
        	} else if(strMenuId.equals("photoframe_main")){ //주메뉴  포토액자			    
        	   	Intent data = new Intent();
			    data.putExtra("MENU", 8 );
			    setResult(RESULT_OK, data);
			    finish();
			    return;	
	        }
    		
    		
    		
    		else if(strMenuId.equals("book_make") || strMenuId.equals("book_make_soft_5x7") || strMenuId.equals("book_make_soft_6x6") || strMenuId.equals("book_make_soft_6x8") || strMenuId.equals("book_make_soft_8x8") || strMenuId.equals("book_make_hard_6x6") || strMenuId.equals("book_make_hard_6x8") || strMenuId.equals("book_make_hard_8x8") || strMenuId.equals("book_make_hard_10x10") || strMenuId.equals("book_make_hard_12x12")){
    			Intent intent = new Intent(LoginActivity.this, PhotoBookThemeMainActivity.class);
    			
    			if(strMenuId.equals("book_make") || strMenuId.equals("book_make_hard_8x8"))
    			{
    				intent.putExtra("CoverSize", 3);
    			}else if(strMenuId.equals("book_make_soft_8x8"))
    			{
    				intent.putExtra("CoverSize", 9);
    			}else if(strMenuId.equals("book_make_hard_6x8"))
    			{
    				intent.putExtra("CoverSize", 2);
    			}else if(strMenuId.equals("book_make_soft_6x8"))
    			{
    				intent.putExtra("CoverSize", 7);
    			}else if(strMenuId.equals("book_make_soft_5x7")) 
    			{
    				intent.putExtra("CoverSize", 1);
    			}else if(strMenuId.equals("book_make_soft_6x6"))
    			{
    				intent.putExtra("CoverSize", 4);
    			}else if(strMenuId.equals("book_make_hard_6x6"))
    			{
    				intent.putExtra("CoverSize", 6);
    			}else if(strMenuId.equals("book_make_hard_10x10")) 
    			{
    				intent.putExtra("CoverSize", 5);
    			}else if(strMenuId.equals("book_make_hard_12x12")) 
    			{
    				intent.putExtra("CoverSize", 8);
    			}
				intent.putExtra("themeName", "-1");
				startActivity(intent);
				finish();
    		}else if(strMenuId.equals("photo_make")){
    			Intent intent = new Intent(LoginActivity.this, PhotoSelectMainActivity.class);
    			intent.putExtra("PRINT_INFO", new CartInfo());   
   			 	// GalleryContents.selectedThumbIds is static, so it is cleared here to start photo
   			 	// selection from nothing.
   			 	GalleryContents.selectedThumbIds.clear();
				startActivity(intent);
				finish();
				
				return;
				
			}else if(strMenuId.equals("identi_make")){
				// When PrintIDServerXML reports an update, the update dialog is shown and the
				// product screen opens only if the dialog's mIsDirty is set on dismiss. Otherwise
				// the screen opens directly. The wallet, polaroid, square, partition, metal-frame
				// and phone-case branches follow the same pattern.
				if(PrintIDServerXML.isUpdateAvailable(LoginActivity.this)){
					final DlgPrintIDUpdate dlg = new DlgPrintIDUpdate(LoginActivity.this);
					dlg.show();
					dlg.setOnDismissListener(new OnDismissListener() {
						@Override
						public void onDismiss(DialogInterface arg0) {				
							if(dlg.mIsDirty){
								Intent intent = new Intent(LoginActivity.this, ProductIDSelectActivity.class);
								startActivity(intent);
								finish();
								
								GalleryContents.selectedThumbIds.clear();
							}
						}
					});
				}else{
					Intent intent = new Intent(LoginActivity.this, ProductIDSelectActivity.class);
					startActivity(intent);
					GalleryContents.selectedThumbIds.clear();
					finish();
				}
				return;
    		}else if(strMenuId.equals("wallet_make")){
    			if(PrintWalletServerXML.isUpdateAvailable(LoginActivity.this)){
    				final DlgPrintWalletUpdate dlg = new DlgPrintWalletUpdate(LoginActivity.this);
    				dlg.show();
    				dlg.setOnDismissListener(new OnDismissListener() {
						@Override
						public void onDismiss(DialogInterface arg0) {				
							if(dlg.mIsDirty){
								Intent intent = new Intent(LoginActivity.this, ProductWalletSelectActivity.class);
								startActivity(intent);
								finish();
								
								GalleryContents.selectedThumbIds.clear();
							}
						}
					});
    			}else{
    				Intent intent = new Intent(LoginActivity.this, ProductWalletSelectActivity.class);
    				startActivity(intent);
    				finish();
    				
    				GalleryContents.selectedThumbIds.clear();
    			}
    			return;
    		}else if(strMenuId.equals("polaroid_make")){
    			if(PrintPolaroidServerXML.isUpdateAvailable(LoginActivity.this)){
    				final DlgPrintPolaroidUpdate dlg = new DlgPrintPolaroidUpdate(LoginActivity.this);
    				dlg.show();
    				dlg.setOnDismissListener(new OnDismissListener() {
						@Override
						public void onDismiss(DialogInterface arg0) {				
							if(dlg.mIsDirty){
								Intent intent = new Intent(LoginActivity.this, ProductPolaroidSelectActivity.class);
								startActivity(intent);
								finish();
								
								GalleryContents.selectedThumbIds.clear();
							}
						}
					});
    			}else{
    				Intent intent = new Intent(LoginActivity.this, ProductPolaroidSelectActivity.class);
    				startActivity(intent);
    				finish();
    				
    				GalleryContents.selectedThumbIds.clear();
    			}
    			return;
    		}else if(strMenuId.equals("square_make")){
    			if(PrintSquareServerXML.isUpdateAvailable(LoginActivity.this)){
    				final DlgPrintSquareUpdate dlg = new DlgPrintSquareUpdate(LoginActivity.this);
    				dlg.show();
    				dlg.setOnDismissListener(new OnDismissListener() {
						@Override
						public void onDismiss(DialogInterface arg0) {				
							if(dlg.mIsDirty){
								Intent intent = new Intent(LoginActivity.this, ProductSquareSelectActivity.class);
								startActivity(intent);
								finish();
								
								GalleryContents.selectedThumbIds.clear();
							}
						}
					});	
    			}else{
    				Intent intent = new Intent(LoginActivity.this, ProductSquareSelectActivity.class);
    				startActivity(intent);
    				finish();
    				
    				GalleryContents.selectedThumbIds.clear();
    			}
    			return;    			
    		}else if(strMenuId.equals("division_make")){
				if(PrintPartitionServerXML.isUpdateAvailable(LoginActivity.this)){
					final DlgPrintPartitionUpdate dlg = new DlgPrintPartitionUpdate(LoginActivity.this);
					dlg.show();
					dlg.setOnDismissListener(new OnDismissListener() {
						@Override
						public void onDismiss(DialogInterface arg0) {				
							if(dlg.mIsDirty){
								Intent intent = new Intent(LoginActivity.this, ProductPartitionSelectActivity.class);
								startActivity(intent);
								finish();
								
								GalleryContents.selectedThumbIds.clear();
							}
						}
					});	
				}else{
					Intent intent = new Intent(LoginActivity.this, ProductPartitionSelectActivity.class);
					startActivity(intent);
					finish();
    				
					GalleryContents.selectedThumbIds.clear();
				}
				return;
			}else if(strMenuId.equals("frame_photo_make") || strMenuId.equals("frame_mat_make")){	
				// Photo frames test the static PhotoFrameServerXML.isUpdate flag instead of an
				// isUpdateAvailable call. After the dialog closes dirty, they proceed only if that
				// flag has become false.
				if(PhotoFrameServerXML.isUpdate){
    				final DlgPhotoFrameUpdate dlg = new DlgPhotoFrameUpdate(LoginActivity.this);
    				dlg.show();
    				dlg.setOnDismissListener(new OnDismissListener() {
						@Override
						public void onDismiss(DialogInterface arg0) {				
							if(dlg.mIsDirty){
								if(!PhotoFrameServerXML.isUpdate){
									Intent intent = new Intent(LoginActivity.this, PhotoFrameMainActivity.class);
									startActivity(intent);
									finish();
								}
							}
						}
					});	
    			}else{
	    			Intent intent = new Intent(LoginActivity.this, PhotoFrameMainActivity.class);
					startActivity(intent);
					finish();
    			}
				return;
			}else if(strMenuId.equals("frame_metal_make") || strMenuId.equals("metal_square_make") || strMenuId.equals("metal_rectangle_make")){			
				// In the dialog path the design screen is started without finish(), so this
				// activity stays under it. The direct path finishes it.
				if(MetalFrameServerXML.isUpdateAvailable(LoginActivity.this)){
    				final DlgMetalFrameUpdate dlg = new DlgMetalFrameUpdate(LoginActivity.this);
    				dlg.show();
    				dlg.setOnDismissListener(new OnDismissListener() {
						@Override
						public void onDismiss(DialogInterface arg0) {				
							if(dlg.mIsDirty){
								Intent intent = new Intent(LoginActivity.this, MetalFrameDesignSelectActivity.class);
								startActivity(intent);
							}
						}
					});	
    			}else{
					Intent intent = new Intent(LoginActivity.this, MetalFrameDesignSelectActivity.class);
					startActivity(intent);
					finish();
				} 
				return;
			}else if(strMenuId.equals("photopack_3x5_H_make") || strMenuId.equals("photopack_5x5_H_make")){
				Intent intent = new Intent(LoginActivity.this, PhotoPackThemeMainActivity.class);
				intent.putExtra("PACK_COVER_TYPE", "H");
				startActivity(intent);
			}else if(strMenuId.equals("photopack_3x5_S_make") || strMenuId.equals("photopack_5x5_S_make")){
				Intent intent = new Intent(LoginActivity.this, PhotoPackThemeMainActivity.class);
				intent.putExtra("PACK_COVER_TYPE", "S");
				startActivity(intent);							
			}else if(strMenuId.equals("case_hard_make") || strMenuId.equals("case_tough_make")){
				// case_hard_make becomes caseType 1 and case_tough_make becomes caseType 2. The
				// same mapping appears in both the dialog and the direct path.
				if(PhoneCaseServerXML.isUpdateAvailable(LoginActivity.this)){
    				final DlgPhoneCaseUpdate dlg = new DlgPhoneCaseUpdate(LoginActivity.this);
    				dlg.show();
    				dlg.setOnDismissListener(new OnDismissListener() {
						@Override
						public void onDismiss(DialogInterface arg0) {				
							if(dlg.mIsDirty){
								Intent intent = new Intent(LoginActivity.this, PhoneCaseSelectActivity.class);
								if(strMenuId.equals("case_hard_make")){
									intent.putExtra("caseType", 1);
								}else if(strMenuId.equals("case_tough_make")){
									intent.putExtra("caseType", 2);
								}else{
									intent.putExtra("caseType", 1);
								}
								startActivity(intent);
								finish();
							}
						}
					});	
    			}else{
    				Intent intent = new Intent(LoginActivity.this, PhoneCaseSelectActivity.class);
					if(strMenuId.equals("case_hard_make")){
						intent.putExtra("caseType", 1);
					}else if(strMenuId.equals("case_tough_make")){
						intent.putExtra("caseType", 2);
					}else{
						intent.putExtra("caseType", 1);
					}
    				startActivity(intent);
					finish();
    			}				
			}else if(strMenuId.equals("calendar_make_8x6_desk") || strMenuId.equals("calendar_make_11x8_desk") || strMenuId.equals("calendar_make_11x8_wall") || strMenuId.equals("calendar_make_15x10_wall") || strMenuId.equals("calendar_make_4x5_mini") || strMenuId.equals("calendar_make") || strMenuId.equals("calendar_make_mini") ){
    			Intent intent = new Intent(LoginActivity.this, CalendarSelectLargeActivity.class);
    			if(strMenuId.equals("calendar_make"))
    			{
    				intent.putExtra("new_make", 0);
    			}
    			else if(strMenuId.equals("calendar_make"))
    			{
    				intent.putExtra("new_make", 1);	
    			}
    			else
    			{
    				intent.putExtra("new_make", 0);	 
    			}
    			startActivity(intent);
				finish();

				PhotoBookContents.selectedThumbIds.clear(); 

				return;
			}else if(strMenuId.indexOf("event_list") == 0){
				Intent intent = new Intent(LoginActivity.this, WebViewActivity.class);
				intent.putExtra("TITLE", "이벤트");
				String url = Utils.getServer(LoginActivity.this)+"/service/event/list.s2.asp?login_id=";
				SharedPreferences pref = getSharedPreferences("fenralix_photo", MODE_PRIVATE); 
				// The login id is added only for a logged-in member or a guest with a stored,
				// non-empty ID. Otherwise login_id is left empty.
				if(pref.getBoolean("loginstatus", false) || pref.getString("guest", "0").equals("1")){									
					if(!pref.getString("autologin_userid", "").equals("")){
						url += pref.getString("autologin_userid", "");
					}
				}
				if(!strMenuId.equals("event_list")){
					String strEventId = strMenuId.substring(11);
					url += "&"+strEventId;
					
				}
				String snsSite = pref.getString("user_sns_site", ""); 
		    	url += "&sns_site="+Uri.encode(snsSite);
				String snsKey = pref.getString("user_sns_key", "");
		    	url += "&sns_key="+Uri.encode(snsKey);	
				String strFriendKey = pref.getString("friend_invitation", "");
		    	url += "&frkey="+Uri.encode(strFriendKey);
				intent.putExtra("URL", url);
				intent.putExtra("ISROOT", true);
				intent.putExtra("FROM_EVENT_WEB", true);
				startActivity(intent);
				finish();
	        	return;				
			}
    		
    		
			return;
    	} 
    	
    	/**
    	 * Every call first stores data as "post_data". onCreate sends it to the server on the next
    	 * launch, and TaskLoginProcess forwards it. "main", "member_login" and "member_regist"
    	 * return MENU codes 1, 15 and 16, and "event" opens the event list.
    	 */
    	@JavascriptInterface
	    public void callFenralixAppMsg(String type, String data)
	    {  	
    		SharedPreferences pref = getSharedPreferences("fenralix_photo", MODE_PRIVATE);   		
    		Editor editor = pref.edit();
    		editor.putString("post_data", data);
			editor.commit();
    		if(type.equals("main")){   //메인화면으로만 이동 가능
    			Intent intent = new Intent();   
			    intent.putExtra("MENU", 1);   
			    setResult(RESULT_OK, intent);   				    
			    finish();
				return;
    		}else if(type.equals("event")){
				Intent intent = new Intent(LoginActivity.this, WebViewActivity.class);   			
				intent.putExtra("TITLE", "이벤트");
				String url = Utils.getServer(LoginActivity.this)+"/service/event/list.s2.asp?login_id=";
				SharedPreferences pref2 = getSharedPreferences("fenralix_photo", MODE_PRIVATE); 
				if(pref2.getBoolean("loginstatus", false) || pref2.getString("guest", "0").equals("1")){									
					if(!pref2.getString("autologin_userid", "").equals("")){
						url += pref2.getString("autologin_userid", "");
					}
				}
				String snsSite = pref2.getString("user_sns_site", ""); 
		    	url += "&sns_site="+Uri.encode(snsSite);
				String snsKey = pref2.getString("user_sns_key", "");
		    	url += "&sns_key="+Uri.encode(snsKey);	
				String strFriendKey = pref2.getString("friend_invitation", "");
		    	url += "&frkey="+Uri.encode(strFriendKey);
		    	
				intent.putExtra("URL", url);   						
				intent.putExtra("ISROOT", true);   			
				intent.putExtra("FROM_EVENT_WEB", true);   
				startActivity(intent);   
				finish();
				
				return;
    		}else if(type.equals("member_login")){
    			Intent intent = new Intent();   
			    intent.putExtra("MENU", 15);   
			    setResult(RESULT_OK, intent);   				    
			    finish();
				return;    			
    		}else if(type.equals("member_regist")){
    			Intent intent = new Intent();   
			    intent.putExtra("MENU", 16);   
			    setResult(RESULT_OK, intent);   				    
			    finish();
				return;    			
    		}else if(type.equals("kakao_plus_friend")){
    			//카카오톡 플러스친구 등록 
    			try {
    				  // For both Kakao types, data is passed as the channel identifier. A
    				  // KakaoException is shown to the user as a long toast.
    				  PlusFriendService.getInstance().addFriend(LoginActivity.this, data);
    			} catch (KakaoException e) {
    			  //예외처리
    				Toast.makeText(getApplicationContext(), e.getMessage(), Toast.LENGTH_LONG).show();
    			}
    			
    		}else if(type.equals("kakao_chatting")){
    			try {
  				   PlusFriendService.getInstance().chat(LoginActivity.this, data);
  				} catch (KakaoException e) {
  				   //예외처리
  					Toast.makeText(getApplicationContext(), e.getMessage(), Toast.LENGTH_LONG).show();
  				}
    		}
    	}
    }
    
	/**
	 * Background login request. Mode 0 posts the stored member state and reads a JSON reply. Mode
	 * 1, used after an SNS activity returns, only builds the URL and loads it in the WebView.
	 */
	private class TaskLoginProcess extends AsyncTask<Void, Void, Void> {
		String result;
		String userid;
		int login_mode = 0;   //0: 일반로그인   1: SNS로그인
		String url = "";
		public TaskLoginProcess() { }
		 public TaskLoginProcess(int mode) { 
			 this.login_mode = mode;
		  }
		
		@Override
		protected Void doInBackground(Void... params) {			
			String mode = "";
			// Any mode other than 0 selects sns_login.
			if(login_mode == 0) mode = "member_info_check";
			else						mode = "sns_login";
			url = Utils.getServer(LoginActivity.this)+"/service/member_s5/process.asp?mode="+mode;
    		SharedPreferences pref = getSharedPreferences("fenralix_photo", MODE_PRIVATE); 
    		String gcmToken = pref.getString("gcm_reg_id", "");
			url += "&user_gcm="+gcmToken;
			
			String User_imei = pref.getString("unique_id", "");
	    	url += "&user_imei="+User_imei;
	    	//자동로그인 여부
	    	if(pref.getBoolean("autologin", false))
	    		url += "&auto_login_flag="+1;
	    	else
	    		url += "&auto_login_flag="+0;
	    	
	    	//아이디 저장여부
	    	String strSaveFlag = pref.getString("saveID", "0");
	    	url += "&save_id_flag="+strSaveFlag;
	    	
	    	String strGuest = pref.getString("guest", "0");
	    	url += "&guest_flag="+strGuest;
	    	 
	    	String strID = pref.getString("autologin_userid", "");
	    	url += "&auto_login_id="+Uri.encode(strID);
	    	
			
			String snsName = "";

	    	boolean battery = pref.getBoolean("pushNotificationFlag", false); 
	    	if (battery) 
	    		url += "&gcm_flag=1";
	    	else
	    		url += "&gcm_flag=0";
	    	
	    	//SNS 관련    	
			String snsSite = pref.getString("user_sns_site", ""); 
	    	url += "&sns_site="+Uri.encode(snsSite);
			String snsId = pref.getString("user_sns_id", ""); 
	    	url += "&sns_id="+Uri.encode(snsId);
			String snsKey = pref.getString("user_sns_key", "");
	    	url += "&sns_key="+Uri.encode(snsKey);
			String snsGender = pref.getString("user_sns_gender", "");
	    	// Here gender and birthday are appended without Uri.encode, while onCreate encodes the
	    	// same values.
	    	url += "&sns_sex="+snsGender;
			String snsBirth = pref.getString("user_sns_birth", "");
	    	url += "&sns_birthday="+snsBirth;
			snsName = pref.getString("user_sns_name", "");

	    	String friend_invite_key = pref.getString("friend_invitation", "");
	    	url += "&frkey="+Uri.encode(friend_invite_key);
			
    		//웹링크 데이터 포함 
    		url += "&post_data="+pref.getString("post_data", "");
		     
			// The user ID that will be saved on success comes from preferences at request time.
			userid = pref.getString("autologin_userid", "");
			// Only the part before '?' is logged, so the query values are left out of the log.
			Log.e(TAG, "url= "+url.split("\\?")[0]);
			
			if(login_mode == 1){ //SNS 로그인인 경우에는 바로 Open
				return null;
			}else{
				//post 데이타
				List<NameValuePair> data = new ArrayList<NameValuePair>();
				// The SNS name is the only value sent in the POST body. Everything else travels in
				// the query string.
				data.add(new BasicNameValuePair("sns_name", snsName));
				try {
					// An IOException leaves result null, which onPostExecute treats as a
					// connection failure.
					result = Utils.postHttpSSL_euckr(LoginActivity.this, url, data);
	            } catch (IOException e) {  	
	            	e.printStackTrace();
	            }
			}
			
			return null;
		}
		
		@Override
		public void onPreExecute() {
			
		}
		
		@Override
		public void onPostExecute(Void v) {			
			// Runs on the main thread, so loading the WebView and showing toasts happen here, not
			// in doInBackground.
			if(login_mode == 1){ //SNS 로그인인 경우에는 바로 Open
				loadUrl(url);
			}else{
				try {
					// An empty reply shows a connection error, marks the user logged out and
					// finishes the activity.
					if (result == null || result.isEmpty()) {							
						//인터넷 접속 실패....
						Toast.makeText(LoginActivity.this, "예시포토 서비스 접속에 실패하였습니다.\n인터넷 접속 상태를 확인하신 후 다시 시도해 주십시오", Toast.LENGTH_SHORT).show();
						Utils.setLoginState(LoginActivity.this, false);
						finish();
					}else{
						JSONObject json = new JSONObject(result);
						String strMessage = json.getString("result_msg");
						
						// Success requires result "success" and result_no "0". A reply missing any
						// key read here throws JSONException, which ends in the generic error
						// toast with login state false.
						if(json.getString("result").equals("success") && json.getString("result_no").equals("0")){
							UserInfo user = new UserInfo();						
							user.userid = userid;
							user.pwd = "";
							user.username = json.getString("user_name");
							user.email = json.getString("user_email");
							user.mobile = json.getString("user_mobile");
							Utils.setLoginState(LoginActivity.this, true);
							Utils.setUserInfo(LoginActivity.this, user);
							
							Toast.makeText(LoginActivity.this, strMessage, Toast.LENGTH_SHORT).show();
						}else{
							Utils.setLoginState(LoginActivity.this, false);
							Toast.makeText(LoginActivity.this, strMessage, Toast.LENGTH_SHORT).show();
						}
					}
				}catch (JSONException e) { 
					e.printStackTrace();
					Utils.setLoginState(LoginActivity.this, false);
					Toast.makeText(LoginActivity.this, "로그인 처리 중 오류가 발생하였습니다.", Toast.LENGTH_SHORT).show();
				}
			}
		}
	}
  
	@Override
	public void onBackPressed() {
		 // A caller that asked for a result gets RESULT_OK only if the last bridge login
		 // succeeded. Otherwise, help and coupon screens just close, and the other modes open the
		 // home screen first.
		 if(mRequestLoginResult){
			 if(mBooleanLoginSuccess)
				 setResult(RESULT_OK);
			 else
				 setResult(RESULT_CANCELED);
			 finish();
		 }else{
			 if(mMenu == MENU_HELP || mMenu == MENU_COUPON_MANAGE){
				 finish();
	    	}else{
    			startActivity(new Intent(LoginActivity.this, MainHomeActivity.class));
	    		finish();
	    	}
		 }
	}
	
	private void loadUrl(String url){
    	loginWeb.loadUrl(url);
	}

	/**
	 * Accepts a URL only when its scheme and host match the configured server, ignoring case, and
	 * its port is identical. An explicit port of 8080 against a server URL with no port compares
	 * 8080 with -1 and is rejected.
	 */
	private boolean isServerUrl(String url){
		Uri target = Uri.parse(url);
		Uri server = Uri.parse(Utils.getServer(this));
		return target.getScheme() != null && target.getScheme().equalsIgnoreCase(server.getScheme())
				&& target.getHost() != null && target.getHost().equalsIgnoreCase(server.getHost())
				&& target.getPort() == server.getPort();
	}
    
    /**
     * Any of the four SNS request codes with RESULT_OK starts TaskLoginProcess in mode 1, which
     * opens the web login URL. A cancelled result does nothing.
     */
    @Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		//네이버, 페이스북, 카카오, 구글 로그인 성공시 웹로그인 처리 위해 
		 if(resultCode == RESULT_OK) {
			 if(requestCode == REQUEST_CODE_FOR_NAVER || requestCode == REQUEST_CODE_FOR_FACEBOOK
					 || requestCode == REQUEST_CODE_FOR_KAKAO || requestCode == REQUEST_CODE_FOR_GOOGLE){
				 new TaskLoginProcess(1).execute();
	    	 }
	    }
	}
    
    /**
     * Returning null keeps the inserted text, and returning "" drops the whole inserted chunk.
     * Pasting "ab-c" therefore inserts nothing, while typing "a" is kept. A deletion has an empty
     * source, which fails the "+" pattern, but replacing it with "" still deletes as requested.
     */
    public InputFilter filterAlphaNum = new InputFilter() {
    	@Override
    	public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
	        Pattern ps = Pattern.compile("^[a-zA-Z0-9]+$");
	        if (!ps.matcher(source).matches()) {
	                return "";
	        }
	        return null;
    	}
	};

}
