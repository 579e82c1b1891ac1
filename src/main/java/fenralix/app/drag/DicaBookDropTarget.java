package fenralix.app.drag;

/** A DicaBookImageCell that takes drops. */
public interface DicaBookDropTarget extends ImageCellDragController.Target<DicaBookDragSource, DicaBookDragView> {
}
