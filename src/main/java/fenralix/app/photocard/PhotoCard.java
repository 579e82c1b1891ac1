/*
 * Holds one photo card order and turns it into editable page templates. The constructor seeds
 * m_nBookNo from the current time in milliseconds and starts with no pages. initPhotoCard then
 * does one of two things: it builds pages from the design XML names in m_DesignList, or, once
 * pages exist, it rebuilds templates from those pages.
 */
package fenralix.app.photocard;

import android.content.Context;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Vector;

import fenralix.app.dicabook.DicaBookFile;

public class PhotoCard implements Serializable {
	public Vector<DicaBookFile> m_vtPhotoFiles;
	public int m_nPrice;
	public int m_nStatus;
	
	public long m_nCopy;
	
	public int m_nPageCnt;
	public int m_nPhotoCnt;
	
	public long m_nBookNo;
	public int m_nPaper;
	
	public Vector<PhotoCardPage> m_vtPageList;
	
	public ArrayList<String> m_DesignList = new ArrayList<String>();
	public PhotoCard(){
		m_vtPhotoFiles = new Vector<DicaBookFile>();
		m_vtPageList = new Vector<PhotoCardPage>();
		m_nBookNo = System.currentTimeMillis();
		m_nCopy = 0;
		m_nPageCnt = 0;
		m_nPhotoCnt = 0;
		m_nPrice = 0;
		m_nStatus = -1;
	}
	/**
	 * The mode depends on whether m_vtPageList is empty, so a second call rebuilds templates from
	 * the stored pages instead of adding more pages.
	 */
	public Vector<PhotoCardPageTemplate> initPhotoCard(Context context) {
		Vector<PhotoCardPageTemplate> vtPageTemplate = new Vector<PhotoCardPageTemplate>();
		
		if (m_vtPageList.size() > 0)
		{
			for (int i = 0; i < m_vtPageList.size(); i++) {
				
				for (int j = 0; j < m_vtPageList.get(i).mPhotoList.size(); j++) {
					// A photo whose file has gone missing is set to null rather than removed, so
					// every other photo keeps its slot position on the page.
					if (m_vtPageList.get(i).mPhotoList.get(j) != null)
					{
						if (m_vtPageList.get(i).mPhotoList.get(j).isFileExist() == false)
						{
							m_vtPageList.get(i).mPhotoList.set(j, null);
						}
					}
				}
				PhotoCardPageTemplate templateDetail = new PhotoCardPageTemplate(context, m_vtPageList.get(i), i);
				vtPageTemplate.add(templateDetail);
			}
		}
		else
		{
			m_nPhotoCnt = 0;
			for (int i = 0; i < m_DesignList.size(); i++) {
				PhotoCardPageTemplate templateDetail = new PhotoCardPageTemplate(context, m_DesignList.get(i));
				// For example, two designs with one image frame each leave m_nPhotoCnt at 2.
				m_nPhotoCnt += templateDetail.mListImageFrame.size();
				vtPageTemplate.add(templateDetail);
				m_vtPageList.add(templateDetail.clonePage());
			}
		}
		return vtPageTemplate;
	}
}
