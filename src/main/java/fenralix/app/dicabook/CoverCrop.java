/*
 * Serializable record of one crop rectangle, given by four integer edges and an id.
 */
package fenralix.app.dicabook;

import java.io.Serializable;

public class CoverCrop implements Serializable {
    public String id;
    public int left;
    public int top;
    public int right;
    public int bottom;
}
