/*
 * Describes one photo placed in a book: its file, size, taken date, rotation, frame, image and
 * crop rectangles, and auto-edit state. The copy constructor carries over placement and edit
 * fields, copy() makes a light duplicate keeping identity, date and auto-edit data, and
 * resetEditInfo clears placement so a layout can set it afresh. setImageSize and getFileExtension
 * work from m_strFilePath.
 */
package fenralix.app.data;

import android.graphics.BitmapFactory;

import java.io.File;
import java.io.Serializable;

import fenralix.app.utils.FileManager;

////////////////////////////////////////사진 정보///////////////////////////////////////////////////
public class PhotoBookFile implements Serializable{
	
	public long    m_nThumbId = 0;       // 이미지 인덱스
	public String  m_strFilePath = "";           // 이미지 전체 경로
	public String  m_strTakenDate = "";      // 촬영 날짜
	public int		m_nRotation = 0;
	public int 	   m_Width = 0;
	public int	   m_Height = 0;
	public String 	m_Title;
	public String  	m_Content;
	public int      m_nBorderColorIdx = -1;
	public int 		m_Ans_Por_ID;
	public int		m_ntype;
	
	public 	boolean mHasBorder = false;
	public 	int		maskType = 0;
	
	public 	float 	mFrameLeft;
	public 	float 	mFrameRight;
	public 	float 	mFrameTop;
	public 	float 	mFrameBottom;
	public 	float 	mImageLeft;
	public 	float 	mImageRight;
	public 	float 	mImageTop;
	public 	float 	mImageBottom;

	public 	float 	mCropLeft;
	public 	float 	mCropRight;
	public 	float 	mCropTop;
	public 	float 	mCropBottom;

	public 	String 	groupName = "";
	public 	String 	uploadFileName = "";
	public 	float[] mMatrixValues;
	public 	boolean mIsEdited = false; // 수정하면 모든 정보를 보관한다.
	public AutoEditInfo mAutoEditInfo; // 자동보정 정보
	public boolean mIsAutoEdited = false;
	public boolean mIsJustAutoEdited = false;

	public float	otherFrameX = 0;
	public float	otherFrameY = 0;
	public float	otherFrameWidth = 0;
	public float	otherFrameHeight = 0;
	
	public PhotoBookFile() {
		m_nThumbId = 0;
		m_strFilePath = "";
		m_nRotation = 0;
		m_Width = 0;
		m_Height = 0;
		mMatrixValues = new float[9];
		mIsAutoEdited = false;
		mAutoEditInfo = new AutoEditInfo();
	}
	
	/**
	 * Fields are copied one by one; mMatrixValues and mAutoEditInfo are shared with the source,
	 * not duplicated, so changing one object's matrix array changes the other's.
	 */
	public PhotoBookFile(PhotoBookFile photo) {
		m_nThumbId = photo.m_nThumbId;
		m_strFilePath = photo.m_strFilePath;
		m_nRotation = photo.m_nRotation;
		m_strTakenDate = photo.m_strTakenDate;
		mHasBorder = photo.mHasBorder;
		maskType = photo.maskType;
		groupName = photo.groupName;
		uploadFileName = photo.uploadFileName;
		m_Width = photo.m_Width;
		m_Height = photo.m_Height;

		mIsEdited = photo.mIsEdited;
		mFrameLeft = photo.mFrameLeft;
		mFrameRight = photo.mFrameRight;
		mFrameTop = photo.mFrameTop;
		mFrameBottom = photo.mFrameBottom;
		mImageLeft = photo.mImageLeft;
		mImageRight = photo.mImageRight;
		mImageTop = photo.mImageTop;
		mImageBottom = photo.mImageBottom;
		mCropLeft = photo.mCropLeft;
		mCropRight = photo.mCropRight;
		mCropTop = photo.mCropTop;
		mCropBottom = photo.mCropBottom;
		mMatrixValues = photo.mMatrixValues;
		mIsAutoEdited = photo.mIsAutoEdited;
		mAutoEditInfo = photo.mAutoEditInfo;
	}
	
	/**
	 * Only thumbnail id, taken date and auto-edit data carry over; file path, size, rotation and
	 * placement come back as constructor defaults, and the auto-edit info is cloned rather than
	 * shared.
	 */
	public PhotoBookFile copy() {
		PhotoBookFile pb = new PhotoBookFile();
		pb.m_nThumbId = m_nThumbId;
		pb.m_strTakenDate = m_strTakenDate;
		pb.mIsAutoEdited = mIsAutoEdited;
		pb.mAutoEditInfo = mAutoEditInfo.cloneSelf();
		return pb;
	}
	
	/**
	 * Reads only the image header through inJustDecodeBounds, so no pixels are loaded; a positive
	 * width already known skips the read, while a width of zero or less lets a later call try
	 * again.
	 */
	public void setImageSize() {
		if( m_Width > 0 ) {
			return;
		}
		try {
			BitmapFactory.Options options = new BitmapFactory.Options();
			options.inJustDecodeBounds = true;
			BitmapFactory.decodeFile(m_strFilePath, options);
			m_Width = options.outWidth;
			m_Height = options.outHeight;
		} catch (Exception e) {
			
		}
	}
	
	/**
	 * Clears edit flags and rectangles to zero but keeps mMatrixValues, mAutoEditInfo and the file
	 * details.
	 */
	public void resetEditInfo() {
		mIsEdited = false;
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
		mIsAutoEdited = false;
		mIsJustAutoEdited = false;
	}
	
	public boolean isFileExist() {
		return FileManager.isFileExist(new File(m_strFilePath));
	}
	
	public String getFileExtension( ) {
		String sExt = "";
		int nPos = m_strFilePath.lastIndexOf('.');
		// With no slash nSep is -1, so any dot after the first character counts, as in "b.jpg".
		int nSep = m_strFilePath.lastIndexOf('/');
		// A file name with no dot, or only a leading dot, gives "". "a/b.jpg" gives "jpg", and
		// "a.v2/photo" gives "".
		if( nPos > nSep+1 ) {
			sExt = m_strFilePath.substring(nPos+1);
		}
		return sExt;
	}
}
