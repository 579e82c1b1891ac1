/*
 * Loads a photo-button layout from an XML file into lists of background, icon and frame
 * placements, and fetches any missing background or icon images from the server. The XML
 * constructor parses the file first, then fills in order defaults, then downloads each background
 * or icon whose local file is absent and whose path resolves inside its download directory. The
 * parsed lists and page size are then read through the getters, and each inner info class locates
 * its own image under a fixed download directory.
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

public class PhotoBtnPhotoInfo implements Serializable
{
	private static final long serialVersionUID = 1L;

	public long 		m_nBookNo = 0; //주문번호
	public int			m_nPhotoCnt = 0; //사진 개수
	public long 		m_nCopy = 0; //인화 장수
	public int 			m_nStatus = 0; //주문 진행 상태
	public ArrayList<ImageFile> m_vtPhotoFiles	= new ArrayList<ImageFile>();
	public int			m_nOption = 0;
	public String 		m_nPaperType = "";
	
	public DesignInfo 	m_Design;
	/**
	 * Page width and height read from the XML; stay 0 if no page element is parsed.
	 */
	private float wid = 0;
	private float hei = 0;
	
	/**
	 * Filled only by setDetailInfo, in document order; the default constructor leaves all three
	 * empty.
	 */
	public ArrayList<BgInfo> arrBg = new ArrayList<BgInfo>();
	public ArrayList<FrameInfo> arrFrame = new ArrayList<FrameInfo>();
	public ArrayList<IconInfo> arrIcon = new ArrayList<IconInfo>();
	
	public String m_xmlPath;
	
	/**
	 * No XML is read here, so every list is empty, m_nPhotoCnt ends up 0 and m_xmlPath stays null.
	 */
	public PhotoBtnPhotoInfo(){
		m_nBookNo = System.currentTimeMillis();
		m_nPhotoCnt = arrFrame.size();
		m_nCopy = 0;
		m_nStatus = -1;
		m_vtPhotoFiles.clear();
		m_nOption = 0;
		m_nPaperType = "전문가용 유광인화지";
		m_Design = new DesignInfo();
	}
	
	public PhotoBtnPhotoInfo(String xmlFullPath, Context context){
		
		// Must run before m_nPhotoCnt is set and before the download loops, since both read the
		// lists this call fills.
		setDetailInfo(xmlFullPath);
		
		m_nBookNo = System.currentTimeMillis();
		m_nPhotoCnt = arrFrame.size();
		m_nCopy = 0;
		m_nStatus = -1;
		m_vtPhotoFiles.clear();
		m_nOption = 0;
		m_nPaperType = "전문가용 유광인화지";
		m_xmlPath = xmlFullPath;

		// 로컬에 없는 배경/아이콘 파일은 서버에서 내려받음
		for(int i=0; i<arrBg.size(); i++){
			BgInfo bgInfo = arrBg.get(i);
			File bgFile = new File(bgInfo.getBgPath());
			// Downloads only when the file is missing and its canonical path lies under the
			// background download directory, the same directory getBgPath prefixes.
			if(!bgFile.exists() && isInDir(GlobalConst.XBANNER_DOWNLOAD_DIR, bgFile)){
				// The URL is the server base plus a fixed background folder plus the bare file
				// name, and the result is written to the local path just checked.
				Utils.downloadFile(Utils.getServer(context) + "/download/photobtn_s1/background/" + bgInfo.getFileName(), bgInfo.getBgPath());
			}
		}
		for(int i=0; i<arrIcon.size(); i++){
			IconInfo iconInfo = arrIcon.get(i);
			File bgFile = new File(iconInfo.getIconPath());
			// Icons are checked against the photo-button download directory, matching the prefix
			// used by getIconPath.
			if(!bgFile.exists() && isInDir(GlobalConst.PHOTOBTN_DOWNLOAD_DIR, bgFile)){
				Utils.downloadFile(Utils.getServer(context) + "/download/photobtn_s1/icon/" + iconInfo.getFileName(), iconInfo.getIconPath());
			}
		}
		m_Design = new DesignInfo();
	}
	/**
	 * Compares canonical paths, so ".." segments and links are resolved first, and a separator is
	 * appended to the base so a sibling prefix does not match. Example: dir "/d/dl" gives base
	 * "/d/dl/"; "/d/dl/a.png" is inside, "/d/dl2/a.png" and "/d/dl/../a.png" (canonical
	 * "/d/a.png") are not. An IOException counts as outside, which skips the download.
	 */
	private static boolean isInDir(String dir, File file)
	{
		try {
			String base = new File(dir).getCanonicalPath();
			String target = file.getCanonicalPath();
			return target.startsWith(base.endsWith(File.separator) ? base : base + File.separator);
		} catch (IOException e) {
			return false;
		}
	}
	
	public float getWidth() { return wid; }
	public float getHeight() { return hei; }	
	
	/**
	 * These return the live lists, so changes by a caller alter this object's data.
	 */
	public ArrayList<BgInfo> getBgArray() { return arrBg; }
	public ArrayList<FrameInfo> getFrameArray() { return arrFrame; }
	public ArrayList<IconInfo> getIconArray() { return arrIcon; }	
	
	/**
	 * Walks root > book > page > image/imageFrame, reading only element nodes at each level and
	 * ignoring other names. With several pages, wid and hei keep the last page's size while the
	 * lists collect items from every page.
	 */
	private void setDetailInfo(String path)
	{
		FileInputStream fis = null;
		try{
			fis = new FileInputStream(path);				
			 DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
			 DocumentBuilder builder = factory.newDocumentBuilder();
			 Document document = builder.parse(fis);
			 Element root = document.getDocumentElement();	
			 //res:background, res:icon		
			 NodeList nodelist = root.getChildNodes();					 
			 
			 for (int i=0; i<nodelist.getLength(); i++) {                 
		            if(nodelist.item(i).getNodeType()==Node.ELEMENT_NODE ) {                        
		                if (nodelist.item(i).getNodeName().equals("book")) {                    
		                    NodeList subNodelist = nodelist.item(i).getChildNodes(); //book 안의 노드들                        
		                    for (int j=0; j<subNodelist.getLength();j++) {                            
		                        if(subNodelist.item(j).getNodeType()==Node.ELEMENT_NODE) {
		                            if (subNodelist.item(j).getNodeName().equals("page")) { 
		                            	// A page without width or height makes getNamedItem return
		                            	// null, and the resulting exception is not among those
		                            	// caught below, so it leaves the constructor.
		                            	this.wid = Float.parseFloat(subNodelist.item(j).getAttributes().getNamedItem("width").getTextContent());
		                            	this.hei = Float.parseFloat(subNodelist.item(j).getAttributes().getNamedItem("height").getTextContent());
		                            	NodeList pageList = subNodelist.item(j).getChildNodes(); //page 이하의 노드들
		                            	for(int k=0; k<pageList.getLength(); k++)
		                            	{
		                            		Node pageItem = pageList.item(k);		  
		                            		if( (pageItem.getNodeType()==Node.ELEMENT_NODE ) && pageItem.getNodeName().equals("image") )
		                            		{
		                            			// Only src values "res:background" and "res:icon"
		                            			// create entries; an image with any other src is
		                            			// skipped.
		                            			if(pageItem.getAttributes().getNamedItem("src").getTextContent().equals("res:background"))
		                            			{
		                            				BgInfo bgInfo= new BgInfo();
		                            				bgInfo.fileName = pageItem.getAttributes().getNamedItem("filename").getTextContent();
		                            				bgInfo.wid = Float.parseFloat(pageItem.getAttributes().getNamedItem("width").getTextContent());
		                            				bgInfo.hei = Float.parseFloat(pageItem.getAttributes().getNamedItem("height").getTextContent());
		                            				bgInfo.x = Float.parseFloat(pageItem.getAttributes().getNamedItem("x").getTextContent());
		                            				bgInfo.y = Float.parseFloat(pageItem.getAttributes().getNamedItem("y").getTextContent());
		                            				
		                            				arrBg.add(bgInfo);
		                            			}
		                            			else if(pageItem.getAttributes().getNamedItem("src").getTextContent().equals("res:icon"))
		                            			{		                            				
		                            				IconInfo info = new IconInfo();
		                            				info.fileName = pageItem.getAttributes().getNamedItem("filename").getTextContent();
		                            				info.wid = Float.parseFloat(pageItem.getAttributes().getNamedItem("width").getTextContent());
		                            				info.hei = Float.parseFloat(pageItem.getAttributes().getNamedItem("height").getTextContent());
		                            				info.x = Float.parseFloat(pageItem.getAttributes().getNamedItem("x").getTextContent());
		                            				info.y = Float.parseFloat(pageItem.getAttributes().getNamedItem("y").getTextContent());
		                            				
		                            				arrIcon.add(info);
		                            			}
		                            		}
		                            		else if( (pageItem.getNodeType()==Node.ELEMENT_NODE ) && pageItem.getNodeName().equals("imageFrame") ){
		                            			FrameInfo info = new FrameInfo();
		                            			info.wid = Float.parseFloat(pageItem.getAttributes().getNamedItem("width").getTextContent());
		                            			info.hei = Float.parseFloat(pageItem.getAttributes().getNamedItem("height").getTextContent());
		                            			info.x = Float.parseFloat(pageItem.getAttributes().getNamedItem("x").getTextContent());
		                            			info.y = Float.parseFloat(pageItem.getAttributes().getNamedItem("y").getTextContent());
		                            			
		                            			NodeList subFrame = pageItem.getChildNodes();
		                            			// Each rect or ellipse child overwrites the type, so
		                            			// the last one wins; a frame with neither keeps an
		                            			// empty type.
		                            			for(int t=0; t<subFrame.getLength(); t++)
		                            			{
		                            				Node item = subFrame.item(t);
		                            				if( (item.getNodeType() == Node.ELEMENT_NODE) && (item.getNodeName().equals("rect") ))
		                            					info.setType("rect");
		                            				else if( (item.getNodeType() == Node.ELEMENT_NODE) && (item.getNodeName().equals("ellipse") ))
		                            					info.setType("ellipse");
		                            			}
		                            			arrFrame.add(info);
		                            		}
		                            	}
		                            } /// page end
		                        }                       	
		                    }                        
		                }
		            }
		        }
			 
		}catch(IOException e)
		{
			// Read and parse failures are only logged, so the object keeps whatever entries were
			// added before the failure and the constructor goes on.
			e.printStackTrace();			
		} catch (ParserConfigurationException e) {
			e.printStackTrace();
		} catch (SAXException e) {
			e.printStackTrace();
		}
		finally
		{
			try {
				// Closing in finally releases the stream whether parsing succeeded or threw.
				if(fis!=null) fis.close();
			} catch (IOException e) {
				e.printStackTrace();
			}		
		}
	
	}
	
	/**
	 * Joins the directory and name with no separator inserted, so the directory string must
	 * already end with one, as getIconPath also relies on.
	 */
	public static String getImgLocalPath(String fName)
	{
		return String.format("%s%s", GlobalConst.PHOTOBTN_DOWNLOAD_DIR, fName);
	}
	
	/**
	 * Inner, not static, classes, so each instance holds its enclosing object and serializing one
	 * also serializes that outer object with all its lists.
	 */
	public class BgInfo implements Serializable
	{
		private static final long serialVersionUID = 1L;
		
		public String fileName = "";
		private float wid = 0;
		private float hei = 0;
		private float x = 0;
		private float y = 0;
		
		public void setX(float x) { this.x = x; }
		public void setY(float y) { this.y = y; }
		
		public float getX() { return x; }
		public float getY() { return y; }
		public float getWidth() { return wid; }
		public float getHeight() { return hei; }
		public String getFileName() { return fileName; }
		/**
		 * Same directory that the constructor checks before downloading backgrounds.
		 */
		public String getBgPath() { return GlobalConst.XBANNER_DOWNLOAD_DIR + fileName; }		
		
	}
	/**
	 * The x and y setters let callers move a frame; size and type come only from parsing or
	 * setType.
	 */
	public class FrameInfo implements Serializable
	{
		private static final long serialVersionUID = 1L;
		
		private float wid = 0;
		private float hei = 0;
		private float x = 0;
		private float y = 0;
		private String type = "";
		
		public void setX(float x) { this.x = x; }
		public void setY(float y) { this.y = y; }
		
		public float getX() { return x; }
		public float getY() { return y; }
		public float getWidth() { return wid; }
		public float getHeight() { return hei; }
		public String getType() { return type; }
		
		public void setType(String type) { this.type=type; }
	}
	
	public class IconInfo implements Serializable
	{
		private static final long serialVersionUID = 1L;
		
		private String fileName = "";
		private float wid = 0;
		private float hei = 0;
		private float x = 0;
		private float y = 0;
		private String strUpdate = "";
		
		public void setX(float x) { this.x = x; }
		public void setY(float y) { this.y = y; }
		
		public float getX() { return x; }
		public float getY() { return y; }
		public float getWidth() { return wid; }
		public float getHeight() { return hei; }
		public String getFileName() { return fileName; }
		
		/**
		 * A null argument leaves the previous value in place.
		 */
		public void setUpdate(String str)
		{
			if(str != null)
				strUpdate = str;
		}
		public String getIconPath() { return GlobalConst.PHOTOBTN_DOWNLOAD_DIR + fileName; }
	}
}
