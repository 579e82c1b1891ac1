/*
 * Loads one photo-book page layout from XML and turns it into editable frames, then writes photo
 * and text values back into the same DOM. initPageTemplate, run by every constructor except the
 * empty one, picks a path from page type, cover type, theme, border flag and template index. It
 * parses that path from the app assets or from GlobalConst.CACHE_DIR_FULL, keeps the first page
 * element of the first book element, and splits its children into a background node, icon frames,
 * text frames and image frames. The inner frame classes keep the DOM node they came from and
 * rewrite it through the shared mDocumentXML. setValueToDocument and setCoverValueToDocument need
 * that parsed state and an mPhotoList whose index i holds the photo for image frame i.
 */
package fenralix.app.data;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Paint;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Date;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

import fenralix.app.photobook.PhotoBookContents;
import fenralix.app.photobook.PhotoBookCurlActivity;
import fenralix.app.utils.GlobalConst;
import fenralix.app.utils.GlobalFunction;

/**
 * Inherits the page fields from PhotoBookPage (mPageType, mCoverType's siblings, mPhotoList,
 * mHasBorder, viewDate and the rest) and adds the parsed DOM and frame lists. The inner frame
 * classes are non-static, so each frame reads this template's mDocumentXML, border settings and
 * cover type.
 */
public class PageTemplate extends PhotoBookPage {
	/**
	 * The page element picked from the parsed document. It is reset to null at the start of each
	 * load, so getPageWidth and getPageHeight return 0 until a page element has been found.
	 */
	public Node mNodePage = null;
	/**
	 * The image child of the page whose src attribute is res:background. When several match, the
	 * last one in document order is kept.
	 */
	Node mNodeBackground = null;
	/**
	 * Text frames parsed from the page. When isFromCart is set, loading neither clears nor refills
	 * this list, so frames put here beforehand survive a reload.
	 */
	public ArrayList<TextFrame> mListTextFrame = new ArrayList<TextFrame>();
	public ArrayList<ImageFrame> mListImageFrame = new ArrayList<ImageFrame>();
	public ArrayList<IconFrame> mListIconFrame = new ArrayList<IconFrame>();
	public String mThemeName = "";
	/**
	 * Year placed in the calendar cover path for cover types 11 and 33, for example
	 * cover_<year>.xml.
	 */
	public int mCoverYear;
	/**
	 * Set by the year constructor when its coverType is above 10.
	 */
	public int mEpilogYear;
	public int mCoverType;
	/**
	 * Path of the last XML file chosen. It is relative to the assets root or to the cache
	 * directory, except after an other-layout load, when it holds otherLayoutXmlUrl as given.
	 */
	public String xmlUrl = ""; // XML 파일 경로 및 파일명
	/**
	 * Source switch: 1 reads the layout from the app assets, and any other value reads it from the
	 * cache directory, unless the page is a borderless prolog or interior page.
	 */
	public int mIsLocal = 1;
	/**
	 * The document every frame node belongs to. The inner classes create all new attributes and
	 * elements through it, so it must be the document that owns mNodePage.
	 */
	Document mDocumentXML;
	/**
	 * Chooses cover001 over preview001 for cover pages of cover types 2, 3, 5, 6 and 8. It has no
	 * effect on other page or cover types.
	 */
	public boolean mIsUpload = false;
	/**
	 * Set to true at the end of a load only when both the page element and the background were
	 * found. It stays false after a caught parse or IO failure.
	 */
	public boolean isInitSuccess = false;

	/**
	 * When true, loading replaces the text and image frames with those of otherLayoutXmlUrl and
	 * resizes the photo slots to match, while the background and icons still come from the first
	 * file.
	 */
	public boolean isOtherLayoutInfo = false; // 다른 레이아웃정보 사용.
	/**
	 * Opened directly as a file path, with no cache directory prefix.
	 */
	public String otherLayoutXmlUrl = "";

	public Integer mSelImageCell = -1;

	/**
	 * Guards mListTextFrame in both load passes.
	 */
	public boolean isFromCart = false; // true면 텍스트 프레임을 XML에서 만들지 않는다.

	/**
	 * Builds a detached copy for editing: the cover type, the frame lists and the photo list are
	 * copied, and everything else keeps its field defaults. The frames come from the copy()
	 * methods, which use the no-argument constructors, so the copied frames have no curNode and
	 * carry only the fields those methods set.
	 */
	public PageTemplate copy() {
		PageTemplate copyTemplate = new PageTemplate();
		copyTemplate.mCoverType = mCoverType;
		copyTemplate.mListTextFrame = new ArrayList<PageTemplate.TextFrame>();
		copyTemplate.mListImageFrame = new ArrayList<PageTemplate.ImageFrame>();
		copyTemplate.mPhotoList = new ArrayList<PhotoBookFile>();
		for (TextFrame textFrame : mListTextFrame) {
			copyTemplate.mListTextFrame.add(textFrame.copy());
		}

		for (ImageFrame imageFrame : mListImageFrame) {
			copyTemplate.mListImageFrame.add(imageFrame.copy());
		}

		// Empty photo slots stay null in the copy. Every other entry is copied with copy().
		for (PhotoBookFile file : mPhotoList) {
			copyTemplate.mPhotoList.add(file != null ? file.copy() : null);
		}

		return copyTemplate;
	}

	/**
	 * Leaves the template unloaded: no DOM is parsed, mNodePage is null and the lists are empty.
	 * copy() relies on this.
	 */
	public PageTemplate() {

	}

	/**
	 * Loads a page whose layout depends only on page type, cover type and theme, such as a cover.
	 * mHasBorder and mPageTemplateIdx keep the values of a new PhotoBookPage.
	 */
	public PageTemplate(Context context, int pageType, int coverType, String themeName, int isLocal) {
		super();
		mPageType = pageType;
		mCoverType = coverType;
		mThemeName = themeName;
		mIsLocal = isLocal;

		// For cover types above 10, mCoverType is replaced by the isLocal argument, and mIsLocal
		// keeps the same argument. For example, coverType 11 with isLocal 33 selects the
		// calendar/mini path for a cover page.
		if (coverType > 10) { // 달력이면
			mCoverType = isLocal;
		}
		initPageTemplate(context);
	}

	/**
	 * Same as the five-argument constructor but also takes a year. mIsLocal is not assigned here,
	 * so it keeps its default of 1 and the layout is read from the assets.
	 */
	public PageTemplate(Context context, int pageType, int coverType, String themeName, int isLocal, int year) {
		super();
		mPageType = pageType;
		mCoverType = coverType;
		mThemeName = themeName;

		// The year is stored only when coverType is above 10, and then in mEpilogYear. The
		// calendar cover path reads mCoverYear, which this constructor leaves unchanged.
		if (coverType > 10) { // 달력이면
			mCoverType = isLocal;
			mEpilogYear = year;
		}
		initPageTemplate(context);
	}

	/**
	 * Loads an interior-style page for a given template index and border flag.
	 */
	public PageTemplate(Context context, int pageType, int templateIndex, boolean hasBorder, String themeName, int isLocal, int coverType) {
		super();
		mPageType = pageType;
		mPageTemplateIdx = templateIndex;

		// Exactly one of this check and the next can fire for an index above 11, whatever
		// coverType is, so such an index loses 11 once here. For example, 14 becomes 3, and 25
		// becomes 14.
		if (mPageTemplateIdx > 11 && coverType != 1) {
			mPageTemplateIdx = mPageTemplateIdx - 11;
		}

		if (mPageTemplateIdx > 11 && coverType == 1) {
			mPageTemplateIdx = mPageTemplateIdx - 11;
		}

		mHasBorder = hasBorder;
		mThemeName = themeName;
		mIsLocal = isLocal;
		mCoverType = coverType;
		initPageTemplate(context);
	}

	/**
	 * Rebuilds a template from a saved page. It copies the page's identity, layout options and
	 * photos, loads the XML, then lays the saved text values over the freshly parsed text frames.
	 */
	public PageTemplate(Context context, PhotoBookPage page, int coverType, String themeName, int isLocal, boolean isUpload) {
		super();
		mPageIdx = page.mPageIdx;
		mPageType = page.mPageType;
		mPageTemplateIdx = page.mPageTemplateIdx;
		mThemeName = page.mThemeName;
		mIsLocal = page.mIsLocal;
		mHasBorder = page.mHasBorder;
		
		isOtherLayoutInfo = page.isOtherLayoutInfo;
		otherLayoutXmlUrl = page.otherLayoutXmlUrl;

		viewDate = page.viewDate;
		
		m_nBorderColorIdx = page.m_nBorderColorIdx;
		
		// The list object itself is shared with the saved page, not duplicated. When the
		// other-layout load adds or removes photo slots, the saved page sees the same change.
		mPhotoList = page.mPhotoList;
		
		mPreviewFileName = page.mPreviewFileName;

		// The coverType, themeName and isLocal arguments override the values just copied from the
		// page. The theme and source used for loading are therefore the caller's.
		mCoverType = coverType;

		mThemeName = themeName;
	
		mIsLocal = isLocal;
		mIsUpload = isUpload;

		// Must run before the text merge below, because it rebuilds mListTextFrame from the XML. A
		// new object has isFromCart false, so the list is always refilled here.
		initPageTemplate(context);

		// With no saved texts, the XML texts stay. Date frames are filled from the photos' taken
		// dates only when the page's viewDate is 1.
		if (page.mTextList.size() == 0) {
			if (page.viewDate == 1)
				setDate();

			return;
		}

		// Pairs saved texts with parsed frames by position and stops at the shorter list. With 3
		// saved texts and 2 frames, the third saved text is dropped.
		for (int i = 0; i < page.mTextList.size() && i < mListTextFrame.size(); i++) {
			TextFrame curTextFrame = mListTextFrame.get(i);

			// A non-empty text from the XML is kept. The saved text is used only when the frame's
			// text is null or empty, but every style and geometry field below is always taken from
			// the saved entry.
			if (!(curTextFrame.text != null && curTextFrame.text.length() >= 1)) {
				curTextFrame.text = page.mTextList.get(i).text;
			}

			curTextFrame.colorR = page.mTextList.get(i).colorR;
			curTextFrame.colorG = page.mTextList.get(i).colorG;
			curTextFrame.colorB = page.mTextList.get(i).colorB;

			curTextFrame.x = page.mTextList.get(i).x;
			curTextFrame.y = page.mTextList.get(i).y;
			curTextFrame.width = page.mTextList.get(i).width;
			curTextFrame.height = page.mTextList.get(i).height;

			curTextFrame.mTextKind = page.mTextList.get(i).mTextKind;
			curTextFrame.mTextType = page.mTextList.get(i).mTextType;
			curTextFrame.mTextAlign = page.mTextList.get(i).mTextAlign;
			curTextFrame.mFontSize = page.mTextList.get(i).mFontSize;
			curTextFrame.groupName = page.mTextList.get(i).groupName;
			curTextFrame.mFontName = page.mTextList.get(i).mFontName;
		}
	}

