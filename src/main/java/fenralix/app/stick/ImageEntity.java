/*
 * Draws a drawable on a canvas using a center, scale and rotation angle held in inherited fields.
 * load sizes and positions the drawable. draw renders it rotated about its bounding-box center,
 * optionally with a red frame and a close icon at the frame's top-right corner. isClickClose tests
 * a touch against that icon after applying the same rotation. unload drops the drawable, so a
 * later load re-reads it from the resource id.
 */
package fenralix.app.stick;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;

public class ImageEntity extends MultiTouchEntity {
	public final static int STROKE_WIDTH = 3;
	public final static int STROKE_PADDING = 10;

	private final static double INITIAL_SCALE_FACTOR = 0.25;

	boolean mIsSticker = true;

	private transient Drawable mDrawable = null;

	private int mResourceId;

	private Drawable mCloseDrawable = null;

	/**
	 * Copies position, scale and angle from ref and shares its Drawable objects rather than
	 * duplicating them.
	 */
	public ImageEntity(ImageEntity ref, Resources res) {
		super(res);
		mDrawable = ref.mDrawable;
		mResourceId = ref.mResourceId;

		mScaleX = ref.mScaleX;
		mScaleY = ref.mScaleY;
		mCenterX = ref.mCenterX;
		mCenterY = ref.mCenterY;
		mAngle = ref.mAngle;

		mCloseDrawable = ref.mCloseDrawable;
	}

	/**
	 * Swaps the image and re-applies the current center, scale and angle with the new intrinsic
	 * size.
	 */
	public void UpdateImage(Drawable image) {
		mDrawable = image;
		mWidth = mDrawable.getIntrinsicWidth();
		mHeight = mDrawable.getIntrinsicHeight();
		setPos(mCenterX, mCenterY, mScaleX, mScaleY, mAngle);
	}
	public ImageEntity(int resId, Resources res, Drawable close) {
		super(res);
		mCloseDrawable = close;
		mResourceId = resId;
	}

	public ImageEntity(Drawable img, Resources res, Drawable close, boolean isSticker) {
		super(res);
		mCloseDrawable = close;
		mDrawable = img;
		mIsSticker = isSticker;
	}

	@Override
	public void draw(Canvas canvas, boolean stateReset) {
		// Nothing is drawn before load or after unload.
		if (mDrawable == null) {
			return;
		}
		canvas.save();

		float midX = (mMaxX + mMinX) / 2;
		float midY = (mMaxY + mMinY) / 2;

		// Rotation pivots on the box center; mAngle is in radians and is converted to degrees
		// here. The save/restore pair keeps the rotation from affecting later drawing.
		canvas.translate(midX, midY);
		canvas.rotate(mAngle * 180.0f / 3.1415927f);
		canvas.translate(-midX, -midY);

		if (stateReset) {
			Paint strokePaint = new Paint();

			strokePaint.setColor(Color.RED);

			strokePaint.setStrokeWidth(STROKE_WIDTH);

			// The frame sits STROKE_PADDING pixels outside the box, and each line runs one pixel
			// past the corners so the edges meet.
			canvas.drawLine((int)mMinX - STROKE_PADDING, (int)mMinY - STROKE_PADDING - 1,
					(int)mMinX - STROKE_PADDING, (int)mMaxY + STROKE_PADDING + 1, strokePaint);

			canvas.drawLine((int)mMaxX + STROKE_PADDING, (int)mMinY - STROKE_PADDING - 1,
					(int)mMaxX + STROKE_PADDING, (int)mMaxY + STROKE_PADDING + 1, strokePaint);

			canvas.drawLine((int)mMinX - STROKE_PADDING - 1, (int)mMinY - STROKE_PADDING,
					(int)mMaxX + STROKE_PADDING + 1, (int)mMinY - STROKE_PADDING, strokePaint);

			canvas.drawLine((int)mMinX - STROKE_PADDING - 1, (int)mMaxY + STROKE_PADDING,
					(int)mMaxX + STROKE_PADDING + 1, (int)mMaxY + STROKE_PADDING, strokePaint);

			int offsetX = mCloseDrawable.getIntrinsicWidth() / 2;
			int offsetY = mCloseDrawable.getIntrinsicWidth() / 2;

			// Centers the close icon on the frame's top-right corner.
			mCloseDrawable.setBounds((int) (mMaxX + STROKE_PADDING - offsetX),
					(int) (mMinY - STROKE_PADDING - offsetY),
					(int) (mMaxX + STROKE_PADDING + offsetX),
					(int) (mMinY - STROKE_PADDING + offsetY));
			mCloseDrawable.draw(canvas);
		}
		mDrawable.setBounds((int)mMinX, (int)mMinY,
				(int)mMaxX, (int)mMaxY);
		mDrawable.draw(canvas);

		canvas.restore();
	}

	@Override
	public void unload() {
		if ( mDrawable != null ) mDrawable = null;
	}

	@SuppressWarnings("deprecation")
	@Override
	public void load(Context ctx, float pickX, float pickY) {
		Resources res = ctx.getResources();

		getMetrics(res);

		mStartMidX = pickX;
		mStartMidY = pickY;

		if (mDrawable == null) {
			// A drawable passed directly to a constructor is kept; only a missing one is loaded
			// from mResourceId.
			mDrawable = res.getDrawable(mResourceId);
		}

		mWidth = mDrawable.getIntrinsicWidth();
		mHeight = mDrawable.getIntrinsicHeight();

		float scaleX;
		float scaleY;
		// Example: on first load, a sticker on a 1080x1920 display with a 200x100 image gets 1920
		// / 200 * 0.25 = 2.4, while non-stickers use 3.0. Later loads ignore the pick point and
		// restore the stored center and scale.
		if (mFirstLoad) {
			float scale = 3.0f;
			if (mIsSticker) {
				scale = (float) (Math.max(mDisplayWidth, mDisplayHeight)
						/ (float) Math.max(mWidth, mHeight) * INITIAL_SCALE_FACTOR);
			}
			scaleX = scale;
			scaleY = scale;
			mFirstLoad = false;
		} else {
			pickX = mCenterX;
			pickY = mCenterY;
			scaleX = mScaleX;
			scaleY = mScaleY;
		}

		setPos(pickX, pickY, scaleX, scaleY, mAngle);
	}

	/**
	 * Rotation and scale handles are never hit for this entity.
	 */
	@Override
	public boolean isClickRotate(float x, float y) {
		return false;
	}

	@Override
	public boolean isClickScale(float x, float y) {
		return false;
	}

	@Override
	public boolean isClickClose(float x, float y) {
		Matrix matrix = new Matrix();

		float centerX = (mMaxX - mMinX) / 2.0f + mMinX;
		float centerY = (mMaxY - mMinY) / 2.0f + mMinY;

		float[] toCoord = new float[] { mMaxX + STROKE_PADDING,
				mMinY - STROKE_PADDING };

		// Rotates the unrotated top-right frame corner about the box center, matching draw. The
		// touch must fall within half the icon's width and half its height of that point.
		matrix.postRotate((180.0f * mAngle) / 3.1415927f, centerX, centerY);

		int offsetX = mCloseDrawable.getIntrinsicWidth() / 2;
		int offsetY = mCloseDrawable.getIntrinsicHeight() / 2;

		float[] fromCoord = new float[2];
		matrix.mapPoints(fromCoord, toCoord);

		if ((x >= (fromCoord[0] - offsetX) && x <= (fromCoord[0] + offsetX))
				&& (y >= (fromCoord[1] - offsetY) && y <= (fromCoord[1] + offsetY))) {
			return true;
		}

		return false;
	}

}
