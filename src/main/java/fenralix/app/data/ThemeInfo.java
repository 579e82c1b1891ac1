/*
 * Serializable theme record with id, name, path, two local flags defaulting to 1, category code,
 * type, version, hot flag, size, image count, update time, status and description.
 */
package fenralix.app.data;

import java.io.Serializable;

public class ThemeInfo implements Serializable {

	public int id;
	public String name = "";
	public String path = "";
	public int islocal = 1;
	public int islocaltwin = 1;
	
	public String category_code;
	
	public int type = 68; 	// D 
	public int version = 0;
	public int hot = 0;
	public float size;
	public int img_count = 0;
	public long updatedate = 0;
	public int status = 0;
	public String description = "";
	
}
