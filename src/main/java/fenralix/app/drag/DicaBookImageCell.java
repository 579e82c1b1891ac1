/*
 * Shows one photo of a page template as a masked, optionally bordered image cell, and keeps the
 * photo's pan and zoom in a Matrix that it converts to and from template coordinates stored in a
 * DicaBookFile. setImageFile loads the bitmap and the frame info. The first layout afterwards runs
 * init, which sizes the frame from the view width and then either restores a saved matrix, plays
 * an auto-edit slide, or fits the image to cover the view. Zoom, reset and rotate calls change
 * that state and write it back through doSaveChange. Short taps toggle the cell's selection in the
 * attached page fragments, and onDraw composites the photo through a mask shape in offscreen
 * bitmaps.
 */
package fenralix.app.drag;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;

import androidx.viewpager.widget.ViewPager;

import fenralix.app.R;
import fenralix.app.dicabook.DicaBookFile;
import fenralix.app.dicabook.DicaBookPageFragment;
import fenralix.app.dicabook.DicaBookPageTemplate;
import fenralix.app.photobook.PhotoBookContents;
import fenralix.app.utils.GlobalFunction;
import fenralix.app.utils.Utils;

/**
 * Acts as both drag source and drop target. Long clicks hand the view to the drag controller, and
 * the drop-target callbacks accept every drop.
 */
public class DicaBookImageCell extends ImageView implements DicaBookDragSource, DicaBookDropTarget, View.OnTouchListener, View.OnLongClickListener{

	public DicaBookDragController dragger = null;

	public int mOrgImgWidth;
	public int mOrgImgHeight;
	public DicaBookFile photoFrameFile;

	/**
	 * matrix places mainBitmap in onDraw. savedMatrix is the baseline that zoom steps start from
	 * and is refreshed after each change. savedMatrix2 receives a copy of every matrix clamped by
	 * matrixTurning.
	 */
	public Matrix matrix = new Matrix();
	public Matrix savedMatrix = new Matrix();
	public Matrix savedMatrix2 = new Matrix();

	public int mRotate = 0;
	private DicaBookPageTemplate.ImageFrame imgInfo;

	private static final int NONE = 0;
	private static final int DRAG = 1;
	private static final int ZOOM = 2;
	private int mode = NONE;
	private PointF start = new PointF();
	private PointF mid = new PointF();
	private float oldDist = 1f;

	private boolean isInit = false;

	/**
	 * Crop edges in the scaled frame space. initFrameLayout seeds them with the frame edges, and
	 * doSaveChange converts them to bitmap pixels.
	 */
	private float mCropTop, mCropBottom;
	private float mCropLeft, mCropRight;

	/**
	 * Frame edges in template units, taken from imgInfo x, y, width and height.
	 */
	private float mOrgFrameTop, mOrgFrameBottom;
	private float mOrgFrameLeft, mOrgFrameRight;

	/**
	 * The same frame edges multiplied by m_nFrameScale.
	 */
	private float m_fFrameTop, m_fFrameBottom;
	private float m_fFrameLeft, m_fFrameRight;
	private float m_nFrameScale; //View width / template image frame width
	public boolean isNoImage = false;
	public int editState = 0;

	/**
	 * Auto-edit slide state: the working matrix values, the target translation and the per-frame
	 * step, all filled in by setImageAutoEditPit.
	 */
	float[] mAutoEditValues;
	float mAutoEditFinalX, mAutoEditFinalY;
	float mAutoEditDeltaX, mAutoEditDeltaY;

	Context mContext;
	private ViewPager mPager;

	public DicaBookImageCell(Context context) {
		this(context, null);
	}

	public DicaBookImageCell(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	/**
	 * Matrix scale type lets setImageMatrix control placement; the cell also registers itself as
	 * its own touch listener.
	 */
	public DicaBookImageCell(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);

		mContext = context;
		setOnTouchListener(this);
		setScaleType(ScaleType.MATRIX);
	}

	public void setDragController(DicaBookDragController dragger) {
		this.dragger = dragger;
	}

	public void setViewPager(ViewPager targetPager) {
		mPager = targetPager;
	}

	@Override
	public void onDragExit(DicaBookDragSource source, int x, int y, int xOffset, int yOffset, DicaBookDragView dragView, Object dragInfo) {
		setPadding(0, 0, 0, 0);
	}

	@Override
	public boolean performClick() {
		return super.performClick();
	}

	@Override
	public boolean performLongClick() {
		return super.performLongClick();
	}

