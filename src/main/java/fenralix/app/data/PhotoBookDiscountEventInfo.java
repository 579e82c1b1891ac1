/*
 * Carries one discount event's size, cover, price fields and image name, with prices defaulting to
 * -1 and strings to empty.
 */
package fenralix.app.data;

import java.io.Serializable;

public class PhotoBookDiscountEventInfo implements Serializable{
	public String size = "";
	public String cover	= "";
	public int discountPrice = -1;
	public int pagePrice = -1;
	public int premiumPagePrice	= -1;
	public int gp = -1;
	public int pp = -1;
	public int mp = -1;
	public String img="";
}
