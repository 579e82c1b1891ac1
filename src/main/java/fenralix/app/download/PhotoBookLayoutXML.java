/*
 * Fetches three remote XML index files (main, epilog and prolog layouts) and, for each index
 * entry, a second XML feed listing individual layouts, keeping both levels in static lists that
 * the rest of the app shares. The constructor runs initDocument, which first calls
 * getLayoutListInfo for types 0 to 2 to fill the index lists and sum their sizes into strSize. It
 * then calls getLayoutList once per index entry and serializes each finished list into preferences
 * through saveLayoutList. Finally it sets isUpdate by comparing server versions with stored ones
 * and checking that each layout's files exist locally. The static accessor restores a list from
 * preferences when it is empty.
 */
package fenralix.app.download;

import android.content.Context;
import android.content.SharedPreferences;

import java.io.File;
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

import fenralix.app.data.PhotoBookLayoutInfo;
import fenralix.app.data.PhotoBookLayoutListInfo;
import fenralix.app.utils.FileManager;
import fenralix.app.utils.Utils;

public class PhotoBookLayoutXML {
	/**
	 * Individual layouts parsed from the per-entry feeds; index 0 of getLayoutList's type selects
	 * this list, 1 the epilog list and 2 the prolog list, matching the layout.xml,
	 * epilog_layout.xml and prolog_layout.xml indexes.
	 */
	public static ArrayList<PhotoBookLayoutInfo> mLayoutList = new ArrayList<PhotoBookLayoutInfo>();//in
	public static ArrayList<PhotoBookLayoutInfo> mEpLayoutList = new ArrayList<PhotoBookLayoutInfo>();//ep
	public static ArrayList<PhotoBookLayoutInfo> mProLayoutList = new ArrayList<PhotoBookLayoutInfo>();//pro
	/**
	 * Index entries from the three top-level XML files; each entry's url feeds getLayoutList, and
	 * its path and version drive the update check.
	 */
	public static ArrayList<PhotoBookLayoutListInfo> mLayoutListInfo = new ArrayList<PhotoBookLayoutListInfo>();//in
	public static ArrayList<PhotoBookLayoutListInfo> mEpLayoutListInfo = new ArrayList<PhotoBookLayoutListInfo>();//ep
	public static ArrayList<PhotoBookLayoutListInfo> mProLayoutListInfo = new ArrayList<PhotoBookLayoutListInfo>();//pro
	
	/**
	 * Overwritten by every parse in getLayoutList and getLayoutListInfo, so it only holds the most
	 * recently fetched document.
	 */
	Document mDocumentXML;
	/**
	 * Set to true by initDocument when any layout is new, newer or missing on disk; it is static,
	 * so it is shared by every instance.
	 */
	public static boolean isUpdate=false;
	public Node mNodeImage = null;
	Element rootElement;
	/**
	 * Running total of the size elements of all three indexes, kept as a float rendered to a
	 * string.
	 */
	public static String strSize = "0";
	/**
	 * Sticky within one initDocument run: after any fetch or parse fails, every later
	 * saveLayoutList call in that run is skipped, so earlier preference data survives.
	 */
	private boolean mLoadFailed = false;
	

	public PhotoBookLayoutXML(Context context)
	{
		// Runs the whole fetch, parse and compare sequence inside the constructor, so construction
		// blocks until every HTTP request finishes.
		initDocument(context);

	}
	
