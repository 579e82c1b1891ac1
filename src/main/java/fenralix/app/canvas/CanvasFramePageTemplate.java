/*
 * Reads a canvas page layout from an XML file, keeps the DOM in memory and exposes the first page
 * element's frames, icons, margin and background so callers can size the page and place photos.
 * initPageTemplate must run before anything else, because every other method and all inner classes
 * work on the mDocumentXML and mNodePage it sets. setValueToDocument then rewrites that page in
 * place: each filled ImageFrame gets a generated image child from its photo, and the page's
 * imageFrame and icon nodes are re-appended in a fixed order. The inner classes read their numbers
 * from the DOM node they wrap and keep it as curNode, so later edits land in the shared document.
 */
package fenralix.app.canvas;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.util.Log;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.Serializable;
import java.util.ArrayList;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

import fenralix.app.data.PhotoFrameFile;
import fenralix.app.newphotoframe.PhotoFramePage;
import fenralix.app.photobook.PhotoBookContents;
import fenralix.app.utils.GlobalConst;

public class CanvasFramePageTemplate extends PhotoFramePage{
	/**
	 * One wrapper per imageFrame child of the page, in document order; setValueToDocument pairs
	 * entry i with entry i of mPhotoList.
	 */
	public ArrayList<ImageFrame> mListImageFrame = new ArrayList<ImageFrame>();
	/**
	 * One wrapper per image child whose type attribute is icon; each keeps its original node so
	 * setValueToDocument can move it.
	 */
	public ArrayList<IconFrame> mListIconFrame = new ArrayList<IconFrame>();
	public boolean isInitSuccess = false;	// 초기화 성공 여부
	public Integer mSelImageCell = -1; 

	/**
	 * First page element under the first book element; getPageWidth and getPageHeight return 0
	 * while it is null.
	 */
	public Node mNodePage = null;
	/**
	 * Image child whose type is background; if several exist, the last one in document order wins.
	 */
	public Node mNodeBackground = null;
	
	/**
	 * Parsed layout document; every element and attribute the inner classes create comes from it,
	 * so all nodes belong to one document.
	 */
	Document mDocumentXML;
	public Margin mMargin;
	public int m_nPageOrder = 0;
	public int mProductType;
	
	

	public CanvasFramePageTemplate() {
		
	}
	/**
	 * Stores the page type and layout file name, then parses the file at once, so the object is
	 * ready right after construction only when parsing succeeded.
	 */
	public CanvasFramePageTemplate(Context _context, int p_nPageType, String _layoutXml){
		this.mProductType = p_nPageType;
		this.layoutXml = _layoutXml; 
		initPageTemplate(_context);
	}
	
