/*
 * Holds one item placed on a canvas, such as a picture, sticker or text image, and draws it
 * rotated about the centre of its box, with a focus frame and up to three corner icons.
 * Constructors choose the drawables and flags. load either places the item at a given top-left
 * with unit scale, or restores the stored centre, scale and angle, and passes the result to
 * setPos. draw and the three isClick tests both read the inherited mMinX/mMaxX/mMinY/mMaxY box and
 * mAngle, so the icons drawn and the areas tested sit at the same rotated corners.
 */
package fenralix.app.stick;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;


public class TextNewEditEntity extends MultiTouchEntity {



    /**
     * Being transient, this is null after Java deserialization; load fetches it again from
     * mResourceId whenever it is null.
     */
    private transient Drawable mDrawable = null;
    private Drawable mRotateDrawable = null;
    private Drawable mCloseDrawable = null;
    private Drawable mScaleDrawable = null;
    private int mResourceId;
    public int idx;

    public static final int STROKE_PADDING = 5;
    public static final int STROKE_WIDTH = 5;

    private static final double INITIAL_SCALE_FACTOR = 0.25;
    boolean mIsSticker = true;
    boolean mIsText = true;
    boolean mIsPhoto = false;

    /**
     * When false, draw shows no corner icons and every isClick test returns false, so the item can
     * only be shown, not edited through its icons.
     */
    boolean mIsTouchable = true;

    /**
     * Leaves mDrawable null so that load fetches it by id; this id is also what lets unload drop
     * the drawable.
     */
    public TextNewEditEntity(int res_id, Resources res, Drawable rotateDrawable)
    {
        super(res);
        mRotateDrawable =  rotateDrawable;
        mResourceId = res_id;
    }

    public TextNewEditEntity(Drawable drawable, Resources res, Drawable rotateDrawable, Drawable closeDrawable,
                             Drawable scaleDrawable, boolean bSticker, boolean bTextNo)
    {
        super(res);
        mRotateDrawable =  rotateDrawable;
        mCloseDrawable = closeDrawable;
        mScaleDrawable = scaleDrawable;
        mDrawable = drawable;
        mIsSticker = bSticker;
        mIsText = bTextNo;
    }
    public TextNewEditEntity(Drawable drawable, Resources res, Drawable rotateDrawable, Drawable closeDrawable,
                             Drawable scaleDrawable, boolean bSticker, boolean bTextNo, boolean bPhoto)
    {
        super(res);
        mRotateDrawable =  rotateDrawable;
        mCloseDrawable = closeDrawable;
        mScaleDrawable = scaleDrawable;
        mDrawable = drawable;
        mIsSticker = bSticker;
        mIsText = bTextNo;
        mIsPhoto = bPhoto;
    }
    public TextNewEditEntity(Drawable drawable, Resources res, Drawable rotateDrawable, Drawable closeDrawable,
                             boolean bSticker )
    {
        super(res);
        mRotateDrawable =  rotateDrawable;
        mCloseDrawable = closeDrawable;
        mDrawable = drawable;
        mIsSticker = bSticker;

    }
    public TextNewEditEntity(Drawable drawable, Resources res, Drawable rotateDrawable, Drawable closeDrawable,
                             boolean bSticker, boolean bText)
    {
        super(res);
        mRotateDrawable =  rotateDrawable;
        mCloseDrawable = closeDrawable;
        mDrawable = drawable;
        mIsSticker = bSticker;
        mIsText = bText;

    }

    /**
     * The Boolean is unboxed into mIsTouchable, so passing null throws a NullPointerException.
     */
    public TextNewEditEntity(Drawable drawable, Resources res, Boolean bTouchable)
    {
        // Plain image without control icons; touch handling is optional
        super(res);
        mDrawable = drawable;
        mIsTouchable =  bTouchable;
        mIsSticker = false;
        mIsText = false;

    }


    /**
     * Copies the image, the resource id and the pose. mScaleDrawable, mIsTouchable and the
     * sticker, text and photo flags are not copied and keep their field defaults. The Drawable
     * instance is shared with the source, not duplicated.
     */
    public TextNewEditEntity(TextNewEditEntity photo, Resources res){
        super(res);
        mDrawable = photo.mDrawable;
        mResourceId = photo.mResourceId;
        mScaleX = photo.mScaleX;
        mScaleY =  photo.mScaleY;
        mCenterX =   photo.mCenterX;
        mCenterY =  photo.mCenterY;
        mAngle =  photo.mAngle;

        mRotateDrawable =  photo.mRotateDrawable;
        mCloseDrawable = photo.mCloseDrawable;

    }

