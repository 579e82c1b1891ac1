/*
 * Loads a photo pack page layout from an XML file into page size, three lists of placed items, and
 * one set of mask and border settings. The constructor creates the lists and then parses the file
 * once. After that, the object only serves its getters and public fields. Parsing walks root, then
 * book, then page elements. Each page's image children become background or icon entries, and its
 * imageFrame children become frame entries. A rect or ellipse inside a frame sets the mask type
 * and border stroke, which are stored once per object, not per frame.
 */
package fenralix.app.data;

import android.graphics.Color;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.Serializable;
import java.util.ArrayList;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

import fenralix.app.utils.GlobalConst;

public class PhotoPackPhotoInfo implements Serializable
{
	private static final long serialVersionUID = 1L;
		
	/**
	 * Page size from the width and height attributes of a page element. Each page overwrites it,
	 * so with several pages the last one wins, and both stay 0 if no page is found.
	 */
	private float wid = 0.0f, hei = 0.0f;
    private ArrayList<BgInfo> arrBg = null;
    private ArrayList<FrameInfo> arrFrame = null;
    private ArrayList<IconInfo> arrIcon = null;
    
	/**
	 * Border state parsed from the stroke part of a frame's shape style. All frames share these
	 * fields, so the last rect or ellipse read sets them.
	 */
	public boolean mHasBorder = false;
    /**
     * Packed colour from Color.rgb when a stroke colour is given, or -1 when there is no border.
     */
    public int m_nBorderColorIdx = -1;
    public float m_fBorderWidth = 0.0f;
    // {0, 1} - {rect, ellipse}
    public int maskType = 0;
    
    
    /**
     * The lists are created before parsing because the parser appends to them. A missing attribute
     * or a non-numeric size throws an unchecked exception, which is not among the caught types and
     * escapes this constructor.
     */
    public PhotoPackPhotoInfo(String strFullPathName)
    {
	    arrBg = new ArrayList<BgInfo>();
	    arrFrame = new ArrayList<FrameInfo>();
	    arrIcon = new ArrayList<IconInfo>();
	    setDetailInfo(strFullPathName);
    }
    
    public float getWidth()
    {
    	return wid;
    }
    
    public float getHeight()
    {
    	return hei;
    }
    
