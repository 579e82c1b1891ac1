/*
 * Signs the user in through the Kakao SDK session, then either saves the account details or
 * downloads the user's KakaoStory photos before returning a result to the caller. onCreate
 * registers a session callback and tries an implicit open. An opened session runs requestMe, which
 * for a signed-up user either writes account fields to the fenralix_photo preferences and finishes
 * (WEB_LOGIN true) or calls the activity's own onSessionOpened. That method shows a blocking
 * loading dialog, empties element 1 of PhotoImageContents.SNS, saves the profile nickname and
 * starts getMyStories, which pages through stories until a page holds fewer than 18. Image
 * entries, the ThumbnailId counter and m_dlgWait are shared across these asynchronous callbacks,
 * and any failed story request dismisses the dialog and finishes with RESULT_CANCELED.
 */
package fenralix.app.kakao;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.os.Bundle;
import android.util.Log;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.kakao.auth.ISessionCallback;
import com.kakao.auth.Session;
import com.kakao.kakaostory.KakaoStoryService;
import com.kakao.kakaostory.callback.StoryResponseCallback;
import com.kakao.kakaostory.response.ProfileResponse;
import com.kakao.kakaostory.response.model.MyStoryImageInfo;
import com.kakao.kakaostory.response.model.MyStoryInfo;
import com.kakao.network.ErrorResult;
import com.kakao.usermgmt.UserManagement;
import com.kakao.usermgmt.callback.MeV2ResponseCallback;
import com.kakao.usermgmt.response.MeV2Response;
import com.kakao.util.OptionalBoolean;
import com.kakao.util.exception.KakaoException;

import java.util.List;
import java.util.Objects;

import org.json.JSONException;
import org.json.JSONObject;

import fenralix.app.R;
import fenralix.app.data.PhotoImageContents;
import fenralix.app.data.SNSContents;
import fenralix.app.dialog.LoadingDialog;

public class KakaoLoginActivity extends Activity {
	/**
	 * true: store the account in the preferences and return, false: load the stories
	 */
	boolean web_login;
	