    /**
     * Takes the new image's intrinsic size and applies the current centre, scale and angle again,
     * so the item keeps its pose while its box fits the new image.
     */
    public void UpdateImage(Drawable image){

        mDrawable = image;
        mWidth = mDrawable.getIntrinsicWidth();
        mHeight = mDrawable.getIntrinsicHeight();
        setPos(mCenterX, mCenterY, mScaleX, mScaleY, mAngle);

    }

    @Override
    public  void draw(Canvas canvas, boolean bFocus) {

        if (mDrawable == null) {
            return;
        }
        // save and restore keep this rotation from affecting whatever is drawn on the canvas
        // afterwards.
        canvas.save();

        float cx = (mMaxX + mMinX) /2.0f;
        float cy = (mMaxY + mMinY) /2.0f;
        canvas.translate(cx, cy);
        // mAngle is in radians and Canvas.rotate takes degrees; an mAngle of 1.5708 turns the
        // canvas about 90 degrees around the box centre.
        canvas.rotate(mAngle*180.0f/3.1415927f);
        canvas.translate(-cx, -cy);
        mDrawable.setBounds( (int) (mMinX ), (int) (mMinY), (int) (mMaxX ), (int) mMaxY);
        mDrawable.draw(canvas);

        // The frame is four lines set STROKE_PADDING outside the box. Each line runs 2 pixels past
        // the others so they overlap at the corners.
        if ( bFocus )
        {
            Paint line = new Paint();
            line.setColor(0xff222450);
            line.setStrokeWidth(STROKE_WIDTH);
            canvas.drawLine((int) mMinX - STROKE_PADDING, (int)mMinY-STROKE_PADDING-2, (int) mMinX - STROKE_PADDING, (int) mMaxY+STROKE_PADDING+2, line);
            canvas.drawLine((int) mMaxX + STROKE_PADDING, (int) mMinY-STROKE_PADDING-2, (int) mMaxX + STROKE_PADDING, (int)  mMaxY+STROKE_PADDING+2, line);

            canvas.drawLine((int) mMinX-STROKE_PADDING-2, (int)mMinY-STROKE_PADDING, (int) mMaxX + STROKE_PADDING+2, (int) mMinY-STROKE_PADDING, line);
            canvas.drawLine((int) mMinX-STROKE_PADDING-2, (int)mMaxY+STROKE_PADDING, (int) mMaxX + STROKE_PADDING+2, (int)  mMaxY+STROKE_PADDING, line);

            // Each icon is an 80 by 80 square centred on its corner point. For the rotate icon
            // with mMaxX 300 and mMinY 100, that point is (305, 95) and the bounds are 265..345 by
            // 55..135.
            int imageWidth = 80/2;
            int imageHeight = 80/2;
            if (mRotateDrawable != null && mIsTouchable) {
                mRotateDrawable.setBounds((int) (mMaxX + STROKE_PADDING - imageWidth), (int) (mMinY - STROKE_PADDING - imageWidth), (int) (mMaxX + STROKE_PADDING + imageHeight), (int) (mMinY - STROKE_PADDING + imageHeight));
                mRotateDrawable.draw(canvas);
            }

            if (mCloseDrawable != null && mIsTouchable) {
                mCloseDrawable.setBounds((int) (mMinX - STROKE_PADDING - imageWidth), (int) (mMinY - STROKE_PADDING - imageWidth),
                        (int) (mMinX - STROKE_PADDING + imageHeight), (int) (mMinY - STROKE_PADDING + imageHeight));
                mCloseDrawable.draw(canvas);
            }
            if (mScaleDrawable != null && mIsTouchable) {
                mScaleDrawable.setBounds((int) (mMaxX + STROKE_PADDING - imageWidth), (int) (mMaxY + STROKE_PADDING - imageHeight),
                        (int) (mMaxX + STROKE_PADDING + imageWidth), (int) (mMaxY + STROKE_PADDING + imageHeight));
                mScaleDrawable.draw(canvas);
            }

        }
        canvas.restore();
    }

    @Override
    public void unload() {
        // Only an image loaded by resource id is dropped, because load can fetch it again. An
        // image passed in directly could not be restored.
        if (mResourceId != 0) {
            mDrawable = null;
        }
    }

