/*
 * Loads a page layout XML file into a DOM document, finds its page node, its image frame slots and
 * a background image, and later writes the user's photos back into that document. initPageTemplate
 * must run first (the constructor calls it), since the other methods depend on mNodePage,
 * mDocumentXML and mListImageFrame, which it fills. The inner frame objects wrap live nodes of
 * that same document and create new nodes through it. Photos are paired with frames by list
 * position in the inherited mPhotoList, and setValueToDocument moves the filled frames to the end
 * of the page node.
 */
package fenralix.app.newphotoframe;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.util.Log;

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

import fenralix.app.data.PhotoFrameFile;
import fenralix.app.photobook.PhotoBookContents;
import fenralix.app.utils.GlobalConst;
import fenralix.app.utils.GlobalFunction;

public class PhotoFramePageTemplate extends PhotoFramePage{
	public int                             m_nPageOrder = 0;
	/**
	 * Parsed layout; every node made by the frames is created through it so it can be appended
	 * into this document.
	 */
	Document                       mDocumentXML;
	public  Node                             mNodePage = null;
	public int mProductType;
	public PhotoFramePageTemplate() {}

	public PhotoFramePageTemplate(Context context, int productType, String layoutXml)
	{
		this.mProductType = productType;
		this.layoutXml = layoutXml;
		
		initPageTemplate(context);
	}
	
	/**
	 * Also rebuilds from scratch when called again, so the lists and node references are reset
	 * first; IO or parse errors are printed and leave isInitSuccess false.
	 */
	public void initPageTemplate(Context context) {
		try {
			isInitSuccess = false;
			mListImageFrame.clear();
			
			mNodeBackground = null;
			mNodePage = null;
			
			DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
			DocumentBuilder         builder = null;
			builder = factory.newDocumentBuilder();
			// The layout name is appended directly to the layout path, so that path constant must
			// end with its separator.
			FileInputStream layoutStream = new FileInputStream(GlobalConst.PHOTOFRAME_LAYOUT_PATH + layoutXml);
			try {
				mDocumentXML = builder.parse(layoutStream);
			} finally {
				layoutStream.close();
			}
			
			Element root = mDocumentXML.getDocumentElement();
			NodeList pChild = root.getChildNodes();
			
			// Only the first book element under the root and the first page element inside it are
			// used; the layout must contain both, or mNodePage stays null and the loop below
			// throws a NullPointerException that none of the catch clauses handles.
			for (int i = 0; i<pChild.getLength(); i++) {
				Node cur = pChild.item(i);
				if (cur.getNodeType() == Node.ELEMENT_NODE && cur.getNodeName().equals("book")) {
					NodeList nList = cur.getChildNodes();
					for (int j = 0; j < nList.getLength(); j++) {
						Node cNode = nList.item(j);
						if (cNode.getNodeType()!= Node.ELEMENT_NODE) { continue; }
						if (cNode.getNodeName().equals("page"))  {
							mNodePage = cNode;
							break;
						}
					}
					break;
				}
			}
			NodeList nList = mNodePage.getChildNodes();

			for (int i = 0; i < nList.getLength(); i++) {
				Node cur = nList.item(i);
				if (cur.getNodeType() == Node.ELEMENT_NODE) {
					//photoFrame
					if( cur.getNodeName().equals("imageFrame") ) {
						ImageFrame imageFrame = new ImageFrame(cur);
						
						mListImageFrame.add(imageFrame);
					}
					
					// Photo-frame products take the background from a direct image child whose
					// type is "background" (every direct image child needs a type attribute here);
					// other products take it from image nodes two levels inside layers.
					if(GlobalFunction.isExternalPhotoFrame(mProductType)){ // 사진액자일때
						if (cur.getNodeName().equals("image")) {
							if (cur.getAttributes().getNamedItem("type").getTextContent().equals("background")) {
								mNodeBackground = cur;
							}
						}
					} else { 
						if (cur.getNodeName().equals("margin")) {
							mMargin = new Margin(cur);
						}
						if (cur.getNodeName().equals("layers")) {
							NodeList cNodeList = cur.getChildNodes();
							for (int j = 0; j < cNodeList.getLength(); j++) {
								Node cNode = cNodeList.item(j);
								if (cNode.getNodeType() == Node.ELEMENT_NODE) {
									NodeList cNodeList2 = cNode.getChildNodes();
									for (int k = 0; k < cNodeList2.getLength(); k++) {
										Node cNode2 = cNodeList2.item(k);
										if (cNode2.getNodeName().equals("image")) {
											// Each match overwrites the last, so the final image
											// across all layers wins.
											mNodeBackground = cNode2;
										}
									}
								}				
							}
						}
						
					}
				}
			}
			
			if (mNodeBackground != null) {
				mBackgroundFile = mNodeBackground.getAttributes().getNamedItem("filename").getTextContent();
			}

			if( mNodeBackground == null )
			{
				isInitSuccess = false;
			}
			isInitSuccess = true;
		}
		catch (IOException e) 					{ e.printStackTrace(); }
		catch (ParserConfigurationException e)  { e.printStackTrace(); }
		catch (SAXException e)					{ e.printStackTrace(); }
	}
	
