/*
 * Plain Serializable holders for a layout list: a top-level version and size, then groups that
 * each hold items. Every String field starts as an empty string and every list starts empty, so
 * none is null after construction.
 */
package fenralix.app.general;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * 서버 layout.xml / background.xml 목록: version, size 와 group 별 item(xml, thumb) 들.
 */
public class LayoutInfo implements Serializable {
	public int version;
	/**
	 * The top-level size is a float, unlike Group.size, which is a String.
	 */
	public float size;
	public ArrayList<Group> group = new ArrayList<Group>();

	public static class Group implements Serializable {
		public String name = "";
		public boolean display;
		public String type = "";
		public String size = "";
		public String caltype = "";
		public ArrayList<item> items = new ArrayList<item>();
	}

	public static class item implements Serializable {
		public String type = "";
		public String xml = "";
		public String thumb = "";
		public String edit_thumb = "";
		public String caltype = "";
	}
}
