/*
 * Downloads the mask service's two server XML files, config.asp and layout.asp, into
 * MASK_LOCAL_DIR and reads data out of them with a DOM parser: versions, layout items, products,
 * prices, background images and editor positions. Each public method builds the server URL and
 * decides whether to fetch. Some always fetch, some fetch only when the local copy is missing or a
 * refresh is forced, and the two price readers only fetch when forced. The method then parses the
 * local file and walks element children by name. The layout size and the background image are left
 * in static fields that callers read right after the call. Checked I/O and parser exceptions are
 * printed, and whatever was collected so far is returned.
 */
package fenralix.app.mask;

import android.content.Context;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.ArrayList;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

import fenralix.app.mask.MaskDesignInfo.MaskItemInfo;
import fenralix.app.utils.GlobalConst;
import fenralix.app.utils.Utils;

public class MaskServerXML {
	
	/**
	 * Download size read from the size element of layout.asp, written as a side effect of
	 * isLayoutUpdateAvailable. It keeps its last value when that file has no size element or
	 * cannot be read. The update dialog reads it straight after that call.
	 */
	public static float mDownLaoutSize = 0;
	
	public static String mMaskPositionStr;
	
	/**
	 * Always downloads config.asp, then returns the integer in a top-level update_version element.
	 * When the file cannot be read or parsed, or has no such element, it returns the stored
	 * mask_config_local_version preference instead. If several update_version elements exist, the
	 * last one wins. The method does not compare the two values itself. A non-numeric value throws
	 * NumberFormatException, which is not among the caught exceptions.
	 */
	public static int isConfigUpdateAvailable(Context context) {
		
		int oldVersion = Utils.readIntPref(context, "mask_config_local_version");
		int newVersion = oldVersion;

		String urlLayout = Utils.getServer(context) + "download/mask_s1/config.asp";
		String localPathLayout = GlobalConst.MASK_LOCAL_DIR + "config.asp";

		// The download result is not checked; the parse below reads whatever file is at the local
		// path afterwards.
		Utils.downloadFile(urlLayout, localPathLayout);
		try {
			FileInputStream in = new FileInputStream(localPathLayout);
			DocumentBuilderFactory dbFactory = DocumentBuilderFactory.newInstance();
			DocumentBuilder db = dbFactory.newDocumentBuilder();
			Document doc;
			try {
				// The stream is closed in finally so a parse failure does not leave the file open;
				// the exception still reaches the outer catches.
				doc = db.parse(in);
			} finally {
				in.close();
			}
			
			Element root = doc.getDocumentElement();
			// getChildNodes also returns the whitespace text nodes between elements, which is why
			// every loop in this class filters on ELEMENT_NODE before comparing names.
			NodeList nodeList = root.getChildNodes();

			for (int i = 0; i < nodeList.getLength(); i++) {
				if(nodeList.item(i).getNodeType() == Node.ELEMENT_NODE) {
					if(nodeList.item(i).getNodeName().equals("update_version"))
						newVersion = Integer.parseInt(nodeList.item(i).getTextContent());
				}
			}

		} 
		catch (FileNotFoundException e) { 
			e.printStackTrace(); 
		}
		catch (IOException e) { 
			e.printStackTrace(); 
		}
		catch (ParserConfigurationException e) { 
			e.printStackTrace(); 
		}
		catch (SAXException e) { 
			e.printStackTrace(); 
		}	
		
		return newVersion;
	}	
	