	/**
	 * Returns 0 when no page was found; otherwise the width attribute must be present and numeric.
	 */
	public float getPageWidth() {
		if (mNodePage == null) { return 0; }
		return Float.parseFloat(this.mNodePage.getAttributes().getNamedItem("width").getTextContent());
	}
	
	public float getPageHeight() {
		if (mNodePage == null) { return 0; }
		return Float.parseFloat(this.mNodePage.getAttributes().getNamedItem("height").getTextContent());
	}

	/**
	 * Inner class, so each element keeps its enclosing template; all four geometry attributes are
	 * required, and a missing one throws.
	 */
	public class PageElement implements Serializable{
		public Node curNode;
		public float x, y;
		public float width, height;
		
		public PageElement(Node node) {
			curNode = node;
			x = Float.parseFloat(this.curNode.getAttributes().getNamedItem("x").getTextContent());
			y = Float.parseFloat(this.curNode.getAttributes().getNamedItem("y").getTextContent());
			width = Float.parseFloat(this.curNode.getAttributes().getNamedItem("width").getTextContent());
			height = Float.parseFloat(this.curNode.getAttributes().getNamedItem("height").getTextContent());
		}
	}
	
	public class ImageFrame extends PageElement implements Serializable{
		public String groupName = "";
		public boolean mIsEdited = false;	// 사진을 편집됨.
		public int mImageType;
		
		public ImageFrame(Node node) {
			super(node);
			// Any other publogapp text, or none, leaves mImageType at 0.
			if(curNode.getAttributes().getNamedItem("publogapp") != null) {
				String ptext = curNode.getAttributes().getNamedItem("publogapp").getTextContent();
				if(ptext.equals("왼쪽사진")){
					mImageType = 1; // 왼쪽 사진
				} else if(ptext.equals("오른쪽사진")) {
					mImageType = 2; // 오른쪽사진
				}
			}
		}
		
