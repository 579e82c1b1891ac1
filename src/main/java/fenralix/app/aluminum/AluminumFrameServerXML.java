/*
 * Downloads and parses the aluminum frame server's XML files into product, category, option and
 * layout lists, and into five static maps holding two prices, a name, a file and a code per frame.
 * Each reader goes through getRoot, which can refresh the local copy and returns the parsed root
 * or null, and then through children, which turns a null root into empty results. The frame maps
 * are shared by all callers and filled by initFrame. The price, name and file getters fill them
 * lazily from the local copy on first use.
 */
package fenralix.app.aluminum;

import android.content.Context;

import java.io.FileInputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.LinkedHashMap;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import fenralix.app.bigprint.DesignItem;
import fenralix.app.dicabook.DesignCategoryInfo;
import fenralix.app.dicabook.DesignInfo;
import fenralix.app.utils.GlobalConst;
import fenralix.app.utils.Utils;

/**
 * 알루미늄 액자 서버 XML (/download/aluminum_s1/config.asp, category.asp, frame.asp, layout.asp).
 * Same formats as DiagonalFrameServerXML; the frame maps are keyed size_paper_direction_code.
 */
public class AluminumFrameServerXML {
    /**
     * Shared static state: initFrame clears and refills all five maps together, and every getter
     * reads them without locking.
     */
    public static LinkedHashMap<String, Integer> sellingPriceMap = new LinkedHashMap<String, Integer>();
    public static LinkedHashMap<String, Integer> discountPriceMap = new LinkedHashMap<String, Integer>();
    public static LinkedHashMap<String, String> nameMap = new LinkedHashMap<String, String>();
    public static LinkedHashMap<String, String> fileMap = new LinkedHashMap<String, String>();
    public static LinkedHashMap<String, String> codeMap = new LinkedHashMap<String, String>();

    public static String getXmlLocalPath(String serverPath) {
        return String.format("%s%s%s", GlobalConst.ALUMINUM_DOWNLOAD_DIR, Utils.getFileNameFromUrl(serverPath), ".xml");
    }

    // 서버 url 의 로컬 사본을 (is_update 이면 새로 받아) 파싱한 루트, 실패시 null
    private static Element getRoot(Context context, String name, boolean is_update) {
        String url = Utils.getServer(context) + GlobalConst.SERVER_ALUMINUM_DIR + name;
        String pathToBeSaved = getXmlLocalPath(url);
        // Without is_update the existing local copy is parsed as it is; if none was ever
        // downloaded, opening it fails and null comes back.
        if (is_update) {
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
            // Any download, open or parse error is printed and ends in null, which children turns
            // into empty lists.
            e.printStackTrace();
        }
        return null;
    }

    private static ArrayList<Element> children(Node parent, String name) {
        ArrayList<Element> list = new ArrayList<Element>();
        // A null parent yields an empty list, so callers need no null check after a failed
        // getRoot.
        if (parent == null) return list;
        NodeList nodes = parent.getChildNodes();
        for (int i = 0; i < nodes.getLength(); i++) {
            // Only direct element children whose tag matches exactly are taken; text nodes and
            // deeper descendants are ignored.
            if (nodes.item(i).getNodeType() == Node.ELEMENT_NODE && nodes.item(i).getNodeName().equals(name)) {
                list.add((Element) nodes.item(i));
            }
        }
        return list;
    }

    // config 의 update_version (항상 새로 받음), 없으면 로컬 버전
    public static int isUpdateAvailable(Context context) {
        // Starts from the stored local version, so a config without update_version returns it
        // unchanged. When several tags exist the last one wins, and non-numeric text throws
        // NumberFormatException out of this method.
        int version = Utils.readIntPref(context, GlobalConst.PREF_KEY_ALUMINUM_LOCAL_VERSION);
        for (Element elm : children(getRoot(context, "config.asp", true), "update_version")) {
            version = Integer.parseInt(elm.getTextContent().trim());
        }
        return version;
    }

