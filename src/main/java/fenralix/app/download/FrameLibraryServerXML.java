/*
 * Fetches and parses two XML catalogues of downloadable photo frames, a category list and a frame
 * list, into static lists that the whole app reads, and answers filtered queries over those lists.
 * initDocument, run by the constructor, downloads both files into
 * GlobalConst.PRINTFRAME_DOWNLOAD_DIR and then parses them. initLocalDocument parses copies that
 * are already on disk, and downPhotoframeXml only downloads. Every loader first clears both lists,
 * so the lists are empty until a later parse fills them. The query methods then read mLibraryList,
 * and two of them write groupCount on the shared FrameLibrary objects.
 */
package fenralix.app.download;

import android.content.Context;

import java.io.File;
import java.io.FileInputStream;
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

import fenralix.app.data.FrameLibrary;
import fenralix.app.data.FrameLibraryCategory;
import fenralix.app.utils.GlobalConst;
import fenralix.app.utils.Utils;

/**
 * Constructing an instance is how the download-and-parse path runs. The results land in static
 * fields, so every instance and every static caller sees the same lists.
 */
public class FrameLibraryServerXML {

    /**
     * Filled in document order from the librarycategory elements of library.category.xml. It is
     * cleared at the start of each of the three loaders.
     */
    public static ArrayList<FrameLibraryCategory> mCategoryList = new ArrayList<FrameLibraryCategory>();
    /**
     * Filled in document order from the library elements of library.xml. Every query method scans
     * it, and getFrameFileInfo falls back to its first entry.
     */
    public static ArrayList<FrameLibrary> mLibraryList = new ArrayList<FrameLibrary>();
    /**
     * Set only when library.xml has a top-level thumburl element. It stays null until then, and
     * the loaders never reset it, so a later file without the element keeps the previous value.
     */
    public static String thumbUrl;
    /**
     * Starts as an empty string, unlike thumbUrl. Like thumbUrl, the loaders never reset it, so it
     * keeps the last sourceurl value that was parsed.
     */
    public static String sourceUrl = "";

    /**
     * Holds the root of whichever file initDocument parsed last, which is library.xml once both
     * parses succeed.
     */
    Element rootElement;
    Document mDocumentXML;

    public Node mNodeImage = null;

    /**
     * Blocks until both downloads and both parses have finished, because initDocument does all its
     * work synchronously.
     */
    public FrameLibraryServerXML(Context mCxt) {
        initDocument(mCxt);
    }

