/*
 * Hosts a dialog-styled screen for editing one text entry: its text plus font, size, alignment,
 * color and a 1–3 width choice, all seeded from the launching Intent's extras. onCreate reads the
 * extras, wires the buttons and starts TaskFontListLoad. That task merges fonts from two local
 * databases and two server lists into mFontTotalInfos, picks mCurFont, and only then calls
 * InitView to set up the EditText. Picking a font whose islocal is 10 runs TaskFontDownload before
 * the font is applied. Apply validates the text in title or maker mode and returns every setting
 * with RESULT_OK; Cancel returns the raw text and idx with RESULT_CANCELED.
 */
package fenralix.app.general;

import android.content.Context;
import android.content.DialogInterface;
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
import android.view.Window;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;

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

/**
 * Its onClick handles the color swatches, size steppers, alignment buttons and width buttons. It
 * is registered on them only when the screen is not in title mode.
 */
public class InputTextPortraitActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Text shown on open, from the "strText" extra. Apply overwrites it with the trimmed text
     * before validating it and returning it as "title".
     */
    public String m_strTitle = "";//문구내용
    public FontInfo mCurFont = null;
    EditText m_editText;
    TextView m_txtFont;
    TextView m_txtFontSize;
    Context m_context;
    /**
     * Maximum character count: 25 in title mode, 10 in maker mode, and left at 0 otherwise, where
     * Apply does no length check.
     */
    int m_maxInputSize = 0;// 입력할수 있는 글자크기
    /**
     * Filled on the background thread by TaskFontListLoad, then read on the UI thread when the
     * font-selection dialog opens. It is only complete once onPostExecute has run.
     */
    ArrayList<FontInfo> mFontTotalInfos = new ArrayList<FontInfo>();
    /**
     * Local fonts from FontDbAdapter, sorted by id. Its first entry is the fallback font when
     * nothing in mFontTotalInfos matches mFontName.
     */
    ArrayList<FontInfo> mFontLocalInfos;
    /**
     * Matched against each font's path or the file name taken from its font_file. It is usually
     * replaced by the "strFont" extra.
     */
    String mFontName = "나눔고딕";
    int mFontSize = 14;
    /**
     * 0 = center, 1 = left, 2 = right. The same codes drive the initial gravity in InitView and
     * the "align" result extra.
     */
    int mTextAlign = 0;
    int mFontColor = 0xFF000000;
    /**
     * Passed through unchanged into both the OK and the cancel result, so the caller can tell
     * which entry was edited.
     */
    int idx;
    boolean isEnable = true;
    boolean isTitle = false;
    boolean isMaker = false;
    boolean isEnter = false;
    boolean isWidth = false;
    /**
     * 1 = big, 2 = medium, 3 = small, as set by the three size buttons and returned as the "width"
     * extra.
     */
    int width=1;
    /**
     * Code units that filterInputCheck compares one by one against every character of an
     * insertion; a match with any entry rejects the insertion.
     */
    int[] emoticonCodes = new int[]{8265, 8596, 8597, 8598, 8599, 8600, 8601, 8617, 8986, 8987, 9193, 9194, 9195, 9196, 9200, 9203, 9643, 9654, 9664, 9786, 9827, 9830, 9824, 9978, 10006, 10035, 10036, 10069, 10133, 10134, 10135, 10145, 10160, 10548, 10549, 11013, 11014, 11015, 11035, 12336, 12951, 55356, 55357};

    // rejects input containing zodiac symbols or any of the emoticon codes
    public InputFilter filterInputCheck = new InputFilter() {

        @Override
        public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
            if (source.equals("")) {
                return null;
            }
            boolean isValid = true;
            for (int i = 0; i < source.length(); i++) {
                char c = source.charAt(i);
                if (c >= '\u2648' && c <= '\u2653') {
                    isValid = false;
                }
                // Every code is compared for each character. The outer loop stops at the first
                // character found invalid, by the range check or by this list.
                for (int j = 0; j < emoticonCodes.length; j++) {
                    if (c == emoticonCodes[j]) {
                        isValid = false;
                    }
                }
                if (!isValid) {
                    break;
                }
            }
            // Returning "" discards the whole inserted text, not just the bad character, after an
            // alert is shown. Returning null keeps the insertion as typed.
            if (!isValid) {
                ShowAlertDialog("이모티콘 문자는 사용하실수 없습니다.");
                return "";
            }
            return null;
        }
    };

    ImageView ivCurrentColor;

    @SuppressWarnings("deprecation")
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);


        // requestWindowFeature has to come before setContentView, or Android throws. The window is
        // also kept from closing on touches outside it.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setFinishOnTouchOutside(false);
        setContentView(R.layout.activity_input_text2);

        if (getIntent().hasExtra("strText")) {

            m_strTitle = getIntent().getStringExtra("strText");
        }
        if (getIntent().hasExtra("strFont")) {

            mFontName = getIntent().getStringExtra("strFont");
        }
        // The default here is 10, so the field's initial 14 is never used. The value is later
        // clamped to 9..30 only when it is stepped with the plus and minus buttons.
        mFontSize = getIntent().getIntExtra("fontSize", 10);

        mTextAlign = getIntent().getIntExtra("textAlign", 0);
        mFontColor = getIntent().getIntExtra("fontColor", 0xFF000000);
        idx = getIntent().getIntExtra("idx", 0);
        isTitle = getIntent().getBooleanExtra("isTitle", false);
        isMaker = getIntent().getBooleanExtra("isMaker", false);
        isEnable = getIntent().getBooleanExtra("isEnable", true);
        isEnter = getIntent().getBooleanExtra("enter", false);
        // Without the "enter" extra, the input type carries no multi-line flag, so the field is
        // set up for single-line entry.
        if (isEnter == false) {
        	EditText editText = (EditText) findViewById(R.id.editText);
        	editText.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);
        }
        isWidth = getIntent().getBooleanExtra("isWidth", false);
        width = getIntent().getIntExtra("width", 1);
        // The big/medium/small width buttons are shown only when the caller asks for them with
        // "isWidth". The chosen width is returned either way.
        if(isWidth == true){
        	findViewById(R.id.layoutSize).setVisibility(View.VISIBLE);
        } else {
        	findViewById(R.id.layoutSize).setVisibility(View.GONE);
        }
        getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        getWindow().setGravity(Gravity.CENTER);

        m_txtFont = (TextView) findViewById(R.id.txtFontName);
        m_txtFont.setText("");
        m_txtFontSize = (TextView) findViewById(R.id.txtFontSize);
        ivCurrentColor = (ImageView) findViewById(R.id.ivCurrentColor);


        // Title and maker modes set the limit used by Apply and hide the font, size and color
        // toolbars. Only title mode also skips the listener wiring further down.
        if (isTitle) {
            ((TextView) findViewById(R.id.txtTitle)).setText("제목입력");
            ((TextView) findViewById(R.id.txtTitle1)).setText("(최대 25자/50byte 이내, 이모티콘 입력 불가)");
            m_maxInputSize = 25;
            ((LinearLayout) findViewById(R.id.layoutEditTool1)).setVisibility(View.GONE);
            ((LinearLayout) findViewById(R.id.layoutEditTool2)).setVisibility(View.GONE);
            ((LinearLayout) findViewById(R.id.layoutColorTool1)).setVisibility(View.GONE);
            ((LinearLayout) findViewById(R.id.layoutColorTool2)).setVisibility(View.GONE);
        } else if (isMaker) {
            ((TextView) findViewById(R.id.txtTitle)).setText("지은이입력");
            ((TextView) findViewById(R.id.txtTitle1)).setText("(최대 10자/20byte 이내, 이모티콘 입력 불가)");
            m_maxInputSize = 10;
            ((LinearLayout) findViewById(R.id.layoutEditTool1)).setVisibility(View.GONE);
            ((LinearLayout) findViewById(R.id.layoutEditTool2)).setVisibility(View.GONE);
            ((LinearLayout) findViewById(R.id.layoutColorTool1)).setVisibility(View.GONE);
            ((LinearLayout) findViewById(R.id.layoutColorTool2)).setVisibility(View.GONE);
        }

        // Clears only the text. Font, size, color and alignment stay as they are.
        findViewById(R.id.btnInit).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                m_editText.setText("");
            }
        });
        findViewById(R.id.btnApply).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // String.split drops trailing empty pieces, so trailing blank lines vanish. Each
                // line loses its trailing spaces, and the pieces are joined again with "\n". For
                // example, "Hi  \nYo \n\n" becomes "Hi\nYo".
                String[] temp = m_editText.getText().toString().split("\\n");
                String s = "";
                for (int i = 0; i < temp.length; i++) {
                    String str = trimEnd(temp[i]);
                    if (i < (temp.length - 1)) {
                        str += "\n";
                    }
                    s += str;
                }
                m_strTitle = s;

                // In title mode the whole text must consist only of ASCII letters and digits, the
                // listed punctuation, space, newline, and the Hangul ranges U+3130–U+318F and
                // U+AC00–U+D7AF. Any other character shows a toast and keeps the screen open.
                if (isTitle) {
                    Boolean isMatch = m_strTitle.matches("^[a-zA-Z0-9!@#$%^&*(_\\-)=+,.<>/?`~;:' \"\\u3130-\\u318F\\uAC00-\\uD7AF\\n]*$");

                    if (isMatch == false) {
                        Toast.makeText(m_context, "한글, 영어, 숫자를 제외한 외국어, 특수문자는 입력이 불가능합니다.", Toast.LENGTH_SHORT).show();
                        return;
                    }
                    String[] aa = m_strTitle.split("\n");
                    // The length includes newline characters. "가나다\n라마" counts as 6 against the
                    // limit. Splitting at "\n" then rejects three or more lines.
                    if (m_strTitle.length() > m_maxInputSize) {
                        new AlertDlg(m_context, "최대 한글 25자/50byte 까지\n입력 가능합니다.").show();

                        return;
                    } else if (aa.length > 2) {
                        new AlertDlg(m_context, "제목은 2줄이상 입력할수 없습니다.").show();
                        return;
                    }
                } else if (isMaker) {
                    String[] aa = m_strTitle.split("\n");
                    if (m_strTitle.length() > m_maxInputSize) {
                        new AlertDlg(m_context, "최대 한글 10자/20byte 까지\n입력 가능합니다.").show();

                        return;
                    } else if (aa.length > 2) {
                        new AlertDlg(m_context, "지은이는 2줄이상 입력할수 없습니다.").show();
                        return;
                    }

                }
                // mCurFont is set by TaskFontListLoad before InitView runs. The caller receives
                // the text, size, alignment, color, font, idx and width.
                Intent intent = new Intent();
                intent.putExtra("title", m_strTitle);
                intent.putExtra("size", mFontSize);
                intent.putExtra("align", mTextAlign);
                intent.putExtra("color", mFontColor);
                String font = mCurFont.path;
                // Fonts with an empty path are identified by the file name taken from font_file
                // instead. This is the same rule TaskFontListLoad uses when it matches mFontName.
                intent.putExtra("font", mCurFont.path.equals("") ? Utils.getFileNameFromUrl(mCurFont.font_file) : font);
                intent.putExtra("idx", idx);
                intent.putExtra("width", width);
                setResult(RESULT_OK, intent);
                finish();
                overridePendingTransition(0, 0);
            }
        });
        // The cancel result still carries the current, untrimmed text and idx. No font, size or
        // color is returned.
        findViewById(R.id.btnCancel).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                Intent intent = new Intent();
                intent.putExtra("title", m_editText.getText().toString());
                intent.putExtra("idx", idx);
                setResult(RESULT_CANCELED, intent);
                finish();
                overridePendingTransition(0, 0);
            }
        });

        // Maker mode hides these toolbars but still registers their listeners. Title mode
        // registers none.
        if (!isTitle) {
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

        // m_context has to be set before the task starts, because doInBackground builds the font
        // sources and adapters from it.
        m_context = this;

        // The EditText's filters, font and initial values are set only in InitView, which runs
        // from this task's onPostExecute.
        new TaskFontListLoad().execute();

    }

    /**
     * Scans from the last character backwards and cuts after the first character that is not a
     * space. Only ' ' is removed, not tabs or other whitespace.
     */
    public String trimEnd(String str) {
        // removes trailing spaces
        int len = str.length() - 1;
        // For "ab  ", len is 3; indexes 3 and 2 are spaces, index 1 is 'b', so it returns
        // substring(0, 2) = "ab". An empty string skips the loop and comes back as is.
        for (int i = len; i >= 0; i--)
            if (str.charAt(i) != ' ') {
                return str.substring(0, i + 1);
            }
        return str;
    }

    private void InitView() {
        // This filter replaces any filters the EditText had before; filterInputCheck is not part
        // of the array. Letters, digits, space, '.', ',' and newline always pass.
        InputFilter filterSymb = new InputFilter() {

            @Override
            public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {

                int[] codes = new int[]{8361, 165, 163, 215, 247, 176, 8226, 9675, 9679, 9633, 9632, 9828, 9825, 9826, 9831, 9734, 9642, 164, 12298, 12299, 161, 191};
                charLoop: for (int i = start; i < end; i++) {

                    char c = source.charAt(i);

                    // Any character outside that set is treated as a symbol and has to pass one of
                    // the two checks below, or the insertion is refused.
                    if (!Character.isLetterOrDigit(source.charAt(i)) && !Character.toString(source.charAt(i)).equals(" ") && !Character.toString(source.charAt(i)).equals(".") && !Character.toString(source.charAt(i)).equals(",") && !Character.toString(source.charAt(i)).equals("\n")) {

                        // A symbol passes if it is a char in 21..126 or one of the listed codes;
                        // the rest of the insertion is checked after it.
                        if (c > 20 && c < 127) {
                            continue;
                        }
                        // A symbol outside 21..126 passes only if it equals one of the listed
                        // codes. The labeled continue moves on to the next character of the
                        // insertion.
                        for (int j = 0; j < codes.length; j++) {


                            if (codes[j] == c ) {
                                continue charLoop;
                            }
                        }

                        // One disallowed symbol discards the entire inserted text, such as a whole
                        // paste, with no message.
                        return "";
                    }

                }


                return null;
            }
        };
        // m_editText stays null until this point. This is why applyFont guards against null.
        m_editText = (EditText) findViewById(R.id.editText);
        m_editText.setFilters(new InputFilter[]{filterSymb});
        if (!isEnable) {
            m_editText.setEnabled(false);
        }
        // mCurFont has already been chosen by onPostExecute, so the typeface and font label can be
        // set here.
        applyFont();
        if (!isTitle) {
            m_txtFont.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // The dialog opens on the merged list with the current font name selected.
                    // mIsDirty on dismiss tells whether a different choice was made.
                    SelPhotoBookFontDialog dlg = new SelPhotoBookFontDialog(m_context, mFontTotalInfos, mCurFont.name);
                    dlg.show();
                    dlg.setOnDismissListener(new DialogInterface.OnDismissListener() {

                        @Override
                        public void onDismiss(DialogInterface dialog) {
                            SelPhotoBookFontDialog tempDlg = (SelPhotoBookFontDialog) dialog;
                            if (tempDlg.mIsDirty) {
                                FontInfo curSelFont = tempDlg.mCurSelFont;
                                // A font with islocal 10 has no up-to-date local copy yet. It is
                                // downloaded first, and TaskFontDownload makes it current only if
                                // the download succeeds.
                                if (tempDlg.mCurSelFont.islocal == 10) {
                                    TaskFontDownload task = new TaskFontDownload();
                                    task.fontInfo = curSelFont;
                                    task.execute();
                                } else {
                                    mCurFont = curSelFont;
                                    applyFont();
                                }
                            }
                        }
                    });
                }
            });
            m_txtFontSize.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // The dialog offers 9..30, the same range the plus and minus buttons clamp to.
                    SelPhotoBookFontSizeDialog dlg = new SelPhotoBookFontSizeDialog(m_context, 9, 30, mFontSize);
                    dlg.show();
                    dlg.setOnDismissListener(new DialogInterface.OnDismissListener() {

                        @Override
                        public void onDismiss(DialogInterface dialog) {
                            SelPhotoBookFontSizeDialog tempDlg = (SelPhotoBookFontSizeDialog) dialog;
                            if (tempDlg.mIsDirty) {
                                mFontSize = tempDlg.mSelSize;
                                m_txtFontSize.setText("" + mFontSize);
                                m_editText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, mFontSize);
                            }
                        }
                    });
                }
            });
        }

        // A null or empty incoming text leaves the field empty rather than filling it in.
        if (m_strTitle != null && !m_strTitle.equals("")) {
            m_editText.setText(m_strTitle);
        }
        m_txtFontSize.setText("" + mFontSize);
        // Only the active alignment button gets its "_d" drawable here. The other two keep their
        // layout backgrounds until onClick resets them.
        if (mTextAlign == 0) {
            ((EditText) m_editText).setGravity(Gravity.CENTER);
            findViewById(R.id.centerAlign).setBackground(getResources().getDrawable(R.drawable.center_align_d));
        } else if (mTextAlign == 1) {
            ((EditText) m_editText).setGravity(Gravity.CENTER_VERTICAL | Gravity.LEFT);
            findViewById(R.id.leftAlign).setBackground(getResources().getDrawable(R.drawable.left_align_d));
        } else {
            ((EditText) m_editText).setGravity(Gravity.CENTER_VERTICAL | Gravity.RIGHT);
            findViewById(R.id.rightAlign).setBackground(getResources().getDrawable(R.drawable.right_align_d));
        }
        // Highlights the width button for the incoming value. A width outside 1..3 leaves all
        // three buttons unhighlighted.
        if(width == 1){
        	findViewById(R.id.bigSize).setBackground(getResources().getDrawable(R.drawable.font_big_size_h));
        } else if(width == 2){
        	findViewById(R.id.mediumSize).setBackground(getResources().getDrawable(R.drawable.font_medium_size_h));
        } else if(width == 3){
        	findViewById(R.id.smallSize).setBackground(getResources().getDrawable(R.drawable.font_small_size_h));
        }
        ((EditText) m_editText).setTextColor(mFontColor);
        ((EditText) m_editText).setTextSize(TypedValue.COMPLEX_UNIT_DIP, mFontSize);
        ivCurrentColor.setBackgroundColor(mFontColor);
    }

    /**
     * Builds mFontTotalInfos in three passes on a background thread behind a loading dialog that
     * cannot be cancelled. It then picks mCurFont and calls InitView on the UI thread.
     */
    private class TaskFontListLoad extends AsyncTask<Void, Void, Void> {
        LoadingDialog loadingDlg;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            loadingDlg = new LoadingDialog(InputTextPortraitActivity.this);
            loadingDlg.setCancelable(false);
            loadingDlg.show();
        }

        @Override

        protected void onPostExecute(Void result) {

            try {
                // The loader is dismissed before the cancel check, so a cancelled task still
                // closes it. A cancelled task skips InitView, which leaves the editor without its
                // filters or font.
                if (loadingDlg.isShowing()) {
                    loadingDlg.dismiss();
                }
                if (isCancelled()) {
                    return;
                }


                // The first font whose path, or file name from font_file, equals mFontName wins.
                // Local entries come first in the list, so they are matched first.
                Iterator<FontInfo> it = mFontTotalInfos.iterator();
                while (it.hasNext()) {
                    FontInfo fontInfo = it.next();
                    if (fontInfo.path.equals(mFontName) || Utils.getFileNameFromUrl(fontInfo.font_file).equals(mFontName)) {
                        mCurFont = fontInfo;
                        break;
                    }
                }
                // If nothing matches, the first local font by id is used. mFontLocalInfos is the
                // local list, not the merged one.
                if (mCurFont == null) {
                    mCurFont = mFontLocalInfos.get(0);
                }

                // An IllegalArgumentException or OutOfMemoryError raised in this block is only
                // printed. In that case InitView may not run, and the editor stays unconfigured.
                InitView();


            } catch (IllegalArgumentException e) {
                e.printStackTrace();
            } catch (OutOfMemoryError e) {
                e.printStackTrace();
            }

        }

        @Override
        protected Void doInBackground(Void... arg0) {
            // Pass 1 walks the local fonts in ascending id order. Pass 2 appends server fonts not
            // yet listed. Pass 3 adds every font from the second server list.
            FontServerXML serverXml = new FontServerXML(m_context);

            ArrayList<FontInfo> serverFonts = serverXml.mServerFontInfos;
            FontDbAdapter localDb = new FontDbAdapter(m_context);
            localDb.open();
            mFontLocalInfos = localDb.getLocalFontList();
            localDb.close();
            Collections.sort(mFontLocalInfos, new Comparator<FontInfo>() {
                // ascending by id
                public int compare(FontInfo st1, FontInfo st2) {
                    return (Integer.compare(st1.id, st2.id));
                }
            });
            Iterator<FontInfo> it = mFontLocalInfos.iterator();
            while (it.hasNext()) {
                FontInfo originFont = it.next();

                //============================
                // 검사1 폰트서버에 있는 로컬폰트인지
                // 0=로컬전용, 1=로컬이면서 새버젼, 2=로컬폰트
                //============================
                int nRet = 0;
                Iterator<FontInfo> it2 = serverFonts.iterator();
                while (it2.hasNext()) {
                    FontInfo serverFont = it2.next();
                    // A local font matches the first server font that has the same id or the same
                    // name. For local version 1 against server version 2, nRet becomes 1 and the
                    // server entry replaces it with status 1; for versions 2 and 2, the local
                    // entry is kept.
                    if (originFont.id == serverFont.id || originFont.name.equals(serverFont.name)) {
                        nRet = originFont.version < serverFont.version ? 1 : 2;
                        if (nRet == 1) {
                            originFont = serverFont;
                            originFont.status = 1;

                        }
                        break;
                    }
                }

                // Whichever object was kept, local or the newer server one, is marked islocal 2.
                // Fonts whose path is "arial" are left out of the merged list.
                originFont.islocal = 2;
                if (!originFont.path.equals("arial")) {
                    mFontTotalInfos.add(originFont);
                }
            }

            //============================
            // 검사2 위에있는 폰트와 이름이 같은 서버폰트가 있는지
            //============================
            Iterator<FontInfo> it2 = serverFonts.iterator();
            // A server font counts as new only if no entry already in the merged list shares its
            // id or name, so fonts listed in pass 1 are not added again.
            while (it2.hasNext()) {
                FontInfo serverFont = it2.next();
                boolean isNew = true;
                Iterator<FontInfo> totalIter = mFontTotalInfos.iterator();
                while (totalIter.hasNext()) {
                    FontInfo totalFont = totalIter.next();

                    if (totalFont.id == serverFont.id || totalFont.name.equals(serverFont.name)) {
                        isNew = false;
                        break;
                    }
                }
                // New server fonts get islocal 2 and status 3. The same "arial" path exclusion
                // applies.
                if (isNew) {
                    serverFont.islocal = 2;
                    serverFont.status = 3;
                    if (!serverFont.path.equals("arial")) {
                        mFontTotalInfos.add(serverFont);
                    }
                }
            }

            // The second source is compared by code, not id or name, against FontDbNewAdapter's
            // records instead of FontDbAdapter's.
            serverFonts = (new FontServerNewXML(m_context)).mServerFontInfos;


            FontDbNewAdapter localDb2 = new FontDbNewAdapter(m_context);
            localDb2.open();
            ArrayList<FontInfo> localFontList = localDb2.getLocalFontList();
            localDb2.close();

            it = serverFonts.iterator();
            while (it.hasNext()) {
                FontInfo serverFont = it.next();
                int nRet = 0;
                Iterator<FontInfo> localIter = localFontList.iterator();
                while (localIter.hasNext()) {
                    FontInfo localFont = localIter.next();
                    // A server entry already downloaded at the server's version is listed without
                    // a new download. Otherwise it is added with islocal 10.
                    if (serverFont.code.equals(localFont.code) && localFont.version >= serverFont.version) {
                        nRet = 1;
                        break;
                    }
                }
                serverFont.islocal = nRet == 0 ? 10 : 2;
                // Every entry of this second server list is appended, after the entries from
                // passes 1 and 2.
                mFontTotalInfos.add(serverFont);
            }


            return null;
        }
    }

    /**
     * Downloads the font file and its thumbnail for the font picked in the dialog. It stores the
     * font in FontDbNewAdapter and applies it if nothing failed.
     */
    private class TaskFontDownload extends AsyncTask<Void, Integer, Void> {
        LoadingDialog loadingDlg;
        FontInfo fontInfo;
        boolean unzipFailed = false;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            loadingDlg = new LoadingDialog(InputTextPortraitActivity.this);
            loadingDlg.setCancelable(false);
            loadingDlg.show();
        }

        @Override
        protected Void doInBackground(Void... arg0) {
            // The URL is the server base joined with font_file. The target is FONT_DOWNLOAD_DIR
            // plus the file name and extension taken from font_file.
            String fontUrl = String.format("%s%s", Utils.getServer(m_context), fontInfo.font_file);
            String fontFileName = Utils.getFileNameWithExtFromUrl(fontInfo.font_file);
            String strFontPathName = String.format("%s/%s", GlobalConst.FONT_DOWNLOAD_DIR, fontFileName);
            Utils.downloadFile(fontUrl, strFontPathName);
            File fontFile = new File(strFontPathName);
            // When no file arrived under the .ttf name, the same URL is fetched again under a .zip
            // name and unzipped to the .ttf path. When neither arrives, or the unzip fails, the
            // download counts as failed.
            if (!fontFile.exists()) {
                fontFileName = fontFileName.replaceAll(".ttf", ".zip");
                String strZipPathName = String.format("%s/%s", GlobalConst.FONT_DOWNLOAD_DIR, fontFileName);
                Utils.downloadFile(fontUrl, strZipPathName);
                File fontZipFile = new File(strZipPathName);
                if (fontZipFile.exists()) {
                    String strUnzipPathName = String.format("%s/%s", GlobalConst.FONT_DOWNLOAD_DIR, Utils.getFileNameWithExtFromUrl(fontInfo.font_file));
                    File unzipPath = new File(strUnzipPathName);

                    try {
                        GlobalFunction.unzip(fontZipFile, unzipPath);
                    } catch (Exception e) {
                        e.printStackTrace();
                        unzipFailed = true;
                    }

                } else {
                    unzipFailed = true;
                }
            }

            // thumbnail
            String imgURL = String.format("%s%s", Utils.getServer(m_context), fontInfo.img_file);
            String thumnfileName = Utils.getFileNameWithExtFromUrl(fontInfo.img_file);
            String strfontDownloadPathName = String.format("%s/%s", GlobalConst.FONT_DOWNLOAD_DIR, thumnfileName);
            // The thumbnail is fetched even when the font download or unzip failed. Its result is
            // not checked.
            Utils.downloadImage_with_Get(imgURL, strfontDownloadPathName);

            return null;
        }

        @Override
        protected void onProgressUpdate(Integer... progress) {

        }

        @Override
        protected void onPostExecute(Void result) {
            // When the font failed, the loader is closed and mCurFont and the database stay
            // unchanged.
            loadingDlg.dismiss();
            if (unzipFailed) {
                return;
            }
            // The font dialog starts this task only for fonts with islocal 10, so a successful
            // download is always recorded in FontDbNewAdapter here.
            if (fontInfo.islocal == 10) {
                FontDbNewAdapter localDb = new FontDbNewAdapter(InputTextPortraitActivity.this);
                localDb.open();
                localDb.UpdateFontInfo(fontInfo);
                localDb.close();
            }

            // mCurFont changes before the cancel check, so a cancelled task still switches the
            // font Apply returns, even though the typeface is not reapplied.
            mCurFont = fontInfo;
            if (isCancelled()) {
                return;
            }
            applyFont();

        }
    }

    /**
     * Tries three sources in order: the bundled asset "font/<path>.ttf", then a typeface loaded
     * through GlobalFunction by path or font_file name, then SANS_SERIF. After that it refreshes
     * the font label, text size and white-text background.
     */
    private void applyFont() {
        try {
            m_editText.setTypeface(Typeface.createFromAsset(getAssets(), "font/" + mCurFont.path + ".ttf"));
        } catch (Exception e1) {
            // Before InitView, m_editText is null, so the first setTypeface fails here and the
            // method returns without touching the views.
            if (m_editText == null)
                return;
            try {
                String font = mCurFont.path;
                // Same naming rule as the "font" result extra: an empty path falls back to the
                // file name taken from font_file.
                font = font.equals("") ? Utils.getFileNameFromUrl(mCurFont.font_file) : font;
                Typeface tf = GlobalFunction.createFontTypeFace(font + ".ttf", m_context);
                m_editText.setTypeface(tf);
            } catch (Exception e) {

                m_editText.setTypeface(Typeface.SANS_SERIF);
            }

        }

        m_txtFont.setText(mCurFont.name);
        m_editText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, mFontSize);
        // Only white text switches the background to gray. Other colors keep whatever background
        // the field already has.
        if (mFontColor == Color.WHITE) {
            m_editText.setBackgroundColor(Color.GRAY);
        }
    }

    @Override
    public void onClick(View v) {
        // Each alignment button stores its code, sets gravity, and highlights itself while
        // resetting the other two. The width buttons follow the same pattern for values 1..3.
        switch (v.getId()) {
            case R.id.leftAlign:
                mTextAlign = 1;
                ((EditText) m_editText).setGravity(Gravity.CENTER_VERTICAL | Gravity.LEFT);
                findViewById(R.id.leftAlign).setBackground(getResources().getDrawable(R.drawable.left_align_d));
                findViewById(R.id.centerAlign).setBackground(getResources().getDrawable(R.drawable.center_align));
                findViewById(R.id.rightAlign).setBackground(getResources().getDrawable(R.drawable.right_align));
                break;
            case R.id.centerAlign:
                mTextAlign = 0;
                ((EditText) m_editText).setGravity(Gravity.CENTER);
                findViewById(R.id.centerAlign).setBackground(getResources().getDrawable(R.drawable.center_align_d));
                findViewById(R.id.leftAlign).setBackground(getResources().getDrawable(R.drawable.left_align));
                findViewById(R.id.rightAlign).setBackground(getResources().getDrawable(R.drawable.right_align));
                break;
            case R.id.rightAlign:
                mTextAlign = 2;
                ((EditText) m_editText).setGravity(Gravity.CENTER_VERTICAL | Gravity.RIGHT);
                findViewById(R.id.rightAlign).setBackground(getResources().getDrawable(R.drawable.right_align_d));
                findViewById(R.id.leftAlign).setBackground(getResources().getDrawable(R.drawable.left_align));
                findViewById(R.id.centerAlign).setBackground(getResources().getDrawable(R.drawable.center_align));
                break;
            // The size is clamped after each step. At 30, plus gives 31, which is set back to 30;
            // at 9, minus gives 8, which is set back to 9.
            case R.id.sizePlus:
                mFontSize++;
                if (mFontSize > 30) {
                    mFontSize = 30;
                }
                m_txtFontSize.setText("" + mFontSize);
                m_editText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, mFontSize);
                break;
            case R.id.sizeMinus:
                mFontSize--;
                if (mFontSize < 9) {
                    mFontSize = 9;
                }
                m_txtFontSize.setText("" + mFontSize);
                m_editText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, mFontSize);
                break;
            // White is paired with a gray background. Every other preset restores the textfield
            // drawable, so switching away from white removes the gray.
            case R.id.ivTextColor1:
                mFontColor = Color.WHITE;
                m_editText.setTextColor(mFontColor);
                ivCurrentColor.setBackgroundColor(mFontColor);
                m_editText.setBackgroundColor(Color.GRAY);
                break;
            case R.id.ivTextColor2:
                mFontColor = Color.BLACK;
                m_editText.setTextColor(mFontColor);
                ivCurrentColor.setBackgroundColor(mFontColor);
                m_editText.setBackgroundResource(R.drawable.textfield);
                break;
            case R.id.ivTextColor3:
                mFontColor = 0xFFC00000;
                m_editText.setTextColor(mFontColor);
                ivCurrentColor.setBackgroundColor(mFontColor);
                m_editText.setBackgroundResource(R.drawable.textfield);
                break;
            case R.id.ivTextColor4:
                mFontColor = Color.RED;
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
                mFontColor = Color.YELLOW;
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
            case R.id.ivTextColor13:
                // The last swatch opens the free color picker with no alpha channel instead of
                // setting a preset.
                openDialog(false);
                break;
            
            case R.id.bigSize:
            	width= 1;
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
            	findViewById(R.id.bigSize).setBackground(getResources().getDrawable(R.drawable.font_big_size));
            	findViewById(R.id.mediumSize).setBackground(getResources().getDrawable(R.drawable.font_medium_size));
            	break;
        }

    }

    /**
     * Opens the color picker seeded with the current color. onOk applies the chosen color the same
     * way the preset swatches do.
     */
    void openDialog(boolean supportsAlpha) {
        AmbilWarnaDialog dialog = new AmbilWarnaDialog(this, mFontColor, supportsAlpha, new AmbilWarnaDialog.OnAmbilWarnaListener() {
            @Override
            public void onOk(AmbilWarnaDialog dialog, int color) {
                mFontColor = color;
                m_editText.setTextColor(mFontColor);
                ivCurrentColor.setBackgroundColor(mFontColor);
                // A picked color exactly equal to Color.WHITE gets the gray background. Any other
                // color restores the textfield drawable.
                if (mFontColor == Color.WHITE) {
                    m_editText.setBackgroundColor(Color.GRAY);
                } else {
                    m_editText.setBackgroundResource(R.drawable.textfield);
                }
            }

            // Cancelling the picker keeps the previous color and background.
            @Override
            public void onCancel(AmbilWarnaDialog dialog) {

            }
        });
        dialog.show();
    }

}
