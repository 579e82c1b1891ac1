/*
 * Downloads one book theme's page files behind a modal progress dialog and marks the theme as
 * stored locally. onCreate sets up the window and starts a background task. The task finds the
 * theme's server config entry, creates the local folders, and fetches each page's layout xml and
 * sample image while publishing percent progress. On full success it updates the theme in the
 * database on the UI thread. The close button cancels the task and dismisses the dialog.
 */
package fenralix.app.instagrambook;

import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.ProgressBar;
import android.widget.TextView;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;

import fenralix.app.R;
import fenralix.app.db.InstagramBookThemeDbAdapter;
import fenralix.app.photopack.skin;
import fenralix.app.utils.GlobalConst;
import fenralix.app.utils.GlobalFunction;
import fenralix.app.utils.Utils;

public class DlgInstagramBookDownload extends Dialog {
	public boolean mIsDirty = false;
	public InstagramBookThemeInfo mThemeInfo = null;
	int mSelId = 0;
	TaskThemeDownload downloadTask;

	String mDesc = "";
	boolean downloadsuccess = false;
	Context mContext;
	int m_nCover;

	public DlgInstagramBookDownload(Context context, int cover,
			InstagramBookThemeInfo themeInfo, String desc) {
		super(context);
		mContext = context;
		m_nCover = cover;
		mThemeInfo = themeInfo;
		mDesc = desc;
	}

	/**
	 * True only when name, resolved against folder with both canonicalized, lies strictly below
	 * folder; e.g. folder /d/xml with name ../a resolves to /d/a and fails. A null name or an I/O
	 * error while resolving also yields false.
	 */
	private static boolean isInsideFolder(String folder, String name) {
		if (name == null) {
			return false;
		}
		try {
			File base = new File(folder).getCanonicalFile();
			File target = new File(base, name).getCanonicalFile();
			return target.getPath().startsWith(base.getPath() + File.separator);
		} catch (IOException e) {
			return false;
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setBackgroundDrawable(
				new ColorDrawable(android.graphics.Color.TRANSPARENT));

		setCanceledOnTouchOutside(false);
		setContentView(R.layout.dlg_theme_download);

		findViewById(R.id.btnClose).setOnClickListener(
				new android.view.View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// downloadTask is assigned later in onCreate, before any click can be
						// handled; cancel(true) interrupts the worker thread.
						downloadTask.cancel(true);
						dismiss();
					}
				});

		TextView txtView = (TextView) findViewById(R.id.txtDesc);
		txtView.setText(mDesc);

		downloadTask = new TaskThemeDownload();
		downloadTask.progressBar = (ProgressBar) findViewById(R.id.progressBar);
		downloadTask.execute();
	}

	private class TaskThemeDownload extends
			AsyncTask<Void, Integer, Void> {
		public ProgressBar progressBar;
		public int themeIdx = 0;
		public int curProgress = 0;
		private boolean downloadsuccess = false;
		public InstagramConfigXMLInfo ConfigXML;
		InstagramBookThemeServerXML InstagramBookThemeServerXML;
		ArrayList<InstagramConfigXMLInfo> arrConfigXMLList = new ArrayList<InstagramConfigXMLInfo>();

		@Override
		public void onPreExecute() {
			progressBar.setProgress(0);
			progressBar.setMax(100);
		}

		@Override
		protected void onProgressUpdate(Integer... progress) {
			progressBar.setProgress(progress[0]);
		}

		@Override
		protected Void doInBackground(Void... params) {
			InstagramBookThemeServerXML = new InstagramBookThemeServerXML(
					mContext, m_nCover);
			
			arrConfigXMLList = InstagramBookThemeServerXML
					.getInstagramConfigXMLListByCover(mThemeInfo.type, mContext);

			String cover_type = GlobalFunction
					.getInstagramBookCoverTypeString(m_nCover);
			// Config ids have the form type^coverType^path, so the theme is found only when all
			// three parts match.
			String serverID = mThemeInfo.type + "^" + cover_type + "^"
					+ mThemeInfo.path;

			ConfigXML = null;
			// Find the config whose id matches this theme
			for (int i = 0; i < arrConfigXMLList.size(); i++)
			{
				if (serverID.equals(arrConfigXMLList.get(i).id)) {
					ConfigXML = arrConfigXMLList.get(i);
					break;
				}
			}

			// Without a matching config the task ends with no success flag, so the database is
			// left unchanged.
			if (ConfigXML == null) {
				return null;
			}
			int progmax = ConfigXML.page.size();

			String strDownPath = GlobalConst.INSTAGRAM_DOWNLOAD_DIR
					+ mThemeInfo.path + "/xml/";
			String strDownThumbPath = GlobalConst.INSTAGRAM_DOWNLOAD_DIR
					+ mThemeInfo.path + "/sample/";

				String strMainPath = GlobalConst.INSTAGRAM_DOWNLOAD_DIR + mThemeInfo.path;
			GlobalFunction.MakeDirectory(strMainPath);			
			GlobalFunction.MakeDirectory(strDownPath);
			GlobalFunction.MakeDirectory(strDownThumbPath);

			// Each page brings two files. With 5 pages totalProg is 10, and the first file reports
			// 1*100/10 = 10 percent. With no pages the loop never runs, so nothing is divided.
			int totalProg = 2 * progmax;
			for (skin page : ConfigXML.page) {
				// Page file names come from the server config, so each must resolve inside its
				// target folder before anything is downloaded; one failing name ends the task
				// without marking success.
				if (!isInsideFolder(strDownPath, page.xml)
						|| !isInsideFolder(strDownThumbPath, page.sample)) {
					return null;
				}
				Utils.downloadFile(
						InstagramBookThemeMainActivity.URL_FOLDER + mThemeInfo.path
								+ "/xml/" + page.xml, strDownPath + page.xml);
				publishProgress(((++curProgress) * 100) / totalProg);

				Utils.downloadFile(InstagramBookThemeMainActivity.URL_FOLDER
						+ mThemeInfo.path + "/thumb/" + page.sample,
						strDownThumbPath + page.sample);
				publishProgress(((++curProgress) * 100) / totalProg);

				// Cancellation is checked once per page, after both of that page's downloads.
				if (this.isCancelled()) {
					return null;
				}
			}

			downloadsuccess = true;
			return null;
		}

		@Override
		public void onPostExecute(Void result) {
			// AsyncTask skips onPostExecute for a cancelled task, so only a full, uncancelled run
			// marks the theme as local.
			if (downloadsuccess == true) {
				mThemeInfo.status = 0;
				mThemeInfo.islocal = 1;

				InstagramBookThemeDbAdapter instagramBookThemeDB = new InstagramBookThemeDbAdapter(
						mContext);
				instagramBookThemeDB.open();
				instagramBookThemeDB.UpdateThemeInfo(mThemeInfo);
				instagramBookThemeDB.close();
			}
		}
	}
}
