/*
 * Builds one photobook page from up to three XML templates (background, layout and deco) plus a
 * sample text frame, then writes the user's photos and text into the background document. The
 * template file names either come from the DesignInfo entry that matches the page type, or are
 * inherited from a saved page. Missing files are downloaded before parsing. initPageTemplate fills
 * the shared Document fields, the page nodes and the frame lists. The reset and change methods
 * later reload the background or the layout. setValueToDocument and setCoverValueToDocument then
 * move the filled frame nodes into the background page, so they need a successful init first.
 */
package fenralix.app.newphotobook;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.Log;

import com.google.firebase.crashlytics.FirebaseCrashlytics;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.Serializable;
import java.util.ArrayList;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Attr;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

import fenralix.app.data.PhotoBookFile;
import fenralix.app.dicabook.DesignInfo;
import fenralix.app.photobook.PhotoBookContents;
import fenralix.app.utils.GlobalConst;
import fenralix.app.utils.GlobalFunction;
import fenralix.app.utils.Utils;

/**
 * Uses page state it inherits and does not declare here: mPageType, mPageIdx, m_nPageOrder,
 * backgroundXml, layoutXml, decoXml, mBackgroundFile, mPhotoList and mTextList. The inner frame
 * classes are non-static, so each frame reads these documents and mPageType through the template
 * instance that created it.
 */
public class NewPhotoBookPageTemplate extends NewPhotoBookPage {

	/**
	 * Background document. It is also the output: setValueToDocument appends every frame, icon and
	 * text node to its page element, and setTextValue adopts text nodes into it.
	 */
	Document mDocumentXML;
	/**
	 * Layout document. Image frames, text frames and layout icons are read from its page element,
	 * and ImageFrame.setSrcNode creates attributes through it because the frame nodes belong to
	 * it.
	 */
	Document mDocumentlayoutXML;
	Document mDocumentDecoXML;
	Document mDocumentTextXML;
	/**
	 * First "page" element under the first "book" element of the background document. Its width
	 * and height give getPageWidth and getPageHeight, and it receives every appended node.
	 */
	public Node mNodePage = null;
	/**
	 * First "page" element under "book" in the layout document. It is null until a layout has been
	 * parsed, and in that case init does not succeed.
	 */
	public Node mNodelayoutPage = null;
	public Node mNodeDecoPage = null;
	/**
	 * Last "image" child of the background page whose src is "res:background". Its filename
	 * attribute becomes mBackgroundFile, and while it is null getBackgroundImageName returns null
	 * and init is not marked successful.
	 */
	public Node mNodeBackground = null;
	public Node mNodeDeco = null;
	/**
	 * Last "image" with src "res:background" found on the layout page. It is only assigned here
	 * and in the layout reloads.
	 */
	public Node mNodePreviewBackground = null;
	public ArrayList<TextFrame> mListTextFrame = new ArrayList<TextFrame>();
	public ArrayList<ImageFrame> mListImageFrame = new ArrayList<ImageFrame>();
	public ArrayList<IconFrame> mListBackgroundIconFrame = new ArrayList<IconFrame>();
	public ArrayList<IconFrame> mListLayoutIconFrame = new ArrayList<IconFrame>();
	public ArrayList<IconFrame> mListDecoIconFrame = new ArrayList<IconFrame>();
	/**
	 * Set to true only at the end of initPageTemplate, resetBackground, resetLayout or
	 * changeLayout. Any exception caught there leaves it false.
	 */
	public boolean isInitSuccess = false;
	public Integer mSelImageCell = -1;
	public int mProductType;
	/**
	 * While true, initPageTemplate skips the deco file entirely. The saved-page constructor sets
	 * it false so that deco icons are loaded.
	 */
	public boolean isPreview = true;
	/**
	 * When true, initPageTemplate picks the three XML file names from mDesign by page type. When
	 * false, it keeps the names already held, as copied from a saved page.
	 */
	public boolean isNEW_MAKE = true;
	/**
	 * Parsed from the sample text file on each init. It serves as the template for saved text
	 * entries that exceed the layout's own text frames.
	 */
	public TextFrame NewTextSample;
	DesignInfo mDesign;
	/**
	 * Only the value "LF" has an effect: it appends "^LF" to the product code that a cover design
	 * item's size must match.
	 */
	public String mPaperSize = "";

	/**
	 * Shallow copy. The clone shares the same Document objects, DOM nodes and list instances, so
	 * adding to a list or editing a node through either template is seen by both. Fields not
	 * assigned here, such as mPageType, mPhotoList, NewTextSample and mPaperSize, keep what the
	 * no-argument constructors give, and isInitSuccess stays false.
	 */
	public NewPhotoBookPageTemplate clonePageTemplate(){
		NewPhotoBookPageTemplate pagetemplate = new NewPhotoBookPageTemplate();
	
		pagetemplate.mDocumentXML = mDocumentXML;
		pagetemplate. mDocumentlayoutXML = mDocumentlayoutXML;
		pagetemplate.mDocumentDecoXML = mDocumentDecoXML;
		pagetemplate.mNodePage = mNodePage;
		pagetemplate.mNodelayoutPage = mNodelayoutPage;
		pagetemplate.mNodeDecoPage = mNodeDecoPage;
		pagetemplate.mNodeBackground = mNodeBackground;
		pagetemplate.mNodeDeco = mNodeDeco;
		pagetemplate.mNodePreviewBackground = mNodePreviewBackground;
		pagetemplate.mListTextFrame = mListTextFrame;
		pagetemplate. mListImageFrame = mListImageFrame;
		pagetemplate.mListBackgroundIconFrame = mListBackgroundIconFrame;
		pagetemplate.mListLayoutIconFrame = mListLayoutIconFrame;
		pagetemplate.mListDecoIconFrame = mListDecoIconFrame;
		pagetemplate.mProductType = mProductType;
		pagetemplate.mDesign = mDesign;
		pagetemplate.backgroundXml = backgroundXml;
		pagetemplate.layoutXml = layoutXml;
		pagetemplate.decoXml = decoXml;
		
		return pagetemplate;
	}
	
	/**
	 * Builds nothing. The documents, nodes and page type stay unset until a caller assigns them,
	 * as clonePageTemplate does.
	 */
	public NewPhotoBookPageTemplate(){

	}
	
	/**
	 * Preview construction for a given paper size. Deco is not loaded because isPreview is true,
	 * and mDesign must be non-null since isNEW_MAKE defaults to true.
	 */
	public NewPhotoBookPageTemplate(Context context, int pageType, int productType, DesignInfo design, String paperSize){
		mPageType = pageType;
		mProductType = productType;
		mDesign = design;
		isPreview = true;
		mPaperSize = paperSize;
		initPageTemplate(context);
	}

	/**
	 * Restores a saved page. It copies the page's file names, photos and texts, loads all three
	 * XMLs including deco (isPreview is false), and then overlays each saved text entry onto the
	 * parsed frames by position. For example, with 2 layout text frames and 3 saved entries,
	 * frames 0 and 1 are overwritten and a copy of NewTextSample filled from entry 2 is appended.
	 */
	public NewPhotoBookPageTemplate(Context context, NewPhotoBookPage page, int productType, DesignInfo design, boolean _NEW_MAKE, int pageOrder) {
		this.mPageIdx = page.mPageIdx;
		this.mPageType = page.mPageType;
		this.backgroundXml = page.backgroundXml;
		this.layoutXml = page.layoutXml;
		this.decoXml = page.decoXml;
		this.mBackgroundFile = page.mBackgroundFile;
		this.m_strLeft = page.m_strLeft;
		this.m_fontLeft = page.m_fontLeft;
		this.mPhotoList = page.mPhotoList;
		this.mTextList = page.mTextList;
		this.mPreviewFileName = page.mPreviewFileName;
		mProductType = productType;
		mDesign = design;
		isPreview = false;
		m_nPageOrder = pageOrder;
		isNEW_MAKE = _NEW_MAKE;
		// Runs before the overlay, because it clears mListTextFrame and rebuilds it from the
		// layout. Overlaying first would lose the saved values.
		initPageTemplate(context);
		
		// With no saved texts, the frames keep the text and style parsed from the layout XML.
		if(page.mTextList.size() == 0){
			return;
		}
		
		for(int i=0; i<page.mTextList.size(); i++){
			// Matching is by list index only, not by frame id. A saved entry is applied to
			// whichever layout frame sits at the same position.
			if(i < mListTextFrame.size()){
				TextFrame textFrame = mListTextFrame.get(i);
				textFrame.text = page.mTextList.get(i).text;
				textFrame.colorR = page.mTextList.get(i).colorR;
				textFrame.colorG = page.mTextList.get(i).colorG;
				textFrame.colorB = page.mTextList.get(i).colorB;
				textFrame.x = page.mTextList.get(i).x;
				textFrame.y = page.mTextList.get(i).y;
				textFrame.width = page.mTextList.get(i).width;
				textFrame.height = page.mTextList.get(i).height;
				textFrame.mTextWidth = page.mTextList.get(i).mTextWidth;
				textFrame.mTextKind = page.mTextList.get(i).mTextKind;
				textFrame.mTextType = page.mTextList.get(i).mTextType;
				textFrame.mTextAlign = page.mTextList.get(i).mTextAlign;
				textFrame.mFontSize = page.mTextList.get(i).mFontSize;
				textFrame.groupName = page.mTextList.get(i).groupName;
				textFrame.mFontName = page.mTextList.get(i).mFontName;
			} else {
				// Relies on initPageTemplate having parsed the sample file into NewTextSample. The
				// copy shares the sample's DOM node, so all appended extras edit one node.
				TextFrame textFrame = this.NewTextSample.copy();
				// The saved text is used only when the sample's own text is empty; a sample with
				// text keeps it. All other saved properties always overwrite the copy.
				if(textFrame.text == null || textFrame.text.length() < 1)
					textFrame.text = page.mTextList.get(i).text;
				textFrame.colorR = page.mTextList.get(i).colorR;
				textFrame.colorG = page.mTextList.get(i).colorG;
				textFrame.colorB = page.mTextList.get(i).colorB;
				textFrame.x = page.mTextList.get(i).x;
				textFrame.y = page.mTextList.get(i).y;
				textFrame.width = page.mTextList.get(i).width;
				textFrame.height = page.mTextList.get(i).height;
				textFrame.mTextWidth = page.mTextList.get(i).mTextWidth;
				textFrame.mTextKind = page.mTextList.get(i).mTextKind;
				textFrame.mTextType = page.mTextList.get(i).mTextType;
				textFrame.mTextAlign = page.mTextList.get(i).mTextAlign;
				textFrame.mFontSize = page.mTextList.get(i).mFontSize;
				textFrame.groupName = page.mTextList.get(i).groupName;
				textFrame.mFontName = page.mTextList.get(i).mFontName;
				mListTextFrame.add(textFrame);
			}
		}
	}

