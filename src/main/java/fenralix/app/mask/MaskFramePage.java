/*
 * Serializable state of a single mask page: its layout xml, background file, template index,
 * photos and preview image name.
 */
package fenralix.app.mask;

import java.io.Serializable;
import java.util.ArrayList;

import fenralix.app.data.PhotoFrameFile;

public class MaskFramePage implements Serializable, Cloneable {
	public long mPageIdx = 0;
	public String xml = "";
	public String mBackgroundFile = "";
	public int mPageTemplateIdx = 0;
	public int mOriginIndex = -1;
	public ArrayList<PhotoFrameFile> mPhotoList = new ArrayList<PhotoFrameFile>();
	public String mPreviewFileName = "";
	
	public MaskFramePage() {
		// The preview name comes from the creation time in milliseconds, so clonePage's copy gets
		// a name of its own.
		mPreviewFileName = Long.toString( System.currentTimeMillis() ) + ".png";
		
	}
	
	public MaskFramePage clonePage() {
		MaskFramePage temp = new MaskFramePage();
		temp.mBackgroundFile = this.mBackgroundFile;
		temp.xml = this.xml;
		temp.mPageTemplateIdx = this.mPageTemplateIdx;
		// The copy gets a new list that holds the same photo objects, so adding or removing photos
		// on the copy leaves the original's list alone.
		temp.mPhotoList = new ArrayList<PhotoFrameFile>(this.mPhotoList);
		
		return temp;
	}
}
