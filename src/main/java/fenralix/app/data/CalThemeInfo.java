/*
 * Serializable record of a calendar theme's id, version, name, path and type.
 */
package fenralix.app.data;

import java.io.Serializable;

public class CalThemeInfo implements Serializable{
	
	public int id, version;
	public String name = "";
	public String path = "";
	public String type = "desk";
}
