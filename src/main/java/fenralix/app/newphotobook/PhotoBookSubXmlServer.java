/*
 * Downloads up to two XML files from the server given by Utils.getServer and parses them into
 * public fields. layout.xml fills mLayoutInfo with a version, a size and the groups whose size
 * matches the product. download.xml fills mDownloadFilesInfos with a total, a size and a file
 * list. The two characters of the select string choose which of the two files are loaded, and the
 * default "11" loads both. All of this runs during construction. Parse and I/O errors are only
 * printed, so fields can end up unchanged or partly filled.
 */
package fenralix.app.newphotobook;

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

import fenralix.app.dicabook.DownloadFiles;
import fenralix.app.general.LayoutInfo;
import fenralix.app.utils.GlobalFunction;
import fenralix.app.utils.Utils;

public class PhotoBookSubXmlServer {

    private String layoutxmlPath;
    private String downloadxmlPath;
    /**
     * Shared by both parses, so after construction it holds the last document parsed.
     */
    Document mDocumentXML;
    Element rootElement;
    public LayoutInfo mBackgroundInfo = new LayoutInfo();
    public LayoutInfo mLayoutInfo = new LayoutInfo();
    public DownloadFiles mDownloadFilesInfos = new DownloadFiles();

    // 제품타입 
    int m_nProduct = 3;
    /**
     * Two flag characters: position 0 turns on the layout download and position 1 the download
     * list. A value must have at least two characters, since both are read with substring.
     */
    String m_sSelect = "11";

    public PhotoBookSubXmlServer(Context context, int nProduct, String sSelect) {
        m_nProduct = nProduct;
        // A null or empty value keeps the default "11"; any other value replaces it as given.
        if (sSelect == null || sSelect.equals(""))
            ;
        else m_sSelect = sSelect;

        layoutxmlPath = Utils.getServer(context) + "/download/photobook_s8/layout/layout.xml";
        downloadxmlPath = Utils.getServer(context) + "/download/photobook_s8/download/download.xml";

        // Both network reads and parses finish before the constructor returns.
        initDocument();
    }

