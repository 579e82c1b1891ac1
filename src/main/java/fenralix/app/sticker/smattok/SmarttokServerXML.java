/*
 * Fetches the smarttok configuration XML from the server and turns it into design, page-set and
 * preview lists; separately, it reads a saved local copy for distinct size and price pairs. The
 * constructor fetches and parses at once, so it blocks and must run off the UI thread, after which
 * callers read the public lists. Parsing walks the root's children in document order, so each
 * product gets the update_version value seen before it. Errors are printed and swallowed, leaving
 * whatever the lists held by then, empty if nothing was read.
 */
package fenralix.app.sticker.smattok;

import android.content.Context;

import java.io.BufferedInputStream;
import java.io.FileInputStream;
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
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

import fenralix.app.data.PageSetInfo;
import fenralix.app.dicabook.DesignInfo;
import fenralix.app.utils.GlobalConst;
import fenralix.app.utils.Utils;

public class SmarttokServerXML {
    /**
     * Server URL of the config XML, set once by the constructor.
     */
    private String xmlPath;

    /**
     * Products in document order; entries are only appended, never cleared.
     */
    public ArrayList<DesignInfo> mDesignList = new ArrayList<>();
    /**
     * Page-set options from the latest fenralix_product_option block.
     */
    public ArrayList<PageSetInfo> mListPageSet = new ArrayList<>();
    /**
     * Preview entries from the latest fenralix_product_option block.
     */
    public ArrayList<SmarttokPreviewInfo> previewInfos = new ArrayList<>();

    public SmarttokServerXML(int nProduct, Context context) {
        // The URL depends only on the configured server, and parsing starts here in the
        // constructor.
        xmlPath = Utils.getServer(context) + "/download/smarttok_s1/config.asp";
        initDocument();
    }

    /**
     * XML 파일 로컬 경로
     */
    public static String getXmlLocalPath(String url) {
        // The path is the smarttok download directory, then the name taken from the URL, then
        // ".xml"; if the name is "config.asp", the result ends in "config.asp.xml".
        String xmlName = Utils.getFileNameFromUrl(url);
        return String.format("%s%s%s", GlobalConst.STICKER_SMARTTOK_DOWNLOAD_DIR, xmlName, ".xml");
    }

