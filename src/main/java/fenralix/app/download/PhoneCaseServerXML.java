/*
 * Keeps a local copy of a server case catalog XML and derives case lists, display names and an
 * update decision from it, covering both hard and bumper cases. getCaseInfoList parses the
 * catalog, downloading it only when the file is absent, and stores its top-level version in the
 * static mVersion; isUpdateAvailable and saveUpdatedCaseList read that field, so parsing must come
 * first. The last saved case lists, one per type, and the phone list are kept as JSON strings in
 * preferences through Utils. isUpdateAvailable compares the fresh catalog with those saved lists,
 * then checks that every per-phone case file named by getPhoneCaseLocalPath and read through
 * PhoneCaseInfo exists.
 */
package fenralix.app.download;

import android.content.Context;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.json.JSONArray;
import org.json.JSONObject;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

import fenralix.app.data.CaseInfo;
import fenralix.app.data.PhoneCaseInfo;
import fenralix.app.data.PhoneInfo;
import fenralix.app.phonecase.SampleImageInfo;
import fenralix.app.utils.FileManager;
import fenralix.app.utils.GlobalConst;
import fenralix.app.utils.Utils;

public class PhoneCaseServerXML
{

    /**
     * Type codes matched against CaseInfo.type and PhoneInfo.type; TYPE_CASE_ALL is only a filter
     * value that disables type filtering when lists are built.
     */
    public static final int TYPE_CASE_HARD = 1;
    public static final int TYPE_CASE_BUMPER = 2;
    public static final int TYPE_CASE_ALL = 3;
    /**
     * Catalog version set only by getCaseInfoList when the root has a version element; static, so
     * one value for all callers, and 0 until such a catalog is parsed.
     */
    public static int mVersion = 0;
    public Node mNodeImage = null;

    /**
     * Finds the catalog entry with caseId among cases of caseType and returns its name with the
     * image count for phoneSize appended.
     */
    public static String getCaseName(Context context, int caseType, String caseId, String phoneSize)
    {
        ArrayList<CaseInfo> caseList = new ArrayList<CaseInfo>();
        caseList.addAll(getCaseInfoList(context, caseType));

        // Used when no entry matches: an empty CaseInfo whose name is split below.
        CaseInfo caiInfo = new CaseInfo();
        for(CaseInfo ci : caseList)
        {
            if(ci.id.equals(caseId))
            {
                caiInfo = ci;
                break;
            }
        }

        // The count comes from per-phone case data for this size and id, not from the catalog.
        PhoneCaseInfo pci = new PhoneCaseInfo(phoneSize, caseId);

        String strName = "";
        // Keeps the text before the first "(" and adds "(", a fixed escaped text, the count, a
        // second escaped text and ")". Example: "Bumper (new)" with 6 images becomes "Bumper "
        // then "(", the first text, "6", the second text, ")". A name of only "(" characters
        // splits to an empty array and leaves "".
        String[] arr = caiInfo.name.split("\\(");
        if(arr.length > 0)
            strName = arr[0] + "(\uc0ac\uc9c4" + pci.imgList.size() + "\ub9e4)";

        return strName;
    }

    /**
     * Image count alone, from the same per-phone data getCaseName uses.
     */
    public static int getPhoneCaseImgCnt(String phoneSize, String caseId)
    {
        PhoneCaseInfo pci = new PhoneCaseInfo(phoneSize, caseId);
        return pci.imgList.size();
    }

