/*
 * Builds an editable page from up to three XML template files (background, layout and deco). Each
 * file is parsed into a DOM Document, the first book/page element in each is located, and its
 * image, imageFrame and icon children are wrapped as frame objects. initPageTemplate, or the
 * resetBackground/resetLayout pair, must run first, because it fills the node fields and frame
 * lists that the getters, border and merge methods read. setValueToDocument then writes photo data
 * into the layout image frames and copies those frames and the icons into the background page, so
 * the background Document ends up holding the merged page. The inner frame classes keep a live
 * reference to their DOM node and edit it in place.
 */
package fenralix.app.output;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.graphics.Paint;
import android.util.Log;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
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

public class OutputPageTemplate extends OutputPage{
	/* xml-templete */
	Document mDocumentXML = null;
	/**
	 * Layout document; its page holds the imageFrame nodes, and setSrcNode rewrites attributes on
	 * those nodes and appends image children to them.
	 */
	Document mDocumentlayoutXML = null;
	/**
	 * Deco document; initPageTemplate parses it only outside preview mode, and both parsers parse
	 * it only when the named deco file exists.
	 */
	Document mDocumentDecoXML = null;

	/**
	 * First page element under the book element of the background document; setValueToDocument
	 * appends the merged icons and images to this node.
	 */
	public Node mNodePage = null;
	/**
	 * First page element of the layout document; its width and height give the preview size, and
	 * isInitSuccess in initPageTemplate requires it to be non-null.
	 */
	public Node mNodelayoutPage = null;
	public Node mNodeDecoPage = null;
	/**
	 * Last image child of the background page whose src is res:background; getBackgroundImageName
	 * returns a name only while this is set.
	 */
	public Node mNodeBackground = null;
	public Node mNodeDeco = null;
	
	/**
	 * Set from the layout page's res:background image; neither parser resets it to null, so it can
	 * still point into an earlier layout document.
	 */
	public Node mNodePreviewBackground = null;

		
	/* Templete Detail */
	public ArrayList<ImageFrame> mListImageFrame = new ArrayList<ImageFrame>(); 
	/**
	 * Image frames come only from the layout page, while icon frames are split by source document
	 * into background, layout and deco lists. Each list is filled in child order and cleared
	 * before the parse that refills it.
	 */
	public ArrayList<IconFrame> mListBackgroundIconFrame = new ArrayList<IconFrame>();
	public ArrayList<IconFrame> mListLayoutIconFrame = new ArrayList<IconFrame>();
	public ArrayList<IconFrame> mListDecoIconFrame = new ArrayList<IconFrame>();
	
	public boolean isInitSuccess = false;
	
	public Integer mSelImageCell = -1;
	public TextFrame NewTextSample;
	
	/**
	 * When true, initPageTemplate skips the deco document; resetLayout does not look at this flag.
	 */
	public boolean isPreview = true;
	
	public int m_nPageOrder = 0;
	/**
	 * When true, initPageTemplate overwrites the three inherited xml names with those of
	 * mDesign.items at m_nPageOrder; when false, it parses the names the page already holds.
	 */
	public boolean isNEW_MAKE = true;
	/**
	 * The value 22 makes every parse read from the DESIGNID_* directories; any other value uses
	 * the OUTPUT_* directories.
	 */
	public int mProductType;
	
	DesignInfo mDesign;
	
	/**
	 * Leaves every field at its default and parses nothing; clonePageTemplate uses it and then
	 * assigns the fields itself.
	 */
	public OutputPageTemplate(){}
	
	/**
	 * Parses at once with isNEW_MAKE left true, so mDesign.items must have an entry at index
	 * nPageOrder.
	 */
	public OutputPageTemplate( Context context,  int nPageOrder,  int productType,  DesignInfo design,  boolean isPreview ){
		this.mProductType = productType;
		this.mDesign = design;
		this.m_nPageOrder = nPageOrder;
		this.isPreview = isPreview;
		
		initPageTemplate( context );
	}
	
	/**
	 * Same as the constructor above, but m_nPageOrder is taken from nIndex, which is the value
	 * initPageTemplate uses to index mDesign.items.
	 */
	public OutputPageTemplate( Context context, int nPageOrder, DesignInfo design, int productType, int nIndex, boolean isPreview ){
		this.mDesign = design;
		this.mProductType = productType;
		this.isPreview = isPreview;		
		this.m_nPageOrder = nIndex;
		
		initPageTemplate( context );
	}
	
	/**
	 * Copies the xml names, background file, text and photo list from an existing page. isPreview
	 * is forced to false, so the deco file is parsed when it exists; with isNEW_MAKE false, the
	 * copied names are parsed instead of the design's.
	 */
	public OutputPageTemplate( Context context, OutputPage outputPage, int productType, DesignInfo design, boolean isNEW_MAKE, int nIndex ){
		super.mPageIdx = outputPage.mPageIdx;
		super.backgroundXml = outputPage.backgroundXml;
		super.layoutXml = outputPage.layoutXml;
		super.decoXml = outputPage.decoXml;
		super.mBackgroundFile = outputPage.mBackgroundFile;
		super.m_strLeft = outputPage.m_strLeft;
		super.m_fontLeft = outputPage.m_fontLeft;
		super.mPhotoList = outputPage.mPhotoList;
		super.mPreviewFileName = outputPage.mPreviewFileName;
		this.mProductType = productType;
		this.mDesign = design;
		this.isPreview = false;
		this.m_nPageOrder = nIndex;
		this.isNEW_MAKE = isNEW_MAKE;
		
		initPageTemplate( context );
	}
	
	/**
	 * Shallow copy: the clone shares the same Documents, nodes and frame lists, so an edit made
	 * through either object shows in both. Inherited fields other than the three xml names are not
	 * copied, and isPreview, isNEW_MAKE, m_nPageOrder and isInitSuccess keep their constructor
	 * defaults.
	 */
	public OutputPageTemplate clonePageTemplate(){
		OutputPageTemplate pageTemplate = new OutputPageTemplate();
		
		pageTemplate.mDocumentXML = mDocumentXML;
		pageTemplate.mDocumentlayoutXML = mDocumentlayoutXML;
		pageTemplate.mDocumentDecoXML = mDocumentDecoXML;
		pageTemplate.mNodePage = mNodePage;
		pageTemplate.mNodelayoutPage = mNodelayoutPage;
		pageTemplate.mNodeDecoPage = mNodeDecoPage;
		pageTemplate.mNodeBackground = mNodeBackground;
		pageTemplate.mNodeDeco = mNodeDeco;
		
		pageTemplate.mNodePreviewBackground = mNodePreviewBackground;
		
		pageTemplate.mListImageFrame = mListImageFrame;
		pageTemplate.mListBackgroundIconFrame = mListBackgroundIconFrame;
		pageTemplate.mListLayoutIconFrame = mListLayoutIconFrame;
		pageTemplate.mListDecoIconFrame = mListDecoIconFrame;
		
		pageTemplate.mProductType = mProductType;
		pageTemplate.mDesign = mDesign;
		
		pageTemplate.backgroundXml = backgroundXml;
		pageTemplate.layoutXml = layoutXml;
		pageTemplate.decoXml = decoXml;
	
		return pageTemplate;
	}
	
