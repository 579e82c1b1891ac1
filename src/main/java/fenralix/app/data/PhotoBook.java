/*
 * Holds one photo book's settings, photos and saved pages, and turns them into page templates for
 * display. initPhotoBook either rebuilds templates from m_vtPageList, optionally swapping in the
 * book's theme and background indices, or, on first use, lays out covers, two-photo body pages and
 * a one-photo ending from m_vtPhotoFiles, appending a matching PhotoBookPage for each. Both paths
 * then copy taken dates into empty date frames, keeping the returned list and m_vtPageList in step
 * by index.
 */
package fenralix.app.data;

import android.content.Context;

import java.io.Serializable;
import java.util.Vector;

////////////////////////////////////////앨범 정보///////////////////////////////////////////////////
public class PhotoBook implements Serializable {

	private static final long serialVersionUID = 1L;
	
	public String  m_strName;                      // 포토북 명칭 (제목)
	public int     m_nPrintPaperIdx = 0;           // 포토북 사이즈
	public int     m_nPhotoCnt;           		   // 이미지 갯수
	public String  m_sThemeName = "";			   // 포토북 테마
	public int     m_isLocal = 1;				   // 기본 테마인지 온라인 다운로드 받은 테마인지 구분
	
	//표지디자인
	public String  coverThemeName = "";			   // 포토북 표지 테마
	public int     coverIsLocal = 1;	   			   // 기본 테마인지 온라인 다운로드 받은 테마인지 구분
	public String  m_sFontPath = "nanumgothic";	   // 포토북 폰트
	public long    m_nCopy = 0;                  	   // 출력 부수
	public Vector<PhotoBookFile>  m_vtPhotoFiles = new Vector<PhotoBookFile>(); // 사진 데이터 리스트
	public Vector<PhotoBookPage> m_vtPageList = new Vector<PhotoBookPage>(); // 페이지 리스트
	public int 	   m_nCoverYear = 2016;            // 표지 달력 시작년도
	public int     m_nEpilogYear = 2016;           // 표지 달력 끝년도
 	public long	   m_nBookNo;            	       // 포토북 번호 
	public int     m_nCoverType = 2;               // 표지 타입
	public int     m_nPhotoPageCnt = 0;            // 포토북 페이지 수
	public int     m_nPhotoOrder = 0;              // 사진 정렬방법
	public boolean m_bPhotoTakenDate = false;      // 달력 날짜 파악 여부
	public int     m_nCoverPhotoIdx = 0;
	public String  m_sPhotoBookTitle = "";
	public String  m_sPhotoBookContent = "";
	public int     m_nStatus = -1;
	
	public PhotoBook(){
		// Milliseconds since the epoch serve as the book number.
		m_nBookNo = System.currentTimeMillis();
	}

