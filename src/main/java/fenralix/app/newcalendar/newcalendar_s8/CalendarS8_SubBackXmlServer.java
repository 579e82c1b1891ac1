/*
 * Downloads the background catalogue from the server and turns it into mBackgroundInfo. The
 * constructor builds the request URL and immediately calls initDocument, so the fetch and DOM
 * parse run synchronously on whatever thread creates the object. initDocument reads only the
 * root's direct children. Version and size fill scalar fields, and each group element becomes a
 * LayoutInfo.Group holding its item children. Parse and number errors are printed and swallowed,
 * so the info can be left partly filled.
 */
package fenralix.app.newcalendar.newcalendar_s8;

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

public class CalendarS8_SubBackXmlServer {
    private String backxmlPath;

    /**
     * Holds the parsed document and its root after initDocument returns. Both stay null if no
     * stream was opened or parsing threw before they were set.
     */
    private Document mDocumentXML = null;

    private Element rootElement = null;

    /**
     * Filled in place by initDocument, so callers read it after construction. The group list is
     * assigned only after the loop finishes, so a failure partway leaves group at its previous
     * value while version or size may already be set.
     */
    public LayoutInfo mBackgroundInfo = new LayoutInfo();
    
    public CalendarS8_SubBackXmlServer(Context actContext) {
        backxmlPath = Utils.getServer(actContext) + "download/calendar_s9/background.asp";

        initDocument(actContext);
    }

    public void initDocument(Context actContext) {

        InputStream inputStream = null;

        DocumentBuilderFactory documentBuilderFactory;

        DocumentBuilder documentBuilder;

        try {
            inputStream = Utils.OpenHttpConnection(backxmlPath);
            // A null stream means there is nothing to parse or close, so returning here skips both
            // steps.
            if (inputStream == null) return;

            documentBuilderFactory = DocumentBuilderFactory.newInstance();

            documentBuilder = documentBuilderFactory.newDocumentBuilder();

            mDocumentXML = documentBuilder.parse(inputStream);

            rootElement = mDocumentXML.getDocumentElement();
            
            ArrayList<fenralix.app.general.LayoutInfo.Group> group = new ArrayList<fenralix.app.general.LayoutInfo.Group>();
            
            NodeList nodes = rootElement.getChildNodes();
            for( int i=0; i<nodes.getLength(); i++ ){
            	 if( nodes.item(i).getNodeType() == Node.ELEMENT_NODE &&
            	 nodes.item(i).getNodeName().equals("version") ){
            		 // The version text is trimmed before parsing, so "\n 3 \n" yields 3. A
            		 // non-numeric value throws NumberFormatException, which aborts the rest of
            		 // the loop.
            		 mBackgroundInfo.version = Integer.parseInt(nodes.item(i).getTextContent().trim());
            	 }
            	 else if( nodes.item(i).getNodeType() == Node.ELEMENT_NODE &&
                 	 nodes.item(i).getNodeName().equals("size") ){
            		 mBackgroundInfo.size = Float.parseFloat(nodes.item(i).getTextContent());
            	 } 
            	 else if( nodes.item(i).getNodeType() == Node.ELEMENT_NODE &&
                     	 nodes.item(i).getNodeName().equals("group") ){
            		 fenralix.app.general.LayoutInfo.Group infoGroup = new fenralix.app.general.LayoutInfo.Group();
            		 
        			 Element element = (Element) nodes.item(i);

        			 // A DOM getAttribute call gives an empty string rather than null for a
        			 // missing attribute, so these fields are never null.
        			 infoGroup.name = element.getAttribute("name");
        			 infoGroup.size = element.getAttribute("size");
        			 infoGroup.caltype = element.getAttribute("caltype");
        			 
        			 // Only the exact lowercase value "on" enables display; "ON", "true" or a
        			 // missing attribute all give false.
        			 if(element.getAttribute("display").equals("on")){
        				 infoGroup.display = true;
        			 }else{
        				 infoGroup.display = false;
        			 }
        			 
        			 
        			 // Only direct children named item are taken. Whitespace text nodes and deeper
        			 // descendants are skipped.
        			 NodeList itemElements = nodes.item(i).getChildNodes();
        			 
        			 ArrayList<LayoutInfo.item> items =  new ArrayList<LayoutInfo.item>();
        			 for(int index = 0; index<itemElements.getLength(); index++){
        				 if(itemElements.item(index).getNodeType() == Node.ELEMENT_NODE && 
        						 itemElements.item(index).getNodeName().equals("item")){
        					 Element eitem = (Element)itemElements.item(index);
        					 fenralix.app.general.LayoutInfo.item inneritem = new LayoutInfo.item();
        					 inneritem.type = eitem.getAttribute("type");
        					 inneritem.caltype = eitem.getAttribute("caltype");
        					 inneritem.xml = eitem.getAttribute("xml");
        					 inneritem.thumb = eitem.getAttribute("thumb");
        					 
        					 items.add(inneritem);
        				 }
        			 }
        			 infoGroup.items = items;
        			 group.add(infoGroup);
        		 }
            }
            mBackgroundInfo.group = group;
		} catch (IOException e) {
			e.printStackTrace();
		} catch (ParserConfigurationException e) {
			e.printStackTrace();
		} catch (SAXException e) {
			e.printStackTrace();
		} catch (NumberFormatException e) {
			e.printStackTrace();
		}
        
        // The stream is closed both after success and after any of the caught failures above.
        if(inputStream != null){
        	try {
				inputStream.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
        }
    }
}
