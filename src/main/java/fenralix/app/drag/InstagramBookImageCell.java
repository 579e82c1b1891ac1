/*
 * Shows one photo inside a page-template frame, clipped to a mask shape and optionally outlined,
 * and lets the user pan and pinch-zoom the photo or drag and resize the whole cell. setImageFile
 * decodes the bitmap and picks the mask; the first onLayout after any image change runs init,
 * which derives frame geometry from the template frame and then restores a saved matrix or fits
 * the image. Touch moves build `matrix` from the `savedMatrix` snapshot, and matrixTurning clamps
 * the result so the image keeps covering the view. On finger-up, zoom or rotate, doSaveChange
 * converts the matrix back into template coordinates and crop bounds stored in the
 * InstagramBookFile. onDraw composites image and mask in offscreen bitmaps on every call.
 */
package fenralix.app.drag;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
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
import fenralix.app.instagrambook.InstagramBookFile;
import fenralix.app.instagrambook.InstagramBookPageFragment;
import fenralix.app.instagrambook.InstagramBookPageTemplate;
import fenralix.app.photobook.PhotoBookContents;
import fenralix.app.utils.GlobalFunction;
import fenralix.app.utils.Utils;

/**
 * Acts as both drag source and drop target; most drop callbacks are empty, drops are always
 * accepted and no drop rectangle is estimated.
 */
public class InstagramBookImageCell extends ImageView implements InstagramBookDragSource, InstagramBookDropTarget, View.OnTouchListener, View.OnLongClickListener {
	public InstagramBookFile photoFrameFile;
	
	private final static int NONE = 0;
	private final static int DRAG = 1;
	private final static int ZOOM = 2;
	private ViewPager mPager;
	public InstagramBookDragController dragger = null;
	public Matrix matrix = new Matrix();
	/**
	 * Matrix at the start of the current gesture or button zoom; each move rebuilds `matrix` from
	 * this snapshot, so offsets and scales never accumulate between events.
	 */
	public Matrix savedMatrix = new Matrix();
	/**
	 * Copy of the last matrix written by matrixTurning.
	 */
	public Matrix savedMatrix2 = new Matrix();
	/**
	 * Rotation in degrees, reduced by plusRotate with Java's sign-keeping %, so -90 plus -360
	 * gives -90, not 270.
	 */
	public int mRotate = 0;
	private int mode = NONE;

	// 拖拉照片滑鼠起始位置與偏移位置
	private PointF start = new PointF();
	private PointF mid = new PointF();
	/**
	 * Finger spacing when the second finger went down; the zoom factor is the current spacing
	 * divided by this.
	 */
	private float oldDist = 1f;

	/**
	 * Cleared by every setImage* override so the next onLayout re-runs init with the new drawable.
	 */
	private boolean isInit = false;

	/**
	 * Size of the decoded, already rotated bitmap; multiplied by the matrix scale to get the
	 * displayed size.
	 */
	public int mOrgImgWidth; // 原始圖片寬度
	public int mOrgImgHeight; // 原始圖片高度

	/**
	 * When set, touches are ignored, ImageView draws normally and doSaveChange returns null.
	 */
	public boolean isNoImage = false;

	// 0: normal, 1: move/zoom the image inside the cell, 2: drag the cell
	public int editState = 0;

	public InstagramBookPageFragment pageFragment = null;
	/**
	 * Template frame in template units; while null, initFrameLayout leaves the frame geometry
	 * unset.
	 */
	private InstagramBookPageTemplate.ImageFrame imgInfo;

	Context mContext;

	public InstagramBookImageCell(Context context) {
		this(context, null);
	}

	public InstagramBookImageCell(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	/**
	 * Mask drawable chosen in setImageFile; onDraw also uses it to decide the border shape.
	 */
	int maskId = R.drawable.mask_rect;

	public InstagramBookImageCell(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);

		mContext = context;

		setOnTouchListener(this);
		// MATRIX scale type is required so that setImageMatrix actually positions the image.
		setScaleType(ScaleType.MATRIX);

	}

	@Override
	public void setDragController(InstagramBookDragController dragger) {
		this.dragger = dragger;
	}

