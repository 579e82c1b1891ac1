/*
 * Stores one calendar page's type, text, font, border, photos and year and month values in
 * serializable form, and gives each instance its own preview image file name.
 */
package fenralix.app.data;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.concurrent.atomic.AtomicInteger;

public class CalendarPage  implements Serializable, Cloneable{
	// The id the class had before sPreviewSeq, so calendars saved in the cart still read.
	private static final long serialVersionUID = -7550014984002636231L;
	public long mPageIdx = 0;
	public int mPageType = 0;
		
	public String mBackgroundFile = "";
	
	public boolean mHasBorder = false;
	
	public String m_strLeft = "";
	public String m_fontLeft = "nanumgothic";
	
	public ArrayList<PhotoBookFile> mPhotoList = new ArrayList<PhotoBookFile>();
	
	public int m_nBorderColorIdx = -1;
	
	public int mOriginIndex = -1;
	
	public String mPreviewFileName = "";
	
	/**
	 * Shared by all pages, so names still differ when two pages are created in the same
	 * millisecond.
	 */
	private static final AtomicInteger sPreviewSeq = new AtomicInteger();
	
	public int mCoverYear;
	public int mEpilogYear;
	public int mCurYear;
	public int mCurMonth;
	
	/**
	 * Builds names like "<millis>_0.png". Deserialized pages keep their saved name, because Java
	 * deserialization does not run this constructor.
	 */
	public CalendarPage() {
		mPreviewFileName = System.currentTimeMillis() + "_" + sPreviewSeq.getAndIncrement() + ".png";
	}
	
	/**
	 * The copy gets a fresh preview name and leaves page index, background and origin index at
	 * their defaults. mPhotoList is the same list object, so photo changes made through either
	 * page show in both.
	 */
	public CalendarPage clonePhotoBookPage()
	{
		CalendarPage retPage = new CalendarPage();
		retPage.mPageType = this.mPageType;
		
		retPage.m_strLeft = this.m_strLeft;
		retPage.m_fontLeft = this.m_fontLeft;
		
		retPage.mPhotoList = this.mPhotoList;
		
		retPage.mHasBorder = this.mHasBorder;
		retPage.m_nBorderColorIdx = this.m_nBorderColorIdx;
		
		retPage.mCoverYear = this.mCoverYear;
		retPage.mEpilogYear = this.mEpilogYear;
		retPage.mCurYear = this.mCurYear;
		retPage.mCurMonth = this.mCurMonth;

		return retPage;
	}
}
