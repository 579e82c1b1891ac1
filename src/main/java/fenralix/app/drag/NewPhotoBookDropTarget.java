package fenralix.app.drag;

/** A NewPhotoBookImageCell that takes drops. */
public interface NewPhotoBookDropTarget extends ImageCellDragController.Target<NewPhotoBookDragSource, NewPhotoBookDragView> {
}