	/**
	 * Same pattern as isConfigUpdateAvailable, but for layout.asp. It returns the top-level
	 * version element, defaulting to mask_layout_local_version, and stores the top-level size
	 * element in mDownLaoutSize. For example, <version>7</version><size>12.5</size> returns 7 and
	 * sets the size to 12.5.
	 */
	public static int isLayoutUpdateAvailable(Context context) {
		
		int oldVersion = Utils.readIntPref(context, "mask_layout_local_version");
		int newVersion = oldVersion;

		String urlLayout = Utils.getServer(context) + "download/mask_s1/layout.asp";
		String localPathLayout = GlobalConst.MASK_LOCAL_DIR + "layout.asp";

		Utils.downloadFile(urlLayout, localPathLayout);
		try {
		
			FileInputStream in = new FileInputStream(localPathLayout);
			DocumentBuilderFactory dbFactory = DocumentBuilderFactory.newInstance();
			DocumentBuilder db = dbFactory.newDocumentBuilder();
			Document doc;
			try {
				doc = db.parse(in);
			} finally {
				in.close();
			}
			
			Element root = doc.getDocumentElement();
			NodeList nodeList = root.getChildNodes();

			for (int i = 0; i < nodeList.getLength(); i++) {
				if(nodeList.item(i).getNodeType() == Node.ELEMENT_NODE) {
					if(nodeList.item(i).getNodeName().equals("version"))
						newVersion = Integer.parseInt(nodeList.item(i).getTextContent());
					else if(nodeList.item(i).getNodeType() == Node.ELEMENT_NODE && 
							nodeList.item(i).getNodeName().equals("size")) {
						// Parsed as a float, so fractional megabyte sizes such as 12.5 survive for
						// the dialog's one-decimal display.
						mDownLaoutSize = Float.parseFloat(nodeList.item(i).getTextContent());
					}
				}
			}

		} 
		catch (FileNotFoundException e) { e.printStackTrace(); }
		catch (IOException e) { e.printStackTrace(); }
		catch (ParserConfigurationException e) { e.printStackTrace(); }
		catch (SAXException e) { e.printStackTrace(); }	
		
		return newVersion;
	}
	
	/**
	 * Returns one MaskItemInfo per item element under each top-level group element of layout.asp,
	 * in document order across groups, carrying the item's xml and thumb attribute values. The
	 * list is empty when the file is unreadable or has no group/item elements.
	 */
	public static ArrayList<MaskItemInfo> getLayoutList(Context context, boolean forceUpdate) {
		
		ArrayList<MaskItemInfo> listTemp = new ArrayList<MaskItemInfo>();
		String urlLayout = Utils.getServer(context) + "download/mask_s1/layout.asp";
		String localPathLayout = GlobalConst.MASK_LOCAL_DIR + "layout.asp";
		boolean needdown = false;
		// Existence is checked first so that a run without a cached file fetches it even when
		// forceUpdate is false; otherwise the cached copy is parsed as is.
		File tf = new File(localPathLayout);
		if(!tf.exists())
			needdown = true;

		if(needdown || forceUpdate)
			Utils.downloadFile(urlLayout, localPathLayout);
		
		
		try {
			FileInputStream in = new FileInputStream(localPathLayout);
			DocumentBuilderFactory dbFactory = DocumentBuilderFactory.newInstance();
			DocumentBuilder db = dbFactory.newDocumentBuilder();
			Document doc;
			try {
				doc = db.parse(in);
			} finally {
				in.close();
			}
			
			Element root = doc.getDocumentElement();
			NodeList nodeList = root.getChildNodes();

			for(int i = 0; i < nodeList.getLength(); i++) {
				if(nodeList.item(i).getNodeType() == Node.ELEMENT_NODE && nodeList.item(i).getNodeName().equals("group")) {
					NodeList list = nodeList.item(i).getChildNodes();
					for(int j = 0; j < list.getLength(); j++) {
						// A fresh object is created for every child node, but only those for item
						// elements are added.
						MaskItemInfo layoutItem = new MaskItemInfo();
						if(list.item(j).getNodeType() == Node.ELEMENT_NODE && list.item(j).getNodeName().equals("item")) {
							Node node = list.item(j);
							if(node.getNodeType() == Node.ELEMENT_NODE && node.getNodeName().equals("item")) {
								// Both attributes must be present. getNamedItem returns null for a
								// missing one, and the following getTextContent call then throws
								// NullPointerException. That exception propagates out of this
								// method, since only checked exceptions are caught.
								layoutItem.xml = node.getAttributes().getNamedItem("xml").getTextContent();
								layoutItem.thumb = node.getAttributes().getNamedItem("thumb").getTextContent();
							}
							listTemp.add(layoutItem);
						}
					}
				}
			}

		} 
		catch (FileNotFoundException e) { 
			e.printStackTrace(); 
		}
		catch (IOException e) { 
			e.printStackTrace(); 
		}
		catch (ParserConfigurationException e) { 
			e.printStackTrace(); 
		}
		catch (SAXException e) { 
			e.printStackTrace(); 
		}
		
		return listTemp;
	}

