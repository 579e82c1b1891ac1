/*
 * Routes key, touch and unhandled-move events to a DragController and, as that controller's drag
 * listener, registers image cells as drop targets while a drag runs. setDragController must be
 * called before any event arrives, because every override uses the controller directly.
 */
package fenralix.app.drag;

import android.content.Context;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.Toast;

import fenralix.app.data.PhotoImageContents;
import fenralix.app.photoedit.CollageActivity;

public class PhoneCaseDragLayer extends FrameLayout implements DragController.DragListener {

    DragController mDragController;

    public PhoneCaseDragLayer(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setDragController(DragController controller) {
        mDragController = controller;
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        return mDragController.dispatchKeyEvent(event) || super.dispatchKeyEvent(event);
    }

    /*
     * Returns true if handled touch.
     */
    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // The controller alone decides interception; once it returns true, later touches arrive at
        // onTouchEvent, which also delegates.
        return mDragController.onInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        return mDragController.onTouchEvent(ev);
    }

    @Override
    public boolean dispatchUnhandledMove(View focused, int direction) {
        return mDragController.dispatchUnhandledMove(focused, direction);
    }

    @Override
    public void onDragStart(DragSource source, Object info, int dragAction) {
        int count = PhotoImageContents.selectedThumbIds.size();

        // add 이미지셀
        for (int i = 0; i < count; i++) {
            // The i-th cell is the first child of the container with IMAGECELL_IDS[i]. The
            // selected-thumbnail count must not exceed that array's length, and each first child
            // must be a PhoneCaseImageCell.
            PhoneCaseImageCell imageCell = (PhoneCaseImageCell) ((FrameLayout) findViewById(CollageActivity.IMAGECELL_IDS[i])).getChildAt(0);
            mDragController.addDropTarget(imageCell);
        }
    }

    @Override
    public void onDragEnd() {
        // Clearing the targets at the end lets the next onDragStart register the cells again
        // without duplicates.
        mDragController.removeAllDropTargets();
    }

    public void toast(String text) {
        Toast.makeText(getContext(), text, Toast.LENGTH_SHORT).show();
    }
}
