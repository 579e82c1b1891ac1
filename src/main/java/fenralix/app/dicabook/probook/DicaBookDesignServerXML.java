/*
 * Downloads two XML documents over HTTP and turns them into public lists and strings that the rest
 * of the app reads directly. The constructor runs everything at once through initDocument: the
 * config document fills cover qualities, cover ranges, crop margins, leather cover options,
 * copperplate and tooling choices, defaults and design products, and the category document then
 * fills categories and a category link. Sections that clear their list before filling keep only
 * the last copy of that section, while covers, ranges, designs and categories accumulate. A parse
 * or number error stops work on the current document but keeps whatever was already added, and the
 * second document is still fetched.
 */
package fenralix.app.dicabook.probook;

import android.content.Context;
import android.util.Log;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

import fenralix.app.dicabook.CoverCrop;
import fenralix.app.dicabook.CoverRange;
import fenralix.app.dicabook.DesignCategoryInfo;
import fenralix.app.dicabook.DesignInfo;
import fenralix.app.dicabook.LeatherCover;
import fenralix.app.utils.GlobalFunction;
import fenralix.app.utils.Utils;

/**
 * Holds the parsed server configuration for one product; every result field is filled during
 * construction, so a new instance must be built to read fresh server data.
 */
public class DicaBookDesignServerXML {
	
	/**
	 * Designs whose book_size contains the size string for m_nProduct, a subset of
	 * mRealAllServerDesignInfos built in the same pass.
	 */
	public ArrayList<DesignInfo> mAllServerDesignInfos = new ArrayList<DesignInfo>();
	/**
	 * Every product entry from the config document in document order, regardless of the product
	 * this instance was built for.
	 */
	public ArrayList<DesignInfo> mRealAllServerDesignInfos = new ArrayList<DesignInfo>();
	/**
	 * One CoverRange per cover_range element, appended in document order and never cleared, so
	 * duplicates all remain.
	 */
	public ArrayList<CoverRange> mAllServerRangeInfos = new ArrayList<CoverRange>();
	/**
	 * Crop margins from the last cover_crop section, because each section clears the list before
	 * adding.
	 */
	public ArrayList<CoverCrop> mCoverCropInfos = new ArrayList<CoverCrop>();
	/**
	 * Single shared object whose version and cover_infos list are filled from every leather_cover
	 * section; cover entries from repeated sections add up.
	 */
	public LeatherCover mLeatherCoverInfo = new LeatherCover();
	/**
	 * The copperplate, position and tooling lists are each cleared when their section starts, so
	 * only the last section of each name survives.
	 */
	public ArrayList<LeatherCover.Copperplate_Info> mAryCopperplate_Info = new ArrayList<LeatherCover.Copperplate_Info>();
	public ArrayList<LeatherCover.Copperplate_position> mAryCopperplate_Pos = new ArrayList<LeatherCover.Copperplate_position>();
	public ArrayList<LeatherCover.Tooling_Info> mAryTooling_Info = new ArrayList<LeatherCover.Tooling_Info>();
	/**
	 * These four defaults stay empty strings unless a default_info element appears; a later
	 * default_info overwrites earlier values, and a missing attribute yields an empty string.
	 */
	public String default_leathercover = "";
	public String default_copperplate = "";
	public String default_copperplate_position = "";
	public String default_tooling = "";
	/**
	 * Categories from the category document, appended once per category element, including any
	 * whose child values were left unset.
	 */
	public ArrayList<DesignCategoryInfo> mDesignCategoryInfos = new ArrayList<DesignCategoryInfo>();
	/**
	 * Quality name and option pairs from the last cover_quality section, because the list is
	 * cleared when each section starts.
	 */
	public ArrayList<CoverQuality> mAyrCoverQuality = new ArrayList<CoverQuality>();
	private String discountEventCouponPath;
	Context mContext;
	int m_nProduct;
	private String xmlPath;
	private String categoryxmlPath;
	/**
	 * After construction these two hold the category document, since the second parse replaces the
	 * config document.
	 */
	Document mDocumentXML;
	Element rootElement;
	/**
	 * Text of the last link element under category_url; stays null if the category document has
	 * none or cannot be read.
	 */
	public String m_strCategoryUrl;
	/**
	 * Text of update_version from the config document; stays null when the element is absent or
	 * the download fails.
	 */
	public String version;
	/**
	 * Performs both network downloads synchronously inside the constructor, so the caller waits
	 * until both documents are fetched and parsed.
	 */
	public DicaBookDesignServerXML(Context _context, int product) {
		super();
		m_nProduct = product;
		// Both addresses share the server base from Utils.getServer and differ only in the script
		// path.
		this.xmlPath = Utils.getServer(_context) + "download/probook_v2/config.asp";
		this.categoryxmlPath  = Utils.getServer(_context) + "download/probook_v2/category.asp";
		// initDocument does not read mContext, so assigning the context after this call does not
		// affect parsing.
		initDocument();
		mContext = _context;
	}
	
