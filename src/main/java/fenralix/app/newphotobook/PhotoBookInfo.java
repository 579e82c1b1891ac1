/*
 * Holds one photo book's settings and its page and photo state, and builds the list of page
 * templates shown for it. initPhotoBook and initAiroPhotoBook take the same two paths. When
 * m_vtPageList already has pages, they null out photo entries whose files no longer exist and
 * build one template per saved page. Otherwise they create a cover, an endpaper, m_nPageCnt / 2 -
 * 1 content spreads and a back page. Each new page is appended to m_vtPageList, and the image
 * frame count of each template is added into m_nPhotoCnt. The two methods differ only in the
 * template number given to each page.
 */
package fenralix.app.newphotobook;

import android.content.Context;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Vector;

import fenralix.app.data.PhotoBookFile;
import fenralix.app.dicabook.DesignInfo;

public class PhotoBookInfo implements Serializable {

    public String m_sTitle = "";
    public String m_sMaker = "";
    public String m_sDesign_BookContent = "";
    public String m_sDesignName = "";
    public DesignInfo	m_Design = new DesignInfo();
    public String m_sCoverDesign_BookContent = "";
    public DesignInfo	m_CoverDesign = new DesignInfo();
    public String m_nPaperType;
    public String m_sDeflection = "9mm";
    public boolean	m_bAiro = false;
    public boolean	m_bEdited = false;
    public String	m_sFontPath = "nanumgothic";

    public long	m_nCopy = 0;
    /**
     * Entries can be null: on restore, any entry whose file no longer exists is set to null in
     * place, so indexes stay stable.
     */
    public Vector<PhotoBookFile> m_vtPhotoFiles = new Vector<>();
    /**
     * 각 페이지별에서 보여질 사진파일들을 설정하는 데이터 구조
     */
    public ArrayList<ArrayList<PhotoBookFile>> m_lstPhotoFiles = new ArrayList<>();
    /**
     * Pages in build order: cover, endpaper, content spreads, back page. On restore, index i here
     * must line up with row i of m_lstPhotoFiles.
     */
    public Vector<NewPhotoBookPage> m_vtPageList = new Vector<>();

    /**
     * Defaults to the creation time in milliseconds.
     */
    public long m_nBookNo = System.currentTimeMillis();

    public int m_nProductType = 3;
    public int m_nStatus;

    /**
     * Sets how many content spreads a new book gets, m_nPageCnt / 2 - 1. With 16 that is 7
     * spreads, so 10 pages in all.
     */
    public int m_nPageCnt = 16;
    public int m_nPhotoCnt = 0;
    public int m_nPaper = 0;
    public float mPageWidth;
    public float mPageHeight;
    public float mEditHeight;
    public float mEditWidth;
    public float m_fCoverXDeflection;

    /**
     * m_nPaperType has no field initializer, so it is set to an empty string here rather than left
     * null.
     */
    public PhotoBookInfo() {
        m_nCopy = 0;
        m_nStatus = -1;
        m_sDesign_BookContent = "";
        m_sDesignName = "";
        m_sCoverDesign_BookContent = "";
        m_nPaperType = "";
    }

    public Vector<NewPhotoBookPageTemplate> initPhotoBook(Context context, boolean bCSS) {
        Vector<NewPhotoBookPageTemplate> mSetTemplate = new Vector<NewPhotoBookPageTemplate>();

        // Restore path. m_lstPhotoFiles needs a row for each page, since it is read by page index
        // whenever bCSS is true or a missing file is found.
        if (m_vtPageList.size() > 0) {
            // Missing files are replaced by null, not removed, so positions in the list still
            // match frame positions.
            for (int i = 0; i < m_vtPhotoFiles.size(); i++) {
                if (m_vtPhotoFiles.get(i) != null) {
                    if (!m_vtPhotoFiles.get(i).isFileExist()) {
                        m_vtPhotoFiles.set(i, null);
                    }
                }
            }

            for (int i = 0; i < m_vtPageList.size(); i++) {

                for (int m = 0; m < m_vtPageList.get(i).mPhotoList.size(); m++) {
                    if (m_vtPageList.get(i).mPhotoList.get(m) != null) {
                        if (!m_vtPageList.get(i).mPhotoList.get(m).isFileExist()) {
                            m_vtPageList.get(i).mPhotoList.set(m, null);
                            // Clears the same slot in the per-page photo rows so both structures
                            // agree by index.
                            m_lstPhotoFiles.get(i).set(m, null);
                        }
                    }
                }

                // Wraps page i into 1..11, with 0 replaced by 11. For example, i = 1 gives 11, i =
                // 2 gives 1 and i = 13 gives 1. For the cover, i = 0 gives -1, because Java's
                // remainder keeps the sign.
                int templateNo = (i-1)%11==0?11:(i-1)%11;
                NewPhotoBookPageTemplate t = new NewPhotoBookPageTemplate(context, m_vtPageList.get(i), m_nProductType, m_Design, bCSS,templateNo);

                // Copies the saved photo row into the template in order, null slots included.
                if (bCSS) {
                    for (int k = 0; k < m_lstPhotoFiles.get(i).size(); k++) {
                        t.mPhotoList.add(m_lstPhotoFiles.get(i).get(k));
                    }
                }

                mSetTemplate.add(t);
            }
        } else {
            // Reset so the count covers only the frames of the pages built below.
            m_nPhotoCnt = 0;
            // 표지
            NewPhotoBookPageTemplate t = new NewPhotoBookPageTemplate(context, 1, m_nProductType, m_Design,m_nPaperType);
            m_nPhotoCnt = m_nPhotoCnt + t.mListImageFrame.size();
            mSetTemplate.add(t);
            m_vtPageList.add((NewPhotoBookPage) t.clonePage());
            // 면지
            NewPhotoBookPageTemplate t1 = new NewPhotoBookPageTemplate(context, 2, m_nProductType, m_Design);
            m_nPhotoCnt = m_nPhotoCnt + t1.mListImageFrame.size();
            mSetTemplate.add(t1);
            m_vtPageList.add((NewPhotoBookPage) t1.clonePage());
            // 내용
            for (int i = 0; i < m_nPageCnt / 2 - 1; i++) {

                // Content template numbers cycle 1..11: i = 0 gives 1, i = 10 gives 11 and i = 11
                // gives 1 again. If m_nPageCnt is below 4, no content spreads are built.
                NewPhotoBookPageTemplate t2 = new NewPhotoBookPageTemplate(context, 7, m_Design, m_nProductType, (i % 11)+1);
                m_nPhotoCnt = m_nPhotoCnt + t2.mListImageFrame.size();
                mSetTemplate.add(t2);
                m_vtPageList.add((NewPhotoBookPage) t2.clonePage());
            }
            // 뒷면
            NewPhotoBookPageTemplate t3 = new NewPhotoBookPageTemplate(context, 3, m_nProductType, m_Design);
            m_nPhotoCnt = m_nPhotoCnt + t3.mListImageFrame.size();
            mSetTemplate.add(t3);
            m_vtPageList.add((NewPhotoBookPage) t3.clonePage());
        }

        return mSetTemplate;
    }

