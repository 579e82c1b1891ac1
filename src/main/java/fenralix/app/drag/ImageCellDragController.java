/*
 * Runs the drag of an image cell from touch events the drag layer passes in. onInterceptTouchEvent
 * records the down point, and once startDrag sets mDragging, both touch methods return true so
 * onTouchEvent gets the rest of the gesture. In a move, a snapshot of the cell follows the finger;
 * in a resize, reSize rebuilds a border with handles as the chosen edge is dragged. Move events
 * drive enter, over and exit calls on the registered targets, and an up event runs drop before
 * endDrag hands the finished offset to parentCell. The fields set by setDragOption and the screen
 * origin saved by startDrag are shared by reSize and endDrag, so each drag needs setDragOption and
 * then startDrag on the same instance.
 */
package fenralix.app.drag;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.os.IBinder;
import android.os.Vibrator;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.FrameLayout;

import java.util.ArrayList;

import fenralix.app.R;
import fenralix.app.utils.Utils;

/**
 * Drag controller shared by the book image cells (NewPhotoBook, PhotoBook, InstagramBook, DicaBook,
 * KidsBook): the same move (dragType 1) and resize (dragType 2) drag as OutputDragController, typed by
 * each product's source, target and drag view. setDragOption must run before startDrag.
 */
public abstract class ImageCellDragController<S extends ImageCellDragController.Source<?>, T extends ImageCellDragController.Target<S, V>, V extends DragView> {

	/**
	 * In a move drag (dragType 1), DRAG_ACTION_MOVE hides the cell's parent view until endDrag;
	 * any other action leaves it shown.
	 */
	public static int DRAG_ACTION_MOVE = 0;
	public static int DRAG_ACTION_COPY = 1;
	static private final int VIBRATE_DURATION = 35;

	/** Views that can start a drag. */
	public interface Source<D> {
		void setDragController(D dragger);

		void onDropCompleted(View target, boolean success);

		boolean allowDrag();
	}

	/** Image cells that take drops; endDrag gets the offset of a finished move or resize. */
	public interface Target<S, V> {
		void onDrop(S source, int x, int y, int xOffset, int yOffset, V dragView, Object dragInfo);

		void onDragEnter(S source, int x, int y, int xOffset, int yOffset, V dragView, Object dragInfo);

		void onDragOver(S source, int x, int y, int xOffset, int yOffset, V dragView, Object dragInfo);

		void onDragExit(S source, int x, int y, int xOffset, int yOffset, V dragView, Object dragInfo);

		boolean acceptDrop(S source, int x, int y, int xOffset, int yOffset, V dragView, Object dragInfo);

		Rect estimateDropLocation(S source, int x, int y, int xOffset, int yOffset, V dragView, Object dragInfo, Rect recycle);

		/**
		 * Gets the finger's offset from the touch point given to setDragOption, plus dragType and
		 * dragPos; it is called on parentCell from endDrag after an up and after a cancel alike.
		 */
		void endDrag(float x, float y, int type, int pos);

		/**
		 * These match View methods with the same signatures, so a View implementing Target needs
		 * no code for them; findDropTarget hit-tests with them.
		 */
		void getHitRect(Rect outRect);

		void getLocationOnScreen(int[] loc);

		int getLeft();

		int getTop();
	}

	/** Notified when a drag starts or ends. */
	public interface DragListener<S> {
		void onDragStart(S source, Object info, int dragAction);

		void onDragEnd();
	}

