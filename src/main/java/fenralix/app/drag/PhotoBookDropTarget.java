package fenralix.app.drag;

/** A PhotoBookImageCell that takes drops. */
public interface PhotoBookDropTarget extends ImageCellDragController.Target<PhotoBookDragSource, PhotoBookDragView> {
}
