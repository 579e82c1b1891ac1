/*
 * Loads a book page's design from up to three XML files (background, layout and deco) plus a
 * sample text frame. It turns their elements into editable frame objects, and later writes the
 * user's photos and texts back into the background document for output. Each constructor stores
 * page, product and leather settings and then calls initPageTemplate, which chooses the XML file
 * names, parses each file and fills the frame lists. resetBackground and resetLayout reparse one
 * part in place. setValueToDocument needs a successful init first, because it adopts cloned frame
 * nodes into mDocumentXML under mNodePage; the inner frame classes rewrite their own DOM nodes
 * through the outer template's documents.
 */
package fenralix.app.dicabook;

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

import fenralix.app.photobook.PhotoBookContents;
import fenralix.app.utils.GlobalConst;
import fenralix.app.utils.GlobalFunction;

/**
 * Extends DicaBookPage, whose inherited fields (backgroundXml, layoutXml, decoXml,
 * mBackgroundFile, mPhotoList, mTextList, mPageType and the leather fields) this class both reads
 * and overwrites.
 */
public class DicaBookPageTemplate extends DicaBookPage {

	/**
	 * Parsed background XML. It is also the output document: setValueToDocument adopts every
	 * cloned photo, icon and text node into it under mNodePage.
	 */
	Document              mDocumentXML; 					    // backgound
	/**
	 * Parsed layout XML. Image frame nodes belong to it, so ImageFrame.setSrcNode creates frame
	 * attributes from it and adopts each new image element into it.
	 */
	Document			  mDocumentlayoutXML;					// layout
	/**
	 * Parsed deco XML. initPageTemplate loads it only outside preview; resetLayout loads it
	 * whenever the deco name is non-empty and the file exists.
	 */
	Document			  mDocumentDecoXML; 					// deco
	/**
	 * Parsed file at GlobalConst.SAMPLE_TEXT_PATH; its root textFrame element becomes
	 * NewTextSample.
	 */
	Document			  mDocumentTextXML;						// text
																// 샘플로 만들기 위한것
	DesignInfo            mDesign;							 	// 디자인
	/**
	 * First page element under the first book element of the background document. The page size
	 * getters read it, and output nodes are appended to it.
	 */
	public Node           mNodePage = null;					 	// backgound
	/**
	 * First page element of the layout document; its children supply the image, layout icon and
	 * text frames.
	 */
	public Node           mNodelayoutPage = null; 		        // layout
	public Node			  mNodeDecoPage = null;			        // deco
	/**
	 * Last image with src res:background in the background page. While it is null,
	 * getBackgroundImageName returns null.
	 */
	public Node           mNodeBackground = null;               // background page image node
	/**
	 * Page element of the deco document; its res:icon images fill mListDecoIconFrame.
	 */
	public Node           mNodeDeco = null;              		// deco page image node
	/**
	 * Image with src res:background found in the layout page rather than the background page.
	 */
	public Node			  mNodePreviewBackground = null;        // layout background page image node
	/**
	 * One entry per textFrame element of the layout page, in document order. The load constructors
	 * extend it with copies of NewTextSample when the saved page has more texts than the layout.
	 */
	public ArrayList<TextFrame> 	    mListTextFrame = new ArrayList<TextFrame>(); 		// 텍스트 정보
	/**
	 * Kept parallel to mPhotoList: frame i receives photo i in setValueToDocument and
	 * setCoverValueToDocument.
	 */
	public ArrayList<ImageFrame>		mListImageFrame = new ArrayList<ImageFrame>();		// 이미지 프레임 정보
	/**
	 * res:icon images that already sit inside the background page. They stay in mDocumentXML, so
	 * output never appends them a second time.
	 */
	public ArrayList<IconFrame> 	    mListBackgroundIconFrame = new ArrayList<IconFrame>();  // 배경에서 쓰이는 아이콘 정보
	public ArrayList<IconFrame>         mListLayoutIconFrame = new ArrayList<IconFrame>();	    // 레이아웃에서 쓰이는 아이콘 정보
	public ArrayList<IconFrame>         mListDecoIconFrame = new ArrayList<IconFrame>();   	// 데코 아이콘 정보
	
	/**
	 * Set false at the start of every init or reset, and set true only when that call runs to its
	 * end without one of its caught exceptions.
	 */
	public boolean isInitSuccess = false;
	/**
	 * Template for saved texts beyond the layout's text frames. It stays unset if the sample
	 * file's root element is not a textFrame.
	 */
	public TextFrame NewTextSample;
	LeatherCover		  mLeatherCover;
	public Integer		mSelImageCell = -1;
	public int mProductType;
	public boolean isPreview = true;
	public int m_nPageOrder = 0;
	/**
	 * When true, initPageTemplate picks the XML names from mDesign; when false, it keeps the names
	 * copied from a saved page.
	 */
	public boolean isNEW_MAKE = true;
	/**
	 * Value 1 selects the *_OLD resource directories; any other value selects the current ones.
	 */
	public int mVersion = 2; 
	/**
	 * Directory prefixes recomputed from mVersion by every init and reset; file names are appended
	 * to them by plain concatenation.
	 */
	public String mBackgroundPath;
	public String	  mLayoutPath;
	public String	  mDecoPath;
	
	/**
	 * Bare instance used by clonePageTemplate: nothing is parsed and every list starts empty.
	 */
	public DicaBookPageTemplate(){}
	
	// 새로 만들때
	public DicaBookPageTemplate(Context context, int pageType, int productType, DesignInfo design, LeatherCover leatherCover, String leatherCode, String leatherCompose, boolean isPreview, int version){
		// Settings are stored before initPageTemplate runs because it reads mPageType,
		// mProductType, mDesign, mLeatherCover and mLeatherCode to choose the XML files.
		mPageType = pageType;
		mProductType		= productType;
		this.mDesign = design;
		this.mLeatherCover = leatherCover;
		mLeatherCode = leatherCode;
		mLeatherCompose	= leatherCompose;
		this.isPreview = isPreview;
		mVersion = version;
		
		initPageTemplate(context);
	}
	
	/**
	 * Same as the constructor above, but also copies the copper options from prodInfo. Init uses
	 * them to name the icon file on a pro-book cover. prodInfo is dereferenced at once, so it must
	 * not be null.
	 */
	public DicaBookPageTemplate(Context context, int pageType, int productType, DesignInfo design, LeatherCover leatherCover, String leatherCode, String leatherCompose, boolean isPreview, int version, DicaBookInfo prodInfo){
		mPageType = pageType;
		mProductType		= productType;
		this.mDesign = design;
		this.mLeatherCover = leatherCover;
		mLeatherCode = leatherCode;
		mLeatherCompose	= leatherCompose;
		this.isPreview = isPreview;
		mVersion = version;
		
		mLeather_Copper_Opt = prodInfo.m_sLeatherCopper_Opt;
		mLeather_Copper_Pos = prodInfo.m_sLeatherCopper_Pos;
		mLeather_Copper_Tooling = prodInfo.m_sLeatherTooling_Opt;
		mLeather_Copper_Color = prodInfo.m_sLeatherCopper_Color;
		
		initPageTemplate(context);
	}
	
	/**
	 * Builds a page that has no leather settings. When pageType is 7, m_nPageOrder is compared
	 * with each design item's numeric sort value to choose the page's files.
	 */
	public DicaBookPageTemplate(Context context, int pageType, DesignInfo design, int productType, int nPageOrder, boolean isPreview, int version){
		mPageType = pageType;
		this.mDesign = design;
		mProductType		= productType;
		this.isPreview = isPreview;
		this.m_nPageOrder = nPageOrder;
		mVersion = version;
		
		initPageTemplate(context);
	}
	
	// 이미 만든 Page에서 불러올때.
	public DicaBookPageTemplate(Context context, DicaBookPage page, int productType, DesignInfo design, LeatherCover leatherCover, String leatherCode, String leatherCompose, boolean isNewMake, int nPageOrder, int version){
        // Loads a saved page. Its file names, photos and texts are copied before init, so that
        // with isNewMake false, initPageTemplate parses the saved XML names instead of choosing
        // from the design.
        mPageIdx 			= page.mPageIdx;
        mPageType			= page.mPageType;
        mLeatherCode 		= leatherCode;
        mLeatherCompose 	= leatherCompose;
        backgroundXml		= page.backgroundXml;
        layoutXml			= page.layoutXml;
        decoXml				= page.decoXml;
        mBackgroundFile		= page.mBackgroundFile;
        m_strLeft			= page.m_strLeft;
        m_fontLeft			= page.m_fontLeft;
        mPhotoList			= page.mPhotoList;
        mTextList			= page.mTextList;
        mPreviewFileName	= page.mPreviewFileName;
        
		this.mProductType		= productType;
		this.mDesign		= design;
		this.mLeatherCover = leatherCover;
		// Saved pages are never loaded as previews, so the deco file is always read when it
		// exists.
		this.isPreview = false;
		this.m_nPageOrder = nPageOrder;
		mVersion = version; 
		this.isNEW_MAKE = isNewMake;
		
		initPageTemplate(context);
		
		// With no saved texts, the text frames stay exactly as parsed from the layout.
		if(page.mTextList.size() == 0) return;
		
		// Merges saved text i into layout frame i. Example: a layout with 2 text frames and a
		// saved page with 3 texts updates frames 0 and 1 in place, then appends a copy of
		// NewTextSample carrying the third text.
		for(int i = 0; i < page.mTextList.size(); i++){
			if(i >= this.mListTextFrame.size()){
				// 일반 txt 텍스트 프레임
				TextFrame info = NewTextSample.copy();

				// Text already in the template frame wins; the saved text is used only when the
				// frame's text is null or empty. The branch below follows the same rule.
				if(info.text == null || info.text.length() < 1){
					info.text = page.mTextList.get(i).text;
				}
				
				// Colour, geometry, width, kind, type, alignment, size, group and font always come
				// from the saved entry, whatever the template held.
				info.colorR = page.mTextList.get(i).colorR;
				info.colorG = page.mTextList.get(i).colorG;
				info.colorB = page.mTextList.get(i).colorB;

				info.x       = page.mTextList.get(i).x;
				info.y       = page.mTextList.get(i).y;
				info.width       = page.mTextList.get(i).width;
				info.height      = page.mTextList.get(i).height;
				info.mTextWidth  = page.mTextList.get(i).mTextWidth;
				info.mTextKind   = page.mTextList.get(i).mTextKind;
				info.mTextType   = page.mTextList.get(i).mTextType;
				info.mTextAlign  = page.mTextList.get(i).mTextAlign;
				info.mFontSize   = page.mTextList.get(i).mFontSize;
				info.groupName   = page.mTextList.get(i).groupName;
				info.mFontName   = page.mTextList.get(i).mFontName;
				
				this.mListTextFrame.add(info);
			}else{
				// The layout's own frame is edited in place, so its curNode still belongs to the
				// layout document.
				TextFrame info = this.mListTextFrame.get(i);
				if(info.text == null || info.text.length() < 1){
					info.text = page.mTextList.get(i).text;
				}
				info.colorR = page.mTextList.get(i).colorR;
				info.colorG = page.mTextList.get(i).colorG;
				info.colorB = page.mTextList.get(i).colorB;

				info.x       = page.mTextList.get(i).x;
				info.y       = page.mTextList.get(i).y;
				info.width       = page.mTextList.get(i).width;
				info.height      = page.mTextList.get(i).height;
				info.mTextWidth  = page.mTextList.get(i).mTextWidth;
				info.mTextKind   = page.mTextList.get(i).mTextKind;
				info.mTextType   = page.mTextList.get(i).mTextType;
				info.mTextAlign  = page.mTextList.get(i).mTextAlign;
				info.mFontSize   = page.mTextList.get(i).mFontSize;
				info.groupName   = page.mTextList.get(i).groupName;
				info.mFontName   = page.mTextList.get(i).mFontName;
			}
		}
	}
	
