/*
 * Downloads two XML files from the server that Utils.getServer returns and turns them into
 * in-memory lists: a design config holding cover size ranges, leather cover options and product
 * designs, and a category config holding design categories. The constructor records the product
 * number and both URLs, then calls initDocument, so the public lists are already filled when
 * construction returns. initDocument reads the design config first and the category file second,
 * each with its own DOM parse, exception handling and stream close, and writes into the public
 * fields that callers read directly. A product design is kept only when its book size matches the
 * size derived from the product number.
 */
package fenralix.app.olddicabook;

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

import fenralix.app.dicabook.CoverRange;
import fenralix.app.dicabook.DesignCategoryInfo;
import fenralix.app.dicabook.DesignInfo;
import fenralix.app.dicabook.LeatherCover;
import fenralix.app.utils.GlobalFunction;
import fenralix.app.utils.Utils;

/**
 * Holds the parsed server configuration in public fields; initDocument never clears them, so each
 * extra call appends to what an earlier call stored.
 */
public class DicaBookDesignServerXML {
    /**
     * Product designs from the design config, already filtered to the book size of m_nProduct.
     */
    public ArrayList<DesignInfo> mAllServerDesignInfos = new ArrayList<DesignInfo>();
    /**
     * One CoverRange per cover_range element, in document order, each with its own list of
     * range_info entries.
     */
    public ArrayList<CoverRange> mAllServerRangeInfos = new ArrayList<CoverRange>();
    /**
     * A single shared object, so if the config held several leather_cover elements their
     * cover_info entries would be merged here and the last version element would win.
     */
    public LeatherCover mLeatherCoverInfo = new LeatherCover();
    /**
     * Filled from the category file, one entry per category element, in document order.
     */
    public ArrayList<DesignCategoryInfo> mDesignCategoryInfos = new ArrayList<DesignCategoryInfo>();

    /**
     * Overwritten by the category parse, so after initDocument it holds the category document, or
     * the design document if the category file could not be opened.
     */
    private Document mDocumentXML;
    private String xmlPath;
    private String categoryxmlPath;
    private Element rootElement;
    /**
     * Product number passed to GlobalFunction.getDicaBookSize to pick which product designs are
     * kept.
     */
    private int m_nProduct = 0;

    /**
     * Both URLs are built from the same server base before initDocument runs, because initDocument
     * reads them straight away.
     */
    public DicaBookDesignServerXML(Context context,int nProduct){
        m_nProduct = nProduct;
        xmlPath = Utils.getServer(context)+"download/dicabook/dicabook_config_s5.xml";
        categoryxmlPath = Utils.getServer(context) + "download/dicabook/category_s1.xml";
        initDocument();
    }

