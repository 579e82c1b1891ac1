/*
 * Holds one coupon banner's book type, date strings, size, and image and click paths. The
 * constructor sets every string to empty and both sizes to zero.
 */
package fenralix.app.data;

import java.io.Serializable;

public class DiscountEventCoupon implements Serializable{
	public String mBookType;
	public String mStartDate;
	public String mEndDate;
	public int mWidth;
	public int mHeight;
	public String mImagePath;
	public String mClickPath;
	
	public DiscountEventCoupon()
	{
		mBookType = "";
		mStartDate = "";
		mEndDate = "";
		mWidth = 0;
		mHeight = 0;
		mImagePath = "";
		mClickPath = "";
	}
}
