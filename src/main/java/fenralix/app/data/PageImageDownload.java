/*
 * Loads a page template XML and downloads the images it refers to, for either a photobook theme or
 * a calendar product. Each constructor stores where the template lives and calls initPageTemplate,
 * which keeps the first page node, the background image node and one IconFrame per other image.
 * The download methods and checkCalendarResource read that state and clear it when done, so the
 * page getters and a second download need initPageTemplate to run again. Each local target passes
 * isInsideDir before it is downloaded.
 */
package fenralix.app.data;

import android.content.Context;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.Serializable;
import java.util.ArrayList;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

import fenralix.app.utils.FileManager;
import fenralix.app.utils.GlobalConst;
import fenralix.app.utils.Utils;

/**
 * 編集用ページのテンプレート
 *
 */

public class PageImageDownload {

    /**
     * Common geometry of a page image, read from its x, y, width and height attributes; a missing
     * attribute or non-numeric value throws from the constructor.
     */
    public class  PageElement implements Serializable{
        public Node curNode;
        public float x, y, width, height;

        public PageElement(Node node) {
            curNode = node;
            x = Float.parseFloat(curNode.getAttributes().getNamedItem("x").getTextContent());
            y = Float.parseFloat(curNode.getAttributes().getNamedItem("y").getTextContent());
            width = Float.parseFloat(curNode.getAttributes().getNamedItem("width").getTextContent());
            height = Float.parseFloat(curNode.getAttributes().getNamedItem("height").getTextContent());
        }
    }

    /**
     * Any page image that is not the background; its filename names the file to fetch.
     */
    public class IconFrame extends PageElement {
        public String filename;
        public IconFrame(Node node) {
            super(node);
            filename = node.getAttributes().getNamedItem("filename").getTextContent();
        }
    }

    Document mDocumentXML;
    public Node mNodePage = null;
    Node mNodeBackground = null;
    public ArrayList<IconFrame> mListIconFrame = new ArrayList<IconFrame>();

    /**
     * Used only in the theme download URL; the calendar path ignores it.
     */
    public String mThemeName = "01";
    public String mXmlPath = "";
    public int mIsLocal = 1;
    public CalendarProductInfo mCalenderInfo= null;
    public Context mContext;

    /**
     * constructor : initialize page node and icon frame list
     */
    public PageImageDownload(Context context, String themeName, String path){
        mXmlPath = path;
        mThemeName = themeName;
        mContext = context;
        initPageTemplate();
    }

    /**
     * Here the file name is opened as a full path, because mCalenderInfo is set before
     * initPageTemplate runs.
     */
    public PageImageDownload(Context context, CalendarProductInfo calInfo, String filename){
        mXmlPath = filename;
        mCalenderInfo = calInfo;
        mContext = context;
        initPageTemplate();
    }

    /**
     * parse the template xml and collect the page, background and icon frame nodes
     */
    public void initPageTemplate() {
        try {

            // Reset first so a repeated call neither appends to nor keeps state from an earlier
            // parse.
            mListIconFrame.clear();
            mNodeBackground = null;
            mNodePage = null;

            DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
            DocumentBuilder db = dbf.newDocumentBuilder();
            // Theme templates are named relative to GlobalConst.CACHE_DIR_FULL; calendar templates
            // are opened from the path as given. try-with-resources closes the stream even when
            // parsing fails.
            if(mCalenderInfo == null) {
            	try (FileInputStream in = new FileInputStream(GlobalConst.CACHE_DIR_FULL + mXmlPath)) {
            		mDocumentXML = db.parse(in);
            	}
            }else{
            	try (FileInputStream in = new FileInputStream(mXmlPath)) {
            		mDocumentXML = db.parse(in);
            	}
            } 

            Element root = mDocumentXML.getDocumentElement();

            //move to book node
            NodeList list = root.getChildNodes();    
            Node dataNode = null, dataB = null, dataJ = null;
            // Only the first book element and the first page inside it are used; both loops break
            // once found.
            for (int i = 0; i< list.getLength(); i++) {
                dataNode = list.item(i);
                if (dataNode.getNodeType() == Node.ELEMENT_NODE && dataNode.getNodeName().equals("book")) {
                    dataB = dataNode;

                    //move to page
                    NodeList listPage = dataB.getChildNodes();
                    for (int j = 0; j< listPage.getLength(); j++) {
                        dataNode = listPage.item(j);
                        if (dataNode.getNodeType() == Node.ELEMENT_NODE && dataNode.getNodeName().equals("page")) {
                            dataJ = dataNode;
                            mNodePage = dataJ;
                            break;
                        }
                    }
                    break;
                }
            }

            // dataJ is null when no book with a page exists; the NullPointerException thrown then
            // is not among the caught types and leaves the method.
            NodeList childNodes = dataJ.getChildNodes();
            for (int k = 0; k< childNodes.getLength(); k++) {
                Node dataD0 = childNodes.item(k);
                if (dataD0.getNodeType() == Node.ELEMENT_NODE) {
                    if (dataD0.getNodeName().equals("image")) {
                        // With several background images the last one wins; every other image,
                        // whatever its src, becomes an icon frame, and non-image elements are
                        // skipped.
                        if(dataD0.getAttributes().getNamedItem("src").getTextContent().equals("res:background")) {
                            mNodeBackground = dataD0;
                        }else {
                            IconFrame iconFrame = new IconFrame(dataD0);
                            mListIconFrame.add(iconFrame);
                        }
                    }
                }
            }



        } catch (IOException e) {
            // Failures are only logged; the fields keep what was set before the failure, e.g. a
            // null page and background after a read error.
            e.printStackTrace();
        } catch (ParserConfigurationException e) {
            e.printStackTrace();
        } catch (SAXException e) {
            e.printStackTrace();
        }catch (ArrayIndexOutOfBoundsException e) {
            e.printStackTrace();
        }

    }

