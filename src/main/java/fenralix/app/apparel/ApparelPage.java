/*
 * Serializable model of one apparel design page: its layout and image file names plus its photo
 * and frame lists.
 */
package fenralix.app.apparel;

import java.io.Serializable;
import java.util.ArrayList;

import fenralix.app.data.SimplePageFrame;
import fenralix.app.dicabook.DicaBookFile;

public class ApparelPage implements Serializable, Cloneable {
	public long mPageIdx = 0;
	public int mPageNumber = 0;
	public String layoutXml = "";
	public String mBackgroundFile = "";
	public String mFrontFile = "";
	public ArrayList<DicaBookFile> mPhotoList = new ArrayList<DicaBookFile>();
	public ArrayList<SimplePageFrame> mPageFrameList = new ArrayList<SimplePageFrame>();
	public String mPreviewFileName = "";

	public ApparelPage() {
		// Each new page gets a preview name from the current time in milliseconds; a time of 1234
		// gives 1234.png.
		mPreviewFileName = System.currentTimeMillis() + ".png";
	}

	public ApparelPage clonePage() {
		ApparelPage pageTmp = new ApparelPage();
		pageTmp.mPageNumber = mPageNumber;
		pageTmp.mBackgroundFile = mBackgroundFile;
		pageTmp.mFrontFile = mFrontFile;
		// The two lists are assigned, not copied, so the copy and this page share the same list
		// objects. mPageIdx and layoutXml are not copied, and the copy keeps its own new preview
		// name.
		pageTmp.mPhotoList = mPhotoList;
		pageTmp.mPageFrameList = mPageFrameList;
		return pageTmp;
	}
}
