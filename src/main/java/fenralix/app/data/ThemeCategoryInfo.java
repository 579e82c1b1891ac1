/*
 * Serializable theme category with a code, a name, a sort order, a URL, a version and two button
 * image names.
 */
package fenralix.app.data;

import java.io.Serializable;

public class ThemeCategoryInfo implements Serializable {
	public String code;
	public String name = ""; // 카테고리 명	
	public int sort = 0;
	public String url= "";
	public int version = 0;
	public String btn_on = "";
	public String btn_out = "";
}
