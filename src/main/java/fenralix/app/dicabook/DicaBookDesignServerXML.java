/*
 * Downloads three XML documents from the server chosen by Utils.getServer, one after another,
 * during construction and turns them into public lists and objects that callers read afterwards.
 * The config document yields cover size ranges, cover crop boxes, leather cover options and
 * product designs; the category document yields design categories and a category link; the event
 * document yields at most one discount coupon. Each stage reuses the same document, root element
 * and stream fields, closes its stream, and reports caught parse or number errors by printing the
 * stack trace, so a failed stage leaves its collections partly filled or empty while later stages
 * still run. m_nProduct must be set before parsing because it filters which designs reach
 * mAllServerDesignInfos.
 */
package fenralix.app.dicabook;

import android.content.Context;
import android.util.Log;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

import fenralix.app.data.DiscountEventCoupon;
import fenralix.app.utils.GlobalFunction;
import fenralix.app.utils.Utils;

public class DicaBookDesignServerXML { /*Parses the design config, category and discount event xml from the server*/

	/**
	 * Designs whose book_size contains the size string for m_nProduct; a subset holding the same
	 * DesignInfo objects as mRealAllServerDesignInfos.
	 */
	public ArrayList<DesignInfo> mAllServerDesignInfos;
	/**
	 * Every product element parsed from the config, whatever its book size.
	 */
	public ArrayList<DesignInfo> mRealAllServerDesignInfos;
	public ArrayList<CoverRange> mAllServerRangeInfos;
	/**
	 * Crop boxes from the last cover_crop element read, since each such element clears the list
	 * before filling it.
	 */
	public ArrayList<CoverCrop> mCoverCropInfos;
	/**
	 * Filled in place from the leather_cover element; stays a blank instance if the config has
	 * none.
	 */
	public LeatherCover mLeatherCoverInfo;
	public ArrayList<DesignCategoryInfo> mDesignCategoryInfos;
	/**
	 * Text of the last link element under category_url; null unless that element is present.
	 */
	public String m_strCategoryUrl;
	/**
	 * Holds fields of the first event whose book_type contains HB; otherwise left as the instance
	 * built in the constructor.
	 */
	public DiscountEventCoupon mDiscountEventCoupon;
	/**
	 * Shared by all three parsing stages; each stage overwrites these with its own document, so
	 * after construction they hold the most recently parsed one.
	 */
	Element rootElement;
	Document mDocumentXML;
	/**
	 * Product code passed to GlobalFunction.getDicaBookSize to pick which designs are shown.
	 */
	int		m_nProduct;
	private String xmlPath, categoryxmlPath, discountEventCouponPath;

	public DicaBookDesignServerXML( Context context, int nProduct )	{
		mAllServerDesignInfos = new ArrayList<DesignInfo>();
		mRealAllServerDesignInfos = new ArrayList<DesignInfo>();
		mAllServerRangeInfos  = new ArrayList<CoverRange>();
		mCoverCropInfos	= new ArrayList<CoverCrop>();
		mLeatherCoverInfo = new 	LeatherCover();
		mDesignCategoryInfos = new ArrayList<DesignCategoryInfo>();
		mDiscountEventCoupon = new DiscountEventCoupon();
        // Set before initDocument runs, because the design filter at the end of product parsing
        // reads it.
        m_nProduct = nProduct;

		// The three URLs share the server base from Utils.getServer; initDocument fetches them in
		// this order.
		xmlPath = Utils.getServer( context ) + "download/dicabook_v2/dicabook_config.asp";
		categoryxmlPath = Utils.getServer( context ) + "download/dicabook_v2/category.asp";
		discountEventCouponPath = Utils.getServer( context ) + "/service/app_product_event.xml";
		// Fetching and parsing happen inside the constructor, so it returns only after all three
		// requests finish or fail.
		initDocument();

	}
	
