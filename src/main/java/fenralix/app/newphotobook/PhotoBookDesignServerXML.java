/*
 * Downloads two XML documents from the server and turns them into the four public lists of book
 * configurations, cover ranges, designs and design categories. The constructor stores the product
 * code, builds both URLs and calls initDocument at once. initDocument parses each document with
 * DOM and walks it by nested loops over child nodes. The first document feeds the book,
 * cover-range and design lists, and the second feeds the category list. Cover ranges and designs
 * are kept only when their type or book_form equals the form string
 * GlobalFunction.getPhotoBook_Form returns for the product code, while book configurations and
 * categories are kept unfiltered.
 */
package fenralix.app.newphotobook;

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

import fenralix.app.data.PhotoBookDiscountEventInfo;
import fenralix.app.dicabook.CoverRange;
import fenralix.app.dicabook.DesignCategoryInfo;
import fenralix.app.dicabook.DesignInfo;
import fenralix.app.utils.GlobalFunction;
import fenralix.app.utils.Utils;

public class PhotoBookDesignServerXML
{
	/**
	 * Designs whose book_form matched the product's form, in document order; like the other lists
	 * it is only appended to, so a second initDocument call adds duplicates.
	 */
	public ArrayList<DesignInfo> mAllServerDesignInfos = new ArrayList<DesignInfo>();
	/**
	 * Cover ranges whose type attribute matched the product's form, each holding its parsed
	 * range_info children.
	 */
	public ArrayList<CoverRange> mAllServerRangeInfos = new ArrayList<CoverRange>();
	/**
	 * One entry for every book element under book_config, with no filtering by product.
	 */
	public ArrayList<BookConfig> mAllServerBookConfigInfos = new ArrayList<BookConfig>();
	/**
	 * Filled from the second (category) document only.
	 */
	public ArrayList<DesignCategoryInfo> mDesignCategoryInfos = new ArrayList<>();

	/**
	 * Product code, turned into the form string that filters cover ranges and designs.
	 */
	int m_nProduct;
	private String xmlPath;
	private String categoryxmlPath;
	/**
	 * Reassigned by each parse, so after initDocument it holds the category document unless that
	 * fetch or parse failed before assignment.
	 */
	Document mDocumentXML;
	Element rootElement;

	/**
	 * Both fetches and all parsing run synchronously inside the constructor, so the lists are
	 * already filled, or partly filled after an error, when it returns.
	 */
	public PhotoBookDesignServerXML(Context c, int nProduct)
	{
		m_nProduct = nProduct;
		xmlPath = Utils.getServer(c) + "/download/photobook_s8/book_config.asp";
		categoryxmlPath = Utils.getServer(c) + "/download/photobook_s8/category.asp";

		initDocument();
	}

