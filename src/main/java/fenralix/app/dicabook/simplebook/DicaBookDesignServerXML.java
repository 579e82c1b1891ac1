/*
 * Downloads two server XML documents, a design configuration and a category list, and unpacks them
 * into the public lists and fields below. The constructor builds both URLs from the server base
 * and then calls initDocument, so all network reading and DOM parsing happens synchronously before
 * the object is usable. initDocument reads the configuration first and the categories second. Both
 * passes reuse the same stream variable and document fields. Parse failures are printed and end
 * only the pass they occur in, so callers see whatever was collected up to that point.
 */
package fenralix.app.dicabook.simplebook;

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

import fenralix.app.dicabook.CoverCrop;
import fenralix.app.dicabook.CoverRange;
import fenralix.app.dicabook.DesignCategoryInfo;
import fenralix.app.dicabook.DesignInfo;
import fenralix.app.dicabook.LeatherCover;
import fenralix.app.utils.GlobalFunction;
import fenralix.app.utils.Utils;

public class DicaBookDesignServerXML {
	private String xmlPath;
	private String discountEventCouponPath;
	private String categoryxmlPath;
	
	/**
	 * Holds whichever document was parsed last; after a full run this is the category document,
	 * not the configuration.
	 */
	Document mDocumentXML;
	Element rootElement;

	/**
	 * Text of the configuration's update_version element; stays null if that element is absent or
	 * the download fails.
	 */
	public String version;
	/**
	 * Text of the last link child found under category_url in the category document.
	 */
	public String m_strCategoryUrl;

	/**
	 * Subset of mRealAllServerDesignInfos whose book_size matches this instance's product; see the
	 * filter at the end of product parsing.
	 */
	public ArrayList<DesignInfo> mAllServerDesignInfos = new ArrayList<DesignInfo>();

	/**
	 * Every product element from the configuration, in document order, regardless of product.
	 */
	public ArrayList<DesignInfo> mRealAllServerDesignInfos = new ArrayList<DesignInfo>();
	public ArrayList<CoverRange> mAllServerRangeInfos = new ArrayList<CoverRange>();
	public ArrayList<CoverCrop> mCoverCropInfos = new ArrayList<CoverCrop>();
	public LeatherCover mLeatherCoverInfo = new LeatherCover();
	public ArrayList<DesignCategoryInfo> mDesignCategoryInfos = new ArrayList<DesignCategoryInfo>();
	/**
	 * Product selector passed to GlobalFunction.getDicaBookSize to decide which designs go into
	 * mAllServerDesignInfos.
	 */
	int m_nProduct;
	
	/**
	 * Both URLs depend on Utils.getServer, so the context must be valid here; initDocument runs
	 * immediately, making construction a blocking network call.
	 */
	public DicaBookDesignServerXML(Context context, int nproduct) {
		m_nProduct = nproduct;
		xmlPath = Utils.getServer(context) + "download/simplebook_v2/config.asp";
		categoryxmlPath = Utils.getServer(context) + "download/simplebook_v2/category.asp";
		initDocument();
	}
	
