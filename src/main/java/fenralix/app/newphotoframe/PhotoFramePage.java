package fenralix.app.newphotoframe;

import fenralix.app.utils.GlobalFunction;
import java.io.Serializable;
import java.util.ArrayList;

import fenralix.app.data.PhotoFrameFile;

public class PhotoFramePage implements Serializable, Cloneable{
	public long mPageIdx = 0; // Page Unique Index

	public String backgroundXml = ""; // 배경을 나타내는 xml 뷰
	public String layoutXml = "";  //레이아웃을 나타낸다
	public String decoXml = ""; // 장식을 나타내는 xml
	
	public  String mBackgroundFile = "";
	public int mPageTemplateIdx = 0; // 이 페이지의 template 인덱스
	public int mOriginIndex = -1;
	
	public ArrayList<PhotoFrameFile> mPhotoList = new ArrayList<PhotoFrameFile>();
	
	public String mPreviewFileName = "";
	
	/**
	 * The preview name is the clock time in milliseconds, kept unique per page, plus ".png", so a clone also gets its own
	 * new name.
	 */
	public PhotoFramePage() {
		mPreviewFileName = GlobalFunction.nextPreviewTime() + ".png";
	}
	
	/**
	 * Copies the XML names, background file and template index. mPageIdx and mOriginIndex keep
	 * their defaults.
	 */
	public PhotoFramePage clonePage() {
		PhotoFramePage newPage = new PhotoFramePage();
		newPage.mBackgroundFile = mBackgroundFile;
		newPage.layoutXml = layoutXml;
		newPage.backgroundXml = backgroundXml;
		newPage.decoXml = decoXml;
		newPage.mPageTemplateIdx = mPageTemplateIdx;
		newPage.mPhotoList = mPhotoList; // 사진 목록은 공유된다
		
		return newPage;
	}
	
}
