package fenralix.app.drag;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.os.Vibrator;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;

import java.util.ArrayList;

/**
 * Drags a snapshot of a view from a DragSource to the DropTargets registered for the drag. The
 * drag layer hands its key and touch events here.
 */
public class DragController {
    /**
     * Indicates the drag is a move: the source view is hidden while its snapshot is dragged.
     */
    public static final int DRAG_ACTION_MOVE = 0;

    private static final String TAG = "DragController";

    /**
     * Vibrator duration for starting a drag.
     */
    private static final int VIBRATE_DURATION = 35;

    private Context mContext;
    private Vibrator mVibrator;
    private DragListener mListener;

    /**
     * Screen coordinates of the down event.
     */
    private float mMotionDownX;
    private float mMotionDownY;

    private DisplayMetrics mDisplayMetrics = new DisplayMetrics();

    private DragView mDragView;
    private DragSource mDragSource;
    private Object mDragInfo;
    private View mOriginator;
    private boolean mDragging;

    /**
     * Offset from the upper-left corner of the dragged view to where it was touched.
     */
    private float mTouchOffsetX;
    private float mTouchOffsetY;

    private Rect mRectTemp = new Rect();
    private final int[] mCoordinatesTemp = new int[2];

    private ArrayList<DropTarget> mDropTargets = new ArrayList<DropTarget>();
    private DropTarget mLastDropTarget;

    public DragController(Context context) {
        mContext = context;
        mVibrator = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
    }

