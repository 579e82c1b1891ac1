/*
 * Holds one case item's id, name, path, size, version, hot value, description and type, either as
 * defaults or read from a JSON object.
 */
package fenralix.app.data;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

public class CaseInfo implements Serializable{

	private static final long serialVersionUID = 1L;
	
	
	public CaseInfo()
	{
		
	}
	
	// 생성자
	public CaseInfo(JSONObject obj)
	{
		// Every key must be present with a usable value. A missing or mistyped key aborts with
		// IllegalArgumentException instead of leaving a partly filled object. The field
		// initializers below still run before this body despite their position, so they do not
		// overwrite the parsed values.
		try {
			id = obj.getString("id");
			name = obj.getString("name");
			path = obj.getString("path");
			size = obj.getString("size");
			version = obj.getString("version");
			hot = obj.getString("hot");
			desc = obj.getString("desc");
			type = obj.getInt("type");	
		} catch (JSONException e) {
			throw new IllegalArgumentException("CaseInfo JSON is incomplete or malformed", e);
		}
	}
	
	public String id = "";		// 코드
	public String name = "";	// 이름
	public String path = ""; 	// 경로
	public String size = "0";	// 크기
	public String version = "0"; // 버전
	public String hot = "0";
	public String desc = "";	// 설명
	public int type = 0;	
	
}
