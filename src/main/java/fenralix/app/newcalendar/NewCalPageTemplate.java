/*
 * Builds one calendar page (a cover, a monthly A or B page, or an epilog) from three XML files: a
 * background file, a layout file of image, icon and text frames, and a grid file of grid icons. It
 * then writes the user's photos and text back into those documents. Each constructor fills the
 * page fields and calls initPageTemplate, which picks the three file names from DesignInfo, parses
 * each with a DOM builder, and wraps matching children of each file's page element in ImageFrame,
 * IconFrame and TextFrame objects kept in the public lists. The reset methods re-parse one file in
 * place and rebuild only the lists that come from it. setValueToDocument deep-clones the frame
 * nodes into the background document's page element, so the parsed documents and frame nodes are
 * shared, mutable state that later calls build on. The frame classes are non-static inner classes
 * and read the enclosing page's documents, page type and product type.
 */
package fenralix.app.newcalendar;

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

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

import fenralix.app.photobook.PhotoBookContents;
import fenralix.app.utils.GlobalConst;
import fenralix.app.utils.GlobalFunction;

/**
 * Inherits the page index, type, year, month, photo and text lists, XML names and mGridFileName
 * from NewCalendarPage. Its own state is the parsed documents, the nodes found in them and the
 * frame lists built from those nodes.
 */
public class NewCalPageTemplate extends NewCalendarPage {
	/**
	 * First page element under book in the background document. setValueToDocument appends the
	 * cloned frame nodes to it, and getPageWidth and getPageHeight read its size attributes.
	 */
	public Node mNodePage = null;
	/**
	 * Parsed background document. Every node appended to mNodePage is adopted into it first, and
	 * TextFrame and ImageFrame create their new attributes and image elements through it.
	 */
	Document mDocumentXML;
	/**
	 * Parsed layout document, which owns the frame nodes. ImageFrame creates attributes through
	 * it, so it must be loaded before setSrcNode or setImageBorder run.
	 */
	Document mDocumentlayoutXML;
	/**
	 * Parsed grid document. Grid icon filename attributes are rewritten directly inside it by the
	 * init and reset methods.
	 */
	Document mDocumentGridXML;
	/**
	 * Parsed sample text file whose root textFrame element becomes NewTextSample. It is parsed
	 * again on every initPageTemplate call.
	 */
	Document mDocumentTextXML;
	/**
	 * First page element of the layout document. isInitSuccess needs it, and the preview size
	 * getters read it, returning 0 while it is null.
	 */
	public Node mNodelayoutPage = null;
	public Node mNodeGridPage = null;
	/**
	 * Last image child of mNodePage whose src is res:background. Its filename attribute fills
	 * mBackgroundFile, and getBackgroundImageName returns null while this is null.
	 */
	public Node mNodeBackground = null;
	/**
	 * First page element of the grid document, which the grid icon scan walks.
	 */
	public Node mNodeGrid = null;
	/**
	 * Last res:background image found in the layout page, kept separately from the background
	 * document's own image.
	 */
	public Node mNodePreviewBackground = null;
	/**
	 * Text frames from the layout file, in document order, later merged with any saved texts by
	 * the restoring constructor.
	 */
	public ArrayList<TextFrame> mListTextFrame = new ArrayList<TextFrame>();
	/**
	 * Image frames from the layout file in document order. Frame i is paired with mPhotoList entry
	 * i when writing.
	 */
	public ArrayList<ImageFrame> mListImageFrame = new ArrayList<ImageFrame>();
	/**
	 * Icons taken from res:icon image elements of the layout page.
	 */
	public ArrayList<IconFrame> mListIconFrame = new ArrayList<IconFrame>();
	/**
	 * Icons taken from the grid file. With mIsChangeLayout set, the calendar_imgicon icon is left
	 * out of this list.
	 */
	public ArrayList<IconFrame> mListGridFrame = new ArrayList<IconFrame>();

	/**
	 * Set only after a load finds what it needs. Every parse or I/O failure is printed and leaves
	 * it false, so callers must check it.
	 */
	public boolean isInitSuccess = false;
	/**
	 * Template frame copied for each saved text beyond the layout's own text frames. The restoring
	 * constructor needs it to be non-null.
	 */
	public TextFrame NewTextSample;
	public Integer mSelImageCell = -1;
	public DesignInfo mDesign;
	/**
	 * Starts true and stays so on instances from the no-argument constructor. Each parameterised
	 * constructor sets it false, and while it is true initPageTemplate skips the grid file.
	 */
	public boolean isPreview = true;
	/**
	 * When true, initPageTemplate always takes file names from DesignInfo. When false, it keeps
	 * the stored names unless all three are empty. Only the restoring constructor changes it.
	 */
	public boolean isNEW_MAKE = true;
	public boolean isLayoutChange = false;
	public int mProductType;
	public NewCalPageTemplate() {

	}
	/**
	 * Decides the ctrl attribute on calendar_gridicon nodes: true removes it and false sets it to
	 * hidden.
	 */
	public boolean isForm = true;

	/**
	 * Restores a saved page. It copies the page fields, builds the template from the XML files,
	 * then merges the saved texts by index. Example: a layout with two textFrame elements and
	 * three saved texts updates frames 0 and 1 in place and appends a copy of NewTextSample for
	 * index 2.
	 */
	public NewCalPageTemplate(Context context, NewCalendarPage pageData, int productType, DesignInfo designInfo,
			boolean isNEWMAKE)
	{
		this.mPageIdx = pageData.mPageIdx;
		this.mPageType = pageData.mPageType;
		this.m_strLeft = pageData.m_strLeft;
		this.m_fontLeft = pageData.m_fontLeft;
		// The photo and text lists are assigned, not copied, so this template and pageData refer
		// to the same list objects.
		this.mPhotoList = pageData.mPhotoList;
		this.mTextList = pageData.mTextList;
		this.mPreviewFileName = pageData.mPreviewFileName;
		this.mCoverYear =  pageData.mCoverYear;
		this.mEpilogYear = pageData.mEpilogYear;
		this.mCurYear = pageData.mCurYear;
		this.mCurMonth = pageData.mCurMonth;
		this.mBackgroundFile = pageData.mBackgroundFile;

		// These saved names matter only when isNEWMAKE is false. initPageTemplate then keeps them
		// unless all three are empty.
		this.backgroundXml = pageData.backgroundXml;
		this.layoutXml = pageData.layoutXml;
		this.gridXml = pageData.gridXml;

		this.mIsChangeLayout = pageData.mIsChangeLayout;

		this.isForm = pageData.mIsForm;

		this.mProductType = productType;
		this.mDesign = designInfo;
		this.isPreview = false;

		this.isNEW_MAKE = isNEWMAKE;

		this.isForm = pageData.mIsForm;

		this.mGridFileName = pageData.mGridFileName;

		// Must run before the merge below, because it clears and refills mListTextFrame and loads
		// NewTextSample.
		initPageTemplate(context);

		// No saved texts: the template keeps the text frames exactly as parsed from the layout
		// file.
		if(pageData.mTextList.size() == 0)
			return;

		for(int i = 0; i < pageData.mTextList.size(); i++)
		{
			// An index past the layout's frames gets a copy of the sample frame. That copy shares
			// the sample's DOM node, so later edits to it change the same node for every appended
			// copy.
			if(i >= mListTextFrame.size())
			{
				TextFrame tmp = NewTextSample.copy();

				// Saved text is used only when the frame has no text of its own, so non-empty
				// template text wins. Position, colour, size, alignment, font and group always
				// come from the saved data.
				if(!(tmp.text != null && tmp.text.length() >= 1))
					tmp.text = pageData.mTextList.get(i).text;

				tmp.colorR = pageData.mTextList.get(i).colorR;
				tmp.colorG = pageData.mTextList.get(i).colorG;
				tmp.colorB = pageData.mTextList.get(i).colorB;
				tmp.x = pageData.mTextList.get(i).x;
				tmp.y = pageData.mTextList.get(i).y;
				tmp.width = pageData.mTextList.get(i).width;
				tmp.height = pageData.mTextList.get(i).height;
				tmp.mTextWidth = pageData.mTextList.get(i).mTextWidth;
				tmp.mTextKind = pageData.mTextList.get(i).mTextKind;
				tmp.mTextType = pageData.mTextList.get(i).mTextType;
				tmp.mTextAlign = pageData.mTextList.get(i).mTextAlign;
				tmp.mFontSize = pageData.mTextList.get(i).mFontSize;
				tmp.groupName = pageData.mTextList.get(i).groupName;
				tmp.mFontName = pageData.mTextList.get(i).mFontName;
				mListTextFrame.add(tmp);
			}
			else
			{
				// An existing frame is updated in place with the same rules as the appended case,
				// so mListTextFrame keeps its length here.
				TextFrame tmp = mListTextFrame.get(i);
				if(!(tmp.text != null && tmp.text.length() >= 1))
					tmp.text = pageData.mTextList.get(i).text;

				tmp.colorR = pageData.mTextList.get(i).colorR;
				tmp.colorG = pageData.mTextList.get(i).colorG;
				tmp.colorB = pageData.mTextList.get(i).colorB;
				tmp.x = pageData.mTextList.get(i).x;
				tmp.y = pageData.mTextList.get(i).y;
				tmp.width = pageData.mTextList.get(i).width;
				tmp.height = pageData.mTextList.get(i).height;
				tmp.mTextWidth = pageData.mTextList.get(i).mTextWidth;
				tmp.mTextKind = pageData.mTextList.get(i).mTextKind;
				tmp.mTextType = pageData.mTextList.get(i).mTextType;
				tmp.mTextAlign = pageData.mTextList.get(i).mTextAlign;
				tmp.mFontSize = pageData.mTextList.get(i).mFontSize;
				tmp.groupName = pageData.mTextList.get(i).groupName;
				tmp.mFontName = pageData.mTextList.get(i).mFontName;
			}
		}
	}

	/**
	 * @요약 이 객체를 복제 한다, 단, 
	 * 각각의 프레임과 노드들은 동일 객체가 복사되어 같은 정보를 가리키게 된다.
	 */
	public NewCalPageTemplate clonePageTemplate() 
	{
		// Built through the no-argument constructor, so the copy starts with isPreview true and
		// isInitSuccess false. Besides the nodes, the four frame lists are the same ArrayList
		// objects, so adding to one template's list adds to the other's. Fields not assigned
		// below, such as page type, year, month and photo list, keep what that constructor leaves.
		NewCalPageTemplate tmpTemplate = new NewCalPageTemplate();

		tmpTemplate.mDocumentXML = this.mDocumentXML;
		tmpTemplate.mDocumentlayoutXML = this.mDocumentlayoutXML;
		tmpTemplate.mDocumentGridXML = this.mDocumentGridXML;
		tmpTemplate.mNodePage = this.mNodePage;
		tmpTemplate.mNodelayoutPage = this.mNodelayoutPage;
		tmpTemplate.mNodeGridPage = this.mNodeGridPage;
		tmpTemplate.mNodeBackground = this.mNodeBackground;
		tmpTemplate.mNodeGrid = this.mNodeGrid;
		tmpTemplate.mNodePreviewBackground = this.mNodePreviewBackground;
		tmpTemplate.mListTextFrame = this.mListTextFrame;
		tmpTemplate.mListImageFrame = this.mListImageFrame;
		tmpTemplate.mListIconFrame = this.mListIconFrame;
		tmpTemplate.mListGridFrame = this.mListGridFrame;
		tmpTemplate.mProductType = this.mProductType;
		tmpTemplate.mDesign = this.mDesign;

		tmpTemplate.backgroundXml = this.backgroundXml;
		tmpTemplate.layoutXml = this.layoutXml;
		tmpTemplate.gridXml = this.gridXml;

		return tmpTemplate;
	}

	/**
	 * @요약 표지/에필로그 페이지 템플릿을 초기화 한다.
	 * backgroundXml, layoutXml, gridXml의 세가지 항목을 살펴보고 내용이 설정 되어 있지 않은 경우에는 무조건 디폴트 아이템을 읽어오도록 처리한다.
	 * @param context
	 * @param pageType 페이지 타입
	 * @param productType 현재 만들고 있는 (상품)칼렌더의 타입
	 * @param designInfo 현재 만들고 있는 (상품)칼렌더의 디자인 정보
	 * @param coverYear 커버 연도
	 * @param epilogYear 에필로그 연도
	 */
	public NewCalPageTemplate(Context context, int pageType, int productType, DesignInfo designInfo, 
			int coverYear, int epilogYear) 
	{
		// isNEW_MAKE keeps its initial value true here, so initPageTemplate always takes the file
		// names from designInfo.
		this.mPageType = pageType;
		this.mProductType = productType;
		this.mDesign = designInfo;
		this.mCoverYear = coverYear;
		this.mEpilogYear = epilogYear;
		this.isPreview = false;

		initPageTemplate(context);
	}	

