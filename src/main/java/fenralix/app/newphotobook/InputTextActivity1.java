/*
 * Collects one piece of text for a photo book page in a dialog-styled activity, then returns it
 * with its font, size, alignment, color and width choices. onCreate reads the starting values from
 * the launching intent and shapes the layout for title, author, address or phone mode. It then
 * wires the buttons and starts TaskFontListLoad, which merges the local font database with the
 * server font list, picks the current font and only then calls InitView to attach the input filter
 * and font controls. Picking a font that is not yet usable runs TaskFontDownload, which saves the
 * file, updates the database and both font lists, and re-applies the font. Apply validates title
 * and author text and returns RESULT_OK; cancel returns RESULT_CANCELED with the typed text.
 */
package fenralix.app.newphotobook;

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
 * Clicks from the color swatches and the size, alignment and width buttons all come to onClick
 * below; the other buttons use anonymous listeners.
 */
public class InputTextActivity1 extends BaseActivity implements OnClickListener {
    EditText m_editText;
    TextView m_txtFont;
    TextView m_txtFontSize;
    /**
     * Read from the idx extra and returned unchanged with both the apply and cancel results.
     */
    int idx;
    ImageView ivCurrentColor;
    /**
     * Holds the starting text from the intent and, after apply, the text being returned.
     */
    public String m_strTitle = "";
   /**
    * Starts null and is set by TaskFontListLoad before InitView runs; applyFont, the apply button
    * and the font picker all read its path or name.
    */
   public FontInfo mCurFont = null;
    /**
     * Character limit for the apply check: 25 in title mode, 10 in author mode, and left at 0
     * otherwise, where no length check runs.
     */
    int m_maxInputSize = 0;
    /**
     * Same object as this, used when building dialogs, toasts and the font list task's database
     * and server objects.
     */
    Context m_context;
    /**
     * Fonts offered in the font picker: local fonts, swapped for the server entry when that
     * version is newer, plus server-only fonts, with every entry whose path is arial left out.
     */
    ArrayList<FontInfo> mFontTotalInfos = new ArrayList<FontInfo>();
    /**
     * Local database fonts, assigned in the background by TaskFontListLoad; a successful download
     * appends to it.
     */
    ArrayList<FontInfo> mFontLocalInfos;

    /**
     * The intent extra strFont overrides it, and TaskFontListLoad compares it with FontInfo.path,
     * not name, when choosing the starting font.
     */
    String mFontName = "나눔고딕";
    /**
     * Always overwritten in onCreate by the fontSize extra, whose default is 10; the size buttons
     * and size dialog keep later changes within 9 to 30.
     */
    int mFontSize = 14;
    int mTextAlign = 0;//0 center, 1 left, 2 right ;
    int mFontColor = Color.BLACK;
    /**
     * When false, InitView disables the edit field, while the toolbars keep working.
     */
    boolean isEnable = true;
    /**
     * onCreate tests these flags in the order title, author, address, phone, so only the first
     * true one shapes the layout.
     */
    boolean isTitle = false;
    boolean isMaker = false;
    boolean isAddress = false;
    boolean isPhone = false;
    boolean isEnter = false;
    /**
     * isWidth shows the width selector; width holds its choice, 1 big, 2 medium, 3 small, matching
     * the highlighted drawables in onClick.
     */
    boolean isWidth = false;
    int width = 1;

    @Override
    public void onBackPressed() {
        // Finishes with the default canceled result and no data, unlike the cancel button, which
        // returns the typed text and idx.
        super.onBackPressed();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must come before setContentView; the framework throws if a window feature is requested
        // after content is added.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        // Touching outside the window does not close it, so the only ways out are apply, cancel
        // and back.
        setFinishOnTouchOutside(false);
        setContentView(R.layout.dlg_inserttext_photobook1);

        if (getIntent().hasExtra("strText")) {
            m_strTitle = getIntent().getStringExtra("strText");
        }
        if (getIntent().hasExtra("strFont")) {
            mFontName = getIntent().getStringExtra("strFont");
        }

        mFontSize = getIntent().getIntExtra("fontSize", 10);
        // InitView treats any value other than 0 or 1 as right alignment.
        mTextAlign = getIntent().getIntExtra("textAlign", 0);
        mFontColor = getIntent().getIntExtra("fontColor", Color.BLACK);
        idx = getIntent().getIntExtra("idx", 0);
        isTitle = getIntent().getBooleanExtra("isTitle", false);
        isMaker = getIntent().getBooleanExtra("isMaker", false);
        isAddress = getIntent().getBooleanExtra("isAddress", false);
        isPhone = getIntent().getBooleanExtra("isPhone", false);
        isEnable = getIntent().getBooleanExtra("isEnable", true);
        isEnter = getIntent().getBooleanExtra("enter", false);

        // Without the multi-line flag the field stays single-line, so Enter cannot add line
        // breaks; only when the enter extra is true is the layout's input type kept.
        if (!isEnter) {
            ((EditText) findViewById(R.id.editText)).setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);
        }