    /**
     * Returns true at the first reason to download: a higher overall version, a hard or bumper
     * case that is new or changed against its saved list, a missing saved list of either type, or
     * a missing local file for any phone and case pair of either type. False means every check
     * passed.
     */
    public static boolean isUpdateAvailable(Context context)
    {
        //업데이트 정보 가져오기
        Utils.downloadFile(Utils.getServer(context) + "/download/mobilecover/mobilecover1.1.xml", getMobileCoverLocalPath(context));
        // The catalog was just downloaded again, so this parse reads the new file and refreshes
        // mVersion before the version comparison that follows.
        ArrayList<CaseInfo> caseInfoListOld = PhoneCaseServerXML.getCaseInfoList(context, TYPE_CASE_HARD);

        //전체버전 비교를 한다..
        if(mVersion > getVersion(context))
            return true;


        //전체버전은 안올라갔지만, 개별케이스가 업데이트 되었을 가능성을 체크한다...
        ArrayList<CaseInfo> caseUpdateList;
        // Baseline from the last saveUpdatedCaseList for hard cases; missing or unparsable JSON
        // gives an empty list and an update.
        caseUpdateList = PhoneCaseServerXML.getUpdatedCaseList(context, TYPE_CASE_HARD); //이전버전
        if(caseUpdateList != null && caseUpdateList.size() >= 1) {

            // Each fresh hard case needs a saved entry with the same id and the same version
            // string. Example: fresh {a:3}, saved {a:2} returns true; fresh {a:3, b:1}, saved
            // {a:3} returns true at b. Saved cases that the catalog dropped are ignored.
            for (CaseInfo ci1 : caseInfoListOld) { //신규버전


                boolean bMatchExistOne = false;
                for (CaseInfo ci2 : caseUpdateList) {

                    if (ci1.id.equals(ci2.id)) {
                        bMatchExistOne = true;
                        if (!ci1.version.equals(ci2.version))
                            return true; //개별케이스중 업데이트된 것이 발견되면, true 를 반환한다...
                    }
                }

                // The case id has no saved entry, so it is new in the catalog.
                if (bMatchExistOne == false) //새로운 케이스가 추가되었더라..
                    return true;
            }

        } else {
            // No saved hard list exists, so an update is reported.
            return true;
        }

        //위에서 모두 통과가 되었으면, 모두 다운로드가 되었는지 체크한다.
        caseUpdateList.clear();
        // Hard versions match; the same comparison now runs for bumper cases before any file is
        // checked.
        caseInfoListOld.clear();

        //Bumper 스킨 체크
        ArrayList<CaseInfo> caseUpdateList2;
        // A missing saved bumper list returns true even when every hard case is up to date.
        caseUpdateList2 = PhoneCaseServerXML.getUpdatedCaseList(context, TYPE_CASE_BUMPER); //이전버전
        if(caseUpdateList2 != null && caseUpdateList2.size() >= 1) {

            // getCaseInfoList is evaluated once for this loop; its parse sets mVersion again from
            // the same file.
            for (CaseInfo ci1 : PhoneCaseServerXML.getCaseInfoList(context, TYPE_CASE_BUMPER)) { //신규버전


                boolean bMatchExistOne = false;
                for (CaseInfo ci2 : caseUpdateList2) {

                    if (ci1.id.equals(ci2.id)) {
                        bMatchExistOne = true;
                        if (!ci1.version.equals(ci2.version))
                            return true; //개별케이스중 업데이트된 것이 발견되면, true 를 반환한다...
                    }
                }

                if (bMatchExistOne == false) //새로운 케이스가 추가되었더라..
                    return true;
            }

        } else {
            // No saved bumper list, so an update is reported.
            return true;
        }

        //테두리 스킨 체크
        ArrayList<PhoneInfo> phoneInfoList = PhoneCaseServerXML.getPhoneInfoList(context, PhoneCaseServerXML.TYPE_CASE_HARD);
        // Uses the same catalog file as above, as getCaseInfoList downloads only when that file is
        // missing.
        ArrayList<CaseInfo> caseInfoList = PhoneCaseServerXML.getCaseInfoList(context, PhoneCaseServerXML.TYPE_CASE_HARD);
        // Each phone size and hard case pair needs its case XML and every background and mark
        // image it lists; 2 phones and 5 cases mean 10 XML files plus images. The first missing
        // file returns true.
        for(PhoneInfo itemPhone : phoneInfoList)
        {
            for(CaseInfo ci : caseInfoList)
            {
                final String xmlPath = PhoneCaseServerXML.getPhoneCaseLocalPath(itemPhone.size, ci.id);
                if(!FileManager.isFileExist(new File(xmlPath)))
                    return true;

                // Built only after the XML at xmlPath has been found.
                PhoneCaseInfo pci = new PhoneCaseInfo(itemPhone.size, ci.id);

                //부속배경 이미지 파일 체크
                for(PhoneCaseInfo.PhoneCaseBgInfo pbi : pci.bgList)
                {
                    if(!FileManager.isFileExist(new File(pbi.getBgPath())))
                        return true;
                }

                //마크 이미지 파일 체크
                for(PhoneCaseInfo.PhoneCaseMkInfo itemMk : pci.mkList)
                {
                    if(!FileManager.isFileExist(new File(itemMk.getMkPath())))
                        return true;
                }
            }
        }

        { //다운로드가 되었는지 체크한다...

            //Bumper 스킨 체크
            ArrayList<PhoneInfo> phoneInfoList2 = PhoneCaseServerXML.getPhoneInfoList(context, PhoneCaseServerXML.TYPE_CASE_BUMPER);
            // Bumper phones are paired only with bumper cases, then given the same XML, background
            // and mark existence checks as the hard pairs.
            ArrayList<CaseInfo> caseInfoList2 = PhoneCaseServerXML.getCaseInfoList(context, PhoneCaseServerXML.TYPE_CASE_BUMPER);
            for(PhoneInfo itemPhone : phoneInfoList2)
            {
                for(CaseInfo ci : caseInfoList2)
                {
                    final String xmlPath = PhoneCaseServerXML.getPhoneCaseLocalPath(itemPhone.size, ci.id);
                    if(!FileManager.isFileExist(new File(xmlPath)))
                        return true;

                    PhoneCaseInfo pci = new PhoneCaseInfo(itemPhone.size, ci.id);

                    //부속배경 이미지 파일 체크
                    for(PhoneCaseInfo.PhoneCaseBgInfo pbi : pci.bgList)
                    {
                        if(!FileManager.isFileExist(new File(pbi.getBgPath())))
                            return true;
                    }

                    //마크 이미지 파일 체크
                    for(PhoneCaseInfo.PhoneCaseMkInfo itemMk : pci.mkList)
                    {
                        if(!FileManager.isFileExist(new File(itemMk.getMkPath())))
                            return true;
                    }
                }
            }
        }


        // Reached only when both types match their saved versions and every expected file exists.
        return false;
    }



