/*
 * Holds the photo book's shared album state in static fields: the scanned folders, the files in
 * them, the selection count and selected thumbnail ids, plus two parallel border colour tables.
 * AlbumDir and AlbumFile records are linked by a file's m_nDirId matching a folder's m_nId, and
 * the lookups here walk the Vectors linearly. removeSelectedFiles deletes selected files from disk
 * and from albumFiles, lowers the owning folder's count, then broadcasts a media-mounted intent.
 */
package fenralix.app.photobook;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.Environment;
import android.view.View;
import android.widget.CheckBox;

import java.io.File;
import java.util.ArrayList;
import java.util.ListIterator;
import java.util.Vector;

public class PhotoBookContents {
	/**
	 * A scanned folder; m_nFileCnt is raised by getAlbumDirId and lowered by removeSelectedFiles.
	 */
	public static class AlbumDir{
		public int    	m_nId = -1;
		public String	m_strName;
		public long		m_lMainThumbnailId;
		public String	m_strFullPath;
		public int    	m_nFileCnt = 0;
		public int		m_nSelFileCnt = 0;
	}
	/**
	 * One photo and its upload progress. m_nUploadStatus holds one of the UPLOAD_ constants, and
	 * the view fields hold row widgets that resetViewMember clears.
	 */
	public static class AlbumFile{
		public static final int UPLOAD_ERROR	= -1;
		public static final int UPLOAD_CANCEL 	= -2;
		public static final int UPLOAD_READY	= 0;
		public static final int UPLOAD_START	= 1;
		public static final int UPLOAD_FINISH	= 2;

		public String 	m_strName;
		public long		m_lSize;
		public long		m_lTokenDate;
		public String	m_strFileExtension;
		public String	m_strFullPath;
		public String	m_strFolderName;
		public String	m_strFomartedSize;
		public String	m_strUploadUrl;
		public String	m_strOrderNo = "";
		public String	m_strTakenDate;
		public int		m_nWidth;
		public int		m_nHeight;
		public long		m_lThumbnailId;
		public int 		m_nDirId = -1;
		public boolean 	m_bSelected 	= false;
		public int 		m_nUploadStatus = 0;
		public CheckBox m_checkbox 		= null;
		public View 	m_viewUpProgress = null;
		public long		m_lUpSize;
		public int		m_nUpPercent;

		public AlbumFile(){
			m_bSelected 	= false;
			m_checkbox 		= null;
			m_viewUpProgress = null;
			m_nUploadStatus = 0;
			m_nUpPercent 	= 0;
			m_lSize         = 0;
			m_lUpSize		= 0;
			m_strOrderNo 	= "";
			m_strUploadUrl	= "";
			m_nWidth 		= 0;
			m_nHeight 		= 0;
		}
		/**
		 * Splits on "/" (the regex is an escaped slash). For example, /root/Trips/a.jpg gives name
		 * a.jpg, folder Trips and extension jpg; a name without a dot keeps the whole name as its
		 * extension, and a path with fewer than two parts returns false.
		 */
		public boolean setImagePathInfo(String fullPath){
			try{
				m_strFullPath = fullPath;
				String seperator = "\\/";
				String[] dirs = fullPath.split(seperator);
				if(dirs.length < 2)
					return false;
				m_strName = dirs[dirs.length - 1];
				m_strFolderName = dirs[dirs.length - 2];
				int pos = m_strName.lastIndexOf(".");
				m_strFileExtension = m_strName.substring(pos+1);
				return true;
			}catch(Exception e){
				return false;
			}
		}
		/**
		 * The percent is truncated, so 1023 of 2048 bytes gives 49; m_lSize must be set first.
		 */
		public void setUploadSize(long dataUplaod ){
			m_lUpSize = dataUplaod;
			double percent = (double)dataUplaod / m_lSize;
			m_nUpPercent = (int)(percent * 100);
		}
		public void resetViewMember(){
			m_checkbox 		= null;
			m_viewUpProgress = null;
		}
		/**
		 * inJustDecodeBounds reads only the image bounds, so width and height are found without
		 * loading pixels; exceptions are ignored.
		 */
		public void setImageSizeFromFile(){
			try{
				BitmapFactory.Options option = new BitmapFactory.Options();
				option.inJustDecodeBounds = true;
				BitmapFactory.decodeFile(m_strFullPath,option);
				m_nWidth = option.outWidth;
				m_nHeight = option.outHeight;
			}catch(Exception e){
			}
		}
	}
	public static Vector<AlbumDir> 		albumDirs 		= new Vector<PhotoBookContents.AlbumDir>();
	public static Vector<AlbumFile> 	albumFiles 		= new Vector<PhotoBookContents.AlbumFile>();
	public static int 					m_nSelectedPhotoCnt = 0;
	public static ArrayList<Long>		selectedThumbIds = new ArrayList<Long>();		// 포토북에서 선택된 파일 id
	
