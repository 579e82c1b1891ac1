/*
 * Holds a frame library category's name, sort order and image URL.
 */
package fenralix.app.data;

import java.io.Serializable;

public class FrameLibraryCategory implements Serializable{

	public String catName = "";
	public int sort = 0;
	public String imgUrl = "";
}
