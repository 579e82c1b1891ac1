/*
 * Recognises horizontal swipes and taps on a view and reports them through three hooks that
 * subclasses override. ACTION_DOWN records the touch point, the view's width and its x.
 * ACTION_MOVE shifts the view with the finger and fires a swipe hook once it has gone far enough.
 * ACTION_UP and ACTION_CANCEL snap it back, and a release near the down point is a tap.
 */
package app.inappmessage;

import android.view.MotionEvent;
import android.view.View;

public class SwipeTouchListener implements View.OnTouchListener
{
    /**
     * Raw x of the previous event, so each move shifts the view by the finger's step; downX and
     * downY serve only the tap test on release.
     */
    public int lastX = 0;

    public int downX = 0;

    public int downY = 0;

    public int viewWidth;

    /**
     * View x at touch-down; both swipe tests measure how far the view has moved from it.
     */
    public int startX = 0;

    public boolean draggedLeft = false;

    public boolean draggedRight = false;

    // Dragging past half the width, or a tenth in a quick flick, counts as a swipe; a near-still release counts as a tap
    @Override
    public boolean onTouch(View v, MotionEvent event)
    {
        final int x = (int) event.getRawX();
        final int y = (int) event.getRawY();

        // ACTION_MASK strips the pointer index bits. ACTION_CANCEL puts the view back and clears
        // the drag flags without reporting a tap.
        switch (event.getAction() & MotionEvent.ACTION_MASK) {

            case MotionEvent.ACTION_DOWN: {

                viewWidth = v.getWidth();
                lastX = x;
                downX = x;
                downY = y;
                startX = (int) v.getX();

                break;
            }
            case MotionEvent.ACTION_UP: {

                if (draggedLeft) {

                    v.setX(0);

                    draggedLeft = false;
                }

                if (draggedRight) {

                    v.setX(0);

                    v.getLayoutParams().width = viewWidth;
                    v.requestLayout();

                    draggedRight = false;
                }

                // Both axes must stay within 2 px of the down point: down at (100, 200) and up at
                // (102, 199) is a tap, up at (103, 200) is not. The drag reset above runs first.
                if ((Math.abs(downX - x) <= 2) && (Math.abs(downY - y) <= 2)) {

                    onTap();
                }
                break;
            }
            case MotionEvent.ACTION_MOVE: {

                int viewX = (int) v.getX();

                // An x equal to lastX takes the right-hand branch and marks the gesture as a right
                // drag.
                if (lastX > x) {

                    if (!draggedLeft) {

                        draggedLeft = true;
                    }

                    if (v.getWidth() < viewWidth) {

                        // x - lastX is negative here, so the width grows by the step: a 1000 px
                        // view after a 20 px leftward move becomes 1020 px.
                        v.getLayoutParams().width = v.getWidth() - (x - lastX);
                        v.requestLayout();
                    } else {

                        // With viewWidth 1080, the view must sit more than 540 px left of startX,
                        // or more than 108 px left within 100 ms of touch-down. Returning skips
                        // the move and the lastX update.
                        if ((startX - viewX) > (viewWidth / 2)) {

                            onSwipeLeft(event);

                            return true;
                        } else if (((startX - viewX) > (viewWidth / 10)) && ((event.getEventTime() - event.getDownTime()) < 100)) {

                            onSwipeLeft(event);

                            return true;
                        }
                    }
                    v.setX(v.getX() + (x - lastX));
                } else {

                    if (!draggedRight) {

                        draggedRight = true;
                    }

                    // Math.abs makes a view that is already left of its start count its distance
                    // toward a right swipe as well.
                    if (Math.abs(startX - viewX) > (viewWidth / 2)) {

                        onSwipeRight(event);

                        return true;
                    } else if ((Math.abs(startX - viewX) > (viewWidth / 10)) && ((event.getEventTime() - event.getDownTime()) < 100)) {

                        onSwipeRight(event);

                        return true;
                    }
                    v.setX(v.getX() + (x - lastX));
                    v.requestLayout();
                }
                lastX = x;

                break;
            }
            case MotionEvent.ACTION_CANCEL: {

                if (draggedLeft || draggedRight) {

                    v.setX(0);
                }

                if (draggedRight) {

                    v.getLayoutParams().width = viewWidth;
                    v.requestLayout();
                }

                draggedLeft = false;
                draggedRight = false;

                break;
            }
            default: {

                break;
            }
        }
        // Consuming every event keeps the rest of the gesture coming to this listener.
        return true;
    }

    public void onTap()
    {
        // throw null raises a NullPointerException, so a subclass used as a listener must override
        // all three hooks; both dismiss listeners do.
        throw null;
    }

    public void onSwipeLeft(MotionEvent event)
    {
        throw null;
    }

    public void onSwipeRight(MotionEvent event)
    {
        throw null;
    }
}
