/*
 * Writes a filled-in copy of a phone case layout. It reparses the template XML chosen for a
 * PhoneCaseInfo, adds one <image> element inside each <imageFrame> from a list of picture files
 * the caller supplies, and saves the result to a given path. The constructor only resolves the
 * template path, and SaveDocumentToFile reads the file again on every call, so the template itself
 * is never changed. Pictures are matched to frames by position across all pages and are named
 * pc_NNNN after that position.
 */
package fenralix.app.data;

import android.content.Context;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.StringWriter;
import java.util.ArrayList;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.transform.OutputKeys;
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
import fenralix.app.utils.GlobalConst;

public class PhoneCaseTemplate {
    PhoneCaseInfo mPhoneCase;
    String xmlUrl;
    Document mDocumentXML;

    public PhoneCaseTemplate(Context context, PhoneCaseInfo phoneCase) {
        mPhoneCase=phoneCase;
        initPageTemplate(context);
    }

    public void initPageTemplate(Context context) {
        // Same directory rule as PhoneCaseInfo: only "Note9s" reads from PHONECASE9_DOWNLOAD_DIR.
        xmlUrl=GlobalConst.PHONECASE_DOWNLOAD_DIR+mPhoneCase.xmlName;
        if(mPhoneCase.phoneSize.equals("Note9s")) xmlUrl=GlobalConst.PHONECASE9_DOWNLOAD_DIR+mPhoneCase.xmlName;
    }

    /**
     * Null until initPageTemplate has run; the constructor calls it.
     */
    public String getXmlUrl() {
        return xmlUrl;
    }

