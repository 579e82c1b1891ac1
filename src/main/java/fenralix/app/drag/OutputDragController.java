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
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.FrameLayout;

import java.util.ArrayList;

import fenralix.app.R;
import fenralix.app.utils.Utils;

public class OutputDragController {

	static private final String TAG = "DragController";
	/**
	 * Milliseconds.
	 */
	static private final int VIBRATE_DURATION = 35;
	private static final boolean PROFILE_DRAWING_DURING_DRAG = false;

	private OutputDragSource mDragSource;
	private Object mDragInfo;
	private OutputDragView mDragView;

	private float mMotionDownX;
	private float mMotionDownY;
	private float mTouchOffsetX;
	private float mTouchOffsetY;
	private Context mContext;
	private Vibrator mVibrator;
	public OutputImageCell parentCell = null;
	public int dragType = 0;
	public int dragPos = 0;
	public int nowWidth = 0, nowHeight = 0;
	// 当前位置、
	public float nowX = 0, nowY = 0, parentCellOriX, parentCellOriY,
			parentCellPosX, parentCellPosY;
	/** Whether or not we're dragging. */
	// 是否开始拖动了
	private boolean mDragging;

	/** Who can receive drop events */
	private ArrayList<OutputDropTarget> mDropTargets;

	/** The window token used as the parent for the DragView. */
	public IBinder mWindowToken;

	/** The view that is being dragged. */
	private View mOriginator;

	/** Info about the screen for clamping. */
	private DisplayMetrics mDisplayMetrics = new DisplayMetrics();

	/** Notified when a drag starts or ends. */
	private DragListener mListener;

	/**
	 * Temporaries to avoid gc thrash
	 */
	private Rect mRectTemp = new Rect();
	private final int[] mCoordinatesTemp = new int[2];

	private InputMethodManager mInputMethodManager;

	public static int DRAG_ACTION_MOVE = 0;
	public static int DRAG_ACTION_COPY = 1;

	/**
	 * Interface to receive notifications when a drag starts or stops
	 */
	public interface DragListener {

		/**
		 * A drag has begun
		 * 
		 * @param source
		 *            An object representing where the drag originated
		 * @param info
		 *            The data associated with the object that is being dragged
		 * @param dragAction
		 *            The drag action: either {@link OutputDragController#DRAG_ACTION_MOVE}
		 *            or {@link OutputDragController#DRAG_ACTION_COPY}
		 */
		void onDragStart(OutputDragSource source, Object info, int dragAction);

		/**
		 * The drag has ended
		 */
		void onDragEnd();
	}

	/**
	 * Constructor
	 */
	public OutputDragController(Context context) {
		mDropTargets = new ArrayList<OutputDropTarget>();
		mContext = context;
		mVibrator = (Vibrator) context
				.getSystemService(Context.VIBRATOR_SERVICE);
	}

	/**
	 * Starts a drag.
	 * 
	 * @param v
	 *            The view that is being dragged
	 * @param source
	 *            An object representing where the drag originated
	 * @param dragInfo
	 *            The data associated with the object that is being dragged
	 * @param dragAction
	 *            The drag action: either {@link OutputDragController#DRAG_ACTION_MOVE}
	 *            or {@link OutputDragController#DRAG_ACTION_COPY}
	 */
	public void startDrag(View v, OutputDragSource source, Object dragInfo,
			int dragAction) {
		// Nothing is captured or hidden when the source refuses the drag.
		if (!source.allowDrag()) {
			return;
		}
		mOriginator = v;
		Bitmap b1 = getViewBitmap(v);
		if (b1 == null) {
			return;
		} else {
			final int[] loc = mCoordinatesTemp;
			v.getLocationOnScreen(loc);
			parentCellOriX = loc[0];
			parentCellOriY = loc[1];

			nowX = loc[0];
			nowY = loc[1];
			// Only types 1 and 2 start a drag; any other dragType just recycles the bitmap and
			// shows nothing, so setDragOption must run before this.
			if (dragType == 1) {
				startDrag(b1, loc[0], loc[1], 0, 0, b1.getWidth(),
						b1.getHeight(), source, dragInfo, dragAction);
				// A moved item hides its parent until endDrag makes it visible again; a copy
				// leaves it shown.
				if (dragAction == DRAG_ACTION_MOVE) {
					((View) v.getParent()).setVisibility(View.GONE);
				}
			} else if (dragType == 2) {
				nowWidth = v.getWidth();
				nowHeight = v.getHeight();
				bubbleRadius = (int) mContext.getResources().getDimension(
						R.dimen.bubbleRadius);
				b1.recycle();
				b1 = getResizeBorder(v.getWidth(), v.getHeight());
				// The border bitmap has bubbleRadius of padding, so shifting the origin up and
				// left by it keeps the drawn rectangle over the view.
				startDrag(b1, loc[0] - bubbleRadius, loc[1] - bubbleRadius, 0,
						0, b1.getWidth(), b1.getHeight(), source, dragInfo,
						dragAction);
				((FrameLayout) v.getParent()).getChildAt(1).setVisibility(
						View.GONE);
			}
			b1.recycle();
		}

	}

