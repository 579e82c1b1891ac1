/*
 * Loads a transparent photo card's page layout XML, splits its page element into a background
 * image, photo frames and icon images, and later rewrites that same DOM with the user's photos.
 * initPageTemplate parses the file into mDocumentXML and builds ImageFrame and IconFrame wrappers
 * that hold live references to the page's child nodes. setValueToDocument then fills each frame
 * from mPhotoList through ImageFrame.setSrcNode and setImageBorder, and reorders the page's
 * children. Every step edits the one parsed Document in place, so initPageTemplate must run before
 * the other methods, and running it again discards all earlier edits.
 */
package fenralix.app.transparentphotocard;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.util.Log;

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

import fenralix.app.dicabook.DicaBookFile;
import fenralix.app.photobook.PhotoBookContents;
import fenralix.app.utils.GlobalConst;

public class TransPhotoCardPageTemplate extends TransPhotoCardPage
{	
	/**
	 * Parsed layout shared with the inner frame classes, which create their new attributes and
	 * elements from it; clonePageTemplate hands the same object to the copy.
	 */
	Document mDocumentXML = null;
	public Node mNodePage = null;
	public Node mNodeBackground = null;
	public ArrayList<ImageFrame> mListImageFrame = new ArrayList<ImageFrame>();
	public ArrayList<IconFrame> mListIconFrame = new ArrayList<IconFrame>();
	/**
	 * Set true only when parsing finished and a background image was found; a caught IO or parse
	 * failure leaves it false.
	 */
	public boolean isInitSuccess = false;

	public Integer mSelImageCell = -1;
	public boolean isPreview = true;
	
	public int m_nPageOrder = 0;
	
	/**
	 * Preview page built straight from a layout file name; mPhotoList and mCount stay as the
	 * superclass leaves them.
	 */
	public TransPhotoCardPageTemplate(Context _context, String _layoutXml)
	{
		super();
		layoutXml = _layoutXml;
		initPageTemplate(_context);
	}

	/**
	 * Copies the saved page's fields, including the reference to its photo list, marks the page as
	 * non-preview and records its position, which setValueToDocument writes into the page info as
	 * pageOrder + 1.
	 */
	public TransPhotoCardPageTemplate(Context _context, TransPhotoCardPage _transphotocardPage, int pageOrder)
	{
		super();
		mPageIdx = _transphotocardPage.mPageIdx;
		layoutXml = _transphotocardPage.layoutXml;
		mBackgroundFile = _transphotocardPage.mBackgroundFile;
		mPhotoList = _transphotocardPage.mPhotoList;
		mPreviewFileName = _transphotocardPage.mPreviewFileName;
		mCount = _transphotocardPage.mCount;
		isPreview = false;
		m_nPageOrder = pageOrder;
		initPageTemplate(_context);
	}
	
	public TransPhotoCardPageTemplate(){}
	
	/**
	 * The copy shares the parsed document, the node references and both frame lists with this
	 * page, so editing the copy's frames also edits this page's DOM; only mPhotoList is rebuilt,
	 * from each entry's clone(). The frame objects in the shared lists remain inner instances of
	 * this page.
	 */
	public TransPhotoCardPageTemplate clonePageTemplate()
	{
		TransPhotoCardPageTemplate clonePage = new TransPhotoCardPageTemplate();
		clonePage.mDocumentXML = mDocumentXML;
		clonePage.mNodePage = mNodePage;
		clonePage.mNodeBackground = mNodeBackground;
		clonePage.mListImageFrame = mListImageFrame;
		clonePage.mListIconFrame = mListIconFrame;
		clonePage.layoutXml = layoutXml;
		clonePage.mPageNumber = mPageNumber;
		clonePage.mBackgroundFile = mBackgroundFile;
		
		clonePage.mPhotoList = new ArrayList<DicaBookFile>();
		for( int i=0; i<mPhotoList.size(); ++i)
			clonePage.mPhotoList.add(mPhotoList.get(i).clone());
		
		return clonePage;
	}
	