    public static ArrayList<DesignInfo> getProductList(Context context, boolean is_update) {
        ArrayList<DesignInfo> designList = new ArrayList<DesignInfo>();
        for (Element productList : children(getRoot(context, "config.asp", is_update), "fenralix_product_list")) {
            for (Element product : children(productList, "product")) {
                // These values carry over across the product's children in document order. With
                // <size>10</size><item/><size>12</size><item/>, the first design gets size 10 and
                // the second gets 12. A size still empty when an item is reached makes
                // Float.parseFloat throw.
                String book_type = "", book_size = "", size = "", direction = "", name = "", book_content = "";
                NodeList product_children = product.getChildNodes();
                for (int k = 0; k < product_children.getLength(); k++) {
                    Node child = product_children.item(k);
                    if (child.getNodeType() != Node.ELEMENT_NODE) continue;
                    String tag = child.getNodeName();
                    if (tag.equals("book_type")) book_type = child.getTextContent();
                    else if (tag.equals("book_size")) book_size = child.getTextContent();
                    else if (tag.equals("size")) size = child.getTextContent();
                    else if (tag.equals("direction")) direction = child.getTextContent();
                    else if (tag.equals("name")) name = child.getTextContent();
                    else if (tag.equals("book_content")) book_content = child.getTextContent();
                    else if (tag.equals("item")) {
                        // 앞에 나온 상품 정보로 item 하나마다 디자인 하나
                        DesignInfo designInfo = new DesignInfo();
                        designInfo.book_type = book_type;
                        designInfo.book_size = book_size;
                        designInfo.size = Float.parseFloat(size);
                        designInfo.direction = direction;
                        designInfo.name = name;
                        designInfo.book_content = book_content;
                        Element item = (Element) child;
                        DesignInfo.ConfigItemInfo configItemInfo = new DesignInfo.ConfigItemInfo();
                        configItemInfo.type = item.getAttribute("type");
                        configItemInfo.background_xml = item.getAttribute("background_xml");
                        configItemInfo.layout_xml = item.getAttribute("layout_xml");
                        configItemInfo.deco_xml = item.getAttribute("deco_xml");
                        configItemInfo.thumb = item.getAttribute("thumb");
                        // Each design holds exactly one item, so a product with three items gives
                        // three designs that share the same name.
                        designInfo.items.add(configItemInfo);
                        designList.add(designInfo);
                    }
                }
            }
        }
        return designList;
    }

    public static ArrayList<DesignCategoryInfo> getCategoryList(Context context, boolean is_update) {
        ArrayList<DesignCategoryInfo> designCategoryList = new ArrayList<DesignCategoryInfo>();
        for (Element categoryList : children(getRoot(context, "category.asp", is_update), "category_list")) {
            for (Element elm : children(categoryList, "category")) {
                DesignCategoryInfo category = new DesignCategoryInfo();
                // If a category has several name or code tags the last one wins; a missing tag
                // leaves the field at DesignCategoryInfo's default.
                for (Element name : children(elm, "name")) category.name = name.getTextContent();
                for (Element code : children(elm, "code")) category.code = code.getTextContent();
                designCategoryList.add(category);
            }
        }
        return designCategoryList;
    }

