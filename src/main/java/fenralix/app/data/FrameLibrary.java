/*
 * Holds one library frame's category, names, size, price, group and sort order, plus a group count
 * that defaults to one.
 */
package fenralix.app.data;

import java.io.Serializable;

public class FrameLibrary implements Serializable{

	public int id;
	public String catName = "";
	public String name = "";
	public String fileName = "";
	public int width = 0;
	public int height = 0;
	public int price = 0;
	public int group = 0;
	public int sort = 0;
	public int groupCount = 1;
	
}
