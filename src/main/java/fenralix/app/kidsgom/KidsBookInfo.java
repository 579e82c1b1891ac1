/*
 * Holds one kids' photo book's settings, photos and saved pages, and builds the page templates
 * used to edit it. initKidsBook takes one of two paths depending on whether m_vtPageList already
 * has pages. If it has, it rebuilds templates from those saved pages, clearing references to
 * photos whose files are gone. If it is empty, it generates a new book from m_vtPhotoFiles and the
 * writer, maker and date fields, which must be filled in before the call. In the new-book path
 * each generated template is also cloned into m_vtPageList, so the returned list and the saved
 * list stay in the same order.
 */
package fenralix.app.kidsgom;

import android.content.Context;
import android.graphics.Color;
import android.text.format.Time;

import java.io.Serializable;
import java.util.Vector;

import fenralix.app.data.PhotoBookFile;
import fenralix.app.data.SimpleTextFrame;
import fenralix.app.dicabook.DesignInfo;
import fenralix.app.utils.GlobalFunction;

/**
 * All fields are public and set directly by callers; because the class is Serializable, every
 * object it references, including photo files, pages and DesignInfo, must also be serializable
 * when it is written out.
 */
public class KidsBookInfo implements Serializable
{
	public String m_sDesign_BookContent = "";
	public String m_sTitle = "";

	public String m_sMaker = "";
	public String m_sWriter = "";
	public String m_sStartDate = "";
	public String m_sEndDate = "";

	public String m_sDeflection = "9mm";
	public float m_fCoverXDeflection;

	public DesignInfo m_Design = new DesignInfo();
	public String m_sFontPath = "nanumgothic";

	public float mEditWidth, mEditHeight;

	public long m_nCopy = 0;
	public Vector<PhotoBookFile> m_vtPhotoFiles = new Vector<PhotoBookFile>();
    public Vector<KidsBookPage> m_vtPageList = new Vector<KidsBookPage>();

	/**
	 * Defaults to the creation time in milliseconds, so two books created in the same millisecond
	 * get the same number.
	 */
	public long m_nBookNo = System.currentTimeMillis();
	public int m_nProductType = 1;
	public int m_nPageCnt = 24;
	/**
	 * Only initKidsBook's new-book path adds to this, by the image frame count of page type 1, and
	 * that path then fills m_vtPageList, so a second call cannot add to it again.
	 */
	public int m_nPhotoCnt = 0;

	public int m_nPaper = 0;
	public int m_nStatus;

	public int m_nSelKid;

	/**
	 * Sets m_nStatus to -1; every other field keeps its declared initial value, so m_nSelKid and
	 * m_fCoverXDeflection start at zero.
	 */
	public KidsBookInfo()
	{
		m_nCopy = 0;
		m_nStatus = -1;
	}

