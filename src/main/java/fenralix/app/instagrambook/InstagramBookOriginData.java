package fenralix.app.instagrambook;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * The Instagram account a book is made from: its id and name, its counts, and one entry per
 * photo of the book in m_vtPhotoFiles order (from index 26).
 */
public class InstagramBookOriginData implements Serializable {
	private static final long serialVersionUID = 1L;

	public String userID = "";
	public String username = "";
	public int follows = 0;
	public int followed_by = 0;
	public ArrayList<InstagramPostMediaInfo> mediaList = new ArrayList<InstagramPostMediaInfo>();
}
