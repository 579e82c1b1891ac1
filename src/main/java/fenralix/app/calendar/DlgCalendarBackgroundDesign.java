/*
 * A dialog that lets the user pick a calendar page background, shown as a grid of thumbnails from
 * the themes installed on the device. The constructor counts the months in the date range from
 * CalendarServerXML. onCreate matches the server's desk or mini product list against the local
 * themes and builds the grid with initView; if the current theme is not among them, it shows a
 * toast and closes instead. Tapping a thumbnail stores its image name in mSelectedImage, sets
 * bApplyAll if the checkbox is ticked, and dismisses the dialog. Handlers control the scroll
 * view's visibility, a loading animation and a loading counter.
 */
package fenralix.app.calendar;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TableRow;
import android.widget.TextView;
import android.widget.Toast;

import com.squareup.picasso.Picasso;

import java.io.File;
import java.util.ArrayList;

import fenralix.app.R;
import fenralix.app.data.CalPageTemplate;
import fenralix.app.data.CalThemeInfo;
import fenralix.app.data.CalendarProductInfo;
import fenralix.app.db.CalenarThemeDbAdapter;
import fenralix.app.download.CalendarServerXML;
import fenralix.app.utils.GlobalFunction;

public class DlgCalendarBackgroundDesign extends Dialog {

	Context mContext;

	CalendarProductInfo calProductInfo;

	public String mSelectedImage = "";

	public CalPageTemplate mCurPageTemplate;
	LinearLayout layoutList;
	CheckBox mChkApplyAll;

	public String mStrThemeName = ""; //테마 : 테마의 소스타입
	/**
	 * 11 selects the desk lists and 100x71 dp thumbnails; any other cover type uses the mini lists
	 * and 100x118 dp thumbnails. The constructor overwrites it from the page template.
	 */
	int mIntCoverType = 11;

	/**
	 * Filled in the same order as the names in the theme picker, so a picker index maps straight
	 * to an entry here.
	 */
	ArrayList<CalendarProductInfo> mThemeList = new ArrayList<CalendarProductInfo>();
	/**
	 * Number of month steps in the range, used by the loading counter.
	 */
	int mIntTotalMonth;
	public boolean bApplyAll = false;
	
	public DlgCalendarBackgroundDesign(Context context, CalPageTemplate pageTemplate, String strThemeName) {
		super(context); 
		mContext = context;
		mCurPageTemplate = pageTemplate;
		mStrThemeName = strThemeName;

		mIntCoverType = pageTemplate.mCoverType;
		
		mIntTotalMonth = 0;

		int curYear, curMonth;
		curYear     = CalendarServerXML.start_year_first;
		curMonth    = CalendarServerXML.start_month_first;

		int tempEndYear = CalendarServerXML.start_year_last;

		// The range ends 14 months after the last start month, folded into a valid year and month;
		// for example, month 3 of year Y gives 17, which becomes month 5 of year Y+1.
		int endYear = tempEndYear, endMonth = CalendarServerXML.start_month_last + 14;
		while (endMonth > 12) {
			endMonth -= 12;
			endYear++;
		}

		// count the months from the first start month up to the end month
		while(curYear != endYear || curMonth!=endMonth){
			curMonth ++;
			if (curMonth == 13) {
				curYear ++;
				curMonth = 1;
			}
			mIntTotalMonth ++;
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT)); 
		setContentView(R.layout.calendar_dlg_background_design);
		setCanceledOnTouchOutside(true);

		layoutList = (LinearLayout)findViewById(R.id.layoutList);

		ArrayList<String> themeName = new ArrayList<String>();
		CalenarThemeDbAdapter ctDB = new CalenarThemeDbAdapter(mContext);
		ctDB.open();


		ArrayList<CalThemeInfo> localThemeList = new ArrayList<CalThemeInfo>();