	public void initPageTemplate(Context _context)
	{
		// 1. XML 읽기
		Document document;
		try
		{
			// Resets all parsed state first, so a repeated call (as from setHasBorder) starts from
			// a freshly read file instead of adding to the old lists.
			isInitSuccess = false;
			mListImageFrame.clear();
			mListIconFrame.clear();
			mNodeBackground = null;
			mNodePage = null;
			
			DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
			DocumentBuilder builder = factory.newDocumentBuilder();  
			// Plain concatenation, so layoutXml is a file name relative to the template directory
			// constant.
			String strXmlPath = GlobalConst.TRANSPHOTOCARD_XML_DIR + layoutXml;
			InputStream inputStream = new FileInputStream(strXmlPath);
			try {
				document = builder.parse(inputStream);
			} finally {
				// Closing in finally releases the file even when parse throws.
				inputStream.close();
			}
			
			mDocumentXML = document;
			Element elemRoot = mDocumentXML.getDocumentElement();
			NodeList nodeListRoot = elemRoot.getChildNodes();
			
			// Only the first book element under the root is examined, and within it only the first
			// page element; later books or pages are ignored.
			for(int i=0; i<nodeListRoot.getLength(); i++)
			{
				Node nodeRoot = nodeListRoot.item(i);
				
				// Book 확인
				if( nodeRoot.getNodeType() == Node.ELEMENT_NODE && nodeRoot.getNodeName().equals("book") )
				{
					NodeList nodeListBook = nodeRoot.getChildNodes();
					
					for( int j=0; j<nodeListBook.getLength(); ++j )
					{
						Node nodeBook = nodeListBook.item(j);
						
						// page 확인
						if( nodeBook.getNodeType() == Node.ELEMENT_NODE && nodeBook.getNodeName().equals("page") )
						{
							mNodePage = nodeBook;
							break;
						}
					}
					
					break;
				}
			}
			
			// 2. PageTemplate을 요소별로 분리한다.
			// image, imageFrame의 요소를 분리한다. 
			NodeList nodeListImages = mNodePage.getChildNodes();
			
			// Each child is tested against every check independently: an image with src
			// res:background becomes the background, an imageFrame becomes a photo frame, and an
			// image with src res:icon becomes an icon. Frames are added in document order, which
			// is the order that pairs frame i with mPhotoList entry i later.
			for( int i=0; i<nodeListImages.getLength(); i++ )
			{
				Node nodeElement = nodeListImages.item(i);
				
				if( nodeElement.getNodeType() == Node.ELEMENT_NODE )
				{
					// Background와 사용자가 채우는 이미지로 구분한다.
					if( nodeElement.getNodeName().equals("image") &&
					    nodeElement.getAttributes().getNamedItem("src").getTextContent().equals("res:background") )
					{
						mNodeBackground = nodeElement;
					}
					
					
					// ImageFrame을 찾아서 리스트에 담는다.
					if( nodeElement.getNodeName().equals("imageFrame") )
					{
						ImageFrame tmpImageFrame = new ImageFrame(nodeElement);
						mListImageFrame.add(tmpImageFrame);
					}
					
					// Icon을 찾아서 리스트에 담는다.
					if( nodeElement.getNodeName().equals("image") &&
						nodeElement.getAttributes().getNamedItem("src").getTextContent().equals("res:icon") )
					{
						IconFrame tmpIconFrame = new IconFrame(nodeElement);
						mListIconFrame.add(tmpIconFrame);
					}
				}
			}
			
			if( mNodeBackground != null )
			{
				// The background file name comes from the element's filename attribute, and
				// success is tied to finding that element.
				mBackgroundFile = mNodeBackground.getAttributes().getNamedItem("filename").getTextContent();
				isInitSuccess = true;
			}
			else
			{
				isInitSuccess = false;
			}
			
		}
		catch (IOException e)
		{
			// Failures are only printed; the object keeps whatever was reset or parsed up to that
			// point, and isInitSuccess stays false.
			e.printStackTrace();
		}
		catch (ParserConfigurationException e)
		{
			e.printStackTrace();
		}
		catch (SAXException e)
		{
			e.printStackTrace();
		}
	}
	
	public class PageElement implements Serializable
	{
		public Node curNode;
		public float x, y, width, height;
		