	// 캘린더 페이지 템플릿 초기화를 위한 생성자
	public NewCalPageTemplate(Context context, int PageType, boolean IsNEW_MAKE, 
			DesignInfo mDesign, int productType, int curYear, int curMonth) 
	{
		// mCurMonth and mCurYear are set before initPageTemplate because page types 8 and 9 build
		// the design item key and the grid icon names from them.
		super();
		this.mPageType = PageType;
		this.mCurYear = curYear;
		this.mCurMonth = curMonth;
		this.mDesign = mDesign;
		this.mProductType = productType;
		this.isPreview = false;

		initPageTemplate(context);
	}

	/**
	 * @요약 실제 파라메터로 전달받은 DesignInfo 에 의해 실질적으로 해당 캘린더 페이지의 템플릿을 초기화 한다.
	 * @param context
	 */
	public void initPageTemplate(Context context) 
	{
		try
		{
			// Starts from false and empty lists so a failure part-way through leaves the template
			// flagged as not ready. mNodelayoutPage, mNodeGrid and the documents are not cleared
			// here and keep earlier values until replaced.
			isInitSuccess = false;
			mListTextFrame.clear();
			mListImageFrame.clear();
			mListIconFrame.clear();
			mListGridFrame.clear();
			mNodeBackground = null;
			mNodePage = null;

			// Stored names are kept only when isNEW_MAKE is false and at least one name is
			// non-empty. All three names must be non-null for this test.
			if(isNEW_MAKE || (!isNEW_MAKE && backgroundXml.equals("") && layoutXml.equals("") && gridXml.equals("")))
			{
				// 페이지 타입에 맞는 디자인 아이템의 XML 파일명을 가져온다 (1: 표지, 3: 에필로그, 8/9: 월별 A/B 페이지)
				for (int i = 0; i < this.mDesign.items.size(); i++) {
					if (mPageType == 1) {
						if (this.mDesign.items.get(i).caltype.equals("cover")) {
							this.backgroundXml = this.mDesign.items.get(i).background_xml;
							this.layoutXml = this.mDesign.items.get(i).layout_xml;
							this.gridXml = this.mDesign.items.get(i).grid_xml;
							break;
						}
					} else if (mPageType == 3) {
						if (this.mDesign.items.get(i).caltype.equals("epilog")) {
							this.backgroundXml = this.mDesign.items.get(i).background_xml;
							this.layoutXml = this.mDesign.items.get(i).layout_xml;
							this.gridXml = this.mDesign.items.get(i).grid_xml;
							break;
						}
					} else if (mPageType == 8) {
						// The monthly key is the zero-padded month plus a letter: mCurMonth 3
						// gives 03A here and 03B for type 9. The first item whose caltype matches
						// wins. For a page type other than 1, 3, 8 or 9 nothing matches and the
						// names stay as they were.
						String caltype = String.format("%02d", mCurMonth) + "A";
						if (this.mDesign.items.get(i).caltype.equals(caltype)) {
							this.backgroundXml = this.mDesign.items.get(i).background_xml;
							this.layoutXml = this.mDesign.items.get(i).layout_xml;
							this.gridXml = this.mDesign.items.get(i).grid_xml;
							break;
						}
					} else if (mPageType == 9) {
						String caltype = String.format("%02d", mCurMonth) + "B";
						if (this.mDesign.items.get(i).caltype.equals(caltype)) {
							this.backgroundXml = this.mDesign.items.get(i).background_xml;
							this.layoutXml = this.mDesign.items.get(i).layout_xml;
							this.gridXml = this.mDesign.items.get(i).grid_xml;
							break;
						}
					}
				}
			}

			// One builder serves every file parsed below, including the sample text file.
			DocumentBuilderFactory dbFactory = DocumentBuilderFactory.newInstance();
			DocumentBuilder dBuilder = dbFactory.newDocumentBuilder();

			// The background file is required. A missing file throws IOException, which the catch
			// at the end prints, leaving isInitSuccess false.
			FileInputStream bgStream = new FileInputStream(GlobalConst.CALENDAR_BACKGROUND_PATH + backgroundXml);
			try {
				mDocumentXML = dBuilder.parse(bgStream);
			} finally {
				bgStream.close();
			}
			// Walks root, then its first book element child, then that book's first page element.
			// Text and whitespace nodes are skipped by the ELEMENT_NODE checks. The file must
			// contain this path, since mNodePage is used below without a null check and only I/O
			// and parser exceptions are caught.
			Node rootnode = mDocumentXML.getDocumentElement();
			NodeList nlist = rootnode.getChildNodes();
			for(int i = 0; i < nlist.getLength(); i++)
			{
				Node nd = nlist.item(i);
				if(nd.getNodeType() == Node.ELEMENT_NODE)
				{
					String value = nd.getNodeName();
					if(value.equals("book"))
					{
						NodeList list = nd.getChildNodes();
						for(int j = 0; j < list.getLength(); j++)
						{
							Node node = list.item(j);
							if(node.getNodeType() == Node.ELEMENT_NODE)
							{
								value = node.getNodeName();
								if(value.equals("page"))
								{
									mNodePage = node;
									break;
								}
							}
						}
						break;
					}
				}
			}

			NodeList _childlist = mNodePage.getChildNodes();
			// The loop does not stop at a match, so with several res:background images the last
			// one becomes mNodeBackground. Every image child must carry a src attribute.
			for(int j = 0; j < _childlist.getLength(); j++)
			{
				Node _childnode = _childlist.item(j);
				if(_childnode.getNodeType() == Node.ELEMENT_NODE)
				{
					String value = _childnode.getNodeName();
					if(value.equals("image"))
					{
						NamedNodeMap attrmap = _childnode.getAttributes();
						Node src_node = attrmap.getNamedItem("src");
						if(src_node.getTextContent().equals("res:background"))
						{
							mNodeBackground = _childnode;
						}
					}
				}
			}

			// The filename attribute of the chosen background image becomes mBackgroundFile, and
			// it must exist.
			if (mNodeBackground != null) {
				NamedNodeMap attrmap = mNodeBackground.getAttributes();
				Node fileattrnode = attrmap.getNamedItem("filename");
				mBackgroundFile = fileattrnode.getTextContent();
			}

			String layoutXMLpath = GlobalConst.CALENDAR_LAYOUT_PATH + layoutXml;

			// An empty layout name skips the layout file. The image, icon and text lists then stay
			// empty, and unless an earlier call set mNodelayoutPage, isInitSuccess ends false.
			if(!layoutXml.equals(""))
			{
				int[] idxlist = null;

				FileInputStream layoutStream = new FileInputStream(layoutXMLpath);
				try {
					mDocumentlayoutXML = dBuilder.parse(layoutStream);
				} finally {
					layoutStream.close();
				}

				// Same root, book, page walk as for the background. The layout file must contain
				// it for mNodelayoutPage to be usable below.
				rootnode = mDocumentlayoutXML.getDocumentElement();
				nlist = rootnode.getChildNodes();
				for(int i = 0; i < nlist.getLength(); i++)
				{
					Node nd = nlist.item(i);
					if(nd.getNodeType() == Node.ELEMENT_NODE)
					{
						String value = nd.getNodeName();
						if(value.equals("book"))
						{
							NodeList list = nd.getChildNodes();
							for(int j = 0; j < list.getLength(); j++)
							{
								Node node = list.item(j);
								if(node.getNodeType() == Node.ELEMENT_NODE)
								{
									value = node.getNodeName();
									if(value.equals("page"))
									{
										mNodelayoutPage = node;
										break;
									}
								}
							}
							break;
						}
					}
				}

				ArrayList<ImageFrame> tmpImgList = new ArrayList<ImageFrame>();
				tmpImgList.clear();

				// Sorts the layout page's children in one pass. An imageFrame goes to a temporary
				// list, a res:icon image to mListIconFrame, a res:background image to
				// mNodePreviewBackground (the last one wins), and a textFrame to mListTextFrame.
				// Every such frame element needs numeric x, y, width and height attributes.
				NodeList nodeList = mNodelayoutPage.getChildNodes();
				for(int j = 0; j < nodeList.getLength(); j++)
				{
					Node _childnode = nodeList.item(j);
					if(_childnode.getNodeType() == Node.ELEMENT_NODE)
					{
						String value = _childnode.getNodeName();
						if(value.equals("image"))
						{
							NamedNodeMap attrmap = _childnode.getAttributes();
							Node src_node = attrmap.getNamedItem("src");
							if(src_node.getTextContent().equals("res:background"))
							{
								mNodePreviewBackground = _childnode;
							}
						}
						if(value.equals("imageFrame"))
						{
							ImageFrame imgFrame = new ImageFrame(_childnode);
							tmpImgList.add(imgFrame);
						}
						if(value.equals("image"))
						{
							NamedNodeMap attrmap = _childnode.getAttributes();
							Node src_node = attrmap.getNamedItem("src");
							if(src_node.getTextContent().equals("res:icon"))
							{
								IconFrame iconFrame = new IconFrame(_childnode);
								mListIconFrame.add(iconFrame);
							}
						}
						if(value.equals("textFrame"))
						{
							TextFrame txtFrame = new TextFrame(_childnode);
							mListTextFrame.add(txtFrame);
						}
					}
				}

				// idxlist is the identity order 0 to n-1, so mListImageFrame ends up in document
				// order. With three imageFrame elements it holds them as 0, 1 and 2, and frame i
				// later pairs with photo i.
				idxlist = new int[tmpImgList.size()];
				for(int i = 0; i < idxlist.length; i++)
					idxlist[i] = i;

				mListImageFrame.clear();
				for (int i = 0; i < idxlist.length; i++) {
					mListImageFrame.add(tmpImgList.get(idxlist[i]));
				}
			}

			String gridpath = GlobalConst.CALENDAR_GRID_PATH + gridXml;

			// Grid icons are loaded only for non-preview templates that have a grid name.
			// Otherwise mListGridFrame stays empty.
			if(!isPreview && !gridXml.equals(""))
			{
				FileInputStream gridStream = new FileInputStream(gridpath);
				try {
					mDocumentGridXML = dBuilder.parse(gridStream);
				} finally {
					gridStream.close();
				}
				// Same root, book, page walk. The page found becomes mNodeGrid, whose image
				// children are scanned next.
				rootnode = mDocumentGridXML.getDocumentElement();
				nlist = rootnode.getChildNodes();

				for(int i = 0; i < nlist.getLength(); i++)
				{
					Node nd = nlist.item(i);
					if(nd.getNodeType() == Node.ELEMENT_NODE)
					{
						String value = nd.getNodeName();
						if(value.equals("book"))
						{
							NodeList list = nd.getChildNodes();
							for(int j = 0; j < list.getLength(); j++)
							{
								Node node = list.item(j);
								if(node.getNodeType() == Node.ELEMENT_NODE)
								{
									value = node.getNodeName();
									if(value.equals("page"))
									{
										mNodeGrid = node;
										break;
									}
								}
							}
							break;
						}
					}
				}

				// Each res:icon image becomes an IconFrame whose filename is rewritten for this
				// page. The new name is then written back into the node, so the grid document
				// itself carries it.
				NodeList _gridchildlist = mNodeGrid.getChildNodes();
				for(int j = 0; j < _gridchildlist.getLength(); j++)
				{
					Node _childnode = _gridchildlist.item(j);
					if(_childnode.getNodeType() == Node.ELEMENT_NODE)
					{
						String value = _childnode.getNodeName();
						if(value.equals("image"))
						{
							NamedNodeMap attrmap = _childnode.getAttributes();
							Node src_node = attrmap.getNamedItem("src");
							if(src_node.getTextContent().equals("res:icon"))
							{
								IconFrame iconFrame = new IconFrame(_childnode);
								// On page type 8, only names that begin with gridicon are
								// rewritten, and they need at least one underscore. After
								// splitting on underscores, the segment-count branch sets the
								// final name. Fewer than four segments keep segment 1, four or
								// more keep segments 1 and 2, and the year, zero-padded month and
								// A.png are appended. Example: gridicon_red_x.png in month 3
								// becomes gridicon_red_ followed by the year and 03A.png.
								if (mPageType == 8) {
									if(iconFrame.filename.indexOf("gridicon") == 0)
									{
										String f[] = iconFrame.filename.split("_");
										iconFrame.filename = "gridicon_" + f[1] + "_" + (f.length > 2 ? f[2] + "_" : "") + mCurYear
												+ String.format("%02d", mCurMonth) + "A.png";

										if (f.length < 4)
										{
											iconFrame.filename = "gridicon_" + f[1] + "_" + mCurYear
													+ String.format("%02d", mCurMonth) + "A.png";
										}
										else
										{
											iconFrame.filename = "gridicon_" + f[1] + "_" + f[2] + "_" + mCurYear
													+ String.format("%02d", mCurMonth) + "A.png";
										}

										// A non-empty mGridFileName replaces the computed name
										// entirely.
										if(mGridFileName != null && !mGridFileName.equals(""))
										{
											iconFrame.filename = mGridFileName;
										}
									}
								} else if (mPageType == 9) {
									// Same rewrite as page type 8, ending in B.png instead of
									// A.png.
									if(iconFrame.filename.indexOf("gridicon") == 0)
									{
										String f[] = iconFrame.filename.split("_");
										iconFrame.filename = "gridicon_" + f[1] + "_" + (f.length > 2 ? f[2] + "_" : "") + mCurYear
												+ String.format("%02d", mCurMonth) + "B.png";

										if (f.length < 4)
										{
											iconFrame.filename = "gridicon_" + f[1] + "_" + mCurYear
													+ String.format("%02d", mCurMonth) + "B.png";
										}
										else
										{
											iconFrame.filename = "gridicon_" + f[1] + "_" + f[2] + "_" + mCurYear
													+ String.format("%02d", mCurMonth) + "B.png";
										}

										if(mGridFileName != null && !mGridFileName.equals(""))
										{
											iconFrame.filename = mGridFileName;
										}
									}
								} else if (mPageType == 3) {

									// Epilog names are cut by their last two segments. Example:
									// gridicon_a_b_c.png splits into four parts, and n is the text
									// before _b_c.png, which is gridicon_a. The split patterns are
									// regular expressions, where the dot in .png matches itself as
									// well as any other character.
									if(iconFrame.filename.indexOf("gridicon") == 0)
									{
										String f[] = iconFrame.filename.split("_");
										String n = iconFrame.filename.split("_"+ f[f.length - 2] +"_"+ f[f.length -1])[0];

										// Product types 21, 22, 23, 24 and 27 give n, the epilog
										// year and _epilog.png. Every other type drops only the
										// last segment: gridicon_a_b_c.png becomes gridicon_a_b,
										// the year and E.png.
										if (mProductType == 21 ||
												mProductType == 22 ||
												mProductType == 23 ||
												mProductType == 24 ||
												mProductType == 27) {

											iconFrame.filename = n + "_" + mEpilogYear + "_epilog.png";
										} else {
											String b = iconFrame.filename.split("_" + f[f.length -1])[0];
											iconFrame.filename = b + "_" + mEpilogYear + "E.png";
										}

										if(mGridFileName != null && !mGridFileName.equals(""))
										{
											iconFrame.filename = mGridFileName;
										}
									}
								}
								// The filename attribute exists because IconFrame already read it.
								// Writing it keeps the DOM node in step with iconFrame.filename.
								Node fileattrnode = _childnode.getAttributes().getNamedItem("filename");
								fileattrnode.setTextContent(iconFrame.filename);
								// With mIsChangeLayout set, the calendar_imgicon icon is left out
								// of mListGridFrame, although its node stays in the grid document.
								// Every image here must have an id attribute.
								if (mIsChangeLayout && _childnode.getNodeName().equals("image") &&
										_childnode.getAttributes().getNamedItem("id").getTextContent().equals("calendar_imgicon")) {
								} else {
									mListGridFrame.add(iconFrame);
								}
								// The ctrl attribute on calendar_gridicon nodes is set on the grid
								// document's own node, not on a copy, so it persists for later
								// writes.
								if (_childnode.getNodeName().equals("image") &&
										_childnode.getAttributes().getNamedItem("id").getTextContent().equals("calendar_gridicon")) {
									if (isForm) {
										if (((Element) iconFrame.curNode).hasAttribute("ctrl")) {
											((Element) iconFrame.curNode).removeAttribute("ctrl");
										}
									} else {
										((Element) iconFrame.curNode).setAttribute("ctrl", "hidden");
									}
								}
							}
						}
					}	
				}
			}

			// The sample text file is parsed on every init. Its root must be a textFrame element
			// for NewTextSample to be set; otherwise NewTextSample keeps any earlier value.
			FileInputStream textStream = new FileInputStream(GlobalConst.SAMPLE_TEXT_PATH);
			try {
				mDocumentTextXML = dBuilder.parse(textStream);
			} finally {
				textStream.close();
			}
			Node txtSample = mDocumentTextXML.getDocumentElement();
			if(txtSample.getNodeType() == Node.ELEMENT_NODE)
			{
				String value = txtSample.getNodeName();
				if(value.equals("textFrame"))
				{
					NewTextSample = new TextFrame(txtSample);
				}
			}

			// Success needs both the layout page and the background image. The grid and the sample
			// text are not part of the check.
			isInitSuccess = true;
			if(mNodelayoutPage == null)
				isInitSuccess = false;
			if(mNodeBackground == null)
				isInitSuccess = false;

			// 미리보기용 백그라운드 이미지 설정
			if(mBackgroundFile.equals(""))
			{
				// This runs only when mBackgroundFile is still empty, and mBackgroundFile must be
				// non-null for the equals test.
				if (mNodeBackground != null) {
					NamedNodeMap attrmap = mNodeBackground.getAttributes();
					Node fileattrnode = attrmap.getNamedItem("filename");
					mBackgroundFile = fileattrnode.getTextContent();
				}
			}

		}catch (IOException e1) {
			// Each failure is only printed and the method returns normally, so construction still
			// succeeds with isInitSuccess false.
			e1.printStackTrace();
		} catch (ParserConfigurationException e2) {
			e2.printStackTrace();
		} catch (SAXException e3) {
			e3.printStackTrace();
		}	
	}