	public void initDocument(Context context)
	{
		mLoadFailed = false;
		strSize = "0";
		// Each call also replaces the matching index list, so the loops below see fresh entries.
		// Sizes are summed as floats, for example "1.5" and "2" give "3.5".
		for(int i=0; i<3; i++){
			strSize = Float.toString(Float.parseFloat(strSize) + Float.parseFloat(getLayoutListInfo(i, context)));
		}
		mLayoutList.clear();
		mEpLayoutList.clear();
		mProLayoutList.clear();
		mLayoutList.clear();

		// One feed is fetched per index entry, and getLayoutList appends to the shared list, which
		// is why the list is cleared before the loop.
		for(int i=0; i<mLayoutListInfo.size(); i++)
		{
			getLayoutList(0, mLayoutListInfo.get(i).url, mLayoutListInfo.get(i).type);
		}
		if(!mLoadFailed) saveLayoutList(0, context);

		mEpLayoutList.clear();
		for(int i=0; i<mEpLayoutListInfo.size(); i++)
		{
			getLayoutList(1, mEpLayoutListInfo.get(i).url, mEpLayoutListInfo.get(i).type);
		}
		if(!mLoadFailed) saveLayoutList(1, context);

		mProLayoutList.clear();
		for(int i=0; i<mProLayoutListInfo.size(); i++)
		{
			getLayoutList(2, mProLayoutListInfo.get(i).url, mProLayoutListInfo.get(i).type);
		}
		if(!mLoadFailed) saveLayoutList(2, context);
		
		SharedPreferences shpref = context.getSharedPreferences("fenralix_photo",
				Context.MODE_PRIVATE);
					
		// The stored value under prefix plus path is the last installed version. An empty value or
		// a larger server version, compared as integers (for example stored "3" against server
		// "4"), marks an update; a non-numeric version makes Integer.valueOf throw.
		for(int i=0; i<mLayoutListInfo.size(); i++){
			String str = shpref.getString("photo_book_layout_in_" + mLayoutListInfo.get(i).path, "");
			if(str.equals("") || Integer.valueOf(mLayoutListInfo.get(i).version) > Integer.valueOf(str)){
				isUpdate = true;
				break;
			}			
		}
		if(!isUpdate){
			for(int i=0; i<mEpLayoutListInfo.size(); i++){
				String str = shpref.getString("photo_book_layout_ep_" + mEpLayoutListInfo.get(i).path, "");
				if(str.equals("") || Integer.valueOf(mEpLayoutListInfo.get(i).version) > Integer.valueOf(str)){
					isUpdate = true;
					break;
				}			
			}
		}
		if(!isUpdate){
			for(int i=0; i<mProLayoutListInfo.size(); i++){
				String str = shpref.getString("photo_book_layout_pro_" + mProLayoutListInfo.get(i).path, "");
				if(str.equals("") || Integer.valueOf(mProLayoutListInfo.get(i).version) > Integer.valueOf(str)){
					isUpdate = true;
					break;
				}			
			}
		}
		
		// Even when versions match, a layout whose XML or image file is missing locally still
		// requires an update. The three kinds are checked in turn, and the first hit stops all
		// further checks.
		if(!isUpdate){
			for(int i=0; i<mLayoutList.size(); i++){
				String xml  = mLayoutList.get(i).getXmlPath();
				String img  = mLayoutList.get(i).getImagePath();
				if(!FileManager.isFileExist(new File(xml))||
						!FileManager.isFileExist(new File(img))){
					isUpdate = true;
					break;
				}
			}
		}
		if(!isUpdate){
			for(int i=0; i<mProLayoutList.size(); i++){
				String xml  = mProLayoutList.get(i).getXmlPath();
				String img  = mProLayoutList.get(i).getImagePath();
				if(!FileManager.isFileExist(new File(xml))||
						!FileManager.isFileExist(new File(img))){
					isUpdate = true;
					break;
				}
			}
		}
		if(!isUpdate){
			for(int i=0; i<mEpLayoutList.size(); i++){
				String xml  = mEpLayoutList.get(i).getXmlPath();
				String img  = mEpLayoutList.get(i).getImagePath();
				if(!FileManager.isFileExist(new File(xml))||
						!FileManager.isFileExist(new File(img))){
					isUpdate = true;
					break;
				}
			}
		}
	}
	
