/*
 * Downloads two XML documents from the app's server and turns them into plain data held in public
 * fields that other calendar code reads. The constructor builds both URLs from Utils.getServer and
 * then calls initDocument, so the fetching and parsing finish before the constructor returns. The
 * first document, config.asp, supplies the start setting, the calendar list, an update version,
 * book configurations and product designs. The second, category.asp, supplies design categories.
 * Errors are printed and swallowed, and any field the failed step did not reach keeps the value it
 * already held.
 */
package fenralix.app.newcalendar.newcalendar_s8;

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

import fenralix.app.newcalendar.CalendarStartSettingInfo;
import fenralix.app.newcalendar.DesignCategoryInfo;
import fenralix.app.newcalendar.DesignInfo;
import fenralix.app.newcalendar.calendar;
import fenralix.app.utils.Utils;

public class CalendarS8_DesignServerXML {
    /**
     * URL of the main configuration document, fixed in the constructor and read only by the first
     * half of initDocument.
     */
    private String xmlPath;

    /**
     * Filled from product elements and never cleared in this class, so each call to initDocument
     * appends to whatever it already holds.
     */
    public ArrayList<DesignInfo> mAllServerDesignInfos =  new  ArrayList<DesignInfo>();
    public ArrayList<DesignCategoryInfo> mDesignCategoryInfos =  new  ArrayList<DesignCategoryInfo>();
    /**
     * Rebuilt from the book elements of a book_config section; it is cleared when that section is
     * reached, so the last such section wins.
     */
    public ArrayList<BookConfig> mAryBookConfig =  new  ArrayList<BookConfig>();
    public CalendarStartSettingInfo mCalendarStartSettingInfo = new CalendarStartSettingInfo();
    /**
     * Stays 0 until an update_version element with parseable text is read.
     */
    public int mVersion = 0;

    /**
     * Shared by both parses. After initDocument it refers to the category document if that parse
     * succeeded, otherwise to the config document, or it is null if neither parsed.
     */
    Document mDocumentXML;
    Element rootElement;
    private String categoryxmlPath;

    public CalendarS8_DesignServerXML(Context context) {
        // Both URLs share the server base from Utils.getServer; initDocument is called last
        // because it reads both paths.
        xmlPath = Utils.getServer(context) + "download/calendar_s9/config.asp";
        categoryxmlPath  = Utils.getServer(context) + "download/calendar_s9/category.asp";
        initDocument();
    }

