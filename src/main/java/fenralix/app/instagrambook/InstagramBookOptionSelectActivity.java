/*
 * Lets the user pick a start date, an end date and whether comments are included, then passes them
 * on to the Instagram book photo selection step. onCreate builds the year, month and day label
 * lists. Each date picker writes an index into one of the six m_nSel fields and then calls
 * setViewDate, which draws the labels and clears any end values that fall before the start. The
 * month and end-year lists are rebuilt each time a picker opens, so an index only has meaning
 * against the list current at that moment, and the end pickers re-map the earlier choice by its
 * label. btnMake turns the indices into dates and goes either to Instagram login first, continuing
 * in onActivityResult, or straight to photo selection.
 */
package fenralix.app.instagrambook;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.format.Time;
import android.view.View;
import android.widget.TextView;

import java.util.Arrays;

import fenralix.app.BaseActivity;
import fenralix.app.R;
import fenralix.app.data.PhotoImageContents;
import fenralix.app.dialog.AlertDlg;
import fenralix.app.instagram.InstagramLoginActivity;
import fenralix.app.utils.GlobalFunction;

public class InstagramBookOptionSelectActivity extends BaseActivity implements View.OnClickListener{
	
	/**
	 * Used as the request code when login is started; onActivityResult matches it before
	 * continuing to photo selection.
	 */
	public static int RESULT_CODE_FOR_SNS_INSTAGRAM = 10;
	
	/**
	 * Item lists the pickers currently show. The end lists stay null until their picker first
	 * opens, and they are only indexed when the matching selection is not -1.
	 */
	private String[] m_lstStartYear;
	private String[] m_lstStartMonth;
	private String[] m_lstStartDay;	
	private String[] m_lstEndYear;
	private String[] m_lstEndMonth;
	private String[] m_lstEndDay;
	private String[] m_lstComment;
	/**
	 * Indices into the matching m_lst arrays, with -1 meaning nothing is chosen; an index is only
	 * valid against the list it was picked from.
	 */
	private int m_nSelStartYear = -1;
	private int m_nSelStartMonth = -1;
	private int m_nSelStartDay = -1;
	private int m_nSelEndYear = -1;
	private int m_nSelEndMonth = -1;
	private int m_nSelEndDay = -1;
	
	/**
	 * Set in yyyy.MM.dd form by btnMake and read again in onActivityResult once login returns.
	 */
	public String startdate = "";
	public String enddate = "";
	Time today;

	/**
	 * True for the first comment option, which includes comments.
	 */
	private boolean m_bSelComment = true;

	
	InstagramBookThemeInfo themeInfo;
	InstagramConfigXMLInfo configInfo;
	/**
	 * Cover extra from the launching intent, default 1, passed on forward and back without change.
	 */
	int m_nCover;
	
