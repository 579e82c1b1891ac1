/*
 * Runs a dialog-styled screen for editing a text block's content, font, size, alignment and color,
 * or, in title mode, only a title of up to two lines. onCreate reads the starting values from the
 * Intent extras, wires the buttons and starts TaskFontListLoad. That task merges the database
 * fonts with the server's list off the main thread, then picks the current font and calls InitView
 * to fill the editor. Choosing a font that still has to be fetched goes through a confirm dialog
 * and TaskFontDownload, which saves the file, records it and selects it. Apply validates the text
 * and returns it with the chosen style; Cancel returns only the text and idx.
 */
package fenralix.app.photobook;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.DialogInterface.OnDismissListener;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.InputFilter;
import android.text.InputType;
import android.text.Spanned;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import java.io.File;
import java.util.ArrayList;

import fenralix.app.BaseActivity;
import fenralix.app.R;
import fenralix.app.data.FontInfo;
import fenralix.app.db.FontDbAdapter;
import fenralix.app.dialog.AlertDlg;
import fenralix.app.dialog.FontDownloadConfirm;
import fenralix.app.dialog.LoadingDialog;
import fenralix.app.dialog.SelPhotoBookFontDialog;
import fenralix.app.dialog.SelPhotoBookFontSizeDialog;
import fenralix.app.download.FontServerXML;
import fenralix.app.utils.GlobalConst;
import fenralix.app.utils.GlobalFunction;
import fenralix.app.utils.Utils;

import yuku.ambilwarna.AmbilWarnaDialog;
import yuku.ambilwarna.AmbilWarnaDialog.OnAmbilWarnaListener;

/**
 * Serves as its own click listener for the size, color and alignment buttons, which are registered
 * only outside title mode.
 */
public class InputTextActivity1 extends BaseActivity implements OnClickListener{
	public String m_strTitle = "";
	/**
	 * Selected font; null until TaskFontListLoad has finished, and read by applyFont, the font
	 * picker and the Apply handler.
	 */
	public FontInfo mCurFont = null;
	EditText m_editText;
	ImageView ivCurrentColor;
	TextView m_txtFont;
	TextView m_txtFontSize;
	int idx;
	
	int m_maxInputSize = 0;
	
	/**
	 * Every font the picker offers: local fonts, or newer server versions of them, followed by
	 * server-only fonts.
	 */
	ArrayList<FontInfo> mFontTotalInfos = new ArrayList<FontInfo>();
	/**
	 * Fonts recorded in the database; assigned on the background thread and extended by
	 * TaskFontDownload after a successful download.
	 */
	ArrayList<FontInfo> mFontLocalInfos;
	/**
	 * Requested font path from the "strFont" extra, matched against FontInfo.path rather than the
	 * display name.
	 */
	String mFontName = "";
	int mFontSize = 14;
	/**
	 * 0 centers, 1 aligns left and any other value aligns right, as both InitView and onClick read
	 * it.
	 */
	int mTextAlign = 0;
	int mFontColor = 0xff000000;
	Context m_context;
	boolean isEnable = true;
	boolean isTitle = false;
	boolean isEnter = false;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setFinishOnTouchOutside(false);
		setContentView(R.layout.dlg_inserttext_photobook1);
		
		if(getIntent().hasExtra("strText"))
			m_strTitle = getIntent().getStringExtra("strText");
		if(getIntent().hasExtra("strFont"))
			mFontName = getIntent().getStringExtra("strFont");
		// When the caller omits "fontSize", this default of 10 replaces the field's initial 14.
		mFontSize = getIntent().getIntExtra("fontSize", 10);
		mTextAlign = getIntent().getIntExtra("textAlign", 0);
		mFontColor = getIntent().getIntExtra("fontColor", 0xff000000);
		idx = getIntent().getIntExtra("idx", 0);
		isTitle = getIntent().getBooleanExtra("isTitle", false);
		isEnable = getIntent().getBooleanExtra("isEnable", true);
		isEnter = getIntent().getBooleanExtra("enter", false);
		
