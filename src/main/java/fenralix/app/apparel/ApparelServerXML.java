/*
 * Fetches an apparel product configuration XML document and parses it into an ApparelInfo. Each
 * constructor builds a server URL from Utils.getServer plus optional type, size and color query
 * parameters, then calls initDocument. initDocument reads the document over HTTP and stores the
 * parsed result in the public apparelInfo field, but only when parsing reaches the end. The static
 * getApparelInfo works against a local file in two calls: with is_front true it downloads the
 * configuration to that file, and a later call with is_front false parses the saved copy. Both
 * parsers read the same layout: JSON option data, three cleaned option strings, and a flat list of
 * content items carrying type, xml and code attributes.
 */
package fenralix.app.apparel;

import android.content.Context;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

import fenralix.app.dicabook.DesignInfo;
import fenralix.app.utils.GlobalConst;
import fenralix.app.utils.GlobalFunction;
import fenralix.app.utils.Utils;

public class ApparelServerXML {

    /**
     * The full request URL, including any query string, that initDocument reads. Every constructor
     * sets it before calling initDocument.
     */
    private String xmlPath;
    /**
     * Stays null if initDocument never finishes. That happens when no stream is returned, when the
     * XML is rejected, or when the options JSON is missing a key, so callers must check for null
     * before use.
     */
    public ApparelInfo apparelInfo;
    public ArrayList<DesignInfo> mDesignList = new ArrayList<>();
    public ApparelServerXML(Context mContext) {
        // initDocument runs inside each constructor, so creating the object performs the request.
        xmlPath = Utils.getServer(mContext) +"/download/apparel_s1/fancy_config_s1.asp";
        initDocument();
    }

