/*
 * Signs the user in with Google and, depending on the WEB_LOGIN extra, does one of two things. It
 * either saves the account profile to the fenralix_photo preferences and returns at once, or gets
 * an OAuth token for Drive and loads the user's Drive photos. Control runs from onStart through
 * signIn and onActivityResult to getAccount, then to fetchAuthToken, whose background task hands
 * the token to the shared GDController and calls fetchAndShowImages. That method pages through
 * GDController's photos, copies them into PhotoImageContents.SNS at index 2, records the account
 * as the photo source and finishes with RESULT_OK.
 */
package fenralix.app.google;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Toast;

import com.google.android.gms.auth.GoogleAuthException;
import com.google.android.gms.auth.GoogleAuthUtil;
import com.google.android.gms.auth.UserRecoverableAuthException;
import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInClient;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.common.AccountPicker;
import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.common.api.Scope;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;

import java.io.IOException;
import java.util.ArrayList;

import fenralix.app.R;
import fenralix.app.data.PhotoImageContents;
import fenralix.app.data.SNSContents;
import fenralix.app.dialog.LoadingDialog;
import fenralix.app.kakao.BaseActivity;

public class GoogleSignInActivity extends BaseActivity implements View.OnClickListener {
    private static final String TAG = "GoogleActivity";
    /**
     * Request code that onActivityResult matches to send the sign-in intent's result to
     * handleSignInResult.
     */
    private static final int RC_SIGN_IN = 9001;

    private GoogleSignInClient mGoogleSignInClient;


    /**
     * Shared singleton that receives the API token and holds the paged image feed read in
     * fetchAndShowImages.
     */
    private GDController gdController;
    /**
     * googleAccountName is the email used for token requests and saved as account_google;
     * googleAuthToken is written on the background thread once getToken succeeds.
     */
    private String googleAccountName, googleAuthToken;
    private int lastItem = 0;


