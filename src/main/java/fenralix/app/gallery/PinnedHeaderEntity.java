package fenralix.app.gallery;

import com.chad.library.adapter.base.entity.MultiItemEntity;

import java.util.ArrayList;

/**
 * One row of the pinned-header photo grid: a header (its name, the mData positions of its photos
 * in dataList, its all-select mark) or a photo (its file index in data, its header's position).
 */
public class PinnedHeaderEntity<T> implements MultiItemEntity {
    private final T data;
    private final int itemType;
    private final String pinnedHeaderName;
    private boolean allSelect;
    public int headerIndex;
    public ArrayList<Integer> dataList = new ArrayList<Integer>();

    public PinnedHeaderEntity(T data, int itemType, String pinnedHeaderName) {
        this.data = data;
        this.itemType = itemType;
        this.pinnedHeaderName = pinnedHeaderName;
    }

    public PinnedHeaderEntity(T data, int itemType, String pinnedHeaderName, int headerIndex) {
        this(data, itemType, pinnedHeaderName);
        this.headerIndex = headerIndex;
    }

    public T getData() {
        return data;
    }

    @Override
    public int getItemType() {
        return itemType;
    }

    public String getPinnedHeaderName() {
        return pinnedHeaderName;
    }

    public boolean isAllSelect() {
        return allSelect;
    }

    public void setAllSelect(boolean allSelect) {
        this.allSelect = allSelect;
    }
}
