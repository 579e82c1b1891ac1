/*
 * Serializable order model for a sticker product: design list, per-page photo lists, page list,
 * copy count, price and status. initSticker, initLongSticker and initMagnet each return one
 * StickerPageTemplate per page and have two modes. If m_vtPageList already holds pages, they
 * rebuild templates from those pages: photos whose files are gone become null, and mask types are
 * synced from frames to photos. Otherwise they build templates from m_DesignList, total the image
 * frames into m_nPhotoCnt and store a cloned page for each design. Index i links m_vtPageList,
 * m_DesignList and m_lstPhotoFiles.
 */
package fenralix.app.sticker;

import android.content.Context;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Vector;

import fenralix.app.data.SimpleIconFrame;
import fenralix.app.data.SimpleTextFrame;
import fenralix.app.dicabook.DesignInfo;
import fenralix.app.dicabook.DicaBookFile;
import fenralix.app.sticker.StickerPageTemplate.IconFrame;
import fenralix.app.sticker.StickerPageTemplate.ImageFrame;
import fenralix.app.sticker.StickerPageTemplate.PageElement;
import fenralix.app.sticker.StickerPageTemplate.TextFrame;
import fenralix.app.utils.GlobalConst;

public class StickerProductInfo implements Serializable {
	
	public ArrayList<DesignInfo> m_DesignList;
	public ArrayList<String> m_sDesign_BookContent;
	public long m_nCopy;
	public Vector<DicaBookFile> m_vtPhotoFiles;
	/**
	 * The outer index is the page and the inner index is the image frame slot. A null entry marks
	 * an empty or missing photo.
	 */
	public ArrayList<ArrayList<DicaBookFile>> m_lstPhotoFiles;
	public Vector<StickerPage> m_vtPageList;
	public String mBackgroundFileName = "";
	public long m_nBookNo;
	public int m_nProductType;
	public int m_nPageCnt;
	/**
	 * Total image frames across all pages, set in the build-from-designs mode. When it is 0, the
	 * restore mode skips copying photos into the templates.
	 */
	public int m_nPhotoCnt;
	public int m_nPrice;
	public int m_nStatus;
	
	
	public StickerProductInfo(){
		m_DesignList = new ArrayList<DesignInfo>();
		m_vtPhotoFiles = new Vector<DicaBookFile>();
		m_lstPhotoFiles = new ArrayList<ArrayList<DicaBookFile>>();
		m_vtPageList = new Vector<StickerPage>();
		m_sDesign_BookContent = new ArrayList<String>();
		// The book number is the creation time in milliseconds.
		m_nBookNo = System.currentTimeMillis();
		m_nCopy = 0;
		m_nProductType = 1;
		m_nPageCnt = 5;
		m_nPhotoCnt = 0;
		m_nPrice = 0;
		m_nStatus = -1;
		
		m_sDesign_BookContent.clear();
	}
	
