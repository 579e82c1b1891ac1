/*
 * Fetches the wallet-photo catalog XML from the server, parses it into product and icon lists, and
 * keeps the last accepted product list, its version and the price table in preferences.
 * isUpdateAvailable calls getVersionInfo, then getProductList, then getUpdatedList, and compares
 * the result with the version saved by saveUpdatedVersion and the list saved by saveUpdatedList.
 * Each downloaded file is cached at the path that getXmlLocalPath builds, so the fetch and parse
 * steps share files on disk. SaveDocumentToFile reads a cached template and adds an image and a
 * thumbnail to each imageFrame under book/page, in the order of the chosen images. It then writes
 * the result to a file.
 */
package fenralix.app.photoprint.wallet;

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
import fenralix.app.data.PrintPriceInfo;
import fenralix.app.data.PrintProductXmlInfo;
import fenralix.app.photoprint.id.ImageFile;
import fenralix.app.utils.FileManager;
import fenralix.app.utils.GlobalConst;
import fenralix.app.utils.Utils;

/**
 * 지갑 사진 XML 파싱을 위한 함수
 *
 */
public class PrintWalletServerXML {

    public Node mNodeImage = null;

    //최신버전인지 업데이트 버전인지 판단
    public static boolean isUpdateAvailable(Context ctx)
    {
        // Both lists are filled from fresh copies, so the comparison below never changes the
        // cached preference data.
        ArrayList<PrintProductXmlInfo> newList = new ArrayList<PrintProductXmlInfo>();
        ArrayList<PrintProductXmlInfo> oldList = new ArrayList<PrintProductXmlInfo>();

        // This must run before getProductList, because it always downloads wallet.xml again.
        // getProductList then finds the file present and parses this same fresh copy.
        String newVer = getVersionInfo(ctx);  //업데이트 버전
        newList.addAll(getProductList(ctx));
        oldList.addAll(getUpdatedList(ctx));
        //현재 버전
        String oldVer = Utils.readPref(ctx, "printWallet_updated_product_info_version");

        //업데이트 내역이 없다면 새로운 리스트를 가져온다.
        if (oldVer == "")
            return true;
        // Versions are compared as floats, so "1.0" and "1" count as equal, and Float.parseFloat
        // ignores whitespace around the element text. If either string can't be parsed, an update
        // is reported.
        float old;
        float nw;
        try {
            nw = Float.parseFloat(newVer);
            old = Float.parseFloat(oldVer);
        } catch (Exception e) {
            return true;
        }
        // Example: a server "1.2" against a saved "1.1" differs here and returns true at once.
        if (nw != old)
            return true;
        // An empty cached list, for instance before saveUpdatedList has ever run or after its data
        // failed to parse, always forces an update.
        if (oldList.size() <= 0)
            return true;
        if (oldList.size() != newList.size())
            return true;

        // Each server product must have a cached entry with the same id and an equal version
        // string, and its template XML must already be on disk.
        for (PrintProductXmlInfo item : newList) {
            boolean found = false;

            for (PrintProductXmlInfo itemO : oldList) {

                // The inner loop doesn't stop at the first match, so when ids repeat in the cached
                // list, every entry with that id must also match the version.
                if (item.getId().equals(itemO.getId())) {
                    if (!item.getVersion().equals(itemO.getVersion())) {
                        return true;
                    }
                    found = true;
                }
            }

            // A server product whose id is missing from the cached list means the catalog changed,
            // even when both lists have the same size.
            if (!found)
                return true;

            //해당 xml 파일이 없으면 새 리스트를 가져옴
            if (!Utils.isFileExist(getXmlLocalPath(item.getXml())))
                return true;
        }
        // Reached only when versions match, sizes match, each server id is found with the same
        // version and each template file exists.
        return false;
    }

    //업데이트 버전 저장
    public static void saveUpdatedVersion(Context ctx, String version)
    {
        // Any failure while saving is ignored, so the saved version may stay stale without notice.
        try {
            Utils.savePref(ctx, "printWallet_updated_product_info_version", version);
        }catch(Exception e){

        }
    }

