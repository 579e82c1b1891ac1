/*
 * Downloads the long-sticker product config from the server, saves a local copy, and parses it
 * into public lists. The constructor does this at once through initDocument. The option block
 * fills mListPageSet with book sizes and product counts. The product list block fills mDesignList
 * with one DesignInfo per product, including its item layouts. The static getProductPrice either
 * refreshes the local copy or reads sale prices back from it without going to the network.
 */
package fenralix.app.longsticker;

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

import fenralix.app.data.PageSetInfo;
import fenralix.app.dicabook.DesignCategoryInfo;
import fenralix.app.dicabook.DesignInfo;
import fenralix.app.utils.GlobalConst;
import fenralix.app.utils.Utils;

public class LongStickerServerXML {
	/**
	 * Filled by initDocument with one entry per product element, in document order; it is never
	 * cleared, so calling initDocument again appends a second copy.
	 */
	public ArrayList<DesignInfo> mDesignList = new ArrayList<DesignInfo>();
	public ArrayList<DesignCategoryInfo> mDesignCategoryInfos = new ArrayList<DesignCategoryInfo>();
	/**
	 * One entry per option element under fenralix_product_option; cleared when that element is
	 * reached, so only the last such block in the document survives.
	 */
	public ArrayList<PageSetInfo> mListPageSet = new ArrayList<PageSetInfo>();
	
	private String xmlPath;
	private String categoryPath;

    
	public LongStickerServerXML(Context context)
	{
		// The remote config path is fixed here and initDocument runs right away, so the lists are
		// already filled, or left empty on failure, when the constructor returns.
		xmlPath = Utils.getServer(context)+"/download/longsticker_s1/config.asp";
		initDocument();
	}
	
