/*
 * Serializable icon placed on a page, with position, size, angle, flip, source and layer index;
 * the constructor sets pageType 2.
 */
package fenralix.app.data;

import java.io.Serializable;

public class SimpleIconFrame extends SimplePageFrame implements Serializable {
	public String id = "";
	public String filename = "";
	public float x = 0;
	public float y = 0;
	public float width = 0;
	public float height = 0;
	public float angle = 0;
	public String flip = "";
	public String src = "";
	public String type = "";
	public int mLayerIndex = -1;
	
	public SimpleIconFrame() {
		pageType = 2;
	}
}
