/*
 * Specializes the shared image-cell drag controller for kids book pages. Its only override,
 * createDragView, passes every argument unchanged to a KidsBookDragView, so placement and size
 * come from the base controller.
 */
package fenralix.app.drag;

import android.content.Context;
import android.graphics.Bitmap;

/** Moves and resizes the KidsBookImageCells of a page. */
public class KidsBookDragController extends ImageCellDragController<KidsBookDragSource, KidsBookDropTarget, KidsBookDragView> {

	public KidsBookDragController(Context context) {
		super(context);
	}

	@Override
	protected KidsBookDragView createDragView(Context context, Bitmap b, int registrationX, int registrationY, int left, int top, int width, int height) {
		return new KidsBookDragView(context, b, registrationX, registrationY, left, top, width, height);
	}
}
