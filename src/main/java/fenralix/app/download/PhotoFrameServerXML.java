/*
 * Downloads a frame catalogue XML from the server into the frame download folder, parses it into
 * two shared static lists, frames and mats, and decides whether local frame assets need an update.
 * The constructor runs the download-and-parse path. initLocalDocument repeats the same parse from
 * the already-saved file without any network or update check. getPhotoFrameList then reads those
 * lists, so it sees only what the most recent parse left there. The root-level version and size
 * values, and the isUpdate flag, are also static and shared by every caller.
 */
package fenralix.app.download;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import java.io.File;
import java.io.FileInputStream;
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

import fenralix.app.data.PhotoFrameInfo;
import fenralix.app.utils.FileManager;
import fenralix.app.utils.GlobalConst;
import fenralix.app.utils.GlobalFunction;
import fenralix.app.utils.Utils;

public class PhotoFrameServerXML {
	/**
	 * Holds entries whose frame_type is "fancy_frame"; getPhotoFrameList returns these for type 0.
	 */
	public static ArrayList<PhotoFrameInfo> mFrameList = new ArrayList<PhotoFrameInfo>();
	/**
	 * Holds entries with any other frame_type value; getPhotoFrameList returns these for any
	 * nonzero type.
	 */
	public static ArrayList<PhotoFrameInfo> mMatList = new ArrayList<PhotoFrameInfo>();
	Document mDocumentXML;
    Element rootElement;
    
    public Node mNodeImage=null;
    /**
     * Starts at 1, so if no version element has been parsed and no version is stored in
     * preferences (default 0), the comparison in initDocument already sets isUpdate.
     */
    public static int version=1;
    public static String strSize="";
    
    /**
     * Static and shared, and initDocument only ever sets it to true; once set, it stays true for
     * later instances and callers.
     */
    public static boolean isUpdate = false;

    public PhotoFrameServerXML(Context subContext)
	{
		initDocument(subContext);
	}
	
