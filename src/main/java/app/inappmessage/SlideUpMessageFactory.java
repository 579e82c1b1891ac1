/*
 * Builds, places and tracks a slide-up in-app message dialog. createView inflates the layout and
 * hands showDialog to the UI thread. showDialog binds the image and text, picks a tap action from
 * the click action type, pins the window to the top or bottom with a swipe listener, shows it,
 * publishes an impression and gives the listener the dialog. When the bitmap is missing, bindImage
 * runs a retry timer that fetches on the data source's executor and rebinds on the UI thread. The
 * countDownTimer field is shared by these paths and cleared by dismissMessage, a closing click and
 * a successful bind. Every event goes to each observer in observers.
 */
package app.inappmessage;

import app.config.AppLifecycle;
import app.event.ActionEvent;
import app.tracking.ActionEventBus;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.CountDownTimer;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import io.selvedex.sdk.R;
import io.selvedex.sdk.component.AbxLog;
import io.selvedex.sdk.component.IObserver;
import io.selvedex.sdk.configuration.AbxController;
import io.selvedex.sdk.utils.CommonUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class SlideUpMessageFactory implements MessageViewFactory
{
    /**
     * Receives each event passed to publish, in insertion order; the constructor registers the
     * controller singleton first.
     */
    public List<IObserver<ActionEvent>> observers = new ArrayList<>();
    /**
     * Supplies image data through getImageData and the executor that runs the retry fetches.
     */
    public InAppMessageManager dataSource;

    /**
     * Retry timer of the message being shown, or null when no retry runs; loadAndShowImage checks
     * it before fetching, so clearing it stops further work.
     */
    public CountDownTimer countDownTimer;

    public SlideUpMessageFactory(InAppMessageManager dataSource)
    {
        addObserver(AbxController.Holder.INSTANCE);
        this.dataSource = dataSource;
    }

    private void showDialog(Activity activity, View view, IObserver<MessageDialog> listener, InAppMessage message)
    {
        // If the shared shown flag is already set, no dialog is built and the listener gets no
        // update.
        if (AppLifecycle.AppLifecycleHolder.ShownState.inAppMessageShown.get()) {

            AbxLog.d("InAppMessage already shown", true);

            return;
        }
        try {
            final MessageDialog dialog = new MessageDialog(activity);

            dialog.setContentView(view);
            // With FLAG_NOT_TOUCH_MODAL set below, a touch outside the window goes to the activity
            // instead of closing the message.
            dialog.setCanceledOnTouchOutside(false);

            // Dialog.cancel also dismisses, so a cancel reaches dismissMessage through both
            // listeners, and the swipe listeners call it once more themselves.
            dialog.setOnCancelListener(di -> {

                dismissMessage(listener);
            });

            dialog.setOnDismissListener(di -> {

                dismissMessage(listener);
            });

            boolean isPortrait = false;
            // Any orientation other than portrait, including undefined, uses the landscape image
            // and landscape metadata.
            if (activity.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
                isPortrait = true;
            }
            // Bound before show, so the image or the loading view is in place when the dialog
            // appears; a missing bitmap starts the retry timer here.
            bindImage(view, isPortrait, message, dialog, activity);

            Runnable tapAction = () -> AbxLog.d("StickyBanner : unknown button action", true);

            // A close action dismisses and tracks the click. The three link types open the link,
            // and the swipe listener's onTap then cancels the dialog. Any other type, including an
            // empty one, keeps the logging default.
            if ("close".equals(message.getClickActionType())) {

                tapAction = () -> handleCloseAction(dialog, message);
            } else if ("deeplink_and_close".equals(message.getClickActionType()) || "weblink".equals(message.getClickActionType()) ||
                    "weblink_and_close".equals(message.getClickActionType())) {

                tapAction = () -> openLink(message, view);
            } else {

                AbxLog.d("StickyBannerMessageViewFactory: unknown button action '" + message.getClickActionType() + "'", true);
            }

            bindText(view, message);


            // optString gives an empty string for a missing key, so only an explicit top value
            // places the message at the top; everything else slides up from the bottom.
            if ("top".equals(message.clickActionJson.optString("align"))) {

                final Window window = dialog.getWindow();

                window.getAttributes().windowAnimations = R.style.TopSlideUpAnimation;

                // The decor view's touch listener handles both the swipe-to-close gestures and the
                // tap that runs tapAction.
                window.getDecorView().setOnTouchListener(new SlideUpTopDismissListener(SlideUpMessageFactory.this, dialog, listener, tapAction));

                WindowManager.LayoutParams wlp = window.getAttributes();
                
                wlp.gravity = Gravity.TOP;
                // Clears dimming so the activity behind stays fully visible.
                wlp.flags &= ~WindowManager.LayoutParams.FLAG_DIM_BEHIND;

                // FLAG_NOT_TOUCH_MODAL lets touches outside the window reach the activity; the
                // layout is full width and only as tall as its content.
                window.setFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL, WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL);
                window.setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);
            } else {

                final Window window = dialog.getWindow();

                window.getAttributes().windowAnimations = R.style.BottomSlideUpAnimation;

                window.getDecorView().setOnTouchListener(new SlideUpBottomDismissListener(SlideUpMessageFactory.this, dialog, listener, tapAction));

                WindowManager.LayoutParams wlp = window.getAttributes();

                wlp.gravity = Gravity.BOTTOM;
                wlp.flags &= ~WindowManager.LayoutParams.FLAG_DIM_BEHIND;

                window.setFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL, WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL);
                window.setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);
            }

            dialog.show();

            // If the dialog is not showing after show, no impression is published and the listener
            // is never given the dialog.
            if (! dialog.isShowing()) {

                return;
            }

            HashMap<String, Object> properties = new HashMap<>();

            properties.put("abx:gf:event_type", "impression");

            properties.put("abx:gf:campaign_id", message.campaignId);

            // Image metadata is added only when the bitmap for the current orientation exists, so
            // a message still waiting on its retry reports just the event type and campaign.
            if (isPortrait) {

                if (message.portraitImage != null) {

                    properties.put("abx:gf:image_url", message.portraitImageUrl);

                    properties.put("abx:gf:is_image_downloaded", message.isPortraitImageDownloaded());

                    // getAllocationByteCount needs API 19. For a 100 x 100 ARGB_8888 bitmap,
                    // getByteCount gives 40000 bytes; the allocation count can be larger when the
                    // bitmap reuses a bigger buffer.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {

                        properties.put("abx:gf:image_size", message.portraitImage.getAllocationByteCount());
                    } else {

                        properties.put("abx:gf:image_size", message.portraitImage.getByteCount());
                    }
                }
            } else {

                if (message.landscapeImage != null) {

                    properties.put("abx:gf:image_url", message.landscapeImageUrl);

                    properties.put("abx:gf:is_image_downloaded", message.isLandscapeImageDownloaded());

                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {

                        properties.put("abx:gf:image_size", message.landscapeImage.getAllocationByteCount());
                    } else {

                        properties.put("abx:gf:image_size", message.landscapeImage.getByteCount());
                    }
                }
            }

            ActionEvent actionEvent = new ActionEvent(
                    "abx", "in_app_message_action", CommonUtils.parseValueWithDataType(properties, CommonUtils.FixType.PREFIX), 0L, 0L);

            publish(actionEvent);

            // The listener receives the live dialog only after the impression; dismissMessage
            // later sends it null, which marks the close.
            listener.update(dialog);
        } catch (NullPointerException nullPointerException) {

            AbxLog.d("CreateInAppMessage : nullPointerException"
                    + "\n " + nullPointerException, true);
        }
    }

    /**
     * Can run several times for one close. Each run resets the shown flag, cancels and clears any
     * retry timer, and sends null to a non-null listener.
     */
    public final void dismissMessage(IObserver<MessageDialog> listener)
    {
        AppLifecycle.AppLifecycleHolder.ShownState.inAppMessageShown.getAndSet(false);

        if (countDownTimer != null) {

            countDownTimer.cancel();

            countDownTimer = null;
        }

        if (listener != null) {

            listener.update(null);
        }
    }

    @Override
    public void createView(Activity activity, InAppMessage message, IObserver<MessageDialog> listener)
    {
        // Inflation happens on the calling thread; runOnUiThread then runs showDialog at once when
        // already on the UI thread, or posts it.
        View view = activity.getLayoutInflater().inflate(R.layout.layout_slideup_message, null);

        activity.runOnUiThread(() -> showDialog(activity, view, listener, message));
    }

    private void handleCloseAction(MessageDialog dialog, InAppMessage message)
    {
        // Dismissing first fires the dismiss listener, so shared state is reset before the click
        // is tracked and dispatched.
        dialog.dismiss();

        HashMap<String, Object> properties = new HashMap<>();

        properties.put("abx:gf:event_type", "click");

        properties.put("abx:gf:campaign_id", message.campaignId);

        properties.put("abx:gf:action_id", message.getClickActionId());

        ActionEvent actionEvent = new ActionEvent(
                "abx", "in_app_message_action", CommonUtils.parseValueWithDataType(properties, CommonUtils.FixType.PREFIX), 0L, 0L);

        publish(actionEvent);

        ActionEventBus.ActionBusHolder.instance.dispatchAction(message.getClickActionId(), message.getClickActionType(), message.getClickActionArg(), true);
    }

    /**
     * Publishes the click before starting the activity. A link with no handling activity is only
     * logged, and the action is still dispatched. The dialog is closed by the caller, not here.
     */
    private void openLink(InAppMessage message, View view)
    {
        String urlString = message.getClickActionArg();

        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(urlString));

        HashMap<String, Object> properties = new HashMap<>();

        properties.put("abx:gf:event_type", "click");

        properties.put("abx:gf:campaign_id", message.campaignId);

        properties.put("abx:gf:action_id", message.getClickActionId());

        ActionEvent actionEvent = new ActionEvent(
                "abx", "in_app_message_action", CommonUtils.parseValueWithDataType(properties, CommonUtils.FixType.PREFIX), 0L, 0L);

        publish(actionEvent);

        try {

            view.getContext().startActivity(intent);
        } catch (ActivityNotFoundException exception) {

            AbxLog.d("ModalMessageViewFactory: ActivityNotFoundException, button action url was " + urlString, true);
        }

        ActionEventBus.ActionBusHolder.instance.dispatchAction(message.getClickActionId(), message.getClickActionType(), message.getClickActionArg(), true);
    }

    /**
     * Picks the bitmap for the orientation. A null bitmap shows the loading view and starts a
     * retry timer; a present one stops any timer, shows the image and wires its click.
     */
    public final void bindImage(View view, boolean isPortrait, InAppMessage message, MessageDialog dialog, Activity activity)
    {
        Bitmap image;
        if (isPortrait) {
            image = message.portraitImage;
        } else {
            image = message.landscapeImage;
        }

        ImageView imageView = (ImageView)view.findViewById(R.id.com_selvedex_inappmessage_slideup_imageview);
        FrameLayout progressBarLayout = (FrameLayout) view.findViewById(R.id.com_adbirx_inappmessage_slideup_progressbar_layout);
        FrameLayout defaultFrameLayout = (FrameLayout) view.findViewById(R.id.com_selvedex_inappmessage_slideup_default_imageview_layout);

        if (image == null) {

            progressBarLayout.setVisibility(View.VISIBLE);
            imageView.setVisibility(View.GONE);
            defaultFrameLayout.setVisibility(View.GONE);

            // Retries loading the image while the dialog is showing; falls back to the default view when time runs out
            countDownTimer = new CountDownTimer(9000, 3000) {

                // Each tick while the dialog shows submits one fetch to the executor, keeping it
                // off the UI thread; with 9000 ms and 3000 ms this gives about three attempts.
                // Ticks after the dialog closes do nothing.
                @Override
                public void onTick(long millisUntilFinished) {

                    if (dialog != null && dialog.isShowing()) {

                        dataSource.executor.submit(() -> {

                            loadAndShowImage(message, isPortrait, activity, view, dialog);
                        });
                    }
                }

                @Override
                public void onFinish() {

                    if (dialog != null && dialog.isShowing()) {

                        activity.runOnUiThread(() -> {

                            defaultFrameLayout.setVisibility(View.VISIBLE);
                            progressBarLayout.setVisibility(View.GONE);
                            imageView.setVisibility(View.GONE);
                        });

                        defaultFrameLayout.setOnClickListener(clickedView -> activity.runOnUiThread(() -> {

                            bindImage(view, isPortrait, message, dialog, activity);
                        }));
                    }
                    this.cancel();
                }

                private void loadAndShowImage(InAppMessage message, boolean isPortrait, Activity activity, View view, MessageDialog dialog) {

                    // Runs on an executor thread. A null timer means the message was dismissed or
                    // already bound, so the fetch is skipped.
                    if (countDownTimer != null) {

                        HashMap<String, Object> result = dataSource.getImageData(message.campaignId, isPortrait ? "portrait" : "landscape", true);
                        // A null result changes nothing, and the next tick tries again.
                        if (result != null) {

                            if (isPortrait) {

                                message.portraitImage = (Bitmap)result.get("imageBitmap");
                                message.portraitImageUrl = (String)result.get("imageURL");
                                message.portraitImageDownloaded = (Boolean)result.get("isDownLoaded");
                            } else {

                                message.landscapeImage = (Bitmap)result.get("imageBitmap");
                                message.landscapeImageUrl = (String) result.get("imageURL");
                                message.landscapeImageDownloaded = (Boolean) result.get("isDownLoaded");
                            }

                            // The fetched click action replaces the message's action, so the image
                            // click wired by the rebind uses it.
                            message.setActionJson((String) result.get("clickAction"));

                            // The rebind takes the non-null branch, which also cancels the timer.
                            // The cancel below covers the case where that rebind has not run yet.
                            // A dialog closed meanwhile leaves the timer of a newer message alone.
                            activity.runOnUiThread(() -> {

                                if (dialog.isShowing()) {

                                    bindImage(view, isPortrait, message, dialog, activity);
                                }
                            });
                            CountDownTimer timer = countDownTimer;
                            if (timer != null && dialog.isShowing()) {

                                timer.cancel();
                                countDownTimer = null;
                            }
                        }
                    }
                }
            }.start();
        } else {

            // A bitmap is present, so any retry still running for this message is stopped before
            // the image is shown.
            if (countDownTimer != null) {

                countDownTimer.cancel();
                countDownTimer = null;
            }
            progressBarLayout.setVisibility(View.GONE);
            imageView.setVisibility(View.VISIBLE);
            defaultFrameLayout.setVisibility(View.GONE);

            imageView.setImageBitmap(image);

            // Without an action id the image gets no click listener. Otherwise the listener gets
            // notifyObservers as its callback, which tracks the click and stops the timer for
            // closing actions.
            if (message.getActionId() != null) {

                imageView.setOnClickListener(new MessageViewFactory.ButtonClickListener(message.campaignId, message.getActionId(), message.getActionType(), message.getActionArg(), dialog, () -> notifyObservers(message), dataSource));
            }
        }
    }

    /**
     * Publishes the image click, then stops the retry timer only for action types that also close
     * the message, so a later rebind cannot reopen the image view.
     */
    private void notifyObservers(InAppMessage message)
    {
        final HashMap<String, Object> properties = new HashMap<>();

        properties.put("abx:gf:action_id", message.getActionId());

        properties.put("abx:gf:event_type", "click");

        properties.put("abx:gf:campaign_id", message.campaignId);

        ActionEvent actionEvent = new ActionEvent(
                "abx", "in_app_message_action", CommonUtils.parseValueWithDataType(properties, CommonUtils.FixType.PREFIX), 0L, 0L);

        publish(actionEvent);

        if ("close".equals(message.getActionType()) || "weblink_and_close".equals(message.getActionType()) ||
                "deeplink_and_close".equals(message.getActionType()) || "dont_show_me_today_and_close".equals(message.getActionType())) {

            if (countDownTimer != null) {

                countDownTimer.cancel();

                countDownTimer = null;
            }
        }
    }

    /**
     * Color.parseColor throws IllegalArgumentException for a colour string it cannot parse. Text
     * alignment needs API 17; center, right and left map to centre, end and start, and any other
     * value keeps the layout's alignment.
     */
    public final void bindText(View view, InAppMessage message)
    {
        TextView textView = (TextView) view.findViewById(R.id.com_selvedex_inappmessage_slideup_textview);

        textView.setText(message.body);

        textView.setTextColor(Color.parseColor(message.bodyColor));

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {

            if ("center".equals(message.textAlign)) {

                textView.setTextAlignment(View.TEXT_ALIGNMENT_CENTER);
            } else if ("right".equals(message.textAlign)) {

                textView.setTextAlignment(View.TEXT_ALIGNMENT_TEXT_END);
            } else if ("left".equals(message.textAlign)) {

                textView.setTextAlignment(View.TEXT_ALIGNMENT_TEXT_START);
            }
        }

        LinearLayout textLayout = (LinearLayout) view.findViewById(R.id.com_selvedex_inappmessage_slideup_frame);

        textLayout.setBackgroundColor(Color.parseColor(message.textLayoutColor));
    }

    /**
     * No duplicate check: an observer added twice receives each event twice.
     */
    public void addObserver(IObserver<ActionEvent> observer)
    {
        observers.add(observer);
    }

    /**
     * Delivers synchronously on the caller's thread, so showDialog's impression reaches observers
     * before the listener sees the dialog.
     */
    public void publish(ActionEvent actionEvent)
    {
        for (IObserver<ActionEvent> observer : observers) {

            observer.update(actionEvent);
        }
    }
}
