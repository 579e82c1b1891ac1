/*
 * Serializable order record for one aluminum frame, holding its design, copy count, option
 * strings, template XML and chosen photos. initFrame builds an AluminumPageTemplate from backXml
 * and layoutXml and sets photoCount to the template's number of image frames. It pads or trims
 * m_vtPhotoFiles to that count and copies clones of the non-null photos into the template.
 */
package fenralix.app.aluminum;

import android.content.Context;

import java.io.Serializable;
import java.util.ArrayList;

import fenralix.app.dicabook.DesignInfo;
import fenralix.app.photoprint.id.ImageFile;

public class AluminumFrameInfo implements Serializable{

	public DesignInfo	m_Design;					// 디자인정보
	public long			m_nBookNo;
	public long			m_nCopy;					// 북카피수
	public int			m_nStatus;	
		
	public String type;
	public String size;
	public String direction;
	public String option;

	public int photoCount;
	public int price;

	public String bookContent;
	public String backXml;
	public String decoXml;
	public String layoutXml;
	public String designName;
	
	public ArrayList<ImageFile> m_vtPhotoFiles;
	
	public AluminumFrameInfo() {
		m_Design = new DesignInfo();
		m_nCopy = 0;
		
		m_vtPhotoFiles = new ArrayList<ImageFile> ();
	}

	public AluminumPageTemplate initFrame(Context context) {
		AluminumPageTemplate frame = new AluminumPageTemplate(context, backXml, layoutXml, true);

		// 액자 페이지 초기화
		photoCount = frame.mListImageFrame.size();

		// Resizing happens only when some photos already exist: with 3 slots and 1 photo, two
		// nulls are appended, and with 2 slots and 4 photos, indices 3 and then 2 are removed,
		// going from the end so that lower indices stay valid.
		if (!m_vtPhotoFiles.isEmpty()) {
			if (photoCount > m_vtPhotoFiles.size()) {
				for (int i = m_vtPhotoFiles.size(); i < photoCount; i++) {
					m_vtPhotoFiles.add(null);
				}
			}
			else if (photoCount < m_vtPhotoFiles.size()){
				for (int i = m_vtPhotoFiles.size(); i-- > photoCount;) {
					m_vtPhotoFiles.remove(i);
				}
			}
		}

		// 액자에 이미지 복사
		for (ImageFile img : m_vtPhotoFiles) {
			// Null placeholders are skipped, so mPhotoList holds only the assigned photos, in list
			// order.
			if (img != null)
				frame.mPhotoList.add(img.clonePhotoframe());
		}

		return frame;
	}
}
