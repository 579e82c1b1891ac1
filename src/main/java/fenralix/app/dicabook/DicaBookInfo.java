/*
 * Holds one book's settings (product type, page count, paper, leather and cover options, design
 * and font) together with its pages and the photos placed on them. initDicaBook turns this state
 * into a list of page templates. A book that already has pages gets one template per stored page
 * after photos whose files are gone are blanked. A book with no pages has them generated: each
 * template's clonePage goes into m_vtPageList and m_nPhotoCnt totals the frames. The returned list
 * and m_vtPageList match index by index.
 */
package fenralix.app.dicabook;

import android.content.Context;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Vector;

import fenralix.app.utils.GlobalFunction;

//디카북 정보 

public class DicaBookInfo implements Serializable {
    public int m_nVersion;

    public long m_nBookNo;
    public int m_nProductType;
    public int m_nPageCnt;
    public int m_nPhotoCnt;
    public String m_sMaker = "";
    public int m_nPaper = 0;
    public int m_nLeatherType = 0;
    public String m_sLeatherName = "";
    public String m_sLeatherCode = "";
    public String m_sLeatherCompose = "";
    public String m_sLeatherCopper_Opt = "";
    public String m_sLeatherCopper_Pos = "";
    public String m_sLeatherTooling_Opt = "";
    public String m_sLeatherCopper_Height = "";
    public String m_sLeatherCopper_Width = "";
    public String m_sLeatherTooling_Name = "";
    public String m_sLeatherCopper_Name = "";
    public String m_sLeatherCopper_Color = "";

    public String m_sTitle = "";

    public String m_sDesign_BookContent = "";
    public DesignInfo m_Design = new DesignInfo();

//  커버디자인
    public String m_sCoverDesign_BookContent = "";
    public DesignInfo m_CoverDesign = new DesignInfo();

    public LeatherCover m_LeatherCover = new LeatherCover();

    public int m_nStatus;
    public float m_fCoverXDeflection;
    public String m_sDeflection = "9mm";

    public String m_sFontPath = "nanumgothic";

    public long m_nCopy;
    /**
     * initDicaBook sets entries to null when their files no longer exist instead of removing them,
     * so indexes stay stable.
     */
    public Vector<DicaBookFile> m_vtPhotoFiles;
    /**
     * One inner list per page, where index i belongs to m_vtPageList entry i.
     */
    public ArrayList<ArrayList<DicaBookFile>> m_lstPhotoFiles;

    public Vector<DicaBookPage> m_vtPageList;      //디카북정보가 가지고있는 각페지사진는 여기에 사진경로 정보를 모두 같게 가지고있는다.(vtPhtofiles와)
    public ArrayList<CoverCrop> mCoverCropInfos;

    private boolean NewTextFlag = false;        //현재 새 글씨디자인인가를 판별하기 위한 변수

    public DicaBookInfo() {
        m_vtPhotoFiles = new Vector<DicaBookFile>();
        m_lstPhotoFiles = new ArrayList<ArrayList<DicaBookFile>>();
        m_vtPageList = new Vector<DicaBookPage>();
        mCoverCropInfos = new ArrayList<CoverCrop>();

        // New books get version 2, product type 1, 16 pages and status -1, and the book number is
        // the current time in milliseconds.
        m_nVersion = 2;

        m_nBookNo = System.currentTimeMillis();
        m_nProductType = 1;
        m_nPageCnt = 16;
        m_nPhotoCnt = 0;
        m_nPaper = 0;

        m_nCopy = 0;
        m_nStatus = -1;

        m_sCoverDesign_BookContent = "";
    }

