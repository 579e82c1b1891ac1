package com.alleno.ui.dragablegrid;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;

/**
 * The bin an item of DraggableGridView is dropped on to delete it. While an item is held over it,
 * the highlight drawable is drawn over its background.
 */
public class DeleteDropZoneView extends View {

    private Drawable mHighlightDrawable;
    private boolean mHighlighted;

    public DeleteDropZoneView(Context context) {
        super(context);
    }

    public DeleteDropZoneView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setHighlightDeleteDrawable(Drawable drawable) {
        mHighlightDrawable = drawable;
    }

    void highlight(boolean on) {
        if (mHighlighted != on) {
            mHighlighted = on;
            invalidate();
        }
    }

    /** Whether the screen point lies on the visible bin. */
    boolean contains(int rawX, int rawY) {
        if (getVisibility() != VISIBLE) return false;
        int[] loc = new int[2];
        getLocationOnScreen(loc);
        return rawX >= loc[0] && rawX < loc[0] + getWidth() && rawY >= loc[1] && rawY < loc[1] + getHeight();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (mHighlighted && mHighlightDrawable != null) {
            mHighlightDrawable.setBounds(0, 0, getWidth(), getHeight());
            mHighlightDrawable.draw(canvas);
        }
    }
}
