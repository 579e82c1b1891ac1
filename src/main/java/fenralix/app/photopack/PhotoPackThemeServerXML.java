/*
 * Fetches photo-pack theme lists and config files from the server as XML and builds data objects
 * from them, and fills a local page template with an image element. The constructor runs
 * initDocument, which parses the regular and IC theme feeds into two public lists, keeps only
 * themes whose cover matches the cover type, and records the server update version. The config
 * methods each download a config.xml again, picked by nICType, and return its version, the skin
 * sets for a cover, or the one skin set with a given id. The static helpers work on template files
 * in the download directories. mDocumentXML and rootElement are shared scratch state that every
 * parse overwrites.
 */
package fenralix.app.photopack;

import android.content.Context;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.StringWriter;
import java.util.ArrayList;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Source;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerConfigurationException;
import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

import fenralix.app.data.PhotoPackThemeInfo;
import fenralix.app.photoprint.id.ImageFile;
import fenralix.app.utils.GlobalConst;
import fenralix.app.utils.Utils;

public class PhotoPackThemeServerXML {
	/**
	 * Cover type that a theme's cover text must equal to be listed; the constructor replaces this
	 * default.
	 */
	String m_strCoverType = "H";
	/**
	 * Stays 0 unless the regular feed has an update_version element, or if that text fails to
	 * parse as an int.
	 */
	public int mServerVersion = 0;
	/**
	 * Along with mDocumentXML, holds whichever document was parsed last, so its contents depend on
	 * which method ran most recently.
	 */
	Element rootElement;
	Document mDocumentXML;
		/**
		 * Matching themes from the regular feed (ic_type 0), in document order.
		 */
		public ArrayList<PhotoPackThemeInfo> mServerThemeInfos = new ArrayList<PhotoPackThemeInfo>();
		/**
		 * Matching themes from the IC feed (ic_type 1), filled after the regular list.
		 */
		public ArrayList<PhotoPackThemeInfo> mServerThemeInfos_IC = new ArrayList<PhotoPackThemeInfo>();
		public Node mNodeImage = null;
		
	/**
	 * Fetches and parses both feeds before returning, so the two lists and mServerVersion are
	 * ready once construction finishes.
	 */
	public PhotoPackThemeServerXML(Context context, String coverType)
	{
		m_strCoverType = coverType;
		mServerThemeInfos.clear();
		mServerThemeInfos_IC.clear();
		
		initDocument(context);
	}
	