    /**
     * Returns the list field itself, not a copy, so a caller's changes alter this object's
     * contents.
     */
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
     * Parse errors, I/O errors and parser setup errors are printed and swallowed. Items added
     * before the failure stay in the lists. Entries from every book and page element are appended
     * to the same three lists.
     */
    private void setDetailInfo(String strFullPathName)
    {
        DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
        DocumentBuilder db = null;
        Document document = null;
        FileInputStream inputStream = null;
        try 
		{
            inputStream = new FileInputStream(strFullPathName);
            
            db = dbf.newDocumentBuilder();
            // The whole file is read into a DOM tree before any field is set.
            document = db.parse(inputStream);
            // 获取节点
            Element root = document.getDocumentElement();
            
            // book
            NodeList bookNodeList = root.getChildNodes();
            // Only element children named book are searched, so text and comment nodes between
            // tags are skipped.
            for (int a = 0; a < bookNodeList.getLength(); a++)
            {
            	if (bookNodeList.item(a).getNodeType() != Node.ELEMENT_NODE) 
            	{
                	continue;
            	}
            	if(bookNodeList.item(a).getNodeName().equals("book")) 
            	{
            		// page
            		NodeList pageNodeList = bookNodeList.item(a).getChildNodes();
                    for (int b = 0; b < pageNodeList.getLength(); b++) 
                    {
                    	if (pageNodeList.item(b).getNodeType() != Node.ELEMENT_NODE) 
                    	{
                        	continue;
                    	}
                    	if(pageNodeList.item(b).getNodeName().equals("page")) 
                    	{
                    		// getNamedItem returns null for a missing attribute, so a page without
                    		// width or height fails here with a NullPointerException.
                    		wid = Float.parseFloat(pageNodeList.item(b).getAttributes().getNamedItem("width").getTextContent());
                    		hei = Float.parseFloat(pageNodeList.item(b).getAttributes().getNamedItem("height").getTextContent());
                    		
                    		// params
                    		NodeList paramsNodeList = pageNodeList.item(b).getChildNodes();
                            // Children that are neither image nor imageFrame elements, and images
                            // whose src is not one of the two known values, are ignored.
                            for (int c = 0; c < paramsNodeList.getLength(); c++) 
                            {
                            	Node subNode = paramsNodeList.item(c);
                            	short nNodeType = subNode.getNodeType();
                            	if (nNodeType == Node.ELEMENT_NODE && subNode.getNodeName().equals("image"))
                            	{
                            		NamedNodeMap mp = subNode.getAttributes(); 
                                	Node rt = mp.getNamedItem("src");
                                	// The src value picks the list: res:background goes to the
                                	// backgrounds and res:icon to the icons. The outer class can
                                	// assign the inner classes' private fields directly.
                                	if (rt.getTextContent().equals("res:background"))
                                	{
                                		BgInfo bgInfo = new BgInfo();
                                		Node nd = subNode.getAttributes().getNamedItem("filename");
                                    	bgInfo.fileName = nd.getTextContent();
                                    	nd = subNode.getAttributes().getNamedItem("width");
                                    	bgInfo.wid = Float.parseFloat(nd.getTextContent());
                                    	nd = subNode.getAttributes().getNamedItem("height");
                                    	bgInfo.hei = Float.parseFloat(nd.getTextContent());
                                    	nd = subNode.getAttributes().getNamedItem("x");
                                    	bgInfo.x = Float.parseFloat(nd.getTextContent());
                                    	nd = subNode.getAttributes().getNamedItem("y");
                                    	bgInfo.y = Float.parseFloat(nd.getTextContent());
                                    	arrBg.add(bgInfo);
                                	}
                                	else if (rt.getTextContent().equals("res:icon")) 
                                	{
                                		// Icon info 
                                		IconInfo iconInfo = new IconInfo();
                                		Node nd = subNode.getAttributes().getNamedItem("filename");
                                		iconInfo.fileName = nd.getTextContent();
                                    	nd = subNode.getAttributes().getNamedItem("width");
                                    	iconInfo.wid = Float.parseFloat(nd.getTextContent());
                                    	nd = subNode.getAttributes().getNamedItem("height");
                                    	iconInfo.hei = Float.parseFloat(nd.getTextContent());
                                    	nd = subNode.getAttributes().getNamedItem("x");
                                    	iconInfo.x = Float.parseFloat(nd.getTextContent());
                                    	nd = subNode.getAttributes().getNamedItem("y");
                                    	iconInfo.y = Float.parseFloat(nd.getTextContent());
                                		arrIcon.add(iconInfo);
                                	}
                            		
                            	}
                            	else if (subNode.getNodeType() == Node.ELEMENT_NODE && subNode.getNodeName().equals("imageFrame"))
                            	{
                            		// Frames carry no filename, only size and position. The frame
                            		// is added after its shape children are read.
                            		FrameInfo frameInfo = new FrameInfo();
                            		Node nd = subNode.getAttributes().getNamedItem("width");
                                	frameInfo.wid = Float.parseFloat(nd.getTextContent());
                                	nd = subNode.getAttributes().getNamedItem("height");
                                	frameInfo.hei = Float.parseFloat(nd.getTextContent());
                                	nd = subNode.getAttributes().getNamedItem("x");
                                	frameInfo.x = Float.parseFloat(nd.getTextContent());
                                	nd = subNode.getAttributes().getNamedItem("y");
                                	frameInfo.y = Float.parseFloat(nd.getTextContent());
                                	
                            		NodeList paramList = subNode.getChildNodes();
                            		for (int a1 = 0; a1 < paramList.getLength(); a1++)
    		                    	{
                            			Node node1 = subNode.getChildNodes().item(a1);
	    		                    	// When a frame holds several shapes, each one overwrites
	    		                    	// maskType and the border fields, so the last shape read
	    		                    	// decides them.
	    		                    	if (node1.getNodeType() == Node.ELEMENT_NODE &&
	    		                    		node1.getNodeName().equals("ellipse")) 
	    		                    	{
	    		                    		// Sets 1 for an ellipse mask; the rect branch below
	    		                    		// sets 0.
	    		                    		this.maskType = 1;
	    		                    		Node ndTmp = node1.getAttributes().getNamedItem("style");
	    		                    		String styleTmp = ndTmp.getTextContent();
	    		                    		// stroke 与 stroke-width 均有可能存在
	    		                    		String[] arrStr = styleTmp.split("\\;");
	    		                    		// Style is split on semicolons, then each piece on its
	    		                    		// colon. For example,
	    		                    		// "stroke:rgb(10,20,30);stroke-width:2" gives a border
	    		                    		// in colour rgb(10,20,30) with width 2.
	    		                    		for (String sepStr : arrStr) 
	    		                    		{
	    		                    			String[] strPair = sepStr.split("\\:");
	    		                    			// Keys are matched exactly, so a piece such as "
	    		                    			// stroke" with a leading space matches neither key
	    		                    			// and is skipped.
	    		                    			if (strPair[0].equals("stroke"))
	    		                    			{
	    		                    				// 以rgb()形式 或 None
	    		                    				if (strPair.length > 1 && 
	    		                    					!strPair[1].equals("none") && !strPair[1].equals(""))
	    		                    				{
	    		                    					this.mHasBorder = true;
	    		                    					// Drops the four-character "rgb(" prefix and the
	    		                    					// closing parenthesis. For example, "rgb(255,0,0)"
	    		                    					// becomes "255,0,0", which is then split into three
	    		                    					// channel numbers.
	    		                    					String strTmp = strPair[1].substring(4, strPair[1].length() - 1);
	    		                    					String[] arrDigit = strTmp.split("\\,");
	    		                    					this.m_nBorderColorIdx = Color.rgb(
	    		                    						Integer.valueOf(arrDigit[0]), 
	    		                    						Integer.valueOf(arrDigit[1]), 
	    		                    						Integer.valueOf(arrDigit[2]));
	    		                    				}
	    		                    				else
	    		                    				{
	    		                    					// A stroke of none or an empty value clears the
	    		                    					// border, including any width read earlier in the
	    		                    					// same style. So "stroke-width:3;stroke:none" ends
	    		                    					// with width 0.
	    		                    					this.mHasBorder = false;
	    		                    					this.m_nBorderColorIdx = -1;
	    		                    					this.m_fBorderWidth = 0.0f;
	    		                    				}
	    		                    			}
	    		                    			else if (strPair[0].equals("stroke-width"))
	    		                    			{
	    		                    				// A stroke-width with no value after the colon has
	    		                    				// no second element, and this indexing throws.
	    		                    				this.m_fBorderWidth = Float.valueOf(strPair[1]);
	    		                    			}
	    		                    		}
	    		                    	}
	    		                    	else if (node1.getNodeType() == Node.ELEMENT_NODE &&
	    		                    		node1.getNodeName().equals("rect")) 
	    		                    	{
	    		                    		// Rect mask: parsed exactly like the ellipse branch
	    		                    		// above, but it sets maskType 0.
	    		                    		this.maskType = 0;
	    		                    		Node ndTmp = node1.getAttributes().getNamedItem("style");
	    		                    		String styleTmp = ndTmp.getTextContent();
	    		                    		// stroke 与 stroke-width 均有可能存在
	    		                    		String[] arrStr = styleTmp.split("\\;");
	    		                    		for (String sepStr : arrStr) 
	    		                    		{
	    		                    			String[] strPair = sepStr.split("\\:");
	    		                    			if (strPair[0].equals("stroke"))
	    		                    			{
	    		                    				// 以rgb()形式 或 None
	    		                    				if (strPair.length > 1 && 
	    		                    					!strPair[1].equals("none") && !strPair[1].equals(""))
	    		                    				{
	    		                    					this.mHasBorder = true;
	    		                    					String strTmp = strPair[1].substring(4, strPair[1].length() - 1);
	    		                    					String[] arrDigit = strTmp.split("\\,");
	    		                    					this.m_nBorderColorIdx = Color.rgb(
	    		                    						Integer.valueOf(arrDigit[0]), 
	    		                    						Integer.valueOf(arrDigit[1]), 
	    		                    						Integer.valueOf(arrDigit[2]));
	    		                    				}
	    		                    				else
	    		                    				{
	    		                    					this.mHasBorder = false;
	    		                    					this.m_nBorderColorIdx = -1;
	    		                    					this.m_fBorderWidth = 0.0f;
	    		                    				}
	    		                    			}
	    		                    			else if (strPair[0].equals("stroke-width"))
	    		                    			{
	    		                    				this.m_fBorderWidth = Float.valueOf(strPair[1]);
	    		                    			}
	    		                    		}
                            			}
                            		}
                            		// The frame is appended even when it has no shape child. In
                            		// that case the mask and border fields keep whatever values an
                            		// earlier frame left.
                            		arrFrame.add(frameInfo);
                            	}
                        	}
                        }
                    }
            	}
            }
		} 
        catch (IOException e) 
		{
			e.printStackTrace();
		} 
		catch (ParserConfigurationException e) 
		{
			e.printStackTrace();
		} 
		catch (SAXException e) 
		{
			e.printStackTrace();
		} 
        finally
        {
        	// Runs after the exception handlers, so the stream is closed whether parsing
        	// succeeded or failed with any exception.
        	if (inputStream != null) 
        	{
        		try 
        		{
        			inputStream.close();
        		}
        		catch (IOException e) 
        		{
					e.printStackTrace();
				}
        	}
        }
    }
    