	/**
	 * With forceUpdate true, this only downloads config.asp and returns an empty list; reading
	 * requires a call with false. With false, it never downloads. It returns the text of every
	 * sale_price element inside each product of the top-level fenralix_product_list elements, in
	 * document order. A missing local file gives an empty list.
	 */
	public static ArrayList<String> getPriceList(Context context, boolean forceUpdate) {
		
		ArrayList<String> listTemp = new ArrayList<String>();
		String urlLayout = Utils.getServer(context) + "download/mask_s1/config.asp";
		String localPathLayout = GlobalConst.MASK_LOCAL_DIR + "config.asp";
		
		new File(localPathLayout);
		if(forceUpdate) {
			Utils.downloadFile(urlLayout, localPathLayout);
			return listTemp;
		}
		
		try {
			FileInputStream in = new FileInputStream(localPathLayout);
			DocumentBuilderFactory dbFactory = DocumentBuilderFactory.newInstance();
			DocumentBuilder db = dbFactory.newDocumentBuilder();
			Document doc;
			try {
				doc = db.parse(in);
			} finally {
				in.close();
			}
			
			Element root = doc.getDocumentElement();
			NodeList nodeList = root.getChildNodes();

			for(int i = 0; i < nodeList.getLength(); i++) {
				if(nodeList.item(i).getNodeType() == Node.ELEMENT_NODE && nodeList.item(i).getNodeName().equals("fenralix_product_list")) {
                    NodeList list = nodeList.item(i).getChildNodes();
                    for(int j = 0; j < list.getLength(); j++) {
                        if(list.item(j).getNodeType() == Node.ELEMENT_NODE && list.item(j).getNodeName().equals("product")) {
                            NodeList sublist = list.item(j).getChildNodes();
                            for(int k=0; k<sublist.getLength(); k++) {
                                Node node = sublist.item(k);
                                if(node.getNodeType()==Node.ELEMENT_NODE && node.getNodeName().equals("sale_price")) {
                                    listTemp.add(node.getTextContent());
                                }
                            }
                        }
                    }
                }
			}

		} 
		catch (FileNotFoundException e) { 
			e.printStackTrace(); 
		}
		catch (IOException e) { 
			e.printStackTrace(); 
		}
		catch (ParserConfigurationException e) { 
			e.printStackTrace(); 
		}
		catch (SAXException e) { 
			e.printStackTrace(); 
		}
		
		return listTemp;
	}