    /**
     * Starts dragging a snapshot of v. Nothing happens if the source refuses or no snapshot can be
     * made.
     */
    public void startDrag(View v, DragSource source, Object dragInfo, int dragAction) {
        if (!source.allowDrag()) {
            return;
        }
        Bitmap bmp = getViewBitmap(v);
        if (bmp == null) {
            return;
        }
        final int[] loc = mCoordinatesTemp;
        v.getLocationOnScreen(loc);
        int screenX = loc[0];
        int screenY = loc[1];

        if (mListener != null) {
            mListener.onDragStart(source, dragInfo, dragAction);
        }
        mTouchOffsetX = mMotionDownX - screenX;
        mTouchOffsetY = mMotionDownY - screenY;
        mDragging = true;
        mDragSource = source;
        mDragInfo = dragInfo;
        mOriginator = v;
        mVibrator.vibrate(VIBRATE_DURATION);

        mDragView = new DragView(mContext, bmp, (int) mTouchOffsetX, (int) mTouchOffsetY,
                0, 0, bmp.getWidth(), bmp.getHeight());
        mDragView.show(null, (int) mMotionDownX, (int) mMotionDownY);
        bmp.recycle();

        if (dragAction == DRAG_ACTION_MOVE) {
            v.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Returns a copy of the view's drawing cache, or null when no cache can be built or memory
     * runs out.
     */
    private Bitmap getViewBitmap(View v) {
        try {
            v.clearFocus();
            v.setPressed(false);

            boolean willNotCache = v.willNotCacheDrawing();
            v.setWillNotCacheDrawing(false);
            // Transparent cache background, so the snapshot holds only what the view draws.
            int color = v.getDrawingCacheBackgroundColor();
            v.setDrawingCacheBackgroundColor(0);
            if (color != 0) {
                v.destroyDrawingCache();
            }
            v.buildDrawingCache();
            Bitmap cacheBitmap = v.getDrawingCache();
            if (cacheBitmap == null) {
                Log.e(TAG, "failed getViewBitmap(" + v + ")", new RuntimeException());
                v.setWillNotCacheDrawing(willNotCache);
                v.setDrawingCacheBackgroundColor(color);
                return null;
            }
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
     * Every key event is consumed while a drag is in progress.
     */
    public boolean dispatchKeyEvent(KeyEvent event) {
        return mDragging;
    }

    /**
     * Safe to call more than once: only the first call after a drag starts does anything.
     */
    private void endDrag() {
        if (mDragging) {
            mDragging = false;
            if (mOriginator != null) {
                mOriginator.setVisibility(View.VISIBLE);
                mOriginator = null;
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

    /**
     * Call this from the drag layer. Returns true once a drag is active, so the rest of the
     * gesture reaches onTouchEvent.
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
                mLastDropTarget = null;
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (mDragging && action == MotionEvent.ACTION_UP) {
                    drop(screenX, screenY);
                }
                endDrag();
                break;
        }
        return mDragging;
    }

    /**
     * No view takes over focus moves during a drag here.
     */
    public boolean dispatchUnhandledMove(View focused, int direction) {
        return false;
    }

    /**
     * Call this from the drag layer: moves the drag view and tells the targets under the finger.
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
            case MotionEvent.ACTION_MOVE: {
                mDragView.move(screenX, screenY);
                final int[] coordinates = mCoordinatesTemp;
                DropTarget dropTarget = findDropTarget(screenX, screenY, coordinates);
                // Enter and exit when the target under the finger changes, over while it stays.
                if (dropTarget != null) {
                    if (mLastDropTarget == dropTarget) {
                        dropTarget.onDragOver(mDragSource, coordinates[0], coordinates[1],
                                (int) mTouchOffsetX, (int) mTouchOffsetY, mDragView, mDragInfo);
                    } else {
                        if (mLastDropTarget != null) {
                            mLastDropTarget.onDragExit(mDragSource, coordinates[0], coordinates[1],
                                    (int) mTouchOffsetX, (int) mTouchOffsetY, mDragView, mDragInfo);
                        }
                        dropTarget.onDragEnter(mDragSource, coordinates[0], coordinates[1],
                                (int) mTouchOffsetX, (int) mTouchOffsetY, mDragView, mDragInfo);
                    }
                } else if (mLastDropTarget != null) {
                    mLastDropTarget.onDragExit(mDragSource, coordinates[0], coordinates[1],
                            (int) mTouchOffsetX, (int) mTouchOffsetY, mDragView, mDragInfo);
                }
                mLastDropTarget = dropTarget;
                break;
            }
            case MotionEvent.ACTION_UP:
                drop(screenX, screenY);
                endDrag();
                break;
            case MotionEvent.ACTION_CANCEL:
                endDrag();
                break;
        }
        return true;
    }

    /**
     * Returns true whenever a target is hit, whether or not it accepted the drop.
     */
    private boolean drop(float x, float y) {
        final int[] coordinates = mCoordinatesTemp;
        final DropTarget dropTarget = findDropTarget((int) x, (int) y, coordinates);
        if (dropTarget == null) {
            return false;
        }
        dropTarget.onDragExit(mDragSource, coordinates[0], coordinates[1],
                (int) mTouchOffsetX, (int) mTouchOffsetY, mDragView, mDragInfo);
        if (dropTarget.acceptDrop(mDragSource, coordinates[0], coordinates[1],
                (int) mTouchOffsetX, (int) mTouchOffsetY, mDragView, mDragInfo)) {
            dropTarget.onDrop(mDragSource, coordinates[0], coordinates[1],
                    (int) mTouchOffsetX, (int) mTouchOffsetY, mDragView, mDragInfo);
            mDragSource.onDropCompleted((View) dropTarget, true);
        } else {
            mDragSource.onDropCompleted((View) dropTarget, false);
        }
        return true;
    }

    /**
     * Later-added targets win where targets overlap. On a hit, dropCoordinates become the point's
     * position inside the target.
     */
    private DropTarget findDropTarget(int x, int y, int[] dropCoordinates) {
        final Rect r = mRectTemp;
        for (int i = mDropTargets.size() - 1; i >= 0; i--) {
            final DropTarget target = mDropTargets.get(i);
            target.getHitRect(r);
            target.getLocationOnScreen(dropCoordinates);
            // The hit rect is in parent coordinates; this moves it to screen coordinates.
            r.offset(dropCoordinates[0] - target.getLeft(), dropCoordinates[1] - target.getTop());
            if (r.contains(x, y)) {
                dropCoordinates[0] = x - dropCoordinates[0];
                dropCoordinates[1] = y - dropCoordinates[1];
                return target;
            }
        }
        return null;
    }

    private void recordScreenSize() {
        ((WindowManager) mContext.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay().getMetrics(mDisplayMetrics);
    }

    private static int clamp(int val, int min, int max) {
        if (val < min) {
            return min;
        } else if (val >= max) {
            return max - 1;
        } else {
            return val;
        }
    }

    /**
     * Interface to receive notifications when a drag starts or stops.
     */
    public interface DragListener {
        void onDragStart(DragSource source, Object info, int dragAction);

        void onDragEnd();
    }

    public void setDragListener(DragListener l) {
        mListener = l;
    }

    /**
     * Adds a DropTarget to the places that receive drop events during this drag.
     */
    public void addDropTarget(DropTarget target) {
        mDropTargets.add(target);
    }

    public void removeAllDropTargets() {
        mDropTargets = new ArrayList<DropTarget>();
    }
}
