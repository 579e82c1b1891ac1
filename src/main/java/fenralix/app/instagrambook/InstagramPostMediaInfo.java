/*
 * Serializable record of one posted media item, holding its text, photo URLs, date, size, likes
 * and comment count. The constructor zeroes width and height and creates empty comment and user
 * lists, so callers can add to them without null checks.
 */
package fenralix.app.instagrambook;

import java.io.Serializable;
import java.util.ArrayList;

public class InstagramPostMediaInfo implements Serializable{
	
	public String id;
	public String content;
	public String photoUrl;
	public String photoThumb;
	public String photoDate;
	public String photoName;
	public int width;
	public int height;
	public long photoThumbId;
	public ArrayList<String> comments;
	public int likes;
	public ArrayList<String> fromUser;
	public String title;
	public int comments_Count;
	
	public InstagramPostMediaInfo()
	{
		width = 0;
		height = 0;
		comments = new ArrayList<String>();
		fromUser = new ArrayList<String>();
	}
}
