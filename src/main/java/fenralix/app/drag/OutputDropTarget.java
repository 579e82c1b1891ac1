package fenralix.app.drag;

/** An OutputImageCell that takes drops; OutputDragController hit-tests and notifies it. */
public interface OutputDropTarget extends ImageCellDragController.Target<OutputDragSource, OutputDragView> {
}
