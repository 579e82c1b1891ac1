/*
 * Loads a layout XML from the server and parses it into a LayoutInfo: a version number, a size
 * value, and groups with their item children. The constructor fetches the XML over HTTP into the
 * instance and keeps only groups whose '^'-separated size attribute lists the current size. The
 * static getLayoutInfo methods read a local copy in GlobalConst.LOCAL_MAGNET_DIR, downloading it
 * first when forced or when it is missing. One of them filters groups by size and the other keeps
 * every group. The layout version is stored in and read from preferences under
 * "MagnetLayoutVersion". Parse and I/O failures are only printed, so every method returns whatever
 * it managed to fill in.
 */
package fenralix.app.magnet;

import android.content.Context;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

import fenralix.app.dicabook.DownloadFiles;
import fenralix.app.general.LayoutInfo;
import fenralix.app.utils.GlobalConst;
import fenralix.app.utils.Utils;

public class MagnetSubXmlServer
{
	/**
	 * Set by initDocument together with rootElement; both stay null if the HTTP stream could not
	 * be opened.
	 */
	Document mDocumentXML;
	
	/**
	 * Filled by initDocument during construction; if the fetch or parse fails it keeps its freshly
	 * constructed state.
	 */
	public LayoutInfo mLayoutInfo = new LayoutInfo();
	public DownloadFiles mDownloadFilesInfos = new DownloadFiles();
	/**
	 * Compared by exact string equality against each '^'-separated token of a group's size
	 * attribute in initDocument.
	 */
	String mCurSize = "";
	
    private String layoutxmlPath;
    private String backgroundxmlPath;
	Element rootElement;
	
    public MagnetSubXmlServer(Context context, String curSize)
    {
    	mCurSize = curSize;
    	
        // Both the path and mCurSize must be assigned before initDocument runs, because it reads
        // both fields.
        this.layoutxmlPath = Utils.getServer(context) + "/download/magnet_s1/layout.asp";
        initDocument();
    }
    
    public static void saveLayouotVersionInfo(Context context, String version)
    {    	
    	Utils.savePref(context, "MagnetLayoutVersion", version); 
    }
    
    /**
     * An empty stored value means nothing has been saved yet, and is reported as "0".
     */
    public static String getLayoutVersionInfo(Context context)
    {
    	String version = Utils.readPref(context, "MagnetLayoutVersion");
    	
    	if(version.equals(""))
    		return "0";
    	else
    		return version;
    }
    
    /**
     * Always downloads the XML again, overwriting the local copy, then returns the text of the
     * first direct "version" child of the root. It returns "0" if there is no such child or if
     * download, open or parse fails.
     */
    public static String getUpateLayoutVersionInfo(Context context)
    {
    	String xmlPath = Utils.getServer(context) + "/download/magnet_s1/layout.asp";
    	String localFile = GlobalConst.LOCAL_MAGNET_DIR + "layout.asp";
    	LayoutInfo mLayoutInfo = new LayoutInfo();
    	InputStream urlStream = null;
    	
    	try
    	{
    		File f = new File(localFile);
    		Utils.downloadFile(xmlPath, localFile);
    			
    		// 메모리에 파싱
    		urlStream = new FileInputStream(localFile);
    		
    		DocumentBuilderFactory builderFactory = DocumentBuilderFactory.newInstance();
    		DocumentBuilder docBuilder = builderFactory.newDocumentBuilder();
    		Document mDocumentXML = docBuilder.parse(urlStream);
    		Element rootElement = mDocumentXML.getDocumentElement();
    		
    		ArrayList<LayoutInfo.Group> groupList = new ArrayList<LayoutInfo.Group>();
    		
    		// parser layout version information
			NodeList listcolor;     	         	  	
		    listcolor = rootElement.getChildNodes();
		    for (int i = 0; i < listcolor.getLength(); i++) 
		    {
		        if ( ( listcolor.item(i).getNodeType() == Node.ELEMENT_NODE ) && listcolor.item(i).getNodeName().equals("version") ) 
		        {
		        	String version = listcolor.item(i).getTextContent();
		        	// The early return skips the shared close below, so the stream is closed here.
		        	urlStream.close();
		        	return version;
		        }
		    }        
    	}
    	catch (IOException ioEx)
    	{
    		ioEx.printStackTrace();
    	}
    	catch (ParserConfigurationException e) 
    	{
		    e.printStackTrace();
		} 
    	catch (SAXException e) 
    	{
		    e.printStackTrace();
		}
		
		// Reached after an exception or when no version element was found; closes the stream if it
		// was opened.
		if(null != urlStream )
		{
			try
			{
				urlStream.close();
			} 
			catch (IOException e) 
			{
				e.printStackTrace();
			}
		}
		
		return "0";
    }
    
