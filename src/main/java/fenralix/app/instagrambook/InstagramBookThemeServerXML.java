/*
 * Reads the Instagram book theme list and page configurations from XML files on the server,
 * parsing each with DOM. The constructor derives the cover's type and size strings and loads the
 * theme list at once, so construction does a blocking network read on the calling thread. The
 * other methods each fetch config_season1.xml again and overwrite the shared document and root
 * fields. They look up skin sets by cover or by id, and cover width deflections. IOException,
 * parser configuration and SAX errors are printed and give empty or default results.
 */
package fenralix.app.instagrambook;

import android.content.Context;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

import fenralix.app.photopack.skin;
import fenralix.app.utils.GlobalFunction;
import fenralix.app.utils.Utils;

public class InstagramBookThemeServerXML {

	/**
	 * Every theme element under the root, in document order.
	 */
	public ArrayList<InstagramBookThemeInfo> mAllServerThemeInfos 	= new ArrayList<InstagramBookThemeInfo>();
	/**
	 * Only the themes whose type element equals this cover's size string; a subset of
	 * mAllServerThemeInfos.
	 */
	public ArrayList<InstagramBookThemeInfo> mServerThemeInfos 	= new ArrayList<InstagramBookThemeInfo>();	

	/**
	 * Last parsed document, replaced by every method that fetches XML.
	 */
	Document			mDocumentXML;
	Element				rootElement;
	
	public Node mNodeImage 											= null;
	/**
	 * Cover type and size strings set by the constructor; the config lookup joins them as
	 * size^type to match skin set ids.
	 */
	String				type						= "";
	String                 size						= "";
	
	
	public InstagramBookThemeServerXML(Context mContext, int cover)
	{
		super();
		
		type			= GlobalFunction.getInstagramBookCoverTypeString(cover);
		size			= GlobalFunction.getInstagramBookCoverSizeString(cover);
		
		initDocument(mContext);
	}
	