	/**
	 * Preview construction without a paper size. mPaperSize stays "", so a cover matches the plain
	 * product code.
	 */
	public NewPhotoBookPageTemplate(Context context, int pageType, int productType, DesignInfo design){
		mPageType = pageType;
		mProductType = productType;
		mDesign = design;
		isPreview = true;
		initPageTemplate(context);
	}

	/**
	 * Preview construction for the body page at the given sort order; page type 7 uses
	 * m_nPageOrder to pick the design item.
	 */
	public NewPhotoBookPageTemplate(Context context, int pageType, DesignInfo design, int productType, int pageOrder){
		mPageType = pageType;
		mDesign = design;
		mProductType = productType;
		isPreview = true;
		m_nPageOrder = pageOrder;
		initPageTemplate(context);
	}

	/**
	 * Base geometry read from a DOM node. The x, y, width and height attributes must all exist and
	 * parse as floats; a missing one makes getNamedItem return null and the constructor throws.
	 */
	public class PageElement implements Serializable
	{
		public Node curNode;
		public float x;
		public float y;
		public float width;
		public float height;

		public PageElement(Node node){
			curNode = node;
			x = Float.parseFloat(curNode.getAttributes().getNamedItem("x").getTextContent());
			y = Float.parseFloat(curNode.getAttributes().getNamedItem("y").getTextContent());
			width = Float.parseFloat(curNode.getAttributes().getNamedItem("width").getTextContent());
			height = Float.parseFloat(curNode.getAttributes().getNamedItem("height").getTextContent());
		}

		/**
		 * Leaves curNode null and the geometry at 0. It is used only by copies that fill the
		 * fields themselves.
		 */
		public PageElement(){
		}
	}	

	/**
	 * Editable text box bound to a "textFrame" node. It parses its type code, movability and style
	 * on construction, and later rewrites the node's attributes and style on output.
	 */
	public class TextFrame extends PageElement 
	{
		public String id;
		public String text = "";
		public int colorR;
		public int colorG;
		public int colorB;
		/**
		 * -1 means unclassified. The constructor maps labels to codes 1 to 8, 13 and 14, and
		 * getPrintFontSize treats 7, 8, 11, 13 and 14 specially.
		 */
		public int mTextType = -1;
		public Paint.Align mTextAlign = Paint.Align.CENTER;
		public String mVerticalAlign = "top";
		public float mLineHeight = 1.2f;
		public String mFontName = "nanumgothic";
		public int mFontSize = 14;
		public String groupName = "";
		public int mTextKind = 9;
		public boolean mNoMove = false;
		public int mTextWidth = 0;
		public float mOrgWidth;	
		public float mOrgHeight;
		
