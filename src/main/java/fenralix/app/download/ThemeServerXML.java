/*
 * Loads the photobook theme catalog and its category list from the server when constructed. The
 * constructor turns the paper key into a numeric type, and initDocument then parses two XML
 * documents in sequence. Each theme element under the root goes into mAllServerThemeInfos and,
 * when its type matches or the filter is 0, also into mServerThemeInfos; each category inside
 * category_list elements goes into mThemeCategoryInfos. A failure in one document is printed and
 * does not stop the other. getThemeList narrows the filtered list further by a type given at call
 * time.
 */
package fenralix.app.download;

import android.content.Context;
import android.util.Log;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

import fenralix.app.data.ThemeCategoryInfo;
import fenralix.app.data.ThemeInfo;
import fenralix.app.utils.Utils;

public class ThemeServerXML {
    Document mDocumentXML;
    Element rootElement;

    /**
     * Every parsed theme, regardless of the type filter.
     */
    public ArrayList<ThemeInfo> mAllServerThemeInfos = new ArrayList<>();
    /**
     * Themes whose type equals the constructor's filter, or all of them when the filter is 0.
     */
    public ArrayList<ThemeInfo> mServerThemeInfos = new ArrayList<>();

    public ArrayList<ThemeCategoryInfo> mThemeCategoryInfos = new ArrayList<>();
    public Node mNodeImage = null;
    int imageCount = 0;
    /**
     * Filter kept when the key matches none of the cases below; for example, 5x7 keeps 68.
     */
    int type = 68;

    public ThemeServerXML(Context context, String thmpaperKey ) {

        // Maps the paper key to the value compared with each theme's type element: 6x6 and 8x8
        // both give 88, 10x10 gives 1010, 12x12 gives 1212 and 6x8 gives 68. The key must not be
        // null, since equals is called on it.
        if( thmpaperKey.equals("6x6") || thmpaperKey.equals("8x8")){
            type = 88;
        }else if(thmpaperKey.equals("10x10")){
            type = 1010;
        }else if(thmpaperKey.equals("12x12")){
            type = 1212;
        }else if(thmpaperKey.equals("6x8")){
            type = 68;
        }

        // An empty key sets 0, which turns the filter off in initDocument.
        if( thmpaperKey.equals("") ){
            type = 0;
        }

        // Runs last because the theme filtering reads type.
        initDocument(context);
    }

