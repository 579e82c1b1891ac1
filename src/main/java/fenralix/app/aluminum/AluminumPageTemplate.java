/*
 * Builds one page of an aluminum print from two XML templates, a background document and a layout
 * document, each read from a fixed directory. initPageTemplate, which the full constructor runs,
 * takes the first page element under the first book element of each document and collects the
 * background node, icon images, image frames and margin; it then sets isInitSuccess.
 * resetBackground and resetLayout each re-read one side only. Frames and icons keep live DOM nodes
 * of the layout document: setSrcNode gives each frame an image element, and setValueToDocument
 * copies the frames and tagged icons into the background page, so the templates must be loaded
 * first.
 */
package fenralix.app.aluminum;

import android.content.Context;
import android.graphics.BitmapFactory;

import java.io.FileInputStream;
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

public class AluminumPageTemplate extends PhotoFramePage {
    /**
     * First page element under the first book element of the background document;
     * setValueToDocument writes the merged page into it.
     */
    public Node mNodePage = null;
    /**
     * Background image element of that page; its filename attribute supplies mBackgroundFile, and
     * null means none was found.
     */
    public Node mNodeBackground = null;
	/**
	 * First page element of the layout document, the source of page size, frames, icons and
	 * margin. initPageTemplate does not reset it, so an empty layout name keeps the one set by an
	 * earlier call.
	 */
	public Node mNodelayoutPage = null;

	/**
	 * Stays null until a layout page with a margin element is parsed by initPageTemplate.
	 */
	public Margin mMargin;

    /**
     * Background document; setSrcNode also uses it to create image elements and attributes.
     */
    Document mDocumentXML;
	Document mDocumentDecoXML;
	/**
	 * Layout document that owns every frame and layout icon node in the lists below.
	 */
	Document mDocumentlayoutXML;
    /**
     * Filled in document order, so frame i is paired with mPhotoList entry i in
     * setValueToDocument.
     */
    public ArrayList<ImageFrame> mListImageFrame = new ArrayList<ImageFrame>();
    /**
     * Icon images from the background page; only initPageTemplate fills this list.
     */
    public ArrayList<IconFrame> mListBackgroundIconFrame = new ArrayList<IconFrame>();
    public ArrayList<IconFrame> mListIconFrame = new ArrayList<IconFrame>();
	/**
	 * True only after a parse that found the nodes its method requires; a caught exception leaves
	 * it false.
	 */
	public boolean isInitSuccess = false;
	public Integer mSelImageCell = -1;
	public int m_nPageOrder = 0;
	public boolean isNewMake = true;

    public AluminumPageTemplate() {
    	super();
	}

	/**
	 * @param backgroundXml 배경 템플릿 파일명
	 * @param layoutXml 레이아웃 템플릿 파일명
	 * @param isNewMake 새로운 페이지를 만드는 것인지
	 */
	public AluminumPageTemplate(Context context, String backgroundXml, String layoutXml, boolean isNewMake) {
		super();
		this.layoutXml = layoutXml;
		this.backgroundXml = backgroundXml;
		this.isNewMake = isNewMake;
		// Both template names must be assigned before this call because initPageTemplate reads
		// them.
		initPageTemplate(context);
	}
	            
