/*
 * Horizontal gallery of print photos that also edits each photo's crop rectangle. A long press
 * enters crop mode and picks the crop edge nearest the touch. Later move events pass that edge and
 * the drag distance, in photo pixels, to PrintOptionImageUtils.showCropLine, which redraws the
 * overlay on the selected page. While crop mode is on, flings and scrolls are refused, and lifting
 * the finger leaves crop mode. mPrintInfo must be assigned before the first long press.
 */
package fenralix.app.photoprint;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.Gallery;
import android.widget.ImageView;

import fenralix.app.R;
import fenralix.app.data.CartInfo;
import fenralix.app.data.PrintPhoto;

public class PrintOptionGallery extends Gallery {

	/**
	 * Deceleration in pixels per second squared, which onFling uses to turn a distance into a
	 * maximum speed.
	 */
	private float mDeceleration;
	/**
	 * Edge being dragged: 0 is none, 1 left, 2 right, 3 top, 4 bottom, and 5 means no edge was
	 * close enough.
	 */
	private int mCropDirection = 0;
	private boolean bSetPrintArea = false;
	private PrintPhoto mCurPhotoFile;
	/**
	 * Holds the running scroll total during normal drags, but the per-move crop delta in crop
	 * mode.
	 */
	private float mDistanceX;
	private float mDistanceY;
	private float mPrevX;
	private float mPrevY;
	private Context mContext;
	public CartInfo mPrintInfo;

	public PrintOptionGallery(Context context, AttributeSet attrs) {
		super(context, attrs);
		final float density = context.getResources().getDisplayMetrics().density; 
		// PPI * gravity in inches per second squared * friction
		mDeceleration = density * 160.0f * 386.0878f * ViewConfiguration.getScrollFriction();  
		mContext = context;
	}

	public PrintOptionGallery(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		mContext = context;
		final float density = context.getResources().getDisplayMetrics().density; 
		// PPI * gravity in inches per second squared * friction
		mDeceleration = density * 160.0f * 386.0878f * ViewConfiguration.getScrollFriction(); 
	}

	@SuppressWarnings("deprecation")
	public PrintOptionGallery(Context context) {
		this(context, null);
		mContext = context;
	}

	@Override
	public boolean onFling(MotionEvent e1, MotionEvent e2,
			float velocityX, float velocityY) {
		Log.e("PrintOptionGallery", "onFling");
		if(bSetPrintArea == true)
			return false;
		
		// From v² = 2ad, maxV is the speed that comes to rest after covering the width not yet
		// scrolled in this gesture. For example, a width of 1000 and an mDistanceX of -300 leave
		// 700 pixels of allowance.
		float distance = Math.max(0f, getWidth() - Math.abs(mDistanceX)) * mDeceleration * 2.0f;
		float maxV = (float)Math.sqrt(distance);
		if (velocityX > 0)
			velocityX = Math.min(velocityX, maxV);
		else
			velocityX = Math.max(velocityX, -maxV);

		return super.onFling(e1, e2, velocityX, velocityY);
	}

	@Override
	public boolean onScroll(MotionEvent e1, MotionEvent e2,
			float distanceX, float distanceY) {
		Log.e("PrintOptionGallery", "onScroll");
		
		mDistanceX += distanceX;
		
		if(bSetPrintArea == true)
			return false;
		
		return super.onScroll(e1, e2, distanceX, distanceY);
	}
	
