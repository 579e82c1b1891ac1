/*
 * Serializable cart entry holding a theme index (-1 by default), cover and size type strings, and
 * a list of image files, all public and mutable.
 */
package fenralix.app.data;

import java.io.Serializable;
import java.util.ArrayList;

import fenralix.app.photoprint.id.ImageFile;

public class PhotoPackCartInfo implements Serializable {
	private static final long serialVersionUID = 1L;

	public int theme_idx = -1;
	public String coverType = "";
	public String sizeType = "";
	public ArrayList<ImageFile> imageFileList = new ArrayList<ImageFile>();
}
