/*
 * Fetches and parses the photo button configuration XML from the server and fills a page layout
 * with the user's images. Price data is kept as a JSON string in preferences by savePriceInfo and
 * read back by getPriceInfoBySize. The product, icon and layout XML files live at paths from
 * getXmlLocalPath, so the download in getProductList or getIconList and the read in
 * SaveDocumentToFile find the same file for the same URL. getCategoryList instead parses straight
 * from an HTTP stream without a local copy. SaveDocumentToFile reads a layout that must already be
 * at getXmlLocalPath(uri), adds image and thumbnail elements, and writes the result to saveName.
 */
package fenralix.app.photobtn;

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
import org.w3c.dom.CDATASection;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

import fenralix.app.data.IconXmlInfo;
import fenralix.app.dicabook.DesignCategoryInfo;
import fenralix.app.dicabook.DesignInfo;
import fenralix.app.photoprint.id.ImageFile;
import fenralix.app.utils.FileManager;
import fenralix.app.utils.GlobalConst;
import fenralix.app.utils.Utils;

/**
 * @brief XML 파일을 파싱하는 클래스
 *
 */
public class PhotoBtnServerXML {

	public Node mNodeImage = null;
	
	/**
	 * Stores the whole array as one string under the key "PhotoBtnPrice", which getPriceInfoBySize
	 * parses again on every call.
	 */
	public static void savePriceInfo(Context ctx, JSONArray obj) {
		Utils.savePref(ctx, "PhotoBtnPrice", obj.toString());
	}
	
