/*
 * Shows a photo inside a target frame so the user can pan, pinch-zoom, rotate and crop it, then
 * writes the result back to a PhotoBookFile. setImageInfo supplies the frame rectangle and file,
 * decodes the bitmap and clears isInit, so the next onLayout runs init: it scales the frame to the
 * view, then either restores a saved matrix and crop from the file or centers the image afresh.
 * Each touch event updates the matrix or the crop rectangle and then passes through matrixTurning,
 * which limits the scale to between the fit scale and three times it and keeps the image over the
 * frame. onDraw dims everything outside the crop and records handle positions that onTouch
 * hit-tests. doSaveChange converts the view-space result back into frame units and image pixels.
 */
package fenralix.app.photobook;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;

import fenralix.app.R;
import fenralix.app.data.PhotoBookFile;
import fenralix.app.utils.Utils;

public class ImageTouchView extends ImageView implements View.OnTouchListener{
	
	// These matrices will be used to move and zoom image
	private Matrix matrix	= new Matrix();
	/**
	 * Snapshot taken when a gesture starts; drag and pinch rebuild from it so that deltas measured
	 * from the gesture start do not accumulate.
	 */
	private Matrix savedMatrix = new Matrix();
	/**
	 * Last matrix accepted by matrixTurning; an out-of-range scale is reverted to its scale and
	 * translation.
	 */
	private Matrix savedMatrix2	= new Matrix();
	
	// We can be in one of these states
	private static final int NONE = 0;
	private static final int DRAG = 1;
	private static final int ZOOM = 2;
	/**
	 * Entered when a touch lands within 50 px of a crop handle while mImageMode is 0.
	 */
	private static final int DRAG_FRAME = 3;
	private int mode = NONE;
	
	// Remember some things for zooming
	private PointF start = new PointF();
	private PointF mid = new PointF();
	/**
	 * Finger distance when the pinch began; the zoom factor is the current distance divided by
	 * this.
	 */
	private float oldDist = 1f;

	private Context mContext = null;
	private boolean isInit = false;
	
	/**
	 * White 3 px stroke for the crop border; hBmp is the handle image; backgroundPaint is
	 * half-transparent black for the dimmed area.
	 */
	Paint pnt;  
	Bitmap hBmp;
	Paint backgroundPaint;
	
	int m_nViewHeight;
	int m_nViewWidth;
	
	/**
	 * Half the handle bitmap's height, subtracted on both axes to center the handle on its point.
	 */
	int m_nHalfHeight_mark = 0;
	
	/**
	 * Frame rectangle in view pixels, centered in the view by initFrameLayout.
	 */
	float m_fFrameLeft;
	float m_fFrameTop;
	float m_fFrameRight;
	float m_fFrameBottom;
	
	/**
	 * Start as the caller's frame size and are multiplied in place by initFrameLayout, so a fresh
	 * setImageInfo must come before each init.
	 */
	private float m_nFrameWidth = 0;
	private float m_nFrameHeight = 0;
	
	/**
	 * View pixels per caller frame unit; doSaveChange divides by it to convert back.
	 */
	private float m_nFrameScale = 1.0f;
	/**
	 * mImageMode 1 makes the crop equal the frame and requires the image to cover it on both axes;
	 * with 0 the crop starts at the fitted image. mTargetMode 0 puts the handles on the top and
	 * bottom edges, 1 on the left and right.
	 */
	int mImageMode = 1;
	int mTargetMode = 1;
	
	/**
	 * Crop rectangle in view pixels; drawn by onDraw, hit-tested by onTouch, saved by
	 * doSaveChange.
	 */
	private float mCropLeft;
	private float mCropTop;
	private float mCropRight;
	private float mCropBottom;
		
	/**
	 * Frame rectangle in the caller's units as given to setImageInfo.
	 */
	private float mOrgFrameLeft;
	private float mOrgFrameTop;
	private float mOrgFrameRight;
	private float mOrgFrameBottom;
	
	/**
	 * Rotation in degrees, a multiple of 90, used when decoding the bitmap.
	 */
	private int mRoation = 0;
	private int mOrgImgWidth;
	private int mOrgImgHeight;
	
	/**
	 * 1 for the top or left handle, 2 for the bottom or right handle.
	 */
	private float mFrameMovePoint = 0;
	/**
	 * Handle centers recorded by onDraw; onTouch hit-tests against the values from the last draw.
	 */
	private float mFrameMoveX1;
	private float mFrameMoveY1;
	private float mFrameMoveX2;
	private float mFrameMoveY2;
	
	/**
	 * Fit scale from resetImagePosition or resetInitMatrix; matrixTurning keeps the scale between
	 * this and three times this.
	 */
	float mOrgScaleX;
	float mOrgScaleY;
	/**
	 * Must be set through setImageInfo before layout, because init reads it.
	 */
	public PhotoBookFile mPhotoBookFile = null;
	/**
	 * Bitmap owned by this view; it is recycled before being replaced.
	 */
	Bitmap mCurBitmap = null;
	
	public ImageTouchView(Context context){
	    this(context, null);
	}

	public ImageTouchView(Context context, AttributeSet attrs) {
	    this(context, attrs, 0);
	}

