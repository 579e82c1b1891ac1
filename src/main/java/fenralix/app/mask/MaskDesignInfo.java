/*
 * Serializable set of design options for a mask; book_size, color, direction and their name fields
 * hold '^'-separated lists that MaskInfo.getData reads in parallel by index.
 */
package fenralix.app.mask;

import java.io.Serializable;

public class MaskDesignInfo implements Serializable {
	String book_type = "";
	String book_size = "";
	String book_size_name = "";
	String color = "";
	String color_name = "";
	String direction = "";
	String direction_name = "";
	String book_cover = "";
	public static class MaskItemInfo implements Serializable {
		public String xml = "";
		public String thumb = "";
	}
	public MaskItemInfo item;
	String version = "";
	String size = "";
	String name = "";
	String display_info = "";
	String book_content = "";
	String origin_price = "";
	String sale_price = "";
	String need_img = "";
}
