package fenralix.app.bigprint;

import java.io.Serializable;

/**
 * Every field is a String or an int, so default serialization covers the whole object.
 */
public class ProductOption implements Serializable {
	public String bookSize;     ///< 사이즈 정보
	public String sizeInfo;     ///< 본문용지, 표지용지 정보
	public int productCount;      ///< 한번 인화 시 인화물 숫자

	public ProductOption() { }
	public ProductOption( String bookSize, String sizeInfo, int productCount ) {
		this.bookSize = bookSize;
		this.sizeInfo = sizeInfo;
		this.productCount = productCount;
	}
}