	/**
	 * Returns templates in page order. After the first call on an empty product, m_vtPageList is
	 * populated, so later calls take the restore branch.
	 */
	public Vector<StickerPageTemplate> initSticker(Context mContext) {

		Vector<StickerPageTemplate> mStickerPageTemplateList = new Vector<StickerPageTemplate>();

		// Restore mode needs m_DesignList and m_lstPhotoFiles to hold at least as many entries as
		// m_vtPageList, since get(i) throws otherwise.
		if (m_vtPageList.size() > 0) {
			for (int i = 0; i < m_vtPageList.size(); i++) {
				
				// drop photos whose files no longer exist
				for (int j = 0; j < m_vtPageList.get(i).mPhotoList.size(); j++) {

					if (m_vtPageList.get(i).mPhotoList.get(j) != null
							&& !m_vtPageList.get(i).mPhotoList.get(j)
									.isFileExist()) {
						// The same slot j is cleared in both lists, so m_lstPhotoFiles.get(i) must
						// be at least as long as the page's photo list.
						m_vtPageList.get(i).mPhotoList.set(j, null);
						m_lstPhotoFiles.get(i).set(j, null);
					} 
					
				}

				DesignInfo pageStyle = m_DesignList.get(i);

				StickerPageTemplate pageTemplate = new StickerPageTemplate(mContext, m_vtPageList.get(i),  m_nProductType, pageStyle, i);

				// Photo j takes the mask type of frame j. This assumes the page's photo list has
				// an entry for every frame; initMagnet pads the list instead of assuming.
				for (int j = 0; j < pageTemplate.mListImageFrame.size(); j++) {
					if(m_lstPhotoFiles.get(i).get(j) != null){
						m_lstPhotoFiles.get(i).get(j).maskType = pageTemplate.mListImageFrame.get(j).mMaskType;
					}
				}
				
				// Example: a template with 0 photos against a stored list of 3 appends all 3
				// entries, nulls included. Equal sizes append nothing, and a photo count of 0
				// skips the step.
				if (m_nPhotoCnt != 0 && pageTemplate.mPhotoList.size() != m_lstPhotoFiles.get(i).size()) {
					for (int j = 0; j < m_lstPhotoFiles.get(i).size(); j++) {
						pageTemplate.mPhotoList.add(m_lstPhotoFiles.get(i).get(j));
					}
				}

				mStickerPageTemplateList.add(pageTemplate);

			}
		} else {

			// Reset before summing. For example, designs with 2, 1 and 4 frames leave m_nPhotoCnt
			// = 7.
			m_nPhotoCnt = 0;

			for (int nSeqNum = 0; nSeqNum < m_DesignList.size(); nSeqNum++) {

				DesignInfo pageStyle = m_DesignList.get(nSeqNum);
				
				StickerPageTemplate pageTemplate = new StickerPageTemplate(mContext,  m_nProductType , pageStyle);
				m_nPhotoCnt = m_nPhotoCnt + pageTemplate.mListImageFrame.size();

				mStickerPageTemplateList.add(pageTemplate);

				// This branch fills m_vtPageList but never m_lstPhotoFiles, so those per-page
				// photo lists must be supplied before a later restore call.
				m_vtPageList.add(pageTemplate.clonePage());

			}

		}
		return mStickerPageTemplateList;
	}
	
	
	/**
	 * Performs exactly the same steps and calls as initSticker, in both branches.
	 */
	public Vector<StickerPageTemplate> initLongSticker(Context mContext) {

		Vector<StickerPageTemplate> mStickerPageTemplateList = new Vector<StickerPageTemplate>();

		if (m_vtPageList.size() > 0) {
			for (int i = 0; i < m_vtPageList.size(); i++) {
				
				// drop photos whose files no longer exist
				for (int j = 0; j < m_vtPageList.get(i).mPhotoList.size(); j++) {

					if (m_vtPageList.get(i).mPhotoList.get(j) != null
							&& !m_vtPageList.get(i).mPhotoList.get(j)
									.isFileExist()) {
						m_vtPageList.get(i).mPhotoList.set(j, null);
						m_lstPhotoFiles.get(i).set(j, null);
					} 
					
				}

				DesignInfo pageStyle = m_DesignList.get(i);

				StickerPageTemplate pageTemplate = new StickerPageTemplate(mContext, m_vtPageList.get(i),  m_nProductType, pageStyle, i);

				for (int j = 0; j < pageTemplate.mListImageFrame.size(); j++) {
					if(m_lstPhotoFiles.get(i).get(j) != null){
						m_lstPhotoFiles.get(i).get(j).maskType = pageTemplate.mListImageFrame.get(j).mMaskType;
					}
				}
				
				if (m_nPhotoCnt != 0 && pageTemplate.mPhotoList.size() != m_lstPhotoFiles.get(i).size()) {
					for (int j = 0; j < m_lstPhotoFiles.get(i).size(); j++) {
						pageTemplate.mPhotoList.add(m_lstPhotoFiles.get(i).get(j));
					}
				}

				mStickerPageTemplateList.add(pageTemplate);

			}
		} else {

			m_nPhotoCnt = 0;

			for (int nSeqNum = 0; nSeqNum < m_DesignList.size(); nSeqNum++) {

				DesignInfo pageStyle = m_DesignList.get(nSeqNum);

				StickerPageTemplate pageTemplate = new StickerPageTemplate(mContext,  m_nProductType , pageStyle);
				m_nPhotoCnt = m_nPhotoCnt + pageTemplate.mListImageFrame.size();

				mStickerPageTemplateList.add(pageTemplate);

				m_vtPageList.add(pageTemplate.clonePage());

			}

		}
		return mStickerPageTemplateList;
	}
	
	
	
	
	
	
	
