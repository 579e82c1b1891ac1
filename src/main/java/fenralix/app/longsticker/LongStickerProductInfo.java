/*
 * Holds a sticker order's settings, photos and pages, and turns them into parsed page templates.
 * initLongSticker has two paths. With saved pages, it nulls out photos whose files are gone and
 * rebuilds one template per page. Without saved pages, it builds a template for each design whose
 * book content matches m_sDesign_BookContent, totals their photo frames and stores a page copy of
 * each.
 */
package fenralix.app.longsticker;

import android.content.Context;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Vector;

import fenralix.app.dicabook.DesignInfo;
import fenralix.app.dicabook.DicaBookFile;

public class LongStickerProductInfo implements Serializable
{
	public int 										m_nProductType = 0;
	public ArrayList<DesignInfo>				 	m_DesignList = new ArrayList<DesignInfo>();
	public String 									m_sDesign_BookContent = "";

	public long 									m_nCopy = 0;
	public Vector<DicaBookFile> 					m_vtPhotoFiles = new Vector<DicaBookFile>();
	public ArrayList<ArrayList<DicaBookFile>>		m_lstPhotoFiles = new ArrayList<ArrayList<DicaBookFile>>();
	public Vector<LongStickerPage>					m_vtPageList = new Vector<LongStickerPage>();

	/**
	 * Defaults to the creation time in milliseconds.
	 */
	public long 									m_nBookNo = System.currentTimeMillis();
	public int 										m_nStatus = 0;
	public int 										m_nPageCnt = 3;
	public int 										m_nPhotoCnt = 0;
	public int 										m_nPrice = 0;

	public LongStickerProductInfo()
	{
		m_nCopy = 0;
		// Status starts at -1, replacing the field's default of 0.
		m_nStatus = -1;

		m_sDesign_BookContent = "";
	}

	public Vector<LongStickerPageTemplate> initLongSticker(Context context)
	{
		Vector<LongStickerPageTemplate> lstPageTemplate = new Vector<LongStickerPageTemplate>();
		if(m_vtPageList.size() > 0)
		{
			for(int i = 0;i < m_vtPageList.size();i++)
			{
				for(int j = 0;j < m_vtPageList.get(i).mPhotoList.size();j++)
				{
					if(m_vtPageList.get(i).mPhotoList.get(j) != null)
					{
						// A missing file becomes null instead of being removed, so photo indexes
						// still match frame indexes and setValueToDocument skips that frame.
						if(m_vtPageList.get(i).mPhotoList.get(j).isFileExist() == false)
							m_vtPageList.get(i).mPhotoList.set(j, null);
					}
				}
				// The loop index becomes the page order written into each page's impo-j block.
				lstPageTemplate.add(new LongStickerPageTemplate(context, m_vtPageList.get(i), i));
			}
		}
		else
		{
			m_nPhotoCnt = 0;
			for(int i = 0;i < m_DesignList.size();i++)
			{
				DesignInfo item = m_DesignList.get(i);
				if(item.book_content.equals(m_sDesign_BookContent))
				{
					LongStickerPageTemplate template = new LongStickerPageTemplate(context, item);
					// m_nPhotoCnt is reset above and counts photo frames, not photos.
					m_nPhotoCnt += template.mListImageFrame.size();
					lstPageTemplate.add(template);
					// Once any design matches, m_vtPageList is no longer empty, so a later call
					// takes the saved-page path.
					m_vtPageList.add(template.clonePage());
				}
			}
		}

		return lstPageTemplate;
	}
}
