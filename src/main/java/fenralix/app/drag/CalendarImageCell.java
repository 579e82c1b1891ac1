/*
 * Shows one photo inside a calendar page frame, keeps its placement in a Matrix, and writes that
 * placement back into a NewCalendarFile. setImageFile decodes the photo, picks a mask and records
 * the file; the first onLayout after any image change runs init, which either restores a saved
 * matrix, animates to an auto-edit offset, or fits the photo to cover the view. Zoom buttons,
 * Format and rotation change the matrix, clamp it with matrixTurning and persist it through
 * doSaveChange. onDraw composites the photo through the mask offscreen and may add a border, while
 * onTouch turns short taps into selection changes on the page fragment.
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
import fenralix.app.newcalendar.CalendarPageFragment;
import fenralix.app.newcalendar.NewCalPageTemplate;
import fenralix.app.newcalendar.NewCalendarFile;
import fenralix.app.photobook.PhotoBookContents;
import fenralix.app.utils.GlobalFunction;
import fenralix.app.utils.Utils;

/**
 * Acts as both a drop target and a drag source, but most drag callbacks do nothing and acceptDrop
 * accepts everything.
 */
public class CalendarImageCell extends ImageView implements CalendarDropTarget, CalendarDragSource, View.OnTouchListener, View.OnLongClickListener
{
	/**
	 * Must be set before a long click reaches onLongClick, which calls startDrag on it.
	 */
	public CalendarDragController dragger = null;
	Context mContext;
	
	private static final int NONE = 0;
	private static final int DRAG = 1;
	private static final int ZOOM = 2;
	
	/**
	 * Live placement of the bitmap in view pixels; onDraw paints mainBitmap through it directly.
	 */
	public Matrix matrix = new Matrix();
	/**
	 * Baseline that doZoomIn and doZoomOut restart from, so each button press scales the last
	 * committed state rather than any uncommitted change to matrix.
	 */
	public Matrix savedMatrix = new Matrix();
	/**
	 * Holds the last result clamped by matrixTurning.
	 */
	public Matrix savedMatrix2 = new Matrix();
	/**
	 * Rotation in degrees copied from and written back to the file; plusRotate keeps it within
	 * (-360, 360).
	 */
	public int mRotate = 0;
	private ViewPager mPager;

	/**
	 * Set to DRAG on touch down and back to NONE on touch up.
	 */
	private int mode = NONE;
	private PointF start = new PointF();
	private PointF mid = new PointF();
	private float oldDist = 1f;

	/**
	 * Cleared whenever the image content changes so the next onLayout reruns init with the new
	 * bitmap and current view size.
	 */
	private boolean isInit = false;
	private NewCalPageTemplate.ImageFrame imgInfo;
	/**
	 * When true, touch is ignored, doSaveChange returns null and onDraw falls back to plain
	 * ImageView drawing.
	 */
	public boolean isNoImage = false;
	/**
	 * Pixel size of the decoded bitmap, used to find the scaled image edges when saving and when
	 * deciding whether zoom-out is allowed.
	 */
	public int mOrgImgWidth, mOrgImgHeight;
	public int editState = 0;
	
	public CalendarImageCell(Context context) {
		this(context, null);
	}
	