    public void initDocument() {
        InputStream stream = null;
        try {
            // A null stream skips all parsing of this document. Its catch blocks only print, so a
            // failed config fetch still lets the category fetch below run.
            stream = Utils.OpenHttpConnection(xmlPath);
            if (stream != null) {
                DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
                DocumentBuilder builder = factory.newDocumentBuilder();
                mDocumentXML = builder.parse(stream);
                rootElement = mDocumentXML.getDocumentElement();

                // Only direct children of the root are examined. Each branch matches one element
                // name, so text, comments and unknown tags fall through, and the order of the
                // sections does not matter.
                NodeList childeNodes = rootElement.getChildNodes();

                for (int i = 0; i < childeNodes.getLength(); i++) {
                    if (childeNodes.item(i).getNodeType() == Node.ELEMENT_NODE && childeNodes.item(i).getNodeName().equals("start_calendar")) {
                        mCalendarStartSettingInfo.start_calendar = childeNodes.item(i).getTextContent();
                    } else if (childeNodes.item(i).getNodeType() == Node.ELEMENT_NODE && childeNodes.item(i).getNodeName().equals("update_version")) {
                        try {
                            // The text is parsed without trimming. Bare digits such as 7 set
                            // mVersion to 7; any other text throws, is printed, and leaves
                            // mVersion unchanged.
                            mVersion = Integer.parseInt(childeNodes.item(i).getTextContent());
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    } else if (childeNodes.item(i).getNodeType() == Node.ELEMENT_NODE && childeNodes.item(i).getNodeName().equals("calendar_list")) {
                        NodeList fenralix_calendar_list = childeNodes.item(i).getChildNodes();

                        // Clearing here means a later calendar_list section, or a later call,
                        // replaces earlier entries instead of adding to them.
                        mCalendarStartSettingInfo.calendarList.clear();

                        for (int a = 0; a < fenralix_calendar_list.getLength(); a++) {
                            if (fenralix_calendar_list.item(a).getNodeType() == Node.ELEMENT_NODE && fenralix_calendar_list.item(a).getNodeName().equals("calendar")) {

                                NodeList calnedar = fenralix_calendar_list.item(a).getChildNodes();
                                // A calendar element is added even if it lacks start_year_month or
                                // cover_year; those fields then keep whatever calendar's
                                // constructor gives them.
                                calendar cal = new calendar();

                                for (int b = 0; b <calnedar.getLength(); b++) {
                                    Node node = calnedar.item(b);
                                    if (node.getNodeType() == Node.ELEMENT_NODE && node.getNodeName().equals("start_year_month")) {
                                        cal.start_year_month = node.getTextContent();
                                    } else if (node.getNodeType() == Node.ELEMENT_NODE && node.getNodeName().equals("cover_year")) {
                                        cal.cover_year = node.getTextContent();
                                    }
                                }
                                mCalendarStartSettingInfo.calendarList.add(cal);
                            }
                        }
                    } else if (childeNodes.item(i).getNodeType() == Node.ELEMENT_NODE && childeNodes.item(i).getNodeName().equals("book_config")) { // Book Config 정보가 있는 부분이면.

                        NodeList fenralix_book_config = childeNodes.item(i).getChildNodes();

                        // Same replace-rather-than-append rule as calendarList above.
                        mAryBookConfig.clear();

                        for (int book_index = 0; book_index < fenralix_book_config.getLength(); book_index++) {
                            if (fenralix_book_config.item(book_index).getNodeType() == Node.ELEMENT_NODE && fenralix_book_config.item(book_index).getNodeName().equals("book")) {
                                Element book = (Element) fenralix_book_config.item(book_index);

                                // Every value is copied as a raw attribute string. Prices and the
                                // min, max and inc values are not converted to numbers here.
                                BookConfig mBookConfig = new BookConfig();
                                mBookConfig.size = book.getAttribute("size");
                                mBookConfig.name = book.getAttribute("name");
                                mBookConfig.cover = book.getAttribute("cover");

                                mBookConfig.selling_price = book.getAttribute("selling_price");
                                mBookConfig.discount_price = book.getAttribute("discount_price");
                                mBookConfig.page_price = book.getAttribute("page_price");

                                mBookConfig.min = book.getAttribute("min");
                                mBookConfig.max = book.getAttribute("max");
                                mBookConfig.inc = book.getAttribute("inc");
                                mBookConfig.display = book.getAttribute("display");
                                mBookConfig.page_formation = book.getAttribute("page_formation");
                                mBookConfig.type = book.getAttribute("type");
                                mBookConfig.barcode = book.getAttribute("barcode");

                                mAryBookConfig.add(mBookConfig);
                            }
                        }
                    } else if (childeNodes.item(i).getNodeType() == Node.ELEMENT_NODE && childeNodes.item(i).getNodeName().equals("fenralix_product_list")) {
                        NodeList fenralix_product_list = childeNodes.item(i).getChildNodes();

                        for (int a = 0; a < fenralix_product_list.getLength(); a++) {
                            // A DesignInfo and an item list are created for every child, including
                            // whitespace text nodes, but only those built from product elements
                            // reach mAllServerDesignInfos.
                            DesignInfo mDesignInfo = new DesignInfo();

                            ArrayList<DesignInfo.ConfigItemInfo> itemList = new ArrayList<DesignInfo.ConfigItemInfo>();
                            itemList.clear();

                            if (fenralix_product_list.item(a).getNodeType() == Node.ELEMENT_NODE && fenralix_product_list.item(a).getNodeName().equals("product")) {
                                NodeList product = fenralix_product_list.item(a).getChildNodes();
                                for (int b = 0; b < product.getLength(); b++) {
                                    if (product.item(b).getNodeType() == Node.ELEMENT_NODE && product.item(b).getNodeName().equals("book_type")) {
                                        mDesignInfo.book_type = product.item(b).getTextContent();
                                    } else if (product.item(b).getNodeType() == Node.ELEMENT_NODE && product.item(b).getNodeName().equals("version")) {
                                        try {
                                            // The version text is trimmed before parsing, so
                                            // padded text such as " 3 " gives 3. Unparseable text
                                            // leaves the DesignInfo default in place.
                                            mDesignInfo.version = Integer.parseInt(product.item(b).getTextContent().trim());
                                        } catch (NumberFormatException e) {
                                            e.printStackTrace();
                                        }
                                    } else if (product.item(b).getNodeType() == Node.ELEMENT_NODE && product.item(b).getNodeName().equals("size")) {
                                        try {
                                            // Float.parseFloat ignores surrounding whitespace
                                            // itself, so "7.5" and " 7.5 " both give 7.5. Other
                                            // text is printed and leaves size unchanged.
                                            mDesignInfo.size = Float.parseFloat(product.item(b).getTextContent());
                                        } catch (NumberFormatException e) {
                                            e.printStackTrace();
                                        }
                                    } else if (product.item(b).getNodeType() == Node.ELEMENT_NODE && product.item(b).getNodeName().equals("name")) {
                                        mDesignInfo.name = product.item(b).getTextContent();
                                    } else if (product.item(b).getNodeType() == Node.ELEMENT_NODE && product.item(b).getNodeName().equals("book_content")) {
                                        mDesignInfo.book_content = product.item(b).getTextContent();
                                    } else if (product.item(b).getNodeType() == Node.ELEMENT_NODE && product.item(b).getNodeName().equals("book_size")) {
                                        mDesignInfo.book_size = product.item(b).getTextContent();
                                    } else if (product.item(b).getNodeType() == Node.ELEMENT_NODE && product.item(b).getNodeName().equals("category_code")) {
                                        mDesignInfo.category_code = product.item(b).getTextContent();
                                    } else if (product.item(b).getNodeType() == Node.ELEMENT_NODE && product.item(b).getNodeName().equals("need_img")) {
                                        mDesignInfo.need_img = product.item(b).getTextContent();
                                    } else if (product.item(b).getNodeType() == Node.ELEMENT_NODE && product.item(b).getNodeName().equals("delegate_img")) {
                                        // Each img child becomes one DelegateImgInfo carrying its
                                        // book_size and url attributes. Several img elements per
                                        // product are kept in document order.
                                        NodeList delegate_img = product.item(b).getChildNodes();
                                        for (int c = 0; c < delegate_img.getLength(); c++) {
                                            if (delegate_img.item(c).getNodeType() == Node.ELEMENT_NODE && delegate_img.item(c).getNodeName().equals("img")) {
                                                Element img_value = (Element) delegate_img.item(c);
                                                DesignInfo.DelegateImgInfo mDelegateImgInfo = new DesignInfo.DelegateImgInfo();
                                                mDelegateImgInfo.book_size = img_value.getAttribute("book_size");
                                                mDelegateImgInfo.url = img_value.getAttribute("url");

                                                mDesignInfo.imgs.add(mDelegateImgInfo);
                                            }
                                        }
                                    } else if (product.item(b).getNodeType() == Node.ELEMENT_NODE && product.item(b).getNodeName().equals("item")) {
                                        DesignInfo.ConfigItemInfo mConfigItemInfo = new DesignInfo.ConfigItemInfo();

                                        // Despite its name, this variable holds the whole item
                                        // element; all six fields are read from its attributes.
                                        Element book_size = (Element) product.item(b);
                                        mConfigItemInfo.type = book_size.getAttribute("type");
                                        mConfigItemInfo.caltype = book_size.getAttribute("caltype");

                                        mConfigItemInfo.background_xml = book_size.getAttribute("background_xml");
                                        mConfigItemInfo.layout_xml = book_size.getAttribute("layout_xml");
                                        mConfigItemInfo.grid_xml = book_size.getAttribute("grid_xml");

                                        mConfigItemInfo.thumb = book_size.getAttribute("thumb"); // 썸네일 정보

                                        itemList.add(mConfigItemInfo);
                                    }
                                }
                                // The item list is attached only after every child of the product
                                // has been read, so the items keep their document order.
                                mDesignInfo.items = itemList;
                                // Products are appended without clearing, so two
                                // fenralix_product_list sections, or two calls, add to one
                                // combined list.
                                mAllServerDesignInfos.add(mDesignInfo);
                            }
                        }
                    }
                }
            }
        } catch (IOException e) {
            // These checked exceptions can only come from opening the connection, creating the
            // parser or parsing, all of which happen before the loop. A failure here therefore
            // leaves every field from this document untouched.
            e.printStackTrace();
        } catch (ParserConfigurationException e) {
            e.printStackTrace();
        } catch (SAXException e) {
            e.printStackTrace();
        } finally {
            // close stream.
            if (stream != null) {
                try {
                    // Closing in finally releases the connection's stream whether parsing
                    // succeeded or not, before the same variable is reused below.
                    stream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        try {
            // The stream variable is reused here; the finally block above has already closed the
            // previous stream.
            stream = Utils.OpenHttpConnection(categoryxmlPath);
            if (stream != null) {
                DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
                DocumentBuilder builder = factory.newDocumentBuilder();
                // This overwrites the config document and its root, so after this point both
                // fields describe category.asp.
                mDocumentXML = builder.parse(stream);
                rootElement = mDocumentXML.getDocumentElement();

                NodeList childeNodes = rootElement.getChildNodes();

                for (int i = 0; i < childeNodes.getLength(); i++) {

                    // Only category_list sections are read from this document; any other root
                    // child is ignored.
                    if (childeNodes.item(i).getNodeType() == Node.ELEMENT_NODE && childeNodes.item(i).getNodeName().equals("category_list")) {
                        NodeList category_list = childeNodes.item(i).getChildNodes();

                        for (int j = 0; j < category_list.getLength(); j++) {
                            if (category_list.item(j).getNodeType() == Node.ELEMENT_NODE && category_list.item(j).getNodeName().equals("category")) {

                                DesignCategoryInfo mDesignCategoryInfo = new DesignCategoryInfo();

                                NodeList category = category_list.item(j).getChildNodes();
                                for (int k = 0; k < category.getLength(); k++) {

                                    Node node = category.item(k);

                                    if (node.getNodeType() == Node.ELEMENT_NODE && node.getNodeName().equals("code")) {
                                        mDesignCategoryInfo.code = node.getTextContent();
                                        // Every category code is written to the log at error level
                                        // under a fixed tag, one entry per category parsed.
                                        Log.e("Parse ThemeCategory", "code = " + mDesignCategoryInfo.code);
                                    } else if (node.getNodeType() == Node.ELEMENT_NODE && node.getNodeName().equals("name")) {
                                        mDesignCategoryInfo.name = node.getTextContent();
                                    } else if (node.getNodeType() == Node.ELEMENT_NODE && node.getNodeName().equals("sort")) {
                                        try {
                                            // Like product versions, sort is trimmed before
                                            // parsing; text that is not an integer is printed and
                                            // leaves the default sort.
                                            mDesignCategoryInfo.sort = Integer.parseInt(node.getTextContent().trim());
                                        } catch (NumberFormatException e) {
                                            e.printStackTrace();
                                        }
                                    } else if (node.getNodeType() == Node.ELEMENT_NODE && node.getNodeName().equals("btn_on")) {
                                        mDesignCategoryInfo.btn_on = node.getTextContent();
                                    } else if (node.getNodeType() == Node.ELEMENT_NODE && node.getNodeName().equals("btn_out")) {
                                        mDesignCategoryInfo.btn_out = node.getTextContent();
                                    } else if (node.getNodeType() == Node.ELEMENT_NODE && node.getNodeName().equals("size")) {
                                        mDesignCategoryInfo.size = node.getTextContent();
                                    }
                                }
                                // A category is appended even if none of its children matched. The
                                // list is never cleared, so repeated calls accumulate duplicates.
                                mDesignCategoryInfos.add(mDesignCategoryInfo);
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
        } finally {
            // Mirrors the first close, so the category stream is released on both success and
            // failure.
            if (stream != null) {
                try {
                    stream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }
}
