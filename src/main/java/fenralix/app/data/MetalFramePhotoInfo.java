/*
 * Parses a metal frame layout XML file during construction and exposes its page size plus the
 * background, icon and frame boxes it contains. setDetailInfo walks the root, then book elements,
 * then page elements, then each page's children. An image with src res:background becomes a
 * BgInfo, and one with res:icon becomes an IconInfo; any other src is ignored. An imageFrame
 * becomes a FrameInfo. The three lists collect entries across all pages, while width and height
 * keep the last page's values.
 */
package fenralix.app.data;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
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

import fenralix.app.utils.GlobalConst;

public class MetalFramePhotoInfo implements Serializable{

	private static final long serialVersionUID = 1L;
	
	/**
	 * Stay 0 when the file has no page element or fails to parse before one is reached.
	 */
	private float wid, hei;
	private ArrayList<BgInfo> arrBg;
	private ArrayList<FrameInfo> arrFrame;
	private ArrayList<IconInfo> arrIcon;
	
	/**
	 * The getters below return the live lists, not copies, so callers that modify them change this
	 * object.
	 */
	public MetalFramePhotoInfo(String xmlPath)
	{
		wid = 0;
		hei = 0;
		
		arrBg = new ArrayList<BgInfo>();
		arrFrame = new ArrayList<FrameInfo>();
		arrIcon =  new ArrayList<IconInfo>();
		
		setDetailInfo(xmlPath);
	}
	
	public float getWidth()
	{
		return wid;
	}
	public float getHeight()
	{
		return hei;
	}
	
	public ArrayList<BgInfo> getBgArray()
	{
		return arrBg;
	}
	public ArrayList<FrameInfo> getFrameArray()
	{
		return arrFrame;
	}
	
	public ArrayList<IconInfo> getIconArray()
	{
		return arrIcon;		
	}
	
