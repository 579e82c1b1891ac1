/*
 * Keeps a four-cut product catalogue and builds print layout XML. getProductList downloads a
 * config XML from the server, or reuses the cached copy, parses it into DesignInfo entries and
 * stores the catalogue-wide version in the static mFourCutVersion. isUpdateAvailable compares that
 * version and each product's version with the versions saved in preferences. Price entries are
 * kept as one JSON string in preferences and looked up by size. SaveDocumentToFile fills each
 * imageFrame of a stored layout XML with the user's images in list order and writes the result to
 * a file.
 */
package fenralix.app.fourcut;

import android.content.Context;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.StringReader;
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
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.xml.sax.EntityResolver;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

import fenralix.app.data.PrintPriceInfo;
import fenralix.app.dicabook.DesignInfo;
import fenralix.app.photoprint.id.ImageFile;
import fenralix.app.utils.FileManager;
import fenralix.app.utils.GlobalConst;
import fenralix.app.utils.Utils;

public class FourCutServerXML {

	/**
	 * Rebuilt from the current server on every getProductList call, and null before the first
	 * call.
	 */
	public static String URL_XML;

	/**
	 * Holds the last version parsed from a fancy_download element; it keeps its previous value (0
	 * at start) when a parsed file has none, so it is only current after getProductList has run.
	 */
	public static int mFourCutVersion;

	// 외부 엔티티를 불러오지 않도록 빈 입력을 돌려준다
	private static final EntityResolver NO_EXTERNAL_ENTITIES = new EntityResolver() {
		@Override
		public InputSource resolveEntity(String publicId, String systemId) {
			// Both parsers below use this resolver, so external DTD or entity references resolve
			// to empty content and parsing goes on without them.
			return new InputSource(new StringReader(""));
		}
	};
	
	public static boolean isUpdateAvailable(Context context){
		ArrayList<DesignInfo> list = new ArrayList<DesignInfo>();
		// This call must come before the check on the next line, because it forces a fresh
		// download and so refreshes mFourCutVersion.
		list.addAll(getProductList(context, true));
		
		int installedFourCutVer = Utils.readIntPref(context, "printFourCutPhotoUpdate");
		// The catalogue version is checked first. For example, a saved value of 3 and a server
		// value of 4 return true without looking at any product.
		if (mFourCutVersion > installedFourCutVer) {
			return true;
		}
		
		for (DesignInfo book : list) {

			// There is one preference key per product. A null book_content still builds a key,
			// ending in "null", through string concatenation.
			String key = "printFourCutPhotoDesignUpdate_" + book.book_content;
			int bookVersion = Utils.readIntPref(context, key);
			if (book.version > bookVersion) {
				return true;
			}

		}

		return false;
	}
	
	public static void savePriceInfo(final Context context, final JSONArray arr) {
		// Replaces any earlier price list as a whole.
		Utils.savePref(context, "printPartitionPhotoPrice", arr.toString());
	}
	
	/**
	 * Returns the first entry whose "size" equals picture_size. It returns null when nothing
	 * matches or when the preference is missing or can't be parsed, because every exception is
	 * swallowed, including the one a null picture_size causes.
	 */
	public static PrintPriceInfo getPriceInfoBySize(Context context, String picture_size) {
		PrintPriceInfo info = null;
		
		try {
			JSONArray arr = new JSONArray(Utils.readPref(context, "printPartitionPhotoPrice"));
			
			for (int i = 0; i < arr.length(); i++) {
				if (picture_size.equals(arr.getJSONObject(i).getString("size"))) {
					return new PrintPriceInfo(arr.getJSONObject(i));
				}
			}
		} catch (Exception e) { }
		
		return info;
	}

