/*
 * Downloads XML catalogs from the app's server and turns them into product, category, option,
 * frame and layout data. Each reader builds a URL from Utils.getServer plus a fixed path and maps
 * it to a local file with getXmlLocalPath. When asked, it downloads that file first. It then
 * parses the local copy with DOM and walks the element children by tag name. Frame data lives in
 * static maps that every caller shares, keyed by size_paper_direction_code, and the price, name
 * and file getters fill them on first use through initFrame. Caught I/O and parse failures are
 * printed, and the method returns whatever it had gathered by then.
 */
package fenralix.app.diagonal;

import android.content.Context;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.LinkedHashMap;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

import fenralix.app.bigprint.DesignItem;
import fenralix.app.dicabook.DesignCategoryInfo;
import fenralix.app.dicabook.DesignInfo;
import fenralix.app.utils.GlobalConst;
import fenralix.app.utils.Utils;

/**
 * All members are static, so the maps below are one copy for the whole process, and only initFrame
 * writes them.
 */
public class DiagonalFrameServerXML {
    /**
     * Each frame map is keyed by size, paper type, direction and code joined with underscores:
     * size "8", paper "p", direction "v" and code "3" give the key "8_p_v_3". LinkedHashMap keeps
     * document order.
     */
    public static LinkedHashMap<String, Integer> sellingPriceMap = new LinkedHashMap<String, Integer>();
    public static LinkedHashMap<String, Integer> discountPriceMap = new LinkedHashMap<String, Integer>();
    public static LinkedHashMap<String, String> nameMap = new LinkedHashMap<String, String>();
    /**
     * Values are file text with the literal CDATA markers and every space removed by initFrame.
     */
    public static LinkedHashMap<String, String> fileMap = new LinkedHashMap<String, String>();
    /**
     * initFrame fills this map but does not clear it beforehand, unlike the other four maps, so
     * its entries carry over between reloads.
     */
    public static LinkedHashMap<String, String> codeMap = new LinkedHashMap<String, String>();

    /**
     * The same URL always yields the same path, so isUpdateAvailable, getProductList and
     * getOptionList all read and overwrite one local copy of config.asp.
     */
    public static String getXmlLocalPath(String serverPath) {
        String fileName = Utils.getFileNameFromUrl(serverPath);
        return String.format("%s%s%s", GlobalConst.DIAGONAL_DOWNLOAD_DIR, fileName, ".xml");
    }

    /**
     * Returns the server's update_version, falling back to the stored "diagonal_local_version"
     * preference when the element is absent or the file cannot be read or parsed. Comparing the
     * two values is left to the caller.
     */
    public static int isUpdateAvailable(Context context) {
        int version = Utils.readIntPref(context, "diagonal_local_version");

        String ServerUrl = Utils.getServer(context) + "download/diagonal_s1/config.asp";
        String pathToBeSaved = getXmlLocalPath(ServerUrl);
        // This download happens on every call with no flag, and it refreshes the cached config
        // that the product and option readers use when is_update is false.
        Utils.downloadFile(ServerUrl, pathToBeSaved);

        try {
            DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
            DocumentBuilder db = dbf.newDocumentBuilder();
            InputStream is = new FileInputStream(pathToBeSaved);
            // parseAndClose closes the stream even when parsing throws.
            Document xml = parseAndClose(db, is);

            //config
            Element elm_config = xml.getDocumentElement();
            // getChildNodes also returns whitespace text nodes, so every loop in this class
            // filters on ELEMENT_NODE before comparing names.
            NodeList root_children = elm_config.getChildNodes();
            for (int i = 0; i < root_children.getLength(); i++) {
                if (root_children.item(i).getNodeType() == Node.ELEMENT_NODE && root_children.item(i).getNodeName().equals("update_version")) {
                    Element elm_version = (Element) root_children.item(i);
                    // If several update_version elements exist, the last one wins. Non-numeric
                    // text throws NumberFormatException, which the catch below does not cover.
                    version = Integer.parseInt(elm_version.getTextContent());
                }
            }

        } catch (IOException | ParserConfigurationException | SAXException e) {
            // On failure, version still holds the preference value read above.
            e.printStackTrace();
        }

        return version;
    }