	/**
	 * IO and XML errors are only printed, leaving whatever was parsed before the error.
	 */
	private void setDetailInfo(String xmlPath)
	{	
		InputStream is = null;
		
		try {
			is = new FileInputStream(xmlPath);			
			
			DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
			DocumentBuilder builder = factory.newDocumentBuilder();
			
			Document doc = builder.parse(is);
			Element rootElement = doc.getDocumentElement();
			
			NodeList nodeList = rootElement.getChildNodes();
			
			for(int i = 0; i < nodeList.getLength(); i++) {
				
	    		Node book = nodeList.item(i);
	    		
	    		if(book.getNodeType() == Element.ELEMENT_NODE && book.getNodeName().equals("book"))
	    		{
	    			NodeList pages = nodeList.item(i).getChildNodes();
	    			
	    			for(int j = 0; j < pages.getLength(); j++)
	    			{
	    				Node page = pages.item(j);	    				
	    				
	    				if(page.getNodeType() == Element.ELEMENT_NODE && page.getNodeName().equals("page"))
	    				{
	    					// A missing attribute makes getNamedItem return null, so the chained
	    					// getTextContent throws NullPointerException. A non-numeric value
	    					// makes parseFloat throw NumberFormatException. Neither is caught
	    					// here, so either one propagates out of the constructor.
	    					wid = Float.parseFloat(pages.item(j).getAttributes().getNamedItem("width").getTextContent());
	    					hei = Float.parseFloat(pages.item(j).getAttributes().getNamedItem("height").getTextContent());
	    					
	    					NodeList children = pages.item(j).getChildNodes();
	    					
	    					for(int k = 0; k < children.getLength(); k++)
	    					{
	    						Node child = children.item(k);
	    						
		    					if(child.getNodeType() == Element.ELEMENT_NODE && child.getNodeName().equals("image"))
		    					
		    					{
		    						// Both checks compare exact strings, so a src like
		    						// "res:Background" or one with extra spaces matches neither
		    						// branch and is skipped.
		    						if(child.getAttributes().getNamedItem("src").getTextContent().equals("res:background"))
		    						{
		    							// The code assigns the private wid, hei, x and y fields of
		    							// these inner classes directly, which Java permits because
		    							// the classes are nested in this one.
		    							BgInfo bg = new BgInfo();
		    							
		    							bg.fileName = child.getAttributes().getNamedItem("filename").getTextContent();
		    							bg.wid = Float.parseFloat(child.getAttributes().getNamedItem("width").getTextContent());
		    							bg.hei = Float.parseFloat(child.getAttributes().getNamedItem("height").getTextContent());
		    							bg.x = Float.parseFloat(child.getAttributes().getNamedItem("x").getTextContent());
		    							bg.y = Float.parseFloat(child.getAttributes().getNamedItem("y").getTextContent());
		    							
		    							arrBg.add(bg);
		    						}
		    						else if(child.getAttributes().getNamedItem("src").getTextContent().equals("res:icon"))
		    						{
		    							IconInfo icon = new IconInfo();
		    							
		    							icon.fileName = child.getAttributes().getNamedItem("filename").getTextContent();
		    							icon.wid = Float.parseFloat(child.getAttributes().getNamedItem("width").getTextContent());
		    							icon.hei = Float.parseFloat(child.getAttributes().getNamedItem("height").getTextContent());
		    							icon.x = Float.parseFloat(child.getAttributes().getNamedItem("x").getTextContent());
		    							icon.y = Float.parseFloat(child.getAttributes().getNamedItem("y").getTextContent());
		    							
		    							arrIcon.add(icon);
		    						}
		    					} 		
		    					else if(child.getNodeType() == Element.ELEMENT_NODE && child.getNodeName().equals("imageFrame"))			    				
		    					{
		    						// This is the inner FrameInfo declared below, not the
		    						// package-level one, and it carries no file name.
		    						FrameInfo frame = new FrameInfo();
		    						
		    						frame.wid = Float.parseFloat(child.getAttributes().getNamedItem("width").getTextContent());
		    						frame.hei = Float.parseFloat(child.getAttributes().getNamedItem("height").getTextContent());
		    						frame.x = Float.parseFloat(child.getAttributes().getNamedItem("x").getTextContent());
		    						frame.y = Float.parseFloat(child.getAttributes().getNamedItem("y").getTextContent());
		    						
		    						arrFrame.add(frame);
		    					}	    						
		    				}
		    			}
		    		}
		    	}	    	 
			}
	    	
	    } catch (IOException e) {
	    	e.printStackTrace();
		} catch (ParserConfigurationException e) {
			e.printStackTrace();
		} catch (SAXException e) {
			e.printStackTrace();
		}
		finally
		{
			// Closes the file stream on every path, including after a parse failure.
			if(is != null)
			{
				try {
					is.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
			
		}
	}
	
	/**
	 * BgInfo is a non-static inner class, so each instance holds a reference to its
	 * MetalFramePhotoInfo. Serializing one therefore also serializes the enclosing object with all
	 * its lists.
	 */
	public class BgInfo implements Serializable{
		private static final long serialVersionUID = 1L;
		
		public String fileName;
		
		private float wid, hei;
		private float x, y;
		
		public BgInfo()
		{
			fileName = "";
			wid = 0.0f;
			hei = 0.0f;
			x = 0.0f;
			y = 0.0f;
		}
	
		/**
		 * Only position has setters; size stays as parsing set it.
		 */
		public void setX(float value)
		{
			x = value;
		}
		public void setY(float value)
		{
			y = value;
		}
		public float getX()
		{
			return x;
		}
		public float getY()
		{
			return y;
		}
		
		
		public float getWidth()
		{
			return wid;
		}
		public float getHeight()
		{
			return hei;			
		}
		public String getFileName()
		{
			return fileName;
		}
		
		/**
		 * Joins METALFRAME_DOWNLOAD_DIR and the file name with no separator added; a file name
		 * "a.png" gives METALFRAME_DOWNLOAD_DIR + "a.png".
		 */
		public String getBgPath()
		{
			String strPath = GlobalConst.METALFRAME_DOWNLOAD_DIR + fileName;
			
			return strPath;
		}
	}
	
	/**
	 * This inner FrameInfo shadows fenralix.app.data.FrameInfo inside this class; arrFrame holds
	 * this one.
	 */
	public class FrameInfo implements Serializable{
		private static final long serialVersionUID = 1L;		
		
		
		private float wid, hei;
		private float x, y;

		public FrameInfo()
		{			
			wid = 0.0f;
			hei = 0.0f;
			x = 0.0f;
			y = 0.0f;
		}
		
		public void setX(float value)
		{
			x = value;
		}
		public void setY(float value)
		{
			y = value;
		}
		public float getX()
		{
			return x;
		}
		public float getY()
		{
			return y;
		}
		
		public float getWidth()
		{
			return wid;
		}
		public float getHeight()
		{
			return hei;			
		}
	}
	
	/**
	 * Unlike in BgInfo, fileName here is private, so callers read it only through getFileName.
	 */
	public class IconInfo implements Serializable{
		private static final long serialVersionUID = 1L;

		private String fileName;
		
		private float wid, hei;
		private float x, y;
		
		private String strUpdate;

		public IconInfo()
		{
			fileName = "";
			wid = 0.0f;
			hei = 0.0f;
			x = 0.0f;
			y = 0.0f;
			strUpdate = "";
		}
		
		public void setX(float value)
		{
			x = value;
		}
		public void setY(float value)
		{
			y = value;
		}
		public float getX()
		{
			return x;
		}
		public float getY()
		{
			return y;
		}
		
		public float getWidth()
		{
			return wid;
		}
		public float getHeight()
		{
			return hei;			
		}
		public String getFileName()
		{
			return fileName;
		}
		
		/**
		 * Ignores null, so strUpdate always holds a string.
		 */
		public void setUpdate(String strValue)
		{
			if(strValue != null)
				strUpdate = strValue;
		}
		/**
		 * Builds the path the same way as getBgPath, so icons and backgrounds share
		 * METALFRAME_DOWNLOAD_DIR.
		 */
		public String getIconPath()
		{
			String strPath = GlobalConst.METALFRAME_DOWNLOAD_DIR + fileName;
			
			return strPath;
		}
	}
	
}
