/*
 * Runs touch-driven drags of sticker cells in two modes chosen by setDragOption. In dragType 1 a
 * snapshot of the touched view is moved; in dragType 2 an outline with edge handles is rebuilt as
 * the finger moves, to resize the cell. A host layout forwards its touch and key events here, and
 * onInterceptTouchEvent records the down point. startDrag then creates a floating StickerDragView
 * anchored there; once mDragging is set, onTouchEvent moves or resizes it and reports enter, over
 * and exit to the registered drop targets. On release, drop hands the result to the target under
 * the finger, and endDrag reports the offset back to the parent cell, shows hidden views again and
 * removes the floating view.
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

/**
 * Holds the state of one drag at a time; the public now*, parentCell* and drag* fields are written
 * by setDragOption and startDrag and read back while the drag moves, resizes or ends.
 */
public class StickerDragController {
    /**
     * Indicates the drag is a move.
     */
    public static int DRAG_ACTION_MOVE = 0;

    /**
     * Indicates the drag is a copy.
     */
    public static int DRAG_ACTION_COPY = 1;

    private static final String TAG = "DragController";

    /**
     * Debugging output.
     */
    private static final boolean PROFILE_DRAWING_DURING_DRAG = false;

    /**
     * Vibrator duration for starting a drag.
     */
    private static final int VIBRATE_DURATION = 35;

    private Context mContext;

    /**
     * Callbacks
     */
    private StickerDragController.DragListener mListener;

    /**
     * The window token used as the parent for the DragView.
     */
    public IBinder mWindowToken;

    /**
     * The view that moves around while you drag.
     */
    private StickerDragView mDragView;

    /**
     * X coordinate of the down event.
     */
    private float mMotionDownX;

    /**
     * Y coordinate of the down event.
     */
    private float mMotionDownY;

    /**
     * Info about the screen for clamping.
     */
    private DisplayMetrics mDisplayMetrics = new DisplayMetrics();

    /**
     * The DragSource that initiated the drag.
     */
    private StickerDragSource mDragSource;

    /**
     * The object being dragged.
     */
    private Object mDragInfo;

    private Vibrator mVibrator;

    /**
     * Whether a drag is in progress.
     */
    private boolean mDragging;

    /**
     * X offset from the upper-left corner of the cell to where we touched.
     */
    private float mTouchOffsetX;

    /**
     * Y offset from the upper-left corner of the cell to where we touched.
     */
    private float mTouchOffsetY;

    /**
     * Rect to use for the expanding of the view originating the drag.
     */
    private Rect mRectTemp = new Rect();

    /**
     * Scratch array shared by startDrag, onTouchEvent, drop and findDropTarget; findDropTarget
     * overwrites it, so its contents are only meaningful right after the call that filled it.
     */
    private final int[] mCoordinatesTemp = new int[2];

    private InputMethodManager mInputMethodManager;

    /**
     * View passed to startDrag; endDrag makes its parent visible again and only calls back into
     * parentCell when it is non-null.
     */
    private View mOriginator;

