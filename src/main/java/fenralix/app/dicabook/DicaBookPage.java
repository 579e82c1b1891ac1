package fenralix.app.dicabook;

import fenralix.app.utils.GlobalFunction;
import java.io.Serializable;
import java.util.ArrayList;

import fenralix.app.data.SimpleTextFrame;

public class DicaBookPage implements  Serializable, Cloneable{

	public long mPageIdx = (long) 0;
	
	public int mPageType = 0;

	public String mLeatherCode = ""; //가죽코드
	public String mLeatherCompose = "";
	public String mLeather_Copper_Opt = ""; // 동판표지 형식
	public String mLeather_Copper_Pos = ""; // 각인 위치
	public String mLeather_Copper_Tooling = ""; // 각인 도안
	public String mLeather_Copper_Color = ""; // 각인 컬러
	
	public String backgroundXml = "", layoutXml = "", decoXml = "", mBackgroundFile = "";
	public String m_strLeft = "";
	public String m_fontLeft = "nanumgothic";
	public int mPageTemplateIdx = 0; 
	public int mOriginIndex = -1;
	
	
	public ArrayList<DicaBookFile> mPhotoList = new ArrayList<>();
	public ArrayList<SimpleTextFrame> mTextList = new ArrayList<>();
	
	public String mPreviewFileName = "";
	
	public DicaBookPage()
	{
		// The name comes from the creation time in milliseconds, moved forward when needed so
		// that pages created in the same millisecond still get distinct names.
		mPreviewFileName = GlobalFunction.nextPreviewTime() + ".png";
	}
	
	public DicaBookPage clonePage() {
		DicaBookPage page = new DicaBookPage();
		
		page.mPageType = mPageType;
		page.mBackgroundFile = mBackgroundFile;
		page.backgroundXml = backgroundXml;
		page.layoutXml = layoutXml;
		page.decoXml = decoXml;
		page.mPageTemplateIdx = mPageTemplateIdx;
		page.m_strLeft = m_strLeft;
		page.m_fontLeft = m_fontLeft;
		// The list reference is shared, so photo changes on either page show on both. Text frames,
		// leather fields, mPageIdx and mOriginIndex are not copied.
		page.mPhotoList = mPhotoList;
		
		return page;
	}
	
}