	/**
	 * Steps run in a fixed order: download the file, parse it into the lists, compare the parsed
	 * version with the stored one, and then check that every listed item has both local files.
	 */
	public void initDocument(Context subContext)
	{
		String strFile =  Utils.getServer(subContext) + "download/photoframe/photoframe2.xml";
		String strDesc = GlobalConst.PRINTFRAME_DOWNLOAD_DIR + "photoframe2.xml";
		
		GlobalFunction.MakeDirectory(GlobalConst.PRINTFRAME_DOWNLOAD_DIR);
		
		Log.i("init_photoframe", strFile + ", " + subContext);
			
		Utils.downloadFile(strFile, strDesc);
		File fileBorderXML = new File(strDesc);
		// If the download left no file, the method returns before the lists are cleared, so they
		// keep whatever an earlier parse put there, and isUpdate is not touched.
		if(FileManager.isFileExist(fileBorderXML) == false)
			return;

		InputStream inputXML = null;

		// The lists are cleared only once the file is known to exist, so each successful parse
		// replaces the previous entries instead of adding to them.
		mFrameList.clear();
    	mMatList.clear();
    	
		try {
			inputXML = new FileInputStream(new File(strDesc));
			mDocumentXML = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(inputXML);
			rootElement = mDocumentXML.getDocumentElement();
		    
		    NodeList nodeList = rootElement.getChildNodes();
		    
		    for(int index = 0; index < nodeList.getLength(); index++)
		    {
		    	// Only element children of the root are read: version is parsed as an int, size is
		    	// kept as text, and framelist holds the photoframe entries. Text and whitespace
		    	// nodes are skipped by the type check.
		    	if(nodeList.item(index).getNodeType() == Node.ELEMENT_NODE && nodeList.item(index).getNodeName().equals("version"))
		    		version = Integer.parseInt(nodeList.item(index).getTextContent());
		    	else if(nodeList.item(index).getNodeType() == Node.ELEMENT_NODE && nodeList.item(index).getNodeName().equals("size"))
		    		strSize = nodeList.item(index).getTextContent();
		    	else if(nodeList.item(index).getNodeType() == Node.ELEMENT_NODE && nodeList.item(index).getNodeName().equals("framelist"))
		    	{
		    		NodeList mNodeList = nodeList.item(index).getChildNodes();
		    		
		    		for(int nIndex = 0; nIndex < mNodeList.getLength(); nIndex++)
		    		{
		    			if(mNodeList.item(nIndex).getNodeType() == Node.ELEMENT_NODE && mNodeList.item(nIndex).getNodeName().equals("photoframe"))
		    			{
		    				PhotoFrameInfo mFridgeInfo = new PhotoFrameInfo(); 
		    				NodeList subNodeList = mNodeList.item(nIndex).getChildNodes();
		    	    		
		    				for(int subIndex = 0; subIndex < subNodeList.getLength(); subIndex++)
		    				{
		    					Node node = subNodeList.item(subIndex);
		    					if(node.getNodeType() == Node.ELEMENT_NODE && node.getNodeName().equals("id"))
		    						mFridgeInfo.id = Integer.parseInt(node.getTextContent());
		    					else if(node.getNodeType() == Node.ELEMENT_NODE && node.getNodeName().equals("name"))
		    						mFridgeInfo.name = node.getTextContent();
		    					else if(node.getNodeType() == Node.ELEMENT_NODE && node.getNodeName().equals("path"))
		    						mFridgeInfo.path = node.getTextContent().split("_i")[1];
		    					else if(node.getNodeType() == Node.ELEMENT_NODE && node.getNodeName().equals("size"))
		    						mFridgeInfo.size = node.getTextContent();
		    					else if(node.getNodeType() == Node.ELEMENT_NODE && node.getNodeName().equals("originprice"))
		    						mFridgeInfo.originalPrice = Integer.parseInt(node.getTextContent());
		    					else if(node.getNodeType() == Node.ELEMENT_NODE && node.getNodeName().equals("price"))
		    						mFridgeInfo.price = Integer.parseInt(node.getTextContent());
		    					else if(node.getNodeType() == Node.ELEMENT_NODE && node.getNodeName().equals("frame_type"))
		    					{
		    						// An entry is added to a list only when its frame_type element
		    						// is read. Because the list holds a reference, child elements
		    						// that come after frame_type still fill in the same entry. An
		    						// entry with no frame_type element is never added.
		    						if(node.getTextContent().equals("fancy_frame") == true)
		    							mFrameList.add(mFridgeInfo);
		    						else
		    							mMatList.add(mFridgeInfo);
		    					}
		    						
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
		}

		
		// The stream is closed after the try block rather than in a finally, so it is closed once
		// parsing has either finished or failed with one of the caught exceptions.
		if(inputXML != null)
		{
			try {
				inputXML.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		
		SharedPreferences mSharedPrefs = subContext.getSharedPreferences("fenralix_photo",  Context.MODE_PRIVATE);
		// The stored version defaults to 0 when the key is absent. For example, stored 2 and
		// parsed 3 sets isUpdate; stored 3 and parsed 3 goes on to the file checks.
		int nVersion = mSharedPrefs.getInt("PhotoFrame_Version", 0);
		
		if(nVersion < version)
			isUpdate = true;
		
		if(isUpdate)
			return;
		
		// An update is needed when any frame image or its layout file is missing locally
		for(PhotoFrameInfo cInfo : mFrameList)
    	{
    		// The local names are built as size + "_" + path + "_height"; for example, size "4x6"
    		// and path "12" give "4x6_12_height.png" and "4x6_12_height.xml".
    		String imgFile = GlobalConst.PRINTFRAME_DOWNLOAD_DIR + cInfo.size + "_" + cInfo.path + "_height.png";
    		String imgFilexml = GlobalConst.PRINTFRAME_DOWNLOAD_DIR + cInfo.size + "_" + cInfo.path + "_height.xml";
    		
    		if(FileManager.isFileExist(new File(imgFile)) == false)
    		{
    			isUpdate = true;
    			break;
    		}
    		if(FileManager.isFileExist(new File(imgFilexml)) == false)
    		{
    			isUpdate = true;
    			break;
    		}
    	}
		if(isUpdate)
			return;
		
		// The same two-file check runs for mats. It is reached only if every frame passed, and it
		// returns at the first missing file.
		for(PhotoFrameInfo cInfo : mMatList)
    	{
    		String imgFile = GlobalConst.PRINTFRAME_DOWNLOAD_DIR + cInfo.size + "_" + cInfo.path + "_height.png";
    		String imgFilexml = GlobalConst.PRINTFRAME_DOWNLOAD_DIR + cInfo.size + "_" + cInfo.path + "_height.xml";
    		
    		if(FileManager.isFileExist(new File(imgFile)) == false)
    		{
    			isUpdate = true;
    			return;
    		}
    		if(FileManager.isFileExist(new File(imgFilexml)) == false)
    		{
    			isUpdate = true;
    			return;
    		}
    	}
	}
	
	/**
	 * Unlike initDocument, this neither downloads nor compares versions, so isUpdate is left as it
	 * was; it still overwrites the static version and strSize values if the file holds them.
	 */
	public static void initLocalDocument()
	{
		String strDesc = GlobalConst.PRINTFRAME_DOWNLOAD_DIR + "photoframe2.xml";
		
		File fileXML = new File(strDesc);
		if(FileManager.isFileExist(fileXML) == false)
			return;

		Document mDocumentXML;
	    Element rootElement;
		InputStream inputXML = null;

		mFrameList.clear();
    	mMatList.clear();
    	
		try {
			inputXML = new FileInputStream(new File(strDesc));
			mDocumentXML = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(inputXML);
			rootElement = mDocumentXML.getDocumentElement();
		    
		    NodeList nodeList = rootElement.getChildNodes();
		    
		    for(int index = 0; index < nodeList.getLength(); index++)
		    {
		    	if(nodeList.item(index).getNodeType() == Node.ELEMENT_NODE && nodeList.item(index).getNodeName().equals("version"))
		    		version = Integer.parseInt(nodeList.item(index).getTextContent());
		    	else if(nodeList.item(index).getNodeType() == Node.ELEMENT_NODE && nodeList.item(index).getNodeName().equals("size"))
		    		strSize = nodeList.item(index).getTextContent();
		    	else if(nodeList.item(index).getNodeType() == Node.ELEMENT_NODE && nodeList.item(index).getNodeName().equals("framelist"))
		    	{
		    		NodeList mNodeList = nodeList.item(index).getChildNodes();
		    		
		    		for(int nIndex = 0; nIndex < mNodeList.getLength(); nIndex++)
		    		{
		    			if(mNodeList.item(nIndex).getNodeType() == Node.ELEMENT_NODE && mNodeList.item(nIndex).getNodeName().equals("photoframe"))
		    			{
		    				PhotoFrameInfo mFridgeInfo = new PhotoFrameInfo(); 
		    				NodeList subNodeList = mNodeList.item(nIndex).getChildNodes();
		    	    		
		    				for(int subIndex = 0; subIndex < subNodeList.getLength(); subIndex++)
		    				{
		    					Node node = subNodeList.item(subIndex);
		    					if(node.getNodeType() == Node.ELEMENT_NODE && node.getNodeName().equals("id"))
		    						mFridgeInfo.id = Integer.parseInt(node.getTextContent());
		    					else if(node.getNodeType() == Node.ELEMENT_NODE && node.getNodeName().equals("name"))
		    						mFridgeInfo.name = node.getTextContent();
		    					else if(node.getNodeType() == Node.ELEMENT_NODE && node.getNodeName().equals("path"))
		    						mFridgeInfo.path = node.getTextContent().split("_i")[1];
		    					else if(node.getNodeType() == Node.ELEMENT_NODE && node.getNodeName().equals("size"))
		    						mFridgeInfo.size = node.getTextContent();
		    					else if(node.getNodeType() == Node.ELEMENT_NODE && node.getNodeName().equals("originprice"))
		    						mFridgeInfo.originalPrice = Integer.parseInt(node.getTextContent());
		    					else if(node.getNodeType() == Node.ELEMENT_NODE && node.getNodeName().equals("price"))
		    						mFridgeInfo.price = Integer.parseInt(node.getTextContent());
		    					else if(node.getNodeType() == Node.ELEMENT_NODE && node.getNodeName().equals("frame_type"))
		    					{
		    						if(node.getTextContent().equals("fancy_frame") == true)
		    							mFrameList.add(mFridgeInfo);
		    						else
		    							mMatList.add(mFridgeInfo);
		    					}
		    						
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
		}

		
		if(inputXML != null)
		{
			try {
				inputXML.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}
	
	/**
	 * Builds a new list on each call, but that list holds the same entry objects as the shared
	 * list, so changes to an entry are seen by both.
	 */
	public static ArrayList<PhotoFrameInfo> getPhotoFrameList(int nType, String strSize, Context currentContext)
	{
		if(mFrameList.size() == 0)
			mMatList.size();
		ArrayList<PhotoFrameInfo> mPhotoFrameList = new ArrayList<PhotoFrameInfo>();
		ArrayList<PhotoFrameInfo> mOriginList = null;
		
		// Type 0 selects frames; every other value, including negatives, selects mats.
		if(nType == 0)
			mOriginList = mFrameList; 

		else
			mOriginList = mMatList; 
		
		for(PhotoFrameInfo cInfo : mOriginList)
    	{
    		// Compares against the strSize parameter, not the static strSize field of the same
    		// name; for example, with "4x6", only entries whose size text is exactly "4x6" are
    		// kept.
    		if(cInfo.size.equals(strSize) == false)
    		{
    			continue;
    		}
    		mPhotoFrameList.add(cInfo);
    	}
		return mPhotoFrameList;
	}
}
