/*
 * Downloads an icon catalogue as XML from the server and turns it into the public IconInfo held in
 * mIconInfo. The constructor builds the URL from the configured server address and immediately
 * runs initDocument, so the fetch and parse happen during construction. Parsing reads the root's
 * version number and, for each group element, its name and the type, id and file name of its item
 * children. Any I/O or XML error is only logged, and mIconInfo then keeps whatever it held when
 * the error occurred.
 */
package fenralix.app.apparel;

import android.content.Context;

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

import fenralix.app.general.IconInfo;
import fenralix.app.utils.Utils;

public class ApparelIconServerXML {
	Document mDocumentXML;
	Element rootElement;

	public IconInfo mIconInfo = new IconInfo();
	private String iconxmlPath;
	private String backgroundxmlPath;
	
	public ApparelIconServerXML(Context mContext) {
		iconxmlPath = Utils.getServer(mContext) + "download/icon/icons.asp";
		
		initDocument();
	}
	
	public void initDocument() {
		InputStream is = null;
		try {
			is = Utils.OpenHttpConnection(iconxmlPath);
			if (is != null) {
				mDocumentXML = DocumentBuilderFactory.newInstance()
						.newDocumentBuilder().parse(is);
				rootElement = mDocumentXML.getDocumentElement();
				ArrayList<IconInfo.Group> group = new ArrayList<IconInfo.Group>();
				NodeList childNodes = rootElement.getChildNodes();
				for (int i = 0; i < childNodes.getLength(); i++) {
					// Only direct children of the root are examined, and non-element nodes such as
					// whitespace text are ignored by the node-type checks.
					if (childNodes.item(i).getNodeType() == Node.ELEMENT_NODE
							&& childNodes.item(i).getNodeName()
									.equals("version")) {
						mIconInfo.version = Integer.parseInt(childNodes.item(i).getTextContent().trim());
					} else if ( childNodes.item(i).getNodeType() == Node.ELEMENT_NODE
							&& childNodes.item(i).getNodeName().equals("group")) {
						Element newElement = (Element) childNodes.item(i);
						IconInfo.Group mGroup = new IconInfo.Group();
						mGroup.name = newElement.getAttribute("name");
						NodeList childNodes2 = childNodes.item(i).getChildNodes();
						ArrayList<IconInfo.item> item = new ArrayList<IconInfo.item>();
						for (int j = 0; j < childNodes2.getLength(); j++) {
							if ( childNodes2.item(j).getNodeType() == Node.ELEMENT_NODE
									&& childNodes2.item(j).getNodeName().equals("item") ) {
								Element newElement2 = (Element) childNodes2.item(j);
								IconInfo.item mItem = new IconInfo.item();
								mItem.type = newElement2.getAttribute("type");
								mItem.id = newElement2.getAttribute("id");
								mItem.filename = newElement2.getTextContent();
								// Only the plain space character is removed, including spaces
								// inside the name: " a b.png " becomes "ab.png", while tabs and
								// newlines remain.
								mItem.filename = mItem.filename.replaceAll(" ", "");
								item.add(mItem);
							}
						}
						mGroup.items = item;
						group.add(mGroup);
						// The same list is assigned again after each group, so by the end it holds
						// every group in document order; if there is no group element,
						// mIconInfo.group is never touched.
						mIconInfo.group = group;
					}
				}
			}
		}catch (IOException exc) {
			exc.printStackTrace();
		} catch (ParserConfigurationException exc) {
			exc.printStackTrace();
		} catch (SAXException exc) {
			exc.printStackTrace();
		} finally {
			if (is != null) {
				try {
					is.close();
				} catch (IOException exc) {
					exc.printStackTrace();
				}
			}
		}
	}
}