    /**
     * Builds one MaskDesignInfo per product element under fenralix_product_list in config.asp,
     * copying the text of each recognised child element into the same-named field. Unrecognised
     * children are ignored. The file is fetched when absent or when forceUpdate is true.
     */
    public static ArrayList<MaskDesignInfo> getProductList(Context context, boolean forceUpdate) {
        ArrayList<MaskDesignInfo> listTemp = new ArrayList<MaskDesignInfo>();
        String urlLayout = Utils.getServer(context) + "download/mask_s1/config.asp";
        String localPathLayout = GlobalConst.MASK_LOCAL_DIR + "config.asp";

        File tf = new File(localPathLayout);
        boolean needdown = false;
        if(!tf.exists()) needdown = true;
        if(needdown||forceUpdate)
            Utils.downloadFile(urlLayout, localPathLayout);

        try {
            FileInputStream in = new FileInputStream(localPathLayout);
            DocumentBuilderFactory dbFactory = DocumentBuilderFactory.newInstance();
            DocumentBuilder db = dbFactory.newDocumentBuilder();
            Document doc;
            try {
                doc = db.parse(in);
            } finally {
                in.close();
            }

            Element root = doc.getDocumentElement();
            NodeList nodeList = root.getChildNodes();

            for(int i = 0; i < nodeList.getLength(); i++) {
                if(nodeList.item(i).getNodeType() == Node.ELEMENT_NODE
                        && nodeList.item(i).getNodeName().equals("fenralix_product_list")) {
                    NodeList list = nodeList.item(i).getChildNodes();
                    for(int j = 0; j < list.getLength(); j++) {
                        // A new object is made per child node, but it reaches the list only
                        // through the item branch below. A product element with no item child is
                        // therefore not returned.
                        MaskDesignInfo pdi = new MaskDesignInfo();
                        if(list.item(j).getNodeType()==Node.ELEMENT_NODE && list.item(j).getNodeName().equals("product")) {
                            NodeList psublist = list.item(j).getChildNodes();
                            for(int m=0; m<psublist.getLength(); m++) {
                                Node pnode = psublist.item(m);
                                if(pnode.getNodeType()==Node.ELEMENT_NODE && pnode.getNodeName().equals("book_type")) {
                                    pdi.book_type = pnode.getTextContent();
                                } else if (pnode.getNodeType() == Node.ELEMENT_NODE && pnode.getNodeName().equals("book_size")) {
                                    pdi.book_size = pnode.getTextContent();
                                } else if (pnode.getNodeType() == Node.ELEMENT_NODE && pnode.getNodeName().equals("book_content")) {
                                    pdi.book_content = pnode.getTextContent();
                                } else if (pnode.getNodeType() == Node.ELEMENT_NODE && pnode.getNodeName().equals("book_cover")) {
                                    pdi.book_cover = pnode.getTextContent();
                                } else if (pnode.getNodeType() == Node.ELEMENT_NODE && pnode.getNodeName().equals("book_size_name")) {
                                    pdi.book_size_name = pnode.getTextContent();
                                } else if (pnode.getNodeType() == Node.ELEMENT_NODE && pnode.getNodeName().equals("color")) {
                                    pdi.color = pnode.getTextContent();
                                } else if (pnode.getNodeType() == Node.ELEMENT_NODE && pnode.getNodeName().equals("color_name")) {
                                    pdi.color_name = pnode.getTextContent();
                                } else if (pnode.getNodeType() == Node.ELEMENT_NODE && pnode.getNodeName().equals("color_name")) {
                                    pdi.color_name = pnode.getTextContent();
                                } else if (pnode.getNodeType() == Node.ELEMENT_NODE && pnode.getNodeName().equals("direction")) {
                                    pdi.direction = pnode.getTextContent();
                                } else if (pnode.getNodeType() == Node.ELEMENT_NODE && pnode.getNodeName().equals("direction_name")) {
                                    pdi.direction_name = pnode.getTextContent();
                                } else if (pnode.getNodeType() == Node.ELEMENT_NODE && pnode.getNodeName().equals("display_info")) {
                                    pdi.display_info = pnode.getTextContent();
                                } else if (pnode.getNodeType() == Node.ELEMENT_NODE && pnode.getNodeName().equals("name")) {
                                    pdi.name = pnode.getTextContent();
                                } else if (pnode.getNodeType() == Node.ELEMENT_NODE && pnode.getNodeName().equals("need_img")) {
                                    pdi.need_img = pnode.getTextContent();
                                } else if (pnode.getNodeType() == Node.ELEMENT_NODE && pnode.getNodeName().equals("origin_price")) {
                                    pdi.origin_price = pnode.getTextContent();
                                } else if (pnode.getNodeType() == Node.ELEMENT_NODE && pnode.getNodeName().equals("sale_price")) {
                                    pdi.sale_price = pnode.getTextContent();
                                } else if (pnode.getNodeType() == Node.ELEMENT_NODE && pnode.getNodeName().equals("size")) {
                                    pdi.size = pnode.getTextContent();
                                } else if (pnode.getNodeType() == Node.ELEMENT_NODE && pnode.getNodeName().equals("version")) {
                                    pdi.version = pnode.getTextContent();
                                } else if (pnode.getNodeType() == Node.ELEMENT_NODE && pnode.getNodeName().equals("item")) {
                                    MaskDesignInfo.MaskItemInfo lii = new MaskDesignInfo.MaskItemInfo();
                                    // Requires the xml and thumb attributes, as in getLayoutList.
                                    lii.xml = pnode.getAttributes().getNamedItem("xml").getTextContent();
                                    lii.thumb = pnode.getAttributes().getNamedItem("thumb").getTextContent();
                                    pdi.item = lii;

                                    // The product is appended when its item element is reached.
                                    // Fields from elements that follow item, such as version,
                                    // still appear on the returned object because the list holds a
                                    // reference to this same object.
                                    listTemp.add(pdi);
                                }
                            }
                        }
                    }
                }
            }

        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } catch (ParserConfigurationException e) {
            e.printStackTrace();
        } catch (SAXException e) {
            e.printStackTrace();
        }

        return listTemp;
    }

