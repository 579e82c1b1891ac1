/*
 * Loads a page layout XML from the local sticker layout directory, picks the first page element
 * inside the first book element, and wraps its background image, photo frames and icon images in
 * objects that keep references to their DOM nodes. setValueToDocument later writes the inherited
 * photo list into that same DOM: photo i goes to frame i through setSrcNode and setImageBorder,
 * and then the page's children are rebuilt in a fixed stacking order. initPageTemplate has to run
 * before the other methods, because they read the document, the page node or the frame lists that
 * it fills.
 */
package fenralix.app.longsticker;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.util.Log;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.Serializable;
import java.util.ArrayList;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Attr;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

import fenralix.app.dicabook.DesignInfo;
import fenralix.app.dicabook.DicaBookFile;
import fenralix.app.photobook.PhotoBookContents;
import fenralix.app.utils.GlobalConst;

public class LongStickerPageTemplate extends LongStickerPage
{
	public Node mNodePage = null;
	public Node mNodeBackground = null;
	public ArrayList<ImageFrame> mListImageFrame = new ArrayList<ImageFrame>();
	public ArrayList<IconFrame> mListIconFrame = new ArrayList<IconFrame>();

	public boolean isInitSuccess = false;
	public Integer mSelImageCell = -1;
	Document mDocumentXML;
	public boolean isPreview = true;
	public int m_nPageOrder = 0;

	public LongStickerPageTemplate()
	{
	}

	/**
	 * Takes the layout file name from the design's first item only; the photo list and page
	 * counters are left as inherited, and isPreview stays true.
	 */
	public LongStickerPageTemplate(Context context, DesignInfo item_)
	{
		layoutXml = item_.items.get(0).layout_xml;
		initPageTemplate(context);
	}

	/**
	 * Copies saved page state and then re-parses the layout. nPageOrder is later written into the
	 * impo-j block as order plus one, so page 0 becomes group "1".
	 */
	public LongStickerPageTemplate(Context context, LongStickerPage pagedata, int nPageOrder)
	{
		mPageIdx = pagedata.mPageIdx;
		layoutXml = pagedata.layoutXml;
		mBackgroundFile = pagedata.mBackgroundFile;
		mPhotoList = pagedata.mPhotoList;
		mPreviewFileName = pagedata.mPreviewFileName;
		mCount = pagedata.mCount;
		isPreview = false;
		m_nPageOrder = nPageOrder;

		initPageTemplate(context);
	}

	/**
	 * The copy shares the parsed Document and every DOM node with the source, so writing photos
	 * through the clone's frames changes the source's DOM as well. Photos are cloned one by one,
	 * and null slots are kept so that photo indexes still line up with frame indexes.
	 */
	public LongStickerPageTemplate clonePageTemplate()
	{
		LongStickerPageTemplate rstl = new LongStickerPageTemplate();

		rstl.mDocumentXML = mDocumentXML;
		rstl.mNodePage = mNodePage;
		rstl.mNodeBackground = mNodeBackground;
		rstl.layoutXml = layoutXml;
		rstl.mPageNumber = mPageNumber;
		rstl.mBackgroundFile = mBackgroundFile;
		rstl.mPhotoList = new ArrayList<DicaBookFile>();
		for(int i = 0;i < mPhotoList.size();i++)
		{
			if(mPhotoList.get(i) != null)
				rstl.mPhotoList.add(mPhotoList.get(i).clone());
			else
				rstl.mPhotoList.add(null);
		}
		rstl.mListImageFrame = new ArrayList<ImageFrame>();
		for(int i = 0;i < mListImageFrame.size();i++)
		{
			if(mListImageFrame.get(i) != null)
			{
				ImageFrame temp = new ImageFrame();
				temp.groupName = mListImageFrame.get(i).groupName;
				temp.mImageType = mListImageFrame.get(i).mImageType;
				temp.mIsEdited = mListImageFrame.get(i).mIsEdited;
				temp.mMaskType = mListImageFrame.get(i).mMaskType;
				temp.curNode = mListImageFrame.get(i).curNode;
				temp.x = mListImageFrame.get(i).x;
				temp.y = mListImageFrame.get(i).y;
				temp.width = mListImageFrame.get(i).width;
				temp.height = mListImageFrame.get(i).height;

				rstl.mListImageFrame.add(temp);
			}
			else
				rstl.mListImageFrame.add(null);
		}
		rstl.mListIconFrame = new ArrayList<IconFrame>();
		for(int i = 0;i < mListIconFrame.size();i++)
		{
			if(mListIconFrame.get(i) != null)
			{
				IconFrame temp = new IconFrame();
				temp.filename = mListIconFrame.get(i).filename;
				temp.id = mListIconFrame.get(i).id;
				temp.curNode = mListIconFrame.get(i).curNode;
				temp.x = mListIconFrame.get(i).x;
				temp.y = mListIconFrame.get(i).y;
				temp.width = mListIconFrame.get(i).width;
				temp.height = mListIconFrame.get(i).height;
	
				rstl.mListIconFrame.add(temp);
			}
			else
				rstl.mListIconFrame.add(null);
		}
		return rstl;
	}
	