	// 이미 만든 Page에서 불러올때.
	public DicaBookPageTemplate(Context context, DicaBookPage page, int productType, DesignInfo design, LeatherCover leatherCover, String leatherCode, String leatherCompose, boolean isNewMake, int nPageOrder, int version, DicaBookInfo prodInfo){
        // Same merge as the previous constructor, with the copper options also taken from prodInfo
        // before init.
        mPageIdx 			= page.mPageIdx;
        mPageType			= page.mPageType;
        mLeatherCode 		= leatherCode;
        mLeatherCompose 	= leatherCompose;
        backgroundXml		= page.backgroundXml;
        layoutXml			= page.layoutXml;
        decoXml				= page.decoXml;
        mBackgroundFile		= page.mBackgroundFile;
        m_strLeft			= page.m_strLeft;
        m_fontLeft			= page.m_fontLeft;
        mPhotoList			= page.mPhotoList;
        mTextList			= page.mTextList;
        mPreviewFileName	= page.mPreviewFileName;

        // Copied before initPageTemplate, which builds the pro-book cover icon name from
        // mLeather_Copper_Opt and mLeather_Copper_Tooling.
        mLeather_Copper_Opt = prodInfo.m_sLeatherCopper_Opt;
		mLeather_Copper_Pos = prodInfo.m_sLeatherCopper_Pos;
		mLeather_Copper_Tooling = prodInfo.m_sLeatherTooling_Opt;
		mLeather_Copper_Color = prodInfo.m_sLeatherCopper_Color;
        
		this.mProductType		= productType;
		this.mDesign		= design;
		this.mLeatherCover = leatherCover;
		this.isPreview = false;
		this.m_nPageOrder = nPageOrder;
		mVersion = version; 
		this.isNEW_MAKE = isNewMake;
		
		initPageTemplate(context);
		
		if(page.mTextList.size() == 0) return;
		
		// Same index-wise merge: frames past the layout's count are new copies of NewTextSample,
		// and earlier ones are updated in place.
		for(int i = 0; i < page.mTextList.size(); i++){
			if(i >= this.mListTextFrame.size()){
				// 일반 txt 텍스트 프레임
				TextFrame info = NewTextSample.copy();
				
				if(info.text == null || info.text.length() < 1){
					info.text = page.mTextList.get(i).text;
				}
				
				info.colorR = page.mTextList.get(i).colorR;
				info.colorG = page.mTextList.get(i).colorG;
				info.colorB = page.mTextList.get(i).colorB;

				info.x       = page.mTextList.get(i).x;
				info.y       = page.mTextList.get(i).y;
				info.width       = page.mTextList.get(i).width;
				info.height      = page.mTextList.get(i).height;
				info.mTextWidth  = page.mTextList.get(i).mTextWidth;
				info.mTextKind   = page.mTextList.get(i).mTextKind;
				info.mTextType   = page.mTextList.get(i).mTextType;
				info.mTextAlign  = page.mTextList.get(i).mTextAlign;
				info.mFontSize   = page.mTextList.get(i).mFontSize;
				info.groupName   = page.mTextList.get(i).groupName;
				info.mFontName   = page.mTextList.get(i).mFontName;
				
				this.mListTextFrame.add(info);
			}else{
				TextFrame info = this.mListTextFrame.get(i);
				if(info.text == null || info.text.length() < 1){
					info.text = page.mTextList.get(i).text;
				}
				info.colorR = page.mTextList.get(i).colorR;
				info.colorG = page.mTextList.get(i).colorG;
				info.colorB = page.mTextList.get(i).colorB;

				info.x       = page.mTextList.get(i).x;
				info.y       = page.mTextList.get(i).y;
				info.width       = page.mTextList.get(i).width;
				info.height      = page.mTextList.get(i).height;
				info.mTextWidth  = page.mTextList.get(i).mTextWidth;
				info.mTextKind   = page.mTextList.get(i).mTextKind;
				info.mTextType   = page.mTextList.get(i).mTextType;
				info.mTextAlign  = page.mTextList.get(i).mTextAlign;
				info.mFontSize   = page.mTextList.get(i).mFontSize;
				info.groupName   = page.mTextList.get(i).groupName;
				info.mFontName   = page.mTextList.get(i).mFontName;
			}
		}
	}
	/**
	 * Shallow clone. Documents, nodes and all five frame lists are shared by reference, so adding
	 * or editing a frame through the clone also changes this template. mPageType, mVersion,
	 * isPreview, mPhotoList, mTextList and NewTextSample are not copied.
	 */
	public DicaBookPageTemplate clonePageTemplate(){
		DicaBookPageTemplate pageTemplate = new DicaBookPageTemplate();
		pageTemplate.mDocumentXML = mDocumentXML;
		pageTemplate.mDocumentlayoutXML = mDocumentlayoutXML;
		pageTemplate.mDocumentDecoXML = mDocumentDecoXML;
		pageTemplate.mNodePage = mNodePage;
		pageTemplate.mNodelayoutPage = mNodelayoutPage;
		pageTemplate.mNodeDecoPage = mNodeDecoPage;
		pageTemplate.mNodeBackground = mNodeBackground;
		pageTemplate.mNodeDeco = mNodeDeco;
		pageTemplate.mNodePreviewBackground = mNodePreviewBackground;
		pageTemplate.mListTextFrame = mListTextFrame;
		pageTemplate.mListImageFrame = mListImageFrame;
		pageTemplate.mListBackgroundIconFrame = mListBackgroundIconFrame;
		pageTemplate.mListLayoutIconFrame = mListLayoutIconFrame;
		pageTemplate.mListDecoIconFrame = mListDecoIconFrame;
		pageTemplate.mProductType = mProductType;
		pageTemplate.mLeatherCode = mLeatherCode;
		pageTemplate.mLeatherCompose = mLeatherCompose;
		pageTemplate.mDesign = mDesign;
		pageTemplate.backgroundXml = backgroundXml;
		pageTemplate.layoutXml = layoutXml;
		pageTemplate.decoXml = decoXml;
		return pageTemplate;
	}
	
