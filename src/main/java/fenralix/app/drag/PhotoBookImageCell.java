/*
 * An image view for one photo on a photo-book page, which shows the photo through a shape mask and
 * lets the user pan and pinch-zoom it inside its frame. setImageFile decodes the bitmap, picks the
 * mask and sets up the paints. The first layout after any image change runs init, which maps the
 * template frame into view pixels and then either restores the stored matrix or fits the image.
 * Touch events edit the shared matrix, using savedMatrix as the gesture's starting point, and
 * matrixTurning clamps the result so the image keeps covering the view. On release, doSaveChange
 * converts the placement back into template units and bitmap pixels in the PhotoBookFile. When
 * editState is 2, a move hands the whole cell to the drag controller, and endDrag forwards the
 * drop to the page fragment as a move or a resize.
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
import fenralix.app.data.PageTemplate;
import fenralix.app.data.PhotoBookFile;
import fenralix.app.photobook.PhotoBookContents;
import fenralix.app.photobook.PhotoBookPageFragment;
import fenralix.app.utils.GlobalFunction;
import fenralix.app.utils.Utils;

/**
 * The class is both a drag source and a drop target. It accepts every drop, but its drop callbacks
 * do nothing here, apart from onDragExit clearing the padding.
 */
public class PhotoBookImageCell extends ImageView implements PhotoBookDragSource, PhotoBookDropTarget, View.OnTouchListener, View.OnLongClickListener {

	/**
	 * The record this cell reads in init and writes in doSaveChange. It is set by setImageFile,
	 * which must run before layout or touch.
	 */
	public PhotoBookFile photoFrameFile;
	public PhotoBookDragController dragger=null;
    /**
     * matrix is the live placement that onDraw draws with. savedMatrix is the snapshot that moves,
     * zooms and zoom buttons reapply their change onto.
     */
    public Matrix matrix = new Matrix();
    public Matrix savedMatrix = new Matrix();
    public Matrix savedMatrix2 = new Matrix();
    /**
     * Rotation in degrees, kept in the range -359..359 by the modulo in plusRotate, and stored
     * into the file.
     */
    public int mRotate = 0;
	/**
	 * Pixel size of the decoded bitmap; multiplied by the matrix scale to get the displayed size.
	 */
	public int mOrgImgWidth;
	public int mOrgImgHeight;

	private static final int NONE = 0;
	private static final int DRAG = 1;
	private static final int ZOOM = 2;
	
	ViewPager mPager;
	private int mode = NONE;
	private PointF start = new PointF();
	private PointF mid = new PointF();
	private float oldDist = 1f;
	/**
	 * View pixels per template unit, and the frame edges in template coordinates multiplied by
	 * that scale.
	 */
	private float m_nFrameScale, m_fFrameTop, m_fFrameBottom, m_fFrameLeft,	m_fFrameRight; // resize
	private float mOrgFrameTop, mOrgFrameBottom, mOrgFrameLeft, mOrgFrameRight;
	/**
	 * Crop rectangle in view pixels. initFrameLayout sets it to the whole frame, and init may
	 * replace it from the stored file.
	 */
	private float mCropTop, mCropBottom, mCropLeft, mCropRight;
	private PageTemplate.ImageFrame imgInfo;
	private boolean isInit = false;
	public boolean isNoImage = false;
	/**
	 * 1 lets a move pan or zoom the photo; 2 turns a move into dragging the whole cell; any other
	 * value ignores moves.
	 */
	public int editState = 0;
	public PhotoBookPageFragment pageFragment = null; 

	@Override
	public void setDragController(PhotoBookDragController dragger) {
		this.dragger = dragger;
	}

	public void setViewPager(ViewPager viewpager){
		mPager=viewpager;
	}

	@Override
	public void onDragEnter(PhotoBookDragSource source, int x, int y, int xOffset, int yOffset, PhotoBookDragView dragView, Object dragInfo) {
	}

	@Override
	public void onDragExit(PhotoBookDragSource source, int x, int y, int xOffset, int yOffset, PhotoBookDragView dragView, Object dragInfo) {
  	   setPadding(0,0,0,0);
	}

