/*
 * Downloads two XML files from the server that Utils.getServer names and turns them into shared
 * static lists. The first file gives start-setting entries, the earliest and latest start
 * year/month, and the distinct cover and epilog years. The second file gives product entries,
 * split by category. All work runs in the constructor through initDocument, which clears the lists
 * and resets the bounds first, so each new instance replaces what an earlier one loaded. The two
 * files are read one after the other, each with its own error handling, so a failure in the first
 * still lets the second load.
 */
package fenralix.app.download;

import android.content.Context;

import java.io.IOException;
import java.io.InputStream;
import java.text.Collator;
import java.util.ArrayList;
import java.util.Comparator;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

import fenralix.app.data.CalendarProductInfo;
import fenralix.app.data.CalendarStartSetInfo;
import fenralix.app.utils.Utils;

public class CalendarServerXML {
	Document mDocumentXML;
	Element rootElement;
	
	/**
	 * Products whose book_category is anything but "mini". Being static, this list is shared by
	 * every instance and read by other code through the class, and each initDocument call rebuilds
	 * it.
	 */
	public static ArrayList<CalendarProductInfo> mCalendarList = new ArrayList<CalendarProductInfo>();
	/**
	 * Products whose book_category equals "mini"; filled by the same loop as mCalendarList.
	 */
	public static ArrayList<CalendarProductInfo> mCalendarMiniList = new ArrayList<CalendarProductInfo>();
	public static ArrayList<CalendarStartSetInfo> mCalendarStartSetList = new ArrayList<CalendarStartSetInfo>();
	/**
	 * Distinct epilog_year values, in the order they first appear in the start-setting file.
	 */
	public static ArrayList<Integer> mEpilogYearList = new ArrayList<Integer>();
	/**
	 * Distinct cover_year values, in the order they first appear in the start-setting file.
	 */
	public static ArrayList<Integer> mCoverYearList = new ArrayList<Integer>();
	
	public static boolean isUpdate = false;
	
	public Node mNodeImage = null;
    
    /**
     * Running minimum (first) and maximum (last) start year/month over all start-setting entries.
     * initDocument resets them to these starting values before each parse, and the entries then
     * move them.
     */
    public static int start_year_first = 2050;
    public static int start_month_first = 11;
    public static int start_year_last = 2016;
    public static int start_month_last = 2;
    
    /**
     * Filled from the start_calendar element. Unlike the bounds above, initDocument never resets
     * these, so they keep their previous value when that element is absent or a parse fails.
     */
    public static int init_start_year = 2015;
    public static int init_start_month = 12;
    
	public CalendarServerXML( Context context ) {
		super();
		initDocument(context);
	}

	
	 /**
	  * Orders start-setting entries by start_year only, larger years first. Entries with the same
	  * year compare as equal whatever their months are.
	  */
	 final Comparator<CalendarStartSetInfo> myComparator = new Comparator<CalendarStartSetInfo>() {
	      private final Collator   collator = Collator.getInstance();
	  
	      public int compare(CalendarStartSetInfo object1, CalendarStartSetInfo object2) {
	    	  
	    	  if(object1.start_year < object2.start_year)
	    		  return 1;
	    	  else if(object1.start_year > object2.start_year)
	    		  return -1;
	    	  else 
	  	        return 0;
	    	  
	      }
	 };
	 