	/**
	 * Rebuilds all parsed state. It clears the lists, resolves the file names, then parses
	 * background, layout, deco (outside preview) and the sample text in that order. Only
	 * IOException, ParserConfigurationException and SAXException are caught and printed; other
	 * runtime exceptions, such as a NumberFormatException from a design item's sort value, reach
	 * the caller.
	 */
	public void initPageTemplate(Context context){
		try{
			isInitSuccess = false;
			// Clearing first means that calling this again, as setHasBorder does, never duplicates
			// frames.
			mListTextFrame.clear();
			mListImageFrame.clear();
			mListBackgroundIconFrame.clear();
			mListLayoutIconFrame.clear();
			mListDecoIconFrame.clear();
			mNodeBackground = null; 					// 배경이미지 item node [무늬]
            mNodePage       = null;

            // xml 파일 이름 얻기
            if(isNEW_MAKE == true){
                // For hard and soft covers, inner pages, prologs and epilogs, the first matching
                // design item supplies all three names and ends the loop.
                for(int i = 0; i < mDesign.items.size(); i++){
                    if(mPageType == 1){
                        // Cover handling depends on the product type code: H and S both match a
                        // design item of type cover, and any other code takes the leather branch.
                        if(GlobalFunction.getDicaBookType(mProductType).equals("H")){ // 하드커버
                                // A cover item matches only when its size string equals the
                                // product's code exactly.
                                if(mDesign.items.get(i).type.equals("cover") && mDesign.items.get(i).size.equals(GlobalFunction.getDicaBookCode(mProductType))){
                                    backgroundXml = mDesign.items.get(i).background_xml;
                                    layoutXml = (mDesign.items.get(i).layout_xml);
                                    decoXml = mDesign.items.get(i).deco_xml;
                                    break;
                                }
                        }else if(GlobalFunction.getDicaBookType(mProductType).equals("S")){ // 코팅커버
                            if(mDesign.items.get(i).type.equals("cover") && mDesign.items.get(i).size.equals(GlobalFunction.getDicaBookCode(mProductType))){
                                backgroundXml = mDesign.items.get(i).background_xml;
                                layoutXml = (mDesign.items.get(i).layout_xml);
                                decoXml = mDesign.items.get(i).deco_xml;
                                break;
                            }
                        }else{
                        	// 레더커버
                            for(int j = 0; j < mLeatherCover.cover_infos.size(); j++){
                                if(mLeatherCover.cover_infos.get(j).code.equals(mLeatherCode)){
                                    for(LeatherCover.Size_Info size_info : mLeatherCover.cover_infos.get(j).size_infos){
                                        if(size_info.size.contains(GlobalFunction.getDicaBookSize(mProductType))){
                                            backgroundXml = size_info.xml;
                                            break;
                                        }
                                    }
                                    // For pro books, the background XML name from the size entry
                                    // is replaced by one built from the product size, and the
                                    // cover image name is built from the entry's color_option.
                                    if (GlobalFunction.isProBook(mProductType)) {
                                    	backgroundXml = "app_leather_cover_" + GlobalFunction.getDicaBookSize(mProductType) + "_center001.xml";
                                        mBackgroundFile = "leather_cover_" + GlobalFunction.getDicaBookSize(mProductType) + "_" + mLeatherCover.cover_infos.get(j).color_option + ".jpg";
									} else {
										// Non-pro leather covers get empty layout and deco names,
										// so the layout and deco parsing below is skipped and no
										// frames are produced. Square products use the fixed 10x10
										// image.
										layoutXml = "";
										decoXml = "";	
										if(GlobalFunction.isDicaBookSquare(mProductType)){
											mBackgroundFile = "leather_cover_" + GlobalFunction.getDicaBookLeatherColor(mLeatherCode) + "_" + "10x10.jpg";
										}else {
											mBackgroundFile = "leather_cover_" + GlobalFunction.getDicaBookLeatherColor(mLeatherCode) + "_" + GlobalFunction.getDicaBookSize(mProductType) + ".jpg";
										}
									}
                                    break;
                                }
                            }
                        }
                    }else if(mPageType == 7){
                        // Inner pages match on item type page and a sort value equal to
                        // m_nPageOrder. Integer.parseInt throws on a non-numeric sort, which ends
                        // init with that exception.
                        if(mDesign.items.get(i).type.equals("page") && Integer.parseInt(mDesign.items.get(i).sort) == m_nPageOrder){
                            backgroundXml = mDesign.items.get(i).background_xml;
                            layoutXml = (mDesign.items.get(i).layout_xml);
                            decoXml = mDesign.items.get(i).deco_xml;
                            break;
                        }
                    }else if(mPageType == 3 && GlobalFunction.isProBook(mProductType)){
                        if(mDesign.items.get(i).type.equals("epilog")){
                            backgroundXml = mDesign.items.get(i).background_xml;
                            layoutXml = (mDesign.items.get(i).layout_xml);
                            decoXml = mDesign.items.get(i).deco_xml;
                            break;
                        }
                    }else if(mPageType == 2 && GlobalFunction.isProBook(mProductType)){
                        if(mDesign.items.get(i).type.equals("prolog")){
                            backgroundXml = mDesign.items.get(i).background_xml;
                        	layoutXml = (mDesign.items.get(i).layout_xml);
                            decoXml = mDesign.items.get(i).deco_xml;
                            break;
                        }
                    }
                }
            } else {
            	// For a saved page, only the leather cover image name is rebuilt, from the leather
            	// colour and the size; the saved XML names are used as they are.
            	if(mPageType == 1){
	            	// 레더커버
                	if (GlobalFunction.getDicaBookType(mProductType).equals("L")) {
                		if(GlobalFunction.isDicaBookSquare(mProductType)){
                			mBackgroundFile = "leather_cover_" + GlobalFunction.getDicaBookLeatherColor(mLeatherCode) + "_" + "10x10.jpg";
                		}else {
                			mBackgroundFile = "leather_cover_" + GlobalFunction.getDicaBookLeatherColor(mLeatherCode) + "_" + GlobalFunction.getDicaBookSize(mProductType) + ".jpg";
                		}
                	}
            	}
            }
             
            DocumentBuilderFactory dbf		= DocumentBuilderFactory.newInstance();
			DocumentBuilder db;
			
			// Chooses the resource directories once here; the later blocks recompute the same
			// values.
			if(mVersion == 1){
				mBackgroundPath = GlobalConst.DICABOOK_BACKGROUND_PATH_OLD;
				mLayoutPath = GlobalConst.DICABOOK_LAYOUT_PATH_OLD;
				mDecoPath = GlobalConst.DICABOOK_DECO_PATH_OLD;
			}else {
				mBackgroundPath = GlobalConst.DICABOOK_BACKGROUND_PATH;
				mLayoutPath = GlobalConst.DICABOOK_LAYOUT_PATH;
				mDecoPath = GlobalConst.DICABOOK_DECO_PATH;
			}
			
			// An empty background name skips this block and leaves mNodePage and mNodeBackground
			// null, so getPageWidth and getPageHeight return 0.
			if(!backgroundXml.equals("")){
				db = dbf.newDocumentBuilder();
				// The stream is closed in finally, so a SAXException from parse does not leave the
				// file open.
				FileInputStream bgStream = new FileInputStream(mBackgroundPath + backgroundXml);
				try {
					mDocumentXML = db.parse(bgStream);
				} finally {
					bgStream.close();
				}
				Element elem = mDocumentXML.getDocumentElement();
					   
				// Only the first book element is examined, and within it only the first page
				// element; any later book or page elements are ignored.
				NodeList items = elem.getChildNodes();
				for(int i = 0; i < items.getLength(); i++)
				{
					Node item = items.item(i);
					if(item.getNodeType() == Node.ELEMENT_NODE){
						if(item.getNodeName().equals("book")){
							NodeList book_items = item.getChildNodes();
							for(int j = 0; j < book_items.getLength(); j++){
								Node book_item = book_items.item(j);
								if(book_item.getNodeType() == Node.ELEMENT_NODE){
									if(book_item.getNodeName().equals("page"))
									{
										mNodePage = book_item;
										break;
									}
								}
							}		
							break;
						}
					}
				}
				
				// Precondition: the background file contains a book element with a page child,
				// because mNodePage is dereferenced here without a check.
				items = mNodePage.getChildNodes();
				for(int i = 0; i < items.getLength(); i++){
					Node item = items.item(i);
					if(item.getNodeType() == Node.ELEMENT_NODE){
						// 배경
						if(item.getNodeName().equals("image")){
							// Every image child needs a src attribute, which is read without a
							// check. If several res:background images exist, the last one wins.
							if(item.getAttributes().getNamedItem("src").getTextContent().equals("res:background")){
								mNodeBackground = item;
							}
						}
						
						// 배경의 아이콘
						if(item.getNodeName().equals("image")){
							if(item.getAttributes().getNamedItem("src").getTextContent().equals("res:icon")){
								IconFrame info = new IconFrame(item);
								
								// On a pro-book cover, every background icon is redirected to a
								// file named from the copper option and tooling; option G with
								// tooling T, for instance, gives coverfrom_G_T.png.
								if (GlobalFunction.isProBook(mProductType) && mPageType == 1) {
									for(int j = 0; j < mLeatherCover.cover_infos.size(); j++){
										if(mLeatherCover.cover_infos.get(j).code.equals(mLeatherCode)){
											String coverColor = mLeatherCover.cover_infos.get(j).color_option;
											break;
										}
									}
									
									info.filename	= "coverfrom_"+ mLeather_Copper_Opt + "_" + mLeather_Copper_Tooling + ".png";
								}
								
								mListBackgroundIconFrame.add(info);
							}
						}
					}
				}
				
				// Leather covers keep the image name computed earlier; every other page takes it
				// from the background node's filename attribute.
				if(mNodeBackground != null && !(mPageType == 1 && GlobalFunction.getDicaBookType(mProductType).equals("L"))){
					 mBackgroundFile = mNodeBackground.getAttributes().getNamedItem("filename").getTextContent();
				}
			}
		   
			// An empty layout name leaves the image, layout icon and text frame lists empty.
			if(!layoutXml.equals("")){
				if(mVersion == 1){
					mBackgroundPath = GlobalConst.DICABOOK_BACKGROUND_PATH_OLD;
					mLayoutPath = GlobalConst.DICABOOK_LAYOUT_PATH_OLD;
					mDecoPath = GlobalConst.DICABOOK_DECO_PATH_OLD;
				}else {
					mBackgroundPath = GlobalConst.DICABOOK_BACKGROUND_PATH;
					 mLayoutPath = GlobalConst.DICABOOK_LAYOUT_PATH;
					 mDecoPath = GlobalConst.DICABOOK_DECO_PATH;
				}
				 
				 db = dbf.newDocumentBuilder();
				 // A missing layout file throws FileNotFoundException, which ends init with
				 // isInitSuccess false.
				 FileInputStream layoutStream = new FileInputStream(mLayoutPath + layoutXml);
				 try {
					 mDocumentlayoutXML = db.parse(layoutStream);
				 } finally {
					 layoutStream.close();
				 }
			   Element elem = mDocumentlayoutXML.getDocumentElement();
				   
			   NodeList items = elem.getChildNodes();
			   for(int i = 0; i < items.getLength(); i++)
			   {
				   Node item = items.item(i);
				   if(item.getNodeType() == Node.ELEMENT_NODE){
					   if(item.getNodeName().equals("book")){
						   NodeList book_items = item.getChildNodes();
						   for(int j = 0; j < book_items.getLength(); j++){
								Node book_item = book_items.item(j);
								if(book_item.getNodeType() == Node.ELEMENT_NODE){
									if(book_item.getNodeName().equals("page"))
									{
										mNodelayoutPage = book_item;
										break;
									}
								}
						   }		
						   break;
					   }
				   }
			   }
		 
			   // Children are classified in document order. That order is what ties frame i to
			   // photo i and to saved text i.
			   items = mNodelayoutPage.getChildNodes();
				   for(int i = 0; i < items.getLength(); i++){
				   Node item = items.item(i);
				   if(item.getNodeType() == Node.ELEMENT_NODE){

					   if(item.getNodeName().equals("image")){
						   if(item.getAttributes().getNamedItem("src").getTextContent().equals("res:background")){
							   mNodePreviewBackground = item;
						   }
					   }
					   // Each imageFrame element becomes an ImageFrame that reads its geometry and
					   // publogapp side from the node.
					   if(item.getNodeName().equals("imageFrame")) {
						   ImageFrame info = new ImageFrame(item);
						   mListImageFrame.add(info);
					   }
					   if(item.getNodeName().equals("image")){
						   if(item.getAttributes().getNamedItem("src").getTextContent().equals("res:icon")){
							   IconFrame info = new IconFrame(item);
							   mListLayoutIconFrame.add(info);
						   }
					   }
					   // Text frames are parsed while the outer mPageType is already set, because
					   // the TextFrame constructor reads it to classify cover titles.
					   if(item.getNodeName().equals("textFrame")) {
						   TextFrame info = new TextFrame(item);
						   mListTextFrame.add(info);
					   }
				   }
				}
		   }
		   // Preview pages skip the deco file entirely, so their mListDecoIconFrame stays empty.
		   if(isPreview == false){ // 프리뷰일때는 할 필요가 없음.
				if(!decoXml.equals("")){
					if(mVersion == 1){
						mBackgroundPath = GlobalConst.DICABOOK_BACKGROUND_PATH_OLD;
						 mLayoutPath = GlobalConst.DICABOOK_LAYOUT_PATH_OLD;
						 mDecoPath = GlobalConst.DICABOOK_DECO_PATH_OLD;
					}else {
						mBackgroundPath = GlobalConst.DICABOOK_BACKGROUND_PATH;
						 mLayoutPath = GlobalConst.DICABOOK_LAYOUT_PATH;
						 mDecoPath = GlobalConst.DICABOOK_DECO_PATH;
					}
					
					// A missing deco file is tolerated. By contrast, a missing background or
					// layout file throws FileNotFoundException and ends init.
					File file = new File(mDecoPath + decoXml);
					if(file.exists() == true){
						db = dbf.newDocumentBuilder();
						FileInputStream decoStream = new FileInputStream(mDecoPath + decoXml);
						try {
							mDocumentDecoXML = db.parse(decoStream);
						} finally {
							decoStream.close();
						}
						Element elem = mDocumentDecoXML.getDocumentElement();
						   
						NodeList items = elem.getChildNodes();
						for(int i = 0; i < items.getLength(); i++){
							Node item = items.item(i);
							if(item.getNodeType() == Node.ELEMENT_NODE){
								if(item.getNodeName().equals("book")){
									NodeList book_items = item.getChildNodes();
									for(int j = 0; j < book_items.getLength(); j++){
										Node book_item = book_items.item(j);
										if(book_item.getNodeType() == Node.ELEMENT_NODE){
											if(book_item.getNodeName().equals("page"))
											{
												mNodeDeco = book_item;
												break;
											}
										}
									}		
									break;
								}
							}
						}
						// Like the other parts, this requires a book/page pair in the deco file,
						// since mNodeDeco is dereferenced without a check.
						items = mNodeDeco.getChildNodes();
						for(int i = 0; i < items.getLength(); i++){
							Node item = items.item(i);
							if(item.getNodeType() == Node.ELEMENT_NODE){

								if(item.getNodeName().equals("image")){
									if(item.getAttributes().getNamedItem("src").getTextContent().equals("res:icon")){
										IconFrame info = new IconFrame(item);
										mListDecoIconFrame.add(info);
									}
								}
							}
						}
					}
				}
		   }
		   
		   // The sample text is read on every init, whatever the page type. If it fails to open,
		   // isInitSuccess stays false even though the page files loaded.
		   db = dbf.newDocumentBuilder();
		   FileInputStream textStream = new FileInputStream(GlobalConst.SAMPLE_TEXT_PATH);
		   try {
			   mDocumentTextXML = db.parse(textStream);
		   } finally {
			   textStream.close();
		   }
		   Element elem = mDocumentTextXML.getDocumentElement();
		   // NewTextSample is set only when the root element itself is a textFrame; otherwise it
		   // keeps its previous value.
		   if(elem.getNodeType() == Node.ELEMENT_NODE){
			   if(elem.getNodeName().equals("textFrame")){
				   NewTextSample  = new TextFrame( elem);
			   }
		   }
		   
		   if(mNodelayoutPage == null) isInitSuccess = false;
		   if(mNodeBackground == null) isInitSuccess = false; 
		   // Reaching this point means every parse above completed without a caught exception.
		   isInitSuccess = true;
		}catch(IOException e){
			e.printStackTrace();
		}catch(ParserConfigurationException e){
			e.printStackTrace();
		}catch(SAXException e){
			e.printStackTrace();
		}
	}
	
