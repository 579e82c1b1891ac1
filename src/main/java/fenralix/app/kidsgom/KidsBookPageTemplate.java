/*
 * Builds an editable page model for a kids photo book by choosing background, layout and deco XML
 * file names from a DesignInfo according to the page type, parsing those files with DOM, and
 * wrapping their elements as text, image and icon frame objects whose geometry comes from
 * x/y/width/height attributes. The constructors call initPageTemplate to fill the three Documents,
 * the page nodes and the frame lists. resetBackground and resetLayout re-read a single file.
 * setValueToDocument or setCoverValueToDocument later write photos, text and icons back into those
 * nodes. The frame classes are inner classes, so they read the outer template's documents and
 * mPageType directly.
 */
package fenralix.app.kidsgom;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.Log;

import java.io.File;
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

import fenralix.app.data.PhotoBookFile;
import fenralix.app.dicabook.DesignInfo;
import fenralix.app.photobook.PhotoBookContents;
import fenralix.app.utils.GlobalConst;
import fenralix.app.utils.GlobalFunction;

public class KidsBookPageTemplate extends KidsBookPage{
	/**
	 * Found as the first <page> under the first <book> of the background document. getPageWidth
	 * and getPageHeight read its size, and setValueToDocument appends the finished image, icon and
	 * text nodes under it.
	 */
	public Node mNodePage = null;			// <page .. /> element
	/**
	 * First <page> of the layout document. It stays as it was when layoutXml is empty, and
	 * getPreviewPageWidth and getPreviewPageHeight return 0 while it is null.
	 */
	public Node mNodelayoutPage = null;
	public Node mNodeDecoPage = null;
	public Node mNodeBackground = null;		// <image ... src="res:background" /> element
	public Node mNodeDeco = null;		// deco xml의 <page> element
	public Node mNodePreviewBackground = null;	// preview에서의 배경
	
	/**
	 * Frames are added in the document order of <textFrame> elements, and the saved-page
	 * constructor pairs saved text entries with frames by this index.
	 */
	public ArrayList<TextFrame> mListTextFrame = new ArrayList<TextFrame>();
	/**
	 * Document order of <imageFrame> elements; setValueToDocument pairs index i with mPhotoList
	 * index i.
	 */
	public ArrayList<ImageFrame> mListImageFrame = new ArrayList<ImageFrame>();
	public ArrayList<IconFrame> mListBackgroundIconFrame = new ArrayList<IconFrame>();
	public ArrayList<IconFrame> mListLayoutIconFrame = new ArrayList<IconFrame>();
	public ArrayList<IconFrame> mListDecoIconFrame = new ArrayList<IconFrame>();

	/**
	 * Cleared at the start of each init or reset call and set only after parsing finishes, so it
	 * stays false whenever a parse or file error was caught.
	 */
	public boolean isInitSuccess = false;
	public Integer mSelImageCell = -1;
	
	/**
	 * True for the constructors that start from a design, false when the template is rebuilt from
	 * a saved KidsBookPage.
	 */
	public boolean isPreview = true;
	public int mProductType;
	
	DesignInfo mDesign;
	/**
	 * Background document. It owns the <image> elements that setSrcNode creates and the attributes
	 * that setTextValue creates, and it receives every node appended by setValueToDocument.
	 */
	Document mDocumentXML;
	Document mDocumentlayoutXML;
	Document mDocumentDecoXML;

	/**
	 * Leaves every document and node null; clonePageTemplate fills them in afterwards.
	 */
	public KidsBookPageTemplate() {
		isPreview = true;
	}
	
	// 작업 화면에서 처음 선택하였을때 사용
	public KidsBookPageTemplate(Context context, int pageType, int productType, DesignInfo design) {
		
		// These fields must be set before initPageTemplate, which reads mPageType, mProductType
		// and mDesign to pick the XML files.
		this.mPageType = pageType;
		this.mProductType = productType;
		mDesign = design;
		isPreview = true;
		
		initPageTemplate(context);
	}
	
	/**
	 * Same as the constructor above, but it also sets m_nPageOrder. For page type 7 that value
	 * selects the design item whose sort equals it.
	 */
	public KidsBookPageTemplate(Context context, int pageType, int productType, DesignInfo design, int m_nPageOrder) {
		
		this.mPageType = pageType;
		mDesign = design;
		this.mProductType = productType;
		isPreview = true;
		this.m_nPageOrder = m_nPageOrder;
		
		initPageTemplate(context);
	}
	
	// 저장된 페이지 정보로 template을 만들 때 사용
	public KidsBookPageTemplate(Context context, KidsBookPage mPage, int productType, DesignInfo design) {
		
		// The copied XML names are kept only when no design item matches the page type. When one
		// does match, initPageTemplate overwrites backgroundXml, layoutXml and decoXml.
		mPageIdx = mPage.mPageIdx;
		mPageType = mPage.mPageType;
		
		backgroundXml = mPage.backgroundXml;
		layoutXml = mPage.layoutXml;
		decoXml = mPage.decoXml;
		
		mBackgroundFile = mPage.mBackgroundFile;
		
		m_strLeft = mPage.m_strLeft;
		m_fontLeft = mPage.m_fontLeft;
		
		// Only the list references are copied, so this template and mPage share the same photo and
		// text lists.
		mPhotoList = mPage.mPhotoList;
		mTextList = mPage.mTextList;
		mPreviewFileName = mPage.mPreviewFileName;
		
		this.mProductType = productType;
		mDesign = design;
		
		isPreview = false;
		m_nPageOrder = mPage.m_nPageOrder;
		
		initPageTemplate(context);
		
		if(mPage.mTextList.size() == 0)		// txt 수정할 내용이 없음
			return;
		
		// Pairs saved text entries with the freshly parsed frames by index. Saved entries beyond
		// the number of frames are dropped by the break, and frames beyond the saved list keep the
		// values read from the layout XML.
		for(int i = 0;i < mPage.mTextList.size();i++) {
			if(i>=mListTextFrame.size())
				break;
			TextFrame mNewFrame = mListTextFrame.get(i);
			mNewFrame.text = mPage.mTextList.get(i).text;
			mNewFrame.colorR = mPage.mTextList.get(i).colorR;
			mNewFrame.colorG = mPage.mTextList.get(i).colorG;
			mNewFrame.colorB = mPage.mTextList.get(i).colorB;
			mNewFrame.x = mPage.mTextList.get(i).x;
			mNewFrame.y = mPage.mTextList.get(i).y;
			mNewFrame.width = mPage.mTextList.get(i).width;
			mNewFrame.height = mPage.mTextList.get(i).height;
			mNewFrame.mTextKind = mPage.mTextList.get(i).mTextKind;
			mNewFrame.mTextType = mPage.mTextList.get(i).mTextType;
			mNewFrame.mTextAlign = mPage.mTextList.get(i).mTextAlign;		
			mNewFrame.mFontSize = mPage.mTextList.get(i).mFontSize;
			mNewFrame.groupName = mPage.mTextList.get(i).groupName;
			mNewFrame.mFontName = mPage.mTextList.get(i).mFontName;
		}
	}
	
	// 같은 XML, 노드, frame 목록을 공유하는 Template 객체를 만든다
	public KidsBookPageTemplate clonePageTemplate() {
		// Shallow copy: both templates share the documents, nodes and frame lists, so an edit
		// through either one shows in both. mPageType, m_nPageOrder, mPhotoList and mTextList are
		// not copied. isPreview is true through the no-argument constructor.
		KidsBookPageTemplate mOut = new KidsBookPageTemplate();
		
		mOut.mDocumentXML = mDocumentXML;
		mOut.mDocumentlayoutXML = mDocumentlayoutXML;
		mOut.mDocumentDecoXML = mDocumentDecoXML;
		
		mOut.mNodePage = mNodePage;
		mOut.mNodelayoutPage = mNodelayoutPage;
		mOut.mNodeDecoPage = mNodeDecoPage;
		mOut.mNodeBackground = mNodeBackground;
		mOut.mNodeDeco = mNodeDeco;
		mOut.mNodePreviewBackground = mNodePreviewBackground;
		
		mOut.mListTextFrame = mListTextFrame;
		mOut.mListImageFrame = mListImageFrame;
		
		mOut.mListBackgroundIconFrame = mListBackgroundIconFrame;
		mOut.mListLayoutIconFrame = mListLayoutIconFrame;
		mOut.mListDecoIconFrame = mListDecoIconFrame;
		
		mOut.mProductType = mProductType;
		mOut.mDesign = mDesign;
		
		mOut.backgroundXml = backgroundXml;
		mOut.layoutXml= layoutXml;
		mOut.decoXml = decoXml;
		
		return mOut;
	}
	
	/**
	 * The finally block closes the stream whether parse returns or throws.
	 */
	private Document parseXmlFile(DocumentBuilder builder, String path) throws IOException, SAXException {
		FileInputStream in = new FileInputStream(path);
		try {
			return builder.parse(in);
		} finally {
			in.close();
		}
	}
	
