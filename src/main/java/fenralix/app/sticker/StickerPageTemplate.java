/*
 * Loads a sticker page layout from an XML file into a DOM document and wraps its image frames,
 * icon images and text frames in editable objects. It then writes edited values back into that
 * same document. One of the initPageTemplate, resetLayout or resetLayoutMagnet methods runs first:
 * each parses the file into mDocumentXML, takes the first page element under the first book
 * element, and fills the frame lists with layer indexes counted in document order. The inner frame
 * classes create attributes through the shared document, so each frame only works against the
 * template that made it. The setValueToDocument variants pair image frames with mPhotoList
 * entries, reflow text, and rebuild the page's children in a set stacking order.
 */
package fenralix.app.sticker;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.Log;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.Serializable;
import java.util.ArrayList;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Attr;
import org.w3c.dom.CDATASection;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

import fenralix.app.data.SimpleIconFrame;
import fenralix.app.data.SimplePageFrame;
import fenralix.app.data.SimpleTextFrame;
import fenralix.app.dicabook.DesignInfo;
import fenralix.app.dicabook.DicaBookFile;
import fenralix.app.photobook.PhotoBookContents;
import fenralix.app.utils.GlobalConst;
import fenralix.app.utils.GlobalFunction;

/**
 * Extends StickerPage, from which it uses layoutXml, mBackgroundFile, mPhotoList, mTextList,
 * mIconList, mPageFrameList and mPageIdx. The frame classes below are inner, not static, classes,
 * so every frame reaches this template's mDocumentXML when it edits its node.
 */
public class StickerPageTemplate extends StickerPage
{
    public Integer mSelImageCell = -1;
    public ArrayList<ImageFrame> mListImageFrame = new ArrayList<ImageFrame>();
    public ArrayList<IconFrame> mListIconFrame = new ArrayList<IconFrame>();
    /**
     * Every parsed or rebuilt frame in layer order, mixing the three kinds. pageType tells them
     * apart: 1 for image frames, 2 for icons and 3 for text. The last setValueToDocument overload
     * writes the page in exactly this order.
     */
    public ArrayList<PageElement> mListPageFrame = new ArrayList<PageElement>();
    /**
     * The parsed layout. It owns the page node, and every attribute and element the frames create
     * comes from it, so a node parsed from another document has to be adopted before those
     * attributes can be attached to it.
     */
    Document mDocumentXML;
    /**
     * First page element under the first book element of the layout; getPageWidth and
     * getPageHeight return 0 while it is null.
     */
    public Node mNodePage = null;
    /**
     * Last image child of the page whose src is res:background. Its filename attribute becomes
     * mBackgroundFile, and whether it was found decides isInitSuccess in the init and background
     * loaders.
     */
    public Node mNodeBackground = null;
    /**
     * Each loader sets this false at its start and true only at its end, so a caught parse or I/O
     * failure leaves it false.
     */
    public boolean isInitSuccess=false;
    public boolean isPreview = true;
    public int m_nPageOrder = 0;
    public boolean isNEW_MAKE = true;
    public boolean isPreviewSaved = true;
    public int mProductType;

    public ArrayList<TextFrame> mListTextFrame = new ArrayList<TextFrame>();
    /**
     * Prototype frames parsed from the sample text file and from the icon.xml and imageframe.xml
     * assets by the installPath variant of initPageTemplate. They stay null after the other
     * loaders, and the page-copying constructor clones them for every new frame it builds.
     */
    public TextFrame NewTextSample;
    public IconFrame NewIconSample;
    public ImageFrame NewImageFrameSample;

    /**
     * Source of the default layout: when layoutXml is empty, the init methods use the layout_xml
     * of this design's first item.
     */
    DesignInfo mDesign;
    public StickerPageTemplate() {
        super();
    }

    /**
     * Builds a template that shares, rather than copies, the document, the page and background
     * nodes, and the image and icon lists, so edits made through either template change the same
     * objects. The text list, page-frame list, photo list and flags are not carried over: the new
     * template starts with empty lists of its own and default flags.
     */
    public StickerPageTemplate clonePageTemplate()
    {
        StickerPageTemplate template = new StickerPageTemplate();
        template.mDocumentXML = mDocumentXML;
        template.mNodePage = mNodePage;
        template.mNodeBackground = mNodeBackground;
        template.mListImageFrame = mListImageFrame;
        template.mListIconFrame = mListIconFrame;
        template.mProductType = mProductType;
        template.mDesign = mDesign;
        template.layoutXml = layoutXml;
        return template;
    }

    /**
     * Common geometry and DOM node of a frame. pageType is 1 for image frames, 2 for icon images
     * and 3 for text frames, as the subclasses set it; mLayerIndex stays -1 unless a loader
     * numbers the frame.
     */
    public class PageElement implements Serializable
    {
        public int pageType;
        public float x;
        public float y;
        public float width;
        public float height;
        public int mLayerIndex = -1;
        public Node curNode;

        public PageElement() {
            super();
        }

        /**
         * Reads x, y, width and height from the node's attributes. Each must be present and
         * numeric, otherwise the lookup throws a NullPointerException or the parse throws a
         * NumberFormatException. A null node leaves every field at its default, for example x at
         * 0.
         */
        public PageElement(Node node) {
            super();

            if (node == null) return;
            curNode = node;

            x = Float.parseFloat(curNode.getAttributes().getNamedItem("x").getTextContent());
            y = Float.parseFloat(curNode.getAttributes().getNamedItem("y").getTextContent());

            width = Float.parseFloat(curNode.getAttributes().getNamedItem("width").getTextContent());
            height = Float.parseFloat(curNode.getAttributes().getNamedItem("height").getTextContent());
        }

    }

    /**
     * Photo slot backed by an imageFrame element. mImageType is 1 or 2 from the publogapp
     * attribute and 0 otherwise; mMaskType is 0 for a rect clip child and 1 for an ellipse clip
     * child.
     */
    public class ImageFrame extends PageElement implements Serializable
    {
        public float angle;
        public int mMaskType;
        public String groupName = "";
        public int mImageType;
        public boolean mIsEdited = false;

        public ImageFrame() {
            super();
            x = 0;
            y = 0;
            width = 0;
            angle = 0;
            height = 0;
            pageType = 1;
        }

        public ImageFrame(Node node) {
            super(node);
            pageType = 1;

            // Only two publogapp values are recognised here; any other value, or no attribute at
            // all, leaves mImageType at 0.
            if (curNode.getAttributes().getNamedItem("publogapp") != null) {
                String temp = curNode.getAttributes().getNamedItem("publogapp").getTextContent();
                if (temp.equals("왼쪽사진")) {
                    mImageType = 1;
                }
                else if (temp.equals("오른쪽사진")) {
                    mImageType = 2;
                }
            }



            // The first rect or ellipse child decides the mask and the loop stops there, so later
            // clip children are ignored. With neither kind of child, mMaskType keeps its default
            // of 0.
            for (int i=0; i<curNode.getChildNodes().getLength(); i++) {
                Node clipNode = curNode.getChildNodes().item(i);
                if (clipNode.getNodeType() == Node.ELEMENT_NODE && clipNode.getNodeName().equals("rect")) {
                    mMaskType = 0;
                    break;
                } else  if (clipNode.getNodeType() == Node.ELEMENT_NODE && clipNode.getNodeName().equals("ellipse")) {
                    mMaskType = 1;
                    break;
                }
             }
        }

        /**
         * Copies the geometry, angle, pageType and curNode reference only. The clone and the
         * original point at the same DOM node, so attribute changes made through one are seen by
         * the other until curNode is replaced. mMaskType, mImageType, groupName and mLayerIndex
         * keep their defaults.
         */
        @Override
        public ImageFrame clone()
        {
            ImageFrame frame = new ImageFrame();
            frame.x = x;
            frame.y = y;
            frame.width = width;
            frame.height = height;
            frame.angle = angle;
            frame.curNode = curNode;
            frame.pageType = pageType;
            return frame;
        }

        /**
         * Fills this frame's node for one photo. For an edited photo it first rewrites the frame's
         * own position and size. It then appends a new image child that carries the file name,
         * source path, pixel size, alignment and rotation. Each call appends one more image child,
         * so calling it twice leaves two. Any exception is logged and swallowed, which can leave
         * the node partly updated.
         */
        public void setSrcNode(String dbName, DicaBookFile fileNodeItem)
        {
            try {
                if (fileNodeItem.mIsEdited) {
                    float fItemLeft, fItemTop, fItemWidth, fItemHeight;
                    // A border index of 0 or more shrinks the box by 4.55 on each side, 9.1 per
                    // axis in total. For example x=100, y=50, width=200, height=150 becomes
                    // 104.55, 54.55, 190.9, 140.9.
                    if (fileNodeItem.m_nBorderColorIdx > -1) {
                        fItemLeft = x + 4.55f;
                        fItemTop = y + 4.55f;
                        fItemWidth = width - 9.1f;
                        fItemHeight = height - 9.1f;
                    } else {
                        fItemLeft = x;
                        fItemTop = y;
                        fItemWidth = width;
                        fItemHeight = height;
                    }

                    // The attributes come from mDocumentXML, so curNode has to belong to that
                    // document. setNamedItem replaces any existing attribute with the same name
                    // rather than adding a second one.
                    Node attr = mDocumentXML.createAttribute("x");
                    attr.setTextContent(fItemLeft + "");
                    curNode.getAttributes().setNamedItem(attr);

                    attr = mDocumentXML.createAttribute("y");
                    attr.setTextContent(fItemTop + "");
                    curNode.getAttributes().setNamedItem(attr);

                    attr = mDocumentXML.createAttribute("width");
                    attr.setTextContent(fItemWidth + "");
                    curNode.getAttributes().setNamedItem(attr);

                    attr = mDocumentXML.createAttribute("height");
                    attr.setTextContent(fItemHeight + "");
                    curNode.getAttributes().setNamedItem(attr);
                }

                Node newNode = mDocumentXML.createElement("image");

                // The image child's box comes from the photo's own edges, with the same border
                // inset. Left 10 and right 110 with a border give x=14.55 and width 100 - 9.1 =
                // 90.9.
                if (fileNodeItem.mIsEdited) {
                    float fItemLeft, fItemTop, fItemWidth, fItemHeight;
                    if (fileNodeItem.m_nBorderColorIdx > -1) {
                        fItemLeft =fileNodeItem.mImageLeft + 4.55f;
                        fItemTop = fileNodeItem.mImageTop + 4.55f;
                        fItemWidth = fileNodeItem.mImageRight - fileNodeItem.mImageLeft - 9.1f;
                        fItemHeight = fileNodeItem.mImageBottom - fileNodeItem.mImageTop - 9.1f;
                    } else {
                        fItemLeft = fileNodeItem.mImageLeft;
                        fItemTop = fileNodeItem.mImageTop;
                        fItemWidth = fileNodeItem.mImageRight - fileNodeItem.mImageLeft;
                        fItemHeight = fileNodeItem.mImageBottom - fileNodeItem.mImageTop;
                    }

                    Node attr = mDocumentXML.createAttribute("x");
                    attr.setTextContent(fItemLeft + "");
                    newNode.getAttributes().setNamedItem(attr);

                    attr = mDocumentXML.createAttribute("y");
                    attr.setTextContent(fItemTop + "");
                    newNode.getAttributes().setNamedItem(attr);

                    attr = mDocumentXML.createAttribute("width");
                    attr.setTextContent(fItemWidth + "");
                    newNode.getAttributes().setNamedItem(attr);

                    attr = mDocumentXML.createAttribute("height");
                    attr.setTextContent(fItemHeight + "");
                    newNode.getAttributes().setNamedItem(attr);
                }

                // filename holds only the name and extension, while src puts dbName in front. A
                // dbName of db/, name a and extension jpg give a.jpg and db/a.jpg.
                Node attr = mDocumentXML.createAttribute("filename");
                attr.setTextContent(fileNodeItem.uploadFileName + "." + fileNodeItem.getFileExtension());
                newNode.getAttributes().setNamedItem(attr);

                attr = mDocumentXML.createAttribute("src");
                attr.setTextContent(dbName + fileNodeItem.uploadFileName + "." + fileNodeItem.getFileExtension());
                newNode.getAttributes().setNamedItem(attr);

                // With inJustDecodeBounds set, decodeFile reads only the image header and fills
                // outWidth and outHeight without allocating pixels. If the file cannot be decoded,
                // both are set to -1 and are written out as they are.
                BitmapFactory.Options mOptions = new BitmapFactory.Options();
                mOptions.inJustDecodeBounds = true;
                BitmapFactory.decodeFile(fileNodeItem.m_strFilePath, mOptions);
                int srcWidth = mOptions.outWidth;
                int srcHeight = mOptions.outHeight;

                attr = mDocumentXML.createAttribute("src-width");
                attr.setTextContent(srcWidth + "");
                newNode.getAttributes().setNamedItem(attr);

                attr = mDocumentXML.createAttribute("src-height");
                attr.setTextContent(srcHeight + "");
                newNode.getAttributes().setNamedItem(attr);

                attr = mDocumentXML.createAttribute("filter");
                attr.setTextContent("color:none");

                newNode.getAttributes().setNamedItem(attr);

                // Edited photos are stretched into the box computed above; unedited photos use
                // outer alignment and get no box attributes of their own.
                attr = mDocumentXML.createAttribute("align");
                if (fileNodeItem.mIsEdited) {
                    attr.setTextContent("stretch");
                }
                else {
                    attr.setTextContent("outer");
                }
                newNode.getAttributes().setNamedItem(attr);

                // Only 0, 90, 180 and 270 are mapped. Any other rotation leaves this attribute
                // with no text, and it is still added to the node.
                attr = mDocumentXML.createAttribute("rotate-flip");
                if (fileNodeItem.m_nRotation == 0)
                    attr.setTextContent("none");
                else if (fileNodeItem.m_nRotation == 90)
                    attr.setTextContent("rotate90");
                else if (fileNodeItem.m_nRotation == 180)
                    attr.setTextContent("rotate180");
                else if (fileNodeItem.m_nRotation == 270)
                    attr.setTextContent("rotate270");

                newNode.getAttributes().setNamedItem(attr);
                curNode.appendChild(newNode);
            } catch (Exception err) {
                Log.e("Error", "Error =" + err);
            }
        }

