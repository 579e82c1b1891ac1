/*
 * Holds the gallery's shared state as static lists of directories and files, plus the lookups and
 * path parsing that the loaders use. initGalleryList fills those lists from the image store,
 * grouping files by the path of their parent folder, and it does nothing when directories already
 * exist. removeSelectedFiles deletes selected files from disk and from the list, then asks the
 * media scanner to rescan their paths. GalleryDir and GalleryFile are plain records: files point
 * to their directory through m_nDirId, which matches GalleryDir.m_nId.
 */
package fenralix.app.photoprint;

import android.app.Activity;
import android.content.Context;
import android.database.Cursor;
import android.graphics.BitmapFactory;
import android.media.MediaScannerConnection;
import android.provider.MediaStore;

import java.io.File;
import java.util.ArrayList;
import java.util.ListIterator;
import java.util.Vector;

public class GalleryContents {
	public static Vector<GalleryDir> galleryDirs = new Vector<GalleryDir>();
	/**
	 * Every GalleryFile here should have a matching string id in galleryFileIds, which serves as a
	 * fast membership check.
	 */
	public static Vector<GalleryFile> galleryFiles = new Vector<GalleryFile>();
	public static ArrayList<Long> selectedThumbIds = new ArrayList<Long>();
	public static ArrayList<String> galleryFileIds = new ArrayList<String>();
    /**
     * Every selected file in galleryFiles is deleted, no matter which directory it belongs to, and
     * each deletion lowers the count of the directory passed in as dirId. Any exception ends the
     * call with false.
     */
    public static boolean removeSelectedFiles(Context con, int dirId)
    {
        // Delete file
        try
        {
            GalleryDir dir = getGalleryDirById(dirId);
            ArrayList<String> deletedPaths = new ArrayList<String>();

            // Removal goes through the iterator, so the list can shrink while it is being walked.
            ListIterator<GalleryFile> iter = galleryFiles.listIterator();
            while (iter.hasNext())
            {
                GalleryFile file = iter.next();
                if (file != null && file.m_bSelected == true)
                {
                    File sdcard = new File(file.m_strFullPath);

                    if (sdcard.exists())
                        sdcard.delete();
                    // The path is recorded even when the file was already gone, so the scanner can
                    // still drop its store entry.
                    deletedPaths.add(file.m_strFullPath);

                    iter.remove();
                    dir.m_nFileCnt--;
                }
            }
            // Asks the media scanner to rescan the deleted paths after the deletions. An
            // exception here still returns false.
            MediaScannerConnection.scanFile(con, deletedPaths.toArray(new String[0]), null, null);
        }
        catch (Exception e)
        {
            return false;
        }

        return true;
    }
    /**
     * Returns true at once if directories already exist. Otherwise it groups files by folder path,
     * using the row index as the directory id. con must be an Activity; any exception, including a
     * failed cast, also returns true.
     */
    public static boolean initGalleryList(Context con)
    {
        Cursor cursor = null;
        try {
            if (galleryDirs.size() > 0)
                return true;

			String[] STORE_IMAGES =
					{
							MediaStore.Images.ImageColumns._ID,
							MediaStore.Images.ImageColumns.DATA,
							MediaStore.Images.ImageColumns.SIZE,
					};

			cursor = ((Activity)con).getContentResolver().query(
					MediaStore.Images.Media.EXTERNAL_CONTENT_URI, STORE_IMAGES,
					null, null, "datetaken desc");

            // A null cursor is the only case that returns false.
            if (cursor == null) return false;

            // Column index
            int idCol = cursor.getColumnIndex(MediaStore.Images.ImageColumns._ID);
            int sizeCol = cursor.getColumnIndex(MediaStore.Images.ImageColumns.SIZE);
            int columnIndex = cursor.getColumnIndex(MediaStore.Images.ImageColumns.DATA);

            int count  = cursor.getCount();
            for (int i = 0; i < count; i++)
            {
                cursor.moveToPosition(i);
                cursor.getInt(idCol);

                GalleryFile imgFile = new GalleryFile();

                imgFile.m_lThumbnailId = cursor.getInt(idCol) ;
                imgFile.m_lSize = (long)cursor.getLong(sizeCol) ;

                if (imgFile.setImagePathInfo(cursor.getString(columnIndex)) == false)
                    continue;

                // Strips the file name to get the folder path with its trailing slash:
                // "/sdcard/DCIM/a.jpg" gives "/sdcard/DCIM/".
                int pos = imgFile.m_strFullPath.lastIndexOf(imgFile.m_strName);
                String fullPath = imgFile.m_strFullPath.substring(0, pos);

                // This lookup also raises the found folder's m_nFileCnt, which is how existing
                // folders are counted here.
                int dirId = getGalleryDirId(fullPath);
                if (dirId < 0)	// New Dir
                {
                    GalleryDir dir = new GalleryDir();
                    // The row index i is unique per row, so it works as the directory id; the
                    // first file of a folder becomes its main thumbnail.
                    dir.m_nId = i;
                    dir.m_strFullPath = fullPath;
                    dir.m_strName = imgFile.m_strFolderName;
                    dir.m_lMainThumbnailId = imgFile.m_lThumbnailId;
                    dir.m_nFileCnt = 1;
                    if (galleryDirs == null)
                        galleryDirs = new Vector<GalleryDir>();

                    galleryDirs.add(dir);
                    dirId = i;
                }

                imgFile.m_nDirId = dirId;
                galleryFiles.add(imgFile);
            }
        }
        catch (Exception e)
        {
            return true;
        }
        finally
        {
            // The cursor is closed on every path, including the early return and errors.
            if (cursor != null)
                cursor.close();
        }

        return true;
    }

