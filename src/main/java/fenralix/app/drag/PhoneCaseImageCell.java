package fenralix.app.drag;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;

import fenralix.app.data.PhoneCaseFile;
import fenralix.app.data.PhoneCaseInfo;
import fenralix.app.phonecase.PhoneCaseEditActivity;
import fenralix.app.utils.Utils;

/**
 * Image cell for the phone-case editor: pans and pinch-zooms its bitmap through an image matrix,
 * and swaps its image with another cell when one is dragged onto the other.
 */
public class PhoneCaseImageCell extends ImageView implements DragSource,
		DropTarget, View.OnTouchListener, View.OnLongClickListener {
	// Previous image of the drop target, handed over to the drag source once
	// the drop completes.
	private static Drawable tempDrawable;
	/**
	 * These temp fields are static, so all cells share them. onDrop on the target fills them, and
	 * onDropCompleted on the source reads them, so only one swap can be in flight at a time.
	 */
	private static int tempOrgImgHeight;
	private static int tempOrgImgWidth;
	public static PhoneCaseFile tempPhotoFrameFile;
	private static int tempRotate;

	private DragController dragger = null;

	public Matrix matrix = new Matrix();
	public Matrix savedMatrix = new Matrix();
	public Matrix savedMatrix2 = new Matrix();

	public int mOrgImgWidth, mOrgImgHeight;
	public PhoneCaseFile photoFrameFile;
	private PhoneCaseInfo.PhoneCaseImgInfo imgInfo;
	public int mRotate = 0;

	private static final int NONE = 0;
	private static final int DRAG = 1; // drag
	private static final int ZOOM = 2; // zoom

	private int mode = NONE;

	private PointF start = new PointF();
	private PointF mid = new PointF();
	private float oldDist = 1f;

	private float m_fFrameLeft, m_fFrameRight, m_fFrameTop, m_fFrameBottom;
	private float mOrgFrameLeft, mOrgFrameRight, mOrgFrameTop, mOrgFrameBottom;
	private float mCropLeft, mCropRight, mCropTop, mCropBottom;
	private float m_nFrameScale;

	private boolean isInit = false;
	long prevtimes = 0;

	Context mContext;

	public PhoneCaseImageCell(Context context) {
		this(context, null);
	}

	public PhoneCaseImageCell(final Context context, AttributeSet attr) {
		this(context, attr, 0);
	}

	public PhoneCaseImageCell(final Context context, AttributeSet attr, int i) {
		super(context, attr, i);
		mContext = context;
		this.setOnTouchListener(this);
		this.setScaleType(ScaleType.MATRIX);
	}

	/**
	 * Sets the DragController. It is used to set up this cell so it can listen
	 * for long-press events to initiate dragging.
	 * 
	 * @param dragger
	 *            The DragController that controls the drag and drop.
	 */
	@Override
	public void setDragController(DragController dragger) {
		this.dragger = dragger;
	}

	/**
	 * Called when the drag action ends.
	 * 
	 * @param success
	 *            True if the drag was successful; false if that drag was
	 *            cancelled.
	 */
	@Override
	public void onDropCompleted(View target, boolean success) {
		// Runs on the source after onDrop on the target has stored the target's old state. The
		// source takes that state, so the two cells end up swapped.
		if (success) {
			setImageDrawable(tempDrawable);
			mRotate = tempRotate;
			photoFrameFile = tempPhotoFrameFile;
			mOrgImgWidth = tempOrgImgWidth;
			mOrgImgHeight = tempOrgImgHeight;
			tempDrawable = null;
		}
	}

	/**
	 * Handles an object being dropped on the DropTarget by keeping this cell's
	 * current image for the source and taking over the source cell's image.
	 * 
	 * @param source
	 *            The cell that is the source of the drag.
	 * @param x
	 *            X coordinate of the drop location
	 * @param y
	 *            Y coordinate of the drop location
	 * @param xOffset
	 *            Horizontal offset with the object being dragged where the
	 *            original touch happened
	 * @param yOffset
	 *            Vertical offset with the object being dragged where the
	 *            original touch happened
	 * @param dragView
	 *            The DragView that's being dragged around on screen.
	 * @param dragInfo
	 *            Data associated with the object being dragged
	 * 
	 */
	@Override
	public void onDrop(DragSource source, int x, int y, int xOffset,
			int yOffset, DragView dragView, Object dragInfo) {

		// The drag source is assumed to be another PhoneCaseImageCell; any other DragSource fails
		// this cast.
		ImageView icon = (ImageView) source;
		PhoneCaseImageCell cell = ((PhoneCaseImageCell) icon);
		Drawable iconDrawable = icon.getDrawable();

		if (iconDrawable != null) {
			tempPhotoFrameFile = photoFrameFile;
			tempDrawable = getDrawable();
			tempRotate = mRotate;
			tempOrgImgWidth = mOrgImgWidth;
			tempOrgImgHeight = mOrgImgHeight;
			setImageDrawable(iconDrawable);
			mRotate = cell.mRotate;
			photoFrameFile = cell.photoFrameFile;
			mOrgImgWidth = cell.mOrgImgWidth;
			mOrgImgHeight = cell.mOrgImgHeight;
		}
	}

	@Override
	public void onDragEnter(DragSource source, int x, int y, int xOffset,
			int yOffset, DragView dragView, Object dragInfo) {

	}

	@Override
	public void onDragOver(DragSource source, int x, int y, int xOffset,
			int yOffset, DragView dragView, Object dragInfo) {

	}

	/**
	 * Called when the drag has left this cell and it hasn't been dropped here.
	 * 
	 * @param source
	 *            The cell that is the source of the drag.
	 * @param x
	 *            X coordinate of the drop location
	 * @param y
	 *            Y coordinate of the drop location
	 * @param xOffset
	 *            Horizontal offset with the object being dragged where the
	 *            original touch happened
	 * @param yOffset
	 *            Vertical offset with the object being dragged where the
	 *            original touch happened
	 * @param dragView
	 *            The DragView that's being dragged around on screen.
	 * @param dragInfo
	 *            Data associated with the object being dragged
	 * 
	 */
	@Override
	public void onDragExit(DragSource source, int x, int y, int xOffset,
			int yOffset, DragView dragView, Object dragInfo) {
		setPadding(0, 0, 0, 0);
	}

	@Override
	public boolean acceptDrop(DragSource source, int x, int y, int xOffset,
			int yOffset, DragView dragView, Object dragInfo) {
		return true;
	}

	@Override
	public Rect estimateDropLocation(DragSource source, int x, int y,
			int xOffset, int yOffset, DragView dragView, Object dragInfo,
			Rect recycle) {
		return null;
	}

	@Override
	public boolean allowDrag() {
		return true;
	}

	@Override
	public boolean performClick() {
		return super.performClick();
	}

	@Override
	public boolean performLongClick() {
		return super.performLongClick();
	}

	@Override
	protected void onLayout(boolean changed, int left, int top, int right,
			int bottom) {
		super.onLayout(changed, left, top, right, bottom);
		// init needs the view size, so it runs on the first layout after each image change. Every
		// setImage* override resets isInit.
		if (isInit == false) {
			init();
			isInit = true;
		}
	}

	public void updateImageBitmap(Bitmap aBmp) {
		// Keeps the current pan and zoom across the bitmap swap. setImageBitmap still resets
		// isInit, so the next layout runs init again.
		Matrix curMatrix = this.getImageMatrix();
		this.setImageBitmap(aBmp);
		setImageMatrix(curMatrix);

		mOrgImgWidth = aBmp.getWidth();
		mOrgImgHeight = aBmp.getHeight();
	};

	public PhoneCaseFile doSaveChange() {
		float[] values = new float[9];
		matrix.getValues(values);

		float sx = values[0];
		float sy = values[4];

		float aWidth = mOrgImgWidth * sx;
		float aHeight = mOrgImgHeight * sy;

		// Maps view coordinates back to frame units. With m_nFrameScale 2, translate-x 30,
		// m_fFrameLeft 20 and mOrgFrameLeft 10, mImageLeft = 10 + (30 - 20) / 2 = 15.
		photoFrameFile.mImageLeft = mOrgFrameLeft + (values[2] - m_fFrameLeft)
				/ m_nFrameScale;
		photoFrameFile.mImageTop = mOrgFrameTop + (values[5] - m_fFrameTop)
				/ m_nFrameScale;
		photoFrameFile.mImageBottom = mOrgFrameBottom + (values[5] + aHeight - m_fFrameBottom)
				/ m_nFrameScale;
		photoFrameFile.mImageRight = mOrgFrameRight + (values[2] + aWidth - m_fFrameRight)
				/ m_nFrameScale;

		// Gives the crop rectangle in bitmap pixels. With mCropLeft 20, translate-x -40 and sx
		// 0.5, this is (20 + 40) / 0.5 = 120. It uses values[0] and values[4] as the scales, which
		// holds because this class only ever translates and scales the matrix.
		photoFrameFile.mCropLeft = (mCropLeft - values[2]) / sx;
		photoFrameFile.mCropTop = (mCropTop - values[5]) / sy;
		photoFrameFile.mCropRight = mOrgImgWidth
				- (aWidth + values[2] - mCropRight) / sx;
		photoFrameFile.mCropBottom = mOrgImgHeight
				- (aHeight + values[5] - mCropBottom) / sy;
		photoFrameFile.m_nRotation = mRotate;

		for (int i = 0; i < 9; i++) {
			photoFrameFile.mMatrixValues[i] = values[i];
		}
		photoFrameFile.mIsEdited = true;

		return photoFrameFile;
	};

	public void setImageFile(PhoneCaseFile aFile,
			PhoneCaseInfo.PhoneCaseImgInfo pInfo) {
		photoFrameFile = new PhoneCaseFile(aFile);
		mRotate = photoFrameFile.m_nRotation;
		Bitmap aBitmap = Utils.getSafeDecodeBitmapAndRotate(
				photoFrameFile.m_strFilePath, 1000, photoFrameFile.m_nRotation);
		this.setImageBitmap(aBitmap);

		mOrgImgWidth = aBitmap.getWidth();
		mOrgImgHeight = aBitmap.getHeight();
		imgInfo = pInfo;
	};

	@Override
	public void setImageBitmap(Bitmap bm) {
		super.setImageBitmap(bm);
		isInit = false;
	}

	@Override
	public void setImageDrawable(Drawable drawable) {
		super.setImageDrawable(drawable);
		isInit = false;
	}

	@Override
	public void setImageResource(int resId) {
		super.setImageResource(resId);
		isInit = false;
	}

	protected void init() {
		initFrameLayout();

		// Restores a saved edit by reversing doSaveChange. mIsEdited is cleared, so a later init
		// (for example through Format) refits the image instead of restoring it again.
		if (photoFrameFile != null && photoFrameFile.mIsEdited == true) {
			float[] values = new float[9];
			for (int i = 0; i < 9; i++) {
				values[i] = photoFrameFile.mMatrixValues[i];
			}
			matrix.setValues(values);

			setImageMatrix(matrix);

			float sx = values[0];
			float sy = values[4];

			float aWidth = mOrgImgWidth * sx;
			float aHeight = mOrgImgHeight * sy;

			mCropLeft = photoFrameFile.mCropLeft * sx + values[2];
			mCropTop = photoFrameFile.mCropTop * sy + values[5];
			mCropRight = aWidth + values[2]
					- (mOrgImgWidth - photoFrameFile.mCropRight) * sx;
			mCropBottom = aHeight + values[5]
					- (mOrgImgHeight - photoFrameFile.mCropBottom) * sy;

			savedMatrix.set(matrix);
			photoFrameFile.mIsEdited = false;
			// After a restore, the stored rotation is replaced by the file's EXIF orientation.
			photoFrameFile.m_nRotation = Utils
					.GetExifOrientation(photoFrameFile.m_strFilePath);
		} else {
			setImageMatrix(matrix);
			setImagePit();
			savedMatrix.set(matrix);
		}
	}

	public void initFrameLayout() {
		mOrgFrameLeft = imgInfo.x;
		mOrgFrameRight = imgInfo.x + imgInfo.wid;

		mOrgFrameTop = imgInfo.y;
		mOrgFrameBottom = imgInfo.y + imgInfo.hei;

		// View pixels per frame unit. For example, a width of 600 and wid of 300 give 2.
		m_nFrameScale = getWidth() / imgInfo.wid;
		m_fFrameLeft = mOrgFrameLeft * m_nFrameScale;
		m_fFrameRight = mOrgFrameRight * m_nFrameScale;
		m_fFrameTop = mOrgFrameTop * m_nFrameScale;
		m_fFrameBottom = mOrgFrameBottom * m_nFrameScale;

		mCropLeft = 0;
		mCropRight = m_fFrameRight - m_fFrameLeft;
		mCropTop = 0;
		mCropBottom = m_fFrameBottom - m_fFrameTop;
	}

	/**
	 * Scales the image so it covers the whole cell, using the smallest uniform scale that does so.
	 * It centres the image only along the cell's shorter side. For example, a 400x300 cell and an
	 * 800x400 image first get sx 0.5, but the height of 200 is under 300, so the scale becomes
	 * 0.75. That gives 600x300 with translate-y 0.
	 */
	public void setImagePit() {
		float[] values = new float[9];
		matrix.getValues(values);

		int cellWidth = getWidth();
		int cellHeight = getHeight();

		Drawable drawable = getDrawable();
		if (drawable == null) {
			return;
		}

		int iWidth = drawable.getIntrinsicWidth();
		int iHeight = drawable.getIntrinsicHeight();

		values[2] = 0;// tranX
		values[5] = 0;// tranY

		if (cellWidth > cellHeight) {
			values[0] = 1.0f * cellWidth / iWidth;// sx
			values[4] = values[0]; // sy
			if ((int) (values[4] * iHeight) < cellHeight) {
				values[4] = 1.0f * cellHeight / iHeight;
				values[0] = values[4];
			}
		} else {
			values[4] = 1.0f * cellHeight / iHeight;
			values[0] = values[4]; // sx
			if ((int) (values[0] * iWidth) < cellWidth) {
				values[0] = 1.0f * cellWidth / iWidth;// sx
				values[4] = values[0]; // sy
			}
		}

		int w = (int) (iWidth * values[0]);
		int h = (int) (iHeight * values[4]);

		if (cellWidth > cellHeight) {
			values[5] = cellHeight / 2.0f - h / 2.0f;
		} else {
			values[2] = cellWidth / 2.0f - w / 2.0f;
		}

		matrix.setValues(values);
		setImageMatrix(matrix);
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		ImageView view = (ImageView) v;
		boolean ret = false;
		switch (event.getAction() & MotionEvent.ACTION_MASK) {
		case MotionEvent.ACTION_DOWN: //
			savedMatrix.set(matrix);
			start.set(event.getX(), event.getY());
			mode = DRAG;
			// The long-click listener is armed only until the first MOVE or UP. A long press
			// therefore starts a drag only if no move event arrived in between.
			this.setOnLongClickListener(this);

			prevtimes = System.currentTimeMillis();
			break;
		case MotionEvent.ACTION_POINTER_DOWN:
			oldDist = spacing(event);
			// A pinch that starts with the fingers within 10 px is not treated as a zoom, so a
			// tiny oldDist can't produce huge scale factors.
			if (oldDist > 10f) {
				savedMatrix.set(matrix);
				midPoint(mid, event);
				mode = ZOOM;
			}
			// A zero start time makes the following UP count as more than 500 ms, so it is never
			// taken as a tap.
			prevtimes = 0;
			ret = true;
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_POINTER_UP:
			this.setOnLongClickListener(null);
			mode = NONE;

			// A tap (under 500 ms and under 20 px of movement) opens image selection, and anything
			// else just selects the cell. mContext must be a PhoneCaseEditActivity.
			if (System.currentTimeMillis() - prevtimes < 500) {
				if (Math.abs(event.getX() - start.x) < 20
						&& Math.abs(event.getY() - start.y) < 20) {
					((PhoneCaseEditActivity) mContext).showSelImage(this);
				} else {
					((PhoneCaseEditActivity) mContext)
							.selectImageCell(PhoneCaseImageCell.this);
				}
			} else {
				((PhoneCaseEditActivity) mContext)
						.selectImageCell(PhoneCaseImageCell.this);
			}

			ret = true;
			break;
		case MotionEvent.ACTION_MOVE:
			this.setOnLongClickListener(null);
			ret = true;
			if (mode == DRAG) {
				int cellWidth = v.getWidth();
				int cellHeight = v.getHeight();

				// Leaving the cell turns the pan into a drag to another cell
				if (event.getX() < 0.0f || event.getX() > cellWidth
						|| event.getY() < 0.0f || event.getY() > cellHeight) {
					DragSource dragSource = (DragSource) v;
					dragger.startDrag(v, dragSource, dragSource,
							DragController.DRAG_ACTION_MOVE);
					// Setting NONE stops the remaining moves of this gesture from panning the
					// image.
					mode = NONE;
					break;
				}
				// Each move is rebuilt from savedMatrix, so the offset is measured from the touch
				// start instead of accumulating.
				matrix.set(savedMatrix);
				matrix.postTranslate(event.getX() - start.x, event.getY()
						- start.y);
			} else if (mode == ZOOM) {
				float newDist = spacing(event);
				if (newDist > 10f) {
					matrix.set(savedMatrix);
					float scale = newDist / oldDist;
					matrix.postScale(scale, scale, mid.x, mid.y);
				}
			}
			break;
		}
		// Every touch event, including DOWN, passes through the clamp.
		matrixTurning(matrix);
		view.setImageMatrix(matrix);
		return ret;
	}

	public void doZoomIn() {
		// Each tap scales the current matrix, so repeated taps compound. Two zoom-ins give 1.44,
		// and a zoom-in followed by a zoom-out gives 0.96.
		matrix.postScale(1.2f, 1.2f, getWidth() / 2, getHeight() / 2);
		matrixTurning(matrix);
		setImageMatrix(matrix);
		savedMatrix.set(matrix);
	}

	public void doZoomOut() {
		matrix.postScale(0.8f, 0.8f, getWidth() / 2, getHeight() / 2);
		matrixTurning(matrix);
		setImageMatrix(matrix);
		savedMatrix.set(matrix);
	}

	public void Format() {
		init();
	}

	public boolean isEmpty() {
		return false;
	}

	public void plusRotate(int rotation) {
		mRotate += rotation;
		// Java's % keeps the sign, so a negative total stays negative (-90 remains -90).
		mRotate %= 360;
	}

	private float spacing(MotionEvent event) {
		float x = event.getX(0) - event.getX(1);
		float y = event.getY(0) - event.getY(1);
		return (float) Math.sqrt(x * x + y * y);
	}

	private void midPoint(PointF point, MotionEvent event) {
		float x = event.getX(0) + event.getX(1);
		float y = event.getY(0) + event.getY(1);
		point.set(x / 2, y / 2);
	}

	// Keeps the image covering the whole cell: clamps the translation and
	// rescales when the image got smaller than the cell.
	public void matrixTurning(Matrix srcMatrix) {

		float[] values1 = new float[9];
		srcMatrix.getValues(values1);

		float[] values2 = new float[9];
		savedMatrix2.getValues(values2);

		int cellWidth = getWidth();
		int cellHeight = getHeight();

		Drawable drawable = getDrawable();
		if (drawable == null) {
			return;
		}
		
		int iWidth = drawable.getIntrinsicWidth();
		int iHeight = drawable.getIntrinsicHeight();
		
		int sWidth = (int)(iWidth * values1[0]);
		int sHeight = (int)(iHeight * values1[4]);

		// Clamps the translation to the range [cell - scaled size, 0], so no gap shows at any
		// edge. For example, a cell width of 400 and a scaled width of 600 allow translate-x from
		// -200 to 0. When the scaled image is smaller than the cell, the upper clamp wins and the
		// translation becomes 0.
		if (values1[2] < cellWidth - sWidth)
			values1[2] = cellWidth - sWidth;
		if (values1[5] < cellHeight - sHeight)
			values1[5] = cellHeight - sHeight;
		if (values1[2] > 0)
			values1[2] = 0;
		if (values1[5] > 0)
			values1[5] = 0;

		// If the image is smaller than the cell on either axis, it is rescaled to cover the cell,
		// using the same rule as setImagePit.
		if (sWidth < cellWidth || sHeight < cellHeight) {
			if (cellWidth > cellHeight) {
				values1[0] = 1.0f * cellWidth / iWidth;// sx
				values1[4] = values1[0]; // sy
				if ((int) (values1[4] * iHeight) < cellHeight) {
					values1[4] = 1.0f * cellHeight / iHeight;
					values1[0] = values1[4];
				}
			} else {
				values1[4] = 1.0f * cellHeight / iHeight;
				values1[0] = values1[4]; // sx
				if ((int) (values1[0] * iWidth) < cellWidth) {
					values1[0] = 1.0f * cellWidth / iWidth;// sx
					values1[4] = values1[0]; // sy
				}
			}
		}

		srcMatrix.setValues(values1);
		savedMatrix2.set(srcMatrix);
	}

	@Override
	public boolean onLongClick(View v) {
		DragSource dragSource = (DragSource) v;
		dragger.startDrag(v, dragSource, dragSource,
				DragController.DRAG_ACTION_MOVE);
		return true;
	}
}
