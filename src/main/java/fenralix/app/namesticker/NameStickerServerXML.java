/*
 * Downloads a name-sticker configuration XML from the server, caches it under the download
 * directory and parses it with DOM into design and category lists. isUpdateAvailable always
 * fetches the config and reads its update_version. getProductList and getCategoryList either
 * refetch or reuse the cached copy, depending on isDownload. downloadBackgroundFiles reads a
 * config.xml already in that directory and fetches each background thumbnail. Files named inside
 * the XML are downloaded only when isInsideDir confirms the resolved path stays under the target
 * directory. I/O, parser-setup and SAX errors are caught and printed, and each method then returns
 * what it had gathered so far.
 */
package fenralix.app.namesticker;

import android.content.Context;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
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

import fenralix.app.dicabook.DesignCategoryInfo;
import fenralix.app.dicabook.DesignInfo;
import fenralix.app.utils.GlobalConst;
import fenralix.app.utils.Utils;

/**
 * All members are static, so callers use the class without an instance, and each list-returning
 * method builds a fresh list per call.
 */
public class NameStickerServerXML {

    public static LinkedHashMap<String, Integer> sellingPriceMap = new LinkedHashMap<String, Integer>();
    public static LinkedHashMap<String, Integer> discountPriceMap = new LinkedHashMap<String, Integer>();

    public static LinkedHashMap<String, String> nameMap = new LinkedHashMap<String, String>();
    public static LinkedHashMap<String, String> fileMap = new LinkedHashMap<String, String>();
    public static LinkedHashMap<String, String> codeMap = new LinkedHashMap<String, String>();

    /**
     * Resolves both the base directory and the base-plus-name path canonically, so "..", "." and
     * symbolic links are resolved before comparing. Example: base "/data/x" with name "../y.xml"
     * gives "/data/y.xml", which does not start with "/data/x/", so the method returns false and
     * the caller skips the download.
     */
    private static boolean isInsideDir(String baseDir, String name) {
        try {
            String base = new File(baseDir).getCanonicalPath();
            String target = new File(baseDir + name).getCanonicalPath();
            // A separator is appended before the prefix test so that a sibling such as
            // "/data/xy/file" is not accepted as lying inside "/data/x".
            String prefix = base.endsWith(File.separator) ? base : base + File.separator;
            return target.startsWith(prefix);
        } catch (IOException e) {
            // If canonical resolution fails, the path is treated as outside, which makes callers
            // skip the download rather than write to an unresolved location.
            return false;
        }
    }

    /**
     * The same URL always maps to the same cache path, which lets the version check and both list
     * readers share one downloaded file.
     */
    public static String getXmlLocalPath(String url) {
        return String.format("%s%s%s", GlobalConst.NAMESTICKER_DOWNLOAD_DIR, Utils.getFileNameFromUrl(url), ".xml");
    }

    /**
     * Downloads the config on every call before reading it. Returns the integer text of the first
     * update_version child of the root. If there is no such child, or an I/O or parse error
     * occurs, it returns the stored namesticker_local_version, so the caller's "server newer than
     * local" test fails and cached data is used. Non-numeric text throws NumberFormatException,
     * which is not caught here.
     */
    public static int isUpdateAvailable(Context context) {
        // Read before the network work so it can serve as the fallback result on every failure
        // path.
        int lastVersion = Utils.readIntPref(context, "namesticker_local_version");
        try {
            String url = Utils.getServer(context) + "download/namesticker_s2/config.asp";
            String savePath = getXmlLocalPath(url);

            Utils.downloadFile(url, savePath);

            FileInputStream fis = new FileInputStream(savePath);
            Document domDoc;
            try {
                DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
                DocumentBuilder builder = factory.newDocumentBuilder();
                domDoc = builder.parse(fis);
            } finally {
                fis.close();
            }
            Element elemRoot = domDoc.getDocumentElement();
            NodeList nodes = elemRoot.getChildNodes();
            for (int i = 0; i < nodes.getLength(); i++) {
                // Whitespace between tags comes back as text nodes, so only element nodes are
                // examined.
                if (nodes.item(i).getNodeType() != Node.ELEMENT_NODE)
                    continue;

                if (nodes.item(i).getNodeName().equals("update_version")) {
                    Element elemText = (Element) nodes.item(i);
                    return Integer.parseInt(elemText.getTextContent());
                }
            }

        } catch (IOException e) {
            e.printStackTrace();
        } catch (ParserConfigurationException e1) {
            e1.printStackTrace();
        } catch (SAXException e2) {
            e2.printStackTrace();
        }
        return lastVersion;
    }