        /**
         * Follows the same steps as setSrcNode, except that the new image element is passed to
         * adoptNode before it is appended to the frame node.
         */
        public void setSrcNode1(String dbName, DicaBookFile fileNodeItem)
        {
            try {
                if (fileNodeItem.mIsEdited) {
                    float fItemLeft, fItemTop, fItemWidth, fItemHeight;
                    if (fileNodeItem.m_nBorderColorIdx > -1) {
                        fItemLeft = x + 4.55f;
                        fItemTop = y + 4.55f;
                        fItemWidth = width - 9.1f;
                        fItemHeight = height - 9.1f;
                    } else {
                        fItemLeft = x;
                        fItemTop = y;
                        fItemWidth = width;
                        fItemHeight = height;
                    }

                    Node attr = mDocumentXML.createAttribute("x");
                    attr.setTextContent(fItemLeft + "");
                    curNode.getAttributes().setNamedItem(attr);

                    attr = mDocumentXML.createAttribute("y");
                    attr.setTextContent(fItemTop + "");
                    curNode.getAttributes().setNamedItem(attr);

                    attr = mDocumentXML.createAttribute("width");
                    attr.setTextContent(fItemWidth + "");
                    curNode.getAttributes().setNamedItem(attr);

                    attr = mDocumentXML.createAttribute("height");
                    attr.setTextContent(fItemHeight + "");
                    curNode.getAttributes().setNamedItem(attr);
                }

                Node newNode = mDocumentXML.createElement("image");

                if (fileNodeItem.mIsEdited) {
                    float fItemLeft, fItemTop, fItemWidth, fItemHeight;
                    if (fileNodeItem.m_nBorderColorIdx > -1) {
                        fItemLeft =fileNodeItem.mImageLeft + 4.55f;
                        fItemTop = fileNodeItem.mImageTop + 4.55f;
                        fItemWidth = fileNodeItem.mImageRight - fileNodeItem.mImageLeft - 9.1f;
                        fItemHeight = fileNodeItem.mImageBottom - fileNodeItem.mImageTop - 9.1f;
                    } else {
                        fItemLeft = fileNodeItem.mImageLeft;
                        fItemTop = fileNodeItem.mImageTop;
                        fItemWidth = fileNodeItem.mImageRight - fileNodeItem.mImageLeft;
                        fItemHeight = fileNodeItem.mImageBottom - fileNodeItem.mImageTop;
                    }

                    Node attr = mDocumentXML.createAttribute("x");
                    attr.setTextContent(fItemLeft + "");
                    newNode.getAttributes().setNamedItem(attr);

                    attr = mDocumentXML.createAttribute("y");
                    attr.setTextContent(fItemTop + "");
                    newNode.getAttributes().setNamedItem(attr);

                    attr = mDocumentXML.createAttribute("width");
                    attr.setTextContent(fItemWidth + "");
                    newNode.getAttributes().setNamedItem(attr);

                    attr = mDocumentXML.createAttribute("height");
                    attr.setTextContent(fItemHeight + "");
                    newNode.getAttributes().setNamedItem(attr);
                }

                Node attr = mDocumentXML.createAttribute("filename");
                attr.setTextContent(fileNodeItem.uploadFileName + "." + fileNodeItem.getFileExtension());
                newNode.getAttributes().setNamedItem(attr);

                attr = mDocumentXML.createAttribute("src");
                attr.setTextContent(dbName + fileNodeItem.uploadFileName + "." + fileNodeItem.getFileExtension());
                newNode.getAttributes().setNamedItem(attr);

                BitmapFactory.Options mOptions = new BitmapFactory.Options();
                mOptions.inJustDecodeBounds = true;
                BitmapFactory.decodeFile(fileNodeItem.m_strFilePath, mOptions);
                int srcWidth = mOptions.outWidth;
                int srcHeight = mOptions.outHeight;

                attr = mDocumentXML.createAttribute("src-width");
                attr.setTextContent(srcWidth + "");
                newNode.getAttributes().setNamedItem(attr);

                attr = mDocumentXML.createAttribute("src-height");
                attr.setTextContent(srcHeight + "");
                newNode.getAttributes().setNamedItem(attr);

                attr = mDocumentXML.createAttribute("filter");
                attr.setTextContent("color:none");

                newNode.getAttributes().setNamedItem(attr);

                attr = mDocumentXML.createAttribute("align");
                if (fileNodeItem.mIsEdited) {
                    attr.setTextContent("stretch");
                }
                else {
                    attr.setTextContent("outer");
                }
                newNode.getAttributes().setNamedItem(attr);

                attr = mDocumentXML.createAttribute("rotate-flip");
                if (fileNodeItem.m_nRotation == 0)
                    attr.setTextContent("none");
                else if (fileNodeItem.m_nRotation == 90)
                    attr.setTextContent("rotate90");
                else if (fileNodeItem.m_nRotation == 180)
                    attr.setTextContent("rotate180");
                else if (fileNodeItem.m_nRotation == 270)
                    attr.setTextContent("rotate270");

                newNode.getAttributes().setNamedItem(attr);

                mDocumentXML.adoptNode(newNode);

                curNode.appendChild(newNode);
            } catch (Exception err) {
                Log.e("Error", "Error =" + err);
            }
        }

        /**
         * Rewrites the style of the first rect child to fill and stroke it in the chosen colour at
         * stroke width 7, and marks it target=auto. The index must lie within
         * PhotoBookContents.RORDER_COLORS_STR, or an ArrayIndexOutOfBoundsException escapes, and
         * the rect must already have a style attribute. A frame with only an ellipse clip is left
         * unchanged.
         */
        public void setImageBorder(int nBorderColorIdx) {
            NodeList clipNodeList = curNode.getChildNodes();
            for (int nClip=0; nClip<clipNodeList.getLength(); nClip++) {
                Node clipNode = clipNodeList.item(nClip);
                if (clipNode.getNodeType() == Node.ELEMENT_NODE && clipNode.getNodeName().equals("rect")) {
                    String strColorCode = PhotoBookContents.RORDER_COLORS_STR[nBorderColorIdx];
                    // The same colour code goes into both fill and stroke, so with code C the
                    // style begins fill:C;fill-opacity:1; stroke:C; and then fixes the width,
                    // opacity, dash, join, cap and anchors.
                    String styleText = "fill:" + strColorCode + ";fill-opacity:1; stroke:" + strColorCode
                            + ";stroke-width:7;stroke-opacity:1;stroke-dash:solid;stroke-join:miter;stroke-cap:butt;stroke-start-anchor:none;stroke-end-anchor:none;";
                    clipNode.getAttributes().getNamedItem("style").setTextContent(styleText);

                    Node attr = mDocumentXML.createAttribute("target");
                    attr.setTextContent("auto");
                    clipNode.getAttributes().setNamedItem(attr);
                    break;
                }
            }
        }
    }


    /**
     * Text slot backed by a textFrame element. It holds the text and its style values so they can
     * be edited and then written back by setTextValue.
     */
    public class TextFrame extends PageElement implements Serializable
    {
        public String id;
        public String text = "";
        public int colorR, colorG, colorB;
        /**
         * Stays -1 until the id or the publogapp attribute assigns a type; getPrintFontSize prints
         * types 7, 8 and 11 at a fixed size.
         */
        public int mTextType = -1;
        /**
         * Defaults that remain when the style has no matching entry: centred, top, nanumgothic and
         * size 14.
         */
        public Paint.Align mTextAlign = Paint.Align.CENTER;
        public String mVerticalAlign = "top";
        /**
         * font-family is not read from the style in the constructor, so parsed frames keep this
         * name until a caller assigns one.
         */
        public String mFontName = "nanumgothic";
        public int mFontSize = 14;
        public String groupName = "";
        public int mTextKind = 9;
        public boolean mNoMove = false;
        public int mTextWidth = 0;
        /**
         * The writers treat this value as radians and multiply it by 180/3.1415927 before writing
         * it as the node's angle.
         */
        public float mTextAngle = 0;
        public int mLayerIndex = -1;
        public TextFrame() {
            super();
        }

