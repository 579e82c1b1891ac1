/*
 * Loads a calendar page layout from an XML template in the cache directory and lets callers fill
 * it with photos, text, fonts and border colours before it is rendered. initPageTemplate picks the
 * template path from the cover type, page type, border flag, theme, year and month, parses it,
 * finds the first page element and wraps its child elements in frame objects. The inner frame
 * classes keep a reference to their DOM node and edit it in place, so every setter changes the
 * shared document held in mDocumentXML. Construct, check isInitSuccess, then call the setValue or
 * setCoverValue methods and setImageBorder to write values into that document.
 */
package fenralix.app.data;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.graphics.Paint.Align;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.Serializable;
import java.util.ArrayList;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

import fenralix.app.photobook.PhotoBookContents;
import fenralix.app.utils.GlobalConst;
import fenralix.app.utils.GlobalFunction;

/*
 * class for saving the data / CalPageTemplate
 */
public class CalPageTemplate extends CalendarPage{
	
	/**
	 * First page element found under the first book element of the parsed document; null until
	 * initPageTemplate finds one.
	 */
	public Node mNodePage = null;
	/**
	 * Image element whose src is res:background; its filename attribute supplies and receives the
	 * background file name.
	 */
	Node mNodeBackground = null;
	
	/**
	 * Frame lists are kept in document order, and the photo list is indexed by that same position
	 * in the value-writing methods.
	 */
	public ArrayList<TextFrame> mListTextFrame = new ArrayList<TextFrame>();

	public ArrayList<ImageFrame> mListImageFrame = new ArrayList<ImageFrame>();
	public ArrayList<IconFrame> mListIconFrame = new ArrayList<IconFrame>();

	/**
	 * Parsed template tree; the inner frame classes create their new attributes and elements
	 * through it, so they must belong to this document.
	 */
	Document mDocumentXML;

	public String mThemeName = "sd_app_animal";
	/**
	 * Relative template path, built by initPageTemplate and appended to the cache directory when
	 * the file is opened.
	 */
	public String xmlUrl = "";
	public int mCoverType;
	
	/**
	 * True only when parsing completed and a background image element was found.
	 */
	public boolean isInitSuccess = false;

	//constructor for COVER, epilog
	public CalPageTemplate(Context context, int type, int mCoverType, String themeName, int coverYear, int epilogYear){
		// Fields are set before initPageTemplate because it reads them to build the template path.
		mPageType = type;
		this.mCoverType = mCoverType;
		mThemeName = themeName;
		mCoverYear = coverYear;
		mEpilogYear = epilogYear;

		initPageTemplate(context);
	}
	
	
	//constructor for page
	public CalPageTemplate(Context context, int type, boolean hasBorder, String themeName, int coverType, int curYear, int curMonth){
		// Year and month select the month template file.
		mPageType = type;
		mCurYear = curYear;
		mCurMonth= curMonth;
		
		mHasBorder = hasBorder;
		mThemeName = themeName;
		
		mCoverType = coverType;
				
		initPageTemplate(context);				
	}