	/**
	 * Created in onSessionOpened; it is dismissed and set to null when paging ends or a story
	 * request fails.
	 */
	public LoadingDialog m_dlgWait = null;
	/**
	 * Running counter, reset to 0 in onSessionOpened and incremented once per image, so thumbnail
	 * ids stay sequential across every page of stories.
	 */
	public int ThumbnailId = 0;
	/**
	 * Passed as the cursor for the first page; nothing in this class assigns it, so the first
	 * request is sent with null.
	 */
	public String lastMyStoryId = null;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.kakao_login);
		// The background is chosen by orientation here, and onConfigurationChanged repeats the
		// choice so it follows rotation when the activity is not recreated.
		Configuration config = getResources().getConfiguration();
		if (config.orientation == Configuration.ORIENTATION_PORTRAIT) {
			((LinearLayout)findViewById(R.id.layoutMain)).setBackgroundResource(R.drawable.kakao_background); 
		}else{
			((LinearLayout)findViewById(R.id.layoutMain)).setBackgroundResource(R.drawable.kakao_background_land);
		}
		
		
		// A missing extra defaults to false, which selects the story-loading path.
		web_login = getIntent().getBooleanExtra("WEB_LOGIN", false);

		// The callback is added before checkAndImplicitOpen so that a session opened immediately
		// is still reported to it and reaches requestMe.
		callback = new SessionCallback();
		Session.getCurrentSession().addCallback(callback);

		Session.getCurrentSession().checkAndImplicitOpen();	
	}
	
	@Override
	public void onConfigurationChanged(Configuration config) {
		super.onConfigurationChanged(config);
		
		if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
			((LinearLayout)findViewById(R.id.layoutMain)).setBackgroundResource(R.drawable.kakao_background); 
		}else{
			((LinearLayout)findViewById(R.id.layoutMain)).setBackgroundResource(R.drawable.kakao_background_land);
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// The Kakao login result goes to the session first; when the session consumes it, the
		// superclass is skipped.
		if (Session.getCurrentSession().handleActivityResult(requestCode, resultCode, data)) {
			return;
		}

		super.onActivityResult(requestCode, resultCode, data);
	}
	private SessionCallback callback;

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// The session is a shared instance that outlives this activity, so the callback is removed
		// to stop calls into a destroyed activity.
		Session.getCurrentSession().removeCallback(callback);
	}

	/**
	 * An open session leads to requestMe; an open failure is ignored and the activity stays on
	 * screen.
	 */
	private class SessionCallback implements ISessionCallback {
		@Override
		public void onSessionOpened() {
			requestMe();
		}

		@Override
		public void onSessionOpenFailed(KakaoException exception) {
		}
	}
	
	protected void requestMe() {
		UserManagement.getInstance().me(new MeV2ResponseCallback() {
			@Override
			public void onFailure(ErrorResult errorResult) {
				Objects.toString(errorResult);
				// Only error code -777 finishes the activity; any other failure leaves it open.
				if (errorResult.getErrorCode() == -777) {
					finish();
				}
			}

			@Override
			public void onSuccess(MeV2Response result) {
				SharedPreferences myPrefs = getSharedPreferences("fenralix_photo", MODE_PRIVATE);
				SharedPreferences.Editor prefsEditor = myPrefs.edit();
				
				// hasSignedUp is tri-state, so both TRUE and an unknown value proceed, while FALSE
				// does nothing and the activity stays open.
				if (result.hasSignedUp() != OptionalBoolean.FALSE) {
					String user_sns_key = String.valueOf(result.getId());
					String user_sns_name = result.getNickname();
					if (user_sns_name == null) user_sns_name = "";
					// A missing nickname becomes empty, and spaces are encoded, so "Kim Min"
					// becomes "Kim%20Min".
					user_sns_name = user_sns_name.replaceAll(" ", "%20");
							
					// An email address is preferred, then a phone number; if neither is available
					// the id stays empty.
					String user_sns_id = "";
					if (result.getKakaoAccount().hasEmail() == OptionalBoolean.TRUE) {
						user_sns_id = result.getKakaoAccount().getEmail();						
					} else if (result.getKakaoAccount().hasPhoneNumber() == OptionalBoolean.TRUE) {
						user_sns_id = result.getKakaoAccount().getPhoneNumber();
					}
					
					
					if (web_login) {
							// Birthday and gender are read from the raw account JSON, and a
							// JSONException leaves both values empty.
							JSONObject json = result.getKakaoAccount().getResponse();
							String user_sns_gender = "";
							String user_sns_birth = "";
							try {
								
								if (json.has("birthday")) {
									user_sns_birth = json.getString("birthday");
								}
								
								if (json.has("gender")) {
									user_sns_gender = json.getString("gender");
								}
							} catch (JSONException e) {
								e.printStackTrace();
							}
							
							prefsEditor.putString("user_sns_site", "kakao");
							prefsEditor.putString("user_sns_id", user_sns_id);
							prefsEditor.putString("user_sns_name", user_sns_name);
							prefsEditor.putString("user_sns_key", user_sns_key);
							prefsEditor.putString("user_sns_gender", ""); //남녀성별은 패스
							prefsEditor.putString("user_sns_birth", user_sns_birth);
							// commit writes synchronously, so the values are stored before the
							// caller receives RESULT_OK.
							prefsEditor.commit();
							
							setResult(RESULT_OK);
							finish();							
					} else {
						// This calls the activity's own onSessionOpened below, not the one in
						// SessionCallback.
						onSessionOpened();
					}
				}
			}

			@Override
			public void onSessionClosed(ErrorResult errorResult) {
			}
		});
	}
	
	protected void onSessionOpened() {
		
		// Any earlier dialog is dismissed so that repeated opens do not stack dialogs.
		if (m_dlgWait != null) 
			m_dlgWait.dismiss();
		
		
		
		m_dlgWait = new LoadingDialog(KakaoLoginActivity.this);
		
		// The dialog cannot be cancelled, so it stays until getMyStories finishes or onFailure
		// dismisses it.
		m_dlgWait.setCancelable(false);
		m_dlgWait.show();	
		
		// The slot this activity fills is emptied and its count reset, so a repeated login does
		// not append to old results.
		PhotoImageContents.SNS.elementAt(1).SNSFiles.clear(); 
		PhotoImageContents.SNS.elementAt(1).Image_count = 0;
		ThumbnailId = 0;
		
		// The profile request runs alongside story paging and only stores the nickname under
		// account_kakao; if it fails, the shared onFailure cancels and finishes the whole
		// activity.
		KakaoStoryService.getInstance().requestProfile(new KakaoStoryResponseCallback<ProfileResponse>() {
			@Override
			public void onSuccess(ProfileResponse profile) {
				if (profile != null) 
				{
					//request success user profile info
					
					String account_kakao = profile.getNickName();
					
					SharedPreferences myPrefs = getSharedPreferences("fenralix_photo", MODE_PRIVATE);
					SharedPreferences.Editor prefsEditor = myPrefs.edit();
					prefsEditor.putString("account_kakao", account_kakao);
					prefsEditor.commit();
				}
			}
		}
		);		
		
		getMyStories(lastMyStoryId);	
	}
	
	/**
	 * Requests one page of stories after lastStoryId and appends every photo image to SNS element
	 * 1. A page with fewer than 18 stories ends the loading; otherwise the method calls itself
	 * with the id of the page's last story, so each page is requested from the previous page's
	 * callback.
	 */
	public void getMyStories(final String lastStoryId){
		KakaoStoryService.getInstance().requestGetMyStories(new KakaoStoryResponseCallback<List<MyStoryInfo>>() {
			@Override
			public void onSuccess(List<MyStoryInfo> mystories) {
				
				// After the loop this holds the id of the page's last story, which becomes the
				// cursor for the next page.
				String stories_id = null;
				for(int i=0; i<mystories.size(); i++){
					MyStoryInfo info = mystories.get(i);
					
					stories_id = info.getId();
					
					// Only PHOTO stories contribute, and each adds the size of its whole image
					// list to Image_count.
					if(info.getMediaType().equals("PHOTO")) {
						PhotoImageContents.SNS.elementAt(1).Image_count += info.getImageInfoList().size();
						
						for(int j=0; j< info.getImageInfoList().size(); j++){
							
							MyStoryImageInfo imgUrl = info.getImageInfoList().get(j);
							
							Log.d("Kakao",imgUrl.getOriginal());
							
							SNSContents.SNSImageFile sensImg = new SNSContents.SNSImageFile();
							sensImg.m_lThumbnailId = ThumbnailId;
							ThumbnailId++;
							
							sensImg.m_strOriginalUrl = imgUrl.getOriginal();	
							sensImg.m_strMediumUrl  = imgUrl.getMedium();
							sensImg.m_strSmallUrl  = imgUrl.getSmall();
							
							// Takes the first ten characters of createdAt, so a value shaped
							// "YYYY-MM-DD..." becomes "YYYY.MM.DD".
							String strTaken_date =  info.getCreatedAt().substring(0,10);
							if (strTaken_date != null && !strTaken_date.equals("")) {
								sensImg.m_strTakenDate = strTaken_date.replace("-", ".");
							} else {
								sensImg.m_strTakenDate = "";
							}
							
							sensImg.m_strName = sensImg.m_strOriginalUrl.split("\\?")[0].substring(7).replace("/", "_");
							String[] images = sensImg.m_strOriginalUrl.split("\\?");
							// The extension is the text after the last dot in the path, so
							// "pic.jpg" gives "jpg".
							sensImg.m_strFileExtension = images[0].substring(images[0].lastIndexOf(".")+1);
							
							// Width and height come from the query parameters, so
							// "width=800&height=600" gives 800 and 600; a URL with no query falls
							// back to 640 by 480.
							if(images.length>1){
								
								
								String vars[] = images[1].split("\\&");
								
								for(int k=0; k<vars.length; k++){
									String var[] = vars[k].split("\\=");
									if(var[0].equals("width")){
										sensImg.m_nWidth = Integer.valueOf(var[1]);
									}
									else if(var[0].equals("height"))
										sensImg.m_nHeight = Integer.valueOf(var[1]);		
								}
								
								
							}
							else{
								sensImg.m_nWidth = 640;
								sensImg.m_nHeight = 480;
							}
							
							
							PhotoImageContents.SNS.elementAt(1).SNSFiles.add(sensImg);					
						}	
					}	
				}
				
				
				
				// A short page is taken as the last one, so the dialog is closed, the
				// selphotofromkakao flag is set and the activity returns RESULT_OK.
				if(mystories.size() < 18){
						
					if ((m_dlgWait != null) && (m_dlgWait.isShowing())) {
						try {
							// An IllegalArgumentException from dismiss is swallowed so that
							// finishing still goes ahead.
							m_dlgWait.dismiss();
							m_dlgWait = null;
						} catch (IllegalArgumentException e) {
						}
					}
					
					SharedPreferences myPrefs = getSharedPreferences("fenralix_photo", MODE_PRIVATE);
					SharedPreferences.Editor prefsEditor = myPrefs.edit();
					prefsEditor.putBoolean("selphotofromkakao", true);
					prefsEditor.commit();
					
					Intent intent = new Intent();
					setResult(RESULT_OK, intent);
					finish();
					// Passing 0, 0 right after finish suppresses the exit animation.
					overridePendingTransition(0,0);
					
					
				}
				else
					getMyStories(stories_id);	
			}		
		}
		,lastStoryId);
	}
	
    /**
     * Shared base for every story request. A not-signed-up user is ignored, a non-story user only
     * gets a toast, and a failure shows the error, closes the dialog and finishes with
     * RESULT_CANCELED.
     */
    private abstract class KakaoStoryResponseCallback<T> extends StoryResponseCallback<T> {
        @Override
        public void onNotSignedUp() {

        }

        @Override
        public void onNotKakaoStoryUser() {
            Toast.makeText(
            		getApplicationContext(),
                "not KakaoStory user",
                Toast.LENGTH_LONG
            ).show();
        }

        @Override
        public void onFailure(ErrorResult errorResult) {
            String message = "MyKakaoStoryHttpResponseHandler : failure : " + errorResult;
            Toast.makeText(
            		getApplicationContext(),
                message,
                Toast.LENGTH_LONG).show();
            if ((m_dlgWait != null) && (m_dlgWait.isShowing())) {
                m_dlgWait.dismiss();
            }
            m_dlgWait = null;
            setResult(RESULT_CANCELED);
            finish();
        }

        @Override
        public void onSessionClosed(ErrorResult errorResult) {
        }
    }	

}
