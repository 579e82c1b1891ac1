/*
 * Holds the state of one apparel order and builds its page templates. initApparel works in one of
 * two modes. When m_vtPageList already has pages, it rebuilds a template from each stored page and
 * reconciles the per-page photo lists with that template's photo frames. Otherwise it builds
 * templates from the product's content XML, converting each icon, text and photo frame into a
 * simple frame and saving a cloned page per template. The returned vector holds one template per
 * page in page order, and a second call after a build takes the rebuild path.
 */
package fenralix.app.apparel;

import android.content.Context;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Vector;

import fenralix.app.data.SimpleIconFrame;
import fenralix.app.data.SimpleTextFrame;
import fenralix.app.dicabook.DicaBookFile;
import fenralix.app.utils.GlobalConst;

public class ApparelProductInfo implements Serializable {
	public ApparelInfo apparelInfo = new ApparelInfo();
	public ArrayList<String> m_sDesign_BookContent = new ArrayList<String>();
	public long m_nCopy;
	public Vector<DicaBookFile> m_vtPhotoFiles = new Vector<DicaBookFile>();
	/**
	 * One photo list per page, indexed like m_vtPageList; slot k matches the k-th photo frame on
	 * that page.
	 */
	public ArrayList<ArrayList<DicaBookFile>> m_lstPhotoFiles = new ArrayList<ArrayList<DicaBookFile>>();
	public Vector<ApparelPage> m_vtPageList = new Vector<ApparelPage>();
	public String mBackgroundFileName = "";

	/**
	 * Defaults to the creation time in milliseconds.
	 */
	public long m_nBookNo = System.currentTimeMillis();
	public int m_nProductType = 1;
	public int m_nPageCnt = 5;
	public int m_nPhotoCnt = 0;
	public int m_nPrice = 0;
	public int m_nStatus;

	public ApparelProductInfo() {
		m_nCopy = 0;
		m_nStatus = -1;
		m_sDesign_BookContent.clear();
	}

