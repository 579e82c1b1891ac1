package fenralix.app.newphotobook;

import fenralix.app.utils.GlobalFunction;
import java.io.Serializable;
import java.util.ArrayList;

import fenralix.app.data.PhotoBookFile;
import fenralix.app.data.SimpleTextFrame;

public class NewPhotoBookPage implements Serializable, Cloneable {

	// 포토북 페이지 번호
	public long		mPageIdx					= 0;

	// 해당페이지의 포토북 타입
	public int		mPageType					= 0;

	// 해당 페이지의 Background Xml
	public String backgroundXml					= "";

	// 해당 페이지의 Layout Xml
	public String layoutXml						= "";

	// 해당 페이지의 Deco Xml
	public String decoXml						= "";
	
	// 해당 페이지의 배경 이미지파일명
	public String mBackgroundFile				= "";

	// 왼쪽페이지 밀어넣기시 영역초과된 글자들
	public String m_strLeft						= "";
	public String m_fontLeft					= "nanumgothic";

	// Template list의 선택된 index
	public int		mPageTemplateIdx			= 0;
	
	// 원본라이브러리의 페이지번호
	public int  	mOriginIndex				= -1; 
	
	// 포토북의 사진정보 리스트
	public ArrayList<PhotoBookFile>	mPhotoList	= new ArrayList<PhotoBookFile>();

	// 연결선 색상정보
	public int m_nBorderColorIdx				= -1;
	// 페이지 번호(Page Order)
	public int m_nPageOrder						= 0;

	// 해당 페이지의 텍스트 리스트
	public ArrayList<SimpleTextFrame> mTextList	= new ArrayList<SimpleTextFrame>();

	// 페이지 미리보기 화면
	public String mPreviewFileName				= "";

	// 생성자: page 생성 시 mPreviewFileName은 current system time 적용하여 파일명 중복되지 않게 구성한다
	public NewPhotoBookPage() {
		this.mPreviewFileName = GlobalFunction.nextPreviewTime() + ".png";
	}
	
	/**
	 * The copy shares the same mPhotoList object, so photo changes on either page show in both.
	 * mPageIdx, mOriginIndex, mTextList and the order fields keep their defaults, and the copy
	 * gets its own preview file name.
	 */
	public NewPhotoBookPage clonePage() {
		NewPhotoBookPage tmpItem = new NewPhotoBookPage();
		tmpItem.mPageType = this.mPageType;
		tmpItem.mBackgroundFile = this.mBackgroundFile;
		tmpItem.backgroundXml = this.backgroundXml;
		tmpItem.layoutXml = this.layoutXml;
		tmpItem.decoXml = this.decoXml;
		tmpItem.mPageTemplateIdx = this.mPageTemplateIdx;
		tmpItem.m_strLeft = this.m_strLeft;
		tmpItem.m_fontLeft = this.m_fontLeft;
		tmpItem.mPhotoList = this.mPhotoList;
		return tmpItem;
	}
}