	/**
	 * MATRIX scale type makes setImageMatrix decide where the drawable appears; the view listens
	 * to its own touches.
	 */
	public ImageTouchView(Context context, AttributeSet attrs, int defStyle){
	    super(context, attrs, defStyle);

	    setOnTouchListener(this);
	    setScaleType(ScaleType.MATRIX);
	    mContext = context;
	}

	/**
	 * init runs after layout because initFrameLayout needs the real width and height; setImageInfo
	 * clears isInit to force another init.
	 */
	@Override
	protected void onLayout(boolean changed, int left, int top, int right, int bottom)
	{
		super.onLayout(changed, left, top, right, bottom);
		if( isInit == false )
		{
			init();
			isInit = true;
		}
	}
	
	/**
	 * For an edited file, restores the saved matrix, then lets resetInitMatrix set the fit scale
	 * and fallback matrix. resetInitMatrix also overwrites the crop, so the crop is rebuilt
	 * afterwards from the stored image-pixel crop.
	 */
	protected void init()
	{
		initFrameLayout();
		if( mPhotoBookFile.mIsEdited == true )
		{
			float[] matrixValue = new float[9];
			for( int i = 0 ; i < 9; i++)
			{
				matrixValue[i] = mPhotoBookFile.mMatrixValues[i];
			}
			matrix.setValues(matrixValue);
			setImageMatrix(matrix);			
			
			setOrgScale();
			resetInitMatrix();
			
			// Maps image pixels to view pixels: view = pixel * scale + translation. For example,
			// crop left 20 at scale 0.5 and translation 30 gives 40. Right and bottom are measured
			// back from the scaled image's far edge.
			float imgWidth = mOrgImgWidth * matrixValue[0];
			float imgHeight = mOrgImgHeight * matrixValue[4];
			mCropLeft = mPhotoBookFile.mCropLeft * matrixValue[0] + matrixValue[2];
			mCropTop = mPhotoBookFile.mCropTop * matrixValue[4] + matrixValue[5];
			mCropRight = imgWidth + matrixValue[2] - (mOrgImgWidth - mPhotoBookFile.mCropRight) * matrixValue[0];
			mCropBottom = imgHeight + matrixValue[5] - (mOrgImgHeight - mPhotoBookFile.mCropBottom) * matrixValue[4];
		}
		else
		{
			resetImagePosition();
			resetInitMatrix();
		}
		
		// onDraw uses this handle bitmap and these paints, so they are created here as part of
		// init.
		hBmp = BitmapFactory.decodeResource(getContext().getResources(), R.drawable.white_circle);
		m_nHalfHeight_mark = hBmp.getHeight() / 2;
		pnt = new Paint();
		pnt.setColor(Color.WHITE);
		pnt.setStrokeWidth(3.0f);
		
		backgroundPaint = new Paint();
		backgroundPaint.setARGB(128, 0, 0, 0);
	}
	
