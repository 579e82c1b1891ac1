package fenralix.app.newcalendar;
import android.graphics.Color;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;
import java.util.Vector;

import fenralix.app.BaseFragmentActivity;
import fenralix.app.R;
import fenralix.app.newcalendar.newcalendar_s8.BookConfig;
import fenralix.app.utils.GlobalFunction;

/**
 * Editing screen for a calendar's pages. The toolbar's enabled state is recomputed through
 * mHandler rather than directly, so every page type sets each control it uses.
 */
public class CalendarEditActivity extends BaseFragmentActivity implements View.OnClickListener, View.OnTouchListener, ViewPager.OnPageChangeListener {

    /**
     * Holds the page formation read in the month back case to choose between one page and two
     * pages per month.
     */
    BookConfig mBookConfig = new BookConfig();

    /**
     * Static, so the page list outlives this activity and is shared by every instance of it.
     * mCurPageIndex must stay within its bounds, because the handler calls get on it without
     * checking.
     */
    public static Vector<NewCalPageTemplate> mPageListTemplate;

    Button btnTextWrite;

    /**
     * Each of these flags is set by the handler together with the matching icon and black or grey
     * label, so a flag and its toolbar item show the same state.
     */
    public boolean mBackgroundFlag;

    NewCalendarInfo mCurCalendar;

    public boolean mDesignChangeFlag;

    public boolean mLayoutChangeFlag;

    CalendarPageAdapter mPagerAdapter;

    public boolean mPhotoChangeFlag;

    public boolean mPhotoEditFlag;

    public boolean mTextFlag;

    /**
     * The month formulas treat index 1 as the first month page. Integer division gives (0 - 1) / 2
     * == 0, so index 0 maps to the same month as index 1.
     */
    int mCurPageIndex = 0;

