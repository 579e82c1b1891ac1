/*
 * Edits a photo calendar page by page. The calendar comes from the intent, and its page templates
 * sit in the static mPageListTemplate, shown by a ViewPager. Each button or popup item opens a
 * dialog or activity whose result is written into the template at mCurPageIndex and, for photos,
 * into mCurCalendar.m_lstPhotoFiles. Each page selection posts to mHandler, which greys or enables
 * tools by page type, product type and version. For "S8", TaskDesignListLoad and downloadResource
 * fetch design data and missing files, picked photos get face detection for a face-centred
 * auto-crop pass, and saving renders page 0 and adds a cart row.
 */
package fenralix.app.newcalendar;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;
import com.google.android.gms.vision.face.FaceDetector;
import java.util.ArrayList;
import java.util.Vector;

import fenralix.app.BaseFragmentActivity;
import fenralix.app.general.LayoutInfo;
import fenralix.app.newcalendar.newcalendar_s8.BookConfig;
import android.graphics.Color;
import android.widget.LinearLayout;
import fenralix.app.R;
import fenralix.app.utils.GlobalFunction;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.WindowManager;
import fenralix.app.CartActivity;
import fenralix.app.data.PhotoImageContents;
import fenralix.app.dialog.Confirm2Dlg;
import fenralix.app.newcalendar.newcalendar_s8.CalendarS8_DesignSelectActivity;
import fenralix.app.utils.GlobalConst;
import fenralix.app.utils.Utils;
import android.view.Gravity;
import android.view.Window;
import android.widget.Toast;
import fenralix.app.dialog.PhotoLayoutCheckLandscapeDlg;
import fenralix.app.general.LandOnePhotoSelectActivity;
import fenralix.app.general.PortOnePhotoSelectActivity;
import fenralix.app.newcalendar.newcalendar_s8.CalendarSettingDlg;
import fenralix.app.newcalendar.newcalendar_s8.DlgCalendarBackGroundChange_S8;
import fenralix.app.newcalendar.newcalendar_s8.DlgCalendarDesignChange_S8;
import fenralix.app.newcalendar.newcalendar_s8.DlgCalendarGridChange_S8;
import fenralix.app.newcalendar.newcalendar_s8.DlgCalendarLayoutChange_S8;
import fenralix.app.newphotobook.DlgInputTextGuide;
import android.graphics.Bitmap;
import android.graphics.Paint;
import android.util.SparseArray;
import com.google.android.gms.vision.Frame;
import com.google.android.gms.vision.face.Face;
import fenralix.app.data.FaceArea;
import fenralix.app.general.InputTextLandActivity;
import fenralix.app.general.InputTextPortraitActivity;
import fenralix.app.newphotobook.DlgInputTextBoxGuide;
import fenralix.app.photoprint.id.ImageFile;
import android.os.AsyncTask;
import android.view.MotionEvent;
import java.io.File;
import java.io.FileOutputStream;
import fenralix.app.db.DbAdapter;
import fenralix.app.dialog.CartConfirmDlg;
import fenralix.app.dialog.LoadingDialog;
import fenralix.app.dialog.PhotoAutoEditCompletionDlg;
import fenralix.app.newcalendar.newcalendar_s8.CalendarS8_DesignServerXML;

/**
 * Landscape calendar editor. It acts as its own click, touch and page-change listener, and its
 * handler enables or disables the editing tools according to the type of the page being edited.
 *
 * This is the calendar editor. S8 calendars get their own layout and design lookup, while portrait
 * or landscape controls are chosen by product direction.
 *
 * Edit screen for landscape calendars. It handles every button and popup item, working on the page
 * at mCurPageIndex of the static mPageListTemplate, which all instances share. Most edits open a
 * dialog, and its dismiss handler applies the result.
 *
 * 캘린더 편집 화면(가로 레이아웃)
 */
public class CalendarEditLandscapeActivity extends BaseFragmentActivity implements View.OnClickListener, View.OnTouchListener, ViewPager.OnPageChangeListener {
    private static final String SCREEN_LABEL = "포토달력 편집";
    /**
     * Mode values for checkAutoEdit. ALL_PAGE_APPLY first scrolls the pager to mCurPageIndex and
     * then checks that page, CURRENT_PAGE_APPLY checks it in place, and any other value does
     * nothing. They are public and not final, so a reassignment elsewhere would change what
     * checkAutoEdit matches.
     */
    public static int ALL_PAGE_APPLY = 1;
    public static int CURRENT_PAGE_APPLY = 0;
    /**
     * Request codes for startActivityForResult. onActivityResult handles REQ_CODE_SEL_PHOTO and
     * REQ_CODE_EDIT_PHOTO only when the result is RESULT_OK, and REQ_CODE_INPUT_TEXT for both OK
     * and cancelled results.
     */
    public static int REQ_CODE_SEL_PHOTO = 15;
    public static int REQ_CODE_EDIT_PHOTO = 17;
    public static int REQ_CODE_INPUT_LEFT_TEXT = 19;
    public static int REQ_CODE_INPUT_RIGHT_TEXT = 20;
    public static int REQ_CODE_INPUT_TEXT = 21;
    public static int REQ_CODE_CHANGE_PHOTO = 22;
    /**
     * Static, so every instance shares one page list, which onCreate replaces with the result of
     * mCurCalendar.initCalendar. Most handlers read the element at mCurPageIndex at the moment
     * they run, not at the moment their dialog opened.
     */
    public static Vector<NewCalPageTemplate> mPageListTemplate;
    /**
     * Read from the "Layout" extra only when the editor was not opened from the cart, so it stays
     * null in the cart case.
     */
    LayoutInfo mLayoutInfo;
    /**
     * Filled by TaskDesignListLoad for S8 calendars and handed to CalendarSettingDlg; null until
     * that task has run.
     */
    CalendarStartSettingInfo mStartSetting;
    // calendar info
    NewCalendarInfo mCurCalendar;
    /**
     * Created in initCalendar with the page count at that time, and recreated when the settings
     * dialog asks for a re-init. changeCalendarPage and mHandler both refresh it.
     */
    CalendarPageAdapter mPagerAdapter;
    /**
     * mHandler sets each of these flags together with the icon it greys or enables. The portrait
     * popup items return at once when their flag is false. mGridChangFlag is set false after a
     * design change and true after a layout change.
     */
    public boolean mPhotoChangeFlag;
    public boolean mLayoutChangeFlag;
    public boolean mGridChangFlag;
    public boolean mDesignChangeFlag;
    public boolean mTextFlag;
    public boolean mBackgroundFlag;
    public boolean mPhotoEditFlag;
    public ViewPager viewPager;
    /**
     * Design of the calendar being edited. For S8 it starts as mCurCalendar.m_Design, and
     * getDesignInfo swaps in the server entry with the same name and a matching book size. It is
     * passed to CalendarSettingDlg.
     */
    DesignInfo m_DesignInfo;
    /**
     * Progress bar for the all-page auto-edit. startAutoEditAllApply shows it; the stop button,
     * the no-photo check on page 0 and showAutoEditCompletionDlg hide it.
     */
    public RelativeLayout mLayoutAutoEditTop;
    public TextView mTxtAutoEditPageCount;
    /**
     * Tapping it opens CalendarPhotoAutoEditDlg with last argument 1, where the first-run dialog
     * in onResume passes 0.
     */
    ImageView imgFaceAuto;
    public TextView mTxtAutoEditPage;
    /**
     * Assigned in onCreate. mHandler reads it on every refresh, and the first refresh is posted
     * only after the assignment, through onPageSelected(0).
     */
    Button btnTextWrite;
    // 페이지 이동 버튼
    public boolean btnGoEnable = true;
    /**
     * Designs grouped per category, aligned by index with mDesignCategoryInfos. Both come from the
     * intent and, for S8, are cleared and rebuilt by TaskDesignListLoad. Each design dialog
     * receives these same references.
     */
    ArrayList<ArrayList<DesignInfo>> mDesignByCategory = new ArrayList<>();
    /**
     * While true, checkOnePageAutoEdit applies the crop without asking, even when a face falls
     * outside the window. Of the next two flags, mAutoEditWorking makes onClick ignore every view
     * except the stop button. mAutoEditAllApply lets applyAutoEdit step to the following page.
     */
    public boolean mAutoEditConfirmed = false;
    // 전체 적용
    public boolean mAutoEditAllApply = false;
    // 자동편집 중인지 체크
    public boolean mAutoEditWorking = false;
    /**
     * Lets onResume show the first-run auto-edit dialog once per instance. It is cleared only when
     * the "dicabook_calendar_guide" preference reads 0, so with any other value that preference is
     * read again on every resume.
     */
    public boolean mInitLoad = true;
    /**
     * Book configs from the server. Empty means the S8 design list has not loaded yet, and
     * onResume starts the load while it stays empty.
     */
    ArrayList<BookConfig> aryBookConfig = new ArrayList<>();
    /**
     * Index of the page being edited. It is set by onPageSelected and by the auto-edit page walk,
     * and clamped by downloadResource.
     */
    int mCurPageIndex = 0;
    /**
     * Each text guide shows at most once per activity instance. isFirstInputTextStart is cleared
     * when a text box is first added, and isFirstInputTextEnd after the second guide has shown.
     */
    boolean isFirstInputTextStart = true;
    boolean isFirstInputTextEnd = true;
    /**
     * Index of the text frame InputNewTextFont just appended, or -1. A cancelled text input
     * removes the frame at this index, and every text result resets it to -1.
     */
    int mNewTextFrameIdx = -1;
    // 전체 설계 정보
    ArrayList<DesignCategoryInfo> mDesignCategoryInfos = new ArrayList<>();
    /**
     * All server designs for S8, searched by getDesignInfo and passed to CalendarSettingDlg.
     */
    ArrayList<DesignInfo> mAllDesignInfos = new ArrayList<>();
    /**
     * True when started with the "fromcart" extra. It selects where back navigation goes, skips
     * reading the layout extra and inverts the flag given to initCalendar.
     */
    boolean m_bFromCart;
    /**
     * Size string of the S8 product. A book config must equal it, and a category must contain it;
     * it stays "" for other versions.
     */
    String m_sSize = "";
    // 선택된 설계 정보
    BookConfig mBookConfig = new BookConfig();
    /**
     * Rebuilt by checkBookConfig as a copy of aryBookConfig, in the same order.
     */
    ArrayList<BookConfig> mSelBookConfig = new ArrayList<>();
    /**
     * For S8, the number of months: (m_nPageCnt - 2) divided by the product's increment. For
     * example, 26 pages with an increment of 2 give 12; other versions keep 12.
     */
    int mSelMonthCount = 12;
    /**
     * Product type for S8 calendars; getDesignInfo handles type 33 differently from all others.
     */
    int m_nProduct = 0;
    /**
     * Design name that getDesignInfo matches against the server designs.
     */
    String m_designName = "";
    /**
     * Position in the current page's mPhotoList. It is reset to 0 per page and read by
     * confirmAutoEdit to find the photo the ask dialog concerns.
     */
    public int mCurrentAutoEditPhotoIndex;      // 현재 자동보정 중인 포토의 페이지내 인데스
    /**
     * Built at the end of onCreate and released in onDestroy. detectFace depends on it, so photo
     * results must not be handled before onCreate finishes.
     */
    private FaceDetector mFaceDetector;

    // Waits until the display reports a width, then loads the design list.
    private Handler mhandler = new Handler() {
        public void handleMessage(Message msg) {
            // Retries every 100 ms while the display width reads 0. Once the width is positive,
            // removeMessages drops any other queued retries before the load task starts.
            if (getWindowManager().getDefaultDisplay().getWidth() > 0) {
                mhandler.removeMessages(0);

                new TaskDesignListLoad().execute();
            } else {
                mhandler.sendEmptyMessageDelayed(0, 100);
            }
        }
    };

    // Re-enables the go button.
    public Handler goEnable = new Handler() {
        public void handleMessage(Message msg) {
            btnGoEnable = true;
        }
    };

    /**
     * Refreshes the page title and tool states for the template at mCurPageIndex; onPageSelected
     * and the S8 design and layout changes post it. Each handled page type sets the buttons'
     * clickability and text colour, the portrait icons and the matching flags. Page types other
     * than 1, 3, 9 and 8 leave every tool as the previous page set it. For S8, the photo tools are
     * then set again from the frame count, and the pager adapter is refreshed last.
     */
    public Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            TextView txtLeftPageTitle = (TextView) findViewById(R.id.txtLeftPageTitle);
            TextView txtRightPageTitle = (TextView) findViewById(R.id.txtRightPageTitle);
            // Returns before touching any tool when the current layout has no page titles.
            if (txtLeftPageTitle == null || txtRightPageTitle == null) {
                return;
            }
            // Only the right title carries the page name; the left one is always hidden.
            txtLeftPageTitle.setVisibility(View.INVISIBLE);
            txtRightPageTitle.setVisibility(View.VISIBLE);
            // Final so that the form-toggle listeners below can capture this page's template.
            final NewCalPageTemplate curPageTemplate = mPageListTemplate.get(mCurPageIndex);

