/*
 * Fetches and caches the server's metal frame catalogs, and fills a template XML with the user's
 * images. getProductList downloads the product config into the local folder named by
 * getXmlLocalPath and parses it. isUpdateAvailable compares that result with the list stored by
 * saveUpdatedList and read back by getUpdatedList, and also checks that each product's template
 * XML is on disk. Prices are kept as one JSON string in preferences; categories are read straight
 * from HTTP, and icons from a cached file. SaveDocumentToFile reads a template from the same local
 * path mapping and writes an order XML with one image and thumbnail per frame.
 */
package fenralix.app.metalframe;

import android.content.Context;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.StringWriter;
import java.util.ArrayList;
import java.util.Locale;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;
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
import fenralix.app.data.MetalFramePriceInfo;
import fenralix.app.data.MetalFrameXmlInfo;
import fenralix.app.dicabook.DesignCategoryInfo;
import fenralix.app.photoprint.id.ImageFile;
import fenralix.app.utils.FileManager;
import fenralix.app.utils.GlobalConst;
import fenralix.app.utils.Utils;

public class MetalFrameServerXML {

    public Node mNodeImage = null;

    /**
     * Returns false only when the stored list has the same size as the freshly downloaded one,
     * every downloaded id is found in it with the same version, and every product's xml file
     * exists locally; any other case returns true. Example: downloaded {id 1 v3, id 2 v1} against
     * stored {id 1 v3, id 2 v2} returns true at id 2. If both lists are empty, the first branch
     * still returns true. Calling this triggers the config download in getProductList.
     */
    public static boolean isUpdateAvailable(Context context){
        ArrayList<MetalFrameXmlInfo> productList = new ArrayList<>();
        ArrayList<MetalFrameXmlInfo> updatedList = new ArrayList<>();
        productList.addAll(getProductList(context));
        updatedList.addAll(getUpdatedList(context));

        // An empty stored list, whether nothing was saved or the JSON could not be read, always
        // counts as an update.
        if(updatedList.size() <= 0){
            return true;
        }else if(updatedList.size() == productList.size()){
            for(MetalFrameXmlInfo info : productList){
                boolean b = false;
                for(MetalFrameXmlInfo updateInfo : updatedList){
                    if(info.id == updateInfo.id){
                        if(info.version != updateInfo.version){
                            return true;
                        }
                        b = true;
                        break;
                    }
                }

                // b stays false when no stored entry has this product's id.
                if(!b){
                    return true;
                }
                // Matching versions are not enough: the template must also be cached at the path
                // getXmlLocalPath derives from the product's xml value.
                if(!Utils.isFileExist(getXmlLocalPath(info.xml))){
                    return true;
                }
            }
        }else{
            return true;
        }

        return false;
    }

    /**
     * The whole array is stored as a single string, replacing any earlier price data;
     * getPriceInfoBySize parses it back.
     */
    public static void savePriceInfo(Context context, JSONArray array){
        Utils.savePref(context, "MetalFramePhotoPrice", array.toString());
    }

    /**
     * Scans the stored array in order and builds an info from the first entry whose "size" string
     * equals size. It returns null when nothing matches or the preference is missing or
     * unparseable, and also when size is null, because every such exception is caught inside the
     * try.
     */
    public static MetalFramePriceInfo getPriceInfoBySize(Context context, String size){
        MetalFramePriceInfo info = null;
        try {
            JSONArray array = new JSONArray(Utils.readPref(context, "MetalFramePhotoPrice"));
            for (int i = 0; i < array.length(); i++) {
                if(size.equals(array.getJSONObject(i).getString("size"))){
                    info = new MetalFramePriceInfo(array.getJSONObject(i));
                    break;
                }
            }
        }catch (Exception e){
            e.printStackTrace();
        }

        return info;
    }

