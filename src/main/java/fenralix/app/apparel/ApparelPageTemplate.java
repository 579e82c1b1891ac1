/*
 * Parses an apparel page layout XML into a DOM, finds the first page element inside the first book
 * element, remembers its background image node, and turns its imageFrame, icon and (in the
 * four-argument loader) textFrame children into frame objects kept in document order. A saved page
 * can instead be restored by cloning sample frames, loaded from a sample text file and two assets,
 * and copying the stored geometry and style onto them. The inner frame classes are non-static, so
 * they all create attributes and nodes through the outer mDocumentXML. setValueToDocument then
 * strips the page's old frames and appends updated copies of every frame in list order.
 */
package fenralix.app.apparel;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Paint.Align;
import android.util.Log;

import java.io.FileInputStream;
import java.io.IOException;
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

import fenralix.app.data.SimpleIconFrame;
import fenralix.app.data.SimplePageFrame;
import fenralix.app.data.SimpleTextFrame;
import fenralix.app.dicabook.DicaBookFile;
import fenralix.app.photobook.PhotoBookContents;
import fenralix.app.utils.GlobalConst;
import fenralix.app.utils.GlobalFunction;

public class ApparelPageTemplate extends ApparelPage{
    /**
     * Layout document parsed by the initPageTemplate overloads or by resetBackground. Every inner
     * frame creates its attributes and child nodes through it, so a frame's node must belong to
     * it, or be adopted into it, before those nodes are attached.
     */
    Document mDocumentXML;
	public Integer mSelImageCell = -1;
	/**
	 * Set only by the four-argument initPageTemplate from the sample text file, and used as the
	 * prototype for restored text frames. It stays null if that loader never reaches it.
	 */
	public TextFrame NewTextSample;
	public IconFrame NewIconSample;
	public ImageFrame NewImageFrameSample;
	/**
	 * First page element under the first book element. getPageWidth, getPageHeight and
	 * setValueToDocument read and rewrite it.
	 */
	public Node mNodePage = null;
	/**
	 * Last page child that is an image with src res:background. Its filename attribute becomes
	 * mBackgroundFile.
	 */
	public Node mNodeBackground = null;
	/**
	 * Frames in the order setValueToDocument appends them back to the page. The loaders fill it in
	 * document order; the restoring constructor fills it in saved order.
	 */
	public ArrayList<PageElement> mListPageFrame = new ArrayList<PageElement>();
	/**
	 * True only after a load finds a background image node. Frames may already have been built
	 * when it is false.
	 */
	public boolean isInitSuccess = false;
	public int mProductType;
	public boolean isPreview = true;
	public int m_nPageOrder = 0;
	public boolean isNEW_MAKE = true;
	public boolean isPreviewSaved = true;

	public ApparelPageTemplate()
	{
		
	}
	
	/**
	 * The two-argument loader reads the inherited layoutXml and uses the argument only when that
	 * field is still empty. It builds image and icon frames, but no text frames and no sample
	 * frames.
	 */
	public ApparelPageTemplate(Context c, int pageOrder, int productType, String layoutXml, boolean isPreview)
	{
		this.mProductType = productType;
		m_nPageOrder = pageOrder;
		this.isPreview = isPreview;
		initPageTemplate(c, layoutXml);
	}
	public ApparelPageTemplate(Context c, int productType, String layoutXml)
	{
		this.mProductType = productType;
		initPageTemplate(c, layoutXml);
	}
	
	/**
	 * Loads layoutXmlPath plus the file name, unless layoutXml is already set. It builds image,
	 * text and icon frames and loads the three sample frames.
	 */
	public ApparelPageTemplate(Context c, int productType, String xmlFileName, String layoutXmlPath)
	{
		this.mProductType = productType;
		initPageTemplate(c, layoutXmlPath, xmlFileName, true);
	}
	
	/**
	 * Restores a saved page. The layout is parsed with frame generation off, so mListPageFrame is
	 * neither cleared nor filled from the XML; it is rebuilt from curPage's stored frames instead,
	 * each cloned from a sample so that its curNode is the sample's node. The samples must have
	 * been loaded: if the loader failed before reaching them, they are null and the first matching
	 * frame throws.
	 */
	public ApparelPageTemplate(Context c, ApparelPage curPage,  int productType, int pageOrder, String layoutXmlPath)
	{
		isInitSuccess = false;
		mPageIdx = curPage.mPageIdx;
		layoutXml = curPage.layoutXml;
		mBackgroundFile = curPage.mBackgroundFile;
		// Shares curPage's list object rather than copying its entries.
		mPhotoList = curPage.mPhotoList;
		mPreviewFileName = curPage.mPreviewFileName;
		this.mProductType = productType;
		this.isPreview = false;
		this.m_nPageOrder = pageOrder;
		initPageTemplate(c, layoutXmlPath, curPage.layoutXml, false);
		for(int i=0;i<curPage.mPageFrameList.size();i++)
		{
			SimplePageFrame simpleFrame = curPage.mPageFrameList.get(i);
			if(simpleFrame.pageType==PageElement.TYPE_TEXT_FRAME)
			{
				// copy() shares the sample's curNode, so all restored text frames point at one
				// node. setValueToDocument appends a deep copy after each rewrite, which keeps
				// them distinct in the output.
				TextFrame textFrame = NewTextSample.copy();
				SimpleTextFrame simpleTextFrame = (SimpleTextFrame) simpleFrame;
				// Saved text is used only when the sample's own text is null or empty; a sample
				// that has text keeps it.
				if(textFrame.text==null||textFrame.text.length()<1)
					textFrame.text = simpleTextFrame.text;
				textFrame.colorR=simpleTextFrame.colorR;
				textFrame.colorG=simpleTextFrame.colorG;;
				textFrame.colorB=simpleTextFrame.colorB;
				textFrame.x=simpleTextFrame.x;
				textFrame.y=simpleTextFrame.y;;
				textFrame.width=simpleTextFrame.width;;
				textFrame.height=simpleTextFrame.height;
				// setValueToDocument multiplies this angle by 180 over pi when writing, e.g.
				// 1.5708 becomes about 90.
				textFrame.mTextAngle = simpleTextFrame.angle;
				textFrame.mTextWidth = simpleTextFrame.mTextWidth;
				textFrame.mTextKind = simpleTextFrame.mTextKind;
				textFrame.mTextType=simpleTextFrame.mTextType;
				textFrame.mTextAlign=simpleTextFrame.mTextAlign;;
				textFrame.mFontSize=simpleTextFrame.mFontSize;;
				textFrame.groupName=simpleTextFrame.groupName;;
				textFrame.mFontName=simpleTextFrame.mFontName;
				textFrame.pageType = PageElement.TYPE_TEXT_FRAME;
				mListPageFrame.add(textFrame);
			}
			else if(simpleFrame.pageType==PageElement.TYPE_ICON_FRAME)
			{
				// clone() copies only geometry, angle, curNode and pageType, so id, flip and
				// filename are filled from the saved frame below.
				IconFrame iconFrame = NewIconSample.clone();
				SimpleIconFrame simpleIconFrame = (SimpleIconFrame) simpleFrame;
				iconFrame.id = simpleIconFrame.id;
				iconFrame.x = simpleIconFrame.x;
				iconFrame.y = simpleIconFrame.y;
				iconFrame.width = simpleIconFrame.width;
				iconFrame.height = simpleIconFrame.height;
				iconFrame.angle = simpleIconFrame.angle;
				iconFrame.flip = simpleIconFrame.flip;
				iconFrame.filename = simpleIconFrame.filename;
				iconFrame.pageType = PageElement.TYPE_ICON_FRAME;
				mListPageFrame.add(iconFrame);
			}
			else if(simpleFrame.pageType==PageElement.TYPE_PHOTO_FRAME)
			{
				ImageFrame dicaFrame = NewImageFrameSample.clone();
				// Photo entries are read as DicaBookFile, whose frame is stored as edges. Width
				// and height are edge differences, e.g. left 10 and right 110 give width 100.
				DicaBookFile dicaBookFile = (DicaBookFile)simpleFrame;
				dicaFrame.x = dicaBookFile.mFrameLeft;
				dicaFrame.y = dicaBookFile.mFrameTop;
				dicaFrame.width = dicaBookFile.mFrameRight-dicaBookFile.mFrameLeft;
				dicaFrame.height=dicaBookFile.mFrameBottom-dicaBookFile.mFrameTop;
				dicaFrame.pageType = PageElement.TYPE_PHOTO_FRAME;
				mListPageFrame.add(dicaFrame);
			}
		}
	}
	
	/**
	 * Reuses curPage's layout file name and reloads it through the two-argument loader, which
	 * rebuilds image and icon frames from the XML. curPage's stored frames are not copied.
	 */
	public ApparelPageTemplate(Context c, ApparelPage curPage, int productType, String layoutXmlPath, int pageOrder)
	{
		isInitSuccess = false;
		mPageIdx = curPage.mPageIdx;
		layoutXml = curPage.layoutXml;
		mBackgroundFile = curPage.mBackgroundFile;
		mPhotoList = curPage.mPhotoList;
		mPreviewFileName = curPage.mPreviewFileName;
		this.mProductType = productType;
		this.isPreview = false;
		this.m_nPageOrder = pageOrder;
		initPageTemplate(c, curPage.layoutXml);
	}
	
