/*
 * Builds an Instagram book on an AsyncTask while a progress bar shows the percent done. The task
 * resolves the account name through a /me request, downloads each selected photo unless it is
 * already on disk, sets the theme and options taken from the intent, fills m_vtPhotoFiles and
 * loads the page templates. Any failure returns null: an alert is shown and its dismissal goes
 * back to option select. On success the book is passed to the cover screen. Back press can cancel
 * the task and return to option select.
 */
package fenralix.app.instagrambook;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.widget.ProgressBar;
import android.widget.TextView;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

import fenralix.app.BaseActivity;
import fenralix.app.R;
import fenralix.app.data.SNSContents;
import fenralix.app.dialog.AlertDlg;
import fenralix.app.dialog.ConfirmDlg;
import fenralix.app.instagram.InstagramRequest;
import fenralix.app.utils.GlobalConst;
import fenralix.app.utils.GlobalFunction;
import fenralix.app.utils.Utils;

/**
 * Makes an Instagram book from the photos picked in InstagramBookPhotoSelectActivity: reads the
 * account (/me), downloads the photos, fills the book and checks that the theme pages load, then
 * opens the cover screen.
 */
public class InstagramBookMakeProcessActivity extends BaseActivity {

	ProgressBar mProgressbar;
	TextView txtPercentValue;
	TaskMakeInstagramBook task;

	ArrayList<SNSContents.SNSImageFile> selected_Photo; // 선택한 사진
	InstagramBookThemeInfo themeInfo;
	InstagramConfigXMLInfo configInfo;
	String m_sStartDate, m_sEndDate;
	boolean m_bSelComment;
	int m_nCover;

