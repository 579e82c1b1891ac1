/*
 * Holds one phone model read from a JSON object, with its name, size, cover and three prices, the
 * prices kept as the strings received.
 */
package fenralix.app.data;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

public class PhoneInfo implements Serializable {

	private static final long serialVersionUID = 1L;

	public String size = "";

	public String name = "";

	public String cover = "";
	
	public String sPrice = "0";//selling_price
	public String dPrice = "0";//discount_price
	public String pPrice = "0";//page_price
	/**
	 * 0 unless case_type is m_case (1) or t_case (2).
	 */
	public int type=0;

	public PhoneInfo() {
		
	}

	
	/**
	 * getString throws on a missing key, and the catch stops at that key: fields read earlier keep
	 * their values and the rest keep their defaults. A null json leaves every default.
	 */
	public PhoneInfo(JSONObject json) {
		if (json != null) {
			try {
				this.size = json.getString("size");
				this.name = json.getString("name");
				this.cover = json.getString("cover");
				this.sPrice = json.getString("selling_price");
				this.dPrice = json.getString("discount_price");
				this.pPrice = json.getString("page_price");
				if(json.getString("case_type").equals("m_case")){
					this.type=1;
				}else if(json.getString("case_type").equals("t_case")){
					this.type=2;
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}
}
