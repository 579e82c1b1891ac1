/*
 * Binds the shared image cell drag controller to the DicaBook types; its only own work is making a
 * DicaBookDragView whenever the base class starts or redraws a drag.
 */
package fenralix.app.drag;

import android.content.Context;
import android.graphics.Bitmap;

/** Moves and resizes the DicaBookImageCells of a page. */
public class DicaBookDragController extends ImageCellDragController<DicaBookDragSource, DicaBookDropTarget, DicaBookDragView> {

	public DicaBookDragController(Context context) {
		super(context);
	}

	@Override
	protected DicaBookDragView createDragView(Context context, Bitmap b, int registrationX, int registrationY, int left, int top, int width, int height) {
		return new DicaBookDragView(context, b, registrationX, registrationY, left, top, width, height);
	}
}
