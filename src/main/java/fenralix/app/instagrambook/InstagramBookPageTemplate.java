/*
 * Loads one page or cover layout from a theme's XML file, exposes its parts as editable frame
 * objects, and writes edited values back into the same DOM. A constructor or setTemplateIndex
 * calls initPageTemplate. It picks a file path from mPageType, mCoverType and mThemeName, parses
 * the file into mDocumentXML, and finds the first page element under the first book element. It
 * then sorts that page's element children into the background node, icon frames, text frames and
 * image frames. The inner frame classes keep a pointer to their own DOM node and create new
 * attributes, elements and CDATA through the shared mDocumentXML, so they only work after a
 * successful parse. setValueToDocument or setCoverValueToDocument later pushes frame geometry,
 * photos and text into those nodes and rebuilds the order of the page's children.
 */
package fenralix.app.instagrambook;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.graphics.Paint;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Date;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.CDATASection;
import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

import fenralix.app.photobook.PhotoBookContents;
import fenralix.app.utils.GlobalConst;
import fenralix.app.utils.GlobalFunction;

/**
 * Relies on the inherited mPageType, mPageTemplateIdx, mPageIdx, mPhotoList, mTextList and
 * m_nBorderColorIdx. The frame lists here are matched to mPhotoList by position, so image frame i
 * always pairs with photo i.
 */
public class InstagramBookPageTemplate extends InstagramBookPage {
	/**
	 * First page element found under the first book element of the parsed file. It is null after a
	 * failed or unfinished load, and getPageWidth and getPageHeight then return 0.
	 */
	public Node mNodePage = null;
	/**
	 * The image child of the page whose src attribute is exactly res:background.
	 * getBackgroundImageName reads its filename attribute, and both writer methods clone it, so
	 * they need it to be non-null.
	 */
	public Node mNodeBackground = null;
	/**
	 * Filled from textFrame elements in document order, or kept from an earlier load when
	 * isFromCart is true. The merge constructor may append copy frames after the parsed ones.
	 */
	public ArrayList<TextFrame> mListTextFrame = null;
	/**
	 * Filled from imageFrame elements in document order. Index i is paired with mPhotoList index i
	 * in initPageTemplate and in both writer methods.
	 */
	public ArrayList<ImageFrame> mListImageFrame = null;
	public ArrayList<IconFrame> mListIconFrame = null;
	
	public String mThemeName = "";
	/**
	 * Selects the size prefix of cover file names, and for inner pages only the value 1 produces a
	 * path. getLineHeightSize also reads it, and only the values 5 and 8 have line-height tables.
	 */
	public int mCoverType = 0;
	/**
	 * Path built by the last initPageTemplate or resetBackground call. It is set to empty at the
	 * start of each load, so a page/cover combination with no matching branch leaves it empty.
	 */
	public String xmlUrl ="";
	public int mIsLocal = 1;
	/**
	 * Only affects page type 1. When true, the cover file without the preview suffix is loaded;
	 * when false, the preview variant is loaded.
	 */
	public boolean mIsUpload = false;
	/**
	 * Cleared at the start of each load. It is set to true once parsing and the page scan finish
	 * without one of the caught exceptions, and it stays false when one of those exceptions
	 * occurs.
	 */
	public boolean isInitSuccess = false; 
	/**
	 * When true, initPageTemplate neither clears mListTextFrame nor parses textFrame elements, so
	 * text frames edited earlier survive a reload of the template.
	 */
	public boolean isFromCart = false;
	/**
	 * Every constructor that takes arguments resets this to -1; the no-argument constructor keeps
	 * the initializer value.
	 */
	public Integer mSelImageCell = -1;
	/**
	 * Shared by all inner frame instances. They call createAttribute, createElement and
	 * createCDATASection on it, so every node a frame writes to must come from this same document.
	 */
	Document mDocumentXML = null;
	/**
	 * Allocates empty lists and loads nothing, so mNodePage, mNodeBackground and mDocumentXML stay
	 * null. copy() relies on this constructor.
	 */
	public InstagramBookPageTemplate(){
		mListTextFrame = new ArrayList<TextFrame>();
		mListImageFrame = new ArrayList<ImageFrame>();
		mListIconFrame = new ArrayList<IconFrame>();
	}

	/**
	 * Loads the template right away. A coverType above 10 is replaced by the isLocal value, so
	 * coverType 12 with isLocal 1 ends up as mCoverType 1 and selects the same files as cover type
	 * 1.
	 */
	public InstagramBookPageTemplate(Context context, int pageType, int coverType, String mThemeName, int isLocal)
	{
		mListTextFrame = new ArrayList<TextFrame>();
		mListImageFrame = new ArrayList<ImageFrame>();
		mListIconFrame = new ArrayList<IconFrame>();
		mSelImageCell = -1;
		this.mPageType = pageType;
		this.mCoverType = coverType;
		this.mThemeName = mThemeName;
		this.mIsLocal = isLocal;
		if(coverType > 10)
			mCoverType = isLocal;
		initPageTemplate(context);
	}
	
	/**
	 * Stores the template index and loads right away. Unlike the constructor above, coverType is
	 * stored as given, with no remapping of values above 10.
	 */
	public InstagramBookPageTemplate(Context context, int pageType, int pageTemplateIndex, boolean flag, String mThemeName, int isLocal, int coverType)
	{
		mSelImageCell = -1;
		mListTextFrame = new ArrayList<TextFrame>();
		mListImageFrame = new ArrayList<ImageFrame>();
		mListIconFrame = new ArrayList<IconFrame>();
		this.mPageType = pageType;
		this.mPageTemplateIdx = pageTemplateIndex;
		this.mThemeName = mThemeName;
		this.mIsLocal = isLocal;
		this.mCoverType = coverType;
		initPageTemplate(context);
	}

	/**
	 * Rebuilds a template for an existing page. It copies the page's identity and content fields,
	 * loads the XML, then merges the page's text list into the frames that were just parsed, so
	 * the saved text, colors, geometry and fonts replace the template defaults.
	 */
	public InstagramBookPageTemplate(Context context, InstagramBookPage page,  int coverType,  String themeName, int isLocal, boolean isUpload){
		mListTextFrame = new ArrayList<TextFrame>();
		mListImageFrame = new ArrayList<ImageFrame>();
		mListIconFrame = new ArrayList<IconFrame>();
		
		mSelImageCell = -1;
		mPageIdx = page.mPageIdx;
		mPageType = page.mPageType;
		mPageTemplateIdx = page.mPageTemplateIdx;
		mIsLocal = page.mIsLocal;
		m_nBorderColorIdx = page.m_nBorderColorIdx;
		// mPhotoList must be assigned before initPageTemplate runs, because its final pass reads
		// each photo's other-frame geometry to move the image frames. Loading first would leave
		// every frame at its template position.
		mPhotoList = page.mPhotoList;
		mTextList = page.mTextList;
		mPreviewFileName = page.mPreviewFileName;
		
		
		// These arguments override the values taken from page above. mIsLocal, for example, ends
		// up as isLocal and not as page.mIsLocal.
		mCoverType = coverType;
		mThemeName = themeName;
		mIsLocal = isLocal;
		mIsUpload = isUpload;
		
		// Must run before the merge loop below, which indexes into the mListTextFrame that this
		// load fills.
		initPageTemplate(context);
		
		// Each saved entry with m_nCopy_num other than -1 becomes a new frame that points at the
		// DOM node of template frame m_nCopy_num. Every other entry overwrites the template frame
		// at the same index i. For saved entries [a, b, copy-of-0], frames 0 and 1 take a and b,
		// and a third frame sharing frame 0's node is appended. A copy entry's m_nCopy_num, and
		// each plain entry's index, must name an existing template frame.
		for(int i = 0; i < page.mTextList.size(); i ++){
			if(page.mTextList.get(i).m_nCopy_num != -1){
				TextFrame newFrame = new TextFrame();
				newFrame.text = page.mTextList.get(i).text;
				newFrame.colorR = page.mTextList.get(i).colorR;
		        newFrame.colorG = page.mTextList.get(i).colorG;
		        newFrame.colorB = page.mTextList.get(i).colorB;
		        newFrame.x = page.mTextList.get(i).x;
		        newFrame.y = page.mTextList.get(i).y;
		        newFrame.width = page.mTextList.get(i).width;
		        newFrame.height = page.mTextList.get(i).height;
		        newFrame.mTextKind = page.mTextList.get(i).mTextKind;
		        newFrame.mTextType = page.mTextList.get(i).mTextType;
		        newFrame.mTextAlign = page.mTextList.get(i).mTextAlign;
		        newFrame.mFontSize = page.mTextList.get(i).mFontSize;
		        newFrame.groupName = page.mTextList.get(i).groupName;
		        newFrame.mFontName = page.mTextList.get(i).mFontName;
		        newFrame.mFontStyle = page.mTextList.get(i).mFontStyle;
		        newFrame.m_nCopy_num = page.mTextList.get(i).m_nCopy_num;
		        // The copy shares the same Node object rather than a clone. setValueToDocument
		        // writes each frame into that node and clones it right away, so the original and
		        // the copy each still produce their own output node.
		        newFrame.curNode = mListTextFrame.get(newFrame.m_nCopy_num).curNode;
		        mListTextFrame.add(newFrame);
			}else{
				// Only the text, color, geometry, kind, type, align, size, group and font fields
				// are overwritten. The frame's curNode stays the one parsed from the template.
				mListTextFrame.get(i).text = page.mTextList.get(i).text;
				mListTextFrame.get(i).colorR = page.mTextList.get(i).colorR;
				mListTextFrame.get(i).colorG = page.mTextList.get(i).colorG;
				mListTextFrame.get(i).colorB = page.mTextList.get(i).colorB;
				mListTextFrame.get(i).x = page.mTextList.get(i).x;
				mListTextFrame.get(i).y = page.mTextList.get(i).y;
				mListTextFrame.get(i).width = page.mTextList.get(i).width;
				mListTextFrame.get(i).height = page.mTextList.get(i).height;
				mListTextFrame.get(i).mTextKind = page.mTextList.get(i).mTextKind;
				mListTextFrame.get(i).mTextType = page.mTextList.get(i).mTextType;
				mListTextFrame.get(i).mTextAlign = page.mTextList.get(i).mTextAlign;
				mListTextFrame.get(i).mFontSize = page.mTextList.get(i).mFontSize;
				mListTextFrame.get(i).groupName = page.mTextList.get(i).groupName;
				mListTextFrame.get(i).mFontName = page.mTextList.get(i).mFontName;
				mListTextFrame.get(i).mFontStyle = page.mTextList.get(i).mFontStyle;
			}
		}
	}
	