    /**
     * Cell that receives endDrag with the final finger offset; it is set by setDragOption and must
     * be non-null before a drag started from a view ends.
     */
    public StickerImageCell parentCell = null;
    /**
     * 1 moves a snapshot and 2 resizes with a border; with any other value startDrag creates no
     * floating view and mDragging stays false.
     */
    public int dragType=0;
    /**
     * Screen position of the dragged view's top-left when the drag began, in pixels.
     */
    public float parentCellOriX;
    public float parentCellOriY;
    /**
     * Position given to setDragOption; added to parentCellOri* to form the reference point from
     * which reSize and endDrag measure the finger's offset.
     */
    public float parentCellPosX;
    public float parentCellPosY;
    /**
     * Edge dragged in resize mode: 1 left, 2 top, 3 right, 4 bottom; any other value leaves the
     * size unchanged in reSize.
     */
    public int dragPos=0;
    /**
     * Size of the view when the resize began; reSize derives every new size from these rather than
     * from the previous step.
     */
    public int nowWidth=0;
    public int nowHeight=0;
    public float nowX=0.f;
    public float nowY=0.f;
    /**
     * Replaced by a new empty list in removeAllDropTargets rather than cleared.
     */
    private ArrayList<StickerDropTarget> mDropTargets = new ArrayList<StickerDropTarget>();
    /**
     * Target the finger was over on the previous move, used to choose between enter, over and
     * exit; cleared on each ACTION_DOWN.
     */
    private StickerDropTarget mLastDropTarget;
    /**
     * Handle radius in pixels, reloaded from R.dimen.bubbleRadius before each border is drawn, so
     * the initial 10 only holds until then.
     */
    public int bubbleRadius = 10;
    /**
     * Finger offset last applied by reSize; a move that lands within 5 pixels of it is ignored.
     */
    public float nowOffsetX = 0.f;
    public float nowOffsetY = 0.f;
    private View mMoveTarget;

    /**
     * startDrag vibrates through mVibrator without a null check, so the context must supply the
     * vibrator service.
     */
    public StickerDragController(Context context) {
        mContext = context;
        mVibrator = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
    }
    /**
     * Starts a drag.
     */
    public void startDrag(View v, StickerDragSource source,
                          Object dragInfo, int dragAction) {

        // A source that refuses leaves every field and view unchanged.
        if (! source.allowDrag()) {
            return;
        }

        mOriginator = v;
        // The snapshot is taken before any view is hidden, so it shows the view as it looks now.
        Bitmap bmp = getViewBitmap(v);

        // Null when the drawing cache could not be built or memory ran out; the drag is then
        // abandoned.
        if (bmp == null) {
            return;
        }

        final int[] loc = mCoordinatesTemp;

        v.getLocationOnScreen(loc);
        int screenX = loc[0];
        int screenY = loc[1];

        // Screen top-left of the view; together with parentCellPos* this is the reference point
        // for finger offsets in reSize and endDrag.
        parentCellOriX = (float)screenX;
        parentCellOriY = (float)screenY;
        nowX = parentCellOriX;
        nowY = parentCellOriY;
        // Move mode: the snapshot is drawn exactly over the view, and for a move the view's parent
        // is hidden so only the floating copy shows until endDrag makes it visible again.
        if( dragType == 1 ) {
            startDrag (bmp, screenX, screenY, 0, 0,
                    bmp.getWidth(), bmp.getHeight(), source, dragInfo, dragAction);
            if (dragAction == DRAG_ACTION_MOVE) {
                ((View)v.getParent()).setVisibility(View.GONE);
            }
        } else if( dragType == 2 ) {
            // Resize mode: the snapshot is discarded and a border 2 × bubbleRadius larger in each
            // dimension is placed bubbleRadius up and left, so the outline sits on the view's
            // edges. Example: a 200×100 view at (50, 300) with radius 10 gets a 220×120 border at
            // (40, 290).
            nowWidth = v.getWidth();
            nowHeight = v.getHeight();
            bubbleRadius = (int)mContext.getResources().getDimension(R.dimen.bubbleRadius);
            bmp.recycle();
            bmp = getResizeBorder(v.getWidth(), v.getHeight());
            startDrag (bmp, screenX - bubbleRadius, screenY - bubbleRadius, 0, 0,
                    bmp.getWidth(), bmp.getHeight(), source, dragInfo, dragAction);
            ((FrameLayout)v.getParent()).getChildAt(1).setVisibility(View.GONE);
        }
        bmp.recycle();
    }