	/**
	 * @요약 파라메터로 전달받은 backgound XML로 백그라운드 아이템을 강제로 다시 읽어들인다.
	 * @param context
	 * @param selBackground
	 */
	public void resetBackground(Context context, String selBackground)
	{
		// Replaces only the background document, mNodePage, mNodeBackground and mBackgroundFile.
		// The layout and grid documents and all frame lists are left as they are, and
		// setValueToDocument afterwards writes into the new background document.
		try {
			isInitSuccess = false;
			mNodeBackground = null;
			mNodePage = null;
			backgroundXml = selBackground;

			DocumentBuilderFactory dbFactory = DocumentBuilderFactory.newInstance();
			DocumentBuilder dBuilder = dbFactory.newDocumentBuilder();

			// A missing file throws before any field below changes, leaving mNodePage and
			// mNodeBackground null and isInitSuccess false.
			FileInputStream bgStream = new FileInputStream(GlobalConst.CALENDAR_BACKGROUND_PATH + backgroundXml);
			try {
				mDocumentXML = dBuilder.parse(bgStream);
			} finally {
				bgStream.close();
			}

			Node rootnode = mDocumentXML.getDocumentElement();
			NodeList nlist = rootnode.getChildNodes();
			NodeList list;
			for(int i = 0; i < nlist.getLength(); i++)
			{
				Node nd = nlist.item(i);
				if(nd.getNodeType() == Node.ELEMENT_NODE)
				{
					String value = nd.getNodeName();
					if(value.equals("book"))
					{
						list = nd.getChildNodes();
						for(int j = 0; j < list.getLength(); j++)
						{
							Node node = list.item(j);
							if(node.getNodeType() == Node.ELEMENT_NODE)
							{
								value = node.getNodeName();
								if(value.equals("page"))
								{
									mNodePage = node;
									break;
								}
							}
						}
						break;
					}
				}
			}

			// As in initPageTemplate, the new file must contain root, book, page, and the last
			// res:background image wins.
			NodeList _childlist = mNodePage.getChildNodes();
			for(int j = 0; j < _childlist.getLength(); j++)
			{
				Node _childnode = _childlist.item(j);
				if(_childnode.getNodeType() == Node.ELEMENT_NODE)
				{
					String value = _childnode.getNodeName();
					if(value.equals("image"))
					{
						NamedNodeMap attrmap = _childnode.getAttributes();
						Node src_node = attrmap.getNamedItem("src");
						if(src_node.getTextContent().equals("res:background"))
						{
							mNodeBackground = _childnode;
						}
					}
				}
			}

			if (mNodeBackground != null) {
				NamedNodeMap attrmap = mNodeBackground.getAttributes();
				Node fileattrnode = attrmap.getNamedItem("filename");
				mBackgroundFile = fileattrnode.getTextContent();
			}

			// Success here depends only on finding the background image, not on the layout page.
			isInitSuccess = true;
			if(mNodeBackground == null)
				isInitSuccess = false;

		}catch (IOException e1) {
			e1.printStackTrace();
		} catch (ParserConfigurationException e2) {
			e2.printStackTrace();
		} catch (SAXException e3) {
			e3.printStackTrace();
		}
	}

	/**
	 * @요약 파라메터로 전달받은 layout XML로 이미지 프레임, 아이콘 프레임, 텍스트 프레임 아이템들을 강제로 다시 읽어들인다.
	 * @param context
	 * @param selLayout
	 */
	public void resetLayout(Context context, String selLayout)
	{
		try {
			isInitSuccess = false;

			// An empty name clears the image, icon and text lists and reports success without
			// parsing. mNodelayoutPage, mDocumentlayoutXML and mNodePreviewBackground keep their
			// previous values, so the preview size getters still read the old page.
			layoutXml = selLayout;

			if(layoutXml.equals(""))
			{
				mListImageFrame.clear();
				mListIconFrame.clear();
				mListTextFrame.clear();

				isInitSuccess = true;
				return;
			}

			DocumentBuilderFactory dbFactory = DocumentBuilderFactory.newInstance();
			DocumentBuilder dBuilder = dbFactory.newDocumentBuilder();

			// Parsing happens before any list is cleared, so an I/O or parse failure leaves the
			// previous frames in place with isInitSuccess false.
			FileInputStream layoutStream = new FileInputStream(GlobalConst.CALENDAR_LAYOUT_PATH + layoutXml);
			try {
				mDocumentlayoutXML = dBuilder.parse(layoutStream);
			} finally {
				layoutStream.close();
			}

			Node rootnode = mDocumentlayoutXML.getDocumentElement();
			NodeList nlist = rootnode.getChildNodes();
			NodeList list;
			for(int i = 0; i < nlist.getLength(); i++)
			{
				Node nd = nlist.item(i);
				if(nd.getNodeType() == Node.ELEMENT_NODE)
				{
					String value = nd.getNodeName();
					if(value.equals("book"))
					{
						list = nd.getChildNodes();
						for(int j = 0; j < list.getLength(); j++)
						{
							Node node = list.item(j);
							if(node.getNodeType() == Node.ELEMENT_NODE)
							{
								value = node.getNodeName();
								if(value.equals("page"))
								{
									mNodelayoutPage = node;
									break;
								}
							}
						}
						break;
					}
				}
			}
			// Only the three layout lists are rebuilt. Grid frames come from the grid file and are
			// not touched here.
			mListImageFrame.clear();
			mListIconFrame.clear();
			mListTextFrame.clear();

			NodeList nodeList = mNodelayoutPage.getChildNodes();
			ArrayList<ImageFrame> tmpImgList = new ArrayList<ImageFrame>();

			tmpImgList.clear();
			for(int j2 = 0; j2 < nodeList.getLength(); j2++)
			{
				Node _childnode = nodeList.item(j2);
				if(_childnode.getNodeType() == Node.ELEMENT_NODE)
				{
					String value = _childnode.getNodeName();
					if(value.equals("image"))
					{
						NamedNodeMap attrmap = _childnode.getAttributes();
						Node src_node = attrmap.getNamedItem("src");
						if(src_node.getTextContent().equals("res:background"))
						{
							mNodePreviewBackground = _childnode;
						}
					}
					if(value.equals("imageFrame"))
					{
						ImageFrame imgFrame = new ImageFrame(_childnode);
						tmpImgList.add(imgFrame);
					}
					if(value.equals("image"))
					{
						NamedNodeMap attrmap = _childnode.getAttributes();
						Node src_node = attrmap.getNamedItem("src");
						if(src_node.getTextContent().equals("res:icon"))
						{
							IconFrame iconFrame = new IconFrame(_childnode);
							mListIconFrame.add(iconFrame);
						}
					}
					if(value.equals("textFrame"))
					{
						TextFrame txtFrame = new TextFrame(_childnode);
						mListTextFrame.add(txtFrame);
					}
				}
			}
			// The identity order keeps image frames in document order, so photo i still pairs with
			// the i-th imageFrame of the new layout.
			int[] idxlist = new int[tmpImgList.size()];
			for(int i = 0; i < idxlist.length; i++)
			{
				idxlist[i] = i;
			}
			mListImageFrame.clear();
			for (int i = 0; i < idxlist.length; i++) {
				mListImageFrame.add(tmpImgList.get(idxlist[i]));
			}
			isInitSuccess = true;

		}catch (IOException e1) {
			e1.printStackTrace();
		} catch (ParserConfigurationException e2) {
			e2.printStackTrace();
		} catch (SAXException e3) {
			e3.printStackTrace();
		}
	}

