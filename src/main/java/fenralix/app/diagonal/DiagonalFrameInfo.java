/*
 * Serializable record of one diagonal-frame product: design, book number, copies, status, photos,
 * and layout and decoration XML strings. initFrame builds a DiagonalPageTemplate from backXml and
 * layoutXml, resizes the photo list to the template's frame count, and gives clones of the
 * non-null photos to the template.
 */
package fenralix.app.diagonal;

import android.content.Context;

import java.io.Serializable;
import java.util.ArrayList;

import fenralix.app.dicabook.DesignInfo;
import fenralix.app.photoprint.id.ImageFile;

public class DiagonalFrameInfo implements Serializable {

	public DesignInfo m_Design = new DesignInfo();
	public long m_nBookNo;
	public long m_nCopy = 0;

	public int m_nStatus;
	public ArrayList<ImageFile> m_vtPhotoFiles = new ArrayList<ImageFile>();	// 사진리스트
	public int photoCount;

	// 부가 정보들
	public String type;
	public String size;
	public String direction;
	public String designName;
	public String layoutXml;
	public String backXml;
	public String decoXml;
	public String bookContent;
	public int price;
	public String option;

	public DiagonalPageTemplate initFrame(Context context) {
		DiagonalPageTemplate template = new DiagonalPageTemplate(context, backXml, layoutXml, true);
		// The number of frames in the template decides how many photo slots there are.
		photoCount = template.mListImageFrame.size();

		// ImageFile과 PageFrame 개수 동기화
		if (!m_vtPhotoFiles.isEmpty()) {
			// An empty list is left empty. Otherwise it is padded with nulls or trimmed from the
			// end: 3 frames and 5 photos removes indices 4 and 3.
			if (photoCount > m_vtPhotoFiles.size()) {
				for (int ii=m_vtPhotoFiles.size(); ii < photoCount; ii++) {
					m_vtPhotoFiles.add(null);
				}
			} else if (photoCount < m_vtPhotoFiles.size()) {
				for (int ii=m_vtPhotoFiles.size()-1; ii >= photoCount; ii--) {
					m_vtPhotoFiles.remove(ii);
				}
			}
		}

		for (ImageFile photoFile : m_vtPhotoFiles) {
			// Null slots are skipped, so mPhotoList can be shorter than the frame list, and later
			// photos move up a position.
			if (photoFile != null) {
				template.mPhotoList.add(photoFile.clonePhotoframe());
			}
		}

		return template;
	}
}