            switch (curPageTemplate.mPageType) {
                case 1:
                    // cover page
                    txtRightPageTitle.setText("커버");
                    ((Button) findViewById(R.id.btnPhotoChange)).setClickable(true);
                    ((Button) findViewById(R.id.btnPhotoChange)).setTextColor(Color.parseColor("#000000"));
                    ((Button) findViewById(R.id.btnPhotoEdit)).setClickable(true);
                    ((Button) findViewById(R.id.btnPhotoEdit)).setTextColor(Color.parseColor("#000000"));
                    ((Button) findViewById(R.id.btnDesign)).setClickable(true);
                    ((Button) findViewById(R.id.btnDesign)).setTextColor(Color.parseColor("#000000"));
                    ((Button) findViewById(R.id.btnLayout)).setClickable(false);
                    ((Button) findViewById(R.id.btnLayout)).setTextColor(Color.parseColor("#dddddd"));
                    ((Button) findViewById(R.id.btnGridChange)).setClickable(false);
                    ((Button) findViewById(R.id.btnGridChange)).setTextColor(Color.parseColor("#dddddd"));

                    // On S8 covers the background button is usable and the form toggle is hidden.
                    // This matches the save check, which skips page type 1 when it looks for pages
                    // without a form.
                    if (mCurCalendar.m_nProductVersion != null && mCurCalendar.m_nProductVersion.equals("S8")) {
                        ((Button) findViewById(R.id.btnBackgroundChange)).setClickable(true);
                        ((Button) findViewById(R.id.btnBackgroundChange)).setTextColor(Color.parseColor("#000000"));
                        LinearLayout btnForm = (LinearLayout) findViewById(R.id.btnForm);
                        btnForm.setVisibility(View.GONE);
                    } else {
                        ((Button) findViewById(R.id.btnBackgroundChange)).setClickable(false);
                        ((Button) findViewById(R.id.btnBackgroundChange)).setTextColor(Color.parseColor("#dddddd"));
                    }
                    btnTextWrite.setVisibility(View.VISIBLE);
                    btnTextWrite.setClickable(true);
                    btnTextWrite.setTextColor(Color.parseColor("#000000"));


                    ((ImageView) findViewById(R.id.imagePhotoChange)).setImageResource(R.drawable.ic_multi_photo_change);
                    ((TextView) findViewById(R.id.txtPhotoChange)).setTextColor(Color.parseColor("#000000"));
                    // Each flag is set with its icon, so the portrait popup item refuses exactly
                    // the tools shown in grey.
                    mPhotoChangeFlag = true;
                    ((ImageView) findViewById(R.id.imagePhotoEdit)).setImageResource(R.drawable.ic_photo_edit);
                    ((TextView) findViewById(R.id.txtPhotoEdit)).setTextColor(Color.parseColor("#000000"));
                    mPhotoEditFlag = true;
                    ((ImageView) findViewById(R.id.imageLayoutChange)).setImageResource(R.drawable.ic_layout_change_disable);
                    ((TextView) findViewById(R.id.txtLayoutChange)).setTextColor(Color.parseColor("#dddddd"));
                    mLayoutChangeFlag = false;
                    ((ImageView) findViewById(R.id.imageDesignChange)).setImageResource(R.drawable.ic_design_change);
                    ((TextView) findViewById(R.id.txtDesignChange)).setTextColor(Color.parseColor("#000000"));
                    mDesignChangeFlag = true;
                    // On covers, only product type 33 enables the background item of the portrait
                    // menu. The button's own clickability was already set just above from the
                    // product version.
                    if (mCurCalendar.m_nProductType != 33) {
                        ((ImageView) findViewById(R.id.imageBackgroundChange)).setImageResource(R.drawable.ic_background_change);
                        ((TextView) findViewById(R.id.txtBackgroundChange)).setTextColor(Color.parseColor("#dddddd"));
                        mBackgroundFlag = false;
                    } else {
                        ((ImageView) findViewById(R.id.imageBackgroundChange)).setImageResource(R.drawable.ic_background_change);
                        ((TextView) findViewById(R.id.txtBackgroundChange)).setTextColor(Color.parseColor("#000000"));
                        mBackgroundFlag = true;
                    }
                    ((ImageView) findViewById(R.id.imageText)).setImageResource(R.drawable.ic_text);
                    mTextFlag = true;
                    break;
                case 3:
                    // yearly calendar page
                    txtRightPageTitle.setText("연간달력");
                    ((Button) findViewById(R.id.btnPhotoChange)).setClickable(false);
                    ((Button) findViewById(R.id.btnPhotoChange)).setTextColor(Color.parseColor("#dddddd"));
                    ((Button) findViewById(R.id.btnPhotoEdit)).setClickable(false);
                    ((Button) findViewById(R.id.btnPhotoEdit)).setTextColor(Color.parseColor("#dddddd"));
                    ((Button) findViewById(R.id.btnDesign)).setClickable(true);
                    ((Button) findViewById(R.id.btnDesign)).setTextColor(Color.parseColor("#000000"));
                    ((Button) findViewById(R.id.btnLayout)).setClickable(false);
                    ((Button) findViewById(R.id.btnLayout)).setTextColor(Color.parseColor("#dddddd"));
                    ((Button) findViewById(R.id.btnBackgroundChange)).setClickable(true);
                    ((Button) findViewById(R.id.btnBackgroundChange)).setTextColor(Color.parseColor("#000000"));
                    ((Button) findViewById(R.id.btnGridChange)).setClickable(true);
                    ((Button) findViewById(R.id.btnGridChange)).setTextColor(Color.parseColor("#000000"));
                    btnTextWrite.setVisibility(View.VISIBLE);
                    btnTextWrite.setClickable(true);
                    btnTextWrite.setTextColor(Color.parseColor("#000000"));

                    ((ImageView) findViewById(R.id.imagePhotoChange)).setImageResource(R.drawable.ic_multi_photo_change_disable);
                    ((TextView) findViewById(R.id.txtPhotoChange)).setTextColor(Color.parseColor("#dddddd"));
                    mPhotoChangeFlag = false;
                    ((ImageView) findViewById(R.id.imagePhotoEdit)).setImageResource(R.drawable.ic_photo_edit_disable);
                    ((TextView) findViewById(R.id.txtPhotoEdit)).setTextColor(Color.parseColor("#dddddd"));
                    mPhotoEditFlag = false;
                    ((ImageView) findViewById(R.id.imageDesignChange)).setImageResource(R.drawable.ic_design_change);
                    ((TextView) findViewById(R.id.txtDesignChange)).setTextColor(Color.parseColor("#000000"));
                    mDesignChangeFlag = true;
                    ((ImageView) findViewById(R.id.imageLayoutChange)).setImageResource(R.drawable.ic_layout_change_disable);
                    ((TextView) findViewById(R.id.txtLayoutChange)).setTextColor(Color.parseColor("#dddddd"));
                    mLayoutChangeFlag = false;
                    ((ImageView) findViewById(R.id.imageBackgroundChange)).setImageResource(R.drawable.ic_background_change);
                    ((TextView) findViewById(R.id.txtBackgroundChange)).setTextColor(Color.parseColor("#000000"));
                    mBackgroundFlag = true;
                    ((ImageView) findViewById(R.id.imageText)).setImageResource(R.drawable.ic_text_disable);
                    // Only the portrait popup's text item is gated here; btnTextWrite stays
                    // clickable on yearly pages.
                    mTextFlag = false;

                    // S8 yearly pages also enable the layout button and show the form toggle,
                    // whose image reflects the page's isForm.
                    if (mCurCalendar.m_nProductVersion != null && mCurCalendar.m_nProductVersion.equals("S8")) {
                        ((Button) findViewById(R.id.btnLayout)).setClickable(true);
                        ((Button) findViewById(R.id.btnLayout)).setTextColor(Color.parseColor("#000000"));

                        LinearLayout btnForm = (LinearLayout) findViewById(R.id.btnForm);
                        btnForm.setVisibility(View.VISIBLE);
                        if (curPageTemplate.isForm) {
                            ImageView imgForm = (ImageView) findViewById(R.id.imgForm);
                            imgForm.setImageResource(R.drawable.switch_on_calendar);
                        } else {
                            ImageView imgForm = (ImageView) findViewById(R.id.imgForm);
                            imgForm.setImageResource(R.drawable.switch_off_calendar);
                        }

                        // The listener is replaced on every refresh of a page type that has a
                        // toggle. It therefore always flips the template captured by the latest
                        // refresh, and then redraws.
                        btnForm.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View arg0) {
                                // Flipping isForm changes which pages btnSave counts as having no
                                // calendar form.
                                curPageTemplate.isForm = !curPageTemplate.isForm;
                                if (curPageTemplate.isForm) {
                                    ImageView imgForm = (ImageView) findViewById(R.id.imgForm);
                                    imgForm.setImageResource(R.drawable.switch_on_calendar);
                                } else {
                                    ImageView imgForm = (ImageView) findViewById(R.id.imgForm);
                                    imgForm.setImageResource(R.drawable.switch_off_calendar);
                                }

                                mPageListTemplate.set(mCurPageIndex, curPageTemplate);
                                changeCalendarPage();
                            }
                        });
                    }
                    break;
                case 9:
                    // month back page, or the whole month page for single-sided calendars
                    int nMonth;
                    // Pages after the cover come in front/back pairs, so (index - 1) / 2 is the
                    // month offset from the start month, and 0 is shown as 12. For example, start
                    // month 3 and index 4 give (1 + 3) % 12 = 4. Start month 1 and index 24 give
                    // (11 + 1) % 12 = 0, which is shown as 12.
                    nMonth = ((mCurPageIndex - 1) / 2 + mCurCalendar.m_nStartMonth) % 12;
                    String strEditPage = GlobalFunction.getCalendarEditPage(CalendarEditLandscapeActivity.this, mCurCalendar.m_nProductType);
                    // Single-sided calendars have one page per month, so the offset is index - 1
                    // and the title has no back-side suffix. They are marked by an edit-page
                    // string containing "S" or a config with page_formation "single". For example,
                    // start month 11 and index 3 give (2 + 11) % 12 = 1.
                    if (strEditPage.contains("S") || mBookConfig.page_formation.equals("single")) {
                        nMonth = ((mCurPageIndex - 1) + mCurCalendar.m_nStartMonth) % 12;
                        txtRightPageTitle.setText((nMonth == 0 ? 12 : nMonth) + "월");
                    } else {
                        txtRightPageTitle.setText((nMonth == 0 ? 12 : nMonth) + "월 뒷면");
                    }
                    // The photo change, photo edit and layout buttons are usable only when this
                    // page has image frames.
                    if (curPageTemplate.mListImageFrame.size() > 0) {
                        ((Button) findViewById(R.id.btnPhotoChange)).setClickable(true);
                        ((Button) findViewById(R.id.btnPhotoChange)).setTextColor(Color.parseColor("#000000"));
                        ((Button) findViewById(R.id.btnPhotoEdit)).setClickable(true);
                        ((Button) findViewById(R.id.btnPhotoEdit)).setTextColor(Color.parseColor("#000000"));
                        ((Button) findViewById(R.id.btnLayout)).setClickable(true);
                        ((Button) findViewById(R.id.btnLayout)).setTextColor(Color.parseColor("#000000"));
                    } else {
                        ((Button) findViewById(R.id.btnPhotoChange)).setClickable(false);
                        ((Button) findViewById(R.id.btnPhotoChange)).setTextColor(Color.parseColor("#dddddd"));
                        ((Button) findViewById(R.id.btnPhotoEdit)).setClickable(false);
                        ((Button) findViewById(R.id.btnPhotoEdit)).setTextColor(Color.parseColor("#dddddd"));
                        ((Button) findViewById(R.id.btnLayout)).setClickable(false);
                        ((Button) findViewById(R.id.btnLayout)).setTextColor(Color.parseColor("#dddddd"));
                    }
                    ((Button) findViewById(R.id.btnDesign)).setClickable(true);
                    ((Button) findViewById(R.id.btnDesign)).setTextColor(Color.parseColor("#000000"));
                    ((Button) findViewById(R.id.btnBackgroundChange)).setClickable(true);
                    ((Button) findViewById(R.id.btnBackgroundChange)).setTextColor(Color.parseColor("#000000"));
                    ((Button) findViewById(R.id.btnGridChange)).setClickable(true);
                    ((Button) findViewById(R.id.btnGridChange)).setTextColor(Color.parseColor("#000000"));
                    btnTextWrite.setVisibility(View.VISIBLE);
                    btnTextWrite.setClickable(true);
                    btnTextWrite.setTextColor(Color.parseColor("#000000"));

                    // Product type 33 greys the photo and layout items of the portrait menu on
                    // this page type, whatever frames the page has.
                    if (mCurCalendar.m_nProductType != 33) {
                        ((ImageView) findViewById(R.id.imagePhotoChange)).setImageResource(R.drawable.ic_multi_photo_change);
                        ((TextView) findViewById(R.id.txtPhotoChange)).setTextColor(Color.parseColor("#000000"));
                        mPhotoChangeFlag = true;
                        ((ImageView) findViewById(R.id.imagePhotoEdit)).setImageResource(R.drawable.ic_photo_edit);
                        ((TextView) findViewById(R.id.txtPhotoEdit)).setTextColor(Color.parseColor("#000000"));
                        mPhotoEditFlag = true;
                        ((ImageView) findViewById(R.id.imageLayoutChange)).setImageResource(R.drawable.ic_layout_change);
                        ((TextView) findViewById(R.id.txtLayoutChange)).setTextColor(Color.parseColor("#000000"));
                        mLayoutChangeFlag = true;
                    } else {
                        ((ImageView) findViewById(R.id.imagePhotoChange)).setImageResource(R.drawable.ic_multi_photo_change_disable);
                        ((TextView) findViewById(R.id.txtPhotoChange)).setTextColor(Color.parseColor("#dddddd"));
                        mPhotoChangeFlag = false;
                        ((ImageView) findViewById(R.id.imagePhotoEdit)).setImageResource(R.drawable.ic_photo_edit_disable);
                        ((TextView) findViewById(R.id.txtPhotoEdit)).setTextColor(Color.parseColor("#dddddd"));
                        mPhotoEditFlag = false;
                        ((ImageView) findViewById(R.id.imageLayoutChange)).setImageResource(R.drawable.ic_layout_change_disable);
                        ((TextView) findViewById(R.id.txtLayoutChange)).setTextColor(Color.parseColor("#dddddd"));
                        mLayoutChangeFlag = false;
                    }
                    ((ImageView) findViewById(R.id.imageDesignChange)).setImageResource(R.drawable.ic_design_change);
                    ((TextView) findViewById(R.id.txtDesignChange)).setTextColor(Color.parseColor("#000000"));
                    mDesignChangeFlag = true;
                    ((ImageView) findViewById(R.id.imageBackgroundChange)).setImageResource(R.drawable.ic_background_change);
                    ((TextView) findViewById(R.id.txtBackgroundChange)).setTextColor(Color.parseColor("#000000"));
                    mBackgroundFlag = true;
                    ((ImageView) findViewById(R.id.imageText)).setImageResource(R.drawable.ic_text);
                    mTextFlag = true;

                    // S8 back pages get the same form toggle as yearly pages and re-enable the
                    // text tools.
                    if (mCurCalendar.m_nProductVersion != null && mCurCalendar.m_nProductVersion.equals("S8")) {
                        ((Button) findViewById(R.id.btnLayout)).setClickable(true);
                        ((Button) findViewById(R.id.btnLayout)).setTextColor(Color.parseColor("#000000"));

                        LinearLayout btnForm = (LinearLayout) findViewById(R.id.btnForm);
                        btnForm.setVisibility(View.VISIBLE);

                        if (curPageTemplate.isForm) {
                            ImageView imgForm = (ImageView) findViewById(R.id.imgForm);
                            imgForm.setImageResource(R.drawable.switch_on_calendar);
                        } else {
                            ImageView imgForm = (ImageView) findViewById(R.id.imgForm);
                            imgForm.setImageResource(R.drawable.switch_off_calendar);
                        }
                        btnForm.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View arg0) {
                                curPageTemplate.isForm = !curPageTemplate.isForm;
                                if (curPageTemplate.isForm) {
                                    ImageView imgForm = (ImageView) findViewById(R.id.imgForm);
                                    imgForm.setImageResource(R.drawable.switch_on_calendar);
                                } else {
                                    ImageView imgForm = (ImageView) findViewById(R.id.imgForm);
                                    imgForm.setImageResource(R.drawable.switch_off_calendar);
                                }

                                mPageListTemplate.set(mCurPageIndex, curPageTemplate);
                                changeCalendarPage();
                            }
                        });

                        mTextFlag = true;
                        btnTextWrite.setVisibility(View.VISIBLE);
                        btnTextWrite.setClickable(true);
                        btnTextWrite.setTextColor(Color.parseColor("#000000"));
                    }
                    break;
                case 8:
                    // month front page
                    nMonth = ((mCurPageIndex - 1) / 2 + mCurCalendar.m_nStartMonth) % 12;
                    // Front pages use the paired formula, so index 1 (front) and index 2 (back)
                    // both name the start month.
                    txtRightPageTitle.setText((nMonth == 0 ? 12 : nMonth) + "월 앞면");

                    ((Button) findViewById(R.id.btnPhotoChange)).setClickable(true);
                    ((Button) findViewById(R.id.btnPhotoChange)).setTextColor(Color.parseColor("#000000"));
                    ((Button) findViewById(R.id.btnPhotoEdit)).setClickable(true);
                    ((Button) findViewById(R.id.btnPhotoEdit)).setTextColor(Color.parseColor("#000000"));
                    ((Button) findViewById(R.id.btnDesign)).setClickable(true);
                    ((Button) findViewById(R.id.btnDesign)).setTextColor(Color.parseColor("#000000"));
                    ((Button) findViewById(R.id.btnLayout)).setClickable(true);
                    ((Button) findViewById(R.id.btnLayout)).setTextColor(Color.parseColor("#000000"));
                    ((Button) findViewById(R.id.btnBackgroundChange)).setClickable(true);
                    ((Button) findViewById(R.id.btnBackgroundChange)).setTextColor(Color.parseColor("#000000"));
                    ((Button) findViewById(R.id.btnGridChange)).setClickable(true);
                    ((Button) findViewById(R.id.btnGridChange)).setTextColor(Color.parseColor("#000000"));
                    btnTextWrite.setVisibility(View.VISIBLE);
                    btnTextWrite.setClickable(true);
                    btnTextWrite.setTextColor(Color.parseColor("#000000"));


                    ((ImageView) findViewById(R.id.imagePhotoChange)).setImageResource(R.drawable.ic_multi_photo_change);
                    ((TextView) findViewById(R.id.txtPhotoChange)).setTextColor(Color.parseColor("#000000"));
                    mPhotoChangeFlag = true;
                    ((ImageView) findViewById(R.id.imagePhotoEdit)).setImageResource(R.drawable.ic_photo_edit);
                    ((TextView) findViewById(R.id.txtPhotoEdit)).setTextColor(Color.parseColor("#000000"));
                    mPhotoEditFlag = true;
                    ((ImageView) findViewById(R.id.imageDesignChange)).setImageResource(R.drawable.ic_design_change);
                    ((TextView) findViewById(R.id.txtDesignChange)).setTextColor(Color.parseColor("#000000"));
                    mDesignChangeFlag = true;
                    // On front pages, product type 33 greys only the layout item; the photo items
                    // stay enabled.
                    if (mCurCalendar.m_nProductType != 33) {
                        ((ImageView) findViewById(R.id.imageLayoutChange)).setImageResource(R.drawable.ic_layout_change);
                        ((TextView) findViewById(R.id.txtLayoutChange)).setTextColor(Color.parseColor("#000000"));
                        mLayoutChangeFlag = true;
                    } else {
                        ((ImageView) findViewById(R.id.imageLayoutChange)).setImageResource(R.drawable.ic_layout_change_disable);
                        ((TextView) findViewById(R.id.txtLayoutChange)).setTextColor(Color.parseColor("#dddddd"));
                        mLayoutChangeFlag = false;
                    }
                    ((ImageView) findViewById(R.id.imageBackgroundChange)).setImageResource(R.drawable.ic_background_change);
                    ((TextView) findViewById(R.id.txtBackgroundChange)).setTextColor(Color.parseColor("#000000"));
                    mBackgroundFlag = true;
                    ((ImageView) findViewById(R.id.imageText)).setImageResource(R.drawable.ic_text);
                    mTextFlag = true;

                    if (mCurCalendar.m_nProductVersion != null && mCurCalendar.m_nProductVersion.equals("S8")) {
                        ((Button) findViewById(R.id.btnLayout)).setClickable(true);
                        ((Button) findViewById(R.id.btnLayout)).setTextColor(Color.parseColor("#000000"));

                        LinearLayout btnForm = (LinearLayout) findViewById(R.id.btnForm);
                        btnForm.setVisibility(View.VISIBLE);

                        if (curPageTemplate.isForm) {
                            ImageView imgForm = (ImageView) findViewById(R.id.imgForm);
                            imgForm.setImageResource(R.drawable.switch_on_calendar);
                        } else {
                            ImageView imgForm = (ImageView) findViewById(R.id.imgForm);
                            imgForm.setImageResource(R.drawable.switch_off_calendar);
                        }
                        btnForm.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View arg0) {
                                curPageTemplate.isForm = !curPageTemplate.isForm;
                                if (curPageTemplate.isForm) {
                                    ImageView imgForm = (ImageView) findViewById(R.id.imgForm);
                                    imgForm.setImageResource(R.drawable.switch_on_calendar);
                                } else {
                                    ImageView imgForm = (ImageView) findViewById(R.id.imgForm);
                                    imgForm.setImageResource(R.drawable.switch_off_calendar);
                                }

                                mPageListTemplate.set(mCurPageIndex, curPageTemplate);
                                changeCalendarPage();
                            }
                        });

                        ((ImageView) findViewById(R.id.imageText)).setImageResource(R.drawable.ic_text);
                        mTextFlag = true;
                        btnTextWrite.setVisibility(View.VISIBLE);
                        btnTextWrite.setClickable(true);
                        btnTextWrite.setTextColor(Color.parseColor("#000000"));
                    }
                    break;
            }

            // For S8 this overrides the switch: photo change and photo edit follow whether the
            // page has image frames. A yearly page with a frame thus becomes editable, and a front
            // page without one is greyed.
            if (mCurCalendar.m_nProductVersion != null && mCurCalendar.m_nProductVersion.equals("S8")) {
                if (curPageTemplate.mListImageFrame.size() > 0) {
                    ((Button) findViewById(R.id.btnPhotoChange)).setClickable(true);
                    ((Button) findViewById(R.id.btnPhotoChange)).setTextColor(Color.parseColor("#000000"));
                    ((Button) findViewById(R.id.btnPhotoEdit)).setClickable(true);
                    ((Button) findViewById(R.id.btnPhotoEdit)).setTextColor(Color.parseColor("#000000"));
                    ((ImageView) findViewById(R.id.imagePhotoChange)).setImageResource(R.drawable.ic_multi_photo_change);
                    ((TextView) findViewById(R.id.txtPhotoChange)).setTextColor(Color.parseColor("#000000"));
                    mPhotoChangeFlag = true;
                    ((ImageView) findViewById(R.id.imagePhotoEdit)).setImageResource(R.drawable.ic_photo_edit);
                    ((TextView) findViewById(R.id.txtPhotoEdit)).setTextColor(Color.parseColor("#000000"));
                    mPhotoEditFlag = true;
                } else {
                    ((Button) findViewById(R.id.btnPhotoChange)).setClickable(false);
                    ((Button) findViewById(R.id.btnPhotoChange)).setTextColor(Color.parseColor("#dddddd"));
                    ((Button) findViewById(R.id.btnPhotoEdit)).setClickable(false);
                    ((Button) findViewById(R.id.btnPhotoEdit)).setTextColor(Color.parseColor("#dddddd"));
                    ((ImageView) findViewById(R.id.imagePhotoChange)).setImageResource(R.drawable.ic_multi_photo_change_disable);
                    ((TextView) findViewById(R.id.txtPhotoChange)).setTextColor(Color.parseColor("#dddddd"));
                    mPhotoChangeFlag = false;
                    ((ImageView) findViewById(R.id.imagePhotoEdit)).setImageResource(R.drawable.ic_photo_edit_disable);
                    ((TextView) findViewById(R.id.txtPhotoEdit)).setTextColor(Color.parseColor("#dddddd"));
                    mPhotoEditFlag = false;
                }
            }
            // isInavidate is held false only around this notifyDataSetChanged call and is true
            // again afterward.
            mPagerAdapter.isInavidate = false;
            mPagerAdapter.notifyDataSetChanged();
            mPagerAdapter.isInavidate = true;
        }
    };

    /**
     * Picks the S8 or standard layout, loads the calendar and its page templates from the intent,
     * and wires every button to onClick. It then shows the portrait or landscape tool set, runs
     * the first tool refresh and creates the face detector. An empty page list sends the user home
     * before any listener is wired.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mCurCalendar = (NewCalendarInfo)getIntent().getSerializableExtra("Calendar");
        // S8 calendars get the layout with a settings button, and the size string, product, month
        // count and design are precomputed from the calendar.
        if (mCurCalendar.m_nProductVersion != null && mCurCalendar.m_nProductVersion.equals("S8")) {
            setContentView(R.layout.newcalendar_s8_edit);
            findViewById(R.id.btnSetting).setOnClickListener(this);
            m_sSize = GlobalFunction.getNewCalendarS8SizeStr(mCurCalendar.m_nProductType);
            m_nProduct = mCurCalendar.m_nProductType;
            int inc = GlobalFunction.getNewCalendarInc(mCurCalendar.m_nProductType);
            mSelMonthCount =( mCurCalendar.m_nPageCnt - 2) / inc;
            m_designName = mCurCalendar.m_Design.name;
            m_DesignInfo = mCurCalendar.m_Design;
        }
        else {
            setContentView(R.layout.newcalendar_edit);
        }
        // Keeps the screen on while this window is shown.
        getWindow().addFlags(WindowManager.LayoutParams. FLAG_KEEP_SCREEN_ON);

        m_bFromCart = getIntent().getBooleanExtra("fromcart", false);

        if(!m_bFromCart)
        mLayoutInfo = (LayoutInfo)getIntent().getSerializableExtra("Layout");

        // The second argument is true only when the editor was not opened from the cart.
        // initCalendar sizes the pager adapter from this list, so the list must be set first.
        mPageListTemplate = mCurCalendar.initCalendar(this, !m_bFromCart);

        // Category and design lists from the intent; for S8, TaskDesignListLoad later rebuilds
        // these lists in place.
        mDesignCategoryInfos = (ArrayList<DesignCategoryInfo>) getIntent().getSerializableExtra("Category");
        mDesignByCategory = (ArrayList<ArrayList<DesignInfo>>)getIntent().getSerializableExtra("DesignByCategory");

        // The auto-edit entry icon is always visible and is handled in onClick.
        imgFaceAuto = (ImageView)findViewById(R.id.imgFaceAuto);
        imgFaceAuto.setVisibility(View.VISIBLE);
        imgFaceAuto.setOnClickListener(this);


        mLayoutAutoEditTop = (RelativeLayout)findViewById(R.id.autoEditTopLayout);

        mTxtAutoEditPage = (TextView)findViewById(R.id.txtAutoEditPage);
        mTxtAutoEditPageCount = (TextView)findViewById(R.id.txtPageCount);

        viewPager = (ViewPager) findViewById(R.id.viewpager);
        // With no pages there is nothing to show, so the activity goes home and returns before the
        // adapter or any button listener is set.
        if(mPageListTemplate == null || mPageListTemplate.size() < 1)
        {
            GoMainHome();
            return;
        }

        if(mCurCalendar == null)
        {
            GoMainHome();
            return;
        }

        initCalendar();

        findViewById(R.id.btnBack).setOnClickListener(this);
        findViewById(R.id.btnSave).setOnClickListener(this);
        findViewById(R.id.btnGoNextPage).setOnClickListener(this);
        findViewById(R.id.btnGoPrevPage).setOnClickListener(this);
        findViewById(R.id.btnPhotoChange).setOnClickListener(this);
        findViewById(R.id.btnPhotoEdit).setOnClickListener(this);
        findViewById(R.id.btnLayout).setOnClickListener(this);
        findViewById(R.id.btnBackgroundChange).setOnClickListener(this);
        findViewById(R.id.btnGridChange).setOnClickListener(this);
        findViewById(R.id.btnDesign).setOnClickListener(this);
        findViewById(R.id.btnAutoEditStop).setOnClickListener(this);
        btnTextWrite = (Button)findViewById(R.id.btnTextWrite);
        btnTextWrite.setVisibility(View.VISIBLE);
        btnTextWrite.setOnClickListener(this);

        // Portrait products show the popup-menu tool set and extra padding on the page arrows.
        // Landscape products show the button row only, and there the popup items get no listeners.
        String direction = GlobalFunction.getNewCalendarDirection(mCurCalendar.m_nProductType);
        if(direction.equals("portrait")) {
            findViewById(R.id.layoutPortrait).setVisibility(View.VISIBLE);
            findViewById(R.id.layoutLandscape).setVisibility(View.GONE);
            findViewById(R.id.layoutPhotoMenu).setOnClickListener(this);
            findViewById(R.id.layoutChangeMenu).setOnClickListener(this);
            findViewById(R.id.layoutText).setOnClickListener(this);
            findViewById(R.id.layoutPhotoChange).setOnClickListener(this);
            findViewById(R.id.layoutPhotoEdit).setOnClickListener(this);
            findViewById(R.id.layoutDesignChange).setOnClickListener(this);
            findViewById(R.id.layoutLayoutChange).setOnClickListener(this);
            findViewById(R.id.layoutBackgroundChange).setOnClickListener(this);
            findViewById(R.id.btnGoNextPage).setPadding(0,20,5,20);
            findViewById(R.id.btnGoPrevPage).setPadding(5,20,0,20);
        }
        else {
            findViewById(R.id.layoutPortrait).setVisibility(View.GONE);
            findViewById(R.id.layoutLandscape).setVisibility(View.VISIBLE);
        }

        // Called directly so that mHandler sets the tool states for the first page without waiting
        // for a swipe.
        onPageSelected(0);

        TextView txtDetailTitle = (TextView)findViewById(R.id.txtDetailTitle);
        {
            txtDetailTitle.setText("포토달력 편집");
        }

        // Tracking is off, and all classifications and landmarks are on; detectFace uses only each
        // face's position and size.
        mFaceDetector = new FaceDetector.Builder(this).setTrackingEnabled(false).setClassificationType(FaceDetector.ALL_CLASSIFICATIONS).setLandmarkType(FaceDetector.ALL_LANDMARKS).build();
    }

    /**
     * Releases the detector. The null check covers the early returns in onCreate, which happen
     * before the detector is built.
     */
    @Override
    public void onDestroy() {
        if (mFaceDetector != null)
            mFaceDetector.release();
        super.onDestroy();
    }

    /**
     * Runs when the app moves to the background (TRIM_MEMORY_BACKGROUND) and the
     * "edit_auto_save_check" preference (default true) is set. It then saves to the cart with the
     * same task as the save button, including that task's completion dialog.
     */
    @Override
    public void onTrimMemory(int level) {
        if (level == TRIM_MEMORY_BACKGROUND) {
            SharedPreferences prf = getSharedPreferences("fenralix_photo",
                    Context.MODE_PRIVATE);
            Boolean isAutoSave = prf.getBoolean("edit_auto_save_check", true);
            if(isAutoSave)
            {
                new TaskSaveCalendar().execute();
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if(mInitLoad)
        {
            // The first-run auto-edit dialog opens one second after resume, and only while the
            // guide preference reads 0.
            if (Utils.readIntPref(CalendarEditLandscapeActivity.this, "dicabook_calendar_guide") == 0)
            {
                mInitLoad = false;
                Handler delay = new Handler()
                {
                    public void handleMessage(Message msg) {

                        CalendarPhotoAutoEditDlg dlg = new CalendarPhotoAutoEditDlg(CalendarEditLandscapeActivity.this, null, CalendarEditLandscapeActivity.this, 0);
                        dlg.show();
                    }
                };

                delay.sendEmptyMessageDelayed(0, 1000);
            }
        }
        // S8 only: while no book config has arrived, polling starts for a display width and then
        // the design list.
        if (mCurCalendar.m_nProductVersion != null && mCurCalendar.m_nProductVersion.equals("S8")
                && aryBookConfig.size() == 0) {
            mhandler.sendEmptyMessage(0);
        }
    }

    /**
     * Copies aryBookConfig into mSelBookConfig. While mBookConfig's name is empty, it takes the
     * first config whose size equals m_sSize, stores that config's barcode on the calendar and
     * downloads the barcode file into the grid folder. It runs inside
     * TaskDesignListLoad.doInBackground, so the download is off the UI thread.
     */
    void checkBookConfig() {
        mSelBookConfig.clear();
        for (BookConfig bcfg : aryBookConfig) {
            mSelBookConfig.add(bcfg);
            if (mBookConfig.name.equals("")) {
                if (bcfg.size.equals(m_sSize)) {
                    mBookConfig = bcfg;
                    String path = GlobalConst.CALENDAR_GRID_PATH;
                    String url = Utils.getServer(getApplicationContext()) + "download/calendar_s9/download/" + mBookConfig.barcode;
                    mCurCalendar.m_nBarcode = mBookConfig.barcode;
                    Utils.downloadFile(url, path + mBookConfig.barcode);
                }
            }
        }
    }

    /**
     * Resolves m_DesignInfo from the server list. It keeps categories whose size contains the
     * chosen config's size, then scans the designs for one with the same name and a matching book
     * size. For a match it sets delegate_img from the image whose book_size equals the delegate
     * size string, and stores the design. A later match overwrites an earlier one, and without a
     * chosen config nothing changes.
     */
    void getDesignInfo() {
        if (mBookConfig.name.equals(""))
            return;
        ArrayList<DesignCategoryInfo>designCategoryInfos = new ArrayList<>();
        for (DesignCategoryInfo dci : mDesignCategoryInfos) {
            if (dci.size.contains(mBookConfig.size))  {
                designCategoryInfos.add(dci);
            }
        }

        for (DesignCategoryInfo dci : designCategoryInfos) {
            ArrayList<DesignInfo> designFileInfos = new ArrayList<>();
            for (DesignInfo di : mAllDesignInfos) {
                // Product type 33 ignores the category code, so the scan does not depend on the
                // category, and the outer loop stops after the first category.
                if (m_nProduct == 33) {
                    if (!di.book_size.contains(mBookConfig.size))
                        continue;
                    if (di.name.equals(m_designName)) {
                        for (DesignInfo.DelegateImgInfo etcImg : di.imgs) {
                            // The delegate size string is indexed by product type minus 21, so
                            // type 33 reads entry 12.
                            if (GlobalConst.CALENDAR_S8_SIZE_STR_FOR_DELEGATE[m_nProduct - 21].equals(etcImg.book_size)) {
                                di.delegate_img = etcImg.url;
                            }
                        }
                        m_DesignInfo = di;
                    }
                }
                else {
                    // Other products must match both the category code and the book size, and the
                    // delegate index comes from getCalendarIndex of the config size.
                    if (!dci.code.equals(di.category_code))
                        continue;
                    if (!di.book_size.contains(mBookConfig.size))
                        continue;
                    if (di.name.equals(m_designName)) {
                        for (DesignInfo.DelegateImgInfo etcImg : di.imgs) {
                            int index = GlobalFunction.getCalendarIndex(mBookConfig.size);
                            if (GlobalConst.CALENDAR_S8_SIZE_STR_FOR_DELEGATE[index].equals(etcImg.book_size)) {
                                di.delegate_img = etcImg.url;
                            }
                        }
                        m_DesignInfo = di;
                    }
                }
            }
            if (m_nProduct == 33)
                break;
        }
    }

    /**
     * Creates a fresh pager adapter for the current page count, attaches this activity as page
     * listener and returns to mCurPageIndex. It is called again after a settings re-init so that
     * the pager is rebuilt.
     */
    private void initCalendar()
    {
        mPagerAdapter = new CalendarPageAdapter(getSupportFragmentManager(), mPageListTemplate.size(), this, mCurCalendar, viewPager);
        viewPager.setAdapter(mPagerAdapter);

        viewPager.setOnPageChangeListener(this);
        viewPager.setCurrentItem(mCurPageIndex);
    }

    /**
     * Hands the adapter the current calendar object, which the settings dialog may have replaced,
     * then refreshes the pages. It does nothing before initCalendar has built the adapter.
     */
    private void changeCalendarPage() {
        if(mPagerAdapter != null) {
            mPagerAdapter.resetCurCalendar(mCurCalendar);
            mPagerAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Asks before leaving, with question text that depends on m_bFromCart. On a dirty dismiss it
     * opens the cart, or the S8 or standard design select screen with the product type, and
     * finishes without a transition animation.
     */
    @Override
    public void onBackPressed() {
        String strDlgTitle = "";
        if(m_bFromCart)
            strDlgTitle = "편집을 취소하고\n장바구니로 이동하시겠습니까?";
        else
            strDlgTitle = "편집을 취소하고\n디자인 선택으로 이동하시겠습니까?";

        Confirm2Dlg dlg = new Confirm2Dlg(this,  strDlgTitle, "예", "아니오");

        dlg.show();

        dlg.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialogInterface) {
                Confirm2Dlg dlg = (Confirm2Dlg) dialogInterface;
                if(dlg.mIsDirty)
                {
                    if(m_bFromCart)
                    {
                        Intent intent = new Intent(CalendarEditLandscapeActivity.this, CartActivity.class);
                        startActivity(intent);
                        finish();
                        overridePendingTransition(0,0);
                    }
                    else
                    {
                        Intent intent;
                        // The design select screen opened matches the calendar's product version.
                        if (mCurCalendar.m_nProductVersion != null
                                && mCurCalendar.m_nProductVersion.equals("S8")) {
                            intent = new Intent(
                                    CalendarEditLandscapeActivity.this,
                                    CalendarS8_DesignSelectActivity.class);
                        }
                        else {
                            intent = new Intent(
                                    CalendarEditLandscapeActivity.this,
                                    CalendarDesignSelectActivity.class);
                        }
                        intent.putExtra("Product", mCurCalendar.m_nProductType);
                        startActivity(intent);
                        finish();
                        overridePendingTransition(0,0);

                        // The shared selected-photo ids are cleared only on the design select
                        // path.
                        PhotoImageContents.selectedThumbIds.clear();
                    }
                }
            }
        });
    }

  /**
   * onClick
   * view클릭인벤트처리
   */
  @Override
  public void onClick(View v) {

    // 자동편집 중이라면 중지버튼인지 확인 후 중지버튼이 아니면 return
    if (mAutoEditWorking && v.getId() != R.id.btnAutoEditStop)
      return;

    // Fetched once for the button cases. The dismiss handlers fetch the page again at
    // mCurPageIndex when they run.
    NewCalPageTemplate template = mPageListTemplate.get(mCurPageIndex);

    switch (v.getId()) {

      // Opens the auto-edit dialog with the same arguments as the first-run dialog in onResume,
      // except for a last argument of 1.
      case R.id.imgFaceAuto:
        new CalendarPhotoAutoEditDlg(this, null, this, 1).show();
        break;

      // Stop clears both auto-edit flags and hides the bar. A delayed page step already scheduled
      // in applyAutoEdit then sees the cleared flags and shows the completion dialog instead of
      // moving on.
      case R.id.btnAutoEditStop:
        mAutoEditWorking = false;
        mAutoEditAllApply = false;
        mLayoutAutoEditTop.setVisibility(View.GONE);

        break;

      // Needs a target frame: pages without frames do nothing, several frames need a tapped cell,
      // and a single frame is chosen automatically. The picker's minimum pixel size comes from the
      // frame size on the page and the product size. The chosen photo comes back under
      // REQ_CODE_SEL_PHOTO.
      case R.id.btnPhotoChange:
        if (template.mListImageFrame.size() == 0)
          break;

        if (template.mListImageFrame.size() != 1 && template.mSelImageCell == -1) {
          Toast.makeText(this, "사진을 선택해주세요", Toast.LENGTH_LONG).show();
          break;
        } else if (template.mListImageFrame.size() == 1) {
          template.mSelImageCell = 0;
        }

        int minWidth = GlobalFunction.getLimitWidthPX(150,
            template.getPageWidth(), template.getPageHeight(), "15x10",
            template.mListImageFrame.get(template.mSelImageCell).width,
            template.mListImageFrame.get(template.mSelImageCell).height,
            GlobalFunction.getNewCalendarSize(mCurCalendar.m_nProductType));
        int minHeight = GlobalFunction.getLimitHeightPX(150,
            template.getPageWidth(), template.getPageHeight(), "15x10",
            template.mListImageFrame.get(template.mSelImageCell).width,
            template.mListImageFrame.get(template.mSelImageCell).height,
            GlobalFunction.getNewCalendarSize(mCurCalendar.m_nProductType));

        // The selection ids are shared statically with the picker, so they are cleared before it
        // opens.
        PhotoImageContents.selectedThumbIds.clear();
        Intent intent = new Intent(this, LandOnePhotoSelectActivity.class);
        intent.putExtra("CHANGE_PHOTOBOOK_PHOTO", true);
        intent.putExtra("MIN_WIDTH", minWidth);
        intent.putExtra("MIN_HEIGHT", minHeight);
        startActivityForResult(intent, REQ_CODE_SEL_PHOTO);

        break;

      // Uses the same frame choice as photo change, and the chosen cell must already hold a photo.
      // The editor gets the photo, the frame rectangle and the minimum size, and its result
      // replaces that cell under REQ_CODE_EDIT_PHOTO.
      case R.id.btnPhotoEdit:
        if (template.mListImageFrame.size() == 0)
          break;

        if (template.mListImageFrame.size() != 1 && template.mSelImageCell == -1) {
          Toast.makeText(this, "사진을 선택해주세요", Toast.LENGTH_LONG).show();
          break;
        } else if (template.mListImageFrame.size() == 1) {
          template.mSelImageCell = 0;
        }

        // 이미지가 없다면
        if (template.mPhotoList.get(template.mSelImageCell) == null) {
          Toast.makeText(this, "사진을 입력한후 이용해주세요", Toast.LENGTH_LONG).show();
          break;
        }

        int mWidth = GlobalFunction.getLimitWidthPX(150,
            template.getPageWidth(), template.getPageHeight(), "15x10",
            template.mListImageFrame.get(template.mSelImageCell).width,
            template.mListImageFrame.get(template.mSelImageCell).height,
            GlobalFunction.getNewCalendarSize(mCurCalendar.m_nProductType));
        int mHeight = GlobalFunction.getLimitHeightPX(150, template.getPageWidth(),
            template.getPageHeight(), "15x10",
            template.mListImageFrame.get(template.mSelImageCell).width,
            template.mListImageFrame.get(template.mSelImageCell).height,
            GlobalFunction.getNewCalendarSize(mCurCalendar.m_nProductType));

        Intent it = new Intent(this, CalendarPhotoEditActivity.class);
        it.putExtra("CALENDAR_FILE", template.mPhotoList.get(template.mSelImageCell));
        it.putExtra("FRAME_LEFT", template.mListImageFrame.get(template.mSelImageCell).x);
        it.putExtra("FRAME_TOP", template.mListImageFrame.get(template.mSelImageCell).y);
        it.putExtra("FRAME_WIDTH", template.mListImageFrame.get(template.mSelImageCell).width);
        it.putExtra("FRAME_HEIGHT", template.mListImageFrame.get(template.mSelImageCell).height);
        it.putExtra("MIN_WIDTH", mWidth);
        it.putExtra("MIN_HEIGHT", mHeight);
        it.putExtra("IMAGE_MODE", 1);
        startActivityForResult(it, REQ_CODE_EDIT_PHOTO);
        break;
      // The button turns blue while the dialog is open and black again on dismiss. Non-S8
      // calendars use the standard design dialog; S8 ones use the S8 dialog, which can also change
      // the page type.
      case R.id.btnDesign:
        ((Button) findViewById(R.id.btnDesign)).setTextColor(Color.parseColor("#009ce1"));

        if (mCurCalendar.m_nProductVersion == null || !mCurCalendar.m_nProductVersion.equals("S8")) {
          DlgCalendarDesignChange change = new DlgCalendarDesignChange(this, mCurCalendar.m_nProductType, template, "landscape");
          change.mDesignCategoryInfos = mDesignCategoryInfos;
          change.mDesignByCategory = mDesignByCategory;
          Window window = change.getWindow();
          // The dialog sits at the bottom centre, lifted by 40 dp, as do the other dialogs opened
          // from the landscape button row.
          window.setGravity(Gravity.BOTTOM | Gravity.CENTER);
          WindowManager.LayoutParams lay = window.getAttributes();
          lay.y = GlobalFunction.dip2px(this, 40);
          window.setAttributes(lay);

          change.show();
          change.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
              ((Button) findViewById(R.id.btnDesign)).setTextColor(Color.parseColor("#000000"));

              DlgCalendarDesignChange dlg = (DlgCalendarDesignChange) dialog;
              DesignInfo.ConfigItemInfo selectItem = dlg.selectItem;
              // A null selection means the dialog closed without a choice.
              if (selectItem == null)
                return;

              String layoutXml = selectItem.layout_xml;
              String gridXml = selectItem.grid_xml;

              // An item with no layout changes only background and grid, and only when it has a
              // background; photos and text stay where they are.
              if (layoutXml.equals("")) {
                if (selectItem.background_xml.length() > 0) {
                  NewCalPageTemplate template = mPageListTemplate.get(mCurPageIndex);
                  template.resetBackground(CalendarEditLandscapeActivity.this, selectItem.background_xml);
                  template.resetGrid(CalendarEditLandscapeActivity.this, gridXml);
                  new downloadResource().execute();
                }
              } else {
                // The background applies at once, before the photo check, so it stays even if the
                // check dialog is declined. A scratch template with the new layout supplies the
                // frame sizes for the check.
                NewCalPageTemplate template = mPageListTemplate.get(mCurPageIndex);
                // 백그라운드 적용
                template.resetBackground(CalendarEditLandscapeActivity.this, selectItem.background_xml);

                // 임시 포토 페이지 생성 후 사진 재배치
                NewCalPageTemplate pageTemplate = new NewCalPageTemplate(CalendarEditLandscapeActivity.this, template.mPageType,
                    false, mCurCalendar.m_Design, template.mProductType, template.mCoverYear, template.mCurMonth);
                pageTemplate.resetLayout(CalendarEditLandscapeActivity.this, layoutXml);
                // 체크 대화상자
                PhotoLayoutCheckLandscapeDlg dlg2 = new PhotoLayoutCheckLandscapeDlg(CalendarEditLandscapeActivity.this);
                int limitWidth = 0;
                int limitHeight = 0;

                // Each photo is compared with the new frame at the same index; slots past the
                // shorter of the two lists are not checked.
                for (int i = 0; i < template.mPhotoList.size() && i < pageTemplate.mListImageFrame.size(); i++) {
                  if (template.mPhotoList.get(i) != null) {
                    limitWidth = GlobalFunction.getLimitWidthPX(150, pageTemplate.getPreviewPageWidth(),
                        pageTemplate.getPreviewPageHeight(), "15x10", pageTemplate.mListImageFrame.get(i).width,
                        pageTemplate.mListImageFrame.get(i).height,
                        GlobalFunction.getNewCalendarSize(mCurCalendar.m_nProductType));
                    limitHeight = GlobalFunction.getLimitHeightPX(150,
                        pageTemplate.getPreviewPageWidth(), pageTemplate.getPreviewPageHeight(), "15x10",
                        pageTemplate.mListImageFrame.get(i).width,
                        pageTemplate.mListImageFrame.get(i).height,
                        GlobalFunction.getNewCalendarSize(mCurCalendar.m_nProductType));

                    int width = template.mPhotoList.get(i).m_Width;
                    int height = template.mPhotoList.get(i).m_Height;

                    // A photo too small in either direction is listed. For example, a 1000 x 1500
                    // photo against a 1200 x 1000 limit is listed because 1000 < 1200.
                    if (width < limitWidth || height < limitHeight) {
                      dlg2.mSelThumsArray.add(template.mPhotoList.get(i).m_strFilePath);
                      dlg2.photo_width.add(width);
                      dlg2.photo_height.add(height);
                      dlg2.recommand_width.add(limitWidth);
                      dlg2.recommand_height.add(limitHeight);
                    }
                  }
                }

                // With any undersized photo, the change waits for the check dialog and applies
                // only on a dirty dismiss; otherwise it applies at once.
                if (dlg2.mSelThumsArray.size() > 0) {
                  dlg2.show();
                  dlg2.setOnDismissListener(new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialog) {
                      PhotoLayoutCheckLandscapeDlg dlg = (PhotoLayoutCheckLandscapeDlg) dialog;
                      if (dlg.mIsDirty) {
                        // save text frame
                        ArrayList<NewCalPageTemplate.TextFrame> textList = new ArrayList<NewCalPageTemplate.TextFrame>();
                        // The text frames are copied into a separate list before resetLayout, so
                        // OnLayoutChange can carry the old text onto the new layout's frames.
                        textList.clear();
                        for (NewCalPageTemplate.TextFrame tFrame : mPageListTemplate.get(mCurPageIndex).mListTextFrame) {
                          textList.add(tFrame);
                        }

                        // Design changes clear mIsChangeLayout, while layout changes set it.
                        mPageListTemplate.get(mCurPageIndex).mIsChangeLayout = false;
                        mPageListTemplate.get(mCurPageIndex).resetLayout(CalendarEditLandscapeActivity.this,
                            layoutXml);
                        mPageListTemplate.get(mCurPageIndex).resetGrid(CalendarEditLandscapeActivity.this,
                            gridXml);
                        // grid 변경할 경우 텍스트 프레임도 재배치 해야 함
                        OnLayoutChange(textList, mCurPageIndex);
                        // Fetches any missing background and grid files of the current page, then
                        // redraws.
                        new downloadResource().execute();
                      }
                    }
                  });
                } else {
                  // save text frame
                  ArrayList<NewCalPageTemplate.TextFrame> textList = new ArrayList<NewCalPageTemplate.TextFrame>();
                  textList.clear();
                  for (NewCalPageTemplate.TextFrame tFrame : mPageListTemplate.get(mCurPageIndex).mListTextFrame) {
                    textList.add(tFrame);
                  }

                  mPageListTemplate.get(mCurPageIndex).mIsChangeLayout = false;
                  mPageListTemplate.get(mCurPageIndex).resetLayout(CalendarEditLandscapeActivity.this, layoutXml);
                  mPageListTemplate.get(mCurPageIndex).resetGrid(CalendarEditLandscapeActivity.this, gridXml);
                  // grid변경할 경우 텍스트 프레임도 재배치 해야 함
                  OnLayoutChange(textList, mCurPageIndex);

                  new downloadResource().execute();
                }
                mGridChangFlag = false;
              }
            }
          });
        } else {
          DlgCalendarDesignChange_S8 change = new DlgCalendarDesignChange_S8(this, mCurCalendar.m_nProductType, template, "landscape");
          change.mDesignCategoryInfos = mDesignCategoryInfos;
          change.mDesignByCategory = mDesignByCategory;
          Window window = change.getWindow();
          window.setGravity(Gravity.BOTTOM | Gravity.CENTER);
          WindowManager.LayoutParams lay = window.getAttributes();
          lay.y = GlobalFunction.dip2px(this, 40);
          window.setAttributes(lay);

          change.show();
          change.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
              ((Button) findViewById(R.id.btnDesign)).setTextColor(Color.parseColor("#000000"));

              DlgCalendarDesignChange_S8 dlg = (DlgCalendarDesignChange_S8) dialog;
              DesignInfo.ConfigItemInfo selectItem = dlg.selectItem;
              if (selectItem == null)
                return;

              String layoutXml = selectItem.layout_xml;
              String gridXml = selectItem.grid_xml;

              if (layoutXml.equals("")) {
                if (selectItem.background_xml.length() > 0) {
                  NewCalPageTemplate template = mPageListTemplate.get(mCurPageIndex);
                  // The page type chosen in the S8 dialog is written before the new resources, so
                  // mHandler later shows the title and tools for the new type.
                  template.mPageType = dlg.mSelType;

                  template.resetBackground(CalendarEditLandscapeActivity.this, selectItem.background_xml);
                  template.resetGrid(CalendarEditLandscapeActivity.this, gridXml);
                  new downloadResource().execute();
                  // Unlike the standard path, the S8 no-layout path also calls resetLayout with
                  // the empty layout string and refreshes the tools.
                  template.resetLayout(CalendarEditLandscapeActivity.this, layoutXml);
                  mHandler.sendEmptyMessage(0);
                }
              } else {
                NewCalPageTemplate template = mPageListTemplate.get(mCurPageIndex);
                template.mPageType = dlg.mSelType;

                // 백그라운드 적용
                template.resetBackground(CalendarEditLandscapeActivity.this, selectItem.background_xml);

                // 임시 포토 페이지 생성 후 사진 재배치
                NewCalPageTemplate pageTemplate = new NewCalPageTemplate(CalendarEditLandscapeActivity.this, template.mPageType, false,
                    mCurCalendar.m_Design, template.mProductType, template.mCoverYear, template.mCurMonth);
                pageTemplate.resetLayout(CalendarEditLandscapeActivity.this, layoutXml);
                // 체크 대화상자
                PhotoLayoutCheckLandscapeDlg dlg2 = new PhotoLayoutCheckLandscapeDlg(CalendarEditLandscapeActivity.this);
                int limitWidth = 0;
                int limitHeight = 0;

                for (int i = 0; i < template.mPhotoList.size() && i < pageTemplate.mListImageFrame.size(); i++) {
                  if (template.mPhotoList.get(i) != null) {
                    limitWidth = GlobalFunction.getLimitWidthPX(150, pageTemplate
                            .getPreviewPageWidth(),
                        pageTemplate.getPreviewPageHeight(), "15x10", pageTemplate.mListImageFrame.get(i).width,
                        pageTemplate.mListImageFrame.get(i).height,
                        GlobalFunction.getNewCalendarSize(mCurCalendar.m_nProductType));
                    limitHeight = GlobalFunction.getLimitHeightPX(150, pageTemplate
                            .getPreviewPageWidth(),
                        pageTemplate.getPreviewPageHeight(), "15x10", pageTemplate.mListImageFrame.get(i).width,
                        pageTemplate.mListImageFrame.get(i).height,
                        GlobalFunction.getNewCalendarSize(mCurCalendar.m_nProductType));

                    int width = template.mPhotoList.get(i).m_Width;
                    int height = template.mPhotoList.get(i).m_Height;

                    if (width < limitWidth || height < limitHeight) {
                      dlg2.mSelThumsArray.add(template.mPhotoList.get(i).m_strFilePath);
                      dlg2.photo_width.add(width);
                      dlg2.photo_height.add(height);
                      dlg2.recommand_width.add(limitWidth);
                      dlg2.recommand_height.add(limitHeight);
                    }
                  }
                }

                if (dlg2.mSelThumsArray.size() > 0) {
                  dlg2.show();
                  dlg2.setOnDismissListener(new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialog) {
                      PhotoLayoutCheckLandscapeDlg dlg = (PhotoLayoutCheckLandscapeDlg) dialog;
                      if (dlg.mIsDirty) {
                        // save text frame
                        ArrayList<NewCalPageTemplate.TextFrame> textList = new ArrayList<NewCalPageTemplate.TextFrame>();
                        textList.clear();
                        for (NewCalPageTemplate.TextFrame tFrame : mPageListTemplate.get(mCurPageIndex).mListTextFrame) {
                          textList.add(tFrame);
                        }

                        mPageListTemplate.get(mCurPageIndex).mIsChangeLayout = false;
                        mPageListTemplate.get(mCurPageIndex).resetLayout(CalendarEditLandscapeActivity.this, layoutXml);
                        mPageListTemplate.get(mCurPageIndex).resetGrid(CalendarEditLandscapeActivity.this, gridXml);
                        // grid 변경할 경우 텍스트 프레임도 재배치 해야 함
                        OnLayoutChange(textList, mCurPageIndex);
                        new downloadResource().execute();
                      }
                    }
                  });
                } else {
                  // save text frame
                  ArrayList<NewCalPageTemplate.TextFrame> textList = new ArrayList<NewCalPageTemplate.TextFrame>();
                  textList.clear();
                  for (NewCalPageTemplate.TextFrame tFrame : mPageListTemplate.get(mCurPageIndex).mListTextFrame) {
                    textList.add(tFrame);
                  }

                  mPageListTemplate.get(mCurPageIndex).mIsChangeLayout = false;
                  mPageListTemplate.get(mCurPageIndex).resetLayout(CalendarEditLandscapeActivity.this, layoutXml);
                  mPageListTemplate.get(mCurPageIndex).resetGrid(CalendarEditLandscapeActivity.this, gridXml);
                  // grid변경할 경우 텍스트 프레임도 재배치 해야 함
                  OnLayoutChange(textList, mCurPageIndex);

                  new downloadResource().execute();
                }
                mGridChangFlag = false;
                // Refreshes the title and tools right away. If a check dialog is shown, it applies
                // its layout later without another refresh.
                mHandler.sendEmptyMessage(0);
              }
            }
          });
        }
        break;

      // Only S8 calendars open a grid dialog here.
      case R.id.btnGridChange:
        ((Button) findViewById(R.id.btnGridChange)).setTextColor(Color.parseColor("#009ce1"));

        if (mCurCalendar.m_nProductVersion != null && mCurCalendar.m_nProductVersion.equals("S8")) {
          DlgCalendarGridChange_S8 dlg3 = new DlgCalendarGridChange_S8(this, mCurCalendar.m_nProductType, template, "landscape");
          dlg3.mDesignCategoryInfos = mDesignCategoryInfos;
          dlg3.mDesignByCategory = mDesignByCategory;
          dlg3.show();
          dlg3.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
              ((Button) findViewById(R.id.btnGridChange)).setTextColor(Color.parseColor("#000000"));

              DlgCalendarGridChange_S8 dlg = (DlgCalendarGridChange_S8) dialog;
              if (dlg.mSelectGrid.equals(""))
                return;

              // When not applying to all pages, only the current page gets the chosen grid file.
              if (dlg.mSelectAll == false) {
                NewCalPageTemplate template = mPageListTemplate.get(mCurPageIndex);
                template.resetGridFile(CalendarEditLandscapeActivity.this, dlg.mSelectGrid);
                template.mGridFileName = dlg.mSelectGrid;
              } else {
                // When applying to all, every page of the same type as the dialog's page gets the
                // grid, except when that type is the cover. The file name's last underscore token
                // is rebuilt from each page's own date.
                for (int i = 0; i < mPageListTemplate.size(); i++) {
                  if (dlg.mPageTemplate.mPageType != 1) {
                    NewCalPageTemplate templatePage = mPageListTemplate.get(i);
                    if (templatePage.mPageType == dlg.mPageTemplate.mPageType) {
                      String resFileName = dlg.mSelectGrid;
                      // For example, "grid_x_202403A.png" chosen on a front page becomes
                      // "grid_x_202407A.png" on the front page for July 2024. Back pages use the
                      // suffix B, and yearly pages use mEpilogYear with E.
                      String mDate[] = resFileName.split("_");
                      String oldDateToken = mDate[mDate.length - 1];
                      if (dlg.mPageTemplate.mPageType == 8)
                        resFileName = resFileName.replaceAll(oldDateToken,
                            String.format("%d%02d%s.png", templatePage.mCurYear, templatePage.mCurMonth, "A"));
                      else if (dlg.mPageTemplate.mPageType == 9)
                        resFileName = resFileName.replaceAll(oldDateToken,
                            String.format("%d%02d%s.png", templatePage.mCurYear, templatePage.mCurMonth, "B"));
                      else if (dlg.mPageTemplate.mPageType == 3)
                        resFileName = resFileName.replaceAll(oldDateToken,
                            String.format("%d%s.png", templatePage.mEpilogYear, "E"));

                      templatePage.resetGridFile(CalendarEditLandscapeActivity.this, resFileName);
                      templatePage.mGridFileName = resFileName;
                    }
                  }
                }
              }
              // downloadResource fetches only the current page's files before it redraws.
              new downloadResource().execute();
            }
          });
        }
        break;

      // Opens the S8 or standard background dialog for the current page. An empty selected XML
      // means no choice; otherwise the background is reset and missing files are fetched.
      case R.id.btnBackgroundChange:
        ((Button) findViewById(R.id.btnBackgroundChange)).setTextColor(Color.parseColor("#009ce1"));
        NewCalPageTemplate page = mPageListTemplate.get(mCurPageIndex);

        // True only when a product version is set, so the equals check below never sees null.
        boolean flag = mCurCalendar.m_nProductVersion == null ? false : true;

        if (flag && mCurCalendar.m_nProductVersion.equals("S8")) {
          DlgCalendarBackGroundChange_S8 dlg3 = new DlgCalendarBackGroundChange_S8(this, mCurCalendar.m_nProductType, page, "landscape");
          dlg3.mDesignCategoryInfos = mDesignCategoryInfos;
          dlg3.mDesignByCategory = mDesignByCategory;
          Window window = dlg3.getWindow();
          window.setGravity(Gravity.BOTTOM | Gravity.CENTER);
          WindowManager.LayoutParams lay = window.getAttributes();
          lay.y = GlobalFunction.dip2px(this, 40);
          window.setAttributes(lay);

          dlg3.show();
          dlg3.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
              ((Button) findViewById(R.id.btnBackgroundChange)).setTextColor(Color.parseColor("#000000"));

              DlgCalendarBackGroundChange_S8 dlg = (DlgCalendarBackGroundChange_S8) dialog;
              if (dlg.mSelectedXml.equals(""))
                return;

              NewCalPageTemplate template = mPageListTemplate.get(mCurPageIndex);
              template.resetBackground(CalendarEditLandscapeActivity.this, dlg.mSelectedXml);

              new downloadResource().execute();
            }
          });
        } else {
          DlgCalendarBackGroundChange dlg = new DlgCalendarBackGroundChange(this, mCurCalendar.m_nProductType, page, "landscape");
          dlg.mDesignCategoryInfos = mDesignCategoryInfos;
          dlg.mDesignByCategory = mDesignByCategory;
          Window window = dlg.getWindow();
          window.setGravity(Gravity.BOTTOM | Gravity.CENTER);
          WindowManager.LayoutParams lay = window.getAttributes();
          lay.y = GlobalFunction.dip2px(this, 40);
          window.setAttributes(lay);

          dlg.show();
          dlg.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
              ((Button) findViewById(R.id.btnBackgroundChange)).setTextColor(Color.parseColor("#000000"));

              DlgCalendarBackGroundChange dlg = (DlgCalendarBackGroundChange) dialog;
              if (dlg.mSelectedXml.equals(""))
                return;

              NewCalPageTemplate template = mPageListTemplate.get(mCurPageIndex);
              template.resetBackground(CalendarEditLandscapeActivity.this, dlg.mSelectedXml);

              new downloadResource().execute();
            }
          });
        }
        break;

      case R.id.btnBack:
        onBackPressed();
        break;

      // S8 only: the settings dialog gets the loaded start setting, configs, categories and
      // designs, the chosen config, the form and paper options, the design and the calendar.
      case R.id.btnSetting:

        CalendarSettingDlg dlgCalendar = new CalendarSettingDlg(this, mStartSetting, aryBookConfig, mDesignCategoryInfos,
            mAllDesignInfos, mBookConfig, mCurCalendar.m_nIsForm, mCurCalendar.m_nPaper, m_DesignInfo, mCurCalendar);
        dlgCalendar.show();
        dlgCalendar.setOnDismissListener(new DialogInterface.OnDismissListener() {
          @Override
          public void onDismiss(DialogInterface dialog) {
            CalendarSettingDlg dlg = (CalendarSettingDlg) dialog;

            // On a change, mCurCalendar is replaced by the dialog's calendar object. With
            // isInitFlag, the chosen config is also replaced, its files are fetched and the pager
            // is rebuilt before the redraw.
            if (dlg.mIsDirty) {
              mCurCalendar = dlg.mCurCalendar;

              if (dlg.isInitFlag) {
                mBookConfig = dlg.mBookConfig;
                // The download runs in the background while the pager is rebuilt, and its
                // completion redraws again.
                new downloadResource().execute();
                initCalendar();
              }

              changeCalendarPage();
            }
          }
        });

        break;

      // Debounced through btnGoEnable: it is cleared on a click and set again by goEnable 100 ms
      // later, so taps inside that window are ignored. At the first page an alert shows instead of
      // moving.
      case R.id.btnGoPrevPage:
        if (btnGoEnable) {
          btnGoEnable = false;
          if (mCurPageIndex == 0) {
            ShowAlertDialog("첫 페이지 입니다");
            goEnable.sendEmptyMessageDelayed(0, 100);
          } else {
            if (mCurPageIndex > 0) {
              viewPager.setCurrentItem(mCurPageIndex - 1);
            }
            goEnable.sendEmptyMessageDelayed(0, 100);
          }
        }
        break;

      case R.id.btnGoNextPage:
        if (btnGoEnable) {
          btnGoEnable = false;
          // At the last index an alert shows; otherwise the pager moves forward, and
          // onPageSelected updates mCurPageIndex.
          if (mCurPageIndex == mPageListTemplate.size() - 1) {
            ShowAlertDialog("마지막 페이지 입니다");
            goEnable.sendEmptyMessageDelayed(0, 100);
          } else {
            if (mCurPageIndex < mPageListTemplate.size() - 1)
              viewPager.setCurrentItem(mCurPageIndex + 1);
            goEnable.sendEmptyMessageDelayed(0, 100);
          }
        }

        break;

      // Layout changes go through the same undersized-photo check as design changes. They set
      // mIsChangeLayout, keep the grid while reloading its icons from the page's gridXml, and
      // redraw without downloading. mGridChangFlag is set and the tools refresh when the layout
      // dialog closes, even while a check dialog is still open.
      case R.id.btnLayout:
        ((Button) findViewById(R.id.btnLayout)).setTextColor(Color.parseColor("#009ce1"));

        if (mCurCalendar.m_nProductVersion != null && mCurCalendar.m_nProductVersion.equals("S8")) {
          DlgCalendarLayoutChange_S8 dlg = new DlgCalendarLayoutChange_S8(
              this, template, GlobalFunction.getNewCalendarSize(mCurCalendar.m_nProductType));
          Window window = dlg.getWindow();
          window.setGravity(Gravity.BOTTOM | Gravity.CENTER);
          WindowManager.LayoutParams lay = window.getAttributes();
          lay.y = GlobalFunction.dip2px(this, 40);
          window.setAttributes(lay);

          dlg.show();
          dlg.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
              ((Button) findViewById(R.id.btnLayout)).setTextColor(Color.parseColor("#000000"));

              DlgCalendarLayoutChange_S8 dlg = (DlgCalendarLayoutChange_S8) dialog;
              String layoutXml = dlg.mSelectedXml;
              if (layoutXml.equals(""))
                return;

              NewCalPageTemplate template = mPageListTemplate.get(mCurPageIndex);
              // 임시 포토 페이지 생성 후 사진 재배치
              NewCalPageTemplate pageTemplate = new NewCalPageTemplate(CalendarEditLandscapeActivity.this, template.mPageType, false,
                  mCurCalendar.m_Design, template.mProductType, template.mCoverYear, template.mCurMonth);
              pageTemplate.resetLayout(CalendarEditLandscapeActivity.this, layoutXml);
              // 체크 대화상자
              PhotoLayoutCheckLandscapeDlg dlg2 = new PhotoLayoutCheckLandscapeDlg(CalendarEditLandscapeActivity.this);

              int limitWidth = 0;
              int limitHeight = 0;
              for (int i = 0; i < template.mPhotoList.size() && i < pageTemplate.mListImageFrame.size(); i++) {
                if (template.mPhotoList.get(i) != null) {
                  limitWidth = GlobalFunction.getLimitWidthPX(150, pageTemplate.getPreviewPageWidth(),
                      pageTemplate.getPreviewPageHeight(), "15x10", pageTemplate.mListImageFrame.get(i).width,
                      pageTemplate.mListImageFrame.get(i).height,
                      GlobalFunction.getNewCalendarSize(mCurCalendar.m_nProductType));
                  limitHeight = GlobalFunction.getLimitHeightPX(150, pageTemplate.getPreviewPageWidth(),
                      pageTemplate.getPreviewPageHeight(), "15x10", pageTemplate.mListImageFrame.get(i).width,
                      pageTemplate.mListImageFrame.get(i).height,
                      GlobalFunction.getNewCalendarSize(mCurCalendar.m_nProductType));

                  int width = template.mPhotoList.get(i).m_Width;
                  int height = template.mPhotoList.get(i).m_Height;

                  if (width < limitWidth || height < limitHeight) {
                    dlg2.mSelThumsArray.add(template.mPhotoList.get(i).m_strFilePath);
                    dlg2.photo_width.add(width);
                    dlg2.photo_height.add(height);
                    dlg2.recommand_width.add(limitWidth);
                    dlg2.recommand_height.add(limitHeight);
                  }
                }
              }
              if (dlg2.mSelThumsArray.size() > 0) {
                dlg2.show();
                dlg2.setOnDismissListener(new DialogInterface.OnDismissListener() {
                  @Override
                  public void onDismiss(DialogInterface dialog) {
                    PhotoLayoutCheckLandscapeDlg dlg = (PhotoLayoutCheckLandscapeDlg) dialog;
                    if (dlg.mIsDirty) {
                      // save text frame
                      ArrayList<NewCalPageTemplate.TextFrame> textList = new ArrayList<NewCalPageTemplate.TextFrame>();
                      textList.clear();
                      for (NewCalPageTemplate.TextFrame tFrame : mPageListTemplate.get(mCurPageIndex).mListTextFrame) {
                        textList.add(tFrame);
                      }

                      mPageListTemplate.get(mCurPageIndex).mIsChangeLayout = true;
                      mPageListTemplate.get(mCurPageIndex).resetLayout(CalendarEditLandscapeActivity.this, layoutXml);
                      mPageListTemplate.get(mCurPageIndex).resetGridIconImage(CalendarEditLandscapeActivity.this,
                          mPageListTemplate.get(mCurPageIndex).gridXml);
                      OnLayoutChange(textList, mCurPageIndex);

                      changeCalendarPage();
                    }
                  }
                });
              } else {
                // save text frame
                ArrayList<NewCalPageTemplate.TextFrame> textList = new ArrayList<NewCalPageTemplate.TextFrame>();
                textList.clear();
                for (NewCalPageTemplate.TextFrame tFrame : mPageListTemplate.get(mCurPageIndex).mListTextFrame) {
                  textList.add(tFrame);
                }

                mPageListTemplate.get(mCurPageIndex).mIsChangeLayout = true;
                mPageListTemplate.get(mCurPageIndex).resetLayout(CalendarEditLandscapeActivity.this, layoutXml);
                mPageListTemplate.get(mCurPageIndex).resetGridIconImage(CalendarEditLandscapeActivity.this,
                    mPageListTemplate.get(mCurPageIndex).gridXml);
                OnLayoutChange(textList, mCurPageIndex);

                changeCalendarPage();
              }
              mGridChangFlag = true;
              mHandler.sendEmptyMessage(0);
            }
          });
        } else {
          // Non-S8 calendars use the standard layout dialog with the same flow.
          DlgCalendarLayoutChange dlg = new DlgCalendarLayoutChange(
              this, template, GlobalFunction.getNewCalendarSize(mCurCalendar.m_nProductType));
          Window window = dlg.getWindow();
          window.setGravity(Gravity.BOTTOM | Gravity.CENTER);
          WindowManager.LayoutParams lay = window.getAttributes();
          lay.y = GlobalFunction.dip2px(this, 40);
          window.setAttributes(lay);

          dlg.show();
          dlg.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
              ((Button) findViewById(R.id.btnLayout)).setTextColor(Color.parseColor("#000000"));

              DlgCalendarLayoutChange dlg = (DlgCalendarLayoutChange) dialog;
              String layoutXml = dlg.mSelectedXml;
              if (layoutXml.equals(""))
                return;

              NewCalPageTemplate template = mPageListTemplate.get(mCurPageIndex);
              // 임시 포토 페이지 생성 후 사진 재배치
              NewCalPageTemplate pageTemplate = new NewCalPageTemplate(CalendarEditLandscapeActivity.this, template.mPageType, false,
                  mCurCalendar.m_Design, template.mProductType, template.mCoverYear, template.mCurMonth);
              pageTemplate.resetLayout(CalendarEditLandscapeActivity.this, layoutXml);
              // 체크 대화상자
              PhotoLayoutCheckLandscapeDlg dlg2 = new PhotoLayoutCheckLandscapeDlg(CalendarEditLandscapeActivity.this);

              int limitWidth = 0;
              int limitHeight = 0;
              for (int i = 0; i < template.mPhotoList.size() && i < pageTemplate.mListImageFrame.size(); i++) {
                if (template.mPhotoList.get(i) != null) {
                  limitWidth = GlobalFunction.getLimitWidthPX(150, pageTemplate.getPreviewPageWidth(),
                      pageTemplate.getPreviewPageHeight(), "15x10", pageTemplate.mListImageFrame.get(i).width,
                      pageTemplate.mListImageFrame.get(i).height,
                      GlobalFunction.getNewCalendarSize(mCurCalendar.m_nProductType));
                  limitHeight = GlobalFunction.getLimitHeightPX(150, pageTemplate.getPreviewPageWidth(),
                      pageTemplate.getPreviewPageHeight(), "15x10", pageTemplate.mListImageFrame.get(i).width,
                      pageTemplate.mListImageFrame.get(i).height,
                      GlobalFunction.getNewCalendarSize(mCurCalendar.m_nProductType));

                  int width = template.mPhotoList.get(i).m_Width;
                  int height = template.mPhotoList.get(i).m_Height;

                  if (width < limitWidth || height < limitHeight) {
                    dlg2.mSelThumsArray.add(template.mPhotoList.get(i).m_strFilePath);
                    dlg2.photo_width.add(width);
                    dlg2.photo_height.add(height);
                    dlg2.recommand_width.add(limitWidth);
                    dlg2.recommand_height.add(limitHeight);
                  }
                }
              }
              if (dlg2.mSelThumsArray.size() > 0) {
                dlg2.show();
                dlg2.setOnDismissListener(new DialogInterface.OnDismissListener() {
                  @Override
                  public void onDismiss(DialogInterface dialog) {
                    PhotoLayoutCheckLandscapeDlg dlg = (PhotoLayoutCheckLandscapeDlg) dialog;
                    if (dlg.mIsDirty) {
                      // save text frame
                      ArrayList<NewCalPageTemplate.TextFrame> textList = new ArrayList<NewCalPageTemplate.TextFrame>();
                      textList.clear();
                      for (NewCalPageTemplate.TextFrame tFrame : mPageListTemplate.get(mCurPageIndex).mListTextFrame) {
                        textList.add(tFrame);
                      }

                      mPageListTemplate.get(mCurPageIndex).mIsChangeLayout = true;
                      mPageListTemplate.get(mCurPageIndex).resetLayout(CalendarEditLandscapeActivity.this, layoutXml);
                      mPageListTemplate.get(mCurPageIndex).resetGridIconImage(CalendarEditLandscapeActivity.this,
                          mPageListTemplate.get(mCurPageIndex).gridXml);
                      OnLayoutChange(textList, mCurPageIndex);

                      changeCalendarPage();
                    }
                  }
                });
              } else {
                // save text frame
                ArrayList<NewCalPageTemplate.TextFrame> textList = new ArrayList<NewCalPageTemplate.TextFrame>();
                textList.clear();
                for (NewCalPageTemplate.TextFrame tFrame : mPageListTemplate.get(mCurPageIndex).mListTextFrame) {
                  textList.add(tFrame);
                }

                mPageListTemplate.get(mCurPageIndex).mIsChangeLayout = true;
                mPageListTemplate.get(mCurPageIndex).resetLayout(CalendarEditLandscapeActivity.this, layoutXml);
                mPageListTemplate.get(mCurPageIndex).resetGridIconImage(CalendarEditLandscapeActivity.this,
                    mPageListTemplate.get(mCurPageIndex).gridXml);
                OnLayoutChange(textList, mCurPageIndex);

                changeCalendarPage();
              }
              mGridChangFlag = true;
              mHandler.sendEmptyMessage(0);
            }
          });
        }
        break;
      case R.id.btnTextWrite:
        // The guide dialog appears only while isFirstInputTextStart is true and the
        // HELP_WRITETEXT1 preference in "fenralix_photo" (default true) is set. This method only
        // reads that preference and never writes it.
        if (isFirstInputTextStart && getSharedPreferences("fenralix_photo", MODE_PRIVATE).getBoolean("HELP_WRITETEXT1", true)) {
          DlgInputTextGuide dlg2 = new DlgInputTextGuide(this);
          dlg2.show();
          dlg2.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
              viewPager.beginFakeDrag();
              isFirstInputTextStart = false;
              InputNewTextFont();
            }
          });
          break;
        } else {
          viewPager.beginFakeDrag();
          isFirstInputTextStart = false;
          InputNewTextFont();
        }
        break;

      case R.id.btnSave:
        // S8 버전일 때 달력폼이 없는 페이지가 있으면 경고 표시
        if (mCurCalendar.m_nProductVersion != null && mCurCalendar.m_nProductVersion.equals("S8")) {
          // 빈 페이지 있는지 체크
          int empty_page = -1;
          // Looks for the first non-cover page whose isForm is false.
          for (int i = 0; i < mPageListTemplate.size(); i++) {
            if (!mPageListTemplate.get(i).isForm && mPageListTemplate.get(i).mPageType != 1) {
              empty_page = i;
              break;
            }
          }

          // If such a page exists, a dirty dismiss saves anyway, and any other dismiss moves the
          // pager to that page.
          if (empty_page != -1) {
            Confirm2Dlg dlg = new Confirm2Dlg(this,
                "달력폼이 없는 페이지가 존재합니다.\n저장하시겠습니까?",
                "장바구니 저장", "페이지로 이동");
            final int page_number = empty_page;
            dlg.setOnDismissListener(new DialogInterface.OnDismissListener() {
              @Override
              public void onDismiss(DialogInterface dialog) {
                Confirm2Dlg dlg = (Confirm2Dlg) dialog;
                if (dlg.mIsDirty) {
                  TaskSaveCalendar task = new TaskSaveCalendar();
                  task.execute();
                } else {
                  viewPager.setCurrentItem(page_number);
                }
              }
            });
            dlg.show();

            break;
          } else {
            TaskSaveCalendar task = new TaskSaveCalendar();
            task.execute();

            break;
          }
        } else {
          // Non-S8 calendars are saved without the form check.
          TaskSaveCalendar task = new TaskSaveCalendar();
          task.execute();
        }
        break;

      // The two portrait popups exclude each other: opening one hides the other, and the opened
      // menu's icon becomes a close icon. Tapping the menu again closes both popups.
      case R.id.layoutChangeMenu: {
        if (findViewById(R.id.layoutChangePopup).getVisibility() == View.VISIBLE) {
          findViewById(R.id.layoutPhotoPopup).setVisibility(View.INVISIBLE);
          findViewById(R.id.layoutChangePopup).setVisibility(View.INVISIBLE);
          ((ImageView) findViewById(R.id.imagePhotoMenu)).setImageResource(R.drawable.ic_single_photo_change);
          ((ImageView) findViewById(R.id.imageChangeMenu)).setImageResource(R.drawable.ic_design_change);
        } else {
          findViewById(R.id.layoutPhotoPopup).setVisibility(View.INVISIBLE);
          findViewById(R.id.layoutChangePopup).setVisibility(View.VISIBLE);
          ((ImageView) findViewById(R.id.imagePhotoMenu)).setImageResource(R.drawable.ic_single_photo_change);
          ((ImageView) findViewById(R.id.imageChangeMenu)).setImageResource(R.drawable.ic_circle_close);
        }
        break;
      }

      case R.id.layoutPhotoMenu: {
        if (findViewById(R.id.layoutPhotoPopup).getVisibility() == View.VISIBLE) {
          findViewById(R.id.layoutPhotoPopup).setVisibility(View.INVISIBLE);
          findViewById(R.id.layoutPhotoPopup).setVisibility(View.INVISIBLE);
          ((ImageView) findViewById(R.id.imagePhotoMenu)).setImageResource(R.drawable.ic_single_photo_change);
          ((ImageView) findViewById(R.id.imageChangeMenu)).setImageResource(R.drawable.ic_design_change);
        } else {
          findViewById(R.id.layoutPhotoPopup).setVisibility(View.VISIBLE);
          findViewById(R.id.layoutChangePopup).setVisibility(View.INVISIBLE);
          ((ImageView) findViewById(R.id.imagePhotoMenu)).setImageResource(R.drawable.ic_circle_close);
          ((ImageView) findViewById(R.id.imageChangeMenu)).setImageResource(R.drawable.ic_design_change);
        }

        break;
      }

      case R.id.layoutText: {
        // Each popup item returns when mHandler has set its flag false.
        if (!mTextFlag) return;

        findViewById(R.id.layoutPhotoPopup).setVisibility(View.INVISIBLE);
        findViewById(R.id.layoutChangePopup).setVisibility(View.INVISIBLE);
        ((ImageView) findViewById(R.id.imagePhotoMenu)).setImageResource(R.drawable.ic_single_photo_change);
        ((ImageView) findViewById(R.id.imageChangeMenu)).setImageResource(R.drawable.ic_design_change);

        // Same guide and text entry as btnTextWrite, after both popups are closed.
        if (isFirstInputTextStart && getSharedPreferences("fenralix_photo", MODE_PRIVATE).getBoolean("HELP_WRITETEXT1", true)) {
          DlgInputTextGuide dlg2 = new DlgInputTextGuide(this);
          dlg2.show();
          dlg2.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
              viewPager.beginFakeDrag();
              isFirstInputTextStart = false;
              InputNewTextFont();
            }
          });
          break;
        } else {
          viewPager.beginFakeDrag();
          isFirstInputTextStart = false;
          InputNewTextFont();
        }

        break;
      }

      case R.id.layoutPhotoChange: {
        if (!mPhotoChangeFlag) return;

        if (template.mListImageFrame.size() != 0) {
          if (template.mListImageFrame.size() != 1 && template.mSelImageCell == -1) {
            Toast.makeText(this, "사진을 선택해주세요", Toast.LENGTH_LONG).show();
          } else {
            if (template.mListImageFrame.size() == 1) {
              template.mSelImageCell = 0;
            }

            // minWidth and minHeight are the locals declared in the btnPhotoChange case. A switch
            // shares one scope, so they are assigned here before use.
            minWidth = GlobalFunction.getLimitWidthPX(150,
                template.getPageWidth(), template.getPageHeight(), "15x10",
                template.mListImageFrame.get(template.mSelImageCell).width,
                template.mListImageFrame.get(template.mSelImageCell).height,
                GlobalFunction.getNewCalendarSize(mCurCalendar.m_nProductType));
            minHeight = GlobalFunction.getLimitHeightPX(150,
                template.getPageWidth(), template.getPageHeight(), "15x10",
                template.mListImageFrame.get(template.mSelImageCell).width,
                template.mListImageFrame.get(template.mSelImageCell).height,
                GlobalFunction.getNewCalendarSize(mCurCalendar.m_nProductType));

            PhotoImageContents.selectedThumbIds.clear();
            // Portrait products pick photos with the portrait picker.
            Intent intent2 = new Intent(this, PortOnePhotoSelectActivity.class);
            intent2.putExtra("CHANGE_PHOTOBOOK_PHOTO", true);
            intent2.putExtra("MIN_WIDTH", minWidth);
            intent2.putExtra("MIN_HEIGHT", minHeight);
            startActivityForResult(intent2, REQ_CODE_SEL_PHOTO);
          }
        }

        // Both popups close whether or not the picker opened.
        findViewById(R.id.layoutPhotoPopup).setVisibility(View.INVISIBLE);
        findViewById(R.id.layoutChangePopup).setVisibility(View.INVISIBLE);
        ((ImageView) findViewById(R.id.imagePhotoMenu)).setImageResource(R.drawable.ic_single_photo_change);
        ((ImageView) findViewById(R.id.imageChangeMenu)).setImageResource(R.drawable.ic_design_change);

        break;
      }

      case R.id.layoutPhotoEdit: {
        if (!mPhotoEditFlag) return;

        if (template.mListImageFrame.size() != 0) {
          if (template.mListImageFrame.size() != 1 && template.mSelImageCell == -1) {
            Toast.makeText(this, "사진을 선택해주세요", Toast.LENGTH_LONG).show();
          } else {
            if (template.mListImageFrame.size() == 1) {
              template.mSelImageCell = 0;
            }

            // 이미지가 없다면
            if (template.mPhotoList.get(template.mSelImageCell) == null) {
              Toast.makeText(this, "사진을 입력한후 이용해주세요", Toast.LENGTH_LONG).show();
              // This break leaves the popups open when the cell has no photo.
              break;
            }

            mWidth = GlobalFunction.getLimitWidthPX(150,
                template.getPageWidth(), template.getPageHeight(), "15x10",
                template.mListImageFrame.get(template.mSelImageCell).width,
                template.mListImageFrame.get(template.mSelImageCell).height,
                GlobalFunction.getNewCalendarSize(mCurCalendar.m_nProductType));
            mHeight = GlobalFunction.getLimitHeightPX(150, template.getPageWidth(),
                template.getPageHeight(), "15x10",
                template.mListImageFrame.get(template.mSelImageCell).width,
                template.mListImageFrame.get(template.mSelImageCell).height,
                GlobalFunction.getNewCalendarSize(mCurCalendar.m_nProductType));

            // Portrait products edit with the portrait editor; the result still arrives under
            // REQ_CODE_EDIT_PHOTO.
            Intent it2 = new Intent(this, CalendarPortraitPhotoEditActivity.class);
            it2.putExtra("CALENDAR_FILE", template.mPhotoList.get(template.mSelImageCell));
            it2.putExtra("FRAME_LEFT", template.mListImageFrame.get(template.mSelImageCell).x);
            it2.putExtra("FRAME_TOP", template.mListImageFrame.get(template.mSelImageCell).y);
            it2.putExtra("FRAME_WIDTH", template.mListImageFrame.get(template.mSelImageCell).width);
            it2.putExtra("FRAME_HEIGHT", template.mListImageFrame.get(template.mSelImageCell).height);
            it2.putExtra("MIN_WIDTH", mWidth);
            it2.putExtra("MIN_HEIGHT", mHeight);
            it2.putExtra("IMAGE_MODE", 1);
            startActivityForResult(it2, REQ_CODE_EDIT_PHOTO);
          }
        }

        findViewById(R.id.layoutPhotoPopup).setVisibility(View.INVISIBLE);
        findViewById(R.id.layoutChangePopup).setVisibility(View.INVISIBLE);
        ((ImageView) findViewById(R.id.imagePhotoMenu)).setImageResource(R.drawable.ic_single_photo_change);
        ((ImageView) findViewById(R.id.imageChangeMenu)).setImageResource(R.drawable.ic_design_change);

        break;
      }

      case R.id.layoutDesignChange: {
        if (!mDesignChangeFlag) return;

        findViewById(R.id.layoutPhotoPopup).setVisibility(View.INVISIBLE);
        findViewById(R.id.layoutChangePopup).setVisibility(View.INVISIBLE);
        ((ImageView) findViewById(R.id.imagePhotoMenu)).setImageResource(R.drawable.ic_single_photo_change);
        ((ImageView) findViewById(R.id.imageChangeMenu)).setImageResource(R.drawable.ic_design_change);

        // The portrait design item always opens the S8 design dialog. Unlike the landscape S8
        // path, it does not change the page type or refresh the tools.
        DlgCalendarDesignChange_S8 change = new DlgCalendarDesignChange_S8(this, mCurCalendar.m_nProductType, template, "portrait");
        change.mDesignCategoryInfos = mDesignCategoryInfos;
        change.mDesignByCategory = mDesignByCategory;
        change.show();
        change.setOnDismissListener(new DialogInterface.OnDismissListener() {
          @Override
          public void onDismiss(DialogInterface dialog) {
            DlgCalendarDesignChange_S8 dlg = (DlgCalendarDesignChange_S8) dialog;
            DesignInfo.ConfigItemInfo selectItem = dlg.selectItem;
            if (selectItem == null)
              return;

            String layoutXml = selectItem.layout_xml;
            String gridXml = selectItem.grid_xml;

            if (layoutXml.equals("")) {
              if (selectItem.background_xml.length() > 0) {
                NewCalPageTemplate template = mPageListTemplate.get(mCurPageIndex);
                template.resetBackground(CalendarEditLandscapeActivity.this, selectItem.background_xml);
                template.resetGrid(CalendarEditLandscapeActivity.this, selectItem.grid_xml);
                new downloadResource().execute();
              }
            } else {
              NewCalPageTemplate template = mPageListTemplate.get(mCurPageIndex);
              // 백그라운드 적용
              template.resetBackground(CalendarEditLandscapeActivity.this, selectItem.background_xml);

              // 임시 포토 페이지 생성 후 사진 재배치
              NewCalPageTemplate pageTemplate = new NewCalPageTemplate(CalendarEditLandscapeActivity.this, template.mPageType, false,
                  mCurCalendar.m_Design, template.mProductType, template.mCoverYear, template.mCurMonth);
              pageTemplate.resetLayout(CalendarEditLandscapeActivity.this, layoutXml);
              // 체크 대화상자
              PhotoLayoutCheckLandscapeDlg dlg2 = new PhotoLayoutCheckLandscapeDlg(CalendarEditLandscapeActivity.this);
              int limitWidth = 0;
              int limitHeight = 0;

              for (int i = 0; i < template.mPhotoList.size() && i < pageTemplate.mListImageFrame.size(); i++) {
                if (template.mPhotoList.get(i) != null) {
                  limitWidth = GlobalFunction.getLimitWidthPX(150, pageTemplate
                          .getPreviewPageWidth(),
                      pageTemplate.getPreviewPageHeight(), "15x10", pageTemplate.mListImageFrame.get(i).width,
                      pageTemplate.mListImageFrame.get(i).height,
                      GlobalFunction.getNewCalendarSize(mCurCalendar.m_nProductType));
                  limitHeight = GlobalFunction.getLimitHeightPX(150, pageTemplate
                          .getPreviewPageWidth(),
                      pageTemplate.getPreviewPageHeight(), "15x10", pageTemplate.mListImageFrame.get(i).width,
                      pageTemplate.mListImageFrame.get(i).height,
                      GlobalFunction.getNewCalendarSize(mCurCalendar.m_nProductType));

                  int width = template.mPhotoList.get(i).m_Width;
                  int height = template.mPhotoList.get(i).m_Height;

                  if (width < limitWidth || height < limitHeight) {
                    dlg2.mSelThumsArray.add(template.mPhotoList.get(i).m_strFilePath);
                    dlg2.photo_width.add(width);
                    dlg2.photo_height.add(height);
                    dlg2.recommand_width.add(limitWidth);
                    dlg2.recommand_height.add(limitHeight);
                  }
                }
              }

              if (dlg2.mSelThumsArray.size() > 0) {
                dlg2.show();
                dlg2.setOnDismissListener(new DialogInterface.OnDismissListener() {
                  @Override
                  public void onDismiss(DialogInterface dialog) {
                    PhotoLayoutCheckLandscapeDlg dlg = (PhotoLayoutCheckLandscapeDlg) dialog;
                    if (dlg.mIsDirty) {
                      // save text frame
                      ArrayList<NewCalPageTemplate.TextFrame> textList = new ArrayList<NewCalPageTemplate.TextFrame>();
                      textList.clear();
                      for (NewCalPageTemplate.TextFrame tFrame : mPageListTemplate.get(mCurPageIndex).mListTextFrame) {
                        textList.add(tFrame);
                      }

                      // This path neither touches mIsChangeLayout nor refreshes the tools.
                      mPageListTemplate.get(mCurPageIndex).resetLayout(CalendarEditLandscapeActivity.this, layoutXml);
                      mPageListTemplate.get(mCurPageIndex).resetGrid(CalendarEditLandscapeActivity.this, gridXml);
                      // grid 변경할 경우 텍스트 프레임도 재배치 해야 함
                      OnLayoutChange(textList, mCurPageIndex);
                      new downloadResource().execute();
                    }
                  }
                });
              } else {
                // save text frame
                ArrayList<NewCalPageTemplate.TextFrame> textList = new ArrayList<NewCalPageTemplate.TextFrame>();
                textList.clear();
                for (NewCalPageTemplate.TextFrame tFrame : mPageListTemplate.get(mCurPageIndex).mListTextFrame) {
                  textList.add(tFrame);
                }

                mPageListTemplate.get(mCurPageIndex).resetLayout(CalendarEditLandscapeActivity.this, layoutXml);
                mPageListTemplate.get(mCurPageIndex).resetGrid(CalendarEditLandscapeActivity.this, gridXml);
                // grid변경할 경우 텍스트 프레임도 재배치 해야 함
                OnLayoutChange(textList, mCurPageIndex);
                new downloadResource().execute();
              }
            }
          }
        });

        break;
      }

      case R.id.layoutBackgroundChange: {
        if (!mBackgroundFlag) return;

        findViewById(R.id.layoutPhotoPopup).setVisibility(View.INVISIBLE);
        findViewById(R.id.layoutChangePopup).setVisibility(View.INVISIBLE);
        ((ImageView) findViewById(R.id.imagePhotoMenu)).setImageResource(R.drawable.ic_single_photo_change);
        ((ImageView) findViewById(R.id.imageChangeMenu)).setImageResource(R.drawable.ic_design_change);

        if (mCurCalendar.m_nProductVersion != null && mCurCalendar.m_nProductVersion.equals("S8")) {
          // Background item of the portrait menu: it opens the same dialogs as the landscape
          // button, passing "portrait".
          DlgCalendarBackGroundChange_S8 dlg3 = new DlgCalendarBackGroundChange_S8(this, mCurCalendar.m_nProductType, template, "portrait");
          dlg3.mDesignCategoryInfos = mDesignCategoryInfos;
          dlg3.mDesignByCategory = mDesignByCategory;
          dlg3.show();
          dlg3.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
              ((Button) findViewById(R.id.btnBackgroundChange)).setTextColor(Color.parseColor("#000000"));

              DlgCalendarBackGroundChange_S8 dlg = (DlgCalendarBackGroundChange_S8) dialog;
              if (dlg.mSelectedXml.equals(""))
                return;

              NewCalPageTemplate template = mPageListTemplate.get(mCurPageIndex);
              template.resetBackground(CalendarEditLandscapeActivity.this, dlg.mSelectedXml);

              new downloadResource().execute();
            }
          });
        } else {
          DlgCalendarBackGroundChange dlg = new DlgCalendarBackGroundChange(this, mCurCalendar.m_nProductType, template, "portrait");
          dlg.mDesignCategoryInfos = mDesignCategoryInfos;
          dlg.mDesignByCategory = mDesignByCategory;
          dlg.show();
          dlg.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
              ((Button) findViewById(R.id.btnBackgroundChange)).setTextColor(Color.parseColor("#000000"));

              DlgCalendarBackGroundChange dlg = (DlgCalendarBackGroundChange) dialog;
              if (dlg.mSelectedXml.equals(""))
                return;

              NewCalPageTemplate template = mPageListTemplate.get(mCurPageIndex);
              template.resetBackground(CalendarEditLandscapeActivity.this, dlg.mSelectedXml);

              new downloadResource().execute();
            }
          });
        }
        break;
      }

      case R.id.layoutLayoutChange: {
        if (!mLayoutChangeFlag) return;

        findViewById(R.id.layoutPhotoPopup).setVisibility(View.INVISIBLE);
        findViewById(R.id.layoutChangePopup).setVisibility(View.INVISIBLE);
        ((ImageView) findViewById(R.id.imagePhotoMenu)).setImageResource(R.drawable.ic_single_photo_change);
        ((ImageView) findViewById(R.id.imageChangeMenu)).setImageResource(R.drawable.ic_design_change);

        // The portrait layout item uses the portrait layout dialog. After the check it resets only
        // the layout and redraws.
        DlgCalendarPortraitLayoutChange dlg = new DlgCalendarPortraitLayoutChange(this, template, GlobalFunction.getNewCalendarSize(mCurCalendar.m_nProductType));
        dlg.show();
        dlg.setOnDismissListener(new DialogInterface.OnDismissListener() {
          @Override
          public void onDismiss(DialogInterface dialog) {
            ((Button) findViewById(R.id.btnLayout)).setTextColor(Color.parseColor("#000000"));

            DlgCalendarPortraitLayoutChange dlg = (DlgCalendarPortraitLayoutChange) dialog;
            String layoutXml = dlg.mSelectedXml;
            if (layoutXml.equals(""))
              return;

            NewCalPageTemplate template = mPageListTemplate.get(mCurPageIndex);
            // 임시 포토 페이지 생성 후 사진 재배치
            NewCalPageTemplate pageTemplate = new NewCalPageTemplate(CalendarEditLandscapeActivity.this, template.mPageType, false,
                mCurCalendar.m_Design, template.mProductType, template.mCoverYear, template.mCurMonth);
            pageTemplate.resetLayout(CalendarEditLandscapeActivity.this, layoutXml);
            // 체크 대화상자
            PhotoLayoutCheckLandscapeDlg dlg2 = new PhotoLayoutCheckLandscapeDlg(CalendarEditLandscapeActivity.this);

            int limitWidth = 0;
            int limitHeight = 0;
            for (int i = 0; i < template.mPhotoList.size() && i < pageTemplate.mListImageFrame.size(); i++) {
              if (template.mPhotoList.get(i) != null) {
                limitWidth = GlobalFunction.getLimitWidthPX(150, pageTemplate.getPreviewPageWidth(),
                    pageTemplate.getPreviewPageHeight(), "15x10", pageTemplate.mListImageFrame.get(i).width,
                    pageTemplate.mListImageFrame.get(i).height,
                    GlobalFunction.getNewCalendarSize(mCurCalendar.m_nProductType));
                limitHeight = GlobalFunction.getLimitHeightPX(150, pageTemplate.getPreviewPageWidth(),
                    pageTemplate.getPreviewPageHeight(), "15x10", pageTemplate.mListImageFrame.get(i).width,
                    pageTemplate.mListImageFrame.get(i).height,
                    GlobalFunction.getNewCalendarSize(mCurCalendar.m_nProductType));

                int width = template.mPhotoList.get(i).m_Width;
                int height = template.mPhotoList.get(i).m_Height;

                if (width < limitWidth || height < limitHeight) {
                  dlg2.mSelThumsArray.add(template.mPhotoList.get(i).m_strFilePath);
                  dlg2.photo_width.add(width);
                  dlg2.photo_height.add(height);
                  dlg2.recommand_width.add(limitWidth);
                  dlg2.recommand_height.add(limitHeight);
                }
              }
            }
            if (dlg2.mSelThumsArray.size() > 0) {
              dlg2.show();
              dlg2.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialog) {
                  PhotoLayoutCheckLandscapeDlg dlg = (PhotoLayoutCheckLandscapeDlg) dialog;
                  if (dlg.mIsDirty) {
                    // save text frame
                    ArrayList<NewCalPageTemplate.TextFrame> textList = new ArrayList<NewCalPageTemplate.TextFrame>();
                    textList.clear();
                    for (NewCalPageTemplate.TextFrame tFrame : mPageListTemplate.get(mCurPageIndex).mListTextFrame) {
                      textList.add(tFrame);
                    }

                    mPageListTemplate.get(mCurPageIndex).resetLayout(CalendarEditLandscapeActivity.this, layoutXml);
                    OnLayoutChange(textList, mCurPageIndex);
                    changeCalendarPage();
                  }
                }
              });
            } else {
              // save text frame
              ArrayList<NewCalPageTemplate.TextFrame> textList = new ArrayList<NewCalPageTemplate.TextFrame>();
              textList.clear();
              for (NewCalPageTemplate.TextFrame tFrame : mPageListTemplate.get(mCurPageIndex).mListTextFrame) {
                textList.add(tFrame);
              }

              mPageListTemplate.get(mCurPageIndex).resetLayout(CalendarEditLandscapeActivity.this, layoutXml);
              OnLayoutChange(textList, mCurPageIndex);
              changeCalendarPage();
            }
          }
        });
        break;
      }
    }
  }

    // 현재 페이지에 새 글상자를 추가하고 글 입력 화면을 연다
    public void InputNewTextFont() {
        // Appends a copy of the page's NewTextSample, so the sample itself is never edited, and
        // records the copy's index for the cancel path in onActivityResult.
        NewCalPageTemplate pageInfo = mPageListTemplate.get(mCurPageIndex);
        int nInsertIndex = pageInfo.mListTextFrame.size();
        mNewTextFrameIdx = nInsertIndex;
        pageInfo.mListTextFrame.add(pageInfo.NewTextSample.copy());

        NewCalPageTemplate.TextFrame newFrame = pageInfo.mListTextFrame.get(nInsertIndex);

        // 상품 종류별 글상자 좌측, 상단, 우측 여백
        float mTextViewX = -10.0f;
        float mTextViewYTop = 53.6f;
        float mTextViewXRight = 7.1f;

        // Left, top and right offsets per product type; unlisted types use 0 for all three. Types
        // 30 and 29 change only the left offset from the defaults, and 33 keeps the default left
        // offset.
        if (mCurCalendar.m_nProductType == 24) {
            mTextViewX = 0;
            mTextViewYTop = 0;
            mTextViewXRight = 0;
        } else if (mCurCalendar.m_nProductType == 23
                || mCurCalendar.m_nProductType == 22) {
            mTextViewX = 6.6f;
            mTextViewYTop = 15.0f;
            mTextViewXRight = 6.6f;
        } else if (mCurCalendar.m_nProductType == 21) {
            mTextViewYTop = 41.4f;
            mTextViewX = 18.5f;
            mTextViewXRight = 18.5f;
        } else if (mCurCalendar.m_nProductType == 27) {
            mTextViewYTop = -9.9f;
            mTextViewX = 18.5f;
            mTextViewXRight = 18.5f;
        } else if (mCurCalendar.m_nProductType == 26) {
            mTextViewX = 0;
            mTextViewYTop = 0;
            mTextViewXRight = 0;
        } else if (mCurCalendar.m_nProductType == 28) {
            mTextViewYTop = -28.4f;
            mTextViewX = 0;
            mTextViewXRight = 0;
        } else if (mCurCalendar.m_nProductType == 34) {
            mTextViewYTop = 28.3f;
            mTextViewX = 0;
            mTextViewXRight = 0;
        } else if (mCurCalendar.m_nProductType == 30) {
            mTextViewX = 7.1f;
        } else if (mCurCalendar.m_nProductType == 25) {
            mTextViewYTop = 83.0f;
            mTextViewX = 36.9f;
            mTextViewXRight = 36.9f;
        } else if (mCurCalendar.m_nProductType == 29) {
            mTextViewX = 7.1f;
        } else if (mCurCalendar.m_nProductType == 33) {
            mTextViewYTop = 15.0f;
            mTextViewXRight = -10.0f;
        } else {
            mTextViewX = 0;
            mTextViewYTop = 0;
            mTextViewXRight = 0;
        }

        // Frame geometry: x = 22.6 + left, y = top + 51, and width = page width - (left + 45.2 +
        // right). For product 21 and a page width of 595, x = 41.1, y = 92.4 and width = 595 -
        // 82.2 = 512.8.
        newFrame.x = 22.6f + mTextViewX;
        newFrame.y = mTextViewYTop + 51.0f;
        newFrame.width = pageInfo.getPageWidth() - (mTextViewX + 45.2f + mTextViewXRight);
        // The height stays 0 until the text screen returns.
        newFrame.height = 0.0f;

        // 글상자 기본폭은 길게
        newFrame.mTextWidth = 1;

        Intent intent = null;
        if (GlobalFunction.getNewCalendarDirection(mCurCalendar.m_nProductType).equals("portrait")) {
            intent = new Intent(this, InputTextPortraitActivity.class);
        } else {
            intent = new Intent(this, InputTextLandActivity.class);
        }
        // The text screen starts empty, with width mode 1, the "nanumgothic" font at size 14,
        // alignment 1 and black. It returns the frame index as "idx".
        intent.putExtra("isWidth", true);
        intent.putExtra("width", 1);
        intent.putExtra("enter", true);
        intent.putExtra("idx", nInsertIndex);
        intent.putExtra("strText", "");
        intent.putExtra("strFont", "nanumgothic");
        intent.putExtra("fontSize", 14);
        intent.putExtra("textAlign", 1);

        int textColor = Color.rgb(0, 0, 0);
        intent.putExtra("fontColor", textColor);
        startActivityForResult(intent, REQ_CODE_INPUT_TEXT);

    }

    /**
     * 레이아웃 변경 시 사진 목록을 이미지 프레임 수에 맞추고 글 정보를 옮겨 담는다
     */
    void OnLayoutChange(ArrayList<NewCalPageTemplate.TextFrame> mlistTextFrame, int curPage) {
        //이미지 프레임 개수와 맞게 포토 리스트 채워줌  (포토가 추가 되었는 상황)
        if (mPageListTemplate.get(curPage).mPhotoList.size() < mPageListTemplate.get(curPage).mListImageFrame.size()) {
            // Both lists are padded with null by the same count (once when they are the same
            // list), so slot ii keeps lining up with image frame ii.
            int nDiff = mPageListTemplate.get(curPage).mListImageFrame.size() - mPageListTemplate.get(curPage).mPhotoList.size();
            for (int ii = 0; ii < nDiff; ii++) {
                mPageListTemplate.get(curPage).mPhotoList.add(null);
                // The calendar's list is padded separately only when it is a different object from
                // the template's list; after a photo pick, both refer to the same list.
                if (mCurCalendar.m_lstPhotoFiles.get(curPage) != mPageListTemplate.get(curPage).mPhotoList)
                    mCurCalendar.m_lstPhotoFiles.get(curPage).add(null);
            }
        } //이미지 프레임 개수와 맞게 포토 리스트 줄여줌(포토 제거가 되었는 상황)
        else {
            // Removes from the end down to the frame count. For example, with 4 photos and 2
            // frames, indices 3 and then 2 are removed.
            if (mPageListTemplate.get(curPage).mPhotoList.size() > mPageListTemplate.get(curPage).mListImageFrame.size()) {
                for (int ii = mPageListTemplate.get(curPage).mPhotoList.size() - 1; ii >= mPageListTemplate.get(curPage).mListImageFrame.size(); ii--) {

                    // When both lists are the same object, the first removal shrinks it, so the
                    // size check below skips a second removal. Null entries in the calendar list
                    // are kept.
                    if (mPageListTemplate.get(curPage).mPhotoList.size() > ii)
                        mPageListTemplate.get(curPage).mPhotoList.remove(ii);

                    if (mCurCalendar.m_lstPhotoFiles.get(curPage).size() > ii && mCurCalendar.m_lstPhotoFiles.get(curPage).get(ii) != null)
                        mCurCalendar.m_lstPhotoFiles.get(curPage).remove(ii);
                }

            }
        }
        //사진 편집 정보 초기화
        for (int ii = 0; ii < mPageListTemplate.get(curPage).mPhotoList.size(); ii++) {
            // The crop and edit data of every remaining photo are reset, since the frames they
            // were fitted to have changed.
            if (mPageListTemplate.get(curPage).mPhotoList.get(ii) != null) {
                mPageListTemplate.get(curPage).mPhotoList.get(ii).resetEditInfo();
                if (mCurCalendar.m_lstPhotoFiles.get(curPage).size() > ii && mCurCalendar.m_lstPhotoFiles.get(curPage).get(ii) != null) {
                    mCurCalendar.m_lstPhotoFiles.get(curPage).get(ii).resetEditInfo();
                }
            }
        }


        // Cover pages copy text and style, but not position, onto the frames the new layout
        // already has, in order, and surplus old frames are dropped. When the page has no frames,
        // the old frames are appended as they are.
        int count = 0;
        if (mPageListTemplate.get(curPage).mPageType == 1) {

            if (mPageListTemplate.get(curPage).mListTextFrame.size() > 0 &&
                    mlistTextFrame.size() > 0) {
                for (NewCalPageTemplate.TextFrame frm : mPageListTemplate.get(curPage).mListTextFrame) {
                    if (count < mlistTextFrame.size()) {
                        frm.text = mlistTextFrame.get(count).text;
                        frm.colorR = mlistTextFrame.get(count).colorR;
                        frm.colorG = mlistTextFrame.get(count).colorG;
                        frm.colorB = mlistTextFrame.get(count).colorB;
                        frm.mFontName = mlistTextFrame.get(count).mFontName;
                        frm.mFontSize = mlistTextFrame.get(count).mFontSize;
                        frm.mTextAlign = mlistTextFrame.get(count).mTextAlign;
                        frm.groupName = mlistTextFrame.get(count).groupName;
                        frm.mTextKind = mlistTextFrame.get(count).mTextKind;
                        frm.mTextType = mlistTextFrame.get(count).mTextType;
                        frm.mVerticalAlign = mlistTextFrame.get(count).mVerticalAlign;
                        count++;

                    }

                }
            } else {
                //해당 page의 글정보가 없으면 뒤에 그냥 써넣어준다.
                if (mlistTextFrame.size() > 0) {
                    for (NewCalPageTemplate.TextFrame frm2 : mlistTextFrame) {
                        mPageListTemplate.get(curPage).mListTextFrame.add(frm2);
                    }

                }
            }


        } else {
            // Other pages keep every old frame: missing frames are created from NewTextSample,
            // then text, style, position and width mode are copied. For example, 3 old frames on a
            // layout with 1 frame gain 2 sample frames, and all 3 keep their old positions.
            for (int ii = 0; ii < mlistTextFrame.size(); ii++) {
                if (ii >= mPageListTemplate.get(curPage).mListTextFrame.size()) {
                    mPageListTemplate.get(curPage).mListTextFrame.add(mPageListTemplate.get(curPage).NewTextSample.copy());
                }
                mPageListTemplate.get(curPage).mListTextFrame.get(ii).text = mlistTextFrame.get(ii).text;
                mPageListTemplate.get(curPage).mListTextFrame.get(ii).colorR = mlistTextFrame.get(ii).colorR;
                mPageListTemplate.get(curPage).mListTextFrame.get(ii).colorG = mlistTextFrame.get(ii).colorG;
                mPageListTemplate.get(curPage).mListTextFrame.get(ii).colorB = mlistTextFrame.get(ii).colorB;
                mPageListTemplate.get(curPage).mListTextFrame.get(ii).mFontName = mlistTextFrame.get(ii).mFontName;
                mPageListTemplate.get(curPage).mListTextFrame.get(ii).mFontSize = mlistTextFrame.get(ii).mFontSize;
                mPageListTemplate.get(curPage).mListTextFrame.get(ii).mTextAlign = mlistTextFrame.get(ii).mTextAlign;
                mPageListTemplate.get(curPage).mListTextFrame.get(ii).groupName = mlistTextFrame.get(ii).groupName;
                mPageListTemplate.get(curPage).mListTextFrame.get(ii).mTextKind = mlistTextFrame.get(ii).mTextKind;
                mPageListTemplate.get(curPage).mListTextFrame.get(ii).mTextType = mlistTextFrame.get(ii).mTextType;
                mPageListTemplate.get(curPage).mListTextFrame.get(ii).mVerticalAlign = mlistTextFrame.get(ii).mVerticalAlign;
                mPageListTemplate.get(curPage).mListTextFrame.get(ii).x = mlistTextFrame.get(ii).x;
                mPageListTemplate.get(curPage).mListTextFrame.get(ii).y = mlistTextFrame.get(ii).y;
                mPageListTemplate.get(curPage).mListTextFrame.get(ii).width = mlistTextFrame.get(ii).width;
                mPageListTemplate.get(curPage).mListTextFrame.get(ii).height = mlistTextFrame.get(ii).height;
                mPageListTemplate.get(curPage).mListTextFrame.get(ii).mTextWidth = mlistTextFrame.get(ii).mTextWidth;
            }
        }


    }

    /**
     * Only records the index and posts the refresh, so mHandler runs after the pager's callback
     * has returned.
     */
    @Override
    public void onPageSelected(int position) {
        mCurPageIndex = position;

        mHandler.sendEmptyMessage(0);
    }

    /**
     * Applies the results of the photo picker, the photo editor and the text screen to the current
     * page.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (resultCode == RESULT_OK) {
            if (requestCode == REQ_CODE_SEL_PHOTO) {
                // The picked photo becomes a calendar file with its EXIF rotation and size. Face
                // detection then runs on the UI thread before the file is stored.
                ImageFile selFile = (ImageFile) data.getSerializableExtra("SelFile");
                if (selFile != null) {
                    NewCalPageTemplate pageInfo = mPageListTemplate.get(mCurPageIndex);
                    NewCalendarFile mFile = new NewCalendarFile();
                    mFile.m_nThumbId = selFile.m_nThumbId;
                    mFile.m_strFilePath = selFile.m_strFilePath;
                    mFile.m_nRotation = Utils.GetExifOrientation(selFile.m_strFilePath);
                    mFile.m_Width = selFile.mWidth;
                    mFile.m_Height = selFile.mHeight;

                    //---------------------------------------------------------------
                    // 사진의 얼굴을 검출한다.
                    NewCalendarFile faceDetectedFile = detectFace(mFile);
                    // Stored only when a cell is selected, which every picker launch path ensures
                    // before opening the picker.
                    if (pageInfo.mSelImageCell != -1) {

                        pageInfo.mPhotoList.set(pageInfo.mSelImageCell, faceDetectedFile);


                        // After this, the calendar's photo list for the page is the same object as
                        // the template's list.
                        mCurCalendar.m_lstPhotoFiles.set(mCurPageIndex, pageInfo.mPhotoList);


                        // Clearing the cell makes the next photo tool ask for a selection again on
                        // pages with several frames.
                        pageInfo.mSelImageCell = -1;


                        changeCalendarPage();
                    }

                }
            }

            else if (requestCode == REQ_CODE_EDIT_PHOTO) {
                NewCalendarFile mFile = (NewCalendarFile) data.getSerializableExtra("CALENDAR_FILE");
                if (mFile != null) {
                    // An edited photo is no longer marked as auto-edited.
                    mFile.mIsAutoEdited = false;
                    NewCalPageTemplate pageInfo = mPageListTemplate.get(mCurPageIndex);

                    pageInfo.mPhotoList.set(pageInfo.mSelImageCell, mFile);

                    mCurCalendar.m_lstPhotoFiles.set(mCurPageIndex, pageInfo.mPhotoList);
                    pageInfo.mSelImageCell = -1;
                    changeCalendarPage();
                }
            }
        }
        // Handled for OK and cancelled results alike.
        if (requestCode == REQ_CODE_INPUT_TEXT) {

            if (resultCode == RESULT_OK) {
                NewCalPageTemplate pageInfo = mPageListTemplate.get(mCurPageIndex);
                // idx is the frame index sent to the text screen, or 0 if the extra is missing.
                int ind = data.getIntExtra("idx", 0);
                String fr = data.getStringExtra("title");
                // On page 0, frame 0 becomes the calendar title, and any other frame gets text
                // type -1.
                if (mCurPageIndex == 0) {
                    if (ind != 0) {
                        pageInfo.mListTextFrame.get(ind).mTextType = -1;
                    } else
                        mCurCalendar.m_sCalendarTitle = fr;
                }
                pageInfo.mListTextFrame.get(ind).text = fr;
                //-- 스타일
                pageInfo.mListTextFrame.get(ind).mFontName = data.getStringExtra("font");
                pageInfo.mListTextFrame.get(ind).mFontSize = data.getIntExtra("size", 10);

                // Alignment codes: 0 is centre, 1 is left, and any other value is right, which
                // also trims the text.
                if (data.getIntExtra("align", 0) == 0)
                    pageInfo.mListTextFrame.get(ind).mTextAlign = Paint.Align.CENTER;
                else if (data.getIntExtra("align", 0) == 1)
                    pageInfo.mListTextFrame.get(ind).mTextAlign = Paint.Align.LEFT;
                else {
                    pageInfo.mListTextFrame.get(ind).mTextAlign = Paint.Align.RIGHT;
                    pageInfo.mListTextFrame.get(ind).text = fr.trim();
                }

                // One colour int, default black, is split into the frame's red, green and blue.
                pageInfo.mListTextFrame.get(ind).colorR = Color.red(data.getIntExtra("color", Color.BLACK));
                pageInfo.mListTextFrame.get(ind).colorG = Color.green(data.getIntExtra("color", Color.BLACK));
                pageInfo.mListTextFrame.get(ind).colorB = Color.blue(data.getIntExtra("color", Color.BLACK));

                // 상품 종류별 글상자 좌우 여백
                float mTextViewX = 36.9f;
                // Left and right offsets for the width calculation. This table is separate from
                // the one in InputNewTextFont, and unlisted types, 33 included, use 0 for both
                // offsets.
                float mTextViewXRight = 0f;
                if (mCurCalendar.m_nProductType == 24) {
                    mTextViewX = 0;
                }else if (mCurCalendar.m_nProductType == 23
                        || mCurCalendar.m_nProductType == 22){
                    mTextViewX = 6.6f;
                    mTextViewXRight = 6.6f;
                }else if(mCurCalendar.m_nProductType == 21
                         || mCurCalendar.m_nProductType == 27 ){
                    mTextViewX = 18.5f;
                    mTextViewXRight = 18.5f;
                }else if(mCurCalendar.m_nProductType == 26 || mCurCalendar.m_nProductType == 28
                        || mCurCalendar.m_nProductType == 31 || mCurCalendar.m_nProductType == 34){
                    mTextViewX = 0;
                }else if(mCurCalendar.m_nProductType == 30 ){
                    mTextViewX = 7.1f;
                    mTextViewXRight = 7.1f;
                }else if(mCurCalendar.m_nProductType == 25 ){
                    mTextViewXRight = 36.9f;
                }else if(mCurCalendar.m_nProductType == 29 ){
                    mTextViewX = 7.1f;
                    mTextViewXRight = 7.1f;
                }else {
                    mTextViewX = 0;
                }

                //-- 글상자크기 (1:길게, 2:3/4, 3:1/2)
                pageInfo.mListTextFrame.get(ind).mTextWidth = data.getIntExtra("width", 0);
                // Width modes: 1 is full, 2 is three quarters and 3 is half of the page width
                // minus (left + 45.2 + right); other values keep the width. For example, product
                // 22 on a 595 page in mode 2 gives (595 - 58.4) x 0.75 = 402.45.
                if (pageInfo.mListTextFrame.get(ind).mTextWidth == 1) {
                    pageInfo.mListTextFrame.get(ind).width = pageInfo.getPageWidth() - (mTextViewX + 45.2f + mTextViewXRight);

                    if (pageInfo.mProductType == 26 || pageInfo.mProductType == 28) {
                        pageInfo.mListTextFrame.get(ind).width = pageInfo.getPageWidth() - (mTextViewX + 45.2f + mTextViewXRight);
                    }
                } else if (pageInfo.mListTextFrame.get(ind).mTextWidth == 2) {
                    pageInfo.mListTextFrame.get(ind).width = (pageInfo.getPageWidth() - (mTextViewX + 45.2f + mTextViewXRight)) * ((float) 0.75);
                } else if (pageInfo.mListTextFrame.get(ind).mTextWidth == 3) {
                    pageInfo.mListTextFrame.get(ind).width = (pageInfo.getPageWidth() - (mTextViewX + 45.2f + mTextViewXRight)) * ((float) 0.50);
                }


                // The style from a non-cover page becomes the sample on every page, so frames
                // added later start with it.
                if (pageInfo.mPageType != 1) {
                    for (NewCalPageTemplate page : mPageListTemplate) {
                        page.NewTextSample.mFontName = pageInfo.mListTextFrame.get(ind).mFontName;
                        page.NewTextSample.mFontSize = pageInfo.mListTextFrame.get(ind).mFontSize;
                        page.NewTextSample.mTextAlign = pageInfo.mListTextFrame.get(ind).mTextAlign;
                        page.NewTextSample.colorR = pageInfo.mListTextFrame.get(ind).colorR;
                        page.NewTextSample.colorG = pageInfo.mListTextFrame.get(ind).colorG;
                        page.NewTextSample.colorB = pageInfo.mListTextFrame.get(ind).colorB;
                        page.NewTextSample.mTextWidth = pageInfo.mListTextFrame.get(ind).mTextWidth;
                    }

                }

                changeCalendarPage();
                // The second guide shows once per instance while "HELP_WRITETEXT2" (default true)
                // is set.
                if (isFirstInputTextEnd && getSharedPreferences("fenralix_photo", MODE_PRIVATE).getBoolean("HELP_WRITETEXT2", true)) {
                    DlgInputTextBoxGuide dlg = new DlgInputTextBoxGuide(this);
                    dlg.show();
                    isFirstInputTextEnd = false;

                }
            } else {
                // On cancel, an empty text or the frame just added is removed, except the cover's
                // first frame. For example, a new frame at index 2 on a month page is removed,
                // while an empty frame 0 on the cover stays.
                NewCalPageTemplate pageInfo = mPageListTemplate.get(mCurPageIndex);
                int ind = data.getIntExtra("idx", 0);
                String fr = data.getStringExtra("title");
                //-- 빈 글은 삭제한다. 단, 커버의 첫번째 글은 지우지 않는다. (새 글상자는 취소하면 삭제한다.)
                if ((fr.length() == 0 || ind == mNewTextFrameIdx) && (pageInfo.mPageType != 1 || ind != 0)) {
                    pageInfo.mListTextFrame.remove(ind);
                }
            }
            // Reset after every text result, and CalendarPageFragment.inputFlag is set true.
            mNewTextFrameIdx = -1;
            CalendarPageFragment.inputFlag = true;
        }
    }

    public void checkAutoEdit(int nApplyAll) {

        if (nApplyAll == CURRENT_PAGE_APPLY) {
            checkOnePageAutoEdit();
        } else if (nApplyAll == ALL_PAGE_APPLY) {
            // Scrolls the pager to the page being checked, so the user sees it.
            viewPager.setCurrentItem(mCurPageIndex, true);
            checkOnePageAutoEdit();
        }
    }

    /**
     * Starts the all-page pass at page 0, photo 0. The counter shows the page number and "/N)"
     * with the page count, for example "1" and "/13)" for 13 pages.
     */
    public void startAutoEditAllApply() {
        mCurPageIndex = 0;
        mCurrentAutoEditPhotoIndex = 0;
        mAutoEditAllApply = true;
        mAutoEditWorking = true;
        mTxtAutoEditPageCount.setText("/" + String.valueOf(mPageListTemplate.size())+")");
        mTxtAutoEditPage.setText(String.valueOf(mCurPageIndex + 1));
        mLayoutAutoEditTop.setVisibility(View.VISIBLE);
        checkAutoEdit(ALL_PAGE_APPLY);
    }

    /**
     * Checks the current page's photos from mCurrentAutoEditPhotoIndex on and applies face crops.
     * It ends in applyAutoEdit unless it stops to ask.
     */
    private void checkOnePageAutoEdit() {
        NewCalPageTemplate pageInfo = mPageListTemplate.get(mCurPageIndex);
        int nPhotoCount = 0;
        // Counts the slots that hold a non-empty file path.
        for (int ii = 0; ii < pageInfo.mPhotoList.size(); ii++) {
            NewCalendarFile file = pageInfo.mPhotoList.get(ii);
            if (file == null || file.m_strFilePath.isEmpty())
                continue;
            nPhotoCount++;
        }
        // In the all-page pass, only an empty page 0 ends the pass. Empty later pages fall through
        // to applyAutoEdit, which moves on.
        if (mAutoEditAllApply) {
            if (mCurPageIndex == 0 && nPhotoCount == 0) {
                mAutoEditAllApply = false;
                mAutoEditWorking = false;
                mLayoutAutoEditTop.setVisibility(View.GONE);
                Toast.makeText(this, "\uc0ac\uc9c4\uc774 \uc5c6\uc2b5\ub2c8\ub2e4.", Toast.LENGTH_SHORT).show();
                return;
            }
        } else {
            // A single-page run on a page without photos ends at once with a toast.
            if (nPhotoCount == 0) {
                mAutoEditWorking = false;
                Toast.makeText(this, "\uc0ac\uc9c4\uc774 \uc5c6\uc2b5\ub2c8\ub2e4.", Toast.LENGTH_SHORT).show();
                return;
            }
        }

        // Scanning resumes at mCurrentAutoEditPhotoIndex. The index follows every slot, empty
        // ones included, and stays on the photo that opened the dialog, so that photo is checked
        // again on resume.
        for (int ii = mCurrentAutoEditPhotoIndex; ii < pageInfo.mPhotoList.size(); ii++) {
            mCurrentAutoEditPhotoIndex = ii;
            NewCalendarFile file = pageInfo.mPhotoList.get(ii);
            if (file == null || file.m_strFilePath.isEmpty())
                continue;
            // 이미 수정했거나 자동보정하였거나 얼굴이 없는 사진은 자동보정 하지않는다.
            if (!file.mIsEdited && !file.mIsAutoEdited && file.mAutoEditInfo.mFaceList.size() > 0) {
                // The crop window is computed for this frame's width and height before the code
                // decides whether to ask.
                setAutoEditWindow(file, pageInfo.mListImageFrame.get(ii).width, pageInfo.mListImageFrame.get(ii).height);
                if (!mAutoEditConfirmed) {
                    // 얼굴이 자르는 창의 안쪽에 다 들어 있지 않은 경우에 물어봄
                    boolean bAskAutoEdit = false;
                    for (int jj = 0; jj < file.mAutoEditInfo.mFaceList.size(); jj++) {
                        FaceArea cArea = file.mAutoEditInfo.mFaceList.get(jj);
                        // A face outside the window on either axis means asking. For example, a
                        // face at left 100 with width 200 against a window starting at 150 asks,
                        // because 100 < 150.
                        if (cArea.left < file.mAutoEditInfo.mLeft || cArea.left + cArea.width > file.mAutoEditInfo.mRight) {
                            bAskAutoEdit = true;
                            break;
                        }
                        if (cArea.top < file.mAutoEditInfo.mTop || cArea.top + cArea.height > file.mAutoEditInfo.mBottom) {
                            bAskAutoEdit = true;
                            break;
                        }
                    }
                    if (bAskAutoEdit) {
                        // 자동보정하겠는지 물어보는 창 띄움
                        CalendarPhotoAutoEditAlertDlg dlg = new CalendarPhotoAutoEditAlertDlg(this, null, this, file, CURRENT_PAGE_APPLY);
                        dlg.show();
                        return;
                    }
                }
                // 바로 자동보정 적용함
                if (!file.mIsAutoEdited) {
                    // Applied directly: the file is marked auto-edited and just auto-edited,
                    // written back to the template and calendar lists, and the selected cell is
                    // cleared.
                    file.mIsAutoEdited = true;
                    file.mIsJustAutoEdited = true;
                    pageInfo.mPhotoList.set(ii, file);
                    mCurCalendar.m_lstPhotoFiles.set(mCurPageIndex, pageInfo.mPhotoList);
                    pageInfo.mSelImageCell = -1;
                }
            }
            // Together with the loop's own increment, this leaves the index at the list size after
            // the last slot, for example 3 for three slots, so applyAutoEdit counts every slot.
            mCurrentAutoEditPhotoIndex++;
        }
        // Reached only when no photo needed asking.
        applyAutoEdit();
    }

    /**
     * 사진에서 얼굴을 검출해 자동보정 정보에 원본 크기 기준의 얼굴 영역을 담는다
     *
     * @param file Photo정보
     */
    private NewCalendarFile detectFace(NewCalendarFile file) {
        // A null or empty path returns the file unchanged.
        if (file == null)
            return file;
        if (file.m_strFilePath == null)
            return file;
        if (file.m_strFilePath.isEmpty())
            return file;
        // Decodes a rotated, reduced copy for detection, passing 512 as the size limit.
        Bitmap bmpInput = Utils.getSafeDecodeBitmapAndRotate(file.m_strFilePath, 512, file.m_nRotation);
        Frame frame = new Frame.Builder().setBitmap(bmpInput).build();
        SparseArray<Face> faces = mFaceDetector.detect(frame);
        int w, h;
        // Width and height swap for 90 and 270 degree rotations, so they match the rotated bitmap.
        if (file.m_nRotation % 180 == 0) {
            w = file.m_Width;
            h = file.m_Height;
        } else {
            w = file.m_Height;
            h = file.m_Width;
        }
        // Scales detector coordinates back to full size. For example, a 4000-wide photo decoded
        // 512 wide gives 7.8125, so a face at x = 100 maps to 781.25.
        float ratio = (float) w / bmpInput.getWidth();
        // Size and faces are written only when a face is found, and the faces are appended to any
        // already in the list.
        if (faces.size() > 0) {
            file.mAutoEditInfo.mWidth = w;
            file.mAutoEditInfo.mHeight = h;
            for (int i = 0; i < faces.size(); i++) {
                Face face = faces.valueAt(i);
                float left = face.getPosition().x * ratio;
                float top = face.getPosition().y * ratio;
                // Negative positions are clamped to 0; width and height are not shortened to
                // match.
                if (left < 0)
                    left = 0;
                if (top < 0)
                    top = 0;
                FaceArea area = new FaceArea(left, top, face.getWidth() * ratio,
                        face.getHeight() * ratio);
                file.mAutoEditInfo.mFaceList.add(area);
            }
        }
        // Returns the same object it was given.
        return file;
    }

    @Override
    public void onPageScrolled(int position, float v, int i) {

    }

    @Override
    public void onPageScrollStateChanged(int i) {

    }

    /**
     * Never consumes a touch event.
     */
    @Override
    public boolean onTouch(View view, MotionEvent event) {
        return false;
    }

    /**
     * Sets a crop window in mAutoEditInfo with the frame's aspect ratio. The window spans the
     * photo's full height or full width, centres on the mean face centre and is clamped inside the
     * photo.
     */
    private NewCalendarFile setAutoEditWindow(NewCalendarFile photoFiles, float size_width, float size_height) {
        if(photoFiles == null) {
            return photoFiles;
        }
        if(photoFiles.m_strFilePath == null) {
            return photoFiles;
        }
        if(photoFiles.m_strFilePath.isEmpty()) {
            return photoFiles;
        }
        float centerX = 0f;     // 얼굴 인식 경계표시를 통해 센터 x, y를 찾는다
        float centerY = 0f;
        float w = photoFiles.m_Width;
        float h = photoFiles.m_Height;
        if(photoFiles.m_nRotation % 180 == 0 ){
            w = photoFiles.m_Width;
            h = photoFiles.m_Height;
        }
        else {
            w = photoFiles.m_Height;
            h = photoFiles.m_Width;
        }

        photoFiles.mAutoEditInfo.mWidth = w;
        photoFiles.mAutoEditInfo.mHeight = h;
        // Without faces the centre stays 0, so the window sits at the left or top edge.
        if(photoFiles.mAutoEditInfo.mFaceList.size() > 0) {
            float sum_centerX = 0f;
            float sum_centerY = 0f;
            for(int i = 0; i < photoFiles.mAutoEditInfo.mFaceList.size(); i++) {
                FaceArea face = photoFiles.mAutoEditInfo.mFaceList.get(i);
                float faceWidth = face.width;
                float faceHeight = face.height;
                float left = face.left;
                float top = face.top;
                float x = left + (faceWidth / 2f);
                float y = top + (faceHeight / 2f);
                sum_centerX += x;
                sum_centerY += y;

            }
            centerX = sum_centerX / photoFiles.mAutoEditInfo.mFaceList.size();
            centerY = sum_centerY / photoFiles.mAutoEditInfo.mFaceList.size();
        }

        // If the frame is narrower than the photo, the window keeps the full height and crops the
        // sides; otherwise it keeps the full width and crops top and bottom.
        float st_ratio = size_width / size_height;
        float im_ratio = w / h;
        if(st_ratio < im_ratio){
            // 높이는 전체 포함하고 좌우로 자르는 경우
            photoFiles.mAutoEditInfo.mTop = 0f;
            photoFiles.mAutoEditInfo.mBottom = h;

            // Example: a 4000 x 3000 photo and a square frame give cw = 3000. A face centre at x =
            // 3500 places the window from 2000 to 5000, which is clamped to 1000 to 4000.
            float cw = h * st_ratio;
            photoFiles.mAutoEditInfo.mLeft = centerX - (cw / 2f);
            photoFiles.mAutoEditInfo.mRight = photoFiles.mAutoEditInfo.mLeft + cw;
            if(photoFiles.mAutoEditInfo.mLeft < 0) {
                photoFiles.mAutoEditInfo.mLeft = 0;
                photoFiles.mAutoEditInfo.mRight = cw;
            } else if(photoFiles.mAutoEditInfo.mRight > w) {
                photoFiles.mAutoEditInfo.mRight = w;
                photoFiles.mAutoEditInfo.mLeft = w - cw;
            }
        }
        else {
            // 너비는 전체 포함하고 위 아래로 자르는 경우
            photoFiles.mAutoEditInfo.mLeft = 0f;
            photoFiles.mAutoEditInfo.mRight = w;

            // Example: a 3000 x 4000 photo and a 2:1 frame give ch = 1500. A face centre at y =
            // 500 places the window's top at -250, so it is clamped to 0 to 1500.
            float ch = w / st_ratio;
            photoFiles.mAutoEditInfo.mTop = centerY - (ch / 2f);
            photoFiles.mAutoEditInfo.mBottom = photoFiles.mAutoEditInfo.mTop + ch;
            if(photoFiles.mAutoEditInfo.mTop < 0) {
                photoFiles.mAutoEditInfo.mTop = 0f;
                photoFiles.mAutoEditInfo.mBottom = ch;
            } else if(photoFiles.mAutoEditInfo.mBottom > h) {
                photoFiles.mAutoEditInfo.mBottom = h;
                photoFiles.mAutoEditInfo.mTop = h - ch;
            }
        }
        return photoFiles;
    }

    /**
     * Marks the photo at mCurrentAutoEditPhotoIndex as applied, the same way the direct path does;
     * it does not advance the index or continue the scan.
     */
    public void confirmAutoEdit() {
        NewCalPageTemplate curTemplate = mPageListTemplate.get(mCurPageIndex);
        NewCalendarFile photoFile = curTemplate.mPhotoList.get(mCurrentAutoEditPhotoIndex);
        if(photoFile.mIsAutoEdited == false) {
            photoFile.mIsAutoEdited = true;
            photoFile.mIsJustAutoEdited = true;
            curTemplate.mPhotoList.set(mCurrentAutoEditPhotoIndex, photoFile);
            mCurCalendar.m_lstPhotoFiles.set(mCurPageIndex, curTemplate.mPhotoList);
            curTemplate.mSelImageCell = -1;
        }
    }

    /**
     * Finishes one page by counting the faces among slots before mCurrentAutoEditPhotoIndex and
     * redrawing if there are any. It then waits 1000 ms, or 1500 ms when a photo was just
     * auto-edited, before the completion dialog or the next page.
     */
    public void applyAutoEdit() {
        NewCalPageTemplate curTemplate = mPageListTemplate.get(mCurPageIndex);
        int faceCount = 0;
        int justAutoEditCount = 0;
        // Null slots are skipped, and photos without faces add nothing to either count.
        for(int i = 0; i < mCurrentAutoEditPhotoIndex; i++){
            NewCalendarFile photoFile = curTemplate.mPhotoList.get(i);
            if(photoFile != null) {
                if(photoFile.mAutoEditInfo.mFaceList.size() > 0) {
                    faceCount += photoFile.mAutoEditInfo.mFaceList.size();
                    if(photoFile.mIsJustAutoEdited) {
                        justAutoEditCount++;
                    }
                }
            }
        }
        if(faceCount > 0) {
            changeCalendarPage();
        }
        int time = 1000;
        if(justAutoEditCount > 0) {
            time = 1500;
        }
        // Outside an active all-page pass, the completion dialog follows after the delay.
        if(mAutoEditAllApply != true || mAutoEditWorking != true) {
            showAutoEditCompletionDlg(time);
        }
        else {
            int photoCount = 0;
            // Counts photos on the pages after this one; when none are left, the pass ends here.
            for(int page = mCurPageIndex + 1; page < mPageListTemplate.size(); page++) {
                curTemplate = mPageListTemplate.get(page);
                for(int i = 0; i < curTemplate.mPhotoList.size(); i++) {
                    NewCalendarFile photoFile = curTemplate.mPhotoList.get(i);
                    if(photoFile != null) {
                        if(!photoFile.m_strFilePath.isEmpty()) {
                            photoCount++;
                        }
                    }
                }
            }
            // The next page is checked after the delay even if it has no photos itself. Such a
            // page falls through to applyAutoEdit, and the walk continues.
            if(photoCount > 0) {
                final int delay_time = time;
                new Handler() {
                    @Override
                    public void handleMessage(Message msg) {
                        // A stop during the wait, or reaching the last page, ends the pass with
                        // the completion dialog after 100 ms.
                        if(mAutoEditAllApply == true && mAutoEditWorking == true) {
                            if(mCurPageIndex < mPageListTemplate.size()-1) {
                                mCurPageIndex++;
                                mCurrentAutoEditPhotoIndex = 0;
                                mTxtAutoEditPage.setText(String.valueOf(mCurPageIndex+1));
                                checkAutoEdit(ALL_PAGE_APPLY);
                            }
                            else {
                                showAutoEditCompletionDlg(100);
                            }
                        }
                        else {
                            showAutoEditCompletionDlg(100);
                        }
                    }
                }.sendEmptyMessageDelayed(0, delay_time);
            }
            else {
                showAutoEditCompletionDlg(time);
            }
        }
    }

    /**
     * After the delay, clears both auto-edit flags, hides the progress bar and shows the
     * completion dialog.
     */
    private void showAutoEditCompletionDlg(int time) {
        new Handler() {
            @Override
            public void handleMessage(Message msg) {
                mAutoEditAllApply = false;
                mAutoEditWorking = false;
                mLayoutAutoEditTop.setVisibility(View.GONE);
                PhotoAutoEditCompletionDlg completionDlg = new PhotoAutoEditCompletionDlg(CalendarEditLandscapeActivity.this);
                completionDlg.show();
            }
        }.sendEmptyMessageDelayed(0, time);
    }

    /**
     * Downloads missing resource files of the current page in the background behind a
     * non-cancelable loading dialog, then redraws.
     */
    private class downloadResource extends AsyncTask<Void, Void, Void> {
        LoadingDialog m_dlgWait = null;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            if ( m_dlgWait != null ) {
                m_dlgWait.dismiss();
            }
            m_dlgWait = new LoadingDialog(CalendarEditLandscapeActivity.this);
            m_dlgWait.setCancelable(false);
            m_dlgWait.show();
        }

        @Override
        protected Void doInBackground(Void... voids) {
            String bgPath = GlobalConst.CALENDAR_BACKGROUND_PATH;
            String gridPath =  GlobalConst.CALENDAR_GRID_PATH;
            GlobalFunction.MakeDirectory(gridPath);

            String bgUrl = null;
            String gridUrl = null;
            // S8 calendars and other versions read from different server folders.
            if(mCurCalendar.m_nProductVersion != null && mCurCalendar.m_nProductVersion.equals("S8")) {
                bgUrl = Utils.getServer(CalendarEditLandscapeActivity.this) + "download/calendar_s9/background/";
                gridUrl = Utils.getServer(CalendarEditLandscapeActivity.this) + "download/calendar_s9/grid/";
            }
            else {
                bgUrl = Utils.getServer(CalendarEditLandscapeActivity.this) + "download/2018_carlendar_s2/background/";
                gridUrl = Utils.getServer(CalendarEditLandscapeActivity.this) + "download/2018_carlendar_s2/grid/";
            }

            // Clamps mCurPageIndex to the last page if the page list has become shorter.
            if(mCurPageIndex >= mPageListTemplate.size()) {
                mCurPageIndex = mPageListTemplate.size() - 1;
            }

            NewCalPageTemplate pageTemplate = mPageListTemplate.get(mCurPageIndex);

            String backgroudFileName = pageTemplate.getBackgroundImageName();
            String backgroundFilePath = bgPath + backgroudFileName;
            File f = new File(backgroundFilePath);
            // Background and grid files are downloaded only when they are not already on disk.
            if (!f.exists()) {
                Utils.downloadFile(bgUrl + backgroudFileName, bgPath + backgroudFileName);
            }

            for(int k=0; k< pageTemplate.mListGridFrame.size(); k++) {
                String gridFileName = pageTemplate.mListGridFrame.get(k).filename;
                f = new File(gridPath + gridFileName);
                if(!f.exists()) {
                    Utils.downloadFile(gridUrl + gridFileName, gridPath + gridFileName);
                }
            }

            // For S8, the chosen config's barcode is stored on the calendar and downloaded on
            // every run, without checking whether the file exists.
            if(mCurCalendar.m_nProductVersion!=null && mCurCalendar.m_nProductVersion.equals("S8")) {
                // download the barcode into gridPath
                String barcodeUrl = Utils.getServer(getApplicationContext() )+ "download/calendar_s9/download/" + mBookConfig.barcode;
                mCurCalendar.m_nBarcode = mBookConfig.barcode;
                Utils.downloadFile(barcodeUrl, gridPath + mBookConfig.barcode);
            }

            return null;
        }

        @Override
        protected void onPostExecute(Void v) {
            super.onPostExecute(v);
            // Dismisses the wait dialog if it is showing, ignoring an IllegalArgumentException
            // from a dialog that is no longer attached.
            if ( m_dlgWait != null && m_dlgWait.isShowing() ) {
                try {
                    m_dlgWait.dismiss();
                    m_dlgWait = null;
                } catch (IllegalArgumentException e) {
                }
            }
            // 화면에 그려준다
            changeCalendarPage();
        }
    }

    /**
     * Loads the S8 server design data in the background. Constructing CalendarS8_DesignServerXML
     * yields the start setting, the designs and the book configs. Categories are filtered by
     * m_sSize, designs are grouped per category with their delegate image, and then
     * checkBookConfig and getDesignInfo pick the config and the design. Other versions load
     * nothing.
     */
    private class TaskDesignListLoad extends AsyncTask<Void, Void, Void> {
        LoadingDialog loadingDlg;

        @Override
        public void onPreExecute() {
            loadingDlg = new LoadingDialog(CalendarEditLandscapeActivity.this);
            loadingDlg.setCancelable(false);
            loadingDlg.show();
        }
        @Override
        public void onPostExecute(Void v)
        {
            if (isCancelled() ) {
                return;
            }

            loadingDlg.dismiss();

            runOnUiThread(new Runnable() {
                @Override
                public void run() {  }
            });
        }

        @Override
        protected Void doInBackground(Void... paramVarArgs)
        {
            if(mCurCalendar.m_nProductVersion!=null && mCurCalendar.m_nProductVersion.equals("S8")){
                CalendarS8_DesignServerXML designXML = new CalendarS8_DesignServerXML(CalendarEditLandscapeActivity.this);
                mStartSetting = designXML.mCalendarStartSettingInfo;
                mAllDesignInfos = designXML.mAllServerDesignInfos;
                aryBookConfig = designXML.mAryBookConfig;
                
                // The lists are cleared and refilled in place, so holders of these same references
                // see the new content.
                mDesignByCategory.clear();
                mDesignCategoryInfos.clear();
                
                for(DesignCategoryInfo designCategoryInfo : designXML.mDesignCategoryInfos) {
                    if(designCategoryInfo.size.contains(m_sSize))
                        mDesignCategoryInfos.add(designCategoryInfo);
                }
                
                for(DesignCategoryInfo designCategoryInfo : mDesignCategoryInfos) {
                    ArrayList<DesignInfo> arrayList = new ArrayList<DesignInfo>();
                            
                    for(DesignInfo designInfo : designXML.mAllServerDesignInfos) {
                        if(mCurCalendar.m_nProductVersion!=null && mCurCalendar.m_nProductVersion.equals("S8")){
                            if((designCategoryInfo.code.equals(designInfo.category_code)) && 
                                    (designInfo.book_size.contains(GlobalFunction.getNewCalendarS8SizeStr(mCurCalendar.m_nProductType)))) {
                                for(DesignInfo.DelegateImgInfo delegateImg : designInfo.imgs) {
                                    // The delegate index is the product type minus 21; for
                                    // example, type 24 reads entry 3.
                                    if(GlobalConst.CALENDAR_S8_SIZE_STR_FOR_DELEGATE[mCurCalendar.m_nProductType - 21].equals(delegateImg.book_size)) {
                                        designInfo.delegate_img = delegateImg.url;
                                    }
                                }
                                
                                arrayList.add(designInfo);
                            }
                        }else{
                            if((designCategoryInfo.code.equals(designInfo.category_code)) && 
                                    (designInfo.book_size.contains(GlobalFunction.getNewCalendarSizeStr(mCurCalendar.m_nProductType)))) {
                                
                                for(DesignInfo.DelegateImgInfo delegateImg : designInfo.imgs) {
                                    if(GlobalConst.CALENDAR_S8_SIZE_STR_FOR_DELEGATE[mCurCalendar.m_nProductType - 21].equals(delegateImg.book_size)) {
                                        designInfo.delegate_img = delegateImg.url;
                                    }
                                }
                                arrayList.add(designInfo);
                            }
                        }
                    }
                    mDesignByCategory.add(arrayList);
                }
                // Must follow the category rebuild, because getDesignInfo filters
                // mDesignCategoryInfos by the config that checkBookConfig picks.
                checkBookConfig();
                getDesignInfo();
            }
            return null;
        }
    }

    /**
     * Renders page 0 at scale 2 to a PNG named by book number and adds the calendar row to the
     * database. It then shows a confirmation whose dismiss leads either to the cart or to an empty
     * photo slot.
     */
    private class TaskSaveCalendar extends AsyncTask<Void, Void, Void>
    {
        Bitmap coverBitmap = null;  // 표지
        Bitmap copy = null;
        LoadingDialog m_dlgWait = null;

        TaskSaveCalendar() {}

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            if ( m_dlgWait != null ) {
                m_dlgWait.dismiss();
            }
            m_dlgWait = new LoadingDialog(CalendarEditLandscapeActivity.this);
            m_dlgWait.setCancelable(false);
            m_dlgWait.show();
        }

        @Override
        protected Void doInBackground(Void... voids) {
            try {
                // A failure while rendering or writing the image is only logged, and the database
                // row is still added.
                Bitmap coverBitmap = GlobalFunction.getNewCalendarPage(CalendarEditLandscapeActivity.this, mCurCalendar, mPageListTemplate.get(0), 2f);

                // The file name is the book number plus .png, prefixed by
                // ALBUM_COLLAGE_FULL_PATH_PREFIX.
                String collageImagePath = String.format("%s%s.png",
                        GlobalConst.ALBUM_COLLAGE_FULL_PATH_PREFIX,
                        String.valueOf(mCurCalendar.m_nBookNo));
                File collageSaveImage = new File(collageImagePath);
                FileOutputStream fos = new FileOutputStream(collageSaveImage);
                // PNG is lossless, so the quality value 100 has no effect.
                coverBitmap.compress(Bitmap.CompressFormat.PNG, 100, fos);

                coverBitmap.recycle();
                fos.flush();
                fos.close();
            } catch (Exception e) {
                e.printStackTrace();
            }

            DbAdapter dba = new DbAdapter(CalendarEditLandscapeActivity.this);
            dba.open();

            // add calendar cart to DB
            dba.addNewCalendarCart(mCurCalendar);
            dba.close();

            return null;
        }

        @Override
        protected void onPostExecute(Void v) {
            super.onPostExecute(v);

            if ( m_dlgWait != null && m_dlgWait.isShowing() ) {
                try {
                    m_dlgWait.dismiss();
                    m_dlgWait = null;
                } catch (IllegalArgumentException e) {
                }
            }

            if (isCancelled())    return;

            CartConfirmDlg confirmDlg = new CartConfirmDlg(CalendarEditLandscapeActivity.this, "장바구니에 저장이 완료되었습니다");
            confirmDlg.show();
            confirmDlg.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialogInterface) {
                    CartConfirmDlg dlg = (CartConfirmDlg)dialogInterface;
                    // A clean dismiss looks for the first cover or front page with an empty photo
                    // slot and offers to go there, and the editor stays open. A dirty dismiss
                    // opens the cart and finishes.
                    if (dlg.mIsDirty == false)	{
                        int empty_page = -1;
                        // check page empty
                        for( int page=0; page<(mPageListTemplate.size()); page++ ) {
                            boolean isEmpty = false;
                            for( int cell=0; cell<mPageListTemplate.get(page).mPhotoList.size(); cell++) {
                                // Only page types 1 and 8 are checked for empty photo slots.
                                if ( mPageListTemplate.get(page).mPageType == 1 ||
                                     mPageListTemplate.get(page).mPageType == 8 ) {
                                    if ( mPageListTemplate.get(page).mPhotoList.get(cell) == null ) {
                                        isEmpty = true;
                                        break;
                                    }
                                }
                            }
                            // The first such page wins. For example, if page 3 is a front page
                            // with slot 1 empty, the dialog offers page 3.
                            if ( isEmpty )  {
                                empty_page = page;
                                break;
                            }
                        }
                        if ( empty_page != -1 ) {

                            Confirm2Dlg confirm2Dlg = new Confirm2Dlg(CalendarEditLandscapeActivity.this, "빈사진틀이 있습니다.\n해당 페이지로 이동할까요?", "예", "아니오");
                            int finalEmpty_page = empty_page;
                            confirm2Dlg.setOnDismissListener(new DialogInterface.OnDismissListener() {
                                @Override
                                public void onDismiss(DialogInterface dialog) {
                                    Confirm2Dlg dialog1 = (Confirm2Dlg)dialog;
                                    // A dirty dismiss moves the pager to that page; the editor
                                    // stays open either way.
                                    if ( dialog1.mIsDirty )  {
                                        viewPager.setCurrentItem(finalEmpty_page);
                                    }
                                }
                            });
                            confirm2Dlg.show();
                        }
                        return;
                    }
                    Intent intent = new Intent(CalendarEditLandscapeActivity.this, CartActivity.class);
                    startActivity(intent);
                    finish();
                    overridePendingTransition(0, 0);
                }
            });
        }
    }
}
