package fenralix.app.newcalendar;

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
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;
import com.google.android.gms.vision.face.FaceDetector;

import java.io.File;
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
 * Pager-based calendar editor. It handles both S8 and standard layouts, and the S8 path also picks
 * a book config and design.
 */
public class CalendarEditActivity extends BaseFragmentActivity implements View.OnClickListener, View.OnTouchListener, ViewPager.OnPageChangeListener
{    
	// screen control
	public static Vector<NewCalPageTemplate> mPageListTemplate = null;	
	CalendarPageAdapter mPagerAdapter = null;
	int mCurPageIndex = 0;
	
	public ViewPager viewPager;
	NewCalendarInfo mCurCalendar = null;	
	public RelativeLayout mLayoutAutoEditTop;
	public TextView mTxtAutoEditPage;
	public TextView mTxtAutoEditPageCount;
	ImageView imgFaceAuto;
	Button btnTextWrite;
	
	private FaceDetector mFaceDetector;		
	
	ArrayList<DesignCategoryInfo> mDesignCategoryInfos = new ArrayList<>();	
	DesignInfo m_DesignInfo;
	ArrayList<ArrayList<DesignInfo>> mDesignByCategory = new ArrayList<>();
	boolean m_bFromCart;
	
	public boolean mInitLoad = true;
	LayoutInfo mLayoutInfo;
	
	// calendar s8 
	ArrayList<DesignInfo> mAllDesignInfos = new ArrayList<>();
	ArrayList<BookConfig> aryBookConfig = new ArrayList<>();
	String m_sSize = "";
	BookConfig mBookConfig = new BookConfig();
	ArrayList<BookConfig> mSelBookConfig = new ArrayList<>();
	int mSelMonthCount = 12;
	int m_nProduct = 0;
	String m_designName = "";
	
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		Intent intent = getIntent();
		mCurCalendar = (NewCalendarInfo) intent.getSerializableExtra("Calendar");

		if ( mCurCalendar.m_nProductVersion != null && mCurCalendar.m_nProductVersion.equals("S8") )
		{
			setContentView(R.layout.newcalendar_s8_edit_h);
			findViewById(R.id.btnSetting).setOnClickListener(this);

			m_sSize = GlobalFunction.getNewCalendarS8SizeStr(mCurCalendar.m_nProductType);
			m_nProduct = mCurCalendar.m_nProductType;

			int nIncrease = GlobalFunction.getNewCalendarInc(mCurCalendar.m_nProductType);
			// Two pages are left out before dividing, and integer division drops any remainder.
			// For example, 26 pages with an increment of 2 gives (26 - 2) / 2 = 12 months.
			mSelMonthCount = (mCurCalendar.m_nPageCnt - 2) / nIncrease;

			m_designName = mCurCalendar.m_Design.name;
			m_DesignInfo = mCurCalendar.m_Design;

		}
		else		
			setContentView(R.layout.newcalendar_edit);
		
		// Keeps the screen on for the whole time the editor is open.
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

		m_bFromCart = intent.getBooleanExtra("fromcart", false);
		// mPageListTemplate is static, so every instance of this activity shares the latest
		// templates.
		mPageListTemplate = mCurCalendar.initCalendar(this, !m_bFromCart);
		if (!m_bFromCart)
		{
			// The layout is read only for a new edit, not when reopening from the cart.
			mLayoutInfo = (LayoutInfo) intent.getSerializableExtra("Layout");
		}
		
		mDesignCategoryInfos = (ArrayList<DesignCategoryInfo>)intent.getSerializableExtra("Category");
		mDesignByCategory = (ArrayList<ArrayList<DesignInfo>>)intent.getSerializableExtra("DesignByCategory");
		
		imgFaceAuto = (ImageView) findViewById(R.id.imgFaceAuto);
		imgFaceAuto. setVisibility(View.VISIBLE);
		imgFaceAuto.setOnClickListener(this);
		
		mLayoutAutoEditTop = (RelativeLayout) findViewById(R.id.autoEditTopLayout);		
		mTxtAutoEditPage = (TextView) findViewById(R.id.txtAutoEditPage);
		mTxtAutoEditPageCount = (TextView) findViewById(R.id.txtPageCount);
		
		viewPager = (ViewPager) findViewById(R.id.viewpager);

		// With no page templates the editor cannot build its pager, so it leaves before any button
		// is wired.
		if (mPageListTemplate == null || mPageListTemplate.size() < 1 || mCurCalendar == null) 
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
		findViewById(R.id.btnDesign).setOnClickListener(this);
		findViewById(R.id.btnAutoEditStop).setOnClickListener(this);
		btnTextWrite = (Button) findViewById(R.id.btnTextWrite);
		btnTextWrite.setVisibility(View.VISIBLE);
		btnTextWrite.setOnClickListener(this);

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

		// Applies the first page's state right away instead of waiting for a page change.
		onPageSelected(0);

		((TextView) findViewById(R.id.txtDetailTitle)).setText("포토달력 편집");
		
