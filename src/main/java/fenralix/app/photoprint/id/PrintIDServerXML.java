/*
 * Downloads the ID-photo product catalog and icon list as XML from the server in Utils.getServer,
 * caches them under GlobalConst.PRINTPHOTO_IDPHOTO_DIR, and parses them into PrintProductXmlInfo
 * and IconXmlInfo lists. The product list, catalog version and price list last applied are kept in
 * preferences as strings. isUpdateAvailable compares a fresh catalog against those stored values.
 * SaveDocumentToFile fills a cached layout XML with an image and a thumbnail element per frame and
 * writes the result to a given path. Checked I/O and parse errors are printed and turned into
 * empty lists, defaults or a skipped write.
 */
package fenralix.app.photoprint.id;

import android.content.Context;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.StringWriter;
import java.util.ArrayList;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerConfigurationException;
import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.json.JSONArray;
import org.json.JSONObject;
import org.w3c.dom.CDATASection;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

import fenralix.app.data.IconXmlInfo;
import fenralix.app.data.PrintPriceInfo;
import fenralix.app.data.PrintProductXmlInfo;
import fenralix.app.utils.FileManager;
import fenralix.app.utils.GlobalConst;
import fenralix.app.utils.Utils;

public class PrintIDServerXML {
	public Node mNodeImage = null;
	
	/**
	 * Returns true when any of these holds: no stored version yet, the stored and server versions
	 * differ as numbers or either fails to parse, no stored list, list sizes differ, a server
	 * theme's id is missing from the stored list or has a different version string, or its layout
	 * XML is not cached locally. Returns false only when every server theme passes all of these
	 * checks.
	 */
	public static boolean isUpdateAvailable(Context mContext)
	{
		ArrayList<PrintProductXmlInfo> arrInfo = new ArrayList<PrintProductXmlInfo>();
		ArrayList<PrintProductXmlInfo> arrUpdated = new ArrayList<PrintProductXmlInfo>();
		
		// Each of the two calls downloads the same catalog file again before parsing it.
		arrInfo.addAll(getIDPrintInfoList(mContext));
		arrUpdated.addAll(getUpdatedList(mContext));
		
		String serverVersion = getIDPrintInfoVersion(mContext);
		// The stored version is what saveUpdatedVersion last saved.
		String updatedVersion = Utils.readPref(mContext, "printID_updated_product_info_version");
		
		if (updatedVersion == "")
		{
			return true;
		} else {
			try {
				// Versions are compared as floats, so "1.10" and "1.1" count as equal and cause no
				// update on their own. getIDPrintInfoVersion yields "0" when it cannot read the
				// catalog.
				if (Float.parseFloat(serverVersion) != Float.parseFloat(updatedVersion))
				{
					return true;
				}
			} catch(Exception e)
			{
				return true;
			}
		}
		
		if (arrUpdated.size() > 0)
		{
			if (arrUpdated.size() != arrInfo.size())
			{
				return true;
			} else {
				boolean isExist = false;
				// For each server theme, every stored entry with the same id is checked. Any
				// version mismatch ends the method at once.
				for (PrintProductXmlInfo info : arrInfo) {
					isExist = false;
					for (PrintProductXmlInfo updated : arrUpdated)
					{
						if (info.getId().equals(updated.getId()))
						{
							if (!info.getVersion().equals(updated.getVersion()))
							{
								return true;
							}
							isExist = true;
						}
					}
					if (!isExist) return true;
					// Even a theme whose version matches counts as an update if its layout file,
					// named through getXmlLocalPath, is absent.
					if (!Utils.isFileExist(getXmlLocalPath(info.getXml()))) return true;
				}
			}
			return false;
		} else {
			return true;
		}
	}
	
	/**
	 * Stores the raw JSON array text that getPriceInfoBySize later parses.
	 */
	public static void savePriceInfo(Context mContext, JSONArray list) {
		Utils.savePref(mContext, "printIDPhotoPrice", list.toString());
	}
	
