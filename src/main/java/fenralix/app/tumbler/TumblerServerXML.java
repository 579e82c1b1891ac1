/*
 * Fetches tumbler product data from the server and turns it into DesignInfo objects. For each size
 * string it downloads a config XML, then parses every file with DOM into one combined list, and
 * saves a size-to-discount-price JSON table in preferences. getPriceInfoBySize reads that table
 * back, so it returns prices only after getProductList has run. The file also reads an icon list
 * XML and returns a fixed two-entry category list. SaveDocumentToFile fills a downloaded layout
 * template with image and thumbnail elements for each imageFrame and writes the result. Most parse
 * failures are printed and skipped, so callers get partial or empty results rather than
 * exceptions.
 */
package fenralix.app.tumbler;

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

public class TumblerServerXML {
	public Node mNodeImage = null;

	/*
     * Tumbler 제작 가격 정보 저장
     * */
	public static void savePriceInfo(Context mContext, JSONArray priceinfo_list){
		
		// Stored as one JSON string under "TumblerPrice"; each element is expected to carry string
		// fields "size" and "discount_price", in the form getProductList builds.
		Utils.savePref(mContext, "TumblerPrice", priceinfo_list.toString());
	}
	
	/**
	 * Returns the discount_price of the first saved entry whose size equals the argument, or 0
	 * when nothing is saved, nothing matches, or any step throws, since every exception is
	 * swallowed. Example: saved [{"size":"A","discount_price":"12000"}] with size "A" gives 12000,
	 * and size "B" gives 0.
	 */
	public static int getPriceInfoBySize(Context mContext, String size){
		int price = 0;
		JSONArray pinfo;
		try {
			pinfo = new JSONArray(Utils.readPref(mContext, "TumblerPrice"));
			for(int i=0; i<pinfo.length(); i++ ){
				if(size.equals(pinfo.getJSONObject(i).getString("size"))){
					// The price is held as text and parsed here; a non-numeric value throws into
					// the catch and the method returns 0.
					price = Integer.parseInt(pinfo.getJSONObject(i).getString("discount_price"));
					break;
				}
			}
		} catch (Exception e) {
		}

		return price;
	}



	/**
	 * Each DesignInfo is flattened to JSON, keeping only the xml and thumb of its first item. A
	 * DesignInfo with an empty items list throws inside the loop. That exception is swallowed
	 * before savePref runs, so nothing is stored for the whole list.
	 */
	public static void saveUpdatedList(Context mContext, ArrayList<DesignInfo> pinfo_list){
		JSONArray pinfo;
		try {
			pinfo = new JSONArray();
			for(DesignInfo info : pinfo_list){
				JSONObject item = new JSONObject();
				item.put("book_type", info.book_type);
				item.put("book_size", info.book_size);
				item.put("version", info.version);
				item.put("size", info.size);
				item.put("name", info.name);
				item.put("book_content", info.book_content);
				item.put("origin_price", info.origin_price);
				item.put("sale_price", info.sale_price);
				item.put("need_img", info.need_img);
				item.put("xml", info.items.get(0).layout_xml);
				item.put("thumb", info.items.get(0).thumb);
				pinfo.put(item);
			}
			Utils.savePref(mContext, "Xbanner_updated_product_info", pinfo.toString());

		} catch (Exception e) {
		}
	}