	/**
	 * Swaps only the background XML. It reparses the file and refreshes mNodePage, mNodeBackground
	 * and mBackgroundFile; the frame lists, background icons and layout nodes are left as they
	 * were. Unlike init, it has no leather-cover exception, so a new background node always
	 * supplies the image name.
	 */
	public void resetBackground(Context context, String backgroundXml) {
		try{
			isInitSuccess = false;
			mNodeBackground = null; 					// 배경이미지 item node [무늬]
            mNodePage       = null;
            
            // Stored on the inherited field, so a later init with isNEW_MAKE false reparses this
            // file.
            this.backgroundXml = backgroundXml;

            DocumentBuilderFactory dbf		= DocumentBuilderFactory.newInstance();
			DocumentBuilder db;
			
			if(mVersion == 1){
				mBackgroundPath = GlobalConst.DICABOOK_BACKGROUND_PATH_OLD;
				mLayoutPath = GlobalConst.DICABOOK_LAYOUT_PATH_OLD;
				mDecoPath = GlobalConst.DICABOOK_DECO_PATH_OLD;
			}else {
				mBackgroundPath = GlobalConst.DICABOOK_BACKGROUND_PATH;
				mLayoutPath = GlobalConst.DICABOOK_LAYOUT_PATH;
				mDecoPath = GlobalConst.DICABOOK_DECO_PATH;
			}
			
			db = dbf.newDocumentBuilder();
			// Requires a non-empty name and an existing file; otherwise FileNotFoundException is
			// caught below and isInitSuccess stays false.
			mDocumentXML = db.parse(new FileInputStream(mBackgroundPath + this.backgroundXml));
			Element elem = mDocumentXML.getDocumentElement();
				   
			NodeList items = elem.getChildNodes();
			for(int i = 0; i < items.getLength(); i++)
			{
				Node item = items.item(i);
				if(item.getNodeType() == Node.ELEMENT_NODE){
					if(item.getNodeName().equals("book")){
						NodeList book_items = item.getChildNodes();
						for(int j = 0; j < book_items.getLength(); j++){
							Node book_item = book_items.item(j);
							if(book_item.getNodeType() == Node.ELEMENT_NODE){
								if(book_item.getNodeName().equals("page"))
								{
									mNodePage = book_item;
									break;
								}
							}
						}		
						break;
					}
				}
			}
			
			items = mNodePage.getChildNodes();
			for(int i = 0; i < items.getLength(); i++){
				Node item = items.item(i);
				if(item.getNodeType() == Node.ELEMENT_NODE){
					// 배경
					if(item.getNodeName().equals("image")){
						if(item.getAttributes().getNamedItem("src").getTextContent().equals("res:background")){
							mNodeBackground = item;
						}
					}
				}
			}
			
			// The image name changes only when the new file has a res:background image; otherwise
			// the previous name remains.
			if(mNodeBackground != null){
				 mBackgroundFile = mNodeBackground.getAttributes().getNamedItem("filename").getTextContent();
			}
		   
		   if(mNodeBackground == null) isInitSuccess = false; 
		   isInitSuccess = true;
		}catch(IOException e){
			e.printStackTrace();
		}catch(ParserConfigurationException e){
			e.printStackTrace();
		}catch(SAXException e){
			e.printStackTrace();
		}
	}
	
	/**
	 * Replaces the layout and deco files, independent of isPreview. Text frames are rebuilt from
	 * the new layout, so texts merged by the load constructors are dropped.
	 */
	public void resetLayout(Context context, String layoutXml, String decoXml) {
		try{
			isInitSuccess = false;
			this.layoutXml = layoutXml;
			this.decoXml = decoXml;

            DocumentBuilderFactory dbf		= DocumentBuilderFactory.newInstance();
			DocumentBuilder db;
			
			if(mVersion == 1){
				mBackgroundPath = GlobalConst.DICABOOK_BACKGROUND_PATH_OLD;
				mLayoutPath = GlobalConst.DICABOOK_LAYOUT_PATH_OLD;
				mDecoPath = GlobalConst.DICABOOK_DECO_PATH_OLD;
			}else {
				mBackgroundPath = GlobalConst.DICABOOK_BACKGROUND_PATH;
				mLayoutPath = GlobalConst.DICABOOK_LAYOUT_PATH;
				mDecoPath = GlobalConst.DICABOOK_DECO_PATH;
			}
			
			db = dbf.newDocumentBuilder();
			mDocumentlayoutXML = db.parse(new FileInputStream(mLayoutPath + this.layoutXml));
			Element elem = mDocumentlayoutXML.getDocumentElement();
				   
			   NodeList items = elem.getChildNodes();
			   for(int i = 0; i < items.getLength(); i++)
			   {
				   Node item = items.item(i);
				   if(item.getNodeType() == Node.ELEMENT_NODE){
					   if(item.getNodeName().equals("book")){
						   NodeList book_items = item.getChildNodes();
						   for(int j = 0; j < book_items.getLength(); j++){
								Node book_item = book_items.item(j);
								if(book_item.getNodeType() == Node.ELEMENT_NODE){
									if(book_item.getNodeName().equals("page"))
									{
										mNodelayoutPage = book_item;
										break;
									}
								}
						   }		
						   break;
					   }
				   } 
			   }
			   
			// The lists are cleared only after the new layout parsed, so a failed parse leaves the
			// previous frames in place.
			mListImageFrame.clear();
			mListLayoutIconFrame.clear();
			mListDecoIconFrame.clear();
			mListTextFrame.clear();
			
			items = mNodelayoutPage.getChildNodes();
			for(int i = 0; i < items.getLength(); i++){
				Node item = items.item(i);
				if(item.getNodeType() == Node.ELEMENT_NODE){

					if(item.getNodeName().equals("image")){
						if(item.getAttributes().getNamedItem("src").getTextContent().equals("res:background")){
							mNodePreviewBackground = item;
						}
					}
					if(item.getNodeName().equals("imageFrame")) {
						ImageFrame info = new ImageFrame(item);
						mListImageFrame.add(info);
					}
					if(item.getNodeName().equals("image")){
						if(item.getAttributes().getNamedItem("src").getTextContent().equals("res:icon")){
							IconFrame info = new IconFrame(item);
							mListLayoutIconFrame.add(info);
						}
					}
					if(item.getNodeName().equals("textFrame")) {
						TextFrame info = new TextFrame(item);
						mListTextFrame.add(info);
					}
				}
			 }

		   // The deco part reloads only for a non-empty name whose file exists; otherwise no deco
		   // icons remain after the clear above.
		   if(this.decoXml.isEmpty() == false){ // 데코가 있을때만. . . 
				if(mVersion == 1){
					mBackgroundPath = GlobalConst.DICABOOK_BACKGROUND_PATH_OLD;
					 mLayoutPath = GlobalConst.DICABOOK_LAYOUT_PATH_OLD;
					 mDecoPath = GlobalConst.DICABOOK_DECO_PATH_OLD;
				}else {
					mBackgroundPath = GlobalConst.DICABOOK_BACKGROUND_PATH;
					 mLayoutPath = GlobalConst.DICABOOK_LAYOUT_PATH;
					 mDecoPath = GlobalConst.DICABOOK_DECO_PATH;
				}
				
				// Same existence check as in init: an absent deco file is skipped rather than
				// treated as an error.
				File file = new File(mDecoPath + this.decoXml);
				if(file.exists() == true){
					db = dbf.newDocumentBuilder();
					mDocumentDecoXML = db.parse(new FileInputStream(mDecoPath + this.decoXml));
					elem = mDocumentDecoXML.getDocumentElement();
					   
					items = elem.getChildNodes();
					for(int i = 0; i < items.getLength(); i++){
						Node item = items.item(i);
						if(item.getNodeType() == Node.ELEMENT_NODE){
							if(item.getNodeName().equals("book")){
								NodeList book_items = item.getChildNodes();
								for(int j = 0; j < book_items.getLength(); j++){
									Node book_item = book_items.item(j);
									if(book_item.getNodeType() == Node.ELEMENT_NODE){
										if(book_item.getNodeName().equals("page"))
										{
											mNodeDeco = book_item;
											break;
										}
									}
								}		
								break;
							}
						}
					}
					items = mNodeDeco.getChildNodes();
					for(int i = 0; i < items.getLength(); i++){
						Node item = items.item(i);
						if(item.getNodeType() == Node.ELEMENT_NODE){

							if(item.getNodeName().equals("image")){
								if(item.getAttributes().getNamedItem("src").getTextContent().equals("res:icon")){
									IconFrame info = new IconFrame(item);
									mListDecoIconFrame.add(info);
								}
							}
						}
					}
				}
		   }
		   
		   // Reached only when the layout and any deco file parsed without a caught exception.
		   isInitSuccess = true;
		}catch(IOException e){
			e.printStackTrace();
		}catch(ParserConfigurationException e){
			e.printStackTrace();
		}catch(SAXException e){
			e.printStackTrace();
		}
	}
	
