/*
 * A serializable holder for a diagonal option's size and inside strings, each empty by default.
 */
package fenralix.app.diagonal;

import java.io.Serializable;

public class DiagonalOptionInfo implements Serializable
{
	public String bookSize = "";
	public String sizeInfo = "";
	public String inside = "";
	public String heightCmStr = "";
	public String widthCmStr = "";
}
