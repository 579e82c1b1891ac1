package fenralix.app.drag;

/** A StickerImageCell that takes drops; StickerDragController hit-tests and notifies it. */
public interface StickerDropTarget extends ImageCellDragController.Target<StickerDragSource, StickerDragView> {
}
