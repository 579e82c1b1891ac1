/*
 * Holds one frame product's details, filled through setters that ignore null. The price can be set
 * from a string that may fail to parse. copyInfo makes an independent copy for editing.
 */
package fenralix.app.data;

import java.io.Serializable;

public class PrintProductFrameXmlInfo implements Serializable 
{
	private static final long serialVersionUID = 1L;
	private String category_no = "";
	private String category_name = "";
	private String id = "";
	private String name = "";
	private int hot = 0;
	private String desc = "";
	private String img = "";
	public boolean isOk = false;
	private double price;
	
	public PrintProductFrameXmlInfo(){}
	/**
	 * Copies each private field into a new instance. The public isOk flag is not copied, so on the
	 * copy it starts false.
	 */
	public PrintProductFrameXmlInfo copyInfo()
	{
		PrintProductFrameXmlInfo newInfo = new PrintProductFrameXmlInfo();
		newInfo.category_no = this.category_no;
		newInfo.category_name = this.category_name;
		newInfo.id = this.id;
		newInfo.name = this.name;
		newInfo.hot = this.hot;
		newInfo.desc = this.desc;
		newInfo.img = this.img;
		newInfo.price = this.price;
		return newInfo;
	}
	/**
	 * Every String setter here ignores null and keeps the previous value, so no field ever becomes
	 * null through a setter.
	 */
	public void setCategoryNo(String categoryNo)
	{
		if(categoryNo != null)
			this.category_no = categoryNo;
	}
	public String getCategoryNo()
	{
		return category_no;
	}
	public void setCategoryName(String categoryName)
	{
		if(categoryName != null)
			this.category_name = categoryName;
	}
	public String getCategoryName()
	{
		return category_name;
	}
	public void setId(String Id)
	{
		if(Id != null)
			this.id = Id;
	}
	public String getId()
	{
		return id;
	}
	public void setName(String name)
	{
		if(name != null)
			this.name = name;
	}
	public String getName()
	{
		return this.name;
	}
	public void setHot(int hot)
	{
		this.hot = hot;
	}
	public int getHot()
	{
		return this.hot;
	}
	public void setDesc(String Desc)
	{
		if(Desc != null)
			this.desc = Desc;
	}
	public String getDesc()
	{
		return this.desc;
	}
	public void setImg(String img)
	{
		if(img != null)
			this.img = img;
	}
	public String getImg()
	{
		return this.img;
	}
	/**
	 * A null or unparsable string leaves the price unchanged. For example, "12.5" sets 12.5, while
	 * "abc" keeps the earlier value.
	 */
	public void setPrice(String strPrice)
	{
		if(strPrice == null)
			return;
		try
		{
			this.price = Double.parseDouble(strPrice);
		}
		catch(Exception ex)
		{
		}
	}
	public void setPrice(double Price)
	{
		this.price = Price;
	}
	public double getPrice()
	{
		return this.price;
	}
}
