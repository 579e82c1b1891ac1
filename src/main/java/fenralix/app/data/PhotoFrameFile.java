/*
 * Holds one photo's file path, pixel size, rotation, crop and image bounds, and a nine-value
 * matrix for edits. setImageSize reads the dimensions lazily, resetEditInfo zeroes the edit
 * bounds, and the helpers check the file and pull its extension.
 */
package fenralix.app.data;

import android.graphics.BitmapFactory;

import java.io.File;
import java.io.Serializable;

import fenralix.app.utils.FileManager;

public class PhotoFrameFile implements Serializable{
	public String 	uploadFileName = "";
	public int 		m_Width = 0;
	public int 		m_Height = 0;
	
	public boolean mIsEdited = false;
	public float mCropLeft;
	public float mCropRight;
	public float mCropTop;
	public float mCropBottom;
	
	public float mImageLeft;
	public float mImageRight;
	public float mImageTop;
	public float mImageBottom;
	
	public long 	m_nThumbId = 0;		// 섬네일 아이디
	public String 	m_strFilePath = "";	// 파일경로
	public int 		m_nRotation = 0;	// 0, 90, 180, 270
	/**
	 * Nine values, the size of a 3x3 transform matrix.
	 */
	public float mMatrixValues[];
	
	public PhotoFrameFile() 
	{
		m_Width = 0;
		m_Height = 0;
		
		mMatrixValues = new float[9];
	}
	
	/**
	 * Reads only the image header via inJustDecodeBounds, so no pixels are loaded; a width already
	 * above 0 skips the work, and any exception is swallowed.
	 */
	public void setImageSize() {
		if(m_Width > 0)
			return;
		
		try {
			BitmapFactory.Options options = new BitmapFactory.Options();
	        options.inJustDecodeBounds = true;
	        BitmapFactory.decodeFile(m_strFilePath, options);
	        m_Width = options.outWidth;
	        m_Height = options.outHeight;
		} catch (Exception e) { }
	}
	
	public void resetEditInfo() {
		mIsEdited = false;
		
		mImageLeft = 0;
		mImageRight = 0;
		mImageTop = 0;
		mImageBottom = 0;
		mCropLeft = 0;
		mCropRight = 0;
		mCropTop = 0;
		mCropBottom = 0;
	}
	
	public boolean isFileExist() {
		return FileManager.isFileExist(new File(m_strFilePath));
	}
	
	/**
	 * An extension counts only if the dot comes after the last '/' and is not its first character.
	 * Example: "/a/b/p.jpg" gives "jpg"; "/a/.x" and "/a.b/f" give "".
	 */
	public String getFileExtension() {
		int idx = m_strFilePath.lastIndexOf('.');
		int sep = m_strFilePath.lastIndexOf('/');
		String strExt = "";
		if(idx > sep + 1)
			strExt = m_strFilePath.substring(idx + 1);
		
		return strExt;
	}
}