	/**
	 * Clears the lists and nodes first, so a second call (from setHasBorder, for example) rebuilds
	 * them rather than adding duplicate frames. An IO or parse error is only printed and leaves
	 * isInitSuccess false. Success requires a background image; its filename attribute then
	 * overwrites any mBackgroundFile copied from saved page data.
	 */
	public void initPageTemplate(Context context)
	{
		try 
		{
			isInitSuccess = false;
			
			mListImageFrame.clear();
			mListIconFrame.clear();
			mNodePage = mNodeBackground = null;

			DocumentBuilderFactory documentBuilderFactory = DocumentBuilderFactory.newInstance();
			DocumentBuilder documentBuilder = documentBuilderFactory
					.newDocumentBuilder();

			// layoutXml is appended straight to the directory constant, so it must be a plain file
			// name relative to that directory.
			FileInputStream fis = new FileInputStream(GlobalConst.LOCAL_LONGSTICKER_XML_DIR + layoutXml);
			try
			{
				mDocumentXML = documentBuilder.parse(fis);
			}
			finally
			{
				fis.close();
			}
			
			Element root = mDocumentXML.getDocumentElement();

			NodeList children;
			children = root.getChildNodes();
			for (int i = 0; i < children.getLength(); i++) 
			{
				Node node;
				node = children.item(i);
				if (node.getNodeType() == Node.ELEMENT_NODE && node.getNodeName().equals("book"))
				{
					// children is reassigned to the book's children here. This is harmless because
					// the outer loop breaks right after, so only the first book element is ever
					// searched.
					children = node.getChildNodes();
					for (int j = 0; j < children.getLength(); j++) 
					{
						node = children.item(j);
						if (node.getNodeType() == Node.ELEMENT_NODE
								&& node.getNodeName().equals("page")) 
						{
							mNodePage = node;
							break;
						}
					}
					break;
				}
			}

			// Frames are added in document order, and that order is the index matched against
			// mPhotoList. When several background images exist, the last one wins.
			children = mNodePage.getChildNodes();
			for (int i = 0; i < children.getLength(); i++) 
			{
				Node node;
				node = children.item(i);
				if (node.getNodeType() == Node.ELEMENT_NODE) 
				{
					// background
					if (node.getNodeName().equals("image") && node.getAttributes().getNamedItem("src").getTextContent().equals("res:background"))
						mNodeBackground = node;
					// image frame(photo)
					else if (node.getNodeName().equals("imageFrame")) 
					{
						ImageFrame item = new ImageFrame(node);
						mListImageFrame.add(item);
					}
					// image frame(icon)
					else if (node.getNodeName().equals("image") && node.getAttributes().getNamedItem("src").getTextContent().equals("res:icon")) 
					{
						IconFrame item = new IconFrame(node);
						mListIconFrame.add(item);
					}
				}
			}

			if(mNodeBackground != null)
			{
				mBackgroundFile = mNodeBackground.getAttributes()
						.getNamedItem("filename").getTextContent();
				isInitSuccess = true;
			}
			else
				isInitSuccess = false;

		} 
		catch (IOException ioe) 
		{
			// I/O error
			ioe.printStackTrace();
		} 
		catch (ParserConfigurationException e) 
		{
			e.printStackTrace();
		} catch (SAXException e) 
		{
			e.printStackTrace();
		}
	}

