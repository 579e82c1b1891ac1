/*
 * Serializable value objects describing an apparel product: option codes, prices, download URLs,
 * print-position geometry and per-size layout data. Most string fields default to an empty string,
 * so unset values read as "" rather than null. ApparelSizeInfo and ApparelPosInfo are filled from
 * server JSON: each size object's keys containing "_h" hold ten-number arrays, and each array
 * becomes one ApparelPosInfo. The copy methods build a new object from the argument, not from the
 * instance they are called on.
 */
package fenralix.app.apparel;

import java.io.Serializable;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ApparelInfo implements Serializable {
	public String book_type = "";
	public String book_size = "";
	public String book_cover = "";
	public String book_color = "";
	public String color_name = "";
	public String color_price = "";
	public String book_paper = "";
	public String book_content = "";
	public String product_name = "";
	public String discount_price = "";
	public String option_price = "";
	public String total_discount_price = "";
	public String able_object_size = "";	// 적용 가능한 객체 크기 
	public String dpi = "";
	public String check_warning_message = "";
	public String warning_message = "";
	public String object_fill_ratio = "";
	public String back_download_url = "";
	public String front_download_url = "";
	public String icon_download_url = "";
	public String layout_download_url = "";
	public String icon_xml_url = "";
	public String graphic_xml_url = "";
	public String xml = "";
	public ApparelPosInfo posInfo = new ApparelPosInfo();
	
	public String   goods_option_name = "";     // 제품 옵션명
	public String   goods_option_code1 = "";    // 제품 옵션코드 구분1
	public String   goods_option_code2 = "";    // 제품 옵션코드 구분2
	
	/**
	 * Unlike most fields, these lists start as null and are not carried over by copy(), so a
	 * copied ApparelInfo has both lists null.
	 */
	public ArrayList<ApparelSizeInfo> sizeInfos;
	public ArrayList<ApparelProductContentInfo> contentInfos;
	
	/**
	 * Reads every field from copyinfo and ignores this instance, so a.copy(b) returns a copy of b.
	 * Strings are shared, which is harmless because they are immutable.
	 */
	public ApparelInfo copy(ApparelInfo copyinfo){
		ApparelInfo info = new ApparelInfo();
		info.book_type = copyinfo.book_type;
		info.book_size = copyinfo.book_size;
		info.book_cover = copyinfo.book_cover;
		info.book_color = copyinfo.book_color;
		info.color_name = copyinfo.color_name;
		info.color_price = copyinfo.color_price;
		info.book_paper = copyinfo.book_paper;
		info.book_content = copyinfo.book_content;
		info.product_name = copyinfo.product_name;
		info.discount_price = copyinfo.discount_price;
		info.option_price = copyinfo.option_price;
		info.total_discount_price = copyinfo.total_discount_price;
		info.able_object_size = copyinfo.able_object_size;
		info.dpi = copyinfo.dpi;
		info.check_warning_message = copyinfo.check_warning_message;
		info.warning_message = copyinfo.warning_message;
		info.object_fill_ratio = copyinfo.object_fill_ratio;
		info.back_download_url = copyinfo.back_download_url;
		info.front_download_url = copyinfo.front_download_url;
		info.icon_download_url = copyinfo.icon_download_url;
		info.layout_download_url = copyinfo.layout_download_url;
		info.icon_xml_url = copyinfo.icon_xml_url;
		info.graphic_xml_url = copyinfo.graphic_xml_url;
		info.xml = copyinfo.xml;
		// Position data is copied into a new object, so changing the copy's positions does not
		// change the source's positions.
		info.posInfo = copyinfo.posInfo.copy(copyinfo.posInfo);
		info.goods_option_name = copyinfo.goods_option_name;
		info.goods_option_code1 = copyinfo.goods_option_code1;
		info.goods_option_code2 = copyinfo.goods_option_code2;
		
		return info;
	}
	
	public static class ApparelSizeInfo implements Serializable{
		public String sizeCode;
		public ArrayList<ApparelPosInfo> infos;
		public ArrayList<String> back_image;
		public ArrayList<String> front_image;
		
		public ApparelSizeInfo(){
			sizeCode = "";
			infos = new ArrayList<ApparelPosInfo>();
			back_image = new ArrayList<String>();
			front_image = new ArrayList<String>();
		}
		
		/**
		 * Builds one size entry from a JSON object; sizeCode is never set here and stays null.
		 */
		public ApparelSizeInfo(JSONObject sizejson){
			try{
			infos = new ArrayList<ApparelPosInfo>();
			JSONArray posnames = sizejson.names();
			for (int i = 0; i < posnames.length(); i++) {
				String name =  posnames.getString(i);
				
				// The test matches "_h" anywhere in the key, so "x_h" and "x_h2" are both taken as
				// position arrays, each in the order returned by names().
				if (name.contains("_h")) {
					JSONArray posarray = sizejson.getJSONArray(name);
					ApparelPosInfo poisInfo  = new ApparelPosInfo(posarray);
					infos.add(poisInfo);
				}
			}
			
			back_image = new ArrayList<String>();
			// back_image is required: if it is missing, the JSONException jumps to the outer
			// catch, leaving back_image empty and front_image null.
			JSONArray backimages = sizejson.getJSONArray("back_image");
			for (int i = 0, cnt = backimages.length(); i < cnt; i++) {
				try {
					String image =  backimages.getString(i);
					// Empty entries are dropped, so ["", "b.png"] yields just "b.png"; a bad
					// element is logged and the loop continues with the next one.
					if (!image.equals("")) {
						back_image.add(image);
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			
			front_image = new ArrayList<String>();
			// front_image is optional, and its absence leaves an empty list rather than null.
			if (sizejson.has("front_image")) {
				JSONArray frontimages = sizejson.getJSONArray("front_image");
				for (int i = 0, cnt = frontimages.length(); i < cnt; i++) {
					try {
						String image =  frontimages.getString(i);
						if (!image.equals("")) {
							front_image.add(image);
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			}
			
			
	
			}catch(JSONException exc){
				exc.printStackTrace();
			}
		}
	}
	
	public static class ApparelProductContentInfo implements Serializable {
		public String type = "";
		public String code = "";
		public String xml = "";
	} 
	
	public static class ApparelPosInfo implements Serializable {
		public float backWidth = 0;
		public float backHeight = 0;
		public float editXPos = 0;	 // 에딧의 x 위치 
		public float editYPos = 0;	// 에딧의 y 위치 
		public float editWidth = 0;
		public float editHeight = 0;
		public float printXPos = 0;	 // 인쇄의 x 위치 
		public float printYPos = 0;	// 인쇄의 y 위치 
		public float printWidth = 0;
		public float printHeight = 0;
		
		public ApparelPosInfo(){};
		
		/**
		 * Expects exactly this index layout: 0 to 1 are the background width and height, 2 to 5
		 * are the edit area's x, y, width and height, and 6 to 9 are the print area's x, y, width
		 * and height.
		 */
		public ApparelPosInfo(JSONArray array){
			try {
				// Each element is turned into text before parsing, so both 12.5 and "12.5" give
				// 12.5f.
				backWidth =  Float.parseFloat(array.get( 0 ).toString());
				backHeight = Float.parseFloat(array.get( 1 ).toString());
				editXPos = Float.parseFloat(array.get( 2 ).toString());
				editYPos = Float.parseFloat(array.get( 3 ).toString());
				editWidth = Float.parseFloat(array.get( 4 ).toString());
				editHeight = Float.parseFloat(array.get( 5 ).toString());
				printXPos = Float.parseFloat(array.get( 6 ).toString());
				printYPos = Float.parseFloat(array.get( 7 ).toString());
				printWidth = Float.parseFloat(array.get( 8 ).toString());
				printHeight= Float.parseFloat(array.get( 9 ).toString());
				
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		
		/**
		 * Field-by-field copy of the argument rather than this instance, producing an independent
		 * object.
		 */
		public ApparelPosInfo copy(ApparelPosInfo poscopyinfo){
			ApparelPosInfo info = new ApparelPosInfo(); 
			info.backWidth = poscopyinfo.backWidth;
			info.backHeight = poscopyinfo.backHeight;
			info.editWidth = poscopyinfo.editWidth;
			info.editHeight = poscopyinfo.editHeight;
			info.editXPos = poscopyinfo.editXPos; 
			info.editYPos = poscopyinfo.editYPos;
			info.printWidth = poscopyinfo.printWidth;
			info.printHeight = poscopyinfo.printHeight;
			info.printXPos = poscopyinfo.printXPos; 
			info.printYPos = poscopyinfo.printYPos;
			return info;
		}
	}
}
