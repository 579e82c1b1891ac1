/*
 * Fetches a download manifest from the server and parses it into mDownloadFilesInfos. It reads the
 * total and size attributes of the downloadfiles element, then adds a version and a name for each
 * file child. The constructor runs this immediately, so the result is ready when it returns.
 */
package fenralix.app.longsticker;

import android.content.Context;

import java.io.IOException;
import java.io.InputStream;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

import fenralix.app.dicabook.DownloadFiles;
import fenralix.app.utils.Utils;

public class LongStickerSubXmlServer {
	public DownloadFiles mDownloadFilesInfos = new DownloadFiles();
	private int m_nProduct;
	
	private String downloadxmlPath;
	
	public LongStickerSubXmlServer(int product, Context context)
	{
		downloadxmlPath = Utils.getServer(context)+"/download/longsticker_s1/download.asp";
		
		initDocument();
	}
	
	public void initDocument()
	{
		InputStream is = null;
		try {
        	is = Utils.OpenHttpConnection(downloadxmlPath);
			// Cleared before the stream check, so a failed connection leaves an empty files list
			// while total and size keep their previous values.
			mDownloadFilesInfos.files.clear();
			if(is != null)
			{
				DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
				DocumentBuilder db = dbf.newDocumentBuilder();
				Document d = db.parse(is);
			
				NodeList children = d.getDocumentElement().getChildNodes();
				for (int i = 0; i < children.getLength(); i++) {
					if (children.item(i).getNodeType() == Node.ELEMENT_NODE)
					{
						if(children.item(i).getNodeName().equals("downloadfiles"))
						{
							Element root = (Element) children.item(i);
							// total and size are read before any file entry; if either attribute
							// is missing or non-numeric, the NumberFormatException caught below
							// stops the parse before any file is added.
							mDownloadFilesInfos.total = Integer.parseInt(root.getAttribute("total"));
							mDownloadFilesInfos.size = Float.parseFloat(root.getAttribute("size"));
							NodeList file = children.item(i).getChildNodes();
							for(int b = 0; b < file.getLength(); b++)
							{
									if (file.item(b).getNodeType() == Node.ELEMENT_NODE && file.item(b).getNodeName().equals("file"))
									{
										Element fileitem = (Element) file.item(b);
										DownloadFiles.file fileInfo = new DownloadFiles.file();
										fileInfo.version = Integer.parseInt(fileitem.getAttribute("version"));
										// The element's text is the file name; an unparsable
										// version attribute throws the same exception, and files
										// added before it are kept.
										fileInfo.name = fileitem.getTextContent();
										mDownloadFilesInfos.files.add(fileInfo);
									}
																		
								
							}

						}
					}
				}
			}

		} catch (ParserConfigurationException e) {
			e.printStackTrace();
		} catch (SAXException e) {
			e.printStackTrace();
		} catch (NumberFormatException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		// Closed after the catches, so the stream is released whether parsing succeeded or threw
		// one of the caught exceptions.
		if(is != null)
			try {
				is.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		
	}
	
	
	
	
}