	/**
	 * init needs the laid-out width for the frame scale, so it runs on the first layout after each
	 * new image; the setImage overrides clear isInit to force this.
	 */
	@Override
	protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
		super.onLayout(changed, left, top, right, bottom);
		if (!isInit) {
			init();
			isInit = true;
		}
	}

	/**
	 * Keeps the current image matrix across the bitmap swap. setImageBitmap still clears isInit,
	 * so the next layout reruns init. The size fields follow the new bitmap, because doSaveChange
	 * and doZoomOut scale them.
	 */
	public void updateImageBitmap(Bitmap bmTmp) {
		Matrix mSaveMatrix = getImageMatrix();
		setImageBitmap(bmTmp);
		setImageMatrix(mSaveMatrix);

		mOrgImgWidth = bmTmp.getWidth();
		mOrgImgHeight = bmTmp.getHeight();
	}

	/**
	 * Converts the displayed matrix into template coordinates and bitmap-pixel crop values on
	 * photoFrameFile, marks the file edited and returns it; an empty cell returns null. Indexes 0
	 * and 4 hold the x and y scales, and 2 and 5 the x and y translations.
	 */
	public DicaBookFile doSaveChange() {
		if(isNoImage)
			return null;

		float[] values = new float[9];
		matrix.getValues(values);

		float imgWidth = mOrgImgWidth * values[0];
		float imgHeight = mOrgImgHeight * values[4];

		//Image position in template coordinates
		photoFrameFile.mImageLeft = mOrgFrameLeft + (values[2] - m_fFrameLeft)/m_nFrameScale;
		// Example: frame x 100 and frame scale 2 make m_fFrameLeft 200, so a translation of -50
		// gives 100 + (-50 - 200) / 2 = -25.
		photoFrameFile.mImageTop = mOrgFrameTop + (values[5] - m_fFrameTop)/m_nFrameScale;
		photoFrameFile.mImageBottom = mOrgFrameBottom + (values[5] + imgHeight - m_fFrameBottom)/m_nFrameScale;
		photoFrameFile.mImageRight = mOrgFrameRight + (values[2] + imgWidth - m_fFrameRight)/m_nFrameScale;

		//Bitmap original image crop pixel unit
		photoFrameFile.mCropLeft = (mCropLeft - values[2])/values[0];
		// Maps each crop edge back through the matrix into bitmap pixels; with mCropLeft 200,
		// translation -50 and scale 0.5, the left crop is (200 + 50) / 0.5 = 500. Right and bottom
		// subtract the part of the image beyond the crop edge from the bitmap size.
		photoFrameFile.mCropTop = (mCropTop - values[5])/values[4];
		photoFrameFile.mCropRight = mOrgImgWidth - (imgWidth + values[2] - mCropRight)/values[0];
		photoFrameFile.mCropBottom = mOrgImgHeight - (imgHeight + values[5] - mCropBottom)/values[4];

		photoFrameFile.m_nRotation = mRotate;

		// The raw matrix values are stored as well, so init can restore them for an edited cell.
		for (int i = 0; i < 9; i++) {
			photoFrameFile.mMatrixValues[i] = values[i];
		}

		photoFrameFile.mIsEdited = true;

		return photoFrameFile;
	}

	/**
	 * Each setImageFile overload sets one of these two fields; the touch and drag code notifies
	 * each one that is non-null.
	 */
	public fenralix.app.olddicabook.DicaBookPageFragment oldpageFragment = null;

	public DicaBookPageFragment pageFragment = null;


	/**
	 * Reads the stored rotation, decodes the photo rotated by it through Utils, records the bitmap
	 * size and configures the paints. The border stroke is 3 dp in pixels, and its half is
	 * truncated to an int. Call this before the view is drawn, since onDraw reads photoFrameFile.
	 */
	public void setImageFile(DicaBookFile photoFrame, DicaBookPageFragment dbFragment, DicaBookPageTemplate.ImageFrame pt) {
		fStrokeWidth = GlobalFunction.dip2px(mContext, 3);
		fStrokeWidthHalf = (int)(fStrokeWidth/2);

		photoFrameFile = photoFrame;
		mRotate = photoFrameFile.m_nRotation;

		Bitmap bm = Utils.getSafeDecodeBitmapAndRotate(photoFrameFile.m_strFilePath, 512, photoFrameFile.m_nRotation);

		mainBitmap = bm;
		setImageBitmap(bm);

		pageFragment = dbFragment;

		mOrgImgWidth = bm.getWidth();
		mOrgImgHeight = bm.getHeight();

		imgInfo = pt;

		setPaint();
	}

	/**
	 * Same as the overload above, but for the older page fragment type, which is kept in
	 * oldpageFragment.
	 */
	public void setImageFile(DicaBookFile photoFrame, fenralix.app.olddicabook.DicaBookPageFragment dbFragment, DicaBookPageTemplate.ImageFrame pt) {
		fStrokeWidth = GlobalFunction.dip2px(mContext, 3);
		fStrokeWidthHalf = (int)(fStrokeWidth/2);

		photoFrameFile = photoFrame;
		mRotate = photoFrameFile.m_nRotation;

		Bitmap bm = Utils.getSafeDecodeBitmapAndRotate(photoFrameFile.m_strFilePath, 512, photoFrameFile.m_nRotation);

		mainBitmap = bm;
		setImageBitmap(bm);

		oldpageFragment = dbFragment;

		mOrgImgWidth = bm.getWidth();
		mOrgImgHeight = bm.getHeight();

		imgInfo = pt;

		setPaint();
	}
	@Override
	public void setImageBitmap(Bitmap bitmap) {
		// mainBitmap must follow the displayed bitmap, because onDraw paints mainBitmap instead of
		// the ImageView drawable.
		super.setImageBitmap(bitmap);
		isInit = false;

		mainBitmap = bitmap;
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
		// initFrameLayout runs first so that m_nFrameScale is known before it scales a restored
		// matrix.
		initFrameLayout();

		if (photoFrameFile != null && photoFrameFile.mIsEdited) {
			float[] mFloat4Matrix = new float[9];
			for (int i = 0; i < 9; i++) {
				mFloat4Matrix[i] = photoFrameFile.mMatrixValues[i];
			}
			// The stored values are in template scale; postScale multiplies both the scale and the
			// translation by the frame scale to reach view pixels.
			matrix.setValues(mFloat4Matrix);
			matrix.postScale(m_nFrameScale, m_nFrameScale);

			setImageMatrix(matrix);

			float imgWidth = mOrgImgWidth * mFloat4Matrix[0];
			float imgHeight = mOrgImgHeight * mFloat4Matrix[4];

			// The crop edges are rebuilt from the stored, unscaled values by the inverse of the
			// formulas in doSaveChange.
			mCropLeft = photoFrameFile.mCropLeft * mFloat4Matrix[0] + mFloat4Matrix[2];
			mCropTop = photoFrameFile.mCropTop * mFloat4Matrix[4] + mFloat4Matrix[5];
			mCropRight = imgWidth + mFloat4Matrix[2] - (mOrgImgWidth - photoFrameFile.mCropRight) * mFloat4Matrix[0];
			mCropBottom = imgHeight + mFloat4Matrix[5] - (mOrgImgHeight - photoFrameFile.mCropBottom) * mFloat4Matrix[4];

			savedMatrix.set(matrix);
		} else if (photoFrameFile != null && photoFrameFile.mIsAutoEdited) {
			// Auto-edited cells take their placement from setImageAutoEditPit, which may animate
			// and sets savedMatrix itself.
			setImageMatrix(matrix);
			setImageAutoEditPit();
		} else {
			setImageMatrix(matrix);
			setImagePit();

			savedMatrix.set(matrix);
		}
	}

	/**
	 * Returns early when no frame info is set, which leaves the previous frame values in place.
	 */
	public void initFrameLayout() {
		if(imgInfo== null)
			return;
		mOrgFrameLeft = imgInfo.x;
		mOrgFrameRight = imgInfo.x + imgInfo.width;
		mOrgFrameTop = imgInfo.y;
		mOrgFrameBottom = imgInfo.y + imgInfo.height;

		//Image View Frame scale
		m_nFrameScale = getWidth()/imgInfo.width;


		// m_nFrameScale is the view width over the frame width. A frame 200 units wide in a 400 px
		// view gives 2, so a frame x of 100 becomes 200.
		m_fFrameLeft = (mOrgFrameLeft * m_nFrameScale);
		m_fFrameRight = (mOrgFrameRight * m_nFrameScale);
		m_fFrameTop = (mOrgFrameTop * m_nFrameScale);
		m_fFrameBottom = (mOrgFrameBottom * m_nFrameScale);

		//Initial maximum crop pixel value
		mCropLeft = m_fFrameLeft;
		mCropRight = m_fFrameRight;
		mCropTop = m_fFrameTop;
		mCropBottom = m_fFrameBottom;
	}

	/**
	 * Scales the drawable uniformly so that it covers the view, filling one axis exactly, and
	 * centres the overflow on the other axis. Example: a 400x300 view and an 800x1200 drawable
	 * compare 0.75 with 1.5, so the scale is 0.5, the image becomes 400x600 and y is 150 - 300 =
	 * -150. The method returns before touching the matrix when there is no drawable.
	 */
	public void setImagePit() {
		float[] mFloat4Matrix = new float[9];
		matrix.getValues(mFloat4Matrix);

		int vWidth = getWidth();
		int vHeight = getHeight();
		Drawable drawable = this.getDrawable();
		if (drawable == null) {
			return;
		}
		int mWidth = drawable.getIntrinsicWidth();
		int mHeight = drawable.getIntrinsicHeight();
		mFloat4Matrix[Matrix.MTRANS_X] = 0;
		mFloat4Matrix[Matrix.MTRANS_Y] = 0;

		if ((float) vHeight / (float) vWidth < (float) mHeight / (float) mWidth) {
			mFloat4Matrix[Matrix.MSCALE_X] = (float) vWidth * 1.f / (float) mWidth;
			mFloat4Matrix[Matrix.MSCALE_Y] = mFloat4Matrix[Matrix.MSCALE_X];
		} else {
			mFloat4Matrix[Matrix.MSCALE_Y] = (float) vHeight * 1.f / (float) mHeight;
			mFloat4Matrix[Matrix.MSCALE_X] = mFloat4Matrix[Matrix.MSCALE_Y];
		}

		int mFinalWidth = (int) (mWidth * mFloat4Matrix[Matrix.MSCALE_X]);
		int mFinalHeight = (int) (mHeight * mFloat4Matrix[Matrix.MSCALE_Y]);
		if ((float) vHeight / (float) vWidth < (float) mHeight / (float) mWidth) {
			mFloat4Matrix[Matrix.MTRANS_Y] = vHeight / 2f - ((float) mFinalHeight / 2f);
		} else {
			mFloat4Matrix[Matrix.MTRANS_X] = vWidth / 2f - ((float) mFinalWidth / 2f);
		}

		matrix.setValues(mFloat4Matrix);

		setImageMatrix(matrix);
	}

	/**
	 * Border width in pixels and its half, replaced in setImageFile. The border rectangle is inset
	 * by the half width so that the stroke stays inside the view.
	 */
	private int fStrokeWidth = 2;
	private int fStrokeWidthHalf = 1;


	/**
	 * Empty cells ignore touches. ACTION_DOWN and ACTION_MOVE return false, so the view's own
	 * onTouchEvent still sees them; ACTION_UP returns true and ends the gesture here.
	 */
	@Override
	public boolean onTouch(View v, MotionEvent event) {
		if(isNoImage)
			return false;
		ImageView imgView = (ImageView) v;

		switch (event.getAction() & MotionEvent.ACTION_MASK) {
		case MotionEvent.ACTION_DOWN:
			Log.e("", "ACTION_DOWN: x=" + event.getX() + ",y=" + event.getY());
			// The down position and time are the reference for the tap test on ACTION_UP.
			start.set(event.getX(), event.getY());
			mode = DRAG;
			prevtimes = System.currentTimeMillis();

			break;
		case MotionEvent.ACTION_UP:
			Log.e("", "DicaBookImageCell onTouch ACTION_UP: x=" + event.getX() + ",y=" + event.getY());
			setOnLongClickListener(null);
			mode = NONE;
			// A short tap without movement toggles the selection of this cell
			if((System.currentTimeMillis() - prevtimes) < 500 && Math.abs(event.getX() - start.x) < 20f && Math.abs(event.getY() - start.y) < 20f)
			{
				if (pageFragment != null) {
					// The tag must hold this cell's Integer index. Tapping the already selected
					// cell stores -1; otherwise the index is stored, and then the fragment shows
					// the selection.
					int nRemoveIndex = (Integer)imgView.getTag();

					if (pageFragment.mSelImageCell == null) {
						pageFragment.mPageTemplate.mSelImageCell = nRemoveIndex;
					}
					else if (pageFragment.mSelImageCell.equals(this)) {
						pageFragment.mPageTemplate.mSelImageCell = -1;
					}
					else {
						pageFragment.mPageTemplate.mSelImageCell = nRemoveIndex;
					}

					pageFragment.showSelImage(this);
				}

				// The older fragment type gets the same toggle.
				if (oldpageFragment != null) {
					int nRemoveIndex = (Integer)imgView.getTag();

					if (oldpageFragment.mSelImageCell == null) {
						oldpageFragment.mPageTemplate.mSelImageCell = nRemoveIndex;
					}
					else if (oldpageFragment.mSelImageCell.equals(this)) {
						oldpageFragment.mPageTemplate.mSelImageCell = -1;
					}
					else {
						oldpageFragment.mPageTemplate.mSelImageCell = nRemoveIndex;
					}

					oldpageFragment.showSelImage(this);
				}

			}
			return true;

		case MotionEvent.ACTION_MOVE:
			Log.e("", "DicaBookImageCell onTouch ACTION_MOVE: x=" + event.getX() + ",y=" + event.getY());
			setOnLongClickListener(null);
			break;
		}

		return false;
	}

	long prevtimes = 0;

	/**
	 * Hit-tests the four edge midpoints against a circle of radius resizeRadius and returns 2 for
	 * top, 3 for right, 4 for bottom, 1 for left, or 0; the first match in that order wins.
	 * Example: in a 200x100 view the handles sit at (100,0), (200,50), (100,100) and (0,50).
	 */
	public int isResize(float ax, float ay) {
		 int mResizeRadius = (int)mContext.getResources().getDimension(R.dimen.resizeRadius);

		 float cx = (float)getWidth()/2;
		 float cy = (float)getHeight()/2;

		 // Top
		 if (Math.sqrt((ax-(cx-0))*(ax-(cx-0)) + (ay-0)*(ay-0)) < mResizeRadius)     return 2;
		 // Right
		 if (Math.sqrt((ax-(cx*2))*(ax-(cx*2)) + (ay-cy)*(ay-cy)) < mResizeRadius)     return 3;
		 // Bottom
		 if (Math.sqrt((ax-cx)*(ax-cx) + (ay-cy*2)*(ay-cy*2)) < mResizeRadius)     return 4;
		 // Left
		 if (Math.sqrt((ax-(cx-cx))*(ax-(cx-cx)) + (ay-cy)*(ay-cy)) < mResizeRadius)     return 1;

		 return 0;
	 }

	/**
	 * Scales the saved baseline by 1.2 about the view centre, clamps it with matrixTurning, shows
	 * it, makes it the new baseline and writes it to the file. Repeated calls compound, so two
	 * steps give 1.44.
	 */
	public void doZoomIn() {
		matrix.set(savedMatrix);
		matrix.postScale(1.2f, 1.2f, getWidth() / 2, getHeight() / 2);
		matrixTurning(matrix);		
		
		setImageMatrix(matrix);
		
		savedMatrix.set(matrix);
		doSaveChange();
	}

	/**
	 * Stops once the displayed bitmap is no wider or no taller than the view. For example, scale
	 * 0.5 on an 800x1200 bitmap gives 400x600, which stops at the width test in a 400x300 view.
	 * Otherwise the baseline is scaled by 0.8 about the centre, and matrixTurning scales it back
	 * up if a gap appears.
	 */
	public void doZoomOut() {
		float[] mFloat4Matrix = new float[9];
		matrix.getValues(mFloat4Matrix);

		int mFinalWidth = (int) (mOrgImgWidth * mFloat4Matrix[Matrix.MSCALE_X]);
		int mFinalHeight = (int) (mOrgImgHeight * mFloat4Matrix[Matrix.MSCALE_Y]);
		if(mFinalWidth <= getWidth() || mFinalHeight <= getHeight())
			return;
		
		matrix.set(savedMatrix);
		matrix.postScale(0.8f, 0.8f, getWidth() / 2, getHeight() / 2);

		matrixTurning(matrix);		
			
		setImageMatrix(matrix);
		savedMatrix.set(matrix);
		doSaveChange();
	}

	/**
	 * Resets placement to the centred cover fit and saves it.
	 */
	public void Format() {
		setImageMatrix(matrix);
		setImagePit();
		savedMatrix.set(matrix);
		doSaveChange();
	}
	
	/**
	 * Only the stored rotation changes; the matrix is left untouched, and setImageFile applies the
	 * rotation when it decodes the bitmap. Java's % keeps the sign, so -90 stays -90 and 450
	 * becomes 90.
	 */
	public void plusRotate(int nRad) {
		mRotate += nRad;

		mRotate = mRotate%360;
		doSaveChange();
	}

	/**
	 * Distance between the first two pointers; the event needs at least two pointers.
	 */
	private float spacing(MotionEvent event) {
		float x = event.getX(0) - event.getX(1);
		float y = event.getY(0) - event.getY(1);
		return (float) Math.sqrt(x * x + y * y);
	}

	/**
	 * Midpoint of the first two pointers, written into point.
	 */
	private void midPoint(PointF point, MotionEvent event) {
		float x = event.getX(0) + event.getX(1);
		float y = event.getY(0) + event.getY(1);
		point.set(x / 2, y / 2);
	}

	/**
	 * Clamps the given matrix in place so that the image keeps covering the view. The translation
	 * is held between the view size minus the image size and 0, and an image smaller than the view
	 * on either axis is rescaled to cover it. The parameter shadows the savedMatrix field, and the
	 * result is also copied to savedMatrix2.
	 */
	public void matrixTurning(Matrix savedMatrix) {

		float[] mFloat4Matrix = new float[9];
		savedMatrix.getValues(mFloat4Matrix);

		float[] mFloat4Matrix2 = new float[9];
		savedMatrix2.getValues(mFloat4Matrix2);

		int vWidth = getWidth();
		int vHeight = getHeight();
		Drawable drawable = this.getDrawable();
		if (drawable == null) {
			return;
		}
		int width = drawable.getIntrinsicWidth();
		int height = drawable.getIntrinsicHeight();
		int mFinalWidth = (int) (width * mFloat4Matrix[Matrix.MSCALE_X]);
		int mFinalHeight = (int) (height * mFloat4Matrix[Matrix.MSCALE_Y]);

		// Keep the image covering the view while it is moved
		if (mFloat4Matrix[Matrix.MTRANS_X] < (vWidth - mFinalWidth)) {
			// Example: a 480 px wide image in a 400 px view allows x from -80 to 0, so -100
			// becomes -80.
			mFloat4Matrix[Matrix.MTRANS_X] = vWidth - mFinalWidth;
		}
		if (mFloat4Matrix[Matrix.MTRANS_Y] < (vHeight - mFinalHeight)) {
			mFloat4Matrix[Matrix.MTRANS_Y] = vHeight - mFinalHeight;
		}
		// The upper bounds run second, so an image narrower than the view ends at 0 and not at the
		// positive lower bound.
		if (mFloat4Matrix[Matrix.MTRANS_X] > 0) {
			mFloat4Matrix[Matrix.MTRANS_X] = 0;
		}
		if (mFloat4Matrix[Matrix.MTRANS_Y] > 0) {
			mFloat4Matrix[Matrix.MTRANS_Y] = 0;
		}

		// Fits the longer view side first and switches to the other side if a gap remains. The
		// translation was clamped with the old size and is not recomputed here.
		if (mFinalWidth < vWidth || mFinalHeight < vHeight) {
			if (vWidth > vHeight) {
				mFloat4Matrix[Matrix.MSCALE_X] = vWidth * 1.f / width;
				mFloat4Matrix[Matrix.MSCALE_Y] = mFloat4Matrix[Matrix.MSCALE_X];
				if ((int) (mFloat4Matrix[Matrix.MSCALE_Y] * height) < vHeight) {
					mFloat4Matrix[Matrix.MSCALE_Y] = vHeight * 1.f / height;
					mFloat4Matrix[Matrix.MSCALE_X] = mFloat4Matrix[Matrix.MSCALE_Y];
				}
			} else {
				mFloat4Matrix[Matrix.MSCALE_Y] = vHeight * 1.f / height;
				mFloat4Matrix[Matrix.MSCALE_X] = mFloat4Matrix[Matrix.MSCALE_Y];
				if ((int) (mFloat4Matrix[Matrix.MSCALE_X] * width) < vWidth) {
					mFloat4Matrix[Matrix.MSCALE_X] = vWidth * 1.f / width;
					mFloat4Matrix[Matrix.MSCALE_Y] = mFloat4Matrix[Matrix.MSCALE_X];
				}
			}
		}
		savedMatrix.setValues(mFloat4Matrix);
		savedMatrix2.set(savedMatrix);
	}

	/**
	 * Starts a move drag with the clicked view as both source and drag info; v must implement
	 * DicaBookDragSource for the cast to succeed.
	 */
	@Override
	public boolean onLongClick(View v) {
		DicaBookDragSource source = (DicaBookDragSource)v;

		// We are starting a drag. Let the DragController handle it.
		dragger.startDrag(v, source, source, DragController.DRAG_ACTION_MOVE);
		return true;
	}

	@Override
	public boolean allowDrag() {
		return true;
	}

	/**
	 * Every drop is accepted; the drop callbacks further down do nothing.
	 */
	@Override
	public boolean acceptDrop(DicaBookDragSource source, int x, int y, int xOffset, int yOffset,
			DicaBookDragView dragView, Object dragInfo) {
		return true;
	}

	@Override
	public Rect estimateDropLocation(DicaBookDragSource source, int x, int y, int xOffset,
			int yOffset, DicaBookDragView dragView, Object dragInfo, Rect recycle) {
		return null;
	}

	public boolean isEmpty() {
		return false;
	}

	/**
	 * Drawable id of the current mask; onDraw picks it again from photoFrameFile.maskType on every
	 * draw.
	 */
	int maskId = R.drawable.mask_rect;
	/**
	 * maskBitmap and mainBitmap are recycled by destroyDrawingCache.
	 */
	public Bitmap maskBitmap = null;
	public Bitmap mainBitmap = null;
	public Paint maskPaint = new Paint();
	public Paint defPaint = new Paint();

	/**
	 * Stores only the mask type number on the file and needs photoFrameFile to be set.
	 */
	public void setMaskId(int maskId) {
		photoFrameFile.maskType = maskId;
	}

	/**
	 * Empty cells fall back to ImageView drawing. Otherwise every draw allocates two view-sized
	 * ARGB bitmaps: one holds the mask stretched to the view, the other holds the photo drawn
	 * through matrix and then masked.
	 */
	@Override
	protected void onDraw(Canvas canvas) {
		if(isNoImage)
		{
			super.onDraw(canvas);
			return;
		}

		// Types 0 to 5 choose a mask drawable; any other value uses the plain rectangle.
		if(photoFrameFile.maskType == 0)
			maskId = R.drawable.mask_rect;
		else if(photoFrameFile.maskType == 1)
			maskId = R.drawable.mask_ellips;
		else if(photoFrameFile.maskType == 2)
			maskId = R.drawable.mask_star;
		else if(photoFrameFile.maskType == 3)
			maskId = R.drawable.mask_trangle;
		else if(photoFrameFile.maskType == 4)
			maskId = R.drawable.mask_rect2;
		else if(photoFrameFile.maskType == 5)
			maskId = R.drawable.mask_rect3;
		else
			maskId = R.drawable.mask_rect;
		
		maskBitmap = ((BitmapDrawable)getResources().getDrawable(maskId)).getBitmap();
		
		Bitmap resultBitmap = Bitmap.createBitmap(getWidth(), getHeight(), Bitmap.Config.ARGB_8888);
 		Canvas tempCanvas = new Canvas(resultBitmap);
 		
 		Rect srcRect = new Rect(  0, 0, maskBitmap.getWidth(), maskBitmap.getHeight() );
		// destination, place on canvas
		Rect destRect = new Rect( 0, 0, getWidth(), getHeight() );
		tempCanvas.drawBitmap(maskBitmap, srcRect, destRect, null);
		// maskBitmap now refers to the stretched copy, so the recycle below leaves the resource
		// bitmap alone.
		maskBitmap = resultBitmap;
		
 		resultBitmap = Bitmap.createBitmap(getWidth(), getHeight(), Bitmap.Config.ARGB_8888);
		tempCanvas = new Canvas(resultBitmap);
		tempCanvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);
		
		tempCanvas.drawBitmap(mainBitmap, matrix, null);
		// maskPaint uses DST_IN, so the photo keeps only the pixels where the mask is opaque,
		// weighted by the mask's alpha.
		tempCanvas.drawBitmap(maskBitmap, 0f, 0f, maskPaint);
		
		defPaint.setAlpha(0xFF);
		if(maskBitmap!=null)
			maskBitmap.recycle();
		
		// A border index above -1 shrinks the image by the stroke width on each side and strokes a
		// frame around it, but only the rect and ellipse masks get an outline. The index must be
		// within BORDER_COLORS.
		if (photoFrameFile.m_nBorderColorIdx > -1) {
			
			Rect frameRect = new Rect(fStrokeWidth,fStrokeWidth,
									getWidth()-fStrokeWidth,getHeight()-fStrokeWidth);
			canvas.drawBitmap(resultBitmap, new Rect(0, 0, resultBitmap.getWidth(), resultBitmap.getHeight()), frameRect, defPaint);

			// Border line
			Paint linePaint = new Paint();
			Rect rect = new Rect(fStrokeWidthHalf,fStrokeWidthHalf,
									getWidth()-fStrokeWidthHalf,getHeight()-fStrokeWidthHalf);
			linePaint.setStyle(Paint.Style.STROKE);
			linePaint.setAntiAlias(true);
			linePaint.setStrokeWidth(fStrokeWidth);
			
			linePaint.setColor(PhotoBookContents.BORDER_COLORS[photoFrameFile.m_nBorderColorIdx]);
			
			if (maskId == R.drawable.mask_rect)
				canvas.drawRect(rect, linePaint);
			else if (maskId == R.drawable.mask_ellips)
				canvas.drawOval(new RectF (rect), linePaint);

		} else {
			// Without a border, the masked image is drawn at full view size.
			canvas.drawBitmap(resultBitmap, 0f, 0f, defPaint);
		}
		if(resultBitmap!=null)
			resultBitmap.recycle();
	}
	
	/**
	 * The DST_IN mode on maskPaint is what clips the photo to the mask in onDraw.
	 */
	public void setPaint(){
        maskPaint.setAntiAlias(true);
        maskPaint.setFilterBitmap(true);
        maskPaint.setDither(true);
        maskPaint.setSubpixelText(true);
        maskPaint.setXfermode(new PorterDuffXfermode( PorterDuff.Mode.DST_IN  ));
        
        defPaint.setAntiAlias(true);
        defPaint.setFilterBitmap(true);
        defPaint.setDither(true);
        defPaint.setSubpixelText(true);
	}

	/**
	 * Forwards the end of a drag to each attached fragment. Action 1 reports a move to the drop
	 * point, action 2 a resize with data passed through, and other actions are ignored.
	 */
	public void endDrag(float ax, float ay, int mAction, int data) {
		if (mAction == 1) {
			if (pageFragment != null) {
				pageFragment.ImageCellMove(this, ax, ay);
			}
			if (oldpageFragment != null) {
				oldpageFragment.ImageCellMove(this, ax, ay);
			}
		}
		if (mAction == 2) {
			if (pageFragment != null) {
				pageFragment.ImageCellResize(this, ax, ay, data);
			}
			if (oldpageFragment != null) {
				oldpageFragment.ImageCellResize(this, ax, ay, data);
			}
		}
	}

	/**
	 * Also recycles the mask and photo bitmaps. mainBitmap becomes null, so a new image must be
	 * set before the cell is drawn again.
	 */
	@Override
	public void destroyDrawingCache() {
		super.destroyDrawingCache();

		if (maskBitmap != null) {
			maskBitmap.recycle();
			maskBitmap = null;
		}
		
		if (mainBitmap != null) {
			mainBitmap.recycle();
			mainBitmap = null;
		}
	}

	@Override
	public void onDragEnter(DicaBookDragSource source, int x, int y, int xOffset, int yOffset,
			DicaBookDragView dragView, Object dragInfo) {
	}

	@Override
	public void onDragOver(DicaBookDragSource source, int x, int y, int xOffset, int yOffset,
			DicaBookDragView dragView, Object dragInfo) {
	}

	@Override
	public void onDrop(DicaBookDragSource source, int x, int y, int xOffset, int yOffset,
			DicaBookDragView dragView, Object dragInfo) {
	}

	@Override
	public void onDropCompleted(View target, boolean success) {
	}

	/**
	 * Uses the same cover scale as setImagePit, then places the overflowing axis from the
	 * auto-edit rectangle: the image size times the rectangle's top or left over its height or
	 * width, negated. Example: a 600 px tall image with top 100 out of height 1200 gives -50. The
	 * other final offset keeps its previous value, which is 0 on a new cell.
	 */
	public void setImageAutoEditPit() {
		mAutoEditValues = new float[9];
		matrix.getValues(mAutoEditValues);

		int vWidth = getWidth();
		int vHeight = getHeight();
		Drawable drawable = this.getDrawable();
		if (drawable == null) {
			return;
		}
		int mWidth = drawable.getIntrinsicWidth();
		int mHeight = drawable.getIntrinsicHeight();
		mAutoEditValues[Matrix.MTRANS_X] = 0;
		mAutoEditValues[Matrix.MTRANS_Y] = 0;

		if ((float) vHeight / (float) vWidth < (float) mHeight / (float) mWidth) {
			mAutoEditValues[Matrix.MSCALE_X] = (float) vWidth * 1.f / (float) mWidth;
			mAutoEditValues[Matrix.MSCALE_Y] = mAutoEditValues[Matrix.MSCALE_X];
		} else {
			mAutoEditValues[Matrix.MSCALE_Y] = (float) vHeight * 1.f / (float) mHeight;
			mAutoEditValues[Matrix.MSCALE_X] = mAutoEditValues[Matrix.MSCALE_Y];
		}

		int mFinalWidth = (int) (mWidth * mAutoEditValues[Matrix.MSCALE_X]);
		int mFinalHeight = (int) (mHeight * mAutoEditValues[Matrix.MSCALE_Y]);

		if ((float) vHeight / (float) vWidth < (float) mHeight / (float) mWidth) {
			mAutoEditFinalY = -1 * mFinalHeight * photoFrameFile.mAutoEditInfo.mTop / photoFrameFile.mAutoEditInfo.mHeight;
		} else {
			mAutoEditFinalX = -1 * mFinalWidth * photoFrameFile.mAutoEditInfo.mLeft / photoFrameFile.mAutoEditInfo.mWidth;
		}

		// A fresh auto edit plays once as a slide: the flag is cleared, the image starts centred
		// and the handler moves it in mAutoEditFrameCount steps. Otherwise the final position is
		// applied at once.
		if (photoFrameFile.mIsJustAutoEdited) {
			photoFrameFile.mIsJustAutoEdited = false;

			// Start centered and animate towards the auto edit position
			if ((float) vHeight / (float) vWidth < (float) mHeight / (float) mWidth) {
				mAutoEditValues[Matrix.MTRANS_X] = 0f;
				mAutoEditValues[Matrix.MTRANS_Y] = vHeight / 2f - ((float) mFinalHeight / 2f);
			} else {
				mAutoEditValues[Matrix.MTRANS_X] = vWidth / 2f - ((float) mFinalWidth / 2f);
				mAutoEditValues[Matrix.MTRANS_Y] = 0f;
			}
			matrix.setValues(mAutoEditValues);

			setImageMatrix(matrix);

			mAutoEditFrameIndex = 0;
			// The per-frame step comes from the absolute start and end offsets. Example: a start
			// of -150 and an end of -50 give (50 - 150) / 10 = -10.
			mAutoEditDeltaX = (Math.abs(mAutoEditFinalX) - Math.abs(mAutoEditValues[Matrix.MTRANS_X])) / mAutoEditFrameCount;
			mAutoEditDeltaY = (Math.abs(mAutoEditFinalY) - Math.abs(mAutoEditValues[Matrix.MTRANS_Y])) / mAutoEditFrameCount;

			mAutoEditHandler.sendEmptyMessage(0);
		} else {
			mAutoEditValues[Matrix.MTRANS_X] = mAutoEditFinalX;
			mAutoEditValues[Matrix.MTRANS_Y] = mAutoEditFinalY;

			matrix.setValues(mAutoEditValues);
			setImageMatrix(matrix);

			savedMatrix.set(matrix);

			// The matrix values are stored on the file, but mIsEdited is not set here.
			for (int i = 0; i < 9; i++) {
				photoFrameFile.mMatrixValues[i] = mAutoEditValues[i];
			}

			resetValue();
		}
	}

	/**
	 * Ten frames, with 100 ms between messages after the first one.
	 */
	int mAutoEditFrameCount = 10;
	int mAutoEditFrameIndex = 0;

	/**
	 * Built with the no-argument Handler constructor, so it runs on the looper of the thread that
	 * creates the view. Each message advances one frame as offset = final + (count - index) *
	 * delta; with final -50 and delta -10, frame 1 is -140 and frame 10 lands on -50. savedMatrix
	 * and the file follow every frame.
	 */
	Handler mAutoEditHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			mAutoEditFrameIndex++;
			mAutoEditValues[Matrix.MTRANS_X] = mAutoEditFinalX + ((mAutoEditFrameCount - mAutoEditFrameIndex) * mAutoEditDeltaX);
			mAutoEditValues[Matrix.MTRANS_Y] = mAutoEditFinalY + ((mAutoEditFrameCount - mAutoEditFrameIndex) * mAutoEditDeltaY);

			matrix.setValues(mAutoEditValues);
			setImageMatrix(matrix);

			savedMatrix.set(matrix);

			for (int i = 0; i < 9; i++) {
				photoFrameFile.mMatrixValues[i] = mAutoEditValues[i];
			}

			if (mAutoEditFrameIndex < mAutoEditFrameCount) {
				sendEmptyMessageDelayed(0, 100);
			} else {
				resetValue();
			}
		}
	};

	/**
	 * Writes the image edge positions in template units onto photoFrameFile from the current
	 * matrix, using the formulas below; crop values and mIsEdited are left as they are.
	 */
	private void resetValue() {
		float values[] = new float[9];
		matrix.getValues(values);

		float mImageWidth = mOrgImgWidth * values[0];
		float mImageHeight = mOrgImgHeight * values[4];

		photoFrameFile.mImageLeft = (values[2] - m_fFrameLeft) / m_nFrameScale + mOrgFrameLeft + mOrgFrameLeft;
		photoFrameFile.mImageTop = (values[5] - m_fFrameTop) / m_nFrameScale + mOrgFrameTop + mOrgFrameTop;
		photoFrameFile.mImageBottom = mOrgFrameBottom + (values[5] + mImageHeight - m_fFrameBottom) / m_nFrameScale + mOrgFrameTop;
		photoFrameFile.mImageRight = mOrgFrameRight + (values[2] + mImageWidth - m_fFrameRight) / m_nFrameScale + mOrgFrameLeft;
	}
}
