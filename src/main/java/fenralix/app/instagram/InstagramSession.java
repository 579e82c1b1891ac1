/*
 * Keeps the Instagram login in the private "fenralix_photo" preferences. store writes the user's
 * access token and username, getAccessToken reads the token back (or "" if none is stored), and
 * reset blanks both and turns off the Instagram photo selection flag. commit writes synchronously,
 * so the values can be read as soon as the call returns.
 */
package fenralix.app.instagram;

import android.content.Context;
import android.content.SharedPreferences;

import fenralix.app.utils.GlobalConst;

/** 인스타그램 로그인 정보를 fenralix_photo 환경설정에 보관한다. */
public class InstagramSession {
	private SharedPreferences mPref;

	public InstagramSession(Context context) {
		mPref = context.getSharedPreferences("fenralix_photo", Context.MODE_PRIVATE);
	}

	public void store(InstagramUser user) {
		SharedPreferences.Editor editor = mPref.edit();
		editor.putString(GlobalConst.ACCOUNT_INSTAGRAM_SESSION, user.accessToken);
		editor.putString(GlobalConst.PREF_KEY_INSTAGRAM_ACCOUNT, user.username);
		editor.commit();
	}

	public String getAccessToken() {
		return mPref.getString(GlobalConst.ACCOUNT_INSTAGRAM_SESSION, "");
	}

	public void reset() {
		SharedPreferences.Editor editor = mPref.edit();
		editor.putString(GlobalConst.ACCOUNT_INSTAGRAM_SESSION, "");
		editor.putString(GlobalConst.PREF_KEY_INSTAGRAM_ACCOUNT, "");
		editor.putBoolean(GlobalConst.PREF_KEY_SELPHOTO_FROM_INSTAGRAM, false);
		editor.commit();
	}
}