    /**
     * Draws a rectangle of the given size, inset by bubbleRadius, on a transparent ARGB bitmap,
     * plus a filled circle centred on each edge's midpoint, so the circles fit inside the padding.
     * Example: width 100, height 50 and radius 10 give a 120×70 bitmap, a rectangle from (10, 10)
     * to (110, 60), and circles at (60, 10), (110, 35), (60, 60) and (10, 35).
     */
    public Bitmap getResizeBorder( int width, int height ) {
        float strokeWidth = 2.f;
        bubbleRadius = (int)mContext.getResources().getDimension(R.dimen.bubbleRadius);
        Bitmap resizeBorder = Bitmap.createBitmap( width + bubbleRadius * 2, height + bubbleRadius * 2, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(resizeBorder);
        Paint paint = new Paint();
        paint.setColor(Color.parseColor("#ffffcc00"));
        // Stroke is 2 dp, converted to pixels for the screen density.
        paint.setStrokeWidth(Utils.convertDipToPixels(mContext, strokeWidth));
        // Four segments as x0, y0, x1, y1 groups: top, right, bottom, then left edge, clockwise
        // from the top-left corner.
        float[] points = {(float)bubbleRadius, (float)bubbleRadius, (float)(bubbleRadius + width), (float)bubbleRadius,
                (float)(bubbleRadius + width), (float)(bubbleRadius), (float)(bubbleRadius + width), (float)(bubbleRadius + height),
                (float)(bubbleRadius + width), (float)(bubbleRadius + height), (float)(bubbleRadius), (float)(bubbleRadius + height),
                (float)(bubbleRadius), (float)(bubbleRadius + height), (float)(bubbleRadius), (float)(bubbleRadius)};
        canvas.drawLines(points, paint);
        canvas.drawCircle((float)(bubbleRadius) + width / 2, (float)(bubbleRadius + 0), (float)bubbleRadius, paint);
        canvas.drawCircle((float)(width + bubbleRadius), (float)(height / 2 + bubbleRadius), (float)bubbleRadius, paint);
        canvas.drawCircle((float)(width / 2 + bubbleRadius), (float)(height + bubbleRadius), (float)bubbleRadius, paint);
        canvas.drawCircle((float)(bubbleRadius + 0), (float)(height / 2 + bubbleRadius), (float)bubbleRadius, paint);
        return resizeBorder;
    }

    /**
     * Starts a drag.
     *
     * @param b The bitmap to display as the drag image.
     * @param screenX The x position on screen of the left-top of the bitmap.
     * @param screenY The y position on screen of the left-top of the bitmap.
     * @param textureLeft The left edge of the region inside b to use.
     * @param textureTop The top edge of the region inside b to use.
     * @param textureWidth The width of the region inside b to use.
     * @param textureHeight The height of the region inside b to use.
     * @param source An object representing where the drag originated
     * @param dragInfo The data associated with the object that is being dragged
     * @param dragAction The drag action: either {@link #DRAG_ACTION_MOVE} or
     *        {@link #DRAG_ACTION_COPY}
     */
    public void startDrag(Bitmap b, int screenX, int screenY,
                          int textureLeft, int textureTop, int textureWidth, int textureHeight,
                          StickerDragSource source, Object dragInfo, int dragAction) {
        // The input method manager is looked up once and then cached.
        if (mInputMethodManager == null) {
            mInputMethodManager = (InputMethodManager)
                    mContext.getSystemService(Context.INPUT_METHOD_SERVICE);
        }
        // Hides the soft keyboard for the window that will host the drag view; mWindowToken must
        // be set through setWindowToken beforehand.
        mInputMethodManager.hideSoftInputFromWindow(mWindowToken, 0);

        // The listener runs before any drag state is set; StickerDragLayer registers its drop
        // targets here.
        if (mListener != null) {
            mListener.onDragStart(source, dragInfo, dragAction);
        }

        // Offset of the touch point from the bitmap's top-left, so the drag view keeps the same
        // part of the image under the finger; it relies on mMotionDownX/Y recorded by the
        // preceding ACTION_DOWN. Example: a down at (150, 300) with the bitmap at (100, 260) gives
        // (50, 40).
        final int registrationX = ((int) mMotionDownX) - screenX;
        final int registrationY = ((int) mMotionDownY) - screenY;

        final int dragRegionLeft = textureLeft;
        final int dragRegionTop = textureTop;

        // The same offset kept as floats, passed to every drop target callback.
        mTouchOffsetX = mMotionDownX - screenX;
        mTouchOffsetY = mMotionDownY - screenY;

        // From here on onInterceptTouchEvent returns true, so the host layout claims the gesture
        // and later events arrive at onTouchEvent.
        mDragging = true;
        // Start the drag
        mDragSource = source;
        mDragInfo = dragInfo;
        mVibrator.vibrate(VIBRATE_DURATION);

        mDragView = new StickerDragView(mContext, b,
                registrationX,
                registrationY,
                dragRegionLeft,
                dragRegionTop,
                textureWidth,
                textureHeight);
        // Shown at the down point itself; the registration offset decides where the bitmap lands
        // around that point.
        mDragView.show(mWindowToken, (int)mMotionDownX, (int)mMotionDownY);

    }

    /**
     * Copies the view's current drawing into a new bitmap by enabling its drawing cache with a
     * transparent background, then restores the caching flag and background color. Returns null if
     * the cache could not be built or an OutOfMemoryError occurred.
     */
    private Bitmap getViewBitmap(View v) {
        try {
            // Clearing focus and pressed state keeps those highlights out of the snapshot.
            v.clearFocus();
            v.setPressed(false);

            boolean willNotCache = v.willNotCacheDrawing();
            v.setWillNotCacheDrawing(false);

            // Reset the drawing cache background color to fully transparent
            // for the duration of this operation
            int color = v.getDrawingCacheBackgroundColor();
            v.setDrawingCacheBackgroundColor(0);

            // A cache built with another background color is discarded so that the new one is
            // drawn transparent.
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

            // A copy is needed because destroyDrawingCache just below releases the cache bitmap.
            Bitmap bitmap = Bitmap.createBitmap(cacheBitmap);

            // Restore the view
            v.destroyDrawingCache();
            v.setWillNotCacheDrawing(willNotCache);
            v.setDrawingCacheBackgroundColor(color);

            return bitmap;
        }
        catch (OutOfMemoryError e) {
            return null;
        }
    }
    /**
     * Call this from a drag source view like this:
     *
     *  <pre>
     *   @Override
     *  public boolean dispatchKeyEvent(KeyEvent event) {
     *      return mDragController.dispatchKeyEvent(event)
     *              || super.dispatchKeyEvent(event);
     *  }
     * </pre>
     */
    public boolean dispatchKeyEvent(KeyEvent event) {
        // Swallows every key while a drag is in progress and none otherwise, whatever the key.
        return mDragging;
    }

    /**
     * Stop dragging without dropping.
     */
    public void cancelDrag(int x, int y) {
        // No drop callbacks are sent, but the parent cell still receives endDrag with the finger's
        // final offset.
        endDrag(x,y);
    }

    /**
     * Acts only once per drag: a second call finds mDragging false and does nothing, which matters
     * because ACTION_UP calls it right after drop. The order of steps is: tell the parent cell the
     * offset, show the originator's parent, run onDragEnd (which clears the drop targets in
     * StickerDragLayer), then remove the floating view.
     */
    private void endDrag(int x, int y) {
        if (mDragging) {
            mDragging = false;
            if( mOriginator != null ) {
                // Offset of the release point from the reference point. Example: parentCellOriX
                // 100, parentCellPosX 20 and a release at x 180 give dx 60.
                float dx = (float) x - (parentCellPosX + parentCellOriX);
                float dy = (float) y - (parentCellPosY + parentCellOriY);
                parentCell.endDrag(dx, dy, dragType, dragPos);
                ((View)mOriginator.getParent()).setVisibility(View.VISIBLE);
            }
            if (mListener != null) {
                mListener.onDragEnd();
            }
            if( mDragView != null ) {
                mDragView.remove();
                mDragView = null;
            }
        }
    }

    /**
     * Call this from a drag source view.
     */
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // The return value is mDragging, so the host layout only claims the gesture once startDrag
        // has run.
        final int action = ev.getAction();
        if (action == MotionEvent.ACTION_DOWN) {
            // Display metrics are refreshed on each down, so the clamping below uses the current
            // display size.
            recordScreenSize();
        }

        // Raw screen coordinates, kept within 0 to width − 1 and 0 to height − 1.
        final int screenX = clamp((int) ev.getRawX(), 0, mDisplayMetrics.widthPixels);
        final int screenY = clamp((int) ev.getRawY(), 0, mDisplayMetrics.heightPixels);

        switch (action) {
            case MotionEvent.ACTION_DOWN:
                Log.e("InstaBookDragController", "StickerDragController onInterceptTouchEvent ACTION_DOWN: x=" + ev.getX() + ",y=" + ev.getY());
                mMotionDownX = screenX;
                mMotionDownY = screenY;
                // A new gesture forgets the target from the previous one.
                mLastDropTarget = null;
                break;
            case MotionEvent.ACTION_CANCEL:
                cancelDrag(screenX, screenY);
                break;
            case MotionEvent.ACTION_UP:
                Log.e("InstaBookDragController", "StickerDragController onInterceptTouchEvent ACTION_UP: x=" + ev.getX() + ",y=" + ev.getY());
                // Drops before ending, so targets are called while mDragging is still true;
                // endDrag then runs even when no drag was active, where it does nothing.
                if (mDragging) {
                    drop(screenX, screenY);
                }
                endDrag(screenX,screenY);
                break;
            case MotionEvent.ACTION_MOVE:
                Log.e("InstaBookDragController", "StickerDragController onInterceptTouchEvent ACTION_MOVE: x=" + ev.getX() + ",y=" + ev.getY());
                break;
        }
        return mDragging;
    }

