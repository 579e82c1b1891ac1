/*
 * Binds the generic drag layer to photo book pages by giving it that page fragment's cell ids to
 * register as drop targets and to hit-test.
 */
package fenralix.app.drag;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import fenralix.app.photobook.PhotoBookPageFragment;

/** Drag layer (R.id.drag_layer) of a PhotoBookPageFragment collage. */
public class PhotoBookDragLayer extends ImageCellDragLayer<PhotoBookDragSource, PhotoBookDropTarget, PhotoBookDragView> {

	public PhotoBookDragLayer(Context context, AttributeSet attrs) {
		super(context, attrs, PhotoBookPageFragment.IMAGECELL_IDS);
	}

	/**
	 * The cast is unchecked, so child 0 of every listed cell layout must be a PhotoBookImageCell,
	 * and any nonzero editState counts as editing.
	 */
	@Override
	protected boolean isEditing(View cell) {
		return ((PhotoBookImageCell) cell).editState != 0;
	}
}
