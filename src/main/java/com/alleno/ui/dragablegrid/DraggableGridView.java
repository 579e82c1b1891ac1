/*
 * onMeasure fixes the column count and cell size that layout, hit testing and scrolling then
 * share. onTouchEvent turns each gesture into either a scroll or, after a long press, the drag of
 * one child. drop ends a drag by reordering children, or by passing through confirmDelete and
 * delete. mDragged ties these steps together: it changes the drawing order, keeps onLayout from
 * placing the held child, and is -1 when nothing is held.
 */
package com.alleno.ui.dragablegrid;

import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;

import fenralix.app.dialog.PageAddDelDlg;
import fenralix.app.utils.GlobalConst;
import fenralix.app.utils.GlobalFunction;

/**
 * Grid of thumbnails (page spreads, or photos when pageMode is false) that scrolls vertically.
 * A long press picks an item up; dropping it on another cell moves it there, dropping it on the
 * delete zone deletes it after the page/price dialog. The listener hears every move and drop.
 */
public class DraggableGridView extends ViewGroup {
    /**
     * This is the default minimum. getPageCount treats any other limitItem as a book with a cover
     * spread.
     */
    private static final int LIMIT_ITEM = 8;

    /** Product, cart type and paper of the book whose pages are shown (for the delete dialog). */
    public int m_nProduct, m_nCartType, m_nPaper;
    /** Number of items at the start and at the end that stay in place. */
    public int enableStart, enableEnd;
    /** Fewest items the book may have; the delete zone is hidden at this count. */
    public int limitItem = LIMIT_ITEM;
    /** Items are two-page spreads (true) or photos. */
    public boolean pageMode = true;
    /** New photobook (cart type 12) prices: base and per-spread price, and event prices (-1: none). */
    public int bookPrice, pagePrice;
    public int discountEventFlag, discountPrice = -1, discountPagePrice = -1, discountPremiumPagePrice = -1;

    private OnRearrangeListener mListener;
    private DeleteDropZoneView mDeleteZone;
    /**
     * The cell sizes and column count are set in onMeasure. mPadding is 8dp converted to pixels.
     */
    private int mPadding, mColCount, mCellWidth, mCellHeight, mTouchSlop;
    /**
     * mDragged is the held child's index and mDownIndex the cell under the last down event. In
     * both, -1 means none.
     */
    private int mDragged = -1, mDownIndex = -1;
    /**
     * mLastY is the y of the previous move event and gives the scroll delta.
     */
    private float mDownX, mDownY, mLastY;
    /**
     * Set once a gesture passes the touch slop. From then on the gesture scrolls and can no longer
     * become a drag.
     */
    private boolean mMoved;

    private final Runnable mLongPress = new Runnable() {
        @Override
        public void run() {
            // Only items outside the fixed ranges can be picked up. Example: with 10 items,
            // enableStart 1 and enableEnd 1, that is indices 1 to 8.
            if (mDownIndex >= enableStart && mDownIndex < getChildCount() - enableEnd) {
                mDragged = mDownIndex;
                View v = getChildAt(mDragged);
                v.setScaleX(1.1f);
                v.setScaleY(1.1f);
                v.setAlpha(0.8f);
                // Keeps ancestors from taking over the gesture while an item is held.
                getParent().requestDisallowInterceptTouchEvent(true);
                invalidate();
            }
        }
    };

