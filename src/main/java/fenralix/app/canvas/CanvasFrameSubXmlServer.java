/*
 * Fetches a download manifest XML from the server, reads the downloadfiles element's total and
 * size, and collects one entry per file child with its version attribute and its text as the name.
 * The constructor runs the fetch at once, so mDownloadFilesInfos is filled after construction, and
 * initDocument can be called again to refresh it.
 */
package fenralix.app.canvas;

import android.content.Context;

import java.io.IOException;
import java.io.InputStream;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

import fenralix.app.dicabook.DownloadFiles;
import fenralix.app.utils.Utils;

public class CanvasFrameSubXmlServer {
	Document mDocumentXML;
	Element rootElement;

	public DownloadFiles mDownloadFilesInfos = new DownloadFiles();
	
	public CanvasFrameSubXmlServer(Context _context) {
		initDocument(_context);
	}
	
	public void initDocument(Context _context) {
		// The endpoint path is appended to the server base from Utils.getServer.
		String url = Utils.getServer(_context) + "/download/canvas/download_s1.asp";		//서버 연결
		InputStream is = null;
		
		try {
			is = Utils.OpenHttpConnection(url);
			// Clearing before parsing makes a refresh replace the previous entries; total and size
			// change only when a downloadfiles element is found.
			mDownloadFilesInfos.files.clear();
			// A null stream leaves the list empty and total and size unchanged.
			if(is!=null)
			{
		    	mDocumentXML = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(is);
		    	
		    	rootElement = mDocumentXML.getDocumentElement();
		    	NodeList rootNode = rootElement.getChildNodes();
				for(int i =0; i<rootNode.getLength(); i++) {
					if(rootNode.item(i).getNodeType() == Node.ELEMENT_NODE 
							&& rootNode.item(i).getNodeName().equals("downloadfiles")) {
							
						Element data = (Element) rootNode.item(i);
						// total and version must be integers and size a number, or
						// NumberFormatException stops parsing with the entries read so far kept.
						mDownloadFilesInfos.total = Integer.parseInt(data.getAttribute("total"));
						mDownloadFilesInfos.size = Float.parseFloat(data.getAttribute("size"));
						
						NodeList stageNode = rootNode.item(i).getChildNodes();
						for(int j = 0; j < stageNode.getLength(); j ++) {
							if(stageNode.item(j).getNodeType() == Node.ELEMENT_NODE
									&&stageNode.item(j).getNodeName().equals("file")) {
								
								Element fileData = (Element) stageNode.item(j);
								
								DownloadFiles.file tmp = new DownloadFiles.file();
								tmp.version = Integer.parseInt(fileData.getAttribute("version"));
								// The name is the element's whole text content, including any
								// surrounding whitespace.
								tmp.name = stageNode.item(j).getTextContent();
								mDownloadFilesInfos.files.add(tmp);
							}
						}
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
		} 
		
		// The close runs after the catch blocks, so it happens both after a normal run and after
		// each handled exception.
		if(is != null) {
			try {
				is.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}
}
