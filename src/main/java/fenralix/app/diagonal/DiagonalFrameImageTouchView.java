/*
 * Image view that lets the user drag and pinch-zoom a bitmap inside a frame slot while keeping the
 * view fully covered, then writes the result back into an ImageFile as crop bounds and raw matrix
 * values. setImageFile decodes the photo from a copy of the given ImageFile, and each image setter
 * clears isInit so the next onLayout runs init, which either restores saved matrix values or
 * cover-fits the image. Touch handling, doZoomIn and doZoomOut all edit the shared matrix relative
 * to savedMatrix and pass it through matrixTurning before it is shown. doSaveChange reads that
 * same matrix back out.
 */
package fenralix.app.diagonal;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.PointF;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.Toast;

import androidx.appcompat.widget.AppCompatImageView;

import fenralix.app.photoprint.id.ImageFile;
import fenralix.app.utils.Utils;

public class DiagonalFrameImageTouchView extends AppCompatImageView implements View.OnTouchListener, View.OnLongClickListener {

	//터치 모드
	private static final int NONE = 0;
	private static final int DRAG = 1;
	private static final int ZOOM = 2;
	/**
	 * matrix is the live transform on screen; savedMatrix is the snapshot taken when a gesture
	 * starts, so each move is applied to the snapshot rather than compounded onto the previous
	 * move.
	 */
	public Matrix matrix = new Matrix();
	public Matrix savedMatrix = new Matrix();
	/**
	 * Holds a copy of the last matrix produced by matrixTurning.
	 */
	public Matrix savedMatrix2 = new Matrix();
	public int mRotate = 0;
	private int mode = NONE;
	private PointF start = new PointF();
	private PointF mid = new PointF();
	/**
	 * Finger distance when the second finger lands; pinch scale is the current distance divided by
	 * this.
	 */
	private float oldDist = 1f;
	/**
	 * Cleared by every image setter so that init runs once on the next layout, when getWidth and
	 * getHeight are valid.
	 */
	private boolean isInit = false;
	/**
	 * Upper bound for MSCALE_X; at or below 1, pinch moves do nothing.
	 */
	public float Max_Zoom;
	/**
	 * Size of the decoded, rotated bitmap, not of the file on disk; doSaveChange and setInitMatrix
	 * scale from these.
	 */
	public int mOrgImgWidth;
	public int mOrgImgHeight;
	public ImageFile imageFile;

	/**
	 * Cover-fit scale, or the restored scale; ending a pinch at or below it shows a toast.
	 */
	float mOrgScaleX;
	float mOrgScaleY;

	Context mContext;

	public DiagonalFrameImageTouchView(Context context) {
		this(context, null);
	}

	public DiagonalFrameImageTouchView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public DiagonalFrameImageTouchView(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		mContext = context;
		this.setOnTouchListener(this);
		// MATRIX scale type is needed for setImageMatrix to take effect.
		setScaleType(ScaleType.MATRIX);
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

		// init reads the view size, so it must wait for layout.
		if (!isInit) {
			init();
			isInit = true;
		}
	}

	public boolean isEmpty() {
		return false;
	}

	public void updateImageBitmap(Bitmap bmp) {
		// Keeps the current transform across the bitmap swap; the setImageBitmap override still
		// clears isInit, so init reapplies a matrix at the next layout pass.
		Matrix curMaxtrix = getImageMatrix();
		setImageBitmap(bmp);
		setImageMatrix(curMaxtrix);
		mOrgImgWidth = bmp.getWidth();
		mOrgImgHeight = bmp.getHeight();
	}

	public ImageFile doSaveChange() {
		//matrix에 설정 된 값을 저장 한다.
		float[] values = new float[9];
		matrix.getValues(values);

		imageFile.setRotation(mRotate);

		// The crop scale converts displayed pixels to ImageFile width: bitmap 1000 wide at
		// MSCALE_X 0.5 gives width 500; with RWidth 2000 the scale is 4, so MTRANS_X -100 and a
		// 300-wide view give crop left 400 and right 1600.
		int width = (int) (mOrgImgWidth * values[Matrix.MSCALE_X]);
		float height = (values[Matrix.MSCALE_Y]);
		// abs works because matrixTurning keeps translation at or below 0.
		int offsetX = (int) Math.abs(values[Matrix.MTRANS_X]);
		int curWidth = offsetX + getWidth();

		int offsetY = (int) Math.abs(values[Matrix.MTRANS_Y]);
		int curHeight = offsetY + getHeight();

		//스케일링 비율.
		float scale = (float) imageFile.getRWidth() / width;
		imageFile.mCropLeft = offsetX * scale;
		imageFile.mCropRight = curWidth * scale;
		imageFile.mCropTop = offsetY * scale;
		imageFile.mCropBottom = curHeight * scale;

		int nCount = values.length;
		for (int ii = 0; ii < nCount; ii++) {
			// All nine values are stored so init can restore the exact transform; mMatrixValues
			// needs at least nine slots.
			imageFile.mMatrixValues[ii] = values[ii];
		}

		// Tells init to restore these values instead of cover-fitting.
		imageFile.mIsEdited = true;

		return imageFile;
	}