	//for copy constructor
	public CalPageTemplate(Context context, CalendarPage bp, int coverType, String themeName){
		// Copies the page state from another page, then reloads the template for the given cover
		// type and theme; the photo list is the same object as in the source page, not a new one.
		mPageIdx = bp.mPageIdx;
		mPageType = bp.mPageType;
		mHasBorder = bp.mHasBorder;
		
		m_strLeft = bp.m_strLeft;
		m_fontLeft = bp.m_fontLeft;
		m_nBorderColorIdx = bp.m_nBorderColorIdx;
		
		mPhotoList = bp.mPhotoList;
		mPreviewFileName = bp.mPreviewFileName;
		
		mCoverYear = bp.mCoverYear;
		mEpilogYear = bp.mEpilogYear;
		mCurYear = bp.mCurYear;
		mCurMonth = bp.mCurMonth;
		
		mBackgroundFile = bp.mBackgroundFile;
		
		mCoverType = coverType;
		mThemeName = themeName;

		initPageTemplate(context);
	}
	
		
	/**
	 * Clearing the lists and nodes first keeps a second call, such as from setHasBorder, from
	 * adding frames twice or keeping nodes from the old document.
	 */
	public void initPageTemplate(Context context){
		try{						
			isInitSuccess = false;
			mListTextFrame.clear();
			mListImageFrame.clear();
			mListIconFrame.clear();
			mNodeBackground = null;
			mNodePage = null;
						
			// Cover type 11 chooses the desk folder; every other value chooses the mini folder.
			xmlUrl = "";
			//11: desk calendar, otherwise mini calendar
			if(mCoverType == 11)
				xmlUrl = "calendar/desk/";
			else
				xmlUrl = "calendar/mini/";
			
			
			//page without border uses the default theme
			if(mPageType == 8 && mHasBorder == false){
				// A borderless type 8 page ignores mThemeName and uses a fixed theme folder that
				// depends only on the cover type.
				if(mCoverType == 11)
					xmlUrl = "calendar/desk/" + "sd_app_animal" + "/xml/";
				else
					xmlUrl = "calendar/mini/" + "mn_app_simple" + "/xml/";
			}
			else{
				xmlUrl += mThemeName;			
				xmlUrl += "/xml/";
			}
			
			// File name by page type: 1 uses cover_ and 3 uses epliog_, both with mCoverYear; 8
			// and 9 use the year plus a two-digit month and an A or B suffix. For example, type 8
			// with a border and month 3 gives page_ followed by the year, then 03A.xml; any other
			// type leaves only the folder path.
			if(mPageType == 1)
				xmlUrl += "cover_" + mCoverYear + ".xml";
			else if(mPageType == 3)
				xmlUrl += "epliog_" + mCoverYear + ".xml";
			else if(mPageType == 8){
				if(mHasBorder==true)
					xmlUrl += "page_" + mCurYear + String.format("%02d", mCurMonth) + "A.xml";
				else
					xmlUrl += "page_off_" + mCurYear + String.format("%02d", mCurMonth) + "A.xml";		
			}
			else if(mPageType == 9)
				xmlUrl += "page_" + mCurYear + String.format("%02d", mCurMonth) + "B.xml";
										
						
			DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
			DocumentBuilder builder = factory.newDocumentBuilder();
			// The stream is closed in the finally block even when parsing throws.
			FileInputStream fis = new FileInputStream(GlobalConst.CACHE_DIR_FULL + xmlUrl);
			try{
				mDocumentXML = builder.parse(fis);
			}finally{
				fis.close();
			}
			

			NodeList bookNodes = null;
			NodeList childNodes = null;

			//set <page> node
			bookNodes = mDocumentXML.getDocumentElement().getChildNodes();
			// Only the first book element is searched, and within it only the first page element;
			// the outer break stops after that book even if it had no page.
			for(int i = 0; i < bookNodes.getLength(); i++)
			{
				Node curNode = bookNodes.item(i);
				if(curNode.getNodeType() == Node.ELEMENT_NODE && curNode.getNodeName().equals("book"))
				{
					childNodes = curNode.getChildNodes();
					
					for(int j = 0; j < childNodes.getLength(); j++)
					{
						curNode = childNodes.item(j);
						if(curNode.getNodeType() == Node.ELEMENT_NODE && curNode.getNodeName().equals("page")){
							mNodePage =  curNode;
							break;
						}
					}
					break;
				}
			}

			//collect background, icon, text and image frame nodes of the page
			childNodes = mNodePage.getChildNodes();
			// Each element child of the page is sorted by name: the image with src res:background
			// becomes the background node, other images become icon frames, and textFrame and
			// imageFrame elements become their own frame types.
			for(int j = 0; j < childNodes.getLength(); j++)
			{					
				Node curNode = childNodes.item(j);	
				if(curNode.getNodeType() == Node.ELEMENT_NODE){
					if(curNode.getNodeName().equals("image") && curNode.getAttributes().getNamedItem("src").getTextContent().equals("res:background"))
						mNodeBackground = curNode; //for later use
					else if(curNode.getNodeName().equals("image")){
						IconFrame iFrame = new IconFrame(curNode);
						mListIconFrame.add(iFrame);
					}
						
					if(curNode.getNodeName().equals("textFrame")){
						TextFrame tFrame = new TextFrame(curNode);
						mListTextFrame.add(tFrame);
					}

					if(curNode.getNodeName().equals("imageFrame")){
						ImageFrame iFrame = new ImageFrame(curNode);
						mListImageFrame.add(iFrame);
					}
				}
			}
			
			// The result depends only on the background node, so a page without a background image
			// is reported as failed.
			if(mNodePage == null)
				isInitSuccess = false;
			if(mNodeBackground == null)
				isInitSuccess = false;
			else
				isInitSuccess = true;
			
			// An empty mBackgroundFile takes the template's default filename, while a name already
			// set by a constructor or setter is kept.
			if(mBackgroundFile.equals("")){
				//GETTING STARTED, need default file name
				if(mNodeBackground != null)	
					mBackgroundFile = mNodeBackground.getAttributes().getNamedItem("filename").getTextContent();
			}
						
			
		}catch(IOException e){				
			// Caught I/O and parser failures are only printed, leaving isInitSuccess false; other
			// runtime exceptions leave this method.
			e.printStackTrace();
		}catch(ParserConfigurationException e){
			e.printStackTrace();
		}catch(SAXException e){
			e.printStackTrace();
		}
	}


