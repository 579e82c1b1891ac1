/*
 * Fetches two XML catalogues from the server, one of backgrounds and one of layouts, and turns
 * each into a LayoutInfo holding a version number, a size and a list of groups with their items.
 * The static methods work on a cached copy in the design-id download directory. The update-version
 * readers always download a fresh copy and return only the version text, while the info readers
 * download only when asked to or when no copy exists, and can keep just the groups whose size
 * attribute names a product. Saved preference values let callers compare the version they already
 * have with the server's. An instance instead streams the selected catalogues over HTTP when it is
 * constructed and keeps the parsed results in its public fields.
 */
package fenralix.app.output.designid;

import android.content.Context;

import java.io.File;
import java.io.FileInputStream;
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
import fenralix.app.utils.GlobalConst;
import fenralix.app.utils.GlobalFunction;
import fenralix.app.utils.Utils;

public class DesignIdSubXmlServer {
	/**
	 * Server URLs built by the constructor from Utils.getServer; initDocument reads them and does
	 * not use the cached files.
	 */
	private String backgroundxmlPath;
	private String layoutxmlPath;
	/**
	 * Filled by initDocument from the background catalogue when the first select flag is "1";
	 * otherwise it stays a fresh LayoutInfo.
	 */
	public LayoutInfo mBackgroundInfo = new LayoutInfo();
	public LayoutInfo mLayoutInfo = new LayoutInfo();
	public DownloadFiles mDownloadFilesInfos = new DownloadFiles();
	/**
	 * Hold whichever document initDocument parsed last; when both flags are set, the layout
	 * catalogue replaces the background one.
	 */
	Document mDocumentXML;
	Element rootElement;

	/**
	 * Product code passed to GlobalFunction.getOutputSize to get the text that a group's size
	 * attribute must contain for the group to be kept.
	 */
	int m_nProduct = 1;
	/**
	 * Flag string of at least two characters: character 0 selects the background catalogue and
	 * character 1 the layout catalogue; the default loads both.
	 */
	String m_sSelect = "111";

	/**
	 * Returns the background version last stored by saveBackgroundVersionInfo; an empty stored
	 * value is reported as "0", so callers get a number-like string even before anything was
	 * saved.
	 */
	public static String getBackgroundVersionInfo(Context con){
		String version = Utils.readPref(con, "DesignIdBackgroundVersion");
		if(version.equals("")){
			version = "0";
		}
		return version;
	}
	
	/**
	 * Stores the version under the same key that getBackgroundVersionInfo reads.
	 */
	public static void saveBackgroundVersionInfo(Context con, String version){
		Utils.savePref(con, "DesignIdBackgroundVersion", version);
	}
	
	/**
	 * Stores the version under the key that getLayoutVersionInfo reads.
	 */
	public static void saveLayouotVersionInfo(Context con, String version){
		Utils.savePref(con, "DesignIdLayoutVersion", version);
	}
	
	/**
	 * Always downloads background.asp over the cached copy, then returns the untrimmed text of the
	 * first update_version element directly under the root. Any download, configuration or XML
	 * error, or a file with no such element, yields "0". Because the cached file is replaced, a
	 * following getBackgroundInfos call with redown false reads this fresh copy.
	 */
	public static String getUpdateBackgroundVersionInfo(Context con){
		String xmlserver = Utils.getServer(con)+"/download/designid/background.asp";
		String  filename = GlobalConst.DESIGNID_DOWNLOAD_DIR +"background.asp";
		LayoutInfo layout = new LayoutInfo();
		InputStream is = null;
		try {
			File file = new File(filename);
			Utils.downloadFile(xmlserver, filename);
			is = new FileInputStream(filename);
            DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
            DocumentBuilder builder = factory.newDocumentBuilder();
            Document doc= builder.parse(is);
            Element root = doc.getDocumentElement();
            ArrayList<LayoutInfo.Group> message = new ArrayList<LayoutInfo.Group>();
            NodeList items=root.getChildNodes();
            for(int i=0; i<items.getLength();i++){
                Node item = items.item(i);            
                // Only direct children of the root are checked, so an update_version nested inside
                // a group is ignored; the first match wins.
                if(item.getNodeType() == Node.ELEMENT_NODE && item.getNodeName().equals("update_version")){
                	String version = items.item(i).getTextContent();
                	try {
                		// Closed here because returning skips the close at the end of the method.
                		is.close();
                	} catch (IOException e) {
                		e.printStackTrace();
                	}
                	return version;
                }
            }
		} catch (IOException e) {
			e.printStackTrace();
		} catch (ParserConfigurationException e) {
			e.printStackTrace();
		} catch (SAXException e) {
			e.printStackTrace();
		}
		// Reached after a failure or when no update_version element was found.
		if(is != null){
			try {
				is.close();
			} catch (IOException e) {
				e.printStackTrace();
			}		
		}
		return "0";
	}
	
