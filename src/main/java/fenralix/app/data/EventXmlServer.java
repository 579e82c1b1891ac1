/*
 * Loads discount event XML and turns it into a DiscountEvent. The Context constructor builds the
 * request URL from stored user values. It calls initDocument only for a logged-in non-guest user;
 * otherwise mDiscountEvent stays empty. initDocument prefers XML cached in preferences under
 * discount_event_xml and downloads from eventXmlPath only when that cache is empty. It then reads
 * the event children of product_price into priceEventList and those of delivery_price into
 * deliveryEventList.
 */
package fenralix.app.data;

import android.content.Context;
import android.content.SharedPreferences;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

import fenralix.app.utils.Utils;

public class EventXmlServer {
	private String eventXmlPath;
	
	Document mDocumentXML;
	
	Element rootElement;
	
	Element productPriceElement;
	Element deliveryPriceElement;
	
	public fenralix.app.general.LayoutInfo mBackgroundInfo;
	
	public fenralix.app.general.LayoutInfo mLayoutInfo;
	
	public DiscountEvent mDiscountEvent;
	
	/**
	 * Leaves eventXmlPath null, so initDocument on an instance made here depends on cached XML.
	 */
	public EventXmlServer()
	{
		mBackgroundInfo = new fenralix.app.general.LayoutInfo();
		mLayoutInfo = new fenralix.app.general.LayoutInfo();
		mDiscountEvent = new DiscountEvent();
		
	}
	
	public EventXmlServer(Context ctx)
	{	
		mBackgroundInfo = new fenralix.app.general.LayoutInfo();
		mLayoutInfo = new fenralix.app.general.LayoutInfo();
		
		eventXmlPath = Utils.getServer(ctx) + "/api/event.class.asp?mode=event_check&";
		mDiscountEvent = new DiscountEvent();
		
		SharedPreferences pref = ctx.getSharedPreferences( "fenralix_photo", Context.MODE_PRIVATE);
		// Only a logged-in user whose guest value is "0" gets the query string and a parse.
		if( pref.getBoolean( "loginstatus", false) && pref.getString( "guest", "0").equals( "0"))
		{
			// Each value is URL-encoded so that characters like & or = cannot split the query; for
			// example, "a&b" becomes "a%26b".
			eventXmlPath += "user_id="	+ encodeParam(pref.getString( "autologin_userid", "")) +
					"&sns_site="	+ encodeParam(pref.getString( "user_sns_site", "")) +			
					"&sns_id="		+ encodeParam(pref.getString( "user_sns_id", "")) +
					"&sns_key="		+ encodeParam(pref.getString( "user_sns_key", "")) +
					"&frkey="		+ encodeParam(pref.getString( "friend_invitation", ""));
			
			initDocument(ctx);
			
		}
	}
	