	/**
	 * Width attribute of the layout page, or 0 when no layout was parsed. A missing or non-numeric
	 * attribute throws.
	 */
	public float getPreviewPageWidth(){
		if(mNodelayoutPage == null) return 0;
		return Float.parseFloat(mNodelayoutPage.getAttributes().getNamedItem("width").getTextContent());
	}
	
	/**
	 * Height of the layout page, with the same 0 default and parsing rules as the width.
	 */
	public float getPreviewPageHeight(){
		if(mNodelayoutPage == null) return 0;
		return Float.parseFloat(mNodelayoutPage.getAttributes().getNamedItem("height").getTextContent());
	}
	
	/**
	 * Background page width, or 0 when no background was parsed.
	 */
	public float getPageWidth(){
		if(mNodePage == null) return 0;
		return Float.parseFloat(mNodePage.getAttributes().getNamedItem("width").getTextContent());
	}
	
	public float getPageHeight(){
		if(mNodePage == null) return 0;
		return Float.parseFloat(mNodePage.getAttributes().getNamedItem("height").getTextContent());
	}
	
	/**
	 * Returns mBackgroundFile only while a res:background node is known. A leather cover image set
	 * without such a node therefore yields null.
	 */
	public String getBackgroundImageName(){
		if(mNodeBackground != null){
			return mBackgroundFile;
		}
		return null;
	}
	
	/**
	 * Only changes the stored name; the background node's filename attribute in mDocumentXML is
	 * left as it was.
	 */
	public void setBackgroundImageName(String file){
		mBackgroundFile = file;
	}
	
	/**
	 * Reparses everything through initPageTemplate, so the frame lists are rebuilt and per-frame
	 * changes made since the last init are lost.
	 */
	public void setHasBorder(Context context, boolean hasBorder){		
		initPageTemplate(context);
	}
	

     // 전체 데이터 적용
     public void setValueToDocument(String srcPrefix, Context context, String pathDir){
    	 
    	 // Nodes are gathered into separate lists first so that they can be appended in a fixed
    	 // stacking order below. Each list holds deep clones, taken while the frame is being
    	 // filled.
    	 ArrayList<Node> image_node_list = new ArrayList<Node>();
    	 ArrayList<Node> layout_icon_node_list = new ArrayList<Node>();
    	 ArrayList<Node> deco_icon_node_list = new ArrayList<Node>();
    	 ArrayList<Node> text_node_list = new ArrayList<Node>();
    	 
    	 // Requires a parsed background, because mNodePage is cast and dereferenced without a
    	 // check.
    	 Element elem_page = (Element) mNodePage;
    	 // The page type is written as a type attribute on the page element: 1 becomes cover, 7
    	 // page, 3 epilog and 2 prolog.
    	 Node node_type = mDocumentXML.createAttribute("type");
    	 if(mPageType == 1){
    		 node_type.setTextContent("cover");
    	 }else if(mPageType == 7){
    		 node_type.setTextContent("page");
    	 }else if(mPageType == 3){
    		 node_type.setTextContent("epilog");
    	 }else if(mPageType == 2){
    		 node_type.setTextContent("prolog");
    	 }

    	mNodePage.getAttributes().setNamedItem(node_type);

   		// Frame i takes mPhotoList entry i, and a null entry is skipped. Any exception, such as
   		// having fewer photos than frames, is printed and skips only that frame.
   		for(int i = 0; i < this.mListImageFrame.size(); i++){
 			 ImageFrame photo = this.mListImageFrame.get(i);
 			 try{
 				 DicaBookFile img;
 				 img = this.mPhotoList.get(i);
 				 if(img != null){
 					// setSrcNode appends a new image child to the frame node. The border is then
 					// applied only for a non-negative colour index.
 					photo.setSrcNode(srcPrefix, img);
	  				if(img.m_nBorderColorIdx > -1){
	  					photo.setImageBorder(img.m_nBorderColorIdx);
	  				}
		  			// A deep clone captures the frame with its new image child, and only the clone
		  			// goes into the output document.
		  			Node image_clone_node  = photo.curNode.cloneNode(true);
		  			image_node_list.add(image_clone_node);
 				 }
 			 }catch(Exception ex){
 				 ex.printStackTrace();
 			 }
        }

	     if(this.mListTextFrame.size() > 0){
	    	 for(TextFrame item : this.mListTextFrame){
	    		 // Frames with empty text produce no output node.
	    		 if(item.text.equals("")) continue;
	    		 int nColor = Color.rgb(item.colorR, item.colorG, item.colorB);
	    		 int nAngle = 0;
	    		 
	    		 // Only the frame with this exact id is written with angle 450; every other text
	    		 // uses 0.
	    		 if(item.id.equals("book_textbox_seneca")) nAngle = 450;
	    		 
	    		 // The text is first reflowed for the frame's font, colour, size, box and
	    		 // alignment, and the result is stored back on the frame before it is written.
	    		 item.text = GlobalFunction.getReLineText(context, item.text, item.mFontName, nColor, item.mFontSize, item.width, item.height, item.mTextAlign);
	    		 item.setTextValue(context, item.text, (GlobalFunction.getFontName(context, item.mFontName)), Integer.toString(item.colorR), Integer.toString(item.colorG), Integer.toString(item.colorB), item.x, item.y, item.width, item.height, item.mTextAlign, nAngle);
		    	
	    		 // Cloning right after setTextValue matters because frames copied from
	    		 // NewTextSample share one curNode. Each clone captures that frame's values before
	    		 // the next frame overwrites the shared node.
	    		 Node text_clone_node  = item.curNode.cloneNode(true);
	    		 text_node_list.add(text_clone_node);
	    	 }
		 }

	    // Layout icons are cloned unchanged; their ids decide below whether they go under or over
	    // the photos.
	    if(this.mListLayoutIconFrame.size() > 0)
	    {
	    	 for(IconFrame ic : this.mListLayoutIconFrame){
	    		 Node layout_icon_clone_node  = ic.curNode.cloneNode(true);
	    		 layout_icon_node_list.add(layout_icon_clone_node);
	    	 }
	     }

	     if(this.mListDecoIconFrame.size() > 0)
	     {
	    	 for(IconFrame ic : this.mListDecoIconFrame){
	    		 Node deco_icon_clone_node  = ic.curNode.cloneNode(true);
	    		 deco_icon_node_list.add(deco_icon_clone_node);
	    	 }
	     }

    	 // 사진 아래에 놓이는 아이콘
	     for(int i = 0; i < layout_icon_node_list.size(); i++){
    		 // Output stacking order, bottom to top: layout then deco icons whose id contains low,
    		 // the photos, layout then deco icons whose id contains high, then the texts. Icons
    		 // with neither word in their id are not written. adoptNode is needed because the
    		 // clones belong to the layout or deco document, and DOM refuses to append a node
    		 // owned by another document.
    		 if(((Element) layout_icon_node_list.get(i)).getAttribute("id").contains("low")){
	      		 mDocumentXML.adoptNode(layout_icon_node_list.get(i));
	      	     elem_page.appendChild(layout_icon_node_list.get(i));
    		 }
  		  }  
	      for(int i = 0; i < deco_icon_node_list.size(); i++){
			  if(((Element) deco_icon_node_list.get(i)).getAttribute("id").contains("low")){
				  mDocumentXML.adoptNode(deco_icon_node_list.get(i));
				  elem_page.appendChild(deco_icon_node_list.get(i));
			  }
		  } 

	      // Photos go above the low icons and below the high ones, in frame order.
	      for(int i = 0; i < image_node_list.size(); i++){
	    	  mDocumentXML.adoptNode(image_node_list.get(i));
	    	  elem_page.appendChild(image_node_list.get(i));
	      }
	        
	      for(int i = 0; i < layout_icon_node_list.size(); i++){
	    	  if(((Element) layout_icon_node_list.get(i)).getAttribute("id").contains("high")){
	    		  mDocumentXML.adoptNode(layout_icon_node_list.get(i));
	    		  elem_page.appendChild(layout_icon_node_list.get(i));
	    	  }
	      }

	      for(int i = 0; i < deco_icon_node_list.size(); i++){
	      	  if(((Element) deco_icon_node_list.get(i)).getAttribute("id").contains("high")){
	    		  mDocumentXML.adoptNode(deco_icon_node_list.get(i));
	    		  elem_page.appendChild(deco_icon_node_list.get(i));
	      	  }
	      }
	        
	      // Texts are appended last, so they sit on top of every photo and icon.
	      for(int i = 0; i < text_node_list.size(); i++){
	      	  mDocumentXML.adoptNode(text_node_list.get(i));
	          elem_page.appendChild(text_node_list.get(i));
	        }
     	}

     /**
      * Cover variant. It fills the image frame nodes in place without adding them to mDocumentXML,
      * and puts the given text and font into the first text frame only.
      */
     public void setCoverValueToDocument(String srcPrefix, String text, String fontName, Context context){
    	 for(int i = 0; i < this.mListImageFrame.size(); i++){
			   ImageFrame photo = this.mListImageFrame.get(i);
			   // mPhotoList must hold a non-null entry for every image frame here, because each
			   // entry is dereferenced without a check.
			   DicaBookFile img = this.mPhotoList.get(i);
			   if(img.mIsEdited == true){
				   // For an edited photo, a copy is shifted so that its saved frame's top-left
				   // corner lands on this frame's x and y; the original DicaBookFile is left
				   // unmodified.
				   DicaBookFile tempImg = new DicaBookFile();
				   tempImg.mIsEdited = img.mIsEdited;
				   tempImg.m_Height = img.m_Height;
				   tempImg.m_nRotation = img.m_nRotation;
				   tempImg.m_nThumbId = img.m_nThumbId;
				   tempImg.m_strFilePath = img.m_strFilePath;
				   tempImg.m_strTakenDate = img.m_strTakenDate;
				   tempImg.m_Width = img.m_Width;
				   
				   tempImg.mCropBottom = img.mCropBottom;
				   tempImg.mCropLeft = img.mCropLeft;
				   tempImg.mCropRight = img.mCropRight;
				   tempImg.mCropTop = img.mCropTop;
				   tempImg.mFrameBottom = img.mFrameBottom;
				   tempImg.mFrameLeft = img.mFrameLeft;
				   tempImg.mFrameRight = img.mFrameRight;
				   tempImg.mFrameTop = img.mFrameTop;
				   tempImg.mHasBorder = img.mHasBorder;
				   tempImg.mImageBottom = img.mImageBottom;
				   tempImg.mImageLeft = img.mImageLeft;
				   tempImg.mImageRight = img.mImageRight;
				   tempImg.mImageTop = img.mImageTop;
				   tempImg.mMatrixValues = img.mMatrixValues;
				   tempImg.uploadFileName = img.uploadFileName;
			    	 
				   // Example: frame x 120 and saved mFrameLeft 100 give dx 20, so mImageLeft 90
				   // becomes 110 and mFrameRight 300 becomes 320. Widths and heights are
				   // unchanged.
				   float dx = photo.x - img.mFrameLeft;
				   float dy = photo.y - img.mFrameTop;
			      
			       tempImg.mFrameLeft = img.mFrameLeft + dx;
			       tempImg.mFrameRight = img.mFrameRight + dx;
			       tempImg.mImageLeft = img.mImageLeft + dx;
			       tempImg.mImageRight = img.mImageRight + dx;
			      
			       tempImg.mFrameTop = img.mFrameTop + dy;
			       tempImg.mFrameBottom = img.mFrameBottom + dy;
			       tempImg.mImageTop = img.mImageTop + dy;
			       tempImg.mImageBottom = img.mImageBottom + dy;
			      
			       photo.setSrcNode(srcPrefix, tempImg);
			   }else{
				   photo.setSrcNode(srcPrefix, img);
			   }
	      }  
	      
	      if(this.mListTextFrame.size() > 0){
	    	  for(TextFrame item : this.mListTextFrame){
	    		  // The loop breaks after its first pass, so only the first text frame is changed.
	    		  item.setTextContent(text, GlobalFunction.getFontName(context, fontName));
	    		  break;
	    	  }
	      }
	}
     
