/*
 * Order state for a mask product. initFrame builds a page template from xml and resizes the photo
 * list to the template's frame count. getData resolves a position code against the parallel
 * '^'-separated option lists in m_Design and copies the chosen values into the flat fields.
 */
package fenralix.app.mask;

import android.content.Context;

import java.io.Serializable;
import java.util.ArrayList;

import fenralix.app.photoprint.id.ImageFile;

public class MaskInfo implements Serializable
{
    public long m_nBookNo = 0;
    public String designName;
    public int m_nStatus = 0;
    public long m_nCopy = 0;

    public int photoCount = 0;
    public ArrayList<ImageFile> m_vtPhotoFiles =new ArrayList<ImageFile>();
	public String positionCode;
	public int price;

	public MaskDesignInfo m_Design = new MaskDesignInfo();
	public MaskItemInfo item;
	public String name;
	public String xml;
	public String book_size;
	public String book_size_name;
	public String color;
	public String color_name;
	public String direction;
	public String direction_name;
	public String book_cover;
	public String book_content;
	public String layoutXml;
	public String display_info;
	public String origin_price;
	public String sale_price;
	public String version;
	public String bookContent;
	public String book_type;
	public String need_img;


	/**
	 * Example: a template with 3 frames and 5 stored photos drops indexes 4 and 3, while 2 photos
	 * gain one null slot. An empty list stays empty, because resizing only happens when photos
	 * already exist.
	 */
	public MaskPageTemplate initFrame(Context context) {
		MaskPageTemplate template  = new MaskPageTemplate(context, xml, true);
		photoCount = template.mListImageFrame.size();
		if (!m_vtPhotoFiles.isEmpty()) {
			if (photoCount > m_vtPhotoFiles.size()) {
				for (int i = m_vtPhotoFiles.size(); i < photoCount; i++) {
					m_vtPhotoFiles.add(null);
				}
			} else if (photoCount < m_vtPhotoFiles.size()) {
				// Removes from the end so the remaining indexes stay valid while the list shrinks.
				for (int i = m_vtPhotoFiles.size() - 1; i >= photoCount; i--) {
					m_vtPhotoFiles.remove(i);
				}
			}
		}
		// Null slots are skipped, so the template's photo list can be shorter than photoCount.
		for (ImageFile imageFile : m_vtPhotoFiles) {
			if (imageFile!=null) {
				template.mPhotoList.add(imageFile.clonePhotoframe());
			}
		}
		return template;
	}

	/**
	 * Returns the position of target among the '^'-separated tokens, compared case-insensitively,
	 * or -1 if no token matches.
	 */
	public int getIndex(String other, String target) {
		String[] array = other.split("\\^");
		for (int i = 0; i < array.length; i++) {
			if (array[i].toLowerCase().equals(target.toLowerCase())) return i;
		}
		return -1;
	}

	/**
	 * Returns an empty string when the index is past the last token.
	 */
	public String getInfoWithIndex(String other, int index) {
		String[] array = other.split("\\^");
		if (index >= array.length) return "";
		return array[index];
	}

	/**
	 * Only the part after the first '_' is used, and it must split into exactly three '^' tokens
	 * in the order size, direction, color. For "ab_s2^d1^c3" each token is looked up in m_Design,
	 * and the fields change only if all three are found. Integer.parseInt throws if sale_price is
	 * not a whole number.
	 */
	public void getData(String code) {
		String[] array = code.split("_");
		if (array.length > 1) {
			String[] temp = array[1].split("\\^");
			if (temp.length == 3) {
				int indexSize = getIndex(m_Design.book_size, temp[0]);
				if (indexSize == -1) return;
				int indexColor = getIndex(m_Design.color, temp[2]);
				if (indexColor == -1) return;
				int indexDirection = getIndex(m_Design.direction, temp[1]);
				if (indexDirection == -1) return;

				book_size = getInfoWithIndex(m_Design.book_size, indexSize);
				book_size_name = getInfoWithIndex(m_Design.book_size_name, indexSize);
				direction = getInfoWithIndex(m_Design.direction, indexDirection);
				direction_name = getInfoWithIndex(m_Design.direction_name, indexDirection);
				color = getInfoWithIndex(m_Design.color, indexColor);
				color_name = getInfoWithIndex(m_Design.color_name, indexColor);
				book_content = m_Design.book_content;
				book_cover = m_Design.book_cover;
				xml = m_Design.item.xml;
				book_type = m_Design.book_type;
				display_info = m_Design.display_info;
				origin_price = m_Design.origin_price;
				sale_price = m_Design.sale_price;
				price = Integer.parseInt(m_Design.sale_price);
			}
		}
	}

	public static class MaskItemInfo implements Serializable {
		public String thumb;
		public String xml;
	}
}
