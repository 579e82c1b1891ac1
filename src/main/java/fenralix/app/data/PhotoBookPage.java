package fenralix.app.data;

import java.io.Serializable;
import java.util.ArrayList;

// 화면 1개의 정보
public class PhotoBookPage implements Serializable, Cloneable{
	
	public long 	mPageIdx = 0;			// 페이지 인덱스
	public int  	mPageType = 0;			// 페이지 타입 (cover, 본문, epilog)
	public int  	mPageTemplateIdx = 0;	// 템플릿 인덱스
	public String 	mThemeName = "";  		// 테마
	public int      mIsLocal = -1;			// local theme인지 구별
	public ArrayList<PhotoBookFile> mPhotoList = new ArrayList<PhotoBookFile>(); // 현재 페이지에 추가된 이미지 리스트
	public ArrayList<SimpleTextFrame> mTextList = new ArrayList<SimpleTextFrame>(); // 현재 페이지에 추가된 텍스트 리스트	
	public boolean	mHasBorder = false;
	public int      m_nBorderColorIdx = -1;
	public int		mOriginIndex = -1;	
	public String	mPreviewFileName = "";
	public boolean	isOtherLayoutInfo = false;
	public String	otherLayoutXmlUrl = "";
	public int		viewDate = 0;
	
	public PhotoBookPage(){
		// The preview name comes from the time in milliseconds, so pages created in the same
		// millisecond get the same name.
		mPreviewFileName = System.currentTimeMillis()+".png";
	}

	/**
	 * The clone shares mPhotoList and mTextList with this page, so changes to either list show in
	 * both. Theme, local flag, page index, origin index and other-layout fields are not copied.
	 */
	public PhotoBookPage clonePhotoBookPage(){
		PhotoBookPage pg = new PhotoBookPage();
		
		pg.mPageType = mPageType;
		pg.mPageTemplateIdx = mPageTemplateIdx;
		pg.mPhotoList = mPhotoList;
		pg.mTextList = mTextList;
		pg.mHasBorder = mHasBorder;
		pg.m_nBorderColorIdx = m_nBorderColorIdx;
		
		return pg;
	}
}