	/*initialize XML Dom Document*/
	public void initDocument(){
		// One stream variable serves all three stages; it is closed after each stage before being
		// reassigned.
		InputStream inputStream = null;
		try {
	// xml
	        inputStream = Utils.OpenHttpConnection(xmlPath);
			// A null stream skips the config stage entirely and leaves its lists empty.
			if (inputStream != null )	{
				DocumentBuilder db = DocumentBuilderFactory.newInstance().newDocumentBuilder();
				mDocumentXML = db.parse(inputStream);

			rootElement = mDocumentXML.getDocumentElement();
			NodeList nl2 = rootElement.getChildNodes();

			// Only children of dicabook_product_list elements directly under the root are read;
			// other top-level elements are skipped.
			for( int ll=0; ll<nl2.getLength(); ll++ )	{
				if( nl2.item(ll).getNodeType() == Node.ELEMENT_NODE)  {
					if( !nl2.item( ll ).getNodeName().equals( "dicabook_product_list" ) )
						continue;
					
					NodeList nl = nl2.item( ll ).getChildNodes();      		
					for( int i=0; i<nl.getLength(); i++ )		{
						// Fresh holders are built for every child node, text nodes included, but
						// are stored only when the node matches one of the branches below.
						CoverRange coverRange = new CoverRange();
						DesignInfo designInfo = new DesignInfo();
						ArrayList<CoverRange.RangeInfo> rangeInfo	=	new ArrayList<CoverRange.RangeInfo>();
						rangeInfo.clear();
						if( nl.item( i ).getNodeType() == Node.ELEMENT_NODE && nl.item(i).getNodeName().equals("cover_range") )    {
							Element range = (Element)nl.item( i );
							coverRange.id = range.getAttribute("id");
							coverRange.type = range.getAttribute("type");
							NodeList coverRangeNode = nl.item(i).getChildNodes();
							for (int j = 0; j < coverRangeNode.getLength(); j++)	{
								if (coverRangeNode.item(j).getNodeType() != Node.ELEMENT_NODE)
									continue;
								if (coverRangeNode.item( j ).getNodeName().equals("range_info"))	{
									CoverRange.RangeInfo subInfo = new CoverRange.RangeInfo();
									Element eRanges = (Element)coverRangeNode.item(j);
									// getAttribute returns an empty string for a missing
									// attribute, so a range_info without range, width or height
									// throws NumberFormatException, which ends the whole config
									// stage at the catch below while keeping entries already
									// added.
									subInfo.range = Integer.valueOf(eRanges.getAttribute("range"));
									subInfo.width = Float.valueOf(eRanges.getAttribute("width"));
									subInfo.height = Float.valueOf(eRanges.getAttribute("height"));
									// img is optional; when absent the field keeps whatever
									// default RangeInfo gives it.
									if (eRanges.hasAttribute("img"))
										subInfo.img	= eRanges.getAttribute("img");
									rangeInfo.add(subInfo);
								}
							}
							coverRange.rangeInfos	=	rangeInfo;
							mAllServerRangeInfos.add(coverRange);							
						}
						if(nl.item( i ).getNodeType() == Node.ELEMENT_NODE)	{
							if( nl.item(i).getNodeName().equals("cover_crop") )	{
								// Clearing here means a later cover_crop element replaces the
								// boxes of an earlier one instead of adding to them.
								mCoverCropInfos.clear();
								NodeList cropInfoNode	=	nl.item(i).getChildNodes();
								for( int i1 = 0; i1 < cropInfoNode.getLength(); ++ i1 )
								{
									if( cropInfoNode.item( i1 ).getNodeType() != Node.ELEMENT_NODE )	
										continue;
									if( cropInfoNode.item( i1 ).getNodeName().equals("cover_crop_info") )
									{
										CoverCrop coverCrop = new CoverCrop();
										Element range = (Element)cropInfoNode.item( i1 );
										coverCrop.id = range.getAttribute("id");
										coverCrop.left = Integer.valueOf(range.getAttribute("left"));
										coverCrop.right = Integer.valueOf(range.getAttribute("right"));
										coverCrop.top = Integer.valueOf(range.getAttribute("top"));
										coverCrop.bottom = Integer.valueOf(range.getAttribute("bottom"));
										mCoverCropInfos.add( coverCrop );	}								
								}	}	}
						if( nl.item( i ).getNodeType() == Node.ELEMENT_NODE && nl.item(i).getNodeName().equals("leather_cover"))		{
							NodeList cover=nl.item(i).getChildNodes();
							for(int j=0;j<cover.getLength();j++)		{
								if(cover.item(j).getNodeType()!=Node.ELEMENT_NODE)
									continue;
								if(cover.item(j).getNodeName().equals("version"))	{
									// A repeated version element overwrites the earlier value;
									// non-numeric text throws NumberFormatException and ends the
									// config stage.
									mLeatherCoverInfo.version=Integer.valueOf(cover.item(j).getTextContent());
								}
								if( cover.item(j).getNodeType() == Node.ELEMENT_NODE && cover.item(j).getNodeName().equals("cover_info"))		{
                                    LeatherCover.Cover_Info cover_info	=	new LeatherCover.Cover_Info();
									Element range = (Element)cover.item(j);
									cover_info.name		=	range.getAttribute("name");
									cover_info.code		=	range.getAttribute("code");
									// A missing compose falls back to black, while an attribute
									// that is present but empty stays empty.
									if( !range.hasAttribute("compose") )
										cover_info.compose = "black";
									else
										cover_info.compose = range.getAttribute("compose");
									cover_info.btn_on	=	range.getAttribute("btn_on");
									cover_info.btn_off	=	range.getAttribute("btn_off");
									NodeList coverInfo	=	cover.item(j).getChildNodes();
									for(int k=0;k<coverInfo.getLength();k++)		{
										// Only size_info children count; each becomes one entry in
										// this cover's size list, in document order.
										if( coverInfo.item(k).getNodeType() == Node.ELEMENT_NODE&& coverInfo.item(k).getNodeName().equals("size_info"))		{
                                            LeatherCover.Size_Info size_info	=	new LeatherCover.Size_Info();
											Element sizeInfo=	(Element)coverInfo.item(k);
											size_info.size	=	sizeInfo.getAttribute("size");
											size_info.type	=	sizeInfo.getAttribute("type");
											size_info.thumb	=	sizeInfo.getAttribute("thumb");
											size_info.xml	=	sizeInfo.getAttribute("xml");
											size_info.xml_thumb	=	sizeInfo.getAttribute("xml_thumb");
											cover_info.size_infos.add(size_info);
										}	}	///////size_info
									mLeatherCoverInfo.cover_infos.add(cover_info);
								}	}
						}
						if( nl.item( i ).getNodeType() == Node.ELEMENT_NODE && nl.item(i).getNodeName().equals("product") )    {
                            ArrayList<DesignInfo.ConfigItemInfo> items = new ArrayList<DesignInfo.ConfigItemInfo>();
							items.clear();		
							NodeList nl3 = nl.item(i).getChildNodes();
							for(int j=0;j<nl3.getLength();j++)		{
								if(nl3.item(j).getNodeType()!=Node.ELEMENT_NODE)
									continue;
								// Each recognised child sets one field; a repeated tag overwrites
								// the earlier value and unknown tags are ignored.
								if(nl3.item(j).getNodeName().equals("book_type"))
									designInfo.book_type	= nl3.item(j).getTextContent();
								else if(nl3.item(j).getNodeName().equals("book_form"))
									designInfo.book_form	=	nl3.item(j).getTextContent();
								else if(nl3.item(j).getNodeName().equals("book_size"))
									designInfo.book_size	=	nl3.item(j).getTextContent();
								else if(nl3.item(j).getNodeName().equals("version"))
									designInfo.version		=	Integer.parseInt(nl3.item(j).getTextContent());
								else if(nl3.item(j).getNodeName().equals("size"))
									designInfo.size			=	Float.parseFloat(nl3.item(j).getTextContent());
								else if(nl3.item(j).getNodeName().equals("name"))
									designInfo.name			=	nl3.item(j).getTextContent();
								else if(nl3.item(j).getNodeName().equals("book_content"))
									designInfo.book_content		=	nl3.item(j).getTextContent();
								else if(nl3.item(j).getNodeName().equals("category_code"))
									designInfo.category_code		=	nl3.item(j).getTextContent();
								else if(nl3.item(j).getNodeName().equals("need_img"))
									designInfo.need_img 	=	nl3.item(j).getTextContent();
								else if(nl3.item(j).getNodeName().equals("delegate_img"))		{
									// Missing hard_cover_img or soft_cover_img attributes yield
									// empty strings rather than null.
									Element element	=	(Element)nl3.item(j);
									designInfo.hard_img	=	element.getAttribute("hard_cover_img");
									designInfo.soft_img	=	element.getAttribute("soft_cover_img");
								}

	                            else if(nl3.item(j).getNodeName().equals("item"))		{
									DesignInfo.ConfigItemInfo item	=	new DesignInfo.ConfigItemInfo();
									Element range =(Element)nl3.item(j);
									item.type	=	range.getAttribute("type");
									item.size	=	range.getAttribute("size");	
									// Cover item sizes are joined with underscores in document
									// order, so cover items with sizes 20 and 25 give
									// design_select 20_25; design_select must start non-null, as
									// equals is called on it.
									if(item.type.equals("cover")){
										if(designInfo.design_select.equals(""))
											designInfo.design_select =	item.size;
										else
											designInfo.design_select +=	"_"+item.size;
										}
									item.sort	=	range.getAttribute("sort");
									item.background_xml	=	range.getAttribute("background_xml");
									item.layout_xml	=	range.getAttribute("layout_xml");
									item.deco_xml	=	range.getAttribute("deco_xml");
									item.thumb	=	range.getAttribute("thumb");
									items.add( item );
								}	}
							// The product goes into the full list even when its book size does not
							// match, so mRealAllServerDesignInfos keeps every product.
							designInfo.items	=	items;
							mRealAllServerDesignInfos.add( designInfo );
							// This is a substring match: a book_size of 6x6,8x8 is kept when
							// getDicaBookSize returns 8x8.
							if(designInfo.book_size.contains(GlobalFunction.getDicaBookSize( m_nProduct )))
								mAllServerDesignInfos.add( designInfo );	//	해당 북 사이즈에 맞는 디자인만 표출하도록
				}		}}
			}
			}
		} catch( IOException e )	{
			e.printStackTrace();
		} catch( ParserConfigurationException e )	{
			e.printStackTrace();
		} catch( SAXException e )	{
			e.printStackTrace();
		} catch( NumberFormatException e )	{
			e.printStackTrace();
		}

		// Closing comes after the catches so the stream is released whether parsing finished or
		// hit one of the caught errors.
		if( inputStream != null )
		{
			try
			{
				inputStream.close();
			} catch( IOException e )
			{
				e.printStackTrace();
			}
		}

		try	{
			// The category stage runs even when the config stage failed, reusing the stream
			// variable and document fields.
			inputStream	=	Utils.OpenHttpConnection( categoryxmlPath );
			if ( inputStream != null )	{
				DocumentBuilder db = DocumentBuilderFactory.newInstance().newDocumentBuilder();
				mDocumentXML = db.parse(inputStream);

			rootElement = mDocumentXML.getDocumentElement();
			NodeList nl2 = rootElement.getChildNodes();
			for (int i = 0; i < nl2.getLength(); i++) {
				if (nl2.item(i).getNodeType() == Node.ELEMENT_NODE)	{
					// Two top-level element kinds matter here: category_list holds category
					// entries and category_url holds the link.
					if (nl2.item(i).getNodeName().equals("category_list"))	{
						NodeList nl = nl2.item(i).getChildNodes();
						for (int j = 0; j < nl.getLength(); ++j)	{
							if (nl.item(j).getNodeType() == Node.ELEMENT_NODE && nl.item(j).getNodeName().equals("category"))	{
								DesignCategoryInfo designCategoryInfo = new DesignCategoryInfo();
								NodeList categoryInfo = nl.item( j ).getChildNodes();
								for (int k = 0; k < categoryInfo.getLength(); ++k) {
									Node categoryInfoNode = categoryInfo.item( k );
									if (categoryInfoNode.getNodeType() == Node.ELEMENT_NODE && categoryInfoNode.getNodeName().equals("code"))	{
										designCategoryInfo.code = categoryInfoNode.getTextContent();
										// Each category code is logged at error level as it is
										// parsed.
										Log.e("Parse ThemeCategory", "code = " + designCategoryInfo.code);
									} else if( categoryInfoNode.getNodeType() == Node.ELEMENT_NODE && categoryInfoNode.getNodeName().equals("name") ) {
										designCategoryInfo.name = categoryInfoNode.getTextContent();
									} else if (categoryInfoNode.getNodeType() == Node.ELEMENT_NODE && categoryInfoNode.getNodeName().equals("sort"))	{
										// sort must be an integer; otherwise NumberFormatException
										// ends the category stage and later categories are not
										// added.
										designCategoryInfo.sort = Integer.parseInt(categoryInfoNode.getTextContent());
									} else if (categoryInfoNode.getNodeType() == Node.ELEMENT_NODE && categoryInfoNode.getNodeName().equals("btn_on"))	{
										designCategoryInfo.btn_on = categoryInfoNode.getTextContent();
									} else if (categoryInfoNode.getNodeType()	==	Node.ELEMENT_NODE && categoryInfoNode.getNodeName().equals("btn_out"))	{
										designCategoryInfo.btn_out = categoryInfoNode.getTextContent();
									}	}
								// A category is added even if some of its child tags are missing,
								// leaving those fields at their defaults.
								mDesignCategoryInfos.add( designCategoryInfo);
							}	}	}
					else if( nl2.item(i).getNodeType()	==	Node.ELEMENT_NODE && nl2.item(i).getNodeName().equals("category_url"))		{
						NodeList nl	=	nl2.item(i).getChildNodes();
						for(int j=0; j< nl.getLength();j++)		{
							if(nl.item(j).getNodeType() == Node.ELEMENT_NODE && nl.item(j).getNodeName().equals("link")) {
								// With several link elements the last one wins.
								m_strCategoryUrl	=	nl.item(j).getTextContent();
							}	}	}	}	}	}	}	catch( IOException e )
		{
			e.printStackTrace();
		} catch( ParserConfigurationException e )
		{
			e.printStackTrace();
		} catch( SAXException e )
		{
			e.printStackTrace();
		} catch( NumberFormatException e )
		{
			e.printStackTrace();
		}

		if( inputStream != null )
		{
			try
			{
				inputStream.close();
			} catch( IOException e )
			{
				e.printStackTrace();
			}
		}

		try {
	// discount event xml
			inputStream = Utils.OpenHttpConnection( discountEventCouponPath );
			if ( inputStream != null )	{
				DocumentBuilder db = DocumentBuilderFactory.newInstance().newDocumentBuilder();
				mDocumentXML = db.parse( inputStream );
			}
			else    {
				return;
			}

			rootElement = mDocumentXML.getDocumentElement();
			NodeList nl2 = rootElement.getChildNodes();
			for( int i = 0; i < nl2.getLength(); i++ )
			{
				if( nl2.item( i ).getNodeType() == Node.ELEMENT_NODE && nl2.item( i ).getNodeName().equals( "event" ) ) {
					Node nl = nl2.item(i);
					Element range = (Element)nl;
					// Only an event whose book_type contains HB, such as HB or HB_SB, is used;
					// others are skipped.
					if (range.getAttribute("book_type").contains("HB"))	{
						mDiscountEventCoupon.mBookType = range.getAttribute("book_type");
						mDiscountEventCoupon.mStartDate = range.getAttribute("start_date");
						mDiscountEventCoupon.mEndDate = range.getAttribute("end_date");
						// A missing or non-numeric width or height throws NumberFormatException
						// after book type and dates were already set, so the coupon can be left
						// half-filled.
						mDiscountEventCoupon.mWidth = Integer.parseInt(range.getAttribute("width"));
						mDiscountEventCoupon.mHeight = Integer.parseInt(range.getAttribute("height"));

				        NodeList nl3 = nl.getChildNodes();
				        for( int j = 0; j < nl3.getLength(); ++j )
				        {
				        	// Only the first product child supplies the image and click paths.
				        	if (nl3.item(j).getNodeType() == Node.ELEMENT_NODE && nl3.item(j).getNodeName().equals("product"))		{
				        		Element productRange = (Element)nl3.item(j);
				        		mDiscountEventCoupon.mImagePath = productRange.getAttribute("img");
				        		mDiscountEventCoupon.mClickPath = productRange.getAttribute("click");
				        		break;
				        	}
				        }
				        // Leaves the event loop after the first matching event, so later HB events
				        // are ignored.
				        break;
					}
				}
			}
			
		} catch( IOException e )
		{
			e.printStackTrace();
		} catch( ParserConfigurationException e )
		{
			e.printStackTrace();
		} catch( SAXException e )
		{
			e.printStackTrace();
		} catch( NumberFormatException e )
		{
			e.printStackTrace();
		}

		if( inputStream != null )
		{
			try
			{
				inputStream.close();
			} catch( IOException e )
			{
				e.printStackTrace();
			}
		}

	}

}