	/**
	 * Linear search for the first entry whose "size" string equals BookSize. No match yields null,
	 * and so does any exception: an unreadable preference, malformed JSON, an entry without
	 * "size", or a null BookSize.
	 */
	public static PrintPriceInfo getPriceInfoBySize(Context mContext, String BookSize) {
		try {
			JSONArray list = new JSONArray(Utils.readPref(mContext, "printIDPhotoPrice"));
			for (int i=0; i<list.length(); i++)
			{
				if (BookSize.equals(list.getJSONObject(i).getString("size")))
				{
					return new PrintPriceInfo(list.getJSONObject(i));
				}
			}
		} catch (Exception e) {}
		return null;
	}
	/**
	 * Writes eleven fields per product in the shape getUpdatedList reads back through
	 * PrintProductXmlInfo(JSONObject, 0). If any put throws, nothing is saved and the previous
	 * preference stays.
	 */
	public static void saveUpdatedList(Context mContext, ArrayList<PrintProductXmlInfo> updateList) {
		
		try {
			
			JSONArray pArr = new JSONArray();
			
			for (PrintProductXmlInfo info : updateList)
			{
				JSONObject pObj = new JSONObject();
				pObj.put("id", info.getId());
				pObj.put("name", info.getName());
				pObj.put("path", info.getPath());
				pObj.put("size", info.getSize());
				pObj.put("version", info.getVersion());
				pObj.put("hot", info.getHot());
				pObj.put("desc", info.getDesc());
				pObj.put("img", info.getImg());
				pObj.put("xml", info.getXml());
				pObj.put("book_size", info.getBook_size());
				pObj.put("book_type", info.getBook_type());
				
				pArr.put(pObj);
			}
			Utils.savePref(mContext, "printID_updated_product_info", pArr.toString());
		} catch (Exception e) {
		}
	}

	public static void saveUpdatedVersion(Context mContext, String version) {
		
		try {
			Utils.savePref(mContext, "printID_updated_product_info_version", version);
		} catch (Exception e) {
		}
	}
	
	/**
	 * Returns an empty list when nothing is stored. If parsing fails partway, the entries read
	 * before the failure are still returned.
	 */
	public static ArrayList<PrintProductXmlInfo> getUpdatedList(Context mContext) {
		ArrayList<PrintProductXmlInfo> updateList = new ArrayList<PrintProductXmlInfo>();
		
		String oList = Utils.readPref(mContext, "printID_updated_product_info");
		
		if (oList != null && !oList.equals(""))
		{
		try {	
				JSONArray pArr = new JSONArray(oList);
				for (int i=0; i<pArr.length(); i++)
				{
					JSONObject pObj = pArr.getJSONObject(i);
					PrintProductXmlInfo info = new PrintProductXmlInfo(pObj, 0);
					updateList.add(info);
				}
			} catch (Exception e) {
			}			
		}
		return updateList;
	}
	
