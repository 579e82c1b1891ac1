/*
 * Holds one preview entry from the server XML as strings; the defaults are empty image names,
 * origin 0,0 and a 42 by 42 size, though the parser sets every field.
 */
package fenralix.app.sticker.smattok;

import java.io.Serializable;

public class SmarttokPreviewInfo implements Serializable {
    public String masking_img;
    public String masking_output;
    public String background_img;
    public String background_output;
    public String x;
    public String y;
    public String width;
    public String height;

    public SmarttokPreviewInfo() {
        masking_img = new String("");
        masking_output = new String("");
        background_img = new String("");
        background_output = new String("");
        x = new String("0");
        y = new String("0");
        width = new String("42");
        height = new String("42");
    }
}
