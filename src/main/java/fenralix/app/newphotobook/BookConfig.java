/*
 * Serializable holder for a book's type, size and cover strings, which start empty, plus a list of
 * PaperInfo entries, each with max, min, code and three price strings.
 */
package fenralix.app.newphotobook;

import java.io.Serializable;
import java.util.ArrayList;

public class BookConfig implements Serializable{
    public ArrayList<PaperInfo> paperInfos = new ArrayList<>();
    public String type = "";
    public String size = "";
    public String cover = "";

    public static class PaperInfo implements Serializable{
        public String max, min, code, discount_price, selling_price, page_price;

        public PaperInfo(){

        }
    }
}