    /**
     * Walks root > fenralix_product > fenralix_product_list > product > item and creates one
     * DesignInfo per item element, each holding exactly one ConfigItemInfo. When isDownload is
     * false, the previously cached config is parsed. A missing cache file raises
     * FileNotFoundException, which is printed, and an empty list is returned.
     */
    public static ArrayList<DesignInfo> getProductList(Context context, boolean isDownload) {
        ArrayList<DesignInfo> designList = new ArrayList<DesignInfo>();
        try {
            String url = Utils.getServer(context) + "download/namesticker_s2/config.asp";
            String savePath = getXmlLocalPath(url);
            if (isDownload)
                Utils.downloadFile(url, savePath);

            FileInputStream fis = new FileInputStream(savePath);
            Document domDoc;
            try {
                DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
                DocumentBuilder builder = factory.newDocumentBuilder();
                domDoc = builder.parse(fis);
            } finally {
                fis.close();
            }
            Element elemRoot = domDoc.getDocumentElement();

            NodeList nodes = elemRoot.getChildNodes();
            for (int i = 0; i < nodes.getLength(); i++) {
                if (nodes.item(i).getNodeType() != Node.ELEMENT_NODE)
                    continue;

                if (nodes.item(i).getNodeName().equals("fenralix_product")) {
                    NodeList productNodes = nodes.item(i).getChildNodes();

                    for (int j = 0; j < productNodes.getLength(); j++) {
                        if (productNodes.item(j).getNodeType() != Node.ELEMENT_NODE)
                            continue;

                        if (productNodes.item(j).getNodeName().equals("fenralix_product_list")) {
                            NodeList listNodes = productNodes.item(j).getChildNodes();

                            for (int k = 0; k < listNodes.getLength(); k++) {
                                if (listNodes.item(k).getNodeType() != Node.ELEMENT_NODE)
                                    continue;

                                if (listNodes.item(k).getNodeName().equals("product")) {
                                    NodeList subNodes = listNodes.item(k).getChildNodes();
                                    // Field values are reset for every product element, so values
                                    // never leak from one product into the next.
                                    String book_type = "";
                                    String book_size = "";
                                    String size = "";
                                    String direction ="";
                                    String name = "";
                                    String book_content = "";
                                    // These prices apply whenever a product has no origin_price or
                                    // sale_price element, or when that element comes after the
                                    // item being built.
                                    int origin_price = 1500;
                                    int sale_price = 980;

                                    // Children are read in document order, and an item copies only
                                    // the field values seen before it within the same product.
                                    // Example: in
                                    // <size>30</size><item/><sale_price>500</sale_price>, the item
                                    // gets size 30 but the default sale price 980. A repeated
                                    // field element overwrites the earlier value for later items
                                    // only.
                                    for (int n = 0; n < subNodes.getLength(); n++) {
                                        Node node = subNodes.item(n);
                                        if (node.getNodeType() == Node.ELEMENT_NODE && node.getNodeName().equals("book_type")) {
                                            book_type = node.getTextContent();
                                        } else if (node.getNodeType() == Node.ELEMENT_NODE && node.getNodeName().equals("book_size")) {
                                            book_size = node.getTextContent();
                                        } else if (node.getNodeType() == Node.ELEMENT_NODE && node.getNodeName().equals("size")) {
                                            size = node.getTextContent();
                                        } else if (node.getNodeType() == Node.ELEMENT_NODE && node.getNodeName().equals("direction")) {
                                            direction = node.getTextContent();
                                        } else if (node.getNodeType() == Node.ELEMENT_NODE && node.getNodeName().equals("name")) {
                                            name = node.getTextContent();
                                        } else if (node.getNodeType() == Node.ELEMENT_NODE && node.getNodeName().equals("book_content")) {
                                            book_content = node.getTextContent();
                                        } else if (node.getNodeType() == Node.ELEMENT_NODE && node.getNodeName().equals("origin_price")) {
                                            origin_price = Integer.parseInt(node.getTextContent());
                                        } else if (node.getNodeType() == Node.ELEMENT_NODE && node.getNodeName().equals("sale_price")) {
                                            sale_price = Integer.parseInt(node.getTextContent());
                                        } else if (node.getNodeType() == Node.ELEMENT_NODE && node.getNodeName().equals("item")) {
                                            DesignInfo designInfo = new DesignInfo();
                                            designInfo.book_type = book_type;
                                            designInfo.book_size = book_size;
                                            // size starts as "", so a product whose item comes
                                            // before any size element throws
                                            // NumberFormatException. That exception is not among
                                            // the caught types and leaves the method.
                                            designInfo.size = Float.parseFloat(size);
                                            designInfo.direction = direction;
                                            designInfo.origin_price = origin_price;
                                            designInfo.sale_price = sale_price;
                                            designInfo.book_content = book_content;

                                            DesignInfo.ConfigItemInfo newItem = new DesignInfo.ConfigItemInfo();
                                            // getNamedItem returns null for an absent attribute,
                                            // so every attribute read here must exist on the item,
                                            // or a NullPointerException escapes the method.
                                            newItem.type = node.getAttributes().getNamedItem("type").getTextContent();
                                            newItem.background_xml = node.getAttributes().getNamedItem("xml").getTextContent();
                                            newItem.layout_xml = node.getAttributes().getNamedItem("xml").getTextContent();
                                            // The layout file is fetched whenever the item is
                                            // parsed, regardless of isDownload. A name that
                                            // resolves outside the XML directory still produces
                                            // the item, but its file is not downloaded.
                                            if (isInsideDir(GlobalConst.NAMESTICKER_XML_DIR, newItem.layout_xml))
                                                Utils.downloadFile(Utils.getServer(context) + "download/namesticker_s2/xml/" + newItem.layout_xml, GlobalConst.NAMESTICKER_XML_DIR + newItem.layout_xml);
                                            newItem.thumb = node.getAttributes().getNamedItem("thumb").getTextContent();
                                            newItem.text_box = node.getAttributes().getNamedItem("text_box").getTextContent();
                                            newItem.text_limit = node.getAttributes().getNamedItem("text_limit").getTextContent();
                                            newItem.text_font = node.getAttributes().getNamedItem("text_font").getTextContent();

                                            designInfo.name = node.getAttributes().getNamedItem("text_name").getTextContent();
                                            designInfo.items.add(newItem);
                                            // A product with three item elements yields three list
                                            // entries that share the same product-level fields but
                                            // differ in their item attributes and name.
                                            designList.add(designInfo);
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
        } catch (ParserConfigurationException e1) {
            e1.printStackTrace();
        } catch (SAXException e2) {
            e2.printStackTrace();
        }

        return designList;
    }

    /**
     * Walks root > category > category_list > category and builds one DesignCategoryInfo per entry
     * from its name and code children. A missing child leaves that field unassigned, and a
     * repeated one keeps the last value. The list order follows the XML, and the screen uses that
     * order as tab indices.
     */
    public static ArrayList<DesignCategoryInfo> getCategoryList(Context context, boolean isDownload) {
        ArrayList<DesignCategoryInfo> categoryList = new ArrayList<DesignCategoryInfo>();
        try {
            String url = Utils.getServer(context) + "download/namesticker_s2/config.asp";
            String savePath = getXmlLocalPath(url);
            if (isDownload)
                Utils.downloadFile(url, savePath);

            FileInputStream fis = new FileInputStream(savePath);
            Document domDoc;
            try {
                DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
                DocumentBuilder builder = factory.newDocumentBuilder();
                domDoc = builder.parse(fis);
            } finally {
                fis.close();
            }
            Element elemRoot = domDoc.getDocumentElement();

            NodeList nodes = elemRoot.getChildNodes();
            for (int i = 0; i < nodes.getLength(); i++) {
                if (nodes.item(i).getNodeType() != Node.ELEMENT_NODE)
                    continue;

                if (nodes.item(i).getNodeName().equals("category")) {
                    NodeList categoryNodes = nodes.item(i).getChildNodes();

                    for (int j = 0; j < categoryNodes.getLength(); j++) {
                        if (categoryNodes.item(j).getNodeType() != Node.ELEMENT_NODE)
                            continue;

                        if (categoryNodes.item(j).getNodeName().equals("category_list")) {
                            NodeList listNodes = categoryNodes.item(j).getChildNodes();

                            for (int k = 0; k < listNodes.getLength(); k++) {
                                if (listNodes.item(k).getNodeType() != Node.ELEMENT_NODE)
                                    continue;

                                if (listNodes.item(k).getNodeName().equals("category")) {
                                    DesignCategoryInfo category = new DesignCategoryInfo();
                                    NodeList subNodes = listNodes.item(k).getChildNodes();

                                    for (int n = 0; n < subNodes.getLength(); n++) {
                                        if (subNodes.item(n).getNodeType() == Node.ELEMENT_NODE && subNodes.item(n).getNodeName().equals("name")) {
                                            Element elemName = (Element) subNodes.item(n);
                                            category.name = elemName.getTextContent();
                                        } else if (subNodes.item(n).getNodeType() == Node.ELEMENT_NODE && subNodes.item(n).getNodeName().equals("code")) {
                                            Element elemCode = (Element) subNodes.item(n);
                                            category.code = elemCode.getTextContent();
                                        }
                                    }
                                    categoryList.add(category);
                                }
                            }
                        }
                    }
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
        } catch (ParserConfigurationException e1) {
            e1.printStackTrace();
        } catch (SAXException e2) {
            e2.printStackTrace();
        }
        return categoryList;
    }

    /**
     * Reads an already cached config.xml and never downloads the config itself, so it must run
     * after the config is in place. Otherwise a FileNotFoundException is printed and nothing is
     * fetched. Each item's thumb attribute under background > group is downloaded into the
     * background directory.
     */
    public static void downloadBackgroundFiles(Context context) {
        try {
            FileInputStream fis = new FileInputStream(GlobalConst.NAMESTICKER_DOWNLOAD_DIR + "config.xml");
            Document domDoc;
            try {
                DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
                DocumentBuilder builder = factory.newDocumentBuilder();
                domDoc = builder.parse(fis);
            } finally {
                fis.close();
            }
            Element elemRoot = domDoc.getDocumentElement();
            NodeList nodes = elemRoot.getChildNodes();

            for (int i = 0; i < nodes.getLength(); i++) {
                if (nodes.item(i).getNodeType() != Node.ELEMENT_NODE)
                    continue;
                if (nodes.item(i).getNodeName().equals("background")) {
                    // The root child list is replaced by the background element's children. If no
                    // background element exists, the next loop scans the root's own children for
                    // group elements instead.
                    nodes = nodes.item(i).getChildNodes();
                    break;
                }
            }

            for (int i = 0; i < nodes.getLength(); i++) {
                if (nodes.item(i).getNodeType() != Node.ELEMENT_NODE)
                    continue;
                if (nodes.item(i).getNodeName().equals("group")) {
                    NodeList subNodes = nodes.item(i).getChildNodes();

                    for (int j = 0; j < subNodes.getLength(); j++) {
                        if (subNodes.item(j).getNodeType() != Node.ELEMENT_NODE)
                            continue;
                        if (subNodes.item(j).getNodeName().equals("item")) {
                            Element elemItem = (Element) subNodes.item(j);
                            String filename = elemItem.getAttribute("thumb");
                            // Only names that stay inside the background directory are fetched.
                            // Others are skipped silently and the loop continues with the next
                            // item.
                            if (isInsideDir(GlobalConst.NAMESTICKER_BACK_DIR, filename))
                                Utils.downloadFile(Utils.getServer(context) + "download/namesticker_s2/background/" + filename, GlobalConst.NAMESTICKER_BACK_DIR + filename);
                        }
                    }
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
        } catch (ParserConfigurationException e1) {
            e1.printStackTrace();
        } catch (SAXException e2) {
            e2.printStackTrace();
        }
    }
}