	@Override
	public boolean performClick()
	{
		return super.performClick();		
	}

	@Override
	public boolean performLongClick()
	{
		return super.performLongClick();		
	}
	
	@Override
	protected void onLayout(boolean changed, int left, int top, int right, int bottom)
	{
		super.onLayout(changed, left, top, right, bottom);
		// init needs getWidth, so it waits for layout. Each setImage* call clears isInit, so a new
		// image is placed on the next layout.
		if (!isInit) {
			init();
			isInit = true;
		}
	}
	/**
	 * Swaps the bitmap and puts back the view's image matrix. setImageBitmap clears isInit, so the
	 * next layout runs init again.
	 */
	public void updateImageBitmap(Bitmap bitmap) {
		Matrix svMat = this.getImageMatrix();
		this.setImageBitmap(bitmap);
		this.setImageMatrix(svMat);
		mOrgImgWidth = bitmap.getWidth();
		mOrgImgHeight = bitmap.getHeight();
	}

	// image state -> photoframefile save
	public PhotoBookFile doSaveChange() {
		// With no image the file is left untouched and null is returned.
		if (isNoImage)
			return null;
		// Only indexes 0 and 4 (scale) and 2 and 5 (translation) are read. Every change here comes
		// from postTranslate or postScale, so there is no skew to account for.
		float[] values = new float[9];
		matrix.getValues(values);
		float x = values[2];// x move
		float y = values[5];// y move
		float mImgWidth = mOrgImgWidth * values[0];
		float mImgHeight = mOrgImgHeight * values[4];
		// The image edges in template units: the offset from the scaled frame edge, divided back
		// by the frame scale.
		photoFrameFile.mImageLeft = mOrgFrameLeft + (x - m_fFrameLeft)	/ m_nFrameScale;
		photoFrameFile.mImageTop = mOrgFrameTop	+ (y - m_fFrameTop) / m_nFrameScale;
		photoFrameFile.mImageBottom = mOrgFrameBottom+ ((y + mImgHeight) - m_fFrameBottom) / m_nFrameScale;
		photoFrameFile.mImageRight = mOrgFrameRight + ((x + mImgWidth) - m_fFrameRight) / m_nFrameScale;
		// Crop edges in bitmap pixels. Example: the crop spans 0..400 view px, x = -40 and scale =
		// 0.5 on a 1000 px wide bitmap. Then left = 40 / 0.5 = 80 and right = 1000 - (460 - 400) /
		// 0.5 = 880, so 800 bitmap px are shown as 400 view px.
		photoFrameFile.mCropLeft = (float) (mCropLeft - x) / values[0];
		photoFrameFile.mCropTop = (float) (mCropTop - y) / values[4];
		photoFrameFile.mCropRight = mOrgImgWidth	- (float) ((x + mImgWidth) - mCropRight) / values[0];
		photoFrameFile.mCropBottom = mOrgImgHeight	- (float) ((y + mImgHeight) - mCropBottom) / values[4];
		photoFrameFile.m_nRotation = mRotate;
		int order = 0;
		// All nine values are stored, and mIsEdited is set, so that init can rebuild this exact
		// matrix.
		for (float value : values) {
			photoFrameFile.mMatrixValues[order++] = value;
		}
		photoFrameFile.mIsEdited = true;
		return photoFrameFile;
	}