    public void initDocument() {
        Document doc = null;
        InputStream inputStream = null;
        try {
            // A null stream skips parsing entirely, leaving all three lists empty.
            inputStream = Utils.OpenHttpConnection(xmlPath);
            if (inputStream != null) {
                DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
                DocumentBuilder db = dbf.newDocumentBuilder();
                doc = db.parse(inputStream);

                Element docEle = doc.getDocumentElement();
                NodeList nl = docEle.getChildNodes();
                // Products read before any update_version element get version 0.
                int version = 0;
                for (int i = 0; i < nl.getLength(); i++) {
                    if (nl.item(i).getNodeType() == Node.ELEMENT_NODE) {
                        if (nl.item(i).getNodeName().equals("update_version")) {
                            // Non-numeric text throws NumberFormatException, which the catch below
                            // turns into an early stop of the whole parse.
                            version = Integer.parseInt(nl.item(i).getTextContent());
                        }
                    }

                    if (nl.item(i).getNodeType() == Node.ELEMENT_NODE) {
                        if (nl.item(i).getNodeName().equals("fenralix_product_option")) {
                            NodeList nodeList = nl.item(i).getChildNodes();

                            // Clearing means a later option block replaces the page sets of an
                            // earlier one instead of adding to them.
                            mListPageSet.clear();
                            for (int j = 0; j < nodeList.getLength(); j++) {
                                if (nodeList.item(j).getNodeType() == Node.ELEMENT_NODE) {
                                    if (nodeList.item(j).getNodeName().equals("option")) {
                                        PageSetInfo pset = new PageSetInfo();
                                        Element el = (Element)nodeList.item(j);
                                        pset.book_size = el.getAttribute("book_size");
                                        // product_count must be an integer; a missing attribute
                                        // gives an empty string, and parsing stops there.
                                        pset.product_count = Integer.parseInt(el.getAttribute("product_count"));
                                        mListPageSet.add(pset);
                                    }
                                }
                            }
                            // Previews are read in a second pass over the same children, so
                            // options and previews may be interleaved in the XML.
                            previewInfos.clear();
                            for (int j = 0; j < nodeList.getLength(); j++) {
                                if (nodeList.item(j).getNodeType() == Node.ELEMENT_NODE) {
                                    if (nodeList.item(j).getNodeName().equals("preview")) {
                                        SmarttokPreviewInfo aInfo = new SmarttokPreviewInfo();
                                        Element el = (Element)nodeList.item(j);
                                        // DOM getAttribute returns an empty string for a missing
                                        // attribute, so the constructor defaults such as x "0" or
                                        // width "42" are replaced by "".
                                        aInfo.masking_img = el.getAttribute("masking_img");
                                        aInfo.masking_output = el.getAttribute("masking_output");
                                        aInfo.background_img = el.getAttribute("background_img");
                                        aInfo.background_output = el.getAttribute("background_output");
                                        aInfo.x = el.getAttribute("x");
                                        aInfo.y = el.getAttribute("y");
                                        aInfo.width = el.getAttribute("width");
                                        aInfo.height = el.getAttribute("height");
                                        previewInfos.add(aInfo);
                                    }
                                }
                            }

                        } else if (nl.item(i).getNodeType() == Node.ELEMENT_NODE) {
                            // Unlike the option block, product lists are not cleared, so several
                            // product_list blocks add to the same mDesignList.
                            if (nl.item(i).getNodeName().equals("fenralix_product_list")) {
                                NodeList nodeList = nl.item(i).getChildNodes();

                                for (int j = 0; j < nodeList.getLength(); j++) {
                                    // New lists are made for every child node, so each product
                                    // gets its own items and imgs lists.
                                    ArrayList<DesignInfo.ConfigItemInfo> itemList = new ArrayList<>();
                                    itemList.clear();

                                    ArrayList<DesignInfo.DelegateImgInfo> imgList = new ArrayList<>();
                                    imgList.clear();

                                    if (nodeList.item(j).getNodeType() == Node.ELEMENT_NODE) {
                                        if (nodeList.item(j).getNodeName().equals("product")) {
                                            NodeList nodeList2 = nodeList.item(j).getChildNodes();
                                            DesignInfo designInfo = new DesignInfo();

                                            // The else-if chain acts as a switch on the child
                                            // element name: each known name fills one field, and
                                            // unknown names are ignored.
                                            for (int k = 0; k < nodeList2.getLength(); k++) {
                                                if (nodeList2.item(k).getNodeType() == Node.ELEMENT_NODE) {
                                                    if (nodeList2.item(k).getNodeName().equals("book_type")) {
                                                        designInfo.book_type = nodeList2.item(k).getTextContent();
                                                    } else if (nodeList2.item(k).getNodeType() == Node.ELEMENT_NODE) {
                                                        if (nodeList2.item(k).getNodeName().equals("book_size")) {
                                                            designInfo.book_size = nodeList2.item(k).getTextContent();
                                                        } else if (nodeList2.item(k).getNodeType() == Node.ELEMENT_NODE) {
                                                            if (nodeList2.item(k).getNodeName().equals("version")) {
                                                                // This per-product version is read but then replaced
                                                                // by the document-level version below.
                                                                designInfo.version = Integer.parseInt(nodeList2.item(k).getTextContent());
                                                            } else if (nodeList2.item(k).getNodeType() == Node.ELEMENT_NODE) {
                                                                if (nodeList2.item(k).getNodeName().equals("size")) {
                                                                    // A non-numeric size throws NumberFormatException
                                                                    // and ends parsing, keeping only the products added
                                                                    // before this one.
                                                                    designInfo.size = Float.parseFloat(nodeList2.item(k).getTextContent());
                                                                } else if (nodeList2.item(k).getNodeType() == Node.ELEMENT_NODE) {
                                                                    if (nodeList2.item(k).getNodeName().equals("name")) {
                                                                        designInfo.name = nodeList2.item(k).getTextContent();
                                                                    } else if (nodeList2.item(k).getNodeType() == Node.ELEMENT_NODE) {
                                                                        if (nodeList2.item(k).getNodeName().equals("book_content")) {
                                                                            designInfo.book_content = nodeList2.item(k).getTextContent();
                                                                        } else if (nodeList2.item(k).getNodeType() == Node.ELEMENT_NODE) {
                                                                            if (nodeList2.item(k).getNodeName().equals("origin_price")) {
                                                                                designInfo.m_strOriginPrice = nodeList2.item(k).getTextContent();
                                                                            } else if (nodeList2.item(k).getNodeType() == Node.ELEMENT_NODE) {
                                                                                if (nodeList2.item(k).getNodeName().equals("sale_price")) {
                                                                                    designInfo.m_strSalePrice = nodeList2.item(k).getTextContent();
                                                                                } else if (nodeList2.item(k).getNodeType() == Node.ELEMENT_NODE) {
                                                                                    if (nodeList2.item(k).getNodeName().equals("need_img")) {
                                                                                        designInfo.need_img = nodeList2.item(k).getTextContent();
                                                                                    } else if (nodeList2.item(k).getNodeType() == Node.ELEMENT_NODE) {
                                                                                        if (nodeList2.item(k).getNodeName().equals("code")) {
                                                                                            designInfo.category_code = nodeList2.item(k).getTextContent();
                                                                                        } else if (nodeList2.item(k).getNodeType() == Node.ELEMENT_NODE) {
                                                                                            if (nodeList2.item(k).getNodeName().equals("book_mm")) {
                                                                                                designInfo.book_mm = nodeList2.item(k).getTextContent();
                                                                                            } else if (nodeList2.item(k).getNodeType() == Node.ELEMENT_NODE) {
                                                                                                // Each item element adds one ConfigItemInfo; its xml
                                                                                                // attribute is stored as layout_xml, and the items
                                                                                                // keep document order.
                                                                                                if (nodeList2.item(k).getNodeName().equals("item")) {
                                                                                                    DesignInfo.ConfigItemInfo itemInfo = new DesignInfo.ConfigItemInfo();
                                                                                                    Element el = (Element)nodeList2.item(k);
                                                                                                    itemInfo.type = el.getAttribute("type");
                                                                                                    itemInfo.layout_xml = el.getAttribute("xml");
                                                                                                    itemInfo.thumb = el.getAttribute("thumb");
                                                                                                    itemList.add(itemInfo);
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
                                                        }
                                                    }
                                                }
                                            }
                                            designInfo.items = itemList;
                                            // imgs stays empty, because nothing in this parse
                                            // fills imgList.
                                            designInfo.imgs = imgList;
                                            // The value is whatever update_version was read before
                                            // this product. If update_version comes after
                                            // fenralix_product_list, every product gets 0.
                                            designInfo.version = version;
                                            mDesignList.add(designInfo);
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
            }
            if (inputStream != null) {
                inputStream.close();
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
            if (inputStream != null) {
                try {
                    inputStream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Works in two modes. With bDownload true, it saves the server config to local storage and
     * returns an empty list. With bDownload false, it parses that saved file and returns distinct
     * "book_size_sale_price" strings.
     */
    public static ArrayList<String> getProductPrice(Context context, boolean bDownload) {
        ArrayList<String> productPrices = new ArrayList<>();
        String url = String.format("%s/download/smarttok_s1/config.asp", Utils.getServer(context));
        String path = GlobalConst.STICKER_SMARTTOK_DOWNLOAD_DIR + "config.asp";

        if (bDownload) {
            // Only the download happens in this branch; a later call with bDownload false reads
            // the saved file.
            Utils.downloadFile(url, path);
        } else {
            FileInputStream inpurtStream = null;
            try {
                // If no download has saved the file yet, opening it throws FileNotFoundException,
                // an IOException, and the method returns an empty list.
                inpurtStream = new FileInputStream(path);
                Document doc;
                DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
                DocumentBuilder db = dbf.newDocumentBuilder();
                doc = db.parse(new InputSource(new BufferedInputStream(inpurtStream)));
                Element docEle = doc.getDocumentElement();
                NodeList nl = docEle.getChildNodes();

                for (int i = 0; i < nl.getLength(); i++) {
                    if (nl.item(i).getNodeType() == Node.ELEMENT_NODE) {
                        if (nl.item(i).getNodeName().equals("fenralix_product_list")) {
                            NodeList nodeList = nl.item(i).getChildNodes(); // list of product nodes

                            for (int j = 0; j < nodeList.getLength(); j++) {
                                // The tag is reset for each child of the product list, so sizes
                                // never carry over between products.
                                String tag = "";
                                if (nodeList.item(j).getNodeType() == Node.ELEMENT_NODE) {
                                    if (nodeList.item(j).getNodeName().equals("product")) {
                                        NodeList nodeProduct = nodeList.item(j).getChildNodes();

                                        for (int k = 0; k < nodeProduct.getLength(); k++) {
                                            Node node = nodeProduct.item(k);
                                            if (node.getNodeType() == Node.ELEMENT_NODE) {
                                                if (node.getNodeName().equals("book_size")) {
                                                    // book_size must come before sale_price inside a
                                                    // product; if it comes after, it is never added, and
                                                    // a price-first product yields "_" plus the price.
                                                    tag = node.getTextContent();
                                                } else if (node.getNodeType() == Node.ELEMENT_NODE) {
                                                    if (node.getNodeName().equals("sale_price")) {
                                                        // For example, book_size "S" followed by sale_price
                                                        // "5000" gives "S_5000".
                                                        tag += "_" + node.getTextContent();

                                                        // Identical size and price pairs from different
                                                        // products are kept once, in first-seen order.
                                                        if (!productPrices.contains(tag)) {
                                                            productPrices.add(tag);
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
                }
            } catch (IOException e) {
                e.printStackTrace();
            } catch (ParserConfigurationException e) {
                e.printStackTrace();
            } catch (SAXException e) {
                e.printStackTrace();
            } finally {
                if (inpurtStream != null) {
                    try {
                        inpurtStream.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
        }

        return productPrices;
    }
}
