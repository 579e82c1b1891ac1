/*
 * One calendar page as saved: its type, background and layout file names, left text and font,
 * photos, text frames, and the year and month it shows. cloneCalendarPage produces a stored copy
 * of these settings.
 */
package fenralix.app.newcalendar;

import java.io.Serializable;
import java.util.ArrayList;

import fenralix.app.data.SimpleTextFrame;

public class NewCalendarPage implements Serializable, Cloneable {
    public long mPageIdx = 0;
    public int mPageType = 0;
    public String backgroundXml = "";
    public String layoutXml = "";
    public String gridXml = "";
    public String mPreviewFileName = "";
    public String mBackgroundFile = "";
    public String m_strLeft = "";
    public String m_fontLeft = "nanumgothic";

    public ArrayList<NewCalendarFile> mPhotoList = new ArrayList<>();
    public ArrayList<SimpleTextFrame> mTextList = new ArrayList<>();

    // for calendar
    public boolean mIsChangeLayout = false;
    public int mCurYear, mCurMonth;
    public int mCoverYear, mEpilogYear;
    public boolean mIsForm = true;
    public String mGridFileName = "";

    public NewCalendarPage() {
        // The preview name is the creation time in milliseconds plus ".png", so two pages made in
        // the same millisecond share a name.
        mPreviewFileName = System.currentTimeMillis() + ".png";
    }

    /**
     * mPageIdx stays 0, and the clone gets a fresh timestamped preview name from the constructor.
     * Its photo list is a new list holding the same NewCalendarFile objects, so editing a photo
     * affects both pages.
     */
    public NewCalendarPage cloneCalendarPage() {
        NewCalendarPage clonePage = new NewCalendarPage();
        clonePage.mPageType = mPageType;
        clonePage.mBackgroundFile = mBackgroundFile;
        clonePage.m_strLeft = m_strLeft;
        clonePage.m_fontLeft = m_fontLeft;
        // The clone gets its own copy of this page's photo list. Text frames and the XML fields are not
        // carried over.
        clonePage.mPhotoList = new ArrayList<>(mPhotoList);

        clonePage.mCoverYear = mCoverYear;
        clonePage.mEpilogYear = mEpilogYear;
        clonePage.mCurYear = mCurYear;
        clonePage.mCurMonth = mCurMonth;
        clonePage.mIsForm = mIsForm;
        return clonePage;
    }
}
