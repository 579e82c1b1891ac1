/*
 * Downloads the server's sticker.xml during construction and parses it with DOM into
 * mServerStickerInfos, one StickerInfo per sticker element directly under the root. The child
 * elements id, name, path, version, size and listimage fill the matching fields, and each file
 * element inside filelist is appended to vtIconList.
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

import fenralix.app.data.StickerInfo;
import fenralix.app.utils.Utils;

public class StickerServerXML {
	Document mDocumentXML;
	Element rootElement;

	/**
	 * Filled only by the constructor. It stays empty when the fetch returns null or fails before
	 * the first sticker, and keeps what was parsed so far when a later step fails.
	 */
	public ArrayList<StickerInfo> mServerStickerInfos = new ArrayList<StickerInfo>();
	public Node mNodeImage = null;

	public StickerServerXML(Context context) {
		initDocument(context);
	}

	public void initDocument(Context context) {
        String baseUrl = Utils.getServer(context)+"/download/sticker/";
        String urlStr = baseUrl + "sticker.xml";
		InputStream fd = null;
		try {
			fd = Utils.OpenHttpConnection(urlStr);

			if (fd != null) {
				DocumentBuilder builder = DocumentBuilderFactory.newInstance()
						.newDocumentBuilder();
				// 문서를 파싱함
				mDocumentXML = builder.parse(fd);
				// 루트 엘리먼트를 가져옴
				rootElement = mDocumentXML.getDocumentElement();
				
				NodeList rootNodes = rootElement.getChildNodes();

				for( int idx=0 ; idx<rootNodes.getLength() ; idx++ ){
					// Checking the node type skips the whitespace text nodes between elements;
					// unknown element names are ignored and leave the StickerInfo defaults.
					if( rootNodes.item(idx).getNodeType() == Node.ELEMENT_NODE && rootNodes.item(idx).getNodeName().equals("sticker") ){
						StickerInfo sticker = new StickerInfo();
						
						NodeList stickerNodes = rootNodes.item(idx).getChildNodes();
						
						for( int i=0 ; i<stickerNodes.getLength() ; i++){
							Node node = stickerNodes.item(i);
							if(node.getNodeType() == Node.ELEMENT_NODE && node.getNodeName().equals("id")){
								// A non-numeric id or version throws NumberFormatException, which
								// none of the catch clauses below handle, so it leaves the
								// constructor after finally closes the stream.
								sticker.id = Integer.parseInt(node.getTextContent());
							}
							else if(node.getNodeType() == Node.ELEMENT_NODE && node.getNodeName().equals("name")){
								sticker.name = node.getTextContent();
							}
							else if(node.getNodeType() == Node.ELEMENT_NODE && node.getNodeName().equals("path")){
								sticker.path = node.getTextContent();
							}
							else if(node.getNodeType() == Node.ELEMENT_NODE && node.getNodeName().equals("version")){
								sticker.version = Integer.parseInt(node.getTextContent());
							}
							else if(node.getNodeType() == Node.ELEMENT_NODE && node.getNodeName().equals("size")){
								sticker.size = Float.parseFloat(node.getTextContent());
							}else if(node.getNodeType() == Node.ELEMENT_NODE && node.getNodeName().equals("listimage")){
								sticker.firstIconName = node.getTextContent();
							}else if(node.getNodeType() == Node.ELEMENT_NODE && node.getNodeName().equals("filelist")){
								NodeList fileNodeList = node.getChildNodes();
								
								for( int k=0 ; k < fileNodeList.getLength() ; k++){
									Node fileNode = fileNodeList.item(k);
									
									if(fileNode.getNodeType() == Node.ELEMENT_NODE && fileNode.getNodeName().equals("file")){
										sticker.vtIconList.add(fileNode.getTextContent());
									}
								}
							}
						}
						// A sticker is added only after all of its children have been read.
						mServerStickerInfos.add(sticker);
					}
				}
			}
		} catch (IOException e) {
			e.printStackTrace();
		} catch (ParserConfigurationException e) {
			e.printStackTrace();
		} catch (SAXException e) {
			e.printStackTrace();
		} finally {
			// Runs on every path, closing the connection stream whether parsing succeeded or not.
			if (fd != null) {
				try {
					fd.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
	}
}
