package fenralix.app.drag;

import android.content.Context;
import android.graphics.Bitmap;

/** The image that follows the finger while a InstagramBookImageCell is dragged. */
public class InstagramBookDragView extends DragView {

	public InstagramBookDragView(Context context, Bitmap bitmap, int registrationX, int registrationY, int left, int top, int width, int height) {
		super(context, bitmap, registrationX, registrationY, left, top, width, height);
	}
}
