/*
 * Holds one order: its cart entries, delivery details, identifiers, status and the price
 * components as whole numbers.
 */
package fenralix.app.data;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Date;

public class OrderInfo implements Serializable {

	public ArrayList<CartInfo> cartList = new ArrayList<CartInfo>();
	public DeliveryInfo deliveryInfo = new DeliveryInfo();
	public String userid;
	public long idx = 0;
	/**
	 * Construction time in milliseconds since the epoch.
	 */
	public long createdate = new Date().getTime();
	public int status = 1;
	public String order_no = "";
	public int totalprice = 0; // 총 구매 가겨
	public int deliveryprice = 0; // 배송 비용
	public int eventPrice;
	//경제형 주문 관련 가격
	public int economicPhotoPrice = 0;
	public int economicBookPrice = 0;
	public int economicCalPrice = 0;
	public int economicOutputPrice = 0;
	//그외 가격
	public int vitaminPrice = 0;
	public int couponPrice = 0;
	
	/**
	 * Starts at -1 for a new order.
	 */
	public int deliverymethod = -1;
}
