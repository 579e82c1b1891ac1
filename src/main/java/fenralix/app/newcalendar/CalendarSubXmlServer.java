/*
 * Downloads a page layout document and a cover document over HTTP when the object is built, parses
 * each with a DOM parser and copies their version, size and group/item entries into mLayoutInfo
 * and mCoverLayoutInfo. initDocument runs the two fetches one after the other, each in its own try
 * block, so a failure in the layout step still lets the cover step run. Both parses share
 * rootElement and mDocumentXML, which end up holding whichever document was parsed last. Caught
 * errors are printed and swallowed, so a LayoutInfo keeps only the values set before the failure.
 */
package fenralix.app.newcalendar;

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

import fenralix.app.general.LayoutInfo;
import fenralix.app.utils.Utils;

public class CalendarSubXmlServer
{
    /**
     * Root of the most recently parsed document; the cover parse overwrites it, so after
     * construction it points at the cover document whenever that one was parsed.
     */
    private Element rootElement;
    private Document mDocumentXML;
    public LayoutInfo mBackgroundInfo = new LayoutInfo();
    /**
     * Filled from layout.xml: version, size, and groups carrying name, size, caltype, display and
     * their items.
     */
    public LayoutInfo mLayoutInfo = new LayoutInfo();
    /**
     * Filled from cover.xml with the same version and size, but lighter groups: only the name, and
     * items without caltype.
     */
    public LayoutInfo mCoverLayoutInfo = new LayoutInfo();
    private String layoutxmlPath, coverxmlPath;


    /**
     * Both URLs join the server root from Utils.getServer to a fixed download folder. initDocument
     * is called here, so both documents are requested before the constructor returns.
     */
    public CalendarSubXmlServer(Context context)
    {
        layoutxmlPath = Utils.getServer(context) + "download/2018_carlendar_s2/layout/layout.xml";
        coverxmlPath = Utils.getServer(context) + "download/2018_carlendar_s2/layout/cover.xml";

        initDocument(context);
    }

