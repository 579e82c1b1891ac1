/*
 * Holds a serializable list of social-network image entries and a count, with lookup by thumbnail
 * id. Each entry records the image's size, URLs, upload progress, grid selection and print
 * options.
 */
package fenralix.app.data;

import java.io.Serializable;
import java.util.Vector;

public class SNSContents implements Serializable{

	public int Image_count;	
	/**
	 * Entries keep insertion order, and the lookup below returns the first match.
	 */
	public Vector<SNSImageFile> SNSFiles = new Vector<SNSContents.SNSImageFile>()	;
	
	/**
	 * Linear scan that returns the first entry whose m_lThumbnailId equals thumId, or null. New
	 * entries default to id 0, so a lookup for 0 matches the first entry that was never given an
	 * id.
	 */
	public  SNSContents.SNSImageFile getSNSFileByThumbId(long thumId) {
		int i=0, count=SNSFiles.size();
		for( i=0; i< count;i++) {
			 SNSImageFile file = SNSFiles.elementAt( i);
			 if( file.m_lThumbnailId == thumId) return file;
		}
		return null;
	}
	
	public static class SNSImageFile implements Serializable
	{
		public String m_strName = "";
		public int m_nWidth;
		public int m_nHeight;
		public String m_strFileExtension;
		public String m_strFomartedSize;
		
		/**
		 * Upload states: negative values are cancel and error, followed by ready, started and
		 * finished in increasing order.
		 */
		public static final int UPLOAD_CANCEL = -2;
		public static final int UPLOAD_ERROR = -1;
		public static final int UPLOAD_READY = 0;
		public static final int UPLOAD_START = 1;
		public static final int UPLOAD_FINISH = 2;
		
		public int m_nUpPercent;
		public long m_lUpSize;	
		
		public int m_nUploadStatus = UPLOAD_READY;
		public boolean m_bSelected = false;
		public int m_nSelectedCount = 0;
		/**
		 * -1 until a grid position is assigned.
		 */
		public int m_nGridPosition = -1;
		
		public long m_lThumbnailId = 0;
		
		public String m_strOriginalUrl = "";
		public String m_strSmallUrl = "";
		public String m_strMediumUrl = "";
		
		public String m_strTakenDate = "";
		
		// SNS 출력옵션용
		public int m_nPrintSize;
		public int m_nPageCount;
		public float m_fXRate;
		public float m_fYRate;
		public Long m_lSize;
		public String m_Content;
		public String m_Title; 
		public long m_lTokenDate;
		public String m_sId;
		public int m_nPaperType;
		public int m_nCompenType;
		public int m_nPrintType; 
		public int m_Ans_Por_ID;
		
	}
}