	/**
	 * Layout counterpart of getBackgroundVersionInfo; an empty stored value is reported as "0".
	 */
	public static String getLayoutVersionInfo(Context con){
		String version = Utils.readPref(con, "DesignIdLayoutVersion");
		if(version.equals("")){
			version = "0";
		}
		return version;
	}
	/**
	 * Same as getUpdateBackgroundVersionInfo but for layout.asp: it always downloads, returns the
	 * first top-level update_version text, and returns "0" on any failure or when that element is
	 * absent.
	 */
	public static String getUpateLayoutVersionInfo(Context con){
		String xmlserver = Utils.getServer(con)+"/download/designid/layout.asp";
		String  filename = GlobalConst.DESIGNID_DOWNLOAD_DIR+ "layout.asp";
		LayoutInfo layout = new LayoutInfo();
		InputStream is = null;
		try {
			File file = new File(filename);
			Utils.downloadFile(xmlserver, filename);
			is = new FileInputStream(filename);
            DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
            DocumentBuilder builder = factory.newDocumentBuilder();
            Document doc= builder.parse(is);
            Element root = doc.getDocumentElement();
            ArrayList<LayoutInfo.Group> message = new ArrayList<LayoutInfo.Group>();
            NodeList items=root.getChildNodes();
            for(int i=0; i<items.getLength();i++){
                Node item = items.item(i);            
                if(item.getNodeType() == Node.ELEMENT_NODE && item.getNodeName().equals("update_version")){
                	String version = items.item(i).getTextContent();
                	try {
                		// Closed before returning because the close after the try block is skipped
                		// on this path.
                		is.close();
                	} catch (IOException e) {
                		e.printStackTrace();
                	}
                	return version;
                }
            }
		} catch (IOException e) {
			e.printStackTrace();
		} catch (ParserConfigurationException e) {
			e.printStackTrace();
		} catch (SAXException e) {
			e.printStackTrace();
		}
		if(is != null){
			try {
				is.close();
			} catch (IOException e) {
				e.printStackTrace();
			}		
		}
		return "0";
	}
	/**
	 * Builds a LayoutInfo from the background catalogue. It downloads first only when redown is
	 * true or no cached file exists, and redown must be non-null because comparing it with true
	 * unboxes it. Failures are printed and whatever was filled in before them is returned, so a
	 * caller can receive a LayoutInfo with default fields instead of an exception.
	 */
	public static LayoutInfo getBackgroundInfos(Context con, Boolean redown){
		String xmlserver = Utils.getServer(con)+"/download/designid/background.asp";
		String  filename = GlobalConst.DESIGNID_DOWNLOAD_DIR +"background.asp";
		LayoutInfo layout = new LayoutInfo();
		InputStream is = null;
		try {
			File file = new File(filename);
			if(redown == true || !file.exists()){
			Utils.downloadFile(xmlserver, filename);
			}	
			is = new FileInputStream(filename);
            DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
            DocumentBuilder builder = factory.newDocumentBuilder();
            Document doc= builder.parse(is);
            Element root = doc.getDocumentElement();
            ArrayList<LayoutInfo.Group> message = new ArrayList<LayoutInfo.Group>();
            NodeList items=root.getChildNodes();
            for(int i=0; i<items.getLength();i++){
                Node item = items.item(i);            
                if(item.getNodeType() == Node.ELEMENT_NODE && item.getNodeName().equals("update_version")){
                    // Integer.parseInt does not trim, so text such as "3" wrapped in a newline and
                    // spaces throws NumberFormatException. That jumps to the catch below and
                    // leaves layout.group unassigned, even if groups were already parsed.
                    layout.version = Integer.parseInt(items.item(i).getTextContent());
                }else if(item.getNodeType() == Node.ELEMENT_NODE && item.getNodeName().equals("size")){
                	// Float.parseFloat, unlike Integer.parseInt, accepts leading and trailing
                	// whitespace, so " 1.5 " parses to 1.5.
                	layout.size = Float.parseFloat(items.item(i).getTextContent());
                }
                else if(item.getNodeType() == Node.ELEMENT_NODE && item.getNodeName().equals("group")){
                	LayoutInfo.Group cam = new LayoutInfo.Group();
                    // The cast cannot fail because the node type was checked as ELEMENT_NODE
                    // above.
                    Element guide = (Element)items.item(i);
                    cam.name = guide.getAttribute("name");
                    cam.type = guide.getAttribute("type");
                    cam.size = guide.getAttribute("size");
                    // getAttribute returns an empty string for a missing attribute, so a group is
                    // displayed only when display is exactly "on"; "ON" or no attribute gives
                    // false.
                    if(guide.getAttribute("display").equals("on")){
                    	cam.display = true;
                    }else{
                    	cam.display = false;
                    }
                    
                    NodeList subs = items.item(i).getChildNodes();
                    ArrayList<LayoutInfo.item> subsList = new ArrayList<LayoutInfo.item>();
                    // Only item elements directly under the group are read; whitespace text nodes
                    // and other elements are skipped.
                    for(int j=0; j<subs.getLength();j++){
                        Node sub = subs.item(j);
                        if(sub.getNodeType() == Node.ELEMENT_NODE && sub.getNodeName().equals("item")){
                            Element weather = (Element)subs.item(j);
                            LayoutInfo.item contact = new LayoutInfo.item();
                            contact.type = weather.getAttribute("type");
                            contact.xml = weather.getAttribute("xml");
                            contact.edit_thumb = weather.getAttribute("edit_thumb");
                            contact.thumb = weather.getAttribute("thumb");
                            subsList.add(contact);
                        }
                    }
                    cam.items = subsList;
                    message.add(cam);
                }
            }
           // Assigned only after the whole loop completes, so the group list is either complete or
           // left at its LayoutInfo default.
           layout.group = message;
		} catch (IOException e) {
			e.printStackTrace();
		} catch (ParserConfigurationException e) {
			e.printStackTrace();
		} catch (SAXException e) {
			e.printStackTrace();
		} catch (NumberFormatException e) {
			e.printStackTrace();
		}
		// Closes the stream on both the normal path and the failure path.
		if(is != null){
			try {
				is.close();
			} catch (IOException e) {
				e.printStackTrace();
			}		
		}
		return layout;
	}
	/**
	 * Same parsing as the two-argument overload, but a group is kept only if its size attribute
	 * contains productName as a substring. With size "A4,A5", productName "A5" keeps the group and
	 * "A6" drops it. An empty productName keeps every group, and a null one makes contains throw
	 * NullPointerException, which is not caught here.
	 */
	public static LayoutInfo getBackgroundInfos(Context con, String productName, Boolean redown){
		String xmlserver = Utils.getServer(con)+"/download/designid/background.asp";
		String  filename = GlobalConst.DESIGNID_DOWNLOAD_DIR +"background.asp";
		LayoutInfo layout = new LayoutInfo();
		InputStream is = null;
		try {
			File file = new File(filename);
			if(redown == true || !file.exists()){
			Utils.downloadFile(xmlserver, filename);
			}	
			is = new FileInputStream(filename);
            DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
            DocumentBuilder builder = factory.newDocumentBuilder();
            Document doc= builder.parse(is);
            Element root = doc.getDocumentElement();
            ArrayList<LayoutInfo.Group> message = new ArrayList<LayoutInfo.Group>();
            NodeList items=root.getChildNodes();
            for(int i=0; i<items.getLength();i++){
                Node item = items.item(i);            
                if(item.getNodeType() == Node.ELEMENT_NODE && item.getNodeName().equals("update_version")){
                    layout.version = Integer.parseInt(items.item(i).getTextContent());
                }else if(item.getNodeType() == Node.ELEMENT_NODE && item.getNodeName().equals("size")){
                	layout.size = Float.parseFloat(items.item(i).getTextContent());
                }
                else if(item.getNodeType() == Node.ELEMENT_NODE && item.getNodeName().equals("group")){
                	LayoutInfo.Group cam = new LayoutInfo.Group();
                    Element guide = (Element)items.item(i);
                    cam.name = guide.getAttribute("name");
                    cam.type = guide.getAttribute("type");
                    cam.size = guide.getAttribute("size");
                    if(guide.getAttribute("display").equals("on")){
                    	cam.display = true;
                    }else{
                    	cam.display = false;
                    }
                    
                    // A group that fails the match is dropped along with its items, not kept with
                    // an empty list.
                    if(cam.size.contains(productName)){ 
	                    NodeList subs = items.item(i).getChildNodes();
	                    ArrayList<LayoutInfo.item> subsList = new ArrayList<LayoutInfo.item>();
	                    for(int j=0; j<subs.getLength();j++){
	                        Node sub = subs.item(j);
	                        if(sub.getNodeType() == Node.ELEMENT_NODE && sub.getNodeName().equals("item")){
	                            Element weather = (Element)subs.item(j);
	                            LayoutInfo.item contact = new LayoutInfo.item();
	                            contact.type = weather.getAttribute("type");
	                            contact.xml = weather.getAttribute("xml");
	                            contact.edit_thumb = weather.getAttribute("edit_thumb");
	                            contact.thumb = weather.getAttribute("thumb");
	                            subsList.add(contact);
	                        }
	                    }
	                    cam.items = subsList;
	                    message.add(cam);
                    }
                }
            }
           layout.group = message;
		} catch (IOException e) {
			e.printStackTrace();
		} catch (ParserConfigurationException e) {
			e.printStackTrace();
		} catch (SAXException e) {
			e.printStackTrace();
		} catch (NumberFormatException e) {
			e.printStackTrace();
		}
		if(is != null){
			try {
				is.close();
			} catch (IOException e) {
				e.printStackTrace();
			}		
		}
		return layout;
	}
	/**
	 * Reads the layout catalogue with the same download rule, whitespace rules for version and
	 * size, and failure handling as getBackgroundInfos. Layout items carry type, xml and thumb but
	 * no edit_thumb, so that field keeps its LayoutInfo.item default.
	 */
	public static LayoutInfo getLayoutInfo(Context con, Boolean redown){
		String xmlserver = Utils.getServer(con)+"/download/designid/layout.asp";
		String  filename = GlobalConst.DESIGNID_DOWNLOAD_DIR + "layout.asp";
		LayoutInfo layout = new LayoutInfo();
		InputStream is = null;
		try {			
			File file = new File(filename);
			// Passing redown false reuses whatever copy the last download left, including one
			// written by getUpateLayoutVersionInfo.
			if(redown == true || !file.exists()){
				Utils.downloadFile(xmlserver, filename);
			}			
			is = new FileInputStream(filename);
            DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
            DocumentBuilder builder = factory.newDocumentBuilder();
            Document doc= builder.parse(is);
            Element root = doc.getDocumentElement();
            ArrayList<LayoutInfo.Group> message = new ArrayList<LayoutInfo.Group>();
            NodeList items=root.getChildNodes();
            for(int i=0; i<items.getLength();i++){
                Node item = items.item(i);            
                if(item.getNodeType() == Node.ELEMENT_NODE && item.getNodeName().equals("update_version")){
                    layout.version = Integer.parseInt(items.item(i).getTextContent());
                }else if(item.getNodeType() == Node.ELEMENT_NODE && item.getNodeName().equals("size")){
                	layout.size = Float.parseFloat(items.item(i).getTextContent());
                }
                else if(item.getNodeType() == Node.ELEMENT_NODE && item.getNodeName().equals("group")){
                	LayoutInfo.Group cam = new LayoutInfo.Group();
                    Element guide = (Element)items.item(i);
                    cam.name = guide.getAttribute("name");
                    if(guide.getAttribute("display").equals("on")){
                    	cam.display = true;
                    }else{
                    	cam.display = false;
                    }
                    cam.type = guide.getAttribute("type");
                    cam.size = guide.getAttribute("size"); 
                    
                    NodeList subs = items.item(i).getChildNodes();
                    ArrayList<LayoutInfo.item> subsList = new ArrayList<LayoutInfo.item>();
                    for(int j=0; j<subs.getLength();j++){
                        Node sub = subs.item(j);
                        if(sub.getNodeType() == Node.ELEMENT_NODE && sub.getNodeName().equals("item")){
                            Element weather = (Element)subs.item(j);
                            LayoutInfo.item contact = new LayoutInfo.item();
                            contact.type = weather.getAttribute("type");
                            contact.xml = weather.getAttribute("xml");
                            contact.thumb = weather.getAttribute("thumb");
                            subsList.add(contact);
                        }
                    }
                    cam.items = subsList;
                    message.add(cam);
                }
            }
           layout.group = message;
		} catch (IOException e) {
			e.printStackTrace();
		} catch (ParserConfigurationException e) {
			e.printStackTrace();
		} catch (SAXException e) {
			e.printStackTrace();
		} catch (NumberFormatException e) {
			e.printStackTrace();
		}
		if(is != null){
			try {
				is.close();
			} catch (IOException e) {
				e.printStackTrace();
			}		
		}
		return layout;
	}
	/**
	 * Layout counterpart of the filtered getBackgroundInfos: only groups whose size attribute
	 * contains productName are kept, and an empty productName keeps all of them.
	 */
	public static LayoutInfo getLayoutInfo(Context con, String productName, Boolean redown){
		String xmlserver = Utils.getServer(con)+"/download/designid/layout.asp";
		String  filename = GlobalConst.DESIGNID_DOWNLOAD_DIR + "layout.asp";
		LayoutInfo layout = new LayoutInfo();
		InputStream is = null;
		try {			
			File file = new File(filename);
			if(redown == true || !file.exists()){
				Utils.downloadFile(xmlserver, filename);
			}			
			is = new FileInputStream(filename);
            DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
            DocumentBuilder builder = factory.newDocumentBuilder();
            Document doc= builder.parse(is);
            Element root = doc.getDocumentElement();
            ArrayList<LayoutInfo.Group> message = new ArrayList<LayoutInfo.Group>();
            NodeList items=root.getChildNodes();
            for(int i=0; i<items.getLength();i++){
                Node item = items.item(i);            
                if(item.getNodeType() == Node.ELEMENT_NODE && item.getNodeName().equals("update_version")){
                    layout.version = Integer.parseInt(items.item(i).getTextContent());
                }else if(item.getNodeType() == Node.ELEMENT_NODE && item.getNodeName().equals("size")){
                	layout.size = Float.parseFloat(items.item(i).getTextContent());
                }
                else if(item.getNodeType() == Node.ELEMENT_NODE && item.getNodeName().equals("group")){
                	LayoutInfo.Group cam = new LayoutInfo.Group();
                    Element guide = (Element)items.item(i);
                    cam.name = guide.getAttribute("name");
                    if(guide.getAttribute("display").equals("on")){
                    	cam.display = true;
                    }else{
                    	cam.display = false;
                    }
                    cam.type = guide.getAttribute("type");
                    cam.size = guide.getAttribute("size");
                    
                    // A plain substring test, so a short productName can also match inside a
                    // longer size name.
                    if(cam.size.contains(productName)){
	                    NodeList subs = items.item(i).getChildNodes();
	                    ArrayList<LayoutInfo.item> subsList = new ArrayList<LayoutInfo.item>();
	                    for(int j=0; j<subs.getLength();j++){
	                        Node sub = subs.item(j);
	                        if(sub.getNodeType() == Node.ELEMENT_NODE && sub.getNodeName().equals("item")){
	                            Element weather = (Element)subs.item(j);
	                            LayoutInfo.item contact = new LayoutInfo.item();
	                            contact.type = weather.getAttribute("type");
	                            contact.xml = weather.getAttribute("xml");
	                            contact.thumb = weather.getAttribute("thumb");
	                            subsList.add(contact);
	                        }
	                    }
	                    cam.items = subsList;
	                    message.add(cam);
                    }
                }
            }
           layout.group = message;
		} catch (IOException e) {
			e.printStackTrace();
		} catch (ParserConfigurationException e) {
			e.printStackTrace();
		} catch (SAXException e) {
			e.printStackTrace();
		} catch (NumberFormatException e) {
			e.printStackTrace();
		}
		if(is != null){
			try {
				is.close();
			} catch (IOException e) {
				e.printStackTrace();
			}		
		}
		return layout;
	}
	
	
	/**
	 * Stores the product code, replaces the default "111" select string only when select is
	 * non-empty, builds both catalogue URLs from the configured server, and loads the chosen
	 * catalogues immediately through initDocument.
	 */
	public DesignIdSubXmlServer(Context _con, int product, String select) {
		m_nProduct = product;
		// A null or empty select keeps "111"; a non-empty one shorter than two characters makes
		// substring(1,2) in initDocument throw StringIndexOutOfBoundsException.
		if(select != null && !select.equals("")){
			m_sSelect = select;	

		}
		backgroundxmlPath = Utils.getServer(_con)+"/download/designid/background.asp";
		layoutxmlPath = Utils.getServer(_con)+"/download/designid/layout.asp";
		initDocument();
	}
	
