/*
 * Loads a big-print page template from up to three XML files (a background, a layout and an
 * optional decoration file) and indexes the parsed DOM. Each file path is a GlobalConst directory
 * plus a stored file name. In each document the first "page" element under the first "book" child
 * of the root is located, and its children are wrapped as ImageFrame, IconFrame and Margin objects
 * that read their geometry from attributes and edit their own nodes. resetBackground and
 * resetLayout reparse a single file. setValueToDocument then writes photos into the frames and
 * merges clones into the background document's page, so it needs a prior successful parse and an
 * mPhotoList entry for every image frame.
 */
package fenralix.app.bigprint;

import android.content.Context;
import android.graphics.BitmapFactory;

import java.io.File;
import java.io.IOException;
import java.io.Serializable;
import java.util.ArrayList;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

import fenralix.app.data.PhotoFrameFile;
import fenralix.app.newphotoframe.PhotoFramePage;
import fenralix.app.photobook.PhotoBookContents;
import fenralix.app.utils.GlobalConst;

public class BigPrintPageTemplate extends PhotoFramePage {
	/**
	 * Parsed background document; setValueToDocument merges frames and icons into its page, so it
	 * is the document that ends up holding the result.
	 */
	Document mDocumentXML;
	/**
	 * First page element of the background document's first book element, or null until a parse
	 * finds one.
	 */
	public Node mNodePage = null;
	/**
	 * Image element of mNodePage whose filename attribute supplies mBackgroundFile.
	 */
	public Node mNodeBackground = null;
	
	Document mDocumentlayoutXML;
	/**
	 * Page of the layout document; it supplies image frames, layout icons, the margin and the page
	 * size.
	 */
	public Node mNodelayoutPage = null;

	Document mDocumentDecoXML;
	/**
	 * Page of the decoration document; null when no decoration file is given.
	 */
	public Node mNodeDecoPage = null;
	
	/**
	 * Image frames in layout document order; setValueToDocument pairs entry i with mPhotoList
	 * entry i.
	 */
	public ArrayList<ImageFrame> mListImageFrame = new ArrayList<ImageFrame>();
	public ArrayList<IconFrame> mListBackgroundIconFrame = new ArrayList<IconFrame>();
	/**
	 * Icon images from the layout page; setValueToDocument places their clones below or above the
	 * photos according to "low" or "high" in their id.
	 */
	public ArrayList<IconFrame> mListIconFrame = new ArrayList<IconFrame>();
	public ArrayList<IconFrame> mListDecoIconFrame = new ArrayList<IconFrame>();
	
	/**
	 * Built from the layout page's margin element; when several exist the last one is kept, and
	 * the field stays null when there are none.
	 */
	public Margin mMargin;

	public boolean isInitSuccess = false;
	/**
	 * Starts at -1, which is not a valid index into mListImageFrame.
	 */
	public Integer mSelImageCell = -1;

	public int m_nPageOrder = 0;
	public boolean isNewMake = true;
	
	// Item type
	public int mProductType;

	/**
	 * Lists start empty and all nodes null; the stored file names must be set and initPageTemplate
	 * called before any getter or setValueToDocument.
	 */
	public BigPrintPageTemplate() {

	}

	public BigPrintPageTemplate(Context context, int productType,
			String background, String layout, String decoLayout,
			boolean _isNewMake) {
		mProductType = productType;
		// The file names go into inherited fields before initPageTemplate because that method
		// reads them rather than taking them as arguments.
		layoutXml = layout;
		backgroundXml = background;
		decoXml = decoLayout;
		isNewMake = _isNewMake;
		initPageTemplate(context);
	}

