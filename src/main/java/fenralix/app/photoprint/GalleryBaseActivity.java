/*
 * Builds the in-memory photo gallery from the device's external image store, filling the static
 * lists in GalleryContents with directories and files. loadGallery(0) resets those lists, opens
 * the shared static cursor and reads a first batch of rows; later loadGallery calls with a
 * non-zero mode keep reading from that same cursor where the last call stopped. reLoadGallery runs
 * its own query and brings the lists up to date: it adds rows not yet known, drops files no longer
 * in the store and clears their selections. Both loaders update the static counters count,
 * mLoadCount and mFirstThumbId, which decide whether a later call has any work to do.
 */
package fenralix.app.photoprint;

import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.BitmapFactory;
import android.provider.MediaStore;
import android.text.format.DateFormat;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.Date;
import java.util.Vector;

import fenralix.app.BaseActivity;
import fenralix.app.adapter.SelectedPhotoAdapter;
import fenralix.app.data.PhotoImageContents;
import fenralix.app.gallery.GalleryHelpActivity;

public class GalleryBaseActivity extends BaseActivity {
	/**
	 * When true, only files whose extension is jpg, jpeg, png, heic or heif (in any letter case)
	 * are added; false admits every extension.
	 */
	public boolean extensionLimit=true;
	/**
	 * Shared by all instances and left open between loadGallery calls, so that each call resumes
	 * reading at the cursor's current row.
	 */
	public static Cursor mCursor=null;
	/**
	 * Row count of the last query, used by both loaders to tell whether anything changed or
	 * remains to be read.
	 */
	public static int count = 0;
	/**
	 * Number of rows consumed so far; loading is complete once it equals count.
	 */
	public static int mLoadCount=0;
	/**
	 * Id of the first row, which is the newest by DATE_TAKEN, seen by the last load; reLoadGallery
	 * compares it to detect an unchanged store.
	 */
	public static long mFirstThumbId=-1;
	public SelectedPhotoAdapter mSelectedPhotoAdapter=null;
	/**
	 * Selection flags indexed as [PageNo][ImageNo]; reLoadGallery sets an entry to false when a
	 * selected photo disappears.
	 */
	public ArrayList<ArrayList<Boolean>> select_Image_status = new ArrayList<ArrayList<Boolean>>();
	public boolean isLoading;
	/**
	 * The help screen opens while "gallery_help" in "fenralix_photo" is missing or true. This method
	 * never changes that flag.
	 */
	public void gotoHelpActivity(){
		SharedPreferences pref = getSharedPreferences("fenralix_photo", MODE_PRIVATE);
		boolean isFirst = pref.getBoolean("gallery_help", true);
		if(isFirst){
			Intent intent = new Intent(getApplicationContext(), GalleryHelpActivity.class);
			startActivity(intent);
		}
	}

