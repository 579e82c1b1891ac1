/*
 * Keeps the mug-cup product data the app needs: price JSON stored in preferences, icon and product
 * lists parsed from server XML, and layout XML filled with the user's photos. getXmlLocalPath maps
 * each server URL to one local file, and that shared path links the methods. getIconList and
 * getProductList download into that path before parsing it. SaveDocumentToFile only reads the
 * layout already cached under getXmlLocalPath(xmlUrl), so that file must be downloaded first.
 * savePriceInfo must run before getPriceInfoBySize can return anything other than 0.
 */
package fenralix.app.mugcup;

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
import fenralix.app.dicabook.DesignInfo;
import fenralix.app.photoprint.id.ImageFile;
import fenralix.app.utils.FileManager;
import fenralix.app.utils.GlobalConst;
import fenralix.app.utils.Utils;

public class MugCupServerXML {
	public Node mNodeImage = null;
	public MugCupServerXML (){
	}
	/**
	 * Stores the whole array as one string under the "MugCupPrice" key, which getPriceInfoBySize
	 * parses back on every lookup.
	 */
	public static void savePriceInfo(Context ctx, final JSONArray j){
		Utils.savePref(ctx, "MugCupPrice", j.toString());
	}
	/**
	 * The preference is written only after the loop finishes, so an exception for any design, such
	 * as get(0) on a design with no items, drops the whole save and is silently swallowed.
	 */
	public static void saveUpdatedList(Context ctx, final ArrayList<DesignInfo> list){
		try{
			JSONArray j = new JSONArray();
			for(DesignInfo d: list){
				JSONObject jj = new JSONObject();
				jj.put("book_type", d.book_type);
				jj.put("book_size", d.book_size);
				jj.put("version", d.version);
				jj.put("size", d.size);
				jj.put("name", d.name);
				jj.put("book_content", d.book_content);
				jj.put("origin_price", d.origin_price);
				jj.put("sale_price", d.sale_price);
				jj.put("need_img", d.need_img);
				// Only the first ConfigItemInfo of each design is kept, so designs with several
				// layouts lose the rest here.
				jj.put("xml", d.items.get(0).layout_xml);
				jj.put("thumb", d.items.get(0).thumb);
				j.put(jj);
			}
			Utils.savePref(ctx, "MugCup_updated_product_info", j.toString());
		}catch(Exception e){
			
		}
	}
	/**
	 * Returns the discount_price of the first entry whose size equals the argument. For
	 * [{"size":"A","discount_price":"9000"}] and size "A" it returns 9000. A missing preference, a
	 * null size, no match or a non-numeric price all end in the catch block or the loop's end and
	 * give 0.
	 */
	public static int getPriceInfoBySize(Context ctx, final String size){
		int ret = 0;
		try{
			final JSONArray j = new JSONArray(Utils.readPref(ctx, "MugCupPrice"));
			
			for(int i=0; i<j.length(); i++){
				if(size.equals(j.getJSONObject(i).getString("size"))){
					ret = Integer.parseInt(j.getJSONObject(i).getString("discount_price"));
					break;
				}
			}
		}catch(Exception e){
			
		}
		return ret;
	}

	
	/**
	 * Returns false on every call.
	 */
	public static boolean isUpdateAvailable(Context ctx){
		boolean bNeedUpdate = false;
		return bNeedUpdate;
	}
	