	/**
	 * Builds a detached copy that holds only the cover type, copied text frames, copied image
	 * frames and copied photos. It has no DOM, page type or icon frames. TextFrame.copy leaves
	 * curNode null and ImageFrame.copy keeps only the group name, so the copy cannot be written
	 * back to XML as it is.
	 */
	public InstagramBookPageTemplate copy(){
		InstagramBookPageTemplate returnData = new InstagramBookPageTemplate();
		returnData.mCoverType = this.mCoverType;
		returnData.mListTextFrame = new ArrayList<InstagramBookPageTemplate.TextFrame>();
		returnData.mListImageFrame = new ArrayList<InstagramBookPageTemplate.ImageFrame>();
		returnData.mPhotoList  = new ArrayList<InstagramBookFile>();
		for(TextFrame frame : mListTextFrame){
			returnData.mListTextFrame.add(frame.copy());
		}
		
		for(ImageFrame frame : mListImageFrame){
			returnData.mListImageFrame.add(frame.copy());
		}
		
		for(InstagramBookFile page : mPhotoList){
			returnData.mPhotoList.add(page.copy());
		}
		return returnData;
	}
	
	/**
	 * Reloads the template chosen by the current fields. The lists and nodes are cleared first, so
	 * a failed load leaves empty lists, null nodes and isInitSuccess false. Only IOException and
	 * the two parser exceptions are caught; a runtime exception from a missing node or attribute
	 * reaches the caller.
	 */
	public void initPageTemplate(Context context) {
		try {
			isInitSuccess = false;
			// With isFromCart set, the existing text frames are kept and the textFrame scan below
			// is skipped, so the text frames are not parsed again.
			if(isFromCart == false)
				mListTextFrame.clear();
			mListImageFrame.clear();
			mListIconFrame.clear();
			mNodeBackground = null;
			mNodePage = null;
			xmlUrl ="";
			// A new builder with default factory settings is created on every call.
			DocumentBuilder builder = DocumentBuilderFactory.newInstance().newDocumentBuilder();
			// Cover types 1, 12, 13 and 14 use files numbered 001, 002, 003 and 004, each with the
			// size prefix from mCoverType; only type 1 has a preview variant. Types 2 and 3 use
			// prolog and epilog files, and types 5, 7 and 6 use page files 001, 002 and 003, but
			// only when mCoverType is 1. For theme T and type 13 the path is
			// INSTAGRAM_DOWNLOAD_DIR + "T/xml/" + size prefix + "_insta_cover_T003.xml".
			if(mPageType == 1){
				if(mIsUpload)
					xmlUrl = GlobalConst.INSTAGRAM_DOWNLOAD_DIR + mThemeName + "/xml/" + GlobalFunction.getInstagramBookCoverSizeString(mCoverType) + "_insta_cover_" + mThemeName + "001" + ".xml";
				else
					xmlUrl = GlobalConst.INSTAGRAM_DOWNLOAD_DIR + mThemeName + "/xml/" + GlobalFunction.getInstagramBookCoverSizeString(mCoverType) + "_insta_cover_" + mThemeName + "_preview001" + ".xml";
			}else if(mPageType == 12){
				xmlUrl = GlobalConst.INSTAGRAM_DOWNLOAD_DIR + mThemeName + "/xml/" + GlobalFunction.getInstagramBookCoverSizeString(mCoverType) + "_insta_cover_" + mThemeName + "002" + ".xml";
			}else if(mPageType == 13){
				xmlUrl = GlobalConst.INSTAGRAM_DOWNLOAD_DIR + mThemeName + "/xml/" + GlobalFunction.getInstagramBookCoverSizeString(mCoverType) + "_insta_cover_" + mThemeName + "003" + ".xml";
			}else if(mPageType == 14){
				xmlUrl = GlobalConst.INSTAGRAM_DOWNLOAD_DIR + mThemeName + "/xml/" + GlobalFunction.getInstagramBookCoverSizeString(mCoverType) + "_insta_cover_" + mThemeName + "004" + ".xml";
			}else if(mPageType == 2){
				if(mCoverType == 1) {
					xmlUrl = GlobalConst.INSTAGRAM_DOWNLOAD_DIR + mThemeName + "/xml/11x8_instagram_prolog_" + mThemeName + "001" + ".xml";
				}
			}
			else if(mPageType == 3) {
				if(mCoverType == 1) {
					xmlUrl = GlobalConst.INSTAGRAM_DOWNLOAD_DIR + mThemeName + "/xml/11x8_instagram_epilog_" + mThemeName + "001" + ".xml";
				}
			}
			else if(mPageType == 5) {
				if(mCoverType == 1) {
					xmlUrl = GlobalConst.INSTAGRAM_DOWNLOAD_DIR + mThemeName + "/xml/11x8_instagram_page_" + mThemeName + "001" + ".xml";
				}
			}
			else if(mPageType == 7) {
				if(mCoverType == 1) {
					xmlUrl = GlobalConst.INSTAGRAM_DOWNLOAD_DIR + mThemeName + "/xml/11x8_instagram_page_" + mThemeName + "002" + ".xml";
				}
			}
			else if(mPageType == 6) {
				if(mCoverType == 1) {
					xmlUrl = GlobalConst.INSTAGRAM_DOWNLOAD_DIR + mThemeName + "/xml/11x8_instagram_page_" + mThemeName + "003" + ".xml";
				}
			}
				
			// An empty xmlUrl from an unmatched branch makes this constructor throw
			// FileNotFoundException, which is an IOException, so the catch below takes it. Unlike
			// resetBackground, no cache prefix is added here.
			FileInputStream xmlStream = new FileInputStream(xmlUrl);
			// The finally block closes the stream even when parsing throws.
			try {
				mDocumentXML = builder.parse(xmlStream);
			} finally {
				xmlStream.close();
			}
			// Only direct children of the root element are scanned. The first book element wins,
			// and inside it the first page element; any later book or page is ignored.
			NodeList childNodeList = mDocumentXML.getDocumentElement().getChildNodes();
			for(int i = 0; i < childNodeList.getLength(); i++){
				Node curNode = childNodeList.item(i);
				if(curNode.getNodeType() == Node.ELEMENT_NODE && curNode.getNodeName().equals("book")){
					
					NodeList xmlNodeList = curNode.getChildNodes();
					for(int j = 0; j < xmlNodeList.getLength(); j ++) {
						Node chNode = xmlNodeList.item(j);
						if(chNode.getNodeType() == Node.ELEMENT_NODE && chNode.getNodeName().equals("page")){
							mNodePage = chNode;
							break;
						}
					}
					
					break;
				}
			}
			
			// If no page element was found, mNodePage is null here. The resulting
			// NullPointerException is not one of the caught types, so it reaches the caller.
			NodeList chNodeList = mNodePage.getChildNodes();
			for(int j = 0; j < chNodeList.getLength(); j++) {
				Node curNode = chNodeList.item(j);
				if(curNode.getNodeType() == Node.ELEMENT_NODE){
					// An image whose src is res:background becomes the background, and every other
					// image becomes an icon frame. An image element without a src attribute makes
					// getNamedItem return null and throws here.
					if(curNode.getNodeName().equals("image") && curNode.getAttributes().getNamedItem("src").getTextContent().equals("res:background")){
						mNodeBackground = curNode;
					}else{
						if(curNode.getNodeName().equals("image")){
							IconFrame frame = new IconFrame(curNode);
							mListIconFrame.add(frame);
						}
					}
					
					// textFrame elements are parsed only when the cart flag is off, which matches
					// the list being kept at the top of this method.
					if(curNode.getNodeName().equals("textFrame") && !isFromCart){
						TextFrame frame = new TextFrame(curNode);
						mListTextFrame.add(frame);
					}
					
					// The order of imageFrame elements in the file decides which photo each frame
					// pairs with later.
					if(curNode.getNodeName().equals("imageFrame")) {
						ImageFrame frame = new ImageFrame(curNode);
						mListImageFrame.add(frame);
					}
				}
			}
			
			//수정된 프렘의 위치와 크기에 기초하여 화면상에 이미지위치를 계산한다.
			for(int i = 0; i < mListImageFrame.size(); i++){
				// A photo with positive other-frame width and height replaces the template
				// geometry of the frame at the same index and marks it as edited. For example,
				// photo 0 with otherFrame 10, 20, 300, 200 puts frame 0 at x 10, y 20 with width
				// 300 and height 200. Photos beyond the frame count, and null photos, are skipped.
				if(mPhotoList.size() > i && mPhotoList.get(i) != null && mPhotoList.get(i).otherFrameWidth > 0 && mPhotoList.get(i).otherFrameHeight > 0){
					mListImageFrame.get(i).mIsEdited = true;
					mListImageFrame.get(i).x = mPhotoList.get(i).otherFrameX;
					mListImageFrame.get(i).y = mPhotoList.get(i).otherFrameY;
					mListImageFrame.get(i).width = mPhotoList.get(i).otherFrameWidth;
					mListImageFrame.get(i).height = mPhotoList.get(i).otherFrameHeight;
				}
			}
			
			if(mNodePage == null)
				isInitSuccess = false;
			
			if(mNodeBackground == null)
				isInitSuccess = false;
			
			// Reached only when the parse and both scans finished without a caught exception.
			isInitSuccess = true;
		} catch (IOException e) {
			// Only the stack trace is printed. The fields stay in the cleared state set at the
			// start of the try block.
			e.printStackTrace();
		}catch (ParserConfigurationException e) {
			e.printStackTrace();
		}catch (SAXException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Reloads only the background node and icon frames from a template file and leaves the text
	 * and image frame lists as they are. It still replaces mDocumentXML and mNodePage with the
	 * newly parsed ones. Paths exist only when mCoverType is 1, and the cover file here always
	 * uses the fixed 8x6 prefix, with no preview or upload variants.
	 */
	public void resetBackground(Context context, int pageTemplateIndex, String themeName, int isLocal) {
		this.mPageTemplateIdx = pageTemplateIndex;
		this.mThemeName = themeName;
		this.mIsLocal = isLocal;
		try {
			isInitSuccess = false;
			mListIconFrame.clear();
			mNodeBackground = null;
			mNodePage = null;
			xmlUrl ="";
			DocumentBuilder builder = DocumentBuilderFactory.newInstance().newDocumentBuilder();
			if(mPageType == 1){
				if(mCoverType == 1)
					xmlUrl = GlobalConst.INSTAGRAM_DOWNLOAD_DIR + mThemeName + "/xml/8x6_insta_cover_" + mThemeName + "001" + ".xml";
			}else if(mPageType == 2){
				if(mCoverType == 1)
					xmlUrl = GlobalConst.INSTAGRAM_DOWNLOAD_DIR + mThemeName + "/xml/11x8_instagram_prolog_" + mThemeName + "001" + ".xml";
			}
			else if(mPageType == 3) {
				if(mCoverType == 1)
					xmlUrl = GlobalConst.INSTAGRAM_DOWNLOAD_DIR + mThemeName + "/xml/11x8_instagram_epilog_" + mThemeName + "001" + ".xml";
			}
			else if(mPageType == 5) {
				if(mCoverType == 1)
					xmlUrl = GlobalConst.INSTAGRAM_DOWNLOAD_DIR + mThemeName + "/xml/11x8_instagram_page_" + mThemeName + "001" + ".xml";
			}
			else if(mPageType == 7) {
				if(mCoverType == 1)
					xmlUrl = GlobalConst.INSTAGRAM_DOWNLOAD_DIR + mThemeName + "/xml/11x8_instagram_page_" + mThemeName + "002" + ".xml";
			}
			else if(mPageType == 6) {
				if(mCoverType == 1)
					xmlUrl = GlobalConst.INSTAGRAM_DOWNLOAD_DIR + mThemeName + "/xml/11x8_instagram_page_" + mThemeName + "003" + ".xml";
			}
			// Unlike initPageTemplate, the path is prefixed with GlobalConst.CACHE_DIR_FULL. When
			// no branch matched, only that prefix is opened.
			FileInputStream xmlStream = new FileInputStream(GlobalConst.CACHE_DIR_FULL+ xmlUrl);
			try {
				mDocumentXML = builder.parse(xmlStream);
			} finally {
				xmlStream.close();
			}
			NodeList childNodeList = mDocumentXML.getDocumentElement().getChildNodes();
			for(int i = 0; i < childNodeList.getLength(); i++){
				Node curNode = childNodeList.item(i);
				if(curNode.getNodeType() == Node.ELEMENT_NODE && curNode.getNodeName().equals("book")){
					
					NodeList xmlNodeList = curNode.getChildNodes();
					for(int j = 0; j < xmlNodeList.getLength(); j ++) {
						Node chNode = xmlNodeList.item(j);
						if(chNode.getNodeType() == Node.ELEMENT_NODE && chNode.getNodeName().equals("page")){
							mNodePage = chNode;
							break;
						}
					}
					
					break;
				}
			}
			
			// As in initPageTemplate, a missing page element leaves mNodePage null, and the
			// exception this throws is not caught here.
			NodeList chNodeList = mNodePage.getChildNodes();
			mListIconFrame.clear();
			for(int j = 0; j < chNodeList.getLength(); j++) {
				Node curNode = chNodeList.item(j);
				if(curNode.getNodeType() == Node.ELEMENT_NODE){
					if(curNode.getNodeName().equals("image") && curNode.getAttributes().getNamedItem("src").getTextContent().equals("res:background")){
						mNodeBackground = curNode;
					}else{
						if(curNode.getNodeName().equals("image")){
							IconFrame frame = new IconFrame(curNode);
							mListIconFrame.add(frame);
						}
					}
				}
			}
			
			if(mNodeBackground == null)
				isInitSuccess = false;
			
			isInitSuccess = true;
		} catch (IOException e) {
			e.printStackTrace();
		}catch (ParserConfigurationException e) {
			e.printStackTrace();
		}catch (SAXException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Parses the page element's width attribute as a float. It returns 0 when no page is loaded. A
	 * missing attribute throws NullPointerException, and a non-numeric value throws
	 * NumberFormatException. Both writer methods use the result as the upper limit for image frame
	 * widths.
	 */
	public float getPageWidth(){
		if(mNodePage == null)
			return 0;
		
		String imgWidth = mNodePage.getAttributes().getNamedItem("width").getTextContent();
		return Float.parseFloat(imgWidth);
	}
	
	/**
	 * Same as getPageWidth but for the height attribute. The writer methods use it to limit image
	 * frame heights.
	 */
	public float getPageHeight(){
		if(mNodePage == null)
			return 0;
		
		String imgHeight = mNodePage.getAttributes().getNamedItem("height").getTextContent();
		return Float.parseFloat(imgHeight);
	}
	
	/**
	 * Returns the background element's filename attribute, or null when no background was found.
	 */
	public String getBackgroundImageName(){
		if(mNodeBackground != null){
			return mNodeBackground.getAttributes().getNamedItem("filename").getTextContent();
		}
		
		return null;
	}
	
	/**
	 * Updates the template index, theme and local flag, then fully reloads. This clears the image
	 * and icon frames (and the text frames unless isFromCart is set) and applies the photos'
	 * edited frame geometry again.
	 */
	public void setTemplateIndex(Context context, int pageTemplateIndex, String themeName, int isLocal){
		this.mPageTemplateIdx = pageTemplateIndex;
		this.mThemeName = themeName;
		this.mIsLocal = isLocal;
		initPageTemplate(context);
	}
	
	/**
	 * Writes the current frames into the page node for a normal page. Each image frame is clamped
	 * and paired with mPhotoList entry i, whose frame rectangle is overwritten. Each text frame
	 * writes its values into its node. The nodes are cloned, the old imageFrame and textFrame
	 * children are removed, and the clones are put back. imagePath is used as the prefix of each
	 * image's src attribute.
	 */
	public void setValueToDocument(String imagePath, Context context, String date){
		ArrayList<Node> listBackgroundNode = new ArrayList<Node>();
		ArrayList<Node> listImageNode = new ArrayList<Node>();
		ArrayList<Node> listIconImageNode = new ArrayList<Node>();
		ArrayList<Node> listTextNode = new ArrayList<Node>();
		
		// Needs a loaded background; with mNodeBackground null this throws a NullPointerException
		// before anything is written.
		listBackgroundNode.add(mNodeBackground.cloneNode(true));
		// mPhotoList must have at least as many entries as there are image frames, or get(i)
		// throws IndexOutOfBoundsException.
		for(int i = 0; i < mListImageFrame.size(); i++){
			ImageFrame img = mListImageFrame.get(i);
			InstagramBookFile imgFile = mPhotoList.get(i);
			// Clamping changes the frame itself, so later calls see the clamped values. Negative
			// positions become 0 and sizes are capped at the page size, but x plus width is not
			// checked. On an 800-wide page, x -5 and width 900 become x 0 and width 800.
			if(img.y < 0) img.y = 0;
			if(img.x < 0) img.x = 0;
			if(img.height > getPageHeight()) img.height = getPageHeight();
			if(img.width > getPageWidth()) img.width = getPageWidth();
			
			// These four values are written into the stored photo object itself, not a copy.
			// setSrcNode reads them to place the content.
			imgFile.mFrameBottom = img.y + img.height;
			imgFile.mFrameLeft = img.x;
			imgFile.mFrameRight = img.x + img.width;
			imgFile.mFrameTop = img.y;
			// setSrcNode changes the frame's live node. The clone is taken afterwards, so the list
			// holds a snapshot that later edits to the frame do not reach.
			img.setSrcNode(imagePath, imgFile);
			listImageNode.add(img.curNode.cloneNode(true));
		}
		
		if(mListTextFrame.size() > 0) {
			for(TextFrame frame : mListTextFrame) {
				// Kind 10 is set for date-type frames by TextFrame parsing. Their text is cleared
				// on the frame itself before writing, so the cleared text persists.
				if(frame.mTextKind == 10) {
					frame.text = "";
				}
				
				// A non-empty style is joined to the resolved font name with one space, so a style
				// of Bold on family F gives "F Bold".
				String fontStyle = "";
				if(!frame.mFontStyle.equals(""))
					fontStyle = " " + frame.mFontStyle;
				
				// Normal pages always write angle 0 and use the frame's own position, with no
				// offset.
				frame.setTextValue(context, frame.text, GlobalFunction.getFontName(context, frame.mFontName) + fontStyle, Integer.toString(frame.colorR), Integer.toString(frame.colorG), Integer.toString(frame.colorB), frame.x, frame.y, frame.width, frame.height, frame.mTextAlign, 0);
				listTextNode.add(frame.curNode.cloneNode(true));
			}
		}

		// getChildNodes returns a live list, so children are removed from the end. Going forward
		// would shift the next sibling into the removed slot and skip it.
		NodeList curNodeList = mNodePage.getChildNodes();
		for(int i = curNodeList.getLength() - 1; i >= 0; i--){
			Node chNode = curNodeList.item(i);
			if(chNode.getNodeType() == Node.ELEMENT_NODE && chNode.getNodeName().equals("imageFrame")){
				mNodePage.removeChild(chNode);
			}else{
				if(chNode.getNodeType() == Node.ELEMENT_NODE && chNode.getNodeName().equals("textFrame")){
					mNodePage.removeChild(chNode);
				}
			}
		}
		
		// Clones are inserted before child index 4 from last to first, so they end up in list
		// order. With clones A, B, C and at least five children, C goes to index 4, then B before
		// it, then A, giving A, B, C from index 4. The index counts every node, including
		// whitespace text, so the position depends on how the template is formatted. With four or
		// fewer children, the clone is appended instead.
		for(int i = listImageNode.size() - 1; i >= 0; i--){
			if(mNodePage.getChildNodes().getLength() > 4)
				mNodePage.insertBefore(listImageNode.get(i), mNodePage.getChildNodes().item(4));
			else
				mNodePage.appendChild(listImageNode.get(i));
		}
		
		// Text clones go at the end of the page after all other children, so they come after the
		// images in document order.
		for(int i = 0; i < listTextNode.size(); i++){
			mNodePage.appendChild(listTextNode.get(i));
		}	
	}
	
	/**
	 * Writes the current frames into a cover page. It works like setValueToDocument, with three
	 * differences: each photo's frame rectangle goes into a new InstagramBookFile instead of the
	 * stored one, page type 1 gets centring offsets, and the text type chooses the font, angle and
	 * position. imagePath is used as the src prefix.
	 */
	public void setCoverValueToDocument(String imagePath, String date, String uploadPath, String coverTitle, Context context){
		ArrayList<Node> listBackgroundNode = new ArrayList<Node>();
		ArrayList<Node> listImageNode = new ArrayList<Node>();
		ArrayList<Node> listIconImageNode = new ArrayList<Node>();
		ArrayList<Node> listTextNode = new ArrayList<Node>();
		
		listBackgroundNode.add(mNodeBackground.cloneNode(true));
		float diffX = 0;
		float diffY = 0;
		
		float coverWidth = getPageWidth(), coverHeight = getPageHeight();
		if(mPageType == 1){
			// The temporary template uses the same page type, cover type and theme, but its
			// mIsUpload is false, so it reads the preview cover file. Its size is compared with
			// this page's size to work out the centring offsets.
			InstagramBookPageTemplate temp = new InstagramBookPageTemplate(context, 1, mCoverType,  mThemeName, mIsLocal);
			coverWidth = temp.getPageWidth();
			
			float pageWidth = getPageWidth();
			coverHeight = temp.getPageHeight();
			float pageHeight = getPageHeight();
			
			// For example, a page 500 wide and a preview cover 480 wide give diffX (500 - 480) / 2
			// = 10. If both are the same size, the offsets stay 0.
			diffX=(pageWidth-coverWidth)/2;
			diffY=(pageHeight-coverHeight)/2;
		}
		
		for(int i = 0; i < mListImageFrame.size(); i++){
			ImageFrame img = mListImageFrame.get(i);
			if(img.y < 0) img.y = 0;
			if(img.x < 0) img.x = 0;
			if(img.height > getPageHeight()) img.height = getPageHeight();
			if(img.width > getPageWidth()) img.width = getPageWidth();
			InstagramBookFile temp = mPhotoList.get(i);
			// A fresh object receives the copied fields and the clamped frame rectangle, so the
			// stored photo keeps its own frame values, unlike in setValueToDocument. Its group
			// name comes from the image frame rather than from the photo.
			InstagramBookFile imgFile = new InstagramBookFile();
			
			imgFile.mIsEdited = temp.mIsEdited;
			imgFile.m_Height = temp.m_Height;
			imgFile.m_nRotation = temp.m_nRotation;
			imgFile.m_nThumbId = temp.m_nThumbId;
			imgFile.m_strFilePath = temp.m_strFilePath;
			imgFile.m_strTakenDate = temp.m_strTakenDate;
			imgFile.m_Width = temp.m_Width;
			
			imgFile.mCropBottom = temp.mCropBottom;
			imgFile.mCropLeft = temp.mCropLeft;
			imgFile.mCropRight = temp.mCropRight;
			imgFile.mCropTop = temp.mCropTop;
			
			imgFile.mFrameBottom = img.y + img.height;
			imgFile.mFrameLeft = img.x;
			imgFile.mFrameRight = img.x + img.width;
			imgFile.mFrameTop = img.y;
			
			imgFile.mHasBorder = temp.mHasBorder;
			imgFile.mImageBottom = temp.mImageBottom;
			imgFile.mImageLeft = temp.mImageLeft;
			imgFile.mImageRight = temp.mImageRight;
			imgFile.mImageTop = temp.mImageTop;
			imgFile.mMatrixValues = temp.mMatrixValues;
			imgFile.uploadFileName = temp.uploadFileName;
			imgFile.maskType = temp.maskType;
			imgFile.groupName = img.groupName;
			// Only photos that carried their own frame geometry, which initPageTemplate copied
			// into the frame, are shifted by the centring offsets. Template-positioned photos are
			// left in place.
			if(temp.otherFrameWidth > 0 && temp.otherFrameHeight > 0) {
				imgFile.mFrameLeft += diffX;
				imgFile.mFrameRight += diffX;
				imgFile.mFrameTop += diffY;
				imgFile.mFrameBottom += diffY;
			}
			   
			img.setSrcNode(imagePath, imgFile);
			listImageNode.add(img.curNode.cloneNode(true));
		}
		
		if(mListTextFrame.size() > 0) {
			for(TextFrame frame : mListTextFrame) {
				if(frame.mTextKind == 10) {
					frame.text = "";
				}
				
				String fontStyle = "";
				if(!frame.mFontStyle.equals(""))
					fontStyle = " " + frame.mFontStyle;
				
				// Title types 5 and 6 are shifted by the centring offsets, and type 6 is written
				// at 90 degrees. Types 7 and 11 use the fixed family literal instead of the
				// resolved frame font. Type 8 replaces its text with the current date. Every other
				// type is written unshifted at angle 0 with its own font.
				if(frame.mTextType == 6 || frame.mTextType == 5)
					frame.setTextValue(context, frame.text, GlobalFunction.getFontName(context, frame.mFontName) + fontStyle, Integer.toString(frame.colorR), Integer.toString(frame.colorG), Integer.toString(frame.colorB), frame.x + diffX, frame.y + diffY, frame.width, frame.height, frame.mTextAlign, frame.mTextType == 6 ? 90 : 0);
				else if(frame.mTextType == 7)
					frame.setTextValue(context, frame.text, "나눔고딕" + fontStyle, Integer.toString(frame.colorR), Integer.toString(frame.colorG), Integer.toString(frame.colorB), frame.x, frame.y, frame.width, frame.height, frame.mTextAlign, 0);
				else if(frame.mTextType == 8) {
					// The date is taken when this method runs, not from the date parameter. Its
					// format is whatever GlobalFunction.getDateString produces.
					Date curDate = new Date();
					String sDate = GlobalFunction.getDateString(curDate);
					frame.setTextValue(context, sDate, "나눔고딕" + fontStyle, Integer.toString(frame.colorR), Integer.toString(frame.colorG), Integer.toString(frame.colorB), frame.x, frame.y, frame.width, frame.height, frame.mTextAlign, 0);
				}else if(frame.mTextType == 11)
					frame.setTextValue(context, frame.text, "나눔고딕" + fontStyle, Integer.toString(frame.colorR), Integer.toString(frame.colorG), Integer.toString(frame.colorB), frame.x, frame.y, frame.width, frame.height, frame.mTextAlign, 0);
				else
					frame.setTextValue(context, frame.text, GlobalFunction.getFontName(context, frame.mFontName) + fontStyle, Integer.toString(frame.colorR), Integer.toString(frame.colorG), Integer.toString(frame.colorB), frame.x, frame.y, frame.width, frame.height, frame.mTextAlign, 0);
				
				listTextNode.add(frame.curNode.cloneNode(true));
			}
		}
		
		// The list is live, so removal runs from the end, as in setValueToDocument.
		NodeList curNodeList = mNodePage.getChildNodes();
		for(int i = curNodeList.getLength() - 1; i >= 0; i--){
			Node chNode = curNodeList.item(i);
			if(chNode.getNodeType() == Node.ELEMENT_NODE && chNode.getNodeName().equals("imageFrame")){
				mNodePage.removeChild(chNode);
			}else{
				if(chNode.getNodeType() == Node.ELEMENT_NODE && chNode.getNodeName().equals("textFrame")){
					mNodePage.removeChild(chNode);
				}
			}
		}
		
		// Same insertion before child index 4 as in setValueToDocument, so the order of the clones
		// is kept when the page has more than four children.
		for(int i = listImageNode.size() - 1; i >= 0; i--){
			if(mNodePage.getChildNodes().getLength() > 4)
				mNodePage.insertBefore(listImageNode.get(i), mNodePage.getChildNodes().item(4));
			else
				mNodePage.appendChild(listImageNode.get(i));
		}
		
		// Text clones are appended after everything else on the cover page.
		for(int i = 0; i < listTextNode.size(); i++){
			mNodePage.appendChild(listTextNode.get(i));
		}	
	}
	
	public String getXmlUrl(){
		return xmlUrl;
	}
	
	/**
	 * Base for frames read from the page. The constructor takes the x, y, width and height
	 * attributes as floats, so a missing attribute throws NullPointerException and a non-numeric
	 * value throws NumberFormatException.
	 */
	public class PageElement implements Serializable{
		public float x, y;
		public float width, height;
		public Node curNode = null;
		
		public PageElement(Node node){
			curNode = node;
			x =  Float.parseFloat(curNode.getAttributes().getNamedItem("x").getTextContent());
			y =  Float.parseFloat(curNode.getAttributes().getNamedItem("y").getTextContent());
			width = Float.parseFloat(curNode.getAttributes().getNamedItem("width").getTextContent());
			height = Float.parseFloat(curNode.getAttributes().getNamedItem("height").getTextContent());
		}
		
		/**
		 * Leaves the geometry at 0 and curNode null. It is used by the copy methods and by the
		 * merge constructor.
		 */
		public PageElement(){
			
		}
	}
	
	/**
	 * A text box parsed from a textFrame element. It holds its classification, text, color,
	 * alignment and font, and it rewrites its own node through mDocumentXML.
	 */
	public class TextFrame extends PageElement{
		/**
		 * -1 until classified. The values assigned here are 1 to 8 and 11, and getPrintFontSize
		 * and setCoverValueToDocument branch on them.
		 */
		public int mTextType = -1;
		public String text = "";
		public int colorR, colorG, colorB;
		public Paint.Align mTextAlign = Paint.Align.CENTER;
		public String mVerticalAlign = "middle";
		public String mFontName = "nanumgothic";
		public String mFontStyle = "";
		public int mFontSize = 14;
		public String groupName = "";
		/**
		 * 9 by default. The value 10 makes both writer methods clear the text before writing.
		 */
		public int mTextKind = 9;
		/**
		 * -1 for frames parsed from the template. Otherwise it is the index of the template frame
		 * whose node this frame shares; only the merge constructor sets it.
		 */
		public int m_nCopy_num = -1;
		
		/**
		 * Classifies the frame in four steps, in order. The publogapp label comes first, then
		 * publogapp_option can override the group and kind, then the page-type-3 fallback applies,
		 * then the cover angle fallback. After that, color, size, alignment and font are read from
		 * the text child's style. All of this sits in one try block, so the first exception stops
		 * the remaining steps and leaves their defaults.
		 */
		public TextFrame(Node node){
			super(node);
			try {
				// The recognised labels map to fixed pairs. The left and right date labels give
				// types 3 and 4 with kind 10 and groups leftphoto and rightphoto. The writing
				// labels give type 1 or 2 with kind 9, the two title labels give types 5 and 6,
				// and the last two give types 7 and 8. An unrecognised label leaves the type at
				// -1.
				if(curNode.getAttributes().getNamedItem("publogapp") != null){
					String groupTemp = curNode.getAttributes().getNamedItem("publogapp").getTextContent();
					if(groupTemp.equals("왼쪽촬영일")){
						mTextType = 3;
						mTextKind = 10;
						groupName = "leftphoto"; 
					} else if(groupTemp.equals("왼쪽글쓰기")){
						mTextType = 1;
						mTextKind = 9;
					} else if(groupTemp.equals("오른쪽촬영일")){
						mTextType = 4;
						mTextKind = 10;
						groupName = "rightphoto"; 
					} else if(groupTemp.equals("오른쪽글쓰기")){
						mTextType = 2;
						mTextKind = 9;
					} else if(groupTemp.equals("가로제목")) {
						mTextType = 5;
						mTextKind = 5;
					}else if(groupTemp.equals("세로제목")) {
						mTextType = 6;
						mTextKind = 6;
					}else if(groupTemp.equals("글쓰기")) {
						mTextType = 1;
						mTextKind = 9;
					}else if(groupTemp.equals("지은이")) {
						mTextType = 7;
						mTextKind = 7;
					}else if(groupTemp.equals("만든일")) {
						mTextType = 8;
						mTextKind = 8;
					}
				}
				
				// Entries are separated by semicolons and written as key:value. group sets the
				// group name, and type sets kind 10 for date and 9 for anything else. The loop
				// stops at the first entry without a colon: in "group:a;;type:date" the empty
				// middle entry ends the loop before type is read. A trailing semicolon is fine,
				// because split drops trailing empty strings.
				if(curNode.getAttributes().getNamedItem("publogapp_option") != null) {
					String settingValue = curNode.getAttributes().getNamedItem("publogapp_option").getTextContent();
					String settingArry[] = settingValue.split(";");
					for(int i = 0; i < settingArry.length; i ++) {
						String oneChangeSettingArry[] = settingArry[i].split(":");
						if(oneChangeSettingArry.length < 2)
							break;
						String key = oneChangeSettingArry[0];						
						String val = oneChangeSettingArry[1];	
						
						
						if(key.equals("group")) {
							groupName = val; 
						}
						
						if(key.equals("type")) {
							
							if(val.equals("date"))
								mTextKind = 10;
							else
								mTextKind = 9;
						}
						
					}
				}
				
				// Reads the enclosing page's mPageType. On a type 3 page, a textFrame with neither
				// attribute becomes type and kind 11, which the cover writer prints with the fixed
				// family and getPrintFontSize prints at 7.
				if(curNode.getAttributes().getNamedItem("publogapp_option") == null && curNode.getAttributes().getNamedItem("publogapp") == null && mPageType == 3){
					mTextType = 11;
					mTextKind = 11;
				}
				
				// Unlabelled text on a type 1 page is classified by its angle attribute, truncated
				// to int. "0.4" gives 0 and a horizontal title (type 5), while "90.000000" gives
				// type 6. A missing angle attribute throws, and the catch below ends the
				// constructor.
				if(mTextType == -1 && mPageType == 1 ) {
					float angle = Float.parseFloat(curNode.getAttributes().getNamedItem("angle").getTextContent());
					if((int)angle == 0) {
						mTextType = 5;
						mTextKind = 5;
					}
					else {
						mTextType = 6;
						mTextKind = 6;
					}
				}
				
				// Every text child is read, so if there are several, the last one's text and style
				// win. getTextContent includes any CDATA content.
				NodeList xmlNodeList = curNode.getChildNodes();
					
				for(int j = 0; j < xmlNodeList.getLength(); j ++) {
					Node chNode = xmlNodeList.item(j);
					if(chNode.getNodeType() == Node.ELEMENT_NODE && chNode.getNodeName().equals("text")){
						text = chNode.getTextContent();
						String strStyle = chNode.getAttributes().getNamedItem("style").getTextContent();
						// For example, "color:rgb(12,34,56)" sets R 12, G 34 and B 56,
						// "font-size:14.5" gives 14, and text-align keeps CENTER unless the value
						// is left or right. For font-family, any value other than the quoted
						// default gothic family takes the second space-separated word minus its
						// last character, so "'Family Pen'" gives Pen. Keys must have no leading
						// spaces to match.
						String strStyles[] = strStyle.split(";");
						for(String st : strStyles) {
							String style[] = st.split(":");
							if(style[0].equals("color")){
								// Splitting on the parenthesis, then the closing parenthesis, then
								// the commas gives the three channel strings. A value with spaces
								// such as "rgb(1, 2, 3)" makes parseInt throw on " 2", which ends
								// the constructor with only R set.
								String color[] = style[1].split("\\(");
								String rgbValue[] = color[1].split("\\)");
								String rgb[] = rgbValue[0].split(",");
								colorR = Integer.parseInt(rgb[0]);
								colorG = Integer.parseInt(rgb[1]);
								colorB = Integer.parseInt(rgb[2]);
							}else if(style[0].equals("font-size")){
								mFontSize = (int)Float.parseFloat(style[1]);
							}else if(style[0].equals("text-align")){
								String temp = style[1];
								if(temp.equals("left"))
									mTextAlign = Paint.Align.LEFT;
								else if(temp.equals("right"))
									mTextAlign = Paint.Align.RIGHT;
							}else if(style[0].equals("vertical-align")){
								mVerticalAlign = style[1];
							}else if(style[0].equals("font-family")){
								if(style[1].equals("'나눔고딕'"))
									mFontStyle = "";
								else {
									String styles[] = style[1].split(" ");
									if(styles.length > 1)
										mFontStyle = styles[1].substring(0, styles[1].length() - 1);//'나눔손글씨 펜'에서 '의 위치
								}
							}
						}
					}
				}
				
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		
		public TextFrame(){
			
		}
		
		/**
		 * Copies text, style, color and geometry but not curNode or m_nCopy_num. The result has a
		 * null node, so setTextValue and the other node writers cannot be used on it.
		 */
		public TextFrame copy(){
			TextFrame returnData = new TextFrame();
			returnData.groupName = this.groupName;
			returnData.text = this.text;
			returnData.mTextKind = this.mTextKind;
			returnData.mTextType = this.mTextType;
			returnData.mTextAlign = this.mTextAlign;
			returnData.mVerticalAlign = this.mVerticalAlign;
			returnData.mFontSize = this.mFontSize;
			returnData.mFontStyle = this.mFontStyle;
			returnData.mFontName = this.mFontName;
			
			returnData.colorR = this.colorR;
			returnData.colorG = this.colorG;
			returnData.colorB = this.colorB;
			returnData.x = this.x;
			returnData.y = this.y;
			returnData.width = this.width;
			returnData.height = this.height;
			return returnData;
		}
		
		/**
		 * Writes position, size and angle attributes onto the frame's node; setNamedItem replaces
		 * any attribute of the same name. Angle 90 becomes "90.000000". It then rebuilds the first
		 * text child, whose old children are replaced by one CDATA section, and rewrites its
		 * style. font, r, g, b and align go only into the style. The CDATA is built from this
		 * frame's mFontName, mFontSize and mTextAlign.
		 */
		public void setTextValue(Context context, String text, String font, String r, String g, String b, float x, float y, float width, float height, Paint.Align align, int angle){
			Node nodeX = mDocumentXML.createAttribute("x");
			nodeX.setTextContent(x + "");
			curNode.getAttributes().setNamedItem(nodeX);
			
			Node nodeY = mDocumentXML.createAttribute("y");
			nodeY.setTextContent(y + "");
			curNode.getAttributes().setNamedItem(nodeY);
			
			Node nodeWidth = mDocumentXML.createAttribute("width");
			nodeWidth.setTextContent(width + "");
			curNode.getAttributes().setNamedItem(nodeWidth);
			
			Node nodeHeight = mDocumentXML.createAttribute("height");
			nodeHeight.setTextContent(height + "");
			curNode.getAttributes().setNamedItem(nodeHeight);
			
			Node nodeAngle = mDocumentXML.createAttribute("angle");
			nodeAngle.setTextContent(angle + ".000000");
			curNode.getAttributes().setNamedItem(nodeAngle);
			
			NodeList xmlNodeList = curNode.getChildNodes();
			for(int j = 0; j < xmlNodeList.getLength(); j ++) {
				Node chNode = xmlNodeList.item(j);
				if(chNode.getNodeType() == Node.ELEMENT_NODE && chNode.getNodeName().equals("text")){
					NodeList nodeList = chNode.getChildNodes();
					// 살아있는 목록이므로 뒤에서부터 지워야 모든 자식이 지워진다.
					for(int i = nodeList.getLength() - 1; i >= 0; i --) {
						chNode.removeChild(nodeList.item(i));
					}
					
					// The markup is generated from the frame's own font name, size and alignment
					// plus the width passed in, not from the font or align arguments.
					String xmlText=GlobalFunction.getXMLText(context, text, mFontName, mFontSize, width, this.mTextAlign);
					CDATASection cdataPart=mDocumentXML.createCDATASection(xmlText);
					chNode.appendChild(cdataPart);
					String styleString = chNode.getAttributes().getNamedItem("style").getTextContent();
					boolean flag = false;
					String style_text = "";
					// Each existing style entry is rebuilt in its original order. font-family
					// takes the quoted font argument, font-size keeps its value, color becomes rgb
					// of the r, g and b arguments, and text-align is taken from align. Keys that
					// are not handled are copied unchanged.
					String strStyles[] = styleString.split(";");
					for(String st : strStyles) {
						String style[] = st.split(":");
						if(style[0].equals("font-family")){
							style_text += "font-family:'" + font + "';";
						} else if(style[0].equals("font-size")){
							style_text += "font-size:" + style[1] + ";";
						}else if(style[0].equals("color")){
							style_text += "color:rgb(" + r + "," + g + "," + b + ");";
						}else if(style[0].equals("text-align")){
							String temp = "center";
							if(align == Paint.Align.CENTER)
								temp = "center";
							else if(align == Paint.Align.LEFT)
								temp = "left";
							else if(align == Paint.Align.RIGHT)
								temp = "right";
								
							style_text += "text-align:" + temp + ";";
						}else if(style[0].equals("vertical-align")) {
							if(style[1].equals(""))
								style[1] = "top";
							style_text += "vertical-align:" + style[1] + ";";
						}else if(style[0].equals("line-height")) {
							flag = true;
							if(getLineHeightSize() != 1.0f)
								style_text += "line-height:" + getLineHeightSize() + ";";
						}else {
							style_text += st + ";";
						}
					}
					
					// If the original style had no line-height entry, one is added at the end, but
					// only when the factor is not 1.0.
					if(flag == false && getLineHeightSize() != 1.0f)
						style_text += "line-height:" + getLineHeightSize() + ";";
					
					style_text += "text-layout:nowarp;";
					chNode.getAttributes().getNamedItem("style").setTextContent(style_text);
					break;
				}
			}
		}
		
		/**
		 * Returns the size used for printing. Types 7, 8 and 11 are always 7. Known fonts look up
		 * sizes 9 to 30 in a per-font table. Any other size or font falls back to mFontSize - 1.
		 * For example, jejuhallasan 14 gives 13.6, an unlisted font at 14 gives 13, and
		 * nanumgothic 8 gives 7.
		 */
		public float getPrintFontSize(){
			if(mTextType == 7 ||mTextType == 8 || mTextType == 11)
				return 7f;
			
			if(mFontName.equals("jejuhallasan")) {
				if(mFontSize == 9) {
					return 9.5f;
				} else if(mFontSize == 10) {
					return 10.5f;
				} else if(mFontSize == 11) {
					return 10.5f;
				} else if(mFontSize == 12) {
					return 11.6f;
				} else if(mFontSize == 13) {
					return 12.7f;
				} else if(mFontSize == 14) {
					return 13.6f;
				} else if(mFontSize == 15) {
					return 14.8f;
				} else if(mFontSize == 16) {
					return 15.8f;
				} else if(mFontSize == 17) {
					return 16.9f;
				} else if(mFontSize == 18) {
					return 18f;
				} else if(mFontSize == 19) {
					return 19f;
				} else if(mFontSize == 20) {
					return 20f;
				} else if(mFontSize == 21) {
					return 21.25f;
				} else if(mFontSize == 22) {
					return 22.2f;
				} else if(mFontSize == 23) {
					return 23.4f;
				} else if(mFontSize == 24) {
					return 24.4f;
				} else if(mFontSize == 25) {
					return 25.4f;
				} else if(mFontSize == 26) {
					return 26.5f;
				} else if(mFontSize == 27) {
					return 27.5f;
				} else if(mFontSize == 28) {
					return 28.5f;
				} else if(mFontSize == 29) {
					return 29.5f;
				} else if(mFontSize == 30) {
					return 30.6f;
				}
			} else if(mFontName.equals("gimje")) {
				if(mFontSize == 9) {
					return 9f;
				} else if(mFontSize == 10) {
					return 10f;
				} else if(mFontSize == 11) {
					return 11f;
				} else if(mFontSize == 12) {
					return 12f;
				} else if(mFontSize == 13) {
					return 13f;
				} else if(mFontSize == 14) {
					return 14f;
				} else if(mFontSize == 15) {
					return 15f;
				} else if(mFontSize == 16) {
					return 16f;
				} else if(mFontSize == 17) {
					return 17f;
				} else if(mFontSize == 18) {
					return 18f;
				} else if(mFontSize == 19) {
					return 19f;
				} else if(mFontSize == 20) {
					return 20f;
				} else if(mFontSize == 21) {
					return 21f;
				} else if(mFontSize == 22) {
					return 22f;
				} else if(mFontSize == 23) {
					return 23f;
				} else if(mFontSize == 24) {
					return 24f;
				} else if(mFontSize == 25) {
					return 25f;
				} else if(mFontSize == 26) {
					return 26f;
				} else if(mFontSize == 27) {
					return 27f;
				} else if(mFontSize == 28) {
					return 28f;
				} else if(mFontSize == 29) {
					return 29f;
				} else if(mFontSize == 30) {
					return 30f;
				} 
			} else if(mFontName.equals("nanumpen")) {
				if(mFontSize == 9) {
					return 9f;
				} else if(mFontSize == 10) {
					return 10f;
				} else if(mFontSize == 11) {
					return 11f;
				} else if(mFontSize == 12) {
					return 12f;
				} else if(mFontSize == 13) {
					return 13f;
				} else if(mFontSize == 14) {
					return 14f;
				} else if(mFontSize == 15) {
					return 15f;
				} else if(mFontSize == 16) {
					return 16f;
				} else if(mFontSize == 17) {
					return 17f;
				} else if(mFontSize == 18) {
					return 18f;
				} else if(mFontSize == 19) {
					return 19f;
				} else if(mFontSize == 20) {
					return 20f;
				} else if(mFontSize == 21) {
					return 21f;
				} else if(mFontSize == 22) {
					return 22f;
				} else if(mFontSize == 23) {
					return 23f;
				} else if(mFontSize == 24) {
					return 24f;
				} else if(mFontSize == 25) {
					return 25f;
				} else if(mFontSize == 26) {
					return 26f;
				} else if(mFontSize == 27) {
					return 27f;
				} else if(mFontSize == 28) {
					return 28f;
				} else if(mFontSize == 29) {
					return 29f;
				} else if(mFontSize == 30) {
					return 30f;
				} 
			}  else if(mFontName.equals("seoulnamsan")) {
				if(mFontSize == 9) {
					return 7.73f;
				} else if(mFontSize == 10) {
					return 8.9f;
				} else if(mFontSize == 11) {
					return 10f;
				} else if(mFontSize == 12) {
					return 11.05f;
				} else if(mFontSize == 13) {
					return 11.1f;
				} else if(mFontSize == 14) {
					return 12.2f;
				} else if(mFontSize == 15) {
					return 13.35f;
				} else if(mFontSize == 16) {
					return 14.4f;
				} else if(mFontSize == 17) {
					return 15.5f;
				} else if(mFontSize == 18) {
					return 15.6f;
				} else if(mFontSize == 19) {
					return 16.7f;
				} else if(mFontSize == 20) {
					return 17.7f;
				} else if(mFontSize == 21) {
					return 18.8f;
				} else if(mFontSize == 22) {
					return 19.9f;
				} else if(mFontSize == 23) {
					return 21f;
				} else if(mFontSize == 24) {
					return 21.1f;
				} else if(mFontSize == 25) {
					return 22.2f;
				} else if(mFontSize == 26) {
					return 23.3f;
				} else if(mFontSize == 27) {
					return 24.4f;
				} else if(mFontSize == 28) {
					return 25.4f;
				} else if(mFontSize == 29) {
					return 25.8f;
				} else if(mFontSize == 30) {
					return 26.8f;
				} 
			} else if(mFontName.equals("arial")) {
				if(mFontSize == 9) {
					return 8.1f;
				} else if(mFontSize == 10) {
					return 9.1f;
				} else if(mFontSize == 11) {
					return 10.1f;
				} else if(mFontSize == 12) {
					return 11.1f;
				} else if(mFontSize == 13) {
					return 12f;
				} else if(mFontSize == 14) {
					return 12.2f;
				} else if(mFontSize == 15) {
					return 13f;
				} else if(mFontSize == 16) {
					return 14.1f;
				} else if(mFontSize == 17) {
					return 15.1f;
				} else if(mFontSize == 18) {
					return 16.1f;
				} else if(mFontSize == 19) {
					return 17.1f;
				} else if(mFontSize == 20) {
					return 18.1f;
				} else if(mFontSize == 21) {
					return 19.1f;
				} else if(mFontSize == 22) {
					return 20f;
				} else if(mFontSize == 23) {
					return 20f;
				} else if(mFontSize == 24) {
					return 21f;
				} else if(mFontSize == 25) {
					return 22f;
				} else if(mFontSize == 26) {
					return 23f;
				} else if(mFontSize == 27) {
					return 24f;
				} else if(mFontSize == 28) {
					return 25f;
				} else if(mFontSize == 29) {
					return 26f;
				} else if(mFontSize == 30) {
					return 27f;
				} 
			} else if(mFontName.equals("nanumgothic")) {
				if(mFontSize == 9) {
					return 8.55f;
				} else if(mFontSize == 10) {
					return 9.59f;
				} else if(mFontSize == 11) {
					return 10.64f;
				} else if(mFontSize == 12) {
					return 11.75f;
				} else if(mFontSize == 13) {
					return 12.75f;
				} else if(mFontSize == 14) {
					return 13.8f;
				} else if(mFontSize == 15) {
					return 14.9f;
				} else if(mFontSize == 16) {
					return 16f;
				} else if(mFontSize == 17) {
					return 17.05f;
				} else if(mFontSize == 18) {
					return 18.13f;
				} else if(mFontSize == 19) {
					return 19.21f;
				} else if(mFontSize == 20) {
					return 20.28f;
				} else if(mFontSize == 21) {
					return 21.38f;
				} else if(mFontSize == 22) {
					return 22.39f;
				} else if(mFontSize == 23) {
					return 23.66f;
				} else if(mFontSize == 24) {
					return 24.58f;
				} else if(mFontSize == 25) {
					return 25.66f;
				} else if(mFontSize == 26) {
					return 25.7f;
				} else if(mFontSize == 27) {
					return 26.7f;
				} else if(mFontSize == 28) {
					return 27.9f;
				} else if(mFontSize == 29) {
					return 28.65f;
				} else if(mFontSize == 30) {
					return 29.78f;
				} 
			}
			
			
			
			// Reached for sizes outside 9 to 30 or for fonts not listed, for example size 31 gives
			// 30.
			return mFontSize - 1;
		}
		
		/**
		 * Returns the line-height factor that setTextValue writes. It reads the enclosing page's
		 * mCoverType: only 5 and 8 have tables, and every other cover type gives 1.0. Font and
		 * size pairs with no branch also fall through to 1.0, which makes setTextValue leave
		 * line-height out. For example, cover 5 with arial at size 31 gives 1.0.
		 */
		public float getLineHeightSize() {
			// On cover type 5, for example, seoulnamsan 14 gives 1.35 and arial 20 gives 1.3,
			// while nanumgothic above 25 has no branch and falls through to 1.0.
			if(mCoverType == 5) {
				if(mFontName.equals("jejuhallasan")) {
					if(mFontSize == 9) {
						return 1f;
					} else if(mFontSize == 10) {
						return 1.1f;
					} else if(mFontSize >= 11 && mFontSize <= 23) {
						return 1f;
					} else if(mFontSize >= 24 && mFontSize <= 30) {
						return 1.15f;
					} else {
						return 1f;
					}
				} else if(mFontName.equals("gimje")) {
					if(mFontSize == 24) {
						return 1.17f;
					}
					return 1f;
				} else if(mFontName.equals("nanumpen")) {
					return 1f;
				} else if(mFontName.equals("seoulnamsan")) {
					if(mFontSize >= 9 && mFontSize <= 12) {
						return 1f;
					} else if(mFontSize >= 13 && mFontSize <= 15) {
						return 1.35f;
					} else if(mFontSize == 16) {
						return 1f;
					} else if(mFontSize >= 17 && mFontSize <= 30) {
						return 1.35f;
					}
				} else if(mFontName.equals("arial")) {
					if(mFontSize >= 9 && mFontSize <= 13) {
						return 1f;
					} else if(mFontSize >= 14 && mFontSize <= 22) {
						return 1.3f;
					} else if(mFontSize >= 23 && mFontSize <= 28) {
						return 1.35f;
					} else if(mFontSize >= 29 && mFontSize <= 30) {
						return 1.33f;
					}
				} else if(mFontName.equals("nanumgothic")) {
					if(mFontSize >= 9 && mFontSize <= 23) {
						return 1f;
					} else if(mFontSize >= 24 && mFontSize <= 25) {
						return 1.15f;
					} 
				}
			} else if(mCoverType == 8) {
				if(mFontName.equals("jejuhallasan")) {
					if(mFontSize >= 9 && mFontSize <= 23) {
						return 1f;
					} else if(mFontSize >= 24 && mFontSize <= 30) {
						return 1.17f;
					}
				} else if(mFontName.equals("gimje")) {
					return 1f;
				} else if(mFontName.equals("nanumpen")) {
					return 1f;
				} else if(mFontName.equals("seoulnamsan")) {
					if(mFontSize >= 9 && mFontSize <= 12) {
						return 1f;
					} else if(mFontSize >= 13 && mFontSize <= 15) {
						return 1.35f;
					} else if(mFontSize >= 16 && mFontSize <= 17) {
						return 1.32f;
					} else if(mFontSize >= 18 && mFontSize <= 20) {
						return 1.35f;
					} else if(mFontSize >= 21 && mFontSize <= 23) {
						return 1.32f;
					} else if(mFontSize == 24) {
						return 1.35f;
					} else if(mFontSize >= 25 && mFontSize <= 26) {
						return 1.33f;
					} else if(mFontSize == 27) {
						return 1.32f;
					} else if(mFontSize == 28) {
						return 1.31f;
					} else if(mFontSize == 29) {
						return 1.34f;
					} else if(mFontSize == 30) {
						return 1.33f;
					}
				} else if(mFontName.equals("arial")) {
					if(mFontSize >= 9 && mFontSize <= 13) {
						return 1f;
					} else if(mFontSize >= 14 && mFontSize <= 22) {
						return 1.3f;
					} else if(mFontSize >= 23 && mFontSize <= 30) {
						return 1.35f;
					} 
				} else if(mFontName.equals("nanumgothic")) {
					if(mFontSize >= 9 && mFontSize <= 13) {
						return 1f;
					} else if(mFontSize >= 14 && mFontSize <= 19) {
						return 1.35f;
					} else if(mFontSize >= 20 && mFontSize <= 22) {
						return 1.3f;
					} else if(mFontSize == 23) {
						return 1.38f;
					} else if(mFontSize >= 24 && mFontSize <= 27) {
						return 1.35f;
					} else if(mFontSize >= 28 && mFontSize <= 30) {
						return 1.33f;
					} 
				}
			}
			
			return 1f;
		}
		
		/**
		 * Appends text as a new CDATA child next to whatever the text element already holds, so it
		 * does not replace earlier content. It then rebuilds the style: font-family takes the font
		 * argument, and font-size takes mFontSize, plus 4 for the one family literal checked. Size
		 * 14 gives "font-size:18.000000;" for that family and "font-size:14.000000;" otherwise.
		 * Other entries are kept.
		 */
		public void setTextContent(String text, String font){
			NodeList xmlNodeList = curNode.getChildNodes();
			for(int j = 0; j < xmlNodeList.getLength(); j ++) {
				Node chNode = xmlNodeList.item(j);
				if(chNode.getNodeType() == Node.ELEMENT_NODE && chNode.getNodeName().equals("text")){
					CDATASection cdataPart=mDocumentXML.createCDATASection(text);
					chNode.appendChild(cdataPart);
					String styleString = chNode.getAttributes().getNamedItem("style").getTextContent();
					String style_text = "";
					String strStyles[] = styleString.split(";");
					for(String st : strStyles) {
						String style[] = st.split(":");
						if(style[0].equals("font-family")){
							style_text += "font-family:'" + font + "';";
						} else if(style[0].equals("font-size")){
							if(font.equals("나눔손글씨 펜"))
								style_text += "font-size:" + (mFontSize + 4) + ".000000;";
							else 
								style_text += "font-size:" + mFontSize + ".000000;";
						}else{
							style_text += st + ";";
						}
					}
					
					chNode.getAttributes().getNamedItem("style").setTextContent(style_text);
					break;
				}
			}
		}
		
		/**
		 * Changes only the style of the first text child: the font family, and a font size worked
		 * out the same way as in setTextContent. Here the size value is wrapped in single quotes,
		 * so size 14 gives "font-size:'14.000000';". The text content is not touched.
		 */
		public void setTextFont(String font){
			NodeList xmlNodeList = curNode.getChildNodes();
			for(int j = 0; j < xmlNodeList.getLength(); j ++) {
				Node chNode = xmlNodeList.item(j);
				if(chNode.getNodeType() == Node.ELEMENT_NODE && chNode.getNodeName().equals("text")){
					String styleString = chNode.getAttributes().getNamedItem("style").getTextContent();
					String style_text = "";
					String strStyles[] = styleString.split(";");
					for(String st : strStyles) {
						String style[] = st.split(":");
						if(style[0].equals("font-family")){
							style_text += "font-family:'" + font + "';";
						} else if(style[0].equals("font-size")){
							if(font.equals("나눔손글씨 펜"))
								style_text += "font-size:'" + (mFontSize + 4) + ".000000';";
							else 
								style_text += "font-size:'" + mFontSize + ".000000';";
						}else{
							style_text += st + ";";
						}
					}
					
					chNode.getAttributes().getNamedItem("style").setTextContent(style_text);
					break;
				}
			}
		}
	}
	
	/**
	 * A photo slot parsed from an imageFrame element. setSrcNode places the photo's content
	 * rectangle on the node and adds a border element and an image child.
	 */
	public class ImageFrame extends PageElement implements Serializable {
		/**
		 * 1 for the left-photo label, 2 for any other publogapp value, and 0 when the attribute is
		 * absent.
		 */
		public int mImageType;
		public boolean mIsEdited = false;
		/**
		 * The image child added by the last setSrcNode call, kept so the next call can remove it
		 * instead of stacking a second image.
		 */
		private Node mSrcImageNode = null;
		public String groupName = ""; 
		
		/**
		 * The group name comes from the publogapp label first, and a group entry in
		 * publogapp_option overrides it. Option parsing stops at the first entry without a colon,
		 * as in TextFrame.
		 */
		public ImageFrame(Node node){
			super(node);
			if(curNode.getAttributes().getNamedItem("publogapp") != null){
				if(curNode.getAttributes().getNamedItem("publogapp").getTextContent().equals("왼쪽사진"))
					{mImageType = 1; groupName = "leftphoto"; }
				else
					{mImageType = 2; groupName = "rightphoto"; }
			}
			
			if(curNode.getAttributes().getNamedItem("publogapp_option") != null) {
				String settingValue = curNode.getAttributes().getNamedItem("publogapp_option").getTextContent();
				String settingArry[] = settingValue.split(";");
				for(int i = 0; i < settingArry.length; i ++) {
					String oneChangeSettingArry[] = settingArry[i].split(":");
					if(oneChangeSettingArry.length < 2)
						break;
					String key = oneChangeSettingArry[0];						
					String val = oneChangeSettingArry[1];	
					
					if(key.equals("group")) {
						groupName = val; 
					}
				}
			}
		}
		
		public ImageFrame(){
			
		}
		
		/**
		 * Keeps only the group name. Geometry is 0, the node is null and mIsEdited is false, so
		 * the copy cannot be passed to setSrcNode.
		 */
		public ImageFrame copy() {
			ImageFrame frame = new ImageFrame();
			frame.groupName = this.groupName;
			
			return frame;
		}
		
		/**
		 * Writes curImage onto this frame's node: the content rectangle and options on the frame,
		 * then a border element, then a new image child carrying the geometry, file name, source
		 * size, alignment and rotation. Any exception is swallowed without a trace, and the
		 * attributes already set by then stay in place.
		 */
		public void setSrcNode(String imagePath, InstagramBookFile curImage){
			try {
				float contentX, contentY;
				float contentWidth, contentHeight;
				float imageContentX, imageContentY;
				float imageContentWidth, imageContentHeight;
				
				// With a border index set (inherited from the page), the content is inset by 4.55
				// on each side, 9.1 in total. A frame from left 100 to right 300 gives x 104.55
				// and width 190.9; without a border it stays x 100, width 200.
				if(m_nBorderColorIdx > -1){
					contentX = curImage.mFrameLeft + 4.55f;
					contentY = curImage.mFrameTop + 4.55f;
					contentWidth = (curImage.mFrameRight - curImage.mFrameLeft) - 9.1f;
					contentHeight = (curImage.mFrameBottom - curImage.mFrameTop) - 9.1f;
				}else {
					contentX = curImage.mFrameLeft;
					contentY = curImage.mFrameTop;
					contentWidth = (curImage.mFrameRight - curImage.mFrameLeft);
					contentHeight = (curImage.mFrameBottom - curImage.mFrameTop);
				}
				Node nodeContentX = mDocumentXML.createAttribute("x");
				nodeContentX.setTextContent(contentX + "");
				curNode.getAttributes().setNamedItem(nodeContentX);
				
				Node nodeContentY = mDocumentXML.createAttribute("y");
				nodeContentY.setTextContent(contentY + "");
				curNode.getAttributes().setNamedItem(nodeContentY);
				
				Node nodeContentWidth = mDocumentXML.createAttribute("width");
				nodeContentWidth.setTextContent(contentWidth + "");
				curNode.getAttributes().setNamedItem(nodeContentWidth);
				
				Node nodeContentHeight = mDocumentXML.createAttribute("height");
				nodeContentHeight.setTextContent(contentHeight + "");
				curNode.getAttributes().setNamedItem(nodeContentHeight);
				
				Node publogappOption = mDocumentXML.createAttribute("publogapp_option");
				String optionStr = new String();
				optionStr = optionStr.concat("group:" + curImage.groupName + ";");
				optionStr = optionStr.concat("type:photo;");
				if(curImage.maskType == 1) optionStr = optionStr.concat("img-type:circle;");
				else optionStr = optionStr.concat("img-type:rect;");
				
				publogappOption.setTextContent(optionStr);
				curNode.getAttributes().setNamedItem(publogappOption);
				
				// The border element is appended before the new image child, so the image comes
				// after it in the frame node.
				setImageBorder(m_nBorderColorIdx, curImage.maskType);
				
				Node chNode = mDocumentXML.createElement("image");
				// An edited photo gets explicit geometry: its image offsets are added to the frame
				// origin, with the same 4.55 inset when a border is set. For example, mImageLeft
				// -20 with mFrameLeft 100 and no border gives x 80.
				if(curImage.mIsEdited){
					if(m_nBorderColorIdx > -1){
						imageContentX = curImage.mImageLeft + curImage.mFrameLeft + 4.55f;
						imageContentY = curImage.mImageTop + curImage.mFrameTop + 4.55f;
						imageContentWidth = (curImage.mImageRight - curImage.mImageLeft) - 9.1f;
						imageContentHeight = (curImage.mImageBottom - curImage.mImageTop) - 9.1f;
					}else {
						imageContentX = curImage.mImageLeft + curImage.mFrameLeft;
						imageContentY = curImage.mImageTop + curImage.mFrameTop;
						imageContentWidth = (curImage.mImageRight - curImage.mImageLeft);
						imageContentHeight = (curImage.mImageBottom - curImage.mImageTop);
					}
					Node nodeImageContentX = mDocumentXML.createAttribute("x");
					nodeImageContentX.setTextContent(imageContentX + "");
					chNode.getAttributes().setNamedItem(nodeImageContentX);
					
					Node nodeImageContentY = mDocumentXML.createAttribute("y");
					nodeImageContentY.setTextContent(imageContentY + "");
					chNode.getAttributes().setNamedItem(nodeImageContentY);
					
					Node nodeImageContentWidth = mDocumentXML.createAttribute("width");
					nodeImageContentWidth.setTextContent(imageContentWidth + "");
					chNode.getAttributes().setNamedItem(nodeImageContentWidth);
					
					Node nodeImageContentHeight = mDocumentXML.createAttribute("height");
					nodeImageContentHeight.setTextContent(imageContentHeight + "");
					chNode.getAttributes().setNamedItem(nodeImageContentHeight);
				}
				
				Node nodeFileName = mDocumentXML.createAttribute("filename");
				// filename is the upload name plus the file extension; src puts imagePath in front
				// of the same name.
				nodeFileName.setTextContent(curImage.uploadFileName + "." + curImage.getFileExtension());
				chNode.getAttributes().setNamedItem(nodeFileName);
				
				Node nodeImageName = mDocumentXML.createAttribute("src");
				nodeImageName.setTextContent(imagePath + curImage.uploadFileName + "." + curImage.getFileExtension());
				chNode.getAttributes().setNamedItem(nodeImageName);
				
				// inJustDecodeBounds reads only the image dimensions without allocating pixels. If
				// the file cannot be decoded, outWidth and outHeight are -1, and those values are
				// what gets written.
				BitmapFactory.Options bitmapOptions = new BitmapFactory.Options();
			    bitmapOptions.inJustDecodeBounds = true;

			    BitmapFactory.decodeFile(curImage.m_strFilePath, bitmapOptions);
			    int imageWidth = bitmapOptions.outWidth;
			    int imageHeight = bitmapOptions.outHeight;
			    
				Node nodeWidth = mDocumentXML.createAttribute("src-width");
				nodeWidth.setTextContent(imageWidth + "");
				chNode.getAttributes().setNamedItem(nodeWidth);
				
				Node nodeHeight = mDocumentXML.createAttribute("src-height");
				nodeHeight.setTextContent(imageHeight + "");
				chNode.getAttributes().setNamedItem(nodeHeight);
				
				Node nodeColor = mDocumentXML.createAttribute("filter");
				nodeColor.setTextContent("color:none");
				chNode.getAttributes().setNamedItem(nodeColor);
				
				// stretch fits an edited photo into the explicit geometry given above; unedited
				// photos are marked outer and get no geometry.
				Node nodeAlign = mDocumentXML.createAttribute("align");
				if(curImage.mIsEdited){
					nodeAlign.setTextContent("stretch");
				}else{
					nodeAlign.setTextContent("outer");
				}
				chNode.getAttributes().setNamedItem(nodeAlign);
				
				// Rotations other than 0, 90, 180 and 270 leave the attribute with empty content.
				Node nodeRotate = mDocumentXML.createAttribute("rotate-flip");
				if(curImage.m_nRotation == 0) nodeRotate.setTextContent("none");
				else if(curImage.m_nRotation == 90) nodeRotate.setTextContent("rotate90");
				else if(curImage.m_nRotation == 180) nodeRotate.setTextContent("rotate180");
				else if(curImage.m_nRotation == 270) nodeRotate.setTextContent("rotate270");
				chNode.getAttributes().setNamedItem(nodeRotate);
				
				publogappOption = mDocumentXML.createAttribute("publogapp_option");
				optionStr = new String();
				optionStr = optionStr.concat("group:" + curImage.groupName + ";");
				optionStr = optionStr.concat("type:photo;");
				if(curImage.maskType == 1) optionStr = optionStr.concat("img-type:circle;");
				else optionStr = optionStr.concat("img-type:rect;");
				publogappOption.setTextContent(optionStr);
				chNode.getAttributes().setNamedItem(publogappOption);
				
				// The previous image is removed only if it is still a child of this node. On the
				// first call the field is null, so nothing is removed.
				if(mSrcImageNode != null && mSrcImageNode.getParentNode() == curNode)
					curNode.removeChild(mSrcImageNode);
				curNode.appendChild(chNode);
				mSrcImageNode = chNode;
			}catch (Exception e){
			}
		}
		
		/**
		 * Removes the first rect child if there is one, then appends a new rect, or an ellipse
		 * when maskType is 1. The new element has no fill and no stroke. The radius 0 attribute is
		 * added only for maskType 0.
		 */
		public void setImageBorder(int colorIdx, int maskType){
			NodeList nodeList = curNode.getChildNodes();
			for(int i = 0; i < nodeList.getLength(); i++){
				Node chNode = nodeList.item(i);
				if(chNode.getNodeType() == Node.ELEMENT_NODE && chNode.getNodeName().equals("rect")){
					curNode.removeChild(chNode);
					break;
				}
			}
			
			Node chNode = mDocumentXML.createElement("rect");
			if(maskType == 1)
				chNode = mDocumentXML.createElement("ellipse");
			String styleStr = "";
			
			styleStr = styleStr.concat("fill:none");
			styleStr = styleStr.concat(";fill-opacity:1");
			styleStr = styleStr.concat(";stroke:none");
			styleStr = styleStr.concat(";stroke-width:0.1");
			
			styleStr = styleStr.concat(";stroke-opacity:1");
			styleStr = styleStr.concat(";stroke-dash:solid");
			styleStr = styleStr.concat(";stroke-join:miter");
			styleStr = styleStr.concat(";stroke-cap:butt");
			styleStr = styleStr.concat(";stroke-start-anchor:none");
			styleStr = styleStr.concat(";stroke-end-anchor:none;");
			
			Node nodeStyle = mDocumentXML.createAttribute("style");
			nodeStyle.setTextContent(styleStr);
			chNode.getAttributes().setNamedItem(nodeStyle);
			
			if(maskType == 0){
				Node nodeRadius = mDocumentXML.createAttribute("radius");
				nodeRadius.setTextContent("0");
				chNode.getAttributes().setNamedItem(nodeRadius);
			}
			
			curNode.appendChild(chNode);
		}
		
		/**
		 * Restyles the first rect child with a solid fill and stroke of width 7 in the color at
		 * colorIdx in PhotoBookContents.RORDER_COLORS_STR, and sets target to auto. colorIdx must
		 * be within that array. If there is no rect child, nothing changes.
		 */
		public void setImageBorder(int colorIdx){
			NodeList nodeList = curNode.getChildNodes();
			for(int i = 0; i < nodeList.getLength(); i++){
				Node chNode = nodeList.item(i);
				if(chNode.getNodeType() == Node.ELEMENT_NODE && chNode.getNodeName().equals("rect")){
					String color = PhotoBookContents.RORDER_COLORS_STR[colorIdx];
					String styleStr = "";
					styleStr = styleStr.concat("fill:");
					styleStr = styleStr.concat(color);
					styleStr = styleStr.concat(";fill-opacity:1");
					styleStr = styleStr.concat("; stroke:");
					styleStr = styleStr.concat(color);
					styleStr = styleStr.concat(";stroke-width:7");
					
					styleStr = styleStr.concat(";stroke-opacity:1");
					styleStr = styleStr.concat(";stroke-dash:solid");
					styleStr = styleStr.concat(";stroke-join:miter");
					styleStr = styleStr.concat(";stroke-cap:butt");
					styleStr = styleStr.concat(";stroke-start-anchor:none");
					styleStr = styleStr.concat(";stroke-end-anchor:none;");
					
					chNode.getAttributes().getNamedItem("style").setTextContent(styleStr);
					
					Node nodeTarget = mDocumentXML.createAttribute("target");
					nodeTarget.setTextContent("auto");
					chNode.getAttributes().setNamedItem(nodeTarget);
					break;
				}
			}
		}
	}
	
	/**
	 * An image element that is not the background. It keeps the geometry and the filename
	 * attribute; a missing filename throws here, and initPageTemplate does not catch that.
	 */
	public class IconFrame extends PageElement{
		public String filename;
		
		public IconFrame(Node node){
			super(node);
			filename = node.getAttributes().getNamedItem("filename").getTextContent();
		}
	}
	
}