	public int bubbleRadius = 10;

	public Bitmap getResizeBorder(int w, int h) {
		bubbleRadius = (int) mContext.getResources().getDimension(
				R.dimen.bubbleRadius);
		// The bitmap is padded by bubbleRadius on every side so the handle circles centred on the
		// edges are not clipped; with w=100, h=50 and a radius of 10 it is 120 by 70.
		Bitmap resizePic = Bitmap.createBitmap(w + bubbleRadius * 2, h
				+ bubbleRadius * 2, Bitmap.Config.ARGB_8888);
		Canvas resizeCanvas = new Canvas(resizePic);
		Paint linePaint = new Paint();
		linePaint.setColor(Color.parseColor("#ffffcc00"));
		linePaint.setStrokeWidth(Utils.convertDipToPixels(mContext, 2.0f));

		// Four segments, one per edge of the w by h rectangle, inset by bubbleRadius.
		float pts[] = { bubbleRadius, bubbleRadius, bubbleRadius + w,
				bubbleRadius, bubbleRadius + w, bubbleRadius, bubbleRadius + w,
				bubbleRadius + h, bubbleRadius + w, bubbleRadius + h,
				bubbleRadius, bubbleRadius + h, bubbleRadius,
				bubbleRadius + h, bubbleRadius, bubbleRadius };
		resizeCanvas.drawLines(pts, linePaint);
		// One handle circle at the midpoint of each edge: top, right, bottom, left.
		resizeCanvas.drawCircle(bubbleRadius + w / 2, bubbleRadius,
				bubbleRadius, linePaint);
		resizeCanvas.drawCircle(bubbleRadius + w, bubbleRadius + h / 2,
				bubbleRadius, linePaint);
		resizeCanvas.drawCircle(bubbleRadius + w / 2, bubbleRadius + h,
				bubbleRadius, linePaint);
		resizeCanvas.drawCircle(bubbleRadius, bubbleRadius + h / 2,
				bubbleRadius, linePaint);
		return resizePic;
	}

