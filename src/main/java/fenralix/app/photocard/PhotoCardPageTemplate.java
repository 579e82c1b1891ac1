/*
 * Loads a page layout XML into a DOM, finds the first page element under the first book element,
 * and records its background image node, its imageFrame children as ImageFrame objects and its
 * res:icon image children as IconFrame objects. The page size is read back from the page node's
 * width and height attributes. setValueToDocument then rewrites that same DOM for output: each
 * image frame whose photo in mPhotoList at the same index is present gets a nested image element,
 * and icons and filled frames are reordered under an impo-j header. The inner frame classes create
 * attributes and elements through the outer mDocumentXML, so they work only after initPageTemplate
 * has parsed it.
 */
package fenralix.app.photocard;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.util.Log;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Iterator;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Attr;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

import fenralix.app.dicabook.DicaBookFile;
import fenralix.app.photobook.PhotoBookContents;
import fenralix.app.utils.GlobalConst;

public class PhotoCardPageTemplate extends PhotoCardPage {
    /**
     * First page element found under book; null until initPageTemplate finds one, and the page
     * size getters return 0 while it is null.
     */
    public Node mNodePage = null;
    /**
     * Image child of the page whose src is res:background; its filename attribute becomes
     * mBackgroundFile.
     */
    public Node mNodeBackground = null;

    /**
     * Frames in document order; setValueToDocument pairs frame i with mPhotoList entry i.
     */
    public ArrayList<ImageFrame> mListImageFrame = new ArrayList<ImageFrame>();
    public ArrayList<IconFrame> mListIconFrame = new ArrayList<IconFrame>();

    /**
     * Set true only when parsing finished and a background image node was found.
     */
    public boolean isInitSuccess = false;

    public Integer mSelImageCell = -1;

    public boolean isPreview = true;

    /**
     * Parsed layout; every frame's curNode belongs to it, and new attributes and elements are
     * created from it.
     */
    Document mDocumentXML;

    /**
     * Position of the page among output pages; setValueToDocument derives g and i from it, e.g.
     * order 3 gives g 2 and i 2.
     */
    public int m_nPageOrder = 0;

    public PhotoCardPageTemplate() {

    }

    /**
     * Builds a template from a layout file name and parses it at once.
     */
    public PhotoCardPageTemplate(Context cxt, String layoutXML) {
        layoutXml = layoutXML;

        initPageTemplate(cxt);
    }

    /**
     * Copies page data from p and parses its layout; mPhotoList is the same list object as p's, so
     * changes through either page show in both.
     */
    public PhotoCardPageTemplate(Context cxt, PhotoCardPage p, int nOrder){
        mPageIdx = p.mPageIdx;
        layoutXml = p.layoutXml;
        mBackgroundFile = p.mBackgroundFile;
        mPhotoList = p.mPhotoList;

        mPreviewFileName = p.mPreviewFileName;
        mCount = p.mCount;

        isPreview = false;
        m_nPageOrder = nOrder;
        initPageTemplate(cxt);
    }