		/**
		 * Reads the x, y, width and height attributes as floats; all four must be present, and
		 * Float.parseFloat throws on non-numeric text.
		 */
		public PageElement(Node _curNode)
		{
			curNode = _curNode;
			x = Float.parseFloat( curNode.getAttributes().getNamedItem("x").getTextContent() );
			y = Float.parseFloat( curNode.getAttributes().getNamedItem("y").getTextContent() );
			width = Float.parseFloat( curNode.getAttributes().getNamedItem("width").getTextContent() );
			height = Float.parseFloat( curNode.getAttributes().getNamedItem("height").getTextContent() );
		}
		
		public PageElement() {}
	}
	
	public class ImageFrame extends PageElement implements Serializable
	{
		public boolean mIsEdited = false;
		public int mImageType;
		public int mMaskType; // 0:rect, 1:ellipse
		public String groupName = "";
		/**
		 * mImageType becomes 1 or 2 from the two side labels in the publogapp attribute and stays
		 * 0 otherwise; mMaskType follows the first rect or ellipse child and stays 0 when neither
		 * exists.
		 */
		public ImageFrame(Node node)
		{
			super(node);
			
			// 좌측사진과, 오른쪽사진을 구분하기 위함
			if( curNode.getAttributes().getNamedItem("publogapp")!=null )
			{
				String textContent = curNode.getAttributes().getNamedItem("publogapp").getTextContent();
				
				if( textContent.equals("왼쪽사진") )
					mImageType = 1;
				else if( textContent.equals("오른쪽사진") )
					mImageType = 2;
			}
			// 이미지의 마스크 형식이 사각형인지, 타원형인지 판단한다.
			NodeList nodeListElements = curNode.getChildNodes();
			for( int i=0; i<nodeListElements.getLength(); ++i )
			{
				Node nodeElement = nodeListElements.item(i);
				if( nodeElement.getNodeType() == Node.ELEMENT_NODE &&
				    nodeElement.getNodeName().equals("rect") )
				{
					mMaskType = 0;
					break;
				}
				else if( nodeElement.getNodeType() == Node.ELEMENT_NODE &&
					     nodeElement.getNodeName().equals("ellipse") )
				{
					mMaskType = 1;
					break;
				}
			}
		}
		
