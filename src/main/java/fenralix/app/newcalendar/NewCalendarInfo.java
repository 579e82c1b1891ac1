/*
 * Describes a whole calendar order: title, design, product fields, page count, start year and
 * month, and the photos and pages it holds. initCalendar builds the page templates used for
 * editing. It rebuilds them from saved pages when any exist. Otherwise it lays out a cover page,
 * month pages from the start month onward and a last page, recording each in m_vtPageList and
 * totalling image frames in m_nPhotoCnt. Saved pages and m_lstPhotoFiles are matched by index, so
 * page i's photos are m_lstPhotoFiles.get(i).
 */
package fenralix.app.newcalendar;

import android.content.Context;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Vector;

import fenralix.app.utils.GlobalFunction;

public class NewCalendarInfo implements Serializable {
    public String m_sCalendarTitle = "";
    public DesignInfo m_Design = new DesignInfo();
    public String m_sDesign_BookContent = "";

    public String m_PageFormat = "";

    public String m_sFontPath = "nanumgothic";

    public int m_nPageCnt;
    public int m_nPaper;
    public long m_nCopy = 0;
    public int m_nDiscountPrice;
    public String m_nBarcode;
    public String m_nBookType;
    public int m_nStatus;
    public String m_nProductVersion;
    public String m_nProductSize;

    public Vector<NewCalendarFile> m_vtPhotoFiles = new Vector<>();
    /**
     * Per-page photo lists parallel to m_vtPageList. initCalendar reads entry i for page i, so
     * this list needs at least as many entries as there are pages.
     */
    public ArrayList<ArrayList<NewCalendarFile>> m_lstPhotoFiles = new ArrayList<>();
    public Vector<NewCalendarPage> m_vtPageList = new Vector<>();

    /**
     * These start values are overwritten: the constructor sets the start year to the current year
     * and the start month to 1, and initCalendar recomputes the cover and epilog years.
     */
    public int m_nCoverYear = 2017, m_nEpilogYear = 2017, m_nStartYear = 2016, m_nStartMonth = 11;
    public int m_nIsForm = 1;
    /**
     * Creation time in milliseconds, giving each new calendar a time-based number.
     */
    public long m_nBookNo = System.currentTimeMillis();
    public int m_nProductType = 21;
    public int m_nPhotoCnt = 0;

    public NewCalendarInfo() {
        m_nCopy = 0;
        m_nStatus = -1;
        Calendar c = Calendar.getInstance();
        m_nStartYear = c.get(Calendar.YEAR);
        m_nStartMonth = 1;

        m_nProductSize = "";
        m_nProductVersion = "";
    }

