/*
 * Signs the user in to Facebook and, on success, loads the profile through a Graph "me" request.
 * With the WEB_LOGIN extra, the profile goes into the "fenralix_photo" preferences and the
 * activity returns RESULT_OK. Otherwise an account name is stored and a background task pages
 * through every album's photos. It then rebuilds entry 3 of PhotoImageContents.SNS and sets the
 * "selphotofromfacebook" flag. A cancel clears that flag, the stored account and the photo count
 * when photos had been selected before.
 */
package fenralix.app.facebook;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Toast;

import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.FacebookSdk;
import com.facebook.GraphRequest;
import com.facebook.GraphResponse;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.facebook.login.widget.LoginButton;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

import fenralix.app.R;
import fenralix.app.data.PhotoImageContents;
import fenralix.app.data.SNSContents;
import fenralix.app.dialog.LoadingDialog;
import fenralix.app.utils.Utils;

public class FacebookLoginActivity extends Activity {
	public String TAG = "FenralixPhoto";
	CallbackManager callbackManager;
	String m_strFBToken = null;
	String m_strFBUsername = null;
	String m_strFBEmail = null;
	LoginButton fbloginButton;
	boolean web_login;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The SDK is initialised before setContentView so it is ready when the layout's
		// LoginButton is inflated.
		FacebookSdk.sdkInitialize(getApplicationContext());

		callbackManager = CallbackManager.Factory.create();

		setContentView(R.layout.facebook_login);

		fbloginButton = (LoginButton) findViewById(R.id.login_button);
		// The button stays hidden because the login starts from code at the end of onCreate. The
		// button only carries the permissions and the callback registration that receive that
		// login's result.
		fbloginButton.setVisibility(View.INVISIBLE);

		// A missing extra means false, which selects the photo-selection path.
		web_login = getIntent().getBooleanExtra("WEB_LOGIN", false);

		List<String> permissions = new ArrayList<String>();
		permissions.add("public_profile");
		permissions.add("email");
		permissions.add("user_birthday");
		permissions.add("user_photos");

		fbloginButton.setReadPermissions(permissions);
		fbloginButton
				.registerCallback(callbackManager,
						new FacebookCallback<LoginResult>() {
							@Override
							public void onSuccess(final LoginResult loginResult) {
								// The raw token is kept for the album and photo URLs the
								// background task builds.
								m_strFBToken = loginResult.getAccessToken()
										.getToken();

								GraphRequest request = GraphRequest
										.newMeRequest(
												loginResult.getAccessToken(),
												new GraphRequest.GraphJSONObjectCallback() {
													@Override
													public void onCompleted(
															JSONObject object,
															GraphResponse response) {
														// A Graph error shows a toast and closes without
														// setResult, so the caller sees RESULT_CANCELED.
														if (response.getError() != null) {
															Toast.makeText(
																	getApplication(),
																	"Facebook Login Failed.",
																	Toast.LENGTH_SHORT)
																	.show();
															finish();
														} else {
															SharedPreferences.Editor editor = getSharedPreferences(
																	"fenralix_photo",
																	MODE_PRIVATE)
																	.edit();

															// optString yields "" for a missing key. An empty
															// email is what makes the photo path store the name
															// as the account instead.
															m_strFBEmail = object
																	.optString("email");
															m_strFBUsername = object
																	.optString("name");

															// Only spaces are encoded, so a name "A B" is stored
															// as "A%20B" and other characters stay as they are.
															m_strFBUsername = m_strFBUsername
																	.replaceAll(
																			" ",
																			"%20");
															String user_key = object
																	.optString("id");

															String user_gender = object
																	.optString("gender");

															if (web_login) {
																// Web Login
																editor.putString(
																		"user_sns_site",
																		"facebook");
																editor.putString(
																		"user_sns_id",
																		m_strFBEmail);
																editor.putString(
																		"user_sns_name",
																		m_strFBUsername);
																editor.putString(
																		"user_sns_key",
																		user_key);
																editor.putString(
																		"user_sns_gender",
																		user_gender);
																editor.putString(
																		"user_sns_birth",
																		"");
																// commit writes synchronously, so the caller can
																// read these keys as soon as it receives RESULT_OK.
																editor.commit();

																setResult(RESULT_OK);
																finish();
															} else {
																// Select Photo
																if (m_strFBEmail
																		.equals(""))
																	editor.putString(
																			"account_facebook",
																			m_strFBUsername);
																else
																	editor.putString(
																			"account_facebook",
																			m_strFBEmail);
																// The account is stored before the photo task
																// starts, and the task reads the token from the
																// field set in onSuccess.
																editor.commit();

																facebookLogin();
															}
														}
													}
												});
								Bundle parameters = new Bundle();

								// These fields must be requested explicitly, or the me request
								// would not return email and gender for the optString calls above.
								parameters.putString("fields",
										"id, name, email, gender, birthday");

								request.setParameters(parameters);
								request.executeAsync();
							}

							@Override
							public void onCancel() {
								SharedPreferences settings = getSharedPreferences(
										"fenralix_photo", MODE_PRIVATE);

								// The flag is true only after a photo load has completed.
								// Cancelling then logs out and undoes that selection, including
								// the photo count of SNS entry 3.
								if (settings.getBoolean(
										"selphotofromfacebook", false)) {
									LoginManager.getInstance().logOut();
									SharedPreferences.Editor editor = getSharedPreferences(
											"fenralix_photo", MODE_PRIVATE).edit();
									editor.putBoolean("selphotofromfacebook",
											false);
									editor.putString("account_facebook", "");
									editor.commit();
									PhotoImageContents.SNS
											.elementAt(3).Image_count = 0;
									finish();
								} else {
									// In photo mode with no earlier selection, a cancel just
									// closes without logging out.
									if (web_login)
										LoginManager.getInstance().logOut();

									Log.d(TAG, "FaceBook already logout!!!");
									finish();
								}

							}

							@Override
							public void onError(FacebookException e) {
								finish();
							}
						});

