/*
 * Downloads the background and layout catalogues from the app server as XML and parses them into
 * mBackgroundInfo and mLayoutInfo. The constructor builds both URLs and immediately calls
 * initDocument, so the HTTP requests and parsing run on whatever thread creates the object. The
 * first two characters of the selection string switch each catalogue on. For each catalogue, the
 * root's version, size and group children are read, groups whose size attribute lacks the
 * product's output size are dropped, and each kept group collects its item children. IO and parser
 * errors are printed and leave that catalogue without a new group list.
 */
package fenralix.app.output;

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
import fenralix.app.general.LayoutInfo.Group;
import fenralix.app.general.LayoutInfo.item;
import fenralix.app.utils.GlobalFunction;
import fenralix.app.utils.Utils;

public class OutputSubXmlServer {
	Element rootElement;
	Document mDocumentXML;
	public LayoutInfo mBackgroundInfo = new LayoutInfo();
	public LayoutInfo mLayoutInfo = new LayoutInfo();
	public DownloadFiles mDownloadFilesInfos = new DownloadFiles();	
	/**
	 * Product code passed to GlobalFunction.getOutputSize to decide which groups are kept.
	 */
	int m_nProduct = 1;
	/**
	 * Flag string: a '1' at index 0 loads the background catalogue and a '1' at index 1 loads the
	 * layout catalogue; the default enables both.
	 */
	String m_sSelect = "111";
	private String backgroundxmlPath, layoutxmlPath;


	public OutputSubXmlServer(Context _c, int _nProduct, String _sselect)
	{
		m_nProduct = _nProduct;
		// A null or empty argument keeps the default, so both catalogues load.
		if(_sselect != null && !_sselect.equals(""))
			m_sSelect = _sselect;
		
		backgroundxmlPath = Utils.getServer(_c) + "/download/paper_fancy_s2/background.asp";
		layoutxmlPath = Utils.getServer(_c) + "/download/paper_fancy_s2/layout.asp";
		
		initDocument();
	}

	// 외부 엔티티를 처리하지 않는 파서 팩토리
	private static DocumentBuilderFactory createSafeFactory() {
		DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
		// Entity references stay as nodes instead of being replaced, and the two features below
		// turn off loading of external entities.
		dbf.setExpandEntityReferences(false);
		try {
			dbf.setFeature("http://xml.org/sax/features/external-general-entities", false);
			dbf.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
		} catch (ParserConfigurationException e) {
			// 지원하지 않는 파서에서는 기본 설정을 사용
		}
		// If either setFeature call throws, the factory is still returned with whatever settings
		// were applied before the failure.
		return dbf;
	}