    /**
     * The keys written here are what getUpdatedList passes back, object by object, to the
     * MetalFrameXmlInfo JSON constructor. Renaming a key on one side only breaks the round trip.
     */
    public static void saveUpdatedList(Context context, ArrayList<MetalFrameXmlInfo> list){
        try {
            JSONArray array = new JSONArray();
            for(MetalFrameXmlInfo info : list){
                JSONObject object = new JSONObject();
                object.put("id", info.id);
                object.put("name", info.name);
                object.put("path", info.path);
                object.put("type", info.type);
                object.put("size",info.size);
                object.put("version", info.version);
                object.put("sort", info.sort);
                object.put("img", info.img);
                object.put("xml", info.xml);
                array.put(object);
            }
            // The preference is written only after the loop finishes, so a failure while building
            // any object leaves the previous value untouched.
            Utils.savePref(context, "MetalFrame_updated_product_info", array.toString());
        }catch(Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Returns an empty list when nothing is stored. If parsing fails partway, it returns the
     * entries already built before the failure.
     */
    public static ArrayList<MetalFrameXmlInfo> getUpdatedList(Context context){
        ArrayList<MetalFrameXmlInfo> list = new ArrayList<>();
        String s = Utils.readPref(context, "MetalFrame_updated_product_info");
		if(s == null || s.equals("")){
			return list;
		}
        try {
            JSONArray array = new JSONArray(s);
            for(int i = 0; i < array.length(); i++){
                list.add(new MetalFrameXmlInfo(array.getJSONObject(i)));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return list;
    }

    public static ArrayList<MetalFrameXmlInfo> getProductList(Context context){
        // The config URL is built from the server base returned by Utils.getServer.
        String metalframe_config_path = Utils.getServer(context) + "/download/metalframe_s2/metalframe_config.xml";
        ArrayList<MetalFrameXmlInfo> listTemplate = new ArrayList<>();
        String fileName = getXmlLocalPath(metalframe_config_path);

        // The download runs on every call, before the local copy is parsed. The result is not
        // checked, so if no file exists at fileName the FileInputStream throws, the IOException is
        // caught and an empty list is returned.
        Utils.downloadFile(metalframe_config_path, fileName);
        try (FileInputStream fis = new FileInputStream(fileName)) {
            DocumentBuilder documentBuilder = DocumentBuilderFactory.newInstance().newDocumentBuilder();
            Document document = documentBuilder.parse(fis);
            Element rootElement = document.getDocumentElement();
            NodeList list = rootElement.getChildNodes();

            // Only direct children of the root named "metalframe" become products. Within each
            // one, unrecognised child elements are ignored and missing ones leave the field at its
            // default. Text and comment nodes are skipped by the ELEMENT_NODE checks.
            for(int i = 0; i < list.getLength(); i++){
                if(list.item(i).getNodeType() == Node.ELEMENT_NODE
                        && list.item(i).getNodeName().equals("metalframe")){
                    MetalFrameXmlInfo info = new MetalFrameXmlInfo();
                    NodeList metalframeList = list.item(i).getChildNodes();
                    for(int j = 0; j < metalframeList.getLength(); j++){
                        Node item = metalframeList.item(j);
                        if(item.getNodeType() == Node.ELEMENT_NODE
                                && item.getNodeName().equals("id")){
                            info.id = Integer.parseInt(item.getTextContent());
                        } else if(item.getNodeType() == Node.ELEMENT_NODE
                                && item.getNodeName().equals("name")){
                            info.name = item.getTextContent();
                        } else if(item.getNodeType() == Node.ELEMENT_NODE
                                && item.getNodeName().equals("path")){
                            info.path = item.getTextContent();
                        } else if(item.getNodeType() == Node.ELEMENT_NODE
                                && item.getNodeName().equals("type")){
                            info.type = item.getTextContent();
                        } else if(item.getNodeType() == Node.ELEMENT_NODE
                                && item.getNodeName().equals("size")){
                            info.size = Double.parseDouble(item.getTextContent());
                        } else if(item.getNodeType() == Node.ELEMENT_NODE
                                && item.getNodeName().equals("version")){
                            info.version = Integer.parseInt(item.getTextContent());
                        } else if(item.getNodeType() == Node.ELEMENT_NODE
                                && item.getNodeName().equals("sort")){
                            info.sort = Integer.parseInt(item.getTextContent());
                        } else if(item.getNodeType() == Node.ELEMENT_NODE
                                && item.getNodeName().equals("img")){
                            info.img = item.getTextContent();
                        }else if(item.getNodeType() == Node.ELEMENT_NODE
                                && item.getNodeName().equals("xml")){
                            info.xml = item.getTextContent();
                        }
                    }
                    listTemplate.add(info);
                }
            }
        } catch (IOException | ParserConfigurationException | SAXException | NumberFormatException e) {
            e.printStackTrace();
        }

        return listTemplate;
    }

    /**
     * Unlike the product and icon lists, categories are parsed straight from the HTTP stream with
     * no local copy. The expected shape is root, then category_list, then category. Here size is
     * kept as text and only sort is parsed as an integer.
     */
    public static ArrayList<DesignCategoryInfo> getCategoryList(Context context){
        String TEMPLATE_CATEGORY_LIST_XML = Utils.getServer(context) + "/download/metalframe_s2/category.xml";
        ArrayList<DesignCategoryInfo> listTemplate = new ArrayList<>();

        InputStream is = null;
        try {
            is = Utils.OpenHttpConnection(TEMPLATE_CATEGORY_LIST_XML);
            // A null stream skips parsing and yields an empty list.
            if(is != null){

                DocumentBuilder documentBuilder = DocumentBuilderFactory.newInstance().newDocumentBuilder();
                Document document = documentBuilder.parse(is);
                Element rootElement = document.getDocumentElement();
                NodeList list = rootElement.getChildNodes();

                for(int i = 0; i < list.getLength(); i++){
                    if(list.item(i).getNodeType() == Node.ELEMENT_NODE && list.item(i).getNodeName().equals("category_list")){
                        NodeList categoryList = list.item(i).getChildNodes();
                        for(int j = 0; j < categoryList.getLength(); j++){
                            if(categoryList.item(j).getNodeType() == Node.ELEMENT_NODE && categoryList.item(j).getNodeName().equals("category")){
                                DesignCategoryInfo info = new DesignCategoryInfo();
                                NodeList categoryChildNodes = categoryList.item(j).getChildNodes();

                                for(int k = 0; k < categoryChildNodes.getLength(); k++){
                                    Node item = categoryChildNodes.item(k);

                                    if (item.getNodeType() == Node.ELEMENT_NODE
                                            && item.getNodeName().equals("type")) {
                                        info.type = item.getTextContent();
                                    } else if (item.getNodeType() == Node.ELEMENT_NODE
                                            && item.getNodeName().equals("size")) {
                                        info.size = item.getTextContent();
                                    } else if (item.getNodeType() == Node.ELEMENT_NODE
                                            && item.getNodeName().equals("name")) {
                                        info.name = item.getTextContent();
                                    } else if (item.getNodeType() == Node.ELEMENT_NODE
                                            && item.getNodeName().equals("sort")) {
                                        info.sort = Integer.parseInt(item.getTextContent());
                                    } else if (item.getNodeType() == Node.ELEMENT_NODE
                                            && item.getNodeName().equals("btn_on")) {
                                        info.btn_on = item.getTextContent();
                                    } else if (item.getNodeType() == Node.ELEMENT_NODE
                                            && item.getNodeName().equals("btn_out")) {
                                        info.btn_out = item.getTextContent();
                                    }
                                }

                                listTemplate.add(info);

                            }
                        }
                    }
                }
            }
        } catch (IOException | ParserConfigurationException | SAXException | NumberFormatException e) {
            e.printStackTrace();
        }

        // The stream is closed after the try, so it also closes when one of the caught exceptions
        // ends parsing early.
        if(is != null){
            try {
                is.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return listTemplate;
    }

    /**
     * The icon XML is downloaded only when no local copy exists, so a cached file is parsed as is
     * on later calls.
     */
    public static ArrayList<IconXmlInfo> getIconList(Context context){
        String iconStr = Utils.getServer(context) + "/download/metalframe_s2/icon/icon.xml";
        ArrayList<IconXmlInfo> icons = new ArrayList<>();
        String fileName = getXmlLocalPath(iconStr);

        File downloadFile = new File(fileName);
        if(!downloadFile.exists()){
            Utils.downloadFile(iconStr, fileName);
        }

        try (FileInputStream fis = new FileInputStream(fileName)) {
            DocumentBuilder documentBuilder = DocumentBuilderFactory.newInstance().newDocumentBuilder();
            Document document = documentBuilder.parse(fis);
            Element rootElement = document.getDocumentElement();
            NodeList list = rootElement.getChildNodes();

            for(int i = 0; i < list.getLength(); i++){
                if(list.item(i).getNodeType() == Node.ELEMENT_NODE
                        && list.item(i).getNodeName().equals("icon")){
                    NodeList iconList = list.item(i).getChildNodes();
                    for(int j = 0; j < iconList.getLength(); j++){
                        if(iconList.item(j).getNodeType() == Node.ELEMENT_NODE
                                && iconList.item(j).getNodeName().equals("item")){

                            // Only item elements whose type attribute is "icon" are kept. The
                            // lastupdate attribute becomes the update value, and the text has all
                            // spaces removed to form the file name, so " a b.png " becomes
                            // "ab.png".
                            if(iconList.item(j).getAttributes().getNamedItem("type").getTextContent().equals("icon")){
                                IconXmlInfo info = new IconXmlInfo();
                                info.setUpdate(iconList.item(j).getAttributes().getNamedItem("lastupdate").getTextContent());
                                info.setFileName(iconList.item(j).getTextContent().replace(" ", ""));
                                icons.add(info);
                            }
                        }
                    }
                }
            }

        } catch (IOException | ParserConfigurationException | SAXException e) {
            e.printStackTrace();
        }

        return icons;
    }


    /**
     * Walks root, book, page and imageFrame in document order and takes the next entry of
     * imageList for each frame. imageList therefore needs at least as many entries as there are
     * imageFrame elements. The template must already be cached at getXmlLocalPath(xmlPath);
     * otherwise the IOException is caught and no output file is written.
     */
    public static void SaveDocumentToFile(String fileName, String baseUrl, String xmlPath, ArrayList<ImageFile> imageList){
        InputStream is = null;
        String xml = null;
        try {
            is = new FileInputStream(MetalFrameServerXML.getXmlLocalPath(xmlPath));
            DocumentBuilder documentBuilder = DocumentBuilderFactory.newInstance().newDocumentBuilder();
            Document document = documentBuilder.parse(is);
            Element rootElement = document.getDocumentElement();
            NodeList list = rootElement.getChildNodes();
            // One counter runs across every book and page, so numbering continues from page to
            // page instead of restarting.
            int imageIndex = 0;

            for(int i = 0; i < list.getLength(); i++){
                if (list.item(i).getNodeType() == Node.ELEMENT_NODE
                        && list.item(i).getNodeName().equals("book")) {
                    NodeList bookList = list.item(i).getChildNodes();

                    for(int j = 0; j < bookList.getLength(); j++){
                        if (bookList.item(j).getNodeType() == Node.ELEMENT_NODE
                                && bookList.item(j).getNodeName().equals("page")) {
                            NodeList pageItemList = bookList.item(j).getChildNodes();

                            for(int k = 0; k < pageItemList.getLength(); k++){
                                Node pageItem = pageItemList.item(k);
                                if (pageItem.getNodeType() == Node.ELEMENT_NODE
                                        && pageItem.getNodeName().equals("imageFrame")) {

                                    // The frame's position and size on the canvas, read from its
                                    // attributes, are the target rectangle for the crop.
                                    float canvasItemWidth = Float.parseFloat(pageItem.getAttributes().getNamedItem("width").getTextContent());
                                    float canvasItemHeight = Float.parseFloat(pageItem.getAttributes().getNamedItem("height").getTextContent());
                                    float canvasItemX = Float.parseFloat(pageItem.getAttributes().getNamedItem("x").getTextContent());
                                    float canvasItemY = Float.parseFloat(pageItem.getAttributes().getNamedItem("y").getTextContent());

                                    ImageFile imageFile = imageList.get(imageIndex);
                                    Element imageNode = document.createElement("image");
                                    // The file name is "pp_" plus the zero-based index padded to
                                    // four digits; the format adds the dot. Index 3 with extension
                                    // jpg gives "pp_0003.jpg". src is baseUrl followed by the same
                                    // name.
                                    imageNode.setAttribute("filename", "pp_" + String.format(Locale.getDefault(), "%04d.", imageIndex) + imageFile.getFileExtension());
                                    imageNode.setAttribute("src", baseUrl + "pp_" + String.format(Locale.getDefault(), "%04d.", imageIndex) + imageFile.getFileExtension());
                                    imageNode.setAttribute("src-width", Integer.toString(imageFile.getWidth()));
                                    imageNode.setAttribute("src-height", Integer.toString(imageFile.getHeight()));

                                    // Each ratio maps the crop rectangle onto the frame, so the
                                    // cropped area fills it exactly. Example: frame width 200 with
                                    // crop left 100 and right 500 gives ratio 0.5. A zero-width
                                    // crop gives an infinite float ratio, not an exception.
                                    float ratio_w = canvasItemWidth / (imageFile.mCropRight - imageFile.mCropLeft);
                                    float ratio_h = canvasItemHeight / (imageFile.mCropBottom - imageFile.mCropTop);

                                    // Moves the whole image left and up by the scaled crop offset
                                    // so the crop's corner lands on the frame's corner. With crop
                                    // left 100 and ratio 0.5, x is the frame x minus 50.
                                    float nodeX = canvasItemX - imageFile.mCropLeft * ratio_w;
                                    float nodeY = canvasItemY - imageFile.mCropTop * ratio_h;
                                    // The full image size is scaled by the same ratio. A width of
                                    // 1000 at ratio 0.5 becomes 500, which extends past the frame
                                    // on both sides of the crop.
                                    float nodeWidth = (float)imageFile.getRWidth() * ratio_w;
                                    float nodeHeight = (float)imageFile.getRHeight() * ratio_h;

                                    imageNode.setAttribute("x", Float.toString(nodeX));
                                    imageNode.setAttribute("y", Float.toString(nodeY));
                                    imageNode.setAttribute("width", Float.toString(nodeWidth));
                                    imageNode.setAttribute("height", Float.toString(nodeHeight));
                                    imageNode.setAttribute("angle","0.0");

                                    // Only the four right angles are mapped; any other rotation
                                    // value falls back to "none".
                                    if(imageFile.getRotation() == 0){
                                        imageNode.setAttribute("rotate-flip", "none");
                                    }else if(imageFile.getRotation() == 90){
                                        imageNode.setAttribute("rotate-flip", "rotate90");
                                    }else if(imageFile.getRotation() == 180){
                                        imageNode.setAttribute("rotate-flip", "rotate180");
                                    }else if(imageFile.getRotation() == 270){
                                        imageNode.setAttribute("rotate-flip", "rotate270");
                                    }else{
                                        imageNode.setAttribute("rotate-flip", "none");
                                    }

                                    imageNode.setAttribute("align", "stretch");
                                    imageNode.setAttribute("filter", "color:none");

                                    pageItem.appendChild(imageNode);

                                    Node thumbnail = document.createElement("thumbnail");
                                    // The pre-increment makes thumbnail numbers one-based with two
                                    // digits: the frame whose image is pp_0000 gets baseUrl +
                                    // "thumbnail/01_preview.jpg". The same increment moves the
                                    // index on for the next frame, so it must stay after the image
                                    // attributes that use the old value.
                                    thumbnail.appendChild(document.createCDATASection(String.format(Locale.getDefault(), "%s%s%02d_preview.%s", baseUrl, "thumbnail/", ++imageIndex, "jpg")));
                                    pageItem.appendChild(thumbnail);
                                }
                            }
                        }
                    }
                }
            }

            // Serialize the modified document without its own declaration, then prepend a UTF-8 one
            TransformerFactory factory = TransformerFactory.newInstance();
            Transformer transformer = null;
            try {
                transformer = factory.newTransformer();
            } catch (TransformerConfigurationException e) {
                e.printStackTrace();
            }
            // The serializer's own declaration is omitted so that the UTF-8 declaration prepended
            // below is the only one in the output.
            transformer.setOutputProperty("omit-xml-declaration", "yes");
            transformer.setOutputProperty("indent", "yes");
            StringWriter writer = new StringWriter();
            StreamResult result = new StreamResult(writer);
            DOMSource source = new DOMSource(document);
            try {
                transformer.transform(source, result);
            } catch (TransformerException e) {
                e.printStackTrace();
            }
            // If transform failed, the writer is empty and xml holds only the declaration. That
            // declaration is still written out.
            xml = "<?xml version=\"1.0\" encoding=\"UTF-8\"?>" + writer.toString();

        } catch (IOException | ParserConfigurationException | SAXException e) {
            e.printStackTrace();
        }

        if(is != null){
            try {
                is.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        // xml stays null only when reading or parsing the template failed; in that case no output
        // file is created or changed.
        if(xml != null){
            try{
                File outputFile = new File(fileName);
                if(!FileManager.isFileExist(outputFile)){
                    outputFile.createNewFile();
                }
                // FileOutputStream truncates an existing file, so the output fully replaces any
                // earlier content. getBytes uses the platform default charset, which on Android is
                // UTF-8 and matches the declaration.
                FileOutputStream outputStream = new FileOutputStream(outputFile);
                outputStream.write(xml.getBytes());
                outputStream.close();
            }catch(IOException e){
                e.printStackTrace();
            }
        }
    }

    /**
     * Appends ".xml" to whatever name getFileNameFromUrl returns, inside METALFRAME_DOWNLOAD_DIR.
     * The config, the icon list, update checks and SaveDocumentToFile all depend on this mapping,
     * so changing it makes cached files unreachable.
     */
    public static String getXmlLocalPath(String xmlPath){
        String file = Utils.getFileNameFromUrl(xmlPath);
        return String.format("%s%s%s", GlobalConst.METALFRAME_DOWNLOAD_DIR, file, ".xml");
    }

    /**
     * Plain concatenation with no separator added, using the same directory as the XML cache.
     */
    public static String getImgLocalPath(String name){
        return String.format("%s%s", GlobalConst.METALFRAME_DOWNLOAD_DIR, name);
    }
}
