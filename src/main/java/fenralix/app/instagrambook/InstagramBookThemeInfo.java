/*
 * Serializable record of one theme, passed between screens as an intent extra; the constructor
 * starts each theme at status 3 with empty strings and zero flags.
 */
package fenralix.app.instagrambook;

import java.io.Serializable;

public class InstagramBookThemeInfo implements Serializable
{
	public int			id;
	public String		name;
	public String 		path;
	public int 			islocal;
	public String 		type;
	public int 			hot;
	public float 		size; 
	public int			version;	
	public int			status;
	
	public String 		description;
  	                   
	public InstagramBookThemeInfo()
	{
		name 		 	= "";
		path 	 	 	= "";
		islocal 	 	= 0;
		type 	 	 	= "";
		hot		  		= 0;
		status			= 3;
		description     = "";
	}
	
}
