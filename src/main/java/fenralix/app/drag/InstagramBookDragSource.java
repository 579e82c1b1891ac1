package fenralix.app.drag;

/** A InstagramBookImageCell that can start a drag. */
public interface InstagramBookDragSource extends ImageCellDragController.Source<InstagramBookDragController> {
}