	public void setViewPager(ViewPager pager) {
		this.mPager = pager;
	}

	@Override
	public void onDropCompleted(View target, boolean success) {
	}

	@Override
	public boolean acceptDrop(InstagramBookDragSource source, int x, int y, int xOffset, int yOffset, InstagramBookDragView dragView, Object dragInfo) {
		return true;
	}

	@Override
	public Rect estimateDropLocation(InstagramBookDragSource source, int x, int y, int xOffset, int yOffset, InstagramBookDragView dragView, Object dragInfo, Rect recycle) {
		return null;
	}

	@Override
	public void onDragEnter(InstagramBookDragSource source, int x, int y, int xOffset, int yOffset, InstagramBookDragView dragView, Object dragInfo) {
	}

	@Override
	public void onDragOver(InstagramBookDragSource source, int x, int y, int xOffset, int yOffset, InstagramBookDragView dragView, Object dragInfo) {
	}

	@Override
	public void onDragExit(InstagramBookDragSource source, int x, int y, int xOffset, int yOffset, InstagramBookDragView dragView, Object dragInfo) {
		// Clears any padding left on the cell by a drag hovering over it.
		setPadding(0, 0, 0, 0);
	}

	@Override
	public void onDrop(InstagramBookDragSource source, int x, int y, int xOffset, int yOffset, InstagramBookDragView dragView, Object dragInfo) {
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
	protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
		super.onLayout(changed, left, top, right, bottom);
		// Deferred to layout because init needs getWidth and getHeight, which are zero before the
		// first layout.
		if (!isInit) {
			init();
			isInit = true;
		}
	}

	// 更新圖片
	public void updateImageBitmap(Bitmap img) {
		// This local shadows the field and holds the view's current image matrix, so the swap
		// keeps the on-screen position; img must be non-null.
		Matrix matrix = getImageMatrix();
		setImageBitmap(img);
		setImageMatrix(matrix);
		mOrgImgWidth = img.getWidth(); // 原始圖片寬度
		mOrgImgHeight = img.getHeight(); // 原始圖片高度
	}

	// 儲存調整圖片
	public InstagramBookFile doSaveChange() {

		if (isNoImage)
			return null;

		// 取得調整圖片參數
		float[] matrixValue = new float[9];
		matrix.getValues(matrixValue);

		// Only translate and scale entries are read; the rotation and skew entries of the matrix
		// play no part in the saved bounds.
		float x = matrixValue[2]; // 圖片顯示於 frame X軸
		float y = matrixValue[5]; // 圖片顯示於 frame Y軸
		float w = matrixValue[0] * mOrgImgWidth; // 圖片顯示寬
		float h = matrixValue[4] * mOrgImgHeight; // 圖片顯示高
		
		// 換算圖片位置與長寬為原始圖片座標與長寬
		photoFrameFile.mImageLeft = mOrgFrameLeft + (x - m_fFrameLeft) / m_nFrameScale;
		// The image edges relative to the scaled frame edges are divided by the frame scale to
		// give template units, offset from the original frame position.
		photoFrameFile.mImageTop = mOrgFrameTop + (y - m_fFrameTop) / m_nFrameScale;
		photoFrameFile.mImageBottom = mOrgFrameBottom + (y + h - m_fFrameBottom) / m_nFrameScale;
		photoFrameFile.mImageRight = mOrgFrameRight + (x + w - m_fFrameRight) / m_nFrameScale;

		// Hidden part of the image in bitmap pixels: with mCropLeft 0, x -30 and scale 0.5, 60
		// bitmap pixels are cut off on the left.
		photoFrameFile.mCropLeft = (float) (mCropLeft - x) / (float) matrixValue[0];
		photoFrameFile.mCropTop = (float) (mCropTop - y) / (float) matrixValue[4];
		photoFrameFile.mCropRight = ((float) (x + w - mCropRight) / (float) matrixValue[0]);
		// Right and bottom crops are stored as coordinates from the bitmap's left or top edge:
		// width 1000, scale 0.5, x -30 and mCropRight 400 give (470-400)/0.5 = 140 hidden, stored
		// as 860.
		photoFrameFile.mCropRight = (float) mOrgImgWidth - photoFrameFile.mCropRight;
		photoFrameFile.mCropBottom = ((float) (y + h - mCropBottom) / (float) matrixValue[4]);
		photoFrameFile.mCropBottom = (float) (mOrgImgHeight - photoFrameFile.mCropBottom);

		// The raw matrix is stored as well so init can restore the exact view; mIsEdited makes
		// init take that restore path.
		photoFrameFile.m_nRotation = mRotate;
		for (int i = 0; i < 9; i++) {
			photoFrameFile.mMatrixValues[i] = matrixValue[i];
		}
		photoFrameFile.mIsEdited = true;

		return photoFrameFile;

	}