	/**
	 * Returns 0 when no page was loaded; otherwise parses the width attribute of the page element,
	 * as getPageHeight does for height.
	 */
	public float getPageWidth(){
		if(mNodePage == null)
			return 0;		
		return Float.parseFloat(mNodePage.getAttributes().getNamedItem("width").getTextContent());			
	}
	public float getPageHeight(){
		if(mNodePage == null)
			return 0;		
		return Float.parseFloat(mNodePage.getAttributes().getNamedItem("height").getTextContent());	
	}
	
	
	/**
	 * Returns null when the template has no background element, even if a file name is stored.
	 */
	public String getBackgroundImageName(){
		if(mNodeBackground != null){
			return mBackgroundFile;
		}
		return null;
	}

	public void setBackgroundImageName(String strFileName){
		mBackgroundFile = strFileName;			
	}
	
	/**
	 * The border flag changes the type 8 template path, so the template is reloaded after it is
	 * set.
	 */
	public void setHasBorder(Context context, boolean hasBorder){	
		mHasBorder = hasBorder;			
		initPageTemplate(context);
	}

	

	/**
	 * Photo i from mPhotoList goes into image frame i, so the photo list needs at least as many
	 * entries as there are image frames.
	 */
	public void setValueToDocument(String strUploadServer, Context context, String timestamp){			
		for(int i = 0; i < mListImageFrame.size(); i++){
			mListImageFrame.get(i).setSrcNode(strUploadServer, mPhotoList.get(i));
		}
		
		// Only the first text frame receives the left text and its font.
		if(mListTextFrame.size() > 0){
			mListTextFrame.get(0).setTextContent(m_strLeft, GlobalFunction.getFontName(context, m_fontLeft));
		}
		

		// The background filename is written only for bordered pages or page type 3, and these
		// cases need a background node.
		if(mHasBorder == true || mPageType == 3){
			mNodeBackground.getAttributes().getNamedItem("filename").setTextContent(mBackgroundFile);
		}		
	}
	
	