	/**
	 * Parses the background, layout and, when allowed, deco files for this page and rebuilds the
	 * frame lists. Afterwards isInitSuccess tells whether both a layout page and a background
	 * image were found. The checked IO, parser and SAX exceptions are printed and leave
	 * isInitSuccess false.
	 */
	public void initPageTemplate( Context context ){
		try {
		    isInitSuccess = false;

		    // Page Info Init
		    mListImageFrame.clear();
		    mListBackgroundIconFrame.clear();
		    mListLayoutIconFrame.clear();
		    mListDecoIconFrame.clear();
		    // Only the background pointers are cleared here; mNodelayoutPage, mNodeDeco and
		    // mNodePreviewBackground keep their earlier values until a new parse replaces them.
		    mNodeBackground = null;
		    mNodePage = null;

		    //NEW일때만 처리
			if (isNEW_MAKE) {
				// m_nPageOrder must be a valid index into mDesign.items; an index out of range
				// throws an unchecked exception, which the catch clauses below do not handle.
				backgroundXml = mDesign.items.get(m_nPageOrder).background_xml;
				layoutXml = mDesign.items.get(m_nPageOrder).layout_xml;
				decoXml = mDesign.items.get(m_nPageOrder).deco_xml;
			}

		    DocumentBuilderFactory factory = null;
		    DocumentBuilder builder = null;
		    factory = DocumentBuilderFactory.newInstance();
		    builder = factory.newDocumentBuilder();

			//Background Parsing
		    InputStream inputDoc = null;
			// Product type 22 reads the file from the DESIGNID directory and every other type from
			// the OUTPUT directory; the same choice repeats for the layout and deco files.
			if(mProductType == 22)
				inputDoc = new FileInputStream(GlobalConst.DESIGNID_BACKGROUND_PATH + backgroundXml);
		    else
				inputDoc = new FileInputStream(GlobalConst.OUTPUT_BACKGROUND_PATH + backgroundXml);
			mDocumentXML = builder.parse(inputDoc);
		    // Walks root, then book, then page. Only the first book element is examined, and the
		    // outer loop breaks after it even when that book has no page.
		    NodeList childNodes = mDocumentXML.getDocumentElement().getChildNodes();

		    for (int i = 0; i < childNodes.getLength(); i++) {
		        Node rootNode = childNodes.item(i);
		        if (rootNode.getNodeType() != Node.ELEMENT_NODE)
		            continue;

		        if (rootNode.getNodeName().equals("book")) {
		            NodeList f_childNodes = rootNode.getChildNodes();
		            for( int f = 0; f < f_childNodes.getLength(); f++ ){
		                Node nodeChild = f_childNodes.item(f);
		                if (nodeChild.getNodeType() != Node.ELEMENT_NODE)
		                    continue;

		                if (nodeChild.getNodeName().equals("page")) {
		                    mNodePage = nodeChild;
		                    break;
		                }
		            }
		            break;
		        }	// - book
		    }	// - for all rootNodes.length

		    // Requires that a page was found; a null mNodePage raises a NullPointerException,
		    // which none of the catch clauses below handle.
		    NodeList childNodes_1 = mNodePage.getChildNodes();

		    for (int j = 0; j < childNodes_1.getLength(); j++) {
		        Node nodePageChild = childNodes_1.item(j);
		        if (nodePageChild.getNodeType() != Node.ELEMENT_NODE)
		            continue;

		        // Every image child must carry a src attribute. When several images are marked
		        // res:background, the last one wins.
		        if (nodePageChild.getNodeName().equals("image") && nodePageChild.getAttributes().getNamedItem("src").getTextContent().equals("res:background")) {
		            mNodeBackground = nodePageChild;
		        }

			    // add Background Icon Frame
				if (nodePageChild.getNodeName().equals("image") && nodePageChild.getAttributes().getNamedItem("src").getTextContent().equals("res:icon")) {
		            IconFrame frame = new IconFrame(nodePageChild);
					mListBackgroundIconFrame.add(frame);
				}
			}
		    if (mNodeBackground != null) {
		        // The background image must carry a filename attribute; its value becomes
		        // mBackgroundFile, which getBackgroundImageName returns.
		        mBackgroundFile = mNodeBackground.getAttributes().getNamedItem("filename").getTextContent();
		    }
		    

			// Layout Parsing
			if(!layoutXml.equals("")){
				// Reached only for a non-empty layout name; otherwise the image-frame and
				// layout-icon lists stay empty, and mNodelayoutPage keeps whatever value it had
				// before.
				InputStream inputlayoutDoc = null;
				if(mProductType == 22)
					inputlayoutDoc = new FileInputStream(GlobalConst.DESIGNID_LAYOUT_PATH + layoutXml);
				else
					inputlayoutDoc = new FileInputStream(GlobalConst.OUTPUT_LAYOUT_PATH + layoutXml);
				
				mDocumentlayoutXML = builder.parse(inputlayoutDoc);
				NodeList childNodes_pre = mDocumentlayoutXML.getDocumentElement().getChildNodes();
				
				for (int i = 0; i < childNodes_pre.getLength(); i++) {
					Node rootNode = childNodes_pre.item(i);
					if (rootNode.getNodeType() != Node.ELEMENT_NODE)
						continue;

					if (rootNode.getNodeName().equals("book")) {
						NodeList f_childNodes = rootNode.getChildNodes();
						for (int f = 0; f < f_childNodes.getLength(); f++) {
							Node rootNode_f = f_childNodes.item(f);
							if (rootNode_f.getNodeType() != Node.ELEMENT_NODE)
								continue;

							if (rootNode_f.getNodeName().equals("page")) {
								mNodelayoutPage = rootNode_f;
								break;
							}
						}
						break;
					}
				}
				// As with the background, a layout file without a book/page path leaves this node
				// null and throws here.
				NodeList fs_childNodes = mNodelayoutPage.getChildNodes();

				for (int fs = 0; fs < fs_childNodes.getLength(); fs++) {

					Node nodePageChild = fs_childNodes.item(fs);
					if (nodePageChild.getNodeType() != Node.ELEMENT_NODE)
						continue;

					if (nodePageChild.getNodeName().equals("image") && nodePageChild.getAttributes().getNamedItem("src").getTextContent().equals("res:background")) {
						mNodePreviewBackground = nodePageChild;
					}

					// add ImageFrame
					if (nodePageChild.getNodeName().equals("imageFrame")) {
						// Frames are added in child order, and setValueToDocument pairs the k-th
						// frame with the k-th entry of mPhotoList, so the order in the XML decides
						// which photo fills which frame.
						ImageFrame frame = new ImageFrame(nodePageChild);
						mListImageFrame.add(frame);
					}

					// add Layout Icon Frame
					if (nodePageChild.getNodeName().equals("image") && nodePageChild.getAttributes().getNamedItem("src").getTextContent().equals("res:icon")) {
						IconFrame frame = new IconFrame(nodePageChild);
						mListLayoutIconFrame.add(frame);
					}
				}
			}
			
			
			//Deco Parsing
			if(isPreview == false && !decoXml.equals("") && (mProductType == 22 ? new File(GlobalConst.DESIGNID_DECO_PATH + decoXml).exists() : new File(GlobalConst.OUTPUT_DECO_PATH + decoXml).exists())){	
				// Reached only outside preview mode, with a non-empty deco name and an existing
				// file; a missing deco file is skipped silently rather than treated as an error.
				InputStream inputlayoutDoc = null;
				if(mProductType == 22)
					inputlayoutDoc = new FileInputStream(GlobalConst.DESIGNID_DECO_PATH + decoXml);
				else
					inputlayoutDoc = new FileInputStream(GlobalConst.OUTPUT_DECO_PATH + decoXml);
				
				mDocumentDecoXML = builder.parse(inputlayoutDoc);
			    NodeList childNodes_Deco = mDocumentDecoXML.getDocumentElement().getChildNodes();
	

			    for (int i = 0; i < childNodes_Deco.getLength(); i++) {
					Node rootNode_Deco = childNodes_Deco.item(i);
					if (rootNode_Deco.getNodeType() != Node.ELEMENT_NODE)
						continue;

					if (rootNode_Deco.getNodeName().equals("book")) {
						NodeList f_childNodes = rootNode_Deco.getChildNodes();
						for (int f = 0; f < f_childNodes.getLength(); f++) {
							Node rootNode_f = f_childNodes.item(f);
							if (rootNode_f.getNodeType() != Node.ELEMENT_NODE)
								continue;

							if (rootNode_f.getNodeName().equals("page")) {
								mNodeDeco = rootNode_f;
								break;
							}
						}
						break;
					}
			    }
				// A deco file without a book/page path leaves mNodeDeco null and throws here.
				NodeList childNodes_Deco_1 = mNodeDeco.getChildNodes();
				for (int i = 0; i < childNodes_Deco_1.getLength(); i++) {
				    Node testnodeChild = childNodes_Deco_1.item(i);
				    if (testnodeChild.getNodeType() != Node.ELEMENT_NODE)
				        continue;

				    // add Deco Icon Frame
				    if (testnodeChild.getNodeType() == Node.ELEMENT_NODE && testnodeChild.getNodeName().equals("image") && testnodeChild.getAttributes().getNamedItem("src").getTextContent().equals("res:icon")) {
				        IconFrame frame = new IconFrame(testnodeChild);
				        mListDecoIconFrame.add(frame);
				    }
				}
			}
		    
		    
			if (mNodelayoutPage == null) {
				isInitSuccess = false;
			}
			if (mNodeBackground == null) {
				isInitSuccess = false;
			}
			// Success needs both a layout page and a background image. With an empty layout name,
			// this check can pass on a layout page left over from an earlier parse.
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
	 * Re-parses only the background file under a new name and locates its page and background
	 * image again. The layout and deco data and all frame lists are left as they are.
	 */
	public void resetBackground( Context context, String backgroundXml ){
	    try {
	        isInitSuccess = false;
	
	        //Background Parsing
	        // Page Info Init
	        mNodeBackground = null;
	        mNodePage = null;
	        // The new name is stored before parsing, so it stays in place even when the parse
	        // below fails.
	        this.backgroundXml = backgroundXml;

	        DocumentBuilderFactory factory = null;
	        DocumentBuilder builder = null;
	        InputStream inputDoc = null;
	        factory = DocumentBuilderFactory.newInstance();
	        builder = factory.newDocumentBuilder();

			if(mProductType == 22)
				inputDoc = new FileInputStream(GlobalConst.DESIGNID_BACKGROUND_PATH + this.backgroundXml);
	        else
				inputDoc = new FileInputStream(GlobalConst.OUTPUT_BACKGROUND_PATH + this.backgroundXml);
	        mDocumentXML = builder.parse(inputDoc);
	        NodeList childNodes = mDocumentXML.getDocumentElement().getChildNodes();
	
	        for (int i = 0; i < childNodes.getLength(); i++) {
	            Node rootNode = childNodes.item(i);
	            if (rootNode.getNodeType() != Node.ELEMENT_NODE)
	                continue;
	
	            if (rootNode.getNodeName().equals("book")) {
	                NodeList f_childNodes = rootNode.getChildNodes();
	                for( int f = 0; f < f_childNodes.getLength(); f++ ){
	                    Node nodeChild = f_childNodes.item(f);
	                    if (nodeChild.getNodeType() != Node.ELEMENT_NODE)
	                        continue;
	
	                    if (nodeChild.getNodeName().equals("page")) {
	                        mNodePage = nodeChild;
	                        break;
	                    }
	                }	// -page
	                break;
	            }	// - book
	        }	// - for all rootNodes.length
	
	        // Requires a page in the new background file, as in initPageTemplate.
	        NodeList childNodes_1 = mNodePage.getChildNodes();
	
	        for (int j = 0; j < childNodes_1.getLength(); j++) {
	            Node nodePageChild = childNodes_1.item(j);
	            if (nodePageChild.getNodeType() != Node.ELEMENT_NODE)
	                continue;
	
	            if (nodePageChild.getNodeType() == Node.ELEMENT_NODE && nodePageChild.getNodeName().equals("image") && nodePageChild.getAttributes().getNamedItem("src").getTextContent().equals("res:background")) {
	                mNodeBackground = nodePageChild;
	            }
	        }
	        if (mNodeBackground != null) {
	            mBackgroundFile = mNodeBackground.getAttributes().getNamedItem("filename").getTextContent();
	        }
	        if (mNodeBackground == null) {
	            isInitSuccess = false;
	        }
	        // Success here depends only on finding a background image. mListBackgroundIconFrame is
	        // not rebuilt, so it still holds the icons of the previous background.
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
	 * Re-parses the layout and deco files under new names, rebuilding the image frames and the
	 * layout and deco icon lists while leaving the background untouched.
	 */
	public void resetLayout(Context context, String layoutXml, String decoXml){
	    try {
	        isInitSuccess = false;

	        // Page Info Init
	        this.layoutXml = layoutXml;
	        this.decoXml = decoXml;
	        // The lists are cleared, but mNodelayoutPage and mNodeDeco are not, so with an empty
	        // name or a missing deco file the old nodes remain.
	        mListImageFrame.clear();
	        mListLayoutIconFrame.clear();
	        mListDecoIconFrame.clear();

	        DocumentBuilderFactory factory = null;
	        DocumentBuilder builder = null;
	        factory = DocumentBuilderFactory.newInstance();
	        builder = factory.newDocumentBuilder();
	        
	        //Layout Parsing
			if(!this.layoutXml.isEmpty()) {
				// Runs only for a non-empty layout name; an empty name leaves no image frames, and
				// the getters keep reading the old layout page.
				InputStream inputDoc = null;
				if(mProductType == 22)
					inputDoc = new FileInputStream(GlobalConst.DESIGNID_LAYOUT_PATH + this.layoutXml);
				else
		        	inputDoc = new FileInputStream(GlobalConst.OUTPUT_LAYOUT_PATH + this.layoutXml);

		        mDocumentlayoutXML = builder.parse(inputDoc);
		        NodeList childNodes = mDocumentlayoutXML.getDocumentElement().getChildNodes();
		        
		        for (int i = 0; i < childNodes.getLength(); i++) {
		            Node rootNode = childNodes.item(i);
		            if (rootNode.getNodeType() != Node.ELEMENT_NODE)
		                continue;

		            if (rootNode.getNodeName().equals("book")) {
		                NodeList f_childNodes = rootNode.getChildNodes();
		                for (int f = 0; f < f_childNodes.getLength(); f++) {
		                    Node nodeChild = f_childNodes.item(f);
		                    if (nodeChild.getNodeType() != Node.ELEMENT_NODE)
		                        continue;

		                    if (nodeChild.getNodeName().equals("page")) {
		                        mNodelayoutPage = nodeChild;
		                        break;
		                    }	// - page
		                }
		                break;
		            }	// - book
		        }	// - for all rootNodes.Length

				NodeList childNodes_1 = mNodelayoutPage.getChildNodes();
				
				for (int j = 0; j < childNodes_1.getLength(); j++) {
					Node nodePageChild = childNodes_1.item(j);
					if (nodePageChild.getNodeType() != Node.ELEMENT_NODE)
						continue;
	
					// mNodePreviewBackground
					if (nodePageChild.getNodeType() == Node.ELEMENT_NODE && nodePageChild.getNodeName().equals("image") && nodePageChild.getAttributes().getNamedItem("src").getTextContent().equals("res:background")) {
						mNodePreviewBackground = nodePageChild;
					}
	
					// add ImageFrame
					if (nodePageChild.getNodeType() == Node.ELEMENT_NODE && nodePageChild.getNodeName().equals("imageFrame")) {
						ImageFrame frame = new ImageFrame(nodePageChild);
						mListImageFrame.add(frame);
					}
					
					// add Layout Icon Frame
					if (nodePageChild.getNodeType() == Node.ELEMENT_NODE && nodePageChild.getNodeName().equals("image") && nodePageChild.getAttributes().getNamedItem("src").getTextContent().equals("res:icon")) {
						IconFrame frame = new IconFrame(nodePageChild);
						mListLayoutIconFrame.add(frame);
					}
				}
			}
	        
	        // Deco Parsing
	        if(!this.decoXml.isEmpty() && (mProductType == 22 ? new File(GlobalConst.DESIGNID_DECO_PATH + this.decoXml).exists() : new File(GlobalConst.OUTPUT_DECO_PATH + this.decoXml).exists())) {
		        // Unlike initPageTemplate, this deco parse does not check isPreview, so a preview
		        // page gains deco icons after a reset.
		        InputStream inputSTREAM_2 = null;
				if(mProductType == 22)
					inputSTREAM_2 = new FileInputStream(GlobalConst.DESIGNID_DECO_PATH + this.decoXml);
		        else
		        	inputSTREAM_2 = new FileInputStream(GlobalConst.OUTPUT_DECO_PATH + this.decoXml);
		        
			    mDocumentDecoXML = builder.parse(inputSTREAM_2);
			    NodeList childNodes_2 = mDocumentDecoXML.getDocumentElement().getChildNodes();
			    for (int i = 0; i < childNodes_2.getLength(); i++) {
			        Node rootNode = childNodes_2.item(i);
			        if (rootNode.getNodeType() != Node.ELEMENT_NODE)
			            continue;
			
			        if (rootNode.getNodeName().equals("book")) {
			
			            NodeList f_childNodes = rootNode.getChildNodes();
			            for (int f = 0; f < f_childNodes.getLength(); f++) {
			                Node nodeChild = f_childNodes.item(f);
			                if (nodeChild.getNodeType() != Node.ELEMENT_NODE)
			                    continue;
			
			                if (nodeChild.getNodeType() == Node.ELEMENT_NODE && nodeChild.getNodeName().equals("page")) {
			                    mNodeDeco = nodeChild;
			                    break;
			                }
			            }	// - page
			            break;
			        }	// - book
			    }	// - for all rootNodes.Length
			    NodeList childNodes_Deco_1 = mNodeDeco.getChildNodes();
			    
			    for (int i = 0; i < childNodes_Deco_1.getLength(); i++) {
			        Node testnodeChild = childNodes_Deco_1.item(i);
			        if (testnodeChild.getNodeType() != Node.ELEMENT_NODE)
			            continue;
			
			        // add Deco Icon Frame
			        if (testnodeChild.getNodeType() == Node.ELEMENT_NODE && testnodeChild.getNodeName().equals("image") && testnodeChild.getAttributes().getNamedItem("src").getTextContent().equals("res:icon")) {
			            IconFrame frame = new IconFrame(testnodeChild);
			            mListDecoIconFrame.add(frame);
			        }
			    }
	        }
		        
	        // Set true whenever execution gets this far, even when the layout name was empty or
	        // the deco file was skipped; a caught exception leaves it false.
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
	 * Returns 0 until a layout page exists; after that, the page must carry a numeric width
	 * attribute, or the parse throws.
	 */
	public float getPreviewPageWidth(){
		if (mNodelayoutPage == null) return 0;
		return Float.parseFloat( mNodelayoutPage.getAttributes().getNamedItem("width").getTextContent() );
	}
	
	public float getPreviewPageHeight(){
		if (mNodelayoutPage == null) return 0;
		return Float.parseFloat(mNodelayoutPage.getAttributes().getNamedItem("height").getTextContent() );
	}
	
	/**
	 * Size of the background page, which is the page the merge in setValueToDocument writes into;
	 * returns 0 before a successful parse.
	 */
	public float getPageWidth(){
		if (mNodePage == null) return 0;
		return Float.parseFloat(mNodePage.getAttributes().getNamedItem("width").getTextContent() );
	}
	
	public float getPageHeight(){
		if (mNodePage == null) return 0;
		return Float.parseFloat(mNodePage.getAttributes().getNamedItem("height").getTextContent() );
	}
	
	/**
	 * Returns null unless a background image node was found, even when setBackgroundImageName has
	 * stored a name.
	 */
	public String getBackgroundImageName(){
		String imageName = null;
		if( mNodeBackground != null )
			imageName = mBackgroundFile;
		return imageName;
	}
	
	public void setBackgroundImageName( String imageName ){
		mBackgroundFile = imageName;
	}
	
	/**
	 * Re-runs the full initPageTemplate, which replaces all three Documents, so attribute edits
	 * made earlier on frame nodes are lost and the frame lists are rebuilt.
	 */
	public void setHasBorder( Context context, boolean isHasBorder ){
		initPageTemplate( context );
	}
	
	/**
	 * Merges photos, frames and icons into the background page of mDocumentXML. Each image frame
	 * first gets its photo and border, and deep clones of the frames and icons are then appended
	 * in layering order. Calling it again appends a second set of clones.
	 */
	public void setValueToDocument( String srcPath, Context context ){
		ArrayList<Node> nodeImages = new ArrayList<Node>(); 
		ArrayList<Node> nodeIconFrame_layout = new ArrayList<Node>();
		ArrayList<Node> nodeIconFrame_deco = new ArrayList<Node>();
		Element curNode = (Element) mNodePage;
		Attr attr;
		// createAttribute yields an attribute with an empty value, so the page gets type="" and
		// any existing type attribute is replaced.
		attr = mDocumentXML.createAttribute("type");
		this.mNodePage.getAttributes().setNamedItem(attr);
		
		// mPhotoList must hold at least as many entries as there are image frames. A null entry
		// skips its frame, so that frame is not appended at all.
		for( int k=0; k<mListImageFrame.size(); k++ ){
			ImageFrame imageFrame = mListImageFrame.get(k);
			DicaBookFile imageInfo = mPhotoList.get(k);
			if( imageInfo != null ){	
				// setSrcNode edits the frame node inside the layout document itself, so each call
				// adds another image child to it.
				imageFrame.setSrcNode(srcPath, imageInfo);
				if (imageInfo.m_nBorderColorIdx > -1)
					imageFrame.setImageBorder(imageInfo.m_nBorderColorIdx);
				// The clone is taken after the edits, so it carries the new image child, the
				// resized rect and the border style.
				nodeImages.add((Node) imageFrame.curNode.cloneNode(true));
			}
		}
		
		if(mListLayoutIconFrame.size() > 0){
			for (IconFrame Icon : mListLayoutIconFrame) {
				nodeIconFrame_layout.add((Node) Icon.curNode.cloneNode(true));
			}					
		}
		
		if(mListDecoIconFrame.size() > 0){
			for (IconFrame Icon : mListDecoIconFrame) {
				nodeIconFrame_deco.add((Node) Icon.curNode.cloneNode(true));
			}					
		}
		
		
		// Icons whose id contains "low" go first. adoptNode moves each clone into the background
		// document; appending a node from another document would throw a DOM WRONG_DOCUMENT_ERR.
		for (int i = 0; i < nodeIconFrame_layout.size(); i++) {
			Element icon = (Element) nodeIconFrame_layout.get(i);
			String str = icon.getAttribute("id");
			if (str.contains("low")) {
				mDocumentXML.adoptNode(nodeIconFrame_layout.get(i));
				curNode.appendChild(nodeIconFrame_layout.get(i));
			}
		}
		
		for (int i = 0; i < nodeIconFrame_deco.size(); i++) {
			Element icon = (Element) nodeIconFrame_deco.get(i);
			String str = icon.getAttribute("id");
			if (str.contains("low")) {
				mDocumentXML.adoptNode(nodeIconFrame_deco.get(i));
				curNode.appendChild(nodeIconFrame_deco.get(i));
			}
		}

		// Image frames sit between the low and high icons in child order. For example, layout
		// icons a_low and b_high plus deco icon c_low produce a_low, c_low, the frames, then
		// b_high.
		for (int i = 0; i < nodeImages.size(); i++) {
			mDocumentXML.adoptNode(nodeImages.get(i));
			curNode.appendChild(nodeImages.get(i));
		}
		
		
		// Icons whose id contains "high" go last. An id containing both words is appended twice,
		// and the second append moves it to the end; an id with neither word is never added.
		for (int i = 0; i < nodeIconFrame_layout.size(); i++) {
			Element icon = (Element) nodeIconFrame_layout.get(i);
			String str = icon.getAttribute("id");
			if (str.contains("high")) {
				mDocumentXML.adoptNode(nodeIconFrame_layout.get(i));
				curNode.appendChild(nodeIconFrame_layout.get(i));
			}
		}
		
		for (int i = 0; i < nodeIconFrame_deco.size(); i++) {
			Element icon = (Element) nodeIconFrame_deco.get(i);
			String str = icon.getAttribute("id");
			if (str.contains("high")) {
				mDocumentXML.adoptNode(nodeIconFrame_deco.get(i));
				curNode.appendChild(nodeIconFrame_deco.get(i));
			}
		}
		
	}
	
	/**
	 * Applies the same border colour index to every image frame; see ImageFrame.setImageBorder for
	 * the index rules.
	 */
	public void setImageBorder( int colorIdx ){
		for( int k=0; k<mListImageFrame.size(); k++ ){
			ImageFrame imageFrame = mListImageFrame.get(k);
			imageFrame.setImageBorder(colorIdx);
		}
	}
	
	/**
	 * Base for the frame wrappers: keeps the live DOM node and its position and size parsed as
	 * floats.
	 */
	public class PageElement implements Serializable {
		
		public Node curNode;
		
		public float x;
		public float y;
		public float width;
		public float height;
		
		/**
		 * The node must carry x, y, width and height. A missing attribute throws
		 * NullPointerException and a non-numeric one throws NumberFormatException, both unchecked,
		 * so they escape the catch clauses of the parse methods.
		 */
		public PageElement( Node node ){
			curNode = node;
			x = Float.parseFloat(curNode.getAttributes().getNamedItem("x").getTextContent());
			y = Float.parseFloat(curNode.getAttributes().getNamedItem("y").getTextContent());
			width = Float.parseFloat(curNode.getAttributes().getNamedItem("width").getTextContent());
			height = Float.parseFloat(curNode.getAttributes().getNamedItem("height").getTextContent());
		}
		
		public PageElement(){}
	}
	
	public class IconFrame extends PageElement {
		
		public String id;
		public String filename;
		
		/**
		 * Besides the four geometry attributes, an icon node must carry id and filename;
		 * setValueToDocument sorts icons into layers by matching "low" and "high" in the id.
		 */
		public IconFrame(Node node){
			super(node);
			id = curNode.getAttributes().getNamedItem("id").getTextContent();
			filename = curNode.getAttributes().getNamedItem("filename").getTextContent();
		}
	}
	
	public class ImageFrame extends PageElement implements Serializable {
		
		public int mImageType;
		public boolean mIsEdited = false;
		public String groupName = "";
		
		/**
		 * The publogapp attribute sets mImageType: the first listed value gives 1 and the second
		 * gives 2. A missing attribute or any other value leaves it at 0.
		 */
		public ImageFrame( Node node ){
			super(node);
			
			if (curNode.getAttributes().getNamedItem("publogapp") != null) {
				String app = curNode.getAttributes().getNamedItem("publogapp").getTextContent();
				if (app.equals("왼쪽사진")) {
					mImageType = 1;
				} else if (app.equals("오른쪽사진")) {
					mImageType = 2;
				}
			}
		}

		
		/**
		 * Writes one photo into this frame. For an edited photo it resizes the frame rect, then
		 * builds an image element holding the photo's file name, pixel size, alignment and
		 * rotation and appends it to the frame node. Any exception is logged, and the edits made
		 * up to that point remain.
		 */
		public void setSrcNode( String srcPath, DicaBookFile info ){
			try{
				float nx = x;
				float ny = y;
				float nwidth = width;
				float nheight = height;
				if( info.mIsEdited ){
					// With a border, the rect is inset by 4.55 on each side, so the size shrinks
					// by 9.1 and the rect keeps its centre. For example, x=100 and width=200
					// become x=104.55 and width=190.9.
					if (info.m_nBorderColorIdx > -1) {	// If has border - resize rect
						nx = x + 4.55f;
						ny = y + 4.55f;
						nwidth = width - 9.1f;
						nheight = height - 9.1f;
					}
					
					Node attr;
					
					// xml attribute x=""
					attr = mDocumentlayoutXML.createAttribute("x");
					attr.setTextContent( nx + "" );
					curNode.getAttributes().setNamedItem( attr );
					
					// xml attribute y=""
					attr = mDocumentlayoutXML.createAttribute("y");
					attr.setTextContent( ny + "" );
					curNode.getAttributes().setNamedItem( attr );
					
					// xml attribute width=""
					attr = mDocumentlayoutXML.createAttribute("width");
					attr.setTextContent( nwidth + "");
					curNode.getAttributes().setNamedItem( attr );
					
					// xml attribute height=""
					attr = mDocumentlayoutXML.createAttribute("height");
					attr.setTextContent( nheight + "" );
					curNode.getAttributes().setNamedItem( attr );	
				}
				
				// The element is created by the background document and then adopted into the
				// layout document before it is appended to curNode. Its attributes, also created
				// by the background document, move with it.
				Node nodeImage = mDocumentXML.createElement("image");
				if( info.mIsEdited ){
					float nodex;
					float nodey;
					float nodewidth;
					float nodeheight;
					if (info.m_nBorderColorIdx > -1) {
						// The edited photo rectangle comes from the DicaBookFile edges, with the
						// same inset when a border is used. For example, left=10 and right=110
						// give width 100, or x=14.55 and width 90.9 with a border.
						nodex = (info.mImageLeft + 4.55f);
						nodey = (info.mImageTop + 4.55f);
						nodewidth = ((info.mImageRight - info.mImageLeft) - 9.1f);
						nodeheight = ((info.mImageBottom - info.mImageTop) - 9.1f);
					} else {
						nodex = (info.mImageLeft);
						nodey = (info.mImageTop);
						nodewidth = (info.mImageRight - info.mImageLeft);
						nodeheight = (info.mImageBottom - info.mImageTop);
					}
					
					// xml attribute x=""
					Node attr;
					attr = mDocumentXML.createAttribute("x");
					attr.setTextContent( nodex + "" );
					nodeImage.getAttributes().setNamedItem(attr);
					
					// xml attribute y=""
					attr = mDocumentXML.createAttribute("y");
					attr.setTextContent( nodey + "" );
					nodeImage.getAttributes().setNamedItem(attr);
					
					// xml attribute width=""
					attr = mDocumentXML.createAttribute("width");
					attr.setTextContent( nodewidth + "" );
					nodeImage.getAttributes().setNamedItem(attr);
					
					// xml attribute height=""
					attr = mDocumentXML.createAttribute("height");
					attr.setTextContent( nodeheight + "" );
					nodeImage.getAttributes().setNamedItem(attr);
				}

				Node attr = mDocumentXML.createAttribute("filename");
				// For example, uploadFileName "p1" with extension "jpg" gives filename "p1.jpg",
				// and src becomes srcPath followed by "p1.jpg", so srcPath must end with its own
				// separator.
				attr.setTextContent( info.uploadFileName + "." + info.getFileExtension() );
				nodeImage.getAttributes().setNamedItem(attr);
				
				attr = mDocumentXML.createAttribute("src");
				attr.setTextContent( srcPath + info.uploadFileName + "." + info.getFileExtension() );
				nodeImage.getAttributes().setNamedItem(attr);
				
				// get width, height
				BitmapFactory.Options options = new BitmapFactory.Options();
				// Bounds-only decoding reads the image size without loading its pixels; when
				// decoding fails, BitmapFactory reports -1 for both sizes.
				options.inJustDecodeBounds = true;
				BitmapFactory.decodeFile(info.m_strFilePath, options);
				int srcWidth = options.outWidth;
				int srcHeight = options.outHeight;
				
				attr = mDocumentXML.createAttribute("src-width");
				attr.setTextContent(srcWidth + "");
				nodeImage.getAttributes().setNamedItem(attr);
				
				attr = mDocumentXML.createAttribute("src-height");
				attr.setTextContent(srcHeight + "");
				nodeImage.getAttributes().setNamedItem(attr);
				
				attr = mDocumentXML.createAttribute("filter");
				attr.setTextContent( "color:none" );
				nodeImage.getAttributes().setNamedItem(attr);
				
				attr = mDocumentXML.createAttribute("align");
				// Edited photos stretch to the exact rectangle written above; unedited ones use
				// outer alignment within the frame.
				if( info.mIsEdited ){
					attr.setTextContent( "stretch" );
				}else{
					attr.setTextContent( "outer" );
				}
				nodeImage.getAttributes().setNamedItem(attr);
				
				attr = mDocumentXML.createAttribute("rotate-flip");
				// Only the rotations 0, 90, 180 and 270 are mapped; any other value leaves
				// rotate-flip as an empty string.
				if( info.m_nRotation == 0 ){
					attr.setTextContent( "none" );
				}else if( info.m_nRotation == 90 ){
					attr.setTextContent( "rotate90" );
				}else if( info.m_nRotation == 180 ){
					attr.setTextContent( "rotate180" );
				}else if( info.m_nRotation == 270 ){
					attr.setTextContent( "rotate270" );
				}
				nodeImage.getAttributes().setNamedItem(attr);
				
				mDocumentlayoutXML.adoptNode(nodeImage);
				curNode.appendChild(nodeImage);
			}catch (Exception e ){
				Log.e("Error", "Error =" + e);				
			}
		}
		
		
		/**
		 * Styles the first rect child of the frame node with the given border colour and marks it
		 * target="auto". A frame without a rect child is left unchanged.
		 */
		public void setImageBorder( int borderColorIdx ){
			// set border
			NodeList childNodes_1 = curNode.getChildNodes();
			for( int j=0; j<childNodes_1.getLength(); j++ ){
				Node nodePageChild = childNodes_1.item(j);
				if( nodePageChild.getNodeType() != Node.ELEMENT_NODE ) continue;
				
				if( nodePageChild.getNodeName().equals("rect") ){
					// borderColorIdx must index RORDER_COLORS_STR; setValueToDocument calls this
					// only for indexes above -1, but an index past the end of the array throws.
					String rgb = PhotoBookContents.RORDER_COLORS_STR[borderColorIdx];
					// Fill and stroke use the same colour, with a stroke width of 7. The rect must
					// already have a style attribute, whose value is replaced entirely.
					String styleStr = "fill:" + rgb + ";fill-opacity:1; stroke:" + rgb + ";stroke-width:7;stroke-opacity:1;stroke-dash:solid;stroke-join:miter;stroke-cap:butt;stroke-start-anchor:none;stroke-end-anchor:none;";
					nodePageChild.getAttributes().getNamedItem("style").setTextContent( styleStr );
					
					// xml attribute target=""
					Node attr = mDocumentlayoutXML.createAttribute("target");
					attr.setTextContent("auto");
					nodePageChild.getAttributes().setNamedItem(attr);
					
					return;
				}
			}

			return;
		}
	}
	
	/**
	 * Wraps a text node and reads its type, movability and style (colour, size, alignment) into
	 * fields that callers can edit. setTextContent and setTextFont write text and font back into
	 * the node.
	 */
	public class TextFrame extends PageElement {
		
		public String id;
		public String text = "";
		public int colorR, colorG, colorB;
		public int mTextType = -1;
		public Paint.Align mTextAlign = Paint.Align.CENTER;
		public String mVerticalAlign = "top";
		public String mFontName = "nanumgothic";
		public int mFontSize = 14;
		public String groupName = "";
		public int mTextKind = 9;
		public boolean mNoMove = false;
		public int mTextWidth = 0;
		
		public TextFrame( ){}
		
		/**
		 * Any exception while parsing is printed, and the fields not yet reached keep their
		 * defaults, including mTextType possibly staying -1.
		 */
		public TextFrame( Node node ){
			super(node);
			
			try {
				if (curNode.getAttributes().getNamedItem("id") != null)
					id = curNode.getAttributes().getNamedItem("id").getTextContent();
				// The id is read only when present. An id of book_textbox selects type 1, which a
				// publogapp value below can still override.
				if (id.equals("book_textbox")){
					mTextType = 1;
				}
				
				// TextType
				if (curNode.getAttributes().getNamedItem("publogapp") != null) {
					// Each listed publogapp value maps to one type from 1 to 8, and two different
					// values both give 1. An unlisted value leaves the type as it was.
					String app = curNode.getAttributes().getNamedItem("publogapp").getTextContent();
					if (app.equals("왼쪽촬영일")) {
						mTextType = 3;
					} else if (app.equals("왼쪽글쓰기")) {
						mTextType = 1;
					} else if (app.equals("오른쪽촬영일")) {
						mTextType = 4;
					} else if (app.equals("오른쪽글쓰기")) {
						mTextType = 2;
					} else if( app.equals("가로제목") ){
						mTextType = 5;
					} else if( app.equals("세로제목") ){
						mTextType = 6;
					}  else if( app.equals("글쓰기") ){
						mTextType = 1;
					}   else if( app.equals("지은이") ){
						mTextType = 7;
					}   else if( app.equals("만든일") ){
						mTextType = 8;
					}
				}
				
				// Control
				if( curNode.getAttributes().getNamedItem("ctrl") != null ){
					// Any ctrl value containing "nomove" locks the frame against moving; a ctrl
					// attribute without it sets mNoMove false.
					if( curNode.getAttributes().getNamedItem("ctrl").getTextContent().contains("nomove") ){
						mNoMove = true;
					}else{
						mNoMove = false;
					}
				}
				
				// With no type found so far, the angle attribute decides: it is truncated to an
				// int, so 0.4 gives type 5 and 90 gives type 6. The node then needs an angle
				// attribute.
				if (mTextType == -1) {
					// angle = 0
					if ((int) Float.parseFloat(curNode.getAttributes().getNamedItem("angle").getTextContent()) == 0) {
						mTextType = 5;
					} else {
						mTextType = 6;
					}
				}
				
				NodeList childNodes_1 = curNode.getChildNodes();
				for (int ik = 0; ik < childNodes_1.getLength(); ik++) {
					Node nodePageChild = childNodes_1.item(ik);
					if (nodePageChild.getNodeType() != Node.ELEMENT_NODE)
				        continue;
	
					// text
					if (nodePageChild.getNodeType() == Node.ELEMENT_NODE && nodePageChild.getNodeName().equals("text")) {
						text = nodePageChild.getTextContent();
						
				        String styleStr = nodePageChild.getAttributes().getNamedItem("style").getTextContent();
				        // Style pairs are matched by exact key after splitting on ";" and then
				        // ":", so a key with a leading space, such as " font-size", is not
				        // recognised.
				        String[] pairs = styleStr.split(";");
				        for (String p : pairs) {
				            String[] cols = p.split(":");
				            if (cols[0].equals("color")) {
				                // Expects a value like rgb(12,34,56), giving R=12, G=34 and B=56.
				                // A space after a comma makes parseInt throw, which the outer
				                // catch prints.
				                String[] nColor = cols[1].split("\\(");
				                String[] nRGB = nColor[1].split("\\)");
				                String[] rgb = nRGB[0].split(",");
				                colorR = Integer.parseInt(rgb[0]);
				                colorG = Integer.parseInt(rgb[1]);
				                colorB = Integer.parseInt(rgb[2]);
				            } else if (cols[0].equals("font-size")) {
				                // Font size is truncated toward zero, so "14.5" gives 14; this
				                // stored size is what the font setters write back.
				                mFontSize = (int) Float.parseFloat(cols[1]);
				            } else if (cols[0].equals("text-align")) {
				                // Only left and right change the alignment; any other value keeps
				                // the CENTER default.
				                if (cols[1].equals("left")) {
				                    mTextAlign = Paint.Align.LEFT;
				                } else if (cols[1].equals("right")) {
				                    mTextAlign = Paint.Align.RIGHT;
				                }
				            } else if (cols[0].equals("vertical-align")) {
				                if (cols[1] != null && !cols[1].equals("")) {
				                    mVerticalAlign = cols[1];
				                }
				            }
				        }
				    }
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		
		/**
		 * Copies every field but shares curNode, so text written through the copy edits the same
		 * DOM node as the original.
		 */
		public TextFrame copy(){
			TextFrame newTextFrame = new TextFrame();
			
			newTextFrame.id = id;
			newTextFrame.text = text;
			newTextFrame.colorR = colorR;
			newTextFrame.colorG = colorG;
			newTextFrame.colorB = colorB;
			newTextFrame.mTextType = mTextType;
			newTextFrame.mTextAlign = mTextAlign;
			newTextFrame.mVerticalAlign = mVerticalAlign;
			newTextFrame.mFontName = mFontName;
			newTextFrame.mFontSize = mFontSize;
			newTextFrame.groupName = groupName;
			newTextFrame.mTextKind = mTextKind;
			newTextFrame.mNoMove = mNoMove;
			newTextFrame.mTextWidth = mTextWidth;
			
			newTextFrame.x = x;
			newTextFrame.y = y;
			newTextFrame.width = width;
			newTextFrame.height = height;
			newTextFrame.curNode = curNode;
			
			return newTextFrame;
		}
		
		/**
		 * Replaces the text of the first text child and rebuilds its style with the given font
		 * name and the stored mFontSize. Every other style pair is kept as it was.
		 */
		public void setTextContent( String strNewText, String strFontName ){
			NodeList childNodes_1 = curNode.getChildNodes();

	        for (int ik = 0; ik < childNodes_1.getLength(); ik++) {
	            Node nodePageChild = childNodes_1.item(ik);
	            if (nodePageChild.getNodeType() != Node.ELEMENT_NODE)
	                continue;

	            if (nodePageChild.getNodeName().equals("text")) {
	                // setText
	                nodePageChild.setTextContent(strNewText);

	                // setFontSize, setFontName
	                String styleStr = nodePageChild.getAttributes().getNamedItem("style")
	                        .getTextContent();
	                // The style is rebuilt pair by pair: font-family is replaced, font-size is
	                // rewritten from mFontSize rather than from the old value, and other pairs are
	                // copied with their ";". A style without these keys gains neither.
	                String[] pairs = styleStr.split(";");
	                String strRes = "";
	                for (String p : pairs) {
	                    String[] cols = p.split(":");
	                    if (cols[0].equals("font-family")) {
	                        strRes += ("font-family:'" + strFontName + "';");
	                    } else if (cols[0].equals("font-size")) {
	                    	// One specific font name gets 4 points more. For example, mFontSize 14
	                    	// writes font-size:'18.000000' for that font and font-size:'14.000000'
	                    	// for any other.
	                    	if(strFontName.equals("나눔손글씨 펜"))
	                    		strRes += ("font-size:'" + (mFontSize + 4) + ".000000';");
	                    	else
	                    		strRes += ("font-size:'" + mFontSize + ".000000';");
	                    } else {
	                        strRes += p + ";";
	                    }

	                }
	                // The style attribute must already exist; only the first text child is changed
	                // before the method returns.
	                nodePageChild.getAttributes().getNamedItem("style").setTextContent(strRes);

	                return;
	            }
	        }
		}

		/**
		 * Same style rebuild as setTextContent, leaving the text itself unchanged: the font-family
		 * is replaced and the font-size is rewritten from mFontSize.
		 */
		public void setTextFont(String strFontName) {
			NodeList childNodes_1 = curNode.getChildNodes();

	        for (int ik = 0; ik < childNodes_1.getLength(); ik++) {
	            Node nodePageChild = childNodes_1.item(ik);
	            if (nodePageChild.getNodeType() != Node.ELEMENT_NODE)
	                continue;

	            if (nodePageChild.getNodeName().equals("text")) {
	                // setFontSize, setFontName
	                String styleStr = nodePageChild.getAttributes().getNamedItem("style")
	                        .getTextContent();
	                String[] pairs = styleStr.split(";");
	                String strRes = "";
	                for (String p : pairs) {
	                    String[] cols = p.split(":");
	                    if (cols[0].equals("font-family")) {
	                        strRes += ("font-family:'" + strFontName + "';");
	                    } else if (cols[0].equals("font-size")) {
		                    if(strFontName.equals("나눔손글씨 펜"))
		                    	strRes += ("font-size:'" + (mFontSize + 4) + ".000000';");
		                    else
		                    	strRes += ("font-size:'" + mFontSize + ".000000';");
	                    } else {
	                        strRes += p + ";";
	                    }

	                }
	                nodePageChild.getAttributes().getNamedItem("style").setTextContent(strRes);

	                return;
	            }
	        }
	    }
	}
	
}