    public void initPageTemplate(Context context) {
        try {
			// Cleared first so that a failed parse cannot leave frames or a success flag from an
			// earlier template.
			isInitSuccess = false;
            mListImageFrame.clear();
            mListBackgroundIconFrame.clear();
			mListIconFrame.clear();
			mNodeBackground = null;
			mNodePage = null;
            DocumentBuilderFactory dbFactoty = DocumentBuilderFactory.newInstance();
            DocumentBuilder dBuilder = dbFactoty.newDocumentBuilder();
            FileInputStream backgroundStream = new FileInputStream(GlobalConst.ALUMINUM_BACKGROUND_DIR + backgroundXml);
            // The stream is closed in finally whether parsing succeeds or throws.
            try {
                mDocumentXML = dBuilder.parse(backgroundStream);
            } finally {
                backgroundStream.close();
            }

            // Only the first book is searched: the inner break stops at its first page, and the
            // outer break ends the search even when that book has no page.
            NodeList nlRoot = mDocumentXML.getDocumentElement().getChildNodes();
            for (int i = 0; i < nlRoot.getLength(); i++) {
                Node n = nlRoot.item(i);
                if (n.getNodeType() == Node.ELEMENT_NODE) {
                    if (n.getNodeName().equals("book")) {
                        NodeList nlBook = n.getChildNodes();
                        for (int j = 0; j < nlBook.getLength(); j++) {
                            Node nBook = nlBook.item(j);
                            if (nBook.getNodeType() == Node.ELEMENT_NODE) {
                                if (nBook.getNodeName().equals("page")) {
                                    mNodePage = nBook;
                                    break;
                                }
                            }
                        }
                        break;
                    }
                }
            }
			// The background node is matched by type="background"; if several images match, the
			// last one wins.
			NodeList nlPage = mNodePage.getChildNodes();
			for (int i = 0; i < nlPage.getLength(); i++) {
				Node nodeItem = nlPage.item(i);
				if (nodeItem.getNodeType() == Node.ELEMENT_NODE) {
					if (nodeItem.getNodeName().equals("image") && nodeItem.getAttributes().getNamedItem("type").getTextContent().equals("background")) {
						mNodeBackground = nodeItem;
					}
					// Background icons are matched by src="res:icon" and kept apart from the
					// layout icons.
					if (nodeItem.getNodeName().equals("image") && nodeItem.getAttributes().getNamedItem("src").getTextContent().equals("res:icon")) {
						IconFrame iconFrame = new IconFrame(nodeItem);
						mListBackgroundIconFrame.add(iconFrame);
					}
				}
			}
            if (mNodeBackground != null)
            	mBackgroundFile = mNodeBackground.getAttributes().getNamedItem("filename").getTextContent();


			// An empty layout name skips parsing, so the frames below come from whatever layout
			// page is already set.
			if(!layoutXml.equals("")) {
				FileInputStream layoutStream = new FileInputStream(GlobalConst.ALUMINUM_LAYOUT_DIR + layoutXml);
				try {
					mDocumentlayoutXML = dBuilder.parse(layoutStream);
				} finally {
					layoutStream.close();
				}

				NodeList nlRoot2 = mDocumentlayoutXML.getDocumentElement().getChildNodes();
				for (int i = 0; i < nlRoot2.getLength(); i++) {
					Node n = nlRoot2.item(i);
					if (n.getNodeType() == Node.ELEMENT_NODE) {
						if (n.getNodeName().equals("book")) {
							NodeList nlBook = n.getChildNodes();
							for (int j = 0; j < nlBook.getLength(); j++) {
								Node nBook = nlBook.item(j);
								if (nBook.getNodeType() == Node.ELEMENT_NODE) {
									if (nBook.getNodeName().equals("page")) {
										mNodelayoutPage = nBook;
										break;
									}
								}
							}
							break;
						}
					}
				}
			}

			// Layout icons are matched here by type="icon". When there are several margin
			// elements, the last one wins.
			NodeList nlLayoutPage = mNodelayoutPage.getChildNodes();
            for (int i = 0; i < nlLayoutPage.getLength(); i++) {
                Node n = nlLayoutPage.item(i);
                if (n.getNodeType() == Node.ELEMENT_NODE) {
                    if (n.getNodeName().equals("imageFrame")) {
                        ImageFrame frame = new ImageFrame(n);
                        mListImageFrame.add(frame);
                    }

                    if (n.getNodeName().equals("image") && n.getAttributes().getNamedItem("type").getTextContent().equals("icon")) {
						IconFrame iconFrame = new IconFrame(n);
						mListIconFrame.add(iconFrame);
                    }
					if (n.getNodeName().equals("margin")) {
						mMargin = new Margin(n);
					}
                }
			}
            if (mNodelayoutPage == null){
				isInitSuccess = false;
			}
            if (mNodeBackground == null){
				isInitSuccess = false;
			}
			// Success needs both a layout page and a background node.
			isInitSuccess = mNodelayoutPage != null && mNodeBackground != null;
        } catch (IOException e) {
            e.printStackTrace();
        } catch (ParserConfigurationException e) {
            e.printStackTrace();
        } catch (SAXException e) {
            e.printStackTrace();
        }
	}

