package fenralix.app.general;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * 서버 아이콘 목록: version 과 group(name) 별 item(type, id, filename) 들.
 */
public class IconInfo implements Serializable {
	public int version;
	public ArrayList<Group> group = new ArrayList<Group>();

	public static class Group implements Serializable {
		public String name = "";
		public ArrayList<item> items = new ArrayList<item>();
	}

	public static class item implements Serializable {
		public String type = "";
		public String id = "";
		public String filename = "";
	}
}