	public void setImageFile(InstagramBookFile photoFrameFile, InstagramBookPageFragment pageFragment, InstagramBookPageTemplate.ImageFrame imgInfo) {
		// Border stroke is 3 dp; half of it insets the outline rectangle so the centred stroke
		// stays inside the view.
		fStrokeWidth = GlobalFunction.dip2px(mContext, 3.0F);
		fStrokeWidthHalf = (int) (fStrokeWidth / 2f);
		this.photoFrameFile = photoFrameFile;
		mRotate = photoFrameFile.m_nRotation; 
		// The decoded bitmap is already rotated by the stored rotation, so mOrgImgWidth and
		// mOrgImgHeight describe the rotated image.
		Bitmap bmp = Utils.getSafeDecodeBitmapAndRotate(this.photoFrameFile.m_strFilePath, 500, this.photoFrameFile.m_nRotation);
		setImageBitmap(bmp); 
		// On a null bitmap the page fragment, frame and mask stay unset, so initFrameLayout does
		// nothing and onDraw draws nothing because mainBitmap is null.
		if(bmp ==null)
			return;
		this.pageFragment = pageFragment;
		mOrgImgWidth = bmp.getWidth(); // 原始圖片寬度
		mOrgImgHeight = bmp.getHeight(); // 原始圖片高度

		this.imgInfo = imgInfo;

		// Mask types 0 to 5 select a shape; any other value falls back to the plain rectangle.
		if (photoFrameFile.maskType == 0)
			maskId = R.drawable.mask_rect;
		else if (photoFrameFile.maskType == 1)
			maskId = R.drawable.mask_ellips;
		else if (photoFrameFile.maskType == 2)
			maskId = R.drawable.mask_star;
		else if (photoFrameFile.maskType == 3)
			maskId = R.drawable.mask_trangle;
		else if (photoFrameFile.maskType == 4)
			maskId = R.drawable.mask_rect2;
		else if (photoFrameFile.maskType == 5)
			maskId = R.drawable.mask_rect3;
		else
			// default
			maskId = R.drawable.mask_rect;

		// The mask resource must decode to a BitmapDrawable or this cast throws.
		Bitmap bm = ((BitmapDrawable) getResources().getDrawable(maskId)).getBitmap();
		maskBitmap = bm;

		setPaint();

	}