    /**
     * Photos are cloned one by one and frames rebuilt field by field, but the document and every
     * curNode are shared, so DOM edits made through the copy also change this page.
     */
    public PhotoCardPageTemplate clonePageTemplate(){
        PhotoCardPageTemplate copyPage = new PhotoCardPageTemplate();
        copyPage.mDocumentXML = mDocumentXML;
        copyPage.mNodePage = mNodePage;
        copyPage.mNodeBackground = mNodeBackground;
        copyPage.layoutXml = layoutXml;
        copyPage.mPageNumber = mPageNumber;
        copyPage.mBackgroundFile = mBackgroundFile;

        // Null entries are kept so photo index i still lines up with image frame i.
        copyPage.mPhotoList = new ArrayList<DicaBookFile>();
        for (int i = 0; i < mPhotoList.size(); i++) {
            if (mPhotoList.get(i) != null)
                copyPage.mPhotoList.add(mPhotoList.get(i).clone());
            else
                copyPage.mPhotoList.add(null);
        }

        copyPage.mListImageFrame = new ArrayList<ImageFrame>();
        for (int i = 0; i < mListImageFrame.size(); i++) {
            if (mListImageFrame.get(i) != null) {
                ImageFrame imfr = new ImageFrame();
                imfr.groupName = mListImageFrame.get(i).groupName;
                imfr.mImageType = mListImageFrame.get(i).mImageType;
                imfr.mIsEdited = mListImageFrame.get(i).mIsEdited;
                imfr.mMaskType = mListImageFrame.get(i).mMaskType;
                imfr.curNode = mListImageFrame.get(i).curNode;
                imfr.x = mListImageFrame.get(i).x;
                imfr.y = mListImageFrame.get(i).y;
                imfr.width = mListImageFrame.get(i).width;
                imfr.height = mListImageFrame.get(i).height;

                copyPage.mListImageFrame.add(imfr);
            } else
                copyPage.mListImageFrame.add(null);
        }

        copyPage.mListIconFrame = new ArrayList<IconFrame>();
        for (int i = 0; i < mListIconFrame.size(); i++) {
            if (mListIconFrame.get(i) != null){
                IconFrame ifr = new IconFrame();
                ifr.filename = mListIconFrame.get(i).filename;
                ifr.id = mListIconFrame.get(i).id;
                ifr.curNode = mListIconFrame.get(i).curNode;
                ifr.x = mListIconFrame.get(i).x;
                ifr.y = mListIconFrame.get(i).y;
                ifr.width = mListIconFrame.get(i).width;
                ifr.height = mListIconFrame.get(i).height;
                copyPage.mListIconFrame.add(ifr);
            } else
                copyPage.mListIconFrame.add(null);
        }

        return copyPage;
    }

    /**
     * Clears frames and nodes first so a repeated call starts over from the file, not from a DOM
     * already edited by setValueToDocument. An IO, parser or XML error is only printed, and
     * isInitSuccess stays false because it is reset at the start.
     */
    public void initPageTemplate(Context cxt){
        try {
            isInitSuccess = false;

            mListImageFrame.clear();
            mListIconFrame.clear();
            mNodeBackground = null;
            mNodePage = null;
            DocumentBuilderFactory docFactory = DocumentBuilderFactory.newInstance();
            DocumentBuilder docBuilder = docFactory.newDocumentBuilder();

            // The stream is closed in finally even when parsing throws.
            FileInputStream fis = new FileInputStream(GlobalConst.PHOTOCARD_XML_DIR + layoutXml);
            try {
                mDocumentXML = docBuilder.parse(fis);
            } finally {
                fis.close();
            }

            Element doc = mDocumentXML.getDocumentElement();

            // Only the first book child of the root is searched, and within it only the first
            // page; both loops stop at the first match.
            NodeList nodeList = doc.getChildNodes();
            // currNode is book
            for (int i = 0; i < nodeList.getLength(); i++) {
                Node currNode = nodeList.item(i);
                if (currNode.getNodeType() != Node.ELEMENT_NODE)
                    continue;
                if (currNode.getNodeName().equals("book")) {
                    NodeList nodeList2 = currNode.getChildNodes();
                    // currNode is page
                    for (int j = 0; j < nodeList2.getLength(); j++) {
                        currNode = nodeList2.item(j);
                        if (currNode.getNodeType() != Node.ELEMENT_NODE)
                            continue;
                        if (currNode.getNodeName().equals("page")) {
                            mNodePage = currNode;
                            break;
                        }
                    }
                    break;
                }
            }
            // Each page child is tested for every role; with several res:background images the
            // last one wins.
            NodeList nodeList3 = mNodePage.getChildNodes();
            for (int i = 0; i < nodeList3.getLength(); i++) {
                Node currNode = nodeList3.item(i);
                if (currNode.getNodeType() != Node.ELEMENT_NODE)
                    continue;
                if (currNode.getNodeName().equals("image")) {
                    // Every image child must carry a src attribute for this lookup to return a
                    // node.
                    String srcTxt = currNode.getAttributes().getNamedItem("src").getTextContent();
                    if (srcTxt.equals("res:background")) {
                        mNodeBackground = currNode;
                    }
                }
                if (currNode.getNodeName().equals("imageFrame")) {
                    ImageFrame imageframe = new ImageFrame(currNode);
                    mListImageFrame.add(imageframe);
                }
                if (currNode.getNodeName().equals("image")) {
                    String srcTxt = currNode.getAttributes().getNamedItem("src").getTextContent();
                    if (srcTxt.equals("res:icon")) {
                        IconFrame iconframe = new IconFrame(currNode);
                        mListIconFrame.add(iconframe);
                    }
                }
            }
            // Success depends only on finding the background; a page without one still has its
            // frames and icons parsed but reports failure.
            if (mNodeBackground != null) {
                mBackgroundFile = mNodeBackground.getAttributes().getNamedItem("filename").getTextContent();
                isInitSuccess = true;
            } else
                isInitSuccess = false;
        }
        catch (IOException e) {
            e.printStackTrace();
        }
        catch (ParserConfigurationException e) {
            e.printStackTrace();
        }
        catch (SAXException e) {
            e.printStackTrace();
        }
    }