	/**
	 * The copy shares the same Document and node objects, so DOM edits made through either
	 * template show in both. The frame list, background file name and init flag are not copied.
	 */
	public ApparelPageTemplate clonePageTemplate()
	{
		ApparelPageTemplate pageTemplate = new ApparelPageTemplate();
		pageTemplate.mDocumentXML = mDocumentXML;
		pageTemplate.mNodePage = mNodePage;
		pageTemplate.mNodeBackground = mNodeBackground;
		pageTemplate.mProductType = mProductType;
		pageTemplate.layoutXml = layoutXml;
		return pageTemplate;
	}
	
	/**
	 * Base of the three frame kinds. pageType tells setValueToDocument and the restoring
	 * constructor which subclass to cast to.
	 */
	public class PageElement implements Serializable{
		public static final int TYPE_ICON_FRAME = 2;
		public static final int TYPE_PHOTO_FRAME = 1;
		public static final int TYPE_TEXT_FRAME = 3;
		public float x;
		public float y;
		public float width;
		public float height;
		public Node curNode;
		public int pageType;//페이지타입
		public int mLayerIndex = -1;//레이어인덱스

		public PageElement()
		{

		}
		
		/**
		 * Reads geometry from the node's x, y, width and height attributes. getNamedItem returns
		 * null for a missing attribute, so each must be present and numeric. A null node leaves
		 * every field at its default.
		 */
		public PageElement(Node cur_node )
		{
			if(cur_node==null)
				return;
			curNode = cur_node;
			x = Float.parseFloat(curNode.getAttributes().getNamedItem("x").getTextContent());
			y = Float.parseFloat(curNode.getAttributes().getNamedItem("y").getTextContent());
			width = Float.parseFloat(curNode.getAttributes().getNamedItem("width").getTextContent());
			height = Float.parseFloat(curNode.getAttributes().getNamedItem("height").getTextContent());
		}
		
		
	}
	
	/*텍스트부분*/
	public class TextFrame extends PageElement implements Serializable{
		/**
		 * Values of mTextType. Labels in the publogapp attribute map to them in the node
		 * constructor, and getPrintFontSize pins three of them to 8.
		 */
		public static final int TYPE_EDIT_LEFT = 1;//왼쪽글쓰기
		public static final int TYPE_EDIT_LEFT_TITLE = 3;//왼쪽촬영일
		public static final int TYPE_EDIT_RIGHT = 2;//오른쪽글쓰기
		public static final int TYPE_EDIT_RIGHT_TITLE = 4;//오른쪽촬영일
		public static final int TYPE_EDIT_FRONT = 5;//가로제목
		public static final int TYPE_EDIT_END = 6;//세로제목
		public static final int TYPE_EDIT_COVER_END = 7;//지은이
		public static final int TYPE_EDIT_BACK_COVER_END = 11;
		public static final int TYPE_EDIT_WORLD = 8;//만든일
		public String id;
		public String text = "";
		public int colorR;
		public int colorG;
		public int colorB;
		/**
		 * Stays -1 until an id of book_textbox or a recognised publogapp label sets it.
		 */
		public int mTextType = 	-1;
		public Align mTextAlign = Align.CENTER;
		public String mVerticalAlign = "top";
		public String mFontName = "nanumgothic";
		public int mFontSize = 14;
		public String groupName = "";
		public int mTextKind = 9;
		public boolean mNoMove = false;//텍스트박스 이동 금지
		public int mTextWidth = 0;
		public float mTextAngle = 0;
		// hides PageElement.mLayerIndex for text frames
		public int mLayerIndex = -1;


		public TextFrame()
		{

		}
		
		/**
		 * Everything after the super call sits inside a try that catches any exception and only
		 * prints it, so a malformed node yields a frame with whichever fields were parsed before
		 * the failure. A null node gets past super but fails at the first attribute read.
		 */
		public TextFrame(Node cur_node) {
			super(cur_node);
			this.pageType = PageElement.TYPE_TEXT_FRAME;
			try
			{
			if(curNode.getAttributes().getNamedItem("id")!=null)
			    id = curNode.getAttributes().getNamedItem("id").getTextContent();
			if(curNode.getAttributes().getNamedItem("angle")!=null)
				mTextAngle = Float.parseFloat(curNode.getAttributes().getNamedItem("angle").getTextContent());
			// With no id attribute, id is still null and the type is not set from it.
			if("book_textbox".equals(id))
				mTextType = TYPE_EDIT_LEFT;
			// Each known publogapp label maps to one TYPE_EDIT constant, with two labels sharing
			// TYPE_EDIT_LEFT. An unknown label leaves mTextType as it was, including a value set
			// from the id.
			if(curNode.getAttributes().getNamedItem("publogapp")!=null)
			{
				String type = curNode.getAttributes().getNamedItem("publogapp").getTextContent();
				if(type.equals("왼쪽촬영일"))
					mTextType = TYPE_EDIT_LEFT_TITLE;
				else if(type.equals("왼쪽글쓰기"))
					mTextType = TYPE_EDIT_LEFT;
				else if(type.equals("오른쪽촬영일"))
					mTextType = TYPE_EDIT_RIGHT_TITLE;
				else if(type.equals("오른쪽글쓰기"))
					mTextType = TYPE_EDIT_RIGHT;
				else if(type.equals("가로제목"))
					mTextType = TYPE_EDIT_FRONT;
				else if(type.equals("세로제목"))
					mTextType = TYPE_EDIT_END;
				else if(type.equals("글쓰기"))
					mTextType = TYPE_EDIT_LEFT;
				else if(type.equals("지은이"))
					mTextType = TYPE_EDIT_COVER_END;
				else if(type.equals("만든일"))
					mTextType = TYPE_EDIT_WORLD;
			}
			mNoMove = false;

			NodeList nodelist = curNode.getChildNodes();
			Node node;
			// The loop does not stop at the first text child, so when several exist the last one's
			// content and style win.
			for (int i = 0; i < nodelist.getLength(); i++)
			{
				node = nodelist.item(i);
				if (node.getNodeType() == Node.ELEMENT_NODE && node.getNodeName().equals("text"))
				{
					text = node.getTextContent();
					// The text child needs a style attribute. Without one the lookup returns null
					// and the catch ends parsing.
					String tempStr = node.getAttributes().getNamedItem("style").getTextContent();
					String[] dddd = tempStr.split(";");
					for(String stringSp : dddd)
					{
						// Entries are split on a colon and the key is compared exactly, so a key
						// with leading spaces is not recognised and is ignored.
						String[] styleArray = stringSp.split(":");
						if(styleArray[0].equals("color"))
						{
							// Parses rgb(R,G,B) by cutting at the open parenthesis, then the close
							// parenthesis, then the commas. For example, color:rgb(12,34,56) gives
							// 12, 34 and 56.
							String[] colorStrs = styleArray[1].split("\\(");
							colorStrs = colorStrs[1].split("\\)");
							colorStrs = colorStrs[0].split(",");
							colorR = Integer.parseInt(colorStrs[0]);
							colorG = Integer.parseInt(colorStrs[1]);
							colorB = Integer.parseInt(colorStrs[2]);
						}
						else if(styleArray[0].equals("font-size"))
						{
							// Fractional sizes are truncated, e.g. 14.7 becomes 14. A value that
							// is not a plain number, such as a quoted one, throws, and the catch
							// skips the remaining entries.
							mFontSize = (int)Float.parseFloat(styleArray[1]);
						}
						else if(styleArray[0].equals("text-align"))
						{
							// Only left and right change the alignment; any other value keeps the
							// CENTER default.
							String align = styleArray[1];
							if(align.equals("left"))
								mTextAlign = Align.LEFT;
							else if(align.equals("right"))
								mTextAlign = Align.RIGHT;
						}
						else if(styleArray[0].equals("vertical-align"))
						{
							if(styleArray[1]!=null&&!styleArray[1].equals(""))
								mVerticalAlign = styleArray[1];
						}
					}
				}
			}
			}catch(Exception e)
			{
				e.printStackTrace();
			}
		}
		
		/**
		 * Shallow copy that shares curNode. mLayerIndex is not copied, so the copy keeps -1.
		 */
		public TextFrame copy()
		{
			TextFrame newFrame = new TextFrame();
			newFrame.id = id;
			newFrame.text = text;
			newFrame.colorR = colorR;
			newFrame.colorG = colorG;
			newFrame.colorB = colorB;
			newFrame.mTextType = mTextType;
			newFrame.mTextAlign=mTextAlign;
			newFrame.mVerticalAlign = mVerticalAlign;
			newFrame.mFontName=mFontName;;
			newFrame.mFontSize=mFontSize;;
			newFrame.groupName=groupName;;
			newFrame.mTextKind=mTextKind;
			newFrame.mNoMove=mNoMove;
			newFrame.mTextWidth=mTextWidth;
			newFrame.mTextAngle=mTextAngle;
			newFrame.x=x;
			newFrame.y=y;
			newFrame.width=width;
			newFrame.height=height;
			newFrame.curNode = curNode;
			newFrame.pageType = PageElement.TYPE_TEXT_FRAME;
			return newFrame;
		}

