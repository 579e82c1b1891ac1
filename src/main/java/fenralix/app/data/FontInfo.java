/*
 * Holds one font's catalogue record as public fields. islocal and usefull start at 1, and the
 * other fields start empty or zero.
 */
package fenralix.app.data;

import java.io.Serializable;

public class FontInfo implements Serializable{

	public int id = 0;
	public String idcode = "";
	public String name = "";
	public String path = "";
	public int version = 0;
	
	public int islocal = 1;
	
	public String code = "";
	public int usefull = 1;
	public String font_file = "";
	public long updatedate = 0;
	public float size = 0.0f;
	public String img_file = "";
	public int status = 0;
	
}