	public CalendarImageCell(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	/**
	 * The other two constructors delegate here, so every instance listens to its own touches and
	 * is positioned only by the image matrix.
	 */
	public CalendarImageCell(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		mContext = context;
		setOnTouchListener(this);
		// MATRIX scale type makes setImageMatrix the only thing that places the bitmap; other
		// scale types would ignore the matrix.
		setScaleType(ScaleType.MATRIX);
	}

	@Override
	public void setDragController(CalendarDragController dragger) {
		this.dragger = dragger;
	}
	
	public void setViewPager(ViewPager pager) {
		mPager = pager;
	}

	/**
	 * Clears any padding on the cell when a drag leaves it.
	 */
	@Override
	public void onDragExit(CalendarDragSource source, int x, int y, int xOffset, int yOffset, CalendarDragView dragView, Object dragInfo) {
		setPadding(0, 0, 0, 0);
	}

	@Override
	public boolean acceptDrop(CalendarDragSource source, int x, int y, int xOffset, int yOffset, CalendarDragView dragView, Object dragInfo) {
		return true;
	}

	/**
	 * Returns null, so no drop rectangle is offered.
	 */
	@Override
	public Rect estimateDropLocation(CalendarDragSource source, int x, int y, int xOffset, int yOffset, CalendarDragView dragView, Object dragInfo, Rect recycle) {
		return null;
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
	public boolean allowDrag() {
		return true;
	}

	@Override
	public void onDropCompleted(View target, boolean success) {
		
	}

	@Override
	public void onDrop(CalendarDragSource source, int x, int y, int xOffset, int yOffset, CalendarDragView dragView, Object dragInfo) {
		
	}

	@Override
	public void onDragEnter(CalendarDragSource source, int x, int y, int xOffset, int yOffset, CalendarDragView dragView, Object dragInfo) {
		
	}

	@Override
	public void onDragOver(CalendarDragSource source, int x, int y, int xOffset, int yOffset, CalendarDragView dragView, Object dragInfo) {
		
	}

	public boolean isEmpty() {
		return false;
	}
	
	/**
	 * init runs here rather than in the constructor because it needs getWidth and getHeight, which
	 * are only known after layout.
	 */
	@Override
	protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
		super.onLayout(changed, left, top, right, bottom);
		if(!isInit) {
			init();
			isInit = true;
		}
	}
	
	/**
	 * Replaces the bitmap while reapplying the current image matrix; because setImageBitmap clears
	 * isInit, the next layout pass still runs init and rebuilds the matrix.
	 */
	public void updateImageBitmap(Bitmap b) {
		Matrix tmpMatrix = getImageMatrix();
		setImageBitmap(b);
		setImageMatrix(tmpMatrix);
		mOrgImgWidth = b.getWidth();
		mOrgImgHeight = b.getHeight();
	}
	
	/**
	 * Converts the live matrix back into frame-relative image edges and bitmap-pixel crop edges on
	 * photoFrameFile. It needs setImageFile and a layout to have run first, since it reads
	 * photoFrameFile and the frame fields.
	 */
	public NewCalendarFile doSaveChange() {
		if(isNoImage) {
			return null;
		}
		
		float values[] = new float[9];
		matrix.getValues(values);
		
		// Example: frame left 50 in template units, scale 3, so m_fFrameLeft is 150; with
		// translate X of -30 this gives 50 + (-30 - 150) / 3 = -10.
		photoFrameFile.mImageLeft 	= mOrgFrameLeft + (values[Matrix.MTRANS_X]-m_fFrameLeft)/m_nFrameScale;
		photoFrameFile.mImageTop 	= mOrgFrameTop + (values[Matrix.MTRANS_Y]-m_fFrameTop)/m_nFrameScale;
		photoFrameFile.mImageBottom = mOrgFrameBottom + (values[Matrix.MTRANS_Y]+mOrgImgHeight*values[Matrix.MSCALE_Y]-m_fFrameBottom)/m_nFrameScale;
		photoFrameFile.mImageRight 	= mOrgFrameRight + (values[Matrix.MTRANS_X]+mOrgImgWidth*values[Matrix.MSCALE_X]-m_fFrameRight)/m_nFrameScale;
		
		// Divides the distance from the image's left edge to the visible crop edge by the image
		// scale to get bitmap pixels, for example (150 - (-30)) / 0.75 = 240.
		photoFrameFile.mCropLeft 	= (mCropLeft - values[Matrix.MTRANS_X])/values[Matrix.MSCALE_X];
		photoFrameFile.mCropTop 	= (mCropTop - values[Matrix.MTRANS_Y])/values[Matrix.MSCALE_Y];
		// The right and bottom crop values are measured from the bitmap's far edge inward and then
		// subtracted from the bitmap size, so they are also bitmap coordinates.
		photoFrameFile.mCropRight 	= mOrgImgWidth - (values[Matrix.MTRANS_X]+mOrgImgWidth*values[Matrix.MSCALE_X] - mCropRight)/values[Matrix.MSCALE_X];
		photoFrameFile.mCropBottom 	= mOrgImgHeight - (values[Matrix.MTRANS_Y]+mOrgImgHeight*values[Matrix.MSCALE_Y] - mCropBottom)/values[Matrix.MSCALE_Y];
		
		photoFrameFile.m_nRotation = mRotate;
		
		// Stores the raw view matrix values; init scales them by m_nFrameScale again when the file
		// is marked edited.
		for(int i=0;i<9;i++) {
			photoFrameFile.mMatrixValues[i] = values[i];
		}
		
		photoFrameFile.mIsEdited = true;
		return photoFrameFile;
	}
	
	/**
	 * The file this cell edits; setImageFile assigns it, and saving, drawing and auto-edit all
	 * dereference it.
	 */
	public NewCalendarFile photoFrameFile;
	
	public CalendarPageFragment 	pageFragment = null;
	
	int 				maskId = R.drawable.mask_rect;
	/**
	 * Frame edges in view pixels, which are the template edges multiplied by m_nFrameScale.
	 */
	private float 		m_fFrameLeft, m_fFrameRight;
	private float 		m_fFrameTop, m_fFrameBottom;
	/**
	 * Frame edges in template units, taken from the ImageFrame.
	 */
	private float 		mOrgFrameLeft, mOrgFrameRight;
	private float 		mOrgFrameTop, mOrgFrameBottom;
	/**
	 * View pixels per template unit, computed in initFrameLayout.
	 */
	private float 		m_nFrameScale;
	private int 		fStrokeWidth = 2;
	private int 		fStrokeWidthHalf = 1;
	/**
	 * Visible crop edges in view pixels; initFrameLayout resets them to the frame edges, and init
	 * recomputes them from a saved file.
	 */
	private float 		mCropLeft, mCropRight;
	private float 		mCropTop, mCropBottom;
	
	/**
	 * Starts as the mask resource bitmap, and each onDraw replaces it with a copy scaled to the
	 * view size.
	 */
	public Bitmap 		maskBitmap = null;
	public Bitmap 		mainBitmap = null;
	
	public Paint maskPaint = new Paint();
	public Paint defPaint = new Paint();
	
	/**
	 * Must run before the cell is drawn or saved, because onDraw and doSaveChange use the bitmaps
	 * and the file it sets.
	 */
	public void setImageFile(final NewCalendarFile file, CalendarPageFragment _frag, NewCalPageTemplate.ImageFrame _frame) {
		// The border is 3dp wide; the half width is where onDraw centres the stroke.
		fStrokeWidth = GlobalFunction.dip2px(mContext, 3);
		fStrokeWidthHalf = (int)(fStrokeWidth/2);
		
		photoFrameFile = file;
		mRotate = file.m_nRotation;
		
		int nSafeSize = 512;
		// Decodes the photo with the file's rotation applied, limited by 512, so mOrgImgWidth and
		// mOrgImgHeight describe the rotated, decoded bitmap.
		Bitmap b = Utils.getSafeDecodeBitmapAndRotate(photoFrameFile.m_strFilePath, nSafeSize, file.m_nRotation);
		setImageBitmap(b);
		
		pageFragment = _frag;
		
		mOrgImgWidth = b.getWidth();
		mOrgImgHeight = b.getHeight();
		imgInfo = _frame;
		
		// maskType values 0 to 5 select a mask shape; any other value falls back to the plain
		// rectangle.
		if(file.maskType == 0)
			maskId = R.drawable.mask_rect;
		else if(file.maskType == 1)
			maskId = R.drawable.mask_ellips;
		else if(file.maskType == 2)
			maskId = R.drawable.mask_star;
		else if(file.maskType == 3)
			maskId = R.drawable.mask_trangle;
		else if(file.maskType == 4)
			maskId = R.drawable.mask_rect2;
		else if(file.maskType == 5)
			maskId = R.drawable.mask_rect3;
		else 
			maskId = R.drawable.mask_rect;
		// The mask drawable is used as a BitmapDrawable, and onDraw needs maskBitmap to be
		// non-null.
		maskBitmap = ((BitmapDrawable)getResources().getDrawable(maskId)).getBitmap(); 
		
		setPaint();
	}
	
	/**
	 * Also records mainBitmap, which onDraw paints through the matrix; the image drawn by
	 * ImageView itself is only used when isNoImage is set.
	 */
	@Override
	public void setImageBitmap(Bitmap bm) {
		super.setImageBitmap(bm);
		isInit = false;
		mainBitmap = bm;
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
	
	/**
	 * Time of the last touch down, used to tell a tap from a press.
	 */
	long prevtimes = 0;
	/**
	 * Picks one of three placements. An edited file restores its saved matrix and crop, an
	 * auto-edited file fits and shifts to its auto-edit offset, and anything else is fitted to
	 * cover the view. It runs initFrameLayout first because every branch depends on the frame
	 * scale.
	 */
	protected void init() {
		initFrameLayout();
		
		if(photoFrameFile != null && photoFrameFile.mIsEdited) {
			float values[] = new float[9];
			for(int i=0;i<9;i++) values[i] = photoFrameFile.mMatrixValues[i];
			matrix.setValues(values);
			// Applies the frame scale about the origin on top of the stored values, which
			// doSaveChange saved unscaled.
			matrix.postScale(m_nFrameScale,m_nFrameScale);
			this.setImageMatrix(matrix);
			float scaleWidth = mOrgImgWidth * values[Matrix.MSCALE_X];
			float scaleHeight = mOrgImgHeight * values[Matrix.MSCALE_Y];
			
			// The crop edges are rebuilt from the unscaled stored values, not from the post-scaled
			// matrix, mirroring the conversion in doSaveChange.
			mCropLeft = values[Matrix.MTRANS_X] + photoFrameFile.mCropLeft * values[Matrix.MSCALE_X];
			mCropTop = values[Matrix.MTRANS_Y] + photoFrameFile.mCropTop * values[Matrix.MSCALE_Y];
			mCropRight = values[Matrix.MTRANS_X] + scaleWidth;
			mCropRight -= 
					((mOrgImgWidth - photoFrameFile.mCropRight) * values[Matrix.MSCALE_X]);
			mCropBottom = values[Matrix.MTRANS_Y] + scaleHeight;
			mCropBottom 
			-= 
			((mOrgImgHeight - photoFrameFile.mCropBottom) * values[Matrix.MSCALE_Y]);
			
			savedMatrix.set(matrix);
		} else if(photoFrameFile != null && photoFrameFile.mIsAutoEdited ) {
			this.setImageMatrix(matrix);
	        
	        setImageAutoEditPit();
		} else {
			// Default case: fit to cover, then make that fit the zoom baseline.
			this.setImageMatrix(matrix);
	        
	        setImagePit();
	        
			savedMatrix.set(matrix);
		}
	}
	
	//
	// Fits the image into the view and moves it to the auto-edit position
	//
	public void setImageAutoEditPit() {
		// Uses the same cover fit as setImagePit, then shifts the overflowing axis to the stored
		// auto-edit offset. It animates there if the file was just auto-edited, otherwise it jumps
		// there and saves immediately.
		mAutoEditValues = new float[9];
		matrix.getValues(mAutoEditValues);

		// Make sure both the View and Drawable exist
		int viewWidth = getWidth();
		int viewHeight = getHeight();

		Drawable d = getDrawable();

		if (d == null) {
			return;
		}

		int drawableWidth = d.getIntrinsicWidth();
		int drawableHeight = d.getIntrinsicHeight();

		float fZoomOriginX = 0f;
		float fZoomOriginY = 0f;

		mAutoEditValues[Matrix.MTRANS_X] = fZoomOriginX;
		mAutoEditValues[Matrix.MTRANS_Y] = fZoomOriginY;

		float dy;
		float dx;

		// A view relatively wider than the image scales to the view width, so the image overflows
		// vertically; otherwise it scales to the height and overflows horizontally.
		if ((float) viewHeight / (float) viewWidth < (float) drawableHeight / (float) drawableWidth) {
			dy = 1.0f * viewWidth / (float) drawableWidth;
			dx = dy;
			mAutoEditValues[Matrix.MSCALE_X] = dx;
			mAutoEditValues[Matrix.MSCALE_Y] = dy;
		} else {
			dx = 1.0f * viewHeight / (float) drawableHeight;
			dy = dx;
			mAutoEditValues[Matrix.MSCALE_X] = dx;
			mAutoEditValues[Matrix.MSCALE_Y] = dy;
		}

		int imageWidth = (int) (drawableWidth * dx);
		int imageHeight = (int) (drawableHeight * dy);

		// Only the overflowing axis gets a final offset, for example image height 300 with mTop 50
		// and mHeight 200 gives -300 * 50 / 200 = -75. The other final offset keeps the value the
		// field already held.
		if ((float) viewHeight / (float) viewWidth < (float) drawableHeight / (float) drawableWidth) {
			mAutoEditFinalY = imageHeight * -1 * photoFrameFile.mAutoEditInfo.mTop / photoFrameFile.mAutoEditInfo.mHeight;
			mAutoEditValues[Matrix.MTRANS_Y] = viewHeight / 2.0f - imageHeight / 2.0f;
			mAutoEditValues[Matrix.MTRANS_X] = 0;
		} else {
			mAutoEditFinalX = imageWidth * -1 * photoFrameFile.mAutoEditInfo.mLeft / photoFrameFile.mAutoEditInfo.mWidth;
			mAutoEditValues[Matrix.MTRANS_X] = viewWidth / 2.0f - imageWidth / 2.0f;
			mAutoEditValues[Matrix.MTRANS_Y] = 0;
		}
		
		// The flag is cleared first so a later init lands directly on the final offset instead of
		// replaying the animation.
		if(photoFrameFile.mIsJustAutoEdited == true) {
			// animation
			photoFrameFile.mIsJustAutoEdited = false;
			
			matrix.setValues(mAutoEditValues);
			
			this.setImageMatrix(matrix);
			
			mAutoEditFrameIndex = 0;
			// The step is split across mAutoEditFrameCount frames starting from the centred
			// position, for example from -50 to -75 gives (75 - 50) / 10 = 2.5 per frame.
			mAutoEditDeltaX = (Math.abs(mAutoEditFinalX)-Math.abs(mAutoEditValues[Matrix.MTRANS_X]))/mAutoEditFrameCount;
			mAutoEditDeltaY = (Math.abs(mAutoEditFinalY)-Math.abs(mAutoEditValues[Matrix.MTRANS_Y]))/mAutoEditFrameCount;
			
			mAutoEditHandler.sendEmptyMessage(0);
		} else {
			// With no animation the final offsets are applied at once and copied into the file.
			mAutoEditValues[Matrix.MTRANS_X] = mAutoEditFinalX;
			mAutoEditValues[Matrix.MTRANS_Y] = mAutoEditFinalY;
			
			matrix.setValues(mAutoEditValues);
			
			this.setImageMatrix(matrix);
			
			savedMatrix.set(matrix);
			
			for(int i=0;i<9;i++) {
				photoFrameFile.mMatrixValues[i] = mAutoEditValues[i];
			}
			
			resetValue();
		}
	}
	
	/**
	 * State shared between setImageAutoEditPit and the handler: the values array being animated,
	 * the target offsets, the per-frame step and progress through the frames.
	 */
	float[] mAutoEditValues;
	float mAutoEditFinalX;
	float mAutoEditFinalY;
	float mAutoEditDeltaX;
	float mAutoEditDeltaY;
	int mAutoEditFrameCount = 10;
	int mAutoEditFrameIndex = 0;
	/**
	 * Runs on the thread that created the view. Each message advances one frame and reschedules
	 * itself after 100 ms until the count is reached, so ten frames take about one second.
	 */
	Handler mAutoEditHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			mAutoEditFrameIndex++;
			// Counts down from the start position, for example final -75 with step 2.5 gives -52.5
			// at frame 1 and exactly -75 at frame 10.
			mAutoEditValues[Matrix.MTRANS_X] = mAutoEditFinalX + (mAutoEditFrameCount - mAutoEditFrameIndex)*mAutoEditDeltaX;
			
			mAutoEditValues[Matrix.MTRANS_Y] = mAutoEditFinalY + (mAutoEditFrameCount - mAutoEditFrameIndex)*mAutoEditDeltaY;

			matrix.setValues(mAutoEditValues);
			
			setImageMatrix(matrix);
			
			// Every frame becomes the zoom baseline and is written to the file, so stopping midway
			// still leaves a consistent state.
			savedMatrix.set(matrix);
			
			for(int i=0;i<9;i++) {
				photoFrameFile.mMatrixValues[i] = mAutoEditValues[i];
			}
			
			if(mAutoEditFrameIndex < mAutoEditFrameCount) {
				mAutoEditHandler.sendEmptyMessageDelayed(0, 100);
			} else {
				resetValue();
			}
		}
	};
	