	public void initDocument() {
		// m_sSelect must have at least two characters, since substring(1,2) below throws
		// StringIndexOutOfBoundsException otherwise; for example, "10" loads only the background.
		boolean isBackgound = ( m_sSelect.substring(0,1).equals("1") );
		
		// One stream variable serves both requests; it is closed after each block, and the layout
		// block overwrites it.
		InputStream bgStream = null;
		
		if(isBackgound){
			/// Background.asp
			try {	
				
				// A null stream skips parsing, leaving mBackgroundInfo with its initial values.
				bgStream = Utils.OpenHttpConnection(backgroundxmlPath);
				if(bgStream != null){
					DocumentBuilderFactory dbf = createSafeFactory();
					DocumentBuilder db = dbf.newDocumentBuilder();
					mDocumentXML = db.parse(bgStream);
					rootElement = mDocumentXML.getDocumentElement();
					NodeList nl0 = rootElement.getChildNodes();
					// Group tag에 관한 parsing	
					ArrayList<Group> groups = new ArrayList<Group>();
					for(int i=0 ; i<nl0.getLength();i++){
						if( nl0.item(i).getNodeType() == Node.ELEMENT_NODE && nl0.item(i).getNodeName().equals("version")){
							String version = nl0.item(i).getTextContent();
							// parseInt and parseFloat throw NumberFormatException on non-numeric
							// text, which none of the catch clauses covers, so the exception
							// leaves initDocument and the constructor.
							mBackgroundInfo.version = Integer.parseInt(version);
						}
						else if( nl0.item(i).getNodeType() == Node.ELEMENT_NODE && nl0.item(i).getNodeName().equals("size")){
							String size = nl0.item(i).getTextContent();
							mBackgroundInfo.size = Float.parseFloat(size);
						}
						else if( nl0.item(i).getNodeType() == Node.ELEMENT_NODE && nl0.item(i).getNodeName().equals("group")){
							Group group = new Group();
							Element e = (Element)nl0.item(i);
							group.name = e.getAttribute("name");
							group.type = e.getAttribute("type");
							group.size = e.getAttribute("size");
							String display = e.getAttribute("display");
							// Only the exact value "on" shows the group; a missing attribute reads
							// as an empty string and hides it.
							if(display.equals("on"))
								group.display = true;
							else
								group.display = false;
							
							// 출력 사이즈를 포함하지 않는 그룹은 건너뜀
							if( !group.size.contains(GlobalFunction.getOutputSize(m_nProduct)))
								continue;
							
							// Group tag안의 Item tag에 대한 parsing
							NodeList nl1 = nl0.item(i).getChildNodes();						
							// The size test above uses contains, a substring match, and runs
							// before any item is read, so filtered groups cost no item parsing.
							ArrayList<item> items = new ArrayList<item>();
							for(int j=0 ; j<nl1.getLength();j++){
								if(nl1.item(j).getNodeType() == Node.ELEMENT_NODE && nl1.item(j).getNodeName().equals("item")){
									Element ie = (Element) nl1.item(j);
									item itemModel = new item();
									itemModel.type = ie.getAttribute("type");
									itemModel.xml = ie.getAttribute("xml");		
									// Background items also keep edit_thumb, which the layout
									// parsing below does not read.
									itemModel.edit_thumb = ie.getAttribute("edit_thumb");
									itemModel.thumb = ie.getAttribute("thumb");
									items.add(itemModel);
								}
							}
							group.items = items;
							groups.add(group); 
						}
					}
					// The list is replaced as a whole only after the loop finishes; an exception
					// thrown while parsing leaves the earlier value in place.
					mBackgroundInfo.group = groups;
				}

			} catch (IOException e) {
				e.printStackTrace();
			} catch (ParserConfigurationException e) {
				e.printStackTrace();
			} catch (SAXException e) {
				e.printStackTrace();
			}	
			 
			 // Closing sits outside the try so it also runs after any of the three caught
			 // exceptions.
			 try {
				if (bgStream != null)
						bgStream.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}

		boolean isLayout = ( m_sSelect.substring(1,2).equals("1") );

		if(isLayout){
			/// Layout.asp
			try {
				// Same steps as the background block, but the results go to mLayoutInfo, and
				// rootElement and mDocumentXML now hold the layout document.
				bgStream = Utils.OpenHttpConnection(layoutxmlPath);
				if(bgStream != null){
					DocumentBuilderFactory dbf = createSafeFactory();
					DocumentBuilder db = dbf.newDocumentBuilder();
					mDocumentXML = db.parse(bgStream);
					rootElement = mDocumentXML.getDocumentElement();
					NodeList nl0 = rootElement.getChildNodes();
					// Group tag에 관한 parsing	
					ArrayList<Group> groups = new ArrayList<Group>();
					for(int i=0 ; i<nl0.getLength();i++){
						if( nl0.item(i).getNodeType() == Node.ELEMENT_NODE && nl0.item(i).getNodeName().equals("version")){
							String version = nl0.item(i).getTextContent();
							mLayoutInfo.version = Integer.parseInt(version);
						}
						else if( nl0.item(i).getNodeType() == Node.ELEMENT_NODE && nl0.item(i).getNodeName().equals("size")){
							String size = nl0.item(i).getTextContent();
							mLayoutInfo.size = Float.parseFloat(size);
						}
						else if( nl0.item(i).getNodeType() == Node.ELEMENT_NODE && nl0.item(i).getNodeName().equals("group")){
							Group group = new Group();
							Element e = (Element)nl0.item(i);
							group.name = e.getAttribute("name");
							String display = e.getAttribute("display");
							if(display.equals("on"))
								group.display = true;
							else
								group.display = false;
							group.type = e.getAttribute("type");
							group.size = e.getAttribute("size");

							// 출력 사이즈를 포함하지 않는 그룹은 건너뜀
							if( !group.size.contains(GlobalFunction.getOutputSize(m_nProduct)))
								continue;
							
							// Group tag안의 Item tag에 대한 parsing
							NodeList nl1 = nl0.item(i).getChildNodes();						
							ArrayList<item> items = new ArrayList<item>();
							for(int j=0 ; j<nl1.getLength();j++){
								if(nl1.item(j).getNodeType() == Node.ELEMENT_NODE && nl1.item(j).getNodeName().equals("item")){
									Element ie = (Element) nl1.item(j);
									item itemModel = new item();
									itemModel.type = ie.getAttribute("type");
									itemModel.xml = ie.getAttribute("xml");
									itemModel.thumb = ie.getAttribute("thumb");
									items.add(itemModel);
								}
							}
							group.items = items;
							groups.add(group); 
						}
					}
					mLayoutInfo.group = groups;
				}

			} catch (IOException e) {
				e.printStackTrace();
			} catch (ParserConfigurationException e) {
				e.printStackTrace();
			} catch (SAXException e) {
				e.printStackTrace();
			}	

			 try {
				if (bgStream != null)
						bgStream.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}
}
