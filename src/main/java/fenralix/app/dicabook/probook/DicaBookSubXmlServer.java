/*
 * Fetches two XML listings from the server and turns them into public fields: layout groups with
 * their items in mLayoutInfo, and versioned file entries in mDownloadFilesInfos. The constructor
 * stores the product code and selection flags, builds both URLs from the server base, and then
 * calls initDocument. Creating an instance therefore performs blocking network reads and parsing.
 * Each half sets its own failure flag when a caught exception occurs, and callers read the fields
 * afterwards.
 */
package fenralix.app.dicabook.probook;

import android.content.Context;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;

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
import fenralix.app.utils.GlobalFunction;
import fenralix.app.utils.Utils;

public class DicaBookSubXmlServer 
{
	public LayoutInfo mBackgroundInfo = new LayoutInfo(); 
	public LayoutInfo mLayoutInfo = new LayoutInfo(); 
	public DownloadFiles mDownloadFilesInfos =  new DownloadFiles();
	/**
	 * Set when fetching or parsing the corresponding document failed.
	 */
	public boolean mLayoutLoadFailed = false;
	/**
	 * Same meaning as the flag above, for the download file list, and reset to false at the start
	 * of each download-list load.
	 */
	public boolean mDownloadLoadFailed = false;
	/**
	 * doc Element
	 */
	Document mDocumentXML;
	
	/**
	 * root Element
	 */
	Element rootElement;
	
	/**
	 * two flags: first character loads the layout list, second the download file list
	 */
	String m_sSelect = "11";
	
	int m_nProduct;
	private String layoutxmlPath;
	private String downloadxmlPath;

	/**
	 * class construct
	 * @param nProduct
	 * @param sSelect
	 */
	public DicaBookSubXmlServer(Context context, int nProduct, String sSelect)
	{
		m_nProduct = nProduct;
		
		// A null or empty value keeps the default "11", which loads both lists. Any other value
		// must be at least two characters long, because initDocument reads both its first and
		// second character with substring.
		if(sSelect != null && !sSelect.equals(""))
			m_sSelect = sSelect;
		
		layoutxmlPath =Utils.getServer(context)+"download/probook_v2/layout.asp";
		downloadxmlPath =Utils.getServer(context)+"download/probook_v2/download.asp";
		
		initDocument(context);
	}
		
