/*
 * An image-backed MultiTouchEntity. It draws its drawable inside its current bounds, rotated about
 * their center, with a red outline when selected. The drawable is either passed to the constructor
 * or fetched from a resource ID on load. The first load picks a starting scale; later loads reuse
 * the stored center and scale.
 */
package fenralix.app.stick;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;

public class TextEditEntity extends MultiTouchEntity {

    /**
     * Used only for stickers on first load: longest display side / longest image side × 0.25.
     * Example: 1920 / 480 × 0.25 = 1.0, so the image's longest side becomes a quarter of the
     * display's longest side.
     */
    private static final double INITIAL_SCALE_FACTOR = 0.25;

    transient private Drawable mDrawable = null;
    private Drawable mCloseDrawable = null;
    public static final int STROKE_WIDTH = 2;
    public static final int STROKE_PADDING = 2;

    private int mResourceId;
    public int idx;
    boolean mIsSticker = true;

    public TextEditEntity(int resID, Resources res, Drawable close_drawable) {
        super(res);
        mCloseDrawable = close_drawable;
        mResourceId = resID;
    }

    public TextEditEntity(Drawable image, Resources res, Drawable close_drawable, boolean isSticker) {
        super(res);
        mCloseDrawable = close_drawable;
        mDrawable = image;
        mIsSticker = isSticker;
    }

    /**
     * Geometry is copied, but the drawables are shared by reference. mIsSticker is not copied and
     * keeps its default of true.
     */
    public TextEditEntity(TextEditEntity orig, Resources res) {
        super(res);
        mDrawable = orig.mDrawable;
        mResourceId = orig.mResourceId;
        mScaleX = orig.mScaleX;
        mScaleY = orig.mScaleY;
        mCenterX = orig.mCenterX;
        mCenterY = orig.mCenterY;
        mAngle = orig.mAngle;
        mCloseDrawable = orig.mCloseDrawable;
    }

    /**
     * Takes the new image's intrinsic size, then reapplies the current center, scale and angle so
     * the bounds fit the new size.
     */
    public void UpdateImage(Drawable image) {
        mDrawable = image;

        mWidth = mDrawable.getIntrinsicWidth();
        mHeight = mDrawable.getIntrinsicHeight();
        setPos(mCenterX, mCenterY, mScaleX, mScaleY, mAngle);
    }

    @Override
    public void draw(Canvas canvas, boolean selected) {

        if (mDrawable == null) {
            // nothing to draw
            return;
        }

        canvas.save();

        // Rotation pivots on the center of the bounds. The angle is stored in radians and
        // converted to degrees for the canvas, e.g. π/2 becomes 90°.
        float px = (mMaxX + mMinX) / 2;
        float py = (mMaxY + mMinY) / 2;

        canvas.translate(px, py);
        canvas.rotate(mAngle * 180.0f / (float) Math.PI);
        canvas.translate(-px, -py);

        // Create a border around the bitmap
        if (selected) {
            Paint mDrawSelectedPaint = new Paint();
            mDrawSelectedPaint.setColor(Color.RED);
            mDrawSelectedPaint.setStrokeWidth(STROKE_WIDTH);

            // The outline sits STROKE_PADDING px outside the bounds. Each line runs one extra
            // pixel so the corners close.
            canvas.drawLine((int) this.mMinX - STROKE_PADDING, (int) this.mMinY - STROKE_PADDING - 1,
                    (int) this.mMinX - STROKE_PADDING, (int) this.mMaxY + STROKE_PADDING + 1, mDrawSelectedPaint);
            canvas.drawLine((int) this.mMaxX + STROKE_PADDING, (int) this.mMinY - STROKE_PADDING - 1,
                    (int) this.mMaxX + STROKE_PADDING, (int) this.mMaxY + STROKE_PADDING + 1, mDrawSelectedPaint);

            canvas.drawLine((int) this.mMinX - STROKE_PADDING - 1, (int) this.mMinY - STROKE_PADDING,
                    (int) this.mMaxX + STROKE_PADDING + 1, (int) this.mMinY - STROKE_PADDING, mDrawSelectedPaint);

            canvas.drawLine((int) this.mMinX - STROKE_PADDING - 1, (int) this.mMaxY + STROKE_PADDING,
                    (int) this.mMaxX + STROKE_PADDING + 1, (int) this.mMaxY + STROKE_PADDING, mDrawSelectedPaint);
        }
        // Bounds are set after the rotation is applied, so the image and its outline turn
        // together; restore then undoes the transform for later entities.
        mDrawable.setBounds((int) mMinX, (int) mMinY, (int) mMaxX, (int) mMaxY);
        mDrawable.draw(canvas);

        canvas.restore();

    }

    @Override
    public void unload() {
        // Only a drawable that came from a resource ID is dropped, since load can fetch it again
        // from that ID. A drawable passed in directly is kept.
        if (mResourceId != 0) {
            mDrawable = null;
        }
    }

    /**
     * The given size replaces the stored width and height before the main load uses them for scale
     * and position.
     */
    public void load(Context context, float centerX, float centerY, float width, float height) {
        mWidth = (int) width;
        mHeight = (int) height;
        load(context, centerX, centerY);
    }

    @Override
    public void load(Context context, float centerX, float centerY) {
        Resources res = context.getResources();
        getMetrics(res);

        mStartMidX = centerX;
        mStartMidY = centerY;

        // Fetched lazily, so after unload a later load brings the drawable back.
        if (mDrawable == null) {
            // load drawable
            mDrawable = res.getDrawable(mResourceId);
        }

        float scale_x;
        float scale_y;
        // The scale is chosen once. Non-stickers start at their natural size (scale 1).
        if (mFirstLoad) {
            // set scale
            if (mIsSticker) {
                scale_x = (float) (Math.max(mDisplayWidth, mDisplayHeight) / (float) Math.max(mWidth, mHeight) * INITIAL_SCALE_FACTOR);
            } else {
                scale_x = 1.f;
            }
            scale_y = scale_x;
            mFirstLoad = false;
        } else {
            // use current values
            mStartMidX = mCenterX;
            mStartMidY = mCenterY;
            scale_x = mScaleX;
            scale_y = mScaleY;
        }

        // The center passed is the start point offset by half the size. Example: start (540, 480)
        // with a 200x100 image gives (640, 530).
        setPos(mStartMidX + mWidth / 2, mStartMidY + mHeight / 2, scale_x, scale_y, mAngle);
    }

    /**
     * This entity has no close, rotate or scale handle, so all three hit tests report a miss.
     */
    @Override
    public boolean isClickClose(float x, float y) {
        return false;
    }

    @Override
    public boolean isClickRotate(float x, float y) {
        return false;
    }

    @Override
    public boolean isClickScale(float x, float y) {
        return false;
    }

}