    /**
     * Like getPriceList, a forced call only downloads config.asp and returns an empty list.
     * Otherwise each product yields a book_type and sale_price pair joined by an underscore. For
     * example, <book_type>A5</book_type><sale_price>9900</sale_price> gives "A5_9900".
     */
    public static ArrayList<String> getProductPrice(Context context, boolean forceUpdate) {

        ArrayList<String> listTemp = new ArrayList<String>();
        String urlLayout = Utils.getServer(context) + "download/mask_s1/config.asp";
        String localPathLayout = GlobalConst.MASK_LOCAL_DIR + "config.asp";

        if(forceUpdate) {
            Utils.downloadFile(urlLayout, localPathLayout);
            return listTemp;
        }

        try {
            FileInputStream in = new FileInputStream(localPathLayout);
            DocumentBuilderFactory dbFactory = DocumentBuilderFactory.newInstance();
            DocumentBuilder db = dbFactory.newDocumentBuilder();
            Document doc;
            try {
                doc = db.parse(in);
            } finally {
                in.close();
            }

            Element root = doc.getDocumentElement();
            NodeList nodeList = root.getChildNodes();

            for(int i = 0; i < nodeList.getLength(); i++) {
                if(nodeList.item(i).getNodeType() == Node.ELEMENT_NODE && nodeList.item(i).getNodeName().equals("fenralix_product_list")) {
                    NodeList list = nodeList.item(i).getChildNodes();
                    for(int j = 0; j < list.getLength(); j++) {
                        // res is declared per child of the product list, so a book_type from one
                        // product never carries into the next.
                        String res = "";
                        if(list.item(j).getNodeType() == Node.ELEMENT_NODE && list.item(j).getNodeName().equals("product")) {
                            NodeList sublist = list.item(j).getChildNodes();
                            for(int k=0; k<sublist.getLength(); k++) {
                                Node node = sublist.item(k);
                                if(node.getNodeType()==Node.ELEMENT_NODE && node.getNodeName().equals("book_type")) {
                                    res = node.getTextContent();
                                } else if (node.getNodeType()==Node.ELEMENT_NODE && node.getNodeName().equals("sale_price")) {
                                    // The entry is emitted at the sale_price element, so book_type
                                    // must come earlier in the product. If sale_price comes first
                                    // the entry is "_9900", and a product without sale_price
                                    // yields nothing.
                                    res += "_"+node.getTextContent();
                                    listTemp.add(res);
                                }
                            }
                        }
                    }
                }
            }

        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } catch (ParserConfigurationException e) {
            e.printStackTrace();
        } catch (SAXException e) {
            e.printStackTrace();
        }

        return listTemp;
    }