    /**
     * Returns false when the query fails or when both the newest id and the row count are
     * unchanged; otherwise it merges the store into the lists and returns true, even if an
     * exception cut the work short.
     */
    public boolean reLoadGallery() {
        isLoading = true;
        try {
            String[] projection = new String[]{
                    MediaStore.Images.ImageColumns._ID,
                    MediaStore.Images.ImageColumns.BUCKET_ID,
                    MediaStore.Images.ImageColumns.DATE_TAKEN,
                    MediaStore.Images.ImageColumns.DATA,
                    MediaStore.Images.ImageColumns.BUCKET_DISPLAY_NAME,
                    MediaStore.Images.ImageColumns.SIZE,
                    MediaStore.Images.ImageColumns.WIDTH,
                    MediaStore.Images.ImageColumns.HEIGHT,
                    MediaStore.Images.ImageColumns.DATE_MODIFIED,
                    MediaStore.Images.ImageColumns.DATE_ADDED
            };

            final String orderBy = MediaStore.Images.ImageColumns.DATE_TAKEN + " DESC";
            Cursor cursor = getContentResolver().query(
                    MediaStore.Images.Media.EXTERNAL_CONTENT_URI, projection,
                    null, null, orderBy);
            // Taken before the null check, so a null cursor counts as 0 rows.
            int mcount = cursor == null ? 0 : cursor.getCount();
            ArrayList<String> curDirs = null;
            curDirs = new ArrayList<String>();
            // curDirs is kept in the same order as galleryDirs, so curDirs.indexOf(folderId) is
            // also the index of that folder in galleryDirs.
            for (int i = 0; i < GalleryContents.galleryDirs.size(); i++) {
                GalleryContents.GalleryDir dir = GalleryContents.galleryDirs.get(i);
                curDirs.add(dir.m_strId);
            }

            if (cursor == null) {
                isLoading = false;
                return false;
            }

            ArrayList<String> tempStr = null;
            tempStr = new ArrayList<String>();
            int i_cnt = 0;
            // tempStr collects the id of every row, including skipped ones, so the pruning pass
            // below only removes files that are truly gone.
            while (cursor.moveToNext()) {
                ++i_cnt;

                int columnId = cursor.getColumnIndex(MediaStore.Images.ImageColumns._ID);
                long lThumbnailId = cursor.getInt(columnId);

                String sId = String.valueOf(lThumbnailId);
                tempStr.add(sId);
                if (i_cnt == 1) {
                    // The check runs on the first row only: if the store's newest id and total
                    // count both match the last load, nothing can have been added or removed.
                    if (mFirstThumbId == lThumbnailId && GalleryBaseActivity.count == mcount) {
                        //더이상 로딩할게 없으면 리턴한다.
                        cursor.close();
                        isLoading = false;
                        return false;
                    } else {
                        mFirstThumbId = lThumbnailId;
                    }
                }

                // Known files are skipped but stay listed in tempStr, so they survive the pruning
                // pass.
                if (GalleryContents.galleryFileIds.contains(sId))
                    continue;

                GalleryContents.GalleryFile imgFile = new GalleryContents.GalleryFile();

                // Indexes follow the projection order: 0 is _ID, 1 BUCKET_ID, 3 DATA, 4
                // BUCKET_DISPLAY_NAME.
                imgFile.m_lThumbnailId = cursor.getInt(0);

                columnId = cursor.getColumnIndex(MediaStore.Images.ImageColumns.SIZE);
                imgFile.m_lSize = (long) cursor.getLong(columnId);
                String filePath = cursor.getString(3);
                String folderName = cursor.getString(4);
                String folderId = cursor.getString(1);

                columnId = cursor.getColumnIndex(MediaStore.Images.ImageColumns.DATE_TAKEN);
                Long lTakenTime = cursor.getLong(columnId);

                // 촬영일이 없으면 수정일, 그 다음 추가일(초 단위)을 사용한다.
                if (lTakenTime == 0) {
                    // DATE_MODIFIED and DATE_ADDED are in seconds, so ×1000 gives milliseconds
                    // like DATE_TAKEN; 1,600,000,000 becomes 1,600,000,000,000. DATE_ADDED is read
                    // only when reading DATE_MODIFIED throws, not when it returns 0.
                    try {
                        columnId = cursor.getColumnIndex(MediaStore.Images.ImageColumns.DATE_MODIFIED);
                        lTakenTime = (long) (cursor.getLong(columnId)) * 1000;

                    } catch (Exception e) {
                        e.printStackTrace();
                        try {
                            int columnId_t = cursor.getColumnIndex(MediaStore.Images.ImageColumns.DATE_ADDED);
                            lTakenTime = (long) (cursor.getLong(columnId_t)) * 1000;
                        } catch (Exception e2) {
                            e2.printStackTrace();
                        }
                    }
                }

                int columnId_t = cursor.getColumnIndex(MediaStore.Images.ImageColumns.WIDTH);
                int WIDTH = cursor.getInt(columnId_t);
                int columnId_h = cursor.getColumnIndex(MediaStore.Images.ImageColumns.HEIGHT);
                int HEIGHT = cursor.getInt(columnId_h);


                // Zero-size rows are never added.
                if (imgFile.m_lSize > 0) {

                    if (imgFile.setNewImagePathInfo(filePath, folderName)) {
                        if (!extensionLimit || imgFile.m_strFileExtension.toLowerCase().equals("jpg") || imgFile.m_strFileExtension.toLowerCase().equals("jpeg") || imgFile.m_strFileExtension.toLowerCase().equals("png") || imgFile.m_strFileExtension.toLowerCase().equals("heic") || imgFile.m_strFileExtension.toLowerCase().equals("heif")) {
                            if (!curDirs.contains(folderId)) {
                                GalleryContents.GalleryDir dir = new GalleryContents.GalleryDir();
                                // New folders found here take the numeric bucket id as m_nId,
                                // while loadGallery uses a row counter; files point to their
                                // folder through this m_nId.
                                dir.m_nId = Integer.parseInt(folderId);
                                dir.m_strId = folderId;
                                dir.m_strName = imgFile.m_strFolderName;
                                dir.m_lMainThumbnailId = imgFile.m_lThumbnailId;
                                dir.m_nFileCnt = 1;
                                if (GalleryContents.galleryDirs == null)
                                    GalleryContents.galleryDirs = new Vector<GalleryContents.GalleryDir>();

                                GalleryContents.galleryDirs.add(dir);
                                curDirs.add(folderId);
                                imgFile.m_nDirId = Integer.parseInt(folderId);
                            } else {
                                // An existing folder gains one file and lends its m_nId to the
                                // file.
                                imgFile.m_nDirId = GalleryContents.galleryDirs.get(curDirs.indexOf(folderId)).m_nId;
                                GalleryContents.galleryDirs.get(curDirs.indexOf(folderId)).m_nFileCnt++;
                            }

                            // The date text uses year.month.day order, e.g. 2021.03.07;
                            // m_lCreateDate keeps the raw milliseconds.
                            imgFile.m_strCreateDate = DateFormat.format("yyyy.MM.dd", new Date(lTakenTime)).toString();
                            imgFile.m_lCreateDate = lTakenTime;
                            imgFile.m_nWidth = WIDTH;
                            imgFile.m_nHeight = HEIGHT;
                            imgFile.m_nSelectedCount = 0;

                            GalleryContents.galleryFiles.add(imgFile);
                            // galleryFileIds must gain the same id as galleryFiles so the contains
                            // check above skips this row next time.
                            GalleryContents.galleryFileIds.add(String.valueOf(imgFile.m_lThumbnailId));
                        }
                    }
                }

            }
            cursor.close();
            // 이미 불러온 리스트에
            //일치하지 않는 것은 삭제해 준다.
            for (int s = 0; s < GalleryContents.galleryFiles.size(); s++) {
                // Pruning pass: any loaded file whose id was not returned by this query has been
                // removed from the store.
                String sId = String.valueOf(GalleryContents.galleryFiles.get(s).m_lThumbnailId);
                if (!tempStr.contains(sId)) {
                    GalleryContents.GalleryFile galleryFile = GalleryContents.galleryFiles.get(s);
                    if (galleryFile.m_bSelected) {
                        PhotoImageContents.SelThumb tmp = new PhotoImageContents.SelThumb();
                        tmp.ThumbIds = galleryFile.m_lThumbnailId;

                        // A count of 0 on a selected file means one entry in selectedThumbIds;
                        // otherwise one entry is removed per selection, each found by a fresh
                        // lookup.
                        if (galleryFile.m_nSelectedCount == 0) {
                            int cnt_sel = PhotoImageContents.getContains(PhotoImageContents.selectedThumbIds, tmp);
                            if (cnt_sel != -1) {
                                PhotoImageContents.SelThumb tmp2 = PhotoImageContents.selectedThumbIds.get(cnt_sel);

                                if (select_Image_status.size() > 0)
                                    select_Image_status.get(tmp2.PageNo).set(tmp2.ImageNo, false);
                                PhotoImageContents.Remove(PhotoImageContents.selectedThumbIds, tmp2);
                            }

                        } else {
                            for (int j = 0; j < galleryFile.m_nSelectedCount; j++) {
                                int cnt_sel = PhotoImageContents.getContains(PhotoImageContents.selectedThumbIds, tmp);
                                if (cnt_sel != -1) {
                                    PhotoImageContents.SelThumb tmp2 = PhotoImageContents.selectedThumbIds.get(cnt_sel);
                                    if (select_Image_status.size() > 0)
                                        select_Image_status.get(tmp2.PageNo).set(tmp2.ImageNo, false);
                                    PhotoImageContents.Remove(PhotoImageContents.selectedThumbIds, tmp2);
                                }
                            }
                        }
                    }
                    // The folder's count drops and the file is removed only when its folder is
                    // found; s-- makes the next pass look at the element that moved into slot s.
                    GalleryContents.GalleryDir folder = GalleryContents.getGalleryDirById(galleryFile.m_nDirId);
                    if (folder != null) {
                        folder.m_nFileCnt--;
                        GalleryContents.galleryFiles.remove(s);
                        s--;
                    }
                }
            }

            // Setting mLoadCount equal to count makes later loadGallery calls with a non-zero mode
            // return at once, since this pass already read every row.
            GalleryBaseActivity.count = mcount;
            mLoadCount = mcount;
            // The shared cursor from loadGallery is no longer needed once this pass has read
            // everything itself.
            if (mCursor != null && !mCursor.isClosed())
                mCursor.close();
        } catch (Exception e) {
            // Errors are printed and the method still returns true.
            e.printStackTrace();
        }
        isLoading =false;
        return true;
    }