	//XML 파싱
	public void initDocument(final Context aContext)
	{
		// The two feeds use the same file name under different server directories; the first gives
		// regular themes, the second IC themes.
		String theme_xml_url = Utils.getServer(aContext)+"/download/photopack/photopack_2016.xml";
		String theme_xml_url_ic = Utils.getServer(aContext)+"/download/photopack_ic/photopack_2016.xml";
		// The streams are declared outside the try blocks so they can be closed after parsing,
		// whether or not an exception was caught.
		InputStream is = null;
		InputStream is2 = null;

		try 
		{
			is = Utils.OpenHttpConnection(theme_xml_url);
			// A null stream skips parsing, which leaves the list empty and the version at 0.
			if (is != null)
			{
				DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance(); 
				DocumentBuilder db = dbf.newDocumentBuilder(); 
				mDocumentXML = db.parse(is); 
				rootElement = mDocumentXML.getDocumentElement();
				
				NodeList nodeList = rootElement.getChildNodes();
				for (int i=0;i<nodeList.getLength();i++)
				{
					// Only direct children of the root are checked. If update_version appears more
					// than once, the last value wins because the loop does not break.
					if (nodeList.item(i).getNodeType() == Node.ELEMENT_NODE && nodeList.item(i).getNodeName().equals("update_version"))
					{
						mServerVersion = Integer.parseInt(nodeList.item(i).getTextContent());
					}
					else if (nodeList.item(i).getNodeType() == Node.ELEMENT_NODE && nodeList.item(i).getNodeName().equals("theme"))
					{
						PhotoPackThemeInfo photoPackTheme = new PhotoPackThemeInfo();
						NodeList nodeList1 = nodeList.item(i).getChildNodes();
						// Marks each theme by its source feed, so themes stay distinguishable when
						// the two lists are later merged or compared.
						photoPackTheme.ic_type = 0;
						
						// Children are matched by element name, and unknown elements are ignored.
						// Numeric fields use parseInt/parseFloat, so one bad number throws
						// NumberFormatException. That skips the rest of this feed, but themes
						// already added stay in the list.
						for (int j=0;j<nodeList1.getLength();j++)
						{
							Node childNode = nodeList1.item(j);
							
							if (childNode.getNodeType() == Node.ELEMENT_NODE && childNode.getNodeName().equals("id"))
								photoPackTheme.id = Integer.parseInt(childNode.getTextContent());
							else if (childNode.getNodeType() == Node.ELEMENT_NODE && childNode.getNodeName().equals("name"))
								photoPackTheme.name = childNode.getTextContent();
							else if (childNode.getNodeType() == Node.ELEMENT_NODE && childNode.getNodeName().equals("path"))
								photoPackTheme.path = childNode.getTextContent();
							else if (childNode.getNodeType() == Node.ELEMENT_NODE && childNode.getNodeName().equals("code"))
								photoPackTheme.code = childNode.getTextContent();
							else if (childNode.getNodeType() == Node.ELEMENT_NODE && childNode.getNodeName().equals("type"))
								photoPackTheme.type = childNode.getTextContent();
							else if (childNode.getNodeType() == Node.ELEMENT_NODE && childNode.getNodeName().equals("cover"))
								photoPackTheme.cover = childNode.getTextContent();
							else if (childNode.getNodeType() == Node.ELEMENT_NODE && childNode.getNodeName().equals("size"))
								photoPackTheme.size = Float.parseFloat(childNode.getTextContent());
							else if (childNode.getNodeType() == Node.ELEMENT_NODE && childNode.getNodeName().equals("version"))
								photoPackTheme.version = Integer.parseInt(childNode.getTextContent());
							else if (childNode.getNodeType() == Node.ELEMENT_NODE && childNode.getNodeName().equals("hot"))
								photoPackTheme.hot = Integer.parseInt(childNode.getTextContent());
							else if (childNode.getNodeType() == Node.ELEMENT_NODE && childNode.getNodeName().equals("thumbnail1"))
								photoPackTheme.thumbnail[0] = childNode.getTextContent();
							else if (childNode.getNodeType() == Node.ELEMENT_NODE && childNode.getNodeName().equals("thumbnail2"))
								photoPackTheme.thumbnail[1] = childNode.getTextContent();
							else if (childNode.getNodeType() == Node.ELEMENT_NODE && childNode.getNodeName().equals("thumbnail3"))
								photoPackTheme.thumbnail[2] = childNode.getTextContent();
							
							// 포토팩 3x5인 경우 page 40, 그 외 16
							if(photoPackTheme.type.equals("3x5")){
								// The page count is recomputed after every child, so the final
								// value comes from the type text. For example, type "3x5" gives 40
								// pages, and "5x5" or any other text gives 16.
								photoPackTheme.page = 40;
							}else{
								photoPackTheme.page = 16;
							}
						}
						// Themes whose cover does not exactly equal the requested cover type are
						// dropped, and so are themes with no cover element, because equals returns
						// false for null.
						if (m_strCoverType.equals(photoPackTheme.cover))
						{
							mServerThemeInfos.add(photoPackTheme);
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
		catch (NumberFormatException e) 
		{
			  e.printStackTrace();
		} 
		
		// The stream is closed even when parsing failed part way, since the catch blocks above
		// only log.
		if (is != null)
		{
			try {
				is.close();
			} catch (IOException e) {
				 e.printStackTrace();
			}
		}
		
		// IC 테마 목록
		try 
		{
			// The IC feed is tried even if the regular feed failed, because the first try block
			// swallowed its exceptions.
			is2 = Utils.OpenHttpConnection(theme_xml_url_ic);
			if (is2 != null)
			{
				DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance(); 
				DocumentBuilder db = dbf.newDocumentBuilder(); 
				mDocumentXML = db.parse(is2); 
				rootElement = mDocumentXML.getDocumentElement();
				
				NodeList nodeList = rootElement.getChildNodes();
				for (int i=0;i<nodeList.getLength();i++)
				{
					// This loop reads only theme elements; an update_version in the IC feed is not
					// read, so mServerVersion comes only from the regular feed.
					if (nodeList.item(i).getNodeType() == Node.ELEMENT_NODE && nodeList.item(i).getNodeName().equals("theme"))
					{
						PhotoPackThemeInfo photoPackTheme = new PhotoPackThemeInfo();
						NodeList nodeList1 = nodeList.item(i).getChildNodes();
						photoPackTheme.ic_type = 1;
						
						for (int j=0;j<nodeList1.getLength();j++)
						{
							Node childNode = nodeList1.item(j);
							
							if (childNode.getNodeType() == Node.ELEMENT_NODE && childNode.getNodeName().equals("id"))
								photoPackTheme.id = Integer.parseInt(childNode.getTextContent());
							else if (childNode.getNodeType() == Node.ELEMENT_NODE && childNode.getNodeName().equals("name"))
								photoPackTheme.name = childNode.getTextContent();
							else if (childNode.getNodeType() == Node.ELEMENT_NODE && childNode.getNodeName().equals("path"))
								photoPackTheme.path = childNode.getTextContent();
							else if (childNode.getNodeType() == Node.ELEMENT_NODE && childNode.getNodeName().equals("code"))
								photoPackTheme.code = childNode.getTextContent();
							else if (childNode.getNodeType() == Node.ELEMENT_NODE && childNode.getNodeName().equals("type"))
								photoPackTheme.type = childNode.getTextContent();
							else if (childNode.getNodeType() == Node.ELEMENT_NODE && childNode.getNodeName().equals("cover"))
								photoPackTheme.cover = childNode.getTextContent();
							else if (childNode.getNodeType() == Node.ELEMENT_NODE && childNode.getNodeName().equals("size"))
								photoPackTheme.size = Float.parseFloat(childNode.getTextContent());
							else if (childNode.getNodeType() == Node.ELEMENT_NODE && childNode.getNodeName().equals("version"))
								photoPackTheme.version = Integer.parseInt(childNode.getTextContent());
							else if (childNode.getNodeType() == Node.ELEMENT_NODE && childNode.getNodeName().equals("hot"))
								photoPackTheme.hot = Integer.parseInt(childNode.getTextContent());
							else if (childNode.getNodeType() == Node.ELEMENT_NODE && childNode.getNodeName().equals("thumbnail1"))
								photoPackTheme.thumbnail[0] = childNode.getTextContent();
							else if (childNode.getNodeType() == Node.ELEMENT_NODE && childNode.getNodeName().equals("thumbnail2"))
								photoPackTheme.thumbnail[1] = childNode.getTextContent();
							else if (childNode.getNodeType() == Node.ELEMENT_NODE && childNode.getNodeName().equals("thumbnail3"))
								photoPackTheme.thumbnail[2] = childNode.getTextContent();
							
							// 포토팩 3x5인 경우 page 40, 그 외 16
							if(photoPackTheme.type.equals("3x5")){
								photoPackTheme.page = 40;
							}else{
								photoPackTheme.page = 16;
							}
						}
						// Applies the same cover filter as the regular feed, using the same cover
						// type.
						if (m_strCoverType.equals(photoPackTheme.cover))
						{
								mServerThemeInfos_IC.add(photoPackTheme);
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
		catch (NumberFormatException e) 
		{
			  e.printStackTrace();
		} 
		
		if (is2 != null)
		{
			try {
				is2.close();
			} catch (IOException e) {
				 e.printStackTrace();
			}
		}
	}
	
	/**
	 * Returns the first update_version value in the chosen config.xml. It returns 0 when the
	 * stream is null, the element is missing, or parsing or number conversion fails. nICType 1
	 * selects the IC directory, and any other value selects the regular one.
	 */
	public int getConfigXMLVerson(int nICType, String cover_name, final Context aContext)
	{
		String config_xml_url = "";
		if (nICType == 1)
			config_xml_url = Utils.getServer(aContext)+"/download/photopack_ic/config.xml";
		else
			config_xml_url = Utils.getServer(aContext)+"/download/photopack/config.xml";
		
		// This 0 is also the value the caller gets on every failure path, so 0 cannot be told
		// apart from "unavailable".
		int version = 0;
		
		ArrayList<ConfigXMLInfo> configXMLInfoArray = new ArrayList<ConfigXMLInfo>();
		configXMLInfoArray.clear();

		InputStream is = null;
		
		try 
		{
			if (nICType == 1)
				is = Utils.OpenHttpConnection(config_xml_url);
			else
				is = Utils.OpenHttpConnection(config_xml_url);
			// Parsing overwrites the shared mDocumentXML and rootElement with the config document.
			if (is != null)
			{
				DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance(); 
				DocumentBuilder db = dbf.newDocumentBuilder(); 
				mDocumentXML = db.parse(is); 
				rootElement = mDocumentXML.getDocumentElement();
				
				NodeList nodeList = rootElement.getChildNodes();
				for (int i=0;i<nodeList.getLength();i++)
				{
					if (nodeList.item(i).getNodeType() == Node.ELEMENT_NODE && nodeList.item(i).getNodeName().equals("update_version"))
					{
						version = Integer.parseInt(nodeList.item(i).getTextContent());
						// Stops at the first match, so any later update_version elements are
						// ignored.
						break;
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
		catch (NumberFormatException e) 
		{
			  e.printStackTrace();
		} 
		
		if (is != null)
		{
			try {
				is.close();
			} catch (IOException e) {
				 e.printStackTrace();
			}
		}
		
		return version;
	}
	
	/**
	 * Builds one ConfigXMLInfo for each skinset whose id starts with "3x5^" or "5x5^" followed by
	 * cover_name, in document order. A null stream or a caught exception returns the entries
	 * gathered so far, which may be an empty list.
	 */
	public ArrayList<ConfigXMLInfo> getConfigXMLListByCover(int nICType, String cover_name, final Context aContext)
	{
		String config_xml_url = "";
		if (nICType == 1)
			config_xml_url = Utils.getServer(aContext)+"/download/photopack_ic/config.xml";
		else
			config_xml_url = Utils.getServer(aContext)+"/download/photopack/config.xml";
		
		ArrayList<ConfigXMLInfo> configXMLInfoArray = new ArrayList<ConfigXMLInfo>();
		configXMLInfoArray.clear();

		InputStream is = null;
		
		try 
		{
			if (nICType == 1)
				is = Utils.OpenHttpConnection(config_xml_url);
			else
				is = Utils.OpenHttpConnection(config_xml_url);
			if (is != null)
			{
				DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance(); 
				DocumentBuilder db = dbf.newDocumentBuilder(); 
				mDocumentXML = db.parse(is); 
				rootElement = mDocumentXML.getDocumentElement();
				
				NodeList nodeList = rootElement.getChildNodes();
				for (int i=0;i<nodeList.getLength();i++)
				{
					if (nodeList.item(i).getNodeType() == Node.ELEMENT_NODE && nodeList.item(i).getNodeName().equals("skinset"))
					{
						Element skinSet = (Element)nodeList.item(i);
						String id = skinSet.getAttribute("id");
						
						// indexOf(...) == 0 is a prefix test. With cover_name "H", ids "3x5^H" and
						// "5x5^H01" both match, and "4x5^H" does not. Note that "3x5^HB" also
						// matches, because only the prefix is compared.
						if (id.indexOf("3x5^"+cover_name) == 0 || id.indexOf("5x5^"+cover_name) == 0)
						{
							ConfigXMLInfo configInfo = new ConfigXMLInfo();
							configInfo.id = id;
							
							NodeList nodeList1 = nodeList.item(i).getChildNodes();
							for (int j=0;j<nodeList1.getLength();j++)
							{
								 if (nodeList1.item(j).getNodeType() == Node.ELEMENT_NODE && nodeList1.item(j).getNodeName().equals("skin"))
								 {
									Element skin = (Element)nodeList1.item(j);
									skin configskin = new skin();
									configskin.type = skin.getAttribute("type");
									configskin.sample = skin.getAttribute("sample");
									configskin.xml = skin.getAttribute("xml");
									// img is true only when the attribute text is exactly "true";
									// "TRUE", "yes" or no attribute at all give false.
									if(skin.hasAttribute("img"))
									{
										String img_yn = skin.getAttribute("img");
										if (img_yn.equals("true")){
											configskin.img = true;
										}else{
											configskin.img = false;
										}
									}else
									{
										configskin.img = false;
									}

									// Skins of any other type are ignored. A second cover_front or
									// cover_back replaces the earlier one, and page skins are
									// appended in document order.
									switch (configskin.type)
									{
									case "cover_front":
										configInfo.cover_front = configskin;
										
										break;
									case "cover_back":
										configInfo.cover_back = configskin;
									
										break;
									case "page":
										configInfo.page.add(configskin);
										
										break;
									}
								 }
							}
							// A matching skinset is added even if it has no skin children, leaving
							// its cover fields unset and its page list as created by
							// ConfigXMLInfo.
							configXMLInfoArray.add(configInfo);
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
		
		if (is != null)
		{
			try {
				is.close();
			} catch (IOException e) {
				 e.printStackTrace();
			}
		}
		
		// The list is returned even when a caught exception stopped the loop early.
		return configXMLInfoArray;
	}
	
	/**
	 * Looks up the skinset whose id equals style_id exactly, using the config.xml chosen by
	 * nICType. It returns null when the stream is null, no id matches, or parsing fails before a
	 * match.
	 */
	public ConfigXMLInfo getConfigXMLByID(int nICType, String style_id, final Context aContext)
	{
		String config_xml_url = "";
		if (nICType == 1)
			config_xml_url = Utils.getServer(aContext)+"/download/photopack_ic/config.xml";
		else
			config_xml_url = Utils.getServer(aContext)+"/download/photopack/config.xml";
		
		// This object is filled in place while the match is read, and it becomes the result only
		// after the whole skinset has been processed.
		ConfigXMLInfo configXMLInfo = new ConfigXMLInfo();
		// 해당 id의 skinset이 없으면 null
		ConfigXMLInfo foundInfo = null;

		InputStream is = null;
		
		try 
		{
			if (nICType == 1)
				is = Utils.OpenHttpConnection(config_xml_url);
			else
				is = Utils.OpenHttpConnection(config_xml_url);
			if (is != null)
			{
				DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance(); 
				DocumentBuilder db = dbf.newDocumentBuilder(); 
				mDocumentXML = db.parse(is); 
				rootElement = mDocumentXML.getDocumentElement();
				
				NodeList nodeList = rootElement.getChildNodes();
				for (int i=0;i<nodeList.getLength();i++)
				{
					if (nodeList.item(i).getNodeType() == Node.ELEMENT_NODE && nodeList.item(i).getNodeName().equals("skinset"))
					{
						Element skinSet = (Element)nodeList.item(i);
						String id = skinSet.getAttribute("id");
						
						// Exact, case-sensitive comparison, unlike the prefix test used for
						// listing by cover.
						if (id.equals(style_id))
						{
							configXMLInfo.id = id;
							
							NodeList nodeList1 = nodeList.item(i).getChildNodes();
							for (int j=0;j<nodeList1.getLength();j++)
							{
								 if (nodeList1.item(j).getNodeType() == Node.ELEMENT_NODE && nodeList1.item(j).getNodeName().equals("skin"))
								 {
									Element skin = (Element)nodeList1.item(j);
									skin configskin = new skin();
									configskin.type = skin.getAttribute("type");
									configskin.sample = skin.getAttribute("sample");
									configskin.xml = skin.getAttribute("xml");
									if(skin.hasAttribute("img"))
									{
										String img_yn = skin.getAttribute("img");
										if (img_yn.equals("true")){
											configskin.img = true;
										}else{
											configskin.img = false;
										}
									}else
									{
										configskin.img = false;
									}

									switch (configskin.type)
									{
									case "cover_front":
										configXMLInfo.cover_front = configskin;
										
										break;
									case "cover_back":
										configXMLInfo.cover_back = configskin;
									
										break;
									case "page":
										configXMLInfo.page.add(configskin);
										
										break;
									}
								 }
							}
							// Publishing the object only after its skins are read means the caller
							// gets either a fully built entry or null.
							foundInfo = configXMLInfo;
							// The first matching skinset wins, and later skinsets with the same id
							// are not read.
							break;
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
		
		if (is != null)
		{
			try {
				is.close();
			} catch (IOException e) {
				 e.printStackTrace();
			}
		}
		
		return foundInfo;
	}
	
	/**
	 * Loads the local template for url, using the directory chosen by nICType, and appends to each
	 * imageFrame under every book/page an image element built from imageFile plus a thumbnail
	 * element. It returns the last page element visited, which belongs to the in-memory document,
	 * or null if there is no page or loading fails.
	 */
	public static Node SaveDocument(int nICType, String url_prefix, String url, ImageFile imageFile, int nIndex)
	{
		// Reassigned for each page visited, so with several pages the caller receives the final
		// one.
		Node nodeResult = null;

		InputStream is = null;
		
		try 
		{
			is = new FileInputStream(getXmlLocalPath(nICType, url));
			// A missing local file throws FileNotFoundException, which is an IOException and is
			// caught below, so the method returns null.
			DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance(); 
			DocumentBuilder db = dbf.newDocumentBuilder(); 
			Document theDocument = db.parse(is); 
			Element theDocumentRoot = theDocument.getDocumentElement();
			NodeList nodeList = theDocumentRoot.getChildNodes();
			
			// Only root children named book are searched, and only their direct page children, so
			// pages nested deeper are not visited.
			for (int i=0;i<nodeList.getLength();i++)
			{
				if (nodeList.item(i).getNodeType() == Node.ELEMENT_NODE && nodeList.item(i).getNodeName().equals("book")) 
				{
					NodeList nodeList1 = nodeList.item(i).getChildNodes();
					for (int j=0;j<nodeList1.getLength();j++)
					{
						 if (nodeList1.item(j).getNodeType() == Node.ELEMENT_NODE && nodeList1.item(j).getNodeName().equals("page"))
						 {
							 // The returned page reflects every imageFrame in it after this loop
							 // has added its children.
							 nodeResult = nodeList1.item(j);
							 
							 NodeList nodeList2 = nodeList1.item(j).getChildNodes();
							 for (int k=0;k<nodeList2.getLength();k++)
							 {
								Node imageFrame = nodeList2.item(k);
								if (imageFrame.getNodeType() == Node.ELEMENT_NODE && imageFrame.getNodeName().equals("imageFrame"))
								{
									// Frame geometry comes from the frame's attributes. A value
									// that is not a number throws NumberFormatException, which is
									// not caught here and goes to the caller.
									float FrameWidth = Float.parseFloat(imageFrame.getAttributes().getNamedItem("width").getTextContent());
									float FrameHeight = Float.parseFloat(imageFrame.getAttributes().getNamedItem("height").getTextContent());
									float FrameX = Float.parseFloat(imageFrame.getAttributes().getNamedItem("x").getTextContent());
									float FrameY = Float.parseFloat(imageFrame.getAttributes().getNamedItem("y").getTextContent());
									
									Element elementImage = theDocument.createElement("image");
									// The file name is "pp_" plus nIndex padded to four digits, a
									// dot, and the image's extension. For example, nIndex 3 gives
									// "pp_0003." followed by the extension, and src adds
									// url_prefix in front of the same name.
									elementImage.setAttribute("filename", "pp_"+String.format("%04d.",nIndex)+imageFile.getFileExtension());
									elementImage.setAttribute("src", url_prefix + "pp_"+String.format("%04d.",nIndex)+imageFile.getFileExtension());
									elementImage.setAttribute("src-width", Integer.toString(imageFile.getWidth()));
									elementImage.setAttribute("src-height", Integer.toString(imageFile.getHeight()));
									
									// The scale maps the cropped span onto the frame. Example:
									// frame width 300 with crop 50 to 200 gives a scale of 2.0.
									// FrameX 10 then puts the image at x = 10 - 2.0*50 = -90, and
									// an RWidth of 400 gives width 800, so the crop fills the
									// frame exactly. Equal crop edges divide by zero, which in
									// float arithmetic gives Infinity or NaN rather than an
									// exception.
									float ScaleCroppedWidth = FrameWidth / (imageFile.mCropRight-imageFile.mCropLeft);
									float ScaleCroppedHeight = FrameHeight / (imageFile.mCropBottom-imageFile.mCropTop);
									float ScaledX = FrameX - ScaleCroppedWidth*imageFile.mCropLeft;
									float ScaledY = FrameY - ScaleCroppedHeight*imageFile.mCropTop;
									float ScaledWidth = ScaleCroppedWidth*imageFile.getRWidth();
									float ScaledHeight = ScaleCroppedHeight*imageFile.getRHeight();
									
									elementImage.setAttribute("x", Float.toString(ScaledX));
									elementImage.setAttribute("y", Float.toString(ScaledY));
									elementImage.setAttribute("width", Float.toString(ScaledWidth));
									elementImage.setAttribute("height", Float.toString(ScaledHeight));
									elementImage.setAttribute("angle", "0.0");
									
									// Only exact 0, 90, 180 and 270 map to rotate values; any
									// other rotation is written as "none".
									if (imageFile.getRotation() == 0)
										elementImage.setAttribute("rotate-flip", "none");
									else if (imageFile.getRotation() == 90)
										elementImage.setAttribute("rotate-flip", "rotate90");
									else if (imageFile.getRotation() == 180)
										elementImage.setAttribute("rotate-flip", "rotate180");
									else if (imageFile.getRotation() == 270)
										elementImage.setAttribute("rotate-flip", "rotate270");
									else
										elementImage.setAttribute("rotate-flip", "none");
									
									// The image is stretched to the computed box with no color
									// filter, and the box's extra size beyond the frame comes from
									// the crop math above.
									elementImage.setAttribute("align", "stretch");
									elementImage.setAttribute("filter", "color:none");
									
									imageFrame.appendChild(elementImage);
									
									Node elementThumbnail = theDocument.createElement("thumbnail");
									// The pre-increment means the thumbnail number is one more
									// than the file number for the same frame. With prefix "p/"
									// and nIndex 3, the file is "pp_0003" and the thumbnail is
									// "p/thumbnail/04_preview.jpg". The incremented nIndex is then
									// used for the next imageFrame's file name.
									elementThumbnail.appendChild(theDocument.createCDATASection(String.format("%s%s%02d_preview.%s", url_prefix, "thumbnail/", ++nIndex, "jpg")));
									
									imageFrame.appendChild(elementThumbnail);
								}
							 }
						 }
					}
				}
			}
			
			// Serializes the edited document without the XML declaration and with indentation.
			TransformerFactory factory = TransformerFactory.newInstance();
	        Transformer transformer = null;
	        
	        try {
	            transformer = factory.newTransformer();
	        } catch (TransformerConfigurationException e) {
	            e.printStackTrace();
	        }
	        
	        // If newTransformer failed above, transformer is still null at this point.
	        transformer.setOutputProperty(OutputKeys.OMIT_XML_DECLARATION, "yes");
	        transformer.setOutputProperty(OutputKeys.INDENT, "yes");
	        StringWriter stringWriter = new StringWriter();
	        
	        StreamResult result = new StreamResult(stringWriter);
	        
	        Source source = new DOMSource(theDocument);
	        try {
	            transformer.transform(source, result);
	        } catch (TransformerException e) {
	            e.printStackTrace();
	        }
			
	        stringWriter.toString();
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
		
		// The file stream is closed after a caught failure too; the edits live only in the
		// returned node's document.
		if (is != null)
		{
			try {
				is.close();
			} catch (IOException e) {
				 e.printStackTrace();
			}
		}
		
		// Null when the file could not be read or parsed, or when the template has no book/page
		// element.
		return nodeResult;
	}
	
	/**
	 * Builds a path in the theme download directory from the URL's file name plus ".xml". For
	 * example, if getFileNameFromUrl returns "abc", the result is the directory followed by
	 * "abc.xml". nICType 1 switches to the IC directory, and any other value keeps the regular
	 * one.
	 */
	public static String getXmlLocalPath(int nICType, String url)
	{
		String strFileName = Utils.getFileNameFromUrl(url);
		
		String strOutput = "";
		
		strOutput = String.format("%s%s%s", GlobalConst.PHOTOPACK_THEME_XML_DOWNLOAD_DIR, strFileName, ".xml");
		
		// The regular path is built first and replaced only for IC, so unknown nICType values fall
		// back to the regular directory.
		if (nICType == 1)
			strOutput = String.format("%s%s%s", GlobalConst.ICPHOTOPACK_THEME_XML_DOWNLOAD_DIR, strFileName, ".xml");
		
		return strOutput;
	}
	
	/**
	 * Joins filename onto the regular theme directory; this method has no IC variant and always
	 * uses the regular one.
	 */
	public static String getImgLocalPath(String filename)
	{
		String strOutput = "";
		
		strOutput = String.format("%s%s", GlobalConst.PHOTOPACK_THEME_XML_DOWNLOAD_DIR, filename);
		
		return strOutput;
	}
}
