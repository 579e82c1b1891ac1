package fenralix.app.instagrambook;

import java.io.Serializable;
import java.util.ArrayList;

import fenralix.app.data.SimpleTextFrame;

// 인스타그램북 화면 1개의 정보 (InstagramBook.m_vtPageList에 저장된다)
public class InstagramBookPage implements Serializable, Cloneable {

	public long		mPageIdx = 0;			// 페이지 인덱스
	public int		mPageType = 0;			// 페이지 타입 (1 cover, 2 prolog, 5/6/7 본문, 3 epilog)
	public int		mPageTemplateIdx = 0;	// 템플릿 인덱스
	public String	mThemeName = "";		// 테마
	public int		mIsLocal = -1;			// local theme인지 구별
	public ArrayList<InstagramBookFile> mPhotoList = new ArrayList<InstagramBookFile>();	// 페이지에 추가된 이미지 리스트
	public ArrayList<SimpleTextFrame> mTextList = new ArrayList<SimpleTextFrame>();	// 페이지에 추가된 텍스트 리스트
	public int		m_nBorderColorIdx = -1;
	public String	mPreviewFileName = "";

	public InstagramBookPage() {
		mPreviewFileName = System.currentTimeMillis() + ".png";
	}

	/**
	 * The clone shares mPhotoList and mTextList with this page. Theme, local flag and page index
	 * are not copied.
	 */
	public InstagramBookPage clonePhotoBookPage() {
		InstagramBookPage pg = new InstagramBookPage();
		pg.mPageType = mPageType;
		pg.mPageTemplateIdx = mPageTemplateIdx;
		pg.mPhotoList = mPhotoList;
		pg.mTextList = mTextList;
		pg.m_nBorderColorIdx = m_nBorderColorIdx;
		return pg;
	}
}