    public void initDocument(Context context) {

        // 테마 xml
        String urlStr = Utils.getServer(context)+"download/photobook0617/photobook_2016_test.xml";

        String urlStr2 = Utils.getServer(context)+"download/photobook0617/category_test.xml";
        // One stream variable serves both documents; the first stream is closed before the second
        // fetch reassigns it.
        InputStream fd = null;
        try {
            fd = Utils.OpenHttpConnection(urlStr);

            if (fd != null) {
                DocumentBuilder builder = DocumentBuilderFactory.newInstance().newDocumentBuilder();
                // 문서를 파싱함
                mDocumentXML = builder.parse(fd);
                // 루트 엘리먼트를 가져옴
                rootElement = mDocumentXML.getDocumentElement();

                NodeList rootNodes = rootElement.getChildNodes();

                for( int idx=0 ; idx<rootNodes.getLength() ; idx++ ) {
                    // Themes are direct children of the root; non-element nodes and other names
                    // are skipped.
                    if( rootNodes.item(idx).getNodeType() == Node.ELEMENT_NODE && rootNodes.item(idx).getNodeName().equals("theme") ) {
                        ThemeInfo theme = new ThemeInfo();

                        NodeList stickerNodes = rootNodes.item(idx).getChildNodes();

                        for( int i=0 ; i<stickerNodes.getLength() ; i++) {
                            Node node = stickerNodes.item(i);
                            if(node.getNodeType() == Node.ELEMENT_NODE && node.getNodeName().equals("category_code")){
                                theme.category_code = node.getTextContent();
                            }
                            else if(node.getNodeType() == Node.ELEMENT_NODE && node.getNodeName().equals("id")){
                                theme.id = Integer.parseInt(node.getTextContent());
                            }
                            else if(node.getNodeType() == Node.ELEMENT_NODE && node.getNodeName().equals("name")){
                                theme.name = node.getTextContent();
                            }
                            else if(node.getNodeType() == Node.ELEMENT_NODE && node.getNodeName().equals("path")){
                                theme.path = node.getTextContent();
                            }
                            else if(node.getNodeType() == Node.ELEMENT_NODE && node.getNodeName().equals("version")){
                                theme.version = Integer.parseInt(node.getTextContent());
                            }
                            else if(node.getNodeType() == Node.ELEMENT_NODE && node.getNodeName().equals("size")){
                                theme.size = Float.parseFloat(node.getTextContent());
                            }
                            else if(node.getNodeType() == Node.ELEMENT_NODE && node.getNodeName().equals("type")){
                                theme.type = Integer.parseInt(node.getTextContent());
                            }
                            else if(node.getNodeType() == Node.ELEMENT_NODE && node.getNodeName().equals("hot")){
                                theme.hot= Integer.parseInt(node.getTextContent());
                            }
                            else if(node.getNodeType() == Node.ELEMENT_NODE && node.getNodeName().equals("desc")){
                                theme.description = node.getTextContent();
                            }
                            else if(node.getNodeType() == Node.ELEMENT_NODE && node.getNodeName().equals("img_cnt")){
                                theme.img_count = Integer.parseInt(node.getTextContent());
                            }
                        }
                        // A theme is added only after all its children are read, so a theme whose
                        // number fails to parse is left out of both lists.
                        mAllServerThemeInfos.add(theme);

                        // Example: with filter 88, a theme of type 1010 lands only in
                        // mAllServerThemeInfos.
                        if( theme.type == type || type == 0){
                            mServerThemeInfos.add(theme);
                        }
                    }
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
        } catch (ParserConfigurationException e) {
            e.printStackTrace();
        } catch (SAXException e) {
            e.printStackTrace();
        } catch (NumberFormatException e) {
            e.printStackTrace();
        }
        // Closing comes after the catches, so it is reached after each caught failure as well as
        // after success.
        if(fd != null){
            try {
                fd.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        // 테마 카테고리 xml
        try {
            // Fetched even when the theme document failed, since the block above handles its own
            // errors.
            fd = Utils.OpenHttpConnection(urlStr2);

            if (fd != null) {
                DocumentBuilder builder = DocumentBuilderFactory.newInstance().newDocumentBuilder();
                // 문서를 파싱함
                mDocumentXML = builder.parse(fd);
                // 루트 엘리먼트를 가져옴
                rootElement = mDocumentXML.getDocumentElement();

                NodeList rootNodes = rootElement.getChildNodes();

                for( int idx=0 ; idx<rootNodes.getLength() ; idx++ ) {
                    // Unlike themes, categories sit one level deeper, as category elements inside
                    // category_list elements; if there are several category_list elements, each
                    // one contributes.
                    if( rootNodes.item(idx).getNodeType() == Node.ELEMENT_NODE && rootNodes.item(idx).getNodeName().equals("category_list") ) {

                        NodeList categoryNodes = rootNodes.item(idx).getChildNodes();

                        for( int i=0 ; i<categoryNodes.getLength() ; i++) {

                            if( categoryNodes.item(i).getNodeType() == Node.ELEMENT_NODE && categoryNodes.item(i).getNodeName().equals("category") ) {
                                ThemeCategoryInfo categoryInfo = new ThemeCategoryInfo();

                                NodeList infoNodes = categoryNodes.item(i).getChildNodes();

                                for( int k=0 ; k<infoNodes.getLength() ; k++) {
                                    Node node = infoNodes.item(k);

                                    if(node.getNodeType() == Node.ELEMENT_NODE && node.getNodeName().equals("code")){
                                        categoryInfo.code = node.getTextContent();
                                        // Logs each parsed code at error level under the tag Parse
                                        // ThemeCategory.
                                        Log.e("Parse ThemeCategory","code = " + categoryInfo.code);
                                    }
                                    else if(node.getNodeType() == Node.ELEMENT_NODE && node.getNodeName().equals("name")){
                                        categoryInfo.name = node.getTextContent();
                                    }
                                    else if(node.getNodeType() == Node.ELEMENT_NODE && node.getNodeName().equals("sort")){
                                        // sort and version must be integers; otherwise
                                        // NumberFormatException ends category parsing, keeping the
                                        // categories added so far.
                                        categoryInfo.sort = Integer.parseInt(node.getTextContent());
                                    }
                                    else if(node.getNodeType() == Node.ELEMENT_NODE && node.getNodeName().equals("url")){
                                        categoryInfo.url = node.getTextContent();
                                    }
                                    else if(node.getNodeType() == Node.ELEMENT_NODE && node.getNodeName().equals("version")){
                                        categoryInfo.version = Integer.parseInt(node.getTextContent());
                                    }
                                    else if(node.getNodeType() == Node.ELEMENT_NODE && node.getNodeName().equals("btn_on")){
                                        categoryInfo.btn_on = node.getTextContent();
                                    }
                                    else if(node.getNodeType() == Node.ELEMENT_NODE && node.getNodeName().equals("btn_out")){
                                        categoryInfo.btn_out = node.getTextContent();
                                    }
                                }
                                // Unknown child elements are ignored, leaving the
                                // ThemeCategoryInfo defaults.
                                mThemeCategoryInfos.add(categoryInfo);
                            }
                        }
                    }
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
        } catch (ParserConfigurationException e) {
            e.printStackTrace();
        } catch (SAXException e) {
            e.printStackTrace();
        } catch (NumberFormatException e) {
            e.printStackTrace();
        }
        if(fd != null){
            try {
                fd.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Filters mServerThemeInfos, not the full list, so a theme must pass both the constructor's
     * filter and iType; with key 6x8 and iType 1010 the result is empty. A new list is built on
     * every call.
     */
    public ArrayList<ThemeInfo> getThemeList(int iType){

        ArrayList<ThemeInfo> vtTheme = new ArrayList<>();

        for(ThemeInfo theme : mServerThemeInfos){
            if(theme.type == iType)
                vtTheme.add(theme);
        }

        return vtTheme;
    }
}
