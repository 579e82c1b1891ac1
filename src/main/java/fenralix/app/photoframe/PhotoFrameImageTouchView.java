/*
 * Shows a user photo inside a template's photo slot and lets the user pan it by dragging and
 * resize it by pinching or by the zoom buttons, with the template's background bitmap drawn over
 * it. setImageInfo must run first: it loads the background, decodes the rotated photo and clears
 * isInit, so the next layout pass runs init. init fits the template page into the view, scales the
 * slot rectangle to view pixels, and then either restores a saved matrix or fits the photo to
 * cover the slot. Each gesture or button edits matrix, and matrixTurning then checks it against
 * savedMatrix2, the last accepted matrix. doSaveChange writes the matrix, crop and page-space
 * image bounds back into the PhotoFrameFile.
 */
package fenralix.app.photoframe;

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
import android.widget.RelativeLayout;

import java.io.FileInputStream;

import fenralix.app.R;
import fenralix.app.data.PhotoFrameFile;
import fenralix.app.data.PhotoFrameTemplate;
import fenralix.app.utils.GlobalConst;
import fenralix.app.utils.Utils;

public class PhotoFrameImageTouchView extends ImageView implements View.OnTouchListener  {

	/**
	 * NONE, DRAG and ZOOM are the gesture states held in mode.
	 */
	private static final int NONE = 0;
	private static final int DRAG = 1;
	private static final int ZOOM = 2;
	private static final int WIDTH = 0;
	private static final int HEIGHT = 1;

	/**
	 * matrix is the live image transform. savedMatrix is a snapshot taken when a gesture starts,
	 * so each move re-applies the total change since that start instead of adding up small steps.
	 * savedMatrix2 holds the last matrix that matrixTurning accepted and is what it falls back to.
	 */
	private Matrix matrix = new Matrix();
	private Matrix savedMatrix = new Matrix();
	private Matrix savedMatrix2 = new Matrix();

	private int mode = NONE;
	private PointF start = new PointF();
	private PointF mid = new PointF();
	/**
	 * Finger spacing taken when the second pointer goes down; the current spacing divided by this
	 * gives the pinch scale.
	 */
	private float oldDist = 1f;

	/**
	 * Photo slot rectangle in template page units, set by setImageInfo.
	 */
	private float mOrgFrameLeft, mOrgFrameRight;
	private float mOrgFrameTop, mOrgFrameBottom;

	/**
	 * Crop bounds in view pixels; a drag may not move the image edge past them.
	 */
	private float mCropLeft, mCropRight;
	private float mCropTop, mCropBottom;

	private Context mContext = null;

	private boolean isInit = false;

	int m_nHalfHeight_mark = 0;

	Paint backgroundPaint;
	Paint pnt;
	Bitmap hBmp;


	/**
	 * Set in template units by setImageInfo, then replaced with view pixels by initFrameLayout.
	 */
	private float m_nFrameWidth = 0, m_nFrameHeight = 0;
	/**
	 * View pixels per template page unit.
	 */
	private float m_nFrameScale = 1.0f;

	private int mRoation = 0;
	/**
	 * Cover-fit scale: matrixTurning rejects any scale below it or above three times it.
	 */
	float mOrgScaleX, mOrgScaleY;
	int m_nViewLeft, m_nViewTop, m_nViewWidth, m_nViewHeight;
	/**
	 * Slot rectangle in view pixels, that is the mOrgFrame values times m_nFrameScale.
	 */
	float m_fFrameLeft, m_fFrameRight, m_fFrameTop, m_fFrameBottom;
	private int mOrgImgWidth, mOrgImgHeight;


	public PhotoFrameFile mPhotoFrameFile = null;
	public PhotoFrameTemplate mFrameTemplate = null;
	public Bitmap mFrameBitmap = null;

	public PhotoFrameImageTouchView(Context context) {
		this(context, null);
	}

