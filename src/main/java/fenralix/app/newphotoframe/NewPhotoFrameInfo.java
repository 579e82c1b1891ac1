/*
 * Holds the settings of one photo frame order in progress: group and sizes, price, paper type,
 * layout XML name, chosen design, copies, photos and status. It is Serializable so it can travel
 * as an Intent extra. The constructor fills empty strings and zero counts, status -1 and product
 * type 1. initPhotoFrame builds a PhotoFramePageTemplate from the product type and layout name,
 * counts its image frames into m_nPhotoCnt and copies each stored photo into the template's photo
 * list.
 */
package fenralix.app.newphotoframe;

import android.content.Context;

import java.io.Serializable;
import java.util.ArrayList;

import fenralix.app.data.PhotoFrameFile;
import fenralix.app.dicabook.DesignInfo;
import fenralix.app.photoprint.id.ImageFile;

public class NewPhotoFrameInfo implements Serializable {
	public String m_sGroup;//그룹
	public String m_sGroupSize;//그룹별 사이즈
	public String m_sSize;//카테고리 사이즈
	public String m_BookSize;//개별 사이즈
	public int m_nPrice;
	public int m_nPaperType;//용지타입

	public String m_sXml;//레이아웃
	public String m_sDesign_BookContent;
	public DesignInfo m_Design;//선택된 디자인

	public long m_nCopy;
	public ArrayList<ImageFile> m_vtPhotoFiles;
	public long m_nBookNo;//번호
	public int m_nProductType;//프레임 종류
	public int m_nPhotoCnt;
	public int m_nStatus;

	public NewPhotoFrameInfo() {

		m_sGroup = "";
		m_sGroupSize = "";
		m_sSize = "";
		m_BookSize = "";
		m_nPrice = 0;
		m_nPaperType = 0;

		m_sXml = "";
		m_sDesign_BookContent = "";
		m_Design = new DesignInfo();

		m_nCopy = 0;

		m_vtPhotoFiles = new ArrayList<ImageFile>();

		// The creation time in milliseconds serves as the number, so two objects built in the same
		// millisecond share it.
		m_nBookNo = System.currentTimeMillis();
		m_nProductType = 1;
		m_nPhotoCnt = 0;

		m_nStatus = -1;

	}

	public PhotoFramePageTemplate initPhotoFrame(Context context) {
		// Reset first so calling this twice does not add the frame count twice.
		m_nPhotoCnt = 0;

		PhotoFramePageTemplate photoFrame = new PhotoFramePageTemplate(context, m_nProductType, m_sXml);
		m_nPhotoCnt += photoFrame.mListImageFrame.size();


		// Photos keep their order, and each is copied through clonePhotoframe; an empty list adds
		// nothing.
		for (ImageFile original : m_vtPhotoFiles) {
			PhotoFrameFile duplicate = original.clonePhotoframe();
			photoFrame.mPhotoList.add(duplicate);
		}

		return photoFrame;
	}
}
