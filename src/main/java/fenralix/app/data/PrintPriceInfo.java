/*
 * Holds one price row read from JSON. isOk tells the caller whether every required key was read.
 */
package fenralix.app.data;

import java.io.Serializable;

import org.json.JSONObject;

public class PrintPriceInfo implements Serializable
{
	private static final long serialVersionUID = 1L;
	
	private String book_type = "";
	private String size = "";
	private String cover = "";
	private double selling_price;
	private double discount_price;
	private double event_price;
	private double page_price;
	private String print_type = "";
	public boolean isOk = false;

	public PrintPriceInfo(){}
	/**
	 * The required keys are read in order. The first missing or non-numeric one jumps to the catch
	 * block, leaving isOk false and later fields at their defaults.
	 */
	public PrintPriceInfo(JSONObject jsonInfo)
	{
		try
		{
			book_type = jsonInfo.getString("book_type");
			size = jsonInfo.getString("size");
			cover = jsonInfo.getString("cover");
			selling_price = jsonInfo.getDouble("selling_price");
			discount_price = jsonInfo.getDouble("discount_price");
			// event_price is optional. When it is absent, it stays 0.0 and does not affect isOk.
			if(jsonInfo.has("event_price"))
			     event_price = jsonInfo.getDouble("event_price");
			page_price = jsonInfo.getDouble("page_price");
			print_type = jsonInfo.getString("print_type");
			
			isOk = true;
		}
		catch(Exception ex)
		{
			isOk = false;
		}
	}
	public String getSize()
	{
		return this.size;
	}
	public double getDisCountPrice()
	{
		return this.discount_price;
	}
	public double getEventPrice()
	{
		return this.event_price;
	}
	public double getSellingPrice()
	{
		return this.selling_price;
	}

}
