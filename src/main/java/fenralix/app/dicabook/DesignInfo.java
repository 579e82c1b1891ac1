/*
 * Serializable design record carrying book attributes, image URLs, prices, page configuration
 * items and discount events, with two nested serializable item types. The constructor gives most
 * strings an empty value and fresh discount objects. copy builds a new instance from another
 * instance's scalar fields.
 */
package fenralix.app.dicabook;

import java.io.Serializable;
import java.util.ArrayList;

import fenralix.app.data.PhotoBookDiscountEventInfo;

public class DesignInfo implements Serializable {
    public String book_cover;
    public String book_group;
    public int version;
    public float size;
    public String name;

    public String book_content;

    public String category_code;
    public String delegate_img;
    public String hard_img;
    public String soft_img;

    public int origin_price;
    public int sale_price;

    public String book_form;
    public String book_type;
    public String book_size;
    public String book_mm;

    public String ai_index_search;
    public String direction;
    public String sort;
    public String type;
    public String design_select;

    public String need_img;

    public String leather_img;
    public String pattern;

    public String group;
    public String group_size;

    public String book_size_name;

    public ArrayList<DelegateImgInfo> imgs = new ArrayList<>();
    public ArrayList<ConfigItemInfo> items = new ArrayList<>();
    public ArrayList<ConfigItemInfo> coverItems = new ArrayList<>();

    public String m_strOriginPrice;
    public String m_strSalePrice;
    public boolean discountEventFlag = false;
    public PhotoBookDiscountEventInfo discountEvent = new PhotoBookDiscountEventInfo();
    public ArrayList<PhotoBookDiscountEventInfo> discountEventList = new ArrayList<>();
    public ArrayList<PhotoBookDiscountEventInfo> categoryDiscountEventList = new ArrayList<>();

    /**
     * need_img, leather_img, pattern, group, group_size, book_size_name and the two m_str price
     * strings are left null here; imgs, items and coverItems rely on their inline lists.
     */
    public DesignInfo() {
        book_type = "";
        book_group = "";
        book_form = "";
        book_size = "";
        book_mm = "";

        design_select ="";

        version = 0;
        size = 0;
        name = "";
        book_content = "";
        category_code = "";
        delegate_img = "";
        hard_img = "";
        soft_img = "";

        origin_price = 0;
        sale_price = 0;

        ai_index_search = "";
        sort = "";
        direction = "";
        type = "";

        discountEventFlag = false;
        discountEvent = new PhotoBookDiscountEventInfo();
        discountEventList = new ArrayList<>();
        categoryDiscountEventList = new ArrayList<>();
    }

    /**
     * One page configuration entry. The detail screen shows an entry only if its type is not
     * "cover" or its size equals the product's cover code, and it builds the preview address from
     * thumb.
     */
    public static class ConfigItemInfo implements Serializable {
        public String size;
        public String sort;
        public String type;
        public String thumb;
        public String deco_xml;
        public String background_img;
        public String background_xml;
        public String background_thumb;
        public String layout_xml;
        public String page_info;
        public String text_limit;
        public String text_font;
        public String text_box;
    }

    public static class DelegateImgInfo implements Serializable {
        public String book_size;
        public String url;
    }

    /**
     * Reads only from the argument and never from this, so a.copy(b) returns a copy of b.
     */
    public DesignInfo copy(DesignInfo designInfo) {
        // Because it starts from a new instance, every field not assigned below keeps its
        // constructor default. The item lists and discount lists come back empty,
        // discountEventFlag is false, and need_img and the other fields the constructor leaves
        // null stay null.
        DesignInfo info = new DesignInfo();
        // Strings are shared by reference, which needs no cloning since Java strings are
        // immutable.
        info.book_type = designInfo.book_type;
        info.book_group = designInfo.book_group;
        info.book_form = designInfo.book_form;
        info.book_size = designInfo.book_size;
        info.book_mm = designInfo.book_mm;

        info.design_select = designInfo.design_select;

        info.version = designInfo.version;
        info.size = designInfo.size;
        info.name = designInfo.name;
        info.book_content = designInfo.book_content;
        info.category_code = designInfo.category_code;
        info.delegate_img = designInfo.delegate_img;
        info.hard_img = designInfo.hard_img;
        info.soft_img = designInfo.soft_img;

        info.origin_price = designInfo.origin_price;
        info.sale_price = designInfo.sale_price;

        info.ai_index_search = designInfo.ai_index_search;
        info.sort = designInfo.sort;
        info.direction = designInfo.direction;
        info.type = designInfo.type;

        return info;
    }
}