    /**
     * Builds both server URLs from Utils.getServer, saves each file locally, and parses the local
     * copies. The category file is parsed first, then the library file, through the same stream
     * variable.
     */
    public void initDocument(Context mCxt) {
        String baseUrl = Utils.getServer(mCxt);
        String categoryList_xmlUrl = baseUrl + "/download/photoframe_library/library.category.xml";
        String library_xmlUrl = baseUrl + "/download/photoframe_library/library.xml";

        // Clearing comes before the download, so readers see empty lists for the whole download
        // and parse. If parsing fails, the lists stay empty or only partly filled.
        mCategoryList.clear();
        mLibraryList.clear();
        String categoryList_filePath = GlobalConst.PRINTFRAME_DOWNLOAD_DIR + "library.category.xml";
        String library_filePath = GlobalConst.PRINTFRAME_DOWNLOAD_DIR + "library.xml";

        // Both downloads finish before any parsing starts. Nothing here checks whether they
        // succeeded: a missing local file surfaces as a FileNotFoundException, which the
        // IOException handler below catches.
        Utils.downloadFile(categoryList_xmlUrl, categoryList_filePath);
        Utils.downloadFile(library_xmlUrl, library_filePath);

        // Declared outside the try so the close after the catch blocks can reach whichever stream
        // is still open.
        InputStream in = null;
        try {
            in = new FileInputStream(new File(categoryList_filePath));
            // A fresh factory and builder are made for each file rather than reused.
            DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
            DocumentBuilder builder = factory.newDocumentBuilder();
            mDocumentXML = builder.parse(in);
            rootElement = mDocumentXML.getDocumentElement();
            NodeList rootnodelist = rootElement.getChildNodes();
            Node tempnode, tempnode2;
            FrameLibraryCategory tempCat;
            // Only direct element children of the root are examined, and only one named
            // librarycategorylist is descended into. Text, whitespace and comment nodes between
            // elements are skipped by the node-type check.
            for (int i = 0; i < rootnodelist.getLength(); i++) {
                tempnode = rootnodelist.item(i);
                if (tempnode.getNodeType() == Node.ELEMENT_NODE) {
                    if (tempnode.getNodeName().equals("librarycategorylist")) {
                        NodeList submenulist = tempnode.getChildNodes();
                        for (int k = 0; k < submenulist.getLength(); k++) {
                            tempnode2 = submenulist.item(k);
                            if (tempnode2.getNodeType() == Node.ELEMENT_NODE) {
                                // Each librarycategory element gives one FrameLibraryCategory,
                                // even if it lacks name, sort or url children. Those fields then
                                // keep whatever defaults FrameLibraryCategory gives them.
                                if (tempnode2.getNodeName().equals("librarycategory")) {
                                    tempCat = new FrameLibraryCategory();
                                    NodeList localnodelist = tempnode2.getChildNodes();
                                    Node localnode;
                                    for (int m = 0; m < localnodelist.getLength(); m++) {
                                        localnode = localnodelist.item(m);
                                        // Child order inside a librarycategory does not matter. If
                                        // a child name repeats, the last value wins.
                                        if (localnode.getNodeType() == Node.ELEMENT_NODE && localnode.getNodeName().equals("name")) {
                                            tempCat.catName = localnode.getTextContent();
                                        } else if (localnode.getNodeType() == Node.ELEMENT_NODE && localnode.getNodeName().equals("sort")) {
                                            // Integer.parseInt does not trim, so sort text such as
                                            // " 3" throws NumberFormatException. That exception is
                                            // not among the caught types and propagates out of the
                                            // constructor.
                                            tempCat.sort = Integer.parseInt(localnode.getTextContent());
                                        } else if (localnode.getNodeType() == Node.ELEMENT_NODE && localnode.getNodeName().equals("url")) {
                                            tempCat.imgUrl = localnode.getTextContent();
                                        }
                                    }
                                    // Added after all children are read. The list keeps document
                                    // order, and nothing here sorts it by the sort value.
                                    mCategoryList.add(tempCat);
                                }
                            }
                        }
                    }
                }
            }

            // Closes the category stream before the same variable is reassigned. Without this
            // call, that stream would never be closed, because the final close only sees the
            // second one.
            in.close();
            in = new FileInputStream(new File(library_filePath));
            factory = DocumentBuilderFactory.newInstance();
            builder = factory.newDocumentBuilder();
            mDocumentXML = builder.parse(in);
            rootElement = mDocumentXML.getDocumentElement();
            rootnodelist = rootElement.getChildNodes();
            // The library file is walked the same way. Here the top level can also carry thumburl
            // and sourceurl elements beside librarylist.
            for (int i = 0; i < rootnodelist.getLength(); i++) {
                tempnode = rootnodelist.item(i);
                if (tempnode.getNodeType() == Node.ELEMENT_NODE) {
                    // Entries come only from librarylist children named library. Any other
                    // top-level element except thumburl or sourceurl is ignored.
                    if (tempnode.getNodeName().equals("librarylist")) {
                        NodeList submenulist = tempnode.getChildNodes();
                        FrameLibrary tempLib;
                        for (int k = 0; k < submenulist.getLength(); k++) {
                            tempnode2 = submenulist.item(k);
                            if (tempnode2.getNodeType() == Node.ELEMENT_NODE) {
                                // For example, a library element with id 7, category Wedding,
                                // width 600, height 400 and group 2 yields one FrameLibrary with
                                // those fields. Any missing child keeps the FrameLibrary default.
                                if (tempnode2.getNodeName().equals("library")) {
                                    tempLib = new FrameLibrary();
                                    NodeList localnodelist = tempnode2.getChildNodes();
                                    Node localnode;
                                    for (int m = 0; m < localnodelist.getLength(); m++) {
                                        localnode = localnodelist.item(m);
                                        if (localnode.getNodeType() == Node.ELEMENT_NODE && localnode.getNodeName().equals("id")) {
                                            // The same parseInt rule applies to id, width, height,
                                            // extraprice, sort and group. Non-numeric text throws
                                            // an uncaught NumberFormatException, which stops
                                            // parsing and leaves mLibraryList partly filled.
                                            tempLib.id = Integer.parseInt(localnode.getTextContent());
                                        } else if (localnode.getNodeType() == Node.ELEMENT_NODE && localnode.getNodeName().equals("category")) {
                                            tempLib.catName = localnode.getTextContent();
                                        } else if (localnode.getNodeType() == Node.ELEMENT_NODE && localnode.getNodeName().equals("name")) {
                                            tempLib.name = localnode.getTextContent();
                                        } else if (localnode.getNodeType() == Node.ELEMENT_NODE && localnode.getNodeName().equals("filename")) {
                                            tempLib.fileName = localnode.getTextContent();
                                        } else if (localnode.getNodeType() == Node.ELEMENT_NODE && localnode.getNodeName().equals("width")) {
                                            tempLib.width = Integer.parseInt(localnode.getTextContent());
                                        } else if (localnode.getNodeType() == Node.ELEMENT_NODE && localnode.getNodeName().equals("height")) {
                                            tempLib.height = Integer.parseInt(localnode.getTextContent());
                                        } else if (localnode.getNodeType() == Node.ELEMENT_NODE && localnode.getNodeName().equals("extraprice")) {
                                            tempLib.price = Integer.parseInt(localnode.getTextContent());
                                        } else if (localnode.getNodeType() == Node.ELEMENT_NODE && localnode.getNodeName().equals("sort")) {
                                            tempLib.sort = Integer.parseInt(localnode.getTextContent());
                                        } else if (localnode.getNodeType() == Node.ELEMENT_NODE && localnode.getNodeName().equals("group")) {
                                            tempLib.group = Integer.parseInt(localnode.getTextContent());
                                        }
                                    }
                                    // The same object is added here and later returned by the
                                    // query methods, so changes made by callers or by the grouping
                                    // queries show in mLibraryList.
                                    mLibraryList.add(tempLib);
                                }
                            }
                        }
                    } else if (tempnode.getNodeType() == Node.ELEMENT_NODE && tempnode.getNodeName().equals("thumburl")) {
                        // getTextContent returns the element's full text, including any
                        // surrounding whitespace in the file.
                        thumbUrl = tempnode.getTextContent();
                    } else if (tempnode.getNodeType() == Node.ELEMENT_NODE && tempnode.getNodeName().equals("sourceurl")) {
                        sourceUrl = tempnode.getTextContent();
                    }
                }
            }

        } catch (IOException e) {
            // Each handler only logs, so a failed download or bad XML leaves the lists cleared or
            // partly filled, and the caller is not told.
            e.printStackTrace();
        } catch (ParserConfigurationException e) {
            e.printStackTrace();
        } catch (SAXException e) {
            e.printStackTrace();
        }

        // Closes the library stream after a normal run, or whichever stream was open when an
        // exception skipped the close inside the try.
        if (in != null) {
            try {
                in.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Does the same parse as initDocument but skips the network. It uses local variables instead
     * of instance fields, so it can be static and run without an instance.
     */
    public static void initLocalDocument() {

        // As in initDocument, the lists are emptied first. If the local files are absent, they
        // stay empty and only the logged FileNotFoundException records why.
        mCategoryList.clear();
        mLibraryList.clear();
        String categoryList_filePath = GlobalConst.PRINTFRAME_DOWNLOAD_DIR + "library.category.xml";
        String library_filePath = GlobalConst.PRINTFRAME_DOWNLOAD_DIR + "library.xml";

        // The category and library files are read in that fixed order. A failure in the category
        // file means the library file is never opened.
        InputStream in = null;
        try {
            in = new FileInputStream(new File(categoryList_filePath));
            DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
            DocumentBuilder builder = factory.newDocumentBuilder();
            Document mDocumentXML = builder.parse(in);
            Element rootElement = mDocumentXML.getDocumentElement();
            NodeList rootnodelist = rootElement.getChildNodes();
            Node tempnode, tempnode2;
            FrameLibraryCategory tempCat;
            for (int i = 0; i < rootnodelist.getLength(); i++) {
                tempnode = rootnodelist.item(i);
                if (tempnode.getNodeType() == Node.ELEMENT_NODE) {
                    if (tempnode.getNodeName().equals("librarycategorylist")) {
                        NodeList submenulist = tempnode.getChildNodes();
                        for (int k = 0; k < submenulist.getLength(); k++) {
                            tempnode2 = submenulist.item(k);
                            if (tempnode2.getNodeType() == Node.ELEMENT_NODE) {
                                if (tempnode2.getNodeName().equals("librarycategory")) {
                                    tempCat = new FrameLibraryCategory();
                                    NodeList localnodelist = tempnode2.getChildNodes();
                                    Node localnode;
                                    for (int m = 0; m < localnodelist.getLength(); m++) {
                                        localnode = localnodelist.item(m);
                                        if (localnode.getNodeType() == Node.ELEMENT_NODE && localnode.getNodeName().equals("name")) {
                                            tempCat.catName = localnode.getTextContent();
                                        } else if (localnode.getNodeType() == Node.ELEMENT_NODE && localnode.getNodeName().equals("sort")) {
                                            tempCat.sort = Integer.parseInt(localnode.getTextContent());
                                        } else if (localnode.getNodeType() == Node.ELEMENT_NODE && localnode.getNodeName().equals("url")) {
                                            tempCat.imgUrl = localnode.getTextContent();
                                        }
                                    }
                                    mCategoryList.add(tempCat);
                                }
                            }
                        }
                    }
                }
            }

            // Closing before reopening matters here for the same reason as in initDocument.
            in.close();
            in = new FileInputStream(new File(library_filePath));
            factory = DocumentBuilderFactory.newInstance();
            builder = factory.newDocumentBuilder();
            // The local Document and Element variables are simply reused for the second file.
            mDocumentXML = builder.parse(in);
            rootElement = mDocumentXML.getDocumentElement();
            rootnodelist = rootElement.getChildNodes();
            for (int i = 0; i < rootnodelist.getLength(); i++) {
                tempnode = rootnodelist.item(i);
                if (tempnode.getNodeType() == Node.ELEMENT_NODE) {
                    if (tempnode.getNodeName().equals("librarylist")) {
                        NodeList submenulist = tempnode.getChildNodes();
                        FrameLibrary tempLib;
                        for (int k = 0; k < submenulist.getLength(); k++) {
                            tempnode2 = submenulist.item(k);
                            if (tempnode2.getNodeType() == Node.ELEMENT_NODE) {
                                if (tempnode2.getNodeName().equals("library")) {
                                    tempLib = new FrameLibrary();
                                    NodeList localnodelist = tempnode2.getChildNodes();
                                    Node localnode;
                                    for (int m = 0; m < localnodelist.getLength(); m++) {
                                        localnode = localnodelist.item(m);
                                        if (localnode.getNodeType() == Node.ELEMENT_NODE && localnode.getNodeName().equals("id")) {
                                            tempLib.id = Integer.parseInt(localnode.getTextContent());
                                        } else if (localnode.getNodeType() == Node.ELEMENT_NODE && localnode.getNodeName().equals("category")) {
                                            tempLib.catName = localnode.getTextContent();
                                        } else if (localnode.getNodeType() == Node.ELEMENT_NODE && localnode.getNodeName().equals("name")) {
                                            tempLib.name = localnode.getTextContent();
                                        } else if (localnode.getNodeType() == Node.ELEMENT_NODE && localnode.getNodeName().equals("filename")) {
                                            tempLib.fileName = localnode.getTextContent();
                                        } else if (localnode.getNodeType() == Node.ELEMENT_NODE && localnode.getNodeName().equals("width")) {
                                            tempLib.width = Integer.parseInt(localnode.getTextContent());
                                        } else if (localnode.getNodeType() == Node.ELEMENT_NODE && localnode.getNodeName().equals("height")) {
                                            tempLib.height = Integer.parseInt(localnode.getTextContent());
                                        } else if (localnode.getNodeType() == Node.ELEMENT_NODE && localnode.getNodeName().equals("extraprice")) {
                                            tempLib.price = Integer.parseInt(localnode.getTextContent());
                                        } else if (localnode.getNodeType() == Node.ELEMENT_NODE && localnode.getNodeName().equals("sort")) {
                                            tempLib.sort = Integer.parseInt(localnode.getTextContent());
                                        } else if (localnode.getNodeType() == Node.ELEMENT_NODE && localnode.getNodeName().equals("group")) {
                                            tempLib.group = Integer.parseInt(localnode.getTextContent());
                                        }
                                    }
                                    mLibraryList.add(tempLib);
                                }
                            }
                        }
                    } else if (tempnode.getNodeType() == Node.ELEMENT_NODE && tempnode.getNodeName().equals("thumburl")) {
                        thumbUrl = tempnode.getTextContent();
                    } else if (tempnode.getNodeType() == Node.ELEMENT_NODE && tempnode.getNodeName().equals("sourceurl")) {
                        sourceUrl = tempnode.getTextContent();
                    }
                }
            }

        } catch (IOException e) {
            e.printStackTrace();
        } catch (ParserConfigurationException e) {
            e.printStackTrace();
        } catch (SAXException e) {
            e.printStackTrace();
        }

        if (in != null) {
            try {
                in.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Refreshes the local copies without parsing them. Because it also clears both lists, callers
     * must run initLocalDocument afterwards, or every query returns empty results.
     */
    public static void downPhotoframeXml(Context mCxt) {
        String baseUrl = Utils.getServer(mCxt);
        String categoryList_xmlUrl = baseUrl + "/download/photoframe_library/library.category.xml";
        String library_xmlUrl = baseUrl + "/download/photoframe_library/library.xml";

        // The lists are cleared even though nothing is reloaded here, so the old data is not shown
        // as current after the files change.
        mCategoryList.clear();
        mLibraryList.clear();

        String categoryList_filePath = GlobalConst.PRINTFRAME_DOWNLOAD_DIR + "library.category.xml";
        String library_filePath = GlobalConst.PRINTFRAME_DOWNLOAD_DIR + "library.xml";

        // Writes to the same paths that initDocument and initLocalDocument read, which is what
        // lets initLocalDocument pick up these downloads.
        Utils.downloadFile(categoryList_xmlUrl, categoryList_filePath);
        Utils.downloadFile(library_xmlUrl, library_filePath);
    }

    /**
     * Returns one representative per group among the entries whose category matches and whose name
     * contains searchKey. Each representative's groupCount is set to how many matches share its
     * group.
     */
    public static ArrayList<FrameLibrary> getFrameLibraryList(String category, String searchKey) {
        ArrayList<FrameLibrary> mResults = new ArrayList<FrameLibrary>();
        for (FrameLibrary tempLib : mLibraryList) {
            // catName is compared with equals, which is case-sensitive. An empty searchKey matches
            // every name, and a null searchKey throws, because String.contains rejects null. An
            // entry whose catName or name is null also throws here.
            if (tempLib.catName.equals(category) && tempLib.name.contains(searchKey)) {
                boolean notContainGroup = true;
                // A linear scan over the representatives so far makes the whole pass quadratic in
                // the number of distinct groups. For example, matches in groups 3, 3, 5 give two
                // results: the first group-3 entry with groupCount 2 and the group-5 entry with
                // groupCount 1.
                for (FrameLibrary item : mResults) {
                    if (item.group == tempLib.group) {
                        item.groupCount += 1;
                        notContainGroup = false;
                        break;
                    }
                }
                if (notContainGroup) {
                    // Writes to the shared object in mLibraryList, so the count lasts after this
                    // call. Only representatives are reset to 1, and entries that never become
                    // representatives keep any count from an earlier call.
                    tempLib.groupCount = 1;
                    mResults.add(tempLib);
                }
            }
        }
        return mResults;
    }

    /**
     * Does the same grouping as getFrameLibraryList, but only over entries whose id is in likeIds.
     * The groupCount values therefore count only liked matches and overwrite counts left by the
     * other grouping query.
     */
    public static ArrayList<FrameLibrary> getFrameLibraryListInLike(String category, ArrayList<Integer> likeIds, String searchKey) {
        ArrayList<FrameLibrary> mResults = new ArrayList<FrameLibrary>();
        for (FrameLibrary tempLib : mLibraryList) {
            // likeIds.contains boxes the int id, and Integer.equals compares by value, so this
            // matches on numbers. An empty likeIds gives an empty result.
            if (tempLib.catName.equals(category) && likeIds.contains(tempLib.id) && tempLib.name.contains(searchKey)) {
                boolean notContainGroup = true;
                for (FrameLibrary item : mResults) {
                    if (item.group == tempLib.group) {
                        item.groupCount += 1;
                        notContainGroup = false;
                        break;
                    }
                }
                if (notContainGroup) {
                    tempLib.groupCount = 1;
                    mResults.add(tempLib);
                }
            }
        }
        return mResults;
    }

    /**
     * Returns every matching entry with no grouping and no change to groupCount, in mLibraryList
     * order. The same null and empty-string rules as getFrameLibraryList apply.
     */
    public static ArrayList<FrameLibrary> getFrameLibraryPhotos(String category, String searchKey) {
        ArrayList<FrameLibrary> mResults = new ArrayList<FrameLibrary>();
        for (FrameLibrary tempLib : mLibraryList) {
            if (tempLib.catName.equals(category) && tempLib.name.contains(searchKey)) {
                mResults.add(tempLib);
            }
        }
        return mResults;
    }

    /**
     * Works like getFrameLibraryPhotos with the likeIds filter added. Each call rescans the whole
     * list, at a cost of list size times likeIds size.
     */
    public static ArrayList<FrameLibrary> getFrameLibraryPhotosInLike(String category, ArrayList<Integer> likeIds, String searchKey) {
        ArrayList<FrameLibrary> mResults = new ArrayList<FrameLibrary>();
        for (FrameLibrary tempLib : mLibraryList) {
            if (tempLib.catName.equals(category) && likeIds.contains(tempLib.id) && tempLib.name.contains(searchKey)) {
                mResults.add(tempLib);
            }
        }
        return mResults;
    }

    /**
     * Returns the first entry whose id matches. If none matches, it returns the first entry in the
     * list instead of null, so callers cannot tell a miss from a hit on entry 0 by the return
     * value alone.
     */
    public static FrameLibrary getFrameFileInfo(int id) {
        // Only an empty list yields null. Since mLibraryList is set once at declaration and only
        // ever cleared, the null check never triggers.
        if (mLibraryList == null || mLibraryList.size() == 0) return null;
        for (FrameLibrary temp : mLibraryList){
            if (temp.id == id){
                return temp;
            }
        }
        // For example, with ids 4, 7 and 9 loaded, id 7 returns that entry, while id 12 returns
        // the entry with id 4.
        return mLibraryList.get(0);
    }
}
