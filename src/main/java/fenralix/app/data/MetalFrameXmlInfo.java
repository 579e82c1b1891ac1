/*
 * Describes one downloadable metal frame XML resource built from a JSON object, and can produce a
 * detached copy through copyInfo.
 */
package fenralix.app.data;

import java.io.Serializable;

import org.json.JSONObject;

public class MetalFrameXmlInfo implements Serializable {

	public static final long serialVersionUID = 1L;
	public int id = 0;
	public String name = "";
	public String path = "";
	public String type = "";
	public double size = 0;
	public int version = 0;
	public int sort = 0;
	public String img = "";
	public String xml = "";

	public MetalFrameXmlInfo(){
		
	}
	
	/**
	 * No success flag is kept: parsing stops at the first missing or mistyped key and the
	 * remaining fields keep their defaults, e.g. a missing "sort" leaves sort 0 and img and xml
	 * empty.
	 */
	public MetalFrameXmlInfo(JSONObject jsonObject) {
        try {
        	id = jsonObject.getInt("id");
    		name = jsonObject.getString("name"); 
    		path = jsonObject.getString("path"); 	 
    		type = jsonObject.getString("type"); 
    		size = jsonObject.getDouble("size"); 
    		version = jsonObject.getInt("version"); 
    		sort = jsonObject.getInt("sort"); 
    		img = jsonObject.getString("img"); 
    		xml = jsonObject.getString("xml"); 
        } catch (Exception e) {
            
        } 
	}
	
	/**
	 * Every field is a primitive or an immutable String, so the copy shares no mutable state with
	 * this instance.
	 */
	public MetalFrameXmlInfo copyInfo() {
		MetalFrameXmlInfo info = new MetalFrameXmlInfo();

		info.id = id;
		info.name = name;
		info.path = path;
		info.type = type;
		info.size = size;
		info.version = version;
		info.sort = sort;
		info.img = img;
		info.xml = xml;

		return info;
	}
	
}