		// detector
		mFaceDetector = new FaceDetector.Builder(this)
				.setTrackingEnabled(false)
				.setLandmarkType(FaceDetector.ALL_LANDMARKS)
				.setClassificationType(FaceDetector.ALL_CLASSIFICATIONS)
				.build();
		
	}

	@Override
	public void onTrimMemory(int level)
	{
		// Autosave runs only when the UI is hidden. An unset preference counts as enabled.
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
		
		if (mInitLoad)
		{
			int nRunCount = Utils.readIntPref(this, "dicabook_calendar_guide");
			if (nRunCount == 0)
			{
				// Cleared before posting so a later resume does not show the dialog a second time.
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
				
				// The dialog appears one second after resume, and only when the guide count is
				// still 0.
				handler.sendEmptyMessageDelayed(0, 1000);
			}
		}

		// Runs only while aryBookConfig is empty, so it stops repeating once configs are loaded.
		if ( mCurCalendar.m_nProductVersion != null && mCurCalendar.m_nProductVersion.equals("S8") && aryBookConfig.size() == 0)
		{
			mhandler.sendEmptyMessage(0);
		}
	}

	void checkBookConfig()
	{
		mSelBookConfig.clear();
		for ( BookConfig data : aryBookConfig )
		{
			mSelBookConfig.add(data);

			// Only the first config whose size equals m_sSize is taken, provided its name is set.
			// After that, later matches skip this branch. Every config is still copied into
			// mSelBookConfig.
			if ( mBookConfig.name.equals("") && data.size.equals(m_sSize) )
			{
				mBookConfig = data;

				String sFolder = GlobalConst.CALENDAR_GRID_PATH;
				String sDownLoadURL = Utils.getServer(getApplicationContext()) + "download/calendar_s9/download/" + mBookConfig.barcode;
				// The barcode chosen here names both the download and its destination file under
				// CALENDAR_GRID_PATH.
				mCurCalendar.m_nBarcode = mBookConfig.barcode;

				File file = new File(sDownLoadURL);
				String sDest = sFolder + mBookConfig.barcode;

				Utils.downloadFile(sDownLoadURL, sDest);
			}
		}

	}

	void getDesignInfo()
	{

		// Nothing is chosen until checkBookConfig has picked a config.
		if ( mBookConfig.name.equals("") )
			return;
		ArrayList<DesignCategoryInfo> aryDesign = new ArrayList<>();
		for ( DesignCategoryInfo data : mDesignCategoryInfos )
		{
			if ( data.size.contains(mBookConfig.size) )
				aryDesign.add(data);
		}

		for ( DesignCategoryInfo data : aryDesign )
		{
			ArrayList<DesignInfo> aryDesignInfo = new ArrayList<>();
			// find the selected design for this size and set its delegate image
			for ( DesignInfo info : mAllDesignInfos)
			{
				if ( m_nProduct == 33 )
				{
					// product 33 matches designs regardless of category
					if ( info.book_size.contains(mBookConfig.size) && info.name.equals(m_designName) )
					{
						for (DesignInfo.DelegateImgInfo detailInfo : info.imgs)
						{

							// The size table is indexed by product number minus 21. Product 33
							// reads index 12.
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

								int n = GlobalFunction.getCalendarIndex( mBookConfig.size );

								if ( GlobalConst.CALENDAR_S8_SIZE_STR_FOR_DELEGATE[n].equals(detailInfo.book_size) )
									info.delegate_img = detailInfo.url;
							}
							// When several designs match, the last one in mAllDesignInfos becomes
							// m_DesignInfo.
							m_DesignInfo = info;
						}
					}
				}
			}

			// Product 33 ignores the category, so one pass over mAllDesignInfos is enough and
			// later categories are skipped. If no category matches the size, aryDesign is empty
			// and no design is chosen, even for product 33.
			if ( m_nProduct == 33 )
				break;
		}
	}
		
	// screen control method
	private void initCalendar()
	{
		// The adapter gets the page count once, at construction.
		mPagerAdapter = new CalendarPageAdapter(getSupportFragmentManager(), mPageListTemplate.size(), this, mCurCalendar, viewPager);
		viewPager.setAdapter(mPagerAdapter);
		viewPager.setOnPageChangeListener(this);
		viewPager.setCurrentItem(mCurPageIndex);
	}
	
	private void changeCalendarPage()
	{
		if(mPagerAdapter != null)
		{
			// The adapter must hold the current calendar before it is told to redraw.
			mPagerAdapter.resetCurCalendar(mCurCalendar);
			mPagerAdapter.notifyDataSetChanged();
		}
	}
	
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
				// Navigation happens only when the dialog reports mIsDirty. Any other dismissal
				// keeps the user in the editor.
				if (((Confirm2Dlg) dialog).mIsDirty) {
					if (m_bFromCart) {
						Intent intent = new Intent(CalendarEditActivity.this, CartActivity.class);
						startActivity(intent);

						finish();
						// Called after finish so the switch plays no transition animation.
						overridePendingTransition(0, 0);
					} else {
						Intent intent1 = new Intent(CalendarEditActivity.this, CalendarDesignSelectActivity.class);

						if ( mCurCalendar.m_nProductVersion != null && mCurCalendar.m_nProductVersion.equals("S8") )
						{
							// S8 calendars return to their own design screen. All others use the
							// default one.
							intent1 = new Intent(CalendarEditActivity.this, CalendarS8_DesignSelectActivity.class);
						}

						intent1.putExtra("Product", mCurCalendar.m_nProductType);
						startActivity(intent1);

						finish();
						overridePendingTransition(0, 0);

						// Selected thumbnails are cleared only on the design-select path.
						// Returning to the cart keeps them.
						PhotoImageContents.selectedThumbIds.clear();
					}
				}
			}
		});
	}
	
}
