/*
 * Builds a print-order XML document from the print.xml asset template and writes it to a file. The
 * constructor parses the template and finds its first image element. setImageNode adds json and
 * lastupdate elements to the root and fills that image element with filename, source, thumbnail
 * and a copies/copy element; the copy's attributes carry the size, paper options and a crop box
 * taken from the photo and its EXIF orientation. AddImageNode adopts a node under the root and
 * keeps a running imagecount, and SaveDocumentToXml writes the shared Document. Each call adds to
 * that one Document until initDocument parses the template again.
 */
package fenralix.app.data;

import android.content.Context;
import android.media.ExifInterface;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.text.SimpleDateFormat;
import java.util.Date;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerConfigurationException;
import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

import fenralix.app.utils.FileManager;

public class PrintXML
{
	/**
	 * Template parsed from the print.xml asset; every node the class creates belongs to it, and
	 * SaveDocumentToXml writes it out.
	 */
	Document mDocumentXML;
	/**
	 * Root element of mDocumentXML; json, lastupdate and adopted nodes are appended here, and it
	 * carries the imagecount attribute.
	 */
	Element printElement;
	/**
	 * First element child of the root named image, or null when the template has none;
	 * setImageNode appends all per-photo elements to it.
	 */
	public Node mNodeImage = null;
	/**
	 * Running photo count: setImageNode overwrites it with the page count, and AddImageNode adds
	 * to it and writes the sum.
	 */
	int imageCount = 0;
	
	
	public PrintXML(Context context )
	{
		initDocument( context );		
	}
	
