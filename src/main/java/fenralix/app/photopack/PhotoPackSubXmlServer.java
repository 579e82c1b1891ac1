/*
 * Downloads an XML list of files from the photo pack path on the configured server and parses it
 * into mDownloadFilesInfos. The constructor builds the URL and runs the fetch at once, so the list
 * is filled when construction returns. The root's downloadfiles element supplies total and size,
 * and each of its file children adds one entry built from its version attribute and text.
 */
package fenralix.app.photopack;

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
import fenralix.app.utils.GlobalConst;
import fenralix.app.utils.Utils;

public class PhotoPackSubXmlServer {

	private String downloadxmlPath;
	private int m_nProduct;
	public DownloadFiles mDownloadFilesInfos = new DownloadFiles();
	public PhotoPackSubXmlServer(Context context) {
		
		downloadxmlPath = Utils.getServer(context) + GlobalConst.SEVER_PHOTOPACK_PATH + "download.asp";
		initDocument();
    }
	
    public void initDocument() {

    	InputStream is = null;
		
		try {
			
			is = Utils.OpenHttpConnection(downloadxmlPath);
			
			// Cleared before parsing, so a failed or empty response leaves an empty list while
			// total and size keep their earlier values.
			mDownloadFilesInfos.files.clear();
			if(is != null)
			{
				DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
				// Do not resolve external entities in downloaded XML
				try {
					factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
					factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
				} catch (ParserConfigurationException e) {
					// Parser does not support these features; it does not resolve them either
				}
				Document doc = factory.newDocumentBuilder().parse(is);
				
				Element eleShowPinfo = doc.getDocumentElement();

				NodeList nlRoot = (NodeList)eleShowPinfo.getChildNodes();
				
				for (int nCntRoot = 0; nCntRoot < nlRoot.getLength(); nCntRoot++)
				{
					if (nlRoot.item(nCntRoot).getNodeType() == Node.ELEMENT_NODE)
					{
						Element myElementChild = (Element)nlRoot.item(nCntRoot);
						if (nlRoot.item(nCntRoot).getNodeName().equals("downloadfiles"))
						{
							// A non-numeric value throws NumberFormatException, which is not among
							// the caught exceptions and propagates to the caller.
							mDownloadFilesInfos.total = Integer.parseInt(myElementChild.getAttribute("total"));
							mDownloadFilesInfos.size = Float.parseFloat(myElementChild.getAttribute("size"));
							
							NodeList nlRsRoot1 = (NodeList)nlRoot.item(nCntRoot).getChildNodes();

							for (int nCntVer = 0; nCntVer < nlRsRoot1.getLength(); nCntVer++)
							{
								if (nlRsRoot1.item(nCntVer).getNodeType() != Node.ELEMENT_NODE) continue;
								if (!nlRsRoot1.item(nCntVer).getNodeName().equals("file")) continue;
								
								Element myElementOne = (Element)nlRsRoot1.item(nCntVer);
				    			DownloadFiles.file fileInfo = new DownloadFiles.file();
				    			
				    			fileInfo.version = Integer.parseInt(myElementOne.getAttribute("version"));
				    			fileInfo.name = myElementOne.getTextContent();
				    			
				    			mDownloadFilesInfos.files.add(fileInfo);
							}
						}
					}
				}
			}
			
		} catch (IOException | ParserConfigurationException | SAXException e) {
			e.printStackTrace();
		}
		
		// Closed after the try block, so the stream is released both after a successful parse and
		// after a caught exception.
		if(is != null)
		{
			try {
				is.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
			
    }
}
