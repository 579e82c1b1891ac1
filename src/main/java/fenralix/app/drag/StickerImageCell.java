/*
 * Shows one photo inside a template frame on a sticker page. The photo is clipped by a mask bitmap
 * and can have a coloured border. setImageFile decodes the photo and picks the mask, and the first
 * layout after any image change runs init, which either rebuilds the saved matrix or fits the
 * photo to the view. Zoom, re-fit and rotate calls change the shared `matrix` and `savedMatrix`,
 * then call doSaveChange, which writes the frame edges, crop and matrix back into the
 * DicaBookFile. A short tap toggles this cell's selection in the page fragment, and a long click
 * hands the cell to the drag controller.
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
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;

import androidx.viewpager.widget.ViewPager;

import fenralix.app.R;
import fenralix.app.dicabook.DicaBookFile;
import fenralix.app.photobook.PhotoBookContents;
import fenralix.app.sticker.StickerPageFragment;
import fenralix.app.sticker.StickerPageTemplate;
import fenralix.app.utils.GlobalFunction;
import fenralix.app.utils.Utils;

public class StickerImageCell extends ImageView implements StickerDragSource, StickerDropTarget, View.OnTouchListener, View.OnLongClickListener {

	/**
	 * onLongClick calls startDrag on this without a null check, so it must be set through
	 * setDragController before a long click arrives.
	 */
	public StickerDragController dragger = null;
	
	/**
	 * Record that doSaveChange writes edits into and that init and onDraw read back, including the
	 * rotation, mask type, border colour index and the nine matrix values.
	 */
	public DicaBookFile photoFrameFile;
	/**
	 * Live placement of mainBitmap in view pixels; onDraw draws with this field rather than the
	 * ImageView's own matrix.
	 */
	public Matrix matrix = new Matrix();
	/**
	 * Base for each zoom step: doZoomIn and doZoomOut start from it and store the clamped result
	 * back into it.
	 */
	public Matrix savedMatrix = new Matrix();
	/**
	 * Holds the last matrix that matrixTurning produced.
	 */
	public Matrix savedMatrix2 = new Matrix();
	/**
	 * Degrees that plusRotate adds and reduces modulo 360; doSaveChange stores it as m_nRotation.
	 */
	public int mRotate = 0;

    /**
     * Pixel size of the current bitmap; multiplied by the matrix scale, it gives the displayed
     * size in view pixels.
     */
    public int mOrgImgWidth;
    public int mOrgImgHeight;

	/**
	 * Frame edges in template units, copied from imgInfo by initFrameLayout.
	 */
	private float mOrgFrameLeft;
	private float mOrgFrameRight;
	private float mOrgFrameTop;
	private float mOrgFrameBottom;
	
	/**
	 * Template-to-view factor: view width divided by the template frame width.
	 */
	private float m_nFrameScale;
	
	// Frame bounds scaled to the view size
	private float m_fFrameLeft;
	private float m_fFrameRight;
	private float m_fFrameTop;
	private float m_fFrameBottom;
	
	/**
	 * Crop edges in view pixels; they start as the scaled frame edges and init rebuilds them from
	 * saved crop values.
	 */
	private float mCropLeft;
	private float mCropRight;
	private float mCropTop;
	private float mCropBottom;
	
	// The 3 states (events) which the user is trying to perform
	private static final int NONE = 0;
	private static final int DRAG = 1;
	private static final int ZOOM = 2;
	/**
	 * Set to DRAG on ACTION_DOWN and back to NONE on ACTION_UP.
	 */
	private int mode = NONE;
	
	// these PointF objects are used to record the point(s) the user is touching
	private PointF start = new PointF();
	private PointF mid = new PointF();
	private float oldDist = 1f;
	
	private ViewPager mPager;
	
	/**
	 * False until a layout has run init for the current image; each setImage* call clears it so
	 * the next layout runs init again.
	 */
	private boolean isInit = false;
	/**
	 * When true, touches are ignored, doSaveChange returns null and onDraw falls back to plain
	 * ImageView drawing.
	 */
	public boolean isNoImage = false;
	
	private StickerPageTemplate.ImageFrame imgInfo;
	public int editState = 0;

	public StickerPageFragment pageFragment = null;

    /**
     * Chosen in setImageFile from the mask type. onDraw loads the mask from it on every draw, and
     * the border shape depends on it.
     */
    int maskId = R.drawable.mask_rect;
	public Bitmap maskBitmap = null;	
	public Bitmap mainBitmap = null;	
	public Paint maskPaint = new Paint();
	public Paint defPaint = new Paint();
	/**
	 * Placeholder widths; setImageFile replaces them with 3 dp and half of that, in pixels.
	 */
	private int fStrokeWidth = 2;
	private int fStrokeWidthHalf = 1;
    Context mContext;

    public StickerImageCell(Context context) {
        this(context, null);

    }

    public StickerImageCell(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
	}

    /**
     * The MATRIX scale type makes setImageMatrix control where the photo sits.
     */
    public StickerImageCell(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);

        mContext = context;

		setOnTouchListener(this);
		setScaleType(ScaleType.MATRIX);
	}
	
	public void setDragController(StickerDragController dragger) {
		this.dragger = dragger;
	}

	public void setViewPager(ViewPager pager) {
		mPager = pager;
	}
	
	public void onDragExit(StickerDragSource source, int x, int y, int xOffset, int yOffset, StickerDragView dragView,
			Object dragInfo) 
	{
		// Clears any padding when a drag leaves this cell.
		setPadding(0, 0, 0, 0);
	}
	
	public boolean performClick() {
		return super.performClick();
	}
	
	public boolean performLongClick() {
		return super.performLongClick();
	}
	
	@Override
	protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
		super.onLayout(changed, left, top, right, bottom);
		// init needs getWidth and getHeight, which are only known once layout has run, so it waits
		// for the first layout.
		if ( !isInit ) {
			init();
			isInit = true;
		}
	}
	
	/**
	 * Keeps the current view matrix across a bitmap swap and updates the pixel size that
	 * doSaveChange uses. setImageBitmap clears isInit, so the next layout still runs init.
	 */
	public void updateImageBitmap(Bitmap bm) {
		Matrix curMat = getImageMatrix();
		
		setImageBitmap(bm);
		setImageMatrix(curMat);

        mOrgImgWidth = bm.getWidth();
        mOrgImgHeight = bm.getHeight();
	}

	/**
	 * Converts the view-pixel matrix into template-unit frame edges and bitmap-pixel crop edges.
	 * Example: frame scale 2, mOrgFrameLeft 10 (so m_fFrameLeft 20), translate X 0, scale X 1.5,
	 * bitmap width 100. That gives a displayed width of 150, mImageLeft = 10 + (0 − 20) / 2 = 0,
	 * and mCropLeft = (20 − 0) / 1.5 ≈ 13.3.
	 */
	public DicaBookFile doSaveChange() {
		if ( isNoImage ) return null;
		
		float[] f = new float[9];
		matrix.getValues(f);

		float imgWidth = mOrgImgWidth * f[Matrix.MSCALE_X];
		float imgHeight = mOrgImgHeight * f[Matrix.MSCALE_Y];
		
		// update image frame data
		photoFrameFile.mImageLeft = mOrgFrameLeft + (f[Matrix.MTRANS_X] - m_fFrameLeft) / m_nFrameScale;
		photoFrameFile.mImageTop = mOrgFrameTop	+ (f[Matrix.MTRANS_Y] - m_fFrameTop) / m_nFrameScale;
		photoFrameFile.mImageBottom = mOrgFrameBottom + (f[Matrix.MTRANS_Y] + imgHeight	- m_fFrameBottom) / m_nFrameScale;
		photoFrameFile.mImageRight = mOrgFrameRight + (f[Matrix.MTRANS_X] + imgWidth - m_fFrameRight) / m_nFrameScale;
		
		// Update Original Image
		float crop_left = (mCropLeft - f[Matrix.MTRANS_X])/ f[Matrix.MSCALE_X];
		photoFrameFile.mCropLeft = crop_left;
		float crop_top = (mCropTop - f[Matrix.MTRANS_Y])/ f[Matrix.MSCALE_Y];
		photoFrameFile.mCropTop = crop_top;
		// Right and bottom are stored as bitmap coordinates, not insets. Example: displayed width
		// 150, translate 0, mCropRight 140, scale 1.5 gives an inset of 10 / 1.5 ≈ 6.7, so 100 −
		// 6.7 ≈ 93.3 is stored.
		float crop_right = (imgWidth + f[Matrix.MTRANS_X] - mCropRight)/ f[Matrix.MSCALE_X];
		photoFrameFile.mCropRight = mOrgImgWidth - crop_right;
		float crop_bottom = (imgHeight + f[Matrix.MTRANS_Y] - mCropBottom)	/ f[Matrix.MSCALE_Y];
		photoFrameFile.mCropBottom = mOrgImgHeight - crop_bottom;
		photoFrameFile.m_nRotation = mRotate;
		
		// All nine values are kept so that init can rebuild the exact matrix.
		for (int j=0;j<9;j++) {
			photoFrameFile.mMatrixValues[j] = f[j];
		}
		
		// Makes init take the restore branch on its next run.
		photoFrameFile.mIsEdited = true;
		
		return photoFrameFile;
	}
	
	public void setImageFile(DicaBookFile bookFile, StickerPageFragment fragment, StickerPageTemplate.ImageFrame imgInfo) {
		
		// The border stroke is 3 dp; the half width insets the outline rectangle so the stroke
		// stays inside the view.
		fStrokeWidth = (int) GlobalFunction.dip2px(mContext, 3);
		fStrokeWidthHalf = (int)(((float)fStrokeWidth)/2.0f);
		
		photoFrameFile = bookFile;
		mRotate = photoFrameFile.m_nRotation;
		// Decodes the file through Utils with the limit 512 and the stored rotation, so the bitmap
		// is already rotated.
		mainBitmap = Utils.getSafeDecodeBitmapAndRotate(photoFrameFile.m_strFilePath, 512, photoFrameFile.m_nRotation);
		setImageBitmap(mainBitmap);
		pageFragment = fragment;
		
		mOrgImgWidth = mainBitmap.getWidth();
		mOrgImgHeight = mainBitmap.getHeight();
		
		this.imgInfo = imgInfo;
		// A nonzero template mask type overrides the file's; with 0 the file keeps its own
		// maskType.
		if (imgInfo.mMaskType != 0)
		{
			bookFile.maskType = imgInfo.mMaskType;
		}

		// Types 0 to 6 each pick a mask drawable; any other value falls back to the plain
		// rectangle.
		if(bookFile.maskType == 0){
			maskId =  R.drawable.mask_rect;
		}else if(bookFile.maskType == 1){
			maskId =  R.drawable.mask_ellips;
        }else if(bookFile.maskType == 2){
            maskId =  R.drawable.mask_star;
        }else if(bookFile.maskType == 3){
            maskId =  R.drawable.mask_trangle;
        }else if(bookFile.maskType == 4){
            maskId =  R.drawable.mask_rect2;
        }else if(bookFile.maskType == 5){
            maskId =  R.drawable.mask_rect3;
        }else if(bookFile.maskType == 6){
            maskId =  R.drawable.mask_rect4;
        }else
			maskId =  R.drawable.mask_rect;
		
		// The mask resource must be a BitmapDrawable for this cast to succeed.
		maskBitmap = ((BitmapDrawable)getResources().getDrawable(maskId)).getBitmap();
		setPaint();
	}
	
	/**
	 * onDraw draws mainBitmap directly, so it is kept in step with the drawable here.
	 */
	public void setImageBitmap (Bitmap bm) {
		super.setImageBitmap(bm);
		isInit = false;
		mainBitmap = bm;
	}
	
	public void setImageDrawable(Drawable drawable) {
		super.setImageDrawable(drawable);
		isInit = false;
	}
	
	public void setImageResource(int resId) {
		super.setImageResource(resId);
		isInit = false;
	}
	
	/**
	 * Restores a saved edit or fits a new photo. Either way, savedMatrix then matches the shown
	 * matrix and serves as the zoom base.
	 */
	protected void init() {
		initFrameLayout();
		
		// if image is edited before
		if ( photoFrameFile != null && photoFrameFile.mIsEdited ) {
			
			// load current Matrix
			float[] value = new float[9];
		    for (int j=0;j<9;j++) {
				value[j] = photoFrameFile.mMatrixValues[j];
			}
			matrix.setValues(value);

			// Scales the saved translation and scale together about the origin by the current
			// template-to-view factor.
			matrix.postScale(m_nFrameScale, m_nFrameScale);

			setImageMatrix(matrix);
		
			float imgWidth = mOrgImgWidth*value[Matrix.MSCALE_X];
			float imgHeight = mOrgImgHeight*value[Matrix.MSCALE_Y];
		
			// Rebuilds the crop edges in view pixels from the saved, unscaled values, mirroring
			// the crop math in doSaveChange.
			mCropLeft = value[Matrix.MTRANS_X] + photoFrameFile.mCropLeft * value[Matrix.MSCALE_X];
			mCropTop = value[Matrix.MTRANS_Y] + photoFrameFile.mCropTop * value[Matrix.MSCALE_Y];
			mCropRight = value[Matrix.MTRANS_X] + imgWidth - ((mOrgImgWidth-photoFrameFile.mCropRight) * value[Matrix.MSCALE_X]);
			mCropBottom = value[Matrix.MTRANS_Y] + imgHeight - ((mOrgImgHeight-photoFrameFile.mCropBottom) * value[Matrix.MSCALE_Y]);
		
			savedMatrix.set(matrix);
		} 
		// first time of editing an photo image
		else {
			setImageMatrix(matrix);
			// setImagePit sets the fitted matrix; setting the image matrix first only matters if
			// there is no drawable, because setImagePit then returns early.
			setImagePit();
			savedMatrix.set(matrix);
		}
	}
	
	public void initFrameLayout() {
		
		// Without template info it returns at once and every frame and crop field stays 0.
		if (imgInfo == null) return;
		
		mOrgFrameLeft = imgInfo.x;
		mOrgFrameRight = imgInfo.x + imgInfo.width;
		
		mOrgFrameTop = imgInfo.y;
		mOrgFrameBottom = imgInfo.y + imgInfo.height;
		
		// Example: a 600 px view and a frame 300 units wide give 2, so a frame at x = 50 becomes
		// m_fFrameLeft 100.
		m_nFrameScale = getWidth()/imgInfo.width;
		
		m_fFrameLeft = mOrgFrameLeft * m_nFrameScale;
		m_fFrameRight = mOrgFrameRight * m_nFrameScale;
		m_fFrameTop = mOrgFrameTop * m_nFrameScale;
		m_fFrameBottom = mOrgFrameBottom * m_nFrameScale;
		
		// Before any saved crop is applied, the crop covers the whole frame.
		mCropLeft = m_fFrameLeft;
		mCropRight = m_fFrameRight;
		mCropTop = m_fFrameTop;
		mCropBottom = m_fFrameBottom;
	}
	
	/**
	 * Scales the photo so it covers the whole view and centres it on the axis that overflows.
	 * Example: a 400×300 view and a 200×400 photo give 0.75 < 2, so scale = 400 / 200 = 2, the
	 * fitted size is 400×800 and translate Y = 150 − 400 = −250.
	 */
	public void setImagePit() {
		float[] f = new float[9];
		matrix.getValues(f);

		int viewWidth = getWidth();
		int viewHeight = getHeight();

			Drawable d = getDrawable();
			// With no drawable the matrix is left unchanged.
			if(d == null){
				return;
			}
		int drawableWidth = d.getIntrinsicWidth();
		int drawableHeight = d.getIntrinsicHeight();

		int fitWidth, fitHeight;
		float scale;

			// Both translations are cleared first, so only the centring offset set below remains.
			f[Matrix.MTRANS_X] = 0;
			f[Matrix.MTRANS_Y] = 0;

		if (viewHeight / (float) (viewWidth) < drawableHeight / (float) (drawableWidth))
		{
			scale = viewWidth * 1f / drawableWidth;
			f[Matrix.MSCALE_X] = scale;
			f[Matrix.MSCALE_Y] = scale;
		} else
		{
			scale = viewHeight * 1f / drawableHeight;
			f[Matrix.MSCALE_X] = scale;
			f[Matrix.MSCALE_Y] = scale;
		}

		fitWidth = (int) (drawableWidth * f[Matrix.MSCALE_X]);
		fitHeight = (int) (drawableHeight * f[Matrix.MSCALE_Y]);

		if (viewHeight / (float) (viewWidth) < drawableHeight / (float) (drawableWidth))
			f[Matrix.MTRANS_Y] = viewHeight / 2f - fitHeight / 2f;
		else
			f[Matrix.MTRANS_X] = viewWidth / 2f - fitWidth / 2f;

		matrix.setValues(f);
		setImageMatrix(matrix);
	}

	/**
	 * Time of the last ACTION_DOWN, used to measure how long a tap lasted.
	 */
	long prevtimes = 0;
	@Override
	public boolean onTouch(View v, MotionEvent event) {
		if ( isNoImage ) return false;
		
		ImageView view = (ImageView) v;
		
		// handle touch events here
		switch (event.getAction() & MotionEvent.ACTION_MASK) {
			case MotionEvent.ACTION_DOWN:
				Log.e("", "ACTION_DOWN: x=" + event.getX() + ",y=" + event.getY());
				start.set(event.getX(), event.getY());
				mode = DRAG;

                prevtimes = System.currentTimeMillis();

				break;
			case MotionEvent.ACTION_UP:

                Log.e("", "StickerImageCell onTouch ACTION_UP: x=" + event.getX() + ",y=" + event.getY());

				setOnLongClickListener(null);
                mode = NONE;
                // a short tap without movement toggles the selection of this cell
                if( (System.currentTimeMillis()-prevtimes) < 500 && Math.abs(event.getX() - start.x) < 20.0f && Math.abs(event.getY() - start.y) < 20.0f
                        && pageFragment != null) {
                    // The view's tag must hold the cell index as an Integer, or this cast fails.
                    int nImgCellIdx = (Integer)view.getTag();
                    // No selection, or another cell selected, selects this index; tapping the
                    // already selected cell sets −1, which clears the selection.
                    if(pageFragment.mSelImageCell == null)
                        pageFragment.mPageTemplate.mSelImageCell = nImgCellIdx;
                    else {
                        if(pageFragment.mSelImageCell.equals(this))
                            pageFragment.mPageTemplate.mSelImageCell = -1;
                        else
                            pageFragment.mPageTemplate.mSelImageCell = nImgCellIdx;
                    }
                    pageFragment.showSelImage(this);
                    Log.e("", "StickerImageCell onTouch mSelImageCell:" + pageFragment.mPageTemplate.mSelImageCell);
                }

				return true;
			case MotionEvent.ACTION_MOVE:

                Log.e("", "StickerImageCell onTouch ACTION_MOVE: x=" + event.getX() + ",y=" + event.getY());
                setOnLongClickListener(null);

                break;
		}

		return false;
	}
	
	// Returns which edge-center resize handle is hit: 1 left, 2 top, 3 right, 4 bottom, 0 none
	public int isResize(float x, float y) {
		// Each handle is a circle of this radius centred on an edge midpoint. They are tested in
		// the order top, right, bottom, left, so where circles overlap the earlier one wins.
		// Example: 200×100 view, radius 20, point (100, 5): 0 + 25 < 400, so the result is 2.
		float radius = (int)mContext.getResources().getDimension(R.dimen.resizeRadius);
		float halfWidth = getWidth() / 2.0f;
		float halfHeight = getHeight() / 2.0f;
		float radiusSq = radius * radius;

		float dxCenter = (x - halfWidth) * (x - halfWidth);
		if (y * y + dxCenter < radiusSq)
			return 2;

		float dyCenter = (y - halfHeight) * (y - halfHeight);
		if ((x - halfWidth * 2) * (x - halfWidth * 2) + dyCenter < radiusSq)
			return 3;

		if (dxCenter + (y - halfHeight * 2) * (y - halfHeight * 2) < radiusSq)
			return 4;

		return x * x + dyCenter < radiusSq ? 1 : 0;
	}

	/**
	 * Enlarges the image by 1.2 about the view centre starting from savedMatrix, clamps it, stores
	 * it as the new base and persists it.
	 */
	public void doZoomIn() {
		matrix.set(savedMatrix);
		matrix.postScale(1.2f, 1.2f, getWidth() / 2, getHeight() / 2);
		matrixTurning(matrix);
		setImageMatrix(matrix);
		savedMatrix.set(matrix);
		
		doSaveChange();
	}
	
	public void doZoomOut() {
		float[] f = new float[9];
		matrix.getValues(f);
		
		int imgWidth = (int) (mOrgImgWidth * f[Matrix.MSCALE_X]);
		int imgHeight = (int) (mOrgImgHeight * f[Matrix.MSCALE_Y]);
		// Stops once the displayed width or height is no larger than the view, so zooming out
		// cannot go below a cover fit.
		if ((imgWidth <= getWidth()) || (imgHeight <= getHeight()))
			return;
		
		matrix.set(savedMatrix);
		matrix.postScale(0.8f, 0.8f, getWidth() / 2, getHeight() / 2);
		matrixTurning(matrix);
		setImageMatrix(matrix);
		savedMatrix.set(matrix);
		
		doSaveChange();
	}
	
	/**
	 * Re-fits the image to cover the view, which discards zoom and pan, then persists the result.
	 */
	public void Format() {
		setImageMatrix(matrix);
		setImagePit();
		savedMatrix.set(matrix);
		
		doSaveChange();
	}
	
	/**
	 * Only the stored angle changes; the bitmap and matrix are untouched. Example: 270 + 180 =
	 * 450, and 450 % 360 = 90.
	 */
	public void plusRotate(int rot) {
		mRotate += rot;
		mRotate %= 360;
		
		doSaveChange();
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

	/**
	 * Clamps translation so the image covers the view, then raises the scale if it is too small.
	 * Example: a 300 px view and a 400 px image limit translate X to between −100 and 0. The lower
	 * bound is applied before the upper one, so when the image is narrower than the view, 0 wins.
	 */
	public void matrixTurning(Matrix matrix) {
		float[] f = new float[9];
		matrix.getValues(f);
		float[] savedf = new float[9];
		savedMatrix2.getValues(savedf);
		
		int viewWidth = getWidth();
		int viewHeight = getHeight();
		
		Drawable d = getDrawable();
		if(d == null)
			return;
		
		int drawableWidth = d.getIntrinsicWidth();
		int drawableHeight = d.getIntrinsicHeight();
		int imgWidth = (int) (drawableWidth * f[Matrix.MSCALE_X]);
		int imgHeight = (int) (drawableHeight * f[Matrix.MSCALE_Y]);
		
		if (f[Matrix.MTRANS_X] < viewWidth - imgWidth)
			f[Matrix.MTRANS_X] = viewWidth - imgWidth;
		if (f[Matrix.MTRANS_Y] < viewHeight - imgHeight)
			f[Matrix.MTRANS_Y] = viewHeight - imgHeight;
		
		if (f[Matrix.MTRANS_X] > 0)
			f[Matrix.MTRANS_X] = 0;
		if (f[Matrix.MTRANS_Y] > 0)
			f[Matrix.MTRANS_Y] = 0;
		
		if (imgWidth < viewWidth || imgHeight < viewHeight) {
			
			// A wide view fits width first and a tall view fits height first; if the other side
			// then falls short, that side's scale is used instead. Example: 400×300 view and
			// 200×200 drawable give scale 2, with a height of 400 ≥ 300.
			if (viewWidth > viewHeight) {
				f[Matrix.MSCALE_X] = (1f * viewWidth) / drawableWidth;
				f[Matrix.MSCALE_Y] = f[Matrix.MSCALE_X];
				if ((int) (drawableHeight * f[Matrix.MSCALE_Y]) < viewHeight) {
					f[Matrix.MSCALE_Y] = (1f * viewHeight) / drawableHeight;
					f[Matrix.MSCALE_X] = f[Matrix.MSCALE_Y];
				}
			} else {
				f[Matrix.MSCALE_Y] = (1f * viewHeight) / drawableHeight;
				f[Matrix.MSCALE_X] = f[Matrix.MSCALE_Y];
				if ((int) (drawableWidth * f[Matrix.MSCALE_X]) < viewWidth) {
					f[Matrix.MSCALE_X] = (1f * viewWidth) / drawableWidth;
					f[Matrix.MSCALE_Y] = f[Matrix.MSCALE_X];
				}
			}
		}
		matrix.setValues(f);
		savedMatrix2.set(matrix);
	}

	@Override
	public void onDropCompleted(View successfulTarget, boolean success) {
		
	}

	@Override
	public Rect estimateDropLocation(StickerDragSource source, int x, int y, int xOffset, int yOffset,
			StickerDragView dragView, Object dragInfo, Rect recycle) 
	{
		return null;
	}

	@Override
	public void onDragOver(StickerDragSource source, int x, int y, int xOffset, int yOffset, StickerDragView dragView,
			Object dragInfo) 
	{
		
	}
	
	@Override
	public void onDrop(StickerDragSource source, int x, int y, int xOffset, int yOffset, StickerDragView dragView,
			Object dragInfo) 
	{
		
	}

	@Override
	public void onDragEnter(StickerDragSource source, int x, int y, int xOffset, int yOffset, StickerDragView dragView,
			Object dragInfo) 
	{
		
	}
	
	@Override
	public boolean acceptDrop(StickerDragSource source, int x, int y, int xOffset, int yOffset, StickerDragView dragView, Object dragInfo) {
		// Accepts a drop from any source.
		return true;
	}

	public boolean isEmpty() {
		// Always reports the cell as occupied.
		return false;
	}
	
	@Override
	public boolean onLongClick(View v) {
		StickerDragSource source = (StickerDragSource) v;
		
		// The cell is passed both as the drag source and as the drag info, with the move action.
		dragger.startDrag(v, source, source, DragController.DRAG_ACTION_MOVE);
		return true;
	}
	
	@Override
	public boolean allowDrag() {
		return true;
	}
	
	public void setPageFragment (StickerPageFragment fragment) {
		pageFragment = fragment;
	}
	
	public void setMaskId(int id) {
		// Only the record changes; maskId stays the same until setImageFile runs again.
		photoFrameFile.maskType = id;
	}
	
	@Override
	protected void onDraw(Canvas canvas){
		if ( isNoImage ) {
			super.onDraw(canvas);
		}
		else {
			Canvas cvs ;
			Rect temp1, temp2;
			Bitmap result;
			
			// Get Mask Bitmap
            maskBitmap = ((BitmapDrawable)getResources().getDrawable(maskId)).getBitmap();

			// Create new Bitmap for Mask
			result = Bitmap.createBitmap(getWidth(), getHeight(), Bitmap.Config.ARGB_8888);
			
			// Create new Canvas
			cvs = new Canvas(result);
			temp1 = new Rect(0, 0, maskBitmap.getWidth(), maskBitmap.getHeight());
			temp2 = new Rect(0, 0, getWidth(), getHeight());
			
			// Draw Mask
			cvs.drawBitmap(maskBitmap, temp1, temp2, null);
			maskBitmap = result;
			
			// Create Temp Bitmap
			Bitmap temp = Bitmap.createBitmap(getWidth(), getHeight(), Bitmap.Config.ARGB_8888);

			Canvas temnvs = new Canvas(temp);
			temnvs.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);
			// The photo is placed by the `matrix` field, so any change to it shows on the next
			// draw.
			temnvs.drawBitmap(mainBitmap, matrix, null);
			// With DST_IN, photo pixels survive only where the mask has alpha.
			temnvs.drawBitmap(maskBitmap, 0, 0, maskPaint);

			defPaint.setAlpha(255);
			
			// Frees the scaled copy; the shared resource bitmap it replaced is not touched.
			if(maskBitmap != null)
				maskBitmap.recycle();

			// With a border, the photo is drawn inset by the stroke width and the outline runs
			// centred half a stroke in, so it fills that margin. Only the rectangle and ellipse
			// masks get an outline; other masks are drawn inset with no outline.
			if(photoFrameFile.m_nBorderColorIdx > -1) {
				canvas.drawBitmap(temp, new Rect(0, 0, temp.getWidth(), temp.getHeight()),
						new Rect(fStrokeWidth, fStrokeWidth, getWidth() - fStrokeWidth, getHeight() - fStrokeWidth), defPaint);
				Paint borderPaint = new Paint();

				Rect rect = new Rect(fStrokeWidthHalf, fStrokeWidthHalf, getWidth() - fStrokeWidthHalf, getHeight() - fStrokeWidthHalf);

				// outer border
				borderPaint.setStyle(Paint.Style.STROKE);
				borderPaint.setAntiAlias(true);
				borderPaint.setStrokeWidth(fStrokeWidth);
				borderPaint.setColor(PhotoBookContents.BORDER_COLORS[photoFrameFile.m_nBorderColorIdx]);

				if(maskId == R.drawable.mask_rect)
					canvas.drawRect(rect, borderPaint);
				else if(maskId == R.drawable.mask_ellips) {
					RectF circle = new RectF(rect);
					canvas.drawOval(circle, borderPaint);
				}
			}
			else
				canvas.drawBitmap(temp, 0, 0, defPaint);
			if(temp != null)
				temp.recycle();
		}	
	}
	
	/**
	 * maskPaint carries the DST_IN mode used in onDraw; defPaint only smooths bitmap scaling.
	 */
	public void setPaint() {
		maskPaint.setAntiAlias(true);
		maskPaint.setFilterBitmap(true);
		maskPaint.setDither(true);
		maskPaint.setSubpixelText(true);
		maskPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_IN));
		
		defPaint.setAntiAlias(true);
		defPaint.setFilterBitmap(true);
		defPaint.setDither(true);
		defPaint.setSubpixelText(true);
		
	}

	/**
	 * opt 1 reports a move and opt 2 a resize with its direction to the page fragment; any other
	 * value does nothing.
	 */
	public void endDrag(float width, float height, int opt, int direction) {
		if(opt==1)
			pageFragment.ImageCellMove(this,width,height);

		if(opt==2)
			pageFragment.ImageCellResize(this,width,height,direction);

	}
	
	@Override
	public void destroyDrawingCache() {
		super.destroyDrawingCache();
		
		// Before the first draw maskBitmap is still the bitmap from resources, which every cell
		// with that mask shares. Only onDraw's own copy is mutable.
		if (maskBitmap != null && maskBitmap.isMutable()) {
			maskBitmap.recycle();
			maskBitmap = null;
		}
		if (mainBitmap != null) {
			mainBitmap.recycle();
			mainBitmap = null;
		}
	}

	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		// A detach runs destroyDrawingCache, which frees the photo, so a cell attached again
		// decodes it as setImageFile does.
		if (mainBitmap == null && photoFrameFile != null)
			setImageBitmap(Utils.getSafeDecodeBitmapAndRotate(photoFrameFile.m_strFilePath, 512, photoFrameFile.m_nRotation));
	}
}