	/**
	 * Builds both URLs from the server base, then parses each file with DOM, walking only element
	 * children whose names match. A null stream or a caught exception leaves that file's lists
	 * empty or partly filled.
	 */
	public void initDocument( Context context ) {
		InputStream stream = null;
		
		String load_url = Utils.getServer(context);
		
		String url_start_set = load_url + "/download/2018_carlendar_s3/calendar_start_setting.xml";
		String url_product_list = load_url + "/download/2018_carlendar_s3/calendar_product_list.xml";
		
		// Clearing before any download keeps entries from an earlier instance from mixing with the
		// new ones, because these lists are static.
		mCalendarList.clear();
		mCalendarMiniList.clear();
		mCalendarStartSetList.clear();
		mEpilogYearList.clear();
		mCoverYearList.clear();
		
		start_year_first = 2050;
		start_month_first = 11;
		start_year_last = 2016;
		start_month_last = 2;
		
		try {
			stream = Utils.OpenHttpConnection( url_start_set );
			
			// A null stream skips this whole file. The lists stay empty from the clear above, and
			// the bounds keep their reset values.
			if (stream != null ) {
				mDocumentXML = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse( stream );
				rootElement = mDocumentXML.getDocumentElement();
				NodeList rootNode = rootElement.getChildNodes();
			
				for (int i=0; i<rootNode.getLength(); ++i) {
					
					if (rootNode.item(i).getNodeType()==Node.ELEMENT_NODE &&
						rootNode.item(i).getNodeName().equals("start_calendar") ) {
						
						
						// The character at index 4 is never read, so any separator works there.
						// Text shorter than seven characters throws
						// StringIndexOutOfBoundsException.
						String Temp = rootNode.item(i).getTextContent();
						
						// year in characters 0-3, month in characters 5-6
						 init_start_year = Integer.parseInt(Temp.substring(0, 4));
					     init_start_month = Integer.parseInt(Temp.substring(5, 7));
						
					}

					if (rootNode.item(i).getNodeType() == Node.ELEMENT_NODE &&
						rootNode.item(i).getNodeName().equals("calendar_list") ) {
						// Expected shape: root, then calendar_list, then calendar, then its
						// fields. Calendar elements placed anywhere else are ignored.
						NodeList productList = rootNode.item(i).getChildNodes();
						for (int j=0; j<productList.getLength();++j) {
							if (productList.item(j).getNodeType() == Node.ELEMENT_NODE && 
									productList.item(j).getNodeName().equals("calendar") ) {
								CalendarStartSetInfo productInfo = new CalendarStartSetInfo();
								NodeList productInfoList = productList.item(j).getChildNodes();
								
								
								
								for (int k=0; k<productInfoList.getLength();++k) {
									Node node = productInfoList.item(k);
									if(node.getNodeType() == Node.ELEMENT_NODE && 
											node.getNodeName().equals("start_year_month") ) {
										
										String Temp=node.getTextContent();
										
										productInfo.start_year = Integer.parseInt(Temp.substring(0, 4));
										productInfo.start_month = Integer.parseInt(Temp.substring(5, 7));
									
										// Example: with a running first of Y/5, an entry Y/2 fails
										// the year test, and the equal-year test lowers the month
										// to 2. An entry (Y-1)/9 replaces both values with
										// (Y-1)/9.
										if(start_year_first>productInfo.start_year)
										{
											start_year_first = productInfo.start_year;
											start_month_first = productInfo.start_month;
										}
										if(start_year_first==productInfo.start_year && start_month_first> productInfo.start_month )
												start_month_first=productInfo.start_month;
										
										// Mirrors the minimum logic. A later year replaces both
										// values, and a later month in the same year raises only
										// the month.
										if(start_year_last<productInfo.start_year)
										{
											start_year_last = productInfo.start_year;
											start_month_last = productInfo.start_month;
										}
										if(start_year_last==productInfo.start_year && start_month_last< productInfo.start_month )
												start_month_last=productInfo.start_month;
										
									}
									else if(node.getNodeType() == Node.ELEMENT_NODE && 
											node.getNodeName().equals("cover_year") ) {
										productInfo.cover_year = Integer.parseInt( node.getTextContent());
										// contains compares boxed Integers by value, so each year
										// is stored once.
										if(!mCoverYearList.contains(productInfo.cover_year)) {
											mCoverYearList.add(productInfo.cover_year);
										}
									}
									else if(node.getNodeType() == Node.ELEMENT_NODE && 
											node.getNodeName().equals("epilog_year") ) {
										productInfo.epilog_year = Integer.parseInt( node.getTextContent());
										if(!mEpilogYearList.contains(productInfo.epilog_year)) {
											mEpilogYearList.add(productInfo.epilog_year);
										}
									}
								}
								
								// The entry is added even when some of its child elements are
								// missing; those fields keep the defaults CalendarStartSetInfo
								// gives them.
								mCalendarStartSetList.add(productInfo);
							}
						}
					}
				}
			}
		} catch(IOException e) {
			// Each caught exception ends parsing of this file only. Entries and bounds recorded
			// before the failure stay in place.
			e.printStackTrace();
		} catch(ParserConfigurationException e) {
			e.printStackTrace();
		} catch(SAXException e) {
			e.printStackTrace();
		} catch(NumberFormatException e) {
			e.printStackTrace();
		}
		
		// The first stream is closed here because the variable is reused for the second download.
		if(stream != null) {
			try {
				stream.close();
			} catch(IOException e) {
				e.printStackTrace();
			}
		}
		
		// Runs whether or not the first file loaded. It overwrites mDocumentXML and rootElement
		// with the product list document.
		try {
			stream = Utils.OpenHttpConnection( url_product_list );
			if (stream != null ) {
				mDocumentXML = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse( stream );
				rootElement = mDocumentXML.getDocumentElement();
				NodeList rootNode = rootElement.getChildNodes();

				for (int i=0; i<rootNode.getLength(); ++i) {

					// Expected shape: root, then calendar_product_list, then product, then its
					// fields.
					if (rootNode.item(i).getNodeType() == Node.ELEMENT_NODE && 
							rootNode.item(i).getNodeName().equals("calendar_product_list") ) {
						NodeList productList = rootNode.item(i).getChildNodes();
						for (int j=0; j<productList.getLength();++j) {
							if (productList.item(j).getNodeType() == Node.ELEMENT_NODE && 
									productList.item(j).getNodeName().equals("product") ) {
								CalendarProductInfo productInfo = new CalendarProductInfo();
								NodeList productInfoList = productList.item(j).getChildNodes();

								for (int k=0; k<productInfoList.getLength();++k) {
									Node node = productInfoList.item(k);

									if(node.getNodeType() == Node.ELEMENT_NODE && 
											node.getNodeName().equals("book_type") ) {
										productInfo.book_type = node.getTextContent();
									}
									else if(node.getNodeType() == Node.ELEMENT_NODE && 
											node.getNodeName().equals("book_category") ) {
										productInfo.book_category = node.getTextContent();
									}
									else if(node.getNodeType() == Node.ELEMENT_NODE && 
											node.getNodeName().equals("book_size") ) {
										productInfo.book_size = node.getTextContent();
									}
									else if(node.getNodeType() == Node.ELEMENT_NODE && 
											node.getNodeName().equals("name") ) {
										productInfo.name = node.getTextContent();
									}
									else if(node.getNodeType() == Node.ELEMENT_NODE && 
											node.getNodeName().equals("book_content") ) {
										productInfo.book_content = node.getTextContent();
									}
									else if(node.getNodeType() == Node.ELEMENT_NODE && 
											node.getNodeName().equals("xml_url") ) {
										productInfo.xml_url = node.getTextContent();
									}
									else if(node.getNodeType() == Node.ELEMENT_NODE && 
											node.getNodeName().equals("icon_url") ) {
										productInfo.icon_url = node.getTextContent();
									}
									else if(node.getNodeType() == Node.ELEMENT_NODE && 
											node.getNodeName().equals("background_url") ) {
										productInfo.background_url = node.getTextContent();
									}
									else if(node.getNodeType() == Node.ELEMENT_NODE && 
											node.getNodeName().equals("delegate_img") ) {
										productInfo.list_img_url = node.getTextContent();
									}
									else if(node.getNodeType() == Node.ELEMENT_NODE && 
											node.getNodeName().equals("delegate_detail_img") ) {
										productInfo.detail_img_url = node.getTextContent();
									}
									else if(node.getNodeType() == Node.ELEMENT_NODE && 
											node.getNodeName().equals("version") ) {
										// Non-numeric version text throws NumberFormatException,
										// which stops the product loop. The current product is not
										// added, and products added before it remain.
										productInfo.version = Integer.parseInt(node.getTextContent());
									}
									else if(node.getNodeType() == Node.ELEMENT_NODE && 
											node.getNodeName().equals("size") ) {
										productInfo.size = node.getTextContent();
									}
								}
								// The comparison is case-sensitive and exact, so only "mini" goes
								// to the mini list.
								if(productInfo.book_category.equals("mini")) {
									mCalendarMiniList.add( productInfo );
								} else {
									mCalendarList.add( productInfo );
								}
								
							}
						}
					}
				}
			}
		} catch(IOException e) {
			e.printStackTrace();
		} catch(ParserConfigurationException e) {
			e.printStackTrace();
		} catch(SAXException e) {
			e.printStackTrace();
		} catch(NumberFormatException e) {
			e.printStackTrace();
		}
		if(stream != null) {
			try {
				stream.close();
			} catch(IOException e) {
				e.printStackTrace();
			}
		}
	}
}