        isWidth = getIntent().getBooleanExtra("isWidth", false);
        width = getIntent().getIntExtra("width", 1);
        // The width row is shown only on request, but width is returned with the result either
        // way.
        if (isWidth) {
            findViewById(R.id.layoutSize).setVisibility(View.VISIBLE);
        } else {
            findViewById(R.id.layoutSize).setVisibility(View.GONE);
        }

        // A transparent, centered window makes the activity appear as a floating box over the
        // caller.
        getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        getWindow().setGravity(Gravity.CENTER);
        m_txtFont = (TextView) findViewById(R.id.txtFontName);
        // Left empty here; applyFont fills it once the font list has loaded.
        m_txtFont.setText("");

        m_txtFontSize = (TextView) findViewById(R.id.txtFontSize);
        ivCurrentColor = (ImageView) findViewById(R.id.ivCurrentColor);
        // Title and author modes set a character limit and hide both toolbars; address and phone
        // modes hide the limit hint as well as both toolbars and set no limit.
        if (isTitle) {
            ((TextView) findViewById(R.id.txtTitle)).setText("제목입력");
            ((TextView) findViewById(R.id.txtTitle1)).setText("(최대 25자/50byte 이내, 이모티콘 입력 불가)");
            m_maxInputSize = 25;
            ((LinearLayout) findViewById(R.id.layoutEditTool)).setVisibility(View.GONE);
            ((LinearLayout) findViewById(R.id.layoutColorTool)).setVisibility(View.GONE);
        } else if (isMaker) {
            ((TextView) findViewById(R.id.txtTitle)).setText("지은이입력");
            ((TextView) findViewById(R.id.txtTitle1)).setText("(최대 10자/20byte 이내, 이모티콘 입력 불가)");
            m_maxInputSize = 10;
            ((LinearLayout) findViewById(R.id.layoutEditTool)).setVisibility(View.GONE);
            ((LinearLayout) findViewById(R.id.layoutColorTool)).setVisibility(View.GONE);
        } else if (isAddress) {
            ((TextView) findViewById(R.id.txtTitle)).setText("주소입력");
            findViewById(R.id.txtTitle1).setVisibility(View.GONE);
            findViewById(R.id.layoutEditTool).setVisibility(View.GONE);
            findViewById(R.id.layoutColorTool).setVisibility(View.GONE);
        } else if (isPhone) {
            ((TextView) findViewById(R.id.txtTitle)).setText("전화번호 입력");
            findViewById(R.id.txtTitle1).setVisibility(View.GONE);
            findViewById(R.id.layoutEditTool).setVisibility(View.GONE);
            findViewById(R.id.layoutColorTool).setVisibility(View.GONE);
        }