		/**
		 * Writes one photo into this frame: for edited photos it rewrites the frame box and sizes
		 * the new image element from the photo's own rectangle, then adds file, source size,
		 * filter, align and rotation attributes and appends the image as the frame's child. The
		 * append is the last step, so an exception midway leaves no image child, though any frame
		 * attributes already written remain.
		 */
		public void setSrcNode(String _impoPhotoSrcUri, DicaBookFile _photoInfo)
		{
			try
			{
			// imageFrame 값 설정
			if( _photoInfo.mIsEdited )
			{
				// 보더가 있는 경우에만 보더의 값을 이미지 프레임에 적용한다.
				float tmpX, tmpY, tmpWidth, tmpHeight;
				
				// With a border the frame box shrinks by 4.55 on every side: x 10, width 100
				// becomes x 14.55, width 90.9.
				if( _photoInfo.m_nBorderColorIdx > -1 )
				{	
					tmpX = x + 4.55f;
					tmpY = y + 4.55f;
					tmpWidth = width - (4.55f*2);
					tmpHeight = height - (4.55f*2);
				}
				else
				{
					tmpX = x;
					tmpY = y;
					tmpWidth = width;
					tmpHeight = height;
				}
				
				Node imageFrameNodeX = mDocumentXML.createAttribute("x");
				imageFrameNodeX.setTextContent(tmpX+"");
				curNode.getAttributes().setNamedItem(imageFrameNodeX);
				
				Node imageFrameNodeY = mDocumentXML.createAttribute("y");
				imageFrameNodeY.setTextContent(tmpY+"");
				curNode.getAttributes().setNamedItem(imageFrameNodeY);
				
				Node imageFrameNodeWidth = mDocumentXML.createAttribute("width");
				imageFrameNodeWidth.setTextContent(tmpWidth+"");
				curNode.getAttributes().setNamedItem(imageFrameNodeWidth);
				
				Node imageFrameNodeHeight = mDocumentXML.createAttribute("height");
				imageFrameNodeHeight.setTextContent(tmpHeight+"");
				curNode.getAttributes().setNamedItem(imageFrameNodeHeight);
			}
			
			// image 값 설정
			
			Node imageNode = mDocumentXML.createElement("image");
			
			if( _photoInfo.mIsEdited )
			{
				// 보더가 있는 경우에만 보더의 값을 이미지에 적용한다.
				float tmpX, tmpY, tmpWidth, tmpHeight;
				
				if( _photoInfo.m_nBorderColorIdx > -1 )
				{
					// Same inset applied to the photo's left, top, right and bottom edges, turned
					// into position plus size: left 0, right 200 gives x 4.55, width 190.9.
					tmpX = _photoInfo.mImageLeft + 4.55f;
					tmpY = _photoInfo.mImageTop + 4.55f;
					tmpWidth = _photoInfo.mImageRight - _photoInfo.mImageLeft - (4.55f*2);
					tmpHeight = _photoInfo.mImageBottom - _photoInfo.mImageTop - (4.55f*2);
				}
				else
				{
					tmpX = _photoInfo.mImageLeft;
					tmpY = _photoInfo.mImageTop;
					tmpWidth = _photoInfo.mImageRight - _photoInfo.mImageLeft;
					tmpHeight = _photoInfo.mImageBottom - _photoInfo.mImageTop;
				}
				
				Node imageNodeX = mDocumentXML.createAttribute("x");
				imageNodeX.setTextContent(tmpX+"");
				imageNode.getAttributes().setNamedItem(imageNodeX);
				
				Node imageNodeY = mDocumentXML.createAttribute("y");
				imageNodeY.setTextContent(tmpY+"");
				imageNode.getAttributes().setNamedItem(imageNodeY);
				
				Node imageNodeWidth = mDocumentXML.createAttribute("width");
				imageNodeWidth.setTextContent(tmpWidth+"");
				imageNode.getAttributes().setNamedItem(imageNodeWidth);
				
				Node imageNodeHeight = mDocumentXML.createAttribute("height");
				imageNodeHeight.setTextContent(tmpHeight+"");
				imageNode.getAttributes().setNamedItem(imageNodeHeight);
			}
			
			Node imageNodeFileName = mDocumentXML.createAttribute("filename");
			// filename holds the bare name plus extension, while src below puts the caller's URI
			// prefix in front of the same name.
			imageNodeFileName.setTextContent(_photoInfo.uploadFileName + "." + _photoInfo.getFileExtension());
			imageNode.getAttributes().setNamedItem(imageNodeFileName);
			
			Node imageNodeSrc = mDocumentXML.createAttribute("src");
			imageNodeSrc.setTextContent(_impoPhotoSrcUri + _photoInfo.uploadFileName + "." + _photoInfo.getFileExtension());
			imageNode.getAttributes().setNamedItem(imageNodeSrc);
			
			// 사진 이미지의 사이즈를 구한다.
			BitmapFactory.Options options = new BitmapFactory.Options();
			// Only the bounds are decoded, so the file's pixel size is read without loading the
			// bitmap.
			options.inJustDecodeBounds = true;
			BitmapFactory.decodeFile(_photoInfo.m_strFilePath, options);
			int imageWidth = options.outWidth;
			int imageHeight = options.outHeight;
			
			// The extension is the text after the last dot, lower-cased: a path ending in .PNG
			// gives png and gets the spotcolor attribute.
			String[] tmpArray = _photoInfo.m_strFilePath.toLowerCase().split("\\.");
			if( tmpArray[tmpArray.length-1].equals("png") ) // png일 경우 spotcolor를 넣어준다.
			{
				Node imageNodeSpotColor = mDocumentXML.createAttribute("spotcolor");
				imageNodeSpotColor.setTextContent("ink:HPI-White;tint:1.0;target:self;composite:over;");
				imageNode.getAttributes().setNamedItem(imageNodeSpotColor);
			}
			
			Node imageNodeSrcWidth = mDocumentXML.createAttribute("src-width");
			imageNodeSrcWidth.setTextContent(imageWidth+"");
			imageNode.getAttributes().setNamedItem(imageNodeSrcWidth);
			
			Node imageNodeSrcHeight = mDocumentXML.createAttribute("src-height");
			imageNodeSrcHeight.setTextContent(imageHeight+"");
			imageNode.getAttributes().setNamedItem(imageNodeSrcHeight);
			
			Node imageNodeFilter = mDocumentXML.createAttribute("filter");
			imageNodeFilter.setTextContent("color:none");
			imageNode.getAttributes().setNamedItem(imageNodeFilter);
			
			Node imageNodeAlign = mDocumentXML.createAttribute("align");

			// Edited photos already received an exact box above, so they are stretched into it;
			// unedited ones get outer alignment and no box of their own.
			if( _photoInfo.mIsEdited )
				imageNodeAlign.setTextContent("stretch");
			else
				imageNodeAlign.setTextContent("outer");
			
			imageNode.getAttributes().setNamedItem(imageNodeAlign);
			
			Node imageNodeRotateFlip = mDocumentXML.createAttribute("rotate-flip");
			
			// Only 0, 90, 180 and 270 map to a value; any other rotation adds the attribute
			// without setting its text.
			if( _photoInfo.m_nRotation == 0 )
				imageNodeRotateFlip.setTextContent("none");
			else if( _photoInfo.m_nRotation == 90 )
				imageNodeRotateFlip.setTextContent("rotate90");
			else if( _photoInfo.m_nRotation == 180 )
				imageNodeRotateFlip.setTextContent("rotate180");
			else if( _photoInfo.m_nRotation == 270 )
				imageNodeRotateFlip.setTextContent("rotate270");
			
			imageNode.getAttributes().setNamedItem(imageNodeRotateFlip);
				
			curNode.appendChild(imageNode);
			}
			catch( Exception ex )
			{
				Log.e("Error", "Error =" + ex);
			}
		}
		
