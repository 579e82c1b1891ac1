/*
 * Shows one photo-book page picture inside a frame rectangle and lets the user pan and pinch-zoom
 * the bitmap through an image matrix. In crop mode the user can also resize a crop rectangle by
 * its two handles. The owner calls setImageInfo first; the next layout then runs init, which fits
 * the page frame into the view and either restores a stored matrix and crop or centres a fresh
 * fit. Every touch step ends in matrixTurning, which clamps scale and position against the frame
 * and crop rectangle and records the accepted matrix in savedMatrix2 as the next revert target.
 * onDraw shades everything outside the crop and publishes the handle positions that ACTION_DOWN
 * hit-tests, and doSaveChange converts the on-screen state back into the PhotoBookFile.
 */
package fenralix.app.newphotobook;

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
import android.widget.Toast;

import fenralix.app.R;
import fenralix.app.data.PhotoBookFile;
import fenralix.app.photobook.PhotoBookContents;
import fenralix.app.utils.Utils;

/**
 * 페이지사진을 출력 및 조종하는 클라스
 */
public class PhotoBookImageTouchView extends ImageView implements View.OnTouchListener
{
	/**
	 * Live image matrix applied to the view; gestures, button actions and resets all edit this one
	 * instance in place.
	 */
	private Matrix matrix = new Matrix();
	/**
	 * Snapshot taken at ACTION_DOWN, at pointer-down and after resets; drag and pinch moves
	 * rebuild from it, so each move is measured from the gesture start instead of accumulating.
	 */
	private Matrix savedMatrix = new Matrix();
	/**
	 * Last matrix accepted by matrixTurning, or the fitted start from resetInitMatrix;
	 * matrixTurning restores its scale, and usually its translation, when a new scale is out of
	 * range.
	 */
	private Matrix savedMatrix2 = new Matrix();
	
	/**
	 * Touch states: DRAG pans the bitmap, ZOOM pinches it, DRAG_FRAME resizes the crop rectangle
	 * from a handle.
	 */
	private static final int NONE =0;
	private static final int DRAG =1;
	private static final int ZOOM =2;
	private static final int DRAG_FRAME =3;
	
	private int mode = NONE;
	
	private PointF start = new PointF();//절대좌표
	private PointF mid = new PointF();
	/**
	 * Finger spacing at the second touch; the pinch scale is the current spacing divided by this
	 * value.
	 */
	private float oldDist = 1f;
	
	/**
	 * Upper scale limit set by the owner. While it stays at its default of 0, matrixTurning's
	 * bound of twice this value rejects every positive scale, and pinch moves are ignored because
	 * they need a value above 1.
	 */
	public float Max_Zoom;
	private Context mContext = null;
	
	/**
	 * Cleared by setImageInfo and set after init, so init runs once per new image on the following
	 * layout.
	 */
	private boolean isInit = false;

	/**
	 * Handle mark drawn at each crop handle; the next field holds half its height, used to centre
	 * it on the handle point.
	 */
	Bitmap hBmp;
	int m_nHalfHeight_mark = 0;
	/**
	 * Frame rectangle in page coordinates as given to setImageInfo; doSaveChange maps screen
	 * values back relative to these edges.
	 */
	private float mOrgFrameLeft;
	private float mOrgFrameRight;
	private float mOrgFrameTop;
	private float mOrgFrameBottom;
	
	/**
	 * Pixel size of the decoded, rotated bitmap; every fitting ratio divides by these.
	 */
	private int mOrgImgWidth;
	private int mOrgImgHeight;
	/**
	 * Crop rectangle in view pixels. In whole mode it equals the on-screen frame; in crop mode it
	 * starts as the fitted image bounds and DRAG_FRAME and matrixTurning can change it.
	 */
	private float mCropLeft;
	private float mCropTop;
	private float mCropRight;
	private float mCropBottom;
	
	/**
	 * Handle centres written by onDraw and hit-tested by ACTION_DOWN, so a handle can only be
	 * grabbed after at least one draw.
	 */
	private float mFrameMoveX1;
	private float mFrameMoveY1;
	private float mFrameMoveX2;
	private float mFrameMoveY2;
	/**
	 * Minimum scale, taken from the fitted scale in resetImagePosition or resetInitMatrix;
	 * matrixTurning rejects anything smaller.
	 */
	float mOrgScaleX;
	float mOrgScaleY;

	/**
	 * Frame size: page units from setImageInfo until initFrameLayout multiplies it by
	 * m_nFrameScale into view pixels; m_nFrameScale is then the page-to-screen factor.
	 */
	private float m_nFrameWidth = 0;
	private float m_nFrameHeight = 0;
	private float m_nFrameScale = 1;

	/**
	 * View size and the on-screen frame rectangle, all filled by initFrameLayout.
	 */
	int m_nViewWidth;
	int m_nViewHeight;
	float m_fFrameRight;
	float m_fFrameTop;
	float m_fFrameLeft;
	float m_fFrameBottom;
	
	Paint pnt;
	Paint border;
	Paint backgroundPaint;

	/**
	 * These share the values 0 and 1 with MODE_CROP and MODE_WHOLE, and mTargetMode is compared
	 * against both pairs: MODE_CROP equals WIDTH and MODE_WHOLE equals HEIGHT.
	 */
	private static final int WIDTH=0;
	private static final int HEIGHT=1;

	private static final int MODE_CROP = 0;
	private static final int MODE_WHOLE = 1;
	
	/**
	 * MODE_WHOLE scales the image to cover the frame; MODE_CROP fits the whole image inside it and
	 * exposes a resizable crop rectangle.
	 */
	public int mImageMode = MODE_WHOLE;
	/**
	 * In crop mode, the axis the fitted image fills: WIDTH puts the handles on the top and bottom
	 * edges, HEIGHT on the left and right edges.
	 */
	int mTargetMode = MODE_WHOLE;
	/**
	 * Rotation in degrees handed to the decoder; doRotateImage steps it by 90 and doSaveChange
	 * stores it.
	 */
	private int mRoation = 0;
	
	private float mFrameMovePoint = 0f;
	
