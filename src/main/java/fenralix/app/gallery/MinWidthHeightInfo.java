/*
 * Minimum pixel size that a photo needs to fill one page slot.
 */
package fenralix.app.gallery;

import java.io.Serializable;

public class MinWidthHeightInfo implements Serializable {
    public int MinWidth = 0;
    public int MinHeight = 0;
}