    public static ArrayList<AluminumOptionInfo> getOptionList(Context context, boolean is_update) {
        ArrayList<AluminumOptionInfo> list = new ArrayList<AluminumOptionInfo>();
        for (Element optionList : children(getRoot(context, "config.asp", is_update), "fenralix_product_option")) {
            for (Element option : children(optionList, "option")) {
                AluminumOptionInfo info = new AluminumOptionInfo();
                info.bookSize = option.getAttribute("book_size");
                info.sizeInfo = option.getAttribute("size_info");
                info.inside = option.getAttribute("inside_mm");

                // size_info "594x841 ..." (mm) -> "59.4x84.1cm", 가로/세로 방향별
                String[] tmp = info.sizeInfo.split(" ")[0].split("x");
                // Only the part before the first space is split on x. Both sides must be integers
                // or parseInt throws, and a size_info without an x throws
                // ArrayIndexOutOfBoundsException.
                int w = Integer.parseInt(tmp[0]);
                int h = Integer.parseInt(tmp[1]);
                // Converts to tenths of a centimetre: 594 gives "59.4", and 600 gives "60" with no
                // ".0".
                String ws = (w / 10) + (w % 10 != 0 ? "." + (w % 10) : "");
                String hs = (h / 10) + (h % 10 != 0 ? "." + (h % 10) : "");
                // widthCmStr always puts the longer side first. 594x841 gives widthCmStr
                // "84.1x59.4cm" and heightCmStr "59.4x84.1cm", the same as 841x594 does; a square
                // gives two equal strings.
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
        return list;
    }

    public static int getSellingPrice(String size, String paper_type, String direction, String code, Context context) {
        // Fills the maps from the local frame.asp only when they are empty; if that file yields no
        // frames, every call parses it again.
        if (sellingPriceMap.isEmpty()) initFrame(context, false);
        // Keys join the four parts with underscores exactly as initFrame does, and a missing key
        // gives 0 rather than an error.
        Integer price = sellingPriceMap.get(size + "_" + paper_type + "_" + direction + "_" + code);
        return price != null ? price : 0;
    }

    public static int getDiscountPrice(String size, String paper_type, String direction, String code, Context context) {
        if (discountPriceMap.isEmpty()) initFrame(context, false);
        Integer price = discountPriceMap.get(size + "_" + paper_type + "_" + direction + "_" + code);
        return price != null ? price : 0;
    }

    public static String getName(String size, String paper_type, String direction, String code, Context context) {
        if (nameMap.isEmpty()) initFrame(context, false);
        // Returns null when the combination is unknown.
        return nameMap.get(size + "_" + paper_type + "_" + direction + "_" + code);
    }

    public static String getFile(String size, String paper_type, String direction, String code, Context context) {
        if (fileMap.isEmpty()) initFrame(context, false);
        return fileMap.get(size + "_" + paper_type + "_" + direction + "_" + code);
    }

    // frame.asp: <frame size><paper type><direction type><file code selling_price discount_price name>파일</file>
    public static void initFrame(Context context, boolean is_update) {
        // Clearing first means a reload replaces the maps rather than merging into them; if a
        // later parse throws, the maps stay partly filled.
        sellingPriceMap.clear();
        discountPriceMap.clear();
        nameMap.clear();
        fileMap.clear();
        codeMap.clear();
        for (Element frame : children(getRoot(context, "frame.asp", is_update), "frame")) {
            for (Element paper : children(frame, "paper")) {
                for (Element direction : children(paper, "direction")) {
                    for (Element file : children(direction, "file")) {
                        String code = file.getAttribute("code");
                        // When a size, paper, direction and code combination repeats, the last
                        // file's values are kept.
                        String key = frame.getAttribute("size") + "_" + paper.getAttribute("type") + "_" + direction.getAttribute("type") + "_" + code;
                        codeMap.put(key, code);
                        // A missing price attribute reads as an empty string, and parseInt then
                        // throws NumberFormatException out of initFrame.
                        sellingPriceMap.put(key, Integer.parseInt(file.getAttribute("selling_price")));
                        discountPriceMap.put(key, Integer.parseInt(file.getAttribute("discount_price")));
                        nameMap.put(key, file.getAttribute("name"));
                        // Strips the CDATA marker text left in the content and then removes every
                        // space, so stored file names never contain spaces.
                        fileMap.put(key, file.getTextContent().replace("![CDATA[ ", "").replace(" ]]", "").replaceAll(" ", ""));
                    }
                }
            }
        }
    }

    // layout.asp: display="on" 인 group 의 direction 마다 "그룹이름_방향" -> 레이아웃 목록
    public static LinkedHashMap<String, ArrayList<DesignItem>> getLayoutList(Context context, boolean is_update) {
        LinkedHashMap<String, ArrayList<DesignItem>> layoutMap = new LinkedHashMap<String, ArrayList<DesignItem>>();
        for (Element group : children(getRoot(context, "layout.asp", is_update), "group")) {
            // Only an exact "on" passes; a missing display attribute reads as an empty string, so
            // the group is skipped.
            if (!group.getAttribute("display").equals("on")) continue;
            for (Element direction : children(group, "direction")) {
                ArrayList<DesignItem> list = new ArrayList<DesignItem>();
                for (Element item : children(direction, "item")) {
                    DesignItem designItem = new DesignItem();
                    designItem.url = item.getAttribute("thumb");
                    designItem.layoutXml = item.getAttribute("xml");
                    list.add(designItem);
                }
                // Two groups with the same name and direction type replace each other's list,
                // while the map keeps the order of first insertion.
                layoutMap.put(group.getAttribute("name") + "_" + direction.getAttribute("type"), list);
            }
        }
        return layoutMap;
    }
}
