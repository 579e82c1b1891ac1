/*
 * Serializable design category with display fields, product data and discount events. Every string
 * except code gets a default inline, and the constructor sets code to empty and re-applies most of
 * the same defaults.
 */
package fenralix.app.dicabook;

import java.io.Serializable;
import java.util.ArrayList;

import fenralix.app.data.PhotoBookDiscountEventInfo;

public class DesignCategoryInfo implements Serializable {
    public String code;
    public String name = "";
    public int sort = 0;
    public int version = 0;
    public String btn_on = "";
    public String btn_out = "";
    public String type = "";
    public String size = "";
    public String group = "";
    public String direction = "";


    public int product_count = 0;
    public String product_type = "";
    public int product_dpi = 0;
    public String product_origin_price = "0";
    public String product_sale_price = "0";
    public boolean discountEventFlag = false;
    public PhotoBookDiscountEventInfo discountEvent = new PhotoBookDiscountEventInfo();
    public ArrayList<PhotoBookDiscountEventInfo> discountEventList = new ArrayList<>();

    /**
     * product_dpi, the two price strings and selected are not touched here and keep their inline
     * values of 0 and "0".
     */
    public DesignCategoryInfo() {
        code = "";
        name = "";
        sort = 0;
        version = 0;
        btn_on = "";
        btn_out = "";
        type = "";
        size = "";
        group = "";
        direction = "";

        product_count = 0;
        product_type = "";
        discountEventFlag = false;
        discountEvent = new PhotoBookDiscountEventInfo();
        discountEventList = new ArrayList<>();
    }

    /**
     * Though it is declared after the constructor, this initializer still runs before the
     * constructor body, like the others.
     */
    public int selected = 0;
}
