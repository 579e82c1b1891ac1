/*
 * Bundles a size type, a MetalFrameXmlInfo and a list of ImageFile objects as one serializable
 * cart entry; the size type starts at -1.
 */
package fenralix.app.data;

import java.io.Serializable;
import java.util.ArrayList;

import fenralix.app.photoprint.id.ImageFile;

public class MetalFrameCartInfo implements Serializable{

	private static final long serialVersionUID = 1L;
	public int m_nSizeType = -1;
	public MetalFrameXmlInfo xmlInfo = new MetalFrameXmlInfo();
	public ArrayList<ImageFile> imageFileList = new ArrayList<ImageFile>();
	
}