    void setMoveTarget(View view) {
        mMoveTarget = view;
    }

    /**
     * Passes focus moves the layout could not handle to the view given to setMoveTarget; returns
     * false when none is set.
     */
    public boolean dispatchUnhandledMove(View focused, int direction) {
        return mMoveTarget != null && mMoveTarget.dispatchUnhandledMove(focused, direction);
    }

    /**
     * Rebuilds the resize border for the current finger position. The finger's offset from the
     * reference point changes only the dragged edge. For the left or top edge, the size shrinks as
     * the finger moves right or down and the origin shifts by the same amount; for the right or
     * bottom edge, only the size grows. Example: nowWidth 200, dragPos 1 and deltaX 30 give width
     * 170 with the origin 30 pixels further right.
     */
    public void reSize(int screenX, int screenY) {
        float deltaX = (float)screenX - (parentCellPosX + parentCellOriX);
        float deltaY = (float)screenY - (parentCellPosY + parentCellOriY);
        // Skips moves of less than 5 pixels (squared distance under 25) from the last applied
        // offset, which limits bitmap and window rebuilds.
        if( (nowOffsetX - deltaX) * (nowOffsetX - deltaX) + (nowOffsetY - deltaY) * (nowOffsetY - deltaY) < 25.f )
            return;
        nowOffsetX = deltaX;
        nowOffsetY = deltaY;
        int resetWidth = nowWidth;
        int resetHeight = nowHeight;
        int orgScreenX = (int)parentCellOriX;
        int orgScreenY = (int)parentCellOriY;
        if( dragPos == 1 ) {
            resetWidth = (int) (resetWidth - deltaX);
            orgScreenX = (int) (orgScreenX + deltaX);
        } else if( dragPos == 2 ) {
            resetHeight = (int) (resetHeight - deltaY);
            orgScreenY = (int) (orgScreenY + deltaY);
        } else if( dragPos == 3 ) {
            resetWidth = (int) (resetWidth + deltaX);
        } else if( dragPos == 4 ) {
            resetHeight = (int) (resetHeight + deltaY);
        }

        // Once the dragged edge passes the opposite one the size goes negative; such moves leave
        // the previous border in place.
        if( resetWidth >= 0 && resetHeight >= 0 ) {
            bubbleRadius = (int) mContext.getResources().getDimension(R.dimen.bubbleRadius);
            final Bitmap b = getResizeBorder(resetWidth, resetHeight);
            // The old floating view is removed and a new one created, because the bitmap size
            // changes.
            mDragView.remove();
            mDragView = new StickerDragView(mContext, b, orgScreenX - bubbleRadius,
                    orgScreenY - bubbleRadius, 0, 0, resetWidth + bubbleRadius * 2, resetHeight + bubbleRadius * 2);
            mDragView.show(mWindowToken, (orgScreenX - bubbleRadius) * 2, (orgScreenY - bubbleRadius) * 2);
            b.recycle();
        }
    }

