/*
 * Builds lists of card-sleeve product designs from an XML config served at the server's
 * cardsleeve_s1 path. The static getProductList either downloads that config to a local config.xml
 * or parses the local copy into a fresh list. An instance instead fetches the same URL over HTTP
 * in its constructor and appends the parsed entries to mDesignList. Both read the same shape: the
 * root, then its fenralix_product_list children, then product elements whose child elements fill
 * one DesignInfo each, with item elements gathered into that DesignInfo's items list.
 */
package fenralix.app.cardsleeve;

import android.content.Context;

import java.io.FileInputStream;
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

import fenralix.app.dicabook.DesignInfo;
import fenralix.app.utils.GlobalConst;
import fenralix.app.utils.GlobalFunction;
import fenralix.app.utils.Utils;

public class CardSleeveServerXML 
{
	/**
	 * Filled only by initDocument; each call appends and nothing clears the list, so a second call
	 * adds the same products again.
	 */
	public ArrayList<DesignInfo> mDesignList = new ArrayList<DesignInfo>();
	
	private String xmlPath;
    
	public CardSleeveServerXML(Context context)
	{
		
		// This is the same URL that getProductList downloads from, so the instance and the static
		// method read one config.
		xmlPath = Utils.getServer(context) + "/download/cardsleeve_s1/config.asp";
		initDocument();
	}
	
	/**
	 * With isDownload true this only saves the file and returns an empty list; a later call with
	 * false is needed to get parsed products.
	 */
	public static ArrayList<DesignInfo> getProductList(Context context, boolean isDownload)
	{
		ArrayList<DesignInfo> list = new ArrayList<DesignInfo>();
		
		String strUrl = Utils.getServer(context) + "/download/cardsleeve_s1/config.asp";
		
		// If no earlier download wrote this file, the read branch hits an IOException, which is
		// caught, and the list comes back empty.
		String strPath = GlobalConst.LOCAL_CARDSLEEVE_DIR + "config.xml";
		
		// This runs for both branches, before any download or read.
		GlobalFunction.MakeDirectory(GlobalConst.LOCAL_CARDSLEEVE_DIR);
		
		if(isDownload)  // 다운로드를 해야 하면, xml 파일을 다운로드한다.
		{
			Utils.downloadFile(strUrl, strPath);
		}
		else   // 다운로드를 하지 않으면, 로컬에서 다시 파싱한다.
		{
			FileInputStream is = null;
			try 
			{
				is = new FileInputStream(strPath);
				
				DocumentBuilderFactory dbFactory = DocumentBuilderFactory.newInstance();

				DocumentBuilder xmlDoc = dbFactory.newDocumentBuilder();
				// The whole document is parsed before the walk starts, so a SAXException leaves
				// the list empty rather than partly filled.
				Document doc = xmlDoc.parse(is);
				Element element = doc.getDocumentElement();
				
				NodeList mychilds;
				Node item;
				
				// Only direct children of the root are checked; a fenralix_product_list nested
				// deeper is never seen.
				NodeList nodeList = element.getChildNodes();
				
				for( int i = 0; i < nodeList.getLength(); i++ )
				{
					item = nodeList.item( i );
					if( item.getNodeType() == Node.ELEMENT_NODE )
					{
						if(nodeList.item( i ).getNodeName().equals("fenralix_product_list"))
						{
							mychilds = nodeList.item(i).getChildNodes();
							
							for(int j=0 ; j<mychilds.getLength() ; j++)
							{
								// A fresh list is made for each child node, so products never
								// share an items list; one is also built for text nodes and then
								// dropped.
								ArrayList<DesignInfo.ConfigItemInfo> tempList = new ArrayList<DesignInfo.ConfigItemInfo>();
								tempList.clear();
								
								if( mychilds.item( j ).getNodeType() == Node.ELEMENT_NODE )
								{
									if(mychilds.item( j ).getNodeName().equals("product"))
									{
										Node childNodes = mychilds.item( j );
										NodeList ttt = childNodes.getChildNodes();
										
										DesignInfo temp = new DesignInfo();
										
										// Unknown child names are skipped and a missing tag leaves
										// that DesignInfo field at its default. A repeated tag
										// overwrites the field, so the last one wins.
										for( int k = 0; k < ttt.getLength(); k++ ) 
										{
											if( ttt.item( k ).getNodeType() == Node.ELEMENT_NODE )
											{
												if(ttt.item( k ).getNodeName().equals("book_type"))
												{
													// getTextContent joins all descendant text, so any
													// markup inside a tag is flattened into one string.
													temp.book_type = ttt.item(k).getTextContent();
												}
												else if(ttt.item( k ).getNodeName().equals("book_size"))
												{
													temp.book_size = ttt.item(k).getTextContent();
												}
												else if(ttt.item( k ).getNodeName().equals("book_cover"))
												{
													temp.book_cover = ttt.item(k).getTextContent();
												}
												else if(ttt.item( k ).getNodeName().equals("name"))
												{
													temp.name = ttt.item(k).getTextContent();
												}
												else if(ttt.item( k ).getNodeName().equals("pattern"))
												{
													temp.pattern = ttt.item(k).getTextContent();
												}
												else if(ttt.item( k ).getNodeName().equals("book_content"))
												{
													temp.book_content = ttt.item(k).getTextContent();
												}
												else if(ttt.item( k ).getNodeName().equals("origin_price"))
												{
													temp.m_strOriginPrice = ttt.item(k).getTextContent();
												}
												else if(ttt.item( k ).getNodeName().equals("sale_price"))
												{
													temp.m_strSalePrice = ttt.item(k).getTextContent();
												}
												else if(ttt.item( k ).getNodeName().equals("item"))
												{
													DesignInfo.ConfigItemInfo configItem = new DesignInfo.ConfigItemInfo();
													// The cast holds because the node type was checked
													// as ELEMENT_NODE above.
													org.w3c.dom.Element elem = (org.w3c.dom.Element)ttt.item(k);
													
													configItem.type = elem.getAttribute("type");
													configItem.thumb = elem.getAttribute("thumb");
													
													// Items keep document order; for example, three item
													// tags give a three-entry items list in that order.
													tempList.add(configItem);
												}
											}
										}
										
										temp.items = tempList;
										// Products are added in document order, and several
										// fenralix_product_list blocks all feed the same list.
										list.add(temp);
									}
								}
								
							}
						}
					}
				}
				
				// The stream is closed here on success; the finally block closes it again on every
				// path, including failures.
				is.close();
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
				if(is != null)
				{
					try { is.close(); } catch (IOException e) { e.printStackTrace(); }
				}
			}
		}
		
		// On any caught exception the stack trace is printed and the list built so far is
		// returned, never null.
		return list;
	}
	