	/**
	 * Returns one template per page in page order; the first build also fills m_vtPageList, so a
	 * second call takes the rebuild branch.
	 */
	public Vector<PageTemplate> initPhotoBook(Context context , int isLocal , boolean isFirstPage , boolean isChangeTheme) {
		Vector<PageTemplate> li = new Vector<PageTemplate>();

		if( m_vtPageList.size() > 0 ){
			// Background index for body pages on a theme change; it counts up from 1 and wraps
			// from 12 back to 1, so values stay 1 to 11.
			int nBgIdx = 1;
			for(int i=0; i<m_vtPageList.size(); i++){
				PhotoBookPage pg = m_vtPageList.get(i);
				String sTheme;
				int isLocalTheme;
				// On a theme change every page takes the book theme and the caller's isLocal;
				// otherwise each keeps the theme it was saved with.
				if(isChangeTheme){
					sTheme = m_sThemeName;
					isLocalTheme = isLocal;
				}else{
					sTheme = pg.mThemeName;
					isLocalTheme = pg.mIsLocal;
				}
				PageTemplate pt = new PageTemplate(context, pg, m_nCoverType, sTheme, isLocalTheme, isFirstPage);
				
				if(isChangeTheme){
					if( pt.mPageType == 0 ){
						if(nBgIdx > 11 && m_nCoverType != 1) nBgIdx-=11;
						if(nBgIdx > 11 && m_nCoverType == 1) nBgIdx-=11;
						pg.mPageTemplateIdx = nBgIdx;
						pt.resetBackground(context, nBgIdx, m_sThemeName, m_isLocal);
						nBgIdx++;
					}
				}
				if( pt.mPageType == 1 ){
					for(int j=0; j<pt.mListTextFrame.size(); j++){
					}
				}
				
				li.add(pt);
			}
		}
		else{
			// Cover types under 10 use a left and right cover holding photos 0 and 1; types 10 and
			// above use one calendar cover holding photo 0.
			if(m_nCoverType < 10 ){
				// 표지
				{
					PageTemplate ptCoverLeft = new PageTemplate(context, 1, m_nCoverType, m_sThemeName, m_isLocal); // 표지
					ptCoverLeft.mPhotoList.add( m_vtPhotoFiles.get(0) );
					li.add(ptCoverLeft);
					m_vtPageList.add( ptCoverLeft.clonePhotoBookPage() );
					
					PageTemplate ptCoverRight = new PageTemplate(context, 2, 0, true,m_sThemeName, m_isLocal, m_nCoverType);
					ptCoverRight.mPhotoList.add( m_vtPhotoFiles.get(1) );
					li.add(ptCoverRight);
					m_vtPageList.add( ptCoverRight.clonePhotoBookPage() );
					
				}
				// 본문 페이지 (사진 2장)
				for(int i= 1; i < m_nPhotoPageCnt / 2; i++){
					// Body page i takes photos 2i and 2i+1, so for a page count of 10 pages 1 to 4
					// hold photos 2 to 9 and the list needs at least that many photos or get
					// throws.
					PageTemplate ptImg = new PageTemplate(context, 0, i, true,m_sThemeName, m_isLocal, m_nCoverType); // 일반
					ptImg.mPhotoList.add( m_vtPhotoFiles.get(i*2) );
					ptImg.mPhotoList.add( m_vtPhotoFiles.get(i*2+1) );
					li.add(ptImg);
					m_vtPageList.add( ptImg.clonePhotoBookPage() );
				}
				// 엔딩 : 마지막 사진 1장
				{
					PageTemplate ptEnding = new PageTemplate(context, 3, 0, true, m_sThemeName, m_isLocal, m_nCoverType); // 사진 1장
					// The ending shows the photo at m_nPhotoCnt-1, so m_nPhotoCnt must be at least
					// 1 and no larger than the photo list.
					ptEnding.mPhotoList.add( m_vtPhotoFiles.get(m_nPhotoCnt-1) );
					li.add(ptEnding);
					m_vtPageList.add( ptEnding.clonePhotoBookPage() );
				}
			}
			else{
				// 달력 연도를 쓰는 표지 타입

				// 표지
				{
					PageTemplate ptCoverLeft = new PageTemplate(context, 1, m_nCoverType, m_sThemeName, m_nCoverYear, m_nEpilogYear);
					ptCoverLeft.mPhotoList.add( m_vtPhotoFiles.get(0) );
					li.add(ptCoverLeft);
					m_vtPageList.add( ptCoverLeft.clonePhotoBookPage() );
				}
				for(int i= 1; i < m_nPhotoPageCnt / 2; i++){
					PageTemplate ptImg = new PageTemplate(context, 0, i, true,m_sThemeName, m_isLocal, m_nCoverType); // 일반
					ptImg.mPhotoList.add( m_vtPhotoFiles.get(i*2) );
					ptImg.mPhotoList.add( m_vtPhotoFiles.get(i*2+1) );
					li.add(ptImg);
					m_vtPageList.add( ptImg.clonePhotoBookPage() );
				}
				// 엔딩 : 마지막 사진 1장
				{
					PageTemplate ptEnding = new PageTemplate(context, 3, 0, true, m_sThemeName, m_isLocal, m_nCoverType); // 사진 1장
					ptEnding.mPhotoList.add( m_vtPhotoFiles.get(m_nPhotoCnt-1) );
					li.add(ptEnding);
					m_vtPageList.add( ptEnding.clonePhotoBookPage() );
				}
			}
		}
		
		// 날짜 텍스트 프레임에 같은 그룹 사진의 촬영 날짜를 채운다
		for( int i=0; i<li.size(); i++) {
			PageTemplate pt = li.get(i);
			for( int j=0; j<pt.mListTextFrame.size(); j++ ) {
				PageTemplate.TextFrame tf = pt.mListTextFrame.get(j);
				// Kind 10 marks a date frame, filled from the photo in the first image frame of
				// the same group; text already present is kept.
				if( tf.mTextKind == 10 ) {
					for( int k=0; k<pt.mListImageFrame.size(); k++ ) {
						if( pt.mListImageFrame.get(k).groupName.equals(tf.groupName) ) {
							if( pt.mPhotoList.get(k) != null ) {
								if( tf.text == null || tf.text.equals("") ){
									tf.text = pt.mPhotoList.get(k).m_strTakenDate;
								}
								// Mirrors the text into the saved page at the same index, which
								// works because li and m_vtPageList are built in the same order.
								if( m_vtPageList != null && m_vtPageList.size() > 0 ){
									if( m_vtPageList.get(i).mTextList.size() > j ) {
										m_vtPageList.get(i).mTextList.get(j).text = tf.text;
									}
								}
							}
							break;
						}
					}
				}
			}
		}
		return li;

}
	
}