    /**
     * Loading dialog shown while photos load; an existing one is dismissed before a new one is
     * shown, and it is dismissed again after the activity finishes.
     */
    public LoadingDialog m_dlgWait = null;
    /**
     * True when the starting intent carries WEB_LOGIN, which makes getAccount store the profile
     * and return without requesting a token.
     */
    boolean web_login;
    /**
     * Guards onStart so the sign-in flow starts at most once per activity instance.
     */
    private boolean signInStarted;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.google_login);

        Intent mainIntent = getIntent();

        web_login  = mainIntent.getBooleanExtra("WEB_LOGIN",false);

        // Configure sign-in to request the user's ID, email address, and basic
        // profile. ID and basic profile are included in DEFAULT_SIGN_IN.
        GoogleSignInOptions gso = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
                .requestIdToken("YOUR_WEB_CLIENT_ID.apps.googleusercontent.com")
                .requestScopes(new Scope("https://www.googleapis.com/auth/drive.appdata"))
                .requestEmail()
                .build();
        // Build a GoogleSignInClient with the options specified by gso.
        mGoogleSignInClient = GoogleSignIn.getClient(this, gso);

        gdController = GDController.getInstance();
        // A recreated activity starts with the guard already set, so onStart waits for pending
        // results instead of launching sign-in a second time.
        signInStarted = savedInstanceState != null;

    }


    @Override
    public void onStart() {
        super.onStart();
        if (signInStarted) {
            return;
        }
        signInStarted = true;

        // Check for existing Google Sign In account, if the user is already signed in
        // the GoogleSignInAccount will be non-null.
        GoogleSignInAccount account = GoogleSignIn.getLastSignedInAccount(this);

        // An account that is signed in but lacks the drive.appdata scope goes through signIn
        // again, because the options built in onCreate request that scope.
        if(account != null && GoogleSignIn.hasPermissions(account, new Scope("https://www.googleapis.com/auth/drive.appdata"))) {
            getAccount(account);
        } else{
            signIn();
        }


    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (requestCode == RC_SIGN_IN) {
            // The Task returned from this call is always completed, no need to attach
            // a listener.
            Task<GoogleSignInAccount> task = GoogleSignIn.getSignedInAccountFromIntent(data);
            handleSignInResult(task);
        } else if (requestCode == 1003) {
            if (resultCode == RESULT_OK) {
                fetchAuthToken();
            } else {
                setResult(RESULT_CANCELED);
                finish();
            }
        }

    }


    private void handleSignInResult(Task<GoogleSignInAccount> completedTask) {
        Log.d(TAG, "handleSignInResult:" + completedTask.isSuccessful());

        try {
            // getResult throws ApiException for a failed or cancelled sign-in, which ends the
            // activity without setting a result.
            GoogleSignInAccount account = completedTask.getResult(ApiException.class);
            getAccount(account);
        } catch (ApiException e) {
            // The ApiException status code indicates the detailed failure reason.
            // Please refer to the GoogleSignInStatusCodes class reference for more information.
            Log.w(TAG, "handleSignInResult:error", e);
            finish();
        }
    }

    private void getAccount(GoogleSignInAccount account) {
        if(account != null){


            String userId = account.getId();
            String userName = account.getDisplayName();
            // A null display name becomes an empty string; spaces are encoded, so "a b" is stored
            // as "a%20b".
            userName = userName == null ? "" : userName.replaceAll(" ", "%20");
            String userEmail = account.getEmail();
            // Kept for fetchAuthToken, which asks for an account choice only when this is null.
            googleAccountName = userEmail;



            // Web login stores the profile in fenralix_photo and returns RESULT_OK without
            // requesting an OAuth token.
            if(web_login){
                SharedPreferences sharedPreferences = getSharedPreferences("fenralix_photo", MODE_PRIVATE);
                SharedPreferences.Editor editor = sharedPreferences.edit();
                editor.putString("user_sns_site", "google");
                editor.putString("user_sns_id", userEmail);
                editor.putString("user_sns_name", userName);
                editor.putString("user_sns_key", userId);
                editor.putString("user_sns_gender", "");
                editor.putString("user_sns_birth", "");
                editor.commit();

                setResult(RESULT_OK);
                finish();
            }
            else
                fetchAuthToken();
        }else {
            Toast.makeText(GoogleSignInActivity.this,"구글 로그인에 실패하였습니다.", Toast.LENGTH_LONG).show();
            finish();
        }

    }


 
	 /**
	  * Saves the account name in this activity's own preferences, then requests an OAuth token in
	  * a background AsyncTask when the device is online. On success the token goes to GDController
	  * and fetchAndShowImages is called from that background thread. A consent requirement
	  * launches the consent screen on the UI thread with request code 1003, and other failures
	  * finish as cancelled. When offline only a toast is shown and the activity stays open.
	  */
	 private void fetchAuthToken() {
		 // With no account yet, chooseGoogleAccount either restores the saved one and calls back
		 // here or opens the account picker.
		 if (googleAccountName != null) {
			 SharedPreferences settings = getPreferences(MODE_PRIVATE);
			 SharedPreferences.Editor editor = settings.edit();
			 editor.putString("accountName", googleAccountName);
			 editor.commit();
	
			 if (Util.isDeviceOnline(getApplicationContext())) {
				 new AsyncTask() {
					 @Override
					 protected Object doInBackground(Object[] params) {
						 try {
							 Log.d(TAG, "Requesting token for account: " + googleAccountName);
							 // One token covers profile, email and both Drive scopes; getToken
							 // blocks, which is why this runs off the UI thread.
							 googleAuthToken = GoogleAuthUtil.getToken(getApplicationContext(), googleAccountName
									 , "oauth2:profile email https://www.googleapis.com/auth/drive.photos.readonly https://www.googleapis.com/auth/drive");
							 Log.d(TAG, "Received Token");
							 gdController.setAPIToken(googleAuthToken);
	
							 fetchAndShowImages();
						 } catch (IOException exceptionString) {
							 Log.e(TAG, "Token request failed", exceptionString);
							 finishWithoutToken();
						 } catch (UserRecoverableAuthException authEx) {
							 // The exception carries an intent for a user consent screen; it is
							 // started from the UI thread, and its result comes back to
							 // onActivityResult under 1003.
							 final Intent consentIntent = authEx.getIntent();
							 runOnUiThread(new Runnable() {
								 @Override
								 public void run() {
									 startActivityForResult(consentIntent, 1003);
								 }
							 });
						 } catch (GoogleAuthException authEx) {
							 Log.e(TAG, "Token request failed", authEx);
							 finishWithoutToken();
						 }
						 return null;
					 }
				 }.execute();
			 } else {
				 Toast.makeText(GoogleSignInActivity.this, "Device not online", Toast.LENGTH_LONG).show();
			 }
		 } else {
			 chooseGoogleAccount();
		 }
	 }
	
	 /**
	  * Posts to the UI thread because it is called from the token task's background thread.
	  */
	 private void finishWithoutToken() {
		 runOnUiThread(new Runnable() {
			 @Override
			 public void run() {
				 setResult(RESULT_CANCELED);
				 finish();
			 }
		 });
	 }

	 /**
	  * When an earlier run saved selphotofromgoogle as true, the saved account_google name is
	  * reused and fetchAuthToken is called again. The name is then non-null, an empty string if
	  * missing, so that call goes on to the token request instead of looping back here. Otherwise
	  * the system account picker is shown, limited to com.google accounts.
	  */
	 private void chooseGoogleAccount() {
		 String[] googleAccountTypes = new String[]{"com.google"};
        SharedPreferences settings = getSharedPreferences("fenralix_photo", MODE_PRIVATE);

        boolean selFromGoogle = settings.getBoolean("selphotofromgoogle", false);
        if(selFromGoogle){
            googleAccountName = settings.getString("account_google", "");
             fetchAuthToken();
        }
        else {
            Intent accountPicker = AccountPicker.newChooseAccountIntent(null,
                    null,
                    googleAccountTypes,
                    true,
                    null,
                    null,
                    null,
                    null);
            Log.d(TAG, "Starting activity for Choosing Account");
            startActivityForResult(accountPicker, 1000);
        }

	 }

    /**
     * Loads all pages of Drive photos and stores them as SNS image files.
     */
    private void fetchAndShowImages(){
        // When the device is offline this method does nothing.
        if (Util.isDeviceOnline(getApplicationContext())) {
            new AsyncTask<Void, Void, Void>() {
                // Set when a page comes back empty or GDController reports no more pages, ending
                // the loop in doInBackground.
                private boolean endOfResultsDisplay;
                private int currentPage;

                @Override
                protected void onPreExecute() {
                    currentPage = 1;
                    // Clears the shared feed so results from an earlier load are not mixed with
                    // this one.
                    gdController.getImageFeed().clear();

                    endOfResultsDisplay = false;
                    lastItem = 0;

                    // Dialog work is posted to the UI thread, and any dialog already showing is
                    // dismissed first so only one stays on screen.
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if(m_dlgWait != null){
                                m_dlgWait.dismiss();
                            }
                            m_dlgWait = new LoadingDialog(GoogleSignInActivity.this);
                            m_dlgWait.setCancelable(false);
                            m_dlgWait.show();
                        }
                    });
                }

                @Override
                protected Void doInBackground(Void... arg0) {
                    while (!endOfResultsDisplay) {
                        // Page 1 is always requested; later pages only while isMoreAvailable is
                        // true. For example, if pages 1 and 2 return photos and isMoreAvailable is
                        // then false, page 3 is never fetched and the loop stops.
                        if (currentPage == 1 || (currentPage > 1 && gdController.isMoreAvailable())) {
                            ArrayList<GDController.GDModel> newStickersFeed = gdController.getPhotos(currentPage);
                            if (newStickersFeed.size() > 0) {
                                gdController.getImageFeed().addAll(newStickersFeed);
                            } else {
                                endOfResultsDisplay = true;
                            }
                            currentPage++;
                        } else {
                            endOfResultsDisplay = true;
                        }
                    }
                    return null;
                }

                @Override
                protected void onPostExecute(Void result) {
                    // With an empty feed the SNS list is left untouched, but the account is still
                    // saved and the result is still RESULT_OK.
                    if(gdController.getImageFeed().size() > 0){

                        ArrayList <GDController.GDModel> items = gdController.getImageFeed();
                        SNSContents contents  = new SNSContents();
                        // Entry 2 of PhotoImageContents.SNS receives the photos; its old file list
                        // is cleared and its count is set to the new feed size.
                        PhotoImageContents.SNS.elementAt(2).SNSFiles.clear();

                        PhotoImageContents.SNS.elementAt(2).Image_count = items.size();


                        for(int i = 0; i < items.size(); i++){
                            Log.d(TAG, items.get(i).fullImageLink);

                            SNSContents.SNSImageFile item = new SNSContents.SNSImageFile();
                            // The feed position is used as the thumbnail id, so ids run from 0 to
                            // size-1 in feed order.
                            item.m_lThumbnailId = i;
                            item.m_strName = items.get(i).title;
                            // Drops the last three characters of the thumbnail link and appends 0,
                            // so a link ending in s220 ends in s0; the medium and small URLs keep
                            // the unchanged link.
                            item.m_strOriginalUrl = items.get(i).thumbnailLink.substring(0, items.get(i).thumbnailLink.length() - 3) + "0";
                            Log.d(TAG, item.m_strOriginalUrl);
                            item.m_strMediumUrl = items.get(i).thumbnailLink;
                            item.m_strSmallUrl = items.get(i).thumbnailLink;
                            item.m_strFileExtension = items.get(i).FileExtension;
                            item.m_nWidth = items.get(i).width;
                            item.m_nHeight = items.get(i).height;
                            item.m_lSize = items.get(i).FileSize;

                            String fdate = items.get(i).FileDate;
                            // Dates keep only their first ten characters with dashes turned into
                            // dots, so a value starting YYYY-MM-DD becomes YYYY.MM.DD; null or
                            // empty stays empty.
                            if(fdate == null || fdate.equals("")){
                                fdate = "";
                            }
                            else {
                                fdate = fdate.substring(0, 10);
                                fdate = fdate.replace("-", ".");
                            }

                            item.m_strTakenDate = fdate;

                            PhotoImageContents.SNS.elementAt(2).SNSFiles.add(item);
                        }

                    }

                    // Marks Google as the chosen photo source so the next chooseGoogleAccount call
                    // reuses this account without the picker.
                    SharedPreferences settings = getSharedPreferences("fenralix_photo", MODE_PRIVATE);
                    SharedPreferences.Editor editor = settings.edit();
                    editor.putString("account_google", googleAccountName);
                    editor.putBoolean("selphotofromgoogle", true);
                    editor.commit();


                      Intent intent = new Intent();
                    setResult(RESULT_OK, intent);

                    finish();
                    // Zero arguments remove the exit animation.
                    overridePendingTransition(0,0);

                    // The dialog is dismissed after finish; an IllegalArgumentException from
                    // dismiss is ignored.
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if(m_dlgWait != null && m_dlgWait.isShowing()){
                                try{
                                    m_dlgWait.dismiss();
                                    m_dlgWait = null;
                                }
                                catch(IllegalArgumentException ex){

                                }
                            }



                        }
                    });
                }
            }.execute();
        }
    }
    // [START signIn]
    private void signIn() {
        // The result returns to onActivityResult under RC_SIGN_IN.
        Intent signInIntent = mGoogleSignInClient.getSignInIntent();
        startActivityForResult(signInIntent, RC_SIGN_IN);
    }
    // [END signIn]

    // [START signOut]
    private void signOut() {
        mGoogleSignInClient.signOut()
                .addOnCompleteListener(this, new OnCompleteListener<Void>() {
                    @Override
                    public void onComplete(Task<Void> task) {

                    }
                });
    }
    // [END signOut]

    // [START revokeAccess]
    private void revokeAccess() {
        mGoogleSignInClient.revokeAccess()
                .addOnCompleteListener(this, new OnCompleteListener<Void>() {
                    @Override
                    public void onComplete(Task<Void> task) {

                    }
                });
    }
    // [END revokeAccess]
    @Override
    public void onClick(View v) {
        int i = v.getId();
    }
}
