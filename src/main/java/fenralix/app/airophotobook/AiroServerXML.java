/*
 * Fetches Airo book data from the server named by Utils.getServer: tips and product config as XML
 * parsed with DOM, and page count, layouts and backgrounds as JSON from Utils.getHttp. Each get
 * method runs its request on the calling thread and writes its results into public lists on the
 * instance, which callers read afterwards. getPageCount instead returns its value, with -1 on
 * failure. Errors are printed, not thrown, so a failed call leaves its list unchanged or only
 * partly filled.
 */
package fenralix.app.airophotobook;

import android.content.Context;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

import fenralix.app.dicabook.CoverRange;
import fenralix.app.dicabook.DesignInfo;
import fenralix.app.utils.GlobalFunction;
import fenralix.app.utils.Utils;

public class AiroServerXML {
	
	/**
	 * One tip_info element: fixed and sort come from integer attributes, and msg comes from the
	 * element's text.
	 */
	public class AiroTip
	{
		public int fixed;
		public int sort;
		public String msg;
	}
	
	/**
	 * getAiroTip appends to this list without clearing it, so each call adds its tips after any
	 * already held.
	 */
	public ArrayList<AiroTip> mAiroTipList = new ArrayList<AiroTip>();
	
	/**
	 * getLayoutInfo fills this list; bucket i holds the layout file names given under key
	 * lay(i+1).
	 */
	public ArrayList<ArrayList<String>> mLayoutList = new ArrayList<ArrayList<String>>();
	
    /**
     * getConfigInfo fills this from the item elements under ai_book_info.
     */
    public ArrayList<DesignInfo.ConfigItemInfo> mAllServerItems = new ArrayList<DesignInfo.ConfigItemInfo>(); //판형, 상품정보를 담는다.
    /**
     * These are the cover_range entries whose type matches the form for m_nProduct.
     */
    public ArrayList<CoverRange> mAllServerRangeInfos = new ArrayList<CoverRange>();
    
    //background 정보
    public ArrayList<String> mBackgroundList = new ArrayList<String>();
    
    /**
     * These hold the last parsed XML document and its root, and each XML fetch overwrites them.
     */
    Document mDocumentXML;
    Element rootElement;
	Context context;
	
	private String URL_AIRO_TIP;
	private String URL_AIRO_PAGE_COUNT;
	private String URL_AIRO_LAYOUT;
	private String URL_XML_PATH;
	private String URL_AIRO_BACKGROUND;
	
	int m_nProduct;
	
	public AiroServerXML(Context ctx, int nProduct)
	{
		context = ctx;
		m_nProduct = nProduct;
		// The query URLs end in "=" so the caller's count is appended, and the layout URL is a
		// format template with six %d slots.
		URL_AIRO_TIP = Utils.getServer(ctx) + "/fenralix_information/app_api/airo_tip.xml";
		URL_AIRO_PAGE_COUNT = Utils.getServer(ctx) + "service/airo/airo.api.asp?mode=page_information&img_cnt=";
		URL_AIRO_LAYOUT = Utils.getServer(ctx) + "service/airo/airo.api.asp?mode=layout_information&lay1o=%d&lay2o=%d&lay3o=%d&lay4o=%d&lay5o=%d&lay6o=%d";
		URL_XML_PATH = Utils.getServer(ctx) + "/download/photobook_s8/ai_book_config_s2.asp";
		URL_AIRO_BACKGROUND = Utils.getServer(ctx) + "service/airo/airo.api.asp?mode=background_information&page_cnt=";
	}
	