    /**
     * Same as initPhotoBook, except content template numbers are i - 1 with no wrap at 11, so
     * they grow with the page count.
     */
    public Vector<NewPhotoBookPageTemplate> initAiroPhotoBook(Context context, boolean bCSS) {
        Vector<NewPhotoBookPageTemplate> mSetTemplate = new Vector<NewPhotoBookPageTemplate>();

        if (m_vtPageList.size() > 0) {
            for (int i = 0; i < m_vtPhotoFiles.size(); i++) {
                if (m_vtPhotoFiles.get(i) != null) {
                    if (!m_vtPhotoFiles.get(i).isFileExist()) {
                        m_vtPhotoFiles.set(i, null);
                    }
                }
            }

            for (int i = 0; i < m_vtPageList.size(); i++) {

                for (int m = 0; m < m_vtPageList.get(i).mPhotoList.size(); m++) {
                    if (m_vtPageList.get(i).mPhotoList.get(m) != null) {
                        if (!m_vtPageList.get(i).mPhotoList.get(m).isFileExist()) {
                            m_vtPageList.get(i).mPhotoList.set(m, null);
                            m_lstPhotoFiles.get(i).set(m, null);
                        }
                    }
                }

                // Pages 0 and 1 get 1 and 2, the same as i + 1. From page 2 on, the number is i -
                // 1, so page 2 gets 1 and page 13 gets 12.
                NewPhotoBookPageTemplate t = new NewPhotoBookPageTemplate(context, m_vtPageList.get(i), m_nProductType, m_Design, bCSS,i >= 2 ? i - 1 : i + 1);

                if (bCSS) {
                    for (int k = 0; k < m_lstPhotoFiles.get(i).size(); k++) {
                        t.mPhotoList.add(m_lstPhotoFiles.get(i).get(k));
                    }
                }

                mSetTemplate.add(t);
            }
        } else {
            m_nPhotoCnt = 0;
            // 표지
            NewPhotoBookPageTemplate t = new NewPhotoBookPageTemplate(context, 1, m_nProductType, m_Design,m_nPaperType);
            m_nPhotoCnt = m_nPhotoCnt + t.mListImageFrame.size();
            mSetTemplate.add(t);
            m_vtPageList.add((NewPhotoBookPage) t.clonePage());
            // 면지
            NewPhotoBookPageTemplate t1 = new NewPhotoBookPageTemplate(context, 2, m_nProductType, m_Design);
            m_nPhotoCnt = m_nPhotoCnt + t1.mListImageFrame.size();
            mSetTemplate.add(t1);
            m_vtPageList.add((NewPhotoBookPage) t1.clonePage());
            // 내용
            for (int i = 0; i < m_nPageCnt / 2 - 1; i++) {

                // With m_nPageCnt of 40, this builds 19 spreads numbered 1 to 19.
                NewPhotoBookPageTemplate t2 = new NewPhotoBookPageTemplate(context, 7, m_Design, m_nProductType, i + 1);
                m_nPhotoCnt = m_nPhotoCnt + t2.mListImageFrame.size();
                mSetTemplate.add(t2);
                m_vtPageList.add((NewPhotoBookPage) t2.clonePage());
            }
            // 뒷면
            NewPhotoBookPageTemplate t3 = new NewPhotoBookPageTemplate(context, 3, m_nProductType, m_Design);
            m_nPhotoCnt = m_nPhotoCnt + t3.mListImageFrame.size();
            mSetTemplate.add(t3);
            m_vtPageList.add((NewPhotoBookPage) t3.clonePage());
        }

        return mSetTemplate;
    }

}
