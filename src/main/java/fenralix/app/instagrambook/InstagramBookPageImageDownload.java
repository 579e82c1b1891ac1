/*
 * Reads a theme's XML page template from a local file and keeps the first page element found under
 * the first book element. It sorts that page's image children into one background node, marked by
 * the src value res:background, and a list of icon frames that each carry a position, a size and a
 * filename. The constructor parses right away, so the getters and downloadResource rely on that
 * parse having found a page. downloadResource builds server URLs from the theme name, fetches the
 * background into a background folder and each icon into a shared icon folder, and then drops all
 * parsed state.
 */
package fenralix.app.instagrambook;

import android.content.Context;
import android.os.AsyncTask;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Iterator;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

import fenralix.app.utils.GlobalConst;
import fenralix.app.utils.GlobalFunction;
import fenralix.app.utils.Utils;

public class InstagramBookPageImageDownload {

	/**
	 * Parsed template; downloadResource sets it back to null.
	 */
	Document mDocumentXML;
	
	public Node		mNodePage = null;
	/**
	 * Image node whose src is res:background, or null when the page has none or after
	 * downloadResource.
	 */
	Node			mNodeBackground = null;
	public ArrayList<IconFrame>	mListIconFrame = new ArrayList<InstagramBookPageImageDownload.IconFrame>();

	public String		mThemeName		= "01";
	public String 		mXmlPath 		= "";
	public int			mIsLocal 		= 1;

	public Context		mContext;

	public InstagramBookPageImageDownload(Context context, String themeName, String xmlPath) {
		mXmlPath = xmlPath;
		mThemeName = themeName;
		mContext = context;

		initPageTemplate();
	}


	/**
	 * State is reset first, so a repeated call does not keep frames from an earlier parse. Parse
	 * and I/O errors are caught and printed, which leaves whatever state had been reached by then.
	 */
	public void initPageTemplate() {
		try {
			mListIconFrame.clear();

			mNodePage = null;
			mNodeBackground = null;
			
			DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
			DocumentBuilder db = dbf.newDocumentBuilder();
			FileInputStream xmlStream = new FileInputStream(mXmlPath);
			try {
				mDocumentXML = db.parse(xmlStream);
			} finally {
				// The stream is closed in finally, so it is released even when parse throws.
				xmlStream.close();
			}
			
			
			NodeList nlHeader = mDocumentXML.getDocumentElement().getChildNodes();
			

			//////////////////////  fetch layout ////////////////////////////////
			for(int i = 0 ; i < nlHeader.getLength() ; i++) {
				Node node = nlHeader.item(i);
				// Child lists also hold text and whitespace nodes, so only element nodes are
				// checked.
				if(node.getNodeType() != Node.ELEMENT_NODE) continue;
					
				if(node.getNodeName().equals("book")) {
					NodeList nlSubNode = node.getChildNodes();
					for(int j = 0 ; j < nlSubNode.getLength() ; j++) {
						Node nodeInfo = nlSubNode.item(j);
						if(nodeInfo.getNodeType() != Node.ELEMENT_NODE) continue;
						if(nodeInfo.getNodeName().equals("page")) {
							mNodePage = nodeInfo;
							// Only the first page under the book is used, and the outer break
							// stops at the first book.
							break;
						}
					}
					
					break;
				}

			}
		//////////////////////  fetch page ////////////////////////////////
			if(mNodePage == null) return;
			// A page was found at this point; without one the method returned early, leaving
			// mNodePage null and the frame list empty.
			NodeList nlImages = mNodePage.getChildNodes();
			for(int i = 0 ; i < nlImages.getLength() ; i++) {
				Node node = nlImages.item(i);
				if(node.getNodeType() != Node.ELEMENT_NODE) continue;
				
				if(node.getNodeName().equals("image") ) {
					String strContent = node.getAttributes().getNamedItem("src").getTextContent();
					// An image with src res:background becomes the background. Any other src
					// becomes an IconFrame, which needs x, y, width, height and filename
					// attributes.
					if(strContent.equals("res:background")) {
						mNodeBackground = node;
					} else {
						IconFrame iconFrame = new IconFrame(node);
						mListIconFrame.add(iconFrame);
					}
					
				}
				
			}
		} catch (FileNotFoundException e) {
			
			e.printStackTrace();
		} catch (IOException e) {
			
			e.printStackTrace();
		} catch (ParserConfigurationException e) {
			
			e.printStackTrace();
		} catch (SAXException e) {
			
			e.printStackTrace();
		} catch(ArrayIndexOutOfBoundsException arrayE){
			arrayE.printStackTrace();
		}


	}

	
	/**
	 * Needs a page from the parse. Without one mNodePage is null and this throws; non-numeric text
	 * throws NumberFormatException.
	 */
	public float getPageWidth() {
		return Float.parseFloat(mNodePage.getAttributes().getNamedItem("width").getTextContent());
	}
	