    /*
     * Call this from a drag source view.
     */
    public boolean onTouchEvent(MotionEvent ev) {
        // Events are only consumed during a drag; otherwise false lets them pass on.
        if (!mDragging) {
            return false;
        }

        final int action = ev.getAction();
        final int screenX = clamp((int) ev.getRawX(), 0, mDisplayMetrics.widthPixels);
        final int screenY = clamp((int) ev.getRawY(), 0, mDisplayMetrics.heightPixels);

        switch (action) {
            case MotionEvent.ACTION_DOWN:
                Log.e("InstaBookDragController", "StickerDragController onTouchEvent ACTION_DOWN: x=" + ev.getX() + ",y=" + ev.getY());
                // Remember location of down touch
                mMotionDownX = screenX;
                mMotionDownY = screenY;
                break;
            case MotionEvent.ACTION_MOVE: {
                Log.e("InstaBookDragController", "StickerDragController onTouchEvent ACTION_MOVE: x=" + ev.getX() + ",y=" + ev.getY());
                if( dragType == 1 ) {
                    // Move mode follows the unclamped raw coordinates, while the hit test below
                    // uses the clamped ones.
                    mDragView.move((int)ev.getRawX(),(int)ev.getRawY());
                } else if( dragType == 2 ) {
                    reSize(screenX,screenY);
                }
                // Drag enter and leave events
                final int[] coordinates = mCoordinatesTemp;
                // Hit testing runs in both modes, after the floating view has been updated.
                StickerDropTarget dropTarget = findDropTarget(screenX, screenY, coordinates);

                if (dropTarget != null) {
                    // The same target as last time gets onDragOver; a new target first sends
                    // onDragExit to the old one, then onDragEnter to itself.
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
                } else {
                    // Leaving every target sends onDragExit to the one left behind.
                    if (mLastDropTarget != null) {
                        mLastDropTarget.onDragExit(mDragSource, coordinates[0], coordinates[1],
                                (int) mTouchOffsetX, (int) mTouchOffsetY, mDragView, mDragInfo);
                    }
                }
                // Stored even when null, so coming back to a target later counts as a new enter.
                mLastDropTarget = dropTarget;
                break;
            }
            case MotionEvent.ACTION_UP:
                Log.e("StickerDragController", "StickerDragController onTouchEvent ACTION_UP: x=" + ev.getX() + ",y=" + ev.getY());
                if (mDragging) {
                    drop(screenX, screenY);
                }
                endDrag(screenX, screenY);
                break;
            case MotionEvent.ACTION_CANCEL:
                cancelDrag(screenX, screenY);
                break;
        }

        // Claims every event while dragging, including actions the switch does not handle.
        return true;
    }
    /**
     * Sends onDragExit to the target under the point, then lets acceptDrop choose between onDrop
     * plus onDropCompleted(true), or onDropCompleted(false) alone. Returns true whenever a target
     * was hit, accepted or not, and false when none was. Each target is cast to View, so every
     * registered target must be a View.
     */
    private boolean drop(float x, float y) {
        final int[] coordinates = mCoordinatesTemp;
        final StickerDropTarget dropTarget = findDropTarget((int) x, (int) y, coordinates);
        if (dropTarget != null) {
            dropTarget.onDragExit(mDragSource, coordinates[0], coordinates[1],
                    (int) mTouchOffsetX, (int) mTouchOffsetY, mDragView, mDragInfo);
            if (dropTarget.acceptDrop(mDragSource, coordinates[0], coordinates[1],
                    (int) mTouchOffsetX, (int) mTouchOffsetY, mDragView, mDragInfo)) {
                dropTarget.onDrop(mDragSource, coordinates[0], coordinates[1],
                        (int) mTouchOffsetX, (int) mTouchOffsetY, mDragView, mDragInfo);
                mDragSource.onDropCompleted((View) dropTarget, true);
                return true;
            } else {
                mDragSource.onDropCompleted((View) dropTarget, false);
                return true;
            }
        }

        return false;
    }