	@Override
	public void setImageBitmap(Bitmap bm) {
		super.setImageBitmap(bm);
		isInit = false;
		// onDraw composites this bitmap itself rather than relying on ImageView drawing.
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

	protected void init() {

		// Runs first so the frame scale and a full-frame crop are set; the restore branch then
		// overwrites the crop from the saved values.
		initFrameLayout();

		// 如果照片為已編輯過
		if (photoFrameFile != null && photoFrameFile.mIsEdited) {

			float[] matrixValue = new float[9];
			for (int i = 0; i < 9; i++) {
				matrixValue[i] = photoFrameFile.mMatrixValues[i];
			}
			matrix.setValues(matrixValue);
			setImageMatrix(matrix);

			float w = matrixValue[0] * mOrgImgWidth; // 圖片顯示寬
			float h = matrixValue[4] * mOrgImgHeight; // 圖片顯示高

			// 專屬此陣列，設定該圖片剪裁位置與範圍
			mCropLeft = matrixValue[2] + (photoFrameFile.mCropLeft * matrixValue[0]);
			mCropTop = matrixValue[5] + (photoFrameFile.mCropTop * matrixValue[4]);
			// Maps the stored right crop back to the screen, which reduces to x + cropRight *
			// scale.
			mCropRight = matrixValue[2] + w - ((mOrgImgWidth - (float) photoFrameFile.mCropRight) * matrixValue[0]);
			mCropBottom = matrixValue[5] + h - ((mOrgImgHeight - (float) photoFrameFile.mCropBottom) * matrixValue[4]);

			savedMatrix.set(matrix);

		} else {

			// A fresh image is fitted to cover the view and centred.
			setImageMatrix(matrix);
			setImagePit();
			savedMatrix.set(matrix);

		}
	}

	private float m_nFrameScale; // 繪圖縮放比率

	private float m_fFrameLeft; // 框的絕對座標
	private float m_fFrameRight;
	private float m_fFrameTop;
	private float m_fFrameBottom;

	private float mOrgFrameLeft; // 原始框的位置
	private float mOrgFrameRight;
	private float mOrgFrameTop;
	private float mOrgFrameBottom;

	private float mCropLeft; // 剪裁位置，映射到螢幕坐標
	private float mCropTop;
	private float mCropRight;
	private float mCropBottom;
	
	public void initFrameLayout() {
		if(imgInfo==null)
			return ;
		mOrgFrameLeft = imgInfo.x;
		mOrgFrameRight = imgInfo.x + imgInfo.width;

		mOrgFrameTop = imgInfo.y;
		mOrgFrameBottom = imgInfo.y + imgInfo.height;

		float displayScale;

		// View width divided by template frame width, so multiplying template units by this gives
		// view pixels.
		displayScale = getWidth() / (imgInfo.width);

		m_nFrameScale = displayScale;

		m_fFrameLeft = mOrgFrameLeft * displayScale;
		m_fFrameRight = mOrgFrameRight * displayScale;

		m_fFrameTop = mOrgFrameTop * displayScale;
		m_fFrameBottom = mOrgFrameBottom * displayScale;

		// The crop starts as the whole frame, measured from the view's own origin.
		mCropLeft = 0;
		mCropRight = m_fFrameRight - m_fFrameLeft;
		mCropTop = 0;
		mCropBottom = m_fFrameBottom - m_fFrameTop;
	}

	/**
	 * Scales the image to cover the view with its aspect ratio kept and centres the overflow; the
	 * other matrix entries are copied from the current matrix.
	 */
	public void setImagePit() {

		float[] matrixValue = new float[9];
		matrix.getValues(matrixValue);

		int pitWidth = getWidth();
		int pitHeight = getHeight();

		Drawable d = getDrawable();
		if (d == null)
			return;
		int imgWidth = d.getIntrinsicWidth();
		int imgHeight = d.getIntrinsicHeight();

		matrixValue[Matrix.MTRANS_X] = 0;
		matrixValue[Matrix.MTRANS_Y] = 0;
		// Aspect comparison: view 300x300 (1.0) against an image of 600x900 (1.5) scales by
		// 300/600 = 0.5, draws 300x450 and sets transY = 150 - 225 = -75, so 75 px overflow at top
		// and bottom.
		float measureScale = (float) pitHeight / (float) pitWidth;
		float imgScale = (float) imgHeight / (float) imgWidth;

		/**
		 * 圖片縮放在 FrameLayout的如何縮放才能滿版
		 */
		if (measureScale < imgScale) {
			matrixValue[Matrix.MSCALE_X] = 1.0f * pitWidth / imgWidth;
			matrixValue[Matrix.MSCALE_Y] = matrixValue[Matrix.MSCALE_X];
		} else {
			matrixValue[Matrix.MSCALE_Y] = 1.0f * pitHeight / imgHeight;
			matrixValue[Matrix.MSCALE_X] = matrixValue[Matrix.MSCALE_Y];
		}

		int nJustDrawWidth = (int) (imgWidth * matrixValue[Matrix.MSCALE_X]);
		int nJustDrawHeight = (int) (imgHeight * matrixValue[Matrix.MSCALE_Y]);

		/**
		 * 圖片移動至Frame中間
		 */
		if (measureScale < imgScale) {
			matrixValue[Matrix.MTRANS_Y] = (float) pitHeight / 2 - (float) nJustDrawHeight / 2;
		} else {
			matrixValue[Matrix.MTRANS_X] = (float) pitWidth / 2 - (float) nJustDrawWidth / 2;
		} 

		matrix.setValues(matrixValue);
		setImageMatrix(matrix);

	}

	public Bitmap mainBitmap = null;
	public Bitmap maskBitmap = null;
	public Paint maskPaint = new Paint();
	public Paint defPaint = new Paint();
	private int fStrokeWidth = 2;
	private int fStrokeWidthHalf = 1;

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		// Returning false lets an empty cell pass touches through.
		if (isNoImage) {
			return false;
		}

		ImageView view = (ImageView) v;
		boolean handled = false;

		// handle touch events here
		switch (event.getAction() & MotionEvent.ACTION_MASK) {
		case MotionEvent.ACTION_DOWN:
			Log.e("", "InstagramBookImageCell onTouch ACTION_DOWN: x=" + event.getX() + ",y=" + event.getY());

			savedMatrix.set(matrix);
			start.set(event.getX(), event.getY());
			mode = DRAG;
			// Time of touch-down, later used to tell a tap from a press.
			prevtimes = System.currentTimeMillis();

			// 1: move the cell, 2: resize the cell from a border handle
			int mResize = isResize(event.getX(), event.getY()) > 0 ? 2 : 1;
			// setDragController must have been called before any touch, because dragger is used
			// here unchecked.
			dragger.setDragOption(event.getX(), event.getY(), this, mResize, isResize(event.getX(), event.getY()));
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_POINTER_UP:
			Log.e("", "InstagramBookImageCell onTouch ACTION_UP: x=" + event.getX() + ",y=" + event.getY());
			// ACTION_POINTER_UP also lands here, so lifting one finger of a pinch ends zoom mode
			// and saves.
			setOnLongClickListener(null);
			
			// prevtimes延遲是否小於500ms
			if (System.currentTimeMillis() - prevtimes < 500)
				if (Math.abs(event.getX() - start.x) < 20 && Math.abs(event.getY() - start.y) < 20) {
					if (pageFragment != null)
						pageFragment.showSelImage(this);

				}
			mode = NONE;
			savedMatrix.set(matrix);
			// Every gesture end persists the current matrix into photoFrameFile.
			doSaveChange();
			handled = true;
			break;
		case MotionEvent.ACTION_POINTER_DOWN:
			Log.e("", "InstagramBookImageCell onTouch ACTION_POINTER_DOWN: x=" + event.getX() + ",y=" + event.getY());
			prevtimes = 0;
			oldDist = spacing(event);
			// Needs more than 10 px between fingers before zooming, which keeps the divisor in the
			// scale factor away from zero.
			if (oldDist > 10f) {
				savedMatrix.set(matrix);
				midPoint(mid, event);
				mode = ZOOM;
			}
			handled = true;
			break;
		case MotionEvent.ACTION_MOVE:
			Log.e("", "InstagramBookImageCell onTouch ACTION_MOVE: x=" + event.getX() + ",y=" + event.getY());
			setOnLongClickListener(null);

			// only moves while editing the image are consumed
			handled = editState == 1;

			if (editState == 1 && mode == DRAG) {
				int width = view.getWidth();
				int height = view.getHeight();

				// Moves outside the view bounds are ignored, leaving the image where the last
				// in-bounds move put it.
				if (!(event.getX() < 0 || event.getX() > width || event.getY() < 0 || event.getY() > height)) {
					matrix.set(savedMatrix);
					matrix.postTranslate(event.getX() - start.x, event.getY() - start.y); // 距動
				}

			} else if (editState == 1 && mode == ZOOM) {// 倍動縮放
				float newDist = spacing(event);
				if (newDist > 10f) {
					matrix.set(savedMatrix);
					// Example: fingers 100 px apart at start and 150 px now give a 1.5 scale about
					// the starting midpoint.
					float scale = newDist / oldDist;
					matrix.postScale(scale, scale, mid.x, mid.y);// 縮放
				}
			} else if (editState == 2) {
				// In cell-drag mode any move hands the whole view to the drag controller;
				// pageFragment must be set.
				InstagramBookDragSource mCell = (InstagramBookDragSource) view;
				pageFragment.imvResizeBorder.setVisibility(View.GONE);
				dragger.startDrag(view, mCell, mCell, DragController.DRAG_ACTION_MOVE);
			}
			
			break;
		}

		// Runs after every event, including down and up, so the displayed matrix is always
		// clamped.
		matrixTurning(matrix);
		view.setImageMatrix(matrix);
		return handled;
	}

