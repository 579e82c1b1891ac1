/*
 * Holds one book configuration as public string fields, each starting as an empty string, so a new
 * instance compares as empty rather than null.
 */
package fenralix.app.newcalendar.newcalendar_s8;

import java.io.Serializable;

public class BookConfig implements Serializable {

	public String type = "";
	public String size = "";
	public String cover = "";
	public String name = "";
	public String selling_price = "";
	public String discount_price = "";
	public String page_price = "";
	public String min = "";
	public String max = "";
	public String inc = "";
	public String display = "";
	/**
	 * The detail screen compares this with "single" to decide which preview pages to show.
	 */
	public String page_formation = "";
	public String barcode = "";
}