        /**
         * Reads the id, angle, type, and the text child's content and style. The whole body sits
         * inside one try, so the first failure stops parsing and the remaining fields keep their
         * defaults. For example, a node without an id leaves id null, the equals call below
         * throws, and neither publogapp nor the style is read.
         */
        public TextFrame(Node node) {
            super(node);
            pageType = 3;

            try {
                if (curNode.getAttributes().getNamedItem("id") != null)
                    id = curNode.getAttributes().getNamedItem("id").getTextContent();

                if (curNode.getAttributes().getNamedItem("angle") != null) {
                    String strAngle = curNode.getAttributes().getNamedItem("angle").getTextContent();
                    mTextAngle = Float.parseFloat(strAngle);
                }

                // The id book_textbox sets type 1; a recognised publogapp value below overrides
                // it.
                if (id.equals("book_textbox")) {
                    mTextType = 1;
                }

                // Each recognised publogapp value maps to a type from 1 to 8. Several values share
                // type 1. An unknown value keeps whatever the id check set, or -1.
                if (curNode.getAttributes().getNamedItem("publogapp") != null) {
                    String strType = curNode.getAttributes().getNamedItem("publogapp").getTextContent();
                    if (strType.equals("왼쪽촬영일"))
                        mTextType = 3;
                    else if (strType.equals("왼쪽글쓰기"))
                        mTextType = 1;
                    else if (strType.equals("오른쪽촬영일"))
                        mTextType = 4;
                    else if (strType.equals("오른쪽글쓰기"))
                        mTextType = 2;
                    else if (strType.equals("가로제목"))
                        mTextType = 5;
                    else if (strType.equals("세로제목"))
                        mTextType = 6;
                    else if (strType.equals("글쓰기"))
                        mTextType = 1;
                    else if (strType.equals("지은이"))
                        mTextType = 7;
                    else if (strType.equals("만든일"))
                        mTextType = 8;
                }

                mNoMove = false;
                NodeList textNodeList = curNode.getChildNodes();
                // The loop has no break, so when there are several text children, the last one's
                // text and style win.
                for (int j=0; j<textNodeList.getLength(); j++) {
                    Node textNode = textNodeList.item(j);
                    if (textNode.getNodeType() == Node.ELEMENT_NODE && textNode.getNodeName().equals("text")) {
                        text = textNode.getTextContent();
                     
                        //스타일 얻기
                        String[] fontprops = textNode.getAttributes().getNamedItem("style").getTextContent().split(";");
                        // The style is split on semicolons and each entry on its colon.
                        // color:rgb(12,34,56) takes the text between the parentheses and gives
                        // R=12, G=34, B=56. font-size:14.5 truncates to 14. A text-align other
                        // than left or right keeps the current alignment, and an empty
                        // vertical-align keeps top.
                        for (String fontprop : fontprops) {
                            String[] propdatas = fontprop.split(":");
                            if (propdatas[0].equals("color")) {
                                String[] colordatas = propdatas[1].split("\\(")[1].split("\\)")[0].split(",");
                                colorR = Integer.parseInt(colordatas[0]);
                                colorG = Integer.parseInt(colordatas[1]);
                                colorB = Integer.parseInt(colordatas[2]);
                            }
                            else if (propdatas[0].equals("font-size")) {
                                float textSize = Float.parseFloat(propdatas[1]);
                                mFontSize = (int) textSize;
                            }
                            else if (propdatas[0].equals("text-align")) {
                                String strAlign = propdatas[1];
                                if (strAlign.equals("left"))
                                    mTextAlign = Paint.Align.LEFT;
                                else if (strAlign.equals("right"))
                                    mTextAlign = Paint.Align.RIGHT;
                            }
                            else if (propdatas[0].equals("vertical-align")) {
                                if (propdatas[1] != null && !propdatas[1].equals("")) {
                                    mVerticalAlign = propdatas[1];
                                }
                            }
                        }
                    }
                }
            } catch (Exception err) {
                err.printStackTrace();
            }
        }

        /**
         * Field-by-field copy that keeps the same curNode, so all copies of one sample edit a
         * single DOM node. mLayerIndex is not copied, and pageType is forced to 3.
         */
        public TextFrame copy()
        {
            TextFrame item = new TextFrame();
            item.id = id;
            item.text = text;
            item.colorR = colorR;
            item.colorG = colorG;
            item.colorB = colorB;
            item.mTextType = mTextType;
            item.mTextAlign = mTextAlign;
            item.mVerticalAlign = mVerticalAlign;
            item.mFontName = mFontName;
            item.mFontSize = mFontSize;
            item.groupName = groupName;
            item.mTextKind = mTextKind;
            item.mNoMove = mNoMove;
            item.mTextWidth = mTextWidth;
            item.mTextAngle = mTextAngle;
            item.x = x;
            item.y = y;
            item.width = width;
            item.height = height;
            item.curNode = curNode;
            item.pageType = 3;            
            return item;
        } 

        /**
         * Maps an on-screen point size to a print size using per-font tables for sizes 9 to 30,
         * and prints types 7, 8 and 11 at 8. For example, nanumgothic at 14 gives 13.80 and
         * seoulnamsan at 14 gives 12.2. A font not listed here, or a size outside 9 to 30, falls
         * through to the size minus one.
         */
        public float getPrintFontSize() {
            if (mTextType == 7
                    || mTextType == 8
                    || mTextType == 11) {
                return 8.0f; //고정폰트
            }

            if (mFontName.equals("jejuhallasan")) {
                if (mFontSize == 9) return 9.5f;
                else if (mFontSize == 10) return 10.5f;
                else if (mFontSize == 11) return 10.5f;
                else if (mFontSize == 12) return 11.6f;
                else if (mFontSize == 13) return 12.7f;
                else if (mFontSize == 14) return 13.6f;
                else if (mFontSize == 15) return 14.8f;
                else if (mFontSize == 16) return 15.8f;
                else if (mFontSize == 17) return 16.9f;
                else if (mFontSize == 18) return 18.0f;
                else if (mFontSize == 19) return 19.0f;
                else if (mFontSize == 20) return 20.0f;
                else if (mFontSize == 21) return 21.25f;
                else if (mFontSize == 22) return 22.2f;
                else if (mFontSize == 23) return 23.4f;
                else if (mFontSize == 24) return 24.4f;
                else if (mFontSize == 25) return 25.4f;
                else if (mFontSize == 26) return 26.5f;
                else if (mFontSize == 27) return 27.5f;
                else if (mFontSize == 28) return 28.5f;
                else if (mFontSize == 29) return 29.5f;
                else if (mFontSize == 30) return 30.6f;
            }
            else if (mFontName.equals("gimje")) {
                if (mFontSize == 9) return 9.0f;
                else if (mFontSize == 10) return 10.0f;
                else if (mFontSize == 11) return 11.0f;
                else if (mFontSize == 12) return 12.0f;
                else if (mFontSize == 13) return 13.0f;
                else if (mFontSize == 14) return 14.0f;
                else if (mFontSize == 15) return 15.0f;
                else if (mFontSize == 16) return 16.0f;
                else if (mFontSize == 17) return 17.0f;
                else if (mFontSize == 18) return 18.0f;
                else if (mFontSize == 19) return 19.0f;
                else if (mFontSize == 20) return 20.0f;
                else if (mFontSize == 21) return 21.0f;
                else if (mFontSize == 22) return 22.0f;
                else if (mFontSize == 23) return 23.0f;
                else if (mFontSize == 24) return 24.0f;
                else if (mFontSize == 25) return 25.0f;
                else if (mFontSize == 26) return 26.0f;
                else if (mFontSize == 27) return 27.0f;
                else if (mFontSize == 28) return 28.0f;
                else if (mFontSize == 29) return 29.0f;
                else if (mFontSize == 30) return 30.0f;
            }
            else if (mFontName.equals("nanumpen")) {
                if (mFontSize == 9) return 9.0f;
                else if (mFontSize == 10) return 10.0f;
                else if (mFontSize == 11) return 11.0f;
                else if (mFontSize == 12) return 12.0f;
                else if (mFontSize == 13) return 13.0f;
                else if (mFontSize == 14) return 14.0f;
                else if (mFontSize == 15) return 15.0f;
                else if (mFontSize == 16) return 16.0f;
                else if (mFontSize == 17) return 17.0f;
                else if (mFontSize == 18) return 18.0f;
                else if (mFontSize == 19) return 19.0f;
                else if (mFontSize == 20) return 20.0f;
                else if (mFontSize == 21) return 21.0f;
                else if (mFontSize == 22) return 22.0f;
                else if (mFontSize == 23) return 23.0f;
                else if (mFontSize == 24) return 24.0f;
                else if (mFontSize == 25) return 25.0f;
                else if (mFontSize == 26) return 26.0f;
                else if (mFontSize == 27) return 27.0f;
                else if (mFontSize == 28) return 28.0f;
                else if (mFontSize == 29) return 29.0f;
                else if (mFontSize == 30) return 30.0f;
            }
            else if (mFontName.equals("seoulnamsan")) {
                if (mFontSize == 9) return 7.73f;
                else if (mFontSize == 10) return 8.9f;
                else if (mFontSize == 11) return 10.0f;
                else if (mFontSize == 12) return 11.05f;
                else if (mFontSize == 13) return 11.1f;
                else if (mFontSize == 14) return 12.2f;
                else if (mFontSize == 15) return 13.35f;
                else if (mFontSize == 16) return 14.4f;
                else if (mFontSize == 17) return 15.5f;
                else if (mFontSize == 18) return 15.6f;
                else if (mFontSize == 19) return 16.7f;
                else if (mFontSize == 20) return 17.7f;
                else if (mFontSize == 21) return 18.8f;
                else if (mFontSize == 22) return 19.9f;
                else if (mFontSize == 23) return 21.0f;
                else if (mFontSize == 24) return 21.1f;
                else if (mFontSize == 25) return 22.2f;
                else if (mFontSize == 26) return 23.3f;
                else if (mFontSize == 27) return 24.4f;
                else if (mFontSize == 28) return 25.4f;
                else if (mFontSize == 29) return 25.8f;
                else if (mFontSize == 30) return 26.8f;
            }
            else if (mFontName.equals("arial")) {
                if (mFontSize == 9) return 8.1f;
                else if (mFontSize == 10) return 9.1f;
                else if (mFontSize == 11) return 10.1f;
                else if (mFontSize == 12) return 11.1f;
                else if (mFontSize == 13) return 12.0f;
                else if (mFontSize == 14) return 12.2f;
                else if (mFontSize == 15) return 13.0f;
                else if (mFontSize == 16) return 14.1f;
                else if (mFontSize == 17) return 15.1f;
                else if (mFontSize == 18) return 16.1f;
                else if (mFontSize == 19) return 17.1f;
                else if (mFontSize == 20) return 18.1f;
                else if (mFontSize == 21) return 19.1f;
                else if (mFontSize == 22) return 20.0f;
                else if (mFontSize == 23) return 20.0f;
                else if (mFontSize == 24) return 21.0f;
                else if (mFontSize == 25) return 22.0f;
                else if (mFontSize == 26) return 23.0f;
                else if (mFontSize == 27) return 24.0f;
                else if (mFontSize == 28) return 25.0f;
                else if (mFontSize == 29) return 26.0f;
                else if (mFontSize == 30) return 27.0f;
            }
            else if (mFontName.equals("nanumgothic")) {
                if (mFontSize == 9) return 8.55f;
                else if (mFontSize == 10) return 9.59f;
                else if (mFontSize == 11) return 10.64f;
                else if (mFontSize == 12) return 11.75f;
                else if (mFontSize == 13) return 12.75f;
                else if (mFontSize == 14) return 13.80f;
                else if (mFontSize == 15) return 14.90f;
                else if (mFontSize == 16) return 16.0f;
                else if (mFontSize == 17) return 17.05f;
                else if (mFontSize == 18) return 18.13f;
                else if (mFontSize == 19) return 19.21f;
                else if (mFontSize == 20) return 20.28f;
                else if (mFontSize == 21) return 21.38f;
                else if (mFontSize == 22) return 22.39f;
                else if (mFontSize == 23) return 23.66f;
                else if (mFontSize == 24) return 24.58f;
                else if (mFontSize == 25) return 25.66f;
                else if (mFontSize == 26) return 25.70f;
                else if (mFontSize == 27) return 26.7f;
                else if (mFontSize == 28) return 27.9f;
                else if (mFontSize == 29) return 28.65f;
                else if (mFontSize == 30) return 29.78f;
            }
            // Fallback for unlisted fonts and sizes. The subtraction is done on the int and then
            // widened, so 32 gives 31.0 and 8 gives 7.0.
            return (mFontSize - 1);
        }

        /**
         * Fixed multiplier. setTextValue writes it as line-height only when it differs from 1.0,
         * so at 1.2 every rewritten style carries line-height:1.2.
         */
        public float getLineHeightSize()
        {
            return 1.2f;
        }