    //지갑 사진 업데이트용 xml 버전 정보 가져오기
    public static String getVersionInfo(Context ctx)
    {
        // This is the same catalog URL that getProductList uses, so both methods share one local
        // file.
        String path = Utils.getServer(ctx) + "/download/wallet/wallet.xml";
        ArrayList<PrintProductXmlInfo> itemList = new ArrayList<PrintProductXmlInfo>();

        String saveLocalPath = getXmlLocalPath(path);

        // The download happens on every call, so each version check overwrites the cached catalog.
        Utils.downloadFile(path, saveLocalPath);

        try {
            FileInputStream fis = new FileInputStream(saveLocalPath);
            DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
            DocumentBuilder builder = factory.newDocumentBuilder();
            Document doc;
            try {
                // The finally block closes the stream whether or not parsing succeeds.
                doc = builder.parse(fis);
            } finally {
                fis.close();
            }
            Element root = doc.getDocumentElement();

            // Only direct children of the root element are scanned; an update_version element
            // nested deeper is not found.
            NodeList nodes = root.getChildNodes();

            Node node = null;
            for (int i = 0; i < nodes.getLength(); i++) {
                node = nodes.item(i);
                if (node.getNodeName().equals("update_version")) {

                    PrintProductXmlInfo info = new PrintProductXmlInfo();

                    // The first matching child's text is returned raw, without trimming.
                    return node.getTextContent();


                }

            }
        } catch (IOException e) {
            e.printStackTrace();
        } catch (ParserConfigurationException e) {
            e.printStackTrace();
        } catch (SAXException e) {
            e.printStackTrace();
        }

        // "0" is returned when the element is absent or reading or parsing fails, so
        // isUpdateAvailable compares 0 against the saved version.
        return "0";
    }

    //서버의 가격정보 json 내용 로컬에 저장하기
    public static void savePriceInfo(Context ctx, JSONArray json)
    {
        // The whole array is stored as one JSON string under a single key; getPriceInfoBySize
        // parses it again on every lookup.
        Utils.savePref(ctx, "printWalletPhotoPrice", json.toString());
    }

    /**
     * Returns a PrintPriceInfo built from the first stored entry whose "size" equals the given
     * size. It returns null when nothing matches, when no price data is stored or when any
     * exception occurs.
     */
    public static PrintPriceInfo getPriceInfoBySize(Context ctx, String size)
    {
        PrintPriceInfo info = null;
        try
        {
            JSONArray price = new JSONArray(Utils.readPref(ctx, "printWalletPhotoPrice"));

            for(int i = 0; i < price.length(); i++)
            {
                // An entry without a "size" key throws here, and the catch ends the search, so
                // later entries are not checked and null is returned.
                if(size.equals(price.getJSONObject(i).getString("size")))
                {
                    return new PrintPriceInfo(price.getJSONObject(i));
                }
            }
        }catch(Exception e)
        {

        }

        return info;
    }

    //지갑 사진 업데이트 리스트 저장
    public static void saveUpdatedList(Context ctx, ArrayList<PrintProductXmlInfo> list)
    {
        // Each product's nine fields are written under the keys that getUpdatedList's JSON
        // constructor reads back. The preference is written only after the whole loop succeeds, so
        // a failure leaves the previous list in place.
        try {
            JSONArray jsonList = new JSONArray();
            for(PrintProductXmlInfo item : list)
            {
                JSONObject data = new JSONObject();
                data.put("id", item.getId());
                data.put("name", item.getName());
                data.put("path", item.getPath());
                data.put("size", item.getSize());
                data.put("version", item.getVersion());
                data.put("hot", item.getHot());
                data.put("desc", item.getDesc());
                data.put("img", item.getImg());
                data.put("xml", item.getXml());

                jsonList.put(data);
            }

            Utils.savePref(ctx, "printWallet_updated_product_info", jsonList.toString());
        }
        catch(Exception e)
        {

        }
    }