	/**
	 * Same order as RORDER_COLORS_STR, so one index picks both the Color int and its rgb() text.
	 */
	public static  int[] BORDER_COLORS = {
		Color.rgb(255, 169, 181),
		Color.rgb(248, 218, 96),
		Color.rgb(153, 205, 130),
		Color.rgb(138, 209, 229),
		Color.rgb(138, 166, 229),
		Color.rgb(201, 175, 228),
		Color.rgb(255, 255, 255),
		Color.rgb(0, 0, 0)
	};
	public static  String[] RORDER_COLORS_STR = {
		"rgb(255,169,181)",
		"rgb(248,218,96)",
		"rgb(153,205,130)",
		"rgb(138,209,229)",
		"rgb(138,166,229)",
		"rgb(201,175,228)",
		"rgb(255,255,255)",
		"rgb(0,0,0)"
	};
	/**
	 * Returns the id of the folder with exactly this path, or -1. It also raises that folder's
	 * m_nFileCnt by one, so each call stands for one file added.
	 */
	public static int getAlbumDirId(String fullPath){
		int id = -1;
		int size = albumDirs.size();
		for(int i=0; i<size; i++){
			AlbumDir dir = albumDirs.elementAt(i);
			if(dir.m_strFullPath.equals(fullPath)){
				id = dir.m_nId;
				dir.m_nFileCnt ++;
				break;
			}
		}
		return id;
	}
	public static AlbumDir getAlbumDirById(int id){
		int size = albumDirs.size();
		for(int i=0; i<size; i++){
			AlbumDir dir = albumDirs.elementAt(i);
			if(dir.m_nId == id){
				return dir;
			}
		}
		return null;
	}
	/**
	 * Counts by m_nDirId, so, unlike a folder's m_nFileCnt, the result reflects albumFiles as it
	 * is now.
	 */
	public static int getFileCntInDir(int dirIndex){
		int count = 0;
		int size = albumFiles.size();
		for(int i=0; i<size; i++){
			AlbumFile file = albumFiles.elementAt(i);
			if(file.m_nDirId == dirIndex){
				count++;
			}
		}
		return count;
	}
	public static void resetViewMember(){
		int size = albumFiles.size();
		for(int i=0; i<size; i++){
			AlbumFile file = albumFiles.elementAt(i);
			file.resetViewMember();
		}
	}
	public static AlbumFile getAlbumFileByThumbId(long thumbId){
		int size = albumFiles.size();
		for(int i=0; i<size; i++){
			AlbumFile file = albumFiles.elementAt(i);
			if(file.m_lThumbnailId == thumbId){
				return file;
			}
		}
		return null;
	}		
	/**
	 * Removes every selected file in albumFiles, whatever its folder, but lowers only dirId's
	 * count. Any exception returns false and leaves earlier removals in place; a SecurityException
	 * from the broadcast is ignored.
	 */
	public static boolean removeSelectedFiles(Context context, int dirId){
		try{
			AlbumDir dir = getAlbumDirById(dirId);
			ListIterator<AlbumFile> iterator = albumFiles.listIterator();
			while(iterator.hasNext()){
				AlbumFile file = iterator.next();
				if(file == null)
					continue;
				if(!file.m_bSelected)
					continue;
				File fFile = new File(file.m_strFullPath);
				if(fFile.exists())
					fFile.delete();
				// Removal goes through the iterator because calling albumFiles.remove during the
				// walk would make the next iterator call throw ConcurrentModificationException.
				iterator.remove();
				dir.m_nFileCnt--;
			}
			Intent intent = new Intent(Intent.ACTION_MEDIA_MOUNTED, 
									   Uri.parse("file://"+ Environment.getExternalStorageDirectory()));
			try{
				((Activity)context).sendBroadcast(intent);
			}catch(SecurityException e){
			}
		}catch(Exception e){
			return false;
		}
		return true;
	}
};