		/**
		 * Geometry is parsed by the base constructor outside the try, so a missing
		 * x/y/width/height throws to the caller. Every later step sits in the try: a failure there
		 * is printed, and the fields assigned up to that point stay as they are.
		 */
		public TextFrame(Node node){
			super(node);

			try {
				if(curNode.getAttributes().getNamedItem("id") != null){
					id = curNode.getAttributes().getNamedItem("id").getTextContent();
				}
				if(curNode.getAttributes().getNamedItem("publogapp") != null){
					String temptext = curNode.getAttributes().getNamedItem("publogapp").getTextContent();
					// Exact-match table from the publogapp label to a type code. Two labels both
					// give 1, and an unlisted label leaves the code at -1 so the angle fallback
					// below can apply.
					if(temptext.equals("왼쪽촬영일"))
						mTextType = 3;
					else if(temptext.equals("왼쪽글쓰기"))
						mTextType = 1;
					else if(temptext.equals("오른쪽촬영일"))
						mTextType = 4;
					else if(temptext.equals("오른쪽글쓰기"))
						mTextType = 2;
					else if(temptext.equals("가로제목"))
						mTextType = 5;
					else if(temptext.equals("세로제목"))
						mTextType = 6;
					else if(temptext.equals("글쓰기"))
						mTextType = 1;
					else if(temptext.equals("지은이"))
						mTextType = 7;
					else if(temptext.equals("만든일"))
						mTextType = 8;
					else if(temptext.equals("전화"))
						mTextType = 14;
					else if(temptext.equals("주소"))
						mTextType = 13;
				}
				if(curNode.getAttributes().getNamedItem("publogapp_option") != null){
					String temptext = curNode.getAttributes().getNamedItem("publogapp_option").getTextContent();
					// Checked after publogapp, so these markers override it. If both appear, the
					// address check runs last and 13 wins.
					if(temptext.contains("@전화"))
						mTextType = 14;
					if(temptext.contains("@주소"))
						mTextType = 13;
				}				
				// nomove is a substring test. When the ctrl attribute is absent, mNoMove stays
				// false.
				if(curNode.getAttributes().getNamedItem("ctrl") != null){
					if(curNode.getAttributes().getNamedItem("ctrl").getTextContent().contains("nomove"))
						mNoMove = true;
					else
						mNoMove = false;
				}
				// Only cover pages (type 1) classify unlabelled frames by angle. The angle is
				// parsed as a float and truncated, so "0.000000" gives 5 and "90.000000" gives 6.
				// A missing angle attribute throws and is caught below.
				if(mTextType == -1 && mPageType == 1){
					int angle = (int)Float.parseFloat(curNode.getAttributes().getNamedItem("angle").getTextContent());
					if(angle == 0)
						mTextType = 5;
					else
						mTextType = 6;
				}
				
				NodeList nodeList = curNode.getChildNodes();
				for(int i = 0; i < nodeList.getLength(); i++){
					Node child = nodeList.item(i);
					if(child.getNodeType() != Node.ELEMENT_NODE)
						continue;
					// Only "text" element children are read, and each one overwrites the previous,
					// so the last wins. The text child needs a style attribute, or the lookup
					// throws and the remaining style is skipped.
					if(child.getNodeName().equals("text")){
						text = child.getTextContent();
						String[] items = child.getAttributes().getNamedItem("style").getTextContent().split(";");
						for(String item : items){
							String[] items2 = item.split(":");
							if(items2[0].equals("color")){
								// Takes the part between the parentheses and splits on commas. For
								// example, "rgb(10,20,30)" gives R=10, G=20, B=30. A value without
								// "(" throws and is caught.
								String[] color = items2[1].split("\\(")[1].split("\\)")[0].split(",");
								colorR = Integer.parseInt(color[0]);
								colorG = Integer.parseInt(color[1]);
								colorB = Integer.parseInt(color[2]);
							}
							else if(items2[0].equals("font-size")){
								// Parsed as a float and truncated, so "14.500000" becomes 14.
								mFontSize = (int)Float.parseFloat(items2[1]);
							}
							else if(items2[0].equals("text-align")){
								// Only "left" and "right" change the alignment. Any other value,
								// including "center", keeps the CENTER default.
								String temp = items2[1];
								if(temp.equals("left"))
									mTextAlign = Paint.Align.LEFT;
								else if(temp.equals("right"))
									mTextAlign = Paint.Align.RIGHT;
							}
							else if(items2[0].equals("vertical-align")){
								// An empty value keeps the default "top".
								if(items2[1] != null && !items2[1].isEmpty())
									mVerticalAlign = items2[1];
							}
						}
					}
				}
				
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		
		public TextFrame(){
			super();
		}
		
		/**
		 * Copies the style, text and geometry fields but shares curNode, so both copies edit the
		 * same DOM node. mLineHeight, mOrgWidth and mOrgHeight are not copied and keep their
		 * defaults in the new frame.
		 */
		public TextFrame copy(){
			TextFrame textFrame = new TextFrame();
			
			textFrame.id = this.id;
			textFrame.text = this.text;
			textFrame.colorR = this.colorR;
			textFrame.colorG = this.colorG;
			textFrame.colorB = this.colorB;
			textFrame.mTextType = this.mTextType;
			textFrame.mTextAlign = this.mTextAlign;
			textFrame.mVerticalAlign = this.mVerticalAlign;
			textFrame.mFontName = this.mFontName;
			textFrame.mFontSize = this.mFontSize;
			textFrame.groupName = this.groupName;
			textFrame.mTextKind = this.mTextKind;
			textFrame.mNoMove = this.mNoMove;
			textFrame.mTextWidth = this.mTextWidth;
			textFrame.x = this.x;
			textFrame.y = this.y;
			textFrame.width = this.width;
			textFrame.height = this.height;
			textFrame.curNode = this.curNode;
			
			return textFrame;
		}

		/**
		 * Writes the frame into the background document. It moves the node there, stamps the
		 * geometry and angle, replaces the text with wrapped CDATA, and rebuilds the style from
		 * the template's keys. Only the font name and colour come from the arguments; font size
		 * and the text wrapping use this frame's mFontName and mFontSize.
		 */
		public void setTextValue(Context context, String _text, String _fontName, String R, String G, String B,
								 float _x, float _y, float _width, float _height, Paint.Align _align, int _angle) {
			// Attributes created by mDocumentXML can only be attached to nodes that document owns.
			// Adopting first also detaches the node from its parent in the layout document, per
			// DOM adoptNode.
			mDocumentXML.adoptNode(curNode);
			
			Attr x = mDocumentXML.createAttribute("x");
			x.setTextContent(""+_x);
			curNode.getAttributes().setNamedItem(x);
			
			Attr y = mDocumentXML.createAttribute("y");
			y.setTextContent(""+_y);
			curNode.getAttributes().setNamedItem(y);
			
			Attr width = mDocumentXML.createAttribute("width");
			width.setTextContent(""+_width);
			curNode.getAttributes().setNamedItem(width);
			
			Attr height = mDocumentXML.createAttribute("height");
			height.setTextContent(""+_height);
			curNode.getAttributes().setNamedItem(height);
			
			Attr angle = mDocumentXML.createAttribute("angle");
			// Written as the integer plus ".000000", so 450 becomes "450.000000".
			angle.setTextContent(_angle+".000000");
			curNode.getAttributes().setNamedItem(angle);

			NodeList nodeList1 = curNode.getChildNodes();
			for (int i = 0; i < nodeList1.getLength(); i++) {
				Node node = nodeList1.item(i);
				if (node.getNodeType() != Node.ELEMENT_NODE)
					continue;
				if (node.getNodeName().equals("text")) {
					NodeList nodeList2 = node.getChildNodes();
					// Removes from the last child back to the first, because the NodeList is live
					// and removing from the front would shift the indices still to be visited.
					for (int j = nodeList2.getLength() - 1; j >= 0; j--) {
						node.removeChild(nodeList2.item(j));
					}

					// Reformats the text for the XML using the frame's own font, size, alignment
					// and the new width; the result replaces the argument.
					_text = GlobalFunction.getXMLText(context, _text, mFontName, mFontSize, _width, mTextAlign);

					node.appendChild(mDocumentXML.createCDATASection(_text));

					// Rebuilds the style in its original key order. Each recognised key is
					// rewritten and every other key is copied through unchanged, so keys absent
					// from the template are never added except line-height and text-layout below.
					String[] items = node.getAttributes().getNamedItem("style").getTextContent().split(";");
					String setStyle = "";

					boolean isLineHeghtSetted = false;
					for (String item : items) {
						String[] items2 = item.split(":");
						if (items2[0].equals("font-family"))
							setStyle += "font-family:'" + _fontName + "';";
						else if (items2[0].equals("font-size")) {
							// Unlike setTextContent, the size is written unquoted and without
							// decimals, for example "font-size:14;".
							setStyle += "font-size:" + mFontSize + ";";
						} else if (items2[0].equals("color"))
							setStyle += "color:rgb(" + R + "," + G + "," + B + ");";
						else if (items2[0].equals("text-align")) {
							String temp = "center";
							if (_align == Paint.Align.CENTER) {
								temp = "center";
							} else if (_align == Paint.Align.LEFT) {
								temp = "left";
							} else if (_align == Paint.Align.RIGHT) {
								temp = "right";
							}
							setStyle += "text-align:" + temp + ";";
						} else if (items2[0].equals("vertical-align")) {
                            // The template's vertical alignment is kept only when it is non-empty
                            // and the angle is 450, which setValueToDocument passes only for the
                            // frame with id book_textbox_seneca. Every other frame is forced to
                            // "top". A key with no value throws here.
                            String temp = "top";
                            if (!items2[1].isEmpty() && _angle == 450){
                                temp = items2[1];
                            }
							setStyle += "vertical-align:" + temp + ";";
						} else if (items2[0].equals("line-height")) {
							// getLineHeightSize returns 1.2, so this condition always holds and
							// the entry is written as "line-height:1.2;".
							if(getLineHeightSize() != 1.0f) {
								setStyle += "line-height:" + getLineHeightSize() + ";";
							}

							// Marks that the template already had a line-height key, so the step
							// after the loop does not add a second one.
							isLineHeghtSetted = true;
						} else
							setStyle += item + ";";
					}

					// 스타일에 줄간격이 없으면 추가
					if(!isLineHeghtSetted && getLineHeightSize() != 1.0f) {
						setStyle += "line-height:" + getLineHeightSize() + ";";
					}

					// Appended after all the other keys on every call.
					setStyle += "text-layout:nowarp;";

					node.getAttributes().getNamedItem("style").setTextContent(setStyle);
					// Only the first "text" child is rewritten.
					break;
				}
			}
		}

		// 인쇄될때의 폰트 사이즈를 따로 들고 있습니다.
		public float getPrintFontSize() {
			// These type codes get a fixed 8 regardless of font or chosen size.
			if (mTextType == 7 || mTextType == 8
					|| mTextType == 11 || mTextType == 13
					|| mTextType == 14) {
				return 8f;
			} else {
				// Per-font lookup for sizes 9 to 30 only. For example, jejuhallasan at 12 gives
				// 11.6 and at 20 gives 20.0. A size outside that range falls through to the final
				// return.
				if (mFontName.equals("jejuhallasan")) {
					if (mFontSize == 9)
						return (float)9.5;
					else if (mFontSize == 10)
						return (float)10.5;
					else if (mFontSize == 11)
						return (float)10.5;
					else if (mFontSize == 12)
						return (float)11.6;
					else if (mFontSize == 13)
						return (float)12.7;
					else if (mFontSize == 14)
						return (float)13.6;
					else if (mFontSize == 15)
						return (float)14.8;
					else if (mFontSize == 16)
						return (float)15.8;
					else if (mFontSize == 17)
						return (float)16.9;
					else if (mFontSize == 18)
						return (float)18.0;
					else if (mFontSize == 19)
						return (float)19.0;
					else if (mFontSize == 20)
						return (float)20.0;
					else if (mFontSize == 21)
						return (float)21.25;
					else if (mFontSize == 22)
						return (float)22.2;
					else if (mFontSize == 23)
						return (float)23.4;
					else if (mFontSize == 24)
						return (float)24.4;
					else if (mFontSize == 25)
						return (float)25.4;
					else if (mFontSize == 26)
						return (float)26.5;
					else if (mFontSize == 27)
						return (float)27.5;
					else if (mFontSize == 28)
						return (float)28.5;
					else if (mFontSize == 29)
						return (float)29.5;
					else if (mFontSize == 30)
						return (float)30.6;

				} else if (mFontName.equals("gimje")) {
					// Every entry here equals its input, so for sizes 9 to 30 the result is the
					// same as the chosen size.
					if (mFontSize == 9)
						return (float)9.0;
					else if (mFontSize == 10)
						return (float)10.0;
					else if (mFontSize == 11)
						return (float)11.0;
					else if (mFontSize == 12)
						return (float)12.0;
					else if (mFontSize == 13)
						return (float)13.0;
					else if (mFontSize == 14)
						return (float)14.0;
					else if (mFontSize == 15)
						return (float)15.0;
					else if (mFontSize == 16)
						return (float)16.0;
					else if (mFontSize == 17)
						return (float)17.0;
					else if (mFontSize == 18)
						return (float)18.0;
					else if (mFontSize == 19)
						return (float)19.0;
					else if (mFontSize == 20)
						return (float)20.0;
					else if (mFontSize == 21)
						return (float)21.0;
					else if (mFontSize == 22)
						return (float)22.0;
					else if (mFontSize == 23)
						return (float)23.0;
					else if (mFontSize == 24)
						return (float)24.0;
					else if (mFontSize == 25)
						return (float)25.0;
					else if (mFontSize == 26)
						return (float)26.0;
					else if (mFontSize == 27)
						return (float)27.0;
					else if (mFontSize == 28)
						return (float)28.0;
					else if (mFontSize == 29)
						return (float)29.0;
					else if (mFontSize == 30)
						return (float)30.0;

				} else if (mFontName.equals("nanumpen")) {
					// Also an identity table for sizes 9 to 30.
					if (mFontSize == 9)
						return (float)9.0;
					else if (mFontSize == 10)
						return (float)10.0;
					else if (mFontSize == 11)
						return (float)11.0;
					else if (mFontSize == 12)
						return (float)12.0;
					else if (mFontSize == 13)
						return (float)13.0;
					else if (mFontSize == 14)
						return (float)14.0;
					else if (mFontSize == 15)
						return (float)15.0;
					else if (mFontSize == 16)
						return (float)16.0;
					else if (mFontSize == 17)
						return (float)17.0;
					else if (mFontSize == 18)
						return (float)18.0;
					else if (mFontSize == 19)
						return (float)19.0;
					else if (mFontSize == 20)
						return (float)20.0;
					else if (mFontSize == 21)
						return (float)21.0;
					else if (mFontSize == 22)
						return (float)22.0;
					else if (mFontSize == 23)
						return (float)23.0;
					else if (mFontSize == 24)
						return (float)24.0;
					else if (mFontSize == 25)
						return (float)25.0;
					else if (mFontSize == 26)
						return (float)26.0;
					else if (mFontSize == 27)
						return (float)27.0;
					else if (mFontSize == 28)
						return (float)28.0;
					else if (mFontSize == 29)
						return (float)29.0;
					else if (mFontSize == 30)
						return (float)30.0;

				} else if (mFontName.equals("seoulnamsan")) {
					// Values run below the chosen size, for example 14 gives 12.20 and 30 gives
					// 26.80.
					if (mFontSize == 9)
						return (float)7.73;
					else if (mFontSize == 10)
						return (float)8.90;
					else if (mFontSize == 11)
						return (float)10.00;
					else if (mFontSize == 12)
						return (float)11.05;
					else if (mFontSize == 13)
						return (float)11.10;
					else if (mFontSize == 14)
						return (float)12.20;
					else if (mFontSize == 15)
						return (float)13.35;
					else if (mFontSize == 16)
						return (float)14.40;
					else if (mFontSize == 17)
						return (float)15.50;
					else if (mFontSize == 18)
						return (float)15.60;
					else if (mFontSize == 19)
						return (float)16.70;
					else if (mFontSize == 20)
						return (float)17.70;
					else if (mFontSize == 21)
						return (float)18.80;
					else if (mFontSize == 22)
						return (float)19.90;
					else if (mFontSize == 23)
						return (float)21.00;
					else if (mFontSize == 24)
						return (float)21.10;
					else if (mFontSize == 25)
						return (float)22.20;
					else if (mFontSize == 26)
						return (float)23.30;
					else if (mFontSize == 27)
						return (float)24.40;
					else if (mFontSize == 28)
						return (float)25.40;
					else if (mFontSize == 29)
						return (float)25.80;
					else if (mFontSize == 30)
						return (float)26.80;

				} else if (mFontName.equals("arial")) {
					// For example, 14 gives 12.2 and 23 gives 20.0, the same as 22.
					if (mFontSize == 9)
						return (float)8.1;
					else if (mFontSize == 10)
						return (float)9.1;
					else if (mFontSize == 11)
						return (float)10.1;
					else if (mFontSize == 12)
						return (float)11.1;
					else if (mFontSize == 13)
						return (float)12.0;
					else if (mFontSize == 14)
						return (float)12.2;
					else if (mFontSize == 15)
						return (float)13.0;
					else if (mFontSize == 16)
						return (float)14.1;
					else if (mFontSize == 17)
						return (float)15.1;
					else if (mFontSize == 18)
						return (float)16.1;
					else if (mFontSize == 19)
						return (float)17.1;
					else if (mFontSize == 20)
						return (float)18.1;
					else if (mFontSize == 21)
						return (float)19.1;
					else if (mFontSize == 22)
						return (float)20.0;
					else if (mFontSize == 23)
						return (float)20.0;
					else if (mFontSize == 24)
						return (float)21.0;
					else if (mFontSize == 25)
						return (float)22.0;
					else if (mFontSize == 26)
						return (float)23.0;
					else if (mFontSize == 27)
						return (float)24.0;
					else if (mFontSize == 28)
						return (float)25.0;
					else if (mFontSize == 29)
						return (float)26.0;
					else if (mFontSize == 30)
						return (float)27.0;

				} else if (mFontName.equals("nanumgothic")) {
					// Covers the default font name of a new frame. For example, 14 gives 13.8 and
					// 26 gives 25.70.
					if (mFontSize == 9)
						return (float)8.55;
					else if (mFontSize == 10)
						return (float)9.59;
					else if (mFontSize == 11)
						return (float)10.64;
					else if (mFontSize == 12)
						return (float)11.75;
					else if (mFontSize == 13)
						return (float)12.75;
					else if (mFontSize == 14)
						return (float)13.8;
					else if (mFontSize == 15)
						return (float)14.9;
					else if (mFontSize == 16)
						return (float)16.0;
					else if (mFontSize == 17)
						return (float)17.05;
					else if (mFontSize == 18)
						return (float)18.13;
					else if (mFontSize == 19)
						return (float)19.21;
					else if (mFontSize == 20)
						return (float)20.28;
					else if (mFontSize == 21)
						return (float)21.38;
					else if (mFontSize == 22)
						return (float)22.39;
					else if (mFontSize == 23)
						return (float)23.66;
					else if (mFontSize == 24)
						return (float)24.58;
					else if (mFontSize == 25)
						return (float)25.66;
					else if (mFontSize == 26)
						return (float)25.70;
					else if (mFontSize == 27)
						return (float)26.70;
					else if (mFontSize == 28)
						return (float)27.90;
					else if (mFontSize == 29)
						return (float)28.65;
					else if (mFontSize == 30)
						return (float)29.78;

				}
			}

			// Fallback for an unknown font name or a size outside 9 to 30. The integer is widened
			// to float, so nanumgothic at 32 gives 31 and an unlisted font at 14 gives 13.
			return mFontSize-1;
		}

		/**
		 * Sets the text without reformatting or adopting the node, and rewrites only font-family
		 * and font-size. Setting text content on the element replaces all its children with one
		 * text node. For the font label "나눔손글씨 펜", the written size is mFontSize + 4, so 14
		 * becomes "'18.000000'".
		 */
		public void setTextContent(String _text, String _fontName) {
			NodeList nodeList1 = curNode.getChildNodes();
			for (int i = 0; i < nodeList1.getLength(); i++){
		    	Node node = nodeList1.item(i);
		    	if (node.getNodeType() != Node.ELEMENT_NODE)
		    		continue;
		    	if (node.getNodeName().equals("text")){
		    		node.setTextContent(_text);
		    		
					String[] items = node.getAttributes().getNamedItem("style").getTextContent().split(";");  
					String setStyle = "";
					for(String item: items) {
						String[] items2 = item.split(":");
						if(items2[0].equals("font-family"))
							setStyle += "font-family:'" + _fontName +"';";
						else if(items2[0].equals("font-size")){
							if (_fontName.equals("나눔손글씨 펜"))
								setStyle += "font-size:'" + (mFontSize+4) +".000000';";
							else
								setStyle += "font-size:'" + mFontSize +".000000';";
						} else
							setStyle += item + ";";
					}    
		    		// The rebuilt string ends with ";" after the last key, even when the original
		    		// style did not.
		    		node.getAttributes().getNamedItem("style").setTextContent(setStyle);
		    		break;
		    	}
			}
		}

		/**
		 * Same style rewrite as setTextContent, including the +4 size rule for "나눔손글씨 펜", but the
		 * text itself is left unchanged.
		 */
		public void setTextFont(String _font) {
			NodeList nodeList1 = curNode.getChildNodes();
			for (int i = 0; i < nodeList1.getLength(); i++){
		    	Node node = nodeList1.item(i);
		    	if (node.getNodeType() != Node.ELEMENT_NODE)
		    		continue;
		    	if (node.getNodeName().equals("text")){
		    		
					String[] items = node.getAttributes().getNamedItem("style").getTextContent().split(";");  
					String setStyle = "";
					for(String item: items) {
						String[] items2 = item.split(":");
						if(items2[0].equals("font-family"))
							setStyle += "font-family:'" + _font +"';";
						else if(items2[0].equals("font-size")){
							if (_font.equals("나눔손글씨 펜"))
								setStyle += "font-size:'" + (mFontSize+4) +".000000';";
							else
								setStyle += "font-size:'" + mFontSize +".000000';";
						} else
							setStyle += item + ";";
					}    
		    		node.getAttributes().getNamedItem("style").setTextContent(setStyle);
		    		break;
		    	}
			}
		}
		
		/**
		 * Constant 1.2, independent of the mLineHeight field.
		 */
		public float getLineHeightSize(){
			return 1.2f;
		}
	}	
	
	/**
	 * Decoration image read from an "image" node with src "res:icon". Besides the geometry, the id
	 * and filename attributes must be present, or the constructor throws.
	 */
	public class IconFrame extends PageElement
	{
		public String id;
		public String filename;
		
		public IconFrame(Node node){
			super(node);
			
			id = node.getAttributes().getNamedItem("id").getTextContent();
			filename = node.getAttributes().getNamedItem("filename").getTextContent();
		}
		
	}

	/**
	 * Photo slot bound to an "imageFrame" node of the layout document. setSrcNode puts an image
	 * element inside it for the chosen photo.
	 */
	public class ImageFrame extends PageElement implements Serializable
	{
		public int mImageType;
		public boolean mIsEdited = false;
		public String groupName = "";

		public ImageFrame(Node node){
			super(node);

			// Two left/right photo labels give 1 and 2. Anything else, or no attribute, leaves
			// mImageType at 0.
			if(curNode.getAttributes().getNamedItem("publogapp") != null){
				String temptext = curNode.getAttributes().getNamedItem("publogapp").getTextContent();
				if(temptext.equals("왼쪽사진"))
					mImageType =1;
				else if(temptext.equals("오른쪽사진")){
					mImageType =2;
				}
			}
		}

		/**
		 * Fills the frame with a photo. For an edited photo, it first rewrites the frame's
		 * geometry, inset by 4.55 on each side when a border colour is set. It then builds an
		 * "image" element with the photo's placement, names, pixel size, alignment and rotation,
		 * and appends it to the frame. Each call appends another image element.
		 */
		public void setSrcNode(String _srcPrefix, PhotoBookFile photoFile){
			try{
				if(photoFile.mIsEdited){
                    float _x;
                    float _y;
                    float _width;
                    float _height;

                    // The width shrinks by 9.1, twice the 4.55 offset, so the inset is equal on
                    // both sides. For example, x=100 and width=200 become x=104.55 and
                    // width=190.9.
                    if(photoFile.m_nBorderColorIdx > -1){
                        _x = x + 4.55f;
                        _y = y + 4.55f;
                        _width = width - 9.1f;
                        _height = height - 9.1f;
                    } else {
                        _x = x;
                        _y = y;
                        _width = width;
                        _height = height;
                    }

					// curNode still belongs to the layout document here, so its attributes are
					// created through that document.
					Attr x = mDocumentlayoutXML.createAttribute("x");
					x.setTextContent(""+_x);
					curNode.getAttributes().setNamedItem(x);

					Attr y = mDocumentlayoutXML.createAttribute("y");
					y.setTextContent(""+_y);
					curNode.getAttributes().setNamedItem(y);

					Attr width = mDocumentlayoutXML.createAttribute("width");
					width.setTextContent(""+_width);
					curNode.getAttributes().setNamedItem(width);

					Attr height = mDocumentlayoutXML.createAttribute("height");
					height.setTextContent(""+_height);
					curNode.getAttributes().setNamedItem(height);
				}
				// Created by the background document and adopted into the layout document just
				// before it is appended, so its owner matches curNode.
				Node image = mDocumentXML.createElement("image");
				// Placement comes from the photo's image rectangle, even for auto-edited photos
				// whose frame geometry is left alone. For example, left=10 and right=210 give
				// width 200, or x=14.55 and width 190.9 with a border.
				if(photoFile.mIsEdited || photoFile.mIsAutoEdited){
                    float _x;
                    float _y;
                    float _width;
                    float _height;
                    if(photoFile.m_nBorderColorIdx > -1){
                        _x = photoFile.mImageLeft + 4.55f;
                        _y = photoFile.mImageTop + 4.55f;
                        _width = (photoFile.mImageRight - photoFile.mImageLeft) - 9.1f;
                        _height = (photoFile.mImageBottom - photoFile.mImageTop) - 9.1f;
                    } else {
                        _x = photoFile.mImageLeft;
                        _y = photoFile.mImageTop;
                        _width = (photoFile.mImageRight - photoFile.mImageLeft);
                        _height = (photoFile.mImageBottom - photoFile.mImageTop);
                    }

					Attr x = mDocumentXML.createAttribute("x");
					x.setTextContent(""+_x);
					image.getAttributes().setNamedItem(x);

					Attr y = mDocumentXML.createAttribute("y");
					y.setTextContent(""+_y);
					image.getAttributes().setNamedItem(y);

					Attr width = mDocumentXML.createAttribute("width");
					width.setTextContent(""+_width);
					image.getAttributes().setNamedItem(width);

					Attr height = mDocumentXML.createAttribute("height");
					height.setTextContent(""+_height);
					image.getAttributes().setNamedItem(height);
				}
				Attr filename = mDocumentXML.createAttribute("filename");
				// Both names are uploadFileName plus "." plus the extension. src also carries the
				// caller's prefix.
				filename.setTextContent(photoFile.uploadFileName + "." + photoFile.getFileExtension());
				image.getAttributes().setNamedItem(filename);

				Attr src = mDocumentXML.createAttribute("src");
				src.setTextContent(_srcPrefix + photoFile.uploadFileName + "." + photoFile.getFileExtension());
				image.getAttributes().setNamedItem(src);

				// Reads only the file header to get the pixel size without decoding the bitmap. If
				// decoding fails, outWidth and outHeight are -1 and are written as is.
				BitmapFactory.Options options = new BitmapFactory.Options();
		        options.inJustDecodeBounds = true;
		        BitmapFactory.decodeFile(photoFile.m_strFilePath, options);
		        int fileWidth = options.outWidth;
		        int fileHeight = options.outHeight;

				Attr src_width = mDocumentXML.createAttribute("src-width");
				src_width.setTextContent(""+fileWidth);
				image.getAttributes().setNamedItem(src_width);

				Attr src_height = mDocumentXML.createAttribute("src-height");
				src_height.setTextContent(""+fileHeight);
				image.getAttributes().setNamedItem(src_height);

				Attr filter = mDocumentXML.createAttribute("filter");
				filter.setTextContent("color:none");
				image.getAttributes().setNamedItem(filter);

				// stretch for a user-edited photo, outer otherwise, including auto-edited photos.
				Attr align = mDocumentXML.createAttribute("align");
				if(photoFile.mIsEdited)
					align.setTextContent("stretch");
				else
					align.setTextContent("outer");
				image.getAttributes().setNamedItem(align);

				// Only 0, 90, 180 and 270 are mapped. Any other rotation leaves the attribute with
				// empty content.
				Attr rotateflip = mDocumentXML.createAttribute("rotate-flip");
				if(photoFile.m_nRotation == 0)
					rotateflip.setTextContent("none");
				else if(photoFile.m_nRotation == 90)
					rotateflip.setTextContent("rotate90");
				else if(photoFile.m_nRotation == 180)
					rotateflip.setTextContent("rotate180");
				else if(photoFile.m_nRotation == 270)
					rotateflip.setTextContent("rotate270");
				image.getAttributes().setNamedItem(rotateflip);
				mDocumentlayoutXML.adoptNode(image);
				curNode.appendChild(image);
			} catch (Exception e) {
				Log.e("Error", "Error =" + e);
			}
		}

		/**
		 * Styles the first "rect" child with the colour at colorIndex for both fill and stroke,
		 * and marks it target="auto". The index must be within RORDER_COLORS_STR, or the lookup
		 * throws.
		 */
		public void setImageBorder(int colorIndex){
			NodeList nodeList = curNode.getChildNodes();
			for(int i=0; i<nodeList.getLength(); i++){
				Node child = nodeList.item(i);
				if(child.getNodeType() != Node.ELEMENT_NODE)
					continue;
				if(child.getNodeName().equals("rect")) {
					String color = PhotoBookContents.RORDER_COLORS_STR[colorIndex];
					String targetStyle = "fill:" + color + ";fill-opacity:1; stroke:" + color + ";stroke-width:7;stroke-opacity:1;stroke-dash:solid;stroke-join:miter;stroke-cap:butt;stroke-start-anchor:none;stroke-end-anchor:none;";
					child.getAttributes().getNamedItem("style").setTextContent(targetStyle);

					Attr target = mDocumentlayoutXML.createAttribute("target");
					target.setTextContent("auto");
					child.getAttributes().setNamedItem(target);

					break;
				}
			}
		}
	}	
	
	/**
	 * Full (re)load. It clears the frame lists, picks the file names when isNEW_MAKE is set, then
	 * parses background, layout, deco (non-preview only) and the sample text in that order,
	 * downloading any missing template first. A failure at any step is reported and leaves
	 * isInitSuccess false, with the lists only partly filled.
	 */
	public void initPageTemplate(Context context)
	{
		isInitSuccess = false;
		try{
			// Clearing makes repeated calls, such as from setHasBorder, rebuild the lists instead
			// of appending duplicates. mNodelayoutPage and mNodeDeco are not reset and keep
			// earlier values.
			mListTextFrame.clear();
			mListImageFrame.clear();
			mListBackgroundIconFrame.clear();
			mListLayoutIconFrame.clear();
			mListDecoIconFrame.clear();
			mNodeBackground = null;
			mNodePage = null;

			// The first design item matching the page type wins. Cover (1) needs type "cover" and
			// a size equal to the product code, plus "^LF" for LF paper. Prolog (2) and epilog (3)
			// match on type. Page (7) needs type "page" and sort equal to m_nPageOrder. With no
			// match, the inherited names are kept.
			if(isNEW_MAKE){
				for(int i=0; i<mDesign.items.size(); i++){
					if(mPageType == 1){
						String size = GlobalFunction.getPhotoBookCode(mProductType);
						if(mPaperSize.equals("LF"))
							size += "^LF";
						if(mDesign.items.get(i).type.equals("cover") && mDesign.items.get(i).size.equals(size)){
							backgroundXml = mDesign.items.get(i).background_xml;
							layoutXml = mDesign.items.get(i).layout_xml;
							decoXml = mDesign.items.get(i).deco_xml;
							break;
						}
					} else if(mPageType == 2){
						if(mDesign.items.get(i).type.equals("prolog")){
							backgroundXml = mDesign.items.get(i).background_xml;
							layoutXml = mDesign.items.get(i).layout_xml;
							decoXml = mDesign.items.get(i).deco_xml;
							break;
						}
					} else if(mPageType == 7){
						// sort is parsed as an integer; a non-numeric value throws and the outer
						// catch ends the init.
						if(mDesign.items.get(i).type.equals("page") && Integer.parseInt(mDesign.items.get(i).sort) == m_nPageOrder){
							backgroundXml = mDesign.items.get(i).background_xml;
							layoutXml = mDesign.items.get(i).layout_xml;
							decoXml = mDesign.items.get(i).deco_xml;
							break;
						}
					} else if(mPageType == 3){
						if(mDesign.items.get(i).type.equals("epilog")){
							backgroundXml = mDesign.items.get(i).background_xml;
							layoutXml = mDesign.items.get(i).layout_xml;
							decoXml = mDesign.items.get(i).deco_xml;
							break;
						}
					}
				}
			}

			DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
			DocumentBuilder db = dbf.newDocumentBuilder();
			// Download failures are only printed. If the file is still missing, the stream open
			// below throws FileNotFoundException, which is reported and ends the init.
			try{
				File file = new File(GlobalConst.PHOTOBOOK_BACKGROUND_PATH + backgroundXml);
				if(!file.exists()){
					Utils.downloadFile("/download/photobook_s8/background/" + backgroundXml, GlobalConst.PHOTOBOOK_BACKGROUND_PATH + backgroundXml);
				}
			}
			catch(Exception e){
				e.printStackTrace();
			}
			File file = new File(GlobalConst.PHOTOBOOK_BACKGROUND_PATH + backgroundXml);
			InputStream inputStream= new FileInputStream(file);
			mDocumentXML = db.parse(inputStream);
			inputStream.close();
			// Looks only at direct children: the first "book" element under the root, then the
			// first "page" element under it. Later books or pages are ignored.
			NodeList nodeList = mDocumentXML.getDocumentElement().getChildNodes();
	
			for(int i=0; i<nodeList.getLength(); i++)
			{
				Node node = nodeList.item(i);
				if(node.getNodeType() == Node.ELEMENT_NODE && node.getNodeName().equals("book")){
					NodeList nodeList1 = node.getChildNodes();
					for(int j=0; j<nodeList1.getLength(); j++){
						Node _node = nodeList1.item(j);
						if(_node.getNodeType() == Node.ELEMENT_NODE && _node.getNodeName().equals("page")){
							mNodePage = _node;
							break;
						}
					}
					break;
				}
			}
			
			// If no book/page was found, mNodePage is null and this throws. The general catch
			// reports it and the init ends unsuccessfully.
			NodeList nodeList1 = mNodePage.getChildNodes();
			for(int i=0; i<nodeList1.getLength(); i++){
				Node node = nodeList1.item(i);
				if(node.getNodeType() != Node.ELEMENT_NODE)
					continue;	
				// Every "image" child must have a src attribute. With several "res:background"
				// images, the last one wins.
				if(node.getNodeName().equals("image") && node.getAttributes().getNamedItem("src").getTextContent().equals("res:background"))
					mNodeBackground = node;
				if(node.getNodeName().equals("image") && node.getAttributes().getNamedItem("src").getTextContent().equals("res:icon")){
					IconFrame iconFrame = new IconFrame(node);
					mListBackgroundIconFrame.add(iconFrame);
				}
			}		
			
			if(mNodeBackground != null){
				mBackgroundFile = mNodeBackground.getAttributes().getNamedItem("filename").getTextContent();
			}
	
			// An empty layout name skips all frame parsing, so the image, text and layout icon
			// lists stay empty.
			if(!layoutXml.isEmpty()){
				try{
					File layoutfile = new File(GlobalConst.PHOTOBOOK_LAYOUT_PATH + layoutXml);
					if(!layoutfile.exists()){
						Utils.downloadFile("/download/photobook_s8/layout/" + layoutXml, GlobalConst.PHOTOBOOK_LAYOUT_PATH + layoutXml);
					}
				}
				catch(Exception e){
					e.printStackTrace();
				}
				file = new File(GlobalConst.PHOTOBOOK_LAYOUT_PATH + layoutXml);
				inputStream= new FileInputStream(file);
				mDocumentlayoutXML = db.parse(inputStream);
				inputStream.close();
				nodeList = mDocumentlayoutXML.getDocumentElement().getChildNodes();
		
				for(int i=0; i<nodeList.getLength(); i++)
				{
					Node node = nodeList.item(i);
					if(node.getNodeType() == Node.ELEMENT_NODE && node.getNodeName().equals("book")){
						NodeList nodeList2 = node.getChildNodes();
						for(int j=0; j<nodeList2.getLength(); j++){
							Node _node = nodeList2.item(j);
							if(_node.getNodeType() == Node.ELEMENT_NODE && _node.getNodeName().equals("page")){
								mNodelayoutPage = _node;
								break;
							}
						}
						break;
					}
				}
				
				nodeList1 = mNodelayoutPage.getChildNodes();
				for(int i=0; i<nodeList1.getLength(); i++){
					Node node = nodeList1.item(i);
					if(node.getNodeType() != Node.ELEMENT_NODE)
						continue;	
					if(node.getNodeName().equals("image") && node.getAttributes().getNamedItem("src").getTextContent().equals("res:background"))
						mNodePreviewBackground = node;
					// One layout child can feed several lists. Image frames, text frames and
					// "res:icon" images are kept in document order, which is the order photos and
					// saved texts are matched by index.
					if(node.getNodeName().equals("imageFrame")){
						ImageFrame imageFrame = new ImageFrame(node);
						mListImageFrame.add(imageFrame);
					} 
					if(node.getNodeName().equals("image") && node.getAttributes().getNamedItem("src").getTextContent().equals("res:icon")){
						IconFrame iconFrame = new IconFrame(node);
						mListLayoutIconFrame.add(iconFrame);
					}
					if(node.getNodeName().equals("textFrame")){
						TextFrame textFrame = new TextFrame(node);
						mListTextFrame.add(textFrame);
					}
				}			
			}
				
			//데코 ========================================================================================
			if(!isPreview && !decoXml.isEmpty()){
				File decoFile_;
				decoFile_ = new File(GlobalConst.PHOTOBOOK_DECO_PATH + decoXml);
				
				try{
					if(!decoFile_.exists()){
						Utils.downloadFile("/download/photobook_s8/deco/" + decoXml, GlobalConst.PHOTOBOOK_DECO_PATH + decoXml);
					}
				}
				catch(Exception e){
					e.printStackTrace();
				}
				// Parsed only if the file exists after the download attempt. Otherwise there are
				// no deco icons and the init continues.
				if(decoFile_.exists()){
					file = new File(GlobalConst.PHOTOBOOK_DECO_PATH + decoXml);
					inputStream= new FileInputStream(file);
					mDocumentDecoXML = db.parse(inputStream);
					inputStream.close();
					nodeList = mDocumentDecoXML.getDocumentElement().getChildNodes();

					for(int i=0; i<nodeList.getLength(); i++)
					{
						Node node = nodeList.item(i);
						if(node.getNodeType() == Node.ELEMENT_NODE && node.getNodeName().equals("book")){
							NodeList nodeList6 = node.getChildNodes();
							for(int j=0; j<nodeList6.getLength(); j++){
								Node _node = nodeList6.item(j);
								if(_node.getNodeType() == Node.ELEMENT_NODE && _node.getNodeName().equals("page")){
									mNodeDeco = _node;
									break;
								}
							}
							break;
						}
					}

					// If the deco file has no book/page, mNodeDeco is null or left over from an
					// earlier load.
					NodeList setPriority = mNodeDeco.getChildNodes();
					for(int i=0; i<setPriority.getLength(); i++){
						Node node = setPriority.item(i);
						if(node.getNodeType() != Node.ELEMENT_NODE)
							continue;
						if(node.getNodeName().equals("image") && node.getAttributes().getNamedItem("src").getTextContent().equals("res:icon")){
							IconFrame iconFrame = new IconFrame(node);
							mListDecoIconFrame.add(iconFrame);
						}
					}
				}
			}

			//텍스트 샘플
			file = new File(GlobalConst.SAMPLE_TEXT_PATH);
			inputStream= new FileInputStream(file);
			mDocumentTextXML = db.parse(inputStream);
			inputStream.close();
			Node textNode = mDocumentTextXML.getDocumentElement();
			if(textNode.getNodeType() == Node.ELEMENT_NODE && textNode.getNodeName().equals("textFrame")){
				NewTextSample = new TextFrame(textNode);
			}
			
			if(mNodelayoutPage == null){
				isInitSuccess = false;
			}
				
			if(mNodeBackground == null){
				isInitSuccess = false;
			} 
			
			// Success needs both the layout page and the background image node.
			isInitSuccess = mNodelayoutPage != null && mNodeBackground != null;
		}
		catch (IOException e) {
			e.printStackTrace();
			FirebaseCrashlytics.getInstance().recordException(e);
		}
		catch (ParserConfigurationException e) {
			e.printStackTrace();
			FirebaseCrashlytics.getInstance().recordException(e);
		} 
		catch (SAXException e) {
			e.printStackTrace();
			FirebaseCrashlytics.getInstance().recordException(e);
		}
		catch (Exception e) {
			e.printStackTrace();
			FirebaseCrashlytics.getInstance().recordException(e);
		}
	}
	
	/**
	 * Swaps only the background document. There is no download step, so the file must already
	 * exist. The background icon list is neither cleared nor rebuilt, and the layout and deco
	 * state is untouched.
	 */
	public void resetBackground(Context context, String _xml){
		try{
			isInitSuccess = false;
		
			mNodeBackground = null;
			mNodePage = null;

			backgroundXml = _xml;

			DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
			DocumentBuilder db = dbf.newDocumentBuilder();
			File file = new File(GlobalConst.PHOTOBOOK_BACKGROUND_PATH + backgroundXml);
			InputStream inputStream= new FileInputStream(file);
			mDocumentXML = db.parse(inputStream);
			inputStream.close();
			NodeList nodeList = mDocumentXML.getDocumentElement().getChildNodes();

			for(int i=0; i<nodeList.getLength(); i++)
			{
				Node node = nodeList.item(i);
				if(node.getNodeType() == Node.ELEMENT_NODE && node.getNodeName().equals("book")){
					NodeList nodeList1 = node.getChildNodes();
					for(int j=0; j<nodeList1.getLength(); j++){
						Node _node = nodeList1.item(j);
						if(_node.getNodeType() == Node.ELEMENT_NODE && _node.getNodeName().equals("page")){
							mNodePage = _node;
							break;
						}
					}
					break;
				}
			}
			
			NodeList nodeList1 = mNodePage.getChildNodes();
			for(int i=0; i<nodeList1.getLength(); i++){
				Node node = nodeList1.item(i);
				if(node.getNodeType() != Node.ELEMENT_NODE)
					continue;
				if(node.getNodeName().equals("image") && node.getAttributes().getNamedItem("src").getTextContent().equals("res:background"))
					mNodeBackground = node;
			}

			if(mNodeBackground != null){
				mBackgroundFile = mNodeBackground.getAttributes().getNamedItem("filename").getTextContent();
			}
			
			if(mNodeBackground == null){
				isInitSuccess = false;
			}
			
			// Success depends only on finding the background image node.
			isInitSuccess = mNodeBackground != null;
		}
		catch (IOException e) {
			e.printStackTrace();
		}
		catch (ParserConfigurationException e) {
			e.printStackTrace();
		} 
		catch (SAXException e) {
			e.printStackTrace();
		}
	 }
	
	/**
	 * Reloads the layout and deco from local files without downloading, then rebuilds the image,
	 * text, layout icon and deco icon lists. Background icons are kept, and isInitSuccess ends
	 * true even when the deco file is missing.
	 */
	public void resetLayout(Context context, String _layoutXml, String _decoXml){
		try{
			isInitSuccess = false;

			layoutXml = _layoutXml;
			decoXml = _decoXml;

			DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
			DocumentBuilder db = dbf.newDocumentBuilder();
			File file = new File(GlobalConst.PHOTOBOOK_LAYOUT_PATH + layoutXml);
			InputStream inputStream= new FileInputStream(file);
			mDocumentlayoutXML = db.parse(inputStream);
			inputStream.close();
			NodeList nodeList = mDocumentlayoutXML.getDocumentElement().getChildNodes();

			for(int i=0; i<nodeList.getLength(); i++)
			{
				Node node = nodeList.item(i);
				if(node.getNodeType() == Node.ELEMENT_NODE && node.getNodeName().equals("book")){
					NodeList nodeList1 = node.getChildNodes();
					for(int j=0; j<nodeList1.getLength(); j++){
						Node _node = nodeList1.item(j);
						if(_node.getNodeType() == Node.ELEMENT_NODE && _node.getNodeName().equals("page")){
							mNodelayoutPage = _node;
							break;
						}
					}
					break;
				}
			}
			
			// Cleared only after the new layout parsed. A parse failure above returns through the
			// catch with the old lists intact and isInitSuccess false.
			mListImageFrame.clear();
			mListLayoutIconFrame.clear();
			mListDecoIconFrame.clear();
			mListTextFrame.clear();
			
			NodeList nodeList1 = mNodelayoutPage.getChildNodes();
			for(int i=0; i<nodeList1.getLength(); i++){
				Node node = nodeList1.item(i);
				if(node.getNodeType() != Node.ELEMENT_NODE)
					continue;	
				if(node.getNodeName().equals("image") && node.getAttributes().getNamedItem("src").getTextContent().equals("res:background"))
					mNodePreviewBackground = node;
				if(node.getNodeName().equals("imageFrame")){
					ImageFrame imageFrame = new ImageFrame(node);
					mListImageFrame.add(imageFrame);
				} 
				if(node.getNodeName().equals("image") && node.getAttributes().getNamedItem("src").getTextContent().equals("res:icon")){
					IconFrame iconFrame = new IconFrame(node);
					mListLayoutIconFrame.add(iconFrame);
				}
				if(node.getNodeName().equals("textFrame")){
					TextFrame textFrame = new TextFrame(node);
					mListTextFrame.add(textFrame);
				}
			}			
				
			//데코 ========================================================================================
			if(!decoXml.isEmpty()){
				File decoFile_ = new File(GlobalConst.PHOTOBOOK_DECO_PATH + decoXml);
				if(decoFile_.exists()){
					file = new File(GlobalConst.PHOTOBOOK_DECO_PATH + decoXml);
					inputStream= new FileInputStream(file);
					mDocumentDecoXML = db.parse(inputStream);
					inputStream.close();
					nodeList = mDocumentDecoXML.getDocumentElement().getChildNodes();

					for(int i=0; i<nodeList.getLength(); i++)
					{
						Node node = nodeList.item(i);
						if(node.getNodeType() == Node.ELEMENT_NODE && node.getNodeName().equals("book")){
							NodeList nodeList6 = node.getChildNodes();
							for(int j=0; j<nodeList6.getLength(); j++){
								Node _node = nodeList6.item(j);
								if(_node.getNodeType() == Node.ELEMENT_NODE && _node.getNodeName().equals("page")){
									mNodeDeco = _node;
									break;
								}
							}
							break;
						}
					}

					NodeList setPriority = mNodeDeco.getChildNodes();
					for(int i=0; i<setPriority.getLength(); i++){
						Node node = setPriority.item(i);
						if(node.getNodeType() != Node.ELEMENT_NODE)
							continue;
						if(node.getNodeName().equals("image") && node.getAttributes().getNamedItem("src").getTextContent().equals("res:icon")){
							IconFrame iconFrame = new IconFrame(node);
							mListDecoIconFrame.add(iconFrame);
						}
					}
				}
			}
			isInitSuccess = true;
		}
		catch (IOException e) {
			e.printStackTrace();
		}
		catch (ParserConfigurationException e) {
			e.printStackTrace();
		} 
		catch (SAXException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Same reload as resetLayout, but it does not collect "res:icon" images from the layout, so
	 * mListLayoutIconFrame is left empty after the clear. Deco parsing reuses the layout's
	 * DocumentBuilder.
	 */
	public void changeLayout(Context context, String _layoutXml, String _decoXml){
		try{
			isInitSuccess = false;

			layoutXml = _layoutXml;
			decoXml = _decoXml;

			DocumentBuilderFactory Layoutdbf = DocumentBuilderFactory.newInstance();
			DocumentBuilder Layoutdb = Layoutdbf.newDocumentBuilder();
			File Layoutfile = new File(GlobalConst.PHOTOBOOK_LAYOUT_PATH + layoutXml);
			InputStream LayoutinputStream= new FileInputStream(Layoutfile);
			mDocumentlayoutXML = Layoutdb.parse(LayoutinputStream);
			LayoutinputStream.close();
			NodeList Layoutnodelist = mDocumentlayoutXML.getDocumentElement().getChildNodes();

			for(int i=0; i<Layoutnodelist.getLength(); i++)
			{
				Node node = Layoutnodelist.item(i);
				if(node.getNodeType() == Node.ELEMENT_NODE && node.getNodeName().equals("book")){
					NodeList nodeList1 = node.getChildNodes();
					for(int j=0; j<nodeList1.getLength(); j++){
						Node _node = nodeList1.item(j);
						if(_node.getNodeType() == Node.ELEMENT_NODE && _node.getNodeName().equals("page")){
							mNodelayoutPage = _node;
							break;
						}
					}
					break;
				}
			}
			
			mListImageFrame.clear();
			mListLayoutIconFrame.clear();
			mListDecoIconFrame.clear();
			mListTextFrame.clear();
			
			NodeList nodeList1 = mNodelayoutPage.getChildNodes();
			for(int i=0; i<nodeList1.getLength(); i++){
				Node node = nodeList1.item(i);
				if(node.getNodeType() != Node.ELEMENT_NODE)
					continue;	
				if(node.getNodeName().equals("image") && node.getAttributes().getNamedItem("src").getTextContent().equals("res:background"))
					mNodePreviewBackground = node;
				if(node.getNodeName().equals("imageFrame")){
					ImageFrame imageFrame = new ImageFrame(node);
					mListImageFrame.add(imageFrame);
				} 
				if(node.getNodeName().equals("image") && node.getAttributes().getNamedItem("src").getTextContent().equals("res:icon")){
					// 레이아웃 아이콘은 여기서 수집하지 않음
				}
				if(node.getNodeName().equals("textFrame")){
					TextFrame textFrame = new TextFrame(node);
					mListTextFrame.add(textFrame);
				}
			}			
				
			//데코 ========================================================================================
			if(!decoXml.isEmpty()){
				File decoFile_ = new File(GlobalConst.PHOTOBOOK_DECO_PATH + decoXml);
				if(decoFile_.exists()){
					Layoutfile = new File(GlobalConst.PHOTOBOOK_DECO_PATH + decoXml);
					LayoutinputStream= new FileInputStream(Layoutfile);
					mDocumentDecoXML = Layoutdb.parse(LayoutinputStream);
					LayoutinputStream.close();
					Layoutnodelist = mDocumentDecoXML.getDocumentElement().getChildNodes();

					for(int i=0; i<Layoutnodelist.getLength(); i++)
					{
						Node node = Layoutnodelist.item(i);
						if(node.getNodeType() == Node.ELEMENT_NODE && node.getNodeName().equals("book")){
							NodeList nodeList6 = node.getChildNodes();
							for(int j=0; j<nodeList6.getLength(); j++){
								Node _node = nodeList6.item(j);
								if(_node.getNodeType() == Node.ELEMENT_NODE && _node.getNodeName().equals("page")){
									mNodeDeco = _node;
									break;
								}
							}
							break;
						}
					}

					NodeList setPriority = mNodeDeco.getChildNodes();
					for(int i=0; i<setPriority.getLength(); i++){
						Node node = setPriority.item(i);
						if(node.getNodeType() != Node.ELEMENT_NODE)
							continue;
						if(node.getNodeName().equals("image") && node.getAttributes().getNamedItem("src").getTextContent().equals("res:icon")){
							IconFrame iconFrame = new IconFrame(node);
							mListDecoIconFrame.add(iconFrame);
						}
					}
				}
			}
			isInitSuccess = true;
		}
		catch (IOException e) {
			e.printStackTrace();
		}
		catch (ParserConfigurationException e) {
			e.printStackTrace();
		} 
		catch (SAXException e) {
			e.printStackTrace();
		}
	 }

	/**
	 * Width of the layout page, or 0 before a layout has been loaded. The page must carry a
	 * numeric width attribute.
	 */
	public float getPreviewPageWidth() {
		if(mNodelayoutPage == null)
			return 0;
		return Float.parseFloat(mNodelayoutPage.getAttributes().getNamedItem("width").getTextContent());
	}

	public float getPreviewPageHeight() {
		if(mNodelayoutPage == null)
			return 0;
		return Float.parseFloat(mNodelayoutPage.getAttributes().getNamedItem("height").getTextContent());
	}

	/**
	 * Size of the background page, or 0 when none was found.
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
	 * Returns the stored name only while a background node exists. The name may differ from the
	 * node's filename after setBackgroundImageName.
	 */
	public String getBackgroundImageName() {
		if(mNodeBackground != null)
			return mBackgroundFile;
		return null;
	}

	/**
	 * Changes only the stored name; the background node's filename attribute is left as parsed.
	 */
	public void setBackgroundImageName(String fileName) {
		mBackgroundFile = fileName;
	}

	/**
	 * The flag is not read. The call just reruns initPageTemplate, which discards and re-parses
	 * every frame, so earlier text edits on the frames are lost.
	 */
	public void setHasBorder(Context context, boolean hasBorder){
		initPageTemplate(context);
	}

	/**
	 * Writes the page into the background document. It stamps the page type, fills image frames
	 * with photos by index, formats each text frame, and clones icons split by "low"/"high" in
	 * their id. It then appends all clones to the background page in a fixed order after its
	 * existing children: layout low, deco low, images, layout high, deco high, text. It mutates
	 * the frame nodes as it goes.
	 */
	public void setValueToDocument(String srcPrefix, Context context, String pageName){
		//이미지
		ArrayList<Node> listImage = new ArrayList<Node>();
		ArrayList<Node> listLayoutRectLow = new ArrayList<Node>();
		ArrayList<Node> listalayoutLectHigh = new ArrayList<Node>();
		ArrayList<Node> listDecoLow = new ArrayList<Node>();
		ArrayList<Node> listDecoHigh = new ArrayList<Node>();
		//텍스트
		ArrayList<Node> listText = new ArrayList<Node>();
		
		Element el = (Element)mNodePage;		

		// Only types 1, 2, 3 and 7 get a name. Any other type gets an empty type attribute.
		Attr type = mDocumentXML.createAttribute("type");
		if(mPageType == 1)
			type.setTextContent("cover");
		else if(mPageType == 2)
			type.setTextContent("prolog");
		else if(mPageType == 7)
			type.setTextContent("page");
		else if(mPageType == 3)
			type.setTextContent("epilog");
		mNodePage.getAttributes().setNamedItem(type);

		for(int i=0; i<mListImageFrame.size(); i++){
			ImageFrame imageFrame = mListImageFrame.get(i);
			// Photo i goes into image frame i. Frames beyond the photo list, or with a null photo,
			// are left out. For example, 3 frames and 2 photos give 2 images.
			if(mPhotoList.size() > i){
				PhotoBookFile photoFile = mPhotoList.get(i);
				if(photoFile != null){
					imageFrame.setSrcNode(srcPrefix, photoFile);
					if(photoFile.m_nBorderColorIdx > -1)
						imageFrame.setImageBorder(photoFile.m_nBorderColorIdx);
					// The deep clone is taken after setSrcNode and the border step, so it carries
					// the photo and border. The original frame node stays in the layout document.
					listImage.add((Node)imageFrame.curNode.cloneNode(true));
				}
			}
		}

		if(mListTextFrame.size() > 0){
			for(TextFrame textFrame : mListTextFrame){
				// Frames with empty text are skipped. On an epilog (type 3), the writer box and
				// frames whose id is "" are skipped too; a null id is not skipped.
				if(textFrame.text == null || textFrame.text.equals(""))
					continue;
				if(mPageType == 3 && ("book_textbox_writer".equals(textFrame.id) || "".equals(textFrame.id)))
					continue;
				
				int color = Color.rgb(textFrame.colorR, textFrame.colorG, textFrame.colorB);
				int newAngle = 0;
				// Only this id gets the 450 angle, which also lets setTextValue keep the
				// template's vertical alignment.
				if("book_textbox_seneca".equals(textFrame.id))
					newAngle = 450;
				// The relined text replaces the frame's stored text, so later reads of
				// textFrame.text see the wrapped version.
				textFrame.text = GlobalFunction.getReLineText(context, textFrame.text, textFrame.mFontName, color, textFrame.mFontSize, textFrame.width, textFrame.height, textFrame.mTextAlign);
				// setTextValue adopts the frame node into the background document, which detaches
				// it from the layout page. The clone that follows is appended separately, leaving
				// the adopted original without a parent.
				textFrame.setTextValue(context, textFrame.text, GlobalFunction.getFontName(context, textFrame.mFontName), Integer.toString(textFrame.colorR), Integer.toString(textFrame.colorG), Integer.toString(textFrame.colorB),
						textFrame.x, textFrame.y, textFrame.width, textFrame.height, textFrame.mTextAlign, newAngle);
				listText.add((Node)textFrame.curNode.cloneNode(true));
			}
		}
		
		if(mListLayoutIconFrame.size() > 0){
			for(IconFrame iconFrame : mListLayoutIconFrame){
				// Substring tests. An id containing both "low" and "high" is cloned into both
				// lists, and one with neither is dropped.
				if(iconFrame.id.contains("low"))
					listLayoutRectLow.add((Node)iconFrame.curNode.cloneNode(true));
				if(iconFrame.id.contains("high"))
					listalayoutLectHigh.add((Node)iconFrame.curNode.cloneNode(true));
			}
		}

		if(mListDecoIconFrame.size() > 0){
			for(IconFrame iconFrame : mListDecoIconFrame){
				if(iconFrame.id.contains("low"))
					listDecoLow.add((Node)iconFrame.curNode.cloneNode(true));
				if(iconFrame.id.contains("high"))
					listDecoHigh.add((Node)iconFrame.curNode.cloneNode(true));
			}
		}

		
		// The clones are still owned by the layout or deco document, so each must be adopted
		// before it can be appended to the background page.
		for(int i=0; i<listLayoutRectLow.size(); i++){
			mDocumentXML.adoptNode((Node)listLayoutRectLow.get(i));
			el.appendChild((Node)listLayoutRectLow.get(i));
		}
		
		for(int i=0; i<listDecoLow.size(); i++){
			mDocumentXML.adoptNode((Node)listDecoLow.get(i));
			el.appendChild((Node)listDecoLow.get(i));
		}

		for(int i=0; i<listImage.size(); i++){
			mDocumentXML.adoptNode((Node)listImage.get(i));
			el.appendChild((Node)listImage.get(i));
		}

		for(int i=0; i<listalayoutLectHigh.size(); i++){
			mDocumentXML.adoptNode((Node)listalayoutLectHigh.get(i));
			el.appendChild((Node)listalayoutLectHigh.get(i));			
		}

		for(int i=0; i<listDecoHigh.size(); i++){
			mDocumentXML.adoptNode((Node)listDecoHigh.get(i));
			el.appendChild((Node)listDecoHigh.get(i));
		}

		for(int i=0; i<listText.size(); i++){
			mDocumentXML.adoptNode((Node)listText.get(i));
			el.appendChild((Node)listText.get(i));
		}
	}

	/**
	 * Cover variant. It fills the image frames in place in the layout document and sets the first
	 * text frame's text and font, but appends nothing to the background page. Every image frame
	 * needs a photo at the same index, or get throws.
	 */
	public void setCoverValueToDocument(String srcPrefix, String text, String fontName, Context context){
		
		for (int i = 0; i < mListImageFrame.size(); i++) {
			ImageFrame imageFrame = mListImageFrame.get(i);
			PhotoBookFile photoFile = mPhotoList.get(i);
			if (photoFile.mIsEdited) { //표지는 이미 에디팅되어 수정된 사진이기 때문에 layout 사진의 x, y위치 사진에 맞춰 보정하는 코드
				// Works on a field copy so the caller's photo keeps its rectangles. Fields not
				// copied, such as m_nBorderColorIdx and mIsAutoEdited, keep the defaults of a new
				// PhotoBookFile.
				PhotoBookFile newPhotoFile = new PhotoBookFile();
				newPhotoFile.mIsEdited = photoFile.mIsEdited;
				newPhotoFile.m_Height = photoFile.m_Height;
				newPhotoFile.m_nRotation = photoFile.m_nRotation;
				newPhotoFile.m_nThumbId = photoFile.m_nThumbId;
				newPhotoFile.m_strFilePath = photoFile.m_strFilePath;
				newPhotoFile.m_strTakenDate = photoFile.m_strTakenDate;
				newPhotoFile.m_Width = photoFile.m_Width;
				newPhotoFile.mCropBottom = photoFile.mCropBottom;
				newPhotoFile.mCropLeft = photoFile.mCropLeft;
				newPhotoFile.mCropRight = photoFile.mCropRight;
				newPhotoFile.mCropTop = photoFile.mCropTop;
				newPhotoFile.mFrameBottom = photoFile.mFrameBottom;
				newPhotoFile.mFrameLeft = photoFile.mFrameLeft;
				newPhotoFile.mFrameRight = photoFile.mFrameRight;
				newPhotoFile.mFrameTop = photoFile.mFrameTop;
				newPhotoFile.mHasBorder = photoFile.mHasBorder;
				newPhotoFile.mImageBottom = photoFile.mImageBottom;
				newPhotoFile.mImageLeft = photoFile.mImageLeft;
				newPhotoFile.mImageRight = photoFile.mImageRight;
				newPhotoFile.mImageTop = photoFile.mImageTop;
				newPhotoFile.mMatrixValues = photoFile.mMatrixValues;
				newPhotoFile.uploadFileName = photoFile.uploadFileName;

				// The offset moves the stored frame onto this layout frame's position. For
				// example, frame x 100 and mFrameLeft 80 give +20, so mImageLeft 90 becomes 110.
				float x = imageFrame.x - photoFile.mFrameLeft;
				float y = imageFrame.y - photoFile.mFrameTop;

				newPhotoFile.mFrameLeft += x;
				newPhotoFile.mFrameRight += x;
				newPhotoFile.mImageLeft += x;
				newPhotoFile.mImageRight += x;
				newPhotoFile.mFrameTop += y;
				newPhotoFile.mFrameBottom += y;
				newPhotoFile.mImageTop += y;
				newPhotoFile.mImageBottom += y;

				imageFrame.setSrcNode(srcPrefix, newPhotoFile);
			} else
				imageFrame.setSrcNode(srcPrefix, photoFile);

		}

		// Only the first text frame is updated; the loop breaks after one pass.
		if(mListTextFrame.size() > 0){
			for(TextFrame textFrame : mListTextFrame){
				textFrame.setTextContent(text, GlobalFunction.getFontName(context, fontName));
				break;
			}
		}
	}

	/**
	 * Applies the same colour to every image frame's first rect, whether or not a photo is set.
	 */
	public void setImageBorder(int colorIndex) {
		for(int i=0; i<mListImageFrame.size(); i++)
			mListImageFrame.get(i).setImageBorder(colorIndex);
	}
}
