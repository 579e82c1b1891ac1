/*
 * Downloads the font list from the server's font config path, parses it with DOM and fills
 * mServerFontInfos with one FontInfo for each font element whose usefull value is above zero. The
 * constructor creates the list and runs initDocument at once, so the data is ready when
 * construction returns. Network, parser and number errors are printed and end the parse, keeping
 * any fonts added before them. The stream is closed in finally.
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

public class FontServerNewXML {
	Document mDocumentXML;
	Element rootElement;
	
	/**
	 * Filled once, by the constructor, with the kept fonts in document order.
	 */
	public ArrayList<FontInfo> mServerFontInfos;
	public Node mNodeImage;
	
	int imageCount = 0;
	
	public FontServerNewXML( Context context ) {
		mServerFontInfos = new ArrayList<FontInfo>();	
		mNodeImage = null;
		
		initDocument(context);
	}
	
	public void initDocument( Context context ) {
		InputStream stream = null;
		String DownloadServer = Utils.getServer(context);
		
		try {
			stream = Utils.OpenHttpConnection( DownloadServer + "/download/config/font.asp" );
	
			if (stream != null ) {
				mDocumentXML = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse( stream );
				rootElement = mDocumentXML.getDocumentElement();
				NodeList rootNode = rootElement.getChildNodes();

				for (int i=0; i<rootNode.getLength(); ++i) {
					
					// Fetched for every root child, text nodes included, but used only when the
					// child is the fenralix_font_list element.
					NodeList childList = rootNode.item(i).getChildNodes();
				
					if (rootNode.item(i).getNodeType()==Node.ELEMENT_NODE &&
						rootNode.item(i).getNodeName().equals("fenralix_font_list") ) {
						// Expected shape: root, then fenralix_font_list, then font, then its
						// fields.
						for (int j=0; j<childList.getLength();++j) {
							if (childList.item(j).getNodeType()==Node.ELEMENT_NODE &&
									childList.item(j).getNodeName().equals("font") ) {
								FontInfo fontInfo = new FontInfo();
								NodeList fontInfoList = childList.item(j).getChildNodes();
								for (int k=0; k<fontInfoList.getLength();++k) {
									Node node = fontInfoList.item(k);
									if(node.getNodeType() == Node.ELEMENT_NODE && 
											node.getNodeName().equals("code") ) {
										fontInfo.code = node.getTextContent();
										// idcode is the code with every space removed. For
										// example, "Ab Cd" becomes "AbCd".
										fontInfo.idcode = fontInfo.code.replaceAll(" ", "");
										
									}
									else if(node.getNodeType() == Node.ELEMENT_NODE && 
											node.getNodeName().equals("name") ) {
										fontInfo.name = node.getTextContent();
									}
									else if(node.getNodeType() == Node.ELEMENT_NODE && 
											node.getNodeName().equals("version") ) {
										fontInfo.version = Integer.parseInt(node.getTextContent());
									}
									else if(node.getNodeType() == Node.ELEMENT_NODE && 
											node.getNodeName().equals("usefull") ) {
										fontInfo.usefull = Integer.parseInt(node.getTextContent());
									}
									else if(node.getNodeType() == Node.ELEMENT_NODE && 
											node.getNodeName().equals("font_file") ) {
										fontInfo.font_file = node.getTextContent();
										// replace swaps every ".zip" occurrence. For example,
										// "x.zip" becomes "x.ttf", while a name without ".zip" is
										// kept as is.
										if(fontInfo.font_file.contains(".zip")) {
											fontInfo.font_file = fontInfo.font_file.replace(".zip", ".ttf");
										}
									}
									else if(node.getNodeType() == Node.ELEMENT_NODE && 
											node.getNodeName().equals("img_file") ) {
										fontInfo.img_file = node.getTextContent();
									}
								}
								// Fonts whose usefull is zero or negative are parsed but dropped.
								if(fontInfo.usefull >0) {
									mServerFontInfos.add( fontInfo );
								}
								
							}
						}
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
			// finally closes the stream on success and after each caught exception alike.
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
