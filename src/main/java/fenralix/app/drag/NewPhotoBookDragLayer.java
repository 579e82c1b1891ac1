/*
 * Binds the generic drag layer to the newer photo book pages by giving it that page fragment's
 * cell ids to register as drop targets and to hit-test.
 */
package fenralix.app.drag;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import fenralix.app.newphotobook.PhotoBookPageFragmentNew;

/** Drag layer (R.id.drag_layer) of a PhotoBookPageFragmentNew collage. */
public class NewPhotoBookDragLayer extends ImageCellDragLayer<NewPhotoBookDragSource, NewPhotoBookDropTarget, NewPhotoBookDragView> {

	public NewPhotoBookDragLayer(Context context, AttributeSet attrs) {
		super(context, attrs, PhotoBookPageFragmentNew.IMAGECELL_IDS);
	}

	/**
	 * The cast is unchecked, so child 0 of every listed cell layout must be a
	 * NewPhotoBookImageCell, and any nonzero editState counts as editing.
	 */
	@Override
	protected boolean isEditing(View cell) {
		return ((NewPhotoBookImageCell) cell).editState != 0;
	}
}