	/**
	 * Parses the layout file, locates the page node, then sorts its element children by name and
	 * type attribute into the lists and fields.
	 */
	public void initPageTemplate(Context _context) {
		// XML Parsing시작
		try {
			// Resetting the lists and nodes first lets this run again, as setHasBorder does,
			// without keeping frames from the previous parse.
			isInitSuccess = false;
			mListImageFrame.clear();
			mListIconFrame.clear();
			
			mNodeBackground = null;
			mNodePage = null;
			
			// The path is the directory constant followed directly by layoutXml, with no separator
			// added here.
			FileInputStream fis = new FileInputStream(GlobalConst.CANVAS_XML_DIR + layoutXml);
			// Closing in finally keeps the file from staying open when parsing throws.
			try {
				mDocumentXML = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(fis);
			} finally {
				fis.close();
			}
			NodeList rootNodePage = mDocumentXML.getDocumentElement().getChildNodes();
			for(int nz = 0; nz < rootNodePage.getLength(); nz += 1) {
				// Only the first book child of the root is searched, and only its first page child
				// is kept; later books or pages are ignored.
				if(rootNodePage.item(nz).getNodeType() == Node.ELEMENT_NODE && rootNodePage.item(nz).getNodeName().equals("book")) {
					NodeList rootNodeBook = rootNodePage.item(nz).getChildNodes();
					for(int nb = 0; nb < rootNodeBook.getLength(); nb +=1) {
						if(rootNodeBook.item(nb).getNodeType() == Node.ELEMENT_NODE && rootNodeBook.item(nb).getNodeName().equals("page")) {
							mNodePage = rootNodeBook.item(nb);
							break;
						}
					}
					break;
				}
			}
			
			// If the layout has no root, book, page path, mNodePage is still null here and this
			// throws NullPointerException, which none of the catch clauses handle.
			NodeList rootNodeChildren = mNodePage.getChildNodes();

			for(int i = 0; i < rootNodeChildren.getLength(); i += 1) {
				if(rootNodeChildren.item(i).getNodeType() == Node.ELEMENT_NODE && rootNodeChildren.item(i).getNodeName().equals("imageFrame")) {
					ImageFrame pImageFrame = new ImageFrame(rootNodeChildren.item(i));
					mListImageFrame.add(pImageFrame);
				}
				// Every image child must carry a type attribute; without one getNamedItem returns
				// null and reading its text throws NullPointerException.
				if(rootNodeChildren.item(i).getNodeType() == Node.ELEMENT_NODE && rootNodeChildren.item(i).getNodeName().equals("image")
						&& rootNodeChildren.item(i).getAttributes().getNamedItem("type").getTextContent().equals("background")) {
					mNodeBackground = rootNodeChildren.item(i);
				}
				if(rootNodeChildren.item(i).getNodeType() == Node.ELEMENT_NODE && rootNodeChildren.item(i).getNodeName().equals("image")
						&& rootNodeChildren.item(i).getAttributes().getNamedItem("type").getTextContent().equals("icon")) {
					IconFrame pIconFrame = new IconFrame(rootNodeChildren.item(i));
					mListIconFrame.add(pIconFrame);
				}
				
				// mMargin is not reset above, so with no margin child it keeps its previous value,
				// which is null on the first parse.
				if(rootNodeChildren.item(i).getNodeType() == Node.ELEMENT_NODE && rootNodeChildren.item(i).getNodeName().equals("margin")) {
					mMargin = new Margin(rootNodeChildren.item(i));
				}
			}
			
			// The background's filename attribute is copied into the inherited mBackgroundFile.
			if(mNodeBackground != null)
				mBackgroundFile = mNodeBackground.getAttributes().getNamedItem("filename").getTextContent();
			
			if(mNodeBackground == null)
				isInitSuccess = false;
			
			isInitSuccess = true;
		} catch (IOException e) {
			e.printStackTrace();
		} catch (ParserConfigurationException e) {
			e.printStackTrace();
		} catch (SAXException e) {
			e.printStackTrace();
		}
		// XML Parsing 종료
	}
	
	/**
	 * Parses the page's width attribute as a float; a missing attribute throws
	 * NullPointerException and a non-numeric one NumberFormatException.
	 */
	public float getPageWidth() {
		if(mNodePage == null)
			return 0;
		
		return Float.parseFloat(mNodePage.getAttributes().getNamedItem("width").getTextContent());
	}
	public float getPageHeight() {
		if(mNodePage == null)
			return 0;
		return Float.parseFloat(mNodePage.getAttributes().getNamedItem("height").getTextContent());
	}
	
	/**
	 * Returns null when no background node was found, even if mBackgroundFile still holds a name
	 * from an earlier parse.
	 */
	public String getBackgroundImageName() {
		if(mNodeBackground != null)
			return mBackgroundFile;
		return null;
	}
	
	/**
	 * Re-parses the layout file, which replaces the document and any page edits made by
	 * setValueToDocument or setImageBorder.
	 */
	public void setHasBorder(Context context, boolean bCboxBorder)
	{		
		initPageTemplate(context);
	}
	