		/**
		 * Builds an image element describing the photo and appends it to this frame node;
		 * appendChild runs last, so an exception before it leaves the frame unchanged, and any
		 * exception is only logged.
		 */
		public void setSrcNode(String strFileName, PhotoFrameFile file) {
			try {
				boolean isEdited = file.mIsEdited;
				Node image = mDocumentXML.createElement("image");
				if (file.mIsEdited) {
					float imgX = 0f;
					float imgY = 0f;
					float imgWidth = 0f;
					float imgHeight = 0f;
					// For 90 or 270 degrees the crop box sides are swapped, e.g. left 10, right
					// 110, top 20, bottom 70 at 90 degrees gives x 10, y 20, width 50, height 100.
					if(file.m_nRotation%180 == 0) {
						imgX = file.mImageLeft;
						imgY = file.mImageTop;
						imgWidth = file.mImageRight - file.mImageLeft;
						imgHeight = file.mImageBottom - file.mImageTop;
					} else {
						imgX = file.mImageLeft;
						imgY = file.mImageTop;
						imgWidth = file.mImageBottom - file.mImageTop;
						imgHeight = file.mImageRight - file.mImageLeft;
					}
					
					Node x = mDocumentXML.createAttribute("x");
					x.setTextContent(""+imgX);
					image.getAttributes().setNamedItem(x);
					
					Node y = mDocumentXML.createAttribute("y");
					y.setTextContent(""+imgY);
					image.getAttributes().setNamedItem(y);
					
					Node width = mDocumentXML.createAttribute("width");
					width.setTextContent(""+imgWidth);
					image.getAttributes().setNamedItem(width);
					
					Node height = mDocumentXML.createAttribute("height");
					height.setTextContent(""+imgHeight);
					image.getAttributes().setNamedItem(height);
				}
				
				Node filename = mDocumentXML.createAttribute("filename");
				filename.setTextContent(file.uploadFileName + "." + file.getFileExtension());
				image.getAttributes().setNamedItem(filename);
				
				Node src = mDocumentXML.createAttribute("src");
				// strFileName is a plain prefix, so it must carry its own trailing separator.
				src.setTextContent(strFileName + file.uploadFileName + "." + file.getFileExtension());
				image.getAttributes().setNamedItem(src);
				
				
				BitmapFactory.Options option = new BitmapFactory.Options();
				// Reads only the image header to get its pixel size, without loading the pixels
				// into memory.
				option.inJustDecodeBounds = true;
				BitmapFactory.decodeFile(file.m_strFilePath, option);
				int srcWidth = option.outWidth;
				int srcHeight = option.outHeight;
				
				Node srcWidthNode = mDocumentXML.createAttribute("src-width");
				srcWidthNode.setTextContent("" + srcWidth);
				image.getAttributes().setNamedItem(srcWidthNode);
				
				Node srcHeightNode = mDocumentXML.createAttribute("src-height");
				srcHeightNode.setTextContent("" + srcHeight);
				image.getAttributes().setNamedItem(srcHeightNode);
				
				Node filter = mDocumentXML.createAttribute("filter");
				filter.setTextContent("color:none");
				image.getAttributes().setNamedItem(filter);
				
				Node align = mDocumentXML.createAttribute("align");
				// An edited photo already carries its crop box, so it is stretched into it; an
				// unedited one uses outer alignment.
				if( file.mIsEdited ) {
					align.setTextContent("stretch");
				} else {
					align.setTextContent("outer");
				}
				image.getAttributes().setNamedItem(align);
				
				Node rotate = mDocumentXML.createAttribute("rotate-flip");
				// Any rotation other than these four leaves the attribute with empty text.
				if (file.m_nRotation == 0)			{ rotate.setTextContent("none"); }
				else if (file.m_nRotation == 90)	{ rotate.setTextContent("rotate90"); }
				else if (file.m_nRotation == 180)	{ rotate.setTextContent("rotate180"); }
				else if (file.m_nRotation == 270)	{ rotate.setTextContent("rotate270"); }
				image.getAttributes().setNamedItem(rotate);
				
				curNode.appendChild(image);
			} catch (Exception e) {
				Log.e("Error", "Error =" + e);
			}
		}
		
		/**
		 * Only the first rect child is restyled, and it must already have a style attribute;
		 * colorIndex must be a valid index into the color table.
		 */
		public void setImageBorder(int colorIndex){
			NodeList nList = curNode.getChildNodes();
			
			for(int i = 0; i < nList.getLength(); ++i) {
				Node cur = nList.item(i);
				if(cur.getNodeType() == Node.ELEMENT_NODE && cur.getNodeName().equals("rect")){
					String style = "fill:"+PhotoBookContents.RORDER_COLORS_STR[colorIndex]+";fill-opacity:1; stroke:"+PhotoBookContents.RORDER_COLORS_STR[colorIndex]+";stroke-width:7;stroke-opacity:1;stroke-dash:solid;stroke-join:miter;stroke-cap:butt;stroke-start-anchor:none;stroke-end-anchor:none;";
					
					cur.getAttributes().getNamedItem("style").setTextContent(style);
					
					Node target = mDocumentXML.createAttribute("target");
					target.setTextContent("auto");
					cur.getAttributes().setNamedItem(target);
					
					break;
				}				
			}
		}
	}
	
