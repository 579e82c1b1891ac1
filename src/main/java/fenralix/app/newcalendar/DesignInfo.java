/*
 * Serializable description of one calendar design: its config items, its images per book size, and
 * descriptive strings. Lists and strings start non-null, except need_img and the nested fields.
 */
package fenralix.app.newcalendar;

import java.io.Serializable;
import java.util.ArrayList;

public class DesignInfo implements Serializable
{
    public String book_type = "";
    public ArrayList<ConfigItemInfo> items = new ArrayList<>();
    public ArrayList<DelegateImgInfo> imgs = new ArrayList<>();
    public String need_img;
    public int version = 0;
    public float size = 0;
    public String name = "";
    public String book_content = "";
    public String category_code = "";
    public String delegate_img_wall = "";
    public String delegate_img_desk = "";
    public String delegate_img = "";
    public String book_size = "";

    /**
     * One configurable entry. The background dialog reads type and background_xml from it to pick
     * thumbnails and files.
     */
    public static class ConfigItemInfo implements Serializable
    {
        public String caltype;
        public String background_xml;
        public String layout_xml;
        public String grid_xml;
        public String thumb;
        public String type;
    }

    public static class DelegateImgInfo implements Serializable
    {
        public String book_size;
        public String url;
    }

}