    public ApparelServerXML(Context mContext , String type) {
        // Query values are concatenated exactly as given. For example, type "TF3" produces a URL
        // ending in "?book_type=TF3".
        xmlPath = Utils.getServer(mContext) +"/download/apparel_s1/fancy_config_s1.asp?book_type=" + type;
        initDocument();
    }
    public ApparelServerXML(Context mContext , String type ,String size) {
        xmlPath = Utils.getServer(mContext) +"/download/apparel_s1/fancy_config_s1.asp?book_type=" + type + "&book_size=" + size;
        initDocument();
    }
    public ApparelServerXML(Context mContext , String type ,String size , String code) {
        // code is sent to the server as the book_color parameter.
        xmlPath = Utils.getServer(mContext) +"/download/apparel_s1/fancy_config_s1.asp?book_type=" + type + "&book_size=" + size + "&book_color=" + code;
        initDocument();
    }
    /**
     * Works in two phases. With is_front true it only downloads the configuration for type and
     * size to a local file and returns a blank ApparelInfo. With is_front false it does no network
     * work: it parses the previously saved file and returns what it found. It returns a fresh
     * empty ApparelInfo if the file cannot be opened or the XML cannot be parsed. The saved file
     * name depends on type alone, so downloads for different sizes of the same type overwrite one
     * another.
     */
    public static ApparelInfo getApparelInfo(Context mContext, String type , String size , boolean is_front){
        ArrayList<DesignInfo> designList = new ArrayList<DesignInfo>();
        ApparelInfo apparelInfo = new ApparelInfo();

        String mPath = Utils.getServer(mContext) +"/download/apparel_s1/fancy_config_s1.asp?book_type=" + type + "&book_size=" + size;
        // The local copy is keyed by type only. For example, type TF3 is saved as
        // TF3_fancy_config_s1.xml inside the apparel directory.
        String savedPath = GlobalConst.LOCAL_APPAREL_DIR+type+"_fancy_config_s1.xml";
        // The directory must exist before downloadFile can write into it.
        GlobalFunction.MakeDirectory(GlobalConst.LOCAL_APPAREL_DIR);

        if(is_front){
            // Any result from downloadFile is not used. The caller receives the blank object
            // created above, with every field unset.
            Utils.downloadFile(mPath,savedPath);
            return apparelInfo;
        }else{
            FileInputStream fis = null;
            DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
            DocumentBuilder builder;
            Document doc;

            try {
                // If no earlier download saved the file, this throws FileNotFoundException, an
                // IOException that lands in the outer catch and yields an empty result.
                fis = new FileInputStream(savedPath);

                builder = factory.newDocumentBuilder();
                doc = builder.parse(fis);

                Element root = doc.getDocumentElement();
                NodeList booknodes = root.getChildNodes();
                // Replaces the instance made at the top. Fields remain at their defaults unless a
                // matching element below fills them.
                apparelInfo = new ApparelInfo();

                // Only direct children of the root element are examined. The node-type check skips
                // the whitespace text nodes that lie between elements.
                for (int i = 0 ; i < booknodes.getLength() ; i++ ){
                    if(booknodes.item(i).getNodeType() == Node.ELEMENT_NODE) {
                        if(booknodes.item(i).getNodeName().equals("fenralix_product_info")) {
                            NodeList productNodes = booknodes.item(i).getChildNodes();
                            for(int n = 0 ; n < productNodes.getLength() ; n++) {
                                ArrayList<String> fenralix_teeshirts = new ArrayList<>();
                                fenralix_teeshirts.clear();
                                if(productNodes.item(n).getNodeType() == Node.ELEMENT_NODE) {
                                    if(productNodes.item(n).getNodeName().equals("goods_options")) {
                                        // The element's text must be a JSON object. A missing key
                                        // makes getString throw JSONException. The catch below
                                        // keeps the fields already assigned and moves on to the
                                        // next sibling element.
                                        String code_list = productNodes.item(n).getTextContent();
                                        try {
                                            JSONObject obj = new JSONObject(code_list);
                                            apparelInfo.book_type = obj.getString("book_type");
                                            apparelInfo.book_size = obj.getString("book_size");
                                            apparelInfo.book_cover = obj.getString("book_cover");
                                            apparelInfo.book_color = obj.getString("book_color");
                                            apparelInfo.color_name = obj.getString("color_name");
                                            apparelInfo.color_price = obj.getString("color_price");
                                            apparelInfo.book_paper = obj.getString("book_paper");
                                            apparelInfo.book_content = obj.getString("book_content");
                                            apparelInfo.product_name = obj.getString("product_name");
                                            apparelInfo.discount_price = obj.getString("discount_price");
                                            apparelInfo.option_price = obj.getString("option_price");
                                            apparelInfo.total_discount_price = obj.getString("total_discount_price");
                                            apparelInfo.able_object_size = obj.getString("able_object_size");
                                            apparelInfo.dpi = obj.getString("dpi");
                                            apparelInfo.check_warning_message = obj.getString("check_warning_message");
                                            apparelInfo.warning_message = obj.getString("warning_message");
                                            apparelInfo.object_fill_ratio = obj.getString("object_fill_ratio");
                                            apparelInfo.back_download_url = obj.getString("back_download_url");
                                            apparelInfo.front_download_url = obj.getString("front_download_url");
                                            apparelInfo.layout_download_url = obj.getString("layout_download_url");
                                            apparelInfo.icon_download_url = obj.getString("icon_download_url");
                                            JSONObject tshirt = obj.getJSONObject("tshirt");

                                            // Every key of the tshirt object except "color"
                                            // becomes a size entry. For example, keys S, M and
                                            // color produce two entries, with sizeCode S and M.
                                            JSONArray f = tshirt.names ();
                                            apparelInfo.sizeInfos = new ArrayList<>();
                                            for (int j = 0; j < f.length (); j++) {
                                                String size_code = f.getString (j);

                                                if(!size_code.equals("color") ) {
                                                    JSONObject goods_size = tshirt.getJSONObject(size_code);
                                                    // The nested size object is handed to the
                                                    // ApparelSizeInfo constructor to read. The JSON key
                                                    // is kept as sizeCode, which BottomPageFragment
                                                    // compares with book_size.
                                                    ApparelInfo.ApparelSizeInfo sizeInfo = new ApparelInfo.ApparelSizeInfo(goods_size);
                                                    sizeInfo.sizeCode = size_code;
                                                    apparelInfo.sizeInfos.add(sizeInfo);
                                                }
                                            }

                                        } catch (JSONException e) {
                                            e.printStackTrace();
                                        }
                                    }else if(productNodes.item(n).getNodeName().equals("goods_option_name")) {
                                        // Tabs, line breaks and braces are removed. For example,
                                        // "{\n\tFront|Back\n}" becomes "Front|Back", which
                                        // BottomPageFragment later splits on the bar character.
                                        apparelInfo.goods_option_name = productNodes.item(n).getTextContent().replace("\t","").replace("\r","").replace("\n","").replace("{","").replace("}","");
                                    }else if(productNodes.item(n).getNodeName().equals("goods_option_code1")) {
                                        apparelInfo.goods_option_code1 = productNodes.item(n).getTextContent().replace("\t","").replace("\r","").replace("\n","").replace("{","").replace("}","");
                                    }else if(productNodes.item(n).getNodeName().equals("goods_option_code2")) {
                                        apparelInfo.goods_option_code2 = productNodes.item(n).getTextContent().replace("\t","").replace("\r","").replace("\n","").replace("{","").replace("}","");
                                    }
                                }
                            }
                        }
                        else if(booknodes.item(i).getNodeType() == Node.ELEMENT_NODE) {
                            if (booknodes.item(i).getNodeName().equals("fenralix_product_content")) {
                                NodeList itemRoot = booknodes.item(i).getChildNodes();

                                // The list is replaced rather than appended to. If the content
                                // element appears twice, only the items from the last occurrence
                                // remain.
                                apparelInfo.contentInfos = new ArrayList<>();
                                for (int n = 0; n < itemRoot.getLength(); n++) {
                                    if(itemRoot.item(n).getNodeType() == Node.ELEMENT_NODE) {
                                        if (itemRoot.item(n).getNodeName().equals("product_content")) {
                                            NamedNodeMap nNamedMap = itemRoot.item(n).getAttributes();
                                            Node nCodeNode = nNamedMap.getNamedItem("code");
                                            String nCode = nCodeNode.getTextContent();
                                            NodeList allNodes = itemRoot.item(n).getChildNodes();
                                            for (int k = 0; k < allNodes.getLength(); k++) {
                                                if(allNodes.item(k).getNodeType()== Node.ELEMENT_NODE) {
                                                    if (allNodes.item(k).getNodeName().equals("item")) {
                                                        ApparelInfo.ApparelProductContentInfo info = new ApparelInfo.ApparelProductContentInfo();

                                                        // Each item must carry type, xml and code
                                                        // attributes. If one is absent, getNamedItem returns
                                                        // null and the following getTextContent call throws
                                                        // a NullPointerException, which none of the catch
                                                        // clauses handle.
                                                        NamedNodeMap attributes = allNodes.item(k).getAttributes();
                                                        Node typeNode = attributes.getNamedItem("type");
                                                        String typeData = typeNode.getTextContent();
                                                        info.type = typeData;

                                                        Node kxml = attributes.getNamedItem("xml");
                                                        String xml = kxml.getTextContent();
                                                        info.xml = xml;

                                                        Node kcode = attributes.getNamedItem("code");
                                                        String codeData = kcode.getTextContent();
                                                        info.code = codeData;

                                                        // Items from all product_content children are
                                                        // collected into a single list, in document order.
                                                        apparelInfo.contentInfos.add(info);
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

            } catch (IOException | ParserConfigurationException | SAXException e) {
                e.printStackTrace();
                // fis is still null when opening the file failed, so the stream is closed only if
                // it was actually opened.
                if (fis != null) {
                    try {
                        fis.close();
                    } catch (IOException ce) {
                        ce.printStackTrace();
                    }
                }
                // a failed read or parse yields an empty result
                return new ApparelInfo();
            }
            // Reached only after a successful parse, so fis is non-null here.
            try {
                fis.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
            // Fields can still be null when the corresponding elements were absent from the
            // document.
            return apparelInfo;
        }
    }

    /**
     * Reads xmlPath over HTTP and parses it the same way as getApparelInfo, with two differences.
     * A JSONException in the options data abandons the whole parse instead of continuing. The
     * result is assigned to the field only after every child element has been handled. When
     * OpenHttpConnection returns null, nothing is parsed and the field keeps its previous value.
     * The method is public, so calling it again replaces the field only if the new parse succeeds.
     */
    public void initDocument() {
        InputStream in = null;
        Document doc = null;
        try {
            in = Utils.OpenHttpConnection(xmlPath);
            if(in != null) {
                DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
                DocumentBuilder builder = factory.newDocumentBuilder();
                doc = builder.parse(in);

                Element root = doc.getDocumentElement();
                NodeList booknodes = root.getChildNodes();
                // filled locally and published only once parsing is done
                ApparelInfo apparelInfo = new ApparelInfo();

                for (int i = 0; i < booknodes.getLength(); i++) {
                    if(booknodes.item(i).getNodeType() == Node.ELEMENT_NODE) {
                        if(booknodes.item(i).getNodeName().equals("fenralix_product_info")) {
                            NodeList productNodes = booknodes.item(i).getChildNodes();
                            for(int n = 0 ; n < productNodes.getLength() ; n++) {
                                ArrayList<String> fenralix_teeshirts = new ArrayList<>();
                                fenralix_teeshirts.clear();
                                if(productNodes.item(n).getNodeType() == Node.ELEMENT_NODE) {
                                    if(productNodes.item(n).getNodeName().equals("goods_options")) {
                                        String code_list = productNodes.item(n).getTextContent();
                                        try {
                                            JSONObject obj = new JSONObject(code_list);
                                            apparelInfo.book_type = obj.getString("book_type");
                                            apparelInfo.book_size = obj.getString("book_size");
                                            apparelInfo.book_cover = obj.getString("book_cover");
                                            apparelInfo.book_color = obj.getString("book_color");
                                            apparelInfo.color_name = obj.getString("color_name");
                                            apparelInfo.color_price = obj.getString("color_price");
                                            apparelInfo.book_paper = obj.getString("book_paper");
                                            apparelInfo.book_content = obj.getString("book_content");
                                            apparelInfo.product_name = obj.getString("product_name");
                                            apparelInfo.discount_price = obj.getString("discount_price");
                                            apparelInfo.option_price = obj.getString("option_price");
                                            apparelInfo.total_discount_price = obj.getString("total_discount_price");
                                            apparelInfo.able_object_size = obj.getString("able_object_size");
                                            apparelInfo.dpi = obj.getString("dpi");
                                            apparelInfo.check_warning_message = obj.getString("check_warning_message");
                                            apparelInfo.warning_message = obj.getString("warning_message");
                                            apparelInfo.object_fill_ratio = obj.getString("object_fill_ratio");
                                            apparelInfo.back_download_url = obj.getString("back_download_url");
                                            apparelInfo.front_download_url = obj.getString("front_download_url");
                                            apparelInfo.layout_download_url = obj.getString("layout_download_url");
                                            apparelInfo.icon_download_url = obj.getString("icon_download_url");
                                            JSONObject tshirt = obj.getJSONObject("tshirt");

                                            JSONArray f = tshirt.names ();
                                            apparelInfo.sizeInfos = new ArrayList<>();
                                            for (int j = 0; j < f.length (); j++) {
                                                String size_code = f.getString (j);

                                                if(!size_code.equals("color") ) {
                                                    JSONObject goods_size = tshirt.getJSONObject(size_code);
                                                    ApparelInfo.ApparelSizeInfo sizeInfo = new ApparelInfo.ApparelSizeInfo(goods_size);
                                                    sizeInfo.sizeCode = size_code;
                                                    apparelInfo.sizeInfos.add(sizeInfo);
                                                }
                                            }

                                        } catch (JSONException e) {
                                            e.printStackTrace();
                                            // Returning here skips the assignment at the end, so
                                            // incomplete options data leaves the field unchanged.
                                            // The finally block still closes the stream.
                                            return;
                                        }
                                    }else if(productNodes.item(n).getNodeName().equals("goods_option_name")) {
                                        apparelInfo.goods_option_name = productNodes.item(n).getTextContent().replace("\t","").replace("\r","").replace("\n","").replace("{","").replace("}","");
                                    }else if(productNodes.item(n).getNodeName().equals("goods_option_code1")) {
                                        apparelInfo.goods_option_code1 = productNodes.item(n).getTextContent().replace("\t","").replace("\r","").replace("\n","").replace("{","").replace("}","");
                                    }else if(productNodes.item(n).getNodeName().equals("goods_option_code2")) {
                                        apparelInfo.goods_option_code2 = productNodes.item(n).getTextContent().replace("\t","").replace("\r","").replace("\n","").replace("{","").replace("}","");
                                    }
                                }
                            }
                        }
                        else if(booknodes.item(i).getNodeType() == Node.ELEMENT_NODE) {
                            if (booknodes.item(i).getNodeName().equals("fenralix_product_content")) {
                                NodeList itemRoot = booknodes.item(i).getChildNodes();

                                // As in getApparelInfo, a second content element replaces the list
                                // built from the first.
                                apparelInfo.contentInfos = new ArrayList<>();
                                for (int n = 0; n < itemRoot.getLength(); n++) {
                                    if(itemRoot.item(n).getNodeType() == Node.ELEMENT_NODE) {
                                        if (itemRoot.item(n).getNodeName().equals("product_content")) {
                                            NamedNodeMap nNamedMap = itemRoot.item(n).getAttributes();
                                            Node nCodeNode = nNamedMap.getNamedItem("code");
                                            String nCode = nCodeNode.getTextContent();
                                            NodeList allNodes = itemRoot.item(n).getChildNodes();
                                            for (int k = 0; k < allNodes.getLength(); k++) {
                                                if(allNodes.item(k).getNodeType()== Node.ELEMENT_NODE) {
                                                    if (allNodes.item(k).getNodeName().equals("item")) {
                                                        ApparelInfo.ApparelProductContentInfo info = new ApparelInfo.ApparelProductContentInfo();

                                                        NamedNodeMap attributes = allNodes.item(k).getAttributes();
                                                        Node type = attributes.getNamedItem("type");
                                                        String typeData = type.getTextContent();
                                                        info.type = typeData;

                                                        Node kxml = attributes.getNamedItem("xml");
                                                        String xml = kxml.getTextContent();
                                                        info.xml = xml;

                                                        Node kcode = attributes.getNamedItem("code");
                                                        String codeData = kcode.getTextContent();
                                                        info.code = codeData;

                                                        apparelInfo.contentInfos.add(info);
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
                this.apparelInfo = apparelInfo;
            }
        }  catch (IOException | ParserConfigurationException | SAXException e) {
            e.printStackTrace();
        } finally {
            // in is null when the connection call returned null or threw. The check means only an
            // opened stream is closed, and this cleanup also runs after the early return on JSON
            // errors.
            if (in != null) {
                try {
                    in.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }
}
