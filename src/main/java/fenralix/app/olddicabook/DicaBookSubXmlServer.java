/*
 * Fetches two XML descriptions from the server and parses them into public model objects: a layout
 * list in mLayoutInfo and a download file list in mDownloadFilesInfos. A two-character select
 * string chooses which of the two to load, and initDocument does the work inside the constructor,
 * so the fields are already filled when construction returns. Each load opens an HTTP stream,
 * builds a DOM, walks the root's direct children and copies attributes and text into the model.
 * Parse and I/O errors are printed and swallowed, so callers see only whatever was filled before
 * the failure.
 */
package fenralix.app.olddicabook;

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

	/**
	 * Flag string: a '1' in the first character loads the layout list and a '1' in the second
	 * loads the download list, so the default "11" loads both.
	 */
	String m_sSelect = "11";
	
	public LayoutInfo mBackgroundInfo = new LayoutInfo();
	
	public LayoutInfo mLayoutInfo = new LayoutInfo();
	
	public DownloadFiles mDownloadFilesInfos = new DownloadFiles();
	
	/**
	 * Shared by both loads; after a full "11" run these hold the download document, not the layout
	 * one.
	 */
	Document mDocumentXML;
	Element rootElement;
	
	private String layoutxmlPath;
	
	private String downloadxmlPath;
	
	private int m_nProduct;
	
	/**
	 * A non-empty selectinfo replaces the default flags and must have at least two characters,
	 * because initDocument reads the second one.
	 */
	public DicaBookSubXmlServer(Context context, int product, String selectinfo)
	{
		m_nProduct = product;
		
		if (selectinfo != null && !selectinfo.equals("")) {
			m_sSelect = selectinfo;
		}
		
		// Both URLs are fixed paths appended to the server base returned for this context.
		layoutxmlPath = Utils.getServer(context) + "download/dicabook/layout_s5/layout_s5.xml";
		downloadxmlPath = Utils.getServer(context) + "download/dicabook/download_s5/download_s5.xml";
		
		initDocument();
	}
	
	public void initDocument() {
        InputStream inputStream = null;
        
        // First flag character: load the layout list
        if (m_sSelect.substring(0, 1).equals("1")) {
	    	try {
				inputStream = Utils.OpenHttpConnection(layoutxmlPath);
				
				// A null stream skips parsing entirely, leaving mLayoutInfo as it was.
				if (inputStream != null) {
					
					DocumentBuilderFactory documentBuilderFactory = DocumentBuilderFactory.newInstance();
			        DocumentBuilder doucumentBuilder = documentBuilderFactory.newDocumentBuilder();
			        
			        mDocumentXML = doucumentBuilder.parse(inputStream);
			        rootElement = mDocumentXML.getDocumentElement();
			        
			        ArrayList<LayoutInfo.Group> mGroupArr = new ArrayList<LayoutInfo.Group>();
			        
			        NodeList nodeList = rootElement.getChildNodes();
			        for (int i = 0; i < nodeList.getLength(); i++) {
						// A non-numeric version or size throws NumberFormatException, which this
						// block does not catch, so it propagates out of initDocument and the
						// constructor.
						if (nodeList.item(i).getNodeType() == Node.ELEMENT_NODE && nodeList.item(i).getNodeName().equals("version")) {
							mLayoutInfo.version = Integer.parseInt(nodeList.item(i).getTextContent());
						}
						else if (nodeList.item(i).getNodeType() == Node.ELEMENT_NODE && nodeList.item(i).getNodeName().equals("size")) {
							mLayoutInfo.size = Float.parseFloat(nodeList.item(i).getTextContent());
						}
						
						else if (nodeList.item(i).getNodeType() == Node.ELEMENT_NODE && nodeList.item(i).getNodeName().equals("group")) {
						
							LayoutInfo.Group mGroupInfo = new LayoutInfo.Group();
							
							Element infoE = (Element)nodeList.item(i);
							
							mGroupInfo.name = infoE.getAttribute("name");
							
							// Only the exact value "on" enables display; an absent attribute
							// yields an empty string from getAttribute and so false.
							if(infoE.getAttribute("display").equals("on")) mGroupInfo.display = true;
							else mGroupInfo.display = false;
							
							mGroupInfo.type = infoE.getAttribute("type");
							mGroupInfo.size = infoE.getAttribute("size");
							
							// Only keep groups that apply to the current product size
							if (mGroupInfo.size.contains(GlobalFunction.getDicaBookSize(m_nProduct))) {
								
								NodeList nodeItemList = nodeList.item(i).getChildNodes();
								
								ArrayList<LayoutInfo.item> mItemArr = new ArrayList<LayoutInfo.item>();
								
								for (int j = 0; j <nodeItemList.getLength(); j++) {
									if (nodeItemList.item(j).getNodeType() == Node.ELEMENT_NODE && nodeItemList.item(j).getNodeName().equals("item")) {
										
										Element infoE1 = (Element)nodeItemList.item(j);
										
										LayoutInfo.item mItemInfo = new LayoutInfo.item();
										
										mItemInfo.type = infoE1.getAttribute("type");
										mItemInfo.xml = infoE1.getAttribute("xml");
										mItemInfo.thumb = infoE1.getAttribute("thumb");
										
										mItemArr.add(mItemInfo);
									}
								}
								mGroupInfo.items = mItemArr;
								
								mGroupArr.add(mGroupInfo);
								
							}
						}
					}
			        
			        // The group list is replaced as a whole, even when no group matched and the
			        // list is empty.
			        mLayoutInfo.group = mGroupArr;
			        
				}
			} catch (IOException e) {
				e.printStackTrace();
			} catch (ParserConfigurationException e) {
				e.printStackTrace();
			} catch (SAXException e) {
				e.printStackTrace();
			} finally {
	        // Closed in finally, so the stream is released even when parsing throws.
	        if (inputStream != null) {
				try {
					inputStream.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
			}
        }
        
        
        
        // Second flag character: load the download file list
        if (m_sSelect.substring(1, 2).equals("1")) {
        	
			try {
				
				inputStream = Utils.OpenHttpConnection(downloadxmlPath);
				
				// Cleared before the null check, so a failed connection leaves an empty file list
				// rather than a stale one.
				mDownloadFilesInfos.files.clear();
				
				if (inputStream != null) {
					
					DocumentBuilderFactory documentBuilderFactory = DocumentBuilderFactory.newInstance();
			        DocumentBuilder doucumentBuilder = documentBuilderFactory.newDocumentBuilder();
			        
			        mDocumentXML = doucumentBuilder.parse(inputStream);
			        rootElement = mDocumentXML.getDocumentElement();
			        
			        NodeList nodeList = rootElement.getChildNodes();
			        for (int i = 0; i < nodeList.getLength(); i++) {
						if (nodeList.item(i).getNodeType() == Node.ELEMENT_NODE && nodeList.item(i).getNodeName().equals("downloadfiles")) {
							Element infoE = (Element)nodeList.item(i);
							
							// Bad numbers here or in a file's version are caught below; any files
							// added before the bad one stay in the list.
							mDownloadFilesInfos.total = Integer.parseInt(infoE.getAttribute("total"));
							mDownloadFilesInfos.size = Float.parseFloat(infoE.getAttribute("size"));
							
							NodeList nodeItemList = nodeList.item(i).getChildNodes();
							for (int j = 0; j < nodeItemList.getLength(); j++) {
								if(nodeItemList.item(j).getNodeType() == Node.ELEMENT_NODE && nodeItemList.item(j).getNodeName().equals("file")) {
									Element infoE1 = (Element)nodeItemList.item(j);
									
									DownloadFiles.file mFileData = new DownloadFiles.file();
									
									mFileData.version = Integer.parseInt(infoE1.getAttribute("version"));
									
									// The file name is the element's whole text content.
									mFileData.name = infoE1.getTextContent();
									
									mDownloadFilesInfos.files.add(mFileData);
									
								}
							}
						}
					}
			        
				}
			} catch (NumberFormatException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			} catch (ParserConfigurationException e) {
				e.printStackTrace();
			} catch (SAXException e) {
				e.printStackTrace();
			}
	        // Closed after the try, once either parsing finishes or a caught exception is printed.
	        if (inputStream != null) {
				try {
					inputStream.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
        }
	}
}