		/**
		 * Fixed at 1.2, so setTextValue always writes a line-height entry.
		 */
		public float getLineHeightSize()
		{
			return 1.2f;
		}

		/**
		 * curNode is adopted first because attributes created by mDocumentXML can only be set on a
		 * node of the same document, and sample frames hold nodes from their own parsed files.
		 * Adoption also detaches curNode from any parent. Geometry and angle are written as
		 * decimal strings, e.g. 12.5f becomes 12.5, and only the first text child is rewritten.
		 */
		public void setTextValue(Context c, String strBuilder, String font, String red, String greed, String blue, float x, float y, float width,
										   float height, Align align, float angle)
		{
			mDocumentXML.adoptNode(curNode);

			Node x_node = mDocumentXML.createAttribute("x");
			x_node.setTextContent(""+x);
			curNode.getAttributes().setNamedItem(x_node);

			Node y_node = mDocumentXML.createAttribute("y");
			y_node.setTextContent(""+y);
			curNode.getAttributes().setNamedItem(y_node);

			Node width_node = mDocumentXML.createAttribute("width");
			width_node.setTextContent(""+width);
			curNode.getAttributes().setNamedItem(width_node);

			Node height_node = mDocumentXML.createAttribute("height");
			height_node.setTextContent(""+height);
			curNode.getAttributes().setNamedItem(height_node);

			Node angle_node = mDocumentXML.createAttribute("angle");
			angle_node.setTextContent(""+angle);
			curNode.getAttributes().setNamedItem(angle_node);

			NodeList node_text = curNode.getChildNodes();
			for(int i=0;i<node_text.getLength(); i++)
			{
				Node node = node_text.item(i);
				if(node.getNodeType() == Node.ELEMENT_NODE && (node.getNodeName().equals("text")))
				{
					NodeList childNodes = node.getChildNodes();
					// Children are removed from the end because the NodeList is live and shrinks
					// as they go.
					for(int j=childNodes.getLength()-1;j>=0;j--)
						node.removeChild(childNodes.item(j));
					String  strResult = "";
					String fontFamily = this.mFontName;
					// The new content is the string GlobalFunction.getXMLText builds from the
					// text, the frame's own font name and size, the given width and mTextAlign. It
					// is stored as one CDATA section.
					strResult = GlobalFunction.getXMLText(c, strBuilder, fontFamily,  mFontSize, width, mTextAlign);
					node.appendChild(mDocumentXML.createCDATASection(strResult));


					String styleStr = node.getAttributes().getNamedItem("style").getTextContent();
					String[] styleArray = styleStr.split(";");
					String style = "";
					boolean set_line_height = false;
					// Rebuilds the style entry by entry. font-family, color and text-align are
					// replaced from the arguments, font-size comes from mFontSize rather than a
					// parameter, line-height is forced to 1.2, and unknown entries are kept. For
					// example, font-size:10;color:rgb(0,0,0) with mFontSize 16 and colours 255, 0,
					// 0 becomes
					// font-size:16;color:rgb(255,0,0);line-height:1.2;text-layout:nowarp;
					for(String cStr : styleArray)
					{
						String[] attArray = cStr.split(":");
						if(attArray[0].equals("font-family"))
							style+="font-family:'"+font+"';";
						else if(attArray[0].equals("font-size"))
							style+="font-size:"+mFontSize+";";
						else if(attArray[0].equals("color"))
							style+="color:rgb("+red+","+greed+","+blue+");";
						else if(attArray[0].equals("text-align"))
						{
							String align_value = "center";
							if (align==Align.CENTER) {
								align_value = "center";
							} else if (align==Align.LEFT) {
								align_value = "left";
							} else if (align==Align.RIGHT) {
								align_value = "right";
							}

							style+="text-align:"+align_value+";";
						}
						else if(attArray[0].equals("vertical-align"))
						{
							// The template's vertical-align value survives only when it is
							// non-empty and angle is exactly 450. Every other angle writes top.
							String vertical_align = "top";
							if(!attArray[1].equals("")) {
								if (angle == 450f)
									vertical_align = attArray[1];
							}
							style+="vertical-align:"+vertical_align+";";
						}
						else if(attArray[0].equals("line-height"))
						{
							set_line_height = true;
							if (getLineHeightSize()!=1f)
								style+="line-height:"+getLineHeightSize()+";";
						}
						else
							style+=cStr+";";
					}

					if ((!set_line_height)&&(getLineHeightSize()!=1f)) {
						//기본 textframe에 line-height 속성이 적용되지 않았을때에는 속성추가
						style+="line-height:"+getLineHeightSize()+";";
					}
					// Added on every call. An existing text-layout entry is kept by the else
					// branch, so repeated calls repeat it.
					style += "text-layout:nowarp;";
					Node styleNode = node.getAttributes().getNamedItem("style");
					styleNode.setTextContent(style);
					break;
				}
			}
		}

