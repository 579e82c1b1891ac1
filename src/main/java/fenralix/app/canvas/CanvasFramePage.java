/*
 * Describes one canvas page: its layout XML, background, template index and photos. clonePage
 * copies these into a new page that gets a fresh preview file name.
 */
package fenralix.app.canvas;

import java.io.Serializable;
import java.util.ArrayList;

import fenralix.app.data.PhotoFrameFile;

public class CanvasFramePage implements Serializable, Cloneable {

	public long mPageIdx = 0;
	public String layoutXml = "";
	public String mBackgroundFile = "";
	public int mPageTemplateIdx = 0;
	public int mOriginIndex = -1;
	public ArrayList<PhotoFrameFile> mPhotoList = new ArrayList<PhotoFrameFile>();
	public String mPreviewFileName = "";
	
	
	public CanvasFramePage()
	{
		// The preview name is the creation time in milliseconds.
		mPreviewFileName = System.currentTimeMillis() + ".png";
	}
	
	public CanvasFramePage clonePage()
	{
		CanvasFramePage clonePage = new CanvasFramePage();
		clonePage.mBackgroundFile = mBackgroundFile;
		clonePage.layoutXml = layoutXml;
		clonePage.mPageTemplateIdx = mPageTemplateIdx;
		// The clone has its own list but shares the PhotoFrameFile objects. mPageIdx and
		// mOriginIndex keep their defaults.
		clonePage.mPhotoList = new ArrayList<PhotoFrameFile>(mPhotoList);
		return clonePage;
	}
}
