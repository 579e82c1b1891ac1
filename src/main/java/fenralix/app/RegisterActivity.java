/*
 * Creates a new member account or edits the signed-in member's account. The "loginstatus" flag in
 * the "fenralix_photo" preferences picks which. onCreate sets up hints, input filters and buttons.
 * In edit mode it hides the agreement rows, fills the fields from the stored user info and locks
 * the id and name fields. The submit button checks the fields in a fixed order and stops at the
 * first failure with an alert, then starts TaskRegisterProcess or TaskModifyProcess. Each task
 * copies the field text on the UI thread, sends the request in the background and reads the JSON
 * reply back on the UI thread.
 */
package fenralix.app;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.text.InputFilter;
import android.text.Spanned;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Pattern;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

import fenralix.app.dialog.LoadingDialog;
import fenralix.app.dialog.ShowInfoDlg;
import fenralix.app.utils.GlobalFunction;
import fenralix.app.utils.Utils;

public class RegisterActivity extends BaseActivity {
	private static final String SCREEN_LABEL = "회원가입 화면";
	
	EditText mTxtUserId;
	EditText mTxtPassword;
	EditText mTxtName;
	EditText mTxtEmail;
	EditText mTxtPhone1;
	EditText mTxtPhone2;
	EditText mTxtPhone3;
	
	TextView mTxtAgree;
	TextView mTxtPrivacy;
	