	/**
	 * Because this is public it can be called again after construction, and it reads from the
	 * network each time.
	 */
	public void initDocument()
	{
		InputStream is = null;
		
		try {
			is = Utils.OpenHttpConnection(xmlPath);
			
			// When the connection yields null, nothing is parsed and mDesignList keeps its earlier
			// contents.
			if( is != null )
			{

				DocumentBuilderFactory dbFactory = DocumentBuilderFactory.newInstance();

				DocumentBuilder xmlDoc = dbFactory.newDocumentBuilder();
				// As in getProductList, a parse failure is caught below and adds nothing.
				Document doc = xmlDoc.parse(is);
				Element element = doc.getDocumentElement();
				
				NodeList mychilds;
				Node item;
				
				NodeList nodeList = element.getChildNodes();
				
				for( int i = 0; i < nodeList.getLength(); i++ )
				{
					item = nodeList.item( i );
					if( item.getNodeType() == Node.ELEMENT_NODE )
					{
						if(nodeList.item( i ).getNodeName().equals("fenralix_product_list"))
						{
							mychilds = nodeList.item(i).getChildNodes();
							
							for(int j=0 ; j<mychilds.getLength() ; j++)
							{
								ArrayList<DesignInfo.ConfigItemInfo> tempList = new ArrayList<DesignInfo.ConfigItemInfo>();
								tempList.clear();
								
								if( mychilds.item( j ).getNodeType() == Node.ELEMENT_NODE )
								{
									if(mychilds.item( j ).getNodeName().equals("product"))
									{
										Node childNodes = mychilds.item( j );
										NodeList ttt = childNodes.getChildNodes();
										
										DesignInfo temp = new DesignInfo();
										
										for( int k = 0; k < ttt.getLength(); k++ ) 
										{
											if( ttt.item( k ).getNodeType() == Node.ELEMENT_NODE )
											{
												if(ttt.item( k ).getNodeName().equals("book_type"))
												{
													temp.book_type = ttt.item(k).getTextContent();
												}
												else if(ttt.item( k ).getNodeName().equals("book_size"))
												{
													temp.book_size = ttt.item(k).getTextContent();
												}
												else if(ttt.item( k ).getNodeName().equals("book_cover"))
												{
													temp.book_cover = ttt.item(k).getTextContent();
												}
												else if(ttt.item( k ).getNodeName().equals("name"))
												{
													temp.name = ttt.item(k).getTextContent();
												}
												else if(ttt.item( k ).getNodeName().equals("pattern"))
												{
													temp.pattern = ttt.item(k).getTextContent();
												}
												else if(ttt.item( k ).getNodeName().equals("book_content"))
												{
													temp.book_content = ttt.item(k).getTextContent();
												}
												else if(ttt.item( k ).getNodeName().equals("origin_price"))
												{
													temp.m_strOriginPrice = ttt.item(k).getTextContent();
												}
												else if(ttt.item( k ).getNodeName().equals("sale_price"))
												{
													temp.m_strSalePrice = ttt.item(k).getTextContent();
												}
												else if(ttt.item( k ).getNodeName().equals("item"))
												{
													DesignInfo.ConfigItemInfo configItem = new DesignInfo.ConfigItemInfo();
													org.w3c.dom.Element elem = (org.w3c.dom.Element)ttt.item(k);
													
													configItem.type = elem.getAttribute("type");
													configItem.thumb = elem.getAttribute("thumb");
													
													tempList.add(configItem);
												}
											}
										}
										
										temp.items = tempList;
										// The field mapping matches getProductList, but the result
										// goes into the shared mDesignList instead of a local
										// list.
										mDesignList.add(temp);
									}
								}
								
							}
						}
					}
				}
			}
			if( is != null )
				is.close();
		} catch (IOException e) {
			e.printStackTrace();
		} catch (ParserConfigurationException e) {
			e.printStackTrace();
		} catch (SAXException e) {
			e.printStackTrace();
		} finally {
			if( is != null )
			{
				try { is.close(); } catch (IOException e) { e.printStackTrace(); }
			}
		}
	}
}