		/**
		 * Styles the frame's first rect child with the color at borderIdx as both fill and a
		 * 7-wide stroke, and sets its target to auto. borderIdx must be a valid index into
		 * PhotoBookContents.RORDER_COLORS_STR, and the rect needs an existing style attribute; a
		 * frame without a rect is left unchanged.
		 */
		public void setImageBorder(int borderIdx)
		{
			// imageFrameNode의 하위 노드를 읽어가면서
			// 마스크 정보를 가지고 있는 rect 노드를 찾는다.
			NodeList nodeListElements = curNode.getChildNodes();
			for( int i=0; i<nodeListElements.getLength(); ++i )
			{
				Node nodeElement = nodeListElements.item(i);
				
				// 해당 노드를 찾으면, 시작
				if( nodeElement.getNodeType() == Node.ELEMENT_NODE &&
				    nodeElement.getNodeName().equals("rect") )
				{
					String backStr;
					String borderColorStr;
					
					// fill에 borderIdx에 해당하는 색 적용
					backStr = "fill:"+PhotoBookContents.RORDER_COLORS_STR[borderIdx];
					// 전체적으로 완전 불투명
					backStr += ";fill-opacity:1; " + "stroke:";
					// stroke에다가도 borderIdx에 해당하는 색 적용
					backStr += PhotoBookContents.RORDER_COLORS_STR[borderIdx];
					
					borderColorStr = ";stroke-width:7;stroke-opacity:1;" +
									 "stroke-dash:solid;stroke-join:miter;" +
									 "stroke-cap:butt;stroke-start-anchor:none;" +
									 "stroke-end-anchor:none";
					
					backStr += borderColorStr + ';';
					
					// rect의 style 값에 세트
					nodeElement.getAttributes().getNamedItem("style").setTextContent(backStr);
					
					// 이미지의 mask 속성은 auto
					Node maskAttrNode = mDocumentXML.createAttribute("target");
					maskAttrNode.setTextContent("auto");
					nodeElement.getAttributes().setNamedItem(maskAttrNode);
					
					break;
				}
			}
		}
	}
	
	/**
	 * Wraps a res:icon image, keeping its id, which setValueToDocument checks for low or high, and
	 * its filename.
	 */
	public class IconFrame extends PageElement
	{
		public String id;
		public String filename;
		