    public float getPageWidth() {
        if (mNodePage == null)
            return 0.0f;
        // Parses the width attribute as a float, e.g. "148.5" gives 148.5f.
        return Float.parseFloat(mNodePage.getAttributes().getNamedItem("width").getTextContent());
    }

    public float getPageHeight() {
        if (mNodePage == null)
            return 0.0f;
        return Float.parseFloat(mNodePage.getAttributes().getNamedItem("height").getTextContent());
    }

    /**
     * Returns null unless a background node was found, even if a constructor already set
     * mBackgroundFile.
     */
    public String getBackgroundImageName() {
        if (mNodeBackground != null)
            return mBackgroundFile;
        else
            return null;
    }

    /**
     * Re-parses the layout from file, which drops frames and any edits made to the DOM.
     */
    public void setHasBorder(Context cxt, boolean hasBorder){
        initPageTemplate(cxt);
    }

    /**
     * Fills frames with photos, snapshots filled frames and all icons as deep clones, removes the
     * originals, inserts impo-j first, then appends low icons, filled frames and high icons so
     * photos sit between two icon layers. Frames without a photo are left out. Because it edits
     * the parsed DOM in place, a second call needs initPageTemplate first to work from the
     * original layout.
     */
    public void setValueToDocument(String strPrefix, Context cxt) {

        ArrayList<Node> listImageNodes = new ArrayList<Node>();
        ArrayList<Node> listIconNodes = new ArrayList<Node>();

        Element doc = (Element)mNodePage;

        // Adds a type attribute with an empty value to the page element.
        Attr attrType = mDocumentXML.createAttribute("type");
        mNodePage.getAttributes().setNamedItem(attrType);

        for (int i=0; i<mListImageFrame.size(); i++) {
            ImageFrame ifr = mListImageFrame.get(i);
            // mPhotoList must hold at least as many entries as there are frames; a null entry
            // leaves that frame out of the output.
            DicaBookFile draggedPhoto = mPhotoList.get(i);

            if (draggedPhoto != null){
                ifr.setSrcNode(strPrefix, draggedPhoto);

                if (draggedPhoto.m_nBorderColorIdx > -1){
                    ifr.setImageBorder(draggedPhoto.m_nBorderColorIdx);
                }

                // Cloned after setSrcNode and setImageBorder so the copy carries the photo and
                // border before the original is removed below.
                listImageNodes.add(ifr.curNode.cloneNode(true));
            }
        }

        if (mListIconFrame.size() > 0) {
            Iterator<IconFrame> iter = mListIconFrame.iterator();
            while (iter.hasNext()) {
                IconFrame iconFrame = iter.next();
                listIconNodes.add(iconFrame.curNode.cloneNode(true));
            }
        }

        // Walks backwards because removeChild shifts later positions in the live child list.
        for (int i=mNodePage.getChildNodes().getLength()-1; i>=0; i--) {
            Node child = mNodePage.getChildNodes().item(i);
            if (child.getNodeType() == Node.ELEMENT_NODE && child.getNodeName().equals("imageFrame")) {
                mNodePage.removeChild(child);
            } else if (child.getNodeType() == Node.ELEMENT_NODE && child.getNodeName().equals("image")
                    && child.getAttributes().getNamedItem("src").getTextContent().equals("res:icon"))
                mNodePage.removeChild(child);
        }

        Element e2 = mDocumentXML.createElement("impo-j");
        // g and i come from m_nPageOrder in pairs: order 0 gives g 1, i 1 and order 1 gives g 1, i
        // 2; count, width and height come from this page.
        String subXML = "<![CDATA[{\"g\":\"" + (m_nPageOrder / 2 + 1) + "\",\"i\":\"" + (m_nPageOrder % 2 + 1) + "\",\"r\":\"0\",\"count\":\"" + mCount + "\",\"w\":\"" + getPageWidth() + "\",\"h\":\"" + getPageHeight() + "\"}]]>";
        e2.setTextContent(subXML);
        // Inserted as first child so it precedes everything kept and appended on the page.
        doc.insertBefore(e2, doc.getFirstChild());

        for (int ii = 0; ii < listIconNodes.size(); ii++) {
            Element iconElem = (Element) listIconNodes.get(ii);
            // Icons whose id contains low go under the photos and those with high go above; an
            // icon whose id contains neither is left off the page.
            if(iconElem.getAttribute("id").contains("low"))
                doc.appendChild(listIconNodes.get(ii));
        }

        for (int ii = 0; ii < listImageNodes.size(); ii++)
            doc.appendChild(listImageNodes.get(ii));

        for (int ii = 0; ii < listIconNodes.size(); ii++) {
            Element iconElem = (Element) listIconNodes.get(ii);
            if(iconElem.getAttribute("id").contains("high"))
                doc.appendChild(listIconNodes.get(ii));
        }
    }