	/**
	 * Fills a cover: each image frame gets its photo, and the first text frame gets the title and
	 * font.
	 */
	public void setCoverValueToDocument(String strUploadServer, String strTitle, String strFont, Context context){
				
		for(int i = 0; i < mListImageFrame.size(); i++){
			ImageFrame iF = mListImageFrame.get(i);
			PhotoBookFile bF = mPhotoList.get(i);
						
			// An edited photo is copied so that moving its rectangles to this frame leaves the
			// caller's photo data unchanged.
			if(bF.mIsEdited == true){
				//make new bookfile	- not to edite original file - only for render
				PhotoBookFile newBookFile = new PhotoBookFile();
					
				newBookFile.mIsEdited 	 = bF.mIsEdited;
				newBookFile.m_Height 	 = bF.m_Height;
				newBookFile.m_nRotation  = bF.m_nRotation;
				newBookFile.m_nThumbId	 = bF.m_nThumbId;
				newBookFile.m_strFilePath= bF.m_strFilePath;
				newBookFile.m_strTakenDate=bF.m_strTakenDate;
				newBookFile.m_Width 	 = bF.m_Width;
					
				newBookFile.mCropBottom  = bF.mCropBottom;
				newBookFile.mCropLeft	 = bF.mCropLeft;
				newBookFile.mCropRight   = bF.mCropRight;
				newBookFile.mCropTop	 = bF.mCropTop;
					
				newBookFile.mFrameBottom = bF.mFrameBottom;
				newBookFile.mFrameLeft	 = bF.mFrameLeft;
				newBookFile.mFrameRight	 = bF.mFrameRight;
				newBookFile.mFrameTop	 = bF.mFrameTop;
					
				newBookFile.mHasBorder   = bF.mHasBorder;
					
				newBookFile.mImageBottom = bF.mImageBottom;
				newBookFile.mImageLeft	 = bF.mImageLeft;
				newBookFile.mImageRight	 = bF.mImageRight;
				newBookFile.mImageTop	 = bF.mImageTop;
					
				newBookFile.mMatrixValues = bF.mMatrixValues;
					
				newBookFile.uploadFileName = bF.uploadFileName;
					
				// Every rectangle edge moves by the same offset, so the frame's top-left lands on
				// the template frame's x and y. For example, with mFrameLeft 10 and iF.x 50, the
				// offset is 40, so mFrameLeft becomes 50 and an mImageLeft of 12 becomes 52.
				newBookFile.mFrameLeft += iF.x - bF.mFrameLeft;
				newBookFile.mFrameRight += iF.x - bF.mFrameLeft;
				newBookFile.mImageLeft += iF.x - bF.mFrameLeft;
				newBookFile.mImageRight += iF.x - bF.mFrameLeft;
				newBookFile.mFrameTop += iF.y - bF.mFrameTop;
				newBookFile.mFrameBottom += iF.y - bF.mFrameTop;
				newBookFile.mImageTop += iF.y - bF.mFrameTop;
				newBookFile.mImageBottom += iF.y - bF.mFrameTop;
					
				iF.setSrcNode(strUploadServer, newBookFile);
			}else{
				iF.setSrcNode(strUploadServer, bF);
			}
			
		}
		
		// The loop breaks after its first pass, so only the first text frame is changed.
		if(mListTextFrame.size() > 0){
			for(TextFrame tFrame: mListTextFrame){
				tFrame.setTextContent(strTitle, GlobalFunction.getFontName(context, strFont));
				break;
			}
		}

	}
	
	
	/**
	 * Applies the same border colour index to the rect element of every image frame.
	 */
	public void setImageBorder(int nBorderColorIdx){
		for(int i = 0; i < mListImageFrame.size(); i++){
			ImageFrame iF = mListImageFrame.get(i);
			iF.setImageBorder(nBorderColorIdx);
		}
	}
	
	
	/**
	 * Common geometry of a template element, read from its x, y, width and height attributes; a
	 * missing attribute makes the constructor throw.
	 */
	public class PageElement implements Serializable{
		public float x;
		public float y;
		public float width;
		public float height;
		
		public Node curNode = null;
		
		public PageElement(Node node){
			curNode =  node;
			x = Float.parseFloat(curNode.getAttributes().getNamedItem("x").getTextContent());
			y = Float.parseFloat(curNode.getAttributes().getNamedItem("y").getTextContent());
			width = Float.parseFloat(curNode.getAttributes().getNamedItem("width").getTextContent());
			height = Float.parseFloat(curNode.getAttributes().getNamedItem("height").getTextContent());
		}
		
	}
	
	public class IconFrame extends PageElement{
		public String filename = "";

		/**
		 * Icon frames also read the filename attribute, which must be present.
		 */
		public IconFrame(Node node) {
			super(node);
			
			filename = node.getAttributes().getNamedItem("filename").getTextContent();

		}
		
	}
	