    /**
     * Same parsing as the size-filtered overload, but every group element is kept regardless of
     * its size attribute.
     */
    public static LayoutInfo getLayoutInfo(Context context, Boolean forceUpdate)
    {
    	String xmlPath = Utils.getServer(context) + "/download/magnet_s1/layout.asp";
    	String localFile = GlobalConst.LOCAL_MAGNET_DIR + "layout.asp";
    	LayoutInfo mLayoutInfo = new LayoutInfo();
    	InputStream urlStream = null;
    	
    	try
    	{
    		File f = new File(localFile);
    		// The cached file is reused unless the caller forces an update or no copy exists yet.
    		if( forceUpdate || !f.exists() )
    			Utils.downloadFile(xmlPath, localFile);
    			
    		// 메모리에 파싱
    		urlStream = new FileInputStream(localFile);
    		
    		DocumentBuilderFactory builderFactory = DocumentBuilderFactory.newInstance();
    		DocumentBuilder docBuilder = builderFactory.newDocumentBuilder();
    		Document mDocumentXML = docBuilder.parse(urlStream);
    		Element rootElement = mDocumentXML.getDocumentElement();
    		
    		ArrayList<LayoutInfo.Group> groupList = new ArrayList<LayoutInfo.Group>();
    		
    		// parser layout version information
			NodeList listcolor;     	         	  	
		    listcolor = rootElement.getChildNodes();
		    for (int i = 0; i < listcolor.getLength(); i++) 
		    {
		        // Only element children are examined, so whitespace text nodes between tags are
		        // skipped.
		        if ( ( listcolor.item(i).getNodeType() == Node.ELEMENT_NODE ) && listcolor.item(i).getNodeName().equals("version") ) 
		        {
		        	// A non-numeric value throws NumberFormatException, caught below. Fields
		        	// parsed before it are kept, but group is never assigned because the loop is
		        	// abandoned.
		        	mLayoutInfo.version = Integer.parseInt(listcolor.item(i).getTextContent());
		        }
		    	else if ( ( listcolor.item(i).getNodeType() == Node.ELEMENT_NODE ) && listcolor.item(i).getNodeName().equals("size") )
		        {
		    		mLayoutInfo.size = Float.parseFloat(listcolor.item(i).getTextContent());
		        }
		        else if ( ( listcolor.item(i).getNodeType() == Node.ELEMENT_NODE ) && listcolor.item(i).getNodeName().equals("group") ) 
				{
			       	LayoutInfo.Group rowItem = new LayoutInfo.Group();
			       	
	    	       	Element el = (Element) listcolor.item(i);
						
	    	       	rowItem.name = el.getAttribute("name");
	    	       	// Only the exact value "on" turns display on; a missing attribute yields an
	    	       	// empty string and so false.
	    	       	if(el.getAttribute("display").equals("on"))
	    	       		rowItem.display = true;
	    	       	else
	    	       		rowItem.display = false;
						
		    	    rowItem.type = el.getAttribute("type");
		    	    rowItem.size = el.getAttribute("size");
	                	
				    // Only direct "item" children of the group are collected; deeper elements are
				    // ignored.
				    NodeList listsub = listcolor.item(i).getChildNodes();
			    	ArrayList<LayoutInfo.item> itemList = new ArrayList<LayoutInfo.item>();
	                	
				    for(int j=0; j < listsub.getLength(); j++)
	    		    {	    
    	    	   	    if ( ( listsub.item(j).getNodeType() == Node.ELEMENT_NODE ) && listsub.item(j).getNodeName().equals( "item" ) ) 
					    {
	        	   		    Element elsub = (Element) listsub.item(j);	
	    			    
	            		    LayoutInfo.item subItem = new LayoutInfo.item();
	            		    subItem.type = elsub.getAttribute("type");
	            		    subItem.xml = elsub.getAttribute("xml");
	            		    subItem.thumb = elsub.getAttribute("thumb");
		    			    	        	   	  	  	
	    		            itemList.add(subItem);
					    }
	    		    }//end for j
	    		    	        		   		    	        	  
	    		    rowItem.items = itemList;
	    		    groupList.add( rowItem );
	    	    }//end if i
    			    
		    }//end for i
		    
		    // Assigned only once every root child has been processed without an exception.
		    mLayoutInfo.group = groupList;
    	}
    	catch (IOException ioEx)
    	{
    		ioEx.printStackTrace();
    	}
    	catch (ParserConfigurationException e) 
    	{
		    e.printStackTrace();
		} 
    	catch (SAXException e) 
    	{
		    e.printStackTrace();
		} 
    	catch (NumberFormatException e) 
    	{
		    e.printStackTrace();
		}
		
		// Closes the stream on both success and caught-exception paths; it stays null if the file
		// could not be opened.
		if(null != urlStream )
		{
			try
			{
				urlStream.close();
			} 
			catch (IOException e) 
			{
				e.printStackTrace();
			}
		}
		
		return mLayoutInfo;
    }
    
