// Stand-in for BaseRecyclerViewAdapterHelper (com.chad.library), which the registry does not serve: not the real library; an item that tells BaseQuickAdapter its view type.
package com.chad.library.adapter.base.entity;

public interface MultiItemEntity {
    int getItemType();
}