  	/**
  	 * Applies the same border colour to every image frame's first rect child.
  	 */
  	public void setImageBorder(int nColorIdx){
  		for(int i = 0; i < this.mListImageFrame.size(); i++){ 
  			ImageFrame photo = this.mListImageFrame.get(i); 
  				photo.setImageBorder(nColorIdx);
	    } 
  	}
     
	/**
	 * Base for all frames. It reads x, y, width and height from the node's attributes and keeps
	 * the node for later rewriting. All four attributes are required: a missing one throws
	 * NullPointerException and a non-numeric one NumberFormatException. As a non-static inner
	 * class, every element is tied to the template that created it.
	 */
	public class PageElement implements Serializable {
		
		public float x;
		public float y;
		public float width;
		public float height;
		
		public Node   curNode;
		
		public PageElement(Node node){
			curNode = node;
			
			x      = Float.parseFloat(curNode.getAttributes().getNamedItem("x").getTextContent());
			y      = Float.parseFloat(curNode.getAttributes().getNamedItem("y").getTextContent());
			width  = Float.parseFloat(curNode.getAttributes().getNamedItem("width").getTextContent());
			height = Float.parseFloat(curNode.getAttributes().getNamedItem("height").getTextContent());
		}
		
		/**
		 * Used by TextFrame.copy, which sets the geometry and node itself.
		 */
		public PageElement(){
			
		}
		
	}
	
	// 텍스트 프레임 정보
	public class TextFrame extends PageElement {
		/**
		 * Read from the id attribute. It stays null when that attribute is absent.
		 */
		public String    id;
		
		public String    text = "";
		
		public int colorR;
		public int colorG;
		public int colorB;
		
		/**
		 * -1 means unresolved. The constructor maps the id, the publogapp value or the cover angle
		 * to types 1 to 8.
		 */
		public int mTextType = -1;
		public Paint.Align     mTextAlign = Paint.Align.CENTER;
		public String    mVerticalAlign = "top";
		public String	 mFontName = "nanumgothic";
		public int	 mFontSize=14;
		public String groupName = "";
		public int mTextKind = 9;
		public boolean mNoMove = false;
		public int mTextWidth			= 0;
		
		/**
		 * Classifies the frame and reads its text and style. Any exception inside, including the
		 * one from a missing id, is printed and leaves the remaining fields at their defaults.
		 */
		public TextFrame(Node node){
			super(node);
			
			try {
				if(curNode.getAttributes().getNamedItem("id")!=null){
				id = curNode.getAttributes().getNamedItem("id").getTextContent();
				}
				// The id book_textbox sets type 1, which a publogapp value below may still
				// override.
				if(id.equals("book_textbox")){
					mTextType = 1;
				}
				// Each listed publogapp value maps to a type from 1 to 8; an unmatched value
				// leaves the type unchanged.
				if(curNode.getAttributes().getNamedItem("publogapp")!=null){
					String spubname = curNode.getAttributes().getNamedItem("publogapp").getTextContent();
					if(spubname.equals("왼쪽촬영일")){
						mTextType = 3;
					}else if(spubname.equals("왼쪽글쓰기")){
						mTextType = 1;
					}else if(spubname.equals("오른쪽촬영일")){
						mTextType = 4;
					}else if(spubname.equals("오른쪽글쓰기")){
						mTextType = 2;
					}else if(spubname.equals("가로제목")){
						mTextType = 5;
					}else if(spubname.equals("세로제목")){
						mTextType = 6;
					}else if(spubname.equals("글쓰기")){
						mTextType = 1;
					}else if(spubname.equals("지은이")){
						mTextType = 7;
					}else if(spubname.equals("만든일")){
						mTextType = 8;
					}
				}
				// mNoMove is true when the ctrl attribute contains nomove anywhere in its text.
				if(curNode.getAttributes().getNamedItem("ctrl")!=null){
		           	String sCtrl = curNode.getAttributes().getNamedItem("ctrl").getTextContent();
					if(sCtrl.contains("nomove"))
						mNoMove = true;
					else
						mNoMove = false;
				}
				// A still unresolved type on a cover page (outer mPageType 1) is decided by the
				// angle attribute truncated to int: 0 gives 5, anything else 6, so 90.000000 gives
				// 6.
				if(mTextType == -1){
					if(mPageType == 1){
						int nAngle = (int)Float.parseFloat(curNode.getAttributes().getNamedItem("angle").getTextContent());
						if(nAngle == 0){
							mTextType = 5; // 가로제목
						} else {
							mTextType = 6; // 세로제목
						}
					}
				}
				
				NodeList items = curNode.getChildNodes();
				for(int i = 0; i < items.getLength(); i++){
					Node item = items.item(i);
					if(item.getNodeType() == Node.ELEMENT_NODE){
						// If several text children exist, the last one's content and style win.
						if(item.getNodeName().equals("text")){
						    text	= item.getTextContent();
							
							// The style is split into name:value pairs on semicolons; names not
							// handled here are ignored while reading.
							String[]  styles = item.getAttributes().getNamedItem("style").getTextContent().split(";");
							for(String style : styles){
								String[] pair = style.split(":");
								if( pair[0].equals("color")){
									// Example: rgb(12,34,56) splits to 12,34,56, giving R 12, G 34
									// and B 56.
									String[] color = pair[1].split("\\(")[1].split("\\)")[0].split(",");
									
									colorR = Integer.parseInt(color[0]);
									colorG = Integer.parseInt(color[1]);
									colorB = Integer.parseInt(color[2]);
								} else if(pair[0].equals("font-size")){
									// Fractional sizes are truncated, so 14.500000 gives 14.
									mFontSize = (int)Float.parseFloat(pair[1]);
								} else if(pair[0].equals("text-align")){
									String align = pair[1];
									// Any value other than left or right keeps the CENTER default.
									if(align.equals("left")){
										mTextAlign = Paint.Align.LEFT;
									} else if(align.equals("right")) {
										mTextAlign = Paint.Align.RIGHT;
									}
								}else if(pair[0].equals("vertical-align")){
									// An empty vertical-align value keeps the top default.
									if(pair[1] != null &&  !pair[1].equals("")){
										mVerticalAlign = pair[1];
									}
								}
							}
						}
					}
				}
			}catch (Exception e) {
				e.printStackTrace();
			}  
		}
		
		public TextFrame(){
			super();
		}
		
		/**
		 * Field-by-field copy that shares curNode with the source. Frames copied from
		 * NewTextSample therefore all write to the same DOM node.
		 */
		public TextFrame copy(){
			
			TextFrame obj = new TextFrame();
			obj.id	= this.id;
			obj.text = this.text;
			obj.colorR = this.colorR;
			obj.colorG = this.colorG;
			obj.colorB = this.colorB;
			obj.mTextType = this.mTextType;
			obj.mTextAlign = this.mTextAlign;
			obj.mVerticalAlign = this.mVerticalAlign;
			obj.mFontName = this.mFontName;
			obj.mFontSize = this.mFontSize;
			obj.groupName = this.groupName;
			obj.mTextKind = this.mTextKind;
			obj.mNoMove = this.mNoMove;
			obj.mTextWidth = this.mTextWidth;
			obj.x = this.x;
			obj.y = this.y;
			obj.width = this.width;
			obj.height = this.height;
			obj.curNode = this.curNode;
			return obj;
		}
 