	/**
	 * Needs mPhotoList to hold at least as many entries as mListImageFrame; a null entry leaves
	 * that frame out of the page. Example: icons icon_low and icon_high with two filled frames
	 * leave the page ending icon_low, frame 1, frame 2, icon_high after its other children.
	 */
	public void setValueToDocument(String _photoPath, Context context) {
    	ArrayList<Node> tmpPhotoNodes = new ArrayList<Node>();
    	ArrayList<Node> tmpIconNodes = new ArrayList<Node>();
    	
    	Element pageElem = (Element) mNodePage;
    	for(int i = 0; i < mListImageFrame.size(); ++i) {
    		ImageFrame f = mListImageFrame.get(i);
    		PhotoFrameFile photo = mPhotoList.get(i);
    		if(photo != null)
    		{
	    		// The image child is appended to the frame's live node before cloning, so the
	    		// clone carries it; the live node itself is removed further down.
	    		f.setSrcNode(_photoPath, photo);
	    		tmpPhotoNodes.add(f.curNode.cloneNode(true));
    		}
    	}
    	
    	// Icons are detached from the page here and kept only as clones; an icon whose id contains
    	// neither low nor high is never put back.
    	if(mListIconFrame.size() > 0)
    	{
    		for(IconFrame ii : mListIconFrame)
    		{
    			tmpIconNodes.add(ii.curNode.cloneNode(true));
    			Node iconParent = ii.curNode.getParentNode();
    			if(iconParent != null)
    				iconParent.removeChild(ii.curNode);
    		}
    	}
    	

    	// Low icons are appended first, so they precede the photo frames in document order.
    	for(int t = 0; t<tmpIconNodes.size(); t++){
    		if(((Element) tmpIconNodes.get(t)).getAttribute("id").contains("low")){
    			mDocumentXML.adoptNode((Node)tmpIconNodes.get(t));
    			pageElem.appendChild((Node) tmpIconNodes.get(t));
    		}
    		
    	}
    	
    	NodeList NodeListRemove = mNodePage.getChildNodes();
    	// Walks backwards because the NodeList is live: removing a child shifts later indexes, and
    	// a forward loop would skip the node after each removal.
    	for(int i = NodeListRemove.getLength() -1; i >=0; i -=1 ) {
    		Node node = NodeListRemove.item(i);
    		if(node.getNodeType() == Node.ELEMENT_NODE && node.getNodeName().equals("imageFrame")){
    			// This also drops frames without a photo, since only filled frames were cloned.
    			mNodePage.removeChild(node);
    		}
    	}
    	
    	for(int k = 0; k<tmpPhotoNodes.size(); k++){
    		mDocumentXML.adoptNode((Node)tmpPhotoNodes.get(k));
    		pageElem.appendChild((Node) tmpPhotoNodes.get(k));
    	}

    	// High icons go last, after the photo frames.
    	for(int k = 0; k<tmpIconNodes.size(); k++){
    		if(((Element) tmpIconNodes.get(k)).getAttribute("id").contains("high")){
    			mDocumentXML.adoptNode((Node)tmpIconNodes.get(k));
    			pageElem.appendChild((Node) tmpIconNodes.get(k));
    		}
    	}
    	
    	
    }

	public void setImageBorder(int nbColorIndex) {
		for(int i = 0; i < mListImageFrame.size(); i++) {
			mListImageFrame.get(i).setImageBorder(nbColorIndex);
		}
	}

	/**
	 * Wraps an icon image node; id and filename are required attributes, and a missing one throws
	 * NullPointerException.
	 */
	public class IconFrame extends PageElement {
        public String filename;
        public String id;
		
        public IconFrame(Node _node) {
        	super(_node);
        	id = (_node.getAttributes().getNamedItem("id")).getTextContent();
        	filename = (_node.getAttributes().getNamedItem("filename")).getTextContent();
        }
	}
	
	public class ImageFrame extends PageElement implements Serializable
	{
		public int mImageType; // 1 왼쪽, 2 오른쪽 사진
		public boolean mIsEdited = false;
		public String groupName = "";
		
		public ImageFrame(Node _node){
			super(_node);
			if(_node.getAttributes().getNamedItem("publogapp") != null)
			{
				String tmpString = _node.getAttributes().getNamedItem("publogapp").getTextContent();
				// Any other value, or no publogapp attribute, leaves mImageType at 0.
				if(tmpString.equals("왼쪽사진")){
					mImageType = 1;
				}else if(tmpString.equals("오른쪽사진")){
					mImageType = 2;
				}
			}
		}
		
