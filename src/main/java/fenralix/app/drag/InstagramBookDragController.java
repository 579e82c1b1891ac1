/*
 * Specializes the shared image-cell drag controller for Instagram book pages. Its only override,
 * createDragView, passes every argument unchanged to an InstagramBookDragView, so the dragged
 * image's placement and size come from the base controller.
 */
package fenralix.app.drag;

import android.content.Context;
import android.graphics.Bitmap;

/** Moves and resizes the InstagramBookImageCells of a page. */
public class InstagramBookDragController extends ImageCellDragController<InstagramBookDragSource, InstagramBookDropTarget, InstagramBookDragView> {

	public InstagramBookDragController(Context context) {
		super(context);
	}

	@Override
	protected InstagramBookDragView createDragView(Context context, Bitmap b, int registrationX, int registrationY, int left, int top, int width, int height) {
		return new InstagramBookDragView(context, b, registrationX, registrationY, left, top, width, height);
	}
}
