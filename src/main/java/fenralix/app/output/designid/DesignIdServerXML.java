/*
 * Fetches the design-ID product configuration and category lists from the server and turns them
 * into DesignInfo, OutputPageSetInfo and DesignCategoryInfo objects by walking DOM trees built
 * with the standard XML parser. The constructor builds the two remote URLs from Utils.getServer
 * and calls initDocument. initDocument streams the config document over HTTP and then the category
 * document, filling the three public lists in that order. The static methods repeat the same
 * parsing on demand. They first download each document to a file under
 * GlobalConst.DESIGNID_DOWNLOAD_DIR, then parse that file and return new lists without touching
 * any instance. Price data and a product version string are kept in preferences through Utils;
 * getPriceInfoBySize searches the JSON array that savePriceInfo stored.
 */
package fenralix.app.output.designid;

import android.content.Context;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.json.JSONArray;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

import fenralix.app.data.PrintPriceInfo;
import fenralix.app.dicabook.DesignCategoryInfo;
import fenralix.app.dicabook.DesignInfo;
import fenralix.app.output.OutputPageSetInfo;
import fenralix.app.utils.GlobalConst;
import fenralix.app.utils.Utils;

/**
 * An instance holds what initDocument parsed, and callers read the public lists directly. The
 * static helpers use only locals, the files they download and the preferences they write.
 */
public class DesignIdServerXML{
	/**
	 * Refers to the last document initDocument parsed: the category document if it loaded,
	 * otherwise the config document, or null if neither parsed.
	 */
	Document mDocumentXML;

	/**
	 * Root of mDocumentXML and reassigned together with it.
	 */
	Element rootElement;

	/**
	 * Products from every product element under any fancy_product_list element of the config
	 * document. initDocument appends and never clears this list, so a second call adds each
	 * product again.
	 */
	public ArrayList<DesignInfo> mDesignList = new ArrayList<DesignInfo>();

	/**
	 * Categories in document order from the category document. Like mDesignList, initDocument
	 * never clears it.
	 */
	public ArrayList<DesignCategoryInfo> mDesignCategoryInfos = new ArrayList<DesignCategoryInfo>();

	/**
	 * Page-set entries from the config document. Only the entries of the last fancy_page element
	 * remain, because each fancy_page clears the list before adding to it.
	 */
	public ArrayList<OutputPageSetInfo> mListPageSet = new ArrayList<OutputPageSetInfo>();

	/**
	 * Despite its name, this holds the remote config URL, not a local file path; initDocument
	 * opens it as an HTTP stream.
	 */
	private String xmlPath;
	private String categoryxmlPath;

	int m_nProduct;

	/**
	 * initDocument is called directly, so both documents are fetched and fully parsed before the
	 * constructor returns.
	 */
	public DesignIdServerXML(Context c, int nProduct) {
		m_nProduct = nProduct;
		xmlPath = String.format("%s/download/designid/config.asp", Utils.getServer(c));
		categoryxmlPath = String.format("%s/download/designid/category.asp", Utils.getServer(c));
		initDocument(c);
	}