    /**
     * Applies the same border colour index to every frame's rect, whether or not a photo is set.
     */
    public void setImageBorder(int borderIndex){
        for (int i=0; i<mListImageFrame.size(); i++) {
            ImageFrame ifr = mListImageFrame.get(i);

            ifr.setImageBorder(borderIndex);
        }
    }

    /**
     * Position and size parsed from a node's x, y, width and height attributes, all of which must
     * be present and numeric.
     */
    public class PageElement implements Serializable {
        public float x;
        public float y;
        public float width;
        public float height;

        /**
         * The DOM node this element was read from and that its edits are written back to.
         */
        public Node curNode;

        public PageElement(Node sNode) {
            curNode = sNode;
            String tempStr;

            tempStr = curNode.getAttributes().getNamedItem("x").getTextContent();
            x = Float.parseFloat(tempStr);
            tempStr = curNode.getAttributes().getNamedItem("y").getTextContent();
            y = Float.parseFloat(tempStr);
            tempStr = curNode.getAttributes().getNamedItem("width").getTextContent();
            width = Float.parseFloat(tempStr);
            tempStr = curNode.getAttributes().getNamedItem("height").getTextContent();
            height = Float.parseFloat(tempStr);
        }

        /**
         * Used by the no-argument frame constructors that clonePageTemplate fills field by field.
         */
        public PageElement() {

        }
    }
    /**
     * mImageType and mMaskType are both 0 unless the node says otherwise.
     */
    public class ImageFrame extends PageElement implements Serializable {
        public int mImageType;
        public int mMaskType;
        public boolean mIsEdited = false;
        public String groupName = "";

        public ImageFrame() {

        }

        public ImageFrame(Node sNode) {
            super(sNode);

            // One of two publogapp values gives 1, the other gives 2; any other value or no
            // attribute keeps 0.
            if (curNode.getAttributes().getNamedItem("publogapp") != null) {
                String imageType = curNode.getAttributes().getNamedItem("publogapp").getTextContent();
                if (imageType.equals("왼쪽사진"))
                    this.mImageType = 1;
                else if (imageType.equals("오른쪽사진"))
                    this.mImageType = 2;
            }

            NodeList childNodeList = curNode.getChildNodes();

            // The first rect or ellipse child decides the mask, 0 for rect and 1 for ellipse;
            // other element children are skipped.
            for (int i = 0; i < childNodeList.getLength(); i++) {
                Node currNode = childNodeList.item(i);
                if (currNode.getNodeType() != Node.ELEMENT_NODE)
                    continue;
                if (currNode.getNodeName().equals("rect")) {
                    mMaskType = 0;
                    break;
                }

                if (currNode.getNodeType() != Node.ELEMENT_NODE)
                    continue;
                if (currNode.getNodeName().equals("ellipse")) {
                    mMaskType = 1;
                    break;
                }
            }
        }