    /**
     * Stores the JSON text as it is for getPhoneInfoList to parse back.
     */
    public static void savePhoneInfoList(Context context, JSONArray jsonArray)
    {
        Utils.savePref(context, "CASE_LIST_FROM_START", jsonArray.toString());
    }


    /**
     * Empty list when nothing is stored. A malformed entry ends parsing silently, keeping the
     * entries read before it; entries are kept by equal type, or all of them for TYPE_CASE_ALL.
     */
    public static ArrayList<PhoneInfo> getPhoneInfoList(Context context, int caseType)
    {
        ArrayList<PhoneInfo> phoneList = new ArrayList<PhoneInfo>();

        String strCaseList = Utils.readPref(context, "CASE_LIST_FROM_START");
        if(strCaseList == null || strCaseList.equals(""))
            return phoneList;

        try {
            JSONArray entries = new JSONArray(strCaseList);
            for (int i = 0; i < entries.length(); ++i) {
                JSONObject obj = entries.getJSONObject(i);
                PhoneInfo phoneInfo = new PhoneInfo(obj);

                if(caseType == TYPE_CASE_ALL)
                    phoneList.add(phoneInfo);
                else if(phoneInfo.type == caseType)
                    phoneList.add(phoneInfo);
            }
        } catch (Exception e) {}

        return phoneList;
    }

    /**
     * Writes the current mVersion with the list, so it belongs after getCaseInfoList has parsed
     * the catalog. An unrecognised caseType saves only the version. The saved list becomes the
     * baseline isUpdateAvailable checks against.
     */
    public static void saveUpdatedCaseList(Context context, int caseType, JSONArray jsonArray)
    {
        Utils.saveIntPref(context, "PHONE_CASE_VERSION", mVersion);
        if(caseType == TYPE_CASE_HARD)
            Utils.savePref(context, "UPDATED_CASE_HARD_LIST", jsonArray.toString());
        else if(caseType == TYPE_CASE_BUMPER)
            Utils.savePref(context, "UPDATED_CASE_BUMPER_LIST", jsonArray.toString());
    }

    /**
     * Overall version recorded by the last saveUpdatedCaseList call.
     */
    public static int getVersion(Context context)
    {
        return Utils.readIntPref(context, "PHONE_CASE_VERSION");
    }