    /**
     * Same as the two-argument overload, except that a group is added only when size appears among
     * its '^'-separated size tokens.
     */
    public static LayoutInfo getLayoutInfo(Context context, String size, Boolean forceUpdate)
    {
    	String xmlPath = Utils.getServer(context) + "/download/magnet_s1/layout.asp";
    	String localFile = GlobalConst.LOCAL_MAGNET_DIR + "layout.asp";
    	LayoutInfo mLayoutInfo = new LayoutInfo();
    	InputStream urlStream = null;
    	
    	try
    	{
    		File f = new File(localFile);
    		if( forceUpdate || !f.exists() )
    			Utils.downloadFile(xmlPath, localFile);
    			
    		// 메모리에 파싱
    		urlStream = new FileInputStream(localFile);
    		
    		DocumentBuilderFactory builderFactory = DocumentBuilderFactory.newInstance();
    		DocumentBuilder docBuilder = builderFactory.newDocumentBuilder();
    		Document mDocumentXML = docBuilder.parse(urlStream);
    		Element rootElement = mDocumentXML.getDocumentElement();
    		
    		ArrayList<LayoutInfo.Group> groupList = new ArrayList<LayoutInfo.Group>();
    		
    		// parser layout version information
			NodeList listcolor;     	         	  	
		    listcolor = rootElement.getChildNodes();
		    for (int i = 0; i < listcolor.getLength(); i++) 
		    {
		        if ( ( listcolor.item(i).getNodeType() == Node.ELEMENT_NODE ) && listcolor.item(i).getNodeName().equals("version") ) 
		        {
		        	mLayoutInfo.version = Integer.parseInt(listcolor.item(i).getTextContent());
		        }
		    	else if ( ( listcolor.item(i).getNodeType() == Node.ELEMENT_NODE ) && listcolor.item(i).getNodeName().equals("size") )
		        {
		    		mLayoutInfo.size = Float.parseFloat(listcolor.item(i).getTextContent());
		        }
		        else if ( ( listcolor.item(i).getNodeType() == Node.ELEMENT_NODE ) && listcolor.item(i).getNodeName().equals("group") ) 
				{
			       	LayoutInfo.Group rowItem = new LayoutInfo.Group();
			       	
	    	       	Element el = (Element) listcolor.item(i);
						
	    	       	rowItem.name = el.getAttribute("name");
	    	       	if(el.getAttribute("display").equals("on"))
	    	       		rowItem.display = true;
	    	       	else
	    	       		rowItem.display = false;
						
		    	    rowItem.type = el.getAttribute("type");
		    	    rowItem.size = el.getAttribute("size");
		    	    
		    	    // The split argument is a regex, so '^' must be escaped. For example, an
		    	    // attribute "s1^s2" splits into ["s1","s2"]: size "s2" keeps the group, while
		    	    // "s" drops it, since matching is exact.
		    	    if( Arrays.asList(rowItem.size.split("\\^")).contains(size) ) {
			                	
					    NodeList listsub = listcolor.item(i).getChildNodes();
				    	ArrayList<LayoutInfo.item> itemList = new ArrayList<LayoutInfo.item>();
			                	
					    for(int j=0; j < listsub.getLength(); j++)
		    		    {	    
	    	    	   	    if ( ( listsub.item(j).getNodeType() == Node.ELEMENT_NODE ) && listsub.item(j).getNodeName().equals( "item" ) ) 
						    {
		        	   		    Element elsub = (Element) listsub.item(j);	
		    			    
		            		    LayoutInfo.item subItem = new LayoutInfo.item();
		            		    subItem.type = elsub.getAttribute("type");
		            		    subItem.xml = elsub.getAttribute("xml");
		            		    subItem.thumb = elsub.getAttribute("thumb");
			    			    	        	   	  	  	
		    		            itemList.add(subItem);
						    }
		    		    }//end for j
		    		    	        		   		    	        	  
		    		    rowItem.items = itemList;
		    		    groupList.add( rowItem );
		    	    }
	    	    }//end if i
    			    
		    }//end for i
		    
		    mLayoutInfo.group = groupList;
    	}
    	catch (IOException ioEx)
    	{
    		ioEx.printStackTrace();
    	}
    	catch (ParserConfigurationException e) 
    	{
		    e.printStackTrace();
		} 
    	catch (SAXException e) 
    	{
		    e.printStackTrace();
		} 
    	catch (NumberFormatException e) 
    	{
		    e.printStackTrace();
		}
		
		if(null != urlStream )
		{
			try
			{
				urlStream.close();
			} 
			catch (IOException e) 
			{
				e.printStackTrace();
			}
		}
		
		return mLayoutInfo;
    }

