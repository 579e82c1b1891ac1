/*
 * Fetches up to two XML lists from the server while it is being constructed: layout groups with
 * their items into mLayoutInfo, and downloadable files into mDownloadFilesInfos. The select string
 * holds one flag per list, the first character for layouts and the second for downloads, and
 * defaults to "11" for both. initDocument opens each URL through Utils.OpenHttpConnection and
 * parses it with DOM, so the constructor returns only after both fetches finish. Layout groups are
 * kept only when their size attribute contains the size string for the book type. Caught errors
 * are printed and leave whatever was parsed up to that point.
 */
package fenralix.app.dicabook;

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

import fenralix.app.general.LayoutInfo;
import fenralix.app.utils.GlobalFunction;
import fenralix.app.utils.Utils;

public class DicaBookSubXmlServer {

    /**
     * Holds the root of the most recently parsed document; the download pass overwrites what the
     * layout pass set.
     */
    Element rootElement; 
    Document mDocumentXML;
    public LayoutInfo mBackgroundInfo = new LayoutInfo();
    public LayoutInfo mLayoutInfo = new LayoutInfo();
    public DownloadFiles mDownloadFilesInfos = new DownloadFiles();
	/**
	 * Only a "1" in a position turns that pass on. A null or empty select keeps this default, and
	 * any other value must be at least two characters long for both substring calls.
	 */
	String m_sSelect  = "11";
	
	private String layoutxmlPath;
	private String downloadxmlPath;
	
	int m_nProduct;
	public DicaBookSubXmlServer(Context context,int bookType, String select){
		m_nProduct = bookType;
		
		if(select != null && select.equals("") == false){
			m_sSelect = select;
		}
		
		// Both URLs are built before initDocument runs, because it reads them.
		layoutxmlPath = Utils.getServer(context) + "download/dicabook_v2/layout.asp";
		downloadxmlPath = Utils.getServer(context) + "download/dicabook_v2/download.asp";

		initDocument(context);
	}
	
