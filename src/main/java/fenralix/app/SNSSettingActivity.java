/*
 * Lists the four photo-source accounts with their connect state and toggles each one. An
 * unconnected entry starts its login activity; a connected one is logged out and cleared. Five
 * parallel arrays tie together the button, text view, preference keys and login activity by index.
 * All state lives in the "fenralix_photo" preferences, where the SEL_KEYS flag decides whether an
 * entry counts as connected.
 */
package fenralix.app;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.facebook.login.LoginManager;
import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.kakao.usermgmt.UserManagement;
import com.kakao.usermgmt.callback.LogoutResponseCallback;

import fenralix.app.data.PhotoImageContents;
import fenralix.app.facebook.FacebookLoginActivity;
import fenralix.app.google.GoogleSignInActivity;
import fenralix.app.instagram.InstagramLoginActivity;
import fenralix.app.instagram.InstagramSession;
import fenralix.app.kakao.KakaoLoginActivity;
import fenralix.app.utils.GlobalConst;

/**
 * 사진을 가져오는 SNS 계정(카카오, 구글, 페이스북, 인스타그램)의 연결 상태를 보여주고 연결/연결해제한다.
 * 배열 순서 i 는 PhotoImageContents.SNS 의 i + 1 번(1 카카오 ~ 4 인스타그램)에 해당한다.
 */
public class SNSSettingActivity extends BaseActivity implements View.OnClickListener {
	/**
	 * All five arrays must keep the same order and length, because index i picks the same service
	 * in each of them and in disconnect's switch.
	 */
	final int[] BTN_IDS = {R.id.btnSNSKakao, R.id.btnSNSGoogle, R.id.btnSNSFacebook, R.id.btnSNSInstagram};
	final int[] TXT_IDS = {R.id.txtKakaoAccount, R.id.txtGoogleAccount, R.id.txtFacebookAccount, R.id.txtInstagramAccount};
	final String[] ACCOUNT_KEYS = {GlobalConst.PREF_KEY_KAKAO_ACCOUNT, GlobalConst.PREF_KEY_GOOGLE_ACCOUNT, GlobalConst.PREF_KEY_FACEBOOK_ACCOUNT, GlobalConst.PREF_KEY_INSTAGRAM_ACCOUNT};
	final String[] SEL_KEYS = {GlobalConst.PREF_KEY_SELPHOTO_FROM_KAKAO, GlobalConst.PREF_KEY_SELPHOTO_FROM_GOOGLE, GlobalConst.PREF_KEY_SELPHOTO_FROM_FACEBOOK, GlobalConst.PREF_KEY_SELPHOTO_FROM_INSTAGRAM};
	final Class<?>[] LOGIN_ACTIVITIES = {KakaoLoginActivity.class, GoogleSignInActivity.class, FacebookLoginActivity.class, InstagramLoginActivity.class};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_sns_setting);

		findViewById(R.id.btnBack).setOnClickListener(this);
		for (int id : BTN_IDS)
			findViewById(id).setOnClickListener(this);
		showAccounts();
	}

	private void showAccounts() {
		SharedPreferences pref = getSharedPreferences("fenralix_photo", MODE_PRIVATE);
		for (int i = 0; i < BTN_IDS.length; i++) {
			// A disconnected entry shows the placeholder text whatever account name is stored.
			boolean connected = pref.getBoolean(SEL_KEYS[i], false);
			((TextView) findViewById(TXT_IDS[i])).setText(connected ? pref.getString(ACCOUNT_KEYS[i], "") : "연결된 계정이 없습니다.");
			((Button) findViewById(BTN_IDS[i])).setText(connected ? "연결해제" : "연결");
		}
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.btnBack) {
			finish();
			// Zero animations close the screen without a transition.
			overridePendingTransition(0, 0);
			return;
		}
		for (int i = 0; i < BTN_IDS.length; i++) {
			if (v.getId() != BTN_IDS[i])
				continue;
			SharedPreferences pref = getSharedPreferences("fenralix_photo", MODE_PRIVATE);
			if (!pref.getBoolean(SEL_KEYS[i], false)) {
				// The index doubles as the request code, but onActivityResult ignores it and
				// redraws every entry.
				startActivityForResult(new Intent(this, LOGIN_ACTIVITIES[i]), i);
				overridePendingTransition(0, 0);
				return;
			}
			// The toggle takes effect at once, and the list is redrawn from the preferences just
			// written.
			disconnect(i);
			showAccounts();
		}
	}

	private void disconnect(int i) {
		switch (i) {
			case 0:
				// The logout callback does nothing, so the preference and photo clearing below
				// runs without waiting for the logout to finish.
				UserManagement.getInstance().requestLogout(new LogoutResponseCallback() {
					@Override
					public void onCompleteLogout() {
					}
				});
				break;
			case 1:
				GoogleSignIn.getClient(this, new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN).build()).signOut();
				break;
			case 2:
				LoginManager.getInstance().logOut();
				break;
			case 3:
				new InstagramSession(this).reset();
				break;
		}
		SharedPreferences.Editor editor = getSharedPreferences("fenralix_photo", MODE_PRIVATE).edit();
		editor.putBoolean(SEL_KEYS[i], false);
		editor.putString(ACCOUNT_KEYS[i], "");
		// commit stores the change before returning, so the redraw that follows sees it.
		editor.commit();
		// PhotoImageContents.SNS is offset by one from these arrays: index 0 maps to element 1,
		// and index 3 to element 4.
		PhotoImageContents.SNS.elementAt(i + 1).SNSFiles.clear();
		PhotoImageContents.SNS.elementAt(i + 1).Image_count = 0;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Redraws for any request code and result, so the list shows whatever the login screen
		// left in the preferences.
		showAccounts();
	}
}
