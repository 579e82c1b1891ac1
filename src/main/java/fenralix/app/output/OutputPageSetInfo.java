/*
 * Serializable pair of a set count and book size text, defaulting to zero and empty.
 */
package fenralix.app.output;

import java.io.Serializable;

public class OutputPageSetInfo implements Serializable{	
	public int mSetCount = 0;
	
	public String mStrBookSize = "";
	
	public OutputPageSetInfo() {
	}
	
	public OutputPageSetInfo(int count, String bookSize) {
		mSetCount = count;
		mStrBookSize = bookSize;
	}
}
