/*
 * Downloads the tin case configuration from the server and parses it into the lists that the tin
 * case screens pass around. The constructor builds the config and category URLs from the server
 * base and parses at once, so all lists are filled before it returns. initDocument reads option
 * elements into mListPageSet and product elements into mDesignList, then, only for product codes
 * 9, 10 and 11, reads category elements into mDesignCategoryInfos. Any I/O, parser or number error
 * is printed and swallowed, which leaves the lists holding whatever was parsed before the failure.
 */
package fenralix.app.sticker.tincase;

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

import fenralix.app.data.StickerTincaseOptionInfo;
import fenralix.app.dicabook.DesignCategoryInfo;
import fenralix.app.dicabook.DesignInfo;
import fenralix.app.utils.GlobalConst;
import fenralix.app.utils.Utils;

public class StickerTincaseServerXML {
    /**
     * Both URLs are set by the constructor and read by initDocument.
     */
    private String xmlPath = "";
    private String categoryPath = "";

    //해당 xml정보
    public ArrayList<DesignInfo> mDesignList = new ArrayList<>();
    public ArrayList<DesignCategoryInfo> mDesignCategoryInfos = new ArrayList<>();
    /**
     * Option rows that the option screen matches by book_size; the list is cleared at the start of
     * each fenralix_product_option section.
     */
    public ArrayList<StickerTincaseOptionInfo> mListPageSet = new ArrayList<>();

    /**
     * Product code given to the constructor; it decides whether categories are loaded.
     */
    private int m_nProduct;


    /**
     * Joins the tin case download directory, the file name that Utils derives from the URL, and
     * ".xml".
     */
    public static String getXmlLocalPath(String strXmlUrl) {
        String fileName = Utils.getFileNameFromUrl(strXmlUrl);
        return String.format("%s%s%s", GlobalConst.STICKER_TINCASE_DOWNLOAD_DIR, fileName, ".xml");
    }

    public StickerTincaseServerXML(int product, Context context) {
        m_nProduct = product;
        categoryPath = Utils.getServer(context) + "/download/tincase_s1/category.asp";
        xmlPath = Utils.getServer(context) + "/download/tincase_s1/config_s1.asp";
        initDocument();
    }