	@Override
	public boolean onTouch(View v, MotionEvent event)
	{
		float[] matrixValue = null;
		
		ImageView view = (ImageView) v;
		switch (event.getAction() & MotionEvent.ACTION_MASK)
		{
			case MotionEvent.ACTION_DOWN:
				
				// For handles on the top and bottom, the touch must be within 50 px of the shared
				// center x and of either edge's y; if both match, the second check wins.
				boolean isFramePoint = false;
				if( mImageMode == 0)
				{
					float touchX = event.getX();
					float touchY = event.getY();
					if( mTargetMode == 0 )
					{
						 if( touchX > mFrameMoveX1 - 50 && touchX < mFrameMoveX1+ + 50)
						 {
							 if( touchY > mFrameMoveY1 - 50 && touchY < mFrameMoveY1+ + 50)
							 {
								 mFrameMovePoint = 1;
								 isFramePoint = true;
							 }
							 if( touchY > mFrameMoveY2 - 50 && touchY < mFrameMoveY2+ + 50)
							 {
								 mFrameMovePoint = 2;
								 isFramePoint = true;
							 }
						 }
					}
					else if( mTargetMode == 1 )
					{
						if( touchY > mFrameMoveY1 - 50 && touchY < mFrameMoveY1+ + 50)
						 {
							 if( touchX > mFrameMoveX1 - 50 && touchX < mFrameMoveX1+ + 50)
							 {
								 mFrameMovePoint = 1;
								 isFramePoint = true;
							 }
							 if( touchX > mFrameMoveX2 - 50 && touchX < mFrameMoveX2+ + 50)
							 {
								 mFrameMovePoint = 2;
								 isFramePoint = true;
							 }
						 }
					}
				}
				
				// Every press snapshots the matrix and start point, even one that only selects a
				// handle.
				savedMatrix.set(matrix);
				start.set(event.getX(), event.getY());
				mode = isFramePoint == false ? DRAG : DRAG_FRAME;
				Log.e("ImageTouchView - OnTouch", ""+mode);
			break;
			
			case MotionEvent.ACTION_UP:
				mode = NONE;
				break;
			case MotionEvent.ACTION_POINTER_UP:
				mode = NONE;
				break;
			case MotionEvent.ACTION_MOVE:
				if (mode == DRAG)
				{
					setVisibility(View.GONE);
					matrix.set( savedMatrix );

					matrixValue = new float[9];
					matrix.getValues(matrixValue);

					// Edge positions and displayed size of the image, taken from the snapshot
					// matrix.
					float left = matrixValue[2];
					float top = matrixValue[5];
					
					float width = getDrawable().getIntrinsicWidth() * matrixValue[0];
					float height = getDrawable().getIntrinsicHeight() * matrixValue[4];
					
					float moveWidth = event.getX() - start.x;
					float moveHeight = event.getY() - start.y;
					// Clamps the vertical delta in 1 px steps. Where the image must cover this
					// axis, its top may not come down past the crop top.
					if( moveHeight > 0 )
					{
						if( mImageMode == 1 || (mImageMode == 0 && mTargetMode == 1))
						{
							if( top + moveHeight > mCropTop )
							{
								while ( top + moveHeight > mCropTop )
								{
									moveHeight = moveHeight - 1;
								}
							}
						}
						else
						{
							// On the adjustable axis the move stops when the image would leave
							// both crop edges on one side. For example, top -10, crop top 0 and a
							// move of +25 reduces to +10, so a taller image keeps covering the
							// crop and a shorter one stays inside it.
							if( (top + moveHeight) > mCropTop && (top + moveHeight +height) > mCropBottom )
							{
								while ( (top + moveHeight) > mCropTop && (top + moveHeight +height) > mCropBottom )
								{
									moveHeight = moveHeight - 1;
								}
							}
						}
					}
					else
					{
						if( mImageMode == 1 || (mImageMode == 0 && mTargetMode == 1))
						{
							if( top + moveHeight + height < mCropBottom )
							{
								while ( top + moveHeight + height < mCropBottom )
								{
									moveHeight = moveHeight + 1;
								}
							}
						}
						else
						{
							if( (top + moveHeight) < mCropTop && (top + moveHeight +height) < mCropBottom )
							{
								while ((top + moveHeight) < mCropTop && (top + moveHeight +height) < mCropBottom )
								{
									moveHeight = moveHeight + 1;
								}
							}
						}
					}
					
					// Same clamping horizontally; the left and right edges must cover the crop
					// unless mode 0 with handles on the left and right makes this the adjustable
					// axis.
					if( moveWidth > 0 )
					{
						if( mImageMode == 1 ||  (mImageMode == 0 && mTargetMode == 0) )
						{
							if( left + moveWidth > mCropLeft )
							{
								while ( left + moveWidth > mCropLeft )
								{
									moveWidth = moveWidth - 1;
								}
							}
						}
						else
						{
							if( left + moveWidth > mCropLeft &&  (left + moveWidth + width) > mCropRight)
							{
								while ((left + moveWidth) > mCropLeft &&  (left + moveWidth + width) > mCropRight)
								{
									moveWidth = moveWidth - 1;
								}
							}
						}
					}
					else
					{
						if( mImageMode == 1 ||  (mImageMode == 0 && mTargetMode == 0) )
						{
							if( left + moveWidth + width < mCropRight )
							{
								while ( left + moveWidth + width < mCropRight )
								{
									moveWidth = moveWidth + 1;
								}
							}
						}
						else
						{
							if( (left + moveWidth) < mCropLeft && (left + moveWidth + width) < mCropRight )
							{
								while ( (left + moveWidth) < mCropLeft && (left + moveWidth + width) < mCropRight )
								{
									moveWidth = moveWidth + 1;
								}
							}
						}
					}
					
					// Applied to the snapshot copy, so the delta is always measured from the
					// gesture start.
					matrix.postTranslate(moveWidth, moveHeight );
					setVisibility(View.VISIBLE);
				}
				else if (mode == ZOOM)
				{
					setVisibility(View.GONE);
					float newDist = spacing( event );
					// The pinch is only applied while the fingers stay more than 10 px apart, and
					// it scales the snapshot about the midpoint captured at pointer-down.
					if (newDist > 10f)
					{
						matrix.set(savedMatrix);
						float scale = (newDist / oldDist);
						matrix.postScale(scale, scale, mid.x, mid.y);
					}
					setVisibility(View.VISIBLE);
				}
				else if (mode == DRAG_FRAME)
				{
					// The crop resizes symmetrically around its center. For example, top 100 and
					// bottom 500 with the top handle dragged down 20 gives 120 and 480. The second
					// handle moves the opposite way.
					float moveX = event.getX() - start.x; float moveY = event.getY() - start.y;
					float cropLeft = mCropLeft; 
					float cropTop = mCropTop;
					float cropRight = mCropRight;
					float cropBottom = mCropBottom;
					if( mTargetMode == 0 ) 
					{
						if( mFrameMovePoint == 1 )
						{
							cropTop += moveY;
							cropBottom -= moveY;
						}
						else if( mFrameMovePoint == 2 )
						{
							cropTop -= moveY;
							cropBottom += moveY;
						}
					}
					else if( mTargetMode == 1 )
					{
						if( mFrameMovePoint == 1 )
						{
							cropLeft += moveX;
							cropRight -= moveX;
						}
						else if( mFrameMovePoint == 2 )
						{
							cropLeft -= moveX;
							cropRight += moveX;
						}
					}
					
					// The crop may grow only up to the frame. Reaching it snaps both edges to the
					// frame and ends the drag. Only the first edge is tested because the two edges
					// move together.
					if( cropLeft < m_fFrameLeft && mTargetMode == 1 )
					{
						cropLeft = m_fFrameLeft;
						cropRight = m_fFrameRight;
						mode = NONE;
					}
					
					if( cropTop < m_fFrameTop && mTargetMode == 0 )
					{
						cropTop = m_fFrameTop;
						cropBottom = m_fFrameBottom;
						mode = NONE;
					}
					
					// A crop narrower or shorter than 250 px is rejected and the drag ends.
					float thumbSize = 250;
					if( (cropRight - cropLeft < thumbSize) || (cropBottom - cropTop < thumbSize) )
					{
						mode = NONE;
					}
										
					// Commits the crop, then enlarges the image about the view center if it is now
					// smaller than the crop. For example, a crop 600 wide over an image 500 wide
					// scales it by 1.2. When both axes are short, the height ratio is the one
					// used.
					if( mode == DRAG_FRAME)
					{
						mCropLeft = cropLeft;
						mCropTop = cropTop;
						mCropBottom = cropBottom;
						mCropRight = cropRight;
											
						matrixValue = new float[9];
						matrix.getValues(matrixValue);
						
						Drawable d = getDrawable();
						int width = d.getIntrinsicWidth();
						int height = d.getIntrinsicHeight();
				        int dw = (int)(width * matrixValue[0]);
				        int dh = (int)(height * matrixValue[4]);
				        
				        float scale = 1;
				        if( mCropRight - mCropLeft > dw )
				        {
				        	scale = (mCropRight - mCropLeft) / (float)dw;
				        }
				        if( mCropBottom - mCropTop > dh )
				        {
				        	scale = (mCropBottom - mCropTop) / (float)dh;
				        }
				        if( scale != 1 )
				        {
				        	matrix.postScale(scale, scale, m_nViewWidth / 2.0f, m_nViewHeight / 2.0f);
				        }
						
						invalidate();
						// Resetting the start makes the next move incremental, unlike DRAG, which
						// measures from the press.
						start.set(event.getX(), event.getY());
					}
				}				
				break;
				
			// A second finger starts a zoom only if the fingers are more than 10 px apart, which
			// keeps the divisor used in ZOOM away from zero.
			case MotionEvent.ACTION_POINTER_DOWN:
				oldDist = spacing(event);
				if (oldDist > 10f)
				{
					savedMatrix.set(matrix);
					midPoint(mid, event);
					mode = ZOOM;
				}
				break;
				
		}
		
		// Every event, including down and up, passes through the limits before the matrix is
		// applied.
		matrixTurning(matrix);
		
		view.setImageMatrix(matrix);
		return true;		
	}
	