    /**
     * A non-static inner class, so each instance holds a reference to its enclosing
     * PhotoPackPhotoInfo. Serializing a frame on its own therefore also serializes the whole
     * layout object.
     */
    public class FrameInfo implements Serializable
    {
		private static final long serialVersionUID = 1L;
    	private float wid = 0.0f, hei = 0.0f, x = 0.0f, y = 0.0f;
    	public void setX(float a) 
    	{
    		x = a;
    	}
    	public void setY(float b) 
    	{
    		y = b;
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
     * An icon placed on the page. The setters change only the position; size and file name come
     * from parsing.
     */
    public class IconInfo implements Serializable
    {
    	private static final long serialVersionUID = 1L;
    	private String fileName = "";
    	private float wid = 0.0f, hei = 0.0f, x = 0.0f, y = 0.0f;
    	// update flag（是否有更新）
    	private String strUpdate = "";
    	
        public void setX(float a)
        {
        	x = a;
        }
        public void setY(float b)
        {
        	y = b;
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
         * A null flag is ignored and the previous value is kept.
         */
        public void setUpdate(String flag)
        {
        	if (flag != null)
        	{
        		this.strUpdate = flag;
        	}
        }
        
        /**
         * Joins the download directory constant and the file name as they are, with no separator
         * added, so the constant must end where the file name can follow.
         */
        public String getIconPath()
        {
        	return GlobalConst.PHOTOPACK_DOWNLOAD_DIR + fileName;
        }
	}
    
    /**
     * A background image placed on the page. Its fileName field is public, unlike the icon's, so
     * callers can change it directly.
     */
    public class BgInfo implements Serializable
    {
    	private static final long serialVersionUID = 1L;
    	public String fileName = "";
    	private float wid = 0.0f, hei = 0.0f, x = 0.0f, y = 0.0f;
    	
        public void setX(float a) 
        {
        	x = a;
        }
        public void setY(float b) 
        {
        	y = b;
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
         * Built the same way as the icon path: the download directory constant followed by the
         * file name, with nothing added between them.
         */
        public String getBgPath() 
        {
        	return GlobalConst.PHOTOPACK_DOWNLOAD_DIR + fileName;
        }
    }
}