	/**
	 * Text element properties parsed from its publogapp label and its child text style.
	 */
	public class TextFrame extends PageElement{
		public String text = "";
		public int fontsize;
		public int colorR, colorG, colorB; //00-FF // #FFFFFF - 7F 7F 7F
		public int mTextType = -1; //1: 왼쪽글쓰기 2: 오른쪽글쓰기, 3: 왼쪽촬영일, 4:오른쪽촬영일
		public Align mTextAlign = Align.CENTER; //default edit : CENTER

		public TextFrame(Node node) {
			super(node);
			
			try {
				// Each known publogapp label maps to a type code as listed in the mTextType
				// comment; an unknown label leaves -1.
				if(curNode.getAttributes().getNamedItem("publogapp") != null){
					String textType = curNode.getAttributes().getNamedItem("publogapp").getTextContent();
					
					//“왼쪽촬영일” / “왼쪽글쓰기” /  “오른쪽촬영일” / “오른쪽글쓰기” / “가로제목” / “세로제목” / “글쓰기” / “지은이” / “만든일"
					if(textType.equals("왼쪽촬영일"))
						mTextType = 3;
					else if(textType.equals("왼쪽글쓰기"))
						mTextType = 1;
					else if(textType.equals("오른쪽촬영일"))
						mTextType = 4;
					else if(textType.equals("오른쪽글쓰기"))
						mTextType = 2;
					else if(textType.equals("가로제목"))
						mTextType = 5;
					else if(textType.equals("세로제목"))
						mTextType = 6;
					else if(textType.equals("글쓰기"))
						mTextType = 1; //ADD for cover
					else if(textType.equals("지은이"))
						mTextType = 7;
					else if(textType.equals("만든일"))
						mTextType = 8;
				}
				
				// On a type 1 page with no label, the angle attribute decides the type: angle 0
				// gives 5, any other angle gives 6.
				if(mTextType == -1 && mPageType == 1){
					//try to judge by angle
					int angle = (int)Float.parseFloat(curNode.getAttributes().getNamedItem("angle").getTextContent());
					if(angle == 0)
						mTextType = 5;
					else
						mTextType = 6;
				}
				
				
				// The loop variable hides the field curNode, so the field still points at the
				// textFrame element.
				NodeList childNodes = curNode.getChildNodes();
				for(int j = 0; j < childNodes.getLength(); j++){
					Node curNode = childNodes.item(j);
					if(curNode.getNodeType() == Node.ELEMENT_NODE && curNode.getNodeName().equals("text"))
					{
						text = curNode.getTextContent();
						String nStyle = curNode.getAttributes().getNamedItem("style").getTextContent();
						
						// Style is a list of name:value pairs separated by semicolons. For
						// example, color:rgb(255,0,0) splits on the parentheses and commas into R
						// 255, G 0, B 0, and font-size:12.5 becomes 12.
						String[] nStyleSplit = nStyle.split(";");
						
						for(String aStyleSplit: nStyleSplit){
							String[] nStyleElement = aStyleSplit.split(":");
							
							if(nStyleElement[0].equals("color")){
								String[] nStyleColor = nStyleElement[1].split("\\(");
								String[] nStyleRGB = nStyleColor[1].split("\\)")[0].split(",");
								colorR = Integer.parseInt(nStyleRGB[0]);
								colorG = Integer.parseInt(nStyleRGB[1]);
								colorB = Integer.parseInt(nStyleRGB[2]);
							}else if(nStyleElement[0].equals("font-size"))
								fontsize = (int)Float.parseFloat(nStyleElement[1]);
							else if(nStyleElement[0].equals("text-align")){
								String alignStr = nStyleElement[1];
								if(alignStr.equals("left"))
									mTextAlign = Align.LEFT;
								else if(alignStr.equals("right"))
									mTextAlign = Align.RIGHT;
								//center is default
							}
						}
					}
				}				
			} catch (Exception e) {				
				e.printStackTrace();
			}			
		}
		
		
		/**
		 * Sets the first text child's content and rebuilds its style: font-family gets the given
		 * font in quotes, font-size is rewritten from the parsed fontsize, and other pairs are
		 * kept.
		 */
		public void setTextContent(String strTitle, String strFont){
			NodeList childNodes = curNode.getChildNodes();
			for(int j = 0; j < childNodes.getLength(); j++)
			{					
				Node curNode = childNodes.item(j);					
				if(curNode.getNodeType() == Node.ELEMENT_NODE && curNode.getNodeName().equals("text"))
				{
					curNode.setTextContent(strTitle);
					
					//change font style of text content
					String nStyle = curNode.getAttributes().getNamedItem("style").getTextContent();					
					String[] nStyleSplit = nStyle.split(";");
					// Every kept pair gets a trailing semicolon. For example,
					// font-family:A;font-size:12.5;fill:x with font B and fontsize 12 becomes
					// font-family:'B';font-size:'12.000000';fill:x;.
					nStyle = "";
					for(String aStyleSplit: nStyleSplit){
						String[] nStyleElement = aStyleSplit.split(":");
						if(nStyleElement[0].equals("font-family"))
							nStyle += "font-family:'" + strFont + "';";
						else if(nStyleElement[0].equals("font-size")){
							//this font gets a larger size
							if(strFont.equals("나눔손글씨 펜")){
								// For that one font name, the written size is the parsed size plus
								// 4, so 12 becomes 16.
								int nFontSize = fontsize + 4;
								nStyle += "font-size:'" + nFontSize + ".000000';";
							}
							else
								nStyle += "font-size:'" + fontsize + ".000000';";
						}
						else
							nStyle += aStyleSplit + ";";
					}
					
					curNode.getAttributes().getNamedItem("style").setTextContent(nStyle);
					
					break;
				}
			}
		}
		
