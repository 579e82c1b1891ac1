/*
 * Shows a dialog-styled screen for editing one text item with its font, size, alignment, color and
 * width, and hands the result back to the caller through setResult. onCreate reads the starting
 * values from Intent extras and picks a mode from the title, maker, address and phone flags. It
 * then wires the buttons and starts TaskFontListLoad, which merges two server font catalogs with
 * two font databases into mFontTotalInfos. Only when that task finishes are mCurFont and
 * m_editText assigned, when onPostExecute picks the starting font and calls InitView. Picking a
 * font whose islocal is 10 runs TaskFontDownload before applyFont uses it.
 */
package fenralix.app.general;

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
import java.util.regex.Pattern;

import fenralix.app.BaseActivity;
import fenralix.app.R;
import fenralix.app.data.FontInfo;
import fenralix.app.db.FontDbAdapter;
import fenralix.app.db.FontDbNewAdapter;
import fenralix.app.dialog.AlertDlg;
import fenralix.app.dialog.LoadingDialog;
import fenralix.app.dialog.SelPhotoBookFontDialog;
import fenralix.app.dialog.SelPhotoBookFontSizeDialog;
import fenralix.app.download.FontServerNewXML;
import fenralix.app.download.FontServerXML;
import fenralix.app.utils.GlobalConst;
import fenralix.app.utils.GlobalFunction;
import fenralix.app.utils.Utils;

import yuku.ambilwarna.AmbilWarnaDialog;
import yuku.ambilwarna.AmbilWarnaDialog.OnAmbilWarnaListener;

/**
 * Serves as the click listener for the width, alignment, color and size buttons, which onCreate
 * registers only when not in title mode.
 */
public class InputTextLandActivity extends BaseActivity implements OnClickListener{

	/**
	 * Starts as the "strText" extra and is replaced on apply by the trimmed text, which is
	 * returned as "title".
	 */
	public String m_strTitle = "";
	/**
	 * Stays null until TaskFontListLoad.onPostExecute picks a font. The font dialog or a finished
	 * download can replace it later, and its path or file name becomes the "font" result.
	 */
	public FontInfo mCurFont = null;
	/**
	 * Set only in title mode (25) and maker mode (10). It stays 0 otherwise and is read only in
	 * those two branches of the apply handler.
	 */
	int m_maxInputSize = 0;
	EditText m_editText;
	
	/**
	 * Filled in the background from local and server fonts, then handed to the font selection
	 * dialog.
	 */
	ArrayList<FontInfo> mFontTotalInfos = new ArrayList<FontInfo>();
	/**
	 * Rows from FontDbAdapter. Its first entry is the fallback font when no name matches.
	 */
	ArrayList<FontInfo> mFontLocalInfos;
	
	/**
	 * Overwritten by the "strFont" extra, then compared with each font's path and with the file
	 * name from its font_file to choose mCurFont.
	 */
	String mFontName = "나눔고딕";
	/**
	 * onCreate replaces this default with the "fontSize" extra, or 10 if that extra is absent. The
	 * buttons and the size dialog keep it within 9 to 30.
	 */
	int mFontSize = 14;
	/**
	 * Set by onClick to 0 for center, 1 for left and 2 for right. InitView shows any other value
	 * as right-aligned.
	 */
	int mTextAlign = 0;
	int mFontColor = Color.BLACK;
	
	ImageView ivCurrentColor;
	
	/**
	 * The mode flags are tested in the order title, maker, address, phone, so the first true one
	 * decides the layout. isEnable false only disables the text field.
	 */
	boolean isEnable = true;
	boolean isTitle = false;
	boolean isMaker = false;
	boolean isAddress = false;
	boolean isPhone = false;
	boolean isEnter = false;
	boolean isWidth = false;
	/**
	 * Passed back unchanged in both the OK and cancel results, so the caller can match the result
	 * to its item.
	 */
	int idx = 0;
	/**
	 * Set to 1, 2 or 3 by the big, medium and small buttons and always returned as "width", even
	 * when the size row is hidden.
	 */
	int width = 1;
	
	TextView m_txtFont;
	TextView m_txtFontSize;
	Context m_context;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Must come before setContentView, because Android throws if a window feature is requested
		// after content is added.
		requestWindowFeature(Window.FEATURE_NO_TITLE);

		// Keeps a tap outside the window from closing the screen with no result set.
		setFinishOnTouchOutside(false);

		setContentView(R.layout.dlg_inserttext_photobook1);

		if(getIntent().hasExtra("strText")) {
			m_strTitle = getIntent().getStringExtra("strText");		
		}

		if(getIntent().hasExtra("strFont")) {
			mFontName = getIntent().getStringExtra("strFont");
		}