	/**
	 * Every Java platform must support UTF-8, so the fallback to the raw value only satisfies the
	 * checked exception.
	 */
	private static String encodeParam(String value)
	{
		try {
			return URLEncoder.encode(value, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			return value;
		}
	}
	
	public void initDocument(Context ctx)
	{		
		InputStream is = null;
		try {
			SharedPreferences pref = ctx.getSharedPreferences( "fenralix_photo", Context.MODE_PRIVATE);
			String xmlString = pref.getString( "discount_event_xml", "");
			
			// A cached string is parsed exactly as stored. Only freshly downloaded text is
			// stripped of newlines, carriage returns and tabs.
			if(xmlString.isEmpty())
			{
				is = Utils.OpenHttpConnection(eventXmlPath);
				ByteArrayOutputStream baos = new ByteArrayOutputStream();
				byte[] buffer = new byte[1024];
			    
			    int read = 0;
			    // Copies the response in 1 KB chunks until read returns -1 at the end of the
			    // stream.
			    while ((read = is.read(buffer)) != -1) 
			    {
			       baos.write(buffer, 0, read);
			    }
			 
			    baos.flush();
			    is.close();
			      
			    xmlString = new String(baos.toByteArray());	
			    xmlString = xmlString.replace("\n","").replace("\r", "").replace("\t", "");
			}
			
			is = new ByteArrayInputStream(xmlString.getBytes());
			
			DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
			DocumentBuilder builder = factory.newDocumentBuilder();
			// is now holds the in-memory parse stream, which the finally block closes. If reading
			// the download failed earlier, is still held the HTTP stream, and finally closes that
			// instead.
			mDocumentXML = builder.parse(is);
			
			rootElement = mDocumentXML.getDocumentElement();
	    	
	    	NodeList nodeList = rootElement.getChildNodes();
	    	
	    	// If product_price or delivery_price appears more than once, the last one found wins.
	    	for( int i = 0 ; i < nodeList.getLength() ; i++ )
	    	{
	    		Node n = nodeList.item(i);
	    		
	    		if( n.getNodeType() == Element.ELEMENT_NODE && n.getNodeName().equals("product_price"))
	    		{	    			
	    			productPriceElement = (Element)nodeList.item(i);
	    		}
	    		if( n.getNodeType() == Element.ELEMENT_NODE && n.getNodeName().equals("delivery_price"))
	    		{	    			
	    			deliveryPriceElement = (Element)nodeList.item(i);
	    		}
	    	}
	    	
	    	// The null check skips the loop when the element is absent. The event lists are never
	    	// cleared, so calling initDocument again appends the same events a second time.
	    	for(int i = 0; productPriceElement != null && i < productPriceElement.getChildNodes().getLength(); i++)
	    	{	    		 
	    		Node n = productPriceElement.getChildNodes().item(i);
	    		
	    		if( n.getNodeType() == Element.ELEMENT_NODE && n.getNodeName().equals( "event" ) )
	    		{	    			
	    	        PriceEvent event = new PriceEvent();
	    			
	    			Element eventElement = (Element) productPriceElement.getChildNodes().item( i );
	    			event.size 			= eventElement.getAttribute("size");
	    			
	    			// A missing attribute gives "" from getAttribute, and parseInt then throws
	    			// NumberFormatException. None of the catch clauses below handle it, so it
	    			// propagates out of initDocument.
	    			event.discountPrice = Integer.parseInt(eventElement.getAttribute("discount_price"));	    			
	    			event.limitCount	= Integer.parseInt(eventElement.getAttribute("limit_count"));	    			
	    			mDiscountEvent.priceEventList.add(event);
	    		}
	    	}
	    	
	    	for(int i = 0; deliveryPriceElement != null && i < deliveryPriceElement.getChildNodes().getLength(); i++)
	    	{	    		 
	    		// Skips text nodes and any element not named event.
	    		if (!(deliveryPriceElement.getChildNodes().item(i).getNodeType() == Element.ELEMENT_NODE && deliveryPriceElement.getChildNodes().item(i).getNodeName().equals( "event" )) )
	    		{	    			
	    	        continue;
	    		}
	    			
	    	    Element eventElement = (Element) deliveryPriceElement.getChildNodes().item( i );

	    	    DeliveryEvent event = new DeliveryEvent();
	    	    event.productType 	= eventElement.getAttribute("book_type");
    			event.size 			= eventElement.getAttribute("size");
    			event.cover 		= eventElement.getAttribute("cover");
    			
    			event.price 		= Integer.parseInt(eventElement.getAttribute("price"));	    			
    			event.couponUse		= Integer.parseInt(eventElement.getAttribute("coupon_use"));	    			
    			mDiscountEvent.deliveryEventList.add(event);
	    	}
	    	
	    } catch (IOException e) {
			// Download and parse errors are only printed, leaving whatever events were added
			// before the failure.
			e.printStackTrace();
		} catch (ParserConfigurationException e) {
			e.printStackTrace();
		} catch (SAXException e) {
			e.printStackTrace();
		}
		finally
		{
			if(is != null)
			{
				try {
					is.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
	}
}
