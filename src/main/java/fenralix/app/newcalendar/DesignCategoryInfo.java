/*
 * Serializable holder for one design category; every field but code starts empty or zero.
 */
package fenralix.app.newcalendar;

import java.io.Serializable;

public class DesignCategoryInfo implements Serializable
{
    public String code;
    public String name = "";
    public int sort = 0;
    public int version = 0;
    public String btn_on = "";
    public String btn_out = "";
    public String size = "";

}