	/**
	 * Euclidean distance between pointers 0 and 1, so the event must carry two pointers.
	 */
	private float spacing(MotionEvent event)
	{
		float x = event.getX(0) - event.getX(1);
		float y = event.getY(0) - event.getY(1);
		return (float) Math.sqrt(x * x + y * y);
	}

	/**
	 * Writes the midpoint of pointers 0 and 1 into the given point, with no allocation.
	 */
	private void midPoint(PointF point, MotionEvent event)
	{
		float x = event.getX(0) + event.getX(1);
		float y = event.getY(0) + event.getY(1);
		point.set(x / 2, y / 2);
	}
	
	/**
	 * Returns false and reverts scale and translation to savedMatrix2 when either scale is outside
	 * one to three times the fit scale. Otherwise it clamps translation, may shrink the crop,
	 * stores the result as savedMatrix2 and returns true. doZoomOut relies on this return value.
	 */
	private boolean matrixTurning(Matrix mat)
    {
		float[] mVal = new float[9];
		mat.getValues(mVal);
		
		float[] mCurMatrixVal = new float[9];
		savedMatrix2.getValues(mCurMatrixVal);
		
        Drawable d = getDrawable();
        if (d == null)
            return false;
        
        int width = d.getIntrinsicWidth();
        int height = d.getIntrinsicHeight();
        // For example, a fit scale of 0.25 allows 0.25 to 0.75, so 0.8 is reverted.
        if( mVal[0] >  mOrgScaleX * 3 || mVal[4] > mOrgScaleY * 3 || mVal[0] <  mOrgScaleX || mVal[4] < mOrgScaleY )
		{
        	mVal[0] = mCurMatrixVal[0];
            mVal[4] = mCurMatrixVal[4];
            
            mVal[2] = mCurMatrixVal[2];
            mVal[5] = mCurMatrixVal[5];
            
            mat.setValues(mVal);
            savedMatrix2.set(mat);
            return false;
		}
		
        int absoluteWidth = (int)(mVal[0] * width);
		int absoluteHeight = (int)(mVal[4] * height);
		
		// On axes that must cover the frame, the image edges are pulled back to the frame edges.
		// For example, a left edge at 50 with the frame left at 40 becomes 40.
		if( mImageMode == 1 || (mImageMode == 0 && mTargetMode == 0))
		{
			if( mVal[2] > m_fFrameLeft )
			{
				mVal[2] = m_fFrameLeft;
			}
			if( mVal[2] + absoluteWidth < m_fFrameRight )
			{
				mVal[2] = m_fFrameRight - absoluteWidth;
			}
		}
		
		if( mImageMode == 1 || (mImageMode == 0 && mTargetMode == 1))
		{
			if( mVal[5] > m_fFrameTop )
			{
				mVal[5] = m_fFrameTop;
			}
			if( mVal[5] + absoluteHeight < m_fFrameBottom )
			{
				mVal[5] = m_fFrameBottom - absoluteHeight;
			}
		}
				
		
		// With handles on the top and bottom, an image shorter than the crop shrinks the crop by
		// half the difference at each end. For example, a crop of 400 over an image of 300 moves
		// both edges in by 50. The image is then nudged 1 px at a time until it covers the crop.
		if( mImageMode == 0 && mTargetMode == 0)
		{
			if( absoluteHeight < mCropBottom - mCropTop )
			{
				float c = (float)((mCropBottom - mCropTop) - absoluteHeight) / 2.0f;
				mCropBottom = mCropBottom - c;
				mCropTop = mCropTop + c;
			}
			
			if( mVal[5] < mCropTop && (mVal[5] + absoluteHeight) < mCropBottom )
			{
				while( mVal[5] < mCropTop && (mVal[5] + absoluteHeight) < mCropBottom )
				{
					mVal[5] += 1;
				}
			}

			if( mVal[5] > mCropTop && (mVal[5] + absoluteHeight) > mCropBottom )
			{
				while( mVal[5] > mCropTop && (mVal[5] + absoluteHeight) > mCropBottom )
				{
					mVal[5] -= 1;
				}
			}
		}
		
		// Same adjustment horizontally for handles on the left and right.
		if( mImageMode == 0 && mTargetMode == 1)
		{
			if( absoluteWidth < mCropRight - mCropLeft )
			{
				float c = (float)((mCropRight - mCropLeft) - absoluteWidth) / 2.0f;
				mCropLeft = mCropLeft + c;
				mCropRight = mCropRight - c;
			}
			
			if( mVal[2] < mCropLeft && (mVal[2] + absoluteWidth) < mCropRight )
			{
				while( mVal[2] < mCropLeft && (mVal[2] + absoluteWidth) < mCropRight )
				{
					mVal[2] += 1;
				}
			}

			if( mVal[2] > mCropLeft && (mVal[2] + absoluteWidth) > mCropRight )
			{
				while( mVal[2] > mCropLeft && (mVal[2] + absoluteWidth) > mCropRight )
				{
					mVal[2] -= 1;
				}
			}
		}
		
		
		mat.setValues(mVal);
		savedMatrix2.set(mat);
		return true;
    }
		