	/**
	 * Hit-tests four handles at the edge midpoints within resizeRadius: 2 top, 3 right, 4 bottom,
	 * 1 left, 0 none; with view 200x100 and radius 20, a touch at (100,5) is 5 px from the top
	 * handle and returns 2. Overlapping circles resolve in that order.
	 */
	public int isResize(float x, float y) {
		int modify = 0;
		int r = (int) mContext.getResources().getDimension(R.dimen.resizeRadius);
		float midX = getWidth() / 2.0F;
		float midY = getHeight() / 2.0F;

		if (((x - midX) * (x - midX) + (y - 0) * (y - 0)) < r * r) {
			modify = 2;
		} else if ((x - midX * 2) * (x - midX * 2) + (y - midY) * (y - midY) < r * r) {
			modify = 3;
		} else if ((x - midX) * (x - midX) + (y - midY * 2) * (y - midY * 2) < r * r) {
			modify = 4;
		} else if ((x - 0) * (x - 0) + (y - midY) * (y - midY) < r * r) {
			modify = 1;
		}

		return modify;
	}

	// 放大
	public void doZoomIn() {

		// Scales the saved matrix about the view centre and saves the result, so two presses
		// compound to 1.44.
		matrix.set(savedMatrix);
		matrix.postScale(1.2F, 1.2F, getWidth() / 2, getHeight() / 2);// 縮放
		matrixTurning(matrix);// 防止縮小後面有空間
		setImageMatrix(matrix);
		savedMatrix.set(matrix);
		doSaveChange();
	}

