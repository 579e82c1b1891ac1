/*
 * Loads a frame skin XML file from the frame download directory and reads out the page size, the
 * background and master image names, and the rectangle where the user photo sits. It then writes
 * an order XML for one page that places a user photo into that rectangle. The constructor runs
 * initPageTemplate, so the public size and rectangle fields are filled before SaveDocumentToFile
 * reads them; if parsing fails they keep their defaults of zero or null. Unless the photo was
 * edited, SaveDocumentToFile grows the photo rectangle to the picture's aspect ratio, and it
 * records rotation as an effect attribute.
 */
package fenralix.app.data;

import android.content.Context;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

import fenralix.app.download.FrameLibraryServerXML;
import fenralix.app.utils.FileManager;
import fenralix.app.utils.GlobalConst;
import fenralix.app.utils.GlobalFunction;

public class PhotoFrameTemplate
{
	/**
	 * Page size in the skin's units, read from the width and height attributes of the foreground
	 * rect.
	 */
	public float mWidth;
	public float mHeight;
	
	PhotoFrameInfo mPhotoFrame;
	/**
	 * Parsed skin document, kept after initPageTemplate returns.
	 */
	Document mDocumentXML;
	/**
	 * Full path of the skin file, set by initPageTemplate and returned by getXmlUrl.
	 */
	String xmlUrl;
	
	public PhotoFrameTemplate(Context context, PhotoFrameInfo photoFrameInfo){
		mPhotoFrame = photoFrameInfo;
		initPageTemplate(context);
	}
	
	/**
	 * Last matching foreground, layer and master elements found under the first skin element; each
	 * stays null when that element is absent.
	 */
	Node mNodeForeground = null;
	Node mNodeLayer = null;
	Node mNodeMaster = null;
	public String mStrBackground;
	public String mStrMasterImage;
	/**
	 * Photo slot rectangle from layer/maskimage/maskrect/rect; SaveDocumentToFile starts its photo
	 * placement from these four values.
	 */
	public float mImageLeft;
	public float mImageTop;
	public float mImageWidth;
	public float mImageHeight;
	
