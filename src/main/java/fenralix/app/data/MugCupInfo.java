/*
 * Models a mug cup design parsed from a template XML file: the page size, the background and icon
 * images, and the photo frame rectangles, plus order state such as copies, status and the chosen
 * photos. The XML constructor first parses the file through setDetailInfo, then derives the photo
 * count from the frames it found, then downloads any background or icon file missing from the mug
 * cup download directory. Background and icon paths are built by appending file names to
 * GlobalConst.MUGCUP_DOWNLOAD_DIR, and isInsideDir keeps each download inside that directory.
 */
package fenralix.app.data;

import android.content.Context;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.Serializable;
import java.util.ArrayList;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

import fenralix.app.dicabook.DesignInfo;
import fenralix.app.photoprint.id.ImageFile;
import fenralix.app.utils.GlobalConst;
import fenralix.app.utils.Utils;

public class MugCupInfo implements Serializable {

	/**
	 * A background image placed on the page; its size and position are written only by
	 * setDetailInfo through the private fields, while callers can move it with setX and setY.
	 */
	public class BgInfo implements Serializable  {
		private static final long serialVersionUID = 1;
		public String fileName = "";
		private float wid = 0;
		private float hei = 0;
		private float x = 0;
		private float y = 0;
		
		public BgInfo() {
		}
		
		public void setX(float _x) {
			x = _x;
		}
		public void setY(float _y) {
			y = _y;
		}
		
		public float getX() {
			return x;
		}
		
		public float getY() {
			return y;
		}
		
		
		public float getWidth() {
			return wid;
		}
		public float getHeight() {
			return hei;
		}
		
		public String getFileName() {
			return fileName;
		}
		
		/**
		 * The same string serves as the existence check and as the download target in the
		 * constructor.
		 */
		public String getBgPath() {
			return GlobalConst.MUGCUP_DOWNLOAD_DIR + fileName;
		}
		
	}


	/**
	 * One photo slot on the page; the number of these sets m_nPhotoCnt in the XML constructor.
	 */
	public class FrameInfo implements Serializable {
		private static final long serialVersionUID = 1;
		private float wid = 0;
		private float hei = 0;
		private float x = 0;
		private float y = 0;

		public FrameInfo() {
		}

		public void setX(float _x) {
			x = _x;
		}
		public void setY(float _y) {
			y = _y;
		}
		
		public float getX() {
			return x;
		}
		
		public float getY() {
			return y;
		}
		
		
		public float getWidth() {
			return wid;
		}
		public float getHeight() {
			return hei;
		}
		
	}
	
	/**
	 * An icon image on the page, filled by setDetailInfo the same way as a background.
	 */
	public class IconInfo implements Serializable {
		private static final long serialVersionUID = 1;
		private String fileName = "";
		private float wid = 0;
		private float hei = 0;
		private float x = 0;
		private float y = 0;
		private String strUpdate = "";
		public IconInfo() {
		}
		
		public void setX(float _x) {
			x = _x;
		}
		public void setY(float _y) {
			y = _y;
		}
		
		public float getX() {
			return x;
		}
		
		public float getY() {
			return y;
		}
		
		
		public float getWidth() {
			return wid;
		}
		public float getHeight() {
			return hei;
		}
		
		public String getFileName() {
			return fileName;
		}

		/**
		 * A null argument leaves the previous value in place.
		 */
		public void setUpdate(String _update) {
			if (_update != null) {
				strUpdate = _update;
			}
		}
		
		public String getIconPath() {
			return GlobalConst.MUGCUP_DOWNLOAD_DIR + fileName;
		}
		
	}
	
	private static final long serialVersionUID = 1;
	private float wid = 0;
	private float hei = 0;
	/**
	 * Filled in document order by setDetailInfo; elements from every page accumulate in these
	 * lists.
	 */
	public ArrayList<BgInfo> arrBg = new ArrayList<BgInfo>();
	public ArrayList<FrameInfo> arrFrame = new ArrayList<FrameInfo>();
	public ArrayList<IconInfo> arrIcon = new ArrayList<IconInfo>();
	public ArrayList<ImageFile> m_vtPhotoFiles = new ArrayList<ImageFile>();
	
