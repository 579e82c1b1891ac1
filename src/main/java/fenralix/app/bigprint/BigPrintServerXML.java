/*
 * Downloads and parses the big print server's XML into static lists and maps that the screens
 * read. Designs, options and categories come from config.asp; frame prices, names and files come
 * from frame.asp; background and layout items come from their own files. getRoot supplies each
 * parsed root, fetching the file when asked or when no local copy exists, and children and text
 * read direct child elements, giving empty results when tags are absent. isUpdateAvailable
 * refreshes config and frames from the server together, while getProductList and the lazy frame
 * getters work from local copies.
 */
package fenralix.app.bigprint;

import android.content.Context;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.LinkedHashMap;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import fenralix.app.dicabook.DesignCategoryInfo;
import fenralix.app.dicabook.DesignInfo;
import fenralix.app.utils.GlobalConst;
import fenralix.app.utils.GlobalFunction;
import fenralix.app.utils.Utils;

/**
 * 대형출력 서버 XML (/download/bigprint_s2/config.asp, frame.asp, background.asp, layout.asp).
 * The parsed lists are kept in static fields that the screens read; frame maps are keyed
 * size_paper_direction_option (option as GlobalFunction.getBigPrintCodeStr).
 */
public class BigPrintServerXML {
    /**
     * Set only by isUpdateAvailable; it stays 0 until then, and also when config.asp has no
     * update_version.
     */
    public static int mBigPrintServerVersion = 0;
    public static ArrayList<DesignInfo> arrDesignList = new ArrayList<DesignInfo>();
    public static ArrayList<ProductOption> arrOptionList = new ArrayList<ProductOption>();
    public static ArrayList<DesignCategoryInfo> categoryList = new ArrayList<DesignCategoryInfo>();
    /**
     * backgroundList and layoutList are replaced by new list objects on each load, so a reference
     * taken earlier keeps the old contents.
     */
    public static ArrayList<DesignItem> backgroundList = new ArrayList<DesignItem>();
    public static ArrayList<DesignItem> layoutList = new ArrayList<DesignItem>();
    public static LinkedHashMap<String, Integer> sellingPriceMap = new LinkedHashMap<String, Integer>();
    public static LinkedHashMap<String, Integer> discountPriceMap = new LinkedHashMap<String, Integer>();
    public static LinkedHashMap<String, String> nameMap = new LinkedHashMap<String, String>();
    public static LinkedHashMap<String, String> fileMap = new LinkedHashMap<String, String>();

    public static String getXmlLocalPath(String serverPath) {
        return String.format("%s%s%s", GlobalConst.BIGPRINT_DOWNLOAD_DIR, Utils.getFileNameFromUrl(serverPath), ".xml");
    }

    // 로컬 사본(없거나 is_update 이면 새로 받음)을 파싱한 루트, 실패시 null
    private static Element getRoot(Context context, String name, boolean is_update) {
        String url = Utils.getServer(context) + GlobalConst.SERVER_BIGPRINT_DIR + name;
        String pathToBeSaved = getXmlLocalPath(url);
        // A missing local copy is fetched even when is_update is false, so the first read works
        // without an explicit update.
        if (is_update || !new File(pathToBeSaved).exists()) {
            Utils.downloadFile(url, pathToBeSaved);
        }
        try {
            InputStream is = new FileInputStream(pathToBeSaved);
            try {
                return DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(is).getDocumentElement();
            } finally {
                is.close();
            }
        } catch (Exception e) {
            // Any failure prints the stack trace and returns null, which children turns into empty
            // results.
            e.printStackTrace();
        }
        return null;
    }

    private static ArrayList<Element> children(Node parent, String name) {
        ArrayList<Element> list = new ArrayList<Element>();
        if (parent == null) return list;
        NodeList nodes = parent.getChildNodes();
        for (int i = 0; i < nodes.getLength(); i++) {
            if (nodes.item(i).getNodeType() == Node.ELEMENT_NODE && nodes.item(i).getNodeName().equals(name)) {
                list.add((Element) nodes.item(i));
            }
        }
        return list;
    }