	public void setImageFile(PhotoBookFile photoFrameFile, PhotoBookPageFragment parent,
			final PageTemplate.ImageFrame imgInfo) {
		// The border stroke is 3 dp. The half value insets the stroke rectangle so the stroke's
		// outer edge meets the view edge.
		fStrokeWidth = (int) GlobalFunction.dip2px(mContext, 3);

		fStrokeWidthHalf = (int) (fStrokeWidth/2);
		this.photoFrameFile = photoFrameFile;
		mRotate = photoFrameFile.m_nRotation;
		// The stored rotation is applied during decoding, so the matrix itself never rotates.
		Bitmap bitmap = Utils.getSafeDecodeBitmapAndRotate(this.photoFrameFile.m_strFilePath, 500, this.photoFrameFile.m_nRotation);  
		setImageBitmap(bitmap);
		pageFragment = parent;
		// Taken after decoding, so these are the rotated, decoded bitmap's sizes, not the file's.
		mOrgImgWidth = bitmap.getWidth();
		mOrgImgHeight = bitmap.getHeight();
		this.imgInfo = imgInfo;

		// maskType 0 to 5 each choose a mask drawable; any other value falls back to the plain
		// rectangle.
		if(photoFrameFile.maskType == 0) {
			maskId = R.drawable.mask_rect;
		}else if(photoFrameFile.maskType == 1){
			maskId = R.drawable.mask_ellips;
		} else if(photoFrameFile.maskType == 2){
			maskId = R.drawable.mask_star;
		}else if(photoFrameFile.maskType == 3){
			maskId = R.drawable.mask_trangle;
		}else if(photoFrameFile.maskType == 4){
			maskId = R.drawable.mask_rect2;
		}else if(photoFrameFile.maskType == 5){
			maskId = R.drawable.mask_rect3;
		}else{
			maskId = R.drawable.mask_rect;
		}
		maskBitmap = ((BitmapDrawable) getResources().getDrawable(maskId)).getBitmap();
		// Must run before drawing, because onDraw relies on maskPaint's DST_IN mode.
		setPaint();
	}

	@Override
	public void setImageBitmap(Bitmap bm) {
		super.setImageBitmap(bm);
		isInit = false;
		// onDraw draws mainBitmap itself with the matrix, so it is tracked here.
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
        
		initFrameLayout();
		// Restore path: the crop rectangle is turned back into view pixels, the reverse of
		// doSaveChange. With the example above, 80 * 0.5 + (-40) = 0.
		if (photoFrameFile != null && photoFrameFile.mIsEdited) {
			float[] values = new float[9];
			for (int i = 0; i < 9; i++) {
				values[i] = photoFrameFile.mMatrixValues[i];
			}
			matrix.setValues(values);
			this.setImageMatrix(matrix);
			float mImgWidth = mOrgImgWidth * values[0];
			float mImgHeight = mOrgImgHeight * values[4];
			mCropLeft = photoFrameFile.mCropLeft * values[0]+values[2];
			mCropTop = photoFrameFile.mCropTop * values[4]+values[5];
			mCropRight = (mImgWidth+values[2])-(mOrgImgWidth-photoFrameFile.mCropRight)*values[0];
			mCropBottom = (mImgHeight+values[5])-(mOrgImgHeight-photoFrameFile.mCropBottom)*values[4];
			// savedMatrix is kept in step so the first gesture starts from the placed matrix.
			savedMatrix.set(matrix);
		} else {
			// No saved edit exists, so the image gets the default fill placement.
			this.setImageMatrix(matrix);
			setImagePit();// image insert layout inner fill
			savedMatrix.set(matrix);
		}
	}

	// image layout set
	public void initFrameLayout() {
		// Without a template frame, the frame and crop fields keep their previous values.
		if (imgInfo == null)
			return;
		mOrgFrameLeft = imgInfo.x;
		mOrgFrameRight = imgInfo.x + imgInfo.width;
		mOrgFrameTop = imgInfo.y;
		mOrgFrameBottom = imgInfo.y + imgInfo.height;
		// Only the width sets the scale; the height uses the same factor. Example: a view 400 px
		// wide and a frame 200 units wide give scale 2. A frame at x = 100 then maps to 200..600,
		// and the crop spans 0..400.
		float scale = (float) ((float) getWidth() / (float) (imgInfo.width));
		m_nFrameScale = scale;
		m_fFrameLeft = mOrgFrameLeft * scale;
		m_fFrameRight = mOrgFrameRight * scale;
		m_fFrameTop = mOrgFrameTop * scale;
		m_fFrameBottom = mOrgFrameBottom * scale;
		mCropLeft = 0;
		mCropRight = m_fFrameRight - m_fFrameLeft;
		mCropTop = 0;
		mCropBottom = m_fFrameBottom - m_fFrameTop;
	}