    public void initDocument() {
        try {
            // A null stream skips the config parse but still goes on to the category download.
            InputStream inputStream = Utils.OpenHttpConnection(xmlPath);
            try {
            if (inputStream != null) {
                DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
                DocumentBuilder builder = factory.newDocumentBuilder();
                Document doc = builder.parse(inputStream);
                Element element = doc.getDocumentElement();
                NodeList nl = element.getChildNodes();
                // Only direct element children of the root are read; the ELEMENT_NODE checks skip
                // the text and comment nodes between them.
                for (int i = 0; i < nl.getLength(); i++) {
                    if (nl.item(i).getNodeType() == Node.ELEMENT_NODE && nl.item(i).getNodeName().equals("fenralix_product_option")) {

                        NodeList subNl = nl.item(i).getChildNodes();
                        mListPageSet.clear();
                        for (int j = 0; j < subNl.getLength(); j++) {
                            if (subNl.item(j).getNodeType() == Node.ELEMENT_NODE && subNl.item(j).getNodeName().equals("option")) {
                                StickerTincaseOptionInfo item = new StickerTincaseOptionInfo();
                                Element ele = (Element) subNl.item(j);
                                item.book_size = ele.getAttribute("book_size");
                                // product_count must be an integer; a bad value throws
                                // NumberFormatException, which is caught below and ends the whole
                                // parse, categories included.
                                item.product_count = Integer.parseInt(ele.getAttribute("product_count"));
                                item.tin_color_name = ele.getAttribute("tin_color_name");
                                item.tin_color = ele.getAttribute("tin_color");
                                item.crop_w = ele.getAttribute("crop_w");
                                item.crop_h = ele.getAttribute("crop_h");
                                item.crop_x = ele.getAttribute("crop_x");
                                item.crop_y = ele.getAttribute("crop_y");
                                item.tin_mask_img = ele.getAttribute("tin_mask_img");
                                item.tin_case_img = ele.getAttribute("tin_case_img");
                                item.tin_case_thumb_img = ele.getAttribute("tin_case_thumb_img");
                                mListPageSet.add(item);
                            }
                        }
                    } else if (nl.item(i).getNodeType() == Node.ELEMENT_NODE && nl.item(i).getNodeName().equals("fenralix_product_list")) {
                        // Unlike mListPageSet, mDesignList is not cleared here, so each call of
                        // initDocument appends to it.
                        NodeList subNl = nl.item(i).getChildNodes();
                        for (int j = 0; j < subNl.getLength(); j++) {
                            // Fresh lists are made for every child node, so each product owns its
                            // own items list; imgs stays empty because nothing is added to
                            // mDelegateImgs.
                            ArrayList<DesignInfo.ConfigItemInfo> coverItems = new ArrayList<>();
                            ArrayList<DesignInfo.DelegateImgInfo> mDelegateImgs = new ArrayList<>();
                            coverItems.clear();
                            mDelegateImgs.clear();
                            if (subNl.item(j).getNodeType() == Node.ELEMENT_NODE && subNl.item(j).getNodeName().equals("product")) {
                                NodeList subNl1 = subNl.item(j).getChildNodes();
                                DesignInfo item = new DesignInfo();

                                // Child elements are matched by name in any order and unknown
                                // names are ignored; a repeated name keeps its last value, except
                                // item, which appends one more ConfigItemInfo.
                                for (int k = 0; k < subNl1.getLength(); k++) {
                                    if (subNl1.item(k).getNodeType() == Node.ELEMENT_NODE && subNl1.item(k).getNodeName().equals("book_type")) {
                                        item.book_type = subNl1.item(k).getTextContent();
                                    } else if (subNl1.item(k).getNodeType() == Node.ELEMENT_NODE && subNl1.item(k).getNodeName().equals("book_size")) {
                                        item.book_size = subNl1.item(k).getTextContent();

                                    } else if (subNl1.item(k).getNodeType() == Node.ELEMENT_NODE && subNl1.item(k).getNodeName().equals("version")) {
                                        // version and size are parsed as numbers, so a malformed
                                        // value ends the parse the same way product_count does.
                                        item.version = Integer.parseInt(subNl1.item(k).getTextContent());
                                    } else if (subNl1.item(k).getNodeType() == Node.ELEMENT_NODE && subNl1.item(k).getNodeName().equals("size")) {
                                        item.size = Float.parseFloat(subNl1.item(k).getTextContent());
                                    } else if (subNl1.item(k).getNodeType() == Node.ELEMENT_NODE && subNl1.item(k).getNodeName().equals("name")) {
                                        item.name = subNl1.item(k).getTextContent();
                                    } else if (subNl1.item(k).getNodeType() == Node.ELEMENT_NODE && subNl1.item(k).getNodeName().equals("book_content")) {
                                        item.book_content = subNl1.item(k).getTextContent();
                                    } else if (subNl1.item(k).getNodeType() == Node.ELEMENT_NODE && subNl1.item(k).getNodeName().equals("origin_price")) {
                                        item.m_strOriginPrice = subNl1.item(k).getTextContent();
                                    } else if (subNl1.item(k).getNodeType() == Node.ELEMENT_NODE && subNl1.item(k).getNodeName().equals("sale_price")) {
                                        item.m_strSalePrice = subNl1.item(k).getTextContent();
                                    } else if (subNl1.item(k).getNodeType() == Node.ELEMENT_NODE && subNl1.item(k).getNodeName().equals("need_img")) {
                                        item.need_img = subNl1.item(k).getTextContent();
                                    } else if (subNl1.item(k).getNodeType() == Node.ELEMENT_NODE && subNl1.item(k).getNodeName().equals("code")) {
                                        // The code element fills category_code, which the option
                                        // screen matches against DesignCategoryInfo.code and
                                        // switches on for small, middle and large.
                                        item.category_code = subNl1.item(k).getTextContent();

                                    }
                                    else if (subNl1.item(k).getNodeType() == Node.ELEMENT_NODE && subNl1.item(k).getNodeName().equals("book_mm")) {
                                        item.book_mm = subNl1.item(k).getTextContent();
                                    }
                                    else if (subNl1.item(k).getNodeType() == Node.ELEMENT_NODE && subNl1.item(k).getNodeName().equals("item")) {
                                        DesignInfo.ConfigItemInfo coverItem = new DesignInfo.ConfigItemInfo();
                                        Element ele = (Element) subNl1.item(k);
                                        coverItem.type = ele.getAttribute("type");
                                        coverItem.layout_xml = ele.getAttribute("xml");
                                        coverItem.thumb = ele.getAttribute("thumb");
                                        coverItems.add(coverItem);
                                    }
                                }
                                item.items = coverItems;
                                item.imgs = mDelegateImgs;
                                mDesignList.add(item);
                            }
                        }
                    }
                }
            }
            } finally {
            // The config stream is closed even when parsing throws, before the exception reaches
            // the catches.
            if (inputStream != null) {
                inputStream.close();
            }
            }

            // categories are loaded only for the tin case products (9, 10, 11)
            if (m_nProduct == 9
                    || m_nProduct == 10
                    || m_nProduct == 11
            )
            {
                // Categories come from a second download from categoryPath.
                InputStream inputStream1 = Utils.OpenHttpConnection(categoryPath);
                if (inputStream1 != null) {
                    try {
                    DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
                    DocumentBuilder builder = factory.newDocumentBuilder();
                    Document doc = builder.parse(inputStream1);
                    Element element = doc.getDocumentElement();
                    NodeList nl = element.getChildNodes();
                    for (int i = 0; i < nl.getLength(); i++) {
                        if (nl.item(i).getNodeType() == Node.ELEMENT_NODE && nl.item(i).getNodeName().equals("category_list")) {
                            // Cleared at each category_list section, so if there are several, the
                            // last one's categories remain.
                            mDesignCategoryInfos.clear();
                            NodeList subNl = nl.item(i).getChildNodes();

                            for (int j = 0; j < subNl.getLength(); j++) {
                                if (subNl.item(j).getNodeType() == Node.ELEMENT_NODE && subNl.item(j).getNodeName().equals("category")) {
                                    NodeList subNl1 = subNl.item(j).getChildNodes();
                                    // A category without a name or code element keeps the default
                                    // that DesignCategoryInfo gives that field.
                                    DesignCategoryInfo item = new DesignCategoryInfo();
                                    for (int k = 0; k < subNl1.getLength(); k++) {
                                        if (subNl1.item(k).getNodeType() == Node.ELEMENT_NODE && subNl1.item(k).getNodeName().equals("name")) {
                                            item.name = subNl1.item(k).getTextContent();
                                        } else if (subNl1.item(k).getNodeType() == Node.ELEMENT_NODE && subNl1.item(k).getNodeName().equals("code")) {
                                            item.code = subNl1.item(k).getTextContent();
                                        }
                                    }
                                    mDesignCategoryInfos.add(item);
                                }
                            }
                        }
                    }
                    } finally {
                        // Closed in finally; the null check above means this runs only for an
                        // opened stream.
                        inputStream1.close();
                    }
                }
            }

        } catch (IOException e) {
            // Every listed failure is only printed, so callers can tell a failed load from an
            // empty one only by the list contents.
            e.printStackTrace();
        } catch (ParserConfigurationException e) {
            e.printStackTrace();
        } catch (SAXException e) {
            e.printStackTrace();
        } catch (NumberFormatException e) {
            e.printStackTrace();
        }
    }
}
