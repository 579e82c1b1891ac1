/*
 * Shows one photo inside a photo-book frame and lets the user pan, pinch-zoom and, in fit mode,
 * resize a crop rectangle with drag handles. setImageInfo supplies the frame rectangle and file
 * record and decodes the bitmap. The next onLayout runs init, which fits the frame into the view
 * and rebuilds the image matrix and crop, either from saved values or from a default placement.
 * Each touch event edits the working matrix, then matrixTurning clamps it against savedMatrix2,
 * the last accepted state. onDraw paints the crop overlay and records the handle positions that
 * the next ACTION_DOWN hit-tests. doSaveChange maps everything back to frame and bitmap
 * coordinates in mPhotoBookFile.
 */
package fenralix.app.dicabook;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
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
import fenralix.app.photobook.PhotoBookContents;
import fenralix.app.utils.Utils;

public class DicaBookImageTouchView extends ImageView implements View.OnTouchListener
{
	//영상처리에 필요한 변수들.
	private Matrix matrix = new Matrix();
	/**
	 * Snapshot of matrix taken at ACTION_DOWN or when a pinch starts; drag and zoom moves rebuild
	 * from it, so offsets are totals since the gesture began.
	 */
	private Matrix savedMatrix = new Matrix();
	/**
	 * Last matrix accepted by matrixTurning; when a scale is out of range, that method falls back
	 * to this matrix's scale, and possibly its translation.
	 */
	private Matrix savedMatrix2 = new Matrix();
	/**
	 * Gesture states for onTouch; DRAG_FRAME means a crop handle was grabbed rather than the
	 * image.
	 */
	private static final int NONE = 0;
	private static final int DRAG = 1;
	private static final int ZOOM = 2;
	private static final int DRAG_FRAME = 3;
	private int mode = NONE;
	/**
	 * Touch anchor: fixed for a DRAG, but moved after every accepted DRAG_FRAME step so that
	 * handle offsets are incremental.
	 */
	private PointF start = new PointF();
	private PointF mid = new PointF();
	/**
	 * Finger spacing at pinch start; ZOOM moves scale by newDist / oldDist relative to
	 * savedMatrix.
	 */
	private float oldDist = 1f;
	/**
	 * Scale of the default placement; matrixTurning rejects any smaller scale, and ACTION_UP warns
	 * at or below it.
	 */
	float mOrgScaleX;
	float mOrgScaleY;
	/**
	 * Size of the decoded, rotated bitmap, not of the file; saved crop values are in these pixel
	 * units.
	 */
	private int mOrgImgWidth;
	private int mOrgImgHeight;
	private Context mContext = null;
	private boolean isInit = false;

	/**
	 * Frame rectangle in the caller's units as given to setImageInfo; doSaveChange maps view
	 * positions back into this space.
	 */
	private float mOrgFrameLeft;
	private float mOrgFrameRight;
	private float mOrgFrameTop;
	private float mOrgFrameBottom;

	//이미지 Crop을 위한 좌표값
	private float mCropLeft;
	/**
	 * These four are view pixel coordinates; in fill mode they start equal to the on-screen frame,
	 * and in fit mode they start at the image bounds.
	 */
	private float mCropRight;
	private float mCropTop;
	private float mCropBottom;
	//허용되는 최대 확대 배율
	public float Max_Zoom;
	
	//프레임 액자 좌표(비율에 맞도록 보정 후의 값)
	float m_fFrameLeft;
	/**
	 * Frame edges in view pixels, written by initFrameLayout after scaling the frame to 90% of the
	 * view and centering it.
	 */
	float m_fFrameRight;
	float m_fFrameTop;
	float m_fFrameBottom;
	
	//표시부의 크기
	int m_nViewWidth;
	/**
	 * View size captured in initFrameLayout; it is not refreshed on later layouts.
	 */
	int m_nViewHeight;
	
	//크롭 영역 외곽선용 Paint
	Paint pnt;
	//크롭과 액자이미지 사이의 테두리용 Paint
	Paint border;
	/**
	 * Half-transparent black used to dim everything outside the crop rectangle.
	 */
	Paint backgroundPaint;

	//크롭 조절 점 표시용 이미지
	Bitmap hBmp;
	/**
	 * Half the handle bitmap's height, used to center the handle on its anchor point in both axes.
	 */
	int m_nHalfHeight_mark = 0;
	
	/**
	 * Set in caller units by setImageInfo, then overwritten in place with view units by
	 * initFrameLayout.
	 */
	private float m_nFrameWidth = 0;
	private float m_nFrameHeight = 0;

	/**
	 * View pixels per caller frame unit; init multiplies stored values by it and doSaveChange
	 * divides by it.
	 */
	private float m_nFrameScale = 1.f;
	
	//===== 영상이 영역에 맞춰서 보여지는 형태. 1 = 액자를 가득 채움, 0 = 영상 전체가 보이도록 맞춤
	public int			mImageMode = 1;
	/**
	 * Which crop axis the handles adjust in fit mode: 0 moves top and bottom, 1 moves left and
	 * right. It is set from the aspect ratios and changes only when mImageMode is not 1.
	 */
	int			mTargetMode = 1;
	
	private int 		mRoation = 0; // 실제 이미지의 회전값
	
	private float 		mFrameMoveX1, mFrameMoveX2; //프레임을 조정할 수 잇는 좌표에 접근한 위치에 있는 x좌표. 터치좌표에서 +- tolerance값 가진다.
	private float 		mFrameMoveY1, mFrameMoveY2; //프레임을 조정할 수 잇는 좌표에 접근한 위치에 있는 y좌표. 좌표에서 +-tolerance값 가진다.
	private float 		mFrameMovePoint = 0.f; //현재 포인트를 나타내는 정보. 1.f = 상이나 왼쪽중앙, 2.f = 하나 오른쪽중앙.
	
	public DicaBookFile mPhotoBookFile = null; //현재 Frame에 대한 정보를 가진다.
	/**
	 * Current decoded bitmap; it is recycled before each replacement.
	 */
	Bitmap mCurBitmap = null;

	public DicaBookImageTouchView(Context context) 
	{
		this(context, null);
	}
	
	public DicaBookImageTouchView(Context context, AttributeSet attrs) 
	{
		this(context, attrs, 0);
	}
    
	/**
	 * MATRIX scale type is required for setImageMatrix to control how the drawable is placed.
	 */
	public DicaBookImageTouchView(Context context, AttributeSet attrs, int style) 
    {
        super(context, attrs, style);
		setOnTouchListener(this);
		setScaleType(ScaleType.MATRIX);

		mContext = context;
    }
	