	/**
	 * Starts a drag.
	 * 
	 * @param b
	 *            The bitmap to display as the drag image.
	 * @param originX
	 *            The screen x position of the bitmap
	 * @param originY
	 *            The screen y position of the bitmap
	 * @param textureLeft
	 *            The left edge of the region inside b to use
	 * @param textureTop
	 *            The top edge of the region inside b to use
	 * @param textureWidth
	 *            The width of the region inside b to use
	 * @param textureHeight
	 *            The height of the region inside b to use
	 * @param source
	 *            An object representing where the drag originated
	 * @param dragInfo
	 *            The data associated with the object that is being dragged
	 * @param dragAction
	 *            The drag action: either {@link OutputDragController#DRAG_ACTION_MOVE}
	 *            or {@link OutputDragController#DRAG_ACTION_COPY}
	 */
	public void startDrag(Bitmap b, int originX, int originY, int textureLeft,
			int textureTop, int textureWidth, int textureHeight,
			OutputDragSource source, Object dragInfo, int dragAction) {

		if (mInputMethodManager == null) {
			mInputMethodManager = (InputMethodManager) mContext
					.getSystemService(android.content.Context.INPUT_METHOD_SERVICE);
		}
		mInputMethodManager.hideSoftInputFromWindow(mWindowToken, 0);

		if (mListener != null) {
			mListener.onDragStart(source, dragInfo, dragAction);
		}

		// The offset of the last down point inside the drag image. With a down at (300, 500) and
		// the origin at (250, 420), it is (50, 80). It is only meaningful if the down was recorded
		// by onInterceptTouchEvent for this gesture.
		int registrationX = ((int) mMotionDownX) - originX;
		int registrationY = ((int) mMotionDownY) - originY;

		mTouchOffsetX = mMotionDownX - originX;
		mTouchOffsetY = mMotionDownY - originY;

		mDragging = true;

		/*
		 * Start the vibration, source by an event with the duration in the
		 * normal state.
		 */
		mVibrator.vibrate(VIBRATE_DURATION);
		mDragSource = source;
		mDragInfo = dragInfo;
		mDragView = new OutputDragView(mContext, b, registrationX,
				registrationY, textureLeft, textureTop, textureWidth,
				textureHeight);
		mDragView.show(mWindowToken, (int) mMotionDownX, (int) mMotionDownY);

	}

	private Bitmap getViewBitmap(View v) {
		try {
			v.clearFocus();
			v.setPressed(false);

			boolean willNotCache = v.willNotCacheDrawing();
			v.setWillNotCacheDrawing(false);

			// Reset the drawing cache background color to fully transparent
			// for the duration of this operation
			int color = v.getDrawingCacheBackgroundColor();
			// With a transparent background the captured image keeps its alpha; an old cache built
			// with another colour is dropped so it is rebuilt.
			v.setDrawingCacheBackgroundColor(0);

			if (color != 0) {
				v.destroyDrawingCache();
			}
			v.buildDrawingCache();
			Bitmap cacheBitmap = v.getDrawingCache();
			if (cacheBitmap == null) {
				android.util.Log.e(TAG,
						"failed getViewBitmap(" + v + ")",
						new RuntimeException());
				v.setWillNotCacheDrawing(willNotCache);
				v.setDrawingCacheBackgroundColor(color);
				return null;
			}

			// The cache is destroyed below, so the bitmap must be copied out first.
			Bitmap bitmap = Bitmap.createBitmap(cacheBitmap);

			// Restore the view
			v.destroyDrawingCache();
			v.setWillNotCacheDrawing(willNotCache);
			v.setDrawingCacheBackgroundColor(color);

			return bitmap;
		} catch (OutOfMemoryError e) {
			return null;
		}
	}

	/**
	 * Call this from a drag source view.
	 */
	public boolean dispatchKeyEvent(KeyEvent event) {
		// Key events are reported as consumed for as long as a drag is active.
		return mDragging;
	}

	/**
	 * Stop dragging without dropping.
	 */
	public void cancelDrag(int x, int y) {
		endDrag(x, y);
	}

	private void endDrag(int x, int y) {
		if (mDragging) {
			mDragging = false;
			if (mOriginator != null) {
				// The offset is measured from the cell's original screen position plus the
				// position given to setDragOption. parentCell must have been set there.
				float offsetX = x - (parentCellOriX + parentCellPosX);
				float offsetY = y - (parentCellOriY + parentCellPosY);
				parentCell.endDrag(offsetX, offsetY, dragType,
						dragPos);
				
				((View) mOriginator.getParent()).setVisibility(View.VISIBLE);

			}
			if (mListener != null) {

				mListener.onDragEnd();
			}
			if (mDragView != null) {
				mDragView.remove();
				mDragView = null;
			}
		}
	}

	// 这个应该关联拖动行为。
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		final int action = ev.getAction();