	/**
	 * Clears the parsed state, builds the path, parses the file and classifies the page's
	 * children. Only IOException, ParserConfigurationException and SAXException are caught and
	 * printed, and then isInitSuccess stays false. Other exceptions, such as a missing page
	 * element or an image without a src attribute, reach the caller.
	 */
	public void initPageTemplate(Context context) {
		try {
			isInitSuccess = false;

			// Cart templates keep their existing text frames across reloads.
			if (!isFromCart) {
				mListTextFrame.clear();
			}
			
			mListImageFrame.clear();
			mListIconFrame.clear();
			mNodeBackground = null;
			mNodePage = null;
			// If none of the branches below matches the page and cover type, xmlUrl stays empty
			// when the file is opened.
			xmlUrl = "";

			// 경로 + xml 파일명 조합
			DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
			DocumentBuilder db = dbf.newDocumentBuilder();

			// 1. 표지
			if (mPageType == 1) {
				// Cover pages: cover types 2, 6, 3, 5 and 8 choose cover001 or preview001 by
				// mIsUpload. Types 1, 4, 7 and 9 always use cover001. Types 11 and 33 read
				// calendar covers by mCoverYear.
				if (mCoverType == 2) { // 6x8
					if (mIsUpload) {
						xmlUrl = "theme/" + mThemeName + "/xml/6x8_app_" + mThemeName + "_cover001.xml";
					} else {
						xmlUrl = "theme/" + mThemeName + "/xml/6x8_app_" + mThemeName + "_preview001.xml";
					}
				} else if (mCoverType == 6) { // 6x6H
					if (mIsUpload) {
						xmlUrl = "theme/" + mThemeName + "/xml/6x6H_app_" + mThemeName + "_cover001.xml";
					} else {
						xmlUrl = "theme/" + mThemeName + "/xml/6x6H_app_" + mThemeName + "_preview001.xml";
					}
				} else if (mCoverType == 3) { // 8x8
					if (mIsUpload) {
						xmlUrl = "theme/" + mThemeName + "/xml/8x8_app_" + mThemeName + "_cover001.xml";
					} else {
						xmlUrl = "theme/" + mThemeName + "/xml/8x8_app_" + mThemeName + "_preview001.xml";
					}
				} else if (mCoverType == 5) { // 10x10
					if (mIsUpload) {
						xmlUrl = "theme/" + mThemeName + "/xml/10x10_app_" + mThemeName + "_cover001.xml";
					} else {
						xmlUrl = "theme/" + mThemeName + "/xml/10x10_app_" + mThemeName + "_preview001.xml";
					}
				} else if (mCoverType == 8) { // 12x12H
					if (mIsUpload) {
						xmlUrl = "theme/" + mThemeName + "/xml/12x12H_app_" + mThemeName + "_cover001.xml";
					} else {
						xmlUrl = "theme/" + mThemeName + "/xml/12x12H_app_" + mThemeName + "_preview001.xml";
					}
				} else if (mCoverType == 1) { // 5x7
					xmlUrl = "theme/" + mThemeName + "/xml/5x7_app_" + mThemeName + "_cover001.xml";
				} else if (mCoverType == 4) { // 6x6
					xmlUrl = "theme/" + mThemeName + "/xml/6x6_app_" + mThemeName + "_cover001.xml";
				} else if (mCoverType == 7) { // 6x8S
					xmlUrl = "theme/" + mThemeName + "/xml/6x8S_app_" + mThemeName + "_cover001.xml";
				} else if (mCoverType == 9) { // 8x8S
					xmlUrl = "theme/" + mThemeName + "/xml/8x8S_app_" + mThemeName + "_cover001.xml";
				} else if (mCoverType == 11) { // 탁상달력
					xmlUrl = "calendar/desk/" + mThemeName + "/cover_" + mCoverYear + ".xml";
				} else if (mCoverType == 33) { // 미니달력
					xmlUrl = "calendar/mini/" + mThemeName + "/cover_" + mCoverYear + ".xml";
				}
			}
			// 2. 프롤로그
			else if (mPageType == 2) {
				// Prolog pages: cover types 3, 9, 4, 6, 5 and 8 use the 10x10 layouts and all
				// other cover types use 8x11. Without a border, a fixed file under theme/off is
				// used whatever the theme is.
				if (mCoverType == 3 || mCoverType == 9 || mCoverType == 4
						|| mCoverType == 6 || mCoverType == 5 || mCoverType == 8) {
					if (mHasBorder) {
						xmlUrl = "theme/" + mThemeName + "/xml/10x10_app_" + mThemeName + "_prolog001.xml";
					} else {
						xmlUrl = "theme/off/10x10_app_01_prolog_off001.xml";
					}
				} else {
					if (mHasBorder) {
						xmlUrl = "theme/" + mThemeName + "/xml/8x11_app_" + mThemeName + "_prolog001.xml";
					} else {
						xmlUrl = "theme/off/8x11_app_01_prolog_off001.xml";
					}
				}
			}
			// 3. 에필로그
			else if (mPageType == 3) {
				// Epilogue pages split cover types the same way as the prolog. Their borderless
				// variant still lives in the theme's own folder, which is why the source check
				// further down does not treat them like theme/off files.
				if (mCoverType == 3 || mCoverType == 9 || mCoverType == 4
						|| mCoverType == 6 || mCoverType == 5 || mCoverType == 8) {
					if (mHasBorder) {
						xmlUrl = "theme/" + mThemeName + "/xml/10x10_app_" + mThemeName + "_epilog001.xml";
					} else {
						xmlUrl = "theme/" + mThemeName + "/xml/10x10_app_" + mThemeName + "_epilog_off001.xml";
					}
				} else {
					if (mHasBorder) {
						xmlUrl = "theme/" + mThemeName + "/xml/8x11_app_" + mThemeName + "_epilog001.xml";
					} else {
						xmlUrl = "theme/" + mThemeName + "/xml/8x11_app_" + mThemeName + "_epilog_off001.xml";
					}
				}
			}
			// 4. 내지
			else if (mPageType == 0) {

				// 11보다 크면 11을 뺀다.
				int templateIdx = mPageTemplateIdx;
				// For example, template index 14 becomes 3, and with a border on cover type 5 the
				// file is 10x10_app_<theme>_page003.xml. %03d pads the index to three digits.
				if (mPageTemplateIdx > 11) {
					templateIdx = mPageTemplateIdx - 11;
				}

				if (mCoverType == 3 || mCoverType == 9 || mCoverType == 4
						|| mCoverType == 6 || mCoverType == 5 || mCoverType == 8) {
					if (mHasBorder) {
						xmlUrl = String.format("theme/" + mThemeName + "/xml/10x10_app_" + mThemeName + "_page%03d.xml", templateIdx);
					} else {
						xmlUrl = String.format("theme/off/10x10_app_01_page_off%03d.xml", templateIdx);
					}
				} else {
					if (mHasBorder) {
						xmlUrl = String.format("theme/" + mThemeName + "/xml/8x11_app_" + mThemeName + "_page%03d.xml", templateIdx);
					} else {
						xmlUrl = String.format("theme/off/8x11_app_01_page_off%03d.xml", templateIdx);
					}
				}
			}
			// 5. 작은 표지
			else if (mPageType == 4) {
				// Small cover pages: cover types 2, 3, 5 and 8 use preview_s001 and types 7, 1, 9,
				// 4 and 6 use cover_s001. Any other cover type leaves xmlUrl empty.
				if (mCoverType == 2) {
					xmlUrl = "theme/" + mThemeName + "/xml/6x8_app_" + mThemeName + "_preview_s001.xml";
				} else if (mCoverType == 7) {
					xmlUrl = "theme/" + mThemeName + "/xml/6x8S_app_" + mThemeName + "_cover_s001.xml";
				} else if (mCoverType == 1) {
					xmlUrl = "theme/" + mThemeName + "/xml/5x7_app_" + mThemeName + "_cover_s001.xml";
				} else if (mCoverType == 3) {
					xmlUrl = "theme/" + mThemeName + "/xml/8x8_app_" + mThemeName + "_preview_s001.xml";
				} else if (mCoverType == 9) {
					xmlUrl = "theme/" + mThemeName + "/xml/8x8S_app_" + mThemeName + "_cover_s001.xml";
				} else if (mCoverType == 4) {
					xmlUrl = "theme/" + mThemeName + "/xml/6x6_app_" + mThemeName + "_cover_s001.xml";
				} else if (mCoverType == 6) {
					xmlUrl = "theme/" + mThemeName + "/xml/6x6H_app_" + mThemeName + "_cover_s001.xml";
				} else if (mCoverType == 5) {
					xmlUrl = "theme/" + mThemeName + "/xml/10x10_app_" + mThemeName + "_preview_s001.xml";
				} else if (mCoverType == 8) {
					xmlUrl = "theme/" + mThemeName + "/xml/12x12H_app_" + mThemeName + "_preview_s001.xml";
				}
			}

			// Borderless prolog and interior pages point at theme/off files, so they are read from
			// the assets even when mIsLocal is not 1. Every other page follows mIsLocal.
			// try-with-resources closes the stream after parsing, whether or not parsing succeeds.
			if (mIsLocal == 1 || (!mHasBorder && (mPageType == 2 || mPageType == 0))) {
				try (InputStream in = context.getAssets().open(xmlUrl)) {
					mDocumentXML = db.parse(in);
				}

			} else {
				try (FileInputStream in = new FileInputStream(GlobalConst.CACHE_DIR_FULL + xmlUrl)) {
					mDocumentXML = db.parse(in);
				}
			}

			// Only the first book element under the root is searched, and within it only the first
			// page element. If there is none, mNodePage stays null and the next step fails.
			Node root = mDocumentXML.getDocumentElement();
			NodeList rootListNode = root.getChildNodes();

			for (int i = 0; i < rootListNode.getLength(); i++) {
				Node item = rootListNode.item(i);
				if (item.getNodeType() == Node.ELEMENT_NODE) {
					if (item.getNodeName().equals("book")) {
						NodeList bookNodeList = item.getChildNodes();
						for (int j = 0; j < bookNodeList.getLength(); j++) {
							Node pageItem = bookNodeList.item(j);
							if (pageItem.getNodeType() == Node.ELEMENT_NODE) {
								if (pageItem.getNodeName().equals("page")) {
									mNodePage = pageItem;
									break;
								}
							}
						}
						break;
					}
				}
			}

			// 1. 배경 분리
			// 2. text 분리
			NodeList mListNode = mNodePage.getChildNodes();

			// Classifies the page's element children in document order. An image whose src is
			// res:background becomes the background, and any other image becomes an icon. A
			// textFrame becomes a text frame unless isFromCart is set, and an imageFrame becomes
			// an image frame. The src attribute is read without a null check, so each image
			// element needs one.
			for (int i = 0; i < mListNode.getLength(); i++) {
				Node item = mListNode.item(i);
				if (item.getNodeType() == Node.ELEMENT_NODE) {
					if (item.getNodeName().equals("image") && item.getAttributes().getNamedItem("src").getTextContent().equals("res:background")) {
						mNodeBackground = item;
					} else if (item.getNodeName().equals("image")) {
						IconFrame iconFrame = new IconFrame(item);
						mListIconFrame.add(iconFrame);
					}
					if (item.getNodeName().equals("textFrame")) {
						if (!isFromCart) {
							TextFrame textFrame = new TextFrame(item);
							mListTextFrame.add(textFrame);
						}
					}

					if (item.getNodeName().equals("imageFrame")) {
						ImageFrame imageFrame = new ImageFrame(item);
						mListImageFrame.add(imageFrame);
					}
				}
			}

			// The background node and icons from the first file stay. Only the text and image
			// frames are rebuilt from the second document, which also replaces mDocumentXML and
			// mNodePage.
			if (isOtherLayoutInfo) {
				// 새로온 xmlurl로 다시 읽는다.
					if (!isFromCart) {
						mListTextFrame.clear();
					}
					
					mListImageFrame.clear();
					
					// From here on, getXmlUrl reports the other layout's path.
					xmlUrl = otherLayoutXmlUrl;

					try (FileInputStream in = new FileInputStream(xmlUrl)) {
						mDocumentXML = db.parse(in);
					}

					root = mDocumentXML.getDocumentElement();
					rootListNode = root.getChildNodes();

					for (int i = 0; i < rootListNode.getLength(); i++) {
						Node item = rootListNode.item(i);
						if (item.getNodeType() == Node.ELEMENT_NODE) {
							if (item.getNodeName().equals("book")) {
								NodeList bookNodeList = item.getChildNodes();
								for (int j = 0; j < bookNodeList.getLength(); j++) {
									Node pageItem = bookNodeList.item(j);
									if (pageItem.getNodeType() == Node.ELEMENT_NODE) {
										if (pageItem.getNodeName().equals("page")) {
											mNodePage = pageItem;
											break;
										}
									}
								}
								break;
							}
						}
					}

					// 2. text 분리
					mListNode = mNodePage.getChildNodes();

					for (int i = 0; i < mListNode.getLength(); i++) {
						Node item = mListNode.item(i);
						if (item.getNodeType() == Node.ELEMENT_NODE) {
							if (item.getNodeName().equals("textFrame")) {
								if (!isFromCart) {
									TextFrame textFrame = new TextFrame(item);
									mListTextFrame.add(textFrame);
								}
							}

							if (item.getNodeName().equals("imageFrame")) {
								ImageFrame imageFrame = new ImageFrame(item);
								mListImageFrame.add(imageFrame);
							}
						}
					}

				// 사진 fileinfo 개수 수정.
				for (int i = 0; i < mListImageFrame.size(); i++) {
					// Each image frame past the end of mPhotoList gets an empty slot, and a
					// matching null is added to the activity's book-wide m_vtPhotoFiles so the two
					// stay aligned. The context is cast to PhotoBookCurlActivity, so this branch
					// needs that activity as its context.
					if (i >= mPhotoList.size()) {
						mPhotoList.add(null);
					
						if (mPageType != 3) {
							// The book-wide position sums the photo counts of the pages before
							// this one in mPageListTemplate, then adds i. With counts 2, 1, 2
							// before it, slot 1 maps to 5 + 1 = 6.
							int index = 0;
							// If this template is not in mPageListTemplate, indexOf returns -1,
							// the loop adds nothing and the position is i alone.
							for (int page = 0; page < PhotoBookCurlActivity.mPageListTemplate.indexOf(this); page++) {
								index += PhotoBookCurlActivity.mPageListTemplate.get(page).mPhotoList.size();
							}
							index += i;
							
							// Inserts at the computed position when it lies inside the vector, and
							// appends otherwise. For example, with a vector of 6 entries a
							// position of 6 appends.
							if (index < ((PhotoBookCurlActivity) context).mCurPhotoBook.m_vtPhotoFiles.size()) {
							 ((PhotoBookCurlActivity) context).mCurPhotoBook.m_vtPhotoFiles.insertElementAt(null, index);
							} 
							else {
								((PhotoBookCurlActivity) context).mCurPhotoBook.m_vtPhotoFiles.add(null);
							}
							
						}
						else {
							((PhotoBookCurlActivity) context).mCurPhotoBook.m_vtPhotoFiles.add(null);
						}

					}
				}

				// Removes the book-wide entries of the slots beyond the new frame count, going
				// from the last slot down. The position sum covers only earlier pages, so it does
				// not change between passes. With 5 slots and 3 frames, slots 4 and 3 are removed.
				for (int i = mPhotoList.size() - 1; i >= mListImageFrame.size(); i--) {
					if (mPageType != 3) {
						int index = 0;
						for (int page = 0; page < PhotoBookCurlActivity.mPageListTemplate.indexOf(this); page++) {
							index += PhotoBookCurlActivity.mPageListTemplate.get(page).mPhotoList.size();
						}
						index += i;

						((PhotoBookCurlActivity) context).mCurPhotoBook.m_vtPhotoFiles.remove(index);
					}
					else  {
						((PhotoBookCurlActivity) context).mCurPhotoBook.m_vtPhotoFiles.remove(((PhotoBookCurlActivity) context).mCurPhotoBook.m_vtPhotoFiles.size() - 1);
					}
				}
				
				// Trims this page's own slots to the frame count after their book-wide entries
				// have been removed.
				for (int i = mPhotoList.size() - 1; i >= mListImageFrame.size(); i--) {
					mPhotoList.remove(i);
				}
			}

			// A photo that stored an earlier frame size replaces the parsed frame box and marks
			// the frame as edited. A stored width or height of 0 or less leaves the XML box.
			for (int i = 0; i < mListImageFrame.size(); i++) {
				if (mPhotoList.size() > i && mPhotoList.get(i) != null) {
					if (mPhotoList.get(i).otherFrameWidth > 0 && mPhotoList.get(i).otherFrameHeight > 0) {
						mListImageFrame.get(i).mIsEdited = true;
						mListImageFrame.get(i).x = mPhotoList.get(i).otherFrameX;
						mListImageFrame.get(i).y = mPhotoList.get(i).otherFrameY;
						mListImageFrame.get(i).width = mPhotoList.get(i).otherFrameWidth;
						mListImageFrame.get(i).height = mPhotoList.get(i).otherFrameHeight;
					}
				}
			}

			// A load counts as successful only when both the page element and the background were
			// found.
			isInitSuccess = true;
			if (mNodePage == null) {
				isInitSuccess = false;
			}
			if (mNodeBackground == null) {
				isInitSuccess = false;
			}

		} catch (IOException e) {
			e.printStackTrace();
		} catch (ParserConfigurationException e) {
			e.printStackTrace();
		} catch (SAXException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Reloads only the background and icons for a new template index or theme. The text frames,
	 * image frames and photo slots from the last load are kept, and mDocumentXML and mNodePage are
	 * replaced.
	 */
	public void resetBackground(Context context, int templateIdx, String themeName, int isLocal) {
		mPageTemplateIdx = templateIdx;

		// Same reduction as the constructor: an index above 11 loses 11 once, so 14 becomes 3.
		if (mPageTemplateIdx > 11) {
			mPageTemplateIdx = mPageTemplateIdx - 11;
		}

		mThemeName = themeName;
		mIsLocal = isLocal;

		try {
			isInitSuccess = false;
			mListIconFrame.clear();
			mNodeBackground = null;
			mNodePage = null;
			xmlUrl = "";

			// 경로 + xml 파일명 조합
			DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
			DocumentBuilder db = dbf.newDocumentBuilder();

			// 1. 표지
			if (mPageType == 1) {
				if (mCoverType == 2) { // 6x8
					// Unlike initPageTemplate, this choice between cover001 and preview001 follows
					// mIsLocal rather than mIsUpload.
					if (mIsLocal == 1) {
						xmlUrl = "theme/" + mThemeName + "/xml/6x8_app_" + mThemeName + "_cover001.xml";
					} else {
						xmlUrl = "theme/" + mThemeName + "/xml/6x8_app_" + mThemeName + "_preview001.xml";
					}
				} else if (mCoverType == 6) { // 6x6H
					if (mIsLocal == 1) {
						xmlUrl = "theme/" + mThemeName + "/xml/6x6H_app_" + mThemeName + "_cover001.xml";
					} else {
						xmlUrl = "theme/" + mThemeName + "/xml/6x6H_app_" + mThemeName + "_preview001.xml";
					}
				} else if (mCoverType == 3) { // 8x8
					if (mIsLocal == 1) {
						xmlUrl = "theme/" + mThemeName + "/xml/8x8_app_" + mThemeName + "_cover001.xml";
					} else {
						xmlUrl = "theme/" + mThemeName + "/xml/8x8_app_" + mThemeName + "_preview001.xml";
					}
				} else if (mCoverType == 5) { // 10x10
					if (mIsLocal == 1) {
						xmlUrl = "theme/" + mThemeName + "/xml/10x10_app_" + mThemeName + "_cover001.xml";
					} else {
						xmlUrl = "theme/" + mThemeName + "/xml/10x10_app_" + mThemeName + "_preview001.xml";
					}
				} else if (mCoverType == 8) { // 12x12H
					if (mIsLocal == 1) {
						xmlUrl = "theme/" + mThemeName + "/xml/12x12H_app_" + mThemeName + "_cover001.xml";
					} else {
						xmlUrl = "theme/" + mThemeName + "/xml/12x12H_app_" + mThemeName + "_preview001.xml";
					}
				} else if (mCoverType == 1) { // 5x7
					xmlUrl = "theme/" + mThemeName + "/xml/5x7_app_" + mThemeName + "_cover001.xml";
				} else if (mCoverType == 4) { // 6x6
					xmlUrl = "theme/" + mThemeName + "/xml/6x6_app_" + mThemeName + "_cover001.xml";
				} else if (mCoverType == 7) { // 6x8S
					xmlUrl = "theme/" + mThemeName + "/xml/6x8S_app_" + mThemeName + "_cover001.xml";
				} else if (mCoverType == 9) { // 8x8S
					xmlUrl = "theme/" + mThemeName + "/xml/8x8S_app_" + mThemeName + "_cover001.xml";
				} else if (mCoverType == 11) { // 탁상달력
					xmlUrl = "calendar/desk/" + mThemeName + "/cover_" + mCoverYear + ".xml";
				} else if (mCoverType == 33) { // 미니달력
					xmlUrl = "calendar/mini/" + mThemeName + "/cover_" + mCoverYear + ".xml";
				}
			}
			// 2. 프롤로그
			else if (mPageType == 2) {
				if (mCoverType == 3 || mCoverType == 9 || mCoverType == 4
						|| mCoverType == 6 || mCoverType == 5 || mCoverType == 8) {
					if (mHasBorder) {
						xmlUrl = "theme/" + mThemeName + "/xml/10x10_app_" + mThemeName + "_prolog001.xml";
					} else {
						xmlUrl = "theme/off/10x10_app_01_prolog_off001.xml";
					}
				} else {
					if (mHasBorder) {
						xmlUrl = "theme/" + mThemeName + "/xml/8x11_app_" + mThemeName + "_prolog001.xml";
					} else {
						xmlUrl = "theme/off/8x11_app_01_prolog_off001.xml";
					}
				}
			}
			// 3. 에필로그
			else if (mPageType == 3) {
				if (mCoverType == 3 || mCoverType == 9 || mCoverType == 4
						|| mCoverType == 6 || mCoverType == 5 || mCoverType == 8) {
					if (mHasBorder) {
						xmlUrl = "theme/" + mThemeName + "/xml/10x10_app_" + mThemeName + "_epilog001.xml";
					} else {
						xmlUrl = "theme/" + mThemeName + "/xml/10x10_app_" + mThemeName + "_epilog_off001.xml";
					}
				} else {
					if (mHasBorder) {
						xmlUrl = "theme/" + mThemeName + "/xml/8x11_app_" + mThemeName + "_epilog001.xml";
					} else {
						xmlUrl = "theme/" + mThemeName + "/xml/8x11_app_" + mThemeName + "_epilog_off001.xml";
					}
				}
			}
			// 4. 내지
			else if (mPageType == 0) {
				if (mCoverType == 3 || mCoverType == 9 || mCoverType == 4
						|| mCoverType == 6 || mCoverType == 5 || mCoverType == 8) {
					if (mHasBorder) {
						// Uses the already reduced mPageTemplateIdx, so no second reduction is
						// applied here.
						xmlUrl = String.format("theme/" + mThemeName + "/xml/10x10_app_" + mThemeName + "_page%03d.xml", mPageTemplateIdx);
					} else {
						xmlUrl = String.format("theme/off/10x10_app_01_page_off%03d.xml", mPageTemplateIdx);
					}
				} else {
					if (mHasBorder) {
						xmlUrl = String.format("theme/" + mThemeName + "/xml/8x11_app_" + mThemeName + "_page%03d.xml", mPageTemplateIdx);
					} else {
						xmlUrl = String.format("theme/off/8x11_app_01_page_off%03d.xml", mPageTemplateIdx);
					}
				}
			}
			// 5. 작은 표지
			else if (mPageType == 4) {
				// Small cover paths are built from the book type and size helpers. Type H uses
				// cover_s001 and any other type uses preview_s001.
				String strPhotoBookType = GlobalFunction.getPhotoBookType(mCoverType);
				
				if (strPhotoBookType.equals("H")) {
					xmlUrl = String.format("theme/%s/xml/%s_app_%s_cover_s001.xml", mThemeName, GlobalFunction.getPhotoBookSize(mCoverType), mThemeName);
				} else {
					xmlUrl = String.format("theme/%s/xml/%s_app_%s_preview_s001.xml", mThemeName, GlobalFunction.getPhotoBookSize(mCoverType), mThemeName);
				}
			}

			// Same source rule as initPageTemplate: the assets are used for local pages and for
			// borderless prolog and interior pages, and the cache directory otherwise.
			if (mIsLocal == 1 || (!mHasBorder && (mPageType == 2 || mPageType == 0))) {
				try (InputStream in = context.getAssets().open(xmlUrl)) {
					mDocumentXML = db.parse(in);
				}

			} else {
				try (FileInputStream in = new FileInputStream(GlobalConst.CACHE_DIR_FULL + xmlUrl)) {
					mDocumentXML = db.parse(in);
				}
			}

			Node root = mDocumentXML.getDocumentElement();
			NodeList rootListNode = root.getChildNodes();

			for (int i = 0; i < rootListNode.getLength(); i++) {
				Node item = rootListNode.item(i);
				if (item.getNodeType() == Node.ELEMENT_NODE) {
					if (item.getNodeName().equals("book")) {
						NodeList bookNodeList = item.getChildNodes();
						for (int j = 0; j < bookNodeList.getLength(); j++) {
							Node pageItem = bookNodeList.item(j);
							if (pageItem.getNodeType() == Node.ELEMENT_NODE) {
								if (pageItem.getNodeName().equals("page")) {
									mNodePage = pageItem;
									break;
								}
							}
						}
						break;
					}
				}
			}

			// 1. 배경 분리
			NodeList mListNode = mNodePage.getChildNodes();
			mListIconFrame.clear();
			
			for (int i = 0; i < mListNode.getLength(); i++) {
				Node item = mListNode.item(i);
				if (item.getNodeType() == Node.ELEMENT_NODE) {
					if (item.getNodeName().equals("image") && item.getAttributes().getNamedItem("src").getTextContent().equals("res:background")) {
						mNodeBackground = item;
					} else if (item.getNodeName().equals("image")) {
						IconFrame iconFrame = new IconFrame(item);
						mListIconFrame.add(iconFrame);
					}
				}
			}

			// Reaching this point means a page element was found, because it was dereferenced
			// above, so only the background needs checking.
			isInitSuccess = true;

			if (mNodeBackground == null) {
				isInitSuccess = false;
			}
		} catch (IOException e) {
			e.printStackTrace();
		} catch (ParserConfigurationException e) {
			e.printStackTrace();
		} catch (SAXException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Reads the page element's width attribute as a float. It returns 0 before any page is loaded
	 * and needs the attribute to be present and numeric.
	 */
	public float getPageWidth() {
		if (mNodePage == null)
			return 0;

		NamedNodeMap mapPage = mNodePage.getAttributes();

		return Float.parseFloat(mapPage.getNamedItem("width").getTextContent());
	}

	/**
	 * Reads the page element's height attribute the same way as getPageWidth.
	 */
	public float getPageHeight() {
		if (mNodePage == null)
			return 0;

		NamedNodeMap mapPage = mNodePage.getAttributes();

		return Float.parseFloat(mapPage.getNamedItem("height").getTextContent());
	}

	/**
	 * Returns the background's filename attribute, or null when no background element was found.
	 */
	public String getBackgroundImageName() {
		if (mNodeBackground != null) {
			NamedNodeMap mapBackground = mNodeBackground.getAttributes();

			return mapBackground.getNamedItem("filename").getTextContent();
		}

		return null;
	}

	// 일단 테스트용
	public void setHasBorder_test(Context context, boolean hasBorder) {
		mHasBorder = hasBorder;
		initPageTemplate(context);
	}

	/**
	 * Stores the raw index. For interior pages, initPageTemplate reduces an index above 11 when it
	 * builds the path.
	 */
	public void setTemplateIndex(Context context, int templateIndex, String themeName, int isLocal) {
		mPageTemplateIdx = templateIndex;
		mThemeName = themeName;
		mIsLocal = isLocal;
		initPageTemplate(context);
	}

	/**
	 * Writes the current photos and texts into mNodePage. Each image frame is clamped to the page,
	 * placed from its photo, and cloned. Each text frame is reflowed, written and cloned. Then all
	 * existing imageFrame and textFrame children are removed and the clones are inserted.
	 * mPhotoList must hold a non-null photo at every image frame index.
	 */
	public void setValueToDocument(String src, Context context, String date) {
		// 한페이지 복제
		ArrayList<Node> listBackgroundClone = new ArrayList<Node>();
		ArrayList<Node> listImageFrameClone = new ArrayList<Node>();
		ArrayList<Node> listTextClone = new ArrayList<Node>();

		// With another layout loaded, mNodeBackground belongs to the first document, and DOM nodes
		// can only be inserted into the document that created them. So a new image element is
		// built in mDocumentXML by copying eight attributes across.
		if (isOtherLayoutInfo) {
			Node backgroundNode = mDocumentXML.createElement("image");

			Node backgroundNodeId = mDocumentXML.createAttribute("id");
			backgroundNodeId.setTextContent(mNodeBackground.getAttributes().getNamedItem("id").getTextContent());
			backgroundNode.getAttributes().setNamedItem(backgroundNodeId);

			Node backgroundNodeFilename = mDocumentXML.createAttribute("filename");
			backgroundNodeFilename.setTextContent(mNodeBackground.getAttributes().getNamedItem("filename").getTextContent());
			backgroundNode.getAttributes().setNamedItem(backgroundNodeFilename);

			Node backgroundNodeSrc = mDocumentXML.createAttribute("src");
			backgroundNodeSrc.setTextContent(mNodeBackground.getAttributes().getNamedItem("src").getTextContent());
			backgroundNode.getAttributes().setNamedItem(backgroundNodeSrc);

			Node backgroundNodeX = mDocumentXML.createAttribute("x");
			backgroundNodeX.setTextContent(mNodeBackground.getAttributes().getNamedItem("x").getTextContent());
			backgroundNode.getAttributes().setNamedItem(backgroundNodeX);

			Node backgroundNodeY = mDocumentXML.createAttribute("y");
			backgroundNodeY.setTextContent(mNodeBackground.getAttributes().getNamedItem("y").getTextContent());
			backgroundNode.getAttributes().setNamedItem(backgroundNodeY);

			Node backgroundNodeWidth = mDocumentXML.createAttribute("width");
			backgroundNodeWidth.setTextContent(mNodeBackground.getAttributes().getNamedItem("width").getTextContent());
			backgroundNode.getAttributes().setNamedItem(backgroundNodeWidth);

			Node backgroundNodeHeight = mDocumentXML.createAttribute("height");
			backgroundNodeHeight.setTextContent(mNodeBackground.getAttributes().getNamedItem("height").getTextContent());
			backgroundNode.getAttributes().setNamedItem(backgroundNodeHeight);

			Node backgroundNodeAngle = mDocumentXML.createAttribute("angle");
			backgroundNodeAngle.setTextContent(mNodeBackground.getAttributes().getNamedItem("angle").getTextContent());
			backgroundNode.getAttributes().setNamedItem(backgroundNodeAngle);

			// 세번째 자식 앞에 넣는다.
			if (mNodePage.getChildNodes().getLength() > 2) {
				mNodePage.insertBefore(backgroundNode, mNodePage.getChildNodes().item(2));
			} else {
				mNodePage.appendChild(backgroundNode);
			}

			listBackgroundClone.add(backgroundNode.cloneNode(true));
		} else {
			listBackgroundClone.add(mNodeBackground.cloneNode(true));
		}

		// 이미지들
		for (int i = 0; i < mListImageFrame.size(); i++) {
			ImageFrame ImageFrameTmp = mListImageFrame.get(i);
			PhotoBookFile fileTmp = mPhotoList.get(i);

			// Clamping changes the frame objects themselves, so the adjusted values persist. For
			// example, x -5 becomes 0, and a width of 900 on a page 800 wide becomes 800.
			if (ImageFrameTmp.y < 0) {
				ImageFrameTmp.y = 0;
			}

			if (ImageFrameTmp.x < 0) {
				ImageFrameTmp.x = 0;
			}

			if (ImageFrameTmp.height > getPageHeight()) {
				ImageFrameTmp.height = getPageHeight();
			}

			if (ImageFrameTmp.width > getPageWidth()) {
				ImageFrameTmp.width = getPageWidth();
			}

			// Hands the frame box to setSrcNode through the photo. For example, x 100, y 50, width
			// 200 and height 150 give left 100, top 50, right 300 and bottom 200.
			fileTmp.mFrameBottom = ImageFrameTmp.y + ImageFrameTmp.height;
			fileTmp.mFrameLeft = ImageFrameTmp.x;
			fileTmp.mFrameRight = ImageFrameTmp.x + ImageFrameTmp.width;
			fileTmp.mFrameTop = ImageFrameTmp.y;

			ImageFrameTmp.setSrcNode(src, fileTmp);
			// The deep clone carries the attributes and image child just written. The original
			// curNode is removed from the page below, so curNode stays detached after this method.
			listImageFrameClone.add(ImageFrameTmp.curNode.cloneNode(true));
		}

		// 텍스트들
		if (mListTextFrame.size() > 0) {
			for (TextFrame tmpTextFrame : mListTextFrame) {
				// 날짜 보기가 꺼져 있으면 날짜 텍스트를 비운다.
				if (tmpTextFrame.mTextKind == 10) {
					if (viewDate == 0) {
						tmpTextFrame.text = "";
					}
				}

				// The packed color is passed to the reflow helper.
				int colorInt = Color.rgb(tmpTextFrame.colorR, tmpTextFrame.colorG, tmpTextFrame.colorB);

				// The text is replaced by the helper's line-broken version for the frame's font,
				// size, box and alignment, and that version is stored back in the frame.
				tmpTextFrame.text = GlobalFunction.getReLineText(context, tmpTextFrame.text, tmpTextFrame.mFontName, colorInt, tmpTextFrame.mFontSize, tmpTextFrame.width, tmpTextFrame.height,
						tmpTextFrame.mTextAlign);

				// Ordinary pages are written without rotation, with the stored font name mapped
				// through getFontName.
				tmpTextFrame.setTextValue(context, tmpTextFrame.text, GlobalFunction.getFontName(context, tmpTextFrame.mFontName),
						Integer.toString(tmpTextFrame.colorR), Integer.toString(tmpTextFrame.colorG), Integer.toString(tmpTextFrame.colorB),
						tmpTextFrame.x, tmpTextFrame.y, tmpTextFrame.width,
						tmpTextFrame.height, tmpTextFrame.mTextAlign, 0);
				listTextClone.add(tmpTextFrame.curNode.cloneNode(true));
			}
		}

		// 기존 이미지 영역이랑 텍스트 영역 지우기.
		for (int i = mNodePage.getChildNodes().getLength() - 1; i >= 0; i--) {
			Node mTempNode = mNodePage.getChildNodes().item(i);
			if (mTempNode.getNodeType() == Node.ELEMENT_NODE && mTempNode.getNodeName().equals("imageFrame")) {
				mNodePage.removeChild(mTempNode);
			} else if (mTempNode.getNodeType() == Node.ELEMENT_NODE && mTempNode.getNodeName().equals("textFrame")) {
				mNodePage.removeChild(mTempNode);
			}
		}

		// 새 이미지 영역 추가
		for (int i = listImageFrameClone.size() - 1; i >= 0; i--) {
			if (mNodePage.getChildNodes().getLength() > 4) {
				mNodePage.insertBefore(listImageFrameClone.get(i), mNodePage.getChildNodes().item(4));
			} else {
				mNodePage.appendChild(listImageFrameClone.get(i));
			}
		}

		// 새 텍스트 영역 추가
		for (int i = 0; i < listTextClone.size(); i++) {
			// Text clones go after everything else, in list order.
			mNodePage.appendChild(listTextClone.get(i));
		}
	}

	/**
	 * Cover version of setValueToDocument. The frame box is written into a fresh PhotoBookFile, so
	 * the saved photo's frame fields stay unchanged. Titles are shifted by a centering margin, and
	 * text types 5 to 8 and 11 each get their own content or font.
	 */
	public void setCoverValueToDocument(String src, String titleText, String authorText, String emailText, Context context) {
		// 한페이지 복제
		ArrayList<Node> listBackgroundClone = new ArrayList<Node>();
		ArrayList<Node> listImageFrameClone = new ArrayList<Node>();
		ArrayList<Node> listTextClone = new ArrayList<Node>();

		if (isOtherLayoutInfo) {
			Node backgroundNode = mDocumentXML.createElement("image");

			Node backgroundNodeId = mDocumentXML.createAttribute("id");
			backgroundNodeId.setTextContent(mNodeBackground.getAttributes().getNamedItem("id").getTextContent());
			backgroundNode.getAttributes().setNamedItem(backgroundNodeId);

			Node backgroundNodeFilename = mDocumentXML.createAttribute("filename");
			backgroundNodeFilename.setTextContent(mNodeBackground.getAttributes().getNamedItem("filename").getTextContent());
			backgroundNode.getAttributes().setNamedItem(backgroundNodeFilename);

			Node backgroundNodeSrc = mDocumentXML.createAttribute("src");
			backgroundNodeSrc.setTextContent(mNodeBackground.getAttributes().getNamedItem("src").getTextContent());
			backgroundNode.getAttributes().setNamedItem(backgroundNodeSrc);

			Node backgroundNodeX = mDocumentXML.createAttribute("x");
			backgroundNodeX.setTextContent(mNodeBackground.getAttributes().getNamedItem("x").getTextContent());
			backgroundNode.getAttributes().setNamedItem(backgroundNodeX);

			Node backgroundNodeY = mDocumentXML.createAttribute("y");
			backgroundNodeY.setTextContent(mNodeBackground.getAttributes().getNamedItem("y").getTextContent());
			backgroundNode.getAttributes().setNamedItem(backgroundNodeY);

			Node backgroundNodeWidth = mDocumentXML.createAttribute("width");
			backgroundNodeWidth.setTextContent(mNodeBackground.getAttributes().getNamedItem("width").getTextContent());
			backgroundNode.getAttributes().setNamedItem(backgroundNodeWidth);

			Node backgroundNodeHeight = mDocumentXML.createAttribute("height");
			backgroundNodeHeight.setTextContent(mNodeBackground.getAttributes().getNamedItem("height").getTextContent());
			backgroundNode.getAttributes().setNamedItem(backgroundNodeHeight);

			Node backgroundNodeAngle = mDocumentXML.createAttribute("angle");
			backgroundNodeAngle.setTextContent(mNodeBackground.getAttributes().getNamedItem("angle").getTextContent());
			backgroundNode.getAttributes().setNamedItem(backgroundNodeAngle);

			// The new node is appended first, then insertBefore moves it before child position 2.
			// DOM insertion of a node already in the tree moves it rather than duplicating it.
			mNodePage.appendChild(backgroundNode);
			// 세번째 자식 앞으로 옮긴다.
			if (mNodePage.getChildNodes().getLength() > 2) {
				mNodePage.insertBefore(backgroundNode, mNodePage.getChildNodes().item(2));
			} else {
				mNodePage.appendChild(backgroundNode);
			}

			listBackgroundClone.add(backgroundNode.cloneNode(true));
		} else {
			listBackgroundClone.add(mNodeBackground.cloneNode(true));
		}

		getPageWidth();
		getPageHeight();

		float marginX = 0;
		float marginY = 0;

		// A second cover template is loaded with the same cover type, theme and source but with
		// mIsUpload false, so cover types 2, 3, 5, 6 and 8 read its preview001 file. The margins
		// are half the size difference. For example, page width 1000 and template width 900 give
		// marginX 50.
		if (mPageType == 1) {
			PageTemplate coverTemplate = new PageTemplate(context, 1, mCoverType, mThemeName, mIsLocal);
			float coverTemplateWidth = coverTemplate.getPageWidth();
			float coverTemplateHeight = coverTemplate.getPageHeight();

			marginX = (getPageWidth() - coverTemplateWidth) / 2.0f;
			marginY = (getPageHeight() - coverTemplateHeight) / 2.0f;
		}

		// 이미지들
		for (int i = 0; i < mListImageFrame.size(); i++) {
			ImageFrame ImageFrameTmp = mListImageFrame.get(i);
			// Same clamping to the page as setValueToDocument, applied to the frame objects.
			if (ImageFrameTmp.y < 0) {
				ImageFrameTmp.y = 0;
			}

			if (ImageFrameTmp.x < 0) {
				ImageFrameTmp.x = 0;
			}

			if (ImageFrameTmp.height > getPageHeight()) {
				ImageFrameTmp.height = getPageHeight();
			}

			if (ImageFrameTmp.width > getPageWidth()) {
				ImageFrameTmp.width = getPageWidth();
			}

			// mPhotoList needs a non-null photo at every frame index. The photo's fields are
			// carried over one by one so the frame box and margin shift below go only into the
			// temporary file.
			PhotoBookFile fileTmp = mPhotoList.get(i);
			PhotoBookFile fileTmp2 = new PhotoBookFile();

			fileTmp2.mIsEdited = fileTmp.mIsEdited;
			fileTmp2.m_Height = fileTmp.m_Height;
			fileTmp2.m_nRotation = fileTmp.m_nRotation;
			fileTmp2.m_nThumbId = fileTmp.m_nThumbId;
			fileTmp2.m_strFilePath = fileTmp.m_strFilePath;
			fileTmp2.m_strTakenDate = fileTmp.m_strTakenDate;
			fileTmp2.m_Width = fileTmp.m_Width;
			fileTmp2.mCropBottom = fileTmp.mCropBottom;
			fileTmp2.mCropLeft = fileTmp.mCropLeft;
			fileTmp2.mCropRight = fileTmp.mCropRight;
			fileTmp2.mCropTop = fileTmp.mCropTop;

			fileTmp2.mFrameBottom = ImageFrameTmp.y + ImageFrameTmp.height;
			fileTmp2.mFrameLeft = ImageFrameTmp.x;
			fileTmp2.mFrameRight = ImageFrameTmp.x + ImageFrameTmp.width;
			fileTmp2.mFrameTop = ImageFrameTmp.y;

			fileTmp2.mHasBorder = fileTmp.mHasBorder;

			fileTmp2.mImageBottom = fileTmp.mImageBottom;
			fileTmp2.mImageLeft = fileTmp.mImageLeft;
			fileTmp2.mImageRight = fileTmp.mImageRight;
			fileTmp2.mImageTop = fileTmp.mImageTop;

			fileTmp2.mMatrixValues = fileTmp.mMatrixValues;

			fileTmp2.uploadFileName = fileTmp.uploadFileName;
			fileTmp2.maskType = fileTmp.maskType;
			// The group comes from the image frame, not from the photo.
			fileTmp2.groupName = ImageFrameTmp.groupName;

			// Only photos that stored an earlier frame size are shifted by the margin. For
			// example, marginX 50 moves left 100 to 150.
			if (fileTmp.otherFrameWidth > 0 && fileTmp.otherFrameHeight > 0) {
				fileTmp2.mFrameLeft += marginX;
				fileTmp2.mFrameRight += marginX;
				fileTmp2.mFrameTop += marginY;
				fileTmp2.mFrameBottom += marginY;
			}

			ImageFrameTmp.setSrcNode(src, fileTmp2);
			listImageFrameClone.add(ImageFrameTmp.curNode.cloneNode(true));
		}

		// 텍스트들
		if (mListTextFrame.size() > 0) {
			for (TextFrame tmpTextFrame : mListTextFrame) {
				// 날짜 보기가 꺼져 있으면 날짜 텍스트를 비운다.
				if (tmpTextFrame.mTextKind == 10) {
					if (viewDate == 0) {
						tmpTextFrame.text = "";
					}
				}

				int colorInt = Color.rgb(tmpTextFrame.colorR, tmpTextFrame.colorG, tmpTextFrame.colorB);

				tmpTextFrame.text = GlobalFunction.getReLineText(context, tmpTextFrame.text, tmpTextFrame.mFontName, colorInt, tmpTextFrame.mFontSize, tmpTextFrame.width, tmpTextFrame.height,
						tmpTextFrame.mTextAlign);

				if (tmpTextFrame.mTextType == 5 || tmpTextFrame.mTextType == 6) {
					// 제목: 표지 크기 차이만큼 옮기고 세로 제목은 90도 회전
					tmpTextFrame.setTextValue(context, titleText, GlobalFunction.getFontName(context, tmpTextFrame.mFontName),
							Integer.toString(tmpTextFrame.colorR), Integer.toString(tmpTextFrame.colorG), Integer.toString(tmpTextFrame.colorB),
							tmpTextFrame.x + marginX, tmpTextFrame.y + marginY, tmpTextFrame.width,
							tmpTextFrame.height, tmpTextFrame.mTextAlign, tmpTextFrame.mTextType == 6 ? 90 : 0);
				} else if (tmpTextFrame.mTextType == 7) {
					// Author frames show authorText in the fixed font 나눔고딕, with no margin shift.
					tmpTextFrame.setTextValue(context, authorText, "나눔고딕", Integer.toString(tmpTextFrame.colorR), Integer.toString(tmpTextFrame.colorG), Integer.toString(tmpTextFrame.colorB),
							tmpTextFrame.x, tmpTextFrame.y, tmpTextFrame.width,
							tmpTextFrame.height, tmpTextFrame.mTextAlign, 0);
				} else if (tmpTextFrame.mTextType == 8) {
					// Creation-date frames ignore their stored text and show today's date
					// formatted by getDateString.
					tmpTextFrame.setTextValue(context, GlobalFunction.getDateString(new Date()), "나눔고딕", Integer.toString(tmpTextFrame.colorR), Integer.toString(tmpTextFrame.colorG),
							Integer.toString(tmpTextFrame.colorB),
							tmpTextFrame.x, tmpTextFrame.y, tmpTextFrame.width,
							tmpTextFrame.height, tmpTextFrame.mTextAlign, 0);
				} else if (tmpTextFrame.mTextType == 11) {
					// Epilogue-only frames keep their text but use the fixed font 나눔고딕.
					tmpTextFrame.setTextValue(context, tmpTextFrame.text, "나눔고딕", Integer.toString(tmpTextFrame.colorR), Integer.toString(tmpTextFrame.colorG), Integer.toString(tmpTextFrame.colorB),
							tmpTextFrame.x, tmpTextFrame.y, tmpTextFrame.width,
							tmpTextFrame.height, tmpTextFrame.mTextAlign, 0);
				} else {
					// Any other frame keeps its text and its own mapped font, unshifted and
					// unrotated.
					tmpTextFrame.setTextValue(context, tmpTextFrame.text, GlobalFunction.getFontName(context, tmpTextFrame.mFontName),
							Integer.toString(tmpTextFrame.colorR), Integer.toString(tmpTextFrame.colorG), Integer.toString(tmpTextFrame.colorB),
							tmpTextFrame.x, tmpTextFrame.y, tmpTextFrame.width,
							tmpTextFrame.height, tmpTextFrame.mTextAlign, 0);
				}

				listTextClone.add(tmpTextFrame.curNode.cloneNode(true));
			}
		}

		// 기존 이미지 영역이랑 텍스트 영역 지우기.
		for (int i = mNodePage.getChildNodes().getLength() - 1; i >= 0; i--) {
			Node mTempNode = mNodePage.getChildNodes().item(i);
			if (mTempNode.getNodeType() == Node.ELEMENT_NODE && mTempNode.getNodeName().equals("imageFrame")) {
				mNodePage.removeChild(mTempNode);
			} else if (mTempNode.getNodeType() == Node.ELEMENT_NODE && mTempNode.getNodeName().equals("textFrame")) {
				mNodePage.removeChild(mTempNode);
			}
		}

		// 새 이미지 영역 추가
		for (int i = listImageFrameClone.size() - 1; i >= 0; i--) {
			if (mNodePage.getChildNodes().getLength() > 4) {
				mNodePage.insertBefore(listImageFrameClone.get(i), mNodePage.getChildNodes().item(4));
			} else {
				mNodePage.appendChild(listImageFrameClone.get(i));
			}
		}

		// 새 텍스트 영역 추가
		for (int i = 0; i < listTextClone.size(); i++) {
			mNodePage.appendChild(listTextClone.get(i));
		}
	}

	/**
	 * Restyles the existing border element of each image frame. borderColor indexes
	 * PhotoBookContents.RORDER_COLORS_STR, so it must be a valid index into that array.
	 */
	public void setImageBorder(int borderColor) {
		for (int i = 0; i < mListImageFrame.size(); i++) {
			mListImageFrame.get(i).setImageBorder(borderColor);
		}
	}

	/**
	 * Returns the last chosen path, which after an other-layout load is otherLayoutXmlUrl.
	 */
	public String getXmlUrl() {
		return xmlUrl;
	}

	/**
	 * A page child with a box. The DOM constructor parses the x, y, width and height attributes as
	 * floats, so each must be present and numeric. The no-argument constructor leaves curNode null
	 * and the box at 0.
	 */
	public class PageElement implements Serializable {
		public Node curNode;
		public float x;
		public float y;
		public float width;
		public float height;

		public PageElement(Node _node) {
			this.curNode = _node;
			this.x = Float.parseFloat(curNode.getAttributes().getNamedItem("x").getTextContent());
			this.y = Float.parseFloat(curNode.getAttributes().getNamedItem("y").getTextContent());
			this.width = Float.parseFloat(curNode.getAttributes().getNamedItem("width").getTextContent());
			this.height = Float.parseFloat(curNode.getAttributes().getNamedItem("height").getTextContent());
		}

		public PageElement() {

		}

	}

	/**
	 * An image child other than the background, which also records its filename attribute.
	 */
	public class IconFrame extends PageElement {
		public String filename;

		public IconFrame(Node _node) {
			super(_node);
			filename = curNode.getAttributes().getNamedItem("filename").getTextContent();
		}
	}

	/**
	 * A photo slot on the page. mImageType and groupName come from the publogapp and
	 * publogapp_option attributes, and setSrcNode writes a photo into the node.
	 */
	public class ImageFrame extends PageElement implements Serializable {
		public boolean mIsEdited = false;
		public String groupName = "";
		public int mImageType;

		public ImageFrame(Node _node) {
			super(_node);
			String tmpGroup = "";

			// The value 왼쪽사진 gives type 1 and group leftphoto, and any other value gives type 2
			// and rightphoto. Without the attribute, the type stays 0 and the group stays empty.
			if (curNode.getAttributes().getNamedItem("publogapp") != null) {
				tmpGroup = curNode.getAttributes().getNamedItem("publogapp").getTextContent();

				if (tmpGroup.equals("왼쪽사진")) {
					this.mImageType = 1;
					groupName = "leftphoto";
				} else {
					this.mImageType = 2;
					groupName = "rightphoto";
				}
			}

			// Reads key:value pairs separated by semicolons, and a group key overrides the group
			// set above. For example, "group:a;type:photo" sets group a. Parsing stops at the
			// first entry without a colon.
			if (curNode.getAttributes().getNamedItem("publogapp_option") != null) {
				tmpGroup = curNode.getAttributes().getNamedItem("publogapp_option").getTextContent();
				String[] stringSplit = tmpGroup.split(";");

				for (int j = 0; j < stringSplit.length; j++) {
					String[] splitString = stringSplit[j].split(":");

					if (splitString.length < 2)
						break;

					String tmpKey = splitString[0];
					String tmpValue = splitString[1];

					if (tmpKey.equals("group")) {
						groupName = tmpValue;
					}
				}
			}
		}

		/**
		 * Copies only the group name. The copy has no node and a zero box.
		 */
		public ImageFrame copy() {
			ImageFrame copyFrame = new ImageFrame();
			copyFrame.groupName = groupName;
			return copyFrame;
		}

		public ImageFrame() {
		}

		/**
		 * Writes the frame geometry, the border shape and a new image child into curNode. Every
		 * exception is caught and printed, so a failure part-way leaves only the attributes set so
		 * far.
		 */
		public void setSrcNode(String src, PhotoBookFile file) {
			try {
				float frameLeft;
				float frameTop;
				float frameWidth;
				float frameHeight;

				// With a border, the box is inset 4.55 on each side, so width and height shrink by
				// 9.1. For example, left 100 and right 300 give x 104.55 and width 190.9.
				if (m_nBorderColorIdx > -1 && mHasBorder) {
					frameLeft = file.mFrameLeft + 4.55f;
					frameTop = file.mFrameTop + 4.55f;
					frameWidth = file.mFrameRight - file.mFrameLeft - 9.1f;
					frameHeight = file.mFrameBottom - file.mFrameTop - 9.1f;
				} else {
					frameLeft = file.mFrameLeft;
					frameTop = file.mFrameTop;
					frameWidth = file.mFrameRight - file.mFrameLeft;
					frameHeight = file.mFrameBottom - file.mFrameTop;
				}

				// Writes the box as plain float text, for example 104.55.
				Node nodeTmp = mDocumentXML.createAttribute("x");
				nodeTmp.setTextContent(frameLeft + "");
				curNode.getAttributes().setNamedItem(nodeTmp);

				nodeTmp = mDocumentXML.createAttribute("y");
				nodeTmp.setTextContent(frameTop + "");
				curNode.getAttributes().setNamedItem(nodeTmp);

				nodeTmp = mDocumentXML.createAttribute("width");
				nodeTmp.setTextContent(frameWidth + "");
				curNode.getAttributes().setNamedItem(nodeTmp);

				nodeTmp = mDocumentXML.createAttribute("height");
				nodeTmp.setTextContent(frameHeight + "");
				curNode.getAttributes().setNamedItem(nodeTmp);

				// Produces for example "group:leftphoto;type:photo;img-type:rect;". maskType 1
				// gives circle and any other value gives rect.
				nodeTmp = mDocumentXML.createAttribute("publogapp_option");
				String fenralixStr = "";

				fenralixStr = fenralixStr.concat("group:" + file.groupName + ";");
				fenralixStr = fenralixStr.concat("type:photo;");

				if (file.maskType == 1) {
					fenralixStr = fenralixStr.concat("img-type:circle;");
				} else {
					fenralixStr = fenralixStr.concat("img-type:rect;");
				}

				nodeTmp.setTextContent(fenralixStr);

				curNode.getAttributes().setNamedItem(nodeTmp);

				// The border shape is replaced before the image child is appended, so in curNode
				// the shape comes before the new image.
				setImageBorder(m_nBorderColorIdx, file.maskType);

				Node mImageNode = mDocumentXML.createElement("image");

				// An edited photo gets its own image box. Its image offsets are relative to the
				// frame, so the frame's left and top are added. For example, frame left 100 and
				// image left -20 without a border give x 80. An unedited photo gets no box and
				// uses the outer alignment set below.
				if (file.mIsEdited) {
					if (m_nBorderColorIdx > -1 && mHasBorder) {
						frameLeft = file.mImageLeft + file.mFrameLeft + 4.55f;
						frameTop = file.mImageTop + file.mFrameTop + 4.55f;
						frameWidth = file.mImageRight - file.mImageLeft - 9.1f;
						frameHeight = file.mImageBottom - file.mImageTop - 9.1f;
					} else {
						frameLeft = file.mImageLeft + file.mFrameLeft;
						frameTop = file.mImageTop + file.mFrameTop;
						frameWidth = file.mImageRight - file.mImageLeft;
						frameHeight = file.mImageBottom - file.mImageTop;
					}

					nodeTmp = mDocumentXML.createAttribute("x");
					nodeTmp.setTextContent(frameLeft + "");
					mImageNode.getAttributes().setNamedItem(nodeTmp);

					nodeTmp = mDocumentXML.createAttribute("y");
					nodeTmp.setTextContent(frameTop + "");
					mImageNode.getAttributes().setNamedItem(nodeTmp);

					nodeTmp = mDocumentXML.createAttribute("width");
					nodeTmp.setTextContent(frameWidth + "");
					mImageNode.getAttributes().setNamedItem(nodeTmp);

					nodeTmp = mDocumentXML.createAttribute("height");
					nodeTmp.setTextContent(frameHeight + "");
					mImageNode.getAttributes().setNamedItem(nodeTmp);
				}

				nodeTmp = mDocumentXML.createAttribute("filename");
				// The name is uploadFileName plus the file extension, and src puts the caller's
				// prefix in front of the same name.
				nodeTmp.setTextContent(file.uploadFileName + "." + file.getFileExtension());
				mImageNode.getAttributes().setNamedItem(nodeTmp);

				nodeTmp = mDocumentXML.createAttribute("src");
				nodeTmp.setTextContent(src + file.uploadFileName + "." + file.getFileExtension());

				mImageNode.getAttributes().setNamedItem(nodeTmp);

				// inJustDecodeBounds reads only the image dimensions without allocating pixels. If
				// the file cannot be decoded, outWidth and outHeight are -1, and those values are
				// written.
				BitmapFactory.Options option = new BitmapFactory.Options();
				option.inJustDecodeBounds = true;

				BitmapFactory.decodeFile(file.m_strFilePath, option);
				int width1 = option.outWidth;
				int height1 = option.outHeight;

				nodeTmp = mDocumentXML.createAttribute("src-width");
				nodeTmp.setTextContent(width1 + "");
				mImageNode.getAttributes().setNamedItem(nodeTmp);

				nodeTmp = mDocumentXML.createAttribute("src-height");
				nodeTmp.setTextContent(height1 + "");
				mImageNode.getAttributes().setNamedItem(nodeTmp);

				nodeTmp = mDocumentXML.createAttribute("filter");
				nodeTmp.setTextContent("color:none");
				mImageNode.getAttributes().setNamedItem(nodeTmp);

				nodeTmp = mDocumentXML.createAttribute("align");
				if (file.mIsEdited) {
					nodeTmp.setTextContent("stretch");
				} else {
					nodeTmp.setTextContent("outer");
				}
				mImageNode.getAttributes().setNamedItem(nodeTmp);

				nodeTmp = mDocumentXML.createAttribute("rotate-flip");
				// A rotation other than 0, 90, 180 or 270 gets no value set on the attribute.
				if (file.m_nRotation == 0) {
					nodeTmp.setTextContent("none");
				} else if (file.m_nRotation == 90) {
					nodeTmp.setTextContent("rotate90");
				} else if (file.m_nRotation == 180) {
					nodeTmp.setTextContent("rotate180");
				} else if (file.m_nRotation == 270) {
					nodeTmp.setTextContent("rotate270");
				}

				mImageNode.getAttributes().setNamedItem(nodeTmp);

				// The image child gets the same option string as the frame.
				nodeTmp = mDocumentXML.createAttribute("publogapp_option");
				fenralixStr = "";

				fenralixStr = fenralixStr.concat("group:" + file.groupName + ";");
				fenralixStr = fenralixStr.concat("type:photo;");

				if (file.maskType == 1) {
					fenralixStr = fenralixStr.concat("img-type:circle;");
				} else {
					fenralixStr = fenralixStr.concat("img-type:rect;");
				}

				nodeTmp.setTextContent(fenralixStr);

				mImageNode.getAttributes().setNamedItem(nodeTmp);

				curNode.appendChild(mImageNode);

			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		/**
		 * Replaces the frame's border shape. The first rect child is removed and a new rect is
		 * appended, or an ellipse when imgType is 1. A borderColor above -1 fills and strokes with
		 * that table color at width 7, and -1 gives no fill and no stroke.
		 */
		public void setImageBorder(int borderColor, int imgType) {
			Node nodeTmp, nodeRect;
			NodeList rectNodes = curNode.getChildNodes();

			for (int j = 0; j < rectNodes.getLength(); j++) {
				nodeRect = rectNodes.item(j);

				if (nodeRect.getNodeType() == Node.ELEMENT_NODE && nodeRect.getNodeName().equals("rect")) {
					curNode.removeChild(nodeRect);
					break;
				}
			}

			Node rectNode = mDocumentXML.createElement("rect");

			if (imgType == 1) {
				rectNode = mDocumentXML.createElement("ellipse");
			}

			String strStyle;

			if (borderColor > -1) {
				nodeTmp = mDocumentXML.createAttribute("target");
				nodeTmp.setTextContent("auto");
				rectNode.getAttributes().setNamedItem(nodeTmp);

				String strColor = PhotoBookContents.RORDER_COLORS_STR[borderColor];
				strStyle = "fill:" + strColor + ";" + "fill-opacity:1; stroke:" + strColor + ";" + "stroke-width:7;" + "stroke-opacity:1;" + "stroke-dash:solid;" + "stroke-join:miter;"
						+ "stroke-cap:butt;" + "stroke-start-anchor:none;" + "stroke-end-anchor:none;";
			} else {
				strStyle = "fill:none;" + "fill-opacity:1;" + "stroke:none;" + "stroke-width:0.1;" + "stroke-opacity:1;" + "stroke-dash:solid;" + "stroke-join:miter;" + "stroke-cap:butt;"
						+ "stroke-start-anchor:none;" + "stroke-end-anchor:none;";
			}

			nodeTmp = mDocumentXML.createAttribute("style");
			nodeTmp.setTextContent(strStyle);
			rectNode.getAttributes().setNamedItem(nodeTmp);

			// Only imgType 0 gets a radius attribute.
			if (imgType == 0) {
				nodeTmp = mDocumentXML.createAttribute("radius");
				nodeTmp.setTextContent("0");
				rectNode.getAttributes().setNamedItem(nodeTmp);
			}

			curNode.appendChild(rectNode);
		}

		/**
		 * Recolors the first rect child in place and sets its target to auto. A frame without a
		 * rect is left unchanged, and the rect must already carry a style attribute.
		 */
		public void setImageBorder(int borderColor) {
			Node nodeTmp;
			NodeList rectNodes = curNode.getChildNodes();

			for (int j = 0; j < rectNodes.getLength(); j++) {
				nodeTmp = rectNodes.item(j);

				if (nodeTmp.getNodeType() == Node.ELEMENT_NODE && nodeTmp.getNodeName().equals("rect")) {
					String strColor = PhotoBookContents.RORDER_COLORS_STR[borderColor];
					String strStyle = "fill:" + strColor + ";" + "fill-opacity:1; stroke:" + strColor + ";" + "stroke-width:7;" + "stroke-opacity:1;" + "stroke-dash:solid;" + "stroke-join:miter;"
							+ "stroke-cap:butt;" + "stroke-start-anchor:none;" + "stroke-end-anchor:none;";

					nodeTmp.getAttributes().getNamedItem("style").setTextContent(strStyle);

					Node targetAttr = mDocumentXML.createAttribute("target");
					targetAttr.setTextContent("auto");
					nodeTmp.getAttributes().setNamedItem(targetAttr);

					break;
				}
			}
		}
	}

	/**
	 * A text box on the page. Its type and kind come from the publogapp attributes or the page
	 * type, and its text, color, size and alignment come from the first text child's style.
	 */
	public class TextFrame extends PageElement {
		public String text = "";
		/**
		 * -1 until classified. 1 and 2 are writing, 3 and 4 are taken dates, 5 and 6 are titles, 7
		 * is author, 8 is creation date and 11 is epilogue text, as set in the constructor.
		 */
		public int mTextType = -1;
		public Paint.Align mTextAlign = Paint.Align.CENTER;
		public String mVerticalAlign = "middle";
		public String mFontName = "nanumgothic";
		public int mFontSize = 14;
		public String groupName = "";

		/**
		 * 10 marks date frames, which the date fill and the date clearing both look for. Ordinary
		 * text keeps 9.
		 */
		public int mTextKind = 9;

		/**
		 * Filled from a style color of the form rgb(r,g,b).
		 */
		public int colorR, colorG, colorB;

		public TextFrame(Node _node) {
			super(_node);

			try {
				// Maps the publogapp label to a type and a kind. The two taken-date labels also
				// set the left or right photo group so setDate can find the matching photo.
				if (curNode.getAttributes().getNamedItem("publogapp") != null) {
					String textType = curNode.getAttributes().getNamedItem("publogapp").getTextContent();

					if (textType.equals("왼쪽촬영일")) {
						mTextType = 3; // 왼쪽촬영일
						mTextKind = 10;
						groupName = "leftphoto";
					} else if (textType.equals("왼쪽글쓰기")) {
						mTextType = 1; // 왼쪽글쓰기
						mTextKind = 9;
					} else if (textType.equals("오른쪽촬영일")) {
						mTextType = 4; // 오른쪽촬영일
						mTextKind = 10;
						groupName = "rightphoto";
					} else if (textType.equals("오른쪽글쓰기")) {
						mTextType = 2; // 오른쪽글쓰기
						mTextKind = 9;
					} else if (textType.equals("가로제목")) {
						mTextType = 5; // 가로 제목
						mTextKind = 5;
					} else if (textType.equals("세로제목")) {
						mTextType = 6; // 세로 제목
						mTextKind = 6;
					} else if (textType.equals("글쓰기")) {
						mTextType = 1; // 글쓰기
						mTextKind = 9;
					} else if (textType.equals("지은이")) {
						mTextType = 7; // 지은이
						mTextKind = 7;
					} else if (textType.equals("만든일")) {
						mTextType = 8; // 만든일
						mTextKind = 8;
					}
				}

				// The group and type options override the label. type:date sets kind 10 and any
				// other type sets 9. For example, "group:leftphoto;type:date" gives a leftphoto
				// date frame.
				if (curNode.getAttributes().getNamedItem("publogapp_option") != null) {
					String tmpGroup = curNode.getAttributes().getNamedItem("publogapp_option").getTextContent();
					String[] stringSplit = tmpGroup.split(";");

					for (int j = 0; j < stringSplit.length; j++) {
						String[] splitString = stringSplit[j].split(":");

						if (splitString.length < 2)
							break;

						String tmpKey = splitString[0];
						String tmpValue = splitString[1];

						if (tmpKey.equals("group")) {
							groupName = tmpValue;
						}

						if (tmpKey.equals("type")) {
							if (tmpValue.equals("date")) {
								mTextKind = 10;
							} else {
								mTextKind = 9;
							}
						}
					}
				}

				// Epilogue frames without either attribute get type and kind 11.
				if (curNode.getAttributes().getNamedItem("publogapp_option") == null &&

				curNode.getAttributes().getNamedItem("publogapp") == null && PageTemplate.this.mPageType == 3) {
					mTextType = 11;
					mTextKind = 11;
				}

				// Cover frames still unclassified are classed by their angle attribute, truncated
				// to an int. For example, "0.5" gives 0 and a horizontal title (5), and
				// "90.000000" gives a vertical title (6).
				if (mTextType == -1 && PageTemplate.this.mPageType == 1) {
					// xml angle 값으로 보고 정함.
					int mAngle;

					mAngle = (int) Float.parseFloat(curNode.getAttributes().getNamedItem("angle").getTextContent());

					if (mAngle == 0) {
						mTextType = 5;
						mTextKind = 5;
					} else {
						mTextType = 6;
						mTextKind = 6;
					}
				}

				// Parses every text child, so the last one wins. The text is its whole text
				// content. The font size is truncated, so 14.5 gives 14. Alignment left or right
				// is applied and anything else keeps CENTER. Any exception in the constructor is
				// printed and leaves the fields set up to that point.
				NodeList childItem = curNode.getChildNodes();

				for (int i = 0; i < childItem.getLength(); i++) {
					Node tmpNode = childItem.item(i);
					if (tmpNode.getNodeType() == Node.ELEMENT_NODE) {
						if (tmpNode.getNodeName().equals("text")) {
							text = tmpNode.getTextContent();

							String style = tmpNode.getAttributes().getNamedItem("style").getTextContent();
							String[] stringSplit = style.split(";");
							for (String rule : stringSplit) {
								String[] splitString = rule.split(":");
								if (splitString[0].equals("color")) {
									// The color value is cut between the parentheses and split on
									// commas. For example, "rgb(10,20,30)" gives 10, 20 and 30.
									String material1 = splitString[1].split("\\(")[1];
									String material2 = material1.split("\\)")[0];
									String[] colorString = material2.split(",");

									colorR = Integer.parseInt(colorString[0]);
									colorG = Integer.parseInt(colorString[1]);
									colorB = Integer.parseInt(colorString[2]);
								} else if (splitString[0].equals("font-size")) {
									this.mFontSize = (int) Float.parseFloat(splitString[1]);
								} else if (splitString[0].equals("text-align")) {
									String tmpAlign = splitString[1];
									if (tmpAlign.equals("left")) {
										this.mTextAlign = Paint.Align.LEFT;
									} else if (tmpAlign.equals("right")) {
										this.mTextAlign = Paint.Align.RIGHT;
									}
								} else if (splitString[0].equals("vertical-align")) {
									this.mVerticalAlign = splitString[1];
								}
							}
						}
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		/**
		 * Copies the text, group and font settings but not the box, alignment, vertical alignment
		 * or node.
		 */
		public TextFrame copy() {
			TextFrame copyFrame = new TextFrame();
			copyFrame.groupName = groupName;
			copyFrame.text = text;
			copyFrame.mTextKind = mTextKind;
			copyFrame.mTextType = mTextType;
			copyFrame.mFontSize = mFontSize;
			copyFrame.mFontName = mFontName;
			copyFrame.colorR = colorR;
			copyFrame.colorG = colorG;
			copyFrame.colorB = colorB;

			return copyFrame;
		}

		public TextFrame() {
		}

		/**
		 * Rewrites curNode's box, its angle and the first text child.
		 */
		public void setTextValue(Context context, String value, String FontName, String colorR, String colorG, String colorB, float left, float top, float width, float height, Paint.Align textAlign, int rotate) {
			Node nodeTmp = mDocumentXML.createAttribute("x");
			nodeTmp.setTextContent(left + "");
			curNode.getAttributes().setNamedItem(nodeTmp);

			nodeTmp = mDocumentXML.createAttribute("y");
			nodeTmp.setTextContent(top + "");
			curNode.getAttributes().setNamedItem(nodeTmp);

			nodeTmp = mDocumentXML.createAttribute("width");
			nodeTmp.setTextContent(width + "");
			curNode.getAttributes().setNamedItem(nodeTmp);

			nodeTmp = mDocumentXML.createAttribute("height");
			nodeTmp.setTextContent(height + "");
			curNode.getAttributes().setNamedItem(nodeTmp);

			nodeTmp = mDocumentXML.createAttribute("angle");
			// The angle is written as, for example, "90.000000".
			nodeTmp.setTextContent(rotate + ".000000");
			curNode.getAttributes().setNamedItem(nodeTmp);

			NodeList childItem = curNode.getChildNodes();

			for (int i = 0; i < childItem.getLength(); i++) {
				Node tmpNode = childItem.item(i);
				if (tmpNode.getNodeType() == Node.ELEMENT_NODE) {
					if (tmpNode.getNodeName().equals("text")) {
						// 기존 텍스트 자식을 모두 지운다.
						while (tmpNode.getFirstChild() != null) {
							tmpNode.removeChild(tmpNode.getFirstChild());
						}

						// The reflow uses the frame's own mFontName, mFontSize and mTextAlign, not
						// the FontName and textAlign arguments. Only the width comes from the
						// arguments.
						value = GlobalFunction.getXMLText(context, value, mFontName, mFontSize, width, mTextAlign);

						// Wrapped as CDATA so the text is stored literally, without being parsed
						// as markup.
						tmpNode.appendChild(mDocumentXML.createCDATASection(value));

						String style = tmpNode.getAttributes().getNamedItem("style").getTextContent();
						String[] stringSplit = style.split(";");

						style = "";
						boolean isLineHeight = false;
						// Rebuilds the style rule by rule. font-family takes the quoted FontName,
						// font-size takes mFontSize, color takes the arguments, and text-align
						// takes textAlign. An empty vertical-align becomes top, and line-height is
						// dropped when its value is 1. Unknown rules are kept as they are.
						for (String rule : stringSplit) {
							String[] splitString = rule.split(":");
							if (splitString[0].equals("font-family")) {
								style = style + "font-family:'" + FontName + "';";
							} else if (splitString[0].equals("font-size")) {
								style = style + "font-size:" + mFontSize + ";";
							} else if (splitString[0].equals("color")) {
								style = style + "color:rgb(" + colorR + "," + colorG + "," + colorB + ");";
							} else if (splitString[0].equals("text-align")) {
								String alignStr = "center";
								if (textAlign == Paint.Align.CENTER) {
									alignStr = "center";
								} else if (textAlign == Paint.Align.LEFT) {
									alignStr = "left";
								} else if (textAlign == Paint.Align.RIGHT) {
									alignStr = "right";
								}

								style = style + "text-align:" + alignStr + ";";

							} else if (splitString[0].equals("vertical-align")) {
								if (splitString[1].equals("")) {
									splitString[1] = "top";
								}

								style = style + "vertical-align:" + splitString[1] + ";";
							} else if (splitString[0].equals("line-height")) {
								if (getLineHeightSize() != 1) {
									style = style + "line-height:" + getLineHeightSize() + ";";
								}
								isLineHeight = true;
							} else {
								style = style + rule + ";";
							}
						}

						// Adds line-height when the old style had none and the computed value is
						// not 1.
						if (!isLineHeight && getLineHeightSize() != 1) {
							style += "line-height:" + getLineHeightSize() + ";";
						}

						// Appended after the rebuilt rules before the style is stored back.
						style += "text-layout:nowarp;";
						tmpNode.getAttributes().getNamedItem("style").setTextContent(style);
						break;
					}
				}
			}
		}

		// 줄간격 사이즈
		public float getLineHeightSize() {
			// The value depends on the enclosing template's cover type, then on the font and size.
			// For example, cover type 8 with nanumgothic at 23 gives 1.38. Other cover types,
			// fonts and unlisted sizes end at the final 1.0.
			if (mCoverType == 5) {
				if (mFontName.equals("jejuhallasan")) { // 제주한라산
					if (mFontSize == 9) {
						return 1.0f;
					} else if (mFontSize == 10) {
						return 1.1f;
					} else if (mFontSize >= 11 && mFontSize <= 23) {
						return 1.0f;
					} else if (mFontSize >= 24 && mFontSize <= 30) {
						return 1.15f;
					}
				} else if (mFontName.equals("gimje")) { // 김제
					if (mFontSize == 24) {
						return 1.17f;
					}
					return 1.0f;
				} else if (mFontName.equals("nanumpen")) { // 나눔펜
					return 1.0f;
				} else if (mFontName.equals("seoulnamsan")) { // 서울남산
					if (mFontSize >= 9 && mFontSize <= 12) {
						return 1.0f;
					} else if (mFontSize >= 13 && mFontSize <= 15) {
						return 1.35f;
					} else if (mFontSize == 16) {
						return 1.0f;
					} else if (mFontSize >= 17 && mFontSize <= 30) {
						return 1.35f;
					}
				} else if (mFontName.equals("arial")) { // 아리알
					if (mFontSize >= 9 && mFontSize <= 13) {
						return 1.0f;
					} else if (mFontSize >= 14 && mFontSize <= 22) {
						return 1.3f;
					} else if (mFontSize >= 23 && mFontSize <= 28) {
						return 1.35f;
					} else if (mFontSize >= 29 && mFontSize <= 30) {
						return 1.33f;
					}
				} else if (mFontName.equals("nanumgothic")) { // 나눔고딕
					if (mFontSize >= 9 && mFontSize <= 23) {
						return 1.0f;
					} else if (mFontSize >= 24 && mFontSize <= 25) {
						return 1.15f;
					}
				}
			} else if (mCoverType == 8) {
				if (mFontName.equals("jejuhallasan")) { // 제주한라산
					if (mFontSize >= 9 && mFontSize <= 23) {
						return 1.0f;
					} else if (mFontSize >= 24 && mFontSize <= 30) {
						return 1.17f;
					}
				} else if (mFontName.equals("gimje")) { // 김제
					return 1.0f;
				} else if (mFontName.equals("nanumpen")) { // 나눔펜
					return 1.0f;
				} else if (mFontName.equals("seoulnamsan")) { // 서울남산
					if (mFontSize >= 9 && mFontSize <= 12) {
						return 1.0f;
					} else if (mFontSize >= 13 && mFontSize <= 15) {
						return 1.35f;
					} else if (mFontSize >= 16 && mFontSize <= 17) {
						return 1.32f;
					} else if (mFontSize >= 18 && mFontSize <= 20) {
						return 1.35f;
					} else if (mFontSize >= 21 && mFontSize <= 23) {
						return 1.32f;
					} else if (mFontSize == 24) {
						return 1.35f;
					} else if (mFontSize >= 25 && mFontSize <= 26) {
						return 1.33f;
					} else if (mFontSize == 27) {
						return 1.32f;
					} else if (mFontSize == 28) {
						return 1.31f;
					} else if (mFontSize == 29) {
						return 1.34f;
					} else if (mFontSize == 30) {
						return 1.33f;
					}
				} else if (mFontName.equals("arial")) { // 아리알
					if (mFontSize >= 9 && mFontSize <= 13) {
						return 1.0f;
					} else if (mFontSize >= 14 && mFontSize <= 22) {
						return 1.3f;
					} else if (mFontSize >= 23 && mFontSize <= 30) {
						return 1.35f;
					}
				} else if (mFontName.equals("nanumgothic")) { // 나눔고딕
					if (mFontSize >= 9 && mFontSize <= 13) {
						return 1.0f;
					} else if (mFontSize >= 14 && mFontSize <= 19) {
						return 1.35f;
					} else if (mFontSize >= 20 && mFontSize <= 22) {
						return 1.3f;
					} else if (mFontSize == 23) {
						return 1.38f;
					} else if (mFontSize >= 24 && mFontSize <= 27) {
						return 1.35f;
					} else if (mFontSize >= 28 && mFontSize <= 30) {
						return 1.33f;
					}
				}
			}
			return 1.0f;
		}

		// 인쇄용 글자 사이즈
		public float getPrintFontSize() {
			// Author, creation-date and epilogue frames always print at 8. Other frames look up
			// their font and size in the tables below.
			if (mTextType == 7 || mTextType == 8 || mTextType == 11) {
				return 8;
			}

			// For example, jejuhallasan at 12 gives 11.6.
			if (mFontName.equals("jejuhallasan")) {
				if (mFontSize == 9) {
					return 9.5f;
				} else if (mFontSize == 10) {
					return 10.5f;
				} else if (mFontSize == 11) {
					return 10.5f;
				} else if (mFontSize == 12) {
					return 11.6f;
				} else if (mFontSize == 13) {
					return 12.7f;
				} else if (mFontSize == 14) {
					return 13.6f;
				} else if (mFontSize == 15) {
					return 14.8f;
				} else if (mFontSize == 16) {
					return 15.8f;
				} else if (mFontSize == 17) {
					return 16.9f;
				} else if (mFontSize == 18) {
					return 18.0f;
				} else if (mFontSize == 19) {
					return 19.0f;
				} else if (mFontSize == 20) {
					return 20.0f;
				} else if (mFontSize == 21) {
					return 21.25f;
				} else if (mFontSize == 22) {
					return 22.2f;
				} else if (mFontSize == 23) {
					return 23.4f;
				} else if (mFontSize == 24) {
					return 24.4f;
				} else if (mFontSize == 25) {
					return 25.4f;
				} else if (mFontSize == 26) {
					return 26.5f;
				} else if (mFontSize == 27) {
					return 27.5f;
				} else if (mFontSize == 28) {
					return 28.5f;
				} else if (mFontSize == 29) {
					return 29.5f;
				} else if (mFontSize == 30) {
					return 30.6f;
				}
			} else if (mFontName.equals("gimje")) {
				if (mFontSize == 9) {
					return 9f;
				} else if (mFontSize == 10) {
					return 10f;
				} else if (mFontSize == 11) {
					return 11f;
				} else if (mFontSize == 12) {
					return 12f;
				} else if (mFontSize == 13) {
					return 13f;
				} else if (mFontSize == 14) {
					return 14f;
				} else if (mFontSize == 15) {
					return 15f;
				} else if (mFontSize == 16) {
					return 16f;
				} else if (mFontSize == 17) {
					return 17f;
				} else if (mFontSize == 18) {
					return 18f;
				} else if (mFontSize == 19) {
					return 19f;
				} else if (mFontSize == 20) {
					return 20f;
				} else if (mFontSize == 21) {
					return 21f;
				} else if (mFontSize == 22) {
					return 22f;
				} else if (mFontSize == 23) {
					return 23f;
				} else if (mFontSize == 24) {
					return 24f;
				} else if (mFontSize == 25) {
					return 25f;
				} else if (mFontSize == 26) {
					return 26f;
				} else if (mFontSize == 27) {
					return 27f;
				} else if (mFontSize == 28) {
					return 28f;
				} else if (mFontSize == 29) {
					return 29f;
				} else if (mFontSize == 30) {
					return 30f;
				}
			} else if (mFontName.equals("nanumpen")) {
				if (mFontSize == 9) {
					return 9f;
				} else if (mFontSize == 10) {
					return 10f;
				} else if (mFontSize == 11) {
					return 11f;
				} else if (mFontSize == 12) {
					return 12f;
				} else if (mFontSize == 13) {
					return 13f;
				} else if (mFontSize == 14) {
					return 14f;
				} else if (mFontSize == 15) {
					return 15f;
				} else if (mFontSize == 16) {
					return 16f;
				} else if (mFontSize == 17) {
					return 17f;
				} else if (mFontSize == 18) {
					return 18f;
				} else if (mFontSize == 19) {
					return 19f;
				} else if (mFontSize == 20) {
					return 20f;
				} else if (mFontSize == 21) {
					return 21f;
				} else if (mFontSize == 22) {
					return 22f;
				} else if (mFontSize == 23) {
					return 23f;
				} else if (mFontSize == 24) {
					return 24f;
				} else if (mFontSize == 25) {
					return 25f;
				} else if (mFontSize == 26) {
					return 26f;
				} else if (mFontSize == 27) {
					return 27f;
				} else if (mFontSize == 28) {
					return 28f;
				} else if (mFontSize == 29) {
					return 29f;
				} else if (mFontSize == 30) {
					return 30f;
				}
			} else if (mFontName.equals("seoulnamsan")) {
				if (mFontSize == 9) {
					return 7.73f;
				} else if (mFontSize == 10) {
					return 8.9f;
				} else if (mFontSize == 11) {
					return 10f;
				} else if (mFontSize == 12) {
					return 11.05f;
				} else if (mFontSize == 13) {
					return 11.1f;
				} else if (mFontSize == 14) {
					return 12.2f;
				} else if (mFontSize == 15) {
					return 13.35f;
				} else if (mFontSize == 16) {
					return 14.4f;
				} else if (mFontSize == 17) {
					return 15.5f;
				} else if (mFontSize == 18) {
					return 15.6f;
				} else if (mFontSize == 19) {
					return 16.7f;
				} else if (mFontSize == 20) {
					return 17.7f;
				} else if (mFontSize == 21) {
					return 18.8f;
				} else if (mFontSize == 22) {
					return 19.9f;
				} else if (mFontSize == 23) {
					return 21.0f;
				} else if (mFontSize == 24) {
					return 21.1f;
				} else if (mFontSize == 25) {
					return 22.2f;
				} else if (mFontSize == 26) {
					return 23.3f;
				} else if (mFontSize == 27) {
					return 24.4f;
				} else if (mFontSize == 28) {
					return 25.4f;
				} else if (mFontSize == 29) {
					return 25.8f;
				} else if (mFontSize == 30) {
					return 26.8f;
				}
			} else if (mFontName.equals("arial")) {
				if (mFontSize == 9) {
					return 8.1f;
				} else if (mFontSize == 10) {
					return 9.1f;
				} else if (mFontSize == 11) {
					return 10.1f;
				} else if (mFontSize == 12) {
					return 11.1f;
				} else if (mFontSize == 13) {
					return 12f;
				} else if (mFontSize == 14) {
					return 12.2f;
				} else if (mFontSize == 15) {
					return 13f;
				} else if (mFontSize == 16) {
					return 14.1f;
				} else if (mFontSize == 17) {
					return 15.1f;
				} else if (mFontSize == 18) {
					return 16.1f;
				} else if (mFontSize == 19) {
					return 17.1f;
				} else if (mFontSize == 20) {
					return 18.1f;
				} else if (mFontSize == 21) {
					return 19.1f;
				} else if (mFontSize == 22) {
					return 20f;
				} else if (mFontSize == 23) {
					return 20f;
				} else if (mFontSize == 24) {
					return 21f;
				} else if (mFontSize == 25) {
					return 22f;
				} else if (mFontSize == 26) {
					return 23f;
				} else if (mFontSize == 27) {
					return 24f;
				} else if (mFontSize == 28) {
					return 25f;
				} else if (mFontSize == 29) {
					return 26f;
				} else if (mFontSize == 30) {
					return 27f;
				}
			} else if (mFontName.equals("nanumgothic")) {
				if (mFontSize == 9) {
					return 8.55f;
				} else if (mFontSize == 10) {
					return 9.59f;
				} else if (mFontSize == 11) {
					return 10.64f;
				} else if (mFontSize == 12) {
					return 11.75f;
				} else if (mFontSize == 13) {
					return 12.75f;
				} else if (mFontSize == 14) {
					return 13.8f;
				} else if (mFontSize == 15) {
					return 14.9f;
				} else if (mFontSize == 16) {
					return 16.0f;
				} else if (mFontSize == 17) {
					return 17.05f;
				} else if (mFontSize == 18) {
					return 18.13f;
				} else if (mFontSize == 19) {
					return 19.21f;
				} else if (mFontSize == 20) {
					return 20.28f;
				} else if (mFontSize == 21) {
					return 21.38f;
				} else if (mFontSize == 22) {
					return 22.39f;
				} else if (mFontSize == 23) {
					return 23.66f;
				} else if (mFontSize == 24) {
					return 24.58f;
				} else if (mFontSize == 25) {
					return 25.66f;
				} else if (mFontSize == 26) {
					return 25.7f;
				} else if (mFontSize == 27) {
					return 26.7f;
				} else if (mFontSize == 28) {
					return 27.9f;
				} else if (mFontSize == 29) {
					return 28.65f;
				} else if (mFontSize == 30) {
					return 29.78f;
				}
			}

			// A font or size missing from the tables prints one point smaller. For example, size
			// 32 gives 31.
			return mFontSize - 1;
		}

		/**
		 * Changes only the font-family and font-size rules of the first text child and leaves the
		 * text alone. The size is written quoted with six decimals, 4 larger for 나눔손글씨 펜. For
		 * example, 14 becomes '18.000000'.
		 */
		public void setTextFont(String fontName) {
			NodeList childItem = curNode.getChildNodes();

			for (int i = 0; i < childItem.getLength(); i++) {
				Node tmpNode = childItem.item(i);
				if (tmpNode.getNodeType() == Node.ELEMENT_NODE) {
					if (tmpNode.getNodeName().equals("text")) {
						String style = tmpNode.getAttributes().getNamedItem("style").getTextContent();
						String[] stringSplit = style.split(";");

						style = "";
						for (String rule : stringSplit) {
							String[] splitString = rule.split(":");
							if (splitString[0].equals("font-family")) {
								style = style + "font-family:'" + fontName + "';";
							} else if (splitString[0].equals("font-size")) {
								if (fontName.equals("나눔손글씨 펜")) {
									style = style + "font-size:'" + (mFontSize + 4) + ".000000';";
								} else {
									style = style + "font-size:'" + mFontSize + ".000000';";
								}

							} else {
								style = style + rule + ";";
							}
						}
						tmpNode.getAttributes().getNamedItem("style").setTextContent(style);
						break;
					}
				}
			}
		}

		/**
		 * Adds the title as a new CDATA child without removing the existing children first, unlike
		 * setTextValue. It then rewrites the font rules, writing the size unquoted, for example
		 * 18.000000.
		 */
		public void setTextContent(String title, String fontName) {
			NodeList childItem = curNode.getChildNodes();

			for (int i = 0; i < childItem.getLength(); i++) {
				Node tmpNode = childItem.item(i);
				if (tmpNode.getNodeType() == Node.ELEMENT_NODE) {
					if (tmpNode.getNodeName().equals("text")) {
						tmpNode.appendChild(mDocumentXML.createCDATASection(title));

						String style = tmpNode.getAttributes().getNamedItem("style").getTextContent();
						String[] stringSplit = style.split(";");

						style = "";
						for (String rule : stringSplit) {
							String[] splitString = rule.split(":");
							if (splitString[0].equals("font-family")) {
								style = style + "font-family:'" + fontName + "';";
							} else if (splitString[0].equals("font-size")) {
								if (fontName.equals("나눔손글씨 펜")) {
									style = style + "font-size:" + (mFontSize + 4) + ".000000;";
								} else {
									style = style + "font-size:" + mFontSize + ".000000;";
								}
							} else {
								style = style + rule + ";";
							}
						}
						tmpNode.getAttributes().getNamedItem("style").setTextContent(style);
						break;
					}
				}
			}
		}
	}

	// 비어 있는 날짜 텍스트에 같은 그룹 사진의 촬영일을 넣는다.
	public void setDate() {
		// Each date frame takes the taken date of the first image frame in the same group, and
		// only when its own text is empty. A frame position past the end of mPhotoList is skipped.
		// For example, with groups [rightphoto, leftphoto], a leftphoto date reads photo 1.
		for (int i = 0; i < mListTextFrame.size(); i++) {
			TextFrame curTextFrame = mListTextFrame.get(i);

			if (curTextFrame.mTextKind == 10) {
				for (int j = 0; j < mListImageFrame.size(); j++) {
					if (mListImageFrame.get(j).groupName.equals(curTextFrame.groupName)) {
						// 해당 위치 사진에 값을 넣어준다.
						if (j < mPhotoList.size() && mPhotoList.get(j) != null) {
							if (curTextFrame.text == null || curTextFrame.text.equals("")) {
								curTextFrame.text = mPhotoList.get(j).m_strTakenDate;
							}
						}

						// Stops at the first image frame of the group even when its slot is empty,
						// so later frames of that group are not tried.
						break;
					}
				}
			}
		}
	}

	// 날짜 텍스트를 같은 그룹 사진의 촬영일로 덮어쓴다.
	public void setDateInit() {
		// Unlike setDate, this overwrites each date frame's text with the first same-group photo's
		// taken date. It needs a slot in mPhotoList at each matching frame index, and an empty
		// slot leaves the text as it was.
		for (int i = 0; i < mListTextFrame.size(); i++) {
			TextFrame curTextFrame = mListTextFrame.get(i);

			if (curTextFrame.mTextKind == 10) {
				for (int j = 0; j < mListImageFrame.size(); j++) {
					if (mListImageFrame.get(j).groupName.equals(curTextFrame.groupName)) {
						// 해당 위치 사진에 값을 넣어준다.
						if (mPhotoList.get(j) != null) {
							curTextFrame.text = mPhotoList.get(j).m_strTakenDate;
						}

						break;
					}
				}
			}
		}
	}
}