    /**
     * get width of page. the unit is pixel of page
     */
    public float getPageWidth() {
        // Reads the attribute on every call and requires mNodePage, which the download and check
        // methods set to null.
        Node attr = mNodePage.getAttributes().getNamedItem("width");
        return Float.parseFloat(attr.getTextContent());
    }
    /**
     * get height of page. the unit is pixel of page
     */
    public float getPageHeight() {
        Node attr = mNodePage.getAttributes().getNamedItem("height");
        return Float.parseFloat(attr.getTextContent());
    }

    /**
     * get background image name of page
     */
    public String getBackgroundImageName() {
        if(mNodeBackground != null ) {
            Node attr = mNodeBackground.getAttributes().getNamedItem("filename");
            return attr.getTextContent();
        }
        return null;
    }

    /**
     * download cover page resource not manual resource.
     */
    public void downloadResource() {
        // Any exception stops the remaining downloads and is swallowed, so the caller gets no
        // failure signal.
        try {
            // Backgrounds and icons are fetched from the same theme background folder and saved to
            // the same local folder; each file is requested whether or not a local copy exists.
            String serverUrl = Utils.getServer(mContext)+"/download/photobook0617/"+mThemeName+"/background/";
            String localPath = GlobalConst.THEME_DOWNLOAD_DIR+"/background/";

            String imgFileName = getBackgroundImageName();
            // The name comes from the XML, so a name such as "../x.png" that resolves outside
            // localPath is skipped.
            if (isInsideDir(localPath, localPath+imgFileName)) {
                Utils.downloadFile(serverUrl+imgFileName, localPath+imgFileName);
            }

            for(IconFrame iconFrame : mListIconFrame) {
                String fileName = iconFrame.filename;
                if (isInsideDir(localPath, localPath+fileName)) {
                    Utils.downloadFile(serverUrl+fileName, localPath+fileName);
                }
            }

            // Releases the parsed template after the downloads; this step is skipped when an
            // exception ends the try block.
            mNodePage = null;
            mDocumentXML = null;
            mListIconFrame.clear();
            mNodeBackground = null;
        }catch(Exception e) {

        }
    }

    /**
     * download calendar resource not manual resource.
     */
    public void downloadCalendarResource() {
        // Both local directories are created first if missing; with a null mCalenderInfo the first
        // call throws and nothing is done.
        try {
        	File dir = new File(mCalenderInfo.getLocalIconDirectory());
			if(!dir.isDirectory()){
				dir.mkdirs();
			}
			dir = new File(mCalenderInfo.getLocalBgDirectory());
			if(!dir.isDirectory()){
				dir.mkdirs();
			}
			
		    // Directory strings are joined to file names without adding a separator.
		    String serverUrl = mCalenderInfo.background_url;
            String localPath = mCalenderInfo.getLocalBgDirectory();

            String imgFileName = getBackgroundImageName();
            if (isInsideDir(localPath, localPath+imgFileName)) {
                Utils.downloadFile(serverUrl+imgFileName, localPath+imgFileName);
            }

            // Icons use their own URL and directory, unlike the theme download where they share
            // the background folder.
            for(IconFrame iconFrame : mListIconFrame) {
                String fileName = iconFrame.filename;
                String iconDir = mCalenderInfo.getLocalIconDirectory();
                if (isInsideDir(iconDir, iconDir+fileName)) {
                    Utils.downloadFile(mCalenderInfo.icon_url+fileName, iconDir+fileName);
                }
            }

            mNodePage = null;
            mDocumentXML = null;
            mListIconFrame.clear();
            mNodeBackground = null;
        }catch(Exception e) {

        }
    }
    
    /**
     * Same canonical-path containment test as in MugCupInfo: base "/d/bg" accepts "/d/bg/a.png"
     * but not "/d/bg2/a.png", "/d/bg" itself or a path that cannot be resolved.
     */
    private static boolean isInsideDir(String baseDir, String path) {
        try {
            String base = new File(baseDir).getCanonicalPath();
            String target = new File(path).getCanonicalPath();
            String prefix = base.endsWith(File.separator) ? base : base + File.separator;
            return target.startsWith(prefix);
        } catch (IOException e) {
            return false;
        }
    }

    /**
     * True only if the background file and every icon file exist in the calendar directories; any
     * exception gives false. It also clears the parsed state, so a later downloadCalendarResource
     * on this instance needs initPageTemplate first, or it finds no background name and no icons.
     */
    public boolean checkCalendarResource()
    {
    	try{
    		boolean result = false;
    		result = FileManager.isFileExist(new File(mCalenderInfo.getLocalBgDirectory()+getBackgroundImageName()));
    		
    		if(result) {
    			
	            for(IconFrame iconFrame : mListIconFrame) {
	                String fileName = iconFrame.filename;
	                if (!FileManager.isFileExist(new File(mCalenderInfo.getLocalIconDirectory()+fileName))) {
	                    result = false;
	                }
	            }    			
    		}
    		
    		mNodePage = null;
            mDocumentXML = null;
            mListIconFrame.clear();
            mNodeBackground = null;            
    		
    		return result;
    		
    	}catch(Exception e){
    		return false;
    	}
    }
}