		public IconFrame(Node node)
		{
			super(node);
			id = node.getAttributes().getNamedItem("id").getTextContent();
			filename = node.getAttributes().getNamedItem("filename").getTextContent();
		}
	}
 
	/**
	 * Returns 0 before a page node has been found; otherwise the page's width attribute as a
	 * float.
	 */
	public float getPageWidth()
	{
		// 페이지 확보된 여부 확인
		if( mNodePage == null )
			return 0;
		
		// 페이지 너비
		String width = mNodePage.getAttributes().getNamedItem("width").getTextContent();
		return Float.parseFloat(width);
	}
	
	/**
	 * Same as getPageWidth, using the page's height attribute.
	 */
	public float getPageHeight()
	{
		// 페이지 확보된 여부 확인
		if( mNodePage == null )
			return 0;
		
		// 페이지 높이
		String height = mNodePage.getAttributes().getNamedItem("height").getTextContent();
		return Float.parseFloat(height);
	}
	
	/**
	 * Returns null when no background element was found, even if mBackgroundFile was set by the
	 * copy constructor.
	 */
	public String getBackgroundImageName()
	{
		// 백그라운드 이미지 노드가 있는지 확인
		if( mNodeBackground != null )
			return mBackgroundFile;
		else
			return null;
	}
	
	/**
	 * _hasBorder is not used: the call only rereads the layout file, dropping every change made to
	 * the DOM and the frame lists.
	 */
	public void setHasBorder(Context _context, boolean _hasBorder)
	{
		// 보더 여부와 관계없이 템플릿을 다시 초기화한다.
		initPageTemplate(_context);
	}
	
