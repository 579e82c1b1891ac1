/*
 * Runs the photo calendar editor. A ViewPager shows one NewCalPageTemplate per page from the
 * static mPageListTemplate. Toolbar buttons (landscape) or popup menus (portrait) open dialogs or
 * picker activities, and their results are written back into the current page's template and into
 * mCurCalendar's photo lists. After a page change or page edit, mHandler recomputes which controls
 * are enabled and sets the matching flags, and changeCalendarPage or downloadResource redraws the
 * pager. For S8 products, a polling handler waits for a measurable screen width and then
 * TaskDesignListLoad loads book configs and designs in the background. Auto edit finds faces when
 * a photo is picked and later fits each photo's crop window around them; saving renders the first
 * page to a PNG and adds the calendar to the cart database.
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
import fenralix.app.R;
import fenralix.app.utils.GlobalFunction;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.WindowManager;
import android.widget.LinearLayout;
import java.io.File;
import fenralix.app.CartActivity;
import fenralix.app.data.PhotoImageContents;
import fenralix.app.dialog.Confirm2Dlg;
import fenralix.app.newcalendar.newcalendar_s8.CalendarS8_DesignSelectActivity;
import fenralix.app.utils.GlobalConst;
import fenralix.app.utils.Utils;
import android.content.DialogInterface.OnDismissListener;
import android.view.Gravity;
import android.view.Window;
import android.widget.Toast;
import fenralix.app.dialog.PhotoLayoutCheckDlg;
import fenralix.app.general.LandOnePhotoSelectActivity;
import fenralix.app.general.PortOnePhotoSelectActivity;
import fenralix.app.newcalendar.NewCalPageTemplate.TextFrame;
import fenralix.app.newcalendar.newcalendar_s8.CalendarSettingDlg;
import fenralix.app.newcalendar.newcalendar_s8.DlgCalendarBackGroundChange_S8;
import fenralix.app.newcalendar.newcalendar_s8.DlgCalendarDesignChange_S8;
import fenralix.app.newcalendar.newcalendar_s8.DlgCalendarGridChange_S8;
import fenralix.app.newcalendar.newcalendar_s8.DlgCalendarLayoutChange_S8;
import fenralix.app.newcalendar.newcalendar_s8.DlgCalendarPortraitLayoutChange_S8;
import fenralix.app.newphotobook.DlgInputTextGuide;
import android.app.Activity;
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
import java.io.FileOutputStream;
import fenralix.app.db.DbAdapter;
import fenralix.app.dialog.CartConfirmDlg;
import fenralix.app.dialog.LoadingDialog;
import fenralix.app.dialog.PhotoAutoEditCompletionDlg;
import fenralix.app.newcalendar.newcalendar_s8.CalendarS8_DesignServerXML;

/**
 * Editing screen for a calendar's pages. The toolbar's enabled state is recomputed through
 * mHandler rather than directly, so every page type sets each control it uses.
 *
 * Pager-based calendar editor. It handles both S8 and standard layouts, and the S8 path also picks
 * a book config and design.
 *
 * This is the calendar page editor. One OnClickListener handles both the landscape toolbar and the
 * portrait popup menus, and most actions open a dialog and apply its result to the current page
 * when the dialog closes.
 */
public class CalendarEditActivity extends BaseFragmentActivity implements View.OnClickListener, View.OnTouchListener, ViewPager.OnPageChangeListener {

    /**
     * Mode value for checkAutoEdit that processes only the page currently shown. The same constant
     * is also handed to the out-of-range alert dialog that checkOnePageAutoEdit opens.
     */
    public static int CURRENT_PAGE_APPLY = 0;

    /**
     * Mode value for checkAutoEdit used by startAutoEditAllApply. In this mode the pager is moved
     * to mCurPageIndex first, and applyAutoEdit then keeps stepping forward one page at a time
     * while mAutoEditAllApply and mAutoEditWorking both stay true.
     */
    public static int ALL_PAGE_APPLY = 1;

    /**
     * Request codes for startActivityForResult. onActivityResult handles REQ_CODE_SEL_PHOTO,
     * REQ_CODE_EDIT_PHOTO and REQ_CODE_INPUT_TEXT, so any new request needs a value distinct from
     * all of these.
     */
    public static int REQ_CODE_SEL_PHOTO = 15;
    public static int REQ_CODE_EDIT_PHOTO = 17;
    public static int REQ_CODE_INPUT_LEFT_TEXT = 19;
    public static int REQ_CODE_INPUT_RIGHT_TEXT = 20;
    public static int REQ_CODE_CHANGE_PHOTO = 22;
    public static int REQ_CODE_INPUT_TEXT = 21;

    /**
     * True when the intent's "fromcart" extra is set. It selects the back-navigation target and
     * message, decides whether the Layout extra is read, and is passed inverted to initCalendar.
     */
    boolean m_bFromCart = false;

    public ViewPager viewPager;	// 포토달력 커버,속지 보여주는 뷰페이지
    /**
     * Static, so the list is shared by every instance of this activity and by anything else that
     * reads it. onCreate replaces it with the list built by mCurCalendar.initCalendar. Every
     * lookup here uses mCurPageIndex, which must stay inside its size.
     */
    public static Vector<NewCalPageTemplate> mPageListTemplate = null;	// 달력 페이지 정보 모음 (데이터+템플릿)
    CalendarPageAdapter mPagerAdapter;
    /**
     * While true, the text buttons check the HELP_WRITETEXT1 preference and may show the input
     * guide first. The first text input clears it for the rest of this activity's life.
     */
    boolean isFirstInputTextStart = true;
    // 최초 입력 여부
    boolean isFirstInputTextEnd = true;
    /**
     * Index of the text frame that InputNewTextFont just appended, or -1 when none is pending.
     * When text input is cancelled, the frame at this index is removed, and onActivityResult
     * resets the field to -1 after either outcome.
     */
    int mNewTextFrameIdx = -1;
    // 디자인, 배경, 그리드, 레이아웃 선택을 위한 변수
    DesignInfo m_DesignInfo; // 디자인 정보
    /**
     * Replaced by the settings dialog's calendar object when that dialog reports a change. Code
     * should read this field at the moment of use rather than keep its own reference.
     */
    NewCalendarInfo mCurCalendar; // 새로운 캘린더 정보
    /**
     * Index of the page shown. onPageSelected sets it, and the auto-edit loop also changes it
     * directly before checkAutoEdit moves the pager to match.
     */
    int mCurPageIndex = 0;
    // 페이지 이동 버튼의 연속 입력 막기
    public boolean btnGoEnable = true;
    /**
     * Filled only by TaskDesignListLoad for S8 products and then passed to CalendarSettingDlg. It
     * stays null until that task has run.
     */
    CalendarStartSettingInfo mStartSetting; // 스타트캘린더 정보
    /**
     * Read from the "Layout" extra only when the editor was not opened from the cart; otherwise it
     * stays null.
     */
    LayoutInfo mLayoutInfo;

    ImageView imgFaceAuto;
    Button btnTextWrite;


    /**
     * These flags mirror the enabled state that mHandler gives each portrait menu item. The
     * portrait click cases return early when their flag is false. A page type that does not set a
     * flag leaves it at the value from the previous page.
     */
    public boolean mPhotoChangeFlag;		    // 설정된 동그라미 사진 변경 플래그
    public boolean mGridChangFlag;			    // 동그라미 그리드 변경 플래그
    public boolean mLayoutChangeFlag;			// 레이아웃 변경 사용되는 플래그
    public boolean mDesignChangeFlag;			// 배경 디자인 변경 사용되는 플래그
    public boolean mPhotoEditFlag;			    // 사진 편집(이동,회전) 변경 사용되는 플래그
    public boolean mTextFlag;					// 폰트 변경 사용되는 플래그
    public boolean mBackgroundFlag;				// 배경 변경 플래그

    /**
     * Built at the end of onCreate and released in onDestroy. detectFace calls it synchronously on
     * the UI thread for each newly picked photo.
     */
    private FaceDetector mFaceDetector;

    /**
     * Runs parallel to mDesignByCategory: entry i of that list holds the designs of category i
     * here, because TaskDesignListLoad fills both in the same order. Both lists are handed by
     * reference to the change dialogs.
     */
    ArrayList<DesignCategoryInfo> mDesignCategoryInfos = new ArrayList<DesignCategoryInfo>();
    ArrayList<ArrayList<DesignInfo>> mDesignByCategory = new ArrayList<ArrayList<DesignInfo>>();

    /* 자동편집 변수 선언 */
    public RelativeLayout mLayoutAutoEditTop;
    /**
     * Shows the 1-based page number during an all-pages auto edit. startAutoEditAllApply and
     * applyAutoEdit's delayed step update it.
     */
    public TextView mTxtAutoEditPage; // 자동편집 페이지 표시
    public TextView mTxtAutoEditPageCount;
    /**
     * When true, checkOnePageAutoEdit skips its check for faces that fall outside the crop window
     * and applies the crop directly.
     */
    public boolean mAutoEditConfirmed = false;	// 자동편집 적용 했는지 flag
    /**
     * mAutoEditAllApply marks an all-pages run, and mAutoEditWorking marks any run in progress.
     * While mAutoEditWorking is true, onClick ignores every view except the stop button. The stop
     * button and showAutoEditCompletionDlg clear both flags.
     */
    public boolean mAutoEditAllApply = false;
    public boolean mAutoEditWorking = false;
    /**
     * Photo slot on the current page where the auto-edit walk resumes. checkOnePageAutoEdit
     * advances it, applyAutoEdit counts only slots below it, and confirmAutoEdit marks the photo
     * in it.
     */
    public int mCurrentAutoEditPhotoIndex; // 자동편집 기준 이미지/얼굴

    /**
     * Guards the first-run auto-edit prompt in onResume. It is cleared only when that prompt is
     * actually scheduled, so resumes keep checking until then.
     */
    public boolean mInitLoad = true;

    // calendar s8
    ArrayList<DesignInfo> mAllDesignInfos = new ArrayList<DesignInfo>();

    /**
     * Empty until TaskDesignListLoad replaces it. onResume treats an empty list as the signal to
     * start the S8 design load.
     */
    ArrayList<BookConfig> aryBookConfig = new ArrayList<BookConfig>(); // 제품 설정값 리스트

    /**
     * Size string for the S8 product type, used to match book configs and design categories. It
     * stays empty for non-S8 products.
     */
    String m_sSize = "";

    /**
     * Book config chosen by checkBookConfig or by the settings dialog. Its barcode names the grid
     * file that checkBookConfig and downloadResource download.
     */
    BookConfig mBookConfig = new BookConfig();

    /**
     * Rebuilt by checkBookConfig as a copy of every entry in aryBookConfig.
     */
    ArrayList<BookConfig> mSelBookConfig = new ArrayList<>();

    /**
     * Month count for S8 products, recomputed in onCreate from the page count. It keeps 12 when
     * onCreate does not enter the S8 branch.
     */
    int mSelMonthCount = 12;
    /**
     * S8 product type, copied in onCreate. getDesignInfo compares it with 33 to match designs
     * regardless of category.
     */
    int m_nProduct = 0;

    /**
     * Name of the design the calendar was created with. getDesignInfo looks for a loaded design
     * with exactly this name.
     */
    String m_designName = "";

    private static final String SCREEN_LABEL = "포토달력 편집";

