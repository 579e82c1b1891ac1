/*
 * Serializable page model for the kids book, holding template XML strings, background, left text
 * and font, photos, text frames and ordering indices. clonePage copies the layout fields into a
 * new page but shares the photo and text lists with the original.
 */
package fenralix.app.kidsgom;

import java.io.Serializable;
import java.util.ArrayList;

import fenralix.app.data.PhotoBookFile;
import fenralix.app.data.SimpleTextFrame;

// 키즈곰곰북 페이지정보
public class KidsBookPage implements Serializable, Cloneable {

	public long mPageIdx = 0;		// Sequence Index
	public int mPageType = 0;
	public String backgroundXml = "";
	public String layoutXml = "";
	public String decoXml = "";
	public String mBackgroundFile = "";
	public String m_strLeft = "";
	public String m_fontLeft = "nanumgothic";
	public int mPageTemplateIdx = 0;
	public int mOriginIndex = -1;					// 원래 Page위치 정보 
	public ArrayList<PhotoBookFile> mPhotoList = new ArrayList<PhotoBookFile>();
	public int m_nBorderColorIdx = -1;
	public int m_nPageOrder = 0;	// 페이지번호..
	public ArrayList<SimpleTextFrame> mTextList = new ArrayList<SimpleTextFrame>();
	public String mPreviewFileName = "";
	
	
	public KidsBookPage() {
		// The preview name is the creation time in milliseconds plus ".png", so a clone gets its
		// own name.
		mPreviewFileName = System.currentTimeMillis()+".png";
	}
	
	/**
	 * mPhotoList and mTextList are assigned by reference, so changing them through the clone also
	 * changes the original. mPageIdx, mOriginIndex and m_nBorderColorIdx are not copied and keep
	 * their defaults.
	 */
	public KidsBookPage clonePage() {
		KidsBookPage p = new KidsBookPage();
		p.mPageType = mPageType;
		p.mBackgroundFile = mBackgroundFile;
		
		p.backgroundXml = backgroundXml;
		p.layoutXml = layoutXml;
		p.decoXml = decoXml;
		p.mPageTemplateIdx = mPageTemplateIdx;
		
		p.m_strLeft = m_strLeft;
		p.m_fontLeft = m_fontLeft;
		
		p.mPhotoList = mPhotoList;
		p.mTextList = mTextList;
		p.m_nPageOrder = m_nPageOrder;
		return p;
	}
}
