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
		this.crop_h = "0";	
		this.crop_w = "0";	
		this.crop_x = "0";	
		this.crop_y = "0";	
		this.tin_case_img = "";	
		this.tin_mask_img = "";
		this.tin_case_thumb_img = "";
	}
	
	/**
	 * Only count, size key, colour name, colour key and book size are stored. The crop and image
	 * fields stay null here, whereas the no-arg constructor sets them to "0" and empty strings.
	 */
	public StickerTincaseOptionInfo(int nCount, String sizeKey, String colorName, String colorKey, String booksize, String h, String w, String x, String y, String tin_case_img, String tin_mask_img, String tin_case_thumb_img)
	{
		this.product_count = nCount;
		this.book_size = sizeKey;
		this.tin_color = colorKey;
		this.tin_color_name = colorName;
		this.book_mm = booksize;
	}
}
