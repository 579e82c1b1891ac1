package fenralix.app.newcalendar;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;
import com.google.android.gms.vision.face.FaceDetector;
import java.util.ArrayList;
import java.util.Vector;

import fenralix.app.BaseFragmentActivity;
import fenralix.app.CartActivity;
import fenralix.app.R;
import fenralix.app.data.PhotoImageContents;
import fenralix.app.dialog.Confirm2Dlg;
import fenralix.app.general.LayoutInfo;
import fenralix.app.newcalendar.newcalendar_s8.BookConfig;
import fenralix.app.newcalendar.newcalendar_s8.CalendarS8_DesignSelectActivity;
import fenralix.app.utils.GlobalConst;
import fenralix.app.utils.GlobalFunction;
import fenralix.app.utils.Utils;

/**
 * This is the calendar editor. S8 calendars get their own layout and design lookup, while portrait
 * or landscape controls are chosen by product direction.
 */
public class CalendarEditLandscapeActivity extends BaseFragmentActivity implements View.OnClickListener, View.OnTouchListener, ViewPager.OnPageChangeListener {
    Button btnTextWrite;

    private FaceDetector mFaceDetector;

    ImageView imgFaceAuto;
    public TextView mTxtAutoEditPage;
    public TextView mTxtAutoEditPageCount;
    public RelativeLayout mLayoutAutoEditTop;
    public ViewPager viewPager;
    CalendarPageAdapter mPagerAdapter;
    LayoutInfo mLayoutInfo;
    public static Vector<NewCalPageTemplate> mPageListTemplate;
    NewCalendarInfo mCurCalendar;
    int mCurPageIndex = 0;

    boolean m_bFromCart;
    ArrayList<DesignCategoryInfo>mDesignCategoryInfos = new ArrayList<>();
    ArrayList<ArrayList<DesignInfo>>mDesignByCategory = new ArrayList<>();
    public boolean mInitLoad = true;
    DesignInfo m_DesignInfo;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mCurCalendar = (NewCalendarInfo)getIntent().getSerializableExtra("Calendar");
        if (mCurCalendar.m_nProductVersion != null && mCurCalendar.m_nProductVersion.equals("S8")) {
            setContentView(R.layout.newcalendar_s8_edit);
            findViewById(R.id.btnSetting).setOnClickListener(this);
            m_sSize = GlobalFunction.getNewCalendarS8SizeStr(mCurCalendar.m_nProductType);
            m_nProduct = mCurCalendar.m_nProductType;
            int inc = GlobalFunction.getNewCalendarInc(mCurCalendar.m_nProductType);
            // The month count leaves two pages out and divides by the per-month step; for example,
            // 14 pages with a step of 1 give 12 months, and 26 pages with a step of 2 also give
            // 12.
            mSelMonthCount =( mCurCalendar.m_nPageCnt - 2) / inc;
            m_designName = mCurCalendar.m_Design.name;
            m_DesignInfo = mCurCalendar.m_Design;
        }
        else {
            setContentView(R.layout.newcalendar_edit);
        }
        getWindow().addFlags(WindowManager.LayoutParams. FLAG_KEEP_SCREEN_ON);

        m_bFromCart = getIntent().getBooleanExtra("fromcart", false);

        // Layout is read only for a fresh edit. A calendar opened from the cart is restored
        // without one.
        if(!m_bFromCart)
        mLayoutInfo = (LayoutInfo)getIntent().getSerializableExtra("Layout");

        // The static list is replaced on every onCreate and shared by all instances. The false
        // flag used from the cart keeps existing content.
        mPageListTemplate = mCurCalendar.initCalendar(this, !m_bFromCart);

        mDesignCategoryInfos = (ArrayList<DesignCategoryInfo>) getIntent().getSerializableExtra("Category");
        mDesignByCategory = (ArrayList<ArrayList<DesignInfo>>)getIntent().getSerializableExtra("DesignByCategory");

        imgFaceAuto = (ImageView)findViewById(R.id.imgFaceAuto);
        imgFaceAuto.setVisibility(View.VISIBLE);
        imgFaceAuto.setOnClickListener(this);


        mLayoutAutoEditTop = (RelativeLayout)findViewById(R.id.autoEditTopLayout);

        mTxtAutoEditPage = (TextView)findViewById(R.id.txtAutoEditPage);
        mTxtAutoEditPageCount = (TextView)findViewById(R.id.txtPageCount);

        viewPager = (ViewPager) findViewById(R.id.viewpager);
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

        // The pager listener is not notified for the initial item, so the page-0 state is applied
        // directly here.
        onPageSelected(0);

        TextView txtDetailTitle = (TextView)findViewById(R.id.txtDetailTitle);
        {
            txtDetailTitle.setText("포토달력 편집");
        }