		if(mIntCoverType == 11) {
			localThemeList = ctDB.getLocalThemeList("desk");

			for(CalendarProductInfo info : CalendarServerXML.mCalendarList) {
				for(CalThemeInfo localThemeInfo : localThemeList) {
					// A product is added once for each local theme entry with the same path. It
					// becomes the current product when its content matches the theme name given to
					// the constructor.
					if(info.book_content.equals(localThemeInfo.path)) {
						themeName.add(info.name);
						mThemeList.add(info);
						if(info.book_content.equals(mStrThemeName)) {
							calProductInfo = info;
						}
					}
				}
			}
		}
		else {
			localThemeList = ctDB.getLocalThemeList("mini");

			for(CalendarProductInfo info : CalendarServerXML.mCalendarMiniList) {
				for(CalThemeInfo localThemeInfo : localThemeList) {
					if(info.book_content.equals(localThemeInfo.path)) {
						themeName.add(info.name);
						mThemeList.add(info);
						if(info.book_content.equals(mStrThemeName)) {
							calProductInfo = info;
						}
					}
				}
			}
		}

		ctDB.close();

		// With no matching installed theme there is nothing to draw, so the dialog closes before
		// any grid is built.
		if(calProductInfo == null) {
			Toast.makeText(mContext, "포토달력 정보가 잘못되었습니다.", Toast.LENGTH_SHORT).show();
			dismiss();
			return;
		}

		final String[] themeArray = new String[themeName.size()];
		themeName.toArray(themeArray);

		((TextView)findViewById(R.id.txtThemeName)).setText(calProductInfo.name);
		findViewById(R.id.txtThemeName).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				//선택테마 다이얼로그
				AlertDialog.Builder alt_bld = new AlertDialog.Builder(mContext);
				alt_bld.setTitle("테마선택");

