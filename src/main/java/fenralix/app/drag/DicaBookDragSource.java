package fenralix.app.drag;

/** A DicaBookImageCell that can start a drag. */
public interface DicaBookDragSource extends ImageCellDragController.Source<DicaBookDragController> {
}
