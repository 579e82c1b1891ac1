/*
 * Downloads and reads the server's square-print XML catalogs, keeps the last applied product list,
 * its version and the price table in preferences as JSON, and tells callers whether the catalog
 * has changed since then. getVersionInfo always re-downloads square.xml and reads its
 * update_version element. getProductList and getIconList parse their local copies and download
 * them only when the file is absent. isUpdateAvailable compares the server data with what
 * saveUpdatedVersion and saveUpdatedList stored. SaveDocumentToFile fills each imageFrame of a
 * local layout template with a photo element and a thumbnail element, then writes the result to
 * disk.
 */
package fenralix.app.photoprint.square;

import android.content.Context;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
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
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

import fenralix.app.data.IconXmlInfo;
import fenralix.app.data.PrintPriceInfo;
import fenralix.app.data.PrintProductXmlInfo;
import fenralix.app.photoprint.id.ImageFile;
import fenralix.app.utils.FileManager;
import fenralix.app.utils.GlobalConst;
import fenralix.app.utils.Utils;

public class PrintSquareServerXML {
	
	public PrintSquareServerXML() {
	}

	public Node mNodeImage = null;
	
	
	/**
	 * Returns true as soon as any check finds a difference, and false only when every check
	 * passes. The checks cover: a missing or unparsable saved version, a different version number,
	 * an empty saved list, a different count of S12x12 themes, a different version string for a
	 * matching theme, and a theme whose xml file is not on disk. Calling getVersionInfo before
	 * getProductList means the product list is read from the freshly downloaded square.xml.
	 */
	public static boolean isUpdateAvailable(Context context) {
		ArrayList<PrintProductXmlInfo> serverList = new ArrayList<PrintProductXmlInfo>();
		ArrayList<PrintProductXmlInfo> newList = new ArrayList<PrintProductXmlInfo>();
		ArrayList<PrintProductXmlInfo> oldList = new ArrayList<PrintProductXmlInfo>();
		// getVersionInfo downloads square.xml first, so getProductList then reads the same copy
		// that the version came from.
		String serverVersion = getVersionInfo(context);
		serverList.addAll(getProductList(context));
		oldList.addAll(getUpdatedList(context));
		String oldVersion = Utils.readPref(context, "printSquare_updated_product_info_version");
		
		if(oldVersion == "") {
			return true;
		}
		
		float serverVer;
		float oldVer;
		// Versions are compared as floats, so "1.2" and "1.20" count as equal, while text such as
		// "v1" throws here and is reported as an update.
		try{
			serverVer = Float.parseFloat(serverVersion);
			oldVer = Float.parseFloat(oldVersion);
		} catch(Exception e) {
			return true;
		}
		
		if (serverVer != oldVer) {
			return true;
		}else {
			// Only themes in category S12x12 take part in the list comparison. Themes in other
			// categories can change without triggering an update unless the version number changes
			// too.
			for(int i=0; i<serverList.size(); i++) {
				if(serverList.get(i).getCategoryNo().equals("S12x12")) {
					newList.add(serverList.get(i).copyInfo());
				}
			}
			
			// An empty saved list means nothing was ever applied, so an update is reported.
			if (oldList.size() > 0) {
				// Matching counts are required before the per-theme check, because that check only
				// looks for each new theme in the old list. Without it, a theme removed on the
				// server would go unnoticed.
				if(oldList.size() != newList.size()) {
					return true;
				}else {
					// A theme matches when both id and category are equal. Versions are compared
					// as exact strings, so "1.0" against "1" reports an update.
					for (PrintProductXmlInfo newInfo : newList)  {
						boolean hasInfo = false;
						for(PrintProductXmlInfo oldInfo : oldList) {
							if (newInfo.getId().equals(oldInfo.getId()) && newInfo.getCategoryNo().equals(oldInfo.getCategoryNo())) {
								if(!newInfo.getVersion().equals(oldInfo.getVersion())) {
									return true;
								}
								hasInfo = true;
								break;
							} 
						}
						
						if(!hasInfo) {
							return true;
						}else{
							// The theme's layout file must also be present locally, so a deleted
							// cache file forces an update even when every version matches.
							String localXml = getXmlLocalPath(newInfo.getXml());

							if (!Utils.isFileExist(localXml)) {
								return true;
							}
						}
					}	
				}
			}else {
				return true;
			}
		}
		
		return false;
	}
	