		/**
		 * Returns the size to print for this frame. TYPE_EDIT_COVER_END, TYPE_EDIT_WORLD and
		 * TYPE_EDIT_BACK_COVER_END always get 8. Otherwise a per-font table covers sizes 9 to 30,
		 * and any other size or font falls back to mFontSize minus 1: arial at 8 gives 7, while
		 * arial at 14 gives 12.2.
		 */
		public float getPrintFontSize()
		{
			float fontSize = mFontSize-1f;
			if ((this.mTextType==TYPE_EDIT_COVER_END)||(this.mTextType==TYPE_EDIT_WORLD)||(this.mTextType==TYPE_EDIT_BACK_COVER_END))
				return 8.0f;
			// mFontName must not be null, since equals is called on it directly.
			if (this.mFontName.equals("jejuhallasan"))
			{
				if (this.mFontSize==9)
					fontSize = 9.5f;
				else if (this.mFontSize==10)
					fontSize = 10.5f;
				else if (this.mFontSize==11)
					fontSize = 10.5f;
				else if (this.mFontSize==12)
					fontSize = 11.6f;
				else if (this.mFontSize==13)
					fontSize = 12.7f;
				else if (this.mFontSize==14)
					fontSize = 13.6f;
				else if (this.mFontSize==15)
					fontSize = 14.8f;
				else if (this.mFontSize==16)
					fontSize = 15.8f;
				else if (this.mFontSize==17)
					fontSize = 16.9f;
				else if (this.mFontSize==18)
					fontSize = 18.0f;
				else if (this.mFontSize==19)
					fontSize = 19.0f;
				else if (this.mFontSize==20)
					fontSize = 20.0f;
				else if (this.mFontSize==21)
					fontSize = 21.25f;
				else if (this.mFontSize==22)
					fontSize = 22.2f;
				else if (this.mFontSize==23)
					fontSize = 23.4f;
				else if (this.mFontSize==24)
					fontSize = 24.4f;
				else if (this.mFontSize==25)
					fontSize = 25.4f;
				else if (this.mFontSize==26)
					fontSize = 26.5f;
				else if (this.mFontSize==27)
					fontSize = 27.5f;
				else if (this.mFontSize==28)
					fontSize = 28.5f;
				else if (this.mFontSize==29)
					fontSize = 29.5f;
				else if (this.mFontSize==30)
					fontSize = 30.6f;
			}
			else if (this.mFontName.equals("gimje"))
			{
				// For this font, and for nanumpen, the table returns the size unchanged for 9 to
				// 30. Only sizes outside that range are reduced by 1, e.g. 20 stays 20 but 31
				// becomes 30.
				if (this.mFontSize==9)
					fontSize = 9f;
				else if (this.mFontSize==10)
					fontSize = 10f;
				else if (this.mFontSize==11)
					fontSize = 11f;
				else if (this.mFontSize==12)
					fontSize = 12f;
				else if (this.mFontSize==13)
					fontSize = 13f;
				else if (this.mFontSize==14)
					fontSize = 14f;
				else if (this.mFontSize==15)
					fontSize = 15f;
				else if (this.mFontSize==16)
					fontSize = 16f;
				else if (this.mFontSize==17)
					fontSize = 17f;
				else if (this.mFontSize==18)
					fontSize = 18;
				else if (this.mFontSize==19)
					fontSize = 19f;
				else if (this.mFontSize==20)
					fontSize = 20f;
				else if (this.mFontSize==21)
					fontSize = 21f;
				else if (this.mFontSize==22)
					fontSize = 22f;
				else if (this.mFontSize==23)
					fontSize = 23f;
				else if (this.mFontSize==24)
					fontSize = 24f;
				else if (this.mFontSize==25)
					fontSize = 25f;
				else if (this.mFontSize==26)
					fontSize = 26f;
				else if (this.mFontSize==27)
					fontSize = 27f;
				else if (this.mFontSize==28)
					fontSize = 28f;
				else if (this.mFontSize==29)
					fontSize = 29f;
				else if (this.mFontSize==30)
					fontSize = 30f;
			}
			else if (this.mFontName.equals("nanumpen"))
			{
				// Same identity table as gimje.
				if (this.mFontSize==9)
					fontSize = 9f;
				else if (this.mFontSize==10)
					fontSize = 10f;
				else if (this.mFontSize==11)
					fontSize = 11f;
				else if (this.mFontSize==12)
					fontSize = 12f;
				else if (this.mFontSize==13)
					fontSize = 13f;
				else if (this.mFontSize==14)
					fontSize = 14f;
				else if (this.mFontSize==15)
					fontSize = 15f;
				else if (this.mFontSize==16)
					fontSize = 16f;
				else if (this.mFontSize==17)
					fontSize = 17f;
				else if (this.mFontSize==18)
					fontSize = 18;
				else if (this.mFontSize==19)
					fontSize = 19f;
				else if (this.mFontSize==20)
					fontSize = 20f;
				else if (this.mFontSize==21)
					fontSize = 21f;
				else if (this.mFontSize==22)
					fontSize = 22f;
				else if (this.mFontSize==23)
					fontSize = 23f;
				else if (this.mFontSize==24)
					fontSize = 24f;
				else if (this.mFontSize==25)
					fontSize = 25f;
				else if (this.mFontSize==26)
					fontSize = 26f;
				else if (this.mFontSize==27)
					fontSize = 27f;
				else if (this.mFontSize==28)
					fontSize = 28f;
				else if (this.mFontSize==29)
					fontSize = 29f;
				else if (this.mFontSize==30)
					fontSize = 30f;
			}
			else if (this.mFontName.equals("seoulnamsan"))
			{
				// Sizes here shrink more as they grow, e.g. 14 maps to 12.2 and 30 maps to 26.8.
				if (this.mFontSize==9)
					fontSize = 7.73f;
				else if (this.mFontSize==10)
					fontSize = 8.9f;
				else if (this.mFontSize==11)
					fontSize = 10f;
				else if (this.mFontSize==12)
					fontSize = 11.05f;
				else if (this.mFontSize==13)
					fontSize = 11.1f;
				else if (this.mFontSize==14)
					fontSize = 12.2f;
				else if (this.mFontSize==15)
					fontSize = 13.35f;
				else if (this.mFontSize==16)
					fontSize = 14.4f;
				else if (this.mFontSize==17)
					fontSize = 15.5f;
				else if (this.mFontSize==18)
					fontSize = 15.6f;
				else if (this.mFontSize==19)
					fontSize = 16.7f;
				else if (this.mFontSize==20)
					fontSize = 17.7f;
				else if (this.mFontSize==21)
					fontSize = 18.8f;
				else if (this.mFontSize==22)
					fontSize = 19.9f;
				else if (this.mFontSize==23)
					fontSize = 21f;
				else if (this.mFontSize==24)
					fontSize = 21.1f;
				else if (this.mFontSize==25)
					fontSize = 22.2f;
				else if (this.mFontSize==26)
					fontSize = 23.3f;
				else if (this.mFontSize==27)
					fontSize = 24.4f;
				else if (this.mFontSize==28)
					fontSize = 25.4f;
				else if (this.mFontSize==29)
					fontSize = 25.8f;
				else if (this.mFontSize==30)
					fontSize = 26.8f;
			}
			else if (this.mFontName.equals("arial"))
			{
				if (this.mFontSize==9)
					fontSize = 8.1f;
				else if (this.mFontSize==10)
					fontSize = 9.1f;
				else if (this.mFontSize==11)
					fontSize = 10.1f;
				else if (this.mFontSize==12)
					fontSize = 11.1f;
				else if (this.mFontSize==13)
					fontSize = 12f;
				else if (this.mFontSize==14)
					fontSize = 12.2f;
				else if (this.mFontSize==15)
					fontSize = 13f;
				else if (this.mFontSize==16)
					fontSize = 14.1f;
				else if (this.mFontSize==17)
					fontSize = 15.1f;
				else if (this.mFontSize==18)
					fontSize = 16.1f;
				else if (this.mFontSize==19)
					fontSize = 17.1f;
				else if (this.mFontSize==20)
					fontSize = 18.1f;
				else if (this.mFontSize==21)
					fontSize = 19.1f;
				else if (this.mFontSize==22)
					fontSize = 20f;
				else if (this.mFontSize==23)
					fontSize = 20f;
				else if (this.mFontSize==24)
					fontSize = 21f;
				else if (this.mFontSize==25)
					fontSize = 22f;
				else if (this.mFontSize==26)
					fontSize = 23f;
				else if (this.mFontSize==27)
					fontSize = 24f;
				else if (this.mFontSize==28)
					fontSize = 25f;
				else if (this.mFontSize==29)
					fontSize = 26f;
				else if (this.mFontSize==30)
					fontSize = 27f;
			}
			else if (this.mFontName.equals("nanumgothic"))
			{
				// The default font. For example, mFontSize 14 maps to 13.8.
				if (this.mFontSize==9)
					fontSize = 8.55f;
				else if (this.mFontSize==10)
					fontSize = 9.59f;
				else if (this.mFontSize==11)
					fontSize = 10.64f;
				else if (this.mFontSize==12)
					fontSize = 11.75f;
				else if (this.mFontSize==13)
					fontSize = 12.75f;
				else if (this.mFontSize==14)
					fontSize = 13.8f;
				else if (this.mFontSize==15)
					fontSize = 14.9f;
				else if (this.mFontSize==16)
					fontSize = 16f;
				else if (this.mFontSize==17)
					fontSize = 17.05f;
				else if (this.mFontSize==18)
					fontSize = 18.13f;
				else if (this.mFontSize==19)
					fontSize = 19.21f;
				else if (this.mFontSize==20)
					fontSize = 20.28f;
				else if (this.mFontSize==21)
					fontSize = 21.38f;
				else if (this.mFontSize==22)
					fontSize = 22.39f;
				else if (this.mFontSize==23)
					fontSize = 23.66f;
				else if (this.mFontSize==24)
					fontSize = 24.58f;
				else if (this.mFontSize==25)
					fontSize = 25.66f;
				else if (this.mFontSize==26)
					fontSize = 25.7f;
				else if (this.mFontSize==27)
					fontSize = 26.7f;
				else if (this.mFontSize==28)
					fontSize = 27.9f;
				else if (this.mFontSize==29)
					fontSize = 28.65f;
				else if (this.mFontSize==30)
					fontSize = 29.78f;
			}
			else
			{
				// Fonts without a table get the same value as the initial assignment, e.g. 12
				// becomes 11.
				fontSize = mFontSize-1f;
			}
			return fontSize;
		}

		/**
		 * Replaces the first text child's content with plain text (DOM setTextContent drops its
		 * children) and rewrites font-family and font-size in its style. Other entries are copied
		 * unchanged, and no line-height or text-layout entry is added. The size is written quoted
		 * with six decimals, e.g. mFontSize 14 gives font-size:'14.000000';, and is raised by 4
		 * for one specific font name, giving 18.000000. No new attributes are created, so curNode
		 * need not be adopted.
		 */
		public void setTextContent(String text, String fontName) {
			NodeList nodelist = curNode.getChildNodes();
			Node node;
			for (int i = 0; i < nodelist.getLength(); i++)
			{
				node = nodelist.item(i);
				if (node.getNodeType() == Node.ELEMENT_NODE && node.getNodeName().equals("text"))
				{
					node.setTextContent(text);
					String styleStr = node.getAttributes().getNamedItem("style").getTextContent();
					String[] styleArray = styleStr.split(";");
					String style = "";
					for(String cStr : styleArray)
					{
						String[] attArray = cStr.split(":");
						if(attArray[0].equals("font-family"))
							style+="font-family:'"+fontName+"';";
						else if(attArray[0].equals("font-size"))
							if (fontName.equals("나눔손글씨 펜"))
								style+="font-size:'"+(mFontSize+4)+".000000';";
							else
							    style+="font-size:'"+mFontSize+".000000';";
						else
							style+=cStr+";";
					}
					Node styleNode = node.getAttributes().getNamedItem("style");
					styleNode.setTextContent(style);
					break;
				}
			}
		}