	/**
	 * Closes the screen with RESULT_OK once the registration success dialog reports through this
	 * handler. Only the register path passes it to ShowInfoDlg; the modify path passes null, so
	 * that screen stays open.
	 */
	private final Handler mExitShowInfoHandler = new Handler(new Handler.Callback() {
		public boolean handleMessage(Message msg) {
			setResult(RESULT_OK);
			finish();
			return true;
		}
	});
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.register);
		
		mTxtUserId = (EditText)findViewById(R.id.editUserId);		
		mTxtPassword = (EditText)findViewById(R.id.editPassword);
		mTxtEmail = (EditText)findViewById(R.id.editEmail);
		mTxtName = (EditText)findViewById(R.id.editUserName);
		mTxtPhone1 = (EditText)findViewById(R.id.editPhone1);
		mTxtPhone2 = (EditText)findViewById(R.id.editPhone2);
		mTxtPhone3 = (EditText)findViewById(R.id.editPhone3);
		
		// Hints are built from HTML so the label and the format note show in two colors. The focus
		// listeners below clear the hint on focus and rebuild this same markup on blur, so each
		// string appears twice and both copies must change together.
		mTxtUserId.setHint(Html.fromHtml("<font color='#666766'>아이디</font>&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;<font color='#2f2f2f'>아이디(6~12자,영문/숫자조합)</font>"));
		mTxtPassword.setHint(Html.fromHtml("<font color='#666766'>비밀번호</font>&nbsp;&nbsp;&nbsp;<font color='#2f2f2f'>비밀번호(6~12자,영문/숫자조합)</font>"));
		mTxtEmail.setHint(Html.fromHtml("<font color='#666766'>이메일</font>&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;<font color='#2f2f2f'>ex)user@mail.example</font>"));
		
		mTxtUserId.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if (hasFocus == true) {
					mTxtUserId.setHint(""); 
				}
				else {
					mTxtUserId.setHint(Html.fromHtml("<font color='#666766'>아이디</font>&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;<font color='#2f2f2f'>아이디(6~12자,영문/숫자조합)</font>"));
				}
			}
		});
		// setFilters replaces the view's whole filter array, so this filter becomes the only one
		// on the field.
		mTxtUserId.setFilters(new InputFilter[]{filterAlphaNum});
		
		mTxtPassword.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if (hasFocus == true) {
					mTxtPassword.setHint(""); 
				}
				else {
					mTxtPassword.setHint(Html.fromHtml("<font color='#666766'>비밀번호</font>&nbsp;&nbsp;&nbsp;<font color='#2f2f2f'>비밀번호(6~12자,영문/숫자조합)</font>"));
				}
			}
		});
		mTxtPassword.setFilters(new InputFilter[]{filterAlphaNum});

		mTxtEmail.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if (hasFocus == true) {
					mTxtEmail.setHint(""); 
				}
				else {
					mTxtEmail.setHint(Html.fromHtml("<font color='#666766'>이메일</font>&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;<font color='#2f2f2f'>ex)user@mail.example</font>"));
				}
			}
		});
		mTxtEmail.setFilters(new InputFilter[]{filterEmail});
		
		mTxtName.setOnFocusChangeListener(new View.OnFocusChangeListener() {			
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if (hasFocus == true) {
					mTxtName.setHint(""); 
				}
				else {
					mTxtName.setHint("이름");
				}
			}
		});
		
		// Two separate checks read the same flag, so exactly one of the register setup (false or
		// missing) and the edit setup (true) runs.
		SharedPreferences settings = getSharedPreferences("fenralix_photo", MODE_PRIVATE);
		if (settings.getBoolean("loginstatus", false) == false) {
			mTxtAgree = (TextView)findViewById(R.id.txtAgree);
			mTxtPrivacy = (TextView)findViewById(R.id.txtPrivacy);
					
			findViewById(R.id.txtPrivacyBtn).setOnClickListener(new View.OnClickListener() {			
				@Override
				public void onClick(View v) {
					showPrivacyContent();
				}
			});
			
			findViewById(R.id.txtAgreeBtn).setOnClickListener(new View.OnClickListener() {			
				@Override
				public void onClick(View v) {
					showAgreeContent();
				}
			});
		}
		
		if (settings.getBoolean("loginstatus", false) == true) {
			findViewById(R.id.layoutAgreeTitle).setVisibility(View.GONE);
			findViewById(R.id.layoutAgree1).setVisibility(View.GONE);
			findViewById(R.id.layoutAgree2).setVisibility(View.GONE);
			
			// In edit mode the id comes from "autologin_userid" and cannot be edited.
			// TaskModifyProcess also reads the id from that preference, not from this view.
			mTxtUserId.setText(settings.getString("autologin_userid", ""));
			mTxtUserId.setEnabled(false);
			
			mTxtName.setText(Utils.getUserInfo(this).username);
			mTxtName.setEnabled(false);
			mTxtEmail.setText(Utils.getUserInfo(this).email);
			// A stored mobile such as "111-2222-3333" splits into three parts and fills the three
			// phone fields. Any other part count leaves them empty.
			if (Utils.getUserInfo(this).mobile.equals("") == false) {
				String phone[] = Utils.getUserInfo(this).mobile.split("-");
				if (phone.length == 3) {
					mTxtPhone1.setText(phone[0]);
					mTxtPhone2.setText(phone[1]);
					mTxtPhone3.setText(phone[2]);							
				}
			}
			((Button)findViewById(R.id.btnCreateMember)).setText("수정하기");
			((TextView)findViewById(R.id.txtDetailTitle)).setText("계정관리");
		}
		
		findViewById(R.id.btnBack).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();			
			}
		});

		findViewById(R.id.btnCreateMember).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// The flag is read again on every click, so it decides the validation rules at
				// submit time.
				SharedPreferences settings = getSharedPreferences("fenralix_photo", MODE_PRIVATE);
				
				if (settings.getBoolean("loginstatus", false) == false) {
					if (mTxtUserId.getText().toString().equals("")) {
						ShowAlertDialog("아이디를 입력해 주십시오.");
						return;
					}
					// length() counts characters. filterAlphaNum admits only ASCII letters and
					// digits, so 6 to 12 characters means 6 to 12 letters or digits.
					if (mTxtUserId.getText().length() < 6 || mTxtUserId.getText().length() > 12) {
						ShowAlertDialog("아이디는 6~12자까지\n 입력가능합니다.");
						return;
					}
				}
				


				// The condition reduces to "register mode, or the password field is non-empty".
				// Registration therefore always requires a password. In edit mode a blank field
				// skips these checks and means the current password is kept.
				if (settings.getBoolean("loginstatus", false) == false || (settings.getBoolean("loginstatus", false) == true && mTxtPassword.getText().length() > 0)) {
					if (mTxtPassword.getText().toString().equals("")) {
						ShowAlertDialog("비밀번호를 입력해 주십시오.");
						return;
					}
					if (mTxtPassword.getText().length() < 6 || mTxtPassword.getText().length() > 12) {
						ShowAlertDialog("비밀번호는 6~12자까지\n 입력가능합니다.");
						return;
					}					
				}
				
				
				if (mTxtEmail.getText().toString().equals("")) {
					ShowAlertDialog("이메일을 입력해 주십시오.");
					return;
				}
				
				if (GlobalFunction.isValidEmail(mTxtEmail.getText().toString()) == false) {
					ShowAlertDialog("이메일 형식을 확인해 주세요");
					return;
				}
				
				if (mTxtName.getText().toString().equals("")) {
					ShowAlertDialog("이름을 입력해 주십시오.");
					return;
				}
				
				// The phone is all or nothing. If all three parts are empty the number is skipped,
				// and if only some are filled an alert shows. When all are filled the lengths must
				// be 3, 3 to 4 and 4: "111","222","3333" passes, while "11","2222","3333" fails.
				if (mTxtPhone1.getText().toString().equals("") && mTxtPhone2.getText().toString().equals("") && mTxtPhone3.getText().toString().equals("")) {
					// phone number is optional
				}
				else if (mTxtPhone1.getText().toString().equals("") || mTxtPhone2.getText().toString().equals("") || mTxtPhone3.getText().toString().equals("")) {
					ShowAlertDialog("핸드폰 번호를 정확히 입력해 주십시오");
					return;
				}
				else {
					if (mTxtPhone1.getText().toString().length() != 3) {
						ShowAlertDialog("핸드폰 번호를 정확히 입력해 주십시오");
						return;
					}
					if (mTxtPhone2.getText().toString().length() < 3 || mTxtPhone2.getText().toString().length() > 4) {
						ShowAlertDialog("핸드폰 번호를 정확히 입력해 주십시오");
						return;
					}
					if (mTxtPhone3.getText().toString().length() != 4) {
						ShowAlertDialog("핸드폰 번호를 정확히 입력해 주십시오");
						return;
					}
				}
				
				// The agreement checkboxes are checked only when registering, since their rows are
				// hidden in edit mode.
				if (settings.getBoolean("loginstatus", false) == false) {
					CheckBox chkAgree = (CheckBox)findViewById(R.id.chkAgree);
					CheckBox chkPrivacy = (CheckBox)findViewById(R.id.chkPrivacy);
					if (chkAgree.isChecked() == false || chkPrivacy.isChecked() == false) {
						ShowAlertDialog("이용약관 또는 개인정보 수집에\n동의 하셔야 합니다");
						return;
					}
					
					new TaskRegisterProcess().execute();
				}
				else {
					new TaskModifyProcess().execute();
				}
			}
		});
	}
	
	/**
	 * Opens the terms page in WebViewActivity, passing a title and a URL on the configured server.
	 * overridePendingTransition(0,0) turns off the switch animation.
	 */
	private void showAgreeContent() {
		Intent myIntent = new Intent(RegisterActivity.this, WebViewActivity.class);
		myIntent.putExtra("TITLE", "이용약관");
		myIntent.putExtra("URL", Utils.getServer(this) + "/service/agreement/users.asp");
		startActivity(myIntent);
		overridePendingTransition(0,0);
	}
	
	private void showPrivacyContent() {
		Intent myIntent = new Intent(RegisterActivity.this, WebViewActivity.class);
		myIntent.putExtra("TITLE", "개인정보 취급방침");
		myIntent.putExtra("URL", Utils.getServer(this) + "/service/agreement/private.asp");
		startActivity(myIntent);
		overridePendingTransition(0,0);
	}
	
	/**
	 * Percent-encodes a query value as EUC-KR bytes, so Korean text becomes two-byte escape pairs.
	 * If the platform lacks that charset, every call throws IllegalStateException rather than a
	 * checked exception.
	 */
	private static String encodeParam(String value) {
		try {
			return URLEncoder.encode(value, "EUC-KR");
		} catch (UnsupportedEncodingException e) {
			throw new IllegalStateException(e);
		}
	}
	
	/**
	 * Returning "" drops the whole inserted chunk when any character in it is not an ASCII letter
	 * or digit; null accepts it unchanged. Pasting "ab-c" therefore drops all four characters. A
	 * deletion passes an empty source, which fails "+", and "" keeps the deletion as typed.
	 */
	public InputFilter filterAlphaNum = new InputFilter() {
		public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
			Pattern ps = Pattern.compile("^[a-zA-Z0-9]+$");
			if (!ps.matcher(source).matches()) {
				return "";
			}
			return null;
		}
	};
	
	/**
	 * Same rule as filterAlphaNum, with '@', '.', '_', '+' and '-' also allowed.
	 */
	public InputFilter filterEmail = new InputFilter() {
		public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
			Pattern ps = Pattern.compile("^[a-zA-Z0-9@._+-]+$");
			if (!ps.matcher(source).matches()) {
				return "";
			}
			return null;
		}
	};
	
	private class TaskRegisterProcess extends AsyncTask<Void, Void, Void> {
		LoadingDialog  loadingDlg;
		/**
		 * Stays null when the request throws IOException. onPostExecute treats null as a network
		 * failure.
		 */
		String result = null;
		
		String userId;		
		String password;
		String name;
		String email;
		String phone1;
		String phone2;
		String phone3;
		
		@Override
		public void onPreExecute(){
			loadingDlg = new LoadingDialog(RegisterActivity.this);
			loadingDlg.show();
			
			// All view text is copied here on the UI thread because doInBackground runs on a
			// worker thread and must not touch views.
			userId = mTxtUserId.getText().toString();
			
			name = mTxtName.getText().toString();
			email = mTxtEmail.getText().toString();
			phone1 = mTxtPhone1.getText().toString();
			phone2 = mTxtPhone2.getText().toString();
			phone3 = mTxtPhone3.getText().toString();
			
			password = mTxtPassword.getText().toString();
		}
		
		@Override
		public void onPostExecute(Void unused){
			if (result == null) {
				// Dismissed here because the return skips the dismiss at the end.
				loadingDlg.dismiss();
				ShowAlertDialog("네트워크 연결을 확인해 주십시오.");
				return;
			}
			
			try {
				JSONObject curJson = new JSONObject(result);
				// Success needs both "result" equal to "success" and "result_no" equal to "0". Any
				// other reply shows the server's "result_msg". A missing key throws JSONException
				// and shows the generic parse alert.
				if (curJson.getString("result").equals("success") == true && curJson.getString("result_no").equals("0") == true) {
					new ShowInfoDlg(RegisterActivity.this, "회원가입을 축하합니다.\n로그인후 사용해 주십시오.", mExitShowInfoHandler).show();
				}
				else {
					ShowAlertDialog(curJson.getString("result_msg"));
				}
			} catch (JSONException e) {
				e.printStackTrace();
				ShowAlertDialog("서버 응답을 처리할 수 없습니다.");
			} catch (NullPointerException e) {
				e.printStackTrace();
			} catch (Exception e) {
				e.printStackTrace();
			}
			
			// Runs after either dialog has been shown, whether the request succeeded or failed.
			loadingDlg.dismiss();
		}
		
		@Override
		protected Void doInBackground(Void... unused) {
			// The id, email and mobile go into the query string, each encoded. The name and
			// password go as POST pairs.
			String curQuery = Utils.getServer(RegisterActivity.this) + "/api/member.class.asp?mode=app_member_regist";
			
			curQuery += "&user_id=" + encodeParam(userId);
			
			curQuery += "&user_email=" + encodeParam(email);
			// The submit check guarantees all three phone parts or none, so this either adds a
			// full "a-b-c" value or leaves the parameter out.
			if (phone1.equals("") == false || phone2.equals("") == false || phone3.equals("") == false) {
				curQuery += "&user_mobile=" + encodeParam(phone1 + "-" + phone2 + "-" + phone3);
			}
						
			List<NameValuePair> postData = new ArrayList<NameValuePair>();		
			postData.add(new BasicNameValuePair("user_name", name));			
			postData.add(new BasicNameValuePair("user_pw", password));
			
			try {
				result = Utils.postHttpSSL_euckr(RegisterActivity.this, curQuery, postData);
				
			} catch (IOException e) {
				e.printStackTrace();
			}		
			return null;		
		}
	}
	
	private class TaskModifyProcess extends AsyncTask<Void, Void, Void> {
		LoadingDialog  loadingDlg;
		
		String name;
		String email;
		String phone1;
		String phone2;
		String phone3;
		String password;
		String result;
		
		@Override
		public void onPreExecute(){
			loadingDlg = new LoadingDialog(RegisterActivity.this);
			loadingDlg.show();
			
			name = mTxtName.getText().toString();
			email = mTxtEmail.getText().toString();
			password = mTxtPassword.getText().toString();
			phone1 = mTxtPhone1.getText().toString();
			phone2 = mTxtPhone2.getText().toString();
			phone3 = mTxtPhone3.getText().toString();
		}
		
		@Override
		public void onPostExecute(Void unused){
			// Same null handling as in TaskRegisterProcess: the dialog is dismissed before
			// returning.
			if (result == null) {
				loadingDlg.dismiss();
				ShowAlertDialog("네트워크 연결을 확인해 주십시오.");
				return;
			}
			
			try {
				JSONObject curJson = new JSONObject(result);
				if (curJson.getString("result").equals("success") == true && curJson.getString("result_no").equals("0") == true) {
					
					// Reads the password view again rather than the copied field. It updates the
					// object returned by Utils.getUserInfo only when a new password was typed, so
					// a blank field leaves the stored pwd as it was.
					if (mTxtPassword.getText().toString().length() > 0) {
						Utils.getUserInfo(RegisterActivity.this).pwd = mTxtPassword.getText().toString();
					}
					// The name is not written back here; its field is disabled in edit mode.
					Utils.getUserInfo(RegisterActivity.this).email = mTxtEmail.getText().toString();
					
					if (mTxtPhone1.getText().toString().equals("") == false || mTxtPhone2.getText().toString().equals("") == false || mTxtPhone3.getText().toString().equals("") == false) {
						Utils.getUserInfo(RegisterActivity.this).mobile = mTxtPhone1.getText().toString() + "-" + mTxtPhone2.getText().toString() + "-" + mTxtPhone3.getText().toString();
					}
					
					// A null handler means the screen stays open after a successful edit.
					new ShowInfoDlg(RegisterActivity.this, "수정되었습니다.", null).show();
				}
				else {
					ShowAlertDialog(curJson.getString("result_msg"));
				}
			} catch (JSONException e) {
				e.printStackTrace();
				ShowAlertDialog("서버 응답을 처리할 수 없습니다.");
			}	
			
			loadingDlg.dismiss();
		}

		@Override
		protected Void doInBackground(Void... args) {
			// The account id comes from the "autologin_userid" preference, not from the disabled
			// id field.
			SharedPreferences settings = getSharedPreferences("fenralix_photo", MODE_PRIVATE);
			
			String curQuery = Utils.getServer(RegisterActivity.this) + "/api/member.class.asp?mode=app_member_change";
			curQuery += "&user_id=" + encodeParam(settings.getString("autologin_userid", ""));
			List<NameValuePair> postData = new ArrayList<NameValuePair>();
			// "user_pw" always carries the stored current password. "change_user_pw" carries the
			// new one, or the same stored value when the field was blank. With a blank field, both
			// pairs hold the same string.
			postData.add(new BasicNameValuePair("user_pw", Utils.getUserInfo(RegisterActivity.this).pwd));				

			if (password.length() > 0) {
				postData.add(new BasicNameValuePair("change_user_pw", password));
			}
			else {
				postData.add(new BasicNameValuePair("change_user_pw", Utils.getUserInfo(RegisterActivity.this).pwd));
			}

			// The email is sent on every edit. The mobile is sent only when the fields hold a
			// number, so a number can be changed from this path but not removed by clearing the
			// fields.
			curQuery += "&change_user_email=" + encodeParam(email);
			if (phone1.equals("") == false || phone2.equals("") == false || phone3.equals("") == false) {
				curQuery += "&change_user_mobile=" + encodeParam(phone1 + "-" + phone2 + "-" + phone3);
			}

			// The SNS values and "frkey" come from preferences and are sent as empty strings when
			// they are absent.
			curQuery += "&sns_site=" + encodeParam(settings.getString("user_sns_site", ""));
			curQuery += "&sns_id=" + encodeParam(settings.getString("user_sns_id", ""));
			curQuery += "&sns_key=" + encodeParam(settings.getString("user_sns_key", ""));
			
			curQuery += "&frkey=" + encodeParam(settings.getString("friend_invitation", ""));
			
			postData.add(new BasicNameValuePair("change_user_name", name));

			try {
				// result is the raw reply text, which onPostExecute parses on the UI thread.
				result = Utils.postHttpSSL_euckr(RegisterActivity.this, curQuery, postData);
				Log.e("Modify Response", result);
			} catch (IOException e) {
				e.printStackTrace();
			}
			
			return null;
		}
	}
}