        /**
         * Writes the frame's box, angle, text and style into curNode. adoptNode comes first so
         * that a node parsed in another document, such as one copied from NewTextSample, is owned
         * by mDocumentXML before attributes created by that document are attached to it.
         */
        public void setTextValue(final Context context, final String newText, final String fontName, final String rValue, final String gValue, final String bValue,
                                                                            final float tixPosLeft, final float tixPosTop, final float tixWidth, final float tixHeight, final Paint.Align textAlign, final float angle) {
            mDocumentXML.adoptNode(curNode);

            Node attr = mDocumentXML.createAttribute("x");
            attr.setTextContent(tixPosLeft + "");
            curNode.getAttributes().setNamedItem(attr);

            attr = mDocumentXML.createAttribute("y");
            attr.setTextContent(tixPosTop + "");
            curNode.getAttributes().setNamedItem(attr);

            attr = mDocumentXML.createAttribute("width");
            attr.setTextContent(tixWidth + "");
            curNode.getAttributes().setNamedItem(attr);

            attr = mDocumentXML.createAttribute("height");
            attr.setTextContent(tixHeight + "");
            curNode.getAttributes().setNamedItem(attr);

            attr = mDocumentXML.createAttribute("angle");
            attr.setTextContent(angle + "");
            curNode.getAttributes().setNamedItem(attr);

            NodeList textNodeList = curNode.getChildNodes();
            for (int j=0; j<textNodeList.getLength(); j++) {
                Node textNode = textNodeList.item(j);
                if (textNode.getNodeType() == Node.ELEMENT_NODE && textNode.getNodeName().equals("text")) {
                    NodeList childNodes = textNode.getChildNodes();
                    // Children are removed from the end because the NodeList is live and shrinks
                    // with each removal; counting upward would skip every other child.
                    for (int i=childNodes.getLength()-1; i>=0; i--) {
                        Node child = childNodes.item(i);
                        textNode.removeChild(child);

                    }

                    // The new text is wrapped by GlobalFunction.getXMLText using the frame's
                    // stored font name, size and alignment and the new width. The result is stored
                    // as one CDATA section.
                    String reLineText = GlobalFunction.getXMLText(context, newText, mFontName, mFontSize, tixWidth, mTextAlign);
                    CDATASection cdata = mDocumentXML.createCDATASection(reLineText);
                    textNode.appendChild(cdata);

                    //스타일 추가하기
                    String[] fontprops = textNode.getAttributes().getNamedItem("style").getTextContent().split(";");
                    String newfontProps = "";
                    boolean isModifyLineHeightSize = false;
                    // Known style keys are rewritten and all others are copied through unchanged.
                    // font-family takes the fontName argument, font-size takes mFontSize rather
                    // than an argument, and color is rebuilt as rgb(r,g,b) from the three strings.
                    // Keys missing from the old style are not added, apart from line-height.
                    for (String fontprop : fontprops) {
                        String[] propdatas = fontprop.split(":");
                        if (propdatas[0].equals("font-family")) {
                            newfontProps += "font-family:'" + fontName + "';";
                        }
                        else if (propdatas[0].equals("font-size")) {
                            newfontProps += "font-size:" + mFontSize + ";";
                        }
                        else if (propdatas[0].equals("color")) {
                            newfontProps += "color:rgb(" + rValue + "," + gValue + "," + bValue + ");";
                        }
                        else if (propdatas[0].equals("text-align")) {
                            // Paint.Align maps to left or right; CENTER and any other value write
                            // center.
                            String strAlign = "center";
                            if (textAlign != Paint.Align.CENTER) {
                                if (textAlign == Paint.Align.LEFT) strAlign = "left";
                                else if (textAlign == Paint.Align.RIGHT) strAlign = "right";
                            }
                            newfontProps += "text-align:" + strAlign + ";";
                        }
                        else if (propdatas[0].equals("vertical-align")) {
                            // The old vertical alignment survives only when angle is exactly 450
                            // and the value is not empty; every other angle writes top.
                            // setValueToDocument passes 450 for the id book_textbox_seneca.
                            String valign = "top";
                            if (!propdatas[1].equals("")) {
                                if (angle == 450)
                                    valign = propdatas[1];
                            }
                            newfontProps += "vertical-align:" + valign + ";";
                        }
                        else if (propdatas[0].equals("line-height")) {
                            isModifyLineHeightSize = true;
                            if (getLineHeightSize() != 1.0f) {
                                newfontProps += "line-height:" + getLineHeightSize() + ";";
                            }
                        }
                        else {
                            newfontProps += fontprop + ";";
                        }
                    }

                    // When the old style had no line-height entry, one is appended here, just
                    // before text-layout.
                    if (!isModifyLineHeightSize && getLineHeightSize() != 1.0f)
                        newfontProps += "line-height:" + getLineHeightSize() + ";";

                    // Appended after all copied entries on every call, whatever the old style
                    // held.
                    newfontProps += "text-layout:nowarp;";

                    textNode.getAttributes().getNamedItem("style").setTextContent(newfontProps);
                    break;
                }
            }
        }

        /**
         * Replaces the first text child's content with plain text, dropping any CDATA section or
         * child nodes, and rewrites font-family and font-size in its style. font-size is written
         * quoted with six decimals, so mFontSize 14 gives font-size:'14.000000'; for one specific
         * font name the size is raised by 4, giving '18.000000'.
         */
        public void setTextContent(final String newText, final String fontName) {
            NodeList textNodeList = curNode.getChildNodes();
            for (int j=0; j<textNodeList.getLength(); j++) {
                Node textNode = textNodeList.item(j);
                if (textNode.getNodeType() == Node.ELEMENT_NODE && textNode.getNodeName().equals("text")) {
                    textNode.setTextContent(newText);

                    //스타일 추가하기
                    String[] fontprops = textNode.getAttributes().getNamedItem("style").getTextContent().split(";");
                    String newfontProps = "";
                    for (String fontprop : fontprops) {
                        String[] propdatas = fontprop.split(":");
                        if (propdatas[0].equals("font-family")) {
                            newfontProps += "font-family:'" + fontName + "';";
                        }
                        else if (propdatas[0].equals("font-size")) {
                            if (fontName.equals("나눔손글씨 펜")) {
                                newfontProps += "font-size:'" + (mFontSize + 4) + ".000000';";
                            }
                            else {
                                newfontProps += "font-size:'" + (mFontSize) + ".000000';";
                            }
                        }
                        else {
                            newfontProps += fontprop + ";";
                        }
                    }

                    textNode.getAttributes().getNamedItem("style").setTextContent(newfontProps);
                    break;
                }
            }
        }

        /**
         * Performs the same style rewrite as setTextContent without touching the text, including
         * the plus-four size rule for that one font name.
         */
        public void setTextFont(final String fontName) {
            NodeList textNodeList = curNode.getChildNodes();
            for (int j=0; j<textNodeList.getLength(); j++) {
                Node textNode = textNodeList.item(j);
                if (textNode.getNodeType() == Node.ELEMENT_NODE && textNode.getNodeName().equals("text")) {
                    //스타일 추가하기
                    String[] fontprops = textNode.getAttributes().getNamedItem("style").getTextContent().split(";");
                    String newfontProps = "";
                    for (String fontprop : fontprops) {
                        String[] propdatas = fontprop.split(":");
                        if (propdatas[0].equals("font-family")) {
                            newfontProps += "font-family:'" + fontName + "';";
                        }
                        else if (propdatas[0].equals("font-size")) {
                            if (fontName.equals("나눔손글씨 펜")) {
                                newfontProps += "font-size:'" + (mFontSize + 4) + ".000000';";
                            }
                            else {
                                newfontProps += "font-size:'" + (mFontSize) + ".000000';";
                            }
                        }
                        else {
                            newfontProps += fontprop + ";";
                        }
                    }

                    textNode.getAttributes().getNamedItem("style").setTextContent(newfontProps);
                    break;
                }
            }
        }
    }


    /**
     * Sticker image backed by an image element whose src is res:icon. Its id decides stacking when
     * the page is written: ids containing low go under the photos and ids containing high go above
     * them.
     */
    public class IconFrame extends PageElement implements Serializable
    {
        public String id;
        public float angle;
        public String src;
        public String type;
        public String filename;
        public String flip = "";

        public IconFrame() {
            super();
            x = 0;
            y = 0;
            width = 0;
            angle = 0;
            height = 0;
            id = "";
            filename = "";
            pageType = 2;
        }

        /**
         * Requires id, filename, src and type attributes in addition to the geometry attributes; a
         * missing one throws a NullPointerException from getTextContent. angle and flip are not
         * read from the node, so angle starts at 0 and flip starts empty.
         */
        public IconFrame(Node node) {
            super(node);
            pageType = 2;

            if (node == null) return;
            curNode = node;

            id = curNode.getAttributes().getNamedItem("id").getTextContent();
            filename = curNode.getAttributes().getNamedItem("filename").getTextContent();
            src = curNode.getAttributes().getNamedItem("src").getTextContent();
            type = curNode.getAttributes().getNamedItem("type").getTextContent();
        }

        /**
         * Copies the geometry, angle, pageType and node reference. id and filename keep the empty
         * defaults and flip stays empty until the caller sets them, as the page-copy constructor
         * does. The clone shares curNode with the original.
         */
        @Override
        public IconFrame clone()
        {
            IconFrame item = new IconFrame();
            item.x = x;
            item.y = y;
            item.width = width;
            item.height = height;
            item.angle = angle;
            item.curNode = curNode;
            item.pageType = pageType;
            return item;
        }

        /**
         * Writes position, size, angle, flip, id and filename directly onto curNode. Clones share
         * that node, so callers take a deep clone right after this call to keep a snapshot for
         * this icon before the next icon overwrites the same node.
         */
        public void setTextValue(final String icFileName, final float icPosLeft, final float icPosTop, final float icWidth, final float icHeight, final float icAngle) {
            mDocumentXML.adoptNode(curNode);
            Node attr = mDocumentXML.createAttribute("x");
            attr.setTextContent(icPosLeft + "");
            curNode.getAttributes().setNamedItem(attr);

            attr = mDocumentXML.createAttribute("y");
            attr.setTextContent(icPosTop + "");
            curNode.getAttributes().setNamedItem(attr);

            attr = mDocumentXML.createAttribute("width");
            attr.setTextContent(icWidth + "");
            curNode.getAttributes().setNamedItem(attr);

            attr = mDocumentXML.createAttribute("height");
            attr.setTextContent(icHeight + "");
            curNode.getAttributes().setNamedItem(attr);

            attr = mDocumentXML.createAttribute("angle");
            attr.setTextContent(icAngle + "");
            curNode.getAttributes().setNamedItem(attr);

            // An empty or null flip writes nothing and leaves any existing rotate-flip attribute
            // alone. rotate180 and rotate180flipx swap with each other; any other value is written
            // unchanged, so rotate90 stays rotate90.
            if (flip != null && !flip.equals("")) {
                attr = mDocumentXML.createAttribute("rotate-flip");
                String newFlip = flip;
                if (flip.equals("rotate180"))
                    newFlip = "rotate180flipx";
                else if (flip.equals("rotate180flipx"))
                    newFlip = "rotate180";
                attr.setTextContent("" + newFlip);
                curNode.getAttributes().setNamedItem(attr);
            }

            attr = mDocumentXML.createAttribute("id");
            attr.setTextContent(id);
            curNode.getAttributes().setNamedItem(attr);

            attr = mDocumentXML.createAttribute("filename");
            attr.setTextContent(icFileName);
            curNode.getAttributes().setNamedItem(attr);

            curNode.getChildNodes();
        }
    }

    /**
     * Loads the layout from the sticker directory straight away. layoutXml comes from StickerPage,
     * so when it is empty the first design item's layout is used.
     */
    public StickerPageTemplate(Context context, int _pageOrder, int nIndex, DesignInfo item, boolean _isPreview) {
        super();
        mProductType = nIndex;
        mDesign = item;
        this.m_nPageOrder = _pageOrder;
        isPreview = _isPreview;

        initPageTemplate(context);
    }

    /**
     * Same load as above without a page order or preview flag, which keep their field defaults.
     */
    public StickerPageTemplate(Context context, int nIndex, DesignInfo item) {
        super();
        mDesign = item;
        mProductType = nIndex;

        initPageTemplate(context);
    }

    /**
     * Loads from installPath in full mode, which also parses text frames and loads the three
     * sample frames.
     */
    public StickerPageTemplate(Context context, int nIndex, DesignInfo item, String installPath) {
        super();
        mDesign = item;
        mProductType = nIndex;

        initPageTemplate(context, installPath, true);
    }

