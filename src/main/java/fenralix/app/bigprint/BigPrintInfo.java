/*
 * Holds one big-print order as a Serializable record of design, size, option, copies, price,
 * photos and the three XML strings a page is built from. initBigPrint builds a
 * BigPrintPageTemplate from these and fits the photo list to the page's frame count.
 */
package fenralix.app.bigprint;

import android.content.Context;

import java.io.Serializable;
import java.util.ArrayList;

import fenralix.app.dicabook.DesignInfo;
import fenralix.app.photoprint.id.ImageFile;

public class BigPrintInfo implements Serializable {

    public DesignInfo m_Design = new DesignInfo();

    public long m_nCopy = 0;
    public String designName = "";

    public ArrayList<ImageFile> m_vtPhotoFiles = new ArrayList<ImageFile>();
    /**
     * Defaults to the creation time in milliseconds.
     */
    public long m_nBookNo = System.currentTimeMillis();

    public int m_nStatus = -1;
    public String backXml;
    public String layoutXml;
    public String decoXml;

    public String direction = "width";
    public int size = 0;
    public int option = 0;
    public int photoCount = 0;
    public int price = 0;
    public String bookContent = "";
    public BigPrintInfo() {

        m_nCopy = 0;
    }

    public BigPrintPageTemplate initBigPrint(Context context) {
        BigPrintPageTemplate page = new BigPrintPageTemplate(context, size, backXml, layoutXml, decoXml, true);
        // 레이아웃 변경시 ImageFile parts재활용을 위한 처리
        photoCount = page.mListImageFrame.size();
        // An empty list is left as is. Otherwise, 3 photos with 5 frames gains two trailing nulls,
        // and 3 photos with 2 frames drops the last photo.
        if(!m_vtPhotoFiles.isEmpty()) {
            if(photoCount > m_vtPhotoFiles.size()) {
                for(int i = m_vtPhotoFiles.size(); i < photoCount; i++) {
                    m_vtPhotoFiles.add(null);
                }
            } else if(photoCount < m_vtPhotoFiles.size()) {
                for(int i = m_vtPhotoFiles.size() - 1; i >= photoCount; i--) {
                    m_vtPhotoFiles.remove(i);
                }
            }
        }
        // Nulls are skipped, so mPhotoList can be shorter than the frame list.
        for(ImageFile imageFile : m_vtPhotoFiles) if(imageFile != null) page.mPhotoList.add(imageFile.clonePhotoframe());
        return page;
    }
}
