/*
 * Downloads a file list for one product number and records the declared total, the size, and each
 * file's version and name in mDownloadFilesInfos. The constructor picks the URL by product number
 * and immediately calls initDocument. initDocument clears the old file list, walks the
 * downloadfiles elements under the root, and prints and swallows IO, configuration and SAX errors.
 */
package fenralix.app.sticker;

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

public class StickerSubXmlServer {
	private String downloadxmlPath;
	private int m_nProduct;
	public DownloadFiles mDownloadFilesInfos = new DownloadFiles();

	public StickerSubXmlServer(int nProduct, Context context){
		m_nProduct = nProduct;
		// Products 12 and 13 have download paths here, and any number not listed falls back to the
		// sticker_s1 path with no query parameter.
		if(m_nProduct == 5)
			downloadxmlPath = Utils.getServer(context) + "/download/custom_sticker_s1/download_s1.asp";
		else if(m_nProduct == 6)
			downloadxmlPath = Utils.getServer(context) + "/download/sticker_s2/download_s2.asp";
		else if(m_nProduct == 7)
			downloadxmlPath = Utils.getServer(context) + "/download/tattoo_sticker_s1/download.asp";
		else if(m_nProduct == 8)
			downloadxmlPath = Utils.getServer(context) + "/download/card_sticker_s1/download_s1.asp";
        else if(m_nProduct == 9 || m_nProduct == 10 || m_nProduct == 11)
            downloadxmlPath = Utils.getServer(context) + "/download/tincase_s1/download_s1.asp";
		else if(m_nProduct == 12)
			downloadxmlPath = Utils.getServer(context) + "/download/smarttok_s1/download.asp";
		else if(m_nProduct == 13)
			downloadxmlPath = Utils.getServer(context) + "/download/magnet_s1/download.asp";
		else
			downloadxmlPath = Utils.getServer(context) + "/download/sticker_s1/download_s1.asp";

		initDocument();

	}

	public void initDocument()
	{
		NodeList nodeList;
		DocumentBuilderFactory factory = null;
		DocumentBuilder builder = null;
		Document doc = null;
		InputStream inputStream = null;
		try {
			inputStream = Utils.OpenHttpConnection(downloadxmlPath);
			// The clear happens before the null check, so a failed connection leaves an empty file
			// list, but total and size keep their earlier values.
			mDownloadFilesInfos.files.clear();
			if(inputStream != null)
			{
				factory = DocumentBuilderFactory.newInstance();
				// Keeps the parser from resolving external entities where it supports these features
				try {
					factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
					factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
				} catch (ParserConfigurationException e) {
					// parser does not support these features
				}
				builder = factory.newDocumentBuilder();
				doc = builder.parse(inputStream);
				Element root = doc.getDocumentElement();
				nodeList = root.getChildNodes();
				// With several downloadfiles elements, total and size come from the last one,
				// while files from all of them accumulate.
				for (int index = 0; index < nodeList.getLength(); index++) {
					if (nodeList.item(index).getNodeType() == Node.ELEMENT_NODE && nodeList.item(index).getNodeName().equals("downloadfiles")) {
						Element document = (Element) nodeList.item(index);
						// A missing or non-numeric attribute throws NumberFormatException, which
						// is not caught here, so it leaves initDocument and the constructor after
						// the finally block closes the stream.
						mDownloadFilesInfos.total = Integer.parseInt(document.getAttribute("total"));
						mDownloadFilesInfos.size = Float.parseFloat(document.getAttribute("size"));

						NodeList list= nodeList.item(index).getChildNodes();
						for (int j = 0; j < list.getLength(); j++)
						{
							if(list.item(j).getNodeType() == Node.ELEMENT_NODE  && list.item(j).getNodeName().equals("file"))
							{
								Element file = (Element) list.item(j);
								DownloadFiles.file data = new DownloadFiles.file();
								data.version = Integer.parseInt(file.getAttribute("version"));
								// getTextContent joins all descendant text of the file element,
								// and that whole string becomes the name.
								data.name = file.getTextContent();
								mDownloadFilesInfos.files.add(data);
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
		} finally {
			// Placed in finally so the stream is also closed after an IO, configuration, SAX or
			// runtime error.
			try {
				if(inputStream != null)
					inputStream.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}
}
