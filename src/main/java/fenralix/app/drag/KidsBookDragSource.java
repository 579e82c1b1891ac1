package fenralix.app.drag;

/** A KidsBookImageCell that can start a drag. */
public interface KidsBookDragSource extends ImageCellDragController.Source<KidsBookDragController> {
}