	// 縮小，但比框還小不處理
	public void doZoomOut() {

		float[] matrixValue = new float[9];
		matrix.getValues(matrixValue);
		int width, height;

		width = (int) (mOrgImgWidth * matrixValue[Matrix.MSCALE_X]);
		height = (int) (mOrgImgHeight * matrixValue[Matrix.MSCALE_Y]);

		// Refuses when either displayed side already fits within the view; for a 300x300 view, an
		// image drawn 320x300 does not shrink.
		if (width <= getWidth() || height <= getHeight()) {
			return;
		}

		matrix.set(savedMatrix);
		matrix.postScale(0.8f, 0.8f, getWidth() / 2, getHeight() / 2);// 縮放
		matrixTurning(matrix);
		setImageMatrix(matrix);
		savedMatrix.set(matrix);
		doSaveChange();
	}

	// 格式
	public void Format() {
		// Discards the user's pan and zoom and re-fits the image, then saves.
		setImageMatrix(matrix);
		setImagePit();
		savedMatrix.set(matrix);
		doSaveChange();
	}

	/**
	 * Only the stored rotation changes here; the matrix and the shown bitmap stay as they are.
	 */
	public void plusRotate(int rotate) {
		mRotate += rotate;
		mRotate = mRotate % 360;
		doSaveChange();
	}

	/**
	 * 矩陣計算 Get Event's point spacing
	 *
	 * @param event
	 * @return
	 */
	private float spacing(MotionEvent event) {
		// Requires at least two pointers; called only on a second finger down and during zoom
		// moves.
		float x = event.getX(0) - event.getX(1);
		float y = event.getY(0) - event.getY(1);
		return (float) Math.sqrt(x * x + y * y);
	}

	/**
	 * 矩陣計算 Get Event's mid point
	 *
	 * @param point
	 * @param event
	 */
	private void midPoint(PointF point, MotionEvent event) {
		float x = event.getX(0) + event.getX(1);
		float y = event.getY(0) + event.getY(1);
		point.set(x / 2, y / 2);
	}