	public void initDocument()
	{
		try {

			String configPath = xmlPath;
			// Saves a local copy first, which getProductPrice reads when called with serverCheck
			// false; the parse below uses a separate stream opened on the same URL.
			Utils.downloadFile(configPath, GlobalConst.LOCAL_LONGSTICKER_DIR+"config.asp");
        	InputStream is = Utils.OpenHttpConnection(configPath);
			// A null stream skips parsing and leaves all lists as they were.
			if(is != null)
			{
				DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
				DocumentBuilder db = dbf.newDocumentBuilder();
				Document d = db.parse(is);

				// Only direct children of the root are scanned, and the two recognised blocks may
				// appear in either order.
				NodeList children = d.getDocumentElement().getChildNodes();
				for (int i = 0; i < children.getLength(); i++) {
					if (children.item(i).getNodeType() == Node.ELEMENT_NODE){
						if(children.item(i).getNodeName().equals("fenralix_product_option"))
						{
							NodeList option = children.item(i).getChildNodes();
							mListPageSet.clear();
							for(int x = 0; x < option.getLength(); x++)
							{
								if(option.item(x).getNodeType() == Node.ELEMENT_NODE)
								{
									if(option.item(x).getNodeName().equals("option"))
									{
										PageSetInfo pageSetInfo = new PageSetInfo();
										Element optionItem = (Element) option.item(x);
										pageSetInfo.book_size = optionItem.getAttribute("book_size");
										// A missing or non-numeric product_count throws
										// NumberFormatException, which none of the catch blocks
										// below handle, so it leaves initDocument and the
										// constructor.
										pageSetInfo.product_count = Integer.parseInt(optionItem.getAttribute("product_count"));
										mListPageSet.add(pageSetInfo);
									}

								}
							}

						}
						else if (children.item(i).getNodeType() == Node.ELEMENT_NODE)
						{
							if(children.item(i).getNodeName().equals("fenralix_product_list"))
							{
								NodeList product = children.item(i).getChildNodes();

								for(int x = 0; x < product.getLength(); x++)
								{
									// Fresh lists are made for each child node, so every product
									// gets its own items; imgInfos is never filled here, so imgs
									// is always an empty list.
									ArrayList<DesignInfo.ConfigItemInfo> itemInfos = new ArrayList<DesignInfo.ConfigItemInfo>(); 
									itemInfos.clear();
									ArrayList<DesignInfo.DelegateImgInfo> imgInfos = new ArrayList<DesignInfo.DelegateImgInfo>();
									imgInfos.clear();

									if(product.item(x).getNodeType() == Node.ELEMENT_NODE)
									{
										if(product.item(x).getNodeName().equals("product"))
										{
											NodeList productItem = product.item(x).getChildNodes();
											DesignInfo designInfo = new DesignInfo();

											// Each recognised child sets one field; unknown tags
											// are skipped and a repeated tag overwrites the
											// earlier value. version and size go through parseInt
											// and parseFloat and throw on non-numeric text.
											for(int b = 0; b < productItem.getLength(); b++)
											{
												if (productItem.item(b).getNodeType() == Node.ELEMENT_NODE && productItem.item(b).getNodeName().equals("book_type"))
													designInfo.book_type = productItem.item(b).getTextContent();
												else if (productItem.item(b).getNodeType() == Node.ELEMENT_NODE && productItem.item(b).getNodeName().equals("book_size"))
													designInfo.book_size = productItem.item(b).getTextContent();
												else if (productItem.item(b).getNodeType() == Node.ELEMENT_NODE && productItem.item(b).getNodeName().equals("version"))
													designInfo.version = Integer.parseInt(productItem.item(b).getTextContent());
												else if (productItem.item(b).getNodeType() == Node.ELEMENT_NODE && productItem.item(b).getNodeName().equals("size"))
													designInfo.size = Float.parseFloat(productItem.item(b).getTextContent());
												else if (productItem.item(b).getNodeType() == Node.ELEMENT_NODE && productItem.item(b).getNodeName().equals("name"))
													designInfo.name = productItem.item(b).getTextContent();
												else if (productItem.item(b).getNodeType() == Node.ELEMENT_NODE && productItem.item(b).getNodeName().equals("book_content"))
													designInfo.book_content = productItem.item(b).getTextContent();
												else if (productItem.item(b).getNodeType() == Node.ELEMENT_NODE && productItem.item(b).getNodeName().equals("origin_price"))
													designInfo.m_strOriginPrice = productItem.item(b).getTextContent();
												else if (productItem.item(b).getNodeType() == Node.ELEMENT_NODE && productItem.item(b).getNodeName().equals("sale_price"))
													designInfo.m_strSalePrice = productItem.item(b).getTextContent();
												else if (productItem.item(b).getNodeType() == Node.ELEMENT_NODE && productItem.item(b).getNodeName().equals("need_img"))
													designInfo.need_img = productItem.item(b).getTextContent();
												else if (productItem.item(b).getNodeType() == Node.ELEMENT_NODE && productItem.item(b).getNodeName().equals("code"))
													designInfo.category_code = productItem.item(b).getTextContent();
												else if (productItem.item(b).getNodeType() == Node.ELEMENT_NODE && productItem.item(b).getNodeName().equals("item")) {

													// Each item child adds one ConfigItemInfo built from
													// its type, xml and thumb attributes; DOM
													// getAttribute returns an empty string for a missing
													// attribute, not null.
													DesignInfo.ConfigItemInfo config = new DesignInfo.ConfigItemInfo();

													Element itemnode = (Element) productItem.item(b);

													config.type = itemnode.getAttribute("type");
													config.layout_xml = itemnode.getAttribute("xml");
													config.thumb = itemnode.getAttribute("thumb");
													itemInfos.add(config);
												}
												
												
											}
											designInfo.items = itemInfos;
											designInfo.imgs = imgInfos;
											mDesignList.add(designInfo);
										}

									}
								}
							}

						}
					}
				}
			}
			
			if(is != null) is.close();
		} catch (ParserConfigurationException e) {
			e.printStackTrace();
		} catch (SAXException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}	
	
	/**
	 * With serverCheck true it only refreshes the cached copy and returns an empty list, so
	 * reading prices takes a second call with false.
	 */
	public static ArrayList<String> getProductPrice(Context context, boolean serverCheck)
	{
		ArrayList<String> mStrings = new ArrayList<String>();
		String xmlPath = Utils.getServer(context)+"/download/longsticker_s1/config.asp";
		String localpath = GlobalConst.LOCAL_LONGSTICKER_DIR+"config.asp";
		if(serverCheck){
			Utils.downloadFile(xmlPath, localpath);
			return mStrings;
		}
		
		
		try {
			InputStream  is = new FileInputStream(localpath);
			DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
			DocumentBuilder db = dbf.newDocumentBuilder();
			Document d = db.parse(is);

			NodeList children = d.getDocumentElement().getChildNodes();
			// Narrows children to the product list's children; if no fenralix_product_list element
			// exists, children keeps the root's children and products are looked for directly
			// under the root.
			for (int i = 0; i < children.getLength(); i++) {
				if (children.item(i).getNodeType() == Node.ELEMENT_NODE && children.item(i).getNodeName().equals("fenralix_product_list")) {
					children = children.item(i).getChildNodes();
					break;
				}
			}

			for (int i = 0; i < children.getLength(); i++) {
				if (children.item(i).getNodeType() == Node.ELEMENT_NODE && children.item(i).getNodeName().equals("product")) {
					NodeList productItems = children.item(i).getChildNodes();
					

					// Every sale_price child is added, so a product with none adds nothing and one
					// with two adds both; positions in the result match products only when each
					// product has exactly one.
					for (int j = 0; j < productItems.getLength(); j++) {
						Node productItem = productItems.item(j);
						if (productItem.getNodeType() == Node.ELEMENT_NODE && productItem.getNodeName().equals("sale_price")) {
							mStrings.add(productItem.getTextContent());
						}
					}
				}
			}
		} catch (ParserConfigurationException e) {
			e.printStackTrace();
		} catch (SAXException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}

		return mStrings;
	}
}
