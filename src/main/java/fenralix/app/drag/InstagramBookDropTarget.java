package fenralix.app.drag;

/** A InstagramBookImageCell that takes drops. */
public interface InstagramBookDropTarget extends ImageCellDragController.Target<InstagramBookDragSource, InstagramBookDragView> {
}