	/**
	 * Writes image edges in template units from the current matrix using the same conversion as
	 * doSaveChange, plus the frame origin added once more to each edge; it does not touch crop,
	 * rotation or mMatrixValues.
	 */
	private void resetValue() {

		float values[] = new float[9];
		matrix.getValues(values);
		
		photoFrameFile.mImageLeft 	= mOrgFrameLeft + (values[Matrix.MTRANS_X]-m_fFrameLeft)/m_nFrameScale + mOrgFrameLeft;
		photoFrameFile.mImageTop 	= mOrgFrameTop + (values[Matrix.MTRANS_Y]-m_fFrameTop)/m_nFrameScale + mOrgFrameTop;
		photoFrameFile.mImageBottom = mOrgFrameBottom + (values[Matrix.MTRANS_Y]+mOrgImgHeight*values[Matrix.MSCALE_Y]-m_fFrameBottom)/m_nFrameScale + mOrgFrameTop;
		photoFrameFile.mImageRight 	= mOrgFrameRight + (values[Matrix.MTRANS_X]+mOrgImgWidth*values[Matrix.MSCALE_X]-m_fFrameRight)/m_nFrameScale + mOrgFrameLeft;

	}
	
	/**
	 * Does nothing until setImageFile has supplied a frame.
	 */
	public void initFrameLayout() {
		if(imgInfo == null)
			return;
		mOrgFrameLeft = imgInfo.x;
		mOrgFrameRight = imgInfo.x + imgInfo.width;
		mOrgFrameTop = imgInfo.y;
		mOrgFrameBottom = imgInfo.y + imgInfo.height;
		
		// Example: a view 600 pixels wide showing a frame 200 units wide gives a scale of 3, so a
		// frame at x = 50 has its left edge at 150 view pixels.
		m_nFrameScale = getWidth() / imgInfo.width;
		
		m_fFrameLeft = mOrgFrameLeft * m_nFrameScale;
		m_fFrameRight = mOrgFrameRight * m_nFrameScale;
		m_fFrameTop = mOrgFrameTop * m_nFrameScale;
		m_fFrameBottom = mOrgFrameBottom * m_nFrameScale;
		mCropLeft = m_fFrameLeft;
		mCropRight = m_fFrameRight;
		mCropTop = m_fFrameTop;
		mCropBottom = m_fFrameBottom;
	}
	