	// set image inside layout
	public void setImagePit() {
		// Builds a cover fit from the drawable's intrinsic size. Any pan is discarded because both
		// translations are reset to 0.
		float[] values = new float[9];
        matrix.getValues(values);
        
        int imageViewWidth = getWidth();
        int imageViewHeight = getHeight();
        
		Drawable d = getDrawable();
		// With no drawable the matrix is left unchanged.
		if (d == null)
			return;
		int intrinsicWidth = d.getIntrinsicWidth();
		int intrinsicHeight = d.getIntrinsicHeight();

        float scaleX = 1;
        float scaleY = 1;
        values[Matrix.MTRANS_X] = 0;
        values[Matrix.MTRANS_Y] = 0;
        float widthRatio = (float) imageViewHeight / (float) imageViewWidth;
		float photoWidthRatio = (float) intrinsicHeight / (float) intrinsicWidth;

		// scale so the image fits the view on one side
        if(widthRatio < photoWidthRatio)
        {
        	// The photo is relatively taller than the view, so it is fitted to the width and
        	// overflows vertically. Example: a 400x300 view (ratio 0.75) and a 1000x1000 photo
        	// (ratio 1.0) give scale 0.4, a height of 400, and a y offset of 150 - 200 = -50.
        	scaleX = 1 * (float)imageViewWidth / (float)intrinsicWidth;
    		scaleY = 1 * (float)imageViewWidth / (float)intrinsicWidth;
    		values[0] = scaleX;
			values[4] = scaleY;
        }
        else
        {
			scaleX = 1 * (float)imageViewHeight / (float)intrinsicHeight;
    		scaleY = 1 * (float)imageViewHeight / (float)intrinsicHeight;
    		values[0] = scaleX;
			values[4] = scaleY;
        }

		int fittedWidth = (int)(intrinsicWidth * values[0]);
		int fittedHeight = (int)(intrinsicHeight * values[4]);
		float paddingWidth = 0;
		float paddingHeight = 0;
		
        // center the image along the remaining axis
        if(widthRatio < photoWidthRatio)
        {
			paddingHeight = ((imageViewHeight/2f) - (fittedHeight/2f));
			values[Matrix.MTRANS_Y] = paddingHeight;
        }
        else
        {
			paddingWidth = ((imageViewWidth/2f) - (fittedWidth/2f));
			values[Matrix.MTRANS_X] = paddingWidth;
        }
		
		matrix.setValues(values);
        this.setImageMatrix(matrix);
	}

