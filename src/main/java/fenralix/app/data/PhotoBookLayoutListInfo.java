/*
 * Holds one entry of a layout list: id, name, type, size, version, hot flag, description and URL,
 * all as strings.
 */
package fenralix.app.data;

import java.io.Serializable;

public class PhotoBookLayoutListInfo implements Serializable {
	
	public String id = "";
	public String name = "";
	public String path = "";
	public String type = "";
	public String size = "0";
	public String version = "0";
	public String hot = "0";
	public String desc = "";
	public String url = "";
}
