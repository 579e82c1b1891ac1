package fenralix.app.drag;

import android.view.View;

/**
 * Implemented by views that can start a sticker drag. allowDrag is checked before any drag state
 * changes.
 */
public interface StickerDragSource {
    /**
     * Sets what to do when a drag originated from this object.
     *
     * @param dragger The DragController that manages the drag onto this object.
     */
    void setDragController(StickerDragController dragger);

    /**
     * Called when a drag action dropped at a valid drop target.
     */
    void onDropCompleted(View target, boolean success);

    /** Returns whether a drag may start from this object. */
    boolean allowDrag();
}
