/*
 * A Gallery whose fling speed is capped so that the fling's deceleration stops it within the view
 * width left after the current drag. onTouchEvent resets the drag distance when a gesture starts,
 * onScroll adds to it, and onFling uses it to set the cap.
 */
package fenralix.app.utils;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewConfiguration;
import android.widget.Gallery;

public class HomeFlingGallery extends Gallery {
    private float mDeceleration;
    private float mDistanceX;
    private float mDistanceY;

    public HomeFlingGallery(Context context) {
        this(context, null);
    }

    public HomeFlingGallery(Context context, AttributeSet attrs) {
        super(context, attrs);
        float ppi = context.getResources().getDisplayMetrics().density * 160.0f;
        // 386.0878 is gravity in inches per second squared. Multiplying it by pixels per inch and
        // by the scroll friction gives a deceleration in pixels per second squared.
        mDeceleration = (ppi * 386.0878f) * ViewConfiguration.getScrollFriction();
    }

    public HomeFlingGallery(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        float ppi = context.getResources().getDisplayMetrics().density * 160.0f;
        mDeceleration = (ppi * 386.0878f) * ViewConfiguration.getScrollFriction();
    }

    @Override
    public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
        // limit the fling so it does not travel past the remaining width
        float rightBound = Math.max(0.0f, (float)getWidth() - Math.abs(mDistanceX));
        // From v² = 2·a·d. For example, with a width of 1080 and 300 already dragged, d is 780, so
        // the speed is capped at √(2·a·780).
        float distMax = (float)Math.sqrt(2.0f * mDeceleration * rightBound);
        float vX = velocityX > 0.0f ? Math.min(velocityX, distMax) : Math.max(velocityX, -distMax);
        return super.onFling(e1, e2, vX, velocityY);
    }

    @Override
    public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
        mDistanceX += distanceX;
        mDistanceY += distanceY;
        return super.onScroll(e1, e2, distanceX, distanceY);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (ev.getAction() == MotionEvent.ACTION_DOWN) {
            // Zeroing here makes the totals in onScroll cover only the current gesture.
            mDistanceX = 0;
            mDistanceY = 0;
        }
        return super.onTouchEvent(ev);
    }
}