    public DraggableGridView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mPadding = GlobalFunction.dip2px(context, 8);
        mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        // Without this, getChildDrawingOrder is not consulted.
        setChildrenDrawingOrderEnabled(true);
    }

    public void setOnRearrangeListener(OnRearrangeListener l) {
        mListener = l;
    }

    /** The bin stays hidden until showDeleteView. */
    public void setDeleteZone(DeleteDropZoneView zone) {
        mDeleteZone = zone;
        zone.setVisibility(View.INVISIBLE);
    }

    public void showDeleteView() {
        if (mDeleteZone != null) mDeleteZone.setVisibility(View.VISIBLE);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);
        mColCount = pageMode ? 3 : 4;
        // Example: 1080 px wide with 24 px padding and 3 columns gives (1080 - 96) / 3 = 328 px
        // per cell, and 328 * 5 / 8 = 205 px of spread height. Math.max keeps the width at least
        // 1.
        mCellWidth = Math.max(1, (width - mPadding * (mColCount + 1)) / mColCount);
        // a spread thumbnail with its label strip is 8:5, a photo square
        mCellHeight = pageMode ? mCellWidth * 5 / 8 : mCellWidth;
        for (int i = 0; i < getChildCount(); i++)
            getChildAt(i).measure(MeasureSpec.makeMeasureSpec(mCellWidth, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(mCellHeight, MeasureSpec.EXACTLY));
        // Without a bound the view is as tall as its rows. An EXACTLY or AT_MOST bound can make it
        // shorter, and the rest is then reached by scrolling in onTouchEvent.
        int mode = MeasureSpec.getMode(heightMeasureSpec), height = getContentHeight();
        if (mode == MeasureSpec.EXACTLY) height = MeasureSpec.getSize(heightMeasureSpec);
        else if (mode == MeasureSpec.AT_MOST) height = Math.min(height, MeasureSpec.getSize(heightMeasureSpec));
        setMeasuredDimension(width, height);
    }

    private int getContentHeight() {
        // Rounds up to whole rows. Example: 10 items in 3 columns give 4 rows and 24 + 4 * (205 +
        // 24) = 940 px. This relies on values from the last onMeasure.
        int rows = (getChildCount() + mColCount - 1) / mColCount;
        return mPadding + rows * (mCellHeight + mPadding);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        for (int i = 0; i < getChildCount(); i++) {
            // The held child keeps the position set in onTouchEvent, so a layout pass during a
            // drag does not snap it back.
            if (i == mDragged) continue;
            // Example: index 4 in 3 columns is column 1, row 1, with left 24 + 352 = 376 and top
            // 24 + 229 = 253.
            int left = mPadding + (i % mColCount) * (mCellWidth + mPadding);
            int top = mPadding + (i / mColCount) * (mCellHeight + mPadding);
            getChildAt(i).layout(left, top, left + mCellWidth, top + mCellHeight);
        }
    }

    /** The held item is drawn last, above the others. */
    @Override
    protected int getChildDrawingOrder(int childCount, int i) {
        if (mDragged < 0 || mDragged >= childCount) return i;
        // Example: with 4 children and mDragged 1, the drawing order is 0, 2, 3, 1.
        if (i == childCount - 1) return mDragged;
        return i >= mDragged ? i + 1 : i;
    }

    /** Index of the cell under the point (view coordinates), or -1. */
    private int indexAt(float x, float y) {
        // Converts to content coordinates, because cells are laid out in content space and the
        // view may be scrolled.
        float cy = y + getScrollY();
        // The half-padding shift makes each gap count as part of the nearest cell. Example: x 400
        // gives (400 - 12) / 352, which is column 1. Truncation toward zero also maps x from 0 to
        // 12 to column 0.
        int col = (int) ((x - mPadding / 2) / (mCellWidth + mPadding));
        int row = (int) ((cy - mPadding / 2) / (mCellHeight + mPadding));
        if (x < 0 || cy < 0 || col >= mColCount) return -1;
        int index = row * mColCount + col;
        return index < getChildCount() ? index : -1;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mDownX = ev.getX();
                mDownY = mLastY = ev.getY();
                mMoved = false;
                mDownIndex = indexAt(mDownX, mDownY);
                // The long press is scheduled only when the down lands on a cell.
                if (mDownIndex >= 0) postDelayed(mLongPress, ViewConfiguration.getLongPressTimeout());
                // Returning true for the down keeps the rest of the gesture coming to this view.
                return true;
            case MotionEvent.ACTION_MOVE:
                if (mDragged >= 0) {
                    View v = getChildAt(mDragged);
                    // Centers the held child under the finger in content coordinates. The bin is
                    // tested with raw screen coordinates because it is a separate view.
                    int left = (int) ev.getX() - mCellWidth / 2, top = (int) ev.getY() + getScrollY() - mCellHeight / 2;
                    v.layout(left, top, left + mCellWidth, top + mCellHeight);
                    if (mDeleteZone != null) mDeleteZone.highlight(mDeleteZone.contains((int) ev.getRawX(), (int) ev.getRawY()));
                    return true;
                }
                // Moving past the slop before the long press fires cancels it and turns the
                // gesture into a scroll.
                if (!mMoved && (Math.abs(ev.getX() - mDownX) > mTouchSlop || Math.abs(ev.getY() - mDownY) > mTouchSlop)) {
                    mMoved = true;
                    removeCallbacks(mLongPress);
                }
                if (mMoved) {
                    // The scroll is clamped to 0 through content height minus view height.
                    // Example: 940 px of content in a 600 px view allows 0 to 340.
                    int maxScroll = Math.max(0, getContentHeight() - getHeight());
                    scrollTo(0, Math.max(0, Math.min(maxScroll, getScrollY() + (int) (mLastY - ev.getY()))));
                }
                mLastY = ev.getY();
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // Removing the callback keeps a pending long press from firing after the finger
                // lifts.
                removeCallbacks(mLongPress);
                if (mDragged >= 0) drop(ev);
                return true;
        }
        return true;
    }

    private void drop(MotionEvent ev) {
        final int from = mDragged;
        View v = getChildAt(from);
        v.setScaleX(1.0f);
        v.setScaleY(1.0f);
        v.setAlpha(1.0f);
        // Cleared before any layout request so that onLayout places this child in a cell again.
        mDragged = -1;
        if (mDeleteZone != null && mDeleteZone.contains((int) ev.getRawX(), (int) ev.getRawY())) {
            mDeleteZone.highlight(false);
            requestLayout();
            confirmDelete(from);
            return;
        }
        // A cancel has no drop position, so the item returns to its old cell. A fixed cell or -1
        // also falls back to from.
        int to = ev.getActionMasked() == MotionEvent.ACTION_UP ? indexAt(ev.getX(), ev.getY()) : -1;
        if (to < enableStart || to >= getChildCount() - enableEnd) to = from;
        if (to != from) {
            // After the removal, to indexes the shortened list. Example: moving 2 to 5 shifts
            // items 3 to 5 one place left and puts the item at 5.
            removeViewAt(from);
            addView(v, to);
            if (mListener != null) mListener.onRearrange(from, to);
        } else {
            requestLayout();
        }
        // Sent on every drop that does not land on the bin, moved or not, and after the move
        // report.
        if (mListener != null) mListener.onRearrange(false, to);
    }

    /** Page count of the book with n items; the new photobook and the pro book keep a cover spread outside the grid. */
    private int getPageCount(int n) {
        // Example: 12 items give 26 pages with the cover spread and 24 without it.
        return (m_nCartType == 12 || limitItem != LIMIT_ITEM) ? (n + 1) * 2 : n * 2;
    }

    private int getPrice(int pages) {
        if (m_nCartType == 12) {
            // Counts spreads beyond 24 pages. Example: 30 pages give 3.
            int spreads = (pages - 24) / 2;
            if (discountEventFlag != 1) return bookPrice + pagePrice * spreads;
            int price = discountPrice != -1 ? discountPrice : GlobalFunction.getPhotoBookPrice(getContext(), m_nProduct);
            // The event spread price depends on the paper. A -1 event price, for the book or the
            // spread, falls back to the price looked up for the product.
            int spreadPrice = GlobalConst.PAPER_PARAMETERS[m_nPaper].equals("pp") ? discountPremiumPagePrice : discountPagePrice;
            if (spreadPrice == -1) spreadPrice = GlobalFunction.getPhotoBookPagePrice(getContext(), m_nProduct, m_nPaper);
            return price + spreadPrice * spreads;
        }
        // Pages beyond the minimum book are charged per spread. Example: with limitItem 8 and a
        // cart type other than 12, the minimum is 16 pages, so 20 pages add 2 page prices.
        return GlobalFunction.getDicaBookPrice(getContext(), m_nProduct)
                + GlobalFunction.getDicaBookPagePrice(getContext(), m_nProduct) * (pages - getPageCount(limitItem)) / 2;
    }

    /**
     * Asks before deleting (unless the book's delete notice was turned off), showing pages and
     * price before and after. Below limitItem items nothing is deleted.
     */
    private void confirmDelete(final int index) {
        // At or below the limit nothing is removed, and the listener only hears that the drop
        // ended.
        if (getChildCount() <= limitItem) {
            if (mListener != null) mListener.onRearrange(false, index);
            return;
        }
        final SharedPreferences pref = getContext().getSharedPreferences("fenralix_photo", Context.MODE_PRIVATE);
        // Each book type has its own notice setting, which is on by default.
        final String key = m_nCartType == 12 ? "photobook_pagedelete_alarm" : "dicabook_pagedelete_alarm";
        if (!pref.getBoolean(key, true)) {
            delete(index);
            return;
        }
        int pages = getPageCount(getChildCount());
        // Shows the current pages and price next to the pages and price after one spread, that is
        // two pages, is removed.
        PageAddDelDlg dlg = new PageAddDelDlg(getContext(), "페이지를 삭제합니다.", pages + "P", getPrice(pages) + "원",
                (pages - 2) + "P", getPrice(pages - 2) + "원", "삭제", "취소", false);
        // The index travels with the dialog so the dismiss handler deletes the item that was
        // dropped.
        dlg.dragged = index;
        dlg.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface d) {
                PageAddDelDlg dlg = (PageAddDelDlg) d;
                // If mIsNoShow is set, the setting is stored and the item is deleted. Otherwise
                // the item is deleted only if mIsDirty is set, and any other close reports that
                // nothing was deleted.
                if (dlg.mIsNoShow) pref.edit().putBoolean(key, false).commit();
                if (dlg.mIsNoShow || dlg.mIsDirty) delete(dlg.dragged);
                else if (mListener != null) mListener.onRearrange(false, dlg.dragged);
            }
        });
        dlg.show();
    }

    private void delete(int index) {
        removeViewAt(index);
        // Hides the bin once the count reaches limitItem, matching the check in confirmDelete.
        if (getChildCount() <= limitItem && mDeleteZone != null) mDeleteZone.setVisibility(View.INVISIBLE);
        // true marks a deletion, unlike the false sent when a drop ends without one.
        if (mListener != null) mListener.onRearrange(true, index);
    }
}
