/*
 * Gives a top-aligned slide-up dialog the same close behaviour as the bottom one. A left or right
 * swipe, or a tap, cancels the dialog if present and calls the factory's dismissMessage, which
 * resets the shown flag, stops the retry timer and sends the observer null. On a tap, the stored
 * click action runs first.
 */
package app.inappmessage;

import android.view.MotionEvent;

import io.selvedex.sdk.component.IObserver;

public class SlideUpTopDismissListener extends SwipeTouchListener
{
    public final SlideUpMessageFactory owner;
    public final MessageDialog dialog;
    public final IObserver observer;
    public final Runnable tapAction;

    public SlideUpTopDismissListener(SlideUpMessageFactory owner, MessageDialog dialog, IObserver observer, Runnable tapAction)
    {
        super();

        this.owner = owner;

        this.dialog = dialog;

        this.observer = observer;

        this.tapAction = tapAction;
    }

    @Override
    public void onSwipeRight(MotionEvent event)
    {
        if (dialog != null) {

            dialog.cancel();
        }

        owner.dismissMessage(observer);
    }

    @Override
    public void onSwipeLeft(MotionEvent event)
    {
        if (dialog != null) {

            dialog.cancel();
        }

        owner.dismissMessage(observer);
    }

    @Override
    public void onTap()
    {
        if (tapAction != null) {

            tapAction.run();
        }

        if (dialog != null) {

            dialog.cancel();
        }

        owner.dismissMessage(observer);
    }
}