	/**
	 * Builds one PrintProductXmlInfo per <theme> child of the root, filling fields from the
	 * theme's child elements by name and ignoring unknown ones. A checked error returns whatever
	 * was collected so far, which is empty if it happens before parsing.
	 */
	public static ArrayList<PrintProductXmlInfo> getIDPrintInfoList(Context mContext) {
		String mDefaultServerUrl = Utils.getServer(mContext);
		String xmlPath = String.format("%s%s", mDefaultServerUrl, "/download/idphoto/idphoto.asp");
		
		ArrayList<PrintProductXmlInfo> arrList = new ArrayList<PrintProductXmlInfo>();
		
		try {	
			String xmlLocalPath = getXmlLocalPath(xmlPath);
			// The download's outcome is not checked. Parsing reads whatever file is at the local
			// path afterwards.
			Utils.downloadFile(xmlPath, xmlLocalPath);
			File sourceFile = new File(xmlLocalPath);
			FileInputStream input = new FileInputStream(sourceFile);
			
			Document d;
			try {
				DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
				DocumentBuilder builder = factory.newDocumentBuilder();
				d = builder.parse(input);
			} finally {
				input.close();
			}
			
			Node root = d.getDocumentElement();
			NodeList list = root.getChildNodes();
			
			for (int i=0; i<list.getLength(); i++)
			{
				// Only direct children of the root are examined. The type check skips whitespace
				// text nodes between elements.
				if (list.item(i).getNodeType() == Node.ELEMENT_NODE && list.item(i).getNodeName().equals("theme"))
				{
					PrintProductXmlInfo info = new PrintProductXmlInfo();
					NodeList sub = list.item(i).getChildNodes();
					for (int j=0; j<sub.getLength(); j++)
					{
						Node node = sub.item(j);
						
						if (node.getNodeType() == Node.ELEMENT_NODE && node.getNodeName().equals("id"))
							info.setId(node.getTextContent());
						else if (node.getNodeType() == Node.ELEMENT_NODE && node.getNodeName().equals("name"))
							info.setName(node.getTextContent());
						else if (node.getNodeType() == Node.ELEMENT_NODE && node.getNodeName().equals("path"))
							info.setPath(node.getTextContent());
						else if (node.getNodeType() == Node.ELEMENT_NODE && node.getNodeName().equals("size")) {
							try {
								// A non-numeric size or hot value is printed and leaves that field
								// as the constructor set it. The rest of the theme is still read.
								info.setSize(Double.parseDouble(node.getTextContent()));
							} catch (NumberFormatException e) {
								e.printStackTrace();
							}
						}
						else if (node.getNodeType() == Node.ELEMENT_NODE && node.getNodeName().equals("version"))
							info.setVersion(node.getTextContent());
						else if (node.getNodeType() == Node.ELEMENT_NODE && node.getNodeName().equals("hot")) {
							try {
								info.setHot(Integer.parseInt(node.getTextContent()));
							} catch (NumberFormatException e) {
								e.printStackTrace();
							}
						}
						else if (node.getNodeType() == Node.ELEMENT_NODE && node.getNodeName().equals("desc"))
							info.setDesc(node.getTextContent());
						else if (node.getNodeType() == Node.ELEMENT_NODE && node.getNodeName().equals("img"))
							info.setImg(node.getTextContent());
						else if (node.getNodeType() == Node.ELEMENT_NODE && node.getNodeName().equals("xml"))
							info.setXml(node.getTextContent());
						else if (node.getNodeType() == Node.ELEMENT_NODE && node.getNodeName().equals("book_size"))
							info.setBook_size(node.getTextContent().replaceAll(" ", ""));
						else if (node.getNodeType() == Node.ELEMENT_NODE && node.getNodeName().equals("book_type"))
							info.setBook_type(node.getTextContent());
					}
					
					arrList.add(info);
				}
			}
			} catch (IOException e) {
				e.printStackTrace();
			} catch (ParserConfigurationException e) {
				e.printStackTrace();
			} catch (SAXException e) {
				e.printStackTrace();
			}
		
		return arrList;
	}
	
	/**
	 * Uses the same URL and local file as getIDPrintInfoList and returns the text of the first
	 * root child named update_version. Text nodes are named "#text", so they never match. A
	 * missing element or a checked error gives "0".
	 */
	public static String getIDPrintInfoVersion(Context mContext) {
		String mDefaultServerUrl = Utils.getServer(mContext);
		String xmlPath = String.format("%s%s", mDefaultServerUrl, "/download/idphoto/idphoto.asp");
		
		ArrayList<PrintProductXmlInfo> arrList = new ArrayList<PrintProductXmlInfo>();
		
		String xmlLocalPath = getXmlLocalPath(xmlPath);
		Utils.downloadFile(xmlPath, xmlLocalPath);
		
		try {	
			File sourceFile = new File(xmlLocalPath);
			FileInputStream input = new FileInputStream(sourceFile);
			
			Document d;
			try {
				DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
				DocumentBuilder builder = factory.newDocumentBuilder();
				d = builder.parse(input);
			} finally {
				input.close();
			}
			
			
			Node root = d.getDocumentElement();
			NodeList list = root.getChildNodes();
			
			for (int i=0; i<list.getLength(); i++)
			{
				if (list.item(i).getNodeName().equals("update_version"))
				{
					PrintProductXmlInfo info = new PrintProductXmlInfo();
					return list.item(i).getTextContent();
				}
			}
			} catch (IOException e) {
				e.printStackTrace();
			} catch (ParserConfigurationException e) {
				e.printStackTrace();
			} catch (SAXException e) {
				e.printStackTrace();
			}
		
		return "0";
	}
	
