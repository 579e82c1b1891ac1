/*
 * Holds the serializable order state for one canvas frame product, which travels between
 * activities as an intent extra, and turns it into a page template. initCanvasFrame builds the
 * template from the product type and layout XML, records its image slot count, then appends copies
 * of the stored photos.
 */
package fenralix.app.canvas;

import android.content.Context;

import java.io.Serializable;
import java.util.ArrayList;

import fenralix.app.dicabook.DesignInfo;
import fenralix.app.photoprint.id.ImageFile;

public class CanvasFrameInfo implements Serializable {

	public String m_sGroup = "";
	public String m_sGroupSize = "";
	public String m_sSize = "";
	public String m_BookSize = "";
	public int m_nPrice = 0;
	public int m_nPaperType = 0 ;
	public String m_sXml = "";
	public String m_sDesign_BookContent = "";
	public DesignInfo m_Design = new DesignInfo();
	public long m_nCopy = 0;
	public ArrayList<ImageFile> m_vtPhotoFiles = new ArrayList<ImageFile>();
	public long m_nBookNo = System.currentTimeMillis();
	public int m_nProductType = 1;
	public int m_nStatus = -1;
	public int m_nPhotoCnt = 0;
	
	public CanvasFramePageTemplate initCanvasFrame(Context context)
	{
		m_nPhotoCnt = 0;
		CanvasFramePageTemplate pageTemplate = new CanvasFramePageTemplate(context, m_nProductType, m_sXml);
		// The count comes from the template's image frames, not from m_vtPhotoFiles, so it is the
		// number of slots.
		m_nPhotoCnt = pageTemplate.mListImageFrame.size();
		
		for (ImageFile img : m_vtPhotoFiles)
		{
			pageTemplate.mPhotoList.add(img.clonePhotoframe());
		}
		return pageTemplate;
	}
}