    /**
     * Can be called again. Each call rebuilds the group lists from scratch, but version and size
     * keep their previous values when the document has no such element.
     */
    public void initDocument(Context context)
    {
        InputStream iStream = null;
        try
        {
            iStream = Utils.OpenHttpConnection(layoutxmlPath);
            // A missing layout stream still lets the cover be loaded below
            if (iStream != null)
            {
                DocumentBuilder documentBuilder = DocumentBuilderFactory.newInstance().newDocumentBuilder();
                mDocumentXML = documentBuilder.parse(iStream);
                rootElement = mDocumentXML.getDocumentElement();
                ArrayList<LayoutInfo.Group> t_Group = new ArrayList<>();
                // Only direct children of the root are examined. Deeper version, size or group
                // elements are ignored, and the ELEMENT_NODE checks skip text and comment nodes.
                NodeList t_NodeList = rootElement.getChildNodes();

                for (int i = 0; i < t_NodeList.getLength(); i++)
                {

                    // Integer.parseInt rejects surrounding whitespace, hence the trim, while
                    // Float.parseFloat tolerates it. A non-numeric value throws
                    // NumberFormatException, which ends the whole layout parse.
                    if (t_NodeList.item(i).getNodeType() == Node.ELEMENT_NODE &&
                            t_NodeList.item(i).getNodeName().equals("version"))
                        mLayoutInfo.version = Integer.parseInt(t_NodeList.item(i).getTextContent().trim());
                    else if (t_NodeList.item(i).getNodeType() == Node.ELEMENT_NODE &&
                            t_NodeList.item(i).getNodeName().equals("size"))
                        mLayoutInfo.size = Float.parseFloat(t_NodeList.item(i).getTextContent());
                    else if (t_NodeList.item(i).getNodeType() == Node.ELEMENT_NODE &&
                            t_NodeList.item(i).getNodeName().equals("group"))
                    {
                        // getAttribute returns an empty string for a missing attribute, so name,
                        // size and caltype are never null here.
                        LayoutInfo.Group subGroup = new LayoutInfo.Group();
                        Element eGroup = (Element) t_NodeList.item(i);
                        subGroup.name = eGroup.getAttribute("name");
                        subGroup.size = eGroup.getAttribute("size");
                        subGroup.caltype = eGroup.getAttribute("caltype");
                        // Only the exact value "on" enables display; "ON", "1" or a missing
                        // attribute all give false.
                        if (eGroup.getAttribute("display").equals("on")) subGroup.display = true;
                        else subGroup.display = false;
                        NodeList t_ChildNodeList = t_NodeList.item(i).getChildNodes();
                        ArrayList<LayoutInfo.item> t_iList = new ArrayList<>();
                        // Only direct item children are collected, in document order. An item with
                        // no attributes still adds an entry holding empty strings.
                        for (int j = 0; j < t_ChildNodeList.getLength(); j++)
                        {
                            if (t_ChildNodeList.item(j).getNodeType() == Node.ELEMENT_NODE &&
                                    t_ChildNodeList.item(j).getNodeName().equals("item"))
                            {
                                Element eItem = (Element) t_ChildNodeList.item(j);
                                LayoutInfo.item t_Item = new LayoutInfo.item();
                                t_Item.type = eItem.getAttribute("type");
                                t_Item.caltype = eItem.getAttribute("caltype");
                                t_Item.xml = eItem.getAttribute("xml");
                                t_Item.thumb = eItem.getAttribute("thumb");
                                t_iList.add(t_Item);
                            }
                        }

                        subGroup.items = t_iList;
                        t_Group.add(subGroup);
                    }
                }
                // Assigned only after the loop finishes, so a parse error midway leaves the
                // previous group list in place rather than a partial one.
                mLayoutInfo.group = t_Group;
            }
        }
        catch (IOException e)
        {
            e.printStackTrace();
        }
        catch (ParserConfigurationException e)
        {
            e.printStackTrace();
        }
        catch (SAXException e)
        {
            e.printStackTrace();
        }
        catch (NumberFormatException e)
        {
            e.printStackTrace();
        }
        // Closed here, after the try block, so it is reached after every caught exception, since
        // each catch only prints.
        if (iStream != null)
        {
            try
            {
                iStream.close();
            }
            catch (IOException e)
            {
                e.printStackTrace();
            }
        }

        try
        {
            // Reuses iStream for the cover document. A null stream returns early and leaves
            // mCoverLayoutInfo as it was.
            iStream = Utils.OpenHttpConnection(coverxmlPath);
            if (iStream == null)
                return;
            DocumentBuilder documentBuilder = DocumentBuilderFactory.newInstance().newDocumentBuilder();
            mDocumentXML = documentBuilder.parse(iStream);
            rootElement = mDocumentXML.getDocumentElement();
            ArrayList<LayoutInfo.Group> t_Group = new ArrayList<>();
            NodeList t_NodeList = rootElement.getChildNodes();

            for (int i = 0; i < t_NodeList.getLength(); i++)
            {

                if (t_NodeList.item(i).getNodeType() == Node.ELEMENT_NODE &&
                        t_NodeList.item(i).getNodeName().equals("version"))
                    mCoverLayoutInfo.version = Integer.parseInt(t_NodeList.item(i).getTextContent().trim());
                else if (t_NodeList.item(i).getNodeType() == Node.ELEMENT_NODE &&
                        t_NodeList.item(i).getNodeName().equals("size"))
                    mCoverLayoutInfo.size = Float.parseFloat(t_NodeList.item(i).getTextContent());
                else if (t_NodeList.item(i).getNodeType() == Node.ELEMENT_NODE &&
                        t_NodeList.item(i).getNodeName().equals("group"))
                {
                    LayoutInfo.Group subGroup = new LayoutInfo.Group();
                    Element eGroup = (Element) t_NodeList.item(i);
                    subGroup.name = eGroup.getAttribute("name");
                    // Cover groups read only the name attribute; size, caltype and display are not
                    // set here.
                    NodeList t_ChildNodeList = t_NodeList.item(i).getChildNodes();
                    ArrayList<LayoutInfo.item> t_iList = new ArrayList<>();
                    for (int j = 0; j < t_ChildNodeList.getLength(); j++)
                    {
                        if (t_ChildNodeList.item(j).getNodeType() == Node.ELEMENT_NODE &&
                                t_ChildNodeList.item(j).getNodeName().equals("item"))
                        {
                            Element eItem = (Element) t_ChildNodeList.item(j);
                            LayoutInfo.item t_Item = new LayoutInfo.item();
                            // Cover items take type, xml and thumb but no caltype.
                            t_Item.type = eItem.getAttribute("type");
                            t_Item.xml = eItem.getAttribute("xml");
                            t_Item.thumb = eItem.getAttribute("thumb");
                            t_iList.add(t_Item);
                        }
                    }

                    subGroup.items = t_iList;
                    t_Group.add(subGroup);
                }
            }
            // The same all-or-nothing assignment as for the layout groups.
            mCoverLayoutInfo.group = t_Group;
        }
        catch (IOException e)
        {
            e.printStackTrace();
        }
        catch (ParserConfigurationException e)
        {
            e.printStackTrace();
        }
        catch (SAXException e)
        {
            e.printStackTrace();
        }
        catch (NumberFormatException e)
        {
            e.printStackTrace();
        }
        // Closes the cover stream after success and after any caught failure.
        if (iStream != null)
        {
            try
            {
                iStream.close();
            }
            catch (IOException e)
            {
                e.printStackTrace();
            }
        }
    }
}