    //업데이트된 지갑 사진 리스트 가져오기
    public static ArrayList<PrintProductXmlInfo> getUpdatedList(Context ctx)
    {
        // An empty list is returned when nothing is stored, when the stored string is empty or
        // when it can't be parsed.
        ArrayList<PrintProductXmlInfo> list = new ArrayList<PrintProductXmlInfo>();

        String data = Utils.readPref(ctx, "printWallet_updated_product_info");

        if(data != null && !data.equals(""))
        {
            try
            {
                // An exception partway through stops parsing, and the items already added are
                // returned as a partial list.
                JSONArray jsonList = new JSONArray(data);
                for(int i=0;i<jsonList.length(); i++)
                {
                    PrintProductXmlInfo item = new PrintProductXmlInfo(jsonList.getJSONObject(i), 1);

                    list.add(item);
                }
            }catch(Exception e)
            {

            }
        }

        return list;
    }

    //지갑 사진 상품 리스트
    public static ArrayList<PrintProductXmlInfo> getProductList(Context ctx)
    {
        // The file is downloaded only when absent, so a cached copy is reused until getVersionInfo
        // downloads it again.
        String path = Utils.getServer(ctx) + "/download/wallet/wallet.xml";
        ArrayList<PrintProductXmlInfo> itemList = new ArrayList<PrintProductXmlInfo>();

        String saveLocalPath = getXmlLocalPath(path);

        if(!new File(saveLocalPath).exists())
            Utils.downloadFile(path, saveLocalPath);

        try {
            // If the download failed and no file exists, the FileNotFoundException is caught below
            // and an empty list is returned.
            FileInputStream fis = new FileInputStream(saveLocalPath);
            DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
            DocumentBuilder builder = factory.newDocumentBuilder();
            Document doc;
            try {
                doc = builder.parse(fis);
            } finally {
                fis.close();
            }
            Element root = doc.getDocumentElement();

            NodeList nodes = root.getChildNodes();

            Node node = null;
            for (int i = 0; i < nodes.getLength(); i++) {
                node = nodes.item(i);
                // Each theme element under the root becomes one product. Fields whose child
                // element is missing stay at the defaults of PrintProductXmlInfo.
                if (node.getNodeType() == Node.ELEMENT_NODE
                        && node.getNodeName().equals("theme")) {

                    PrintProductXmlInfo info = new PrintProductXmlInfo();

                    NodeList item = node.getChildNodes();

                    for(int j=0; j<item.getLength(); j++)
                    {
                        Node itemData = item.item(j);
                        if (itemData.getNodeType() == Node.ELEMENT_NODE
                                && itemData.getNodeName().equals("id"))
                        {
                            info.setId(itemData.getTextContent());
                        }
                        else if(itemData.getNodeType() == Node.ELEMENT_NODE
                                && itemData.getNodeName().equals("name"))
                        {
                            info.setName(itemData.getTextContent());
                        }
                        else if(itemData.getNodeType() == Node.ELEMENT_NODE
                                && itemData.getNodeName().equals("path"))
                        {
                            info.setPath(itemData.getTextContent());
                        }
                        else if(itemData.getNodeType() == Node.ELEMENT_NODE
                                && itemData.getNodeName().equals("size"))
                        {
                            // A size that is not numeric throws NumberFormatException, which none
                            // of the catches below handle, so it reaches the caller, including
                            // isUpdateAvailable.
                            info.setSize(Double.parseDouble(itemData.getTextContent()));
                        }
                        else if(itemData.getNodeType() == Node.ELEMENT_NODE
                                && itemData.getNodeName().equals("version"))
                        {
                            info.setVersion(itemData.getTextContent());
                        }
                        else if(itemData.getNodeType() == Node.ELEMENT_NODE
                                && itemData.getNodeName().equals("hot"))
                        {
                            // A hot value that is not an integer propagates in the same way.
                            info.setHot(Integer.parseInt(itemData.getTextContent()));
                        }
                        else if(itemData.getNodeType() == Node.ELEMENT_NODE
                                && itemData.getNodeName().equals("desc"))
                        {
                            info.setDesc(itemData.getTextContent());
                        }
                        else if(itemData.getNodeType() == Node.ELEMENT_NODE
                                && itemData.getNodeName().equals("img"))
                        {
                            info.setImg(itemData.getTextContent());
                        }
                        else if(itemData.getNodeType() == Node.ELEMENT_NODE
                                && itemData.getNodeName().equals("xml"))
                        {
                            info.setXml(itemData.getTextContent());
                        }

                    }

                    // Products keep document order, and no check on the id is made before adding.
                    itemList.add(info);

                }

            }
        } catch (IOException e) {
            e.printStackTrace();
        } catch (ParserConfigurationException e) {
            e.printStackTrace();
        } catch (SAXException e) {
            e.printStackTrace();
        }

        return itemList;
    }

