/*
 * One delivery price rule, filled by EventXmlServer from an event element's attributes.
 */
package fenralix.app.data;

public class DeliveryEvent {
	public String productType;
	public String size;
	public String cover;
	public int price;
	public int couponUse;
}