    // 화면 너비가 잡힐 때까지 기다렸다가 디자인 목록을 불러온다
    private Handler mhandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {

            // Polls until the display reports a positive width. Each zero reading re-posts message
            // 0 after 100 ms, and the first positive reading starts TaskDesignListLoad.
            int n = getWindowManager().getDefaultDisplay().getWidth();
            if(n > 0)
            {
                // Removes any other poll still queued before starting the load.
                mhandler.removeMessages(0);
                new TaskDesignListLoad().execute();
            }
            else
            {
                // No width yet, so the same check runs again in 100 ms.
                mhandler.sendEmptyMessageDelayed(0, 100);
            }
        }
    };

    /**
     * Re-enables page navigation. btnGoNextPage and btnGoPrevPage post it with a 100 ms delay
     * after every accepted tap, whether or not the page actually moved.
     */
    public Handler goEnable = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            btnGoEnable = true;
        }
    };

    /**
     * Toolbar refresh posted after a page is selected or edited; the message content is ignored.
     * It reads the current page's type and sets each button's clickable state and colour, each
     * portrait menu icon and the matching m*Flag fields, then forces the pager to rebuild. Because
     * it runs from the message queue, it uses mCurPageIndex as it stands when the message is
     * handled, not when it was sent.
     */
    public Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // Both titles are looked up on every refresh. If either view is missing from the
            // inflated layout, the whole refresh is skipped, including the adapter notification at
            // the end.
            final TextView leftTitle = (TextView) findViewById(R.id.txtLeftPageTitle);
            final TextView rightTitle = (TextView) findViewById(R.id.txtRightPageTitle);
            if (leftTitle != null && rightTitle != null) {
                // The left title is always hidden, and the right title carries the name of the
                // page shown.
                leftTitle.setVisibility(View.INVISIBLE);
                rightTitle.setVisibility(View.VISIBLE);

                // Captured as final so the form-toggle listeners set below act on this template
                // even when they fire later.
                final NewCalPageTemplate curPageTemplate = mPageListTemplate.get(mCurPageIndex);
                // page types: 1 cover, 3 yearly calendar, 8 month front, 9 month back
                switch (curPageTemplate.mPageType) {
                    case 8:
                    // Month pages come in front/back pairs after the cover at index 0, so (index -
                    // 1) / 2 counts whole months. Example: with start month 11, index 5 gives (2 +
                    // 11) % 12 = 1. Index 3 gives (1 + 11) % 12 = 0, which is shown as 12.
                    int nMonth = ((mCurPageIndex - 1) / 2 + mCurCalendar.m_nStartMonth) % 12;
                        if (nMonth == 0) {
                            nMonth = 12;
                        }
                        // The title is the month number followed by the front-page label.
                        rightTitle.setText(nMonth + "월 앞면");

                        ((Button)findViewById(R.id.btnPhotoChange)).setClickable(true);
                        ((Button) findViewById(R.id.btnPhotoChange)).setTextColor(Color.parseColor("#000000"));

                        ((Button)findViewById(R.id.btnPhotoEdit)).setClickable(true);
                        ((Button) findViewById(R.id.btnPhotoEdit)).setTextColor(Color.parseColor("#000000"));

                        ((Button)findViewById(R.id.btnDesign)).setClickable(true);
                        ((Button) findViewById(R.id.btnDesign)).setTextColor(Color.parseColor("#000000"));

                        ((Button)findViewById(R.id.btnLayout)).setClickable(true);
                        ((Button) findViewById(R.id.btnLayout)).setTextColor(Color.parseColor("#000000"));

                        ((Button)findViewById(R.id.btnBackgroundChange)).setClickable(true);
                        ((Button) findViewById(R.id.btnBackgroundChange)).setTextColor(Color.parseColor("#000000"));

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

                        // Product type 33 greys out the layout item on month fronts. For S8
                        // calendars the S8 block below turns it back on, so that block wins.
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

                        // S8 only: re-enables layout change, shows the form-toggle and add-form
                        // items, and shows the grid item except for product type 33.
                        if (mCurCalendar.m_nProductVersion != null && mCurCalendar.m_nProductVersion.equals("S8")) {
                            ((ImageView) findViewById(R.id.imageLayoutChange)).setImageResource(R.drawable.ic_layout_change);
                            ((TextView) findViewById(R.id.txtLayoutChange)).setTextColor(Color.parseColor("#000000"));
                            mLayoutChangeFlag = true;

                            (findViewById(R.id.layoutChangeForm)).setVisibility(View.VISIBLE);
                            (findViewById(R.id.layoutAddForm)).setVisibility(View.VISIBLE);

                            // The toggle icon shows whether this page currently has a calendar
                            // form.
                            if (curPageTemplate.isForm) {
                                ((ImageView) findViewById(R.id.imageChangeForm)).setImageResource(R.drawable.ic_form);
                            } else {
                                ((ImageView) findViewById(R.id.imageChangeForm)).setImageResource(R.drawable.ic_form_disable);
                            }


                            (findViewById(R.id.layoutChangeForm)).setOnClickListener(new View.OnClickListener() {
                                // This listener is replaced each time mHandler runs for a page of
                                // this type. It therefore toggles the template that was current at
                                // the last refresh.
                                @Override
                                public void onClick(View view) {
                                    // Flips isForm, updates the icon, writes the template back and
                                    // redraws. The S8 save check later looks for non-cover pages
                                    // whose isForm is false.
                                    if (curPageTemplate.isForm) {
                                        curPageTemplate.isForm = false;
                                    } else {
                                        curPageTemplate.isForm = true;
                                    }

                                    if (curPageTemplate.isForm) {
                                        ((ImageView) findViewById(R.id.imageChangeForm)).setImageResource(R.drawable.ic_form);
                                    } else {
                                        ((ImageView) findViewById(R.id.imageChangeForm)).setImageResource(R.drawable.ic_form_disable);
                                    }
                                    // Stores the captured template at the index current at click
                                    // time. The refresh that set this listener must have been for
                                    // that same page.
                                    mPageListTemplate.set(mCurPageIndex, curPageTemplate);
                                    changeCalendarPage();
                                }
                            });

                            ((ImageView) findViewById(R.id.imageText)).setImageResource(R.drawable.ic_text);
                            mTextFlag = true;

                            // The grid item is offered only for S8 products other than type 33.
                            if (mCurCalendar.m_nProductType != 33) {
                                findViewById(R.id.layoutGridChange).setVisibility(View.VISIBLE);
                            } else {
                                findViewById(R.id.layoutGridChange).setVisibility(View.GONE);
                            }
                        }

                        break;
                    case 9:

                        // Uses the same front/back pairing as month fronts; the check below
                        // switches to one page per month when needed.
                        nMonth = ((mCurPageIndex-1)/2 + mCurCalendar.m_nStartMonth)%12;
                        if (nMonth == 0) {
                            nMonth = 12;
                        }
                        // A single-page formation, or an edit-page code containing "S", means one
                        // page per month, so the month is (index - 1) + start month. Example:
                        // start month 3 and index 10 give 12 % 12 = 0, shown as 12, with a plain
                        // month title instead of the back-page label.
                        if (mBookConfig.page_formation.equals("single") || GlobalFunction.getCalendarEditPage(CalendarEditActivity.this, mCurCalendar.m_nProductType).contains("S")) {
                            nMonth = ((mCurPageIndex-1) + mCurCalendar.m_nStartMonth)%12;
                            if (nMonth == 0)
                                nMonth = 12;

                            rightTitle.setText(nMonth + "월");
                        } else {
                            rightTitle.setText(nMonth + "월 뒷면");
                        }

                        // On back pages, the photo, edit and layout buttons are usable only when
                        // the page's current layout has image frames.
                        if (mPageListTemplate.get(mCurPageIndex).mListImageFrame.size() > 0) {
                            ((Button)findViewById(R.id.btnPhotoChange)).setClickable(true);
                            ((Button) findViewById(R.id.btnPhotoChange)).setTextColor(Color.parseColor("#000000"));

                            ((Button)findViewById(R.id.btnPhotoEdit)).setClickable(true);
                            ((Button) findViewById(R.id.btnPhotoEdit)).setTextColor(Color.parseColor("#000000"));

                            ((Button)findViewById(R.id.btnLayout)).setClickable(true);
                            ((Button) findViewById(R.id.btnLayout)).setTextColor(Color.parseColor("#000000"));
                        } else {
                            ((Button)findViewById(R.id.btnPhotoChange)).setClickable(false);
                            ((Button) findViewById(R.id.btnPhotoChange)).setTextColor(Color.parseColor("#dddddd"));

                            ((Button)findViewById(R.id.btnPhotoEdit)).setClickable(false);
                            ((Button) findViewById(R.id.btnPhotoEdit)).setTextColor(Color.parseColor("#dddddd"));

                            ((Button)findViewById(R.id.btnLayout)).setClickable(false);
                            ((Button) findViewById(R.id.btnLayout)).setTextColor(Color.parseColor("#dddddd"));
                        }

                        ((Button)findViewById(R.id.btnDesign)).setClickable(true);
                        ((Button) findViewById(R.id.btnDesign)).setTextColor(Color.parseColor("#000000"));

                        ((Button)findViewById(R.id.btnBackgroundChange)).setClickable(true);
                        ((Button) findViewById(R.id.btnBackgroundChange)).setTextColor(Color.parseColor("#000000"));


                        btnTextWrite.setVisibility(View.VISIBLE);
                        btnTextWrite.setClickable(true);
                        btnTextWrite.setTextColor(Color.parseColor("#000000"));

                        // Product type 33 turns off the portrait photo, edit and layout items on
                        // back pages. The S8 block below can turn layout back on, and the block
                        // after the switch can turn the photo items back on.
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

                        if (mCurCalendar.m_nProductVersion != null && mCurCalendar.m_nProductVersion.equals("S8")) {
                            ((ImageView) findViewById(R.id.imageLayoutChange)).setImageResource(R.drawable.ic_layout_change);
                            ((TextView) findViewById(R.id.txtLayoutChange)).setTextColor(Color.parseColor("#000000"));
                            mLayoutChangeFlag = true;

                            (findViewById(R.id.layoutChangeForm)).setVisibility(View.VISIBLE);
                            (findViewById(R.id.layoutAddForm)).setVisibility(View.VISIBLE);
                            if (curPageTemplate.isForm) {
                                ((ImageView) findViewById(R.id.imageChangeForm)).setImageResource(R.drawable.ic_form);
                            } else {
                                ((ImageView) findViewById(R.id.imageChangeForm)).setImageResource(R.drawable.ic_form_disable);
                            }

                            (findViewById(R.id.layoutChangeForm)).setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    if (curPageTemplate.isForm) {
                                        curPageTemplate.isForm = false;
                                    } else {
                                        curPageTemplate.isForm = true;
                                    }
                                    if (curPageTemplate.isForm) {
                                        ((ImageView) findViewById(R.id.imageChangeForm)).setImageResource(R.drawable.ic_form);
                                    } else {
                                        ((ImageView) findViewById(R.id.imageChangeForm)).setImageResource(R.drawable.ic_form_disable);
                                    }
                                    mPageListTemplate.set(mCurPageIndex, curPageTemplate);
                                    changeCalendarPage();
                                }
                            });

                            ((ImageView) findViewById(R.id.imageText)).setImageResource(R.drawable.ic_text);
                            mTextFlag = true;

                            if (mCurCalendar.m_nProductType != 33) {
                                findViewById(R.id.layoutGridChange).setVisibility(View.VISIBLE);
                            } else {
                                findViewById(R.id.layoutGridChange).setVisibility(View.GONE);
                            }
                        }
                        break;
                    // Cover page: layout change is always off, and background change is on only
                    // for S8 calendars.
                    case 1:

                        rightTitle.setText("커버");

                        ((Button)findViewById(R.id.btnPhotoChange)).setClickable(true);
                        ((Button) findViewById(R.id.btnPhotoChange)).setTextColor(Color.parseColor("#000000"));

                        ((Button)findViewById(R.id.btnPhotoEdit)).setClickable(true);
                        ((Button) findViewById(R.id.btnPhotoEdit)).setTextColor(Color.parseColor("#000000"));

                        ((Button)findViewById(R.id.btnDesign)).setClickable(true);
                        ((Button) findViewById(R.id.btnDesign)).setTextColor(Color.parseColor("#000000"));

                        ((Button)findViewById(R.id.btnLayout)).setClickable(false);
                        ((Button) findViewById(R.id.btnLayout)).setTextColor(Color.parseColor("#dddddd"));

                        // S8 covers enable background change and hide the form, add-form and grid
                        // items.
                        if (mCurCalendar.m_nProductVersion != null && mCurCalendar.m_nProductVersion.equals("S8")) {
                            ((Button)findViewById(R.id.btnBackgroundChange)).setClickable(true);
                            ((Button) findViewById(R.id.btnBackgroundChange)).setTextColor(Color.parseColor("#000000"));
                            (findViewById(R.id.layoutChangeForm)).setVisibility(View.GONE);
                            (findViewById(R.id.layoutAddForm)).setVisibility(View.GONE);
                            findViewById(R.id.layoutGridChange).setVisibility(View.GONE);
                        } else {
                            ((Button)findViewById(R.id.btnBackgroundChange)).setClickable(false);
                            ((Button) findViewById(R.id.btnBackgroundChange)).setTextColor(Color.parseColor("#dddddd"));
                        }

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

                        ((ImageView) findViewById(R.id.imageLayoutChange)).setImageResource(R.drawable.ic_layout_change_disable);
                        ((TextView) findViewById(R.id.txtLayoutChange)).setTextColor(Color.parseColor("#dddddd"));
                        mLayoutChangeFlag = false;

                        // Portrait background item: enabled for S8 and for product type 33, greyed
                        // out otherwise. The icon is the same in all three cases; only the colour
                        // and flag differ.
                        if (mCurCalendar.m_nProductVersion != null && mCurCalendar.m_nProductVersion.equals("S8")) {
                            ((ImageView) findViewById(R.id.imageBackgroundChange)).setImageResource(R.drawable.ic_background_change);
                            ((TextView) findViewById(R.id.txtBackgroundChange)).setTextColor(Color.parseColor("#000000"));
                            mBackgroundFlag = true;
                        } else if (mCurCalendar.m_nProductType != 33) {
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
                    // Yearly calendar page: photo change and photo edit are off, while design and
                    // background stay available.
                    case 3:
                        rightTitle.setText("연간달력");

                        ((Button)findViewById(R.id.btnPhotoChange)).setClickable(false);
                        ((Button) findViewById(R.id.btnPhotoChange)).setTextColor(Color.parseColor("#dddddd"));

                        ((Button)findViewById(R.id.btnPhotoEdit)).setClickable(false);
                        ((Button) findViewById(R.id.btnPhotoEdit)).setTextColor(Color.parseColor("#dddddd"));

                        ((Button)findViewById(R.id.btnDesign)).setClickable(true);
                        ((Button) findViewById(R.id.btnDesign)).setTextColor(Color.parseColor("#000000"));

                        ((Button)findViewById(R.id.btnLayout)).setClickable(false);
                        ((Button) findViewById(R.id.btnLayout)).setTextColor(Color.parseColor("#dddddd"));

                        ((Button)findViewById(R.id.btnBackgroundChange)).setClickable(true);
                        ((Button) findViewById(R.id.btnBackgroundChange)).setTextColor(Color.parseColor("#000000"));

                        btnTextWrite.setVisibility(View.VISIBLE);

                        // Text input on the yearly page is allowed only for S8 calendars, which
                        // also get the grid item unless the product type is 33.
                        if (mCurCalendar.m_nProductVersion != null && mCurCalendar.m_nProductVersion.equals("S8")) {
                            btnTextWrite.setClickable(true);
                            btnTextWrite.setTextColor(Color.parseColor("#000000"));
                            if (mCurCalendar.m_nProductType != 33) {
                                findViewById(R.id.layoutGridChange).setVisibility(View.VISIBLE);
                            } else {
                                findViewById(R.id.layoutGridChange).setVisibility(View.GONE);
                            }
                        } else {
                            btnTextWrite.setClickable(false);
                            btnTextWrite.setTextColor(Color.parseColor("#dddddd"));
                        }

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

                        ((ImageView) findViewById(R.id.imageText)).setImageResource(R.drawable.ic_text);
                        mTextFlag = true;

                        // S8 yearly pages get layout change and the form toggle, the same as month
                        // pages.
                        if (mCurCalendar.m_nProductVersion != null && mCurCalendar.m_nProductVersion.equals("S8")) {
                            ((ImageView) findViewById(R.id.imageLayoutChange)).setImageResource(R.drawable.ic_layout_change);
                            ((TextView) findViewById(R.id.txtLayoutChange)).setTextColor(Color.parseColor("#000000"));
                            mLayoutChangeFlag = true;

                            (findViewById(R.id.layoutChangeForm)).setVisibility(View.VISIBLE);
                            (findViewById(R.id.layoutAddForm)).setVisibility(View.VISIBLE);
                            if (curPageTemplate.isForm) {
                                ((ImageView) findViewById(R.id.imageChangeForm)).setImageResource(R.drawable.ic_form);
                            } else {
                                ((ImageView) findViewById(R.id.imageChangeForm)).setImageResource(R.drawable.ic_form_disable);
                            }

                            (findViewById(R.id.layoutChangeForm)).setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    if (curPageTemplate.isForm) {
                                        curPageTemplate.isForm = false;
                                    } else {
                                        curPageTemplate.isForm = true;
                                    }
                                    if (curPageTemplate.isForm) {
                                        ((ImageView) findViewById(R.id.imageChangeForm)).setImageResource(R.drawable.ic_form);
                                    } else {
                                        ((ImageView) findViewById(R.id.imageChangeForm)).setImageResource(R.drawable.ic_form_disable);
                                    }
                                    mPageListTemplate.set(mCurPageIndex, curPageTemplate);
                                    changeCalendarPage();
                                }
                            });
                        }
                        break;
                }

                // Runs after the switch for S8 calendars and overrides whatever the case set for
                // the photo items: they follow only whether the page has image frames. Page types
                // not listed in the switch reach this point with the controls left over from the
                // previous page.
                if (mCurCalendar.m_nProductVersion != null && mCurCalendar.m_nProductVersion.equals("S8")) {
                    if(curPageTemplate.mListImageFrame.size() >0) {
                        ((Button)findViewById(R.id.btnPhotoChange)).setClickable(true);
                        ((Button) findViewById(R.id.btnPhotoChange)).setTextColor(Color.parseColor("#000000"));

                        ((Button)findViewById(R.id.btnPhotoEdit)).setClickable(true);
                        ((Button) findViewById(R.id.btnPhotoEdit)).setTextColor(Color.parseColor("#000000"));


                        ((ImageView) findViewById(R.id.imagePhotoChange)).setImageResource(R.drawable.ic_multi_photo_change);
                        ((TextView) findViewById(R.id.txtPhotoChange)).setTextColor(Color.parseColor("#000000"));
                        mPhotoChangeFlag = true;

                        ((ImageView) findViewById(R.id.imagePhotoEdit)).setImageResource(R.drawable.ic_photo_edit);
                        ((TextView) findViewById(R.id.txtPhotoEdit)).setTextColor(Color.parseColor("#000000"));
                        mPhotoEditFlag = true;
                    } else {
                        ((Button)findViewById(R.id.btnPhotoChange)).setClickable(false);
                        ((Button) findViewById(R.id.btnPhotoChange)).setTextColor(Color.parseColor("#dddddd"));

                        ((Button)findViewById(R.id.btnPhotoEdit)).setClickable(false);
                        ((Button) findViewById(R.id.btnPhotoEdit)).setTextColor(Color.parseColor("#dddddd"));

                        ((ImageView) findViewById(R.id.imagePhotoChange)).setImageResource(R.drawable.ic_multi_photo_change_disable);
                        ((TextView) findViewById(R.id.txtPhotoChange)).setTextColor(Color.parseColor("#dddddd"));
                        mPhotoChangeFlag = false;

                        ((ImageView) findViewById(R.id.imagePhotoEdit)).setImageResource(R.drawable.ic_photo_edit_disable);
                        ((TextView) findViewById(R.id.txtPhotoEdit)).setTextColor(Color.parseColor("#dddddd"));
                        mPhotoEditFlag = false;
                    }
                }
                // The adapter's isInavidate flag is false only for the duration of this
                // notifyDataSetChanged call and is set back to true immediately afterwards.
                mPagerAdapter.isInavidate = false;
                mPagerAdapter.notifyDataSetChanged();
                mPagerAdapter.isInavidate = true;

            }
        }
    };

	/**
	 * Reads the calendar from the "Calendar" extra, picks the S8 or standard layout, builds the
	 * page templates and pager, wires click listeners for the orientation in use, and finally
	 * builds the face detector. Nearly every step reads mCurCalendar, so the extra must be
	 * present.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		Intent intent = getIntent();
		mCurCalendar = (NewCalendarInfo) intent.getSerializableExtra("Calendar");

		// S8 calendars use their own layout, which is the only one whose settings button gets a
		// listener. The S8 size, product, month count and design captured here feed the later
		// design load.
		if ( mCurCalendar.m_nProductVersion != null && mCurCalendar.m_nProductVersion.equals("S8") )
		{
			setContentView(R.layout.newcalendar_s8_edit_h);
			findViewById(R.id.btnSetting).setOnClickListener(this);

			m_sSize = GlobalFunction.getNewCalendarS8SizeStr(mCurCalendar.m_nProductType);
			m_nProduct = mCurCalendar.m_nProductType;

			int nIncrease = GlobalFunction.getNewCalendarInc(mCurCalendar.m_nProductType);
			// Example: 26 pages with an increment of 2 gives (26 - 2) / 2 = 12 months; two pages
			// are taken off before dividing.
			mSelMonthCount = (mCurCalendar.m_nPageCnt - 2) / nIncrease;

			m_designName = mCurCalendar.m_Design.name;
			m_DesignInfo = mCurCalendar.m_Design;

		}
		else		
			setContentView(R.layout.newcalendar_edit);
		
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

		m_bFromCart = intent.getBooleanExtra("fromcart", false);
		// Builds the page list from the calendar, passing true for a new edit and false when
		// reopened from the cart. The result replaces the static list for every instance.
		mPageListTemplate = mCurCalendar.initCalendar(this, !m_bFromCart);
		if (!m_bFromCart)
		{
			mLayoutInfo = (LayoutInfo) intent.getSerializableExtra("Layout");
		}
		
		// Category and design lists come from the intent. For S8 calendars, TaskDesignListLoad
		// later clears these same list objects and refills them from the server data.
		mDesignCategoryInfos = (ArrayList<DesignCategoryInfo>)intent.getSerializableExtra("Category");
		mDesignByCategory = (ArrayList<ArrayList<DesignInfo>>)intent.getSerializableExtra("DesignByCategory");
		
		imgFaceAuto = (ImageView) findViewById(R.id.imgFaceAuto);
		imgFaceAuto. setVisibility(View.VISIBLE);
		imgFaceAuto.setOnClickListener(this);
		
		mLayoutAutoEditTop = (RelativeLayout) findViewById(R.id.autoEditTopLayout);		
		mTxtAutoEditPage = (TextView) findViewById(R.id.txtAutoEditPage);
		mTxtAutoEditPageCount = (TextView) findViewById(R.id.txtPageCount);
		
		viewPager = (ViewPager) findViewById(R.id.viewpager);

		// An empty or missing page list sends the user home and returns before the pager and the
		// remaining listeners are set up.
		if (mPageListTemplate == null || mPageListTemplate.size() < 1 || mCurCalendar == null) 
		{
			GoMainHome();
			return;
		}
		// The pager and adapter must exist before onPageSelected(0) below queues the first
		// refresh.
		initCalendar();
				
		findViewById(R.id.btnBack).setOnClickListener(this);
		findViewById(R.id.btnSave).setOnClickListener(this);
		findViewById(R.id.btnGoNextPage).setOnClickListener(this);
		findViewById(R.id.btnGoPrevPage).setOnClickListener(this);
		findViewById(R.id.btnPhotoChange).setOnClickListener(this);
		findViewById(R.id.btnPhotoEdit).setOnClickListener(this);
		findViewById(R.id.btnLayout).setOnClickListener(this);
		findViewById(R.id.btnBackgroundChange).setOnClickListener(this);
		findViewById(R.id.btnDesign).setOnClickListener(this);
		findViewById(R.id.btnAutoEditStop).setOnClickListener(this);
		// btnTextWrite must be assigned before mHandler first runs, because every page-type case
		// in it uses this button.
		btnTextWrite = (Button) findViewById(R.id.btnTextWrite);
		btnTextWrite.setVisibility(View.VISIBLE);
		btnTextWrite.setOnClickListener(this);

		// Portrait products use the popup menus. The two menu buttons toggle layoutPhotoPopup and
		// layoutChangePopup, and each popup item is gated by its m*Flag.
		if(GlobalFunction.getNewCalendarDirection(mCurCalendar.m_nProductType).equals("portrait"))
		{
			// screen_orientation portrait
			findViewById(R.id.layoutPortrait).setVisibility(LinearLayout.VISIBLE);
			findViewById(R.id.layoutLandscape).setVisibility(LinearLayout.GONE);
			findViewById(R.id.layoutPhotoMenu).setOnClickListener(this);
			findViewById(R.id.layoutChangeMenu).setOnClickListener(this);

			findViewById(R.id.layoutText).setOnClickListener(this);
			findViewById(R.id.layoutPhotoChange).setOnClickListener(this);
			findViewById(R.id.layoutPhotoEdit).setOnClickListener(this);
			findViewById(R.id.layoutDesignChange).setOnClickListener(this);
			findViewById(R.id.layoutLayoutChange).setOnClickListener(this);
			findViewById(R.id.layoutBackgroundChange).setOnClickListener(this);
			findViewById(R.id.layoutGridChange).setOnClickListener(this);

			findViewById(R.id.btnGoNextPage).setPadding(0, 20, 5, 20);
			findViewById(R.id.btnGoPrevPage).setPadding(5, 20, 0, 20);
		}
		else
		{
			// screen_orientation landscape
			findViewById(R.id.layoutPortrait).setVisibility(LinearLayout.GONE);
			findViewById(R.id.layoutLandscape).setVisibility(LinearLayout.VISIBLE);
		}

		// Called directly so mCurPageIndex starts at 0 and a toolbar refresh for the first page is
		// queued.
		onPageSelected(0);

		((TextView) findViewById(R.id.txtDetailTitle)).setText("포토달력 편집");
		
		// detector
		mFaceDetector = new FaceDetector.Builder(this)
				.setTrackingEnabled(false)
				.setLandmarkType(FaceDetector.ALL_LANDMARKS)
				.setClassificationType(FaceDetector.ALL_CLASSIFICATIONS)
				.build();
		
	}

	/**
	 * Releases the face detector before the activity is torn down.
	 */
	@Override
	public void onDestroy() {
		if (mFaceDetector != null)
			mFaceDetector.release();
		super.onDestroy();
	}

	/**
	 * When the whole UI is hidden and the edit_auto_save_check preference is on (it defaults to
	 * true), runs the same save task as the save button. That task renders page 0, adds the
	 * calendar to the cart database and shows the cart dialog when done.
	 */
	@Override
	public void onTrimMemory(int level)
	{
		if ((level == TRIM_MEMORY_UI_HIDDEN))
		{
			SharedPreferences prefs = getSharedPreferences("fenralix_photo", MODE_PRIVATE);
			Boolean autosave_check = prefs.getBoolean("edit_auto_save_check",true );
			if (autosave_check)
			{
				TaskSaveCalendar task = new TaskSaveCalendar();
				task.execute();					
			}
		}
		
	}

	@Override
	public void onResume()
	{
		super.onResume();
		
		// First-run prompt: when the dicabook_calendar_guide count reads 0, the auto-edit dialog
		// opens in mode 0 one second later. Any other count leaves mInitLoad true, so the check
		// repeats on the next resume.
		if (mInitLoad)
		{
			int nRunCount = Utils.readIntPref(this, "dicabook_calendar_guide");
			if (nRunCount == 0)
			{
				mInitLoad = false;
				
				Handler handler;
				handler = new Handler(){
					@Override
					public void handleMessage(Message msg)
					{
						CalendarPhotoAutoEditDlg calendarPhotoAutoEditDlg = new CalendarPhotoAutoEditDlg(CalendarEditActivity.this, CalendarEditActivity.this, null, 0);    	
				    	calendarPhotoAutoEditDlg.show();	
					}
				};
				
				// The one-second delay is posted through a new handler created on the UI thread.
				handler.sendEmptyMessageDelayed(0, 1000);
			}
		}

		// S8 only: an empty book-config list means the design data has not been loaded yet, so the
		// width poll is started.
		if ( mCurCalendar.m_nProductVersion != null && mCurCalendar.m_nProductVersion.equals("S8") && aryBookConfig.size() == 0)
		{
			mhandler.sendEmptyMessage(0);
		}
	}

	/**
	 * Copies every book config into mSelBookConfig. While mBookConfig has an empty name, it adopts
	 * the first config whose size equals m_sSize, records that config's barcode on the calendar
	 * and downloads the barcode grid file. It is called from TaskDesignListLoad.doInBackground, so
	 * the download runs off the UI thread.
	 */
	void checkBookConfig()
	{
		mSelBookConfig.clear();
		for ( BookConfig data : aryBookConfig )
		{
			mSelBookConfig.add(data);

			// Once a config with a non-empty name is adopted, later matches are skipped. A
			// matching config whose name is empty would be replaced by the next match.
			if ( mBookConfig.name.equals("") && data.size.equals(m_sSize) )
			{
				mBookConfig = data;

				String sFolder = GlobalConst.CALENDAR_GRID_PATH;
				// The server path ends with the barcode, and the file is saved under
				// CALENDAR_GRID_PATH with the barcode as its name. downloadResource fetches the
				// same file again for S8 calendars.
				String sDownLoadURL = Utils.getServer(getApplicationContext()) + "download/calendar_s9/download/" + mBookConfig.barcode;
				mCurCalendar.m_nBarcode = mBookConfig.barcode;

				File file = new File(sDownLoadURL);
				String sDest = sFolder + mBookConfig.barcode;

				Utils.downloadFile(sDownLoadURL, sDest);
			}
		}

	}

	/**
	 * Finds the calendar's design among the loaded designs and sets its delegate image for the
	 * current book size. The match is stored in m_DesignInfo, which the settings dialog receives.
	 * Nothing happens until a book config with a name has been chosen.
	 */
	void getDesignInfo()
	{

		if ( mBookConfig.name.equals("") )
			return;
		ArrayList<DesignCategoryInfo> aryDesign = new ArrayList<>();
		// Keeps only categories whose size list contains the book size.
		for ( DesignCategoryInfo data : mDesignCategoryInfos )
		{
			if ( data.size.contains(mBookConfig.size) )
				aryDesign.add(data);
		}

		// If several designs match, the last one wins, because each match overwrites m_DesignInfo.
		for ( DesignCategoryInfo data : aryDesign )
		{
			ArrayList<DesignInfo> aryDesignInfo = new ArrayList<>();
			// find the selected design for this size and set its delegate image
			for ( DesignInfo info : mAllDesignInfos)
			{
				// Product type 33 ignores the category code. The outer loop stops after its first
				// pass, so the designs are scanned only once.
				if ( m_nProduct == 33 )
				{
					// product 33 matches designs regardless of category
					if ( info.book_size.contains(mBookConfig.size) && info.name.equals(m_designName) )
					{
						for (DesignInfo.DelegateImgInfo detailInfo : info.imgs)
						{

							// The delegate-size table is indexed by product type minus 21, so type
							// 33 uses index 12.
							if ( GlobalConst.CALENDAR_S8_SIZE_STR_FOR_DELEGATE[m_nProduct - 21].equals(detailInfo.book_size) )
								info.delegate_img = detailInfo.url;
						}
						m_DesignInfo = info;
					}
				}
				else
				{
					if ( data.code.equals(info.category_code) )
					{
						if ( info.book_size.contains(mBookConfig.size) && info.name.equals(m_designName) )
						{
							for (DesignInfo.DelegateImgInfo detailInfo : info.imgs)
							{

								// Other products index the same table by the book size instead of
								// the product type.
								int n = GlobalFunction.getCalendarIndex( mBookConfig.size );

								if ( GlobalConst.CALENDAR_S8_SIZE_STR_FOR_DELEGATE[n].equals(detailInfo.book_size) )
									info.delegate_img = detailInfo.url;
							}
							m_DesignInfo = info;
						}
					}
				}
			}

			// Stops the outer loop so the category-free scan for product 33 runs only once.
			if ( m_nProduct == 33 )
				break;
		}
	}

	// screen control method
	private void initCalendar()
	{
		// Creates a new adapter sized to the current page list and shows mCurPageIndex. It runs
		// again when the settings dialog sets isInitFlag, and the new adapter then replaces the
		// old one.
		mPagerAdapter = new CalendarPageAdapter(getSupportFragmentManager(), mPageListTemplate.size(), this, mCurCalendar, viewPager);
		viewPager.setAdapter(mPagerAdapter);
		viewPager.setOnPageChangeListener(this);
		viewPager.setCurrentItem(mCurPageIndex);
	}

	/**
	 * Hands the adapter the current mCurCalendar before refreshing, which matters after the
	 * settings dialog has swapped that object. It does nothing before the adapter exists.
	 */
	private void changeCalendarPage()
	{
		if(mPagerAdapter != null)
		{
			mPagerAdapter.resetCurCalendar(mCurCalendar);
			mPagerAdapter.notifyDataSetChanged();
		}
	}

	/**
	 * Asks for confirmation first. On yes (mIsDirty), it leaves for the cart or for the design
	 * selector that matches the product version; on no, the editor stays open.
	 */
	@Override
	public void onBackPressed()
	{
		String sMsg;
		
		if (m_bFromCart)
		{
			sMsg = "편집을 취소하고\n장바구니로 이동하시겠습니까?";
		}
		else
		{
			sMsg = "편집을 취소하고\n디자인 선택으로 이동하시겠습니까?";						
		}
		
		Confirm2Dlg alertDlg = new Confirm2Dlg(CalendarEditActivity.this, sMsg, "예", "아니오");
		alertDlg.show();
		alertDlg.setOnDismissListener(new DialogInterface.OnDismissListener() {
			
			@Override
			public void onDismiss(DialogInterface dialog) {
				if (((Confirm2Dlg) dialog).mIsDirty) {
					if (m_bFromCart) {
						Intent intent = new Intent(CalendarEditActivity.this, CartActivity.class);
						startActivity(intent);

						finish();
						overridePendingTransition(0, 0);
					} else {
						Intent intent1 = new Intent(CalendarEditActivity.this, CalendarDesignSelectActivity.class);

						// S8 calendars return to the S8 design selector. Both selectors receive
						// the product type.
						if ( mCurCalendar.m_nProductVersion != null && mCurCalendar.m_nProductVersion.equals("S8") )
						{
							intent1 = new Intent(CalendarEditActivity.this, CalendarS8_DesignSelectActivity.class);
						}

						intent1.putExtra("Product", mCurCalendar.m_nProductType);
						startActivity(intent1);

						finish();
						overridePendingTransition(0, 0);

						// The shared photo selection is cleared only on the design-selector path.
						PhotoImageContents.selectedThumbIds.clear();
					}
				}
			}
		});
	}

	/**
	 * One handler serves every clickable view. While auto edit is running, only the stop button
	 * passes. The page template is fetched up front, so every case that uses it works on the page
	 * that was current at the click.
	 */
	@Override
	public void onClick(View v) {
	    if(mAutoEditWorking) {
	        if(v.getId()!=R.id.btnAutoEditStop) return;
        }

		// 선택된 페이지
		NewCalPageTemplate pageTemplate = mPageListTemplate.get(mCurPageIndex);

		switch (v.getId()) {
		// Stopping clears both auto-edit flags. A delayed step already queued by applyAutoEdit
		// then finds them false and goes to the completion dialog instead of the next page.
		case R.id.btnAutoEditStop: //  자동편집 중지 버튼
            mAutoEditWorking = false;
            mAutoEditAllApply = false;
            mLayoutAutoEditTop.setVisibility(View.GONE);
            break;
		case R.id.btnBack: // 나가기 버튼
			onBackPressed();
			break;

		// Landscape background change. The button is tinted while the dialog is open and turned
		// back to black when it is dismissed.
		case R.id.btnBackgroundChange: // 배경변경 버튼
            ((Button)findViewById(R.id.btnBackgroundChange)).setTextColor(Color.parseColor("#009ce1"));

            NewCalPageTemplate pageTempBackChange = mPageListTemplate.get(mCurPageIndex);
            if (mCurCalendar.m_nProductVersion != null && mCurCalendar.m_nProductVersion.equals("S8")) {
                final DlgCalendarBackGroundChange_S8 dlgBackgroundChange  = new DlgCalendarBackGroundChange_S8(CalendarEditActivity.this, mCurCalendar.m_nProductType, pageTempBackChange, "landscape");
                dlgBackgroundChange.mDesignCategoryInfos = mDesignCategoryInfos;
                dlgBackgroundChange.mDesignByCategory = mDesignByCategory;
                Window wndw = dlgBackgroundChange.getWindow();
                wndw.setGravity(Gravity.BOTTOM | Gravity.CENTER);
                WindowManager.LayoutParams lpBackground = wndw.getAttributes();
                // The dialog sits at the bottom of the screen, lifted 40 dp above the edge.
                lpBackground.y = GlobalFunction.dip2px(CalendarEditActivity.this, 40);
                wndw.setAttributes(lpBackground);
                dlgBackgroundChange.show();

                dlgBackgroundChange.setOnDismissListener(new OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface paramInterface) {
                        ((Button)findViewById(R.id.btnBackgroundChange)).setTextColor(Color.parseColor("#000000"));

                        DlgCalendarBackGroundChange_S8 dlg = (DlgCalendarBackGroundChange_S8) paramInterface;
                        String strXmlFileName = dlg.mSelectedXml;
                        // An empty selection means the dialog closed without a choice, and the
                        // page is left unchanged.
                        if (strXmlFileName.equals("")) {
                            return;
                        }
                        // Sets the new background on the page current at dismissal.
                        // downloadResource then fetches any missing background or grid files and
                        // redraws.
                        mPageListTemplate.get(mCurPageIndex).resetBackground(CalendarEditActivity.this,strXmlFileName);
                        new downloadResource().execute();
                    }
                });
            }
            else {
                final DlgCalendarBackGroundChange dlgBackgroundChange = new DlgCalendarBackGroundChange(CalendarEditActivity.this, mCurCalendar.m_nProductType, pageTempBackChange, "landscape");
                dlgBackgroundChange.mDesignCategoryInfos = mDesignCategoryInfos;
                dlgBackgroundChange.mDesignByCategory = mDesignByCategory;
                Window wndw = dlgBackgroundChange.getWindow();
                wndw.setGravity(Gravity.BOTTOM | Gravity.CENTER);
                WindowManager.LayoutParams lpBackground = wndw.getAttributes();
                lpBackground.y = GlobalFunction.dip2px(CalendarEditActivity.this, 40);
                wndw.setAttributes(lpBackground);
                dlgBackgroundChange.show();

                dlgBackgroundChange.setOnDismissListener(new OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface paramInterface) {
                        ((Button)findViewById(R.id.btnBackgroundChange)).setTextColor(Color.parseColor("#000000"));

                        DlgCalendarBackGroundChange dlg = (DlgCalendarBackGroundChange) paramInterface;
                        String strXmlFileName = dlg.mSelectedXml;
                        if (strXmlFileName.equals("")) {
                            return;
                        }
                        mPageListTemplate.get(mCurPageIndex).resetBackground(CalendarEditActivity.this,strXmlFileName);
                        new downloadResource().execute();
                    }
                });
            }

			break;

        case R.id.btnDesign: // 디자인 변경
            ((Button)findViewById(R.id.btnDesign)).setTextColor(Color.parseColor("#009ce1"));

            // The dialog gets the page now. The listener looks the current page up
            // again when it runs.
            if (mCurCalendar.m_nProductVersion != null && mCurCalendar.m_nProductVersion.equals("S8")) {


                // S8 design change. The dialog returns a config item that carries layout, grid and
                // background file names, plus the chosen page type.
                final DlgCalendarDesignChange_S8 dlgBackChange = new DlgCalendarDesignChange_S8(CalendarEditActivity.this,
                        mCurCalendar.m_nProductType, pageTemplate, "landscape");
                dlgBackChange.mDesignCategoryInfos = mDesignCategoryInfos;
                dlgBackChange.mDesignByCategory = mDesignByCategory;
                Window wndw = dlgBackChange.getWindow();
                wndw.setGravity(Gravity.BOTTOM | Gravity.CENTER);
                WindowManager.LayoutParams lpBackground = wndw.getAttributes();
                lpBackground.y = GlobalFunction.dip2px(CalendarEditActivity.this, 40);
                wndw.setAttributes(lpBackground);
                dlgBackChange.show();

                dlgBackChange.setOnDismissListener(new OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface paramInterface) {
                        ((Button)findViewById(R.id.btnDesign)).setTextColor(Color.parseColor("#000000"));

                        DlgCalendarDesignChange_S8 dlg = (DlgCalendarDesignChange_S8) paramInterface;
                        DesignInfo.ConfigItemInfo configItemInfo = dlg.selectItem;

                        // A null item means no design was chosen.
                        if (configItemInfo == null)
                            return;
                        String strLayoutFileName = configItemInfo.layout_xml;
                        String strGridFileName = configItemInfo.grid_xml;

                        // A config without a layout swaps only the background and grid (and, for
                        // S8, the page type). A config with a layout also swaps the layout after
                        // checking photo resolution against the new frames.
                        if(strLayoutFileName.equals("")){
                            if(configItemInfo.background_xml.length() > 0){
                                NewCalPageTemplate pageTemplate = mPageListTemplate.get(mCurPageIndex);
                                // The dialog's page type is stored first, so the toolbar refresh
                                // posted at the end of this branch reflects it.
                                pageTemplate.mPageType = dlg.mSelType;
                                pageTemplate.resetBackground(CalendarEditActivity.this, configItemInfo.background_xml);
                                pageTemplate.resetGrid(CalendarEditActivity.this,strGridFileName);
                                new downloadResource().execute();
                                pageTemplate.resetLayout(CalendarEditActivity.this,strLayoutFileName);
                                mHandler.sendEmptyMessage(0);
                            }
                            return;
                        }
                        else {
                            // Layout path: the background changes immediately, even if the
                            // resolution prompt below is later declined.
                            NewCalPageTemplate pageTemplate = mPageListTemplate
                                    .get(mCurPageIndex);

                            pageTemplate.mPageType = dlg.mSelType;
                            pageTemplate.resetBackground(CalendarEditActivity.this, configItemInfo.background_xml);

                            // A throwaway template with the new layout, used only to measure the
                            // new image frames. The real page is not touched until the layout is
                            // applied.
                            NewCalPageTemplate temPageTemp = new NewCalPageTemplate(
                                    CalendarEditActivity.this, pageTemplate.mPageType,
                                    false, mCurCalendar.m_Design,
                                    pageTemplate.mProductType, pageTemplate.mCoverYear,
                                    pageTemplate.mCurMonth);
                            temPageTemp.resetLayout(CalendarEditActivity.this, strLayoutFileName);

                            PhotoLayoutCheckDlg photoDlg = new PhotoLayoutCheckDlg(
                                    CalendarEditActivity.this);
                            // Compares each existing photo with the frame at the same index in the
                            // new layout. Photos past the new frame count are not checked, because
                            // OnLayoutChange drops them.
                            for (int n = 0; n < pageTemplate.mPhotoList.size() && n < temPageTemp.mListImageFrame.size(); n++) {
                                if (pageTemplate.mPhotoList.get(n) == null)
                                    continue;

                                /**	 * 이미지 프레임의 크기를 고려하여 프레임 비율을 고려하여 최적 해상도를 측정 	 */
                                int imageFrameWidthPX = GlobalFunction
                                        .getLimitWidthPX(
                                                150,
                                                temPageTemp
                                                        .getPreviewPageWidth(),
                                                temPageTemp
                                                        .getPreviewPageHeight(),
                                                "15x10",
                                                temPageTemp.mListImageFrame
                                                        .get(n).width,
                                                temPageTemp.mListImageFrame
                                                        .get(n).height,
                                                GlobalFunction
                                                        .getNewCalendarSize(mCurCalendar.m_nProductType));
                                // Both minimums come from the preview page size, the new frame's
                                // size and the product's calendar size.
                                int imageFrameHeightPX = GlobalFunction
                                        .getLimitHeightPX(
                                                150,
                                                temPageTemp
                                                        .getPreviewPageWidth(),
                                                temPageTemp
                                                        .getPreviewPageHeight(),
                                                "15x10",
                                                temPageTemp.mListImageFrame
                                                        .get(n).width,
                                                temPageTemp.mListImageFrame
                                                        .get(n).height,
                                                GlobalFunction
                                                        .getNewCalendarSize(mCurCalendar.m_nProductType));

                                int imageWidth = pageTemplate.mPhotoList
                                        .get(n).m_Width;
                                int imageHeight = pageTemplate.mPhotoList
                                        .get(n).m_Height;
                                // A photo is flagged when either dimension is below the minimum
                                // for its new frame. Its path, its size and the recommended size
                                // go into the prompt's parallel lists at the same position.
                                if (imageWidth < imageFrameWidthPX
                                        || imageHeight < imageFrameHeightPX) {
                                    photoDlg.mSelThumsArray
                                            .add(pageTemplate.mPhotoList
                                                    .get(n).m_strFilePath);
                                    photoDlg.photo_width.add(imageWidth);
                                    photoDlg.photo_height.add(imageHeight);
                                    photoDlg.recommand_width.add(imageFrameWidthPX);
                                    photoDlg.recommand_height.add(imageFrameHeightPX);
                                }
                            }

                            // Any flagged photo means the user must confirm (mIsDirty) before the
                            // layout is applied. With none flagged, the layout is applied at once.
                            if (photoDlg.mSelThumsArray.size() > 0) {
                                photoDlg.show();
                                photoDlg.setOnDismissListener(new OnDismissListener() {
                                    @Override
                                    public void onDismiss(
                                            DialogInterface dialog) {
                                        PhotoLayoutCheckDlg layoutCheckDlg = (PhotoLayoutCheckDlg) dialog;
                                        if (layoutCheckDlg.mIsDirty) {
                                            // The text frames are snapshotted before resetLayout,
                                            // so OnLayoutChange can copy their text and style onto
                                            // the new layout's frames.
                                            ArrayList<TextFrame> textList = new ArrayList<>();
                                            textList.clear();
                                            for (TextFrame textFrame : mPageListTemplate
                                                    .get(mCurPageIndex).mListTextFrame) {
                                                textList.add(textFrame);
                                            }
                                            /* 레이아웃 자동 변환 설정 해제 */
                                            mPageListTemplate.get(mCurPageIndex).isLayoutChange = false;

                                            // Order: resetLayout, then resetGrid, then
                                            // OnLayoutChange fits the photo list to the new frame
                                            // count, then downloadResource fetches files and
                                            // redraws.
                                            mPageListTemplate.get(mCurPageIndex).resetLayout(
                                                    CalendarEditActivity.this, strLayoutFileName);
                                            mPageListTemplate.get(mCurPageIndex).resetGrid(CalendarEditActivity.this, strGridFileName);
                                            // 레이아웃 변경 여부에 따라 문구 적용
                                            OnLayoutChange(textList,
                                                    mCurPageIndex);
                                            new downloadResource()
                                                    .execute();
                                        }
                                    }
                                });
                            } else {
                                // No flagged photos: the same snapshot, layout, grid, text and
                                // download steps run immediately.
                                ArrayList<TextFrame> textList = new ArrayList<>();
                                textList.clear();
                                for (TextFrame textFrame : mPageListTemplate
                                        .get(mCurPageIndex).mListTextFrame) {
                                    textList.add(textFrame);
                                }
                                /* 레이아웃 자동 변환 설정 해제 */
                                mPageListTemplate.get(mCurPageIndex).mIsChangeLayout = false;
                                mPageListTemplate.get(mCurPageIndex)
                                        .resetLayout(CalendarEditActivity.this, strLayoutFileName);
                                mPageListTemplate.get(mCurPageIndex).resetGrid(CalendarEditActivity.this, strGridFileName);
                                OnLayoutChange(textList, mCurPageIndex); // 레이아웃 변경 여부에 따라 문구 적용
                                new downloadResource().execute();
                            }
                        }
                        // These run whenever a layout was chosen, even while the resolution prompt
                        // is still open and unanswered.
                        mGridChangFlag = false;
                        mHandler.sendEmptyMessage(0);
                    }
                });
            }
            else {

                // Standard design change. It follows the same flow as the S8 case, but the page
                // type is kept and no toolbar refresh is posted afterwards.
                final DlgCalendarDesignChange dlgBackChange = new DlgCalendarDesignChange(
                        CalendarEditActivity.this, mCurCalendar.m_nProductType,
                        pageTemplate, "landscape");
                dlgBackChange.mDesignCategoryInfos = mDesignCategoryInfos;
                dlgBackChange.mDesignByCategory = mDesignByCategory;
                Window wndw = dlgBackChange.getWindow();
                wndw.setGravity(Gravity.BOTTOM | Gravity.CENTER);
                WindowManager.LayoutParams lpBackground = wndw.getAttributes();
                lpBackground.y = GlobalFunction.dip2px(CalendarEditActivity.this, 40);
                wndw.setAttributes(lpBackground);
                dlgBackChange.show();

                dlgBackChange.setOnDismissListener(new OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface paramInterface) {
                        ((Button)findViewById(R.id.btnDesign)).setTextColor(Color.parseColor("#000000"));

                        DlgCalendarDesignChange dlg = (DlgCalendarDesignChange) paramInterface;
                        DesignInfo.ConfigItemInfo configItemInfo = dlg.selectItem;

                        if (configItemInfo == null)
                            return;
                        String strLayoutFileName = configItemInfo.layout_xml;
                        String strGridFileName = configItemInfo.grid_xml;

                        if(strLayoutFileName.equals("")){
                            if(configItemInfo.background_xml.length() > 0){
                                NewCalPageTemplate pageTemplate = mPageListTemplate.get(mCurPageIndex);
                                pageTemplate.resetBackground(CalendarEditActivity.this, configItemInfo.background_xml);
                                pageTemplate.resetGrid(CalendarEditActivity.this, strGridFileName);
                                new downloadResource().execute();
                            }
                            // The no-layout case returns here, so mGridChangFlag is not touched.
                            return;
                        }
                        else {
                            NewCalPageTemplate pageTemplate = mPageListTemplate
                                    .get(mCurPageIndex);

                            pageTemplate.resetBackground(CalendarEditActivity.this, configItemInfo.background_xml);

                            NewCalPageTemplate temPageTemp = new NewCalPageTemplate(
                                    CalendarEditActivity.this, pageTemplate.mPageType,
                                    false, mCurCalendar.m_Design,
                                    pageTemplate.mProductType, pageTemplate.mCoverYear,
                                    pageTemplate.mCurMonth);
                            temPageTemp.resetLayout(CalendarEditActivity.this, strLayoutFileName);

                            PhotoLayoutCheckDlg photoDlg = new PhotoLayoutCheckDlg(
                                    CalendarEditActivity.this);
                            for (int n = 0; n < pageTemplate.mPhotoList.size() && n < temPageTemp.mListImageFrame.size(); n++) {
                                if (pageTemplate.mPhotoList.get(n) == null)
                                    continue;

                                /**	 * 이미지 프레임의 크기를 고려하여 프레임 비율을 고려하여 최적 해상도를 측정 	 */
                                int imageFrameWidthPX = GlobalFunction
                                        .getLimitWidthPX(
                                                150,
                                                temPageTemp
                                                        .getPreviewPageWidth(),
                                                temPageTemp
                                                        .getPreviewPageHeight(),
                                                "15x10",
                                                temPageTemp.mListImageFrame
                                                        .get(n).width,
                                                temPageTemp.mListImageFrame
                                                        .get(n).height,
                                                GlobalFunction
                                                        .getNewCalendarSize(mCurCalendar.m_nProductType));
                                int imageFrameHeightPX = GlobalFunction
                                        .getLimitHeightPX(
                                                150,
                                                temPageTemp
                                                        .getPreviewPageWidth(),
                                                temPageTemp
                                                        .getPreviewPageHeight(),
                                                "15x10",
                                                temPageTemp.mListImageFrame
                                                        .get(n).width,
                                                temPageTemp.mListImageFrame
                                                        .get(n).height,
                                                GlobalFunction
                                                        .getNewCalendarSize(mCurCalendar.m_nProductType));

                                int imageWidth = pageTemplate.mPhotoList
                                        .get(n).m_Width;
                                int imageHeight = pageTemplate.mPhotoList
                                        .get(n).m_Height;
                                if (imageWidth < imageFrameWidthPX
                                        || imageHeight < imageFrameHeightPX) {
                                    photoDlg.mSelThumsArray
                                            .add(pageTemplate.mPhotoList
                                                    .get(n).m_strFilePath);
                                    photoDlg.photo_width.add(imageWidth);
                                    photoDlg.photo_height.add(imageHeight);
                                    photoDlg.recommand_width.add(imageFrameWidthPX);
                                    photoDlg.recommand_height.add(imageFrameHeightPX);
                                }
                            }

                            if (photoDlg.mSelThumsArray.size() > 0) {
                                photoDlg.show();
                                photoDlg.setOnDismissListener(new OnDismissListener() {
                                    @Override
                                    public void onDismiss(
                                            DialogInterface dialog) {
                                        PhotoLayoutCheckDlg layoutCheckDlg = (PhotoLayoutCheckDlg) dialog;
                                        if (layoutCheckDlg.mIsDirty) {
                                            ArrayList<TextFrame> textList = new ArrayList<>();
                                            textList.clear();
                                            for (TextFrame textFrame : mPageListTemplate
                                                    .get(mCurPageIndex).mListTextFrame) {
                                                textList.add(textFrame);
                                            }
                                            /* 레이아웃 자동 변환 설정 해제 */
                                            mPageListTemplate.get(mCurPageIndex).isLayoutChange = false;
                                            mPageListTemplate.get(mCurPageIndex).resetLayout(
                                                    CalendarEditActivity.this, strLayoutFileName);
                                            mPageListTemplate.get(mCurPageIndex).resetGrid(CalendarEditActivity.this, strGridFileName);
                                            // 레이아웃 변경 여부에 따라 문구 적용
                                            OnLayoutChange(textList,
                                                    mCurPageIndex);
                                            new downloadResource()
                                                    .execute();
                                        }
                                    }
                                });
                            } else {
                                ArrayList<TextFrame> textList = new ArrayList<>();
                                textList.clear();
                                for (TextFrame textFrame : mPageListTemplate
                                        .get(mCurPageIndex).mListTextFrame) {
                                    textList.add(textFrame);
                                }
                                mPageListTemplate.get(mCurPageIndex)
                                        .resetLayout(CalendarEditActivity.this, strLayoutFileName);
                                mPageListTemplate.get(mCurPageIndex).resetGrid(CalendarEditActivity.this, strGridFileName);
                                OnLayoutChange(textList, mCurPageIndex); // 레이아웃 변경 여부에 따라 문구 적용
                                new downloadResource().execute();
                            }
                        }
                        mGridChangFlag = false;
                    }
                });
            }


            break;

        // Next page: taps are ignored until goEnable fires, 100 ms after the previous accepted
        // tap.
        case R.id.btnGoNextPage: // 다음 페이지로 이동
			if (!btnGoEnable) return;
			btnGoEnable = false;

			// On the last page an alert is shown instead of moving.
			if (mCurPageIndex == mPageListTemplate.size() - 1) {
				ShowAlertDialog("마지막 페이지 입니다");
				goEnable.sendEmptyMessageDelayed(0, 100); // 0.1초후에 버튼누를수 있도록 적용
				return;
			}


			// Moving the pager fires onPageSelected, which updates mCurPageIndex and queues the
			// toolbar refresh.
			if (mCurPageIndex < mPageListTemplate.size() - 1) {
				viewPager.setCurrentItem(mCurPageIndex + 1);
			}
			goEnable.sendEmptyMessageDelayed(0, 100); // 0.1초후에 버튼누를수 있도록 적용
			break;
        case R.id.btnGoPrevPage: // 이전 페이지로 이동
            if (!btnGoEnable)
                return;
            btnGoEnable = false;

            // On the first page an alert is shown instead of moving.
            if (mCurPageIndex == 0) {
                ShowAlertDialog("첫 페이지 입니다");
                goEnable.sendEmptyMessageDelayed(0, 100); // 0.1초후에 버튼누를수 있도록 적용
                return;
            }

            if (mCurPageIndex > 0) {
                viewPager.setCurrentItem(mCurPageIndex - 1);
            }
            goEnable.sendEmptyMessageDelayed(0, 100); // 0.1초후에 버튼누를수 있도록 적용
            break;

        // Landscape layout change. It picks a layout for this page, checks photo resolution
        // against the new frames, applies the layout, reapplies the grid icons of the current grid
        // and redraws without downloading.
        case R.id.btnLayout: // 레이아웃 변경
            ((Button)findViewById(R.id.btnLayout)).setTextColor(Color.parseColor("#009ce1"));

            if (mCurCalendar.m_nProductVersion != null && mCurCalendar.m_nProductVersion.equals("S8")) {

                // The dialog receives the page template and the product's calendar size.
                final DlgCalendarLayoutChange_S8 dlgLayoutChange = new DlgCalendarLayoutChange_S8(CalendarEditActivity.this, pageTemplate,GlobalFunction.getNewCalendarSize(mCurCalendar.m_nProductType));

                Window wndw = dlgLayoutChange.getWindow();
                wndw.setGravity(Gravity.BOTTOM | Gravity.CENTER);
                WindowManager.LayoutParams lpBackground = wndw.getAttributes();
                lpBackground.y = GlobalFunction.dip2px(CalendarEditActivity.this, 40);
                wndw.setAttributes(lpBackground);
                dlgLayoutChange.show();

                dlgLayoutChange
                        .setOnDismissListener(new OnDismissListener() {
                            @Override
                            public void onDismiss(
                                    DialogInterface paramInterface) {
                                ((Button)findViewById(R.id.btnLayout)).setTextColor(Color.parseColor("#000000"));

                                DlgCalendarLayoutChange_S8 dlg = (DlgCalendarLayoutChange_S8) paramInterface;
                                String strXmlFileName = dlg.mSelectedXml;
                                // An empty selection leaves the page unchanged, and the button
                                // keeps its reset colour.
                                if (strXmlFileName.equals(""))
                                    return;

                                NewCalPageTemplate pageTemplate = mPageListTemplate
                                        .get(mCurPageIndex);

                                NewCalPageTemplate temPageTemp = new NewCalPageTemplate(
                                        CalendarEditActivity.this, pageTemplate.mPageType,
                                        false, mCurCalendar.m_Design,
                                        pageTemplate.mProductType, pageTemplate.mCoverYear,
                                        pageTemplate.mCurMonth);
                                temPageTemp.resetLayout(CalendarEditActivity.this, strXmlFileName);

                                PhotoLayoutCheckDlg photoDlg = new PhotoLayoutCheckDlg(
                                        CalendarEditActivity.this);
                                for (int n = 0; n < pageTemplate.mPhotoList.size() && n < temPageTemp.mListImageFrame.size(); n++) {
                                    if (pageTemplate.mPhotoList.get(n) == null)
                                        continue;

                                    /**	 * 이미지 프레임의 크기를 고려하여 프레임 비율을 고려하여 최적 해상도를 측정 	 */
                                    int imageFrameWidthPX = GlobalFunction
                                            .getLimitWidthPX(
                                                    150,
                                                    temPageTemp
                                                            .getPreviewPageWidth(),
                                                    temPageTemp
                                                            .getPreviewPageHeight(),
                                                    "15x10",
                                                    temPageTemp.mListImageFrame
                                                            .get(n).width,
                                                    temPageTemp.mListImageFrame
                                                            .get(n).height,
                                                    GlobalFunction
                                                            .getNewCalendarSize(mCurCalendar.m_nProductType));
                                    int imageFrameHeightPX = GlobalFunction
                                            .getLimitHeightPX(
                                                    150,
                                                    temPageTemp
                                                            .getPreviewPageWidth(),
                                                    temPageTemp
                                                            .getPreviewPageHeight(),
                                                    "15x10",
                                                    temPageTemp.mListImageFrame
                                                            .get(n).width,
                                                    temPageTemp.mListImageFrame
                                                            .get(n).height,
                                                    GlobalFunction
                                                            .getNewCalendarSize(mCurCalendar.m_nProductType));

                                    int imageWidth = pageTemplate.mPhotoList
                                            .get(n).m_Width;
                                    int imageHeight = pageTemplate.mPhotoList
                                            .get(n).m_Height;
                                    if (imageWidth < imageFrameWidthPX
                                            || imageHeight < imageFrameHeightPX) {
                                        photoDlg.mSelThumsArray
                                                .add(pageTemplate.mPhotoList
                                                        .get(n).m_strFilePath);
                                        photoDlg.photo_width.add(imageWidth);
                                        photoDlg.photo_height.add(imageHeight);
                                        photoDlg.recommand_width.add(imageFrameWidthPX);
                                        photoDlg.recommand_height.add(imageFrameHeightPX);
                                    }
                                }

                                if (photoDlg.mSelThumsArray.size() > 0) {
                                    photoDlg.show();
                                    photoDlg.setOnDismissListener(new OnDismissListener() {
                                        @Override
                                        public void onDismiss(
                                                DialogInterface dialog) {
                                            PhotoLayoutCheckDlg layoutCheckDlg = (PhotoLayoutCheckDlg) dialog;
                                            if (layoutCheckDlg.mIsDirty) {
                                                ArrayList<TextFrame> textList = new ArrayList<>();
                                                textList.clear();
                                                for (TextFrame textFrame : mPageListTemplate
                                                        .get(mCurPageIndex).mListTextFrame) {
                                                    textList.add(textFrame);
                                                }
                                                mPageListTemplate.get(mCurPageIndex).isLayoutChange = true;
                                                mPageListTemplate.get(mCurPageIndex)
                                                        .resetLayout(
                                                                CalendarEditActivity.this,
                                                                strXmlFileName);
                                                // Reapplies the grid icon images from the page's
                                                // existing gridXml after the new layout is set.
                                                mPageListTemplate.get(mCurPageIndex).resetGridIconImage(
		                                                CalendarEditActivity.this,mPageListTemplate.get(mCurPageIndex).gridXml);
                                                OnLayoutChange(textList,
                                                        mCurPageIndex); // 레이아웃 변경 여부에 따라 문구 적용
                                                // Redraws only; no file download is started on this
                                                // path.
                                                changeCalendarPage();
                                            }
                                        }
                                    });
                                } else {
                                    // No flagged photos: snapshot text, apply the layout and grid
                                    // icons, fit photos and text, and redraw immediately.
                                    ArrayList<TextFrame> textList = new ArrayList<>();
                                    textList.clear();
                                    for (TextFrame textFrame : mPageListTemplate
                                            .get(mCurPageIndex).mListTextFrame) {
                                        textList.add(textFrame);
                                    }
                                    mPageListTemplate.get(mCurPageIndex).mIsChangeLayout = true;

                                    mPageListTemplate.get(mCurPageIndex)
                                            .resetLayout(
                                                    CalendarEditActivity.this,
                                                    strXmlFileName);
                                    mPageListTemplate.get(mCurPageIndex).resetGridIconImage(
		                                    CalendarEditActivity.this,mPageListTemplate.get(mCurPageIndex).gridXml);

                                    OnLayoutChange(textList, mCurPageIndex); // 레이아웃 변경 여부에 따라 문구 적용
                                    changeCalendarPage();
                                }
                                // Set as soon as a layout is picked, before any resolution prompt
                                // is answered.
                                mGridChangFlag = true;
                            }
                        });
            }
            else {
                // Standard layout change with the same steps, using the non-S8 dialog.
                final DlgCalendarLayoutChange dlgLayoutChange = new DlgCalendarLayoutChange(CalendarEditActivity.this, pageTemplate,GlobalFunction.getNewCalendarSize(mCurCalendar.m_nProductType));

                Window wndw = dlgLayoutChange.getWindow();
                wndw.setGravity(Gravity.BOTTOM | Gravity.CENTER);
                WindowManager.LayoutParams lpBackground = wndw.getAttributes();
                lpBackground.y = GlobalFunction.dip2px(CalendarEditActivity.this, 40);
                wndw.setAttributes(lpBackground);
                dlgLayoutChange.show();

                dlgLayoutChange
                        .setOnDismissListener(new OnDismissListener() {
                            @Override
                            public void onDismiss(
                                    DialogInterface paramInterface) {
                                ((Button)findViewById(R.id.btnLayout)).setTextColor(Color.parseColor("#000000"));

                                DlgCalendarLayoutChange dlg = (DlgCalendarLayoutChange) paramInterface;
                                String strXmlFileName = dlg.mSelectedXml;
                                if (strXmlFileName.equals(""))
                                    return;

                                NewCalPageTemplate pageTemplate = mPageListTemplate
                                        .get(mCurPageIndex);

                                NewCalPageTemplate temPageTemp = new NewCalPageTemplate(
                                        CalendarEditActivity.this, pageTemplate.mPageType,
                                        false, mCurCalendar.m_Design,
                                        pageTemplate.mProductType, pageTemplate.mCoverYear,
                                        pageTemplate.mCurMonth);
                                temPageTemp.resetLayout(CalendarEditActivity.this, strXmlFileName);

                                PhotoLayoutCheckDlg photoDlg = new PhotoLayoutCheckDlg(
                                        CalendarEditActivity.this);
                                for (int n = 0; n < pageTemplate.mPhotoList.size() && n < temPageTemp.mListImageFrame.size(); n++) {
                                    if (pageTemplate.mPhotoList.get(n) == null)
                                        continue;

                                    /**	 * 이미지 프레임의 크기를 고려하여 프레임 비율을 고려하여 최적 해상도를 측정 	 */
                                    int imageFrameWidthPX = GlobalFunction
                                            .getLimitWidthPX(
                                                    150,
                                                    temPageTemp
                                                            .getPreviewPageWidth(),
                                                    temPageTemp
                                                            .getPreviewPageHeight(),
                                                    "15x10",
                                                    temPageTemp.mListImageFrame
                                                            .get(n).width,
                                                    temPageTemp.mListImageFrame
                                                            .get(n).height,
                                                    GlobalFunction
                                                            .getNewCalendarSize(mCurCalendar.m_nProductType));
                                    int imageFrameHeightPX = GlobalFunction
                                            .getLimitHeightPX(
                                                    150,
                                                    temPageTemp
                                                            .getPreviewPageWidth(),
                                                    temPageTemp
                                                            .getPreviewPageHeight(),
                                                    "15x10",
                                                    temPageTemp.mListImageFrame
                                                            .get(n).width,
                                                    temPageTemp.mListImageFrame
                                                            .get(n).height,
                                                    GlobalFunction
                                                            .getNewCalendarSize(mCurCalendar.m_nProductType));

                                    int imageWidth = pageTemplate.mPhotoList
                                            .get(n).m_Width;
                                    int imageHeight = pageTemplate.mPhotoList
                                            .get(n).m_Height;
                                    if (imageWidth < imageFrameWidthPX
                                            || imageHeight < imageFrameHeightPX) {
                                        photoDlg.mSelThumsArray
                                                .add(pageTemplate.mPhotoList
                                                        .get(n).m_strFilePath);
                                        photoDlg.photo_width.add(imageWidth);
                                        photoDlg.photo_height.add(imageHeight);
                                        photoDlg.recommand_width.add(imageFrameWidthPX);
                                        photoDlg.recommand_height.add(imageFrameHeightPX);
                                    }
                                }

                                if (photoDlg.mSelThumsArray.size() > 0) {
                                    photoDlg.show();
                                    photoDlg.setOnDismissListener(new OnDismissListener() {
                                        @Override
                                        public void onDismiss(
                                                DialogInterface dialog) {
                                            PhotoLayoutCheckDlg layoutCheckDlg = (PhotoLayoutCheckDlg) dialog;
                                            if (layoutCheckDlg.mIsDirty) {
                                                ArrayList<TextFrame> textList = new ArrayList<>();
                                                textList.clear();
                                                for (TextFrame textFrame : mPageListTemplate
                                                        .get(mCurPageIndex).mListTextFrame) {
                                                    textList.add(textFrame);
                                                }
                                                mPageListTemplate.get(mCurPageIndex).isLayoutChange = true;
                                                mPageListTemplate.get(mCurPageIndex)
                                                        .resetLayout(
                                                                CalendarEditActivity.this,
                                                                strXmlFileName);
                                                mPageListTemplate.get(mCurPageIndex).resetGridIconImage(
		                                                CalendarEditActivity.this,mPageListTemplate.get(mCurPageIndex).gridXml);
					                            OnLayoutChange(textList,
                                                        mCurPageIndex); // 레이아웃 변경 여부에 따라 문구 적용
                                                changeCalendarPage();
                                            }
                                        }
                                    });
                                } else {
                                    ArrayList<TextFrame> textList = new ArrayList<>();
                                    textList.clear();
                                    for (TextFrame textFrame : mPageListTemplate
                                            .get(mCurPageIndex).mListTextFrame) {
                                        textList.add(textFrame);
                                    }
                                    mPageListTemplate.get(mCurPageIndex).mIsChangeLayout = true;

                                    mPageListTemplate.get(mCurPageIndex)
                                            .resetLayout(
                                                    CalendarEditActivity.this,
                                                    strXmlFileName);
                                    mPageListTemplate.get(mCurPageIndex).resetGridIconImage(
		                                    CalendarEditActivity.this,mPageListTemplate.get(mCurPageIndex).gridXml);

                                    OnLayoutChange(textList, mCurPageIndex); // 레이아웃 변경 여부에 따라 문구 적용
                                    changeCalendarPage();
                                }
                                mGridChangFlag = true;
                            }
                        });
            }
            break;

		// Landscape photo change. It needs an image frame, and when there are several, a selected
		// cell; a single frame is chosen automatically.
		case R.id.btnPhotoChange: // 사진변경 버튼
			// 레이아웃에 이미지 프레임이 없다면 선택 불가능
			if (pageTemplate.mListImageFrame.size() == 0)
				break;

			// 레이아웃의 이미지프레임이 두개이상 있고,사진이 선택되지 않았다면..
			if (pageTemplate.mListImageFrame.size() != 1 && pageTemplate.mSelImageCell
					.intValue() == -1) {
				// Several frames but no selected cell: only a toast is shown.
				Toast.makeText(CalendarEditActivity.this, "사진을 선택해주세요",
						Toast.LENGTH_LONG).show();
				break;
			}

			// 프레임이 한개라면 무조건 0번 cell 선택
			if (pageTemplate.mListImageFrame.size() == 1)
				pageTemplate.mSelImageCell = 0;

			/*********** 이미지 프레임의 크기를 고려하여 프레임 비율을 고려하여 최적 해상도를 측정 ***********/
			int imageFrameWidthPX = GlobalFunction
					.getLimitWidthPX(
							150,
							pageTemplate.getPageWidth(),
							pageTemplate.getPageHeight(),
							"15x10",
							pageTemplate.mListImageFrame
									.get(pageTemplate.mSelImageCell).width,
							pageTemplate.mListImageFrame
									.get(pageTemplate.mSelImageCell).height, GlobalFunction
									.getNewCalendarSize(mCurCalendar.m_nProductType));
			// The minimum pixel size for the target frame goes to the picker as MIN_WIDTH and
			// MIN_HEIGHT.
			int imageFrameHeightPX = GlobalFunction.getLimitHeightPX(
					150,
					pageTemplate.getPageWidth(),
					pageTemplate.getPageHeight(),
					"15x10",
					pageTemplate.mListImageFrame
							.get(pageTemplate.mSelImageCell).width,
					pageTemplate.mListImageFrame
							.get(pageTemplate.mSelImageCell).height, GlobalFunction
							.getNewCalendarSize(mCurCalendar.m_nProductType));

            // Clears the shared thumbnail selection before the picker opens.
            PhotoImageContents.selectedThumbIds.clear();

			Intent thumb_intent = new Intent(this,
                    LandOnePhotoSelectActivity.class);
            thumb_intent.putExtra("CHANGE_PHOTOBOOK_PHOTO",true);
            thumb_intent.putExtra("MIN_WIDTH", imageFrameWidthPX);
			thumb_intent.putExtra("MIN_HEIGHT", imageFrameHeightPX);
			// The chosen file comes back in onActivityResult under REQ_CODE_SEL_PHOTO and replaces
			// the photo in mSelImageCell.
			startActivityForResult(thumb_intent, REQ_CODE_SEL_PHOTO);

			break;

		// Photo edit. The cell rules are the same as for photo change, and the cell must already
		// hold a photo. The editor receives the photo, the frame rectangle and the minimum size.
		case R.id.btnPhotoEdit: // 사진편집 버튼 클릭시

			// 레이아웃에 이미지 프레임이 없다면 선택 불가능
			if (pageTemplate.mListImageFrame.size() == 0)
				break;

			// 레이아웃의 이미지프레임이 두개이상 있고,사진이 선택되지 않았다면..
			if (pageTemplate.mListImageFrame.size() != 1 && pageTemplate.mSelImageCell
					.intValue() == -1) {
				Toast.makeText(CalendarEditActivity.this, "사진을 선택해주세요",
						Toast.LENGTH_LONG).show();
				break;
			}

			// 프레임이 한개라면 무조건 0번 cell 선택
			if (pageTemplate.mListImageFrame.size() == 1)
				pageTemplate.mSelImageCell = 0;

			// 선택한 칸에 사진이 없다면..
			if (pageTemplate.mPhotoList.get(pageTemplate.mSelImageCell) == null) {
				// An empty cell shows a toast, and the editor is not opened.
				Toast.makeText(CalendarEditActivity.this, "사진을 입력한후 이용해주세요",
						Toast.LENGTH_LONG).show();
				break;
			}
			/*********** 이미지 프레임의 크기를 고려하여 프레임 비율을 고려하여 최적 해상도를 측정 ***********/
			imageFrameWidthPX = GlobalFunction
					.getLimitWidthPX(
							150,
							pageTemplate.getPageWidth(),
							pageTemplate.getPageHeight(),
							"15x10",
							pageTemplate.mListImageFrame
									.get(pageTemplate.mSelImageCell).width,
							pageTemplate.mListImageFrame
									.get(pageTemplate.mSelImageCell).height, GlobalFunction
									.getNewCalendarSize(mCurCalendar.m_nProductType));
			imageFrameHeightPX = GlobalFunction
					.getLimitHeightPX(
							150,
							pageTemplate.getPageWidth(),
							pageTemplate.getPageHeight(),
							"15x10",
							pageTemplate.mListImageFrame
									.get(pageTemplate.mSelImageCell).width,
							pageTemplate.mListImageFrame
									.get(pageTemplate.mSelImageCell).height, GlobalFunction
									.getNewCalendarSize(mCurCalendar.m_nProductType));


			Intent intent = new Intent(CalendarEditActivity.this,
					CalendarPhotoEditActivity.class);
			intent.putExtra("CALENDAR_FILE",
					pageTemplate.mPhotoList.get(pageTemplate.mSelImageCell.intValue()));
			intent.putExtra("FRAME_LEFT",
					pageTemplate.mListImageFrame.get(pageTemplate.mSelImageCell.intValue()).x);
			intent.putExtra("FRAME_TOP",
					pageTemplate.mListImageFrame.get(pageTemplate.mSelImageCell.intValue()).y);
			intent.putExtra("FRAME_WIDTH",
					pageTemplate.mListImageFrame.get(pageTemplate.mSelImageCell.intValue()).width);
			intent.putExtra("FRAME_HEIGHT", pageTemplate.mListImageFrame
					.get(pageTemplate.mSelImageCell.intValue()).height);

			intent.putExtra("MIN_WIDTH", imageFrameWidthPX);
			intent.putExtra("MIN_HEIGHT", imageFrameHeightPX);
			// The edited file comes back under REQ_CODE_EDIT_PHOTO and is stored in the same cell.
			intent.putExtra("IMAGE_MODE", 1);
			startActivityForResult(intent, REQ_CODE_EDIT_PHOTO);
			break;

        // Save. S8 calendars first look for an inner page that lacks a calendar form.
        case R.id.btnSave: // 저장 버튼


            if(mCurCalendar.m_nProductVersion != null && mCurCalendar.m_nProductVersion.equals("S8")) {
                int nEmptyPage = -1;
                for (int i = 0; i < mPageListTemplate.size(); i++) {
                    // Cover pages (type 1) are exempt, and the first non-cover page with isForm
                    // false ends the search.
                    if (mPageListTemplate.get(i).isForm == false && mPageListTemplate.get(i).mPageType != 1) {
                        nEmptyPage = i;
                        break;
                    }
                }
                if (nEmptyPage == -1) {
                    new TaskSaveCalendar().execute();
                } else {
                    // The dialog's first button saves anyway (mIsDirty); the other button jumps to
                    // the page that lacks a form.
                    Confirm2Dlg dlg = new Confirm2Dlg(CalendarEditActivity.this, "달력폼이 없는 페이지가 존재합니다.\n저장하시겠습니까?", "장바구니 저장",
                            "페이지로 이동");
                    // Copied into a final local so the dismiss listener can read it.
                    final int empty_page = nEmptyPage;
                    dlg.setOnDismissListener(new OnDismissListener() {
                        @Override
                        public void onDismiss(DialogInterface dialog) {
                            Confirm2Dlg dlg = (Confirm2Dlg) dialog;
                            if (dlg.mIsDirty) {
                                new TaskSaveCalendar().execute();
                            } else {
                                viewPager.setCurrentItem(empty_page);
                            }
                        }

                    });
                    dlg.show();
                }
            }
            else {
                new TaskSaveCalendar().execute();
            }
            break;

		// Settings, wired only in the S8 layout. The dialog receives the loaded start settings,
		// book configs, categories and designs, plus the current choices.
		case R.id.btnSetting: // 설정 버튼

			CalendarSettingDlg dlg = new CalendarSettingDlg(
					CalendarEditActivity.this, mStartSetting, aryBookConfig,
					mDesignCategoryInfos, mAllDesignInfos, mBookConfig,
                    mCurCalendar.m_nIsForm, mCurCalendar.m_nPaper, m_DesignInfo,mCurCalendar);
			dlg.show();
			dlg.setOnDismissListener(new OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialog) {
                    CalendarSettingDlg imagedlg = (CalendarSettingDlg) dialog;
                    if (imagedlg.mIsDirty) {
                        // Adopts the dialog's calendar object; changeCalendarPage then hands it to
                        // the adapter.
                        mCurCalendar = imagedlg.mCurCalendar;
                        // isInitFlag means the book config changed: the new config is stored,
                        // resources are downloaded again and the adapter is rebuilt.
                        if(imagedlg.isInitFlag) {
                            mBookConfig = imagedlg.mBookConfig;
                            new downloadResource().execute();
                            initCalendar();
                        }
                        changeCalendarPage(); // 변경된 설정값으로 적용
                    }
                }
            });
            break;
        // Text input. If HELP_WRITETEXT1 is still true, the one-time input guide opens first, and
        // only after it closes are the fake drag started and the text screen opened.
        case R.id.btnTextWrite: // 텍스트 입력

            if (isFirstInputTextStart) {
                // 텍스트 입력 도움말
                SharedPreferences prefs_help = getSharedPreferences("fenralix_photo", MODE_PRIVATE);
                boolean isFirstTime = prefs_help.getBoolean("HELP_WRITETEXT1", true);
                if (isFirstTime) {
                    DlgInputTextGuide dlgguide = new DlgInputTextGuide(CalendarEditActivity.this);
                    dlgguide.show();
                    dlgguide.setOnDismissListener(new OnDismissListener() {
                        @Override
                        public void onDismiss(DialogInterface dialog) {
                            viewPager.beginFakeDrag();
                            isFirstInputTextStart = false;
                            InputNewTextFont();
                        }
                    });

                    // Returns here so the text screen opens only once, from the guide's dismiss
                    // listener.
                    return;
                }
            }
            // No guide needed: the fake drag starts and the text screen opens directly.
            viewPager.beginFakeDrag();
            isFirstInputTextStart = false;
            InputNewTextFont();
			break;
        // Opens the auto-edit dialog in mode 1; the first-run prompt in onResume uses mode 0.
        case R.id.imgFaceAuto: // 자동편집 버튼
            CalendarPhotoAutoEditDlg autoeditDlg = new CalendarPhotoAutoEditDlg(
                    CalendarEditActivity.this, CalendarEditActivity.this,null, 1);
            autoeditDlg.show();
            break;

        // Portrait background change, gated by mBackgroundFlag. Both popups close and the menu
        // icons reset before the dialog opens.
        case R.id.layoutBackgroundChange: // 배경변경 버튼
            if(!mBackgroundFlag)
                return;

            findViewById(R.id.layoutPhotoPopup).setVisibility(View.INVISIBLE);
            findViewById(R.id.layoutChangePopup).setVisibility(View.INVISIBLE);
            ((ImageView)findViewById(R.id.imagePhotoMenu)).setImageResource(R.drawable.ic_single_photo_change);
            ((ImageView)findViewById(R.id.imageChangeMenu)).setImageResource(R.drawable.ic_design_change);

            boolean bS8 = false;
            if (mCurCalendar.m_nProductVersion != null && mCurCalendar.m_nProductVersion.equals("S8"))
                bS8 = true;

            NewCalPageTemplate pageTempBackChange1 = mPageListTemplate.get(mCurPageIndex);
            if (bS8) {
                // Selection handling matches the landscape case, but the dialog opens in portrait
                // mode with default placement.
                final DlgCalendarBackGroundChange_S8 dlgBackgroundChange1  = new DlgCalendarBackGroundChange_S8(CalendarEditActivity.this, mCurCalendar.m_nProductType, pageTempBackChange1, "portrait");
                dlgBackgroundChange1.mDesignCategoryInfos = mDesignCategoryInfos;
                dlgBackgroundChange1.mDesignByCategory = mDesignByCategory;
                dlgBackgroundChange1.show();

                dlgBackgroundChange1.setOnDismissListener(new OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface paramInterface) {
                        ((Button)findViewById(R.id.btnBackgroundChange)).setTextColor(Color.parseColor("#000000"));

                        DlgCalendarBackGroundChange_S8 dlg = (DlgCalendarBackGroundChange_S8) paramInterface;
                        String strXmlFileName = dlg.mSelectedXml;
                        if (strXmlFileName.equals("")) {
                            return;
                        }
                        mPageListTemplate.get(mCurPageIndex).resetBackground(CalendarEditActivity.this,strXmlFileName);
                        new downloadResource().execute();
                    }
                });
            }
            else {
                final DlgCalendarBackGroundChange dlgBackgroundChange1 = new DlgCalendarBackGroundChange(CalendarEditActivity.this, mCurCalendar.m_nProductType, pageTempBackChange1, "portrait");
                dlgBackgroundChange1.mDesignCategoryInfos = mDesignCategoryInfos;
                dlgBackgroundChange1.mDesignByCategory = mDesignByCategory;
                dlgBackgroundChange1.show();

                dlgBackgroundChange1.setOnDismissListener(new OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface paramInterface) {
                        ((Button)findViewById(R.id.btnBackgroundChange)).setTextColor(Color.parseColor("#000000"));

                        DlgCalendarBackGroundChange dlg = (DlgCalendarBackGroundChange) paramInterface;
                        String strXmlFileName = dlg.mSelectedXml;
                        if (strXmlFileName.equals("")) {
                            return;
                        }
                        mPageListTemplate.get(mCurPageIndex).resetBackground(CalendarEditActivity.this,strXmlFileName);
                        new downloadResource().execute();
                    }
                });
            }
            break;

        // Toggles the change popup. Opening it closes the photo popup and swaps the menu icon to a
        // close icon.
        case R.id.layoutChangeMenu: // 변경 메뉴

            if(findViewById(R.id.layoutChangePopup).getVisibility() == View.VISIBLE) {
                findViewById(R.id.layoutPhotoPopup).setVisibility(View.INVISIBLE);
                findViewById(R.id.layoutChangePopup).setVisibility(View.INVISIBLE);
                ((ImageView)findViewById(R.id.imagePhotoMenu)).setImageResource(R.drawable.ic_single_photo_change);
                ((ImageView)findViewById(R.id.imageChangeMenu)).setImageResource(R.drawable.ic_design_change);
            }
            else {
                findViewById(R.id.layoutPhotoPopup).setVisibility(View.INVISIBLE);
                findViewById(R.id.layoutChangePopup).setVisibility(View.VISIBLE);
                ((ImageView)findViewById(R.id.imagePhotoMenu)).setImageResource(R.drawable.ic_single_photo_change);
                ((ImageView)findViewById(R.id.imageChangeMenu)).setImageResource(R.drawable.ic_circle_close);
            }
            break;

        // Portrait design change, gated by mDesignChangeFlag; otherwise it matches the landscape
        // design change.
        case R.id.layoutDesignChange: // 디자인 변경

            if(!mDesignChangeFlag)
                return;

            findViewById(R.id.layoutPhotoPopup).setVisibility(View.INVISIBLE);
            findViewById(R.id.layoutChangePopup).setVisibility(View.INVISIBLE);
            ((ImageView)findViewById(R.id.imagePhotoMenu)).setImageResource(R.drawable.ic_single_photo_change);
            ((ImageView)findViewById(R.id.imageChangeMenu)).setImageResource(R.drawable.ic_design_change);

            if (mCurCalendar.m_nProductVersion != null && mCurCalendar.m_nProductVersion.equals("S8")) {

                final DlgCalendarDesignChange_S8 dlgBackChange = new DlgCalendarDesignChange_S8(CalendarEditActivity.this,
                        mCurCalendar.m_nProductType, pageTemplate, "portrait");
                dlgBackChange.mDesignCategoryInfos = mDesignCategoryInfos;
                dlgBackChange.mDesignByCategory = mDesignByCategory;
                Window wndw = dlgBackChange.getWindow();
                wndw.setGravity(Gravity.BOTTOM | Gravity.CENTER);
                WindowManager.LayoutParams lpBackground = wndw.getAttributes();
                lpBackground.y = GlobalFunction.dip2px(CalendarEditActivity.this, 40);
                wndw.setAttributes(lpBackground);
                dlgBackChange.show();

                dlgBackChange.setOnDismissListener(new OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface paramInterface) {
                        ((Button)findViewById(R.id.btnDesign)).setTextColor(Color.parseColor("#000000"));

                        DlgCalendarDesignChange_S8 dlg = (DlgCalendarDesignChange_S8) paramInterface;
                        DesignInfo.ConfigItemInfo configItemInfo = dlg.selectItem;

                        if (configItemInfo == null)
                            return;
                        String strLayoutFileName = configItemInfo.layout_xml;
                        String strGridFileName = configItemInfo.grid_xml;

                        if(strLayoutFileName.equals("")){
                            if(configItemInfo.background_xml.length() > 0){
                                NewCalPageTemplate pageTemplate = mPageListTemplate.get(mCurPageIndex);
                                pageTemplate.mPageType = dlg.mSelType;
                                pageTemplate.resetBackground(CalendarEditActivity.this, configItemInfo.background_xml);
                                pageTemplate.resetGrid(CalendarEditActivity.this,strGridFileName);
                                new downloadResource().execute();
                                pageTemplate.resetLayout(CalendarEditActivity.this,strLayoutFileName);
                                mHandler.sendEmptyMessage(0);
                            }
                            return;
                        }
                        else {
                            NewCalPageTemplate pageTemplate = mPageListTemplate
                                    .get(mCurPageIndex);

                            pageTemplate.mPageType = dlg.mSelType;
                            pageTemplate.resetBackground(CalendarEditActivity.this, configItemInfo.background_xml);

                            NewCalPageTemplate temPageTemp = new NewCalPageTemplate(
                                    CalendarEditActivity.this, pageTemplate.mPageType,
                                    false, mCurCalendar.m_Design,
                                    pageTemplate.mProductType, pageTemplate.mCoverYear,
                                    pageTemplate.mCurMonth);
                            temPageTemp.resetLayout(CalendarEditActivity.this, strLayoutFileName);

                            PhotoLayoutCheckDlg photoDlg = new PhotoLayoutCheckDlg(
                                    CalendarEditActivity.this);
                            for (int n = 0; n < pageTemplate.mPhotoList.size() && n < temPageTemp.mListImageFrame.size(); n++) {
                                if (pageTemplate.mPhotoList.get(n) == null)
                                    continue;

                                /**	 * 이미지 프레임의 크기를 고려하여 프레임 비율을 고려하여 최적 해상도를 측정 	 */
                                int imageFrameWidthPX = GlobalFunction
                                        .getLimitWidthPX(
                                                150,
                                                temPageTemp
                                                        .getPreviewPageWidth(),
                                                temPageTemp
                                                        .getPreviewPageHeight(),
                                                "15x10",
                                                temPageTemp.mListImageFrame
                                                        .get(n).width,
                                                temPageTemp.mListImageFrame
                                                        .get(n).height,
                                                GlobalFunction
                                                        .getNewCalendarSize(mCurCalendar.m_nProductType));
                                int imageFrameHeightPX = GlobalFunction
                                        .getLimitHeightPX(
                                                150,
                                                temPageTemp
                                                        .getPreviewPageWidth(),
                                                temPageTemp
                                                        .getPreviewPageHeight(),
                                                "15x10",
                                                temPageTemp.mListImageFrame
                                                        .get(n).width,
                                                temPageTemp.mListImageFrame
                                                        .get(n).height,
                                                GlobalFunction
                                                        .getNewCalendarSize(mCurCalendar.m_nProductType));

                                int imageWidth = pageTemplate.mPhotoList
                                        .get(n).m_Width;
                                int imageHeight = pageTemplate.mPhotoList
                                        .get(n).m_Height;
                                if (imageWidth < imageFrameWidthPX
                                        || imageHeight < imageFrameHeightPX) {
                                    photoDlg.mSelThumsArray
                                            .add(pageTemplate.mPhotoList
                                                    .get(n).m_strFilePath);
                                    photoDlg.photo_width.add(imageWidth);
                                    photoDlg.photo_height.add(imageHeight);
                                    photoDlg.recommand_width.add(imageFrameWidthPX);
                                    photoDlg.recommand_height.add(imageFrameHeightPX);
                                }
                            }

                            if (photoDlg.mSelThumsArray.size() > 0) {
                                photoDlg.show();
                                photoDlg.setOnDismissListener(new OnDismissListener() {
                                    @Override
                                    public void onDismiss(
                                            DialogInterface dialog) {
                                        PhotoLayoutCheckDlg layoutCheckDlg = (PhotoLayoutCheckDlg) dialog;
                                        if (layoutCheckDlg.mIsDirty) {
                                            ArrayList<TextFrame> textList = new ArrayList<>();
                                            textList.clear();
                                            for (TextFrame textFrame : mPageListTemplate
                                                    .get(mCurPageIndex).mListTextFrame) {
                                                textList.add(textFrame);
                                            }
                                            /* 레이아웃 자동 변환 설정 해제 */
                                            mPageListTemplate.get(mCurPageIndex).isLayoutChange = false;
                                            mPageListTemplate.get(mCurPageIndex).resetLayout(
                                                    CalendarEditActivity.this, strLayoutFileName);
                                            mPageListTemplate.get(mCurPageIndex).resetGrid(CalendarEditActivity.this, strGridFileName);
                                            // 레이아웃 변경 여부에 따라 문구 적용
                                            OnLayoutChange(textList,
                                                    mCurPageIndex);
                                            new downloadResource()
                                                    .execute();
                                        }
                                    }
                                });
                            } else {
                                ArrayList<TextFrame> textList = new ArrayList<>();
                                textList.clear();
                                for (TextFrame textFrame : mPageListTemplate
                                        .get(mCurPageIndex).mListTextFrame) {
                                    textList.add(textFrame);
                                }
                                /* 레이아웃 자동 변환 설정 해제 */
                                mPageListTemplate.get(mCurPageIndex).mIsChangeLayout = false;
                                mPageListTemplate.get(mCurPageIndex)
                                        .resetLayout(CalendarEditActivity.this, strLayoutFileName);
                                mPageListTemplate.get(mCurPageIndex).resetGrid(CalendarEditActivity.this, strGridFileName);
                                OnLayoutChange(textList, mCurPageIndex); // 레이아웃 변경 여부에 따라 문구 적용
                                new downloadResource().execute();
                            }
                        }
                        mGridChangFlag = false;
                        mHandler.sendEmptyMessage(0);
                    }
                });
            }
            else {

                // Standard portrait design change, without button tinting or a toolbar refresh
                // afterwards.
                final DlgCalendarDesignChange dlgBackChange2 = new DlgCalendarDesignChange(
                        CalendarEditActivity.this, mCurCalendar.m_nProductType,
                        pageTemplate, "portrait");
                dlgBackChange2.mDesignCategoryInfos = mDesignCategoryInfos;
                dlgBackChange2.mDesignByCategory = mDesignByCategory;
                dlgBackChange2.show();

                dlgBackChange2.setOnDismissListener(new OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface paramInterface) {
                        DlgCalendarDesignChange dlg = (DlgCalendarDesignChange) paramInterface;
                        DesignInfo.ConfigItemInfo configItemInfo = dlg.selectItem;

                        if (configItemInfo == null)
                            return;
                        String strLayoutFileName = configItemInfo.layout_xml;
                        String strGridFileName = configItemInfo.grid_xml;

                        if(strLayoutFileName.equals("")){
                            if(configItemInfo.background_xml.length() > 0){
                                NewCalPageTemplate pageTemplate = mPageListTemplate.get(mCurPageIndex);
                                pageTemplate.resetBackground(CalendarEditActivity.this, configItemInfo.background_xml);
                                pageTemplate.resetGrid(CalendarEditActivity.this,configItemInfo.grid_xml);
                                new downloadResource().execute();
                            }
                            return;
                        }
                        else {
                            NewCalPageTemplate pageTemplate = mPageListTemplate
                                    .get(mCurPageIndex);

                            pageTemplate.resetBackground(CalendarEditActivity.this, configItemInfo.background_xml);

                            NewCalPageTemplate temPageTemp = new NewCalPageTemplate(
                                    CalendarEditActivity.this, pageTemplate.mPageType,
                                    false,mCurCalendar.m_Design,
                                    pageTemplate.mProductType, pageTemplate.mCoverYear,
                                    pageTemplate.mCurMonth);
                            temPageTemp.resetLayout(CalendarEditActivity.this, strLayoutFileName);

                            PhotoLayoutCheckDlg photoDlg = new PhotoLayoutCheckDlg(
                                    CalendarEditActivity.this);
                            for (int n = 0; n < pageTemplate.mPhotoList.size() && n < temPageTemp.mListImageFrame.size(); n++) {
                                if (pageTemplate.mPhotoList.get(n) == null)
                                    continue;

                                /**	 * 이미지 프레임의 크기를 고려하여 프레임 비율을 고려하여 최적 해상도를 측정 	 */
                                int imageFrameWidthPX = GlobalFunction
                                        .getLimitWidthPX(
                                                150,
                                                temPageTemp
                                                        .getPreviewPageWidth(),
                                                temPageTemp
                                                        .getPreviewPageHeight(),
                                                "15x10",
                                                temPageTemp.mListImageFrame
                                                        .get(n).width,
                                                temPageTemp.mListImageFrame
                                                        .get(n).height,
                                                GlobalFunction
                                                        .getNewCalendarSize(mCurCalendar.m_nProductType));
                                int imageFrameHeightPX = GlobalFunction
                                        .getLimitHeightPX(
                                                150,
                                                temPageTemp
                                                        .getPreviewPageWidth(),
                                                temPageTemp
                                                        .getPreviewPageHeight(),
                                                "15x10",
                                                temPageTemp.mListImageFrame
                                                        .get(n).width,
                                                temPageTemp.mListImageFrame
                                                        .get(n).height,
                                                GlobalFunction
                                                        .getNewCalendarSize(mCurCalendar.m_nProductType));

                                int imageWidth = pageTemplate.mPhotoList
                                        .get(n).m_Width;
                                int imageHeight = pageTemplate.mPhotoList
                                        .get(n).m_Height;
                                if (imageWidth < imageFrameWidthPX
                                        || imageHeight < imageFrameHeightPX) {
                                    photoDlg.mSelThumsArray
                                            .add(pageTemplate.mPhotoList
                                                    .get(n).m_strFilePath);
                                    photoDlg.photo_width.add(imageWidth);
                                    photoDlg.photo_height.add(imageHeight);
                                    photoDlg.recommand_width.add(imageFrameWidthPX);
                                    photoDlg.recommand_height.add(imageFrameHeightPX);
                                }
                            }

                            if (photoDlg.mSelThumsArray.size() > 0) {
                                photoDlg.show();
                                photoDlg.setOnDismissListener(new OnDismissListener() {
                                    @Override
                                    public void onDismiss(
                                            DialogInterface dialog) {
                                        PhotoLayoutCheckDlg layoutCheckDlg = (PhotoLayoutCheckDlg) dialog;
                                        if (layoutCheckDlg.mIsDirty) {
                                            ArrayList<TextFrame> textList = new ArrayList<>();
                                            textList.clear();
                                            for (TextFrame textFrame : mPageListTemplate
                                                    .get(mCurPageIndex).mListTextFrame) {
                                                textList.add(textFrame);
                                            }
                                            mPageListTemplate.get(mCurPageIndex).mIsChangeLayout = false;

                                            mPageListTemplate.get(mCurPageIndex)
                                                    .resetLayout(
                                                            CalendarEditActivity.this,
                                                            strLayoutFileName);
                                            mPageListTemplate.get(mCurPageIndex).resetGrid(CalendarEditActivity.this, strGridFileName);
                                            // 레이아웃 변경 여부에 따라 문구 적용
                                            OnLayoutChange(textList,
                                                    mCurPageIndex);
                                            new downloadResource()
                                                    .execute();
                                        }
                                    }
                                });
                            } else {
                                ArrayList<TextFrame> textList = new ArrayList<>();
                                textList.clear();
                                for (TextFrame textFrame : mPageListTemplate
                                        .get(mCurPageIndex).mListTextFrame) {
                                    textList.add(textFrame);
                                }
                                /* 레이아웃 자동 변환 설정 해제 */
                                mPageListTemplate.get(mCurPageIndex).mIsChangeLayout = false;

                                mPageListTemplate.get(mCurPageIndex)
                                        .resetLayout(CalendarEditActivity.this, strLayoutFileName);
                                mPageListTemplate.get(mCurPageIndex).resetGrid(CalendarEditActivity.this, strGridFileName);

                                OnLayoutChange(textList, mCurPageIndex); // 레이아웃 변경 여부에 따라 문구 적용
                                new downloadResource().execute();
                            }
                        }
                        mGridChangFlag = false;

                    }
                });
            }
            break;

        // Portrait grid change. Only S8 calendars open a dialog; for other calendars the popups
        // close and nothing else happens.
        case R.id.layoutGridChange: // 그리드 변경

            findViewById(R.id.layoutPhotoPopup).setVisibility(View.INVISIBLE);
            findViewById(R.id.layoutChangePopup).setVisibility(View.INVISIBLE);
            ((ImageView)findViewById(R.id.imagePhotoMenu)).setImageResource(R.drawable.ic_single_photo_change);
            ((ImageView)findViewById(R.id.imageChangeMenu)).setImageResource(R.drawable.ic_design_change);

            bS8 = false;
            if (mCurCalendar.m_nProductVersion != null && mCurCalendar.m_nProductVersion.equals("S8"))
                bS8 = true;
            if (bS8) {
                final DlgCalendarGridChange_S8 dlgGridChange = new DlgCalendarGridChange_S8(CalendarEditActivity.this, mCurCalendar.m_nProductType, pageTemplate, "portrait");
                dlgGridChange.mDesignCategoryInfos = mDesignCategoryInfos;
                dlgGridChange.mDesignByCategory = mDesignByCategory;
                dlgGridChange.show();

                dlgGridChange.setOnDismissListener(new OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface paramInterface) {
                        ((Button)findViewById(R.id.btnBackgroundChange)).setTextColor(Color.parseColor("#000000"));

                        DlgCalendarGridChange_S8 dlg = (DlgCalendarGridChange_S8) paramInterface;
                        String strXmlFileName = dlg.mSelectGrid;
                        // An empty grid name means nothing was chosen.
                        if (strXmlFileName.equals("")) {
                            return;
                        }

                        // Single page: the chosen grid file is set on the current page only.
                        if (dlg.mSelectAll == false) {
                            NewCalPageTemplate pageTemplate = mPageListTemplate.get(mCurPageIndex);
                            pageTemplate.resetGridFile(CalendarEditActivity.this, strXmlFileName);
                            pageTemplate.mGridFileName = strXmlFileName;
                        }
                        else {
                            // 모든 페이지에 그리드 적용
                            for (int i = 0; i < mPageListTemplate.size(); i++) {
                                // Cover pages (type 1) are skipped and keep their grid.
                                if (mPageListTemplate.get(i).mPageType == 1)
                                    continue;
                                NewCalPageTemplate pageTemplate = mPageListTemplate.get(i);

                                // All pages: the chosen grid name is re-targeted for each page by
                                // replacing its last "_"-separated segment.
                                String strTemp = dlg.mSelectGrid;
                                String strArray[] = strTemp.split("_");
                                // Example: a name ending in "_X.png" has last segment "X.png". On
                                // a month-front page for month 3, that segment becomes the year,
                                // then "03A.png". replaceAll treats the old segment as a regular
                                // expression and replaces every match in the name.
                                String strOldDate = strArray[strArray.length - 1];
                                if (pageTemplate.mPageType == 8) {
                                    strTemp = strTemp.replaceAll(strOldDate, String.format("%d%02d%s.png", pageTemplate.mCurYear, pageTemplate.mCurMonth, "A"));
                                }
                                else if (pageTemplate.mPageType == 9) {
                                    strTemp = strTemp.replaceAll(strOldDate, String.format("%d%02d%s.png", pageTemplate.mCurYear, pageTemplate.mCurMonth, "B"));
                                }
                                else if (pageTemplate.mPageType == 3) {
                                    // Yearly page: the segment becomes mEpilogYear followed by
                                    // "E.png". Other page types keep the chosen name unchanged.
                                    strTemp = strTemp.replaceAll(strOldDate, String.format("%d%s.png", pageTemplate.mEpilogYear, "E"));
                                }

                                pageTemplate.resetGridFile(CalendarEditActivity.this, strTemp);
                                pageTemplate.mGridFileName = strTemp;
                            }
                        }
                        // Downloads the current page's missing grid files and redraws.
                        new downloadResource().execute();
                    }
                });
            }

            break;

		// Portrait layout change, gated by mLayoutChangeFlag. It runs the same resolution check
		// and layout swap as the landscape case, then refreshes the toolbar.
		case R.id.layoutLayoutChange: // 레이아웃 변경
            if(!mLayoutChangeFlag)
                return;

            findViewById(R.id.layoutPhotoPopup).setVisibility(View.INVISIBLE);
            findViewById(R.id.layoutChangePopup).setVisibility(View.INVISIBLE);
            ((ImageView)findViewById(R.id.imagePhotoMenu)).setImageResource(R.drawable.ic_single_photo_change);
            ((ImageView)findViewById(R.id.imageChangeMenu)).setImageResource(R.drawable.ic_design_change);


            if (mCurCalendar.m_nProductVersion != null && mCurCalendar.m_nProductVersion.equals("S8")) {
                final DlgCalendarPortraitLayoutChange_S8 dlgLayoutChange1 = new DlgCalendarPortraitLayoutChange_S8(CalendarEditActivity.this, pageTemplate,GlobalFunction.getNewCalendarSize(mCurCalendar.m_nProductType));
                dlgLayoutChange1.show();

                dlgLayoutChange1.setOnDismissListener(new OnDismissListener() {
                    @Override
                    public void onDismiss(
                            DialogInterface paramInterface) {
                        ((Button)findViewById(R.id.btnLayout)).setTextColor(Color.parseColor("#000000"));
                        DlgCalendarPortraitLayoutChange_S8 dlg = (DlgCalendarPortraitLayoutChange_S8) paramInterface;
                        String strXmlFileName = dlg.mSelectedXml;
                        if (strXmlFileName.equals(""))
                            return;

                        NewCalPageTemplate pageTemplate = mPageListTemplate
                                .get(mCurPageIndex);

                        NewCalPageTemplate temPageTemp = new NewCalPageTemplate(
                                CalendarEditActivity.this, pageTemplate.mPageType,
                                false,mCurCalendar.m_Design,
                                pageTemplate.mProductType, pageTemplate.mCoverYear,
                                pageTemplate.mCurMonth);
                        temPageTemp.resetLayout(CalendarEditActivity.this, strXmlFileName);

                        PhotoLayoutCheckDlg photoDlg = new PhotoLayoutCheckDlg(
                                CalendarEditActivity.this);
                        for (int n = 0; n < pageTemplate.mPhotoList.size() && n < temPageTemp.mListImageFrame.size(); n++) {
                            if (pageTemplate.mPhotoList.get(n) == null)
                                continue;

                            /**	 * 이미지 프레임의 크기를 고려하여 프레임 비율을 고려하여 최적 해상도를 측정 	 */
                            int imageFrameWidthPX = GlobalFunction
                                    .getLimitWidthPX(
                                            150,
                                            temPageTemp
                                                    .getPreviewPageWidth(),
                                            temPageTemp
                                                    .getPreviewPageHeight(),
                                            "15x10",
                                            temPageTemp.mListImageFrame
                                                    .get(n).width,
                                            temPageTemp.mListImageFrame
                                                    .get(n).height,
                                            GlobalFunction
                                                    .getNewCalendarSize(mCurCalendar.m_nProductType));
                            int imageFrameHeightPX = GlobalFunction
                                    .getLimitHeightPX(
                                            150,
                                            temPageTemp
                                                    .getPreviewPageWidth(),
                                            temPageTemp
                                                    .getPreviewPageHeight(),
                                            "15x10",
                                            temPageTemp.mListImageFrame
                                                    .get(n).width,
                                            temPageTemp.mListImageFrame
                                                    .get(n).height,
                                            GlobalFunction
                                                    .getNewCalendarSize(mCurCalendar.m_nProductType));

                            int imageWidth = pageTemplate.mPhotoList
                                    .get(n).m_Width;
                            int imageHeight = pageTemplate.mPhotoList
                                    .get(n).m_Height;
                            if (imageWidth < imageFrameWidthPX
                                    || imageHeight < imageFrameHeightPX) {
                                photoDlg.mSelThumsArray
                                        .add(pageTemplate.mPhotoList
                                                .get(n).m_strFilePath);
                                photoDlg.photo_width.add(imageWidth);
                                photoDlg.photo_height.add(imageHeight);
                                photoDlg.recommand_width.add(imageFrameWidthPX);
                                photoDlg.recommand_height.add(imageFrameHeightPX);
                            }
                        }

                        if (photoDlg.mSelThumsArray.size() > 0) {
                            photoDlg.show();
                            photoDlg.setOnDismissListener(new OnDismissListener() {
                                @Override
                                public void onDismiss(
                                        DialogInterface dialog) {
                                    PhotoLayoutCheckDlg layoutCheckDlg = (PhotoLayoutCheckDlg) dialog;
                                    if (layoutCheckDlg.mIsDirty) {
                                        ArrayList<TextFrame> textList = new ArrayList<>();
                                        textList.clear();
                                        for (TextFrame textFrame : mPageListTemplate
                                                .get(mCurPageIndex).mListTextFrame) {
                                            textList.add(textFrame);
                                        }
                                        mPageListTemplate.get(mCurPageIndex).mIsChangeLayout = true;
                                        mPageListTemplate.get(mCurPageIndex).resetLayout(CalendarEditActivity.this, strXmlFileName);
		                                mPageListTemplate.get(mCurPageIndex).resetGridIconImage(CalendarEditActivity.this, mPageListTemplate.get(mCurPageIndex).gridXml);
                                        // 레이아웃 변경 여부에 따라 문구 적용
                                        OnLayoutChange(textList,
                                                mCurPageIndex);
                                        changeCalendarPage();
                                    }
                                }
                            });
                        } else {
                            ArrayList<TextFrame> textList = new ArrayList<>();
                            textList.clear();
                            for (TextFrame textFrame : mPageListTemplate
                                    .get(mCurPageIndex).mListTextFrame) {
                                textList.add(textFrame);
                            }
                            mPageListTemplate.get(mCurPageIndex).mIsChangeLayout = true;

                            mPageListTemplate.get(mCurPageIndex)
                                    .resetLayout(CalendarEditActivity.this, strXmlFileName);
	                        mPageListTemplate.get(mCurPageIndex).resetGridIconImage(CalendarEditActivity.this, mPageListTemplate.get(mCurPageIndex).gridXml);

                            OnLayoutChange(textList, mCurPageIndex); // 레이아웃 변경 여부에 따라 문구 적용
                            changeCalendarPage();
                        }
                        mGridChangFlag = true;
                        // Refreshes so the photo items follow the new frame count.
                        mHandler.sendEmptyMessage(0);
                    }
                });

            }
            else {
                final DlgCalendarPortraitLayoutChange dlgLayoutChange1 = new DlgCalendarPortraitLayoutChange(CalendarEditActivity.this, pageTemplate,GlobalFunction.getNewCalendarSize(mCurCalendar.m_nProductType));
                dlgLayoutChange1.show();

                dlgLayoutChange1.setOnDismissListener(new OnDismissListener() {
                    @Override
                    public void onDismiss(
                            DialogInterface paramInterface) {
                        ((Button)findViewById(R.id.btnLayout)).setTextColor(Color.parseColor("#000000"));
                        DlgCalendarPortraitLayoutChange dlg = (DlgCalendarPortraitLayoutChange) paramInterface;
                        String strXmlFileName = dlg.mSelectedXml;
                        if (strXmlFileName.equals(""))
                            return;

                        NewCalPageTemplate pageTemplate = mPageListTemplate
                                .get(mCurPageIndex);

                        NewCalPageTemplate temPageTemp = new NewCalPageTemplate(
                                CalendarEditActivity.this, pageTemplate.mPageType,
                                false,mCurCalendar.m_Design,
                                pageTemplate.mProductType, pageTemplate.mCoverYear,
                                pageTemplate.mCurMonth);
                        temPageTemp.resetLayout(CalendarEditActivity.this, strXmlFileName);

                        PhotoLayoutCheckDlg photoDlg = new PhotoLayoutCheckDlg(
                                CalendarEditActivity.this);
                        for (int n = 0; n < pageTemplate.mPhotoList.size() && n < temPageTemp.mListImageFrame.size(); n++) {
                            if (pageTemplate.mPhotoList.get(n) == null)
                                continue;

                            /**	 * 이미지 프레임의 크기를 고려하여 프레임 비율을 고려하여 최적 해상도를 측정 	 */
                            int imageFrameWidthPX = GlobalFunction
                                    .getLimitWidthPX(
                                            150,
                                            temPageTemp
                                                    .getPreviewPageWidth(),
                                            temPageTemp
                                                    .getPreviewPageHeight(),
                                            "15x10",
                                            temPageTemp.mListImageFrame
                                                    .get(n).width,
                                            temPageTemp.mListImageFrame
                                                    .get(n).height,
                                            GlobalFunction
                                                    .getNewCalendarSize(mCurCalendar.m_nProductType));
                            int imageFrameHeightPX = GlobalFunction
                                    .getLimitHeightPX(
                                            150,
                                            temPageTemp
                                                    .getPreviewPageWidth(),
                                            temPageTemp
                                                    .getPreviewPageHeight(),
                                            "15x10",
                                            temPageTemp.mListImageFrame
                                                    .get(n).width,
                                            temPageTemp.mListImageFrame
                                                    .get(n).height,
                                            GlobalFunction
                                                    .getNewCalendarSize(mCurCalendar.m_nProductType));

                            int imageWidth = pageTemplate.mPhotoList
                                    .get(n).m_Width;
                            int imageHeight = pageTemplate.mPhotoList
                                    .get(n).m_Height;
                            if (imageWidth < imageFrameWidthPX
                                    || imageHeight < imageFrameHeightPX) {
                                photoDlg.mSelThumsArray
                                        .add(pageTemplate.mPhotoList
                                                .get(n).m_strFilePath);
                                photoDlg.photo_width.add(imageWidth);
                                photoDlg.photo_height.add(imageHeight);
                                photoDlg.recommand_width.add(imageFrameWidthPX);
                                photoDlg.recommand_height.add(imageFrameHeightPX);
                            }
                        }

                        if (photoDlg.mSelThumsArray.size() > 0) {
                            photoDlg.show();
                            photoDlg.setOnDismissListener(new OnDismissListener() {
                                @Override
                                public void onDismiss(
                                        DialogInterface dialog) {
                                    PhotoLayoutCheckDlg layoutCheckDlg = (PhotoLayoutCheckDlg) dialog;
                                    if (layoutCheckDlg.mIsDirty) {
                                        ArrayList<TextFrame> textList = new ArrayList<>();
                                        textList.clear();
                                        for (TextFrame textFrame : mPageListTemplate
                                                .get(mCurPageIndex).mListTextFrame) {
                                            textList.add(textFrame);
                                        }
                                        mPageListTemplate.get(mCurPageIndex).mIsChangeLayout = true;
                                        mPageListTemplate.get(mCurPageIndex).resetLayout(CalendarEditActivity.this, strXmlFileName);
                                        mPageListTemplate.get(mCurPageIndex).resetGridIconImage(CalendarEditActivity.this, mPageListTemplate.get(mCurPageIndex).gridXml);
                                        // 레이아웃 변경 여부에 따라 문구 적용
                                        OnLayoutChange(textList,
                                                mCurPageIndex);
                                        changeCalendarPage();
                                    }
                                }
                            });
                        } else {
                            ArrayList<TextFrame> textList = new ArrayList<>();
                            textList.clear();
                            for (TextFrame textFrame : mPageListTemplate
                                    .get(mCurPageIndex).mListTextFrame) {
                                textList.add(textFrame);
                            }
                            mPageListTemplate.get(mCurPageIndex).mIsChangeLayout = true;

                            mPageListTemplate.get(mCurPageIndex)
                                    .resetLayout(CalendarEditActivity.this, strXmlFileName);
                            mPageListTemplate.get(mCurPageIndex).resetGridIconImage(CalendarEditActivity.this, mPageListTemplate.get(mCurPageIndex).gridXml);

                            OnLayoutChange(textList, mCurPageIndex); // 레이아웃 변경 여부에 따라 문구 적용
                            changeCalendarPage();
                        }
                        mGridChangFlag = true;
                        mHandler.sendEmptyMessage(0);
                    }
                });
            }
			break;

        // Portrait photo change. The cell rules match the landscape button, but it uses the
        // portrait picker, and the popups close whatever the outcome.
        case R.id.layoutPhotoChange: // 사진변경

            if(!mPhotoChangeFlag)
                return;

            // 레이아웃에 이미지 프레임이 없다면 선택 불가능
            if (pageTemplate.mListImageFrame.size() != 0) {

                // 레이아웃의 이미지프레임이 두개이상 있고,사진이 선택되지 않았다면..
                if (pageTemplate.mListImageFrame.size() != 1 && pageTemplate.mSelImageCell.intValue() == -1) {
                    Toast.makeText(CalendarEditActivity.this, "사진을 선택해주세요", Toast.LENGTH_LONG).show();
                } else {

                    // 프레임이 한개라면 무조건 0번 cell 선택
                    if (pageTemplate.mListImageFrame.size() == 1)
                        pageTemplate.mSelImageCell = 0;

                    /*********** 이미지 프레임의 크기를 고려하여 프레임 비율을 고려하여 최적 해상도를 측정 ***********/
                    int photoWidthPX = GlobalFunction.getLimitWidthPX(150, pageTemplate.getPageWidth(), pageTemplate.getPageHeight(), "15x10",
                            pageTemplate.mListImageFrame.get(pageTemplate.mSelImageCell).width,
                            pageTemplate.mListImageFrame.get(pageTemplate.mSelImageCell).height,
                            GlobalFunction.getNewCalendarSize(mCurCalendar.m_nProductType));
                    int photoHeightPX = GlobalFunction.getLimitHeightPX(150, pageTemplate.getPageWidth(), pageTemplate.getPageHeight(), "15x10",
                            pageTemplate.mListImageFrame.get(pageTemplate.mSelImageCell).width,
                            pageTemplate.mListImageFrame.get(pageTemplate.mSelImageCell).height,
                            GlobalFunction.getNewCalendarSize(mCurCalendar.m_nProductType));
                    PhotoImageContents.selectedThumbIds.clear();
                    thumb_intent = new Intent(
                            CalendarEditActivity.this,
                            PortOnePhotoSelectActivity.class);
                    thumb_intent.putExtra("CHANGE_PHOTOBOOK_PHOTO", true);
                    thumb_intent.putExtra("MIN_WIDTH", photoWidthPX);
                    thumb_intent.putExtra("MIN_HEIGHT", photoHeightPX);
                    // The result returns under REQ_CODE_SEL_PHOTO, like the landscape picker's.
                    startActivityForResult(thumb_intent, REQ_CODE_SEL_PHOTO);
                }
            }
            findViewById(R.id.layoutPhotoPopup).setVisibility(View.INVISIBLE);
            findViewById(R.id.layoutChangePopup).setVisibility(View.INVISIBLE);
            ((ImageView)findViewById(R.id.imagePhotoMenu)).setImageResource(R.drawable.ic_single_photo_change);
            ((ImageView)findViewById(R.id.imageChangeMenu)).setImageResource(R.drawable.ic_design_change);

            break;

        // Portrait photo edit opens the portrait editor. An empty cell shows a toast and breaks
        // out before the popups are closed.
        case R.id.layoutPhotoEdit: // 사진 편집

            if(!mPhotoEditFlag)
                return;

            // 레이아웃에 이미지 프레임이 없다면 선택 불가능
            if (pageTemplate.mListImageFrame.size() != 0) {

                // 레이아웃의 이미지프레임이 두개이상 있고,사진이 선택되지 않았다면..
                if (pageTemplate.mListImageFrame.size() != 1 && pageTemplate.mSelImageCell.intValue() == -1) {
                    Toast.makeText(CalendarEditActivity.this, "사진을 선택해주세요",
                            Toast.LENGTH_LONG).show();
                } else {

                    // 프레임이 한개라면 무조건 0번 cell 선택
                    if (pageTemplate.mListImageFrame.size() == 1)
                        pageTemplate.mSelImageCell = 0;

                    // 선택한 칸에 사진이 없다면..
                    if (pageTemplate.mPhotoList.get(pageTemplate.mSelImageCell) == null) {
                        Toast.makeText(CalendarEditActivity.this, "사진을 입력한후 이용해주세요",
                                Toast.LENGTH_LONG).show();
                        break;
                    }
                    /*********** 이미지 프레임의 크기를 고려하여 프레임 비율을 고려하여 최적 해상도를 측정 ***********/
                    imageFrameWidthPX = GlobalFunction
                            .getLimitWidthPX(
                                    150,
                                    pageTemplate.getPageWidth(),
                                    pageTemplate.getPageHeight(),
                                    "15x10",
                                    pageTemplate.mListImageFrame
                                            .get(pageTemplate.mSelImageCell).width,
                                    pageTemplate.mListImageFrame
                                            .get(pageTemplate.mSelImageCell).height, GlobalFunction
                                            .getNewCalendarSize(mCurCalendar.m_nProductType));
                    imageFrameHeightPX = GlobalFunction
                            .getLimitHeightPX(
                                    150,
                                    pageTemplate.getPageWidth(),
                                    pageTemplate.getPageHeight(),
                                    "15x10",
                                    pageTemplate.mListImageFrame
                                            .get(pageTemplate.mSelImageCell).width,
                                    pageTemplate.mListImageFrame
                                            .get(pageTemplate.mSelImageCell).height, GlobalFunction
                                            .getNewCalendarSize(mCurCalendar.m_nProductType));

                    intent = new Intent(CalendarEditActivity.this,
                            CalendarPortraitPhotoEditActivity.class);

                    intent.putExtra("CALENDAR_FILE",
                            pageTemplate.mPhotoList.get(pageTemplate.mSelImageCell.intValue()));
                    intent.putExtra("FRAME_LEFT",
                            pageTemplate.mListImageFrame.get(pageTemplate.mSelImageCell.intValue()).x);
                    intent.putExtra("FRAME_TOP",
                            pageTemplate.mListImageFrame.get(pageTemplate.mSelImageCell.intValue()).y);
                    intent.putExtra("FRAME_WIDTH",
                            pageTemplate.mListImageFrame.get(pageTemplate.mSelImageCell.intValue()).width);
                    intent.putExtra("FRAME_HEIGHT", pageTemplate.mListImageFrame
                            .get(pageTemplate.mSelImageCell.intValue()).height);

                    intent.putExtra("MIN_WIDTH", imageFrameWidthPX);
                    intent.putExtra("MIN_HEIGHT", imageFrameHeightPX);
                    intent.putExtra("IMAGE_MODE", 1);
                    startActivityForResult(intent, REQ_CODE_EDIT_PHOTO);
                }
            }

            findViewById(R.id.layoutPhotoPopup).setVisibility(View.INVISIBLE);
            findViewById(R.id.layoutChangePopup).setVisibility(View.INVISIBLE);
            ((ImageView) findViewById(R.id.imagePhotoMenu)).setImageResource(R.drawable.ic_single_photo_change);
            ((ImageView) findViewById(R.id.imageChangeMenu)).setImageResource(R.drawable.ic_design_change);
            break;

        // Toggles the photo popup. The closing branch hides only the photo popup.
        case R.id.layoutPhotoMenu: // 사진 메뉴
            if(findViewById(R.id.layoutPhotoPopup).getVisibility() == View.VISIBLE) {
                findViewById(R.id.layoutPhotoPopup).setVisibility(View.INVISIBLE);
                findViewById(R.id.layoutPhotoPopup).setVisibility(View.INVISIBLE);
                ((ImageView)findViewById(R.id.imagePhotoMenu)).setImageResource(R.drawable.ic_single_photo_change);
                ((ImageView)findViewById(R.id.imageChangeMenu)).setImageResource(R.drawable.ic_design_change);
            }
            else {
                findViewById(R.id.layoutPhotoPopup).setVisibility(View.VISIBLE);
                findViewById(R.id.layoutChangePopup).setVisibility(View.INVISIBLE);
                ((ImageView)findViewById(R.id.imagePhotoMenu)).setImageResource(R.drawable.ic_circle_close);
                ((ImageView)findViewById(R.id.imageChangeMenu)).setImageResource(R.drawable.ic_design_change);
            }
            break;

        // Portrait text item, gated by mTextFlag; otherwise it behaves like the text button.
        case R.id.layoutText: // 텍스트

            if(!mTextFlag)
                return;

            findViewById(R.id.layoutPhotoPopup).setVisibility(View.INVISIBLE);
            findViewById(R.id.layoutChangePopup).setVisibility(View.INVISIBLE);
            ((ImageView)findViewById(R.id.imagePhotoMenu)).setImageResource(R.drawable.ic_single_photo_change);
            ((ImageView)findViewById(R.id.imageChangeMenu)).setImageResource(R.drawable.ic_design_change);


            if (isFirstInputTextStart) {
                // 텍스트 입력 도움말
                SharedPreferences prefs_help = getSharedPreferences("fenralix_photo", MODE_PRIVATE);
                boolean isFirstTime = prefs_help.getBoolean("HELP_WRITETEXT1", true);
                if (isFirstTime) {
                    DlgInputTextGuide dlgguide = new DlgInputTextGuide(CalendarEditActivity.this);
                    dlgguide.show();
                    dlgguide.setOnDismissListener(new OnDismissListener() {
                        @Override
                        public void onDismiss(DialogInterface dialog) {
                            viewPager.beginFakeDrag();
                            isFirstInputTextStart = false;
                            InputNewTextFont();
                        }
                    });

                    return;
                }
            }
            viewPager.beginFakeDrag();
            isFirstInputTextStart = false;
            InputNewTextFont();
            break;
		}
    }

	// 현재 페이지에 새 텍스트박스를 추가하고 텍스트 입력 화면을 연다
	public void InputNewTextFont()
	{
		// Appends a copy of the page's NewTextSample as a new text frame, places it with
		// product-specific margins and opens the text screen for it. onActivityResult fills the
		// frame in, or removes it on cancel.
		NewCalPageTemplate curPageTemplate = mPageListTemplate.get(mCurPageIndex);
		int idx = curPageTemplate.mListTextFrame.size();
		// The new index equals the old frame count. It is remembered so a cancelled input removes
		// exactly this frame.
		mNewTextFrameIdx = idx;
		
		// 새로운 텍스트 프레임 추가
		curPageTemplate.mListTextFrame.add(curPageTemplate.NewTextSample.copy());
		
		TextFrame tf = curPageTemplate.mListTextFrame.get(idx);
		
		// 제품 타입별 여백
		float space_left = 0;
		float space_top = 0;
		float space_right = 0;
		// Margins in page units per product type; unlisted types use zero. Example: type 21 puts
		// the box at x = 22.6 + 18.5 = 41.1 and y = 51 + 41.4 = 92.4.
		if (mCurCalendar.m_nProductType == 24)
		{
			space_left = 0;
			space_top = 0;
			space_right = 0;			
		}
		else if (mCurCalendar.m_nProductType == 23)
		{
			space_left = 6.6f;
			space_top = 15;
			space_right = 6.6f;
		}
		else if (mCurCalendar.m_nProductType == 22)
		{
			space_left = 6.6f;
			space_top = 15;
			space_right = 6.6f;
		}
		else if (mCurCalendar.m_nProductType == 21)
		{
			space_left = 18.5f;
			space_top = 41.4f;
			space_right = 18.5f;
		}
		else if (mCurCalendar.m_nProductType == 27)
		{
			space_left = 18.5f;
			space_top = -9.9f;
			space_right = 18.5f;
		}
		else if (mCurCalendar.m_nProductType == 26)
		{
			space_left = 0;
			space_top = 0;
			space_right = 0;
		}
		else if (mCurCalendar.m_nProductType == 28)
		{
			space_left = 0;
			space_top = -28.4f;
			space_right = 0;
		}
		else if (mCurCalendar.m_nProductType == 31)
		{
			space_left = 0;
			space_top = 28.3f;
			space_right = 0;	
		}
		else if (mCurCalendar.m_nProductType == 34)
		{
			space_left = 0;
			space_top = 28.3f;
			space_right = 0;
		}
		else if (mCurCalendar.m_nProductType == 30)
		{
			space_left = 7.1f;
			space_top = 53.6f;
			space_right = 7.1f;
		}
		else if (mCurCalendar.m_nProductType == 25)
		{
			space_left = 36.9f;
			space_top = 83.0f;
			space_right = 36.9f;
		}
		else if (mCurCalendar.m_nProductType == 29)
		{
			space_left = 7.1f;
			space_top = 53.6f;
			space_right = 7.1f;
		}
		else if (mCurCalendar.m_nProductType == 33)
		{
			// Product 33 uses negative side margins, so its width is the page width minus (-10 +
			// 45.2 - 10) = 25.2.
			space_left = -10;
			space_top = 19.0f;
			space_right = -10;
		}
		else
		{
			space_left = 0;
			space_top = 0;
			space_right = 0;				
		}
		
		// Product 33 starts at y 11 and the others at y 51; the top margin is added afterwards.
		if (mCurCalendar.m_nProductType == 33)
		{		
			tf.y = 11.0f;
		}
		else
		{
			tf.y = 51.0f;     // 텍스트 세로 위치		
		}
		tf.y += space_top;
		
		// 여백 적용
		tf.x = 22.6f + space_left;   // 텍스트 가로 위치		
		// The 45.2 deducted is twice the 22.6 left offset, so with equal side margins the box is
		// centred. Example: type 23 on a 500-wide page gives 500 - (6.6 + 45.2 + 6.6) = 441.6.
		tf.width = curPageTemplate.getPageWidth() - (space_left + 45.2f + space_right); 	
		// Height 0 and width mode 1 (full width) hold until the input screen returns real values.
		tf.height = 0;	
		tf.mTextWidth = 1;
		
		Intent intent;
		// Portrait products use the portrait input screen.
		if (GlobalFunction.getNewCalendarDirection(mCurCalendar.m_nProductType).equals("portrait")){
			intent = new Intent(this, InputTextPortraitActivity.class);
		}else{
			intent = new Intent(this, InputTextLandActivity.class);
		}
		intent.putExtra("isWidth", true);
		intent.putExtra("width", 1);		
		intent.putExtra("enter", true);
		// idx comes back in the result, so onActivityResult edits this frame. The other extras
		// supply empty text, the font, size 14, align 1 and black.
		intent.putExtra("idx", idx);
		intent.putExtra("strText", "");
		intent.putExtra("strFont", "nanumgothic");
		intent.putExtra("fontSize", 14);
		intent.putExtra("textAlign", 1);
		intent.putExtra("fontColor", Color.rgb(0, 0, 0));
		startActivityForResult(intent, REQ_CODE_INPUT_TEXT);
		
	}

	// 레이아웃 변경 시 호출
	void OnLayoutChange(ArrayList<TextFrame> arrTemp, int position) 
	{
		// 변경 전 캘린더 포토 리스트
		int num_photo_old = mPageListTemplate.get(position).mPhotoList.size();
		
		// 변경 후 캘린더 포토 프레임 수
		int num_photo_new = mPageListTemplate.get(position).mListImageFrame.size();
		
		// 포토 리스트에 추가
		if (num_photo_old < num_photo_new)
		{
			// 추가할 수 
			int num_add = mPageListTemplate.get(position).mListImageFrame.size() - mPageListTemplate.get(position).mPhotoList.size();
			// The page photo lists are padded with nulls so each image frame has a slot (once when
			// they are the same list).
			for (int i=0; i<num_add; i++)
			{
				// Makes the page's photo list fit the new frame count, clears edit info on the
				// photos that stay, and puts the saved text frames back. Example: 1 photo and 3
				// new frames add 2 null slots.
				mPageListTemplate.get(position).mPhotoList.add(null);
				// After a photo result, mCurCalendar.m_lstPhotoFiles holds the very same list
				// object as the template, and this identity check stops the null from being added
				// twice.
				if (mCurCalendar.m_lstPhotoFiles.get(position) != mPageListTemplate.get(position).mPhotoList)
					mCurCalendar.m_lstPhotoFiles.get(position).add(null);
			}
		}
		// 기존 리스트에서 삭제
		else if (mPageListTemplate.get(position).mPhotoList.size() > mPageListTemplate.get(position).mListImageFrame.size())
		{
			// 변경 후 이미지 위치 이후의 이미지는 삭제
			for (int i=mPageListTemplate.get(position).mPhotoList.size()-1; i >= mPageListTemplate.get(position).mListImageFrame.size(); i--)
			{
				// Removal runs from the end. When both lists are the same object, the second size
				// check sees the already shrunk list and skips. Example: 4 photos and 2 frames:
				// index 3 is removed once, leaving size 3, so the second check fails; index 2 goes
				// the same way.
				if (mPageListTemplate.get(position).mPhotoList.size() > i)
				{
					mPageListTemplate.get(position).mPhotoList.remove(i);
				}
				if (mCurCalendar.m_lstPhotoFiles.get(position).size() > i)
				{
					mCurCalendar.m_lstPhotoFiles.get(position).remove(i);
				}
			}
		}
		
		// 사진 편집정보 초기화
		for (int i=0; i<mPageListTemplate.get(position).mPhotoList.size(); i++)
		{
			if (mPageListTemplate.get(position).mPhotoList.get(i) != null)
			{
				// Every photo that stays loses its edit info, so crops made for the old frames are
				// not reused.
				mPageListTemplate.get(position).mPhotoList.get(i).resetEditInfo();
				if (mCurCalendar.m_lstPhotoFiles.get(position).size() > i)
				{
					mCurCalendar.m_lstPhotoFiles.get(position).get(i).resetEditInfo();
				}
			}
		}
		
		// 페이지 타입 1: 기존 텍스트 프레임에 내용만 복사
		if (mPageListTemplate.get(position).mPageType == 1)
		{
			// Cover pages keep the new layout's frame positions and copy only text and style from
			// the old frames, in order. Old frames beyond the new count are dropped.
			int nTextIndex = 0;
			if (mPageListTemplate.get(position).mListTextFrame.size()>0 && arrTemp.size()>0)
			{
				for (TextFrame tf: mPageListTemplate.get(position).mListTextFrame)
				{
					if (nTextIndex < arrTemp.size())
					{
						tf.text = arrTemp.get(nTextIndex).text;
						tf.colorR = arrTemp.get(nTextIndex).colorR;
						tf.colorG = arrTemp.get(nTextIndex).colorG;
						tf.colorB = arrTemp.get(nTextIndex).colorB;
						tf.mFontName = arrTemp.get(nTextIndex).mFontName;
						tf.mFontSize = arrTemp.get(nTextIndex).mFontSize;
						tf.mTextAlign = arrTemp.get(nTextIndex).mTextAlign;
						tf.groupName = arrTemp.get(nTextIndex).groupName;
						tf.mTextKind = arrTemp.get(nTextIndex).mTextKind;
						tf.mTextType = arrTemp.get(nTextIndex).mTextType;		
						tf.mVerticalAlign = arrTemp.get(nTextIndex).mVerticalAlign;
						nTextIndex++;
					}
				}
			}
			// 텍스트 프레임이 없으면 그대로 추가
			else if (arrTemp.size()>0)
			{
				// A cover layout without text frames takes the old frames as they are, positions
				// included.
				for (TextFrame tf: arrTemp)
				{
					mPageListTemplate.get(position).mListTextFrame.add(tf);
				}
			}
		}
		else
		{
			// Other pages copy text, style and position from each old frame, and gain a copy of
			// NewTextSample whenever the new layout has fewer frames. Example: 3 old frames on a
			// one-frame layout add 2. New frames beyond the old count keep their own content.
			for (int i=0; i<arrTemp.size(); i++)
			{
				// 텍스트 프레임 복제
				if (i >= mPageListTemplate.get(position).mListTextFrame.size())
				{
					mPageListTemplate.get(position).mListTextFrame.add(mPageListTemplate.get(position).NewTextSample.copy());										
				}
				
				TextFrame tf = mPageListTemplate.get(position).mListTextFrame.get(i);
				tf.text = arrTemp.get(i).text;
				tf.colorR = arrTemp.get(i).colorR;
				tf.colorG = arrTemp.get(i).colorG;
				tf.colorB = arrTemp.get(i).colorB;
				tf.mFontName = arrTemp.get(i).mFontName;
				tf.mFontSize = arrTemp.get(i).mFontSize;
				tf.mTextAlign = arrTemp.get(i).mTextAlign;
				tf.groupName = arrTemp.get(i).groupName;
				tf.mTextKind = arrTemp.get(i).mTextKind;
				tf.mTextType = arrTemp.get(i).mTextType;
				tf.mVerticalAlign = arrTemp.get(i).mVerticalAlign;
				
				tf.x = arrTemp.get(i).x;
				tf.y = arrTemp.get(i).y;
				tf.width = arrTemp.get(i).width;
				tf.height = arrTemp.get(i).height;
				tf.mTextWidth = arrTemp.get(i).mTextWidth;
			}
		}		
	}

	/**
	 * Records the new page and queues the toolbar refresh.
	 */
	@Override
	public void onPageSelected(int position) {
		mCurPageIndex = position;
		
		mHandler.sendEmptyMessage(0);
	}

	/**
	 * Photo pick and photo edit are applied only with RESULT_OK; text input is handled for both
	 * outcomes.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		if (resultCode == Activity.RESULT_OK) {
			if (requestCode == REQ_CODE_SEL_PHOTO) {
				// 사진선택 창에서 선택된 사진파일 정보를 가져온다
				ImageFile fi = (ImageFile) data.getSerializableExtra("SelFile");

				// Builds a calendar file from the picked image, including its EXIF rotation, and
				// runs face detection on it before it enters the page.
				if (fi != null) {
					// 현재 페이지
					NewCalPageTemplate curPageTemplate = mPageListTemplate.get(mCurPageIndex);

					NewCalendarFile dumFile = new NewCalendarFile();
					dumFile.m_nThumbId = fi.m_nThumbId;
					dumFile.m_strFilePath = fi.m_strFilePath;
					dumFile.m_nRotation = Utils.GetExifOrientation(fi.m_strFilePath);
					dumFile.m_Width = fi.mWidth;
					dumFile.m_Height = fi.mHeight;

					// detectFace decodes and scans the photo on the UI thread before the page
					// updates.
					dumFile =detectFace(dumFile);

					// The cell was set before the picker opened. A value of -1 means no cell, and
					// the pick is discarded.
					if (curPageTemplate.mSelImageCell != -1) {
						curPageTemplate.mPhotoList.set(curPageTemplate.mSelImageCell, dumFile);
						// The calendar's photo list for this page becomes the template's own list
						// object, which OnLayoutChange's identity check relies on.
						mCurCalendar.m_lstPhotoFiles.set(mCurPageIndex, curPageTemplate.mPhotoList);

						// The cell selection is cleared after each photo change or edit.
						curPageTemplate.mSelImageCell = -1;
						changeCalendarPage();
					}
				}
			}
			else if (requestCode == REQ_CODE_EDIT_PHOTO)
			{
				NewCalendarFile fi = (NewCalendarFile) data
						.getSerializableExtra("CALENDAR_FILE");
				if (fi != null) {
					// A manually edited photo loses its auto-edited mark.
					fi.mIsAutoEdited = false;
					
					// 현재 페이지
					NewCalPageTemplate curPageTemplate = mPageListTemplate.get(mCurPageIndex);

					curPageTemplate.mPhotoList.set(curPageTemplate.mSelImageCell,fi);
					mCurCalendar.m_lstPhotoFiles.set(mCurPageIndex, curPageTemplate.mPhotoList);
					
					curPageTemplate.mSelImageCell = -1;
					changeCalendarPage();
				}
			}
		}
		
		if (requestCode == REQ_CODE_INPUT_TEXT)
		{
			if (resultCode == Activity.RESULT_OK) {
				NewCalPageTemplate curPageTemplate = mPageListTemplate.get(mCurPageIndex);
				
				// Frame index echoed back from InputNewTextFont, defaulting to 0.
				int idx = data.getIntExtra("idx", 0);
				String strTechText = data.getStringExtra("title");
				
				// 캘린더 타이틀 입력 시
				if (mCurPageIndex == 0)
				{
					// On the cover (index 0), frame 0 holds the calendar title, and its text is
					// also stored as m_sCalendarTitle. Other frames there get mTextType -1.
					if (idx != 0) {
						curPageTemplate.mListTextFrame.get(idx).mTextType = -1;
					} else {
						mCurCalendar.m_sCalendarTitle = strTechText;
					}
				}
				
				curPageTemplate.mListTextFrame.get(idx).text = strTechText;
				curPageTemplate.mListTextFrame.get(idx).mFontName = data.getStringExtra("font");
				curPageTemplate.mListTextFrame.get(idx).mFontSize = data.getIntExtra("size", 10);

				// 텍스트 정렬
				if (data.getIntExtra("align", 0) == 0)
				{
					// Align codes: 0 is centre, 1 is left, and anything else is right with the
					// text trimmed.
					curPageTemplate.mListTextFrame.get(idx).mTextAlign = Paint.Align.CENTER;
				}
				else if (data.getIntExtra("align",0) == 1)
				{
					curPageTemplate.mListTextFrame.get(idx).mTextAlign = Paint.Align.LEFT;
				}
				else
				{
					curPageTemplate.mListTextFrame.get(idx).mTextAlign = Paint.Align.RIGHT;
					curPageTemplate.mListTextFrame.get(idx).text = strTechText.trim();
				}

				// The "color" extra defaults to black and is split into RGB channels.
				curPageTemplate.mListTextFrame.get(idx).colorR = Color.red(data.getIntExtra("color", Color.BLACK));
				curPageTemplate.mListTextFrame.get(idx).colorG = Color.green(data.getIntExtra("color", Color.BLACK));
				curPageTemplate.mListTextFrame.get(idx).colorB = Color.blue(data.getIntExtra("color", Color.BLACK));
								
				// Side margins per product. They match InputNewTextFont except that product 33
				// uses 0 here instead of -10.
				float space_left = 0;
				float space_right = 0;
				if (mCurCalendar.m_nProductType == 24)
				{
					space_left = 0;
					space_right = 0;			
				}
				else if (mCurCalendar.m_nProductType == 23)
				{
					space_left = 6.6f;
					space_right = 6.6f;
				}
				else if (mCurCalendar.m_nProductType == 22)
				{
					space_left = 6.6f;
					space_right = 6.6f;
				}
				else if (mCurCalendar.m_nProductType == 21)
				{
					space_left = 18.5f;
					space_right = 18.5f;
				}
				else if (mCurCalendar.m_nProductType == 27)
				{
					space_left = 18.5f;
					space_right = 18.5f;
				}
				else if (mCurCalendar.m_nProductType == 26)
				{
					space_left = 0;
					space_right = 0;
				}
				else if (mCurCalendar.m_nProductType == 28)
				{
					space_left = 0;
					space_right = 0;
				}
				else if (mCurCalendar.m_nProductType == 31)
				{
					space_left = 0;
					space_right = 0;	
				}
				else if (mCurCalendar.m_nProductType == 34)
				{
					space_left = 0;
					space_right = 0;
				}
				else if (mCurCalendar.m_nProductType == 30)
				{
					space_left = 7.1f;
					space_right = 7.1f;
				}
				else if (mCurCalendar.m_nProductType == 25)
				{
					space_left = 36.9f;
					space_right = 36.9f;
				}
				else if (mCurCalendar.m_nProductType == 29)
				{
					space_left = 7.1f;
					space_right = 7.1f;
				}
				else if (mCurCalendar.m_nProductType == 33)
				{
					space_left = 0;
					space_right = 0;
				}
				else
				{
					space_left = 0;
					space_right = 0;				
				}
				
				// Width mode 1 is full width between the margins, 2 is 75% and 3 is 50%; other
				// values keep the current width. Example: type 23 on a 500-wide page gives 441.6,
				// 331.2 or 220.8.
				curPageTemplate.mListTextFrame.get(idx).mTextWidth = data.getIntExtra("width", 0);
				if (curPageTemplate.mListTextFrame.get(idx).mTextWidth == 1)
				{
					// 여백 적용
					curPageTemplate.mListTextFrame.get(idx).width = 
								(curPageTemplate.getPageWidth() - (space_left + 45.2f + space_right));	
		
					if (curPageTemplate.mProductType == 26 || 
										curPageTemplate.mProductType == 28)
					{
						// 페이지 너비에서 좌우 여백을 빼서 너비로 설정
						curPageTemplate.mListTextFrame.get(idx).width = 
								(curPageTemplate.getPageWidth() - (space_left + 45.2f + space_right));
					}			     
				}
				else if (curPageTemplate.mListTextFrame.get(idx).mTextWidth == 2)
				{
					// 여백 적용
					curPageTemplate.mListTextFrame.get(idx).width = 
								(curPageTemplate.getPageWidth() - (space_left + 45.2f + space_right))*0.75f;					
				}
				else if (curPageTemplate.mListTextFrame.get(idx).mTextWidth == 3)
				{
					// 여백 적용
					curPageTemplate.mListTextFrame.get(idx).width = 
								(curPageTemplate.getPageWidth() - (space_left + 45.2f + space_right))*0.5f;					
				}
				
				// The entered font, size, alignment, colour and width mode become the sample for
				// new boxes on every page. Edits on a cover page do not change the sample.
				if (curPageTemplate.mPageType != 1)
				{
					for (NewCalPageTemplate tmplate: mPageListTemplate)
					{
						tmplate.NewTextSample.mFontName = curPageTemplate.mListTextFrame.get(idx).mFontName;
						tmplate.NewTextSample.mFontSize = curPageTemplate.mListTextFrame.get(idx).mFontSize;
						tmplate.NewTextSample.mTextAlign = curPageTemplate.mListTextFrame.get(idx).mTextAlign;
						tmplate.NewTextSample.colorR = curPageTemplate.mListTextFrame.get(idx).colorR;
						tmplate.NewTextSample.colorG = curPageTemplate.mListTextFrame.get(idx).colorG;
						tmplate.NewTextSample.colorB = curPageTemplate.mListTextFrame.get(idx).colorB;	
						tmplate.NewTextSample.mTextWidth = curPageTemplate.mListTextFrame.get(idx).mTextWidth;	
					}
				}
				
				changeCalendarPage();
				
				// 텍스트 박스 입력 도움말
				if (isFirstInputTextEnd
						&& getSharedPreferences("fenralix_photo", Activity.MODE_PRIVATE).getBoolean("HELP_WRITETEXT2", true))
				{
					// The text-box guide appears at most once per activity, and only while
					// HELP_WRITETEXT2 is true.
					DlgInputTextBoxGuide dlg = new DlgInputTextBoxGuide(this);
					dlg.show();
					isFirstInputTextEnd = false;
				}
			}
			else
			{
				NewCalPageTemplate curPageTemplate = mPageListTemplate.get(mCurPageIndex);
				
				int idx = data.getIntExtra("idx", 0);
				String strTechText = data.getStringExtra("title");
				
				// 입력사항이 없을 때 반영 (a new text box goes on any cancel)
				if ((strTechText.length() == 0 || idx == mNewTextFrameIdx) && !(curPageTemplate.mPageType == 1 && idx==0))
				{
					// A cancelled input removes the frame when its text is empty or when it is the
					// frame just added; frame 0 on a cover page is always kept. Example: adding a
					// third box (idx 2) and cancelling removes it.
					curPageTemplate.mListTextFrame.remove(idx);
				}
			}
			// Cleared after either outcome, so a later cancel on an existing frame does not remove
			// it.
			mNewTextFrameIdx = -1;
			
			// 텍스트 입력 완료
			CalendarPageFragment.inputFlag = true;
		}
	}

	// 자동편집 시작
	public void checkAutoEdit(int mode) {
		// Mode ALL first moves the pager to mCurPageIndex, which the caller has already advanced,
		// and then processes that page. Mode CURRENT processes the page as it is.
		if (mode == CURRENT_PAGE_APPLY) {
			checkOnePageAutoEdit();
		} else if (mode == ALL_PAGE_APPLY) {
			viewPager.setCurrentItem(mCurPageIndex, true);
			checkOnePageAutoEdit();
		}
	}

	// 전체적용 자동편집 시작
	public void startAutoEditAllApply() {
		// Starts from page 0 and slot 0, sets both run flags and shows the progress bar. Example:
		// 14 pages show "1" and "/14)".
		mCurPageIndex = 0;
		mCurrentAutoEditPhotoIndex = 0;
		mAutoEditAllApply = true;
		mAutoEditWorking = true;
		
		// The page counter text includes the closing bracket; the layout supplies the rest around
		// it.
		mTxtAutoEditPageCount.setText("/" + String.valueOf(mPageListTemplate.size()) + ")");
		mTxtAutoEditPage.setText(String.valueOf(mCurPageIndex + 1));
		mLayoutAutoEditTop.setVisibility(View.VISIBLE);
		
		checkAutoEdit(ALL_PAGE_APPLY);
	}

	/**
	 * Counts real photos on the page, then walks the slots from mCurrentAutoEditPhotoIndex. Photos
	 * that are already edited, already auto-edited or without faces are skipped. The others get a
	 * crop window fitted around their faces and are marked auto-edited. If a face falls outside
	 * the window and mAutoEditConfirmed is false, an alert opens and the walk pauses on that slot.
	 */
	private void checkOnePageAutoEdit() {
		NewCalPageTemplate template;
		NewCalendarFile photo;
		int realPhotoCnt = 0;
		
		template = mPageListTemplate.get(mCurPageIndex);
		
		// 사진 개수 카운트
		for (int i = 0; i < template.mPhotoList.size(); i++) {
			// Null slots and empty paths do not count as photos.
			photo = template.mPhotoList.get(i);
			if (photo == null)
				continue;
			if (photo.m_strFilePath.isEmpty())
				continue;
			realPhotoCnt++;
		}
		
		// 자동 편집 - 사진 없을 시 return
		if (mAutoEditAllApply) {
			// In all-pages mode, only an empty first page ends the run. Later empty pages fall
			// through, and applyAutoEdit moves on from them.
			if ((mCurPageIndex == 0) && (realPhotoCnt == 0)) {
				mAutoEditAllApply = false;
				mAutoEditWorking = false;
				mLayoutAutoEditTop.setVisibility(View.GONE);
				Toast.makeText(this, "사진이 없습니다.", Toast.LENGTH_SHORT).show();
				return;
			}
		} else {
			// A single-page run with no photos stops with a toast and does not reach
			// applyAutoEdit.
			if (realPhotoCnt == 0) {
				mAutoEditWorking = false;
				Toast.makeText(this, "사진이 없습니다.", Toast.LENGTH_SHORT).show();
				return;
			}
		}

		NewCalendarFile autoEditFile = null;
		// The index is set to the slot on entry and advanced after each handled photo, so after
		// the last photo it points one past it. Example: slots [face photo, null] end with the
		// index at 1.
		for (int i = mCurrentAutoEditPhotoIndex; i < template.mPhotoList.size(); i++) {
			mCurrentAutoEditPhotoIndex = i;
			// 이미지가 있고 자동편집 되지 않은 경우에만
			autoEditFile = template.mPhotoList.get(i);
			if (autoEditFile == null)
				continue;
			if (autoEditFile.m_strFilePath.isEmpty())
				continue;
			
			if (autoEditFile.mIsEdited || autoEditFile.mIsAutoEdited) {
				mCurrentAutoEditPhotoIndex++;
				continue;
			}
			
			// 얼굴이 있는 사진만 Target으로 함
			if (autoEditFile.mAutoEditInfo.mFaceList.size() <= 0) {
				// The crop window uses the image frame at the same index, so the page needs as
				// many frames as photo slots; OnLayoutChange keeps the two counts equal.
				mCurrentAutoEditPhotoIndex++;
				continue;
			}
			
			// 사진을 얼굴이 포함되게 편집창 계산
			setAutoEditWindow(autoEditFile, template.mListImageFrame.get(i).width, template.mListImageFrame.get(i).height);
			
			// 얼굴이 편집 영역 밖에 있는지 확인한다
			if (!mAutoEditConfirmed) {
				// A face that sticks out on any side of the crop window triggers the alert.
				boolean isOutOfRange = false;
				for (int j = 0; j < autoEditFile.mAutoEditInfo.mFaceList.size(); j++) {
					FaceArea face = autoEditFile.mAutoEditInfo.mFaceList.get(j);
					if ((face.left < autoEditFile.mAutoEditInfo.mLeft)
							|| (face.left + face.width > autoEditFile.mAutoEditInfo.mRight)
							|| (face.top < autoEditFile.mAutoEditInfo.mTop)
							|| (face.top + face.height > autoEditFile.mAutoEditInfo.mBottom)) {
						isOutOfRange = true;
						break;
					}
				}
				
				// The walk stops on this slot, and applyAutoEdit is not called from here.
				if (isOutOfRange) {
					CalendarPhotoAutoEditAlertDlg dlg = new CalendarPhotoAutoEditAlertDlg(this, this, null, autoEditFile, CURRENT_PAGE_APPLY);
					dlg.show();
					return;
				}
			}
			
			// Also marked as just auto-edited, so applyAutoEdit counts it and waits longer before
			// moving on.
			if (!autoEditFile.mIsAutoEdited) {
				autoEditFile.mIsAutoEdited = true;
				autoEditFile.mIsJustAutoEdited = true; // 플래그로 자동편집 된 것만 적용
				template.mPhotoList.set(i, autoEditFile);
				mCurCalendar.m_lstPhotoFiles.set(mCurPageIndex, template.mPhotoList);
				template.mSelImageCell = -1;
			}
			
			// Advances past the handled photo; the loop counter overwrites the index on the next
			// pass.
			mCurrentAutoEditPhotoIndex++;
		}
		
		// Reached only when the walk finishes without pausing for the alert.
		applyAutoEdit();
	}

	////////////////////////////////////////////////
	// Face Detection 관련 함수들
	////////////////////////////////////////////////
	// 얼굴 인식 검색
	private NewCalendarFile detectFace(final NewCalendarFile calFile)
	{
		// Returns the file unchanged when it or its path is null or empty. Otherwise it decodes a
		// reduced copy, runs the detector and stores face rectangles scaled back to original
		// pixels.
		if (calFile == null)
			return calFile;

		if (calFile.m_strFilePath == null)
			return calFile;

		if (calFile.m_strFilePath.isEmpty())
			return calFile;

		// Target decode size passed to the decoder together with the rotation.
		int min_value = 512;

		// 축소된 사진으로 얼굴정보를 얻기 때문에 정보를 보정한다
		// 보정 배율
		float fAdjustScale = 0.0f;

		// 회전방향과 가로세로 픽셀이 맞는지...
		int adjustWidth = calFile.m_Width;
		int adjustHeight = calFile.m_Height;

		Bitmap rawImage = Utils.getSafeDecodeBitmapAndRotate(calFile.m_strFilePath,
				min_value, calFile.m_nRotation);

		Frame frame = new Frame.Builder().setBitmap(rawImage).build();
		// The detector runs on the reduced, already rotated bitmap, so positions are in its pixel
		// space.
		SparseArray<Face> facesRaw = mFaceDetector.detect(frame);

		// For 90 or 270 degrees the stored width and height are swapped to match the rotated
		// bitmap.
		if (calFile.m_nRotation % 180 == 0) 	// 회전각에 따라 픽셀정보 교체
		{
			adjustWidth = calFile.m_Width;
			adjustHeight = calFile.m_Height;
		}
		else
		{
			adjustWidth = calFile.m_Height;
			adjustHeight = calFile.m_Width;
		}

		// 보정 배율 = 원사진 사이즈 px / 축소된 사진 사이즈 px
		fAdjustScale = adjustWidth / (float) rawImage.getWidth();

		// The scale is the rotated original width divided by the decoded width. Example: a
		// 4000-pixel-wide photo decoded 500 wide gives 8, so a face at x 50 maps to 400. Faces are
		// appended to mFaceList, and the original size is stored only when at least one face was
		// found.
		if (facesRaw.size() > 0)
		{
			// 원본 사진의 width와 height 정보를 저장
			calFile.mAutoEditInfo.mWidth = adjustWidth;
			calFile.mAutoEditInfo.mHeight = adjustHeight;

			for (int i = 0; i < facesRaw.size(); i++)
			{
				Face face = facesRaw.valueAt(i);
				float x = face.getPosition().x * fAdjustScale;
				float y = face.getPosition().y * fAdjustScale;
				float w = face.getWidth() * fAdjustScale;
				float h = face.getHeight() * fAdjustScale;

				// Negative positions are clamped to 0; width and height are not reduced to
				// compensate.
				if(x < 0)
					x = 0;

				if(y < 0)
					y = 0;

				calFile.mAutoEditInfo.mFaceList.add(new FaceArea(x, y, w, h));
			}
		}

		return calFile;
	}

	// Fits the crop window to the target ratio, centred on the detected faces
	private NewCalendarFile setAutoEditWindow(NewCalendarFile nf, float nwidth, float nheight)
	{
		// Sets mAutoEditInfo's crop window in rotated pixel space with the frame's aspect ratio,
		// centred on the mean face centre and shifted back inside the image. Example: a 4000x3000
		// photo, a square frame and a mean face centre at x 500 give a window 3000 wide; its left
		// edge of -1000 shifts to 0 and its right edge to 3000.
		if(nf==null)
			return nf;
	
		if(nf.m_strFilePath==null)
			return nf;
	
		if(nf.m_strFilePath.isEmpty())
			return nf;
	
		int SourceWidth = 0;
		int SourceHeight = 0;
	
		// Works in rotated coordinates, matching the face rectangles that detectFace stored.
		if((nf.m_nRotation % 180) == 0)
		{
			SourceWidth = nf.m_Width;
			SourceHeight = nf.m_Height;
		}
		else
		{
			SourceWidth = nf.m_Height;
			SourceHeight = nf.m_Width;
		}
	
		nf.mAutoEditInfo.mWidth 	= SourceWidth;
		nf.mAutoEditInfo.mHeight 	= SourceHeight;
	
		float fcentx = 0,fcently = 0;
		// With no faces the centre stays at 0,0, so the window snaps to the top or left edge.
		if(nf.mAutoEditInfo.mFaceList.size()>0)
		{
			float sumX = 0,sumY = 0;
			for(int j=0; j<nf.mAutoEditInfo.mFaceList.size(); j++)
			{
				FaceArea rf = nf.mAutoEditInfo.mFaceList.get(j);
	
				float centx = rf.left + (rf.width /2);
				float centy = rf.top + (rf.height / 2);
	
				sumX += centx;
				sumY += centy;
			}
			fcentx = sumX / nf.mAutoEditInfo.mFaceList.size();
			fcently = sumY / nf.mAutoEditInfo.mFaceList.size();
		}
	
		float targetWidth = nwidth;
		float targetHeight = nheight;
		float targetRatio = targetWidth/targetHeight;
		
		float sourceRatio = (float)SourceWidth/(float)SourceHeight;
		// A frame narrower than the photo keeps the full height and crops the width; otherwise the
		// full width is kept and the height is cropped.
		if (targetRatio < sourceRatio)
		{
			nf.mAutoEditInfo.mTop = 0;
			nf.mAutoEditInfo.mBottom = SourceHeight;
			float newWidth = targetRatio*((float)SourceHeight);
	
			nf.mAutoEditInfo.mLeft = fcentx - (newWidth / 2);
			nf.mAutoEditInfo.mRight = nf.mAutoEditInfo.mLeft + newWidth;
	
			// 좌측 우측 여백 보완
			if (nf.mAutoEditInfo.mLeft < 0)
			{
				nf.mAutoEditInfo.mLeft = 0;
				nf.mAutoEditInfo.mRight = newWidth;
			}
			else if (nf.mAutoEditInfo.mRight > SourceWidth)
			{
				nf.mAutoEditInfo.mRight = SourceWidth;
				nf.mAutoEditInfo.mLeft = SourceWidth - newWidth;
			}
		}
		else
		{
			nf.mAutoEditInfo.mLeft = 0;
			nf.mAutoEditInfo.mRight = SourceWidth;
			// Example: a 3000x4000 photo and a 2:1 frame give a window height of 1500. A centre at
			// y 3900 puts the bottom at 4650, so the window shifts to 2500..4000.
			float newHeight = ((float)SourceWidth)/targetRatio;
	
			nf.mAutoEditInfo.mTop = fcently-(newHeight / 2);
			nf.mAutoEditInfo.mBottom = nf.mAutoEditInfo.mTop + newHeight;
	
			// 상단 하단 여백 보완
			if (nf.mAutoEditInfo.mTop < 0)
			{
				nf.mAutoEditInfo.mTop = 0;
				nf.mAutoEditInfo.mBottom = newHeight;
			}
			else if (nf.mAutoEditInfo.mBottom > SourceHeight)
			{
				nf.mAutoEditInfo.mBottom = SourceHeight;
				nf.mAutoEditInfo.mTop = SourceHeight - newHeight;
			}
		}
		return nf;
	}

	/**
	 * Marks the photo at mCurrentAutoEditPhotoIndex as auto-edited, as the walk does for photos
	 * whose faces fit. It expects a photo in that slot.
	 */
	public void confirmAutoEdit()
	{
		NewCalPageTemplate pageTemplate = mPageListTemplate.get(mCurPageIndex);
		NewCalendarFile pageFile = pageTemplate.mPhotoList.get(mCurrentAutoEditPhotoIndex);
		if(!pageFile.mIsAutoEdited)
		{
			pageFile.mIsAutoEdited = true;
			pageFile.mIsJustAutoEdited = true;
			
			pageTemplate.mPhotoList.set(mCurrentAutoEditPhotoIndex, pageFile);
			
			mCurCalendar.m_lstPhotoFiles.set(mCurPageIndex, pageTemplate.mPhotoList);
			pageTemplate.mSelImageCell = -1;
		}
	}

	/**
	 * Counts faces and newly auto-edited photos among the walked slots and redraws when any face
	 * exists. It then schedules the next page (all-pages mode with photos left) or the completion
	 * dialog.
	 */
	public void applyAutoEdit()
	{
		NewCalPageTemplate pageTemplate = mPageListTemplate.get(mCurPageIndex);
		int totalFaceCount = 0;
		int totalAutoEditted = 0;
		// Only slots below mCurrentAutoEditPhotoIndex were walked.
		for(int i=0; i<mCurrentAutoEditPhotoIndex; i++)
		{
			NewCalendarFile pageFile = pageTemplate.mPhotoList.get(i);
			if(pageFile!=null)
			{
				if(pageFile.mAutoEditInfo.mFaceList.size() > 0)
				{
					totalFaceCount += pageFile.mAutoEditInfo.mFaceList.size();
					if(pageFile.mIsJustAutoEdited)
					{
						totalAutoEditted++;
					}
						
				}
			}
		}
		
		if(totalFaceCount > 0)
		{
			changeCalendarPage();
		}
		
		// Waits 1.5 s before moving on when something was auto-edited, and 1 s otherwise.
		int nNextPageDelay = 1000;
		if(totalAutoEditted > 0)
			nNextPageDelay = 1500;
			
		if(mAutoEditAllApply && mAutoEditWorking)
		{	
			int nTotalPhotoNum = 0;
			// Counts the photos on the remaining pages. If none are left, the run ends with the
			// completion dialog.
			for (int nPage = mCurPageIndex + 1; nPage < mPageListTemplate.size(); nPage++)
			{
				NewCalPageTemplate pageTemplate1 = mPageListTemplate.get(nPage);
				for(int i = 0; i < pageTemplate1.mPhotoList.size(); i++)
				{
					NewCalendarFile pageFile = pageTemplate1.mPhotoList.get(i);
					if (pageFile != null && !pageFile.m_strFilePath.isEmpty())
					{
						nTotalPhotoNum++;
					}
				}
			}
			
			if (nTotalPhotoNum > 0)
			{
				new Handler()
				{
					@Override
					public void handleMessage(Message msg)
					{
						// Checked again when the delay ends, because the stop button may have
						// cleared the flags meanwhile.
						if(mAutoEditAllApply && mAutoEditWorking)
						{
							if(mCurPageIndex < mPageListTemplate.size()-1)
							{
								// The index advances before checkAutoEdit moves the pager to it.
								mCurPageIndex++;
								mCurrentAutoEditPhotoIndex = 0;
								mTxtAutoEditPage.setText(String.valueOf(mCurPageIndex+1));
								
								CalendarEditActivity.this.checkAutoEdit(ALL_PAGE_APPLY);
							}
							else
							{
								// Last page reached: the run ends after a short delay.
								showAutoEditCompletionDlg(100);
							}
						}
						else
						{
							showAutoEditCompletionDlg(100);
						}
					}
				}.sendEmptyMessageDelayed(0, nNextPageDelay);
			}
			else
			{
				showAutoEditCompletionDlg(nNextPageDelay);
			}
		}
		else
		{
			showAutoEditCompletionDlg(nNextPageDelay);
		}
	}

	/**
	 * After nDelay ms, clears both run flags, hides the progress bar and shows the completion
	 * dialog.
	 */
	private void showAutoEditCompletionDlg(int nDelay)
	{
		new Handler()
		{
			@Override
			public void handleMessage(Message msg)
			{
				mAutoEditAllApply = false;
				mAutoEditWorking = false;
				mLayoutAutoEditTop.setVisibility(View.GONE);
				
				new PhotoAutoEditCompletionDlg(CalendarEditActivity.this).show();
			}
		}.sendEmptyMessageDelayed(0, nDelay);
	}

	@Override
	public void onPageScrollStateChanged(int state)
	{
	}

	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels)
	{
	}

	/**
	 * Never consumes the touch event.
	 */
	@Override
	public boolean onTouch(View v, MotionEvent event)
	{
		return false;
	}

	/**
	 * Shows a blocking loading dialog and downloads the current page's background and grid files
	 * that are not yet on disk, plus the S8 barcode file on every run. It redraws the pager when
	 * done.
	 */
	private class downloadResource extends AsyncTask<Void, Void, Void>
	{
		LoadingDialog m_dlgWait = null;
		@Override
		protected void onPreExecute()
		{
			super.onPreExecute();

			if (m_dlgWait != null) m_dlgWait.dismiss();
			m_dlgWait = new LoadingDialog(CalendarEditActivity.this);
			m_dlgWait.setCancelable(false);
			m_dlgWait.show();
		}

		@Override
		protected Void doInBackground(Void... args)
		{
			String strServerBgPath, strServerGridPath;
			String strSaveBgPath = GlobalConst.CALENDAR_BACKGROUND_PATH;
			String strSaveGridPath = GlobalConst.CALENDAR_GRID_PATH;
			GlobalFunction.MakeDirectory(strSaveGridPath);
			
			// Standard and S8 calendars read from different server folders.
			if(mCurCalendar.m_nProductVersion == null || !mCurCalendar.m_nProductVersion.equals("S8"))
			{
				strServerBgPath = Utils.getServer(CalendarEditActivity.this) + "download/2018_carlendar_s2/background/";
				strServerGridPath = Utils.getServer(CalendarEditActivity.this) + "download/2018_carlendar_s2/grid/";
				
			}
			else
			{
				strServerBgPath = Utils.getServer(CalendarEditActivity.this) + "download/calendar_s9/background/";
				strServerGridPath = Utils.getServer(CalendarEditActivity.this) + "download/calendar_s9/grid/";
			}
			
			// Clamps the index to the last page in case the page list has shrunk.
			if (mCurPageIndex >= mPageListTemplate.size())
			{
				mCurPageIndex = mPageListTemplate.size() - 1;
			}
			NewCalPageTemplate template = mPageListTemplate.get(mCurPageIndex);

			// The background file is fetched only when it is missing locally.
			String strBgFileName = template.getBackgroundImageName();
			File bgFile = new File(strSaveBgPath + strBgFileName);
			if (!bgFile.exists())
				Utils.downloadFile(strServerBgPath + strBgFileName, strSaveBgPath + strBgFileName);
			
			// Each grid frame's file is likewise fetched only when it is missing.
			for (int i = 0; i < template.mListGridFrame.size(); i++)
			{
				String strGridFileName = template.mListGridFrame.get(i).filename;
				bgFile = new File(strSaveGridPath + strGridFileName);
				if (!bgFile.exists())
					Utils.downloadFile(strServerGridPath + strGridFileName, strSaveGridPath + strGridFileName);
			}
			
			// The S8 barcode file is fetched on every run without an existence check, and the
			// barcode is copied onto the calendar.
			if(mCurCalendar.m_nProductVersion != null && mCurCalendar.m_nProductVersion.equals("S8"))
			{	
				String strServerGridUrl = Utils.getServer(getApplicationContext()) + "download/calendar_s9/download/"+mBookConfig.barcode;
				mCurCalendar.m_nBarcode = mBookConfig.barcode;
				Utils.downloadFile(strServerGridUrl,strSaveGridPath+mBookConfig.barcode);
			}
			

			return null;
		}

		@Override
		protected void onPostExecute(Void result)
		{
			super.onPostExecute(result);

			// An IllegalArgumentException from dismiss, such as when the dialog's window is no
			// longer attached, is ignored.
			if (m_dlgWait != null && m_dlgWait.isShowing())
			{
				try
				{
					m_dlgWait.dismiss();
					m_dlgWait = null;
				}
				catch (java.lang.IllegalArgumentException e)
				{
				}
			}
			
			// Redraws once the files are in place.
			changeCalendarPage();
		}
	}

	/**
	 * Renders page 0 to a PNG named by the book number and adds the calendar to the cart database.
	 * It then offers to open the cart or to jump to a page with an empty photo slot.
	 */
	private class TaskSaveCalendar extends AsyncTask<Void, Void, Void>
	{
		Bitmap coverBitmap = null;
		Bitmap copy = null;
		LoadingDialog m_dlgWait = null;

		TaskSaveCalendar()
		{
		}

		@Override
		protected void onPreExecute()
		{
			super.onPreExecute();

			if (m_dlgWait != null) m_dlgWait.dismiss();
			m_dlgWait = new LoadingDialog(CalendarEditActivity.this);
			m_dlgWait.setCancelable(false);
			m_dlgWait.show();
		}

		@Override
		protected Void doInBackground(Void... args)
		{
			try
			{
				// Product 33 scales the render by the page width divided by 519; the others use 2.
				// Example: a page width of 1038 gives 2.
				if (mCurCalendar.m_nProductType == 33)
				{
					float fPageRatio = mPageListTemplate.get(0).getPageWidth() / 519f;
					Bitmap calendarBitmap = GlobalFunction.getNewCalendarPage(CalendarEditActivity.this, mCurCalendar,
							mPageListTemplate.get(0), fPageRatio);
					
					// Both branches write to the same path: the prefix, then the book number, then
					// ".png".
					File cacheFile = new File(String.format("%s%s.png", GlobalConst.ALBUM_COLLAGE_FULL_PATH_PREFIX,
							String.valueOf(mCurCalendar.m_nBookNo)));
					
					FileOutputStream out = new FileOutputStream(cacheFile);
					calendarBitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
					calendarBitmap.recycle();
					out.flush();
					out.close();					
				}
				else
				{
					Bitmap calendarBitmap = GlobalFunction.getNewCalendarPage(CalendarEditActivity.this, mCurCalendar,
							mPageListTemplate.get(0), 2f);

					File cacheFile = new File(String.format("%s%s.png", GlobalConst.ALBUM_COLLAGE_FULL_PATH_PREFIX,
							String.valueOf(mCurCalendar.m_nBookNo)));
					FileOutputStream out = new FileOutputStream(cacheFile);
					calendarBitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
					calendarBitmap.recycle();

					out.flush();
					out.close();
				}			
				
			}
			catch (Exception e)
			{
				e.printStackTrace();
			}

			// Runs even if rendering threw, so in that case the cart entry is written without a
			// fresh preview image.
			DbAdapter db = new DbAdapter(CalendarEditActivity.this);
			db.open();
			db.addNewCalendarCart(mCurCalendar);
			db.close();

			return null;
		}

		@Override
		protected void onPostExecute(Void result)
		{
			super.onPostExecute(result);

			if (m_dlgWait != null && m_dlgWait.isShowing())
			{
				try
				{
					m_dlgWait.dismiss();
					m_dlgWait = null;
				}
				catch (java.lang.IllegalArgumentException e)
				{
				}
			}

			// The cancellation check comes after the loading dialog is closed.
			if (isCancelled()) return;

			CartConfirmDlg confirmDlg = new CartConfirmDlg(CalendarEditActivity.this,
					"장바구니에 저장이 완료되었습니다");
			confirmDlg.show();
			confirmDlg.setOnDismissListener(new DialogInterface.OnDismissListener()
			{
				@Override
				public void onDismiss(DialogInterface cartDialog)
				{
					// mIsDirty opens the cart and closes the editor. Otherwise the user stays, and
					// the pages are checked for empty slots.
					if (((CartConfirmDlg) cartDialog).mIsDirty)
					{
						Intent intent = new Intent(CalendarEditActivity.this, CartActivity.class);
						startActivity(intent);
						CalendarEditActivity.this.finish();
						overridePendingTransition(0, 0);
					}
					else
					{
						int empty_page = -1;

						for (int i = 0; i < mPageListTemplate.size(); i++)
						{
							boolean is_empty_break = false;
							for (int j = 0; j < mPageListTemplate.get(i).mPhotoList.size(); j++)
							{
								// Only cover (type 1) and month-front (type 8) pages are checked.
								// The first null slot on such a page stops both loops.
								if ((mPageListTemplate.get(i).mPageType != 1 && mPageListTemplate.get(i).mPageType != 8) || mPageListTemplate.get(i).mPhotoList.get(j) != null)
								{
									continue;
								}

								empty_page = i;
								is_empty_break = true;
								break;
							}
							if (is_empty_break) break;
						}

						if (empty_page != -1)
						{
							final int empty_page_copy = empty_page;
							Confirm2Dlg confirmDlg = new Confirm2Dlg(CalendarEditActivity.this,
									"빈사진틀이 있습니다.\n해당 페이지로 이동할까요?", "예", "아니오");
							confirmDlg.setOnDismissListener(new DialogInterface.OnDismissListener()
							{
								@Override
								public void onDismiss(DialogInterface confirmDialog)
								{
									if (((Confirm2Dlg) confirmDialog).mIsDirty)
									{
										// Moving the pager triggers onPageSelected for that page.
										viewPager.setCurrentItem(empty_page_copy);
									}
								}
							});
							confirmDlg.show();
						}
					}
				}
			});

		}
	}

	/**
	 * Loads S8 server design data in the background: start settings, all designs, book configs,
	 * the categories that match m_sSize, and per-category design lists with delegate images. It
	 * then picks the book config and the current design. Non-S8 calendars skip all of this.
	 */
	private class TaskDesignListLoad extends AsyncTask<Void, Void, Void>
	{
		LoadingDialog loadingDlg;
		
		@Override
		public void onPreExecute()
		{

			loadingDlg = new LoadingDialog(CalendarEditActivity.this);
			loadingDlg.setCancelable(false);
			loadingDlg.show();

		}

		@Override
		public void onPostExecute(Void result)
		{
			// A cancelled task returns before the loading dialog is dismissed.
			if (isCancelled()) return;

			loadingDlg.dismiss();

			runOnUiThread(new Runnable()
			{

				@Override
				public void run()
				{
				}

			});
		}

		@Override
		protected Void doInBackground(Void... args)
		{
			if(mCurCalendar.m_nProductVersion != null && mCurCalendar.m_nProductVersion.equals("S8"))
			{
				CalendarS8_DesignServerXML designXML = new CalendarS8_DesignServerXML(CalendarEditActivity.this);
				mStartSetting = designXML.mCalendarStartSettingInfo;
				mAllDesignInfos = designXML.mAllServerDesignInfos;
				aryBookConfig = designXML.mAryBookConfig;

				// The lists that came from the intent are cleared in place, so any dialog holding
				// these same objects sees the server data.
				mDesignByCategory.clear();
				mDesignCategoryInfos.clear();
				
				// category
				for (DesignCategoryInfo category : designXML.mDesignCategoryInfos)
				{
					// A category is kept when its size list contains this product's size string.
					if(category.size.contains(m_sSize))
						mDesignCategoryInfos.add(category);
				}
							

				// design
				for (DesignCategoryInfo category : mDesignCategoryInfos)
				{
					// add category
					ArrayList<DesignInfo> designByCategory = new ArrayList<DesignInfo>();

					// add design
					for (DesignInfo design : designXML.mAllServerDesignInfos)
					{
						
						if(mCurCalendar.m_nProductVersion != null && mCurCalendar.m_nProductVersion.equals("S8"))
						{
							if(category.code.equals(design.category_code) &&
								design.book_size.contains(GlobalFunction.getNewCalendarS8SizeStr(mCurCalendar.m_nProductType)))
							{
								for(DesignInfo.DelegateImgInfo imgInfo : design.imgs)
								{
									// Picks the delegate image for this product's size; the table
									// index is product type minus 21, so type 23 uses index 2.
									if(GlobalConst.CALENDAR_S8_SIZE_STR_FOR_DELEGATE[mCurCalendar.m_nProductType - 21].equals(imgInfo.book_size))
									{
										design.delegate_img = imgInfo.url;
									}
								}
								
								designByCategory.add(design);
							}
						}
						else
						{
							if(category.code.equals(design.category_code) &&
									design.book_size.contains(GlobalFunction.getNewCalendarSizeStr(mCurCalendar.m_nProductType)))
							{
								for(DesignInfo.DelegateImgInfo imgInfo : design.imgs)
								{
									if(GlobalConst.CALENDAR_S8_SIZE_STR_FOR_DELEGATE[mCurCalendar.m_nProductType - 21].equals(imgInfo.book_size))
									{
										design.delegate_img = imgInfo.url;
									}
								}
								
								designByCategory.add(design);
							}
						}
					}

					// add to set
					mDesignByCategory.add(designByCategory);
				}
				
				// checkBookConfig must choose mBookConfig first, because getDesignInfo returns at
				// once until a config with a name is set.
				checkBookConfig();
				getDesignInfo();
			}
			
			
			
			return null;
		}

	}

}
