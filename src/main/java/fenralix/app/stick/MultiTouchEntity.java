package fenralix.app.stick;

import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.util.DisplayMetrics;

import java.io.Serializable;

/**
 * An object on a multi-touch canvas: its unscaled size, centre, scale and angle (radians), and
 * the axis-aligned bounds (before rotation) that setPos derives from them.
 */
public abstract class MultiTouchEntity implements Serializable {

    protected boolean mFirstLoad = true;

    /** Unscaled size of the content. */
    protected int mWidth, mHeight;

    /** Display size, following the current orientation. */
    protected int mDisplayWidth, mDisplayHeight;

    protected float mCenterX, mCenterY, mScaleX = 1.0f, mScaleY = 1.0f, mAngle;

    /** Bounds around the centre, scaled but not rotated. */
    protected float mMinX, mMaxX, mMinY, mMaxY;

    /** Point given to the last load. */
    protected float mStartMidX, mStartMidY;

    /** UI mode bits the canvas set for this entity (e.g. rotate while its handle is held). */
    protected int mUIMode;

    public MultiTouchEntity(Resources res) {
        getMetrics(res);
    }

    protected void getMetrics(Resources res) {
        DisplayMetrics metrics = res.getDisplayMetrics();
        boolean landscape = res.getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;
        mDisplayWidth = landscape ? Math.max(metrics.widthPixels, metrics.heightPixels) : Math.min(metrics.widthPixels, metrics.heightPixels);
        mDisplayHeight = landscape ? Math.min(metrics.widthPixels, metrics.heightPixels) : Math.max(metrics.widthPixels, metrics.heightPixels);
    }

    public abstract void draw(Canvas canvas, boolean selected);

    public abstract void load(Context context, float startMidX, float startMidY);

    public abstract void unload();

    public abstract boolean isClickRotate(float x, float y);

    public abstract boolean isClickScale(float x, float y);

    public abstract boolean isClickClose(float x, float y);

    public boolean setPos(MultiTouchController.PositionAndScale newPos) {
        return setPos(newPos.getXOff(), newPos.getYOff(), newPos.getScaleX(), newPos.getScaleY(), newPos.getAngle());
    }

    /**
     * Moves the centre and sets scale and angle. A non-positive scale, or bounds lying wholly off
     * the display, are refused and nothing changes.
     */
    protected boolean setPos(float centerX, float centerY, float scaleX, float scaleY, float angle) {
        if (scaleX <= 0 || scaleY <= 0) return false;
        float halfW = mWidth * scaleX / 2.0f;
        float halfH = mHeight * scaleY / 2.0f;
        float minX = centerX - halfW, maxX = centerX + halfW;
        float minY = centerY - halfH, maxY = centerY + halfH;
        if (maxX < 0 || minX > mDisplayWidth || maxY < 0 || minY > mDisplayHeight) return false;
        mCenterX = centerX;
        mCenterY = centerY;
        mScaleX = scaleX;
        mScaleY = scaleY;
        mAngle = angle;
        mMinX = minX;
        mMaxX = maxX;
        mMinY = minY;
        mMaxY = maxY;
        return true;
    }

    /**
     * The point is turned back by mAngle about the centre of the bounds, then tested against them.
     */
    public boolean containsPoint(float x, float y) {
        float cx = (mMinX + mMaxX) / 2.0f, cy = (mMinY + mMaxY) / 2.0f;
        double cos = Math.cos(-mAngle), sin = Math.sin(-mAngle);
        float dx = x - cx, dy = y - cy;
        float rx = (float) (cx + dx * cos - dy * sin);
        float ry = (float) (cy + dx * sin + dy * cos);
        return rx >= mMinX && rx <= mMaxX && ry >= mMinY && ry <= mMaxY;
    }

    public float getCenterX() {
        return mCenterX;
    }

    public float getCenterY() {
        return mCenterY;
    }

    public float getScaleX() {
        return mScaleX;
    }

    public float getScaleY() {
        return mScaleY;
    }

    public float getAngle() {
        return mAngle;
    }
}
