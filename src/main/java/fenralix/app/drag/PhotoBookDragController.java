/*
 * Specializes the shared image-cell drag controller for photo book pages. Its only override,
 * createDragView, passes every argument unchanged to a PhotoBookDragView, so placement and size
 * come from the base controller.
 */
package fenralix.app.drag;

import android.content.Context;
import android.graphics.Bitmap;

/** Moves and resizes the PhotoBookImageCells of a page. */
public class PhotoBookDragController extends ImageCellDragController<PhotoBookDragSource, PhotoBookDropTarget, PhotoBookDragView> {

	public PhotoBookDragController(Context context) {
		super(context);
	}

	@Override
	protected PhotoBookDragView createDragView(Context context, Bitmap b, int registrationX, int registrationY, int left, int top, int width, int height) {
		return new PhotoBookDragView(context, b, registrationX, registrationY, left, top, width, height);
	}
}
