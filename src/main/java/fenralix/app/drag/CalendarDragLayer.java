/*
 * Hooks the shared image cell drag layer to the calendar page's cell ids, and counts a cell as
 * editing whenever its editState is anything but zero.
 */
package fenralix.app.drag;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import fenralix.app.newcalendar.CalendarPageFragment;

/** Drag layer (R.id.drag_layer) of a CalendarPageFragment page. */
public class CalendarDragLayer extends ImageCellDragLayer<CalendarDragSource, CalendarDropTarget, CalendarDragView> {

	public CalendarDragLayer(Context context, AttributeSet attrs) {
		super(context, attrs, CalendarPageFragment.IMAGECELL_IDS);
	}

	@Override
	protected boolean isEditing(View cell) {
		return ((CalendarImageCell) cell).editState != 0;
	}
}