        (findViewById(R.id.btnInit)).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                m_editText.setText("");
            }
        });

        (findViewById(R.id.btnApply)).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // The checks below run only in title and author modes; every other mode returns
                // whatever was typed.
                m_strTitle = m_editText.getText().toString();
                if (isTitle) {
                    // split drops trailing empty strings, so "ab\n" counts as one line, while
                    // "a\nb\nc" gives 3 and is rejected below.
                    String[] lisString = m_strTitle.split("\n");

                    // length() counts characters, newlines included; a 25-character title passes,
                    // 26 is rejected, and no byte count is taken.
                    if (m_strTitle.length() > m_maxInputSize) {
                        new AlertDlg(m_context, "최대 한글 25자/50byte 까지\n입력 가능합니다.").show();
                        return;
                    }
                    if (lisString.length > 2) {
                        new AlertDlg(m_context, "제목은 2줄이상 입력할수 없습니다.").show();
                        return;
                    }

                    for (int i = 0; i < lisString.length; i++) {
                        String title = lisString[i];
                        // Each line may contain only ASCII letters and digits, the listed ASCII
                        // punctuation, space, both quote marks, and characters in U+3130–U+318F or
                        // U+AC00–U+D7AF; the * also lets an empty line pass.
                        Boolean result = title.matches("^[a-zA-Z0-9!@#$%^&*(_\\-)=+,.<>/?`~;:' " + '"' + "\\u3130-\\u318F\\uAC00-\\uD7AF]*$");
                        if (result == false) {
                            Toast.makeText(m_context, "한글, 영어, 숫자를 제외한 외국어, 특수문자는 입력이 불가능합니다.", Toast.LENGTH_SHORT).show();
                            return;
                        }
                    }
                } else if (isMaker) {
                    // Same three checks as the title branch, using the author limit of 10.
                    String[] lisString = m_strTitle.split("\n");

                    if (m_strTitle.length() > m_maxInputSize) {
                        new AlertDlg(m_context, "최대 한글 10자/20byte 까지\n입력 가능합니다.").show();
                        return;
                    }
                    if (lisString.length > 2) {
                        new AlertDlg(m_context, "지은이는 2줄이상 입력할수 없습니다.").show();
                        return;
                    }

                    for (int i = 0; i < lisString.length; i++) {
                        String title = lisString[i];
                        Boolean result = title.matches("^[a-zA-Z0-9!@#$%^&*(_\\-)=+,.<>/?`~;:' " + '"' + "\\u3130-\\u318F\\uAC00-\\uD7AF]*$");
                        if (result == false) {
                            Toast.makeText(m_context, "한글, 영어, 숫자를 제외한 외국어, 특수문자는 입력이 불가능합니다.", Toast.LENGTH_SHORT).show();
                            return;
                        }
                    }
                }

                // Result keys differ from the launch keys: the text goes out as title, fontSize as
                // size, textAlign as align, fontColor as color, and the font as its path.
                Intent intent = new Intent();
                intent.putExtra("title", m_strTitle);
                intent.putExtra("size", mFontSize);
                intent.putExtra("align", mTextAlign);
                intent.putExtra("color", mFontColor);
                // Sends the font path, the same kind of value matched against strFont the next
                // time the activity is launched.
                intent.putExtra("font", mCurFont.path);
                intent.putExtra("idx", idx);
                intent.putExtra("width", width);

                setResult(Activity.RESULT_OK, intent);
                finish();
                // Passing 0 for both animations closes the activity with no transition.
                overridePendingTransition(0, 0);
            }
        });

        (findViewById(R.id.btnCancel)).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Cancel still reports the current text and idx, so the caller can read them
                // despite RESULT_CANCELED.
                Intent intent = new Intent();
                intent.putExtra("title", m_editText.getText().toString());
                intent.putExtra("idx", idx);
                setResult(Activity.RESULT_CANCELED, intent);
                finish();
                overridePendingTransition(0, 0);
            }
        });

        // Skipped only in title mode; author, address and phone modes still register these
        // handlers even though they hide the toolbars.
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

        // Must be set before the task starts, because doInBackground passes it to the server list
        // and the font database.
        m_context = this;

        // InitView waits for this task, so m_editText and the font controls stay unset until it
        // finishes.
        TaskFontListLoad taskFontListLoad = new TaskFontListLoad();
        taskFontListLoad.execute();
    }

    private void InitView() {
        // Checks only the inserted range. Every character that is not a letter, digit, space,
        // period, comma, CR or LF must be in 0x15..0x7E or in arrSymbolCode; otherwise all of the
        // insertion is dropped. Example: typing "a" plus a character outside both sets discards the
        // "a" too.
        InputFilter filterNotSymbol = new InputFilter() {
            @Override
            public CharSequence filter(CharSequence source, int start, int end,
                                       Spanned dest, int dstart, int dend) {
                // The j < 22 bound below matches this array's length; adding an entry means
                // raising that bound as well.
                int[] arrSymbolCode = {0x20A9, 0xA5, 0xA3, 0xD7, 0xF7, 0xB0, 0x2022, 0x25CB, 0x25CF, 0x25A1, 0x25A0, 0x2664, 0x2661, 0x2662, 0x2667,
                        0x2606, 0x25AA, 0xA4, 0x300A, 0x300B, 0xA1, 0xBF};
                // Labeled so that a match in the inner array search can jump straight to the next
                // character.
                charLoop: for (int i = start; i < end; i++) {
                    char ch = source.charAt(i);
                    // Letters and digits in any script pass here, so they are never rejected.
                    if (!Character.isLetterOrDigit(source.charAt(i))
                            && !Character.toString(source.charAt(i)).equals(" ")
                            && !Character.toString(source.charAt(i)).equals(".")
                            && !Character.toString(source.charAt(i)).equals(",")
                            && !Character.toString(source.charAt(i)).equals("\n")
                            && !Character.toString(source.charAt(i)).equals("\r")) {
                        if (0x14 < ch && ch < 127) {
                            continue;
                        }
                        for (int j = 0; j < 22; j++) {
                            if (arrSymbolCode[j] == ch) {
                                continue charLoop;
                            }
                        }
                        // An empty string replaces the whole inserted range with nothing.
                        return "";
                    }
                }
                // null tells the framework to keep the insertion as typed.
                return null;
            }
        };

        m_editText = (EditText) findViewById(R.id.editText);
        // setFilters replaces the filter array, so any filter defined in the layout no longer
        // applies.
        m_editText.setFilters(new InputFilter[]{filterNotSymbol});
        if (!isEnable) {
            m_editText.setEnabled(false);
        }

        // Relies on mCurFont, which TaskFontListLoad set before calling InitView.
        applyFont();

        // The font and size pickers are wired only outside title mode.
        if (!isTitle) {
            m_txtFont.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {

                    // mFontTotalInfos is complete here because this listener only exists after the
                    // list task has finished.
                    SelPhotoBookFontDialog dlg = new SelPhotoBookFontDialog(m_context, mFontTotalInfos, mCurFont.name);
                    dlg.show();
                    // Results are read on dismiss: mIsDirty marks a new pick and mCurSelFont holds
                    // it.
                    dlg.setOnDismissListener(new OnDismissListener() {

                        @Override
                        public void onDismiss(DialogInterface dialog) {
                            SelPhotoBookFontDialog dlg = (SelPhotoBookFontDialog) dialog;
                            if (dlg.mIsDirty) {
                                final FontInfo fontInfo = dlg.mCurSelFont;
                                // Status 1 marks a local font with a newer server version and 3 a
                                // server-only font, so both go through the download confirmation,
                                // while status 0 is applied at once. Example: a server-only font
                                // arrives with status 3 and opens the confirm dialog.
                                if (dlg.mCurSelFont.status > 0)        //다운로드가능 or 업데이트가능
                                {
                                    FontDownloadConfirm confirmDlg = new FontDownloadConfirm(m_context, fontInfo);
                                    confirmDlg.show();
                                    confirmDlg.setOnDismissListener(new OnDismissListener() {
                                        @Override
                                        public void onDismiss(DialogInterface dialog) {
                                            FontDownloadConfirm dlg = (FontDownloadConfirm) dialog;
                                            if (dlg.mIsDirty) {
                                                TaskFontDownload taskFontDownload = new TaskFontDownload();
                                                // The captured fontInfo is handed over because the
                                                // confirm dialog only reports whether to proceed.
                                                taskFontDownload.fontInfo = fontInfo;
                                                taskFontDownload.execute();

                                            }
                                        }
                                    });
                                } else {
                                    // A usable font is applied directly, without touching the
                                    // database.
                                    mCurFont = fontInfo;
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
                    // The dialog offers 9 to 30, the same bounds onClick enforces for the plus and
                    // minus buttons.
                    final SelPhotoBookFontSizeDialog dlg = new SelPhotoBookFontSizeDialog(m_context, 9, 30, mFontSize);
                    dlg.show();
                    dlg.setOnDismissListener(new OnDismissListener() {
                        @Override
                        public void onDismiss(DialogInterface dialog) {
                            SelPhotoBookFontSizeDialog dlg = (SelPhotoBookFontSizeDialog) dialog;
                            if (dlg.mIsDirty) {
                                mFontSize = dlg.mSelSize;
                                m_txtFontSize.setText(mFontSize + "");
                                // Size is set in dip, as it is everywhere else in this class.
                                m_editText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, mFontSize);

                            }
                        }
                    });
                }
            });
        }

        // Prefills only a non-empty starting text; null or empty leaves the field as laid out.
        if (m_strTitle != null && !m_strTitle.equals("")) {
            m_editText.setText(m_strTitle);
        }
        m_txtFontSize.setText(mFontSize + "");
        // Highlights the matching align button; the others keep their layout drawables. Example:
        // mTextAlign 5 falls to the last branch and shows right alignment.
        if (mTextAlign == 0) {
            m_editText.setGravity(Gravity.CENTER);
            findViewById(R.id.centerAlign).setBackground(getResources().getDrawable(R.drawable.center_align_d));
        } else if (mTextAlign == 1) {
            m_editText.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
            findViewById(R.id.leftAlign).setBackground(getResources().getDrawable(R.drawable.left_align_d));
        } else {
            m_editText.setGravity(Gravity.RIGHT | Gravity.CENTER_VERTICAL);
            findViewById(R.id.rightAlign).setBackground(getResources().getDrawable(R.drawable.right_align_d));
        }

        // A width outside 1 to 3 leaves all three buttons unhighlighted, and that value is
        // returned unchanged.
        if (width == 1) {
            findViewById(R.id.bigSize).setBackground(getResources().getDrawable(R.drawable.font_big_size_h));
        } else if (width == 2) {
            findViewById(R.id.mediumSize).setBackground(getResources().getDrawable(R.drawable.font_medium_size_h));
        } else if (width == 3) {
            findViewById(R.id.smallSize).setBackground(getResources().getDrawable(R.drawable.font_small_size_h));
        }

        // Applies the starting color and size; for white, applyFont has already set the gray
        // background.
        m_editText.setTextColor(mFontColor);
        m_editText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, mFontSize);
        ivCurrentColor.setBackgroundColor(mFontColor);
    }

    /**
     * Tries the bundled asset font/<path>.ttf, then GlobalFunction.createFontTypeFace with
     * <path>.ttf, and finally the system sans-serif face. Example: path abc first loads
     * font/abc.ttf and, if that throws, passes abc.ttf to the helper.
     */
    private void applyFont() {
        try {
            m_editText.setTypeface(Typeface.createFromAsset(getAssets(), "font/" + mCurFont.path + ".ttf"));
        } catch (Exception e) {
            // Checked only on the fallback path; m_editText is assigned in InitView.
            if (m_editText == null) {
                return;
            }
            try {
                m_editText.setTypeface(GlobalFunction.createFontTypeFace(mCurFont.path + ".ttf", m_context));
            } catch (Exception e1) {
                m_editText.setTypeface(Typeface.SANS_SERIF);
            }
        }
        // The label shows the display name, while the result carries the path.
        m_txtFont.setText(mCurFont.name);
        m_editText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, mFontSize);
        // Gray behind white text keeps it visible; other colors leave the background as it is.
        if (mFontColor == Color.WHITE) {
            m_editText.setBackgroundColor(Color.GRAY);
        }
    }

    /**
     * Shows a non-cancelable loading dialog, builds both font lists in the background, then picks
     * the start font and builds the view on the UI thread.
     */
    private class TaskFontListLoad extends AsyncTask<Void, Void, Void> {
        LoadingDialog loadingDlg;

        @Override
        public void onPreExecute() {
            loadingDlg = new LoadingDialog(InputTextActivity1.this);
            loadingDlg.setCancelable(false);
            loadingDlg.show();
        }

        @Override
        public void onPostExecute(Void result) {
            try {
                // Dismissed before the cancel check, so the loading dialog does not stay on screen
                // after a cancel.
                if (loadingDlg.isShowing()) {
                    loadingDlg.dismiss();
                }

                if (isCancelled()) return;

                // The first local font whose path equals the requested name wins.
                for(FontInfo fontInfo : mFontLocalInfos) {
                   if(fontInfo.path.equals(mFontName)) {
                      mCurFont = fontInfo;
                      break;
                   }
                }

                // With no match, mCurFont is still null and the first local font is used.
                if(mCurFont == null) {
                   mCurFont = mFontLocalInfos.get(0);
                }

                // Runs only once mCurFont is set, since everything InitView wires depends on it.
                InitView();

            } catch (IllegalArgumentException e) {
                e.printStackTrace();
            } catch (OutOfMemoryError e) {
                e.printStackTrace();
            }
        }

        @Override
        protected Void doInBackground(Void... params) {

            // Gets the server list from FontServerXML and reads the local list from the font
            // database, which is closed again before merging.
            ArrayList<FontInfo> serverList = new FontServerXML(m_context).mServerFontInfos;
            FontDbAdapter localDb = new FontDbAdapter(m_context);
            localDb.open();
            mFontLocalInfos = localDb.getLocalFontList();
            localDb.close();

            // Pass one: each local font, replaced by its server entry, marked status 1, when the
            // server version is higher. Example: local id 5 v1 and server id 5 v2 add the server
            // entry with status 1.
            for(FontInfo localInfo : mFontLocalInfos) {
                for(FontInfo serverInfo : serverList) {
                    if(localInfo.id == serverInfo.id) {
                        if(localInfo.version < serverInfo.version) {
                            serverInfo.status = 1;
                            // Reassigning the loop variable changes only what is added to
                            // mFontTotalInfos; mFontLocalInfos keeps the local entry.
                            localInfo = serverInfo;
                        }
                        // Stops at the first server entry with the same id, whether or not it is
                        // newer.
                        break;
                    }
                }

                // Fonts whose path is arial are never offered in the picker.
                if(localInfo.path.equals("arial") == false) {
                    mFontTotalInfos.add(localInfo);
                }
            }

            // Pass two: server fonts whose id is not yet in the total list are appended with
            // islocal 2 and status 3, which the font picker handler sends to download. Example:
            // server id 7 with no local copy is appended with status 3.
            for(FontInfo serverInfo : serverList) {
                boolean found = false;
                for(FontInfo totalInfo : mFontTotalInfos) {
                    if(totalInfo.id == serverInfo.id) {
                        found = true;
                        break;
                    }
                }

                if(found == false) {
                    serverInfo.islocal = 2;
                    serverInfo.status = 3;

                    if(serverInfo.path.equals("arial") == false) {
                        mFontTotalInfos.add(serverInfo);
                    }
                }
            }

            return null;
        }
    }

    //폰트 다운로드
    private class TaskFontDownload extends AsyncTask<Void, Integer, Void> {
        /**
         * Set by the caller before execute; both doInBackground and onPostExecute read it.
         */
        FontInfo fontInfo;
        LoadingDialog loadingDlg;
        /**
         * True only when the font file arrived non-empty and was renamed into place; the preview
         * image does not count.
         */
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

        @Override
        public void onPostExecute(Void param) {
            loadingDlg.dismiss();
            // On failure nothing else changes: status, database and both lists stay as they were.
            if (isDownloaded == false) {
                Toast.makeText(InputTextActivity1.this, "폰트 다운로드에 실패했습니다.", Toast.LENGTH_SHORT).show();
                return;
            }
            // Status 0 marks the font usable, so picking it again applies it without a download.
            fontInfo.status = 0;
            FontDbAdapter adapter = new FontDbAdapter(InputTextActivity1.this);
            adapter.open();
            adapter.UpdateFontInfo(fontInfo);
            adapter.close();

            // Replaces the entry with the same id at the same index, keeping the picker order.
            for (int i = 0; i < mFontTotalInfos.size(); i++) {
                if (mFontTotalInfos.get(i).id == fontInfo.id) {
                    mFontTotalInfos.remove(i);
                    if(fontInfo.path.equals("arial") == false) {
                        mFontTotalInfos.add(i, fontInfo);
                    }
                }
            }
            // Also added to the local list, skipping arial paths as the list task does.
            if(fontInfo.path.equals("arial") == false) {
                mFontLocalInfos.add(fontInfo);
            }

            // Set before the cancel check, so a cancelled task still changes the current font but
            // skips applyFont.
            mCurFont = fontInfo;
            if (isCancelled()) return;
            applyFont();
        }

        @Override
        protected Void doInBackground(Void... params) {
            // The font ends up in GlobalConst.FONT_DOWNLOAD_DIR as <path>.ttf.
            String ttfPath = String.format("%s/%s.ttf", GlobalConst.FONT_DOWNLOAD_DIR, fontInfo.path);
            // Downloading into a .tmp file and renaming afterwards keeps a failed transfer from
            // sitting under the final name; an old .tmp is deleted first so its size cannot count
            // as success.
            File tmpFile = new File(ttfPath + ".tmp");
            tmpFile.delete();
            Utils.downloadFile(String.format(Utils.getServer(InputTextActivity1.this) + "download/font/ttf/%s.ttf", fontInfo.path), tmpFile.getPath());
            isDownloaded = tmpFile.length() > 0 && tmpFile.renameTo(new File(ttfPath));
            // The preview image is fetched whether or not the font download succeeded.
            Utils.downloadImage_with_Get(String.format(Utils.getServer(InputTextActivity1.this) + "download/font/image/%s.png", fontInfo.path), String.format("%s/%s.png", GlobalConst.FONT_DOWNLOAD_DIR, fontInfo.path));

            return null;
        }
    }

    @Override
    public void onClick(View view) {
        // One handler for every toolbar button; each case updates the stored value, the edit field
        // and the button highlights together.
        int id = view.getId();
        switch (id) {
            case R.id.leftAlign:
                // Alignment codes follow the field comment: 1 left, 0 center, 2 right.
                mTextAlign = 1;
                m_editText.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
                findViewById(R.id.leftAlign).setBackground(getResources().getDrawable(R.drawable.left_align_d));
                findViewById(R.id.centerAlign).setBackground(getResources().getDrawable(R.drawable.center_align));
                findViewById(R.id.rightAlign).setBackground(getResources().getDrawable(R.drawable.right_align));
                break;

            case R.id.centerAlign:
                mTextAlign = 0;
                m_editText.setGravity(Gravity.CENTER);
                findViewById(R.id.centerAlign).setBackground(getResources().getDrawable(R.drawable.center_align_d));
                findViewById(R.id.leftAlign).setBackground(getResources().getDrawable(R.drawable.left_align));
                findViewById(R.id.rightAlign).setBackground(getResources().getDrawable(R.drawable.right_align));
                break;

            case R.id.rightAlign:
                mTextAlign = 2;
                m_editText.setGravity(Gravity.RIGHT | Gravity.CENTER_VERTICAL);
                findViewById(R.id.rightAlign).setBackground(getResources().getDrawable(R.drawable.right_align_d));
                findViewById(R.id.leftAlign).setBackground(getResources().getDrawable(R.drawable.left_align));
                findViewById(R.id.centerAlign).setBackground(getResources().getDrawable(R.drawable.center_align));
                break;

            // Clamped to 30: pressing at 30 gives 31, which is reset to 30, so the label stays at
            // 30.
            case R.id.sizePlus:
                mFontSize++;
                if (mFontSize > 30) {
                    mFontSize = 30;
                }
                m_txtFontSize.setText(mFontSize + "");
                m_editText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, mFontSize);
                break;

            // Clamped to 9, the lower bound of the size dialog.
            case R.id.sizeMinus:
                mFontSize--;
                if (mFontSize < 9) {
                    mFontSize = 9;
                }
                m_txtFontSize.setText(mFontSize + "");
                m_editText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, mFontSize);
                break;

            // White text also gets a gray field background; every other swatch restores the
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
                // Swatch colors are ARGB ints with full alpha, stored in mFontColor exactly as
                // given and returned under color.
                mFontColor = 0xffc00000;
                m_editText.setTextColor(0xffc00000);
                ivCurrentColor.setBackgroundColor(0xffc00000);
                m_editText.setBackgroundResource(R.drawable.textfield);
                break;

            case R.id.ivTextColor4:
                mFontColor = Color.RED;
                m_editText.setTextColor(Color.RED);
                ivCurrentColor.setBackgroundColor(Color.RED);
                m_editText.setBackgroundResource(R.drawable.textfield);
                break;

            case R.id.ivTextColor5:
                mFontColor = 0xffffc000;
                m_editText.setTextColor(0xffffc000);
                ivCurrentColor.setBackgroundColor(0xffffc000);
                m_editText.setBackgroundResource(R.drawable.textfield);
                break;

            case R.id.ivTextColor6:
                mFontColor = Color.YELLOW;
                m_editText.setTextColor(Color.YELLOW);
                ivCurrentColor.setBackgroundColor(Color.YELLOW);
                m_editText.setBackgroundResource(R.drawable.textfield);
                break;

            case R.id.ivTextColor7:
                mFontColor = 0xff92d050;
                m_editText.setTextColor(0xff92d050);
                ivCurrentColor.setBackgroundColor(0xff92d050);
                m_editText.setBackgroundResource(R.drawable.textfield);
                break;

            case R.id.ivTextColor8:
                mFontColor = 0xff00b050;
                m_editText.setTextColor(0xff00b050);
                ivCurrentColor.setBackgroundColor(0xff00b050);
                m_editText.setBackgroundResource(R.drawable.textfield);
                break;

            case R.id.ivTextColor9:
                mFontColor = 0xff00b0f0;
                m_editText.setTextColor(0xff00b0f0);
                ivCurrentColor.setBackgroundColor(0xff00b0f0);
                m_editText.setBackgroundResource(R.drawable.textfield);
                break;

            case R.id.ivTextColor10:
                mFontColor = 0xff0070c0;
                m_editText.setTextColor(0xff0070c0);
                ivCurrentColor.setBackgroundColor(0xff0070c0);
                m_editText.setBackgroundResource(R.drawable.textfield);
                break;

            case R.id.ivTextColor11:
                mFontColor = 0xff002060;
                m_editText.setTextColor(0xff002060);
                ivCurrentColor.setBackgroundColor(0xff002060);
                m_editText.setBackgroundResource(R.drawable.textfield);
                break;

            case R.id.ivTextColor12:
                mFontColor = 0xff7030a0;
                m_editText.setTextColor(0xff7030a0);
                ivCurrentColor.setBackgroundColor(0xff7030a0);
                m_editText.setBackgroundResource(R.drawable.textfield);
                break;

            case R.id.ivTextColor13:
                // The last swatch opens the free color picker without an alpha slider.
                openDialog(false);
                break;

            // Width buttons only record the choice and move the highlight; the edit field itself
            // does not change.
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
                findViewById(R.id.bigSize).setBackground(getResources().getDrawable(R.drawable.font_big_size));
                findViewById(R.id.mediumSize).setBackground(getResources().getDrawable(R.drawable.font_medium_size));
                break;

        }

    }

    //입력이모티콘 관련
    int[] emoticonCodes = {8265, 8596, 8597, 8598, 8599, 8600, 8601, 8617, 8986, 8987, 9193, 9194, 9195, 9196,
            9200, 9203, 9643, 9654, 9664, 9786, 9827, 9830, 9824, 9978, 10006, 10035, 10036, 10069, 10133,
            10134, 10135, 10145, 10160, 10548, 10549, 11013, 11014, 11015, 11035, 12336, 12951, 55356, 55357};

    /**
     * Rejects a whole insertion when any of its characters lies in U+2648..U+2653 or equals an
     * entry of emoticonCodes, passing a message to ShowAlertDialog instead.
     */
    public InputFilter filterInputCheck = new InputFilter() {
        @Override
        public CharSequence filter(CharSequence source, int start, int end,
                                   Spanned dest, int dstart, int dend) {
            boolean result = true;

            // An empty source, as in a deletion, is kept.
            if(source.equals("")){
                return null;
            }

            // Scans the whole source rather than only start to end, and stops at the first
            // rejected character.
            for (int i = 0; i < source.length(); ++i) {
                int j = 0;
                char ch = source.charAt(i);

                if ('\u2648' <= ch && ch <= '\u2653') {
                    result = false;
                }
                // The do-while body runs at least once, so emoticonCodes must never be empty.
                do{
                    if (ch == emoticonCodes[j]) {
                        result = false;
                    }
                    j++;
                } while (j < emoticonCodes.length);

                if(result == false){
                    break;
                }
            }
            // An empty string drops the insertion; null keeps it.
            if (result == false) {
                ShowAlertDialog("이모티콘 문자는 사용하실수 없습니다.");
                source = "";
            } else {
                return null;
            }

            return source;
        }
    };

    /**
     * Opens the AmbilWarna color picker at the current color; cancel leaves the color and field
     * unchanged.
     */
    void openDialog(boolean supportsAlpha) {
        AmbilWarnaDialog dialog = new AmbilWarnaDialog(this, mFontColor, supportsAlpha, new OnAmbilWarnaListener() {
            @Override
            public void onCancel(AmbilWarnaDialog dialog) {
            }

            @Override
            public void onOk(AmbilWarnaDialog dialog, int color) {
                // Applied the same way as the fixed swatches, including the gray background for
                // pure white.
                mFontColor = color;
                m_editText.setTextColor(mFontColor);
                ivCurrentColor.setBackgroundColor(mFontColor);
                if (mFontColor == Color.WHITE) {
                    m_editText.setBackgroundColor(Color.GRAY);
                } else {
                    m_editText.setBackgroundResource(R.drawable.textfield);
                }

            }
        });
        dialog.show();
    }
}