    /**
     * Searches linearly by folder path and returns the first match's id, or -1. A match has the
     * side effect of adding one to that folder's file count.
     */
    public static int getGalleryDirId(String path)
    {
        int count = galleryDirs.size();
        for (int i = 0; i < count; i++)
        {
            GalleryDir dir = galleryDirs.elementAt(i);
            if (dir.m_strFullPath.equals(path)) {
                dir.m_nFileCnt++;
                return dir.m_nId;
            }
        }
        return -1;
    }

    /**
     * First directory whose m_nId equals id, or null if none does.
     */
    public static GalleryDir getGalleryDirById(int id)
    {
        int count = galleryDirs.size();
        for (int i = 0; i < count; i++)
        {
            GalleryDir dir = galleryDirs.elementAt(i);
            if (dir.m_nId == id)
                return dir;
        }
        return null;
    }

    /**
     * Counts by scanning galleryFiles, so the result does not depend on the stored m_nFileCnt.
     */
    public static int getFileCntInDir(int dirId)
    {
        int count = 0;
        int total = galleryFiles.size();
        for (int i = 0; i < total; i++)
        {
            GalleryFile file = galleryFiles.elementAt(i);
            if (file.m_nDirId == dirId)
                count++;
        }
        return count;
    }

    /**
     * First file with the given store id, or null.
     */
    public static GalleryFile getGalleryFileByThumbId(long thumbId)
    {
        int total = galleryFiles.size();
        for (int i = 0; i < total; i++)
        {
            GalleryFile file = galleryFiles.elementAt(i);
            if (file.m_lThumbnailId == thumbId)
                return file;
        }
        return null;
    }

    /**
     * What m_nId holds depends on the loader: a row number, or the numeric bucket id when
     * reLoadGallery creates the folder.
     */
    public static class GalleryDir {
        public int m_nId					= -1;		// Id
        public String m_strFullPath			= null;		// 디렉토리 주소
        public String m_strId				= null;		// 버킷 ID
        public String m_strName				= null;		// 디렉토리이름
        public long m_lMainThumbnailId		;		// 대표 이미지 썸네일 ID
        public int m_nFileCnt				= 0;		// 파일수량
        public int m_nSelFileCnt			= 0;		// 선택파일수량
    }

    /**
     * A single image record; the loaders fill the identity, path, date and size fields.
     */
    public static class GalleryFile {
        public long m_lThumbnailId			;		// 썸네일 ID
        public String m_strMediumUrl		;		// 미디엄 URL
        public String m_strSmallUrl			;		// 스몰 URL
        public String m_strOriginalUrl		;		// 원본 URL
        public String m_strFullPath			;		// 전체 경로
        public String m_strName				;		// 파일이름
        public String m_strFileExtension	;		// 파일 확장자
        public String m_strFolderName		;		// 폴더 이름
        public boolean m_bSelected			=false;		// 선택상태 확인
        public int m_nSelectedCount			= 0;		// 선택 횟수
        public int m_nGridPosition			= -1;		// 그리드 위치
        public String m_strFomartedSize		;		// 크기 표시 문자열
        public long m_lSize					= 0;		// FILE SIZE
        public String m_strCreateDate		;
        public Long m_lCreateDate		;
        public String m_strPhotoDate		;
        public int m_nDirId					= -1;		// 디렉토리 ID
        public int m_nPrintType				;		// 인화 방법
        public int m_nPrintSize				;		// 인화 크기
        public int m_nCompenType			;		// 보정 타입
        public int m_nPageCount				;		// 장수
        public int m_nPaperType				;		// 용지 타입
        public int m_nWidth;							// 이미지 너비
        public int m_nHeight;							// 이미지 높이
        public int m_nSNS_Type				;		//sns 타입
        public float m_fXRate ;
        public float m_fYRate;
        /**
         * Splits on "/" and needs at least two parts. "/sdcard/DCIM/a.jpg" gives name a.jpg,
         * folder DCIM and extension jpg. A name with no dot makes the whole name the extension,
         * and a null path returns false.
         */
        public boolean setImagePathInfo(String fullPath)
        {
            try {
                m_strFullPath = fullPath;
                String[] items = fullPath.split("\\/");
                if (items.length < 2)
                    return false;

                m_strName = items[items.length - 1];
                m_strFolderName = items[items.length - 2];
                int pos = m_strName.lastIndexOf(".");
                m_strFileExtension = m_strName.substring(pos + 1);
            }catch (Exception e)
            {
                return false;
            }

            return true;
        }

        /**
         * Takes the extension from the text after the full path's last dot, e.g. "/x/y.tar.JPG"
         * gives "JPG". It leaves m_strName unset and returns false only if an exception is thrown,
         * such as for a null path.
         */
        public boolean setNewImagePathInfo(String fullPath, String folderName)
        {
            try {
                m_strFullPath = fullPath;
                m_strFolderName = folderName;
                int pos = m_strFullPath.lastIndexOf(".");
                m_strFileExtension = m_strFullPath.substring(pos + 1);
            }catch (Exception e)
            {
                return false;
            }

            return true;
        }

        /**
         * Reads only the file header; if the file cannot be decoded, BitmapFactory reports -1 for
         * both sizes.
         */
        public void setImageSizeFromFile()
        {
            try {
                BitmapFactory.Options options = new BitmapFactory.Options();
                options.inJustDecodeBounds = true;
                BitmapFactory.decodeFile(m_strFullPath, options);

                m_nWidth = options.outWidth;
                m_nHeight = options.outHeight;

            }catch (Exception e) { }
        }

        /**
         * Width and height start at 0 until a loader or setImageSizeFromFile sets them.
         */
        public GalleryFile()
        {
            m_bSelected = false;
            m_nWidth	= 0;
            m_nHeight	= 0;
        }
    }


}