    /**
     * The size is set before delegating, so a first load centres the item from it: x 100 with
     * width 200 gives centerX 200.
     */
    public void load(Context context, float x, float y, float width, float height) {
        mWidth = (int)width;
        mHeight = (int) height;
        load(context, x, y);

    }


    @Override
    public void load(Context context,  float x, float y){
        Resources res = context.getResources();


        getMetrics( res );
        mStartMidX = x;
        mStartMidY = y;
        if (mDrawable == null ) {
            mDrawable = res.getDrawable(mResourceId);
        }

        float centerX, centerY;
        float scaleX, scaleY, angle ;

        // On the first load, (x, y) is the top-left corner, scale is 1, and the angle is kept.
        // Later loads, such as after unload, reuse the stored pose so the item does not jump.
        if ( mFirstLoad ) {

            centerX = x + mWidth/2;
            centerY = y + mHeight/2;
            scaleX =1.0f;
            scaleY = 1.0f;
            angle =   mAngle;
            mFirstLoad = false;

        }
        else {
            centerX = mCenterX;
            centerY = mCenterY;
            scaleX = mScaleX;
            scaleY = mScaleY;
            angle =  mAngle ;
        }


        setPos(centerX, centerY, scaleX, scaleY, angle);
    }

    /**
     * The unrotated top-right point (mMaxX+5, mMinY-5) is turned about the box centre, as draw
     * does, and the touch is tested against a square 40 pixels each side of the turned point,
     * which matches the drawn icon. The square stays axis-aligned, and its edges count as hits.
     */
    @Override
    public boolean isClickRotate(float x, float y)
    {
        if ( !mIsTouchable )
            return false;

        Matrix matrix = new Matrix();

        float cx = (mMaxX-mMinX) /2.0f + mMinX;
        float cy = (mMaxY-mMinY) /2.0f+ mMinY;
        final float[] pts = {mMaxX + STROKE_PADDING, mMinY - STROKE_PADDING};

        matrix.postRotate(mAngle*180.0f/3.1415927f ,cx,cy);
        float[] destPts =  new float[2];

        matrix.mapPoints( destPts, pts );

        int imageWidth = 40;
        boolean result = ((x >= destPts[0] - imageWidth) && (x <= destPts[0] + imageWidth) && (y >= destPts[1] - imageWidth) && (y <= destPts[1] + imageWidth ));

        return result;
    }

    /**
     * Same test as isClickRotate, around the top-left point (mMinX-5, mMinY-5) where the close
     * icon is drawn.
     */
    @Override
    public boolean isClickClose(float x, float y)
    {
        if ( !mIsTouchable )
            return false;
        Matrix matrix = new Matrix();

        float cx = (mMaxX-mMinX) /2.0f + mMinX;
        float cy = (mMaxY-mMinY) /2.0f+ mMinY;
        final float[] pts = {mMinX - STROKE_PADDING, mMinY - STROKE_PADDING};

        matrix.postRotate( mAngle*180.0f/3.1415927f ,cx,cy);
        float[] destPts =  new float[2];

        matrix.mapPoints( destPts, pts );

        int imageWidth = 40;
        boolean result = ((x >= destPts[0] - imageWidth) && (x <= destPts[0] + imageWidth) && (y >= destPts[1] - imageWidth) && (y <= destPts[1] + imageWidth ));

        return result;


    }
    /**
     * Same test around the bottom-right point (mMaxX+5, mMaxY+5) where the scale icon is drawn.
     */
    @Override
    public boolean isClickScale(float x, float y)
    {
        if ( !mIsTouchable )
            return false;

        Matrix matrix = new Matrix();

        float cx = (mMaxX-mMinX) /2.0f + mMinX;
        float cy = (mMaxY-mMinY) /2.0f+ mMinY;
        final float[] pts = {mMaxX + STROKE_PADDING, mMaxY + STROKE_PADDING};

        matrix.postRotate( mAngle*180.0f/3.1415927f ,cx,cy);
        float[] destPts =  new float[2];

        matrix.mapPoints( destPts, pts );

        int imageWidth = 40;
        boolean result = ((x >= destPts[0] - imageWidth) && (x <= destPts[0] + imageWidth) && (y >= destPts[1] - imageWidth) && (y <= destPts[1] + imageWidth ));

        return result;


    }

}
