/*
 * Represents one photo chosen for a phone case: its file path, rotation, pixel size and the user's
 * placement of it on the case canvas. setImageSize fills the size lazily, resetEditInfo drops the
 * placement, and savePrivewFile turns the photo and its placement into a PNG preview cropped to
 * the case canvas.
 */
package fenralix.app.data;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.Serializable;

import fenralix.app.utils.FileManager;
import fenralix.app.utils.Utils;

public class PhoneCaseFile implements Serializable{

	public long m_nThumbId;
	public String m_strFilePath;
	public int m_nRotation; // 이미지 원본 회전각
	public String uploadFileName = "";
	public int m_Width = 0;
	public int m_Height = 0;
	public float [] mMatrixValues;
	
	public boolean mIsEdited  = false;
	/**
	 * Edges of the displayed image in canvas units, used by savePrivewFile only when mIsEdited is
	 * true.
	 */
	public float mImageLeft;
	public float mImageRight;
	public float mImageTop;
	public float mImageBottom;
	
	public float mCropLeft;
	public float mCropRight;
	public float mCropTop;
	public float mCropBottom;
	
	public PhoneCaseFile () {
		m_nThumbId = 0;
		m_strFilePath = "";
		m_nRotation = 0;
		m_Width = 0;
		m_Height = 0;
		mMatrixValues = new float[9];
	}
	
	public PhoneCaseFile(PhoneCaseFile phoneCaseFile) {
		m_nThumbId = phoneCaseFile.m_nThumbId;
    	m_strFilePath = phoneCaseFile.m_strFilePath;
    	m_nRotation = phoneCaseFile.m_nRotation;
    	uploadFileName = phoneCaseFile.uploadFileName;
    	m_Width = phoneCaseFile.m_Width;
    	m_Height = phoneCaseFile.m_Height;
    	
    	mIsEdited = phoneCaseFile.mIsEdited;
    	mImageLeft = phoneCaseFile.mImageLeft;
    	mImageRight = phoneCaseFile.mImageRight;
    	mImageTop = phoneCaseFile.mImageTop;
    	mImageBottom = phoneCaseFile.mImageBottom;
    	mCropLeft = phoneCaseFile.mCropLeft;
    	mCropRight = phoneCaseFile.mCropRight;
    	mCropTop = phoneCaseFile.mCropTop;
    	mCropBottom = phoneCaseFile.mCropBottom;
    	
    	// The copy shares this array rather than duplicating it, so writes through either instance
    	// show in both.
    	mMatrixValues = phoneCaseFile.mMatrixValues;		
	}
	
	public void setImageSize()
	{
		// Runs only while the width is unknown; with inJustDecodeBounds only the header is read
		// and no pixels are allocated. A failed decode reports -1 sizes, so a later call tries
		// again.
		if (m_Width <= 0)
		{
			try {
				BitmapFactory.Options opt = new BitmapFactory.Options(); 
				opt.inJustDecodeBounds = true;
				BitmapFactory.decodeFile(m_strFilePath, opt);
				m_Width = opt.outWidth;
				m_Height = opt.outHeight;
			} catch (Exception e) {
				
			}
				
		}
	}
	
	/**
	 * Leaves the path, rotation, size and mMatrixValues untouched.
	 */
	public void  resetEditInfo() {
		mIsEdited  = false;
		mImageLeft = 0;
		mImageRight = 0;
		mImageTop = 0;
		mImageBottom = 0;
		
		mCropLeft =0;
		mCropRight = 0;
		mCropTop = 0;
		mCropBottom = 0;
	}
	
	public boolean isFileExist()
	{
		File fileSrc = new File(m_strFilePath );
		if( FileManager.isFileExist( fileSrc ) )
			return true;
		else
			 return false;
	}
	
	
	
	/**
	 * The dot must come after the first character of the file name: "a/photo.jpg" gives "jpg",
	 * while "a/.png", "a.v2/photo" and "photo" give an empty extension.
	 */
	public String getFileExtension()
	{
		int nTmp = m_strFilePath.lastIndexOf( '.' );
		int nSep = m_strFilePath.lastIndexOf( '/' );
		String strExt = "";
		if( nTmp > nSep+1 )
			strExt = m_strFilePath.substring( nTmp+1 );
		return strExt;
	}
	
	 
	public boolean savePrivewFile(String  filePath, PhoneCaseInfo.PhoneCaseImgInfo phoneImg) {
		float x = phoneImg.x;
		float y = phoneImg.y;
		float canvasWidth =  phoneImg.wid;
		float canvasHeight = phoneImg.hei;
		Bitmap bitmap = null;
		if(mIsEdited) {
			Bitmap bgImg = Utils.getSafeDecodeBitmapAndRotate(m_strFilePath, 1000, m_nRotation);
			if (bgImg == null) {
				return false;
			}
			// ratio maps canvas units to decoded pixels. E.g. a 1000-pixel-wide bitmap shown from
			// left -100 to 400 gives ratio 2, so the canvas origin lies at dx 200 and a
			// 300-unit-wide canvas spans dwidth 600.
			float ratio = bgImg.getWidth() / (mImageRight - mImageLeft);

			int dx = (int)(mImageLeft * -1 * ratio);
			int dy = (int)(mImageTop * -1 * ratio);
			int dwidth = (int)(canvasWidth * ratio);
			int dheight = (int)(canvasHeight * ratio);


			// Clamping keeps the crop inside the bitmap when the placed image does not cover the
			// whole canvas.
			if(dx < 0) dx = 0;
			if(dy < 0) dy = 0;
			if(dx+dwidth > bgImg.getWidth()) dwidth = bgImg.getWidth() - dx;
			if(dy+dheight > bgImg.getHeight()) dheight = bgImg.getHeight() - dy;
			bitmap = Bitmap.createBitmap(bgImg, dx, dy, dwidth, dheight);
		}
		else {

			// Unedited photos are cropped to the canvas size by the Utils helper.
			bitmap = Utils.getSafeDecodeBitmapAndRotateAndCrop(m_strFilePath, 1000, m_nRotation,  canvasWidth, canvasHeight);

		}
		if (bitmap == null) {
			return false;
		}

		File saveFile = new File(filePath);

		try {
			FileOutputStream fos = new FileOutputStream(saveFile);
			try {
				// PNG is lossless, so the quality value has no effect; the stream is closed even
				// if compressing fails.
				bitmap.compress(Bitmap.CompressFormat.PNG, 100, fos);
				fos.flush();
			} finally {
				fos.close();
			}

			if (bitmap != null) {
				bitmap.recycle();
			}

		} catch (FileNotFoundException e) {
			e.printStackTrace();
			return false;
		} catch (IOException e) {
			e.printStackTrace();
			return false;
		}

		return true;
	}
}
