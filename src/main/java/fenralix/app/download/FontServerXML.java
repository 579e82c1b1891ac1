/*
 * Downloads a font XML file from the server and adds a FontInfo to mServerFontInfos for every font
 * element directly under the root. The constructor runs initDocument at once, so the list is
 * filled when construction returns. Errors are printed and stop the parse, keeping fonts already
 * added, and finally closes the stream.
 */
package fenralix.app.download;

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

import fenralix.app.data.FontInfo;
import fenralix.app.utils.Utils;

public class FontServerXML {
	Document mDocumentXML;
	Element rootElement;
	
	/**
	 * One entry per font element, in document order, with no filtering.
	 */
	public ArrayList<FontInfo> mServerFontInfos = new ArrayList<FontInfo>();
	public Node mNodeImage = null;
	
	int imageCount = 0;
	
	public FontServerXML( Context context ) {
		initDocument(context);
	}
	
	public void initDocument( Context context ) {
		InputStream stream = null;

		try {
			stream = Utils.OpenHttpConnection( Utils.getServer(context) + "/download/font/font.xml" );
		
			if (stream != null ) {
				mDocumentXML = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse( stream );
				rootElement = mDocumentXML.getDocumentElement();
				NodeList rootNode = rootElement.getChildNodes();

				for (int i=0; i<rootNode.getLength(); ++i) {
					
					// Only direct children of the root are checked, so font elements nested deeper
					// are not read.
					if (rootNode.item(i).getNodeType() == Node.ELEMENT_NODE &&
							rootNode.item(i).getNodeName().equals("font") ) {
						FontInfo fontInfo = new FontInfo();
						NodeList fontList = rootNode.item(i).getChildNodes();
						
						for (int j=0; j<fontList.getLength();++j) {
							Node node = fontList.item(j);
							
							if(node.getNodeType() == Node.ELEMENT_NODE && 
									node.getNodeName().equals("id") ) {
								fontInfo.id = Integer.parseInt(node.getTextContent());
							}
							else if(node.getNodeType() == Node.ELEMENT_NODE && 
									node.getNodeName().equals("name") ) {
								fontInfo.name = node.getTextContent();
							}
							else if(node.getNodeType() == Node.ELEMENT_NODE && 
									node.getNodeName().equals("path") ) {
								fontInfo.path = node.getTextContent();
							}
							else if(node.getNodeType() == Node.ELEMENT_NODE && 
									node.getNodeName().equals("version") ) {
								fontInfo.version = Integer.parseInt(node.getTextContent());
							}
							else if(node.getNodeType() == Node.ELEMENT_NODE && 
									node.getNodeName().equals("size") ) {
								// size is parsed as a float. Bad text throws NumberFormatException
								// and ends the loop, so that font is not added.
								fontInfo.size = Float.parseFloat(node.getTextContent());
							}
						}
						// Added even when some fields were absent; those keep FontInfo's defaults.
						mServerFontInfos.add( fontInfo );
					}
				}
			}
		} catch(IOException e) {
			e.printStackTrace();
		} catch(ParserConfigurationException e) {
			e.printStackTrace();
		} catch(SAXException e) {
			e.printStackTrace();
		} catch(NumberFormatException e) {
			e.printStackTrace();
		} finally {
			if (stream != null) {
				try {
					stream.close();
				} catch(IOException e) {
					e.printStackTrace();
				}
			}
		}
	}
}
