/*
 * Serializable card order holding design names, photo files, pages, copy count, price and status.
 * initTransPhotoCard turns it into per-page editing templates. It builds them from saved pages if
 * any exist; otherwise it builds them from the design list, totals the image frames into
 * m_nPhotoCnt and stores a page copy for each template. The returned list and m_vtPageList share
 * indices.
 */
package fenralix.app.transparentphotocard;

import android.content.Context;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Vector;

import fenralix.app.dicabook.DicaBookFile;

public class TransPhotoCard implements Serializable {
	public ArrayList<String> m_DesignList = new ArrayList<String>();
	
	public long m_nCopy = 0;
	public Vector<DicaBookFile> m_vtPhotoFiles = new Vector<DicaBookFile>();
	
	
	public Vector<TransPhotoCardPage> m_vtPageList = new Vector<TransPhotoCardPage>();
	/**
	 * Defaults to the creation time in milliseconds.
	 */
	public long m_nBookNo = System.currentTimeMillis();
	public int m_nPageCnt = 0;
	public int m_nPhotoCnt = 0;	
	public int m_nPrice = 0;
	public int m_nStatus;
	
	
	public TransPhotoCard() {
		m_nCopy = 0;
		m_nStatus = -1;		
	}
	
	
	public Vector<TransPhotoCardPageTemplate> initTransPhotoCard(Context context) {
		Vector<TransPhotoCardPageTemplate> list = new Vector<TransPhotoCardPageTemplate>();

		if(m_vtPageList.size()>0) {
			// 저장된 페이지가 있으면 파일이 없어진 사진을 비우고 페이지 템플릿을 만든다.
			for(int i=0;i<m_vtPageList.size();i++) {
				for(int j=0;j<m_vtPageList.get(i).mPhotoList.size();j++) {
					if(m_vtPageList.get(i).mPhotoList.get(j)!=null) {
						// Missing photos become null rather than being removed, so later entries
						// keep their frame index.
						if(!m_vtPageList.get(i).mPhotoList.get(j).isFileExist())
							m_vtPageList.get(i).mPhotoList.set(j, null);
					}
				}
				TransPhotoCardPageTemplate pageTemplate = new TransPhotoCardPageTemplate(context, m_vtPageList.get(i), i);
				list.add(pageTemplate);
			}
		} else {
			// 새로 작성하는 경우 디자인마다 페이지를 만들고 사진 틀 수를 센다.
			m_nPhotoCnt = 0;
			for(int i=0;i<m_DesignList.size();i++) {
				TransPhotoCardPageTemplate pageTemplate = new TransPhotoCardPageTemplate(context, m_DesignList.get(i));
				m_nPhotoCnt += pageTemplate.mListImageFrame.size();
				list.add(pageTemplate);
				m_vtPageList.add(pageTemplate.clonePage());
			}
		}

		return list;
	}
}
