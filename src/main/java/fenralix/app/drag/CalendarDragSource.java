package fenralix.app.drag;

/** A CalendarImageCell that can start a drag. */
public interface CalendarDragSource extends ImageCellDragController.Source<CalendarDragController> {
}