	public int getRotationValue() {
		return mRotate;
	}

	public void setImageFile(ImageFile imgFile) {
		// Edits go to a new ImageFile built from the argument; the caller only sees them through
		// doSaveChange's return value.
		imageFile = new ImageFile(imgFile);
		mRotate = imageFile.getRotation();
		// Decoded with the stored rotation already applied, so the width and height below are of
		// the rotated bitmap.
		Bitmap bmp = Utils.getSafeDecodeBitmapAndRotate(imageFile.m_strFilePath, 1024, imageFile.getRotation());
		setImageBitmap(bmp);
		mOrgImgWidth = bmp.getWidth();
		mOrgImgHeight = bmp.getHeight();
	}

	@Override
	public void setImageBitmap(Bitmap bm) {
		super.setImageBitmap(bm);
		isInit = false;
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

		// Restore path: the saved values are applied once, then mIsEdited is cleared and rotation
		// is reset from the file's EXIF orientation.
		if (imageFile != null && imageFile.mIsEdited) {
			float[] values = new float[9];

			int nCount = values.length;
			int ii = 0;
			for (ii = 0; ii < nCount; ii++) {
				values[ii] = imageFile.mMatrixValues[ii];
			}
			matrix.setValues(values);
			setImageMatrix(matrix);
			savedMatrix.set(matrix);
			imageFile.mIsEdited = false;
			imageFile.setRotation(Utils.GetExifOrientation(imageFile.m_strFilePath));

			// Indices 0 and 4 are MSCALE_X and MSCALE_Y.
			mOrgScaleX = values[0];
			mOrgScaleY = values[4];
		} else {
			setImageMatrix(matrix);
			setInitMatrix();
			savedMatrix.set(matrix);
		}
	}

	public void setInitMatrix() {
		float[] values = new float[9];
		matrix.getValues(values);

		float viewWidth = getWidth();
		float viewHeight = getHeight();

		float curImageWidth = mOrgImgWidth;
		float curImageHeight = mOrgImgHeight;

		// Cover-fit, centered: image 1000x2000 in a 500x500 view has ratio 2 > 1, so scale is 0.5,
		// scaled height 1000, and MTRANS_Y = -(1000-500)/2 = -250.
		if ((curImageHeight / curImageWidth) > (viewHeight / viewWidth)) {
			values[Matrix.MSCALE_X] = viewWidth / curImageWidth;
			values[Matrix.MSCALE_Y] = values[Matrix.MSCALE_X];
			values[Matrix.MTRANS_X] = 0;
			values[Matrix.MTRANS_Y] = (values[Matrix.MSCALE_Y] * curImageHeight - viewHeight) / 2 * -1;
		} else {
			values[Matrix.MSCALE_Y] = viewHeight / curImageHeight;
			values[Matrix.MSCALE_X] = values[Matrix.MSCALE_Y];
			values[Matrix.MTRANS_X] = (values[Matrix.MSCALE_X] * curImageWidth - viewWidth) / 2 * -1;
			values[Matrix.MTRANS_Y] = 0;
		}

		mOrgScaleX = values[Matrix.MSCALE_X];
		mOrgScaleY = values[Matrix.MSCALE_Y];

		matrix.setValues(values);
		setImageMatrix(matrix);
	}

	/**
	 * Time of the last single-finger down; set to 0 when a second finger lands.
	 */
	long prevtimes = 0;

