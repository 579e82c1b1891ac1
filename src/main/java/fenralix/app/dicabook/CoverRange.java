/*
 * Serializable description of a cover over a page range, with its edit size and a list of
 * per-range images; id starts empty while the other strings start null.
 */
package fenralix.app.dicabook;

import java.io.Serializable;
import java.util.ArrayList;

public class CoverRange implements Serializable {
    public int min_page;
    public int max_page;
    public ArrayList<RangeInfo>rangeInfos = new ArrayList<>();
    public String mm;
    public float edit_width;
    public float edit_height;
    public String name;
    public String id = "";
    public String sort;
    public int range;
    public String type;

    public static class RangeInfo implements Serializable {
        public int range;
        public float width;
        public float height;
        public String img;
    }
}