		/**
		 * Same style rewrite as setTextContent, leaving the text content as it is.
		 */
		public void setTextFont(String fontName) {
			NodeList nodelist = curNode.getChildNodes();
			Node node;
			for (int i = 0; i < nodelist.getLength(); i++)
			{
				node = nodelist.item(i);
				if (node.getNodeType() == Node.ELEMENT_NODE && node.getNodeName().equals("text"))
				{
					String styleStr = node.getAttributes().getNamedItem("style").getTextContent();
					String[] styleArray = styleStr.split(";");
					String style = "";
					for(String cStr : styleArray)
					{
						String[] attArray = cStr.split(":");
						if(attArray[0].equals("font-family"))
							style+="font-family:'"+fontName+"';";
						else if(attArray[0].equals("font-size"))
							if (fontName.equals("나눔손글씨 펜"))
								style+="font-size:'"+(mFontSize+4)+".000000';";
							else
							    style+="font-size:'"+mFontSize+".000000';";
						else
							style+=cStr+";";
					}
					Node styleNode = node.getAttributes().getNamedItem("style");
					styleNode.setTextContent(style);
					break;
				}
			}
		}
	}

	/*이미지부분*/
	public class ImageFrame extends PageElement implements Serializable {
		public boolean mIsEdited = false;
		public float angle;
		public int mImageType;//왼쪽사진(1), 오른쪽사진(2)
		public int mMaskType;//rect(0), ellipse(1)
		public String groupName = "";

		public ImageFrame()
		{
			this.x = 0;
			this.y = 0;
			this.width = 0;
			this.angle = 0;
			this.height = 0;
			this.pageType = PageElement.TYPE_PHOTO_FRAME;
		}

		/**
		 * Geometry comes from super. The publogapp label sets mImageType to 1 or 2, and the first
		 * rect or ellipse child sets mMaskType to 0 or 1. With neither, both stay 0.
		 */
		public ImageFrame(Node cur_node)
		{
			super(cur_node);
			pageType = PageElement.TYPE_PHOTO_FRAME;
			if(curNode.getAttributes().getNamedItem("publogapp")!=null)
			{
				String type = curNode.getAttributes().getNamedItem("publogapp").getTextContent();
				if(type.equals("왼쪽사진"))
				{
					mImageType = 1;
				}
				else if(type.equals("오른쪽사진"))
				{
					mImageType = 2;
				}
			}
			for(int i=0;i<curNode.getChildNodes().getLength();i++)
			{
				Node node = curNode.getChildNodes().item(i);
				if(node.getNodeType() == Node.ELEMENT_NODE&&node.getNodeName().equals("rect"))
				{
					mMaskType = 0;
					break;
				}
				else if(node.getNodeType() == Node.ELEMENT_NODE&&node.getNodeName().equals("ellipse"))
				{
					mMaskType = 1;
					break;
				}
			}
		}
		
		/**
		 * Copies only geometry, angle, curNode and pageType. mImageType, mMaskType, groupName,
		 * mIsEdited and mLayerIndex are left at their defaults.
		 */
		@Override
		public ImageFrame clone()
		{
			ImageFrame newImage = new ImageFrame();
			newImage.x = this.x;
			newImage.y = this.y;
			newImage.width = this.width;
			newImage.height = this.height;
			newImage.angle = this.angle;
			newImage.curNode = this.curNode;
			newImage.pageType = this.pageType;
			return newImage;
		}

		/**
		 * Writes the photo into this frame's node. For an edited photo, both the frame's rectangle
		 * and the image's crop rectangle are written, each inset by 4.55 per side when a border
		 * index is set; e.g. x 100 and width 200 become 104.55 and 190.9. curNode must belong to
		 * mDocumentXML, as setValueToDocument ensures. Any exception is logged and swallowed. The
		 * image child is appended last, so a failure leaves no image but may leave the frame's
		 * attributes already rewritten.
		 */
		public void setSrcNode(String local_photo_url, DicaBookFile data)
		{
			try {
				if (data.mIsEdited) {

					float sx = this.x;
					float sy = this.y;
					float swidth = this.width;
					float sheight = this.height;
					if (data.m_nBorderColorIdx > -1) {
						sx+=4.55f;
						sy+=4.55f;
						swidth-=9.1f;
						sheight-=9.1f;
					}

					Node x_element = mDocumentXML.createAttribute("x");
					x_element.setTextContent(sx+"");
					curNode.getAttributes().setNamedItem(x_element);

					Node y_element = mDocumentXML.createAttribute("y");
					y_element.setTextContent(sy+"");
					curNode.getAttributes().setNamedItem(y_element);

					Node width_element = mDocumentXML.createAttribute("width");
					width_element.setTextContent(swidth+"");
					curNode.getAttributes().setNamedItem(width_element);

					Node height_element = mDocumentXML.createAttribute("height");
					height_element.setTextContent(sheight+"");
					curNode.getAttributes().setNamedItem(height_element);
				}

				Node node_image = mDocumentXML.createElement("image");

				if (data.mIsEdited) {
					float sx = data.mImageLeft;
					float sy = data.mImageTop;
					// The stored crop is kept as edges, so width and height are right minus left
					// and bottom minus top.
					float swidth = data.mImageRight-data.mImageLeft;
					float sheight = data.mImageBottom-data.mImageTop;
					if (data.m_nBorderColorIdx > -1) {
						sx+=4.55f;
						sy+=4.55f;
						swidth-=9.1f;
						sheight-=9.1f;
					}

					Node x = mDocumentXML.createAttribute("x");
					x.setTextContent(sx+"");
					node_image.getAttributes().setNamedItem(x);

					Node y = mDocumentXML.createAttribute("y");
					y.setTextContent(sy+"");
					node_image.getAttributes().setNamedItem(y);

					Node width = mDocumentXML.createAttribute("width");
					width.setTextContent(swidth+"");
					node_image.getAttributes().setNamedItem(width);

					Node height = mDocumentXML.createAttribute("height");
					height.setTextContent(sheight+"");
					node_image.getAttributes().setNamedItem(height);
				}


				Node filename = mDocumentXML.createAttribute("filename");
				// filename and src share uploadFileName plus the extension; src prefixes it with
				// local_photo_url.
				filename.setTextContent(data.uploadFileName+"."+data.getFileExtension());
				node_image.getAttributes().setNamedItem(filename);

				Node src = mDocumentXML.createAttribute("src");
				src.setTextContent(local_photo_url+data.uploadFileName+"."+data.getFileExtension());
				node_image.getAttributes().setNamedItem(src);


				// Only the file's bounds are decoded, so no pixel buffer is allocated. outWidth
				// and outHeight supply the src-width and src-height attributes.
				BitmapFactory.Options options = new BitmapFactory.Options();
				options.inJustDecodeBounds = true;
				BitmapFactory.decodeFile(data.m_strFilePath, options);
				int nWidth = options.outWidth;
				int nHeight = options.outHeight;

				Node src_width = mDocumentXML.createAttribute("src-width");
				src_width.setTextContent(nWidth + "");
				node_image.getAttributes().setNamedItem(src_width);

				Node src_height = mDocumentXML.createAttribute("src-height");
				src_height.setTextContent(nHeight + "");
				node_image.getAttributes().setNamedItem(src_height);

				Node filter = mDocumentXML.createAttribute("filter");
				filter.setTextContent("color:none");
				node_image.getAttributes().setNamedItem(filter);

				// The align attribute is always added, but it gets stretch only for edited photos
				// and is empty otherwise.
				Node align = mDocumentXML.createAttribute("align");
				if(data.mIsEdited)
					align.setTextContent("stretch");
				node_image.getAttributes().setNamedItem(align);

				// Only 0, 90, 180 and 270 are mapped; any other rotation leaves rotate-flip empty.
				Node rotate = mDocumentXML.createAttribute("rotate-flip");
				if(data.m_nRotation==0)
					rotate.setTextContent("none");
				else if(data.m_nRotation==90)
					rotate.setTextContent("rotate90");
				else if(data.m_nRotation==180)
					rotate.setTextContent("rotate180");
				else if(data.m_nRotation==270)
					rotate.setTextContent("rotate270");
				node_image.getAttributes().setNamedItem(rotate);

				curNode.appendChild(node_image);
			}catch(Exception e)
			{
				Log.e("Error","Error ="+e);
			}
		}

