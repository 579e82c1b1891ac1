/*
 * Loads a diagonal photo-page template from two XML files, a background file under
 * DIAGONAL_BACKGROUND_DIR and a layout file under DIAGONAL_LAYOUT_DIR, parsing each with DOM and
 * taking the first page element under the first book element. The background page supplies the
 * background image node and background icons; the layout page supplies ImageFrame, IconFrame and
 * Margin objects that read their geometry from attributes. The constructor or initPageTemplate
 * must run first, and resetBackground and resetLayout then reparse one side only.
 * setValueToDocument pairs each frame with the inherited photo list, lets setSrcNode attach an
 * image element, and copies the frames and icons into the background document. isInitSuccess
 * reports whether the last load got through.
 */
package fenralix.app.diagonal;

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
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

import fenralix.app.data.PhotoFrameFile;
import fenralix.app.newphotoframe.PhotoFramePage;
import fenralix.app.photobook.PhotoBookContents;
import fenralix.app.utils.GlobalConst;

/**
 * All methods share two live DOM documents, node references into them and frame lists that each
 * load rebuilds. The inherited fields layoutXml, backgroundXml, mBackgroundFile and mPhotoList
 * carry the file names, the chosen background file and the photos.
 */
public class DiagonalPageTemplate extends PhotoFramePage {

    /**
     * Parsed background document. setValueToDocument writes frames and icons into it, and
     * setSrcNode creates its new elements and attributes from it.
     */
    Document mDocumentXML = null;
    /**
     * Parsed layout document. Its page supplies the frames, and setSrcNode adopts new image
     * elements into it before appending them under a frame.
     */
    Document mDocumentlayoutXML = null;
    Document mDocumentDecoXML = null;

    /**
     * First page element under the first book element of the background document. getPageWidth and
     * getPageHeight return 0 while it is null.
     */
    public Node mNodePage = null;
    /**
     * Background image element of the background page. getBackgroundImageName returns a name only
     * while this is non-null.
     */
    public Node mNodeBackground = null;
    /**
     * First page element under the first book element of the layout document. It is not cleared
     * before a reload, so it can still point into an older layout document.
     */
    public Node mNodelayoutPage = null;
    public Margin mMargin;

    /**
     * Frames in document order. Index i is paired with mPhotoList entry i in setValueToDocument.
     */
    public ArrayList<ImageFrame> mListImageFrame = new ArrayList<>();
    /**
     * Filled only by initPageTemplate. resetBackground leaves it as it was.
     */
    public ArrayList<IconFrame> mListBackgroundIconFrame = new ArrayList<>();
    public ArrayList<IconFrame> mListIconFrame = new ArrayList<>();

    /**
     * Cleared at the start of each load, so a caught exception leaves it false.
     */
    public boolean isInitSuccess = false;
    public Integer mSelImageCell = -1;
    public int m_nPageOrder = 0;
    public boolean isNewMake = true;

    public DiagonalPageTemplate() {

    }

    /**
     * decoXml becomes the layout file name and bgXml the background file name. Parsing happens at
     * once, and a failure shows only through isInitSuccess.
     */
    public DiagonalPageTemplate(Context context, String bgXml, String decoXml, boolean isNew) {
        layoutXml = decoXml;
        backgroundXml = bgXml;
        isNewMake = isNew;
        initPageTemplate(context);
    }