	@SuppressWarnings("unchecked")
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.sns_photobook_make_process);

		// Unchecked cast; the sending screen must put an ArrayList of SNSImageFile under
		// "photo_List".
		selected_Photo = (ArrayList<SNSContents.SNSImageFile>) getIntent().getSerializableExtra("photo_List");
		m_sStartDate = getIntent().getStringExtra("StartDate");
		m_sEndDate = getIntent().getStringExtra("EndDate");
		themeInfo = (InstagramBookThemeInfo) getIntent().getSerializableExtra("themeInfo");
		configInfo = (InstagramConfigXMLInfo) getIntent().getSerializableExtra("configInfo");
		m_bSelComment = getIntent().getBooleanExtra("comment", false);
		// Defaults to cover type 1 when the extra is missing.
		m_nCover = getIntent().getIntExtra("Cover", 1);

		((TextView) findViewById(R.id.txtProduct)).setText("인스타그램북");
		mProgressbar = (ProgressBar) findViewById(R.id.progressBar);
		txtPercentValue = (TextView) findViewById(R.id.txtPercentValue);
		mProgressbar.setMax(100);

		task = new TaskMakeInstagramBook();
		task.execute();
	}

	private class TaskMakeInstagramBook extends AsyncTask<Void, Integer, InstagramBook> {

		@Override
		protected InstagramBook doInBackground(Void... params) {
			int nCount = selected_Photo.size();
			// One progress step for the account, one per photo and one for the page check; for
			// example, 3 photos give 5 steps.
			int nMax = nCount + 2;
			InstagramBook book = new InstagramBook();

			// 계정 정보: 로그인 때 저장된 세션으로 /me 를 읽는다. 실패하면 저장된 계정 이름을 쓴다.
			android.content.SharedPreferences pref = getSharedPreferences("fenralix_photo", Context.MODE_PRIVATE);
			// Fallback name, "" if no account was saved.
			String strName = pref.getString(GlobalConst.PREF_KEY_INSTAGRAM_ACCOUNT, "");
			try {
				List<NameValuePair> urlParameters = new ArrayList<NameValuePair>();
				urlParameters.add(new BasicNameValuePair("fields", "id,username"));
				// Reads the token under the same key InstagramSession.store writes; with no login
				// it is sent as an empty string.
				String response = new InstagramRequest(pref.getString(GlobalConst.ACCOUNT_INSTAGRAM_SESSION, "")).createRequest("GET", "/me", urlParameters);
				// createRequest returns "" for any non-200 status, so the fallback name stays.
				if (!response.equals("")) {
					JSONObject json = new JSONObject(response);
					if (json.has("username")) strName = json.getString("username");
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			book.OriginData.userID = strName;
			book.OriginData.username = strName;
			publishProgress(1, nMax);

			// 사진은 인스타그램 폴더에 파일 이름으로 받는다
			String strDir = GlobalConst.PHOTO_FROM_SNS_DIR[GlobalConst.SNS_TYPE_INSTAGRAM];
			GlobalFunction.MakeDirectory(strDir);
			for (int i = 0; i < nCount; i++) {
				SNSContents.SNSImageFile photo = selected_Photo.get(i);
				File file = new File(strDir + photo.m_strName);
				// An existing file with the same name is reused as is, without downloading it
				// again.
				if (!file.exists()) {
					Utils.downloadFile(photo.m_strOriginalUrl, file.getPath());
				}
				// Checked per photo, so a cancel takes effect between downloads; a missing file
				// after the download also aborts the whole book.
				if (!file.exists() || isCancelled()) {
					return null;
				}
				InstagramPostMediaInfo media = new InstagramPostMediaInfo();
				media.id = photo.m_sId;
				media.photoUrl = photo.m_strOriginalUrl;
				media.photoThumb = photo.m_strSmallUrl;
				media.photoName = photo.m_strName;
				media.photoDate = photo.m_strTakenDate;
				media.photoThumbId = photo.m_lThumbnailId;
				media.width = photo.m_nWidth;
				media.height = photo.m_nHeight;
				book.OriginData.mediaList.add(media);
				// Offset by 2 because step 1 was the account; the last photo reports nCount + 1.
				publishProgress(i + 2, nMax);
			}

			book.m_sThemeName = themeInfo.path;
			book.m_isLocal = themeInfo.islocal;
			book.coverThemeName = themeInfo.path;
			book.coverIsLocal = themeInfo.islocal;
			book.m_nCoverType = m_nCover;
			book.m_sStartDate = m_sStartDate;
			book.m_sEndDate = m_sEndDate;
			book.m_bComment = m_bSelComment;
			book.m_sUserID = strName;
			book.m_nPhotoCnt = nCount;
			book.m_nCoverPhotoIdx = 0;
			// initPhotoBook reads m_vtPhotoFiles as: 0 cover, 1 prolog, 2..25 the 24 grid tiles, 26.. the
			// photos, and one more for the epilog. The fixed slots take the photos in order, from the
			// first again when there are fewer; every slot gets its own file so edits stay per page.
			for (int i = 0; i < 27 + nCount; i++) {
				// For 3 photos there are 30 slots: i 0..25 takes i % 3 (cover 0, prolog 1, tile 25
				// gets photo 1), i 26..28 takes photos 0, 1, 2, and the epilog slot i = 29 takes
				// 26 % 3 = photo 2.
				int nIdx = (i >= 26 && i < 26 + nCount) ? i - 26 : (i < 26 ? i : 26) % nCount;
				// newBookFile reads EXIF from the downloaded file, so this loop must run after the
				// download loop.
				book.m_vtPhotoFiles.add(newBookFile(strDir, selected_Photo.get(nIdx)));
			}

			// 테마 페이지가 모두 읽히는지 확인한다. 한 장이 2페이지이고 표지는 빼고 센다.
			try {
				Vector<InstagramBookPageTemplate> pages = book.initPhotoBook(InstagramBookMakeProcessActivity.this, book.m_isLocal, false, false);
				for (InstagramBookPageTemplate page : pages) {
					// A single template that fails to load fails the whole book.
					if (!page.isInitSuccess) return null;
				}
				// Shared static state, set only when every page loaded.
				InstagramBookCurlActivity.mPageListTemplate = pages;
				// For example, 13 templates give (13 - 1) * 2 = 24 photo pages.
				book.m_nPhotoPageCnt = (pages.size() - 1) * 2;
			} catch (Exception e) {
				e.printStackTrace();
				return null;
			}
			publishProgress(nMax, nMax);
			return book;
		}

		@Override
		protected void onProgressUpdate(Integer... progress) {
			// Integer percent: with step 2 of 5 it shows 100 * 2 / 5 = 40%.
			int nPercent = 100 * progress[0] / progress[1];
			mProgressbar.setProgress(nPercent);
			txtPercentValue.setText(nPercent + "%");
		}

		@Override
		protected void onPostExecute(InstagramBook book) {
			// null covers a failed download, a failed template, an exception or an early stop;
			// after cancel(true), AsyncTask calls onCancelled instead of this method.
			if (book == null) {
				AlertDlg dlg = new AlertDlg(InstagramBookMakeProcessActivity.this, "인스타그램북을 만들지 못했습니다.\n잠시 후 다시 시도해 주세요.");
				dlg.show();
				dlg.setOnDismissListener(new DialogInterface.OnDismissListener() {
					@Override
					public void onDismiss(DialogInterface dialog) {
						goOptionSelect();
					}
				});
				return;
			}
			Intent intent = new Intent(InstagramBookMakeProcessActivity.this, InstagramBookCoverActivity.class);
			intent.putExtra("instagrambook", book);
			startActivity(intent);
			finish();
			// Called after finish so the switch to the cover screen has no animation.
			overridePendingTransition(0, 0);
		}
	}

	/**
	 * Precondition: the photo is already in strDir, because the rotation comes from that file's
	 * EXIF data.
	 */
	private static InstagramBookFile newBookFile(String strDir, SNSContents.SNSImageFile photo) {
		InstagramBookFile file = new InstagramBookFile();
		file.m_nThumbId = photo.m_lThumbnailId;
		file.m_strFilePath = strDir + photo.m_strName;
		file.m_nRotation = Utils.GetExifOrientation(file.m_strFilePath);
		file.m_strTakenDate = photo.m_strTakenDate;
		file.m_Width = photo.m_nWidth;
		file.m_Height = photo.m_nHeight;
		file.setImageSize();
		return file;
	}

	/**
	 * Sends back only the cover, theme and config; the photo list, dates and comment flag are not
	 * passed.
	 */
	private void goOptionSelect() {
		Intent intent = new Intent(this, InstagramBookOptionSelectActivity.class);
		intent.putExtra("Cover", m_nCover);
		intent.putExtra("themeInfo", themeInfo);
		intent.putExtra("configInfo", configInfo);
		startActivity(intent);
		finish();
	}

	@Override
	public void onBackPressed() {
		ConfirmDlg dlg = new ConfirmDlg(this, "취소하고 옵션선택화면으로\n이동하겠습니까?");
		dlg.show();
		dlg.setOnDismissListener(new DialogInterface.OnDismissListener() {
			@Override
			public void onDismiss(DialogInterface dialog) {
				// Only when the dialog sets mIsDirty is the task cancelled with interrupt and
				// option select opened; otherwise making continues.
				if (((ConfirmDlg) dialog).mIsDirty) {
					task.cancel(true);
					goOptionSelect();
				}
			}
		});
	}
}