	/**
	 * Fills both theme lists; calling it again appends, since neither list is cleared. A null
	 * stream leaves them unchanged.
	 */
	public void initDocument(Context mContext)
	{
		String strData = Utils.getServer(mContext) + "/download/snsbook/instagram/instagram_season1.xml";
		InputStream conn = null;
		try 
		{
			conn = Utils.OpenHttpConnection(strData);
			if(conn != null)
			{
				mDocumentXML = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(conn);
				
				rootElement = mDocumentXML.getDocumentElement();
				NodeList nodeList = rootElement.getChildNodes();
				for (int i = 0; i < nodeList.getLength(); i++) 
				{
					// Only direct theme children of the root count; the element check skips
					// whitespace text nodes.
					if (nodeList.item(i).getNodeType() == Node.ELEMENT_NODE && nodeList.item(i).getNodeName().equals("theme"))
					{
						InstagramBookThemeInfo stickerItem = new InstagramBookThemeInfo();
						
						NodeList childnodeList = nodeList.item(i).getChildNodes();
						for (int j = 0; j < childnodeList.getLength(); j++) 
						{
							Node node = childnodeList.item(j);
					  		
							// Child elements fill fields by name. Missing ones keep the
							// constructor defaults, and a repeated one overwrites the earlier
							// value. A non-numeric id, size, version or hot throws
							// NumberFormatException, which none of the catch blocks here handles.
							if (node.getNodeType() == Node.ELEMENT_NODE && node.getNodeName().equals("id")) 
								stickerItem.id = Integer.parseInt(node.getTextContent());
							else if (node.getNodeType() == Node.ELEMENT_NODE && node.getNodeName().equals("name")) 
								stickerItem.name = node.getTextContent();
							else if (node.getNodeType() == Node.ELEMENT_NODE && node.getNodeName().equals("path")) 
								stickerItem.path = node.getTextContent();
							else if (node.getNodeType() == Node.ELEMENT_NODE && node.getNodeName().equals("type")) 
								stickerItem.type = node.getTextContent();
							else if (node.getNodeType() == Node.ELEMENT_NODE && node.getNodeName().equals("size")) 
								stickerItem.size = Float.parseFloat(node.getTextContent());
							else if (node.getNodeType() == Node.ELEMENT_NODE && node.getNodeName().equals("version")) 
								stickerItem.version = Integer.parseInt(node.getTextContent());
							else if (node.getNodeType() == Node.ELEMENT_NODE && node.getNodeName().equals("hot")) 
								stickerItem.hot = Integer.parseInt(node.getTextContent());
			
							else if (node.getNodeType() == Node.ELEMENT_NODE && node.getNodeName().equals("desc")) 
								stickerItem.description = node.getTextContent();
						}
						
						mAllServerThemeInfos.add(stickerItem);
						
						if(stickerItem.type.equals(size))
						{
							mServerThemeInfos.add(stickerItem);
						}
					}
				}
			}
		}
		catch (IOException e) {
			e.printStackTrace();
		}
		catch (ParserConfigurationException e) {
			e.printStackTrace();
		} catch (SAXException e) {
			e.printStackTrace();
		}
		
		// The stream is closed after the catch blocks, so it is released on success and after a
		// caught failure alike.
		if(conn != null)
		{
			try {
				conn.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Returns every skin set whose id contains size^type anywhere, so ids with other text around
	 * that key also match. The list is empty, never null, when nothing matches or the fetch fails.
	 */
	public ArrayList<InstagramConfigXMLInfo> getInstagramConfigXMLListByCover(String coverInfo, Context mContext)
	{
		ArrayList<InstagramConfigXMLInfo> instagramConfig = new ArrayList<InstagramConfigXMLInfo>();
		
		String strData = Utils.getServer(mContext) + "/download/snsbook/instagram/config_season1.xml";
		
		instagramConfig.clear();
		
		InputStream conn = null;
		try 
		{
			conn = Utils.OpenHttpConnection(strData);
			if(conn != null)
			{
				mDocumentXML = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(conn);
				
				rootElement = mDocumentXML.getDocumentElement();
				NodeList nodeList = rootElement.getChildNodes();
				
				final String strcompare = size + "^" + type;
				
				for (int i = 0; i < nodeList.getLength(); i++) 
				{
					if (nodeList.item(i).getNodeType() == Node.ELEMENT_NODE && nodeList.item(i).getNodeName().equals("skinset"))
					{
						Element Xmlcompare = (Element)nodeList.item(i);
						String idString = Xmlcompare.getAttribute("id");
						
						if(idString.contains(strcompare) == false)
							continue;
						
						InstagramConfigXMLInfo configxmlinfo = new InstagramConfigXMLInfo();
						configxmlinfo.id = idString;
						
						NodeList childnodeList = nodeList.item(i).getChildNodes();
						for (int j = 0; j < childnodeList.getLength(); j++) 
						{
							// Each skin child becomes one page, in document order; absent
							// attributes come back as empty strings from getAttribute.
							if (childnodeList.item(j).getNodeType() == Node.ELEMENT_NODE && childnodeList.item(j).getNodeName().equals("skin"))
							{
								Element Xmldata = (Element)childnodeList.item(j);
								skin element = new skin();
								element.type = Xmldata.getAttribute("type");
								element.sample = Xmldata.getAttribute("sample");
								element.xml = Xmldata.getAttribute("xml");
								configxmlinfo.page.add(element);
							}
						}
						
						instagramConfig.add(configxmlinfo);
					}
				}
			}
			
		}
		catch (IOException e) {
			e.printStackTrace();
		}
		catch (ParserConfigurationException e) {
			e.printStackTrace();
		} catch (SAXException e) {
			e.printStackTrace();
		}
		
		if(conn != null)
		{
			try {
				conn.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		
		return instagramConfig;
	}
	
	/**
	 * Exact id match: returns the first skin set with that id, or null when none matches or the
	 * fetch or parse fails.
	 */
	public InstagramConfigXMLInfo getInstagramConfigXMLByID(String mId, Context mContext) 
	{
		String strData = Utils.getServer(mContext) + "/download/snsbook/instagram/config_season1.xml";
		
		InstagramConfigXMLInfo configxmlinfo = new InstagramConfigXMLInfo();
		
		InputStream conn = null;
		try 
		{
			conn = Utils.OpenHttpConnection(strData);
			if(conn != null)
			{
				mDocumentXML = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(conn);
				rootElement = mDocumentXML.getDocumentElement();
				NodeList nodeList = rootElement.getChildNodes();
				
				for (int i = 0; i < nodeList.getLength(); i++) 
				{
					if (nodeList.item(i).getNodeType() == Node.ELEMENT_NODE && nodeList.item(i).getNodeName().equals("skinset"))
					{
						Element Xmlcompare = (Element)nodeList.item(i);
						String idString = Xmlcompare.getAttribute("id");
						
						if(idString.equals(mId) == false)
							continue;
						
						configxmlinfo.id = idString;
						configxmlinfo.page.clear();
						
						NodeList childnodeList = nodeList.item(i).getChildNodes();
						for (int j = 0; j < childnodeList.getLength(); j++) 
						{
							if (childnodeList.item(j).getNodeType() == Node.ELEMENT_NODE && childnodeList.item(j).getNodeName().equals("skin"))
							{
								Element Xmldata = (Element)childnodeList.item(j);
								skin element = new skin();
								element.type = Xmldata.getAttribute("type");
								element.sample = Xmldata.getAttribute("sample");
								element.xml = Xmldata.getAttribute("xml");
								configxmlinfo.page.add(element);
							}
						}
						
						// The early return bypasses the close after the catch blocks, so the
						// stream is closed here.
						try {
							conn.close();
						} catch (IOException e) {
							e.printStackTrace();
						}
						return configxmlinfo;
					}
				}
			}
			
		}
		catch (IOException e) {
			e.printStackTrace();
		}
		catch (ParserConfigurationException e) {
			e.printStackTrace();
		} catch (SAXException e) {
			e.printStackTrace();
		}
		
		if(conn != null)
		{
			try {
				conn.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		
		return null;
	}
	
	/**
	 * Returns how much the cover width for a page index differs from the first range's width, read
	 * from the cover_range whose id is this cover's size^type.
	 */
	public float getCoverXDeflection(int cover, int index, Context mContext) 
	{
		String strData = Utils.getServer(mContext) + "/download/snsbook/instagram/config_season1.xml";
		
		String mId = GlobalFunction.getInstagramBookCoverSizeString(cover) + "^" + GlobalFunction.getInstagramBookCoverTypeString(cover);

		// first range and width found; the deflection is relative to that first width
		int idx = 0;
		float result = 0.0f; 
		
		InputStream conn = null;
		try 
		{
			conn = Utils.OpenHttpConnection(strData);
			if(conn != null)
			{
				mDocumentXML = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(conn);
				rootElement = mDocumentXML.getDocumentElement();
				NodeList nodeList = rootElement.getChildNodes();
				
				for (int i = 0; i < nodeList.getLength(); i++) 
				{
					if (nodeList.item(i).getNodeType() == Node.ELEMENT_NODE && nodeList.item(i).getNodeName().equals("cover_range"))
					{
						Element compare = (Element)nodeList.item(i);
						String idString = compare.getAttribute("id");
						
						if(idString.equals(mId) == false)
							continue;
						
						NodeList childnodeList = nodeList.item(i).getChildNodes();
						for (int j = 0; j < childnodeList.getLength(); j++) 
						{
							if (childnodeList.item(j).getNodeType() == Node.ELEMENT_NODE && childnodeList.item(j).getNodeName().equals("range_info"))
							{
								Element data = (Element)childnodeList.item(j);
								int range  = Integer.parseInt(data.getAttribute("range"));
								float width  = Float.parseFloat(data.getAttribute("width"));
								Float.parseFloat(data.getAttribute("height"));
								
								if(idx == 0)
								{
									idx = range;
									result = width;
								}
								
								// In document order, the first range_info whose range is at least
								// index decides. With ranges 20 (width 10.0) and 40 (width 12.5),
								// index 30 skips the first and returns 12.5 - 10.0 = 2.5, while
								// index 5 returns 0.
								if(index <= range)
								{
									try {
										conn.close();
									} catch (IOException e) {
										e.printStackTrace();
									}
									return width - result;
								}
							}
						}
					}
				}
			}
			
		}
		catch (IOException e) {
			e.printStackTrace();
		}
		catch (ParserConfigurationException e) {
			e.printStackTrace();
		} catch (SAXException e) {
			e.printStackTrace();
		}
		
		if(conn != null)
		{
			try {
				conn.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		
		// Reached when no range covers the index, no cover_range id matches, or the fetch fails.
		return 0.0f;
	}
	
}