    /**
     * Takes the identity, layout name, background and photo list from an existing page, then
     * reparses the layout from the sticker directory. mPhotoList now refers to the same list
     * object as the page's; the page's text and icon lists are not taken here.
     */
    public StickerPageTemplate(Context context, StickerPage page, int nIndex, DesignInfo item, int _pageOrder) {
        super();

        this.mPageIdx = page.mPageIdx;
        this.layoutXml = page.layoutXml;
        this.mBackgroundFile = page.mBackgroundFile;
        this.mPhotoList = page.mPhotoList;
        this.mPreviewFileName = page.mPreviewFileName;
        mProductType = nIndex;
        mDesign = item;

        isPreview = false;
        this.m_nPageOrder = _pageOrder;
        initPageTemplate(context);
    }

    /**
     * Reads another layout file from the magnet directory only to find its background image. The
     * parsed document stays local, so mDocumentXML and mNodePage keep their current values. The
     * last res:background image of the first page wins because the loop does not stop at a match.
     * The file must have a page element under a book element.
     */
    public void resetBackground(Context context, final String layoutXmlName) {
        try
        {
                isInitSuccess=false;
            this.mNodeBackground = null;
                // Cleared before parsing so that a failed read leaves no stale background name
                // behind.
                mBackgroundFile="";
                Node NodePage = null;
                DocumentBuilderFactory factoryP = DocumentBuilderFactory.newInstance();
                DocumentBuilder builderP = factoryP.newDocumentBuilder();
                // The finally block closes the stream whether parsing succeeds or throws.
                FileInputStream xmlStream = new FileInputStream(GlobalConst.LOCAL_MAGNET_XML_DIR + layoutXmlName);
                Document backgroundDoc;
                try {
                    backgroundDoc = builderP.parse(xmlStream);
                } finally {
                    xmlStream.close();
                }
				Element elmRoot= backgroundDoc.getDocumentElement();
                NodeList childNodes = elmRoot.getChildNodes();
                for (int i=0; i<childNodes.getLength(); i++) {
						Node childNode = childNodes.item(i);
						if (childNode.getNodeType() == Node.ELEMENT_NODE && childNode.getNodeName().equals("book")) {
                            NodeList nodeList = childNode.getChildNodes();
                            for(int j=0; j<nodeList.getLength(); j++)
                            {
                                 Node node = nodeList.item(j);
                                 if (node.getNodeType() == Node.ELEMENT_NODE && node.getNodeName().equals("page")) {
                                     NodePage = node;
                                     break;
                                 }
                            }
                                   break;
		            }
                }

                NodeList elements = NodePage.getChildNodes();
                for(int i=0; i<elements.getLength(); i++)
                {
                    Node node = elements.item(i);
                    if (node.getNodeType() == Node.ELEMENT_NODE && node.getNodeName().equals("image")) {
                        String type = node.getAttributes().getNamedItem("src").getTextContent();
						                    if(type.equals("res:background"))
						                    {
                            this.mNodeBackground = node;
                        }
                    }
                }

                if (mNodeBackground != null) {
                    mBackgroundFile = mNodeBackground.getAttributes().getNamedItem("filename").getTextContent();
                }

                if (mNodeBackground == null)
                    isInitSuccess = false;
                else
                    isInitSuccess=true;
        }
        catch (IOException e)
        {
        e.printStackTrace();
        }
        catch (ParserConfigurationException e)
        {
        e.printStackTrace();
        }
        catch (SAXException e)
        {
        e.printStackTrace();
        }
    }

    /**
     * Builds an editable template from a saved page. The layout is parsed from installPath in
     * partial mode, which loads the background and the three sample frames but no frames from the
     * layout, and then the frames are rebuilt from the page's data by cloning the samples. All
     * three samples must have been found, or the clone calls throw.
     */
    public StickerPageTemplate(Context context, StickerPage page, int nIndex, DesignInfo item, int _pageOrder,
                               String installPath) {
        super();

        this.mPageIdx = page.mPageIdx;
        this.layoutXml = page.layoutXml;
        this.mBackgroundFile = page.mBackgroundFile;
        this.mPhotoList = page.mPhotoList;
        this.mTextList = page.mTextList;
        this.mIconList = page.mIconList;
        this.mPreviewFileName = page.mPreviewFileName;        
        mProductType = nIndex;
        mDesign = item;

        isPreview = false;
        this.m_nPageOrder = _pageOrder;
        initPageTemplate(context, installPath, false);

        int i = 0;
        // Each saved element becomes a new frame appended to mListPageFrame in saved order. Only
        // image frames also go into mListImageFrame; the mTextList and mIconList loops below fill
        // the text and icon lists.
        for (i=0; i<page.mPageFrameList.size(); i++) {
            SimplePageFrame pageElement = page.mPageFrameList.get(i);
            if (pageElement.pageType == 3) {
                TextFrame newTextFrame = NewTextSample.copy();
                SimpleTextFrame textFrame = (SimpleTextFrame) pageElement;
                // The saved text is used only when the sample has none, so a sample that carries
                // its own text keeps it.
                if (newTextFrame.text == null || newTextFrame.text.length() < 1)
                    newTextFrame.text = textFrame.text;

                newTextFrame.colorR = textFrame.colorR;
                newTextFrame.colorG = textFrame.colorG;
                newTextFrame.colorB = textFrame.colorB;

                newTextFrame.x = textFrame.x;
                newTextFrame.y = textFrame.y;
                newTextFrame.width = textFrame.width;
                newTextFrame.height = textFrame.height;
                newTextFrame.mTextAngle = textFrame.angle;
                newTextFrame.mTextWidth = textFrame.mTextWidth;
                newTextFrame.mTextKind = textFrame.mTextKind;
                newTextFrame.mTextType = textFrame.mTextType;
                newTextFrame.mTextAlign = textFrame.mTextAlign;
                newTextFrame.mFontSize = textFrame.mFontSize;
                newTextFrame.groupName = textFrame.groupName;
                newTextFrame.mFontName = textFrame.mFontName;
                newTextFrame.pageType = 3;
                mListPageFrame.add(newTextFrame);
            }
            else if (pageElement.pageType == 2) {
                // Every icon cloned from the sample shares the sample's DOM node. The values set
                // here live on the object until setTextValue writes them onto that node.
                IconFrame newIconFrame = NewIconSample.clone();
                SimpleIconFrame duplIcon = (SimpleIconFrame) pageElement;
                newIconFrame.id = duplIcon.id;
                newIconFrame.x = duplIcon.x;
                newIconFrame.y = duplIcon.y;
                newIconFrame.width = duplIcon.width;
                newIconFrame.height = duplIcon.height;
                newIconFrame.angle = duplIcon.angle;
                newIconFrame.flip = duplIcon.flip;
                newIconFrame.filename = duplIcon.filename;
                newIconFrame.pageType = 2;
                mListPageFrame.add(newIconFrame);
            }
            else if (pageElement.pageType == 1) {
                ImageFrame newImageFrame = NewImageFrameSample.clone();
                // Saved image frames store corner coordinates, and width and height are the
                // differences: left 20 and right 220 give width 200.
                DicaBookFile imgFrame = (DicaBookFile) pageElement;
                newImageFrame.x = imgFrame.mFrameLeft;
                newImageFrame.y = imgFrame.mFrameTop;
                newImageFrame.width = imgFrame.mFrameRight - imgFrame.mFrameLeft;
                newImageFrame.height = imgFrame.mFrameBottom - imgFrame.mFrameTop;
                newImageFrame.pageType = 1;
                mListPageFrame.add(newImageFrame);
                mListImageFrame.add(newImageFrame);
            }
        }

        // Entries whose index already exists in mListTextFrame update that frame in place; the
        // rest become new frames copied from the sample. In partial mode mListTextFrame is not
        // filled from the layout, so for a new template every entry takes the second branch.
        for (i=0; i<mTextList.size(); i++) {
            if (i < mListTextFrame.size()) {
                TextFrame textFrameItem = mListTextFrame.get(i);
                if (textFrameItem.text == null || textFrameItem.text.length() < 1)
                    textFrameItem.text = mTextList.get(i).text;

                textFrameItem.colorR = mTextList.get(i).colorR;
                textFrameItem.colorG = mTextList.get(i).colorG;
                textFrameItem.colorB = mTextList.get(i).colorB;

                textFrameItem.x = mTextList.get(i).x;
                textFrameItem.y = mTextList.get(i).y;
                textFrameItem.width = mTextList.get(i).width;
                textFrameItem.height = mTextList.get(i).height;
                textFrameItem.mTextWidth = mTextList.get(i).mTextWidth;
                textFrameItem.mTextKind = mTextList.get(i).mTextKind;
                textFrameItem.mTextType = mTextList.get(i).mTextType;
                textFrameItem.mTextAlign = mTextList.get(i).mTextAlign;
                textFrameItem.mFontSize = mTextList.get(i).mFontSize;
                textFrameItem.groupName = mTextList.get(i).groupName;
                textFrameItem.mFontName = mTextList.get(i).mFontName;
            }
            else {
                TextFrame newTextFrame = NewTextSample.copy();
                if (newTextFrame.text == null || newTextFrame.text.length() < 1)
                    newTextFrame.text = mTextList.get(i).text;

                newTextFrame.colorR = mTextList.get(i).colorR;
                newTextFrame.colorG = mTextList.get(i).colorG;
                newTextFrame.colorB = mTextList.get(i).colorB;

                newTextFrame.x = mTextList.get(i).x;
                newTextFrame.y = mTextList.get(i).y;
                newTextFrame.width = mTextList.get(i).width;
                newTextFrame.height = mTextList.get(i).height;
                newTextFrame.mTextAngle = mTextList.get(i).angle;
                newTextFrame.mTextWidth = mTextList.get(i).mTextWidth;
                newTextFrame.mTextKind = mTextList.get(i).mTextKind;
                newTextFrame.mTextType = mTextList.get(i).mTextType;
                newTextFrame.mTextAlign = mTextList.get(i).mTextAlign;
                newTextFrame.mFontSize = mTextList.get(i).mFontSize;
                newTextFrame.groupName = mTextList.get(i).groupName;
                newTextFrame.mFontName = mTextList.get(i).mFontName;
                newTextFrame.pageType = 3;
                mListTextFrame.add(newTextFrame);
            }

        }

        // Same merge for icons, matched to existing icon frames by position in the list.
        for (i=0; i<mIconList.size(); i++) {
            if (i < mListIconFrame.size()) {
                IconFrame iconFrameItem = mListIconFrame.get(i);
                iconFrameItem.id = mIconList.get(i).id;
                iconFrameItem.x = mIconList.get(i).x;
                iconFrameItem.y = mIconList.get(i).y;
                iconFrameItem.width = mIconList.get(i).width;
                iconFrameItem.height = mIconList.get(i).height;
                iconFrameItem.angle = mIconList.get(i).angle;
                iconFrameItem.flip = mIconList.get(i).flip;
                iconFrameItem.filename = mIconList.get(i).filename;
            }
            else {
                IconFrame newIconFrame = NewIconSample.clone();
                newIconFrame.id = mIconList.get(i).id;
                newIconFrame.x = mIconList.get(i).x;
                newIconFrame.y = mIconList.get(i).y;
                newIconFrame.width = mIconList.get(i).width;
                newIconFrame.height = mIconList.get(i).height;
                newIconFrame.angle = mIconList.get(i).angle;
                newIconFrame.flip = mIconList.get(i).flip;
                newIconFrame.filename = mIconList.get(i).filename;
                newIconFrame.pageType = 2;
                mListIconFrame.add(newIconFrame);
            }
        }
    }