	@Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) 
    {
        super.onLayout(changed, left, top, right, bottom);
        // init needs the view's measured size, so it waits for layout; setImageInfo clears isInit
        // so the next layout rebuilds the placement.
        if(isInit==false)
        {
            init();
            isInit = true;
        }
    }
	
	/**
	 * Requires that setImageInfo has already set mPhotoBookFile and the frame size. It chooses one
	 * of three placements: restore a manual edit, re-fit an auto edit, or use the default.
	 */
	protected void init() 
	{
		initFrameLayout();
		// Stored values are frame-relative and divided by the frame scale, as written by
		// doSaveChange; this branch reverses that mapping.
		if(mPhotoBookFile.mIsEdited == true)
		{
			float matrixValues[] = new float[9];
			for(int i=0;i<9;i++) matrixValues[i] = mPhotoBookFile.mMatrixValues[i];
			
			// For example, with a frame scale of 2, a stored translation X of 10 and a frame left
			// of 40, the image is placed at 10 * 2 + 40 = 60.
			matrixValues[Matrix.MTRANS_X] *= m_nFrameScale;
			matrixValues[Matrix.MTRANS_X] += m_fFrameLeft;
			matrixValues[Matrix.MTRANS_Y] *= m_nFrameScale;
			matrixValues[Matrix.MTRANS_Y] += m_fFrameTop;
			matrixValues[Matrix.MSCALE_X] *= m_nFrameScale;
			matrixValues[Matrix.MSCALE_Y] *= m_nFrameScale;
			
			matrix.setValues(matrixValues);
			setImageMatrix(matrix);
			setOrgScale();
			
			// savedMatrix2 and mOrgScaleX/Y are reset to the default placement. They become
			// matrixTurning's fallback matrix and its minimum scale. The default crop it also sets
			// is replaced by the stored one below.
			resetInitMatrix(); 

			float imageWidth = mOrgImgWidth * matrixValues[0];
			float imageHeight = mOrgImgHeight * matrixValues[4];

			mCropLeft = matrixValues[2] + mPhotoBookFile.mCropLeft * matrixValues[0];
			mCropTop = matrixValues[5] + mPhotoBookFile.mCropTop * matrixValues[4];
			// The stored right crop is measured in bitmap pixels. For example, with an image width
			// of 400, a scale of 0.5, a translation of 100 and a stored right crop of 300, this
			// gives 100 + 200 - 100 * 0.5 = 250.
			mCropRight = matrixValues[2] + imageWidth - (mOrgImgWidth - mPhotoBookFile.mCropRight) * matrixValues[0];
			mCropBottom = matrixValues[5] + imageHeight - (mOrgImgHeight - mPhotoBookFile.mCropBottom) * matrixValues[4];
		}else if(mPhotoBookFile.mIsAutoEdited == true)
		{
			float matrixValues[] = new float[9];
			for(int i=0;i<9;i++) matrixValues[i] = mPhotoBookFile.mMatrixValues[i];

			// The stored scale is kept so that the stored translation can be rescaled in
			// proportion below.
			float preScale = matrixValues[0];
			
			float fFrameWidth = m_nFrameWidth;
			float fFrameHeight = m_nFrameHeight;
			float imageWidth = mOrgImgWidth;
			float imageHeight = mOrgImgHeight;
			
			// 아래는 액자폭 대비 이미지의 사이즈비가 액자높이 대비 이미지 사이즈비보다 클때
			if(fFrameWidth / imageWidth > fFrameHeight / imageHeight)
			{
				if(mImageMode == 1)
				{
					matrixValues[Matrix.MSCALE_X] = fFrameWidth / imageWidth;
					matrixValues[Matrix.MSCALE_Y] = fFrameWidth / imageWidth;
				}else {
					matrixValues[Matrix.MSCALE_X] = fFrameHeight / imageHeight;
					matrixValues[Matrix.MSCALE_Y] = fFrameHeight / imageHeight;
					mTargetMode = 1;
				}
			}else
			{
				if(mImageMode == 1)
				{
					matrixValues[Matrix.MSCALE_X] = fFrameHeight / imageHeight;
					matrixValues[Matrix.MSCALE_Y] = fFrameHeight / imageHeight;
				}else {
					matrixValues[Matrix.MSCALE_X] = fFrameWidth / imageWidth;
					matrixValues[Matrix.MSCALE_Y] = fFrameWidth / imageWidth;
					mTargetMode = 0;
				}
			}
			
			// The offset grows by newScale / preScale. For example, an offset of 20 at a stored
			// scale of 0.5 becomes 40 at a new scale of 1, before the frame left is added.
			matrixValues[Matrix.MTRANS_X] *= matrixValues[Matrix.MSCALE_X]; 
			matrixValues[Matrix.MTRANS_X] /= preScale; 
			matrixValues[Matrix.MTRANS_X] += m_fFrameLeft;
			matrixValues[Matrix.MTRANS_Y] *= matrixValues[Matrix.MSCALE_Y]; 
			matrixValues[Matrix.MTRANS_Y] /= preScale; 
			matrixValues[Matrix.MTRANS_Y] += m_fFrameTop;
			
			matrix.setValues(matrixValues);
			setImageMatrix(matrix);
			setOrgScale();
			
			float imageWidth1 = mOrgImgWidth * matrixValues[Matrix.MSCALE_X];
			float imageHeight1 = mOrgImgHeight * matrixValues[Matrix.MSCALE_Y];

			mCropLeft = matrixValues[2] + mPhotoBookFile.mCropLeft * matrixValues[0];
			mCropTop = matrixValues[5] + mPhotoBookFile.mCropTop * matrixValues[4];
			mCropRight = matrixValues[2] + imageWidth1 - (mOrgImgWidth - mPhotoBookFile.mCropRight) * matrixValues[0];
			mCropBottom = matrixValues[5] + imageHeight1 - (mOrgImgHeight - mPhotoBookFile.mCropBottom) * matrixValues[4];

			resetInitMatrix(); 
		}else
		{
			// Without stored edits, the image is centered and the crop is set to the default;
			// savedMatrix2 then gets the same placement.
			resetImagePosition();
			resetInitMatrix(); 
		}
		
		// Handle marker drawn by onDraw in fit mode.
		hBmp = BitmapFactory.decodeResource(getContext().getResources(), R.drawable.white_circle);
		m_nHalfHeight_mark = hBmp.getHeight() / 2;
		pnt = new Paint();
		pnt.setColor(0xff_ff_ff_ff);
		pnt.setStrokeWidth(3);

		border = new Paint();
		// Index -1 or 100 selects a white line of width 0; any other value indexes the
		// BORDER_COLORS palette. doSetBorder applies the same rule.
		if(mPhotoBookFile.m_nBorderColorIdx == -1 || mPhotoBookFile.m_nBorderColorIdx == 100) 
		{
			border.setColor(0xffffffff);
			border.setStrokeWidth(0);
		}else 
		{
			border.setColor(PhotoBookContents.BORDER_COLORS[mPhotoBookFile.m_nBorderColorIdx]);
			border.setStrokeWidth(3);
		}

		backgroundPaint = new Paint();
		backgroundPaint.setARGB(128, 0, 0, 0);
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) 
	{
		ImageView view = (ImageView) v;
		
		// Masking the action lets ACTION_POINTER_DOWN and ACTION_POINTER_UP match whichever finger
		// index caused them.
		switch (event.getAction() & MotionEvent.ACTION_MASK) 
		{
		case MotionEvent.ACTION_DOWN:
			boolean onFramePoint = false; //터치한 좌표가 프레임 조절 점 위에 있는지 여부
			if(mImageMode == 0) // Focus 모드
			{
				float x = event.getX(); // x좌표를 얻어옴
				float y = event.getY(); // y좌표를 얻어옴
							
				// Handles are hit-tested with a square of plus or minus 50 px around the positions
				// that onDraw last stored.
				int tolerance = 50;
				
				if(mTargetMode == 0) //액자가 가로로 길 경우(높이 조절만 가능)
				{
					if((x > mFrameMoveX1 - tolerance) && (x < mFrameMoveX1 + tolerance))
					{
						if((y > mFrameMoveY1 - tolerance) && (y < mFrameMoveY1 + tolerance)) { mFrameMovePoint = 1; onFramePoint = true; } //상 높이 조절
						// When both handles lie within the tolerance of the touch, this later
						// check wins and the bottom handle is selected.
						if((y > mFrameMoveY2 - tolerance) && (y < mFrameMoveY2 + tolerance)) { mFrameMovePoint = 2; onFramePoint = true; } //하 높이 조절
					}
				}else if(mTargetMode == 1) //액자가 세로로 길 경우(폭 조절만 가능) 
				{
					if((y > mFrameMoveY1 - tolerance) && (y < mFrameMoveY1 + tolerance))
					{
						if((x > mFrameMoveX1 - tolerance) && (x < mFrameMoveX1 + tolerance)) { mFrameMovePoint = 1; onFramePoint = true; } //좌 폭 조절
						if((x > mFrameMoveX2 - tolerance) && (x < mFrameMoveX2 + tolerance)) { mFrameMovePoint = 2; onFramePoint = true; } //우 폭 조절
					}
				}
			}
			
			// Every new gesture starts from the current matrix, whether it moves the image or a
			// handle.
			savedMatrix.set(matrix);
			start.set(event.getX(), event.getY());
			if(onFramePoint){
				mode = DRAG_FRAME;
			}else{
				mode = DRAG;
			}
			Log.e("ImageTouchView-OnTouch", ""+mode);
			break;
			
		case MotionEvent.ACTION_POINTER_DOWN:
			oldDist = spacing(event);
			// A Max_Zoom below 1.1 disables pinch zoom entirely; the mode stays DRAG from
			// ACTION_DOWN.
			if(Max_Zoom < 1.1f)
			{
				Toast.makeText(mContext, "확대 축소할수 없습니다.", Toast.LENGTH_LONG).show();
				break;
			}

			// Fingers closer than 10 px would give an unstable divisor for the scale ratio, so
			// such a pinch is ignored.
			if (oldDist > 10f) {
				savedMatrix.set(matrix);
				midPoint(mid, event);
				mode = ZOOM;
			}
			break;

		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_POINTER_UP:
			if(mode == ZOOM)
			{
				float scaleValues[] = new float[9];
				matrix.getValues(scaleValues);
				
				if(Max_Zoom < 1.1f)
				{
					Toast.makeText(mContext, "확대 축소할수 없습니다.", Toast.LENGTH_LONG).show();
				}else if (scaleValues[0] > Max_Zoom) {
					// This caps the scale at exactly Max_Zoom around the pinch center. For
					// example, with a scale of 4.5 and a Max_Zoom of 3, it post-scales by 0.667.
					float scale2 = Max_Zoom / scaleValues[0];
					matrix.postScale(scale2, scale2, mid.x, mid.y);
		            Toast.makeText(mContext, "더이상 확대할수 없습니다.", Toast.LENGTH_LONG).show();
				}else if (scaleValues[0] <= mOrgScaleX || scaleValues[4] <= mOrgScaleY)
	            {
	            	Toast.makeText(mContext, "더이상 축소할수 없습니다.", Toast.LENGTH_LONG).show();
	            }
			}

			mode = NONE;
			break;

		case MotionEvent.ACTION_MOVE:
			if (mode == DRAG) {
				setVisibility(View.GONE);
				
				// Restarting from the snapshot makes dx and dy total offsets since ACTION_DOWN
				// rather than per-event steps.
				matrix.set(savedMatrix);
				
				float matrixValues[] = new float[9];
				matrix.getValues(matrixValues);
				float transX = matrixValues[2];
				float transY = matrixValues[5];
				float scaleX = matrixValues[0];
				float scaleY = matrixValues[4];
				float imageWidth = scaleX * getDrawable().getIntrinsicWidth();
				float imageHeight = scaleY * getDrawable().getIntrinsicHeight();

				float dx = event.getX() - start.x;
				float dy = event.getY() - start.y;
				// Each clamp loop steps the offset back 1 px at a time until the image edge no
				// longer crosses the crop edge, so the result is within one pixel.
				if(dy > 0)
				{
					if(mImageMode == 1 || (mImageMode == 0 && mTargetMode == 1))
					{
						if(transY + dy > mCropTop)
						{
							while(transY + dy > mCropTop) dy--; //y축은 화면상에 영상이 올라가는 상태가 되면 영상 이동을 막는다.
						}
					}else
					{
						// This axis is adjustable in fit mode and only stops the move once both
						// image edges are below the crop edges. For example, with transY 100,
						// cropTop 110, height 300, cropBottom 380 and dy 20, dy shrinks to 10.
						if((transY + dy > mCropTop) && (transY + dy + imageHeight > mCropBottom)) // 이동 영역이 모두 크롭 범위에서 움직이게 하자.  
						{
							while((transY + dy > mCropTop) && (transY + dy + imageHeight > mCropBottom)) {
								dy--;
							}
						}
					}
				}else
				{
					if(mImageMode == 1 || (mImageMode == 0 && mTargetMode == 1))
					{
						if(transY + dy + imageHeight < mCropBottom)
						{
							while(transY + dy + imageHeight < mCropBottom) dy++; //y축은 화면상에 영상이 올라가는 상태가 되면 영상 이동을 막는다.
						}
					}else
					{
						if((transY + dy < mCropTop) && (transY + dy + imageHeight < mCropBottom)) // 이동 영역이 모두 크롭 범위에서 움직이게 하자.  
						{
							while((transY + dy < mCropTop) && (transY + dy + imageHeight < mCropBottom)) {
								dy++;
							}
						}
					}
				}
				// The horizontal clamp mirrors the vertical one; the strict check applies in fill
				// mode and when mTargetMode is 0 in fit mode.
				if(dx > 0)
				{
					if(mImageMode == 1 || (mImageMode == 0 && mTargetMode == 0))
					{
						if(transX + dx > mCropLeft)
						{
							while(transX + dx > mCropLeft) dx--; //x축은 화면상에 영상이 좌,우로 벌어지는 상태가 되면, 영상 이동을 막는다.
						}
					}else
					{
						if((transX + dx > mCropLeft) && (transX + dx + imageWidth > mCropRight)) {
							while((transX + dx > mCropLeft) && (transX + dx + imageWidth > mCropRight)) {
								dx--; //움직일 때 한픽셀 단위로 움직이도록 처리하자.
							}
						}
					}
				}else
				{
					if(mImageMode == 1 || (mImageMode == 0 && mTargetMode == 0))
					{
						if(transX + dx + imageWidth < mCropRight)
						{
							while(transX + dx + imageWidth < mCropRight) dx++; //x축은 화면상에 영상이 좌,우로 벌어지는 상태가 되면, 영상 이동을 막는다.
						}
					}else
					{
						if((transX + dx < mCropLeft) && (transX + dx + imageWidth < mCropRight)) {
							while((transX + dx < mCropLeft) && (transX + dx + imageWidth < mCropRight)) {
								dx++; //움직일 때 한픽셀 단위로 움직이도록 처리하자.
							}
						}
					}
				}
				matrix.postTranslate(dx, dy);
				setVisibility(View.VISIBLE);
			} else if (mode == ZOOM) {
				// Pinch moves are ignored unless Max_Zoom exceeds 1.
				if (Max_Zoom > 1.f) {
					setVisibility(View.GONE);

					float newDist = spacing(event);
					if (newDist > 10f) {
						matrix.set(savedMatrix);
						// For example, fingers 100 px apart at the start and 150 px apart now give
						// 1.5 times the saved scale, centered on the start midpoint.
						float scale = newDist / oldDist;
						matrix.postScale(scale, scale, mid.x, mid.y);
					}
					
					setVisibility(View.VISIBLE);
				}
			}
			else if (mode == DRAG_FRAME) 
			{
				// These offsets are since the last accepted step, because start is moved at the
				// end of each one.
				float dx = event.getX() - start.x;
				float dy = event.getY() - start.y;
				float frameLeft = mCropLeft;
				float frameTop = mCropTop;
				float frameRight = mCropRight;
				float frameBottom = mCropBottom;
				if(mTargetMode == 0) // 아래나 위의 중심에 있는 점을 잡고 상하로 이동시키자.
				{
					// Handles resize symmetrically about the crop center. For example, a top of
					// 100 and bottom of 400 dragged down by 20 become 120 and 380.
					if(mFrameMovePoint == 1) // 위의 점: 위아래 경계를 대칭으로 움직인다.
					{
						frameTop += dy;
						frameBottom -= dy;
					}else if(mFrameMovePoint == 2) // 아래의 점: 위아래 경계를 대칭으로 움직인다.
					{
						frameTop -= dy;
						frameBottom += dy;
					}
				}else if(mTargetMode == 1) // 좌나 우의 중심에 있는 점을 잡고 좌우로 이동시키자.
				{
					if(mFrameMovePoint == 1) // 왼쪽 점: 좌우 경계를 대칭으로 움직인다.
					{
						frameLeft += dx;
						frameRight -= dx;
					}else if(mFrameMovePoint == 2) // 오른쪽 점: 좌우 경계를 대칭으로 움직인다.
					{
						frameLeft -= dx;
						frameRight += dx;
					}
				}
				
				// Once mode becomes NONE, the handle drag ends for the rest of this gesture, and
				// the crop write below is skipped for this move.
				if((frameLeft < m_fFrameLeft) && (mTargetMode == 1)) //좌가 액자 밖으로 넘어가지 못하게 막자.
				{
					mode = NONE;
					frameLeft = m_fFrameLeft; //좌는 액자 영역내에 있도록 한다.
					frameRight = m_fFrameRight; //우도 액자 경계로 맞춘다.
				}
				if((frameTop < m_fFrameTop) && (mTargetMode == 0)) //상이 액자 밖으로 넘어가지 못하게 하자. 
				{
					mode = NONE;
					frameTop = m_fFrameTop; //상은 액자 영역내에 있도록 한다.
					frameBottom = m_fFrameBottom; //하도 액자 경계로 맞춘다.
				}
				
				// A crop narrower or shorter than 250 view pixels ends the handle drag.
				if((frameRight - frameLeft < 250) || (frameBottom - frameTop < 250)){ // 크롭 영역이 너무 작아지는 상황을 막자.
					mode = NONE;
				}
				
				if(mode == DRAG_FRAME)
				{
					mCropLeft = frameLeft;
					mCropTop = frameTop;
					mCropBottom = frameBottom;
					mCropRight = frameRight;
					
					//여기서 이미지와 크롭분면의 관계를 조작한다.
					float imgParms[] = new float[9];
					matrix.getValues(imgParms);//이미지 매트릭스 얻어오기.
					Drawable d = getDrawable();
					int Dw = d.getIntrinsicWidth(); //이미지 폭
					int Dh = d.getIntrinsicHeight(); // 이미지 높이
            		int showWidth = (int) (Dw * imgParms[Matrix.MSCALE_X]); //화면에 보이는 이미지 폭
            		int showHeight = (int) (Dh * imgParms[Matrix.MSCALE_Y]); //화면에 보이는 이미지 높이
            		
            		float scaleRatio = 1.f; //확대 축소 배율
            		// If the crop outgrows the displayed image, the image is scaled up about the
            		// view center. For example, a 600 px crop over a 500 px image gives 1.2. The
            		// height check runs second, so its ratio wins when both apply.
            		if(mCropRight - mCropLeft > showWidth) scaleRatio = (float)(mCropRight - mCropLeft) / (float)showWidth; //가로폭보다 크롭 프레임의 폭이 크다면, 
            		if(mCropBottom - mCropTop > showHeight) scaleRatio = (float)(mCropBottom - mCropTop) / (float)showHeight; 
            		if(scaleRatio != 1.f) matrix.postScale(scaleRatio, scaleRatio, m_nViewWidth/2.f, m_nViewHeight/2.f);
					invalidate(); //다시 그리자.
					// Re-anchoring makes the next DRAG_FRAME move incremental.
					start.set(event.getX(), event.getY());
				}

			}
			break;
		}
		
		// Every event, including ACTION_DOWN and ACTION_UP, passes through the clamp and is pushed
		// to the view.
		matrixTurning(matrix);
		view.setImageMatrix(matrix);
		return true; // indicate event was handled
	}

	/** Determine the space between the first two fingers */
	private float spacing(MotionEvent event) {
		float x = event.getX(0) - event.getX(1);
		float y = event.getY(0) - event.getY(1);
		return (float) Math.sqrt(x * x + y * y);
	}

	/** Calculate the mid point of the first two fingers */
	private void midPoint(PointF point, MotionEvent event) {
		float x = event.getX(0) + event.getX(1);
		float y = event.getY(0) + event.getY(1);
		point.set(x / 2, y / 2);
	}

	/** 배율과 위치를 허용 범위 안으로 보정한다. 배율이 범위 안이면 true, 이전 값으로 되돌렸으면 false. */
	private boolean matrixTurning(Matrix mm) {
		float values[] = new float[9];

		boolean result = false;
		mm.getValues(values);

		float values2[] = new float[9];
		savedMatrix2.getValues(values2);

		Drawable d = getDrawable();
		if (d == null) {
			return false;
		}
		int Dw = d.getIntrinsicWidth(); //드로어블의 폭
		int Dh = d.getIntrinsicHeight(); //드로어블의 높이

		// The upper bound here is twice Max_Zoom, looser than the Max_Zoom cap that ACTION_UP
		// applies. For example, with Max_Zoom 3, a scale of 6.5 is reverted but 5 is kept until
		// the finger lifts.
		if (values[0] > Max_Zoom * 2 || values[4] > Max_Zoom * 2 || values[0] < mOrgScaleX || values[4] < mOrgScaleY) {
			values[0] = values2[0]; // 이전 배율로 되돌린다.
			values[4] = values2[4]; // 이전 배율로 되돌린다.

			// When the restored scale equals the default scale, the translation is kept as is.
			if (values[0] != mOrgScaleX && values[4] != mOrgScaleY) {
				values[2] = values2[2]; // 이미지의 위치도 이전 위치로 되돌린다.
				values[5] = values2[5]; // 이미지의 위치도 이전 위치로 되돌린다.
			}
		} else {
			int showWidth = (int) (Dw * values[0]);
			int showHeight = (int) (Dh * values[4]);

			// Translation is clamped so the image covers the frame on each axis that must stay
			// filled: both axes in fill mode, horizontal only when mTargetMode is 0, and vertical
			// only when mTargetMode is 1.
			if(mImageMode == 1 || (mImageMode == 0 && mTargetMode == 0))
			{
				if (values[2] > m_fFrameLeft) {
					values[2] = m_fFrameLeft; //왼쪽으로 붙이기
				}
				if (values[2] + showWidth < m_fFrameRight) {
					values[2] = m_fFrameRight - showWidth; //오른쪽으로 붙이기.
				}				
			}
			if(mImageMode == 1 || (mImageMode == 0 && mTargetMode == 1))
			{
				if (values[5] > m_fFrameTop) {
					values[5] = m_fFrameTop; //위로 붙이기
				}
				if (values[5] + showHeight < m_fFrameBottom) {
					values[5] = m_fFrameBottom - showHeight; //아래로 붙이기.
				}				
			}
			
			// 맞춤 보기에서는 축소 및 이동을 mCrop사각형 영역내에서만 작업가능하도록 보정한다.
			if(mImageMode == 0 && mTargetMode == 0) //  아래나 위의 중심에 있는 점을 잡고 상하로 이동시키자.
			{
				if (showHeight < mCropBottom - mCropTop) { // 이미지 높이가 크롭 영역보다 작아지면 크롭 영역을 이미지 높이로 줄인다.
					// The crop shrinks evenly from both sides. For example, a 400 px crop over a
					// 360 px tall image moves top and bottom in by 20 each.
					float top_bottom_offset = ((mCropBottom - mCropTop) - showHeight) / 2.f;
					mCropBottom -= top_bottom_offset;
					mCropTop += top_bottom_offset;
				}
				// The image is then nudged 1 px at a time until one of its edges meets the crop
				// edge on the side it is moving toward.
				if(values[5] < mCropTop && values[5] + showHeight < mCropBottom){ // 아래쪽에 빈 곳이 생기면 아래로 움직이자.
					while(values[5] < mCropTop && values[5] + showHeight < mCropBottom){values[5]++;}
				}
				if(values[5] > mCropTop && values[5] + showHeight > mCropBottom){ // 위쪽에 빈 곳이 생기면 위로 움직이자.
					while(values[5] > mCropTop && values[5] + showHeight > mCropBottom){values[5]--;}
				}
			}
			if(mImageMode == 0 && mTargetMode == 1) // 좌나 우의 중심에 있는 점을 잡고 좌우로 이동시키자.
			{
				if (showWidth < mCropRight - mCropLeft) { // 이미지 폭이 크롭 영역보다 작아지면 크롭 영역을 이미지 폭으로 줄인다.
					float left_right_offset = ((mCropRight - mCropLeft) - showWidth) / 2.f;
					mCropLeft += left_right_offset;
					mCropRight -= left_right_offset;
				}
				if(values[2] < mCropLeft && values[2] + showWidth < mCropRight){ // 오른쪽에 빈 곳이 생기면 오른쪽으로 움직이자.
					while(values[2] < mCropLeft && values[2] + showWidth < mCropRight){values[2]++;}
				}
				if(values[2] > mCropLeft && values[2] + showWidth > mCropRight){ // 왼쪽에 빈 곳이 생기면 왼쪽으로 움직이자.
					while(values[2] > mCropLeft && values[2] + showWidth > mCropRight){values[2]--;}
				}
			}
			result = true;
		}

		// This is reached for both accepted and reverted scales, so savedMatrix2 always ends up
		// equal to the applied matrix.
		mm.setValues(values);
		savedMatrix2.set(mm);
		return result;
	}
	
	/**
	 * Passing false detaches the listener, so the image no longer responds to touch.
	 */
	public void setTouch(boolean flag) // 터치 처리 여부 설정
	{
		if (flag == true) setOnTouchListener(this);
		else			  setOnTouchListener(null);
	}
	
	@Override
	public Matrix getMatrix() {
		return matrix;
	}
	
	@Override
	protected void onDraw(Canvas canvas) {
		// The overlay is drawn after the image so that it sits on top.
		super.onDraw(canvas);
		//여기서 하이라이트 표시 및 테두리 표시
		
		setVisibility(View.INVISIBLE);
		
		//크롭 영역 바깥쪽의 반투명 처리를 해준다.
		canvas.drawRect(0, 0, mCropLeft, m_nViewHeight, backgroundPaint);
		// The four dim strips do not overlap: the left strip spans the full height, and the top,
		// bottom and right strips fill the rest around the crop.
		canvas.drawRect(mCropLeft, 0, m_nViewWidth, mCropTop, backgroundPaint);
		canvas.drawRect(mCropLeft, mCropBottom, m_nViewWidth, m_nViewHeight, backgroundPaint);
		canvas.drawRect(mCropRight, mCropTop, m_nViewWidth, mCropBottom, backgroundPaint);
		
		canvas.drawLine(mCropLeft, mCropTop, mCropRight, mCropTop, pnt);
		canvas.drawLine(mCropRight, mCropTop, mCropRight, mCropBottom, pnt);
		canvas.drawLine(mCropLeft, mCropTop, mCropLeft, mCropBottom, pnt);
		canvas.drawLine(mCropLeft, mCropBottom, mCropRight, mCropBottom, pnt);
		// 테두리선은 외곽선 안쪽으로 1pixel 들여서 그린다.
		canvas.drawLine(mCropLeft + 1, mCropTop + 1, mCropRight - 1, mCropTop + 1, border);
		canvas.drawLine(mCropRight - 1, mCropTop + 1, mCropRight - 1, mCropBottom - 1, border);
		canvas.drawLine(mCropLeft + 1, mCropTop + 1, mCropLeft + 1, mCropBottom - 1, border);
		canvas.drawLine(mCropLeft + 1, mCropBottom - 1, mCropRight - 1, mCropBottom - 1, border);
		
		if (mImageMode == 0) //맞춤 보기일 때는 크롭 영역을 조절하는 점을 표시한다.
		{
			if(mTargetMode == 0) //여기서 위의 포인트 및 아래 포인트를 잡기 쉽게 표시해준다. 
			{
				float x1 = mCropLeft + (mCropRight - mCropLeft) / 2.f;
				float x2 = mCropLeft + (mCropRight - mCropLeft) / 2.f;
				float y1 = mCropTop;
				float y2 = mCropBottom;
				
				// These positions feed ACTION_DOWN's hit test, so handles can be grabbed only
				// after they have been drawn once.
				mFrameMoveX1 = x1;
				mFrameMoveX2 = x2;
				
				mFrameMoveY1 = y1;
				mFrameMoveY2 = y2;
				
				canvas.drawBitmap(hBmp, x1 - m_nHalfHeight_mark, y1 - m_nHalfHeight_mark, null);
				canvas.drawBitmap(hBmp, x2 - m_nHalfHeight_mark, y2 - m_nHalfHeight_mark, null);
			}else //여기서 왼쪽 포인트 및 오른쪽 포인트를 잡기 쉽게 표시해준다.
			{
				float x1 = mCropLeft;
				float x2 = mCropRight;
				float y1 = mCropTop + (mCropBottom - mCropTop) / 2.f;
				float y2 = mCropTop + (mCropBottom - mCropTop) / 2.f;
				
				mFrameMoveX1 = x1;
				mFrameMoveX2 = x2;
				
				mFrameMoveY1 = y1;
				mFrameMoveY2 = y2;
				
				canvas.drawBitmap(hBmp, x1 - m_nHalfHeight_mark, y1 - m_nHalfHeight_mark, null);
				canvas.drawBitmap(hBmp, x2 - m_nHalfHeight_mark, y2 - m_nHalfHeight_mark, null);
			}
		}
		setVisibility(View.VISIBLE);
	}
	
	/**
	 * x, y, w and h give the frame in the caller's units. This must run before the first layout,
	 * because init reads mPhotoBookFile and the frame size set here.
	 */
	public void setImageInfo(float x, float y, float w, float h, DicaBookFile photoBookFile)
	{
		m_nFrameWidth = w;
		m_nFrameHeight = h;
		
		mOrgFrameLeft = x;
		mOrgFrameRight = mOrgFrameLeft + w;
		mOrgFrameTop = y;
		mOrgFrameBottom = mOrgFrameTop + h;
		
		mRoation = photoBookFile.m_nRotation;
		mPhotoBookFile = photoBookFile;

		makeBitmap();
		
		// Forces the next onLayout to run init with the new image and frame.
		isInit = false;
	}
	
	/**
	 * Decodes with the current mRoation and updates mOrgImgWidth and mOrgImgHeight, which every
	 * placement and saved crop depends on.
	 */
	public void makeBitmap()
	{
		if(mCurBitmap != null)
		{
			mCurBitmap.recycle();
			mCurBitmap = null;
		}
		mCurBitmap = Utils.getSafeDecodeBitmapAndRotate(mPhotoBookFile.m_strFilePath, 512, mRoation);
		BitmapDrawable bd = new BitmapDrawable(getResources(), mCurBitmap);

		mOrgImgWidth = mCurBitmap.getWidth();
		mOrgImgHeight = mCurBitmap.getHeight();

		setImageDrawable(bd);
	}
	
	/**
	 * Reads the view size, so it must run after layout. It also scales m_nFrameWidth and
	 * m_nFrameHeight in place, so a second call without a fresh setImageInfo would scale them
	 * again.
	 */
	public void initFrameLayout()
	{
		m_nViewWidth = getWidth();
		m_nViewHeight = getHeight();
		
		// The tighter axis decides the scale. For example, a 1000x1600 view and a 200x100 frame
		// give 5 and 16, so the scale is 900 / 200 = 4.5, the frame becomes 900x450, the left is
		// 50 and the top is 575.
		if(m_nViewWidth / m_nFrameWidth < m_nViewHeight / m_nFrameHeight)
		{
			m_nFrameScale = m_nViewWidth / 10.f * 9.f / m_nFrameWidth;
			m_nFrameWidth *= m_nFrameScale;
			m_nFrameHeight *= m_nFrameScale;
		}else
		{
			m_nFrameScale = m_nViewHeight / 10.f * 9.f / m_nFrameHeight;
			m_nFrameWidth *= m_nFrameScale;
			m_nFrameHeight *= m_nFrameScale;
		}
		
		m_fFrameLeft = (m_nViewWidth - m_nFrameWidth) / 2.f;
		m_fFrameRight = m_fFrameLeft + m_nFrameWidth;
		m_fFrameTop = (m_nViewHeight - m_nFrameHeight) / 2.f;
		m_fFrameBottom = m_fFrameTop + m_nFrameHeight;
	}
	
	/**
	 * Despite the name, only mTargetMode changes, and only when mImageMode is not 1; the scale
	 * fields are left alone.
	 */
	public void setOrgScale()
	{
		if(m_nFrameWidth / mOrgImgWidth > m_nFrameHeight / mOrgImgHeight)
		{
			if(mImageMode != 1)
			{
				mTargetMode = 1;
			}
		}else
		{
			if(mImageMode != 1)
			{
				mTargetMode = 0;
			}
		}
	}
	
	/**
	 * Builds the default placement in matrix: the scale is chosen as in init's auto branch, the
	 * image is centered in the view, and both the crop and mOrgScaleX/Y are reset.
	 */
	public void resetImagePosition()
	{
		matrix.reset();
		float matrixValues[] = new float[9];
		matrix.getValues(matrixValues);

		float scaleX, scaleY, imageWidth, imageHeight;
		float fFrameWidth = m_nFrameWidth;
		float fFrameHeight = m_nFrameHeight;
		
		// 아래는 액자폭 대비 이미지의 사이즈비가 액자높이 대비 이미지 사이즈비보다 클때
		if(fFrameWidth / mOrgImgWidth > fFrameHeight / mOrgImgHeight)
		{
			if(mImageMode == 1)
			{
				scaleX = fFrameWidth / (float)mOrgImgWidth;
				scaleY = fFrameWidth / (float)mOrgImgWidth;
				
				matrixValues[Matrix.MSCALE_X] = scaleX;
				matrixValues[Matrix.MSCALE_Y] = scaleY;
			}else {
				scaleX = fFrameHeight / (float)mOrgImgHeight;
				scaleY = fFrameHeight / (float)mOrgImgHeight;
				
				matrixValues[Matrix.MSCALE_X] = scaleX;
				matrixValues[Matrix.MSCALE_Y] = scaleY;
				mTargetMode = 1;
			}
		}else
		{
			if(mImageMode == 1)
			{
				scaleX = fFrameHeight / (float)mOrgImgHeight;
				scaleY = fFrameHeight / (float)mOrgImgHeight;
				
				matrixValues[Matrix.MSCALE_X] = scaleX;
				matrixValues[Matrix.MSCALE_Y] = scaleY;
			}else {
				scaleX = fFrameWidth / (float)mOrgImgWidth;
				scaleY = fFrameWidth / (float)mOrgImgWidth;
				
				matrixValues[Matrix.MSCALE_X] = scaleX;
				matrixValues[Matrix.MSCALE_Y] = scaleY;
				mTargetMode = 0;
			}
		}
		
		// The image size is truncated to whole pixels before it is used for centering and for the
		// crop.
		imageWidth = (int)(mOrgImgWidth * scaleX);
		imageHeight = (int)(mOrgImgHeight * scaleY);

		mOrgScaleX = scaleX;
		mOrgScaleY = scaleY;
		
		if(mImageMode == 1)
		{
			// Crop Area 설정(종전 프레임 만큼)
			mCropLeft = m_fFrameLeft;
			mCropRight = m_fFrameRight;
			mCropTop = m_fFrameTop;
			mCropBottom = m_fFrameBottom;
		}else
		{
			// Crop Area 설정(영상이 다 들어감.)
			mCropLeft = (m_nViewWidth - (int)imageWidth) / 2;
			mCropRight = (m_nViewWidth + (int)imageWidth) / 2;
			mCropTop = (m_nViewHeight - (int)imageHeight) / 2;
			mCropBottom = (m_nViewHeight + (int)imageHeight) / 2;
		}

		// The translation keeps half pixels, but the fit-mode crop above uses integer division.
		// For example, a view width of 1001 and an image width of 500 give a translation of 250.5
		// but a crop left of 250.
		matrixValues[2] = (m_nViewWidth - (int)imageWidth) * 0.5f;
		matrixValues[5] = (m_nViewHeight - (int)imageHeight) * 0.5f;
		
		matrix.setValues(matrixValues);
		setImageMatrix(matrix);
		savedMatrix.set(matrix);
	}
	
	/**
	 * Repeats resetImagePosition's computation into savedMatrix2 only, leaving matrix alone. It
	 * also resets the crop and mOrgScaleX/Y.
	 */
	public void resetInitMatrix()
	{
		savedMatrix2.reset();
		float matrixValues[] = new float[9];
		savedMatrix2.getValues(matrixValues);

		float scaleX, scaleY, imageWidth, imageHeight;
		float fFrameWidth = m_nFrameWidth;
		float fFrameHeight = m_nFrameHeight;
		
		// 아래는 액자폭 대비 이미지의 사이즈비가 액자높이 대비 이미지 사이즈비보다 클때
		if(fFrameWidth / mOrgImgWidth > fFrameHeight / mOrgImgHeight)
		{
			if(mImageMode == 1)
			{
				scaleX = fFrameWidth / (float)mOrgImgWidth;
				scaleY = fFrameWidth / (float)mOrgImgWidth;
				
				matrixValues[Matrix.MSCALE_X] = scaleX;
				matrixValues[Matrix.MSCALE_Y] = scaleY;
			}else {
				scaleX = fFrameHeight / (float)mOrgImgHeight;
				scaleY = fFrameHeight / (float)mOrgImgHeight;
				
				matrixValues[Matrix.MSCALE_X] = scaleX;
				matrixValues[Matrix.MSCALE_Y] = scaleY;
				mTargetMode = 1;
			}
		}else
		{
			if(mImageMode == 1)
			{
				scaleX = fFrameHeight / (float)mOrgImgHeight;
				scaleY = fFrameHeight / (float)mOrgImgHeight;
				
				matrixValues[Matrix.MSCALE_X] = scaleX;
				matrixValues[Matrix.MSCALE_Y] = scaleY;
			}else {
				scaleX = fFrameWidth / (float)mOrgImgWidth;
				scaleY = fFrameWidth / (float)mOrgImgWidth;
				
				matrixValues[Matrix.MSCALE_X] = scaleX;
				matrixValues[Matrix.MSCALE_Y] = scaleY;
				mTargetMode = 0;
			}
		}
		
		imageWidth = (int)(mOrgImgWidth * scaleX);
		imageHeight = (int)(mOrgImgHeight * scaleY);

		mOrgScaleX = scaleX;
		mOrgScaleY = scaleY;
		
		if(mImageMode == 1)
		{
			// Crop Area 설정(종전 프레임 만큼)
			mCropLeft = m_fFrameLeft;
			mCropRight = m_fFrameRight;
			mCropTop = m_fFrameTop;
			mCropBottom = m_fFrameBottom;
		}else
		{
			// Crop Area 설정(영상이 다 들어감.)
			mCropLeft = (m_nViewWidth - (int)imageWidth) / 2;
			mCropRight = (m_nViewWidth + (int)imageWidth) / 2;
			mCropTop = (m_nViewHeight - (int)imageHeight) / 2;
			mCropBottom = (m_nViewHeight + (int)imageHeight) / 2;
		}

		matrixValues[2] = (m_nViewWidth - (int)imageWidth) * 0.5f;
		matrixValues[5] = (m_nViewHeight - (int)imageHeight) * 0.5f;
		
		savedMatrix2.setValues(matrixValues);
	}

	/**
	 * Uses the same color rule as init and redraws at once.
	 */
	public void doSetBorder(int nColor)
	{
		if(nColor == -1 || nColor == 100) 
		{
			border.setColor(0xffffffff);
			border.setStrokeWidth(0);
		}
		else 
		{
			border.setColor(PhotoBookContents.BORDER_COLORS[nColor]);
			border.setStrokeWidth(3);
		}
		invalidate();
	}
	
	//사진 회전 함수
	public void doRotateImage()
	{
		// Rotation steps by 90 and wraps only at exactly 360.
		mRoation += 90;
		if(mRoation == 360) mRoation = 0;
		
		if(mCurBitmap != null)
		{
			mCurBitmap.recycle();
			mCurBitmap = null;
		}
        mCurBitmap = Utils.getSafeDecodeBitmapAndRotate(mPhotoBookFile.m_strFilePath, 512, mRoation);
		BitmapDrawable bd = new BitmapDrawable(getResources(), mCurBitmap);

		mOrgImgWidth = mCurBitmap.getWidth();
		mOrgImgHeight = mCurBitmap.getHeight();
				
		this.setImageDrawable(bd);
		postInvalidate();
		
		// Rotation swaps the bitmap's width and height, so the placement, crop and minimum scale
		// are recomputed from scratch.
		resetImagePosition();
		// Both snapshots are synced so that matrixTurning's fallback is the new placement.
		savedMatrix.set(matrix);
		savedMatrix2.set(matrix);
	}
	public void doZoomIn()
	{
		float matrixValues[] = new float[9];
		matrix.getValues(matrixValues);		
		// Zooms only when the result stays within Max_Zoom. For example, a scale of 2.6 with a
		// Max_Zoom of 3 would reach 3.12, so a toast is shown instead.
		if(matrixValues[Matrix.MSCALE_X] * 1.2f <= Max_Zoom)
		{
			setVisibility(View.INVISIBLE);
			
			matrix.postScale(1.2f, 1.2f, m_nViewWidth / 2, m_nViewHeight / 2);

			matrixTurning(matrix);
			setImageMatrix(matrix);
			setVisibility(View.VISIBLE);
		}else Toast.makeText(mContext, "더이상 확대할수 없습니다.", Toast.LENGTH_LONG).show();
		
		// The snapshots are synced whether or not the zoom happened.
		savedMatrix.set(matrix);
		savedMatrix2.set(matrix);
	}
	
	public void doZoomOut()
	{
		int showWidth, showHeight;
		float matrixValues[] = new float[9];
		matrix.getValues(matrixValues);
		showWidth = (int)(mOrgImgWidth * matrixValues[Matrix.MSCALE_X]);
		showHeight = (int)(mOrgImgHeight * matrixValues[Matrix.MSCALE_Y]);

		// Zoom out is refused once the displayed image is no wider or no taller than the view.
		if (showWidth <= getWidth() || showHeight <= getHeight()) 
		{
			Toast.makeText(mContext, "더이상 축소할수 없습니다.", Toast.LENGTH_SHORT).show();
		}else
		{
			setVisibility(View.INVISIBLE);
			
			int infoFlag = 1;
			float ratio = 0.8f;
			// Each scale that matrixTurning rejects is undone by that method, and the retry uses a
			// slightly larger ratio: 0.8, then 0.8008, and so on. The toast appears only on the
			// first rejection.
			while(true)
			{
				matrix.postScale(ratio, ratio, m_nViewWidth / 2, m_nViewHeight / 2);
				if(matrixTurning(matrix)) break;
				else
				{
	                if(infoFlag == 1)
	                {
	                	infoFlag = 0;
	                	Toast.makeText(mContext, "더이상 축소할수 없습니다.", Toast.LENGTH_LONG).show();
	                }
				}
				
				// A fixed upper limit on the ratio ends the loop even if no scale is ever
				// accepted.
				if(ratio > 100000000) break;
				ratio *= 1.001f;
			}
			setImageMatrix(matrix);
			savedMatrix.set(matrix);
			savedMatrix2.set(matrix);
			
			setVisibility(View.VISIBLE);			
		}
	}
 
	/**
	 * Rotation comes back from the file's EXIF orientation, and the border index is reset to -1,
	 * the value that init and doSetBorder treat as a white line of width 0.
	 */
	public void doFormat() // 이미지를 다시 복귀시키는 기능(이미지 변환값도 함께 초기값으로)
	{
		mRoation = Utils.GetExifOrientation(mPhotoBookFile.m_strFilePath );
		border.setColor(0xffffffff);
		border.setStrokeWidth(0);
		mPhotoBookFile.m_nBorderColorIdx = -1;

		makeBitmap();
		
		resetImagePosition();

		savedMatrix.set(matrix);
		savedMatrix2.set(matrix);
	}

	/**
	 * Writes three coordinate sets into mPhotoBookFile: image bounds and crop in frame units, crop
	 * in bitmap pixels, and a matrix in frame-relative form. Then it sets mIsEdited so that init
	 * restores this state.
	 */
	public void doSaveChange() //값들을 저장시켜야 한다.
	{
		float matrixValues[] = new float[9];
		matrix.getValues(matrixValues);

		float imageWidth = mOrgImgWidth * matrixValues[0];
		float imageHeight = mOrgImgHeight * matrixValues[4];

		// View positions map to frame units as orig + (view - frameView) / frameScale. For
		// example, 10 + (5 - 50) / 4.5 = 0.
		mPhotoBookFile.mImageLeft = mOrgFrameLeft + (matrixValues[2] - m_fFrameLeft) / m_nFrameScale;
		mPhotoBookFile.mImageTop = mOrgFrameTop + (matrixValues[5] - m_fFrameTop) / m_nFrameScale;
		mPhotoBookFile.mImageBottom = mOrgFrameBottom + (matrixValues[5] + imageHeight - m_fFrameBottom) / m_nFrameScale;
		mPhotoBookFile.mImageRight = mOrgFrameRight + (matrixValues[2] + imageWidth  - m_fFrameRight) / m_nFrameScale;
		
		// The crop edges measured in view pixels become the frame rectangle in the caller's units,
		// using the same mapping as the image bounds.
		mPhotoBookFile.mFrameLeft = mOrgFrameLeft + (mCropLeft - m_fFrameLeft) / m_nFrameScale;
		mPhotoBookFile.mFrameTop = mOrgFrameTop + (mCropTop - m_fFrameTop) / m_nFrameScale; 
		mPhotoBookFile.mFrameBottom = mOrgFrameBottom - (m_fFrameBottom - mCropBottom) / m_nFrameScale ;
		mPhotoBookFile.mFrameRight = mOrgFrameRight - (m_fFrameRight - mCropRight) / m_nFrameScale;
		
		// Crop edges in bitmap pixels; the right and bottom values are measured back from the
		// image's far edge, matching how init rebuilds them.
		mPhotoBookFile.mCropLeft = (mCropLeft - matrixValues[2]) / matrixValues[0];
		mPhotoBookFile.mCropTop = (mCropTop - matrixValues[5]) / matrixValues[4];
		mPhotoBookFile.mCropRight = mOrgImgWidth - (imageWidth + matrixValues[2] - mCropRight) / matrixValues[0];
		mPhotoBookFile.mCropBottom = mOrgImgHeight - (imageHeight + matrixValues[5] - mCropBottom) / matrixValues[4];
		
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
		
		mPhotoBookFile.m_nRotation = mRoation;

		// This is the inverse of init's edited branch: subtract the frame origin, then divide
		// translation and scale by the frame scale.
		matrixValues[2] -= m_fFrameLeft;
		matrixValues[2] /= m_nFrameScale;
		matrixValues[5] -= m_fFrameTop;
		matrixValues[5] /= m_nFrameScale;
		matrixValues[0] /= m_nFrameScale;
		matrixValues[4] /= m_nFrameScale;

		for(int i=0;i<9;i++) mPhotoBookFile.mMatrixValues[i] = matrixValues[i];

		mPhotoBookFile.mIsEdited = true;
	}
}