    /**
     * Clears every list and reparses both files, so all earlier frame and icon objects are
     * dropped. Only IOException, ParserConfigurationException and SAXException are caught. A
     * NullPointerException from a missing element or attribute, or a NumberFormatException from a
     * bad number, reaches the caller.
     */
    public void initPageTemplate(Context context) {
        try {
            isInitSuccess = false;
            mListImageFrame.clear();
            mListBackgroundIconFrame.clear();
            mListIconFrame.clear();
            mNodeBackground = null;
            mNodePage = null;

            DocumentBuilderFactory docBuilderFactory = DocumentBuilderFactory.newInstance();
            DocumentBuilder docBuilder = docBuilderFactory.newDocumentBuilder();
            // The file name is appended to the directory constant as it stands, with no separator
            // added.
            FileInputStream fis = new FileInputStream(GlobalConst.DIAGONAL_BACKGROUND_DIR + backgroundXml);
            mDocumentXML = docBuilder.parse(fis);
            NodeList nlist = mDocumentXML.getDocumentElement().getChildNodes();

            // Only the first book child of the root is searched, and within it only the first page
            // child. Both loops stop at the first match.
            for (int i = 0; i < nlist.getLength(); i++) {
                Node node = nlist.item(i);
                if (node.getNodeType() == Node.ELEMENT_NODE && node.getNodeName().equals("book")) {
                    NodeList nodeList = node.getChildNodes();
                    for (int j = 0; j < nodeList.getLength(); j++) {
                        Node node1 = nodeList.item(j);
                        if (node1.getNodeType() == Node.ELEMENT_NODE && node1.getNodeName().equals("page")) {
                            mNodePage = node1;
                            break;
                        }
                    }
                    break;
                }
            }
            // If no book or page was found, mNodePage is still null here and this call throws a
            // NullPointerException.
            nlist = mNodePage.getChildNodes();
            for (int i = 0; i < nlist.getLength(); i++) {
                Node node = nlist.item(i);
                if (node.getNodeType() == Node.ELEMENT_NODE) {
                    // Every image element on the background page must carry both a type and a src
                    // attribute, because both checks read them without a null test. One element
                    // can match both checks.
                    if (node.getNodeName().equals("image")
                            && node.getAttributes().getNamedItem("type").getTextContent().equals("background")) {
                        mNodeBackground = node;
                    }
                    if (node.getNodeName().equals("image")
                            && node.getAttributes().getNamedItem("src").getTextContent().equals("res:icon")) {
                        IconFrame icon = new IconFrame(node);
                        mListBackgroundIconFrame.add(icon);
                    }
                }
            }
            // If several images have type background, the last one in document order wins, because
            // the loop keeps overwriting mNodeBackground.
            if (mNodeBackground != null)
                mBackgroundFile = mNodeBackground.getAttributes().getNamedItem("filename").getTextContent();

            // An empty layout name skips parsing. mNodelayoutPage then keeps its earlier value, or
            // stays null on a first load.
            if (!layoutXml.equals("")) {
                docBuilderFactory = DocumentBuilderFactory.newInstance();
                docBuilder = docBuilderFactory.newDocumentBuilder();
                fis = new FileInputStream(GlobalConst.DIAGONAL_LAYOUT_DIR + layoutXml);
                mDocumentlayoutXML = docBuilder.parse(fis);
                nlist = mDocumentlayoutXML.getDocumentElement().getChildNodes();
                for (int i = 0; i < nlist.getLength(); i++) {
                    Node node = nlist.item(i);
                    if (node.getNodeType() == Node.ELEMENT_NODE && node.getNodeName().equals("book")) {
                        NodeList nodeList = node.getChildNodes();
                        for (int j = 0; j < nodeList.getLength(); j++) {
                            Node node1 = nodeList.item(j);
                            if (node1.getNodeType() == Node.ELEMENT_NODE && node1.getNodeName().equals("page")) {
                                mNodelayoutPage = node1;
                                break;
                            }
                        }
                        break;
                    }
                }
            }

            // Frames, icons and margin come from the layout page. A null page throws a
            // NullPointerException here.
            nlist = mNodelayoutPage.getChildNodes();
            for (int i = 0; i < nlist.getLength(); i++) {
                Node node = nlist.item(i);
                if (node.getNodeType() == Node.ELEMENT_NODE) {
                    if (node.getNodeName().equals("imageFrame")) {
                        ImageFrame imageFrame = new ImageFrame(node);
                        mListImageFrame.add(imageFrame);
                    }
                    // Icons are chosen here by type icon. resetLayout chooses them by src res:icon
                    // instead.
                    if (node.getNodeName().equals("image")
                            && node.getAttributes().getNamedItem("type").getTextContent().equals("icon")) {
                        IconFrame icon = new IconFrame(node);
                        mListIconFrame.add(icon);
                    }
                    // mMargin is not cleared before this loop. A layout with no margin element
                    // keeps the previous Margin, and with several, the last one wins.
                    if (node.getNodeName().equals("margin")) {
                        mMargin = new Margin(node);
                    }
                }
            }
            // Success needs both a layout page and a background image node.
            if (mNodelayoutPage == null)
                isInitSuccess = false;
            else if (mNodeBackground == null)
                isInitSuccess = false;
            else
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
     * Reparses only the background file. The layout document, frame lists, layout icons and
     * background icon list stay as they were. Here the background is the image whose src is
     * res:background, not the one whose type is background.
     */
    public void resetBackground(Context context, String bgXml) {
        try {
            isInitSuccess = false;
            mNodeBackground = null;
            mNodePage = null;

            backgroundXml = bgXml;
            DocumentBuilderFactory docBuilderFactory = DocumentBuilderFactory.newInstance();
            DocumentBuilder docBuilder = docBuilderFactory.newDocumentBuilder();
            FileInputStream fis = new FileInputStream(GlobalConst.DIAGONAL_BACKGROUND_DIR + backgroundXml);
            mDocumentXML = docBuilder.parse(fis);
            NodeList nlist = mDocumentXML.getDocumentElement().getChildNodes();

            for (int i = 0; i < nlist.getLength(); i++) {
                Node node = nlist.item(i);
                if (node.getNodeType() == Node.ELEMENT_NODE && node.getNodeName().equals("book")) {
                    NodeList nodeList = node.getChildNodes();
                    for (int j = 0; j < nodeList.getLength(); j++) {
                        Node node1 = nodeList.item(j);
                        if (node1.getNodeType() == Node.ELEMENT_NODE && node1.getNodeName().equals("page")) {
                            mNodePage = node1;
                            break;
                        }
                    }
                    break;
                }
            }
            // Every image element on the page must carry a src attribute. If several match, the
            // last match becomes the background.
            nlist = mNodePage.getChildNodes();
            for (int i = 0; i < nlist.getLength(); i++) {
                Node node = nlist.item(i);
                if (node.getNodeType() == Node.ELEMENT_NODE) {
                    if (node.getNodeName().equals("image")
                            && node.getAttributes().getNamedItem("src").getTextContent().equals("res:background")) {
                        mNodeBackground = node;
                    }
                }
            }
            if (mNodeBackground != null)
                mBackgroundFile = mNodeBackground.getAttributes().getNamedItem("filename").getTextContent();

            // Success depends only on finding a background node. The layout side is not checked.
            if (mNodeBackground == null)
                isInitSuccess = false;
            else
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
     * Reparses only the layout file and rebuilds mListImageFrame and mListIconFrame. mMargin and
     * the background side are not touched.
     */
    public void resetLayout(Context context, String decoXml) {
        try {
            isInitSuccess = false;
            layoutXml = decoXml;
            mListImageFrame.clear();
            mListIconFrame.clear();

            DocumentBuilderFactory docBuilderFactory = DocumentBuilderFactory.newInstance();
            DocumentBuilder docBuilder = docBuilderFactory.newDocumentBuilder();
            // With an empty layout name both lists stay empty, yet isInitSuccess still becomes
            // true.
            if (layoutXml.isEmpty() == false) {
                FileInputStream fis = new FileInputStream(GlobalConst.DIAGONAL_LAYOUT_DIR + layoutXml);
                mDocumentlayoutXML = docBuilder.parse(fis);
                NodeList nlist = mDocumentlayoutXML.getDocumentElement().getChildNodes();
                for (int i = 0; i < nlist.getLength(); i++) {
                    Node node = nlist.item(i);
                    if (node.getNodeType() == Node.ELEMENT_NODE && node.getNodeName().equals("book")) {
                        NodeList nodeList = node.getChildNodes();
                        for (int j = 0; j < nodeList.getLength(); j++) {
                            Node node1 = nodeList.item(j);
                            if (node1.getNodeType() == Node.ELEMENT_NODE && node1.getNodeName().equals("page")) {
                                mNodelayoutPage = node1;
                                break;
                            }
                        }
                        break;
                    }
                }

                nlist = mNodelayoutPage.getChildNodes();
                for (int i = 0; i < nlist.getLength(); i++) {
                    Node node = nlist.item(i);
                    if (node.getNodeType() == Node.ELEMENT_NODE)    {
                        if (node.getNodeName().equals("imageFrame")) {
                            ImageFrame imageFrame = new ImageFrame(node);
                            mListImageFrame.add(imageFrame);
                        }
                        // Every image element on the layout page must carry a src attribute, or
                        // the read throws a NullPointerException that is not caught.
                        if (node.getNodeName().equals("image")
                                && node.getAttributes().getNamedItem("src").getTextContent().equals("res:icon")) {
                            IconFrame icon = new IconFrame(node);
                            mListIconFrame.add(icon);
                        }
                    }
                }
            }
            // Reached whenever none of the caught exceptions occurred, whether or not any frames
            // were found.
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
     * The guard tests the background page, but the attributes are read from the layout page. The
     * argument "width" returns the height attribute, and any other value returns the width
     * attribute. For example, a page with width 800 and height 600 gives 600 for
     * getPageWidth("width").
     */
    public float getPageWidth(String value) {
        // value => height : width
        if (mNodePage == null)
            return 0;
        NamedNodeMap nodeMap = mNodelayoutPage.getAttributes();
        if (value.equals("width")) {
            return (Float.parseFloat(nodeMap.getNamedItem("height").getTextContent()));
        } else
            return (Float.parseFloat(nodeMap.getNamedItem("width").getTextContent()));
    }
    /**
     * The mirror of getPageWidth: "width" returns the width attribute, and anything else returns
     * the height. For the 800 by 600 page, getPageHeight("width") gives 800.
     */
    public float getPageHeight(String value) {
        if (mNodePage == null)
            return 0;
        NamedNodeMap nodeMap = mNodelayoutPage.getAttributes();
        if (value.equals("width")) {
            return (Float.parseFloat(nodeMap.getNamedItem("width").getTextContent()));
        } else
            return (Float.parseFloat(nodeMap.getNamedItem("height").getTextContent()));
    }

    /**
     * After a failed resetBackground, mNodeBackground is null, so this returns null even though
     * mBackgroundFile may still hold the old name.
     */
    public String getBackgroundImageName() {
        if (mNodeBackground != null)
            return mBackgroundFile;
        else
            return null;
    }

    /**
     * hasBorder is not read. The call reparses both files, which discards image children and
     * border styles added to frames since the last load.
     */
    public void setHasBorder(Context context, boolean hasBorder) {
        initPageTemplate(context);
    }

    /**
     * Builds the output page in the background document. The original page children come first,
     * then icons whose id contains low, then the filled frames, then icons whose id contains high.
     * type is passed to setSrcNode, where "width" turns each photo a quarter turn.
     */
    public void setValueToDocument(String rawPath, Context context, String type) {
        ArrayList<Node> newImageNodeList = new ArrayList<Node>();
        ArrayList<Node> newIconNodeList = new ArrayList<Node>();

        Element elementNodePage = (Element) mNodePage;
        int i;

        for (i = 0; i < mListImageFrame.size(); i++) {
            ImageFrame frameContainer = mListImageFrame.get(i);
            // mPhotoList must hold at least as many entries as there are frames. A null entry
            // skips its frame, so that frame is left out of the output.
            PhotoFrameFile photo = mPhotoList.get(i);
            if (photo == null)
                continue;
            // Appends an image child to the frame's layout node and updates the photo's fields.
            frameContainer.setSrcNode(rawPath, photo, type);

            // The deep clone includes the image child just appended. It still belongs to the
            // layout document, so it has to be adopted before it is appended.
            Node saveNode = (Node) frameContainer.curNode.cloneNode(true);
            newImageNodeList.add(saveNode);
        }


        if (mListIconFrame.size() > 0) {
            for (IconFrame frame : mListIconFrame) {
                Node saveNode = (Node) frame.curNode.cloneNode(true);
                newIconNodeList.add(saveNode);
            }
        }

        // icons with a "low" id go below the photos, "high" ones above
        for (i = 0; i < newIconNodeList.size(); i++) {
            Element elem = (Element) newIconNodeList.get(i);
            // Adopting is needed because appendChild rejects a node owned by another document.
            if (elem.getAttribute("id").contains("low")) {
                mDocumentXML.adoptNode(newIconNodeList.get(i));
                elementNodePage.appendChild((newIconNodeList.get(i)));
            }
        }

        // Removes every imageFrame already on the page, whether it came from the background file
        // or a previous call. The loop walks backwards because the child list is live and shifts
        // after each removal. Low icons appended above are not imageFrame elements, so they stay.
        i = mNodePage.getChildNodes().getLength() - 1;
        while (i >= 0) {
            Node nd = mNodePage.getChildNodes().item(i);
            if (nd.getNodeType() == Node.ELEMENT_NODE && nd.getNodeName().equals("imageFrame")) {
                mNodePage.removeChild(nd);
            }
            i--;
        }

        // add select photoItem
        for (i = 0; i < newImageNodeList.size(); i++) {
            // Frames are appended in frame order after the low icons.
            mDocumentXML.adoptNode(newImageNodeList.get(i));
            elementNodePage.appendChild(newImageNodeList.get(i));
        }

        // An icon whose id contains neither low nor high is never copied to the page.
        for (i = 0; i < newIconNodeList.size(); i++) {
            Element elem = (Element) newIconNodeList.get(i);
            if (elem.getAttribute("id").contains("high")) {
                mDocumentXML.adoptNode(newIconNodeList.get(i));
                elementNodePage.appendChild((newIconNodeList.get(i)));
            }
        }
    }

    /**
     * Applies the same border color index to every frame.
     */
    public void setImageBorder(int index) {
        for (int i = 0; i < mListImageFrame.size(); i++) {
            ImageFrame frameContainer = mListImageFrame.get(i);
            frameContainer.setImageBorder(index);
        }
    }


    /**
     * An icon element of either page. The id decides whether it goes below or above the photos in
     * setValueToDocument.
     */
    public class IconFrame extends PageElement {
        public String id;
        public String filename;

        public IconFrame(Node node) {
            super(node);

            NamedNodeMap nodeMap = node.getAttributes();
            // Both id and filename are required. A missing one throws a NullPointerException from
            // the constructor.
            id = nodeMap.getNamedItem("id").getTextContent();
            filename = nodeMap.getNamedItem("filename").getTextContent();
        }
    }


    /**
     * bleed is a space-separated list of one to four numbers, filling bleed_Value in order. For
     * example, "2 4" sets the first two and leaves the rest 0. A missing or empty bleed leaves all
     * four 0. Doubled spaces make Float.valueOf throw NumberFormatException. A fifth value
     * overflows the array.
     */
    public class Margin implements Serializable {
        public Node curNode = null;

        /**
         * type, user_cut and text_cut stay empty when their attribute is absent.
         */
        public String type = "";
        public String bleed = "";
        public float[] bleed_Value = new float[4];
        public String user_cut = "";
        public String text_cut = "";

        public Margin(Node node) {
            curNode = node;
            Element e = (Element) curNode;
            if (e.hasAttribute("type")) {
                type = curNode.getAttributes().getNamedItem("type").getTextContent();
            }

            if (e.hasAttribute("bleed")) {
                bleed = curNode.getAttributes().getNamedItem("bleed").getTextContent();
            }

            String[] hex_bleeds;
            hex_bleeds = bleed.split(" ");
            for (int i = 0; !bleed.isEmpty() && i < hex_bleeds.length; i++) {
                bleed_Value[i] = Float.valueOf(hex_bleeds[i]).floatValue();
            }

            if (e.hasAttribute("user-cut")) {
                user_cut = curNode.getAttributes().getNamedItem("user-cut").getTextContent();
            }

            if (e.hasAttribute("text-cut")) {
                text_cut = curNode.getAttributes().getNamedItem("text-cut").getTextContent();
            }

        }
    }

    /**
     * Base for frames and icons. It keeps the source node and its position and size.
     */
    public class PageElement implements Serializable {
        public Node curNode = null;

        public float x;
        public float y;
        public float width;
        public float height;

        public PageElement(Node node) {
            curNode = node;
            // All four of x, y, width and height are required. A missing one throws a
            // NullPointerException, and a non-numeric one throws a NumberFormatException, which
            // initPageTemplate does not catch.
            x = Float.parseFloat(curNode.getAttributes().getNamedItem("x").getTextContent());
            y = Float.parseFloat(curNode.getAttributes().getNamedItem("y").getTextContent());
            width = Float.parseFloat(curNode.getAttributes().getNamedItem("width").getTextContent());
            height = Float.parseFloat(curNode.getAttributes().getNamedItem("height").getTextContent());
        }
    }

    /**
     * A photo slot on the layout page. setSrcNode fills it with an image element, and
     * setImageBorder restyles its rect child.
     */
    public class ImageFrame extends PageElement implements Serializable {
        public int mImageType;
        public boolean mIsEdited = false;
        public String groupName = "";

        public ImageFrame(Node node) {
            super(node);

            // The first of the two literal values gives type 1 and the second gives 2. Any other
            // value, or a missing attribute, leaves the default 0.
            if (curNode.getAttributes().getNamedItem("publogapp") != null) {
                String imgType = curNode.getAttributes().getNamedItem("publogapp").getTextContent();
                if (imgType.equals("왼쪽사진"))
                    mImageType = 1;
                else if (imgType.equals("오른쪽사진")) {
                    mImageType = 2;
                }
            }
        }

        /**
         * Builds an image element for photoItem and appends it under this frame's node. Because it
         * writes crop, position and rotation back into photoItem, calling it again with "width"
         * applies the quarter turn a second time.
         */
        public void setSrcNode(String rawPath, PhotoFrameFile photoItem, String type) {
            try {
                float imageLeft = 0, imageTop = 0, imageWidth = 0, imageHeight = 0;
                // The element is created by the background document and adopted into the layout
                // document at the end.
                Node nodeImage = mDocumentXML.createElement("image");

                // Position and size attributes are written only for edited photos. Unedited ones
                // get only file, size, filter, align and rotation attributes. The rectangle is
                // taken from the stored edges, with width and height as edge differences.
                if (photoItem.mIsEdited == true) {

                    if (photoItem.m_nRotation % 180 == 0) {
                        imageLeft = photoItem.mImageLeft;
                        imageTop = photoItem.mImageTop;
                        imageWidth = photoItem.mImageRight - photoItem.mImageLeft;
                        imageHeight = photoItem.mImageBottom - photoItem.mImageTop;
                    } else {
                        imageLeft = photoItem.mImageLeft;
                        imageTop = photoItem.mImageTop;
                        imageWidth = photoItem.mImageRight - photoItem.mImageLeft;
                        imageHeight = photoItem.mImageBottom - photoItem.mImageTop;
                    }

                    // "width" turns the stored crop rectangle a quarter turn and refits the image
                    // to this frame before the rectangle is written.
                    if (type.equals("width")) {
                        float temp_cropright, temp_cropleft, temp_croptop, temp_cropbottom;
                        temp_cropright = photoItem.mCropRight;
                        temp_cropleft = photoItem.mCropLeft;
                        temp_croptop = photoItem.mCropTop;
                        temp_cropbottom = photoItem.mCropBottom;


                        BitmapFactory.Options option = new BitmapFactory.Options();
                        option.inJustDecodeBounds = true;
                        // inJustDecodeBounds reads only the image size, not its pixels.
                        BitmapFactory.decodeFile(photoItem.m_strFilePath, option);
                        int img_width = option.outWidth;
                        int img_height = option.outHeight;

                        float tmpWidth = 0;
                        float tmpHeight = 0;


                        // At rotation 0 or 180 the decoded width and height are swapped, so
                        // img_width is the width after the quarter turn. Rotations 90 and 270 keep
                        // them as decoded.
                        if (photoItem.m_nRotation % 180 == 0) {
                            tmpWidth = width;
                            tmpHeight = height;
                            int tmp = img_width;
                            img_width = img_height;
                            img_height = tmp;
                        } else {
                            tmpWidth = width;
                            tmpHeight = height;
                        }

                        // For example, a 3000x2000 file at rotation 0 gives img_width 2000. A crop
                        // of left 100, top 200, right 1100 and bottom 900 becomes left 1100, top
                        // 100, right 1800 and bottom 1100. This keeps the 1000 by 700 crop as 700
                        // by 1000.
                        double _cropLeft = img_width - temp_cropbottom;
                        double _cropTop = temp_cropleft;
                        double _cropRight = img_width - temp_croptop;
                        double _cropBottom = temp_cropright;

                        photoItem.mCropLeft = (float) (_cropLeft);
                        photoItem.mCropRight = (float) _cropRight;
                        photoItem.mCropBottom = (float) _cropBottom;
                        photoItem.mCropTop = (float) _cropTop;

                        // Scale fits the crop rectangle to this frame's size. For example, a
                        // 2000-wide crop in a 500-wide frame gives 0.25. This is float division,
                        // so a zero-width crop gives an infinite scale, not an exception.
                        float _scale_x = tmpWidth / (photoItem.mCropRight - photoItem.mCropLeft);
                        float _scale_y = tmpHeight / (photoItem.mCropBottom - photoItem.mCropTop);

                        // The whole image is placed so that the crop's corner lands on the frame's
                        // x, y. For example, crop left 1100 at scale 0.5 puts the image's left
                        // edge 550 before x, and an img_width of 2000 makes it 1000 wide.
                        photoItem.mImageLeft = x - (photoItem.mCropLeft * _scale_x);
                        photoItem.mImageRight = photoItem.mImageLeft + img_width * _scale_x;
                        photoItem.mImageTop = y - (photoItem.mCropTop * _scale_y);
                        photoItem.mImageBottom = photoItem.mImageTop + img_height * _scale_y;


                        imageLeft = photoItem.mImageLeft;
                        imageTop = photoItem.mImageTop;
                        imageWidth = photoItem.mImageRight - photoItem.mImageLeft;
                        imageHeight = photoItem.mImageBottom - photoItem.mImageTop;
                    }
                    Node nodeX = mDocumentXML.createAttribute("x");
                    nodeX.setTextContent(imageLeft + "");
                    nodeImage.getAttributes().setNamedItem(nodeX);
                    Node nodeY = mDocumentXML.createAttribute("y");
                    nodeY.setTextContent(imageTop + "");
                    nodeImage.getAttributes().setNamedItem(nodeY);
                    Node nodeWidth = mDocumentXML.createAttribute("width");
                    nodeWidth.setTextContent(imageWidth + "");
                    nodeImage.getAttributes().setNamedItem(nodeWidth);
                    Node nodeHeight = mDocumentXML.createAttribute("height");
                    nodeHeight.setTextContent(imageHeight + "");
                    nodeImage.getAttributes().setNamedItem(nodeHeight);

                }

                // Both names use uploadFileName plus the photo's extension, and src puts rawPath
                // in front of it.
                Node nodeFile = mDocumentXML.createAttribute("filename");
                nodeFile.setTextContent(photoItem.uploadFileName + "." + photoItem.getFileExtension());
                nodeImage.getAttributes().setNamedItem(nodeFile);
                Node nodeSrc = mDocumentXML.createAttribute("src");
                nodeSrc.setTextContent(rawPath + photoItem.uploadFileName + "." + photoItem.getFileExtension());
                nodeImage.getAttributes().setNamedItem(nodeSrc);
                BitmapFactory.Options option = new BitmapFactory.Options();
                option.inJustDecodeBounds = true;
                // The source size is read again from the file in its decoded orientation, without
                // the swap made above.
                BitmapFactory.decodeFile(photoItem.m_strFilePath, option);
                int img_width = option.outWidth;
                int img_height = option.outHeight;
                Node nodeSrcWidth = mDocumentXML.createAttribute("src-width");
                nodeSrcWidth.setTextContent(img_width + "");
                nodeImage.getAttributes().setNamedItem(nodeSrcWidth);
                Node nodeSrcHeight = mDocumentXML.createAttribute("src-height");
                nodeSrcHeight.setTextContent(img_height + "");
                nodeImage.getAttributes().setNamedItem(nodeSrcHeight);
                Node nodeFilter = mDocumentXML.createAttribute("filter");
                nodeFilter.setTextContent("color:none");
                nodeImage.getAttributes().setNamedItem(nodeFilter);

                Node nodeAlign = mDocumentXML.createAttribute("align");
                // Edited photos are stretched to the written rectangle, and unedited ones use
                // outer alignment.
                if (photoItem.mIsEdited == true) {
                    nodeAlign.setTextContent("stretch");
                } else {
                    nodeAlign.setTextContent("outer");
                }
                nodeImage.getAttributes().setNamedItem(nodeAlign);

                // The extra quarter turn is written back to photoItem before it is mapped to
                // rotate-flip.
                if (type.equals("width")) {
                    photoItem.m_nRotation = photoItem.m_nRotation + 90;
                }

                Node nodeAngle = mDocumentXML.createAttribute("rotate-flip");
                // 0 and 360 map to none, and 90, 180 and 270 map to their rotate values. Any other
                // rotation, such as 450, adds the attribute with no text set by this code.
                if (photoItem.m_nRotation == 0)
                    nodeAngle.setTextContent("none");
                else if (photoItem.m_nRotation == 90)
                    nodeAngle.setTextContent("rotate90");
                else if (photoItem.m_nRotation == 180)
                    nodeAngle.setTextContent("rotate180");
                else if (photoItem.m_nRotation == 270)
                    nodeAngle.setTextContent("rotate270");
                else if (photoItem.m_nRotation == 360)
                    nodeAngle.setTextContent("none");

                nodeImage.getAttributes().setNamedItem(nodeAngle);

                // Adoption moves the element into the layout document, which owns curNode, so
                // appendChild accepts it.
                mDocumentlayoutXML.adoptNode(nodeImage);
                curNode.appendChild(nodeImage);

            } catch (Exception e) {
                // Any failure is printed and swallowed. The frame then gets no image child, though
                // photoItem may already be changed.
                e.printStackTrace();
            }
        }

        /**
         * Restyles only the first rect child of the frame. A frame without a rect is left as it
         * is.
         */
        public void setImageBorder(int index) {
            NodeList tmpChilds = curNode.getChildNodes();
            for (int i = 0; i < tmpChilds.getLength(); i++) {
                Node node = tmpChilds.item(i);
                if (node.getNodeType() == Node.ELEMENT_NODE && node.getNodeName().equals("rect")) {
                    // index must be within RORDER_COLORS_STR, or an ArrayIndexOutOfBoundsException
                    // is thrown.
                    String fillColor = "fill:" + PhotoBookContents.RORDER_COLORS_STR[index];
                    String stroke = fillColor + ";fill-opacity:1; stroke:";
                    String strokeTemp = stroke + PhotoBookContents.RORDER_COLORS_STR[index];
                    // For a color string C, the style begins "fill:C;fill-opacity:1; stroke:C" and
                    // then sets a solid stroke 7 wide.
                    String style = strokeTemp + ";stroke-width:7;stroke-opacity:1;stroke-dash:solid;stroke-join:miter;stroke-cap:butt;stroke-start-anchor:none;stroke-end-anchor:none;";
                    // The rect must already have a style attribute, since it is looked up and not
                    // created.
                    node.getAttributes().getNamedItem("style").setTextContent(style);
                    Node target = mDocumentXML.createAttribute("target");
                    target.setTextContent("auto");
                    node.getAttributes().setNamedItem(target);
                    break;
                }
            }
        }
    }
}