	/**
	 * Parses the background, layout and decoration files in that order and rebuilds every frame
	 * list from scratch, so calling it again replaces earlier results instead of appending
	 * duplicates.
	 */
	public void initPageTemplate(Context context) {
		try {
			isInitSuccess = false;
			mListImageFrame.clear();
			mListBackgroundIconFrame.clear();
			mListIconFrame.clear();
			mListDecoIconFrame.clear();
			mNodeBackground = null;
			mNodePage = null;
			mNodeDecoPage = null;

			// A fresh factory with default settings, which is not namespace-aware, so element
			// names are compared as written, prefixes included.
			DocumentBuilderFactory documentBuilderFactory = DocumentBuilderFactory
					.newInstance();

			DocumentBuilder documentBuilder = documentBuilderFactory
					.newDocumentBuilder();

			// The directory constant and the file name are joined without a separator, so one of
			// them must supply it.
			mDocumentXML = documentBuilder
					.parse(new File(
							GlobalConst.BIGPRINT_BACKGROUND_DIR
									+ backgroundXml));
			
			Element rootElement = mDocumentXML.getDocumentElement();
			NodeList nodes = rootElement.getChildNodes();

			// The outer break stops at the first book element and the inner break at its first
			// page; for a root holding two book elements, only the first is searched. The
			// ELEMENT_NODE check skips the whitespace text nodes between elements.
			for (int i = 0; i < nodes.getLength(); ++i) {
				Node curNode = nodes.item(i);

				if (curNode.getNodeType() == Node.ELEMENT_NODE) {
					if (curNode.getNodeName().equals("book")) {
						NodeList childNodes = curNode.getChildNodes();
						for (int j = 0; j < childNodes.getLength(); ++j) {
							Node childNode = childNodes.item(j);

							if (childNode.getNodeType() == Node.ELEMENT_NODE) {
								if (childNode.getNodeName().equals("page")) {
									mNodePage = childNode;
									break;
								}
							}
						}
						break;
					}
				}
			}

			// When no page was found mNodePage is null here and the resulting NullPointerException
			// is not one of the exceptions caught below.
			NodeList nodes2 = mNodePage.getChildNodes();

			for (int i = 0; i < nodes2.getLength(); ++i) {
				Node curNode = nodes2.item(i);

				if (curNode.getNodeType() == Node.ELEMENT_NODE) {

					// The two checks are separate, so one element can be both the background and
					// an icon; every image element on this page needs both type and src
					// attributes, because getNamedItem returns null for a missing one.
					if (curNode.getNodeName().equals("image")) {
						if (curNode.getAttributes().getNamedItem("type")
								.getTextContent().equals("background")) {
							mNodeBackground = curNode;
						}
					}
					if (curNode.getNodeName().equals("image")) {
						if (curNode.getAttributes().getNamedItem("src")
								.getTextContent().equals("res:icon")) {
							IconFrame iconFrame = new IconFrame(curNode);
							mListBackgroundIconFrame.add(iconFrame);
						}
					}
				}
			}

			// When no background element exists mBackgroundFile keeps whatever value it held
			// before.
			if (mNodeBackground != null) {
				mBackgroundFile = mNodeBackground.getAttributes()
						.getNamedItem("filename").getTextContent();
			}
			
			// layoutXml must not be null; an empty name skips parsing and the loop below reads
			// mNodelayoutPage as it already was.
			if (!layoutXml.equals(""))
			{
				mDocumentlayoutXML = documentBuilder
						.parse(new File(
								GlobalConst.BIGPRINT_LAYOUT_DIR
										+ layoutXml));
				
				Element layoutrootElement = mDocumentlayoutXML.getDocumentElement();
				NodeList layoutnodes = layoutrootElement.getChildNodes();
	
				for (int i = 0; i < layoutnodes.getLength(); ++i) {
					Node curNode = layoutnodes.item(i);
	
					if (curNode.getNodeType() == Node.ELEMENT_NODE) {
						if (curNode.getNodeName().equals("book")) {
							NodeList childNodes = curNode.getChildNodes();
							for (int j = 0; j < childNodes.getLength(); ++j) {
								Node childNode = childNodes.item(j);
	
								if (childNode.getNodeType() == Node.ELEMENT_NODE) {
									if (childNode.getNodeName().equals("page")) {
										mNodelayoutPage = childNode;
										break;
									}
								}
							}
							break;
						}
					}
				}
			}

			NodeList layoutnodes2 = mNodelayoutPage.getChildNodes();

			for (int i = 0; i < layoutnodes2.getLength(); ++i) {
				Node curNode = layoutnodes2.item(i);

				if (curNode.getNodeType() == Node.ELEMENT_NODE) {

					// Each imageFrame element needs x, y, width and height attributes, read by
					// PageElement.
					if (curNode.getNodeName().equals("imageFrame")) {
						ImageFrame m = new ImageFrame(curNode);
						mListImageFrame.add(m);
					}
					if (curNode.getNodeName().equals("image")) {
						if (curNode.getAttributes().getNamedItem("type")
								.getTextContent().equals("icon")) {
							IconFrame iconFrame = new IconFrame(curNode);
							mListIconFrame.add(iconFrame);
						}
					}
					if (curNode.getNodeName().equals("margin")) {
						mMargin = new Margin(curNode);
					}
				}
			}

			// The decoration file is optional; a null or empty name leaves mNodeDecoPage null and
			// mListDecoIconFrame empty.
			if (decoXml != null && !decoXml.equals("")) {
				mDocumentDecoXML = documentBuilder
						.parse(new File(
								GlobalConst.BIGPRINT_ICON_DIR
										+ decoXml));
	
				Element decorootElement = mDocumentDecoXML.getDocumentElement();
				NodeList decoNodes = decorootElement.getChildNodes();
	
				for (int i = 0; i < decoNodes.getLength(); ++i) {
					Node curNode = decoNodes.item(i);
	
					if (curNode.getNodeType() == Node.ELEMENT_NODE) {
						if (curNode.getNodeName().equals("book")) {
							NodeList childNodes = curNode.getChildNodes();
							for (int j = 0; j < childNodes.getLength(); ++j) {
								Node childNode = childNodes.item(j);
	
								if (childNode.getNodeType() == Node.ELEMENT_NODE) {
									if (childNode.getNodeName().equals("page")) {
										mNodeDecoPage = childNode;
										break;
									}
								}
							}
							break;
						}
					}
				}
			}

			if (mNodeDecoPage != null) {
				NodeList deconodes = mNodeDecoPage.getChildNodes();

				for (int i = 0; i < deconodes.getLength(); ++i) {
					Node curNode = deconodes.item(i);

					if (curNode.getNodeType() == Node.ELEMENT_NODE) {
						// The && short-circuits, so the type attribute is read only from image
						// elements, and those must carry it.
						if (curNode.getNodeName().equals("image")
								&& curNode.getAttributes().getNamedItem("type")
										.getTextContent().equals("icon")) {

							IconFrame iconFrame = new IconFrame(curNode);
							mListDecoIconFrame.add(iconFrame);

						}
					}
				}
			}

            /* check for uncomplete layout */
            if (mNodelayoutPage == null)
            {
                isInitSuccess = false;
            }

            if (mNodeBackground == null)
            {
                isInitSuccess = false;
            }

            if (mNodeDecoPage == null)
            {
                isInitSuccess = false;
            }
            isInitSuccess = true;
		} catch (IOException e) {
			e.printStackTrace();
		} catch (ParserConfigurationException e) {
			e.printStackTrace();
		} catch (SAXException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Reparses only the background file; layout frames, decoration icons and
	 * mListBackgroundIconFrame are left as they were. Here the background element is matched by
	 * its src attribute being res:background, and every image element on the page needs a src
	 * attribute.
	 */
	public void resetBackground(Context context, String background) {
		try {
			isInitSuccess = false;
			mNodeBackground = null;
			mNodePage = null;
			backgroundXml = background;

			DocumentBuilderFactory documentBuilderFactory = DocumentBuilderFactory
					.newInstance();

			DocumentBuilder documentBuilder = documentBuilderFactory
					.newDocumentBuilder();

			mDocumentXML = documentBuilder
					.parse(new File(
							GlobalConst.BIGPRINT_BACKGROUND_DIR
									+ backgroundXml));

			Element rootElement = mDocumentXML.getDocumentElement();
			NodeList nodes = rootElement.getChildNodes();

			for (int i = 0; i < nodes.getLength(); ++i) {
				Node curNode = nodes.item(i);

				if (curNode.getNodeType() == Node.ELEMENT_NODE) {
					if (curNode.getNodeName().equals("book")) {
						NodeList childNodes = curNode.getChildNodes();
						for (int j = 0; j < childNodes.getLength(); ++j) {
							Node childNode = childNodes.item(j);

							if (childNode.getNodeType() == Node.ELEMENT_NODE) {
								if (childNode.getNodeName().equals("page")) {
									mNodePage = childNode;
									break;
								}
							}
						}
						break;
					}
				}
			}

			NodeList nodes2 = mNodePage.getChildNodes();

			for (int i = 0; i < nodes2.getLength(); ++i) {
				Node curNode = nodes2.item(i);

				if (curNode.getNodeType() == Node.ELEMENT_NODE) {

					// If several image elements match, the last one becomes the background.
					if (curNode.getNodeName().equals("image")
							&& curNode.getAttributes().getNamedItem("src")
									.getTextContent().equals("res:background")) {
						mNodeBackground = curNode;
					}
				}
			}

			if (mNodeBackground != null) {
				mBackgroundFile = mNodeBackground.getAttributes()
						.getNamedItem("filename").getTextContent();
			}
			
			// Success here depends only on whether a background element was found.
			if (mNodeBackground == null) {
				isInitSuccess = false;
			} else {
				isInitSuccess = true;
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
	 * Reparses only the layout file, clearing image frames and layout icons first; layout must not
	 * be null, and an empty name leaves both lists empty while still setting isInitSuccess to
	 * true.
	 */
	public void resetLayout(Context context, String layout) {
		try {
			isInitSuccess = false;
			layoutXml = layout;
			mListImageFrame.clear();
			mListIconFrame.clear();
			DocumentBuilderFactory documentBuilderFactory = DocumentBuilderFactory
					.newInstance();

			DocumentBuilder documentBuilder = documentBuilderFactory
					.newDocumentBuilder();

			if (!this.layoutXml.isEmpty()) {
				mDocumentlayoutXML = documentBuilder
						.parse(new File(
								GlobalConst.BIGPRINT_LAYOUT_DIR
										+ this.layoutXml));

				Element rootElement = mDocumentlayoutXML.getDocumentElement();
				NodeList nodes = rootElement.getChildNodes();

				for (int i = 0; i < nodes.getLength(); ++i) {
					Node curNode = nodes.item(i);

					if (curNode.getNodeType() == Node.ELEMENT_NODE) {
						if (curNode.getNodeName().equals("book")) {
							NodeList childNodes = curNode.getChildNodes();
							for (int j = 0; j < childNodes.getLength(); ++j) {
								Node childNode = childNodes.item(j);

								if (childNode.getNodeType() == Node.ELEMENT_NODE) {
									if (childNode.getNodeName().equals("page")) {
										mNodelayoutPage = childNode;
										break;
									}
								}
							}
							break;
						}
					}
				}

				NodeList nodes2 = mNodelayoutPage.getChildNodes();

				for (int i = 0; i < nodes2.getLength(); ++i) {
					Node curNode = nodes2.item(i);

					if (curNode.getNodeType() == Node.ELEMENT_NODE) {

						if (curNode.getNodeName().equals("imageFrame")) {
							ImageFrame m = new ImageFrame(curNode);
							mListImageFrame.add(m);
						}
						// In this method layout icons are picked by a src of res:icon.
						if (curNode.getNodeName().equals("image")) {
							if (curNode.getAttributes().getNamedItem("src")
									.getTextContent().equals("res:icon")) {
								IconFrame iconFrame = new IconFrame(curNode);
								mListIconFrame.add(iconFrame);
							}
						}
					}
				}
			}
			isInitSuccess = true;
		} catch (IOException e) {
			e.printStackTrace();
		} catch (ParserConfigurationException e) {
			e.printStackTrace();
		} catch (SAXException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Returns 0 when no background page was parsed; otherwise it parses the layout page's width
	 * attribute, for example "1800" gives 1800.0f, and throws NumberFormatException for
	 * non-numeric text.
	 */
	public float getPageWidth() {

		if (mNodePage == null) {
			return 0;
		}

		Node layoutNode = mNodelayoutPage;

		String width = layoutNode.getAttributes().getNamedItem("width")
				.getTextContent();

		return Float.parseFloat(width);
	}

	public float getPageHeight() {
		if (mNodePage == null) {
			return 0;
		}

		Node layoutNode = mNodelayoutPage;

		String height = layoutNode.getAttributes().getNamedItem("height")
				.getTextContent();

		return Float.parseFloat(height);
	}

	/**
	 * Returns null while no background element is held, even if mBackgroundFile has a value.
	 */
	public String getBackgroundImageName() {
		if (mNodeBackground != null) {
			return mBackgroundFile;
		}
		return null;
	}

	/**
	 * Rebuilds everything by rerunning initPageTemplate with the stored file names.
	 */
	public void setHasBorder(Context mContext, boolean hasBorder) {
		initPageTemplate(mContext);
	}

	/**
	 * Clones filled image frames and icons and moves them into the background page. The resulting
	 * child order is: the page's own children except imageFrame elements, then icons whose id
	 * contains "low", then the photo frames, then icons whose id contains "high". Icons with
	 * neither marker are left out, and frames whose photo entry is null are dropped from the
	 * output.
	 */
	public void setValueToDocument(final String urlPrefix, Context ctx) {

		ArrayList<Node> listImageClonedFrame = new ArrayList<Node>();
		ArrayList<Node> listClonedFrame = new ArrayList<Node>();

		Element pageElem = (Element) mNodePage;

		for (int index = 0; index < mListImageFrame.size(); index++) {
			ImageFrame frame = mListImageFrame.get(index);
			PhotoFrameFile photo = mPhotoList.get(index);

			if (photo != null) {
				// setSrcNode appends to the layout frame node before it is cloned, so the clone
				// carries the new image element.
				frame.setSrcNode(urlPrefix, photo);
				listImageClonedFrame.add(frame.curNode.cloneNode(true));
			}
		}

		if (mListIconFrame.size() > 0) {
			for (IconFrame icon : mListIconFrame) {
				listClonedFrame.add(icon.curNode.cloneNode(true));
			}

		}

		if (mListDecoIconFrame.size() > 0) {
			for (IconFrame icon : mListDecoIconFrame) {
				listClonedFrame.add(icon.curNode.cloneNode(true));
			}

		}

		for (int index = 0; index < listClonedFrame.size(); index++) {
			Element clonedFrame = (Element) listClonedFrame.get(index);

			if (clonedFrame.getAttribute("id").contains("low")) {
				// The clones still belong to the layout or decoration document, so they must be
				// adopted into mDocumentXML before appendChild or the DOM rejects them.
				mDocumentXML.adoptNode(listClonedFrame.get(index));
				pageElem.appendChild(listClonedFrame.get(index));
			}
		}

		int childCount = mNodePage.getChildNodes().getLength();

		// Runs backwards because removeChild shifts the live child list; with children [text,
		// imageFrame, text, imageFrame] it removes index 3 and then index 1 without skipping any.
		for (int index = childCount - 1; index >= 0; index--) {
			Node n = mNodePage.getChildNodes().item(index);
			if (n.getNodeType() == Node.ELEMENT_NODE
					&& n.getNodeName().equals("imageFrame")) {
				mNodePage.removeChild(n);
			}
		}

		for (int index = 0; index < listImageClonedFrame.size(); index++) {

			mDocumentXML.adoptNode(listImageClonedFrame.get(index));
			pageElem.appendChild(listImageClonedFrame.get(index));
		}

		for (int index = 0; index < listClonedFrame.size(); index++) {
			Element clonedFrame = (Element) listClonedFrame.get(index);

			if (clonedFrame.getAttribute("id").contains("high")) {
				mDocumentXML.adoptNode(listClonedFrame.get(index));
				pageElem.appendChild(listClonedFrame.get(index));
			}
		}
		
	}

	/**
	 * The argument is an index into the border color table, passed on unchanged to every frame.
	 */
	public void setImageBorder(int color) {
		for (int i = 0; i < mListImageFrame.size(); i++) {
			ImageFrame frame = mListImageFrame.get(i);
			frame.setImageBorder(color);
		}
	}

	/**
	 * Reads x, y, width and height as floats from the wrapped node; a missing attribute throws
	 * NullPointerException and non-numeric text throws NumberFormatException.
	 */
	public class PageElement implements Serializable {
		public float x;
		public float y;
		public float width;
		public float height;

		public Node curNode;

		public PageElement(Node curNode) {
			this.curNode = curNode;

			x = Float.parseFloat(curNode.getAttributes().getNamedItem("x")
					.getTextContent());
			y = Float.parseFloat(this.curNode.getAttributes()
					.getNamedItem("y").getTextContent());
			width = Float.parseFloat(this.curNode.getAttributes()
					.getNamedItem("width").getTextContent());
			height = Float.parseFloat(this.curNode.getAttributes()
					.getNamedItem("height").getTextContent());

		}
	}

	/**
	 * Also needs id and filename attributes on the node.
	 */
	public class IconFrame extends PageElement {

		public String id;
		public String filename;

		public IconFrame(Node curNode) {
			super(curNode);

			id = curNode.getAttributes().getNamedItem("id").getTextContent();

			filename = curNode.getAttributes().getNamedItem("filename")
					.getTextContent();
		}
	}

	/**
	 * Each attribute is optional and defaults to an empty string.
	 */
	public class Margin implements Serializable {
		public Node curNode;
		public String type = "";
		public String bleed = "";
		public float[] bleed_Value= new float[4];
		public String user_cut = "";
		public String text_cut = "";			 
		
		public Margin(Node curNode) {
			this.curNode = curNode;
			
			Element elem = (Element)curNode;
				
			if (elem.hasAttribute("type") == true){
				type = curNode.getAttributes().getNamedItem("type").getTextContent();
			}
			
			if (elem.hasAttribute("bleed")){
				bleed = curNode.getAttributes().getNamedItem("bleed").getTextContent();
			}
			// bleed is split on single spaces into at most four floats: "3 3 3 3" gives [3, 3, 3,
			// 3] and "2 4" gives [2, 4, 0, 0]. A fifth value overflows the array, and a double
			// space yields an empty token that Float.valueOf rejects.
			if (!bleed.isEmpty()) {
				String[] valueArray;
				valueArray = bleed.split(" ");
				
				for (int i=0;i<valueArray.length;i++)
				{
					bleed_Value[i] = Float.valueOf(valueArray[i]);
				}
			}
			
			if (elem.hasAttribute("user-cut")){
				user_cut = curNode.getAttributes().getNamedItem("user-cut").getTextContent();
			}
			
			if (elem.hasAttribute("text-cut")){
				text_cut = curNode.getAttributes().getNamedItem("text-cut").getTextContent();
			}													
		}
	}
	
	/**
	 * publogapp is optional; values other than the two listed leave mImageType at 0.
	 */
	public class ImageFrame extends PageElement implements Serializable {

		public boolean mIsEdited = false;
		public String groupName = "";
		public int mImageType;

		public ImageFrame(Node curNode) {
			super(curNode);

			String publogapp = "";

			if (curNode.getAttributes().getNamedItem("publogapp") != null)
				publogapp = curNode.getAttributes().getNamedItem("publogapp")
						.getTextContent();

			// 1: left photo, 2: right photo
			if (publogapp.equals("왼쪽사진")) {
				mImageType = 1;
			} else if (publogapp.equals("오른쪽사진")) {
				mImageType = 2;
			}
		}

		/**
		 * Builds an image element for the photo and appends it under this frame's node. Only
		 * edited photos get x, y, width and height from their crop rectangle, and a rotation of 90
		 * or 270 swaps the extents: left 10, top 20, right 110, bottom 70 at rotation 90 gives x
		 * 10.0, y 20.0, width 50.0, height 100.0.
		 */
		public void setSrcNode(final String urlPrefix, PhotoFrameFile photo) {
			
			try {
				Node node = mDocumentXML.createElement("image");

				if (photo.mIsEdited == true) {

					float image_x;
					float image_y;
					float image_width;
					float image_height;

					if (photo.m_nRotation%180 == 0){
						image_x = photo.mImageLeft;
						image_y = photo.mImageTop;
						image_width = photo.mImageRight - photo.mImageLeft;
						image_height = photo.mImageBottom - photo.mImageTop;
					}
					else{
						image_x = photo.mImageLeft;
						image_y = photo.mImageTop;
						image_width = photo.mImageBottom - photo.mImageTop;
						image_height = photo.mImageRight - photo.mImageLeft;
					}
								   					
					Node attr_x = mDocumentXML.createAttribute("x");
					attr_x.setTextContent("" + image_x);
					node.getAttributes().setNamedItem(attr_x);
	
					Node attr_y = mDocumentXML.createAttribute("y");
					attr_y.setTextContent("" + image_y);
					node.getAttributes().setNamedItem(attr_y);
	
					Node attr_width = mDocumentXML.createAttribute("width");
					attr_width.setTextContent("" + image_width);
					node.getAttributes().setNamedItem(attr_width);
	
					Node attr_height = mDocumentXML.createAttribute("height");
					attr_height.setTextContent("" + image_height);
					node.getAttributes().setNamedItem(attr_height);
				}

				Node attr_filename = mDocumentXML
						.createAttribute("filename");
				attr_filename.setTextContent(photo.uploadFileName + "."
						+ photo.getFileExtension());
				node.getAttributes().setNamedItem(attr_filename);

				Node attr_src = mDocumentXML.createAttribute("src");
				attr_src.setTextContent(urlPrefix + photo.uploadFileName
						+ "." + photo.getFileExtension());
				node.getAttributes().setNamedItem(attr_src);

				// With inJustDecodeBounds only the dimensions are read and no pixels are
				// allocated; when decoding fails Android reports -1 for both.
				BitmapFactory.Options opts = new BitmapFactory.Options();
				opts.inJustDecodeBounds = true;

				BitmapFactory.decodeFile(photo.m_strFilePath, opts);

				int image_src_width = opts.outWidth;
				int image_src_height = opts.outHeight;

				Node attr_src_width = mDocumentXML
						.createAttribute("src-width");
				attr_src_width.setTextContent("" + image_src_width);
				node.getAttributes().setNamedItem(attr_src_width);

				Node attr_src_height = mDocumentXML
						.createAttribute("src-height");
				attr_src_height.setTextContent("" + image_src_height);
				node.getAttributes().setNamedItem(attr_src_height);

				Node attr_filter = mDocumentXML.createAttribute("filter");
				attr_filter.setTextContent("color:none");
				node.getAttributes().setNamedItem(attr_filter);

				Node attr_align = mDocumentXML.createAttribute("align");
				// Edited photos are stretched into their computed box; unedited ones use outer
				// alignment.
				if (photo.mIsEdited == true) {
					attr_align.setTextContent("stretch");
				} else {
					attr_align.setTextContent("outer");
				}
				node.getAttributes().setNamedItem(attr_align);

				Node attr_rotate = mDocumentXML
						.createAttribute("rotate-flip");
				// A rotation other than 0, 90, 180 or 270 leaves rotate-flip with an empty value.
				if (photo.m_nRotation == 0) {
					attr_rotate.setTextContent("none");
				} else if (photo.m_nRotation == 90) {
					attr_rotate.setTextContent("rotate90");
				} else if (photo.m_nRotation == 180) {
					attr_rotate.setTextContent("rotate180");
				} else if (photo.m_nRotation == 270) {
					attr_rotate.setTextContent("rotate270");
				}
				node.getAttributes().setNamedItem(attr_rotate);

				// The element was created by mDocumentXML while curNode belongs to the layout
				// document, so it is adopted first.
				mDocumentlayoutXML.adoptNode(node);
				curNode.appendChild(node);

			} catch (Exception ex) {
				ex.printStackTrace();
			}
		}
		
		/**
		 * Restyles only the first rect child: fill and stroke both use the color at this index of
		 * the border color table, with a stroke width of 7. The rect must already have a style
		 * attribute, and an index outside the table throws.
		 */
		public void setImageBorder(int index)
		{
			NodeList nodes = curNode.getChildNodes();
			
			for (int i = 0; i < nodes.getLength(); ++i) {
				Node child = nodes.item(i);

				if (child.getNodeType() == Node.ELEMENT_NODE) {
					if (child.getNodeName().equals("rect")) {
						String color = PhotoBookContents.RORDER_COLORS_STR[index];
						String styleStr = "";
						
						styleStr += "fill:" + color;
						styleStr += ";fill-opacity:1; stroke:" + color;
						styleStr
								+= ";stroke-width:7;stroke-opacity:1;stroke-dash:solid;stroke-join:miter;stroke-cap:butt;stroke-start-anchor:none;stroke-end-anchor:none;";

						child.getAttributes().getNamedItem("style")
								.setTextContent(styleStr);

						// The attribute is created by the rect's own document so it can be
						// attached without adoption.
						Node attr_target = curNode.getOwnerDocument()
								.createAttribute("target");
						attr_target.setTextContent("auto");
						child.getAttributes().setNamedItem(attr_target);

						
						break;
					}

				}
			}					
		}
	}
}
