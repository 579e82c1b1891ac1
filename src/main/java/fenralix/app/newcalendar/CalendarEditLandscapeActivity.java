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

public class CalendarEditLandscapeActivity extends BaseFragmentActivity implements View.OnClickListener, View.OnTouchListener, ViewPager.OnPageChangeListener {
    private static final String SCREEN_LABEL = "포토달력 편집";
    /**
     * Apply-scope values: 1 applies to all pages, 0 to the current page only.
     */
    public static int ALL_PAGE_APPLY = 1;
    public static int CURRENT_PAGE_APPLY = 0;
    /**
     * Request codes 15 to 22 are all distinct; keep any new code distinct from them.
     */
    public static int REQ_CODE_SEL_PHOTO = 15;
    public static int REQ_CODE_EDIT_PHOTO = 17;
    public static int REQ_CODE_INPUT_LEFT_TEXT = 19;
    public static int REQ_CODE_INPUT_RIGHT_TEXT = 20;
    public static int REQ_CODE_INPUT_TEXT = 21;
    public static int REQ_CODE_CHANGE_PHOTO = 22;
    /**
     * Static, so the template list is shared by every instance of this activity and outlives each
     * one.
     */
    public static Vector<NewCalPageTemplate> mPageListTemplate;
    LayoutInfo mLayoutInfo;
    CalendarStartSettingInfo mStartSetting;
    NewCalendarInfo mCurCalendar;
    CalendarPageAdapter mPagerAdapter;
    public boolean mPhotoChangeFlag;
    public boolean mLayoutChangeFlag;
    public boolean mGridChangFlag;
    public boolean mDesignChangeFlag;
    public boolean mTextFlag;
    public boolean mBackgroundFlag;
    public boolean mPhotoEditFlag;
    public ViewPager viewPager;
    DesignInfo m_DesignInfo;
    public RelativeLayout mLayoutAutoEditTop;
    public TextView mTxtAutoEditPageCount;
    ImageView imgFaceAuto;
    public TextView mTxtAutoEditPage;
    Button btnTextWrite;
    public boolean btnGoEnable = true;
    ArrayList<ArrayList<DesignInfo>> mDesignByCategory = new ArrayList<>();
    public boolean mAutoEditConfirmed = false;
    public boolean mAutoEditAllApply = false;
    public boolean mAutoEditWorking = false;
    public boolean mInitLoad = true;
    ArrayList<BookConfig> aryBookConfig = new ArrayList<>();
    int mCurPageIndex = 0;
    boolean isFirstInputTextStart = true;
    boolean isFirstInputTextEnd = true;
    ArrayList<DesignCategoryInfo> mDesignCategoryInfos = new ArrayList<>();
    ArrayList<DesignInfo> mAllDesignInfos = new ArrayList<>();
    boolean m_bFromCart;
    String m_sSize = "";
    BookConfig mBookConfig = new BookConfig();
    ArrayList<BookConfig> mSelBookConfig = new ArrayList<>();
    int mSelMonthCount = 12;
    int m_nProduct = 0;
    String m_designName = "";
    public int mCurrentAutoEditPhotoIndex;
    private FaceDetector mFaceDetector;

    // Waits until the display reports a width, then loads the design list.
    private Handler mhandler = new Handler() {
        public void handleMessage(Message msg) {
            // Width can read 0 before the window is laid out, so the design list loads only once
            // it is positive.
            if (getWindowManager().getDefaultDisplay().getWidth() > 0) {
                // Clears any other queued message 0 so a pending retry cannot start a second load.
                mhandler.removeMessages(0);

                new TaskDesignListLoad().execute();
            } else {
                // Polls again every 100 ms with no retry limit until a width is reported.
                mhandler.sendEmptyMessageDelayed(0, 100);
            }
        }
    };

    // Re-enables the go button.
    public Handler goEnable = new Handler() {
        public void handleMessage(Message msg) {
            // Any message sets the flag, whatever its code or payload.
            btnGoEnable = true;
        }
    };
}
