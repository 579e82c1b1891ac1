/*
 * Signs the user in with the Naver login SDK and saves their profile for the rest of the app.
 * onCreate calls initData, which sets up the shared OAuthLogin instance with the client id, secret
 * and name from resources and opens the SDK's login screen. The SDK reports back through
 * mOAuthLoginHandler. On success that handler starts RequestApiTask, which fetches the profile on
 * a background thread with the stored access token and parses it on the main thread. The handler
 * and all three tasks read the static mOAuthLoginInstance and mContext, so both must be set before
 * any of them runs.
 */
package fenralix.app.naver;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.widget.Toast;

import com.nhn.android.naverlogin.OAuthLogin;
import com.nhn.android.naverlogin.OAuthLoginHandler;

import org.json.JSONException;
import org.json.JSONObject;

import fenralix.app.R;

/**
 * Runs the Naver login on creation, then fetches the profile. It finishes with RESULT_OK after
 * storing the profile in the "fenralix_photo" preferences, and with RESULT_CANCELED when parsing
 * fails or there is no "response" object.
 */
public class NaverLoginActivity extends Activity {

    /**
     * Set once in initData and then used by the login handler and by every AsyncTask below for
     * token and API calls.
     */
    private static OAuthLogin mOAuthLoginInstance;
    /**
     * Assigned at the end of onCreate; the cancel toast and each SDK call in the tasks pass this
     * activity through it.
     */
    private static Context mContext;
    private static final String TAG = "NaverLoginActivity";

    private OAuthLoginHandler mOAuthLoginHandler =  new OAuthLoginHandler() {
        @Override
        public void run(boolean success) {
            // On failure or cancel the activity finishes without calling setResult, so the caller
            // gets the default RESULT_CANCELED.
            if (success) {
                new RequestApiTask().execute();
            } else {
                Toast.makeText(mContext, "네이버로그인을 취소하였습니다.", Toast.LENGTH_LONG).show();
                finish();
            }
        }
    };


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_naver_login);
        initData();
        mContext = this;
    }



    private void initData() {
        // init runs before the login screen is started so the SDK already holds the app's client
        // id, secret and name when it starts the login.
        mOAuthLoginInstance = OAuthLogin.getInstance();
        mOAuthLoginInstance.init(
                this
                ,getResources().getString(R.string.naver_OAUTH_CLIENT_ID)
                ,getResources().getString(R.string.naver_OAUTH_CLIENT_SECRET)
                ,getResources().getString(R.string.naver_OAUTH_CLIENT_NAME)
        );

        mOAuthLoginInstance.startOauthLoginActivity(NaverLoginActivity.this, mOAuthLoginHandler);
    }


    @Override
    protected void onResume() {
        super.onResume();

    }


    private class RefreshTokenTask extends AsyncTask<Void, Void, String> {

        @Override
        protected String doInBackground(Void... params) {
            // The refresh call runs off the main thread; the new access token is returned, but
            // onPostExecute does nothing with it.
            String accessToken = mOAuthLoginInstance.refreshAccessToken(mContext);

            return accessToken;
        }

        @Override
        protected void onPostExecute(String res) {
        }
    }

    private class DeleteTokenTask extends AsyncTask<Void, Void, Void> {

        @Override
        protected Void doInBackground(Void... params) {
            // The SDK's last error code and description are logged only when logout and token
            // deletion report failure.
            boolean isSuccessDeleteToken = mOAuthLoginInstance.logoutAndDeleteToken(mContext);


            if (!isSuccessDeleteToken) {
                Log.d(TAG, "errorCode:" + mOAuthLoginInstance.getLastErrorCode(mContext));
                Log.d(TAG, "errorDesc:" + mOAuthLoginInstance.getLastErrorDesc(mContext));

            }
            return null;
        }

        @Override
        protected void onPostExecute(Void v) {
        }
    }


    private class RequestApiTask extends AsyncTask<Void, Void, String> {
        String id;
        String email;
        String name;
        String gender;
        String birthday;
        @Override
        protected void onPreExecute() {

        }

        @Override
        protected String doInBackground(Void... params) {
            String url = "https://openapi.naver.com/v1/nid/me";
            // The access token kept by the SDK after login is sent to the profile endpoint, and
            // requestApi returns the raw response body as a string.
            String at = mOAuthLoginInstance.getAccessToken(mContext);
            return mOAuthLoginInstance.requestApi(mContext, at, url);
        }

        @Override
        protected void onPostExecute(String content) {
            try {
                // A body that is not valid JSON throws here and ends in RESULT_CANCELED through
                // the catch block below.
                JSONObject loginResult = new JSONObject(content);

                // api 요청 실패했을 경우 - 에러 처리 필요
                if (loginResult.has("message")
                        && !loginResult.getString("message").equals("success")) {
                    setResult(RESULT_CANCELED);
                    finish();
                    return;
                }

                // 네아로 에 가입된 정보가 있다면.
                if (loginResult.has("response")) {
                    // Every field is reset first, so a key missing from the response is saved as
                    // an empty string rather than a stale or null value.
                    id = "";
                    email = "";
                    name = "";
                    gender = "";
                    birthday = "";

                    JSONObject response = loginResult.getJSONObject("response");

                    if (response.has("id")) {
                        id = response.getString("id");
                    }

                    if (response.has("email")) {
                        email = response.getString("email");
                    }

                    if (response.has("name")) {
                        name = response.getString("name");
                    }

                    if (response.has("gender")) {
                        gender = response.getString("gender");
                    }

                    if (response.has("birthday")) {
                        birthday = response.getString("birthday");
                    }

                    // Spaces in the name are encoded for later use, so a name "A B" is stored as
                    // "A%20B".
                    if(name != null) name = name.replaceAll(" ","%20");
                    else             name = "";

                    SharedPreferences pref = mContext.getSharedPreferences("fenralix_photo",Context.MODE_PRIVATE);
                    SharedPreferences.Editor edit = pref.edit();

                    // The email is stored as user_sns_id and the Naver account id as user_sns_key;
                    // user_sns_site marks the source as naver.
                    edit.putString("user_sns_site","naver");
                    edit.putString("user_sns_id"  ,email);
                    edit.putString("user_sns_name",name);
                    edit.putString("user_sns_key" ,id);
                    edit.putString("user_sns_gender",gender);
                    edit.putString("user_sns_birth",birthday);
                    // commit writes synchronously, so the profile is saved before RESULT_OK is set
                    // and the activity finishes.
                    edit.commit();

                    setResult(RESULT_OK);
                    finish();
                    return;

                }
            } catch (JSONException e) {
                // The exception is only logged; control falls through to the cancelled result.
                e.printStackTrace();
            }

            setResult(RESULT_CANCELED);
            finish();
        }
    }

}