		// Without the multi-line flag the field is a single-line text input.
		if(isEnter == false)
			((EditText)findViewById(R.id.editText)).setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);
		
		getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		getWindow().setGravity(Gravity.CENTER);
		
		m_txtFont = (TextView)findViewById(R.id.txtFontName);
		m_txtFont.setText("");
		m_txtFontSize = (TextView)findViewById(R.id.txtFontSize);
		ivCurrentColor = (ImageView)findViewById(R.id.ivCurrentColor);
		
		// Checked only by Apply in title mode; String.length counts UTF-16 units, so 25 Hangul
		// syllables pass and a 26th character is refused.
		m_maxInputSize = 25;
		// Title mode hides the font, size, alignment and color tools, and their listeners are
		// skipped further down.
		if(isTitle)
		{
			((TextView)findViewById(R.id.txtTitle)).setText("제목입력");
			((TextView)findViewById(R.id.txtTitle1)).setText("(최대 25자/50byte 이내, 이모티콘 입력 불가)");
			((LinearLayout)findViewById(R.id.layoutEditTool)).setVisibility(View.GONE);
			((LinearLayout)findViewById(R.id.layoutColorTool)).setVisibility(View.GONE);
		}
		findViewById(R.id.btnInit).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				m_editText.setText("");
			}
		});
		findViewById(R.id.btnApply).setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// m_editText and mCurFont are set only once TaskFontListLoad has finished, so this
				// handler relies on that load having completed.
				m_strTitle = m_editText.getText().toString();
				if(isTitle)
				{
					// split drops trailing empty strings, so "a\nb\n" yields 2 parts and passes
					// while "a\nb\nc" yields 3 and is refused.
					String arr[]=m_strTitle.split("\n");
					if(m_strTitle.length() > m_maxInputSize)
					{
						new AlertDlg(m_context, "최대 한글 25자/50byte 까지\n입력 가능합니다.").show();
						return;
					}
					if(arr.length >2)
					{
						new AlertDlg(m_context, "제목은 2줄이상 입력할수 없습니다.").show();
						return;
					}
					for(int i=0;i<arr.length;i++)
					{
						// Accepts ASCII letters, digits, space and the listed punctuation plus the
						// Hangul Compatibility Jamo and Hangul Syllables blocks; "안녕 Hi!" matches,
						// while "[x]" or "é" fails.
						boolean b=arr[i].matches("^[a-zA-Z0-9!@#$%^&*(_\\-)=+,.<>/?`~;:' \"\\u3130-\\u318F\\uAC00-\\uD7AF]*$");
						if(b != true)
						{
							Toast.makeText(m_context, "한글, 영어, 숫자를 제외한 외국어, 특수문자는 입력이 불가능합니다.", Toast.LENGTH_SHORT).show();
							return;
						}
					}
				}
				
				
				// The same per-line character check runs in both modes, so non-title text is held
				// to it as well.
				String arr[]=m_strTitle.split("\n");
				for(int i=0;i<arr.length;i++)
				{
					boolean b=arr[i].matches("^[a-zA-Z0-9!@#$%^&*(_\\-)=+,.<>/?`~;:' \"\\u3130-\\u318F\\uAC00-\\uD7AF]*$");
					if(b != true)
					{
						Toast.makeText(m_context, "한글, 영어, 숫자를 제외한 외국어, 특수문자는 입력이 불가능합니다.", Toast.LENGTH_SHORT).show();
						return;
					}
				}
				Intent i = new Intent();
				i.putExtra("title", m_strTitle);
				i.putExtra("size", mFontSize);
				i.putExtra("align", mTextAlign);
				i.putExtra("color", mFontColor);
				// Only the font's path goes back, not its display name.
				i.putExtra("font", mCurFont.path);
				i.putExtra("idx", idx);
				setResult(Activity.RESULT_OK,i);
				finish();
				overridePendingTransition(0, 0);
			}
		});
		
		findViewById(R.id.btnCancel).setOnClickListener(new OnClickListener(){
			@Override
			public void onClick(View v) {
				// The current text is returned even on cancel, so the caller can read it from a
				// RESULT_CANCELED result.
				Intent i = new Intent();
				i.putExtra("title", m_editText.getText().toString());
				i.putExtra("idx", idx);
				setResult(Activity.RESULT_CANCELED,i);
				finish();
				overridePendingTransition(0, 0);
			}
		});
		
		if(isTitle == false)
		{
			findViewById(R.id.ivTextColor1).setOnClickListener(this);
			findViewById(R.id.ivTextColor2).setOnClickListener(this);
			findViewById(R.id.ivTextColor3).setOnClickListener(this);
			findViewById(R.id.ivTextColor4).setOnClickListener(this);
			findViewById(R.id.ivTextColor5).setOnClickListener(this);
			findViewById(R.id.ivTextColor6).setOnClickListener(this);
			findViewById(R.id.ivTextColor7).setOnClickListener(this);
			findViewById(R.id.ivTextColor8).setOnClickListener(this);
			findViewById(R.id.ivTextColor9).setOnClickListener(this);
			findViewById(R.id.ivTextColor10).setOnClickListener(this);
			findViewById(R.id.ivTextColor11).setOnClickListener(this);
			findViewById(R.id.ivTextColor12).setOnClickListener(this);
			findViewById(R.id.ivTextColor13).setOnClickListener(this);
			
			findViewById(R.id.sizePlus).setOnClickListener(this);
			findViewById(R.id.sizeMinus).setOnClickListener(this);
			
			findViewById(R.id.leftAlign).setOnClickListener(this);
			findViewById(R.id.centerAlign).setOnClickListener(this);
			findViewById(R.id.rightAlign).setOnClickListener(this);
		}
		
		// Assigned before the task starts because doInBackground builds FontServerXML and
		// FontDbAdapter from m_context.
		m_context = this;
		new TaskFontListLoad().execute();
	}
	
	private void InitView()
	{
		// Inspects each inserted character: letters, digits, space, '.', ',', newline, code points
		// 0x15 to 0x7E and the codes in allowedSymbols are kept.
		InputFilter filterInputCheck = new InputFilter()
		{
			@Override
			public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend)
			{
				// symbols accepted besides letters, digits and printable ASCII
				int[] allowedSymbols = {8361, 165, 163, 215, 247, 176, 8226, 9675, 9679, 9633, 9632, 9828, 9825, 9826, 9831, 9734,
						9642, 164, 12298, 12299, 161, 191};
				charLoop: for (; start < end; start++)
				{
					char ch = source.charAt(start);
					if (!Character.isLetterOrDigit(source.charAt(start)) &&
						!Character.toString(source.charAt(start)).equals(" ") &&
						!Character.toString(source.charAt(start)).equals(".") &&
						!Character.toString(source.charAt(start)).equals(",") &&
						!Character.toString(source.charAt(start)).equals("\n"))
					{
						// Admits the printable ASCII range, so symbols such as '[' or '~' get past
						// this filter even though Apply may refuse them.
						if ('\u0014' < ch && ch < '\u007f')
							continue;
						// 22 is the length of allowedSymbols; the labeled continue moves on to the
						// next source character.
						for (int j = 0; j < 22; j++)
						{
							if (allowedSymbols[j] == ch)
								continue charLoop;
						}
						// One disallowed character drops the whole inserted chunk, so pasting
						// "ab€" inserts nothing.
						return "";
					}
				}
				// null tells the framework to keep the source unchanged.
				return null;
			}
		};
		
		m_editText = (EditText)findViewById(R.id.editText);
		// setFilters replaces any filters the view already had with this single one.
		m_editText.setFilters(new InputFilter[] {filterInputCheck });
		if(isEnable == false)
			m_editText.setEnabled(false);
		// mCurFont was set by TaskFontListLoad just before this method runs, so applyFont has a
		// font to load.
		applyFont();
		if(isTitle == false)
		{
			m_txtFont.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					SelPhotoBookFontDialog d = new SelPhotoBookFontDialog(m_context, mFontTotalInfos, mCurFont.name);
					d.show();
					d.setOnDismissListener(new OnDismissListener() {
						@Override
						public void onDismiss(DialogInterface dialog) {
							SelPhotoBookFontDialog d = (SelPhotoBookFontDialog)dialog;
							if(d.mIsDirty)
							{
								final FontInfo selFont = d.mCurSelFont;
								// Status 1 marks a local font with a newer server version and
								// status 3 a server-only font; either needs downloading first.
								if(selFont.status > 0)
								{
						       		FontDownloadConfirm dlg = new FontDownloadConfirm(m_context, selFont);
						    		dlg.show();
						    		dlg.setOnDismissListener(new OnDismissListener() {
										@Override
										public void onDismiss(DialogInterface dialog) {
											FontDownloadConfirm dlg = (FontDownloadConfirm)dialog;
											if(dlg.mIsDirty)
											{
												TaskFontDownload task = new TaskFontDownload();
												task.fontInfo = selFont;
												task.execute();
											}
										}
						    		});
								}
								else
								{
									// Fonts with status 0 or below are used directly without a
									// download.
									mCurFont = selFont;
									applyFont();
								}
							}
						}
					});
				}
			});
			
			m_txtFontSize.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					// The picker's 9 to 30 range matches the clamping done by the plus and minus
					// buttons.
					SelPhotoBookFontSizeDialog d = new SelPhotoBookFontSizeDialog(m_context, 9, 30, mFontSize);
					d.show();
					d.setOnDismissListener(new OnDismissListener() {
						@Override
						public void onDismiss(DialogInterface dialog) {
							SelPhotoBookFontSizeDialog d = (SelPhotoBookFontSizeDialog)dialog;
							if(d.mIsDirty)
							{
								mFontSize = d.mSelSize;
								m_txtFontSize.setText(""+mFontSize);
								m_editText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, mFontSize);
							}
						}
					});
				}
			});
		}
		// An empty starting text leaves the field as the layout defines it.
		if(m_strTitle.equals("") == false)
			m_editText.setText(m_strTitle);

		m_txtFontSize.setText(""+mFontSize);
		// Only the active alignment button is switched to its highlighted "_d" drawable here; the
		// others keep the layout's images.
		if(mTextAlign == 0)
		{
			m_editText.setGravity(Gravity.CENTER);
			findViewById(R.id.centerAlign).setBackground(getResources().getDrawable(R.drawable.center_align_d));
		}else if(mTextAlign == 1)
		{
			m_editText.setGravity(Gravity.LEFT|Gravity.CENTER_VERTICAL);
			findViewById(R.id.leftAlign).setBackground(getResources().getDrawable(R.drawable.left_align_d));
		}else
		{
			m_editText.setGravity(Gravity.RIGHT|Gravity.CENTER_VERTICAL);
			findViewById(R.id.rightAlign).setBackground(getResources().getDrawable(R.drawable.right_align_d));
		}
		m_editText.setTextColor(mFontColor);
		m_editText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, mFontSize);
		ivCurrentColor.setBackgroundColor(mFontColor);
	}
	private void applyFont()
	{
		try{
			// Any failure to build the typeface falls back to sans serif; the null check covers a
			// call made before the editor is bound.
			Typeface t = GlobalFunction.createFontTypeFace(mCurFont.path+".ttf", m_context);
			m_editText.setTypeface(t);
		}catch(Exception e)
		{
			if(m_editText == null)
				return;
			m_editText.setTypeface(Typeface.SANS_SERIF);
		}
		m_txtFont.setText(mCurFont.name);
		m_editText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, mFontSize);
		// White text would be hard to see on the normal field background, so a gray background is
		// used.
		if(mFontColor == 0xFFFFFFFF)
		{
			m_editText.setBackgroundColor(Color.GRAY);
		}
	}
	
	private class TaskFontListLoad extends AsyncTask<Void, Void, Void>
	{
		LoadingDialog loadingDlg;
		@Override
		public void onPreExecute() {
			loadingDlg = new LoadingDialog(InputTextActivity1.this);
			loadingDlg.setCancelable(false);
			loadingDlg.show();
		}
		@Override
		public void onPostExecute(Void result) {
			try{
				if(loadingDlg.isShowing())
					loadingDlg.dismiss();
				
				if(isCancelled())
					return;
				
				// Only local fonts are searched, so the starting font is one already installed.
				for(FontInfo info : mFontLocalInfos)
				{
					if(info.path.equals(mFontName))
					{
						mCurFont = info;
						break;
					}
				}
				// When no local font matches the requested path, the first local font is used.
				if(mCurFont == null)
					mCurFont = mFontLocalInfos.get(0);
				// InitView runs only after the font lists and mCurFont are ready; the two caught
				// errors are printed and not rethrown.
				InitView();
			}catch(IllegalArgumentException e){
				
				e.printStackTrace();
			
			}catch(OutOfMemoryError e){
				
				e.printStackTrace();
			
			}
		}
		@Override
		protected Void doInBackground(Void... params) {
			FontServerXML doc = new FontServerXML(m_context);
			ArrayList<FontInfo> serverInfos = doc.mServerFontInfos;
			
			FontDbAdapter db = new FontDbAdapter(m_context);
			db.open();
			// Read on the background thread; onPostExecute reads it after this method returns.
			mFontLocalInfos = db.getLocalFontList();
			db.close();
			
			//로컬 폰트리스트를 전체리스트에 추가한다.
			for(FontInfo localInfo : mFontLocalInfos)
			{
				for(FontInfo serverInfo : serverInfos)
				{
					// Example: local id 5 at version 1 and server id 5 at version 2 puts the
					// server entry, marked status 1, into the total list.
					if(localInfo.id == serverInfo.id)
					{
						if(localInfo.version < serverInfo.version)
						{
							serverInfo.status = 1;
							// Reassigning the loop variable changes only what goes into
							// mFontTotalInfos; mFontLocalInfos keeps the older entry.
							localInfo = serverInfo;
						}
						break;
					}
				}
				mFontTotalInfos.add(localInfo);
			}
			
			//서버폰트리스트중 로컬에 없는 폰트를 구해서 전체리스트에 추가한다.
			for(FontInfo serverInfo : serverInfos)
			{
				boolean isExist = false;
				for(FontInfo totalInfo : mFontTotalInfos)
				{
					if(totalInfo.id == serverInfo.id)
					{
						isExist = true;
						break;
					}
				}
				if(isExist == false)
				{
					// Server fonts with no matching id anywhere in the total list are appended as
					// non-local with status 3.
					serverInfo.islocal = 2;
					serverInfo.status = 3;
					mFontTotalInfos.add(serverInfo);
				}
			}

			return null;
		}
	}
	
	
	private class TaskFontDownload extends AsyncTask<Void, Integer, Void>
	{
		LoadingDialog loadingDlg;
		FontInfo fontInfo;
		boolean isDownloaded = false;
		
		@Override
		public void onPreExecute() {
			loadingDlg = new LoadingDialog(InputTextActivity1.this);
			loadingDlg.setCancelable(false);
			loadingDlg.show();
		}

		@Override
		protected void onProgressUpdate(Integer... values) {
			
		}
		/**
		 * After a successful download, marks the font as installed, stores it in the DB, swaps it
		 * into every same-id slot of the total list, adds it to the local list and selects it.
		 */
		@Override
		public void onPostExecute(Void result) {
			loadingDlg.dismiss();
			if(isDownloaded == false)
			{
				Toast.makeText(m_context, "폰트 다운로드에 실패했습니다.", Toast.LENGTH_SHORT).show();
				return;
			}

			fontInfo.status = 0;
			FontDbAdapter db = new FontDbAdapter(InputTextActivity1.this);
			db.open();
			db.UpdateFontInfo(fontInfo);
			db.close();
			// Every entry with the same id is swapped in place, keeping the picker's order
			// unchanged.
			for(int i=0;i<mFontTotalInfos.size();i++)
			{
				if(mFontTotalInfos.get(i).id == fontInfo.id)
				{
					mFontTotalInfos.remove(i);
					mFontTotalInfos.add(i, fontInfo);
				}
			}
			mFontLocalInfos.add(fontInfo);
			mCurFont = fontInfo;
			
			// The lists and database are updated even when cancelled; only the editor refresh is
			// skipped.
			if(isCancelled())
				return;

			applyFont();
		}
		@Override
		protected Void doInBackground(Void... params) {
			String ttfPath = String.format("%s/%s.ttf", GlobalConst.FONT_DOWNLOAD_DIR, fontInfo.path);
			// Downloading to a ".tmp" file and renaming it keeps a partial download from sitting
			// at the real font path.
			File tmpFile = new File(ttfPath + ".tmp");
			// Deleting first keeps a leftover temp file from being taken as this download's
			// result.
			tmpFile.delete();
			Utils.downloadFile(String.format(Utils.getServer(InputTextActivity1.this)+"/download/font/ttf/%s.ttf", fontInfo.path), tmpFile.getPath());
			// Success requires a non-empty temp file and a rename that succeeds; otherwise
			// onPostExecute shows the failure toast.
			isDownloaded = tmpFile.length() > 0 && tmpFile.renameTo(new File(ttfPath));
			// The preview image is fetched straight to its final path and its outcome does not
			// affect isDownloaded.
			Utils.downloadImage_with_Get(String.format(Utils.getServer(InputTextActivity1.this)+"/download/font/image/%s.png", fontInfo.path), String.format("%s/%s.png", GlobalConst.FONT_DOWNLOAD_DIR, fontInfo.path));
			return null;
		}
		
		
	}
	
	@Override
	public void onClick(View v) {
		switch(v.getId())
		{
		case R.id.sizePlus:
			// Clamped to 30, so pressing plus at 30 leaves 30; minus below mirrors this with a
			// floor of 9.
			mFontSize ++;
			if(mFontSize > 30)
				mFontSize = 30;
			m_txtFontSize.setText(""+mFontSize);
			m_editText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, mFontSize);
			break;
		case R.id.sizeMinus:
			mFontSize --;
			if(mFontSize < 9)
				mFontSize = 9;
			m_txtFontSize.setText(""+mFontSize);
			m_editText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, mFontSize);
			break;
		// White is the only preset that switches the editor background to gray.
		case R.id.ivTextColor1:
			mFontColor = 0xffffffff;
			m_editText.setTextColor(mFontColor);
			ivCurrentColor.setBackgroundColor(mFontColor);
			m_editText.setBackgroundColor(Color.GRAY);
			break;
		// Opens the color picker without an alpha slider.
		case R.id.ivTextColor13:
			openDialog(false);
			break;
		case R.id.ivTextColor2:
			mFontColor = 0xff000000;
			m_editText.setTextColor(mFontColor);
			ivCurrentColor.setBackgroundColor(mFontColor);
			// Restores the normal field background that the white preset may have replaced.
			m_editText.setBackgroundResource(R.drawable.textfield);
			break;
		case R.id.ivTextColor3:
			mFontColor = 0xFFC00000;
			m_editText.setTextColor(mFontColor);
			ivCurrentColor.setBackgroundColor(mFontColor);
			m_editText.setBackgroundResource(R.drawable.textfield);
			break;
		case R.id.ivTextColor4:
			mFontColor = 0xFFFF0000;
			m_editText.setTextColor(mFontColor);
			ivCurrentColor.setBackgroundColor(mFontColor);
			m_editText.setBackgroundResource(R.drawable.textfield);
			break;
		case R.id.ivTextColor5:
			mFontColor = 0xFFFFC000;
			m_editText.setTextColor(mFontColor);
			ivCurrentColor.setBackgroundColor(mFontColor);
			m_editText.setBackgroundResource(R.drawable.textfield);
			break;
			
		case R.id.ivTextColor6:
			mFontColor = 0xFFFFFF00;
			m_editText.setTextColor(mFontColor);
			ivCurrentColor.setBackgroundColor(mFontColor);
			m_editText.setBackgroundResource(R.drawable.textfield);
			break;
		case R.id.ivTextColor7:
			mFontColor = 0xFF92D050;
			m_editText.setTextColor(mFontColor);
			ivCurrentColor.setBackgroundColor(mFontColor);
			m_editText.setBackgroundResource(R.drawable.textfield);
			break;
		case R.id.ivTextColor8:
			mFontColor = 0xFF00B050;
			m_editText.setTextColor(mFontColor);
			ivCurrentColor.setBackgroundColor(mFontColor);
			m_editText.setBackgroundResource(R.drawable.textfield);
			break;
		case R.id.ivTextColor9:
			mFontColor = 0xFF00B0F0;
			m_editText.setTextColor(mFontColor);
			ivCurrentColor.setBackgroundColor(mFontColor);
			m_editText.setBackgroundResource(R.drawable.textfield);
			break;
		case R.id.ivTextColor10:
			mFontColor = 0xFF0070C0;
			m_editText.setTextColor(mFontColor);
			ivCurrentColor.setBackgroundColor(mFontColor);
			m_editText.setBackgroundResource(R.drawable.textfield);
			break;
		case R.id.ivTextColor11:
			mFontColor = 0xFF002060;
			m_editText.setTextColor(mFontColor);
			ivCurrentColor.setBackgroundColor(mFontColor);
			m_editText.setBackgroundResource(R.drawable.textfield);
			break;
		case R.id.ivTextColor12:
			mFontColor = 0xFF7030A0;
			m_editText.setTextColor(mFontColor);
			ivCurrentColor.setBackgroundColor(mFontColor);
			m_editText.setBackgroundResource(R.drawable.textfield);
			break;
		// Each alignment case highlights its own button and resets the other two to their plain
		// drawables.
		case R.id.centerAlign:
			mTextAlign = 0;
			m_editText.setGravity(Gravity.CENTER);
			findViewById(R.id.centerAlign).setBackground(getResources().getDrawable(R.drawable.center_align_d));
			findViewById(R.id.leftAlign).setBackground(getResources().getDrawable(R.drawable.left_align));
			findViewById(R.id.rightAlign).setBackground(getResources().getDrawable(R.drawable.right_align));
			break;
		case R.id.leftAlign:
			mTextAlign = 1;
			m_editText.setGravity(Gravity.LEFT|Gravity.CENTER_VERTICAL);
			findViewById(R.id.leftAlign).setBackground(getResources().getDrawable(R.drawable.left_align_d));
			findViewById(R.id.centerAlign).setBackground(getResources().getDrawable(R.drawable.center_align));
			findViewById(R.id.rightAlign).setBackground(getResources().getDrawable(R.drawable.right_align));
			break;
		case R.id.rightAlign:
			mTextAlign = 2;
			m_editText.setGravity(Gravity.RIGHT|Gravity.CENTER_VERTICAL);
			findViewById(R.id.rightAlign).setBackground(getResources().getDrawable(R.drawable.right_align_d));
			findViewById(R.id.leftAlign).setBackground(getResources().getDrawable(R.drawable.left_align));
			findViewById(R.id.centerAlign).setBackground(getResources().getDrawable(R.drawable.center_align));
			break;
		}
		
	}
	void openDialog(boolean supportsAlpha) {
		// The picker opens on the current color; onCancel leaves everything unchanged.
		AmbilWarnaDialog dialog = new AmbilWarnaDialog(this, mFontColor, supportsAlpha, new OnAmbilWarnaListener() {
			@Override
			public void onOk(AmbilWarnaDialog dialog, int color) {
				mFontColor = color;
				m_editText.setTextColor(mFontColor);
				ivCurrentColor.setBackgroundColor(mFontColor);
				// Only exact opaque white gets the gray background; 0xFFFEFEFE keeps the normal
				// one.
				if(mFontColor == 0xFFFFFFFF)
				{
					m_editText.setBackgroundColor(Color.GRAY);
				}else
				{
					m_editText.setBackgroundResource(R.drawable.textfield);
				}
			}
			@Override
			public void onCancel(AmbilWarnaDialog dialog) {}
		});
		dialog.show();
	}
	
	// character codes rejected as emoticons
	int[] emoticonCodes = new int[]
			{
				8265,
				8596,8597,8598,8599,8600,8601,
				8617,8986,8987,9193,9194,9195,9196,
				9200, 9203,9643, 9654,9664, 9786, 9827, 9830, 9824, 9978,
				10006,10035,10036, 10069, 10133,10134,10135, 10145,10160,
				10548,10549,11013,11014,11015,11035,12336,12951,55356,55357
			};
	
	
	 /**
	  * Scans the whole source, not just start to end, and stops at the first character that is in
	  * the 0x2648 to 0x2653 range or listed in emoticonCodes.
	  */
	 public InputFilter filterInputCheck = new InputFilter()
		{
			@Override
			public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend)
			{
				// An empty source inserts nothing; an empty source that is not a String also skips
				// the loop and returns null.
				if(source.equals("")){ // for backspace
					return null;
				}
				
				boolean Check = true;
				for (int i = 0; i < source.length(); i++)
				{		
					char ch =source.charAt(i);
					
					if (ch >= '\u2648' && ch <= '\u2653') 
					{
						Check = false;
					}
					
					for(int j=0;j<emoticonCodes.length;j++)
					{
						if(ch == emoticonCodes[j])
							Check = false;
					}
					
					if (Check == false)
						break;
				}
				
				// Returning "" drops the entire insertion after the alert is shown.
				if (Check == false)
				{
					ShowAlertDialog("이모티콘 문자는 사용하실수 없습니다.");
					return "";
				}
				else	
					return null;
			}
		};
	
}
