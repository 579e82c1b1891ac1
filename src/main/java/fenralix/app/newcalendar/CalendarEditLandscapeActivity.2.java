package fenralix.app.newcalendar;
import android.graphics.Color;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;
import java.util.Vector;

import fenralix.app.BaseFragmentActivity;
import fenralix.app.R;
import fenralix.app.newcalendar.newcalendar_s8.BookConfig;
import fenralix.app.utils.GlobalFunction;

/**
 * Landscape calendar editor. It acts as its own click, touch and page-change listener, and its
 * handler enables or disables the editing tools according to the type of the page being edited.
 */
public class CalendarEditLandscapeActivity extends BaseFragmentActivity implements View.OnClickListener,
        View.OnTouchListener, ViewPager.OnPageChangeListener {

    /**
     * Index into mPageListTemplate for the page being edited; the handler reads it on every
     * refresh.
     */
    int mCurPageIndex = 0;
    /**
     * Static, so the list is shared by every instance of this activity. The handler reads from it
     * and the form toggle writes to it by mCurPageIndex.
     */
    public static Vector<NewCalPageTemplate> mPageListTemplate;

    NewCalendarInfo mCurCalendar;
    CalendarPageAdapter mPagerAdapter;

    Button btnTextWrite;

    /**
     * Each flag records whether its tool is currently enabled. The handler sets it together with
     * the icon and label colour: #000000 means enabled and #dddddd means disabled.
     */
    public boolean mPhotoChangeFlag, mPhotoEditFlag, mLayoutChangeFlag, mDesignChangeFlag, mBackgroundFlag, mTextFlag;
    BookConfig mBookConfig = new BookConfig();

    /**
     * Refreshes the toolbar for the page at mCurPageIndex. The message contents are ignored, so
     * every message does the same full refresh. The no-argument Handler binds to the Looper of the
     * thread that builds the activity, and the handler calls findViewById on every message.
     */
    public Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            TextView txtLeftPageTitle = (TextView) findViewById(R.id.txtLeftPageTitle);
            TextView txtRightPageTitle = (TextView) findViewById(R.id.txtRightPageTitle);
            // If either title view is missing from the current layout, the handler returns before
            // touching any button, icon or flag. The adapter is not refreshed either.
            if (txtLeftPageTitle == null || txtRightPageTitle == null) {
                return;
            }
            // The left title is always hidden; only the right title carries the page name.
            txtLeftPageTitle.setVisibility(View.INVISIBLE);
            txtRightPageTitle.setVisibility(View.VISIBLE);
            // mCurPageIndex must lie within mPageListTemplate; there is no bounds check, so an
            // out-of-range index throws here before any button is updated.
            final NewCalPageTemplate curPageTemplate = mPageListTemplate.get(mCurPageIndex);

            // Only page types 1, 3, 8 and 9 are handled. Any other type keeps the buttons, icons
            // and flags left by the previous page, but the S8 block and adapter refresh below
            // still run.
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

                    // For S8 products the cover allows a background change and hides the form
                    // toggle. For other products the background button is greyed out and btnForm
                    // keeps its previous visibility.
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
                    // On the cover, the background flag is true only for product type 33. The icon
                    // is the same drawable either way; only the label colour and the flag differ.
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
                    mTextFlag = false;

                    // S8 yearly pages make the layout button clickable and show the form toggle.
                    // mLayoutChangeFlag stays false from the lines above.
                    if (mCurCalendar.m_nProductVersion != null && mCurCalendar.m_nProductVersion.equals("S8")) {
                        ((Button) findViewById(R.id.btnLayout)).setClickable(true);
                        ((Button) findViewById(R.id.btnLayout)).setTextColor(Color.parseColor("#000000"));

                        LinearLayout btnForm = (LinearLayout) findViewById(R.id.btnForm);
                        // The toggle image reflects the template's current isForm before any
                        // click.
                        btnForm.setVisibility(View.VISIBLE);
                        if (curPageTemplate.isForm) {
                            ImageView imgForm = (ImageView) findViewById(R.id.imgForm);
                            imgForm.setImageResource(R.drawable.switch_on_calendar);
                        } else {
                            ImageView imgForm = (ImageView) findViewById(R.id.imgForm);
                            imgForm.setImageResource(R.drawable.switch_off_calendar);
                        }

                        // The listener is replaced on every refresh and captures this refresh's
                        // template. The write-back uses mCurPageIndex as read at click time, and
                        // changeCalendarPage re-renders the page with the toggled isForm.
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

                                // The template object was already changed in place. This set
                                // stores it again at the current index of the shared list before
                                // the page is redrawn.
                                mPageListTemplate.set(mCurPageIndex, curPageTemplate);
                                changeCalendarPage();
                            }
                        });
                    }
                    break;
                case 9:
                    // month back page, or the whole month page for single-sided calendars
                    int nMonth;
                    // Double-sided layout: page 0 is the cover and every month takes two
                    // consecutive pages, so indices 2k+1 and 2k+2 map to the same month. For
                    // example, with a start month of 11, index 3 gives (1 + 11) % 12 = 0, which is
                    // shown as 12; index 5 gives (2 + 11) % 12 = 1.
                    nMonth = ((mCurPageIndex - 1) / 2 + mCurCalendar.m_nStartMonth) % 12;
                    // The returned string is used with contains, so it must not be null.
                    String strEditPage = GlobalFunction.getCalendarEditPage(CalendarEditLandscapeActivity.this, mCurCalendar.m_nProductType);
                    // A page list with one page per month is used when the edit-page string
                    // contains "S" or the book config formation is "single". Both values must be
                    // non-null here, because contains and equals are called on them directly.
                    if (strEditPage.contains("S") || mBookConfig.page_formation.equals("single")) {
                        // Single-sided layout: each page after the cover is its own month. For
                        // example, with a start month of 3, index 1 gives 3 and index 10 gives (9
                        // + 3) % 12 = 0, which is shown as 12. This overrides the paired value
                        // computed above.
                        nMonth = ((mCurPageIndex - 1) + mCurCalendar.m_nStartMonth) % 12;
                        txtRightPageTitle.setText((nMonth == 0 ? 12 : nMonth) + "월");
                    } else {
                        txtRightPageTitle.setText((nMonth == 0 ? 12 : nMonth) + "월 뒷면");
                    }
                    // On month back pages, the photo and layout buttons are clickable only when
                    // the page has at least one image frame. The matching flags below follow the
                    // product type instead of the frame count.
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

                    // Product type 33 disables the photo change, photo edit and layout tools on
                    // back pages regardless of frames.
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
                        // Same form toggle as on the yearly page. It captures this month page's
                        // template and writes it back at the index current when clicked.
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

                        // S8 month pages turn the text tool back on after the shared settings
                        // above.
                        mTextFlag = true;
                        btnTextWrite.setVisibility(View.VISIBLE);
                        btnTextWrite.setClickable(true);
                        btnTextWrite.setTextColor(Color.parseColor("#000000"));
                    }
                    break;
                case 8:
                    // month front page
                    nMonth = ((mCurPageIndex - 1) / 2 + mCurCalendar.m_nStartMonth) % 12;
                    // Front pages use the paired formula: index 2k+1 is the front of the month
                    // whose back is index 2k+2. For example, with a start month of 1, index 1
                    // gives (0 + 1) % 12 = 1.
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
                    // Product type 33 keeps layout change disabled on front pages; every other
                    // tool stays enabled.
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

                    // S8 front pages also show the form toggle, and the text flag and button are
                    // set to enabled here.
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
                        // Same form toggle as on the yearly and back pages. It captures this front
                        // page's template and writes it back at the index current when clicked.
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

                        ((ImageView) findViewById(R.id.imageText)).setImageResource(R.drawable.ic_text_disable);
                        mTextFlag = true;
                        btnTextWrite.setVisibility(View.VISIBLE);
                        btnTextWrite.setClickable(true);
                        btnTextWrite.setTextColor(Color.parseColor("#000000"));
                    }
                    break;
            }

            // This block runs after the switch, so for S8 products it overrides whatever the
            // matched case set for the photo buttons, icons and flags. Photo change and edit then
            // depend only on whether the page has image frames, including on the cover and yearly
            // pages.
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
            // isInavidate is false only for the duration of this notifyDataSetChanged call and is
            // set back to true right after. Keep these three lines together and in this order.
            mPagerAdapter.isInavidate = false;
            mPagerAdapter.notifyDataSetChanged();
            mPagerAdapter.isInavidate = true;
        }
    };

}
