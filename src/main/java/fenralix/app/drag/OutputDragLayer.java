/*
 * A FrameLayout that passes key, touch and unhandled-move events to an OutputDragController, and
 * acts as its drag listener. When a drag starts, it registers each image cell on the page as a
 * drop target, and it removes them all when the drag ends. Its own touch dispatch checks whether a
 * touch lands on a cell being edited and, if so, stops the ViewPager from intercepting it.
 * setDragController must be called before any events arrive, because these overrides use
 * mDragController without a null check.
 */
package fenralix.app.drag;

import android.content.Context;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Toast;

import androidx.viewpager.widget.ViewPager;

import fenralix.app.output.OutputPageFragment;

public class OutputDragLayer extends FrameLayout implements OutputDragController.DragListener
{
	OutputDragController mDragController;
	private ViewPager mPager;

	public OutputDragLayer(Context context, AttributeSet attrs)
	{
		super(context, attrs);
	}
	
	public void setDragController(OutputDragController dragController)
	{
		mDragController = dragController;
	}

	public void setPager(ViewPager pager)
	{
		mPager = pager;
	}

    @Override
    public boolean dispatchKeyEvent(KeyEvent event)
    {
        // The controller sees key events first, and normal dispatch runs only when the controller
        // does not consume them.
        return mDragController.dispatchKeyEvent(event) || super.dispatchKeyEvent(event);
    }

	@Override
    public boolean onInterceptTouchEvent(MotionEvent ev)
    {
        // The controller alone decides interception, so child views get only the touches it lets
        // through.
        return mDragController.onInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev)
    {
        return mDragController.onTouchEvent(ev);
    }
	
	@Override
	public boolean dispatchUnhandledMove(View focused, int direction)
	{
		return mDragController.dispatchUnhandledMove(focused, direction);
	}

	@Override
	public void onDragStart(OutputDragSource source, Object info, int dragAction)
	{
		// This expects the first child to be a LinearLayout whose first child is a RelativeLayout,
		// and that layout's child count gives the number of cells.
		int childCount = ((RelativeLayout)(((LinearLayout)getChildAt(0)).getChildAt(0))).getChildCount();
		for (int i = 0; i < childCount; i++) 
		{
			// Cell ids are indexed by the wrapped RelativeLayout's child count, so each id must exist here. Each
			// cell's first child must be an OutputImageCell.
			FrameLayout cellLayout = (FrameLayout)findViewById(OutputPageFragment.IMAGECELL_IDS[i]);
			OutputImageCell image = (OutputImageCell)cellLayout.getChildAt(0);
			mDragController.addDropTarget(image);
		}
	}

	@Override
	public void onDragEnd()
	{
		// Because every target is cleared here, the next drag registers the current cells again
		// from scratch.
		mDragController.removeAllDropTargets();
	}

    public void toast(String str)
	{
		Toast.makeText(getContext(), str, Toast.LENGTH_SHORT).show();
	}
	
	// Keeps the pager from taking the touch when it lands on a cell that is being edited.
	@Override 
	public boolean dispatchTouchEvent(MotionEvent event) 
	{
		if (mPager != null)
		{
			int count = ((RelativeLayout)(((LinearLayout)getChildAt(0)).getChildAt(0))).getChildCount();
			boolean flag = false;
			for (int i = 0; i < count; i++) 
			{
				FrameLayout cellLayout = (FrameLayout)findViewById(OutputPageFragment.IMAGECELL_IDS[i]);
				ImageView imageLeft = (ImageView)findViewById(OutputPageFragment.IMAGECELL_LEFT_IDS[i]);
				ImageView imageTop = (ImageView)findViewById(OutputPageFragment.IMAGECELL_TOP_IDS[i]);
				float x = event.getX();
				float y = event.getY();
				OutputImageCell image = (OutputImageCell)cellLayout.getChildAt(0);
				// A cell's hit box is shifted right by the left image's width and down by the top
				// image's height. For example, with a left width of 20 and a cell width of 100, x
				// from 20 to 120 counts as a hit. Only cells with a nonzero editState qualify.
				if ((x >= imageLeft.getWidth() && x <= imageLeft.getWidth() + image.getWidth()) && (y >= imageTop.getHeight() && y <= imageTop.getHeight() + image.getHeight()) && (image.editState != 0))
				{
					flag = true;
					break;
				}
			}
			if(flag)
				mPager.requestDisallowInterceptTouchEvent(true);
		}
		
	    // The event is always dispatched as usual, and the flag only changes whether the pager may
	    // intercept it.
	    return super.dispatchTouchEvent(event); 
	} 
}
