package fenralix.app.drag;

/** A PhotoBookImageCell that can start a drag. */
public interface PhotoBookDragSource extends ImageCellDragController.Source<PhotoBookDragController> {
}
