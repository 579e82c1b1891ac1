/*
 * Hooks the shared image cell drag layer to the DicaBook page's cell ids, and counts a cell as
 * editing whenever its editState is anything but zero.
 */
package fenralix.app.drag;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import fenralix.app.dicabook.DicaBookPageFragment;

/** Drag layer (R.id.drag_layer) of a DicaBookPageFragment collage. */
public class DicaBookDragLayer extends ImageCellDragLayer<DicaBookDragSource, DicaBookDropTarget, DicaBookDragView> {

	public DicaBookDragLayer(Context context, AttributeSet attrs) {
		super(context, attrs, DicaBookPageFragment.IMAGECELL_IDS);
	}

	@Override
	protected boolean isEditing(View cell) {
		return ((DicaBookImageCell) cell).editState != 0;
	}
}