    /**
     * Returns a newly built list of templates, one per page, and in the new-book path also appends
     * a clonePage copy of each one to m_vtPageList, so the field changes as a side effect.
     */
    public Vector<KidsBookPageTemplate> initKidsBook(Context context) {

        Vector<KidsBookPageTemplate> lst = new Vector<KidsBookPageTemplate>();
        int i, j, type, color;
        KidsBookPageTemplate temp;

        String fname = "", form;
        String[] sp1;
        String[] sp2;

        DesignInfo design = m_Design;

        if (m_vtPageList.size() > 0) {

            // Missing photos are replaced with null rather than removed, so the indexes still line
            // up with their frames and later code can test for null.
            for (i = 0; i < m_vtPhotoFiles.size(); i++)
                if (m_vtPhotoFiles.get(i) == null || !m_vtPhotoFiles.get(i).isFileExist())
                    m_vtPhotoFiles.set(i, null);

            for (i = 0; i < m_vtPageList.size(); i++) {
                for (j = 0; j < m_vtPageList.get(i).mPhotoList.size(); j++) {
                    if (m_vtPageList.get(i).mPhotoList.get(j) == null || !m_vtPageList.get(i).mPhotoList.get(j).isFileExist())
                        m_vtPageList.get(i).mPhotoList.set(j, null);
                }

                // Templates built from saved pages keep whatever text and photos were saved with
                // them; only the icon file names of page type 7 are recomputed below.
                temp = new KidsBookPageTemplate(context, m_vtPageList.get(i), m_nProductType, design);

                if (temp.mPageType == 7) {

                    form = "";
                    fname = "";

                    // split the layout icon file name into its prefix and extension
                    if (temp.m_nPageOrder != 3) {
                        // The icon name loses its last underscore-separated token, which is later
                        // replaced by a three-digit photo ID; for "icon_a_001.png", fname becomes
                        // "png" and form becomes "icon_a_". A name with no dot has no sp1[1] and
                        // throws ArrayIndexOutOfBoundsException.
                        sp1 = temp.mListLayoutIconFrame.get(0).filename.split("\\.");
                        fname = sp1[1];
                        sp2 = sp1[0].split("_");
                        for (j = 0; j < sp2.length - 1; j++)
                            form += sp2[j] + "_";
                    }

                    // The page order picks which photo names which icon: order 1 uses photo 0 for
                    // icon 0, order 2 uses photo 1 for icon 0, order 4 uses both, and order 3
                    // renames nothing. With ID 7, "icon_a_" and "png", the result is
                    // "icon_a_007.png". The null checks skip photos cleared above.
                    switch (temp.m_nPageOrder) {
                        case 1:
                            if (temp.mPhotoList.get(0) != null)
                                temp.mListLayoutIconFrame.get(0).filename = String.format("%s%03d.%s", form, temp.mPhotoList.get(0).m_Ans_Por_ID, fname);
                            break;
                        case 2:
                            if (temp.mPhotoList.get(1) != null)
                                temp.mListLayoutIconFrame.get(0).filename = String.format("%s%03d.%s", form, temp.mPhotoList.get(1).m_Ans_Por_ID, fname);
                            break;
                        case 3:
                            break;
                        case 4:
                            if (temp.mPhotoList.get(0) != null)
                                temp.mListLayoutIconFrame.get(0).filename = String.format("%s%03d.%s", form, temp.mPhotoList.get(0).m_Ans_Por_ID, fname);
                            if (temp.mPhotoList.get(1) != null)
                                temp.mListLayoutIconFrame.get(1).filename = String.format("%s%03d.%s", form, temp.mPhotoList.get(1).m_Ans_Por_ID, fname);
                            break;
                        default:
                            break;
                    }
                }

                lst.add(temp);
            }
        }
        else {
            // With no saved pages, a new book is built in this fixed order: page type 1, page type
            // 2, one page type 7 per pair of photos, then page type 3.
            temp = new KidsBookPageTemplate(context, 1, m_nProductType, m_Design);
            m_nPhotoCnt += temp.mListImageFrame.size();
            lst.add(temp);
            m_vtPageList.add(temp.clonePage());

            temp = new KidsBookPageTemplate(context, 2, m_nProductType, m_Design);
            for (KidsBookPageTemplate.TextFrame etf : temp.mListTextFrame) {
                // The date range takes characters 0 to 4, 4 to 6 and 6 to 8 of each date string
                // and joins them with dots, so both strings need at least eight characters or
                // substring throws StringIndexOutOfBoundsException.
                if ("book_textbox_prolog_writer".equals(etf.id))
                    etf.text = m_sWriter;

                else if ("book_textbox_prolog_date".equals(etf.id))
                    etf.text = m_sStartDate.substring(0, 4) + "." + m_sStartDate.substring(4, 6) + "." + m_sStartDate.substring(6, 8) + " ~ " + m_sEndDate.substring(0, 4) + "." + m_sEndDate.substring(4, 6) + "." + m_sEndDate.substring(6, 8);
            }

            // The frames are copied only after their text is filled in, so mTextList stores the
            // final text; copying them earlier would store the template defaults.
            for (KidsBookPageTemplate.TextFrame etf : temp.mListTextFrame) {
                SimpleTextFrame ctf = new SimpleTextFrame();
                ctf.text = etf.text;
                ctf.colorR = etf.colorR;
                ctf.colorG = etf.colorG;
                ctf.colorB = etf.colorB;
                ctf.mTextType = etf.mTextType;
                ctf.mTextAlign = etf.mTextAlign;
                ctf.mFontName = etf.mFontName;
                ctf.mFontStyle = etf.mFontStyle;
                ctf.mFontSize = etf.mFontSize;
                ctf.groupName = etf.groupName;
                ctf.mTextKind = etf.mTextKind;
                ctf.x = etf.x;
                ctf.y = etf.y;
                ctf.width = etf.width;
                ctf.height = etf.height;

                temp.mTextList.add(ctf);
            }
            // The first photo goes on page type 2, so m_vtPhotoFiles must hold at least one photo,
            // and pairing below starts at index 1.
            temp.mPhotoList.add(m_vtPhotoFiles.get(0));

            lst.add(temp);
            m_vtPageList.add(temp.clonePage());

            // Photos are taken two at a time, as (1,2), (3,4) and so on, so the list needs an odd
            // size. Five photos give two pages; with six, the last step asks for index 6 and
            // throws.
            for (i = 1; i < m_vtPhotoFiles.size(); i += 2) {

                // The pair of m_ntype values chooses the layout: (0,1) gives 1, (1,0) gives 2,
                // (1,1) gives 3, (0,0) gives 4, and any other pair falls back to 1.
                if (m_vtPhotoFiles.get(i).m_ntype == 0 && m_vtPhotoFiles.get(i + 1).m_ntype == 1)
                    type = 1;
                else if (m_vtPhotoFiles.get(i).m_ntype == 1 && m_vtPhotoFiles.get(i + 1).m_ntype == 0)
                    type = 2;
                else if (m_vtPhotoFiles.get(i).m_ntype == 1 && m_vtPhotoFiles.get(i + 1).m_ntype == 1)
                    type = 3;
                else if (m_vtPhotoFiles.get(i).m_ntype == 0 && m_vtPhotoFiles.get(i + 1).m_ntype == 0)
                    type = 4;
                else
                    type = 1;

                temp = new KidsBookPageTemplate(context, 7, m_nProductType, m_Design, type);
                // The template's own photo list is cleared so index 0 is always the first photo of
                // the pair and index 1 the second, which the left/right text logic below relies
                // on.
                temp.mPhotoList.clear();
                temp.mPhotoList.add(m_vtPhotoFiles.get(i));
                temp.mPhotoList.add(m_vtPhotoFiles.get(i + 1));

                int htemp = 0;
                for (j = 0; j < temp.mListTextFrame.size(); j++) {
                    KidsBookPageTemplate.TextFrame eti = temp.mListTextFrame.get(j);

                    // Frames whose id contains "left" take their text from photo 0, and all other
                    // frames from photo 1; the page order decides whether that text is the photo's
                    // content or its title.
                    if (eti.id != null && eti.id.contains("left")) {
                        if (temp.m_nPageOrder == 1 || temp.m_nPageOrder == 4) {

                            eti.text = GlobalFunction.FilterText(temp.mPhotoList.get(0).m_Content);
                            color = Color.rgb(eti.colorR, eti.colorG, eti.colorB);
                            // After the text is rewrapped to fit the frame, the height grows by 20
                            // for each line after the first while the bottom edge stays fixed.
                            // Three lines give height 105; with mOrgY 300 and mOrgHeight 65, y
                            // becomes 260. y is never allowed below 51.
                            eti.text = GlobalFunction.getReLineText(context, eti.text, eti.mFontName, color, eti.mFontSize, eti.width, eti.height, eti.mTextAlign);
                            htemp = eti.text.split("\n").length - 1;
                            eti.height = 65 + (20 * htemp);
                            eti.y = eti.mOrgY + (eti.mOrgHeight - eti.height);
                            if (eti.y < 51) eti.y = 51;

                        } else {
                            eti.text = GlobalFunction.FilterText(temp.mPhotoList.get(0).m_Title);

                            // keep at most three lines, ending the third with "..."
                            String[] lines = eti.text.split("\n");
                            if (lines.length > 3) {
                                eti.text = "";
                                for (int k = 0; k < 3; k++) {
                                    // The third line loses its last three characters before "..."
                                    // is added, so "abcdef" becomes "abc..."; a line shorter than
                                    // three characters becomes just "...".
                                    if (k == 2)
                                        eti.text += lines[k].substring(0, Math.max(0, lines[k].length() - 3)) + "...";
                                    else
                                        eti.text += lines[k] + "\n";
                                }
                            }
                        }
                    } else {
                        // This mirrors the left side: orders 2 and 4 show photo 1's content with
                        // the same height and y adjustment, and other orders show its title
                        // trimmed to three lines.
                        if (temp.m_nPageOrder == 2 || temp.m_nPageOrder == 4) {

                            eti.text = GlobalFunction.FilterText(temp.mPhotoList.get(1).m_Content);
                            color = Color.rgb(eti.colorR, eti.colorG, eti.colorB);
                            eti.text = GlobalFunction.getReLineText(context, eti.text, eti.mFontName, color, eti.mFontSize, eti.width, eti.height, eti.mTextAlign);
                            htemp = eti.text.split("\n").length - 1;
                            eti.height = 65 + (20 * htemp);
                            eti.y = eti.mOrgY + (eti.mOrgHeight - eti.height);
                            if (eti.y < 51) eti.y = 51;

                        } else {
                            eti.text = GlobalFunction.FilterText(temp.mPhotoList.get(1).m_Title);

                            String[] lines = eti.text.split("\n");
                            if (lines.length > 3) {
                                eti.text = "";
                                for (int k = 0; k < 3; k++) {
                                    if (k == 2)
                                        eti.text += lines[k].substring(0, Math.max(0, lines[k].length() - 3)) + "...";
                                    else
                                        eti.text += lines[k] + "\n";
                                }
                            }
                        }
                    }
                }

                // As for page type 2, the frames are copied only after their text has been filled
                // in and resized.
                for (KidsBookPageTemplate.TextFrame etf : temp.mListTextFrame) {
                    SimpleTextFrame ctf = new SimpleTextFrame();
                    ctf.text = etf.text;
                    ctf.colorR = etf.colorR;
                    ctf.colorG = etf.colorG;
                    ctf.colorB = etf.colorB;
                    ctf.mTextType = etf.mTextType;
                    ctf.mTextAlign = etf.mTextAlign;
                    ctf.mFontName = etf.mFontName;
                    ctf.mFontStyle = etf.mFontStyle;
                    ctf.mFontSize = etf.mFontSize;
                    ctf.groupName = etf.groupName;
                    ctf.mTextKind = etf.mTextKind;
                    ctf.x = etf.x;
                    ctf.y = etf.y;
                    ctf.width = etf.width;
                    ctf.height = etf.height;

                    temp.mTextList.add(ctf);
                }
                // The icon naming matches the saved-page path, but without null checks, so a null
                // entry in m_vtPhotoFiles makes the m_Ans_Por_ID lookup throw.
                form = "";
                fname = "";
                if (temp.m_nPageOrder != 3) {
                    sp1 = temp.mListLayoutIconFrame.get(0).filename.split("\\.");
                    fname = sp1[1];
                    sp2 = sp1[0].split("_");
                    for (j = 0; j < sp2.length - 1; j++)
                        form += sp2[j] + "_";
                }

                switch (temp.m_nPageOrder) {
                    case 1:
                        temp.mListLayoutIconFrame.get(0).filename = String.format("%s%03d.%s", form, temp.mPhotoList.get(0).m_Ans_Por_ID, fname);
                        break;
                    case 2:
                        temp.mListLayoutIconFrame.get(0).filename = String.format("%s%03d.%s", form, temp.mPhotoList.get(1).m_Ans_Por_ID, fname);
                        break;
                    case 3:
                        break;
                    case 4:
                        temp.mListLayoutIconFrame.get(0).filename = String.format("%s%03d.%s", form, temp.mPhotoList.get(0).m_Ans_Por_ID, fname);
                        temp.mListLayoutIconFrame.get(1).filename = String.format("%s%03d.%s", form, temp.mPhotoList.get(1).m_Ans_Por_ID, fname);
                        break;
                    default:
                        break;
                }
                lst.add(temp);
                m_vtPageList.add(temp.clonePage());
            }

            // The closing page gets the writer, the maker and the generation date.
            temp = new KidsBookPageTemplate(context, 3, m_nProductType, m_Design);
            for (KidsBookPageTemplate.TextFrame etf : temp.mListTextFrame) {
                if ("book_textbox_writer".equals(etf.id))
                    etf.text = m_sWriter;
                else if ("book_textbox_mom_writer".equals(etf.id))
                    etf.text = m_sMaker;
                else if ("book_textbox_writedate".equals(etf.id)) {
                    // android.text.format.Time counts months from zero, hence the +1; setToNow
                    // uses the device's default time zone.
                    Time Today = new Time();
                    Today.setToNow();
                    etf.text = String.format("%04d.%02d.%02d", Today.year, Today.month + 1, Today.monthDay);
                }
            }

            for (KidsBookPageTemplate.TextFrame etf : temp.mListTextFrame) {
                SimpleTextFrame ctf = new SimpleTextFrame();
                ctf.text = etf.text;
                ctf.colorR = etf.colorR;
                ctf.colorG = etf.colorG;
                ctf.colorB = etf.colorB;
                ctf.mTextType = etf.mTextType;
                ctf.mTextAlign = etf.mTextAlign;
                ctf.mFontName = etf.mFontName;
                ctf.mFontStyle = etf.mFontStyle;
                ctf.mFontSize = etf.mFontSize;
                ctf.groupName = etf.groupName;
                ctf.mTextKind = etf.mTextKind;
                ctf.x = etf.x;
                ctf.y = etf.y;
                ctf.width = etf.width;
                ctf.height = etf.height;

                temp.mTextList.add(ctf);
            }

            lst.add(temp);
            m_vtPageList.add(temp.clonePage());
        }

        // In the new-book path this list and the pages just appended to m_vtPageList have the same
        // length and order.
        return lst;
    }


}
