/*
 * Holds one four-cut layout: the page size plus the background, icon and photo-frame placements
 * parsed from a layout XML file in FOURCUT_XML_DIR, together with order fields such as copies and
 * paper type. The constructor that takes a path parses the XML synchronously through setDetailInfo
 * and only then starts TaskDownloadInfo, which reads the filled background and icon lists to fetch
 * images not yet on disk. The no-argument constructor parses nothing, so its lists stay empty.
 * BgInfo, FrameInfo and IconInfo are inner classes that carry the parsed geometry and are read
 * through getters.
 */
package fenralix.app.fourcut;

import android.content.Context;
import android.os.AsyncTask;

import java.io.File;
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

import fenralix.app.dicabook.DesignInfo;
import fenralix.app.photoprint.id.ImageFile;
import fenralix.app.utils.GlobalConst;
import fenralix.app.utils.GlobalFunction;
import fenralix.app.utils.Utils;

public class FourCutInfo implements Serializable {
    public String m_sDesign_BookContent = "";
    public long m_nBookNo;
    public int m_nPhotoCnt;
    public long m_nCopy = 0;
    public int m_nStatus;
    public int m_nPaperType;
    public int m_nBrightStatus;
    public DesignInfo m_Design = new DesignInfo();
    public String m_xmlPath;
    public int m_nProductType;
    public int m_nPrice;

    public ArrayList<BgInfo> arrBg = new ArrayList<BgInfo>();
    public ArrayList<FrameInfo> arrFrame = new ArrayList<FrameInfo>();
    public ArrayList<IconInfo> arrIcon = new ArrayList<IconInfo>();

    public ArrayList<ImageFile> m_vtPhotoFiles = new ArrayList<ImageFile>();

    /**
     * Page size from the page element. It stays 0 when nothing is parsed.
     */
    private float wid = 0;
    private float hei = 0;

    public FourCutInfo() {
        m_nBookNo = System.currentTimeMillis();
        // arrFrame is still empty here, so this constructor always sets the photo count to 0.
        m_nPhotoCnt = arrFrame.size();
        m_nCopy = 0;
        m_nStatus = -1;

        m_vtPhotoFiles.clear();

        m_nPaperType = 0;
        m_nBrightStatus = 1;
        m_Design = new DesignInfo();
        m_xmlPath = "";
    }

    public FourCutInfo(String xmlPath, Context context) {
        // Parsing must come first: the frame count on the next lines and the image download task
        // both depend on the lists it fills.
        setDetailInfo(xmlPath);
        m_nBookNo = System.currentTimeMillis();
        // Equals the number of imageFrame elements parsed, for example 4 for a layout with four
        // photo slots.
        m_nPhotoCnt = arrFrame.size();
        m_nCopy = 0;
        m_nStatus = -1;

        m_vtPhotoFiles.clear();

        m_nPaperType = 0;
        m_nBrightStatus = 1;
        m_xmlPath = xmlPath;
        m_Design = new DesignInfo();

        // The context must be set before execute, because doInBackground uses it to build the
        // server URL.
        TaskDownloadInfo task = new TaskDownloadInfo();
        task.context = context;
        task.execute();
    }

    public float getWidth() {
        return wid;
    }

    public float getHeight() {
        return hei;
    }

    /**
     * These getters return the live lists rather than copies, so any change a caller makes alters
     * this object.
     */
    public ArrayList<BgInfo> getBgArray() {
        return arrBg;
    }

    public ArrayList<FrameInfo> getFrameArray() {
        return arrFrame;
    }

    public ArrayList<IconInfo> getIconArray() {
        return arrIcon;
    }

    /**
     * Same rule as the dialog's helper: the canonical path of dir + name must start with the
     * canonical dir plus a separator. A name such as "../x.png" therefore fails, and a null name
     * or an IOException returns false.
     */
    private static boolean isInsideDir(String dir, String name) {
        if (name == null) {
            return false;
        }
        try {
            String base = new File(dir).getCanonicalPath();
            String target = new File(dir + name).getCanonicalPath();
            return target.startsWith(base + File.separator);
        } catch (IOException e) {
            return false;
        }
    }