	public Vector<ApparelPageTemplate> initApparel(Context context) {
		Vector<ApparelPageTemplate> vtPageTmpList = new Vector<ApparelPageTemplate>();

		// This is the rebuild path; m_lstPhotoFiles and apparelInfo.contentInfos must have an
		// entry for every stored page index.
		if (m_vtPageList.size() > 0) {
			for (int page = 0; page < m_vtPageList.size(); page++) {
				// 빈 파일 삭제
				for (int l = 0; l < m_vtPageList.get(page).mPhotoList.size(); l++) {
					// A photo whose file no longer exists is set to null in both the page's list
					// and m_lstPhotoFiles at the same index, so the slot itself is kept.
					if (m_vtPageList.get(page).mPhotoList.get(l) != null && !m_vtPageList.get(page).mPhotoList.get(l).isFileExist()) {
						m_vtPageList.get(page).mPhotoList.set(l, null);
						m_lstPhotoFiles.get(page).set(l, null);
					}
				}
				String xmlFile = apparelInfo.contentInfos.get(page).xml;
				ApparelPageTemplate apparelPageTmp = new ApparelPageTemplate(context, m_vtPageList.get(page), m_nProductType, page, GlobalConst.LOCAL_APPAREL_XML_DIR);
				int photoCount = 0;
				// The photo list is read by photoCount, which counts image frames only. When the
				// list is not longer than photoCount, a null slot is appended for the image frame
				// instead.
				for (int i = 0; i < apparelPageTmp.mListPageFrame.size(); i++) {
					ApparelPageTemplate.PageElement frame = apparelPageTmp.mListPageFrame.get(i);

					if (frame.pageType == ApparelPageTemplate.PageElement.TYPE_PHOTO_FRAME) {
						// For a page with three photo frames and a stored list of two, frames 0
						// and 1 get their mask type copied onto their photos, and a null slot is
						// appended for frame 2.
						if (m_lstPhotoFiles.get(page).size() > photoCount) {
							if (m_lstPhotoFiles.get(page).get(photoCount) != null) {
								int maskType = ((ApparelPageTemplate.ImageFrame) frame).mMaskType;
								m_lstPhotoFiles.get(page).get(photoCount).maskType = maskType;
							}
						} else
							m_lstPhotoFiles.get(page).add(null);
						photoCount++;
					}

				}
				// This runs only when m_nPhotoCnt is non-zero and the sizes differ. Every entry of
				// the stored list is then appended in order after what the template's photo list
				// already holds; a template holding 0 with a stored list of 2 ends with 2.
				if (m_nPhotoCnt != 0 && apparelPageTmp.mPhotoList.size() != m_lstPhotoFiles.get(page).size()) {
					for (int j = 0; j < m_lstPhotoFiles.get(page).size(); j++) {
						apparelPageTmp.mPhotoList.add(m_lstPhotoFiles.get(page).get(j));
					}
				}

				vtPageTmpList.add(apparelPageTmp);
			}
		} else
		{
			m_nPhotoCnt = 0;
			for( int i = 0; i < apparelInfo.sizeInfos.size(); i++){
				if(apparelInfo.sizeInfos.get(i).sizeCode.equals(apparelInfo.book_size)) {
					break;
				}
			}
			for (int page = 0; page < apparelInfo.contentInfos.size(); page++) {
				// This is the build path. m_nPhotoCnt is reset for each page, so after the loop it
				// holds only the last page's photo frame count; pages with 2 and 1 photo frames
				// leave it at 1.
				ApparelPageTemplate apparelPageTmp = new ApparelPageTemplate(context, m_nProductType, apparelInfo.contentInfos.get(page).xml, GlobalConst.LOCAL_APPAREL_XML_DIR);
				m_nPhotoCnt = 0;
				for (ApparelPageTemplate.PageElement frame : apparelPageTmp.mListPageFrame) {
					if (frame.pageType == ApparelPageTemplate.PageElement.TYPE_ICON_FRAME) {
						ApparelPageTemplate.IconFrame iconPage = (ApparelPageTemplate.IconFrame) frame;
						SimpleIconFrame simpleIconFrame = new SimpleIconFrame();

						simpleIconFrame.id = iconPage.id;
						simpleIconFrame.filename = iconPage.filename;
						simpleIconFrame.x = iconPage.x;
						simpleIconFrame.y = iconPage.y;
						simpleIconFrame.width = iconPage.width;
						simpleIconFrame.height = iconPage.height;
						simpleIconFrame.angle = iconPage.angle;
						simpleIconFrame.flip = iconPage.flip;
						simpleIconFrame.mLayerIndex = iconPage.mLayerIndex;
						simpleIconFrame.pageType = ApparelPageTemplate.PageElement.TYPE_ICON_FRAME;

						apparelPageTmp.mPageFrameList.add(simpleIconFrame);
					} else if (frame.pageType == ApparelPageTemplate.PageElement.TYPE_TEXT_FRAME) {
						ApparelPageTemplate.TextFrame textPage = (ApparelPageTemplate.TextFrame) frame;

						SimpleTextFrame simpleTextFrame = new SimpleTextFrame();

						simpleTextFrame.text = textPage.text;
						simpleTextFrame.colorR = textPage.colorR;
						simpleTextFrame.colorG = textPage.colorG;
						simpleTextFrame.colorB = textPage.colorB;
						simpleTextFrame.mTextType = textPage.mTextType;
						simpleTextFrame.mTextAlign = textPage.mTextAlign;
						simpleTextFrame.mFontName = textPage.mFontName;
						simpleTextFrame.mFontSize = textPage.mFontSize;
						simpleTextFrame.groupName = textPage.groupName;
						simpleTextFrame.mTextKind = textPage.mTextKind;
						simpleTextFrame.x = textPage.x;
						simpleTextFrame.y = textPage.y;
						simpleTextFrame.width = textPage.width;
						simpleTextFrame.height = textPage.height;
						simpleTextFrame.angle = textPage.mTextAngle;
						simpleTextFrame.mLayerIndex = textPage.mLayerIndex;
						simpleTextFrame.pageType = ApparelPageTemplate.PageElement.TYPE_TEXT_FRAME;

						apparelPageTmp.mPageFrameList.add(simpleTextFrame);
					} else if (frame.pageType == ApparelPageTemplate.PageElement.TYPE_PHOTO_FRAME) {
						ApparelPageTemplate.ImageFrame imagePage = (ApparelPageTemplate.ImageFrame) frame;
						// The frame rectangle is stored as edges: x 10 with width 100 gives
						// mFrameRight 110.
						DicaBookFile file = new DicaBookFile();
						file.mFrameLeft = imagePage.x;
						file.mFrameTop = imagePage.y;
						file.mFrameRight = imagePage.width + imagePage.x;
						file.mFrameBottom = imagePage.height + imagePage.y;
						file.pageType = ApparelPageTemplate.PageElement.TYPE_PHOTO_FRAME;
						apparelPageTmp.mPageFrameList.add(file);
						m_nPhotoCnt++;
					}
				}

				vtPageTmpList.add(apparelPageTmp);
				// This stored clone is what the rebuild path reads on the next call.
				m_vtPageList.add(apparelPageTmp.clonePage());
			}
		}

		return vtPageTmpList;
	}
}
