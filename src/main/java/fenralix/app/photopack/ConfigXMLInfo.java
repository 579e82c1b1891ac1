/*
 * Serializable config holding page skins, front and back cover skins, and an id, with the page
 * list starting empty.
 */
package fenralix.app.photopack;

import java.io.Serializable;
import java.util.ArrayList;

public class ConfigXMLInfo implements Serializable {
	
	public static final long serialVersionUID = 1L;
	
	public ArrayList<skin> page;
	public skin cover_front;
	public skin cover_back;
	public String id;
	
	public ConfigXMLInfo()	{
		page = new ArrayList<skin>();
	}
}
