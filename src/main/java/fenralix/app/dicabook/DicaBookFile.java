/*
 * Describes one photo placed on a book page: its file path and thumbnail id, a pixel size read
 * lazily from the image header, and edit state made of rotation, frame, image and crop rectangles,
 * nine matrix floats and auto-edit data. It extends SimplePageFrame and sets pageType 1 in both
 * constructors and in clone. The three ways to duplicate it differ in depth: the copy constructor
 * shares the matrix array and AutoEditInfo with its source, clone copies both, and copy keeps only
 * a few fields. resetEditInfo puts the edit state back to the untouched image.
 */
package fenralix.app.dicabook;

import android.graphics.BitmapFactory;
import android.graphics.Matrix;

import java.io.File;
import java.io.Serializable;

import fenralix.app.data.AutoEditInfo;
import fenralix.app.data.SimplePageFrame;
import fenralix.app.utils.FileManager;
import fenralix.app.utils.Utils;

public class DicaBookFile extends SimplePageFrame implements Serializable {
    /**
     * initDicaBook calls this to decide which photos to blank out because their files are gone.
     */
    public boolean isFileExist() {
        File f = new File(m_strFilePath);
        return FileManager.isFileExist(f);
    }

    public long m_nThumbId;
    public String m_strFilePath;

    public int m_nRotation;
    public String m_strTakenDate = "";
    public boolean mHasBorder = false;
    public int maskType = 0;
    public String groupName = "";

    public String uploadFileName = "";
    /**
     * Stays 0 until setImageSize reads the header; any value of 0 or less makes setImageSize read
     * again.
     */
    public int m_Width = 0;
    public int m_Height = 0;

    public float m_Angle = 0;

    /**
     * Returns the text after the last dot in the file name, so "/a/b.jpg" gives "jpg". With no dot
     * in the name, or a dot only at its start, it returns "".
     */
    public String getFileExtension() {
        String fileExt = "";
        int pos = m_strFilePath.lastIndexOf('.');
        int sep = m_strFilePath.lastIndexOf('/');

        // A dot in a folder name sits before the last slash and is ignored, so "/a.b/c" gives pos
        // 2, sep 4 and an empty extension.
        if (pos > sep + 1) {
            fileExt = m_strFilePath.substring(pos + 1);
        }

        return fileExt;
    }

    /**
     * Nine values of an Android Matrix in row order; the no-arg constructor leaves them all zero,
     * and resetEditInfo writes the identity.
     */
    public float[] mMatrixValues;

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

    public boolean mIsAutoEdited = false;
    public boolean mIsJustAutoEdited = false;
    public AutoEditInfo mAutoEditInfo;

    public DicaBookFile() {
        m_nThumbId = 0;
        m_strFilePath = "";
        m_nRotation = 0;
        m_Width = 0;
        m_Height = 0;
        m_Angle = 0;
        mMatrixValues = new float[9];
        mIsAutoEdited = false;
        mAutoEditInfo = new AutoEditInfo();
        pageType = 1;
    }

    /**
     * Assigns mMatrixValues and mAutoEditInfo by reference, so changing that array or info object
     * through one instance shows in the other; m_nBorderColorIdx and mIsJustAutoEdited are not
     * copied and keep their defaults.
     */
    public DicaBookFile(DicaBookFile pageFile) {
        m_nThumbId = pageFile.m_nThumbId;
        m_strFilePath = pageFile.m_strFilePath;
        m_nRotation = pageFile.m_nRotation;
        m_strTakenDate = pageFile.m_strTakenDate;
        mHasBorder = pageFile.mHasBorder;
        maskType = pageFile.maskType;
        groupName = pageFile.groupName;
        uploadFileName = pageFile.uploadFileName;
        m_Width = pageFile.m_Width;
        m_Height = pageFile.m_Height;
        m_Angle = pageFile.m_Angle;

        mIsEdited = pageFile.mIsEdited;
        mFrameLeft = pageFile.mFrameLeft;
        mFrameRight = pageFile.mFrameRight;
        mFrameTop = pageFile.mFrameTop;
        mFrameBottom = pageFile.mFrameBottom;

        mImageLeft = pageFile.mImageLeft;
        mImageRight = pageFile.mImageRight;
        mImageTop = pageFile.mImageTop;
        mImageBottom = pageFile.mImageBottom;

        mCropLeft = pageFile.mCropLeft;
        mCropRight = pageFile.mCropRight;
        mCropTop = pageFile.mCropTop;
        mCropBottom = pageFile.mCropBottom;
        mMatrixValues = pageFile.mMatrixValues;

        mIsAutoEdited = pageFile.mIsAutoEdited;
        mAutoEditInfo = pageFile.mAutoEditInfo;
        pageType = 1;
    }

