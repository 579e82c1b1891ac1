/*
 * Serializable record of one card page: layout, background, preview file name and a photo list
 * indexed by image frame. Every new instance, each clone included, gets its own preview name from
 * GlobalFunction.nextPreviewTime().
 */
package fenralix.app.transparentphotocard;

import fenralix.app.utils.GlobalFunction;
import java.io.Serializable;
import java.util.ArrayList;

import fenralix.app.dicabook.DicaBookFile;

public class TransPhotoCardPage implements Serializable, Cloneable {
	public long mPageIdx = 0;
	public int	mPageNumber = 0;
	public String	layoutXml = "";
	public String	mBackgroundFile = "";
	public 	ArrayList<DicaBookFile> mPhotoList = new ArrayList<DicaBookFile>();
	// preview, 미리보기 파일 이름
	public String mPreviewFileName = "";
	public int	mCount = 1;

	public TransPhotoCardPage() {
		mPreviewFileName = GlobalFunction.nextPreviewTime()+".png";
	}
	public TransPhotoCardPage clonePage() {
		TransPhotoCardPage cloneTransPhotoCardPage = new TransPhotoCardPage();

		cloneTransPhotoCardPage.mPageNumber = mPageNumber;
		cloneTransPhotoCardPage.mBackgroundFile = mBackgroundFile;
		cloneTransPhotoCardPage.layoutXml = layoutXml;
		// The photo list is shared, not copied, so changes made through either page show in both;
		// mPageIdx and mCount keep their defaults.
		cloneTransPhotoCardPage.mPhotoList = mPhotoList;

		return cloneTransPhotoCardPage;
	}
}
