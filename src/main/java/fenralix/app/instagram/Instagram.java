/*
 * Runs the Instagram OAuth login: the constructor builds the authorize URL and a dialog whose
 * callback receives the authorization code, and authorize shows that dialog. The code, with any #_
 * removed, goes to AccessTokenTask. That task exchanges it for a token, swaps the token through
 * the ig_exchange_token grant, reads the username and saves the token, then stores the user in
 * InstagramSession and reports to the InstagramAuthListener. authorize must come first, since it
 * sets the listener that the later callbacks use.
 */
package fenralix.app.instagram;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;

import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;
import org.json.JSONTokener;

import fenralix.app.dialog.LoadingDialog;

public class Instagram {

	private String mClientId;
	private String mClientSecret;
	private Context mContext;
    /**
     * Must be set and have isRunning true before authorize or the token exchange does anything;
     * otherwise both return silently.
     */
    public InstagramLoginActivity parentActivity;

	private InstagramSession mSession;
	private InstagramDialog mDialog;
	private InstagramAuthListener mListener;
	private String mRedirectUri;
	
	public Instagram(Context context, String clientId, String clientSecret, String redirectUri){
		mClientId = clientId;
		mClientSecret = clientSecret;
		mContext = context;
		mRedirectUri = redirectUri;
		
		// The authorize URL asks for user_profile and user_media with response_type=code, so the
		// dialog returns a code, not a token.
		String url = "https://api.instagram.com/oauth/authorize" + "?client_id=" + mClientId 
				+ "&redirect_uri=" + mRedirectUri
				+ "&scope=" + "user_profile,user_media"
                + "&response_type=code";
		
		mSession = new InstagramSession(context);
		
		mDialog = new InstagramDialog(context, url, mRedirectUri, new InstagramDialog.InstagramDialogListener() {
			
			@Override
			public void onSuccess(String code) {
				// Removes every #_ in the returned code, so "abc#_" becomes "abc".
				code = code.replaceAll("#_", "");
				
				retreiveAccessToken(code);
			}
			
			@Override
			public void onError(String error) {
				mListener.onError(error);
			}
			
			@Override
			public void onCancel() {
				mListener.onCancel();
			}
		});
	}
	
	public void authorize(final InstagramAuthListener listener){
		
		mListener = listener;

        if(parentActivity == null)
            return;


        if(!parentActivity.isRunning)
            return;

        // Any exception from showing the dialog is swallowed, and no listener callback follows.
        try {
            mDialog.show();
        } catch (Exception e){

        }

	}
	
	public void resetSession(){
		mSession.reset();
		mDialog.clearCache();
	}
	
	public InstagramSession getSession(){
		return mSession;
	}
	
	private void retreiveAccessToken(String code){
		
		if(parentActivity == null)
            return;


        if(!parentActivity.isRunning)
            return;
		
		AccessTokenTask task = new AccessTokenTask(code);
		
		task.execute();
		
	}
	
	public class AccessTokenTask extends AsyncTask<URL, Integer, Long>{
		
		LoadingDialog progressDlg;
		String code;
		
		InstagramUser user;
		
		public AccessTokenTask(String code){
			this.code = code;
			// The loading dialog is built with the context passed to the Instagram constructor and
			// shown in onPreExecute.
			progressDlg = new LoadingDialog(mContext);
		}
		
		@Override
		protected void onCancelled() {
			progressDlg.cancel();
			return;
		}
		
		@Override
		protected void onPreExecute() {
			progressDlg.show();
		}
		
		@Override
		protected Long doInBackground(URL... urls) {
			
			try{
				// The code exchange posts the client credentials, the authorization_code grant,
				// the same redirect URI used in the authorize URL, and the code.
				List<NameValuePair> pairs = new ArrayList<NameValuePair>(5);
				
				pairs.add(new BasicNameValuePair("client_id", mClientId));
				pairs.add(new BasicNameValuePair("client_secret", mClientSecret));
				pairs.add(new BasicNameValuePair("grant_type", "authorization_code"));
				pairs.add(new BasicNameValuePair("redirect_uri", mRedirectUri));
				pairs.add(new BasicNameValuePair("code", code));
				
				InstagramRequest request = new InstagramRequest();
				String response = request.post("https://api.instagram.com/oauth/access_token", pairs);
				
				// An empty reply leaves user null, which onPostExecute reports as an error.
				if(!response.equals("")){
					JSONTokener tokener = new JSONTokener(response);
				    JSONObject responseObj = (JSONObject)tokener.nextValue();
					
				    user = new InstagramUser();
				    
				    // A later failure clears user again, so onPostExecute reports an error.
				    user.accessToken = responseObj.getString("access_token");
				    user.id = responseObj.getString("user_id");

                    List<NameValuePair> exchangePairs = new ArrayList<NameValuePair>(3);

                    exchangePairs.add(new BasicNameValuePair("grant_type", "ig_exchange_token"));
                    exchangePairs.add(new BasicNameValuePair("client_secret", mClientSecret));
                    exchangePairs.add(new BasicNameValuePair("access_token", user.accessToken));

                    // The token from the code exchange is swapped through the ig_exchange_token
                    // grant; an empty reply keeps the first token.
                    String exchangeResponse = request.get("https://graph.instagram.com/access_token", exchangePairs);

                    if (!exchangeResponse.equals("")) {
                        tokener = new JSONTokener(exchangeResponse);
                        responseObj = (JSONObject) tokener.nextValue();

                        user.accessToken = responseObj.getString("access_token");
                    }

                    pairs = new ArrayList<NameValuePair>(2);

                    pairs.add(new BasicNameValuePair("fields", "id,username"));
                    pairs.add(new BasicNameValuePair("access_token", user.accessToken));

                    // An empty reply leaves username unset, but the token is still saved and the
                    // login still counts as a success.
                    response = request.get("https://graph.instagram.com/me", pairs);
                    if (!response.equals("")) {
                        tokener = new JSONTokener(response);
                        responseObj = (JSONObject) tokener.nextValue();

                        user.username = responseObj.getString("username");
                    }

                    // Persists the final token in fenralix_photo under account_instagram_session.
                    SharedPreferences settings = mContext.getSharedPreferences("fenralix_photo", Context.MODE_PRIVATE);
                    SharedPreferences.Editor editor = settings.edit();
                    editor.putString("account_instagram_session", String.valueOf(user.accessToken));
                    editor.commit();

                    user.fullName = "";
				    user.profilPicture = "";
					
					
				}
			}catch(Exception ex){
				// Every error, including JSON parsing, ends here; user is cleared so that
				// onPostExecute reports an error.
				ex.printStackTrace();
				user = null;
			}
			
			// The return value is unused; success or failure is carried by user.
			return 0L;
		}
		
		@Override
		protected void onProgressUpdate(Integer... values) {

		}
		
		@Override
		protected void onPostExecute(Long result) {
			
			try{
				progressDlg.dismiss();
			}
			catch(Exception ex){}
			
			// Only a user that got through every step is stored in the session before onSuccess is
			// called.
			if(user != null){
				mSession.store(user);
				mListener.onSuccess(user);
			}else{
				mListener.onError("Failed to get access token");
			}
		}
	}
	
	public interface InstagramAuthListener{
		public void onSuccess(InstagramUser user);
		public void onError(String error);
		public void onCancel();
	}
	
}