	/**
	 * Disabling touch detaches the listener, so onTouch and its limits stop running until it is
	 * enabled again.
	 */
	public void setTouch(boolean isTouchEnable)
	{
		if( isTouchEnable == true )
		{
			setOnTouchListener(this);
		}
		else
		{
			setOnTouchListener(null);
		}
	}

	/**
	 * Returns the image transform field itself rather than a copy, so a caller's changes alter the
	 * displayed transform.
	 */
	@Override
	public Matrix getMatrix()
	{
		return matrix;	
	}
	
	/**
	 * The four rectangles cover the full-height left strip, and the top, bottom and right strips
	 * beside the crop, darkening everything outside it. Handle centers are stored for hit-testing.
	 */
	@Override
	protected void onDraw(Canvas canvas)
	{ 
		super.onDraw(canvas);
		
		setVisibility(ImageView.INVISIBLE);
		
		canvas.drawRect(0, 0, mCropLeft,m_nViewHeight, backgroundPaint);
		canvas.drawRect(mCropLeft, 0, m_nViewWidth,mCropTop, backgroundPaint);
		canvas.drawRect(mCropLeft, mCropBottom, m_nViewWidth,m_nViewHeight, backgroundPaint);
		canvas.drawRect(mCropRight, mCropTop, m_nViewWidth,mCropBottom, backgroundPaint);
		canvas.drawLine( mCropLeft, mCropTop, mCropRight, mCropTop, pnt );
		canvas.drawLine( mCropRight, mCropTop, mCropRight, mCropBottom, pnt );
		canvas.drawLine( mCropLeft, mCropTop, mCropLeft, mCropBottom, pnt );
		canvas.drawLine( mCropLeft, mCropBottom, mCropRight, mCropBottom, pnt );

		if( mImageMode == 0 )
		{
			if( mTargetMode == 0 )
			{
				// Handles for the top and bottom edges sit at the crop's horizontal center.
				mFrameMoveX1 = mFrameMoveX2 =( (mCropRight - mCropLeft) / 2) + mCropLeft;
				mFrameMoveY1  = mCropTop;
				mFrameMoveY2  = mCropBottom;
				canvas.drawBitmap(hBmp, ( ( (mCropRight - mCropLeft) / 2) + mCropLeft) - m_nHalfHeight_mark, mCropTop  - m_nHalfHeight_mark, null );
				canvas.drawBitmap(hBmp, (mCropLeft + ((mCropRight - mCropLeft) / 2)) - m_nHalfHeight_mark, mCropBottom - m_nHalfHeight_mark, null );
			}
			else
			{
				mFrameMoveX1  = mCropLeft;
				mFrameMoveX2  = mCropRight;
				mFrameMoveY1 = mFrameMoveY2 =( (mCropBottom - mCropTop) / 2) + mCropTop;
				canvas.drawBitmap(hBmp, mCropLeft - m_nHalfHeight_mark, (((mCropBottom - mCropTop ) / 2) + mCropTop) - m_nHalfHeight_mark,  null );
				canvas.drawBitmap(hBmp, mCropRight - m_nHalfHeight_mark, (mCropTop + ( (mCropBottom - mCropTop) / 2) )  - m_nHalfHeight_mark, null );
			}
			
		}
		
		setVisibility(ImageView.VISIBLE);
	}
	
