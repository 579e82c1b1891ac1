/*
 * Shows an event web page inside a WebView, with the page's address taken from the key_param1
 * extra, and turns the page's JavaScript calls into app navigation. The page calls
 * javascriptAccessor.getClickData with a menu key. That call can start MainHomeActivity with a
 * Where code, open login or registration above it, build an event-list URL from stored login and
 * SNS preferences, or log the user out. getClickData2 hands a link to another app. A do-not-show
 * toggle lives in isNoSee and is passed to Utils.setNoSee when the screen closes or is destroyed,
 * and both back and the close button end in close().
 */
package fenralix.app;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.Toast;

import com.facebook.login.LoginManager;
import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInClient;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.common.api.Scope;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.kakao.usermgmt.UserManagement;
import com.kakao.usermgmt.callback.LogoutResponseCallback;
import com.nhn.android.naverlogin.OAuthLogin;

import fenralix.app.data.UserInfo;
import fenralix.app.db.DbAdapter;
import fenralix.app.utils.GlobalConst;
import fenralix.app.utils.Utils;

public class EventActivity extends BaseActivity {
	private WebView webview;
	private Callback mCallback;
	private String strUrl = "";
	/**
	 * State of the do-not-show checkbox. setNoSee flips it, and close and onDestroy read it.
	 */
	private boolean isNoSee = false;
	/**
	 * When true, close() sends Where=12 to MainHomeActivity; otherwise it sends no extra.
	 */
	private boolean isToKidsBook = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.event_activity);

		strUrl = getIntent().getStringExtra("key_param1");
		isToKidsBook = getIntent().getBooleanExtra("ToKidsBook", false);
		// Without a URL there is nothing to show, so the activity finishes before initView runs;
		// onDestroy still runs, but isNoSee is still false, so nothing is saved.
		if(strUrl == null || strUrl.equals("")) {
			goBack();
			return;
		}

		initView();

        webview.loadUrl(strUrl);
    }

    private void initView() {
		webview = (WebView)findViewById(R.id.webView);
		// JavaScript must be on for page scripts to reach the javascriptAccessor bridge registered
		// below.
		webview.getSettings().setJavaScriptEnabled(true);
		webview.getSettings().setAllowFileAccess(false);
		webview.getSettings().setDefaultTextEncodingName("utf-8");
		// Text zoom is fixed at 100 percent, so the system font-size setting does not rescale the
		// event page.
		webview.getSettings().setTextZoom(100);
		// Page scripts can call the @JavascriptInterface methods of JavascriptAccessor under the
		// name javascriptAccessor.
		webview.addJavascriptInterface(new JavascriptAccessor(), "javascriptAccessor");
    	// Setting an empty WebViewClient makes link clicks load inside this WebView instead of
    	// being passed to an external browser.
    	webview.setWebViewClient(new WebViewClient() {});
    	webview.setVerticalScrollBarEnabled(false);
    	webview.setHorizontalScrollBarEnabled(false);
    	webview.setVerticalScrollbarOverlay(false);
    	webview.setHorizontalScrollbarOverlay(false);

		findViewById(R.id.ivNoSee).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				setNoSee();
			}
		});

		findViewById(R.id.ivClose).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				close();
			}
		});
    }

    /**
     * Asks whether to leave a store review. setCancelable(false) forces a choice, and both buttons
     * call close() first, so the event screen always goes away. The confirm button then opens the
     * market: details page for package fenralix.app.
     */
    private void writeReview() {
		AlertDialog.Builder unpublishedDeleteDialog = new AlertDialog.Builder(this,
				AlertDialog.THEME_HOLO_LIGHT);
		unpublishedDeleteDialog.setTitle("리뷰쓰기").setMessage("퍼블로그는 여러분들의 응원을 먹고 자랍니다.\n"
				+ "여러분의 리뷰와 별점은 더 좋은 서비스를 만드는데 큰힘이 됩니다.\n\n"
				+ "리뷰를 남기시겠습니까?\n")
			.setCancelable(false).setPositiveButton("확인", new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int id) {
					close();
					startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=fenralix.app")));
				}
			}).setNegativeButton("취소", new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int id) {
					close();
				}
			});
		AlertDialog alertDialog = unpublishedDeleteDialog.create();
		alertDialog.show();
	}

	/**
	 * Toggles isNoSee and swaps the checkbox image to match; the choice is persisted only later,
	 * by close or onDestroy.
	 */
	private void setNoSee() {
    	if(isNoSee) {
			((ImageView)findViewById(R.id.ivNoSee)).setImageResource(R.drawable.btn_event_unchecked);
    		isNoSee = false;
		} else {
			((ImageView)findViewById(R.id.ivNoSee)).setImageResource(R.drawable.btn_event_checked);
    		isNoSee = true;
		}
	}

	/**
	 * Shared exit for back and the close button. If the flag is set it saves the do-not-show
	 * choice, then opens MainHomeActivity, adding Where=12 when started with ToKidsBook, and
	 * finishes.
	 */
	private void close() {
    	if(isNoSee) Utils.setNoSee(EventActivity.this);

		Intent intent = new Intent(this, MainHomeActivity.class);
		if(isToKidsBook) intent.putExtra("Where", 12);
		startActivity(intent);
		finish();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
    	// Also saves here because the JavaScript handlers finish the activity without calling
    	// close(); when close() already ran, Utils.setNoSee is called a second time.
    	if(isNoSee) Utils.setNoSee(EventActivity.this);
	}
    
    @Override
    public void onBackPressed() {
		// Back never simply pops this screen; it always goes through close(), so the home screen
		// is started.
		close();
    }

    private void goBack() {
		this.finish();
    }
    
    /**
     * Keeps every navigation in the given WebView: it logs the URL, loads it itself and returns
     * true.
     */
    class Callback extends WebViewClient{
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
        	Log.e("Payment url", url);
        	view.loadUrl(url);
            return true;
        }
        @Override
        public void onPageFinished(WebView view, String url) {
        	
        }
        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
        	
        }
    }
    
    /**
     * Page JavaScript invokes these methods through the bridge, on a WebView background thread
     * rather than the main thread.
     */
    private class JavascriptAccessor{
    	
    	@JavascriptInterface
    	public void getClickData2(String menuName) {
    		Log.v(TAG, menuName);
    		
    		String url = menuName;
    		
    		if(!(url.startsWith("http://")) && !(url.startsWith("https://")))
    			url = "https://" + url;
    		
    		// ACTION_VIEW passes the link to whatever app handles it, outside this WebView.
    		Intent calintent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
    		startActivity(calintent);
    	} 
 
    	@JavascriptInterface
    	public void getClickData(String menuName) { 
    		Log.v(TAG, menuName);
	    	// Only the event_list branch reads these preferences, for login and SNS values.
	    	SharedPreferences mPref = getSharedPreferences("fenralix_photo", MODE_PRIVATE);
	    	
    		// Keys are compared exactly and case-sensitively; a key that matches no branch does
    		// nothing.
    		if(menuName.equals("write_review")) {
				writeReview();
    		} else if(menuName.equals("member_login")) {

		        // Home is started first, so the login screen opens above it and backing out of
		        // login lands on home. The reqresult extra goes to LoginActivity, and no
		        // transition animation plays.
		        Intent intent = new Intent(EventActivity.this, MainHomeActivity.class);
		        startActivity(intent);
				Intent loginintent = new Intent(EventActivity.this, LoginActivity.class);
				loginintent.putExtra("reqresult", true);
				startActivity(loginintent);
				finish();
				overridePendingTransition(0, 0);
			} else if(menuName.equals("member_registration")) {
	        	// finish() only marks this activity to finish, so the two starts below still run,
	        	// and registration opens above a fresh home screen.
	        	finish();
		        Intent intent = new Intent(EventActivity.this, MainHomeActivity.class);
		        startActivity(intent);
		        Intent mbintent = new Intent(EventActivity.this, RegisterActivity.class);
		        startActivity(mbintent);
				
			} else if (menuName.equals("book_make")
					|| menuName.equals("book_make_soft_5x7")
					|| menuName.equals("book_make_soft_6x6")
					|| menuName.equals("book_make_soft_6x8")
					|| menuName.equals("book_make_hard_6x6")
					|| menuName.equals("book_make_hard_6x8")
					|| menuName.equals("book_make_hard_8x8")
					|| menuName.equals("book_make_hard_10x10")
					|| menuName.equals("book_make_hard_12x12")
			) {
	        	// Each product group maps to one Where code for MainHomeActivity: 1 here for
	        	// books, 3 calendars, 4 cases, frames and metal, 5 photopacks, 2 prints, 11
	        	// dicabooks, 12 kidsbooks.
	        	Intent intent = new Intent(EventActivity.this, MainHomeActivity.class);
	        	intent.putExtra("Where", 1);
	        	startActivity(intent);
	        	finish();
			} else if (menuName.equals("calendar_make_8x6_desk")
					|| menuName.equals("calendar_make_11x8_desk")
					|| menuName.equals("calendar_make_11x8_wall")
					|| menuName.equals("calendar_make_15x10_wall")
					|| menuName.equals("calendar_make_4x5_mini")
					|| menuName.equals("calendar_make")
					|| menuName.equals("calendar_make_mini")
			
			) {
	        	Intent intent = new Intent(EventActivity.this, MainHomeActivity.class);
	        	intent.putExtra("Where", 3);
	        	startActivity(intent);
	        	finish();
	        	
			} else if (menuName.equals("case_hard_make")
					|| menuName.equals("case_tough_make")
					|| menuName.equals("frame_photo_make")
					|| menuName.equals("frame_mat_make")
					|| menuName.equals("metal_square_make")
					|| menuName.equals("metal_rectangle_make")
					
			) {
	        	Intent intent = new Intent(EventActivity.this, MainHomeActivity.class);
	        	intent.putExtra("Where", 4);
	        	startActivity(intent);
	        	finish();
	        	
			} else if (menuName.equals("photopack_3x5_H_make")
					|| menuName.equals("photopack_3x5_S_make")
					|| menuName.equals("photopack_5x5_H_make")
					|| menuName.equals("photopack_5x5_S_make")
					
			) {
	        	Intent intent = new Intent(EventActivity.this, MainHomeActivity.class);
	        	intent.putExtra("Where", 5);
	        	startActivity(intent);
	        	finish();
			} else if (menuName.equals("photo_make")
					|| menuName.equals("wallet_make")
					|| menuName.equals("division_make")
					|| menuName.equals("polaroid_make")
					|| menuName.equals("identi_make")
					|| menuName.equals("square_make")
					
			) {
	        	Intent intent = new Intent(EventActivity.this, MainHomeActivity.class);
	        	intent.putExtra("Where", 2);
	        	startActivity(intent);
	        	finish();
	        	
			} else if(menuName.indexOf("event_list") == 0) { // 이벤트
		    	// The value after login_id= stays empty unless loginstatus is true; in that case
		    	// the URI-encoded autologin_userid follows.
		    	String url = Utils.getServer(EventActivity.this) + "/service/event/list.s2.asp?login_id=";
		    	
		    	if(mPref.getBoolean("loginstatus", false) && mPref.getString("autologin_userid", "") != null)
		    		url += Uri.encode(mPref.getString("autologin_userid", ""));

		    	// Text after the 10-character key event_list is appended as is. For example,
		    	// event_list&idx=7 adds &idx=7 right after the login id.
		    	if(!menuName.equals("event_list")) {
	    			url += menuName.substring(10);
		    	}
		    	
		    	// Each SNS and invitation value is URI-encoded, and an unset one is sent as an
		    	// empty parameter.
		    	url += "&version=" + GlobalConst.APP_VERSION_NAME;
		    	
		    	// SNS사용정보
	    		url += "&sns_site=" + Uri.encode(mPref.getString("user_sns_site", ""));
	    		url += "&sns_id=" + Uri.encode(mPref.getString("user_sns_id", ""));
	    		url += "&sns_key=" + Uri.encode(mPref.getString("user_sns_key", ""));
	    		url += "&frkey=" + Uri.encode(mPref.getString("friend_invitation", ""));
		    	
		        // The built URL goes to MainHomeActivity with the TITLE, ISROOT and FROM_EVENT_WEB
		        // extras rather than being loaded in this WebView.
		        Intent intent = new Intent(EventActivity.this, MainHomeActivity.class);
				intent.putExtra("TITLE", "이벤트");
				intent.putExtra("URL", url);
				intent.putExtra("ISROOT", true);
				intent.putExtra("FROM_EVENT_WEB", true);
		        startActivity(intent);
				overridePendingTransition(0, 0);
		        finish();
		        
			} else if (menuName.equals("dicabook_make_8x8")
					|| menuName.equals("dicabook_make_6x6")
			) {
				Intent intent = new Intent(EventActivity.this, MainHomeActivity.class);
				intent.putExtra("Where", 11);
				startActivity(intent);
				finish();
			} else if (menuName.equals("kidsbook_make_hard_8x8")
					|| menuName.equals("kidsbook_make_soft_8x8")
			) {
				Intent intent = new Intent(EventActivity.this, MainHomeActivity.class);
				intent.putExtra("Where", 12);
				startActivity(intent);
				finish();
			} else if(menuName.equals("fenralix_app_logout")) {// 로그아웃

				// Logout stores blank user fields through Utils.setUserInfo together with a false
				// login state, then turns auto-login off.
				UserInfo userInfo = new UserInfo();
				userInfo.userid = "";
				userInfo.username = "";
				userInfo.pwd = "";
				userInfo.email = "";
				userInfo.mobile = "";

				Utils.setLoginState(EventActivity.this, false);
				Utils.setUserInfo(EventActivity.this, userInfo);

				SharedPreferences sp = getSharedPreferences("fenralix_photo", MODE_PRIVATE);
				SharedPreferences.Editor edit = sp.edit();
				edit.putBoolean("autologin", false);
				edit.putString("saveID", "0");

				// sp is read before the commit below clears user_sns_site, so the provider used to
				// sign in is still visible here. Naver logout runs in doInBackground of an
				// AsyncTask.
				if (sp.getString("user_sns_site", "").equals("naver")) {
					new AsyncTask<Void, Void, Void>() {
						@Override
						protected Void doInBackground(Void... Void) {
							OAuthLogin.getInstance().logout(EventActivity.this);
							return null;
						}

						protected void onPostExecute(Void v) {
						}
					}.execute();
				} else if (sp.getString("user_sns_site", "").equals("google")) {
					GoogleSignInOptions gso = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
							.requestIdToken("YOUR_GOOGLE_CLIENT_ID.apps.googleusercontent.com")
							.requestScopes(new Scope("https://www.googleapis.com/auth/drive.appdata"))
							.requestEmail()
							.build();
					GoogleSignInClient mGoogleSignInClient = GoogleSignIn.getClient(EventActivity.this, gso);
					// The Google sign-out result is only logged; the preferences are cleared
					// whether or not it succeeds.
					mGoogleSignInClient.signOut().addOnCompleteListener(EventActivity.this, new OnCompleteListener<Void>() {
						@Override
						public void onComplete(Task<Void> task) {
							Log.d(TAG, "Google:Sign Out Success");
						}
					});
				} else if (sp.getString("user_sns_site", "").equals("facebook")) {
					LoginManager.getInstance().logOut();
					Log.d(TAG, "Facebook:Sign Out Success");
				} else if (sp.getString("user_sns_site", "").equals("kakao")) {
					UserManagement.getInstance().requestLogout(new LogoutResponseCallback() {
						@Override
						public void onCompleteLogout() {
							Log.d(TAG, "Kakao:Sign Out Success");
						}
					});
				}

				// SNS identity and saved delivery details are blanked for every provider,
				// including when no provider branch matched.
				edit.putString("user_sns_site", "");
				edit.putString("user_sns_id", "");
				edit.putString("user_sns_name", "");
				edit.putString("user_sns_key", "");
				edit.putString("user_sns_birth", "");
				edit.putString("user_sns_gender", "");

				edit.putString("pref_info_delivery_name", "");
				edit.putString("pref_info_delivery_address", "");
				edit.putString("pref_info_delivery_addressdetail", "");
				edit.putString("pref_info_delivery_phone1", "");
				edit.putString("pref_info_delivery_phone2", "");
				edit.putString("pref_info_delivery_phone3", "");
				edit.putString("pref_info_delivery_email", "");
				edit.putString("pref_info_delivery_post1", "");
				edit.putString("pref_info_delivery_post2", "");

				// commit writes synchronously, so the cleared values are stored before the home
				// screen starts.
				edit.commit();

				Toast.makeText(EventActivity.this, "로그아웃 되었습니다.", Toast.LENGTH_SHORT).show();

				// Opens the local database only long enough to reset the upload status of cart
				// items.
				DbAdapter db = new DbAdapter(EventActivity.this);
				db.open();
				db.resetCartUploadStatus();
				db.close();

		        // Returns to a fresh home screen without a transition animation.
		        Intent intent = new Intent(EventActivity.this, MainHomeActivity.class);
		        startActivity(intent);
				finish();
				overridePendingTransition(0, 0);
			}
    	} 
 
    }
}
