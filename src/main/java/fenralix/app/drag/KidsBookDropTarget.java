package fenralix.app.drag;

/** A KidsBookImageCell that takes drops. */
public interface KidsBookDropTarget extends ImageCellDragController.Target<KidsBookDragSource, KidsBookDragView> {
}