	/**
	 * Parses print.xml from the app assets and caches the root and its first image element. Read
	 * or parse errors are printed and leave the previous document in place (null on the first
	 * call).
	 */
	public void initDocument(Context context)
	{
		try {
			// Cleared first so that a template without an image element never keeps the node from
			// an earlier document.
			mNodeImage = null;
			InputStream input = context.getAssets().open("print.xml");
			try {
				DocumentBuilderFactory documentFactory = DocumentBuilderFactory.newInstance();
				DocumentBuilder documentBuilder = documentFactory.newDocumentBuilder();
				mDocumentXML = documentBuilder.parse(input);
			} finally {
				input.close();
			}
			printElement = mDocumentXML.getDocumentElement();
			NodeList nodeList = printElement.getChildNodes();
			// Only element children are tested, which skips whitespace text nodes; the loop stops
			// at the first image, so any later image elements are not used.
			for (int i = 0; i < nodeList.getLength(); i++) {
				Node nodePhoto = nodeList.item(i);
				if (nodePhoto.getNodeType() == Node.ELEMENT_NODE) {
					if (nodePhoto.getNodeName().equals("image")) {
						mNodeImage = nodePhoto;
						break;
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
	}
	
	/**
	 * Fills the image element for one photo. Any exception ends the method silently and keeps the
	 * nodes already appended; for example, a null mNodeImage stops it after json and lastupdate
	 * have been added to the root.
	 */
	public void setImageNode( CartInfo info, PrintPhoto photo, String basePath, String strRemotePath, String strDestName)
	{
		int orient = 0;
		try
		{
			// The EXIF orientation is read from the full-size file; if it cannot be read, orient
			// stays 0, the value of ORIENTATION_UNDEFINED, and no swap happens.
			ExifInterface exif = new ExifInterface(photo.m_strFullPath);
			orient = exif.getAttributeInt("Orientation", ExifInterface.ORIENTATION_UNDEFINED);
		}catch (IOException e) {
			Log.e( "FenralixPhoto", "cannot read exif");
			e.printStackTrace();
		}
		
		try{
			// A 90 or 270 degree rotation swaps width and height in place, so the PrintPhoto
			// passed in is changed and every size below uses the swapped values.
			if(orient == ExifInterface.ORIENTATION_ROTATE_90 || orient == ExifInterface.ORIENTATION_ROTATE_270)
			{
				int temp = photo.m_nWidth;
				photo.m_nWidth = photo.m_nHeight;
				photo.m_nHeight = temp;
			}
			
			
			// Builds a JSON object as a string. gloss, fitting and retouch become "true" or
			// "false" depending on whether paper type, print type and compensation type equal 1;
			// the rest are fixed. For paper 1, print 0, compensation 1 it starts
			// {"gloss":"true","border":"false","fitting":"false","retouch":"true".
			String printMethod ="{" +
				            "\"gloss\":";
			if( photo.m_nPaperType == 1)
			{
				printMethod +="\"true\"";
			}
			else
				printMethod +="\"false\"";
			printMethod += ",\"border\":\"false\"";		        
			printMethod += ",\"fitting\":";
			if(photo.m_nPrintType == 1)
				printMethod +="\"true\"";
			else
				printMethod +="\"false\"";
			printMethod += ",\"retouch\":";				 		  
	        if(photo.m_nCompenType == 1)
	        {
	        	printMethod += "\"true\"";
			}
			else
			{
				printMethod += "\"false\"";
			}
	        printMethod += ",\"coating\":\"false\",\"count\":\"1\"" +
	        		",\"glossdisable\":\"false\"" +
	        		",\"fittingdisable\":\"false\"" +
	        		",\"retouchdisable\":\"false\"" +
	        		",\"borderdisable\":\"false\"" +
	        		"}";
	        // CDATA keeps the JSON quotes and braces unescaped; this element goes on the root, not
	        // on the image element, so each call adds another one.
	        Node nodeJson = mDocumentXML.createElement("json");
	        nodeJson.appendChild( mDocumentXML.createCDATASection( printMethod) );
	        printElement.appendChild( nodeJson );
	        
	        
	        Node nodeLastUpdateT = mDocumentXML.createElement("lastupdate");
	        Date now = new Date();
	        // Formatted with the device's default locale and time zone.
	        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd hh:mm:ss");
	        String dateString = simpleDateFormat.format(now);
			nodeLastUpdateT.appendChild(mDocumentXML.createCDATASection(dateString));
			printElement.appendChild( nodeLastUpdateT );
			
			
			// Set, not added, so any total that AddImageNode counted before this call is replaced.
			imageCount =  photo.m_nPageCount;
			
			// filename holds the remote path alone, while source below prefixes it with basePath.
			Node pictureFileName = mDocumentXML.createElement("filename");
			pictureFileName.appendChild(mDocumentXML.createCDATASection(strRemotePath));
			mNodeImage.appendChild(pictureFileName);

			Node pictureNode = mDocumentXML.createElement("source");
			pictureNode.appendChild(mDocumentXML.createCDATASection(basePath + strRemotePath));

			// The width and height attributes use the dimensions after any EXIF swap.
			Node pictureWidth = mDocumentXML.createAttribute("width");
			pictureWidth.setTextContent("" + photo.m_nWidth);
			pictureNode.getAttributes().setNamedItem(pictureWidth);

			Node pictureHeight = mDocumentXML.createAttribute("height");
			pictureHeight.setTextContent("" +  photo.m_nHeight);
			pictureNode.getAttributes().setNamedItem(pictureHeight);
			mNodeImage.appendChild(pictureNode);

			Node thumbnailNode = mDocumentXML.createElement("thumbnail");
			String strThumbPath ="";
			// The thumbnail path is basePath, then "thumbnail/", then strDestName, with nothing
			// inserted between basePath and thumbnail/.
			strThumbPath = String.format("%s%s%s", basePath, "thumbnail/", strDestName);
			thumbnailNode.appendChild(
					mDocumentXML.createCDATASection(strThumbPath));
			mNodeImage.appendChild(thumbnailNode);

			Node copiesNode = mDocumentXML.createElement("copies");
			
			// copies always declares one copy; the number of prints goes in the copy's count
			// attribute.
			Node copycount =  mDocumentXML.createAttribute("copycount");
			copycount.setTextContent("1");
			copiesNode.getAttributes().setNamedItem( copycount);

			Node copyNode = mDocumentXML.createElement("copy");

			Node sizeid = mDocumentXML.createAttribute("id");
			Node type = mDocumentXML.createAttribute("type");
			
			// Maps the size code to an id and a label. Codes 2 and 3 map to id3 and id2. A code
			// outside 0 to 10 matches no case and leaves both attributes with empty values.
			switch( photo.m_nPrintSize)
			{
				case 0:
					sizeid.setTextContent("id0");
					type.setTextContent("3.5X4");
					break;
				case 1:
					sizeid.setTextContent("id1");
					type.setTextContent("3.5X5");
					break;
				case 3:
					sizeid.setTextContent("id2");
					type.setTextContent("4X6");
					break;
				case 2:
					sizeid.setTextContent("id3");
					type.setTextContent("D4");
					break;
				case 4:
					sizeid.setTextContent("id4");
					type.setTextContent("5X7");
					break;
				case 5:
					sizeid.setTextContent("id5");
					type.setTextContent("6X8");
					break;
				case 6:
					sizeid.setTextContent("id6");
					type.setTextContent("8X10");
					break;
				case 7:
					sizeid.setTextContent("id7");
					type.setTextContent("10X14");
					break;
				case 8:
					sizeid.setTextContent("id8");
					type.setTextContent("11X14");
					break;
				case 9:
					sizeid.setTextContent("id9");
					type.setTextContent("12X17");
					break;
				case 10:
					sizeid.setTextContent("id10");
					type.setTextContent("A4");
					break;
				
			}
			copyNode.getAttributes().setNamedItem( sizeid);
			copyNode.getAttributes().setNamedItem(type);

			Node border = mDocumentXML.createAttribute("border");
			if( photo.m_nBorder == 1)
			{
				border.setTextContent("true");
			}else
			{
				border.setTextContent("false");
			}
			copyNode.getAttributes().setNamedItem(border);
			
			// The gloss attribute uses the same paper type test as the JSON gloss field.
			Node crosstitch = mDocumentXML.createAttribute("gloss");
			
			if( photo.m_nPaperType == 1)
			{
				crosstitch.setTextContent("true");
			}else
			{
				crosstitch.setTextContent("false");
			}
			copyNode.getAttributes().setNamedItem(crosstitch);

			Node retouch = mDocumentXML.createAttribute("retouch");
			if( photo.m_nCompenType == 1)
			{
				retouch.setTextContent("true");
			}else
			{
				retouch.setTextContent("false");
			}
			copyNode.getAttributes().setNamedItem(retouch);
			
			// The print type that gives JSON fitting "true" gives paperfull here.
			Node fitting = mDocumentXML.createAttribute("fitting");
			if( photo.m_nPrintType == 1)
			{
				fitting.setTextContent("paperfull");
			}else
			{
				fitting.setTextContent("imagefull");
			}
			copyNode.getAttributes().setNamedItem(fitting);

			Node imagic = mDocumentXML.createAttribute("imagic");
			imagic.setTextContent("false");
			copyNode.getAttributes().setNamedItem(imagic);

			Node coating = mDocumentXML.createAttribute("coating");
			coating.setTextContent("false");
			copyNode.getAttributes().setNamedItem(coating);

			Node trim = mDocumentXML.createAttribute("trim");
			trim.setTextContent("true");
			copyNode.getAttributes().setNamedItem(trim);

			Node x = mDocumentXML.createAttribute("x");
			Node y = mDocumentXML.createAttribute("y");
			Node crop_w = mDocumentXML.createAttribute("width");
			Node crop_h = mDocumentXML.createAttribute("height");
			// width becomes the shorter side and height the longer side, whatever the orientation.
			int width = 0;
			int height = 0;
			
			if( photo.m_nWidth < photo.m_nHeight)
			{
				width =	photo.m_nWidth;
			}else
			{
				width =	photo.m_nHeight;
			}
			if( photo.m_nWidth > photo.m_nHeight)
			{
				height =	photo.m_nWidth;
			}else
			{
				height =	photo.m_nHeight;
			}
			int x_direction = 0;
			int y_direction = 0;
			int w_direction = 0;
			int h_direction = 0;
			// For print type 1 the crop box comes from the photo's crop edges truncated to int;
			// otherwise the box is the whole short-by-long area with origin 0,0.
			if( photo.m_nPrintType ==1)
			{
				x_direction = (int) photo.m_cropLeft;
				y_direction =  (int) photo.m_cropTop;
				int right = (int) photo.m_cropRight;
				int bottom = (int) photo.m_cropBottom;
				
				// A negative left or top edge is moved to 0 and the right or bottom edge is pulled
				// in by the same amount; for example, left -10 and right 900 give x 0, right 890
				// and width 890.
				if(x_direction < 0)
				{
					right += x_direction;
					x_direction = 0;
				}
				if(y_direction < 0)
				{
					bottom += y_direction;
					y_direction = 0;
				}
				w_direction =   right - x_direction;
				h_direction =   bottom - y_direction;
				// The box width and height are capped at the short and long sides.
				if(w_direction > width )
				{
					w_direction = width ;
				}
				
				if( h_direction > height)
				{
					h_direction = height;
				}
				
				
			}else
			{
				w_direction = width;
				h_direction = height;
			}
			
			// landscape
			if( photo.m_nHeight < photo.m_nWidth)
			{
				// For landscape photos the box is rotated: y is the short side minus the box width
				// minus the left edge, x is the top edge, and the width and height attributes
				// swap. With short side 1000, left 100, top 50 and a box of 600 by 1250, it writes
				// x 50, y 300, width 1250, height 600.
				int y_position = photo.m_nHeight - w_direction - x_direction;

			if(y_position < 0)
			{
				y_position = 0;
			}
			
			int x_position = y_direction;
			if(x_position <0)
			{
				x_position = 0;
			}
			x.setTextContent( "" + x_position);
			y.setTextContent( "" + y_position);
			crop_w.setTextContent("" + h_direction);
			crop_h.setTextContent(""+ w_direction);			
			}else
			{
				// Portrait or square photos write the box as computed; for example, 1000 by 1500
				// with left -10, top 20, right 900, bottom 1400 gives x 0, y 20, width 890, height
				// 1380.
				x.setTextContent("" + x_direction);
				y.setTextContent("" + y_direction);
				crop_w.setTextContent("" + w_direction);
				crop_h.setTextContent(""+ h_direction);
			}
			copyNode.getAttributes().setNamedItem(x);
			copyNode.getAttributes().setNamedItem(y);
			
			copyNode.getAttributes().setNamedItem(crop_w);
			copyNode.getAttributes().setNamedItem(crop_h);

			Node price = mDocumentXML.createAttribute("price");
			price.setTextContent("0");
			copyNode.getAttributes().setNamedItem(price);

			Node discount = mDocumentXML.createAttribute("discount");
			discount.setTextContent("0");
			copyNode.getAttributes().setNamedItem(discount);

			Node count = mDocumentXML.createAttribute("count");
			// count carries the page count, the same value stored in imageCount.
			count.setTextContent("" + photo.m_nPageCount);
			copyNode.getAttributes().setNamedItem(count);
			
			
			Node bordercolor = mDocumentXML.createAttribute("bordercolor");
			bordercolor.setTextContent("255,255,255");
			copyNode.getAttributes().setNamedItem(bordercolor);

			Node glosstype = mDocumentXML.createAttribute("glosstype");
			glosstype.setTextContent("0");
			copyNode.getAttributes().setNamedItem(glosstype);

			Node retouchtype = mDocumentXML.createAttribute("retouchtype");
			retouchtype.setTextContent("0");
			copyNode.getAttributes().setNamedItem(retouchtype);
			
	
			Node dateprint = mDocumentXML.createAttribute("dateprint");
			// dateprint is true only when m_nTakenDate equals 1.
			if( photo.m_nTakenDate ==  1)
			{
				dateprint.setTextContent("true");
			}else
			{
				dateprint.setTextContent("false");
			}
			copyNode.getAttributes().setNamedItem(dateprint);

			Node centertrim = mDocumentXML.createAttribute("centertrim");
			
			// centertrim holds the half margins between the box and the short and long sides,
			// floored by integer division, then the box size, in the same axis order as the crop
			// attributes. The portrait example above gives 55, 60, 890, 1380; an uncropped 1500 by
			// 1000 landscape photo gives 0, 0, 1500, 1000.
			width -= w_direction;
			width = width /2;
			height -= h_direction;
			height = height/2;
			if( photo.m_nHeight < photo.m_nWidth)
			{
				centertrim.setTextContent(height + ", " + width + ", " + h_direction+", "+ w_direction);
			}else
			{
				centertrim.setTextContent(width + ", " + height + ", " + w_direction+", "+ h_direction);
			}
			copyNode.getAttributes().setNamedItem(centertrim);
			
			// The raw EXIF value read above, or 0 when it could not be read.
			Node exif_orientation = mDocumentXML.createAttribute("exif_orientation");
			exif_orientation.setTextContent( ""+orient);
			copyNode.getAttributes().setNamedItem(exif_orientation);


			// copies is appended last, after filename, source and thumbnail, inside the image
			// element.
			copiesNode.appendChild(copyNode);
			mNodeImage.appendChild(copiesNode);
		}catch( Exception e)
		{
			
		}
		
		
	}
	
	/**
	 * Moves nodeNew from its owning document into this one with adoptNode, appends it under the
	 * root and adds imageCount to the running total. The imagecount attribute is replaced with the
	 * new sum on each call; a running 2 plus 3 writes imagecount="5".
	 */
	public void AddImageNode( Node nodeNew, int imageCount)
	{
		Node nodeAdopt = mDocumentXML.adoptNode(nodeNew);
		printElement.appendChild(nodeAdopt );
		this.imageCount += imageCount;
		Node imagecount = mDocumentXML.createAttribute("imagecount");
		imagecount.setTextContent( ""+ this.imageCount);
		printElement.getAttributes().setNamedItem(imagecount);
	}
	
	/**
	 * Writes the whole DOM to filePath with a default Transformer; FileOutputStream truncates any
	 * existing content. Errors are printed and the method returns normally.
	 */
	public void SaveDocumentToXml( String filePath)
	{
		try{
			File aFile = new File( filePath);
			if( !FileManager.isFileExist(aFile))
				aFile.createNewFile();
			FileOutputStream out = new FileOutputStream( aFile);
			try {
			  Transformer transf = TransformerFactory.newInstance().newTransformer();
			  transf.transform(new DOMSource(mDocumentXML), new StreamResult(out));
			} finally {
			  out.close();
			}
		} catch (TransformerConfigurationException e) {
			e.printStackTrace();
		} catch (TransformerException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

}
