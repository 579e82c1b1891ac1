/*
 * Screen where the user types a name sticker's name and, for the two-line type, its class text,
 * and picks one of four fonts and one of two layout types. initActivity builds the sticker in one
 * of two ways. With no call extra it comes from a DesignInfo in the intent, and a background
 * download starts for the image named in the layout XML. With call "edit" it is the sticker for
 * curPageIndex, taken from NameStickerEditActivity's static template list. The font and type rows,
 * both text fields and the toolbar all act on that one NameSticker object; the next button checks
 * the text against the length limits, then setResult copies the text in and the sticker is either
 * passed to a new NameStickerEditActivity or the screen goes back. In edit mode that object is the
 * one held in the shared list, so font and type choices show there at once, even before setResult.
 */
package fenralix.app.namesticker;

import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.res.ResourcesCompat;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.xml.sax.SAXException;

import fenralix.app.BaseActivity;
import fenralix.app.R;
import fenralix.app.dicabook.DesignCategoryInfo;
import fenralix.app.dicabook.DesignInfo;
import fenralix.app.utils.GlobalConst;
import fenralix.app.utils.Utils;

/**
 * Acts as its own click and touch listener: onClick serves the toolbar, the apply-all checkbox and
 * the prev and next buttons, and onTouch serves taps on the two text fields.
 */
