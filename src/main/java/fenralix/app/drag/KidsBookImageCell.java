/*
 * Shows one photo inside a page-template frame, clipped to a mask shape, and lets the user pan,
 * pinch-zoom, drag or resize it while keeping the result in a PhotoBookFile. A touch moves the
 * image matrix, matrixTurning clamps it so the photo keeps covering the view, and doSaveChange
 * turns the matrix back into template units and bitmap crop bounds. After each new image, onLayout
 * runs init once, which either restores a saved matrix or fits the photo with setImagePit. Drag
 * and resize work goes to the drag controller and then returns through endDrag to the page
 * fragment, so setDragController and the fragment must be set before touches arrive.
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
import fenralix.app.data.PhotoBookFile;
import fenralix.app.kidsgom.KidsBookPageFragment;
import fenralix.app.kidsgom.KidsBookPageTemplate;
import fenralix.app.photobook.PhotoBookContents;
import fenralix.app.utils.GlobalFunction;
import fenralix.app.utils.Utils;

public class KidsBookImageCell extends ImageView implements KidsBookDragSource, KidsBookDropTarget, View.OnTouchListener, View.OnLongClickListener {
	
	Context mContext;
	public PhotoBookFile photoFrameFile;
	private KidsBookPageTemplate.ImageFrame imgInfo;	
	private ViewPager mPager;
	public KidsBookDragController dragger = null;

	/**
	 * Current image transform applied to the view; savedMatrix is its snapshot at gesture start,
	 * and each move rebuilds from it so deltas do not add up, while savedMatrix2 receives each
	 * result clamped by matrixTurning.
	 */
	public Matrix matrix = new Matrix();
	public Matrix savedMatrix = new Matrix();
	public Matrix savedMatrix2 = new Matrix();

	/**
	 * Rotation in degrees that is stored in photoFrameFile and passed to the bitmap decoder by
	 * setImageFile.
	 */
	public int mRotate = 0;
	/**
	 * View pixels per template unit, set in initFrameLayout from the view width divided by the
	 * frame width.
	 */
	private float m_nFrameScale;
	
	/**
	 * Frame edges scaled into view pixels; the mOrgFrame fields below hold the same edges in
	 * template units.
	 */
	private float m_fFrameLeft;
	private float m_fFrameTop;
	private float m_fFrameRight;
	private float m_fFrameBottom;
	
	private float mOrgFrameLeft;
	private float mOrgFrameTop;
	private float mOrgFrameRight;
	private float mOrgFrameBottom;
	
	/**
	 * Visible region in view pixels; doSaveChange turns it into crop bounds in bitmap pixels, and
	 * init does the reverse.
	 */
	private float mCropLeft;
	private float mCropTop;
	private float mCropRight;
	private float mCropBottom;
	
	/**
	 * Size of the decoded bitmap, which can be smaller than the file on disk because setImageFile
	 * caps the decode size.
	 */
	public int mOrgImgWidth;
	public int mOrgImgHeight;

	private static final int NONE = 0;
	private static final int DRAG = 1;
	private static final int ZOOM = 2;
	private int mode = NONE;

	private PointF start = new PointF();
	private PointF mid = new PointF();
	private float oldDist = 1f;
	
	/**
	 * Cleared whenever a new image is set so that the next onLayout runs init again with the
	 * current view size.
	 */
	private boolean isInit = false;	// flag of initialization
	/**
	 * When true, touches are not handled, doSaveChange returns null and onDraw falls back to the
	 * plain ImageView drawing.
	 */
	public boolean isNoImage = false;
	/**
	 * 1 lets moves pan and zoom the photo, 2 makes a move start dragging the whole cell, and other
	 * values ignore moves.
	 */
	public int editState = 0;
	public KidsBookPageFragment pageFragment = null;
	 
	int maskId = R.drawable.mask_rect;
	public Bitmap maskBitmap = null;
	public Bitmap mainBitmap = null;
	public Paint maskPaint = new Paint();
	public Paint defPaint = new Paint();
	/**
	 * Border stroke width in pixels; it stays 2 until setImageFile sets it to 3dp, and the half
	 * value insets the outline.
	 */
	private int fStrokeWidth = 2;
	private int fStrokeWidthHalf = 1;

	public KidsBookImageCell(Context context) {
        this(context, null);
    }
	
	public KidsBookImageCell(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }
	
	public KidsBookImageCell(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        mContext = context;
        setOnTouchListener(this);
        // MATRIX scale type is required so that setImageMatrix controls where the bitmap is drawn.
        setScaleType(ScaleType.MATRIX);
    }
	
	@Override
    public void setDragController(KidsBookDragController dragger) {
        this.dragger = dragger;
    }
 
    public void setViewPager(ViewPager pager) {
        mPager = pager;
    }

    @Override
    public void onDrop(KidsBookDragSource source, int x, int y, int xOffset, int yOffset, KidsBookDragView dragView, Object dragInfo) {
    }
 
    @Override
    public void onDragEnter(KidsBookDragSource source, int x, int y, int xOffset, int yOffset, KidsBookDragView dragView, Object dragInfo) {
        
    }
     
    @Override
    public void onDragExit(KidsBookDragSource source, int x, int y, int xOffset, int yOffset, KidsBookDragView dragView, Object dragInfo)
    {
        // Clears any padding used to highlight the cell while a drag hovers over it.
        setPadding(0, 0, 0, 0);
    }
     
    @Override
    public void onDragOver(KidsBookDragSource source, int x, int y, int xOffset, int yOffset, KidsBookDragView dragView, Object dragInfo)
    {
        
    }
     
    @Override
    public boolean acceptDrop(KidsBookDragSource source, int x, int y, int xOffset, int yOffset, KidsBookDragView dragView, Object dragInfo) {
        // Every drop is accepted; onDrop does nothing, so a drop has no effect through this class.
        return true;
    }
 
    @Override
    public Rect estimateDropLocation(KidsBookDragSource source, int x, int y, int xOffset, int yOffset, KidsBookDragView dragView,
            Object dragInfo, Rect recycle) {
         
        return null;
    }
 
    @Override
    public boolean allowDrag() {
        return true;
    }
 
    @Override
    public void onDropCompleted(View target, boolean success) {
         
        
    }
 
    @Override
    public boolean performClick() {
        // Calls the super implementation, which generates an AccessibilityEvent
        // and calls the onClick() listener on the view, if any
        return super.performClick();
    }
 
    @Override
    public boolean performLongClick() {
        // Calls the super implementation, which generates an AccessibilityEvent
        // and calls the onLongClick() listener on the view, if any
        return super.performLongClick();
    }
 
    public boolean isEmpty()
    {
        // Always false, so callers never treat a cell as vacant.
        return false;
    }
 
    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
         
        super.onLayout(changed, left, top, right, bottom);
         
        // init needs the measured width and height, so it waits for layout rather than running
        // when the image is set.
        if( !isInit )
        {
        	init();
            isInit = true;
        }
    }
    
    /**
     * Swaps the bitmap but reapplies the matrix read before the swap, so pan and zoom survive; the
     * new dimensions feed doSaveChange and doZoomOut.
     */
    public void updateImageBitmap(Bitmap bmp) {
    	Matrix tmpMatrix = getImageMatrix();
    	setImageBitmap(bmp);
    	setImageMatrix(tmpMatrix);
    	mOrgImgWidth = bmp.getWidth();
        mOrgImgHeight = bmp.getHeight();
    }
    
    /**
     * Matrix values[0] and values[4] are the X and Y scale and values[2] and values[5] the X and Y
     * translation. Image edges are shifted by the scaled frame edges and divided by m_nFrameScale
     * to get template units. Crop bounds undo scale and translation; e.g. with scale 0.5,
     * translation -50, a 400-px bitmap and mCropLeft 0 and mCropRight 150, crop left is (0+50)/0.5
     * = 100 and crop right is 400-(200-50-150)/0.5 = 400.
     */
    public PhotoBookFile doSaveChange() {
    	if( isNoImage ){
    		return null;
    	}
    	float[] values = new float[9];
        matrix.getValues(values);
        float width = mOrgImgWidth * values[0];
      	float height = mOrgImgHeight * values[4];
      	
      	photoFrameFile.mImageLeft = mOrgFrameLeft + (values[2] - m_fFrameLeft) / m_nFrameScale;
      	photoFrameFile.mImageTop = mOrgFrameTop + (values[5] - m_fFrameTop) / m_nFrameScale;
      	photoFrameFile.mImageBottom = mOrgFrameBottom + (values[5] + height - m_fFrameBottom) / m_nFrameScale;
      	photoFrameFile.mImageRight = mOrgFrameRight + (values[2] + width - m_fFrameRight) / m_nFrameScale;
      	photoFrameFile.mCropLeft = (mCropLeft - values[2]) / values[0];
      	photoFrameFile.mCropTop = (mCropTop - values[5]) / values[4];
      	photoFrameFile.mCropRight = mOrgImgWidth - (width + values[2] - mCropRight) / values[0];
      	photoFrameFile.mCropBottom = mOrgImgHeight - (height + values[5] - mCropBottom) / values[4];
      	// The matrix values are also stored raw so that init can restore the exact transform
      	// later.
      	photoFrameFile.m_nRotation = mRotate;
	    // set values to info object
      	for( int i=0;i<9;i++) {
      		photoFrameFile.mMatrixValues[i] = values[i];
      	}
      	photoFrameFile.mIsEdited = true;
	    return photoFrameFile;
    }

	public void setImageFile(PhotoBookFile imgFile, KidsBookPageFragment pageFragment, KidsBookPageTemplate.ImageFrame imgInfo) {
		// The border width is derived from density so that it looks the same on every screen.
		int strokeWidth = GlobalFunction.dip2px(mContext, 3.0f);
		fStrokeWidth = strokeWidth;
		fStrokeWidthHalf = (int)(strokeWidth/2.0f);
		
		this.photoFrameFile = imgFile;
		mRotate = imgFile.m_nRotation;
		// Limits the decode to keep memory low; later math uses the decoded size, not the size of
		// the file.
		int maxBitmapSize = 500;
		Bitmap loadedBitmap = Utils.getSafeDecodeBitmapAndRotate(this.photoFrameFile.m_strFilePath, maxBitmapSize, this.photoFrameFile.m_nRotation);
		setImageBitmap(loadedBitmap);
		this.pageFragment = pageFragment;
		mOrgImgWidth = loadedBitmap.getWidth();
        mOrgImgHeight = loadedBitmap.getHeight();
		this.imgInfo = imgInfo;

		// A mask type set on the template frame overrides the one stored in the file; 0 on the
		// template keeps the file's own.
		if( imgInfo.mMaskType != 0 ) {
			imgFile.maskType = imgInfo.mMaskType;
		}
		// Types 0 to 5 pick a mask drawable; any other value falls back to the plain rectangle.
		if(imgFile.maskType == 0) maskId = R.drawable.mask_rect;
		else if(imgFile.maskType == 1) maskId = R.drawable.mask_ellips;
		else if(imgFile.maskType == 2) maskId = R.drawable.mask_star;
		else if(imgFile.maskType == 3) maskId = R.drawable.mask_trangle;
		else if(imgFile.maskType == 4) maskId = R.drawable.mask_rect2;
		else if(imgFile.maskType == 5) maskId = R.drawable.mask_rect3;
		else maskId = R.drawable.mask_rect;
		// onDraw rescales this bitmap to the view size, so it must be set before the first draw.
		maskBitmap = ((BitmapDrawable) getResources().getDrawable(maskId)).getBitmap();
		setPaint();
	}

    @Override
    public void setImageBitmap(Bitmap bitmap){
         
        super.setImageBitmap(bitmap);
        
        isInit = false;//need to init again for a new image
		// onDraw paints this bitmap through the matrix rather than the ImageView's own drawable.
		mainBitmap = bitmap;
    }
     
    @Override
    public void setImageDrawable(Drawable drawable){
        super.setImageDrawable(drawable);
         
        isInit = false;//need to init again for a new image
    }
     
    @Override
    public void setImageResource(int resId){
        super.setImageResource(resId);
         
        isInit = false;//need to init again for a new image
    }
     
    /**
     * Runs after layout. An edited file gets its saved matrix back and its view-space crop bounds
     * rebuilt from the stored bitmap crop (the inverse of doSaveChange); otherwise the photo is
     * fitted to fill the view. Both paths snapshot savedMatrix so the first gesture starts from
     * the shown state.
     */
    protected void init() {
    	initFrameLayout();
    	if( photoFrameFile != null && photoFrameFile.mIsEdited ) {
    		float[] values = new float[9];
	    	for( int i=0; i<9; i++ ) {
	    		values[i] = photoFrameFile.mMatrixValues[i];
	    	}
	        matrix.setValues(values);
	        setImageMatrix(matrix);
	        float width = mOrgImgWidth * values[0];
	        float height = mOrgImgHeight * values[4];
	        mCropLeft = values[2] + photoFrameFile.mCropLeft * values[0];
	        mCropTop = values[5] + photoFrameFile.mCropTop * values[4];
	        mCropRight = values[2] + width - (mOrgImgWidth - photoFrameFile.mCropRight) * values[0];
	        mCropBottom = values[5] + height - (mOrgImgHeight - photoFrameFile.mCropBottom) * values[4];
	        
	    	// touch event for zooming
	        savedMatrix.set(matrix);
	    } else {
	    	setImageMatrix(matrix);
	        setImagePit();
	        // touch event for zooming
	        savedMatrix.set(matrix);
	    }
    }
    
    /**
     * Without a template frame nothing is computed, and the frame and crop fields keep their old
     * values.
     */
    public void initFrameLayout() {
    	if( imgInfo == null ) {
    		return;
    	}
    	mOrgFrameLeft = imgInfo.x;
    	mOrgFrameRight = imgInfo.x + imgInfo.width;
    	mOrgFrameTop = imgInfo.y;
    	mOrgFrameBottom = imgInfo.y + imgInfo.height;
    	m_nFrameScale = getWidth() / imgInfo.width;
    	
        // Frame size.
        m_fFrameLeft = mOrgFrameLeft * m_nFrameScale;
        m_fFrameRight = mOrgFrameRight * m_nFrameScale;
        m_fFrameTop = mOrgFrameTop * m_nFrameScale;
        m_fFrameBottom = mOrgFrameBottom * m_nFrameScale;
        // Crop starts as the whole frame in view pixels, measured from the view's origin.
        mCropLeft = 0;
        mCropRight = m_fFrameRight - m_fFrameLeft;
        mCropTop = 0;
        mCropBottom = m_fFrameBottom - m_fFrameTop;
    }
     
    /**
     * Scales the photo uniformly so it fills the view on both axes and centers the overflow. For a
     * 200x100 view and a 400x400 image, 0.5 is less than 1, so the scale is 200/400 = 0.5, the
     * image becomes 200x200 and Y translation is 50-100 = -50, cropping equally at top and bottom.
     */
    public void setImagePit() {
        
        // fit to screen pit center
        float [] values = new float[9];
        matrix.getValues(values);
        // View size
        int bitmapWidth  = getWidth();
        int bitmapHeight = getHeight();
        
        Drawable d = getDrawable();
        // Nothing to fit before a drawable exists, and the current matrix is left unchanged.
        if( d == null ) {
        	return;
        }
        int originalImageWidth = d.getIntrinsicWidth();  // original image width
        int originalImageHeight = d.getIntrinsicHeight();  // original image height
        
        // initialize value
        values[Matrix.MTRANS_X] = 0;
        values[Matrix.MTRANS_Y] = 0;
        
        // A taller image than the view, by aspect ratio, fits width and overflows vertically;
        // otherwise it fits height and overflows horizontally.
        if( ((float)bitmapHeight/(float)bitmapWidth) < ((float)originalImageHeight/(float)originalImageWidth) ) {
        	// have to fit width
        	values[Matrix.MSCALE_X] = (1f*((float)bitmapWidth))/(float)originalImageWidth;
            values[Matrix.MSCALE_Y] = values[Matrix.MSCALE_X];
        } else {
        	// have to fit height
        	values[Matrix.MSCALE_Y] = (1f*((float)bitmapHeight))/(float)originalImageHeight;
            values[Matrix.MSCALE_X] = values[Matrix.MSCALE_Y];
        }
        
        // calculate again for showing image
        int wImage  = (int)(originalImageWidth * values[Matrix.MSCALE_X]);
        int hImage = (int)(originalImageHeight * values[Matrix.MSCALE_Y]);
        if( ((float)bitmapHeight/(float)bitmapWidth) < ((float)originalImageHeight/(float)originalImageWidth) ) {
        	// Center   (H/2-h/2)
            values[Matrix.MTRANS_Y] = (((float)bitmapHeight)/2f)-((float)hImage/2f);
        } else {
        	// Center   (W/2-w/2)
        	values[Matrix.MTRANS_X] = (((float)bitmapWidth)/2f)-((float)wImage/2f);
        }
        
        matrix.setValues(values);
        
        setImageMatrix(matrix);
    }
     
    @Override
    public boolean onTouch(View v, MotionEvent event) {
    	// Returning false here lets the event pass on to other handlers.
    	if (isNoImage)
    		return false;
        // handle touch events here
        ImageView view = (ImageView) v;
        boolean handled = false;
        
        switch (event.getAction() & MotionEvent.ACTION_MASK) {
            case MotionEvent.ACTION_DOWN:
            	Log.e("", "KidsBookImageCell onTouch ACTION_DOWN: x="+event.getX()+",y="+event.getY());
                
            	// Snapshot and start point anchor every later move in this gesture.
            	savedMatrix.set(matrix);
            	start.set(event.getX(), event.getY());
                mode = DRAG;
                // Start time used on release to tell a tap from a drag.
                prevtimes = System.currentTimeMillis();
                // 1: move, 2: resize from a handle
                int type = 1;
                if (isResize(event.getX(), event.getY()) > 0) {
                	type = 2;
                }
                // The controller must be set before touches arrive; the handle index comes back to
                // endDrag as direct when type is 2.
                dragger.setDragOption(event.getX(), event.getY(), this, type, isResize(event.getX(), event.getY()));
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_POINTER_UP:
            	Log.e("", "KidsBookImageCell onTouch ACTION_UP: x="+event.getX()+",y="+event.getY());
            	// Any movement or release cancels a pending long-click drag.
            	setOnLongClickListener(null);
            	mode = NONE;
            	
            	long curTime = System.currentTimeMillis();
                long res = curTime - prevtimes;
                // A release within 500 ms and 20 px of the down point counts as a tap and selects
                // this cell on the page.
                if (res < 500 && (Math.abs(event.getX() - start.x) < 20.0f) && (Math.abs(event.getY() - start.y) < 20.0f)) {
                	if (pageFragment != null)
                		pageFragment.showSelImage(this);
                }
            	
            	// The final transform becomes the new base and is written to photoFrameFile right
            	// away.
            	savedMatrix.set(matrix);
                doSaveChange();
                handled = true;
                break;
            case MotionEvent.ACTION_POINTER_DOWN:
            	Log.e("", "KidsBookImageCell onTouch ACTION_POINTER_DOWN: x="+event.getX()+",y="+event.getY());
                // Distances of 10 px or less are ignored so that scale = newDist / oldDist never
                // divides by a tiny value.
                oldDist = spacing(event);
                if (oldDist > 10f) {

                    savedMatrix.set(matrix);
                    midPoint(mid, event);
                    mode = ZOOM;
                }
                // Zeroing the start time makes the later release look long, so a two-finger
                // gesture never counts as a tap.
                prevtimes = 0;
                handled = true;
                break;
            case MotionEvent.ACTION_MOVE:
            	Log.e("", "KidsBookImageCell onTouch ACTION_MOVE: x="+event.getX()+",y="+event.getY());
            	setOnLongClickListener(null);
            	if (editState == 1) {
	            	if (mode == DRAG) {
	            		int imgWidth = view.getWidth();
	            		int imgHeight = view.getHeight();
	            		// Moves with the finger outside the view are ignored, and the last applied
	            		// position stays.
	            		if (!( (event.getX() < 0) || ( event.getX() > imgWidth ) || ( event.getY() < 0 ) || ( event.getY() > imgHeight ) ) )
	            		{
	                        matrix.set(savedMatrix);
	                        matrix.postTranslate(event.getX() - start.x, event.getY() - start.y);
	            		}
	                }
	                else if (mode == ZOOM) {
	                	float newDist = spacing(event);
	                    if (newDist > 10f) {
	                        matrix.set(savedMatrix);
	                        // Scale is relative to the finger spacing at pointer-down; spreading
	                        // from 100 px to 150 px gives 1.5 about the midpoint.
	                        float scale = newDist / oldDist;
	                        matrix.postScale(scale, scale, mid.x, mid.y);
	                    }
	                }
	                handled = true;
            	} else if (editState == 2) {
            		KidsBookDragSource source = (KidsBookDragSource) v;
                	// In state 2 a move hides the resize border and drags the whole cell instead
                	// of the photo inside it.
                	pageFragment.imvResizeBorder.setVisibility(GONE);
                    dragger.startDrag(v, source, source, DragController.DRAG_ACTION_MOVE);
            	}
                break;
        }
         
        // Every event, including down and up, passes through the clamp before the matrix is
        // applied.
        matrixTurning(matrix);
        
        view.setImageMatrix(matrix);

        return handled;
    }
    
    /**
     * Time of the last down event, or 0 once a second finger has touched.
     */
    long prevtimes = 0;

    // Returns which edge handle (a circle at the middle of an edge) contains the point:
    // 1 left, 2 top, 3 right, 4 bottom, 0 none.
    public int isResize(float curX, float curY) {
		// Handles are checked in the order top, right, bottom, left, and the first hit wins. For a
		// 200x100 view with radius 20, (100,5) is 5 px from the top centre, 25 < 400, so it
		// returns 2; (195,50) is 5 px from the right middle, so it returns 3.
		int isResize;
		float resizeRadius = (int)mContext.getResources().getDimension(R.dimen.resizeRadius);
		float mid_x = getWidth()/2f;
		float mid_y = getHeight()/2f;
		float radiusSq = resizeRadius * resizeRadius;
		float dxMid = curX - mid_x;
		float dxMidSq = dxMid * dxMid;
		float dyTop = curY - 0f;
		if (dyTop * dyTop + dxMidSq < radiusSq) {
			isResize = 2;
		} else {
			float dxRight = curX - mid_x * 2f;
			float dyMid = curY - mid_y;
			float dyMidSq = dyMid * dyMid;
			if (dxRight * dxRight + dyMidSq < radiusSq) {
				isResize = 3;
			} else {
				float dyBottom = curY - mid_y * 2f;
				if (dxMidSq + dyBottom * dyBottom < radiusSq) {
					isResize = 4;
				} else {
					float dxLeft = curX - 0f;
					isResize = dxLeft * dxLeft + dyMidSq < radiusSq ? 1 : 0;
				}
			}
		}
		return isResize;
	}
	
	/**
	 * Zooms by 1.2 about the view centre from the last saved state, then clamps and saves.
	 */
	public void doZoomIn() {
		matrix.set(savedMatrix);
        matrix.postScale(1.2f, 1.2f, getWidth()/2, getHeight()/2);
        matrixTurning(matrix);
        setImageMatrix(matrix);
        savedMatrix.set(matrix);
        doSaveChange();
	}

	public void doZoomOut() {
		float[] values = new float[9];
        matrix.getValues(values);
        int width = (int) (mOrgImgWidth * values[0]);
      	int height = (int) (mOrgImgHeight * values[4]);
      	
      	// Zooming out stops once either scaled side is no longer larger than the view, since
      	// matrixTurning would only scale it back up.
      	if( width <= getWidth() || height <= getHeight() ) {
      		return;
      	}
      	
		matrix.set(savedMatrix);
        matrix.postScale(0.8f, 0.8f, getWidth()/2, getHeight()/2);
        matrixTurning(matrix);
        setImageMatrix(matrix);
        savedMatrix.set(matrix);
        doSaveChange();
	}

	/**
	 * Resets the photo to the fitted fill position and saves that as the edited state.
	 */
	public void Format() {
		setImageMatrix(matrix);
        setImagePit();
        savedMatrix.set(matrix);
        doSaveChange();
	}
	
	/**
	 * Keeps the angle within one turn; 270+90 gives 0, and Java's remainder keeps the sign, so -90
	 * stays -90. The bitmap is not redrawn here; the stored value takes effect when setImageFile
	 * decodes the file again.
	 */
	public void plusRotate(int rotate) {
		mRotate += rotate;
		mRotate = mRotate % 360;
		
		doSaveChange();
	}
    
    /** Determine the space between the first two fingers */
    private float spacing(MotionEvent event) {
        // Reads pointers 0 and 1, so the event must carry at least two pointers.
        float x = event.getX(0) - event.getX(1);
        float y = event.getY(0) - event.getY(1);
        return (float)Math.sqrt(x * x + y * y);
    }
     
    /** Calculate the mid point of the first two fingers */
    private void midPoint(PointF point, MotionEvent event) {
        float x = event.getX(0) + event.getX(1);
        float y = event.getY(0) + event.getY(1);
        point.set(x / 2, y / 2);
    }
    
    /**
     * Clamps the translation so the image edges never pull inside the view, then, if the scaled
     * image is smaller than the view on either axis, scales it up to fill. For a 200x100 view and
     * a 400x400 image at scale 0.5, X may only be 0 and Y lies in [-100,0]; at scale 0.2 the width
     * of 80 is below 200, so the scale becomes 200/400 = 0.5.
     */
    public void matrixTurning(Matrix matrix){
    	// [ x scailing , skew, x move ]
        // [ y skew , y scailing, y move ]
        // [ 0 , 0, 1 ]
        float [] values = new float[9];
        matrix.getValues(values);
        float [] values_saved_2 = new float[9];
        savedMatrix2.getValues(values_saved_2);
        
        int screenWidth  = getWidth();
        int screenHeight = getHeight();
        
        Drawable d = getDrawable();
        if( d == null ) {
        	return;
        }
        // image original size
        int originalWidth = d.getIntrinsicWidth();
        int originalHeight = d.getIntrinsicHeight();
        
        // Current Width  = width * x-scale
        int currentWidth = (int)(values[Matrix.MSCALE_X]*originalWidth);
        // Current Height = height * y-scale
        int currentHeight = (int)(values[Matrix.MSCALE_Y]*originalHeight);
        
        // keep the image edges from leaving the view
        if (values[Matrix.MTRANS_X] < screenWidth - currentWidth)
        {
            values[Matrix.MTRANS_X] = screenWidth - currentWidth;
        }
        if (values[Matrix.MTRANS_Y] < screenHeight - currentHeight)
        {
            values[Matrix.MTRANS_Y] = screenHeight - currentHeight;
        }
        if (values[Matrix.MTRANS_X] > 0)
        {
            values[Matrix.MTRANS_X] = 0;
        }
        if (values[Matrix.MTRANS_Y] > 0)
        {
            values[Matrix.MTRANS_Y] = 0;
        }
        
        // cannot be zoomed out
        if( currentWidth < screenWidth || currentHeight < screenHeight )
        {
            // Landscape views try fitting width first and switch to fitting height if that leaves
            // a gap; portrait views do the reverse.
            if( screenWidth > screenHeight )
            {
                // fit to screen scale
                values[Matrix.MSCALE_Y] = ((1f*((float)screenWidth))/(float)originalWidth);
                values[Matrix.MSCALE_X] = values[Matrix.MSCALE_Y];
                int newSclaeHeight = (int)(originalHeight*values[Matrix.MSCALE_Y]);
                if( newSclaeHeight < screenHeight )
                {
                    values[Matrix.MSCALE_Y] = ((1f*((float)screenHeight))/(float)originalHeight);
                    values[Matrix.MSCALE_X] = values[Matrix.MSCALE_Y]; 
                }
            }
            else
            {
                // fit to screen scale
                values[Matrix.MSCALE_Y] = ((1f*((float)screenHeight))/(float)originalHeight);
                values[Matrix.MSCALE_X] = values[Matrix.MSCALE_Y];
                int newSclaeWidth = (int)(originalWidth*values[Matrix.MSCALE_X]);
                if( newSclaeWidth < screenWidth )
                {
                    // fit to screen scale
                    values[Matrix.MSCALE_X] = ((1f*((float)screenWidth))/(float)originalWidth);
                    values[Matrix.MSCALE_Y] = values[Matrix.MSCALE_X];
                }
            }
        }
         
        // The clamped values are written back into the passed matrix, so callers see the
        // correction.
        matrix.setValues(values);
        savedMatrix2.set(matrix);

	}

	@Override
	public boolean onLongClick(View v) {
		KidsBookDragSource source = (KidsBookDragSource) v;
        // Long press drags the whole cell using the same move action as editState 2.
        dragger.startDrag(v, source, source, DragController.DRAG_ACTION_MOVE);
		return true;
	}
	
	/**
	 * type and direct are the values this cell passed to setDragOption on touch down: 1 moves the
	 * cell to the drop point, and 2 resizes it from handle direct.
	 */
	public void endDrag(float curX, float curY, int type, int direct) {
		if( type == 1 ) {
			pageFragment.ImageCellMove(this, curX, curY);
		}
		if( type == 2 ) {
			pageFragment.ImageCellResize(this, curX, curY, direct);
		}
	}
	
	public void setPageFragment(KidsBookPageFragment fragment) {
    	this.pageFragment = fragment;
    }
	
	/**
	 * Only the stored type changes; the mask drawable is picked again only by setImageFile.
	 */
	public void setMaskId(int maskType) {
    	photoFrameFile.maskType = maskType;
    }

	@Override
    protected void onDraw(Canvas canvas) {
		if (isNoImage) {
			super.onDraw(canvas);
			return;
		}
		
		// Create a view-sized bitmap for the mask
		Bitmap bitmap_mask = Bitmap.createBitmap(getWidth(), getHeight(),
				Bitmap.Config.ARGB_8888);
		Canvas mCanvas_mask = new Canvas(bitmap_mask);

		Rect src_mask = new Rect(0, 0, maskBitmap.getWidth(), maskBitmap.getHeight());
		Rect dst_mask = new Rect(0, 0, getWidth(), getHeight());

		// Draw mask
		mCanvas_mask.drawBitmap(maskBitmap, src_mask, dst_mask, null);

		maskBitmap = bitmap_mask;

		// Create new bitmap_main for main
		Bitmap bitmap_main = Bitmap.createBitmap(getWidth(), getHeight(),
				Bitmap.Config.ARGB_8888); // Original
		Canvas mCanvas_main = new Canvas(bitmap_main);
		// Starts fully transparent so that areas outside the photo stay clear after masking.
		mCanvas_main.drawColor(0, PorterDuff.Mode.CLEAR);

		mCanvas_main.drawBitmap(mainBitmap, matrix, null);

		// Apply mask
		mCanvas_main.drawBitmap(maskBitmap, 0, 0, maskPaint);
		defPaint.setAlpha(255);
		// Draw to view
		if(pageFragment.mPageTemplate.m_nBorderColorIdx > -1) {
			Rect dst = new Rect(0, 0, bitmap_main.getWidth(), bitmap_main.getHeight());
			int strokeWidth = fStrokeWidth;
			Rect defDst = new Rect(strokeWidth, strokeWidth, getWidth()-strokeWidth, getHeight()-strokeWidth);
			canvas.drawBitmap(bitmap_main, dst, defDst, defPaint);
			
			Paint mPaint   = new Paint();
			Rect rect = new Rect(fStrokeWidthHalf, fStrokeWidthHalf, getWidth()-fStrokeWidthHalf, getHeight()-fStrokeWidthHalf);
			mPaint.setStyle(Paint.Style.STROKE);
		    mPaint.setAntiAlias(true);
		    mPaint.setStrokeWidth(fStrokeWidth);
		    mPaint.setColor(PhotoBookContents.BORDER_COLORS[pageFragment.mPageTemplate.m_nBorderColorIdx]);
		    if (maskId == R.drawable.mask_rect) {
				canvas.drawRect(rect, mPaint);
			} else if (maskId == R.drawable.mask_ellips) {
				RectF rt = new RectF(rect);
				canvas.drawOval(rt, mPaint);
			}
		} else {
			canvas.drawBitmap(bitmap_main, 0, 0, defPaint);
		}
	}
	
	/**
	 * DST_IN mask compositing is what onDraw relies on to clip the photo; defPaint only smooths
	 * the final draw.
	 */
	public void setPaint() {
        maskPaint.setAntiAlias(true);// 设置抗锯齿
        maskPaint.setFilterBitmap(true); // 设置是否使用双线性过滤来绘制Bitmap
        maskPaint.setDither(true); // 设置图像的抖动
        maskPaint.setSubpixelText(true); // 设置亚像素文本
        PorterDuffXfermode mode = new PorterDuffXfermode(PorterDuff.Mode.DST_IN);
        maskPaint.setXfermode(mode); // 图像混合模式

        defPaint.setAntiAlias(true);// 设置抗锯齿
        defPaint.setFilterBitmap(true); // 设置是否使用双线性过滤来绘制Bitmap
        defPaint.setDither(true); // 设置图像的抖动
        defPaint.setSubpixelText(true); // 设置亚像素文本
	}
}
