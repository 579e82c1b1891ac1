/*
 * Serializable record holding a skin's type, sample and xml strings, plus an img flag that
 * defaults to true.
 */
package fenralix.app.photopack;

import java.io.Serializable;

public class skin implements Serializable 
{
	public static final long serialVersionUID = 1L;
	public String type = "";
	public String sample = "";
	public String xml = "";
	public boolean img = true;
}
