/*
 * A serializable holder for a start-calendar string and a calendar list, both non-null after
 * construction.
 */
package fenralix.app.newcalendar;

import java.io.Serializable;
import java.util.ArrayList;

public class CalendarStartSettingInfo implements Serializable{
	
	public String start_calendar;
	public ArrayList<calendar> calendarList;
	
	public CalendarStartSettingInfo(){
		start_calendar = "";
		calendarList = new ArrayList<calendar>();
	}
}