		// 다이카 북 텍스트 적용
		public void setTextValue(Context context, String text, String fontName, String colorR, String colorG, String colorB, float x, float y, float width, float height, Paint.Align align, int nAngle){
			  // curNode is adopted into mDocumentXML first, because the attributes and the CDATA
			  // section below are created by that document and DOM only accepts nodes owned by the
			  // same document.
			  mDocumentXML.adoptNode(curNode);
		      Node att = mDocumentXML.createAttribute("x");
		      att.setTextContent("" + x);
		      curNode.getAttributes().setNamedItem(att);
		      
		      att = mDocumentXML.createAttribute("y");
		      att.setTextContent("" + y);
		      curNode.getAttributes().setNamedItem(att);
		      
		      att = mDocumentXML.createAttribute("width");
		      att.setTextContent("" + width);
		      curNode.getAttributes().setNamedItem(att);
		      
		      att = mDocumentXML.createAttribute("height");
		      att.setTextContent("" + height);
		      curNode.getAttributes().setNamedItem(att);
		      
		      att = mDocumentXML.createAttribute("angle");
		      // The angle is written with six decimals, so 450 becomes 450.000000.
		      att.setTextContent(nAngle + ".000000");
		      curNode.getAttributes().setNamedItem(att);
		      
			  NodeList items = curNode.getChildNodes();
			  for(int i = 0; i < items.getLength(); i++){
				  Node item = items.item(i);
				  if(item.getNodeType() == Node.ELEMENT_NODE){
					 if(item.getNodeName().equals("text")){
						 // 기존 내용을 모두 지움
						 while(item.getFirstChild() != null){
							 item.removeChild(item.getFirstChild());
						 }
						 
						 // All existing children were removed above. The new content is converted
						 // by getXMLText using the frame's own mFontName and mFontSize rather than
						 // the fontName parameter, and is stored as CDATA.
						 String changedText = GlobalFunction.getXMLText(context, text, mFontName, mFontSize, width, mTextAlign);
						 item.appendChild(mDocumentXML.createCDATASection(changedText));
			    		 // The style is rebuilt entry by entry. Example:
			    		 // font-family:'A';font-size:12;text-align:left with RIGHT alignment and
			    		 // mFontSize 16 becomes
			    		 // font-family:'F';font-size:16;text-align:right;line-height:1.2;text-layout:nowarp;
			    		 // where F is the fontName parameter.
			    		 String[] styles = item.getAttributes().getNamedItem("style").getTextContent().split(";");
			    		 
			    		 String temp = "";
			    		 boolean bTemp = false;
			    		 
			    		 for(String style : styles){
			    			String[] pair = style.split(":");
			        		if(pair[0].equals("font-family")){
			        			temp += "font-family:'" + fontName + "';";
			        		}else if(pair[0].equals("font-size")){
			        			// The size comes from mFontSize, not from any parameter.
			        			temp += "font-size:" + mFontSize + ";";
			        		}else if(pair[0].equals("color")){
				        		temp += "color:rgb(" + colorR + "," + colorG + "," + colorB + ");";
				        	}else if(pair[0].equals("text-align")){
			        			String sAlign = "center";
			        			if(align == Paint.Align.CENTER){
			        				sAlign = "center";
			        			}else if(align == Paint.Align.LEFT){
			        				sAlign = "left";
			        			}else if(align == Paint.Align.RIGHT){
			        				sAlign = "right";
			        			}
				        		temp += "text-align:" + sAlign + ";";
				        	}else if(pair[0].equals("vertical-align")){
				        		String sveralign = "top";
				        		// The original vertical alignment is kept only for angle 450 with
				        		// a non-empty value; every other case writes top.
				        		if(!pair[1].equals("") && nAngle == 450){
				        			sveralign = pair[1];
				        		}
				        		temp += "vertical-align:" +sveralign+ ";";
				        	}else if(pair[0].equals("line-height")){
				        		// getLineHeightSize always returns 1.2, so this entry is always
				        		// written, replacing an existing line-height.
				        		if(getLineHeightSize() != 1.0f){
				        			temp += "line-height:" +getLineHeightSize()+ ";";
				        		}
				        		bTemp = true;
				        	}else{
			        			temp += style + ";";
			        		}
			    		 }
			    		 
			    		 // If the original style had no line-height entry, one is appended after
			    		 // the others.
			    		 if(bTemp == false){
			    			 if(getLineHeightSize() != 1.0f){
				    			temp += "line-height:" +getLineHeightSize()+ ";";
			    			 }
			    		 }
			    		 
			    		 // This entry is appended every time, after all rebuilt entries.
			    		 temp += "text-layout:nowarp;";
			    		 item.getAttributes().getNamedItem("style").setTextContent(temp);
			    		 break;
					}
				}
			  }
		}

		/**
		 * Types 7, 8 and 11 always print at 8.0. Otherwise, five listed font names have fixed
		 * values for sizes 9 to 30, and every other case falls through to mFontSize - 1.
		 */
		public float getPrintFontSize() {
			if(mTextType  == 7
			|| mTextType == 8
			|| mTextType == 11){
				return 8.0f;
			}else{
				// Each font has its own size table; gimje and nanumpen map a size to the same
				// value, for example 14 to 14.0.
				if(mFontName.equals("jejuhallasan")){
					if(		mFontSize == 9){
						return 9.5f;
					}else if(mFontSize == 10){
						return 10.5f;
					}else if(mFontSize == 11){
						return 10.5f;
					}else if(mFontSize == 12){
						return 11.6f;
					}else if(mFontSize == 13){
						return 12.7f;
					}else if(mFontSize == 14){
						return 13.6f;
					}else if(mFontSize == 15){
						return 14.8f;
					}else if(mFontSize == 16){
						return 15.8f;
					}else if(mFontSize == 17){
						return 16.9f;
					}else if(mFontSize == 18){
						return 18.0f;
					}else if(mFontSize == 19){
						return 19.0f;
					}else if(mFontSize == 20){
						return 20.0f;
					}else if(mFontSize == 21){
						return 21.25f;
					}else if(mFontSize == 22){
						return 22.2f;
					}else if(mFontSize == 23){
						return 23.4f;
					}else if(mFontSize == 24){
						return 24.4f;
					}else if(mFontSize == 25){
						return 25.4f;
					}else if(mFontSize == 26){
						return 26.5f;
					}else if(mFontSize == 27){
						return 27.5f;
					}else if(mFontSize == 28){
						return 28.5f;
					}else if(mFontSize == 29){
						return 29.5f;
					}else if(mFontSize == 30){
						return 30.6f;
					}
				}else if(mFontName.equals("gimje")){
					if(		mFontSize == 9){
						return 9.0f;
					}else if(mFontSize == 10){
						return 10.0f;
					}	else if(mFontSize == 11){
						return 11.0f;
					}else if(mFontSize == 12){
						return 12.0f;
					}else if(mFontSize == 13){
						return 13.0f;
					}	else if(mFontSize == 14){
						return 14.0f;
					}else if(mFontSize == 15){
						return 15.0f;
					}else if(mFontSize == 16){
						return 16.0f;
					}else if(mFontSize == 17){
						return 17.0f;
					}else if(mFontSize == 18){
						return 18.0f;
					}else if(mFontSize == 19){
						return 19.0f;
					}else if(mFontSize == 20){
						return 20.0f;
					}else if(mFontSize == 21){
						return 21.0f;
					}else if(mFontSize == 22){
						return 22.0f;
					}else if(mFontSize == 23){
						return 23.0f;
					}else if(mFontSize == 24){
						return 24.0f;
					}else if(mFontSize == 25){
						return 25.0f;
					}else if(mFontSize == 26){
						return 26.0f;
					}else if(mFontSize == 27){
						return 27.0f;
					}else if(mFontSize == 28){
						return 28.0f;
					}else if(mFontSize == 29){
						return 29.0f;
					}else if(mFontSize == 30){
						return 30.0f;
					}
				}else if(mFontName.equals("nanumpen")){
					if(		mFontSize == 9){
						return 9.0f;
					}else if(mFontSize == 10){
						return 10.0f;
					}else if(mFontSize == 11){
						return 11.0f;
					}else if(mFontSize == 12){
						return 12.0f;
					}else if(mFontSize == 13){
						return 13.0f;
					}else if(mFontSize == 14){
						return 14.0f;
					}else if(mFontSize == 15){
						return 15.0f;
					}else if(mFontSize == 16){
						return 16.0f;
					}else if(mFontSize == 17){
						return 17.0f;
					}else if(mFontSize == 18){
						return 18.0f;
					}else if(mFontSize == 19){
						return 19.0f;
					}else if(mFontSize == 20){
						return 20.0f;
					}else if(mFontSize == 21){
						return 21.0f;
					}else if(mFontSize == 22){
						return 22.0f;
					}else if(mFontSize == 23){
						return 23.0f;
					}else if(mFontSize == 24){
						return 24.0f;
					}else if(mFontSize == 25){
						return 25.0f;
					}else if(mFontSize == 26){
						return 26.0f;
					}else if(mFontSize == 27){
						return 27.0f;
					}else if(mFontSize == 28){
						return 28.0f;
					}else if(mFontSize == 29){
						return 29.0f;
					}else if(mFontSize == 30){
						return 30.0f;
					}
				}else if(mFontName.equals("seoulnamsan")){
					if(		mFontSize == 9){
						return 7.73f;
					}else if(mFontSize == 10){
						return 8.9f;
					}
					else if(mFontSize == 11){
						return 10.0f;
					}
					else if(mFontSize == 12){
						return 11.05f;
					}
					else if(mFontSize == 13){
						return 11.1f;
					}
					else if(mFontSize == 14){
						return 12.2f;
					}
					else if(mFontSize == 15){
						return 13.35f;
					}
					else if(mFontSize == 16){
						return 14.4f;
					}
					else if(mFontSize == 17){
						return 15.5f;
					}
					else if(mFontSize == 18){
						return 15.6f;
					}
					else if(mFontSize == 19){
						return 16.7f;
					}
					else if(mFontSize == 20){
						return 17.7f;
					}
					else if(mFontSize == 21){
						return 18.8f;
					}
					else if(mFontSize == 22){
						return 19.9f;
					}
					else if(mFontSize == 23){
						return 21.0f;
					}
					else if(mFontSize == 24){
						return 21.1f;
					}
					else if(mFontSize == 25){
						return 22.2f;
					}
					else if(mFontSize == 26){
						return 23.3f;
					}
					else if(mFontSize == 27){
						return 24.4f;
					}
					else if(mFontSize == 28){
						return 25.4f;
					}
					else if(mFontSize == 29){
						return 25.8f;
					}
					else if(mFontSize == 30){
						return 26.8f;
					}
				}
				else if(mFontName.equals("arial")){
					if(mFontSize == 9){
						return 8.1f;
					}else if(mFontSize == 10){
						return 9.1f;
					} else if(mFontSize == 11) {
						return 10.1f;
					} else if(mFontSize == 12) {
						return 11.1f;
					} else if(mFontSize == 13) {
						return 12.0f;
					} else if(mFontSize == 14) {
						return 12.2f;
					} else if(mFontSize == 15) {
						return 13.0f;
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
				}else if(mFontName.equals("nanumgothic")){
					if(		mFontSize == 9){
						return 8.55f;
					}else if(mFontSize == 10){
						return 9.59f;
					}
					else if(mFontSize == 11){
						return 10.64f;
					}
					else if(mFontSize == 12){
						return 11.75f;
					}
					else if(mFontSize == 13){
						return 12.75f;
					}
					else if(mFontSize == 14){
						return 13.8f;
					}
					else if(mFontSize == 15){
						return 14.9f;
					}
					else if(mFontSize == 16){
						return 16.0f;
					}
					else if(mFontSize == 17){
						return 17.05f;
					}
					else if(mFontSize == 18){
						return 18.13f;
					}
					else if(mFontSize == 19){
						return 19.21f;
					}
					else if(mFontSize == 20){
						return 20.28f;
					}
					else if(mFontSize == 21){
						return 21.38f;
					}
					else if(mFontSize == 22){
						return 22.39f;
					}
					else if(mFontSize == 23){
						return 23.66f;
					}
					else if(mFontSize == 24){
						return 24.58f;
					}
					else if(mFontSize == 25){
						return 25.66f;
					}
					else if(mFontSize == 26){
						return 25.7f;
					}
					else if(mFontSize == 27){
						return 26.7f;
					}
					else if(mFontSize == 28){
						return 27.9f;
					}
					else if(mFontSize == 29){
						return 28.65f;
					}
					else if(mFontSize == 30){
						return 29.78f;
					}
				}
			}
			// Fallback for unlisted fonts or sizes: for example, arial at size 8 or an unknown
			// font at size 14 returns 13.
			return mFontSize-1;
		}

		/**
		 * Replaces the text content directly, without CDATA, and rewrites only font-family and
		 * font-size. Other style entries are copied through unchanged.
		 */
		public void setTextContent(String text, String fontName) {
			NodeList items = curNode.getChildNodes();
			for(int i = 0; i < items.getLength(); i++){
				Node item = items.item(i);
				if(item.getNodeType() == Node.ELEMENT_NODE){
					if(item.getNodeName().equals("text")){
						item.setTextContent(text);
							
						String[]   styles = item.getAttributes().getNamedItem("style").getTextContent().split(";");
			    		String temp = "";
			    		for(String style : styles){
			    			String[] pair = style.split(":");
			        		if(pair[0].equals("font-family")){
			        			temp += "font-family:'" + fontName + "';";
			        		}else if(pair[0].equals("font-size")){
			        			// For this exact font name the written size is raised by 4, so 14
			        			// becomes '18.000000'; other fonts write '14.000000' for size 14.
			        			if(fontName.equals("나눔손글씨 펜")) {
				        			temp += "font-size:'" + (mFontSize+4) + ".000000';";
			        			} else {
			        				temp += "font-size:'" + mFontSize + ".000000';";
			        			}
			        		}else{
			        			temp += style + ";";
			        		}
			    		}
			    		
			    		item.getAttributes().getNamedItem("style").setTextContent(temp);
			    		
			    	  break;
					}
				}
			}
		}
		
		/**
		 * Same style rewrite as setTextContent, but the text content itself is left alone.
		 */
		public void setTextFont(String fontName){
			NodeList items = curNode.getChildNodes();
			for(int i = 0; i < items.getLength(); i++){
				Node item = items.item(i);
				if(item.getNodeType() == Node.ELEMENT_NODE){
					if(item.getNodeName().equals("text")){
						String[]   styles = item.getAttributes().getNamedItem("style").getTextContent().split(";");
			    		String temp = "";
			    		for(String style : styles){
			    			String[] pair = style.split(":");
			        		if(pair[0].equals("font-family")){
			        			temp += "font-family:'" + fontName + "';";
			        		}else if(pair[0].equals("font-size")){
			        			if(fontName.equals("나눔손글씨 펜")) {
				        			temp += "font-size:'" + (mFontSize+4) + ".000000';";
			        			} else {
			        				temp += "font-size:'" + mFontSize + ".000000';";
			        			}
			        		}else{
			        			temp += style + ";";
			        		}
			    		}
			    		
			    		item.getAttributes().getNamedItem("style").setTextContent(temp);
			    		
			    	  break;
					}
				}
			}
		}
		
		/**
		 * Fixed at 1.2, so setTextValue always writes a line-height entry.
		 */
		public float getLineHeightSize() {
			return 1.2f;
		}
	}
	