    public void initDocument() {

        if (m_sSelect.substring(0, 1).equals("1")) { //1 : Layout XML 사용 - 디자인 및 썸네일 등등

            InputStream inputStream = null;

            try {
                inputStream = Utils.OpenHttpConnection(layoutxmlPath);

                // If the stream is null, parsing is skipped and mLayoutInfo keeps its earlier
                // contents.
                if (inputStream != null) {
                    DocumentBuilderFactory dbFactory = DocumentBuilderFactory.newInstance();
                    DocumentBuilder dBuilder = dbFactory.newDocumentBuilder();
                    mDocumentXML = dBuilder.parse(inputStream);
                    rootElement = mDocumentXML.getDocumentElement();

                    LayoutInfo.Group group;
                    ArrayList<LayoutInfo.Group> group_array = new ArrayList<LayoutInfo.Group>();
                    NodeList ChildList = rootElement.getChildNodes();
                    for (int i = 0; i < ChildList.getLength(); i++) {
                        // Only direct children of the root are read, so a version or size nested
                        // inside a group is ignored.
                        if (ChildList.item(i).getNodeType() == Node.ELEMENT_NODE && ChildList.item(i).getNodeName().equals("version")) {
                            // A non-numeric value raises NumberFormatException, which is caught
                            // below with the other parse errors.
                            mLayoutInfo.version = Integer.parseInt(ChildList.item(i).getTextContent());
                        } else if (ChildList.item(i).getNodeType() == Node.ELEMENT_NODE && ChildList.item(i).getNodeName().equals("size")) {
                            mLayoutInfo.size = Float.parseFloat(ChildList.item(i).getTextContent());
                        } else if (ChildList.item(i).getNodeType() == Node.ELEMENT_NODE && ChildList.item(i).getNodeName().equals("group")) {
                            group = new LayoutInfo.Group();
                            Element el = (Element) ChildList.item(i);
                            group.name = el.getAttribute("name");

                            // Only the exact value "on" enables display. A missing attribute reads
                            // as an empty string, which gives false.
                            if (el.getAttribute("display").equals("on")) group.display = true;
                            else group.display = false;
                            group.type = el.getAttribute("type");
                            group.size = el.getAttribute("size");

                            // A group is kept only if its size attribute contains the product's
                            // size string. This is a substring test, so one attribute can list
                            // several sizes.
                            if (group.size.contains(GlobalFunction.getPhotoBookSize(m_nProduct))) {
                                NodeList nd = ChildList.item(i).getChildNodes();
                                LayoutInfo.item item;
                                ArrayList<LayoutInfo.item> it = new ArrayList<LayoutInfo.item>();
                                for (int j = 0; j < nd.getLength(); j++) {
                                    // Only item elements are collected. Text and whitespace nodes
                                    // between them are skipped by the node type check.
                                    if (nd.item(j).getNodeType() == Node.ELEMENT_NODE && nd.item(j).getNodeName().equals("item")) {
                                        Element i1 = (Element) nd.item(j);
                                        item = new LayoutInfo.item();
                                        item.type = i1.getAttribute("type");
                                        item.xml = i1.getAttribute("xml");
                                        item.thumb = i1.getAttribute("thumb");
                                        it.add(item);

                                    }
                                }
                                group.items = it;
                                group_array.add(group);
                            }

                        }
                    }
                    // Assigned only after the whole loop. A parse error midway leaves the earlier
                    // group list, though version and size may already have changed.
                    mLayoutInfo.group = group_array;
                }

            } catch (IOException e) {
                e.printStackTrace();
            } catch (ParserConfigurationException parserExcep) {
                parserExcep.printStackTrace();
            } catch (SAXException saxExcep) {
                saxExcep.printStackTrace();
            } catch (NumberFormatException numExcep) {
                numExcep.printStackTrace();
            }

            // Closing outside the try lets the stream close after one of the caught errors as
            // well.
            if (inputStream != null) {
                try {
                    inputStream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }

        if (m_sSelect.substring(1, 2).equals("1")) {

            InputStream inputStream = null;

            try {
                inputStream = Utils.OpenHttpConnection(downloadxmlPath);
                // Cleared before the null check. A null stream leaves an empty list while total
                // and size keep their earlier values.
                mDownloadFilesInfos.files.clear();

                if (inputStream != null) {
                    DocumentBuilderFactory dbFactory = DocumentBuilderFactory.newInstance();
                    DocumentBuilder dBuilder = dbFactory.newDocumentBuilder();
                    mDocumentXML = dBuilder.parse(inputStream);
                    rootElement = mDocumentXML.getDocumentElement();
                    NodeList ChildList = rootElement.getChildNodes();
                    for (int i = 0; i < ChildList.getLength(); i++) {
                        if (ChildList.item(i).getNodeType() == Node.ELEMENT_NODE && ChildList.item(i).getNodeName().equals("downloadfiles")) {
                            Element el = (Element) ChildList.item(i);
                            // A missing total or size attribute reads as an empty string and
                            // throws NumberFormatException. That is caught below, and files added
                            // up to that point stay in the list.
                            mDownloadFilesInfos.total = Integer.parseInt(el.getAttribute("total"));
                            mDownloadFilesInfos.size = Float.parseFloat(el.getAttribute("size"));

                            Element i1;
                            DownloadFiles.file files;
                            NodeList nd = ChildList.item(i).getChildNodes();
                            for (int j = 0; j < nd.getLength(); j++) {
                                if (nd.item(j).getNodeType() == Node.ELEMENT_NODE && nd.item(j).getNodeName().equals("file")) {
                                    i1 = (Element) nd.item(j);
                                    files = new DownloadFiles.file();
                                    // The version comes from the element's attribute, and the name
                                    // from its text content.
                                    files.version = Integer.parseInt(i1.getAttribute("version"));
                                    files.name = nd.item(j).getTextContent();
                                    mDownloadFilesInfos.files.add(files);
                                }
                            }
                        }
                    }
                }

            } catch (IOException e) {
                e.printStackTrace();
            } catch (ParserConfigurationException parserExcep) {
                parserExcep.printStackTrace();
            } catch (SAXException saxExcep) {
                saxExcep.printStackTrace();
            } catch (NumberFormatException numExcep) {
                numExcep.printStackTrace();
            }

            if (inputStream != null) {
                try {
                    inputStream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }
}
