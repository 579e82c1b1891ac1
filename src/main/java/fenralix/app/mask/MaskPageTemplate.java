/*
 * Loads a page template from an XML file under the mask directory, turns its layout into editable
 * frames, and writes chosen photos back into the page as image elements. The same file is parsed
 * twice into two DOM documents: one holds the page and its background image, the other the layout
 * with image frames, icons and an optional margin. initPageTemplate, or resetPage plus
 * resetLayout, must run before the getters or setValueToDocument, because those read the page,
 * background and frame state it sets. setValueToDocument calls each ImageFrame's setSrcNode with
 * the matching photo and copies the result, with the layered icons, into the page document.
 */
package fenralix.app.mask;

import android.content.Context;
import android.graphics.BitmapFactory;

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

import fenralix.app.data.PhotoFrameFile;
import fenralix.app.photobook.PhotoBookContents;
import fenralix.app.utils.GlobalConst;

public class MaskPageTemplate extends MaskFramePage {
    /**
     * The first page element under the first book element of mDocumentXML; setValueToDocument
     * edits its children in place.
     */
    public Node mNodePage;
    /**
     * The matching page element in mDocumentlayoutXML, a separate tree, so its descendants must be
     * adopted into mDocumentXML before they can be appended to mNodePage.
     */
    public Node mNodelayoutPage;

    /**
     * Background image element inside mNodePage; its attributes give the page size and the
     * background file name.
     */
    public Node mNodeBackground;
    Document mDocumentXML;
    Document mDocumentlayoutXML;
    Document mDocumentDecoXML;
    /**
     * Frames built from the imageFrame elements of the layout page, in document order; frame i is
     * paired with entry i of the photo list in setValueToDocument.
     */
    public ArrayList<ImageFrame> mListImageFrame;
    public ArrayList<IconFrame> mListIconFrame;
    /**
     * Icons found in the page document itself, as opposed to mListIconFrame, which is filled from
     * the layout document.
     */
    public ArrayList<IconFrame> mListBackgroundIconFrame;
    /**
     * True only when the last load found the nodes it needs; every load method sets it false
     * first, so a caught parse or IO error leaves it false.
     */
    public boolean isInitSuccess;
    public boolean isNewMake;
    public Margin mMargin;
    public Integer mSelImageCell;
    public int m_nPageOrder;

    public MaskPageTemplate() {
        mNodePage = null;
        mNodeBackground = null;
        mNodelayoutPage = null;
        mListImageFrame = new ArrayList<ImageFrame>();
        mListBackgroundIconFrame = new ArrayList<IconFrame>();
        mListIconFrame = new ArrayList<IconFrame>();
        isInitSuccess = false;
        mSelImageCell = -1;
        m_nPageOrder =  0;
        isNewMake = true;
    }

    /**
     * xml is assigned before initPageTemplate runs because the loader builds its file path from
     * it; the Context is passed along but the loader does not read it.
     */
    public MaskPageTemplate(Context act, String fileName, boolean _isNewMake) {
        this();
        this.xml = fileName;
        isNewMake = _isNewMake;
        initPageTemplate(act);
    }

