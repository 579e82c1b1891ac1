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

public class CalendarEditActivity extends BaseFragmentActivity implements View.OnClickListener, View.OnTouchListener, ViewPager.OnPageChangeListener {

    public static int CURRENT_PAGE_APPLY = 0;

    public static int ALL_PAGE_APPLY = 1;

    /**
     * Request codes must stay distinct from each other so results can be told apart.
     */
    public static int REQ_CODE_SEL_PHOTO = 15;
    public static int REQ_CODE_EDIT_PHOTO = 17;
    public static int REQ_CODE_INPUT_LEFT_TEXT = 19;
    public static int REQ_CODE_INPUT_RIGHT_TEXT = 20;
    public static int REQ_CODE_CHANGE_PHOTO = 22;
    public static int REQ_CODE_INPUT_TEXT = 21;

    boolean m_bFromCart = false;

    public ViewPager viewPager;	// 포토달력 커버,속지 보여주는 뷰페이지
    /**
     * Static, so one list is shared by every instance of this screen; it stays null until
     * something assigns it.
     */
    public static Vector<NewCalPageTemplate> mPageListTemplate = null;	// 달력 페이지 정보 모음 (데이터+템플릿)
    CalendarPageAdapter mPagerAdapter;
    boolean isFirstInputTextStart = true;
    boolean isFirstInputTextEnd = true;
    DesignInfo m_DesignInfo;
    NewCalendarInfo mCurCalendar;
    int mCurPageIndex = 0;
    public boolean btnGoEnable = true;
    CalendarStartSettingInfo mStartSetting;
    LayoutInfo mLayoutInfo;

    ImageView imgFaceAuto;
    Button btnTextWrite;


    public boolean mPhotoChangeFlag;		    // 설정된 동그라미 사진 변경 플래그
    public boolean mGridChangFlag;			    // 동그라미 그리드 변경 플래그
    public boolean mLayoutChangeFlag;			// 레이아웃 변경 사용되는 플래그
    public boolean mDesignChangeFlag;			// 배경 디자인 변경 사용되는 플래그
    public boolean mPhotoEditFlag;			    // 사진 편집(이동,회전) 변경 사용되는 플래그
    public boolean mTextFlag;					// 폰트 변경 사용되는 플래그
    public boolean mBackgroundFlag;				// 배경 변경 플래그

    private FaceDetector mFaceDetector;

    ArrayList<DesignCategoryInfo> mDesignCategoryInfos = new ArrayList<DesignCategoryInfo>();
    ArrayList<ArrayList<DesignInfo>> mDesignByCategory = new ArrayList<ArrayList<DesignInfo>>();

    public RelativeLayout mLayoutAutoEditTop;
    public TextView mTxtAutoEditPage;
    public TextView mTxtAutoEditPageCount;
    public boolean mAutoEditConfirmed = false;	// 자동편집 적용 했는지 flag
    public boolean mAutoEditAllApply = false;
    public boolean mAutoEditWorking = false;
    public int mCurrentAutoEditPhotoIndex;

    public boolean mInitLoad = true;

    ArrayList<DesignInfo> mAllDesignInfos = new ArrayList<DesignInfo>();

    ArrayList<BookConfig> aryBookConfig = new ArrayList<BookConfig>();

    String m_sSize = "";

    BookConfig mBookConfig = new BookConfig();

    ArrayList<BookConfig> mSelBookConfig = new ArrayList<>();

    /**
     * Defaults to 12 months.
     */
    int mSelMonthCount = 12;
    int m_nProduct = 0;

    String m_designName = "";

    private static final String SCREEN_LABEL = "포토달력 편집";

    // 화면 너비가 잡힐 때까지 기다렸다가 디자인 목록을 불러온다
    private Handler mhandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {

            // Width reads 0 until the window is laid out, and the design list load needs it, so
            // the load waits for a positive value.
            int n = getWindowManager().getDefaultDisplay().getWidth();
            if(n > 0)
            {
                // Drops other pending polls so a queued duplicate cannot start the load a second
                // time.
                mhandler.removeMessages(0);
                new TaskDesignListLoad().execute();
            }
            else
            {
                // Polls again in 100 ms with no retry limit; this continues for as long as the
                // width stays 0.
                mhandler.sendEmptyMessageDelayed(0, 100);
            }
        }
    };

    public Handler goEnable = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // Any message on this handler re-enables the go button, whatever its what code.
            btnGoEnable = true;
        }
    };

}