	/**
	 * Runs two independent fetch-and-parse passes, book_config first and category second, and a
	 * failure in the first does not stop the second.
	 */
	public void initDocument()
	{
		// Shared by both passes; each stream is closed after its own try block before the variable
		// is reused.
		InputStream inputStream = null;
		try
		{
			inputStream = Utils.OpenHttpConnection(xmlPath);

			// A null stream skips parsing silently and leaves this pass's lists as they were.
			if (inputStream != null) {
				DocumentBuilderFactory documentBuilderFactory = DocumentBuilderFactory.newInstance();
				DocumentBuilder documentBuilder = documentBuilderFactory.newDocumentBuilder();
				mDocumentXML = documentBuilder.parse(inputStream);
				rootElement = mDocumentXML.getDocumentElement();

				// Only the root's direct children are examined; elements other than book_config
				// and book_product_list are ignored.
				NodeList root_child = rootElement.getChildNodes();
				for (int i = 0; i < root_child.getLength(); i++) {
					if (root_child.item(i).getNodeType() == Node.ELEMENT_NODE && root_child.item(i).getNodeName().equals("book_config")) {
						NodeList grant_child = root_child.item(i).getChildNodes();
						for (int j = 0; j < grant_child.getLength(); j++) {
							// Created for every child node, text nodes included, but added to the
							// list only when the node is a book element.
							BookConfig productInfo = new BookConfig();
							ArrayList<BookConfig.PaperInfo> paperInfos = new ArrayList<BookConfig.PaperInfo>();
							paperInfos.clear();

							if (grant_child.item(j).getNodeType() == Node.ELEMENT_NODE
									&& grant_child.item(j).getNodeName().equals("book")) {
								Element bookEle = (Element) grant_child.item(j);
								// DOM getAttribute yields an empty string for a missing attribute,
								// so absent type, size or cover become "" rather than null.
								productInfo.type = bookEle.getAttribute("type");
								productInfo.size = bookEle.getAttribute("size");
								productInfo.cover = bookEle.getAttribute("cover");



								NodeList ProductList = grant_child.item(j).getChildNodes();
								for (int a = 0; a < ProductList.getLength(); a++) {
									if (ProductList.item(a).getNodeType() == Node.ELEMENT_NODE
											&& ProductList.item(a).getNodeName().equals("paper")) {
										BookConfig.PaperInfo paperInfo = new BookConfig.PaperInfo();
										Element ProductEle = (Element) ProductList.item(a);
										paperInfo.code = ProductEle.getAttribute("code");
										paperInfo.selling_price = ProductEle.getAttribute("selling_price");
										paperInfo.discount_price = ProductEle.getAttribute("discount_price");
										paperInfo.page_price = ProductEle.getAttribute("page_price");
										// min and max stay as unparsed strings, so no number check
										// happens here.
										paperInfo.min = ProductEle.getAttribute("min");
										paperInfo.max = ProductEle.getAttribute("max");

										paperInfos.add(paperInfo);

									}
								}

								// A book without paper children still gets an empty, non-null
								// list.
								productInfo.paperInfos = paperInfos;
								mAllServerBookConfigInfos.add(productInfo);
							}
						}
					}
					else
					{
						// book_product_list mixes cover_range and product children, handled by the
						// two branches below.
						if (root_child.item(i).getNodeType() == Node.ELEMENT_NODE
								&& root_child.item(i).getNodeName().equals("book_product_list")) {
							NodeList grant_child = root_child.item(i).getChildNodes();
							for (int j = 0; j < grant_child.getLength(); j++) {
								CoverRange rangeInfo = new CoverRange();
								ArrayList<CoverRange.RangeInfo> rangeInfos = new ArrayList<CoverRange.RangeInfo>();
								rangeInfos.clear();

								if (grant_child.item(j).getNodeType() == Node.ELEMENT_NODE
										&& grant_child.item(j).getNodeName().equals("cover_range")) {
									Element rageEle = (Element) grant_child.item(j);
									rangeInfo.id = rageEle.getAttribute("id");
									rangeInfo.type = rageEle.getAttribute("type");

									// The edit size is read only when both attributes are
									// non-empty; otherwise the CoverRange keeps its own defaults.
									if(!rageEle.getAttribute("edit_width").isEmpty() && !rageEle.getAttribute("edit_height").isEmpty()) {
										// A non-numeric value throws NumberFormatException, which
										// is caught outside and ends the rest of the first
										// document while keeping what was already added.
										rangeInfo.edit_width = Float.valueOf(rageEle.getAttribute("edit_width"));
										rangeInfo.edit_height = Float.valueOf(rageEle.getAttribute("edit_height"));
									}

									// Ranges for other forms are dropped without reading their
									// range_info children.
									if(rangeInfo.type.equals(GlobalFunction.getPhotoBook_Form(m_nProduct))) {
										NodeList RangeList = grant_child.item(j).getChildNodes();
										for (int a = 0; a < RangeList.getLength(); a++) {
											if (RangeList.item(a).getNodeType() == Node.ELEMENT_NODE
													&& RangeList.item(a).getNodeName().equals("range_info")) {
												CoverRange.RangeInfo rangeInfo1 = new CoverRange.RangeInfo();
												Element RangeEle = (Element) RangeList.item(a);
												// range, width and height are required: a missing
												// one gives "" and the number parse throws, aborting
												// the rest of the first document.
												rangeInfo1.range = Integer.valueOf(RangeEle.getAttribute("range"));
												rangeInfo1.width = Float.valueOf(RangeEle.getAttribute("width"));
												rangeInfo1.height = Float.valueOf(RangeEle.getAttribute("height"));
												// img is copied only when present, so an absent
												// attribute leaves the default untouched.
												if(RangeEle.hasAttribute("img")) {
													rangeInfo1.img = RangeEle.getAttribute("img");
												}

												rangeInfos.add(rangeInfo1);
											}
										}

										rangeInfo.rangeInfos = rangeInfos;
										mAllServerRangeInfos.add(rangeInfo);
									}
								}
								else if(grant_child.item(j).getNodeType() == Node.ELEMENT_NODE
										&& grant_child.item(j).getNodeName().equals("product")) {
									DesignInfo designInfo = new DesignInfo();
									ArrayList<DesignInfo.ConfigItemInfo> itemConfigInfos = new ArrayList<>();
									ArrayList<DesignInfo.ConfigItemInfo> itemConfigThumnailInfos = new ArrayList<>();
									itemConfigInfos.clear();
									itemConfigThumnailInfos.clear();

									if (grant_child.item(j).getNodeType() == Node.ELEMENT_NODE
											&& grant_child.item(j).getNodeName().equals("product")) {
										NodeList productDetailList = grant_child.item(j).getChildNodes();
										// Single-valued children overwrite earlier ones, so a
										// repeated name or version keeps the last value seen.
										for (int a = 0; a < productDetailList.getLength(); a++) {
											if (productDetailList.item(a).getNodeType() == Node.ELEMENT_NODE
													&& productDetailList.item(a).getNodeName().equals("book_type")) {
												designInfo.book_type = productDetailList.item(a).getTextContent();
											} else if (productDetailList.item(a).getNodeType() == Node.ELEMENT_NODE
													&& productDetailList.item(a).getNodeName().equals("book_form")) {
												designInfo.book_form = productDetailList.item(a).getTextContent();
											} else if (productDetailList.item(a).getNodeType() == Node.ELEMENT_NODE
													&& productDetailList.item(a).getNodeName().equals("version")) {
												// version and size are parsed immediately; bad text
												// throws and stops the whole first pass.
												designInfo.version = Integer.parseInt(productDetailList.item(a).getTextContent());
											} else if (productDetailList.item(a).getNodeType() == Node.ELEMENT_NODE
													&& productDetailList.item(a).getNodeName().equals("size")) {
												designInfo.size = Float.parseFloat(productDetailList.item(a).getTextContent());
											} else if (productDetailList.item(a).getNodeType() == Node.ELEMENT_NODE
													&& productDetailList.item(a).getNodeName().equals("name")) {
												designInfo.name = productDetailList.item(a).getTextContent();
											} else if (productDetailList.item(a).getNodeType() == Node.ELEMENT_NODE
													&& productDetailList.item(a).getNodeName().equals("ai_index_search")) {
												designInfo.ai_index_search = productDetailList.item(a).getTextContent();
											} else if (productDetailList.item(a).getNodeType() == Node.ELEMENT_NODE
													&& productDetailList.item(a).getNodeName().equals("book_content")) {
												designInfo.book_content = productDetailList.item(a).getTextContent();
											} else if (productDetailList.item(a).getNodeType() == Node.ELEMENT_NODE
													&& productDetailList.item(a).getNodeName().equals("category_code")) {
												designInfo.category_code = productDetailList.item(a).getTextContent();
											} else if (productDetailList.item(a).getNodeType() == Node.ELEMENT_NODE
													&& productDetailList.item(a).getNodeName().equals("need_img")) {
												designInfo.need_img = productDetailList.item(a).getTextContent();
											} else if (productDetailList.item(a).getNodeType() == Node.ELEMENT_NODE
													&& productDetailList.item(a).getNodeName().equals("delegate_img")) {
												// Both cover images come from attributes of the one
												// delegate_img element; a missing one becomes "".
												Element imgEle = (Element) productDetailList.item(a);
												designInfo.hard_img = imgEle.getAttribute("hard_cover_img");
												designInfo.soft_img = imgEle.getAttribute("soft_cover_img");
											} else if (productDetailList.item(a).getNodeType() == Node.ELEMENT_NODE
													&& productDetailList.item(a).getNodeName().equals("item")) {
												DesignInfo.ConfigItemInfo configItemInfo = new DesignInfo.ConfigItemInfo();

												Element itemEle = (Element) productDetailList.item(a);
												configItemInfo.type = itemEle.getAttribute("type");
												configItemInfo.size = itemEle.getAttribute("size");
												// Cover item sizes are joined with underscores in
												// document order, e.g. cover items sized "A" then
												// "B" give design_select "A_B".
												if(configItemInfo.type.equals("cover")) {
													if(designInfo.design_select.equals("")) {
														designInfo.design_select = configItemInfo.size;
													}
													else
													{
														designInfo.design_select += "_"+configItemInfo.size;
													}
												}
												configItemInfo.sort = itemEle.getAttribute("sort");
												configItemInfo.background_xml = itemEle.getAttribute("background_xml");
												configItemInfo.layout_xml = itemEle.getAttribute("layout_xml");
												configItemInfo.deco_xml = itemEle.getAttribute("deco_xml");
												configItemInfo.thumb = itemEle.getAttribute("thumb");

												// Every item goes into items; cover items also go
												// into coverItems, so the same object is shared by
												// both lists.
												itemConfigInfos.add(configItemInfo);
												if(configItemInfo.type.equals("cover")) {
													itemConfigThumnailInfos.add(configItemInfo);
												}
											} else if (productDetailList.item(a).getNodeType() == Node.ELEMENT_NODE
													&& productDetailList.item(a).getNodeName().equals("event")) {
												// Only attributes that are present are copied, so
												// absent ones keep the event object's defaults;
												// numeric ones use Integer.parseInt and throw on bad
												// text.
												PhotoBookDiscountEventInfo discountEventInfo = new PhotoBookDiscountEventInfo();

												Element eventEle = (Element) productDetailList.item(a);
												if(eventEle.hasAttribute("size"))
													discountEventInfo.size = eventEle.getAttribute("size");
												if(eventEle.hasAttribute("cover"))
													discountEventInfo.cover = eventEle.getAttribute("cover");
												if(eventEle.hasAttribute("discount_price"))
													discountEventInfo.discountPrice = Integer.parseInt(eventEle.getAttribute("discount_price"));
												if(eventEle.hasAttribute("page_price"))
													discountEventInfo.pagePrice = Integer.parseInt(eventEle.getAttribute("page_price"));
												if(eventEle.hasAttribute("premium_page_price"))
													discountEventInfo.premiumPagePrice = Integer.parseInt(eventEle.getAttribute("premium_page_price"));
												if(eventEle.hasAttribute("gp"))
													discountEventInfo.gp = Integer.parseInt(eventEle.getAttribute("gp"));

												if(eventEle.hasAttribute("mp"))
													discountEventInfo.mp = Integer.parseInt(eventEle.getAttribute("mp"));

												if(eventEle.hasAttribute("pp"))
													discountEventInfo.pp = Integer.parseInt(eventEle.getAttribute("pp"));
												if(eventEle.hasAttribute("img"))
													discountEventInfo.img = eventEle.getAttribute("img");

												// A product may carry several event elements, each
												// appended in order.
												designInfo.discountEventList.add(discountEventInfo);
											}
										}
									}
									// The item lists are attached even to designs that are then
									// discarded by the form check.
									designInfo.items = itemConfigInfos;
									designInfo.coverItems = itemConfigThumnailInfos;
									// The filter runs after all children are read, so a
									// non-matching product is fully parsed before it is dropped.
									if(designInfo.book_form.equals(GlobalFunction.getPhotoBook_Form(m_nProduct)))
									mAllServerDesignInfos.add(designInfo);


								}
							}
						}
					}
				}
			}
		} catch (IOException e) {
			// Each handler only prints the stack trace; entries added before the failure remain in
			// the lists.
			e.printStackTrace();
		} catch (ParserConfigurationException e) {
			e.printStackTrace();
		} catch (SAXException e) {
			e.printStackTrace();
		} catch (NumberFormatException e) {
			// Catching NumberFormatException here means one bad numeric field ends the first
			// document's parsing rather than the constructor.
			e.printStackTrace();
		}

		// Closes the first stream before inputStream is reassigned for the category fetch.
		if (inputStream != null) {
			try {
				inputStream.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}

		try {
			// Runs whatever the first pass's outcome, so categories can load even when book data
			// failed.
			inputStream = Utils.OpenHttpConnection(categoryxmlPath);

			if (inputStream != null) {
				DocumentBuilderFactory documentBuilderFactory = DocumentBuilderFactory.newInstance();
				DocumentBuilder documentBuilder = documentBuilderFactory.newDocumentBuilder();
				// Replaces the first document in the shared fields.
				mDocumentXML = documentBuilder.parse(inputStream);
				rootElement = mDocumentXML.getDocumentElement();

				NodeList root_child = rootElement.getChildNodes();
				for (int i = 0; i < root_child.getLength(); i++) {
					// Only category_list children of the root are read; each category element
					// inside becomes one DesignCategoryInfo.
					if (root_child.item(i).getNodeType() == Node.ELEMENT_NODE && root_child.item(i).getNodeName().equals("category_list")) {
						NodeList grant_child = root_child.item(i).getChildNodes();
						for (int j = 0; j < grant_child.getLength(); j++) {

							if (grant_child.item(j).getNodeType() == Node.ELEMENT_NODE
									&& grant_child.item(j).getNodeName().equals("category")) {

								// Built for each category element and added even when it lacks a
								// code or name child.
								DesignCategoryInfo designCategoryInfo = new DesignCategoryInfo();
								NodeList categoryList = grant_child.item(j).getChildNodes();
								for (int a = 0; a < categoryList.getLength(); a++) {
									Node categoryItem = categoryList.item(a);

									if (categoryItem.getNodeType() == Node.ELEMENT_NODE
											&& categoryItem.getNodeName().equals("code")) {

										designCategoryInfo.code =categoryItem.getTextContent();

										// Logs every parsed code at error level.
										Log.e("Parse ThemeCategory", "code = "+designCategoryInfo.code);


									} else if (categoryItem.getNodeType() == Node.ELEMENT_NODE
											&& categoryItem.getNodeName().equals("name")) {
										designCategoryInfo.name = categoryItem.getTextContent();
									}
									else if (categoryItem.getNodeType() == Node.ELEMENT_NODE
											&& categoryItem.getNodeName().equals("sort")) {
										// A non-numeric sort throws, ends the category pass and
										// drops this category, since it is added only after all
										// its children are read.
										designCategoryInfo.sort = Integer.parseInt(categoryItem.getTextContent());
									}
									else if (categoryItem.getNodeType() == Node.ELEMENT_NODE
											&& categoryItem.getNodeName().equals("btn_on")) {
										designCategoryInfo.btn_on = categoryItem.getTextContent();
									}
									else if (categoryItem.getNodeType() == Node.ELEMENT_NODE
											&& categoryItem.getNodeName().equals("btn_out")) {
										designCategoryInfo.btn_out = categoryItem.getTextContent();
									}
									else if (categoryItem.getNodeType() == Node.ELEMENT_NODE
											&& categoryItem.getNodeName().equals("event")) {
										// Same attribute-by-attribute event parsing as for
										// designs, attached to the category instead.
										PhotoBookDiscountEventInfo discountEventInfo = new PhotoBookDiscountEventInfo();

										Element eventEle = (Element) categoryItem;
										if(eventEle.hasAttribute("size"))
											discountEventInfo.size = eventEle.getAttribute("size");
										if(eventEle.hasAttribute("cover"))
											discountEventInfo.cover = eventEle.getAttribute("cover");
										if(eventEle.hasAttribute("discount_price"))
											discountEventInfo.discountPrice = Integer.parseInt(eventEle.getAttribute("discount_price"));
										if(eventEle.hasAttribute("page_price"))
											discountEventInfo.pagePrice = Integer.parseInt(eventEle.getAttribute("page_price"));
										if(eventEle.hasAttribute("premium_page_price"))
											discountEventInfo.premiumPagePrice = Integer.parseInt(eventEle.getAttribute("premium_page_price"));
										if(eventEle.hasAttribute("gp"))
											discountEventInfo.gp = Integer.parseInt(eventEle.getAttribute("gp"));

										if(eventEle.hasAttribute("mp"))
											discountEventInfo.mp = Integer.parseInt(eventEle.getAttribute("mp"));

										if(eventEle.hasAttribute("pp"))
											discountEventInfo.pp = Integer.parseInt(eventEle.getAttribute("pp"));
										if(eventEle.hasAttribute("img"))
											discountEventInfo.img = eventEle.getAttribute("img");

										designCategoryInfo.discountEventList.add(discountEventInfo);
									}
								}

								// Added after all of the category's children are processed, in
								// document order.
								mDesignCategoryInfos.add(designCategoryInfo);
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

		// Closes the category stream; when the second fetch returned null nothing is left open,
		// because the first stream was already closed.
		if (inputStream != null) {
			try {
				inputStream.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}
}