		// This starts the login; its outcome arrives through onActivityResult and then the
		// callback registered above.
		LoginManager.getInstance().logInWithReadPermissions(this, permissions);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	public void onStart() {
		super.onStart();

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Without forwarding to callbackManager, none of the onSuccess, onCancel or onError
		// callbacks would run.
		callbackManager.onActivityResult(requestCode, resultCode, data);
	}

	private void facebookLogin() {
		new taskGetFacebookImages().execute();
	}

	/**
	 * Fetches photo data off the UI thread and publishes it in onPostExecute. The five lists are
	 * parallel: entry n of each describes the same photo, because all five are appended together.
	 */
	private class taskGetFacebookImages extends AsyncTask<Void, Void, Void> {
		boolean m_bIsFailProc = false;

		String strUrl;

		private ArrayList<String> photoArray = new ArrayList<String>();
		private ArrayList<String> thumbArray = new ArrayList<String>();
		private ArrayList<String> dateArray = new ArrayList<String>();
		private ArrayList<Integer> heightArray = new ArrayList<Integer>();
		private ArrayList<Integer> widthArray = new ArrayList<Integer>();

		public LoadingDialog m_dlgWait = null;

		@Override
		protected void onPreExecute() {
			m_bIsFailProc = false;
			if (m_dlgWait != null)
				m_dlgWait.dismiss();

			// The dialog is not cancelable and stays up until onPostExecute dismisses it.
			m_dlgWait = new LoadingDialog(FacebookLoginActivity.this);
			m_dlgWait.setCancelable(false);
			m_dlgWait.show();
		}

