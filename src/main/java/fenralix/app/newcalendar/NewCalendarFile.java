/*
 * Holds one photo placed in a calendar: its path, thumbnail id, rotation, pixel size, the frame,
 * image, crop and matrix values left by editing, and auto-edit state. It is serializable so it can
 * be saved along with the calendar. setImageSize reads only the image header, and only while no
 * positive width is stored. resetEditInfo puts edit state back to defaults and re-reads rotation
 * through Utils.GetExifOrientation. The copy constructor and copy() produce duplicates of
 * different depth.
 */
package fenralix.app.newcalendar;

import android.graphics.BitmapFactory;
import android.graphics.Matrix;

import java.io.File;
import java.io.Serializable;

import fenralix.app.data.AutoEditInfo;
import fenralix.app.utils.FileManager;
import fenralix.app.utils.Utils;

public class NewCalendarFile implements Serializable {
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
    /**
     * -1 is the default, and resetEditInfo restores it.
     */
    public int m_nBorderColorIdx = -1;

    public boolean mIsEdited = false;
    public float mFrameLeft, mFrameRight, mFrameTop, mFrameBottom;
    public float mImageLeft, mImageRight, mImageTop, mImageBottom;
    public float mCropLeft, mCropRight, mCropTop, mCropBottom;
    /**
     * Nine values, the size android.graphics.Matrix.getValues fills. resetEditInfo writes into
     * this same array in place rather than replacing it.
     */
    public float[] mMatrixValues;
    public boolean mIsAutoEdited = false, mIsJustAutoEdited = false;
    public AutoEditInfo mAutoEditInfo;

    public NewCalendarFile() {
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
     * Field-by-field copy in which mMatrixValues and mAutoEditInfo are shared with the source, not
     * duplicated, so changing the matrix array in place, as resetEditInfo does, affects both
     * objects. mIsJustAutoEdited and m_nBorderColorIdx are not copied and keep their defaults.
     */
    public NewCalendarFile(NewCalendarFile copyFile) {
        m_nThumbId = copyFile.m_nThumbId;
        m_strFilePath = copyFile.m_strFilePath;
        m_nRotation = copyFile.m_nRotation;
        m_strTakenDate = copyFile.m_strTakenDate;
        mHasBorder = copyFile.mHasBorder;
        maskType = copyFile.maskType;
        groupName = copyFile.groupName;
        uploadFileName = copyFile.uploadFileName;

        m_Width = copyFile.m_Width;
        m_Height = copyFile.m_Height;

        mIsEdited = copyFile.mIsEdited;
        mFrameLeft = copyFile.mFrameLeft;
        mFrameRight = copyFile.mFrameRight;
        mFrameTop = copyFile.mFrameTop;
        mFrameBottom = copyFile.mFrameBottom;
        mImageLeft = copyFile.mImageLeft;
        mImageRight = copyFile.mImageRight;
        mImageTop = copyFile.mImageTop;
        mImageBottom = copyFile.mImageBottom;
        mCropLeft = copyFile.mCropLeft;
        mCropRight = copyFile.mCropRight;
        mCropTop = copyFile.mCropTop;
        mCropBottom = copyFile.mCropBottom;
        mMatrixValues = copyFile.mMatrixValues;

        mIsAutoEdited = copyFile.mIsAutoEdited;
        mAutoEditInfo = copyFile.mAutoEditInfo;
    }

    /**
     * Lighter duplicate: only thumbnail id, taken date and auto-edit flag carry over, with
     * auto-edit info duplicated via cloneSelf. Path, size, rotation and edit geometry start from
     * the no-arg constructor defaults, such as an empty path and zero size.
     */
    public NewCalendarFile copy() {
        NewCalendarFile o = new NewCalendarFile();
        o.m_nThumbId = m_nThumbId;
        o.m_strTakenDate = m_strTakenDate;
        o.mIsAutoEdited = mIsAutoEdited;
        o.mAutoEditInfo = mAutoEditInfo.cloneSelf();
        return o;
    }

    public void setImageSize() {
        // A positive width means the size is already known, so the file is not read again. A
        // failed earlier read leaves width at 0 or below, so the read is tried again on the next
        // call.
        if (m_Width > 0) return;
        try {
            BitmapFactory.Options opt = new BitmapFactory.Options();
            // inJustDecodeBounds makes decodeFile fill only outWidth and outHeight without
            // allocating pixels. If the file cannot be decoded, those come back as -1.
            opt.inJustDecodeBounds = true;
            BitmapFactory.decodeFile(m_strFilePath, opt);
            m_Width = opt.outWidth;
            m_Height = opt.outHeight;
        } catch (Exception e) {
        }
    }

    public void resetEditInfo() {
        mIsEdited = false;
        m_nRotation = Utils.GetExifOrientation(m_strFilePath);
        mFrameLeft = mFrameRight = mFrameTop = mFrameBottom = 0;
        mImageLeft = mImageRight = mImageTop = mImageBottom = 0;
        mCropLeft = mCropRight = mCropTop = mCropBottom = 0;
        m_nBorderColorIdx = -1;
        Matrix mat = new Matrix();
        mat.reset();
        // A freshly reset Matrix is the identity, so this writes 1,0,0,0,1,0,0,0,1 into the
        // existing array, and every copy sharing that array sees the change.
        mat.getValues(mMatrixValues);

        mIsAutoEdited = false;
        mIsJustAutoEdited = false;
    }

    public boolean isFileExist() {
        File f = new File(m_strFilePath);
        return FileManager.isFileExist(f);
    }

    /**
     * Returns the text after the last dot only when that dot lies in the name part, at least two
     * characters after the last slash. "/a/photo.jpg" gives "jpg". "/a.b/photo" gives "" because
     * the dot is before the slash. "/a/.hidden" gives "" because the dot directly follows the
     * slash.
     */
    public String getFileExtension() {
        String extension = "";

        final int i = m_strFilePath.lastIndexOf('.');
        final int s = m_strFilePath.lastIndexOf('/');
        if (i > s + 1) {
            extension = m_strFilePath.substring(i + 1);
        }
        return extension;
    }
}
