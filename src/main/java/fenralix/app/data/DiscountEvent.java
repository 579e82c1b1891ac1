/*
 * Groups the price and delivery events that EventXmlServer parses. Both lists start empty, so
 * callers can append without null checks.
 */
package fenralix.app.data;

import java.util.ArrayList;

public class DiscountEvent {
	public ArrayList<PriceEvent> priceEventList;
	public ArrayList<DeliveryEvent> deliveryEventList;
	
	public DiscountEvent()
	{
		priceEventList = new ArrayList<PriceEvent>();
		deliveryEventList = new ArrayList<DeliveryEvent>();
	}
}
