/*
 * Collects the choices for one cart entry: product kind and type, product and frame info, chosen
 * images, paper type and brightness setting.
 */
package fenralix.app.data;

import java.io.Serializable;
import java.util.ArrayList;

import fenralix.app.photoprint.id.ImageFile;

public class PrintProductCartInfo implements Serializable
{
	private static final long serialVersionUID = 1L;

	public int m_nProductKind;					// 제품 종류
	public int m_nProductType;					// 제품 타입
	public PrintProductXmlInfo xmlInfo;			// 제품 정보
	public PrintProductFrameXmlInfo xmlFrameInfo;	// 프레임 정보
	public ArrayList<ImageFile> imageFileList;	// Photo 정보
	public int m_nPaperType;					// 용지 타입
	public int m_nBrightStatus;				// 밝기 개선
	
	/**
	 * Kind and type start at -1, while paper and brightness start at 1. The info objects and the
	 * image list start non-null and empty, so callers can fill them without null checks.
	 */
	public PrintProductCartInfo()
	{
		m_nProductKind = -1;
		m_nProductType = -1;
		m_nPaperType = 1;
		m_nBrightStatus = 1;
		xmlInfo = new PrintProductXmlInfo();
		xmlFrameInfo = new PrintProductFrameXmlInfo();
		imageFileList = new ArrayList<ImageFile>();
	}
}