	/**
	 * Collects every item element with type="icon" under each icon child of the root, taking
	 * lastupdate as the update value and the element text as the file name. A missing type or
	 * lastupdate attribute throws a NullPointerException, which the catch blocks below do not
	 * handle. Parse or IO failures are printed, and the list built so far is returned.
	 */
	public static ArrayList<IconXmlInfo> getIconList(Context ctx){
		final ArrayList<IconXmlInfo> iconlist = new ArrayList<IconXmlInfo>();
		final String url = Utils.getServer(ctx) + "/download/metalframe/icon/icon.xml";
		final String path = MugCupServerXML.getXmlLocalPath(url);
		// A cached copy is reused whatever its age, so a new server icon.xml is seen only after
		// the local file is removed.
		if(!new File(path).exists()) Utils.downloadFile(url, path);
		try{
			final FileInputStream fis = new FileInputStream(path);
			final Document doc;
			try {
				final DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
				final DocumentBuilder db = dbf.newDocumentBuilder();
				doc = db.parse(fis);
			} finally {
				// Closing in finally releases the stream even when parse throws, before the outer
				// catch handles it.
				fis.close();
			}
			final NodeList rootList = doc.getDocumentElement().getChildNodes();
			for(int i=0; i<rootList.getLength(); i++){
				final Node rn = rootList.item(i);
				if (rn.getNodeType() == Node.ELEMENT_NODE && rn.getNodeName().equals("icon")) {
					final NodeList bookList = rn.getChildNodes();
					for(int j=0; j<bookList.getLength(); j++){
						final Node bn = bookList.item(j);
						if (bn.getNodeType() == Node.ELEMENT_NODE && bn.getNodeName().equals("item")
								&& bn.getAttributes().getNamedItem("type").getTextContent().equals("icon")){
							final IconXmlInfo info = new IconXmlInfo();
							info.setUpdate(bn.getAttributes().getNamedItem("lastupdate").getTextContent());
							info.setFileName(bn.getTextContent());
							iconlist.add(info);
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
		return iconlist;
	}
	
	
	/**
	 * Unlike getIconList, this downloads the config on every call, replacing the cached copy, and
	 * then builds one DesignInfo per product element. Item attributes are relative names joined to
	 * the xml and preview base URLs.
	 */
	public static ArrayList<DesignInfo> getProductList (Context ctx){
		final String url = Utils.getServer(ctx) + "/download/mugcup/mugcup_config.asp";
		final String preview_url = (Utils.getServer(ctx) + "/download/mugcup/preview/");
		final String xml_url = (Utils.getServer(ctx) + "/download/mugcup/xml/");
		final ArrayList<DesignInfo> designList = new ArrayList<DesignInfo>();
		final String path = MugCupServerXML.getXmlLocalPath(url);
		Utils.downloadFile(url, path);
		try{
			final FileInputStream fis = new FileInputStream(path);
			final Document doc;
			try {
				final DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
				final DocumentBuilder db = dbf.newDocumentBuilder();
				doc = db.parse(fis);
			} finally {
				fis.close();
			}
			NodeList nl1 = doc.getDocumentElement().getChildNodes();
			/*
			 * <fenralix_product_list>
			 * 	<product>
			 * 		...
			 * 	</product>
			 * 	...
			 * </fenralix_product_list>	
			 */
			for(int i=0; i<nl1.getLength(); i++){
				// Descends into fenralix_product_list when it is a child of the root. If no such
				// child exists, the root's own children are scanned for product elements.
				if(nl1.item(i).getNodeType() == Node.ELEMENT_NODE && nl1.item(i).getNodeName().equals("fenralix_product_list")){
					// Rebinding nl1 to the list element's children lets the product loop below run
					// unchanged whether products sit one level down or directly under the root.
					nl1 = nl1.item(i).getChildNodes();
					break;
				}
					
			}
			for(int i=0; i<nl1.getLength(); i++){
				final Node product = nl1.item(i);
				
				if(product.getNodeType() == Node.ELEMENT_NODE && product.getNodeName().equals("product")){
					final DesignInfo d = new DesignInfo();
					NodeList nl2 = product.getChildNodes();
					/*
					 * <product>
					 * 	<book_type>
					 * 	<book_size>
					 * 	<version>
					 * </product>
					 */
					for(int j=0; j<nl2.getLength(); j++){
						final Node n = nl2.item(j);
						if(n.getNodeType() == Node.ELEMENT_NODE && n.getNodeName().equals("book_type")){
							d.book_type = n.getTextContent();
						}else if(n.getNodeType() == Node.ELEMENT_NODE && n.getNodeName().equals("book_size")){
							d.book_size = n.getTextContent();
						}else if(n.getNodeType() == Node.ELEMENT_NODE && n.getNodeName().equals("name")){
							d.name = n.getTextContent();
						}else if(n.getNodeType() == Node.ELEMENT_NODE && n.getNodeName().equals("size")){
							// the size element is skipped
						}else if(n.getNodeType() == Node.ELEMENT_NODE && n.getNodeName().equals("version")){
							// parseInt throws NumberFormatException on empty or non-numeric text,
							// and that exception is not among those caught below, so it leaves the
							// method.
							d.version = Integer.parseInt(n.getTextContent());
						}else if(n.getNodeType() == Node.ELEMENT_NODE && n.getNodeName().equals("origin_price")){
							d.origin_price = Integer.parseInt(n.getTextContent());
						}else if(n.getNodeType() == Node.ELEMENT_NODE && n.getNodeName().equals("book_content")){
							d.book_content = n.getTextContent();
						}else if(n.getNodeType() == Node.ELEMENT_NODE && n.getNodeName().equals("sale_price")){
							d.sale_price = Integer.parseInt(n.getTextContent());
						}else if(n.getNodeType() == Node.ELEMENT_NODE && n.getNodeName().equals("need_img")){
							d.need_img = n.getTextContent();
						}else if(n.getNodeType() == Node.ELEMENT_NODE && n.getNodeName().equals("item")){
							final Element e = (Element)nl2.item(j);
							final DesignInfo.ConfigItemInfo info = new DesignInfo.ConfigItemInfo();
							// An xml attribute of "a.xml" becomes xml_url + "a.xml". A missing
							// attribute gives "", so the value is just the base URL.
							info.layout_xml = xml_url + e.getAttribute("xml");
							info.thumb = preview_url + e.getAttribute("thumb");
							d.items.add(info);
						}
					}
					// A product is added even when some child elements are absent, and those
					// fields keep whatever DesignInfo sets by default.
					designList.add(d);
				}	
			}
		} catch (IOException e) {
			e.printStackTrace();
		} catch (ParserConfigurationException e) {
			e.printStackTrace();
		} catch (SAXException e) {
			e.printStackTrace();
		}
		return designList;
	}

	/**
	 * Fills each imageFrame under root/book/page in document order with an image element and a
	 * thumbnail element, then writes the XML to sPath. images must have at least as many entries
	 * as there are frames, or images.get throws an uncaught IndexOutOfBoundsException.
	 */
	public static void SaveDocumentToFile(final String sPath, final String imgUrl, final String xmlUrl, ArrayList<ImageFile> images) {
		String contents = null;
		FileInputStream fis = null;
		try {
			fis = new FileInputStream(MugCupServerXML.getXmlLocalPath(xmlUrl));
			DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
			DocumentBuilder db = dbf.newDocumentBuilder();
			Document doc = db.parse(fis);
			NodeList nl = doc.getDocumentElement().getChildNodes();
			// Counts frames across all pages, so photo numbering runs on across pages instead of
			// restarting per page.
			int index = 0;
			for(int i=0; i<nl.getLength(); ++i){
				Node n = nl.item(i);
				if(n.getNodeType() == Node.ELEMENT_NODE && n.getNodeName().equals("book")) {
					NodeList pages = n.getChildNodes();
					for(int j=0; j<pages.getLength(); ++j){
						Node page = pages.item(j);
						if(page.getNodeType() == Node.ELEMENT_NODE && page.getNodeName().equals("page")){
							NodeList imgFrames = page.getChildNodes();
							for(int k=0; k<imgFrames.getLength(); ++k){
								Node imgFrame = imgFrames.item(k);
								if(imgFrame.getNodeType() == Node.ELEMENT_NODE && imgFrame.getNodeName().equals("imageFrame")) {
									
									float fwidth = Float.parseFloat(imgFrame.getAttributes().getNamedItem("width").getTextContent());
									float fheight = Float.parseFloat(imgFrame.getAttributes().getNamedItem("height").getTextContent());
									float fx = Float.parseFloat(imgFrame.getAttributes().getNamedItem("x").getTextContent());
									float fy = Float.parseFloat(imgFrame.getAttributes().getNamedItem("y").getTextContent());
									
									final ImageFile img = images.get(index);
									
									Element e = doc.createElement("image");
									// For index 3 and extension "jpg", "%04d." gives "0003.", so
									// the name is "pp_0003.jpg". src is the same name prefixed by
									// imgUrl.
									e.setAttribute("filename", "pp_" + String.format("%04d.", index) + img.getFileExtension());
									e.setAttribute("src", imgUrl + "pp_" + String.format("%04d.", index) + img.getFileExtension());
									e.setAttribute("src-width", Integer.toString(img.getWidth()));
									e.setAttribute("src-height", Integer.toString(img.getHeight()));
									
									
									// Crop edges are in the image's own coordinates. The cropped
									// span is what must fit the frame.
									final float ncw = img.mCropRight - img.mCropLeft;
									final float nch = img.mCropBottom - img.mCropTop;
									
									// scale the whole image so that the cropped part fills the frame
									final float zoomX = fwidth / ncw;
									final float zoomY = fheight / nch;
									// The example numbers come from these lines: with frame x 10,
									// width 100, crop left 50 and right 250, ncw is 200 and zoomX
									// is 0.5. fx becomes 10 - 25 = -15, so the crop's left edge
									// lands on the frame's left edge. With RWidth 400, the full
									// image width becomes 200. A zero-width crop makes the zoom
									// infinite, since float division does not throw.
									fx = fx - ( img.mCropLeft * zoomX);
									fy = fy - ( img.mCropTop * zoomY );
									fwidth = zoomX * img.getRWidth();
									fheight = zoomY * img.getRHeight();
									
									e.setAttribute("x", Float.toString(fx));
									e.setAttribute("y", Float.toString(fy));
									e.setAttribute("width", Float.toString(fwidth));
									e.setAttribute("height", Float.toString(fheight));
									e.setAttribute("angle", "0.0");
									// Only 0, 90, 180 and 270 map to rotations. Any other angle is
									// written as "none".
									if(img.getRotation() == 0) e.setAttribute("rotate-flip", "none");
									else if(img.getRotation() == 90) e.setAttribute("rotate-flip", "rotate90");
									else if(img.getRotation() == 180) e.setAttribute("rotate-flip", "rotate180");
									else if(img.getRotation() == 270) e.setAttribute("rotate-flip", "rotate270");
									else e.setAttribute("rotate-flip", "none");
									e.setAttribute("align", "stretch");
									e.setAttribute("filter", "color:none");
									imgFrame.appendChild(e);
									Node thumbnail = doc.createElement("thumbnail");
									// The pre-increment numbers thumbnails from 01 while images
									// start at pp_0000, so the first frame pairs pp_0000 with
									// thumbnail/01_preview.jpg. It also advances index for the
									// next frame.
									thumbnail.appendChild(doc.createCDATASection(String.format("%s%s%02d_preview.%s", imgUrl, "thumbnail/", ++index, "jpg")));
									imgFrame.appendChild(thumbnail);
									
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
			// The transformer's declaration is suppressed because a fixed UTF-8 declaration is
			// prepended to the output below.
			transformer.setOutputProperty(OutputKeys.OMIT_XML_DECLARATION, "yes");
			transformer.setOutputProperty(OutputKeys.INDENT, "yes");
			StringWriter sw = new StringWriter();
			StreamResult result = new StreamResult(sw);
			DOMSource source = new DOMSource(doc);
			try {
				transformer.transform(source, result);
			} catch (TransformerException e) {
				e.printStackTrace();
			}
			contents = "<?xml version=\"1.0\" encoding=\"UTF-8\"?>" + sw.toString();
		} catch (IOException e) {
			e.printStackTrace();
		} catch (ParserConfigurationException e) {
			e.printStackTrace();
		} catch (SAXException e) {
			e.printStackTrace();
		}
		// Reached after both success and the caught failures, so the input stream is closed on
		// either path.
		if(fis != null){
			try {
				fis.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		// contents stays null when parsing or reading failed, and then sPath is left untouched.
		if(contents == null) return;
		try {
			
			File file = new File(sPath);
			
			if(!FileManager.isFileExist(file)) file.createNewFile();
			
			// FileOutputStream truncates an existing file, so any earlier contents at sPath are
			// replaced.
			FileOutputStream fos = new FileOutputStream(file);
			fos.write(contents.getBytes());
			fos.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
		
	}
	
	/**
	 * Joins MUGCUP_DOWNLOAD_DIR, the URL's file name and ".xml". The same URL always maps to the
	 * same path, which is how downloads and later reads find one cached file. URLs ending in the
	 * same file name share that path.
	 */
	public static String getXmlLocalPath(final String url){
		final String sFileName = Utils.getFileNameFromUrl(url);
		return String.format("%s%s%s", GlobalConst.MUGCUP_DOWNLOAD_DIR, sFileName, ".xml");
	}
	
}
