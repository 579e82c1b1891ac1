/*
 * Loads a layout from an XML file into lists of backgrounds, photo frames and icons, and holds
 * order fields such as copy count, status, option and paper type. The path-taking constructor
 * first calls setDetailInfo, which walks root, then book, then page, then the page's image and
 * imageFrame children, filling the three lists and the page size. It then sets defaults, counts
 * the frames, and fetches from the server, under /download/tumbler/, any background or icon file
 * not yet on disk. The default constructor parses nothing, so its lists stay empty and its photo
 * count is zero. The nested classes are inner classes, so each entry keeps a reference to its
 * enclosing object and is serialized together with it.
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

public class TumblerInfo implements Serializable{
	private static final long serialVersionUID = 1L;
	
	public String m_xmlPath;// xml文件的路径
	
	/**
	 * Page size read from each page element; every page overwrites it, so with several pages the
	 * last page's values remain, and it stays zero when nothing was parsed.
	 */
	private float wid = 0;
	private float hei = 0;
	/**
	 * Filled in document order across all books and pages; the getters below return these same
	 * list objects, not copies.
	 */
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
	public int m_nOption;
	
	public TumblerInfo(){
		// Millisecond timestamp used as the number, so two objects created in the same millisecond
		// get equal values.
		m_nBookNo = System.currentTimeMillis();
		// Always zero here, because nothing has been parsed and arrFrame is still empty.
		m_nPhotoCnt = arrFrame.size();
		m_nCopy = 0;
		m_nStatus = -1;
		m_vtPhotoFiles.clear();
		m_nOption = 0;
		m_nPaperType = "전문가용 유광인화지";
		m_Design = new DesignInfo();
	}
	
	public TumblerInfo(String xmlPath, Context context) {
		// Parsing runs first so the frame count and the download loops below see the filled lists;
		// the field initializers have already created the empty lists. A missing attribute or
		// non-numeric value is not caught inside and throws out of this constructor.
		setDetailInfo(xmlPath);
		m_nBookNo = System.currentTimeMillis();
		// Number of imageFrame elements across all pages, e.g. two pages with three frames each
		// give 6.
		m_nPhotoCnt = arrFrame.size();
		m_nCopy = 0;
		m_nStatus = -1;
		m_vtPhotoFiles.clear();
		m_nOption = 0;
		m_nPaperType = "전문가용 유광인화지";

		m_xmlPath = xmlPath;
		
		// Downloads only files absent locally, so files kept from earlier runs are reused; e.g.
		// filename a.png is checked at XBANNER_DOWNLOAD_DIR + a.png and, if absent, requested from
		// the server prefix + /download/tumbler/background/a.png.
		for(int i=0; i<arrBg.size(); i++) {
			BgInfo bg = arrBg.get(i);
			if (!new File(bg.getBgPath()).exists()) {
				Utils.downloadFile(Utils.getServer(context) + "/download/tumbler/background/" + bg.getFileName(), bg.getBgPath());
			}
		}
		
		// Icons are checked in PHOTOBTN_DOWNLOAD_DIR and requested from the icon folder under the
		// same server prefix.
		for(int i=0; i<arrIcon.size(); i++) {
			IconInfo icon = arrIcon.get(i);
			if (!new File(icon.getIconPath()).exists()) {
				Utils.downloadFile(Utils.getServer(context) + "/download/tumbler/icon/" + icon.getFileName(), icon.getIconPath());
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
	 * Only element children are visited at each level, so whitespace text and comments are
	 * skipped; every match is appended, never replacing earlier entries.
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
							// getNamedItem gives null for a missing attribute, so getTextContent
							// then throws, and Float.parseFloat throws NumberFormatException on
							// bad text; neither is caught below.
							wid = Float.parseFloat(bookList.item(j).getAttributes().getNamedItem("width").getTextContent());
							hei = Float.parseFloat(bookList.item(j).getAttributes().getNamedItem("height").getTextContent());
								
							NodeList pageList = bookList.item(j).getChildNodes();
							for (int k = 0; k < pageList.getLength(); k++)
							{
								Node node = pageList.item(k);
								if (node.getNodeType()==Node.ELEMENT_NODE 
										&& node.getNodeName().equals("image"))
								{
									// Only src values exactly res:background or res:icon produce
									// an entry; other image elements are ignored, and an image
									// without src throws.
									if (node.getAttributes().getNamedItem("src").getTextContent().equals("res:background")) 
									{
										BgInfo bgInfo = new BgInfo();
										// The enclosing class may assign the inner classes'
										// private fields directly, which is how parsed values are
										// stored without setters.
										bgInfo.fileName = node.getAttributes().getNamedItem("filename").getTextContent();
										bgInfo.wid = Float.parseFloat(node.getAttributes().getNamedItem("width").getTextContent());
										bgInfo.hei = Float.parseFloat(node.getAttributes().getNamedItem("height").getTextContent());
										bgInfo.x = Float.parseFloat(node.getAttributes().getNamedItem("x").getTextContent());
										bgInfo.y = Float.parseFloat(node.getAttributes().getNamedItem("y").getTextContent());
											
										arrBg.add(bgInfo);
									}
									else if (node.getAttributes().getNamedItem("src").getTextContent().equals("res:icon")) 
									{
										IconInfo iconInfo = new IconInfo();
										iconInfo.fileName = node.getAttributes().getNamedItem("filename").getTextContent();
										iconInfo.wid = Float.parseFloat(node.getAttributes().getNamedItem("width").getTextContent());
										iconInfo.hei = Float.parseFloat(node.getAttributes().getNamedItem("height").getTextContent());
										iconInfo.x = Float.parseFloat(node.getAttributes().getNamedItem("x").getTextContent());
										iconInfo.y = Float.parseFloat(node.getAttributes().getNamedItem("y").getTextContent());
										iconInfo.angle = Float.parseFloat(node.getAttributes().getNamedItem("angle").getTextContent());
										// Replaces the default id deco_high set by the IconInfo
										// constructor.
										iconInfo.setId(node.getAttributes().getNamedItem("id").getTextContent());
										arrIcon.add(iconInfo);
									}
								} 
								else if (node.getNodeType()==Node.ELEMENT_NODE 
										&& node.getNodeName().equals("imageFrame")) 
								{
									FrameInfo frameInfo = new FrameInfo();
									frameInfo.wid = Float.parseFloat(node.getAttributes().getNamedItem("width").getTextContent());
									frameInfo.hei = Float.parseFloat(node.getAttributes().getNamedItem("height").getTextContent());
									frameInfo.x = Float.parseFloat(node.getAttributes().getNamedItem("x").getTextContent());
									frameInfo.y = Float.parseFloat(node.getAttributes().getNamedItem("y").getTextContent());
									frameInfo.angle = Float.parseFloat(node.getAttributes().getNamedItem("angle").getTextContent());
									
									// If both rect and ellipse children appear, the last one
									// decides the type; with neither, the type stays an empty
									// string.
									NodeList child = node.getChildNodes();
									for (int l = 0; l < child.getLength(); l++)
									{
										Node child_node = child.item(l);
										if (child_node.getNodeType()==Node.ELEMENT_NODE 
												&& child_node.getNodeName().equals("rect"))
										{
											frameInfo.setType("rect");
										} else if (child_node.getNodeType()==Node.ELEMENT_NODE 
												&& child_node.getNodeName().equals("ellipse"))
										{
											frameInfo.setType("ellipse");
										}
									}
									
									arrFrame.add(frameInfo);
								} 
							}
						}
					}
				}
			}
		}
		catch (IOException e) {
			// Errors are only printed, so the constructor continues with whatever was parsed so
			// far, possibly empty lists and a zero size.
			e.printStackTrace();
		} catch (ParserConfigurationException e) {
			e.printStackTrace();
		} catch (SAXException e) {
			e.printStackTrace();
		} finally {
			// Closed in finally, so a stream that was opened is released even when parsing throws.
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
	 * Placement of one background image; as an inner class it is created through an enclosing
	 * instance, as setDetailInfo does.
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
		 * The same path the constructor checks and downloads to: the directory constant followed
		 * directly by fileName.
		 */
		public String getBgPath() {
			return GlobalConst.XBANNER_DOWNLOAD_DIR + fileName;
		}
	}
	
	/**
	 * One photo slot with size, position, rotation angle and shape type, which is rect, ellipse or
	 * empty.
	 */
	public class FrameInfo implements Serializable {
		private static final long serialVersionUID = 1L;
		private float wid, hei;
		private float x, y;
		private float angle;
		private String type;
		public FrameInfo() {
			wid = 0;
			hei = 0;
			x = 0;
			y = 0;
			angle = 0;
			type = "";
		}
		
		public void setX(float pos_x) {x=pos_x;}
		public void setY(float pos_y) {y=pos_y;}
		public float getX() {return x;}
		public float getY() {return y;}
		public float getWidth() {return wid;}
		public float getHeight() {return hei;}
		public String getType() {return type;}
		public void setType(String typeName) {this.type = typeName;}
		public float getAngle() {return angle;}
		public void setAngle(float angleval) {angle = angleval;}
	}
	
	/**
	 * One decoration image with size, position, angle and id, all taken from its image element.
	 */
	public class IconInfo implements Serializable {
		private static final long serialVersionUID = 1L;
		private String fileName;
		private float wid, hei;
		private float x, y;
		private float angle;
		private String strUpdate;
		private String id;
		
		public IconInfo() {
			fileName = "";
			id = "deco_high";
			wid = 0;
			hei = 0;
			x = 0;
			y = 0;
			angle = 0;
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
		 * Null is ignored, keeping the previous value, which starts as an empty string.
		 */
		public void setUpdate(String str) {if (str != null) {
			strUpdate = str;
		}}
		/**
		 * Local location that the constructor checks before downloading the icon.
		 */
		public String getIconPath() {
			return GlobalConst.PHOTOBTN_DOWNLOAD_DIR + fileName;
		}
		
		public float getAngle() {return angle;}
		public void setAngle(float ang) {angle = ang;}
		
		public String getId() {return id;}
		public void setId(String id) {this.id = id;}
	}
	
	/**
	 * Puts PHOTOBTN_DOWNLOAD_DIR in front of the given name; String.format writes a null name as
	 * the text null.
	 */
	public static String getImgLocalPath(String imgUrl) {
		return String.format("%s%s", GlobalConst.PHOTOBTN_DOWNLOAD_DIR, imgUrl);
	}
}