	/**
	 * @요약 파라메터로 전달 받은 그리드 XML로 그리드 아이템을 강제로 다시 읽어들인다.
	 * @param context
	 * @param grid
	 */
	public void resetGrid(Context context, String grid)
	{
		try {
			// The grid list is emptied first, so any failure below leaves it empty with
			// isInitSuccess false. An empty name also leaves it empty but reports success.
			mListGridFrame.clear();
			isInitSuccess = false;

			gridXml = grid;

			DocumentBuilderFactory dbFactory = DocumentBuilderFactory.newInstance();
			DocumentBuilder dBuilder = dbFactory.newDocumentBuilder();

			// Unlike initPageTemplate, isPreview is not checked here, so preview templates can
			// load grid icons through this method.
			if(!gridXml.equals(""))
			{
				FileInputStream gridStream = new FileInputStream(GlobalConst.CALENDAR_GRID_PATH + gridXml);
				try {
					mDocumentGridXML = dBuilder.parse(gridStream);
				} finally {
					gridStream.close();
				}

				Node rootnode = mDocumentGridXML.getDocumentElement();
				NodeList nlist = rootnode.getChildNodes();
				NodeList list;
				for(int i = 0; i < nlist.getLength(); i++)
				{
					Node nd = nlist.item(i);
					if(nd.getNodeType() == Node.ELEMENT_NODE)
					{
						String value = nd.getNodeName();
						if(value.equals("book"))
						{
							list = nd.getChildNodes();
							for(int j = 0; j < list.getLength(); j++)
							{
								Node node = list.item(j);
								if(node.getNodeType() == Node.ELEMENT_NODE)
								{
									value = node.getNodeName();
									if(value.equals("page"))
									{
										mNodeGrid = node;
										break;
									}
								}
							}
							break;
						}
					}
				}
				NodeList _childlist = mNodeGrid.getChildNodes();
				for(int j = 0; j < _childlist.getLength(); j++)
				{
					Node _childnode = _childlist.item(j);
					if(_childnode.getNodeType() == Node.ELEMENT_NODE)
					{
						String value = _childnode.getNodeName();
						if(value.equals("image"))
						{
							NamedNodeMap attrmap = _childnode.getAttributes();
							Node src_node = attrmap.getNamedItem("src");
							if(src_node.getTextContent().equals("res:icon"))
							{
								IconFrame iconFrame = new IconFrame(_childnode);

								// Same per-page rewrite as initPageTemplate, except that
								// mGridFileName is never applied. The computed name with year and
								// month is always what ends up in the node.
								if (mPageType == 8) {
									if(iconFrame.filename.indexOf("gridicon") == 0) {
										String f[] = iconFrame.filename.split("_");

										if (f.length < 4)
										{
											iconFrame.filename = "gridicon_" + f[1] + "_" + mCurYear
													+ String.format("%02d", mCurMonth) + "A.png";
										}
										else
										{
											iconFrame.filename = "gridicon_" + f[1] + "_" + f[2] + "_" + mCurYear
													+ String.format("%02d", mCurMonth) + "A.png";
										}
									}
								} else if (mPageType == 9) {
									if(iconFrame.filename.indexOf("gridicon") == 0) {
										String f[] = iconFrame.filename.split("_");

										if (f.length < 4)
										{
											iconFrame.filename = "gridicon_" + f[1] + "_" + mCurYear
													+ String.format("%02d", mCurMonth) + "B.png";
										}
										else
										{
											iconFrame.filename = "gridicon_" + f[1] + "_" + f[2] + "_" + mCurYear
													+ String.format("%02d", mCurMonth) + "B.png";
										}
									}
								} else if (mPageType == 3) {

									if(iconFrame.filename.indexOf("gridicon") == 0) {
										String f[] = iconFrame.filename.split("_");
										String n = iconFrame.filename.split("_"+ f[f.length - 2] +"_"+ f[f.length -1])[0];

										if (mProductType == 21 ||
												mProductType == 22 ||
												mProductType == 23 ||
												mProductType == 24 ||
												mProductType == 27) {
											iconFrame.filename = n + "_" + mEpilogYear + "_epilog.png";
										} else {
											String b = iconFrame.filename.split("_" + f[f.length -1])[0];
											iconFrame.filename = b + "_" + mEpilogYear + "E.png";
										}
									}
								}
								// The rewritten name is stored in the grid document's node and the
								// mIsChangeLayout and ctrl rules match initPageTemplate.
								Node fileattrnode = _childnode.getAttributes().getNamedItem("filename");
								fileattrnode.setTextContent(iconFrame.filename);
								if (mIsChangeLayout && _childnode.getNodeName().equals("image") &&
										_childnode.getAttributes().getNamedItem("id").getTextContent().equals("calendar_imgicon")) {
								} else {
									mListGridFrame.add(iconFrame);
								}
								if (_childnode.getNodeName().equals("image") &&
										_childnode.getAttributes().getNamedItem("id").getTextContent().equals("calendar_gridicon")) {
									if (isForm) {
										if (((Element) iconFrame.curNode).hasAttribute("ctrl")) {
											((Element) iconFrame.curNode).removeAttribute("ctrl");
										}
									} else {
										((Element) iconFrame.curNode).setAttribute("ctrl", "hidden");
									}
								}
							}
						}
					}
				}
			}
			isInitSuccess = true;

		}catch (IOException e1) {
			e1.printStackTrace();
		} catch (ParserConfigurationException e2) {
			e2.printStackTrace();
		} catch (SAXException e3) {
			e3.printStackTrace();
		}
	}

	/**
	 * @요약 전달받은 icon filename을 그리드 아이콘에 반영한다.
	 */
	public void resetGridFile(Context context, String resionFileName)
	{
		try {
			// Re-parses the current gridXml instead of taking a new grid name, so the grid
			// document returns to the file's contents before the given name is applied.
			mListGridFrame.clear();
			isInitSuccess = false;

			DocumentBuilderFactory dbFactory = DocumentBuilderFactory.newInstance();
			DocumentBuilder dBuilder = dbFactory.newDocumentBuilder();

			if(!gridXml.equals(""))
			{
				FileInputStream gridStream = new FileInputStream(GlobalConst.CALENDAR_GRID_PATH + gridXml);
				try {
					mDocumentGridXML = dBuilder.parse(gridStream);
				} finally {
					gridStream.close();
				}

				Node rootnode = mDocumentGridXML.getDocumentElement();
				NodeList nlist = rootnode.getChildNodes();
				NodeList list;
				for(int i = 0; i < nlist.getLength(); i++)
				{
					Node nd = nlist.item(i);
					if(nd.getNodeType() == Node.ELEMENT_NODE)
					{
						String value = nd.getNodeName();
						if(value.equals("book"))
						{
							list = nd.getChildNodes();
							for(int j = 0; j < list.getLength(); j++)
							{
								Node node = list.item(j);
								if(node.getNodeType() == Node.ELEMENT_NODE)
								{
									value = node.getNodeName();
									if(value.equals("page"))
									{
										mNodeGrid = node;
										break;
									}
								}
							}
							break;
						}
					}
				}
				NodeList _childlist = mNodeGrid.getChildNodes();
				for(int j = 0; j < _childlist.getLength(); j++)
				{
					Node _childnode = _childlist.item(j);
					if(_childnode.getNodeType() == Node.ELEMENT_NODE)
					{
						String value = _childnode.getNodeName();
						if(value.equals("image"))
						{
							NamedNodeMap attrmap = _childnode.getAttributes();
							Node src_node = attrmap.getNamedItem("src");
							if(src_node.getTextContent().equals("res:icon"))
							{
								IconFrame iconFrame = new IconFrame(_childnode);
								// For page types 8, 9 and 3, every icon whose name begins with
								// gridicon takes resionFileName unchanged. For any other page
								// type, the names from the file are kept.
								if (mPageType == 8) {
									if(iconFrame.filename.indexOf("gridicon") == 0)
									{
										iconFrame.filename = resionFileName;
									}
								} else if (mPageType == 9) {
									if(iconFrame.filename.indexOf("gridicon") == 0) {
										iconFrame.filename = resionFileName;
									}
								} else if (mPageType == 3) {
									if(iconFrame.filename.indexOf("gridicon") == 0) {
										iconFrame.filename = resionFileName;
									}
								}
								// The replacement name is written into the node. The
								// mIsChangeLayout and ctrl rules are the same as in resetGrid.
								Node fileattrnode = _childnode.getAttributes().getNamedItem("filename");
								fileattrnode.setTextContent(iconFrame.filename);
								if (mIsChangeLayout && _childnode.getNodeName().equals("image") &&
										_childnode.getAttributes().getNamedItem("id").getTextContent().equals("calendar_imgicon")) {
								} else {
									mListGridFrame.add(iconFrame);
								}
								if (_childnode.getNodeName().equals("image") &&
										_childnode.getAttributes().getNamedItem("id").getTextContent().equals("calendar_gridicon")) {
									if (isForm) {
										if (((Element) iconFrame.curNode).hasAttribute("ctrl")) {
											((Element) iconFrame.curNode).removeAttribute("ctrl");
										}
									} else {
										((Element) iconFrame.curNode).setAttribute("ctrl", "hidden");
									}
								}
							}
						}
					}
				}
			}
			isInitSuccess = true;

		}catch (IOException e1) {
			e1.printStackTrace();
		} catch (ParserConfigurationException e2) {
			e2.printStackTrace();
		} catch (SAXException e3) {
			e3.printStackTrace();
		}
	}