	/**
	 * Set to the construction time in milliseconds by both constructors.
	 */
	public long m_nBookNo;
	public long m_nCopy = 0;
	public int m_nPhotoCnt;
	public int m_nStatus;
	public String m_sOutput;
	public String m_nPaperType;
	public DesignInfo m_Design;
	public String m_xmlPath;
	
	/**
	 * With no XML parsed the frame list is empty, so m_nPhotoCnt is always 0 here and wid and hei
	 * stay 0.
	 */
	public MugCupInfo() {
		m_nBookNo = System.currentTimeMillis();
		m_nPhotoCnt = arrFrame.size();
		m_nCopy = 0;
		m_nStatus = -1;
		m_vtPhotoFiles.clear();
		m_sOutput = "";
		m_nPaperType = "";
		m_Design = new DesignInfo();
	}
	
	public MugCupInfo(String xmlPath, Context context) {
		// Parsing must run first: the photo count and both download loops below read the lists it
		// fills.
		setDetailInfo(xmlPath);
		
		m_nBookNo = System.currentTimeMillis();
		m_nPhotoCnt = arrFrame.size();
		m_nCopy = 0;
		m_nStatus = -1;
		m_vtPhotoFiles.clear();
		m_sOutput = "";
		m_nPaperType = "";
		
		m_xmlPath = xmlPath;
		
		// A background is fetched only when its file is absent and its path resolves inside the
		// download directory, e.g. a filename of "../x.png" resolves outside and is skipped.
		for (int i = 0; i < arrBg.size(); i++) {
			BgInfo bgInfo = arrBg.get(i);
			File fileTmp = new File(bgInfo.getBgPath());
			if (!fileTmp.exists() && isInsideDir(GlobalConst.MUGCUP_DOWNLOAD_DIR, bgInfo.getBgPath())) {
				String strUrl = Utils.getServer(context) + "/download/mugcup/background/" + bgInfo.getFileName();
				Utils.downloadFile(strUrl, bgInfo.getBgPath());
			}
				
		}
		
		// Same rule as backgrounds, but icons come from the server's icon folder.
		for (int i = 0; i < arrIcon.size(); i++) {
			IconInfo iconInfo = arrIcon.get(i);
			File fileTmp = new File(iconInfo.getIconPath());
			if (!fileTmp.exists() && isInsideDir(GlobalConst.MUGCUP_DOWNLOAD_DIR, iconInfo.getIconPath())) {
				String strUrl = Utils.getServer(context) + "/download/mugcup/icon/" + iconInfo.getFileName();
				Utils.downloadFile(strUrl, iconInfo.getIconPath());
			}
				
		}
		
		m_Design = new DesignInfo();
	}
	
	public float getWidth() {
		return wid;
	}
	
	public float getHeight() {
		return hei;
	}
	
	public ArrayList<BgInfo> getBgArray() {
		return arrBg;
	}
	
	public ArrayList<FrameInfo> getFrameArray() {
		return arrFrame;
	}

	public ArrayList<IconInfo> getIconArray() {
		return arrIcon;
	}
	
