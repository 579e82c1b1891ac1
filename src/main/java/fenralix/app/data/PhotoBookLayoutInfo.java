/*
 * Describes a downloadable page layout, building local file paths and download URLs for its
 * preview image and XML.
 */
package fenralix.app.data;

import java.io.Serializable;

import fenralix.app.utils.GlobalConst;

public class PhotoBookLayoutInfo implements Serializable {
	
	public String id = "";
	public String name = "";
	public String path = "";
	public String type = "";
	public String version = "0";
	public String hot = "0";
	public String img = ""; //file name
	public String file = "0"; //file name

	/**
	 * The id prefix keeps same-named files of different layouts apart in one directory.
	 */
	public String getImagePath() {
		return GlobalConst.PHOTOBOOK_LAYOUT_DOWNLOAD_DIR + id + "_" + img;
	}
	
	public String getXmlPath() {
		return GlobalConst.PHOTOBOOK_LAYOUT_DOWNLOAD_DIR + id + "_" + file;
	}
	
	public String getImageUrl() {
		return path + img;
	}
	
	public String getXmlUrl() {
		return path + file;
	}
}
