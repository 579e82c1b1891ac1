/*
 * Describes a frame theme; the three name methods join size and path with fixed suffixes.
 */
package fenralix.app.data;

import java.io.Serializable;

public class PhotoFrameInfo implements Serializable
{
	public int 			id;
	public String 		name = "";	
	public String 		size;
	public long   		updatedate;
	public String 		path = "";	
	public int 			version;
	public int			originalPrice = 0;
	public int			price = 0;
	
	public int			islocal = 1;
	public int			status = 0;	
	public PhotoFrameInfo() {
		
	}
	
	/**
	 * For size "S" and path "P" gives "S_P_height.png"; a null size prints as "null".
	 */
	public String getImageName() {		
		return size + "_" + path + "_height.png";
	}
	public String getXmlName() {
		return size + "_" + path + "_height.xml";
	}
	
	public String getThemeName() {
		return size + "_" + path + "_height";
	}
}