	public void getAiroTip(){
    	InputStream      inputStream    = null;
    	try {

			inputStream = Utils.OpenHttpConnection(URL_AIRO_TIP);
			// A null stream skips parsing and leaves the tip list unchanged.
			if (inputStream != null) {
				DocumentBuilder docBuilder = DocumentBuilderFactory.newInstance().newDocumentBuilder();
				mDocumentXML = docBuilder.parse(inputStream);
				rootElement = mDocumentXML.getDocumentElement();
				NodeList dataNodes = rootElement.getChildNodes();
				
				for(int i = 0; i < dataNodes.getLength(); i++)
				{
					Node node = dataNodes.item(i);
					// Whitespace text nodes between elements are skipped.
					if (node.getNodeType() != Node.ELEMENT_NODE)
						continue;
					String typeTag = node.getNodeName();
					if (typeTag.equals("tip_info"))
					{
						Element eleTipInfo = (Element)dataNodes.item(i);
						
						AiroTip airoTip = new AiroTip();
						
						// getAttribute returns "" for a missing attribute, so a missing or
						// non-numeric value throws NumberFormatException. The catch below keeps
						// the tips already added and drops the rest.
						airoTip.fixed = Integer.valueOf(eleTipInfo.getAttribute("fixed"));
						airoTip.sort = Integer.valueOf(eleTipInfo.getAttribute("sort"));
						airoTip.msg = eleTipInfo.getTextContent();
						
						mAiroTipList.add(airoTip);
					}
				}
			}
		} catch (IOException ex) {
			ex.printStackTrace();
		} catch (ParserConfigurationException e) {
			e.printStackTrace();
		} catch (SAXException e) {
			e.printStackTrace();
		} catch (NumberFormatException e) {
			e.printStackTrace();
		}finally{
			// Closing in finally releases the stream on parse failures too.
			if (inputStream != null) {
				try {
					inputStream.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}

		}
    }
	
	public int getPageCount(int nImgCount){
    	// For example, nImgCount 40 gives a URL ending in img_cnt=40.
    	String strURL = URL_AIRO_PAGE_COUNT + nImgCount;
    	String strResult = null;
    	// This stays -1 if the response is null, result_msg is not "success", or the request or
    	// JSON parsing throws.
    	int bookPage = -1;
    	try {
			strResult = Utils.getHttp(context, strURL);
			if(strResult != null)
			{
				JSONObject jRoot = new JSONObject(strResult);
				
				// getString throws JSONException when result_msg is absent, and that path also
				// returns -1.
				if(jRoot.getString("result_msg").equals("success"))
				{
					bookPage = jRoot.getInt("book_page");
				}
			}
		} catch (IOException e) {
			e.printStackTrace();
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
		return bookPage;
    	
    }
	
	public void getLayoutInfo(int lay1o, int lay2o, int lay3o, int lay4o, int lay5o, int lay6o)
    {
		// The six arguments fill the %d placeholders in order.
		String layout_url = String.format(URL_AIRO_LAYOUT, lay1o, lay2o, lay3o, lay4o, lay5o, lay6o);
    	String strResult = null;
    	
    	try {
			strResult = Utils.getHttp(context, layout_url);
			if(strResult != null)
			{
				JSONObject jRoot = new JSONObject(strResult);
				
				if(jRoot.getString("result_msg").equals("success"))
				{
					// Six empty buckets are appended before any layout_data entry is read.
					for(int i = 0; i < 6; i++)
					{
						ArrayList<String> al = new ArrayList<String>();
						mLayoutList.add(al);
					}
					JSONArray  jarray = jRoot.getJSONArray("layout_data");

					for(int idx=0; idx < jarray.length(); idx++){

						JSONObject  curObject = jarray.getJSONObject(idx);
						
						// Only the first key found in the order lay1 to lay6 is used, and an entry
						// with none of them is skipped. For example, {"lay2":"abc"} adds "abc.xml"
						// to bucket 1.
						if(curObject.has("lay1")){
							mLayoutList.get(0).add(curObject.getString("lay1") + ".xml");
						}
						else if(curObject.has("lay2"))
						{
							mLayoutList.get(1).add(curObject.getString("lay2") + ".xml");
						}
						else if(curObject.has("lay3"))
						{
							mLayoutList.get(2).add(curObject.getString("lay3") + ".xml");
						}
						else if(curObject.has("lay4"))
						{
							mLayoutList.get(3).add(curObject.getString("lay4") + ".xml");
						}
						else if(curObject.has("lay5"))
						{
							mLayoutList.get(4).add(curObject.getString("lay5") + ".xml");
						}
						else if(curObject.has("lay6"))
						{
							mLayoutList.get(5).add(curObject.getString("lay6") + ".xml");
						}
					}
				}
			}
		} catch (IOException e) {
			e.printStackTrace();
		} catch (JSONException e) {
			e.printStackTrace();
		}
    	
    }
	
	 public void getConfigInfo(){
	    	InputStream      inputStream    = null;
	    	try {

				inputStream = Utils.OpenHttpConnection(URL_XML_PATH);
				if (inputStream != null) {
					// Both lists are cleared only once a stream is open, so a failed connection
					// keeps the previous config.
					mAllServerItems.clear();
					mAllServerRangeInfos.clear();
					DocumentBuilder docBuilder = DocumentBuilderFactory.newInstance().newDocumentBuilder();
					mDocumentXML = docBuilder.parse(inputStream);
					rootElement = mDocumentXML.getDocumentElement();
					NodeList dataNodes = rootElement.getChildNodes();
					
					for(int i = 0; i < dataNodes.getLength(); i++)
					{
						Node node = dataNodes.item(i);
						if (node.getNodeType() != Node.ELEMENT_NODE)
							continue;
						String typeTag = node.getNodeName();
						if (typeTag.equals("book_product_list"))
						{
							// Each child of book_product_list is handled as a cover_range, an
							// ai_book_info, or ignored.
							NodeList childNodes = dataNodes.item(i).getChildNodes();
							
							for(int j = 0; j < childNodes.getLength(); j++)
							{
								CoverRange coverRange = new CoverRange();
								
								ArrayList<CoverRange.RangeInfo> listRangeInfo = new ArrayList<CoverRange.RangeInfo>();
								listRangeInfo.clear();
								
								Node node1 = childNodes.item(j);
								if (node1.getNodeType() != Node.ELEMENT_NODE)
									continue;
								String typeTag1 = node1.getNodeName();

								if (typeTag1.equals("cover_range")) {
									
									Element eleCoverInfo = (Element)childNodes.item(j);
									coverRange.id = (eleCoverInfo.getAttribute("id"));
									coverRange.type = (eleCoverInfo.getAttribute("type"));
									
									// The edit size is set only when both attributes are
									// non-empty; otherwise CoverRange keeps its own defaults.
									if(!eleCoverInfo.getAttribute("edit_width").isEmpty() && !eleCoverInfo.getAttribute("edit_height").isEmpty())
		    	        			{
										coverRange.edit_width = Float.valueOf(eleCoverInfo.getAttribute("edit_width"));
										coverRange.edit_height = Float.valueOf(eleCoverInfo.getAttribute("edit_height"));
		    	        			}
									
									// Ranges of another form type are skipped before their
									// range_info children are read.
									if(!coverRange.type.equals(GlobalFunction.getPhotoBook_Form(m_nProduct)))
										continue;
									
									NodeList rangeInfos = childNodes.item(j).getChildNodes();
									
									for(int k = 0; k < rangeInfos.getLength(); k++)
									{
										
										Node node2 = rangeInfos.item(k);
										if (node2.getNodeType() != Node.ELEMENT_NODE)
											continue;
										String typeTag2 = node2.getNodeName();
										
										if (typeTag2.equals("range_info")) {
											CoverRange.RangeInfo rangeInfo = new CoverRange.RangeInfo();
											Element elRangeInfo = (Element)rangeInfos.item(k);
											// range, width and height must be numeric. A bad value
											// throws NumberFormatException, which ends the whole
											// parse with the lists partly filled.
											rangeInfo.range = Integer.valueOf(elRangeInfo.getAttribute("range"));
											rangeInfo.width = Float.valueOf(elRangeInfo.getAttribute("width"));
											rangeInfo.height = Float.valueOf(elRangeInfo.getAttribute("height"));
											// img is optional and is set only when the attribute
											// exists.
											if (elRangeInfo.hasAttribute("img"))
											{
												rangeInfo.img = elRangeInfo.getAttribute("img");
											}
											listRangeInfo.add(rangeInfo);
										}
									}
									
									coverRange.rangeInfos = listRangeInfo;
									
									mAllServerRangeInfos.add(coverRange);
								}
								
								// The same node is then checked for ai_book_info, and because a
								// node has one name at most one branch runs.
								typeTag1 = node1.getNodeName();
				
								if (typeTag1.equals("ai_book_info")) {
									
									NodeList vendor_attrs = childNodes.item(j).getChildNodes();
									
									for(int k = 0; k < vendor_attrs.getLength(); k++)
									{
										Node node2 = vendor_attrs.item(k);
										if (node2.getNodeType() != Node.ELEMENT_NODE)
											continue;
										String typeTag2 = node2.getNodeName();
										
										if(typeTag2.equals("item"))
										{
											DesignInfo.ConfigItemInfo ciInfo = new DesignInfo.ConfigItemInfo();
											Element elItemInfo = (Element)vendor_attrs.item(k);
											
											// Attributes are copied as strings, and an absent one
											// becomes "".
											ciInfo.type = elItemInfo.getAttribute("type");
											ciInfo.size = elItemInfo.getAttribute("size");
											ciInfo.sort = elItemInfo.getAttribute("sort");
											ciInfo.background_xml = elItemInfo.getAttribute("background_xml");
											ciInfo.layout_xml = elItemInfo.getAttribute("layout_xml");
											ciInfo.deco_xml = elItemInfo.getAttribute("deco_xml");
											ciInfo.thumb = elItemInfo.getAttribute("thumb");
											mAllServerItems.add(ciInfo);
										}
									}            	       	            	
								}
							}
						}
						
					}
				}
			} catch (IOException ex) {
				ex.printStackTrace();
			} catch (ParserConfigurationException e) {
				e.printStackTrace();
			} catch (SAXException e) {
				e.printStackTrace();
			} catch (NumberFormatException e) {
				e.printStackTrace();
			}finally{
				if (inputStream != null) {
					try {
						inputStream.close();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}

			}
	    }
	
	public void getBackgroundInfo(int page_cnt)
    {    	
    	// page_cnt is appended to the URL ending in page_cnt=.
    	String strURL = URL_AIRO_BACKGROUND + page_cnt;
    	String strResult = null;
    	try {
			strResult = Utils.getHttp(context, strURL);
			if(strResult != null)
			{
				JSONObject jRoot = new JSONObject(strResult);
				
				if(jRoot.getString("result_msg").equals("success"))
				{
					// The list is cleared only after a success response, so a failed request keeps
					// the previous backgrounds.
					mBackgroundList.clear();
					JSONArray  jarray = jRoot.getJSONArray("background_data");

					for(int idx=0; idx < jarray.length(); idx++){

						JSONObject  curObject = jarray.getJSONObject(idx);

						// An entry without a background key throws JSONException, and the entries
						// added before it stay in the list.
						String background = curObject.getString("background");
						mBackgroundList.add(background);
					
					}
				}
			}
		} catch (IOException e) {
			e.printStackTrace();
		} catch (JSONException e) {
			e.printStackTrace();
		}
    	
    }
}