	/**
	 * Scales the drawable uniformly so it covers the whole view, then centres it on the
	 * overflowing axis. For example, a 400 by 400 image in a 300 by 200 view scales by 0.75 to 300
	 * by 300 with translate Y of -50.
	 */
	public void setImagePit() {
		float values[] = new float[9];
		matrix.getValues(values);

		// Make sure both the View and Drawable exist
		int viewWidth = getWidth();
		int viewHeight = getHeight();

		Drawable d = getDrawable();

		if (d == null) {
			return;
		}

		int drawableWidth = d.getIntrinsicWidth();
		int drawableHeight = d.getIntrinsicHeight();

		float fZoomOriginX = 0f;
		float fZoomOriginY = 0f;

		values[Matrix.MTRANS_X] = fZoomOriginX;
		values[Matrix.MTRANS_Y] = fZoomOriginY;

		float dy;
		float dx;

		// Comparing height-to-width ratios decides which side has to fill the view; the other side
		// then overflows or matches exactly.
		if ((float) viewHeight / (float) viewWidth < (float) drawableHeight / (float) drawableWidth) {
			dy = 1.0f * viewWidth / (float) drawableWidth;
			dx = dy;
			values[Matrix.MSCALE_X] = dx;
			values[Matrix.MSCALE_Y] = dy;
		} else {
			dx = 1.0f * viewHeight / (float) drawableHeight;
			dy = dx;
			values[Matrix.MSCALE_X] = dx;
			values[Matrix.MSCALE_Y] = dy;
		}

		int imageWidth = (int) (drawableWidth * dx);
		int imageHeight = (int) (drawableHeight * dy);

		if ((float) viewHeight / (float) viewWidth < (float) drawableHeight / (float) drawableWidth) {
			values[Matrix.MTRANS_Y] = viewHeight / 2.0f - imageHeight / 2.0f;
		} else {
			values[Matrix.MTRANS_X] = viewWidth / 2.0f - imageWidth / 2.0f;
		}

		matrix.setValues(values);
		this.setImageMatrix(matrix);
	}