public class NameStickerWriteActivity extends BaseActivity implements View.OnClickListener, View.OnTouchListener {
    public ArrayList<DesignInfo.ConfigItemInfo> itemList = new ArrayList<>();
    /**
     * Maximum length of the class text in et_class; 11 is the default and is restored whenever the
     * design or sticker supplies 0.
     */
    int txtTopLimitCount = 11;
    /**
     * Maximum length of the name text in et_name; the default is 4, restored on 0 by the same
     * rule.
     */
    int txtBottomLimitCnt = 4;
    private DesignInfo designInfo;
    private DesignCategoryInfo categoryInfo;
    private NameSticker nameSticker;
    /**
     * Null when started from a design, "edit" when reopening an existing page; it decides where
     * nameSticker comes from and what setResult and the next button do.
     */
    private String callActivity;
    private int curPageIndex;
    private int m_nPrice;
    /**
     * Set from the chkApplyAll checkbox and read only by setResult, and only in edit mode.
     */
    private boolean m_bApplyAll = false;
    private String strSize = "";
    private EditText etClass;
    private EditText etName;
    private RadioGroup rgFont;
    private RadioGroup rgType;
    /**
     * Inflated font rows in fontList order, each tagged with its index so clickFontRadio can find
     * the chosen one.
     */
    ArrayList<View> fontViewList;
    /**
     * The two type rows: index 0 is name only, index 1 is name plus class.
     */
    ArrayList<View> typeViewList;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Panning instead of resizing lets the keyboard, which initActivity forces open, slide the
        // window without shrinking the layout.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
        setContentView(R.layout.activity_namesticker_write);
        initActivity();
    }

    private void initActivity() {
        Intent intent = getIntent();
        callActivity = intent.getStringExtra("call");
        curPageIndex = intent.getIntExtra("curPageIndex", 0);
        if (callActivity == null) {
            designInfo = (DesignInfo) intent.getSerializableExtra("designInfo");
            nameSticker = new NameSticker();
            // Only the first design item is used, both for the layout XML and for the text limit.
            nameSticker.m_strDesign = designInfo.items.get(0).layout_xml;
            nameSticker.setTypeFromText(designInfo.name);

            strSize = designInfo.book_size;
            m_nPrice = designInfo.sale_price;

            String textLimit = designInfo.items.get(0).text_limit;
            // text_limit holds one or two counts joined by ^. With "6" only the name limit becomes
            // 6 and the class limit stays 11; with "11^4" the class limit is 11 and the name limit
            // 4. A part that is not a number makes parseInt throw.
            String[] limits = textLimit.split("\\^");
            if(limits.length > 0){
                txtBottomLimitCnt = Integer.parseInt(limits[0]);
                if(limits.length > 1){
                    txtTopLimitCount = Integer.parseInt(limits[0]);
                    txtBottomLimitCnt = Integer.parseInt(limits[1]);
                }
                // The limits are stored on the sticker, so a later edit-mode visit reads them back
                // from it.
                nameSticker.m_txtClassCnt = txtTopLimitCount;
                nameSticker.m_txtNameCnt = txtBottomLimitCnt;
            }
        } else if (callActivity.equals("edit")) {
            // The sticker is taken by reference from the static list, so font and type changes
            // made here alter the stored page directly.
            nameSticker = NameStickerEditActivity.m_nameStickerTemplate.m_listNameSticker.get(curPageIndex);
            txtTopLimitCount = nameSticker.m_txtClassCnt;
            txtBottomLimitCnt = nameSticker.m_txtNameCnt;
        }
        if(txtBottomLimitCnt==0)
            txtBottomLimitCnt = 4;
        if(txtTopLimitCount==0)
            txtTopLimitCount = 11;

        // Only a new design needs its background fetched; the task runs parseXmlBackground off the
        // UI thread.
        if(callActivity == null)
            new BackgroundDownload().execute();

        findViewById(R.id.imagePrev).setOnClickListener(this);
        findViewById(R.id.imageNext).setOnClickListener(this);
        findViewById(R.id.iv_keyboard).setOnClickListener(this);
        findViewById(R.id.iv_font).setOnClickListener(this);
        findViewById(R.id.iv_design).setOnClickListener(this);
        findViewById(R.id.chkApplyAll).setOnClickListener(this);
        findViewById(R.id.et_class).setOnTouchListener(this);
        findViewById(R.id.et_name).setOnTouchListener(this);
        etClass = (EditText) findViewById(R.id.et_class);
        etName = (EditText) findViewById(R.id.et_name);
        rgFont = (RadioGroup) findViewById(R.id.rgFont);
        rgType = (RadioGroup) findViewById(R.id.rgType);
        // Type 0 shows only the name, so the class field starts hidden; clickTypeRadio sets the
        // visibility again further down.
        if (nameSticker.m_nType == 0) {
            etClass.setVisibility(View.GONE);
        }

        fontList = new ArrayList<>();
        fontViewList = new ArrayList<>();
        LayoutInflater li = (LayoutInflater) this.getSystemService(this.LAYOUT_INFLATER_SERVICE);

        // Each entry pairs the index stored in m_nFont with a font resource and a sample string
        // that its row draws in that font.
        fontList.add(new FontInfor(0, R.font.nanumgothic, "나눔고딕 abcd"));
        fontList.add(new FontInfor(1, R.font.nanumpen, "나눔손글씨펜 abcd"));
        fontList.add(new FontInfor(2, R.font.seoulnamsan, "서울남산체 abcd"));
        fontList.add(new FontInfor(3, R.font.jejuhallasan, "제주한라산 abcd"));

        for (int i = 0; i < fontList.size(); i++) {
            View v = li.inflate(R.layout.dlg_sel_font_size_item_blue, null);
            if (i == 0) {
                v.findViewById(R.id.bottom_line).setVisibility(View.GONE);
            }
            RadioButton rd = v.findViewById(R.id.radioFont);
            TextView tvSize = v.findViewById(R.id.tvSize);
            tvSize.setText(fontList.get(i).strFontText);
            tvSize.setTypeface(ResourcesCompat.getFont(NameStickerWriteActivity.this, fontList.get(i).nFontID ));

            // Both the radio and its row carry the index, so tapping either one picks that font.
            rd.setTag(i);
            rd.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    int index = (Integer) v.getTag();
                    clickFontRadio(index);
                }
            });
            v.setTag(i);
            v.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    int index = (Integer) v.getTag();
                    clickFontRadio(index);
                }
            });
            fontViewList.add(i, v);
            if (fontList.get(i).nIndex == nameSticker.m_nFont) {
                rd.setChecked(true);
            } else {
                rd.setChecked(false);
            }
            // The radios sit inside inflated rows rather than being direct children of the
            // RadioGroup, so the group does not make them exclusive; clickFontRadio and
            // clickTypeRadio uncheck the others by hand.
            rgFont.addView(v);
        }
        // Repeats the check state set above and also applies the stored font's typeface to both
        // fields.
        clickFontRadio(nameSticker.m_nFont);

        typeViewList = new ArrayList<>();
        li = (LayoutInflater) this.getSystemService(this.LAYOUT_INFLATER_SERVICE);
        // Exactly two types exist, and clickTypeRadio depends on that by finding the other row as
        // 1 - typeIndex.
        for (int i = 0; i < 2; i++) {
            View v = li.inflate(R.layout.dlg_sel_font_item_blue, null);
            if (i == 0) {
                v.findViewById(R.id.bottom_line).setVisibility(View.GONE);
            }
            RadioButton rd = v.findViewById(R.id.radioFont);
            ImageView iv = v.findViewById(R.id.imgFont);
            iv.getLayoutParams().height = 240;
            iv.getLayoutParams().width = 720;

            // The width and height just written are replaced by new params of 720 by 240 pixels,
            // with a left margin of 30 and a bottom margin of 10.
            LinearLayout.LayoutParams imageViewParams = new LinearLayout.LayoutParams(720, 240);
            imageViewParams.setMargins(30, 0, 0, 10);
            iv.setLayoutParams(imageViewParams);

            // The cutting line is the foreground image; the sample behind it shows the name-only
            // or the name-and-class layout.
            iv.setImageResource(R.drawable.namesticker_cuttingline);
            if(i==0)
                iv.setBackgroundResource(R.drawable.namesticker_name_sample);
            else
                iv.setBackgroundResource(R.drawable.namesticker_name_and_class_sample);
            rd.setTag(i);
            rd.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    int index = (Integer) v.getTag();
                    clickTypeRadio(index);
                }
            });
            v.setTag(i);
            v.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    int index = (Integer) v.getTag();
                    clickTypeRadio(index);
                }
            });
            typeViewList.add(i, v);
            if (i == nameSticker.m_nType) {
                rd.setChecked(true);
            } else {
                rd.setChecked(false);
            }
            rgType.addView(v);
        }
        // Sets the class field's visibility for the stored type and writes the same m_nType back.
        clickTypeRadio(nameSticker.m_nType);
        etClass.setText(nameSticker.m_strClass);
        etName.setText(nameSticker.m_strName);
        etName.requestFocus();

        // The screen opens in keyboard mode: keyboard icon on, font and type icons off, and the
        // soft keyboard forced open.
        InputMethodManager mgr = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        ((ImageView) findViewById(R.id.iv_keyboard)).setImageResource(R.drawable.btn_keyboard_on);
        ((ImageView) findViewById(R.id.iv_font)).setImageResource(R.drawable.btn_font_off);
        ((ImageView) findViewById(R.id.iv_design)).setImageResource(R.drawable.btn_type_off);
        mgr.toggleSoftInput(InputMethodManager.SHOW_FORCED, 0);
    }
    ArrayList<FontInfor> fontList;

    /**
     * Checks the row whose tag equals fontIndex, unchecks the rest and puts that font on both
     * fields. If no row matches, every radio ends unchecked and the typeface stays as it was, but
     * m_nFont is still set to fontIndex.
     */
    private void clickFontRadio(int fontIndex) {
        Iterator itr = fontViewList.iterator();
        while (itr.hasNext()) {
            View v = (View)itr.next();
            if ((Integer)(v.getTag()) == fontIndex) {
                ((RadioButton) v.findViewById(R.id.radioFont)).setChecked(true);
                Typeface typeface = ResourcesCompat.getFont(NameStickerWriteActivity.this, fontList.get(fontIndex).nFontID);
                etClass.setTypeface(typeface);
                etName.setTypeface(typeface);
            } else {
                ((RadioButton) v.findViewById(R.id.radioFont)).setChecked(false);
              }
        }
        nameSticker.m_nFont = fontIndex;
    }
    /**
     * Works only for 0 and 1, because the other row is found as 1 - typeIndex. Choosing 0 hides
     * the class field and moves focus to the name; the class text is not cleared here.
     */
    private void clickTypeRadio(int typeIndex) {
        ((RadioButton) typeViewList.get(typeIndex).findViewById(R.id.radioFont)).setChecked(true);
        ((RadioButton) typeViewList.get(1-typeIndex).findViewById(R.id.radioFont)).setChecked(false);
        if (typeIndex == 0) {
            etName.requestFocus();
            etClass.setVisibility(View.GONE);
        } else {
            etClass.setVisibility(View.VISIBLE);
        }
        nameSticker.m_nType = typeIndex;
    }
    /**
     * Links a font's stored index to its font resource id and to the sample text shown in its row.
     */
    private class FontInfor {
        public int nIndex;
        public int nFontID;
        public String strFontText;
        FontInfor(int nIndex, int nFontID, String strFontText) {
            this.nIndex = nIndex;
            this.nFontID = nFontID;
            this.strFontText = strFontText;
        }
    }

    @Override
    public void onClick(View v) {
        InputMethodManager mgr = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        switch (v.getId()) {
            // The three toolbar icons work as tabs. Keyboard hides both panels and forces the
            // keyboard open; font and design each show their own panel and hide the keyboard. Each
            // case turns its own icon on and the other two off.
            case R.id.iv_keyboard: {
                findViewById(R.id.rgType).setVisibility(View.GONE);
                findViewById(R.id.rgFont).setVisibility(View.GONE);
                ((ImageView) findViewById(R.id.iv_keyboard)).setImageResource(R.drawable.btn_keyboard_on);
                ((ImageView) findViewById(R.id.iv_font)).setImageResource(R.drawable.btn_font_off);
                ((ImageView) findViewById(R.id.iv_design)).setImageResource(R.drawable.btn_type_off);
                mgr.toggleSoftInput(InputMethodManager.SHOW_FORCED, 0);
                break;
            }
            case R.id.iv_font: {
                findViewById(R.id.rgType).setVisibility(View.GONE);
                findViewById(R.id.rgFont).setVisibility(View.VISIBLE);
                ((ImageView) findViewById(R.id.iv_keyboard)).setImageResource(R.drawable.btn_keyboard_off);
                ((ImageView) findViewById(R.id.iv_font)).setImageResource(R.drawable.btn_font_on);
                ((ImageView) findViewById(R.id.iv_design)).setImageResource(R.drawable.btn_type_off);
                mgr.hideSoftInputFromWindow(v.getWindowToken(), 0);
                break;
            }
            case R.id.iv_design: {
                findViewById(R.id.rgFont).setVisibility(View.GONE);
                findViewById(R.id.rgType).setVisibility(View.VISIBLE);
                ((ImageView) findViewById(R.id.iv_keyboard)).setImageResource(R.drawable.btn_keyboard_off);
                ((ImageView) findViewById(R.id.iv_font)).setImageResource(R.drawable.btn_font_off);
                ((ImageView) findViewById(R.id.iv_design)).setImageResource(R.drawable.btn_type_on);
                mgr.hideSoftInputFromWindow(v.getWindowToken(), 0);
                break;
            }
            case R.id.chkApplyAll: {
                // The checkbox's own checked state is read, its button drawable is swapped to
                // match, and a toast says whether edits will apply to all pages or only this one.
                CheckBox checkBox = (CheckBox)v;
                m_bApplyAll = checkBox.isChecked();
                if(m_bApplyAll){
                    checkBox.setButtonDrawable( R.drawable.circle_check_on_new_1 );
                    Toast.makeText(this, "글쓰기 편집 내용을 모든 페이지에 적용합니다.", Toast.LENGTH_SHORT).show();
                }else{
                    checkBox.setButtonDrawable( R.drawable.circle_check_off_new_1 );
                    Toast.makeText(this, "글쓰기 편집 내용을 현재 페이지에만 적용합니다.", Toast.LENGTH_SHORT).show();
                }
                break;
            }
            case R.id.imageNext: {
                boolean ret;
                String strName = etName.getText().toString();
                // Whole-string check of allowed characters: ASCII letters, digits, the listed
                // symbols, space, quotes, Hangul compatibility jamo U+3130 to U+318F and Hangul
                // syllables U+AC00 to U+D7AF. The empty string passes.
                ret = strName.matches("^[a-zA-Z0-9!@#$%^&*(_\\-)=+,.<>/?`~;:' \"\\u3130-\\u318F\\uAC00-\\uD7AF]*$");
                // 한글, 영어, 숫자, 특수문자 (공백포함)
                if(!ret){
                    Toast.makeText(this, "한글, 영어, 숫자를 제외한 외국어, 특수문자는 입력이 불가능합니다.", Toast.LENGTH_SHORT).show();
                    return;
                }

                // %% keeps a literal % in the character class after formatting. The first branch
                // allows up to 8 characters with no space or Hangul, the second up to
                // txtBottomLimitCnt from the full set. Since matches needs the whole string, one
                // branch must cover all of it.
                ret = strName.matches(String.format("^[a-zA-Z0-9!@#$%%^&*(_\\-)=+,.<>/?`~;:\'\"]{0,8}|[a-zA-Z0-9!@#$%%^&*(_\\-)=+,.<>/?`~;:' \"\\u3130-\\u318F\\uAC00-\\uD7AF]{0,%d}$", txtBottomLimitCnt));

                // The length test makes txtBottomLimitCnt the real cap even when the 8-character
                // branch matches: with a limit of 4, "ABCDEFGH" matches that branch, but its
                // length of 8 exceeds 4, so it is rejected.
                if(!ret || strName.length() > txtBottomLimitCnt){
                    Toast.makeText(this,String.format("이름은 최대 %d자까지 입력 가능합니다.", txtBottomLimitCnt), Toast.LENGTH_SHORT).show();
                    return;
                }

                strName = etClass.getText().toString();
                ret = strName.matches("^[a-zA-Z0-9!@#$%^&*(_\\-)=+,.<>/?`~;:' \"\\u3130-\\u318F\\uAC00-\\uD7AF]*$");
                // 한글, 영어, 숫자, 특수문자 (공백포함)
                if(!ret){
                    Toast.makeText(this, "한글, 영어, 숫자를 제외한 외국어, 특수문자는 입력이 불가능합니다.", Toast.LENGTH_SHORT).show();
                    return;
                }

                // Same scheme for the class. The ASCII branch allows up to twice txtTopLimitCount,
                // but the length test below still caps the class at txtTopLimitCount, 11 by
                // default.
                ret = strName.matches(String.format("^[a-zA-Z0-9!@#$%%^&*(_\\-)=+,.<>/?`~;:' \"]{0,%d}|[a-zA-Z0-9!@#$%%^&*(_\\-)=+,.<>/?`~;:' \"\\u3130-\\u318F\\uAC00-\\uD7AF]{0,%d}$", txtTopLimitCount*2, txtTopLimitCount));

                if(!ret || strName.length() > txtTopLimitCount){
                    Toast.makeText(this,String.format("반은 최대 %d자까지 입력 가능합니다.", txtTopLimitCount), Toast.LENGTH_SHORT).show();
                    return;
                }

                // A new sticker moves on to NameStickerEditActivity with the page index, price,
                // size and call "write", and this screen finishes. In edit mode the shared list
                // already holds the result, so the screen just goes back.
                if (callActivity == null) {
                    Intent intent = new Intent(this, NameStickerEditActivity.class);
                    // Runs before the sticker is added to the intent, so it already carries the
                    // typed name and class.
                    setResult();
                    intent.putExtra("namesticker", nameSticker);
                    intent.putExtra("curPageIndex", curPageIndex);
                    intent.putExtra("price", m_nPrice);
                    intent.putExtra("book_size", strSize);
                    intent.putExtra("call", "write");
                    startActivity(intent);
                    finish();
                } else{
                    setResult();
                    onBackPressed();
                }
                break;
            }
            case R.id.imagePrev: {
                // Leaves without copying the typed text into the sticker; in edit mode any font or
                // type change is already on the shared object.
                mgr.hideSoftInputFromWindow(v.getWindowToken(), 0);
                onBackPressed();
                break;
            }
            default:
                break;
        }
    }

    /**
     * Copies both fields' text into nameSticker and hides the keyboard. In edit mode with
     * apply-all, type, font and name go onto every page in the shared list, and the class does too
     * unless the type is 0, which blanks each page's class. The current page is included because
     * it is the same object. Without apply-all the current index is set to nameSticker, which in
     * edit mode is already the object there.
     */
    private void setResult() {
        nameSticker.m_strClass = etClass.getText().toString();
        nameSticker.m_strName = etName.getText().toString();
        if (callActivity != null && callActivity.equals("edit")) {
            if(m_bApplyAll){
                for (int i = 0; i < NameStickerEditActivity.m_nameStickerTemplate.m_listNameSticker.size(); i++) {
                    NameStickerEditActivity.m_nameStickerTemplate.m_listNameSticker.get(i).m_nType = nameSticker.m_nType;
                    NameStickerEditActivity.m_nameStickerTemplate.m_listNameSticker.get(i).m_nFont = nameSticker.m_nFont;
                    NameStickerEditActivity.m_nameStickerTemplate.m_listNameSticker.get(i).m_strName = nameSticker.m_strName;
                    if(nameSticker.m_nType == 0){
                        NameStickerEditActivity.m_nameStickerTemplate.m_listNameSticker.get(i).m_strClass = "";
                    }
                    else{
                        NameStickerEditActivity.m_nameStickerTemplate.m_listNameSticker.get(i).m_strClass = nameSticker.m_strClass;
                    }
                }
            }else{
                NameStickerEditActivity.m_nameStickerTemplate.m_listNameSticker.set(curPageIndex, nameSticker);
            }
        }

        InputMethodManager mgr = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        mgr.hideSoftInputFromWindow(findViewById(R.id.et_name).getWindowToken(), 0);
    }

    /**
     * Runs parseXmlBackground on a worker thread; the pre and post hooks are empty, so the UI gets
     * no signal when the work ends.
     */
    private class BackgroundDownload extends AsyncTask<Void, Integer, Void> {

        @Override
        public void onPreExecute() {
        }

        @Override
        protected Void doInBackground(Void... voids) {
            parseXmlBackground();
            return null;
        }

        @Override
        public void onPostExecute(Void result) {
        }
    }

    /**
     * Reads the first image element of the design's layout XML and stores its filename attribute
     * as the sticker background. If that name stays inside the background directory, the file is
     * downloaded from the server into it. IO, parser and SAX errors are printed, and the method
     * ends.
     */
    private void parseXmlBackground() {
        FileInputStream inputStream = null;
        try {
            // config.xml is opened and closed but never parsed; if it cannot be opened, the
            // FileNotFoundException goes to the IOException handler and nothing after it runs.
            inputStream = new FileInputStream(GlobalConst.NAMESTICKER_DOWNLOAD_DIR + "config.xml");
            DocumentBuilderFactory builderFactory = DocumentBuilderFactory.newInstance();
            DocumentBuilder builder = builderFactory.newDocumentBuilder();

            // The first stream is closed before the variable is reused, so finally only has to
            // close the layout stream.
            inputStream.close();
            inputStream = new FileInputStream(GlobalConst.NAMESTICKER_XML_DIR + designInfo.items.get(0).layout_xml);
            Document document = builder.parse(inputStream);
            Element root = document.getDocumentElement();
            Element element = (Element) root.getElementsByTagName("image").item(0);
            nameSticker.m_strBackground = element.getAttribute("filename");
            // Names that resolve outside NAMESTICKER_BACK_DIR are refused before the download,
            // since the same name forms both the server URL and the local target path.
            if (!isInsideDir(GlobalConst.NAMESTICKER_BACK_DIR, nameSticker.m_strBackground)) {
                return;
            }
            Utils.downloadFile(Utils.getServer(this) + "download/namesticker_s2/background/" + nameSticker.m_strBackground, GlobalConst.NAMESTICKER_BACK_DIR + nameSticker.m_strBackground);
        } catch (IOException e) {
            e.printStackTrace();
        } catch (ParserConfigurationException e) {
            e.printStackTrace();
        } catch (SAXException e) {
            e.printStackTrace();
        } finally {
            if (inputStream != null) {
                try {
                    inputStream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * True only if fileName resolves strictly below baseDir, and joining the two as plain strings
     * gives the same canonical path as File(baseDir, fileName). For a base "/b/", "a.png" gives
     * /b/a.png both ways and passes. "../a.png" gives /a.png, which lacks the /b/ prefix, and "."
     * gives /b itself, so both fail. An empty base means the current directory, null or empty
     * names return false, and canonicalising may throw IOException to the caller.
     */
    private static boolean isInsideDir(String baseDir, String fileName) throws IOException {
        if (fileName == null || fileName.isEmpty()) {
            return false;
        }
        String basePath = new File(baseDir.isEmpty() ? "." : baseDir).getCanonicalPath();
        String targetPath = new File(baseDir.isEmpty() ? "." : baseDir, fileName).getCanonicalPath();
        String concatPath = new File(baseDir + fileName).getCanonicalPath();
        return targetPath.startsWith(basePath + File.separator) && concatPath.equals(targetPath);
    }

    @Override
    public boolean onTouch(View view, MotionEvent motionEvent) {
        InputMethodManager mgr = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        switch (view.getId()) {
            case R.id.et_name:
            case R.id.et_class: {
                findViewById(R.id.rgType).setVisibility(View.GONE);
                findViewById(R.id.rgFont).setVisibility(View.GONE);
                ((ImageView) findViewById(R.id.iv_keyboard)).setImageResource(R.drawable.btn_keyboard_on);
                ((ImageView) findViewById(R.id.iv_font)).setImageResource(R.drawable.btn_font_off);
                ((ImageView) findViewById(R.id.iv_design)).setImageResource(R.drawable.btn_type_off);
                mgr.showSoftInput(getCurrentFocus(), InputMethodManager.SHOW_FORCED);
                break;
            }
            default:
                break;
        }
        return false;
    }
}
