/*
 * Holds one metal frame price entry read from a JSON object: book type, size, cover and two
 * prices, with isOk telling whether parsing succeeded.
 */
package fenralix.app.data;

import java.io.Serializable;

import org.json.JSONObject;

public class MetalFramePriceInfo implements Serializable {
	private static final long serialVersionUID = 1;

	private String book_type = "";
	private String size = "";
	private String cover = "";
	
	/**
	 * Set true only when all five keys were read; a missing or mistyped key leaves it false.
	 */
	public boolean isOk = false;
	
	private double	selling_price;
	private double	discount_price;

	public MetalFramePriceInfo(){
		
	}
	
	public MetalFramePriceInfo(JSONObject jsonObject) {
        try {
        	book_type = jsonObject.getString("book_type"); 
    		size = jsonObject.getString("size"); 
    		cover = jsonObject.getString("cover"); 	
        	selling_price = jsonObject.getDouble("selling_price");
        	discount_price = jsonObject.getDouble("discount_price");
        	isOk = true; 
            
        } catch (Exception e) {
        	// Fields read before the failing key keep their parsed values, so check isOk before
        	// using the prices.
        	isOk = false; 
        } 
	}
	
    public String getSize() {
		return this.size;
	}
    public double getDisCountPrice(){
    	return this.discount_price;
    }    
    public double getSellingPrice() {
    	return this.selling_price;
    }     
}
