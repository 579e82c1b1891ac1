/*
 * A full-screen text editor that returns the typed text together with a chosen font file, size and
 * color. A background task merges the locally stored font list with the server's into
 * mFontTotalInfos and selects the first local font. Only then does InitView look up the views,
 * build the color swatches and wire the size and font pickers. Picking a font whose status is
 * above zero asks for confirmation and then runs TaskFontDownload, which saves the ttf and png
 * into the font directory, updates the font database and applies the font. An input filter rejects
 * listed emoticon characters.
 */
package fenralix.app.photoedit;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.InputFilter;
import android.text.Spanned;
import android.util.TypedValue;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;

import fenralix.app.BaseActivity;
import fenralix.app.R;
import fenralix.app.data.FontInfo;
import fenralix.app.db.FontDbAdapter;
import fenralix.app.dialog.FontDownloadConfirm;
import fenralix.app.dialog.LoadingDialog;
import fenralix.app.dialog.SelFontDialog;
import fenralix.app.download.FontServerXML;
import fenralix.app.utils.GlobalConst;
import fenralix.app.utils.GlobalFunction;
import fenralix.app.utils.Utils;

public class SelectTextFontColorActivity extends BaseActivity {

	/**
	 * Shown in the edit box by InitView when not empty, and replaced by the box's text on Apply.
	 */
	public String m_strTitle = "";
	public FontInfo mCurFont = null;
	/**
	 * Holds 10 only until InitView calls applySize with m_initSize 4, which sets it to 18.
	 */
	public int m_iSize = 10;
	public int mColor = Color.BLACK;
	/**
	 * m_selSize is the index into FONTSIZE_NAMES and FONTSIZE_SIZE, and it marks the checked row
	 * in the size picker.
	 */
	int m_selSize = 0, m_initSize = 4, mParentPage = 0;
	EditText m_editText;
	LinearLayout mLayoutFonts, mLayoutColors;
	/**
	 * mFontLocalInfos is assigned by the load task. mFontTotalInfos holds the local fonts, with
	 * newer server entries in their place, followed by server-only fonts.
	 */
	ArrayList<FontInfo> mFontLocalInfos, mFontTotalInfos = new ArrayList<FontInfo>();
	TextView m_txtFont, m_txtSize;
	Context m_context;

	/**
	 * One swatch is built per entry, in this order.
	 */
	int[] COLOR_ARRAY = new int[] { Color.BLACK, Color.DKGRAY, Color.GRAY, Color.LTGRAY, Color.WHITE, Color.RED, Color.GREEN, Color.BLUE, Color.YELLOW, Color.CYAN, Color.MAGENTA };

	/**
	 * Compared one char at a time, so only code units equal to an entry here are rejected.
	 */
	int[] emoticonCodes = new int[] { 8265, 8596, 8597, 8598, 8599, 8600, 8601, 8617, 8986, 8987, 9193, 9194, 9195, 9196, 9200, 9203, 9643, 9654, 9664, 9786, 9827, 9830, 9824, 9978,
			10006, 10035, 10036, 10069, 10133, 10134, 10135, 10145, 10160, 10548, 10549, 11013, 11014, 11015, 11035, 12336, 12951, 55356, 55357 };