	/**
	 * Clamps the matrix so the image covers the whole view: translation is bounded on both sides,
	 * then the scale is raised if the image is smaller than the view.
	 */
	public void matrixTurning(Matrix m) {

		float[] matrixValue = new float[9];
		m.getValues(matrixValue);
		float[] matrixValue2 = new float[9];
		savedMatrix2.getValues(matrixValue2);

		int measureWidth = getWidth();
		int measureHeight = getHeight();
		Drawable d = getDrawable();
		if (d == null)
			return;
		int imgWidth = d.getIntrinsicWidth();
		int imgHeight = d.getIntrinsicHeight();
		int justDrawWidth = (int) (imgWidth * matrixValue[Matrix.MSCALE_X]);
		int justDrawHeight = (int) (imgHeight * matrixValue[Matrix.MSCALE_Y]);

		// ---------------------------------------------------------------------------

		/**
		 * 圖片拉大時，如果移動圖片，要不能溢出frame，但不能遺失圖片
		 */
		// X
		if (matrixValue[Matrix.MTRANS_X] < measureWidth - justDrawWidth) {
			// Lower bound keeps the image's right or bottom edge at or past the view edge: a 300
			// px view with 450 px drawn allows translation down to -150.
			matrixValue[Matrix.MTRANS_X] = measureWidth - justDrawWidth;
		}

		// Y
		if (matrixValue[Matrix.MTRANS_Y] < measureHeight - justDrawHeight) {
			matrixValue[Matrix.MTRANS_Y] = measureHeight - justDrawHeight;

		}

		// ---------------------------------------------------------------------------

		/**
		 * 圖片拉大時，如果移動圖片，不能遺失圖片
		 */
		// X
		if (matrixValue[Matrix.MTRANS_X] > 0) {
			// Upper bound keeps the left or top edge at or before the view edge; if the image is
			// smaller than the view, this bound is the one left in place.
			matrixValue[Matrix.MTRANS_X] = 0;
		}

		// Y
		if (matrixValue[Matrix.MTRANS_Y] > 0) {
			matrixValue[Matrix.MTRANS_Y] = 0;
		}

		// ---------------------------------------------------------------------------

		/**
		 * 防止縮小後面有空間
		 */
		if (justDrawWidth < measureWidth || justDrawHeight < measureHeight) {

			// For a wide view the width is filled first and the height checked after; otherwise
			// the height first, so the smaller of the two fitting scales that still covers both
			// sides is used.
			if (measureWidth > measureHeight) {
				matrixValue[Matrix.MSCALE_X] = measureWidth * 1f / (float) imgWidth;
				matrixValue[Matrix.MSCALE_Y] = matrixValue[Matrix.MSCALE_X];

				if ((int) (imgHeight * matrixValue[Matrix.MSCALE_Y]) < measureHeight) {
					matrixValue[Matrix.MSCALE_Y] = measureHeight * 1f / (float) imgHeight;
					matrixValue[Matrix.MSCALE_X] = matrixValue[Matrix.MSCALE_Y];

				}

			} else {
				matrixValue[Matrix.MSCALE_Y] = measureHeight * 1f / (float) imgHeight;
				matrixValue[Matrix.MSCALE_X] = matrixValue[Matrix.MSCALE_Y];

				if ((int) (imgWidth * matrixValue[Matrix.MSCALE_X]) < measureWidth) {
					matrixValue[Matrix.MSCALE_X] = measureWidth * 1f / (float) imgWidth;
					matrixValue[Matrix.MSCALE_Y] = matrixValue[Matrix.MSCALE_X];
				}

			}

		}

		m.setValues(matrixValue);
		savedMatrix2.set(m);

	}

	@Override
	public boolean onLongClick(View v) {

		// Starts a move-drag of this cell and consumes the long click.
		InstagramBookDragSource source = (InstagramBookDragSource) v;
		dragger.startDrag(v, source, source, DragController.DRAG_ACTION_MOVE);
		return true;
	}