    /**
     * Walks root, then book, then page elements. Each page sets wid and hei, so the last page
     * wins, while backgrounds, icons and frames from every page add up. An image whose src is
     * "res:background" becomes a BgInfo and one whose src is "res:icon" becomes an IconInfo; any
     * other src is ignored. An imageFrame element becomes a FrameInfo. A missing attribute makes
     * getNamedItem return null, and a non-numeric value makes parseFloat throw. Neither the
     * resulting NullPointerException nor the NumberFormatException is caught here, so both reach
     * the constructor's caller.
     */
    private void setDetailInfo(String xmlPath) {
        FileInputStream fis = null;
        try {
            // xmlPath is a file name relative to the XML folder, and the same value is stored in
            // m_xmlPath.
            fis = new FileInputStream(GlobalConst.FOURCUT_XML_DIR + xmlPath);
            DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
            DocumentBuilder builder = factory.newDocumentBuilder();
            Document doc = builder.parse(fis);
            Element element = doc.getDocumentElement();
            NodeList nodeList = element.getChildNodes();

            for (int i = 0; i < nodeList.getLength(); i++) {
                if (nodeList.item(i).getNodeType() == Node.ELEMENT_NODE) {
                    if (nodeList.item(i).getNodeName().equals("book")) {
                        NodeList childNode = nodeList.item(i).getChildNodes();

                        for (int j = 0; j < childNode.getLength(); j++) {
                            if (childNode.item(j).getNodeType() == Node.ELEMENT_NODE) {
                                if (childNode.item(j).getNodeName().equals("page")) {
                                    wid = Float.parseFloat(childNode.item(j).getAttributes().getNamedItem("width").getTextContent());
                                    hei = Float.parseFloat(childNode.item(j).getAttributes().getNamedItem("height").getTextContent());

                                    NodeList pageNode = childNode.item(j).getChildNodes();

                                    for (int k = 0; k < pageNode.getLength(); k++) {
                                        Node node = pageNode.item(k);
                                        if (node.getNodeType() == Node.ELEMENT_NODE) {
                                            if (node.getNodeName().equals("image")) {
                                                if (node.getAttributes().getNamedItem("src").getTextContent().equals("res:background")) {
                                                    BgInfo info = new BgInfo();
                                                    info.fileName = node.getAttributes().getNamedItem("filename").getTextContent();
                                                    info.wid = Float.parseFloat(node.getAttributes().getNamedItem("width").getTextContent());
                                                    info.hei = Float.parseFloat(node.getAttributes().getNamedItem("height").getTextContent());
                                                    info.x = Float.parseFloat(node.getAttributes().getNamedItem("x").getTextContent());
                                                    info.y = Float.parseFloat(node.getAttributes().getNamedItem("y").getTextContent());

                                                    arrBg.add(info);
                                                } else if (node.getAttributes().getNamedItem("src").getTextContent().equals("res:icon")) {
                                                    IconInfo info = new IconInfo();
                                                    info.id = node.getAttributes().getNamedItem("id").getTextContent();
                                                    info.fileName = node.getAttributes().getNamedItem("filename").getTextContent();
                                                    info.wid = Float.parseFloat(node.getAttributes().getNamedItem("width").getTextContent());
                                                    info.hei = Float.parseFloat(node.getAttributes().getNamedItem("height").getTextContent());
                                                    info.x = Float.parseFloat(node.getAttributes().getNamedItem("x").getTextContent());
                                                    info.y = Float.parseFloat(node.getAttributes().getNamedItem("y").getTextContent());

                                                    arrIcon.add(info);
                                                }
                                            } else if (node.getNodeType() == Node.ELEMENT_NODE) {
                                                if (node.getNodeName().equals("imageFrame")) {
                                                    FrameInfo info = new FrameInfo();

                                                    info.wid = Float.parseFloat(node.getAttributes().getNamedItem("width").getTextContent());
                                                    info.hei = Float.parseFloat(node.getAttributes().getNamedItem("height").getTextContent());
                                                    info.x = Float.parseFloat(node.getAttributes().getNamedItem("x").getTextContent());
                                                    info.y = Float.parseFloat(node.getAttributes().getNamedItem("y").getTextContent());

                                                    arrFrame.add(info);
                                                }
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
            }

        } catch (IOException e) {
            // After an I/O or parse error, the lists keep whatever was added before the failure,
            // and the page size may remain 0.
            e.printStackTrace();
        } catch (ParserConfigurationException e) {
            e.printStackTrace();
        } catch (SAXException e) {
            e.printStackTrace();
        } finally {
            // Closes the stream after a successful parse and after any error.
            try {
                if (fis != null) {
                    fis.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Creates the background and icon folders, then downloads each listed image whose local file
     * does not exist. There is no version check, so a file already on disk is never replaced here.
     */
    private class TaskDownloadInfo extends AsyncTask<Void, Void, Void> {
        private Context context;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected Void doInBackground(Void... arg0) {

            String backgroundPath = GlobalConst.FOURCUT_BACKGROUND_DIR;
            String iconPath = GlobalConst.FOURCUT_ICON_DIR;

            // 폴더 검사후 없으면 생성
            GlobalFunction.MakeDirectory(backgroundPath);
            GlobalFunction.MakeDirectory(iconPath);

            for (int i = 0; i < arrBg.size(); i++) {
                BgInfo info = arrBg.get(i);
                File file = new File(info.getBgPath());
                // The check uses the same folder that getBgPath writes into, so the name that
                // passes the check is also the one saved.
                if (isInsideDir(backgroundPath, info.getFileName()) && !file.exists()) {
                    String url = Utils.getServer(context) + "/download/4cut_fancy/background/" + info.getFileName();
                    Utils.downloadFile(url, info.getBgPath());
                }
            }
            for (int i = 0; i < arrIcon.size(); i++) {
                IconInfo info = arrIcon.get(i);
                File file = new File(info.getIconPath());
                if (isInsideDir(iconPath, info.getFileName()) && !file.exists()) {
                    String url = Utils.getServer(context) + "/download/4cut_fancy/icon/" + info.getFileName();
                    Utils.downloadFile(url, info.getIconPath());
                }
            }

            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);
        }
    }

    /**
     * A non-static inner class, so each instance keeps a reference to its FourCutInfo, which is
     * also Serializable. setDetailInfo assigns its private fields directly, which Java allows from
     * the enclosing class.
     */
    public class BgInfo implements Serializable {
        private static final long serialVersionUID = 1L;

        public String fileName = "";
        private float wid = 0;
        private float hei = 0;
        private float x = 0;
        private float y = 0;

        public void setX(float x) {
            this.x = x;
        }

        public void setY(float y) {
            this.y = y;
        }

        public float getX() {
            return x;
        }

        public float getY() {
            return y;
        }

        public float getWidth() {
            return wid;
        }

        public float getHeight() {
            return hei;
        }

        public String getFileName() {
            return fileName;
        }

        public String getBgPath() {
            return GlobalConst.FOURCUT_BACKGROUND_DIR + fileName;
        }
    }

    /**
     * A photo slot's position and size. The number of these sets m_nPhotoCnt.
     */
    public class FrameInfo implements Serializable {
        private static final long serialVersionUID = 1L;

        private float wid = 0;
        private float hei = 0;
        private float x = 0;
        private float y = 0;

        public void setX(float x) {
            this.x = x;
        }

        public void setY(float y) {
            this.y = y;
        }

        public float getX() {
            return x;
        }

        public float getY() {
            return y;
        }

        public float getWidth() {
            return wid;
        }

        public float getHeight() {
            return hei;
        }
    }

    public class IconInfo implements Serializable {
        private static final long serialVersionUID = 1L;

        private String id = "";
        private String fileName = "";
        private float wid = 0;
        private float hei = 0;
        private float x = 0;
        private float y = 0;

        private String strUpdate = "";

        public void setX(float x) {
            this.x = x;
        }

        public void setY(float y) {
            this.y = y;
        }

        public float getX() {
            return x;
        }

        public float getY() {
            return y;
        }

        public float getWidth() {
            return wid;
        }

        public float getHeight() {
            return hei;
        }

        public String getFileName() {
            return fileName;
        }

        /**
         * A null value is ignored, so the previous text is kept.
         */
        public void setUpdate(String update) {
            if (update != null) {
                strUpdate = update;
            }
        }

        /**
         * Built by plain concatenation, so the icon folder constant must end with a separator for
         * the file to land inside it.
         */
        public String getIconPath() {
            return GlobalConst.FOURCUT_ICON_DIR + fileName;
        }

    }
}
