package fenralix.app.data;

import android.graphics.BitmapFactory;
import android.media.ExifInterface;

import java.io.IOException;
import java.io.Serializable;
import java.util.ArrayList;

/**
 * No serialVersionUID is declared, so Java computes one from the class shape.
 */
public class PrintPhoto implements Serializable
{
	public int m_nSNSType = 0;
	public String m_strName;				// Photo Name
	public long m_lSize;
	public int m_nWidth;					// Photo Width
	public int m_nHeight;					// Photo Height
	public int m_nTakenDate;
	public String m_strTakenDate;
	public String m_strFomartedSize;
	public String m_strFullPath;			// Full Photo Path
	public long m_lThumbnailId;				// Image ID
	public String m_strFolderName;
	public int m_nDirId;					// Dir ID
	public boolean m_bSelected = false;
	public int m_nPrintType = 1;			// 면수
	public int m_nPaperType = 1;			// Paper Type
	public int m_nCompenType = 1;			// Compensation Type 
	public int m_nPageCount = 1;			// 페이지 카운터
	public int m_nPrintSize = 1;			// 사이즈{실제}
	public int m_nBorder = 0;				// Border
	public float m_fXRate = 3.5f;
	public float m_fYRate = 5.0f;
	// Photo Crop
	public float m_cropLeft = -1;			// Crop left location
	public float m_cropTop = -1;			// Crop top location
	public float m_cropRight = -1;			// Crop right location
	public float m_cropBottom = -1;			// Crop bottom location
	public String m_strPreviewImage = "";	// Image Path
	// Face Detection coordinates
	public boolean mFaceDetected = false;
	public ArrayList<FaceArea> mFaceAreaList = null;
	public boolean mFaceChecked = false;
	
	public PrintPhoto()
	{
		m_nSNSType = 0;
		m_lSize = 0;
		m_nDirId = -1;
		m_bSelected = false;
		m_nPrintType = 1;			// 면수
		m_nPaperType = 1;			// Paper Type
		m_nCompenType = 1;			// Compensation Type
		m_nPageCount = 1;			// 페이지 카운터
		m_nPrintSize = 1;			// 사이즈{실제}
		m_nBorder = 0;				// Border
		m_cropLeft = -1;			// Crop left location
		m_cropTop = -1;				// Crop top location
		m_cropRight = -1;			// Crop right location
		m_cropBottom = -1;			// Crop bottom location
		m_strPreviewImage = "";		// Image Path
		
		mFaceDetected = false;
		mFaceAreaList = new ArrayList<FaceArea>();
		mFaceChecked = false;
	}
	
	public void setImageSizeFromFile()
	{
		// Set Image Width & Height
		String imagePath = this.m_strFullPath;
		try 
		{
			// bitmap size check
			BitmapFactory.Options opts = new BitmapFactory.Options();
			// Only the image header is decoded and no pixels are allocated. If decoding fails,
			// outWidth and outHeight are -1.
			opts.inJustDecodeBounds = true;
			BitmapFactory.decodeFile(imagePath, opts);
			
			this.m_nWidth = opts.outWidth;
			this.m_nHeight = opts.outHeight;
		} 
		catch (Exception e) 
		{
		}
	}
	
	/**
	 * Returns the EXIF original date as "yyyy.MM.dd " with a trailing space. For example,
	 * "2014:05:21 10:30:00" becomes "2014.05.21 ". Returns an empty string when the file or the
	 * tag cannot be read.
	 */
	public String getTokenDate()
	{
		ExifInterface exif = null;
		try {
			exif = new ExifInterface(m_strFullPath);
		} catch (IOException e) {
			e.printStackTrace();
		}
	
		String strTakenDate = exif != null ? exif.getAttribute(ExifInterface.TAG_DATETIME_ORIGINAL) : null;
        if (strTakenDate == null || strTakenDate == "")
        {
    		strTakenDate = "";
        }
        else if (strTakenDate.length() > 10)
        {
        	strTakenDate = strTakenDate.substring(0, 10);
        }
        
        strTakenDate = strTakenDate.replace(":", ".");
        
        if( strTakenDate.length() > 0 )
        	strTakenDate += " ";
        
        return strTakenDate;
	}
	
	public String getFileExtension() 
	{
		String sExtension = "";  
			
		// The extension is the text after the last dot. For example, "/a/b.jpg" gives "jpg". It is
		// empty when the file name has no dot or the dot is its first character. A null path throws.
		int i = m_strFullPath.lastIndexOf('.');  
		int s = m_strFullPath.lastIndexOf('/');
		if (i>s+1)
		{  
			sExtension = m_strFullPath.substring(i+1);  
		}
		
		return sExtension;
	} 
}