	@Override
    public boolean onTouchEvent(MotionEvent event) {
		View vg = null;
		float rateX = 0;
		float rateY = 0;
		
		if(event.getAction() == MotionEvent.ACTION_DOWN) {
            mDistanceX = 0;
            mDistanceY = 0;
        }
		else if(event.getAction() == MotionEvent.ACTION_MOVE) {			
			// The rate converts view coordinates to photo pixels. A photo 2000 wide in a 500-wide
			// view gives a rate of 4, so a 10-pixel finger move becomes a delta of 40.
			if(bSetPrintArea == true && event.getPointerCount() > 0)
			{
				vg = getSelectedView();
				rateX = (float)mCurPhotoFile.m_nWidth / (float)vg.getWidth();
				rateY = (float)mCurPhotoFile.m_nHeight / (float)vg.getHeight();

				mDistanceX = (event.getX(0) * rateX - mPrevX);
				mDistanceY = (event.getY(0) * rateY - mPrevY);
				mPrevX = event.getX(0) * rateX;
				mPrevY = event.getY(0) * rateY;
				
				ImageView view = (ImageView)vg.findViewById(R.id.imgCropPhoto);
				view.setImageBitmap(PrintOptionImageUtils.showCropLine(mContext, mCurPhotoFile, mCropDirection, (int)mDistanceX, (int)mDistanceY));
				
				// Returning false without calling super keeps the gallery from scrolling while an
				// edge is dragged.
				return false;
			}
		}
		else if(event.getAction() == MotionEvent.ACTION_UP) {
			if(bSetPrintArea == true)
			{
				bSetPrintArea = false;
				mCropDirection = 0;
				vg = getSelectedView();
				ImageView view = (ImageView)vg.findViewById(R.id.imgCropPhoto);
				// Redrawing with direction 0 shows the crop lines with no highlighted edge.
				view.setImageBitmap(null);
				view.setImageBitmap(PrintOptionImageUtils.showCropLine(mContext, mCurPhotoFile, mCropDirection, 0, 0));
				
				return false;
			}
		}
        
        return super.onTouchEvent(event);
    }
	
	@Override
	public void onLongPress(MotionEvent e) {
		super.onLongPress(e);
		
		View vg = getSelectedView();
		float min = 1000000;
		float rateX, rateY;
		
		if(e.getPointerCount() > 0)
		{
			mCurPhotoFile = mPrintInfo.photoList.get(getSelectedItemPosition());

			bSetPrintArea = true;
			mCropDirection = 0;
			
			rateX = (float)mCurPhotoFile.m_nWidth / (float)vg.getWidth();
			rateY = (float)mCurPhotoFile.m_nHeight / (float)vg.getHeight();

			mPrevX = e.getX(0) * rateX;
			mPrevY = e.getY(0) * rateY;

			Log.e("PrintOption", "event X=" + mPrevX + ", event Y=" + mPrevY + ", cropRight = " + mCurPhotoFile.m_cropRight
									+ ", cropBottom = " + mCurPhotoFile.m_cropBottom);
			// The comparisons are strict, so on a tie the earlier edge in left, right, top, bottom
			// order wins.
			if(Math.abs(mPrevX - mCurPhotoFile.m_cropLeft) < min ) {
				min = Math.abs(mPrevX - mCurPhotoFile.m_cropLeft);
				mCropDirection = 1;
			}

			if(Math.abs(mPrevX - mCurPhotoFile.m_cropRight) < min ) {
				min = Math.abs(mPrevX - mCurPhotoFile.m_cropRight);
				mCropDirection = 2;
			}

			if(Math.abs(mPrevY - mCurPhotoFile.m_cropTop) < min ) {
				min = Math.abs(mPrevY - mCurPhotoFile.m_cropTop);
				mCropDirection = 3;
			}

			if(Math.abs(mPrevY - mCurPhotoFile.m_cropBottom) < min ) {
				min = Math.abs(mPrevY - mCurPhotoFile.m_cropBottom);
				mCropDirection = 4;
			}
			
			// If the nearest edge is more than 100 photo pixels away, direction 5 replaces the
			// edge choice.
			if(min > 100)
				mCropDirection = 5;
			
			ImageView view = (ImageView)vg.findViewById(R.id.imgCropPhoto);
			view.setImageBitmap(PrintOptionImageUtils.showCropLine(mContext, mCurPhotoFile, mCropDirection, 0, 0));
		}
	}
}
