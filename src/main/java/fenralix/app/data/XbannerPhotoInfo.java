/*
 * Loads a banner layout from an XML file into lists of backgrounds, photo frames and icons, and
 * holds order fields such as copy count, status, output choice and paper type. The path-taking
 * constructor parses first through setDetailInfo, walking root, book, page, then image and
 * imageFrame elements, then sets defaults, counts the frames and downloads any missing background
 * or icon from the server under /download/xbanner_s2/. Backgrounds and icons are both stored under
 * XBANNER_DOWNLOAD_DIR. The default constructor parses nothing, so its lists are empty and its
 * photo count is zero.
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
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

import fenralix.app.dicabook.DesignInfo;
import fenralix.app.photoprint.id.ImageFile;
import fenralix.app.utils.GlobalConst;
import fenralix.app.utils.Utils;

public class XbannerPhotoInfo implements Serializable{
	private static final long serialVersionUID = 1L;
	
	public String m_xmlPath;// xml文件的路径
	
	/**
	 * Overwritten by each page element, so the last page's size remains; zero when nothing was
	 * parsed.
	 */
	private float wid = 0;
	private float hei = 0;
	public ArrayList<BgInfo> arrBg = new ArrayList<BgInfo>();
	public ArrayList<FrameInfo> arrFrame = new ArrayList<FrameInfo>();
	public ArrayList<IconInfo> arrIcon = new ArrayList<IconInfo>();
	
	public ArrayList<ImageFile> m_vtPhotoFiles = new ArrayList<ImageFile>();
	public long	m_nBookNo;	// 사진책 번호!
	public int	m_nPhotoCnt;	// 사진책 몇쪽구성
	public long m_nCopy = 0;			// 구입수량
	public int 	m_nStatus;			// 정상/비정상 상태정보

	public DesignInfo m_Design;
	public String m_nPaperType;
	public String m_sOutput;
	
	public XbannerPhotoInfo(){
		// Millisecond timestamp as the number; objects created in the same millisecond share it.
		m_nBookNo = System.currentTimeMillis();
		// Always zero here, since arrFrame has not been filled.
		m_nPhotoCnt = arrFrame.size();
		m_nCopy = 0;
		m_nStatus = -1;
		m_vtPhotoFiles.clear();
		// Defaults are kept as display strings rather than codes.
		m_sOutput = "출력 + 거치대";
		m_nPaperType = "PET용지";
		m_Design = new DesignInfo();
	}
	
	public XbannerPhotoInfo(String xmlPath, Context context) {
		// Must run before the frame count and downloads below, which read the lists it fills;
		// missing attributes or bad numbers throw out of this constructor.
		setDetailInfo(xmlPath);
		m_nBookNo = System.currentTimeMillis();
		// Count of imageFrame elements over all pages, e.g. pages with 2 and 4 frames give 6.
		m_nPhotoCnt = arrFrame.size();
		m_nCopy = 0;
		m_nStatus = -1;
		m_vtPhotoFiles.clear();
		m_sOutput = "출력 + 거치대";
		m_nPaperType = "PET용지";

		m_xmlPath = xmlPath;
		
		// Only absent files are fetched; e.g. filename b.png is checked at XBANNER_DOWNLOAD_DIR +
		// b.png and, if missing, requested from the server prefix +
		// /download/xbanner_s2/background/b.png.
		for(int i=0; i<arrBg.size(); i++) {
			BgInfo bg = arrBg.get(i);
			if (!new File(bg.getBgPath()).exists()) {
				Utils.downloadFile(Utils.getServer(context) + "/download/xbanner_s2/background/" + bg.getFileName(), bg.getBgPath());
			}
		}
		
		// Icons use the same local directory, so a background and an icon with the same filename
		// map to one local file.
		for(int i=0; i<arrIcon.size(); i++) {
			IconInfo icon = arrIcon.get(i);
			if (!new File(icon.getIconPath()).exists()) {
				Utils.downloadFile(Utils.getServer(context) + "/download/xbanner_s2/icon/" + icon.getFileName(), icon.getIconPath());
			}
		}
		m_Design = new DesignInfo();
	}
	
	public float getWidth() {return wid;}
	public float getHeight() {return hei;}
	public ArrayList<BgInfo> getBgArray() {return arrBg;}
	public ArrayList<FrameInfo> getFrameArray() {return arrFrame;}
	public ArrayList<IconInfo> getIconArray() {return arrIcon;}
	
	/**
	 * Visits only element nodes at each level and appends every match to the lists, never
	 * replacing earlier entries.
	 */
	private void setDetailInfo(String xmlPath) {
		DocumentBuilderFactory dbFactory = null;
		DocumentBuilder dBuilder = null;
		Document doc = null;
		FileInputStream fis = null;
		try {
			fis = new FileInputStream(xmlPath);
			dbFactory = DocumentBuilderFactory.newInstance();
			dBuilder = dbFactory.newDocumentBuilder();
			doc = dBuilder.parse(fis);
			NodeList photoBoxList = doc.getDocumentElement().getChildNodes();
			for (int i = 0; i < photoBoxList.getLength(); i++)
			{
				if (photoBoxList.item(i).getNodeType()==Node.ELEMENT_NODE 
						&& photoBoxList.item(i).getNodeName().equals("book"))
				{
					NodeList bookList = photoBoxList.item(i).getChildNodes();
					for (int j = 0; j < bookList.getLength(); j++)
					{
						if (bookList.item(j).getNodeType()==Node.ELEMENT_NODE 
								&& bookList.item(j).getNodeName().equals("page"))
						{
							// A missing width or height attribute makes getNamedItem return null
							// and the next call throw; non-numeric text makes parseFloat throw;
							// neither is caught here.
							wid = Float.parseFloat(bookList.item(j).getAttributes().getNamedItem("width").getTextContent());
							hei = Float.parseFloat(bookList.item(j).getAttributes().getNamedItem("height").getTextContent());
								
							NodeList pageList = bookList.item(j).getChildNodes();
							for (int k = 0; k < pageList.getLength(); k++)
							{
								Node node = pageList.item(k);
								if (node.getNodeType()==Node.ELEMENT_NODE 
										&& node.getNodeName().equals("image"))
								{
									// Only src exactly res:background or res:icon creates an
									// entry; other images are skipped, and an image without src
									// throws.
									if (node.getAttributes().getNamedItem("src").getTextContent().equals("res:background")) 
									{
										BgInfo bgInfo = new BgInfo();
										bgInfo.fileName = node.getAttributes().getNamedItem("filename").getTextContent();
										bgInfo.wid = Float.parseFloat(node.getAttributes().getNamedItem("width").getTextContent());
										bgInfo.hei = Float.parseFloat(node.getAttributes().getNamedItem("height").getTextContent());
										bgInfo.x = Float.parseFloat(node.getAttributes().getNamedItem("x").getTextContent());
										bgInfo.y = Float.parseFloat(node.getAttributes().getNamedItem("y").getTextContent());
											
										arrBg.add(bgInfo);
									}
									else if (node.getAttributes().getNamedItem("src").getTextContent().equals("res:icon")) 
									{
										// Reads filename, size and position only; any other
										// attributes on the element are ignored.
										IconInfo iconInfo = new IconInfo();
										iconInfo.fileName = node.getAttributes().getNamedItem("filename").getTextContent();
										iconInfo.wid = Float.parseFloat(node.getAttributes().getNamedItem("width").getTextContent());
										iconInfo.hei = Float.parseFloat(node.getAttributes().getNamedItem("height").getTextContent());
										iconInfo.x = Float.parseFloat(node.getAttributes().getNamedItem("x").getTextContent());
										iconInfo.y = Float.parseFloat(node.getAttributes().getNamedItem("y").getTextContent());
										
										arrIcon.add(iconInfo);
									}
								} 
								else if (node.getNodeType()==Node.ELEMENT_NODE 
										&& node.getNodeName().equals("imageFrame")) 
								{
									// Only size and position are taken; child elements of the
									// frame are not read.
									FrameInfo frameInfo = new FrameInfo();
									frameInfo.wid = Float.parseFloat(node.getAttributes().getNamedItem("width").getTextContent());
									frameInfo.hei = Float.parseFloat(node.getAttributes().getNamedItem("height").getTextContent());
									frameInfo.x = Float.parseFloat(node.getAttributes().getNamedItem("x").getTextContent());
									frameInfo.y = Float.parseFloat(node.getAttributes().getNamedItem("y").getTextContent());
									
									arrFrame.add(frameInfo);
								} 
							}
						}
					}
				}
			}
		}
		catch (IOException e) {
			// Only printed, so construction carries on with whatever was parsed, possibly nothing.
			e.printStackTrace();
		} catch (ParserConfigurationException e) {
			e.printStackTrace();
		} catch (SAXException e) {
			e.printStackTrace();
		} finally {
			// Closing runs in finally, so an opened stream is released on every path.
			if (fis != null)
			{
				try {
					fis.close();
				} catch (IOException e) {
					 e.printStackTrace();
				}
			}
		}
	}

	/**
	 * Background placement; as an inner class it is created through an enclosing instance and
	 * serialized with it.
	 */
	public class BgInfo implements Serializable {
		private static final long serialVersionUID = 1L;
		public String fileName;
		private float wid, hei;
		private float x, y;
		public BgInfo () {
			fileName = "";
			wid = 0;
			hei = 0;
			x = 0;
			y = 0;
		}
		
		public void setX(float pos_x) {x=pos_x;}
		public void setY(float pos_y) {y=pos_y;}
		public float getX() {return x;}
		public float getY() {return y;}
		public float getWidth() {return wid;}
		public float getHeight() {return hei;}
		public String getFileName() {return fileName;}	
		/**
		 * Also the target path the constructor downloads to when the file is missing.
		 */
		public String getBgPath() {
			return GlobalConst.XBANNER_DOWNLOAD_DIR + fileName;
		}
	}
	
	/**
	 * Photo slot holding only size and position.
	 */
	public class FrameInfo implements Serializable {
		private static final long serialVersionUID = 1L;
		private float wid, hei;
		private float x, y;
		public FrameInfo() {
			wid = 0;
			hei = 0;
			x = 0;
			y = 0;
		}
		
		public void setX(float pos_x) {x=pos_x;}
		public void setY(float pos_y) {y=pos_y;}
		public float getX() {return x;}
		public float getY() {return y;}
		public float getWidth() {return wid;}
		public float getHeight() {return hei;}
	}
	
	/**
	 * Decoration image with size and position, stored in the same directory as backgrounds.
	 */
	public class IconInfo implements Serializable {
		private static final long serialVersionUID = 1L;
		private String fileName;
		private float wid, hei;
		private float x, y;
		private String strUpdate;
		public IconInfo() {
			fileName = "";
			wid = 0;
			hei = 0;
			x = 0;
			y = 0;
			strUpdate = "";
		}
		public void setX(float pos_x) {x=pos_x;}
		public void setY(float pos_y) {y=pos_y;}
		public float getX() {return x;}
		public float getY() {return y;}
		public float getWidth() {return wid;}
		public float getHeight() {return hei;}
		public String getFileName() {return fileName;}
		/**
		 * A null argument leaves strUpdate unchanged, starting from an empty string.
		 */
		public void setUpdate(String str) {if (str != null) {
			strUpdate = str;
		}}
		public String getIconPath() {
			return GlobalConst.XBANNER_DOWNLOAD_DIR + fileName;
		}		
	}
	
	/**
	 * Prefixes XBANNER_DOWNLOAD_DIR to the given name; a null name is written as the text null.
	 */
	public static String getImgLocalPath(String imgUrl) {
		return String.format("%s%s", GlobalConst.XBANNER_DOWNLOAD_DIR, imgUrl);
	}
}