    /**
     * Builds one DesignInfo for each item element under fenralix_product_list/product, copying the
     * product-level fields into it.
     */
    public static ArrayList<DesignInfo> getProductList(Context context, boolean is_update) {
        ArrayList<DesignInfo> designList = new ArrayList<DesignInfo>();

        String url = Utils.getServer(context) + "download/diagonal_s1/config.asp";
        String pathToBeSaved = getXmlLocalPath(url);

        // Without is_update, a file saved earlier must already exist. Otherwise FileInputStream
        // throws FileNotFoundException, an IOException, and the list comes back empty.
        if (is_update) {
            Utils.downloadFile(url, pathToBeSaved);
        }

        try {
            DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
            DocumentBuilder db = dbf.newDocumentBuilder();
            InputStream is = new FileInputStream(pathToBeSaved);
            Document xml = parseAndClose(db, is);

            //config
            Element elm_config = xml.getDocumentElement();
            NodeList root_children = elm_config.getChildNodes();
            for (int i = 0; i < root_children.getLength(); i++) {
                //product list
                if (root_children.item(i).getNodeType() == Node.ELEMENT_NODE && root_children.item(i).getNodeName().equals("fenralix_product_list")) {
                    Element elm_product_list = (Element) root_children.item(i);
                    NodeList product_list_children = elm_product_list.getChildNodes();
                    for (int j = 0; j < product_list_children.getLength(); j++) {
                        //product
                        if (product_list_children.item(j).getNodeType() == Node.ELEMENT_NODE && product_list_children.item(j).getNodeName().equals("product")) {
                            Element elm_product = (Element) product_list_children.item(j);
                            NodeList product_children = elm_product.getChildNodes();

                            // These reset for each product. An item takes only the values of
                            // siblings that appear before it in document order.
                            String book_type = "";
                            String book_size = "";
                            String size = "";
                            String direction = "";
                            String name = "";
                            String book_content = "";
                            for (int k = 0; k < product_children.getLength(); k++) {
                                Node child = product_children.item(k);

                                //book_type
                                if (child.getNodeType() == Node.ELEMENT_NODE && child.getNodeName().equals("book_type")) {
                                    book_type = child.getTextContent();
                                }

                                //book_size
                                else if (child.getNodeType() == Node.ELEMENT_NODE && child.getNodeName().equals("book_size")) {
                                    book_size = child.getTextContent();
                                }

                                //size
                                else if (child.getNodeType() == Node.ELEMENT_NODE && child.getNodeName().equals("size")) {
                                    size = child.getTextContent();
                                }

                                //direction
                                else if (child.getNodeType() == Node.ELEMENT_NODE && child.getNodeName().equals("direction")) {
                                    direction = child.getTextContent();
                                }

                                //name
                                else if (child.getNodeType() == Node.ELEMENT_NODE && child.getNodeName().equals("name")) {
                                    name = child.getTextContent();
                                }

                                //book_content
                                else if (child.getNodeType() == Node.ELEMENT_NODE && child.getNodeName().equals("book_content")) {
                                    book_content = child.getTextContent();
                                }

                                //item
                                else if (child.getNodeType() == Node.ELEMENT_NODE && child.getNodeName().equals("item")) {
                                    // For example, name then item then size gives that item an
                                    // empty size, and Float.parseFloat("") throws
                                    // NumberFormatException, which is not caught here.
                                    DesignInfo designInfo = new DesignInfo();
                                    designInfo.book_type = book_type;
                                    designInfo.book_size = book_size;
                                    designInfo.size = Float.parseFloat(size);
                                    designInfo.direction = direction;
                                    designInfo.name = name;
                                    designInfo.book_content = book_content;
                                    DesignInfo.ConfigItemInfo configItemInfo = new DesignInfo.ConfigItemInfo();

                                    // All five attributes are required. getNamedItem returns null
                                    // for a missing one, and calling getTextContent on that throws
                                    // NullPointerException.
                                    configItemInfo.type = child.getAttributes().getNamedItem("type").getTextContent();
                                    configItemInfo.background_xml = child.getAttributes().getNamedItem("background_xml").getTextContent();
                                    configItemInfo.layout_xml = child.getAttributes().getNamedItem("layout_xml").getTextContent();
                                    configItemInfo.deco_xml = child.getAttributes().getNamedItem("deco_xml").getTextContent();
                                    configItemInfo.thumb = child.getAttributes().getNamedItem("thumb").getTextContent();
                                    designInfo.items.add(configItemInfo);

                                    // A product with three item children produces three list
                                    // entries that share the same product fields, each holding
                                    // exactly one ConfigItemInfo.
                                    designList.add(designInfo);
                                }
                            }
                        }
                    }
                }
            }
        } catch (IOException | ParserConfigurationException | SAXException e) {
            e.printStackTrace();
        }
        return designList;
    }

