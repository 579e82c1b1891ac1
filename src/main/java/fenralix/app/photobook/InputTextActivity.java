/*
 * Lets the user type a short caption and pick a typeface for it, then returns both to the caller.
 * onCreate reads the starting text and length limit from the intent and starts a background load
 * that merges fonts from the local database with the server's list. Only when that load finishes
 * does InitView wire up the editor, so the editor, the font label click and the filter stay unset
 * until then. Picking a font whose status is above zero goes through a download confirmation and a
 * download task that stores the file, updates the database and applies the font. Apply returns the
 * text and the current font's path.
 */
package fenralix.app.photobook;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Typeface;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.InputFilter;
import android.text.Spanned;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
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
import fenralix.app.download.FontServerXML;
import fenralix.app.utils.GlobalConst;
import fenralix.app.utils.GlobalFunction;
import fenralix.app.utils.Utils;

public class InputTextActivity extends BaseActivity {
	EditText m_editText;
	TextView m_txtFont;
	Context m_context;
	public String m_strTitle			= "";
	public FontInfo mCurFont 			= null;
	int	m_selFont = 0, m_selSize 		= 0, m_maxInputSize = 0;
	ArrayList<FontInfo>		mFontLocalInfos;		// 로컬 폰트 정보.
	/**
	 * Merged list handed to the font picker: every local font, each replaced by the server's entry
	 * when the server version is newer, followed by fonts found only on the server.
	 */
	ArrayList<FontInfo>     mFontTotalInfos = new ArrayList<FontInfo>();
	/**
	 * Characters rejected by filterInputCheck in addition to the range checked in its loop;
	 * matching is by exact char value, one UTF-16 unit at a time.
	 */
	int[]     emoticonCodes = {
			0x2049,0x2194,0x2195,0x2196,0x2197,0x2198,0x2199,
			0x21a9,0x231a,0x231b,0x23e9,0x23ea,0x23eb,0x23ec,
			0x23f0,0x23f3,0x25ab,0x25b6,0x25c0,0x263a,0x2663,
			0x2666,0x2660,0x26fa,0x2716,0x2733,0x2734,0x2755,
			0x2795,0x2796,0x2797,0x27a1,0x27b0,
			0x2934,0x2935,0x2b05,0x2b06,0x2b07,0x2b1b,
			0x3030,0x3297,0xd83c,0xd83d
	};