	/**
	 * Streams each selected catalogue straight from the server and parses it into mBackgroundInfo
	 * or mLayoutInfo, keeping only groups whose size contains the output size string for
	 * m_nProduct. For example, select "01" skips the background and loads only layouts. A null
	 * stream from Utils.OpenHttpConnection leaves that info unchanged. A NumberFormatException
	 * from version or size text is not caught here, so it propagates out of the constructor.
	 */
	public void initDocument() {

		InputStream is = null;
		// substring(0,1) needs a non-empty select, which the constructor's default guarantees.
		if(m_sSelect.substring(0,1).equals("1")){			// get back ground
			try{
				is = Utils.OpenHttpConnection(backgroundxmlPath);
				if(is != null){
					mDocumentXML = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(is);
					rootElement = mDocumentXML.getDocumentElement();
					ArrayList<LayoutInfo.Group> message = new ArrayList<LayoutInfo.Group>();
					NodeList items=rootElement.getChildNodes();
					for(int i=0; i<items.getLength();i++){
						Node item = items.item(i);            
						if(item.getNodeType() == Node.ELEMENT_NODE && item.getNodeName().equals("update_version")){
							mBackgroundInfo.version = Integer.parseInt(items.item(i).getTextContent());
						}else if(item.getNodeType() == Node.ELEMENT_NODE && item.getNodeName().equals("size")){
							mBackgroundInfo.size = Float.parseFloat(items.item(i).getTextContent());
						}
						else if(item.getNodeType() == Node.ELEMENT_NODE && item.getNodeName().equals("group")){
							LayoutInfo.Group cam = new LayoutInfo.Group();
							Element guide = (Element)items.item(i);
							cam.name = guide.getAttribute("name");
							cam.type = guide.getAttribute("type");
							cam.size = guide.getAttribute("size");
							if(guide.getAttribute("display").equals("on")){
								cam.display = true;
							}else{
								cam.display = false;
							}
							
							// getOutputSize is called again for each group; its result is the
							// substring the group's size attribute must contain.
							if(cam.size.contains(GlobalFunction.getOutputSize(m_nProduct))){
								NodeList subs = items.item(i).getChildNodes();
								ArrayList<LayoutInfo.item> subsList = new ArrayList<LayoutInfo.item>();
								for(int j=0; j<subs.getLength();j++){
									Node sub = subs.item(j);
									if(sub.getNodeType() == Node.ELEMENT_NODE && sub.getNodeName().equals("item")){
										Element weather = (Element)subs.item(j);
										LayoutInfo.item contact = new LayoutInfo.item();
										contact.type = weather.getAttribute("type");
										contact.xml = weather.getAttribute("xml");
										contact.edit_thumb = weather.getAttribute("edit_thumb");
										contact.thumb = weather.getAttribute("thumb");
										subsList.add(contact);
									}
								}
								cam.items = subsList;
								message.add(cam);
							}
						}
					}
					// Set only when the whole loop finishes; after an IOException or SAXException
					// the field keeps its earlier value.
					mBackgroundInfo.group = message;
				}
			}	catch (IOException e) {					
				e.printStackTrace();
			} catch (ParserConfigurationException e) {
				e.printStackTrace();
			}catch (SAXException e) {
				e.printStackTrace();
			}
			// Closed before the layout block reuses the same variable for its own stream.
			if(is != null){
				try {
					is.close();
				} catch (IOException e) {
					e.printStackTrace();
				}		
			}
		}
		// Runs whatever happened in the background block, because that block's checked exceptions
		// are caught and printed there.
		if(m_sSelect.substring(1,2).equals("1")){			
			try{
				is = Utils.OpenHttpConnection(layoutxmlPath);
				if(is != null){
					// Overwrites the mDocumentXML and rootElement left by the background block.
					mDocumentXML = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(is);
					rootElement = mDocumentXML.getDocumentElement();
					ArrayList<LayoutInfo.Group> message = new ArrayList<LayoutInfo.Group>();
					NodeList items=rootElement.getChildNodes();
					for(int i=0; i<items.getLength();i++){
						Node item = items.item(i);            
						if(item.getNodeType() == Node.ELEMENT_NODE && item.getNodeName().equals("update_version")){
							mLayoutInfo.version = Integer.parseInt(items.item(i).getTextContent());
						}else if(item.getNodeType() == Node.ELEMENT_NODE && item.getNodeName().equals("size")){
							mLayoutInfo.size = Float.parseFloat(items.item(i).getTextContent());
						}
						else if(item.getNodeType() == Node.ELEMENT_NODE && item.getNodeName().equals("group")){
							LayoutInfo.Group cam = new LayoutInfo.Group();
							Element guide = (Element)items.item(i);
							cam.name = guide.getAttribute("name");
							if(guide.getAttribute("display").equals("on")){
								cam.display = true;
							}else{
								cam.display = false;
							}
							cam.type = guide.getAttribute("type");
							cam.size = guide.getAttribute("size"); 
							// The same output-size filter as for backgrounds, so both infos hold
							// only groups for this product.
							if(cam.size.contains(GlobalFunction.getOutputSize(m_nProduct))){
								NodeList subs = items.item(i).getChildNodes();
								ArrayList<LayoutInfo.item> subsList = new ArrayList<LayoutInfo.item>();
								for(int j=0; j<subs.getLength();j++){
									Node sub = subs.item(j);
									if(sub.getNodeType() == Node.ELEMENT_NODE && sub.getNodeName().equals("item")){
										Element weather = (Element)subs.item(j);
										LayoutInfo.item contact = new LayoutInfo.item();
										contact.type = weather.getAttribute("type");
										contact.xml = weather.getAttribute("xml");
										// Layout items take no edit_thumb, matching the static
										// getLayoutInfo readers.
										contact.thumb = weather.getAttribute("thumb");
										subsList.add(contact);
									}
								}
								cam.items = subsList;
								message.add(cam);
							}
						}
					}
					// As in the static readers, the group list is assigned only after the whole
					// loop finishes.
					mLayoutInfo.group= message;
				}

			} catch (IOException e) {
				e.printStackTrace();
			} catch (ParserConfigurationException e) {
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
