/*
 * Turns horizontal swipes into next or previous page changes of a ViewFlipper, wrapping at both
 * ends, and reports each new index to the context through ViewFlipperCallback. currentIndex
 * mirrors the displayed child and stays right only while pages change through next and prev.
 */
package fenralix.app.utils;

import android.content.Context;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.widget.ViewFlipper;

import fenralix.app.R;

public class ViewFlipperAction implements View.OnTouchListener
{
	Context context;
	ViewFlipper mViewFlipper;
	ViewFlipperCallback indexCallback;
	int currentIndex;
	float downX;
	float upX;
	int countIndexes;

	public ViewFlipperAction(Context context, ViewFlipper mViewFlipper) {
		this.context = context;
		this.mViewFlipper = mViewFlipper;
		// The context must implement ViewFlipperCallback; otherwise indexCallback stays null and
		// the callback call below throws NullPointerException.
		if (context instanceof ViewFlipperCallback)
			indexCallback = (ViewFlipperCallback)context;
		currentIndex = 0;
		downX = 0;
		upX = 0;
		// Counted once, so children added later are not reached by next or prev.
		countIndexes = mViewFlipper.getChildCount();
	
		indexCallback.onFlipperActionCallback(currentIndex);
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		// Only the down and up positions are compared: a leftward swipe goes to the next page, and
		// equal positions do nothing. Returning true consumes every event.
		if (event.getAction() == MotionEvent.ACTION_DOWN)
			downX = event.getX();
		else if (event.getAction() == MotionEvent.ACTION_UP) {
			upX = event.getX();
			if (upX < downX)
				this.next();
			else if (upX > downX)
				this.prev();
		}
		return true;
	} 

	public void next()
	{
		mViewFlipper.setInAnimation(AnimationUtils.loadAnimation(context, R.anim.slide_from_right));
		mViewFlipper.setOutAnimation(AnimationUtils.loadAnimation(context, R.anim.slide_to_left));
		if (currentIndex < (countIndexes -1)) {
			mViewFlipper.showNext();
			indexCallback.onFlipperActionCallback(++currentIndex);
		}
		else{
			// With 3 children, next from index 2 wraps to 0; prev from 0 likewise wraps to 2.
			mViewFlipper.setDisplayedChild(0);
			currentIndex = 0;
			indexCallback.onFlipperActionCallback(currentIndex);
		}
	}

	public void prev()
	{
		mViewFlipper.setInAnimation(AnimationUtils.loadAnimation(context, R.anim.slide_from_left));
		mViewFlipper.setOutAnimation(AnimationUtils.loadAnimation(context, R.anim.slide_to_right));
		if (currentIndex > 0){
			mViewFlipper.showPrevious();
			indexCallback.onFlipperActionCallback(--currentIndex);
		}
		else{
			mViewFlipper.setDisplayedChild(countIndexes-1);
			currentIndex = countIndexes -1;
			indexCallback.onFlipperActionCallback(currentIndex);
		}
	}

	public interface ViewFlipperCallback {
		public void onFlipperActionCallback(int idx);
	}
}
