// Stand-in for PinnedSectionItemDecoration (com.oushangfeng), which the registry does not serve: not the real library; draws the header of the section at the top pinned over the list and reports taps on it.
package com.oushangfeng.pinnedsectionitemdecoration;

import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.oushangfeng.pinnedsectionitemdecoration.callback.OnHeaderClickListener;

public class PinnedHeaderItemDecoration extends RecyclerView.ItemDecoration {
    private final int headerType;
    private final int dividerId;
    private final boolean enableDivider;
    private final OnHeaderClickListener headerClickListener;
    private Drawable divider;
    private RecyclerView.ViewHolder header;
    private int headerPosition = RecyclerView.NO_POSITION;
    private final Rect headerRect = new Rect();
    private RecyclerView parent;
    private GestureDetector detector;

    private PinnedHeaderItemDecoration(Builder b) {
        headerType = b.headerType;
        dividerId = b.dividerId;
        enableDivider = b.enableDivider;
        headerClickListener = b.headerClickListener;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        if (enableDivider && divider(parent) != null) outRect.set(0, 0, 0, divider.getIntrinsicHeight());
    }

    @Override
    public void onDraw(Canvas c, RecyclerView parent, RecyclerView.State state) {
        if (!enableDivider || divider(parent) == null) return;
        for (int i = 0; i < parent.getChildCount(); i++) {
            View child = parent.getChildAt(i);
            divider.setBounds(child.getLeft(), child.getBottom(), child.getRight(), child.getBottom() + divider.getIntrinsicHeight());
            divider.draw(c);
        }
    }

    private Drawable divider(RecyclerView parent) {
        if (divider == null && dividerId != 0) divider = ContextCompat.getDrawable(parent.getContext(), dividerId);
        return divider;
    }

    @Override
    public void onDrawOver(Canvas c, final RecyclerView parent, RecyclerView.State state) {
        if (this.parent != parent) {
            this.parent = parent;
            parent.addOnItemTouchListener(touchListener);
        }
        RecyclerView.Adapter adapter = parent.getAdapter();
        headerPosition = RecyclerView.NO_POSITION;
        headerRect.setEmpty();
        if (adapter == null || parent.getChildCount() == 0) return;
        int first = parent.getChildAdapterPosition(parent.getChildAt(0));
        for (int p = Math.min(first, adapter.getItemCount() - 1); p >= 0; p--) {
            if (adapter.getItemViewType(p) == headerType) {
                headerPosition = p;
                break;
            }
        }
        if (headerPosition == RecyclerView.NO_POSITION) return;
        if (header == null) header = adapter.createViewHolder(parent, headerType);
        adapter.bindViewHolder(header, headerPosition);
        View v = header.itemView;
        int width = parent.getWidth() - parent.getPaddingLeft() - parent.getPaddingRight();
        ViewGroup.LayoutParams lp = v.getLayoutParams();
        int hSpec = lp != null && lp.height > 0 ? View.MeasureSpec.makeMeasureSpec(lp.height, View.MeasureSpec.EXACTLY)
                : View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
        v.measure(View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY), hSpec);
        v.layout(0, 0, width, v.getMeasuredHeight());
        // the next section's header pushes the pinned one up as it arrives
        int top = parent.getPaddingTop();
        for (int i = 0; i < parent.getChildCount(); i++) {
            View child = parent.getChildAt(i);
            int p = parent.getChildAdapterPosition(child);
            if (p > headerPosition && p != RecyclerView.NO_POSITION && adapter.getItemViewType(p) == headerType) {
                if (child.getTop() < top + v.getHeight()) top = Math.min(top, child.getTop() - v.getHeight());
                break;
            }
        }
        headerRect.set(parent.getPaddingLeft(), top, parent.getPaddingLeft() + width, top + v.getHeight());
        c.save();
        c.clipRect(parent.getPaddingLeft(), parent.getPaddingTop(), parent.getWidth() - parent.getPaddingRight(), parent.getHeight());
        c.translate(headerRect.left, headerRect.top);
        v.draw(c);
        c.restore();
    }

    private final RecyclerView.OnItemTouchListener touchListener = new RecyclerView.OnItemTouchListener() {
        @Override
        public boolean onInterceptTouchEvent(RecyclerView rv, MotionEvent e) {
            if (e.getActionMasked() != MotionEvent.ACTION_DOWN || !headerRect.contains((int) e.getX(), (int) e.getY())) return false;
            if (detector == null) detector = new GestureDetector(rv.getContext(), new GestureDetector.SimpleOnGestureListener() {
                @Override
                public boolean onSingleTapUp(MotionEvent ev) {
                    // Every tap reports the header's own itemView and its id, so in this stub the
                    // id never names a child view; the library's Builder can also register child
                    // view ids (setClickIds) and then reports the tapped child and its id, which
                    // this stub cannot do.
                    if (headerClickListener != null && headerPosition != RecyclerView.NO_POSITION)
                        headerClickListener.onHeaderClick(header.itemView, header.itemView.getId(), headerPosition);
                    return true;
                }

                @Override
                public void onLongPress(MotionEvent ev) {
                    if (headerClickListener != null && headerPosition != RecyclerView.NO_POSITION)
                        headerClickListener.onHeaderLongClick(header.itemView, header.itemView.getId(), headerPosition);
                }
            });
            detector.onTouchEvent(e);
            // the tap belongs to the pinned header, not to the item drawn beneath it
            rv.requestDisallowInterceptTouchEvent(true);
            return true;
        }

        @Override
        public void onTouchEvent(RecyclerView rv, MotionEvent e) {
            detector.onTouchEvent(e);
        }

        @Override
        public void onRequestDisallowInterceptTouchEvent(boolean disallowIntercept) {
        }
    };

    public static class Builder {
        private final int headerType;
        private int dividerId;
        private boolean enableDivider;
        private OnHeaderClickListener headerClickListener;

        public Builder(int headerType) {
            this.headerType = headerType;
        }

        public Builder setDividerId(int dividerId) {
            this.dividerId = dividerId;
            return this;
        }

        public Builder enableDivider(boolean enable) {
            this.enableDivider = enable;
            return this;
        }

        public Builder setHeaderClickListener(OnHeaderClickListener listener) {
            this.headerClickListener = listener;
            return this;
        }

        public PinnedHeaderItemDecoration create() {
            return new PinnedHeaderItemDecoration(this);
        }
    }
}
