// Stand-in for PinnedSectionItemDecoration (com.oushangfeng), which the registry does not serve: not the real library; told of taps on the pinned header (view id, adapter position of the header).
package com.oushangfeng.pinnedsectionitemdecoration.callback;

import android.view.View;

public interface OnHeaderClickListener {
    void onHeaderClick(View view, int id, int position);

    void onHeaderLongClick(View view, int id, int position);
}