	String[] Year;
	/**
	 * Full month list, used whenever no narrowing by the start date or today applies.
	 */
	String[] Month = new String[]{
			"1월",
			"2월",
			"3월",
			"4월",
			"5월",
			"6월",
			"7월",
			"8월",
			"9월",
			"10월",
			"11월",
			"12월"
	};
	String[] Day;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);		
		setContentView(R.layout.instagrambook_option_select);
		
		Intent i = getIntent();
		m_nCover = i.getIntExtra("Cover", 1);
		themeInfo = (InstagramBookThemeInfo) getIntent().getSerializableExtra("themeInfo");
		configInfo = (InstagramConfigXMLInfo) getIntent().getSerializableExtra("configInfo");
		
		// Price of one sheet, that is two pages, shown as a label.
		int price = GlobalFunction.getInstagramBookPagePrice(InstagramBookOptionSelectActivity.this, 1);
		((TextView) findViewById(R.id.txtPagePrice)).setText("1장(2Page)당 " + price + "원");
		
		findViewById(R.id.txtStartYear).setOnClickListener(this);
		findViewById(R.id.txtStartMonth).setOnClickListener(this);
		findViewById(R.id.txtStartDay).setOnClickListener(this);
		findViewById(R.id.txtEndYear).setOnClickListener(this);
		findViewById(R.id.txtEndMonth).setOnClickListener(this);
		findViewById(R.id.txtEndDay).setOnClickListener(this);
		findViewById(R.id.txtCommentOption).setOnClickListener(this);
		findViewById(R.id.btnMake).setOnClickListener(this);
		findViewById(R.id.btnBack).setOnClickListener(this);
		findViewById(R.id.btnNext).setOnClickListener(this);
		
		today = new Time();
		today.setToNow();
        // One label per year from 2012 through the current year, so the length is the current year
        // minus 2011 and i2-2012 runs from 0 to length-1.
        Year = new String[today.year-2011];
        for (int i2 = 2012; i2 <= today.year; i2++) {
        	Year[i2-2012] = String.valueOf(i2) + "년";
		}
        
        m_lstStartYear = Year;
        m_lstStartMonth = Month;
        
        // Always 31 day labels whatever the month; no picker narrows this list.
        Day = new String[31];
        for (int i2 = 1; i2 <= 31; i2++) {
        	Day[i2-1] = String.valueOf(i2) + "일";
		}
        
        m_lstStartDay = Day;
        		
		
		m_lstComment = new String[] {"댓글 포함", "댓글 포함 안함"};
				
		// Nothing is selected yet, so every field shows its placeholder.
		setViewDate();
	}
	
	void setViewDate()
	{
		// Unselected fields count as 0, so with no start year any end year passes the check below,
		// and with no start month any end month passes.
		int m_nSelStartYearNum = 0;
		int m_nSelEndYearNum = 0;
		int m_nSelStartMonthNum = 0;
		int m_nSelEndMonthNum = 0;
		if (m_nSelStartYear != -1) {
			m_nSelStartYearNum = getNum(m_lstStartYear[m_nSelStartYear], "년");
		}
		if ( m_nSelEndYear != -1) {
			m_nSelEndYearNum = getNum(m_lstEndYear[m_nSelEndYear], "년");
		}
		
		if (m_nSelStartMonth != -1) {
			m_nSelStartMonthNum = getNum(m_lstStartMonth[m_nSelStartMonth], "월");
		}
		if ( m_nSelEndMonth != -1) {
			m_nSelEndMonthNum = getNum(m_lstEndMonth[m_nSelEndMonth], "월");
		}
		
		if (m_nSelStartYear != -1) {
			((TextView) findViewById(R.id.txtStartYear)).setText(m_lstStartYear[m_nSelStartYear]);
		} else {
			((TextView) findViewById(R.id.txtStartYear)).setText("년도");
		}
		if (m_nSelStartMonth != -1) {
			((TextView) findViewById(R.id.txtStartMonth)).setText(m_lstStartMonth[m_nSelStartMonth]);
		} else {
			((TextView) findViewById(R.id.txtStartMonth)).setText("월");
		}
		if (m_nSelStartDay != -1) {
			((TextView) findViewById(R.id.txtStartDay)).setText(m_lstStartDay[m_nSelStartDay]);
		} else {
			((TextView) findViewById(R.id.txtStartDay)).setText("일");
		}
		// An end year before the start year clears the whole end date. Setting m_nSelEndMonth to
		// -1 also keeps the month check below from running on a stale month.
		if (m_nSelEndYear != -1 && m_nSelEndYearNum >= m_nSelStartYearNum) {
			((TextView) findViewById(R.id.txtEndYear)).setText(m_lstEndYear[m_nSelEndYear]);
		} else if(m_nSelEndYear != -1 && m_nSelEndYearNum < m_nSelStartYearNum) {
			((TextView) findViewById(R.id.txtEndYear)).setText("년도");
			m_nSelEndYear = -1;
			((TextView) findViewById(R.id.txtEndMonth)).setText("월");
			m_nSelEndMonth = -1;
			((TextView) findViewById(R.id.txtEndDay)).setText("일");
			m_nSelEndDay = -1;
		}
		
		// Within the same year, an end month before the start month clears the end month and day;
		// for example start 5월 and end 3월 reset both to placeholders.
		if (m_nSelEndMonth != -1 && ((m_nSelEndYearNum != m_nSelStartYearNum) || (m_nSelEndYearNum == m_nSelStartYearNum && m_nSelEndMonthNum >= m_nSelStartMonthNum)) ) {
			((TextView) findViewById(R.id.txtEndMonth)).setText(m_lstEndMonth[m_nSelEndMonth]);
		} else if (m_nSelEndMonth != -1 && (m_nSelEndYearNum == m_nSelStartYearNum && m_nSelEndMonthNum < m_nSelStartMonthNum)){
			((TextView) findViewById(R.id.txtEndMonth)).setText("월");
			m_nSelEndMonth = -1;
			((TextView) findViewById(R.id.txtEndDay)).setText("일");
			m_nSelEndDay = -1;
		} 
		if (m_nSelEndDay != -1) {
			((TextView) findViewById(R.id.txtEndDay)).setText(m_lstEndDay[m_nSelEndDay]);
		} else {
			((TextView) findViewById(R.id.txtEndDay)).setText("일");
		}
		
		if (m_bSelComment) {
			((TextView) findViewById(R.id.txtCommentOption)).setText("댓글 포함");
		} else {
			((TextView) findViewById(R.id.txtCommentOption)).setText("댓글 포함 안함");
		}
		
	}
	
	@Override
	public void onClick(View v) {
		
		// Read on every click but used only by btnMake, for the stored Instagram session.
		SharedPreferences preference = getSharedPreferences("fenralix_photo",
				MODE_PRIVATE);
		
		switch(v.getId())
		{
		case R.id.txtStartYear:
		{
			AlertDialog.Builder db1 = new AlertDialog.Builder(InstagramBookOptionSelectActivity.this, AlertDialog.THEME_HOLO_LIGHT);
			db1.setTitle("년도 선택");
			db1.setItems(m_lstStartYear, new DialogInterface.OnClickListener() {
			   @Override  public void onClick(DialogInterface dialog, int id) {
			     // Month and day jump to index 0, which is 1월 and 1일 in every start list, so once
			     // a start year is set the start month is never -1.
			     m_nSelStartYear = id;
			     m_nSelStartMonth = 0;
			     m_nSelStartDay = 0;
			 	setViewDate();
			   }
			} );

			AlertDialog alert = db1.create();  
			alert.show();
			break;
		}
		case R.id.txtStartMonth:
		{
			// For the current year only months up to now are offered. Time.month is 0-based, so
			// with a current month index of 4 (May) the list has 5 entries, 1월 to 5월.
			if (m_nSelStartYear != -1 &&getNum(m_lstStartYear[m_nSelStartYear], "년") == today.year) {
				String[] strings = new String[today.month+1];
		        for (int i = 0; i < today.month+1; i++) {
		        	strings[i] = String.valueOf(i+1) + "월";
				}
		        
		        m_lstStartMonth = strings;
			} else {
				m_lstStartMonth = Month;
			}
			AlertDialog.Builder db1 = new AlertDialog.Builder(InstagramBookOptionSelectActivity.this, AlertDialog.THEME_HOLO_LIGHT);
			db1.setTitle("월 선택");
			db1.setItems(m_lstStartMonth, new DialogInterface.OnClickListener() {
			   @Override  public void onClick(DialogInterface dialog, int id) {
			     m_nSelStartMonth = id;
			 	setViewDate();

			   }
			} );

			AlertDialog alert = db1.create();  
			alert.show();
			break;
		}
		case R.id.txtStartDay:
		{
			AlertDialog.Builder db1 = new AlertDialog.Builder(InstagramBookOptionSelectActivity.this, AlertDialog.THEME_HOLO_LIGHT);
			db1.setTitle("날짜 선택");
			// All 31 days are offered whatever start month is chosen.
			db1.setItems(m_lstStartDay, new DialogInterface.OnClickListener() {
			   @Override  public void onClick(DialogInterface dialog, int id) {
			     m_nSelStartDay = id;
			 	setViewDate();

			   }
			} );

			AlertDialog alert = db1.create();  
			alert.show();
			break;
		}
		case R.id.txtEndYear:
		{
			// The current choice is kept as a label because the list is rebuilt below and the old
			// index may point at a different year.
			String selEndYear = m_nSelEndYear != -1 ? m_lstEndYear[m_nSelEndYear] : null;
			if (m_nSelStartYear != -1) {
				// Years run from the start year through the current year; a start year two years
				// back gives 3 entries.
				String[] strings = new String[today.year-getNum(m_lstStartYear[m_nSelStartYear], "년")+1];
		        for (int i = 0; i < today.year - getNum(m_lstStartYear[m_nSelStartYear], "년")+1; i++) {
		        	strings[i] = String.valueOf(getNum(m_lstStartYear[m_nSelStartYear], "년")+i) + "년";
				}
		        
		        m_lstEndYear = strings;
			} else {
				m_lstEndYear = Year;
			}
			// indexOf gives -1 when the old end year is not in the new list, and it then shows as
			// unselected.
			m_nSelEndYear = selEndYear == null ? -1 : Arrays.asList(m_lstEndYear).indexOf(selEndYear);
			AlertDialog.Builder db1 = new AlertDialog.Builder(InstagramBookOptionSelectActivity.this, AlertDialog.THEME_HOLO_LIGHT);
			db1.setTitle("년도 선택");
			db1.setItems(m_lstEndYear, new DialogInterface.OnClickListener() {
			   @Override  public void onClick(DialogInterface dialog, int id) {
			     m_nSelEndYear = id;
			     // The end month and day are cleared, so the block below always fills them with
			     // the last month in the list and that month's last day.
			     m_nSelEndMonth = -1;
			     m_nSelEndDay = -1;
			     
			     // The end-month list is narrowed so it stays between the start month and the
			     // current month.
			     if (m_nSelStartYear != -1 &&
			    		 m_nSelEndYear != -1) {
			    		 // Same past year for start and end: the months run from the start month
			    		 // to December, 13 minus the start month entries, so a start of 3월 gives
			    		 // 10 entries, 3월 to 12월. m_nSelStartMonth is at least 0 here because
			    		 // choosing a start year sets it.
			    		 if (m_lstStartYear[m_nSelStartYear].equals(m_lstEndYear[m_nSelEndYear]) && getNum(m_lstStartYear[m_nSelStartYear], "년") != today.year) {
			    			String[] strings = new String[13 - getNum(m_lstStartMonth[m_nSelStartMonth], "월")];
					        for (int i = 0; i < 13 - getNum(m_lstStartMonth[m_nSelStartMonth], "월"); i++) {
					        	strings[i] = String.valueOf(getNum(m_lstStartMonth[m_nSelStartMonth], "월")+i) + "월";
							}
					        
					        m_lstEndMonth = strings;
			    		} else if(getNum(m_lstStartYear[m_nSelStartYear], "년") == today.year) {
			    			String[] strings;
			    			if(m_nSelStartMonth != -1) {
			    				strings = new String[today.month + 1 + 1 - getNum(m_lstStartMonth[m_nSelStartMonth], "월")];
			    			} else {
			    				strings = new String[today.month + 1];
			    			}
					        for (int i = 0; i < strings.length; i++) {
					        	if (m_nSelStartMonth != -1) {
					        		strings[i] = String.valueOf(getNum(m_lstStartMonth[m_nSelStartMonth], "월")+i) + "월";
					        	} else {
					        		strings[i] = String.valueOf(i+1) + "월";
					        	}
							}
					        
					        m_lstEndMonth = strings;
			    		} else if(getNum(m_lstEndYear[m_nSelEndYear], "년") == today.year) {
			    			
			    			String[] strings = new String[today.month + 1];
					        for (int i = 0; i < today.month + 1; i++) {
					        	strings[i] = String.valueOf(i+1) + "월";
							}
					        
					        m_lstEndMonth = strings;
			    		} else {
			    			m_lstEndMonth = Month;
			    		}
			     } else if(getNum(m_lstEndYear[m_nSelEndYear], "년") == today.year) {
			    			String[] strings = new String[today.month + 1];
					        for (int i = 0; i < today.month + 1; i++) {
					        	strings[i] = String.valueOf(i+1) + "월";
							}
					        
					        m_lstEndMonth = strings;
			    	} else {
			    		m_lstEndMonth =  Month;
			    	}
			     
			     // The end-day list is always the full 31 days.
			     m_lstEndDay = Day;
			     
			     if (m_nSelEndMonth != -1) {
					if (m_nSelEndDay == -1) {
						m_nSelEndDay = m_lstEndDay.length - 1;
					}	
				} else {
					// For a past end year with the full month list this picks index 11, 12월.
					// getLastDay(year, 12) returns 31, and subtracting 1 turns that into index 30,
					// 31일; a February end month in a non-leap year gives index 27.
					m_nSelEndMonth = m_lstEndMonth.length - 1;
					m_nSelEndDay = getLastDay(getNum(m_lstEndYear[m_nSelEndYear], "년"), getNum(m_lstEndMonth[m_nSelEndMonth], "월")) - 1;
				}
			 	setViewDate();

			   }
			} );

			AlertDialog alert = db1.create();  
			alert.show();
			break;
		}
		case R.id.txtEndMonth:
		{
			// Same label re-mapping as the end-year picker, since the month list is rebuilt below.
			String selEndMonth = m_nSelEndMonth != -1 ? m_lstEndMonth[m_nSelEndMonth] : null;
			// These branches mirror the end-year callback, but each also needs an end year chosen;
			// otherwise the full month list is offered.
			if (m_nSelStartYear != -1 && m_nSelEndYear != -1 &&
					m_lstStartYear[m_nSelStartYear].equals(m_lstEndYear[m_nSelEndYear]) &&
					getNum(m_lstStartYear[m_nSelStartYear], "년") != today.year) {
				String[] strings = new String[13 - getNum(m_lstStartMonth[m_nSelStartMonth], "월")];
		        for (int i = 0; i < 13 - getNum(m_lstStartMonth[m_nSelStartMonth], "월"); i++) {
		        	strings[i] = String.valueOf(getNum(m_lstStartMonth[m_nSelStartMonth], "월")+i) + "월";
				}
		        
		        m_lstEndMonth = strings;
			}  else if (m_nSelStartYear != -1 && m_nSelEndYear != -1 && getNum(m_lstStartYear[m_nSelStartYear], "년") == today.year) {
				String[] strings;
				if(m_nSelStartMonth != -1) {
					strings = new String[today.month+1+1 - getNum(m_lstStartMonth[m_nSelStartMonth], "월")];
				} else {
					strings = new String[today.month+1];
				}
		        for (int i = 0; i < strings.length; i++) {
		        	if (m_nSelStartMonth != -1) {
		        		strings[i] = String.valueOf(getNum(m_lstStartMonth[m_nSelStartMonth], "월")+i) + "월";
		        	} else {
		        		strings[i] = String.valueOf(i+1) + "월";
		        	}
				}
		        
		        m_lstEndMonth = strings;
			}  else if (m_nSelStartYear != -1 && m_nSelEndYear != -1 && getNum(m_lstEndYear[m_nSelEndYear], "년") == today.year) {
				String[] strings = new String[today.month+1];
		        for (int i = 0; i < today.month+1; i++) {
		        	strings[i] = String.valueOf(i+1) + "월";
				}
		        
		        m_lstEndMonth = strings;
			} else {
				m_lstEndMonth = Month;
			}
			// A month chosen earlier that falls outside the new range becomes -1 and shows as
			// unselected.
			m_nSelEndMonth = selEndMonth == null ? -1 : Arrays.asList(m_lstEndMonth).indexOf(selEndMonth);
			AlertDialog.Builder db1 = new AlertDialog.Builder(InstagramBookOptionSelectActivity.this, AlertDialog.THEME_HOLO_LIGHT);
			db1.setTitle("월 선택");
			db1.setItems(m_lstEndMonth, new DialogInterface.OnClickListener() {
			   @Override  public void onClick(DialogInterface dialog, int id) {
			     m_nSelEndMonth = id;
			 	setViewDate();

			   }
			} );

			AlertDialog alert = db1.create();  
			alert.show();
			break;
		}
		case R.id.txtEndDay:
		{
			// The end-day list is always the full 31 days.
			m_lstEndDay = Day;
			AlertDialog.Builder db1 = new AlertDialog.Builder(InstagramBookOptionSelectActivity.this, AlertDialog.THEME_HOLO_LIGHT);
			db1.setTitle("날짜 선택");
			db1.setItems(m_lstEndDay, new DialogInterface.OnClickListener() {
			   @Override  public void onClick(DialogInterface dialog, int id) {
			     m_nSelEndDay = id;
			 	setViewDate();

			   }
			} );

			AlertDialog alert = db1.create();  
			alert.show();
			break;
		}
		case R.id.txtCommentOption:
		{
			AlertDialog.Builder db1 = new AlertDialog.Builder(InstagramBookOptionSelectActivity.this, AlertDialog.THEME_HOLO_LIGHT);
			db1.setTitle("댓글 옵션");
			db1.setItems(m_lstComment, new DialogInterface.OnClickListener() {
			   @Override  public void onClick(DialogInterface dialog, int id) {
			     // Index 0 of m_lstComment is the option that includes comments.
			     m_bSelComment = id == 0;
			 	setViewDate();

			   }
			} );

			AlertDialog alert = db1.create();  
			alert.show();
			break;
		}
		case R.id.btnMake:
		{
			// The range checks run first, so an end date before the start is cleared and then
			// rejected below as incomplete.
			setViewDate();
			// All six date parts must be chosen before any date string is built.
			if( m_nSelStartYear == -1 || m_nSelStartMonth == -1 || m_nSelStartDay == -1 ||
				m_nSelEndYear == -1  || m_nSelEndMonth == -1 || m_nSelEndDay == -1 ) {
				AlertDlg dialog = new AlertDlg(InstagramBookOptionSelectActivity.this, "선택한 기간을 확인해 주세요.");
				dialog.show();
				break;
			}
			// Labels become zero-padded numbers; for example 3월 and 7일 give year.03.07.
			startdate = String.format("%d.%02d.%02d", getNum(m_lstStartYear[m_nSelStartYear], "년"), getNum(m_lstStartMonth[m_nSelStartMonth], "월"),  getNum(m_lstStartDay[m_nSelStartDay], "일"));
			enddate = String.format("%d.%02d.%02d", getNum(m_lstEndYear[m_nSelEndYear], "년"), getNum(m_lstEndMonth[m_nSelEndMonth], "월"),  getNum(m_lstEndDay[m_nSelEndDay], "일"));

			// When element 4 of PhotoImageContents.SNS has an Image_count of 0, the user goes
			// through InstagramLoginActivity first. The dates travel with that intent and also
			// stay in the fields for onActivityResult.
			if (PhotoImageContents.SNS.elementAt(4).Image_count == 0) {
		    	Intent intent = new Intent(InstagramBookOptionSelectActivity.this, InstagramLoginActivity.class);
		    	intent.putExtra("BookMake", true);
		    	intent.putExtra("StartDate", startdate);
		    	intent.putExtra("EndDate", enddate);
		    	// A RESULT_OK answer with this request code is picked up in onActivityResult.
		    	startActivityForResult(intent, RESULT_CODE_FOR_SNS_INSTAGRAM);
                overridePendingTransition(0, 0);
			} else {
				Intent intent = new Intent(this, InstagramBookPhotoSelectActivity.class);
	            intent.putExtra("StartDate", startdate);
	            intent.putExtra("EndDate", enddate);
	            intent.putExtra("themeInfo", themeInfo);
	            intent.putExtra("configInfo", configInfo);
	            intent.putExtra("comment", m_bSelComment);
	            intent.putExtra("Cover", m_nCover);
	            // The session saved in preferences, or an empty string when none is stored.
	            intent.putExtra("session", preference.getString("account_instagram_session", ""));
	            startActivity(intent);
				// finish removes this screen from the back stack once photo selection starts.
				finish();
	            overridePendingTransition(0, 0);
			}
			
			break;
		}
		
		case R.id.btnBack:
			onBackPressed();
			break;
			
		case R.id.btnNext:
			break;
		}
	}
	
	 @Override
	    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
			super.onActivityResult(requestCode, resultCode, intent);
			// Only a successful login continues; any other result leaves the user on this screen.
			if ( resultCode == RESULT_OK ) {
	            if (requestCode == RESULT_CODE_FOR_SNS_INSTAGRAM) {
	    			Intent intent11 = new Intent(InstagramBookOptionSelectActivity.this, InstagramBookPhotoSelectActivity.class);
	            	intent11.putExtra("StartDate", startdate);
	            	intent11.putExtra("EndDate", enddate);
	            	intent11.putExtra("themeInfo", themeInfo);
	                intent11.putExtra("configInfo", configInfo);
	            	intent11.putExtra("comment", m_bSelComment);
	            	intent11.putExtra("Cover", m_nCover);
	            	// Unlike the direct path in btnMake, the session here comes from the login
	            	// result rather than from preferences.
	            	intent11.putExtra("session", intent.getStringExtra("session"));
	            	startActivity(intent11);
					finish();
				    overridePendingTransition(0,0);
	            }
			}
	    }
	 
	 // Parses the leading number of a label such as "2015년" up to the given suffix
	 int getNum(String mode, String str)
	 {
		 // A label without the suffix makes indexOf return -1 and substring throw; every list
		 // built here carries its suffix.
		 return Integer.valueOf(mode.substring(0, mode.indexOf(str)));
	 }
	 
	 private int getLastDay(int year, int month)
	 {
		 Time t = new Time();
		 // Time months are 0-based, hence month - 1; day 1 just fixes a valid date in that month
		 // so its length can be read.
		 t.set(1, month - 1, year);
		 return t.getActualMaximum(Time.MONTH_DAY);
	 }
	 
	 @Override
		public void onBackPressed() {
		 // super finishes this activity; the theme screen is then started explicitly with the same
		 // cover value.
		 super.onBackPressed();
         Intent intent = new Intent(InstagramBookOptionSelectActivity.this, InstagramBookThemeMainActivity.class);
         intent.putExtra("Cover", m_nCover);
         startActivity(intent);
         finish();
		}
}
