/*
 * Hosts sticker cells and passes its touch, key and unhandled-move events to a
 * StickerDragController, which must be set before any event arrives. As the controller's drag
 * listener, it registers each cell's StickerImageCell as a drop target when a drag starts and
 * drops them all when the drag ends. Before normal touch dispatch, it stops the ViewPager from
 * taking a touch that lands on a sticker whose editState is non-zero.
 */
package fenralix.app.drag;

import android.content.Context;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Toast;

import androidx.viewpager.widget.ViewPager;

import fenralix.app.sticker.StickerPageFragment;

public class StickerDragLayer extends FrameLayout implements StickerDragController.DragListener {
    StickerDragController mDragController;
    private ViewPager mPager;

    public StickerDragLayer(Context c, AttributeSet attrs) {
        super (c, attrs);
    }

    public void setDragController( StickerDragController controller) {
        mDragController = controller;
    }

    public void setPager( ViewPager pager ) {
        mPager = pager;
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        return mDragController.dispatchKeyEvent(event) || super.dispatchKeyEvent(event);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // Interception and touch handling are fully delegated, so this layout claims a gesture
        // only while the controller reports a drag.
        return mDragController.onInterceptTouchEvent( ev );
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        return mDragController.onTouchEvent( ev );
    }

    @Override
    public boolean dispatchUnhandledMove(View focused, int direction) {
        return mDragController.dispatchUnhandledMove(focused, direction);
    }

    @Override
    public void onDragStart(StickerDragSource source, Object info, int dragAction) {
        // Expects child 0 to be a LinearLayout whose child 0 is a RelativeLayout; that layout's
        // child count sets how many ids are read from IMAGECELL_IDS, so the array needs at least
        // that many entries.
        LinearLayout mainLayout = (LinearLayout) getChildAt(0);
        RelativeLayout interMediateLayout = (RelativeLayout) mainLayout.getChildAt(0);
        int childCount = interMediateLayout.getChildCount();
        for (int i = 0; i < childCount; i++) {
            FrameLayout cell = (FrameLayout)findViewById(StickerPageFragment.IMAGECELL_IDS[i]);
            // The sticker is child 0 of each cell frame.
            StickerImageCell sticker = (StickerImageCell)cell.getChildAt(0);
            mDragController.addDropTarget(sticker);
        }
    }

    @Override
    public void onDragEnd() {
        // Pairs with the registration in onDragStart, so each drag starts from a fresh target
        // list.
        mDragController.removeAllDropTargets();
    }
    /** Shows a short debug message. */
    public void toast(String text)
    {
        Toast.makeText( this.getContext(), text, Toast.LENGTH_SHORT).show();
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // Only runs once a pager has been given through setPager.
        if( mPager != null) {
            boolean onFlag = false;
            LinearLayout mainLayout = (LinearLayout) getChildAt(0);
            RelativeLayout interMediateLayout = (RelativeLayout) mainLayout.getChildAt(0);
            int cellCount = interMediateLayout.getChildCount();
            for (int i = 0; i < cellCount; i++) {
                FrameLayout cell = (FrameLayout) findViewById(StickerPageFragment.IMAGECELL_IDS[i]);
                ImageView cellLT = (ImageView) findViewById(StickerPageFragment.IMAGECELL_LEFT_IDS[i]);
                ImageView cellRT = (ImageView) findViewById(StickerPageFragment.IMAGECELL_TOP_IDS[i]);
                float pos_x = ev.getX();
                float pos_y = ev.getY();
                StickerImageCell sticker = (StickerImageCell) cell.getChildAt(0);
                // The hit box runs from the left view's width to that plus the sticker's width,
                // and from the top view's height to that plus the sticker's height, in this
                // layout's local coordinates.
                if( pos_x >= cellLT.getWidth() && pos_x <= (float)cellLT.getWidth() + sticker.getWidth()
                  && pos_y >= cellRT.getHeight() && pos_y <= (float)cellRT.getHeight() + sticker.getHeight() )
                    if( sticker.editState != 0 ) {
                        onFlag = true;
                        break;
                    }
            }
            if( onFlag ) {
                // Asks the pager not to intercept, so a swipe on an edited sticker does not turn
                // the page.
                mPager.requestDisallowInterceptTouchEvent(true);
            }
        }
        // The event is always dispatched normally afterwards.
        return super.dispatchTouchEvent(ev);
    }
}
