/*
 * Downloads two XML files from the server given by Utils.getServer and turns them into two public
 * lists: products become DesignInfo objects in mAllServerDesignInfos and categories become
 * DesignCategoryInfo objects in mDesignCategoryInfos. The constructor picks both URLs from the
 * product type and then calls initDocument, so the lists are already filled when construction
 * returns and callers read the fields directly. Each file is walked as root, then a list element,
 * then its entries, then each entry's child elements. Only entries that match the product's group
 * or type are kept. mDocumentXML and rootElement are reused by both parses, so after a successful
 * second parse they hold the category document.
 */
package fenralix.app.newphotoframe;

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

public class PhotoFrameDesignServerXML {
	/**
	 * Filled by initDocument in document order with products that pass the group or type filter.
	 * It stays empty if the download or parse fails, and entries added before an error that stops
	 * the walk remain.
	 */
	public ArrayList<DesignInfo> mAllServerDesignInfos = new ArrayList<DesignInfo>();
	/**
	 * Filled in the same way from the category file. It is independent of the product list, so
	 * either list can be empty while the other is filled.
	 */
	public ArrayList<DesignCategoryInfo> mDesignCategoryInfos = new ArrayList<DesignCategoryInfo>();
	
	/**
	 * prodType is stored in m_nProduct before initDocument runs, because both the URL choice and
	 * the keep-or-drop filters read it. Both paths start in the lineframe folder.
	 */
	public PhotoFrameDesignServerXML(Context context, int prodType){
		m_nProduct = prodType;
		xmlPath = Utils.getServer(context) + "/download/lineframe_s1/frame_config_s1.xml";
		categoryxmlPath = Utils.getServer(context) + "/download/lineframe_s1/category_s1.xml";
		
		// For product codes 41, 31 and 51 both paths are replaced together, so the design and
		// category files always come from the same folder.
		if(m_nProduct==41||m_nProduct==31||m_nProduct==51)
		{
			xmlPath = Utils.getServer(context) + "/download/cpframe_s1/cpframe_config_s1.xml";
			categoryxmlPath = Utils.getServer(context) + "/download/cpframe_s1/category_s1.xml";
		}	
		
		// Parsing runs inside the constructor, so the object is only returned after both downloads
		// have been attempted.
		initDocument(context);
	}
	private String xmlPath;
	private String categoryxmlPath;
	/**
	 * Parses the design file first, then the category file. An IOException, parser configuration
	 * error or SAX error in one file is only printed: that file adds nothing and the other file is
	 * still read. A NumberFormatException from version, size, a price or sort ends that file's walk
	 * the same way.
	 */
	public void initDocument(Context context){
		// One stream variable serves both files. The first finally block closes it before it is
		// reassigned for the category file.
		InputStream inputStream = null;
		try {
		    // A null stream skips the whole design walk without an error and leaves
		    // mAllServerDesignInfos empty.
		    inputStream = Utils.OpenHttpConnection(xmlPath);  
		    if (inputStream != null) {
			    DocumentBuilderFactory documentBuilderFactory = DocumentBuilderFactory.newInstance();
			    try {
			    	// do not resolve external entities
			    	documentBuilderFactory.setFeature("http://xml.org/sax/features/external-general-entities", false);
			    	documentBuilderFactory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			    } catch (ParserConfigurationException e) {
			    	// parser does not support these features
			    }
			    // The builder is created after the feature calls, so the entity settings apply to
			    // this parse. If the factory rejects the features, parsing still goes ahead
			    // without them.
			    DocumentBuilder documentBuilder = documentBuilderFactory.newDocumentBuilder();
			    mDocumentXML = documentBuilder.parse(inputStream);
		        rootElement = mDocumentXML.getDocumentElement();  
		        // Only direct children of the root named frame_product_list are walked. Whitespace
		        // text nodes and other elements fail the node type or name check and are skipped.
		        NodeList frame_product_list = rootElement.getChildNodes();
		        for (int i = 0; i < frame_product_list.getLength(); i++) {		
		        	if((frame_product_list.item(i).getNodeType() == Node.ELEMENT_NODE)&&frame_product_list.item(i).getNodeName().equals("frame_product_list")){
		    	        NodeList frame_productList = frame_product_list.item(i).getChildNodes();
		    	        for (int j = 0; j < frame_productList.getLength(); j++) {
		    	        	// A fresh DesignInfo and item list are made for every child node,
		    	        	// element or not, but only product elements use them.
		    	        	DesignInfo item = new DesignInfo();
		    	        	ArrayList<DesignInfo.ConfigItemInfo> items = new ArrayList<DesignInfo.ConfigItemInfo>();
		    	        	items.clear();
		    	        	if((frame_productList.item(j).getNodeType() == Node.ELEMENT_NODE)&&frame_productList.item(j).getNodeName().equals("product")){
		    	        		NodeList productInfos = frame_productList.item(j).getChildNodes(); // info
			    	        	// Child elements are matched by name in one else-if chain. A
			    	        	// repeated tag overwrites the earlier value, except item, where
			    	        	// each occurrence appends one ConfigItemInfo in order.
			    	        	for (int k = 0; k < productInfos.getLength(); k++) {
				    	        	if((productInfos.item(k).getNodeType() == Node.ELEMENT_NODE)&&productInfos.item(k).getNodeName().equals("book_type")){
					    	        	String type = productInfos.item(k).getTextContent();
					    	        	item.book_type = type;
				    	        	}
				    	        	else if((productInfos.item(k).getNodeType() == Node.ELEMENT_NODE)&&productInfos.item(k).getNodeName().equals("group")){
					    	        	String group = productInfos.item(k).getTextContent();
					    	        	item.group = group;
					    	        }
				    	        	else if((productInfos.item(k).getNodeType() == Node.ELEMENT_NODE)&&productInfos.item(k).getNodeName().equals("group_size")){
					    	        	String group_size = productInfos.item(k).getTextContent();
					    	        	item.group_size = group_size;
					    	        }
				    	        	else if((productInfos.item(k).getNodeType() == Node.ELEMENT_NODE)&&productInfos.item(k).getNodeName().equals("book_size")){
					    	        	String book_size = productInfos.item(k).getTextContent();
					    	        	item.book_size = book_size;
					    	        }
				    	        	else if((productInfos.item(k).getNodeType() == Node.ELEMENT_NODE)&&productInfos.item(k).getNodeName().equals("version")){
					    	        	String ver = productInfos.item(k).getTextContent();
					    	        	// Text content is parsed without trimming, so whitespace
					    	        	// around the number throws NumberFormatException, here and
					    	        	// for the prices, which ends the walk.
					    	        	item.version = Integer.parseInt(ver);
					    	        }	
				    	        	else if((productInfos.item(k).getNodeType() == Node.ELEMENT_NODE)&&productInfos.item(k).getNodeName().equals("size")){
					    	        	String size = productInfos.item(k).getTextContent();
					    	        	// Float.parseFloat ignores leading and trailing
					    	        	// whitespace, so a padded size still parses, unlike
					    	        	// version and the prices.
					    	        	item.size = Float.parseFloat(size);
					    	        }	
				    	        	else if((productInfos.item(k).getNodeType() == Node.ELEMENT_NODE)&&productInfos.item(k).getNodeName().equals("name")){
					    	        	String namekor = productInfos.item(k).getTextContent();
					    	        	item.name = namekor;
					    	        }
				    	        	else if((productInfos.item(k).getNodeType() == Node.ELEMENT_NODE)&&productInfos.item(k).getNodeName().equals("book_content")){
					    	        	String book_content = productInfos.item(k).getTextContent();
					    	        	item.book_content = book_content;
					    	        }
				    	        	else if((productInfos.item(k).getNodeType() == Node.ELEMENT_NODE)&&productInfos.item(k).getNodeName().equals("origin_price")){
					    	        	String price = productInfos.item(k).getTextContent();
					    	        	item.origin_price = Integer.valueOf(price);
					    	        }
				    	        	else if((productInfos.item(k).getNodeType() == Node.ELEMENT_NODE)&&productInfos.item(k).getNodeName().equals("sale_price")){
					    	        	String price = productInfos.item(k).getTextContent();
					    	        	item.sale_price = Integer.valueOf(price);
					    	        }
				    	        	else if((productInfos.item(k).getNodeType() == Node.ELEMENT_NODE)&&productInfos.item(k).getNodeName().equals("need_img")){
					    	        	String need_img = productInfos.item(k).getTextContent();
					    	        	item.need_img = need_img;
					    	        }
				    	        	else if((productInfos.item(k).getNodeType() == Node.ELEMENT_NODE)&&productInfos.item(k).getNodeName().equals("item")){
			    	        			DesignInfo.ConfigItemInfo citem = new DesignInfo.ConfigItemInfo();
						    	        // The cast holds because this branch is only reached for
						    	        // Node.ELEMENT_NODE. getAttribute returns an empty string
						    	        // rather than null for an absent attribute.
						    	        Element e = (Element)productInfos.item(k);
			    	        			citem.type = e.getAttribute("type");
			    	        			citem.layout_xml = e.getAttribute("xml");
			    	        			citem.thumb = e.getAttribute("thumb");
			    	        			items.add(citem);
			    	        		}
				    	        }
			    	        	// The list is attached even when empty, so a product with no item
			    	        	// children gets an empty list.
			    	        	item.items = items;	
			    	        	// For codes that GlobalFunction.isExternalPhotoFrame accepts,
			    	        	// products are kept by their group element. All others are kept by
			    	        	// comparing book_type with getPhotoFrameType. In both cases equals
			    	        	// is called on the parsed field.
			    	        	if(GlobalFunction.isExternalPhotoFrame(m_nProduct)){
			    	        		if(item.group.equals(GlobalFunction.getExternalPhotoFrameGroup(m_nProduct))){
			    	        			mAllServerDesignInfos.add(item);
			    	        		}
			    	        		
			    	        	}
			    	        	else if(item.book_type.equals(GlobalFunction.getPhotoFrameType(m_nProduct)))
			    	        		mAllServerDesignInfos.add(item);
		    	        	}
		    	        }
		    	    }
		        }
			}
		} catch (IOException e1) {
				e1.printStackTrace();
		} catch (ParserConfigurationException e1) {
			e1.printStackTrace();
		} catch (SAXException e) {
			e.printStackTrace();
		} catch (NumberFormatException e) {
			e.printStackTrace();
		} finally {
			// This runs whether the walk finished or threw, and it closes the design stream before
			// the category stream is opened.
			if(inputStream!=null){
				try {
					inputStream.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		
		//parsing category_s1.xml
		try {
		    // The category file is still fetched when the design file failed, because the first
		    // block catches its own exceptions.
		    inputStream = Utils.OpenHttpConnection(categoryxmlPath);  
		    if (inputStream != null) {
			    DocumentBuilderFactory documentBuilderFactory = DocumentBuilderFactory.newInstance();
			    try {
			    	// do not resolve external entities
			    	documentBuilderFactory.setFeature("http://xml.org/sax/features/external-general-entities", false);
			    	documentBuilderFactory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			    } catch (ParserConfigurationException e) {
			    	// parser does not support these features
			    }
			    DocumentBuilder documentBuilder = documentBuilderFactory.newDocumentBuilder();
			    mDocumentXML = documentBuilder.parse(inputStream);
		        rootElement = mDocumentXML.getDocumentElement();  
		        NodeList frame_product_list = rootElement.getChildNodes();
		        for (int i = 0; i < frame_product_list.getLength(); i++) {		
		        	// Same shape as the design walk: root, then category_list, then each category
		        	// entry.
		        	if((frame_product_list.item(i).getNodeType() == Node.ELEMENT_NODE)&&frame_product_list.item(i).getNodeName().equals("category_list")){
		    	        NodeList frame_productList = frame_product_list.item(i).getChildNodes();
		    	        for (int j = 0; j < frame_productList.getLength(); j++) {
		    	        	if((frame_productList.item(j).getNodeType() == Node.ELEMENT_NODE)&&frame_productList.item(j).getNodeName().equals("category")){
		    	        		// Unlike the product loop, the DesignCategoryInfo is only created
		    	        		// for category elements.
		    	        		DesignCategoryInfo item = new DesignCategoryInfo();
		    	        		NodeList productInfos = frame_productList.item(j).getChildNodes(); // info
		    	        		for (int k = 0; k < productInfos.getLength(); k++) {
		    	        			Node _node = productInfos.item(k);
		    	        			if((_node.getNodeType() == Node.ELEMENT_NODE)&&_node.getNodeName().equals("type")){
		    	        				String type = _node.getTextContent();
		    	        				item.type = type;
		    	        			}
		    	        			else if((_node.getNodeType() == Node.ELEMENT_NODE)&&_node.getNodeName().equals("group")){
		    	        				String group = _node.getTextContent();
		    	        				item.group = group;
		    	        			}
		    	        			else if((_node.getNodeType() == Node.ELEMENT_NODE)&&_node.getNodeName().equals("size")){
		    	        				String size = _node.getTextContent();
		    	        				// Here size stays a string, whereas the product size is
		    	        				// parsed to a float.
		    	        				item.size = size;
		    	        			}
						    	    else if((_node.getNodeType() == Node.ELEMENT_NODE)&&_node.getNodeName().equals("name")){
					    	        	String namekor = _node.getTextContent();
					    	        	item.name = namekor;
					    	        }
						    	    else if((_node.getNodeType() == Node.ELEMENT_NODE)&&_node.getNodeName().equals("sort")){
					    	        	String sort = _node.getTextContent();
					    	        	// Categories added before a bad sort value stay in
					    	        	// mDesignCategoryInfos.
					    	        	item.sort = Integer.parseInt(sort);
					    	        }
						    	    else if((_node.getNodeType() == Node.ELEMENT_NODE)&&_node.getNodeName().equals("btn_on")){
					    	        	String btn_on = _node.getTextContent();
					    	        	item.btn_on = btn_on;
					    	        }
						    	    else if((_node.getNodeType() == Node.ELEMENT_NODE)&&_node.getNodeName().equals("btn_out")){
					    	        	String btn_out = _node.getTextContent();
					    	        	item.btn_out = btn_out;
					    	        }
		    	        		}
		    	        		// Same filter as for products, except that the non-external case
		    	        		// compares the category's type element instead of book_type.
		    	        		if(GlobalFunction.isExternalPhotoFrame(m_nProduct)){
			    	        		if(item.group.equals(GlobalFunction.getExternalPhotoFrameGroup(m_nProduct))){
			    	        			mDesignCategoryInfos.add(item);
			    	        		}
		    	        		}
		    	        		else if(item.type.equals(GlobalFunction.getPhotoFrameType(m_nProduct)))
		    	        			mDesignCategoryInfos.add(item);
		    	        	}
		    	        }
		    	    }
		        }
			}
		} catch (IOException e1) {
				e1.printStackTrace();
		} catch (ParserConfigurationException e1) {
			e1.printStackTrace();
		} catch (SAXException e) {
			e.printStackTrace();
		} catch (NumberFormatException e) {
			e.printStackTrace();
		} finally {
			if(inputStream!=null){
				try {
					inputStream.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
	}
	
	Document mDocumentXML;
    Element rootElement;
    /**
     * The default of 1 is always overwritten by the constructor before initDocument reads it.
     */
    int m_nProduct = 1;
}