    /**
     * Walks the targets from last added to first, so a later target wins where hit areas overlap.
     * getHitRect is in the parent's coordinates; shifting it by the screen location minus left and
     * top moves it into screen coordinates. On a hit, dropCoordinates is rewritten to the point
     * relative to the target's top-left: a target at screen (40, 500) and a point at (90, 520)
     * give (50, 20).
     */
    private StickerDropTarget findDropTarget(int x, int y, int[] dropCoordinates) {
        final Rect r = mRectTemp;
        final ArrayList<StickerDropTarget> dropTargets = mDropTargets;
        final int count = dropTargets.size();
        for (int i=count-1; i>=0; i--) {
            final StickerDropTarget target = dropTargets.get(i);

            target.getHitRect(r);
            target.getLocationOnScreen(dropCoordinates);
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
        ((WindowManager) mContext.getSystemService(Context.WINDOW_SERVICE)).
                getDefaultDisplay().getMetrics(mDisplayMetrics);
    }

    /**
     * The upper bound is exclusive: with max 1080, 1100 becomes 1079, and −5 becomes 0.
     */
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
     * Must be set before a drag starts; startDrag uses it to hide the keyboard and to show the
     * drag view.
     */
    public void setWindowToken(IBinder token) {
        mWindowToken = token;
    }

    /**
     * Interface to receive notifications when a drag starts or stops
     */
    public interface DragListener {

        /**
         * A drag has begun
         *
         * @param source An object representing where the drag originated
         * @param info The data associated with the object that is being dragged
         * @param dragAction The drag action: either {@link StickerDragController#DRAG_ACTION_MOVE}
         *        or {@link StickerDragController#DRAG_ACTION_COPY}
         */
        void onDragStart(StickerDragSource source, Object info, int dragAction);

        /**
         * The drag has ended
         */
        void onDragEnd();
    }

    /**
     * Only one listener is kept, so setting one replaces the previous.
     */
    public void setDragListener(StickerDragController.DragListener l) {
        mListener = l;
    }

    /**
     * Remove a previously installed drag listener.
     */
    public void removeDragListener(StickerDragController.DragListener l) {
        // Clears whichever listener is set, ignoring the argument.
        mListener = null;
    }

    /**
     * Add a DropTarget to the list of potential places to receive drop events.
     */
    public void addDropTarget(StickerDropTarget target) {
        // Duplicates are not filtered, so a target added twice is hit-tested twice.
        mDropTargets.add(target);
    }

    /**
     * Don't send drop events to <em>target</em> any more.
     */
    public void removeDropTarget(StickerDropTarget target) {
        mDropTargets.remove(target);
    }

    public void removeAllDropTargets() {
        mDropTargets = new ArrayList<StickerDropTarget>();
    }

    /**
     * Call before startDrag: dragType picks the drag mode there, and reSize and endDrag read
     * parentCell, the position and dragPos.
     */
    public void setDragOption( float x, float y, StickerImageCell parent, int type, int pos ) {
        parentCellPosX = x;
        parentCellPosY = y;
        parentCell = parent;
        dragType = type;
        dragPos = pos;
    }
}
