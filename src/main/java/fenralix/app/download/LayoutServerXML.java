/*
 * Downloads the server's layout.xml and turns each layout element into a LayoutInfo, collected in
 * mServerLayoutInfos. All of the work happens in the constructor, so creating an instance performs
 * network I/O and must be done off the main thread. Each layout carries an id, name, image count
 * (stored as type), version and a list of image rectangles. On I/O or XML errors the stack trace
 * is printed and the list keeps whatever was parsed before the error, possibly nothing.
 */
package fenralix.app.download;

import android.content.Context;
import android.util.Log;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

import fenralix.app.data.LayoutInfo;
import fenralix.app.utils.Utils;

public class LayoutServerXML {
    Document mDocumentXML;
    /**
     * Never null; stays empty when the connection returns no stream.
     */
    public ArrayList<LayoutInfo> mServerLayoutInfos = new ArrayList<LayoutInfo>();
    public Node mNodeImage = null;
    Element rootElement;

    public LayoutServerXML(Context mContext) {
        initDocument(mContext);
    }

    public void initDocument(Context mContext) {
        try {
            // The URL shares its base and the /download/layout path with the thumbnail and PNG
            // downloads.
            InputStream fs = Utils.OpenHttpConnection(Utils.getServer(mContext) + "/download/layout/layout.xml");
            if (fs != null) {
                try {
                    mDocumentXML = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(fs);
                } finally {
                    fs.close();
                }

                rootElement = mDocumentXML.getDocumentElement();
                NodeList nodeLayouts = rootElement.getChildNodes();

                for (int i = 0; i < nodeLayouts.getLength(); i++) {
                    // Node type 1 is an element node, so text and whitespace between elements are
                    // skipped; only direct children of the root named layout are read.
                    if (nodeLayouts.item(i).getNodeType() == 1 && nodeLayouts.item(i).getNodeName().equals("layout")) {
                        LayoutInfo serverLayoutInfo = new LayoutInfo();
                        NodeList nodeLayoutInfos = nodeLayouts.item(i).getChildNodes();
                        for (int j = 0; j < nodeLayoutInfos.getLength(); j++) {
                            Node nodeLayoutInfo = nodeLayoutInfos.item(j);
                            if (nodeLayoutInfo.getNodeType() == 1 && nodeLayoutInfo.getNodeName().equals("id")) {
                                // Integer.parseInt throws NumberFormatException on non-numeric
                                // text, which none of the catch blocks below handles, so it
                                // reaches the caller.
                                serverLayoutInfo.id = Integer.parseInt(nodeLayoutInfo.getTextContent());
                                Log.e("Parse Layout", "Id = " + serverLayoutInfo.id);
                            } else if (nodeLayoutInfo.getNodeType() == 1 && nodeLayoutInfo.getNodeName().equals("name")) {
                                serverLayoutInfo.name = nodeLayoutInfo.getTextContent();
                            } else if (nodeLayoutInfo.getNodeType() == 1 && nodeLayoutInfo.getNodeName().equals("imagecount")) {
                                // The image count becomes the type, which drives the type filter,
                                // the two-digit folder name and the "n split" labels in
                                // LayoutMainActivity.
                                serverLayoutInfo.type = Integer.parseInt(nodeLayoutInfo.getTextContent());
                            } else if (nodeLayoutInfo.getNodeType() == 1 && nodeLayoutInfo.getNodeName().equals("version")) {
                                serverLayoutInfo.version = Integer.parseInt(nodeLayoutInfo.getTextContent());
                            } else if (nodeLayoutInfo.getNodeType() == 1 && nodeLayoutInfo.getNodeName().equals("imagelist")) {
                                NodeList nodeImageList = nodeLayoutInfo.getChildNodes();
                                for (int k = 0; k < nodeImageList.getLength(); k++) {
                                    Node nodeImg = nodeImageList.item(k);
                                    if (nodeImg.getNodeType() == 1 && nodeImg.getNodeName().equals("image")) {
                                        LayoutInfo.FrameRect rect = new LayoutInfo.FrameRect();
                                        // Each image's rectangle comes from its left, top, width
                                        // and height attributes; a missing attribute makes
                                        // getNamedItem return null.
                                        rect.left = Integer.parseInt(nodeImg.getAttributes().getNamedItem("left").getTextContent());
                                        rect.top = Integer.parseInt(nodeImg.getAttributes().getNamedItem("top").getTextContent());
                                        rect.width = Integer.parseInt(nodeImg.getAttributes().getNamedItem("width").getTextContent());
                                        rect.height = Integer.parseInt(nodeImg.getAttributes().getNamedItem("height").getTextContent());
                                        serverLayoutInfo.vtImageList.add(rect);
                                    }
                                }
                            }
                        }
                        // The entry is added even when some child elements are absent, leaving
                        // those fields at their defaults.
                        mServerLayoutInfos.add(serverLayoutInfo);
                    }
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
        } catch (ParserConfigurationException e) {
            e.printStackTrace();
        } catch (SAXException e) {
            e.printStackTrace();
        }
    }
}