	/**
	 * Downloads icon.xml only when no cached copy exists, so a cached file is reused as is. Each
	 * <item> under an <icon> child of the root is read, and only those whose type attribute is
	 * "icon" are kept.
	 */
	public static ArrayList<IconXmlInfo> getIconList(Context mContext) {
		String mDefaultServerUrl = Utils.getServer(mContext);
		String xmlPath = String.format("%s%s", mDefaultServerUrl, "/download/idphoto/icon/icon.xml");
		
		ArrayList<IconXmlInfo> arrList = new ArrayList<IconXmlInfo>();
		
		try {	
			String xmlLocalPath = getXmlLocalPath(xmlPath);
			
			File xmlFile = new File(xmlLocalPath);
			if (!xmlFile.exists())
			{
				Utils.downloadFile(xmlPath, xmlLocalPath);
			}
			
			FileInputStream input = new FileInputStream(xmlFile);
			
			Document d;
			try {
				DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
				DocumentBuilder builder = factory.newDocumentBuilder();
				d = builder.parse(input);
			} finally {
				input.close();
			}
			
			Node root = d.getDocumentElement();
			NodeList list = root.getChildNodes();
			
			for (int i=0; i<list.getLength(); i++)
			{
				if (list.item(i).getNodeType() == Node.ELEMENT_NODE && list.item(i).getNodeName().equals("icon"))
				{
					NodeList sub = list.item(i).getChildNodes();
					for (int j=0; j<sub.getLength(); j++)
					{
						if (sub.item(j).getNodeType() == Node.ELEMENT_NODE && sub.item(j).getNodeName().equals("item"))
						{
							// Every item needs a type attribute, and icon items also need
							// lastupdate. getNamedItem returns null otherwise, and the resulting
							// exception is not among those caught here.
							String type = sub.item(j).getAttributes().getNamedItem("type").getTextContent();
							if (type.equals("icon"))
							{
								IconXmlInfo item = new IconXmlInfo();
								item.setUpdate(sub.item(j).getAttributes().getNamedItem("lastupdate").getTextContent());
								item.setFileName(sub.item(j).getTextContent());
								arrList.add(item);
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
			}
		
		return arrList;
	}
	
	/**
	 * Parses the cached layout for the theme file name xml and walks root, then book, then page,
	 * then imageFrame. Each frame gets an image and a thumbnail child built from the first
	 * ImageFile, so files must be non-empty. The serialized document is written to xmlPath.
	 */
	public static void SaveDocumentToFile(String xmlPath, String url, String xml, ArrayList<ImageFile> files) {
		FileInputStream input = null;
		
		String sourceXML = null;
		
		try {
			input = new FileInputStream(getXmlLocalPath(xml));
			DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
			DocumentBuilder builder = factory.newDocumentBuilder();
			Document d = builder.parse(input);

			Node root = d.getDocumentElement();
			NodeList book = root.getChildNodes();
			
			for (int i=0; i<book.getLength(); i++)
			{
				if (book.item(i).getNodeType() == Node.ELEMENT_NODE && book.item(i).getNodeName().equals("book"))
				{
					NodeList pages = book.item(i).getChildNodes();
					for (int j=0; j<pages.getLength(); j++)
					{
						if (pages.item(j).getNodeType() == Node.ELEMENT_NODE && pages.item(j).getNodeName().equals("page"))
						{
							NodeList list = pages.item(j).getChildNodes();
							for (int k=0; k<list.getLength(); k++)
							{
								Node node = list.item(k);
								
								if (node.getNodeType() == Node.ELEMENT_NODE && node.getNodeName().equals("imageFrame"))
								{
									// Each frame needs numeric width, height, x and y attributes.
									// A missing or non-numeric value throws an exception these
									// catch clauses do not handle.
									float frameWidth = Float.parseFloat(node.getAttributes().getNamedItem("width").getTextContent());
									float frameHeight = Float.parseFloat(node.getAttributes().getNamedItem("height").getTextContent());
									float frameX = Float.parseFloat(node.getAttributes().getNamedItem("x").getTextContent());
									float frameY = Float.parseFloat(node.getAttributes().getNamedItem("y").getTextContent());
									node.getAttributes().getNamedItem("id").getTextContent();
									
									ImageFile imgFile = null;
									if (files.size() > 0) imgFile = files.get(0);
									else imgFile = files.get(0);
									
									Element image = d.createElement("image");
									// The index is always 0 with four digits, so extension "jpg"
									// gives "pp_0000.jpg". The src attribute is url followed by
									// that same name.
									String fileName = String.format("pp_%04d.%s", 0, imgFile.getFileExtension());
									
									image.setAttribute("filename", fileName);
									image.setAttribute("src", url + String.format("pp_%04d.%s", 0, imgFile.getFileExtension()));
									image.setAttribute("src-width", Integer.toString(imgFile.getWidth()));
									image.setAttribute("src-height", Integer.toString(imgFile.getHeight()));
									
									// Scales the crop rectangle so it exactly fills the frame. For
									// example, frame x=50 and width 300 with crop left 100 and
									// right 400 gives ratio 1, imageX 50-100=-50, and with
									// getRWidth 600 an image width of 600. The two axes scale
									// independently. A zero-width crop divides by zero and yields
									// an infinite float.
									float widthRatio = frameWidth / (imgFile.mCropRight - imgFile.mCropLeft);
									float heightRatio = frameHeight / (imgFile.mCropBottom - imgFile.mCropTop);
									
									float imageX = frameX - imgFile.mCropLeft * widthRatio;
									float imageY = frameY - imgFile.mCropTop * heightRatio;
									
									float imageWidth = imgFile.getRWidth() * widthRatio;
									float imageHeight = imgFile.getRHeight() * heightRatio;
									
									image.setAttribute("x", Float.toString(imageX));
									image.setAttribute("y", Float.toString(imageY));
									image.setAttribute("width", Float.toString(imageWidth));
									image.setAttribute("height", Float.toString(imageHeight));
									
									image.setAttribute("angle", "0.0");
									
									// Any rotation other than 0, 90, 180 or 270 is written as
									// "none".
									if (imgFile.getRotation() == 0)
										image.setAttribute("rotate-flip", "none");
									else if (imgFile.getRotation() == 90)
										image.setAttribute("rotate-flip", "rotate90");
									else if (imgFile.getRotation() == 180)
										image.setAttribute("rotate-flip", "rotate180");
									else if (imgFile.getRotation() == 270)
										image.setAttribute("rotate-flip", "rotate270");
									else image.setAttribute("rotate-flip", "none");
									
									image.setAttribute("align", "stretch");
									image.setAttribute("filter", "color:none");
									
									node.appendChild(image);
									
									Node thumbnail = d.createElement("thumbnail");
									// Produces url followed by "thumbnail/01_preview.jpg" for
									// every frame.
									CDATASection cdata = d.createCDATASection(String.format("%s%s%02d_preview.%s", url, "thumbnail/", 1, "jpg"));
									thumbnail.appendChild(cdata);
									node.appendChild(thumbnail);									
								}
							}
						}
					}
				}
			}
			
			TransformerFactory transFactory = null;
			Transformer transformer = null;
			transFactory = TransformerFactory.newInstance();
			try {
				transformer = transFactory.newTransformer();
			} catch (TransformerConfigurationException e) {
				e.printStackTrace();
			}
			
			transformer.setOutputProperty(OutputKeys.OMIT_XML_DECLARATION, "yes");
			transformer.setOutputProperty(OutputKeys.INDENT, "yes");
			
			StringWriter writer = new StringWriter();
			StreamResult streamResult = new StreamResult(writer);
			DOMSource domSource = new DOMSource(d);
			
			try {
				transformer.transform(domSource, streamResult);
			} catch (TransformerException e) {
				e.printStackTrace();
			}
			
			sourceXML = "<?xml version=\"1.0\" encoding=\"UTF-8\"?>" + writer.toString();
			
		} catch (IOException e) {
			e.printStackTrace();
		} catch (ParserConfigurationException e) {
			e.printStackTrace();
		} catch (SAXException e) {
			e.printStackTrace();
		}
		
		// Closing happens here, after both parsing and transforming, whether or not a checked
		// exception was caught above.
		if (input != null)
		{
			try {
				input.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		
		try {
	    	File file = new File(xmlPath);
	    	// The target file is created before the null check. A failed build therefore leaves a
	    	// new path as an empty file and an existing file untouched.
	    	if (!FileManager.isFileExist(file)) {
	    		file.createNewFile();
	    	}
			if (sourceXML == null) return;
			FileOutputStream out = new FileOutputStream(file);
			try {
			    out.write(sourceXML.getBytes());
			} finally {
			    out.close();
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Local name is the directory, then the name Utils.getFileNameFromUrl derives, then ".xml",
	 * which is always appended. isUpdateAvailable and SaveDocumentToFile both rely on this to find
	 * a theme's layout file.
	 */
	public static String getXmlLocalPath(String xmlPath) {
		String fileName = Utils.getFileNameFromUrl(xmlPath);
		return String.format("%s%s%s", GlobalConst.PRINTPHOTO_IDPHOTO_DIR, fileName, ".xml");
	}
	
	/**
	 * Directory prefix plus the given name, with no extension added.
	 */
	public static String getImgLocalPath(String iconName) {
		return String.format("%s%s", GlobalConst.PRINTPHOTO_IDPHOTO_DIR, iconName);
	}
}