    /**
     * Replaces mDocumentXML with a layout from the magnet directory and rebuilds all four frame
     * lists from its page, including text frames. It does not look for a background image or
     * change mBackgroundFile, and success does not depend on one.
     */
    public void resetLayout(Context context, final String layoutXmlName) {
        try
        {

            this.isInitSuccess = false;

            this.layoutXml = layoutXmlName;

            // 이미지가 없는 레이아웃에 대해 처리한다
            if (this.layoutXml.equals("")) {
                mListImageFrame.clear();
                mListIconFrame.clear();
                mListTextFrame.clear();

                this.isInitSuccess = true;
                return;
            }

            DocumentBuilderFactory factoryP = DocumentBuilderFactory.newInstance();
            DocumentBuilder builderP = factoryP.newDocumentBuilder();
            FileInputStream xmlStream = new FileInputStream(GlobalConst.LOCAL_MAGNET_XML_DIR + this.layoutXml);
            try {
                mDocumentXML = builderP.parse(xmlStream);
            } finally {
                xmlStream.close();
            }
            Element elmRoot= mDocumentXML.getDocumentElement();
            NodeList childNodes = elmRoot.getChildNodes();
            for (int i=0; i<childNodes.getLength(); i++) {
                Node childNode = childNodes.item(i);
                if (childNode.getNodeType() == Node.ELEMENT_NODE && childNode.getNodeName().equals("book")) {
                    NodeList nodeList = childNode.getChildNodes();
                    for(int j=0; j<nodeList.getLength(); j++)
                    {
                        Node node = nodeList.item(j);
                        if (node.getNodeType() == Node.ELEMENT_NODE && node.getNodeName().equals("page")) {
                            this.mNodePage = node;
                            break;
                        }
                    }
                    break;
                }
            }

            // The lists are cleared only after the new file has parsed. An I/O or parse failure
            // leaves the old document and frames in place, with layoutXml already changed and
            // isInitSuccess false.
            mListImageFrame.clear();
            mListIconFrame.clear();
            mListTextFrame.clear();
            mListPageFrame.clear();

            if (mNodePage == null)
                return;

            NodeList elements = mNodePage.getChildNodes();
            ArrayList<ImageFrame> tempArray = new ArrayList<ImageFrame>();
            tempArray.clear();
            int nLayerIndex = 0;
            // Layer indexes are shared across the three kinds and follow document order, so
            // imageFrame, icon image, textFrame get 0, 1, 2. Image elements whose src is not
            // res:icon, such as the background, take no index.
            for(int i=0; i<elements.getLength(); i++)
            {
                Node node = elements.item(i);
                if (node.getNodeType() == Node.ELEMENT_NODE && node.getNodeName().equals("imageFrame")) {
                    ImageFrame imgFrame = new ImageFrame(node);
                    imgFrame.mLayerIndex = nLayerIndex;
                    nLayerIndex++;
                    tempArray.add(imgFrame);

                    mListPageFrame.add(imgFrame);
                }

                if (node.getNodeType() == Node.ELEMENT_NODE && node.getNodeName().equals("image")) {
                    String type = node.getAttributes().getNamedItem("src").getTextContent();
                    if(type.equals("res:icon"))
                    {
                        IconFrame icFrame = new IconFrame(node);
                        icFrame.mLayerIndex = nLayerIndex;
                        nLayerIndex++;

                        mListIconFrame.add(icFrame);
                        mListPageFrame.add(icFrame);
                    }
                }

                if (node.getNodeType() == Node.ELEMENT_NODE && node.getNodeName().equals("textFrame")) {
                    TextFrame textFrame = new TextFrame(node);
                    textFrame.mLayerIndex = nLayerIndex;
                    nLayerIndex++;

                    mListTextFrame.add(textFrame);
                    mListPageFrame.add(textFrame);
                }
            }

            // indexes holds 0 to n-1, so mListImageFrame is refilled in parse order, the same
            // order as tempArray.
            int nSize = tempArray.size();
            int[] indexes = new int[nSize];
            for (int k=0; k<nSize; k++) indexes[k] = k;

            mListImageFrame.clear();
            for (int k=0; k<nSize; k++)
                mListImageFrame.add(tempArray.get(indexes[k]));
            this.isInitSuccess=true;
        }
        catch (IOException e)
        {
            e.printStackTrace();
        }
        catch (ParserConfigurationException e)
        {
            e.printStackTrace();
        }
        catch (SAXException e)
        {
            e.printStackTrace();
        }
    }


    /**
     * Swaps only the image frames for those of another magnet layout and keeps the existing text
     * and icon frames in mListPageFrame. All three per-kind lists are cleared but only
     * mListImageFrame is refilled, so mListTextFrame and mListIconFrame are empty afterwards.
     */
    public void resetLayoutMagnet(Context context, final String layoutXmlName) {
        try
        {

            this.isInitSuccess = false;

            this.layoutXml = layoutXmlName;

            // 이미지가 없는 레이아웃에 대해 처리한다
            if (this.layoutXml.equals("")) {
                mListImageFrame.clear();
                mListIconFrame.clear();
                mListTextFrame.clear();

                this.isInitSuccess = true;
                return;
            }

            DocumentBuilderFactory factoryP = DocumentBuilderFactory.newInstance();
            DocumentBuilder builderP = factoryP.newDocumentBuilder();
            FileInputStream xmlStream = new FileInputStream(GlobalConst.LOCAL_MAGNET_XML_DIR + this.layoutXml);
            try {
                mDocumentXML = builderP.parse(xmlStream);
            } finally {
                xmlStream.close();
            }
            Element elmRoot= mDocumentXML.getDocumentElement();
            NodeList childNodes = elmRoot.getChildNodes();
            for (int i=0; i<childNodes.getLength(); i++) {
                Node childNode = childNodes.item(i);
                if (childNode.getNodeType() == Node.ELEMENT_NODE && childNode.getNodeName().equals("book")) {
                    NodeList nodeList = childNode.getChildNodes();
                    for(int j=0; j<nodeList.getLength(); j++)
                    {
                        Node node = nodeList.item(j);
                        if (node.getNodeType() == Node.ELEMENT_NODE && node.getNodeName().equals("page")) {
                            this.mNodePage = node;
                            break;
                        }
                    }
                    break;
                }
            }

            // As in resetLayout, clearing happens only after a successful parse, so a failed read
            // keeps the old frames.
            mListImageFrame.clear();
            mListIconFrame.clear();
            mListTextFrame.clear();

            // Image frames are removed; new ones are inserted where the first one was
            int insertIndex = 0;
            // Walking backwards keeps the indexes of unvisited elements valid during removal and
            // leaves insertIndex at the lowest removed position. For [text, image, icon, image],
            // positions 3 and then 1 are removed and insertIndex ends at 1. With no image frames
            // it stays 0, and the new frames go to the front.
            for (int i=mListPageFrame.size()-1; i>=0; i--) {
                PageElement pageElement = mListPageFrame.get(i);
                if (pageElement.pageType == 1) {
                    mListPageFrame.remove(pageElement);
                    insertIndex = i;
                }
            }

            if (mNodePage == null) return;

            NodeList elements = mNodePage.getChildNodes();
            ArrayList<ImageFrame> tempArray = new ArrayList<ImageFrame>();
            tempArray.clear();
            int nLayerIndex = 0;
            // Only imageFrame elements are read; the new layout's icons and text frames are
            // ignored. Continuing the example, two new frames land at positions 1 and 2, giving
            // [text, new1, new2, icon].
            for(int i=0; i<elements.getLength(); i++)
            {
                Node node = elements.item(i);
                if (node.getNodeType() == Node.ELEMENT_NODE && node.getNodeName().equals("imageFrame")) {
                    ImageFrame imgFrame = new ImageFrame(node);
                    imgFrame.mLayerIndex = nLayerIndex;
                    nLayerIndex++;
                    tempArray.add(imgFrame);

                    // Each frame is inserted right after the one inserted before it, so the
                    // frames keep document order.
                    mListPageFrame.add(insertIndex++, imgFrame);
                }
            }

            int nSize = tempArray.size();
            int[] indexes = new int[nSize];
            for (int k=0; k<nSize; k++) indexes[k] = k;

            mListImageFrame.clear();
            for (int k=0; k<nSize; k++)
                mListImageFrame.add(tempArray.get(indexes[k]));


            this.isInitSuccess=true;
        }
        catch (IOException e)
        {
            e.printStackTrace();
        }
        catch (ParserConfigurationException e)
        {
            e.printStackTrace();
        }
        catch (SAXException e)
        {
            e.printStackTrace();
        }
    }

    /**
     * Full reload from the sticker directory. It clears the image, icon and page lists, parses the
     * layout into mDocumentXML, records the background node, and builds image and icon frames in
     * document order. Text frames are not parsed here and mListTextFrame is not cleared.
     * isInitSuccess ends true only when a background image exists, whose filename then becomes
     * mBackgroundFile.
     */
    public void initPageTemplate(Context context) {
        try
        {
            this.isInitSuccess=false;

            // Unlike resetLayout, the lists are cleared before parsing, so a failed read leaves
            // them empty.
            mListImageFrame.clear();
            mListIconFrame.clear();
            mListPageFrame.clear();

                this.mNodeBackground = null;
                this.mNodePage = null;

                // layoutXml must not be null, and with an empty name mDesign must have at least
                // one item.
                if (this.layoutXml.equals("")) {
                    this.layoutXml = this.mDesign.items.get(0).layout_xml;
                }

                DocumentBuilderFactory factoryP = DocumentBuilderFactory.newInstance();
                DocumentBuilder builderP = factoryP.newDocumentBuilder();
                FileInputStream xmlStream = new FileInputStream(GlobalConst.STICKER_XML_DIR + this.layoutXml);
                try {
                    mDocumentXML = builderP.parse(xmlStream);
                } finally {
                    xmlStream.close();
                }
                Element elmRoot= mDocumentXML.getDocumentElement();
                NodeList childNodes = elmRoot.getChildNodes();
                for (int i=0; i<childNodes.getLength(); i++) {
                    Node childNode = childNodes.item(i);
                    if (childNode.getNodeType() == Node.ELEMENT_NODE && childNode.getNodeName().equals("book")) {
                        NodeList nodeList = childNode.getChildNodes();
                        for(int j=0; j<nodeList.getLength(); j++)
                        {
                            Node node = nodeList.item(j);
                            if (node.getNodeType() == Node.ELEMENT_NODE && node.getNodeName().equals("page")) {
                                this.mNodePage = node;
                                break;
                            }
                        }
                        break;
                    }
                }

                // The layout must contain a page element under a book element; otherwise mNodePage
                // is null here and the NullPointerException is not among the exceptions caught
                // below.
                NodeList elements = mNodePage.getChildNodes();
                int nLayerIndex = 0;
                for(int i=0; i<elements.getLength(); i++)
                {
                    Node node = elements.item(i);
                    // The background check and the icon check both read src, so every image child
                    // of the page needs that attribute. Only the last res:background image is
                    // kept.
                    if (node.getNodeType() == Node.ELEMENT_NODE && node.getNodeName().equals("image")) {
                        String type = node.getAttributes().getNamedItem("src").getTextContent();
                        if(type.equals("res:background"))
                        {
                            this.mNodeBackground = node;
                        }
                    }

                    if (node.getNodeType() == Node.ELEMENT_NODE && node.getNodeName().equals("imageFrame")) {
                        ImageFrame imgFrame = new ImageFrame(node);
                        imgFrame.mLayerIndex = nLayerIndex;
                        nLayerIndex++;

                        mListImageFrame.add(imgFrame);
                        mListPageFrame.add(imgFrame);
                    }

                    if (node.getNodeType() == Node.ELEMENT_NODE && node.getNodeName().equals("image")) {
                        String type = node.getAttributes().getNamedItem("src").getTextContent();
                        if(type.equals("res:icon"))
                        {
                            IconFrame icFrame = new IconFrame(node);
                            icFrame.mLayerIndex = nLayerIndex;
                            nLayerIndex++;

                            mListIconFrame.add(icFrame);
                            mListPageFrame.add(icFrame);
                        }
                    }                }

                if (mNodeBackground != null) {
                    mBackgroundFile = mNodeBackground.getAttributes().getNamedItem("filename").getTextContent();
                    this.isInitSuccess=true;
                }

                else
                    this.isInitSuccess = false;
        }
        catch (IOException e)
        {
            e.printStackTrace();
        }
        catch (ParserConfigurationException e)
        {
            e.printStackTrace();
        }
        catch (SAXException e)
        {
        e.printStackTrace();
        }
    }