		/**
		 * Builds the same image node as setSrcNode. The only difference is the adoptNode call
		 * before appending.
		 */
		public void setSrcNode1(String local_photo_url, DicaBookFile data)
		{
			try {
				if (data.mIsEdited) {
					float sx = this.x;
					float sy = this.y;
					float swidth = this.width;
					float sheight = this.height;
					if (data.m_nBorderColorIdx > -1) {
						sx+=4.55f;
						sy+=4.55f;
						swidth-=9.1f;
						sheight-=9.1f;
					}

					Node x_element = mDocumentXML.createAttribute("x");
					x_element.setTextContent(sx+"");
					curNode.getAttributes().setNamedItem(x_element);

					Node y_element = mDocumentXML.createAttribute("y");
					y_element.setTextContent(sy+"");
					curNode.getAttributes().setNamedItem(y_element);

					Node width_element = mDocumentXML.createAttribute("width");
					width_element.setTextContent(swidth+"");
					curNode.getAttributes().setNamedItem(width_element);

					Node height_element = mDocumentXML.createAttribute("height");
					height_element.setTextContent(sheight+"");
					curNode.getAttributes().setNamedItem(height_element);
				}

				Node node_image = mDocumentXML.createElement("image");

				if (data.mIsEdited) {
					float sx = data.mImageLeft;
					float sy = data.mImageTop;
					float swidth = data.mImageRight-data.mImageLeft;
					float sheight = data.mImageBottom-data.mImageTop;
					if (data.m_nBorderColorIdx > -1) {
						sx+=4.55f;
						sy+=4.55f;
						swidth-=9.1f;
						sheight-=9.1f;
					}

					Node x = mDocumentXML.createAttribute("x");
					x.setTextContent(sx+"");
					node_image.getAttributes().setNamedItem(x);

					Node y = mDocumentXML.createAttribute("y");
					y.setTextContent(sy+"");
					node_image.getAttributes().setNamedItem(y);

					Node width = mDocumentXML.createAttribute("width");
					width.setTextContent(swidth+"");
					node_image.getAttributes().setNamedItem(width);

					Node height = mDocumentXML.createAttribute("height");
					height.setTextContent(sheight+"");
					node_image.getAttributes().setNamedItem(height);
				}

				Node filename = mDocumentXML.createAttribute("filename");
				filename.setTextContent(data.uploadFileName+"."+data.getFileExtension());
				node_image.getAttributes().setNamedItem(filename);

				Node src = mDocumentXML.createAttribute("src");
				src.setTextContent(local_photo_url+data.uploadFileName+"."+data.getFileExtension());
				node_image.getAttributes().setNamedItem(src);


				BitmapFactory.Options options = new BitmapFactory.Options();
				options.inJustDecodeBounds = true;
				BitmapFactory.decodeFile(data.m_strFilePath, options);
				int nWidth = options.outWidth;
				int nHeight = options.outHeight;

				Node src_width = mDocumentXML.createAttribute("src-width");
				src_width.setTextContent(nWidth + "");
				node_image.getAttributes().setNamedItem(src_width);

				Node src_height = mDocumentXML.createAttribute("src-height");
				src_height.setTextContent(nHeight + "");
				node_image.getAttributes().setNamedItem(src_height);

				Node filter = mDocumentXML.createAttribute("filter");
				filter.setTextContent("color:none");
				node_image.getAttributes().setNamedItem(filter);

				Node align = mDocumentXML.createAttribute("align");
				if(data.mIsEdited)
					align.setTextContent("stretch");
				node_image.getAttributes().setNamedItem(align);

				Node rotate = mDocumentXML.createAttribute("rotate-flip");
				if(data.m_nRotation==0)
					rotate.setTextContent("none");
				else if(data.m_nRotation==90)
					rotate.setTextContent("rotate90");
				else if(data.m_nRotation==180)
					rotate.setTextContent("rotate180");
				else if(data.m_nRotation==270)
					rotate.setTextContent("rotate270");
				node_image.getAttributes().setNamedItem(rotate);

				// node_image was created by mDocumentXML, so adopting it keeps it in that same
				// document.
				mDocumentXML.adoptNode(node_image);

				curNode.appendChild(node_image);
			}catch(Exception e)
			{
				Log.e("Error","Error ="+e);
			}
		}
		
		/**
		 * Restyles the first rect child as a filled box with a stroke of width 7, in the colour at
		 * borderIndex in PhotoBookContents.RORDER_COLORS_STR, and marks it target auto.
		 * borderIndex must be a valid index into that array, and the rect needs a style attribute.
		 * A frame without a rect is left unchanged.
		 */
		public void setImageBorder(int borderIndex)
		{
			NodeList nodelist = curNode.getChildNodes();
			Node node = null;
			for (int i = 0; i < nodelist.getLength(); i++)
			{
				node = nodelist.item(i);
				if (node.getNodeType() == Node.ELEMENT_NODE&&node.getNodeName().equals("rect"))
				{
					String color_name = PhotoBookContents.RORDER_COLORS_STR[borderIndex];
					String style = "fill:"+color_name;
					style += ";fill-opacity:1; stroke:";
					style += color_name;
					style+=";stroke-width:7;stroke-opacity:1;stroke-dash:solid;stroke-join:miter;stroke-cap:butt;stroke-start-anchor:none;stroke-end-anchor:none;";
					node.getAttributes().getNamedItem("style").setTextContent(style);
					Node target = mDocumentXML.createAttribute("target");
					target.setTextContent("auto");
					node.getAttributes().setNamedItem(target);
					break;
				}
			}
		}
	}
	
	/*아이콘부분*/
	public class IconFrame extends PageElement implements Serializable {
		public float angle;
		public String id;
		public String filename;
		public String type;
		public String src;
		/**
		 * Empty means setTextValue writes no rotate-flip attribute.
		 */
		public String flip = "";

		public IconFrame()
		{
			this.x = 0;
			this.y = 0;
			this.width = 0;
			this.angle = 0;
			this.height = 0;
			this.id = "";
			this.filename = "";
			this.pageType = PageElement.TYPE_ICON_FRAME;
		}

		/**
		 * The node needs id, filename, type and src attributes; for a missing one getNamedItem
		 * returns null and the read throws. A null node returns right after super, leaving id and
		 * filename null.
		 */
		public IconFrame(Node cur_node)
		{
			super(cur_node);
			pageType = PageElement.TYPE_ICON_FRAME;
			if(curNode==null)
				return;
			curNode = cur_node;

			id = curNode.getAttributes().getNamedItem("id").getTextContent();
			filename = curNode.getAttributes().getNamedItem("filename").getTextContent();
			type = curNode.getAttributes().getNamedItem("type").getTextContent();
			src = curNode.getAttributes().getNamedItem("src").getTextContent();
		}
		
		/**
		 * Copies only geometry, angle, curNode and pageType. id, filename and flip are filled
		 * afterwards by the restoring constructor; type and src stay null.
		 */
		@Override
		public IconFrame clone()
		{
			IconFrame newImage = new IconFrame();
			newImage.x = this.x;
			newImage.y = this.y;
			newImage.width = this.width;
			newImage.height = this.height;
			newImage.angle = this.angle;
			newImage.curNode = this.curNode;
			newImage.pageType = this.pageType;
			return newImage;
		}


		/**
		 * Adopts curNode into mDocumentXML, which also detaches it from any parent, then writes
		 * the icon's geometry, angle, id and the given filename as attributes. The angle is
		 * written in whatever unit the caller passes; setValueToDocument passes degrees.
		 */
		public void setTextValue(String filename1, float x, float y, float width, float height, float angle)
		{
			mDocumentXML.adoptNode(curNode);

			Node x_node = mDocumentXML.createAttribute("x");
			x_node.setTextContent(""+x);
			curNode.getAttributes().setNamedItem(x_node);

			Node y_node = mDocumentXML.createAttribute("y");
			y_node.setTextContent(""+y);
			curNode.getAttributes().setNamedItem(y_node);

			Node width_node = mDocumentXML.createAttribute("width");
			width_node.setTextContent(""+width);
			curNode.getAttributes().setNamedItem(width_node);

			Node height_node = mDocumentXML.createAttribute("height");
			height_node.setTextContent(""+height);
			curNode.getAttributes().setNamedItem(height_node);

			Node angle_node = mDocumentXML.createAttribute("angle");
			angle_node.setTextContent(""+angle);
			curNode.getAttributes().setNamedItem(angle_node);

			// rotate-flip is written only for a non-empty flip. rotate180 and rotate180flipx are
			// swapped, and any other value is written as it is. An empty flip leaves any existing
			// attribute unchanged.
			if (this.flip!=null&&!this.flip.equals("")) {
				Node flip_node = mDocumentXML.createAttribute("rotate-flip");
				String s = this.flip;
				if (s.equals("rotate180")) {
					s = "rotate180flipx";
				} else if (s.equals("rotate180flipx")) {
					s = "rotate180";
				}
				flip_node.setTextContent(""+s);
				curNode.getAttributes().setNamedItem(flip_node);
			}

			Node id_node = mDocumentXML.createAttribute("id");
			id_node.setTextContent(this.id);
			curNode.getAttributes().setNamedItem(id_node);



			Node filename_node = mDocumentXML.createAttribute("filename");
			filename_node.setTextContent(filename1);
			curNode.getAttributes().setNamedItem(filename_node);

			NodeList node_text = curNode.getChildNodes();
		}
	}
	