    private static String text(Element parent, String name) {
        ArrayList<Element> list = children(parent, name);
        // Only the first matching child counts, and an absent tag reads as an empty string.
        return list.isEmpty() ? "" : list.get(0).getTextContent();
    }

    /**
     * config.asp 와 frame.asp 를 새로 받아 목록을 채우고, 서버 버전이 로컬 버전보다 높으면 true.
     */
    public static boolean isUpdateAvailable(Context context) {
        Element config = getRoot(context, "config.asp", true);
        // Reset before parsing, so an unreachable or version-less config gives 0, which is not
        // above any non-negative local version.
        mBigPrintServerVersion = 0;
        for (Element elm : children(config, "update_version")) {
            mBigPrintServerVersion = Integer.parseInt(elm.getTextContent().trim());
        }
        parseConfig(config);
        // Passing true re-downloads frame.asp here too, so prices and files are refreshed even
        // when the result is false.
        initFrame(context, true);
        // For example, server 5 against stored 4 gives true, and equal versions give false.
        return mBigPrintServerVersion > Utils.readIntPref(context, GlobalConst.PREF_KEY_BIG_PRINT_LOCAL_VERSION);
    }

    // 로컬 config 로 디자인, 옵션(A1, A2, A3 순), 카테고리 목록을 다시 채운다
    public static void getProductList(Context context) {
        parseConfig(getRoot(context, "config.asp", false));
    }

    private static void parseConfig(Element config) {
        // All three lists are cleared first, so a null config leaves them empty.
        arrDesignList.clear();
        arrOptionList.clear();
        categoryList.clear();
        for (Element productList : children(config, "fenralix_product_list")) {
            for (Element product : children(productList, "product")) {
                // One DesignInfo is made per item, each copying the product's first book_type,
                // size and other tags.
                for (Element item : children(product, "item")) {
                    DesignInfo designInfo = new DesignInfo();
                    designInfo.book_type = text(product, "book_type");
                    designInfo.book_size = text(product, "book_size");
                    // A product without a size tag gives an empty string, and parseFloat then
                    // throws NumberFormatException.
                    designInfo.size = Float.parseFloat(text(product, "size"));
                    designInfo.direction = text(product, "direction");
                    designInfo.name = text(product, "name");
                    designInfo.book_content = text(product, "book_content");
                    DesignInfo.ConfigItemInfo configItemInfo = new DesignInfo.ConfigItemInfo();
                    configItemInfo.type = item.getAttribute("type");
                    configItemInfo.background_xml = item.getAttribute("background_xml");
                    configItemInfo.layout_xml = item.getAttribute("layout_xml");
                    configItemInfo.deco_xml = item.getAttribute("deco_xml");
                    configItemInfo.thumb = item.getAttribute("thumb");
                    designInfo.items.add(configItemInfo);
                    arrDesignList.add(designInfo);
                }
            }
        }
        // size_info 는 "594x841 mm" 처럼 mm 크기 뒤에 세 글자
        for (Element optionList : children(config, "fenralix_product_option")) {
            for (Element option : children(optionList, "option")) {
                String count = option.getAttribute("product_count");
                // An absent product_count reads as an empty string and defaults to 1; any other
                // non-integer text throws.
                arrOptionList.add(new ProductOption(option.getAttribute("book_size"), option.getAttribute("size_info"), count.equals("") ? 1 : Integer.parseInt(count)));
            }
        }
        for (Element list : children(config, "category_list")) {
            for (Element elm : children(list, "category")) {
                DesignCategoryInfo category = new DesignCategoryInfo();
                // Each field takes the first matching tag, or an empty string when the tag is
                // missing.
                category.name = text(elm, "name");
                category.code = text(elm, "code");
                category.direction = text(elm, "direction");
                category.btn_on = text(elm, "btn_on");
                category.btn_out = text(elm, "btn_out");
                categoryList.add(category);
            }
        }
    }

    private static String key(String size, String paper_type, String direction, int option) {
        // The int option becomes a code string through GlobalFunction.getBigPrintCodeStr. That
        // string must match the file code attribute initFrame stores, or lookups return 0 or null.
        return size + "_" + paper_type + "_" + direction + "_" + GlobalFunction.getBigPrintCodeStr(option);
    }