	/**
	 * Returns 0 when no page node was found; otherwise it parses the page's width attribute as a
	 * float.
	 */
	public float getPageWidth()
	{
		if(mNodePage == null)
			return 0;
		return Float
				.parseFloat(mNodePage.getAttributes().getNamedItem("width").getTextContent());
	}

	public float getPageHeight()
	{
		if(mNodePage == null)
			return 0;
		return Float.parseFloat(mNodePage.getAttributes().getNamedItem("height")
				.getTextContent());
	}

	/**
	 * Returns null whenever the layout has no background image, even if mBackgroundFile was copied
	 * from page data.
	 */
	public String getBackgroundImageName()
	{
		if(mNodeBackground != null)
			return mBackgroundFile ;
		else
			return null;
	}

	/**
	 * Re-parses the layout from disk, which discards every frame object and any DOM changes made
	 * so far.
	 */
	public void setHasBorder(Context context, boolean bSet)
	{
		initPageTemplate(context);
	}

	// image frame(photo)
	public class ImageFrame extends PageElement implements Serializable
	{
		/**
		 * mImageType is 1 or 2 when the publogapp anchor matches one of the two values below, and
		 * otherwise keeps its default of 0.
		 */
		public int mImageType;
		/**
		 * mMaskType is 0 for a rect child and 1 for an ellipse child; it is also 0 when the frame
		 * has neither.
		 */
		public int mMaskType;
		public boolean mIsEdited = false;
		public String groupName = "";

		public ImageFrame()
		{
			super();
		}

		public ImageFrame(Node node)
		{
			super(node);

			// distinguish left and right image
			if(curNode.getAttributes().getNamedItem("publogapp") != null)
			{
				// Any anchor value other than the two matched here leaves mImageType at 0.
				String anchor = curNode.getAttributes().getNamedItem("publogapp").getTextContent();
			    if (anchor.equals("왼쪽사진"))
			    	mImageType = 1;
			    else if (anchor.equals("오른쪽사진"))
			    	mImageType = 2;
			}

			// The first rect or ellipse child decides the mask; later shapes are ignored.
			NodeList imageFrames = curNode.getChildNodes();
			for (int i = 0; i < imageFrames.getLength(); i++)
			{
				Node imageFrame;

				imageFrame = imageFrames.item(i);

				if (imageFrame.getNodeType() == Node.ELEMENT_NODE
						&& imageFrame.getNodeName().equals("rect")) 
				{
					// square mask
					mMaskType = 0;
					break;
				}
				else if (imageFrame.getNodeType() == Node.ELEMENT_NODE
						&& imageFrame.getNodeName().equals("ellipse")) 
				{
					// circle mask
					mMaskType = 1;
					break;
				}
			}

		}

