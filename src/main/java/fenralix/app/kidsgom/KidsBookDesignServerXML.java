/*
 * Downloads the kids-book configuration XML from the app's server and parses it with DOM into two
 * lists, one of cover ranges and one of designs. The constructor does all of this synchronously,
 * so the lists are filled, or left empty, by the time it returns. Parsing looks only at children
 * of book_product_list elements under the root: cover_range elements become CoverRange entries
 * with their range_info children, and product elements become DesignInfo entries with their item
 * children. Errors are printed and end parsing early, leaving whatever entries were already added.
 */
package fenralix.app.kidsgom;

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

import fenralix.app.dicabook.CoverRange;
import fenralix.app.dicabook.DesignInfo;
import fenralix.app.utils.Utils;

/**
 * 키즈곰곰북 디자인 정보를 갖고 있음
 */
public class KidsBookDesignServerXML {
	/**
	 * Both lists keep document order and may be partial if parsing stopped on an error.
	 */
	public ArrayList<DesignInfo> mAllServerDesignInfos;
	public ArrayList<CoverRange> mAllServerRangeInfos;

	public KidsBookDesignServerXML(Context mContext) {
		mAllServerDesignInfos = new ArrayList<DesignInfo>();
		mAllServerRangeInfos = new ArrayList<CoverRange>();
		initDocument(mContext);
	}

