package fenralix.app.data;

/**
 * All fields are public with no defaults: the ints start at 0 and size starts at null.
 */
public class PriceEvent {
	public int originalPrice;	//현재 상품의 기본 가격
	public int discountPrice;	//할인 가격
	public int extraPrice;	//추가 할인 가격
	public String size;	//사이즈
	public int limitCount;	//최대 할인 양
	public int tmpLimitCount;	//추가 할인 양
}
