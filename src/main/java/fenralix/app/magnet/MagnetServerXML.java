/*
 * Reads the magnet product configuration XML into size categories and product designs. The
 * constructor fetches the config URL and parses it at once, so the two public lists are filled by
 * the time it returns, or left partly filled on an I/O or parse error. getProductPrice works on
 * the same config in two steps: one call with true downloads it to a local file, and a later call
 * with false parses that copy into "size_price" strings. getXmlLocalPath maps a URL to a file name
 * under the local magnet directory.
 */
package fenralix.app.magnet;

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
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

import fenralix.app.dicabook.DesignCategoryInfo;
import fenralix.app.dicabook.DesignInfo;
import fenralix.app.utils.GlobalConst;
import fenralix.app.utils.Utils;

public class MagnetServerXML {
	/**
	 * Only appended to by initDocument, one entry per product element.
	 */
	public ArrayList<DesignInfo> mDesignList = new ArrayList<DesignInfo>();
	/**
	 * The URL initDocument reads.
	 */
	private String xmlPath;
	private String categoryPath;
	public ArrayList<DesignCategoryInfo> mDesignCategoryInfos = new ArrayList<DesignCategoryInfo>();

	/**
	 * Joins LOCAL_MAGNET_DIR, the name Utils.getFileNameFromUrl takes from the URL, and ".xml".
	 */
	public static String getXmlLocalPath(String url) {
		String xmlName = Utils.getFileNameFromUrl(url);
		return String.format("%s%s%s", GlobalConst.LOCAL_MAGNET_DIR, xmlName, ".xml");
	}

	/**
	 * Construction includes the network read and parse done by initDocument.
	 */
	public MagnetServerXML(Context context) {
		categoryPath = Utils.getServer(context) + "/download/magnet_s1/config.asp";
		xmlPath = Utils.getServer(context) + "/download/magnet_s1/config.asp";
		initDocument();
	}