		mFontSize = getIntent().getIntExtra("fontSize", 10);
		mTextAlign = getIntent().getIntExtra("textAlign", 0);
		mFontColor = getIntent().getIntExtra("fontColor", Color.BLACK);
		idx = getIntent().getIntExtra("idx", 0);
		isTitle = getIntent().getBooleanExtra("isTitle", false);
		isMaker = getIntent().getBooleanExtra("isMaker", false);
		isAddress = getIntent().getBooleanExtra("isAddress", false);
		isPhone = getIntent().getBooleanExtra("isPhone", false);
		isEnable = getIntent().getBooleanExtra("isEnable", true);
		isEnter = getIntent().getBooleanExtra("enter", false);
		// Without the "enter" extra, the field gets a text input type that lacks the multi-line
		// flag. This looks up the same view by id that InitView later stores in m_editText.
		if(!isEnter){
			EditText editText = (EditText) findViewById(R.id.editText);
			editText.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);
		}
		isWidth = getIntent().getBooleanExtra("isWidth", false);
		width = getIntent().getIntExtra("width", 1);


		// The width row appears only with the isWidth extra.
		if(isWidth){
			findViewById(R.id.layoutSize).setVisibility(View.VISIBLE);
		}else {
			findViewById(R.id.layoutSize).setVisibility(View.GONE);
		}

		// The transparent window background lets the layout's own shape show, centered like a
		// dialog.
		getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		getWindow().setGravity(Gravity.CENTER);
		m_txtFont = (TextView) findViewById(R.id.txtFontName);
		// Left blank until applyFont writes the chosen font's name.
		m_txtFont.setText("");
		m_txtFontSize = (TextView) findViewById(R.id.txtFontSize);

		ivCurrentColor = (ImageView)findViewById(R.id.ivCurrentColor);

		// Title and maker set a length limit and hide the edit and color tools. Address and phone
		// also hide the subtitle line. With no flag set, every tool stays visible and no length
		// check applies.
		if(isTitle) {
			((TextView)findViewById(R.id.txtTitle)).setText("제목입력");
			((TextView)findViewById(R.id.txtTitle1)).setText("(최대 25자/50byte 이내, 이모티콘 입력 불가)");
			m_maxInputSize = 25;
			((LinearLayout)findViewById(R.id.layoutEditTool)).setVisibility(View.GONE);
			((LinearLayout)findViewById(R.id.layoutColorTool)).setVisibility(View.GONE);
		}
		else if(isMaker) {
			((TextView)findViewById(R.id.txtTitle)).setText("지은이입력");		
			((TextView)findViewById(R.id.txtTitle1)).setText("(최대 10자/20byte 이내, 이모티콘 입력 불가)");
			m_maxInputSize = 10;
			((LinearLayout)findViewById(R.id.layoutEditTool)).setVisibility(View.GONE);
			((LinearLayout)findViewById(R.id.layoutColorTool)).setVisibility(View.GONE);
		}
		else if(isAddress){
			((TextView)findViewById(R.id.txtTitle)).setText("주소입력");
			findViewById(R.id.txtTitle1).setVisibility(View.GONE);
			findViewById(R.id.layoutEditTool).setVisibility(View.GONE);
			findViewById(R.id.layoutColorTool).setVisibility(View.GONE);
		}
		else if(isPhone){
			((TextView)findViewById(R.id.txtTitle)).setText("전화번호 입력");
			findViewById(R.id.txtTitle1).setVisibility(View.GONE);
			findViewById(R.id.layoutEditTool).setVisibility(View.GONE);
			findViewById(R.id.layoutColorTool).setVisibility(View.GONE);
		}
		
		// Works only after InitView has assigned m_editText.
		findViewById(R.id.btnInit).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				m_editText.setText("");
			}
		});

		
		findViewById(R.id.btnApply).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				
				// Rebuilds the text one line at a time, dropping trailing spaces from each line.
				// split drops trailing empty strings, so "ab  \ncd " becomes "ab\ncd", and
				// "ab\n\n" becomes just "ab".
				String str = "";
				
				String msg[] = m_editText.getText().toString().split("\\n");
				
				for (int i = 0; i < msg.length; i++) {
					
					String tempString = trimEnd(msg[i]);
					if(i < msg.length-1){
						tempString = tempString+"\n";
					}
					str += tempString;
					
				}
				
				
				m_strTitle = str;
				
				// Each rejection shows a message and returns without finishing, so the user stays
				// on the screen.
				if(isTitle) {
					String msg1[] = m_strTitle.split("\n");
					// Line breaks count toward the limit. Two lines of 12 and 13 characters make
					// 26 with the break, which is over 25 and rejected.
					if(m_strTitle.length() > m_maxInputSize) {
						new AlertDlg(m_context, "최대 한글 25자/50byte 까지\n입력 가능합니다.").show();
						return;
					}
					else if(msg1.length > 2){
						new AlertDlg(m_context, "제목은 2줄이상 입력할수 없습니다.").show();
						return;
					}
					else{
						for (int i = 0; i < msg1.length; i++) {
							// Accepts only ASCII letters and digits, the listed punctuation,
							// space, and the Hangul Compatibility Jamo and Hangul Syllables
							// blocks. Every line must match the whole pattern.
							Pattern pt =  Pattern.compile("^[a-zA-Z0-9!@#$%^&*(_\\-)=+,.<>/?`~;:' \"\\u3130-\\u318F\\uAC00-\\uD7AF]*$");
							Boolean result = pt.matcher(msg1[i]).matches();
							if(!result){
								Toast.makeText(m_context, "한글, 영어, 숫자를 제외한 외국어, 특수문자는 입력이 불가능합니다.", Toast.LENGTH_SHORT).show();
								return;
							}
						}
					}

				} 
				else if(isMaker) {
					String msg1[] = m_strTitle.split("\n");
					if(m_strTitle.length() > m_maxInputSize) {
						new AlertDlg(m_context, "최대 한글 10자/20byte 까지\n입력 가능합니다.").show();
						return;
					}
					else if(msg1.length > 2){
						new AlertDlg(m_context, "지은이는 2줄이상 입력할수 없습니다.").show();
						return;
					}else{
						for (int i = 0; i < msg1.length; i++) {
							Pattern pt =  Pattern.compile("^[a-zA-Z0-9!@#$%^&*(_\\-)=+,.<>/?`~;:' \"\\u3130-\\u318F\\uAC00-\\uD7AF]*$");
							Boolean result = pt.matcher(msg1[i]).matches();
							if(!result){
								Toast.makeText(m_context, "한글, 영어, 숫자를 제외한 외국어, 특수문자는 입력이 불가능합니다.", Toast.LENGTH_SHORT).show();
								return;
							}
						}
					}
				}

				// The OK result carries text, size, alignment, color, font, idx and width for the
				// caller.
				Intent intent = new Intent();
				intent.putExtra("title", m_strTitle);
				intent.putExtra("size", mFontSize);
				intent.putExtra("align", mTextAlign);
				intent.putExtra("color", mFontColor);
				// This local variable hides the mFontName field, so the field keeps its original
				// value. When path is empty, the name comes from font_file, the same way applyFont
				// derives it.
				String mFontName = mCurFont.path;
				if(mFontName.equals("")) {
					mFontName = Utils.getFileNameFromUrl(mCurFont.font_file);
				}
				intent.putExtra("font", mFontName);
				intent.putExtra("idx", idx);
				intent.putExtra("width", width);

				setResult(RESULT_OK, intent);

				finish();

				// Passing zero after finish turns off the closing animation.
				overridePendingTransition(0, 0);

			}
		});
		
		// Returns the raw current text, with no trimming or checks, plus idx under
		// RESULT_CANCELED, so the caller can still read what was typed.
		findViewById(R.id.btnCancel).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {

				Intent intent = new Intent();				
				intent.putExtra("title", m_editText.getText().toString());
				intent.putExtra("idx", idx);
				setResult(RESULT_CANCELED, intent);

				finish();

				overridePendingTransition(0, 0);
			}
		});	

		// Title mode hides these tools and also skips their listeners.
		if(!isTitle) {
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

			findViewById(R.id.bigSize).setOnClickListener(this);
			findViewById(R.id.mediumSize).setOnClickListener(this);
			findViewById(R.id.smallSize).setOnClickListener(this);

		}
		


		// Must be set before the task starts, because doInBackground and the later dialogs use
		// m_context.
		m_context = this;

		// InitView runs only from this task's onPostExecute, so the screen stays unconfigured
		// until the fonts have loaded.
		new TaskFontListLoad().execute();
	}
	/**
	 * Removes only trailing ' ' characters; tabs and leading spaces stay. "ab  " ends with len 2
	 * and gives "ab". A string of only spaces gives "". If nothing is removed, the same instance
	 * is returned.
	 */
	public String trimEnd(String str){
		char[] val = str.toCharArray();
		int len = val.length;
		while(0 < len && val[len-1] == ' '){
			len--;
		}
		return ((len<val.length)?str.substring(0,len):str);
	}
	/**
	 * Initialize the views.
	 */
	private void InitView() {
		
		// Lets through letters, digits, space, '.', ',', '\n' and '\r', any char from 21 to 126,
		// and the chars in cSymbols. One other char anywhere in the inserted range rejects the
		// whole insertion.
		InputFilter filterSymbols = new InputFilter() {
			@Override
			public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
				charLoop: for (int i = start; i < end; i++) {
					// Rebuilt for each char. The inner loop checks exactly 22 entries, so adding
					// entries means changing that bound too.
					int[] cSymbols = {0x20A9, 0xA5, 0xA3, 0xd7, 0xf7, 0xB0, 0x2022, 0x25CB, 0x25CF, 0x25A1,
							0x25A0, 0x2664, 0x2661, 0x2662, 0x2667, 0x2606, 0x25AA, 0xA4, 0x300A, 0x300B, 0xa1, 0xbf};
					char c = source.charAt(i);
					if (!Character.isLetterOrDigit(source.charAt(i))
							&& !Character.toString(source.charAt(i)).equals(" ")
							&& !Character.toString(source.charAt(i)).equals(".")
							&& !Character.toString(source.charAt(i)).equals(",")
							&& !Character.toString(source.charAt(i)).equals("\n")
							&& !Character.toString(source.charAt(i)).equals("\r")) {
						if (20 < c && c < 127) {
							continue;
						} else {
							for (int j = 0; j < 22; j++) {
								if (cSymbols[j] == c) {
									// Jumps to the next source char once a listed symbol matches.
									continue charLoop;
								}
							}


							// Returning "" throws away the whole inserted range, including the
							// valid chars typed or pasted with it.
							return "";
						}
					}
				}
				// null keeps the source exactly as typed.
				return null;
			}
		};


		m_editText = (EditText) findViewById(R.id.editText);
		// setFilters replaces any filters set in the layout. filterInputCheck is not added here.
		m_editText.setFilters(new InputFilter[] {filterSymbols});
		if(!isEnable) {
			m_editText.setEnabled(false);
		}
		
		// Relies on mCurFont having been chosen by TaskFontListLoad before InitView runs.
		applyFont();

		if(!isTitle) {
			// Opens the font list marked with the current font's name. After a change, a font with
			// islocal 10 is downloaded first, and any other font is applied at once. Setting the
			// dismiss listener after show() still works, since dismissal comes later.
			m_txtFont.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					SelPhotoBookFontDialog dlg = new SelPhotoBookFontDialog(m_context, mFontTotalInfos, mCurFont.name);		
					dlg.show();
					dlg.setOnDismissListener(new OnDismissListener() {
						@Override
						public void onDismiss(DialogInterface dialog) {
							SelPhotoBookFontDialog dlg = ((SelPhotoBookFontDialog)dialog);				
							if(dlg.mIsDirty) {
								FontInfo info = dlg.mCurSelFont;
								//다운로드 해야 하는 경우
								if(dlg.mCurSelFont.islocal == 10) {
									TaskFontDownload task = new TaskFontDownload();
									task.fontInfo = info;
									task.execute();
								}
								else {
									mCurFont = info;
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
					// Offers the same 9 to 30 range that the plus and minus buttons clamp to.
					SelPhotoBookFontSizeDialog dlg = new SelPhotoBookFontSizeDialog(m_context, 9, 30, mFontSize);		
					dlg.show();
					dlg.setOnDismissListener(new OnDismissListener() {
						@Override
						public void onDismiss(DialogInterface dialog) {
							SelPhotoBookFontSizeDialog dlg = ((SelPhotoBookFontSizeDialog)dialog);				
							if(dlg.mIsDirty) {
								mFontSize = dlg.mSelSize;
								m_txtFontSize.setText("" + mFontSize);
								m_editText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, mFontSize);
							}
						}
					});
				}
			});
		}
		
		// setText also runs the input filter, so a preloaded text with any rejected char is
		// dropped entirely.
		if(m_strTitle != null && !m_strTitle.equals("")) {
			m_editText.setText(m_strTitle);
		}
		
		m_txtFontSize.setText("" + mFontSize);

		// Highlights only the active alignment button. The other buttons keep their layout
		// backgrounds.
		if(mTextAlign == 0) {
			m_editText.setGravity(Gravity.CENTER);
			findViewById(R.id.centerAlign).setBackground(getResources().getDrawable(R.drawable.center_align_d));
		} else if (mTextAlign == 1) {
			m_editText.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
			findViewById(R.id.leftAlign).setBackground(getResources().getDrawable(R.drawable.left_align_d));
		} else {
			m_editText.setGravity(Gravity.RIGHT | Gravity.CENTER_VERTICAL);
			findViewById(R.id.rightAlign).setBackground(getResources().getDrawable(R.drawable.right_align_d));
		}

		// Highlights the active width button. A width outside 1 to 3 highlights none.
		if(width == 1) {
			findViewById(R.id.bigSize).setBackground(getResources().getDrawable(R.drawable.font_big_size_h));
		}else if(width == 2){
			findViewById(R.id.mediumSize).setBackground(getResources().getDrawable(R.drawable.font_medium_size_h));
		}else if(width == 3){
			findViewById(R.id.smallSize).setBackground(getResources().getDrawable(R.drawable.font_small_size_h));
		}

		// Color and size are applied after the font. applyFont has already given a white color its
		// gray background.
		m_editText.setTextColor(mFontColor);
		m_editText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, mFontSize);
		ivCurrentColor.setBackgroundColor(mFontColor);
	}
	
	/**
	 * Tries the asset "font/<path>.ttf" first. If that throws, it builds the typeface from the
	 * path, or from the file name in font_file, through GlobalFunction. If that also fails, it
	 * uses sans-serif. The m_editText null check happens only on the failure path.
	 */
	private void applyFont() {
		try {
			m_editText.setTypeface(Typeface.createFromAsset(getAssets(), "font/"+ mCurFont.path + ".ttf"));
		} catch (Exception e) {
			if(m_editText == null) {
				return;
			}
			try {
				String mFontName = mCurFont.path;
				if(mFontName.equals("")) {
					mFontName = Utils.getFileNameFromUrl(mCurFont.font_file);
				}
				m_editText.setTypeface(GlobalFunction.createFontTypeFace(mFontName + ".ttf", m_context));
			} catch (Exception e2) {
				m_editText.setTypeface(Typeface.SANS_SERIF);				
			}	
		}
		m_txtFont.setText(mCurFont.name);
		m_editText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, mFontSize);
		
		// Only white gets a gray background here. The color handlers reset the background for
		// other colors.
		if(mFontColor == Color.WHITE) {
			m_editText.setBackgroundColor(Color.GRAY);
		}
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			// The three width buttons act as one choice: the pressed one gets its highlighted
			// drawable and the other two get their plain ones.
			case R.id.bigSize:
				width = 1;
				findViewById(R.id.bigSize).setBackground(getResources().getDrawable(R.drawable.font_big_size_h));
				findViewById(R.id.mediumSize).setBackground(getResources().getDrawable(R.drawable.font_medium_size));
				findViewById(R.id.smallSize).setBackground(getResources().getDrawable(R.drawable.font_small_size));
				break;

			case R.id.mediumSize:
				width = 2;
				findViewById(R.id.mediumSize).setBackground(getResources().getDrawable(R.drawable.font_medium_size_h));
				findViewById(R.id.bigSize).setBackground(getResources().getDrawable(R.drawable.font_big_size));
				findViewById(R.id.smallSize).setBackground(getResources().getDrawable(R.drawable.font_small_size));
				break;

			case R.id.smallSize:
				width = 3;
				findViewById(R.id.smallSize).setBackground(getResources().getDrawable(R.drawable.font_small_size_h));
				findViewById(R.id.mediumSize).setBackground(getResources().getDrawable(R.drawable.font_medium_size));
				findViewById(R.id.bigSize).setBackground(getResources().getDrawable(R.drawable.font_big_size));
				break;

		// The alignment buttons set mTextAlign to the value InitView reads back and update the
		// field's gravity right away.
		case R.id.centerAlign:
			mTextAlign = 0;
			m_editText.setGravity(Gravity.CENTER);
			findViewById(R.id.centerAlign).setBackground(getResources().getDrawable(R.drawable.center_align_d));
			findViewById(R.id.leftAlign).setBackground(getResources().getDrawable(R.drawable.left_align));
			findViewById(R.id.rightAlign).setBackground(getResources().getDrawable(R.drawable.right_align));
			break;
		case R.id.leftAlign:
			mTextAlign = 1;
			m_editText.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
			findViewById(R.id.leftAlign).setBackground(getResources().getDrawable(R.drawable.left_align_d));
			findViewById(R.id.centerAlign).setBackground(getResources().getDrawable(R.drawable.center_align));
			findViewById(R.id.rightAlign).setBackground(getResources().getDrawable(R.drawable.right_align));
			break;			
		case R.id.rightAlign:
			mTextAlign = 2;
			m_editText.setGravity(Gravity.RIGHT | Gravity.CENTER_VERTICAL);
			findViewById(R.id.rightAlign).setBackground(getResources().getDrawable(R.drawable.right_align_d));
			findViewById(R.id.leftAlign).setBackground(getResources().getDrawable(R.drawable.left_align));
			findViewById(R.id.centerAlign).setBackground(getResources().getDrawable(R.drawable.center_align));
			break;
		// White text gets a gray background so it stays readable. Every other preset restores the
		// textfield drawable.
		case R.id.ivTextColor1:
			mFontColor = Color.WHITE;
			m_editText.setTextColor(Color.WHITE);
			ivCurrentColor.setBackgroundColor(Color.WHITE);
			m_editText.setBackgroundColor(Color.GRAY);
			break;
		case R.id.ivTextColor2:
			mFontColor = Color.BLACK;
			m_editText.setTextColor(Color.BLACK);
			ivCurrentColor.setBackgroundColor(Color.BLACK);
			m_editText.setBackgroundResource(R.drawable.textfield);
			break;
		case R.id.ivTextColor3:
			// The presets are full-alpha ARGB values, stored in mFontColor and returned as
			// "color".
			mFontColor = 0xFFC00000;
			m_editText.setTextColor(0xFFC00000);
			ivCurrentColor.setBackgroundColor(0xFFC00000);
			m_editText.setBackgroundResource(R.drawable.textfield);
			break;
		case R.id.ivTextColor4:
			mFontColor = 0xFFFF0000;
			m_editText.setTextColor(0xFFFF0000);
			ivCurrentColor.setBackgroundColor(0xFFFF0000);
			m_editText.setBackgroundResource(R.drawable.textfield);
			break;
		case R.id.ivTextColor5:
			mFontColor = 0xFFFFC000;
			m_editText.setTextColor(0xFFFFC000);
			ivCurrentColor.setBackgroundColor(0xFFFFC000);
			m_editText.setBackgroundResource(R.drawable.textfield);
			break;
		case R.id.ivTextColor6:
			mFontColor = 0xFFFFFF00;
			m_editText.setTextColor(0xFFFFFF00);
			ivCurrentColor.setBackgroundColor(0xFFFFFF00);
			m_editText.setBackgroundResource(R.drawable.textfield);
			break;
		case R.id.ivTextColor7:
			mFontColor = 0xFF92D050;
			m_editText.setTextColor(0xFF92D050);
			ivCurrentColor.setBackgroundColor(0xFF92D050);
			m_editText.setBackgroundResource(R.drawable.textfield);
			break;
		case R.id.ivTextColor8:
			mFontColor = 0xFF00B050;
			m_editText.setTextColor(0xFF00B050);
			ivCurrentColor.setBackgroundColor(0xFF00B050);
			m_editText.setBackgroundResource(R.drawable.textfield);
			break;
		case R.id.ivTextColor9:
			mFontColor = 0xFF00B0F0;
			m_editText.setTextColor(0xFF00B0F0);
			ivCurrentColor.setBackgroundColor(0xFF00B0F0);
			m_editText.setBackgroundResource(R.drawable.textfield);
			break;
		case R.id.ivTextColor10:
			mFontColor = 0xFF0070C0;
			m_editText.setTextColor(0xFF0070C0);
			ivCurrentColor.setBackgroundColor(0xFF0070C0);
			m_editText.setBackgroundResource(R.drawable.textfield);
			break;
		case R.id.ivTextColor11:
			mFontColor = 0xFF002060;
			m_editText.setTextColor(0xFF002060);
			ivCurrentColor.setBackgroundColor(0xFF002060);
			m_editText.setBackgroundResource(R.drawable.textfield);
			break;
		case R.id.ivTextColor12:
			mFontColor = 0xFF7030A0;
			m_editText.setTextColor(0xFF7030A0);
			ivCurrentColor.setBackgroundColor(0xFF7030A0);
			m_editText.setBackgroundResource(R.drawable.textfield);
			break;
		// Opens the custom color picker without an alpha slider.
		case R.id.ivTextColor13:
			openDialog(false);
			break;
		// Stops at 9: from 10, two presses give 9 and then 9 again.
		case R.id.sizeMinus:
			mFontSize--;
			if(mFontSize < 9) {
				mFontSize = 9;
			}
			m_txtFontSize.setText("" + mFontSize);
			m_editText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, mFontSize);
			break;
			
		// Stops at 30: from 30, a press gives 31, which is clamped back to 30.
		case R.id.sizePlus:
			mFontSize++;
			if(mFontSize > 30) {
				mFontSize = 30;
			}
			m_txtFontSize.setText("" + mFontSize);
			m_editText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, mFontSize);
			break;
		default:
			break;

		}
		
	}
	/**
	 * Shows a loading dialog that cannot be cancelled while the fonts are merged off the main
	 * thread. It then chooses the starting font and builds the screen.
	 */
	private class TaskFontListLoad extends AsyncTask<Void, Void, Void> {

		LoadingDialog loadingDlg;

		@Override
		public void onPreExecute() {
			loadingDlg = new LoadingDialog(InputTextLandActivity.this);
			loadingDlg.setCancelable(false);
			loadingDlg.show();
		}
	
		@Override
		public void onPostExecute(Void result) {
			try {
				// The dialog is dismissed before the cancellation check, so it never stays open.
				if(loadingDlg.isShowing()) {
					loadingDlg.dismiss();
				}
	
				if (isCancelled()) {
					return;
				}
				
				//폰트 설정하기
				for (FontInfo searchFontInfo : mFontTotalInfos) {
					if(searchFontInfo.path.equals(mFontName) || Utils.getFileNameFromUrl(searchFontInfo.font_file).equals(mFontName)) {
						mCurFont = searchFontInfo;
						break;
					}
				}
				if(mCurFont == null) {
					// Expects at least one local font row to serve as the fallback.
					mCurFont = mFontLocalInfos.get(0);
				}
				
				InitView();	
	
			} catch (IllegalArgumentException e) {
				e.printStackTrace();
			} catch (OutOfMemoryError e) {
				e.printStackTrace();
			}
		}
	
		@Override
		protected Void doInBackground(Void... params) {
			FontServerXML fontServerXML = new FontServerXML(m_context);		
			ArrayList<FontInfo> mServerFontInfos = fontServerXML.mServerFontInfos;
	
			FontDbAdapter    m_DbHelper1 = new FontDbAdapter(m_context);           
			m_DbHelper1.open();
			// Opens the database, runs one query and closes it right away. The second adapter
			// below does the same.
			mFontLocalInfos = m_DbHelper1.getLocalFontList();		
			m_DbHelper1.close();
	
			//로컬에서 검색하는 경우
			for (FontInfo fontInfo : mFontLocalInfos) {
				for (FontInfo fontServerInfo : mServerFontInfos) {
					//서버에서 같은 아이디가 있거나 이름이 같은 경우
					if(fontInfo.id == fontServerInfo.id || fontInfo.name.equals(fontServerInfo.name)) {
						if(fontInfo.version < fontServerInfo.version) { //로컬 버전보다 서버 버전이 높은 경우(다운로드 필요함)
							fontServerInfo.status = 1;
							// Reassigning the loop variable changes only what is added to
							// mFontTotalInfos. mFontLocalInfos keeps the local entry.
							fontInfo = fontServerInfo;
						}
						break;
					}
				}
	
				fontInfo.islocal = 2;		
				// Fonts whose path is "arial" are left out of the list in both of the first two
				// passes.
				if(!fontInfo.path.equals("arial")) {
					mFontTotalInfos.add(fontInfo);
				}
			}
	
			//서버에서 로컬에서 검색된 것을 빼고 나머지 것을 추가함
			for (FontInfo fontServerInfo : mServerFontInfos) {
				boolean isSearch = false;
				for (FontInfo fontInfo : mFontTotalInfos) {
					if(fontInfo.id == fontServerInfo.id || fontInfo.name.equals(fontServerInfo.name)) {
						isSearch = true;
						break;
					}
				}
				//로컬에서 없는 경우
				if(!isSearch) {
					fontServerInfo.islocal = 2;
					fontServerInfo.status = 3;
					if(!fontServerInfo.path.equals("arial")) {
						mFontTotalInfos.add(fontServerInfo);
					}
				}
			}
			
			FontServerNewXML fontServerNewXml = new FontServerNewXML(InputTextLandActivity.this.m_context);
			ArrayList<FontInfo> mServerFontInfo = fontServerNewXml.mServerFontInfos;
			
			FontDbNewAdapter    m_DbHelper2 = new FontDbNewAdapter(InputTextLandActivity.this.m_context);           
			m_DbHelper2.open();
			ArrayList<FontInfo> localFontList = m_DbHelper2.getLocalFontList();		
			m_DbHelper2.close();
			
			// Every entry of the second catalog is added, with no check against the first two
			// passes. A match by code counts only when the local version is at least the server
			// version.
			for(FontInfo serverFontInfo : mServerFontInfo) {
				boolean isSearch1 = false;
				for(FontInfo localFontInfo : localFontList) {
					if(serverFontInfo.code.equals(localFontInfo.code)) {
						if(localFontInfo.version >= serverFontInfo.version) {
							isSearch1 = true;
							break;
						}
					}
				}
				
				// A font already downloaded at the server's version is listed without a new
				// download.
				serverFontInfo.islocal = isSearch1 ? 2 : 10;
				mFontTotalInfos.add(serverFontInfo);
			}
			
			return null;
		}
	}
	/**
	 * fontInfo must be set before execute. mFailed, set in the background, decides on the main
	 * thread whether the font is applied.
	 */
	private class TaskFontDownload extends AsyncTask<Void, Integer, Void> {
		FontInfo fontInfo;
		LoadingDialog loadingDlg;
		boolean mFailed = false;

		@Override
		public void onPreExecute() {
			loadingDlg = new LoadingDialog(InputTextLandActivity.this);
			loadingDlg.setCancelable(false);
			loadingDlg.show();
		}

		@Override
		protected Void doInBackground(Void... params) {

			//서버에 있는 폰트 다운받기
			String fontUrlPath = String.format("%s%s", Utils.getServer(InputTextLandActivity.this), fontInfo.font_file);
			String fontFileName = Utils.getFileNameWithExtFromUrl(fontInfo.font_file);
			String localFontPath = String.format("%s/%s", GlobalConst.FONT_DOWNLOAD_DIR, fontFileName);

			Utils.downloadFile(fontUrlPath, localFontPath);

			File fontFile = new File(localFontPath);
			// When no .ttf arrives, the same URL is fetched again into a .zip name. That archive
			// is unpacked into a folder named after the font file. An unzip failure is logged
			// and the download counts as failed.
			if(!fontFile.exists()) { //폰트가 다운로드 되지 않았으면 zip파일로 받기
				// replaceAll reads ".ttf" as a regex, where the dot matches any char, so "abc.ttf"
				// becomes "abc.zip".
				fontFileName = fontFileName.replaceAll(".ttf", ".zip");			
				localFontPath = String.format("%s/%s", GlobalConst.FONT_DOWNLOAD_DIR, fontFileName);

				Utils.downloadFile(fontUrlPath, localFontPath);

				fontFile = new File(localFontPath);
				if(fontFile.exists()) { //zip이 다운로드된 경우 압축풀기
					fontFileName = Utils.getFileNameWithExtFromUrl(fontInfo.font_file);
					File unzipDestinationFolder = new File(String.format("%s/%s", GlobalConst.FONT_DOWNLOAD_DIR, fontFileName));
					try {
						GlobalFunction.unzip(fontFile, unzipDestinationFolder);
					} catch (Exception e) {
						e.printStackTrace();
						mFailed = true;
					}
				} else {
					mFailed = true;
				}
			}

			//서버에 있는 폰트 이미지 받기
			String fontImageUrlPath = String.format("%s%s", Utils.getServer(InputTextLandActivity.this), fontInfo.img_file);
			String fontImageFileName = Utils.getFileNameWithExtFromUrl(fontInfo.img_file);

			String localFontImagePath = String.format("%s/%s", GlobalConst.FONT_DOWNLOAD_DIR, fontImageFileName);

			Utils.downloadImage_with_Get(fontImageUrlPath, localFontImagePath);

			return null;
		}

		@Override
		protected void onProgressUpdate(Integer... progress) {
		}


		@Override
		public void onPostExecute(Void result) {
			loadingDlg.dismiss();

			// On failure, mCurFont and the screen stay as they were.
			if (mFailed) {
				Toast.makeText(InputTextLandActivity.this, "폰트 다운로드에 실패했습니다.", Toast.LENGTH_SHORT).show();
				return;
			}

			// Records the downloaded font in FontDbNewAdapter. The in-memory fontInfo keeps
			// islocal 10.
			if(fontInfo.islocal == 10) {
				FontDbNewAdapter fontDb = new FontDbNewAdapter(InputTextLandActivity.this);
				fontDb.open();
				fontDb.UpdateFontInfo(fontInfo);
				fontDb.close();
			}

			// mCurFont changes even if the task was cancelled, but then the font is not applied to
			// the field.
			mCurFont = fontInfo;
			if (isCancelled()) {
				return;
			}

			applyFont();
		}
	}
	/**
	 * Starts the picker at the current color. OK applies the new color and picks the gray or
	 * textfield background, and cancel changes nothing.
	 */
	void openDialog(boolean supportsAlpha) {

		AmbilWarnaDialog dialog = new AmbilWarnaDialog(this, mFontColor, supportsAlpha, new OnAmbilWarnaListener() {
			@Override
			public void onCancel(AmbilWarnaDialog dialog) {

			}

			@Override
			public void onOk(AmbilWarnaDialog dialog, int color) {
				mFontColor = color;
				m_editText.setTextColor(mFontColor);
				ivCurrentColor.setBackgroundColor(mFontColor);
				if(mFontColor == Color.WHITE) {
					m_editText.setBackgroundColor(Color.GRAY);
				}
				else {
					m_editText.setBackgroundResource(R.drawable.textfield);
				}
			}
		});
		dialog.show();
		
	}
	/**
	 * filterInputCheck compares each typed char against every entry in this array.
	 */
	int[] emoticonCodes = new int[]{8265, 8596, 8597, 8598, 8599, 8600, 8601, 8617, 8986, 8987, 9193, 9194, 9195,
			9196, 9200, 9203, 9643, 9654, 9664, 9786, 9827, 9830, 9824, 9978, 10006, 10035, 10036, 10069, 10133,
			10134, 10135, 10145, 10160, 10548, 10549, 11013, 11014, 11015, 11035, 12336, 12951, 55356, 55357};

	// 이모티콘 문자가 입력되면 경고를 띄우고 입력을 막음
	public InputFilter filterInputCheck = new InputFilter() {
	
		// Rejects the whole insertion and shows an alert if any char is in 9800 to 9811 or in
		// emoticonCodes. Otherwise it returns null, which keeps the text.
		@Override
		public CharSequence filter(CharSequence source, int start, int end,
				Spanned dest, int dstart, int dend) {
			
			// Accepts an empty insertion, such as a deletion. If source is not a String this test
			// is false, but the loop finds no chars and null is still returned.
			if(source.equals("")){
				return null;
			}
			
			boolean check = true;
			
			for (int i = 0; i < source.length(); i++) {
				
				char key = source.charAt(i);
				
				if(key>=9800 && key<=9811){
					check = false;
				}
				
				for (int j = 0; j < emoticonCodes.length; j++) {
					if(key==emoticonCodes[j]){
						check = false;
					}
				}
				
				// The scan stops at the first blocked char, since one is enough to reject the
				// whole insertion.
				if(!check){
					break;
				}
			}
			
			if(!check){
				ShowAlertDialog("이모티콘 문자는 사용하실수 없습니다.");
				return "";
			}else{
				return null;
			}
			
		}
	};
}
