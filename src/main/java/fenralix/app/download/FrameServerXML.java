/*
 * Fetches frame.xml from the server and parses each top-level frame element into a FrameInfo with
 * its id, name and version. All of this runs in the constructor, so the network request and the
 * parsing happen wherever the object is created. Errors are printed and leave mServerFrameInfos
 * holding whatever was parsed before the failure.
 */
package fenralix.app.download;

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

import fenralix.app.data.FrameInfo;
import fenralix.app.utils.Utils;

public class FrameServerXML {

	/**
	 * Frames in document order; it is empty when the request or the parsing fails before the first
	 * frame.
	 */
	public ArrayList<FrameInfo> mServerFrameInfos = new ArrayList<FrameInfo>();

	public Node mNodeImage = null;

	/** The XML root element. */
	Element rootElement;
	
	/** The XML Document Object Model (DOM). */
	Document mDocumentXML;
	
	public FrameServerXML(Context context) {
		initDocument(context);
	}

	/**
	 * Loads the frame list from the server's XML document.
	 */
	public void initDocument(Context context) {

		InputStream is = null;
		try {
			is = Utils.OpenHttpConnection(Utils.getServer(context)+"/download/frame/frame.xml");
			if(is != null) {
				DocumentBuilderFactory builderFactory = DocumentBuilderFactory.newInstance();
				DocumentBuilder docBuilder = builderFactory.newDocumentBuilder();
	
				mDocumentXML = docBuilder.parse(is);
	
				rootElement = mDocumentXML.getDocumentElement();
	
				NodeList frames = rootElement.getChildNodes();
				
				for( int nIndex = 0; nIndex < frames.getLength(); nIndex++ ) {

					if(frames.item(nIndex).getNodeType() != Node.ELEMENT_NODE) 
						continue;
	
					// Only direct children of the root named "frame" are read; other elements and
					// text nodes are skipped.
					if(frames.item(nIndex).getNodeName().equals("frame")) {
	
						FrameInfo finfo = new FrameInfo();
	
						Node childNode;
						
						NodeList childs = frames.item(nIndex).getChildNodes();
						
						for( int ny = 0; ny < childs.getLength(); ny++ ) {
	
							childNode = childs.item(ny);
							
							// Child elements other than id, name and version are ignored, and a
							// missing one leaves that FrameInfo field at its default.
							if(childNode.getNodeType() == Node.ELEMENT_NODE && childNode.getNodeName().equals("id")) {
								finfo.id = Integer.parseInt(childNode.getTextContent());
							}
							else if(childNode.getNodeType() == Node.ELEMENT_NODE && childNode.getNodeName().equals("name")) {
								finfo.name = childNode.getTextContent();
							}
							else if(childNode.getNodeType() == Node.ELEMENT_NODE && childNode.getNodeName().equals("version")) {
								finfo.version = Integer.parseInt(childNode.getTextContent());
							}
						}
	
						mServerFrameInfos.add(finfo);
					} 				
				}
			}
		} catch (IOException e) {
			e.printStackTrace();
		} catch (ParserConfigurationException e) {
			e.printStackTrace();
		} catch (SAXException e) {
			e.printStackTrace();
		} catch (NumberFormatException e) {
			e.printStackTrace();
		} finally {
			if(is != null) {
				try {
					is.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		
	}
}