	/**
	 * The frame is in the caller's units; the rotation is taken from the file. Clearing isInit
	 * makes the next layout rerun init with this frame.
	 */
	public void setImageInfo(float left, float top, float width, float height, PhotoBookFile orgFilePath)
	{
		m_nFrameWidth = width;
		m_nFrameHeight = height;
		
		mOrgFrameLeft = left;
		mOrgFrameRight = left + width;
		mOrgFrameTop = top;
		mOrgFrameBottom = top + height;
		mRoation = orgFilePath.m_nRotation;
		mPhotoBookFile = orgFilePath;
		makeBitmap();
		isInit = false;
	}
	
	/**
	 * Decodes through Utils with the current rotation; all later scale math uses the decoded
	 * bitmap's size, not the file's.
	 */
	public void makeBitmap()
	{
		if( mCurBitmap != null )
		{
			mCurBitmap.recycle();
			mCurBitmap = null;
		}
		
		mCurBitmap = Utils.getSafeDecodeBitmapAndRotate(mPhotoBookFile.m_strFilePath, 800, mRoation);
		BitmapDrawable orgBitmap = new BitmapDrawable(this.getResources(), mCurBitmap);
		mOrgImgWidth = mCurBitmap.getWidth();
		mOrgImgHeight = mCurBitmap.getHeight();
		this.setImageDrawable(orgBitmap);
	}
	/**
	 * Fits the frame into 90% of the view along its limiting axis. For example, a 1000x1600 view
	 * and a 200x300 frame compare 5 with 5.33, so the scale is 900/200 = 4.5, giving a 900x1350
	 * frame at left 50 and top 125.
	 */
	public void initFrameLayout()
	{
		m_nViewWidth = this.getWidth();
		m_nViewHeight = this.getHeight();
		
		
		if( m_nViewWidth / m_nFrameWidth < m_nViewHeight / m_nFrameHeight  )
		{
			m_nFrameScale = (((float)m_nViewWidth / 10) * 9) / m_nFrameWidth;
		}
		else
		{
			m_nFrameScale = (((float)m_nViewHeight / 10) * 9) / m_nFrameHeight;
		}
		
		m_nFrameWidth *= m_nFrameScale;
		m_nFrameHeight *= m_nFrameScale;
		
		
		m_fFrameLeft = (m_nViewWidth - m_nFrameWidth) / 2;
		m_fFrameRight = m_fFrameLeft + m_nFrameWidth;
		
		m_fFrameTop = (m_nViewHeight - m_nFrameHeight) / 2;
		m_fFrameBottom = m_fFrameTop + m_nFrameHeight;
	}
	
	
	/**
	 * Chooses only mTargetMode, with the same comparison as the reset methods; mImageMode 1 leaves
	 * it unchanged.
	 */
	public void setOrgScale( )
	{
		if( (m_nFrameWidth / mOrgImgWidth) > (m_nFrameHeight / mOrgImgHeight) )
		{
			if( mImageMode != 1 )
			{
				mTargetMode = 1;
			}
		}
		else
		{
			if( mImageMode != 1 )
			{
				mTargetMode = 0;
			}
		}
	}
	
	/**
	 * Mode 1 scales the image to cover the frame, and mode 0 scales it to fit and puts the handles
	 * on the free axis. For example, a 400x400 frame and an 800x1600 image compare 0.5 with 0.25:
	 * mode 1 uses 0.5, giving 400x800, and mode 0 uses 0.25, giving 200x400 with left and right
	 * handles.
	 */
	public void resetImagePosition()
	{
		matrix.reset();
		float[] matrixValue = new float[9];
		matrix.getValues(matrixValue);
		
		int drawWidth = 0;
		int drawHeight = 0;
		
		if( (m_nFrameWidth / mOrgImgWidth ) > (m_nFrameHeight / mOrgImgHeight) )
		{
			if( mImageMode == 1 )
			{
				matrixValue[0] = matrixValue[4] = m_nFrameWidth / mOrgImgWidth;
				drawWidth = (int) (mOrgImgWidth * matrixValue[0]);
				drawHeight = (int) (mOrgImgHeight * matrixValue[4]);
			}
			else
			{
				matrixValue[0] = matrixValue[4] = m_nFrameHeight / mOrgImgHeight;
				mTargetMode = 1;
				drawWidth = (int) (mOrgImgWidth * matrixValue[0]);
				drawHeight = (int) (mOrgImgHeight * matrixValue[4]);
			}
		}
		else
		{
			if( mImageMode == 1 )
			{
				matrixValue[0] = matrixValue[4] = m_nFrameHeight / mOrgImgHeight;
				drawWidth = (int) (mOrgImgWidth * matrixValue[0]);
				drawHeight = (int) (mOrgImgHeight * matrixValue[4]);
			}
			else
			{
				matrixValue[0] = matrixValue[4] = m_nFrameWidth / mOrgImgWidth;
				mTargetMode = 0;
				drawWidth = (int) (mOrgImgWidth * matrixValue[0]);
				drawHeight = (int) (mOrgImgHeight * matrixValue[4]);
			}
		}
		
		
		mOrgScaleX = matrixValue[0];
		mOrgScaleY = matrixValue[4];
		
		if( mImageMode == 1 )
		{
			mCropLeft = m_fFrameLeft;
			mCropRight = m_fFrameRight;
			mCropTop = m_fFrameTop; 
			mCropBottom = m_fFrameBottom;
		}
		else //Center를 기준으로 이미지 위치 
		{
			// Integer division, so an odd difference rounds down by half a pixel.
			mCropLeft = (m_nViewWidth - drawWidth) / 2;
			mCropRight = (m_nViewWidth + drawWidth) / 2;
			mCropTop = (m_nViewHeight - drawHeight) / 2;
			mCropBottom = (m_nViewHeight + drawHeight) / 2;
			
		}
		
		// Centers the image in the view.
		matrixValue[2] = (float)(m_nViewWidth-drawWidth) * 0.5f;
		matrixValue[5] = (float)(m_nViewHeight-drawHeight) * 0.5f;
		
		matrix.setValues(matrixValue);
		setImageMatrix(matrix);
	}
	