	private S mDragSource;
	private Object mDragInfo;
	private V mDragView;
	private float mMotionDownX, mMotionDownY, mTouchOffsetX, mTouchOffsetY;
	private Context mContext;
	private Vibrator mVibrator;
	/**
	 * The cell whose endDrag receives the result; only setDragOption sets it and endDrag reads it,
	 * so it must be set before a drag ends.
	 */
	public T parentCell = null;
	/**
	 * 1 drags a snapshot, 2 drags a resize border; for any other value startDrag only recycles the
	 * snapshot.
	 */
	public int dragType = 0;
	public int dragPos = 0;
	/**
	 * Cell size when the resize began; reSize measures every new size from it, not from the last
	 * redraw.
	 */
	public int nowWidth = 0, nowHeight = 0;
	/**
	 * Ori is the cell's screen position taken in startDrag, Pos the touch point from
	 * setDragOption; their sums give the point that reSize and endDrag measure offsets from.
	 */
	public float parentCellOriX, parentCellOriY, parentCellPosX, parentCellPosY;
	/**
	 * The offset reSize last redrew for; moves too close to it are skipped.
	 */
	public float nowOffsetX = 0, nowOffsetY = 0;
	/**
	 * Padding on each side of the resize border and radius of its handles; it stays 10 until
	 * getResizeBorder reads the dimension resource.
	 */
	public int bubbleRadius = 10;
	private boolean mDragging;
	private ArrayList<T> mDropTargets = new ArrayList<T>();
	/**
	 * Passed to DragView.show and hideSoftInputFromWindow; set it with setWindowToken before a
	 * drag.
	 */
	public IBinder mWindowToken;
	private View mOriginator;
	private View mMoveTarget;
	private T mLastDropTarget;
	private DisplayMetrics mDisplayMetrics = new DisplayMetrics();
	private DragListener<S> mListener;
	private Rect mRectTemp = new Rect();
	private final int[] mCoordinatesTemp = new int[2];
	/**
	 * Fetched lazily on the first drag and kept.
	 */
	private InputMethodManager mInputMethodManager;

	public ImageCellDragController(Context context) {
		mContext = context;
		mVibrator = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
	}

	/** Makes the product's drag view; the arguments are those of DragView's constructor. */
	protected abstract V createDragView(Context context, Bitmap b, int registrationX, int registrationY, int left, int top, int width, int height);

	/**
	 * Snapshots v and saves its screen origin in parentCellOri. Only the bitmap overload sets
	 * mDragging, so a refusal or a failed snapshot leaves no drag running.
	 */
	public void startDrag(View v, S source, Object dragInfo, int dragAction) {
		if (!source.allowDrag()) {
			return;
		}
		mOriginator = v;
		Bitmap b1 = getViewBitmap(v);
		if (b1 == null) {
			return;
		}
		final int[] loc = mCoordinatesTemp;
		v.getLocationOnScreen(loc);
		parentCellOriX = loc[0];
		parentCellOriY = loc[1];
		// For a move the snapshot is placed at the cell's own screen position, so the touch point
		// keeps its place inside it.
		if (dragType == 1) {
			startDrag(b1, loc[0], loc[1], 0, 0, b1.getWidth(), b1.getHeight(), source, dragInfo, dragAction);
			// 이동할 때는 원래 셀을 endDrag까지 숨긴다
			if (dragAction == DRAG_ACTION_MOVE) {
				((View) v.getParent()).setVisibility(View.GONE);
			}
		} else if (dragType == 2) {
			// A resize drags a drawn border instead: bubbleRadius larger on every side, so its
			// origin moves up and left by that much. With radius 10, a 200 by 100 cell at (50, 80)
			// gets a 220 by 120 border at (40, 70).
			nowWidth = v.getWidth();
			nowHeight = v.getHeight();
			b1.recycle();
			b1 = getResizeBorder(nowWidth, nowHeight);
			startDrag(b1, loc[0] - bubbleRadius, loc[1] - bubbleRadius, 0, 0, b1.getWidth(), b1.getHeight(), source, dragInfo, dragAction);
			// The parent must be a FrameLayout or the cast throws; its second child, if any, is
			// hidden during the resize.
			View handles = ((FrameLayout) v.getParent()).getChildAt(1);
			if (handles != null) handles.setVisibility(View.GONE);
		}
		// The drag view draws from its own copy, so the bitmap is recycled here in both branches.
		b1.recycle();
	}

	/** The w by h border with a handle circle on each edge, padded by bubbleRadius on every side. */
	public Bitmap getResizeBorder(int w, int h) {
		// Read on every call, so the offset startDrag applies right after this call uses the
		// resource value.
		bubbleRadius = (int) mContext.getResources().getDimension(R.dimen.bubbleRadius);
		Bitmap resizePic = Bitmap.createBitmap(w + bubbleRadius * 2, h + bubbleRadius * 2, Bitmap.Config.ARGB_8888);
		Canvas resizeCanvas = new Canvas(resizePic);
		Paint linePaint = new Paint();
		linePaint.setColor(Color.parseColor("#ffffcc00"));
		linePaint.setStrokeWidth(Utils.convertDipToPixels(mContext, 2.0f));
		int r = bubbleRadius;
		// Four segments as x1, y1, x2, y2 groups: the top, right, bottom and left edges, inset by
		// r so the handles fit in the padding.
		float pts[] = { r, r, r + w, r, r + w, r, r + w, r + h, r + w, r + h, r, r + h, r, r + h, r, r };
		resizeCanvas.drawLines(pts, linePaint);
		// One circle centred on the middle of each edge; w / 2 and h / 2 are integer divisions.
		resizeCanvas.drawCircle(r + w / 2, r, r, linePaint);
		resizeCanvas.drawCircle(r + w, r + h / 2, r, linePaint);
		resizeCanvas.drawCircle(r + w / 2, r + h, r, linePaint);
		resizeCanvas.drawCircle(r, r + h / 2, r, linePaint);
		return resizePic;
	}