	/**
	 * Runs two passes, config first and then category, each with its own try/finally. An IO,
	 * parser-setup or SAX failure in the first pass is printed, and the category pass still runs.
	 * Other exceptions are not caught here. One case is a NumberFormatException from a non-numeric
	 * set, version, size or sort value. Such an exception leaves the method after the stream is
	 * closed, and if it comes from the first pass the category pass is skipped.
	 */
	public void initDocument(Context c) {

		InputStream stream = null;
		try {
			stream =  Utils.OpenHttpConnection(xmlPath);
			// without a config stream the categories are still loaded below
			if (stream != null) {
			DocumentBuilderFactory docBuilderFactory = DocumentBuilderFactory.newInstance();

			DocumentBuilder docBuilder = docBuilderFactory.newDocumentBuilder();

			// The whole document is parsed before any loop runs, so malformed XML throws
			// SAXException here and nothing from the config is added to any list.
			mDocumentXML = docBuilder.parse(stream);

			rootElement = mDocumentXML.getDocumentElement();

			NodeList rootNodeList = rootElement.getChildNodes();

			// Only direct element children of the root named fancy_product_list are walked.
			// Whitespace text nodes fail the ELEMENT_NODE test, and if there are several
			// fancy_product_list elements, all of them contribute.
			for (int i = 0; i < rootNodeList.getLength(); i++) {
				if (rootNodeList.item(i).getNodeType() == Node.ELEMENT_NODE
						&& rootNodeList.item(i).getNodeName().equals("fancy_product_list")) {
					NodeList childList = rootNodeList.item(i).getChildNodes();
					for (int j = 0; j < childList.getLength(); j++) {
						if (childList.item(j).getNodeType() == Node.ELEMENT_NODE
								&& childList.item(j).getNodeName().equals("fancy_page")){
							// Because of this clear, two fancy_page elements holding three and two
							// page_info entries leave mListPageSet with just the two from the
							// second.
							mListPageSet.clear();
							NodeList allNodes = childList.item(j).getChildNodes();
							for (int k = 0; k < allNodes.getLength(); k++) {
								if(allNodes.item(k).getNodeType() == Node.ELEMENT_NODE
										&& allNodes.item(k).getNodeName().equals("page_info")){
									OutputPageSetInfo page_info = new OutputPageSetInfo();
									Element pageElement = (Element)allNodes.item(k);
									// The set attribute must hold an integer. Text such as "2a"
									// makes parseInt throw NumberFormatException, which none of
									// the catch clauses below handle.
									page_info.mSetCount = Integer.parseInt(pageElement.getAttribute("set"));
									page_info.mStrBookSize = pageElement.getAttribute("book_size");

									mListPageSet.add(page_info);
								}
							}
						} else if (childList.item(j).getNodeType() == Node.ELEMENT_NODE
								&& childList.item(j).getNodeName().equals("product")) {
							// New lists are made for each product, so every DesignInfo gets its
							// own items and imgs rather than sharing one list.
							ArrayList<DesignInfo.ConfigItemInfo> tItems = new ArrayList<DesignInfo.ConfigItemInfo>();
							tItems.clear();

							ArrayList<DesignInfo.DelegateImgInfo> tImgs = new ArrayList<DesignInfo.DelegateImgInfo>();
							tImgs.clear();

							NodeList childInfoList = childList.item(j).getChildNodes();
							DesignInfo product = new DesignInfo();
							// Child elements are matched by name. A repeated element overwrites
							// the earlier value and unknown names are ignored. A field with no
							// matching element keeps the value DesignInfo gave it on construction.
							for (int k = 0; k < childInfoList.getLength(); k++) {
								if (childInfoList.item(k).getNodeType() == Node.ELEMENT_NODE
										&& childInfoList.item(k).getNodeName().equals("book_type")) {
									product.book_type = childInfoList.item(k).getTextContent();
								} else if (childInfoList.item(k).getNodeType() == Node.ELEMENT_NODE
										&& childInfoList.item(k).getNodeName().equals("book_group")) {
									product.book_group = childInfoList.item(k).getTextContent();
								} else if (childInfoList.item(k).getNodeType() == Node.ELEMENT_NODE
										&& childInfoList.item(k).getNodeName().equals("book_size")) {
									product.book_size = childInfoList.item(k).getTextContent();
								} else if (childInfoList.item(k).getNodeType() == Node.ELEMENT_NODE
										&& childInfoList.item(k).getNodeName().equals("version")) {
									// version is parsed as an int and size, below, as a float.
									// Non-numeric text in either throws NumberFormatException out
									// of initDocument.
									product.version = Integer.parseInt(childInfoList.item(k).getTextContent());
								} else if (childInfoList.item(k).getNodeType() == Node.ELEMENT_NODE
										&& childInfoList.item(k).getNodeName().equals("size")) {
									product.size = Float.parseFloat(childInfoList.item(k).getTextContent());
								} else if (childInfoList.item(k).getNodeType() == Node.ELEMENT_NODE
										&& childInfoList.item(k).getNodeName().equals("name")) {
									product.name = childInfoList.item(k).getTextContent();
								} else if (childInfoList.item(k).getNodeType() == Node.ELEMENT_NODE
										&& childInfoList.item(k).getNodeName().equals("book_content")) {
									product.book_content = childInfoList.item(k).getTextContent();
								} else if (childInfoList.item(k).getNodeType() == Node.ELEMENT_NODE
										&& childInfoList.item(k).getNodeName().equals("origin_price")) {
									product.m_strOriginPrice = childInfoList.item(k).getTextContent();
								} else if (childInfoList.item(k).getNodeType() == Node.ELEMENT_NODE
										&& childInfoList.item(k).getNodeName().equals("sale_price")) {
									product.m_strSalePrice = childInfoList.item(k).getTextContent();
								} else if (childInfoList.item(k).getNodeType() == Node.ELEMENT_NODE
										&& childInfoList.item(k).getNodeName().equals("need_img")) {
									product.need_img = childInfoList.item(k).getTextContent();
								} else if (childInfoList.item(k).getNodeType() == Node.ELEMENT_NODE
									&& childInfoList.item(k).getNodeName().equals("delegate_img")) {
									// Only img children of delegate_img count. Each one becomes a
									// DelegateImgInfo built from its book_size and url attributes,
									// and these collect across every delegate_img element of the
									// same product.
									NodeList imgChildList = childInfoList.item(k).getChildNodes();
									for(int l=0; l<imgChildList.getLength(); l++){
										if(imgChildList.item(l).getNodeType() == Node.ELEMENT_NODE
												&& imgChildList.item(l).getNodeName().equals("img")){

											Element imgElement = (Element)imgChildList.item(l);
											DesignInfo.DelegateImgInfo imgInfo = new DesignInfo.DelegateImgInfo();
											imgInfo.book_size = imgElement.getAttribute("book_size");
											imgInfo.url = imgElement.getAttribute("url");

											tImgs.add(imgInfo);
										}
									}

								} else if (childInfoList.item(k).getNodeType() == Node.ELEMENT_NODE
										&& childInfoList.item(k).getNodeName().equals("item")) {
									// Each item element becomes one ConfigItemInfo built from six
									// attributes, kept in document order within the product.
									DesignInfo.ConfigItemInfo configItem = new DesignInfo.ConfigItemInfo();

									Element ielm = (Element) childInfoList.item(k);
									configItem.type =  ielm.getAttribute("type");
									configItem.page_info =  ielm.getAttribute("page_info");
									configItem.background_xml =  ielm.getAttribute("background_xml");
									configItem.layout_xml =  ielm.getAttribute("layout_xml");
									configItem.deco_xml =  ielm.getAttribute("deco_xml");
									configItem.thumb =  ielm.getAttribute("thumb");

									tItems.add(configItem);
								}
							}
							// The lists are attached after the loop, so a product with no item or
							// img children still gets empty, non-null lists.
							product.items = tItems;
							product.imgs = tImgs;

							mDesignList.add(product);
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
		}

		finally {
			// The stream is closed here, before the second try, because the same variable is
			// reused for the category connection.
			if (stream != null) {
				try {
					stream.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}

		// The category pass runs even when the config stream was null or its parse failed.
		try {
			stream =  Utils.OpenHttpConnection(categoryxmlPath);
			// This return still passes through the finally below, which sees a null stream and
			// closes nothing.
			if (stream == null) {
				return;
			}
			DocumentBuilderFactory docBuilderFactory = DocumentBuilderFactory.newInstance();

			DocumentBuilder docBuilder = docBuilderFactory.newDocumentBuilder();

			mDocumentXML = docBuilder.parse(stream);

			rootElement = mDocumentXML.getDocumentElement();

			NodeList rootNodeList = rootElement.getChildNodes();

			for (int i = 0; i < rootNodeList.getLength(); i++) {
				if (rootNodeList.item(i).getNodeType() == Node.ELEMENT_NODE
						&& rootNodeList.item(i).getNodeName().equals("category_list")) {
					NodeList childList = rootNodeList.item(i).getChildNodes();
					for (int j = 0; j < childList.getLength(); j++) {
						if (childList.item(j).getNodeType() == Node.ELEMENT_NODE
								&& childList.item(j).getNodeName().equals("category")){

							DesignCategoryInfo categoryInfo = new DesignCategoryInfo();
							NodeList childInfoList = childList.item(j).getChildNodes();
							for (int k = 0; k < childInfoList.getLength(); k++) {
								Node currentNode = childInfoList.item(k);

								// type is tested in its own if, outside the else-if chain. Since
								// the names all differ, an element still fills at most one field.
								// Unlike getCategories, this pass never reads a selected element.
								if (currentNode.getNodeType() == Node.ELEMENT_NODE && currentNode.getNodeName().equals("type")) {
									categoryInfo.type = currentNode.getTextContent();
								}

								if (currentNode.getNodeType() == Node.ELEMENT_NODE && currentNode.getNodeName().equals("size")) {
									categoryInfo.size = currentNode.getTextContent();
								} else if (currentNode.getNodeType() == Node.ELEMENT_NODE && currentNode.getNodeName().equals("name")) {
									categoryInfo.name = currentNode.getTextContent();
								} else if (currentNode.getNodeType() == Node.ELEMENT_NODE && currentNode.getNodeName().equals("sort")) {
									// sort must be an integer, or NumberFormatException escapes
									// initDocument uncaught.
									categoryInfo.sort = Integer.parseInt(currentNode.getTextContent());
								} else if (currentNode.getNodeType() == Node.ELEMENT_NODE && currentNode.getNodeName().equals("btn_on")) {
									categoryInfo.btn_on = currentNode.getTextContent();
								} else if (currentNode.getNodeType() == Node.ELEMENT_NODE && currentNode.getNodeName().equals("btn_out")) {
									categoryInfo.btn_out = currentNode.getTextContent();
								}
							}

							// The category is added even when none of its children matched, so an
							// empty category element still gives a DesignCategoryInfo with default
							// fields.
							mDesignCategoryInfos.add(categoryInfo);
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
		}

		finally {
			if (stream != null) {
				try {
					stream.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
	}

	/**
	 * Downloads the config URL to DESIGNID_DOWNLOAD_DIR plus config.asp, which is a different
	 * local file from the config.xml shared by getDesignIdPageList and getDesignIdList. It then
	 * returns the text of the first root-level update_version element. "0" is returned when there
	 * is no such element or when anything throws while downloading, opening or parsing.
	 */
	public static String getUpdateProductVersion(Context c){
		String strUrl = String.format("%s/download/designid/config.asp", Utils.getServer(c));
		String xmlPath = GlobalConst.DESIGNID_DOWNLOAD_DIR + "config.asp";

		// define xml dom infos
		Document mDocumentXML;

		Element rootElement;

		ArrayList<DesignInfo> mDesignList = new ArrayList<DesignInfo>();

		InputStream stream = null;

		try {
			// If downloadFile or opening the file throws, the catch below prints it and control
			// falls through to return "0".
			Utils.downloadFile(strUrl, xmlPath);

			stream = new FileInputStream(xmlPath);
			DocumentBuilderFactory docBuilderFactory = DocumentBuilderFactory.newInstance();

			DocumentBuilder docBuilder = docBuilderFactory.newDocumentBuilder();

			mDocumentXML = docBuilder.parse(stream);

			rootElement = mDocumentXML.getDocumentElement();

			NodeList rootNodeList = rootElement.getChildNodes();

			for (int i = 0; i < rootNodeList.getLength(); i++) {
				if (rootNodeList.item(i).getNodeType() == Node.ELEMENT_NODE
						&& rootNodeList.item(i).getNodeName().equals("update_version")) {
					// Returning from inside the try still runs the finally, so the file stream is
					// closed first. For example, an update_version element containing 12 returns
					// the string "12", not a number.
					return rootNodeList.item(i).getTextContent();
				}
			}

		} catch (Exception e) {
			e.printStackTrace();
		}

		finally {
			if (stream != null) {
				try {
					stream.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}

		// Reached when the root has no update_version child or an exception was caught.
		return "0";
	}

	public static void saveUpdateProductVersion(Context c, String strVersion){
		// Writes through Utils.savePref under the DesignIdProductVersion key, for example the
		// string getUpdateProductVersion returned.
		Utils.savePref(c, "DesignIdProductVersion", strVersion);
	}

	public static void savePriceInfo(Context c, JSONArray array) {
		// The whole array is stored as one JSON string under DesignIDPhotoPrice, the key
		// getPriceInfoBySize reads back.
		Utils.savePref(c, "DesignIDPhotoPrice", array.toString());
	}

	/**
	 * Scans the saved price array in order for the first object whose size string equals the
	 * argument exactly. For example, with a stored array holding objects with size "A" and "B",
	 * asking for "B" builds a PrintPriceInfo from the second object. The result is null when
	 * nothing matches. It is also null when anything throws: a null size, a stored value that is
	 * not a JSON array, or an element with no size key. A throw ends the search even if a later
	 * element would have matched.
	 */
	public static PrintPriceInfo getPriceInfoBySize(Context c, String size) {
		PrintPriceInfo info = null;

		try {
			String strPrice = Utils.readPref(c, "DesignIDPhotoPrice");
			JSONArray array = new JSONArray(strPrice);
			for (int i = 0; i < array.length(); i++) {
				if (size.equals(array.getJSONObject(i).getString("size"))) {
					info = new PrintPriceInfo(array.getJSONObject(i));
					break;
				}
			}
		} catch (Exception e) {
		}
		return info;
	}

	/**
	 * Downloads the config URL to config.xml and builds only the page-set list, skipping product
	 * elements. Every exception is caught, so after a failure it returns whatever was collected so
	 * far, possibly an empty list but never null.
	 */
	public static ArrayList<OutputPageSetInfo> getDesignIdPageList(Context c){
		String strUrl = String.format("%s/download/designid/config.asp", Utils.getServer(c));
		String xmlPath = GlobalConst.DESIGNID_DOWNLOAD_DIR + "config.xml";

		// define xml dom infos
		Document mDocumentXML;

		Element rootElement;

		ArrayList<OutputPageSetInfo> mListPageSet = new ArrayList<OutputPageSetInfo>();

		InputStream stream = null;

		try {
			Utils.downloadFile(strUrl, xmlPath);

			stream = new FileInputStream(xmlPath);
			DocumentBuilderFactory docBuilderFactory = DocumentBuilderFactory.newInstance();

			DocumentBuilder docBuilder = docBuilderFactory.newDocumentBuilder();

			mDocumentXML = docBuilder.parse(stream);

			rootElement = mDocumentXML.getDocumentElement();

			NodeList rootNodeList = rootElement.getChildNodes();

			for (int i = 0; i < rootNodeList.getLength(); i++) {
				if (rootNodeList.item(i).getNodeType() == Node.ELEMENT_NODE
						&& rootNodeList.item(i).getNodeName().equals("fancy_product_list")) {
					NodeList childList = rootNodeList.item(i).getChildNodes();
					for (int j = 0; j < childList.getLength(); j++) {
						if (childList.item(j).getNodeType() == Node.ELEMENT_NODE
								&& childList.item(j).getNodeName().equals("fancy_page")){
							// As in initDocument, only the page_info entries of the last
							// fancy_page element survive.
							mListPageSet.clear();
							NodeList allNodes = childList.item(j).getChildNodes();
							for (int k = 0; k < allNodes.getLength(); k++) {
								if(allNodes.item(k).getNodeType() == Node.ELEMENT_NODE
										&& allNodes.item(k).getNodeName().equals("page_info")){
									OutputPageSetInfo page_info = new OutputPageSetInfo();
									Element pageElement = (Element)allNodes.item(k);
									page_info.mSetCount = Integer.parseInt(pageElement.getAttribute("set"));
									page_info.mStrBookSize = pageElement.getAttribute("book_size");

									mListPageSet.add(page_info);
								}
							}
						}
					}

				}
			}

		} catch (Exception e) {
			e.printStackTrace();
		}

		finally {
			if (stream != null) {
				try {
					stream.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}

		// A fresh list on each call, so callers may keep or change it without affecting later
		// calls.
		return mListPageSet;
	}

	/**
	 * Downloads the config URL to the same config.xml file as getDesignIdPageList and builds only
	 * the product list. Every exception is caught, so the products parsed before a failure are
	 * still returned.
	 */
	public static ArrayList<DesignInfo> getDesignIdList(Context c){

		String strUrl = String.format("%s/download/designid/config.asp", Utils.getServer(c));
		String xmlPath = GlobalConst.DESIGNID_DOWNLOAD_DIR + "config.xml";

		// define xml dom infos
		Document mDocumentXML;

		Element rootElement;

		ArrayList<DesignInfo> mDesignList = new ArrayList<DesignInfo>();
		InputStream stream = null;

		try {
			Utils.downloadFile(strUrl, xmlPath);

			stream = new FileInputStream(xmlPath);
			DocumentBuilderFactory docBuilderFactory = DocumentBuilderFactory.newInstance();

			DocumentBuilder docBuilder = docBuilderFactory.newDocumentBuilder();

			mDocumentXML = docBuilder.parse(stream);

			rootElement = mDocumentXML.getDocumentElement();

			NodeList rootNodeList = rootElement.getChildNodes();

			for (int i = 0; i < rootNodeList.getLength(); i++) {
				if (rootNodeList.item(i).getNodeType() == Node.ELEMENT_NODE
						&& rootNodeList.item(i).getNodeName().equals("fancy_product_list")) {
					NodeList childList = rootNodeList.item(i).getChildNodes();
					for (int j = 0; j < childList.getLength(); j++) {
						// New lists are made for every child node j, including whitespace and
						// non-product nodes, but only a product element attaches them. Each
						// product therefore owns its own lists.
						ArrayList<DesignInfo.ConfigItemInfo> tItems = new ArrayList<DesignInfo.ConfigItemInfo>();
						tItems.clear();

						ArrayList<DesignInfo.DelegateImgInfo> tImgs = new ArrayList<DesignInfo.DelegateImgInfo>();
						tImgs.clear();

						// Same product parsing as in initDocument, except that fancy_page elements
						// are skipped here.
						if (childList.item(j).getNodeType() == Node.ELEMENT_NODE
								&& childList.item(j).getNodeName().equals("product")) {
							NodeList childInfoList = childList.item(j).getChildNodes();
							DesignInfo product = new DesignInfo();
							for (int k = 0; k < childInfoList.getLength(); k++) {
								if (childInfoList.item(k).getNodeType() == Node.ELEMENT_NODE
										&& childInfoList.item(k).getNodeName().equals("book_type")) {
									product.book_type = childInfoList.item(k).getTextContent();
								} else if (childInfoList.item(k).getNodeType() == Node.ELEMENT_NODE
										&& childInfoList.item(k).getNodeName().equals("book_group")) {
									product.book_group = childInfoList.item(k).getTextContent();
								} else if (childInfoList.item(k).getNodeType() == Node.ELEMENT_NODE
										&& childInfoList.item(k).getNodeName().equals("book_size")) {
									product.book_size = childInfoList.item(k).getTextContent();
								} else if (childInfoList.item(k).getNodeType() == Node.ELEMENT_NODE
										&& childInfoList.item(k).getNodeName().equals("version")) {
									product.version = Integer.parseInt(childInfoList.item(k).getTextContent());
								} else if (childInfoList.item(k).getNodeType() == Node.ELEMENT_NODE
										&& childInfoList.item(k).getNodeName().equals("size")) {
									product.size = Float.parseFloat(childInfoList.item(k).getTextContent());
								} else if (childInfoList.item(k).getNodeType() == Node.ELEMENT_NODE
										&& childInfoList.item(k).getNodeName().equals("name")) {
									product.name = childInfoList.item(k).getTextContent();
								} else if (childInfoList.item(k).getNodeType() == Node.ELEMENT_NODE
										&& childInfoList.item(k).getNodeName().equals("book_content")) {
									product.book_content = childInfoList.item(k).getTextContent();
								} else if (childInfoList.item(k).getNodeType() == Node.ELEMENT_NODE
										&& childInfoList.item(k).getNodeName().equals("origin_price")) {
									product.m_strOriginPrice = childInfoList.item(k).getTextContent();
								} else if (childInfoList.item(k).getNodeType() == Node.ELEMENT_NODE
										&& childInfoList.item(k).getNodeName().equals("sale_price")) {
									product.m_strSalePrice = childInfoList.item(k).getTextContent();
								} else if (childInfoList.item(k).getNodeType() == Node.ELEMENT_NODE
										&& childInfoList.item(k).getNodeName().equals("need_img")) {
									product.need_img = childInfoList.item(k).getTextContent();
								} else if (childInfoList.item(k).getNodeType() == Node.ELEMENT_NODE
										&& childInfoList.item(k).getNodeName().equals("delegate_img")) {
									NodeList imgChildList = childInfoList.item(k).getChildNodes();
									for(int l=0; l<imgChildList.getLength(); l++){
										if(imgChildList.item(l).getNodeType() == Node.ELEMENT_NODE
												&& imgChildList.item(l).getNodeName().equals("img")){

											Element imgElement = (Element)imgChildList.item(l);
											DesignInfo.DelegateImgInfo imgInfo = new DesignInfo.DelegateImgInfo();
											imgInfo.book_size = imgElement.getAttribute("book_size");
											imgInfo.url = imgElement.getAttribute("url");

											tImgs.add(imgInfo);
										}
									}

								} else if (childInfoList.item(k).getNodeType() == Node.ELEMENT_NODE
										&& childInfoList.item(k).getNodeName().equals("item")) {
									DesignInfo.ConfigItemInfo configItem = new DesignInfo.ConfigItemInfo();

									Element ielm = (Element) childInfoList.item(k);
									configItem.type =  ielm.getAttribute("type");
									configItem.page_info =  ielm.getAttribute("page_info");
									configItem.background_xml =  ielm.getAttribute("background_xml");
									configItem.layout_xml =  ielm.getAttribute("layout_xml");
									configItem.deco_xml =  ielm.getAttribute("deco_xml");
									configItem.thumb =  ielm.getAttribute("thumb");

									tItems.add(configItem);
								}
							}
							product.items = tItems;
							product.imgs = tImgs;

							mDesignList.add(product);
						}
					}

				}
			}

		} catch (Exception e) {
			e.printStackTrace();
		}

		finally {
			if (stream != null) {
				try {
					stream.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}

		return mDesignList;
	}

	/**
	 * Downloads the category URL to category.xml and parses each category, including the selected
	 * value that initDocument skips. Only IO, parser-setup and SAX exceptions are caught and
	 * printed. A non-integer sort or selected throws NumberFormatException to the caller, after
	 * the finally has closed the stream.
	 */
	public static ArrayList<DesignCategoryInfo> getCategories(Context c){
		String strUrl = String.format("%s/download/designid/category.asp", Utils.getServer(c));
		String xmlPath = GlobalConst.DESIGNID_DOWNLOAD_DIR + "category.xml";

		// define xml dom infos
		Document mDocumentXML;

		Element rootElement;

		ArrayList<DesignCategoryInfo> mDesignCategoryInfos = new ArrayList<DesignCategoryInfo>();

		InputStream stream = null;
		try {
			Utils.downloadFile(strUrl, xmlPath);

			stream = new FileInputStream(xmlPath);
			DocumentBuilderFactory docBuilderFactory = DocumentBuilderFactory.newInstance();

			DocumentBuilder docBuilder = docBuilderFactory.newDocumentBuilder();

			mDocumentXML = docBuilder.parse(stream);

			rootElement = mDocumentXML.getDocumentElement();

			NodeList rootNodeList = rootElement.getChildNodes();

			for (int i = 0; i < rootNodeList.getLength(); i++) {
				if (rootNodeList.item(i).getNodeType() == Node.ELEMENT_NODE
						&& rootNodeList.item(i).getNodeName().equals("category_list")) {
					NodeList childList = rootNodeList.item(i).getChildNodes();
					for (int j = 0; j < childList.getLength(); j++) {
						if (childList.item(j).getNodeType() == Node.ELEMENT_NODE
								&& childList.item(j).getNodeName().equals("category")){

							DesignCategoryInfo categoryInfo = new DesignCategoryInfo();
							NodeList childInfoList = childList.item(j).getChildNodes();
							for (int k = 0; k < childInfoList.getLength(); k++) {
								Node currentNode = childInfoList.item(k);

								if (currentNode.getNodeType() == Node.ELEMENT_NODE && currentNode.getNodeName().equals("type")) {
									categoryInfo.type = currentNode.getTextContent();
								}

								if (currentNode.getNodeType() == Node.ELEMENT_NODE && currentNode.getNodeName().equals("size")) {
									categoryInfo.size = currentNode.getTextContent();
								} else if (currentNode.getNodeType() == Node.ELEMENT_NODE && currentNode.getNodeName().equals("name")) {
									categoryInfo.name = currentNode.getTextContent();
								} else if (currentNode.getNodeType() == Node.ELEMENT_NODE && currentNode.getNodeName().equals("sort")) {
									categoryInfo.sort = Integer.parseInt(currentNode.getTextContent());
								} else if (currentNode.getNodeType() == Node.ELEMENT_NODE && currentNode.getNodeName().equals("selected")) {
									// selected must be an integer, like sort above.
									categoryInfo.selected = Integer.parseInt(currentNode.getTextContent());
								} else if (currentNode.getNodeType() == Node.ELEMENT_NODE && currentNode.getNodeName().equals("btn_on")) {
									categoryInfo.btn_on = currentNode.getTextContent();
								} else if (currentNode.getNodeType() == Node.ELEMENT_NODE && currentNode.getNodeName().equals("btn_out")) {
									categoryInfo.btn_out = currentNode.getTextContent();
								}
							}

							// Added even when no child matched, giving a DesignCategoryInfo with
							// default fields.
							mDesignCategoryInfos.add(categoryInfo);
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
		}

		finally {
			if (stream != null) {
				try {
					stream.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}

		// Empty, not null, when the download, parse or root structure yields no category elements.
		return mDesignCategoryInfos;
	}

	/**
	 * Joins DESIGNID_DOWNLOAD_DIR with the name Utils.getFileNameFromUrl returns and always
	 * appends .xml after it. No separator is added between the parts, the same way the other local
	 * paths in this class are built.
	 */
	public static String getXmlLocalPath(String url){
		String fileName = Utils.getFileNameFromUrl(url);
		return String.format("%s%s%s", GlobalConst.DESIGNID_DOWNLOAD_DIR, fileName, ".xml");
	}

}