	/**
	 * Finds the first entry whose "size" equals size and starts from its discount_price. Mode 1
	 * adds mag_plus_price, mode 2 adds mir_plus_price, and any other mode gives the plain discount
	 * price. For example, discount_price "5000" with mag_plus_price "1000" and mode 1 gives 6000.
	 * With no matching size, or an exception before ret is set (a null size included), the result
	 * is 0.
	 */
	public static int getPriceInfoBySize(Context ctx, String size, int mode) {
		int ret = 0;
		try {
			JSONArray obj = new JSONArray(Utils.readPref(ctx, "PhotoBtnPrice"));
			
			for(int i = 0; i < obj.length(); i++) {
				if(size.equals(obj.getJSONObject(i).getString("size"))) {
					ret = Integer.parseInt(obj.getJSONObject(i).getString("discount_price"));
					
					// Both add-on prices are parsed whatever the mode. If either is missing or not
					// numeric, the exception is caught after ret already holds the discount price,
					// so that price is returned.
					int mag_plus = Integer.parseInt(obj.getJSONObject(i).getString("mag_plus_price"));
					int mir_plus = Integer.parseInt(obj.getJSONObject(i).getString("mir_plus_price"));
					
					if(mode == 1) {
						// Mode 1 returns at once, so the magnet add-on never combines with the
						// mirror add-on.
						return ret + mag_plus;
					} else if(mode == 2) {
						ret += mir_plus; // 거울추가
					}
					
					// Only the first entry with a matching size is used; later duplicates are
					// ignored.
					break;
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return ret;
	}
	
	public static boolean isUpdateAvailable(Context ctx) {
		boolean ret = false;
		
		return ret;
	}
	
	/**
	 * Flattens each DesignInfo into one JSON object and stores the array under
	 * "Xbanner_updated_product_info". Only the first item's layout_xml and thumb are kept. An info
	 * with an empty items list makes get(0) throw, which jumps past savePref, so nothing at all is
	 * saved for that call.
	 */
	public static void saveUpdatedList(Context ctx, ArrayList<DesignInfo> infos) {
		try {
			JSONArray arr = new JSONArray();
			
			for(DesignInfo info : infos) {
				JSONObject obj = new JSONObject();
				obj.put("book_type", info.book_type);
				obj.put("book_size", info.book_size);
				obj.put("version", info.version);
				obj.put("size", info.size);
				obj.put("name", info.name);
				obj.put("book_content", info.book_content);
				obj.put("origin_price", info.origin_price);
				obj.put("sale_price", info.sale_price);
				obj.put("need_img", info.need_img);
				
				obj.put("xml", info.items.get(0).layout_xml);
				obj.put("thumb", info.items.get(0).thumb);
				
				arr.put(obj);
			}
			
			Utils.savePref(ctx, "Xbanner_updated_product_info", arr.toString());
		} catch (Exception e) {
			
		}
	}
	
	public static ArrayList<DesignInfo> getProductList(Context ctx) {
		// The product list is downloaded on every call, unlike the icon list, which is fetched
		// only when no local copy exists.
		String product_list_url = Utils.getServer(ctx) + "/download/photobtn_s1/app_config_s1.xml";
		
		// Item elements carry relative xml and thumb names, which are joined to these bases. For
		// example, xml="a.xml" becomes xml_base_url followed by "a.xml".
		String xml_base_url = Utils.getServer(ctx) + "/download/photobtn_s1/xml/";
		String thumb_base_url = Utils.getServer(ctx) + "/download/photobtn_s1/preview/";
		
		ArrayList<DesignInfo> lst = new ArrayList<DesignInfo>();
		
		String fileName = getXmlLocalPath(product_list_url);
		Utils.downloadFile(product_list_url, fileName);
		
		FileInputStream fis = null;
		try {
			// Reads whatever file is at the local path. If the download left no file, the
			// FileNotFoundException is caught below and an empty list is returned.
			fis = new FileInputStream(fileName);
			DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
			DocumentBuilder builder = factory.newDocumentBuilder();
			
		    Document document = builder.parse(fis);
		    Element root = document.getDocumentElement();

			NodeList childList = root.getChildNodes();
			
			// If a fenralix_product_list element exists, childList is replaced by its children. The
			// break stops scanning with the swapped list. Without that element, products are
			// looked for directly under the root.
			for (int i = 0; i < childList.getLength(); i++) {
				Node cNode = childList.item(i);
				
				if (cNode.getNodeType() == Node.ELEMENT_NODE) {
					if (cNode.getNodeName().equals("fenralix_product_list")) {
						childList = cNode.getChildNodes();
						break;
					}
				}
			}
			
			for (int i = 0; i < childList.getLength(); i++) {
				Node cNode = childList.item(i);
				
				if (cNode.getNodeType() == Node.ELEMENT_NODE) {
					if (cNode.getNodeName().equals("product")) {
						Node cNode2 = cNode;
						
						// One DesignInfo is made for every product element, even one with no
						// recognised children.
						DesignInfo info = new DesignInfo();
						
						NodeList productChildList = cNode2.getChildNodes();
						
						
						for (int j = 0; j < productChildList.getLength(); j++) {
							Node cNode3 = productChildList.item(j);
							
							if (cNode3.getNodeType() == Node.ELEMENT_NODE
									&& cNode3.getNodeName().equals("book_type")) {
								info.book_type = cNode3.getTextContent();
							} else if (cNode3.getNodeType() == Node.ELEMENT_NODE
									&& cNode3.getNodeName().equals("book_size")) {
								info.book_size = cNode3.getTextContent();
							} else if (cNode3.getNodeType() == Node.ELEMENT_NODE
									&& cNode3.getNodeName().equals("name")) {
								info.name = cNode3.getTextContent();
							} else if (cNode3.getNodeType() == Node.ELEMENT_NODE
									&& cNode3.getNodeName().equals("book_size_name")) {
								info.book_size_name = cNode3.getTextContent();
							} else if (cNode3.getNodeType() == Node.ELEMENT_NODE
									&& cNode3.getNodeName().equals("size")) {
								// size is parsed as a float and version as an int. A
								// NumberFormatException is not among the caught types, so it
								// leaves the method after the finally block closes the stream.
								info.size = Float.parseFloat(cNode3.getTextContent());
							} else if (cNode3.getNodeType() == Node.ELEMENT_NODE
									&& cNode3.getNodeName().equals("version")) {
								info.version = Integer.parseInt(cNode3.getTextContent());
							} else if (cNode3.getNodeType() == Node.ELEMENT_NODE
									&& cNode3.getNodeName().equals("origin_price")) {
								// 가격은 읽지 않음
							} else if (cNode3.getNodeType() == Node.ELEMENT_NODE
									&& cNode3.getNodeName().equals("book_content")) {
								info.book_content = cNode3.getTextContent();
							} else if (cNode3.getNodeType() == Node.ELEMENT_NODE
									&& cNode3.getNodeName().equals("sale_price")) {
								// 가격은 읽지 않음
							} else if (cNode3.getNodeType() == Node.ELEMENT_NODE
									&& cNode3.getNodeName().equals("need_img")) {
								info.need_img = cNode3.getTextContent();
							} else if (cNode3.getNodeType() == Node.ELEMENT_NODE
									&& cNode3.getNodeName().equals("item")) {
								
								// The cast holds because the branch already checked that this node
								// is an element.
								Element e = (Element) productChildList.item(j);
								DesignInfo.ConfigItemInfo item = new DesignInfo.ConfigItemInfo();
								
								item.layout_xml = xml_base_url + e.getAttribute("xml");
								item.thumb = thumb_base_url + e.getAttribute("thumb");
								
								// A product can hold several item elements; they are kept in
								// document order.
								info.items.add(item);
							}
							
						}

						// Products are appended in document order.
						lst.add(info);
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
			if(fis != null) {
				try {
					fis.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		
		return lst;
	}
	
	public static ArrayList<DesignCategoryInfo> getCategoryList(Context ctx) {
		InputStream conn = null;
		
		// The stream from OpenHttpConnection is parsed directly, so nothing is cached on disk. A
		// null stream leaves the list empty.
		String product_list_url = Utils.getServer(ctx) + "/download/photobtn_s1/category_s1.xml";
		ArrayList<DesignCategoryInfo> lst = new ArrayList<DesignCategoryInfo>();
		try {
			conn = Utils.OpenHttpConnection(product_list_url);
			
			if(conn != null) {
				DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
				DocumentBuilder builder;
				try {
					builder = factory.newDocumentBuilder();
					Document document = builder.parse(conn);
					
					Element root = document.getDocumentElement();
					NodeList childList = root.getChildNodes();
					
					for(int i = 0; i < childList.getLength(); i++) {
						Node cNode = childList.item(i);
						
						// Categories are read only from category_list elements under the root.
						// Categories from every such element are appended to one list.
						if(cNode.getNodeType() == Node.ELEMENT_NODE && cNode.getNodeName().equals("category_list")) {
							NodeList clList = cNode.getChildNodes();
							
							for(int l = 0; l < clList.getLength(); l++) {
								if(clList.item(l).getNodeType() == Node.ELEMENT_NODE && clList.item(l).getNodeName().equals("category")) {
									Node cNode2 = clList.item(l);
									
									DesignCategoryInfo info = new DesignCategoryInfo();
									
									NodeList productChildList = cNode2.getChildNodes();
									
									for (int j = 0; j < productChildList.getLength(); j++) {
										Node cNode3 = productChildList.item(j);
										
										if (cNode3.getNodeType() == Node.ELEMENT_NODE
												&& cNode3.getNodeName().equals("type")) {
											info.type = cNode3.getTextContent();
										} else if (cNode3.getNodeType() == Node.ELEMENT_NODE
												&& cNode3.getNodeName().equals("size")) {
											info.size = cNode3.getTextContent();
										} else if (cNode3.getNodeType() == Node.ELEMENT_NODE
												&& cNode3.getNodeName().equals("name")) {
											info.name = cNode3.getTextContent();
										} else if (cNode3.getNodeType() == Node.ELEMENT_NODE
												&& cNode3.getNodeName().equals("sort")) {
											// A non-numeric sort value throws a
											// NumberFormatException that none of the catches
											// handle, so it leaves the method.
											info.sort = Integer.parseInt(cNode3.getTextContent());
										} else if (cNode3.getNodeType() == Node.ELEMENT_NODE
												&& cNode3.getNodeName().equals("btn_on")) {
											info.btn_on = cNode3.getTextContent();
										} else if (cNode3.getNodeType() == Node.ELEMENT_NODE
												&& cNode3.getNodeName().equals("btn_out")) {
											info.btn_out = cNode3.getTextContent();
										}
									}
									
									lst.add(info);
								}
							}
						}
					}
				} catch (ParserConfigurationException e) {
					e.printStackTrace();
				} catch (SAXException e) {
					e.printStackTrace();
				}
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
		
		// The stream is closed here, after both parsing and IO errors have been handled.
		if(conn != null) {
			try {
				conn.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}

		return lst;
	}

	/**
	 * Returns one IconXmlInfo for each item whose type attribute is "icon", taken from icon
	 * elements under the root.
	 */
	public static ArrayList<IconXmlInfo> getIconList(Context ctx) {
		String icon_list_url = Utils.getServer(ctx) + "/download/photobtn_s1/icon/icon.xml";
		ArrayList<IconXmlInfo> lst = new ArrayList<IconXmlInfo>();
		
		String fileName = getXmlLocalPath(icon_list_url);
		// An existing local copy is reused as is, so a changed server file is not fetched again
		// while the local file remains.
		boolean fExist = new File(fileName).exists();
		
		if(!fExist) {
			Utils.downloadFile(icon_list_url, fileName);
		}
		
		FileInputStream fis = null;
		try {
			fis = new FileInputStream(fileName);
			DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
			DocumentBuilder builder = factory.newDocumentBuilder();
			
		    Document document = builder.parse(fis);
		    Element root = document.getDocumentElement();

			NodeList childList = root.getChildNodes();
			
			for (int i = 0; i < childList.getLength(); i++) {
				Node cNode = childList.item(i);
				
				if (cNode.getNodeType() == Node.ELEMENT_NODE) {
					if (cNode.getNodeName().equals("icon")) {
						NodeList clList = cNode.getChildNodes();
						
						for(int l = 0; l < clList.getLength(); l++) {
							if (clList.item(l).getNodeType() == Node.ELEMENT_NODE
									&& clList.item(l).getNodeName().equals("item")) {
								
								// If an item lacks the type or lastupdate attribute, getNamedItem
								// returns null and the following call throws a
								// NullPointerException, which is not caught here.
								Node t = clList.item(l).getAttributes().getNamedItem("type");
								
								if(t.getTextContent().equals("icon")) {
									IconXmlInfo info = new IconXmlInfo();
									
									info.setUpdate(clList.item(l).getAttributes().getNamedItem("lastupdate").getTextContent());
									// The item's text content is used as the icon's file name.
									info.setFileName(clList.item(l).getTextContent());
									lst.add(info);
								}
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
		finally {
			if(fis != null) {
				try {
					fis.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		
		return lst;
	}
	
	/**
	 * Walks book, then page, then imageFrame elements in document order, adding an image and a
	 * thumbnail child to each frame. The n-th frame found uses images.get(n), so images must hold
	 * at least as many entries as there are frames; otherwise get throws an
	 * IndexOutOfBoundsException, which is not caught.
	 */
	public static void SaveDocumentToFile(String saveName, String baseUrl, String uri, ArrayList<ImageFile> images) {
		FileInputStream fis = null;
		
		String xmlOutput = null;
		
		try {
			fis = new FileInputStream(getXmlLocalPath(uri));
			DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
			DocumentBuilder builder = factory.newDocumentBuilder();
			
		    Document document = builder.parse(fis);
		    Element root = document.getDocumentElement();

			NodeList childList = root.getChildNodes();
			
			// The counter runs across all pages and books, not per page.
			int imageIndex = 0;
			
			for (int i = 0; i < childList.getLength(); i++) {
				Node cNode = childList.item(i);
				if (cNode.getNodeType() == Node.ELEMENT_NODE
						&& cNode.getNodeName().equals("book")) {
					NodeList clList = cNode.getChildNodes();
					
					for(int l = 0; l < clList.getLength(); l++) {
						if (clList.item(l).getNodeType() == Node.ELEMENT_NODE
								&& clList.item(l).getNodeName().equals("page")) {
							NodeList plList = clList.item(l).getChildNodes();
							
							for(int p = 0; p < plList.getLength(); p++) {
								Node iNode = plList.item(p);
								
								if (iNode.getNodeType() == Node.ELEMENT_NODE && iNode.getNodeName().equals("imageFrame")) {
									
									// Each frame needs numeric width, height, x and y attributes.
									// A missing one gives a NullPointerException and a bad one a
									// NumberFormatException, and neither is caught here.
									float frameWidth = Float.parseFloat(iNode.getAttributes().getNamedItem("width").getTextContent());
									float frameHeight = Float.parseFloat(iNode.getAttributes().getNamedItem("height").getTextContent());
									float frameX = Float.parseFloat(iNode.getAttributes().getNamedItem("x").getTextContent());
									float frameY = Float.parseFloat(iNode.getAttributes().getNamedItem("y").getTextContent());
									
									// image 태그 삽입
									ImageFile f = images.get(imageIndex);
									
									Element imgNode = document.createElement("image");
									
									// The name is the frame's index padded to four digits, then
									// the image's extension. Index 3 with extension "jpg" gives
									// "pp_0003.jpg". src is the same name with baseUrl in front.
									imgNode.setAttribute("filename", "pp_" + String.format("%04d.", imageIndex) + f.getFileExtension());
									imgNode.setAttribute("src", baseUrl + "pp_" + String.format("%04d.", imageIndex) + f.getFileExtension());
									imgNode.setAttribute("src-width", Integer.toString(f.getWidth()));
									imgNode.setAttribute("src-height", Integer.toString(f.getHeight()));
									
									// Scale factors map crop pixels to frame units, one per axis.
									// frameWidth 100 with a crop from 50 to 250 gives 100 / 200 =
									// 0.5. A crop of zero width or height divides a float by zero,
									// which gives infinity instead of throwing.
									float period = frameWidth / (f.mCropRight - f.mCropLeft);
									float upY = (frameHeight / (f.mCropBottom - f.mCropTop));
									
									// Shifts the image so the crop's left/top edge lands on the
									// frame origin. With frameX 10, cropLeft 50 and period 0.5, x
									// = 10 - 25 = -15.
									float x = frameX - f.mCropLeft * period;
									float y = frameY - f.mCropTop * upY;

									// The full image size after scaling. With getRWidth() 400 and
									// period 0.5, width = 200.
									float width = f.getRWidth() * period;
									float height = f.getRHeight() * upY;
											
									imgNode.setAttribute("x", Float.toString(x));
									imgNode.setAttribute("y", Float.toString(y));
									imgNode.setAttribute("width", Float.toString(width));
									imgNode.setAttribute("height", Float.toString(height));
									
									imgNode.setAttribute("angle", "0.0");
									
									// Rotations other than 0, 90, 180 and 270 are written as
									// "none".
									if(f.getRotation() == 0) {
										imgNode.setAttribute("rotate-flip", "none");
									} else if(f.getRotation() == 90) {
										imgNode.setAttribute("rotate-flip", "rotate90");
									} else if(f.getRotation() == 180) {
										imgNode.setAttribute("rotate-flip", "rotate180");
									} else if(f.getRotation() == 270) {
										imgNode.setAttribute("rotate-flip", "rotate270");
									} else {
										imgNode.setAttribute("rotate-flip", "none");
									}
									
									imgNode.setAttribute("align", "stretch");
									imgNode.setAttribute("filter", "color:none");
									
									iNode.appendChild(imgNode);
									
									Element thumbNode = document.createElement("thumbnail");
									
									// The pre-increment moves imageIndex to the next image, so the
									// thumbnail number is one higher than the image number. The
									// frame at index 0 gets pp_0000 and thumbnail/01_preview.jpg.
									CDATASection cdataNode = document.createCDATASection(String.format("%s%s%02d_preview.%s", baseUrl, "thumbnail/", ++imageIndex, "jpg"));
									thumbNode.appendChild(cdataNode);
									iNode.appendChild(thumbNode);
								}
							}
						}
					}
				}
			}
			
			TransformerFactory transformerFactory = TransformerFactory
					.newInstance();
			Transformer transformer = null;
			
			try {
				transformer = transformerFactory.newTransformer();
			} catch (TransformerConfigurationException e) {
				e.printStackTrace();
			}
			
			try {
				// The transformer leaves out the XML declaration; a fixed UTF-8 declaration is
				// added before the output instead.
				transformer.setOutputProperty(OutputKeys.OMIT_XML_DECLARATION, "yes");
				transformer.setOutputProperty(OutputKeys.INDENT, "yes");
				
				StringWriter sw = new StringWriter();
				StreamResult result = new StreamResult(sw);
				DOMSource source = new DOMSource(document);
				
				try {
					// If the transform fails, the writer may hold little or nothing, yet xmlOutput
					// is still set and the declaration alone is written to the file.
					transformer.transform(source, result);
				} catch (TransformerException e) {
					e.printStackTrace();
				}
				
				// getBytes below uses the platform default charset, which is UTF-8 on Android and
				// so matches this declaration.
				xmlOutput = "<?xml version=\"1.0\" encoding=\"UTF-8\"?>" + sw.toString();
				
			} finally {
				
			}
			
		} catch(IOException e) {
			e.printStackTrace();
		} catch (ParserConfigurationException e) {
			e.printStackTrace();
		} catch (SAXException e) {
			e.printStackTrace();
		}
		
		if(fis != null) {
			try {
				fis.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		
		// 파싱에 실패하면 저장할 내용이 없음
		if(xmlOutput == null) {
			return;
		}
		
		try {
			File f = new File(saveName);
			
			// FileOutputStream replaces any earlier content of the file, so an existing file is
			// fully overwritten.
			if(!FileManager.isFileExist(f)) {
				f.createNewFile();
			}
			
			FileOutputStream out = new FileOutputStream(f);
			out.write(xmlOutput.getBytes());
			out.close();
		} catch( IOException e ) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Builds the local cache path from the download directory, the file name taken from the URL,
	 * and ".xml". Downloading and reading both call this method, so the same URL always resolves
	 * to the same file.
	 */
	public static String getXmlLocalPath(String url) {
		String ret = Utils.getFileNameFromUrl(url);
		return String.format("%s%s%s", GlobalConst.PHOTOBTN_DOWNLOAD_DIR, ret, ".xml");
	}
}