	/**
	 * Must be set through setImageInfo before the first layout, because init reads it
	 * unconditionally.
	 */
	public PhotoBookFile mPhotoBookFile = null;
	/**
	 * Owned by this view and recycled before every replacement decode.
	 */
	Bitmap mCurBitmap = null;
	
	
    public PhotoBookImageTouchView(Context context)
    {
        this(context, null);
    }
    public PhotoBookImageTouchView(Context context, AttributeSet attrs)
    {
        this(context, attrs, 0);
    }
    public PhotoBookImageTouchView(Context context, AttributeSet attrs, int defStyle)
    {
        super(context, attrs, defStyle);
    	// The view listens to its own touches; setTouch can detach it. ScaleType.MATRIX is
    	// required for setImageMatrix to take effect.
    	setOnTouchListener(this);
        setScaleType(ScaleType.MATRIX);
        mContext = context;
    }
    
    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) 
    {
    	super.onLayout(changed, left, top, right, bottom);
    	
    	// init needs getWidth and getHeight, which are only meaningful once layout has happened.
    	if (!isInit)
    	{
        	init();
	        isInit = true;
    	}
    }

    /**
     * Builds the screen layout for mPhotoBookFile. mIsEdited restores the saved matrix and crop,
     * mIsAutoEdited keeps the stored position but refits the scale, and otherwise a fresh centred
     * fit is made. Handle bitmap and paints are created afterwards.
     */
    protected void init()
    {
    	//(프레임높이/이미지높이)와 (프레임폭/이미지폭)과의 비교를 진행하여 어떤것을 기준으로 원비률로 보일가를 결정한다.
    	initFrameLayout();
    	float[] m = new float[9];
 		if (mPhotoBookFile.mIsEdited)
 		{
 	    	for (int i = 0; i < 9; i++)
 				m[i] = mPhotoBookFile.mMatrixValues[i];

 			// Stored translation and scale are in page units relative to the frame origin, as
 			// doSaveChange writes them, so they are multiplied by m_nFrameScale and shifted by the
 			// on-screen frame origin; stored x 10, frame scale 2, frame left 40 gives 60.
 			m[Matrix.MTRANS_X] = m[Matrix.MTRANS_X]*m_nFrameScale + m_fFrameLeft;
 			m[Matrix.MTRANS_Y] = m[Matrix.MTRANS_Y]*m_nFrameScale + m_fFrameTop;
 			m[Matrix.MSCALE_X] = m[Matrix.MSCALE_X]*m_nFrameScale;
 			m[Matrix.MSCALE_Y] = m[Matrix.MSCALE_Y]*m_nFrameScale;
 			matrix.setValues(m);
 			
			setImageMatrix(matrix);
 			
 	    	setOrgScale();
 			// resetInitMatrix also rewrites mCropLeft..mCropBottom, mOrgScaleX/Y and mTargetMode
 			// from the fitted layout; the stored crop below replaces that crop.
 			resetInitMatrix();
 			float curWidth = mOrgImgWidth*m[Matrix.MSCALE_X];
 			float curHeight = mOrgImgHeight*m[Matrix.MSCALE_Y];
 			// Inverse of doSaveChange: a bitmap-pixel crop edge times scale plus translation. The
 			// right and bottom forms reduce to translation plus stored edge times scale;
 			// translation 60, scale 0.5 and stored right 400 give 260.
 			mCropLeft = mPhotoBookFile.mCropLeft*m[Matrix.MSCALE_X]+m[Matrix.MTRANS_X];
 			mCropTop = mPhotoBookFile.mCropTop*m[Matrix.MSCALE_Y]+m[Matrix.MTRANS_Y];
 			mCropRight = curWidth+m[Matrix.MTRANS_X]-(mOrgImgWidth-mPhotoBookFile.mCropRight)*m[Matrix.MSCALE_X];
 			mCropBottom = curHeight+m[Matrix.MTRANS_Y]-(mOrgImgHeight-mPhotoBookFile.mCropBottom)*m[Matrix.MSCALE_Y];
 		}
 		else if (mPhotoBookFile.mIsAutoEdited)
 		{
 	    	for (int i = 0; i < 9; i++)
 				m[i] = mPhotoBookFile.mMatrixValues[i];

 			//화상이 프레임사이즈와 비교할때 프레임사이즈보다 작게되는 경우와 거꾸로 되는 경우해 대한 처리를 진행한다.
 			float oldScale = m[Matrix.MSCALE_X];
 	    	// Same fit rule as resetImagePosition: whole mode takes the larger ratio so the image
 	    	// covers the frame, crop mode the smaller so it fits inside.
 	    	float r1 = m_nFrameWidth/mOrgImgWidth;
 	    	float r2 = m_nFrameHeight/mOrgImgHeight;
 	    	if (r1 > r2)
 	    	{
 	    		if (mImageMode == MODE_WHOLE)
 	 				m[Matrix.MSCALE_X] = m[Matrix.MSCALE_Y] = r1;
 	    		else
 	    		{
 	 				m[Matrix.MSCALE_X] = m[Matrix.MSCALE_Y] = r2;
 	 				mTargetMode = HEIGHT;
 	    		}
 	    	}
 	    	else
 	    	{
 	    		if (mImageMode == MODE_WHOLE)
 	 				m[Matrix.MSCALE_X] = m[Matrix.MSCALE_Y] = r2;
 	    		else
 	    		{
 	 				m[Matrix.MSCALE_X] = m[Matrix.MSCALE_Y] = r1;
 	 				mTargetMode = WIDTH;
 	    		}
 	    	}
			// The translation is rescaled by new over old scale before the frame origin is added;
			// 30 at scale 0.5 refitted to 1.0 becomes 60 plus frame left.
			m[Matrix.MTRANS_X] = m[Matrix.MTRANS_X]*m[Matrix.MSCALE_X]/oldScale+m_fFrameLeft;
 			m[Matrix.MTRANS_Y] = m[Matrix.MTRANS_Y]*m[Matrix.MSCALE_Y]/oldScale+m_fFrameTop;
 			
 			matrix.setValues(m);
 			
			setImageMatrix(matrix);
 			
 			setOrgScale();
 			float curWidth = mOrgImgWidth*m[Matrix.MSCALE_X];
 			float curHeight = mOrgImgHeight*m[Matrix.MSCALE_Y];
 			mCropLeft = mPhotoBookFile.mCropLeft*m[Matrix.MSCALE_X]+m[Matrix.MTRANS_X];
 			mCropTop = mPhotoBookFile.mCropTop*m[Matrix.MSCALE_Y]+m[Matrix.MTRANS_Y];
 			mCropRight = curWidth+m[Matrix.MTRANS_X]-(mOrgImgWidth-mPhotoBookFile.mCropRight)*m[Matrix.MSCALE_X];
 			mCropBottom = curHeight+m[Matrix.MTRANS_Y]-(mOrgImgHeight-mPhotoBookFile.mCropBottom)*m[Matrix.MSCALE_Y];
 			resetInitMatrix();
 		}
 		else
 		{
 			// No stored edit: the image is centred at the fitted scale.
 			resetImagePosition();

 			//초기위치정보를 savedMatrix2에 복사해둠. 설정과 수정시에 참조되는 기본값이다.
 			resetInitMatrix();
 		}
 		
    	// Loaded here because init runs once per image; onDraw reads hBmp and its half height
    	// every frame.
    	hBmp = BitmapFactory.decodeResource(getContext().getResources(), R.drawable.white_circle);	
    	m_nHalfHeight_mark = hBmp.getHeight()/2;
		
		pnt = new Paint();
		pnt.setColor(Color.WHITE);
		pnt.setStrokeWidth(3);
		
		border = new Paint();
		// Index -1 or 100 means no border colour: white at stroke width 0; any other value indexes
		// BORDER_COLORS directly.
		if ((mPhotoBookFile.m_nBorderColorIdx == -1) || (mPhotoBookFile.m_nBorderColorIdx == 100))
		{
			border.setColor(Color.WHITE);
			border.setStrokeWidth(0);
		}
		else
		{
			border.setColor(PhotoBookContents.BORDER_COLORS[mPhotoBookFile.m_nBorderColorIdx]);
			border.setStrokeWidth(3);
		}
		
		backgroundPaint = new Paint();
		// Half-transparent black used to mask everything outside the crop rectangle.
		backgroundPaint.setARGB(128, 0, 0, 0);

    }

    public boolean onTouch(View v, MotionEvent event) {
        ImageView view = (ImageView) v;
        
        switch (event.getAction() & MotionEvent.ACTION_MASK)
        {
        	case MotionEvent.ACTION_DOWN:
        		//Frame 이동
        		if (mImageMode == MODE_CROP)
        		{
	        		// A touch within 50 pixels on each axis of a handle centre starts DRAG_FRAME.
	        		// The second handle is tested last, so when both boxes overlap on a short crop
	        		// it wins; any other touch pans.
	        		boolean bChk = false;
	        		float fX = event.getX();
	        		float fY = event.getY();
	        		if (mTargetMode == WIDTH)
	        		{
	        			if ((fX > (mFrameMoveX1-50)) && (fX < (mFrameMoveX1+50)))
	        			{
		        			if ((fY > (mFrameMoveY1-50)) && (fY < (mFrameMoveY1+50)))
		        			{
		        				mFrameMovePoint = 1;
		        				bChk = true;
		        			}
		        			if ((fY > (mFrameMoveY2-50)) && (fY < (mFrameMoveY2+50)))
		        			{
		        				mFrameMovePoint = 2;
		        				bChk = true;
		        			}
		        				
	        			}
	        		}
	        		else if (mTargetMode == HEIGHT)
	        		{
	        			if ((fY > (mFrameMoveY1-50)) && (fY < (mFrameMoveY1+50)))
	        			{
		        			if ((fX > (mFrameMoveX1-50)) && (fX < (mFrameMoveX1+50)))
		        			{
		        				mFrameMovePoint = 1;
		        				bChk = true;
		        			}
		        			if ((fX > (mFrameMoveX2-50)) && (fX < (mFrameMoveX2+50)))
		        			{
		        				mFrameMovePoint = 2;
		        				bChk = true;
		        			}
		        				
	        			}	        			
	        		}

	        		if (!bChk)
	        			mode = DRAG;
	        		else
	        			mode = DRAG_FRAME;
        		}
        		else
        			mode = DRAG; 
        		//현재 matrix 정보를 savedMatrix에 복사
        		savedMatrix.set(matrix);
        		//시작점 좌표
        		start.set(event.getX(), event.getY());
        		// Logs the chosen mode number at error level on every touch down.
        		Log.e("ImageTouchView-OnTouch", ""+mode);
        		break;
        		
        	case MotionEvent.ACTION_POINTER_UP: 
        	case MotionEvent.ACTION_UP:
        		// Pinch end: Max_Zoom below 1 only shows a toast; a scale above Max_Zoom is pulled
        		// back to exactly Max_Zoom about the pinch centre (limit 2 and scale 2.5 give r
        		// 0.8); at or below the minimum only a toast appears. Lifting any finger ends the
        		// gesture, so a remaining finger does nothing until the next ACTION_DOWN.
        		if(mode==ZOOM)
        		{
                    float[] values = new float[9];
                    matrix.getValues(values);
                    
           			if(Max_Zoom < 1)
           			{
           				Toast.makeText(mContext, "\ud655\ub300 \ucd95\uc18c\ud560\uc218 \uc5c6\uc2b5\ub2c8\ub2e4.", Toast.LENGTH_LONG).show();
           			}
           			else if(values[Matrix.MSCALE_X]>Max_Zoom)
        			{
        				float r =Max_Zoom/values[Matrix.MSCALE_X];
        				matrix.postScale(r,r,mid.x,mid.y);
        				Toast.makeText(mContext, "\ub354\uc774\uc0c1 \ud655\ub300\ud560\uc218 \uc5c6\uc2b5\ub2c8\ub2e4.", Toast.LENGTH_LONG).show();
        			}
        			else if (values[Matrix.MSCALE_X]<=mOrgScaleX ||
        					 values[Matrix.MSCALE_Y]<=mOrgScaleY)
        			{
        				Toast.makeText(mContext, "\ub354\uc774\uc0c1 \ucd95\uc18c\ud560\uc218 \uc5c6\uc2b5\ub2c8\ub2e4.", Toast.LENGTH_LONG).show();
        			}
        		}
        		mode = NONE;
        		break;
        		
		    //두개이상의 손가락을 갖는 터치액션 조건
        	case MotionEvent.ACTION_POINTER_DOWN:
        		//두손가락사이의 거리
        		oldDist = spacing(event);
        		// Zoom starts only above 10 pixels of spacing; closer fingers keep the current
        		// mode and avoid a tiny divisor in the scale ratio.
        		if(oldDist > 10f)
        		{
        			savedMatrix.set(matrix);
        			midPoint(mid, event);
        			mode=ZOOM;
        		}
        		break;
        		
        	case MotionEvent.ACTION_MOVE:
        		// Each move restores savedMatrix and applies the total offset from the down point,
        		// so no drift accumulates between moves.
        		if(mode==DRAG)
        		{
        			//화상이 크리퍼를 벗어나지 않도록 이동량을 조정한다.
        			setVisibility(View.GONE);
        			matrix.set(savedMatrix);
        			
        			float[] m = new float[9];
        			matrix.getValues(m);
        			float fCurLeft = m[Matrix.MTRANS_X];
        			float fCurTop = m[Matrix.MTRANS_Y];
        			float fCurWidth = getDrawable().getIntrinsicWidth()*m[Matrix.MSCALE_X];
        			float fCurHeight = getDrawable().getIntrinsicHeight()*m[Matrix.MSCALE_Y];
        			float dx = event.getX()-start.x;
        			float dy = event.getY()-start.y;
        			
            		//Y축에 대한 이동
        			if (dy > 0)
        			{
        				//하향으로 이동하는 경우
        				
        				//그림의 윗변이 크리퍼의 윗변보다 아래로 내려가지 못하게 함
        				if ((mImageMode == MODE_WHOLE) || ((mImageMode == MODE_CROP) && (mTargetMode == MODE_WHOLE)))
        				{
        					// In whole mode, or crop mode with target HEIGHT (MODE_WHOLE shares
        					// its value), the image top may not pass below the crop top. The
        					// offset is walked back one pixel per iteration, so an overshoot of n
        					// pixels costs n iterations.
        					if ((fCurTop+dy) > mCropTop)
        					{
        						while ((fCurTop+dy) > mCropTop)
        							dy-=1f;
        					}
        				}
        				else
        				{
        					//그림의 윗변과 아래변이 모두 크리퍼의 윗변과 아래변보다 아래로 내려가지 못하게 함
        					if ((fCurTop + dy)>mCropTop && ((fCurTop + dy + fCurHeight)>mCropBottom))
        					{
        						// Crop with target WIDTH: the downward move stops once either the
        						// image top reaches the crop top or its bottom reaches the crop
        						// bottom, so the image cannot lie below both crop edges at once.
        						while ((fCurTop+dy) > mCropTop && ((fCurTop+dy+fCurHeight)>mCropBottom))
        							dy-=1f;
        					}	        				
        				}
        			}
        			else
        			{
        				//상향으로 이동하는 경우
        				
        				//그림의 아래변이 크리퍼의 아래변보다 위로 올라가지 못하게 함
        				if ((mImageMode == MODE_WHOLE) || ((mImageMode == MODE_CROP) && (mTargetMode == MODE_WHOLE)))
        				{
        					// A zero dy also lands here; the loop then only acts if the image
        					// bottom already sits above the crop bottom.
        					if ((fCurTop+dy+fCurHeight) < mCropBottom)
        					{
        						while ((fCurTop+dy+fCurHeight) < mCropBottom)
        							dy+=1f;
        					}
        				}
        				else
        				{
        					//그림의 윗변과 아래변이 모두 크리퍼의 윗변과 아래변보다 위로 올라가지 못하게 함
        					if ((fCurTop+dy)<mCropTop && ((fCurTop+dy+fCurHeight)<mCropBottom))
        					{
        						while ((fCurTop+dy)<mCropTop && ((fCurTop+dy+fCurHeight)<mCropBottom))
        							dy+=1f;
        					}
        				}
        			}
        			
            		//X축에 대한 이동
        			if (dx > 0)
        			{
        				//우향으로 이동하는 경우

        				//그림의 왼쪽변이 크리퍼의 왼쪽변보다 오른쪽으로 가지 못하게 함
        				if ((mImageMode == MODE_WHOLE) || ((mImageMode == MODE_CROP) && (mTargetMode == MODE_CROP)))
        				{
        					// The horizontal rules test MODE_CROP, which equals WIDTH, so the
        					// strict edge clamp applies in whole mode and in crop mode with target
        					// WIDTH; crop with HEIGHT uses the either-edge stop.
        					if ((fCurLeft+dx) > mCropLeft)
        					{
        						while ((fCurLeft+dx) > mCropLeft)
        							dx-=1f;
        					}
        				}
        				else
        				{
        					//그림의 왼쪽변과 오른쪽변이 모두 크리퍼의 왼쪽변과 오른쪽변보다 오른쪽으로 가지 못하게 함
        					if ((fCurLeft+dx) > mCropLeft && ((fCurLeft+dx+fCurWidth) > mCropRight))
        					{
        						while ((fCurLeft+dx) > mCropLeft && ((fCurLeft+dx+fCurWidth) > mCropRight))
        							dx-=1f;
        					}	        				
        				}
        			}
        			else
        			{
        				//좌향으로 이동하는 경우

        				//그림의 오른쪽변이 크리퍼의 오른쪽변보다 왼쪽으로 가지 못하게 함
        				if ((mImageMode == MODE_WHOLE) || ((mImageMode == MODE_CROP) && (mTargetMode == MODE_CROP)))
        				{
        					if ((fCurLeft+dx+fCurWidth) < mCropRight)
        					{
        						while ((fCurLeft+dx+fCurWidth) < mCropRight)
        							dx+=1f;
        					}
            			}
        				else
        				{
        					//그림의 왼쪽변과 오른쪽변이 모두 크리퍼의 왼쪽변과 오른쪽변보다 왼쪽으로 가지 못하게 함
        					if ((fCurLeft+dx)<mCropLeft && ((fCurLeft+dx+fCurWidth)<mCropRight))
        					{
                				while ((fCurLeft+dx)<mCropLeft && ((fCurLeft+dx+fCurWidth)<mCropRight))
        							dx+=1f;
        					}
            			}
        			}
        			
    				// The clamped offset is applied once; matrixTurning still clamps the result
    				// after the switch.
    				matrix.postTranslate(dx,dy);
    				setVisibility(View.VISIBLE);
        		}
        		else if(mode==ZOOM)
        		{
            		// Scale is current spacing over the starting spacing, applied to savedMatrix
            		// about the pinch midpoint; fingers going from 100 to 150 pixels apart give
            		// 1.5.
            		if (Max_Zoom > 1)
            		{
            			setVisibility(View.GONE);
            			float newDist = spacing(event);
            			if(newDist > 10f)
                		{
            				matrix.set(savedMatrix);
            				float scale = newDist/oldDist;
            				matrix.postScale(scale,scale, mid.x, mid.y);
                		}
            			setVisibility(View.VISIBLE);
            		}
        		}
        		else if(mode==DRAG_FRAME)
        		{
        			// Handles resize symmetrically: with target WIDTH, dragging the top handle
        			// down by 20 moves the top down 20 and the bottom up 20, keeping the crop
        			// centred and shrinking its height by 40; handle 2 reverses the signs.
        			float dx = event.getX()-start.x;
        			float dy = event.getY()-start.y;
        			float fNewFrameLeft = mCropLeft;
        			float fNewFrameTop = mCropTop;
        			float fNewFrameRight = mCropRight;
        			float fNewFrameBottom = mCropBottom;
            		//Y축에 대한 이동
        			if (mTargetMode == WIDTH)
        			{
        				if (mFrameMovePoint == 1)
        				{
            				fNewFrameTop = fNewFrameTop+dy;
            				fNewFrameBottom = fNewFrameBottom-dy;
        				}
        				else if (mFrameMovePoint == 2)
        				{
            				fNewFrameTop = fNewFrameTop-dy;
            				fNewFrameBottom = fNewFrameBottom+dy;
        				}
        			}
            		//X축에 대한 이동
        			else if (mTargetMode == HEIGHT)
        			{
        				if (mFrameMovePoint == 1)
        				{
        					fNewFrameLeft = fNewFrameLeft+dx;
        					fNewFrameRight = fNewFrameRight-dx;
        				}
        				else if (mFrameMovePoint == 2)
        				{
        					fNewFrameLeft = fNewFrameLeft-dx;
        					fNewFrameRight = fNewFrameRight+dx;
        				}
        			}
        			
        			// Going past the frame edge or under 250 pixels on either side sets mode NONE,
        			// which skips the commit below; the crop keeps its previous size and the drag
        			// ends until the next touch.
        			if ((fNewFrameLeft < m_fFrameLeft) && (mTargetMode == HEIGHT))
        			{
        				fNewFrameLeft = m_fFrameLeft;
        				fNewFrameRight = m_fFrameRight;
        				mode = NONE;
        			}

        			if ((fNewFrameTop < m_fFrameTop) && (mTargetMode == WIDTH))
        			{
        				mode = NONE;
        				fNewFrameTop = m_fFrameTop;
        				fNewFrameBottom = m_fFrameBottom;
        			}
        			
        			if (((fNewFrameRight - fNewFrameLeft) < 250) || ((fNewFrameBottom - fNewFrameTop) < 250))
        				mode = NONE;
        			
        			if (mode == DRAG_FRAME)
        			{
	        			mCropLeft = fNewFrameLeft;
	        			mCropTop = fNewFrameTop;
	        			mCropBottom = fNewFrameBottom;
	        			mCropRight = fNewFrameRight;
	        			
	        			//새 그림의 현재 매트릭스를 얻는다.
	         			float p[] = new float[9];
	        			matrix.getValues(p);
	           	     	Drawable curDraw = getDrawable();
	           	     	int intrWidth = curDraw.getIntrinsicWidth();
	           	     	int intrHeight = curDraw.getIntrinsicHeight();
	           	     	int curWidth = (int) (intrWidth*p[Matrix.MSCALE_X]);
	           	     	int curHeight = (int) (intrHeight*p[Matrix.MSCALE_Y]);
	           	     	
	           	     	//새 크리퍼의 폭과 높이와 비교하여 필요한 만큼 비률을 계산한다.
	           	     	float fFrameRatio = 1.0f;
	           	     	// When the new crop is wider or taller than the scaled image, the image
	           	     	// grows about the view centre by crop size over image size; the height
	           	     	// ratio overrides the width ratio when both apply. A 500-pixel crop over a
	           	     	// 400-pixel image gives 1.25.
	           	     	if ((mCropRight-mCropLeft) > curWidth)
	           	     		fFrameRatio = (mCropRight-mCropLeft)/(float)curWidth;
	           	     	if ((mCropBottom-mCropTop) > curHeight)
	           	     		fFrameRatio = (mCropBottom-mCropTop)/(float)curHeight;
	           	     	//화상을 높이와 폭에 대해 확대할 필요가 있는가를 평가하여 필요할경우에는 확대한다.
	           	     	if (fFrameRatio != 1.0f)
	           	     	{
	           	     		matrix.postScale(fFrameRatio, fFrameRatio, m_nViewWidth/2f, m_nViewHeight/2f);
	           	     	}
	           	     	
	           	     	//화상을 화면에 다시 그려준다.
	           	     	invalidate();
    	        		// Resetting the start point makes each crop step incremental, unlike DRAG,
    	        		// whose offset is total.
    	        		start.set(event.getX(), event.getY());
        			}
        		}
        		break;
        }
        // Every event, including ones that changed nothing, passes through matrixTurning before
        // the matrix is applied; returning true consumes all events.
        matrixTurning(matrix);
        view.setImageMatrix(matrix);
        return true;
    }
    
    //두 손가락사이의 거리를 구함
    private float spacing(MotionEvent event)
    {
    	// Euclidean distance between the first two pointers; callers reach it only while a second
    	// pointer is down.
    	float x = event.getX(0) - event.getX(1);
    	float y = event.getY(0) - event.getY(1);
    	return (float) Math.sqrt(x * x + y * y);
    }
    /**
     * Writes the midpoint of the first two pointers into point; it is the pivot for pinch scaling
     * and the pull-back at pinch end.
     */
    private void midPoint(PointF point, MotionEvent event)
    {
    	float x = event.getX(0) + event.getX(1);
    	float y = event.getY(0) + event.getY(1);
    	point.set(x / 2, y / 2);
    }
    
    //이동후의 그림의 상태를 보고 어긋남이 있으면 원래상태로 되돌림
    private boolean matrixTurning(Matrix curMatrix)
    {
    	// Returns false when the scale was out of range and reverted, true otherwise. Skew and
    	// perspective entries pass through unchanged.
    	boolean bChanged = true;
    	float[] m = new float[9];
    	curMatrix.getValues(m);

    	float[] n = new float[9];
    	savedMatrix2.getValues(n);

    	//새 그림의 현재 매트릭스를 얻는다.
     	Drawable d = getDrawable();
     	// Without a drawable nothing is changed, not even savedMatrix2.
     	if (null==d)
     		return false;

     	int intrWidth = d.getIntrinsicWidth();
     	int intrHeight = d.getIntrinsicHeight();
     	
    	// The upper bound is twice Max_Zoom, looser than the plain Max_Zoom used at pinch end and
    	// in doZoomIn; the lower bound is the fitted minimum scale.
    	if( m[Matrix.MSCALE_X] > (Max_Zoom*2) ||//최대확대사용량
    		m[Matrix.MSCALE_Y] > (Max_Zoom*2) ||
    		m[Matrix.MSCALE_X] < mOrgScaleX ||//최소축소사용량
    		m[Matrix.MSCALE_Y] < mOrgScaleY)
    	{
    		m[Matrix.MSCALE_X] = n[Matrix.MSCALE_X];//일전에 저장된 이전값으로 되돌림
    		m[Matrix.MSCALE_Y] = n[Matrix.MSCALE_Y];
    		
    		// The translation is restored only when neither reverted scale equals the minimum; at
    		// the minimum the current position is kept.
    		if (m[Matrix.MSCALE_X] != mOrgScaleX && m[Matrix.MSCALE_Y] != mOrgScaleY)
    		{
        		m[Matrix.MTRANS_X] = n[Matrix.MTRANS_X];
        		m[Matrix.MTRANS_Y] = n[Matrix.MTRANS_Y];
    		}
    		bChanged = false;
    	}
    	else
    	{
	     	int curWidth = (int) (intrWidth*m[Matrix.MSCALE_X]);
	     	int curHeight = (int) (intrHeight*m[Matrix.MSCALE_Y]);
    	
	    	// Image must cover the frame horizontally: left edge at or left of frame left, right
	    	// edge at or right of frame right. Frame 50 to 950 and a 1000-wide image at 80 move it
	    	// to 50.
	    	if (mImageMode == MODE_WHOLE || (mImageMode == MODE_CROP && mTargetMode == WIDTH))
	    	{
				//X좌표값의 완전화면이탈을 처리
				if (m[Matrix.MTRANS_X] > m_fFrameLeft)
					m[Matrix.MTRANS_X] = m_fFrameLeft;
				if (m[Matrix.MTRANS_X] + curWidth < m_fFrameRight)
				    m[Matrix.MTRANS_X] = m_fFrameRight-curWidth;
	    	}
	    	if(mImageMode == MODE_WHOLE || (mImageMode == MODE_CROP && mTargetMode == HEIGHT))
	    	{
	          	//Y좌표값의 완전화면이탈을 처리
	    		if (m[Matrix.MTRANS_Y] > m_fFrameTop)
	    			m[Matrix.MTRANS_Y] = m_fFrameTop;
	    		if (m[Matrix.MTRANS_Y] + curHeight < m_fFrameBottom)
	    			m[Matrix.MTRANS_Y] = m_fFrameBottom-curHeight;
	    	}

	    	// If the image is shorter than the crop, the crop shrinks evenly to the image height
	    	// (crop 400 tall, image 300: 50 off each side); the image is then nudged one pixel at
	    	// a time so it no longer lies wholly past either crop edge.
	    	if (mImageMode == MODE_CROP && mTargetMode == WIDTH)
	    	{
	    		if (curHeight < (mCropBottom - mCropTop))
	    		{
	    			float fHeightPlus = (((mCropBottom - mCropTop) - curHeight)/2f);
	    			mCropBottom-=fHeightPlus;
	    			mCropTop+=fHeightPlus;
	    		}
	    		
    			if (m[Matrix.MTRANS_Y] < mCropTop)
    			{
	    			if ((m[Matrix.MTRANS_Y] + curHeight) < mCropBottom)
	    			{
	    				while (m[Matrix.MTRANS_Y] < mCropTop && ((m[Matrix.MTRANS_Y] + curHeight) < mCropBottom))
	    					m[Matrix.MTRANS_Y]+=1f;
	    			}
    			}

    			if (m[Matrix.MTRANS_Y] > mCropTop)
    			{
	    			if ((m[Matrix.MTRANS_Y] + curHeight) > mCropBottom)
	    			{
	    				while (m[Matrix.MTRANS_Y] > mCropTop && ((m[Matrix.MTRANS_Y] + curHeight) > mCropBottom))
	    					m[Matrix.MTRANS_Y]-=1f;
	    			}
    			}
	    	}

	    	// Same rule as above on the horizontal axis for target HEIGHT, narrowing the crop
	    	// width and nudging the image sideways.
	    	if (mImageMode == MODE_CROP && mTargetMode == HEIGHT)
	    	{
	    		if (curWidth < (mCropRight - mCropLeft))
	    		{
	    			float fWidthPlus = (((mCropRight - mCropLeft) - curWidth)/2f);
	    			mCropLeft+=fWidthPlus;
	    			mCropRight-=fWidthPlus;
	    		}
	    		
    			if (m[Matrix.MTRANS_X] < mCropLeft)
    			{
	    			if ((m[Matrix.MTRANS_X] + curWidth) < mCropRight)
	    			{
	    				while (m[Matrix.MTRANS_X] < mCropLeft && ((m[Matrix.MTRANS_X] + curWidth) < mCropRight))
	    					m[Matrix.MTRANS_X]+=1f;

	    			}
    			}

    			if (m[Matrix.MTRANS_X] > mCropLeft)
    			{
	    			if ((m[Matrix.MTRANS_X] + curWidth) > mCropRight)
	    			{
	    				while (m[Matrix.MTRANS_X] > mCropLeft && ((m[Matrix.MTRANS_X] + curWidth) > mCropRight))
	    					m[Matrix.MTRANS_X]-=1f;
	    			}
    			}
	    	}
    	}
    	// Both accepted and reverted results are recorded in savedMatrix2, so the next
    	// out-of-range step reverts to this one. The crop fields may have been changed as a side
    	// effect.
    	curMatrix.setValues(m);
    	savedMatrix2.set(curMatrix);
    	return bChanged;
    }

    /////////공용함수  ////////////////////////////////////////
    /**
     * 화상에 대한 이벤트 응답가능/금지를 설정할데 사용한다.
     * @param bActive {true:응답가능 , false:응답금지}
     */
    public void setTouch(boolean bActive)
    {
    	// Passing false detaches the listener, so the view stops receiving touches until
    	// re-enabled.
    	if (bActive)
        	setOnTouchListener(this);
    	else
    		setOnTouchListener(null);
    }

    /**
     * 현재 화상의 매트릭스를 반환한다.
     */
    @Override
    public Matrix getMatrix()
    {
    	// Overrides View.getMatrix, so every caller gets this live image matrix itself, not a
    	// copy; changes made through it alter what is drawn.
    	return matrix;
    }

    @Override
    protected void onDraw(Canvas canvas) 
    {
         super.onDraw(canvas);
         
         setVisibility(View.INVISIBLE);
         
         // Four mask strips: the left one full height, then top, bottom and right strips starting
         // at the crop left edge, so no area is darkened twice.
         canvas.drawRect(0f, 0f, mCropLeft, m_nViewHeight, backgroundPaint);

         canvas.drawRect(mCropLeft, 0f, m_nViewWidth, mCropTop, backgroundPaint);
         canvas.drawRect(mCropLeft, mCropBottom, m_nViewWidth, m_nViewHeight, backgroundPaint);
         canvas.drawRect(mCropRight, mCropTop, m_nViewWidth, mCropBottom, backgroundPaint);
         
         // White outline on the crop edges; the border paint draws one pixel inside it.
         canvas.drawLine(mCropLeft, mCropTop, mCropRight, mCropTop, pnt);
         canvas.drawLine(mCropRight, mCropTop, mCropRight, mCropBottom, pnt);
         canvas.drawLine(mCropLeft, mCropTop, mCropLeft, mCropBottom, pnt);
         canvas.drawLine(mCropLeft, mCropBottom, mCropRight, mCropBottom, pnt);
         
         canvas.drawLine(mCropLeft+1,mCropTop+1, mCropRight-1, mCropTop+1, border);
         canvas.drawLine(mCropRight-1,mCropTop+1, mCropRight-1, mCropBottom-1, border);
         canvas.drawLine(mCropLeft+1,mCropTop+1, mCropLeft+1, mCropBottom-1, border);
         canvas.drawLine(mCropLeft+1,mCropBottom-1, mCropRight-1, mCropBottom-1, border);
         
         if (mImageMode == MODE_CROP)
         {
	         if (mTargetMode == WIDTH)
	         {
	        	 // Handle centres are recorded here for the next ACTION_DOWN hit test, and the
	        	 // mark is offset by half its height on both axes.
	        	 mFrameMoveX1 = mFrameMoveX2 = mCropLeft+(mCropRight-mCropLeft)/2f;
	        	 mFrameMoveY1 = mCropTop;
	        	 mFrameMoveY2 = mCropBottom;
	             canvas.drawBitmap(hBmp, mCropLeft+(mCropRight-mCropLeft)/2f-m_nHalfHeight_mark, mCropTop-m_nHalfHeight_mark, null);
	             canvas.drawBitmap(hBmp, mCropLeft+(mCropRight-mCropLeft)/2f-m_nHalfHeight_mark, mCropBottom-m_nHalfHeight_mark, null);
	         }
	         else
	         {
	        	 mFrameMoveY1 = mFrameMoveY2 = mCropTop+(mCropBottom-mCropTop)/2f;
	        	 mFrameMoveX1 = mCropLeft;
	        	 mFrameMoveX2 = mCropRight;
	        	 canvas.drawBitmap(hBmp, mCropLeft-m_nHalfHeight_mark, mCropTop+(mCropBottom-mCropTop)/2f-m_nHalfHeight_mark, null);
	             canvas.drawBitmap(hBmp, mCropRight-m_nHalfHeight_mark, mCropTop+(mCropBottom-mCropTop)/2f-m_nHalfHeight_mark, null);
	         }
         }
         setVisibility(View.VISIBLE);
   	}

    /**
     * Must precede init: it stores the page-space frame and file, decodes the bitmap and clears
     * isInit so the next onLayout reruns init.
     */
    public void setImageInfo(float fLeft, float fTop, float fWidth, float fHeight, PhotoBookFile curInfo)
    {
		mOrgFrameLeft = fLeft;
		mOrgFrameRight = fLeft+fWidth;
		mOrgFrameTop = fTop;
		mOrgFrameBottom = fTop+fHeight;
		mPhotoBookFile = curInfo;

		m_nFrameWidth = fWidth;
		m_nFrameHeight = fHeight;
		mRoation = mPhotoBookFile.m_nRotation;
		
		makeBitmap();
		
		isInit = false;
    }
    
    public void makeBitmap()
    {
    	// The previous bitmap is recycled first; it belongs only to this view's drawable.
    	if (mCurBitmap != null)
    	{
    		mCurBitmap.recycle();
    		mCurBitmap = null;
    		
    	}
		// The decoded and rotated bitmap size becomes the basis for every fitting ratio.
		mCurBitmap = Utils.getSafeDecodeBitmapAndRotate(mPhotoBookFile.m_strFilePath, 512, mRoation);
		BitmapDrawable curDrawable = new BitmapDrawable(getResources(), mCurBitmap);
		mOrgImgWidth = mCurBitmap.getWidth();
		mOrgImgHeight = mCurBitmap.getHeight();

		setImageDrawable(curDrawable);
    }
    
    public void initFrameLayout()
    {
    	// Must run once per setImageInfo, because it rescales m_nFrameWidth and m_nFrameHeight in
    	// place; a second call would compute m_nFrameScale as 1 for the already-scaled size.
    	m_nViewWidth = getWidth();
    	m_nViewHeight = getHeight();

		float fRatio1 = m_nViewWidth/m_nFrameWidth;
		float fRatio2 = m_nViewHeight/m_nFrameHeight;

		// The frame fills 90 percent of the limiting axis and is centred. View 1000x800 and frame
		// 200x100 give ratios 5 and 8, scale 900/200 = 4.5, frame 900x450 at left 50, top 175.
		if (fRatio1 < fRatio2)
		{
			m_nFrameScale = m_nViewWidth/10f*9f/m_nFrameWidth;
			
			m_nFrameWidth = m_nFrameWidth*m_nFrameScale;
			m_nFrameHeight = m_nFrameHeight*m_nFrameScale;	
		}
		else
		{
			m_nFrameScale = m_nViewHeight/10f*9f/m_nFrameHeight;

			m_nFrameWidth = m_nFrameWidth*m_nFrameScale;
			m_nFrameHeight = m_nFrameHeight*m_nFrameScale;	
		}			
		m_fFrameLeft = (m_nViewWidth-m_nFrameWidth)/2f;
		m_fFrameRight = m_fFrameLeft+m_nFrameWidth;
		m_fFrameTop = (m_nViewHeight-m_nFrameHeight)/2f;
		m_fFrameBottom = m_fFrameTop+m_nFrameHeight;
    }
    
    public void setOrgScale()
    {
    	// Only in crop mode, sets mTargetMode to the axis the fitted image fills; MODE_WHOLE and
    	// MODE_CROP carry the same values as HEIGHT and WIDTH, matching resetImagePosition.
    	float r1 = m_nFrameWidth/mOrgImgWidth;
    	float r2 = m_nFrameHeight/mOrgImgHeight;
    	if (r1 > r2)
    	{
    		if (mImageMode != MODE_WHOLE)
    		{
    			mTargetMode = MODE_WHOLE;
            }
    	}
    	else
    	{
    		if (mImageMode != MODE_WHOLE)
    			mTargetMode = MODE_CROP;
    	}
    }
    
	public void resetImagePosition()
	{
		// Frame 300x200 and image 600x200 give r1 0.5 and r2 1: whole mode uses 1 so the image
		// covers the frame, crop mode uses 0.5, leaving 300x100 with target WIDTH.
		matrix.reset();
        float[] m = new float[9];
		matrix.getValues(m);
		
    	float r1 = m_nFrameWidth/mOrgImgWidth;
    	float r2 = m_nFrameHeight/mOrgImgHeight;
    	if (r1 > r2)
    	{
    		if (mImageMode == MODE_WHOLE)
 				m[Matrix.MSCALE_X] =  m[Matrix.MSCALE_Y] = r1;
    		else
    		{
    			m[Matrix.MSCALE_X] =  m[Matrix.MSCALE_Y] = r2;
    			mTargetMode = HEIGHT;
            }
    	}
    	else
    	{
    		if (mImageMode == MODE_WHOLE)
 				m[Matrix.MSCALE_X] =  m[Matrix.MSCALE_Y] = r2;
    		else
    		{
    			m[Matrix.MSCALE_X] = m[Matrix.MSCALE_Y] = r1;
    			mTargetMode = WIDTH;
    		}
    	}
    	     	
    	//화상의 현재 크기를 구한다.
     	int curWidth = (int) (mOrgImgWidth*m[Matrix.MSCALE_X]);
     	int curHeight = (int) (mOrgImgHeight*m[Matrix.MSCALE_Y]);

     	//원본 화상의 Scaling 비률을 저장해놓음
		mOrgScaleX = m[Matrix.MSCALE_X];
		mOrgScaleY = m[Matrix.MSCALE_Y];
     	
		// The crop starts as the frame in whole mode, or as the centred image bounds in crop mode;
		// the int divisions drop a half pixel for odd differences.
		if(mImageMode == MODE_WHOLE)
		{
			mCropLeft = m_fFrameLeft;
			mCropRight = m_fFrameRight;
			mCropTop = m_fFrameTop;
			mCropBottom = m_fFrameBottom;
		}
		else
		{
			mCropLeft = (m_nViewWidth-curWidth)/2;
			mCropRight = (m_nViewWidth+curWidth)/2;
			mCropTop = (m_nViewHeight-curHeight)/2;
			mCropBottom = (m_nViewHeight+curHeight)/2;
		}
				
     	//화상을 뷰의 중앙에 놓는다.
     	m[Matrix.MTRANS_X] = (m_nViewWidth-curWidth)*0.5f;
     	m[Matrix.MTRANS_Y] = (m_nViewHeight-curHeight)*0.5f;

     	matrix.setValues(m);
     	setImageMatrix(matrix);
	   
     	// The fresh fit becomes the gesture baseline; callers that also need savedMatrix2 set it
     	// themselves.
     	savedMatrix.set(matrix);   
	}

	public void resetInitMatrix()
	{
		// Computes the same fitted, centred matrix into savedMatrix2 only, leaving the live matrix
		// alone, yet it still rewrites the crop, minimum scale and target mode.
		savedMatrix2.reset();
        float[] n = new float[9];
        savedMatrix2.getValues(n);
		
    	float r1 = m_nFrameWidth/mOrgImgWidth;
    	float r2 = m_nFrameHeight/mOrgImgHeight;
    	if (r1 > r2)
    	{
    		if (mImageMode == MODE_WHOLE)
    			n[Matrix.MSCALE_X] =  n[Matrix.MSCALE_Y] = r1;
    		else
    		{
    			n[Matrix.MSCALE_X] =  n[Matrix.MSCALE_Y] = r2;
    			mTargetMode = HEIGHT;
            }
    	}
    	else
    	{
    		if (mImageMode == MODE_WHOLE)
    			n[Matrix.MSCALE_X] =  n[Matrix.MSCALE_Y] = r2;
    		else
    		{
    			n[Matrix.MSCALE_X] = n[Matrix.MSCALE_Y] = r1;
    			mTargetMode = WIDTH;
    		}
    	}
    	     	
    	//화상의 현재 크기를 구한다.
     	int curWidth = (int) (mOrgImgWidth*n[Matrix.MSCALE_X]);
     	int curHeight = (int) (mOrgImgHeight*n[Matrix.MSCALE_Y]);
     	
     	//원본 화상의 Scaling 비률을 저장해놓음
		mOrgScaleX = n[Matrix.MSCALE_X];
		mOrgScaleY = n[Matrix.MSCALE_Y];
     	
		if(mImageMode == MODE_WHOLE)
		{
			mCropLeft = m_fFrameLeft;
			mCropRight = m_fFrameRight;
			mCropTop = m_fFrameTop;
			mCropBottom = m_fFrameBottom;
		}
		else
		{
			mCropLeft = (m_nViewWidth-curWidth)/2;
			mCropRight = (m_nViewWidth+curWidth)/2;
			mCropTop = (m_nViewHeight-curHeight)/2;
			mCropBottom = (m_nViewHeight+curHeight)/2;
		}
				
     	//화상을 뷰의 중앙에 놓는다.
     	n[Matrix.MTRANS_X] = (m_nViewWidth-curWidth)*0.5f;
     	n[Matrix.MTRANS_Y] = (m_nViewHeight-curHeight)*0.5f;

     	savedMatrix2.setValues(n);
	}

	
	//외부변경함수들
	public void doSetBorder(int selColor)
	{
		// Same rule as init: -1 or 100 removes the colour, any other value indexes BORDER_COLORS.
		if ((selColor == -1)||(selColor == 100))
		{
			border.setColor(Color.WHITE);
			border.setStrokeWidth(0);
		}
		else
		{
			border.setColor(PhotoBookContents.BORDER_COLORS[selColor]);
			border.setStrokeWidth(3);
		}
		invalidate();
	}
	
	public void doRotateImage()
	{
		// Rotation cycles 0, 90, 180, 270 and wraps when it reaches exactly 360.
		mRoation+=90;
		if (mRoation == 360)
			mRoation = 0;

		if (mCurBitmap != null)
    	{
    		mCurBitmap.recycle();
    		mCurBitmap = null;
    	}
		mCurBitmap = Utils.getSafeDecodeBitmapAndRotate(mPhotoBookFile.m_strFilePath, 512, mRoation);
		BitmapDrawable curDrawable = new BitmapDrawable(getResources(), mCurBitmap);
		mOrgImgWidth = mCurBitmap.getWidth();
		mOrgImgHeight = mCurBitmap.getHeight();

		setImageDrawable(curDrawable);
		postInvalidate();
		// The image is refitted for the new dimensions and both saved matrices take the new fit,
		// discarding any pan or zoom.
		resetImagePosition();
		savedMatrix.set(matrix);
		savedMatrix2.set(matrix);
	}

	public void doZoomIn()
	{
        float[] m = new float[9];
		matrix.getValues(m);
		// One 1.2 step is allowed only if it stays within Max_Zoom; limit 2 and scale 1.7 give
		// 2.04, so a toast appears instead.
		if((m[Matrix.MSCALE_X]*1.2f)<=Max_Zoom)
		{
			setVisibility(View.INVISIBLE);
			matrix.postScale(1.2f, 1.2f, m_nViewWidth/2, m_nViewHeight/2);
			matrixTurning(matrix);
			setImageMatrix(matrix);
			setVisibility(View.VISIBLE);
		}
		else
		{
			Toast.makeText(mContext, "\ub354\uc774\uc0c1 \ud655\ub300\ud560\uc218 \uc5c6\uc2b5\ub2c8\ub2e4.", Toast.LENGTH_LONG).show();
		}
		// Both saved matrices take the current matrix even when the zoom was refused.
		savedMatrix.set(matrix);
		savedMatrix2.set(matrix);
	}
	
	public void doZoomOut()
	{
		// Each rejected try is reverted by matrixTurning, then retried with r grown by 0.1
		// percent, until the shrink is accepted. From scale 0.55 with minimum 0.5, r must reach
		// about 0.909, roughly 128 retries; after about 223 retries r passes 1 and no longer
		// shrinks. The toast appears once.
		float r = 0.8f;
		boolean bShowChk = true;
		setVisibility(View.INVISIBLE);
		while (true)
		{
			matrix.postScale(r, r, m_nViewWidth/2, m_nViewHeight/2);
			if (matrixTurning(matrix))
				break;
			else if (bShowChk)
			{
				Toast.makeText(mContext, "\ub354\uc774\uc0c1 \ucd95\uc18c\ud560\uc218 \uc5c6\uc2b5\ub2c8\ub2e4.", Toast.LENGTH_LONG).show();
				bShowChk = false;
			}
			r*=1.001f;
		}
		setImageMatrix(matrix);
		savedMatrix.set(matrix);
		savedMatrix2.set(matrix);
		setVisibility(View.VISIBLE);
	}
	
	public void doFormat()
	{
		// Restores the EXIF rotation, clears the border on both paint and file, re-decodes and
		// recentres, dropping all edits on screen.
		mRoation = Utils.GetExifOrientation(mPhotoBookFile.m_strFilePath);
		border.setColor(Color.WHITE);
		border.setStrokeWidth(0);
		mPhotoBookFile.m_nBorderColorIdx = -1;
		
		makeBitmap();
		resetImagePosition();
		savedMatrix.set(matrix);
		savedMatrix2.set(matrix);
	}
	
	public void doSaveChange()
	{
		float n[] = new float[9];
		matrix.getValues(n);
		
		float curWidth = mOrgImgWidth*n[Matrix.MSCALE_X];
		float curHeight = mOrgImgHeight*n[Matrix.MSCALE_Y];

		// Screen edges map to page coordinates as frame page edge plus screen offset over
		// m_nFrameScale; frame left 50, scale 4.5, page left 10 and translation 95 give 20.
		mPhotoBookFile.mImageLeft = mOrgFrameLeft+((n[Matrix.MTRANS_X]-m_fFrameLeft)/m_nFrameScale);
		mPhotoBookFile.mImageTop = mOrgFrameTop+((n[Matrix.MTRANS_Y]-m_fFrameTop)/m_nFrameScale);
		mPhotoBookFile.mImageBottom = mOrgFrameBottom+((n[Matrix.MTRANS_Y]+curHeight-m_fFrameBottom)/m_nFrameScale);
		mPhotoBookFile.mImageRight = mOrgFrameRight+((n[Matrix.MTRANS_X]+curWidth-m_fFrameRight)/m_nFrameScale);
		
		// Crop edges go to page coordinates the same way, right and bottom measured inward from
		// the frame's right and bottom.
		mPhotoBookFile.mFrameLeft = mOrgFrameLeft+((mCropLeft-m_fFrameLeft)/m_nFrameScale);
		mPhotoBookFile.mFrameTop = mOrgFrameTop+((mCropTop-m_fFrameTop)/m_nFrameScale);
		mPhotoBookFile.mFrameBottom = mOrgFrameBottom-((m_fFrameBottom-mCropBottom)/m_nFrameScale);
		mPhotoBookFile.mFrameRight = mOrgFrameRight-((m_fFrameRight-mCropRight)/m_nFrameScale);
		
		// Crop edges in bitmap pixels: screen offset from the image origin divided by the scale;
		// right and bottom become the bitmap coordinates of those edges, which init maps back.
		mPhotoBookFile.mCropLeft = ((mCropLeft-n[Matrix.MTRANS_X])/n[Matrix.MSCALE_X]);
		mPhotoBookFile.mCropTop = ((mCropTop-n[Matrix.MTRANS_Y])/n[Matrix.MSCALE_Y]);
		mPhotoBookFile.mCropRight = mOrgImgWidth-(((n[Matrix.MTRANS_X]+curWidth-mCropRight)/n[Matrix.MSCALE_X]));
		mPhotoBookFile.mCropBottom = mOrgImgHeight-(((n[Matrix.MTRANS_Y]+curHeight-mCropBottom)/n[Matrix.MSCALE_Y]));
		
		Log.e("ImageTouchView", "Image Width ="+mOrgImgWidth);
		Log.e("ImageTouchView", "Image Height ="+mOrgImgHeight);

		Log.e("ImageTouchView", "mCropLeft="+mPhotoBookFile.mCropLeft);
		Log.e("ImageTouchView", "mCropTop="+mPhotoBookFile.mCropTop);
		Log.e("ImageTouchView", "mCropRight="+mPhotoBookFile.mCropRight);
		Log.e("ImageTouchView", "mCropBottom="+mPhotoBookFile.mCropBottom);

		Log.e("ImageTouchView", "mFrameLeft="+mPhotoBookFile.mFrameLeft);
		Log.e("ImageTouchView", "mFrameTop="+mPhotoBookFile.mFrameTop);
		Log.e("ImageTouchView", "mFrameRight="+mPhotoBookFile.mFrameRight);
		Log.e("ImageTouchView", "mFrameBottom="+mPhotoBookFile.mFrameBottom);
		
		Log.e("ImageTouchView", "mImageLeft="+mPhotoBookFile.mImageLeft);
		Log.e("ImageTouchView", "mImageTop="+mPhotoBookFile.mImageTop);
		Log.e("ImageTouchView", "mImageRight="+mPhotoBookFile.mImageRight);
		Log.e("ImageTouchView", "mImageBottom="+mPhotoBookFile.mImageBottom);
		// Rotation is stored so the next decode of this file uses it.
		mPhotoBookFile.m_nRotation = mRoation;
		
		// The matrix is stored in page units relative to the frame origin, the exact inverse of
		// init's restore step.
		n[Matrix.MTRANS_X] = (n[Matrix.MTRANS_X]-m_fFrameLeft)/m_nFrameScale;
		n[Matrix.MTRANS_Y] = (n[Matrix.MTRANS_Y]-m_fFrameTop)/m_nFrameScale;
		n[Matrix.MSCALE_X] = n[Matrix.MSCALE_X]/m_nFrameScale;
		n[Matrix.MSCALE_Y] = n[Matrix.MSCALE_Y]/m_nFrameScale;
		
		for (int i = 0; i < 9; i++)
			mPhotoBookFile.mMatrixValues[i] = n[i];
		
		// Makes the next init take the restore branch instead of a fresh fit.
		mPhotoBookFile.mIsEdited = true;
	}
}
