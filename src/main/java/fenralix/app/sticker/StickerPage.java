/*
 * Serializable model of one sticker page: a background file, a layout string, a preview image name
 * and lists of photos, text frames, icon frames and page frames. The constructor starts with all
 * four lists empty. clonePage makes a new page that carries over the background and the four
 * lists.
 */
package fenralix.app.sticker;

import java.io.Serializable;
import java.util.ArrayList;

import fenralix.app.data.SimpleIconFrame;
import fenralix.app.data.SimplePageFrame;
import fenralix.app.data.SimpleTextFrame;
import fenralix.app.dicabook.DicaBookFile;

public class StickerPage implements Serializable, Cloneable {

	public long mPageIdx;
	public int mPageNumber = 0;
	public String layoutXml = "";
	public String mBackgroundFile = "";
	public ArrayList<DicaBookFile> mPhotoList;
	public ArrayList<SimpleTextFrame> mTextList;
	public ArrayList<SimpleIconFrame> mIconList;
	public ArrayList<SimplePageFrame> mPageFrameList;

	public String mPreviewFileName = "";

	public StickerPage(){
		mPageIdx = 0;
		mPhotoList = new ArrayList<DicaBookFile>();
		mTextList = new ArrayList<SimpleTextFrame>();
		mIconList = new ArrayList<SimpleIconFrame>();
		mPageFrameList = new ArrayList<SimplePageFrame>();
		// The preview name is the current time in milliseconds followed by ".png".
		mPreviewFileName = System.currentTimeMillis() + ".png";
	}
	
	public StickerPage clonePage() {
		
		StickerPage cloneInfo = new StickerPage();
		cloneInfo.mBackgroundFile = mBackgroundFile;
		// The lists are assigned by reference, so the copy and this page share the same list
		// objects. Page index, page number and layout are not copied, and the copy keeps the
		// preview name its own constructor gave it.
		cloneInfo.mPhotoList = mPhotoList;
		cloneInfo.mTextList = mTextList;
		cloneInfo.mIconList = mIconList;
		cloneInfo.mPageFrameList = mPageFrameList;
		
		return cloneInfo;

	}


}
