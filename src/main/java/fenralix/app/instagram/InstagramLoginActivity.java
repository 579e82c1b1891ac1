/*
 * Fetches the user's recent Instagram photos in an AsyncTask, using either a stored access token
 * or a fresh OAuth login, and on success fills the shared Instagram slot of the SNS photo list.
 * mInstagram stays null on the stored-token path, which lets onPostExecute tell a rejected stored
 * token, which triggers a retry with login, apart from a failure after a fresh login.
 */
package fenralix.app.instagram;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Bundle;
import android.widget.Toast;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONObject;

import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import fenralix.app.data.PhotoImageContents;
import fenralix.app.data.SNSContents;
import fenralix.app.dialog.LoadingDialog;
import fenralix.app.utils.GlobalConst;

/**
 * 인스타그램 로그인(Instagram 의 OAuth 다이얼로그) 후 첫 100개까지의 사진을 SNS 사진 목록(SNS_TYPE_INSTAGRAM)에 채우고
 * RESULT_OK 로 끝난다(저장된 세션이 있으면 그것으로 읽고, 그 세션이 거절되면 지우고 다시 로그인한다). 취소나 실패 시에는 결과 없이 끝난다.
 */
public class InstagramLoginActivity extends Activity {
	private static final String CLIENT_ID = "YOUR_INSTAGRAM_CLIENT_ID";
	private static final String CLIENT_SECRET = "YOUR_INSTAGRAM_CLIENT_SECRET";
	private static final String REDIRECT_URI = "https://app.photoprint.example/instagram/callback";

	/** Instagram 이 다이얼로그를 띄우거나 토큰을 받기 전에 확인한다. */
	public boolean isRunning = false;
	private Instagram mInstagram;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		isRunning = true;

		// 이전 로그인의 세션(토큰)이 저장되어 있으면 다시 로그인하지 않고 사진을 읽는다
		String session = new InstagramSession(this).getAccessToken();
		// An empty string means no token is stored.
		if (!session.equals("")) {
			new TaskGetInstagramImages(session).execute();
			return;
		}

