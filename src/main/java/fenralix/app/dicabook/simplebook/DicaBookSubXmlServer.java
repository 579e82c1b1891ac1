/*
 * Fetches up to two XML documents over HTTP from the app server, a layout list and a download
 * manifest, and parses them with DOM into public result objects for the caller to read. The
 * constructor stores the product and the two-character selection flags, builds both URLs and
 * immediately runs initDocument, so construction blocks until the chosen fetches finish. Each half
 * sets its own failure flag when reading or parsing throws. Both halves reuse the same document
 * and root fields, which end up on the last document parsed.
 */
package fenralix.app.dicabook.simplebook;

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

import fenralix.app.dicabook.DownloadFiles;
import fenralix.app.general.LayoutInfo;
import fenralix.app.utils.GlobalFunction;
import fenralix.app.utils.Utils;

public class DicaBookSubXmlServer {

	public LayoutInfo mBackgroundInfo = new LayoutInfo();
	public LayoutInfo mLayoutInfo = new LayoutInfo();
	/**
	 * Its file list is cleared and refilled on each download fetch.
	 */
	public DownloadFiles mDownloadFilesInfos = new DownloadFiles();
	// Set when fetching or parsing the corresponding document failed.
	public boolean mLayoutLoadFailed = false;
	public boolean mDownloadLoadFailed = false;

	/**
	 * Shared by both parse steps; after initDocument they refer to whichever document was parsed
	 * last.
	 */
	Element rootElement;
	Document mDocumentXML;
	
	// first character: load layout xml, second character: load download xml
	String m_sSelect = "11";
	/**
	 * Passed to GlobalFunction.getDicaBookSize to decide which layout groups are kept.
	 */
	int m_nProduct;

	private String layoutxmlPath;
	private String downloadxmlPath;

	public DicaBookSubXmlServer(Context context, int nProduct, String sSelect) {

		m_nProduct = nProduct;
		// Null or empty keeps the default "11", which loads both documents; a value such as "10"
		// loads only the layout.
		if (sSelect != null && !sSelect.equals(""))
			m_sSelect = sSelect;

		layoutxmlPath = Utils.getServer(context)+"download/simplebook_v2/layout.asp";
		downloadxmlPath = Utils.getServer(context)+"download/simplebook_v2/download.asp";
		initDocument(context);
	}

