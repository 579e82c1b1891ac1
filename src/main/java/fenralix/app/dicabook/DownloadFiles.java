/*
 * Serializable record of a float size, an int total and a list of file entries, each a name with
 * an integer version.
 */
package fenralix.app.dicabook;

import java.io.Serializable;
import java.util.ArrayList;

public class DownloadFiles implements Serializable {
    public float size;
    public int total;

    public ArrayList<file> files = new ArrayList<file>();

    public static class file implements Serializable {
        public String name;
        public int version;
    }

}