	public Vector<StickerPageTemplate> initMagnet(Context mContext) {

		Vector<StickerPageTemplate> mStickerPageTemplateList = new Vector<StickerPageTemplate>();

		if (m_vtPageList.size() > 0) {
			for (int i = 0; i < m_vtPageList.size(); i++) {
				
				// drop photos whose files no longer exist
				for (int j = 0; j < m_vtPageList.get(i).mPhotoList.size(); j++) {

					if (m_vtPageList.get(i).mPhotoList.get(j) != null
							&& !m_vtPageList.get(i).mPhotoList.get(j)
									.isFileExist()) {
						m_vtPageList.get(i).mPhotoList.set(j, null);
						m_lstPhotoFiles.get(i).set(j, null);
					} 
					
				}

				DesignInfo pageStyle = m_DesignList.get(i);

				// The extra directory argument is the only difference from initSticker's template
				// construction in this branch.
				StickerPageTemplate pageTemplate = new StickerPageTemplate(mContext, m_vtPageList.get(i),  m_nProductType, pageStyle, i, GlobalConst.LOCAL_MAGNET_XML_DIR);

				for (int j = 0; j < pageTemplate.mListImageFrame.size(); j++) {
					// Pads instead of assuming: with 2 stored photos and 3 frames, j = 2 appends a
					// null, so the list ends with one entry per frame.
					if(m_lstPhotoFiles.get(i).size() > j){
						if(m_lstPhotoFiles.get(i).get(j) != null){
							m_lstPhotoFiles.get(i).get(j).maskType = pageTemplate.mListImageFrame.get(j).mMaskType;
						}
					}else{
						m_lstPhotoFiles.get(i).add(null);
					}

				}

				if (m_nPhotoCnt != 0 && pageTemplate.mPhotoList.size() != m_lstPhotoFiles.get(i).size()) {
					for (int j = 0; j < m_lstPhotoFiles.get(i).size(); j++) {
						pageTemplate.mPhotoList.add(m_lstPhotoFiles.get(i).get(j));
					}
				}

				mStickerPageTemplateList.add(pageTemplate);

			}
		} else {

			m_nPhotoCnt = 0;

			for (int nSeqNum = 0; nSeqNum < m_DesignList.size(); nSeqNum++) {

				DesignInfo pageStyle = m_DesignList.get(nSeqNum);
				
				StickerPageTemplate pageTemplate = new StickerPageTemplate(mContext,  m_nProductType , pageStyle,GlobalConst.LOCAL_MAGNET_XML_DIR);
				m_nPhotoCnt = m_nPhotoCnt + pageTemplate.mListImageFrame.size();
				
				// Copies each template text frame into a SimpleTextFrame; the angle comes from
				// mTextAngle.
				for(TextFrame text : pageTemplate.mListTextFrame){
					SimpleTextFrame simpletext = new SimpleTextFrame();
					
					simpletext.text = text.text;
					simpletext.colorR = text.colorR;
					simpletext.colorG = text.colorG;
					simpletext.colorB = text.colorB;
					simpletext.mTextType = text.mTextType;
					simpletext.mTextAlign = text.mTextAlign;
					simpletext.mFontName = text.mFontName;
					simpletext.mFontSize = text.mFontSize;
					simpletext.groupName = text.groupName;
					simpletext.mTextKind = text.mTextKind;
					simpletext.x = text.x;
					simpletext.y = text.y;
					simpletext.width = text.width;
					simpletext.height = text.height;
					simpletext.angle = text.mTextAngle;
					simpletext.mLayerIndex = text.mLayerIndex;
					
					pageTemplate.mTextList.add(simpletext);
					
				}
				
				// Copies each template icon frame, field by field, into a SimpleIconFrame.
				for(IconFrame icon : pageTemplate.mListIconFrame){
					
					SimpleIconFrame simpleIcon = new SimpleIconFrame();
					
					simpleIcon.id	= icon.id;
					simpleIcon.filename = icon.filename;
					simpleIcon.x	= icon.x;
					simpleIcon.y = icon.y;
					simpleIcon.width = icon.width;
					simpleIcon.height = icon.height;
					simpleIcon.angle = icon.angle;
					simpleIcon.flip = icon.flip;
					simpleIcon.mLayerIndex = icon.mLayerIndex;
					
					pageTemplate.mIconList.add(simpleIcon);
					
				}
				
				// page type: 1 = image, 2 = icon, 3 = text
				for(PageElement element : pageTemplate.mListPageFrame){
					
					// Each copy is tagged with its pageType, so mPageFrameList keeps mixed element
					// types in template order. Elements with any other pageType are skipped.
					if(element.pageType == 2){
						
						IconFrame icon = (IconFrame)element;
						SimpleIconFrame simpleIcon = new SimpleIconFrame();
						
						simpleIcon.id	= icon.id;
						simpleIcon.filename = icon.filename;
						simpleIcon.x	= icon.x;
						simpleIcon.y = icon.y;
						simpleIcon.width = icon.width;
						simpleIcon.height = icon.height;
						simpleIcon.angle = icon.angle;
						simpleIcon.flip = icon.flip;
						simpleIcon.mLayerIndex = icon.mLayerIndex;
						simpleIcon.pageType = 2;
						
						pageTemplate.mPageFrameList.add(simpleIcon);
						
						
					} else if(element.pageType == 3){
						
						TextFrame text = (TextFrame)element;
						SimpleTextFrame simpletext = new SimpleTextFrame();
						
						simpletext.text = text.text;
						simpletext.colorR = text.colorR;
						simpletext.colorG = text.colorG;
						simpletext.colorB = text.colorB;
						simpletext.mTextType = text.mTextType;
						simpletext.mTextAlign = text.mTextAlign;
						simpletext.mFontName = text.mFontName;
						simpletext.mFontSize = text.mFontSize;
						simpletext.groupName = text.groupName;
						simpletext.mTextKind = text.mTextKind;
						simpletext.x = text.x;
						simpletext.y = text.y;
						simpletext.width = text.width;
						simpletext.height = text.height;
						simpletext.angle = text.mTextAngle;
						simpletext.mLayerIndex = text.mLayerIndex;
						simpletext.pageType = 3;
						
						pageTemplate.mPageFrameList.add(simpletext);
						
					}  else if(element.pageType == 1){
						
						ImageFrame image = (ImageFrame)element;
						DicaBookFile simpleimage = new DicaBookFile();
												
						// Converts x, y, width and height to edges. Example: x = 10 and width =
						// 100 give left 10 and right 110.
						simpleimage.mFrameLeft = image.x;
						simpleimage.mFrameTop = image.y;
						simpleimage.mFrameRight = image.width + image.x;
						simpleimage.mFrameBottom = image.height + image.y;
						simpleimage.pageType = 1;
						
						pageTemplate.mPageFrameList.add(simpleimage);
						
					}

					
				}

				mStickerPageTemplateList.add(pageTemplate);

				// This runs after the text, icon and page-frame lists above are filled, so the
				// page passed to clonePage already holds them.
				m_vtPageList.add(pageTemplate.clonePage());

			}

		}
		return mStickerPageTemplateList;
	}
	
	

}
