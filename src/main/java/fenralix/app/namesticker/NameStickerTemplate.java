/*
 * Holds a sheet of name stickers as a list of entries, each standing for m_nCount identical
 * stickers, and maps a flat sticker index to its entry and to its position on the page. m_nSize
 * picks one of two layouts, and every size-dependent getter branches on it, so the size should be
 * set before any geometry is read. get and size read the list as a run-length sequence. append
 * adds a new entry, and add raises the count of the last entry.
 */
package fenralix.app.namesticker;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Iterator;

public class NameStickerTemplate implements Serializable {
    public int             m_nPrice;
    public int             m_nStatus;
    public String          m_strAllPreview;
    public long            m_nCopy = 0;
    public long            m_nBookNo = System.currentTimeMillis();
    /**
     * setSizeFromText only ever writes 0 or 1 here, and most getters treat 0 as the smaller layout
     * and anything else as the larger one.
     */
    public int             m_nSize = 0;
    public ArrayList<NameSticker>  m_listNameSticker = new ArrayList<NameSticker>();

    public static class Point {
        float x, y;
    }

    public float getImageWidth() {
        return m_nSize == 0 ? 90.708664f : 117.92126f;
    }

    public float getImageHeight() {
        return m_nSize == 0 ? 34.015747f : 44.220474f;
    }

    public float getTextWidth() {
        return m_nSize == 0 ? 56.692913f : 73.70079f;
    }

    /**
     * Type 0 has a single name frame, so bTopText is ignored for it; other types get a separate
     * height for the top and the bottom frame.
     */
    public float getTextHeight(int nType, boolean bTopText) {
        if (m_nSize == 0) {
            if (nType == 0) {
                return 19.61575f;
            } else if (bTopText) {
                return 13.861417f;
            }
            return 6.094489f;
        }
        if (nType == 0) {
            return 25.511812f;
        } else if (bTopText) {
            return 18.0f;
        }
        return 7.937008f;
    }

    public float getTextX() {
        return m_nSize == 0 ? 31.181103f : 40.535435f;
    }

    /**
     * Only type 0 depends on name length: names longer than 3 characters sit 2.5 lower, e.g.
     * 7.370079 becomes 9.870079 in size 0.
     */
    public float getTextY(int nType, boolean bTopText, int nNameLength) {
        if (m_nSize == 0) {
            if (nType == 0) {
                return nNameLength > 3 ? 9.870079f : 7.370079f;
            } else if (bTopText) {
                return 13.889764f;
            }
            return 6.973228f;
        }
        if (nType == 0) {
            return nNameLength > 3 ? 12.137795f : 9.637795f;
        } else if (bTopText) {
            return 17.858269f;
        }
        return 9.070867f;
    }

    public String getSizeString() {
        return m_nSize == 1 ? "39x13": "30x10";
    }
    public int getMaxCountPerPage() {
        return m_nSize == 0 ? 56: 33;
    }

    /**
     * Unmatched text leaves m_nSize unchanged; a null argument throws NullPointerException.
     */
    public void setSizeFromText(String strSize) {
        if (strSize.equals("39x13") || strSize.equals("1")) {
            m_nSize = 1;
        } else if (strSize.equals("30x10") || strSize.equals("0")) {
            m_nSize = 0;
        }
    }

    public int size() {
        int nRet = 0;
        for (int i = 0; i < m_listNameSticker.size(); ++i) {
            nRet += m_listNameSticker.get(i).m_nCount;
        }
        return nRet;
    }

    /**
     * Walks the counts until the remainder goes negative, e.g. counts [2,3]: n=2 gives 2-2=0 then
     * 0-3=-3, so the second entry; n=5 runs past the end and returns null.
     */
    public NameSticker get(int n) {
        int nRemain = n;
        for (int i = 0; i < m_listNameSticker.size(); ++i) {
            nRemain -= m_listNameSticker.get(i).m_nCount;
            if (nRemain < 0) {
                return m_listNameSticker.get(i);
            }
        }
        return null;
    }

    public void append(NameSticker stName) {
        m_listNameSticker.add(stName);
    }

    /**
     * Expects at least one entry; on an empty list get(-1) throws IndexOutOfBoundsException.
     */
    public void add() {
        m_listNameSticker.get(m_listNameSticker.size() - 1).m_nCount++;
    }

    /**
     * Slots fill row by row, and the step equals the image size, so stickers touch. Example for
     * size 0, index 5: column 5%4=1 and row 5/4=1, so x=17.007874+90.708664=107.716538 and
     * y=17.007874+34.015747=51.023621.
     */
    public Point getPosition(int nIndex) {
        int maxHorzCnt = m_nSize == 1 ? 3 : 4;
        float fX = m_nSize == 1 ? 21.543306f : 17.007874f;
        float fY = m_nSize == 1 ? 18.425198f : 17.007874f;
        float fStepX = m_nSize == 1 ? 117.92126f : 90.708664f;
        float fStepY = m_nSize == 1 ? 44.220474f : 34.015747f;

        Point pt = new Point();
        pt.x = fX + fStepX * (nIndex % maxHorzCnt);
        pt.y = fY + fStepY * (nIndex / maxHorzCnt);
        return pt;
    }

    /**
     * Returns true at the first blank entry; type 1 counts as blank only when both name and class
     * are empty.
     */
    public boolean isEmptyPaper() {
        for (NameSticker name : m_listNameSticker) {
            if (name.m_nType == 1) {
                if (name.m_strName.isEmpty() && name.m_strClass.isEmpty()) {
                    return true;
                }
            } else {
                if (name.m_strName.isEmpty()) {
                    return true;
                }
            }
        }

        return false;
    }

	/**
	 * The index is a list position, not a sticker index, so this drops the entry together with all
	 * of its copies.
	 */
	public void remove(int index) {
        m_listNameSticker.remove(index);
	}
}