	/**
	 * Takes a list-feed URL and its type text and appends the layouts parsed from that feed to the
	 * static list chosen by type (0, 1 or 2). On failure nothing is appended and mLoadFailed is
	 * set.
	 */
	public void getLayoutList(int type, String url, String type_text)
	{
		
		String arr[] = url.split("/");
		String path = ""; 
		for(int i=0; i<arr.length-1; i++){
			path += arr[i] + "/";
		}
		
		ArrayList<PhotoBookLayoutInfo> layoutList = new ArrayList<PhotoBookLayoutInfo>();
		layoutList.clear();
		InputStream in = null;
        try {
            in = Utils.OpenHttpConnection( url );
            if( in != null ){
		                DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
		                DocumentBuilder db = dbf.newDocumentBuilder();
		                mDocumentXML = db.parse( in );
		                
		                rootElement = mDocumentXML.getDocumentElement();
		                NodeList nodeList = rootElement.getChildNodes();
		                
		                for( int i = 0; i < nodeList.getLength(); i++ ){
		                	// Only direct children of the root named layout are read, and only
		                	// their direct child elements; unknown tags are ignored, and a
		                	// repeated tag keeps its last value.
		                	if( nodeList.item(i).getNodeType() == Node.ELEMENT_NODE && nodeList.item(i).getNodeName().equals("layout")){
		                		PhotoBookLayoutInfo mLayoutInfo = new PhotoBookLayoutInfo();
		                		NodeList nodeItem = nodeList.item(i).getChildNodes();
		                		 
		                		for( int j = 0; j < nodeItem.getLength(); j++ ){		                			
		                			Node node = nodeItem.item(j);
		                			if( node.getNodeType() == Node.ELEMENT_NODE && node.getNodeName().equals("id")){
		                				mLayoutInfo.id = node.getTextContent();
		                			}else if( node.getNodeType() == Node.ELEMENT_NODE && node.getNodeName().equals("name")){
		                				mLayoutInfo.name = node.getTextContent();
		                			}else if( node.getNodeType() == Node.ELEMENT_NODE && node.getNodeName().equals("version")){
		                				mLayoutInfo.version = node.getTextContent();
		                			}else if( node.getNodeType() == Node.ELEMENT_NODE && node.getNodeName().equals("hot")){
		                				mLayoutInfo.hot = node.getTextContent();
		                			}else if( node.getNodeType() == Node.ELEMENT_NODE && node.getNodeName().equals("img")){
		                				mLayoutInfo.img = node.getTextContent();
		                			}else if( node.getNodeType() == Node.ELEMENT_NODE && node.getNodeName().equals("file")){
		                				mLayoutInfo.file = node.getTextContent();
		                			}
		                		 }
		                		mLayoutInfo.path = path;
		                		mLayoutInfo.type = type_text;
		                		layoutList.add(mLayoutInfo);
		                	}
		                }   
		                
            } else {
                mLoadFailed = true;
            }
        } catch (IOException e1) {
            mLoadFailed = true;
            e1.printStackTrace();
        }
        catch (ParserConfigurationException e) {
            mLoadFailed = true;
            e.printStackTrace();
        }
        catch (SAXException e) {
            mLoadFailed = true;
            e.printStackTrace();
        }
        
        // The stream is closed whether parsing succeeded or threw, and a close failure is only
        // logged.
        if (in != null) {
            
            try {
                in.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }	

        // Any other type value parses the feed but discards the result.
        if(type == 0){
			mLayoutList.addAll(layoutList);	
		}else if(type == 1){
			mEpLayoutList.addAll(layoutList);
		}else if(type == 2){
			mProLayoutList.addAll(layoutList);
		}
        layoutList.clear();
	}
	
	

	
	/**
	 * Fetches one of the three index files chosen by type and replaces the matching index list
	 * with its entries. It returns the sum of their size fields as a string, or "0" when the fetch
	 * fails.
	 */
	public String getLayoutListInfo(int type, Context context)
	{
		String sizeTotal = "0";

		String urlLayout = Utils.getServer(context) + "/download/photobook_layout/layout.xml";
		String urlEpilog = Utils.getServer(context) + "/download/photobook_layout/epilog_layout.xml";
		String urlProlog = Utils.getServer(context) + "/download/photobook_layout/prolog_layout.xml";
		
		ArrayList<PhotoBookLayoutListInfo> layoutList = new ArrayList<PhotoBookLayoutListInfo>();
		String url = "";

    	// Any type other than 0, 1 or 2 leaves url empty.
    	if(type == 0){
			url = urlLayout;		
		}else if(type == 1){
			url = urlEpilog;
		}else if(type == 2){
			url = urlProlog;
		}

    	layoutList.clear();
		InputStream in = null;
        try {
            in = Utils.OpenHttpConnection( url );
            if( in != null ){
		                DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
		                DocumentBuilder db = dbf.newDocumentBuilder();
		                mDocumentXML = db.parse( in );
		                
		                rootElement = mDocumentXML.getDocumentElement();
		                NodeList nodeList = rootElement.getChildNodes();
		                
		                for( int i = 0; i < nodeList.getLength(); i++ ){
		                	if( nodeList.item(i).getNodeType() == Node.ELEMENT_NODE && nodeList.item(i).getNodeName().equals("layout")){
		                		PhotoBookLayoutListInfo mLayoutInfo = new PhotoBookLayoutListInfo();
		                		NodeList nodeItem = nodeList.item(i).getChildNodes();
		                		 
		                		for( int j = 0; j < nodeItem.getLength(); j++ ){		                			
		                			Node node = nodeItem.item(j);
		                			if( node.getNodeType() == Node.ELEMENT_NODE && node.getNodeName().equals("id")){
		                				mLayoutInfo.id = node.getTextContent();
		                			}else if( node.getNodeType() == Node.ELEMENT_NODE && node.getNodeName().equals("name")){
		                				mLayoutInfo.name = node.getTextContent();
		                			}else if( node.getNodeType() == Node.ELEMENT_NODE && node.getNodeName().equals("path")){
		                				mLayoutInfo.path = node.getTextContent();
		                			}else if( node.getNodeType() == Node.ELEMENT_NODE && node.getNodeName().equals("size")){
		                				mLayoutInfo.size = node.getTextContent();
		                			}else if( node.getNodeType() == Node.ELEMENT_NODE && node.getNodeName().equals("version")){
		                				mLayoutInfo.version = node.getTextContent();
		                			}else if( node.getNodeType() == Node.ELEMENT_NODE && node.getNodeName().equals("hot")){
		                				mLayoutInfo.hot = node.getTextContent();
		                			}else if( node.getNodeType() == Node.ELEMENT_NODE && node.getNodeName().equals("desc")){
		                				mLayoutInfo.desc = node.getTextContent();
		                			}else if( node.getNodeType() == Node.ELEMENT_NODE && node.getNodeName().equals("type")){
		                				mLayoutInfo.type = node.getTextContent();
		                			}else if( node.getNodeType() == Node.ELEMENT_NODE && node.getNodeName().equals("url")){
		                				mLayoutInfo.url = node.getTextContent();
		                			}
		                		 }
		                		layoutList.add(mLayoutInfo);
		                		// Every layout entry needs a numeric size element, because
		                		// parseFloat is applied to it directly.
		                		sizeTotal = Float.toString(Float.parseFloat(sizeTotal) + Float.parseFloat(mLayoutInfo.size)); 
		                	}
		                }   
		                
            } else {
                mLoadFailed = true;
            }
        } catch (IOException e1) {
            mLoadFailed = true;
            e1.printStackTrace();
        }
        catch (ParserConfigurationException e) {
            mLoadFailed = true;
            e.printStackTrace();
        }
        catch (SAXException e) {
            mLoadFailed = true;
            e.printStackTrace();
        }
        
        if (in != null) {
            
            try {
                in.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }	
       
        // The list is cleared even when the fetch failed, so a failed index leaves that kind
        // empty, and initDocument then fetches no feeds for it.
        if(type == 0){
        	mLayoutListInfo.clear();
        	mLayoutListInfo.addAll(layoutList);	
		}else if(type == 1){
			mEpLayoutListInfo.clear();
			mEpLayoutListInfo.addAll(layoutList);
		}else if(type == 2){
			mProLayoutListInfo.clear();
			mProLayoutListInfo.addAll(layoutList);
		}
        layoutList.clear();		
		return sizeTotal;
	}
	
	
	
	/**
	 * Uses a numbering of its own: 2 returns the prolog list and 3 the epilog list, and any other
	 * value returns the main list. An empty list is first refilled from preferences, which only
	 * works after saveLayoutList has run at least once.
	 */
	public static ArrayList<PhotoBookLayoutInfo> getLayoutList(int type, Context context){
		if(type == 2){
			if(mProLayoutList==null || mProLayoutList.size()<1){
				getLayoutListFromPref(2, context);
			}
			return mProLayoutList;
		}else if(type == 3){
			if(mEpLayoutList==null || mEpLayoutList.size()<1){
				getLayoutListFromPref(1, context);
			}
			return mEpLayoutList;
		}else{
			if(mLayoutList==null || mLayoutList.size()<1){
				getLayoutListFromPref(0, context);
			}
			return mLayoutList;
		}
	}
	

	
	/**
	 * Type 1 writes the epilog list and type 2 the prolog list, and any other type writes the main
	 * list. Type 3 therefore stores the main list under the mCoverLayoutList key.
	 */
	public void saveLayoutList(int type, Context context)
	{
		ArrayList<PhotoBookLayoutInfo> layoutList = new ArrayList<PhotoBookLayoutInfo>();
		
    	if(type == 1){
    		layoutList = mEpLayoutList;
		}else if(type == 2){
			layoutList = mProLayoutList;
		}else{
			layoutList = mLayoutList;
		}
		
		
		// Entries are separated by ';', fields within an entry by ','
		String strHead = "";
		// Field values must not contain ',' or ';', or getLayoutListFromPref will split them
		// wrongly, and a null field is written as the text "null".
		for(int i=0; i<layoutList.size(); i++){
			strHead += layoutList.get(i).id + ","; 
			strHead += layoutList.get(i).name + ","; 
			strHead += layoutList.get(i).path + ","; 
			strHead += layoutList.get(i).type + ","; 
			strHead += layoutList.get(i).version + ","; 
			strHead += layoutList.get(i).hot + ",";
			strHead += layoutList.get(i).img + ",";
			strHead += layoutList.get(i).file;
			
			// No separator follows the last entry, so one entry yields exactly eight
			// comma-separated fields.
			if(i == layoutList.size()-1){
				
			}else{
				strHead += ";";
			}			
		}
		
		if(type == 1){
			Utils.savePref(context, "mEpLayoutList", strHead);
		}else if(type == 2){
			Utils.savePref(context, "mProLayoutList", strHead);
		}else if(type == 3){
			Utils.savePref(context, "mCoverLayoutList", strHead);
		}else{
			Utils.savePref(context, "mLayoutList", strHead);
		}
	}
	
	/**
	 * Parses the string written by saveLayoutList and appends the entries to the matching static
	 * list without clearing it first. Type 3 reads the mCoverLayoutList key but appends to the
	 * main list.
	 */
	public static void getLayoutListFromPref(int type, Context context){
		ArrayList<PhotoBookLayoutInfo> list = new ArrayList<PhotoBookLayoutInfo>();
		String strHead = "";
		
    	if(type == 1){
    		strHead = Utils.readPref(context, "mEpLayoutList");
		}else if(type == 2){
			strHead = Utils.readPref(context, "mProLayoutList");
		}else if(type == 3){
			strHead = Utils.readPref(context, "mCoverLayoutList");
		}else{
			strHead = Utils.readPref(context, "mLayoutList");
		}
		
		
		// An empty stored string splits into one empty part, which fails the length check and
		// yields no entries.
		String temp[] = strHead.split(";");			
		for(int i=0; i<temp.length; i++){
			PhotoBookLayoutInfo info = new PhotoBookLayoutInfo();
			String temp2[] = temp[i].split(",");
			// String.split drops trailing empty strings, so an entry whose file field is empty,
			// such as "1,A,p,t,2,0,i.png,", splits into 7 parts and is skipped.
			if(temp2.length >= 8){
				info.id = temp2[0];
				info.name = temp2[1];
				info.path = temp2[2];
				info.type = temp2[3];
				info.version = temp2[4];
				info.hot = temp2[5];
				info.img = temp2[6];
				info.file = temp2[7];
				list.add(info);
			}					
		}				
		
		if(type == 1){
			mEpLayoutList.addAll(list);
		}else if(type == 2){
			mProLayoutList.addAll(list);
		}else{
			mLayoutList.addAll(list);
		}
	}
	

}
