/*
 * Fetches and parses two server XML lists during construction: the design configuration and the
 * design categories. The results go into two public lists that TaskDesignListLoad reads from a
 * background thread. Each document is parsed with DOM along a fixed nesting: root, then
 * fenralix_product_list, then product and its fields for designs; root, then category_list, then
 * category and its fields for categories. IO, parser setup and SAX errors are printed and leave a
 * list holding whatever was added before the failure. Each input stream is closed in its own
 * finally block.
 */
package fenralix.app.canvas;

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

import fenralix.app.dicabook.DesignCategoryInfo;
import fenralix.app.dicabook.DesignInfo;
import fenralix.app.dicabook.DesignInfo.ConfigItemInfo;
import fenralix.app.utils.Utils;

public class CanvasFrameDesignServerXML {
	/**
	 * One DesignInfo per product element, in document order.
	 */
	public ArrayList<DesignInfo> mAllServerDesignInfos = new ArrayList<DesignInfo>();
	/**
	 * Kept in document order; the parsed sort value does not reorder the list.
	 */
	public ArrayList<DesignCategoryInfo> mDesignCategoryInfos = new ArrayList<DesignCategoryInfo>();
	/**
	 * Holds whichever document was parsed last; the category parse overwrites the design document.
	 */
	Document mDocumentXML;
	Element rootElement;
	
	public CanvasFrameDesignServerXML(Context mContext) {
		initDocument(mContext);
	}
	