    public static int getSellingPrice(String size, String paper_type, String direction, int option, Context context) {
        // Lazily fills the maps from frame.asp, fetching it only if no local copy exists; an empty
        // result means every call parses again.
        if (sellingPriceMap.isEmpty()) initFrame(context, false);
        Integer price = sellingPriceMap.get(key(size, paper_type, direction, option));
        // Unknown combinations give 0 here, and getName and getFile below return null for them.
        return price != null ? price : 0;
    }

    public static int getDiscountPrice(String size, String paper_type, String direction, int option, Context context) {
        if (discountPriceMap.isEmpty()) initFrame(context, false);
        Integer price = discountPriceMap.get(key(size, paper_type, direction, option));
        return price != null ? price : 0;
    }

    public static String getName(String size, String paper_type, String direction, int option, Context context) {
        if (nameMap.isEmpty()) initFrame(context, false);
        return nameMap.get(key(size, paper_type, direction, option));
    }

    public static String getFile(String size, String paper_type, String direction, int option, Context context) {
        if (fileMap.isEmpty()) initFrame(context, false);
        return fileMap.get(key(size, paper_type, direction, option));
    }

    // frame.asp: <frame size><paper type><direction type><file code selling_price discount_price name>파일</file>
    private static void initFrame(Context context, boolean is_update) {
        // Cleared before parsing, so the maps reflect only the latest frame.asp; a parseInt that
        // throws leaves them partly filled.
        sellingPriceMap.clear();
        discountPriceMap.clear();
        nameMap.clear();
        fileMap.clear();
        for (Element frame : children(getRoot(context, "frame.asp", is_update), "frame")) {
            for (Element paper : children(frame, "paper")) {
                for (Element direction : children(paper, "direction")) {
                    for (Element file : children(direction, "file")) {
                        String key = frame.getAttribute("size") + "_" + paper.getAttribute("type") + "_" + direction.getAttribute("type") + "_" + file.getAttribute("code");
                        // A missing price attribute reads as an empty string and makes parseInt
                        // throw, out of initFrame and, when called there, out of
                        // isUpdateAvailable.
                        sellingPriceMap.put(key, Integer.parseInt(file.getAttribute("selling_price")));
                        discountPriceMap.put(key, Integer.parseInt(file.getAttribute("discount_price")));
                        nameMap.put(key, file.getAttribute("name"));
                        // The file text is trimmed only at its ends, so inner spaces stay.
                        fileMap.put(key, file.getTextContent().trim());
                    }
                }
            }
        }
    }

    public static void getBackgroundList(Context context) {
        // Both list loaders ask getRoot for a fresh download on every call; background.asp fills
        // backXml and layout.asp fills layoutXml.
        backgroundList = getItemList(context, "background.asp", true);
    }

    public static void getLayoutList(Context context) {
        layoutList = getItemList(context, "layout.asp", false);
    }

    // display="on" 인 group 의 <direction type><item thumb xml/> 들 (배경이면 backXml, 레이아웃이면 layoutXml)
    private static ArrayList<DesignItem> getItemList(Context context, String name, boolean background) {
        ArrayList<DesignItem> list = new ArrayList<DesignItem>();
        for (Element group : children(getRoot(context, name, true), "group")) {
            // A group whose display is not exactly "on", including one without the attribute, is
            // skipped.
            if (!group.getAttribute("display").equals("on")) continue;
            for (Element direction : children(group, "direction")) {
                for (Element item : children(direction, "item")) {
                    DesignItem designItem = new DesignItem();
                    designItem.url = item.getAttribute("thumb");
                    // Unlike the aluminum layout map, items of all directions go into one flat
                    // list, each tagged with its direction type.
                    designItem.direction = direction.getAttribute("type");
                    if (background) designItem.backXml = item.getAttribute("xml");
                    else designItem.layoutXml = item.getAttribute("xml");
                    list.add(designItem);
                }
            }
        }
        return list;
    }
}