	/**
	 * Re-reads only the background template; layout frames, layout icons, the margin and
	 * mListBackgroundIconFrame are left as they were.
	 */
	public void resetBackground(Context context, String backgroundImg) {
		try {
			isInitSuccess = false;
			mNodeBackground = null;
			mNodePage = null;
			this.backgroundXml = backgroundImg;
			DocumentBuilderFactory dbFactoty = DocumentBuilderFactory.newInstance();
			DocumentBuilder dBuilder = dbFactoty.newDocumentBuilder();
			FileInputStream backgroundStream = new FileInputStream(GlobalConst.ALUMINUM_BACKGROUND_DIR + this.backgroundXml);
			try {
				mDocumentXML = dBuilder.parse(backgroundStream);
			} finally {
				backgroundStream.close();
			}

			NodeList nlRoot = mDocumentXML.getDocumentElement().getChildNodes();
			for (int i = 0; i < nlRoot.getLength(); i++) {
				Node n = nlRoot.item(i);
				if (n.getNodeType() == Node.ELEMENT_NODE) {
					if (n.getNodeName().equals("book")) {
						NodeList nlBook = n.getChildNodes();
						for (int j = 0; j < nlBook.getLength(); j++) {
							Node nBook = nlBook.item(j);
							if (nBook.getNodeType() == Node.ELEMENT_NODE) {
								if (nBook.getNodeName().equals("page")) {
									mNodePage = nBook;
									break;
								}
							}
						}
						break;
					}
				}
			}
			NodeList nlPage = mNodePage.getChildNodes();
			for (int i = 0; i < nlPage.getLength(); i++) {
				Node nodeItem = nlPage.item(i);
				if (nodeItem.getNodeType() == Node.ELEMENT_NODE) {
					// Unlike initPageTemplate, the background is matched here by
					// src="res:background" rather than by type.
					if (nodeItem.getNodeName().equals("image") && nodeItem.getAttributes().getNamedItem("src").getTextContent().equals("res:background")) {
						mNodeBackground = nodeItem;
					}
				}
			}
			if (mNodeBackground != null)
				mBackgroundFile = mNodeBackground.getAttributes().getNamedItem("filename").getTextContent();
			if (mNodeBackground == null){
				isInitSuccess = false;
			}

			// Success depends only on the background node; the layout side is not checked here.
			isInitSuccess = mNodeBackground != null;
		} catch (IOException e) {
			e.printStackTrace();
		} catch (ParserConfigurationException e) {
			e.printStackTrace();
		} catch (SAXException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Re-reads only the layout template; the background nodes and the margin are kept.
	 */
	public void resetLayout(Context context, String layoutImg) {
		try {
			isInitSuccess = false;
			this.layoutXml = layoutImg;
			mListImageFrame.clear();
			mListIconFrame.clear();
			DocumentBuilderFactory dbFactoty = DocumentBuilderFactory.newInstance();
			DocumentBuilder dBuilder = dbFactoty.newDocumentBuilder();

			// With an empty name nothing is parsed, the frame and icon lists stay empty, and
			// isInitSuccess still becomes true.
			if(!layoutXml.isEmpty()) {
				FileInputStream layoutStream = new FileInputStream(GlobalConst.ALUMINUM_LAYOUT_DIR + layoutXml);
				try {
					mDocumentlayoutXML = dBuilder.parse(layoutStream);
				} finally {
					layoutStream.close();
				}

				NodeList nlRoot2 = mDocumentlayoutXML.getDocumentElement().getChildNodes();
				for (int i = 0; i < nlRoot2.getLength(); i++) {
					Node n = nlRoot2.item(i);
					if (n.getNodeType() == Node.ELEMENT_NODE) {
						if (n.getNodeName().equals("book")) {
							NodeList nlBook = n.getChildNodes();
							for (int j = 0; j < nlBook.getLength(); j++) {
								Node nBook = nlBook.item(j);
								if (nBook.getNodeType() == Node.ELEMENT_NODE) {
									if (nBook.getNodeName().equals("page")) {
										mNodelayoutPage = nBook;
										break;
									}
								}
							}
							break;
						}
					}
				}
				NodeList nlLayoutPage = mNodelayoutPage.getChildNodes();
				for (int i = 0; i < nlLayoutPage.getLength(); i++) {
					Node n = nlLayoutPage.item(i);
					if (n.getNodeType() == Node.ELEMENT_NODE) {
						if (n.getNodeName().equals("imageFrame")) {
							ImageFrame frame = new ImageFrame(n);
							mListImageFrame.add(frame);
						}

						// Icons are matched here by src="res:icon", whereas initPageTemplate
						// matches layout icons by type="icon".
						if (n.getNodeName().equals("image") && n.getAttributes().getNamedItem("src").getTextContent().equals("res:icon")) {
							IconFrame iconFrame = new IconFrame(n);
							mListIconFrame.add(iconFrame);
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
     *  페이지의 폭을 구해준다.
     * @return 페이지의 폭
     */    
	public float getPageWidth(){
		// The result is 0 unless both page nodes are set; a non-numeric width throws
		// NumberFormatException.
		if (mNodePage == null || mNodelayoutPage == null) return 0;
		return Float.parseFloat(mNodelayoutPage.getAttributes().getNamedItem("width").getTextContent());
    } 
	
    /**
     *  페이지의 높이를 구해준다.
     * @return 페이지의 높이
     */    
	public float getPageHeight(){
		// Same rule as getPageWidth, using the height attribute.
		if (mNodePage == null || mNodelayoutPage == null) return 0;
		return Float.parseFloat(mNodelayoutPage.getAttributes().getNamedItem("height").getTextContent());
    }

    /**
     * 배경 이미지 파일명을 구해준다.
     * @return 배경 이미지 파일명
     */
    public String getBackgroundImageName() {
        // mBackgroundFile is returned only while a background node is set, so after a failed reset
        // the result is null even if an older name remains.
        if (mNodeBackground != null)
            return mBackgroundFile;
        return null;
    }    
    
    /**
     * 페이지 템플릿을 다시 초기화한다.
     * @param hasBorder 사용하지 않음
     */
    public void setHasBorder(Context context, boolean hasBorder) {
		initPageTemplate(context);
    }

	/**
	 * Appends to the background page, in order, the icons whose id contains "low", then the filled
	 * image frames, then the icons whose id contains "high". Icons whose id contains neither are
	 * left out.
	 */
	public void setValueToDocument(String imageBigUrl, Context context) {
		ArrayList<Node> mListImageFrameNodes = new ArrayList<Node>();
		ArrayList<Node> mListIconFrameNodes = new ArrayList<Node>();
		Element nPage = (Element)mNodePage;
		for (int i = 0; i < mListImageFrame.size(); i++) {
			ImageFrame frame = mListImageFrame.get(i);
			// A null photo entry leaves its frame out of the page. Because the list is read by
			// frame index, it needs an entry at every frame position.
			PhotoFrameFile file = mPhotoList.get(i);
			if(file != null) {
				frame.setSrcNode(imageBigUrl, file);
				// The deep clone carries the image child just added, while the live frame node
				// stays in the layout document.
				Node node = frame.curNode.cloneNode(true);
				mListImageFrameNodes.add(node);
			}
		}
		if(mListIconFrame.size() > 0) {
			for (IconFrame frame : mListIconFrame) {
				Node node = frame.curNode.cloneNode(true);
				mListIconFrameNodes.add(node);
			}
		}

		for (int i = 0; i < mListIconFrameNodes.size(); i++) {
			if (((Element)mListIconFrameNodes.get(i)).getAttribute("id").contains("low")){
				// adoptNode moves the clone from the layout document to the background document;
				// appending a node owned by another document throws a DOM exception.
				mDocumentXML.adoptNode(mListIconFrameNodes.get(i));
				nPage.appendChild(mListIconFrameNodes.get(i));
			}
		}

		// The loop runs backwards because the child list is live: each removal shifts the later
		// nodes down, and a forward loop would skip the node after each one removed. It removes
		// any imageFrame elements the page already had.
		for (int i = nPage.getChildNodes().getLength() - 1; i >= 0; i--) {
			Node nodeItem = nPage.getChildNodes().item(i);
			if (nodeItem.getNodeType() == Node.ELEMENT_NODE) {
				if (nodeItem.getNodeName().equals("imageFrame")) {
					nPage.removeChild(nodeItem);
				}
			}
		}

		// The frames follow the low icons in child order.
		for (int i = 0; i < mListImageFrameNodes.size(); i++) {
			mDocumentXML.adoptNode(mListImageFrameNodes.get(i));
			nPage.appendChild(mListImageFrameNodes.get(i));
		}

		// High icons are appended last, after the frames.
		for (int i = 0; i < mListIconFrameNodes.size(); i++) {
			if (((Element)mListIconFrameNodes.get(i)).getAttribute("id").contains("high")){
				mDocumentXML.adoptNode(mListIconFrameNodes.get(i));
				nPage.appendChild(mListIconFrameNodes.get(i));
			}
		}
	}

	public void setImageBorder(int nImageBorder) {
		for (int i = 0; i < mListImageFrame.size(); i++) {
			ImageFrame frame = mListImageFrame.get(i);
			frame.setImageBorder(nImageBorder);
		}
	}

	/**
	 * Position and size of one template element, together with the DOM node it was read from.
	 */
	@SuppressWarnings("serial")
	public class PageElement implements Serializable {

		public float x;
		public float y;
		public float width;
		public float height;
		public Node curNode;

		public PageElement(Node nodelayoutPage) {
			curNode = nodelayoutPage;
			// x, y, width and height must all be present and numeric. A missing attribute makes
			// getNamedItem return null and the call throws, and a bad number throws
			// NumberFormatException.
			x = Float.parseFloat(curNode.getAttributes().getNamedItem("x").getTextContent());
			y = Float.parseFloat(curNode.getAttributes().getNamedItem("y").getTextContent());
			width = Float.parseFloat(curNode.getAttributes().getNamedItem("width").getTextContent());
			height = Float.parseFloat(curNode.getAttributes().getNamedItem("height").getTextContent());
		}
	}

	@SuppressWarnings("serial")
	public class ImageFrame extends PageElement implements Serializable {
		/**
		 * 0 when publogapp is absent or holds any other value.
		 */
		public int mImageType;
		public boolean mIsEdited = false;
		public String groupName = "";
		public ImageFrame(Node nodelayoutPage) {
			super(nodelayoutPage);
			if (curNode.getAttributes().getNamedItem("publogapp") != null){
				String strValue = curNode.getAttributes().getNamedItem("publogapp").getTextContent();
				// The left-photo label gives 1 and the right-photo label gives 2.
				if(strValue.equals("왼쪽사진")){
					mImageType = 1;
				}else if(strValue.equals("오른쪽사진")){
					mImageType = 2;
				}
			}
		}

		/**
		 * Builds one image element for a photo and appends it under this frame's node; each call
		 * appends another one.
		 */
		public void setSrcNode(String imageBigUrl, PhotoFrameFile file) {
			try {
				Node node = mDocumentXML.createElement("image");
				if (file.mIsEdited) {
					float left, top, width, height;
					// For 90 and 270 degrees the stored rectangle is transposed. With left 10, top
					// 20, right 110 and bottom 70, rotation 90 gives width 50 and height 100,
					// while rotation 0 gives width 100 and height 50.
					if (file.m_nRotation % 180 == 0) {
						left = file.mImageLeft;
						top = file.mImageTop;
						width = file.mImageRight - file.mImageLeft;
						height = file.mImageBottom - file.mImageTop;
					}
					else {
						left = file.mImageLeft;
						top = file.mImageTop;
						width = file.mImageBottom - file.mImageTop;
						height = file.mImageRight - file.mImageLeft;
					}
					
					Node n = mDocumentXML.createAttribute("x");
					// Floats are written in Java string form, so 10 becomes "10.0".
					n.setTextContent(left + "");
					node.getAttributes().setNamedItem(n);
					n = mDocumentXML.createAttribute("y");
					n.setTextContent(top + "");
					node.getAttributes().setNamedItem(n);
					n = mDocumentXML.createAttribute("width");
					n.setTextContent(width + "");
					node.getAttributes().setNamedItem(n);
					n = mDocumentXML.createAttribute("height");
					n.setTextContent(height + "");
					node.getAttributes().setNamedItem(n);
				}
				
				Node n = mDocumentXML.createAttribute("filename");
				n.setTextContent(file.uploadFileName + "." + file.getFileExtension());
				node.getAttributes().setNamedItem(n);
				
				n = mDocumentXML.createAttribute("src");
				// src is imageBigUrl followed directly by the same name written into filename.
				n.setTextContent(imageBigUrl + file.uploadFileName + "." + file.getFileExtension());
				node.getAttributes().setNamedItem(n);
				
				BitmapFactory.Options options = new BitmapFactory.Options();
				// inJustDecodeBounds reads only the header to get the pixel size without
				// allocating a bitmap; if decoding fails, both sizes are -1.
				options.inJustDecodeBounds = true;
				BitmapFactory.decodeFile(file.m_strFilePath, options);
				int sw = options.outWidth;
				int sh = options.outHeight;
				n = mDocumentXML.createAttribute("src-width");
				n.setTextContent(sw + "");
				node.getAttributes().setNamedItem(n);
				
				n = mDocumentXML.createAttribute("src-height");
				n.setTextContent(sh + "");
				node.getAttributes().setNamedItem(n);

				n = mDocumentXML.createAttribute("filter");
				n.setTextContent("color:none");
				node.getAttributes().setNamedItem(n);
				
				n = mDocumentXML.createAttribute("align");
				// Edited photos are stretched into their crop rectangle; unedited ones get outer
				// and carry no x, y, width or height.
				if (file.mIsEdited)
					n.setTextContent("stretch");
				else
					n.setTextContent("outer");
				node.getAttributes().setNamedItem(n);
				
				n = mDocumentXML.createAttribute("rotate-flip");
				// Only 0, 90, 180 and 270 are mapped; any other rotation leaves the attribute with
				// empty text.
				if (file.m_nRotation == 0)
					n.setTextContent("none");
				else if (file.m_nRotation == 90)
					n.setTextContent("rotate90");
				else if (file.m_nRotation == 180)
					n.setTextContent("rotate180");
				else if (file.m_nRotation == 270)
					n.setTextContent("rotate270");
				node.getAttributes().setNamedItem(n);
				
				// curNode belongs to the layout document, so the new node must be adopted there
				// before appendChild.
				mDocumentlayoutXML.adoptNode(node);
				curNode.appendChild(node);
				
			} catch (Exception e) {
				// Any failure is printed and swallowed; if it happens before the append, the frame
				// has no new image child, and setValueToDocument still clones the frame.
				e.printStackTrace();
			}
		}

		/**
		 * Uses RORDER_COLORS_STR[nImageBorder] as both fill and stroke with stroke width 7, and
		 * adds target="auto". The rect needs an existing style attribute, and the index must be in
		 * range; a frame with no rect child is left unchanged.
		 */
		public void setImageBorder(int nImageBorder) {
            NodeList nlList = curNode.getChildNodes();
            boolean isWroked = false;
            for (int i = 0; i < nlList.getLength(); i++) {
                Node n = nlList.item(i);
                if (n.getNodeType() == Node.ELEMENT_NODE) {
                    if (n.getNodeName().equals("rect")) {
						String strValue = "";
						strValue = PhotoBookContents.RORDER_COLORS_STR[nImageBorder];

						// only the first rect gets the border style
						if(!isWroked){
							n.getAttributes().getNamedItem("style").setTextContent("fill:" + strValue + ";fill-opacity:1; stroke:" + strValue + ";stroke-width:7;stroke-opacity:1;stroke-dash:solid;stroke-join:miter;stroke-cap:butt;stroke-start-anchor:none;stroke-end-anchor:none;");
							Node n2 = n.getOwnerDocument().createAttribute("target");
							n2.setTextContent("auto");
							n.getAttributes().setNamedItem(n2);
							isWroked = true;
						}

                        continue;
                    }
                }
            }
		}
	}

	@SuppressWarnings("serial")
	public class IconFrame extends PageElement {
	    public String id;
	    public String filename;

	    /**
	     * id and filename are required in addition to the position attributes; the id text decides
	     * where setValueToDocument places the icon.
	     */
	    public IconFrame(Node nodelayoutPage) {
	        super(nodelayoutPage);
	        id = nodelayoutPage.getAttributes().getNamedItem("id").getTextContent();
	        filename = nodelayoutPage.getAttributes().getNamedItem("filename").getTextContent();
	    }
	}

	@SuppressWarnings("serial")
	public class Margin implements Serializable {

		public String type = "";
		public String bleed = "";
		/**
		 * One slot per side; a bleed with more than four values throws
		 * ArrayIndexOutOfBoundsException.
		 */
		public float[] bleed_Value = new float[4];
		public String user_cut = "";
		public String text_cut = "";
		public Node curNode;

		/**
		 * All attributes are optional. bleed is split on single spaces and parsed; a missing or
		 * empty one leaves all four 0. It holds one to four numbers: "3 3 3 3" gives 3.0 on each
		 * side, and fewer values leave the remaining entries at 0.
		 */
		public Margin(Node nodelayoutPage) {
			curNode = nodelayoutPage;
			Element elemData = (Element)curNode;

			// An absent attribute keeps its empty-string default.
			if(elemData.hasAttribute("type")) {
				if (curNode.getAttributes().getNamedItem("type") != null)
					type = curNode.getAttributes().getNamedItem("type").getTextContent();
			}

			if(elemData.hasAttribute("bleed")) {
				if (curNode.getAttributes().getNamedItem("bleed") != null)
					bleed = curNode.getAttributes().getNamedItem("bleed").getTextContent();
			}

			// Two spaces in a row produce an empty token, and Float.valueOf then throws
			// NumberFormatException.
			String[] bleeds = bleed.split(" ");
			for (int i = 0; !bleed.isEmpty() && i < bleeds.length; i++)
				bleed_Value[i] = Float.valueOf(bleeds[i]);

			if(elemData.hasAttribute("user-cut")) {
				if (curNode.getAttributes().getNamedItem("user-cut") != null)
					user_cut = curNode.getAttributes().getNamedItem("user-cut").getTextContent();
			}

			if(elemData.hasAttribute("text-cut")) {
				if (curNode.getAttributes().getNamedItem("text-cut") != null)
					text_cut = curNode.getAttributes().getNamedItem("text-cut").getTextContent();
			}
		}
	}
}