	/**
	 * Re-parses the named file from the magnet XML directory, not the apparel one, and only looks
	 * for the background image. mNodePage and the frames in mListPageFrame are left as they were
	 * and keep pointing into the previous document.
	 */
	public void resetBackground(Context c, String layoutXml)
	{
		try {
			isInitSuccess = false;
			if (mNodeBackground != null) {
				mNodeBackground = null;
			}
			// Cleared first, so a file without a background leaves the name empty.
			mBackgroundFile = "";
			DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
			DocumentBuilder db = dbf.newDocumentBuilder();
			// Only I/O, parser configuration and SAX errors are caught. A missing book or page
			// element, or an image child without src, throws NullPointerException to the caller.
			FileInputStream fis = new FileInputStream(GlobalConst.LOCAL_MAGNET_XML_DIR+layoutXml);
			try {
				mDocumentXML = db.parse(fis);
			} finally {
				fis.close();
			}

			NodeList nodelist = mDocumentXML.getDocumentElement().getChildNodes();
			Node node = null;
			Node pageNode = null;
			for (int i = 0; i < nodelist.getLength(); i++)
			{
				node = nodelist.item(i);
				if (node.getNodeType() == Node.ELEMENT_NODE && node.getNodeName().equals("book"))
				{
					NodeList nodelist_child = node.getChildNodes();
					Node node_child = null;
					for (int j = 0; j < nodelist_child.getLength(); j++)
					{
						node_child = nodelist_child.item(j);
						if (node_child.getNodeType() == Node.ELEMENT_NODE
								&& node_child.getNodeName().equals("page"))
						{
							pageNode = node_child;
							break;
						}
					}
					break;
				}
			}

			nodelist = pageNode.getChildNodes();

			// There is no break, so when several background images exist the last one wins.
			for (int i = 0; i < nodelist.getLength(); i++) {
				node = nodelist.item(i);
				if (node.getNodeType() == Node.ELEMENT_NODE && node.getNodeName().equals("image")
						&& node.getAttributes().getNamedItem("src").getTextContent().equals("res:background"))
				{
					mNodeBackground = node;
				}
			}

			if(mNodeBackground!=null)
				mBackgroundFile = (mNodeBackground.getAttributes().getNamedItem("filename").getTextContent());
			if (mNodeBackground == null) {
				isInitSuccess = false;
				return;
			}
			else
				isInitSuccess = true;
		}catch(IOException ie) {
			ie.printStackTrace();
		} catch (ParserConfigurationException pce) {
			pce.printStackTrace();
		} catch (SAXException se) {
			se.printStackTrace();
		}
	}
	
	/**
	 * Clears the frame list and reparses this.layoutXml from the apparel XML directory; the
	 * argument only fills an empty layoutXml. It then rebuilds image and icon frames, giving each
	 * the next layer index in document order. For children background image, imageFrame, icon and
	 * imageFrame, the indices are 0, 1 and 2. Text frames and sample frames are not built.
	 */
	public void initPageTemplate(Context c, String layoutXml)
	{
		try {
			isInitSuccess = false;
			mListPageFrame.clear();// 새로운 레이아웃을 읽어들이는경우 이전에 정의한 프레임을 제거한다.
			if (mNodeBackground != null) {
				mNodeBackground = null;
			}
			if (mNodePage != null) {
				mNodePage = null;
			}
			// this.layoutXml must be non-null, and a previously set name wins over the argument.
			if (this.layoutXml.equals(""))
				this.layoutXml = layoutXml;

			DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
			DocumentBuilder db = dbf.newDocumentBuilder();
			FileInputStream fis = new FileInputStream(GlobalConst.LOCAL_APPAREL_XML_DIR+this.layoutXml);
			try {
				mDocumentXML = db.parse(fis);
			} finally {
				fis.close();
			}

			NodeList nodelist = mDocumentXML.getDocumentElement().getChildNodes();
			Node node = null;
			for (int i = 0; i < nodelist.getLength(); i++)
			{
				node = nodelist.item(i);
				if (node.getNodeType() == Node.ELEMENT_NODE && node.getNodeName().equals("book"))
				{
					NodeList nodelist_child = node.getChildNodes();
					Node node_child = null;
					for (int j = 0; j < nodelist_child.getLength(); j++)
					{
						node_child = nodelist_child.item(j);
						if (node_child.getNodeType() == Node.ELEMENT_NODE
								&& node_child.getNodeName().equals("page"))
						{
							mNodePage = node_child;

							break;
						}
					}
					break;
				}
			}

			// mNodePage is still null here when the file has no book element with a page child,
			// and this line then throws.
			nodelist = mNodePage.getChildNodes();

			//1. 프레임 정보를 받는다.
			ImageFrame imageFrame;
			IconFrame iconFrame;
			int layerIndex = 0;
			for (int i = 0; i < nodelist.getLength(); i++) {
				node = nodelist.item(i);

				// The element type is tested before any attribute is read, so text and comment
				// nodes between elements are skipped. Each image element must carry src.
				if (node.getNodeType() == Node.ELEMENT_NODE && node.getNodeName().equals("image")
						&& node.getAttributes().getNamedItem("src").getTextContent().equals("res:background"))
				{
					mNodeBackground = node;
				}

				if (node.getNodeType() == Node.ELEMENT_NODE && node.getNodeName().equals("imageFrame")) {
					imageFrame = new ImageFrame(node);
					imageFrame.mLayerIndex = layerIndex++;
					mListPageFrame.add(imageFrame);
				}
				if (node.getNodeType() == Node.ELEMENT_NODE && node.getNodeName().equals("image") &&
						node.getAttributes().getNamedItem("src").getTextContent().equals("res:icon")) {
					iconFrame = new IconFrame(node);
					iconFrame.mLayerIndex = layerIndex++;
					mListPageFrame.add(iconFrame);
				}
			}

			// Frames built above stay in the list even when no background was found and the method
			// reports failure.
			if(mNodeBackground!=null)
				mBackgroundFile = (mNodeBackground.getAttributes().getNamedItem("filename").getTextContent());
			if (mNodeBackground == null) {
				isInitSuccess = false;
				return;
			}
			else
				isInitSuccess = true;

		}catch(IOException ie) {
			ie.printStackTrace();
		} catch (ParserConfigurationException pce) {
			pce.printStackTrace();
		} catch (SAXException se) {
			se.printStackTrace();
		}
	}
	
	/**
	 * Loads layoutPath plus the file name. With generatePageFrameList false, the existing frame
	 * list is kept untouched and only the page and background nodes are located. Unlike the
	 * two-argument loader, it also builds text frames, and it then loads the sample frames used by
	 * the restoring constructor.
	 */
	public void initPageTemplate(Context c, String layoutPath, String layoutXml, Boolean generatePageFrameList)
	{
		try {
			isInitSuccess = false;
			if (generatePageFrameList) {
				mListPageFrame.clear();// 새로운 레이아웃을 읽어들이는경우 이전에 정의한 프레임을 제거한다.
			}
			if (mNodeBackground != null) {
				mNodeBackground = null;
			}
			if (mNodePage != null) {
				mNodePage = null;
			}
			if (this.layoutXml.equals(""))
				this.layoutXml = layoutXml;

			DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
			DocumentBuilder db = dbf.newDocumentBuilder();
			FileInputStream fis = new FileInputStream(layoutPath + this.layoutXml);
			try {
				mDocumentXML = db.parse(fis);
			} finally {
				fis.close();
			}

			NodeList nodelist = mDocumentXML.getDocumentElement().getChildNodes();
			Node node = null;
			for (int i = 0; i < nodelist.getLength(); i++)
			{
				node = nodelist.item(i);
				if (node.getNodeType() == Node.ELEMENT_NODE && node.getNodeName().equals("book"))
				{
					NodeList nodelist_child = node.getChildNodes();
					Node node_child = null;
					for (int j = 0; j < nodelist_child.getLength(); j++)
					{
						node_child = nodelist_child.item(j);
						if (node_child.getNodeType() == Node.ELEMENT_NODE
								&& node_child.getNodeName().equals("page"))
						{
							mNodePage = node_child;

							break;
						}
					}
					break;
				}
			}

			nodelist = mNodePage.getChildNodes();

			//1. 프레임 정보를 받는다.
			ImageFrame imageFrame;
			IconFrame iconFrame;
			TextFrame textFrame;
			int layerIndex = 0;
			for (int i = 0; i < nodelist.getLength(); i++) {
				node = nodelist.item(i);
				if (node.getNodeType() == Node.ELEMENT_NODE && node.getNodeName().equals("image")
						&& node.getAttributes().getNamedItem("src").getTextContent().equals("res:background"))
				{
					mNodeBackground = node;
				}

				if (node.getNodeType() == Node.ELEMENT_NODE && node.getNodeName().equals("imageFrame")&&generatePageFrameList) {
					imageFrame = new ImageFrame(node);
					imageFrame.mLayerIndex = layerIndex++;
					mListPageFrame.add(imageFrame);
				}
				if (node.getNodeType() == Node.ELEMENT_NODE && node.getNodeName().equals("textFrame")&&generatePageFrameList) {
					textFrame = new TextFrame(node);
					// textFrame is typed TextFrame, so this writes its hiding field; a PageElement
					// reference to this frame still reads -1.
					textFrame.mLayerIndex = layerIndex++;
					mListPageFrame.add(textFrame);
				}
				if (node.getNodeType() == Node.ELEMENT_NODE && node.getNodeName().equals("image") &&
						node.getAttributes().getNamedItem("src").getTextContent().equals("res:icon")&&generatePageFrameList) {
					iconFrame = new IconFrame(node);
					iconFrame.mLayerIndex = layerIndex++;
					mListPageFrame.add(iconFrame);
				}
			}


			// Each sample comes from its own Document, so its curNode must be adopted into
			// mDocumentXML before attributes from that document can be set on it, as the frames'
			// setTextValue methods do. A root element with a different name leaves that sample
			// unchanged.
			Document dPos;
			fis = new FileInputStream(GlobalConst.SAMPLE_TEXT_PATH);
			try {
				dPos = db.parse(fis);
			} finally {
				fis.close();
			}
			Node node1 = dPos.getDocumentElement();
			if (node1.getNodeType() == Node.ELEMENT_NODE && node1.getNodeName().equals("textFrame"))
			{
				NewTextSample = new TextFrame(node1);
			}

			// The asset parses reuse the same DocumentBuilder, which handles documents one after
			// another.
			dPos = db.parse(c.getAssets().open("icon.xml"));
			node1 = dPos.getDocumentElement();
			if (node1.getNodeType() == Node.ELEMENT_NODE && node1.getNodeName().equals("image"))
			{
				NewIconSample = new IconFrame(node1);
			}

			dPos = db.parse(c.getAssets().open("imageframe.xml"));
			node1 = dPos.getDocumentElement();
			if (node1.getNodeType() == Node.ELEMENT_NODE && node1.getNodeName().equals("imageFrame"))
			{
				NewImageFrameSample = new ImageFrame(node1);
			}


			if(mNodeBackground!=null)
				mBackgroundFile = (mNodeBackground.getAttributes().getNamedItem("filename").getTextContent());
			if (mNodeBackground == null) {
				isInitSuccess = false;
				return;
			}
			else
				isInitSuccess = true;
		}catch(IOException ie) {
			ie.printStackTrace();
		} catch (ParserConfigurationException pce) {
			pce.printStackTrace();
		} catch (SAXException se) {
			se.printStackTrace();
		}
	}
	/**
	 * Returns 0 when no page node was found; otherwise returns the page's width attribute, which
	 * must be numeric.
	 */
	public float getPageWidth()
	{
		float retValue = 0;
		if(mNodePage==null)
			return retValue;
		retValue = Float.parseFloat(mNodePage.getAttributes().getNamedItem("width").getTextContent());
		return retValue;
	}
	