	/**
	 * Handles only tap detection; panning and pinch are not applied here. Returning false on down
	 * and move lets the view's own touch handling see those events.
	 */
	@Override
	public boolean onTouch(View v, MotionEvent event) {
		if(isNoImage)
			return false;
		
		ImageView view = (ImageView) v;
		// ACTION_MASK strips the pointer index so secondary-pointer events still fall into the
		// same cases.
		int off = event.getAction() & MotionEvent.ACTION_MASK;
		switch (off) {
		case MotionEvent.ACTION_DOWN:
			Log.e("", "CalendarImageCell onTouch ACTION_DOWN: x=" + event.getX() + ",y=" + event.getY());
			start.set(event.getX(), event.getY());
			mode = DRAG;
			prevtimes = System.currentTimeMillis();
			break;

		// Returning true on up consumes the event, so the view's own click handling never sees
		// this release.
		case MotionEvent.ACTION_UP:
			Log.e("", "CalendarImageCell onTouch ACTION_UP: x=" + event.getX() + ",y=" + event.getY());
			setOnLongClickListener(null);
			mode = NONE;

			// A short tap near the press point toggles the selection of this cell
			if (System.currentTimeMillis() - prevtimes < 500 && Math.abs(event.getX()-start.x) < 20 && Math.abs(event.getY() -start.y) < 20) {
				// A tap is an up within 500 ms of the down and under 20 pixels from it on both
				// axes.
				if (this.pageFragment != null) {
					// The view tag must be an Integer index of this cell on the page, otherwise
					// the unboxing cast throws.
					int index = (Integer) view.getTag();
					// Toggles selection: select when nothing is selected, clear to -1 when this
					// cell is already selected, otherwise move the selection here.
					if(this.pageFragment.mSelImageCell == null)
						this.pageFragment.mPageTemplate.mSelImageCell = index;
					else if(this.pageFragment.mSelImageCell.equals(this))
						this.pageFragment.mPageTemplate.mSelImageCell = -1;
					else
						this.pageFragment.mPageTemplate.mSelImageCell = index;
					this.pageFragment.showSelImage(this);

	  				Log.e("", "CalendarImageCell onTouch mSelImageCell:" + this.pageFragment.mPageTemplate.mSelImageCell);
				}
			}
			return true;

		case MotionEvent.ACTION_MOVE:
			Log.e("", "CalendarImageCell onTouch ACTION_MOVE: x=" + event.getX() + ",y=" + event.getY());
			setOnLongClickListener(null);
			break;

		}
		return false;
	}
	
