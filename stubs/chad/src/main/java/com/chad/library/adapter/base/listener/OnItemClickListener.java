// Stand-in for BaseRecyclerViewAdapterHelper (com.chad.library), which the registry does not serve: not the real library; turns taps and long presses on RecyclerView items into item callbacks.
package com.chad.library.adapter.base.listener;

import android.graphics.Rect;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;

public abstract class OnItemClickListener implements RecyclerView.OnItemTouchListener {
    private GestureDetector detector;
    private RecyclerView recyclerView;

    public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
        onSimpleItemClick(adapter, view, position);
    }

    public void onItemLongClick(BaseQuickAdapter adapter, View view, int position) {
    }

    public void onItemChildClick(BaseQuickAdapter adapter, View view, int position) {
    }

    public abstract void onSimpleItemClick(BaseQuickAdapter adapter, View view, int position);

    @Override
    public boolean onInterceptTouchEvent(RecyclerView rv, MotionEvent e) {
        if (detector == null || recyclerView != rv) {
            recyclerView = rv;
            detector = new GestureDetector(rv.getContext(), new GestureDetector.SimpleOnGestureListener() {
                @Override
                public boolean onSingleTapUp(MotionEvent ev) {
                    return dispatch(ev, false);
                }

                @Override
                public void onLongPress(MotionEvent ev) {
                    dispatch(ev, true);
                }
            });
        }
        detector.onTouchEvent(e);
        return false;
    }

    @Override
    public void onTouchEvent(RecyclerView rv, MotionEvent e) {
    }

    /** Another handler took the gesture (e.g. a pinned header tap): forget the pending tap and long press. */
    @Override
    public void onRequestDisallowInterceptTouchEvent(boolean disallowIntercept) {
        if (disallowIntercept && detector != null) {
            MotionEvent cancel = MotionEvent.obtain(0, 0, MotionEvent.ACTION_CANCEL, 0, 0, 0);
            detector.onTouchEvent(cancel);
            cancel.recycle();
        }
    }

    private boolean dispatch(MotionEvent e, boolean longPress) {
        View child = recyclerView.findChildViewUnder(e.getX(), e.getY());
        if (child == null || !(recyclerView.getAdapter() instanceof BaseQuickAdapter)) return false;
        RecyclerView.ViewHolder holder = recyclerView.getChildViewHolder(child);
        // The layout position is used as it is; the library's listener subtracts the adapter's
        // header count, and this stub's adapter has no headers.
        int position = holder.getLayoutPosition();
        if (position == RecyclerView.NO_POSITION) return false;
        BaseQuickAdapter adapter = (BaseQuickAdapter) recyclerView.getAdapter();
        if (longPress) {
            onItemLongClick(adapter, child, position);
            return true;
        }
        if (holder instanceof BaseViewHolder) {
            Rect r = new Rect();
            for (int id : ((BaseViewHolder) holder).getChildClickViewIds()) {
                View v = child.findViewById(id);
                if (v == null || !v.isShown()) continue;
                v.getDrawingRect(r);
                recyclerView.offsetDescendantRectToMyCoords(v, r);
                if (r.contains((int) e.getX(), (int) e.getY())) {
                    onItemChildClick(adapter, v, position);
                    return true;
                }
            }
        }
        onItemClick(adapter, child, position);
        return true;
    }
}