    /**
     * Loads from installPath. With isFull true it works like a full reload that also parses text
     * frames. With isFull false it keeps the text and page lists, builds no frames, and only finds
     * the background and loads the sample frames. The image and icon lists are cleared in both
     * modes.
     */
    public void initPageTemplate(Context context, String installPath, Boolean isFull) {
        try
        {
            this.isInitSuccess=false;

            mListImageFrame.clear();
            mListIconFrame.clear();
            if (isFull) mListTextFrame.clear();
            if (isFull) mListIconFrame.clear();
            if (isFull) mListPageFrame.clear();

            this.mNodeBackground = null;
            this.mNodePage = null;

            if (this.layoutXml.equals("")) {
                this.layoutXml = this.mDesign.items.get(0).layout_xml;
            }

            DocumentBuilderFactory factoryP = DocumentBuilderFactory.newInstance();
            DocumentBuilder builderP = factoryP.newDocumentBuilder();
            FileInputStream xmlStream = new FileInputStream(installPath + this.layoutXml);
            try {
                mDocumentXML = builderP.parse(xmlStream);
            } finally {
                xmlStream.close();
            }

            Element elmRoot= mDocumentXML.getDocumentElement();
            NodeList childNodes = elmRoot.getChildNodes();
            for (int i=0; i<childNodes.getLength(); i++) {
                Node childNode = childNodes.item(i);
                if (childNode.getNodeType() == Node.ELEMENT_NODE && childNode.getNodeName().equals("book")) {
                    NodeList nodeList = childNode.getChildNodes();
                    for(int j=0; j<nodeList.getLength(); j++)
                    {
                        Node node = nodeList.item(j);
                        if (node.getNodeType() == Node.ELEMENT_NODE && node.getNodeName().equals("page")) {
                            this.mNodePage = node;
                            break;
                        }
                    }
                    break;
                }
            }

            NodeList elements = mNodePage.getChildNodes();
            int nLayerIndex = 0;
            for(int i=0; i<elements.getLength(); i++)
            {
                Node node = elements.item(i);
                if (node.getNodeType() == Node.ELEMENT_NODE && node.getNodeName().equals("image")) {
                    String type = node.getAttributes().getNamedItem("src").getTextContent();
                    if(type.equals("res:background"))
                    {
                        this.mNodeBackground = node;
                    }
                }

                if (node.getNodeType() == Node.ELEMENT_NODE && node.getNodeName().equals("imageFrame")) {
                    if (isFull) {
                        ImageFrame imgFrame = new ImageFrame(node);
                        imgFrame.mLayerIndex = nLayerIndex;
                        nLayerIndex++;
                        mListImageFrame.add(imgFrame);
                        mListPageFrame.add(imgFrame);
                    }
                }

                if (node.getNodeType() == Node.ELEMENT_NODE && node.getNodeName().equals("textFrame")) {
                    if (isFull) {
                        TextFrame textFrame = new TextFrame(node);
                        textFrame.mLayerIndex = nLayerIndex;
                        nLayerIndex++;
                        mListTextFrame.add(textFrame);
                        mListPageFrame.add(textFrame);
                    }
                }

                if (node.getNodeType() == Node.ELEMENT_NODE && node.getNodeName().equals("image")) {
                    String type = node.getAttributes().getNamedItem("src").getTextContent();
                    if(type.equals("res:icon") && isFull)
                    {
                        IconFrame icFrame = new IconFrame(node);
                        icFrame.mLayerIndex = nLayerIndex;
                        nLayerIndex++;

                        mListIconFrame.add(icFrame);
                        mListPageFrame.add(icFrame);
                    }
                }
            }

            //NewTextSample
            FileInputStream textStream = new FileInputStream(GlobalConst.SAMPLE_TEXT_PATH);
            // The three samples come from the sample text file and two app assets, each parsed
            // into its own document rather than mDocumentXML. A sample is kept only when its root
            // element has the expected name; otherwise the field keeps its previous value. The
            // same DocumentBuilder handles each parse in turn.
            Element elementTexSample;
            try {
                elementTexSample = builderP.parse(textStream).getDocumentElement();
            } finally {
                textStream.close();
            }
            if (elementTexSample.getNodeType() == Node.ELEMENT_NODE && elementTexSample.getNodeName().equals("textFrame")) {
                NewTextSample = new TextFrame(elementTexSample);
            }

            //NewIconSample
            Element elementIconSample = builderP.parse(context.getAssets().open("icon.xml")).getDocumentElement();
            if (elementIconSample.getNodeType() == Node.ELEMENT_NODE && elementIconSample.getNodeName().equals("image")) {
                NewIconSample = new IconFrame(elementIconSample);
            }

            //NewImageFrameSample
            Element elementImageSample = builderP.parse(context.getAssets().open("imageframe.xml")).getDocumentElement();
            if (elementImageSample.getNodeType() == Node.ELEMENT_NODE && elementImageSample.getNodeName().equals("imageFrame")) {
                NewImageFrameSample = new ImageFrame(elementImageSample);
            }

            // Success depends only on the background. The samples are loaded before this check, so
            // they are set even when it fails.
            if (mNodeBackground != null) {
                mBackgroundFile = mNodeBackground.getAttributes().getNamedItem("filename").getTextContent();
                this.isInitSuccess=true;
            }



            else
                this.isInitSuccess = false;
        }
        catch (IOException e)
        {
            e.printStackTrace();
        }
        catch (ParserConfigurationException e)
        {
            e.printStackTrace();
        }
        catch (SAXException e)
        {
            e.printStackTrace();
        }
    }


    /**
     * Reads the page's width attribute as a float; 0 before any page has been found.
     */
    public float getPageWidth ()
    {
        if(mNodePage==null)return 0;
        return Float.parseFloat(mNodePage.getAttributes().getNamedItem("width").getTextContent());
    }

    /**
     * Reads the page's height attribute as a float; 0 before any page has been found.
     */
    public float getPageHeight ()
    {
        if(mNodePage==null)return 0;
        return Float.parseFloat(mNodePage.getAttributes().getNamedItem("height").getTextContent());
    }

    /**
     * Returns null when no background node was found, even if a name was stored through
     * setBackgroundImageName.
     */
    public String getBackgroundImageName()
    {
        if(mNodeBackground!=null)
            return this.mBackgroundFile;
        else return null;
    }

    public void setBackgroundImageName(String _bgName)
    {
        this.mBackgroundFile = _bgName;
    }

    /**
     * Reparses the layout through initPageTemplate, which rebuilds the image and icon frames from
     * the file and drops their edited state.
     */
    public void setHasBorder(Context context, boolean _hasBorder)
    {
        initPageTemplate(context);
    }

    /**
     * Writes photos, icons and text into the page in a set stacking order: icons whose id contains
     * low, then photo frames, then icons whose id contains high, then text. Old imageFrame and
     * icon nodes are removed and replaced by deep clones taken after editing, while textFrame
     * nodes already in the page stay where they are. mPhotoList needs an entry at every index of
     * mListImageFrame, or get throws.
     */
    public void setValueToDocument(String dbName, Context context)
    {

        ArrayList<Node> imageFrameNodes = new ArrayList<Node>();
        ArrayList<Node> iconFrameNodes = new ArrayList<Node>();
        ArrayList<Node> textFrameNodes = new ArrayList<Node>();

        Element elmPage = (Element)mNodePage;
        Attr attr = mDocumentXML.createAttribute("type");

        mNodePage.getAttributes().setNamedItem(attr);

        mNodePage.getChildNodes();

        // Frames and photos are paired by index, so frame 0 takes photo 0. A null photo skips the
        // frame: it gets no clone and is gone from the page once the old nodes are removed below.
        for(int i=0; i<mListImageFrame.size(); i++)
        {
            ImageFrame imageFrame = mListImageFrame.get(i);
            DicaBookFile fileNode = null;
            fileNode = mPhotoList.get(i);

            if(fileNode == null) continue;
            imageFrame.setSrcNode(dbName, fileNode);
            if(fileNode.m_nBorderColorIdx > -1) {
                imageFrame.setImageBorder(fileNode.m_nBorderColorIdx);
            }

            // The deep clone snapshots the frame node, including its new image child and border,
            // before the original is removed from the page.
            Node copiedNode = imageFrame.curNode.cloneNode(true);
            imageFrameNodes.add(copiedNode);
        }

        // Icon nodes are cloned before removal, and the clones keep the icons' current attributes.
        if(mListIconFrame.size() > 0) {
            for(IconFrame item: mListIconFrame)
            {
                Node copiedNode = item.curNode.cloneNode(true);
                iconFrameNodes.add(copiedNode);
            }
        }

        // Removal runs backwards and re-reads the child list each time because the page shrinks as
        // nodes go. Every image child must have a src attribute.
        for(int i = mNodePage.getChildNodes().getLength() - 1 ; i >= 0; i--)
        {
            Node node = mNodePage.getChildNodes().item(i);
            if (node.getNodeType() == Node.ELEMENT_NODE && node.getNodeName().equals("imageFrame")) {
                mNodePage.removeChild(node);
            }
            else if (node.getNodeType() == Node.ELEMENT_NODE && node.getNodeName().equals("image")) {
                String type = node.getAttributes().getNamedItem("src").getTextContent();
                if(type.equals("res:icon"))
                {
                    mNodePage.removeChild(node);
                }
            }
        }

        if(mListTextFrame.size() > 0)
        {
            for(TextFrame frame: mListTextFrame)
            {
                // Frames with empty text are skipped and are not written.
                if (frame.text.equals("")) continue;
                int textColor = Color.rgb(frame.colorR, frame.colorG, frame.colorB);
                // mTextAngle is converted from radians to degrees, so 1.5707964 gives 90. The id
                // book_textbox_seneca forces 450, the one angle at which setTextValue keeps the
                // old vertical-align.
                float nTextWidthOffset = frame.mTextAngle*180/3.1415927f;
                if (frame.id.equals("book_textbox_seneca"))
                    nTextWidthOffset = 450;
                // The text is reflowed to the frame box first and stored back on the frame, so
                // each later call starts from the previous result.
                frame.text = GlobalFunction.getReLineText(context, frame.text, frame.mFontName, textColor, frame.mFontSize, frame.width, frame.height, frame.mTextAlign);
                frame.setTextValue(context, frame.text, GlobalFunction.getFontName(context, frame.mFontName), Integer.toString(frame.colorR), Integer.toString(frame.colorG), Integer.toString(frame.colorB),
                        frame.x, frame.y, frame.width, frame.height, frame.mTextAlign, nTextWidthOffset);

                Node copiedNode = frame.curNode.cloneNode(true);

                textFrameNodes.add(copiedNode);
            }
        }

        //아래에 있는 스티커 붙이기
        for (int i=0; i<iconFrameNodes.size(); i++) {
            // Ids are matched by substring. An icon whose id contains neither low nor high is not
            // written back. One containing both is appended here and then moved above the photos
            // by the second loop, since appending a node that is already a child moves it.
            String id = ((Element) iconFrameNodes.get(i)).getAttribute("id");
            if (id.contains("low")) {
                mNodePage.appendChild(iconFrameNodes.get(i));
            }
        }

        //사진 붙이기
        for (int i=0; i<imageFrameNodes.size(); i++) {
            // Photo frames follow in mListImageFrame order, above the low icons.
            mNodePage.appendChild(imageFrameNodes.get(i));
        }

        //사진위에 있는 스티커
        for (int i=0; i<iconFrameNodes.size(); i++) {
            String id = ((Element) iconFrameNodes.get(i)).getAttribute("id");
            if (id.contains("high")) {
                mNodePage.appendChild(iconFrameNodes.get(i));
            }
        }

        //글쓰기
        for (int i=0; i<textFrameNodes.size(); i++) {
            // adoptNode makes sure each clone belongs to mDocumentXML before it is appended to the
            // page.
            mDocumentXML.adoptNode(textFrameNodes.get(i));
            mNodePage.appendChild(textFrameNodes.get(i));
        }
    }


