/*
 * Describes a layout's id, type, name, version and status. It lists the layout's image slots as
 * FrameRect boxes, each given by left, top, width and height integers.
 */
package fenralix.app.data;

import java.io.Serializable;
import java.util.ArrayList;

public class LayoutInfo implements Serializable{

	public int id;
	public int type = 0;
	public String name = "";
	public int version = 1;
	public int islocal = 1;
	public long updatedate;

	public int status = 0;
	
	public ArrayList<FrameRect> vtImageList = new ArrayList<FrameRect>();
	
	public static class FrameRect implements Serializable{
		public int left;
		public int top;
		public int width;
		public int height;
		private static final long serialVersionUID = 1L;
	}
}
