/*
 * Describes one downloadable calendar theme and derives its local and server folder paths from
 * book_category and book_content. Local XML lives under the theme's own folder, while icons and
 * backgrounds use folders shared by every theme.
 */
package fenralix.app.data;

import android.content.Context;

import java.io.Serializable;

import fenralix.app.utils.GlobalConst;
import fenralix.app.utils.Utils;

public class CalendarProductInfo  implements Serializable{

	public int version = 1;
	public String size = "";
	public String book_type = "";
	public String book_category = "";
	public String book_size = "";
	public String name = "";
	public String book_content = "";
	public String xml_url = "";
	public String icon_url = "";
	public String background_url = "";
	public String list_img_url = "";
	public String detail_img_url = "";
	public int status = 0;
	
	public String getLocalDirectory()
	{
		// For example, category "desk" with content "sd_app_animal" gives CALENDAR_DOWNLOAD_DIR +
		// "desk/sd_app_animal/", and getLocalXmlDirectory then appends "xml/".
		String strExeptedPath = GlobalConst.CALENDAR_DOWNLOAD_DIR + book_category + "/" + book_content + "/";
		return strExeptedPath;
	}
	
	public String getDefaultServerXmlDirectory(Context context)
	{
		String strExeptedPath;
		// Any category other than "desk" falls back to the mini simple XML folder on the server.
		if (book_category.equals("desk")) {
			strExeptedPath = Utils.getServer(context) + "/download/calendar/desk/animal/xml/";
		} else {
			strExeptedPath = Utils.getServer(context) + "/download/calendar/mini/simple/xml/";
		}
		return strExeptedPath;
	}
	
	public String getLocalXmlDirectory()
	{
		String strExeptedPath = getLocalDirectory()+ "xml/";

		return strExeptedPath;
	}
	
	public String getLocalIconDirectory()
	{
		String strExeptedPath = GlobalConst.CALENDAR_DOWNLOAD_DIR + "icon/";
		return strExeptedPath;
	}
	
	public String getLocalBgDirectory()
	{	
		String strExeptedPath = GlobalConst.CALENDAR_DOWNLOAD_DIR + "bg/";
		return strExeptedPath;
	}
	
	/**
	 * True only for sd_app_animal under desk, or for mn_app_simple under any other category.
	 */
	public boolean isDefaultTheme() {
		if (book_category.equals("desk")) {
			if (book_content.equals("sd_app_animal")) {
				return true;
			}
		} else {
			if (book_content.equals("mn_app_simple")) {
				return true;
			}
		}
		return false;
	}
}