	public PhotoFrameImageTouchView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public PhotoFrameImageTouchView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		setOnTouchListener(this);
		setScaleType(ScaleType.MATRIX);
		mContext = context;
	}

	@Override
	protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
		super.onLayout(changed, left, top, right, bottom);

		// getWidth and getHeight are only valid after layout, so setup waits for it. setImageInfo
		// clears isInit so that new data is applied on the next layout.
		if(!isInit) {
			init();
			isInit = true;
		}
	}
	/**
	 * Decoded photo; it is recycled before each replacement.
	 */
	Bitmap mCurBitmap = null;


	protected void init() {
		initFrameLayout();

		// Restores the state stored by doSaveChange, copying its nine matrix values.
		if(mPhotoFrameFile != null && mPhotoFrameFile.mIsEdited == true) {
			float[] matrixValue = new float[9];
			for(int i = 0; i < 9; i++) {
				matrixValue[i] = mPhotoFrameFile.mMatrixValues[i];
			}

			matrix.setValues(matrixValue);
			setImageMatrix(matrix);

			// Maps the saved crop, which is in image pixels, into view pixels: left = transX +
			// cropLeft·scaleX, and right works out to transX + cropRight·scaleX. With transX 10,
			// scale 0.5 and cropLeft 40, mCropLeft is 30.
			float real_width = mOrgImgWidth * matrixValue[0];
			float real_height = mOrgImgHeight * matrixValue[4];
			mCropLeft 	= matrixValue[2] + mPhotoFrameFile.mCropLeft * matrixValue[0];
			mCropTop 	= matrixValue[5] + mPhotoFrameFile.mCropTop * matrixValue[4];
			mCropRight	= matrixValue[2] + real_width - (mOrgImgWidth - mPhotoFrameFile.mCropRight) * matrixValue[0];
			mCropBottom = matrixValue[5] + real_height - (mOrgImgHeight - mPhotoFrameFile.mCropBottom) * matrixValue[4];

			// Recomputes the fit scale and the fallback matrix; this also sets the crop bounds to
			// the slot rectangle.
			resetInitMatrix();
		} else {
			resetImagePosition();
			resetInitMatrix();
		}

		hBmp = BitmapFactory.decodeResource(getContext().getResources(),
				R.drawable.white_circle);
		// Half the height of the circle marker bitmap.
		m_nHalfHeight_mark = hBmp.getHeight()/2;

		pnt = new Paint();
		pnt.setColor(0xffffffff);
		pnt.setStrokeWidth(3);


		backgroundPaint = new Paint(); 
		backgroundPaint.setARGB(128,0,0,0);

	}

	/**
	 * 이벤트처리부분...
	 */
	@Override
	public boolean onTouch(View v, MotionEvent event) {

		ImageView view = (ImageView) v;
		final int eventaction = event.getAction();
		switch (eventaction & MotionEvent.ACTION_MASK) {
		// 터치를 했을경우에 이벤트

		case MotionEvent.ACTION_DOWN:
			// Snapshot for DRAG; every later MOVE starts again from it.
			savedMatrix.set(matrix);
			start.set(event.getX(), event.getY());
			mode = DRAG;

			Log.e( "ImageTouchView - OnTouch", "" + mode );
			break;

		// 포인트를 손에서 땠을경우의 이벤트
		case MotionEvent.ACTION_UP:
			// 멀티터치 일때 포인터가 손에서 땐 경우에
		case MotionEvent.ACTION_POINTER_UP:
			mode = NONE;
			break;

			// 첫번째 터치가 된 상태에서 두번째이상 터치를 했을때때의 이벤트 처리
		case MotionEvent.ACTION_POINTER_DOWN:
			// Two pointers closer than 10 px are ignored, so a tiny divisor cannot blow up the
			// scale ratio.
			oldDist = spacing(event);

			if (oldDist > 10f) {

				savedMatrix.set(matrix);
				midPoint(mid, event);
				mode = ZOOM;
			}
			break;
		case MotionEvent.ACTION_MOVE:
			if (mode == DRAG) { // 드래그 인경우
				setVisibility(View.GONE);
				// Starts again from the snapshot, so moveX and moveY are the full offset since
				// ACTION_DOWN.
				matrix.set(savedMatrix);

				float[] matrixValues = new float[9];
				matrix.getValues(matrixValues);

				float org_image_view_left = matrixValues[Matrix.MTRANS_X];
				float org_image_view_top = matrixValues[Matrix.MTRANS_Y];

				float real_width = getDrawable().getIntrinsicWidth() * matrixValues[Matrix.MSCALE_X];
				float real_height = getDrawable().getIntrinsicHeight() * matrixValues[Matrix.MSCALE_Y];

				float moveX = event.getX() - start.x; // 실제 이동된 크기
				float moveY = event.getY() - start.y; // 실제 이동된 크기

				// keep the crop area covered by the image while dragging
				if (moveY > 0) {
					// Shrinks the move in 1-px steps until the image edge no longer passes the
					// crop edge. With top 0, mCropTop 20 and moveY 30, moveY stops at 20. Only the
					// side the finger moves toward is checked.
					if (org_image_view_top + moveY > mCropTop) {
						while (org_image_view_top + moveY > mCropTop) {
							moveY--;
						}
					}
				} else {
					if (org_image_view_top + moveY + real_height < mCropBottom) {
						while (org_image_view_top + moveY + real_height < mCropBottom) {
							moveY++;
						}
					}
				}

				// The same stepping is applied horizontally against mCropLeft or mCropRight,
				// chosen by the sign of moveX.
				if(moveX > 0) {
					if(org_image_view_left + moveX > mCropLeft) {
						while(org_image_view_left + moveX > mCropLeft) {
							moveX--;
						}
					}
				} else {
					if(org_image_view_left + moveX + real_width < mCropRight) {
						while(org_image_view_left + moveX+ real_width < mCropRight) {
							moveX++;
						}
					}
				}

				matrix.postTranslate(moveX, moveY);
				setVisibility(View.VISIBLE);
			} else if (mode == ZOOM ) { // 포인터가 2개이고 줌 모드 일때
				// 2개이상의 손가락이 화면에 있을경우에 실행됨.
				setVisibility(View.GONE);
				float Dist = spacing(event);
				if (Dist > 10f) {
					matrix.set(savedMatrix);

					// Dist 300 against oldDist 200 gives 1.5, applied around the midpoint stored
					// at pointer-down.
					float scale = (Dist / oldDist); // 두손가락의 거리를
					// 나눠준다.
					matrix.postScale(scale, scale, mid.x, mid.y);
				}
				setVisibility(View.VISIBLE);
			} 
			break;
		}

		// Runs after every event, including DOWN and UP, so the view always shows an accepted
		// matrix.
		matrixTurning(matrix);

		view.setImageMatrix(matrix);

		return true;
	}

	// 두좌표 사이의 거리 값을 반환함 플로트형으로
	private float spacing(MotionEvent event) {
		// Reads pointers 0 and 1, so it needs at least two pointers in the event.
		float x = event.getX(0) - event.getX(1);
		float y = event.getY(0) - event.getY(1);
		return (float) Math.sqrt(x * x + y * y);
	}

	// 손가락간의 중점을 구하는 함수
	private void midPoint(PointF point, MotionEvent event) {
		float x = event.getX(0) + event.getX(1);
		float y = event.getY(0) + event.getY(1);
		point.set(x / 2, y / 2);
	}

	/**
	 * Returns false and copies scale and translation from savedMatrix2 when either scale is below
	 * the fit scale or above three times it; with a fit scale of 0.5 the allowed range is 0.5 to
	 * 1.5. Otherwise it clamps the translation so the scaled image covers the slot, stores the
	 * result in savedMatrix2 and returns true.
	 */
	private boolean matrixTurning(Matrix matrix) {
		float[] values = new float[9];
		matrix.getValues(values);

		float[] initValues = new float[9];
		savedMatrix2.getValues(initValues);

		Drawable d = getDrawable();
		if (d == null) {
			return false;
		}

		int width = d.getIntrinsicWidth();
		int height = d.getIntrinsicHeight();

		if((values[Matrix.MSCALE_X] < mOrgScaleX) || (values[Matrix.MSCALE_Y] < mOrgScaleY)) {
			values[Matrix.MSCALE_X] = initValues[Matrix.MSCALE_X];
			values[Matrix.MSCALE_Y] = initValues[Matrix.MSCALE_Y];
			values[Matrix.MTRANS_X] = initValues[Matrix.MTRANS_X];
			values[Matrix.MTRANS_Y] = initValues[Matrix.MTRANS_Y];

			matrix.setValues(values);
			savedMatrix2.set(matrix);

			return false;
		}

		if(values[Matrix.MSCALE_X] > (mOrgScaleX * 3) || values[Matrix.MSCALE_Y] > (mOrgScaleY * 3)) {
			values[Matrix.MSCALE_X] = initValues[Matrix.MSCALE_X];
			values[Matrix.MSCALE_Y] = initValues[Matrix.MSCALE_Y];
			values[Matrix.MTRANS_X] = initValues[Matrix.MTRANS_X];
			values[Matrix.MTRANS_Y] = initValues[Matrix.MTRANS_Y];

			matrix.setValues(values);
			savedMatrix2.set(matrix);

			return false;
		}



		int realWidth = (int) (width * values[Matrix.MSCALE_X]);
		int realHeight = (int) (height * values[Matrix.MSCALE_Y]);

		// Clamps each edge. Example: frameRight 600, realWidth 400 and transX 150 give 550 < 600,
		// so transX becomes 200.
		if(values[Matrix.MTRANS_X] > m_fFrameLeft) {
			values[Matrix.MTRANS_X] = m_fFrameLeft;
		}

		if(values[Matrix.MTRANS_X] + realWidth < m_fFrameRight) {
			values[Matrix.MTRANS_X] = m_fFrameRight - realWidth;
		}

		if(values[Matrix.MTRANS_Y] > m_fFrameTop) {
			values[Matrix.MTRANS_Y] = m_fFrameTop;
		}

		if(values[Matrix.MTRANS_Y] + realHeight < m_fFrameBottom) {
			values[Matrix.MTRANS_Y] = m_fFrameBottom - realHeight;
		}

		matrix.setValues(values);
		savedMatrix2.set(matrix);

		return true;
	}


	@Override
	protected void onDraw(Canvas canvas) {
		// Draws the photo, then stretches the background bitmap over the page-sized area on top of
		// it.
		super.onDraw(canvas);

		setVisibility(View.INVISIBLE);
		try { 
			Drawable bDraw = new BitmapDrawable(mFrameBitmap);
			bDraw.setBounds(0, 0, m_nViewWidth, m_nViewHeight);
			bDraw.draw(canvas);
		} catch (Exception e) {
			e.printStackTrace();
		}
		setVisibility(View.VISIBLE);

	}

	public void setTouch(boolean on) {
		if(on) {
			setOnTouchListener(this);
		} else {
			setOnTouchListener(null);
		}
	}

	@Override
	public Matrix getMatrix() {
		return matrix;
	}

	/**
	 * Must be called before layout; it stores the slot rectangle, rotation and data objects, loads
	 * the background and decodes the photo.
	 */
	public void setImageInfo(PhotoFrameTemplate templateInfo, PhotoFrameFile printFrameFile) {
		m_nFrameWidth = templateInfo.mImageWidth;
		m_nFrameHeight = templateInfo.mImageHeight;

		mOrgFrameLeft = templateInfo.mImageLeft;
		mOrgFrameRight = templateInfo.mImageLeft + templateInfo.mImageWidth;
		mOrgFrameTop = templateInfo.mImageTop;
		mOrgFrameBottom = templateInfo.mImageTop + templateInfo.mImageHeight;

		mRoation = printFrameFile.m_nRotation;
		mPhotoFrameFile = printFrameFile;
		mFrameTemplate = templateInfo;

		// A missing or unreadable background clears mFrameBitmap.
		FileInputStream fis = null;
		try {
			// The background path is the download directory plus the template's background name.
			fis = new FileInputStream(GlobalConst.PRINTFRAME_DOWNLOAD_DIR + mFrameTemplate.getBackgroundImageName());
			Drawable d = new BitmapDrawable(fis);
			mFrameBitmap = ((BitmapDrawable) d).getBitmap();

		} catch(Exception e) {
			mFrameBitmap = null;
		} finally {
			if(fis != null) {
				try {
					fis.close();
				} catch(Exception e) {
				}
			}
		}

		makeBitmap();

		// Forces init to run on the next layout with the new data.
		isInit = false;
	}

	/**
	 * Re-decodes the photo at the current rotation. The fit scale reads mOrgImgWidth and
	 * mOrgImgHeight, so they are refreshed here.
	 */
	public void makeBitmap() {
		if(mCurBitmap != null) {
			mCurBitmap.recycle();
			mCurBitmap = null;
		}
		mCurBitmap = Utils.getSafeDecodeBitmapAndRotate(mPhotoFrameFile.m_strFilePath, 800, mRoation);

		Drawable d = new BitmapDrawable(getResources(), mCurBitmap);
		mOrgImgWidth = mCurBitmap.getWidth();
		mOrgImgHeight = mCurBitmap.getHeight();


		this.setImageDrawable(d);
	}

	/**
	 * Fits the template page into the view and centres it with margins. For a 1000×800 view and a
	 * 500×500 page, widthScale is 2 and heightScale is 1.6, so the scale is 1.6 and marginX is
	 * 200, giving 100 px margins left and right and a width of 800.
	 */
	public void initFrameLayout() {

		if(mFrameTemplate == null){
			return;
		}
		RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams)this.getLayoutParams();

		int height = lp.height;

		m_nViewWidth = getWidth();
		m_nViewHeight = getHeight();

		float widthScale = m_nViewWidth / mFrameTemplate.getPageWidth();
		float heightScale = m_nViewHeight / mFrameTemplate.getPageHeight();

		int marginX = 0;
		int marginY = 0;

		if(widthScale < heightScale) {
			m_nFrameScale = m_nViewWidth / mFrameTemplate.getPageWidth();
			marginY = (int) (m_nViewHeight - mFrameTemplate.getPageHeight() * m_nFrameScale);
		} else {
			m_nFrameScale = m_nViewHeight / mFrameTemplate.getPageHeight();
			marginX = (int) (m_nViewWidth - mFrameTemplate.getPageWidth() * m_nFrameScale);
		}

		lp.leftMargin = lp.rightMargin = marginX / 2;
		lp.topMargin = lp.bottomMargin = marginY / 2;
		lp.height = m_nViewHeight;

		this.setLayoutParams(lp);
		setImageMatrix(matrix);

		// From here on the view size means the page area inside the margins.
		m_nViewWidth = m_nViewWidth - marginX;
		m_nViewHeight = m_nViewHeight - marginY;

		m_nFrameWidth = (mOrgFrameRight - mOrgFrameLeft) * m_nFrameScale;
		m_nFrameHeight = (mOrgFrameBottom - mOrgFrameTop) * m_nFrameScale;

		// Calc Frame Area
		m_fFrameLeft = mOrgFrameLeft * m_nFrameScale;
		m_fFrameRight = mOrgFrameRight * m_nFrameScale;
		m_fFrameTop = mOrgFrameTop * m_nFrameScale;
		m_fFrameBottom = mOrgFrameBottom * m_nFrameScale;

		Log.e("Frame Layout", "left = " + m_fFrameLeft + ",Right = " + m_fFrameRight + " top = " + m_fFrameTop + ", Bottom = " + m_fFrameBottom);		
	}


	/**
	 * Picks the larger of the two ratios, so the image covers the slot on both axes, then centres
	 * it in the view. A 400×300 slot and an 800×400 image give 0.5 against 0.75, so the image is
	 * drawn at 600×300.
	 */
	public void resetImagePosition() {

		matrix.reset();

		float[] matrixValue = new float[9];
		matrix.getValues(matrixValue);

		if(m_nFrameWidth/mOrgImgWidth > m_nFrameHeight/mOrgImgHeight)
			matrixValue[Matrix.MSCALE_X]=matrixValue[Matrix.MSCALE_Y] =m_nFrameWidth/mOrgImgWidth;
		else 
			matrixValue[Matrix.MSCALE_X]=matrixValue[Matrix.MSCALE_Y] =m_nFrameHeight/mOrgImgHeight;

		int realWidth = (int) (mOrgImgWidth * matrixValue[Matrix.MSCALE_X]);
		int realHeight = (int) (mOrgImgHeight * matrixValue[Matrix.MSCALE_Y]);

		mOrgScaleX = matrixValue[Matrix.MSCALE_X];
		mOrgScaleY = matrixValue[Matrix.MSCALE_Y];

		mCropLeft 	= m_fFrameLeft;
		mCropRight 	= m_fFrameRight;
		mCropTop 	= m_fFrameTop;
		mCropBottom = m_fFrameBottom;	

		matrixValue[Matrix.MTRANS_X] = (m_nViewWidth - realWidth) * 0.5f;
		matrixValue[Matrix.MTRANS_Y] = (m_nViewHeight - realHeight) * 0.5f;

		matrix.setValues(matrixValue);

		setImageMatrix(matrix);

	}

	/**
	 * Same fit as resetImagePosition, but written only into savedMatrix2, the fallback for
	 * matrixTurning; matrix is left untouched.
	 */
	public void resetInitMatrix() {

		savedMatrix2.reset();

		float[] matrixValue = new float[9];
		savedMatrix2.getValues(matrixValue);

		if(m_nFrameWidth/mOrgImgWidth > m_nFrameHeight/mOrgImgHeight)
			matrixValue[Matrix.MSCALE_X]=matrixValue[Matrix.MSCALE_Y] =m_nFrameWidth/mOrgImgWidth;
		else 
			matrixValue[Matrix.MSCALE_X]=matrixValue[Matrix.MSCALE_Y] =m_nFrameHeight/mOrgImgHeight;

		int realWidth = (int) (mOrgImgWidth * matrixValue[Matrix.MSCALE_X]);
		int realHeight = (int) (mOrgImgHeight * matrixValue[Matrix.MSCALE_Y]);

		mOrgScaleX = matrixValue[Matrix.MSCALE_X];
		mOrgScaleY = matrixValue[Matrix.MSCALE_Y];

		mCropLeft 	= m_fFrameLeft;
		mCropRight 	= m_fFrameRight;
		mCropTop 	= m_fFrameTop;
		mCropBottom = m_fFrameBottom;	

		matrixValue[Matrix.MTRANS_X] = (m_nViewWidth - realWidth) * 0.5f;
		matrixValue[Matrix.MTRANS_Y] = (m_nViewHeight - realHeight) * 0.5f;

		savedMatrix2.setValues(matrixValue);
	}


	public void doRotateImage() {
		// Rotation cycles through 0, 90, 180 and 270.
		mRoation += 90;
		if(mRoation == 360) mRoation = 0;

		if(mCurBitmap != null) {
			mCurBitmap.recycle();
			mCurBitmap = null;
		}
		mCurBitmap = Utils.getSafeDecodeBitmapAndRotate(mPhotoFrameFile.m_strFilePath, 800, mRoation);

		Drawable d = new BitmapDrawable(getResources(), mCurBitmap);

		mOrgImgWidth = mCurBitmap.getWidth();
		mOrgImgHeight = mCurBitmap.getHeight();

		this.setImageDrawable(d);
		this.postInvalidate();

		// The new pixel size changes the fit, so the position is recomputed.
		resetImagePosition();
	}

	public void doZoomIn() {
		setVisibility(View.INVISIBLE);
		// Scales by 1.2 around the view centre; above three times the fit scale, matrixTurning
		// restores savedMatrix2.
		matrix.postScale(1.2f, 1.2f, m_nViewWidth / 2, m_nViewHeight/2);
		matrixTurning(matrix);
		setImageMatrix(matrix);
		setVisibility(View.VISIBLE);
	}
	public void doZoomOut() {
		setVisibility(View.INVISIBLE);
		float scaleValue = 0.8f;
		// When matrixTurning rejects a step it has already restored savedMatrix2, so the next pass
		// scales again with a factor 1.001 times larger. The loop ends only once a step is
		// accepted.
		while(true) {
			matrix.postScale(scaleValue, scaleValue, m_nViewWidth / 2, m_nViewHeight/2);
			boolean re = matrixTurning(matrix);
			if(re) {
				break;
			}
			scaleValue *= 1.001f;
		}
		setImageMatrix(matrix);
		setVisibility(View.VISIBLE);
	}

	/**
	 * Returns to the file's stored rotation and a fresh fit, dropping any pan or zoom.
	 */
	public void doFormat() {
		mRoation = mPhotoFrameFile.m_nRotation;
		makeBitmap();
		resetImagePosition();
	}


	public void doSaveChange() {

		float[] values = new float[9];
		matrix.getValues(values);

		float realWidth = mOrgImgWidth * values[Matrix.MSCALE_X];
		float realHeight = mOrgImgHeight * values[Matrix.MSCALE_Y];
		// Converts view pixels to page units. With scale 2 and mOrgFrameLeft 50, m_fFrameLeft is
		// 100, so transX 80 gives 50 + (80 − 100)/2 = 40.
		mPhotoFrameFile.mImageLeft = mOrgFrameLeft + (values[Matrix.MTRANS_X] - m_fFrameLeft)/m_nFrameScale;
		mPhotoFrameFile.mImageTop = mOrgFrameTop + (values[Matrix.MTRANS_Y] - m_fFrameTop)/m_nFrameScale;
		mPhotoFrameFile.mImageBottom = mOrgFrameBottom + (values[Matrix.MTRANS_Y] + realHeight - m_fFrameBottom)/m_nFrameScale;
		mPhotoFrameFile.mImageRight = mOrgFrameRight + (values[Matrix.MTRANS_X] + realWidth - m_fFrameRight)/m_nFrameScale;

		// The inverse of init's mapping, giving image pixels. mCropLeft 100, transX 80 and scale
		// 0.5 give 40.
		mPhotoFrameFile.mCropLeft 	= (mCropLeft - values[Matrix.MTRANS_X]) / values[Matrix.MSCALE_X];
		mPhotoFrameFile.mCropTop 	= (mCropTop - values[Matrix.MTRANS_Y]) / values[Matrix.MSCALE_Y];
		mPhotoFrameFile.mCropRight 	= mOrgImgWidth - (((values[Matrix.MTRANS_X] +  realWidth) - mCropRight )/ values[Matrix.MSCALE_X]);
		mPhotoFrameFile.mCropBottom = mOrgImgHeight - (((values[Matrix.MTRANS_Y] +  realHeight) - mCropBottom )/ values[Matrix.MSCALE_Y]);

		mPhotoFrameFile.m_nRotation = mRoation;
		// All nine values are kept so init can restore exactly this matrix.
		for(int i = 0; i < 9; i++) {
			mPhotoFrameFile.mMatrixValues[i] = values[i];
		}

		// Tells init to restore this state instead of fitting again.
		mPhotoFrameFile.mIsEdited = true;
	}

}
