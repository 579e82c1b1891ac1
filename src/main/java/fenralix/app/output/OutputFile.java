/*
 * Holds one photo placed on an output page: its file path and thumbnail id, EXIF-based rotation,
 * pixel size, border and mask settings, and the edit geometry (frame, image and crop rectangles
 * plus a 3×3 matrix stored as nine floats). The class is Serializable so it can travel in Intent
 * extras. resetEditInfo returns the geometry to its unedited state, and setImageSize fills in the
 * size lazily from the file header.
 */
package fenralix.app.output;

import android.graphics.BitmapFactory;
import android.graphics.Matrix;

import java.io.File;
import java.io.Serializable;

import fenralix.app.utils.FileManager;
import fenralix.app.utils.Utils;

public class OutputFile implements Serializable
{
	public 	long 	m_nThumbId;
	public 	String	m_strFilePath;
	public	int 	m_nRotation 		= 0;
	public  String 	m_strTakenDate 		= "";

	public boolean mHasBorder = false;
	public int	maskType = 0;
	public String groupName = "";
	public String uploadFileName = "";
	public int	m_Width = 0;
	public int	m_Height = 0;
	public int m_nBorderColorIdx = -1;

	public boolean mIsEdited = false;

	public float mFrameLeft;
	public float mFrameRight;
	public float mFrameTop;
	public float mFrameBottom;

	public float mImageLeft;
	public float mImageRight;
	public float mImageTop;
	public float mImageBottom;

	public float mCropLeft;
	public float mCropRight;
	public float mCropTop;
	public float mCropBottom;

	public float mMatrixValues[];
	

	
	public OutputFile()
	{
		m_nThumbId 	= 0;
		m_strFilePath = "";
		m_nRotation = 0;
		m_Width = 0;
		m_Height = 0;
		
		mMatrixValues = new float[9];
    }
	
	public OutputFile(OutputFile of)
	{
		m_nThumbId 	= of.m_nThumbId;
		m_strFilePath 	= of.m_strFilePath;
		m_nRotation 	= of.m_nRotation;
		m_strTakenDate	= of.m_strTakenDate;
		mHasBorder = of.mHasBorder;
		maskType = of.maskType;
		groupName = of.groupName;
		uploadFileName = of.uploadFileName;
		m_Width = of.m_Width;
		m_Height = of.m_Height;
		
		mIsEdited = of.mIsEdited;
		mFrameLeft = of.mFrameLeft;
		mFrameRight = of.mFrameRight;
		mFrameTop = of.mFrameTop;
		mFrameBottom = of.mFrameBottom;
		mImageLeft = of.mImageLeft;
		mImageRight = of.mImageRight;
		mImageTop = of.mImageTop;
		mImageBottom = of.mImageBottom;
		mCropLeft = of.mCropLeft;
		mCropRight = of.mCropRight;
		mCropTop = of.mCropTop;
		mCropBottom = of.mCropBottom;
		// The array reference is shared, so a later resetEditInfo on either object rewrites the
		// matrix seen by both.
		mMatrixValues = of.mMatrixValues;
	}
	
	/**
	 * Carries only the thumbnail id and taken date; the path, size and all edit data start from
	 * the constructor defaults.
	 */
	public OutputFile copy()
	{
	     OutputFile of = new OutputFile();
	     
	     of.m_nThumbId = m_nThumbId;
	     of.m_strTakenDate = m_strTakenDate;
	     return of;
	}

	public void setImageSize() {
		// Decodes only the header. On a decode failure the bounds come back negative, so m_Width
		// stays at or below 0 and a later call tries again.
		if(m_Width <= 0) {
			try {
				BitmapFactory.Options option = new BitmapFactory.Options();
				option.inJustDecodeBounds = true;
				BitmapFactory.decodeFile(m_strFilePath, option);
				
				m_Width = option.outWidth;
				m_Height = option.outHeight;
				
			} catch(Exception ex){}
		}
	}

	public void resetEditInfo()
	{
		mIsEdited = false;
		m_nRotation = Utils.GetExifOrientation(m_strFilePath);
		
		mFrameLeft = 0;
		mFrameRight = 0;
		mFrameTop = 0;
		mFrameBottom = 0;
		mImageLeft = 0;
		mImageRight = 0;
		mImageTop = 0;
		mImageBottom = 0;
		mCropLeft = 0;
		mCropRight = 0;
		mCropTop = 0;
		mCropBottom = 0;
		m_nBorderColorIdx = -1;
		
		Matrix matrix = new Matrix();
		matrix.reset();
		// Writes the identity matrix [1,0,0, 0,1,0, 0,0,1] into the existing nine-element array
		// rather than allocating a new one.
		matrix.getValues(mMatrixValues);
	}
	
	public boolean isFileExist() {
		File file = new File(m_strFilePath);
		return FileManager.isFileExist(file);
	}
	public String getFileExtension()
	{
		int lastDotPos = m_strFilePath.lastIndexOf('.');
		int lastSepPos = m_strFilePath.lastIndexOf('/');
		String ext = "";
		// The dot must come after the last '/' and not directly after it. "/sd/a.jpg" gives "jpg",
		// while "/sd/.hidden" and "/sd.dir/file" give "".
		if (lastDotPos > lastSepPos + 1)
			ext = m_strFilePath.substring(lastDotPos + 1);
		return ext;
	}
}