    /**
     * Reverse of saveUpdatedCaseList; an unknown caseType, an empty preference or bad JSON yields
     * an empty or partial list, never null.
     */
    public static ArrayList<CaseInfo> getUpdatedCaseList(Context context, int caseType)
    {
        ArrayList<CaseInfo> caseList = new ArrayList<CaseInfo>();

        String strCaseList = null;
        if(caseType == TYPE_CASE_HARD)
            strCaseList = Utils.readPref(context, "UPDATED_CASE_HARD_LIST");
        else if(caseType == TYPE_CASE_BUMPER)
            strCaseList = Utils.readPref(context, "UPDATED_CASE_BUMPER_LIST");

        if(strCaseList == null || strCaseList.equals(""))
            return caseList;

        try {
            JSONArray entries = new JSONArray(strCaseList);
            for (int i = 0; i < entries.length(); ++i) {
                JSONObject obj = entries.getJSONObject(i);
                CaseInfo caseInfo = new CaseInfo(obj);
                caseList.add(caseInfo);
            }
        } catch (Exception e) {}

        return caseList;
    }

    /**
     * The file is downloaded only if missing, so an existing copy stays until isUpdateAvailable
     * replaces it. Only direct children of the root are read. IO and parser errors are printed and
     * the list built so far is returned, which is empty if parse itself failed.
     */
    public static ArrayList<CaseInfo> getCaseInfoList(Context context, int caseType)
    {
        ArrayList<CaseInfo> caseList = new ArrayList<CaseInfo>();

        if(!new File(getMobileCoverLocalPath(context)).exists())
        {
            Utils.downloadFile(Utils.getServer(context) + "/download/mobilecover/mobilecover1.1.xml", getMobileCoverLocalPath(context));
        }

        try {
            DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
            DocumentBuilder builder = factory.newDocumentBuilder();

            InputStream is;
            is = new FileInputStream(getMobileCoverLocalPath(context));
            org.w3c.dom.Document doc;
            try {
                // The stream is closed in finally even if parsing throws.
                doc = builder.parse(is);
            } finally {
                is.close();
            }

            Element element = doc.getDocumentElement();
            NodeList list = element.getChildNodes();

            for(int i = 0; i < list.getLength(); i++)
            {
                // Whitespace text nodes between elements are skipped here.
                if(list.item(i).getNodeType() == Node.ELEMENT_NODE)
                {
                    if (list.item(i).getNodeName().equals("version"))
                    {
                        // Non-numeric text throws NumberFormatException, which the catch clauses
                        // below do not cover.
                        mVersion = Integer.parseInt(list.item(i).getTextContent());
                    }
                    else if(list.item(i).getNodeName().equals("theme"))
                    {
                        CaseInfo caseInfo = new CaseInfo();

                        final Node mainItem = list.item(i);
                        final NodeList list2 = mainItem.getChildNodes();
                        for(int j = 0; j < list2.getLength(); j++)
                        {
                            final Node item = list2.item(j);

                            if (item.getNodeType() == Node.ELEMENT_NODE && item.getNodeName().equals("id"))
                                caseInfo.id = item.getTextContent();
                            else if(item.getNodeType() == Node.ELEMENT_NODE && item.getNodeName().equals("name"))
                                caseInfo.name = item.getTextContent();
                            else if(item.getNodeType() == Node.ELEMENT_NODE && item.getNodeName().equals("path"))
                                caseInfo.path = item.getTextContent();
                            else if(item.getNodeType() == Node.ELEMENT_NODE && item.getNodeName().equals("size"))
                                caseInfo.size = item.getTextContent();
                            else if(item.getNodeType() == Node.ELEMENT_NODE && item.getNodeName().equals("version"))
                                caseInfo.version = item.getTextContent();
                            else if(item.getNodeType() == Node.ELEMENT_NODE && item.getNodeName().equals("hot"))
                                caseInfo.hot = item.getTextContent();
                            else if(item.getNodeType() == Node.ELEMENT_NODE && item.getNodeName().equals("desc"))
                                caseInfo.desc = item.getTextContent();
                            else if(item.getNodeType() == Node.ELEMENT_NODE && item.getNodeName().equals("case_type"))
                            {
                                // Only "m_case" and "t_case" assign a type; any other text leaves
                                // CaseInfo's initial value.
                                if(item.getTextContent().equals("m_case"))
                                    caseInfo.type = TYPE_CASE_HARD;
                                else if(item.getTextContent().equals("t_case"))
                                    caseInfo.type = TYPE_CASE_BUMPER;
                            }
                        }

                        // Added after all of the theme's children are read, so child order is free
                        // and a repeated child overwrites the earlier one.
                        if(caseType == TYPE_CASE_ALL)
                            caseList.add(caseInfo);
                        else if(caseType == caseInfo.type)
                            caseList.add(caseInfo);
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

        return caseList;
    }


    /**
     * Downloads the sample image XML every time, then turns each img child of the root into a
     * SampleImageInfo. Each img element must have img, content and size attributes; a missing one
     * makes getNamedItem return null and the NullPointerException is not caught here.
     */
    public static ArrayList<SampleImageInfo> getSampleImageList(Context context)
    {
        ArrayList<SampleImageInfo> imgList = new ArrayList<SampleImageInfo>();

        Utils.downloadFile(Utils.getServer(context) + "/download/mobilecover/mobilecover_img.xml", getMobileCoverImageXmlLocalPath(context));

        try {

            DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
            DocumentBuilder builder = factory.newDocumentBuilder();

            InputStream is;
            is = new FileInputStream(getMobileCoverImageXmlLocalPath(context));
            org.w3c.dom.Document doc;
            try {
                // Only the raw stream is closed in finally, which also ends the buffered reader's
                // source.
                doc = builder.parse(new BufferedInputStream(is));
            } finally {
                is.close();
            }
            Element element = doc.getDocumentElement();
            NodeList list = element.getChildNodes();

            for(int i = 0; i < list.getLength(); i++)
            {
                final Node item = list.item(i);
                // Only img elements directly under the root count; other elements are ignored.
                if(item.getNodeType() == Node.ELEMENT_NODE && item.getNodeName().equals("img"))
                {
                    SampleImageInfo ssi = new SampleImageInfo();

                    NamedNodeMap att = item.getAttributes();
                    ssi.img = att.getNamedItem("img").getTextContent();
                    ssi.content = att.getNamedItem("content").getTextContent();
                    ssi.size = att.getNamedItem("size").getTextContent();

                    imgList.add(ssi);
                }
            }

        } catch (IOException e) {
            e.printStackTrace();
        } catch (ParserConfigurationException e) {
            e.printStackTrace();
        } catch (SAXException e) {
            e.printStackTrace();
        }
        return imgList;
    }

    /**
     * Download directory plus the file name Utils derives from the catalog URL plus ".xml".
     * Download and parse both use this path, so they always reach the same file.
     */
    public static String getMobileCoverLocalPath(Context context) {
        String result = String.format("%s%s%s", GlobalConst.PHONECASE_DOWNLOAD_DIR, Utils.getFileNameFromUrl(Utils.getServer(context) + "/download/mobilecover/mobilecover1.1.xml"), ".xml");
        return result;
    }
    public static String getMobileCoverImageXmlLocalPath(Context context) {
        String result = String.format("%s%s%s", GlobalConst.PHONECASE_DOWNLOAD_SAMPLEIMAGE_DIR, Utils.getFileNameFromUrl(Utils.getServer(context) + "/download/mobilecover/mobilecover_img.xml"), ".xml");
        return result;
    }

    /**
     * Local sample image name built from the image URL with ".png" appended.
     */
    public static String getSampleImageLocalPath(String url) {
        String result = String.format("%s%s%s", GlobalConst.PHONECASE_DOWNLOAD_SAMPLEIMAGE_DIR, Utils.getFileNameFromUrl(url), ".png");
        return result;
    }

    /**
     * Example: phoneSize "s1" and caseId "c7" give PHONECASE_DOWNLOAD_DIR followed by "s1_c7.xml".
     * isUpdateAvailable checks this path for every phone and case pair of both types.
     */
    public static String getPhoneCaseLocalPath(String phoneSize, String caseId) {
        //기기사이즈_케이스아이디.xml 형태로 이름을 달아준다..
        String result = String.format("%s%s%s%s%s", GlobalConst.PHONECASE_DOWNLOAD_DIR, phoneSize, "_", caseId, ".xml");
        return result;
    }
}
