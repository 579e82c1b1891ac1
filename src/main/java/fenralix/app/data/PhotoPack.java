/*
 * Serializable settings record for a photo pack; each new instance takes its book number from the
 * creation time in milliseconds and starts with zero copies.
 */
package fenralix.app.data;

import java.io.Serializable;

public class PhotoPack implements  Serializable{
	private static final long serialVersionUID = 1L;
	
	public String m_sThemeName = "";
	public int m_isLocal = 1;
	public long m_nCopy = 0;
	public long m_nBookNo = System.currentTimeMillis();
	public String m_strCoverType = "3x5";
	public int m_nPhotoPageCnt = 0;
	public int m_nPhotoOrder = 0;
	public int m_nStatus = -1;
	
	public PhotoPack(){
		m_nCopy = 0;
	}
}
