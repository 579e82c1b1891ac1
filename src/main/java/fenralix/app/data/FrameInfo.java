/*
 * Holds a frame record's id, name, version, local flag, update time and status.
 */
package fenralix.app.data;

import java.io.Serializable;

public class FrameInfo  implements Serializable{
	
	public int id = 0;	
	public String name = "";
	public int version = 0;
	public int islocal = 1;
	public long updatedate = 0;
	public int status = 0;
}
