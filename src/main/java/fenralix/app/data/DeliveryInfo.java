package fenralix.app.data;

import java.io.Serializable;

/**
 *  배송정보
 *      - 이름
 *      - 우편번호
 *      - 주소
 *      - 상세주소
 *      - 전화번호1
 *      - 전화번호2
 *      - 전화번호3
 *      - 이메일
 *      - 메모
 *      - 결제방법 
 */
public class DeliveryInfo  implements Serializable{
	
	/**
	 * Every field starts as an empty string except payMethod, which starts at 2. The postal code
	 * is split in two.
	 */
	public String name = "";
	
	public String post1 = "";
	public String post2 = "";
	
	public String address = "";
	
	public String addressDetail = "";
	
	public String phone1 = "";
	public String phone2 = "";
	public String phone3 = "";
	
	public String email = "";
	
	public String memo = "";
	
	public int payMethod = 2; // 결제 방법
}