	/**
	 * @요약 파라메터로 전달 받은 그리드 XML로 그리드 아이템을 강제로 다시 읽어들인다.
	 * @param context
	 * @param changegrid
	 */
	public void resetGridIconImage(Context context, String changegrid)
	{
		// Stores changegrid as the grid name and rebuilds the grid icons with the same per-page
		// rewrite as resetGrid. mGridFileName is not applied.
		try {
			mListGridFrame.clear();
			isInitSuccess = false;

			// The name is stored before parsing, so after a failed parse gridXml already holds the
			// new name while mListGridFrame is empty.
			gridXml = changegrid;

			DocumentBuilderFactory dbFactory = DocumentBuilderFactory.newInstance();
			DocumentBuilder dBuilder = dbFactory.newDocumentBuilder();

			if(!gridXml.equals(""))
			{
				FileInputStream gridStream = new FileInputStream(GlobalConst.CALENDAR_GRID_PATH + gridXml);
				try {
					mDocumentGridXML = dBuilder.parse(gridStream);
				} finally {
					gridStream.close();
				}

				Node rootnode = mDocumentGridXML.getDocumentElement();
				NodeList nlist = rootnode.getChildNodes();
				NodeList list;
				for(int i = 0; i < nlist.getLength(); i++)
				{
					Node nd = nlist.item(i);
					if(nd.getNodeType() == Node.ELEMENT_NODE)
					{
						String value = nd.getNodeName();
						if(value.equals("book"))
						{
							list = nd.getChildNodes();
							for(int j = 0; j < list.getLength(); j++)
							{
								Node node = list.item(j);
								if(node.getNodeType() == Node.ELEMENT_NODE)
								{
									value = node.getNodeName();
									if(value.equals("page"))
									{
										mNodeGrid = node;
										break;
									}
								}
							}
							break;
						}
					}
				}
				NodeList _childlist = mNodeGrid.getChildNodes();
				for(int j = 0; j < _childlist.getLength(); j++)
				{
					Node _childnode = _childlist.item(j);
					if(_childnode.getNodeType() == Node.ELEMENT_NODE)
					{
						String value = _childnode.getNodeName();
						if(value.equals("image"))
						{
							NamedNodeMap attrmap = _childnode.getAttributes();
							Node src_node = attrmap.getNamedItem("src");
							if(src_node.getTextContent().equals("res:icon"))
							{
								IconFrame iconFrame = new IconFrame(_childnode);
								if (mPageType == 8) {
									if(iconFrame.filename.indexOf("gridicon") == 0) {
										String f[] = iconFrame.filename.split("_");

										if (f.length < 4)
										{
											iconFrame.filename = "gridicon_" + f[1] + "_" + mCurYear
													+ String.format("%02d", mCurMonth) + "A.png";
										}
										else
										{
											iconFrame.filename = "gridicon_" + f[1] + "_" + f[2] + "_" + mCurYear
													+ String.format("%02d", mCurMonth) + "A.png";
										}
									}
								} else if (mPageType == 9) {
									if(iconFrame.filename.indexOf("gridicon") == 0) {
										String f[] = iconFrame.filename.split("_");

										if (f.length < 4)
										{
											iconFrame.filename = "gridicon_" + f[1] + "_" + mCurYear
													+ String.format("%02d", mCurMonth) + "B.png";
										}
										else
										{
											iconFrame.filename = "gridicon_" + f[1] + "_" + f[2] + "_" + mCurYear
													+ String.format("%02d", mCurMonth) + "B.png";
										}
									}
								} else if (mPageType == 3) {

									if(iconFrame.filename.indexOf("gridicon") == 0) {
										String f[] = iconFrame.filename.split("_");
										String n = iconFrame.filename.split("_"+ f[f.length - 2] +"_"+ f[f.length -1])[0];

										if (mProductType == 21 ||
												mProductType == 22 ||
												mProductType == 23 ||
												mProductType == 24 ||
												mProductType == 27) {
											iconFrame.filename = n + "_" + mEpilogYear + "_epilog.png";
										} else {
											String b = iconFrame.filename.split("_" + f[f.length -1])[0];
											iconFrame.filename = b + "_" + mEpilogYear + "E.png";
										}
									}
								}
								Node fileattrnode = _childnode.getAttributes().getNamedItem("filename");
								fileattrnode.setTextContent(iconFrame.filename);
								if (mIsChangeLayout && _childnode.getNodeName().equals("image") &&
										_childnode.getAttributes().getNamedItem("id").getTextContent().equals("calendar_imgicon")) {
								} else {
									mListGridFrame.add(iconFrame);
								}
								if (_childnode.getNodeName().equals("image") &&
										_childnode.getAttributes().getNamedItem("id").getTextContent().equals("calendar_gridicon")) {
									if (isForm) {
										if (((Element) iconFrame.curNode).hasAttribute("ctrl")) {
											((Element) iconFrame.curNode).removeAttribute("ctrl");
										}
									} else {
										((Element) iconFrame.curNode).setAttribute("ctrl", "hidden");
									}
								}
							}
						}
					}
				}
			}
			isInitSuccess = true;

		}catch (IOException e1) {
			e1.printStackTrace();
		} catch (ParserConfigurationException e2) {
			e2.printStackTrace();
		} catch (SAXException e3) {
			e3.printStackTrace();
		}
	}

	/**
	 * Width of the layout page in the layout file's units, or 0 when no layout page is loaded. A
	 * non-numeric width attribute throws NumberFormatException.
	 */
	public float getPreviewPageWidth()
	{
		if(mNodelayoutPage == null)
			return 0;
		return Float.parseFloat(mNodelayoutPage.getAttributes().getNamedItem("width").getTextContent()); 
	}

	/**
	 * Height of the layout page, with the same 0 and parsing rules as the width.
	 */
	public float getPreviewPageHeight()
	{
		if(mNodelayoutPage == null)
			return 0;
		return Float.parseFloat(mNodelayoutPage.getAttributes().getNamedItem("height").getTextContent()); 
	}

	/**
	 * Width of the background page. It can differ from the layout page's width, since the two come
	 * from separate files.
	 */
	public float getPageWidth()
	{
		if(mNodePage == null)
			return 0;
		return Float.parseFloat(mNodePage.getAttributes().getNamedItem("width").getTextContent()); 
	}

	public float getPageHeight()
	{
		if(mNodePage == null)
			return 0;
		return Float.parseFloat(mNodePage.getAttributes().getNamedItem("height").getTextContent()); 
	}

	/**
	 * Returns null whenever no res:background image was found, even if setBackgroundImageName has
	 * stored a name.
	 */
	public String getBackgroundImageName()
	{
		String bgImageName = null;
		if(mNodeBackground != null)
		{
			bgImageName = mBackgroundFile;
		}
		return bgImageName;
	}
	/**
	 * Changes only the field. The filename attribute inside the background document keeps its old
	 * value.
	 */
	public void setBackgroundImageName(String s)
	{
		mBackgroundFile = s;
	}
	/**
	 * Rebuilds the whole template with initPageTemplate, so frame lists and any text changes made
	 * since the last init are discarded.
	 */
	public void setHasBorder(Context context, boolean bhasBorder)
	{
		initPageTemplate(context);
	}
	// 이미지, 아이콘, 그리드, 텍스트 노드를 배경 문서의 페이지 노드에 추가한다.
	public void setValueToDocument(String scrPath, Context context, String fontFileName)
	{
		ArrayList<Node> imgList = new ArrayList<Node>();
		ArrayList<Node> iconList = new ArrayList<Node>();
		ArrayList<Node> gridFrameList = new ArrayList<Node>();

		ArrayList<Node> textList = new ArrayList<Node>();

		// mNodePage must have been found. The type attribute is replaced on each call: cover for
		// type 1, page for 8 and 9, epilog for 3, and an empty value for any other type.
		Element pageNode = (Element)mNodePage;
		Node typeNodeAttr = mDocumentXML.createAttribute("type");
		if (mPageType == 1) {
			typeNodeAttr.setTextContent("cover");
		} else if (mPageType == 8||
				mPageType == 9) {
			typeNodeAttr.setTextContent("page");
		} else if (mPageType == 3) {
			typeNodeAttr.setTextContent("epilog");
		}
		mNodePage.getAttributes().setNamedItem(typeNodeAttr);

		// Image frame i uses mPhotoList entry i, so the photo list needs at least as many entries
		// as there are image frames. A null entry leaves that frame out of the page. setSrcNode
		// appends the photo as a child of the frame node before the deep clone, so the clone
		// carries it.
		if(mListImageFrame.size() > 0)
		{
			for(int i = 0; i < mListImageFrame.size(); i++)
			{
				ImageFrame imgItem = mListImageFrame.get(i);
				NewCalendarFile imgFile = mPhotoList.get(i);

				if(imgFile != null)
				{
					imgItem.setSrcNode(scrPath, imgFile);					
					// A border index below 0 means no border. Any other value must be a valid
					// index into the border colour table.
					if(imgFile.m_nBorderColorIdx > -1) {
						imgItem.setImageBorder(imgFile.m_nBorderColorIdx);
					}

					Node newNode = imgItem.curNode.cloneNode(true);
					imgList.add(newNode);						
				}
			}
		}

		if (mListTextFrame.size() > 0) {
			for (TextFrame txtItem : mListTextFrame) {
				// Frames with empty text are skipped, and text must be non-null. The text is
				// passed through getReLineText, and the result replaces txtItem.text, so calling
				// this method twice runs it again on its own output.
				if(!txtItem.text.equals("")){
					int colorIndex = 0;

					// Color.rgb packs the three 0 to 255 channels into one opaque ARGB int, so
					// 255, 0, 0 gives 0xFFFF0000.
					colorIndex = Color.rgb(txtItem.colorR, txtItem.colorG, txtItem.colorB);
					txtItem.text = GlobalFunction.getReLineText(context, txtItem.text, txtItem.mFontName, colorIndex, txtItem.mFontSize, txtItem.width,  txtItem.height,  txtItem.mTextAlign);

					// Writes position, size, colour and text into the frame node. The channels go
					// in as decimal strings and the angle is always 0 from here.
					txtItem.setTextValue(context, txtItem.text, 
							GlobalFunction.getFontName(context, txtItem.mFontName), 
							Integer.toString(txtItem.colorR), 
							Integer.toString(txtItem.colorG), 
							Integer.toString(txtItem.colorB), 
							txtItem.x, txtItem.y, txtItem.width, txtItem.height, txtItem.mTextAlign, 0);
					Node newNode = txtItem.curNode.cloneNode(true);
					textList.add(newNode);
				}
			}
		}

		if(mListIconFrame.size() > 0)
		{
			for(IconFrame iconItem : mListIconFrame)
			{		
				// A calendar_gridicon clone gets its ctrl attribute removed when isForm is true,
				// or set to hidden otherwise. Other icons are cloned unchanged.
				if(iconItem.id.equals("calendar_gridicon"))
				{
					Node newNode = iconItem.curNode.cloneNode(true);
					if (isForm) {
						Element el = (Element)newNode;
						if (el.hasAttribute("ctrl")) {
							el.removeAttribute("ctrl");
						}
					} else {
						((Element)newNode).setAttribute("ctrl", "hidden");
					}
					iconList.add(newNode);
				}
				else
				{
					Node newNode = iconItem.curNode.cloneNode(true);
					iconList.add(newNode);
				}
			}
		}
		// calendar_imgicon is dropped when mIsChangeLayout is set. calendar_gridicon clones join
		// iconList, so they land with the layout icons before the other grid frames, and the
		// remaining grid icons go to gridFrameList.
		if(mListGridFrame.size() > 0)
		{
			for(IconFrame gridItem : mListGridFrame)
			{
				if (mIsChangeLayout && gridItem.id.equals("calendar_imgicon")) {
					Log.d("gridFrameList Upload: ", "delete " + gridItem.id);
				} else if(gridItem.id.equals("calendar_gridicon"))
				{
					Node newNode = gridItem.curNode.cloneNode(true);
					if (isForm) {
						Element el = (Element)newNode;
						if (el.hasAttribute("ctrl")) {
							el.removeAttribute("ctrl");
						}
					} else {
						((Element)newNode).setAttribute("ctrl", "hidden");
					}
					iconList.add(newNode);
				}
				else
				{
					Node newNode = gridItem.curNode.cloneNode(true);
					gridFrameList.add(newNode);
				}
			}
		}

		// Each clone is adopted into the background document before appending, since the DOM
		// refuses a node owned by another document with WRONG_DOCUMENT_ERR. The order is images,
		// icons, grid frames, then text. Every call adds new children and removes none from
		// earlier calls.
		for(int i = 0; i < imgList.size(); i++)
		{
			mDocumentXML.adoptNode(imgList.get(i));
			pageNode.appendChild(imgList.get(i));
		}
		for(int i = 0; i < iconList.size(); i++)
		{
			mDocumentXML.adoptNode(iconList.get(i));
			pageNode.appendChild(iconList.get(i));
		}
		for(int i = 0; i < gridFrameList.size(); i++)
		{
			mDocumentXML.adoptNode(gridFrameList.get(i));
			pageNode.appendChild(gridFrameList.get(i));
		}
		for(int i = 0; i < textList.size(); i++)
		{
			mDocumentXML.adoptNode(textList.get(i));
			pageNode.appendChild(textList.get(i));
		}
	}

