/*
 * Holds a start year and month plus cover and epilog years, each set to fixed values by the
 * constructor.
 */
package fenralix.app.data;

import java.io.Serializable;

public class CalendarStartSetInfo  implements Serializable{
	
	public int start_year;
	public int start_month;
	public int cover_year;
	public int epilog_year;

	public CalendarStartSetInfo()
	{
		start_year = 2015;
		start_month = 11;
		cover_year = 2016;
		epilog_year = 2016;
	}
}