		/**
		 * Same style rewrite as setTextContent, but the text content is left unchanged.
		 */
		public void setTextFont(String strFont){
			NodeList childNodes = curNode.getChildNodes();
			for(int j = 0; j < childNodes.getLength(); j++)
			{					
				Node curNode = childNodes.item(j);					
				if(curNode.getNodeType() == Node.ELEMENT_NODE && curNode.getNodeName().equals("text"))
				{
					//change font style of text content
					String nStyle = curNode.getAttributes().getNamedItem("style").getTextContent();					
					String[] nStyleSplit = nStyle.split(";");
					nStyle = "";
					for(String aStyleSplit: nStyleSplit){
						String[] nStyleElement = aStyleSplit.split(":");
						if(nStyleElement[0].equals("font-family"))
							nStyle += "font-family:'" + strFont + "';";
						else if(nStyleElement[0].equals("font-size")){
							//this font gets a larger size
							if(strFont.equals("나눔손글씨 펜")){
								int nFontSize = fontsize + 4;
								nStyle += "font-size:'" + nFontSize + ".000000';";
							}
							else
								nStyle += "font-size:'" + fontsize + ".000000';";
						}
						else
							nStyle += aStyleSplit + ";";
					}
					
					curNode.getAttributes().getNamedItem("style").setTextContent(nStyle);
					
					break;
				}
			}
		}

	}
	public class ImageFrame extends PageElement implements Serializable{
		
		/**
		 * Set from the publogapp label; 0 when the label is missing or not recognised.
		 */
		public int mImageType = 0; //1: left photo, 2: right photo

		public ImageFrame(Node node) {
			super(node);
						
			//get image area from the publogapp attribute
			if(curNode.getAttributes().getNamedItem("publogapp") != null){
				String imgArea = curNode.getAttributes().getNamedItem("publogapp").getTextContent();
				if(imgArea.equals("왼쪽사진"))
					mImageType = 1;
				else if(imgArea.equals("오른쪽사진"))
					mImageType = 2;
			}
			
		}