	/**
	 * Fills the cover's image frames and its first text frame in place on the frame nodes; nothing
	 * is cloned into the background page here. mPhotoList needs a non-null entry for every image
	 * frame.
	 */
	public void setCoverValueToDocument(String scrPath, String title, String fontName, Context context)
	{
		if(mListImageFrame.size() > 0)
		{
			for(int i = 0; i < mListImageFrame.size(); i++)
			{
				ImageFrame imgItem = mListImageFrame.get(i);
				NewCalendarFile imgFile = mPhotoList.get(i);

				if(imgFile.mIsEdited)
				{
					// An edited photo is copied into a fresh NewCalendarFile so that the shift
					// below does not change the position fields of the photo stored in mPhotoList.
					NewCalendarFile newFile = new NewCalendarFile();
					newFile.mIsEdited = imgFile.mIsEdited;
					newFile.m_Height = imgFile.m_Height;
					newFile.m_nRotation = imgFile.m_nRotation;
					newFile.m_nThumbId = imgFile.m_nThumbId;
					newFile.m_strFilePath = imgFile.m_strFilePath;
					newFile.m_strTakenDate = imgFile.m_strTakenDate;
					newFile.m_Width = imgFile.m_Width;
					newFile.mCropBottom = imgFile.mCropBottom;
					newFile.mCropLeft = imgFile.mCropLeft;
					newFile.mCropRight = imgFile.mCropRight;
					newFile.mCropTop = imgFile.mCropTop;
					newFile.mFrameBottom = imgFile.mFrameBottom;
					newFile.mFrameLeft = imgFile.mFrameLeft;
					newFile.mFrameRight = imgFile.mFrameRight;
					newFile.mFrameTop = imgFile.mFrameTop;
					newFile.mHasBorder = imgFile.mHasBorder;
					newFile.mImageBottom = imgFile.mImageBottom;
					newFile.mImageLeft = imgFile.mImageLeft;
					newFile.mImageRight = imgFile.mImageRight;
					newFile.mImageTop = imgFile.mImageTop;
					newFile.mMatrixValues = imgFile.mMatrixValues;
					newFile.uploadFileName = imgFile.uploadFileName;

					// Shifts the saved frame and image rectangles by one offset so the frame's
					// left and top move to the frame's x and y. Example: frame x 40 and saved
					// mFrameLeft 10 give an offset of 30, so mFrameLeft becomes 40 and an
					// mImageLeft of 15 becomes 45, keeping the image's place inside the frame.
					float x = imgItem.x - imgFile.mFrameLeft;
					float y = imgItem.y - imgFile.mFrameTop;

					newFile.mFrameLeft += x;
					newFile.mFrameRight += x;
					newFile.mImageLeft += x;
					newFile.mImageRight += x;

					newFile.mFrameTop += y;
					newFile.mFrameBottom += y;
					newFile.mImageTop += y;
					newFile.mImageBottom += y;

					imgItem.setSrcNode(scrPath, newFile);
				}
				else
				{
					imgItem.setSrcNode(scrPath, imgFile);					
				}
			}
		}

		// The title's font name is converted with GlobalFunction.getFontName before it goes into
		// the style, and the text frames after the first keep their layout text.
		if (mListTextFrame.size() > 0) {
			// 첫 번째 텍스트 프레임에만 제목을 설정한다
			for (TextFrame txtItem : mListTextFrame) {
				txtItem.setTextContent(title, GlobalFunction.getFontName(context, fontName));
				break;
			}
		}
	}

	/**
	 * Applies one border colour to every image frame's first rect child. nBorderIndex must be a
	 * valid index into the border colour table.
	 */
	public void setImageBorder(int nBorderIndex)
	{
		for(int i = 0; i < mListImageFrame.size(); i++)
		{
			ImageFrame imgItem = mListImageFrame.get(i);
			imgItem.setImageBorder(nBorderIndex);					
		}

	}

	/**
	 * Base for every frame: a DOM node plus its x, y, width and height as floats. As an inner
	 * class, each instance is bound to the template that created it.
	 */
	public class PageElement implements Serializable
	{
		public float x;
		public float y;
		public float width;
		public float height;

		public Node curNode;
		public PageElement()
		{

		}
		/**
		 * The node must carry all four attributes with numeric text. A missing attribute makes
		 * getNamedItem return null and the read throws NullPointerException; a non-numeric value
		 * throws NumberFormatException.
		 */
		public PageElement(Node node)
		{
			this.curNode = node;
			this.x = Float.parseFloat(this.curNode.getAttributes().getNamedItem("x").getTextContent());
			this.y = Float.parseFloat(this.curNode.getAttributes().getNamedItem("y").getTextContent());
			this.width = Float.parseFloat(this.curNode.getAttributes().getNamedItem("width").getTextContent());
			this.height = Float.parseFloat(this.curNode.getAttributes().getNamedItem("height").getTextContent());			
		}

	}

	/**
	 * Wraps a textFrame element. Its text child's content and inline style are read into fields,
	 * and setTextValue, setTextFont and setTextContent write values back into that child.
	 */
	public class TextFrame extends PageElement
	{
		public String text = "";
		public int mTextType = -1;
		public Align mTextAlign = Align.CENTER;
		public String mVerticalAlign = "top";
		public String mFontName = "nanumgothic";
		public int mFontSize = 14;
		public String groupName = "";

		public int mTextKind = 9;
		public int mTextWidth = 0;

		public int colorR;
		public int colorG;
		public int colorB;
		/**
		 * fontsize is parsed from the node's style, truncated to int (13.5 becomes 13), and is
		 * what setTextFont and setTextContent write. mFontSize, default 14, is what setTextValue
		 * and getPrintFontSize use.
		 */
		public int fontsize;

		public TextFrame()
		{
			super();
		}
		/**
		 * Any exception while reading is printed, and the frame keeps whatever was read before it
		 * plus the field defaults.
		 */
		public TextFrame(Node cnode)
		{
			super(cnode);

			try {
				// Recognised publogapp values map to mTextType 1 to 8, with two values sharing 1.
				// An unknown value leaves -1.
				if(curNode.getAttributes().getNamedItem("publogapp")!=null){
					String publogapptype = curNode.getAttributes().getNamedItem("publogapp").getTextContent();
					if(publogapptype.equals("왼쪽촬영일"))
						mTextType = 3;
					else if(publogapptype.equals("왼쪽글쓰기"))
						mTextType = 1;
					else if(publogapptype.equals("오른쪽촬영일"))
						mTextType = 4;
					else if(publogapptype.equals("오른쪽글쓰기"))
						mTextType = 2;
					else if(publogapptype.equals("가로제목"))
						mTextType = 5;
					else if(publogapptype.equals("세로제목"))
						mTextType = 6;
					else if(publogapptype.equals("글쓰기"))
						mTextType = 1;
					else if(publogapptype.equals("지은이"))
						mTextType = 7;
					else if(publogapptype.equals("만든일"))
						mTextType = 8;
				}

				// On a cover page (the enclosing mPageType is 1), an untyped frame is classified
				// by its angle attribute truncated to int: 0 gives 5 and any other value, such as
				// 90.000000, gives 6. The angle attribute must exist here.
				if ((mTextType == -1)&&(mPageType == 1)) {
					if ((int) Float.parseFloat(curNode.getAttributes().getNamedItem("angle").getTextContent()) == 0) {
						mTextType = 5;
					} else {
						mTextType = 6;
					}
				}

				// Every text child is read, so with several of them the later ones overwrite
				// earlier values. The style is split on semicolons, then each entry on colons.
				NodeList childlist = curNode.getChildNodes();
				for(int i = 0; i < childlist.getLength(); i++)
				{
					Node _childnode = childlist.item(i);
					String nodetype = _childnode.getNodeName();
					if(_childnode.getNodeType() == Node.ELEMENT_NODE && nodetype.equals("text"))
					{
						text = _childnode.getTextContent();
						String stylevlue = _childnode.getAttributes().getNamedItem("style").getTextContent();
						String[] stylelist = stylevlue.split(";");
						for(int j = 0; j < stylelist.length; j++)
						{
							String[] styleitem = stylelist[j].split(":");
							if(styleitem[0].equals("color"))
							{
								// For color:rgb(12,34,56), the value is split at the opening
								// bracket, cut at the closing bracket and split on commas, giving
								// 12, 34 and 56. Spaces after the commas would make parseInt
								// throw, which the catch below prints.
								String[] rgb = (styleitem[1].split("\\(")[1]).split("\\)")[0].split(",");
								colorR = Integer.parseInt(rgb[0]);
								colorG = Integer.parseInt(rgb[1]);
								colorB = Integer.parseInt(rgb[2]);
							}
							else if(styleitem[0].equals("font-size"))
							{
								fontsize = (int)Float.parseFloat(styleitem[1]);
							}
							else if(styleitem[0].equals("text-align"))
							{
								// Only left and right change the alignment; any other value keeps
								// the CENTER default. vertical-align always resolves to top.
								String align = styleitem[1];
								if(align.equals("left"))
									mTextAlign = Align.LEFT;
								else if(align.equals("right"))
									mTextAlign = Align.RIGHT;
							}
							else if(styleitem[0].equals("vertical-align"))
							{
								mVerticalAlign = "top";
							}

						}
					}
				}
			} catch (Exception e)
			{
				e.printStackTrace();
			}

		}

		/**
		 * Copies fields one by one but shares curNode, so DOM edits made through the copy, such as
		 * setTextValue, also change the original's node. fontsize is not copied and stays 0.
		 */
		public TextFrame copy()
		{
			TextFrame newFrame = new TextFrame();
			newFrame.text = this.text;
			newFrame.colorR = this.colorR;
			newFrame.colorG = this.colorG;
			newFrame.colorB = this.colorB;
			newFrame.mTextType = this.mTextType;
			newFrame.mTextAlign = this.mTextAlign;
			newFrame.mVerticalAlign = this.mVerticalAlign;
			newFrame.mFontName = this.mFontName;
			newFrame.mFontSize = this.mFontSize;
			newFrame.groupName = this.groupName;
			newFrame.mTextKind = this.mTextKind;
			newFrame.mTextWidth = this.mTextWidth;
			newFrame.x = this.x;
			newFrame.y = this.y;
			newFrame.width = this.width;
			newFrame.height = this.height;

			newFrame.curNode = this.curNode;

			return newFrame;
		}


		/**
		 * @요약 텍스트 아이템의 위치, 크기, 텍스트와 스타일을 업데이트 한다.
		 * @param context 
		 * @param text 새로운 텍스트
		 * @param fontfamily 폰트
		 * @param colorR RED
		 * @param colorG GREEN
		 * @param colorB BLUE
		 * @param x X좌표
		 * @param y Y좌표
		 * @param width 가로폭
		 * @param height 세로폭 
		 * @param textAlign 텍스트 정렬
		 * @param angle 0일 경우는 가로, 90일 경우는 세로 글쓰기
		 */
		public void setTextValue(Context context, String text, String fontfamily, String colorR, String colorG, String colorB, 
				float x, float y, float width, float height, Align textAlign, int angle) 
		{
			//x, y, width, height, textalign 세팅

			mDocumentXML.adoptNode(curNode);

			// 속성값 x 셋팅		
			Node attrNode = mDocumentXML.createAttribute("x");
			// curNode was adopted into the background document just above, so attributes created
			// from mDocumentXML can be set on it. Each setNamedItem replaces an existing attribute
			// of that name, and floats are written by string concatenation, so 104.55f becomes
			// 104.55.
			attrNode.setTextContent(x+"");
			curNode.getAttributes().setNamedItem(attrNode);

			// 속성값 y 셋팅		
			attrNode = mDocumentXML.createAttribute("y");
			attrNode.setTextContent(y+"");
			curNode.getAttributes().setNamedItem(attrNode);

			// 속성값 width 셋팅
			attrNode = mDocumentXML.createAttribute("width");
			attrNode.setTextContent(width+"");
			curNode.getAttributes().setNamedItem(attrNode);

			// 속성값 height 셋팅
			attrNode = mDocumentXML.createAttribute("height");
			attrNode.setTextContent(height+"");
			curNode.getAttributes().setNamedItem(attrNode);

			// angle 속성 셋팅
			attrNode = mDocumentXML.createAttribute("angle");
			// The angle is written with six decimals: 0 becomes 0.000000 and 90 becomes 90.000000.
			attrNode.setTextContent(angle + ".000000");
			curNode.getAttributes().setNamedItem(attrNode);


			// Only the first text child is rewritten; the loop breaks after it.
			NodeList _childlist = curNode.getChildNodes();
			for(int j = 0; j < _childlist.getLength(); j++)
			{
				Node _childnode = _childlist.item(j);
				if(_childnode.getNodeType() == Node.ELEMENT_NODE)
				{
					String value = _childnode.getNodeName();
					if(value.equals("text"))
					{
						//기존 text node 내용 삭제
						NodeList nl = _childnode.getChildNodes();
						// Children are removed from last to first because the NodeList is live.
						// Removing forward would shift the indexes and skip every other node.
						for (int i = nl.getLength() - 1; i >= 0; --i) {
							Node chn = nl.item(i);
							_childnode.removeChild(chn);
						}
						//텍스트 변경: 허용되지 않는 특수문자는 제거한다
						int[] errcode = {8361, 165, 163, 215, 247, 176,
								8226, 9675, 9679, 9633, 9632, 9828, 9825,
								9826, 9831, 9734, 9642, 164, 12298, 12299, 161, 191};

						// Keeps letters, digits, space, period, comma, newline, codes 21 to 126
						// and the listed code points, and removes every other character from every
						// position in tmp. Example: a tab, code 9, is removed, while a letter of
						// any script stays.
						String tmp = text;
						for(int i= 0; i < text.length(); i++){
							char c = text.charAt(i);
							boolean isAllow = false;
							if( Character.isLetterOrDigit(c)|| 
									Character.toString(c).equals(" ")||
									Character.toString(c).equals(".")||
									Character.toString(c).equals(",")||
									Character.toString(c).equals("\n")){
								isAllow = true;
							} else if(20<c && c<127 ) isAllow = true;

							for(int k=0; k< errcode.length; k++){
								if(errcode[k] == (int)c){
									isAllow = true;
								}
							}

							if(!isAllow){
								tmp = tmp.replace(Character.toString(c), "");
							}
						}

						// getXMLText receives the filtered text with the frame's font, mFontSize,
						// width and alignment. Its result is stored as a CDATA section, so markup
						// characters in it are kept literally rather than escaped.
						String xmlstr = GlobalFunction.getXMLText(context, tmp,mFontName, mFontSize, width, mTextAlign);
						_childnode.appendChild(mDocumentXML.createCDATASection(xmlstr));

						// Rebuilds the style entry by entry: font-family, font-size, color,
						// text-align, vertical-align and line-height are replaced, and the rest
						// are copied. Example: font-family:'A';font-size:12;color:rgb(0,0,0) with
						// family B, mFontSize 14 and colour 255, 0, 0 becomes
						// font-family:'B';font-size:14;color:rgb(255,0,0);line-height:1.2;text-layout:nowarp;
						String stylevlue = _childnode.getAttributes().getNamedItem("style").getTextContent();
						String[] stylelist = stylevlue.split(";");
						String stylevaluetmp ="";
						boolean bset_line_height=false;
						for(int i = 0; i < stylelist.length; i++)
						{			
							String[] styleitem = stylelist[i].split(":");
							if(styleitem[0].equals("font-family"))
							{
								stylevaluetmp  = stylevaluetmp +"font-family:\'"+fontfamily+"'"+";";
								continue;
							}
							if(styleitem[0].equals("font-size"))
							{	
								stylevaluetmp = stylevaluetmp+"font-size:"+mFontSize+";";
								continue;
							}		
							if(styleitem[0].equals("color"))
							{
								stylevaluetmp  = stylevaluetmp + "color:rgb("+colorR+","+colorG+","+colorB+");";
								continue;
							}

							if(styleitem[0].equals("text-align"))
							{
								String align = "center";
								if(textAlign == Align.CENTER)
									align = "center";
								else if(textAlign == Align.LEFT)
									align = "left";
								else if(textAlign == Align.RIGHT)
									align = "right";

								stylevaluetmp  = stylevaluetmp +"text-align:"+align+";";
								continue;
							}
							if(styleitem[0].equals("vertical-align"))
							{
								String align = "top";
								stylevaluetmp  = stylevaluetmp +"vertical-align:"+align+";";
								continue;
							}
							if(styleitem[0].equals("line-height"))
							{
								// getLineHeightSize always returns 1.2, so a line-height entry is
								// always written, either in place of an existing one or appended
								// once after the loop.
								if(this.getLineHeightSize() != 1.0){
									stylevaluetmp  = stylevaluetmp + styleitem[0]+":"+this.getLineHeightSize()+";";
								}
								bset_line_height = true;
								continue;
							}
							stylevaluetmp  = stylevaluetmp + stylelist[i]+";";

						}
						if(!bset_line_height&&(this.getLineHeightSize() != 1.0)){
							stylevaluetmp  = stylevaluetmp  + "line-height" +":"+ this.getLineHeightSize() +  ";";
						}
						// text-layout is appended after the loop on every call, even when the
						// style already contains such an entry.
						stylevaluetmp  = stylevaluetmp  + "text-layout:nowarp;";
						_childnode.getAttributes().getNamedItem("style").setTextContent(stylevaluetmp);
						break;
					}
				}
			}
		}