	// image move and resize
	@Override
	public boolean onTouch(View v, MotionEvent event) {
		
		// Returning false with no image leaves the event to other handlers.
		if( isNoImage ) return false;
		ImageView view = (ImageView) v;
		boolean handled = false;

		// The mask strips the pointer index so that ACTION_POINTER_DOWN and ACTION_POINTER_UP
		// match.
		switch (event.getAction() & MotionEvent.ACTION_MASK) {
		case MotionEvent.ACTION_DOWN:
			Log.e("", "PhotoBookImageCell onTouch ACTION_DOWN: x=" + event.getX() + ",y=" + event.getY());
			// The snapshot makes each move apply the total offset from the down point instead of
			// adding up small steps.
			savedMatrix.set(matrix);
			start.set(event.getX(), event.getY());
			mode = DRAG;
			prevtimes = System.currentTimeMillis(); 
			// 0 means the touch is not on a handle; otherwise the handle number is passed to the
			// dragger as a resize.
			int dragOpt = isResize( event.getX(), event.getY() );
			// 1: move, 2: resize
			int dragActionKind = 1;
			if( dragOpt > 0 ) dragActionKind = 2; 
			dragger.setDragOption(event.getX(), event.getY(), this, dragActionKind, isResize( event.getX(), event.getY() ));
			break;
		case MotionEvent.ACTION_POINTER_DOWN:// two-touch
			Log.e("", "PhotoBookImageCell onTouch ACTION_POINTER_DOWN: x=" + event.getX() + ",y=" + event.getY());
			oldDist = spacing(event);
			// Fingers closer than 10 px would give an unstable ratio, so the mode stays DRAG.
			if (oldDist > 10f) {
				savedMatrix.set(matrix);// current image matrix
				midPoint(mid, event);
				mode = ZOOM; // resize
			}
			// Zeroing the down time means releasing a two-finger gesture can never count as a tap.
			prevtimes = 0;
			handled = true;
			break;

		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_POINTER_UP:
			Log.e("", "PhotoBookImageCell onTouch ACTION_UP: x=" + event.getX() + ",y=" + event.getY());
			setOnLongClickListener(null);
			mode = NONE;
			// Example of a tap: down at (100,100), up at (110,95) after 300 ms is within 500 ms
			// and 20 px, so the page shows this image as selected.
			if( System.currentTimeMillis() - prevtimes < 500 && Math.abs(event.getX()-start.x) < 20 && Math.abs(event.getY()-start.y) < 20 ){
				if( pageFragment != null )
					pageFragment.showSelImage(this);
			}
			// This runs on every release, including a second finger lifting. That sets the mode to
			// NONE, so the remaining finger no longer pans.
			savedMatrix.set(matrix);
			doSaveChange();// save image
			handled = true;
			break;

		case MotionEvent.ACTION_MOVE:
			Log.e("", "PhotoBookImageCell onTouch ACTION_MOVE: x=" + event.getX() + ",y=" + event.getY());
			setOnLongClickListener(null);
			if (editState == 1) {
				if (mode == DRAG) {
					// image move
					int viewWidth = view.getWidth(); // get image view width
					int viewHeight = view.getHeight(); // get image view height
					// The pan follows only while the finger is inside the view; outside it, the
					// last matrix stays.
					if (!(event.getX() < 0) && !(event.getX() > viewWidth)
							&& !(event.getY() < 0) && !(event.getY() > viewHeight)) {
						matrix.set(savedMatrix);
						matrix.postTranslate(event.getX() - start.x, event.getY() - start.y);// create matrix
					}
				} else if (mode == ZOOM) {
					// image scale
					float newDist = spacing(event); // two touch length
					if (newDist > 10f) {
						matrix.set(savedMatrix);
						// The scale is relative to the starting finger distance, around the
						// starting midpoint. Going from 100 px to 150 px gives 1.5.
						float tScale = (newDist / oldDist);// image two-touch
															// rate
						matrix.postScale(tScale, tScale, mid.x, mid.y);// create
																		// matrix
					}
				}
				handled = true;
			} else if (editState == 2) {
				// Each move event in this state hides the resize border and starts a drag of the
				// cell; dragger must be set.
				pageFragment.imvResizeBorder.setVisibility(View.GONE);
				PhotoBookDragSource source = (PhotoBookDragSource) v;
				dragger.startDrag(v, source, source,PhotoBookDragController.DRAG_ACTION_MOVE);
			}
			break;
		}

        // The clamp runs after every event, including down, before the matrix is shown.
        matrixTurning(matrix);
		
		view.setImageMatrix(matrix); // image view image set 
		return handled;
	}
	
 	public int isResize( float inX, float inY ) {
		
		// Distances are compared squared, which avoids a square root; 0 means no handle was hit.
		int maxResizeState = 0; 
		float resizeCircleRadius = (int) mContext.getResources().getDimension(R.dimen.resizeRadius);
		// Handles are circles centred on the edge midpoints: top is 2, right is 3, bottom is 4 and
		// left is 1. Where circles overlap, the first match wins.
		float halfWidth = getWidth() / 2.0f;
		float halfHeight = getHeight() / 2.0f;
		
		if( (inX - halfWidth) * (inX - halfWidth) + (inY - 0.0f) * (inY - 0.0f) < resizeCircleRadius * resizeCircleRadius ) {
			maxResizeState = 2;
		} else if( (inX - halfWidth * 2.0f) * (inX - halfWidth * 2.0f) + (inY - halfHeight) * (inY - halfHeight) < resizeCircleRadius * resizeCircleRadius ) {
			maxResizeState = 3;
		} else if( (inX - halfWidth) * (inX - halfWidth) + (inY - halfHeight * 2.0f) * (inY - halfHeight * 2.0f) < resizeCircleRadius * resizeCircleRadius ) {
			maxResizeState = 4;
		} else if( (inX - 0.0f) * (inX - 0.0f) + (inY - halfHeight) * (inY - halfHeight) < resizeCircleRadius * resizeCircleRadius ) {
			maxResizeState = 1;
		}

		return maxResizeState;
	}