	/**
	 * Distance between the first two pointers; the event must carry at least two.
	 */
	private float spacing(MotionEvent event) {
		float x = event.getX(0) - event.getX(1);
		float y = event.getY(0) - event.getY(1);
		return (float) Math.sqrt(x * x + y * y);
	}

	/**
	 * Writes the midpoint of the first two pointers into the given point.
	 */
	private void midPoint(PointF point, MotionEvent event) {
		float x = event.getX(0) + event.getX(1);
		float y = event.getY(0) + event.getY(1);
		point.set(x / 2, y / 2);
	}
	
	/**
	 * Clamps a matrix in place so the image always covers the view. Translation is kept between
	 * (view size minus image size) and 0 on each axis, and an image smaller than the view on
	 * either axis is rescaled to cover it. The result is also copied into savedMatrix2.
	 */
	public void matrixTurning(Matrix view_matrix) {
		float values_new[] = new float[9];
		view_matrix.getValues(values_new);
		float values[] = new float[9];
		savedMatrix2.getValues(values);
		
		// Make sure both the View and Drawable exist
		int viewWidth = getWidth();
		int viewHeight = getHeight();

		Drawable d = getDrawable();

		if (d == null) {
			return;
		}

		int drawableWidth = d.getIntrinsicWidth();
		int drawableHeight = d.getIntrinsicHeight();

		// Example: a 400-pixel-wide image in a 300-pixel view may have translate X only from -100
		// to 0, so -130 becomes -100 and 20 becomes 0.
		int imageWidth = (int) (drawableWidth * values_new[Matrix.MSCALE_X]);
		int imageHeight = (int) (drawableHeight * values_new[Matrix.MSCALE_Y]);

		//caculate x without out white area
		if (values_new[Matrix.MTRANS_X] < viewWidth - imageWidth)
			values_new[Matrix.MTRANS_X] = viewWidth - imageWidth;
		//caculate y without out white area
		if (values_new[Matrix.MTRANS_Y] < viewHeight - imageHeight)
			values_new[Matrix.MTRANS_Y] = viewHeight - imageHeight;

		// keep the image's top-left edge from moving inside the view
		if (values_new[Matrix.MTRANS_X] > 0)
			values_new[Matrix.MTRANS_X] = 0;
		if (values_new[Matrix.MTRANS_Y] > 0)
			values_new[Matrix.MTRANS_Y] = 0;

		// Check if image shorter or lower than view
		
		float dy = 0f, dx = 0f;
		
		// The covering scale starts from the view's longer side and switches to the other side if
		// that still leaves a gap, for example 0.6 on a 400 by 400 image in a 300 by 200 view
		// becomes 300 / 400 = 0.75.
		if (imageWidth < viewWidth || imageHeight < viewHeight) {
			
			if (viewWidth > viewHeight) {
				dx = viewWidth * 1.0f / (float) drawableWidth;
				values_new[Matrix.MSCALE_X] = dx;
				values_new[Matrix.MSCALE_Y] = dx;
				if ((int) (values_new[Matrix.MSCALE_Y] * (float) drawableHeight) < viewHeight) {
					dy = viewHeight * 1.0f / (float) drawableHeight;
					values_new[Matrix.MSCALE_X] = dy;
					values_new[Matrix.MSCALE_Y] = dy;
				}
			} else {
				dy = viewHeight * 1.0f / (float) drawableHeight;
				values_new[Matrix.MSCALE_X] = dy;
				values_new[Matrix.MSCALE_Y] = dy;
				if ((int) (values_new[Matrix.MSCALE_X] * (float) drawableWidth) < viewWidth) {
					dx = viewWidth * 1.0f / (float) drawableWidth;
					values_new[Matrix.MSCALE_X] = dx;
					values_new[Matrix.MSCALE_Y] = dx;
				}
			}
		
		}
	
		view_matrix.setValues(values_new);

		savedMatrix2.set(view_matrix);
	}
	
