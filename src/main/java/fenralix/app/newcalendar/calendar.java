/*
 * Holds a cover year and a start year-month as strings.
 */
package fenralix.app.newcalendar;

import java.io.Serializable;

public class calendar implements Serializable{
    public String cover_year;
    public String start_year_month;
}
