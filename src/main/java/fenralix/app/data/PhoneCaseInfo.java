/*
 * Loads a phone case layout from an XML file in a download directory into serializable lists. The
 * constructor builds the file name and parses it immediately. After a caught read or parse error,
 * the instance keeps empty lists and a zero size; other exceptions leave the constructor. Parsing
 * walks root, then <book>, then <page>, and sorts each page's children into background images,
 * icon images and image frames. Each kind goes into its own list of inner-class records.
 */
package fenralix.app.data;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.Serializable;
import java.util.ArrayList;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

import fenralix.app.utils.GlobalConst;

public class PhoneCaseInfo implements Serializable {
    public String phoneSize ="";
    public String caseId="";
    public String xmlName="";
    /**
     * Set from a <page> element's width and height attributes; these stay 0 when no page is read.
     */
    public float wid=0;
    public float hei=0;
    /**
     * Filled in document order by setPhoneCaseInfo, with one entry per matching element; nothing
     * is ever removed.
     */
    public ArrayList<PhoneCaseBgInfo> bgList=new ArrayList<PhoneCaseBgInfo>();
    public ArrayList<PhoneCaseMkInfo> mkList=new ArrayList<PhoneCaseMkInfo>();
    public ArrayList<PhoneCaseImgInfo> imgList=new ArrayList<PhoneCaseImgInfo>();

    public PhoneCaseInfo(String size, String cas_id) {
        phoneSize=size;
        caseId=cas_id;
        // Example: size "S20" and cas_id "07" give "S20_07.xml".
        xmlName=size+"_"+cas_id+".xml";
        // Parsing runs inside the constructor, so the lists and sizes are ready by the time it
        // returns.
        setPhoneCaseInfo(xmlName);
    }