	/**
	 * Hit-tests the handles at the centres of the four edges and returns 1 for left, 2 for top, 3
	 * for right, 4 for bottom and 0 for none. Top is checked first, so overlapping handles on a
	 * small view resolve in the order top, right, bottom, left.
	 */
	public int isResize(float x, float y) {
		// The radius comes from a dimension resource and is truncated to whole pixels.
		float mResizeRadius = (int) mContext.getResources().getDimension(R.dimen.resizeRadius);
		float cx = getWidth() / 2.0f;
		float cy = getHeight() / 2.0f;
		float radiusSquare = mResizeRadius * mResizeRadius;
		int resizeDirection;

		// Top edge center
		if ((x - cx) * (x - cx) + (y - 0) * (y - 0) < radiusSquare) {
			// Example: with a 200 by 100 view and radius 20, a touch at (100, 5) is 5 pixels from
			// the top handle and returns 2.
			resizeDirection = 2;
		}
		// Right edge center
		else if ((x - cx * 2) * (x - cx * 2) + (y - cy) * (y - cy) < radiusSquare) {
			resizeDirection = 3;
		}
		// Bottom edge center
		else if ((x - cx) * (x - cx) + (y - cy * 2) * (y - cy * 2) < radiusSquare) {
			resizeDirection = 4;
		}
		// Left edge center
		else if ((x - 0) * (x - 0) + (y - cy) * (y - cy) < radiusSquare) {
			resizeDirection = 1;
		} else {
			resizeDirection = 0;
		}
		return resizeDirection;
	}

	/**
	 * Scales the committed baseline by 1.2 about the view centre, clamps it, commits it as the new
	 * baseline and saves it to the file.
	 */
	public void doZoomIn() {
		matrix.set(savedMatrix);

		float scale = 1.2f;
		matrix.postScale(scale, scale, getWidth() / 2,
				getHeight() / 2);
		
		matrixTurning(matrix);

		this.setImageMatrix(matrix);
		
		savedMatrix.set(matrix);
		
		doSaveChange();
	}
	
	/**
	 * Shrinks by 0.8 about the centre only while the scaled bitmap is larger than the view on both
	 * axes, for example 400 by 400 at scale 1 in a 300 by 200 view. matrixTurning then restores
	 * coverage if the shrink went too far.
	 */
	public void doZoomOut()
	{
		float values[] = new float[9];
		matrix.getValues(values);
		
		float scaledWidth = (float) ((int)(mOrgImgWidth * values[Matrix.MSCALE_X]));
		float scaledHeight = (float) ((int)(mOrgImgHeight * values[Matrix.MSCALE_Y]));
		
		// only zoom out while the image still covers the view
		if (scaledWidth > getWidth() && scaledHeight > getHeight()) {
			matrix.set(savedMatrix);

			float scale = 0.8f;
			matrix.postScale(scale, scale, getWidth() / 2, getHeight() / 2);
			matrixTurning(matrix);
			this.setImageMatrix(matrix);
			savedMatrix.set(matrix);
			
			doSaveChange();
		}
	}


	/**
	 * Resets the placement to the default cover fit, commits it and saves it.
	 */
	public void Format() {
		this.setImageMatrix(matrix);
		setImagePit();
		savedMatrix.set(matrix);
		
		doSaveChange();
	}

	/**
	 * Only updates the stored rotation and saves; the displayed bitmap and matrix are unchanged.
	 * Java's remainder keeps the sign, so 270 + 90 gives 0 while 0 - 90 gives -90.
	 */
	public void plusRotate(int addition){
		mRotate += addition;
		mRotate %= 360;
		doSaveChange();
	}