        /**
         * For an edited photo the frame's own box is rewritten, inset by 4.55 on each side when a
         * border index above -1 is set, e.g. x 10 and width 100 become x 14.55 and width 90.9. A
         * new image child then carries the crop box, file names, pixel size, alignment and
         * rotation. Any exception is only logged, and attributes already set stay in place.
         */
        public void setSrcNode(String _prefix, DicaBookFile draggedPhoto) {
            try {
                // reset existing attribute
                if (draggedPhoto.mIsEdited) {
                    float imgX, imgY, imgWidth, imgHeight;
                    if (draggedPhoto.m_nBorderColorIdx > -1) {
                        // Uses the x, y, width and height parsed at construction, so repeated
                        // calls do not shrink the frame again.
                        imgX = x + 4.55f;
                        imgY = y + 4.55f;
                        imgWidth = this.width - 9.1f;
                        imgHeight = this.height - 9.1f;
                    }
                    else {
                        imgX = x;
                        imgY = y;
                        imgWidth = this.width;
                        imgHeight = this.height;
                    }

                    Attr attrX = mDocumentXML.createAttribute("x");
                    attrX.setTextContent(imgX + "");
                    curNode.getAttributes().setNamedItem(attrX);

                    Attr attrY = mDocumentXML.createAttribute("y");
                    attrY.setTextContent(imgY + "");
                    curNode.getAttributes().setNamedItem(attrY);

                    Attr attrWidth = mDocumentXML.createAttribute("width");
                    attrWidth.setTextContent(imgWidth + "");
                    curNode.getAttributes().setNamedItem(attrWidth);

                    Attr attrHeight = mDocumentXML.createAttribute("height");
                    attrHeight.setTextContent(imgHeight + "");
                    curNode.getAttributes().setNamedItem(attrHeight);
                }
                // add new image node
                Element newElement = mDocumentXML.createElement("image");

                if (draggedPhoto.mIsEdited) {
                    float imageX, imageY, imageWidth, imageHeight;
                    if (draggedPhoto.m_nBorderColorIdx > -1){
                        // The box comes from the photo's edges, e.g. left 20 and right 220 with a
                        // border give x 24.55 and width 190.9.
                        imageX = draggedPhoto.mImageLeft + 4.55f;
                        imageY = draggedPhoto.mImageTop + 4.55f;
                        imageWidth = draggedPhoto.mImageRight - draggedPhoto.mImageLeft - 9.1f;
                        imageHeight = draggedPhoto.mImageBottom - draggedPhoto.mImageTop - 9.1f;
                    } else {
                        imageX = draggedPhoto.mImageLeft;
                        imageY = draggedPhoto.mImageTop;
                        imageWidth = draggedPhoto.mImageRight - draggedPhoto.mImageLeft;
                        imageHeight = draggedPhoto.mImageBottom - draggedPhoto.mImageTop;
                    }
                    Attr imageAttrX = mDocumentXML.createAttribute("x");
                    imageAttrX.setTextContent("" + imageX);
                    newElement.getAttributes().setNamedItem(imageAttrX);

                    Attr imageAttrY = mDocumentXML.createAttribute("y");
                    imageAttrY.setTextContent("" + imageY);
                    newElement.getAttributes().setNamedItem(imageAttrY);

                    Attr imageAttrWidth = mDocumentXML.createAttribute("width");
                    imageAttrWidth.setTextContent("" + imageWidth);
                    newElement.getAttributes().setNamedItem(imageAttrWidth);

                    Attr imageAttrHeight = mDocumentXML.createAttribute("height");
                    imageAttrHeight.setTextContent("" + imageHeight);
                    newElement.getAttributes().setNamedItem(imageAttrHeight);
                }

                // filename is the upload name plus extension; src puts the caller's prefix in
                // front of the same name.
                Attr attrFilename = mDocumentXML.createAttribute("filename");
                attrFilename.setTextContent(draggedPhoto.uploadFileName + "." + draggedPhoto.getFileExtension());
                newElement.getAttributes().setNamedItem(attrFilename);

                Attr attrSrc = mDocumentXML.createAttribute("src");
                attrSrc.setTextContent(_prefix + draggedPhoto.uploadFileName + "." + draggedPhoto.getFileExtension());
                newElement.getAttributes().setNamedItem(attrSrc);

                BitmapFactory.Options bmpOptions = new BitmapFactory.Options();
                // Reads only the image header to get the pixel size without loading the bitmap; on
                // a decode failure outWidth and outHeight are -1.
                bmpOptions.inJustDecodeBounds = true;

                BitmapFactory.decodeFile(draggedPhoto.m_strFilePath, bmpOptions);

                int nPhotoWidth = bmpOptions.outWidth;
                int nPhotoHeight = bmpOptions.outHeight;

                Attr attrSrcWidth = mDocumentXML.createAttribute("src-width");
                attrSrcWidth.setTextContent(nPhotoWidth + "");
                newElement.getAttributes().setNamedItem(attrSrcWidth);

                Attr attrSrcHeight = mDocumentXML.createAttribute("src-height");
                attrSrcHeight.setTextContent(nPhotoHeight + "");
                newElement.getAttributes().setNamedItem(attrSrcHeight);

                Attr attrFilter = mDocumentXML.createAttribute("filter");
                attrFilter.setTextContent("color:none");
                newElement.getAttributes().setNamedItem(attrFilter);

                Attr attrAlign = mDocumentXML.createAttribute("align");
                // Edited photos stretch into the explicit box written above; unedited ones get
                // outer alignment and no box.
                if (draggedPhoto.mIsEdited)
                    attrAlign.setTextContent("stretch");
                else
                    attrAlign.setTextContent("outer");
                newElement.getAttributes().setNamedItem(attrAlign);

                Attr attrRotate = mDocumentXML.createAttribute("rotate-flip");
                // Only 0, 90, 180 and 270 map to values; any other rotation leaves rotate-flip
                // empty.
                if (draggedPhoto.m_nRotation == 0)
                    attrRotate.setTextContent("none");
                else if (draggedPhoto.m_nRotation == 90)
                    attrRotate.setTextContent("rotate90");
                else if (draggedPhoto.m_nRotation == 180)
                    attrRotate.setTextContent("rotate180");
                else if (draggedPhoto.m_nRotation == 270)
                    attrRotate.setTextContent("rotate270");

                newElement.getAttributes().setNamedItem(attrRotate);

                // Appends to the frame node, so each call adds another image child.
                this.curNode.appendChild(newElement);
            } catch (Exception e) {
                Log.e("Error", "Error =" + e);
            }

        }

