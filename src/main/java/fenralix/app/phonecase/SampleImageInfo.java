/*
 * Holds one sample image's server path, text, size and local path. addItem copies them from
 * another instance.
 */
package fenralix.app.phonecase;

public class SampleImageInfo {
	public String img = "";
	public String content = "";
	public String size = "";
	public String imgLocalPath = "";
	
	public void addItem(SampleImageInfo info, String imgLocalPathParam) {
		// A null source or path leaves every field unchanged.
		if(info == null || imgLocalPathParam == null) return;
		
		img = info.img;
		content = info.content;
		size = info.size;
		imgLocalPath = imgLocalPathParam;
	}
}
