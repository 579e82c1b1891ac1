/*
 * Holds one photo's file path, EXIF rotation, pixel size and crop rectangle, plus edit flags and
 * matrix values, and is Serializable so it can travel in an Intent. The pixel size is read lazily
 * from the file's header, and getRWidth/getRHeight swap it for 90 and 270 degree rotations.
 * setCropRect uses that rotated size to place a centred crop of a given aspect ratio, and
 * getPrivewBitmap later cuts that crop with the rotation to build a small preview. The copy
 * constructor and both clone methods copy the fields, but the copy and the source share one
 * mMatrixValues array.
 */
package fenralix.app.photoprint.id;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.File;
import java.io.Serializable;

import fenralix.app.data.PhotoFrameFile;
import fenralix.app.utils.FileManager;
import fenralix.app.utils.Utils;

public class ImageFile implements Serializable {
	
	private static final long serialVersionUID = -8053511844564316650L;
	public String m_strFilePath = "";	
	public boolean m_bSNS = false;
	public String uploadFileName = "";
	
	public int mWidth = 0;
	public int mHeight = 0;
	
	/**
	 * inJustDecodeBounds reads only the header, not the pixels, and fills both width and height;
	 * while the cached width is 0 the file is read again on every call.
	 */
	public int getWidth(){
		if(mWidth == 0){
			try {
				BitmapFactory.Options opts = new BitmapFactory.Options();
				opts.inJustDecodeBounds = true;
				BitmapFactory.decodeFile(m_strFilePath,opts);
				mWidth = opts.outWidth;
				mHeight = opts.outHeight;
			} catch (Exception e) {
			}
		}
		return mWidth;
	}
	/**
	 * Same lazy read as getWidth, keyed on a zero height, and it refreshes both cached values.
	 */
	public int getHeight(){
		if(mHeight == 0){
			try {
				BitmapFactory.Options opts = new BitmapFactory.Options();
				opts.inJustDecodeBounds = true;
				BitmapFactory.decodeFile(m_strFilePath,opts);
				mWidth = opts.outWidth;
				mHeight = opts.outHeight;
			} catch (Exception e) {
			}
		}
		return mHeight;
	}
	
	/**
	 * The crop is stored as edges: x=10, y=20, width=100, height=50 gives left 10, right 110, top
	 * 20, bottom 70.
	 */
	public void setTrimInfo(int x, int y, int width, int height){
		// 이미지 원본 크기에 대한 크롭 영역 계산
		this.mCropLeft  	= x;
		this.mCropRight 	= x + width;
		this.mCropTop 		= y;
		this.mCropBottom 	= y + height;
	}
	
	/**
	 * Takes the largest crop of ratio ratioX:ratioY that fits the rotated image, centred on the
	 * free axis. Example: rotated 4000x3000 with ratio 3:4 gives imageRatio 1.33 against layRatio
	 * 0.75, so frame_h=3000, frame_w=2250, left=2000-1125=875, top=0.
	 */
	public void setCropRect(float ratioX, float ratioY){
		int rw = getRWidth();
		int rh = getRHeight();
		int left = 0, 
			top = 0,
			fw = rw / 2,
			fh = rh /2,
			frame_w = 0,
			frame_h = 0;
		// Both ratios are height over width, so a larger imageRatio means the crop is taller than
		// the image and the height is the limit.
		float imageRatio = ratioY / ratioX;
		float layRatio = (float)rh/rw;
		
		if(imageRatio > layRatio){
			frame_h = rh;
			frame_w = (int)(ratioX / ratioY * frame_h);
			left = fw - frame_w/2;
			top = 0;
		} else {
			frame_w = rw;
			frame_h = (int)(imageRatio * frame_w);
			left = 0;
			top = fh - frame_h/2;
		}
		
		setTrimInfo(left, top, frame_w, frame_h);
	}

	

	/**
	 * Reads the EXIF orientation and re-reads the size, overwriting any cached width and height.
	 */
	public void setInitRotationAndImageSize() {
		m_nRotation = Utils.GetExifOrientation(m_strFilePath) ;
		
		try {
			BitmapFactory.Options opts = new BitmapFactory.Options();
			opts.inJustDecodeBounds = true;
			BitmapFactory.decodeFile(m_strFilePath,opts);
			mWidth = opts.outWidth;
			mHeight = opts.outHeight;
		} catch (Exception e) {
		}
	}

	
	public ImageFile()	{
		m_nThumbId = 0; m_strFilePath = "" ; m_nRotation = 0;
		mWidth = 0;
		mHeight = 0;
		// Nine floats, the size Android's Matrix uses for getValues and setValues.
		mMatrixValues = new float[9];
	}
	
	public void setLocalPath(String filePath)	{
		if (filePath != null)
			m_strFilePath = filePath;
	}
	
	public String getLocalPath()	{
		return m_strFilePath;
	}
	
	// 회전값 뜬금없이 90, 180, 270도 들어올수 있는 
	public void setRotation(int nRotation) 	{
		m_nRotation = nRotation;	
	}

	public int getRotation() {
		return m_nRotation;		
	}
	
	/**
	 * For 90 or 270 degrees the sides swap, so a 4000x3000 file at 90 reports width 3000; any
	 * other rotation value uses the stored width.
	 */
	public int getRWidth(){
		int w = 0;
		if ( m_nRotation == 90 || m_nRotation == 270 ) {
			w = getHeight();
		} else {
			w = getWidth();
		}
		return w;
	}
	