	public float getPageHeight() {
		return Float.parseFloat(mNodePage.getAttributes().getNamedItem("height").getTextContent());
	}
	
	
	/**
	 * Returns the background's filename attribute, not its src.
	 */
	public String getBackgroundImageName() {
		if(mNodeBackground != null)
			return mNodeBackground.getAttributes().getNamedItem("filename").getTextContent();
		else
			return null;
	}
	

	public void downloadResource(Context context) {
		try {
		// background download
		String strSrc = Utils.getServer(context) + "/download/snsbook/instagram/" + mThemeName + "/background/";
		String strDestDir = GlobalConst.INSTAGRAM_DOWNLOAD_DIR + "background/";
		GlobalFunction.MakeDirectory(strDestDir);
		
		String strFilenameBackground = getBackgroundImageName();
		// Names from the XML are used only if they resolve inside the destination folder, so a
		// name such as ../x.png is skipped.
		if(strFilenameBackground != null && isInsideDir(strDestDir, strFilenameBackground)) {
			Utils.downloadFile(strSrc + strFilenameBackground, strDestDir + strFilenameBackground);
			
			TaskDownload task1 = new TaskDownload();
			task1.serverPath = strSrc + strFilenameBackground;
			task1.localPath = strDestDir + strFilenameBackground;
			task1.execute();
		}

		
		//icon download
		String strSrc2 = Utils.getServer(context) + "/download/snsbook/instagram/icon/";
		String strDestDir2 = GlobalConst.INSTAGRAM_DOWNLOAD_DIR + "icon/";
		GlobalFunction.MakeDirectory(strDestDir2);
		
		Iterator<IconFrame> it = mListIconFrame.iterator();
		while(it.hasNext()) {
			IconFrame iconFrame = it.next();
			String strFileIconName = iconFrame.filename;
			// The icon names get the same folder check as the background.
			if(!isInsideDir(strDestDir2, strFileIconName)) continue;
			TaskDownload task = new TaskDownload();
			task.serverPath = strSrc2 + strFileIconName;
			task.localPath = strDestDir2 + strFileIconName;
			task.execute();
			
			Utils.downloadFile(strSrc2 + strFileIconName, strDestDir2 + strFileIconName);
		}
		
		// After this, the getters no longer have a page to read until initPageTemplate runs again.
		mNodePage = null;
		mDocumentXML = null;
		mListIconFrame.clear();
		mNodeBackground = null;
		} catch (Exception e) {
		
	}
	}
	
	/**
	 * Both paths are made canonical before they are compared, and dir must end with a separator
	 * because name is appended to it directly. Example: dir /d/icon/ with a.png gives
	 * /d/icon/a.png, which starts with /d/icon/ and passes; ../x.png gives /d/x.png and fails.
	 */
	private static boolean isInsideDir(String dir, String name) {
		try {
			String base = new File(dir).getCanonicalPath();
			String target = new File(dir + name).getCanonicalPath();
			return target.startsWith(base + File.separator);
		} catch (IOException e) {
			return false;
		}
	}
	
	/**
	 * Downloads one file off the main thread; serverPath and localPath must be set before execute.
	 */
	private class TaskDownload extends AsyncTask<Void, Void, Void> {
		public String serverPath;
		public String localPath;
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected Void doInBackground(Void... params) {
			Utils.downloadFile(serverPath, localPath);
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
		}
		
	}
	
	
	public class PageElement implements Serializable{

		public float x;
		public float y;
		public float width;
		public float height;
		public Node	 curNode;
		

		/**
		 * Reads the four numeric attributes as floats; a missing or non-numeric one makes the
		 * constructor throw.
		 */
		public PageElement(Node child) {
			curNode = child;
			x = Float.parseFloat(curNode.getAttributes().getNamedItem("x").getTextContent());
			y = Float.parseFloat(curNode.getAttributes().getNamedItem("y").getTextContent());
			width = Float.parseFloat(curNode.getAttributes().getNamedItem("width").getTextContent());
			height = Float.parseFloat(curNode.getAttributes().getNamedItem("height").getTextContent());
		}
		
	}
	
	public class IconFrame extends PageElement {
		public String		filename;
		

		public IconFrame(Node child) {
			super(child);
			// The filename is appended under the icon folder and to the icon URL by
			// downloadResource.
			filename = curNode.getAttributes().getNamedItem("filename").getTextContent();
		}
	}

}
