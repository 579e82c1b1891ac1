/*
 * Serializable option set for a tin case product: a count, size and colour keys, a book size, a
 * crop rectangle kept as strings, and case, mask and thumbnail image names. The no-argument
 * constructor fills empty strings and "0" crop values; the other constructor stores each argument
 * as given.
 */
package fenralix.app.data;

import java.io.Serializable;

public class StickerTincaseOptionInfo implements Serializable {
	public int product_count;
	public String book_size;
	public String tin_color_name;
	public String tin_color; 
	public String book_mm; 
	public String crop_h;	
	public String crop_w;
	public String crop_x;	
	public String crop_y;
	public String tin_case_img;	
	public String tin_mask_img;
	public String tin_case_thumb_img;
	
	public StickerTincaseOptionInfo()
	{
		product_count = 0;
		book_size = "";
		tin_color_name = "";
		tin_color = ""; 
		book_mm = ""; 
		// Crop fields default to "0" rather than an empty string, so they start out holding a
		// number string.
		this.crop_h = "0";	
		this.crop_w = "0";	
		this.crop_x = "0";	
		this.crop_y = "0";	
		this.tin_case_img = "";	
		this.tin_mask_img = "";
		this.tin_case_thumb_img = "";
	}
	
	/**
	 * Stores count, size key, colour name, colour key, book size, and the crop and image values
	 * passed in.
	 */
	public StickerTincaseOptionInfo(int nCount, String sizeKey, String colorName, String colorKey, String booksize, String h, String w, String x, String y, String tin_case_img, String tin_mask_img, String tin_case_thumb_img)
	{
		this.product_count = nCount;
		this.book_size = sizeKey;
		// Argument order differs from field order: colorKey goes to tin_color and colorName to
		// tin_color_name, sizeKey to book_size and booksize to book_mm.
		this.tin_color = colorKey;
		this.tin_color_name = colorName;
		this.book_mm = booksize;
		this.crop_h = h;
		this.crop_w = w;
		this.crop_x = x;
		this.crop_y = y;
		this.tin_case_img = tin_case_img;
		this.tin_mask_img = tin_mask_img;
		this.tin_case_thumb_img = tin_case_thumb_img;
	}
}