    /**
     * Reads category.asp and returns one DesignCategoryInfo for each category element under
     * category_list, in document order.
     */
    public static ArrayList<DesignCategoryInfo> getCategoryList(Context context, boolean is_update) {
        ArrayList<DesignCategoryInfo> designCategoryList = new ArrayList<DesignCategoryInfo>();

        String categoryXmlUrl = Utils.getServer(context) + "download/diagonal_s1/category.asp";
        String pathToBeSaved = getXmlLocalPath(categoryXmlUrl);

        if (is_update) {
            Utils.downloadFile(categoryXmlUrl, pathToBeSaved);
        }

        try {
            DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
            DocumentBuilder db = dbf.newDocumentBuilder();
            InputStream is = new FileInputStream(pathToBeSaved);
            Document xml = parseAndClose(db, is);

            //category
            Element elm_category = xml.getDocumentElement();
            NodeList root_children = elm_category.getChildNodes();

            for (int i = 0; i < root_children.getLength(); i++) {
                //category list
                if (root_children.item(i).getNodeType() == Node.ELEMENT_NODE && root_children.item(i).getNodeName().equals("category_list")) {
                    Element elm_category_list = (Element) root_children.item(i);
                    NodeList category_list_children = elm_category_list.getChildNodes();

                    for (int k = 0; k < category_list_children.getLength(); k++) {
                        //category
                        if (category_list_children.item(k).getNodeType() == Node.ELEMENT_NODE && category_list_children.item(k).getNodeName().equals("category")) {
                            DesignCategoryInfo category = new DesignCategoryInfo();
                            Element elm_category1 = (Element) category_list_children.item(k);
                            NodeList category_children = elm_category1.getChildNodes();

                            for (int j = 0; j < category_children.getLength(); j++) {
                                //name
                                if (category_children.item(j).getNodeType() == Node.ELEMENT_NODE && category_children.item(j).getNodeName().equals("name")) {
                                    Element elm_name = (Element) category_children.item(j);
                                    // If a category has more than one name or code element, the
                                    // last one overwrites the earlier ones.
                                    category.name = elm_name.getTextContent();
                                }
                                //code
                                else if (category_children.item(j).getNodeType() == Node.ELEMENT_NODE && category_children.item(j).getNodeName().equals("code")) {
                                    Element elm_code = (Element) category_children.item(j);
                                    category.code = elm_code.getTextContent();
                                }
                            }
                            // A category is added even when it has neither a name nor a code
                            // child, so its fields keep whatever the constructor set.
                            designCategoryList.add(category);
                        }
                    }
                }
            }
        } catch (IOException | ParserConfigurationException | SAXException e) {
            e.printStackTrace();
        }

        return designCategoryList;
    }