	/*
     * 제품 정보를 서버로 부터 가져오기
     * */
	public static ArrayList<DesignInfo> getProductList(Context mContext) {
		
		String temp	= "";
		
		String mLocalXmlFile;
		
		// The config URL ends in "pcode=", so the appended size string becomes the query value.
		// getXmlLocalPath1 relies on that value to give each size its own local file.
		String mConfigUri	= Utils.getServer(mContext) + "/download/tumbler/config_s1.asp?pcode=";
		String mPreviewDir	= Utils.getServer(mContext) + "/download/tumbler/preview/";
		String mDownloadDir	= Utils.getServer(mContext) + "/download/tumbler/xml/";
		
		String mTumMaskUrl	= Utils.getServer(mContext) + "/download/tumbler/download/224x128_cover.png";
		
		//download mask file if missing
		File maskFile = new File(GlobalConst.TUMBLER_MASK_FILE);
		// The mask image is downloaded only when no file exists at TUMBLER_MASK_FILE; an existing
		// copy is reused as is.
		if(!maskFile.exists()){
			Utils.downloadFile(mTumMaskUrl, GlobalConst.TUMBLER_MASK_FILE);
		}
		
		DesignInfo pinfo;
		ArrayList<DesignInfo> pinfo_list = new ArrayList<DesignInfo>();
		
		// download and get xml data
		for(int index=0; index<GlobalConst.TUMBLER_SIZE_STR.length; index++) 
		{
			// The first pass downloads every size's config before any parsing starts. The second
			// loop rebuilds the same URL and local path to read those files back.
			temp = mConfigUri + GlobalConst.TUMBLER_SIZE_STR[index];
			mLocalXmlFile = getXmlLocalPath1(temp);			
			Utils.downloadFile(temp, mLocalXmlFile);
		}
		
		for(int index=0; index<GlobalConst.TUMBLER_SIZE_STR.length; index++) 
		{
			temp = mConfigUri + GlobalConst.TUMBLER_SIZE_STR[index];
			mLocalXmlFile = getXmlLocalPath1(temp);
			FileInputStream xmlFile = null;
			try {
				// A missing or malformed local file causes an IOException or SAXException, which
				// is printed. That size then adds no products, and the remaining sizes are still
				// parsed.
				xmlFile = new FileInputStream(mLocalXmlFile);
				DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
				DocumentBuilder builder = factory.newDocumentBuilder();
				Document doc = builder.parse(xmlFile);
				Element rootElement = doc.getDocumentElement();
				NodeList nodeList = rootElement.getChildNodes();
				Node parent;
				Element contentElement;
				
				for(int i = 0;i < nodeList.getLength();i++) 
				{
					if(nodeList.item(i).getNodeType() == Node.ELEMENT_NODE && nodeList.item(i).getNodeName().equals("fenralix_product_list")) 
					{
						parent = nodeList.item(i);
						// nodeList is swapped to the children of fenralix_product_list. When that
						// element is absent, product elements are looked for directly under the
						// root.
						nodeList = parent.getChildNodes();
						break;
					}
				}
				
				//for all nodes
				for(int i=0;i<nodeList.getLength();i++) 
				{
					// Each product element becomes one DesignInfo, filled from child elements
					// matched by name; unrecognized children are ignored.
					if(nodeList.item(i).getNodeType() == Node.ELEMENT_NODE && nodeList.item(i).getNodeName().equals("product")) 
					{
						pinfo = new DesignInfo();
						parent = nodeList.item(i);
						NodeList productNodes = parent.getChildNodes();
						
						//all product
						for(int j=0;j<productNodes.getLength();j++) 
						{
							Node node = productNodes.item(j);
							if(node.getNodeType() == Node.ELEMENT_NODE && node.getNodeName().equals("book_type"))
							{
								pinfo.book_type = node.getTextContent();
							}
							else if(node.getNodeType() == Node.ELEMENT_NODE && node.getNodeName().equals("book_size"))
							{
								pinfo.book_size = node.getTextContent();
							}
							else if(node.getNodeType() == Node.ELEMENT_NODE && node.getNodeName().equals("name"))
							{
								pinfo.name = node.getTextContent();
							}
							else if(node.getNodeType() == Node.ELEMENT_NODE && node.getNodeName().equals("book_size_name"))
							{
								pinfo.book_size_name = node.getTextContent();
							}
							else if(node.getNodeType() == Node.ELEMENT_NODE && node.getNodeName().equals("size"))
							{
								// The numeric fields are parsed directly. A non-numeric value
								// throws NumberFormatException, which none of the catches below
								// handle, so it propagates out of getProductList.
								pinfo.size = Float.parseFloat(node.getTextContent());
							}
							else if(node.getNodeType() == Node.ELEMENT_NODE && node.getNodeName().equals("version"))
							{
								pinfo.version = Integer.parseInt(node.getTextContent());
							}
							else if(node.getNodeType() == Node.ELEMENT_NODE && node.getNodeName().equals("origin_price"))
							{
								pinfo.origin_price = Integer.parseInt(node.getTextContent());
							}
							else if(node.getNodeType() == Node.ELEMENT_NODE && node.getNodeName().equals("book_content"))
							{
								pinfo.book_content = node.getTextContent();
							}
							else if(node.getNodeType() == Node.ELEMENT_NODE && node.getNodeName().equals("sale_price"))
							{
								pinfo.sale_price = Integer.parseInt(node.getTextContent());
							}
							else if(node.getNodeType() == Node.ELEMENT_NODE && node.getNodeName().equals("need_img"))
							{
								pinfo.need_img = node.getTextContent();
							}
							else if(node.getNodeType() == Node.ELEMENT_NODE && node.getNodeName().equals("item"))
							{
								contentElement = (Element)productNodes.item(j);
								DesignInfo.ConfigItemInfo item = new DesignInfo.ConfigItemInfo();
								// Item attributes hold relative names, which are prefixed with the
								// download and preview directories to form full URLs. An absent
								// attribute yields an empty string, leaving just the directory
								// URL.
								item.layout_xml = mDownloadDir + contentElement.getAttribute("xml");
								item.thumb = mPreviewDir + contentElement.getAttribute("thumb");
								pinfo.items.add(item);
							}
						}
						pinfo_list.add(pinfo);
					}
				}
			} catch (IOException e) {
				e.printStackTrace();
			} catch (ParserConfigurationException e) {
				e.printStackTrace();
			} catch (SAXException e) {
				e.printStackTrace();
			} finally {
				if(xmlFile != null) {
					try {
						xmlFile.close();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
			}
		}

		// Builds the price table in TUMBLER_SIZE_STR order. For each size it takes the sale_price
		// of the first product whose book_size matches. Sizes with no product are left out.
		try {
			JSONArray pinfo_temp = new JSONArray();
			JSONObject item;
			for(int i=0; i<GlobalConst.TUMBLER_SIZE_STR.length; i++){
				for(int j=0; j<pinfo_list.size(); j++){
					if(pinfo_list.get(j).book_size.equals(GlobalConst.TUMBLER_SIZE_STR[i])){
						// Example: size "X" with sale_price 15000 gives
						// {"size":"X","discount_price":"15000"}. The price is quoted so
						// getPriceInfoBySize can read it with getString. A product whose book_size
						// was never set makes equals throw, and the catch below then skips saving
						// prices.
						item = new JSONObject("{\"size\":\""+GlobalConst.TUMBLER_SIZE_STR[i]+"\", \"discount_price\":\""+pinfo_list.get(j).sale_price+"\"}");
						pinfo_temp.put(item);
						break;
					}
				}
			}

			// Replaces any previously saved table, even when pinfo_temp is empty.
			savePriceInfo(mContext, pinfo_temp);

		} catch (Exception e) {
			e.printStackTrace();
		}


		
		return pinfo_list;
	}
	
	/*
	 * fixed category list for the first two tumbler sizes
	 * */
	public static ArrayList<DesignCategoryInfo> getCategoryList(Context mContext)
	{
		// Always returns two categories of type "NU", built from indices 0 and 1 of the size and
		// name arrays, so both arrays need at least two entries.
		ArrayList<DesignCategoryInfo> categoryList = new ArrayList<DesignCategoryInfo>();
		DesignCategoryInfo category;
		
		category = new DesignCategoryInfo();
		category.type = "NU";
		category.size = GlobalConst.TUMBLER_SIZE_STR[0];
		category.name = GlobalConst.TUMBLER_NAME_STR[0];
		categoryList.add(category);
		
		category = new DesignCategoryInfo();
		category.type = "NU";
		category.size = GlobalConst.TUMBLER_SIZE_STR[1];
		category.name = GlobalConst.TUMBLER_NAME_STR[1];
		categoryList.add(category);


		return categoryList;
	}
	
	/* 
	 * ICON LIST
	 * */
	public static ArrayList<IconXmlInfo> getIconList(Context mContext)
	{
		String iconUrl = Utils.getServer(mContext) + "/download/tumbler/icon/icon.xml";
		ArrayList<IconXmlInfo> iconInfoList = new ArrayList<IconXmlInfo>();

		// An existing local icon.xml is parsed as is; the server copy is fetched only when the
		// local file is absent.
		String iconLocalPath = getXmlLocalPath(iconUrl);
		if(!new File(iconLocalPath).exists())
		{
			Utils.downloadFile(iconUrl, iconLocalPath);
		}

		FileInputStream file = null;
		try
		{
			//get xml info
			file = new FileInputStream(iconLocalPath);

			DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
			DocumentBuilder builder = factory.newDocumentBuilder();
			Document doc = builder.parse(file);
			Element rootElement = doc.getDocumentElement();
			Node contentNode;
			NodeList nodeList = rootElement.getChildNodes();

			for(int i = 0;i < nodeList.getLength();i++)
			{
				if(nodeList.item(i).getNodeType() == Node.ELEMENT_NODE && nodeList.item(i).getNodeName().equals("icon"))
				{
					contentNode = nodeList.item(i);
					NodeList itemList = contentNode.getChildNodes();

					for(int j=0;j<itemList.getLength();j++) {
						if(itemList.item(j).getNodeType() == Node.ELEMENT_NODE && itemList.item(j).getNodeName().equals("item"))
						{
							// Only item elements whose type attribute is "icon" are kept. An item
							// lacking the type or lastupdate attribute makes getNamedItem return
							// null, and the resulting NullPointerException is not caught here.
							if(itemList.item(j).getAttributes().getNamedItem("type").getTextContent().equals("icon"))
							{
								IconXmlInfo iconXmlInfo = new IconXmlInfo();
								iconXmlInfo.setUpdate(itemList.item(j).getAttributes().getNamedItem("lastupdate").getTextContent());
								// The item's text content is taken as the icon file name, and the
								// lastupdate attribute as its update stamp.
								iconXmlInfo.setFileName(itemList.item(j).getTextContent());
								iconInfoList.add(iconXmlInfo);
							}
						}
					}
				}
			}
		}
		catch (IOException e)
		{
			e.printStackTrace();
		}
		catch (ParserConfigurationException e)
		{
			e.printStackTrace();
		}
		catch (SAXException e)
		{
			e.printStackTrace();
		}
		finally
		{
			if(file != null)
			{
				try
				{
					file.close();
				}
				catch (IOException e)
				{
					e.printStackTrace();
				}
			}
		}

		return iconInfoList;
	}


	/*
	 * 수정한 데이터에 이미지 정보를 XML형태로 만들어서 저장
	 * */
	public static void SaveDocumentToFile(String savePath, String imagePrefix, String xmlUrl, ArrayList<ImageFile> imageList){
		String xmlData = null; 
		TransformerFactory factory;
		Transformer transformer = null;
		FileInputStream xmlFile = null;
		Document doc;
		
		try{
			// The template must already be at the local path derived from xmlUrl by
			// getXmlLocalPath; this method does not download it.
			xmlFile = new FileInputStream(getXmlLocalPath(xmlUrl));
			DocumentBuilderFactory documentFactory = DocumentBuilderFactory.newInstance();
			DocumentBuilder builder = documentFactory.newDocumentBuilder();
			doc = builder.parse(xmlFile);
			Element rootElement = doc.getDocumentElement();
			Node nodeBook;
			Node nodePage;
			Node nodeFrame;
			NodeList nodeList = rootElement.getChildNodes();
			Element contentElement;
			// index counts imageFrames across all pages in document order and selects the matching
			// ImageFile. imageList needs at least as many entries as there are frames, or
			// imageList.get throws an uncaught IndexOutOfBoundsException.
			int index = 0;
			
			for(int i = 0;i < nodeList.getLength();i++) {
				if(nodeList.item(i).getNodeType() == Node.ELEMENT_NODE && nodeList.item(i).getNodeName().equals("book")) {
					nodeBook = nodeList.item(i);
					NodeList pageList = nodeBook.getChildNodes();
					for(int j=0;j<pageList.getLength();j++ ) {
						
						if(pageList.item(j).getNodeType() == Node.ELEMENT_NODE && pageList.item(j).getNodeName().equals("page")) {
							
							nodePage = pageList.item(j);
							NodeList frameList = nodePage.getChildNodes();
							
							//page 내부의 imageFrame tag 검색
							for(int k=0;k<frameList.getLength();k++ ) {
								nodeFrame = frameList.item(k);
								if(nodeFrame.getNodeType() == Node.ELEMENT_NODE && nodeFrame.getNodeName().equals("imageFrame")) 
								{
									//find imageFrame
									nodeFrame = frameList.item(k);
									float framewidth = Float.parseFloat(nodeFrame.getAttributes().getNamedItem("width").getTextContent());
				    				float frameheight =  Float.parseFloat(nodeFrame.getAttributes().getNamedItem("height").getTextContent());
				    				float framex =  Float.parseFloat(nodeFrame.getAttributes().getNamedItem("x").getTextContent());
				    				float framey =  Float.parseFloat(nodeFrame.getAttributes().getNamedItem("y").getTextContent());
				    			
				    				//image information    			
					    			ImageFile imageFile = imageList.get(index);					    			
									contentElement = doc.createElement("image");
									// index is zero-padded to four digits. For example, index 3
									// with extension "jpg" gives filename "pp_0003.jpg", and src
									// is the same name after imagePrefix.
									contentElement.setAttribute("filename", "pp_"+String.format("%04d.", index)+imageFile.getFileExtension()); 
									contentElement.setAttribute("src", imagePrefix+"pp_"+String.format("%04d.", index)+imageFile.getFileExtension());
									contentElement.setAttribute("src-width", Integer.toString(imageFile.getWidth()));
									contentElement.setAttribute("src-height", Integer.toString(imageFile.getHeight()));
									
									//setting crop data in updated imageframe 
									float cropedwidth = (imageFile.mCropRight - imageFile.mCropLeft);
									float cropedHeight = (imageFile.mCropBottom - imageFile.mCropTop);
									
									// The image is scaled so its crop rectangle exactly fills the
									// frame. Example: frame 200x100 at (10,20) with crop left 50,
									// top 30, right 250, bottom 130 gives crop 200x100 and scale
									// 1. Position is then (10-50, 20-30) = (-40,-10), and the size
									// is the RWidth and RHeight times 1. A zero crop width or
									// height divides floats to Infinity rather than throwing.
									float scale_x = framewidth / cropedwidth;
									float scale_y = frameheight / cropedHeight;
									
									float xpos = framex - imageFile.mCropLeft*scale_x; 
									float ypos = framey - imageFile.mCropTop*scale_y;
										
									float rwidth = imageFile.getRWidth()*scale_x;
									float rheight = imageFile.getRHeight()*scale_y;
									
									contentElement.setAttribute("x", Float.toString(xpos));
									contentElement.setAttribute("y", Float.toString(ypos));
									contentElement.setAttribute("width", Float.toString(rwidth));
									contentElement.setAttribute("height", Float.toString(rheight));
									
									// The image inherits the frame's angle attribute; a frame
									// without one throws an uncaught NullPointerException.
									contentElement.setAttribute("angle", nodeFrame.getAttributes().getNamedItem("angle").getTextContent());
									
									// Only 0, 90, 180 and 270 map to rotation names; any other
									// rotation value is written as "none".
									if(imageFile.getRotation() == 0){
										contentElement.setAttribute("rotate-flip", "none");
									}else if(imageFile.getRotation() == 90){
										contentElement.setAttribute("rotate-flip", "rotate90");										
									}else if(imageFile.getRotation() == 180){
										contentElement.setAttribute("rotate-flip", "rotate180");										
									}else if(imageFile.getRotation() == 270){
										contentElement.setAttribute("rotate-flip", "rotate270");
									}else { // default none
										contentElement.setAttribute("rotate-flip", "none");
									}
									
									contentElement.setAttribute("align", "stretch");
									contentElement.setAttribute("filter", "color:none");
									
									nodeFrame.appendChild(contentElement);
									
									//썸네일 화일 이름 추가
									Node nThumbnail = doc.createElement("thumbnail");
									// ++index advances the counter after the image filename used
									// it, so thumbnails are one-based with two digits. The first
									// frame gets "pp_0000" and imagePrefix +
									// "thumbnail/01_preview.jpg".
									nThumbnail.appendChild(doc.createCDATASection(String.format("%s%s%02d_preview.%s", imagePrefix, "thumbnail/", ++index, "jpg" ))); 
									nodeFrame.appendChild(nThumbnail);
								}								
							}
							
						}
					}
				}
			}
			
			factory = TransformerFactory.newInstance();
			try {
				transformer = factory.newTransformer();
			} catch (TransformerConfigurationException e) {
				e.printStackTrace();
			}
			// The transformer omits its own XML declaration, and a fixed UTF-8 declaration is
			// prepended to the serialized text below instead.
			transformer.setOutputProperty(OutputKeys.OMIT_XML_DECLARATION, "yes");
			transformer.setOutputProperty(OutputKeys.INDENT, "yes"); 

					
			StringWriter writer = new StringWriter();
			StreamResult result = new StreamResult(writer);
			DOMSource source = new DOMSource(doc);
			
			try {
				transformer.transform(source, result);
			} catch (TransformerException e) {
				e.printStackTrace();
			}
			xmlData = "<?xml version=\"1.0\" encoding=\"UTF-8\"?>" + writer.toString();
			
		} catch (IOException e) {
			e.printStackTrace();
		} catch (ParserConfigurationException e) {
			e.printStackTrace();
		} catch (SAXException e) {
			e.printStackTrace();
		}
		
		//xml파일을 닫는다 - XML 로드 끝
		if(xmlFile != null)
		{
			try
			{
				// The close sits outside the parsing try, so it runs after both a successful load
				// and a caught failure.
				xmlFile.close();
			}
			catch (IOException e)
			{
				e.printStackTrace();
			}
		}
        
		try
		{
			File file = new File(savePath);
			// The file is created when absent, even if xmlData stays null. A failed load therefore
			// leaves a new empty file or an existing file untouched.
			if(!FileManager.isFileExist(file))
			{
				file.createNewFile();
			}
			// nothing to write when loading the template failed
			if(xmlData != null)
			{
				// FileOutputStream truncates any earlier content before the new XML is written.
				FileOutputStream outputStream = new FileOutputStream(file);
				outputStream.write(xmlData.getBytes());
				outputStream.close();
			}
		}
		catch (IOException e)
		{
			e.printStackTrace();
		}
	}
	

	/**
	 * Names the local copy after the URL's last path segment up to its first dot, plus the text
	 * after its last '='. Example: ".../config_s1.asp?pcode=AB" gives TUMBLER_DOWNLOAD_DIR +
	 * "config_s1_AB.xml", so each size gets a distinct file.
	 */
	public static String getXmlLocalPath1(String url){
		String[] temp = url.split("/");
		String xmlFile = temp[temp.length-1];
		temp = xmlFile.split("\\.");
		
		String[] temp1 = url.split("=");
		xmlFile = temp[0] + "_" + temp1[temp1.length-1];
		
		return String.format("%s%s%s", GlobalConst.TUMBLER_DOWNLOAD_DIR, xmlFile, ".xml");
	}

	public static String getXmlLocalPath(String url)
	{
		String fileName = Utils.getFileNameFromUrl(url);
		// The local path is TUMBLER_DOWNLOAD_DIR, then whatever getFileNameFromUrl returns, then
		// ".xml".
		return String.format("%s%s%s", GlobalConst.TUMBLER_DOWNLOAD_DIR, fileName, ".xml");
	}
	

	public static boolean isUpdateAvailable(Context mContext)
    {
        // Returns false for every context without inspecting it.
        return false;
    }
}