	/**
	 * Icon image taken from a page. Its id and filename attributes are required, and the pro-book
	 * cover branch in init may later overwrite filename.
	 */
	public class IconFrame extends PageElement {
		public String id;
		public String filename;
		
		public IconFrame(Node node){
			super(node);
			
			id = node.getAttributes().getNamedItem("id").getTextContent();
			filename = node.getAttributes().getNamedItem("filename").getTextContent();
		}
	}

	/**
	 * Photo slot from the layout. Its node receives an image child in setSrcNode and a border
	 * style in setImageBorder.
	 */
	public class ImageFrame extends PageElement implements Serializable {
		public boolean mIsEdited = false;
		public String groupName = "";
		public int mImageType;
		
		public ImageFrame(Node node){
			super(node);
			// The two listed publogapp values give types 1 and 2. Anything else, or no attribute,
			// leaves mImageType at 0.
			if(curNode.getAttributes().getNamedItem("publogapp")!=null){
				String sImgSide = curNode.getAttributes().getNamedItem("publogapp").getTextContent();
				if(sImgSide.equals("왼쪽사진")){
					mImageType = 1;
				}else if(sImgSide.equals("오른쪽사진")){
					mImageType = 2;
				}
			}
		}
		
		/**
		 * Writes one photo into this frame. An edited photo also rewrites the frame's own
		 * geometry, and an image element is then built in mDocumentXML and adopted into the layout
		 * document under the frame node. Exceptions are logged, and the image is then not
		 * appended.
		 */
		public void setSrcNode(String path, DicaBookFile photo){
			try {
				if(photo.mIsEdited == true){
					float x = 0;
					float y = 0;
					float width = 0;
					float height = 0;
					
					// With a border, the frame is inset by 4.55 on each side, so it loses 9.1 in
					// width and height: x 100 and width 200 become 104.55 and 190.9.
					if(photo.m_nBorderColorIdx > -1){
						x = this.x + 4.55f;
						y = this.y + 4.55f;
						width = this.width - 9.1f;
						height = this.height - 9.1f;
					}else {
						x = this.x;
						y = this.y;
						width = this.width;
						height = this.height;
					}
					
					// Frame attributes are created from mDocumentlayoutXML because curNode belongs
					// to the layout document.
					Node att = mDocumentlayoutXML.createAttribute("x");
					att.setTextContent(x + "");
					curNode.getAttributes().setNamedItem(att);
					
					att = mDocumentlayoutXML.createAttribute("y");
					att.setTextContent(y + "");
					curNode.getAttributes().setNamedItem(att);
				      
				    att = mDocumentlayoutXML.createAttribute("width");
				    att.setTextContent(width + "");
				    curNode.getAttributes().setNamedItem(att);
				      
				    att = mDocumentlayoutXML.createAttribute("height");
				    att.setTextContent( height + "");
				    curNode.getAttributes().setNamedItem(att);
				}
				
		        Node image_node = mDocumentXML.createElement("image");
		        // Explicit geometry is written only for edited or auto-edited photos; otherwise
		        // the image element carries no x, y, width or height.
		        if(photo.mIsEdited == true || photo.mIsAutoEdited == true){
			        float x = 0;
					float y = 0;
					float width = 0;
					float height = 0;
					
		        	// The image box comes from the photo's image rectangle, with the same border
		        	// inset: left 50 and right 250 give width 200, or x 54.55 and width 190.9 with
		        	// a border.
		        	if(photo.m_nBorderColorIdx > -1){
						x = photo.mImageLeft + 4.55f;
						y = photo.mImageTop + 4.55f;
						width = photo.mImageRight - photo.mImageLeft - 9.1f;
						height = photo.mImageBottom - photo.mImageTop - 9.1f;
					}else {
						x = photo.mImageLeft;
						y = photo.mImageTop;
						width = photo.mImageRight - photo.mImageLeft;
						height = photo.mImageBottom - photo.mImageTop;
					}
					
					 Node att = mDocumentXML.createAttribute("x");
				     att.setTextContent(x + "");
				     image_node.getAttributes().setNamedItem(att);
				      
				     att = mDocumentXML.createAttribute("y");
				     att.setTextContent( y + "");
				     image_node.getAttributes().setNamedItem(att);
				      
				     att = mDocumentXML.createAttribute("width");
				     att.setTextContent(  width  + "");
				     image_node.getAttributes().setNamedItem(att);
				      
				     att = mDocumentXML.createAttribute("height");
				     att.setTextContent(height + "");
				     image_node.getAttributes().setNamedItem(att);
		        }

		        // The file name is uploadFileName plus the extension, and src prefixes it with the
		        // path argument.
		        Node att = mDocumentXML.createAttribute("filename");
			    att.setTextContent(photo.uploadFileName + "." + photo.getFileExtension());
			    image_node.getAttributes().setNamedItem(att);
			      
			    att = mDocumentXML.createAttribute("src");
			    att.setTextContent(path + photo.uploadFileName + "." + photo.getFileExtension());
			    image_node.getAttributes().setNamedItem(att);
				      
				// inJustDecodeBounds reads only the pixel size without allocating a bitmap; if the
				// file cannot be decoded, Android reports -1 for both sizes.
				BitmapFactory.Options options = new BitmapFactory.Options();
				options.inJustDecodeBounds = true;
				BitmapFactory.decodeFile(photo.m_strFilePath, options);
				int width = options.outWidth;
				int height = options.outHeight;
		        
				att = mDocumentXML.createAttribute("src-width");
				att.setTextContent(width + "");
				image_node.getAttributes().setNamedItem(att);
				      
				att = mDocumentXML.createAttribute("src-height");
				att.setTextContent(height + "");
				image_node.getAttributes().setNamedItem(att);
				      
				att = mDocumentXML.createAttribute("filter");
				att.setTextContent("color:none");
				image_node.getAttributes().setNamedItem(att);
				      
				att = mDocumentXML.createAttribute("align");
				// Edited photos are stretched into their explicit box; others use outer alignment.
				if(photo.mIsEdited == true){
				    att.setTextContent("stretch");
				}else{
					att.setTextContent("outer");
				}

				image_node.getAttributes().setNamedItem(att);
				      
				// Only 0, 90, 180 and 270 set a value; any other rotation leaves the attribute
				// without text.
				att = mDocumentXML.createAttribute("rotate-flip");
				if(photo.m_nRotation == 0)
				{
				att.setTextContent("none");
				} else if(photo.m_nRotation == 90) {
				att.setTextContent("rotate90");
				} else if(photo.m_nRotation == 180) {
				att.setTextContent("rotate180");
				} else if(photo.m_nRotation == 270) {
				att.setTextContent("rotate270");
				}
				image_node.getAttributes().setNamedItem(att);
		         
		         // The image element was created by mDocumentXML, so it must be adopted before it
		         // can be appended to a layout-document node.
		         mDocumentlayoutXML.adoptNode(image_node);
		         this.curNode.appendChild(image_node);
			} catch (Exception e) {
				Log.e("Error", "Error =" + e);
			}
		}
		
		/**
		 * Styles only the first rect child of the frame. An index outside RORDER_COLORS_STR throws
		 * ArrayIndexOutOfBoundsException, which this method does not catch.
		 */
		public void setImageBorder(int borderColorIdx){
			NodeList items = this.curNode.getChildNodes();
			for(int i = 0; i < items.getLength(); i++){
				Node item = items.item(i);
				if(item.getNodeType() == Node.ELEMENT_NODE){
					if(item.getNodeName().equals("rect")){
						
						String border = PhotoBookContents.RORDER_COLORS_STR[borderColorIdx];
						
						String style = "";
						style += "fill:" + border;
						style += ";fill-opacity:1";
						style += "; stroke:" +border;
						// The border colour is used for both fill and stroke, with stroke width 7,
						// and target is set to auto on the same rect.
						style += ";stroke-width:7";
						style += ";stroke-opacity:1" ;
						style += ";stroke-dash:solid";
						style += ";stroke-join:miter";
						style += ";stroke-cap:butt";
						style += ";stroke-start-anchor:none";
						style += ";stroke-end-anchor:none;";
						
						item.getAttributes().getNamedItem("style").setTextContent(style);
						
						Node node = mDocumentlayoutXML.createAttribute("target");
						node.setTextContent("auto");
						item.getAttributes().setNamedItem(node);
						
						break;
					}
				}
			}
		}
	}

}