	/**
	 * Built only from element nodes, so the cast to Element holds.
	 */
	public class Margin implements Serializable {
		public Node curNode;
		
		public String type = "";
		public String bleed = "";
		public float bleed_Value[] = new float[4];
		public String user_cut = "";
		public String text_cut = "";
		
		public Margin(Node node) {
			curNode = node;
			Element e = (Element) curNode;
			if (e.hasAttribute("type")) {
				type = curNode.getAttributes().getNamedItem("type").getTextContent();
			}
			if (e.hasAttribute("bleed")) {
				bleed = curNode.getAttributes().getNamedItem("bleed").getTextContent();
			}
			if (!bleed.isEmpty()) {
				// Values must be separated by single spaces and number at most four, e.g. "1 2 3
				// 4" fills all four slots; fewer leave the rest 0, more throw.
				String[] bleeds = bleed.split(" ");
				for (int i=0; i<bleeds.length; i++) {
					bleed_Value[i] = Float.valueOf(bleeds[i]);
				}
			}
			
			if (e.hasAttribute("user-cut")) {
				user_cut =  curNode.getAttributes().getNamedItem("user-cut").getTextContent();
			}
			
			if (e.hasAttribute("text-cut")) {
				text_cut = curNode.getAttributes().getNamedItem("text-cut").getTextContent();
			}
		}
	}
	

	
	public Margin mMargin;

	public boolean isInitSuccess = false;
	public ArrayList<ImageFrame> mListImageFrame = new ArrayList<ImageFrame>();
	public Node mNodeBackground = null;
	
	/**
	 * Returns null when no background node was found, even if mBackgroundFile holds text.
	 */
	public String getBackgroundImageName() {
		if( mNodeBackground != null )
		{
			return mBackgroundFile;
		}
		return null;
	}
	 
	public Integer mSelImageCell = -1;
	
	public void setHasBorder(Context context, boolean hasBorder) {
		// Re-reading the layout discards any image nodes or border styles added to the earlier
		// document.
		initPageTemplate(context);
	}

	/**
	 * mPhotoList must have at least as many entries as there are frames; a null entry drops that
	 * frame from the output, because all frames are removed below and only filled copies are added
	 * back.
	 */
	public void setValueToDocument(String strFileName, Context context) {
		
		ArrayList<Node> listImageNode = new ArrayList<Node>();
		ArrayList<Node> listLeftNode = new ArrayList<Node>();
		ArrayList<Node> listRightNode = new ArrayList<Node>();
		ArrayList<Node> listCenterNode = new ArrayList<Node>();
		
		Element trunk = (Element)mNodePage;
		
		
		for (int i=0; i<mListImageFrame.size(); i++) {
			ImageFrame imageFrame = mListImageFrame.get(i);
			PhotoFrameFile file = mPhotoList.get(i);
			
			if ( file != null ) {
				imageFrame.setSrcNode(strFileName, file);
				// The deep copy is taken after setSrcNode, so it includes the new image child and
				// any border set earlier.
				listImageNode.add(imageFrame.curNode.cloneNode(true));
			}
		}
		
		// Walks backwards because the child list is live and shrinks as nodes are removed.
		for (int i=mNodePage.getChildNodes().getLength()-1; i>=0; i--) {
			Node cur = mNodePage.getChildNodes().item(i);
			if (cur.getNodeType() == Node.ELEMENT_NODE && cur.getNodeName().equals("imageFrame") ) {
				mNodePage.removeChild(cur);
			}
		}
		
		// Copies are appended after all other page children, in frame order; mListImageFrame still
		// points at the detached originals, so calling again without initPageTemplate adds a
		// second image to each frame.
		for (int i=0; i<listImageNode.size(); i++) {
			mDocumentXML.adoptNode(listImageNode.get(i));
			trunk.appendChild((listImageNode.get(i)));
		}
	}

	/**
	 * Must run before setValueToDocument, which copies the frame nodes as they stand at that
	 * moment.
	 */
	public void setImageBorder(int colorIndex) {
		for (int i=0; i<mListImageFrame.size(); i++) {
			mListImageFrame.get(i).setImageBorder(colorIndex);
		}
	}
}