	/**
	 * Registration is the touch point inside the bitmap: a down at (120, 300) with origin (100,
	 * 250) gives (20, 50), so that point stays under the finger. mTouchOffset holds the same
	 * values for the target callbacks.
	 */
	public void startDrag(Bitmap b, int originX, int originY, int textureLeft, int textureTop, int textureWidth, int textureHeight,
			S source, Object dragInfo, int dragAction) {
		if (mInputMethodManager == null) {
			mInputMethodManager = (InputMethodManager) mContext.getSystemService(Context.INPUT_METHOD_SERVICE);
		}
		// Hides the soft keyboard before the drag view appears.
		mInputMethodManager.hideSoftInputFromWindow(mWindowToken, 0);
		if (mListener != null) {
			mListener.onDragStart(source, dragInfo, dragAction);
		}
		int registrationX = ((int) mMotionDownX) - originX;
		int registrationY = ((int) mMotionDownY) - originY;
		mTouchOffsetX = mMotionDownX - originX;
		mTouchOffsetY = mMotionDownY - originY;
		mDragging = true;
		mVibrator.vibrate(VIBRATE_DURATION);
		mDragSource = source;
		mDragInfo = dragInfo;
		// The subclass builds the view, and show places it so the registration point sits at the
		// down point.
		mDragView = createDragView(mContext, b, registrationX, registrationY, textureLeft, textureTop, textureWidth, textureHeight);
		mDragView.show(mWindowToken, (int) mMotionDownX, (int) mMotionDownY);
	}

	/**
	 * Returns a copy of v's drawing cache built on a transparent background, or null if no cache
	 * forms or memory runs out.
	 */
	private Bitmap getViewBitmap(View v) {
		try {
			v.clearFocus();
			v.setPressed(false);
			boolean willNotCache = v.willNotCacheDrawing();
			v.setWillNotCacheDrawing(false);
			int color = v.getDrawingCacheBackgroundColor();
			v.setDrawingCacheBackgroundColor(0);
			// A cache built with another background colour is dropped so the rebuild uses the
			// transparent one.
			if (color != 0) {
				v.destroyDrawingCache();
			}
			v.buildDrawingCache();
			Bitmap cacheBitmap = v.getDrawingCache();
			if (cacheBitmap == null) {
				v.setWillNotCacheDrawing(willNotCache);
				v.setDrawingCacheBackgroundColor(color);
				return null;
			}
			// Copied because destroyDrawingCache below frees the cache bitmap.
			Bitmap bitmap = Bitmap.createBitmap(cacheBitmap);
			v.destroyDrawingCache();
			v.setWillNotCacheDrawing(willNotCache);
			v.setDrawingCacheBackgroundColor(color);
			return bitmap;
		} catch (OutOfMemoryError e) {
			return null;
		}
	}

	/**
	 * Every key event is swallowed while a drag runs.
	 */
	public boolean dispatchKeyEvent(KeyEvent event) {
		return mDragging;
	}

	/**
	 * Ends without a drop: parentCell still gets endDrag with the offset to (x, y), but no target
	 * gets onDrop.
	 */
	public void cancelDrag(int x, int y) {
		endDrag(x, y);
	}

	/**
	 * Runs once per drag, since mDragging is cleared first. With Ori (50, 80), Pos (30, 20) and a
	 * finish at (110, 130), parentCell gets an offset of (30, 30).
	 */
	private void endDrag(int x, int y) {
		if (!mDragging) return;
		mDragging = false;
		if (mOriginator != null) {
			// 셀의 원래 화면 위치와 setDragOption의 터치 위치로부터의 이동량을 셀에 넘긴다
			parentCell.endDrag(x - (parentCellOriX + parentCellPosX), y - (parentCellOriY + parentCellPosY), dragType, dragPos);
			((View) mOriginator.getParent()).setVisibility(View.VISIBLE);
		}
		// The listener hears onDragEnd before the drag view leaves the window.
		if (mListener != null) {
			mListener.onDragEnd();
		}
		if (mDragView != null) {
			mDragView.remove();
			mDragView = null;
		}
	}

