/*
 * Downloads two XML documents from the server for one output product and turns them into in-memory
 * lists. The constructor builds a config URL and a category URL from the server address and the
 * product's code, then calls initDocument. That method first reads the config document's
 * fancy_product_list into page-set entries and DesignInfo records, then reads the category
 * document's category_list into DesignCategoryInfo records. Results are exposed through the three
 * public lists, while the two DOM fields end up holding whichever document was parsed last. Each
 * phase catches its own I/O, parser and number errors, prints the trace, and keeps whatever
 * entries were added before the failure.
 */
package fenralix.app.output;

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
import fenralix.app.utils.GlobalFunction;
import fenralix.app.utils.Utils;

public class OutputServerXML {
	/**
	 * Reassigned by each phase of initDocument, so after construction it holds the category
	 * document if that one parsed, otherwise the config document.
	 */
	Document mDocumentXML;
    /**
     * Root element of whichever document mDocumentXML currently holds; set straight after each
     * parse.
     */
    Element rootElement;
    /**
     * Product index passed to the constructor; it is only used to look up the product code placed
     * in both URLs.
     */
    int m_nProduct;
    /**
     * Config URL built once in the constructor; the pcode query parameter selects the product.
     */
    private String xmlPath;
    /**
     * Category URL for the same product code; it is fetched after the config URL.
     */
    private String categoryxmlPath;

