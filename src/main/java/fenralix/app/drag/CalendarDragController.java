/*
 * Binds the shared image cell drag controller to the calendar types; its only own work is making a
 * CalendarDragView whenever the base class starts or redraws a drag.
 */
package fenralix.app.drag;

import android.content.Context;
import android.graphics.Bitmap;

/** Moves and resizes the CalendarImageCells of a calendar page. */
public class CalendarDragController extends ImageCellDragController<CalendarDragSource, CalendarDropTarget, CalendarDragView> {

	public CalendarDragController(Context context) {
		super(context);
	}

	@Override
	protected CalendarDragView createDragView(Context context, Bitmap b, int registrationX, int registrationY, int left, int top, int width, int height) {
		return new CalendarDragView(context, b, registrationX, registrationY, left, top, width, height);
	}
}