    /**
     * Created without an explicit Looper, so it runs on the looper of the thread that constructs
     * the activity. The message's contents are ignored; any message just refreshes the titles and
     * toolbar for mCurPageIndex.
     */
    public Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            final TextView leftTitle = (TextView) findViewById(R.id.txtLeftPageTitle);
            final TextView rightTitle = (TextView) findViewById(R.id.txtRightPageTitle);
            // If either title view is missing, the whole refresh is skipped, including the adapter
            // notification at the end.
            if (leftTitle != null && rightTitle != null) {
                leftTitle.setVisibility(View.INVISIBLE);
                rightTitle.setVisibility(View.VISIBLE);

                // This template is captured by the form toggle listeners registered below, so they
                // act on the page that was current when this message ran.
                final NewCalPageTemplate curPageTemplate = mPageListTemplate.get(mCurPageIndex);
                // page types: 1 cover, 3 yearly calendar, 8 month front, 9 month back
                switch (curPageTemplate.mPageType) {
                    case 8:
                    // Two pages per month (front and back), so indices 1 and 2 share a month.
                    // Example: start month 11, index 5 gives (4 / 2 + 11) % 12 = 1, January.
                    int nMonth = ((mCurPageIndex - 1) / 2 + mCurCalendar.m_nStartMonth) % 12;
                        // The % 12 leaves December as 0. Example: start month 12, index 1 gives 12
                        // % 12 = 0, shown as 12.
                        if (nMonth == 0) {
                            nMonth = 12;
                        }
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

                        // Black text on a clickable button is the enabled look. Grey #dddddd with
                        // setClickable(false) is the disabled look used across this handler.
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

                        // Product type 33 keeps layout change off on the month front. The S8 block
                        // below runs afterwards and turns it back on for S8, so its position after
                        // this check matters.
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

                        // The null check has to come before equals. Without it, a calendar with no
                        // version would throw here.
                        if (mCurCalendar.m_nProductVersion != null && mCurCalendar.m_nProductVersion.equals("S8")) {
                            ((ImageView) findViewById(R.id.imageLayoutChange)).setImageResource(R.drawable.ic_layout_change);
                            ((TextView) findViewById(R.id.txtLayoutChange)).setTextColor(Color.parseColor("#000000"));
                            mLayoutChangeFlag = true;

                            (findViewById(R.id.layoutChangeForm)).setVisibility(View.VISIBLE);
                            (findViewById(R.id.layoutAddForm)).setVisibility(View.VISIBLE);

                            // The form icon mirrors the template's current isForm before any
                            // click.
                            if (curPageTemplate.isForm) {
                                ((ImageView) findViewById(R.id.imageChangeForm)).setImageResource(R.drawable.ic_form);
                            } else {
                                ((ImageView) findViewById(R.id.imageChangeForm)).setImageResource(R.drawable.ic_form_disable);
                            }


                            (findViewById(R.id.layoutChangeForm)).setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    // Flips isForm, then updates the icon, stores the template
                                    // back at mCurPageIndex and redraws the page.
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

                            // Inside the S8 branch, the grid control is shown for every product
                            // type except 33.
                            if (mCurCalendar.m_nProductType != 33) {
                                findViewById(R.id.layoutGridChange).setVisibility(View.VISIBLE);
                            } else {
                                findViewById(R.id.layoutGridChange).setVisibility(View.GONE);
                            }
                        }

                        break;
                    case 9:

                        nMonth = ((mCurPageIndex-1)/2 + mCurCalendar.m_nStartMonth)%12;
                        if (nMonth == 0) {
                            nMonth = 12;
                        }
                        // Single formation or an edit page string containing "S" means one page
                        // per month. The title then drops the back-side label.
                        if (mBookConfig.page_formation.equals("single") || GlobalFunction.getCalendarEditPage(CalendarEditActivity.this, mCurCalendar.m_nProductType).contains("S")) {
                            // One page per month. Example: start month 3, index 4 gives (3 + 3) %
                            // 12 = 6, June.
                            nMonth = ((mCurPageIndex-1) + mCurCalendar.m_nStartMonth)%12;
                            if (nMonth == 0)
                                nMonth = 12;

                            rightTitle.setText(nMonth + "월");
                        } else {
                            rightTitle.setText(nMonth + "월 뒷면");
                        }

                        // Photo buttons and the layout button are enabled only when the page has
                        // at least one image frame. An empty frame list disables all three.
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

                        // For product type 33, the photo and layout icons and flags are off even
                        // when the frame check above enabled the buttons. The S8 block and the
                        // post-switch block can turn them back on.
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

                        // Runs after the type 33 branch, so S8 re-enables layout change on month
                        // backs whatever the product type.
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

                        // On the cover, S8 hides the form and grid controls.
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
                        ((Button)findViewById(R.id.btnBackgroundChange)).setClickable(false);
                        ((Button) findViewById(R.id.btnBackgroundChange)).setTextColor(Color.parseColor("#dddddd"));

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

                        // The background icon and flag depend on the version and product type. S8
                        // or type 33 gives black text with the flag on. Any other product keeps
                        // the same icon but with grey text and the flag off.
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
                    // The yearly page never has photo change or edit. Design and background stay
                    // enabled.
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

                        // S8 shows the grid control for every product type except 33 on this page.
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
                        btnTextWrite.setClickable(false);
                        btnTextWrite.setTextColor(Color.parseColor("#dddddd"));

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

                        // As on month pages, S8 re-enables layout change and rebinds the form
                        // toggle to this page's template.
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

                // Runs after the switch, so for S8 the photo change and edit state follows only
                // the current page's frame count and overrides whatever the case set. Page types
                // outside 1, 3, 8 and 9 reach here with no case applied.
                if (mCurCalendar.m_nProductVersion != null && mCurCalendar.m_nProductVersion.equals("S8")) {
                    // An empty frame list disables photo change and edit, buttons and icons alike.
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
                // The adapter sees isInavidate false only while notifyDataSetChanged runs. It is
                // set back to true straight after, so the order of these three lines must stay as
                // it is.
                mPagerAdapter.isInavidate = false;
                mPagerAdapter.notifyDataSetChanged();
                mPagerAdapter.isInavidate = true;

            }
        }
    };
}