		@Override
		protected Void doInBackground(Void... params) {
			// The first request lists the user's albums; each album id then drives a separate
			// photo request.
			strUrl = "https://graph.facebook.com/me/albums?"
					+ "access_token=" + m_strFBToken;

			// the access token is masked before logging
			Log.e("url1", strUrl.replaceAll("access_token=[^&]*",
					"access_token=***"));
			try {
				String response = Utils.getHttpSSL(
						FacebookLoginActivity.this, strUrl);
				JSONObject myjson = new JSONObject(response);
				JSONArray json1 = myjson.getJSONArray("data");

				// Any exception, whether network, JSON or a missing key, ends the whole loop.
				// Photos gathered before it stay in the lists and are still published.
				if (json1.length() > 0) {
					for (int i = 0; i < json1.length(); i++) {
						JSONObject innerobj = json1.getJSONObject(i);
						if (innerobj.has("id")) {
							String photoid = innerobj.getString("id");

							// The braces of the field expansion photos{...} are URL-encoded, while
							// the field names between them are not.
							String nextUrl = "https://graph.facebook.com/"
									+ photoid
									+ "?fields=photos"
									+ URLEncoder.encode("{", "UTF-8")
									+ "created_time,width,height,source,picture"
									+ URLEncoder.encode("}", "UTF-8")
									+ "&access_token=" + m_strFBToken;

							// follow the paging links until there is no next page
							while (nextUrl != null) {
								Log.e("url1", nextUrl.replaceAll(
										"access_token=[^&]*",
										"access_token=***"));
								response = Utils.getHttpSSL(
										FacebookLoginActivity.this, nextUrl);

								myjson = new JSONObject(response);
								// The first response nests the photos under "photos", but a page
								// fetched from paging.next is the photo list itself, so the
								// top-level object is used then.
								JSONObject json = myjson.has("photos") ? myjson
										.getJSONObject("photos") : myjson;

								JSONArray jArray = json.getJSONArray("data");
								for (int j = 0; j < jArray.length(); j++) {
									JSONObject obj = jArray.getJSONObject(j);

									String m_strSmall = obj.getString("picture");
									String m_strMedium = obj.getString("source");

									int i_height = obj.getInt("height");
									int i_width = obj.getInt("width");
									String date = obj
											.getString("created_time");
									// The "YYYY-MM-DD" prefix of created_time becomes
									// "YYYY.MM.DD".
									date = date.substring(0, 10).replace("-",
											".");

									photoArray.add(m_strMedium);
									thumbArray.add(m_strSmall);
									heightArray.add(i_height);
									widthArray.add(i_width);
									dateArray.add(date);
								}

								// Paging stops when there is no "paging" object or it has no
								// "next" link.
								if (json.has("paging")) {
									JSONObject page = json
											.getJSONObject("paging");
									if (page.has("next"))
										nextUrl = page.getString("next");
									else
										nextUrl = null;
								} else {
									nextUrl = null;
								}
							}
						}
					}
				}

			} catch (Exception e) {
				e.printStackTrace();
				m_bIsFailProc = true;
			}
			return null;
		}

		@Override
		protected void onPostExecute(Void unused) {
			runOnUiThread(new Runnable() {
				@Override
				public void run() {

					// Entry 3 is cleared before refilling, so a reload replaces the earlier list
					// instead of appending to it.
					PhotoImageContents.SNS.elementAt(3).SNSFiles
							.clear();

					PhotoImageContents.SNS.elementAt(3).Image_count = photoArray
							.size();

					// set Contents
					for (int n = 0; n < photoArray.size(); n++) {
						Log.e("log", photoArray.get(n));

						SNSContents.SNSImageFile photo = new SNSContents.SNSImageFile();
						// The thumbnail id is simply the photo's position in this load, starting
						// at 0.
						photo.m_lThumbnailId = n;
						photo.m_strOriginalUrl = photoArray.get(n);
						// Medium and small both use the "picture" thumbnail URL, and the original
						// uses "source".
						photo.m_strMediumUrl = thumbArray.get(n);
						photo.m_strSmallUrl = thumbArray.get(n);
						photo.m_strTakenDate = dateArray.get(n);

						String[] p = photo.m_strOriginalUrl.split("\\?");
						photo.m_strName = p[0].substring(7).replace("/", "_");
						// The extension is the text after the last "."; with no "." lastIndexOf
						// returns -1 and the whole path is used.
						photo.m_strFileExtension = p[0].substring(p[0]
								.lastIndexOf(".") + 1);
						photo.m_nWidth = widthArray.get(n);
						photo.m_nHeight = heightArray.get(n);
						PhotoImageContents.SNS.elementAt(3).SNSFiles
								.add(photo);
					}

					SharedPreferences.Editor editor = getSharedPreferences(
							"fenralix_photo", MODE_PRIVATE).edit();
					// This flag is what onCancel checks to decide whether to undo a Facebook
					// selection.
					editor.putBoolean("selphotofromfacebook", true);
					editor.commit();

					Intent intent = new Intent();
					setResult(RESULT_OK, intent);
					finish();
					// Passing 0, 0 suppresses the closing animation.
					overridePendingTransition(0, 0);

					if (m_dlgWait != null && m_dlgWait.isShowing()) {
						// A failure to dismiss, for example once the activity's window is gone, is
						// ignored because the result has already been set.
						try {
							m_dlgWait.dismiss();
							m_dlgWait = null;
						} catch (IllegalArgumentException e) {

						}
					}
				}
			});
		}
	}
}