	/**
	 * 터치에 대한 리스너
	 */
	@Override
	public boolean onTouch(View v, MotionEvent event) {
		ImageView view = (ImageView) v;
		boolean bConsumed = false;

		// ACTION_MASK strips the pointer index so POINTER_DOWN and POINTER_UP match.
		switch (event.getAction() & MotionEvent.ACTION_MASK) {
			case MotionEvent.ACTION_DOWN:
				savedMatrix.set(matrix);
				start.set(event.getX(), event.getY());
				mode = DRAG;

				// Long click is enabled only while a finger is down and still; MOVE and UP remove
				// it.
				setOnLongClickListener(this);

				prevtimes = System.currentTimeMillis();

				break;
			case MotionEvent.ACTION_UP:
			case MotionEvent.ACTION_POINTER_UP:
				bConsumed = true;
				setOnLongClickListener(null);
				if (mode == ZOOM) {
					float[] values = new float[9];
					matrix.getValues(values);

					float maxZoom = Max_Zoom;
					if (maxZoom < 1) {
						Toast.makeText(mContext, "확대 축소할수 없습니다.", Toast.LENGTH_SHORT).show();
					} else if (values[Matrix.MSCALE_X] > maxZoom) {
						// Pulls scale back to the limit around the pinch midpoint: max 3 and
						// current 4 give postScale 0.75.
						float scale = maxZoom / values[Matrix.MSCALE_X];
						matrix.postScale(scale, scale, mid.x, mid.y);
						Toast.makeText(mContext, "더이상 확대할수 없습니다.", Toast.LENGTH_SHORT).show();

					} else if (values[Matrix.MSCALE_X] <= mOrgScaleX || values[Matrix.MSCALE_Y] <= mOrgScaleY) {
						Toast.makeText(mContext, "더이상 축소할수 없습니다.", Toast.LENGTH_SHORT).show();
					}
				}

				mode = NONE;
				break;
			case MotionEvent.ACTION_POINTER_DOWN:
				bConsumed = true;
				oldDist = spacing(event);
				// Fingers closer than 10 px do not start a zoom, which avoids dividing by a tiny
				// distance.
				if (oldDist > 10f) {
					savedMatrix.set(matrix);
					midPoint(mid, event);
					mode = ZOOM;
				}

				prevtimes = 0;
				break;
			case MotionEvent.ACTION_MOVE:
				bConsumed = true;

				setOnLongClickListener(null);

				if (mode == DRAG) {
					int viewWidth = v.getWidth();
					int viewHeight = v.getHeight();

					// A finger leaving the view ends the drag; later moves are ignored until the
					// next down.
					if ((event.getX() < 0) || (event.getX() > viewWidth) || (event.getY() < 0) || (event.getY() > viewHeight)) {
						mode = NONE;
						break;
					}

					// The total offset from the start point is applied to the snapshot, not added
					// step by step.
					matrix.set(savedMatrix);
					matrix.postTranslate(event.getX() - start.x, event.getY() - start.y);
				} else if (mode == ZOOM) {

					float maxZoom = Max_Zoom;
					if (maxZoom <= 1) {
						break;
					}
					float newDist = spacing(event);
					if (newDist > 10f) {
						matrix.set(savedMatrix);
						// oldDist 100 and newDist 150 scale the snapshot by 1.5.
						float scale = (newDist / oldDist);
						matrix.postScale(scale, scale, mid.x, mid.y);
					}
				}
				break;
		}

		// Runs for every action, including DOWN, so the bounds are always enforced before display.
		matrixTurning(matrix);
		view.setImageMatrix(matrix);

		return bConsumed;
	}

	@Override
	public boolean onLongClick(View v) {
		// Consumes the long click without any other action.
		return true;
	} //Long Time Click  이벤트