	/**
	 * Resets the frame lists, picks the three file names, then parses background, layout and deco
	 * in that order. A missing background or layout file throws FileNotFoundException, an
	 * IOException. It is caught below and leaves isInitSuccess false, with the lists holding
	 * whatever had been added up to that point.
	 */
	public void initPageTemplate(Context context) {
		try {
			isInitSuccess = false;
			mListTextFrame.clear();
			mListImageFrame.clear();

			mListBackgroundIconFrame.clear();
			mListLayoutIconFrame.clear();
			mListDecoIconFrame.clear();
			mNodeBackground = null;
			mNodePage = null;
			
			// 페이지 타입에 맞는 design item에서 background, layout, deco xml 이름을 가져온다.
			for(int iIdx = 0;iIdx < mDesign.items.size(); iIdx++) {
				// A cover matches on both type and size: the item's size must equal the product
				// code for mProductType.
				if(mPageType == 1) {
					if(mDesign.items.get(iIdx).type.equals("cover")) {
						String str = mDesign.items.get(iIdx).size;
						
						if(str.equals(GlobalFunction.getKidsBookCode(mProductType))) {
							backgroundXml = mDesign.items.get(iIdx).background_xml;
							layoutXml = mDesign.items.get(iIdx).layout_xml;
							decoXml = mDesign.items.get(iIdx).deco_xml;
							break;
						}
					}
				}
				else if(mPageType == 2) {
					if(mDesign.items.get(iIdx).type.equals("prolog")) {
						backgroundXml = mDesign.items.get(iIdx).background_xml;
						layoutXml = mDesign.items.get(iIdx).layout_xml;
						decoXml = mDesign.items.get(iIdx).deco_xml;
						break;
					}
				}
				else if(mPageType == 7) {
					if(mDesign.items.get(iIdx).type.equals("page")) {
						// A non-numeric sort throws NumberFormatException, which the catch blocks
						// at the end of this method do not handle.
						if(Integer.parseInt(mDesign.items.get(iIdx).sort) == m_nPageOrder) {
							backgroundXml = mDesign.items.get(iIdx).background_xml;
							layoutXml = mDesign.items.get(iIdx).layout_xml;
							decoXml = mDesign.items.get(iIdx).deco_xml;
							break;
						}
					}
				}
				else if(mPageType == 3) {
					if(mDesign.items.get(iIdx).type.equals("epilog")) {
						backgroundXml = mDesign.items.get(iIdx).background_xml;
						layoutXml = mDesign.items.get(iIdx).layout_xml;
						decoXml = mDesign.items.get(iIdx).deco_xml;
						break;
					}
				}
			}
			
			NodeList mAssetsNode;			// <book></book>
			NodeList mPageNode; 	// <pages></pages>
			NodeList mPageInfoNode; 	// <page></page>
			
			// One builder parses all three files in turn.
			DocumentBuilderFactory mFactory = DocumentBuilderFactory.newInstance();
			DocumentBuilder mBuilder = mFactory.newDocumentBuilder();
			
			// 배경이 있는 페이지 초기화
			mDocumentXML = parseXmlFile(mBuilder, GlobalConst.KIDSBOOK_BACKGROUND_PATH + backgroundXml);
			mAssetsNode = mDocumentXML.getDocumentElement().getChildNodes();
			// Walks document element children to the first <book>, then to its first <page>. The
			// outer break stops after that first <book> even if it has no <page>. In that case
			// mNodePage stays null and the next getChildNodes call throws NullPointerException,
			// which is not caught here.
			for(int i = 0;i < mAssetsNode.getLength();i++) {
				Node mNodeBook = mAssetsNode.item(i);
				if(mNodeBook.getNodeType() == Node.ELEMENT_NODE) {
					if(mNodeBook.getNodeName().equals("book")) {
						mPageNode = mNodeBook.getChildNodes();
						for(int j = 0;j < mPageNode.getLength();j++) {
							Node mNodePageT = mPageNode.item(j);
							if(mNodePageT.getNodeType() == Node.ELEMENT_NODE) {
								if(mNodePageT.getNodeName().equals("page")) {
									mNodePage = mNodePageT;
									break;
								}
							}
						}
						break;
					}
				}
			}
			
			mPageInfoNode = mNodePage.getChildNodes();
			// Among <image> children, src "res:background" marks the background node (a later
			// match replaces an earlier one), and src "res:icon" becomes a background icon frame.
			for(int j = 0;j < mPageInfoNode.getLength();j++) {
				Node mNodePageInfo = mPageInfoNode.item(j);
				if(mNodePageInfo.getNodeType() == Node.ELEMENT_NODE) {
					if(mNodePageInfo.getNodeName().equals("image")) {
						String mSrcName = mNodePageInfo.getAttributes().getNamedItem("src").getTextContent();
						if(mSrcName.equals("res:background"))
							mNodeBackground = mNodePageInfo;
					}
					if(mNodePageInfo.getNodeName().equals("image")) {
						String mSrcName = mNodePageInfo.getAttributes().getNamedItem("src").getTextContent();
						if(mSrcName.equals("res:icon")) {
							IconFrame mFrameIcon = new IconFrame(mNodePageInfo);
							mListBackgroundIconFrame.add(mFrameIcon);
						}
					}
				}
			}
			
			// 원본 파일 이름 저장
			if(mNodeBackground != null)
				mBackgroundFile = mNodeBackground.getAttributes().getNamedItem("filename").getTextContent();
			
			// layout 정보가 있는 페이지 초기화
			// layoutXml이 없는 경우는 건너뛴다.
			if (!layoutXml.equals("")) {
				mDocumentlayoutXML = parseXmlFile(mBuilder, GlobalConst.KIDSBOOK_LAYOUT_PATH + layoutXml);
				mAssetsNode = mDocumentlayoutXML.getDocumentElement().getChildNodes();
				for(int i = 0;i < mAssetsNode.getLength();i++) {
					Node mNodeBook = mAssetsNode.item(i);
					if(mNodeBook.getNodeType() == Node.ELEMENT_NODE) {
						if(mNodeBook.getNodeName().equals("book")) {
							mPageNode = mNodeBook.getChildNodes();
							for(int j = 0;j < mPageNode.getLength();j++) {
								Node mNodePageT = mPageNode.item(j);
								if(mNodePageT.getNodeType() == Node.ELEMENT_NODE) {
									if(mNodePageT.getNodeName().equals("page")) {
										mNodelayoutPage = mNodePageT;
										break;
									}
								}
							}
							break;
						}
					}
				}

				// Same <book>/<page> search as the background. Here a "res:background" image is
				// kept only as the preview background, while imageFrame, res:icon image and
				// textFrame elements fill their lists in document order.
				mPageInfoNode = mNodelayoutPage.getChildNodes();
				for(int j = 0;j < mPageInfoNode.getLength();j++) {
					Node mNodePageInfo = mPageInfoNode.item(j);
					if(mNodePageInfo.getNodeType() == Node.ELEMENT_NODE) {
						if(mNodePageInfo.getNodeName().equals("image")) {
							String mSrcName = mNodePageInfo.getAttributes().getNamedItem("src").getTextContent();
							if(mSrcName.equals("res:background"))
								mNodePreviewBackground = mNodePageInfo;
						}
						if(mNodePageInfo.getNodeName().equals("imageFrame")) {
							ImageFrame mFrameImage = new ImageFrame(mNodePageInfo);
							mListImageFrame.add(mFrameImage);
						}

						if(mNodePageInfo.getNodeName().equals("image")) {
							String mSrcName = mNodePageInfo.getAttributes().getNamedItem("src").getTextContent();
							if(mSrcName.equals("res:icon")) {
								IconFrame mFrameIcon = new IconFrame(mNodePageInfo);
								mListLayoutIconFrame.add(mFrameIcon);
							}
						}
						if(mNodePageInfo.getNodeName().equals("textFrame")) {
							TextFrame mTextFrame = new TextFrame(mNodePageInfo);
							mListTextFrame.add(mTextFrame);
							
						}
					}
				}
			}
			
			// deco 정보가 있는 페이지 초기화
			// decoXml이 없거나 파일이 없으면 읽지 않는다.
			if(! decoXml.equals("") ) {
				// A missing deco file is skipped silently, unlike a missing background or layout
				// file, which ends the method through the IOException catch.
				if (new File(GlobalConst.KIDSBOOK_DECO_PATH + decoXml).exists()) {
					mDocumentDecoXML = parseXmlFile(mBuilder, GlobalConst.KIDSBOOK_DECO_PATH + decoXml);
					mAssetsNode = mDocumentDecoXML.getDocumentElement().getChildNodes();
					for (int i = 0; i < mAssetsNode.getLength(); i++) {
						Node mNodeBook = mAssetsNode.item(i);
						if (mNodeBook.getNodeType() == Node.ELEMENT_NODE) {
							if (mNodeBook.getNodeName().equals("book")) {
								mPageNode = mNodeBook.getChildNodes();
								for (int j = 0; j < mPageNode.getLength(); j++) {
									Node mNodePageT = mPageNode.item(j);
									if (mNodePageT.getNodeType() == Node.ELEMENT_NODE) {
										if (mNodePageT.getNodeName().equals("page")) {
											mNodeDeco = mNodePageT;
											break;
										}
									}
								}
								break;
							}
						}
					}

					mPageInfoNode = mNodeDeco.getChildNodes();
					for (int j = 0; j < mPageInfoNode.getLength(); j++) {
						Node mNodePageInfo = mPageInfoNode.item(j);
						if (mNodePageInfo.getNodeType() == Node.ELEMENT_NODE) {
							if (mNodePageInfo.getNodeName().equals("image")) {

								String mSrcName = mNodePageInfo.getAttributes().getNamedItem("src").getTextContent();
								if (mSrcName.equals("res:icon")) {
									IconFrame mFrameIcon = new IconFrame(mNodePageInfo);
									mListDecoIconFrame.add(mFrameIcon);
								}
							}
						}
					}
				}
			}
            // 세팅 완료 후 디자인 정보가 없다해도 true로 해준다.
            if(mNodelayoutPage == null)
                isInitSuccess = false;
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
		
	}
	
	/**
	 * Re-reads only the background file under a new name. The layout and deco documents and all
	 * frame lists are left as they are, and mListBackgroundIconFrame is not rebuilt.
	 */
	public void resetBackground(Context context, String backgroundName) {
		try {
			isInitSuccess = false;
			
			mNodeBackground = null;
			mNodePage = null;
			
			// background 정보를 다시 읽는다.
			this.backgroundXml = backgroundName;
			
			NodeList mAssetsNode;			// <book></book>
			NodeList mPageNode; 	// <pages></pages>
			NodeList mPageInfoNode; 	// <page></page>
			
			DocumentBuilderFactory mFactory = DocumentBuilderFactory.newInstance();
			DocumentBuilder mBuilder = mFactory.newDocumentBuilder();
			
			// 파일에서 XML 읽기
			mDocumentXML = parseXmlFile(mBuilder, GlobalConst.KIDSBOOK_BACKGROUND_PATH + backgroundXml);
			// Same first <book>, first <page> search as initPageTemplate. mBackgroundFile changes
			// only if the new page has a "res:background" image.
			mAssetsNode = mDocumentXML.getDocumentElement().getChildNodes();
			for(int i = 0;i < mAssetsNode.getLength();i++) {
				Node mNodeBook = mAssetsNode.item(i);
				if(mNodeBook.getNodeType() == Node.ELEMENT_NODE) {
					if(mNodeBook.getNodeName().equals("book")) {
						mPageNode = mNodeBook.getChildNodes();
						for(int j = 0;j < mPageNode.getLength();j++) {
							Node mNodePageT = mPageNode.item(j);
							if(mNodePageT.getNodeType() == Node.ELEMENT_NODE) {
								if(mNodePageT.getNodeName().equals("page")) {
									mNodePage = mNodePageT;
									break;
								}
							}
						}
						break;
					}
				}
			}
			
			// 이미 읽은 page의 정보를 다시 읽어 들여서 갱신
			mPageInfoNode = mNodePage.getChildNodes();
			for(int j = 0;j < mPageInfoNode.getLength();j++) {
				Node mNodePageInfo = mPageInfoNode.item(j);
				if(mNodePageInfo.getNodeType() == Node.ELEMENT_NODE) {
					if(mNodePageInfo.getNodeName().equals("image")) {
						String mSrcName = mNodePageInfo.getAttributes().getNamedItem("src").getTextContent();
						if(mSrcName.equals("res:background"))
							mNodeBackground = mNodePageInfo;
					}
				}
			}
			
			// 원본 파일 이름 저장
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
	}
	
	/**
	 * Re-reads only the layout file. decoXml is set to "" and the deco icon list is cleared, so
	 * later output holds no deco icons. Text frames are rebuilt from the new XML, so text typed
	 * into the old frames is lost.
	 */
	public void resetLayout(Context context, String layoutXml) {
		try {
			isInitSuccess = false;
			this.layoutXml = layoutXml;
			this.decoXml = "";

			NodeList mAssetsNode;			// <book></book>
			NodeList mPageNode; 	// <pages></pages>
			NodeList mPageInfoNode; 	// <page></page>
			
			DocumentBuilderFactory mFactory = DocumentBuilderFactory.newInstance();
			DocumentBuilder mBuilder = mFactory.newDocumentBuilder();
			
			// 파일에서 XML 읽기
			mDocumentlayoutXML = parseXmlFile(mBuilder, GlobalConst.KIDSBOOK_LAYOUT_PATH + this.layoutXml);
			// If parsing fails, the exception leaves before the clear calls below, so the previous
			// frames survive. mNodePreviewBackground is not reset, so it keeps the old node when
			// the new layout has no "res:background" image.
			mAssetsNode = mDocumentlayoutXML.getDocumentElement().getChildNodes();
			
			for(int i = 0;i < mAssetsNode.getLength();i++) {
				Node mNodeBook = mAssetsNode.item(i);
				if(mNodeBook.getNodeType() == Node.ELEMENT_NODE) {
					if(mNodeBook.getNodeName().equals("book")) {
						mPageNode = mNodeBook.getChildNodes();
						for(int j = 0;j < mPageNode.getLength();j++) {
							Node mNodePageT = mPageNode.item(j);
							if(mNodePageT.getNodeType() == Node.ELEMENT_NODE) {
								if(mNodePageT.getNodeName().equals("page")) {
									mNodelayoutPage = mNodePageT;
									break;
								}
							}
						}
						break;
					}
				}
			}
			
			// 이미 mListImageframe이나 mTextframe 정보가 채워져 있기 때문에 초기화 해 주어야 한다.
			mListImageFrame.clear();
			mListLayoutIconFrame.clear();
			mListDecoIconFrame.clear();
			mListTextFrame.clear();
			
			// 이미 읽은 page의 정보를 다시 읽어 들여서 갱신
			mPageInfoNode = mNodelayoutPage.getChildNodes();
			for(int j = 0;j < mPageInfoNode.getLength();j++) {
				Node mNodePageInfo = mPageInfoNode.item(j);
				if(mNodePageInfo.getNodeType() == Node.ELEMENT_NODE) {
					if(mNodePageInfo.getNodeName().equals("image")) {
						String mSrcName = mNodePageInfo.getAttributes().getNamedItem("src").getTextContent();
						if(mSrcName.equals("res:background"))
							mNodePreviewBackground = mNodePageInfo;
					}
					if(mNodePageInfo.getNodeName().equals("imageFrame")) {
						ImageFrame mFrameImage = new ImageFrame(mNodePageInfo);
						mListImageFrame.add(mFrameImage);
					}

					if(mNodePageInfo.getNodeName().equals("image")) {
						String mSrcName = mNodePageInfo.getAttributes().getNamedItem("src").getTextContent();
						if(mSrcName.equals("res:icon")) {
							IconFrame mFrameIcon = new IconFrame(mNodePageInfo);
							mListLayoutIconFrame.add(mFrameIcon);
						}
					}
					if(mNodePageInfo.getNodeName().equals("textFrame")) {
						TextFrame mTextFrame = new TextFrame(mNodePageInfo);
						mListTextFrame.add(mTextFrame);
					}
				}
			}
			
			isInitSuccess = true;
			
		} catch (IOException e) {
			e.printStackTrace();
		} catch (ParserConfigurationException e) {
			e.printStackTrace();
		} catch (SAXException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Size of the layout page, parsed from its width attribute; 0 when no layout was read.
	 */
	public float getPreviewPageWidth() {
		if(mNodelayoutPage == null)
			return 0.0f;
		return Float.parseFloat(mNodelayoutPage.getAttributes().getNamedItem("width").getTextContent());
	}
	
	public float getPreviewPageHeight() {
		if(mNodelayoutPage == null)
			return 0.0f;
		return Float.parseFloat(mNodelayoutPage.getAttributes().getNamedItem("height").getTextContent());
	}
	
	/**
	 * Size of the background page. This is the page that output is appended to, as opposed to the
	 * preview size from the layout page.
	 */
	public float getPageWidth() {
		if(mNodePage == null)
			return 0.0f;
		return Float.parseFloat(mNodePage.getAttributes().getNamedItem("width").getTextContent());
	}
	
	public float getPageHeight() {
		if(mNodePage == null)
			return 0.0f;
		return Float.parseFloat(mNodePage.getAttributes().getNamedItem("height").getTextContent());
	}
	
	/**
	 * Common base for the frames; it is an inner class of the template. Each of the four geometry
	 * attributes must be present and parse as a float, otherwise the constructor throws.
	 */
	public class PageElement implements Serializable
	{
		public float x, y, width, height;
		public Node curNode;
		
		public PageElement(Node mNode)
		{
			curNode = mNode;
			x = Float.parseFloat(curNode.getAttributes().getNamedItem("x").getTextContent());
			y = Float.parseFloat(curNode.getAttributes().getNamedItem("y").getTextContent());
			width = Float.parseFloat(curNode.getAttributes().getNamedItem("width").getTextContent());
			height = Float.parseFloat(curNode.getAttributes().getNamedItem("height").getTextContent());
		}
	}
	
	/**
	 * Reads one <textFrame>: its id, a type code taken from a label attribute, a no-move flag, and
	 * text, colour, font, size, line height and alignment taken from the style of its <text>
	 * child.
	 */
	public class TextFrame extends PageElement
	{
		public String id;
		public String text = "";
		public int colorR, colorG, colorB;		// RGB 색상
		public int mTextType = -1;		// 텍스트 타입
		public Paint.Align mTextAlign = Paint.Align.CENTER;		// Align.CENTER | Align.LEFT | Align.RIGHT 중 하나
		public boolean mRoundEdge = false;
		public String mVerticalAlign = "top";
		public float mLineHeight = 1.2f;
		public String mFontName = "nanumgothic";		// font 이름 가지고 있음
		public String mFontStyle = "";
		public int mFontSize = 14;
		public String groupName = "";
		public int mTextKind = 9;
		public boolean mNoMove = false;			// nomove라는 단어가 있을 경우 움직임 불가.
		public boolean mPortTitle = false;
		/**
		 * Field initializers run after super(mNode) returns, so these copies capture the values
		 * parsed from the attributes rather than zero.
		 */
		public float mOrgWidth = width, mOrgHeight = height, mOrgX = x, mOrgY = y;		// 처음 읽은 사이즈를 가지고 있음
		
		public TextFrame(Node mNode)
		{
			super(mNode);
			
			// Any exception in this block is printed and swallowed. Fields not reached yet keep
			// their defaults, for example the font and colour when an angle attribute is missing.
			try {
				if(curNode.getAttributes().getNamedItem("id") != null)
					id = curNode.getAttributes().getNamedItem("id").getTextContent();
				if(id != null && id.contains("_art_"))
					mPortTitle = true;
				
				// Each known label maps to a fixed mTextType code from 1 to 8. Two different
				// labels both give 1, and an unknown label leaves -1.
				if(curNode.getAttributes().getNamedItem("publogapp") != null) {
					String mItemName = curNode.getAttributes().getNamedItem("publogapp").getTextContent();
					if(mItemName.equals("왼쪽촬영일")) {
						mTextType = 3;
					}
					else if(mItemName.equals("왼쪽글쓰기")) {
						mTextType = 1;
					}
					else if(mItemName.equals("오른쪽촬영일")) {
						mTextType = 4;
					}
					else if(mItemName.equals("오른쪽글쓰기")) {
						mTextType = 2;
					}
					else if(mItemName.equals("가로제목")) {			
						mTextType = 5;
					}
					else if(mItemName.equals("세로제목")) {
						mTextType = 6;
					}
					else if(mItemName.equals("글쓰기")) {
						mTextType = 1;
					}
					else if(mItemName.equals("지은이")) {
						mTextType = 7;
					}
					else if(mItemName.equals("만든일")) {
						mTextType = 8;
					}
				}

				// A ctrl value containing "nomove" anywhere, such as "resize,nomove", locks the
				// frame.
				if(curNode.getAttributes().getNamedItem("ctrl") != null) {
					if(curNode.getAttributes().getNamedItem("ctrl").getTextContent().contains("nomove"))
						mNoMove = true;
					else
						mNoMove = false;
				}
				
				// 커버의 제목, 부제목은 angle로 판단을 해야 하므로 textType을 여기서 직접적으로 넣는다.
				if(mTextType == -1) {
					if(mPageType == 1) {
						float fAngle = Float.parseFloat(curNode.getAttributes().getNamedItem("angle").getTextContent());
						if((int)fAngle == 0)
							mTextType = 5;
						else
							mTextType = 6;
					}
				}
				
				NodeList mTextNodeList = curNode.getChildNodes();
				for(int j = 0;j < mTextNodeList.getLength();j++) {
					Node mNodeChildT = mTextNodeList.item(j);
					if(mNodeChildT.getNodeType() == Node.ELEMENT_NODE) {
						if(mNodeChildT.getNodeName().equals("text")) {
							text = mNodeChildT.getTextContent();
							String mStyleStr = mNodeChildT.getAttributes().getNamedItem("style").getTextContent();
							// Style is split on ";" and then on ":". For
							// "color:rgb(244,20,20);font-size:14.000000" this gives colorR 244,
							// colorG 20, colorB 20 and mFontSize 14, because the float is
							// truncated.
							String[] mStyleSplit = mStyleStr.split(";");
							
							for(String s : mStyleSplit) {
								String[] s2 = s.split(":");
								if(s2[0].equals("color")) {
									String[] mRGB_t = s2[1].split("\\(");	// "rgb(244,20,20)" -> "244,20,20)"
									String[] mRGB_t2 = mRGB_t[1].split("\\)");
									String[] mRGBSplit = mRGB_t2[0].split(",");
									colorR = Integer.parseInt(mRGBSplit[0]);
									colorG = Integer.parseInt(mRGBSplit[1]);
									colorB = Integer.parseInt(mRGBSplit[2]);
								}
								else if(s2[0].equals("font-size")) {
									mFontSize = (int)Float.parseFloat(s2[1]);
								}
								else if(s2[0].equals("font-family")) {
									// Two steps: the quoted family name from the style is turned
									// into an index, and the index into a font key. An unlisted
									// family keeps mFontName at its default.
									int fontIdx = -1;
									switch ( s2[1] ){
									case "'서울남산체 M'":
										fontIdx = 0;
										break;
									case "'나눔고딕'":
										fontIdx = 1;
										break;
									case "'김제시체L'":
										fontIdx = 2;
										break;
									case "'성동명조 R'":
										fontIdx = 3;
										break;
									case "'제주한라산'":
										fontIdx = 4;
										break;
									case "'나눔손글씨 펜'":
										fontIdx = 5;
										break;
									}
									switch ( fontIdx ) {
									case 0: 
										mFontName = "seoulnamsan";
										break;
									case 1: 
										mFontName = "nanumgothic";
										break;
									case 2: 
										mFontName = "gimje";
										break;
									case 3: 
										mFontName = "sungdongmyungjo";
										break;
									case 4: 
										mFontName = "jejuhallasan";
										break;
									case 5: 
										mFontName = "nanumpen";
										break;
									}
								}
								else if(s2[0].equals("line-height")) {
									mLineHeight = Float.valueOf(s2[1]);
								}
								// text-align의 경우 
								else if(s2[0].equals("text-align")) {
									// Only left and right change the alignment; any other value
									// keeps CENTER.
									if(s2[1].equals("left"))
										mTextAlign = Paint.Align.LEFT;
									else if(s2[1].equals("right"))
										mTextAlign = Paint.Align.RIGHT;
								}
								else if(s2[0].equals("vertical-align")) {
									if(s2[1] != null && ! s2[1].equals(""))
										mVerticalAlign = s2[1];
								}
							}
						}
						else if(mNodeChildT.getNodeType() == Node.ELEMENT_NODE) {
							// A <rect> child replaces text with its own text content. Rounding is
							// a plain string test, so a radius of "0.0" still sets mRoundEdge.
							if(mNodeChildT.getNodeName().equals("rect")) {
								text = mNodeChildT.getTextContent();
								String mRoundEdgeStr = mNodeChildT.getAttributes().getNamedItem("radius").getTextContent();
								if(!mRoundEdgeStr.equals("0"))
									mRoundEdge = true;
							}
						}
					}
				}
				
				
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		
		// text 채우기
		public void setTextValue(Context context, String text, String textName, String strR, String strG, String strB, float x, float y, float width, 
				float height, float lineHeight, Paint.Align align, int mAngle) {
			// 객체를 adopt 해 준 후 사용한다.
			mDocumentXML.adoptNode(curNode);
			
			// Writes the given geometry and angle onto curNode. The attributes come from
			// mDocumentXML because curNode was adopted into it just above, and setNamedItem
			// replaces an attribute of the same name. For example, an angle of 450 is written as
			// "450.000000".
			Node mAttrX  = mDocumentXML.createAttribute("x");
			mAttrX.setTextContent("" + x);
			curNode.getAttributes().setNamedItem(mAttrX);
			
			Node mAttrY  = mDocumentXML.createAttribute("y");
			mAttrY.setTextContent("" + y);
			curNode.getAttributes().setNamedItem(mAttrY);
			
			Node mAttrWidth =  mDocumentXML.createAttribute("width");
			mAttrWidth.setTextContent("" + width);
			curNode.getAttributes().setNamedItem(mAttrWidth);
			
			Node mAttrHeight =  mDocumentXML.createAttribute("height");
			mAttrHeight.setTextContent("" + height);
			curNode.getAttributes().setNamedItem(mAttrHeight);
			
			Node mAttrAngle =  mDocumentXML.createAttribute("angle");
			mAttrAngle.setTextContent(mAngle + ".000000");
			curNode.getAttributes().setNamedItem(mAttrAngle);
			
			// Only the first <text> child is rewritten. Its content becomes a CDATA section built
			// from this frame's mFontName, mFontSize and mTextAlign; the align parameter is used
			// only for the style below.
			NodeList mNodeAllChild = curNode.getChildNodes();
			for(int i = 0;i < mNodeAllChild.getLength();i++) {
				Node mNodeT = mNodeAllChild.item(i);
				if(mNodeT.getNodeType() == Node.ELEMENT_NODE) {
					if(mNodeT.getNodeName().equals("text")) {
						NodeList mNodeChild2 = mNodeT.getChildNodes();
						// The NodeList is live, so item(0) is removed repeatedly until the list is
						// empty.
						while(mNodeChild2.getLength() > 0) {
							mNodeT.removeChild(mNodeChild2.item(0));
						}

						// xml text로 변경해서 CDATA로 넣음
						String mXmlTextEdit = GlobalFunction.getXMLText(context, text, mFontName, mFontSize, width, mTextAlign);
						mNodeT.appendChild(mDocumentXML.createCDATASection(mXmlTextEdit));
						
						// Rebuilds the style: known keys get new values, unknown keys are kept
						// verbatim, and keys that are absent are not added. For example,
						// "font-family:'A';text-align:center" with textName "B" and LEFT becomes
						// "font-family:'B';text-align:left;text-layout:nowarp;".
						String mStyleStr = mNodeT.getAttributes().getNamedItem("style").getTextContent();
						String[] mStyleSplit = mStyleStr.split(";");
						String mStyleTT = "";
						for(String s : mStyleSplit) {
							String[] s2 = s.split(":");
							if(s2[0].equals("font-family")) {
								mStyleTT += "font-family:";
								mStyleTT += ("'" + textName + "';");
							}
							else if(s2[0].equals("font-size")) {
								mStyleTT += "font-size:";
								mStyleTT += (mFontSize + ";");
							}
							else if(s2[0].equals("color")) {
								mStyleTT += ("color:rgb(" + strR + "," + strG + "," + strB + ");");
							}
							else if(s2[0].equals("text-align")) {
								mStyleTT +=  "text-align:";
								if(align == Paint.Align.LEFT)
									mStyleTT += "left;";
								else if(align == Paint.Align.RIGHT)
									mStyleTT += "right;";
								else
									mStyleTT += "center;";
							}
							else if(s2[0].equals("vertical-align")) {
								mStyleTT += "vertical-align:";
								if(s2[1].equals(""))
									mStyleTT += "top;";
								else if(mPageType == 1) {		// 커버일때
									if(mAngle == 450)
										mStyleTT += (s2[1] + ";");
									else
										mStyleTT += "top;";
								}
								else
									mStyleTT += (s2[1] + ";");
							}
							else if(s2[0].equals("line-height")) {
								// A line height equal to the 1.2 default drops the key from the
								// style entirely.
								if(lineHeight != 1.2f) {
									mStyleTT += "line-height:";
									mStyleTT += (lineHeight + ";");
								}
							}
							else
								mStyleTT += (s + ";");
						}
						mStyleTT += "text-layout:nowarp;";
						mNodeT.getAttributes().getNamedItem("style").setTextContent(mStyleTT);
						break;
					}
				}
			}
		}
		
		/**
		 * Puts the text into the first <text> child as plain content, not CDATA, and rewrites only
		 * font-family and font-size. Font size is written quoted with six decimals, so 14 becomes
		 * "'14.000000'", and 18 for the font label tested below.
		 */
		public void setTextContent(String text, String fontName) {
			NodeList mNodeAllChild = curNode.getChildNodes();
			for(int i = 0;i < mNodeAllChild.getLength();i++) {
				Node mNodeT = mNodeAllChild.item(i);
				if(mNodeT.getNodeType() == Node.ELEMENT_NODE) {
					if(mNodeT.getNodeName().equals("text")) {
						mNodeT.setTextContent(text);
						String mStyleStr = mNodeT.getAttributes().getNamedItem("style").getTextContent();
						String[] mStyleSplit = mStyleStr.split(";");
						String mStyleTT = "";
						for(String s : mStyleSplit) {
							String[] s2 = s.split(":");
							if(s2[0].equals("font-family")) {
								mStyleTT += "font-family:";
								mStyleTT += ("'" + fontName + "';");
							}
							else if(s2[0].equals("font-size")) {
								mStyleTT += "font-size:";
								if(fontName.equals("나눔손글씨 펜"))
									mStyleTT += (("'" + (mFontSize +4) + ".000000';"));
								else
									mStyleTT += (("'" + mFontSize + ".000000';"));
							}
							else
								mStyleTT += (s + ";");
						}
						mNodeT.getAttributes().getNamedItem("style").setTextContent(mStyleTT);
						break;
					}
				}
			}
		}
		
		// font만 바꿔주기
		public void setTextFont(String fontName) {
			// Same style rewrite as setTextContent, but the text is left as it is.
			NodeList mNodeAllChild = curNode.getChildNodes();
			for(int i = 0;i < mNodeAllChild.getLength();i++) {
				Node mNodeT = mNodeAllChild.item(i);
				if(mNodeT.getNodeType() == Node.ELEMENT_NODE) {
					if(mNodeT.getNodeName().equals("text")) {
						String mStyleStr = mNodeT.getAttributes().getNamedItem("style").getTextContent();
						String[] mStyleSplit = mStyleStr.split(";");
						String mStyleTT = "";
						for(String s : mStyleSplit) {
							String[] s2 = s.split(":");
							if(s2[0].equals("font-family")) {
								mStyleTT += "font-family:";
								mStyleTT += ("'" + fontName + "';");
							}
							else if(s2[0].equals("font-size")) {
								mStyleTT += "font-size:";
								if(fontName.equals("나눔손글씨 펜"))
									mStyleTT += (("'" + (mFontSize +4) + ".000000';"));
								else
									mStyleTT += (("'" + mFontSize + ".000000';"));
							}
							else
								mStyleTT += (s + ";");
						}
						mNodeT.getAttributes().getNamedItem("style").setTextContent(mStyleTT);
						break;
					}
				}
			}
		}
		
		//  @return 최종 출력 시 사용할 폰트 크기
		public float getPrintFontSize() {
			// Types 7, 8 and 11 always print at 8. Otherwise a per-font table maps sizes 9 to 30;
			// for example, the default font at 14 gives 13.8. Any other size or font falls through
			// to mFontSize - 1, so 32 gives 31.
			if(mTextType == 7 || mTextType == 8 || mTextType == 11)
				return 8.0f;
			
			if (mFontName.equals("jejuhallasan")) {
				if(mFontSize == 9)
					return 9.5f;
				else if(mFontSize == 10)
					return 10.5f;
				else if(mFontSize == 11)
					return 10.5f;
				else if(mFontSize == 12)
					return 11.6f;
				else if(mFontSize == 13)
					return 12.7f;
				else if(mFontSize == 14)
					return 13.6f;
				else if(mFontSize == 15)
					return 14.8f;
				else if(mFontSize == 16)
					return 15.8f;
				else if(mFontSize == 17)
					return 16.9f;
				else if(mFontSize == 18)
					return 18.0f;
				else if(mFontSize == 19)
					return 19.0f;
				else if(mFontSize == 20)
					return 20.0f;
				else if(mFontSize == 21)
					return 21.25f;
				else if(mFontSize == 22)
					return 22.2f;
				else if(mFontSize == 23)
					return 23.4f;
				else if(mFontSize == 24)
					return 24.4f;
				else if(mFontSize == 25)
					return 25.4f;
				else if(mFontSize == 26)
					return 26.5f;
				else if(mFontSize == 27)
					return 27.5f;
				else if(mFontSize == 28)
					return 28.5f;
				else if(mFontSize == 29)
					return 29.5f;
				else if(mFontSize == 30)
					return 30.6f;
				
			} else if (mFontName.equals("gimje")) {
				if(mFontSize == 9)
					return 9.0f;
				else if(mFontSize == 10)
					return 10.0f;
				else if(mFontSize == 11)
					return 11.0f;
				else if(mFontSize == 12)
					return 12.0f;
				else if(mFontSize == 13)
					return 13.0f;
				else if(mFontSize == 14)
					return 14.0f;
				else if(mFontSize == 15)
					return 15.0f;
				else if(mFontSize == 16)
					return 16.0f;
				else if(mFontSize == 17)
					return 17.0f;
				else if(mFontSize == 18)
					return 18.0f;
				else if(mFontSize == 19)
					return 19.0f;
				else if(mFontSize == 20)
					return 20.0f;
				else if(mFontSize == 21)
					return 21.0f;
				else if(mFontSize == 22)
					return 22.0f;
				else if(mFontSize == 23)
					return 23.0f;
				else if(mFontSize == 24)
					return 24.0f;
				else if(mFontSize == 25)
					return 25.0f;
				else if(mFontSize == 26)
					return 26.0f;
				else if(mFontSize == 27)
					return 27.0f;
				else if(mFontSize == 28)
					return 28.0f;
				else if(mFontSize == 29)
					return 29.0f;
				else if(mFontSize == 30)
					return 30.0f;
				
			} else if (mFontName.equals("nanumpen")) {
				if(mFontSize == 9)
					return 9.0f;
				else if(mFontSize == 10)
					return 10.0f;
				else if(mFontSize == 11)
					return 11.0f;
				else if(mFontSize == 12)
					return 12.0f;
				else if(mFontSize == 13)
					return 13.0f;
				else if(mFontSize == 14)
					return 14.0f;
				else if(mFontSize == 15)
					return 15.0f;
				else if(mFontSize == 16)
					return 16.0f;
				else if(mFontSize == 17)
					return 17.0f;
				else if(mFontSize == 18)
					return 18.0f;
				else if(mFontSize == 19)
					return 19.0f;
				else if(mFontSize == 20)
					return 20.0f;
				else if(mFontSize == 21)
					return 21.0f;
				else if(mFontSize == 22)
					return 22.0f;
				else if(mFontSize == 23)
					return 23.0f;
				else if(mFontSize == 24)
					return 24.0f;
				else if(mFontSize == 25)
					return 25.0f;
				else if(mFontSize == 26)
					return 26.0f;
				else if(mFontSize == 27)
					return 27.0f;
				else if(mFontSize == 28)
					return 28.0f;
				else if(mFontSize == 29)
					return 29.0f;
				else if(mFontSize == 30)
					return 30.0f;
				
			} else if (mFontName.equals("seoulnamsan")) {
				if(mFontSize == 9)
					return 7.73f;
				else if(mFontSize == 10)
					return 8.9f;
				else if(mFontSize == 11)
					return 10.0f;
				else if(mFontSize == 12)
					return 11.05f;
				else if(mFontSize == 13)
					return 11.1f;
				else if(mFontSize == 14)
					return 12.2f;
				else if(mFontSize == 15)
					return 13.35f;
				else if(mFontSize == 16)
					return 14.4f;
				else if(mFontSize == 17)
					return 15.5f;
				else if(mFontSize == 18)
					return 15.6f;
				else if(mFontSize == 19)
					return 16.7f;
				else if(mFontSize == 20)
					return 17.7f;
				else if(mFontSize == 21)
					return 18.8f;
				else if(mFontSize == 22)
					return 19.9f;
				else if(mFontSize == 23)
					return 21.0f;
				else if(mFontSize == 24)
					return 21.1f;
				else if(mFontSize == 25)
					return 22.2f;
				else if(mFontSize == 26)
					return 23.3f;
				else if(mFontSize == 27)
					return 24.4f;
				else if(mFontSize == 28)
					return 25.4f;
				else if(mFontSize == 29)
					return 25.8f;
				else if(mFontSize == 30)
					return 26.8f;
				
			} else if (mFontName.equals("arial")) {
				if(mFontSize == 9)
					return 8.1f;
				else if(mFontSize == 10)
					return 9.1f;
				else if(mFontSize == 11)
					return 10.1f;
				else if(mFontSize == 12)
					return 11.1f;
				else if(mFontSize == 13)
					return 12.0f;
				else if(mFontSize == 14)
					return 12.2f;
				else if(mFontSize == 15)
					return 13.0f;
				else if(mFontSize == 16)
					return 14.1f;
				else if(mFontSize == 17)
					return 15.1f;
				else if(mFontSize == 18)
					return 16.1f;
				else if(mFontSize == 19)
					return 17.1f;
				else if(mFontSize == 20)
					return 18.1f;
				else if(mFontSize == 21)
					return 19.1f;
				else if(mFontSize == 22)
					return 20.0f;
				else if(mFontSize == 23)
					return 20.0f;
				else if(mFontSize == 24)
					return 21.0f;
				else if(mFontSize == 25)
					return 22.0f;
				else if(mFontSize == 26)
					return 23.0f;
				else if(mFontSize == 27)
					return 24.0f;
				else if(mFontSize == 28)
					return 25.0f;
				else if(mFontSize == 29)
					return 26.0f;
				else if(mFontSize == 30)
					return 27.0f;
				
			} else if (mFontName.equals("nanumgothic")) {
				if(mFontSize == 9)
					return 8.55f;
				else if(mFontSize == 10)
					return 9.59f;
				else if(mFontSize == 11)
					return 10.64f;
				else if(mFontSize == 12)
					return 11.75f;
				else if(mFontSize == 13)
					return 12.75f;
				else if(mFontSize == 14)
					return 13.8f;
				else if(mFontSize == 15)
					return 14.9f;
				else if(mFontSize == 16)
					return 16.0f;
				else if(mFontSize == 17)
					return 17.05f;
				else if(mFontSize == 18)
					return 18.13f;
				else if(mFontSize == 19)
					return 19.21f;
				else if(mFontSize == 20)
					return 20.28f;
				else if(mFontSize == 21)
					return 21.38f;
				else if(mFontSize == 22)
					return 22.39f;
				else if(mFontSize == 23)
					return 23.66f;
				else if(mFontSize == 24)
					return 24.58f;
				else if(mFontSize == 25)
					return 25.66f;
				else if(mFontSize == 26)
					return 25.7f;
				else if(mFontSize == 27)
					return 26.7f;
				else if(mFontSize == 28)
					return 27.9f;
				else if(mFontSize == 29)
					return 28.65f;
				else if(mFontSize == 30)
					return 29.78f;
			}
			
			return mFontSize - 1;
		}
		
		//  @return line height 값
		public float getLineHeightSize(){
			// Always returns the fixed 1.2 that is also mLineHeight's default and the value
			// setTextValue leaves out of the style.
			float t_nSize = 1.2f;
			
			return t_nSize;
		}
	}
	
	public class ImageFrame extends PageElement implements Serializable
	{
		public boolean mIsEdited = false;
		public int mImageType;				// publogapp이 "왼쪽사진"이면 1, "오른쪽사진"이면 2
		public String groupName = "";
		public int mMaskType;				// 이미지 액자 타입 (0:rect, 1:ellipse)
		
		public ImageFrame(Node mNode)
		{
			super(mNode);
			
			// A label other than the two tested leaves mImageType at 0.
			if(curNode.getAttributes().getNamedItem("publogapp") != null) {
				String mItemName = curNode.getAttributes().getNamedItem("publogapp").getTextContent();
				if(mItemName.equals("왼쪽사진"))
					mImageType = 1;
				else if(mItemName.equals("오른쪽사진"))
					mImageType = 2;
			}
			
			// imageFrame 내의 child들을 돌면서 frame의 type을 판별함.
			for(int i = 0;i < curNode.getChildNodes().getLength();i++) {
				Node mChildT = curNode.getChildNodes().item(i);
				if(mChildT.getNodeType() == Node.ELEMENT_NODE) {
					if(mChildT.getNodeName().equals("rect")) {
						mMaskType = 0;
						break;
					}
					else if(mChildT.getNodeType() == Node.ELEMENT_NODE) {
						if(mChildT.getNodeName().equals("ellipse")) {
							mMaskType = 1;
							break;
						}
					}
				}
			}
		}

		/**
		 * For an edited photo, first moves the frame's own attributes; then builds an <image>
		 * child with file name, source path, pixel size, filter, align and rotation. The example
		 * numbers below assume a border colour is set.
		 */
		public void setSrcNode(String strRooPath, PhotoBookFile mThumb) {
			try {
				float mNewX, mNewY, mNewWidth, mNewHeight;
				
				if(mThumb.mIsEdited) {
					if(mThumb.m_nBorderColorIdx > -1) {
						// With a border set, each side shrinks by 4.55: x 100 with width 200
						// becomes x 104.55 with width 190.9.
						mNewX = x + 4.55f;
						mNewY = y + 4.55f;
						mNewWidth = width - 4.55f * 2;
						mNewHeight = height - 4.55f * 2;
					}
					else {
						mNewX = x;
						mNewY = y;
						mNewWidth = width;
						mNewHeight = height;
					}
					
					// image frame x,y,w,h
					Node mAttrX  = mDocumentlayoutXML.createAttribute("x");
					mAttrX.setTextContent("" + mNewX);
					curNode.getAttributes().setNamedItem(mAttrX);
					
					Node mAttrY  = mDocumentlayoutXML.createAttribute("y");
					mAttrY.setTextContent("" + mNewY);
					curNode.getAttributes().setNamedItem(mAttrY);
					
					Node mAttrWidth =  mDocumentlayoutXML.createAttribute("width");
					mAttrWidth.setTextContent("" + mNewWidth);
					curNode.getAttributes().setNamedItem(mAttrWidth);
					
					Node mAttrHeight =  mDocumentlayoutXML.createAttribute("height");
					mAttrHeight.setTextContent("" + mNewHeight);
					curNode.getAttributes().setNamedItem(mAttrHeight);
				}
				
				String mTagName = "image";
				Node mImageNode = mDocumentXML.createElement(mTagName);
				
				if(mThumb.mIsEdited) {
					float mNewImageX, mNewImageY, mNewImageWidth, mNewImageHeight;
					if(mThumb.m_nBorderColorIdx > -1) {
						// The image rectangle is offset from the frame's x and y and shrunk the
						// same way: x 100, mImageLeft -10, mImageRight 250 give x 94.55 and width
						// 250.9.
						mNewImageX = x + mThumb.mImageLeft + 4.55f;
						mNewImageY = y + mThumb.mImageTop + 4.55f;
						mNewImageWidth = (mThumb.mImageRight - mThumb.mImageLeft) - 4.55f * 2;
						mNewImageHeight = (mThumb.mImageBottom - mThumb.mImageTop) - 4.55f * 2;
					}
					else {
						mNewImageX = x + mThumb.mImageLeft;
						mNewImageY = y + mThumb.mImageTop;
						mNewImageWidth = (mThumb.mImageRight - mThumb.mImageLeft);
						mNewImageHeight = (mThumb.mImageBottom - mThumb.mImageTop);
					}
					
					Node mImageX = mDocumentXML.createAttribute("x");
					mImageX.setTextContent(mNewImageX + "");
					mImageNode.getAttributes().setNamedItem(mImageX);

					Node mImageY = mDocumentXML.createAttribute("y");
					mImageY.setTextContent(mNewImageY + "");
					mImageNode.getAttributes().setNamedItem(mImageY);

					Node mImageWidth = mDocumentXML.createAttribute("width");
					mImageWidth.setTextContent(mNewImageWidth + "");
					mImageNode.getAttributes().setNamedItem(mImageWidth);

					Node mImageHeight = mDocumentXML.createAttribute("height");
					mImageHeight.setTextContent(mNewImageHeight + "");
					mImageNode.getAttributes().setNamedItem(mImageHeight);
				}
				
				Node mFileNameNode = mDocumentXML.createAttribute("filename");
				mFileNameNode.setTextContent((mThumb.uploadFileName + "." + mThumb.getFileExtension()));
				mImageNode.getAttributes().setNamedItem(mFileNameNode);
				
				Node mPathNode = mDocumentXML.createAttribute("src");
				mPathNode.setTextContent((strRooPath + mThumb.uploadFileName + "." + mThumb.getFileExtension()));
				mImageNode.getAttributes().setNamedItem(mPathNode);
				
				// 해당 이미지에 대해서 src-width, src-height를 설정해 줌
				BitmapFactory.Options opt = new BitmapFactory.Options(); 
				// Only the bounds are decoded, so the pixel size is read without loading the
				// bitmap into memory.
				opt.inJustDecodeBounds = true;
				BitmapFactory.decodeFile(mThumb.m_strFilePath, opt);
				int mSrcImageWidth = opt.outWidth;
				int mSrcImageHeight = opt.outHeight;
				
				Node mSrcImageWidthNode = mDocumentXML.createAttribute("src-width");
				mSrcImageWidthNode.setTextContent(mSrcImageWidth + "");
				mImageNode.getAttributes().setNamedItem(mSrcImageWidthNode);

				Node mSrcImageHeightNode = mDocumentXML.createAttribute("src-height");
				mSrcImageHeightNode.setTextContent(mSrcImageHeight + "");
				mImageNode.getAttributes().setNamedItem(mSrcImageHeightNode);
				
				// 해당 이미지에 필터를 none으로 변경
				Node mImageFilterNode = mDocumentXML.createAttribute("filter");
				mImageFilterNode.setTextContent("color:none");
				mImageNode.getAttributes().setNamedItem(mImageFilterNode);
				
				// 해당 이미지의 정렬 방식 설정
				Node mImageAlignNode = mDocumentXML.createAttribute("align");
				// Edited photos carry explicit geometry and are stretched into it; unedited ones
				// have no geometry and use "outer".
				if(mThumb.mIsEdited)
					mImageAlignNode.setTextContent("stretch");
				else
					mImageAlignNode.setTextContent("outer");
				mImageNode.getAttributes().setNamedItem(mImageAlignNode);
				
				Node mImageRotateFillpNode = mDocumentXML.createAttribute("rotate-flip");
				// A rotation other than 0, 90, 180 or 270 leaves the attribute with an empty
				// value.
				if(mThumb.m_nRotation == 0)
					mImageRotateFillpNode.setTextContent("none");
				else if(mThumb.m_nRotation == 90)
					mImageRotateFillpNode.setTextContent("rotate90");
				else if(mThumb.m_nRotation == 180)
					mImageRotateFillpNode.setTextContent("rotate180");
				else if(mThumb.m_nRotation == 270)
					mImageRotateFillpNode.setTextContent("rotate270");
				mImageNode.getAttributes().setNamedItem(mImageRotateFillpNode);
				
				// 자식 노드로 추가해 줌
				mDocumentlayoutXML.adoptNode(mImageNode);
				curNode.appendChild(mImageNode);
				
			} catch (Exception e) {
				// Errors are only logged, and attributes already written to curNode stay.
				Log.e("Error", "Error =" + e);
			}
		}
		
		/**
		 * Replaces the whole style of the first <rect> child with a fill and a 7-wide stroke in
		 * the colour at nIdx, and adds target="auto". nIdx must be a valid index into the colour
		 * array.
		 */
		public void setImageBorder(int nIdx) {
			
			// rect의 style을 테두리 색으로 변경
			NodeList mRectNodeList = curNode.getChildNodes();
			for(int i = 0;i < mRectNodeList.getLength();i++) {
				Node mImageNode = mRectNodeList.item(i);
				if(mImageNode.getNodeType() == Node.ELEMENT_NODE) {
					if(mImageNode.getNodeName().equals("rect")) {
						String mFillColor = "fill:" + PhotoBookContents.RORDER_COLORS_STR[nIdx];
						String mStoreColor = ";fill-opacity:1; stroke:"+ PhotoBookContents.RORDER_COLORS_STR[nIdx];
						String mEndStr = ";stroke-width:7;stroke-opacity:1;stroke-dash:solid;stroke-join:miter;stroke-cap:butt;stroke-start-anchor:none;stroke-end-anchor:none;";
						String mStyle = mFillColor + mStoreColor + mEndStr;
						mImageNode.getAttributes().getNamedItem("style").setTextContent(mStyle);
						
						Node mTarget = mDocumentlayoutXML.createAttribute("target");
						mTarget.setTextContent("auto");
						mImageNode.getAttributes().setNamedItem(mTarget);
						break;
					}
				}
			}
		}
	}
	
	
	// Icon 정보
	public class IconFrame extends PageElement{
		public String id;
		public String filename;
		// src는 처리할 필요 x
		public IconFrame(Node mNode) {
			super(mNode);
			
			// Both id and filename must exist. A missing one throws NullPointerException, which is
			// not among the exceptions initPageTemplate catches.
			id = mNode.getAttributes().getNamedItem("id").getTextContent();
			filename = mNode.getAttributes().getNamedItem("filename").getTextContent();
		}
	}

	
	// 배경 원본 파일 이름
	public String getBackgroundImageName() {
		
		// Returns null whenever no background node was found, even if mBackgroundFile was set from
		// a saved page or by the setter.
		if(mNodeBackground != null)
			return mBackgroundFile;
		else
			return null;
	}
	
	/**
	 * Changes only the field; the filename attribute in the XML is left as it is.
	 */
	public void setBackgroundImageName(String strImageName) {
		this.mBackgroundFile = strImageName;
	}
	
	/**
	 * bField is not read. The whole template is rebuilt, so frames return to their XML values and
	 * earlier edits on them are lost.
	 */
	public void setHasBorder(Context context, boolean bField) {
		// 배경 다시 읽어서 초기화
		initPageTemplate(context);
	}
	
	// document 내부에 이미지, 아이콘, 텍스트 값을 추가함
	public void setValueToDocument(String strRooPath, Context context, String strStickerRoot) {
		// Fills every frame and then appends deep clones under the background page in this order:
		// images, layout icons, deco icons, texts. Clones are collected first and appended at the
		// end. mPhotoList needs at least as many entries as there are image frames.
		ArrayList<Node> mImageNode = new ArrayList<Node>();
		ArrayList<Node> mIconNode = new ArrayList<Node>();
		ArrayList<Node> mDecoIconNode = new ArrayList<Node>();
		ArrayList<Node> mTextNode = new ArrayList<Node>();
		
		Element pageNodeDoc = (Element) mNodePage;
		
		// Page types other than 1, 2, 3 and 7 leave this type attribute with an empty value.
		Node mAttrX = mDocumentXML.createAttribute("type");
		if(mPageType == 1)
			mAttrX.setTextContent("cover");
		else if( mPageType == 2)
			mAttrX.setTextContent("prolog");
		else if( mPageType == 7)
			mAttrX.setTextContent("page");
		else if( mPageType == 3)
			mAttrX.setTextContent("epilog");
		mNodePage.getAttributes().setNamedItem(mAttrX);

		for(int i = 0;i < mListImageFrame.size();i++) {
			ImageFrame mFrame = mListImageFrame.get(i);
			PhotoBookFile mThumb = mPhotoList.get(i);
			
			// On page order 1, every frame takes photo index 1, so the list needs at least two
			// entries.
			if(m_nPageOrder == 1) {
				mThumb = mPhotoList.get(1);		
			}
			
			// A null photo is skipped, and its frame is not copied into the output.
			if(mThumb != null) {
				mFrame.setSrcNode(strRooPath, mThumb);
				if(mThumb.m_nBorderColorIdx > -1)
					mFrame.setImageBorder(mThumb.m_nBorderColorIdx);
				
				// The clone is taken after setSrcNode and setImageBorder, so it carries the photo;
				// the frame's own node keeps those edits too.
				mImageNode.add(mFrame.curNode.cloneNode(true));		// 값을 입력한 ImageFrame 객체를 가져옴
			}
		}
		
		if(mListTextFrame.size() > 0) {
			for(TextFrame mTF : mListTextFrame) {
				
				// Empty text frames are left out of the output.
				if(mTF.text.equals(""))
					continue;

				int t_nColor = Color.rgb(mTF.colorR, mTF.colorG, mTF.colorB);			// 텍스트 칼라
				int nFontSize = mTF.mFontSize;			// 텍스트 사이즈
				int mAngle = 0;
				// Angle 450 is given only to this id. On a cover, setTextValue keeps the original
				// vertical-align only for that angle.
				if("book_textbox_seneca".equals(mTF.id)) {
					mAngle = 450;
				}
				
				// The wrapped text is stored back into mTF.text, so a second call wraps the
				// already wrapped text again.
				mTF.text = GlobalFunction.getReLineText(context, mTF.text, mTF.mFontName, t_nColor, nFontSize, mTF.width, mTF.height, mTF.mTextAlign);
				
				mTF.setTextValue(context, mTF.text, GlobalFunction.getFontName(context, mTF.mFontName), 
						Integer.toString(mTF.colorR), Integer.toString(mTF.colorG), Integer.toString(mTF.colorB),
						mTF.x, mTF.y, mTF.width, mTF.height, mTF.mLineHeight, mTF.mTextAlign, mAngle);
				
				mTextNode.add(mTF.curNode.cloneNode(true));
			}
		}
		
		// 레이아웃에 있는 아이콘
		if(mListLayoutIconFrame.size() > 0)
		{
			for(IconFrame mFrame : mListLayoutIconFrame)
			{
				// Writes the filename read in the IconFrame constructor back onto the node before
				// cloning, so a changed field shows up in the output.
				mFrame.curNode.getAttributes().getNamedItem("filename").setTextContent(mFrame.filename);
				mIconNode.add(mFrame.curNode.cloneNode(true));
			}	
		}
		
		// deco에 있는 아이콘
		if(mListDecoIconFrame.size() > 0)
		{
			for(IconFrame mFrame : mListDecoIconFrame)
			{
				mDecoIconNode.add(mFrame.curNode.cloneNode(true));
			}	
		}
		
		for(int i = 0;i < mImageNode.size();i++) {
			// Layout and deco clones belong to their own documents and must be adopted before
			// appendChild under mNodePage. Text clones already belong to mDocumentXML after
			// setTextValue.
			mDocumentXML.adoptNode(mImageNode.get(i));
			pageNodeDoc.appendChild(mImageNode.get(i));
		}
		
		for(int i = 0;i< mIconNode.size();i++) {
			mDocumentXML.adoptNode(mIconNode.get(i));
			pageNodeDoc.appendChild(mIconNode.get(i));
		}
		
		for(int i = 0;i< mDecoIconNode.size();i++) {
			mDocumentXML.adoptNode(mDecoIconNode.get(i));
			pageNodeDoc.appendChild(mDecoIconNode.get(i));
		}
		
		for(int i = 0;i < mTextNode.size();i++) {
			mDocumentXML.adoptNode(mTextNode.get(i));
			pageNodeDoc.appendChild(mTextNode.get(i));
		}	
	}

	// 커버용
	public void setCoverValueToDocument(String strRooPath, String textValue, String textName, Context context) {
		// 이미지 넣기
		for(int i = 0;i < mListImageFrame.size();i++) {
			// Cover variant: the photos and the first text frame are written into the layout nodes
			// in place, and nothing is appended to mNodePage. A null photo leaves its frame empty.
			ImageFrame mFrame = mListImageFrame.get(i);
			PhotoBookFile mThumb = mPhotoList.get(i);
			if(mThumb == null)
				continue;

			// 이미지 자른거 수정
			if(mThumb.mIsEdited)
			{
				// Edits go into a new PhotoBookFile, so the shared entry in mPhotoList keeps its
				// coordinates.
				PhotoBookFile mCopyInfo = new PhotoBookFile();
				mCopyInfo.mIsEdited = mThumb.mIsEdited;
				mCopyInfo.m_Height = mThumb.m_Height;
				mCopyInfo.m_nRotation = mThumb.m_nRotation;
				mCopyInfo.m_nThumbId = mThumb.m_nThumbId;
				mCopyInfo.m_strFilePath = mThumb.m_strFilePath;
				mCopyInfo.m_strTakenDate = mThumb.m_strTakenDate;
				mCopyInfo.m_Width = mThumb.m_Width;
				mCopyInfo.mCropBottom = mThumb.mCropBottom;
				mCopyInfo.mCropLeft = mThumb.mCropLeft;
				mCopyInfo.mCropRight = mThumb.mCropRight;
				mCopyInfo.mCropTop = mThumb.mCropTop;
				mCopyInfo.mFrameBottom = mThumb.mFrameBottom;
				mCopyInfo.mFrameLeft = mThumb.mFrameLeft;
				mCopyInfo.mFrameRight = mThumb.mFrameRight;
				mCopyInfo.mFrameTop = mThumb.mFrameTop;
				mCopyInfo.mHasBorder = mThumb.mHasBorder;
				mCopyInfo.mImageBottom = mThumb.mImageBottom;
				mCopyInfo.mImageLeft = mThumb.mImageLeft;
				mCopyInfo.mImageRight = mThumb.mImageRight;
				mCopyInfo.mImageTop = mThumb.mImageTop;
				mCopyInfo.mMatrixValues = mThumb.mMatrixValues;
				mCopyInfo.uploadFileName = mThumb.uploadFileName;
				
				// Shifts the saved rectangles so the frame's left and top match this frame: frame
				// x 50 with mFrameLeft 30 gives a margin of 20, and mImageLeft 25 becomes 45.
				float frameXMargin = mFrame.x - mThumb.mFrameLeft;
				float frameYMargin = mFrame.y - mThumb.mFrameTop;
				
				mCopyInfo.mFrameLeft += frameXMargin;
				mCopyInfo.mFrameRight += frameXMargin;
				mCopyInfo.mImageLeft += frameXMargin;
				mCopyInfo.mImageRight += frameXMargin;
				
				mCopyInfo.mFrameTop += frameYMargin;
				mCopyInfo.mFrameBottom += frameYMargin;
				mCopyInfo.mImageTop += frameYMargin;
				mCopyInfo.mImageBottom += frameYMargin;
				
				mFrame.setSrcNode(strRooPath, mCopyInfo);
			}
			else 
				mFrame.setSrcNode(strRooPath, mThumb);
		}
		
		// 텍스트 넣기	(제목 한번씩)
		if(mListTextFrame.size() > 0) {
			// The break limits this to the first text frame, the same as using get(0).
			for(TextFrame mTF : mListTextFrame) {
				mTF.setTextContent(textValue, GlobalFunction.getFontName(context, textName));
				break;		// 1개만 set
			}
		}
	}
	
	/**
	 * Applies one border colour to the first <rect> of every image frame; the photos are not
	 * touched.
	 */
	public void setImageBorder(int nIdx) {
		for(int i = 0;i < mListImageFrame.size();i++) {
			ImageFrame mFrame = mListImageFrame.get(i);
			mFrame.setImageBorder(nIdx);
		}
	}
}
