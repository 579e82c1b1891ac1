/*
 * Holds the Serializable state of one output order: design, copy count, status, paper and product
 * type, plus the photos grouped per page. initOutput turns that state into working
 * OutputPageTemplate objects. When pages already exist it first clears photos whose files have
 * disappeared and rebuilds a template from each stored page. When no pages exist it creates
 * m_nPageCnt fresh pages and records clones of them.
 */
package fenralix.app.output;

import android.content.Context;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Vector;

import fenralix.app.dicabook.DesignInfo;
import fenralix.app.dicabook.DicaBookFile;

public class OutputInfo implements Serializable
{
	public String		m_sDesign_BookContent 	= "";
	public String		m_sBookSize				= "";
	public DesignInfo	m_Design				= new DesignInfo();
	public long			m_nCopy 				= 0;
	public int 			m_nStatus 				= -1;
	public int 			m_nBrightStatus;
	public int			m_nPaper;
	
	public Vector<DicaBookFile>				m_vtPhotoFiles 	= new Vector<DicaBookFile>();
	public ArrayList<ArrayList<DicaBookFile>> 	m_lstPhotoFiles = new ArrayList<ArrayList<DicaBookFile>>();
	public Vector<OutputPage> 				m_vtPageList 	= new Vector<OutputPage>();

	
	public long 	m_nBookNo = System.currentTimeMillis();
	public int 		m_nProductType = 1;
	public int		m_nPageCnt = 8;
	public int		m_nPhotoCnt = 0;
	public int		m_nPrice = 0;
 	public boolean  m_bPet = false;
 	
	public OutputInfo()
	{
		m_nCopy 	 		= 0;
		m_nStatus 			= -1;
		m_sDesign_BookContent	= "";
	}
	
	public Vector<OutputPageTemplate> initOutput(Context context, boolean exceptionSpace)
	{
		Vector<OutputPageTemplate> cloneList = new Vector<OutputPageTemplate>();
		if(m_vtPageList.size() > 0)
		{
			for(int i = 0; i < m_vtPageList.size(); i++)
			{
				for(int j = 0; j < m_vtPageList.get(i).mPhotoList.size(); j++)
				{
					// m_lstPhotoFiles must have the same page and slot layout as m_vtPageList,
					// because a missing file is cleared at the same indices in both.
					if(m_vtPageList.get(i).mPhotoList.get(j) == null || m_vtPageList.get(i).mPhotoList.get(j).isFileExist())
						continue;
					m_vtPageList.get(i).mPhotoList.set(j, null);
					m_lstPhotoFiles.get(i).set(j, null);
				}

				int pageNumber = i;
				// In pet mode templates are numbered by even page numbers, e.g. stored page 3
				// becomes template page 6.
				if(m_bPet)
					pageNumber = i*2;
				OutputPageTemplate t = new OutputPageTemplate(context, m_vtPageList.get(i), m_nProductType, m_Design, exceptionSpace, pageNumber);
				
				// On a size mismatch every stored photo is appended after whatever the template
				// already holds; nothing is replaced.
				if(t.mPhotoList.size() != m_lstPhotoFiles.get(i).size())
				{
					for(int j = 0; j < m_lstPhotoFiles.get(i).size(); j++)
					{
						t.mPhotoList.add(m_lstPhotoFiles.get(i).get(j));
					}
				}
				cloneList.add(t);
			}
		}
		else
		{
			// The photo count is rebuilt as the sum of image frames over all fresh pages, e.g. 8
			// pages of 2 frames give 16.
			m_nPhotoCnt = 0;
			for(int i = 0; i < m_nPageCnt; i++)
			{
				int pageNumber = i;
				if(m_bPet)
					pageNumber = i*2;
				OutputPageTemplate t = new OutputPageTemplate(context, pageNumber, m_nProductType, m_Design, true);
				m_nPhotoCnt += t.mListImageFrame.size();
				cloneList.add(t);
				m_vtPageList.add(t.clonePage());
			}
		}
		return cloneList;
	}

}