	/**
	 * Builds the final page DOM: fills each frame with its photo, clears frames and icons from the
	 * page, and re-adds them in a fixed order after a new page-info element. Frame i takes
	 * mPhotoList entry i, so the photo list needs at least as many entries as there are frames; a
	 * null entry leaves that frame out of the result.
	 */
	public void setValueToDocument(String _impoPhotoSrcUri, Context _context)
	{
		Node tmpNode;
		ArrayList<Node> imageList = new ArrayList<Node>();
		ArrayList<Node> iconList = new ArrayList<Node>();
		
		Element mainDocument = (Element) mNodePage;
		
		// 1. page type을 명시
		Attr mainDoc_type = mDocumentXML.createAttribute("type");
		// The type attribute is added without a value being set.
		mNodePage.getAttributes().setNamedItem(mainDoc_type);
		
		// 2. 페이지에 들어가는 이미지를 노드별로 저장한다.
		// dynamic하게 연산하기 위해 원본 문서에서 명촤를 그대로 보존한다. 
		for(int i=0; i<mListImageFrame.size(); i++)
		{
			ImageFrame tmpImage = mListImageFrame.get(i);
			DicaBookFile tmpPhotoInfo = mPhotoList.get(i);
			
			if( tmpPhotoInfo != null )
			{
				tmpImage.setSrcNode(_impoPhotoSrcUri, tmpPhotoInfo);
				// 보더가 있는 경우 보더를 세팅한다.
				if( tmpPhotoInfo.m_nBorderColorIdx > -1 )
					tmpImage.setImageBorder(tmpPhotoInfo.m_nBorderColorIdx);
				
				// A deep clone is kept because the original frame node is removed from the page
				// below; the clones are what get re-added.
				imageList.add(tmpImage.curNode.cloneNode(true));
			}
		}
		
		// 아이콘 노드를 복제해 둔다.
		if( mListIconFrame.size() > 0 )
		{
			for(IconFrame tmpIcon : mListIconFrame)
			{
				iconList.add(tmpIcon.curNode.cloneNode(true));
			}
		}
		
		// 모든 imageFrame과 아이콘을 삭제한다.
		for( int i=mNodePage.getChildNodes().getLength()-1; i>=0; i-- )
		{
			tmpNode = mNodePage.getChildNodes().item(i);
			
			if( tmpNode.getNodeType() == Node.ELEMENT_NODE &&
				tmpNode.getNodeName().equals("imageFrame") )
			{
				mNodePage.removeChild(tmpNode);
			}
			else if( tmpNode.getNodeType() == Node.ELEMENT_NODE &&
					 tmpNode.getNodeName().equals("image") &&
					 tmpNode.getAttributes().getNamedItem("src").getTextContent().equals("res:icon") )
			{
				mNodePage.removeChild(tmpNode);
			}
			// 배경 이미지가 png인 경우 spotcolor를 넣어준다.
			else if( tmpNode.getNodeType() == Node.ELEMENT_NODE &&
					 tmpNode.getNodeName().equals("image") &&
					 tmpNode.getAttributes().getNamedItem("src").getTextContent().equals("res:background") )
			{
				// 파일명으로 확장자를 분석
				String[] tmpArray = tmpNode.getAttributes().getNamedItem("filename").getTextContent().toLowerCase().split("\\.");
				// Same extension test as for photos: a background file named x.png gets the
				// spotcolor attribute and stays on the page.
				if( tmpArray[tmpArray.length-1].equals("png") ) // png일 경우 spotcolor를 넣어준다.
				{
					Node imageNodeSpotColor = mDocumentXML.createAttribute("spotcolor");
					imageNodeSpotColor.setTextContent("ink:HPI-White;tint:1.0;target:self;composite:over;");
					tmpNode.getAttributes().setNamedItem(imageNodeSpotColor);
				}
			}
		}
		
		// 새로운 요소를 저장해야 하는 page info를 첫방에 넣기 위해
		Node pageInfo = mDocumentXML.createElement("impo-j");
		pageInfo.setTextContent("<![CDATA["
				+ "{\"g\":\"" + ( m_nPageOrder+1 ) + "\",\"i\":\"1\",\"r\":\"0\",\"count\":\"" + mCount + "\",\"w\":\"" + getPageWidth() + "\",\"h\":\"" + getPageHeight() + "\"}"
				+ "]]>");
		mainDocument.insertBefore(pageInfo, mainDocument.getFirstChild());
		
		// Icons whose id contains low are appended before the photos and those containing high
		// after them; icons with neither are not put back.
		for(int i=0; i<iconList.size(); i++)
		{
			if( ((Element)iconList.get(i)).getAttribute("id").contains("low") )
			{
				String[] tmpArray = iconList.get(i).getAttributes().getNamedItem("filename").getTextContent().toLowerCase().split("\\.");
				if( tmpArray[tmpArray.length-1].equals("png") ) // png일 경우 spotcolor를 넣어준다.
				{
					Node imageNodeSpotColor = mDocumentXML.createAttribute("spotcolor");
					imageNodeSpotColor.setTextContent("ink:HPI-White;tint:1.0;target:self;composite:over;");
					iconList.get(i).getAttributes().setNamedItem(imageNodeSpotColor);
				}
				mainDocument.appendChild(iconList.get(i));
			}
		}
		
		// 저장한 이미지를 다시 페이지에 밀어 넣는다.
		for( int i=0; i<imageList.size(); i++ )
		{
			mainDocument.appendChild(imageList.get(i));
		}
		for(int i=0; i<iconList.size(); i++)
		{
			if( ((Element)iconList.get(i)).getAttribute("id").contains("high") )
			{
				String[] tmpArray = iconList.get(i).getAttributes().getNamedItem("filename").getTextContent().toLowerCase().split("\\.");
				if( tmpArray[tmpArray.length-1].equals("png") ) // png일 경우 spotcolor를 넣어준다.
				{
					Node imageNodeSpotColor = mDocumentXML.createAttribute("spotcolor");
					imageNodeSpotColor.setTextContent("ink:HPI-White;tint:1.0;target:self;composite:over;");
					iconList.get(i).getAttributes().setNamedItem(imageNodeSpotColor);
				}
				mainDocument.appendChild(iconList.get(i));
			}
		}
	}
	
	/**
	 * Applies one border color to every frame, whatever each photo's own border index is.
	 */
	public void setImageBorder(int borderIdx)
	{
		// 보더를 설정 후에는 각각의 이미지 객체에 보더를 설정한다.
		for( int i=0; i<mListImageFrame.size(); ++i )
			mListImageFrame.get(i).setImageBorder(borderIdx);
	}
}