    private void setPhoneCaseInfo(String xml_name) {
        String phonecase_xml_dir=GlobalConst.PHONECASE_DOWNLOAD_DIR+xml_name;
        // Only the exact, case-sensitive size "Note9s" reads from PHONECASE9_DOWNLOAD_DIR; every
        // other size uses PHONECASE_DOWNLOAD_DIR.
        if(phoneSize.equals("Note9s")) phonecase_xml_dir=GlobalConst.PHONECASE9_DOWNLOAD_DIR+xml_name;
        FileInputStream fileStream = null;
        try {
            fileStream = new FileInputStream(phonecase_xml_dir);
            DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
            DocumentBuilder builder = factory.newDocumentBuilder();
            Document document = builder.parse(fileStream);

            // Only direct children of the root are scanned, so a <book> nested any deeper is
            // ignored.
            NodeList mainNodes = document.getDocumentElement().getChildNodes();
            Node mainNode=null;

            //<book>
            for(int i=0; i<mainNodes.getLength(); i++){
                mainNode=mainNodes.item(i);

                if(mainNode.getNodeType()==Node.ELEMENT_NODE && mainNode.getNodeName().equals("book")){
                    NodeList bookNodes = mainNode.getChildNodes();
                    Node bookNode = null;

                    for(int j=0; j<bookNodes.getLength(); j++){
                        bookNode = bookNodes.item(j);
                        //<page>
                        if(bookNode.getNodeType()==Node.ELEMENT_NODE && bookNode.getNodeName().equals("page")){
                            // getNamedItem returns null for a missing attribute, so a page without
                            // width or height throws NullPointerException, which no catch block
                            // below handles. A non-numeric value throws NumberFormatException the
                            // same way.
                            String wid_str = bookNode.getAttributes().getNamedItem("width").getTextContent();
                            String hei_str = bookNode.getAttributes().getNamedItem("height").getTextContent();

                            // Each page overwrites wid and hei, so when there are several pages
                            // the last one wins.
                            wid = Float.parseFloat(wid_str);
                            hei = Float.parseFloat(hei_str);

                            NodeList pageNodes = bookNode.getChildNodes();
                            Node pageNode = null;

                            for(int k=0; k<pageNodes.getLength(); k++){
                                pageNode = pageNodes.item(k);

                                //<image> Background
                                if(pageNode.getNodeType()==Node.ELEMENT_NODE && pageNode.getNodeName().equals("image")){
                                    // Images whose src is neither res:background nor res:icon are
                                    // skipped without being stored.
                                    if(pageNode.getAttributes().getNamedItem("src").getTextContent().equals("res:background")){
                                        PhoneCaseBgInfo bgItem=new PhoneCaseBgInfo();
                                        bgItem.bgName=pageNode.getAttributes().getNamedItem("filename").getTextContent();
                                        bgItem.bgWid=Float.parseFloat(pageNode.getAttributes().getNamedItem("width").getTextContent());
                                        bgItem.bgHei=Float.parseFloat(pageNode.getAttributes().getNamedItem("height").getTextContent());
                                        bgItem.bgX=Float.parseFloat(pageNode.getAttributes().getNamedItem("x").getTextContent());
                                        bgItem.bgY=Float.parseFloat(pageNode.getAttributes().getNamedItem("y").getTextContent());
                                        bgList.add(bgItem);
                                    }
                                    //<image> ICON
                                    else if(pageNode.getAttributes().getNamedItem("src").getTextContent().equals("res:icon")){
                                        PhoneCaseMkInfo mkItem=new PhoneCaseMkInfo();
                                        mkItem.mkName=pageNode.getAttributes().getNamedItem("filename").getTextContent();
                                        mkItem.mkWid=Float.parseFloat(pageNode.getAttributes().getNamedItem("width").getTextContent());
                                        mkItem.mkHei=Float.parseFloat(pageNode.getAttributes().getNamedItem("height").getTextContent());
                                        mkItem.mkX=Float.parseFloat(pageNode.getAttributes().getNamedItem("x").getTextContent());
                                        mkItem.mkY=Float.parseFloat(pageNode.getAttributes().getNamedItem("y").getTextContent());
                                        mkList.add(mkItem);
                                    }
                                }
                                //<imageFrame>
                                else if(pageNode.getNodeType()==Node.ELEMENT_NODE && pageNode.getNodeName().equals("imageFrame")){
                                    // Frames are stored in document order, the same order in which
                                    // PhoneCaseTemplate assigns pictures to frames.
                                    PhoneCaseImgInfo imgItem=new PhoneCaseImgInfo();
                                    imgItem.wid=Float.parseFloat(pageNode.getAttributes().getNamedItem("width").getTextContent());
                                    imgItem.hei=Float.parseFloat(pageNode.getAttributes().getNamedItem("height").getTextContent());
                                    imgItem.x=Float.parseFloat(pageNode.getAttributes().getNamedItem("x").getTextContent());
                                    imgItem.y=Float.parseFloat(pageNode.getAttributes().getNamedItem("y").getTextContent());
                                    imgList.add(imgItem);
                                }
                            }
                        }
                    }
                }
            }
        } catch (IOException e) {
            // Read and parse failures are only logged, leaving the lists empty and wid and hei at
            // 0.
            e.printStackTrace();
        } catch (ParserConfigurationException e) {
            e.printStackTrace();
        } catch (SAXException e) {
            e.printStackTrace();
        } finally {
            // Closed after parsing and on every exception, caught or not.
            if(fileStream!=null)
                try {fileStream.close();}
                catch (IOException e) {e.printStackTrace();}
        }
    }

    /**
     * A non-static inner class: each instance keeps a reference to its PhoneCaseInfo, which is
     * also Serializable, so serializing an entry writes the enclosing object too.
     */
    public class PhoneCaseBgInfo implements Serializable{
        public String bgName="";
        public float  bgWid=0;
        public float  bgHei=0;
        public float  bgX=0;
        public float  bgY=0;

        public String getBgPath(){
            // Plain concatenation with no separator added, as in setPhoneCaseInfo.
            String img_path=GlobalConst.PHONECASE_DOWNLOAD_DIR+bgName;
            return img_path;
        }
    }

    public class PhoneCaseMkInfo implements Serializable{
        public String mkName="";
        public float  mkWid=0;
        public float  mkHei=0;
        public float  mkX=0;
        public float  mkY=0;

        public String getMkPath(){
            // Built the same way as getBgPath, from PHONECASE_DOWNLOAD_DIR and mkName.
            String img_path=GlobalConst.PHONECASE_DOWNLOAD_DIR+mkName;
            return img_path;
        }
    }

    /**
     * The x, y, width and height of one <imageFrame>, in the units used by the XML; it has no file
     * name of its own.
     */
    public class PhoneCaseImgInfo implements Serializable{
        public float  wid=0;
        public float  hei=0;
        public float  x=0;
        public float  y=0;
    }

}
