/*
 * Models one name sticker: its text, font, layout type, copy count and the file names of its
 * background and rendered preview. Each instance, clones included, takes a number from a shared
 * synchronized counter, and that number names the PNG that saveImage writes and isFileExist looks
 * for. Font and type codes convert to and from display labels, and getFontSize maps sheet size,
 * type, font and name length to a text size.
 */
package fenralix.app.namesticker;

import android.graphics.Bitmap;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.Serializable;

import fenralix.app.utils.FileManager;
import fenralix.app.utils.GlobalConst;

public class NameSticker implements Serializable, Cloneable {
    public long m_nBookNo;
    public String m_strName;
    public String m_strClass;
    public int m_nFont;
    public int m_nType;
    /**
     * Number of copies of this sticker on the sheet; the preview screen gives each copy its own
     * layout slot.
     */
    public int m_nCount;

    public static final int FONT_NANUMGOTHIC = 0;
    public static final int FONT_NANUMPEN = 1;
    public static final int FONT_SEOULNAMSAN = 2;
    public static final int FONT_JEJUHALLASAN = 3;

    public int m_txtNameCnt;
    public int m_txtClassCnt;

    /**
     * Bare file name inside the preview directory, not a full path; null until saveImage runs, and
     * cleared again on a clone.
     */
    public String m_strPreview;
    public String m_strBackground;
    public String m_strCuttingLine;
    public String m_strDesign;

    private static long s_nLastBookNo;

    /**
     * Takes the later of the clock and the last number plus one, so numbers strictly increase: two
     * calls in the same millisecond 5000 yield 5000 and 5001. Synchronized because the counter is
     * static and shared by every instance.
     */
    private static synchronized long nextBookNo() {
        long n = Math.max(System.currentTimeMillis(), s_nLastBookNo + 1);
        s_nLastBookNo = n;
        return n;
    }

    public NameSticker() {
        // The creation time in milliseconds, moved past the last number handed out, is the
        // sticker's number and also names its preview PNG, so each sticker gets its own file.
        m_nBookNo = nextBookNo();
        this.m_strName = "";
        this.m_strClass = "";
        this.m_nFont = FONT_NANUMGOTHIC;
        this.m_nType = 0;
        this.m_nCount = 1;
    }

    @Override
    public NameSticker clone() throws CloneNotSupportedException {
        // Shallow copy that shares the immutable String fields, but the copy gets a fresh number
        // and no preview name so it never points at the original's file.
        NameSticker ns = (NameSticker) super.clone();
        ns.m_nBookNo = nextBookNo();
        ns.m_strPreview = null;

        return ns;
    }

    /**
     * t must not be null. Accepts either the display label or the code as text; any other text
     * leaves m_nType unchanged.
     */
    public void setTypeFromText(String t) {
        if(t.equals("이름") || t.equals("0")) m_nType = 0;
        else if(t.equals("이름+반") || t.equals("1")) m_nType = 1;
    }

    /**
     * Writes the bitmap as PNG to <number>.png in the preview directory, replacing an earlier
     * render of the same sticker; errors are printed, not thrown. Returns the full path but stores
     * only the file name.
     */
    public String saveImage(Bitmap bi) {
        FileOutputStream out = null;
        String strFilePathName = GlobalConst.NAMESTICKER_PREVIEW_DIR + m_nBookNo + ".png";
        try {
            out = new FileOutputStream(strFilePathName);
            bi.compress(Bitmap.CompressFormat.PNG, 100, out);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            try {
                if (out != null) out.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        m_strPreview = m_nBookNo + ".png";
        return strFilePathName;
    }

    public boolean isFileExist() {
        File f = new File(GlobalConst.NAMESTICKER_PREVIEW_DIR + m_strPreview);
        return FileManager.isFileExist(f);
    }

    public String getFontName() {
        switch(m_nFont) {
            case FONT_NANUMGOTHIC:
                return "나눔고딕";
            case FONT_NANUMPEN:
                return "나눔손글씨 펜";
            case FONT_SEOULNAMSAN:
                return "서울남산체 M";
            case FONT_JEJUHALLASAN:
                return "제주한라산";
        }
        return "";
    }

    /**
     * Labels must match getFontName's output exactly; an unmatched label keeps the current font,
     * and a null label throws in the String switch.
     */
    public void setFontByName(String f) {
        switch(f) {
            case "나눔고딕":
                m_nFont = FONT_NANUMGOTHIC;
                break;
            case "나눔손글씨 펜":
                m_nFont = FONT_NANUMPEN;
                break;
            case "서울남산체 M":
                m_nFont = FONT_SEOULNAMSAN;
                break;
            case "제주한라산":
                m_nFont = FONT_JEJUHALLASAN;
                break;
        }
    }

    /**
     * Pure lookup: isize 0 selects the smaller set, any other size the larger, and the pen font
     * runs one to two points bigger. For type 0, names under 4 characters get the bigger size,
     * e.g. size 0, pen, 3 characters gives 20 and 5 characters 15. For other types the class line
     * (bClass) gets 5 to 7 and the name the long-name size.
     */
    public static float getFontSize(int isize, int itypeNameSticker, int ifont, int txtcntname, boolean bClass) {
        // size 0 is the small sticker; only the pen font gets its own sizes
        if (isize == 0) {
            if (ifont == FONT_NANUMPEN) {
                if (itypeNameSticker == 0) {
                    if(txtcntname < 4)
                        return 20.f;
                    else return 15.f;
                }
                if(bClass)
                    return 6.f;
                else return 15.f;
            }
            if (itypeNameSticker == 0) {
                if(txtcntname < 4)
                    return 18.f;
                else return 13.f;
            }
            if(bClass)
                return 5.f;
            else return 13.f;
        }

        if (ifont == FONT_NANUMPEN) {
            if (itypeNameSticker == 0) {
                if(txtcntname < 4)
                    return 26.f;
                else return 19.f;
            }
            if(bClass)
                return 7.f;
            return 19.f;
        }
        if (itypeNameSticker == 0) {
            if(txtcntname < 4)
                return 24.f;
            else return 17.f;
        }
        if(bClass)
            return 6.f;
        return 17.f;
    }
}