	public void initDocument() {
		InputStream is = null;
		try {
			is = Utils.OpenHttpConnection(xmlPath);
			// With no stream both lists stay empty.
			if (is == null)
				return;
			DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
			DocumentBuilder builder = null;
			builder = factory.newDocumentBuilder();
			Document parse = builder.parse(is);
			Element root = parse.getDocumentElement();
			NodeList rootChilds = root.getChildNodes();

			// Only direct element children of the root are looked at, matched by tag name; the two
			// sections may come in either order.
			for (int i = 0; i < rootChilds.getLength(); i++) {
				if (rootChilds.item(i).getNodeType() == Element.ELEMENT_NODE && rootChilds.item(i).getNodeName().equals("fenralix_product_category")) {
					NodeList magnetCategoryList = rootChilds.item(i).getChildNodes();
					// Cleared at each category section, so a later section replaces an earlier
					// one.
					mDesignCategoryInfos.clear();
					for (int j = 0; j < magnetCategoryList.getLength(); j++) {
						if (magnetCategoryList.item(j).getNodeType() == Element.ELEMENT_NODE && magnetCategoryList.item(j).getNodeName().equals("option")) {
							DesignCategoryInfo setting = new DesignCategoryInfo();

							Element productCategory = (Element) magnetCategoryList.item(j);
							// The category code is the raw book_size attribute; a missing or
							// non-numeric count or dpi makes parseInt throw NumberFormatException,
							// which none of the catches below handle.
							setting.code = productCategory.getAttribute("book_size");
							setting.name = setting.code + "cm";
							setting.product_count = Integer.parseInt(productCategory.getAttribute("product_count"));
							setting.product_dpi = Integer.parseInt(productCategory.getAttribute("product_dpi"));
							setting.product_type = productCategory.getAttribute("product_type");
							// Prices stay strings; MagnetOptionDlg parses them when showing them.
							setting.product_origin_price = productCategory.getAttribute("product_origin_price");
							setting.product_sale_price = productCategory.getAttribute("product_sale_price");

							mDesignCategoryInfos.add(setting);
						}
					}
				} else if (rootChilds.item(i).getNodeType() == Element.ELEMENT_NODE && rootChilds.item(i).getNodeName().equals("fenralix_product_list")) {
					NodeList productChilds = rootChilds.item(i).getChildNodes();
					for (int k = 0; k < productChilds.getLength(); k++) {
						// New lists are made for every child node, including text nodes, so each
						// product gets its own lists; clear() on a new list changes nothing.
						ArrayList<DesignInfo.ConfigItemInfo> items = new ArrayList<DesignInfo.ConfigItemInfo>();    // 초기화 시킨다.
						items.clear();
						ArrayList<DesignInfo.DelegateImgInfo> delegateImgsInfos = new ArrayList<DesignInfo.DelegateImgInfo>();    // 초기화 시킨다.
						delegateImgsInfos.clear();

						if (productChilds.item(k).getNodeType() == Element.ELEMENT_NODE && productChilds.item(k).getNodeName().equals("product")) {
							NodeList productData = productChilds.item(k).getChildNodes();

							DesignInfo info = new DesignInfo();
							// Each known tag sets one field, and a repeated tag keeps its last
							// value; item tags instead add to the list in document order.
							for (int j = 0; j < productData.getLength(); j++) {
								if (productData.item(j).getNodeType() == Element.ELEMENT_NODE && productData.item(j).getNodeName().equals("book_type")) {
									info.book_type = productData.item(j).getTextContent();
								} else if (productData.item(j).getNodeType() == Element.ELEMENT_NODE && productData.item(j).getNodeName().equals("book_size")) {
									info.book_size = productData.item(j).getTextContent();
								} else if (productData.item(j).getNodeType() == Element.ELEMENT_NODE && productData.item(j).getNodeName().equals("version")) {
									// A non-numeric version or size throws NumberFormatException
									// out of initDocument.
									info.version = Integer.parseInt(productData.item(j).getTextContent());
								} else if (productData.item(j).getNodeType() == Element.ELEMENT_NODE && productData.item(j).getNodeName().equals("size")) {
									info.size = Float.parseFloat(productData.item(j).getTextContent());
								} else if (productData.item(j).getNodeType() == Element.ELEMENT_NODE && productData.item(j).getNodeName().equals("name")) {
									info.name = productData.item(j).getTextContent();
								} else if (productData.item(j).getNodeType() == Element.ELEMENT_NODE && productData.item(j).getNodeName().equals("book_content")) {
									info.book_content = productData.item(j).getTextContent();
								} else if (productData.item(j).getNodeType() == Element.ELEMENT_NODE && productData.item(j).getNodeName().equals("origin_price")) {
									info.m_strOriginPrice = productData.item(j).getTextContent();
								} else if (productData.item(j).getNodeType() == Element.ELEMENT_NODE && productData.item(j).getNodeName().equals("sale_price")) {
									info.m_strSalePrice = productData.item(j).getTextContent();
								} else if (productData.item(j).getNodeType() == Element.ELEMENT_NODE && productData.item(j).getNodeName().equals("need_img")) {
									info.need_img = productData.item(j).getTextContent();
								} else if (productData.item(j).getNodeType() == Element.ELEMENT_NODE && productData.item(j).getNodeName().equals("code")) {
									// The code tag becomes category_code, which MagnetOptionDlg
									// matches against category codes.
									info.category_code = productData.item(j).getTextContent();
								} else if (productData.item(j).getNodeType() == Element.ELEMENT_NODE && productData.item(j).getNodeName().equals("book_mm")) {
									info.book_mm = productData.item(j).getTextContent();
								} else if (productData.item(j).getNodeType() == Element.ELEMENT_NODE && productData.item(j).getNodeName().equals("item")) {
									DesignInfo.ConfigItemInfo item = new DesignInfo.ConfigItemInfo();

									Element property = (Element) productData.item(j);
									item.type = property.getAttribute("type");
									// The xml attribute names the layout file MagnetOptionDlg
									// downloads for a design's first item.
									item.layout_xml = property.getAttribute("xml");
									item.thumb = property.getAttribute("thumb");
									item.background_thumb = property.getAttribute("background_thumb");

									items.add(item);
								}
							}
							info.items = items;
							// No element fills the image list, so every design gets an empty one.
							info.imgs = delegateImgsInfos;
							mDesignList.add(info);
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
			// The stream is closed whether parsing succeeded or not.
			if (is != null) {
				try {
					is.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
	}

	/**
	 * With isDownloadXML true it only downloads and returns an empty list; with false it parses
	 * the local copy from an earlier download.
	 */
	public static ArrayList<String> getProductPrice(Context context, boolean isDownloadXML){
		ArrayList<String> list = new ArrayList<String>();

		String xmlPath = Utils.getServer(context) + "/download/magnet_s1/config.asp";
		String xmlLocalPath = GlobalConst.LOCAL_MAGNET_DIR + "config.asp";

		if(isDownloadXML){
			Utils.downloadFile(xmlPath, xmlLocalPath);
			return list;
		}

		FileInputStream is = null;
		try {
			is = new FileInputStream(xmlLocalPath);
			DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
			DocumentBuilder builder = null;
			builder = factory.newDocumentBuilder();
			Document parse = builder.parse(is);
			Element root = parse.getDocumentElement();
			NodeList rootChilds = root.getChildNodes();

			for (int i = 0; i < rootChilds.getLength(); i++) {
				if (rootChilds.item(i).getNodeType() == Element.ELEMENT_NODE && rootChilds.item(i).getNodeName().equals("fenralix_product_category")) {
					NodeList magnetCategoryList = rootChilds.item(i).getChildNodes();
					for (int j = 0; j < magnetCategoryList.getLength(); j++) {
						if (magnetCategoryList.item(j).getNodeType() == Element.ELEMENT_NODE && magnetCategoryList.item(j).getNodeName().equals("option")) {
							Element productCategory = (Element) magnetCategoryList.item(j);
							// Each entry joins size and sale price, e.g. size "7" and price "5000"
							// give "7_5000"; duplicates are skipped and first-seen order is kept.
							String category = productCategory.getAttribute("book_size") + "_" + productCategory.getAttribute("product_sale_price");
							if(!list.contains(category))
								list.add(category);
						}
					}
				}
			}
		} catch (ParserConfigurationException | SAXException | IOException e) {
			e.printStackTrace();
		} finally {
			if (is != null) {
				try {
					is.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		return list;
	}
}
