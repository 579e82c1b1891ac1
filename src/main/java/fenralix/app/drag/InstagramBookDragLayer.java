/*
 * Binds the generic drag layer to Instagram book pages by giving it that page fragment's cell ids
 * to register as drop targets and to hit-test.
 */
package fenralix.app.drag;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import fenralix.app.instagrambook.InstagramBookPageFragment;

/** Drag layer (R.id.drag_layer) of a InstagramBookPageFragment collage. */
public class InstagramBookDragLayer extends ImageCellDragLayer<InstagramBookDragSource, InstagramBookDropTarget, InstagramBookDragView> {

	public InstagramBookDragLayer(Context context, AttributeSet attrs) {
		super(context, attrs, InstagramBookPageFragment.IMAGECELL_IDS);
	}

	/**
	 * The cast is unchecked, so child 0 of every listed cell layout must be an
	 * InstagramBookImageCell, and any nonzero editState counts as editing.
	 */
	@Override
	protected boolean isEditing(View cell) {
		return ((InstagramBookImageCell) cell).editState != 0;
	}
}