		mInstagram = new Instagram(this, CLIENT_ID, CLIENT_SECRET, REDIRECT_URI);
		mInstagram.parentActivity = this;
		mInstagram.authorize(new Instagram.InstagramAuthListener() {
			@Override
			public void onSuccess(InstagramUser user) {
				new TaskGetInstagramImages(user.accessToken).execute();
			}

			@Override
			public void onError(String error) {
				Toast.makeText(InstagramLoginActivity.this, "인스타그램 로그인에 실패하였습니다.", Toast.LENGTH_SHORT).show();
				finish();
			}

			@Override
			public void onCancel() {
				finish();
			}
		});
	}

	@Override
	protected void onDestroy() {
		isRunning = false;
		super.onDestroy();
	}

	private class TaskGetInstagramImages extends AsyncTask<Void, Void, Void> {
		String mAccessToken;
		LoadingDialog m_dlgWait;
		boolean mFailed = false;
		/**
		 * mRefused marks an empty response; mFailed marks any exception, including one thrown
		 * while reading a single photo.
		 */
		boolean mRefused = false;
		ArrayList<SNSContents.SNSImageFile> photoList = new ArrayList<SNSContents.SNSImageFile>();

		TaskGetInstagramImages(String accessToken) {
			mAccessToken = accessToken;
		}

		@Override
		protected void onPreExecute() {
			m_dlgWait = new LoadingDialog(InstagramLoginActivity.this);
			// Not cancelable, so the user waits for the task to finish.
			m_dlgWait.setCancelable(false);
			m_dlgWait.show();
		}

		@Override
		protected Void doInBackground(Void... params) {
			try {
				List<NameValuePair> paramsList = new ArrayList<NameValuePair>();
				// Only one request is made, so at most the first 100 media entries are read.
				paramsList.add(new BasicNameValuePair("limit", "100"));
				paramsList.add(new BasicNameValuePair("fields", "id,media_type,media_url,timestamp,children{id,media_url,media_type}"));
				String response = new InstagramRequest(mAccessToken).createRequest("GET", "/me/media", paramsList);
				if (response.equals("")) {
					mRefused = true;
					return null;
				}
				JSONArray data = new JSONObject(response).getJSONArray("data");
				for (int i = 0; i < data.length(); i++) {
					JSONObject entry = data.getJSONObject(i);
					// 날짜는 "yyyy.MM.dd" 로 (선택 화면이 "." 으로 나눈다)
					String date = entry.optString("timestamp").length() >= 10 ? entry.getString("timestamp").substring(0, 10).replace("-", ".") : "";
					// A single image is added directly; any other entry adds only its IMAGE
					// children, if it has any, so video entries contribute nothing.
					if (entry.optString("media_type").equals("IMAGE"))
						addPhoto(entry.getString("id"), entry.getString("media_url"), date);
					else if (entry.has("children")) {
						JSONArray children = entry.getJSONObject("children").getJSONArray("data");
						for (int j = 0; j < children.length(); j++) {
							if (children.getJSONObject(j).optString("media_type").equals("IMAGE"))
								addPhoto(children.getJSONObject(j).getString("id"), children.getJSONObject(j).getString("media_url"), date);
						}
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
				mFailed = true;
			}
			return null;
		}

		// 크기는 이미지 헤더만 읽어서 구한다
		private void addPhoto(String id, String url, String date) throws Exception {
			SNSContents.SNSImageFile item = new SNSContents.SNSImageFile();
			// The thumbnail id is the photo's position in photoList, counting from 0.
			item.m_lThumbnailId = photoList.size();
			item.m_sId = id;
			item.m_strOriginalUrl = url;
			item.m_strMediumUrl = url;
			item.m_strSmallUrl = url;
			String path = url.split("\\?")[0];
			item.m_strName = path.substring(path.indexOf("//") + 2).replace("/", "_");
			item.m_strFileExtension = path.substring(path.lastIndexOf(".") + 1);
			item.m_strTakenDate = date;
			BitmapFactory.Options options = new BitmapFactory.Options();
			// Only the image header is decoded, so no bitmap is built; outWidth and outHeight
			// carry the size, and a failed decode leaves them at -1.
			options.inJustDecodeBounds = true;
			// Opened per photo on the background thread; an exception here ends the whole loop and
			// the task reports failure.
			InputStream in = new URL(url).openStream();
			BitmapFactory.decodeStream(in, null, options);
			in.close();
			item.m_nWidth = options.outWidth;
			item.m_nHeight = options.outHeight;
			photoList.add(item);
		}

		@Override
		protected void onPostExecute(Void result) {
			if (m_dlgWait != null && m_dlgWait.isShowing())
				m_dlgWait.dismiss();

			// 저장된 세션이 거절되면(만료, 해제) 지우고 로그인부터 다시 한다
			if (mRefused && mInstagram == null) {
				new InstagramSession(InstagramLoginActivity.this).reset();
				recreate();
				return;
			}

			// After a fresh login, a refusal or an exception just ends the activity with a toast
			// and no result.
			if (mFailed || mRefused) {
				Toast.makeText(InstagramLoginActivity.this, "인스타그램 사진을 불러오지 못하였습니다.", Toast.LENGTH_SHORT).show();
				finish();
				return;
			}

			// Replaces the Instagram slot's files and count rather than appending to them.
			PhotoImageContents.SNS.elementAt(GlobalConst.SNS_TYPE_INSTAGRAM).SNSFiles.clear();
			PhotoImageContents.SNS.elementAt(GlobalConst.SNS_TYPE_INSTAGRAM).SNSFiles.addAll(photoList);
			PhotoImageContents.SNS.elementAt(GlobalConst.SNS_TYPE_INSTAGRAM).Image_count = photoList.size();

			SharedPreferences.Editor editor = getSharedPreferences("fenralix_photo", MODE_PRIVATE).edit();
			editor.putBoolean(GlobalConst.PREF_KEY_SELPHOTO_FROM_INSTAGRAM, true);
			editor.commit();

			// 책 옵션 화면은 결과의 "session" 으로 사진 화면을 연다
			setResult(RESULT_OK, new Intent().putExtra("session", mAccessToken));
			finish();
			// Zero resource ids turn off the closing animation.
			overridePendingTransition(0, 0);
		}
	}
}