        // Tracking is off and all landmarks and classifications are enabled for each detection.
        mFaceDetector = new FaceDetector.Builder(this).setTrackingEnabled(false).setClassificationType(FaceDetector.ALL_CLASSIFICATIONS).setLandmarkType(FaceDetector.ALL_LANDMARKS).build();
    }
    @Override
    public void onTrimMemory(int level) {
        // Saving happens only at the background trim level. Auto-save is on when the preference
        // has never been set.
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
            if (Utils.readIntPref(CalendarEditLandscapeActivity.this, "dicabook_calendar_guide") == 0)
            {
                // mInitLoad is cleared before the delayed show, so a second resume within the 1000
                // ms delay does not queue another guide dialog.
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
        // The request is sent only while aryBookConfig is empty, so resumes after it has been
        // filled send nothing.
        if (mCurCalendar.m_nProductVersion != null && mCurCalendar.m_nProductVersion.equals("S8")
                && aryBookConfig.size() == 0) {
            mhandler.sendEmptyMessage(0);
        }
    }

    ArrayList<BookConfig> aryBookConfig = new ArrayList<>();
    String m_sSize = "";
    int mSelMonthCount = 12;
    int m_nProduct = 0;
    String m_designName = "";
    BookConfig mBookConfig = new BookConfig();
    ArrayList<BookConfig> mSelBookConfig = new ArrayList<>();
    ArrayList<DesignInfo>mAllDesignInfos = new ArrayList<>();
    void checkBookConfig() {
        mSelBookConfig.clear();
        for (BookConfig bcfg : aryBookConfig) {
            mSelBookConfig.add(bcfg);
            // A config is picked only while mBookConfig still has an empty name. The first config
            // whose size equals m_sSize and whose name is non-empty stops further picks. Every
            // config is still copied into mSelBookConfig.
            if (mBookConfig.name.equals("")) {
                if (bcfg.size.equals(m_sSize)) {
                    mBookConfig = bcfg;
                    String path = GlobalConst.CALENDAR_GRID_PATH;
                    String url = Utils.getServer(getApplicationContext()) + "download/calendar_s9/download/" + mBookConfig.barcode;
                    // The barcode is stored on the calendar and also names the downloaded grid
                    // file under CALENDAR_GRID_PATH.
                    mCurCalendar.m_nBarcode = mBookConfig.barcode;
                    Utils.downloadFile(url, path + mBookConfig.barcode);
                }
            }
        }
    }

    void getDesignInfo() {
        // Nothing can be matched until checkBookConfig has chosen a config.
        if (mBookConfig.name.equals(""))
            return;
        ArrayList<DesignCategoryInfo>designCategoryInfos = new ArrayList<>();
        for (DesignCategoryInfo dci : mDesignCategoryInfos) {
            // This is a substring match on size, not an equality check.
            if (dci.size.contains(mBookConfig.size))  {
                designCategoryInfos.add(dci);
            }
        }

        for (DesignCategoryInfo dci : designCategoryInfos) {
            ArrayList<DesignInfo> designFileInfos = new ArrayList<>();
            for (DesignInfo di : mAllDesignInfos) {
                if (m_nProduct == 33) {
                    if (!di.book_size.contains(mBookConfig.size))
                        continue;
                    if (di.name.equals(m_designName)) {
                        for (DesignInfo.DelegateImgInfo etcImg : di.imgs) {
                            // For product 33 the delegate index is fixed at 33 - 21 = 12, instead
                            // of being looked up from the config size as in the other branch.
                            if (GlobalConst.CALENDAR_S8_SIZE_STR_FOR_DELEGATE[m_nProduct - 21].equals(etcImg.book_size)) {
                                di.delegate_img = etcImg.url;
                            }
                        }
                        // When several designs share the name, the last match wins. The same
                        // applies to delegate_img among its images.
                        m_DesignInfo = di;
                    }
                }
                else {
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
            // Product 33 skips the category-code check, so every category pass would repeat the
            // same scan; one pass is enough. If no category size contains the config size, nothing
            // is scanned at all.
            if (m_nProduct == 33)
                break;
        }
    }
    private void initCalendar()
    {
        // The adapter's page count is fixed from the template list size at this point.
        mPagerAdapter = new CalendarPageAdapter(getSupportFragmentManager(), mPageListTemplate.size(), this, mCurCalendar, viewPager);
        viewPager.setAdapter(mPagerAdapter);

        viewPager.setOnPageChangeListener(this);
        viewPager.setCurrentItem(mCurPageIndex);
    }

    private void changeCalendarPage() {
        if(mPagerAdapter != null) {
            mPagerAdapter.resetCurCalendar(mCurCalendar);
            mPagerAdapter.notifyDataSetChanged();
        }
    }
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
                // mIsDirty is read as the confirmation result. Dismissing without it leaves the
                // editor open.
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
                        // The product type is passed so design selection reopens for the same
                        // product.
                        intent.putExtra("Product", mCurCalendar.m_nProductType);
                        startActivity(intent);
                        finish();
                        overridePendingTransition(0,0);

                        // Selected thumbnails are cleared only on the design-select path.
                        // Returning to the cart keeps them.
                        PhotoImageContents.selectedThumbIds.clear();
                    }
                }
            }
        });
    }
}