	//display size + select image
	public void doZoomIn() {
        // Starts from savedMatrix, scales by 1.2 around the view centre (an integer-divided
        // centre), then clamps, shows, snapshots and saves.
        matrix.set(savedMatrix);
        matrix.postScale(1.2f, 1.2f, getWidth()/2, getHeight()/2);
        matrixTurning(matrix);
        setImageMatrix(matrix);
        savedMatrix.set(matrix);
        doSaveChange();// save image
	}

	public void doZoomOut() {
		float[] values = new float[9];
        matrix.getValues(values);
		int preWidth = (int)(mOrgImgWidth * values[0]);
		int preHeight = (int)(mOrgImgHeight * values[4]);
		// Zooming out is refused once either displayed side is no larger than the view. If a 0.8
		// step would leave a gap, matrixTurning scales back up to cover.
		if ( (preWidth <= getWidth()) || (preHeight <= getHeight()) ) return;
		matrix.set(savedMatrix);
		matrix.postScale(0.8f, 0.8f, getWidth()/2, getHeight()/2);
		matrixTurning(matrix);
		setImageMatrix(matrix);
		savedMatrix.set(matrix);
		doSaveChange();// save image
	}

	/**
	 * Resets to the default fill placement and saves it.
	 */
	public void Format() {
        setImageMatrix(matrix);
		setImagePit();
		savedMatrix.set(matrix);
		doSaveChange();// save image
	}
	
	/**
	 * Only the stored angle changes; the shown bitmap and matrix stay as they are. Java's % keeps
	 * the sign, so 450 becomes 90 and -90 stays -90.
	 */
	public void plusRotate( int addAngle) {
		mRotate += addAngle;
		mRotate = mRotate % 360;
		doSaveChange();// save image
	}

	/** two-touch get length */
	private float spacing(MotionEvent event) {
		// Only pointers 0 and 1 are used, so any further finger is ignored.
		float x = event.getX(0) - event.getX(1);
		float y = event.getY(0) - event.getY(1);
		return (float) Math.sqrt(x * x + y * y);
	}

	/** two-touch point calc */
	private void midPoint(PointF point, MotionEvent event) {
		float x = event.getX(0) + event.getX(1);
		float y = event.getY(0) + event.getY(1);
		point.set(x / 2, y / 2);
	}
	