	public void initPageTemplate(Context context)
	{
		try
		{			
			// Clearing the node fields stops a repeated call from reusing nodes of an earlier
			// document; the string and float fields are not cleared and keep earlier values when
			// the new file lacks them.
			mNodeForeground = null;
			mNodeLayer = null;
			mNodeMaster = null;
			xmlUrl = GlobalConst.PRINTFRAME_DOWNLOAD_DIR + mPhotoFrame.getXmlName();
			// A missing file throws FileNotFoundException, which the IOException handler below
			// catches, so no result field is set.
			FileInputStream fin = new FileInputStream(xmlUrl);
			try
			{
				DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
				DocumentBuilder builder = factory.newDocumentBuilder();
				mDocumentXML = builder.parse(fin);
			}
			finally
			{
				// Closing in finally releases the stream even when parsing throws.
				fin.close();
			}
			
			Element elementRoot = mDocumentXML.getDocumentElement();
			NodeList nodeListXML = elementRoot.getChildNodes();
			for(int i = 0;i < nodeListXML.getLength();i++)
			{
				Node nodeItem = nodeListXML.item(i);
				if(nodeItem.getNodeType() == Node.ELEMENT_NODE)
				{
					// Only the first skin element is read, because the break after its inner loop
					// ends the outer scan.
					if(nodeItem.getNodeName().equals("skin"))
					{
						NodeList node = nodeItem.getChildNodes();
						for(int j = 0;j < node.getLength();j++)
						{
							Node item = node.item(j);
							// If a child name repeats, the later element overwrites the earlier
							// one.
							if(item.getNodeType() == Node.ELEMENT_NODE && item.getNodeName().equals("foreground"))
							{
								mNodeForeground = item;
							}
							else if(item.getNodeType() == Node.ELEMENT_NODE && item.getNodeName().equals("layer"))
							{
								mNodeLayer = item;
							}
							else if(item.getNodeType() == Node.ELEMENT_NODE && item.getNodeName().equals("master"))
							{
								mNodeMaster = item;
							}
						}
						break;
					}
				}
			}
			if(mNodeForeground != null)
			{
				NodeList node = mNodeForeground.getChildNodes();
				for(int i = 0;i < node.getLength();i++)
				{
					Node item = node.item(i);
					if(item.getNodeType() == Node.ELEMENT_NODE && item.getNodeName().equals("file"))
					{
						String strValue = item.getTextContent();
						// With several file children, the last one becomes the background name.
						mStrBackground = strValue;
					}
					else if(item.getNodeType() == Node.ELEMENT_NODE && item.getNodeName().equals("rect"))
					{
						NamedNodeMap attr = item.getAttributes();
						// getNamedItem returns null for a missing attribute, so a rect without
						// width or height throws NullPointerException. That exception, and a
						// NumberFormatException from parseFloat, are not caught here and reach the
						// caller, including the constructor.
						String strWidth 	= attr.getNamedItem("width").getTextContent();					
						String strHeight 	= attr.getNamedItem("height").getTextContent();
						mWidth = Float.parseFloat(strWidth);
						mHeight = Float.parseFloat(strHeight);
					}
				}
			}
			if(mNodeMaster != null)
			{
				NodeList node = mNodeMaster.getChildNodes();
				for(int i = 0;i < node.getLength();i++)
				{
					Node item = node.item(i);
					if(item.getNodeType() == Node.ELEMENT_NODE && item.getNodeName().equals("file"))
					{
						String strValue = item.getTextContent();
						mStrMasterImage = strValue;
					}
				}
			}
			if(mNodeLayer != null)
			{
				NodeList node = mNodeLayer.getChildNodes();
				for(int i = 0;i < node.getLength();i++)
				{
					if(node.item(i).getNodeType() != Node.ELEMENT_NODE )
					{
						continue;
					}
					// Only the exact nesting layer, maskimage, maskrect, rect is read, and each
					// nested loop skips nodes that are not elements.
					if(node.item(i).getNodeName().equals("maskimage"))
					{
						NodeList node2 = node.item(i).getChildNodes();
						for(int j = 0; j < node2.getLength(); j++)
						{
							if(node2.item(j).getNodeType() != Node.ELEMENT_NODE )
							{
								continue;
							}
							if(node2.item(j).getNodeName().equals("maskrect"))
							{
								NodeList node3 = node2.item(j).getChildNodes();
								for(int k = 0; k < node3.getLength(); k++)
								{
									if(node3.item(k).getNodeType() != Node.ELEMENT_NODE )
									{
										continue;
									}
									if(node3.item(k).getNodeName().equals("rect"))
									{
										NamedNodeMap attr = node3.item(k).getAttributes();
										String strLeft = attr.getNamedItem("x").getTextContent();
										String strTop = attr.getNamedItem("y").getTextContent();
										String strWidth= attr.getNamedItem("width").getTextContent();
										String strHeight=attr.getNamedItem("height").getTextContent();
										
										// With several matching rects, the last one wins.
										mImageLeft = Float.parseFloat(strLeft);
										mImageTop = Float.parseFloat(strTop);
										mImageWidth = Float.parseFloat(strWidth);
										mImageHeight = Float.parseFloat(strHeight);
									}
								}
							}
						}
					}
				}
			}
		}
		catch(IOException e)
		{
			// Errors are only printed; the object stays usable with whatever fields were set
			// before the failure.
			e.printStackTrace();
		} 
		catch (ParserConfigurationException e)
		{
			e.printStackTrace();
		} 
		catch (SAXException e) {
			e.printStackTrace();
		}
	}
	
	public float getPageWidth()
	{
		return mWidth;
	}
	
	public float getPageHeight()
	{
		return mHeight;
	}
	
