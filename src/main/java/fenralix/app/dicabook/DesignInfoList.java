/*
 * Serializable pair of design and cover crop lists; the constructor stores the passed lists
 * themselves, so changes through either reference show in both.
 */
package fenralix.app.dicabook;

import java.io.Serializable;
import java.util.ArrayList;

public class DesignInfoList implements Serializable {
    public ArrayList<DesignInfo> mAllDesignInfos;
    public ArrayList<CoverCrop> mCoverCropInfos;

    public DesignInfoList(ArrayList<DesignInfo> allDesignInfos, ArrayList<CoverCrop> coverCropInfos) {
        this.mAllDesignInfos = allDesignInfos;
        this.mCoverCropInfos = coverCropInfos;
    }
}