    /**
     * Returns a mostly blank instance holding only the thumbnail id, taken date, auto-edit flag
     * and a cloneSelf copy of mAutoEditInfo, with an empty path and zero rectangles. The pageType
     * assignment acts on this instance; the new one has 1 from its constructor.
     */
    public DicaBookFile copy() {
        DicaBookFile newPageFile = new DicaBookFile();
        newPageFile.m_nThumbId = m_nThumbId;
        newPageFile.m_strTakenDate = m_strTakenDate;
        newPageFile.mIsAutoEdited = mIsAutoEdited;
        newPageFile.mAutoEditInfo = mAutoEditInfo.cloneSelf();
        pageType = 1;
        return newPageFile;
    }

    /**
     * Decodes only the bounds, since inJustDecodeBounds stops pixel decoding. BitmapFactory sets
     * outWidth and outHeight to -1 when it can't decode the file, so a bad path stores -1 and the
     * next call tries again. Exceptions are swallowed and leave the sizes unchanged.
     */
    public void setImageSize() {
        if (m_Width > 0)
            return;

        try {
            BitmapFactory.Options opts = null;
            opts = new BitmapFactory.Options();
            opts.inJustDecodeBounds = true;
            BitmapFactory.decodeFile(m_strFilePath, opts);

            m_Width = opts.outWidth;
            m_Height = opts.outHeight;
        } catch (Exception e) {
        }
    }

    /**
     * Zeroes every rectangle, sets the border color index to -1, clears both auto-edit flags and
     * reads the rotation again from the file's EXIF data; m_Angle, mHasBorder and mAutoEditInfo
     * are left as they are.
     */
    public void resetEditInfo() {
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
        // getValues writes the identity 1,0,0,0,1,0,0,0,1 into the existing array, so
        // mMatrixValues must be non-null with at least nine elements.
        matrix.getValues(mMatrixValues);

        mIsAutoEdited = false;
        mIsJustAutoEdited = false;
    }

    /**
     * Full copy, except that the auto-edit flags start false and mAutoEditInfo goes through
     * cloneSelf. mMatrixValues is copied into a new array.
     */
    @Override
    public DicaBookFile clone() {
        DicaBookFile newPageFile = new DicaBookFile();

        newPageFile.pageType = 1;
        newPageFile.m_nThumbId = m_nThumbId;
        newPageFile.m_strFilePath = m_strFilePath;
        newPageFile.m_nRotation = m_nRotation;
        newPageFile.m_strTakenDate = m_strTakenDate;
        newPageFile.mHasBorder = mHasBorder;
        newPageFile.maskType = maskType;
        newPageFile.groupName = groupName;
        newPageFile.uploadFileName = uploadFileName;
        newPageFile.m_Width = m_Width;
        newPageFile.m_Height = m_Height;
        newPageFile.m_Angle = m_Angle;
        newPageFile.m_nBorderColorIdx = m_nBorderColorIdx;

        newPageFile.mIsEdited = mIsEdited;
        newPageFile.mFrameLeft = mFrameLeft;
        newPageFile.mFrameRight = mFrameRight;
        newPageFile.mFrameTop = mFrameTop;
        newPageFile.mFrameBottom = mFrameBottom;

        newPageFile.mImageLeft = mImageLeft;
        newPageFile.mImageRight = mImageRight;
        newPageFile.mImageTop = mImageTop;
        newPageFile.mImageBottom = mImageBottom;

        newPageFile.mCropLeft = mCropLeft;
        newPageFile.mCropRight = mCropRight;
        newPageFile.mCropTop = mCropTop;
        newPageFile.mCropBottom = mCropBottom;
        newPageFile.mMatrixValues = mMatrixValues.clone();

        newPageFile.mIsAutoEdited = false;
        newPageFile.mIsJustAutoEdited = false;

        newPageFile.mAutoEditInfo = mAutoEditInfo.cloneSelf();

        return newPageFile;
    }
}