		// Metrics are refreshed on every down, before the clamp below, so clamping follows the
		// current orientation.
		if (action == MotionEvent.ACTION_DOWN) {
			recordScreenSize();
		}

		final int screenX = clamp((int) ev.getRawX(), 0,
				mDisplayMetrics.widthPixels);
		final int screenY = clamp((int) ev.getRawY(), 0,
				mDisplayMetrics.heightPixels);

		switch (action) {
		case MotionEvent.ACTION_DOWN:
			Log.e("InstaBookDragController",
					(new StringBuilder(
							"OutputDragController onInterceptTouchEvent ACTION_DOWN: x=")
							.append(ev.getX()).append(",y=").append(ev.getY()))
							.toString());

			mMotionDownX = screenX;
			mMotionDownY = screenY;
			// Each new gesture starts with no previous target, so the first move sends
			// onDragEnter.
			mLastDropTarget = null;
			break;
		case MotionEvent.ACTION_MOVE:
			Log.e("InstaBookDragController",
					(new StringBuilder(
							"OutputDragController onInterceptTouchEvent ACTION_MOVE: x=")
							.append(ev.getX()).append(",y=").append(ev.getY()))
							.toString());

			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			Log.e("InstaBookDragController",
					(new StringBuilder(
							"OutputDragController onInterceptTouchEvent ACTION_UP: x=")
							.append(ev.getX()).append(",y=").append(ev.getY()))
							.toString());
			// drop must run before endDrag, because endDrag clears mDragging and removes the drag
			// view.
			if (mDragging && action == MotionEvent.ACTION_UP) {
				drop(screenX, screenY);
			}
			endDrag(screenX, screenY);
			break;

		}
		// Events are intercepted only while a drag is in progress.
		return mDragging;
	}

	/**
	 * Sets the view that should handle move events.
	 */
	void setMoveTarget(View view) {
		mMoveTarget = view;
	}

	public boolean dispatchUnhandledMove(View focused, int direction) {
		return mMoveTarget != null
				&& mMoveTarget.dispatchUnhandledMove(focused, direction);
	}

	private View mMoveTarget;

	public float nowOffsetX = 0, nowOffsetY = 0;

	/**
	 * Moves shorter than 5 px from the last applied offset are ignored, because the check compares
	 * the squared distance with 25; an offset change of (3, 3) gives 18 and is skipped, while (3,
	 * 4) gives 25 and is applied.
	 */
	public void reSize(int x, int y) {
		if (Math.pow(nowOffsetX - (x - parentCellOriX - parentCellPosX), 2)
				+ Math.pow(nowOffsetY - (y - parentCellOriY - parentCellPosY),
						2) < 25)
			return;
		nowOffsetX = x - parentCellOriX - parentCellPosX;
		nowOffsetY = y - parentCellOriY - parentCellPosY;
		int nw = nowWidth;
		int nh = nowHeight;
		int nx = (int) parentCellOriX, ny = (int) parentCellOriY;

		// dragPos 1 and 2 move the left or top edge, so the size shrinks by the offset and the
		// origin shifts by it; 3 and 4 move the right or bottom edge and only grow the size. Any
		// other value redraws at the unchanged size.
		if (dragPos == 1) {
			nw = (int) (nowWidth - (x - parentCellOriX - parentCellPosX));
			nx = (int) (nx + (x - parentCellOriX - parentCellPosX));
		} else if (dragPos == 2) {
			nh = (int) (nowHeight - (y - parentCellOriY - parentCellPosY));
			ny = (int) (ny + (y - parentCellOriY - parentCellPosY));
		} else if (dragPos == 3) {
			nw = (int) (nowWidth + (x - parentCellOriX - parentCellPosX));
		} else if (dragPos == 4) {
			nh = (int) (nowHeight + (y - parentCellOriY - parentCellPosY));
		}
		// A negative size stops the update, but zero still draws a border with no interior.
		if (nw < 0 || nh < 0)
			return;
		bubbleRadius = (int) mContext.getResources().getDimension(
				R.dimen.bubbleRadius);
		Bitmap b = getResizeBorder(nw, nh);

		mDragView.remove();
		mDragView = new OutputDragView(mContext, b, nx - bubbleRadius, ny
				- bubbleRadius, 0, 0, nw + bubbleRadius * 2, nh + bubbleRadius
				* 2);
		mDragView.show(mWindowToken, (nx - bubbleRadius) * 2,
				(ny - bubbleRadius) * 2);
		b.recycle();

	}

	/**
	 * Refreshes mDisplayMetrics in case there is an orientation change.
	 */
	private void recordScreenSize() {
		((WindowManager) mContext.getSystemService(Context.WINDOW_SERVICE))
				.getDefaultDisplay().getMetrics(mDisplayMetrics);
	}

	/**
	 * Call this from a drag source view.
	 */
	public boolean onTouchEvent(MotionEvent ev) {
		if (!mDragging) {
			return false;
		}

		final int action = ev.getAction();
		final int screenX = clamp((int) ev.getRawX(), 0,
				mDisplayMetrics.widthPixels);
		final int screenY = clamp((int) ev.getRawY(), 0,
				mDisplayMetrics.heightPixels);

		switch (action) {
		case MotionEvent.ACTION_DOWN: {
			Log.e("InstaBookDragController",
					new StringBuilder(
							"OutputDragController onTouchEvent ACTION_DOWN: x=")
							.append(ev.getX()).append(",y=").append(ev.getY())
							.toString());

			mMotionDownX = screenX;
			mMotionDownY = screenY;
			break;
		}
		case MotionEvent.ACTION_MOVE:

			Log.e("InstaBookDragController",
					new StringBuilder(
							"OutputDragController onTouchEvent ACTION_MOVE: x=")
							.append(ev.getX()).append(",y=").append(ev.getY())
							.toString());
			// Moving the drag image uses raw coordinates, while drop targets and resizing use the
			// clamped ones.
			if (dragType == 1)
				mDragView.move((int) ev.getRawX(), (int) ev.getRawY());
			else if (dragType == 2)
				reSize(screenX, screenY);

			final int[] coordinates = mCoordinatesTemp;
			OutputDropTarget dropTarget = findDropTarget(screenX, screenY,
					coordinates);
			if (dropTarget != null) {
				// The same target gets onDragOver. On a change, the old target gets onDragExit
				// before the new one gets onDragEnter.
				if (mLastDropTarget == dropTarget) {
					dropTarget.onDragOver(mDragSource, coordinates[0],
							coordinates[1], (int) mTouchOffsetX,
							(int) mTouchOffsetY, mDragView, mDragInfo);
				} else {
					if (mLastDropTarget != null) {
						mLastDropTarget.onDragExit(mDragSource, coordinates[0],
								coordinates[1], (int) mTouchOffsetX,
								(int) mTouchOffsetY, mDragView, mDragInfo);
					}
					dropTarget
							.onDragEnter(mDragSource, coordinates[0],
									coordinates[1], (int) mTouchOffsetX,
									(int) mTouchOffsetY, mDragView, mDragInfo);
				}
			} else {
				if (mLastDropTarget != null) {
					mLastDropTarget.onDragExit(mDragSource, coordinates[0],
							coordinates[1], (int) mTouchOffsetX,
							(int) mTouchOffsetY, mDragView, mDragInfo);
				}
			}
			mLastDropTarget = dropTarget;
			break;
		case MotionEvent.ACTION_UP:
			Log.e("OutputDragController",
					new StringBuilder(
							"OutputDragController onTouchEvent ACTION_UP: x=")
							.append(ev.getX()).append(",y=").append(ev.getY())
							.toString());
			if (mDragging) {
				drop(screenX, screenY);
			}
			endDrag(screenX, screenY);
			break;
		case MotionEvent.ACTION_CANCEL:
			cancelDrag(screenX, screenY);
		}

		return true;
	}

	/**
	 * max is exclusive: clamp(2000, 0, 1080) returns 1079, and clamp(-5, 0, 1080) returns 0.
	 */
	private static int clamp(int val, int min, int max) {
		if (val < min) {
			return min;
		} else if (val >= max) {
			return max - 1;
		}
		return val;
	}

	/**
	 * Sets the current drop target given the touch point, and the output
	 * coordinates of the touch position relative to the drop target.
	 * 
	 * @return True if a drop target was found under the point, false otherwise.
	 */
	private boolean drop(float x, float y) {
		final int[] coordinates = mCoordinatesTemp;

		final OutputDropTarget dropTarget = findDropTarget((int) x, (int) y,
				coordinates);

		if (dropTarget != null) {
			// The target always gets onDragExit before acceptDrop, whether or not it accepts.
			dropTarget.onDragExit(mDragSource, coordinates[0], coordinates[1],
					(int) mTouchOffsetX, (int) mTouchOffsetY, mDragView,
					mDragInfo);

			if (dropTarget.acceptDrop(mDragSource, coordinates[0],
					coordinates[1], (int) mTouchOffsetX, (int) mTouchOffsetY,
					mDragView, mDragInfo)) {
				dropTarget.onDrop(mDragSource, coordinates[0], coordinates[1],
						(int) mTouchOffsetX, (int) mTouchOffsetY, mDragView,
						mDragInfo);
				mDragSource.onDropCompleted((View) dropTarget, true);
				return true;
			} else {
				// A found target returns true even when it rejects the drop; false means no target
				// was under the point.
				mDragSource.onDropCompleted((View) dropTarget, false);
				return true;
			}
		}
		return false;
	}

	/**
	 * Finds the drop target beneath the final touch coordinates.
	 * 
	 * @param x
	 *            X screen touch coordinate
	 * @param y
	 *            Y screen touch coordinate
	 * @param result
	 *            Output param to fill with the coordinates of the drop target.
	 * @return The touched drop target or null.
	 */
	private OutputDropTarget findDropTarget(int x, int y, int[] result) {
		final Rect r = mRectTemp;
		final ArrayList<OutputDropTarget> dropTargets = mDropTargets;
		// Scans from the most recently added target, so a later target wins where targets overlap.
		for (int i = dropTargets.size() - 1; i >= 0; i--) {
			final OutputDropTarget target = dropTargets.get(i);
			target.getHitRect(r);
			target.getLocationOnScreen(result);
			// getHitRect is in parent coordinates; shifting it by the screen location minus
			// left/top moves it to screen coordinates before the hit test.
			r.offset(result[0] - target.getLeft(), result[1] - target.getTop());
			if (r.contains(x, y)) {
				// On a hit, result changes from the target's screen location to the touch point
				// relative to that target. This reuses mCoordinatesTemp, so earlier contents are
				// overwritten.
				result[0] = x - result[0];
				result[1] = y - result[1];
				return target;
			}
		}
		return null;
	}

	/** The drop target under the finger during the last move event. */
	private OutputDropTarget mLastDropTarget;

	public void setWindowToken(IBinder token) {
		mWindowToken = token;
	}

	/**
	 * Sets the drag listner which will be notified when a drag starts or ends.
	 */
	public void setDragListener(DragListener l) {
		mListener = l;
	}

	/**
	 * Remove a previously installed drag listener.
	 */
	public void removeDragListener(DragListener l) {
		// Clears whichever listener is set, whatever l is.
		mListener = null;
	}

	/**
	 * Add a DropTarget to the list of potential places to receive drop events.
	 */
	public void addDropTarget(OutputDropTarget target) {
		mDropTargets.add(target);
	}

	/**
	 * Don't send drop events to <em>target</em> any more.
	 */
	public void removeDropTarget(OutputDropTarget target) {
		mDropTargets.remove(target);
	}

	public void removeAllDropTargets() {

		// Any later drag sees only targets added after this call.
		mDropTargets = new ArrayList<OutputDropTarget>();
	}

	public void setDragOption(float x, float y, OutputImageCell parent,
			int type, int pos) {

		parentCellPosX = x;
		parentCellPosY = y;
		parentCell = parent;
		dragType = type;
		dragPos = pos;
	}
}