		/**
		 * @요약 텍스트 아이템의 인쇄용 폰트 크기를 반환한다.
		 * @return
		 */
		public float getPrintFontSize() 
		{
			// Types 7, 8 and 11 always print at 8. Otherwise the table for the named font gives
			// the size for mFontSize 9 to 30, so nanumgothic at 14 gives 13.8.
			if((mTextType == 7) || (mTextType == 8) ||  (mTextType == 11)) {
				return 8.0f;
			}

			if(mFontName.equals("jejuhallasan"))
			{
				if(this.mFontSize == 9) return 9.5f;
				if(this.mFontSize == 10) return 10.5f;
				if(this.mFontSize == 11) return 10.5f;
				if(this.mFontSize == 12) return 11.6f;
				if(this.mFontSize == 13) return 12.7f;
				if(this.mFontSize == 14) return 13.6f;
				if(this.mFontSize == 15) return 14.8f;
				if(this.mFontSize == 16) return 15.8f;
				if(this.mFontSize == 17) return 16.9f;
				if(this.mFontSize == 18) return 18.0f;
				if(this.mFontSize == 19) return 19.0f;
				if(this.mFontSize == 20) return 20.0f;
				if(this.mFontSize == 21) return 21.25f;
				if(this.mFontSize == 22) return 22.2f;
				if(this.mFontSize == 23) return 23.4f;
				if(this.mFontSize == 24) return 24.4f;
				if(this.mFontSize == 25) return 25.4f;
				if(this.mFontSize == 26) return 26.5f;
				if(this.mFontSize == 27) return 27.5f;
				if(this.mFontSize == 28) return 28.5f;
				if(this.mFontSize == 29) return 29.5f;
				if(this.mFontSize == 30) return 30.6f;
			}
			else if(mFontName.equals("gimje"))
			{
				if(this.mFontSize == 9) return 9;
				if(this.mFontSize == 10) return 10;
				if(this.mFontSize == 11) return 11;
				if(this.mFontSize == 12) return 12;
				if(this.mFontSize == 13) return 13;
				if(this.mFontSize == 14) return 14;
				if(this.mFontSize == 15) return 15;
				if(this.mFontSize == 16) return 16;
				if(this.mFontSize == 17) return 17;
				if(this.mFontSize == 18) return 18;
				if(this.mFontSize == 19) return 19;
				if(this.mFontSize == 20) return 20;
				if(this.mFontSize == 21) return 21;
				if(this.mFontSize == 22) return 22;
				if(this.mFontSize == 23) return 23;
				if(this.mFontSize == 24) return 24;
				if(this.mFontSize == 25) return 25;
				if(this.mFontSize == 26) return 26;
				if(this.mFontSize == 27) return 27;
				if(this.mFontSize == 28) return 28;
				if(this.mFontSize == 29) return 29;
				if(this.mFontSize == 30) return 30;
			}
			else if(mFontName.equals("nanumpen"))
			{
				if(this.mFontSize == 9) return 9;
				if(this.mFontSize == 10) return 10;
				if(this.mFontSize == 11) return 11;
				if(this.mFontSize == 12) return 12;
				if(this.mFontSize == 13) return 13;
				if(this.mFontSize == 14) return 14;
				if(this.mFontSize == 15) return 15;
				if(this.mFontSize == 16) return 16;
				if(this.mFontSize == 17) return 17;
				if(this.mFontSize == 18) return 18;
				if(this.mFontSize == 19) return 19;
				if(this.mFontSize == 20) return 20;
				if(this.mFontSize == 21) return 21;
				if(this.mFontSize == 22) return 22;
				if(this.mFontSize == 23) return 23;
				if(this.mFontSize == 24) return 24;
				if(this.mFontSize == 25) return 25;
				if(this.mFontSize == 26) return 26;
				if(this.mFontSize == 27) return 27;
				if(this.mFontSize == 28) return 28;
				if(this.mFontSize == 29) return 29;
				if(this.mFontSize == 30) return 30;
			}
			else if(mFontName.equals("seoulnamsan"))
			{
				// This font's table maps every listed size lower than the requested one, from 9 to
				// 7.73 up to 30 to 26.8.
				if(this.mFontSize == 9) return 7.73f;
				if(this.mFontSize == 10) return 8.9f;
				if(this.mFontSize == 11) return 10f;
				if(this.mFontSize == 12) return 11.05f;
				if(this.mFontSize == 13) return 11.1f;
				if(this.mFontSize == 14) return 12.2f;
				if(this.mFontSize == 15) return 13.35f;
				if(this.mFontSize == 16) return 14.4f;
				if(this.mFontSize == 17) return 15.5f;
				if(this.mFontSize == 18) return 15.6f;
				if(this.mFontSize == 19) return 16.7f;
				if(this.mFontSize == 20) return 17.7f;
				if(this.mFontSize == 21) return 18.8f;
				if(this.mFontSize == 22) return 19.9f;
				if(this.mFontSize == 23) return 21f;
				if(this.mFontSize == 24) return 21.1f;
				if(this.mFontSize == 25) return 22.2f;
				if(this.mFontSize == 26) return 23.3f;
				if(this.mFontSize == 27) return 24.4f;
				if(this.mFontSize == 28) return 25.4f;
				if(this.mFontSize == 29) return 25.8f;
				if(this.mFontSize == 30) return 26.8f;
			}
			else if(mFontName.equals("arial"))
			{
				if(this.mFontSize == 9) return 8.1f;
				if(this.mFontSize == 10) return 9.1f;
				if(this.mFontSize == 11) return 10.1f;
				if(this.mFontSize == 12) return 11.1f;
				if(this.mFontSize == 13) return 12;
				if(this.mFontSize == 14) return 12.2f;
				if(this.mFontSize == 15) return 13;
				if(this.mFontSize == 16) return 14.1f;
				if(this.mFontSize == 17) return 15.1f;
				if(this.mFontSize == 18) return 16.1f;
				if(this.mFontSize == 19) return 17.1f;
				if(this.mFontSize == 20) return 18.1f;
				if(this.mFontSize == 21) return 19.1f;
				if(this.mFontSize == 22) return 20f;
				if(this.mFontSize == 23) return 20f;
				if(this.mFontSize == 24) return 21f;
				if(this.mFontSize == 25) return 22f;
				if(this.mFontSize == 26) return 23f;
				if(this.mFontSize == 27) return 24f;
				if(this.mFontSize == 28) return 25f;
				if(this.mFontSize == 29) return 26f;
				if(this.mFontSize == 30) return 27f;
			}
			else if(mFontName.equals("nanumgothic"))
			{
				if(this.mFontSize == 9) return 8.55f;
				if(this.mFontSize == 10) return 9.59f;
				if(this.mFontSize == 11) return 10.64f;
				if(this.mFontSize == 12) return 11.75f;
				if(this.mFontSize == 13) return 12.75f;
				if(this.mFontSize == 14) return 13.8f;
				if(this.mFontSize == 15) return 14.9f;
				if(this.mFontSize == 16) return 16.0f;
				if(this.mFontSize == 17) return 17.05f;
				if(this.mFontSize == 18) return 18.13f;
				if(this.mFontSize == 19) return 19.21f;
				if(this.mFontSize == 20) return 20.28f;
				if(this.mFontSize == 21) return 21.38f;
				if(this.mFontSize == 22) return 22.39f;
				if(this.mFontSize == 23) return 23.66f;
				if(this.mFontSize == 24) return 24.58f;
				if(this.mFontSize == 25) return 25.66f;
				if(this.mFontSize == 26) return 25.7f;
				if(this.mFontSize == 27) return 26.7f;
				if(this.mFontSize == 28) return 27.9f;
				if(this.mFontSize == 29) return 28.65f;
				if(this.mFontSize == 30) return 29.78f;
			}

			// An unlisted font or a size outside 9 to 30 gets mFontSize minus 1, computed as an
			// int and widened, so 31 returns 30.0.
			return mFontSize-1 ;
		}

		/**
		 * @요약 텍스트 아이템의 폰트를 지정한다.
		 * @param selectedfont 
		 */
		public void setTextFont(String selectedfont) 
		{
			// Rewrites only the first text child's style. font-family becomes the given name in
			// single quotes. font-size is written from fontsize as a quoted six-decimal value, 4
			// larger for one named font: fontsize 12 gives '12.000000', or '16.000000' with that
			// font. Other entries are copied, and no line-height or text-layout entry is added.
			NodeList _childlist = curNode.getChildNodes();
			for(int j = 0; j < _childlist.getLength(); j++)
			{
				Node _childnode = _childlist.item(j);
				if(_childnode.getNodeType() == Node.ELEMENT_NODE)
				{
					String value = _childnode.getNodeName();
					if(value.equals("text"))
					{
						String stylevlue = _childnode.getAttributes().getNamedItem("style").getTextContent();
						String[] stylelist = stylevlue.split(";");
						String stylevaluetmp ="";


						for(int i = 0; i < stylelist.length; i++)
						{			
							String[] styleitem = stylelist[i].split(":");
							if(styleitem[0].equals("font-family"))
							{
								stylevaluetmp  = stylevaluetmp +"font-family:\'"+selectedfont+"'"+";";
							}else {
								if (styleitem[0].equals("font-size")) {
									if (selectedfont.equals("나눔손글씨 펜")) {
										stylevaluetmp  = stylevaluetmp + "font-size" +":\'"+ (fontsize+4) +  ".000000\';";
									} else {
										stylevaluetmp  = stylevaluetmp + "font-size" +":\'"+ fontsize +  ".000000\';";
									}
								}
								else 
									stylevaluetmp  = stylevaluetmp + stylelist[i]+";";
							}

						}
						_childnode.getAttributes().getNamedItem("style").setTextContent(stylevaluetmp);
						break;
					}
				}
			}
		}