	/**
	 * Returning null keeps the inserted text as typed, while returning an empty string drops all
	 * of it. So pasting several characters with one listed emoticon among them inserts nothing.
	 */
	public InputFilter filterInputCheck = new InputFilter() {
		public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
			// Deletions arrive with an empty source and are let through.
			if (source.equals("")) {
				return null;
			}

			boolean bNoEmoticon = true;

			for (int i = 0; i < source.length(); i++) {
				char item = source.charAt(i);

				// 운세 기호 가로채기( [0x2648 - 0x2653] )
				if (item >= 0x2648/* 9800 */&& item <= 0x2653/* 9811 */)
					bNoEmoticon = false;

				// 이모티콘 문자 가로채기
				for (int j = 0; j < emoticonCodes.length; j++) {
					if (item == emoticonCodes[j]) {
						bNoEmoticon = false;
					}
				}

				// Stops scanning at the first rejected character.
				if (bNoEmoticon == false) {
					break;
				}
			} // for

			if (bNoEmoticon == false) {
				ShowAlertDialog("이모티콘 문자는 사용하실수 없습니다.");
				return "";
			}
			return null;
		}
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Window features must be requested before setContentView, which is why this comes first.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);

		setContentView(R.layout.dlg_inserttext);

		findViewById(R.id.btnInit).setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				m_editText.setText("");

			}
		});
		// The clear button is wired but hidden.
		findViewById(R.id.btnInit).setVisibility(View.GONE);

		findViewById(R.id.btnApply).setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				m_strTitle = m_editText.getText().toString();

				Intent intent = new Intent();
				intent.putExtra("title", m_strTitle);
				// Sends the file name, path plus .ttf, in the same form that applyFont loads.
				intent.putExtra("font", mCurFont.path + ".ttf");
				intent.putExtra("size", m_iSize);
				intent.putExtra("color", mColor);
				setResult(RESULT_OK, intent);
				finish();
				// Called after finish to suppress the closing animation; the cancel path does the
				// same.
				overridePendingTransition(0, 0);
			}
		});

		findViewById(R.id.btnCancel).setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				setResult(RESULT_CANCELED);
				finish();
				overridePendingTransition(0, 0);
			}
		});

		// Must be set before execute, because onPreExecute runs within that call and builds the
		// loading dialog from m_context.
		m_context = this;

		new TaskFontListLoad().execute();
	}

	private class TaskFontListLoad extends AsyncTask<Void, Void, Void> {

		LoadingDialog loadingDlg;

		@Override
		public void onPreExecute() {
			loadingDlg = new LoadingDialog(m_context);
			loadingDlg.show();

		}

		@Override
		public void onPostExecute(Void result) {
			// The dialog is dismissed before the cancel check so it never stays on screen.
			loadingDlg.dismiss();
			if (isCancelled())
				return;
			// The first local font is the default selection.
			mCurFont = mFontLocalInfos.get(0);
			InitView();

		}

		@Override
		protected Void doInBackground(Void... arg0) {

			FontServerXML fontServerLoadTask = new FontServerXML(m_context);

			ArrayList<FontInfo> fontSInfos = fontServerLoadTask.mServerFontInfos;

			FontDbAdapter dbAdapter = new FontDbAdapter(m_context);
			dbAdapter.open();

			mFontLocalInfos = dbAdapter.getLocalFontList();
			dbAdapter.close();

			// For each local font, the server entry with the same id is looked up. If the server
			// version is higher, that entry is marked status 1 and added instead. For example,
			// local id 5 version 1 against server id 5 version 2 adds the server entry.
			// Reassigning fontInfo changes only what is added, not mFontLocalInfos.
			for (FontInfo fontInfo : mFontLocalInfos) {
				for (FontInfo fontSInfo : fontSInfos) {
					if (fontInfo.id != fontSInfo.id)
						continue;
					if (fontInfo.version < fontSInfo.version) {
						fontSInfo.status = 1;
						fontInfo = fontSInfo;
					}
					break;
				}
				mFontTotalInfos.add(fontInfo);
			}

			// A server font whose id matches nothing in the total list is appended after the local
			// ones with islocal 2 and status 3.
			for (FontInfo fontSInfo : fontSInfos) {
				boolean isLocalFont = false;
				for (FontInfo fontInfo : mFontTotalInfos) {
					if (fontInfo.id == fontSInfo.id) {
						isLocalFont = true;
						break;
					}
				}
				if (!isLocalFont) {
					fontSInfo.islocal = 2;
					fontSInfo.status = 3;
					mFontTotalInfos.add(fontSInfo);// 로컬 목록에 없는 서버 폰트
				}

			}

			return null;
		}

	}

	private void InitView() {

		m_editText = (EditText) findViewById(R.id.editText);
		mLayoutFonts = (LinearLayout) findViewById(R.id.layoutList);
		mLayoutColors = (LinearLayout) findViewById(R.id.layoutColors);

		m_txtFont = (TextView) findViewById(R.id.txtFont);
		m_txtSize = (TextView) findViewById(R.id.txtSize);

		// loadColor, applyFont and applySize use the views looked up just above, so they must
		// follow those lookups.
		loadColor();

		applyFont();
		applySize(this.m_initSize);

		m_txtSize.setOnClickListener(new OnClickListener() {

			public void onClick(View arg0) {
				AlertDialog.Builder builder = new AlertDialog.Builder(m_context);
				// m_selSize pre-checks the size currently applied.
				builder.setSingleChoiceItems(FONTSIZE_NAMES, m_selSize, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						applySize(which);
						dialog.dismiss();
					}
				});
				builder.show();
			}
		});

		m_txtFont.setOnClickListener(new OnClickListener() {

			public void onClick(View arg0) {
				SelFontDialog selFontDialog = new SelFontDialog(m_context, mFontTotalInfos, mCurFont.id);
				selFontDialog.show();
				selFontDialog.setOnDismissListener(new android.content.DialogInterface.OnDismissListener() {

					@Override
					public void onDismiss(DialogInterface dialog) {
						SelFontDialog selFontDialog = (SelFontDialog) dialog;
						if (selFontDialog.mIsDirty) {
							final FontInfo selFont = selFontDialog.mCurSelFont;
							// Any status above zero, both the update case 1 and the server-only
							// case 3, goes through confirmation and download. Otherwise the font
							// is switched at once.
							if (selFontDialog.mCurSelFont.status > 0) {
								FontDownloadConfirm fontDownloadConfirm = new FontDownloadConfirm(m_context, selFont);
								fontDownloadConfirm.show();
								fontDownloadConfirm.setOnDismissListener(new android.content.DialogInterface.OnDismissListener() {

									@Override
									public void onDismiss(DialogInterface dialog) {
										FontDownloadConfirm fontDownloadConfirm = (FontDownloadConfirm) dialog;
										if (fontDownloadConfirm.mIsDirty) {
											TaskFontDownload fontDownloadTask = new TaskFontDownload();
											fontDownloadTask.fontInfo = selFont;
											fontDownloadTask.execute();
										}

									}
								});
							} else {
								mCurFont = selFont;
								applyFont();
							}
						}

					}
				});
			}
		});

		if (!m_strTitle.equals("")) {
			m_editText.setText(m_strTitle);
		}

		// The filter is installed after the restored title is set, so that text is not checked.
		m_editText.setFilters(new InputFilter[] { filterInputCheck });

	}

	String[] FONTSIZE_NAMES = { "10p", "12p", "14p", "16p", "18p", "20p", "24p", "28p", "32p", "36p", "40p", "48p", "56p", "64p", "72p" };
	int[] FONTSIZE_SIZE = { 10, 12, 14, 16, 18, 20, 24, 28, 32, 36, 40, 48, 56, 64, 72};

	/**
	 * sel must be 0 to 14, the shared length of the two parallel arrays. For example, 6 gives 24,
	 * which is set as 24 dip on the preview and shown as 24p.
	 */
	private void applySize(int sel) {
		m_selSize = sel;

		m_iSize = FONTSIZE_SIZE[sel];
		m_editText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, m_iSize);
		m_txtSize.setText(FONTSIZE_NAMES[m_selSize]);
	}

	private void applyFont() {

		// If the typeface cannot be created, the preview falls back to sans serif while the label
		// still shows the chosen font's name.
		try {
			m_editText.setTypeface(GlobalFunction.createFontTypeFace(mCurFont.path + ".ttf", m_context));
		} catch (Exception ex) {
			m_editText.setTypeface(Typeface.SANS_SERIF);
		}

		m_txtFont.setText(mCurFont.name);
	}

	/**
	 * Resolves both paths with getCanonicalPath, which removes .. parts, then requires the target
	 * to start with the directory plus a separator. For example, dir /a/font and file
	 * /a/font/../x.ttf resolve to /a/x.ttf, which fails. The separator also stops /a/fontx/x.ttf
	 * from matching /a/font. Any IOException counts as outside.
	 */
	private boolean isInsideDir(String dir, String fileName) {
		try {
			String base = new File(dir).getCanonicalPath();
			String target = new File(fileName).getCanonicalPath();
			String prefix = base.endsWith(File.separator) ? base : base + File.separator;
			return target.startsWith(prefix);
		} catch (IOException e) {
			return false;
		}
	}

	private void loadColor() {
		for (int i = 0; i < COLOR_ARRAY.length; i++) {
			LinearLayout colorLayout = new LinearLayout(m_context);
			colorLayout.setBackgroundColor(Color.WHITE);

			// Padding of 2 around a 50 by 50 inner view, both in pixels, shows as a white border.
			int padding = 2;
			colorLayout.setPadding(padding, padding, padding, padding);

			LinearLayout innerColor = new LinearLayout(m_context);

			innerColor.setBackgroundColor(COLOR_ARRAY[i]);
			colorLayout.addView(innerColor, new LinearLayout.LayoutParams(50, 50));
			// The tag carries the color int that the click handler reads back.
			innerColor.setTag(new Integer(COLOR_ARRAY[i]));
			innerColor.setOnClickListener(new OnClickListener() {

				public void onClick(View v) {
					mColor = ((Integer) v.getTag()).intValue();
					m_editText.setTextColor(mColor);
				}
			});

			mLayoutColors.addView(colorLayout);
		}
	}

	private class TaskFontDownload extends AsyncTask<Void, Integer, Void> {

		LoadingDialog loadingDlg;
		/**
		 * Set by the caller before execute.
		 */
		FontInfo fontInfo;
		/**
		 * True only when the ttf file exists after the download and its modification time differs
		 * from before.
		 */
		boolean mFontSaved = false;

		@Override
		public void onPreExecute() {
			loadingDlg = new LoadingDialog(SelectTextFontColorActivity.this);
			loadingDlg.show();
		}

		@Override
		public void onPostExecute(Void temp) {
			loadingDlg.dismiss();
			if (!mFontSaved)
				return;
			// The database is updated and mCurFont switched before the cancel check; only
			// applyFont depends on that check.
			FontDbAdapter dbAdapter = new FontDbAdapter(SelectTextFontColorActivity.this);
			dbAdapter.open();
			dbAdapter.UpdateFontInfo(fontInfo);
			dbAdapter.close();

			mCurFont = fontInfo;

			if (isCancelled()) // 작업중 취소되었으면
				return;
			applyFont();
		}

		@Override
		protected void onProgressUpdate(Integer... values) {
		}

		@Override
		protected Void doInBackground(Void... arg0) {
			String url = String.format(Utils.getServer(SelectTextFontColorActivity.this)+"/download/font/ttf/%s.ttf", fontInfo.path);

			String fileName = String.format("%s/%s.ttf", GlobalConst.FONT_DOWNLOAD_DIR, fontInfo.path);
			// If the path escapes the font directory, nothing is downloaded and mFontSaved stays
			// false, so onPostExecute skips the database update.
			if (!isInsideDir(GlobalConst.FONT_DOWNLOAD_DIR, fileName))
				return null;
			File ttfFile = new File(fileName);
			// lastModified is 0 for a missing file, so the first download of a new font counts as
			// saved whenever the file then exists.
			long before = ttfFile.lastModified();
			Utils.downloadFile(url, fileName);
			mFontSaved = ttfFile.exists() && ttfFile.lastModified() != before;

			url = String.format(Utils.getServer(SelectTextFontColorActivity.this)+"/download/font/image/%s.png", fontInfo.path);
			fileName = String.format("%s/%s.png", GlobalConst.FONT_DOWNLOAD_DIR, fontInfo.path);
			if (!isInsideDir(GlobalConst.FONT_DOWNLOAD_DIR, fileName))
				return null;
			// The png preview's download result does not affect mFontSaved.
			Utils.downloadImage_with_Get(url, fileName);

			return null;
		}
	}

}
