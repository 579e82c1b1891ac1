/*
 * Lets the user configure a kids photo book (child, cover type, page count, paper, date range and
 * two checkbox options) before choosing photos. onCreate restores earlier selections from the
 * intent and the app's kids info, parses the stored date range into Time fields, wires the click
 * handlers and calls setViewOption. setViewOption redraws every widget and the price from the
 * current fields. Each selector in onClick opens a list dialog or date picker, and its result
 * updates one field and calls setViewOption again. MakeKidsBook packs the fields into a
 * KidsBookInfo for the photo selection screen, while back navigation returns to design selection
 * with the current product code.
 */
package fenralix.app.kidsgom;

import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.format.Time;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.DatePicker;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.squareup.picasso.Transformation;

import java.text.DecimalFormat;
import java.util.Calendar;

import fenralix.app.BaseActivity;
import fenralix.app.R;
import fenralix.app.dialog.AlertDlg;
import fenralix.app.dialog.SelStartMonthDlg;
import fenralix.app.dicabook.DesignInfo;
import fenralix.app.utils.GlobalFunction;

public class KidsBookOptionSelectActivity extends BaseActivity implements View.OnClickListener {

	static final private String SCREEN_LABEL = "키즈곰곰북 디자인선택";
	DesignInfo m_DesignInfo;
	/**
	 * One-based cover type code read from the intent and passed to the price lookup and to both
	 * following screens; it is kept equal to m_nSelProduct + 1.
	 */
	int m_nProduct;
	KidsInfo mKidsInfo = new KidsInfo();
	String[] m_lstKids;
	/**
	 * Index into both m_lstKids and the kids info child list, which share the same order, so the
	 * name shown matches the writer set in MakeKidsBook.
	 */
	int m_nSelKid = 0;
	/**
	 * Both flags start true on a fresh visit, but when restored from the intent a missing extra
	 * falls back to false.
	 */
	boolean m_bThink = true;
	boolean m_bPortfolio = true;

	// 제품타입
	String[] m_lstProduct = {"하드커버", "소프트커버"};
	int m_nSelProduct = 0;
	String m_sKidsResult;
	
	// 페이지수
	String[] m_lstPageCount = {"24P", "48P"} ;
	int m_nSelPageCount = 0;

	// 용지
	String[] m_lstPaperType = {"유광 용지", "무광 용지"};
	/**
	 * Defaults to the second paper entry; the index is passed on unchanged as
	 * KidsBookInfo.m_nPaper.
	 */
	int m_nSelPaperType = 1;
	
	// 날짜
	public String startdate = "20150107130001";
	public String enddate = "20161109130001";
	/**
	 * start and end hold the parsed range; the pickers compare against and update them, and
	 * setViewOption reads them for display.
	 */
	Time today;
	Time start;
	Time end;
 