	/**
	 * Same as getPageWidth, for the height attribute.
	 */
	public float getPageHeight()
	{
		float retValue = 0;
		if(mNodePage==null)
			return retValue;
		retValue = Float.parseFloat(mNodePage.getAttributes().getNamedItem("height").getTextContent());
		return retValue;
	}
	
	/**
	 * A name set through setBackgroundImageName is returned only while a background node exists;
	 * otherwise this returns null.
	 */
	public String getBackgroundImageName()
	{
		if(mNodeBackground!=null)
			return mBackgroundFile;
		return null;
	}
	
	public void setBackgroundImageName(String name)
	{
		mBackgroundFile = name;
	}
	
	/**
	 * Reloads the layout from the apparel directory, discarding the current frames and rebuilding
	 * them from the file.
	 */
	public void setHasBorder(Context c, boolean isBorder)
	{
		initPageTemplate(c, layoutXml);
	}
	
	/**
	 * Writes the edited state into mDocumentXML. It points the background image at image_name,
	 * removes every textFrame, imageFrame and icon child, then appends a deep copy of each frame
	 * in mListPageFrame order, so they end up after all other page children. Requires a loaded
	 * mNodePage.
	 */
	public void setValueToDocument(String local_photo_url, Context context, String image_name)
	{
		ArrayList<Node> imageArray = new ArrayList<Node>();
		ArrayList<Node> iconArray = new ArrayList<Node>();
		ArrayList<Node> textArray = new ArrayList<Node>();
		Element eElement = (Element)mNodePage;
		// Adds a type attribute with no value to the page element.
		Attr attr = mDocumentXML.createAttribute("type");
		mNodePage.getAttributes().setNamedItem(attr);
		NodeList childNodes = mNodePage.getChildNodes();
		for(int i=0;i<childNodes.getLength();i++)
		{
			Node node = childNodes.item(i);
			// Every image child is asked for a type attribute here, so each needs one. This test
			// uses type, whereas the loaders find the background by src.
			if(node.getNodeType() == Node.ELEMENT_NODE&&node.getNodeName().equals("image")&&node.getAttributes().getNamedItem("type").getTextContent().equals("background"))
				node.getAttributes().getNamedItem("filename").setNodeValue(image_name);
		}

		// Iterates from the end because removing from the live child list shifts later items.
		for(int i=childNodes.getLength()-1;i>=0;i--)
		{
			Node node = childNodes.item(i);
			if(node.getNodeType() == Node.ELEMENT_NODE&&node.getNodeName().equals("textFrame"))
			{
				mNodePage.removeChild(node);
			}
		}

		ArrayList<Node> imageFrames = new ArrayList<Node>();
		// Reverse iteration fills imageFrames in reverse document order, e.g. template frames A, B
		// and C are stored as C, B, A.
		for(int i=mNodePage.getChildNodes().getLength()-1;i>=0;i--)
		{
			Node node = mNodePage.getChildNodes().item(i);
			if(node.getNodeType() == Node.ELEMENT_NODE&&node.getNodeName().equals("imageFrame"))
			{
				imageFrames.add(node);
				mNodePage.removeChild(node);
			}
			else if(node.getNodeType() == Node.ELEMENT_NODE&&node.getNodeName().equals("image")&&
					node.getAttributes().getNamedItem("src").getTextContent().equals("res:icon"))
			{
				mNodePage.removeChild(node);
			}
		}
		// Both counters advance together for each photo frame, so the n-th photo frame in the list
		// gets both the n-th template imageFrame and mPhotoList entry n.
		int frame_num = -1;
		int image_index = -1;
		for(int i=0;i<mListPageFrame.size();i++)
		{
			PageElement frame = mListPageFrame.get(i);
			if(frame.pageType==PageElement.TYPE_ICON_FRAME)
			{
				IconFrame iframe = (IconFrame)frame;
				// The stored angle is converted to degrees, e.g. 0.7853982 becomes 45. The deep
				// copy is what gets appended, so frames sharing one sample node each keep the
				// state written just before their own copy.
				iframe.setTextValue(iframe.filename, iframe.x, iframe.y, iframe.width, iframe.height, iframe.angle*180f/3.1415927f);
				mDocumentXML.adoptNode(iframe.curNode.cloneNode(true));
				mNodePage.appendChild(iframe.curNode.cloneNode(true));
			}
			else if(frame.pageType==PageElement.TYPE_TEXT_FRAME)
			{
				TextFrame tframe = (TextFrame)frame;
				// Frames with empty text are dropped from the page, since all textFrame children
				// were removed above.
				if(tframe.text.equals(""))
					continue;
				else{
					int textColor = Color.rgb(tframe.colorR, tframe.colorG, tframe.colorB);
					// tframe.text is overwritten with the reflowed result, so calling this method
					// again reflows text that was already reflowed.
					tframe.text = GlobalFunction.getReLineText(context, tframe.text, tframe.mFontName, textColor, tframe.mFontSize, tframe.width, tframe.height, tframe.mTextAlign);

					tframe.setTextValue(context, tframe.text, GlobalFunction.getFontName(context, tframe.mFontName), Integer.toString(tframe.colorR), Integer.toString(tframe.colorG), Integer.toString(tframe.colorB), tframe.x, tframe.y, tframe.width, tframe.height, tframe.mTextAlign, tframe.mTextAngle*180f/3.1415927f);
					
					mDocumentXML.adoptNode(tframe.curNode.cloneNode(true));
					mNodePage.appendChild(tframe.curNode.cloneNode(true));
				}
			}
			else if(frame.pageType == PageElement.TYPE_PHOTO_FRAME)
			{

				ImageFrame iframe = (ImageFrame)frame;
				frame_num++;
				image_index++;
				// Picks imageFrames at size minus 1 minus n, which is the n-th imageFrame in
				// document order: with A, B, C stored as C, B, A, n 0 gives A. This line sits
				// outside the try, so more photo frames than template imageFrames throws
				// IndexOutOfBoundsException to the caller.
				iframe.curNode = imageFrames.get(imageFrames.size()-1-frame_num);

				try {
					// A missing mPhotoList entry throws inside the try and is only printed, while
					// a null entry skips the frame. In both cases no node is appended for it, so
					// that template frame leaves the page.
					DicaBookFile data = mPhotoList.get(image_index);
					if(data==null)
						continue;
					iframe.setSrcNode(local_photo_url, data);
					//테두리정보가 있을때에는 테두리를 적용해준다.
					if(data.m_nBorderColorIdx>-1) {
						// Runs after setSrcNode, which has already inset the frame and image for
						// this same border index.
						iframe.setImageBorder(data.m_nBorderColorIdx);
					}
					mNodePage.appendChild(iframe.curNode.cloneNode(true));
				}catch(Exception e)
				{
					e.printStackTrace();
				}
			}
		}
	}
}