	/**
	 * Stores the version under the key that isUpdateAvailable reads back. Any failure is swallowed
	 * and the previous value stays.
	 */
	public static void saveUpdatedVersion(Context context, String version) {
		try {
			Utils.savePref(context, "printSquare_updated_product_info_version", version);
		}catch(Exception e) {
			
		}
	}
	
	/**
	 * Returns the text of the first direct child of the root named update_version. Returns "0" if
	 * no such element exists or if reading or parsing fails.
	 */
	public static String getVersionInfo(Context context) {
		String xmlUrl = Utils.getServer(context) + "/download/square/square.xml";
		
		ArrayList<PrintProductXmlInfo> productList = new ArrayList<PrintProductXmlInfo>();
		
		String xmlLocalPath = getXmlLocalPath(xmlUrl);
		
		// Unlike getProductList, this downloads every time and overwrites the local copy, so it is
		// the step that refreshes square.xml.
		Utils.downloadFile(xmlUrl, xmlLocalPath);
		
		InputStream is = null;
		try {
			is = new FileInputStream(xmlLocalPath);
			DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
			DocumentBuilder builder = factory.newDocumentBuilder();
			Document doc = builder.parse(is);
			
			NodeList nodeList = doc.getDocumentElement().getChildNodes();
			
			for (int i=0; i < nodeList.getLength(); i++) {
				
				Node node_square = nodeList.item(i);

				if (node_square.getNodeName().equals("update_version")) {
					PrintProductXmlInfo productInfo = new PrintProductXmlInfo();
					return node_square.getTextContent();
				}
			}
		} catch (IOException e) {
			e.printStackTrace();
		} catch (ParserConfigurationException e) {
			e.printStackTrace();
		} catch (SAXException e) {
			e.printStackTrace();
		} finally {
			if (is != null) {
				try {
					is.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		return "0";
	}
	
	/**
	 * Scans the JSON array stored by savePriceInfo and returns the first entry whose size string
	 * equals the argument. Returns null when nothing matches or when the preference is missing or
	 * not a JSON array, since every exception is swallowed.
	 */
	public static PrintPriceInfo getPriceInfoBySize(Context context, String size) {
		PrintPriceInfo priceInfo = null;
		
		try {
			String priceStr = Utils.readPref(context, "printSquarePhotoPrice");
			JSONArray jsonArray = new JSONArray(priceStr);
			
			for (int i=0; i<jsonArray.length(); i++) {
				JSONObject priceObj = jsonArray.getJSONObject(i);
				if (size.equals(priceObj.getString("size"))) {
					return new PrintPriceInfo(jsonArray.getJSONObject(i));
				}
			}
			
		} catch(Exception e) {
		}
		return priceInfo;
	}
	
	/**
	 * Replaces the whole stored price table with the array's JSON text.
	 */
	public static void savePriceInfo(Context context, JSONArray priceArray) {
		Utils.savePref(context, "printSquarePhotoPrice", priceArray.toString());
	}
	
	/**
	 * Writes the eleven product fields of each entry as a JSON object under the same keys,
	 * replacing the previously saved list. On any exception nothing is saved and the old list
	 * remains.
	 */
	public static void saveUpdatedList(Context context, ArrayList<PrintProductXmlInfo> upList) {
		try {
			JSONArray updatedJsonArray = new JSONArray();
			for(PrintProductXmlInfo info : upList) {
				JSONObject infoObj = new JSONObject();
				infoObj.put("category_no", info.getCategoryNo());
				infoObj.put("category_name", info.getCategoryName());
				infoObj.put("id", info.getId());
				infoObj.put("name", info.getName());
				infoObj.put("path", info.getPath());
				infoObj.put("size", info.getSize());
				infoObj.put("version", info.getVersion());
				infoObj.put("hot", info.getHot());
				infoObj.put("desc", info.getDesc());
				infoObj.put("img", info.getImg());
				infoObj.put("xml", info.getXml());
				
				updatedJsonArray.put(infoObj);
			}
			
			Utils.savePref(context, "printSquare_updated_product_info", updatedJsonArray.toString());
		}catch(Exception e) {
			
		}
	}
	
	/**
	 * A null or empty preference yields an empty list. If parsing fails partway through, the
	 * entries read before the failure are still returned: an error at index 2 leaves two items.
	 */
	public static ArrayList<PrintProductXmlInfo> getUpdatedList(Context context) {
		ArrayList<PrintProductXmlInfo> list = new ArrayList<PrintProductXmlInfo>();
		String listStr = Utils.readPref(context, "printSquare_updated_product_info");

		if(listStr == null || listStr.equals("")) ;
		else {
			try {
				JSONArray listJsonArray = new JSONArray(listStr);
				
				for(int i=0; i<listJsonArray.length(); i++) {
					list.add(new PrintProductXmlInfo(listJsonArray.getJSONObject(i), 3));
				}
				
			}catch(Exception e) {
				
			}
		}
		
		return list;
	}

	/**
	 * Builds one entry per top-level theme element from whichever known child elements it has.
	 * Unknown children are ignored, and missing ones leave the entry's defaults. The cached file
	 * is reused when present, so fresh data depends on getVersionInfo having run first.
	 */
	public static ArrayList<PrintProductXmlInfo> getProductList(Context context) {

		String xmlUrl = Utils.getServer(context) + "/download/square/square.xml";
		
		ArrayList<PrintProductXmlInfo> productList = new ArrayList<PrintProductXmlInfo>();
		
		String xmlLocalPath = getXmlLocalPath(xmlUrl);
		
		File productXmlFile = new File(xmlLocalPath);
		
		if (!productXmlFile.exists()) {
			Utils.downloadFile(xmlUrl, xmlLocalPath);
		}
		
		InputStream is = null;
		try {
			is = new FileInputStream(xmlLocalPath);
			DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
			DocumentBuilder builder = factory.newDocumentBuilder();
			Document doc = builder.parse(is);
			
			NodeList nodeList = doc.getDocumentElement().getChildNodes();
			
			for (int i=0; i < nodeList.getLength(); i++) {
				
				Node node_square = nodeList.item(i);
				// Whitespace text nodes between elements appear in getChildNodes, so the
				// ELEMENT_NODE check is what skips them.
				if (node_square.getNodeType() == Node.ELEMENT_NODE && (node_square.getNodeName().equals("theme"))) {
					PrintProductXmlInfo productInfo = new PrintProductXmlInfo();
					
					NodeList nodeThemes = node_square.getChildNodes();
				
					for (int j=0; j < nodeThemes.getLength(); j++) {
						Node node_theme = nodeThemes.item(j);
						if (node_theme.getNodeType() == Node.ELEMENT_NODE && node_theme.getNodeName().equals("category_no")) {
							productInfo.setCategoryNo(node_theme.getTextContent());
						} else if (node_theme.getNodeType() == Node.ELEMENT_NODE && node_theme.getNodeName().equals("category_name")) {
							productInfo.setCategoryName(node_theme.getTextContent());
						} else if (node_theme.getNodeType() == Node.ELEMENT_NODE && node_theme.getNodeName().equals("id")) {
							productInfo.setId(node_theme.getTextContent());
						} else if (node_theme.getNodeType() == Node.ELEMENT_NODE && node_theme.getNodeName().equals("name")) {
							productInfo.setName(node_theme.getTextContent());
						} else if (node_theme.getNodeType() == Node.ELEMENT_NODE && node_theme.getNodeName().equals("path")) {
							productInfo.setPath(node_theme.getTextContent());
						} else if (node_theme.getNodeType() == Node.ELEMENT_NODE && node_theme.getNodeName().equals("size")) {
							// A non-numeric size or hot throws NumberFormatException. None of the
							// catch clauses below handle it, so it reaches the caller.
							productInfo.setSize(Double.parseDouble(node_theme.getTextContent()));
						} else if (node_theme.getNodeType() == Node.ELEMENT_NODE && node_theme.getNodeName().equals("version")) {
							productInfo.setVersion(node_theme.getTextContent());
						} else if (node_theme.getNodeType() == Node.ELEMENT_NODE && node_theme.getNodeName().equals("hot")) {
							productInfo.setHot(Integer.parseInt(node_theme.getTextContent()));
						} else if (node_theme.getNodeType() == Node.ELEMENT_NODE && node_theme.getNodeName().equals("desc")) {
							productInfo.setDesc(node_theme.getTextContent());
						} else if (node_theme.getNodeType() == Node.ELEMENT_NODE && node_theme.getNodeName().equals("img")) {
							productInfo.setImg(node_theme.getTextContent());
						} else if (node_theme.getNodeType() == Node.ELEMENT_NODE && node_theme.getNodeName().equals("xml")) {
							productInfo.setXml(node_theme.getTextContent());
						}
					}
					productList.add(productInfo);
				}
			}
			

		} catch (IOException e) {
			e.printStackTrace();
		} catch (ParserConfigurationException e) {
			e.printStackTrace();
		} catch (SAXException e) {
			e.printStackTrace();
		} finally {
			if (is != null) {
				try {
					is.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		
		return productList;
	}
	
	/**
	 * Collects item children of top-level icon elements whose type attribute is "icon", taking
	 * lastupdate from the attribute and the file name from the text. An item without a type or
	 * lastupdate attribute makes getNamedItem return null and throws a NullPointerException.
	 */
	public static ArrayList<IconXmlInfo> getIconList(Context context) {
		String xmlUrl = Utils.getServer(context) + "/download/square/icon/icon.xml";
		
		ArrayList<IconXmlInfo> iconList = new ArrayList<IconXmlInfo>();
		
		String xmlLocalPath = getXmlLocalPath(xmlUrl);
		
		File iconXmlFile = new File(xmlLocalPath);
		
		if (!iconXmlFile.exists()) {
			Utils.downloadFile(xmlUrl, xmlLocalPath);
		}
		
		InputStream is = null;
		try {
			is = new FileInputStream(xmlLocalPath);
			DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
			DocumentBuilder builder = factory.newDocumentBuilder();
			Document doc = builder.parse(is);
			
			NodeList nodeList = doc.getDocumentElement().getChildNodes();

			for (int i=0; i < nodeList.getLength(); i++) {
				Node node = nodeList.item(i);
				if (node.getNodeType() == Node.ELEMENT_NODE &&
				 node.getNodeName().equals("icon")) {
					NodeList children = nodeList.item(i).getChildNodes();
					
					for (int j=0; j< children.getLength(); j++) {
						Node child = children.item(j);
						if (child.getNodeType() == Node.ELEMENT_NODE && child.getNodeName().equals("item")
								&& child.getAttributes().getNamedItem("type").getTextContent().equals("icon")) {
							IconXmlInfo iconInfo = new IconXmlInfo();
							iconInfo.setUpdate(child.getAttributes().getNamedItem("lastupdate").getTextContent());
							iconInfo.setFileName(child.getTextContent());
							
							iconList.add(iconInfo);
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
			if (is != null) {
				try {
					is.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		
		return iconList;
	}
	
	/**
	 * Frames are filled in document order across book, page and imageFrame, and each takes the
	 * next entry of fileList. fileList therefore needs at least as many entries as the template
	 * has frames, otherwise get throws an uncaught IndexOutOfBoundsException. The template is read
	 * from the local path derived from stritionalUrl.
	 */
	public static void SaveDocumentToFile(String filename, String photoprintDir, String stritionalUrl, ArrayList<ImageFile> fileList) {
		Document document = null;
		InputStream input = null;
		String documentString = null;
		try {
			String loadUrl = getXmlLocalPath(stritionalUrl);
			input = new FileInputStream(loadUrl);
			DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
			DocumentBuilder builder = factory.newDocumentBuilder();
			document = builder.parse(input);
			
			Node squareNode = document.getDocumentElement();
			NodeList nodeList = squareNode.getChildNodes();

			int imageIndex = 0;
			for (int i=0; i < nodeList.getLength(); i++) {
				Node bookNode = nodeList.item(i);
				if (bookNode.getNodeType() == Node.ELEMENT_NODE && bookNode.getNodeName().equals("book")) {
					NodeList pageList = bookNode.getChildNodes();

					for (int j=0; j<pageList.getLength(); j++) {
						Node pageNode = pageList.item(j);
						if (pageNode.getNodeType() == Node.ELEMENT_NODE && pageNode.getNodeName().equals("page")) {
							NodeList frameList = pageNode.getChildNodes();

							for (int k=0; k<frameList.getLength(); k++) {
								Node frame = frameList.item(k);
								if (frame.getNodeType() == Node.ELEMENT_NODE && frame.getNodeName().equals("imageFrame")) {
									
									float fw = Float.parseFloat(frame.getAttributes().getNamedItem("width").getTextContent());
									float fh =  Float.parseFloat(frame.getAttributes().getNamedItem("height").getTextContent());
									float fx =  Float.parseFloat(frame.getAttributes().getNamedItem("x").getTextContent());
									float fy =  Float.parseFloat(frame.getAttributes().getNamedItem("y").getTextContent());
									
									ImageFile imgFile = fileList.get(imageIndex);
									Element images = document.createElement("image");
									// Names are zero-padded to four digits from the current index:
									// index 3 with extension "jpg" gives "pp_0003.jpg".
									// photoprintDir is prepended as-is, so it must end with its
									// own separator.
									images.setAttribute("filename", "pp_"+String.format("%04d.", imageIndex) + imgFile.getFileExtension());
									images.setAttribute("src", photoprintDir + "pp_"+String.format("%04d.", imageIndex) + imgFile.getFileExtension());
									images.setAttribute("src-width", Integer.toString(imgFile.getWidth()));
									images.setAttribute("src-height", Integer.toString(imgFile.getHeight()));
									
									// Scale the whole image so that its cropped area fills the frame
									float iscaleWidth = fw/(imgFile.mCropRight-imgFile.mCropLeft);
									// For example, frame x = 50 and width 600 with crop edges 100
									// to 400 give a scale of 2. The image is then placed at x = 50
									// - 100*2 = -50, so the crop's left edge lands on the frame's
									// left edge. A zero-width crop makes float division yield
									// infinity rather than throw.
									float iscaleHeight = fh/(imgFile.mCropBottom-imgFile.mCropTop);
									float ix =  fx-(imgFile.mCropLeft)*(iscaleWidth);
									float iy =  fy-(imgFile.mCropTop)*(iscaleHeight);
									float iw = (float) (iscaleWidth*(imgFile.getRWidth()));
									float ih = (float) (iscaleHeight*(imgFile.getRHeight()));
									
									images.setAttribute("x", Float.toString(ix));
									images.setAttribute("y", Float.toString(iy));
									images.setAttribute("width", Float.toString(iw));
									images.setAttribute("height", Float.toString(ih));
									images.setAttribute("angle", "0.0");
									
									// Only exact multiples 0, 90, 180 and 270 are mapped; any
									// other value, such as 45 or -90, is written as "none".
									if (imgFile.getRotation() == 0) {
										images.setAttribute("rotate-flip", "none");
									} else if (imgFile.getRotation() ==90) {
										images.setAttribute("rotate-flip", "rotate90");
									} else if (imgFile.getRotation() ==180) {
										images.setAttribute("rotate-flip", "rotate180");
									} else if (imgFile.getRotation() ==270) {
										images.setAttribute("rotate-flip", "rotate270");
									} else {
										images.setAttribute("rotate-flip", "none");
									}
									
									images.setAttribute("align", "stretch");
									images.setAttribute("filter", "color:none");
									frame.appendChild(images);

									Node thumbnailNode = document.createElement("thumbnail");
									// The pre-increment advances to the next fileList entry only
									// after the image attributes are written. It also makes
									// thumbnail numbers one-based and two-digit, so the first
									// frame gets pp_0000 but thumbnail/01_preview.jpg.
									thumbnailNode.appendChild(document.createCDATASection(String.format("%s%s%02d_preview.%s", photoprintDir, "thumbnail/", (++imageIndex), "jpg")));
									frame.appendChild(thumbnailNode);
								}
							}
						}
					}
				}
			}
			
			TransformerFactory tf = TransformerFactory.newInstance();
			Transformer transformer = null;
			try {
				transformer = tf.newTransformer();
			} catch (TransformerConfigurationException e1) {
				e1.printStackTrace();
			}
			// The declaration is left out here and prepended by hand further down, so the output
			// starts with exactly one UTF-8 declaration.
			transformer.setOutputProperty(OutputKeys.OMIT_XML_DECLARATION, "yes");
			transformer.setOutputProperty(OutputKeys.INDENT, "yes");
		
			StringWriter stringWriter = new StringWriter();  
			StreamResult streamResult = new StreamResult(stringWriter);
			DOMSource domSource = new DOMSource(document);  
			try {
				transformer.transform(domSource, streamResult);
			} catch (TransformerException e) {
				e.printStackTrace();
			}
			
			documentString = "<?xml version=\"1.0\" encoding=\"UTF-8\"?>" + stringWriter.toString();
			
		} catch (IOException e) { 
			e.printStackTrace();
		} catch (ParserConfigurationException pce) {
			pce.printStackTrace();
		} catch (SAXException se) {
			se.printStackTrace();
		} finally {
			if (input != null) {
				try {
					input.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		
		// A null string means the template could not be read or parsed. In that case nothing is
		// written and any existing target file is left unchanged.
		if (documentString == null) {
			return;
		}
		
		try {
			File XMLTarget = new File(filename);
			// The FileOutputStream below truncates an existing file, so old contents are fully
			// replaced.
			if (!FileManager.isFileExist(XMLTarget)) {
				XMLTarget.createNewFile();
			}
			FileOutputStream fos = new FileOutputStream(XMLTarget);
			// getBytes() uses the platform default charset, which on Android is UTF-8, matching
			// the declared encoding.
			fos.write(documentString.getBytes());
			fos.close();
		} catch (IOException e) { 
			e.printStackTrace();
		}
	}

	/**
	 * The same URL always maps to the same path, which is how getVersionInfo and getProductList
	 * share one cached square.xml. ".xml" is appended to whatever name getFileNameFromUrl returns.
	 */
	public static String getXmlLocalPath(String url) {
		String xmlFileName = Utils.getFileNameFromUrl(url);
		
		return String.format("%s%s%s", GlobalConst.PRINTPHOTO_SQUAREPHOTO_DIR, xmlFileName, ".xml");
	}
	
	/**
	 * Joins the name straight onto the square photo directory with no extension added, unlike
	 * getXmlLocalPath.
	 */
	public static String getImgLocalPath(String imgFileName) {
		return String.format("%s%s", GlobalConst.PRINTPHOTO_SQUAREPHOTO_DIR, imgFileName);
	}
}