	public String getBackgroundImageName()
	{
		return mStrBackground;
	}
	
	
	public String getXmlUrl(){
		return xmlUrl;
	}
	
	
	/**
	 * Builds the order XML as one string and writes it to strXmlPath. strSourcePath is the folder
	 * prefix for the local photo, and cartInfo supplies the copy count and an optional frame
	 * library image.
	 */
	public void SaveDocumentToFile(String strXmlPath, String strSourcePath, PhotoFrameFile photoFile, CartInfo cartInfo)
	{
		// A zero width means the photo size has not been read yet, so it is loaded before the size
		// goes into the source element.
		if(photoFile.m_Width == 0){
			photoFile.setImageSize();
		}
		
		 String strDocument  = "<?xml version='1.0' encoding='euc-kr'?>\n";    
		 strDocument += "<photo version='2.5' >\n";    
		 strDocument += "<title>photo book format</title>\n";	
		 strDocument += "<lastupdate>"+GlobalFunction.getCurrentTimeStamp()+"</lastupdate>\n";    
		 strDocument += "<creator><![CDATA[ FenralixApp ]]></creator>\n";    
		 strDocument += "<config><![CDATA[ ]]></config>\n";    
		 strDocument += "<descritpion><![CDATA[ FenralixApp ]]></descritpion>\n";
		 strDocument += "<option code=''>\n";    
		 strDocument += "<page min='0' max='0' per='0' > <![CDATA[    ]]> </page>\n";    
		 strDocument += "</option>\n";    
		 		 
		 strDocument += "<book name='' theme='' totalpages='1' size='' material='' color='' etc='' description=''  textclipping='25' locale=''>\n";    
		 		 
		 // The page names the skin by its XML name and takes its copy count from the cart entry.
		 strDocument += "<page id='"+mPhotoFrame.getThemeName()+"' skin='"+mPhotoFrame.getXmlName()+"' name='"+mPhotoFrame.getThemeName()+"' size='' photorectcolor='255,0,0,0' maskrectcolor='255,0,0,0' thumb='delegate_img.jpg' type='page' alias='' copies='" + cartInfo.count + "'>\n";    
		 strDocument += "<master>\n";    
		 strDocument += "< file>" + mStrMasterImage + "< /file>\n";    
		 strDocument += "<rect x='0.000000' y='0.000000' width='0.000000' height='0.000000' angle='0.000000' />\n";    
		 strDocument += "<scale>0.000000</scale>\n";    
		 strDocument += "</master>";    
		 strDocument += "<foreground>\n";    
		 strDocument += "< file>" + mPhotoFrame.getImageName() + "< /file>\n";    
		 // The foreground rect and clip both span the whole page, using the size read from the
		 // skin.
		 strDocument += "<rect x='0.000000' y='0.000000' width='" + getPageWidth() + "' height='" + getPageHeight() + "' angle='0.000000' />\n";    
		 strDocument += "<clip x='0.000000' y='0.000000' width='" + getPageWidth() + "' height='" + getPageHeight() + "' angle='0.000000' />\n";    
		 strDocument += "</foreground>\n";    
		 strDocument += "<background>\n";    
		 strDocument += "<maskimage>\n";    
		 strDocument += "< file>< /file>\n";    
		 strDocument += "</maskimage>\n";    
		 strDocument += "<userimage ismask='true'>\n";    
		 strDocument += "< file>< /file>\n";    
		 strDocument += "<source width='0' height='0'><![CDATA[]]></source>\n";    
		 strDocument += "<crop x='0.000000' y='0.000000' width='0.000000' height='0.000000' angle='0.000000' />\n";    
		 strDocument += "<rect x='0.000000' y='0.000000' width='0.000000' height='0.000000' angle='0.000000' />\n";    
		 strDocument += "<effect rotateflip='none' alpha='255' monotone='none' multiply='false' contrast='1.0000' brightness='0.0000'/>\n";    
		 strDocument += "</userimage>\n";    
		 strDocument += "</background>\n";    
		 strDocument += "<layer>\n";    
		 strDocument += "<maskimage>\n";    
		 strDocument += "< file>< /file>\n";    
		 strDocument += "<maskrect movelock='false' zorderlock='true' require='false' description='' grouping='' gid='' macro=''>\n";    
		 // The mask rect is written as read from the skin; the user image rect below may extend
		 // past it.
		 strDocument += "<rect x='"+mImageLeft+"' y='"+mImageTop+"' width='"+mImageWidth+"' height='"+mImageHeight+"' angle='0.000000' />\n";    
		 strDocument += "<effect rotateflip='none' alpha='255' monotone='none' multiply='false' contrast='1.0000' brightness='0.0000'/>\n";    
		 strDocument += "</maskrect>\n";    
		 strDocument += "</maskimage>\n";    
		 strDocument += "<userimage ismask='true' gid='' >\n";
		 
		FrameLibrary frameLibrary = cartInfo.getFrameLibraryInfo();
		// Without a frame library image, the source and thumbnail point at a local file named
		// papp_0001, with the photo's extension, under strSourcePath.
		if(frameLibrary == null)
		{
			strDocument += "< file><![CDATA[" + "papp_0001.jpg" + "]]>< /file>\n";
			strDocument += "<source width='" + photoFile.m_Width + "' height='" + photoFile.m_Height + "'><![CDATA[" + strSourcePath + "papp_0001." + photoFile.getFileExtension() + "]]></source>\n";   
			strDocument += "<thumbnail><![CDATA[" + strSourcePath + "papp_0001." + photoFile.getFileExtension() + "]]></thumbnail>\n";  
			
			
			strDocument += "<crop x='0.000000' y='0.000000' width='0.000000' height='0.000000' angle='0.000000' />\n"; 
			// An edited photo keeps the bounds set on photoFile, converted from
			// left/top/right/bottom to x, y, width and height.
			if(photoFile.mIsEdited)//when Edited...
			{
				strDocument += "<rect x='" + photoFile.mImageLeft + "' y='" + photoFile.mImageTop + "' width='" + (photoFile.mImageRight-photoFile.mImageLeft) + "' height='" + (photoFile.mImageBottom - photoFile.mImageTop) + "' angle='0.000000' />\n";	
			}
			else
			{
				// The image size is reloaded before its dimensions are read for the placement
				// below.
				photoFile.setImageSize();
				//Original
				float imageX = mImageLeft;
				float imageY = mImageTop;
				float imageWidth = mImageWidth;
				float imageHeight = mImageHeight;
				int fileWidth = photoFile.m_Width;
				int fileHeight = photoFile.m_Height;
				if(photoFile.m_nRotation != 90 && photoFile.m_nRotation != 270)//not rotated by 90 or 270
				{
					int temp = fileWidth;
					fileWidth = fileHeight;
					fileHeight = temp;
				}			
				float whRatio = (float)fileWidth/(float)imageHeight;
				float wRatio = (float)fileHeight/(float)imageWidth;
				//Crop x,y,w,h
				if( wRatio > whRatio )
				{
					float deferen = ((float)fileHeight/whRatio - imageWidth)/2;
				    imageX -= deferen;
				    imageWidth += deferen * 2;
				}
				else
				{
					float deferen = ((float)fileWidth/wRatio - imageHeight)/2;				
				    imageY -= deferen;
				    imageHeight += deferen * 2;
				}

				strDocument += "<rect x='" + imageX + "' y='" + imageY + "' width='" + imageWidth + "' height='" + imageHeight + "' angle='0.000000' />\n";
			}
		}
		else
		{
			strDocument += "< file><![CDATA[" + frameLibrary.fileName + "]]>< /file>\n";
			// Frame library images use the server source and thumbnail base URLs joined with the
			// library file name.
			strDocument += "<source width='" + frameLibrary.width + "' height='" + frameLibrary.height + "'><![CDATA[" + FrameLibraryServerXML.sourceUrl + frameLibrary.fileName + "]]></source>\n";   
			strDocument += "<thumbnail><![CDATA[" + FrameLibraryServerXML.thumbUrl + frameLibrary.fileName + "]]></thumbnail>\n";  
					
			int frameWidth = frameLibrary.width;
			int frameHeight = frameLibrary.height;
			int fileWidth = photoFile.m_Width;
			int fileHeight = photoFile.m_Height;
			// For a quarter-turn rotation the frame's width and height are swapped, so the ratios
			// below use the rotated dimensions.
			if(photoFile.m_nRotation == 90 || photoFile.m_nRotation == 270)//90 or 270 Rotation...
			{
				int temp = frameWidth;
				frameWidth = frameHeight;
				frameHeight = temp;
			}
			
			photoFile.setImageSize();
			if(photoFile.mIsEdited)//when Edited...
			{
				strDocument += "<rect x='" + photoFile.mImageLeft + "' y='" + photoFile.mImageTop + "' width='" + (photoFile.mImageRight-photoFile.mImageLeft) + "' height='" + (photoFile.mImageBottom - photoFile.mImageTop) + "' angle='0.000000' />\n";	
			}
			else
			{
				//Original
				float imageX = mImageLeft;
				float imageY = mImageTop;
				float imageWidth = mImageWidth;
				float imageHeight = mImageHeight;
				
				// Each ratio is frame size over slot size on one axis. The larger ratio decides
				// which axis fits the slot exactly, and the other axis grows evenly on both sides
				// to keep the frame's aspect ratio.
				float whRatio = (float)frameHeight/(float)imageHeight;
				float wRatio = (float)frameWidth/(float)imageWidth;
				//Crop x,y,w,h
				if( wRatio > whRatio )
				{
					// Example: frame 400x100 and slot x=10, w=200, h=100 give ratios 1 and 2, so
					// this branch runs. deferen = (400/1 - 200)/2 = 100, so x becomes -90 and the
					// width 400, a 4:1 rect matching the frame.
					float deferen = ((float)frameWidth/whRatio - imageWidth)/2;
				    imageX -= deferen;
				    imageWidth += deferen * 2;
				}
				else
				{
					// Example: frame 400x300 and slot y=20, w=200, h=100 give wRatio 2 and whRatio
					// 3. deferen = (300/2 - 100)/2 = 25, so y becomes -5 and the height 150,
					// keeping 4:3.
					float deferen = ((float)frameHeight/wRatio - imageHeight)/2;				
				    imageY -= deferen;
				    imageHeight += deferen * 2;
				}	
				
				strDocument += "<rect x='" + imageX + "' y='" + imageY + "' width='" + imageWidth + "' height='" + imageHeight + "' angle='0.000000' />\n";
			}
		}
		// Any rotation other than 90, 180 or 270 is written as none.
		String strRotateFlip = "none";
		if(photoFile.m_nRotation == 90)//90 Rotation...
		{
			strRotateFlip = "rotate90";
		}
		else if(photoFile.m_nRotation == 180)//180 Rotation...
		{
			strRotateFlip = "rotate180";
		}
		else if(photoFile.m_nRotation == 270)//270 Rotation...
		{
			strRotateFlip = "rotate270";
		}
		
		strDocument += "<effect rotateflip='" + strRotateFlip + "' alpha='255' monotone='none' multiply='false' contrast='1.0000' brightness='0.0000'/>\n";
		strDocument += "</userimage>\n";    
		strDocument += "</layer>\n";    
		strDocument += "</page>\n";   
		 
		strDocument += "</book>\n"; 
		strDocument += "</photo>"; 
		
		try 
		{
			File file = new File(strXmlPath);
			// An existing file is overwritten, since FileOutputStream truncates it on open.
			if(FileManager.isFileExist(file) == false){
				file.createNewFile();
			}
			FileOutputStream fileOutputStream = new FileOutputStream(file);
			try
			{
				// The bytes are encoded as euc-kr to match the encoding named in the XML
				// declaration.
				fileOutputStream.write(strDocument.getBytes("euc-kr"));
			}
			finally
			{
				fileOutputStream.close();
			}
		} 
		catch (IOException e) 
		{
			// A write failure is only printed; the caller gets no sign that the file was not
			// written.
			e.printStackTrace();
		}
	}
}
