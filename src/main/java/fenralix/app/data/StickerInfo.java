/*
 * Serializable sticker pack record: id, name, path, a local flag defaulting to 1, version, first
 * icon name, size, update time, status and the icon names in a Vector.
 */
package fenralix.app.data;

import java.io.Serializable;
import java.util.Vector;

public class StickerInfo implements Serializable {

	public int id = 0;
	public String name = "";
	public String path = "";
	public int islocal = 1;
	
	public int version = 0;
	public String firstIconName = "";
	public float size = 0;
	public long updatedate = 0;
	public int status = 0;
	public Vector<String> vtIconList = new Vector<String>();
	
	public StickerInfo()
	{
		
	}
}