		// set the image node to the document
		public void setSrcNode(String srcPrefix_, DicaBookFile item_)
		{
			// Sets spotcolor on the frame node, rewrites the frame's geometry when the photo was
			// edited, and appends a new image child carrying filename, src, the source pixel size,
			// filter, align and rotate-flip. An exception is only logged, so the nodes can be left
			// half updated.
			try 
			{
				// The extension test is case-sensitive and looks at the text after the last dot:
				// "a.png" gets tint 1.0, while "a.PNG" gets tint 0.1.
				String strExt[] = item_.m_strFilePath.split("\\.");
				if(strExt[strExt.length - 1].equals("png"))
				{
					Node newAttribute = mDocumentXML.createAttribute("spotcolor");
					newAttribute.setTextContent("ink:HPI-White;tint:1.0;composite:over;name:smask;");
					curNode.getAttributes().setNamedItem(newAttribute);
				}
				else
				{
					Node newAttribute = mDocumentXML.createAttribute("spotcolor");
					newAttribute.setTextContent("ink:HPI-White;tint:0.1;composite:over;name:smask;");
					curNode.getAttributes().setNamedItem(newAttribute);					
				}
				if (item_.mIsEdited)
				{
					float imageFrameX = x;
					float imageFrameY = y;
					float imageFrameWidth = width;
					float imageFrameHeight = height;
					// A border insets the box by 4.55 on each side, so width and height shrink by
					// 9.1. For example, x=100 and width=200 become x=104.55 and width=190.9.
					if (item_.m_nBorderColorIdx > -1)
					{
						imageFrameX = imageFrameX + 4.55f;
						imageFrameY = imageFrameY + 4.55f;
						imageFrameWidth = imageFrameWidth
								- 9.1f;
						imageFrameHeight = imageFrameHeight
								- 9.1f;
					}
					Node newAttribute = mDocumentXML.createAttribute("x");
					newAttribute.setTextContent("" + imageFrameX);
					curNode.getAttributes().setNamedItem(newAttribute);
					newAttribute = mDocumentXML.createAttribute("y");
					newAttribute.setTextContent("" + imageFrameY);
					curNode.getAttributes().setNamedItem(newAttribute);
					newAttribute = mDocumentXML.createAttribute("width");
					newAttribute.setTextContent("" + imageFrameWidth);
					curNode.getAttributes().setNamedItem(newAttribute);
					newAttribute = mDocumentXML.createAttribute("height");
					newAttribute.setTextContent("" + imageFrameHeight);
					curNode.getAttributes().setNamedItem(newAttribute);
				}

				Node newNode = mDocumentXML.createElement("image");
				if (item_.mIsEdited)
				{
					// The box comes from the photo's edge coordinates; left 10 and right 110 give
					// x=10 and width=100. With a border it gets the same 4.55 and 9.1 inset as the
					// frame.
					float imageX = item_.mImageLeft;
					float imageY = item_.mImageTop;
					float imageWidth = item_.mImageRight - item_.mImageLeft;
					float imageHeight = item_.mImageBottom - item_.mImageTop;
					if (item_.m_nBorderColorIdx > -1) 
					{
						imageX = imageX + 4.55f;
						imageY = imageY + 4.55f;
						imageWidth = imageWidth
								- 9.1f;
						imageHeight = imageHeight
								- 9.1f;
					}
					Node newAttribute = mDocumentXML.createAttribute("x");
					newAttribute.setTextContent("" + imageX);
					newNode.getAttributes().setNamedItem(newAttribute);
					newAttribute = mDocumentXML.createAttribute("y");
					newAttribute.setTextContent("" + imageY);
					newNode.getAttributes().setNamedItem(newAttribute);
					newAttribute = mDocumentXML.createAttribute("width");
					newAttribute.setTextContent("" + imageWidth);
					newNode.getAttributes().setNamedItem(newAttribute);
					newAttribute = mDocumentXML.createAttribute("height");
					newAttribute.setTextContent("" + imageHeight);
					newNode.getAttributes().setNamedItem(newAttribute);
				}

				Node newAttribute = mDocumentXML.createAttribute("filename");
				newAttribute.setTextContent(item_.uploadFileName + "." + item_.getFileExtension());
				newNode.getAttributes().setNamedItem(newAttribute);

				newAttribute = mDocumentXML.createAttribute("src");
				newAttribute.setTextContent(srcPrefix_ + item_.uploadFileName + "." + item_.getFileExtension());
				newNode.getAttributes().setNamedItem(newAttribute);

				// inJustDecodeBounds makes decodeFile fill only outWidth and outHeight, without
				// allocating the pixels.
				BitmapFactory.Options opts = new BitmapFactory.Options();
				opts.inJustDecodeBounds = true;
				BitmapFactory.decodeFile(item_.m_strFilePath, opts);
				int imageWidth = opts.outWidth;
				int imageHeight = opts.outHeight;

				newAttribute = mDocumentXML.createAttribute("src-width");
				newAttribute.setTextContent("" + imageWidth);
				newNode.getAttributes().setNamedItem(newAttribute);

				newAttribute = mDocumentXML.createAttribute("src-height");
				newAttribute.setTextContent("" + imageHeight);
				newNode.getAttributes().setNamedItem(newAttribute);

				newAttribute = mDocumentXML.createAttribute("filter");
				newAttribute.setTextContent("color:none");
				newNode.getAttributes().setNamedItem(newAttribute);

				newAttribute = mDocumentXML.createAttribute("align");
				// Edited photos are stretched into the explicit box set above; unedited photos
				// carry no box and use outer alignment.
				if (item_.mIsEdited) 
				{
					newAttribute.setTextContent("stretch");
				}
				else 
				{
					newAttribute.setTextContent("outer");
				}
				newNode.getAttributes().setNamedItem(newAttribute);

				newAttribute = mDocumentXML.createAttribute("rotate-flip");
				// Any rotation other than 0, 90, 180 or 270 leaves rotate-flip as an empty
				// attribute.
				if (item_.m_nRotation == 0)
					newAttribute.setTextContent("none");
				else if (item_.m_nRotation == 90)
					newAttribute.setTextContent("rotate90");
				else if (item_.m_nRotation == 180)
					newAttribute.setTextContent("rotate180");
				else if (item_.m_nRotation == 270)
					newAttribute.setTextContent("rotate270");
				newNode.getAttributes().setNamedItem(newAttribute);

				// Appended rather than replaced, so calling this twice on the same frame leaves
				// two image children.
				curNode.appendChild(newNode);
			} 
			catch (Exception e) {
				Log.e("Error", "Error =" + e);
			}
		}