	/**
	 * Fetches and parses the config document, closes its stream, then repeats the same steps for
	 * the category document; each fetch has its own catch block so a failure in the first does not
	 * stop the second.
	 */
	public void initDocument() {	
		InputStream in = null;
		// A null stream from OpenHttpConnection skips the whole config parse and leaves every list
		// empty.
		try {in = Utils.OpenHttpConnection(xmlPath);
			if(in != null) {
				// Parses the whole response into a DOM tree in one step; malformed XML raises
				// SAXException and nothing from this document is added.
				mDocumentXML= DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(in);
				rootElement = mDocumentXML.getDocumentElement();	
				NodeList childList = rootElement.getChildNodes();

				// Only direct children of the root are checked; whitespace text nodes are skipped
				// by the ELEMENT_NODE tests.
				for(int i=0; i< childList.getLength(); i++) {
					// 커버 
					if(childList.item(i).getNodeType() == Node.ELEMENT_NODE 
							&& childList.item(i).getNodeName().equals("update_version")){
						// getTextContent returns all nested text, so surrounding whitespace inside
						// the element would stay in the version string.
						version = childList.item(i).getTextContent();
					}
					if(childList.item(i).getNodeType() == Node.ELEMENT_NODE 
							&& childList.item(i).getNodeName().equals("probook_product_list")){
						// Every child of probook_product_list goes through each of the section
						// checks below in turn; one element matches at most one section name, so
						// only one block does work per child.
						NodeList templatesNodeList = childList.item(i).getChildNodes();
						for(int i2 = 0; i2 < templatesNodeList.getLength(); i2++){
		                    
		                    if((templatesNodeList.item(i2).getNodeType() == Node.ELEMENT_NODE) && 
		                    		templatesNodeList.item(i2).getNodeName().equals("cover_quality")){

		                    	NodeList themeQualityNodeList = templatesNodeList.item(i2).getChildNodes();
		                    	// Clearing here makes a repeated cover_quality section replace,
		                    	// not extend, the earlier entries.
		                    	mAyrCoverQuality.clear();

	                    		for(int j2=0; j2<themeQualityNodeList.getLength(); j2++){
	                    			if((themeQualityNodeList.item(j2).getNodeType() == Node.ELEMENT_NODE)
	                    					&& themeQualityNodeList.item(j2).getNodeName().equals("quality_info")){
	                    				CoverQuality child = new CoverQuality();
	                    				Element elemChild = (Element) themeQualityNodeList.item(j2);

	                    				child.name = elemChild.getAttribute("name");
	                    				child.quality_option = elemChild.getAttribute("quality_option");
	                    				
	                    				mAyrCoverQuality.add(child);
	                    			}
	                    		}
	                    		
	                    	}
		                    
		                    // A fresh CoverRange and list are made for every child, but they are
		                    // only stored when the child is a cover_range element.
		                    CoverRange coverRanges = new CoverRange();
		                    
		                    ArrayList<CoverRange.RangeInfo> info_list = new ArrayList<CoverRange.RangeInfo>();
		                    info_list.clear();
		                    
		                    if((templatesNodeList.item(i2).getNodeType() == Node.ELEMENT_NODE) &&
		                    		templatesNodeList.item(i2).getNodeName().equals("cover_range")){
		                    
		                    	Element elemContent = (Element) templatesNodeList.item(i2);
		                    	
		                    	coverRanges.id = elemContent.getAttribute("id");
		                    	coverRanges.type = elemContent.getAttribute("type");
		                    	// getAttribute yields an empty string for a missing attribute, so
		                    	// a cover_range without range, min_page or max_page throws
		                    	// NumberFormatException, which ends the config parse and keeps the
		                    	// entries added so far.
		                    	coverRanges.range = Integer.parseInt(elemContent.getAttribute("range"));
		                    	coverRanges.min_page = Integer.parseInt(elemContent.getAttribute("min_page"));
		                    	coverRanges.max_page = Integer.parseInt(elemContent.getAttribute("max_page"));
		                    	coverRanges.name = elemContent.getAttribute("name");
		                    	coverRanges.mm = elemContent.getAttribute("mm");
		                    	coverRanges.sort = elemContent.getAttribute("sort");
		                    	
		                    	// Each CoverRange gets a single RangeInfo holding the same range
		                    	// value plus the editable width and height taken as floats from
		                    	// edit_width and edit_height.
		                    	CoverRange.RangeInfo tempRangeInfo = new CoverRange.RangeInfo();
		                    	tempRangeInfo.range = Integer.parseInt(elemContent.getAttribute("range"));
		                    	tempRangeInfo.width = Float.parseFloat(elemContent.getAttribute("edit_width"));
		                    	tempRangeInfo.height = Float.parseFloat(elemContent.getAttribute("edit_height"));
		                    	
		                    	info_list.add(tempRangeInfo);
		                    	// The list is created per element, so ranges never share a
		                    	// rangeInfos list.
		                    	coverRanges.rangeInfos = info_list;
		                    
	    						mAllServerRangeInfos.add(coverRanges);  
		                    }
		                    
		                    if(templatesNodeList.item(i2).getNodeType() == Node.ELEMENT_NODE ){

		                    	if(templatesNodeList.item(i2).getNodeName().equals("cover_crop")){

		                    		// Left, right, top and bottom must be integer strings; a value
		                    		// such as 12.5 would throw NumberFormatException and stop the
		                    		// rest of the config parse.
		                    		mCoverCropInfos.clear();
		                    		NodeList cover_cropsList = templatesNodeList.item(i2).getChildNodes();
		                    		
		                    		for(int m = 0; m < cover_cropsList.getLength(); m++) {
		                    			if((cover_cropsList.item(m).getNodeType() == Node.ELEMENT_NODE) && 
		                    					cover_cropsList.item(m).getNodeName().equals("cover_crop_info")){

		                    				CoverCrop mainInfo = new CoverCrop();
		                    				Element elemChild = (Element) cover_cropsList.item(m);
		                    				
		                    				mainInfo.id = elemChild.getAttribute("id");
		                    				mainInfo.left =  Integer.valueOf(elemChild.getAttribute("left"));
		                    				mainInfo.right = Integer.valueOf(elemChild.getAttribute("right"));
		                    				mainInfo.top = Integer.valueOf(elemChild.getAttribute("top"));
		                    				mainInfo.bottom = Integer.valueOf(elemChild.getAttribute("bottom"));
		                    				mCoverCropInfos.add(mainInfo);
		                    			}
		                    		} 
		                    	}
		                    }
		                    if((templatesNodeList.item(i2).getNodeType() == Node.ELEMENT_NODE) 
		                    		&& templatesNodeList.item(i2).getNodeName().equals("leather_cover")){
		                    	
		                    	// Children of leather_cover are either a version element or
		                    	// cover_info entries; other element names are ignored.
		                    	NodeList leatherNodeList = templatesNodeList.item(i2).getChildNodes();
		                    	
		                    	for(int j2=0; j2<leatherNodeList.getLength(); j2++){
		                    		
		                        	
		                        	if(leatherNodeList.item(j2).getNodeType() == Node.ELEMENT_NODE){
		                        		
		                            	if(leatherNodeList.item(j2).getNodeName().equals("version")){
		                            		// A non-numeric version text throws
		                            		// NumberFormatException and ends the config parse.
		                            		mLeatherCoverInfo.version = Integer.valueOf(leatherNodeList.item(j2).getTextContent());
		                            	}
		                        		
		                        	
		                        		// The node-type test repeats the enclosing check and
		                        		// always passes here; the name test alone selects
		                        		// cover_info.
		                        		if((leatherNodeList.item(j2).getNodeType() == Node.ELEMENT_NODE) &&
		                    					leatherNodeList.item(j2).getNodeName().equals("cover_info")){
		                    				LeatherCover.Cover_Info CoverInfo = new LeatherCover.Cover_Info();
		                    				Element elemInfo = (Element)leatherNodeList.item(j2);
		                    				CoverInfo.name = elemInfo.getAttribute("name");
		                    				CoverInfo.code = elemInfo.getAttribute("code");
		                    				CoverInfo.default_tooling = elemInfo.getAttribute("default_tooling");
		                    				CoverInfo.tooling = elemInfo.getAttribute("tooling");
		                    				CoverInfo.quality_option = elemInfo.getAttribute("quality_option");
		                    				// hasAttribute is needed because getAttribute would
		                    				// return an empty string, not null, when compose is
		                    				// missing; absent compose falls back to black, while
		                    				// an explicit empty compose stays empty.
		                    				if(!elemInfo.hasAttribute("compose"))
		                    					CoverInfo.compose = "black";
		                    				else
		                    					CoverInfo.compose = elemInfo.getAttribute("compose");
		                    				
		                    				CoverInfo.btn_on = elemInfo.getAttribute("btn_on");
		                    				CoverInfo.btn_off = elemInfo.getAttribute("btn_off");
		                    				CoverInfo.color_option = elemInfo.getAttribute("color_option");
		                    				CoverInfo.thumb = elemInfo.getAttribute("thumb");
		                                    // Only size_info children become size entries of this
		                                    // cover; each is appended to the cover's own
		                                    // size_infos list in document order.
		                                    NodeList leatherSizeList = leatherNodeList.item(j2).getChildNodes();
		                                    for(int k=0; k<leatherSizeList.getLength(); k++){
		                                    	if(leatherSizeList.item(k).getNodeType() == Node.ELEMENT_NODE 
		                            					&& leatherSizeList.item(k).getNodeName().equals("size_info")){
		                    						
		                            				LeatherCover.Size_Info sizeInfo = new LeatherCover.Size_Info();
		                    						Element elemChild = (Element) leatherSizeList.item(k);
		                    						
		                    						sizeInfo.size = elemChild.getAttribute("size");
		                    						sizeInfo.type = elemChild.getAttribute("type");
		                    						sizeInfo.thumb = elemChild.getAttribute("thumb");
		                    						sizeInfo.xml = elemChild.getAttribute("xml");
		                    						sizeInfo.xml_thumb = elemChild.getAttribute("xml_thumb");
		                    						
		                    						CoverInfo.size_infos.add(sizeInfo);
		                            			}
		                                    }
		                    				// The cover is stored only after all its sizes are
		                    				// read, so a cover added here always carries its
		                    				// complete size list.
		                    				mLeatherCoverInfo.cover_infos.add(CoverInfo);
		                    			}
		                        	}
		                    	}
		                    }
		                    if(templatesNodeList.item(i2).getNodeType() == Node.ELEMENT_NODE){
		                    
		                    	// All four defaults are read as plain strings without checking
		                    	// that they match any entry in the lists.
		                    	if(templatesNodeList.item(i2).getNodeName().equals("default_info")){
		                    		
		                    		Element elemChildDefault = (Element) templatesNodeList.item(i2);
			                    	
			                    	default_leathercover = elemChildDefault.getAttribute("leather_cover");
			                    	default_copperplate	= elemChildDefault.getAttribute("copperplate");
			                    	default_copperplate_position = elemChildDefault.getAttribute("copperplate_position");
			                    	default_tooling = elemChildDefault.getAttribute("tooling");

		                    	}
		                    	
		                    }
		                    
		                    if(templatesNodeList.item(i2).getNodeType() == Node.ELEMENT_NODE){

		                    	if(templatesNodeList.item(i2).getNodeName().equals("copperplate")){
		                    		
		                    		NodeList copperNodeList = templatesNodeList.item(i2).getChildNodes();
		                    		// Width and height are kept as strings, so no number errors
		                    		// can arise in this section.
		                    		mAryCopperplate_Info.clear();

		                    		for(int m = 0; m < copperNodeList.getLength(); m++) {
		                    			if((copperNodeList.item(m).getNodeType() == Node.ELEMENT_NODE) && copperNodeList.item(m).getNodeName().equals("copper_info")){
		                    				LeatherCover.Copperplate_Info copperplateInfo = new LeatherCover.Copperplate_Info();
		                    				Element elemChild = (Element) copperNodeList.item(m);
		                    				
		                    				copperplateInfo.name = elemChild.getAttribute("name");
		                    				copperplateInfo.btn_on =  elemChild.getAttribute("btn_on");
		                    				copperplateInfo.btn_off =  elemChild.getAttribute("btn_off");
		                    				copperplateInfo.copper_option =  elemChild.getAttribute("copper_option");
		                    				copperplateInfo.mWidth = elemChild.getAttribute("width");
		                    				copperplateInfo.mHeight = elemChild.getAttribute("height");
		                    				copperplateInfo.img = elemChild.getAttribute("img");
		                    				
		                    				mAryCopperplate_Info.add(copperplateInfo);
		                    			}
		                    		} 
		                    	}
		                    }
		                    
		                    if(templatesNodeList.item(i2).getNodeType() == Node.ELEMENT_NODE){

		                    	if(templatesNodeList.item(i2).getNodeName().equals("copperplate_position")){
		                    		
		                    		NodeList positionNodeList = templatesNodeList.item(i2).getChildNodes();
		                    		// Each position_info contributes a name and the raw
		                    		// position_option string.
		                    		mAryCopperplate_Pos.clear();
		                    		
		                    		for(int m = 0; m < positionNodeList.getLength(); m++) {
		                    			if((positionNodeList.item(m).getNodeType() == Node.ELEMENT_NODE) 
		                    					&& positionNodeList.item(m).getNodeName().equals("position_info")){
		                    				
		                    				LeatherCover.Copperplate_position copperplate_position = new LeatherCover.Copperplate_position();
		                    				Element elemChild = (Element) positionNodeList.item(m);
		                    				
		                    				copperplate_position.name = elemChild.getAttribute("name");
		                    				copperplate_position.position =  elemChild.getAttribute("position_option");
		                    				
		                    				mAryCopperplate_Pos.add(copperplate_position);
		                    			}
		                    		} 
		                    	}
		                    }
		                    
		                    if(templatesNodeList.item(i2).getNodeType() == Node.ELEMENT_NODE){

		                    	if(templatesNodeList.item(i2).getNodeName().equals("tooling")){
		                    		
		                    		NodeList toolingNodeList = templatesNodeList.item(i2).getChildNodes();
		                    		// Each tooling_info contributes a name and the raw
		                    		// tooling_option string; a later tooling section replaces the
		                    		// list.
		                    		mAryTooling_Info.clear();

		                    		for(int m = 0; m < toolingNodeList.getLength(); m++) {
		                    			if((toolingNodeList.item(m).getNodeType() == Node.ELEMENT_NODE) 
		                    					&& toolingNodeList.item(m).getNodeName().equals("tooling_info")){
		                    				
		                    				LeatherCover.Tooling_Info tooling_Info = new LeatherCover.Tooling_Info();
		                    				Element elemChild = (Element) toolingNodeList.item(m);
		                    				
		                    				tooling_Info.name = elemChild.getAttribute("name");
		                    				tooling_Info.option = elemChild.getAttribute("tooling_option");
		                    				
		                    				mAryTooling_Info.add(tooling_Info);
		                    			}
		                    		} 
		                    	}
		                    }
		                    
		                    // As with ranges, a DesignInfo and item list are built for every child
		                    // but used only when the child is a product element.
		                    DesignInfo mainInfo = new DesignInfo();
		                    ArrayList<DesignInfo.ConfigItemInfo> info = new ArrayList<DesignInfo.ConfigItemInfo>();
		                    info.clear();
		                    
		                    // Children of a product are matched by name; a repeated child such as
		                    // name overwrites the earlier value, while every item child is
		                    // appended.
		                    if((templatesNodeList.item(i2).getNodeType() == Node.ELEMENT_NODE) && 
		                    		templatesNodeList.item(i2).getNodeName().equals("product")){
		                    
		                    	NodeList thumbNodeList = templatesNodeList.item(i2).getChildNodes();
		                    	
		                    	for(int j2=0; j2<thumbNodeList.getLength(); j2++){
		                    		
		                        	if(thumbNodeList.item(j2).getNodeType() == Node.ELEMENT_NODE 
		                        			&& thumbNodeList.item(j2).getNodeName().equals("book_type")){
		                        		
		                        		mainInfo.book_type = thumbNodeList.item(j2).getTextContent();
		                        	}

		                        	if(thumbNodeList.item(j2).getNodeType() == Node.ELEMENT_NODE 
		                        			&& thumbNodeList.item(j2).getNodeName().equals("book_form")){
		                        		
		                        		mainInfo.book_form = thumbNodeList.item(j2).getTextContent();
		                        	}
		                        	
		                    		if(thumbNodeList.item(j2).getNodeType() == Node.ELEMENT_NODE 
		                    				&& thumbNodeList.item(j2).getNodeName().equals("book_size")){
		                    			
		                				mainInfo.book_size = thumbNodeList.item(j2).getTextContent();
		                			}
		                    		
		                    		if(thumbNodeList.item(j2).getNodeType() == Node.ELEMENT_NODE 
		                    				&& thumbNodeList.item(j2).getNodeName().equals("version")){
		                    			// version must be an integer and size a float; either
		                    			// failing ends the config parse, and the partly filled
		                    			// product is not stored.
		                    			mainInfo.version = Integer.parseInt(thumbNodeList.item(j2).getTextContent());
		                    		}
		                    		
		                    		if(thumbNodeList.item(j2).getNodeType() == Node.ELEMENT_NODE 
		                    				&& thumbNodeList.item(j2).getNodeName().equals("size")){
		                    			mainInfo.size = Float.parseFloat(thumbNodeList.item(j2).getTextContent());
		                    		}
		                    		
			                    	if(thumbNodeList.item(j2).getNodeType() == Node.ELEMENT_NODE 
			                    			&& thumbNodeList.item(j2).getNodeName().equals("name")){
			                    		
			                    		mainInfo.name = thumbNodeList.item(j2).getTextContent();	
			                		}	
		                    		
		                    		if(thumbNodeList.item(j2).getNodeType() == Node.ELEMENT_NODE 
		                    				&& thumbNodeList.item(j2).getNodeName().equals("book_content")){
		                    			
		                				mainInfo.book_content = thumbNodeList.item(j2).getTextContent();
		                			}
		                    		
		                    		if(thumbNodeList.item(j2).getNodeType() == Node.ELEMENT_NODE 
		                    				&& thumbNodeList.item(j2).getNodeName().equals("category_code")){
		                    			
		                    			mainInfo.category_code = thumbNodeList.item(j2).getTextContent();	
		                			}
		                    		
		                    		if(thumbNodeList.item(j2).getNodeType() == Node.ELEMENT_NODE 
		                    				&& thumbNodeList.item(j2).getNodeName().equals("need_img")){
		                    			mainInfo.need_img = thumbNodeList.item(j2).getTextContent();
		                    		}
		                    		
		                        	// Image paths for the three cover kinds are read as attributes
		                        	// of delegate_img; missing attributes give empty strings.
		                        	if(thumbNodeList.item(j2).getNodeType() == Node.ELEMENT_NODE 
		                        			&& thumbNodeList.item(j2).getNodeName().equals("delegate_img")){
		                        		
		                        		Element elemImg = (Element) thumbNodeList.item(j2);
			                    		
			                    		mainInfo.hard_img = elemImg.getAttribute("hard_cover_img");
			                    		mainInfo.soft_img = elemImg.getAttribute("soft_cover_img");
			                    		mainInfo.leather_img = elemImg.getAttribute("leather_cover_img");
		                    		}
		                        	
		                    		if(thumbNodeList.item(j2).getNodeType() == Node.ELEMENT_NODE 
		                    				&& thumbNodeList.item(j2).getNodeName().equals("item")){
		                    			
		                    			DesignInfo.ConfigItemInfo child =  new DesignInfo.ConfigItemInfo();
		                    			
		                				Element elemChild = (Element) thumbNodeList.item(j2);
		                					
		                				child.type = elemChild.getAttribute("type");
		                    			child.size = elemChild.getAttribute("size");
		                    			// Cover items join their size values with underscores in
		                    			// document order; starting from an empty design_select,
		                    			// sizes 8x8 then 10x10 produce 8x8_10x10, while non-cover
		                    			// items leave it unchanged.
		                    			if(child.type.equals("cover")){
		                    				if(mainInfo.design_select.equals(""))
			                    				mainInfo.design_select = child.size;
			                    			else
			                    				mainInfo.design_select+= "_" + child.size;	
		                    			}
		                    			
		                    			child.sort = elemChild.getAttribute("sort");
		                    			child.background_xml = elemChild.getAttribute("background_xml");

		                    			child.layout_xml = elemChild.getAttribute("layout_xml");
		                    			child.deco_xml = elemChild.getAttribute("deco_xml");
		                    			
		                    			child.thumb = elemChild.getAttribute("thumb");
		                    			info.add(child);
		                			}
		                    	}	
		                    	
	    						// Items are attached only after every child is read, so the list
	    						// holds all item entries of this product.
	    						mainInfo.items =  info;
	    						mRealAllServerDesignInfos.add(mainInfo);
	    						// A substring test, not equality: a book_size listing several
	    						// sizes matches each size it contains, so one design can be shown
	    						// for more than one product.
	    						if(mainInfo.book_size.contains(GlobalFunction.getDicaBookSize(m_nProduct)))
		    						mAllServerDesignInfos.add(mainInfo);  
		                    }
		                }
					}
				}
			}
		} catch (IOException e) {
			// Every failure is only printed; the constructor still completes and callers see
			// whatever lists were filled before the error.
			e.printStackTrace();
		} catch (ParserConfigurationException e) {
			e.printStackTrace();
		} catch (SAXException e) {
			e.printStackTrace();
		} catch (NumberFormatException e) {
			e.printStackTrace();
		}
		
		
		// The stream is closed after the try block whether parsing succeeded or failed, before the
		// variable is reused for the category download.
		if(in!=null){

			try {
				in.close();
			} catch (IOException e) {
				e.printStackTrace();
			}

		}

		// Reuses the same stream variable and document fields; the config values already stored
		// are unaffected by this second parse.
		try {in = Utils.OpenHttpConnection(categoryxmlPath);
			if(in != null) {
				mDocumentXML= DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(in);
				rootElement = mDocumentXML.getDocumentElement();	
				NodeList childList = rootElement.getChildNodes();

				// Root children are either category_list, holding the categories, or category_url,
				// holding the link; other names are ignored.
				for(int i=0; i< childList.getLength(); i++) {
					//카테고리 
					if(childList.item(i).getNodeType() == Node.ELEMENT_NODE 
							&& childList.item(i).getNodeName().equals("category_list")){
						NodeList LabelNodeList = childList.item(i).getChildNodes();
						for(int i2 = 0; i2 < LabelNodeList.getLength(); i2++){
		                    if(LabelNodeList.item(i2).getNodeType() == Node.ELEMENT_NODE
		                    		&& LabelNodeList.item(i2).getNodeName().equals("category")){
		                    	// Each category element starts a new object, and unknown child
		                    	// names are skipped.
		                    	DesignCategoryInfo CategoryInfo = new DesignCategoryInfo();
		                    	NodeList infoNodeList = LabelNodeList.item(i2).getChildNodes();
		                    	for(int j2=0; j2<infoNodeList.getLength(); j2++){
		                    		Node chNode = infoNodeList.item(j2);
		                    		if(chNode.getNodeType() == Node.ELEMENT_NODE && chNode.getNodeName().equals("code")){
		                    			CategoryInfo.code = chNode.getTextContent();
		                    			Log.e("Parse ThemeCategory", "code = "+CategoryInfo.code);
		                    		} else if(chNode.getNodeType() == Node.ELEMENT_NODE && chNode.getNodeName().equals("name")) {
		                    			CategoryInfo.name = chNode.getTextContent();
		                    		} else if(chNode.getNodeType() == Node.ELEMENT_NODE && chNode.getNodeName().equals("sort")){
		                    			// A non-numeric sort throws NumberFormatException, which
		                    			// ends the category parse; this category is not added but
		                    			// earlier ones remain.
		                    			CategoryInfo.sort = Integer.parseInt(chNode.getTextContent());
		                    		} else if(chNode.getNodeType() == Node.ELEMENT_NODE && chNode.getNodeName().equals("btn_on")){
		                    			CategoryInfo.btn_on = chNode.getTextContent();
		                    		} else if(chNode.getNodeType() == Node.ELEMENT_NODE && chNode.getNodeName().equals("btn_out")){
		                    			CategoryInfo.btn_out = chNode.getTextContent();
		                    		} 
	                    		}
		                    	// Added even when some children were missing, so fields without a
		                    	// matching element keep their initial values.
		                    	mDesignCategoryInfos.add(CategoryInfo);
							}
		                }
					}else if(childList.item(i).getNodeType() == Node.ELEMENT_NODE && childList.item(i).getNodeName().equals("category_url")){
						// If several link elements exist, the last one's text is kept.
						NodeList infoNodeList = childList.item(i).getChildNodes();
						for(int j2=0; j2<infoNodeList.getLength(); j2++){
							 if(infoNodeList.item(j2).getNodeType() == Node.ELEMENT_NODE 
										&& infoNodeList.item(j2).getNodeName().equals("link")){
								m_strCategoryUrl = infoNodeList.item(j2).getTextContent();
							 }
						}
						
					}
				}
			}
		} catch (IOException e) {
			e.printStackTrace();
		} catch (ParserConfigurationException e) {
			e.printStackTrace();
		} catch (SAXException e) {
			e.printStackTrace();
		} catch (NumberFormatException e) {
			e.printStackTrace();
		}
		
		
		// Closes the category stream on both the success and failure paths; a close error is
		// printed and not rethrown.
		if(in!=null){

			try {
				in.close();
			} catch (IOException e) {
				e.printStackTrace();
			}

		}

	}
	
}