	public void setPageFragment(InstagramBookPageFragment instagrambookPageFragment) {
		this.pageFragment = instagrambookPageFragment;

	}

	public void setMaskId(int maskId) {
		// Only the file's mask type changes; maskId and the mask bitmap stay until setImageFile
		// runs again.
		photoFrameFile.maskType = maskId;
	}

	public void endDrag(float x, float y , int mResize ,int modify) {
		// mResize uses the codes set at touch-down: 1 moves the cell, 2 resizes it from the handle
		// given by modify.
		if (mResize==1) {
			pageFragment.ImageCellMove(this, x, y);
		}
		if (mResize==2) {
			pageFragment.ImageCellResize(this, x, y, modify);
		}

	}
	
	public boolean isEmpty() {
		return false;
	}

	long prevtimes = 0;

	
	@Override
	protected void onDraw(Canvas canvas) {

		if (isNoImage) {
			super.onDraw(canvas);
			return;
		}

		if (maskBitmap == null || mainBitmap == null)
			return;

		// Scales the mask to the view size and replaces maskBitmap with the scaled copy, so later
		// draws rescale that copy.
		Bitmap maskImage = Bitmap.createBitmap(getWidth(), getHeight(), Bitmap.Config.ARGB_8888);
		Canvas mCanvas = new Canvas(maskImage);
		Rect rect1 = new Rect(0, 0, maskBitmap.getWidth(), maskBitmap.getHeight());
		Rect rect2 = new Rect(0, 0, getWidth(), getHeight());
		mCanvas.drawBitmap(maskBitmap, rect1, rect2, null);
		maskBitmap = maskImage;

		// Offscreen pass: clear, draw the image through the matrix, then DST_IN with the mask
		// keeps image pixels only where the mask is opaque.
		Bitmap mBitmap = Bitmap.createBitmap(getWidth(), getHeight(), Bitmap.Config.ARGB_8888);
		Canvas canvas2 = new Canvas(mBitmap);
		canvas2.drawColor(0, PorterDuff.Mode.CLEAR);
		canvas2.drawBitmap(mainBitmap, matrix, null);
		canvas2.drawBitmap(maskBitmap, 0, 0, maskPaint);
		Rect rectS = new Rect(0, 0, mBitmap.getWidth(), mBitmap.getHeight());
		defPaint.setAlpha(255);
		// With a border colour index the composite is inset by the stroke width and outlined; only
		// the rectangle and ellipse masks get an outline.
		if (pageFragment.mPageTemplate.m_nBorderColorIdx > -1) {

			canvas.drawBitmap(mBitmap, rectS, new Rect(fStrokeWidth, fStrokeWidth, getWidth() - fStrokeWidth, getHeight() - fStrokeWidth), defPaint);
			
			Paint paint = new Paint();
			Rect frame = new Rect(fStrokeWidthHalf, fStrokeWidthHalf, getWidth() - fStrokeWidthHalf, getHeight() - fStrokeWidthHalf);
	        paint.setStyle(Paint.Style.STROKE);
	        paint.setAntiAlias(true);
	        paint.setStrokeWidth(fStrokeWidth);
			paint.setColor(PhotoBookContents.BORDER_COLORS [pageFragment.mPageTemplate.m_nBorderColorIdx]);
			
			if(maskId==R.drawable.mask_rect)
				canvas.drawRect(frame, paint);
			else if(maskId==R.drawable.mask_ellips){
				canvas.drawOval(new RectF(frame),paint);
			}
			
		} else {
			// Without a border the composite is drawn unscaled at the view origin.
			canvas.drawBitmap(mBitmap, 0, 0, defPaint);
		}

	}

	public void setPaint() {
		maskPaint.setAntiAlias(true);
		maskPaint.setFilterBitmap(true);
		maskPaint.setDither(true);
		maskPaint.setSubpixelText(true);
		// DST_IN keeps the already drawn image scaled by the mask's alpha and discards the mask's
		// colour.
		maskPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_IN));// 取交集

		defPaint.setAntiAlias(true);
		defPaint.setFilterBitmap(true);
		defPaint.setDither(true);
		defPaint.setSubpixelText(true);

	}

}