	/**
	 * 파일명.xml의 제품목록 XML파일 가져오기
	 */
	public static ArrayList<DesignInfo> getProductList(Context context, boolean update) {
		
		// The resulting file path comes from this URL's file name, so the cache location follows
		// the URL.
		URL_XML = Utils.getServer(context) + "/download/4cut_fancy/4cut_fancy_config.asp";
		
		ArrayList<DesignInfo> list = new ArrayList<DesignInfo>();

		// xml 파일 로컬경로
		String xmlFilePath = getXmlLocalPath(URL_XML);

		// 파일 다운로드
		if(update){
			// With update set, the file is downloaded every time; otherwise it is downloaded only
			// when no local copy exists. The download's outcome is not checked, so parsing reads
			// whatever is on disk, and a missing file ends as a caught IOException with an empty
			// list.
			Utils.downloadFile(URL_XML, xmlFilePath);
		}else{
			if (!Utils.isFileExist(xmlFilePath)) {
				Utils.downloadFile(URL_XML, xmlFilePath);
			}
		}

		// 파싱
		FileInputStream xmlInputStream = null;
		try {

			xmlInputStream = new FileInputStream(xmlFilePath);
			DocumentBuilder documentBuilder = DocumentBuilderFactory.newInstance().newDocumentBuilder();
			documentBuilder.setEntityResolver(NO_EXTERNAL_ENTITIES);
			Document domDoc = documentBuilder.parse(xmlInputStream);
			Node root_node = domDoc.getDocumentElement();
			
			// The expected shape is root > fancy_product_list > fancy_download (holding version)
			// or product (holding the fields). Whitespace text nodes fail the ELEMENT_NODE test
			// and are skipped.
			for (int i = 0; i < root_node.getChildNodes().getLength(); i++) {
				Node node = root_node.getChildNodes().item(i);
				
				if (node.getNodeType() == Node.ELEMENT_NODE && node.getNodeName().equals("fancy_product_list")) {
						
					for (int j = 0; j < node.getChildNodes().getLength(); j++) {
						// A DesignInfo is created for every child, but only those built from
						// product elements are added to the list.
						DesignInfo book = new DesignInfo();
						ArrayList<DesignInfo.ConfigItemInfo> pageList = new ArrayList<DesignInfo.ConfigItemInfo>();
						Node productNode = node.getChildNodes().item(j);
						
						if (productNode.getNodeType() == Node.ELEMENT_NODE && productNode.getNodeName().equals("fancy_download")) {
							for (int k = 0; k < productNode.getChildNodes().getLength(); k++) {
								Node bookNode = productNode.getChildNodes().item(k);
								if (bookNode.getNodeType() == Node.ELEMENT_NODE && bookNode.getNodeName().equals("version")) {
									// NumberFormatException is not among the caught types, so
									// non-numeric text here, or in the other numeric fields, is
									// thrown to the caller instead of giving a partial list.
									mFourCutVersion = Integer.parseInt(bookNode.getTextContent()); 
								}
							}
						}
						else if (productNode.getNodeType() == Node.ELEMENT_NODE && productNode.getNodeName().equals("product")) {
							
							for (int k = 0; k < productNode.getChildNodes().getLength(); k++) {
								Node bookNode = productNode.getChildNodes().item(k);
								
								if (bookNode.getNodeType() == Node.ELEMENT_NODE && bookNode.getNodeName().equals("book_type")) {
									book.book_type = bookNode.getTextContent();
								}else if (bookNode.getNodeType() == Node.ELEMENT_NODE && bookNode.getNodeName().equals("book_group")) {
									book.book_group = bookNode.getTextContent();
								}else if (bookNode.getNodeType() == Node.ELEMENT_NODE && bookNode.getNodeName().equals("book_size")) {
									book.book_size = bookNode.getTextContent();
								}else if (bookNode.getNodeType() == Node.ELEMENT_NODE && bookNode.getNodeName().equals("version")) {
									book.version = Integer.parseInt(bookNode.getTextContent());
								} else if (bookNode.getNodeType() == Node.ELEMENT_NODE && bookNode.getNodeName().equals("size")) {
									book.size = Float.parseFloat(bookNode.getTextContent());
								} else if (bookNode.getNodeType() == Node.ELEMENT_NODE && bookNode.getNodeName().equals("name")) {
									book.name = bookNode.getTextContent();
								} else if (bookNode.getNodeType() == Node.ELEMENT_NODE && bookNode.getNodeName().equals("book_content")) {
									book.book_content = bookNode.getTextContent();
								} else if (bookNode.getNodeType() == Node.ELEMENT_NODE && bookNode.getNodeName().equals("origin_price")) {
									book.origin_price = Integer.parseInt(bookNode.getTextContent());
								} else if (bookNode.getNodeType() == Node.ELEMENT_NODE && bookNode.getNodeName().equals("sale_price")) {
									book.sale_price = Integer.parseInt(bookNode.getTextContent());
								} else if (bookNode.getNodeType() == Node.ELEMENT_NODE && bookNode.getNodeName().equals("need_img")) {
									book.need_img = bookNode.getTextContent();
								} else if (bookNode.getNodeType() == Node.ELEMENT_NODE && bookNode.getNodeName().equals("item")) {
									// getAttribute returns an empty string for a missing
									// attribute. Items keep their document order in pageList.
									Element itemElement = (Element) bookNode;
									DesignInfo.ConfigItemInfo info = new DesignInfo.ConfigItemInfo();
									info.type = itemElement.getAttribute("type");
									info.layout_xml = itemElement.getAttribute("xml");
									info.thumb = itemElement.getAttribute("thumb");
									pageList.add(info);
								}

							}
							
							// A product without item children gets an empty list, not null.
							book.items = pageList;
							list.add(book);
						}
					}
				}
			}

		} catch (IOException e1) {
			// After a parse error the list still holds the products completed before it.
			e1.printStackTrace();
		} catch (ParserConfigurationException e2) {
			e2.printStackTrace();
		} catch (SAXException e3) {
			e3.printStackTrace();
		} finally {
			if (xmlInputStream != null) {
				try {
					xmlInputStream.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}

		return list;
	}

	/**
	 * 사용자가 찍은 이미지정보를 지정된 경로로 파일을 생성한다
	 */
	public static void SaveDocumentToFile(String destFilePath, String imageUrl, String xmlPath, ArrayList<ImageFile> imageList) {
		// The layout is read from GlobalConst.FOURCUT_XML_DIR plus xmlPath. imageList needs at
		// least as many entries as there are imageFrame elements; otherwise the
		// IndexOutOfBoundsException from get is thrown to the caller.
		File fileTxt = null;
		FileInputStream xmlInputStream = null;
		Transformer transformer = null;
		TransformerFactory tf = null;
		FileOutputStream fileOutputStream = null;
		String strXml = null;

		try {
			xmlInputStream = new FileInputStream(GlobalConst.FOURCUT_XML_DIR + xmlPath);
			DocumentBuilder documentBuilder = DocumentBuilderFactory.newInstance().newDocumentBuilder();
			documentBuilder.setEntityResolver(NO_EXTERNAL_ENTITIES);
			Document doc = documentBuilder.parse(xmlInputStream);
			Node root_node = doc.getDocumentElement();

			// 이미지 인덱스
			int imageIndex = 0;

			// imageIndex is not reset between pages, so frames across all pages take images in
			// document order.
			for (int i = 0; i < root_node.getChildNodes().getLength(); i++) {
				Node node = root_node.getChildNodes().item(i);

				if (node.getNodeType() == Node.ELEMENT_NODE && node.getNodeName().equals("book")) {
					for (int j = 0; j < node.getChildNodes().getLength(); j++) {
						Node bookNode = node.getChildNodes().item(j);

						if (bookNode.getNodeType() == Node.ELEMENT_NODE && bookNode.getNodeName().equals("page")) {
							for (int k = 0; k < bookNode.getChildNodes().getLength(); k++) {
								Node pageNode = bookNode.getChildNodes().item(k);

								if (pageNode.getNodeType() == Node.ELEMENT_NODE && pageNode.getNodeName().equals("imageFrame")) {
									// 이미지 프레임 속성 분석

									float width = Float.parseFloat(pageNode
											.getAttributes().getNamedItem("width")
											.getTextContent());
									float height = Float
											.parseFloat(pageNode.getAttributes()
													.getNamedItem("height")
													.getTextContent());
									float x = Float.parseFloat(pageNode.getAttributes()
											.getNamedItem("x").getTextContent());
									float y = Float.parseFloat(pageNode.getAttributes()
											.getNamedItem("y").getTextContent());

									// 이미지 정보 획득
									ImageFile data = imageList.get(imageIndex);
									Element image = doc.createElement("image");
									// The format includes the dot, so index 0 with extension "jpg"
									// gives "pp_0000.jpg". The src on the next line is imageUrl
									// joined directly to this name, so imageUrl has to end with a
									// separator.
									image.setAttribute("filename", "pp_" + String.format("%04d.", imageIndex) + data.getFileExtension());
									image.setAttribute("src", imageUrl + "pp_" + String.format("%04d.", imageIndex) + data.getFileExtension());
									image.setAttribute("src-width", Integer.toString(data.getWidth()));
									image.setAttribute("src-height", Integer.toString(data.getHeight()));

									// 크롭정보로 지정될 좌표 계산
									float wRatio = width / (data.mCropRight - data.mCropLeft);
									float hRatio = height / (data.mCropBottom - data.mCropTop);

									float posx = x - data.mCropLeft * wRatio;
									float posy = y - data.mCropTop * hRatio;
									float imgwidth = (data.getRWidth() * wRatio);
									float imgheight = (data.getRHeight() * hRatio);

									image.setAttribute("x", Float.toString(posx));
									image.setAttribute("y", Float.toString(posy));
									image.setAttribute("width", Float.toString(imgwidth));
									image.setAttribute("height", Float.toString(imgheight));

									image.setAttribute("angle", "0.0");

									// rotation이 90의 배수인 경우 회전각 지정
									int rotation = data.getRotation();
									// Any rotation other than 0, 90, 180 or 270 is written as
									// "none".
									if (rotation == 0) {
										image.setAttribute("rotate-flip", "none");
									} else if (rotation == 90) {
										image.setAttribute("rotate-flip", "rotate90");
									} else if (rotation == 180) {
										image.setAttribute("rotate-flip", "rotate180");
									} else if (rotation == 270) {
										image.setAttribute("rotate-flip", "rotate270");
									} else {
										image.setAttribute("rotate-flip", "none");
									}

									image.setAttribute("align", "stretch");
									image.setAttribute("filter", "color:none");
									pageNode.appendChild(image);

									// thumbnail
									Node thumbNode = doc.createElement("thumbnail");
									// The pre-increment makes thumbnail numbers 1-based and two
									// digits wide, so the frame that got pp_0000 gets
									// "thumbnail/01_preview.jpg". It also moves imageIndex on to
									// the next frame.
									thumbNode.appendChild(doc.createCDATASection(String.format("%s%s%02d_preview.%s", imageUrl,
											"thumbnail/", ++imageIndex, "jpg")));
									pageNode.appendChild(thumbNode);

								}
							}
						}
					}
				}
			}

			tf = TransformerFactory.newInstance();
			try {
				transformer = tf.newTransformer();
			} catch (TransformerConfigurationException e) {
				e.printStackTrace();
			}
			// The declaration is left out here and added by hand later with an explicit UTF-8
			// header.
			transformer.setOutputProperty(OutputKeys.OMIT_XML_DECLARATION, "yes");
			transformer.setOutputProperty(OutputKeys.INDENT, "yes");

			// XML 문자열로 변환
			StringWriter stringWriter = new StringWriter();
			StreamResult result = new StreamResult(stringWriter);

			DOMSource source = new DOMSource(doc);

			try {
				transformer.transform(source, result);
			} catch (TransformerException e) {
				e.printStackTrace();
			}
			// String concatenation puts the header directly before the serialized document.
			strXml = "<?xml version=\"1.0\" encoding=\"UTF-8\"?>" + stringWriter.toString();

		} catch (IOException e1) {
			e1.printStackTrace();
		} catch (ParserConfigurationException e2) {
			e2.printStackTrace();
		} catch (SAXException e3) {
			e3.printStackTrace();
		} finally {
			if (xmlInputStream != null) {
				try {
					xmlInputStream.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}

		// strXml stays null only when reading or parsing the layout failed, and in that case
		// nothing is written.
		if (strXml == null) {
			return;
		}

		try {
			fileTxt = new File(destFilePath);

			if (!FileManager.isFileExist(fileTxt)) {
				fileTxt.createNewFile();
			}

			fileOutputStream = new FileOutputStream(fileTxt);
			// getBytes uses the platform default charset, which is UTF-8 on Android and so matches
			// the header. The file is overwritten, not appended.
			fileOutputStream.write(strXml.getBytes());
			fileOutputStream.close();
		} catch (IOException e4) {
			e4.printStackTrace();
		}
	}

	/**
	 * 제품목록 원본 XML경로 획득
	 */
	public static String getXmlLocalPath(String strPdtName) {
		// URL에서 파일명 획득
		String pdtName = Utils.getFileNameFromUrl(strPdtName);
		// Appends ".xml" to whatever name getFileNameFromUrl returns, even when that name already
		// has an extension. FOURCUT_DOWNLOAD_DIR is joined directly, so it must end with a
		// separator.
		return String.format("%s%s%s", GlobalConst.FOURCUT_DOWNLOAD_DIR, pdtName, ".xml");
	}
	
	/**
	 * 원본이미지 경로 획득
	 */
	public static String getImgLocalPath(String filename) {

		// Joins the directory and file name directly with no separator added, which means the file
		// name must not start with a separator.
		return String.format("%s%s", GlobalConst.FOURCUT_DOWNLOAD_DIR, filename);
	}
}
