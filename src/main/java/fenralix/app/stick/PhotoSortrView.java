/*
 * A drawing surface that holds a stack of ImageEntity objects the user can drag, scale and rotate
 * with MultiTouchController. The vector's order is the z-order: onDraw paints from first to last,
 * so the last entity is on top, and getDraggableObjectAtPoint searches from last to first, so the
 * topmost hit wins. That hit test also sets the shared selection field. onDraw outlines the
 * selected entity, and the close-button, replace and remove methods act only on it. onTouchEvent
 * first checks for a tap on the selected entity's close button, then hands the event to the
 * controller, which moves the entity through the MultiTouchObjectCanvas callbacks below.
 */
package fenralix.app.stick;

import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

import java.util.Vector;

import fenralix.app.R;
import fenralix.app.photoedit.CollageActivity;

public class PhotoSortrView extends View implements
        MultiTouchController.MultiTouchObjectCanvas<MultiTouchEntity> {

    /**
     * Modes are tested as bit flags in getPositionAndScale. Bit 1 allows rotation and bit 2 allows
     * separate X and Y scaling.
     */
    private static final int UI_MODE_ROTATE = 1;
    private static final int UI_MODE_ANISOTROPIC_SCALE = 2;
    /**
     * Random placement keeps a new entity's position at least 100 px from the left and right
     * display edges and 160 px from the top and bottom edges.
     */
    private static final float SCREEN_MARGIN_W = 100;
    private static final float SCREEN_MARGIN_H = 160;

    private Vector<MultiTouchEntity> m_vtImageEntities = new Vector<MultiTouchEntity>();
    private ImageEntity m_entitySelected = null;

    private MultiTouchController<MultiTouchEntity> multiTouchController = new MultiTouchController<MultiTouchEntity>(
            this);
    private MultiTouchController.PointInfo currTouchPoint = new MultiTouchController.PointInfo();

    private boolean mShowDebugInfo = false;
    private int mUIMode = UI_MODE_ROTATE;
    private Paint mLinePaintTouchPointCircle = new Paint();

    /**
     * Taken from the display metrics in the current orientation, not from this view's laid-out
     * size.
     */
    private int displayWidth, displayHeight;

    private Context m_context;

    private int mTouchSlop;
    private float mLastMotionX = 0.0f, mLastMotionY = 0.0f;
    private Handler mHandler = new Handler();

    private boolean mHasPerformedLongPress;
    private CheckForLongPress mPendingCheckForLongPress;

    public PhotoSortrView(Context context) {
        this(context, null);
    }

    public PhotoSortrView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public PhotoSortrView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        m_context = context;
        init(m_context);
    }

    private void init(Context ctx) {
        Resources r = ctx.getResources();

        mLinePaintTouchPointCircle.setColor(Color.YELLOW);
        mLinePaintTouchPointCircle.setStrokeWidth(5);
        mLinePaintTouchPointCircle.setStyle(Paint.Style.STROKE);
        mLinePaintTouchPointCircle.setAntiAlias(true);

        DisplayMetrics metrics = r.getDisplayMetrics();

        // Example: metrics of 1080x1920 give width 1080 and height 1920 in portrait, and 1920 by
        // 1080 in landscape, whichever order the metrics report them in.
        displayWidth = r.getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE ? Math.max(metrics.widthPixels, metrics.heightPixels) : Math.min(metrics.widthPixels, metrics.heightPixels);
        displayHeight = r.getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE ? Math.min(metrics.widthPixels, metrics.heightPixels) : Math.max(metrics.widthPixels, metrics.heightPixels);

        mTouchSlop = ViewConfiguration.get(m_context).getScaledTouchSlop();
    }

    /**
     * Gives every entity a fresh random position inside the margins, e.g. x in [100, displayWidth
     * - 100), and reloads it there.
     */
    public void loadImages(Context context) {
        int n = m_vtImageEntities.size();
        for (int i = 0; i < n; i++) {
            float x = (float) (Math.random() * (displayWidth - SCREEN_MARGIN_W * 2.0f)) + SCREEN_MARGIN_W;
            float y = (float) (Math.random() * (displayHeight - SCREEN_MARGIN_H * 2.0f)) + SCREEN_MARGIN_H;
            m_vtImageEntities.elementAt(i).load(context, x, y);
        }
    }

    /**
     * The close-button bitmap is decoded again on each call. The new entity is appended, so it
     * draws on top, and it is placed at a random spot inside the margins.
     */
    public void addImage(Context context, int resID) {
        final Bitmap bitmap = BitmapFactory.decodeResource(getResources(), R.drawable.close_button);
        BitmapDrawable drawable_close = new BitmapDrawable(getResources(), bitmap);

        ImageEntity entity = new ImageEntity(resID, context.getResources(), drawable_close);
        m_vtImageEntities.add(entity);
        float x = (float) (Math.random() * (displayWidth - SCREEN_MARGIN_W * 2.0f)) + SCREEN_MARGIN_W;
        float y = (float) (Math.random() * (displayHeight - SCREEN_MARGIN_H * 2.0f)) + SCREEN_MARGIN_H;
        entity.load(context, x, y);
        invalidate();
    }

    public void addImage(Context context, Drawable image, boolean isSticker) {
        final Bitmap bitmap = BitmapFactory.decodeResource(getResources(), R.drawable.close_button);
        BitmapDrawable drawable_close = new BitmapDrawable(getResources(), bitmap);

        ImageEntity entity = new ImageEntity(image, context.getResources(), drawable_close, isSticker);
        m_vtImageEntities.add(entity);
        // Fixed placement: horizontal center, a quarter of the way down. With 1080x1920 this gives
        // (540, 480).
        float x = (float) (displayWidth/2);
        float y = (float) (displayHeight/4);
        entity.load(context, x, y);
        invalidate();
    }

    public void replaceImage(Context context, Drawable image, String path) {
        // Acts only on the current selection; with nothing selected the call does nothing.
        if (m_entitySelected == null) {
            return;
        }

        m_entitySelected.UpdateImage(image);
        invalidate();
    }

    public void unloadImages() {
        int n = m_vtImageEntities.size();
        for (int i = 0; i < n; i++) {
            m_vtImageEntities.elementAt(i).unload();
        }
    }

    public void removeSelectedImage() {
        if (m_entitySelected == null) {
            return;
        }

        // Removing the entity from the vector stops both drawing and hit testing of it. The
        // selection is cleared so later calls can't act on the removed entity.
        m_vtImageEntities.removeElement(m_entitySelected);
        m_entitySelected = null;
        invalidate();
    }

    public void clearSelection() {
        m_entitySelected = null;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int n = m_vtImageEntities.size();
        for (int i = 0; i < n; i++) {
            ImageEntity entity = (ImageEntity) m_vtImageEntities.elementAt(i);
            // Each entity gets the selected flag only when it equals the current selection, so
            // exactly the selected one is outlined.
            m_vtImageEntities.elementAt(i).draw(canvas, entity.equals(m_entitySelected));
        }

        if (mShowDebugInfo) {
            drawMultitouchDebugMarks(canvas);
        }
    }

    public void trackballClicked() {
        // Cycles 1 → 2 → 0 → 1. Mode 1 rotates with uniform scale, mode 2 scales X and Y
        // separately without rotation, and mode 0 only scales uniformly.
        mUIMode = (mUIMode + 1) % (UI_MODE_ANISOTROPIC_SCALE + 1);
        invalidate();
    }

    private void drawMultitouchDebugMarks(Canvas canvas) {
        if (currTouchPoint.isDown()) {
            float[] xs = currTouchPoint.getXs();
            float[] ys = currTouchPoint.getYs();
            float[] pressures = currTouchPoint.getPressures();
            // Marks at most two touch points. Each circle's radius grows with pressure, e.g.
            // pressure 0.5 gives 50 + 40 = 90 px, and a line joins the two points when both are
            // down.
            int numPoints = Math.min(currTouchPoint.getNumTouchPoints(), 2);
            for (int i = 0; i < numPoints; i++)
                canvas.drawCircle(xs[i], ys[i], 50 + pressures[i] * 80,
                        mLinePaintTouchPointCircle);
            if (numPoints == 2)
                canvas.drawLine(xs[0], ys[0], xs[1], ys[1],
                        mLinePaintTouchPointCircle);
        }
    }

    /**
     * Set on ACTION_DOWN when the press lands on the selected entity's close button. While it is
     * set, moves are consumed here so the controller never drags the entity. ACTION_UP removes the
     * entity only if the finger is still over the button.
     */
    boolean isClickClose = false;

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        float eventX = event.getX();
        float eventY = event.getY();

        // Masking strips the pointer-index bits so multi-finger events still match these cases.
        switch (event.getAction() & MotionEvent.ACTION_MASK) {
        case MotionEvent.ACTION_UP:
            if (isClickClose && m_entitySelected != null) {
                if (m_entitySelected.isClickClose(eventX, eventY)) {
                    isClickClose = false;
                    removeSelectedImage();
                    return true;
                }
            }
            isClickClose = false;
            break;
        case MotionEvent.ACTION_DOWN:
            Log.e("onClick", "down1");
            if (m_entitySelected != null && m_entitySelected.isClickClose(eventX, eventY)) {
                isClickClose = true;
                return true;
            }
            isClickClose = false;
            break;
        case MotionEvent.ACTION_MOVE:
            if (isClickClose) {
                return true;
            }
            break;
        }
        // The selection is read after the controller runs, because its hit test can set or clear
        // it. Returning false when nothing is selected tells the framework this view doesn't want
        // the rest of the gesture.
        boolean retVal = multiTouchController.onTouchEvent(event);
        if (m_entitySelected == null) {
            return false;
        }
        return retVal;
    }

    private void postCheckForLongClick(int delayOffset) {
        mHasPerformedLongPress = false;
        if (mPendingCheckForLongPress == null) {
            mPendingCheckForLongPress = new CheckForLongPress();
        }
        // The delay is the system long-press timeout minus the given offset.
        // mHasPerformedLongPress is reset first, so only this posting's outcome counts.
        mHandler.postDelayed(mPendingCheckForLongPress, ViewConfiguration.getLongPressTimeout() - delayOffset);
    }

    private void removeLongPressCallback() {
        if (mPendingCheckForLongPress != null) {
            mHandler.removeCallbacks(mPendingCheckForLongPress);
        }
    }

    class CheckForLongPress implements Runnable {

        @Override
        public void run() {
            if (performLongClick()) {
                mHasPerformedLongPress = true;
            }
        }
    }

    @Override
    public boolean performLongClick() {
        // The long click is reported as handled whether or not an entity is selected.
        if (m_entitySelected == null) {
            return true;
        }

        CollageActivity collageActivity = (CollageActivity) m_context;

        return true;
    }

    /* ---------------- MultiTouchObjectCanvas implementation -------------- */

    @Override
    public MultiTouchEntity getDraggableObjectAtPoint(MultiTouchController.PointInfo touchPoint) {
        float x = touchPoint.getX(), y = touchPoint.getY();
        int n = m_vtImageEntities.size();
        // Scans from the top of the z-order downward and selects the first entity containing the
        // point.
        for (int i = n - 1; i >= 0; i--) {
            ImageEntity im = (ImageEntity) m_vtImageEntities.elementAt(i);
            if (im.containsPoint(x, y)) {
                m_entitySelected = im;
                return im;
            }
        }
        // A miss clears any selection. The view redraws only when there was one, so the outline
        // disappears.
        if (m_entitySelected != null) {
            m_entitySelected = null;
            invalidate();
        }
        return null;
    }

    @Override
    public void selectObject(MultiTouchEntity img, MultiTouchController.PointInfo touchPoint) {
        // The touch point is stored for the debug marks; a null img still records it and repaints.
        currTouchPoint.set(touchPoint);
        if (img != null) {
            // image를 선택하면 vector의 마지막으로 재배치항다.
            m_vtImageEntities.remove(img);
            // Remove-then-add keeps a single copy. At the end of the vector the entity draws on
            // top and is the first one hit-tested.
            m_vtImageEntities.add(img);
        }
        invalidate();
    }

    @Override
    public void getPositionAndScale(MultiTouchEntity img,
            MultiTouchController.PositionAndScale objPosAndScaleOut) {
        // The uniform scale is the mean of the two axis scales, e.g. 0.4 and 0.6 give 0.5. The
        // mode bits decide whether uniform scaling, per-axis scaling and rotation are enabled.
        objPosAndScaleOut.set(img.getCenterX(), img.getCenterY(),
                (mUIMode & UI_MODE_ANISOTROPIC_SCALE) == 0,
                (img.getScaleX() + img.getScaleY()) / 2,
                (mUIMode & UI_MODE_ANISOTROPIC_SCALE) != 0, img.getScaleX(),
                img.getScaleY(),
                ((mUIMode & UI_MODE_ROTATE) != 0), img.getAngle());
    }

    @Override
    public boolean setPositionAndScale(MultiTouchEntity img,
            MultiTouchController.PositionAndScale newImgPosAndScale, MultiTouchController.PointInfo touchPoint) {
        currTouchPoint.set(touchPoint);

        // The entity decides whether to accept the new geometry. The view redraws only when it
        // does, and the result is passed back to the caller.
        boolean ret = ((ImageEntity) img).setPos(newImgPosAndScale);
        if (ret) {
            invalidate();
        }
        return ret;
    }

    public ImageEntity getSelectedEntity() {
        return m_entitySelected;
    }

    /**
     * No part of an entity counts as a special grab or rotate area.
     */
    @Override
    public boolean pointInObjectGrabArea(MultiTouchController.PointInfo touchPoint,
            MultiTouchEntity img) {
        return false;
    }

    @Override
    public boolean pointInObjectRotateArea(MultiTouchController.PointInfo touchPoint,
            MultiTouchEntity img) {
        return false;
    }

}
