/*
 * Describes one photo card page: its layout XML, background file, photos and the PNG name its
 * preview is saved under.
 */
package fenralix.app.photocard;

import java.io.Serializable;
import java.util.ArrayList;

import fenralix.app.dicabook.DicaBookFile;

public class PhotoCardPage implements Serializable, Cloneable {
	public long mPageIdx;
	public int mPageNumber;
	public String layoutXml;
	public String mBackgroundFile;
	public ArrayList<DicaBookFile> mPhotoList;
	public String mPreviewFileName;
	public boolean isPreviewSaved;
	public int mCount;
	
	
	public PhotoCardPage() {
		mPageIdx = 0;
		mPageNumber = 0;
		
		layoutXml = "";
		mBackgroundFile = "";
		mPhotoList = new ArrayList<DicaBookFile>();
		
		mPreviewFileName = "";
		// The preview name is the current time in milliseconds plus .png, replacing the empty
		// string set just above.
		mPreviewFileName = String.format("%s.png", System.currentTimeMillis());
		isPreviewSaved = false;
		mCount = 1;
		
	}
	
	public void newPreviewFile(){
		mPreviewFileName = String.format("%s.png", System.currentTimeMillis());
	}
	
	// 사진 목록은 복사하지 않고 같은 리스트를 공유한다.
	public PhotoCardPage clonePage() {
		// The copy gets a fresh preview name, mPageIdx 0 and mCount 1 from the constructor, rather
		// than this page's values.
		PhotoCardPage cloned = new PhotoCardPage();
		cloned.mPageNumber = mPageNumber;
		cloned.mBackgroundFile = mBackgroundFile;
		cloned.layoutXml = layoutXml;
		cloned.mPhotoList = mPhotoList;
		
		return cloned;
	}
}