	/**
	 * Walks root, book, page, then image or imageFrame children. Each page overwrites wid and hei,
	 * so with several pages the last page's size remains while all their images and frames are
	 * appended to the same lists. An image with src res:background becomes a BgInfo and res:icon
	 * an IconInfo; other src values are ignored.
	 */
	private void setDetailInfo(String _path) {
		FileInputStream fin = null;
		try {
			fin = new FileInputStream(_path);   
	           
			DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
	    	DocumentBuilder db = dbf.newDocumentBuilder();
	    	Document doc = db.parse(fin);
        
			Element root = doc.getDocumentElement();
        
			NodeList list = root.getChildNodes();
        
			for (int i = 0; i< list.getLength(); i++) {
				Node data = list.item(i);
				if (data.getNodeType() == Node.ELEMENT_NODE && data.getNodeName().equals("book")) {
					Node dataB = data;
					NodeList list1 = dataB.getChildNodes();
					for (int j = 0; j< list1.getLength(); j++) {
						Node dataJ = list1.item(j);
						if (dataJ.getNodeType() == Node.ELEMENT_NODE && dataJ.getNodeName().equals("page")) {
							Node dataP = dataJ;
							// A missing attribute yields null from getNamedItem and a
							// NullPointerException, and a non-numeric value a
							// NumberFormatException; neither is caught here, so it leaves the
							// constructor.
							wid = Float.parseFloat(dataP.getAttributes().getNamedItem("width").getTextContent());
							hei = Float.parseFloat(dataP.getAttributes().getNamedItem("height").getTextContent());
							
							NodeList childNodes = dataP.getChildNodes();
							for (int k = 0; k< childNodes.getLength(); k++) {
								Node dataD = childNodes.item(k);
								if (dataD.getNodeType() == Node.ELEMENT_NODE && dataD.getNodeName().equals("image")) {
									Node dataN = dataD;
									String item_src = dataN.getAttributes().getNamedItem("src").getTextContent();
									if (item_src.equals("res:background")) {
										BgInfo bgInfo = new BgInfo();
										bgInfo.fileName = dataN.getAttributes().getNamedItem("filename").getTextContent();
										bgInfo.wid = Float.parseFloat(dataN.getAttributes().getNamedItem("width").getTextContent());
										bgInfo.hei = Float.parseFloat(dataN.getAttributes().getNamedItem("height").getTextContent());
										bgInfo.x = Float.parseFloat(dataN.getAttributes().getNamedItem("x").getTextContent());
										bgInfo.y = Float.parseFloat(dataN.getAttributes().getNamedItem("y").getTextContent());
										arrBg.add(bgInfo);
									} else if (item_src.equals("res:icon")){
										IconInfo iconInfo = new IconInfo();
										iconInfo.fileName = dataN.getAttributes().getNamedItem("filename").getTextContent();
										iconInfo.wid = Float.parseFloat(dataN.getAttributes().getNamedItem("width").getTextContent());
										iconInfo.hei = Float.parseFloat(dataN.getAttributes().getNamedItem("height").getTextContent());
										iconInfo.x = Float.parseFloat(dataN.getAttributes().getNamedItem("x").getTextContent());
										iconInfo.y = Float.parseFloat(dataN.getAttributes().getNamedItem("y").getTextContent());
										arrIcon.add(iconInfo);
									}
								} else if (dataD.getNodeType() == Node.ELEMENT_NODE && dataD.getNodeName().equals("imageFrame")) {
									Node dataN = dataD;
									FrameInfo frameInfo = new FrameInfo();
									frameInfo.wid = Float.parseFloat(dataN.getAttributes().getNamedItem("width").getTextContent());
									frameInfo.hei = Float.parseFloat(dataN.getAttributes().getNamedItem("height").getTextContent());
									frameInfo.x = Float.parseFloat(dataN.getAttributes().getNamedItem("x").getTextContent());
									frameInfo.y = Float.parseFloat(dataN.getAttributes().getNamedItem("y").getTextContent());
									arrFrame.add(frameInfo);
								}
							}
						}
					}
				}
			}

		} catch (IOException e) {
			// Parse and I/O failures are only logged, leaving whatever the lists held so far; the
			// constructor then continues with those lists.
			e.printStackTrace();
		} catch (ParserConfigurationException e) {
			e.printStackTrace();
		} catch (SAXException e) {
			e.printStackTrace();
		} finally {
			if (fin != null) {
				try {
					fin.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
	}
	

	/**
	 * Compares canonical paths, so ".." segments and symbolic links are resolved first. The
	 * separator is appended to the base so that base "/d/mug" does not accept "/d/mugs/x"; the
	 * base directory itself also fails the test. Returns false if either path cannot be resolved.
	 */
	private static boolean isInsideDir(String baseDir, String path) {
		try {
			String base = new File(baseDir).getCanonicalPath();
			String target = new File(path).getCanonicalPath();
			String prefix = base.endsWith(File.separator) ? base : base + File.separator;
			return target.startsWith(prefix);
		} catch (IOException e) {
			return false;
		}
	}

	/**
	 * Gives the same path as getBgPath or getIconPath for that file name, without the directory
	 * check.
	 */
	public static String getImgLocalPath(String _fileName) {
		String strPath="";
		strPath = String.format("%s%s", GlobalConst.MUGCUP_DOWNLOAD_DIR, _fileName);
		return strPath;
	}
}