	/**
	 * Repeats resetImagePosition's calculation into savedMatrix2 without touching matrix, giving
	 * matrixTurning a fallback. It also sets mOrgScale, mTargetMode and the crop.
	 */
	public void resetInitMatrix()
	{
		savedMatrix2.reset();
		float[] matrixValue = new float[9];
		savedMatrix2.getValues(matrixValue);
		
		int drawWidth = 0;
		int drawHeight = 0;
		
		if( (m_nFrameWidth / mOrgImgWidth ) > (m_nFrameHeight / mOrgImgHeight) )
		{
			if( mImageMode == 1 )
			{
				matrixValue[0] = matrixValue[4] = m_nFrameWidth / mOrgImgWidth;
				drawWidth = (int) (mOrgImgWidth * matrixValue[0]);
				drawHeight = (int) (mOrgImgHeight * matrixValue[4]);
			}
			else
			{
				matrixValue[0] = matrixValue[4] = m_nFrameHeight / mOrgImgHeight;
				mTargetMode = 1;
				drawWidth = (int) (mOrgImgWidth * matrixValue[0]);
				drawHeight = (int) (mOrgImgHeight * matrixValue[4]);
			}
		}
		else
		{
			if( mImageMode == 1 )
			{
				matrixValue[0] = matrixValue[4] = m_nFrameHeight / mOrgImgHeight;
				drawWidth = (int) (mOrgImgWidth * matrixValue[0]);
				drawHeight = (int) (mOrgImgHeight * matrixValue[4]);
			}
			else
			{
				matrixValue[0] = matrixValue[4] = m_nFrameWidth / mOrgImgWidth;
				mTargetMode = 0;
				drawWidth = (int) (mOrgImgWidth * matrixValue[0]);
				drawHeight = (int) (mOrgImgHeight * matrixValue[4]);
			}
		}
		
		
		mOrgScaleX = matrixValue[0];
		mOrgScaleY = matrixValue[4];
		
		if( mImageMode == 1 )
		{
			mCropLeft = m_fFrameLeft;
			mCropRight = m_fFrameRight;
			mCropTop = m_fFrameTop; 
			mCropBottom = m_fFrameBottom;
		}
		else //Center를 기준으로 이미지 위치 
		{
			mCropLeft = (m_nViewWidth - drawWidth) / 2;
			mCropRight = (m_nViewWidth + drawWidth) / 2;
			mCropTop = (m_nViewHeight - drawHeight) / 2;
			mCropBottom = (m_nViewHeight + drawHeight) / 2;
			
		}
		
		matrixValue[2] = (float)(m_nViewWidth-drawWidth) * 0.5f;
		matrixValue[5] = (float)(m_nViewHeight-drawHeight) * 0.5f;
		
		savedMatrix2.setValues(matrixValue);
	}
	
	public void doRotateImage()
	{
		// Steps 90 degrees and wraps to 0 at 360.
		mRoation += 90;
		if( mRoation == 360 )
		{
			mRoation = 0;
		}

		if( mCurBitmap != null )
		{
			mCurBitmap.recycle();
			mCurBitmap = null;
		}
		mCurBitmap = Utils.getSafeDecodeBitmapAndRotate(mPhotoBookFile.m_strFilePath, 800, mRoation);
		
		BitmapDrawable orgBitmap = new BitmapDrawable(this.getResources(), mCurBitmap);
		mOrgImgWidth = mCurBitmap.getWidth();
		mOrgImgHeight = mCurBitmap.getHeight();

		this.setImageDrawable(orgBitmap);
		this.postInvalidate();		
		// Re-centering also resets the crop, and syncing savedMatrix2 keeps the fallback
		// consistent with the new bitmap.
		resetImagePosition();
		savedMatrix2.set(matrix);
	}
	
	public void doZoomIn()
	{
		setVisibility(ImageView.INVISIBLE);
		// A step past three times the fit scale is reverted by matrixTurning.
		matrix.postScale(1.2f, 1.2f, m_nViewWidth / 2, m_nViewHeight / 2);
		matrixTurning(matrix);
		setImageMatrix(matrix);
		setVisibility(ImageView.VISIBLE);
	}
	