	/**
	 * Keeps the translation between (view size - displayed size) and 0 on each axis. Example: a
	 * view 400 wide and a displayed width of 500 allow x from -100 to 0, so -150 becomes -100 and
	 * 20 becomes 0. If the image is still smaller than the view, its scale is then raised to
	 * cover.
	 */
	public void matrixTurning( Matrix newMat ) {
		
		//get values
		float[] values = new float[9];
        newMat.getValues(values);
        
		float[] borderValues = new float[9];
		savedMatrix2.getValues(borderValues);
		
		int imageViewWidth = getWidth();
		int imageViewHeight = getHeight();
		
		Drawable d = getDrawable();
		// With no drawable, both newMat and savedMatrix2 are left untouched.
		if (d == null) return;
		int intrinsicWidth = d.getIntrinsicWidth();
		int intrinsicHeight = d.getIntrinsicHeight();
		int fittedWidth = (int)(intrinsicWidth * values[0]);
		int fittedHeight = (int)(intrinsicHeight * values[4]);
        
        // keep the image covering the view on every side
		if( values[Matrix.MTRANS_X] < (imageViewWidth - fittedWidth)) {
			values[Matrix.MTRANS_X] = (imageViewWidth - fittedWidth);
		}
		if( values[Matrix.MTRANS_Y] < (imageViewHeight - fittedHeight)) {
			values[Matrix.MTRANS_Y] = (imageViewHeight - fittedHeight);
		}
		if( values[Matrix.MTRANS_X]  > 0 ) {
			values[Matrix.MTRANS_X] = 0;
		}
		if( values[Matrix.MTRANS_Y]  > 0 ) {
			values[Matrix.MTRANS_Y] = 0;
		}
		
		if( fittedWidth < imageViewWidth || fittedHeight < imageViewHeight) {
			// Fit one axis first, chosen by the view's shape, then check that the other axis still
			// covers. Example: a 400x300 view and a 1000x750 drawable at scale 0.384 go to 0.4,
			// which gives exactly 300 px high.
			if( imageViewWidth > imageViewHeight) {
				values[0] = (float)imageViewWidth / (float)intrinsicWidth ;
				values[4] = values[0];
				if( (int)(intrinsicHeight * values[4]) < imageViewHeight)
				{
					values[4] = (float)imageViewHeight / (float)intrinsicHeight;
					values[0] = values[4];
				}
			} else{
				values[4] = (float)imageViewHeight / (float)intrinsicHeight;
				values[0] = values[4];
				if( (int)(intrinsicWidth * values[0]) < imageViewWidth)
				{
				values[0] = (float)imageViewWidth / (float)intrinsicWidth ;
				values[4] = values[0];
				}
			}
		}
        
		newMat.setValues(values);
		
		//save last matrix
		savedMatrix2.set(newMat);
	}
	
	@Override
	public boolean allowDrag() {
		return true;
	}


	/**
	 * Every drop is accepted, and onDrop does nothing in this class.
	 */
	@Override
	public boolean acceptDrop(PhotoBookDragSource source, int x, int y,
			int xOffset, int yOffset, PhotoBookDragView dragView, Object dragInfo) {
		return true;
	}



 	public Rect estimateDropLocation(PhotoBookDragSource source, int x, int y, int xOffset, int yOffset, PhotoBookDragView dragView, Object dragInfo, Rect Rect) {
 		return null;
 	}
 	
	public boolean isEmpty() {
		return false;
	}

	@Override
	public void onDragOver(PhotoBookDragSource source, int x, int y, int xOffset,
			int yOffset, PhotoBookDragView dragView, Object dragInfo) {
	}

	@Override
	public void onDrop(PhotoBookDragSource source, int x, int y, int xOffset,
			int yOffset, PhotoBookDragView dragView, Object dragInfo) {
	}

	@Override
	public void onDropCompleted(View target, boolean success) {
	}

 	Context mContext;
	
    public Bitmap maskBitmap = null;
    public Bitmap mainBitmap = null;
    public PhotoBookImageCell(Context context) {
        this(context, null);
    }
    
    public PhotoBookImageCell(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }
    
    public PhotoBookImageCell(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        mContext = context;
        setOnTouchListener(this);
        // MATRIX scale type lets setImageMatrix decide the placement; the touch handler is the
        // view itself.
        setScaleType(ScaleType.MATRIX);
    }


    int maskId = R.drawable.mask_rect;

	public Paint maskPaint = new Paint();
	public Paint defPaint = new Paint();
  