	/**
	 * Rejects a whole inserted chunk if any one of its chars is in the blocked range or table, and
	 * shows an alert. Returning null keeps the input as typed, while returning an empty string
	 * drops it, so pasting three letters plus one listed code inserts nothing.
	 */
	public InputFilter filterInputCheck = new InputFilter() {
		public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
			if(source.equals("")){ // for backspace
				return null;
			}
			boolean ret = true;
			for(int i=0;i<source.length();i++) {
				char orgchar = source.charAt(i);
				// 별자리 기호 범위
				if (orgchar >= '\u2648' && orgchar <= '\u2653')
					ret = false;
				else {
					for(int j=0; j<emoticonCodes.length; j++){
						if(orgchar == emoticonCodes[j]){
							ret = false;
							break;
						}
					}
				}
				if(!ret) {
					break;
				}

			}
			if (!ret) {
				ShowAlertDialog("이모티콘 문자는 사용하실수 없습니다.");
				return "";
			}
			return null;
		}
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.dlg_inserttext_photobook);
		// Starting text from the caller; it is overwritten from the editor when Apply is pressed.
		m_strTitle = getIntent().getStringExtra("strText");
		getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		getWindow().setGravity(Gravity.CENTER);
		m_txtFont = (TextView)findViewById(R.id.txtFontName);
		m_txtFont.setText("");
		// The limit is checked only when Apply is pressed, not while typing; 25 is used when the
		// caller sends none.
		m_maxInputSize = getIntent().getIntExtra("maxsize", 25);

		findViewById(R.id.btnInit).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				m_editText.setText("");
			}
		});
		findViewById(R.id.btnApply).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				m_strTitle = m_editText.getText().toString();
				// 입력 완료 클릭시 최대 글자수 초과 안내문구 표시
				if(m_strTitle.length() > m_maxInputSize) {
					AlertDlg dlg = new AlertDlg(m_context, "최대 한글 "+m_maxInputSize+"자 까지 \n입력 가능합니다.");
					dlg.show();
					return;
				}

			    Intent i = new Intent();
		 	    i.putExtra("title", m_strTitle);  
		 	 	// The caller receives the font's path, not its display name; mCurFont is chosen
		 	 	// only after the font list load finishes.
		 	 	i.putExtra("font", mCurFont.path);
			    setResult(RESULT_OK,i);  
			    finish();
			    overridePendingTransition(0,0);
			}
		});
		findViewById(R.id.btnCancel).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				setResult(RESULT_CANCELED);
				finish();
				overridePendingTransition(0, 0);
			}
		});
		// Assigned before the task runs, because doInBackground builds FontServerXML and
		// FontDbAdapter from m_context.
		m_context = this;
		new TaskFontListLoad().execute();
	}
	/**
	 * Called from the list load's onPostExecute once mCurFont is chosen; applyFont needs
	 * m_editText, so the lookup comes first.
	 */
	private void InitView() {
		m_editText = (EditText) findViewById(R.id.editText);		
		applyFont();

		m_txtFont.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				SelPhotoBookFontDialog fontdlg = new SelPhotoBookFontDialog(m_context, mFontTotalInfos, mCurFont.name);
				fontdlg.show();
				fontdlg.setOnDismissListener(new DialogInterface.OnDismissListener() {
					@Override
					public void onDismiss(DialogInterface dialog) {
						SelPhotoBookFontDialog dlg = (SelPhotoBookFontDialog) dialog;
						// Only a dismissal with mIsDirty set changes anything; mCurSelFont then
						// holds the picked font.
						if(dlg.mIsDirty){
							final FontInfo selFont = dlg.mCurSelFont;
							if(dlg.mCurSelFont.status > 0){ // 상태가 업데이트 됬거나, 아직 다운받지 않은 것인 경우.
								FontDownloadConfirm confirm = new FontDownloadConfirm(m_context, selFont);
								confirm.show();
								confirm.setOnDismissListener(new DialogInterface.OnDismissListener() {
									@Override
									public void onDismiss(DialogInterface dialog) {
										FontDownloadConfirm confirm = (FontDownloadConfirm)dialog;
										if(confirm.mIsDirty){
											// mCurFont changes only after a successful download,
											// in the task's onPostExecute.
											TaskFontDownload download = new TaskFontDownload();
											download.fontInfo = selFont;
											download.execute();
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
		
		if(!m_strTitle.equals(""))
			m_editText.setText(m_strTitle);		
		if(!m_strTitle.equals(""))
			m_editText.setText(m_strTitle);
		// Installed after the starting text is set, so that text is not checked; setFilters
		// replaces the field's existing filter array.
		m_editText.setFilters(new InputFilter[]{filterInputCheck});
	}
	/**
	 * Loads the typeface from mCurFont.path plus ".ttf" and falls back to sans-serif if loading
	 * throws. It then shows the font name and resets the size to 14dp, using 18dp for one named
	 * font, so switching away from that font shrinks the text back.
	 */
	private void applyFont(){
		try{
			m_editText.setTypeface(GlobalFunction.createFontTypeFace(mCurFont.path + ".ttf", m_context));
		} catch(Exception e){
			if(m_editText == null ) return;
			m_editText.setTypeface(Typeface.SANS_SERIF);
		}
		m_txtFont.setText(mCurFont.name);
		m_editText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
		if(mCurFont.path.equals("nanumpen")){
			m_editText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 18);
		}
	}
	/**
	 * Shows a non-cancelable loading dialog while the font lists are fetched and merged off the UI
	 * thread, then picks the starting font and builds the view.
	 */
	private class TaskFontListLoad extends AsyncTask<Void , Void, Void>{
		LoadingDialog loadingDlg;
		@Override
		public void onPreExecute(){
			loadingDlg = new LoadingDialog(InputTextActivity.this);
			loadingDlg.setCancelable(false);
			loadingDlg.show();
		}
		@Override
		public void onPostExecute(Void param){
			try{
				if(loadingDlg.isShowing())
					loadingDlg.dismiss();
				if(isCancelled())
					return;
				// 화면 만든다
				String name = getIntent().getStringExtra("strFont");
				for(FontInfo info : mFontLocalInfos){
					if(info.path.equals(name)){
						mCurFont = info;
						break;
					}
				}
				if(mCurFont == null)
					mCurFont = mFontLocalInfos.get(0);
				InitView();
				
			}catch(IllegalArgumentException e){
				e.printStackTrace();
			} catch (OutOfMemoryError e){
				e.printStackTrace();
			}
		}
		@Override
		protected Void doInBackground(Void... args) {
			FontServerXML serFonts = new FontServerXML(m_context);
			ArrayList<FontInfo> serverFontList = serFonts.mServerFontInfos;
			FontDbAdapter dbadapter = new FontDbAdapter(m_context);
			dbadapter.open();
			mFontLocalInfos = dbadapter.getLocalFontList();
			dbadapter.close();
			
			// 로컬과 서버간에 업데이트 할 것 있으면. 상태 업데이트 하고
			for(FontInfo localinfo : mFontLocalInfos){
				for(FontInfo server : serverFontList){
					if(localinfo.id == server.id){
						if(localinfo.version < server.version){
							localinfo = server;
							localinfo.status = 1;
						}
						break;
					}
				}
				mFontTotalInfos.add(localinfo);
			}
			
			// 서버에만 존재하고 로컬에 새로 받았있는 경우 목록에 추가
			for(FontInfo server : serverFontList){
				boolean bExist = false;
				for(FontInfo total : mFontTotalInfos){
					if(total.id == server.id){
						bExist = true;
						break;
					}
				}
				// Server-only fonts get islocal 2 and status 3, and any status above zero later
				// routes a pick through the download confirmation.
				if(!bExist){
					server.islocal = 2;
					server.status = 3;
					mFontTotalInfos.add(server);
				}
			}
		
			return null;
		}
	}
	/**
	 * Downloads fontInfo's .ttf and its .png preview; fontInfo must be set before execute.
	 */
	private class TaskFontDownload extends AsyncTask<Void , Integer , Void>{
		LoadingDialog loadingDlg;
		FontInfo fontInfo;
		boolean isDownloaded = false;
		@Override
		public void onPreExecute(){
			loadingDlg = new LoadingDialog(InputTextActivity.this);
			loadingDlg.setCancelable(false);
			loadingDlg.show();
		}
		@Override
		public void onPostExecute(Void param){
			loadingDlg.dismiss();
			if(isDownloaded == false){
				Toast.makeText(InputTextActivity.this, "폰트 다운로드에 실패했습니다.", Toast.LENGTH_SHORT).show();
				return;
			}
			// The database is updated with fontInfo only when the .ttf arrived. mCurFont is set
			// even if the task was cancelled, but applyFont is then skipped.
			FontDbAdapter adapater = new FontDbAdapter(InputTextActivity.this);
			adapater.open();
			adapater.UpdateFontInfo(fontInfo);
			adapater.close();
			mCurFont  = fontInfo;
			if(isCancelled())
				return;
			applyFont();
		}
		@Override
		protected void onProgressUpdate(Integer... value) {
		}
		 
	    @Override
		protected Void doInBackground(Void... arg0) {
    		String url = String.format(Utils.getServer(InputTextActivity.this)+"download/font/ttf/%s.ttf",fontInfo.path);
    		String file = String.format("%s/%s.ttf",GlobalConst.FONT_DOWNLOAD_DIR, fontInfo.path);
			// Writing to a .tmp file and deleting any leftover one first keeps a partial or stale
			// file from being taken as the font. The download counts only when the temp file is
			// non-empty and is renamed to the final name.
			File tmpFile = new File(file + ".tmp");
			tmpFile.delete();
			Utils.downloadFile(url,tmpFile.getPath());
			isDownloaded = tmpFile.length() > 0 && tmpFile.renameTo(new File(file));
			
			// The preview image's outcome does not affect isDownloaded.
			url = String.format(Utils.getServer(InputTextActivity.this)+"download/font/image/%s.png",fontInfo.path);
			file = String.format("%s/%s.png",GlobalConst.FONT_DOWNLOAD_DIR,fontInfo.path);
			Utils.downloadImage_with_Get(url, file);
	         return null;
		}
	   
	}	
}