    /**
     * Rebuilds all state from the file: clears the three frame lists and the page references,
     * parses the page tree, then parses the same file again as the layout tree. Only IOException,
     * ParserConfigurationException and SAXException are caught and printed. The scans rely on a
     * book and page path existing and on each image child carrying type and src attributes, since
     * those values are used without null checks.
     */
    public void initPageTemplate(Context act) {
        try {
            isInitSuccess = false;
            mListImageFrame.clear();
            mListBackgroundIconFrame.clear();
            mListIconFrame.clear();

            mNodeBackground = null;
            mNodePage = null;
            DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
            DocumentBuilder builder = factory.newDocumentBuilder();

            FileInputStream xmlStream = new FileInputStream(GlobalConst.MASK_XML_DIR+ xml);
            try {
                mDocumentXML = builder.parse(xmlStream);
            } finally {
                xmlStream.close();
            }

            // Only the first book child of the root is searched, and within it only the first
            // page; the two breaks stop both scans there.
            NodeList rootNodeList = (NodeList) mDocumentXML.getDocumentElement()
                    .getChildNodes();
            for (int i = 0; i < rootNodeList.getLength(); i++) {
                Node curNode = rootNodeList.item(i);
                if (curNode.getNodeType() != Node.ELEMENT_NODE) {
                    continue;
                }
                if (curNode.getNodeName().equals("book")) {
                    NodeList pageLsit = (NodeList) curNode.getChildNodes();
                    for (int j = 0; j < pageLsit.getLength(); j++) {
                        Node pageNode = pageLsit.item(j);
                        if (pageNode.getNodeType() != Node.ELEMENT_NODE) {
                            continue;
                        }
                        if (pageNode.getNodeName().equals("page")) {
                            mNodePage = pageNode;
                            break;
                        }
                    }
                    break;
                }
            }
            NodeList elementList = (NodeList) mNodePage.getChildNodes();
            for (int i = 0; i < elementList.getLength(); i++) {
                Node curNode = elementList.item(i);
                if (curNode.getNodeType() != Node.ELEMENT_NODE) {
                    continue;
                }
                // If several images have type background, the last one in document order becomes
                // mNodeBackground.
                if (curNode.getNodeName().equals("image")) {
                    if (curNode.getAttributes().getNamedItem("type")
                            .getTextContent().equals("background")) {
                        mNodeBackground = curNode;
                    }
                }
                // Tested separately from the type check, so one image can be both the background
                // and a background icon.
                if (curNode.getNodeName().equals("image")) {
                    if (curNode.getAttributes().getNamedItem("src")
                            .getTextContent().equals("res:icon")) {
                        IconFrame frame = new IconFrame(curNode);
                        mListBackgroundIconFrame.add(frame);
                    }
                }
            }
            // mBackgroundFile is only refreshed when a background exists; it is not cleared when
            // none is found.
            if (mNodeBackground != null) {
                mBackgroundFile = mNodeBackground.getAttributes()
                        .getNamedItem("filename").getTextContent();
            }
            // A second, independent parse of the same file yields the layout tree whose nodes the
            // frames wrap and setSrcNode edits, so those edits stay out of mDocumentXML until
            // setValueToDocument copies them over.
            if (!xml.equals("")) {
                FileInputStream layoutStream = new FileInputStream(GlobalConst.MASK_XML_DIR + xml);
                try {
                    mDocumentlayoutXML = builder.parse(layoutStream);
                } finally {
                    layoutStream.close();
                }
                rootNodeList = (NodeList) mDocumentlayoutXML.getDocumentElement().getChildNodes();
                for (int i = 0; i < rootNodeList.getLength(); i++) {
                    Node curNode = rootNodeList.item(i);
                    if (curNode.getNodeType() != Node.ELEMENT_NODE)
                        continue;
                    if (curNode.getNodeName().equals("book")) {
                        NodeList pageLsit = (NodeList) curNode.getChildNodes();
                        for (int j = 0; j < pageLsit.getLength(); j++) {
                            Node pageNode = pageLsit.item(j);
                            if (pageNode.getNodeType() != Node.ELEMENT_NODE)
                                continue;
                            if (pageNode.getNodeName().equals("page")) {
                                mNodelayoutPage = pageNode;
                                break;
                            }
                        }
                        break;
                    }
                }
            }
            elementList = (NodeList) mNodelayoutPage.getChildNodes();
            for (int i = 0; i < elementList.getLength(); i++) {
                Node curNode = elementList.item(i);
                if (curNode.getNodeType() != Node.ELEMENT_NODE)
                    continue;
                if (curNode.getNodeName().equals("imageFrame")) {
                    ImageFrame frame = new ImageFrame(curNode);
                    mListImageFrame.add(frame);
                }
                // Layout icons are picked here by type icon, whereas resetLayout picks them by src
                // res:icon.
                if (curNode.getNodeName().equals("image")) {
                    if (curNode.getAttributes().getNamedItem("type")
                            .getTextContent().equals("icon")) {
                        IconFrame frame = new IconFrame(curNode);
                        mListIconFrame.add(frame);
                    }
                }
                // With several margin elements the last one wins; with none, mMargin keeps
                // whatever value it had before.
                if (curNode.getNodeName().equals("margin")) {
                    mMargin = new Margin(curNode);
                }
            }
            if (mNodelayoutPage == null) {
                isInitSuccess = false;
            }
            if (mNodeBackground == null) {
                isInitSuccess = false;
            }
            // Success needs both a layout page and a background; the frame lists may still be
            // empty.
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
     * Reloads only the page document from xml_file, leaving the layout tree, the frame lists and
     * mNodelayoutPage as they are. Unlike initPageTemplate, the background is the image whose src
     * is res:background, and mListBackgroundIconFrame is neither cleared nor refilled. xml is
     * replaced before parsing, so a failed parse still leaves the new name stored.
     */
    public void resetPage(Context act, String xml_file) {
        try {
            isInitSuccess = false;
            mNodeBackground = null;
            mNodePage = null;
            xml = xml_file;
            DocumentBuilderFactory factory = DocumentBuilderFactory
                    .newInstance();
            DocumentBuilder builder = factory.newDocumentBuilder();
            FileInputStream xmlStream = new FileInputStream(GlobalConst.MASK_XML_DIR+ xml);
            try {
                mDocumentXML = builder.parse(xmlStream);
            } finally {
                xmlStream.close();
            }
            NodeList rootNodeList = (NodeList) mDocumentXML
                    .getDocumentElement().getChildNodes();
            for (int i = 0; i < rootNodeList.getLength(); i++) {
                Node curNode = rootNodeList.item(i);
                if (curNode.getNodeType() != Node.ELEMENT_NODE) {
                    continue;
                }
                if (curNode.getNodeName().equals("book")) {
                    NodeList pageLsit = (NodeList) curNode.getChildNodes();
                    for (int j = 0; j < pageLsit.getLength(); j++) {
                        Node pageNode = pageLsit.item(j);
                        if (pageNode.getNodeType() != Node.ELEMENT_NODE) {
                            continue;
                        }
                        if (pageNode.getNodeName().equals("page")) {
                            mNodePage = pageNode;
                            break;
                        }
                    }
                    break;
                }
            }
            NodeList elementList = (NodeList) mNodePage.getChildNodes();
            for (int i = 0; i < elementList.getLength(); i++) {
                Node curNode = elementList.item(i);
                if (curNode.getNodeType() != Node.ELEMENT_NODE) {
                    continue;
                }
                if (curNode.getNodeName().equals("image")) {
                    if (curNode.getAttributes().getNamedItem("src")
                            .getTextContent().equals("res:background")) {
                        mNodeBackground = curNode;
                    }
                }
            }

            if (mNodeBackground != null) {
                mBackgroundFile = mNodeBackground.getAttributes()
                        .getNamedItem("filename").getTextContent();
            }
            if (mNodeBackground == null) {
                isInitSuccess = false;
            }
            // Success here depends only on finding the background.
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
     * Reloads only the layout side: clears the image and icon frame lists and, for a non-empty
     * name, rebuilds them from the first book and page of the file. The page document and
     * background are not touched.
     */
    public void resetLayout(Context act, String xml_file) {
        try {
            isInitSuccess = false;
            xml = xml_file;

            mListImageFrame.clear();

            mListIconFrame.clear();
            DocumentBuilderFactory factory = DocumentBuilderFactory
                    .newInstance();
            DocumentBuilder builder = factory.newDocumentBuilder();
            // With an empty name the lists stay empty and mNodelayoutPage keeps its old value, yet
            // isInitSuccess still ends true.
            if (!xml.isEmpty()) {
                FileInputStream layoutStream = new FileInputStream(GlobalConst.MASK_XML_DIR +xml);
                try {
                    mDocumentlayoutXML = builder.parse(layoutStream);
                } finally {
                    layoutStream.close();
                }
                NodeList rootNodeList = (NodeList) mDocumentlayoutXML
                        .getDocumentElement().getChildNodes();
                for (int i = 0; i < rootNodeList.getLength(); i++) {
                    Node curNode = rootNodeList.item(i);
                    if (curNode.getNodeType() != Node.ELEMENT_NODE)
                        continue;
                    if (curNode.getNodeName().equals("book")) {
                        NodeList pageLsit = (NodeList) curNode.getChildNodes();
                        for (int j = 0; j < pageLsit.getLength(); j++) {
                            Node pageNode = pageLsit.item(j);
                            if (pageNode.getNodeType() != Node.ELEMENT_NODE)
                                continue;
                            if (pageNode.getNodeName().equals("page")) {
                                mNodelayoutPage = pageNode;
                                break;
                            }
                        }
                        break;
                    }
                }
                NodeList elementList = (NodeList) mNodelayoutPage
                        .getChildNodes();
                for (int i = 0; i < elementList.getLength(); i++) {
                    Node curNode = elementList.item(i);
                    if (curNode.getNodeType() != Node.ELEMENT_NODE)
                        continue;
                    if (curNode.getNodeName().equals("imageFrame")) {
                        ImageFrame frame = new ImageFrame(curNode);
                        mListImageFrame.add(frame);
                    }
                    if (curNode.getNodeName().equals("image")) {
                        if (curNode.getAttributes().getNamedItem("src")
                                .getTextContent().equals("res:icon")) {
                            IconFrame frame = new IconFrame(curNode);
                            mListIconFrame.add(frame);
                        }
                    }
                }
            }
            // Set whenever no exception was thrown, even when both lists came out empty.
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
     * The page size comes from the background image's width and height attributes. It is 0 while
     * no page node or no background image has been loaded.
     */
    public float getPageWidth() {
        if (mNodePage == null || mNodeBackground == null) {
            return 0.f;
        }
        // Float.parseFloat throws NumberFormatException on a non-numeric value; a width of "2480"
        // yields 2480.0.
        return Float.parseFloat(mNodeBackground.getAttributes()
                .getNamedItem("width").getTextContent());
    }

    /**
     * Same guard and parsing as getPageWidth, reading the height attribute instead.
     */
    public float getPageHeight() {
        if (mNodePage == null || mNodeBackground == null) {
            return 0.f;
        }
        return Float.parseFloat(mNodeBackground.getAttributes()
                .getNamedItem("height").getTextContent());
    }

    /**
     * Returns null while no background node is set, even if mBackgroundFile still holds a name
     * from an earlier load.
     */
    public String getBackgroundImageName() {
        if (mNodeBackground != null) {
            return mBackgroundFile;
        }
        return null;
    }

    /**
     * isHasContent is not read; the call reloads the whole template, so frames are rebuilt from
     * freshly parsed nodes and any image children added by setSrcNode are gone.
     */
    public void setHasBorder(Context act, boolean isHasContent) {
        this.initPageTemplate(act);
    }

    /*-----------------------------------------------------------------------------
    Func	: create a new XML data with photo files.
    -----------------------------------------------------------------------------*/
    public void setValueToDocument(String prefix, Context act) {
        // Works in place on mDocumentXML: each frame with a photo gets its image child through
        // setSrcNode, then a deep clone of the frame node is taken so the layout tree keeps its
        // own copy. mPhotoList must have at least as many entries as mListImageFrame, since entry
        // i is read for frame i; a null entry leaves that frame out of the result.
        ArrayList<Node> imagelist = new ArrayList<Node>();
        ArrayList<Node> iconlist = new ArrayList<Node>();

        Element mElementPage = (Element) mNodePage;

        int i, j;
        for (i = 0; i < mListImageFrame.size(); i++) {
            ImageFrame imageframe = mListImageFrame.get(i);
            PhotoFrameFile frameFile = mPhotoList.get(i);
            if (frameFile == null) continue;
            imageframe.setSrcNode(prefix, frameFile);
            Node image = imageframe.curNode.cloneNode(true);
            imagelist.add(image);
        }

        // Icons are cloned too, so the icon nodes of the layout tree are never moved out of their
        // document.
        if (mListIconFrame.size() > 0) {
            for (IconFrame frame : mListIconFrame) {
                iconlist.add(frame.curNode.cloneNode(true));
            }
        }
        // Icons whose id contains low are appended first so they lie beneath the photos. adoptNode
        // is needed because the clones still belong to mDocumentlayoutXML, and appendChild rejects
        // a node owned by another document.
        for (i = 0; i < iconlist.size(); i++) {
            Element mElement = (Element) iconlist.get(i);
            String id = mElement.getAttribute("id");
            if (id.contains("low")) {
                mDocumentXML.adoptNode(iconlist.get(i));
                mElementPage.appendChild(iconlist.get(i));
            }
        }
        // Walks backwards because removing a child shifts the indexes of the live child list; a
        // forward walk would skip the node after each removal.
        for (j = mNodePage.getChildNodes().getLength() - 1; j >= 0; j--) {
            Node child = mNodePage.getChildNodes().item(j);
            if (child.getNodeType() == Node.ELEMENT_NODE
                    && child.getNodeName().equals("imageFrame")) {
                mNodePage.removeChild(child);
            }
        }
        mElementPage.getElementsByTagName("image");
        // Removes every image child except the low icons just appended, which are the same objects
        // held in iconlist; this includes the page's background image. mNodeBackground still
        // refers to the detached node, so the page size getters keep working.
        for (j = mNodePage.getChildNodes().getLength() - 1; j >= 0; j--) {
            Node child = mNodePage.getChildNodes().item(j);
            if (child.getNodeType() == Node.ELEMENT_NODE
                    && child.getNodeName().equals("image") && !iconlist.contains(child)) {
                mNodePage.removeChild(child);
            }
        }
        // The page ends up as low icons, then the photo frames, then high icons; icons whose id
        // has neither word are dropped. For example icons icon_low, deco and icon_high give
        // icon_low, the frames, icon_high.
        for (i = 0; i < imagelist.size(); i++) {
            mDocumentXML.adoptNode(imagelist.get(i));
            mNodePage.appendChild(imagelist.get(i));
        }
        for (j = 0; j < iconlist.size(); j++) {
            Element mElement = (Element) iconlist.get(j);
            String id = mElement.getAttribute("id");
            if (id.contains("high")) {
                mDocumentXML.adoptNode(iconlist.get(j));
                mNodePage.appendChild(iconlist.get(j));

            }
        }
    }


    /**
     * Applies one border colour index to every frame; type must be a valid index into the colour
     * table that ImageFrame.setImageBorder reads.
     */
    public void setImageBorder(int type)  {
        for (int i = 0; i < mListImageFrame.size(); i++) {
            ((ImageFrame)mListImageFrame.get(i)).setImageBorder(type);
        }
    }

    /**
     * Wraps an imageFrame element of the layout tree; mSrcNode tracks the single image child this
     * object has added to it.
     */
    public class ImageFrame extends PageElement implements Serializable {
        public boolean mIsEdited;
        public String groupName;
        // 1: left photo, 2: right photo
        public int mImageType;
        private Node mSrcNode;

        public ImageFrame(Node node) {
            super(node);
            mIsEdited = false;
            groupName = "";
            // mImageType stays 0 when the publogapp attribute is absent or holds any other text.
            if (curNode.getAttributes().getNamedItem("publogapp") != null) {
                String text = curNode.getAttributes().getNamedItem("publogapp").getTextContent();
                if (text.equals("왼쪽사진")) {
                    mImageType = 1;
                } else if (text.equals("오른쪽사진")) {
                    mImageType = 2;
                }
            }
        }

        /**
         * Builds a new image element describing the photo and puts it under the frame node,
         * replacing the one added by the previous call. Geometry attributes are written only for
         * edited photos; file name, source, source size, filter, alignment and rotation are always
         * written. Any exception is printed and swallowed, so a failure before the final append
         * leaves the frame unchanged.
         */
        public void setSrcNode(String prefix, PhotoFrameFile frameFile) {
            try {
                float rotatePic_X, rotatePic_Y, rotatePic_Width, rotatePic_Height;
                // Created by mDocumentXML but adopted into mDocumentlayoutXML before the append,
                // because curNode belongs to the layout tree.
                Node mNewNode = mDocumentXML.createElement("image");
                if (frameFile.mIsEdited) {
                    // For a quarter turn the crop box's width and height are swapped. With left
                    // 10, top 20, right 110, bottom 70 the result is width 100, height 50 at 0 or
                    // 180 degrees, but width 50, height 100 at 90 or 270; x and y stay the left
                    // and top in both cases.
                    if (frameFile.m_nRotation % 180 == 0) {
                        rotatePic_X = frameFile.mImageLeft;
                        rotatePic_Y = frameFile.mImageTop;
                        rotatePic_Width = frameFile.mImageRight - frameFile.mImageLeft;
                        rotatePic_Height = frameFile.mImageBottom - frameFile.mImageTop;
                    } else {
                        rotatePic_X = frameFile.mImageLeft;
                        rotatePic_Y = frameFile.mImageTop;
                        rotatePic_Width = frameFile.mImageBottom - frameFile.mImageTop;
                        rotatePic_Height = frameFile.mImageRight - frameFile.mImageLeft;
                    }
                    Attr mAttrX = mDocumentXML.createAttribute("x");
                    // String concatenation writes the float in Java's default format, so 100
                    // becomes "100.0".
                    mAttrX.setTextContent("" + rotatePic_X);
                    mNewNode.getAttributes().setNamedItem(mAttrX);

                    Attr mAttrY = mDocumentXML.createAttribute("y");
                    mAttrY.setTextContent("" + rotatePic_Y);
                    mNewNode.getAttributes().setNamedItem(mAttrY);

                    Attr mAttrWidth = mDocumentXML.createAttribute("width");
                    mAttrWidth.setTextContent("" + rotatePic_Width);
                    mNewNode.getAttributes().setNamedItem(mAttrWidth);

                    Attr mAttrHeight = mDocumentXML.createAttribute("height");
                    mAttrHeight.setTextContent("" + rotatePic_Height);
                    mNewNode.getAttributes().setNamedItem(mAttrHeight);
                }

                Attr mAttrfile_name = mDocumentXML.createAttribute("filename");
                // filename is the upload name plus extension; src puts the caller's prefix in
                // front of the same string.
                mAttrfile_name.setTextContent(frameFile.uploadFileName + "." + frameFile.getFileExtension());
                mNewNode.getAttributes().setNamedItem(mAttrfile_name);

                Attr mAttrSrc = mDocumentXML.createAttribute("src");
                mAttrSrc.setTextContent(prefix + frameFile.uploadFileName + "." + frameFile.getFileExtension());

                mNewNode.getAttributes().setNamedItem(mAttrSrc);

                // inJustDecodeBounds makes BitmapFactory read only the image size from the file,
                // without allocating pixels.
                BitmapFactory.Options options = new BitmapFactory.Options();
                options.inJustDecodeBounds = true;
                BitmapFactory.decodeFile(frameFile.m_strFilePath, options);
                int image_width = options.outWidth;
                int image_height = options.outHeight;

                Attr mAttrSrcWidth = mDocumentXML.createAttribute("src-width");
                mAttrSrcWidth.setTextContent("" + image_width);
                mNewNode.getAttributes().setNamedItem(mAttrSrcWidth);

                Attr mAttrSrcHeight = mDocumentXML.createAttribute("src-height");
                mAttrSrcHeight.setTextContent("" + image_height);
                mNewNode.getAttributes().setNamedItem(mAttrSrcHeight);

                Attr mAttrFilter = mDocumentXML.createAttribute("filter");
                mAttrFilter.setTextContent("color:none");
                mNewNode.getAttributes().setNamedItem(mAttrFilter);

                Attr mAttrAlign = mDocumentXML.createAttribute("align");
                // Edited photos carry their own box and stretch into it; unedited ones get outer
                // alignment and no geometry attributes.
                if (frameFile.mIsEdited) {
                    mAttrAlign.setTextContent("stretch");
                } else {
                    mAttrAlign.setTextContent("outer");
                }
                mNewNode.getAttributes().setNamedItem(mAttrAlign);

                Attr mAttrRotate = mDocumentXML.createAttribute("rotate-flip");
                // Only 0, 90, 180 and 270 map to a value; any other angle leaves the attribute
                // text empty.
                if (frameFile.m_nRotation == 0) {
                    mAttrRotate.setTextContent("none");
                } else if (frameFile.m_nRotation == 90) {
                    mAttrRotate.setTextContent("rotate90");
                } else if (frameFile.m_nRotation == 180) {
                    mAttrRotate.setTextContent("rotate180");
                } else if (frameFile.m_nRotation == 270) {
                    mAttrRotate.setTextContent("rotate270");

                }
                mNewNode.getAttributes().setNamedItem(mAttrRotate);
                mDocumentlayoutXML.adoptNode(mNewNode);
                // Dropping the previously added image keeps repeated calls from stacking several
                // generated images under one frame.
                if (mSrcNode != null) {
                    curNode.removeChild(mSrcNode);
                }
                curNode.appendChild(mNewNode);
                mSrcNode = mNewNode;
            }
            catch (Exception e) {
                e.printStackTrace();
            }
        }

        /**
         * Restyles only the first rect child of the frame: fill and stroke both take the colour at
         * index type, with a stroke width of 7, and a target attribute set to auto is added. The
         * rect must already have a style attribute; a frame with no rect is left unchanged.
         */
        public void setImageBorder(int type) {
            Node imgNode = null;
            NodeList elementList = (NodeList) curNode.getChildNodes();
            for (int i = 0; i < elementList.getLength(); i++) {
                imgNode = elementList.item(i);
                if (imgNode.getNodeType() != Node.ELEMENT_NODE) continue;
                if (imgNode.getNodeName().equals("rect")) {
                    String borderColor = PhotoBookContents.RORDER_COLORS_STR[type];
                    String strStyle = "fill:" + borderColor
                            + ";fill-opacity:1; stroke:"
                            + borderColor
                            + ";stroke-width:7;stroke-opacity:1;stroke-dash:solid;stroke-join:miter;stroke-cap:butt;stroke-start-anchor:none;stroke-end-anchor:none;";
                    imgNode.getAttributes().getNamedItem("style").setTextContent(strStyle);
                    // Created from the rect's own document so it can be attached without adopting.
                    Attr targetAttr = imgNode.getOwnerDocument().createAttribute("target");
                    targetAttr.setTextContent("auto");
                    imgNode.getAttributes().setNamedItem(targetAttr);
                    break;
                }
            }
        }
    }

    /**
     * Reads x, y, width and height as floats once, at construction; all four attributes must be
     * present and numeric, and later changes to the node do not update these fields.
     */
    public class PageElement implements Serializable {
        public float x;
        public float y;
        public float width;
        public float height;
        public Node curNode;

        public PageElement(Node node) {
            curNode = node;
            x = Float.parseFloat(curNode.getAttributes().getNamedItem("x").getTextContent());
            y = Float.parseFloat(curNode.getAttributes().getNamedItem("y").getTextContent());
            width = Float.parseFloat(curNode.getAttributes().getNamedItem("width").getTextContent());
            height = Float.parseFloat(curNode.getAttributes().getNamedItem("height").getTextContent());
        }
    }

    public class IconFrame extends PageElement {
        public String id;
        public String filename;

        /**
         * Also requires id and filename; the id decides in setValueToDocument whether the icon is
         * layered below or above the photos.
         */
        public IconFrame(Node node) {
            super(node);
            id = node.getAttributes().getNamedItem("id").getTextContent();
            filename = node.getAttributes().getNamedItem("filename")
                    .getTextContent();
        }
    }

    public class Margin implements Serializable {
        public String type;
        public String bleed;
        public float[] bleed_Value;
        public String user_cut;
        public String text_cut;
        public Node curNode;

        /**
         * Every attribute is optional and defaults to empty text; bleed_Value always has four
         * slots, which start at zero.
         */
        public Margin(Node node) {
            type = "";
            bleed = "";
            bleed_Value = new float[4];
            user_cut = "";
            text_cut = "";
            curNode = node;
            Element mElement = (Element) curNode;
            if (mElement.hasAttribute("type")) {
                type = curNode.getAttributes().getNamedItem("type").getTextContent();
            }
            if (mElement.hasAttribute("bleed")) {
                bleed = curNode.getAttributes().getNamedItem("bleed").getTextContent();
            }
            // bleed is split on single spaces into at most four numbers, so "3 5" gives 3, 5, 0,
            // 0. The isEmpty guard matters because splitting an empty string yields one empty
            // token, which Float.valueOf would reject; an empty bleed leaves all four zeros.
            String[] splited = bleed.split(" ");
            for (int i = 0; !bleed.isEmpty() && i < splited.length; i++) {
                bleed_Value[i] = Float.valueOf(splited[i]);
            }
            if (mElement.hasAttribute("user-cut")) {
                user_cut = curNode.getAttributes().getNamedItem("user-cut").getTextContent();
            }
            if (mElement.hasAttribute("text-cut")) {
                text_cut = curNode.getAttributes().getNamedItem("text-cut").getTextContent();
            }

        }
    }
}