		/**
		 * Builds a new image element from the photo's crop, file name, pixel size, alignment and
		 * rotation; any exception is logged, and the element is then never attached because
		 * appending is the last step.
		 */
		public void setSrcNode(String _photoPath, PhotoFrameFile _photoFile) {
			try {
				boolean isCrop = _photoFile.mIsEdited;
		    	float x, y, wid, hei;
		    	String fName, fUrl;
		    	int realWid, realHei;

		    	Node curImageNode = null;
		    	curImageNode = mDocumentXML.createElement("image");

		    	// Position and size attributes are written only for an edited photo; an unedited
		    	// one gets none and aligns as outer.
		    	if(_photoFile.mIsEdited)
	    		{
		    		x = (_photoFile.m_nRotation%180 == 0 ? _photoFile.mImageLeft : _photoFile.mImageLeft);
	        		y = (_photoFile.m_nRotation%180 == 0 ? _photoFile.mImageTop : _photoFile.mImageTop);
	        		// For 90 or 270 degrees width and height swap: left 10, right 110, top 20,
	        		// bottom 70 at rotation 90 give width 70-20 = 50 and height 110-10 = 100.
	        		wid = (_photoFile.m_nRotation%180 == 0 ? _photoFile.mImageRight - _photoFile.mImageLeft : _photoFile.mImageBottom - _photoFile.mImageTop);
	        		hei = (_photoFile.m_nRotation%180 == 0 ? _photoFile.mImageBottom - _photoFile.mImageTop : _photoFile.mImageRight - _photoFile.mImageLeft);

	        		Node curAttr = mDocumentXML.createAttribute("x");
	        		curAttr.setTextContent("" + x);
	        		curImageNode.getAttributes().setNamedItem(curAttr);

	        		Node curAttr2 = mDocumentXML.createAttribute("y");
	        		curAttr2.setTextContent("" + y);
	        		curImageNode.getAttributes().setNamedItem(curAttr2);

	        		Node curAttr3 = mDocumentXML.createAttribute("width");
	        		curAttr3.setTextContent("" + wid);
	        		curImageNode.getAttributes().setNamedItem(curAttr3);

	        		Node curAttr4 = mDocumentXML.createAttribute("height");
	        		curAttr4.setTextContent("" + hei);
	        		curImageNode.getAttributes().setNamedItem(curAttr4);

	    		}

	    		//Filename
	    		fName = _photoFile.uploadFileName + "." + _photoFile.getFileExtension();
	    		// filename is the upload name plus extension, so abc and jpg give abc.jpg; src
	    		// prefixes the same name with _photoPath.
	    		Node curAttr5 = mDocumentXML.createAttribute("filename");
	    		curAttr5.setTextContent(fName);
	    		curImageNode.getAttributes().setNamedItem(curAttr5);

	    		//src
	    		fUrl = _photoPath + _photoFile.uploadFileName + "." + _photoFile.getFileExtension();
	    		Node curAttr6 = mDocumentXML.createAttribute("src");
	    		curAttr6.setTextContent(fUrl);
	    		curImageNode.getAttributes().setNamedItem(curAttr6);

	    		//src-width
	    		BitmapFactory.Options opt = new BitmapFactory.Options();
	    		// inJustDecodeBounds reads only the image header, so outWidth and outHeight are
	    		// filled without allocating the pixels.
	    		opt.inJustDecodeBounds = true;
	    		BitmapFactory.decodeFile(_photoFile.m_strFilePath, opt);
	    		realWid = opt.outWidth; realHei = opt.outHeight;

	    		Node curAttr7 = mDocumentXML.createAttribute("src-width");
	    		curAttr7.setTextContent("" + realWid);
	    		curImageNode.getAttributes().setNamedItem(curAttr7);

	    		Node curAttr8 = mDocumentXML.createAttribute("src-height");
	    		curAttr8.setTextContent("" + realHei);
	    		curImageNode.getAttributes().setNamedItem(curAttr8);

	    		//filter
	    		Node curAttr9 = mDocumentXML.createAttribute("filter");
	    		curAttr9.setTextContent("color:none");
	    		curImageNode.getAttributes().setNamedItem(curAttr9);

	    		//align
	    		Node curAttr10 = mDocumentXML.createAttribute("align");
	    		if(isCrop)
	    			curAttr10.setTextContent("stretch");
	    		else
	    			curAttr10.setTextContent("outer");
	    		curImageNode.getAttributes().setNamedItem(curAttr10);

	    		//rotate-flip
	    		Node curAttr11 = mDocumentXML.createAttribute("rotate-flip");
	    		// Only 0, 90, 180 and 270 map to a value; any other rotation leaves the attribute
	    		// with no text.
	    		if(_photoFile.m_nRotation == 0)
	    			curAttr11.setTextContent("none");
	    		else if(_photoFile.m_nRotation == 90)
	    			curAttr11.setTextContent("rotate90");
	    		else if(_photoFile.m_nRotation == 180)
	    			curAttr11.setTextContent("rotate180");
	    		else if(_photoFile.m_nRotation == 270)
	    			curAttr11.setTextContent("rotate270");

	    		curImageNode.getAttributes().setNamedItem(curAttr11);
	    		// The image element is placed inside the imageFrame node, after its existing
	    		// children.
	    		curNode.appendChild(curImageNode);
			} catch (Exception e) {
				Log.e("Error", "Error =" + e);
			}
		}
		
