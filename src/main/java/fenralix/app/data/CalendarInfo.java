/*
 * Holds a photo calendar's settings and saved pages, and builds the display templates for them.
 * initCalendar takes one of two paths. If m_vtPageList has entries, it rebuilds one
 * CalPageTemplate for each saved CalendarPage. If the list is empty, it lays out a new calendar
 * from m_vtPhotoFiles and appends a copy of each new template to m_vtPageList, so the next call
 * takes the rebuild path.
 */
package fenralix.app.data;

import android.content.Context;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Vector;

public class CalendarInfo implements Serializable{

	private static final long serialVersionUID = 1L;

	public String		m_sThemeName = "sd_app_animal";
	public String		m_sFontPath = "nanumgothic";
	public String		m_strName;
	public Vector<PhotoBookFile> m_vtPhotoFiles = new Vector<PhotoBookFile>();
	public Vector<CalendarPage> m_vtPageList = new Vector<CalendarPage>();
	
	public int		m_nCoverYear = 2018;
	public int		m_nEpilogYear = 2018;
	public int		m_nStartYear = 2017;
	public int		m_nStartMonth = 10;
	
	/**
	 * Defaults to the creation time in milliseconds.
	 */
	public long		m_nBookNo = System.currentTimeMillis();
	public String	m_sPhotoBookContent;
	public int		m_nCoverType = 2;
	
	public long		m_nCopy;
	public int		m_nPhotoCnt = 0;
	public int		m_nPhotoOrder = 0;
	public int		m_nCoverPhotoIdx = 0;
	public String	m_sPhotoBookTitle = "";
	public int		m_nStatus = -1;
		
	/**
	 * Overrides the start year and month initializers, so a new calendar starts in January of the
	 * current year.
	 */
	public CalendarInfo()
	{
		Calendar cal = Calendar.getInstance();
		m_nStartYear = cal.get(Calendar.YEAR);
		m_nStartMonth = 1;
	}
	
	public Vector<CalPageTemplate> initCalendar(Context context)
	{
		Vector<CalPageTemplate> vtTmpPageList = new Vector<CalPageTemplate>();
		int nPhotoIdx = 0;
		
		if(m_vtPageList.size() > 0)
		{
			// 저장된 페이지로 템플릿 재생성
			for(int i = 0; i < m_vtPageList.size(); i++)
			{
				CalPageTemplate tmpPage = new CalPageTemplate(context, m_vtPageList.get(i), m_nCoverType, m_sThemeName);
				vtTmpPageList.add(tmpPage);
			}
		}
		else 
		{
			// 표지(1), 월별 좌(8)/우(9) 페이지, 에필로그(3) 순으로 생성
			CalPageTemplate tmp = new CalPageTemplate(context, 1, m_nCoverType, m_sThemeName, m_nCoverYear, m_nEpilogYear);
			// The cover takes photo index 0, so m_vtPhotoFiles must not be empty.
			tmp.mPhotoList.add(m_vtPhotoFiles.get(nPhotoIdx));
			vtTmpPageList.add(tmp);
			m_vtPageList.add(tmp.clonePhotoBookPage());
			int nYear = m_nStartYear;
			int nMonth = m_nStartMonth;
			// Each pass adds a photo page and a calendar page for one month and uses one photo,
			// because the calendar page gets none. The loop stops once photo index 15 is used, so
			// it always makes 15 months and needs at least 16 photos, or Vector.get throws.
			// Starting in January of year Y, it covers all of Y and then January to March of Y+1,
			// for 32 pages with the cover and epilog.
			do {
				CalPageTemplate tmpMonth = new CalPageTemplate(context, 8, true, m_sThemeName, m_nCoverType, nYear, nMonth);
				tmpMonth.mPhotoList.add(m_vtPhotoFiles.get(++nPhotoIdx));
				vtTmpPageList.add(tmpMonth);
				m_vtPageList.add(tmpMonth.clonePhotoBookPage());
				
				CalPageTemplate tmpCal = new CalPageTemplate(context, 9, true, m_sThemeName, m_nCoverType, nYear, nMonth);
				vtTmpPageList.add(tmpCal);
				m_vtPageList.add(tmpCal.clonePhotoBookPage());
				
				++nMonth;
				// Rolls December over to January of the next year.
				if(nMonth == 13)
				{
					nYear ++;
					nMonth = 1;
				} 
			}while(nPhotoIdx != 15);
		
			CalPageTemplate tmpEpilog = new CalPageTemplate(context, 3, m_nCoverType, m_sThemeName, m_nCoverYear, m_nEpilogYear);
			vtTmpPageList.add(tmpEpilog);
			m_vtPageList.add(tmpEpilog.clonePhotoBookPage());
		}		

		return vtTmpPageList;
	}
}