    /**
     * Reads option elements under fenralix_product_option from the shared config file. Each option
     * needs the book_size, size_info and inside_mm attributes, or a NullPointerException follows.
     */
    public static ArrayList<DiagonalOptionInfo> getOptionList(Context context, boolean is_update) {
        ArrayList<DiagonalOptionInfo> list = new ArrayList<DiagonalOptionInfo>();

        String categoryXmlUrl = Utils.getServer(context) + "download/diagonal_s1/config.asp";
        String pathToBeSaved = getXmlLocalPath(categoryXmlUrl);

        if (is_update) {
            Utils.downloadFile(categoryXmlUrl, pathToBeSaved);
        }

        try {
            DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
            DocumentBuilder db = dbf.newDocumentBuilder();
            InputStream is = new FileInputStream(pathToBeSaved);
            Document xml = parseAndClose(db, is);

            Element elm_category = xml.getDocumentElement();
            NodeList root_children = elm_category.getChildNodes();

            for (int i = 0; i < root_children.getLength(); i++) {
                if (root_children.item(i).getNodeType() == Node.ELEMENT_NODE && root_children.item(i).getNodeName().equals("fenralix_product_option")) {
                    Element elm_category_list = (Element) root_children.item(i);
                    NodeList category_list_children = elm_category_list.getChildNodes();

                    for (int k = 0; k < category_list_children.getLength(); k++) {
                        if (category_list_children.item(k).getNodeType() == Node.ELEMENT_NODE && category_list_children.item(k).getNodeName().equals("option")) {
                            DiagonalOptionInfo info = new DiagonalOptionInfo();
                            Node node = category_list_children.item(k);
                            info.bookSize = node.getAttributes().getNamedItem("book_size").getTextContent();
                            info.sizeInfo = node.getAttributes().getNamedItem("size_info").getTextContent();
                            info.inside = node.getAttributes().getNamedItem("inside_mm").getTextContent();

                            // The first space-separated token of size_info must look like "WxH"
                            // with integers counting tenths of a centimetre. Without an "x",
                            // tmp[1] throws ArrayIndexOutOfBoundsException, and non-numbers throw
                            // NumberFormatException. Neither is caught.
                            String[] split = info.sizeInfo.split(" ");
                            String[] tmp = split[0].split("x");
                            int w = Integer.parseInt(tmp[0]);
                            int h = Integer.parseInt(tmp[1]);

                            // Integer division gives whole centimetres and the remainder adds one
                            // decimal digit: 203 becomes "20" and then "20.3", while 200 stays
                            // "20" with no decimal.
                            String ws = String.valueOf(w / 10);
                            String hs = String.valueOf(h / 10);

                            if (w % 10 != 0) {
                                ws += ".";
                                ws += (w % 10);
                            }

                            if (h % 10 != 0) {
                                hs += ".";
                                hs += (h % 10);
                            }

                            // widthCmStr always puts the larger side first and heightCmStr the
                            // smaller. For example, 203x254 gives "25.4x20.3cm" and "20.3x25.4cm".
                            // Equal sides give the same string for both.
                            if (w > h) {
                                info.widthCmStr = ws + "x" + hs + "cm";
                                info.heightCmStr = hs + "x" + ws + "cm";
                            } else {
                                info.widthCmStr = hs + "x" + ws + "cm";
                                info.heightCmStr = ws + "x" + hs + "cm";
                            }
                            list.add(info);
                        }
                    }
                }
            }
        } catch (IOException e) {
            // Each catch just prints, so a partly built list is still returned.
            e.printStackTrace();
        } catch (ParserConfigurationException e) {
            e.printStackTrace();
        } catch (SAXException e) {
            e.printStackTrace();
        }

        return list;
    }



    /**
     * On first use this loads from the cached frame file without downloading, because is_update is
     * false. initFrame reloads all four maps, not just this one. An unknown key yields 0. If the
     * file yields no entries, every call parses it again.
     */
    public static int getSellingPrice(String size, String paper_type, String direction, String code, Context context) {
        String key = size + "_" + paper_type + "_" + direction + "_" + code;
        if (sellingPriceMap.isEmpty()) {
            initFrame(context, false);
        }
        Integer price = sellingPriceMap.get(key);
        return price != null ? price : 0;
    }

    /**
     * Same lazy load and key scheme as getSellingPrice. A missing key returns 0.
     */
    public static int getDiscountPrice(String size, String paper_type, String direction, String code, Context context) {
        String key = size + "_" + paper_type + "_" + direction + "_" + code;
        if (discountPriceMap.isEmpty()) {
            initFrame(context, false);
        }
        Integer price = discountPriceMap.get(key);
        return price != null ? price : 0;
    }

