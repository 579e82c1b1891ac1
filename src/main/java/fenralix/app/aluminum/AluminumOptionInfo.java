/*
 * Serializable holder of an aluminum frame option's size and centimetre dimension strings, all
 * empty by default.
 */
package fenralix.app.aluminum;

import java.io.Serializable;

public class AluminumOptionInfo implements Serializable{
	public String bookSize = "";
	public String sizeInfo = "";
	public String inside = "";
	
	public String heightCmStr = "";
	public String widthCmStr = "";
}