		// border of the frame in the selected colour
		public void setImageBorder(int nBorderIdx_)
		{
			// Styles only the first rect child, so frames with an ellipse mask are left unchanged.
			// nBorderIdx_ must be a valid index into RORDER_COLORS_STR; the fill and the width-7
			// stroke both use that colour.
			NodeList childNodes = curNode.getChildNodes();
			for (int i = 0; i < childNodes.getLength(); i++)
			{
				Node child = childNodes.item(i);
				if (child.getNodeType() == Node.ELEMENT_NODE
						&& child.getNodeName().equals("rect"))
				{
					String color = PhotoBookContents.RORDER_COLORS_STR[nBorderIdx_];
					String lineWidth = "7";

					String d = "fill:" + color;
					d += ";fill-opacity:1; stroke:" + color;
					d += ";stroke-width:" + lineWidth;
					d += ";stroke-opacity:1;stroke-dash:solid;stroke-join:miter;stroke-cap:butt;stroke-start-anchor:none;stroke-end-anchor:none;";
					child.getAttributes().getNamedItem("style")
							.setTextContent(d);
					Node newAttribute = mDocumentXML.createAttribute("target");
					newAttribute.setTextContent("auto");
					child.getAttributes().setNamedItem(newAttribute);

					break;
				}
			}
		}
	}

	// image frame(icon)
	public class IconFrame extends PageElement
	{
		/**
		 * Read from the id and filename attributes, which must be present. setValueToDocument
		 * places the icon below or above the photos depending on whether id contains "low" or
		 * "high".
		 */
		public String id;
		public String filename;

		public IconFrame()
		{
			super();
		}

		public IconFrame(Node node)
		{
			super(node);

			id = node.getAttributes().getNamedItem("id").getTextContent();
			filename = node.getAttributes().getNamedItem("filename").getTextContent();
		}
	}