	private int fStrokeWidth = 2;
	private int fStrokeWidthHalf = 1;
    @Override
    protected void onDraw(Canvas canvas) {
    	if( isNoImage ) 
    		super.onDraw(canvas);
    	else {
    		
	        // The mask is stretched to view size and replaces maskBitmap, so from the second draw
	        // on it is already view-sized. Each draw allocates view-sized ARGB bitmaps.
	        Bitmap bm = Bitmap.createBitmap(getWidth(), getHeight(), Bitmap.Config.ARGB_8888);
	        Canvas tmpCanvas = new Canvas(bm);
	        Rect src = new Rect(0, 0, maskBitmap.getWidth(), maskBitmap.getHeight());
	        Rect dst = new Rect(0, 0, getWidth(), getHeight());
	        tmpCanvas.drawBitmap(maskBitmap, src, dst, null);
	        maskBitmap = bm;
	
	        Bitmap resultBm = Bitmap.createBitmap(getWidth(), getHeight(), Bitmap.Config.ARGB_8888);
	        Canvas myCanvas = new Canvas(resultBm);
	        myCanvas.drawColor(0, PorterDuff.Mode.CLEAR);
	        
	        // The photo is drawn with the matrix onto a cleared layer. The mask, drawn with
	        // DST_IN, then keeps the photo only where the mask is opaque, scaled by the mask's
	        // alpha.
	        myCanvas.drawBitmap(mainBitmap, matrix, null);
	        myCanvas.drawBitmap(maskBitmap, 0, 0, maskPaint);
            defPaint.setAlpha(255);
            
            // pageFragment must be set before drawing. A border index of -1 or below means no
            // border.
            if( pageFragment.mPageTemplate.m_nBorderColorIdx > -1 )
            {
	            // The image is inset by the full stroke width, and the outline is centred at half
	            // of it. With a 6 px stroke, the line covers 0..6 and the image starts at 6.
	            canvas.drawBitmap( resultBm, new Rect(0, 0, resultBm.getWidth(), resultBm.getHeight() )
	            						, new Rect(fStrokeWidth, fStrokeWidth, getWidth()-fStrokeWidth, getHeight()-fStrokeWidth)
	            						, defPaint );
            	
            	Paint paint = new Paint();
                Rect r = new Rect(fStrokeWidthHalf, fStrokeWidthHalf, getWidth()-fStrokeWidthHalf, getHeight()-fStrokeWidthHalf);  
                paint.setStyle(Paint.Style.STROKE);
                paint.setAntiAlias(true);
                paint.setStrokeWidth(fStrokeWidth);
                paint.setColor(PhotoBookContents.BORDER_COLORS[pageFragment.mPageTemplate.m_nBorderColorIdx]);

            	// Only the rectangle and ellipse masks get an outline; other masks are still inset
            	// but have no outline.
            	if( maskId == R.drawable.mask_rect )
            		canvas.drawRect(r, paint);
            	else if( maskId == R.drawable.mask_ellips )
            		canvas.drawOval(new RectF(r), paint);
             }
            else
            	canvas.drawBitmap( resultBm, 0, 0, defPaint );
        }
    }

    public void setPaint() {
        maskPaint.setAntiAlias(true);
        maskPaint.setFilterBitmap(true);
        maskPaint.setDither(true);
        maskPaint.setSubpixelText(true);
        // DST_IN keeps the destination, the photo, where the source mask is opaque.
        maskPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_IN));
        
        defPaint.setAntiAlias(true);
        defPaint.setFilterBitmap(true);
        defPaint.setDither(true);
        defPaint.setSubpixelText(true);
    }

    /**
     * Time of the last touch-down in milliseconds, used to detect a tap; set to 0 once a second
     * finger lands.
     */
    long prevtimes=0;

	// dragState 1: move, 2: resize
	public void endDrag( float screenX, float screenY, int dragState, int dragOpt ) {
		
		// dragState 1 moves the cell and 2 resizes it, using the handle number from isResize.
		// Other values do nothing.
		if( dragState == 1 ) pageFragment.ImageCellMove( this, screenX, screenY );
		if( dragState == 2 ) pageFragment.ImageCellResize( this, screenX, screenY, dragOpt );
	}
	
	
	public void setPageFragment( PhotoBookPageFragment del )
	{
		pageFragment = del;
	}
	
	public void setMaskId(int maskId){
		// Only the stored type changes; maskId and maskBitmap follow on the next setImageFile.
		photoFrameFile.maskType = maskId;
	}

	@Override
	public boolean onLongClick(View v) {
		// Starts a move drag of the whole cell and consumes the long click.
		PhotoBookDragSource source = (PhotoBookDragSource) v;
        dragger.startDrag( v, source, source,PhotoBookDragController.DRAG_ACTION_MOVE);
		return true;
	}

}