	public void initDocument(Context mContext) {
		String sServerUrl = Utils.getServer(mContext);
		sServerUrl += "/download/canvas/config_s1.asp";
		
		String sServerCategoryUrl = Utils.getServer(mContext);
		sServerCategoryUrl += "/download/canvas/category_s1.asp?pcode=canvas";
		
		InputStream is = null;
		
		try {
			is = Utils.OpenHttpConnection(sServerUrl); 
			// A null stream skips parsing and leaves the design list empty.
			if(is != null) {
				DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
				DocumentBuilder builder = factory.newDocumentBuilder();
				mDocumentXML = builder.parse(is);
				rootElement = mDocumentXML.getDocumentElement();
				NodeList nodeList = rootElement.getChildNodes();
				// Only direct children of the root named fenralix_product_list are read.
				for(int nFirstIndex=0; nFirstIndex < nodeList.getLength(); nFirstIndex++) {
					if(nodeList.item(nFirstIndex).getNodeType() == Element.ELEMENT_NODE) {
						//list
						if(nodeList.item(nFirstIndex).getNodeName().equals("fenralix_product_list")) {
							Node listNode = nodeList.item(nFirstIndex);
							NodeList productListNodeList = listNode.getChildNodes();

							for(int nSecondIndex=0; nSecondIndex < productListNodeList.getLength(); nSecondIndex++) {
								// A fresh DesignInfo and item list are made for every child node,
								// but only product elements are added.
								DesignInfo designInfo = new DesignInfo();
								ArrayList<ConfigItemInfo> designInfoByType = new ArrayList<ConfigItemInfo>();
								designInfoByType.clear();
								
								if(productListNodeList.item(nSecondIndex).getNodeType() == Element.ELEMENT_NODE) {
									if(productListNodeList.item(nSecondIndex).getNodeName().equals("product")) {
										Node productNode = productListNodeList.item(nSecondIndex);
										NodeList productNodeList = productNode.getChildNodes();
										
										for(int nThirdIndex=0; nThirdIndex < productNodeList.getLength(); nThirdIndex++) {
											if(productNodeList.item(nThirdIndex).getNodeType() == Element.ELEMENT_NODE) {
												//type
												if(productNodeList.item(nThirdIndex).getNodeName().equals("book_type")) {
													designInfo.book_type = productNodeList.item(nThirdIndex).getTextContent();
												} else if(productNodeList.item(nThirdIndex).getNodeType() == Element.ELEMENT_NODE &&
																productNodeList.item(nThirdIndex).getNodeName().equals("book_size")) {
													designInfo.book_size = productNodeList.item(nThirdIndex).getTextContent();
												//book_form
												} else if(productNodeList.item(nThirdIndex).getNodeType() == Element.ELEMENT_NODE && 
														productNodeList.item(nThirdIndex).getNodeName().equals("book_form")){
													designInfo.book_form = productNodeList.item(nThirdIndex).getTextContent();;													
												} else if(productNodeList.item(nThirdIndex).getNodeType() == Element.ELEMENT_NODE &&
														productNodeList.item(nThirdIndex).getNodeName().equals("version")) {
													// Integer.parseInt throws an unchecked
													// NumberFormatException on non-numeric text. That
													// exception is not among the caught types, so it
													// escapes the constructor.
													designInfo.version = Integer.parseInt(productNodeList.item(nThirdIndex).getTextContent().trim());
												} else if(productNodeList.item(nThirdIndex).getNodeType() == Element.ELEMENT_NODE &&
														productNodeList.item(nThirdIndex).getNodeName().equals("size")) {
													// Float.parseFloat ignores surrounding whitespace
													// itself, so no trim is needed here.
													designInfo.size = Float.parseFloat(productNodeList.item(nThirdIndex).getTextContent());
												} else if(productNodeList.item(nThirdIndex).getNodeType() == Element.ELEMENT_NODE &&
														productNodeList.item(nThirdIndex).getNodeName().equals("name")) {
													designInfo.name = productNodeList.item(nThirdIndex).getTextContent();
												} else if(productNodeList.item(nThirdIndex).getNodeType() == Element.ELEMENT_NODE &&
														productNodeList.item(nThirdIndex).getNodeName().equals("book_content")) {
													designInfo.book_content = productNodeList.item(nThirdIndex).getTextContent();
												} else if(productNodeList.item(nThirdIndex).getNodeType() == Element.ELEMENT_NODE &&
														productNodeList.item(nThirdIndex).getNodeName().equals("origin_price")) {
													// A non-numeric price propagates a
													// NumberFormatException out of the constructor, just
													// as version does.
													designInfo.origin_price = Integer.valueOf(productNodeList.item(nThirdIndex).getTextContent().trim());
												} else if(productNodeList.item(nThirdIndex).getNodeType() == Element.ELEMENT_NODE &&
														productNodeList.item(nThirdIndex).getNodeName().equals("sale_price")) {
													designInfo.sale_price = Integer.valueOf(productNodeList.item(nThirdIndex).getTextContent().trim());
												} else if(productNodeList.item(nThirdIndex).getNodeType() == Element.ELEMENT_NODE &&
														productNodeList.item(nThirdIndex).getNodeName().equals("need_img")) {
													designInfo.need_img = productNodeList.item(nThirdIndex).getTextContent();
												} else if(productNodeList.item(nThirdIndex).getNodeType() == Element.ELEMENT_NODE &&
														productNodeList.item(nThirdIndex).getNodeName().equals("item")) {
													// getAttribute returns an empty string for an absent
													// attribute, so missing type, xml or thumb values
													// become "". Items keep document order, and the
													// activity uses the first one.
													ConfigItemInfo configItem = new ConfigItemInfo();
													Element e = (Element)productNodeList.item(nThirdIndex);
													configItem.type = e.getAttribute("type");
													configItem.layout_xml = e.getAttribute("xml");
													configItem.thumb = e.getAttribute("thumb");
													designInfoByType.add(configItem);
												}
											}
										}	
										
										// Attached even when empty. The activity then fails on
										// items.get(0), so each product needs at least one item.
										designInfo.items = designInfoByType;
										mAllServerDesignInfos.add(designInfo);
									}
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
		} finally {
			if(is != null) {
				try {
					is.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		
		try {
			is = Utils.OpenHttpConnection(sServerCategoryUrl); 
			if(is != null) {
				DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
				DocumentBuilder builder = factory.newDocumentBuilder();
				mDocumentXML = builder.parse(is);
				rootElement = mDocumentXML.getDocumentElement();
				
				NodeList nodeList = rootElement.getChildNodes();
				for(int i=0; i < nodeList.getLength(); i++) {
					if(nodeList.item(i).getNodeType() == Element.ELEMENT_NODE) {
						if(nodeList.item(i).getNodeName().equals("category_list")) {
							Node categoryListNode = nodeList.item(i);
							
							NodeList categoryListNodeList = categoryListNode.getChildNodes();
							for(int j=0; j < categoryListNodeList.getLength(); j++) {
								if(categoryListNodeList.item(j).getNodeType() == Element.ELEMENT_NODE) {
									if(categoryListNodeList.item(j).getNodeName().equals("category")) {
										DesignCategoryInfo designCategoryInfo = new DesignCategoryInfo();
										
										Node categoryNode = categoryListNodeList.item(j);
										NodeList categoryNodeList = categoryNode.getChildNodes();
										
										for(int k=0; k < categoryNodeList.getLength(); k++) {
											Node node = categoryNodeList.item(k);
											
											if(node.getNodeType() == Element.ELEMENT_NODE && node.getNodeName().equals("type"))
												designCategoryInfo.type = node.getTextContent();
											else if(node.getNodeType() == Element.ELEMENT_NODE && node.getNodeName().equals("size"))
												designCategoryInfo.size = node.getTextContent();
											else if(node.getNodeType() == Element.ELEMENT_NODE && node.getNodeName().equals("name"))
												designCategoryInfo.name = node.getTextContent();
											else if(node.getNodeType() == Element.ELEMENT_NODE && node.getNodeName().equals("sort"))
												designCategoryInfo.sort = Integer.parseInt(node.getTextContent().trim());
											else if(node.getNodeType() == Element.ELEMENT_NODE && node.getNodeName().equals("btn_on"))
												designCategoryInfo.btn_on = node.getTextContent();
											else if(node.getNodeType() == Element.ELEMENT_NODE && node.getNodeName().equals("btn_out"))
												designCategoryInfo.btn_out = node.getTextContent();
										}
										
										// Added even when fields are missing. Absent fields keep
										// whatever values DesignCategoryInfo starts with.
										mDesignCategoryInfos.add(designCategoryInfo);
									}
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
		} finally {
			if(is != null) {
				try {
					is.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
	}
}
