/*
 * Binds the generic drag layer to kids book pages by giving it that page fragment's cell ids to
 * register as drop targets and to hit-test.
 */
package fenralix.app.drag;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import fenralix.app.kidsgom.KidsBookPageFragment;

/** Drag layer (R.id.drag_layer) of a KidsBookPageFragment collage. */
public class KidsBookDragLayer extends ImageCellDragLayer<KidsBookDragSource, KidsBookDropTarget, KidsBookDragView> {

	public KidsBookDragLayer(Context context, AttributeSet attrs) {
		super(context, attrs, KidsBookPageFragment.IMAGECELL_IDS);
	}

	/**
	 * The cast is unchecked, so child 0 of every listed cell layout must be a KidsBookImageCell,
	 * and any nonzero editState counts as editing.
	 */
	@Override
	protected boolean isEditing(View cell) {
		return ((KidsBookImageCell) cell).editState != 0;
	}
}
