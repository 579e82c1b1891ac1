package fenralix.app.drag;

/** A CalendarImageCell that takes drops. */
public interface CalendarDropTarget extends ImageCellDragController.Target<CalendarDragSource, CalendarDragView> {
}
