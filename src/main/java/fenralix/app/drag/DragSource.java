package fenralix.app.drag;

import android.view.View;

/**
 * Implemented by views that can start a drag. allowDrag is checked before any drag state changes.
 */
public interface DragSource {
    /**
     * Sets the DragController that manages drags started from this object.
     */
    void setDragController(DragController dragger);

    /**
     * Called on the source once the drag has been dropped on a target; success tells whether the
     * target accepted it.
     */
    void onDropCompleted(View target, boolean success);

    /** Returns whether a drag may start from this object. */
    boolean allowDrag();
}
