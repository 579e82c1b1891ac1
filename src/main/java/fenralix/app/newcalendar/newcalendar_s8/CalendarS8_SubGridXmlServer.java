/*
 * Fetches the grid catalogue from the server and loads it into mGridInfo, also recording which
 * category entry is marked selected. Construction triggers initDocument at once, so the download
 * and DOM parse happen synchronously. The root's direct children are dispatched by name. A
 * category is scanned for its selected info entry, version and size set scalar fields, and each
 * group becomes a LayoutInfo.Group whose items inherit the group's caltype. Caught parse and
 * number errors are printed and leave partial results.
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

public class CalendarS8_SubGridXmlServer {
    private String gridxmlPath;

    private Document mDocumentXML = null;

    private Element rootElement = null;

    public LayoutInfo mGridInfo = new LayoutInfo();
    /**
     * Stays empty unless some category info entry carries selected="1".
     */
    public String categorySelectName = "";
    
    public CalendarS8_SubGridXmlServer(Context actContext) {
        gridxmlPath = Utils.getServer(actContext) + "download/calendar_s9/grid.asp";

        initDocument(actContext);
    }

    public void initDocument(Context actContext) {

        InputStream inputStream = null;

        DocumentBuilderFactory documentBuilderFactory;

        DocumentBuilder documentBuilder;


        try {
            inputStream = Utils.OpenHttpConnection(gridxmlPath);
            // With no stream there is no parse and no close, so mGridInfo keeps its defaults and
            // categorySelectName stays empty.
            if (inputStream == null) return;

            documentBuilderFactory = DocumentBuilderFactory.newInstance();

            documentBuilder = documentBuilderFactory.newDocumentBuilder();

            mDocumentXML = documentBuilder.parse(inputStream);

            rootElement = mDocumentXML.getDocumentElement();
            
            ArrayList<fenralix.app.general.LayoutInfo.Group> group = new ArrayList<fenralix.app.general.LayoutInfo.Group>();
            
            NodeList nodes = rootElement.getChildNodes();
            for( int i=0; i<nodes.getLength(); i++ ){
            	// Categories, groups, version and size may appear in any order among the root's
            	// children, because each branch checks node type and name on its own.
            	if( nodes.item(i).getNodeType() == Node.ELEMENT_NODE &&
            		nodes.item(i).getNodeName().equals("category")){
           		 	Element element = (Element) nodes.item(i);
           		 	NodeList itemElements = nodes.item(i).getChildNodes();
           		 	ArrayList<LayoutInfo.item> items =  new ArrayList<LayoutInfo.item>();
           		 	for(int index = 0; index < itemElements.getLength(); index++){
       				 	if(itemElements.item(index).getNodeType() == Node.ELEMENT_NODE && 
       						 itemElements.item(index).getNodeName().equals("info")){
       					 	Element eitem = (Element)itemElements.item(index);
       					 	fenralix.app.general.LayoutInfo.item inneritem = new LayoutInfo.item();
       					 	// Only the exact string "1" counts as selected. When several info
       					 	// entries are selected, even across different categories, each one
       					 	// overwrites the previous name, so the last one in document order
       					 	// wins.
       					 	if (eitem.getAttribute("selected").equals("1")) {
       					 	    categorySelectName = eitem.getAttribute("name");
       					 	}
       				 	}
           		 	}
           		}
            	else if( nodes.item(i).getNodeType() == Node.ELEMENT_NODE &&
            		nodes.item(i).getNodeName().equals("version") ){
            		// Trimmed before parsing, as " 2 " gives 2. Bad text throws
            		// NumberFormatException and stops reading the remaining children.
            		mGridInfo.version = Integer.parseInt(nodes.item(i).getTextContent().trim());
            	}
            	else if( nodes.item(i).getNodeType() == Node.ELEMENT_NODE &&
                    nodes.item(i).getNodeName().equals("size") ){
            		mGridInfo.size = Float.parseFloat(nodes.item(i).getTextContent());
            	} 
            	else if( nodes.item(i).getNodeType() == Node.ELEMENT_NODE &&
                 	nodes.item(i).getNodeName().equals("group") ){
            		fenralix.app.general.LayoutInfo.Group infoGroup = new fenralix.app.general.LayoutInfo.Group();
            		 
            		Element element = (Element) nodes.item(i);
        			 
            		infoGroup.name = element.getAttribute("name");
        			infoGroup.size = element.getAttribute("size");
        			infoGroup.caltype = element.getAttribute("caltype");
        			 
        			// Only the exact value "on" sets display to true; anything else, including an
        			// absent attribute, gives false.
        			if(element.getAttribute("display").equals("on")){
        				 infoGroup.display = true;
        			} else {
        				 infoGroup.display = false;
        			}
        			
        			NodeList itemElements = nodes.item(i).getChildNodes();
        			 
        			ArrayList<LayoutInfo.item> items =  new ArrayList<LayoutInfo.item>();
        			for(int index = 0; index<itemElements.getLength(); index++){
        				if(itemElements.item(index).getNodeType() == Node.ELEMENT_NODE && 
        						itemElements.item(index).getNodeName().equals("item")){
        					Element eitem = (Element)itemElements.item(index);
        					fenralix.app.general.LayoutInfo.item inneritem = new LayoutInfo.item();
        					inneritem.type = eitem.getAttribute("type");
        					// Items take caltype from their enclosing group rather than from their
        					// own attribute. For example, a group with caltype="A" gives every one
        					// of its items caltype "A". Grid items never have their xml field set
        					// here.
        					inneritem.caltype = infoGroup.caltype; 
        					inneritem.thumb = eitem.getAttribute("thumb");
        					
        					items.add(inneritem);
        				}
        			}
        			infoGroup.items = items;
        			group.add(infoGroup);
        		}
            }
            // Assigned only after all children are read. An exception mid-loop leaves group unset
            // while version, size or categorySelectName may already hold values.
            mGridInfo.group = group;
		} catch (IOException e) {
			e.printStackTrace();
		} catch (ParserConfigurationException e) {
			e.printStackTrace();
		} catch (SAXException e) {
			e.printStackTrace();
		} catch (NumberFormatException e) {
			e.printStackTrace();
		}
        
        if(inputStream != null){
        	try {
				inputStream.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
        }
    }

}
