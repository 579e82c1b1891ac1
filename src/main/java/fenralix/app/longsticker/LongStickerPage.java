/*
 * A serializable page record for a long sticker: its layout file, background, photos and a preview
 * file name. The preview name is a timestamp-based PNG name, set when the page is created and
 * again whenever newPreviewFile is called.
 */
package fenralix.app.longsticker;

import java.io.Serializable;
import java.util.ArrayList;

import fenralix.app.dicabook.DicaBookFile;

public class LongStickerPage implements Serializable, Cloneable{
    public long mPageIdx = 0;
    public int mPageNumber = 0;
    public String layoutXml = "";                   //레이아웃 파일이름
    public String mBackgroundFile = "";
    public ArrayList<DicaBookFile> mPhotoList = new ArrayList<>();
    public String mPreviewFileName = "";
    public boolean isPreviewSaved = false;
    public int mCount = 1;

    public LongStickerPage() {
        mPreviewFileName = System.currentTimeMillis() + ".png";
    }

    public void newPreviewFile() {
        mPreviewFileName = System.currentTimeMillis() + ".png";
    }
    /**
     * The copy has the same number, background and layout, and shares the same photo list object.
     * It gets its own preview name, while its index, count and saved flag keep their defaults.
     */
    public LongStickerPage clonePage() {
        LongStickerPage page = new LongStickerPage();
        page.mPageNumber = this.mPageNumber;
        page.mBackgroundFile = this.mBackgroundFile;
        page.layoutXml = this.layoutXml;
        page.mPhotoList = this.mPhotoList;
        return page;
    }
}
