/*
 * Shows a dialog-style editor for one piece of styled text. The caller passes the text, a font
 * key, size, alignment, colour, an index and a width choice as intent extras. On apply they come
 * back as result extras; on cancel only the typed text and the index come back. onCreate reads the
 * extras, wires the buttons and starts TaskFontListLoad, which merges the local database fonts
 * with the FontServerXML list off the main thread; its onPostExecute picks the current font and
 * only then calls InitView, which sets up m_editText's filter, font and pickers. Picking a font
 * that needs a download runs TaskFontDownload, which stores the file, updates the database and the
 * shared font lists, then reapplies the font. Title and maker modes hide the styling rows and add
 * length and line checks on apply.
 */
package fenralix.app.newcalendar;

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

/**
 * Fields hold the style state that the button handlers, the pickers and both tasks read and write,
 * and that the apply button returns.
 */
public class InputTextActivity2 extends BaseActivity implements View.OnClickListener {
    /**
     * Looked up in InitView, which runs once the font list has loaded; the handlers set in
     * onCreate reach the edit box through this field.
     */
    EditText m_editText;
    /**
     * Starts as the strText extra and, once apply's checks pass, holds the text returned as the
     * title extra.
     */
    public String m_strTitle = "";
    /**
     * Set first by the load task's onPostExecute, then by the font picker or a finished download;
     * its path is returned as the font extra and its name is shown in m_txtFont.
     */
    public FontInfo mCurFont = null;
    TextView m_txtFont, m_txtFontSize;
    ImageView ivCurrentColor;
    Context m_context;
    /**
     * Character cap checked on apply: 25 in title mode, 10 in maker mode, otherwise left at 0 and
     * never read.
     */
    int m_maxInputSize = 0;
    /**
     * mFontLocalInfos starts null and is filled from the database by the load task;
     * mFontTotalInfos is the merged local and server list shown in the font picker.
     */
    ArrayList<FontInfo> mFontLocalInfos, mFontTotalInfos = new ArrayList<FontInfo>();

    /**
     * Default key compared against FontInfo.path when no strFont extra is given.
     */
    String mFontName = "나눔고딕";

    /**
     * mTextAlign uses 0 for centre, 1 for left and 2 for right; idx is copied from the intent and
     * sent back unchanged in both results.
     */
    int mFontSize = 14, mTextAlign = 0, mFontColor = Color.BLACK, idx;
    /**
     * isEnter false switches the edit box to single-line input; isWidth shows the width buttons.
     */
    boolean isEnable = true, isTitle = false, isMaker = false, isEnter = false, isWidth = false;
    /**
     * Width choice: 1 big, 2 medium, 3 small, matching the three size buttons.
     */
    int width = 1;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Window features must be requested before setContentView adds content, so this order is
        // required.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        // Taps outside the dialog-style window do not close it, so an edit is only ended through
        // apply, cancel or back.
        setFinishOnTouchOutside(false);

        setContentView(R.layout.activity_input_text2);

