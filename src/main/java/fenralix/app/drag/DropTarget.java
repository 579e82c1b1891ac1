package fenralix.app.drag;

import android.graphics.Rect;

/**
 * Implemented by views that can take a drop. x and y are the touch point inside the target;
 * xOffset and yOffset are where the dragged view was first touched.
 */
public interface DropTarget {
    void onDrop(DragSource source, int x, int y, int xOffset, int yOffset, DragView dragView, Object dragInfo);

    void onDragEnter(DragSource source, int x, int y, int xOffset, int yOffset, DragView dragView, Object dragInfo);

    void onDragOver(DragSource source, int x, int y, int xOffset, int yOffset, DragView dragView, Object dragInfo);

    void onDragExit(DragSource source, int x, int y, int xOffset, int yOffset, DragView dragView, Object dragInfo);

    /** Whether a drop here is taken; onDrop follows only if it is. */
    boolean acceptDrop(DragSource source, int x, int y, int xOffset, int yOffset, DragView dragView, Object dragInfo);

    /** Where the dropped object would land, or null to leave it to the target. */
    Rect estimateDropLocation(DragSource source, int x, int y, int xOffset, int yOffset, DragView dragView, Object dragInfo, Rect recycle);

    // These are implemented by View; the controller hit-tests targets with them.
    void getHitRect(Rect outRect);

    void getLocationOnScreen(int[] loc);

    int getLeft();

    int getTop();
}