		/**
		 * Writes one photo into this frame by appending a new image child element. Each call
		 * appends another child, so a fresh template comes only from initPageTemplate.
		 */
		public void setSrcNode(String strUploadServer, PhotoBookFile photoBookFile){
			try
			{				
				if(photoBookFile.mIsEdited == true){
					float imageLeft = 0, imageTop = 0, imageWidth = 0, imageHeight = 0;

					// When a border colour is set and the page has a border, the frame is inset by
					// 4.55 on each side. For example, left 10 and right 110 give x 14.55 and width
					// 90.9.
					if(m_nBorderColorIdx > -1 && mHasBorder==true){
						//NEW FEATURE : edited photo
						imageLeft = photoBookFile.mFrameLeft + 4.55f;
						imageTop = photoBookFile.mFrameTop + 4.55f;
						imageWidth = photoBookFile.mFrameRight - photoBookFile.mFrameLeft - 4.55f * 2;
						imageHeight = photoBookFile.mFrameBottom - photoBookFile.mFrameTop - 4.55f * 2;
					}
					else{
						imageLeft = photoBookFile.mFrameLeft;
						imageTop = photoBookFile.mFrameTop;
						imageWidth = photoBookFile.mFrameRight - photoBookFile.mFrameLeft;
						imageHeight = photoBookFile.mFrameBottom - photoBookFile.mFrameTop;
					}

					Node attrNode = null;

					//x
					attrNode = mDocumentXML.createAttribute("x");
					attrNode.setTextContent(imageLeft+"");
					curNode.getAttributes().setNamedItem(attrNode);
					//y
					attrNode = mDocumentXML.createAttribute("y");
					attrNode.setTextContent(imageTop+"");
					curNode.getAttributes().setNamedItem(attrNode);
					//width
					attrNode = mDocumentXML.createAttribute("width");
					attrNode.setTextContent(imageWidth+"");
					curNode.getAttributes().setNamedItem(attrNode);
					//height
					attrNode = mDocumentXML.createAttribute("height");
					attrNode.setTextContent(imageHeight+"");
					curNode.getAttributes().setNamedItem(attrNode);
				}

				//make&set 'image' element attributes
				Node attrNode = null;
				// The new image element carries the crop rectangle, taken from the image rectangle
				// and inset in the same way when bordered.
				Node nodeParent = mDocumentXML.createElement("image");
								
				//set crop metrix
				if(photoBookFile.mIsEdited == true){
					float imageLeft = 0, imageTop = 0, imageWidth = 0, imageHeight = 0;

					if(m_nBorderColorIdx > -1 && mHasBorder == true){
						//NEW FEATURE : editedPhoto
						imageLeft = photoBookFile.mImageLeft + 4.55f;
						imageTop = photoBookFile.mImageTop + 4.55f;
						imageWidth = photoBookFile.mImageRight - photoBookFile.mImageLeft - 4.55f * 2;
						imageHeight = photoBookFile.mImageBottom - photoBookFile.mImageTop - 4.55f * 2;
					}
					else{
						imageLeft = photoBookFile.mImageLeft;
						imageTop = photoBookFile.mImageTop;
						imageWidth = photoBookFile.mImageRight - photoBookFile.mImageLeft;
						imageHeight = photoBookFile.mImageBottom - photoBookFile.mImageTop;
					}

					attrNode = mDocumentXML.createAttribute("x");
					attrNode.setTextContent(imageLeft+"");
					nodeParent.getAttributes().setNamedItem(attrNode);
					//y
					attrNode = mDocumentXML.createAttribute("y");
					attrNode.setTextContent(imageTop+"");
					nodeParent.getAttributes().setNamedItem(attrNode);
					//width
					attrNode = mDocumentXML.createAttribute("width");
					attrNode.setTextContent(imageWidth+"");
					nodeParent.getAttributes().setNamedItem(attrNode);
					//height
					attrNode = mDocumentXML.createAttribute("height");
					attrNode.setTextContent(imageHeight+"");
					nodeParent.getAttributes().setNamedItem(attrNode);
				}

				
				// filename is the upload name plus the extension, and src puts strUploadServer in
				// front of that same name.
				attrNode = mDocumentXML.createAttribute("filename");
				attrNode.setTextContent(photoBookFile.uploadFileName+"." + photoBookFile.getFileExtension());
				nodeParent.getAttributes().setNamedItem(attrNode);				
				
				attrNode = mDocumentXML.createAttribute("src");
				attrNode.setTextContent(strUploadServer + photoBookFile.uploadFileName + "." + photoBookFile.getFileExtension());
				nodeParent.getAttributes().setNamedItem(attrNode);
				
				//#1 get image width/height
				BitmapFactory.Options options = new BitmapFactory.Options();
				// Bounds-only decoding reads the pixel size without loading the bitmap; if
				// decoding fails, BitmapFactory reports -1 for both sizes.
				options.inJustDecodeBounds = true;				
				BitmapFactory.decodeFile(photoBookFile.m_strFilePath, options);
				int origin_width = options.outWidth;
				int origin_height = options.outHeight;
				
				//src-width
				attrNode = mDocumentXML.createAttribute("src-width");
				attrNode.setTextContent(origin_width + "");
				nodeParent.getAttributes().setNamedItem(attrNode);
				//src-height
				attrNode = mDocumentXML.createAttribute("src-height");
				attrNode.setTextContent(origin_height + "");
				nodeParent.getAttributes().setNamedItem(attrNode);
				
				//filter
				attrNode = mDocumentXML.createAttribute("filter");
				attrNode.setTextContent("color:none");
				nodeParent.getAttributes().setNamedItem(attrNode);
				
				//align
				attrNode = mDocumentXML.createAttribute("align");
				// Edited photos are stretched into their explicit rectangle; unedited ones use
				// inner alignment with a border and outer without one.
				if(photoBookFile.mIsEdited == true){
					attrNode.setTextContent("stretch");
				}
				else{
					if(mHasBorder == true)
						attrNode.setTextContent("inner");
					else
						attrNode.setTextContent("outer");
				}
				nodeParent.getAttributes().setNamedItem(attrNode);
				
				//rotate-flip
				attrNode = mDocumentXML.createAttribute("rotate-flip");
				// Only 0, 90, 180 and 270 set a value; any other rotation leaves the attribute
				// text empty.
				if(photoBookFile.m_nRotation == 0)
					attrNode.setTextContent("none");
				else if(photoBookFile.m_nRotation == 90)
					attrNode.setTextContent("rotate90");
				else if(photoBookFile.m_nRotation == 180)
					attrNode.setTextContent("rotate180");
				else if(photoBookFile.m_nRotation == 270)
					attrNode.setTextContent("rotate270");
				nodeParent.getAttributes().setNamedItem(attrNode);
				
				// Any exception while building the element is printed and ends the method before
				// the append, so the frame stays unchanged.
				curNode.appendChild(nodeParent);
			}
			catch(Exception e){
				e.printStackTrace();
			}
						
		}
		
		
		