	@Override
	public void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.kidsbook_option_select);
		
		m_DesignInfo = (DesignInfo)getIntent().getSerializableExtra("Design");

		// A missing extra defaults to 1, which makes m_nSelProduct 0, the first cover entry.
		m_nProduct = getIntent().getIntExtra("Product", 1);
		m_nSelProduct = m_nProduct - 1;
		
		mKidsInfo = mApp.getKidsInfo();
		// Earlier selections are restored only when this flag is set; otherwise the field defaults
		// stay.
		if(getIntent().getBooleanExtra("From_Select", false) == true)
		{
			m_nSelKid = getIntent().getIntExtra("SelKid", 0);	
			m_nSelPageCount = getIntent().getIntExtra("SelPageCnt", 0);	
			m_nSelPaperType = getIntent().getIntExtra("SelPaper", 0);	
			m_bThink = getIntent().getBooleanExtra("Think", false);
			m_bPortfolio = getIntent().getBooleanExtra("Portfolio", false);
		}


		// 아이
		m_lstKids = new String[mKidsInfo.mChildList.size()];
		// Copies child names in list order so dialog index i maps to mChildList.get(i).
		for(int i=0;i < m_lstKids.length;i++)
			m_lstKids[i] = mKidsInfo.mChildList.get(i).mChildName;
	
		//기본 입력값 설정
		startdate = mKidsInfo.mStartDate;
		enddate = mKidsInfo.mEndDate;

		today = new Time();
		today.setToNow();

		start = new Time();
		// Only the first eight characters are parsed: 0-3 year, 4-5 month, 6-7 day; the month is
		// reduced by one because Time months are zero-based.
		start.set(
				Integer.parseInt(startdate.substring(6, 8)),
				Integer.parseInt(startdate.substring(4, 6))-1,
				Integer.parseInt(startdate.substring(0, 4))
				);

		end = new Time();
		end.set(
				Integer.parseInt(enddate.substring(6, 8)),
				Integer.parseInt(enddate.substring(4, 6))-1,
				Integer.parseInt(enddate.substring(0, 4))
				);

		((TextView)findViewById(R.id.btnBack)).setOnClickListener(this);
		((TextView)findViewById(R.id.txtKidSel)).setOnClickListener(this);
		((LinearLayout)findViewById(R.id.layoutStartDate)).setOnClickListener(this);
		((LinearLayout)findViewById(R.id.layoutEndDate)).setOnClickListener(this);
		((TextView)findViewById(R.id.txtProduct)).setOnClickListener(this);
		((TextView)findViewById(R.id.txtPageNum)).setOnClickListener(this);
		((TextView)findViewById(R.id.txtPaper)).setOnClickListener(this);
		((Button)findViewById(R.id.btnMake)).setOnClickListener(this);
		((CheckBox)findViewById(R.id.chkThink)).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
			    CheckBox cb = (CheckBox) v;
			    if (cb.isChecked())
			    	m_bThink = true;
			    else
			    	m_bThink = false;
			}});
		((CheckBox)findViewById(R.id.chkPortfolio)).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				CheckBox cb = (CheckBox) v;
				if (cb.isChecked())
					m_bPortfolio = true;
				else
					m_bPortfolio = false;
			}});
		
		setViewOption();
	}
	
	/**
	 * Every handler only changes a field and calls this. It needs a non-empty m_lstKids and each
	 * index within its array.
	 */
	void setViewOption()
	{
		((CheckBox)findViewById(R.id.chkThink)).setChecked(m_bThink);
		((CheckBox)findViewById(R.id.chkPortfolio)).setChecked(m_bPortfolio);

		((TextView)findViewById(R.id.txtKidSel)).setText(m_lstKids[m_nSelKid]);
		((TextView)findViewById(R.id.txtProduct)).setText(m_lstProduct[m_nSelProduct]);
		((TextView)findViewById(R.id.txtPageNum)).setText(m_lstPageCount[m_nSelPageCount] + "ages");
		((TextView)findViewById(R.id.txtPaper)).setText(m_lstPaperType[m_nSelPaperType]);
							
		// The page index maps to pages as (index+1)*24, so 0 gives 24 and 1 gives 48, the same
		// counts MakeKidsBook uses.
		int nKidsPrice = GlobalFunction.getKidsBookPrice(this, m_nProduct, (m_nSelPageCount+1)*24);
		// Groups thousands, so 25000 shows as "25,000" before the won suffix.
		DecimalFormat df = new DecimalFormat("#,##0");
		((TextView)findViewById(R.id.txtPrice)).setText(df.format(nKidsPrice) + "원");

		((TextView)findViewById(R.id.txtStartYear)).setText(start.year +"년" );
		((TextView)findViewById(R.id.txtStartMonth)).setText((start.month+1) +"월" );
		((TextView)findViewById(R.id.txtStartDay)).setText(start.monthDay + "일" );

		((TextView)findViewById(R.id.txtEndYear)).setText(end.year +"년" );
		((TextView)findViewById(R.id.txtEndMonth)).setText((end.month+1) +"월" );
		((TextView)findViewById(R.id.txtEndDay)).setText(end.monthDay + "일" );
	}
	
	/**
	 * Parses the digits before the first occurrence of subStr, so getNum("48P", "P") returns 48;
	 * subStr must occur in str, or substring throws.
	 */
	int getNum(String str,String subStr)
    {
      String newVal=str.substring(0,str.indexOf(subStr));
      return Integer.valueOf(newVal);
     
    }
        
	@Override
    public void onClick(View v) 
    {
    	switch (v.getId())
    	{
    	case R.id.btnBack:  
    		onBackPressed();
    		break;
    		
    	case R.id.txtKidSel:
    		// The list dialog gets the labels and current index. On dismiss, mIsDirty tells
    		// whether a choice was made and mSelMonth holds the chosen index, a pattern the page
    		// count, paper and cover handlers repeat.
    		SelStartMonthDlg dlgKid = new SelStartMonthDlg(this, m_lstKids, m_nSelKid);
			dlgKid.title = "아이 선택";
			dlgKid.show();
			dlgKid.setOnDismissListener(new DialogInterface.OnDismissListener() {
				@Override
				public void onDismiss(DialogInterface dlg) {
					
					SelStartMonthDlg cdlg = (SelStartMonthDlg)dlg;
					// Dismissing without a choice leaves both the selection and the display
					// untouched.
					if(cdlg.mIsDirty == false)
						return;
					m_nSelKid = cdlg.mSelMonth;
					setViewOption();
				}
			});

    		break;

    	case R.id.txtPageNum:
    		SelStartMonthDlg dlgPageNum = new SelStartMonthDlg(this, m_lstPageCount, m_nSelPageCount);
			dlgPageNum.title = "페이지수 선택";
			dlgPageNum.show();
			dlgPageNum.setOnDismissListener(new DialogInterface.OnDismissListener() {
				@Override
				public void onDismiss(DialogInterface dlg) {
					
					SelStartMonthDlg cdlg = (SelStartMonthDlg)dlg;
					if(cdlg.mIsDirty == false)
						return;
					m_nSelPageCount = cdlg.mSelMonth;
					setViewOption();
				}
			});

    		break;

    	case R.id.txtPaper:
    		SelStartMonthDlg dlgPaper = new SelStartMonthDlg(this, m_lstPaperType, m_nSelPaperType);
			dlgPaper.title = "용지 선택";
			dlgPaper.show();
			dlgPaper.setOnDismissListener(new DialogInterface.OnDismissListener() {
				@Override
				public void onDismiss(DialogInterface dlg) {
					
					SelStartMonthDlg cdlg = (SelStartMonthDlg)dlg;
					if(cdlg.mIsDirty == false)
						return;
					m_nSelPaperType = cdlg.mSelMonth;
					setViewOption();
				}
			});
			
    		break;
    		
    	case R.id.txtProduct:
    		SelStartMonthDlg dlg = new SelStartMonthDlg(this, m_lstProduct, m_nSelProduct);
			dlg.title = "커버타입 선택";
			dlg.show();
			dlg.setOnDismissListener(new DialogInterface.OnDismissListener() {
				@Override
				public void onDismiss(DialogInterface dlg) {
					
					SelStartMonthDlg cdlg = (SelStartMonthDlg)dlg;
					if(cdlg.mIsDirty == false)
						return;
					m_nSelProduct = cdlg.mSelMonth;
					// Keeps the one-based product code in step, so the price and the next screens
					// use the new cover type.
					m_nProduct = m_nSelProduct + 1;
					setViewOption();
				}
			});
			
    		break;
    	case R.id.layoutStartDate:
    		// Seeds the picker with the current start date; Calendar months are zero-based like
    		// Time months, so start.month is passed as is.
    		Calendar c = Calendar.getInstance();
    		c.set(start.year, start.month, start.monthDay);
			DatePickerDialog startdlg = new DatePickerDialog(this, android.R.style.Theme_Holo_Light_Dialog_MinWidth, 
				new DatePickerDialog.OnDateSetListener() {
					@Override
					public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
						try {
							Time date = new Time();
							date.set(dayOfMonth, monthOfYear, year);
							// The pick is accepted only if strictly earlier than end; the same day
							// as end is rejected with the alert, and start keeps its value.
							if(date.before(end))
								start.set(date);
							else
							{
								new AlertDlg(KidsBookOptionSelectActivity.this, "시작일은 종료일보다 늦을수 없습니다.").show();
							}
							
							// Rebuilt from start whether or not the pick was accepted: month
							// shifted up by one and every field after the year zero-padded to two
							// digits.
							startdate = String.format("%d%02d%02d%02d%02d%02d",
									start.year, start.month+1, start.monthDay, start.hour, start.minute, start.second);
							
							setViewOption();
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				},
				c.get(Calendar.YEAR), 
				c.get(Calendar.MONTH), 
				c.get(Calendar.DATE));
			// Shows spinners only and clears the window background behind the dialog.
			startdlg.getDatePicker().setCalendarViewShown(false);
			startdlg.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
			startdlg.show();
    		
    		break;
    	case R.id.layoutEndDate:
    		c = Calendar.getInstance();
    		c.set(end.year, end.month, end.monthDay);
			DatePickerDialog enddlg = new DatePickerDialog(this, android.R.style.Theme_Holo_Light_Dialog_MinWidth, 
				new DatePickerDialog.OnDateSetListener() {
					@Override
					public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
						try {
							Time date = new Time();
							date.set(dayOfMonth, monthOfYear, year);
							
							// Unlike the start picker, a day equal to start is accepted here; only
							// a strictly earlier day is rejected.
							if(date.before(start))
							{
								new AlertDlg(KidsBookOptionSelectActivity.this, "종료일은 시작일보다 앞설수 없습니다.").show();
							}
							else
								end.set(date);
							
							// Same 14-digit format as startdate, rebuilt even when the pick was
							// rejected.
							enddate = String.format("%d%02d%02d%02d%02d%02d",
									end.year, end.month+1, end.monthDay, end.hour, end.minute, end.second);
							setViewOption();
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				},
				c.get(Calendar.YEAR), 
				c.get(Calendar.MONTH), 
				c.get(Calendar.DATE));
			enddlg.getDatePicker().setCalendarViewShown(false);
			enddlg.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
			enddlg.show();
    		
    		break;
    	case R.id.btnMake:
    		MakeKidsBook(); 
    		break;
    	}
    }
      
	
	public void MakeKidsBook()
	{
		KidsBookInfo curKidsInfo = new KidsBookInfo();
		curKidsInfo.m_nProductType = m_nProduct;
		// Index 0 means 24 pages; any other index means 48.
		curKidsInfo.m_nPageCnt = (m_nSelPageCount == 0) ? 24 : 48;
		curKidsInfo.m_nPaper = m_nSelPaperType;
		curKidsInfo.m_nSelKid = m_nSelKid;
		curKidsInfo.m_sStartDate = startdate;
		curKidsInfo.m_sEndDate = enddate;
		curKidsInfo.m_Design = m_DesignInfo;
		curKidsInfo.m_sDesign_BookContent = m_DesignInfo.book_content;
		
		curKidsInfo.m_sMaker = mKidsInfo.mParentName; 
		// Uses the same index as the kids dialog, so the writer is the child shown on screen.
		curKidsInfo.m_sWriter = mKidsInfo.mChildList.get(m_nSelKid).mChildName; 

		Intent intent = new Intent(this, KidsBookPhotoSelectActivity.class);
		intent.putExtra("KidsBook", curKidsInfo);		
		intent.putExtra("Think", m_bThink);
		intent.putExtra("Portfolio", m_bPortfolio);
		startActivity(intent);
		// Finishing takes this screen off the back stack, and the zero transition turns off the
		// switch animation.
		finish();
		overridePendingTransition(0,0);
	}
	
	@Override
	public void onBackPressed() {
		// Opens the design screen explicitly with the current product code instead of returning
		// through the back stack, then finishes.
		Intent intent = new Intent(this, KidsBookDesignSelectActivity.class);
		intent.putExtra("Product", m_nProduct);
		startActivity(intent);
		finish();
		overridePendingTransition(0,0);
	}
	
	/**
	 * Picasso transformation that scales an image to the display width minus a 10.0 margin
	 * converted by GlobalFunction.dip2px, keeping the aspect ratio.
	 */
	Transformation transformation = new Transformation() {

		@Override public Bitmap transform(Bitmap source) {
			int targetWidth = getWindowManager().getDefaultDisplay().getWidth()- GlobalFunction.dip2px(KidsBookOptionSelectActivity.this, 10.0F);

			// Height scales by the same ratio: a target width of 1000 on a 500x800 source gives a
			// height of 1600.
			int targetHeight = (int) ((float) targetWidth / source.getWidth() * source.getHeight());
			Bitmap result = Bitmap.createScaledBitmap(source, targetWidth, targetHeight, false);
			// createScaledBitmap can return the source itself, and Picasso expects the source to
			// be recycled only when a different bitmap is returned.
			if (result != source) {
				source.recycle();
			}
			return result;
		}

		// The key includes the display width, so a width change scales the images anew.
		@Override public String key() { return "transformation desiredWidth" + getWindowManager().getDefaultDisplay().getWidth(); }
	};	
}
