/*
 * Holds one theme entry from a JSON listing, with a deep enough copy for editing. The JSON
 * constructor reads the keys in a fixed order. A missing or mistyped key stops the reading
 * silently, so the fields listed before it are set and the rest keep their defaults.
 */
package fenralix.app.data;

import java.io.Serializable;

import org.json.JSONObject;

public class PhotoPackThemeInfo implements Serializable
{
	public static final long serialVersionUID = 1L;

	public int id = 0;
	public String name = "";
	public String path = "";
	public String code = "";
	public String type = "";
	public String cover = "";
	public double size = 0;
	public int version = 0;
	// theme 与 config 的版本
	public int theme_version = 0;
	public int config_version = 0;
	public int hot = 0;
	/**
	 * Three slots, filled from the keys thumbnail1, thumbnail2 and thumbnail3.
	 */
	public String[] thumbnail = new String[3];
	public int page = 0;
	public int islocal = 0;
	public int status = 0;	
	
	public int ic_type = 0;
	
	public PhotoPackThemeInfo()
	{
		super();
	}
	
	/**
	 * Any failure is swallowed, so the result never signals that it is incomplete. For example, if
	 * hot is missing, then hot, the thumbnails, page, islocal and status keep their default
	 * values.
	 */
	public PhotoPackThemeInfo(JSONObject jsonInfo)
	{
		super();
		try
		{
			id = jsonInfo.getInt("id");
			name = jsonInfo.getString("name");
			path = jsonInfo.getString("path");
			code = jsonInfo.getString("code");
			type = jsonInfo.getString("type");
			cover = jsonInfo.getString("cover");
			size = jsonInfo.getDouble("size");
			version = jsonInfo.getInt("version");
			hot = jsonInfo.getInt("hot");
			thumbnail[0] = jsonInfo.getString("thumbnail1");
			thumbnail[1] = jsonInfo.getString("thumbnail2");
			thumbnail[2] = jsonInfo.getString("thumbnail3");
			page = jsonInfo.getInt("page");
			islocal = jsonInfo.getInt("islocal");
			status = jsonInfo.getInt("status");
		}
		catch(Exception ex)
		{
		}
	}
	
	/**
	 * The copy gets its own thumbnail array with the same three strings, so changing a slot in one
	 * object does not affect the other.
	 */
	public PhotoPackThemeInfo copyInfo()
	{
		PhotoPackThemeInfo other = new PhotoPackThemeInfo();
		other.id = this.id;
		other.name = this.name;
		other.path = this.path;
		other.code = this.code;
		other.type = this.type;
		other.cover = this.cover;
		other.size = this.size;
		other.version = this.version;
		other.hot = this.hot;
		other.thumbnail[0] = this.thumbnail[0];
		other.thumbnail[1] = this.thumbnail[1];
		other.thumbnail[2] = this.thumbnail[2];
		other.page = this.page;
		other.islocal = this.islocal;
		other.status = this.status;	
		return other;
	}
}