		/**
		 * @요약 텍스트 아이템의 텍스트와 폰트를 설정한다.
		 * @param text 
		 * @param selectedfont 
		 */
		public void setTextContent(String text, String selectedfont) {
			// Node.setTextContent replaces every child of the text element, including any CDATA
			// section, with one text node holding the given text. The style is then rebuilt
			// exactly as in setTextFont.
			NodeList _childlist = curNode.getChildNodes();
			for(int j = 0; j < _childlist.getLength(); j++)
			{
				Node _childnode = _childlist.item(j);
				if(_childnode.getNodeType() == Node.ELEMENT_NODE)
				{
					String value = _childnode.getNodeName();
					if(value.equals("text"))
					{
						_childnode.setTextContent(text);

						String stylevlue = _childnode.getAttributes().getNamedItem("style").getTextContent();
						String[] stylelist = stylevlue.split(";");
						String stylevaluetmp ="";

						for(int i = 0; i < stylelist.length; i++)
						{			
							String[] styleitem = stylelist[i].split(":");
							if(styleitem[0].equals("font-family"))
							{
								stylevaluetmp  = stylevaluetmp +"font-family:\'"+selectedfont+"'"+";";
							}else {
								if (styleitem[0].equals("font-size")) {
									if (selectedfont.equals("나눔손글씨 펜")) {
										stylevaluetmp  = stylevaluetmp + "font-size" +":\'"+ (fontsize+4) +  ".000000\';";
									} else {
										stylevaluetmp  = stylevaluetmp + "font-size" +":\'"+ fontsize +  ".000000\';";
									}
								}
								else 
									stylevaluetmp  = stylevaluetmp + stylelist[i]+";";
							}

						}
						_childnode.getAttributes().getNamedItem("style").setTextContent(stylevaluetmp);
						break;
					}
				}
			}			
		}
		/**
		 * Fixed at 1.2. setTextValue compares it with 1.0 to decide whether to write line-height.
		 */
		public float getLineHeightSize() {

			float retValue = 1.2f;

			return retValue;
		}
	}
	/**
	 * Wraps an imageFrame element of the layout document. setSrcNode adds the chosen photo as an
	 * image child, and setImageBorder styles the frame's rect child.
	 */
	public class ImageFrame extends PageElement implements Serializable
	{
		public ImageFrame(Node cnode)
		{			
			super(cnode);

			// mImageType becomes 1 or 2 for the two recognised publogapp values and otherwise
			// stays 0. The field initialisers below run after super(cnode) and before this check,
			// so their place in the file does not matter.
			if(this.curNode.getAttributes().getNamedItem("publogapp") != null) {
				String type = this.curNode.getAttributes().getNamedItem("publogapp").getTextContent();
				if(type.equals("왼쪽사진"))
					mImageType = 1;
				else if(type.equals("오른쪽사진"))
					mImageType = 2;
			}
		}
		public int mImageType;
		public boolean mIsEdited = false;
		public String groupName = "";

		/**
		 * @요약 이미지 프레임의 srcNode를 업데이트 한다.
		 * @param scrPath
		 * @param imgFile
		 */
		public void setSrcNode(String scrPath, NewCalendarFile imgFile)
		{
			try
			{
				float new_width, new_height;
				float new_x, new_y;
				// For an edited photo, the frame node itself is resized. With a border it shrinks
				// by a margin on each side: products 26 and 28 take 5.1 off width and height and
				// move x and y by 2.55, others take 9.1 and 4.55. Example: x 100 and width 200
				// become x 104.55 and width 190.9.
				if(imgFile.mIsEdited) 
				{
					if(imgFile.m_nBorderColorIdx > -1)
					{
						if(mProductType == 26 || mProductType == 28)
						{
							new_width = width - 5.1f;
							new_height = height - 5.1f;

							new_x = x + 2.55f;
							new_y = y + 2.55f;
						}
						else
						{
							new_width = width - 9.1f;
							new_height = height - 9.1f;

							new_x = x + 4.55f;
							new_y = y + 4.55f;
						}
					}
					else
					{
						new_width = width;
						new_height = height;

						new_x = x;
						new_y = y;
					}

					// These attributes are created through the layout document, which owns the
					// frame node.
					Node newNodeAttr = mDocumentlayoutXML.createAttribute("x");
					newNodeAttr.setTextContent(new_x+"");
					curNode.getAttributes().setNamedItem(newNodeAttr);

					newNodeAttr = mDocumentlayoutXML.createAttribute("y");
					newNodeAttr.setTextContent(new_y+"");
					curNode.getAttributes().setNamedItem(newNodeAttr);

					newNodeAttr = mDocumentlayoutXML.createAttribute("width");
					newNodeAttr.setTextContent(new_width+"");
					curNode.getAttributes().setNamedItem(newNodeAttr);

					newNodeAttr = mDocumentlayoutXML.createAttribute("height");
					newNodeAttr.setTextContent(new_height+"");
					curNode.getAttributes().setNamedItem(newNodeAttr);
				}

				// The image element is created through the background document, then adopted into
				// the layout document before it is appended to the frame node, since the DOM
				// refuses a child owned by another document.
				Node newNode = mDocumentXML.createElement("image");			
				// Edited or auto-edited photos get explicit bounds from the saved image rectangle.
				// When bordered, the bounds are inset by 4.55 per side whatever the product type.
				// Example: mImageLeft 10 and mImageRight 110 with a border give x 14.55 and width
				// 90.9. Other photos get no position attributes.
				if(imgFile.mIsEdited || imgFile.mIsAutoEdited)
				{
					if(imgFile.m_nBorderColorIdx > -1)
					{
						new_x = imgFile.mImageLeft + 4.55f;
						new_y = imgFile.mImageTop + 4.55f;
						new_width = imgFile.mImageRight - imgFile.mImageLeft - 9.1f;
						new_height = imgFile.mImageBottom - imgFile.mImageTop - 9.1f;
					}
					else
					{
						new_x = imgFile.mImageLeft;
						new_y = imgFile.mImageTop;
						new_width = imgFile.mImageRight - imgFile.mImageLeft;
						new_height = imgFile.mImageBottom - imgFile.mImageTop;
					}

					Node attrNode = mDocumentXML.createAttribute("x");
					attrNode.setTextContent(new_x+"");		
					newNode.getAttributes().setNamedItem(attrNode);

					attrNode = mDocumentXML.createAttribute("y");
					attrNode.setTextContent(new_y+"");		
					newNode.getAttributes().setNamedItem(attrNode);

					attrNode = mDocumentXML.createAttribute("width");
					attrNode.setTextContent(new_width+"");		
					newNode.getAttributes().setNamedItem(attrNode);

					attrNode = mDocumentXML.createAttribute("height");
					attrNode.setTextContent(new_height+"");		
					newNode.getAttributes().setNamedItem(attrNode);
				}

				Node attrNode = mDocumentXML.createAttribute("filename");
				// filename is the upload name, a dot and the extension, and src puts scrPath in
				// front of that with nothing added between them.
				attrNode.setTextContent(imgFile.uploadFileName + "." + imgFile.getFileExtension());
				newNode.getAttributes().setNamedItem(attrNode);

				attrNode = mDocumentXML.createAttribute("src");
				attrNode.setTextContent(scrPath + imgFile.uploadFileName + "." + imgFile.getFileExtension());
				newNode.getAttributes().setNamedItem(attrNode);
				// inJustDecodeBounds makes BitmapFactory read only the image bounds into outWidth
				// and outHeight without allocating pixels. If the file cannot be decoded these
				// stay -1, and that is what is written.
				BitmapFactory.Options o = new BitmapFactory.Options();
				o.inJustDecodeBounds = true;
				BitmapFactory.decodeFile(imgFile.m_strFilePath, o);
				int origImageWidth = o.outWidth;
				int origImageHeight = o.outHeight;

				attrNode = mDocumentXML.createAttribute("src-width");
				attrNode.setTextContent(origImageWidth + "");
				newNode.getAttributes().setNamedItem(attrNode);	

				attrNode = mDocumentXML.createAttribute("src-height");
				attrNode.setTextContent(origImageHeight + "");
				newNode.getAttributes().setNamedItem(attrNode);			

				attrNode = mDocumentXML.createAttribute("filter");
				attrNode.setTextContent("color:none");
				newNode.getAttributes().setNamedItem(attrNode);

				// Edited photos are marked stretch and all others outer.
				attrNode = mDocumentXML.createAttribute("align");
				if(imgFile.mIsEdited)	
					attrNode.setTextContent("stretch");
				else					
					attrNode.setTextContent("outer");
				newNode.getAttributes().setNamedItem(attrNode);	

				// A rotation other than 0, 90, 180 or 270 leaves rotate-flip with an empty value.
				attrNode = mDocumentXML.createAttribute("rotate-flip");

				if(imgFile.m_nRotation == 0) 			// 정위치
					attrNode.setTextContent("none");
				else if(imgFile.m_nRotation == 90)  	// 오른쪽으로 90도 회전
					attrNode.setTextContent("rotate90");
				else if(imgFile.m_nRotation == 180) 	// 180도 회전
					attrNode.setTextContent("rotate180");
				else if(imgFile.m_nRotation == 270) 	// 시계방향대로  270도 회전 ==  반시계방향으로  90도 회전 
					attrNode.setTextContent("rotate270");

				newNode.getAttributes().setNamedItem(attrNode);	

				mDocumentlayoutXML.adoptNode(newNode);
				curNode.appendChild(newNode);
			}
			catch(Exception e)
			{
				// A failure is only logged. The frame node may then keep the resized attributes
				// from the first block without an image child.
				Log.e("Error", "Error =" + e);
			}
		}

		/**
		 * Styles only the first rect child. Fill and stroke both take the colour at nBorderIndex
		 * in PhotoBookContents.RORDER_COLORS_STR, the stroke width is 5 for products 26 and 28 and
		 * 8 otherwise, and target is set to auto. An index outside the table throws
		 * ArrayIndexOutOfBoundsException out of this method; a frame without a rect is left
		 * unchanged.
		 */
		public void setImageBorder(int nBorderIndex)
		{
			String colorstr;
			String style; 
			NodeList nodeList = curNode.getChildNodes();
			for(int k = 0; k < nodeList.getLength(); k++)
			{
				Node _childnode = nodeList.item(k);
				if(_childnode.getNodeType() == Node.ELEMENT_NODE)
				{
					String value = _childnode.getNodeName();
					if(value.equals("rect"))
					{
						colorstr = PhotoBookContents.RORDER_COLORS_STR[nBorderIndex];

						// With colour C and product 26, the style begins fill:C;fill-opacity:1;
						// stroke:C;stroke-width:5; and then gets the fixed stroke entries below.
						style = "fill:" + colorstr + ";" +
								"fill-opacity:1; stroke:" + colorstr;
						if(mProductType == 26 || mProductType == 28)
						{
							style = style + ";stroke-width:5;";
						}
						else
						{
							style = style + ";stroke-width:8;";
						}
						style = style +
								"stroke-opacity:1;" +
								"stroke-dash:solid;" +
								"stroke-join:miter;" +
								"stroke-cap:butt;" +
								"stroke-start-anchor:none;" +
								"stroke-end-anchor:none;";

						_childnode.getAttributes().getNamedItem("style").setTextContent(style);

						Node newNodeAttr = mDocumentlayoutXML.createAttribute("target");
						newNodeAttr.setTextContent("auto");
						_childnode.getAttributes().setNamedItem(newNodeAttr);

						break;
					}
				}
			}	
		}
	}

	/**
	 * Wraps an icon image element whose filename and id attributes must both exist. The grid
	 * methods rewrite filename and write it back into the node themselves.
	 */
	public class IconFrame extends PageElement
	{
		public String filename;
		public String id;
		public IconFrame(Node cnode)
		{			
			super(cnode);

			filename = curNode.getAttributes().getNamedItem("filename").getTextContent();
			id = curNode.getAttributes().getNamedItem("id").getTextContent();
		}
	}
}