	public int getRHeight(){
		int h = 0;
		if ( m_nRotation == 90 || m_nRotation == 270 ) {
			h = getWidth();
		} else {
			h = getHeight();
		}
		return h;
	}
	
		
	public long			m_nThumbId;				// thumbnail id 
	public int			m_nRotation;			// 회전값 (0, 90, 180, 270)   
	
	public float[] mMatrixValues;
	
	public float mImageLeft;
	public float mImageRight;
	public float mImageTop;
	public float mImageBottom;
	
	public float mCropLeft;
	public float mCropRight;
	public float mCropTop;
	public float mCropBottom;
	
	public boolean mIsLow = false;
	public boolean mIsEdited = false;
		
	/**
	 * m_bSNS and mIsLow are not copied and stay false, and mMatrixValues is the same array as in
	 * toCopy, so changing one file's values changes the other's.
	 */
	public ImageFile(ImageFile toCopy) {
		this.m_nThumbId = toCopy.m_nThumbId;
		this.m_strFilePath = toCopy.m_strFilePath;
		this.m_nRotation = toCopy.m_nRotation;
		this.uploadFileName = toCopy.uploadFileName;
		this.mWidth = toCopy.mWidth;
		this.mHeight = toCopy.mHeight;
	
	    this.mIsEdited = toCopy.mIsEdited;
	    this.mImageLeft = toCopy.mImageLeft;
	    this.mImageRight = toCopy.mImageRight;
	    this.mImageTop = toCopy.mImageTop;
	    this.mImageBottom = toCopy.mImageBottom;
	    this.mCropLeft = toCopy.mCropLeft;
	    this.mCropRight = toCopy.mCropRight;
	    this.mCropTop = toCopy.mCropTop;
	    this.mCropBottom = toCopy.mCropBottom;
	    
	    this.mMatrixValues = toCopy.mMatrixValues;
	}
	
	/**
	 * Copies the same fields as cloneImageFile into a PhotoFrameFile, with mWidth and mHeight
	 * going to m_Width and m_Height and the matrix array shared.
	 */
	public PhotoFrameFile clonePhotoframe() {
		PhotoFrameFile item = new PhotoFrameFile();
		item.m_nThumbId = this.m_nThumbId;
		item.m_strFilePath = this.m_strFilePath;
		item.m_nRotation = this.m_nRotation;
		item.uploadFileName = this.uploadFileName;
		item.m_Width = this.mWidth;
		item.m_Height = this.mHeight;
	
		item.mIsEdited = this.mIsEdited;
		item.mImageLeft = this.mImageLeft;
		item.mImageRight = this.mImageRight;
		item.mImageTop = this.mImageTop;
		item.mImageBottom = this.mImageBottom;
		item.mCropLeft = this.mCropLeft;
		item.mCropRight = this.mCropRight;
		item.mCropTop = this.mCropTop;
		item.mCropBottom = this.mCropBottom;
		
		item.mMatrixValues = this.mMatrixValues;
		
		return item;
	}
	
	/**
	 * Same field set as the copy constructor, including the shared mMatrixValues array.
	 */
	public ImageFile cloneImageFile() {
		ImageFile item = new ImageFile();
		item.m_nThumbId = this.m_nThumbId;
		item.m_strFilePath = this.m_strFilePath;
		item.m_nRotation = this.m_nRotation;
		item.uploadFileName = this.uploadFileName;
		item.mWidth = this.mWidth;
		item.mHeight = this.mHeight;
	
		item.mIsEdited = this.mIsEdited;
		item.mImageLeft = this.mImageLeft;
		item.mImageRight = this.mImageRight;
		item.mImageTop = this.mImageTop;
		item.mImageBottom = this.mImageBottom;
		item.mCropLeft = this.mCropLeft;
		item.mCropRight = this.mCropRight;
		item.mCropTop = this.mCropTop;
		item.mCropBottom = this.mCropBottom;
		
		item.mMatrixValues = this.mMatrixValues;
		
		return item;
	}
	
	/**
	 * Clears only the edit flag and the image and crop edges; path, rotation, size and matrix
	 * values are kept.
	 */
	public void resetEditInfo() {
		mIsEdited = false;
		mImageLeft = 0f;
		mImageRight = 0f;
		mImageTop = 0f;
		mImageBottom = 0f;
		mCropLeft = 0f;
		mCropRight = 0f;
		mCropTop = 0f;
		mCropBottom = 0f;
	}
	
	public boolean isFileExist() {
   	 File file = new File(m_strFilePath);
   	 return FileManager.isFileExist(file);
	}
	
	public String getFileExtension(){
		int dot = m_strFilePath.lastIndexOf('.');
		int sep = m_strFilePath.lastIndexOf('/');
		String ext = "";
		// dot > sep + 1 gives "" for a name starting with a dot or with none; "a/b.jpg" gives "jpg".
		if (dot > sep + 1) {
			ext = m_strFilePath.substring(dot + 1);
		} 
		return ext ;
	}


	/**
	 * The float crop edges are cut to ints and passed with the rotation and 512 to the helper; if
	 * the result's longer side is over 300 it is shrunk with a limit of 300, and null is returned
	 * as is.
	 */
	public Bitmap getPrivewBitmap() {
    	Bitmap bx = Utils.getBitmapWithRectWithRotation(m_strFilePath, 
    			(int)mCropLeft, (int)mCropTop, 
    			(int)(mCropRight-mCropLeft), (int)(mCropBottom-mCropTop), 
    			getRotation(), 512);
    	if(bx != null && Math.max(bx.getWidth(), bx.getHeight()) > 300 ){
    		bx = Utils.zoomBitmapLimitWH(bx, 300);
    	}
    	return bx;
	}
}
