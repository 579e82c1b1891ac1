/*
 * Holds the catalogue data of one print product, filled either from a JSON object or through
 * setters. Every text field starts empty rather than null. The JSON constructor uses a type number
 * to decide which optional keys to read, and copyInfo builds a new holder with the same field
 * values.
 */
package fenralix.app.data;

import java.io.Serializable;

import org.json.JSONObject;

public class PrintProductXmlInfo implements Serializable {
	private static final long serialVersionUID = 1L;

	private String category_no;
	private String category_name;
	private String id;
	private String name;
	private String path;
	private double size;
	private String version;
	private int hot;
	private String desc;
	private String img;
	private String xml;
	private String book_type;
	private String book_size;

	/**
	 * Starts false and is not set by any constructor or by copyInfo.
	 */
	public boolean isOk = false;

	public PrintProductXmlInfo() {
		category_no = "";
		category_name = "";
		id = "";
		name = "";
		path = "";
		size = 0;
		version = "";
		hot = 0;
		desc = "";
		img = "";
		xml = "";

		book_type = "";
		book_size = "";
	}

	/**
	 * Reads category_no and category_name only for types 2, 3 and 4, and book_size and book_type
	 * only for type 0, so type 1 reads just the common keys. Any exception, such as a missing key
	 * or a wrongly typed value, is swallowed. Fields read before it keep their values and the rest
	 * stay at their defaults; if name is missing, for example, path through xml stay empty.
	 */
	public PrintProductXmlInfo(JSONObject obj, int nType) {
		category_no = "";
		category_name = "";
		id = "";
		name = "";
		path = "";
		size = 0;
		version = "";
		hot = 0;
		desc = "";
		img = "";
		xml = "";

		book_type = "";
		book_size = "";

		try {
			if (nType == 2 || nType == 4 || nType == 3) {
				category_no = obj.getString("category_no");
				category_name = obj.getString("category_name");
			}
			id = obj.getString("id");
			name = obj.getString("name");
			path = obj.getString("path");
			size = obj.getDouble("size");
			version = obj.getString("version");
			hot = obj.getInt("hot");
			desc = obj.getString("desc");
			img = obj.getString("img");
			xml = obj.getString("xml");
			
			if (nType == 0) {
				book_size = obj.getString("book_size");
				book_type = obj.getString("book_type");
			}
		} catch (Exception e) {

		}
	}

	/**
	 * Copies every field except isOk, which is false in the copy. The strings are shared by
	 * reference, which cannot cause changes between the two objects because strings are immutable.
	 */
	public PrintProductXmlInfo copyInfo() {
		PrintProductXmlInfo newPmk = new PrintProductXmlInfo();

		newPmk.category_no = category_no;
		newPmk.category_name = category_name;
		newPmk.id = id;
		newPmk.name = name;
		newPmk.path = path;
		newPmk.size = size;
		newPmk.version = version;
		newPmk.hot = hot;
		newPmk.desc = desc;
		newPmk.img = img;
		newPmk.xml = xml;
		newPmk.book_size = book_size;
		newPmk.book_type = book_type;

		return newPmk;
	}

	/**
	 * Each String setter from here to setXml ignores null and keeps the old value.
	 */
	public void setCategoryNo(String str) {
		if (str != null) {
			category_no = str;
		}
	}
	public String getCategoryNo() {
		return category_no;
	}
	
	public void setCategoryName(String str) {
		if (str != null) {
			category_name = str;
		}
	}
	public String getCategoryName() {
		return category_name;
	}

	public void setId(String str) {
		if (str != null) {
			id = str;
		}
	}
	public String getId() {
		return id;
	}

	public void setName(String str) {
		if (str != null) {
			name = str;
		}
	}
	public String getName() {
		return name;
	}

	public void setPath(String str) {
		if (str != null) {
			path = str;
		}
	}
	public String getPath() {
		return path;
	}

	public void setSize(double d) {
		size = d;
	}
	public double getSize() {
		return size;
	}

	public void setVersion(String str) {
		if (str != null) {
			version = str;
		}
	}
	public String getVersion() {
		return version;
	}

	public void setHot(int n) {
		hot = n;
	}
	public int getHot() {
		return hot;
	}

	public void setDesc(String str) {
		if (str != null) {
			desc = str;
		}
	}
	public String getDesc() {
		return desc;
	}

	public void setImg(String str) {
		if (str != null) {
			img = str;
		}
	}
	public String getImg() {
		return img;
	}

	public void setXml(String str) {
		if (str != null) {
			xml = str;
		}
	}
	public String getXml() {
		return xml;
	}
	
	public String getBook_size() {
		return book_size;
	}
	
	public String getBook_type() {
		return book_type;
	}
	
	/**
	 * These two setters store null as given, so getBook_size and getBook_type may return null
	 * after they are used.
	 */
	public void setBook_size(String str) {
		book_size = str;
	}
	
	public void setBook_type(String str) {
		book_type = str;
	}
}