	/**
	 * xml document init
	 * @param context
	 */
	public void initDocument(Context context)
	{
		//Layout list
		if(m_sSelect.substring(0, 1).equals("1"))
		{
			// Cleared first so the flag reports only this attempt. A null stream from the
			// connection leaves it false and leaves the previous group list in place.
			mLayoutLoadFailed = false;
			InputStream is = null;
			try 
			{
				is = Utils.OpenHttpConnection(layoutxmlPath);
				if(is != null) 
				{
					DocumentBuilderFactory documentFactory = DocumentBuilderFactory.newInstance();
					DocumentBuilder builder = documentFactory.newDocumentBuilder();
					
					mDocumentXML = builder.parse(is);
					rootElement = mDocumentXML.getDocumentElement();
					
					// Groups collect in a fresh list that is assigned to mLayoutInfo.group only
					// after the whole document has been walked, so an exception part way through
					// leaves the earlier list unchanged.
					ArrayList<LayoutInfo.Group> groups = new ArrayList<LayoutInfo.Group>();
					NodeList nodeGroupList = rootElement.getChildNodes();
					for(int nIndex = 0; nIndex < nodeGroupList.getLength(); nIndex++) 
					{
						// Only direct children of the root are examined. A non-numeric version or
						// size throws NumberFormatException, which is not among the types caught
						// in this block, so it leaves the method and the constructor.
						if(nodeGroupList.item(nIndex).getNodeType() == Node.ELEMENT_NODE && nodeGroupList.item(nIndex).getNodeName().equals("version")) 
							mLayoutInfo.version = Integer.parseInt(nodeGroupList.item(nIndex).getTextContent());
						else if(nodeGroupList.item(nIndex).getNodeType() == Node.ELEMENT_NODE && nodeGroupList.item(nIndex).getNodeName().equals("size")) 
							mLayoutInfo.size = Float.parseFloat(nodeGroupList.item(nIndex).getTextContent());
						else if(nodeGroupList.item(nIndex).getNodeType() == Node.ELEMENT_NODE && nodeGroupList.item(nIndex).getNodeName().equals("group"))
						{
							LayoutInfo.Group group = new LayoutInfo.Group();
							Element groupElement = (Element)nodeGroupList.item(nIndex);
							group.name = groupElement.getAttribute("name");							
							// Any display value other than exactly "on", including a missing
							// attribute, gives false.
							if(groupElement.getAttribute("display").equals("on"))
								group.display = true;
							else
								group.display = false;
							group.type = groupElement.getAttribute("type");
							group.size = groupElement.getAttribute("size");
							
							// A group is kept only when its size attribute contains the product's
							// size string as a substring. For example, a size of "A4,B5" is kept
							// when that string is "B5". Groups that fail the test are dropped
							// together with their items.
							if(group.size.contains(GlobalFunction.getDicaBookSize(m_nProduct)))
							{
								NodeList nodeItemList = nodeGroupList.item(nIndex).getChildNodes();
								ArrayList<LayoutInfo.item> items = new ArrayList<LayoutInfo.item>();
								for(int nItem = 0; nItem < nodeItemList.getLength(); nItem++) 
								{
									if(nodeItemList.item(nItem).getNodeType() == Node.ELEMENT_NODE && nodeItemList.item(nItem).getNodeName().equals("item")) 
									{
										Element childElements = (Element) nodeItemList.item(nItem);
										LayoutInfo.item currentItem = new LayoutInfo.item();
										
										currentItem.type = childElements.getAttribute("type");
										currentItem.xml = childElements.getAttribute("xml");
										currentItem.thumb = childElements.getAttribute("thumb");
										items.add(currentItem);
									}
								}
								group.items = items;
								groups.add(group);
							}
						}
					}// end of for loop
					mLayoutInfo.group = groups;
				}
			} catch (IOException e1) 
			{
				mLayoutLoadFailed = true;
				e1.printStackTrace();
			} catch (ParserConfigurationException e) 
			{
				mLayoutLoadFailed = true;
				e.printStackTrace();
			} catch (SAXException e) 
			{
				mLayoutLoadFailed = true;
				e.printStackTrace();
			}
			finally
			{
				// Runs on success and after each caught failure, so the stream is closed either
				// way; an error while closing is only printed.
				if(is != null)
				{
					try 
					{
						is.close();
					} 
					catch (IOException e) 
					{
						e.printStackTrace();
					}
				}
			}
		}
		
		//what we need file List
		if(m_sSelect.substring(1, 2).equals("1"))
		{
			mDownloadLoadFailed = false;
			InputStream is = null;
			try 
			{
				is = Utils.OpenHttpConnection(downloadxmlPath);
				// Cleared once the connection call returns and before the null check, so a null
				// stream yields an empty list without setting the failure flag. If the connection
				// call throws, the old entries stay.
				mDownloadFilesInfos.files.clear();
				if(is != null) 
				{
					DocumentBuilderFactory documentFactory = DocumentBuilderFactory.newInstance();
					DocumentBuilder builder = documentFactory.newDocumentBuilder();
					
					// Overwrites mDocumentXML and rootElement, so after both loads these fields
					// hold the download document.
					mDocumentXML = builder.parse(is);
					rootElement = mDocumentXML.getDocumentElement();
					
					NodeList nodeGroupList = rootElement.getChildNodes();
					for(int nIndex = 0; nIndex < nodeGroupList.getLength(); nIndex++) 
					{
						if( (nodeGroupList.item(nIndex).getNodeType() == Node.ELEMENT_NODE) && nodeGroupList.item(nIndex).getNodeName().equals("downloadfiles")) 
						{
							Element groupElement = (Element)nodeGroupList.item(nIndex);
							
							// If several downloadfiles elements appear, total and size come from
							// the last one, while the files of all of them accumulate in one list.
							mDownloadFilesInfos.total = Integer.parseInt(groupElement.getAttribute("total"));
							mDownloadFilesInfos.size = Float.parseFloat(groupElement.getAttribute("size"));
							
							NodeList nodeFileList = nodeGroupList.item(nIndex).getChildNodes();
							for(int nFile = 0; nFile < nodeFileList.getLength(); nFile++) 
							{
								if(nodeFileList.item(nFile).getNodeType() == Node.ELEMENT_NODE && nodeFileList.item(nFile).getNodeName().equals("file")) 
								{
									Element childElements = (Element) nodeFileList.item(nFile);
									DownloadFiles.file currFile = new DownloadFiles.file();
									
									// A non-numeric version is caught below as
									// NumberFormatException. The files parsed before it stay in
									// the list.
									currFile.version = Integer.parseInt(childElements.getAttribute("version"));
									currFile.name = childElements.getTextContent();
									mDownloadFilesInfos.files.add(currFile);
								}
							}
						}
					}// end of for loop
				}
			} 
			catch (NumberFormatException e) 
			{
				mDownloadLoadFailed = true;
				e.printStackTrace();
			}
			catch (IOException e1) 
			{
				mDownloadLoadFailed = true;
				e1.printStackTrace();
			}
			catch (ParserConfigurationException e) 
			{
				mDownloadLoadFailed = true;
				e.printStackTrace();
			} catch (SAXException e) 
			{
				mDownloadLoadFailed = true;
				e.printStackTrace();
			}
			finally
			{
				if(is != null)
				{
					try 
					{
						is.close();
					} 
					catch (IOException e) 
					{
						e.printStackTrace();
					}
				}
			}
		}
	}
}