        /**
         * Restyles only the first rect child with fill and a 7-wide stroke in the colour at
         * borderColorIndex of PhotoBookContents.RORDER_COLORS_STR and marks it target auto. The
         * rect must already have a style attribute, and the index must lie inside the array.
         */
        public void setImageBorder(int borderColorIndex){
            NodeList childNodeList = curNode.getChildNodes();

            for (int i = 0; i < childNodeList.getLength(); i++) {
                Node currNode = childNodeList.item(i);
                if (currNode.getNodeType() != Node.ELEMENT_NODE)
                    continue;
                if (currNode.getNodeName().equals("rect")) {
                    String strColor = PhotoBookContents.RORDER_COLORS_STR[borderColorIndex];
                    String strStyle = "fill:" + strColor + ";fill-opacity:1; stroke:" + strColor + ";stroke-width:7;stroke-opacity:1;stroke-dash:solid;stroke-join:miter;stroke-cap:butt;stroke-start-anchor:none;stroke-end-anchor:none;";
                    currNode.getAttributes().getNamedItem("style").setTextContent(strStyle);

                    Attr attrTarget = mDocumentXML.createAttribute("target");
                    attrTarget.setTextContent("auto");
                    currNode.getAttributes().setNamedItem(attrTarget);
                    break;
                }
            }
        }
    }

    /**
     * The id and filename attributes are required; setValueToDocument uses the id to pick the low
     * or high layer.
     */
    public class IconFrame extends PageElement {
        public String id;
        public String filename;

        public IconFrame(Node sNode) {
            super(sNode);
            id       = sNode.getAttributes().getNamedItem("id").getTextContent();
            filename = sNode.getAttributes().getNamedItem("filename").getTextContent();
        }

        public IconFrame() {

        }
    }
}
