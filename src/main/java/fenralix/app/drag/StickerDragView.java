package fenralix.app.drag;

import android.content.Context;
import android.graphics.Bitmap;

/** The image that follows the finger while a StickerImageCell is dragged. */
public class StickerDragView extends DragView {

	public StickerDragView(Context context, Bitmap bitmap, int registrationX, int registrationY, int left, int top, int width, int height) {
		super(context, bitmap, registrationX, registrationY, left, top, width, height);
	}
}