	/**
	 * Appends to the result lists rather than replacing them (only mCoverCropInfos is cleared, per
	 * cover_crop block), so a second call adds duplicate entries.
	 */
	public void initDocument() {
		InputStream is = null;
		try {
			is = Utils.OpenHttpConnection(xmlPath);
			// A null stream skips the configuration pass without error, leaving every
			// configuration list empty.
			if(is != null) {
				DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
				DocumentBuilder db = dbf.newDocumentBuilder();
				mDocumentXML = db.parse(is);
				rootElement = mDocumentXML.getDocumentElement();
				
				NodeList nodeList = rootElement.getChildNodes();
				// Only direct children of the root are examined; update_version and
				// dicabook_product_list are recognised by name and any other element is ignored.
				for(int i = 0; i < nodeList.getLength(); i++) {
					if(nodeList.item(i).getNodeType() == Node.ELEMENT_NODE) {
						if(nodeList.item(i).getNodeName().equals("update_version")) {
							version = nodeList.item(i).getTextContent();
						}
					}
					if(nodeList.item(i).getNodeType() == Node.ELEMENT_NODE) {
						if(nodeList.item(i).getNodeName().equals("dicabook_product_list")) {
							NodeList productList = nodeList.item(i).getChildNodes();
							// Each child of dicabook_product_list is matched against four
							// independent name checks, so one loop handles cover_range,
							// cover_crop, leather_cover and product entries in any order.
							for(int j = 0; j < productList.getLength(); j++) {
								CoverRange temp = new CoverRange();
								ArrayList<CoverRange.RangeInfo> rangeInfos = new ArrayList<CoverRange.RangeInfo>();
								rangeInfos.clear();
								if(productList.item(j).getNodeType() == Node.ELEMENT_NODE && productList.item(j).getNodeName().equals("cover_range")) {
									Element e = (Element)productList.item(j);
									temp.id = e.getAttribute("id");
									temp.type = e.getAttribute("type");
									
									NodeList rangeList = productList.item(j).getChildNodes();
									for(int k = 0; k < rangeList.getLength(); k++) {
										if(rangeList.item(k).getNodeType() == Node.ELEMENT_NODE && rangeList.item(k).getNodeName().equals("range_info")) {
											CoverRange.RangeInfo r = new CoverRange.RangeInfo();
											e = (Element)rangeList.item(k);
											// getAttribute returns an empty string for a missing
											// attribute, so a missing range, width or height
											// throws NumberFormatException. That aborts the rest
											// of the configuration pass through the catch below,
											// while entries already added are kept.
											r.range = Integer.valueOf(e.getAttribute("range")); 
											r.width = Float.valueOf(e.getAttribute("width"));
											r.height = Float.valueOf(e.getAttribute("height"));
											// img is optional; when it is absent, r.img keeps
											// whatever default RangeInfo gives it.
											if(e.hasAttribute("img"))
												r.img = e.getAttribute("img");
											rangeInfos.add(r);
										}
									}
									
									temp.rangeInfos = rangeInfos;
									mAllServerRangeInfos.add(temp);
								}
								if(productList.item(j).getNodeType() == Node.ELEMENT_NODE) {
									if(productList.item(j).getNodeName().equals("cover_crop")) {
										// Cleared at each cover_crop block, so if several appear,
										// only the crop entries of the last one survive.
										mCoverCropInfos.clear();
										NodeList cropNodeList = productList.item(j).getChildNodes();
										for(int k = 0; k < cropNodeList.getLength(); k++) {
											if(cropNodeList.item(k).getNodeType() == Node.ELEMENT_NODE) {
												if(cropNodeList.item(k).getNodeName().equals("cover_crop_info")) {
													CoverCrop cropTemp = new CoverCrop();
													Element cropElement = (Element) cropNodeList.item(k);
													cropTemp.id = cropElement.getAttribute("id");
													// The four edges are parsed as integers; a missing
													// or non-integer value ends the configuration pass
													// the same way as in range_info.
													cropTemp.left = Integer.valueOf(cropElement.getAttribute("left"));
													cropTemp.right = Integer.valueOf(cropElement.getAttribute("right"));
													cropTemp.top = Integer.valueOf(cropElement.getAttribute("top"));
													cropTemp.bottom = Integer.valueOf(cropElement.getAttribute("bottom"));
													mCoverCropInfos.add(cropTemp);
												}
											}
										}
									}
								}
								if(productList.item(j).getNodeType() == Node.ELEMENT_NODE) {
									if(productList.item(j).getNodeName().equals("leather_cover")) {
										Element coverInfoElement = null;
										Element sizeInfoElement = null;
										NodeList leatherCoverNodes = productList.item(j).getChildNodes();
										for(int k = 0; k < leatherCoverNodes.getLength(); k++) {
											Node leatherCoverNode = leatherCoverNodes.item(k);
											// mLeatherCoverInfo is a single shared object, so a
											// later version element overwrites an earlier one
											// while cover_info entries keep accumulating.
											if(leatherCoverNode.getNodeType() == Node.ELEMENT_NODE && leatherCoverNode.getNodeName().equals("version"))
												mLeatherCoverInfo.version = Integer.valueOf(leatherCoverNode.getTextContent());
											else if(leatherCoverNode.getNodeType() == Node.ELEMENT_NODE && leatherCoverNode.getNodeName().equals("cover_info")) {
												LeatherCover.Cover_Info coverInfo = new LeatherCover.Cover_Info();
												coverInfoElement = (Element) leatherCoverNode;
												coverInfo.name = coverInfoElement.getAttribute("name");
												coverInfo.code = coverInfoElement.getAttribute("code");
												// compose falls back to the literal "black" when the
												// attribute is absent, unlike the other attributes,
												// which become empty strings.
												if(coverInfoElement.hasAttribute("compose"))
													coverInfo.compose = coverInfoElement.getAttribute("compose");
												else
													coverInfo.compose = "black";

												coverInfo.btn_on = coverInfoElement.getAttribute("btn_on");
												coverInfo.btn_off = coverInfoElement.getAttribute("btn_off");
												NodeList sizeInfoList = leatherCoverNode.getChildNodes();
												// Only size_info children of this cover_info are
												// collected into its size_infos list.
												for(int l = 0; l < sizeInfoList.getLength(); l++) {
													Node sizeInfoNode = sizeInfoList.item(l);
													if(sizeInfoNode.getNodeType() == Node.ELEMENT_NODE && sizeInfoNode.getNodeName().equals("size_info")) {
														LeatherCover.Size_Info sizeInfo = new LeatherCover.Size_Info();
														sizeInfoElement = (Element) sizeInfoNode;
														sizeInfo.size = sizeInfoElement.getAttribute("size");
														sizeInfo.type = sizeInfoElement.getAttribute("type");
														sizeInfo.thumb = sizeInfoElement.getAttribute("thumb");
														sizeInfo.xml = sizeInfoElement.getAttribute("xml");
														sizeInfo.xml_thumb = sizeInfoElement.getAttribute("xml_thumb");
														coverInfo.size_infos.add(sizeInfo);
													}
												}
												mLeatherCoverInfo.cover_infos.add(coverInfo);
											}
										}
									}
								}

								if(productList.item(j).getNodeType() == Node.ELEMENT_NODE) {
									if(productList.item(j).getNodeName().equals("product")) {
										DesignInfo designInfo = new DesignInfo();

										ArrayList<DesignInfo.ConfigItemInfo> configItemInfos = new ArrayList<DesignInfo.ConfigItemInfo>();
										configItemInfos.clear();

										NodeList itemNodeList = productList.item(j).getChildNodes();
										// Each recognised child overwrites its field, so a
										// repeated tag keeps its last value; version and size are
										// parsed numerically and can end the pass on bad text.
										for(int k = 0; k < itemNodeList.getLength(); k++) {
											if(itemNodeList.item(k).getNodeType() == Node.ELEMENT_NODE) {
												if(itemNodeList.item(k).getNodeName().equals("book_type")) {
													designInfo.book_type = itemNodeList.item(k).getTextContent();
												}
											}
											if(itemNodeList.item(k).getNodeType() == Node.ELEMENT_NODE) {
												if(itemNodeList.item(k).getNodeName().equals("book_form")) {
													designInfo.book_form = itemNodeList.item(k).getTextContent();
												}
											}
											if(itemNodeList.item(k).getNodeType() == Node.ELEMENT_NODE) {
												if(itemNodeList.item(k).getNodeName().equals("book_size")) {
													designInfo.book_size = itemNodeList.item(k).getTextContent();
												}
											}
											if(itemNodeList.item(k).getNodeType() == Node.ELEMENT_NODE) {
												if(itemNodeList.item(k).getNodeName().equals("version")) {
													designInfo.version = Integer.parseInt(itemNodeList.item(k).getTextContent());
												}
											}
											if(itemNodeList.item(k).getNodeType() == Node.ELEMENT_NODE) {
												if(itemNodeList.item(k).getNodeName().equals("size")) {
													designInfo.size = Float.parseFloat(itemNodeList.item(k).getTextContent());
												}
											}
											if(itemNodeList.item(k).getNodeType() == Node.ELEMENT_NODE) {
												if(itemNodeList.item(k).getNodeName().equals("name")) {
													designInfo.name = itemNodeList.item(k).getTextContent();
												}
											}
											if(itemNodeList.item(k).getNodeType() == Node.ELEMENT_NODE) {
												if(itemNodeList.item(k).getNodeName().equals("book_content")) {
													designInfo.book_content = itemNodeList.item(k).getTextContent();
												}
											}
											if(itemNodeList.item(k).getNodeType() == Node.ELEMENT_NODE) {
												if(itemNodeList.item(k).getNodeName().equals("category_code")) {
													designInfo.category_code = itemNodeList.item(k).getTextContent();
												}
											}
											if(itemNodeList.item(k).getNodeType() == Node.ELEMENT_NODE) {
												if(itemNodeList.item(k).getNodeName().equals("need_img")) {
													designInfo.need_img = itemNodeList.item(k).getTextContent();
												}
											}
	                                        if(itemNodeList.item(k).getNodeType() == Node.ELEMENT_NODE) {
	                                            if(itemNodeList.item(k).getNodeName().equals("delegate_img")) {
	                                                // Missing hard_cover_img or soft_cover_img
	                                                // attributes yield empty strings rather than null.
	                                                Element delegate_imgElement = (Element) itemNodeList.item(k);
	                                                designInfo.hard_img = delegate_imgElement.getAttribute("hard_cover_img");
	                                                designInfo.soft_img = delegate_imgElement.getAttribute("soft_cover_img");
	                                            }
	                                        }
											if(itemNodeList.item(k).getNodeType() == Node.ELEMENT_NODE) {
												if(itemNodeList.item(k).getNodeName().equals("item")) {
													Element configElement = null;
													configElement = (Element)itemNodeList.item(k);
													DesignInfo.ConfigItemInfo temp_config_item = new DesignInfo.ConfigItemInfo();
													temp_config_item.type = configElement.getAttribute("type");
													temp_config_item.size = configElement.getAttribute("size");
													// For example, cover items with sizes "A" then "B"
													// leave design_select as "A_B". Non-cover items
													// still go into items but do not change
													// design_select.
													if(temp_config_item.type.equals("cover")) {		// joins the cover sizes with "_"
														if(designInfo.design_select.equals(""))
															designInfo.design_select = temp_config_item.size;
														else
															designInfo.design_select += "_" + temp_config_item.size;
													}
													temp_config_item.sort = configElement.getAttribute("sort");
													temp_config_item.background_xml = configElement.getAttribute("background_xml");
													temp_config_item.layout_xml = configElement.getAttribute("layout_xml");
													temp_config_item.deco_xml = configElement.getAttribute("deco_xml");
													temp_config_item.thumb = configElement.getAttribute("thumb");

													configItemInfos.add(temp_config_item);
												}
											}
										}
										// A product with no item children gets an empty list here,
										// not null.
										designInfo.items = configItemInfos;
										mRealAllServerDesignInfos.add(designInfo);
										// The check is a substring match, so any book_size
										// containing the size string for m_nProduct qualifies. The
										// design is always kept in the unfiltered list first.
										if(designInfo.book_size.contains(GlobalFunction.getDicaBookSize(m_nProduct))) {		// distinguish product
											mAllServerDesignInfos.add(designInfo);
										}
									}
								}
							}
						}
					}
					
				}
			}
		} catch (IOException e1) {
			e1.printStackTrace();
		} catch (ParserConfigurationException e) {
			e.printStackTrace();
		} catch (SAXException e) {
			e.printStackTrace();
		} catch (NumberFormatException e) {
			e.printStackTrace();
		}
		// The configuration stream is closed before the variable is reused for the category
		// download.
		if(is != null) {
			try {
				is.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}

		// Category list
		try {
			is = Utils.OpenHttpConnection(categoryxmlPath);
			if(is != null) {
				DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
				DocumentBuilder db = dbf.newDocumentBuilder();
				// Replaces the configuration document and root element held in the fields with the
				// category document.
				mDocumentXML = db.parse(is);
				rootElement = mDocumentXML.getDocumentElement();

				NodeList nodeList = rootElement.getChildNodes();
				// Root children named category_list supply DesignCategoryInfo entries, and one
				// named category_url supplies the link; other names are ignored.
				for(int i = 0; i < nodeList.getLength(); i++) {
					if(nodeList.item(i).getNodeType() == Node.ELEMENT_NODE) {
						if(nodeList.item(i).getNodeName().equals("category_list")) {
							NodeList productList = nodeList.item(i).getChildNodes();
							for(int j = 0; j < productList.getLength(); j++) {
								if(productList.item(j).getNodeType() == Node.ELEMENT_NODE) {
									if(productList.item(j).getNodeName().equals("category")) {
										DesignCategoryInfo categoryInfo = new DesignCategoryInfo();

										NodeList categoryNodeList = productList.item(j).getChildNodes();
										// Within a category, the five known tags fill matching
										// fields, and unknown tags are skipped. sort is the only
										// numeric one, so bad sort text stops the category pass.
										for(int k = 0; k < categoryNodeList.getLength(); k++) {
											Node tempNode = categoryNodeList.item(k);
											if(tempNode.getNodeType() == Node.ELEMENT_NODE) {
												if(tempNode.getNodeName().equals("code")) {
													categoryInfo.code = tempNode.getTextContent();
													Log.e("Parse ThemeCategory", "code = " + categoryInfo.code);
												} else if(tempNode.getNodeName().equals("name")) {
													categoryInfo.name = tempNode.getTextContent();
												} else if(tempNode.getNodeName().equals("sort")) {
													categoryInfo.sort = Integer.parseInt(tempNode.getTextContent());
												} else if(tempNode.getNodeName().equals("btn_on")) {
													categoryInfo.btn_on = tempNode.getTextContent();
												} else if(tempNode.getNodeName().equals("btn_out")) {
													categoryInfo.btn_out = tempNode.getTextContent();
												}
											}
										}
										// Added even if none of the known tags were present,
										// leaving its fields at their defaults.
										mDesignCategoryInfos.add(categoryInfo);
									}
								}
							}
						} else if(nodeList.item(i).getNodeType() == Node.ELEMENT_NODE) {
							if(nodeList.item(i).getNodeName().equals("category_url")) {
								NodeList InArrayList = nodeList.item(i).getChildNodes();
								for(int k = 0; k < InArrayList.getLength(); k++) {
									Node tempNode = InArrayList.item(k);
									if(tempNode.getNodeType() == Node.ELEMENT_NODE) {
										if(tempNode.getNodeName().equals("link")) {
											// If several link elements exist, the last one read
											// wins.
											m_strCategoryUrl = tempNode.getTextContent();
										}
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
		} catch (NumberFormatException e) {
			e.printStackTrace();
		}

		// Closes the category stream when the download produced one.
		if(is != null) {
			try {
				is.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}
}
