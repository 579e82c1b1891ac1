/*
 * Holds one photo of an Instagram book as a serializable record. It stores the source path,
 * thumbnail id, pixel size and rotation, the frame, image, crop and matrix values from editing,
 * and the otherFrame rectangle the editor stores on save. The two constructors build a blank
 * record or a field-by-field copy. setImageSize fills in the pixel size lazily from the file
 * header, and resetEditInfo clears the edit rectangles.
 */
package fenralix.app.instagrambook;

import android.graphics.BitmapFactory;

import java.io.File;
import java.io.Serializable;

import fenralix.app.utils.FileManager;

public class InstagramBookFile implements Serializable{

	public long m_nThumbId;
	public String m_strFilePath;
	public int m_nRotation;
	public String m_strTakenDate = "";
	public boolean mHasBorder = false;
	public int maskType = 0;
	public String groupName = "";
	public String uploadFileName = "";

	public int m_Width = 0;
	public int m_Height = 0;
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
	/**
	 * These stay 0 unless the editor saved an edited frame for this photo, in which case they hold
	 * that frame's x, y, width and height.
	 */
	public float otherFrameX = 0;
	public float otherFrameY = 0;
	public float otherFrameWidth = 0;
	public float otherFrameHeight = 0;
	/**
	 * Nine values, the size of a 3x3 android.graphics.Matrix value array.
	 */
	public float[] mMatrixValues;

	public InstagramBookFile()
	{
		m_nThumbId = 0;
		m_strFilePath = "";
		m_nRotation = 0;
		m_Width = 0;
		m_Height = 0;
		// Only this constructor allocates a new array; the copy constructor shares the source's.
		mMatrixValues = new float[9];
	}

	/**
	 * Copies every field except the otherFrame values, which stay 0. mMatrixValues is shared by
	 * reference, so a change made through one record shows in the other.
	 */
	public InstagramBookFile(InstagramBookFile file)
	{
		m_nThumbId = file.m_nThumbId;
		m_strFilePath = file.m_strFilePath;
		m_nRotation = file.m_nRotation;
		m_strTakenDate = file.m_strTakenDate;
		mHasBorder = file.mHasBorder;
		maskType = file.maskType;
		groupName = file.groupName;
		uploadFileName = file.uploadFileName;
		m_Width = file.m_Width;
		m_Height = file.m_Height;
		mIsEdited = file.mIsEdited;
		mFrameLeft = file.mFrameLeft;
		mFrameRight= file.mFrameRight;
		mFrameTop = file.mFrameTop;
		mFrameBottom = file.mFrameBottom;
		mImageLeft = file.mImageLeft;
		mImageRight= file.mImageRight;
		mImageTop = file.mImageTop;
		mImageBottom = file.mImageBottom;
		mCropLeft = file.mCropLeft;
		mCropRight= file.mCropRight;
		mCropTop = file.mCropTop;
		mCropBottom = file.mCropBottom;
		mMatrixValues = file.mMatrixValues;
	}

	public InstagramBookFile copy(){
		InstagramBookFile inst = new InstagramBookFile();
		inst.m_nThumbId = this.m_nThumbId;
		inst.m_strTakenDate = this.m_strTakenDate;
		return inst;
	}

	public void setImageSize()
	{
		// A positive width means the size is already known, so the file is not read again.
		if(m_Width>0) return;
		try{
			BitmapFactory.Options options = new BitmapFactory.Options();

			// inJustDecodeBounds makes decodeFile read only the image header and fill outWidth and
			// outHeight without allocating pixels.
			options.inJustDecodeBounds = true;
			BitmapFactory.decodeFile(m_strFilePath, options);

			m_Width = options.outWidth;
			m_Height = options.outHeight;

		} catch(Exception e){}
	}

	/**
	 * Leaves mMatrixValues and the otherFrame fields as they are.
	 */
	public void resetEditInfo() {
		mIsEdited = false;
		mFrameLeft = 0.0f;
		mFrameRight = 0.0f;
		mFrameTop = 0.0f;
		mFrameBottom = 0.0f;
		mImageLeft = 0.0f;
		mImageRight = 0.0f;
		mImageTop = 0.0f;
		mImageBottom = 0.0f;
		mCropLeft = 0.0f;
		mCropRight = 0.0f;
		mCropTop = 0.0f;
		mCropBottom = 0.0f;
	}

	public boolean isFileExist(){
		return FileManager.isFileExist(new File(this.m_strFilePath));
	}

	public String getFileExtension() {
		int lastIdx = this.m_strFilePath.lastIndexOf('.');
		int sepIdx = this.m_strFilePath.lastIndexOf(File.separatorChar);
		String ext = "";
		// Requires a dot after the first character of the last path segment: "a/b.jpg" gives
		// "jpg", and a file name with no dot, or only a leading dot, gives "".
		if(lastIdx>0 && lastIdx>sepIdx+1){
			ext = this.m_strFilePath.substring(lastIdx + 1);
		}
		return ext;
	}
}