    /**
     * PhoneCaseList must hold at least one entry per <imageFrame> in the template, in frame order.
     * A shorter list throws IndexOutOfBoundsException, which is not caught here. file_res is
     * joined directly in front of each picture name in the src attribute. Read, parse and write
     * errors are only logged.
     */
    public void SaveDocumentToFile(String fileName, String file_res, ArrayList<PhoneCaseFile> PhoneCaseList, CartInfo info) {
        Document document = null;
        String strXML = null;

        FileInputStream fileStream = null;
        try {
            fileStream = new FileInputStream(xmlUrl);
            DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
            DocumentBuilder builder = factory.newDocumentBuilder();
            document = builder.parse(fileStream);

            NodeList mainNodes = document.getDocumentElement().getChildNodes();
            Node mainNode=null;

            PhoneCaseFile mFile=null;

            // A frame counter shared across all pages: it selects the list entry and numbers the
            // file name, and it is never reset per page.
            int m_nCount=0;
            for(int i=0; i<mainNodes.getLength(); i++){
                mainNode=mainNodes.item(i);

                if(mainNode.getNodeType()==Node.ELEMENT_NODE && mainNode.getNodeName().equals("book")){
                    NodeList bookNodes = mainNode.getChildNodes();
                    Node bookNode = null;

                    for(int j=0; j<bookNodes.getLength(); j++){
                        bookNode = bookNodes.item(j);
                        //<page>
                        if(bookNode.getNodeType()==Node.ELEMENT_NODE && bookNode.getNodeName().equals("page")){
                            NodeList pageNodes = bookNode.getChildNodes();
                            Node pageNode = null;

                            for(int k=0; k<pageNodes.getLength(); k++){
                                pageNode = pageNodes.item(k);

                                //<imageFrame>
                                if(pageNode.getNodeType()==Node.ELEMENT_NODE && pageNode.getNodeName().equals("imageFrame")){
                                    float wid=Float.parseFloat(pageNode.getAttributes().getNamedItem("width").getTextContent());
                                    float hei=Float.parseFloat(pageNode.getAttributes().getNamedItem("height").getTextContent());
                                    float x=Float.parseFloat(pageNode.getAttributes().getNamedItem("x").getTextContent());
                                    float y=Float.parseFloat(pageNode.getAttributes().getNamedItem("y").getTextContent());

                                    //New Image Add
                                    mFile=PhoneCaseList.get(m_nCount);
                                    // A zero width marks a file whose size is not yet known, so
                                    // setImageSize is called before m_Width and m_Height are read
                                    // below.
                                    if(mFile.m_Width==0) mFile.setImageSize();

                                    Element newElement = document.createElement("image");
                                    // With m_nCount 3 and an extension "jpg", the name is
                                    // pc_0003.jpg: %04d pads the number to four digits and the dot
                                    // comes from the format string.
                                    newElement.setAttribute("filename","pc_"+String.format("%04d.",m_nCount)+mFile.getFileExtension());
                                    newElement.setAttribute("src",file_res+"pc_"+String.format("%04d.",m_nCount)+mFile.getFileExtension());
                                    newElement.setAttribute("src-width",Integer.toString(mFile.m_Width));
                                    newElement.setAttribute("src-height",Integer.toString(mFile.m_Height));

                                    float nWid=wid;
                                    float nHei=hei;

                                    if(mFile.mIsEdited){
                                        // An edited picture carries its own box relative to the
                                        // frame's top-left corner, so x and y are shifted by it
                                        // and the size comes from the box alone.
                                        newElement.setAttribute("x",Float.toString(x+mFile.mImageLeft));
                                        newElement.setAttribute("y",Float.toString(y+mFile.mImageTop));
                                        newElement.setAttribute("width",Float.toString(mFile.mImageRight-mFile.mImageLeft));
                                        newElement.setAttribute("height",Float.toString(mFile.mImageBottom-mFile.mImageTop));
                                    }else{
                                        int m_Wid=mFile.m_Width;
                                        int m_Hei=mFile.m_Height;
                                        // Width and height trade places for every rotation except
                                        // 90 and 270, where they stay as read.
                                        if(mFile.m_nRotation!=90 && mFile.m_nRotation!=270){
                                            m_Wid=mFile.m_Height;
                                            m_Hei=mFile.m_Width;
                                        }

                                        // Grow the frame on one axis so it keeps the image's aspect ratio, centered
                                        float cWidRatio=(float)m_Wid/hei;
                                        float sWidRatio=(float)m_Hei/wid;
                                        // The chosen branch never shrinks the frame on that axis,
                                        // and it leaves the other axis unchanged. A zero frame or
                                        // picture dimension gives Infinity or NaN through float
                                        // division rather than an exception.
                                        if(sWidRatio>cWidRatio){
                                            float new_wid=m_Hei/cWidRatio;
                                            float offset=(new_wid-nWid)/2;
                                            x=x-offset;
                                            nWid=nWid+offset*2;
                                        }else{
                                            float new_hei=m_Wid/sWidRatio;
                                            float offset=(new_hei-nHei)/2;
                                            y=y-offset;
                                            nHei=nHei+offset*2;
                                        }
                                        newElement.setAttribute("x",Float.toString(x));
                                        newElement.setAttribute("y",Float.toString(y));
                                        newElement.setAttribute("width",Float.toString(nWid));
                                        newElement.setAttribute("height",Float.toString(nHei));
                                    }

                                    newElement.setAttribute("angle","0.0");

                                    // Rotations other than 0, 90, 180 and 270 fall through to
                                    // none, the same as 0.
                                    if(mFile.m_nRotation==0)
                                        newElement.setAttribute("rotate-flip","none");
                                    else if(mFile.m_nRotation==90)
                                        newElement.setAttribute("rotate-flip","rotate90");
                                    else if(mFile.m_nRotation==180)
                                        newElement.setAttribute("rotate-flip","rotate180");
                                    else if(mFile.m_nRotation==270)
                                        newElement.setAttribute("rotate-flip","rotate270");
                                    else
                                        newElement.setAttribute("rotate-flip","none");

                                    newElement.setAttribute("align","stretch");
                                    newElement.setAttribute("filter","color:none");
                                    // Appended as the last child of the frame, after any nodes it
                                    // already has.
                                    pageNode.appendChild(newElement);
                                    m_nCount++;
                                }
                            }
                        }
                    }
                }
            }

            TransformerFactory transFactory = TransformerFactory.newInstance();
            Transformer transFormer = null;
            try {
                transFormer = transFactory.newTransformer();
            } catch (TransformerConfigurationException e) { e.printStackTrace(); }

            // The declaration is omitted here and prepended by hand below, so it appears exactly
            // once and names UTF-8.
            transFormer.setOutputProperty(OutputKeys.OMIT_XML_DECLARATION, "yes");
            transFormer.setOutputProperty(OutputKeys.INDENT, "yes");

            StringWriter buffer = new StringWriter();
            StreamResult streamResult = new StreamResult(buffer);
            DOMSource domSource = new DOMSource(document);
            try {transFormer.transform(domSource, streamResult);} catch (TransformerException e) { e.printStackTrace(); }
            strXML = buffer.toString();
            strXML = "<?xml version=\"1.0\" encoding=\"UTF-8\"?>" + strXML;

        } catch (ParserConfigurationException e) {e.printStackTrace();
        } catch (SAXException e) {e.printStackTrace();
        } catch (IOException e) {e.printStackTrace();
        } finally {
            if(fileStream!=null) {
                try {fileStream.close();}
                catch (IOException e) {e.printStackTrace();}
            }
        }

        // A caught read or parse failure leaves strXML null, so no file is written.
        if(strXML==null) return;

        try {
            File output = new File(fileName);
            output.createNewFile();
            if(!FileManager.isFileExist(output)){
                output.createNewFile();
            }
            // FileOutputStream truncates an existing file, so any earlier output at fileName is
            // replaced.
            FileOutputStream fo = new FileOutputStream(output);
            try {
                fo.write(strXML.getBytes());
            } finally {
                fo.close();
            }
        }catch (IOException e) {e.printStackTrace(); }
    }

}