	/**
	 * Needs at least two characters in m_sSelect, since the second check reads substring(1, 2); a
	 * one-character value throws StringIndexOutOfBoundsException there. Can be called again to
	 * refetch, and each half first clears its own failure flag.
	 */
	public void initDocument(Context context) {

		if (m_sSelect.substring(0, 1).equals("1")) {
			// Reset so that a later successful retry clears an earlier failure.
			mLayoutLoadFailed = false;

			InputStream stream = null;

			try {
				stream = Utils.OpenHttpConnection(layoutxmlPath);
				// A null stream skips parsing without marking failure, leaving mLayoutInfo as it
				// was.
				if (stream != null) {
					DocumentBuilderFactory factory = DocumentBuilderFactory
							.newInstance();
					// Entity references are kept as nodes rather than replaced by their text.
					factory.setExpandEntityReferences(false);
					DocumentBuilder builder = factory.newDocumentBuilder();
					mDocumentXML = builder.parse(stream);
					rootElement = mDocumentXML.getDocumentElement();

					ArrayList<LayoutInfo.Group> arrGroup = new ArrayList<LayoutInfo.Group>();
					NodeList groupList = rootElement.getChildNodes();
					// Only direct children of the root are read: version and size set scalar
					// fields, group elements become Group entries, and text or whitespace nodes
					// are ignored. NumberFormatException is not among the caught exceptions here,
					// so a non-numeric version or size propagates to the caller.
					for (int i = 0; i < groupList.getLength(); i++) {
						if (groupList.item(i).getNodeType() == Node.ELEMENT_NODE
								&& groupList.item(i).getNodeName()
										.equals("version"))
							mLayoutInfo.version = Integer.parseInt(groupList
									.item(i).getTextContent());
						else if (groupList.item(i).getNodeType() == Node.ELEMENT_NODE
								&& groupList.item(i).getNodeName()
										.equals("size"))
							mLayoutInfo.size = Float.parseFloat(groupList
									.item(i).getTextContent());
						else if (groupList.item(i).getNodeType() == Node.ELEMENT_NODE
								&& groupList.item(i).getNodeName()
										.equals("group")) {
							LayoutInfo.Group group = new LayoutInfo.Group();

							Element elementGroup = (Element) groupList.item(i);
							group.name = elementGroup.getAttribute("name");
							// Only the exact value "on" enables display; a missing attribute
							// yields "" and therefore false.
							if (elementGroup.getAttribute("display").equals(
									"on"))
								group.display = true;
							else
								group.display = false;
							group.type = elementGroup.getAttribute("type");
							group.size = elementGroup.getAttribute("size");

							// only groups that match the current product size
							if (group.size.contains(GlobalFunction
									.getDicaBookSize(m_nProduct))) {
								NodeList itemList = groupList.item(i)
										.getChildNodes();
								ArrayList<LayoutInfo.item> arrItem = new ArrayList<LayoutInfo.item>();
								for (int j = 0; j < itemList.getLength(); j++) {
									if (itemList.item(j).getNodeType() == Node.ELEMENT_NODE
											&& itemList.item(j).getNodeName()
													.equals("item")) {
										Element elementItem = (Element) itemList
												.item(j);
										LayoutInfo.item item = new LayoutInfo.item();
										item.type = elementItem
												.getAttribute("type");
										item.xml = elementItem
												.getAttribute("xml");
										item.thumb = elementItem
												.getAttribute("thumb");

										arrItem.add(item);
									}
								}
								group.items = arrItem;

								arrGroup.add(group);
							}

						}
					}
					// The group list is replaced only after the whole loop completes; when parsing
					// throws, the previous list stays.
					mLayoutInfo.group = arrGroup;

				}

			} catch (IOException ex) {
				mLayoutLoadFailed = true;
				ex.printStackTrace();
			} catch (ParserConfigurationException e) {
				mLayoutLoadFailed = true;
				e.printStackTrace();
			} catch (SAXException e) {
				mLayoutLoadFailed = true;
				e.printStackTrace();
			} finally {
				if (stream != null) {
					try {
						stream.close();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
			}
		}

		if (m_sSelect.substring(1, 2).equals("1")) {
			mDownloadLoadFailed = false;
			InputStream stream = null;

			try {
				stream = Utils.OpenHttpConnection(downloadxmlPath);

				// Cleared before the null check, so a null stream leaves an empty list with
				// mDownloadLoadFailed still false.
				mDownloadFilesInfos.files.clear();
				if (stream != null) {
					DocumentBuilderFactory factory = DocumentBuilderFactory
							.newInstance();
					factory.setExpandEntityReferences(false);
					DocumentBuilder builder = factory.newDocumentBuilder();
					mDocumentXML = builder.parse(stream);
					rootElement = mDocumentXML.getDocumentElement();

					NodeList groupList = rootElement.getChildNodes();
					for (int i = 0; i < groupList.getLength(); i++) {
						if (groupList.item(i).getNodeType() == Node.ELEMENT_NODE
								&& groupList.item(i).getNodeName()
										.equals("downloadfiles")) {
							Element element = (Element) groupList.item(i);
							// A missing attribute returns "", which parseInt rejects; the
							// NumberFormatException is caught below and marks the download as
							// failed.
							mDownloadFilesInfos.total = Integer
									.parseInt(element.getAttribute("total"));
							mDownloadFilesInfos.size = Float
									.parseFloat(element.getAttribute("size"));

							NodeList itemList = groupList.item(i)
									.getChildNodes();
							for (int j = 0; j < itemList.getLength(); j++) {
								if (itemList.item(j).getNodeType() == Node.ELEMENT_NODE
										&& itemList.item(j).getNodeName()
												.equals("file")) {
									Element elementItem = (Element) itemList
											.item(j);
									DownloadFiles.file item = new DownloadFiles.file();
									item.version = Integer
											.parseInt(elementItem
													.getAttribute("version"));
									// The file name is the element's text content, while the
									// version comes from its attribute.
									item.name = elementItem.getTextContent();

									mDownloadFilesInfos.files.add(item);
								}
							}
						}
					}
				}

			} catch (NumberFormatException e) {
				// Files added before the bad value stay in the list, so after a failure the list
				// may be partial.
				mDownloadLoadFailed = true;
				e.printStackTrace();
			} catch (IOException ex) {
				mDownloadLoadFailed = true;
				ex.printStackTrace();
			} catch (ParserConfigurationException e) {
				mDownloadLoadFailed = true;
				e.printStackTrace();
			} catch (SAXException e) {
				mDownloadLoadFailed = true;
				e.printStackTrace();
			} finally {
				if (stream != null) {
					try {
						stream.close();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
			}
		}

	}
}