	/**
	 * Appends to the existing lists without clearing them, so calling this again adds duplicate
	 * entries.
	 */
	public void initDocument(Context mContext) {
		InputStream inputStream = null;
		boolean isSuccess = true;
		String url = null;

		url = Utils.getServer(mContext) + "download/kidsbook/book_config_s2.xml";
		
		try {

			// A failed connection skips parsing entirely, and both lists stay empty.
			inputStream = Utils.OpenHttpConnection(url);

		} catch (IOException e1) {
			e1.printStackTrace();
			isSuccess = false;
		}

		if (isSuccess && inputStream != null) {
			try {
				DocumentBuilderFactory docBuilderFactory = DocumentBuilderFactory.newInstance();
				DocumentBuilder docBuilder = docBuilderFactory.newDocumentBuilder();
				Document doc = docBuilder.parse(inputStream);
				NodeList listOfTop = doc.getDocumentElement().getChildNodes();
				for (int s = 0; s < listOfTop.getLength(); s++) {
					// Other elements at the top level, and non-element nodes such as whitespace,
					// are ignored.
					if (listOfTop.item(s).getNodeType() == Node.ELEMENT_NODE && listOfTop.item(s).getNodeName().equals("book_product_list")) {
						NodeList listOfProductlist = listOfTop.item(s).getChildNodes();

						for (int i = 0; i < listOfProductlist.getLength(); i++) {
							
							CoverRange cr = new CoverRange();
							ArrayList<CoverRange.RangeInfo> rangeInfos = new ArrayList<CoverRange.RangeInfo>();
							rangeInfos.clear();

							if (listOfProductlist.item(i).getNodeType() == Node.ELEMENT_NODE && listOfProductlist.item(i).getNodeName().equals("cover_range")) 
							{
								Element eElement = (Element) listOfProductlist.item(i);
								cr.id = eElement.getAttribute("id");
								// An edit_height is parsed only when edit_width is present and
								// non-empty; a missing edit_height then reads as "" and fails to
								// parse.
								if(eElement.getAttribute("edit_width") != null && !eElement.getAttribute("edit_width").equals("")){
									cr.edit_width = Float.valueOf(eElement.getAttribute("edit_width"));
									cr.edit_height = Float.valueOf(eElement.getAttribute("edit_height"));
								}
								
								NodeList listOfItems = listOfProductlist.item(i).getChildNodes();
								
								for (int j = 0; j < listOfItems.getLength(); j++) {
									if (listOfItems.item(j).getNodeType() == Node.ELEMENT_NODE
											&& listOfItems.item(j).getNodeName().equals("range_info")) {
										
										CoverRange.RangeInfo info = new CoverRange.RangeInfo();
										
										Element aElement = (Element) listOfItems.item(j);
										// A missing or non-numeric range, width or height throws
										// NumberFormatException, which ends the whole parse and
										// keeps only the entries finished before it.
										info.range = Integer.valueOf(aElement.getAttribute("range"));
										info.width = Float.valueOf(aElement.getAttribute("width"));
										info.height = Float.valueOf(aElement.getAttribute("height"));
										info.img = aElement.getAttribute("img");
										
										rangeInfos.add(info);
									}
								}
								cr.rangeInfos = rangeInfos;
								mAllServerRangeInfos.add(cr);
							}
							
							DesignInfo di = new DesignInfo();
							ArrayList<DesignInfo.ConfigItemInfo> items = new ArrayList<DesignInfo.ConfigItemInfo>();
							items.clear();
							
							// Unknown child tags are ignored, and a repeated scalar tag overwrites
							// the earlier value.
							if (listOfProductlist.item(i).getNodeType() == Node.ELEMENT_NODE && listOfProductlist.item(i).getNodeName().equals("product")) {
							
								NodeList listOfUsable = listOfProductlist.item(i).getChildNodes();							
								for (int j = 0; j < listOfUsable.getLength(); j++) {
									if (listOfUsable.item(j).getNodeType() == Node.ELEMENT_NODE
											&& listOfUsable.item(j).getNodeName().equals("book_type")) {
										di.book_type = listOfUsable.item(j).getTextContent();
									} else if (listOfUsable.item(j).getNodeType() == Node.ELEMENT_NODE
											&& listOfUsable.item(j).getNodeName().equals("version")) {
										// A bad version or size number raises
										// NumberFormatException, which ends parsing as described
										// above.
										di.version = Integer.parseInt(listOfUsable.item(j).getTextContent());
									} else if (listOfUsable.item(j).getNodeType() == Node.ELEMENT_NODE
											&& listOfUsable.item(j).getNodeName().equals("size")) {
										di.size = Float.parseFloat(listOfUsable.item(j).getTextContent());
									} else if (listOfUsable.item(j).getNodeType() == Node.ELEMENT_NODE
											&& listOfUsable.item(j).getNodeName().equals("name")) {
										di.name = listOfUsable.item(j).getTextContent();
									} else if (listOfUsable.item(j).getNodeType() == Node.ELEMENT_NODE
											&& listOfUsable.item(j).getNodeName().equals("book_content")) {
										di.book_content = listOfUsable.item(j).getTextContent();
									} else if (listOfUsable.item(j).getNodeType() == Node.ELEMENT_NODE
											&& listOfUsable.item(j).getNodeName().equals("category_code")) {
										di.category_code = listOfUsable.item(j).getTextContent();
									} else if (listOfUsable.item(j).getNodeType() == Node.ELEMENT_NODE
											&& listOfUsable.item(j).getNodeName().equals("need_img")) {
										di.need_img = listOfUsable.item(j).getTextContent();
									} else if (listOfUsable.item(j).getNodeType() == Node.ELEMENT_NODE
											&& listOfUsable.item(j).getNodeName().equals("delegate_img")) {
										Element eElement = (Element) listOfUsable.item(j);
										// getAttribute returns "" for a missing attribute, so
										// either cover image may be empty.
										di.hard_img = eElement.getAttribute("hard_cover_img");
										di.soft_img = eElement.getAttribute("soft_cover_img");
									} else if (listOfUsable.item(j).getNodeType() == Node.ELEMENT_NODE
											&& listOfUsable.item(j).getNodeName().equals("item")) {
										DesignInfo.ConfigItemInfo item = new DesignInfo.ConfigItemInfo();

										Element eElement = (Element) listOfUsable.item(j);
										item.type = eElement.getAttribute("type");
										item.size = eElement.getAttribute("size");
										item.sort = eElement.getAttribute("sort");
										item.background_xml = eElement.getAttribute("background_xml");
										item.layout_xml = eElement.getAttribute("layout_xml");
										item.deco_xml = eElement.getAttribute("deco_xml");
										// The detail view skips items whose thumb is "", which is
										// what a missing thumb attribute yields.
										item.thumb = eElement.getAttribute("thumb");
										items.add(item);
									}
								}
								// A product with no item children still gets an empty list rather
								// than null.
								di.items = items;
								mAllServerDesignInfos.add(di);
							}

						}
					}

				}

			} catch (IOException e) {
				isSuccess = false;
				e.printStackTrace();
			} catch (ParserConfigurationException e) {
				isSuccess = false;
				e.printStackTrace();
			} catch (SAXException e) {
				isSuccess = false;
				e.printStackTrace();
			} catch (NumberFormatException e) {
				isSuccess = false;
				e.printStackTrace();
			}
		}

		// The stream is closed once parsing finishes or after one of the caught exceptions stops
		// it.
		if (inputStream != null) {
			try {
				inputStream.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}

}
