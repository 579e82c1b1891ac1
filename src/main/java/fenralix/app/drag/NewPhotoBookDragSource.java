package fenralix.app.drag;

/** A NewPhotoBookImageCell that can start a drag. */
public interface NewPhotoBookDragSource extends ImageCellDragController.Source<NewPhotoBookDragController> {
}
