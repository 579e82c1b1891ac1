package fenralix.app.utils;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewConfiguration;
import android.widget.Gallery;

/**
 * Gallery whose fling speed is capped so one fling travels at most the rest of the gallery width.
 */
public class OneFlingGallery extends Gallery {

	public OneFlingGallery(Context context) {
		this(context, null);
	}

	public OneFlingGallery(Context context, AttributeSet attrs) {
		super(context, attrs);
		//* they should be the same ones that are used in scrollview during fling.
		mDeceleration = context.getResources().getDisplayMetrics().density * 160f * 386.0878f * ViewConfiguration.getScrollFriction();
	}

	public OneFlingGallery(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		mDeceleration = context.getResources().getDisplayMetrics().density * 160f * 386.0878f * ViewConfiguration.getScrollFriction();
	}

	/**
	 *	최대 속도(Maximum Velocity)를 제한한다.
	 *	한 칸 넘는 속도로 제한된다.   
	 */
	@Override	public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
		// From v² = 2·a·d, where d is the width minus the distance already dragged. The fling
		// therefore stops after covering the remaining width. The deceleration in px/s² is density
		// × 160 dpi × 386.0878 in/s² (gravity) × scroll friction.
		float maxV = (float)Math.sqrt((double)((getWidth() - Math.abs(mDistanceX)) * mDeceleration * 2f));
		return super.onFling(e1, e2, (velocityX > 0) ? Math.min(velocityX, maxV) : Math.max(velocityX, -maxV), velocityY);
	}

	/**
	 * 가로 스크롤 거리를 누적한다.
	 */
	@Override	public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
		//* i don't care about the distanceY.
		mDistanceX += distanceX;
		return super.onScroll(e1, e2, distanceX, distanceY);
	}
	
	@Override	public boolean onTouchEvent(MotionEvent event) {
		// Reset on every new touch, so mDistanceX counts only the current gesture.
		if (event.getAction() == MotionEvent.ACTION_DOWN)
			mDistanceX = 0;

		return super.onTouchEvent(event);
	}


	private float mDistanceX;
	private float mDeceleration;

}