		//applies the border color to the frame's rect element
		public void setImageBorder(int nBorderColorIdx){
			// Only the first rect child is restyled, and the loop variable hides the field
			// curNode.
			NodeList childNodes = curNode.getChildNodes();
			for(int j = 0; j < childNodes.getLength(); j++){					
				Node curNode = childNodes.item(j);					
				if(curNode.getNodeType() == Node.ELEMENT_NODE && curNode.getNodeName().equals("rect"))
				{
					// The index must lie within the colour table; that colour is used for both the
					// fill and the 7-wide stroke.
					String nStyle = "",
					colorCode = PhotoBookContents.RORDER_COLORS_STR[nBorderColorIdx];
					
					nStyle = "fill:" + colorCode;
					nStyle += ";fill-opacity:1";
					nStyle += "; stroke:" + colorCode;
					nStyle += ";stroke-width:7;stroke-opacity:1;stroke-dash:solid;stroke-join:miter;stroke-cap:butt;stroke-start-anchor:none;stroke-end-anchor:none;";
					
					curNode.getAttributes().getNamedItem("style").setTextContent(nStyle);
					
					Node attrNode = null;
					// A target attribute of auto is added or replaced on the rect.
					attrNode = mDocumentXML.createAttribute("target");
					attrNode.setTextContent("auto");
					curNode.getAttributes().setNamedItem(attrNode);

					break;
				}
			}
		}
		
	}
	/**
	 * Empty until initPageTemplate has built a path.
	 */
	public String getXmlUrl(){
		return xmlUrl;
	}
	

}
