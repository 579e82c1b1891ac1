/*
 * Downloads a product configuration XML for one product number and keeps only the page-set options
 * and designs whose size string matches that product's sticker size. For product numbers 5 and 9
 * to 11 it also downloads and parses a category list. All loading happens inside the constructor
 * through initDocument, so the three public lists are already filled when the object is returned.
 * The parser only looks at direct children of the root and their children. The first IO, parser or
 * number error ends the load and keeps whatever was added so far.
 */
package fenralix.app.sticker;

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

import fenralix.app.data.PageSetInfo;
import fenralix.app.dicabook.DesignCategoryInfo;
import fenralix.app.dicabook.DesignInfo;
import fenralix.app.utils.GlobalFunction;
import fenralix.app.utils.Utils;

public class StickerServerXML {
	private String xmlPath;
	private String categoryPath;
	/**
	 * Chooses the URLs in the constructor, and its size string from GlobalFunction.getStickerSize
	 * filters both options and designs.
	 */
	private int m_nProduct;

	/**
	 * Public results that callers read after construction, filled by initDocument.
	 */
	public ArrayList<DesignInfo> mDesignList = new ArrayList<>();
	public ArrayList<DesignCategoryInfo> mDesignCategoryInfos = new ArrayList<>();
	public ArrayList<PageSetInfo> mListPageSet = new ArrayList<>();

	public StickerServerXML(int nProduct, Context context) {
		m_nProduct = nProduct;
		// The default category path is set first and then replaced only for product 8 and products
		// 9 to 11.
		categoryPath = Utils.getServer(context) + "/download/custom_sticker_s1/category.asp";
		// Product 6 always requests pcode=9x8, while the final else appends the size string for
		// the given product number.
		if(m_nProduct == 5)
			xmlPath = Utils.getServer(context) + "/download/custom_sticker_s1/config_s1.asp";
		else if(m_nProduct == 6)
			xmlPath = Utils.getServer(context) + "/download/sticker_s2/config_s2.asp?pcode=9x8";
		else if(m_nProduct == 7)
			xmlPath = Utils.getServer(context) + "/download/tattoo_sticker_s1/config.asp";
		else if(m_nProduct == 8){
            categoryPath = Utils.getServer(context) + "/download/card_sticker_s1/category.asp";
			xmlPath = Utils.getServer(context) + "/download/card_sticker_s1/config_s1.asp";
		}
        else if(m_nProduct == 9 || m_nProduct == 10 || m_nProduct == 11) {
            categoryPath = Utils.getServer(context) + "/download/tincase_s1/category.asp";
            xmlPath = Utils.getServer(context) + "/download/tincase_s1/config_s1.asp";
        }
		else
			xmlPath = Utils.getServer(context) + "/download/sticker_s1/config_s1.asp?pcode=" + GlobalFunction.getStickerSize(m_nProduct);

		// Runs the network download and parse synchronously, so the constructor blocks until both
		// requests finish or fail.
		initDocument();
	}

	// Keeps the parser from resolving external entities where it supports these features
	private static void disableExternalEntities(DocumentBuilderFactory factory) {
		// Both features share one try block, so if the parser rejects the first feature, the
		// second is not attempted.
		try {
			factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
			factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
		} catch (ParserConfigurationException e) {
			// parser does not support these features
		}
	}