    /**
     * Only IOException, ParserConfigurationException, SAXException and NumberFormatException are
     * caught, so other runtime errors such as a failed cast escape to the caller. A caught error
     * stops the parse of that file where it happened but leaves every entry already added in the
     * lists, and the category file is still attempted after a design config failure.
     */
    public void initDocument(){
        InputStream is = null;
        try{
            is = Utils.OpenHttpConnection(xmlPath);
            // the category file below is still loaded when the design config is unavailable
            if(is != null){
                DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
                DocumentBuilder db = dbf.newDocumentBuilder();
                mDocumentXML = db.parse(is);
                rootElement = mDocumentXML.getDocumentElement();

                // Only direct children of the root are examined, and each dicabook_product_list
                // found is processed in turn.
                NodeList rootNodes = rootElement.getChildNodes();
                for(int i = 0;i<rootNodes.getLength();i++){
                    // Skips whitespace text and comment nodes that the DOM keeps between elements.
                    if(rootNodes.item(i).getNodeType() != Document.ELEMENT_NODE)
                        continue;
                    if(rootNodes.item(i).getNodeName().equals("dicabook_product_list")){
                        NodeList productListsNode = rootNodes.item(i).getChildNodes();
                        for(int j = 0;j < productListsNode.getLength();j++){
                            // A fresh CoverRange and range list are created for every child node,
                            // including text nodes, but are stored only when the child turns out
                            // to be a cover_range.
                            CoverRange tempCoverRange = new CoverRange();
                            ArrayList<CoverRange.RangeInfo> tempRangeInfos = new ArrayList<CoverRange.RangeInfo>();
                            tempRangeInfos.clear();
                            if(productListsNode.item(j).getNodeType() == Document.ELEMENT_NODE
                                    && productListsNode.item(j).getNodeName().equals("cover_range")){
                                Element coverRangeElement = (Element) productListsNode.item(j);
                                tempCoverRange.id = coverRangeElement.getAttribute("id");
                                tempCoverRange.type = coverRangeElement.getAttribute("type");

                                // Every range_info child adds one entry; other child elements are
                                // ignored.
                                NodeList coverRangeList = productListsNode.item(j).getChildNodes();
                                for(int k = 0;k<coverRangeList.getLength();k++) {
                                    if(coverRangeList.item(k).getNodeType() == Document.ELEMENT_NODE
                                            && coverRangeList.item(k).getNodeName().equals("range_info")) {
                                        CoverRange.RangeInfo tempRangeInfo = new CoverRange.RangeInfo();
                                        Element tempRangeElement = (Element) coverRangeList.item(k);
                                        // A missing or non-numeric range attribute throws
                                        // NumberFormatException, which ends the whole design
                                        // config parse at this point. Integer.valueOf does not
                                        // trim, so "12 " fails, while the Float.valueOf calls
                                        // below do accept surrounding whitespace.
                                        tempRangeInfo.range = Integer.valueOf(tempRangeElement.getAttribute("range"));
                                        tempRangeInfo.width = Float.valueOf(tempRangeElement.getAttribute("width"));
                                        tempRangeInfo.height = Float.valueOf(tempRangeElement.getAttribute("height"));
                                        // When img is absent the field keeps whatever RangeInfo
                                        // sets it to.
                                        if (tempRangeElement.hasAttribute("img"))
                                            tempRangeInfo.img = tempRangeElement.getAttribute("img");
                                        tempRangeInfos.add(tempRangeInfo);
                                    }
                                }
                                // The range list is attached even when empty, so a cover_range
                                // with no range_info children is still added.
                                tempCoverRange.rangeInfos = tempRangeInfos;
                                mAllServerRangeInfos.add(tempCoverRange);
                            }

                            // The three name checks are separate ifs, but a node has one name, so
                            // at most one branch runs for each child.
                            if(productListsNode.item(j).getNodeType() == Document.ELEMENT_NODE
                                    && productListsNode.item(j).getNodeName().equals("leather_cover")){
                                NodeList coverListsNode = productListsNode.item(j).getChildNodes();
                                for(int k = 0;k<coverListsNode.getLength();k++){
                                    if(coverListsNode.item(k).getNodeType() == Document.ELEMENT_NODE
                                            && coverListsNode.item(k).getNodeName().equals("version")){
                                        // The element's text must be only digits with no
                                        // surrounding whitespace or newlines, or Integer.valueOf
                                        // throws and the parse stops.
                                        mLeatherCoverInfo.version = Integer.valueOf(coverListsNode.item(k).getTextContent());
                                    }else if(coverListsNode.item(k).getNodeType() == Document.ELEMENT_NODE
                                            && coverListsNode.item(k).getNodeName().equals("cover_info")){
                                        LeatherCover.Cover_Info tempCover = new LeatherCover.Cover_Info();
                                        Element coverElement = (Element) coverListsNode.item(k);
                                        tempCover.name = coverElement.getAttribute("name");
                                        tempCover.code = coverElement.getAttribute("code");
                                        // A cover without a compose attribute gets "black".
                                        if(coverElement.hasAttribute("compose"))
                                            tempCover.compose = coverElement.getAttribute("compose");
                                        else
                                            tempCover.compose = "black";

                                        // Unlike compose, btn_on and btn_off have no fallback; a
                                        // missing attribute yields the empty string that DOM
                                        // getAttribute returns.
                                        tempCover.btn_on = coverElement.getAttribute("btn_on");
                                        tempCover.btn_off = coverElement.getAttribute("btn_off");

                                        // Each size_info child becomes one size entry of this
                                        // cover, in document order.
                                        NodeList sizeListsNode = coverListsNode.item(k).getChildNodes();
                                        for(int m = 0;m<sizeListsNode.getLength();m++){
                                            if(sizeListsNode.item(m).getNodeType() == Document.ELEMENT_NODE
                                                    && sizeListsNode.item(m).getNodeName().equals("size_info")){
                                                LeatherCover.Size_Info tempSize = new LeatherCover.Size_Info();
                                                Element sizeElement = (Element) sizeListsNode.item(m);
                                                tempSize.size = sizeElement.getAttribute("size");
                                                tempSize.type = sizeElement.getAttribute("type");
                                                tempSize.thumb = sizeElement.getAttribute("thumb");
                                                tempSize.xml = sizeElement.getAttribute("xml");
                                                tempSize.xml_thumb = sizeElement.getAttribute("xml_thumb");
                                                tempCover.size_infos.add(tempSize);
                                            }
                                        }
                                        // Covers are appended even if they have no size_info
                                        // children.
                                        mLeatherCoverInfo.cover_infos.add(tempCover);
                                    }
                                }
                            }

                            if(productListsNode.item(j).getNodeType() == Document.ELEMENT_NODE
                                    && productListsNode.item(j).getNodeName().equals("product")){
                                // Child elements are matched by name, so if one appears twice the
                                // later value overwrites the earlier one; unknown children are
                                // skipped.
                                DesignInfo tempDesignInfo = new DesignInfo();
                                ArrayList<DesignInfo.ConfigItemInfo> tempConfigItems = new ArrayList<DesignInfo.ConfigItemInfo>();
                                tempConfigItems.clear();

                                NodeList productInfoNode = productListsNode.item(j).getChildNodes();
                                for(int k = 0;k<productInfoNode.getLength();k++){
                                    if(productInfoNode.item(k).getNodeType() == Document.ELEMENT_NODE
                                            && productInfoNode.item(k).getNodeName().equals("book_type")){
                                        tempDesignInfo.book_type = productInfoNode.item(k).getTextContent();
                                    }else if(productInfoNode.item(k).getNodeType() == Document.ELEMENT_NODE
                                            && productInfoNode.item(k).getNodeName().equals("book_form")){
                                        tempDesignInfo.book_form = productInfoNode.item(k).getTextContent();
                                    }else if(productInfoNode.item(k).getNodeType() == Document.ELEMENT_NODE
                                            && productInfoNode.item(k).getNodeName().equals("book_size")){
                                        tempDesignInfo.book_size = productInfoNode.item(k).getTextContent();
                                    }else if(productInfoNode.item(k).getNodeType() == Document.ELEMENT_NODE
                                            && productInfoNode.item(k).getNodeName().equals("version")){
                                        // As with the other integer fields, any whitespace around
                                        // the number makes parseInt throw and ends the parse.
                                        tempDesignInfo.version = Integer.parseInt(productInfoNode.item(k).getTextContent());
                                    }else if(productInfoNode.item(k).getNodeType() == Document.ELEMENT_NODE
                                            && productInfoNode.item(k).getNodeName().equals("size")){
                                        // Float.parseFloat trims whitespace, so "1.5 " is read as
                                        // 1.5.
                                        tempDesignInfo.size = Float.parseFloat(productInfoNode.item(k).getTextContent());
                                    }else if(productInfoNode.item(k).getNodeType() == Document.ELEMENT_NODE
                                            && productInfoNode.item(k).getNodeName().equals("name")){
                                        tempDesignInfo.name = productInfoNode.item(k).getTextContent();
                                    }else if(productInfoNode.item(k).getNodeType() == Document.ELEMENT_NODE
                                            && productInfoNode.item(k).getNodeName().equals("book_content")){
                                        tempDesignInfo.book_content = productInfoNode.item(k).getTextContent();
                                    }else if(productInfoNode.item(k).getNodeType() == Document.ELEMENT_NODE
                                            && productInfoNode.item(k).getNodeName().equals("category_code")){
                                        tempDesignInfo.category_code = productInfoNode.item(k).getTextContent();
                                    }else if(productInfoNode.item(k).getNodeType() == Document.ELEMENT_NODE
                                            && productInfoNode.item(k).getNodeName().equals("need_img")){
                                        tempDesignInfo.need_img = productInfoNode.item(k).getTextContent();
                                    }else if(productInfoNode.item(k).getNodeType() == Document.ELEMENT_NODE
                                            && productInfoNode.item(k).getNodeName().equals("delegate_img")){
                                        // Unlike its siblings, delegate_img is read from the
                                        // element's img attribute rather than its text.
                                        tempDesignInfo.delegate_img = ((Element)productInfoNode.item(k)).getAttribute("img");
                                    }else if(productInfoNode.item(k).getNodeType() == Document.ELEMENT_NODE
                                            && productInfoNode.item(k).getNodeName().equals("item")){
                                        DesignInfo.ConfigItemInfo tempDesignItemInfo = new DesignInfo.ConfigItemInfo();
                                        Element tempDesignItemElement = (Element)productInfoNode.item(k);
                                        tempDesignItemInfo.type = tempDesignItemElement.getAttribute("type");
                                        tempDesignItemInfo.size = tempDesignItemElement.getAttribute("size");
                                        // Every item is stored in items, but only those whose type
                                        // is "cover" add their size to design_select, joined with
                                        // "_" in document order. Example: cover items with sizes
                                        // "8x8" then "10x10" give "8x8", then "8x8_10x10"; an item
                                        // of another type between them changes nothing.
                                        if(tempDesignItemInfo.type.equals("cover")){
                                            if(tempDesignInfo.design_select.equals(""))
                                                tempDesignInfo.design_select = tempDesignItemInfo.size;
                                            else
                                                tempDesignInfo.design_select = tempDesignInfo.design_select+"_"+tempDesignItemInfo.size;
                                        }

                                        tempDesignItemInfo.sort = tempDesignItemElement.getAttribute("sort");
                                        tempDesignItemInfo.background_xml = tempDesignItemElement.getAttribute("background_xml");
                                        tempDesignItemInfo.layout_xml = tempDesignItemElement.getAttribute("layout_xml");
                                        tempDesignItemInfo.deco_xml = tempDesignItemElement.getAttribute("deco_xml");
                                        tempDesignItemInfo.thumb = tempDesignItemElement.getAttribute("thumb");
                                        tempConfigItems.add(tempDesignItemInfo);
                                    }
                                }
                                // The items list is attached before filtering, so a product that
                                // passes the filter always carries all its items.
                                tempDesignInfo.items = tempConfigItems;
                                // The match is a substring test, not equality. Example: if
                                // getDicaBookSize returned "8x8", a book_size of "8x8" or
                                // "8x8_hard" would be kept and "10x10" dropped.
                                if(tempDesignInfo.book_size .contains(GlobalFunction.getDicaBookSize(m_nProduct))){
                                    mAllServerDesignInfos.add(tempDesignInfo);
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
        } finally {
            if(is != null)
                try {
                    is.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
        }

        //----------------------------------------------------
        // category config file
        //----------------------------------------------------
        try{
            is = Utils.OpenHttpConnection(categoryxmlPath);
            // A null stream ends the method; the finally block still runs and skips the close
            // because the stream is null.
            if(is == null)
                return;

            DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
            DocumentBuilder db = dbf.newDocumentBuilder();
            mDocumentXML = db.parse(is);
            rootElement = mDocumentXML.getDocumentElement();

            // The category file uses the same layout pattern: root, then category_list, then
            // category elements, each read field by field.
            NodeList rootNodes = rootElement.getChildNodes();
            for(int i = 0;i<rootNodes.getLength();i++){
                if(rootNodes.item(i).getNodeType() != Document.ELEMENT_NODE)
                    continue;
                if(rootNodes.item(i).getNodeName().equals("category_list")){
                    NodeList categoryListsNode = rootNodes.item(i).getChildNodes();
                    // Non-element children and elements other than category are ignored.
                    for(int j = 0;j < categoryListsNode.getLength();j++){
                        if(categoryListsNode.item(j).getNodeType() == Document.ELEMENT_NODE
                                && categoryListsNode.item(j).getNodeName().equals("category")){
                            DesignCategoryInfo tempInfo = new DesignCategoryInfo();
                            NodeList categoryNode = categoryListsNode.item(j).getChildNodes();
                            for(int k = 0;k < categoryNode.getLength();k++){
                                // Each recognised child overwrites its field, so a repeated tag
                                // keeps its last value.
                                Node node = categoryNode.item(k);
                                if(node.getNodeType() == Document.ELEMENT_NODE && node.getNodeName().equals("code")) {
                                    tempInfo.code = node.getTextContent();
                                    // Logs every parsed code at error level under the tag "Parse
                                    // ThemeCategory".
                                    Log.e("Parse ThemeCategory", "code = "+tempInfo.code);
                                }
                                else if(node.getNodeType() == Document.ELEMENT_NODE && node.getNodeName().equals("name")) {
                                    tempInfo.name = node.getTextContent();
                                }
                                else if(node.getNodeType() == Document.ELEMENT_NODE && node.getNodeName().equals("sort")) {
                                    // A sort value that is not a plain integer throws
                                    // NumberFormatException and stops the parse, so this category
                                    // and every later one are never added.
                                    tempInfo.sort = Integer.parseInt(node.getTextContent());
                                }
                                else if(node.getNodeType() == Document.ELEMENT_NODE && node.getNodeName().equals("btn_on")) {
                                    tempInfo.btn_on = node.getTextContent();
                                }
                                else if(node.getNodeType() == Document.ELEMENT_NODE && node.getNodeName().equals("btn_out")) {
                                    // The outgoing button image is read from a btn_out element,
                                    // not btn_off as in the leather cover data.
                                    tempInfo.btn_out = node.getTextContent();
                                }
                            }
                            // The category is added even when some of its fields were absent,
                            // leaving those at DesignCategoryInfo's own defaults.
                            mDesignCategoryInfos.add(tempInfo);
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
        } finally {
            // The stream from the category download is closed here whether parsing finished or
            // threw a caught exception.
            if(is != null)
                try {
                    is.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
        }
    }
}