    /**
     * Returns one template per page in page order. With pages already in m_vtPageList, it rebuilds
     * templates after nulling photos whose files are gone. Otherwise it appends new pages to
     * m_vtPageList as it goes, so a later call takes the rebuild branch.
     */
    public Vector<NewCalPageTemplate> initCalendar(Context context, boolean isUpdate) {
        // load page for first time or re-edit
        Vector<NewCalPageTemplate> vtPageTemplates = new Vector<>();
        if (m_vtPageList.size() > 0) {
            // drop photos whose files no longer exist
            for (int i = 0; i < m_vtPhotoFiles.size(); i++) {
                // Missing files become null slots rather than being removed, so the other photos
                // keep their indexes.
                if (m_vtPhotoFiles.get(i) != null) {
                    if (!m_vtPhotoFiles.get(i).isFileExist())
                        m_vtPhotoFiles.set(i, null);
                }
            }
            for (int i = 0; i < m_vtPageList.size(); i++) {
                for (int j = 0; j < m_vtPageList.get(i).mPhotoList.size(); j++) {
                    if (m_vtPageList.get(i).mPhotoList.get(j) != null) {
                        if (!m_vtPageList.get(i).mPhotoList.get(j).isFileExist()) {
                            // The same slot is cleared in the page's list and in the parallel
                            // list, keeping them in step.
                            m_vtPageList.get(i).mPhotoList.set(j, null);
                            m_lstPhotoFiles.get(i).set(j, null);
                        }
                    }
                }
                NewCalPageTemplate tempPage = new NewCalPageTemplate(context, m_vtPageList.get(i), m_nProductType, m_Design, isUpdate);

                // Saved photos replace the template's list when updating, or when the template
                // made a different number of slots than were saved.
                if (isUpdate || tempPage.mPhotoList.size() != m_lstPhotoFiles.get(i).size()) {
                    tempPage.mPhotoList.clear();
                    for (int j = 0; j < m_lstPhotoFiles.get(i).size(); j++) {
                        tempPage.mPhotoList.add(m_lstPhotoFiles.get(i).get(j));
                    }
                    // isForm is set only for product version "S8": true when m_nIsForm is
                    // positive, false at 0 or below. Other versions keep the template's own value.
                    if (m_nProductVersion != null && m_nProductVersion.equals("S8")) {
                        if (m_nIsForm > 0)
                            tempPage.isForm = true;
                        else
                            tempPage.isForm = false;
                    }
                }
                vtPageTemplates.add(tempPage);
            }
        } else {
            // Start months July to December put the cover and epilog in the next year. Start 2024
            // month 9 gives 2025, while month 3 keeps 2024.
            if (m_nStartMonth > 6) {
                m_nCoverYear = m_nStartYear + 1;
                m_nEpilogYear = m_nStartYear + 1;
            } else {
                m_nCoverYear = m_nStartYear;
                m_nEpilogYear = m_nStartYear;
            }
            m_nPhotoCnt = 0;
            NewCalPageTemplate coverPage = new NewCalPageTemplate(
                    context, 1, m_nProductType, m_Design, m_nCoverYear, m_nEpilogYear);
            m_nPhotoCnt += coverPage.mListImageFrame.size();
            vtPageTemplates.add(coverPage);
            m_vtPageList.add(coverPage.cloneCalendarPage());

            int year = m_nStartYear;
            int month = m_nStartMonth;
            int mcnt = 0;
            while (true) {
                // Single format, or an edit-page string containing "S", adds one type-9 page per
                // month. Otherwise each month adds two pages, type 8 then type 9.
                if (m_PageFormat.equals("single") || GlobalFunction.getCalendarEditPage(context, m_nProductType).contains("S")) {
                    NewCalPageTemplate leftPage = new NewCalPageTemplate(
                            context, 9, true, m_Design, m_nProductType, year, month);
                    m_nPhotoCnt += leftPage.mListImageFrame.size();
                    if (m_nProductVersion != null && m_nProductVersion.equals("S8")) {
                        if (m_nIsForm > 0)
                            leftPage.isForm = true;
                        else
                            leftPage.isForm = false;
                    }
                    vtPageTemplates.add(leftPage);
                    m_vtPageList.add(leftPage.cloneCalendarPage());
                    mcnt++;
                } else {
                    NewCalPageTemplate leftPage = new NewCalPageTemplate(
                            context, 8, true, m_Design, m_nProductType, year, month);
                    m_nPhotoCnt += leftPage.mListImageFrame.size();
                    if (m_nProductVersion != null && m_nProductVersion.equals("S8")) {
                        if (m_nIsForm > 0)
                            leftPage.isForm = true;
                        else
                            leftPage.isForm = false;
                    }
                    vtPageTemplates.add(leftPage);
                    m_vtPageList.add(leftPage.cloneCalendarPage());
                    mcnt++;

                    NewCalPageTemplate rightPage = new NewCalPageTemplate(
                            context, 9, true, m_Design, m_nProductType, year, month);
                    m_nPhotoCnt += rightPage.mListImageFrame.size();
                    if (m_nProductVersion != null && m_nProductVersion.equals("S8")) {
                        if (m_nIsForm > 0)
                            rightPage.isForm = true;
                        else
                            rightPage.isForm = false;
                    }
                    vtPageTemplates.add(rightPage);
                    m_vtPageList.add(rightPage.cloneCalendarPage());
                    mcnt++;
                }
                // The month wraps from 12 to 1 with the year incremented, so a start of 11/2024
                // runs 11, 12, then 1/2025.
                month++;
                if (month == 13) {
                    month = 1;
                    year += 1;
                }
                // mcnt counts month pages and is checked only after a whole month, so at least one
                // month is always made. With m_nPageCnt 14, single mode makes 12 pages. In
                // two-page mode with m_nPageCnt 13 the limit is 11, but counts go 10 then 12, so
                // 12 month pages are made.
                if (mcnt >= m_nPageCnt - 2)
                    break;
            }

            // The closing page, type 3, reuses the cover's years and always comes after the month
            // pages.
            NewCalPageTemplate lastPage = new NewCalPageTemplate(
                    context, 3, m_nProductType, m_Design, m_nCoverYear, m_nEpilogYear);
            m_nPhotoCnt += lastPage.mListImageFrame.size();
            if (m_nProductVersion != null && m_nProductVersion.equals("S8")) {
                if (m_nIsForm > 0)
                    lastPage.isForm = true;
                else
                    lastPage.isForm = false;
            }
            vtPageTemplates.add(lastPage);
            m_vtPageList.add(lastPage.cloneCalendarPage());
        }
        return vtPageTemplates;
    }
}