	/**
	 * mPhotoList needs at least as many entries as mListImageFrame. A frame whose photo is null is
	 * not copied, so it disappears from the rebuilt page. Because this edits the shared DOM in
	 * place, calling it twice repeats the impo-j block and the image children.
	 */
	public void setValueToDocument
	(
		String srcPrefix_,
		Context context
	)
	{
		ArrayList<Node> imageFrameNodes = new ArrayList<Node>();
		ArrayList<Node> iconFrameNodes = new ArrayList<Node>();

		Element root = (Element) mNodePage;

		Attr newAttribute = mDocumentXML.createAttribute("type");
		mNodePage.getAttributes().setNamedItem(newAttribute);

		for (int i = 0; i < mListImageFrame.size(); i++) 
		{
			ImageFrame item = mListImageFrame.get(i);
			DicaBookFile cc = mPhotoList.get(i);
			if (mPhotoList.get(i) != null) 
			{
				item.setSrcNode(srcPrefix_, cc);
				if(cc.m_nBorderColorIdx > -1)
					item.setImageBorder(cc.m_nBorderColorIdx);
				// Cloned after editing, because the original frame nodes are removed from the page
				// below.
				imageFrameNodes.add(item.curNode.cloneNode(true));
			}
		}

		// collect icon nodes
		if (mListIconFrame.size() > 0)
		{
			for (IconFrame item : mListIconFrame) 
			{
				// Every icon is cloned, because the originals are removed below too.
				iconFrameNodes.add(item.curNode.cloneNode(true));
			}

		}

		// remove all imageFrames and icons
		for (int i = mNodePage.getChildNodes().getLength() - 1; i >= 0; i--) 
		{
			// Walks backwards because the child list is live: removing a node shifts later
			// indexes, and a forward walk would skip siblings.
			Node child = mNodePage.getChildNodes().item(i);
			if (child.getNodeType() == Node.ELEMENT_NODE
					&& child.getNodeName().equals("imageFrame")) 
			{
				mNodePage.removeChild(child);
			} 
			else if (child.getNodeType() == Node.ELEMENT_NODE
					&& child.getNodeName().equals("image")
					&& child.getAttributes().getNamedItem("src")
							.getTextContent().equals("res:icon")) 
			{
				mNodePage.removeChild(child);
			}
		}

		Node imposition = mDocumentXML.createElement("impo-j");
		// With page order 0, mCount 2 and a 500 by 300 page, this gives
		// {"g":"1","i":"1","r":"0","count":"2","w":"500.0","h":"300.0"}. The block is inserted as
		// the page's first child.
		imposition.appendChild(mDocumentXML.createCDATASection("{\"g\":\"" + (m_nPageOrder+1) + "\",\"i\":\"1\",\"r\":\"0\",\"count\":\"" + mCount + "\",\"w\":\"" + getPageWidth() + "\",\"h\":\"" + getPageHeight() +"\"}"));
		root.insertBefore(imposition, root.getFirstChild());
		// Stacking order is icons whose id contains "low", then photo frames, then icons whose id
		// contains "high". Icons matching neither are dropped; one matching both is appended
		// twice, and the second append moves it above the photos.
		for(int i = 0;i < iconFrameNodes.size();i++)
		{
			if(((Element) iconFrameNodes.get(i)).getAttribute("id").contains("low"))
				root.appendChild(iconFrameNodes.get(i));
		}
		for (int i = 0; i < imageFrameNodes.size(); i++) 
			root.appendChild(imageFrameNodes.get(i));
		for(int i = 0;i < iconFrameNodes.size();i++)
		{
			if(((Element) iconFrameNodes.get(i)).getAttribute("id").contains("high"))
				root.appendChild(iconFrameNodes.get(i));
		}
	}

	/**
	 * Applies the same border to every frame, whether or not it holds a photo.
	 */
	public void setImageBorder(int nBorderIdx_)
	{
		for(int i = 0; i < mListImageFrame.size();i++)
		{
			ImageFrame imageFrame = mListImageFrame.get(i);
			imageFrame.setImageBorder(nBorderIdx_);
		}
	}

	public class PageElement implements Serializable
	{
		public Node curNode;
		public float x;
		public float y;
		public float width;
		public float height;

		/**
		 * Requires x, y, width and height attributes on the node, each parsed as a float.
		 */
		public PageElement
		(
			Node node_
		)
		{
			curNode = node_;

			x = Float.parseFloat(curNode.getAttributes().getNamedItem("x").getTextContent());
			y = Float.parseFloat(curNode.getAttributes().getNamedItem("y").getTextContent());
			width = Float.parseFloat(curNode.getAttributes().getNamedItem("width").getTextContent());
			height = Float.parseFloat(curNode.getAttributes().getNamedItem("height").getTextContent());

		}

		/**
		 * Leaves curNode null and the geometry at zero; clonePageTemplate fills the fields
		 * afterwards.
		 */
		public PageElement()
		{

		}
	}

}