	/**
	 * 호출시 줌인 한다.
	 */
	public void doZoomIn() {

		float[] values = new float[9];
		matrix.getValues(values);
		float maxZoom = Max_Zoom;

		// Zooms in only when 1.2 times the current scale stays within Max_Zoom.
		if (values[Matrix.MSCALE_X] * 1.2f <= maxZoom) {
			savedMatrix.set(matrix);
			// Pivot is the view center (integer division).
			matrix.postScale(1.2f, 1.2f, getWidth() / 2, getHeight() / 2);

			matrixTurning(matrix);
			setImageMatrix(matrix);
			savedMatrix.set(matrix);
		} else {
			Toast.makeText(mContext, "더이상 확대할수 없습니다.", Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * 호출시 줌아웃한다.
	 */
	public void doZoomOut() {

		float[] values = new float[9];
		matrix.getValues(values);

		float width = (int) (mOrgImgWidth * values[Matrix.MSCALE_X]);
		float height = (int) (mOrgImgHeight * values[Matrix.MSCALE_Y]);

		// Zoom out stops once the displayed width or height is no larger than the view.
		if (width <= getWidth() || height <= getHeight()) {
			Toast.makeText(mContext, "더이상 축소할수 없습니다.", Toast.LENGTH_SHORT).show();
			return;
		}

		savedMatrix.set(matrix);
		matrix.postScale(0.8f, 0.8f, getWidth() / 2, getHeight() / 2);

		matrixTurning(matrix);
		setImageMatrix(matrix);
		savedMatrix.set(matrix);
	}

	/**
	 * 초기 상태로 되돌린다.
	 */
	public void Format() {
		// Reapplies the saved matrix values if mIsEdited is set, otherwise cover-fits again.
		init();
	}

	public void plusRotate(int rotate) {
		mRotate += rotate;
		// Keeps mRotate within -359..359; a negative total keeps its sign, so -90 stays -90.
		mRotate %= 360;
	}

	/**
	 * 두터치 거리
	 */
	private float spacing(MotionEvent event) {
		// Uses only the first two pointers.
		float x = event.getX(0) - event.getX(1);
		float y = event.getY(0) - event.getY(1);
		return (float) Math.sqrt(x * x + y * y);
	}

	/**
	 * 두터치 중앙 위치
	 */
	private void midPoint(PointF pt, MotionEvent event) {
		float x = event.getX(0) + event.getX(1);
		float y = event.getY(0) + event.getY(1);
		pt.set(x / 2, y / 2);
	}

	/**
	 * 이미지 frame 이동시 외곽경계면 처리
	 */
	public void matrixTurning(Matrix m) {
		// Translation is clamped to [view size - scaled size, 0] on each axis, so no image edge
		// moves inside the view: view 500, scaled 800 allows -300..0.
		float[] value = new float[9];
		m.getValues(value);

		float[] value2 = new float[9];
		savedMatrix2.getValues(value2);

		int nViewWidth = getWidth();
		int nViewHeight = getHeight();

		Drawable d = getDrawable();
		if (d == null) {
			return;
		}

		int nImgWidth = d.getIntrinsicWidth();
		int nImgHeight = d.getIntrinsicHeight();

		// Uses the drawable's intrinsic size, which may differ from mOrgImgWidth after
		// updateImageBitmap.
		int nScaleImgWidth = (int) (nImgWidth * value[Matrix.MSCALE_X]);
		int nScaleImgHeight = (int) (nImgHeight * value[Matrix.MSCALE_Y]);

		//이미지 view 이동 가능 표시...
		if (value[Matrix.MTRANS_X] < (nViewWidth - nScaleImgWidth)) {
			value[Matrix.MTRANS_X] = (nViewWidth - nScaleImgWidth);
		}

		if (value[Matrix.MTRANS_Y] < (nViewHeight - nScaleImgHeight)) {
			value[Matrix.MTRANS_Y] = (nViewHeight - nScaleImgHeight);
		}

		if (value[Matrix.MTRANS_X] > 0) {
			value[Matrix.MTRANS_X] = 0;
		}

		if (value[Matrix.MTRANS_Y] > 0) {
			value[Matrix.MTRANS_Y] = 0;
		}

		//복원처리.
		if (nScaleImgWidth < nViewWidth || nScaleImgHeight < nViewHeight) {
			// If the image no longer covers the view, scale is reset to match the view's longer
			// side, then raised to match the other side if it still falls short.
			if (nViewWidth > nViewHeight) {
				value[Matrix.MSCALE_X] = (float) nViewWidth * 1.0f / nImgWidth;
				value[Matrix.MSCALE_Y] = value[Matrix.MSCALE_X];

				int nHeight = (int) (nImgHeight * value[Matrix.MSCALE_Y]);
				if (nHeight < nViewHeight) {
					value[Matrix.MSCALE_Y] = (float) nViewHeight * 1.0f / nImgHeight;
					value[Matrix.MSCALE_X] = value[Matrix.MSCALE_Y];
				}
			} else {
				value[Matrix.MSCALE_Y] = (float) nViewHeight * 1.0f / nImgHeight;
				value[Matrix.MSCALE_X] = value[Matrix.MSCALE_Y];

				int nWidth = (int) (nImgWidth * value[Matrix.MSCALE_X]);
				if (nWidth < nViewWidth) {
					value[Matrix.MSCALE_X] = (float) nViewWidth * 1.0f / nImgWidth;
					value[Matrix.MSCALE_Y] = value[Matrix.MSCALE_X];
				}
			}

		}

		m.setValues(value);
		savedMatrix2.set(m);

	}
}
