/*
 * Builds a DOM document in the "podlite" XML layout from a NameStickerTemplate and writes it to a
 * file. The constructor creates the empty document and fills it at once, so the template's size
 * and stickers must be final before construction; later changes to the template are not reflected.
 * The tree has one book with one page holding info, margin, an image and one or two text frames
 * per slot, then two non-printing locked layers with a background image and a size-specific icon.
 * saveDocutmentToXml serialises the finished tree.
 */
package fenralix.app.namesticker;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

import fenralix.app.utils.FileManager;
import fenralix.app.utils.Utils;

public class NameStickerUpload {
    public NameStickerTemplate m_nameStickerTemplate;
    public Document mDocumentXML;
    public Node mNameSticker = null;

    /**
     * Set true only as the last step of makeDocumentFrame; if filling fails, the constructor
     * throws instead.
     */
    public boolean isInitSuccess = false;

    public NameStickerUpload(NameStickerTemplate nameStickerTemplate) throws ParserConfigurationException {
        m_nameStickerTemplate = nameStickerTemplate;

        DocumentBuilderFactory docFactory = DocumentBuilderFactory.newInstance();
        DocumentBuilder docBuilder = docFactory.newDocumentBuilder();

        mDocumentXML = docBuilder.newDocument();
        makeDocumentFrame();
    }

    private void makeDocumentFrame() {
        Element rootElement = mDocumentXML.createElement("podlite");
        rootElement.setAttribute("version", "3.5");
        rootElement.setAttribute("unit", "point");
        mDocumentXML.appendChild(rootElement);

        Element creator = mDocumentXML.createElement("creator");
        creator.setTextContent("bleed convertor(podlite generator)");
        rootElement.appendChild(creator);

        Element lastUpdate = mDocumentXML.createElement("lastupdate");
        // Uses the default time zone, with dots between hours, minutes and seconds.
        SimpleDateFormat ft = new SimpleDateFormat("yyyy-MM-dd HH.mm.ss");
        lastUpdate.setTextContent(ft.format(new Date()));
        rootElement.appendChild(lastUpdate);

        Element bookElement = mDocumentXML.createElement("book");
        bookElement.setAttribute("count", "1");
        rootElement.appendChild(bookElement);

        Element pageElement = mDocumentXML.createElement("page");
        pageElement.setAttribute("width", "396.850403");
        pageElement.setAttribute("height", "566.929138");
        pageElement.setAttribute("color", "rgb(255,255,255)");
        bookElement.appendChild(pageElement);

        Element pageInfoElement = mDocumentXML.createElement("info");
        // Records the page capacity (56 or 33), not the number of stickers in the template.
        pageInfoElement.setAttribute("image-frame-count", String.valueOf(m_nameStickerTemplate.getMaxCountPerPage()));

        pageElement.appendChild(pageInfoElement);

        Element marginElement = mDocumentXML.createElement("margin");
        marginElement.setAttribute("bleed", "0.000000 0.000000 0.000000 0.000000");
        marginElement.setAttribute("text-cut", "0.000000 0.000000 0.000000 0.000000");
        pageElement.appendChild(marginElement);

        // Sticker elements are appended before the layers element, so they precede it in document
        // order.
        addNameStickers(pageElement);

        Element layersElement = mDocumentXML.createElement("layers");
        pageElement.appendChild(layersElement);

        // background layer
        Element secondBottomLayer = mDocumentXML.createElement("layer");
        secondBottomLayer.setAttribute("name", "bottom");
        secondBottomLayer.setAttribute("ctrl", "noprint lock ");
        layersElement.appendChild(secondBottomLayer);

        Element backgroundImg = mDocumentXML.createElement("image");
        backgroundImg.setAttribute("id", "");
        backgroundImg.setAttribute("type", "background");
        backgroundImg.setAttribute("filename", "140x200_sticker_index.png");
        backgroundImg.setAttribute("src", "res:background");
        backgroundImg.setAttribute("x", "0.000000");
        backgroundImg.setAttribute("y", "0.000000");
        backgroundImg.setAttribute("width", "396.850403");
        backgroundImg.setAttribute("height", "566.929138");
        backgroundImg.setAttribute("angle", "0.000000");
        secondBottomLayer.appendChild(backgroundImg);

        // icon layer
        Element bottomLayer = mDocumentXML.createElement("layer");
        // Despite the variable name, this layer is named "top" and is appended after the "bottom"
        // layer.
        bottomLayer.setAttribute("name", "top");
        bottomLayer.setAttribute("ctrl", "noprint lock ");
        layersElement.appendChild(bottomLayer);

        Element iconImg = mDocumentXML.createElement("image");
        iconImg.setAttribute("id", "");
        iconImg.setAttribute("type", "icon");
        // For example, size 0 gives "30x10_namesticker_print.png".
        iconImg.setAttribute("filename", m_nameStickerTemplate.getSizeString() + "_namesticker_print.png");
        iconImg.setAttribute("src", "res:icon");
        iconImg.setAttribute("x", "0.000000");
        iconImg.setAttribute("y", "0.000000");
        iconImg.setAttribute("width", "396.850403");
        iconImg.setAttribute("height", "566.929138");
        iconImg.setAttribute("angle", "0.000000");
        bottomLayer.appendChild(iconImg);

        isInitSuccess = true;
    }

