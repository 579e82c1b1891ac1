package fenralix.app.drag;

import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

import androidx.viewpager.widget.ViewPager;

/**
 * Drag layer of the book page collages: hands key and touch events to the controller, makes the
 * image cells (child 0 of each cell id's FrameLayout) the drop targets of every drag, and keeps the
 * pager from taking a touch that lands on a cell being edited.
 */
public abstract class ImageCellDragLayer<S extends ImageCellDragController.Source<?>, T extends ImageCellDragController.Target<S, V>, V extends DragView>
		extends FrameLayout implements ImageCellDragController.DragListener<S> {

	ImageCellDragController<S, T, V> mDragController;
	private ViewPager mPager;
	private final int[] mCellIds;
	private final Rect mRect = new Rect();

	public ImageCellDragLayer(Context context, AttributeSet attrs, int[] cellIds) {
		super(context, attrs);
		mCellIds = cellIds;
	}

	/** Whether the cell is being moved or resized (its editState is not 0). */
	protected abstract boolean isEditing(View cell);

	public void setDragController(ImageCellDragController<S, T, V> dragController) {
		mDragController = dragController;
	}

	public void setPager(ViewPager pager) {
		mPager = pager;
	}

	private View cellAt(int i) {
		FrameLayout cellLayout = (FrameLayout) findViewById(mCellIds[i]);
		return cellLayout == null ? null : cellLayout.getChildAt(0);
	}

	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		return mDragController.dispatchKeyEvent(event) || super.dispatchKeyEvent(event);
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		return mDragController.onInterceptTouchEvent(ev);
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		return mDragController.onTouchEvent(ev);
	}

	@Override
	public boolean dispatchUnhandledMove(View focused, int direction) {
		return mDragController.dispatchUnhandledMove(focused, direction);
	}

	@SuppressWarnings("unchecked")
	@Override
	public void onDragStart(S source, Object info, int dragAction) {
		for (int i = 0; i < mCellIds.length; i++) {
			View cell = cellAt(i);
			if (cell != null) mDragController.addDropTarget((T) cell);
		}
	}

	@Override
	public void onDragEnd() {
		// 드래그마다 다시 등록하므로 끝나면 모두 지운다
		mDragController.removeAllDropTargets();
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent event) {
		if (mPager != null) {
			for (int i = 0; i < mCellIds.length; i++) {
				View cell = cellAt(i);
				if (cell == null || !isEditing(cell)) continue;
				mRect.set(0, 0, cell.getWidth(), cell.getHeight());
				offsetDescendantRectToMyCoords(cell, mRect);
				if (mRect.contains((int) event.getX(), (int) event.getY())) {
					mPager.requestDisallowInterceptTouchEvent(true);
					break;
				}
			}
		}
		return super.dispatchTouchEvent(event);
	}
}