	/**
	 * A second call appends designs to mDesignList again, because that list is never cleared here,
	 * whereas mListPageSet and mDesignCategoryInfos are cleared per section.
	 */
	public void initDocument(){
		NodeList nodeList;
		InputStream inputStream = null;
		DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
		disableExternalEntities(dbf);
		try {
	        DocumentBuilder db;
			db = dbf.newDocumentBuilder();
			// A null stream skips the config parsing, but the method still goes on to the category
			// download below.
			inputStream = Utils.OpenHttpConnection(xmlPath);
			if(inputStream != null) {
				Document dom = db.parse(inputStream);
				Element docEle = dom.getDocumentElement();
				// Child nodes include whitespace text nodes, which is why every check below also
				// tests for ELEMENT_NODE.
				nodeList = docEle.getChildNodes();

				for (int i = 0; i < nodeList.getLength(); i++) {
					// Sections are chosen by tag name, and any other top-level element is ignored.
					if (nodeList.item(i).getNodeType() == Node.ELEMENT_NODE && nodeList.item(i).getNodeName().equals("fenralix_product_option")) {
						NodeList list = nodeList.item(i).getChildNodes();
						// Cleared for each section, so with several fenralix_product_option elements
						// only the last one's options remain.
						mListPageSet.clear();
						for (int j = 0; j < list.getLength(); j++) {
							if (list.item(j).getNodeType() == Node.ELEMENT_NODE && list.item(j).getNodeName().equals("option")) {
								PageSetInfo pageSetInfo = new PageSetInfo();
								Element option = (Element) list.item(j);
								pageSetInfo.book_size = option.getAttribute("book_size");
								// For an absent attribute getAttribute returns an empty string,
								// and Integer.parseInt then throws NumberFormatException, which
								// ends the walk.
								pageSetInfo.product_count = Integer.parseInt(option.getAttribute("product_count"));

								// An option is kept only when its book_size attribute equals this
								// size string exactly, so an option for another size is parsed and
								// then dropped.
								String book_size = GlobalFunction.getStickerSize(m_nProduct);
								if(pageSetInfo.book_size.equals(book_size))
									mListPageSet.add(pageSetInfo);
							}
						}

					} else if (nodeList.item(i).getNodeType() == Node.ELEMENT_NODE && nodeList.item(i).getNodeName().equals("fenralix_product_list")) {
						NodeList list = nodeList.item(i).getChildNodes();

						for (int j = 0; j < list.getLength(); j++) {
							// A new list per child gives each DesignInfo its own items list
							// instead of one list shared by all products.
							ArrayList<DesignInfo.ConfigItemInfo> configItemInfos = new ArrayList<>();
							configItemInfos.clear();
							ArrayList<DesignInfo.DelegateImgInfo> delegateImgInfos = new ArrayList<>();
							delegateImgInfos.clear();
							if (list.item(j).getNodeType() == Node.ELEMENT_NODE && list.item(j).getNodeName().equals("product")) {
								NodeList list2 = list.item(j).getChildNodes();
								DesignInfo designInfo = new DesignInfo();

								// Scalar tags overwrite earlier values, so a repeated tag keeps
								// its last value, while item tags accumulate.
								for (int k = 0; k < list2.getLength(); k++) {
									if (list2.item(k).getNodeType() == Node.ELEMENT_NODE && list2.item(k).getNodeName().equals("book_type")) {
										designInfo.book_type = list2.item(k).getTextContent();
									} else if (list2.item(k).getNodeType() == Node.ELEMENT_NODE && list2.item(k).getNodeName().equals("book_size")) {
										designInfo.book_size = list2.item(k).getTextContent();
									} else if (list2.item(k).getNodeType() == Node.ELEMENT_NODE && list2.item(k).getNodeName().equals("version")) {
										// Non-numeric version or size text throws
										// NumberFormatException, which ends the whole load,
										// including the category download.
										designInfo.version = Integer.parseInt(list2.item(k).getTextContent());
									} else if (list2.item(k).getNodeType() == Node.ELEMENT_NODE && list2.item(k).getNodeName().equals("size")) {
										designInfo.size = Float.parseFloat(list2.item(k).getTextContent());
									} else if (list2.item(k).getNodeType() == Node.ELEMENT_NODE && list2.item(k).getNodeName().equals("name")) {
										designInfo.name = list2.item(k).getTextContent();
									} else if (list2.item(k).getNodeType() == Node.ELEMENT_NODE && list2.item(k).getNodeName().equals("book_content")) {
										designInfo.book_content = list2.item(k).getTextContent();
									} else if (list2.item(k).getNodeType() == Node.ELEMENT_NODE && list2.item(k).getNodeName().equals("origin_price")) {
										designInfo.m_strOriginPrice = list2.item(k).getTextContent();
									} else if (list2.item(k).getNodeType() == Node.ELEMENT_NODE && list2.item(k).getNodeName().equals("sale_price")) {
										designInfo.m_strSalePrice = list2.item(k).getTextContent();
									} else if (list2.item(k).getNodeType() == Node.ELEMENT_NODE && list2.item(k).getNodeName().equals("need_img")) {
										designInfo.need_img = list2.item(k).getTextContent();
									} else if (list2.item(k).getNodeType() == Node.ELEMENT_NODE && list2.item(k).getNodeName().equals("code")) {
										designInfo.category_code = list2.item(k).getTextContent();
									} else if (list2.item(k).getNodeType() == Node.ELEMENT_NODE && list2.item(k).getNodeName().equals("item")){
										DesignInfo.ConfigItemInfo configItemInfo = new DesignInfo.ConfigItemInfo();

										Element item = (Element)list2.item(k);
										// getAttribute returns an empty string for a missing
										// attribute, so an absent type, xml or thumb is stored as
										// "" rather than null.
										configItemInfo.type = item.getAttribute("type");
										configItemInfo.layout_xml = item.getAttribute("xml");
										configItemInfo.thumb = item.getAttribute("thumb");
										configItemInfos.add(configItemInfo);
									}
								}

								designInfo.items = configItemInfos;
								// Nothing in this parser fills imgs, so it is always assigned an
								// empty list.
								designInfo.imgs = delegateImgInfos;

								String book_size = GlobalFunction.getStickerSize(m_nProduct);
								// Every child of a product is read before this filter, so a
								// product with a different size is discarded only after full
								// parsing.
								if (designInfo.book_size.equals(book_size))
									mDesignList.add(designInfo);
							}
						}
					}
	            }
		   }
		   // Closing here matters because inputStream is reassigned for the category download, and
		   // the finally block closes only the stream it refers to last.
		   if(inputStream != null)
			   inputStream.close();

			//category file
			if(m_nProduct == 5) {
				// Category data is fetched only for product 5 and products 9 to 11, even though
				// categoryPath is set for every product.
				inputStream = Utils.OpenHttpConnection(categoryPath);
				if (inputStream != null) {
					// A fresh factory gets the same external-entity settings before it parses the
					// category document.
					dbf = DocumentBuilderFactory.newInstance();
					disableExternalEntities(dbf);
					db = dbf.newDocumentBuilder();

					Document dom = db.parse(inputStream);
					Element docEle = dom.getDocumentElement();
					nodeList = docEle.getChildNodes();

					for (int i = 0; i < nodeList.getLength(); i++) {
						if (nodeList.item(i).getNodeType() == Node.ELEMENT_NODE && nodeList.item(i).getNodeName().equals("category_list")) {
							// Cleared per category_list element, so if several exist, only the
							// last one's categories remain.
							mDesignCategoryInfos.clear();
							NodeList list = nodeList.item(i).getChildNodes();
							for (int j = 0; j < list.getLength(); j++) {
								if (list.item(j).getNodeType() == Node.ELEMENT_NODE && list.item(j).getNodeName().equals("category")) {
									NodeList list2 = list.item(j).getChildNodes();

									DesignCategoryInfo categoryInfo = new DesignCategoryInfo();
									for (int k = 0; k < list2.getLength(); k++) {
										if (list2.item(k).getNodeType() == Node.ELEMENT_NODE && list2.item(k).getNodeName().equals("name")) {
											categoryInfo.name = list2.item(k).getTextContent();
										} else if (list2.item(k).getNodeType() == Node.ELEMENT_NODE && list2.item(k).getNodeName().equals("code")) {
											categoryInfo.code = list2.item(k).getTextContent();
										}
									}
									// A category is added even without name or code children, and
									// those fields then keep DesignCategoryInfo's defaults.
									mDesignCategoryInfos.add(categoryInfo);
								}
							}
						}
					}
				}
			}
            else if(m_nProduct == 9 || m_nProduct == 10 || m_nProduct == 11) {
                // Same parsing as the product 5 branch, but reading the tincase category path set
                // in the constructor.
                inputStream = Utils.OpenHttpConnection(categoryPath);
                if (inputStream != null) {
                    dbf = DocumentBuilderFactory.newInstance();
                    disableExternalEntities(dbf);
                    db = dbf.newDocumentBuilder();

                    Document dom = db.parse(inputStream);
                    Element docEle = dom.getDocumentElement();
                    nodeList = docEle.getChildNodes();

                    for (int i = 0; i < nodeList.getLength(); i++) {
                        if (nodeList.item(i).getNodeType() == Node.ELEMENT_NODE && nodeList.item(i).getNodeName().equals("category_list")) {
                            mDesignCategoryInfos.clear();
                            NodeList list = nodeList.item(i).getChildNodes();
                            for (int j = 0; j < list.getLength(); j++) {
                                if (list.item(j).getNodeType() == Node.ELEMENT_NODE && list.item(j).getNodeName().equals("category")) {
                                    NodeList list2 = list.item(j).getChildNodes();

                                    DesignCategoryInfo categoryInfo = new DesignCategoryInfo();
                                    for (int k = 0; k < list2.getLength(); k++) {
                                        if (list2.item(k).getNodeType() == Node.ELEMENT_NODE && list2.item(k).getNodeName().equals("name")) {
                                            categoryInfo.name = list2.item(k).getTextContent();
                                        } else if (list2.item(k).getNodeType() == Node.ELEMENT_NODE && list2.item(k).getNodeName().equals("code")) {
                                            categoryInfo.code = list2.item(k).getTextContent();
                                        }
                                    }
                                    mDesignCategoryInfos.add(categoryInfo);
                                }
                            }
                        }
                    }
                }
            }
        } catch (IOException e) {
            // Errors are printed and swallowed, so the caller gets partly filled lists with no
            // signal that loading stopped.
            e.printStackTrace();
        } catch (ParserConfigurationException e) {
            e.printStackTrace();
		} catch (SAXException e) {
			e.printStackTrace();
		} catch (NumberFormatException e) {
			e.printStackTrace();
		} finally {
			// Closes whichever stream inputStream last referenced, whether that is the config
			// stream or the category stream.
			if (inputStream != null) {
				try {
					inputStream.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
	}
}
