/*
 * Either downloads the photo card config from the server into the download directory or parses the
 * stored copy for prices, as chosen by isDownload. The download branch returns an empty list, so
 * prices come only from a call with false after a download has stored the file.
 */
package fenralix.app.photocard;

import android.content.Context;

import java.io.FileInputStream;
import java.io.IOException;
import java.util.ArrayList;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

import fenralix.app.utils.GlobalConst;
import fenralix.app.utils.Utils;

public class PhotoCardServerXML {
    /**
     * If the root has a fenralix_product_list child its children are scanned, otherwise the root's
     * own children are. Each sale_price inside each product adds its text in document order, so a
     * product with two prices adds two entries and one with none adds nothing. Read or parse
     * errors are printed and the list is returned as collected, usually empty.
     */
    public static ArrayList<String> getProductPrice(Context cxt, boolean isDownload){
        ArrayList<String> priceList = new ArrayList<>();
        String strURL = Utils.getServer(cxt) + "/download/photocard_s1/config.asp";
        String strXML = GlobalConst.PHOTOCARD_DOWNLOAD_DIR + "config.asp";

        if (isDownload) {
            Utils.downloadFile(strURL, strXML);
        } else {
            try (FileInputStream fis = new FileInputStream(strXML)) {
                DocumentBuilderFactory docFactory = DocumentBuilderFactory.newInstance();
                DocumentBuilder docBuilder = docFactory.newDocumentBuilder();
                Document document = docBuilder.parse(fis);
                Element doc = document.getDocumentElement();

                NodeList nodeList = doc.getChildNodes();

                for (int i = 0; i < nodeList.getLength(); i++) {
                    Node currentNode = nodeList.item(i);
                    if (currentNode.getNodeType() != Node.ELEMENT_NODE)
                        continue;
                    if (currentNode.getNodeName().equals("fenralix_product_list")) {
                        NodeList nodeList2 = currentNode.getChildNodes();
                        // Rebinding nodeList makes the next loop scan the product list's children
                        // instead of the root's.
                        nodeList = nodeList2;
                        break;
                    }
                }
                for (int i = 0; i < nodeList.getLength(); i++) {
                    Node currentNode = nodeList.item(i);
                    if (currentNode.getNodeType() != Node.ELEMENT_NODE)
                        continue;
                    if (currentNode.getNodeName().equals("product")) {
                        NodeList nodeList2 = currentNode.getChildNodes();
                        for (int j = 0; j < nodeList2.getLength(); j++) {
                            currentNode = nodeList2.item(j);
                            if (currentNode.getNodeType() != Node.ELEMENT_NODE)
                                continue;
                            if (currentNode.getNodeName().equals("sale_price")) {
                                priceList.add(currentNode.getTextContent());
                            }
                        }
                    }


                }
            } catch (IOException | ParserConfigurationException | SAXException e) {
                e.printStackTrace();
            }
        }
        return priceList;
    }
}
