/*
 * Downloads three XML documents from the server that Utils.getServer names (a product design list,
 * a design category list and calendar start settings) and parses each with a DOM parser into the
 * public lists and settings object that callers read. The constructor builds the three URLs and
 * then calls initDocument, so all fetching and parsing is done, blocking, before construction
 * returns. The fetches run one after another, each inside its own try block. An IO, parser
 * configuration or SAX failure in one is printed, adds nothing from that document, and the next
 * fetch still runs. mDocumentXML and rootElement are overwritten by each parse.
 */
package fenralix.app.newcalendar;

import android.content.Context;
import android.util.Log;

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

import fenralix.app.utils.Utils;

public class CalendarDesignServerXML
{
	/**
	 * Replaced by each of the three parses, so after construction it holds the last document that
	 * parsed successfully.
	 */
	Document mDocumentXML;
	/**
	 * Root element of mDocumentXML, updated together with it on every parse.
	 */
	Element rootElement;
	
	private String xmlPath;
	private String categoryxmlPath;
	private String startsettingxml;
	
	/**
	 * One entry per product element under fenralix_product_list, in document order; initDocument
	 * appends without clearing, so calling it again adds the same products a second time.
	 */
	public ArrayList<DesignInfo> mAllServerDesignInfos = new ArrayList<DesignInfo>();
	/**
	 * One entry per category element under category_list, in document order; like the design list,
	 * it is appended to and never cleared.
	 */
	public ArrayList<DesignCategoryInfo> mDesignCategoryInfos = new ArrayList<DesignCategoryInfo>();
	/**
	 * Holds start_calendar and the calendar list; unlike the two lists, its calendarList is
	 * cleared when a calendar_list element is found, so reloading replaces those entries instead
	 * of appending.
	 */
	public CalendarStartSettingInfo mCalendarStartSettingInfo = new CalendarStartSettingInfo();
	
	public CalendarDesignServerXML(Context context)
	{
		// All three URLs share the same server base; initDocument reads them in this order:
		// designs, categories, start settings.
		xmlPath = Utils.getServer(context) + "download/2018_carlendar_s2/calendar_config.asp";
		categoryxmlPath = Utils.getServer(context) + "download/2018_carlendar_s2/category.asp";
		startsettingxml = Utils.getServer(context) + "download/2018_carlendar_s2/calendar_start_setting.xml";
		
		// Because loading runs here, the public fields are already filled, or left empty on
		// failure, when the object is handed back.
		initDocument();
	}
	