        if(getIntent().hasExtra("strText")) m_strTitle = getIntent().getStringExtra("strText");
        if(getIntent().hasExtra("strFont")) mFontName = getIntent().getStringExtra("strFont");
        // The fontSize extra defaults to 10, which replaces the field's initial 14 on every start.
        mFontSize = getIntent().getIntExtra("fontSize", 10);
        mTextAlign = getIntent().getIntExtra("textAlign", 0);
        mFontColor = getIntent().getIntExtra("fontColor", Color.BLACK);
        idx = getIntent().getIntExtra("idx", 0);
        isTitle = getIntent().getBooleanExtra("isTitle", false);
        isMaker = getIntent().getBooleanExtra("isMaker", false);
        isEnable = getIntent().getBooleanExtra("isEnable", true);
        // The assignment inside the condition stores the enter extra; when it is false the edit
        // box gets the text class with no multi-line flag, so it becomes single-line, while true
        // keeps the layout's input type.
        if(!(isEnter = getIntent().getBooleanExtra("enter", false))) ((EditText) findViewById(R.id.editText)).setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);
        isWidth = getIntent().getBooleanExtra("isWidth", false);
        width = getIntent().getIntExtra("width", 1);
        // Only the visibility depends on isWidth; the width buttons' listeners are still set below
        // whenever title mode is off.
        if(isWidth) findViewById(R.id.layoutSize).setVisibility(View.VISIBLE);
        else findViewById(R.id.layoutSize).setVisibility(View.GONE);

        // A transparent window background and centre gravity make the layout float like a dialog
        // over the caller.
        getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        getWindow().setGravity(Gravity.CENTER);

        m_txtFont = (TextView) findViewById(R.id.txtFontName);
        // Left blank until applyFont writes the chosen font's name.
        m_txtFont.setText("");
        m_txtFontSize = (TextView) findViewById(R.id.txtFontSize);

        ivCurrentColor = (ImageView) findViewById(R.id.ivCurrentColor);

        // Title and maker modes each set their header text and character cap and hide both edit
        // tool rows and both colour rows; title wins when both flags are set.
        if (isTitle) {
            TextView txtTitle = (TextView) findViewById(R.id.txtTitle);
            txtTitle.setText("제목입력");
            TextView txtTitle1 = (TextView) findViewById(R.id.txtTitle1);
            txtTitle1.setText("(최대 25자/50byte 이내, 이모티콘 입력 불가)");
            m_maxInputSize = 25;

            ((LinearLayout) findViewById(R.id.layoutEditTool1)).setVisibility(View.GONE);
            ((LinearLayout) findViewById(R.id.layoutEditTool2)).setVisibility(View.GONE);
            ((LinearLayout) findViewById(R.id.layoutColorTool1)).setVisibility(View.GONE);
            ((LinearLayout) findViewById(R.id.layoutColorTool2)).setVisibility(View.GONE);
        } else if (isMaker) {
            TextView txtTitle = (TextView) findViewById(R.id.txtTitle);
            txtTitle.setText("지은이입력");
            TextView txtTitle1 = (TextView) findViewById(R.id.txtTitle1);
            txtTitle1.setText("(최대 10자/20byte 이내, 이모티콘 입력 불가)");
            m_maxInputSize = 10;

            ((LinearLayout) findViewById(R.id.layoutEditTool1)).setVisibility(View.GONE);
            ((LinearLayout) findViewById(R.id.layoutEditTool2)).setVisibility(View.GONE);
            ((LinearLayout) findViewById(R.id.layoutColorTool1)).setVisibility(View.GONE);
            ((LinearLayout) findViewById(R.id.layoutColorTool2)).setVisibility(View.GONE);
        }


        findViewById(R.id.btnInit).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                m_editText.setText("");
            }
        });

        findViewById(R.id.btnApply).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                // Checks run only in title or maker mode; any other mode returns whatever was
                // typed. A failed check shows a message and keeps the activity open.
                m_strTitle = m_editText.getText().toString();
                if (isTitle) {
                    // Allows ASCII letters and digits, the listed punctuation, space, double
                    // quote, Hangul compatibility jamo (U+3130 to U+318F), Hangul syllables
                    // (U+AC00 to U+D7AF) and the line break of a two-line title. An empty title
                    // matches.
                    Boolean b = m_strTitle.matches("^[a-zA-Z0-9!@#$%^&*(_\\-)=+,.<>/?`~;:' \"\\u3130-\\u318F\\uAC00-\\uD7AF\\n]*$");
                    if(!b) {
                        Toast.makeText(m_context, "한글, 영어, 숫자를 제외한 외국어, 특수문자는 입력이 불가능합니다.", Toast.LENGTH_SHORT).show();
                        return;
                    }

                    // split drops trailing empty pieces, so "ab\n" gives one piece and passes,
                    // while "a\nb\nc" gives three and is rejected. Length counts characters
                    // including the break: 24 letters plus one break is 25 and passes.
                    String[] strRef = m_strTitle.split("\n");
                    if (m_strTitle.length() > m_maxInputSize) {
                        AlertDlg dlg = new AlertDlg(m_context, "최대 한글 25자/50byte 까지\n입력 가능합니다.");
                        dlg.show();
                        return;
                    } else if (strRef.length > 2) {
                        AlertDlg dlg = new AlertDlg(m_context, "제목은 2줄이상 입력할수 없습니다.");
                        dlg.show();
                        return;
                    }
                } else if (isMaker) {
                    // Maker text skips the character regex and gets only the length check, with a
                    // cap of 10, and the two-line check.
                    String[] strRef = m_strTitle.split("\n");

                    if (m_strTitle.length() > m_maxInputSize) {
                        AlertDlg dlg = new AlertDlg(m_context, "최대 한글 10자/20byte 까지\n입력 가능합니다.");
                        dlg.show();
                        return;
                    } else if (strRef.length > 2) {
                        AlertDlg dlg = new AlertDlg(m_context, "지은이는 2줄이상 입력할수 없습니다.");
                        dlg.show();
                        return;
                    }
                }

                // The font goes back as its path, the same key that strFont is matched against, so
                // passing it in again reselects the same font.
                Intent intent = new Intent();
                intent.putExtra("title", m_strTitle);
                intent.putExtra("size", mFontSize);
                intent.putExtra("align", mTextAlign);
                intent.putExtra("color", mFontColor);
                intent.putExtra("font", mCurFont.path);
                intent.putExtra("idx", idx);
                intent.putExtra("width", width);
                setResult(RESULT_OK, intent);
                finish();
                // A zero transition removes the closing animation.
                overridePendingTransition(0, 0);
            }
        });
        findViewById(R.id.btnCancel).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Cancel still returns the typed text and idx, with RESULT_CANCELED, so the caller
                // can see the draft.
                Intent intent = new Intent();
                intent.putExtra("title", m_editText.getText().toString());
                intent.putExtra("idx", idx);
                setResult(RESULT_CANCELED, intent);
                finish();
                overridePendingTransition(0, 0);
            }
        });

        // Colour, size, alignment and width buttons all route to onClick; title mode leaves them
        // unwired, while maker mode wires them even though their rows are hidden.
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

        // Must be set before the load task starts, because doInBackground builds the server list
        // and the database adapter with it.
        m_context = this;
        new TaskFontListLoad().execute();
    }

    /**
     * Runs once per onCreate behind a non-cancellable loading dialog; the edit box is set up only
     * after it finishes.
     */
    private class TaskFontListLoad extends AsyncTask<Void, Void, Void> {
        LoadingDialog loadingDlg;
        public void onPreExecute() {
            loadingDlg = new LoadingDialog(InputTextActivity2.this);
            loadingDlg.setCancelable(false);
            loadingDlg.show();

        }

        public void onPostExecute(Void result) {
            try {
                // The dialog is dismissed before the cancel check, so it also closes on the
                // cancelled path.
                if (loadingDlg.isShowing()) {
                    loadingDlg.dismiss();
                }
                if (isCancelled()) {
                    return;
                }

                // Only local fonts are searched, so the incoming key can only select an installed
                // font. A key that is not found falls back to the first local entry, which after
                // sorting has the lowest id.
                for(FontInfo info: mFontLocalInfos) {
                    if(info.path.equals(mFontName)) {
                        mCurFont = info;
                        break;
                    }
                }
                if(mCurFont == null) mCurFont = mFontLocalInfos.get(0);
                InitView();
            } catch (IllegalArgumentException e) {
                e.printStackTrace();
            } catch (OutOfMemoryError e) {
                e.printStackTrace();
            }
        }

        @Override
        protected Void doInBackground(Void... params) {
            // FontServerXML is built with the context, and its mServerFontInfos list is read right
            // away.
            FontServerXML fontServerXML = new FontServerXML(m_context);
            ArrayList<FontInfo> mServerFontInfos = fontServerXML.mServerFontInfos;
            FontDbAdapter mDbHelper = new FontDbAdapter(m_context);
            mDbHelper.open();
            mFontLocalInfos = mDbHelper.getLocalFontList();
            mDbHelper.close();

            // Sorted by ascending id, so the merged list and the fallback font follow id order.
            Collections.sort(mFontLocalInfos, new Comparator<FontInfo>() {
                @Override
                public int compare(FontInfo arg0, FontInfo arg1) {
                    return Integer.compare(arg0.id, arg1.id);
                }
            });

            // Each local font is matched against the server list by id. When the server copy has a
            // higher version, that server entry, marked status 1, takes the local entry's place in
            // the merged list. Example: local id 5 at version 1 with server id 5 at version 2 puts
            // the server entry with status 1 in the list. Entries whose path is "arial" are left
            // out.
            for (FontInfo localInfo : mFontLocalInfos) {
                for (FontInfo serverInfo : mServerFontInfos) {
                    if(localInfo.id != serverInfo.id) continue;

                    if (localInfo.version < serverInfo.version) {
                        serverInfo.status = 1;
                        localInfo = serverInfo;
                    }

					break;
                }
				if(localInfo.path.equals("arial")) continue;
                mFontTotalInfos.add(localInfo);
            }

            // Server fonts whose id is not yet in the merged list are appended with islocal 2 and
            // status 3, except "arial". Any status above zero later sends a pick of that font to
            // the download confirmation instead of applying it.
            for (FontInfo serverInfo: mServerFontInfos) {
                boolean b = false;
                for(FontInfo tmpInfo: mFontTotalInfos) {
                    if(tmpInfo.id == serverInfo.id) {
                        b = true;
						break;
                    }
                }
                if(!b) {
                    serverInfo.islocal = 2;
                    serverInfo.status = 3;
					if(serverInfo.path.equals("arial")) continue;
                    mFontTotalInfos.add(serverInfo);

                }
            }

            return null;
        }
    }


    /**
     * Installs the character filter, applies the font, wires the font and size pickers outside
     * title mode, then fills in the text, the size, the alignment and width highlights and the
     * colour.
     */
    private void InitView() {
        InputFilter filterCheck = new InputFilter() { // 문자 필터링
            @Override
            public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
                int[] a = {8361, 165, 163, 215, 247, 176, 8226, 9675, 9679, 9633, 9632, 9828, 9825, 9826, 9831, 9734, 9642, 164, 12298, 12299, 161, 191};
                charLoop: for (int i = start; i < end; i++) {
                    char c = source.charAt(i);
                    // The empty branch accepts the character and the loop goes on to the next one.
                    if (Character.isLetterOrDigit(source.charAt(i)) || Character.toString(source.charAt(i)).equals(" ") || Character.toString(source.charAt(i)).equals(".") || Character.toString(source.charAt(i)).equals(",") || Character.toString(source.charAt(i)).equals("\n")) {
                    }
                    else if (20 < c && c < 127) {
                        continue;
                    } else {
                        // The labelled continue moves to the next source character as soon as a
                        // table entry matches.
                        for (int j = 0; j < 22; j++){
                            if (a[j] == c)
                                continue charLoop;
                        }
                        return "";
                    }
                }
                return null;
            }
        };
        m_editText = (EditText) findViewById(R.id.editText);
        // setFilters replaces the edit box's filter array, so this is the only filter in force;
        // later setText calls also pass through it.
        m_editText.setFilters(new InputFilter[]{filterCheck});
        if (!isEnable) m_editText.setEnabled(false);

        // Needs mCurFont, which the load task's onPostExecute sets before calling InitView.
        applyFont();

        if (!isTitle) {
            m_txtFont.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // Offers the merged list with the current font's name preselected; mIsDirty on
                    // the dismissed picker tells whether a new font was chosen.
                    SelPhotoBookFontDialog dialog = new SelPhotoBookFontDialog(m_context, mFontTotalInfos, mCurFont.name);
                    dialog.show();
                    dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                                                    @Override
                                                    public void onDismiss(DialogInterface dialog) {
                                                        SelPhotoBookFontDialog selDlg = (SelPhotoBookFontDialog) dialog;
                                                        if (selDlg.mIsDirty == false) return;
                                                        final FontInfo selFont = selDlg.mCurSelFont;
                                                        // A font with status above zero, such as the 1 and 3
                                                        // set by the load task, is downloaded first, and
                                                        // only when the confirmation dialog reports a choice
                                                        // through mIsDirty.
                                                        if (selDlg.mCurSelFont.status > 0) {
                                                            FontDownloadConfirm fdownConfirm = new FontDownloadConfirm(m_context, selFont);
                                                            fdownConfirm.show();
                                                            fdownConfirm.setOnDismissListener(new DialogInterface.OnDismissListener() {
                                                                @Override
                                                                public void onDismiss(DialogInterface dialog) {
                                                                    FontDownloadConfirm dlg = (FontDownloadConfirm) dialog;
                                                                    if (dlg.mIsDirty == false) return;
                                                                    TaskFontDownload downloadTask = new TaskFontDownload();
                                                                    downloadTask.fontInfo = selFont;
                                                                    downloadTask.execute();
                                                                }
                                                            });

                                                        } else {
                                                            // A font with status zero is applied at once.
                                                            mCurFont = selFont;
                                                            applyFont();
                                                        }
                                                    }
                                                }

                    );
                }
            });

            m_txtFontSize.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // The picker covers 9 through 30, the same range that the plus and minus
                    // buttons clamp to.
                    SelPhotoBookFontSizeDialog dialog = new SelPhotoBookFontSizeDialog(m_context, 9, 30, mFontSize);
                    dialog.show();
                    dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                                                    @Override
                                                    public void onDismiss(DialogInterface dialog) {
                                                        SelPhotoBookFontSizeDialog selDlg = (SelPhotoBookFontSizeDialog) dialog;
                                                        if (selDlg.mIsDirty == false) return;

                                                        // A new size updates both the label and the edit
                                                        // box.
                                                        mFontSize = selDlg.mSelSize;
                                                        m_txtFontSize.setText(mFontSize + "");
                                                        m_editText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, mFontSize);
                                                    }
                                                }
                    );
                }
            });
        }

		// A null or empty title leaves the edit box empty.
		if (m_strTitle != null && !m_strTitle.equals("")) {
			m_editText.setText(m_strTitle);
		}
		m_txtFontSize.setText(mFontSize + "");

		// 0 is centre, 1 is left and any other value is right; only the matching button gets its
		// pressed drawable.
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

		// A width outside 1 to 3 leaves all three size buttons in their plain look.
		if(width == 1) {
		    findViewById(R.id.bigSize).setBackground(getResources().getDrawable(R.drawable.font_big_size_h));
        } else if(width == 2) {
            findViewById(R.id.mediumSize).setBackground(getResources().getDrawable(R.drawable.font_medium_size_h));
        } else if(width == 3) {
            findViewById(R.id.smallSize).setBackground(getResources().getDrawable(R.drawable.font_small_size_h));
        }

		// Colour and size from the intent are applied last, and the preview swatch shows the same
		// colour.
		m_editText.setTextColor(mFontColor);
		m_editText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, mFontSize);
		ivCurrentColor.setBackgroundColor(mFontColor);
    }

    /**
     * Tries the bundled asset font/<path>.ttf first, then GlobalFunction.createFontTypeFace with
     * the same file name, then the system sans-serif face. It also shows the font name and
     * reapplies the size; white text gets a grey background for contrast.
     */
    private void applyFont() {
		try {
			m_editText.setTypeface(Typeface.createFromAsset(getAssets(), "font/" + mCurFont.path + ".ttf"));
		} catch (Exception e) {
			if (m_editText == null) return;

			try {
				m_editText.setTypeface(GlobalFunction.createFontTypeFace(mCurFont.path + ".ttf", m_context));
			} catch (Exception ee) {
				m_editText.setTypeface(Typeface.SANS_SERIF);
			}
		}

        m_txtFont.setText(mCurFont.name);
        m_editText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, mFontSize);
        if (mFontColor == Color.WHITE) {
            m_editText.setBackgroundColor(Color.GRAY);
        }
    }

    /**
     * 폰트 다운로드 Task
     *
     */
    private class TaskFontDownload extends AsyncTask<Void, Integer, Void> {
        /**
         * The font to fetch, set by the caller before execute.
         */
        FontInfo fontInfo;
        LoadingDialog loadingDlg;
        /**
         * Set in doInBackground, true only when a non-empty file was downloaded and renamed into
         * place.
         */
        boolean isDownloaded = false;

        public void onPreExecute() {
            loadingDlg = new LoadingDialog(InputTextActivity2.this);
            loadingDlg.setCancelable(false);
            loadingDlg.show();
        }

        public void onPostExecute(Void result) {

            // On failure only a message is shown; the lists, the database and the current font
            // stay as they were.
            loadingDlg.dismiss();
            if (isDownloaded == false) {
                Toast.makeText(InputTextActivity2.this, "폰트 다운로드에 실패했습니다.", Toast.LENGTH_SHORT).show();
                return;
            }
            // Status 0 marks the font as installed, so picking it again applies it directly. The
            // merged-list entry with the same id is replaced in place so it keeps its position in
            // the picker, and the font is appended to the local list.
            fontInfo.status = 0;
            FontDbAdapter dbAdapter = new FontDbAdapter(InputTextActivity2.this);
            dbAdapter.open();
            dbAdapter.UpdateFontInfo(fontInfo);
            dbAdapter.close();

            for (int i = 0; i < mFontTotalInfos.size(); i++) {
                FontInfo tmpInfo = mFontTotalInfos.get(i);
                if (tmpInfo.id == fontInfo.id) {
                    mFontTotalInfos.remove(i);
                    mFontTotalInfos.add(i, fontInfo);
                }
            }

            mFontLocalInfos.add(fontInfo);
            mCurFont = fontInfo;
            // When the task was cancelled, the state above is already updated but the edit box
            // keeps its old font.
            if (isCancelled() == true) {
                return;
            }



            applyFont();

        }

        protected void onProgressUpdate(Integer... progress) {
        }

        @Override
        protected Void doInBackground(Void... params) {

            // The download goes to "<path>.ttf.tmp" after any old temp file is deleted. It counts
            // as a success only when that file is non-empty and its rename to the final name
            // succeeds, so the final name is only ever written by that rename.
            String url = String.format(Utils.getServer(InputTextActivity2.this)+"download/font/ttf/%s.ttf", fontInfo.path);
            String fullPath = String.format("%s/%s.ttf", GlobalConst.FONT_DOWNLOAD_DIR, fontInfo.path);
            File tmpFile = new File(fullPath + ".tmp");
            tmpFile.delete();
            Utils.downloadFile(url, tmpFile.getPath());
            isDownloaded = tmpFile.length() > 0 && tmpFile.renameTo(new File(fullPath));

            // The preview image is fetched after the font file, and its outcome does not change
            // isDownloaded.
            url = String.format(Utils.getServer(InputTextActivity2.this)+"download/font/image/%s.png", fontInfo.path);
            fullPath = String.format("%s/%s.png", GlobalConst.FONT_DOWNLOAD_DIR, fontInfo.path);
            Utils.downloadImage_with_Get(url, fullPath);

            return null;
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
    	case R.id.ivTextColor1:
            // Swatch 1 is white and gets the grey background; each other fixed swatch restores the
            // textfield drawable, which undoes the grey left by an earlier white choice.
            mFontColor = Color.WHITE;
            m_editText.setTextColor(Color.WHITE);
            ivCurrentColor.setBackgroundColor(Color.WHITE);
            if (mFontColor == Color.WHITE) {
                m_editText.setBackgroundColor(Color.GRAY);
            }
            break;
        case R.id.ivTextColor2:
            mFontColor = Color.BLACK;
            m_editText.setTextColor(Color.BLACK);
            ivCurrentColor.setBackgroundColor(Color.BLACK);
            if (mFontColor != Color.WHITE) {
                m_editText.setBackgroundResource(R.drawable.textfield);
            }
            break;
        case R.id.ivTextColor3:
            mFontColor = Color.rgb(192, 0, 0);
            m_editText.setTextColor(Color.rgb(192, 0, 0));
            ivCurrentColor.setBackgroundColor(Color.rgb(192, 0, 0));
            if (mFontColor != Color.WHITE) {
                m_editText.setBackgroundResource(R.drawable.textfield);
            }
            break;
        case R.id.ivTextColor4:
            mFontColor = Color.RED;
            m_editText.setTextColor(Color.RED);
            ivCurrentColor.setBackgroundColor((Color.RED));
            if (mFontColor != Color.WHITE) {
                m_editText.setBackgroundResource(R.drawable.textfield);
            }
            break;
        case R.id.ivTextColor5:
            mFontColor = Color.rgb(255, 192, 0);
            m_editText.setTextColor(Color.rgb(255, 192, 0));
            ivCurrentColor.setBackgroundColor(Color.rgb(255, 192, 0));
            if (mFontColor != Color.WHITE) {
                m_editText.setBackgroundResource(R.drawable.textfield);
            }
            break;
        case R.id.ivTextColor6:
            mFontColor = Color.YELLOW;
            m_editText.setTextColor(Color.YELLOW);
            ivCurrentColor.setBackgroundColor(Color.YELLOW);
            if (mFontColor != Color.WHITE) {
                m_editText.setBackgroundResource(R.drawable.textfield);
            }
            break;
        case R.id.ivTextColor7:
            mFontColor = Color.rgb(146, 208, 80);
            m_editText.setTextColor(Color.rgb(146, 208, 80));
            ivCurrentColor.setBackgroundColor(Color.rgb(146, 208, 80));
            if (mFontColor != Color.WHITE) {
                m_editText.setBackgroundResource(R.drawable.textfield);
            }
            break;
        case R.id.ivTextColor8:
            mFontColor = Color.rgb(0, 176, 80);
            m_editText.setTextColor(Color.rgb(0, 176, 80));
            ivCurrentColor.setBackgroundColor(Color.rgb(0, 176, 80));
            if (mFontColor != Color.WHITE) {
                m_editText.setBackgroundResource(R.drawable.textfield);
            }
            break;
        case R.id.ivTextColor9:
            mFontColor = 0xff00b0f0;
            m_editText.setTextColor(0xff00b0f0);
            ivCurrentColor.setBackgroundColor(0xff00b0f0);
            if (mFontColor != Color.WHITE) {
                m_editText.setBackgroundResource(R.drawable.textfield);
            }
            break;
        case R.id.ivTextColor10:
            mFontColor = 0xff0070c0;
            m_editText.setTextColor(0xff0070c0);
            ivCurrentColor.setBackgroundColor(0xff0070c0);
            if (mFontColor != Color.WHITE) {
                m_editText.setBackgroundResource(R.drawable.textfield);
            }
            break;
        case R.id.ivTextColor11:
            mFontColor = Color.rgb(0, 32, 96);
            m_editText.setTextColor((Color.rgb(0, 32, 96)));
            ivCurrentColor.setBackgroundColor(Color.rgb(0, 32, 96));
            if (mFontColor != Color.WHITE) {
                m_editText.setBackgroundResource(R.drawable.textfield);
            }
            break;
        case R.id.ivTextColor12:
            mFontColor = 0xff7030a0;
            m_editText.setTextColor(0xff7030a0);
            ivCurrentColor.setBackgroundColor(0xff7030a0);
            if(mFontColor != Color.WHITE) {
                m_editText.setBackgroundResource(R.drawable.textfield);
            }
            break;
        case R.id.ivTextColor13:
            // Opens the colour picker without an alpha slider.
            openDialog(false);
            break;
        case R.id.sizePlus:
            // Steps by one and clamps to 9 through 30: at 30, plus gives 31, which is set back to
            // 30; at 9, minus gives 8, which is set back to 9.
            if (++mFontSize > 30) {
                mFontSize = 30;
            }
            m_txtFontSize.setText(mFontSize + "");
            m_editText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, mFontSize);
            break;
        case R.id.sizeMinus:
            if (--mFontSize < 9) mFontSize = 9;
            m_txtFontSize.setText(mFontSize + "");
            m_editText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, mFontSize);
            break;
        case R.id.leftAlign:
            // Each alignment button stores its code (1 left, 0 centre, 2 right), sets the gravity,
            // puts the pressed drawable on itself and the plain one on the other two.
            mTextAlign = 1;
            m_editText.setGravity(Gravity.CENTER_VERTICAL | Gravity.LEFT);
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
        case R.id.bigSize:
            // Each width button stores 1, 2 or 3, the value returned as the width extra, and
            // highlights only itself.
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

	/**
	 * The picker starts at the current colour. OK stores and shows the new colour and sets a grey
	 * background for white or the textfield drawable otherwise; cancel changes nothing.
	 */
	void openDialog(boolean supportsAlpha) {
		AmbilWarnaDialog dialog = new AmbilWarnaDialog(this, mFontColor, supportsAlpha, new AmbilWarnaDialog.OnAmbilWarnaListener() {
			@Override
			public void onOk(AmbilWarnaDialog dialog, int color) {
				mFontColor = color;
				m_editText.setTextColor(mFontColor);
                ivCurrentColor.setBackgroundColor(mFontColor);
				if (mFontColor == Color.WHITE) {
					m_editText.setBackgroundColor(Color.GRAY);
				} else {
					m_editText.setBackgroundResource(R.drawable.textfield);
				}
			}

			@Override
			public void onCancel(AmbilWarnaDialog dialog) {
				// cancel was selected by the user
			}
		});
		dialog.show();
	}


    /**
     * Rejects an insertion that contains any code from 9800 to 9811 or any code in the table: it
     * shows a message and returns the empty string, so none of the inserted text is kept.
     * Otherwise it returns null and the insertion stays.
     */
    public InputFilter filterInputCheck = new InputFilter() {
        @Override
        public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
            // An empty String source, as from a deletion, is accepted without a scan.
            if (source.equals("")) return null;

            Boolean b= true;

            int a[] = {8265, 8596, 8597, 8598, 8599, 8600, 8601, 8617, 8986, 8987, 9193, 9194, 9195, 9196, 9200, 9203,
            		9643, 9654, 9664, 9786, 9827, 9830, 9824, 9978, 10006, 10035, 10036, 10069,
            		10133, 10134, 10135, 10145, 10160, 10548, 10549, 11013, 11014, 11015, 11035,
            		12336, 12951, 55356, 55357};

            for (int i = 0 ; i < source.length() ; i++) {
                char c = source.charAt(i);
                if(9800 <= c && c <= 9811)
                {
                    b = false;
                }
                for (int j = 0; j < a.length; j++){
                    if (c == a[j]){
                        b = false;
                    }
                }
                // Stops at the first rejected character, since one hit drops the whole insertion.
                if(!b) break;
            }
            if(!b) {
                ShowAlertDialog("이모티콘 문자는 사용하실수 없습니다.");
                return "";
            }
            else return null;
        }
    };
}