    /**
     * initFrame stores "" as every name, so a known key returns "" and an unknown key returns
     * null.
     */
    public static String getName(String size, String paper_type, String direction, String code, Context context) {
        String key = size + "_" + paper_type + "_" + direction + "_" + code;
        if (nameMap.isEmpty()) {
            initFrame(context, false);
        }
        return nameMap.get(key);
    }

    /**
     * Returns the cleaned file text for the key, or null when the combination is unknown.
     */
    public static String getFile(String size, String paper_type, String direction, String code, Context context) {
        String key = size + "_" + paper_type + "_" + direction + "_" + code;
        if (fileMap.isEmpty()) {
            initFrame(context, false);
        }
        return fileMap.get(key);
    }

    /**
     * Walks frame[size], then paper[type], then direction[type], then file[code, selling_price,
     * discount_price] in frame.asp and fills the shared maps. A later file element with the same
     * four values overwrites an earlier one.
     */
    public static void initFrame(Context context, boolean is_update) {
        String frameXmlUrl = Utils.getServer(context) + "download/diagonal_s1/frame.asp";
        // The maps are cleared before any I/O, so a failed download or parse leaves them empty or
        // partly filled, and the getters will try to load again.
        sellingPriceMap.clear();
        discountPriceMap.clear();
        nameMap.clear();
        fileMap.clear();
        try {
            String pathToBeSaved = getXmlLocalPath(frameXmlUrl);

            if (is_update) {
                Utils.downloadFile(frameXmlUrl, pathToBeSaved);
            }

            DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
            DocumentBuilder db = dbf.newDocumentBuilder();
            InputStream is = new FileInputStream(pathToBeSaved);
            Document xml = parseAndClose(db, is);

            Element elm_frame = xml.getDocumentElement();
            NodeList root_children = elm_frame.getChildNodes();

            for (int i = 0; i < root_children.getLength(); i++) {
                if (root_children.item(i).getNodeType() == Node.ELEMENT_NODE && root_children.item(i).getNodeName().equals("frame")) {
                    Element elm_frame_child = (Element) root_children.item(i);
                    // Element.getAttribute returns "" for a missing attribute, so a missing size
                    // gives a key with an empty first segment, such as "_p_v_3".
                    String size = elm_frame_child.getAttribute("size");

                    NodeList frame_children = root_children.item(i).getChildNodes();
                    for (int j = 0; j < frame_children.getLength(); j++) {
                        if (frame_children.item(j).getNodeType() == Node.ELEMENT_NODE && frame_children.item(j).getNodeName().equals("paper")) {
                            Element elm_paper = (Element) frame_children.item(j);
                            String paper_type = elm_paper.getAttribute("type");

                            for (int k = 0; k < frame_children.item(j).getChildNodes().getLength(); k++) {
                                if (frame_children.item(j).getChildNodes().item(k).getNodeType() == Node.ELEMENT_NODE && frame_children.item(j).getChildNodes().item(k).getNodeName().equals("direction")) {
                                    Element elm_direction = (Element) frame_children.item(j).getChildNodes().item(k);
                                    String direction = elm_direction.getAttribute("type");

                                    NodeList direction_children = frame_children.item(j).getChildNodes().item(k).getChildNodes();

                                    for (int l = 0; l < direction_children.getLength(); l++) {
                                        if (direction_children.item(l).getNodeType() == Node.ELEMENT_NODE && direction_children.item(l).getNodeName().equals("file")) {
                                            Element elm_file = (Element) direction_children.item(l);
                                            String code = elm_file.getAttribute("code");
                                            codeMap.put(size + "_" + paper_type + "_" + direction + "_" + code, code);
                                            // A missing or non-numeric price throws
                                            // NumberFormatException, which none of the catches
                                            // handle, and the maps stay partly filled.
                                            sellingPriceMap.put(size + "_" + paper_type + "_" + direction + "_" + code, Integer.parseInt(elm_file.getAttribute("selling_price")));
                                            discountPriceMap.put(size + "_" + paper_type + "_" + direction + "_" + code, Integer.parseInt(elm_file.getAttribute("discount_price")));
                                            nameMap.put(size + "_" + paper_type + "_" + direction + "_" + code, "");
                                            // The parser already unwraps real CDATA sections, so
                                            // these replacements only strip marker text written
                                            // out literally. A value of " a b.png " then loses all
                                            // its spaces and becomes "ab.png".
                                            String file = elm_file.getTextContent().replace("![CDATA[ ", "").replace(" ]]", "").replaceAll(" ", "");
                                            fileMap.put(size + "_" + paper_type + "_" + direction + "_" + code, file);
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
        }

    }

    /**
     * Reads layout.asp into a map from group name plus "_" plus direction type to that direction's
     * items. Each item keeps its thumb and xml attributes. A later group and direction pair with
     * the same name replaces the earlier list.
     */
    public static LinkedHashMap<String, ArrayList<DesignItem>> getLayoutList(Context context, boolean is_update) {
        LinkedHashMap<String, ArrayList<DesignItem>> layoutMap = new LinkedHashMap<String, ArrayList<DesignItem>>();

        String layoutXmlUrl = Utils.getServer(context) + "download/diagonal_s1/layout.asp";
        String pathToBeSaved = getXmlLocalPath(layoutXmlUrl);

        if (is_update) {
            Utils.downloadFile(layoutXmlUrl, pathToBeSaved);
        }

        try {
            DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
            DocumentBuilder db = dbf.newDocumentBuilder();
            InputStream is = new FileInputStream(pathToBeSaved);
            Document xml = parseAndClose(db, is);

            Element elm_layout = xml.getDocumentElement();
            NodeList root_children = elm_layout.getChildNodes();

            for (int i = 0; i < root_children.getLength(); i++) {
                if (root_children.item(i).getNodeType() == Node.ELEMENT_NODE && root_children.item(i).getNodeName().equals("group")) {
                    Node node = root_children.item(i);
                    // Only groups whose display is exactly "on" are read, and the match is
                    // case-sensitive. A group without a display attribute throws
                    // NullPointerException.
                    if (node.getAttributes().getNamedItem("display").getTextContent().equals("on")) {
                        String groupName = node.getAttributes().getNamedItem("name").getTextContent();
                        NodeList group_children = root_children.item(i).getChildNodes();

                        for (int j = 0; j < group_children.getLength(); j++) {
                            if (group_children.item(j).getNodeType() == Node.ELEMENT_NODE && group_children.item(j).getNodeName().equals("direction")) {
                                String direction = group_children.item(j).getAttributes().getNamedItem("type").getTextContent();
                                // For example, group "G" with direction "h" is stored under "G_h".
                                String key = groupName + "_" + direction;
                                ArrayList<DesignItem> list = new ArrayList<DesignItem>();
                                NodeList direction_children = group_children.item(j).getChildNodes();

                                for (int k = 0; k < direction_children.getLength(); k++) {
                                    if (direction_children.item(k).getNodeType() == Node.ELEMENT_NODE && direction_children.item(k).getNodeName().equals("item")) {
                                        Node item = direction_children.item(k);
                                        DesignItem designItem = new DesignItem();
                                        designItem.url = item.getAttributes().getNamedItem("thumb").getTextContent();
                                        designItem.layoutXml = item.getAttributes().getNamedItem("xml").getTextContent();
                                        list.add(designItem);
                                    }
                                }
                                // A direction with no item children still gets an entry with an
                                // empty list.
                                layoutMap.put(key, list);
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
        return layoutMap;
    }

    /**
     * Parses and always closes the stream in finally, so the file handle is released on success or
     * failure. IOException and SAXException go on to the caller's catch blocks.
     */
    private static Document parseAndClose(DocumentBuilder db, InputStream is) throws IOException, SAXException {
        try {
            return db.parse(is);
        } finally {
            is.close();
        }
    }
}