	public void initDocument(Context context){
		InputStream is = null;
		
		// 첫째 자리: 레이아웃 목록 로드 여부
		if(m_sSelect.substring(0, 1).equals("1")){
			try {
				is = Utils.OpenHttpConnection(layoutxmlPath);
	
				if (is != null) {
					DocumentBuilderFactory documentBuilderFactory = DocumentBuilderFactory.newInstance();
					try {
						// Rejecting DOCTYPE declarations keeps server XML from bringing in
						// external entities or entity expansion.
						documentBuilderFactory.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
					} catch (ParserConfigurationException e) {
						// 지원하지 않는 파서에서는 기본 설정으로 진행
					}
		
					DocumentBuilder  documentBuilder = documentBuilderFactory.newDocumentBuilder();
		
					mDocumentXML = documentBuilder.parse(is);
					rootElement = mDocumentXML.getDocumentElement();
	
					ArrayList<LayoutInfo.Group> group = new ArrayList<LayoutInfo.Group>();
					NodeList n1 = rootElement.getChildNodes();
					// Only direct children of the root are examined; any element other than
					// version, size or group, and any text node, is skipped.
					for (int i = 0; i < n1.getLength(); i++) {
						if (n1.item(i).getNodeType() == Node.ELEMENT_NODE && n1.item(i).getNodeName().equals("version")) {
							// A non-numeric version or size throws NumberFormatException, which
							// this pass does not catch, so it leaves the constructor.
							mLayoutInfo.version = Integer.parseInt(n1.item(i).getTextContent());
						}else if (n1.item(i).getNodeType() == Node.ELEMENT_NODE && n1.item(i).getNodeName().equals("size")) {
							mLayoutInfo.size = Float.parseFloat(n1.item(i).getTextContent());
						}else if (n1.item(i).getNodeType() == Node.ELEMENT_NODE && n1.item(i).getNodeName().equals("group")) {
							LayoutInfo.Group gr = new LayoutInfo.Group();
							
							Element e = (Element) n1.item(i);
							gr.name = e.getAttribute("name");
							// Any value other than "on" gives false, including a missing
							// attribute, for which DOM getAttribute returns an empty string.
							if (e.getAttribute("display").equals("on")) {
								gr.display = true;
							}else{
								gr.display = false;
							}
							gr.type = e.getAttribute("type");
							gr.size = e.getAttribute("size");

							// 현재 상품 크기에 해당하지 않는 그룹은 제외
							if(!gr.size.contains(GlobalFunction.getDicaBookSize(m_nProduct))) continue;
							
							NodeList n2 = n1.item(i).getChildNodes();
							ArrayList<LayoutInfo.item> arrItem = new ArrayList<LayoutInfo.item>();
							// Only item children become entries; a group with none still gets an
							// empty list.
							for (int j = 0; j < n2.getLength(); j++) {
								if (n2.item(j).getNodeType() == Node.ELEMENT_NODE && n2.item(j).getNodeName().equals("item")) {
									Element ei = (Element) n2.item(j);

									LayoutInfo.item it = new LayoutInfo.item();
									
									it.type = ei.getAttribute("type");
									it.xml = ei.getAttribute("xml");
									it.thumb = ei.getAttribute("thumb");
									
									arrItem.add(it);
								}
							}
							gr.items = arrItem;
							
							group.add(gr);
						}
					}
					// Assigned even when no group passed the filter, which leaves an empty list
					// rather than null.
					mLayoutInfo.group = group;
				}
			}catch (IOException e) {
				e.printStackTrace();
			}catch (ParserConfigurationException e) {
				e.printStackTrace();
			}catch (SAXException e) {
				e.printStackTrace();
			}
			
			finally {
			// The stream is closed however the try block exits.
			if(is != null){
				try {
					is.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
			}
		}
		
		// 둘째 자리: 다운로드 파일 목록 로드 여부
		if(m_sSelect.substring(1, 2).equals("1")){
			try {
				is = Utils.OpenHttpConnection(downloadxmlPath);

				// The list is cleared before the null check, so a null stream leaves it empty
				// instead of holding earlier entries.
				mDownloadFilesInfos.files.clear();
				if (is != null) {
					DocumentBuilderFactory documentBuilderFactory = DocumentBuilderFactory.newInstance();
					try {
						documentBuilderFactory.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
					} catch (ParserConfigurationException e) {
						// 지원하지 않는 파서에서는 기본 설정으로 진행
					}
	
					DocumentBuilder  documentBuilder = documentBuilderFactory.newDocumentBuilder();
	
					mDocumentXML = documentBuilder.parse(is);
					rootElement = mDocumentXML.getDocumentElement();
	
					NodeList n1 = rootElement.getChildNodes();
					for (int i = 0; i < n1.getLength(); i++) {
						if (n1.item(i).getNodeType() == Node.ELEMENT_NODE && n1.item(i).getNodeName().equals("downloadfiles")) {
							Element e = (Element) n1.item(i);
							// When several downloadfiles elements exist, the last one's total and
							// size remain, but files from every one of them are added.
							mDownloadFilesInfos.total = Integer.parseInt(e.getAttribute("total"));
							mDownloadFilesInfos.size = Float.parseFloat(e.getAttribute("size"));
							
							NodeList n2 = n1.item(i).getChildNodes();
							for (int j = 0; j < n2.getLength(); j++) {
								if (n2.item(j).getNodeType() == Node.ELEMENT_NODE && n2.item(j).getNodeName().equals("file")) {
									Element ef = (Element) n2.item(j);

									DownloadFiles.file fi = new DownloadFiles.file(); 
									fi.version = Integer.parseInt(ef.getAttribute("version"));
									// The name is the element's text and the version comes from an
									// attribute. A bad version is caught below, and files added
									// before it stay in the list.
									fi.name = ef.getTextContent();
									
									mDownloadFilesInfos.files.add(fi);
								}
							}
						}
					}
				}
			}catch (NumberFormatException e) {
				e.printStackTrace();
			}catch (IOException e) {
				e.printStackTrace();
			}catch (ParserConfigurationException e) {
				e.printStackTrace();
			}catch (SAXException e) {
				e.printStackTrace();
			}
			
			if(is != null){
				try {
					is.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}		
		}
	}
}