    public Vector<DicaBookPageTemplate> initDicaBook(Context context, boolean bPhotoFiles) {
        Vector<DicaBookPageTemplate> listTemplate = new Vector<DicaBookPageTemplate>();

        // With stored pages, each one is rebuilt from its saved state; with none, the else branch
        // generates a new set of pages.
        if (m_vtPageList.size() > 0) {
            for (int i = 0; i < m_vtPhotoFiles.size(); i++) {
                if (m_vtPhotoFiles.get(i) != null) {
                    if (m_vtPhotoFiles.get(i).isFileExist()) continue;
                    m_vtPhotoFiles.set(i, null);
                }
            }
            for (int i = 0; i < m_vtPageList.size(); i++) {
                for (int j = 0; j < m_vtPageList.get(i).mPhotoList.size(); j++) {
                    if (m_vtPageList.get(i).mPhotoList.get(j) != null) {
                        if (m_vtPageList.get(i).mPhotoList.get(j).isFileExist()) continue;

                        m_vtPageList.get(i).mPhotoList.set(j, null);
                        // The same slot of m_lstPhotoFiles is cleared as well; this throws
                        // IndexOutOfBoundsException if that list has fewer pages, or a page fewer
                        // slots, than m_vtPageList.
                        m_lstPhotoFiles.get(i).set(j, null);
                    }
                }

                int nPageTemplateIndex = 0;
                if (GlobalFunction.isProBook(m_nProductType)) {
                    // Pro books cycle through 14 layouts offset by one page, so page 1 gets 0 and
                    // page 15 gets 0 again, while page 0 gets -1 because Java's remainder keeps
                    // the sign. Other books cycle through 8, so page 9 gets 1.
                    nPageTemplateIndex = (i - 1) % 14;
                } else {
                    nPageTemplateIndex = i % 8;
                }

                DicaBookPageTemplate template;
                // Of the two calls here, only the pro-book one passes this DicaBookInfo.
                if (GlobalFunction.isProBook(m_nProductType))   //프로북
                    template = new DicaBookPageTemplate(context, m_vtPageList.get(i), m_nProductType, m_Design, m_LeatherCover,
                            m_sLeatherCode, m_sLeatherCompose, bPhotoFiles, nPageTemplateIndex, m_nVersion, this);
                else
                    template = new DicaBookPageTemplate(context, m_vtPageList.get(i), m_nProductType, m_Design, m_LeatherCover,
                            m_sLeatherCode, m_sLeatherCompose, bPhotoFiles, nPageTemplateIndex, m_nVersion);


                // Builds the template's photo list with one entry per slot of m_lstPhotoFiles,
                // null for empty or missing files; this existence check also covers slots beyond
                // the page's own mPhotoList.
                if (bPhotoFiles) {
                    for (int n = 0; n < m_lstPhotoFiles.get(i).size(); n++) {
                        if (m_lstPhotoFiles.get(i).get(n) != null) {
                            if (!m_lstPhotoFiles.get(i).get(n).isFileExist()) {
                                template.mPhotoList.add(null);
                                m_lstPhotoFiles.get(i).set(n, null);
                            } else
                                template.mPhotoList.add(m_lstPhotoFiles.get(i).get(n));

                        } else
                        {
                            template.mPhotoList.add(null);
                        }
                    }
                }

                listTemplate.add(template);
            }
        } else {
            // Rebuilt from zero by adding the mListImageFrame size of each generated template.
            m_nPhotoCnt = 0;
            DicaBookPageTemplate template;
            if (GlobalFunction.isProBook(m_nProductType))
                template = new DicaBookPageTemplate(context, 1, m_nProductType, m_Design, m_LeatherCover,
                        m_sLeatherCode, m_sLeatherCompose, true, m_nVersion, this);
            else
                template = new DicaBookPageTemplate(context, 1, m_nProductType, m_Design, m_LeatherCover,
                        m_sLeatherCode, m_sLeatherCompose, true, m_nVersion);

            // Each generated template goes into the returned list and, through clonePage, into
            // m_vtPageList, so the two grow in step; m_lstPhotoFiles is not filled here.
            m_nPhotoCnt += template.mListImageFrame.size();
            listTemplate.add(template);
            m_vtPageList.add(template.clonePage());

            if (GlobalFunction.isProBook(m_nProductType)) {
                template = new DicaBookPageTemplate(context, 2, m_nProductType, m_Design, m_LeatherCover,
                        m_sLeatherCode, m_sLeatherCompose, true, m_nVersion);
                m_nPhotoCnt += template.mListImageFrame.size();
                listTemplate.add(template);
                m_vtPageList.add(template.clonePage());
            }
            int i = 0;
            if (GlobalFunction.isProBook(m_nProductType)) {
                // Runs m_nPageCnt / 2 - 1 times between the opening templates of types 1 and 2 and
                // the closing type 3. With the default 16 pages that is 7, for 10 templates in
                // total, with layout numbers cycling 1 to 14.
                for (i = 0; i < (m_nPageCnt / 2 - 1); i++) {
                    int nPageTemplateIndex = i % 14;

                    DicaBookPageTemplate template1 = new DicaBookPageTemplate(context, 7, m_Design, m_nProductType, nPageTemplateIndex + 1, true, m_nVersion);
                    m_nPhotoCnt += template1.mListImageFrame.size();
                    listTemplate.add(template1);
                    m_vtPageList.add(template1.clonePage());
                }
            } else {
                // Runs m_nPageCnt / 2 times after the single type-1 template, so 16 pages give 8 +
                // 1 = 9 templates with layout numbers cycling 1 to 8; integer division makes 15
                // pages give 7.
                for (i = 0; i < m_nPageCnt / 2; i++) {
                    int nPageTemplateIndex = i % 8;

                    DicaBookPageTemplate template1 = new DicaBookPageTemplate(context, 7, m_Design, m_nProductType, nPageTemplateIndex + 1, true, m_nVersion);
                    m_nPhotoCnt += template1.mListImageFrame.size();
                    listTemplate.add(template1);
                    m_vtPageList.add(template1.clonePage());
                }
            }

            //마지막페지
            if (GlobalFunction.isProBook(m_nProductType)) {
                // Built like the type-2 template, without this DicaBookInfo.
                template = new DicaBookPageTemplate(context, 3, m_nProductType, m_Design, m_LeatherCover,
                        m_sLeatherCode, m_sLeatherCompose, true, m_nVersion);
                m_nPhotoCnt += template.mListImageFrame.size();
                listTemplate.add(template);
                m_vtPageList.add(template.clonePage());
            }
        }
        return listTemplate;
    }
}