	/**
	 * Fetches and parses the three documents in sequence, each with the same pattern: open the
	 * stream, parse it, walk the direct children of the root, fill the matching public field, then
	 * close the stream.
	 */
	@SuppressWarnings("resource")
	public void initDocument()
	{
		InputStream is = null;
		try
		{
			is = Utils.OpenHttpConnection(xmlPath);
			
			// A null stream skips parsing, so the design list stays empty and control moves on to
			// the categories.
			if (is != null)
			{
				DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
				DocumentBuilder db = dbf.newDocumentBuilder();
				mDocumentXML = db.parse(is);
				
				rootElement = mDocumentXML.getDocumentElement();
				NodeList nodeList = rootElement.getChildNodes();
				
				Node currentNode = null;
				
				// Only direct children of the root are scanned, and the type check skips
				// non-element nodes such as whitespace text between tags; a fenralix_product_list
				// nested deeper is not found.
				for (int i = 0; i < nodeList.getLength(); i++)
				{
					currentNode = nodeList.item(i);
					
					if ((currentNode.getNodeType() == Node.ELEMENT_NODE) && (currentNode.getNodeName().equals("fenralix_product_list")))
					{
						NodeList tempNodeList = nodeList.item(i).getChildNodes();
						for (int j = 0; j < tempNodeList.getLength(); j++)
						{
							DesignInfo designInfo = new DesignInfo();
							
							ArrayList<DesignInfo.ConfigItemInfo> items = new ArrayList<DesignInfo.ConfigItemInfo>();
							items.clear();
							
							// Children other than product elements are skipped, so the DesignInfo
							// made above for them is dropped and only product elements add an
							// entry.
							if ((tempNodeList.item(j).getNodeType() == Node.ELEMENT_NODE) && (tempNodeList.item(j).getNodeName().equals("product")))
							{
								NodeList tempNodeList2 = tempNodeList.item(j).getChildNodes();
								for (int k = 0; k < tempNodeList2.getLength(); k++)
								{
									short tempNodeType = tempNodeList2.item(k).getNodeType();
									
									// Fields are matched by exact element name; if a name repeats,
									// the later element overwrites the earlier value, and
									// unrecognised children are ignored.
									if ((tempNodeType == Node.ELEMENT_NODE) && (tempNodeList2.item(k).getNodeName().equals("book_type")))
									{
										designInfo.book_type = tempNodeList2.item(k).getTextContent();
									}
									else if ((tempNodeList2.item(k).getNodeType() == Node.ELEMENT_NODE) && (tempNodeList2.item(k).getNodeName().equals("version")))
									{
										try
										{
											// trim lets padded values parse, e.g. " 3\n" gives 3;
											// a non-numeric value is printed and the field keeps
											// whatever value DesignInfo already held.
											designInfo.version = Integer.parseInt(tempNodeList2.item(k).getTextContent().trim());
										}
										catch (NumberFormatException e)
										{
											e.printStackTrace();
										}
									}
									else if ((tempNodeList2.item(k).getNodeType() == Node.ELEMENT_NODE) && (tempNodeList2.item(k).getNodeName().equals("size")))
									{
										try
										{
											designInfo.size = Float.parseFloat(tempNodeList2.item(k).getTextContent().trim());
										}
										catch (NumberFormatException e)
										{
											e.printStackTrace();
										}
									}
									else if ((tempNodeList2.item(k).getNodeType() == Node.ELEMENT_NODE) && (tempNodeList2.item(k).getNodeName().equals("name")))
									{
										designInfo.name = tempNodeList2.item(k).getTextContent();
									}
									else if ((tempNodeList2.item(k).getNodeType() == Node.ELEMENT_NODE) && (tempNodeList2.item(k).getNodeName().equals("book_content")))
									{
										designInfo.book_content = tempNodeList2.item(k).getTextContent();
									}
									else if ((tempNodeList2.item(k).getNodeType() == Node.ELEMENT_NODE) && (tempNodeList2.item(k).getNodeName().equals("book_size")))
									{
										designInfo.book_size = tempNodeList2.item(k).getTextContent();
									}
									else if ((tempNodeList2.item(k).getNodeType() == Node.ELEMENT_NODE) && (tempNodeList2.item(k).getNodeName().equals("category_code")))
									{
										designInfo.category_code = tempNodeList2.item(k).getTextContent();
									}
									else if ((tempNodeList2.item(k).getNodeType() == Node.ELEMENT_NODE) && (tempNodeList2.item(k).getNodeName().equals("need_img")))
									{
										designInfo.need_img = tempNodeList2.item(k).getTextContent();
									}
									else if ((tempNodeList2.item(k).getNodeType() == Node.ELEMENT_NODE) && (tempNodeList2.item(k).getNodeName().equals("delegate_img")))
									{
										// Each img element adds one DelegateImgInfo built from its
										// book_size and url attributes; several delegate_img
										// blocks all append to the same imgs list.
										NodeList tempNodeList3 = tempNodeList2.item(k).getChildNodes();
										
										for (int l = 0; l < tempNodeList3.getLength(); l++)
										{
											if ((tempNodeList3.item(l).getNodeType() == Node.ELEMENT_NODE) && (tempNodeList3.item(l).getNodeName().equals("img")))
											{
												Element element = (Element)tempNodeList3.item(l);
												
												DesignInfo.DelegateImgInfo imgInfo = new DesignInfo.DelegateImgInfo();
												
												imgInfo.book_size = element.getAttribute("book_size");
												imgInfo.url = element.getAttribute("url");
												
												designInfo.imgs.add(imgInfo);
											}
										}
									}
									else if ((tempNodeList2.item(k).getNodeType() == Node.ELEMENT_NODE) && (tempNodeList2.item(k).getNodeName().equals("item")))
									{
										// Every item child becomes one ConfigItemInfo read
										// entirely from attributes, kept in document order in
										// items.
										DesignInfo.ConfigItemInfo configItemInfo = new DesignInfo.ConfigItemInfo();
										
										Element e = (Element)tempNodeList2.item(k);
										
										configItemInfo.type = e.getAttribute("type");
										configItemInfo.caltype = e.getAttribute("caltype");
										configItemInfo.background_xml = e.getAttribute("background_xml");
										configItemInfo.layout_xml = e.getAttribute("layout_xml");
										configItemInfo.grid_xml = e.getAttribute("grid_xml");
										configItemInfo.thumb = e.getAttribute("thumb");
										
										items.add(configItemInfo);
									}
								}
								
								// The product is added even when it had no recognised children,
								// with an empty items list.
								designInfo.items = items;
								mAllServerDesignInfos.add(designInfo);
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
		
		// This close sits outside the try, so it also runs after a caught exception, and a stream
		// opened before a parse failure is still released.
		if (is != null)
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
		
		// The same stream variable is reused for the category document; the walk mirrors the
		// design parse, but each category element becomes one DesignCategoryInfo.
		try
		{
			is = Utils.OpenHttpConnection(categoryxmlPath);
			
			if (is != null)
			{
				DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
				DocumentBuilder db = dbf.newDocumentBuilder();
				mDocumentXML = db.parse(is);
				
				rootElement = mDocumentXML.getDocumentElement();
				NodeList nodeList = rootElement.getChildNodes();
				
				Node currentNode = null;
				
				for (int i = 0; i < nodeList.getLength(); i++)
				{
					currentNode = nodeList.item(i);
					
					if ((currentNode.getNodeType() == Node.ELEMENT_NODE) && (currentNode.getNodeName().equals("category_list")))
					{
						NodeList tempNodeList = nodeList.item(i).getChildNodes();
						for (int j = 0; j < tempNodeList.getLength(); j++)
						{
							if ((tempNodeList.item(j).getNodeType() == Node.ELEMENT_NODE) && (tempNodeList.item(j).getNodeName().equals("category")))
							{
								DesignCategoryInfo designCategoryInfo = new DesignCategoryInfo();
								
								NodeList tempNodeList2 = tempNodeList.item(j).getChildNodes();
								for (int k = 0; k < tempNodeList2.getLength(); k++)
								{
									Node n = tempNodeList2.item(k);
									
									if ((n.getNodeType() == Node.ELEMENT_NODE) && (n.getNodeName().equals("code")))
									{
										designCategoryInfo.code = n.getTextContent();
										// Logs every parsed code at error level under the tag
										// "Parse ThemeCategory".
										Log.e("Parse ThemeCategory", "code = " + designCategoryInfo.code);
									}
									else if ((n.getNodeType() == Node.ELEMENT_NODE) && (n.getNodeName().equals("name")))
									{
										designCategoryInfo.name = n.getTextContent();
									}
									else if ((n.getNodeType() == Node.ELEMENT_NODE) && (n.getNodeName().equals("sort")))
									{
										try
										{
											// As with version, surrounding whitespace is trimmed
											// first, and a non-numeric sort is printed while the
											// field keeps its prior value.
											designCategoryInfo.sort = Integer.parseInt(n.getTextContent().trim());
										}
										catch (NumberFormatException e)
										{
											e.printStackTrace();
										}
									}
									else if ((n.getNodeType() == Node.ELEMENT_NODE) && (n.getNodeName().equals("btn_on")))
									{
										designCategoryInfo.btn_on = n.getTextContent();
									}
									else if ((n.getNodeType() == Node.ELEMENT_NODE) && (n.getNodeName().equals("btn_out")))
									{
										designCategoryInfo.btn_out = n.getTextContent();
									}
									else if ((n.getNodeType() == Node.ELEMENT_NODE) && (n.getNodeName().equals("size")))
									{
										designCategoryInfo.size = n.getTextContent();
									}
								}
								
								// The category is added even if some or all of its fields were
								// absent from the XML.
								mDesignCategoryInfos.add(designCategoryInfo);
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
		
		if (is != null)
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
		
		try
		{
			is = Utils.OpenHttpConnection(startsettingxml);
			
			if (is != null)
			{
				DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
				DocumentBuilder db = dbf.newDocumentBuilder();
				mDocumentXML = db.parse(is);
				
				rootElement = mDocumentXML.getDocumentElement();
				NodeList nodeList = rootElement.getChildNodes();
				
				Node currentNode = null;
				
				for (int i = 0; i < nodeList.getLength(); i++)
				{
					currentNode = nodeList.item(i);
					
					// start_calendar is read directly off the root; if it appears more than once,
					// the last one wins.
					if ((currentNode.getNodeType() == Node.ELEMENT_NODE) && (currentNode.getNodeName().equals("start_calendar")))
					{
						mCalendarStartSettingInfo.start_calendar = nodeList.item(i).getTextContent();
					}
					
					if ((currentNode.getNodeType() == Node.ELEMENT_NODE) && (currentNode.getNodeName().equals("calendar_list")))
					{
						NodeList tempNodeList = nodeList.item(i).getChildNodes();
						// Clearing before the loop means a second calendar_list element replaces
						// the first one's entries instead of adding to them.
						mCalendarStartSettingInfo.calendarList.clear();
						for (int j = 0; j < tempNodeList.getLength(); j++)
						{
							if ((tempNodeList.item(j).getNodeType() == Node.ELEMENT_NODE) && (tempNodeList.item(j).getNodeName().equals("calendar")))
							{
								NodeList tempNodeList2 = tempNodeList.item(j).getChildNodes();
								
								calendar cal = new calendar();
								
								for (int k = 0; k < tempNodeList2.getLength(); k++)
								{
									Node n = tempNodeList2.item(k);
									
									if ((n.getNodeType() == Node.ELEMENT_NODE) && (n.getNodeName().equals("start_year_month")))
									{
										cal.start_year_month = n.getTextContent();
									}
									else if ((n.getNodeType() == Node.ELEMENT_NODE) && (n.getNodeName().equals("cover_year")))
									{
										cal.cover_year = n.getTextContent();
									}
								}
								
								// Each calendar element adds one entry, even if it has neither
								// start_year_month nor cover_year.
								mCalendarStartSettingInfo.calendarList.add(cal);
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
		
		// Releases the start-settings stream, again after any caught exception too.
		if (is != null)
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