    /**
     * Also sets the background file name and rebuilds text frames from scratch: existing textFrame
     * nodes are removed, so only the frames in mListTextFrame come back. Only icons whose id is
     * exactly deco_low or deco_high are rewritten and restored; other icons are removed and not
     * replaced. The stacking order is low icons, photos, high icons, text.
     */
    public void setValueToDocument1(String dbName, Context context, final String imgFileName)
    {
        ArrayList<Node> imageFrameNodes = new ArrayList<Node>();
        ArrayList<Node> iconFrameNodes = new ArrayList<Node>();
        ArrayList<Node> textFrameNodes = new ArrayList<Node>();

        Element elmPage = (Element)mNodePage;
        Attr attr = mDocumentXML.createAttribute("type");

        mNodePage.getAttributes().setNamedItem(attr);

        NodeList nodeList = mNodePage.getChildNodes();
        // Every image child of the page needs a type attribute here, and the one whose type is
        // background gets imgFileName as its filename value.
        for (int i=0; i<nodeList.getLength(); i++) {
            Node node = nodeList.item(i);
            if (node.getNodeType() == Node.ELEMENT_NODE && node.getNodeName().equals("image")) {
                String type = node.getAttributes().getNamedItem("type").getTextContent();
                if (type.equals("background")) {
                    node.getAttributes().getNamedItem("filename").setNodeValue(imgFileName);
                }
            }
        }

        // Backwards removal over the live list, which reflects each removal at once.
        for (int i=nodeList.getLength()-1; i>=0; i--) {
            Node node = nodeList.item(i);
            if (node.getNodeType() == Node.ELEMENT_NODE && node.getNodeName().equals("textFrame")) {
                mNodePage.removeChild(node);
            }
        }

        for(int i=0; i<mListImageFrame.size(); i++)
        {
            ImageFrame imageFrame = mListImageFrame.get(i);
            DicaBookFile fileNode = null;
            fileNode = mPhotoList.get(i);

            // A null photo leaves its frame out of the rebuilt page, as in setValueToDocument.
            if(fileNode == null) continue;
            imageFrame.setSrcNode(dbName, fileNode);
            if(fileNode.m_nBorderColorIdx > -1) {
                imageFrame.setImageBorder(fileNode.m_nBorderColorIdx);
            }

            Node copiedNode = imageFrame.curNode.cloneNode(true);
            imageFrameNodes.add(copiedNode);
        }

        for(int i = mNodePage.getChildNodes().getLength() - 1 ; i >= 0; i--)
        {
            Node node = mNodePage.getChildNodes().item(i);
            if (node.getNodeType() == Node.ELEMENT_NODE && node.getNodeName().equals("imageFrame")) {
                mNodePage.removeChild(node);
            }
            else if (node.getNodeType() == Node.ELEMENT_NODE && node.getNodeName().equals("image")) {
                String type = node.getAttributes().getNamedItem("src").getTextContent();
                if(type.equals("res:icon"))
                {
                    mNodePage.removeChild(node);
                }
            }
        }

        if(mListTextFrame.size() > 0)
        {
            for(TextFrame frame: mListTextFrame)
            {
                if (frame.text.equals("")) continue;
                int textColor = Color.rgb(frame.colorR, frame.colorG, frame.colorB);
                frame.id.equals("book_textbox_seneca");
                frame.text = GlobalFunction.getReLineText(context, frame.text, frame.mFontName, textColor, frame.mFontSize, frame.width, frame.height, frame.mTextAlign);
                // Angles are converted from radians to degrees with no 450 override, so
                // vertical-align is always rewritten as top here.
                frame.setTextValue(context, frame.text, GlobalFunction.getFontName(context, frame.mFontName), Integer.toString(frame.colorR), Integer.toString(frame.colorG), Integer.toString(frame.colorB),
                        frame.x, frame.y, frame.width, frame.height, frame.mTextAlign, frame.mTextAngle*180/3.1415927f);

                Node copiedNode = frame.curNode.cloneNode(true);

                textFrameNodes.add(copiedNode);
            }
        }

        if(mListIconFrame.size() > 0) {
            for (IconFrame item : mListIconFrame) {
                // Low icons are written onto their nodes and cloned now. Each clone is taken
                // straight after setTextValue because icons copied from one sample share a node.
                if (!item.id.equals("deco_low")) continue;
                item.setTextValue(item.filename, item.x, item.y, item.width, item.height, item.angle*180/3.1415927f);

                Node copiedNode = item.curNode.cloneNode(true);
                iconFrameNodes.add(copiedNode);
            }
        }

        //아래에 있는 스티커 붙이기
        for (int i=0; i<iconFrameNodes.size(); i++) {
            String id = ((Element) iconFrameNodes.get(i)).getAttribute("id");
            if (id.contains("low")) {
                // adoptNode makes sure the clone belongs to mDocumentXML before it is appended.
                mDocumentXML.adoptNode(iconFrameNodes.get(i));
                mNodePage.appendChild(iconFrameNodes.get(i));
            }
        }

        //사진 붙이기
        for (int i=0; i<imageFrameNodes.size(); i++) {
            mNodePage.appendChild(imageFrameNodes.get(i));
        }

        // High icons join the same list after the photos. The next loop appends only ids
        // containing high, so the deco_low clones already in the list are passed over.
        if(mListIconFrame.size() > 0) {
            for (IconFrame item : mListIconFrame) {
                if (!item.id.equals("deco_high")) continue;
                item.setTextValue(item.filename, item.x, item.y, item.width, item.height, item.angle*180/3.1415927f);

                Node copiedNode = item.curNode.cloneNode(true);
                iconFrameNodes.add(copiedNode);
            }
        }

        //사진위에 있는 스티커
        for (int i=0; i<iconFrameNodes.size(); i++) {
            String id = ((Element) iconFrameNodes.get(i)).getAttribute("id");
            if (id.contains("high")) {
                mDocumentXML.adoptNode(iconFrameNodes.get(i));
                mNodePage.appendChild(iconFrameNodes.get(i));
            }
        }

        //글쓰기
        for (int i=0; i<textFrameNodes.size(); i++) {
            mDocumentXML.adoptNode(textFrameNodes.get(i));
            mNodePage.appendChild(textFrameNodes.get(i));
        }
    }

    /**
     * Rebuilds the page in mListPageFrame order, so layering follows that list rather than a set
     * order of kinds. It first sets the background image's filename to imgFileName. Text frames
     * and icon images are removed from the page, and imageFrame nodes are removed but kept for
     * reuse by the image frames in the list.
     */
    public void setValueToDocument(String dbName, Context context, final String imgFileName)
    {
        ArrayList<Node> imageFrameNodes = new ArrayList<Node>();

        Element elmPage = (Element)mNodePage;
        Attr attr = mDocumentXML.createAttribute("type");

        mNodePage.getAttributes().setNamedItem(attr);

        NodeList nodeList = mNodePage.getChildNodes();
        for (int i=0; i<nodeList.getLength(); i++) {
            Node node = nodeList.item(i);
            if (node.getNodeType() == Node.ELEMENT_NODE && node.getNodeName().equals("image")) {
                String type = node.getAttributes().getNamedItem("type").getTextContent();
                if (type.equals("background")) {
                    node.getAttributes().getNamedItem("filename").setNodeValue(imgFileName);
                }
            }
        }

        // Backwards removal of textFrame nodes over the live list.
        for (int i=nodeList.getLength()-1; i>=0; i--) {
            Node node = nodeList.item(i);
            if (node.getNodeType() == Node.ELEMENT_NODE && node.getNodeName().equals("textFrame")) {
                mNodePage.removeChild(node);
            }
        }

        // imageFrame nodes are collected in reverse document order, so with A, B, C in the page
        // the list is [C, B, A].
        for(int i = mNodePage.getChildNodes().getLength() - 1 ; i >= 0; i--)
        {
            Node node = mNodePage.getChildNodes().item(i);
            if (node.getNodeType() == Node.ELEMENT_NODE && node.getNodeName().equals("imageFrame")) {
                imageFrameNodes.add(node);
                mNodePage.removeChild(node);
            }
            else if (node.getNodeType() == Node.ELEMENT_NODE && node.getNodeName().equals("image")) {
                String type = node.getAttributes().getNamedItem("src").getTextContent();
                if(type.equals("res:icon"))
                {
                    mNodePage.removeChild(node);
                }
            }
        }

        // Both counters count the image frames seen so far and start at -1, so the first image
        // frame uses index 0.
        int nodeIndex = -1;
        int imgIndex = -1;
        for (int i=0; i<mListPageFrame.size(); i++) {
            PageElement pageElement = mListPageFrame.get(i);
            if (pageElement.pageType == 2) {
                IconFrame item = (IconFrame) pageElement;
                // Icon values are written onto the icon's node, and a fresh clone of the result is
                // appended, so later edits to the shared node do not change it.
                item.setTextValue(item.filename, item.x, item.y, item.width, item.height, item.angle*180/3.1415927f);
                mDocumentXML.adoptNode(item.curNode.cloneNode(true));
                mNodePage.appendChild(item.curNode.cloneNode(true));
            }
            else if (pageElement.pageType == 3) {
                TextFrame frame = (TextFrame) pageElement;
                // Frames with empty text are left out of the rebuilt page.
                if (frame.text.equals("")) continue;
                int textColor = Color.rgb(frame.colorR, frame.colorG, frame.colorB);
                frame.id.equals("book_textbox_seneca");
                frame.text = GlobalFunction.getReLineText(context, frame.text, frame.mFontName, textColor, frame.mFontSize, frame.width, frame.height, frame.mTextAlign);
                frame.setTextValue(context, frame.text, GlobalFunction.getFontName(context, frame.mFontName), Integer.toString(frame.colorR), Integer.toString(frame.colorG), Integer.toString(frame.colorB), frame.x, frame.y, frame.width, frame.height, frame.mTextAlign, frame.mTextAngle*180/3.1415927f);

                mDocumentXML.adoptNode(frame.curNode.cloneNode(true));
                mNodePage.appendChild(frame.curNode.cloneNode(true));
            }
            else if (pageElement.pageType == 1) {
                // The k-th image frame in the list takes index size-1-k of the reversed list,
                // which is the k-th imageFrame node in document order; k=0 with [C, B, A] gives
                // index 2, node A. The page needs at least as many imageFrame nodes as the list
                // has image frames.
                ImageFrame imgFrame = (ImageFrame) pageElement;

                nodeIndex++;
                imgIndex++;

                // Removed frame nodes were collected in reverse order
                imgFrame.curNode = imageFrameNodes.get(imageFrameNodes.size()-1-nodeIndex);

                // A missing photo leaves the frame out. A null entry is skipped directly, while an
                // index past the end of mPhotoList throws and is caught and printed; either way,
                // later frames are still processed.
                try {
                    DicaBookFile fileNode = mPhotoList.get(imgIndex);
                    if (fileNode == null) continue;
                    imgFrame.setSrcNode(dbName, fileNode);
                    if (fileNode.m_nBorderColorIdx > -1) {
                        imgFrame.setImageBorder(fileNode.m_nBorderColorIdx);
                    }

                    // A clone of the completed frame node goes into the page, and the reused node
                    // itself stays detached.
                    mNodePage.appendChild(imgFrame.curNode.cloneNode(true));
                }catch (Exception err) {
                    err.printStackTrace();
                }
            }
        }
    }

    /**
     * Applies one border colour to every image frame; frames without a rect child are left
     * unchanged.
     */
    public void  setImageBorder(int nBorderColorIdx) {
        for(int i=0; i<mListImageFrame.size(); i++)
        {
            ImageFrame imageFrame = mListImageFrame.get(i);
            imageFrame.setImageBorder(nBorderColorIdx);
        }
    }
}