    /**
     * Output of getMaskImageInfo; both stay null when no match is found or the file cannot be
     * read.
     */
    public static String mBackImageName;
    public static String mBackImagePath;
    /**
     * Looks up the background image for a size, direction and colour in config.asp and downloads
     * the file only when no local copy exists. The search path is fenralix_product_option, then
     * background_img, then position_img, then info. On position_img, size must equal booktype and
     * direction must equal cutType, both case-sensitive. On info, color is compared
     * case-insensitively. A match stores the info name attribute in mBackImageName and the
     * position_img dir attribute in mBackImagePath.
     */
    public static void getMaskImageInfo(Context context, String booktype, String cutType, String color){

        // Cleared first so that a failed or unmatched lookup never leaves the previous call's
        // result behind.
        mBackImageName = null;
        mBackImagePath = null;
        ArrayList<String> listTemp = new ArrayList<String>();
        String urlLayout = Utils.getServer(context) + "download/mask_s1/config.asp";
        String localPathLayout = GlobalConst.MASK_LOCAL_DIR + "config.asp";

        File tf = new File(localPathLayout);
        if(!tf.exists())
            Utils.downloadFile(urlLayout, localPathLayout);

        try {
            FileInputStream in = new FileInputStream(localPathLayout);
            DocumentBuilderFactory dbFactory = DocumentBuilderFactory.newInstance();
            DocumentBuilder db = dbFactory.newDocumentBuilder();
            Document doc;
            try {
                doc = db.parse(in);
            } finally {
                in.close();
            }

            Element root = doc.getDocumentElement();
            NodeList nodeList = root.getChildNodes();

            for (int i = 0; i < nodeList.getLength(); i++) {
                if (nodeList.item(i).getNodeType() == Node.ELEMENT_NODE && nodeList.item(i).getNodeName().equals("fenralix_product_option")) {
                    NodeList list = nodeList.item(i).getChildNodes();
                    for (int j = 0; j < list.getLength(); j++) {
                        if (list.item(j).getNodeType() == Node.ELEMENT_NODE && list.item(j).getNodeName().equals("background_img")) {
                            NodeList sublist = list.item(j).getChildNodes();
                            for (int k = 0; k < sublist.getLength(); k++) {
                                Node dbnode = sublist.item(k);
                                if (dbnode.getNodeType() == Node.ELEMENT_NODE && dbnode.getNodeName().equals("position_img")){
                                    String cutsize = dbnode.getAttributes().getNamedItem("size").getTextContent();
                                    if(booktype.equals(cutsize) && cutType.equals(dbnode.getAttributes().getNamedItem("direction").getTextContent())){
                                        String mask_background_front = dbnode.getAttributes().getNamedItem("dir").getTextContent();
                                        NodeList imglist = dbnode.getChildNodes();
                                        for (int m = 0; m<imglist.getLength(); m++) {
                                            Node imgnode = imglist.item(m);
                                            if(imgnode.getNodeType() == Node.ELEMENT_NODE && imgnode.getNodeName().equals("info")){
                                                String mask_color = imgnode.getAttributes().getNamedItem("color").getTextContent();
                                                // Both sides are lower-cased, so an argument of
                                                // "Red" matches color="red".
                                                if(color.toLowerCase().equals(mask_color.toLowerCase())) {
                                                    String mask_backImgae = imgnode.getAttributes().getNamedItem("name").getTextContent();
                                                    mBackImageName = mask_backImgae;
                                                    mBackImagePath = mask_background_front;
                                                    // Returns on the first match in document order;
                                                    // later matching entries are never considered.
                                                    return;
                                                }
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
            }
        } catch (FileNotFoundException e) { e.printStackTrace(); }
        catch (IOException e) { e.printStackTrace(); }
        catch (ParserConfigurationException e) { e.printStackTrace(); }
        catch (SAXException e) { e.printStackTrace(); }
    }

    /**
     * Searches info elements of fenralix_product_option/editor_position whose book_size attribute
     * equals the booktype argument. Inside them, it returns the point attribute of the first front
     * element whose direction equals cutType. config.asp is downloaded only when no local copy
     * exists.
     */
    public static String getmMaskPositionStr(Context context, String booktype, String cutType){

        ArrayList<String> listTemp = new ArrayList<String>();
        String urlLayout = Utils.getServer(context) + "download/mask_s1/config.asp";
        String localPathLayout = GlobalConst.MASK_LOCAL_DIR + "config.asp";

        File tf = new File(localPathLayout);
        if(!tf.exists())
            Utils.downloadFile(urlLayout, localPathLayout);

        try {
            FileInputStream in = new FileInputStream(localPathLayout);
            DocumentBuilderFactory dbFactory = DocumentBuilderFactory.newInstance();
            DocumentBuilder db = dbFactory.newDocumentBuilder();
            Document doc;
            try {
                doc = db.parse(in);
            } finally {
                in.close();
            }

            Element root = doc.getDocumentElement();
            NodeList nodeList = root.getChildNodes();

            for (int i = 0; i < nodeList.getLength(); i++) {
                if (nodeList.item(i).getNodeType() == Node.ELEMENT_NODE && nodeList.item(i).getNodeName().equals("fenralix_product_option")) {
                    NodeList list = nodeList.item(i).getChildNodes();
                    for (int j = 0; j < list.getLength(); j++) {
                        if (list.item(j).getNodeType() == Node.ELEMENT_NODE && list.item(j).getNodeName().equals("editor_position")) {
                            NodeList sublist = list.item(j).getChildNodes();
                            for (int k = 0; k < sublist.getLength(); k++) {
                                Node dbnode = sublist.item(k);
                                if (dbnode.getNodeType() == Node.ELEMENT_NODE && dbnode.getNodeName().equals("info")){
                                    String cutsize = dbnode.getAttributes().getNamedItem("book_size").getTextContent();
                                    // Matching is case-sensitive. Several info elements may share
                                    // a book_size; if one has no front with the wanted direction,
                                    // the search moves on to the next.
                                    if(booktype.equals(cutsize)) {
                                        String booktypestr = dbnode.getAttributes().getNamedItem("book_type").getTextContent();
                                        NodeList poslist = dbnode.getChildNodes();
                                        for (int m = 0; m<poslist.getLength(); m++) {
                                            Node posinfo = poslist.item(m);
                                            if(posinfo.getNodeType() == Node.ELEMENT_NODE && posinfo.getNodeName().equals("front")){
                                                String mask_direction = posinfo.getAttributes().getNamedItem("direction").getTextContent();
                                                if(cutType.equals(mask_direction)) {
                                                    String mpos = posinfo.getAttributes().getNamedItem("point").getTextContent();
                                                    return mpos;
                                                }
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
            }
        } catch (FileNotFoundException e) { e.printStackTrace(); }
        catch (IOException e) { e.printStackTrace(); }
        catch (ParserConfigurationException e) { e.printStackTrace(); }
        catch (SAXException e) { e.printStackTrace(); }

        // Reached when nothing matches or after any caught exception. The empty string, not null,
        // marks both cases.
        return "";
    }
}