    /**
     * Mode 0 starts a fresh load; any other mode continues on the open cursor. Returns false only
     * when no open cursor is available.
     */
    public boolean loadGallery(int mode) {
        // Nothing left to read, so the call succeeds without touching the lists.
        if ((mode != 0) && mLoadCount == count)
            return true;
        isLoading = true;
        ArrayList<String> curDirs = null;
        curDirs = new ArrayList<String>();
        // A fresh load empties all three lists first, so the ids in galleryFileIds stay in step
        // with galleryFiles.
        if (mode == 0) {
            GalleryContents.galleryDirs.clear();
            GalleryContents.galleryFiles.clear();
            GalleryContents.galleryFileIds.clear();
            String[] projection = new String[]{
                    MediaStore.Images.ImageColumns._ID,
                    MediaStore.Images.ImageColumns.BUCKET_ID,
                    MediaStore.Images.ImageColumns.DATE_TAKEN,
                    MediaStore.Images.ImageColumns.DATA,
                    MediaStore.Images.ImageColumns.BUCKET_DISPLAY_NAME,
                    MediaStore.Images.ImageColumns.SIZE,
                    MediaStore.Images.ImageColumns.WIDTH,
                    MediaStore.Images.ImageColumns.HEIGHT,
                    MediaStore.Images.ImageColumns.DATE_MODIFIED
            };
            final String orderBy = MediaStore.Images.ImageColumns.DATE_TAKEN + " DESC";
            // Any cursor from an earlier load is closed before it is replaced.
            if (mCursor != null && !mCursor.isClosed())
                mCursor.close();
            mCursor = getContentResolver().query(
                    MediaStore.Images.Media.EXTERNAL_CONTENT_URI, projection,
                    null, null, orderBy);
            count = mCursor == null ? 0 : mCursor.getCount();
            // Row counting starts over for the new cursor.
            mLoadCount = 0;
        } else {
            // Continuing loads rebuild curDirs from the folders already loaded, in the same order,
            // so indexOf matches galleryDirs.
            for (int i = 0; i < GalleryContents.galleryDirs.size(); i++) {
                GalleryContents.GalleryDir dir = GalleryContents.galleryDirs.get(i);
                curDirs.add(dir.m_strId);
            }
        }
        // A fresh load of 2,500 rows stops after row 500 (count − 2000) and leaves the rest for
        // later calls; with fewer than 2,000 rows it reads all of them. With exactly 2,000 rows
        // the target is 0, which mLoadCount has already passed by the first check, so every row is
        // read.
        int lastcount = mode == 0 ? (count >= 2000 ? count - 2000 : count) : count;
        // A null or closed cursor ends the call with false.
        if (mCursor != null && !mCursor.isClosed()) {
            while (mCursor.moveToNext()) {
                mLoadCount++;
                GalleryContents.GalleryFile imgFile = new GalleryContents.GalleryFile();
                // Columns are read by projection position: 0 _ID, 5 SIZE, 3 DATA, 4
                // BUCKET_DISPLAY_NAME, 1 BUCKET_ID, 6 WIDTH, 7 HEIGHT, 8 DATE_MODIFIED.
                imgFile.m_lThumbnailId = mCursor.getInt(0);
                imgFile.m_lSize = (long) mCursor.getLong(5);

                String filePath = mCursor.getString(3);
                String folderName = mCursor.getString(4);
                String folderId = mCursor.getString(1);

                Long lTakenTime = mCursor.getLong(mCursor.getColumnIndex(MediaStore.Images.ImageColumns.DATE_TAKEN));
                if (lTakenTime == 0)
                    lTakenTime = (long) (mCursor.getLong(8)) * 1000;
                int WIDTH = (int) mCursor.getInt(6);
                int HEIGHT = (int) mCursor.getInt(7);
                // The first row of a fresh cursor is the newest photo; reLoadGallery compares
                // against it.
                if (mLoadCount == 1)
                    mFirstThumbId = imgFile.m_lThumbnailId;

                if (imgFile.m_lSize > 0) {
                    if (imgFile.setNewImagePathInfo(filePath, folderName)) {
                        if (!extensionLimit || imgFile.m_strFileExtension.toLowerCase().equals("jpg") || imgFile.m_strFileExtension.toLowerCase().equals("jpeg") || imgFile.m_strFileExtension.toLowerCase().equals("png") || imgFile.m_strFileExtension.toLowerCase().equals("heic") || imgFile.m_strFileExtension.toLowerCase().equals("heif")) {
                            if (!curDirs.contains(folderId)) {
                                GalleryContents.GalleryDir dir = new GalleryContents.GalleryDir();
                                // Folders created here use the running row number as their id, so
                                // they are unique within one load.
                                dir.m_nId = mLoadCount;
                                dir.m_strId = folderId;
                                dir.m_strName = imgFile.m_strFolderName;
                                dir.m_lMainThumbnailId = imgFile.m_lThumbnailId;
                                dir.m_nFileCnt = 1;
                                if (GalleryContents.galleryDirs == null)
                                    GalleryContents.galleryDirs = new Vector<GalleryContents.GalleryDir>();

                                GalleryContents.galleryDirs.add(dir);
                                curDirs.add(folderId);
                                imgFile.m_nDirId = mLoadCount;
                            } else {
                                imgFile.m_nDirId = GalleryContents.galleryDirs.get(curDirs.indexOf(folderId)).m_nId;
                                GalleryContents.galleryDirs.get(curDirs.indexOf(folderId)).m_nFileCnt++;
                            }

                            imgFile.m_strCreateDate = DateFormat.format("yyyy.MM.dd", new Date(lTakenTime)).toString();
                            imgFile.m_lCreateDate = (long) lTakenTime;

                            imgFile.m_nWidth = WIDTH;
                            imgFile.m_nHeight = HEIGHT;
                            imgFile.m_nSelectedCount = 0;
                            GalleryContents.galleryFiles.add(imgFile);

                            GalleryContents.galleryFileIds.add(String.valueOf(imgFile.m_lThumbnailId));
                        }


                    }
                    // The batch limit is checked on every row, whether or not the row was added.
                    if (mLoadCount == lastcount)
                        break;
                } else if (mLoadCount == lastcount)
                    break;
            }
        } else {
            isLoading = false;
            return false;
        }


        // Once all rows are consumed the cursor is closed, and later loadGallery calls return
        // early because mLoadCount equals count.
        if (count == mLoadCount)
            mCursor.close();

        isLoading = false;
        return true;
    }

	/** A web picture's width and height, read from its header alone; -1 each when it doesn't decode. */
	public static int[] readImageSize(String url) throws IOException {
		InputStream in = new URL(url).openConnection().getInputStream();
		try {
			BitmapFactory.Options opts = new BitmapFactory.Options();
			// Only the header is parsed, so no pixel memory is allocated.
			opts.inJustDecodeBounds = true;
			BitmapFactory.decodeStream(in, null, opts);
			return new int[]{opts.outWidth, opts.outHeight};
		} finally {
			// The stream is closed even if the connection or decoding throws.
			in.close();
		}
	}
}
