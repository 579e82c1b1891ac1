/*
 * Holds one option row for the size grid: a type label, an original price and a discount price as
 * longs, and a count, all set in the constructor and read or replaced through plain getters and
 * setters.
 */
package fenralix.app.apparel;

public class ApparelOptionItem {
    private String mType;
    private long mOriginPrice;
    private long mDiscountPrice;
    private int mCount;

    /**
     * Package-private, so only classes in this package create items.
     */
    ApparelOptionItem(String type, long org, long dis, int count){
        mType = type;
        mOriginPrice = org;
        mDiscountPrice = dis;
        mCount = count;
    }

    public String getmType() {
        return mType;
    }

    public void setmType(String mType) {
        this.mType = mType;
    }

    public long getmOriginPrice() {
        return mOriginPrice;
    }

    public void setmOriginPrice(long mOriginPrice) {
        this.mOriginPrice = mOriginPrice;
    }

    public long getmDiscountPrice() {
        return mDiscountPrice;
    }

    public void setmDiscountPrice(long mDiscountPrice) {
        this.mDiscountPrice = mDiscountPrice;
    }

    public int getmCount() {
        return mCount;
    }

    public void setmCount(int mCount) {
        this.mCount = mCount;
    }

}