		/**
		 * Rewrites only the first rect child's style, using one colour for fill and stroke, and
		 * adds target auto; nbColorIndex must be a valid index into RORDER_COLORS_STR, and the
		 * rect must have a style attribute, or this throws. A frame with no rect child is left
		 * unchanged.
		 */
		public void setImageBorder(int nbColorIndex) {
			NodeList mNode = curNode.getChildNodes();
	
	    	for(int i = 0; i < mNode.getLength(); i += 1) {
	    		if(mNode.item(i).getNodeType() == Node.ELEMENT_NODE && mNode.item(i).getNodeName().equals("rect")) {
	    			String sStillShotStyle = "";
	    			sStillShotStyle += "fill:" + PhotoBookContents.RORDER_COLORS_STR[nbColorIndex];
	    			sStillShotStyle += ";fill-opacity:1; stroke:" + PhotoBookContents.RORDER_COLORS_STR[nbColorIndex];
	    			sStillShotStyle += ";stroke-width:7;stroke-opacity:1;stroke-dash:solid;stroke-join:miter;stroke-cap:butt;stroke-start-anchor:none;stroke-end-anchor:none;";
	    			mNode.item(i).getAttributes().getNamedItem("style").setTextContent(sStillShotStyle);
	    			Node imCellAttr = mDocumentXML.createAttribute("target");
	    			imCellAttr.setTextContent("auto");
	    			mNode.item(i).getAttributes().setNamedItem(imCellAttr);
	    			break;
	    		}
	    	}
		}
	}
	
	/**
     * 사진의 위치와 관련된 기본 값들을 갖고 있는 컨테이너
     **/
	public class PageElement implements Serializable{
		/**
		 * Node this element was read from; edits through it change mDocumentXML directly.
		 */
		public Node curNode;
		public float x;
		public float y;
		public float width;
		public float height;

		/**
		 * The wrapped node must have numeric x, y, width and height attributes; a missing one
		 * throws NullPointerException and a non-numeric one NumberFormatException.
		 */
		public PageElement(Node _node) {
			curNode = _node;
			x = Float.parseFloat((curNode.getAttributes().getNamedItem("x")).getTextContent());
			y = Float.parseFloat((curNode.getAttributes().getNamedItem("y")).getTextContent());
			width = Float.parseFloat((curNode.getAttributes().getNamedItem("width")).getTextContent());
			height = Float.parseFloat((curNode.getAttributes().getNamedItem("height")).getTextContent());
		}
	}
	
	/**
     * 페이지의 Margin 정보
     **/
    public class Margin implements Serializable{
        public Node curNode;
        public String type = "";
        public String bleed = "";
        /**
         * Filled in order from the space-separated bleed attribute.
         */
        public float[] bleed_Value = new float[4];
        public String user_cut = "";
        public String text_cut = "";

        public Margin(Node _node)
        {
        	curNode = _node;

        	Element childElem = (Element) curNode;
        	// Each attribute is optional; an absent one leaves its field at the empty default.
        	if(childElem.hasAttribute("type"))
        		type = (curNode.getAttributes().getNamedItem("type")).getTextContent();
        	if(childElem.hasAttribute("bleed"))
        	{
        		bleed = (curNode.getAttributes().getNamedItem("bleed")).getTextContent();
        		// A value such as 3 3 3 3 fills all four slots; fewer tokens leave the rest at 0,
        		// and more than four throw ArrayIndexOutOfBoundsException.
        		String[] bleed_touk = bleed.split(" ");
        		for(int i = 0; i < bleed_touk.length; i += 1)
        			bleed_Value[i] = Float.valueOf(bleed_touk[i]);
        	}
        	if(childElem.hasAttribute("user-cut"))
        		user_cut = (curNode.getAttributes().getNamedItem("user-cut")).getTextContent();

        	if(childElem.hasAttribute("text-cut"))
        		text_cut = (curNode.getAttributes().getNamedItem("text-cut")).getTextContent();
        }
    }
}