	/**
	 * One DesignInfo per product element found in the config document, in document order; it is
	 * never cleared, so calling initDocument again appends to it.
	 */
	public ArrayList<DesignInfo> mDesignList = new ArrayList<DesignInfo>();
	/**
	 * One DesignCategoryInfo per category element, in document order; like mDesignList it only
	 * grows.
	 */
	public ArrayList<DesignCategoryInfo> mDesignCategoryInfos = new ArrayList<DesignCategoryInfo>(); 
	/**
	 * Page-set entries from the config document's fancy_page element; it is cleared at each
	 * fancy_page element rather than per call.
	 */
	public ArrayList<OutputPageSetInfo> mListPageSet = new ArrayList<OutputPageSetInfo>();
	/**
	 * Both URLs must be set before initDocument runs, because it reads them, so the public lists
	 * are already filled, or left partly filled or empty on failure, when the constructor returns.
	 */
	public OutputServerXML(Context context, int nProduct)
	{
		m_nProduct = nProduct;
        xmlPath = Utils.getServer(context)+"/download/paper_fancy_s2/paper_fancy_config.asp?pcode=" + GlobalFunction.getOutputProductCode(m_nProduct);
        categoryxmlPath = Utils.getServer(context)+"/download/paper_fancy_s2/category.asp?pcode=" + GlobalFunction.getOutputProductCode(m_nProduct);
        initDocument(context);
	}
	
	
	/**
	 * Runs two independent phases, each with its own try block, so a failure while loading the
	 * config does not stop the category download.
	 */
	public void initDocument(Context context)
	{
		InputStream in = null;
		try {
        	in = Utils.OpenHttpConnection(xmlPath);
        	// Without a product config the category list is still loaded
        	if(in != null) {
            DocumentBuilderFactory dbFactory = DocumentBuilderFactory.newInstance();
            DocumentBuilder dBuilder = dbFactory.newDocumentBuilder();
            // Parsing reads the whole HTTP stream; a malformed body throws SAXException and skips
            // the rest of this phase.
            mDocumentXML = dBuilder.parse(in);
        	
            /*****************************************
            // 1. Access Root Element
            *****************************************/
            rootElement = mDocumentXML.getDocumentElement();
            
            /*****************************************
            // 2. Access Service Element
            *****************************************/
            NodeList productchildList = rootElement.getChildNodes();
            // Only direct children of the root named fancy_product_list are walked; whitespace
            // text nodes and other elements fail the node-type or name test and are skipped.
            for (int m=0;m<productchildList.getLength();m++) {
            	if (productchildList.item(m).getNodeType() == Node.ELEMENT_NODE
            			&& productchildList.item(m).getNodeName().equals("fancy_product_list")) {
            		/*****************************************
                    // 2. fancy_product_list
                    *****************************************/
                    NodeList productlistChildList = productchildList.item(m).getChildNodes();
                    // Each child k is tested against both fancy_page and product, so a single loop
                    // fills the page sets and the design list.
                    for (int k=0; k<productlistChildList.getLength(); k++) {
                    	/**
                        // XML Page Info Structure
                        */
                    	if (productlistChildList.item(k).getNodeType() == Node.ELEMENT_NODE
                    			&& productlistChildList.item(k).getNodeName().equals("fancy_page")) {
                    		// Clearing here means only the last fancy_page element's entries
                    		// survive; for example, two fancy_page elements with 3 and 2 page_info
                    		// children leave 2 entries.
                    		mListPageSet.clear();
                    		NodeList pagesetlistChildList = productlistChildList.item(k).getChildNodes();
                    		for (int j=0;j<pagesetlistChildList.getLength();j++) {
                    			if (pagesetlistChildList.item(j).getNodeType() == Node.ELEMENT_NODE
                    					&& pagesetlistChildList.item(j).getNodeName().equals("page_info")) {
                    				OutputPageSetInfo pageSetInfo = new OutputPageSetInfo();
                    				Element PageInfoElement = (Element) pagesetlistChildList.item(j);
                    				// The set attribute is parsed as an int, so a value such as
                    				// "4" gives mSetCount 4; a non-numeric value throws
                    				// NumberFormatException, which ends this whole phase at the
                    				// catch below.
                    				pageSetInfo.mSetCount = Integer.parseInt(PageInfoElement.getAttribute("set"));
                    				pageSetInfo.mStrBookSize = PageInfoElement.getAttribute("book_size");
                    				mListPageSet.add(pageSetInfo);
                    			}
                    		}
                    	}
                    	
                    	/**
                         // XML Product type Info Structure
                         */
                    	ArrayList<DesignInfo.ConfigItemInfo> itemList = new ArrayList<DesignInfo.ConfigItemInfo>();
                    	itemList.clear();
                    	ArrayList<DesignInfo.DelegateImgInfo> delegateImgList = new ArrayList<DesignInfo.DelegateImgInfo>();
                    	delegateImgList.clear();
                    	
                    	// Each product element produces exactly one DesignInfo, even when none of
                    	// its child fields are present.
                    	if (productlistChildList.item(k).getNodeType() == Node.ELEMENT_NODE
                    			&& productlistChildList.item(k).getNodeName().equals("product")) {
                    		NodeList producttypeChildList = productlistChildList.item(k).getChildNodes();
                    		DesignInfo designInfo = new DesignInfo();
                    		
                    		int i = 0;
                    		// Children are matched by element name, so their order does not
                    		// matter; a repeated tag overwrites the earlier value, e.g. two name
                    		// children leave the second name.
                    		while (i < producttypeChildList.getLength()) {
                    			if (producttypeChildList.item(i).getNodeType() == Node.ELEMENT_NODE
                    					&& producttypeChildList.item(i).getNodeName().equals("book_type")) {
                    				designInfo.book_type = producttypeChildList.item(i).getTextContent();
                    			} else if (producttypeChildList.item(i).getNodeType() == Node.ELEMENT_NODE
                    					&& producttypeChildList.item(i).getNodeName().equals("book_group")) {
                    				designInfo.book_group = producttypeChildList.item(i).getTextContent();
                    			} else if (producttypeChildList.item(i).getNodeType() == Node.ELEMENT_NODE
                    					&& producttypeChildList.item(i).getNodeName().equals("book_size")) {
                    				designInfo.book_size = producttypeChildList.item(i).getTextContent();
                    			} else if (producttypeChildList.item(i).getNodeType() == Node.ELEMENT_NODE
                    					&& producttypeChildList.item(i).getNodeName().equals("version")) {
                                    // Integer.parseInt reads the raw text content without
                                    // trimming, so the version text must be plain digits such as
                                    // "3".
                                    designInfo.version = Integer.parseInt(producttypeChildList.item(i).getTextContent());
                                } else if (producttypeChildList.item(i).getNodeType() == Node.ELEMENT_NODE
                               	    	&& producttypeChildList.item(i).getNodeName().equals("size")) {
                                    // Float.parseFloat turns text such as "12.5" into 12.5f;
                                    // unparsable text throws NumberFormatException and aborts the
                                    // phase.
                                    designInfo.size = Float.parseFloat(producttypeChildList.item(i).getTextContent());
                                } else if (producttypeChildList.item(i).getNodeType() == Node.ELEMENT_NODE
                                        && producttypeChildList.item(i).getNodeName().equals("name")) {
                                     designInfo.name = producttypeChildList.item(i).getTextContent();
                                } else if (producttypeChildList.item(i).getNodeType() == Node.ELEMENT_NODE
                                        && producttypeChildList.item(i).getNodeName().equals("book_content")) {
                                     designInfo.book_content = producttypeChildList.item(i).getTextContent();
                                } else if (producttypeChildList.item(i).getNodeType() == Node.ELEMENT_NODE
                                        && producttypeChildList.item(i).getNodeName().equals("origin_price")) {
                                     designInfo.m_strOriginPrice = producttypeChildList.item(i).getTextContent();
                                } else if (producttypeChildList.item(i).getNodeType() == Node.ELEMENT_NODE
                                        && producttypeChildList.item(i).getNodeName().equals("sale_price")) {
                                     designInfo.m_strSalePrice = producttypeChildList.item(i).getTextContent();
                                } else if (producttypeChildList.item(i).getNodeType() == Node.ELEMENT_NODE
                                        && producttypeChildList.item(i).getNodeName().equals("need_img")) {
                                     designInfo.need_img = producttypeChildList.item(i).getTextContent();
                                } else if (producttypeChildList.item(i).getNodeType() == Node.ELEMENT_NODE
                                        && producttypeChildList.item(i).getNodeName().equals("delegate_img")) {
                                     // Only img children of delegate_img count, and each becomes
                                     // one DelegateImgInfo holding its book_size and url
                                     // attributes.
                                     NodeList delegateImgItemChildList = producttypeChildList.item(i).getChildNodes();
                                     int nImgItem = 0;
                                     while (nImgItem < delegateImgItemChildList.getLength()) {
                                    	 if (delegateImgItemChildList.item(nImgItem).getNodeType() == Node.ELEMENT_NODE
                                    			 && delegateImgItemChildList.item(nImgItem).getNodeName().equals("img")) {
                                    		 Element delegateImgElement = (Element) delegateImgItemChildList.item(nImgItem);
                                    		 DesignInfo.DelegateImgInfo imgInfo = new DesignInfo.DelegateImgInfo();
                                    		 imgInfo.book_size = delegateImgElement.getAttribute("book_size");
                                    		 imgInfo.url = delegateImgElement.getAttribute("url");
                                    		 delegateImgList.add(imgInfo);
                                    	 }
                                    	 nImgItem++;
                                     }
                                }
                    			/**
                                 // XML Item Info Structure
                                 */
                    			else if (producttypeChildList.item(i).getNodeType() == Node.ELEMENT_NODE
                    					&& producttypeChildList.item(i).getNodeName().equals("item")) {
                    				// Each item element becomes one ConfigItemInfo copied from its
                    				// six attributes as strings, kept in document order.
                    				DesignInfo.ConfigItemInfo configItemInfo = new DesignInfo.ConfigItemInfo();
                    				Element ItemElement = (Element) producttypeChildList.item(i);
                    				configItemInfo.type = ItemElement.getAttribute("type");
                    				configItemInfo.page_info = ItemElement.getAttribute("page_info");
                    				configItemInfo.background_xml = ItemElement.getAttribute("background_xml");
                    				configItemInfo.layout_xml = ItemElement.getAttribute("layout_xml");
                    				configItemInfo.deco_xml = ItemElement.getAttribute("deco_xml");
                    				configItemInfo.thumb = ItemElement.getAttribute("thumb");
                    				
                    				itemList.add(configItemInfo);
                    			}
                    			i++;
                    		}
                    		
                    		// The item and image lists were created for this child k, so each
                    		// DesignInfo holds its own lists rather than sharing them with other
                    		// products.
                    		designInfo.items = itemList;
                    		designInfo.imgs = delegateImgList;
                    		mDesignList.add(designInfo);
                    	}
                    }
            	}
            }
        	}
        } catch (IOException e) {
            // Any exception ends the config phase early; entries already added to mListPageSet and
            // mDesignList stay, and the category phase still runs.
            e.printStackTrace();
            
        } catch (ParserConfigurationException e) {
            e.printStackTrace();
            
        } catch (SAXException e) {
            e.printStackTrace();
            
        } catch (NumberFormatException e) {
            e.printStackTrace();
        }
		// The first stream is closed before the variable is reused for the category request, so
		// the config connection's stream is released.
		if(in != null) {
    		try {
    			in.close();
    		} catch(IOException e) {
    			e.printStackTrace();
    		}
    	}
		
		// This phase starts fresh whether or not the config phase succeeded.
		try {
        	in = Utils.OpenHttpConnection(categoryxmlPath);
        	// When the category connection yields no stream there is nothing to parse or close, so
        	// returning leaves mDesignCategoryInfos unchanged.
        	if(in == null)
        		return;
            DocumentBuilderFactory dbFactory = DocumentBuilderFactory.newInstance();
            DocumentBuilder dBuilder = dbFactory.newDocumentBuilder();
            // Overwrites the config document, so mDocumentXML and rootElement now refer to the
            // category XML.
            mDocumentXML = dBuilder.parse(in);
        	
            /*****************************************
            // 1. Access Root Element
            *****************************************/
            rootElement = mDocumentXML.getDocumentElement();
            
            /*****************************************
            // 2. Access Service Element
            *****************************************/
            NodeList productchildList = rootElement.getChildNodes();
            // Same traversal as the config phase, but it looks for category_list under the root.
            for (int m=0;m<productchildList.getLength();m++) {
            	if (productchildList.item(m).getNodeType() == Node.ELEMENT_NODE
            			&& productchildList.item(m).getNodeName().equals("category_list")) {
            		/*****************************************
                    // 2. category_list
                    *****************************************/
                    NodeList productlistChildList = productchildList.item(m).getChildNodes();
                    for (int k=0; k<productlistChildList.getLength(); k++) {
                    	/**
                        // XML Category Info Structure
                        */
                    	if (productlistChildList.item(k).getNodeType() == Node.ELEMENT_NODE
                    			&& productlistChildList.item(k).getNodeName().equals("category")) {
                    		// Each category element yields one record, which is appended even if
                    		// none of its child tags match.
                    		DesignCategoryInfo designCategoryInfo = new DesignCategoryInfo();
                    		NodeList pagesetlistChildList = productlistChildList.item(k).getChildNodes();
                    		for (int j=0;j<pagesetlistChildList.getLength();j++) {
                    			if (pagesetlistChildList.item(j).getNodeType() == Node.ELEMENT_NODE
                    					&& pagesetlistChildList.item(j).getNodeName().equals("type")) {
                    				designCategoryInfo.type = pagesetlistChildList.item(j).getTextContent();
                    			}
                    			// This chain starts a new if, but the tag names are distinct, so
                    			// each child still sets at most one field.
                    			if (pagesetlistChildList.item(j).getNodeType() == Node.ELEMENT_NODE
                    					&& pagesetlistChildList.item(j).getNodeName().equals("size")) {
                    				designCategoryInfo.size = pagesetlistChildList.item(j).getTextContent();
                				} 
                    			else if (pagesetlistChildList.item(j).getNodeType() == Node.ELEMENT_NODE
                    					&& pagesetlistChildList.item(j).getNodeName().equals("name")) {
                    				designCategoryInfo.name = pagesetlistChildList.item(j).getTextContent();
                    			} else if (pagesetlistChildList.item(j).getNodeType() == Node.ELEMENT_NODE
                    					&& pagesetlistChildList.item(j).getNodeName().equals("sort")) {
                    				// sort must be integer text such as "2"; other text throws
                    				// NumberFormatException, which stops the remaining categories
                    				// from being added.
                    				designCategoryInfo.sort = Integer.parseInt(pagesetlistChildList.item(j).getTextContent());
                    				
                    			} else if (pagesetlistChildList.item(j).getNodeType() == Node.ELEMENT_NODE
                    					&& pagesetlistChildList.item(j).getNodeName().equals("btn_on")) {
                    				designCategoryInfo.btn_on = pagesetlistChildList.item(j).getTextContent();
                    			} else if (pagesetlistChildList.item(j).getNodeType() == Node.ELEMENT_NODE
                    					&& pagesetlistChildList.item(j).getNodeName().equals("btn_out")) {
                    				designCategoryInfo.btn_out = pagesetlistChildList.item(j).getTextContent();
                    			}
                    		}
                    		// Categories are appended in document order; any ordering by the sort
                    		// value is left to the list's users.
                    		mDesignCategoryInfos.add(designCategoryInfo);
                    	}
                    }
            	}
            }
        } catch (IOException e) {
            // Errors here leave the categories already added in place and fall through to closing
            // the stream.
            e.printStackTrace();
            
        } catch (ParserConfigurationException e) {
            e.printStackTrace();
            
        } catch (SAXException e) {
            e.printStackTrace();
            
        } catch (NumberFormatException e) {
            e.printStackTrace();
        }
		// Closes the category stream, which is reached after both success and a caught exception.
		if(in != null) {
    		try {
    			in.close();
    		} catch(IOException e) {
    			e.printStackTrace();
    		}
    	}
	}
}