				alt_bld.setItems(themeArray, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int item) {
						// Picking the theme already shown does nothing; picking another replaces
						// the product and name and rebuilds the grid.
						if(!mStrThemeName.equals(mThemeList.get(item).book_content)){
							calProductInfo = mThemeList.get(item);
							mStrThemeName = calProductInfo.book_content;
							((TextView)findViewById(R.id.txtThemeName)).setText(calProductInfo.name);
							initView();
						}	
					}
				});
				AlertDialog alert = alt_bld.create();
				alert.show();
			}
		});

		mChkApplyAll = (CheckBox)findViewById(R.id.chkApplyAll);

		initView();
	}

	@Override
	public void dismiss() {
		super.dismiss();
	}
	private final Handler mGetWidHandler = new Handler(new Handler.Callback() {
		@Override
		public boolean handleMessage(Message msg) {
			// Polls every 50 ms until the list has been laid out with a width, then starts the
			// hide, rebuild and show sequence.
			if(layoutList.getWidth() <=0){
				mGetWidHandler.sendEmptyMessageDelayed(0, 50);
			}
			else{
				mShowGridView.sendEmptyMessage(0);
			}
			return true;
		}
	});
	private final Handler mShowGridView = new Handler(new Handler.Callback() {
		@Override
		public boolean handleMessage(Message msg) {
			// Message 0 hides the scroll view and queues 1, message 1 rebuilds the grid, and
			// message 2 shows the scroll view again; initView sends 2 itself when it finishes.
			if(msg.what == 0){
				findViewById(R.id.scrollView).setVisibility(View.GONE);
				mShowGridView.sendEmptyMessage(1);
			}
			else if(msg.what == 1){
				initView();
			}
			else if(msg.what == 2){
				findViewById(R.id.scrollView).setVisibility(View.VISIBLE);
			}
			return true;
		}
	});

	
	private void initView(){
		// The grid is rebuilt from scratch each time, so a theme change leaves no old thumbnails.
		layoutList.removeAllViews();
		
		int curYear, curMonth;
		curYear     = CalendarServerXML.start_year_first;
		curMonth    = CalendarServerXML.start_month_first;

		int tempEndYear = CalendarServerXML.start_year_last;

		int endYear = tempEndYear, endMonth = CalendarServerXML.start_month_last + 14;
		while (endMonth > 12) {
			endMonth -= 12;
			endYear++;
		}
		
		int pageType = mCurPageTemplate.mPageType;
		// Page type 3 is drawn with the templates of type 8.
		if(pageType == 3) pageType = 8;
		
		ArrayList<String> patternSet = new ArrayList<String>();

		LinearLayout layout = null;
		int idx = 0;
		while(true){
			// four thumbnails per row
			if(idx%4 == 0){
				layout = new LinearLayout(mContext);
				layout.setOrientation(LinearLayout.HORIZONTAL);
				layoutList.addView(layout); 
			}
			
			ImageView imageView = new ImageView(mContext);
			imageView.setScaleType(ImageView.ScaleType.FIT_XY);

			// A template is built for every month in the range, including the end month, to learn
			// which background that month uses.
			CalPageTemplate page = new CalPageTemplate(mContext, pageType, true, mStrThemeName, mIntCoverType, curYear, curMonth);
			// each background image is shown only once
			if(!patternSet.contains(page.getBackgroundImageName())) {
				patternSet.add(page.getBackgroundImageName());

				String imgPath = (calProductInfo.getLocalBgDirectory() + page.getBackgroundImageName());
				Uri uri = Uri.fromFile(new File(imgPath));
				Picasso.get()
				.load(uri)
				.into(imageView);

				imageView.setTag(page.getBackgroundImageName());
				imageView.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// The tag holds the background image name set above.
						mSelectedImage = (String) v.getTag();
						if(mChkApplyAll.isChecked()){
							bApplyAll = true;
						}
						dismiss();
					}
				});

				TableRow.LayoutParams lp ;

				if(mCurPageTemplate.mCoverType == 11 ) {
					lp = new TableRow.LayoutParams(
							GlobalFunction.dip2px(mContext, 100), GlobalFunction.dip2px(mContext, 71));
				} else {
					lp = new TableRow.LayoutParams(
							GlobalFunction.dip2px(mContext, 100), GlobalFunction.dip2px(mContext, 118));
				}

				lp.bottomMargin = GlobalFunction.dip2px(mContext, 5);
				lp.rightMargin = GlobalFunction.dip2px(mContext, 5);
				layout.addView(imageView, lp);
							
				idx++;
			}

			// Checked before advancing, so the end month itself is processed.
			if(curYear == endYear && curMonth == endMonth){
				break;
			}
			curMonth ++;
			if (curMonth == 13) {
				curYear ++;
				curMonth = 1;
			}
		}
		mShowGridView.sendEmptyMessage(2);
	}
	
	/*로딩*/
	public Handler mloadingImageHandler = new Handler(){
		int imageIdx = 0;
		@Override
		public void handleMessage(Message msg) {
			// The index advances before drawing, so frames run loading_2 through loading_5 and
			// then loading_1. The handler reposts itself every 100 ms with no stop condition.
			imageIdx++;
			if(imageIdx == 5)
				imageIdx = 0;

			switch(imageIdx){
			case 0:
				((ImageView)findViewById(R.id.imgLoading)).setImageResource(R.drawable.loading_1);
				break;
			case 1:
				((ImageView)findViewById(R.id.imgLoading)).setImageResource(R.drawable.loading_2);
				break;
			case 2:
				((ImageView)findViewById(R.id.imgLoading)).setImageResource(R.drawable.loading_3);
				break;
			case 3:
				((ImageView)findViewById(R.id.imgLoading)).setImageResource(R.drawable.loading_4);
				break;
			case 4:
				((ImageView)findViewById(R.id.imgLoading)).setImageResource(R.drawable.loading_5);
			}
			Log.e("LoadingImageHandler","Cur Image index = " + imageIdx);
			mloadingImageHandler.sendEmptyMessageDelayed(0, 100);
		}
	};

	private final Handler mShowLoadingNumber = new Handler(new Handler.Callback() {
		String strLoading = "포토달력 배경을 불러오는 중입니다 ";
		@Override
		public boolean handleMessage(Message msg) {

			((TextView)findViewById(R.id.txtLoading)).setText(strLoading + "(" + msg.what + "/" + mIntTotalMonth + ")");
			// msg.what carries the count loaded so far, and reaching the total shows the grid.
			// Returning false lets the Handler's own handleMessage run as well.
			if(msg.what == mIntTotalMonth){
				mShowGridView.sendEmptyMessage(2);
			}
			return false;
		}

	});
}