	public void doZoomOut()
	{
		setVisibility(ImageView.INVISIBLE);
		float scale = 0.8f;
		// Each rejected attempt restores savedMatrix2, then retries with the factor raised by 0.1%
		// until matrixTurning accepts a step.
		while( true )
		{
			matrix.postScale( scale, scale, (float)( m_nViewWidth / 2 ), (float)(m_nViewHeight / 2) );
			if( matrixTurning(matrix) == false )
			{
				scale *= 1.001f;
			}
			else
			{
				break;
			}
		}
		setImageMatrix(matrix);
		setVisibility(ImageView.VISIBLE);
	}
	
	/**
	 * Discards the edits: restores the file's rotation, decodes again and re-centers.
	 */
	public void doFormat()
	{
		mRoation = mPhotoBookFile.m_nRotation;
		makeBitmap();
		resetImagePosition();
		savedMatrix2.set(matrix);
	}
	
	/**
	 * Converts view offsets from the scaled frame back through m_nFrameScale into caller units.
	 * For example, frame left 50, image left 30, scale 4.5 and original left 10 give 10 - 20/4.5,
	 * about 5.56.
	 */
	public void doSaveChange()
	{
		float[] matrixValue = new float[9];
		matrix.getValues(matrixValue);
		
		float drawWidth = mOrgImgWidth * matrixValue[0];
		float drawHeight = mOrgImgHeight * matrixValue[4];
		
		mPhotoBookFile.mImageLeft = mOrgFrameLeft + ((matrixValue[2] - m_fFrameLeft) / m_nFrameScale);
		mPhotoBookFile.mImageTop = mOrgFrameTop + ((matrixValue[5] - m_fFrameTop) / m_nFrameScale);
		mPhotoBookFile.mImageBottom = mOrgFrameBottom + (((matrixValue[5] + drawHeight) - m_fFrameBottom) / m_nFrameScale);
		mPhotoBookFile.mImageRight = mOrgFrameRight + (((matrixValue[2] + drawWidth) - m_fFrameRight) / m_nFrameScale);
		
		
		mPhotoBookFile.mFrameLeft = mOrgFrameLeft + ((mCropLeft - m_fFrameLeft) / m_nFrameScale);
		mPhotoBookFile.mFrameTop = mOrgFrameTop + ((mCropTop - m_fFrameTop) / m_nFrameScale);
		mPhotoBookFile.mFrameBottom = mOrgFrameBottom - ((m_fFrameBottom - mCropBottom) / m_nFrameScale);
		mPhotoBookFile.mFrameRight = mOrgFrameRight - ((m_fFrameRight - mCropRight) / m_nFrameScale);
				
		// Crop in image pixels: (view - translation) / scale. Right and bottom are measured back
		// from the image's far edge.
		mPhotoBookFile.mCropLeft = (mCropLeft - matrixValue[2]) / matrixValue[0];
		mPhotoBookFile.mCropTop = (mCropTop - matrixValue[5]) / matrixValue[4];
		mPhotoBookFile.mCropRight = mOrgImgWidth - ((matrixValue[2] + drawWidth - mCropRight) / matrixValue[0]);
		mPhotoBookFile.mCropBottom = mOrgImgHeight - ((matrixValue[5] + drawHeight - mCropBottom) / matrixValue[4]);
		
	
		Log.e("ImageTouchView", "Image Width =" + mOrgImgWidth);
		Log.e("ImageTouchView", "Image Height =" + mOrgImgHeight);
		Log.e("ImageTouchView", "mCropLeft=" + mPhotoBookFile.mCropLeft);
		Log.e("ImageTouchView", "mCropTop=" + mPhotoBookFile.mCropTop);
		Log.e("ImageTouchView", "mCropRight=" + mPhotoBookFile.mCropRight);
		Log.e("ImageTouchView", "mCropBottom=" + mPhotoBookFile.mCropBottom);
		
		Log.e("ImageTouchView", "mFrameLeft=" + mPhotoBookFile.mFrameLeft);
		Log.e("ImageTouchView", "mFrameTop=" + mPhotoBookFile.mFrameTop);
		Log.e("ImageTouchView", "mFrameRight=" + mPhotoBookFile.mFrameRight);
		Log.e("ImageTouchView", "mFrameBottom=" + mPhotoBookFile.mFrameBottom);

		Log.e("ImageTouchView", "mImageLeft=" + mPhotoBookFile.mImageLeft);
		Log.e("ImageTouchView", "mImageTop=" + mPhotoBookFile.mImageTop);
		Log.e("ImageTouchView", "mImageRight=" + mPhotoBookFile.mImageRight);
		Log.e("ImageTouchView", "mImageBottom=" + mPhotoBookFile.mImageBottom);

		mPhotoBookFile.m_nRotation = mRoation;
		
		// Storing the matrix and setting mIsEdited makes the next init restore this state instead
		// of re-centering.
		for( int i = 0 ; i < 9; i++)
		{
			mPhotoBookFile.mMatrixValues[i] = matrixValue[i];
		}
		
		mPhotoBookFile.mIsEdited = true;
	}
	
}