    /**
     * Fills every slot up to getMaxCountPerPage rather than up to the template's size(). get(i)
     * returns null once i reaches size(), and reading m_strBackground from it then throws
     * NullPointerException, so the template must supply at least a full page of stickers. Each
     * slot gets an image at its corner, a name text frame and, for type 1, a class text frame.
     */
    private void addNameStickers(Element pageElement) {
        // These values do not vary by slot, so they are formatted once; String.valueOf(float)
        // writes Java's shortest float text.
        String strWImage = String.valueOf(m_nameStickerTemplate.getImageWidth());
        String strHImage = String.valueOf(m_nameStickerTemplate.getImageHeight());
        String strWText = String.valueOf(m_nameStickerTemplate.getTextWidth());

        for (int i = 0; i < m_nameStickerTemplate.getMaxCountPerPage(); ++i) {
            NameSticker name = m_nameStickerTemplate.get(i);
            Element nameImg = mDocumentXML.createElement("image");
            nameImg.setAttribute("id", "");
            nameImg.setAttribute("type", "picture");
            nameImg.setAttribute("filename", name.m_strBackground);
            nameImg.setAttribute("src", "res:background");

            NameStickerTemplate.Point pt = m_nameStickerTemplate.getPosition(i);
            nameImg.setAttribute("x", String.valueOf(pt.x));
            nameImg.setAttribute("y", String.valueOf(pt.y));

            nameImg.setAttribute("width", strWImage);
            nameImg.setAttribute("height", strHImage);
            nameImg.setAttribute("angle", "0.000000");
            pageElement.appendChild(nameImg);

            Element nameText = mDocumentXML.createElement("textFrame");
            nameText.setAttribute("id", "");
            nameText.setAttribute("publogapp_option", "");
            // getPosition is called again because pt was already used for the image and is now
            // shifted. Example for size 0, slot 0, type 0, a four-letter name:
            // x=17.007874+31.181103=48.188977 and y=17.007874+9.870079=26.877953.
            pt = m_nameStickerTemplate.getPosition(i);
            pt.x += m_nameStickerTemplate.getTextX();
            nameText.setAttribute("x", String.valueOf(pt.x));

            pt.y += m_nameStickerTemplate.getTextY(name.m_nType, true, name.m_strName.length());

            nameText.setAttribute("y", String.valueOf(pt.y));
            nameText.setAttribute("width", strWText);
            nameText.setAttribute("height", String.valueOf(m_nameStickerTemplate.getTextHeight(name.m_nType, true)));
            nameText.setAttribute("angle", "0.000000");
            pageElement.appendChild(nameText);

            Element nameRect = mDocumentXML.createElement("rect");
            // An invisible rectangle (no fill, no stroke) is nested in each text frame.
            nameRect.setAttribute("radius", "0");
            nameRect.setAttribute("style", "fill:none;fill-opacity:1;stroke:none;stroke-width:0.1;stroke-opacity:1;stroke-dash:solid;stroke-join:miter;stroke-cap:butt;stroke-start-anchor:none;stroke-end-anchor:none;");
            nameText.appendChild(nameRect);

            Element inameText = mDocumentXML.createElement("text");
            nameText.appendChild(inameText);
            // The font size depends on layout size, type, font and name length; the last argument
            // is false for the name frame and true for the class frame.
            inameText.setAttribute("style", "font-family:'" + name.getFontName() + "';font-size:" +
                NameSticker.getFontSize(m_nameStickerTemplate.m_nSize, name.m_nType, name.m_nFont, name.m_strName.length(), false) +
                ";text-align:center;vertical-align:top;text-orientation:horizontal;color:rgb(0,0,0);text-tab:50.000000;");
            // The name goes into a CDATA section, so markup characters in it are not escaped as
            // entities.
            inameText.appendChild(mDocumentXML.createCDATASection(name.m_strName));

            // Only type 1 stickers get a second frame for the class text. It is placed from a
            // fresh corner using the bottom-frame offset, and length 0 is passed because only type
            // 0 offsets depend on length, e.g. size 0 gives y=17.007874+6.973228=23.981102.
            if (name.m_nType == 1) {
                Element nameClassText = mDocumentXML.createElement("textFrame");
                nameClassText.setAttribute("id", "");
                nameClassText.setAttribute("publogapp_option", "");
                pt = m_nameStickerTemplate.getPosition(i);
                pt.x += m_nameStickerTemplate.getTextX();
                nameClassText.setAttribute("x", String.valueOf(pt.x));

                pt.y += m_nameStickerTemplate.getTextY(name.m_nType, false, 0);
                nameClassText.setAttribute("y", String.valueOf(pt.y));
                nameClassText.setAttribute("width", strWText);
                nameClassText.setAttribute("height", String.valueOf(m_nameStickerTemplate.getTextHeight(name.m_nType, false)));
                nameClassText.setAttribute("angle", "0.000000");
                pageElement.appendChild(nameClassText);

                Element nameClassRect = mDocumentXML.createElement("rect");
                nameClassRect.setAttribute("radius", "0");
                nameClassRect.setAttribute("style", "fill:none;fill-opacity:1;stroke:none;stroke-width:0.1;stroke-opacity:1;stroke-dash:solid;stroke-join:miter;stroke-cap:butt;stroke-start-anchor:none;stroke-end-anchor:none;");
                nameClassText.appendChild(nameClassRect);

                Element inameClassText = mDocumentXML.createElement("text");
                nameClassText.appendChild(inameClassText);
                inameClassText.setAttribute("style", "font-family:'" + name.getFontName() + "';font-size:" +
                    NameSticker.getFontSize(m_nameStickerTemplate.m_nSize, name.m_nType, name.m_nFont, name.m_strName.length(), true) +
                    ";text-align:center;vertical-align:top;text-orientation:horizontal;color:rgb(0,0,0);text-tab:50.000000;");
                inameClassText.appendChild(mDocumentXML.createCDATASection(name.m_strClass));
            }
        }
    }

    /**
     * Creates the file if missing; FileOutputStream then truncates any existing content. A default
     * Transformer is used with no output properties set, and the stream is closed in finally even
     * when transform throws.
     */
    public void saveDocutmentToXml(String strXmlPath) throws IOException, TransformerException {
        File file = new File(strXmlPath);
        if (!FileManager.isFileExist(file)) {
            file.createNewFile();
        }
        FileOutputStream fos = new FileOutputStream(file);
        TransformerFactory transformerFactory = TransformerFactory.newInstance();
        Transformer transformer = transformerFactory.newTransformer();
        DOMSource source = new DOMSource(mDocumentXML);
        StreamResult result = new StreamResult(fos);
        try {
            transformer.transform(source, result);
        } finally {
            fos.close();
        }
    }
}
