/*
 * Serializable holder pairing an id string with a list of skin entries; the constructor starts
 * that list empty rather than null.
 */
package fenralix.app.instagrambook;

import java.io.Serializable;
import java.util.ArrayList;

import fenralix.app.photopack.skin;

public class InstagramConfigXMLInfo implements Serializable{
	public static final long serialVersionUID = 1L;
	public String id;
	public ArrayList<skin> page;
	
	public InstagramConfigXMLInfo()
	{
		page = new ArrayList<skin>();
	}
}