	@Override
	public boolean onLongClick(View v) {
		CalendarDragSource source = (CalendarDragSource) v;

        // The cell is passed as both the drag source and the drag info, using the move action.
        dragger.startDrag(v, source, source,
                DragController.DRAG_ACTION_MOVE);

		return true;
	}
	
	public void setPageFragment(CalendarPageFragment frag) {
		pageFragment = frag;
	}
	
	/**
	 * Only changes the file's maskType; maskId and maskBitmap are chosen in setImageFile, so the
	 * new shape appears after that runs again.
	 */
	public void setMaskId(int shape) {
		this.photoFrameFile.maskType = shape;
	}
	
	/**
	 * DST_IN on maskPaint makes drawing the mask keep only the destination pixels where the mask
	 * is opaque, scaled by its alpha.
	 */
	public void setPaint() {
		maskPaint.setAntiAlias(true);
		maskPaint.setFilterBitmap(true);
		maskPaint.setDither(true);
		maskPaint.setSubpixelText(true);

		// keeps only the parts of the image covered by the mask
		maskPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_IN));
		
		defPaint.setAntiAlias(true);
		defPaint.setFilterBitmap(true);
		defPaint.setDither(true);
		defPaint.setSubpixelText(true);
	}
	
	/**
	 * Builds the masked image offscreen on every draw: the mask is scaled to the view size, the
	 * photo is painted through matrix, then the mask is applied with DST_IN. The result is drawn
	 * either full size or inset for a border.
	 */
	@Override
	protected void onDraw(Canvas canvas) {
		if(isNoImage)
		{
			super.onDraw(canvas);
		}
		else {
			final Bitmap bitmap = Bitmap.createBitmap(getWidth(), getHeight(),Bitmap.Config.ARGB_8888);   
			final Canvas canvas1 = new Canvas(bitmap);  
			final Rect rect = new Rect(0, 0, maskBitmap.getWidth(), maskBitmap.getHeight()); 
			final Rect rect2 = new Rect(0, 0, getWidth(), getHeight());
			canvas1.drawBitmap(maskBitmap, rect, rect2, null);  
			// The scaled copy replaces maskBitmap, so later draws scale an already view-sized
			// bitmap.
			maskBitmap = bitmap;
			  
			// The offscreen bitmap is cleared so areas the photo leaves uncovered remain
			// transparent after masking.
			final Bitmap bitmap1 = Bitmap.createBitmap(getWidth(), getHeight(),Bitmap.Config.ARGB_8888);   
			final Canvas canvas2 = new Canvas(bitmap1); 
			
			canvas2.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);
			
			canvas2.drawBitmap(mainBitmap, matrix, null);
			canvas2.drawBitmap(maskBitmap, 0, 0, maskPaint);
			
			defPaint.setAlpha(255);
			
			// An index of -1 or lower means no border; other values index
			// PhotoBookContents.BORDER_COLORS.
			if(photoFrameFile.m_nBorderColorIdx > -1) {
				canvas.drawBitmap(bitmap1, new Rect(0,0,bitmap1.getWidth(),bitmap1.getHeight()), new Rect(fStrokeWidth,fStrokeWidth,getWidth()-fStrokeWidth, getHeight()-fStrokeWidth), defPaint);
		
				Paint bPaint = new Paint();
				// The stroke is centred on a rectangle inset by half its width, so it fills the
				// band from 0 to fStrokeWidth; for example a 6-pixel stroke at inset 3 meets the
				// image drawn from 6 inward.
				Rect rect2_b = new Rect(fStrokeWidthHalf, fStrokeWidthHalf, getWidth()-fStrokeWidthHalf, getHeight()-fStrokeWidthHalf);
				bPaint.setStyle(Paint.Style.STROKE);
				bPaint.setAntiAlias(true);
				bPaint.setStrokeWidth(fStrokeWidth);
				bPaint.setColor(PhotoBookContents.BORDER_COLORS[photoFrameFile.m_nBorderColorIdx]);
				// Only the rectangle and ellipse masks get an outline; other mask shapes get the
				// inset image without a stroke.
				if(maskId == R.drawable.mask_rect) {
						
					canvas.drawRect(rect2_b, bPaint);  
				 } else if(maskId == R.drawable.mask_ellips) {
					 canvas.drawOval(new RectF(rect2_b), bPaint);
				 }
			 } else {
				 canvas.drawBitmap(bitmap1, 0, 0, defPaint);     
			 }
		}
	}
	
	
	/**
	 * Forwards the end of a drag to the page fragment: editMode 1 moves the cell, 2 resizes it
	 * using a direction from isResize, and any other mode does nothing. pageFragment must be set.
	 */
	public void endDrag(float x, float y, int editMode, int resizeDirection) {
		if(editMode == 1)
			pageFragment.ImageCellMove(this, x, y);
		if(editMode == 2)
			pageFragment.ImageCellResize(this, x, y, resizeDirection);
	}
}