    //make xml Document and take layout information
    public void initDocument()
    {
    	InputStream urlStream = null;
    	try
    	{
    		urlStream = Utils.OpenHttpConnection(this.layoutxmlPath);
    		
    		// A null stream means no connection, so nothing is parsed and mLayoutInfo is left
    		// unchanged.
    		if(null != urlStream )
    		{  
    			// 메모리에 파싱
	    		DocumentBuilderFactory builderFactory = DocumentBuilderFactory.newInstance();
	    		DocumentBuilder docBuilder = builderFactory.newDocumentBuilder();
	    		mDocumentXML = docBuilder.parse(urlStream);
	    		rootElement = mDocumentXML.getDocumentElement();
	    		
	    		ArrayList<LayoutInfo.Group> groupList = new ArrayList<LayoutInfo.Group>();
	    		
	    		// parser layout version information
    			NodeList listcolor;     	         	  	
    		    listcolor = rootElement.getChildNodes();
    		    for (int i = 0; i < listcolor.getLength(); i++) 
    		    {
    		        if ( ( listcolor.item(i).getNodeType() == Node.ELEMENT_NODE ) && listcolor.item(i).getNodeName().equals("version") ) 
    		        {
    			       mLayoutInfo.version = Integer.parseInt(listcolor.item(i).getTextContent());
    		        }
    		    	else if ( ( listcolor.item(i).getNodeType() == Node.ELEMENT_NODE ) && listcolor.item(i).getNodeName().equals("size") )
    		        {
    			       mLayoutInfo.size = Float.parseFloat(listcolor.item(i).getTextContent());
    		        }
    		        else if ( ( listcolor.item(i).getNodeType() == Node.ELEMENT_NODE ) && listcolor.item(i).getNodeName().equals("group") ) 
    				{
    		    	   LayoutInfo.Group rowItem = new LayoutInfo.Group();
    		    	   
	    	           Element el = (Element) listcolor.item(i);
	    	           				
	    	           rowItem.name = el.getAttribute("name");
	    	           if(el.getAttribute("display").equals("on"))
	    	        	   rowItem.display = true;
	    	           else
	    	        	   rowItem.display = false;
    						    				    	           
    				   rowItem.type = el.getAttribute("type");
    				   rowItem.size = el.getAttribute("size");
    				   
    				   // sizes are separated by '^'
    				   String[] parseSize = rowItem.size.split("\\^");
    				   Boolean isIn = false;
    				   // Does the same as the contains check in the static overload; the loop does
    				   // not stop at the first match, which leaves the result unchanged.
    				   for( String size : parseSize ) {
    					   if( size.equals(mCurSize) ) {
    						   isIn = true;
    					   }
    				   }
    				   
    				   if( isIn ) {
    		                	
    					   NodeList listsub = listcolor.item(i).getChildNodes();
    				    	ArrayList<LayoutInfo.item> itemList = new ArrayList<LayoutInfo.item>();
    		                	
    					   for(int j=0; j < listsub.getLength(); j++)
    						   {	    
    	        	   	        	if ( ( listsub.item(j).getNodeType() == Node.ELEMENT_NODE ) && listsub.item(j).getNodeName().equals( "item" ) ) 
    							    {
    			        	   				Element elsub = (Element) listsub.item(j);	
    			    			    
    			        	   				LayoutInfo.item subItem = new LayoutInfo.item();
    			        	   				subItem.type = elsub.getAttribute("type");
    			        	   				subItem.xml = elsub.getAttribute("xml");
    			        	   				subItem.thumb = elsub.getAttribute("thumb");
    			    			    	        	   	  	  	
    						            	itemList.add(subItem);
    							    }
    						   }//end for j
    						   	        		   		    	        	  
    						   rowItem.items = itemList;
    						   groupList.add( rowItem );
    				   }
    	           }//end if i
    			    
    		    }//end for i
    		    
    		    // Replaces the group list only after the whole loop has finished; an exception
    		    // leaves the previous list in place.
    		    mLayoutInfo.group = groupList;
	    	}
    		            
    	}
    	catch (IOException ioEx)
    	{
    		ioEx.printStackTrace();
    	}
    	catch (ParserConfigurationException e) 
    	{
		    e.printStackTrace();
		} 
    	catch (SAXException e) 
    	{
		    e.printStackTrace();
		} 
    	catch (NumberFormatException e) 
    	{
		    e.printStackTrace();
		}
		
		if(null != urlStream )
		{
			try
			{
				urlStream.close();
			} 
			catch (IOException e) 
			{
				e.printStackTrace();
			}
		}
    }
}
