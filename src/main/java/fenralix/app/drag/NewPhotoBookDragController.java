/*
 * Specializes the shared image-cell drag controller for the newer photo book pages. Its only
 * override, createDragView, passes every argument unchanged to a NewPhotoBookDragView, so
 * placement and size come from the base controller.
 */
package fenralix.app.drag;

import android.content.Context;
import android.graphics.Bitmap;

/** Moves and resizes the NewPhotoBookImageCells of a page. */
public class NewPhotoBookDragController extends ImageCellDragController<NewPhotoBookDragSource, NewPhotoBookDropTarget, NewPhotoBookDragView> {

	public NewPhotoBookDragController(Context context) {
		super(context);
	}

	@Override
	protected NewPhotoBookDragView createDragView(Context context, Bitmap b, int registrationX, int registrationY, int left, int top, int width, int height) {
		return new NewPhotoBookDragView(context, b, registrationX, registrationY, left, top, width, height);
	}
}
