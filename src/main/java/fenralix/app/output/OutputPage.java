package fenralix.app.output;

import fenralix.app.utils.GlobalFunction;
import java.io.Serializable;
import java.util.ArrayList;

import fenralix.app.dicabook.DicaBookFile;

public class OutputPage implements Serializable, Cloneable {
	
	public OutputPage() {
		// Each page gets a distinct, time-based preview name.
		mPreviewFileName = GlobalFunction.nextPreviewTime() + ".png";
	}
	
	// 인쇄 페이지 번호
	public long mPageIdx = 0;				// Page Idx
	public int mPageNumber = 0;				// Page Number
	
	public String backgroundXml = "";		//#### Background Xml Name
	public String layoutXml = "";			//#### Layout Xml Name
	
	// Background
	public String mBackgroundFile = "";
	
	// Sticker(Deco)
	public String decoXml = "";

    public String m_strLeft = "";
    public String m_fontLeft = "nanumgothic";
    
	public ArrayList<DicaBookFile> mPhotoList = new ArrayList<DicaBookFile>();
	
    public String mPreviewFileName = "";
    	
    /**
     * The copy shares the same mPhotoList object. It does not copy mPageIdx, the xml names or
     * decoXml, and it gets a new preview name.
     */
    public OutputPage clonePage() {
    	OutputPage ret = new OutputPage();
    	
    	ret.mPageNumber = mPageNumber;
    	ret.mBackgroundFile = mBackgroundFile;
    	
    	ret.m_strLeft = m_strLeft;
    	ret.m_fontLeft = m_fontLeft;
    	
    	ret.mPhotoList = mPhotoList;
    	
    	return ret;
    }
}