    //아이콘 리스트
    public static ArrayList<IconXmlInfo> getIconList(Context ctx)
    {
        // The icon catalog has its own URL, so it is cached in a separate local file.
        String path = Utils.getServer(ctx) + "/download/wallet/icon/icon.xml";
        ArrayList<IconXmlInfo> itemList = new ArrayList<IconXmlInfo>();

        String saveLocalPath = getXmlLocalPath(path);

        if(!new File(saveLocalPath).exists())
            Utils.downloadFile(path, saveLocalPath);

        try {
            FileInputStream fis = new FileInputStream(saveLocalPath);
            DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
            DocumentBuilder builder = factory.newDocumentBuilder();
            Document doc;
            try {
                doc = builder.parse(fis);
            } finally {
                fis.close();
            }
            Element root = doc.getDocumentElement();

            NodeList nodes = root.getChildNodes();

            Node node = null;
            for (int i = 0; i < nodes.getLength(); i++) {
                node = nodes.item(i);
                // Only item children of icon elements whose type attribute equals "icon" become
                // entries; other item types are skipped.
                if (node.getNodeType() == Node.ELEMENT_NODE
                        && node.getNodeName().equals("icon")) {

                    NodeList item = node.getChildNodes();

                    for(int j=0; j<item.getLength(); j++)
                    {
                        Node itemData = item.item(j);
                        if (itemData.getNodeType() == Node.ELEMENT_NODE
                                && itemData.getNodeName().equals("item"))
                        {
                            // An item without a type attribute gives a null here, and the
                            // resulting NullPointerException is not caught by this method. The
                            // same holds for a missing lastupdate attribute.
                            Node type = itemData.getAttributes().getNamedItem("type");
                            if(type.getTextContent().equals("icon"))
                            {
                                IconXmlInfo iconInfo = new IconXmlInfo();

                                iconInfo.setUpdate(itemData.getAttributes().getNamedItem("lastupdate").getTextContent());
                                iconInfo.setFileName(itemData.getTextContent());

                                itemList.add(iconInfo);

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

        // The list is empty when the file can't be read or parsed.
        return itemList;
    }

    /**
     * 저장된 XML 파일위 폰에서 사용 가능한 xml로 다시 저장
     */
    public static void SaveDocumentToFile(String fileName, String path, String xml, ArrayList<ImageFile> selectedImages) {
        // fileName is the output file and path is the prefix for every src and thumbnail URL. xml
        // is mapped through getXmlLocalPath to the cached template. selectedImages is used in
        // order, one image per imageFrame.
        DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();

        DocumentBuilder db = null;
        Document doc = null;
        String xmlRet = null;
        FileInputStream fis = null;

        try {
            // The template must already be cached; a missing file is caught below as an
            // IOException and nothing is written.
            fis = new FileInputStream(getXmlLocalPath(xml));

            db = dbf.newDocumentBuilder();
            doc = db.parse(fis);

            Node mainNode = doc.getDocumentElement();

            NodeList nodes = mainNode.getChildNodes();

            // One counter runs across all books and pages, so images are numbered in document
            // order throughout the whole template.
            int count = 0;
            // Nesting walked here: root, then book, then page, then imageFrame; frames at any
            // other depth get no image.
            for (int i = 0; i < nodes.getLength(); i++) {
                mainNode = nodes.item(i);

                if (mainNode.getNodeType() == Node.ELEMENT_NODE
                        && mainNode.getNodeName().equals("book")) {
                    Node pageNode = mainNode;
                    NodeList pageNodes = pageNode.getChildNodes();
                    for (int j = 0; j < pageNodes.getLength(); j++) {
                        pageNode = pageNodes.item(j);

                        if (pageNode.getNodeType() == Node.ELEMENT_NODE
                                && pageNode.getNodeName().equals("page")) {

                            NodeList pageItemNodes = pageNode.getChildNodes();
                            for (int k = 0; k < pageItemNodes.getLength(); k++) {
                                Node fileFrameNode = pageItemNodes.item(k);

                                if (fileFrameNode.getNodeType() == Node.ELEMENT_NODE && fileFrameNode.getNodeName().equals("imageFrame")) {

                                    // The frame's width, height, x and y attributes are required;
                                    // a missing one throws a NullPointerException that is not
                                    // caught here.
                                    float imageFrameWidth = Float.parseFloat(fileFrameNode.getAttributes().getNamedItem("width").getTextContent());
                                    float imageFrameHeight = Float.parseFloat(fileFrameNode.getAttributes().getNamedItem("height").getTextContent());

                                    float imageFrameInitX = Float.parseFloat(fileFrameNode.getAttributes().getNamedItem("x").getTextContent());
                                    float imageFrameInitY = Float.parseFloat(fileFrameNode.getAttributes().getNamedItem("y").getTextContent());

                                    // When there are more frames than images, this throws
                                    // IndexOutOfBoundsException, which is not caught here.
                                    ImageFile file = selectedImages.get(count);

                                    Element element = doc.createElement("image");
                                    // The format includes the dot, so count 3 with an extension of
                                    // "jpg" gives "pp_0003.jpg".
                                    element.setAttribute("filename", "pp_" + String.format("%04d.", count) + file.getFileExtension());
                                    // The path is joined directly with the name, so it needs its
                                    // trailing separator.
                                    element.setAttribute("src", path + "pp_" + String.format("%04d.", count) + file.getFileExtension());
                                    element.setAttribute("src-width", Integer.toString(file.getWidth()));
                                    element.setAttribute("src-height", Integer.toString(file.getHeight()));

                                    // Scale from crop units to frame units. Example: a frame width
                                    // of 300 with crop left 100 and right 700 gives 300/600 = 0.5.
                                    // An empty crop divides by zero and yields Infinity, not an
                                    // exception.
                                    float mult_X = imageFrameWidth / (file.mCropRight - file.mCropLeft);
                                    float mult_Y = imageFrameHeight / (file.mCropBottom - file.mCropTop);

                                    // Shifts the image so that the crop's top-left corner lands on
                                    // the frame origin. Example: frame x 50, crop left 100, scale
                                    // 0.5 gives 50 - 50 = 0.
                                    float rotatedCropLeft = imageFrameInitX - file.mCropLeft * mult_X;
                                    float rotatedCropTop = imageFrameInitY - file.mCropTop * mult_Y;
                                    // The full rotated image is scaled by the same factors.
                                    // Example: a rotated width of 1000 at scale 0.5 gives 500, so
                                    // the parts outside the crop fall outside the frame.
                                    float rotatedWidth = file.getRWidth() * mult_X;
                                    float rotatedHeight = file.getRHeight() * mult_Y;

                                    element.setAttribute("x", Float.toString(rotatedCropLeft));
                                    element.setAttribute("y", Float.toString(rotatedCropTop));
                                    element.setAttribute("width", Float.toString(rotatedWidth));
                                    element.setAttribute("height", Float.toString(rotatedHeight));
                                    element.setAttribute("angle", "0.0");

                                    // Only 0, 90, 180 and 270 map to rotations; any other value is
                                    // written as "none".
                                    if (file.getRotation() == 0) {
                                        element.setAttribute("rotate-flip", "none");
                                    } else if (file.getRotation() == 90) {
                                        element.setAttribute("rotate-flip", "rotate90");
                                    } else if (file.getRotation() == 180) {
                                        element.setAttribute("rotate-flip", "rotate180");
                                    } else if (file.getRotation() == 270) {
                                        element.setAttribute("rotate-flip", "rotate270");
                                    } else {
                                        element.setAttribute("rotate-flip", "none");
                                    }

                                    element.setAttribute("align", "stretch");
                                    element.setAttribute("filter", "color:none");

                                    // The image element becomes a child of the frame, after any
                                    // children it already has.
                                    fileFrameNode.appendChild(element);

                                    //썸네일 추가 (썸네일 번호는 1부터 시작)
                                    count++;
                                    // count was increased just above, so thumbnails start at 1
                                    // while image names start at 0. The first frame gets pp_0000
                                    // and path + "thumbnail/01_preview.jpg".
                                    Node thumb = doc.createElement("thumbnail");
                                    // The URL is stored as CDATA, so characters in the path are
                                    // kept without XML escaping.
                                    thumb.appendChild(doc.createCDATASection(String.format("%s%s%02d_preview.%s", path, "thumbnail/", count, "jpg")));
                                    fileFrameNode.appendChild(thumb);
                                }
                            }
                        }
                    }
                }
            }

            // If creating the transformer fails, the exception is only printed, and transformer
            // stays null for the calls below.
            Transformer transformer = null;
            try {
                TransformerFactory transformerfactory = TransformerFactory.newInstance();
                transformer = transformerfactory.newTransformer();
            } catch (TransformerConfigurationException e) {
                e.printStackTrace();
            }

            // The transformer's own declaration is left out, and a fixed UTF-8 declaration is put
            // in front below.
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

            xmlRet = "<?xml version=\"1.0\" encoding=\"UTF-8\"?>";
            xmlRet = xmlRet + sw.toString();
        } catch (IOException e) {
            e.printStackTrace();
        } catch (ParserConfigurationException e) {
            e.printStackTrace();
        } catch (SAXException e) {
            e.printStackTrace();
        }

        // The input stream is closed here whether parsing succeeded or a caught exception
        // occurred.
        try {
            if (fis != null)
                fis.close();
        } catch (IOException e) {
            e.printStackTrace();
        }

        // A null result means parsing failed, so the output file is left untouched.
        if (xmlRet == null)
            return;

        try {
            File file = new File(fileName);

            if (!FileManager.isFileExist(file)) {
                file.createNewFile();
            }

            // Opening the stream truncates an existing file, so earlier content is replaced
            // completely.
            FileOutputStream fos = new FileOutputStream(file);
            try {
                // getBytes uses the platform default charset, which on Android is UTF-8 and
                // matches the declared encoding.
                fos.write(xmlRet.getBytes());
            } finally {
                fos.close();
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Builds the cache path from the wallet-photo directory constant, the file name that Utils
     * extracts from the URL, and an added ".xml" suffix.
     */
    public static String getXmlLocalPath(String url)
    {
        String fileName = Utils.getFileNameFromUrl(url);

        return String.format("%s%s%s", GlobalConst.PRINTPHOTO_WALLETPHOTO_DIR, fileName, ".xml");
    }

    /**
     * Unlike getXmlLocalPath, the argument is appended as is: "a.png" becomes the wallet-photo
     * directory followed by "a.png".
     */
    public static String getImgLocalPath(String url)
    {
        return String.format("%s%s", GlobalConst.PRINTPHOTO_WALLETPHOTO_DIR, url);
    }
}
