/*
 * Fetches an icon catalogue XML over HTTP as soon as it is constructed, and parses it into
 * mIconInfo as a version number plus named groups of items, each with a type, id and file name.
 * The constructor builds the URL and calls initDocument once. On I/O, parser configuration or
 * parse errors the stack trace is printed and mIconInfo keeps whatever had been filled in so far.
 */
package fenralix.app.magnet;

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

import fenralix.app.general.IconInfo;
import fenralix.app.utils.Utils;

public class MagnetIconServerXML {
	
	private String backgroundxmlPath;
	private String iconxmlPath;
	Document mDocumentXML;
	Element rootElement;
	public IconInfo mIconInfo = new IconInfo();
	public MagnetIconServerXML(Context context) {
		// "download/" is appended straight after getServer's result, with no separator added.
		String server = Utils.getServer(context) + "download/";
		
		iconxmlPath = server + "icon/" + "icons.asp";
	
		initDocument();
	}
	
	public void initDocument() {
		InputStream is = null;
		try {
			is = Utils.OpenHttpConnection(iconxmlPath);

			// A null stream skips parsing and leaves mIconInfo at its defaults.
			if (is != null) {
				DocumentBuilderFactory mBuilderFactory = DocumentBuilderFactory
						.newInstance();
				// external entities are not resolved
				try {
					// External general and parameter entities are switched off; a parser that
					// rejects either feature is used with its default settings.
					mBuilderFactory.setFeature("http://xml.org/sax/features/external-general-entities", false);
					mBuilderFactory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
				} catch (ParserConfigurationException e) {
					// feature not supported by this parser
				}
				DocumentBuilder mDocumentBuilder = mBuilderFactory
						.newDocumentBuilder();

				mDocumentXML = mDocumentBuilder.parse(is);
				rootElement = mDocumentXML.getDocumentElement();
				ArrayList<IconInfo.Group> tempgroup = new ArrayList<IconInfo.Group>();
				NodeList layouts = rootElement.getChildNodes();
				
				// Only direct children of the root are read: a version element sets the version,
				// and each group element becomes one group; other nodes are ignored.
				for (int i = 0; i < layouts.getLength(); i++) {
					if(layouts.item(i).getNodeType() == Node.ELEMENT_NODE &&
							layouts.item(i).getNodeName().equals("version")) {
						mIconInfo.version = Integer.parseInt(layouts.item(i).getTextContent());
					}
					else if(layouts.item(i).getNodeType() == Node.ELEMENT_NODE &&
							layouts.item(i).getNodeName().equals("group")) {
						Element group = (Element) layouts.item(i);
						IconInfo.Group tempGroupINfo = new IconInfo.Group();
						tempGroupINfo.name = group.getAttribute("name");
						NodeList items = layouts.item(i).getChildNodes();
						ArrayList<IconInfo.item> tempitems = new ArrayList<IconInfo.item>();
						for (int j = 0; j < items.getLength(); j++) {
	
							if (items.item(j).getNodeType() == Node.ELEMENT_NODE
									&& items.item(j).getNodeName().equals("item")) {
	
								Element item = (Element) items.item(j);
								IconInfo.item tempitem = new IconInfo.item();
								tempitem.type = item.getAttribute("type");
								tempitem.id = item.getAttribute("id");
								tempitem.filename = item.getTextContent();
								// All spaces are removed from the item text, so "a b.png" becomes
								// "ab.png".
								tempitem.filename = tempitem.filename.replaceAll(" ", "");
								tempitems.add(tempitem);
							}
						}
						tempGroupINfo.items  = tempitems;
						tempgroup.add(tempGroupINfo);
						// Assigned after each group, always to the same list, so after the loop it
						// holds every group in document order; with no group element the field is
						// left untouched.
						mIconInfo.group = tempgroup;
					}
				}
			}
		} catch (IOException e1) {
			e1.printStackTrace();
		} catch (ParserConfigurationException e) {
			e.printStackTrace();
		} catch (SAXException e) {
			e.printStackTrace();
		} finally {
			// Closes the stream on success and after any caught error.
			if (is != null) {
				try {
					is.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}

	}

}
