/*
 * Serializable data model holding a version number and a list of cover entries. Each cover carries
 * string names, options and button images plus its own list of size entries, each naming
 * thumbnails and an xml file. The tooling, copperplate position and copperplate info classes are
 * nested here, but no field of the other classes refers to them.
 */
package fenralix.app.dicabook;

import java.io.Serializable;
import java.util.ArrayList;

public class LeatherCover implements Serializable {
    public int version;
    public ArrayList<Cover_Info> cover_infos = new ArrayList<>();

    public static class Tooling_Info implements Serializable{
        public String name;
        public String option;
    }

    public static class Copperplate_position implements Serializable{
        public String name;
        public String position;
    }

    public static class Copperplate_Info implements Serializable{
        public String name;
        public String img;
        /**
         * Width and height are kept as strings, as given.
         */
        public String mWidth;
        public String mHeight;
        public String btn_on;
        public String btn_off;
        public String copper_option;
    }

    public static class Size_Info implements Serializable {
        public String thumb;
        public String size;
        public String type;
        public String xml;
        public String xml_thumb;
    }

    public static class Cover_Info implements Serializable {
        public String name;
        public String thumb;
        public String code;
        public String color_option;
        public String quality_option;
        public String compose;
        public String btn_on;
        public String btn_off;
        public String tooling;
        public String default_tooling;
        /**
         * Starts as an empty list, so a freshly built cover has no sizes rather than a null list.
         */
        public ArrayList<Size_Info> size_infos = new ArrayList<>();
    }

}