	/**
	 * Screen size is refreshed on each down so the clamps fit the current display.
	 */
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		final int action = ev.getAction();
		if (action == MotionEvent.ACTION_DOWN) {
			recordScreenSize();
		}
		final int screenX = clamp((int) ev.getRawX(), 0, mDisplayMetrics.widthPixels);
		final int screenY = clamp((int) ev.getRawY(), 0, mDisplayMetrics.heightPixels);
		switch (action) {
		case MotionEvent.ACTION_DOWN:
			mMotionDownX = screenX;
			mMotionDownY = screenY;
			// A new gesture starts with no target, so the first move sends enter rather than over.
			mLastDropTarget = null;
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			// Up drops and then ends, while cancel only ends; endDrag returns at once when no drag
			// runs.
			if (mDragging && action == MotionEvent.ACTION_UP) {
				drop(screenX, screenY);
			}
			endDrag(screenX, screenY);
			break;
		}
		return mDragging;
	}

	void setMoveTarget(View view) {
		mMoveTarget = view;
	}

	/**
	 * With no move target set, focus moves are left to the caller.
	 */
	public boolean dispatchUnhandledMove(View focused, int direction) {
		return mMoveTarget != null && mMoveTarget.dispatchUnhandledMove(focused, direction);
	}

	/** Redraws the resize border for the edge dragPos (1 left, 2 top, 3 right, 4 bottom); moves under 5 px are ignored. */
	public void reSize(int x, int y) {
		// dx and dy are the finger's offset from the setDragOption touch point. The check compares
		// squared distance to 25: going from (0, 0) to (3, 4) gives 25 and redraws, while (3, 3)
		// gives 18 and is skipped.
		float dx = x - parentCellOriX - parentCellPosX, dy = y - parentCellOriY - parentCellPosY;
		if (Math.pow(nowOffsetX - dx, 2) + Math.pow(nowOffsetY - dy, 2) < 25)
			return;
		nowOffsetX = dx;
		nowOffsetY = dy;
		// Left and top edges move the origin along with the edge so the opposite edge stays put:
		// dragging the left edge by 20 on a 200 wide cell at x 50 gives width 180 at x 70.
		int nw = nowWidth, nh = nowHeight;
		int nx = (int) parentCellOriX, ny = (int) parentCellOriY;
		if (dragPos == 1) {
			nw = (int) (nowWidth - dx);
			nx = (int) (nx + dx);
		} else if (dragPos == 2) {
			nh = (int) (nowHeight - dy);
			ny = (int) (ny + dy);
		} else if (dragPos == 3) {
			nw = (int) (nowWidth + dx);
		} else if (dragPos == 4) {
			nh = (int) (nowHeight + dy);
		}
		// A negative size skips the redraw, though nowOffset already holds the new offset.
		if (nw < 0 || nh < 0)
			return;
		Bitmap b = getResizeBorder(nw, nh);
		mDragView.remove();
		mDragView = createDragView(mContext, b, nx - bubbleRadius, ny - bubbleRadius, 0, 0, nw + bubbleRadius * 2, nh + bubbleRadius * 2);
		mDragView.show(mWindowToken, (nx - bubbleRadius) * 2, (ny - bubbleRadius) * 2);
		// The new view holds its own copy, so the border bitmap is recycled.
		b.recycle();
	}

	private void recordScreenSize() {
		((WindowManager) mContext.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay().getMetrics(mDisplayMetrics);
	}

	/**
	 * Returns false until startDrag has run, then takes every event of the gesture.
	 */
	public boolean onTouchEvent(MotionEvent ev) {
		if (!mDragging) {
			return false;
		}
		final int action = ev.getAction();
		final int screenX = clamp((int) ev.getRawX(), 0, mDisplayMetrics.widthPixels);
		final int screenY = clamp((int) ev.getRawY(), 0, mDisplayMetrics.heightPixels);
		switch (action) {
		case MotionEvent.ACTION_DOWN:
			mMotionDownX = screenX;
			mMotionDownY = screenY;
			break;
		case MotionEvent.ACTION_MOVE:
			// A move drag follows the unclamped raw position, and a resize follows the clamped
			// one.
			if (dragType == 1)
				mDragView.move((int) ev.getRawX(), (int) ev.getRawY());
			else if (dragType == 2)
				reSize(screenX, screenY);
			final int[] coordinates = mCoordinatesTemp;
			T dropTarget = findDropTarget(screenX, screenY, coordinates);
			int ox = (int) mTouchOffsetX, oy = (int) mTouchOffsetY;
			// Over while the same target stays under the finger; on a change the old target gets
			// exit and the new one enter, and leaving all targets sends only exit.
			if (dropTarget != null && mLastDropTarget == dropTarget) {
				dropTarget.onDragOver(mDragSource, coordinates[0], coordinates[1], ox, oy, mDragView, mDragInfo);
			} else {
				if (mLastDropTarget != null) {
					mLastDropTarget.onDragExit(mDragSource, coordinates[0], coordinates[1], ox, oy, mDragView, mDragInfo);
				}
				if (dropTarget != null) {
					dropTarget.onDragEnter(mDragSource, coordinates[0], coordinates[1], ox, oy, mDragView, mDragInfo);
				}
			}
			mLastDropTarget = dropTarget;
			break;
		case MotionEvent.ACTION_UP:
			if (mDragging) {
				drop(screenX, screenY);
			}
			endDrag(screenX, screenY);
			break;
		case MotionEvent.ACTION_CANCEL:
			cancelDrag(screenX, screenY);
			break;
		}
		return true;
	}

	/**
	 * Keeps val within min to max - 1, so a touch on the last edge maps to the last pixel: with
	 * width 1080, 1080 becomes 1079.
	 */
	private static int clamp(int val, int min, int max) {
		return val < min ? min : (val >= max ? max - 1 : val);
	}

	/** Returns true when a target lies under the point, whether or not it took the drop. */
	private boolean drop(float x, float y) {
		final int[] c = mCoordinatesTemp;
		final T dropTarget = findDropTarget((int) x, (int) y, c);
		if (dropTarget == null) return false;
		int ox = (int) mTouchOffsetX, oy = (int) mTouchOffsetY;
		dropTarget.onDragExit(mDragSource, c[0], c[1], ox, oy, mDragView, mDragInfo);
		boolean accepted = dropTarget.acceptDrop(mDragSource, c[0], c[1], ox, oy, mDragView, mDragInfo);
		if (accepted) {
			dropTarget.onDrop(mDragSource, c[0], c[1], ox, oy, mDragView, mDragInfo);
		}
		mDragSource.onDropCompleted((View) dropTarget, accepted);
		return true;
	}

	/** The last added target under the point; result gets the point relative to it. */
	private T findDropTarget(int x, int y, int[] result) {
		final Rect r = mRectTemp;
		for (int i = mDropTargets.size() - 1; i >= 0; i--) {
			final T target = mDropTargets.get(i);
			target.getHitRect(r);
			target.getLocationOnScreen(result);
			r.offset(result[0] - target.getLeft(), result[1] - target.getTop());
			if (r.contains(x, y)) {
				result[0] = x - result[0];
				result[1] = y - result[1];
				return target;
			}
		}
		return null;
	}

	public void setWindowToken(IBinder token) {
		mWindowToken = token;
	}

	public void setDragListener(DragListener<S> l) {
		mListener = l;
	}

	/**
	 * Clears the listener whatever l is.
	 */
	public void removeDragListener(DragListener<S> l) {
		mListener = null;
	}

	public void addDropTarget(T target) {
		mDropTargets.add(target);
	}

	public void removeDropTarget(T target) {
		mDropTargets.remove(target);
	}

	/**
	 * Replaces the list rather than clearing it.
	 */
	public void removeAllDropTargets() {
		mDropTargets = new ArrayList<T>();
	}

	/**
	 * Call before startDrag: x, y is the touch point that offsets are measured from, parent
	 * receives endDrag, type picks move or resize, and pos picks the resized edge.
	 */
	public void setDragOption(float x, float y, T parent, int type, int pos) {
		parentCellPosX = x;
		parentCellPosY = y;
		parentCell = parent;
		dragType = type;
		dragPos = pos;
	}
}
