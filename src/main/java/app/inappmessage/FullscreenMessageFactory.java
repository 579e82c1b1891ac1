/*
 * Builds and shows a full-screen in-app message dialog for an activity, and reports its impression
 * and clicks to registered observers. createView inflates one of two layouts and hands off to the
 * UI thread. There, createMessage wires up the image, zero to two buttons, optional text and the
 * close button, then shows the dialog and passes it to the caller's observer. When the bitmap for
 * the current orientation is still missing, a timer retries the lookup on the manager's executor
 * and falls back to a default image. The shared countDownTimer field and the global shown flag tie
 * together the dialog's lifetime, the retries and dismissal.
 */
package app.inappmessage;

import android.app.Activity;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BlendMode;
import android.graphics.BlendModeColorFilter;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.os.Build;
import android.os.CountDownTimer;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import app.config.AppLifecycle;
import app.event.ActionEvent;
import io.selvedex.sdk.R;
import io.selvedex.sdk.component.AbxLog;
import io.selvedex.sdk.component.IObserver;
import io.selvedex.sdk.configuration.AbxController;
import io.selvedex.sdk.utils.CommonUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

import org.json.JSONException;

public class FullscreenMessageFactory implements MessageViewFactory {
    /**
     * Supplies the executor for image retries and the image lookups, and is passed on to every
     * click listener.
     */
    public InAppMessageManager repository;
    /**
     * Holds at most one image-retry timer. Every path that cancels it also sets it to null, and
     * loadImage treats null as the signal to stop.
     */
    public CountDownTimer countDownTimer;
    /**
     * Every impression and click event goes to each entry, in list order.
     */
    public List<IObserver<ActionEvent>> observers = new ArrayList<>();

    public FullscreenMessageFactory(InAppMessageManager repo) {
        // Registered first, so AbxController receives every impression and click event this factory
        // sends.
        this.addObserver(AbxController.Holder.INSTANCE);
        this.repository = repo;
    }
    
    @Override
    public void createView(
        final Activity activity, 
        final InAppMessage inAppMessage, 
        final IObserver<MessageDialog> observer
    ) {
        // Inflation runs on the calling thread; only the dialog building is posted to the UI
        // thread.
        LayoutInflater inflater = activity.getLayoutInflater();        
        final View view;
        // Any layoutType other than "image" gets the image-with-text layout, but createMessage
        // fills in text only for "image_and_text".
        if (inAppMessage.layoutType.equals("image")) {
            view = inflater.inflate(R.layout.layout_full_message_image, null);
        } else {
            view = inflater.inflate(R.layout.layout_full_message_image_with_text, null);
        }

        activity.runOnUiThread(() -> {
            createMessage(activity, view, observer, inAppMessage);
        });
    }

    /**
     * Runs on the UI thread. While the global shown flag is set, it returns before building
     * anything, so no second dialog is created.
     */
    private void createMessage(final Activity activity, final View view, final IObserver observer, final InAppMessage inAppMessage) {
        if(AppLifecycle.AppLifecycleHolder.ShownState.shown.get()) {
            AbxLog.d("InAppMessage already shown", true);
            return;
        }

        try {
            final MessageDialog dialog = new MessageDialog(activity, android.R.style.Theme_Light);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setContentView(view);

            // Android's Dialog follows cancel with dismiss, so onDismissed can run more than once
            // for a single close. Its flag reset and timer cancel are harmless to repeat.
            dialog.setOnCancelListener(di -> onDismissed(observer));
            dialog.setOnDismissListener(di -> onDismissed(observer));

            // Picks which bitmap, portrait or landscape, is shown and reported. The choice stays
            // fixed for this dialog even if the device rotates later.
            boolean isPortrait = activity.getResources().getConfiguration()
                    .orientation == Configuration.ORIENTATION_PORTRAIT;

            setupImage(view, isPortrait, inAppMessage, dialog, activity);

            // buttonCount is the length of the parsed buttons array, so a message with three
            // entries falls to default and shows no buttons.
            int buttonCount = inAppMessage.buttonCount;

            switch (buttonCount) {
                case 0:
                    hideButtons(view);
                    break;

                case 1:
                    // Only the first entry (index 0) is used; the dual row is hidden so only the
                    // single row remains.
                    LinearLayout singleContainer = view.findViewById(R.id.com_selvedex_inappmessage_fullscreen_button_layout_single);
                    final LinearLayout dualContainer = view.findViewById(R.id.com_selvedex_inappmessage_fullscreen_button_layout_dual);
                    dualContainer.setVisibility(View.GONE);
                    singleContainer.setVisibility(View.VISIBLE);
                    Button singleButton = view.findViewById(R.id.com_selvedex_inappmessage_fullscreen_button_single);
                    setupButton(dialog, singleButton, inAppMessage, 0);
                    break;

                case 2:
                    setupDualButtons(view, dialog, inAppMessage, activity);
                    break;

                default:
                    hideButtons(view);
                    AbxLog.e("createInAppMessage: Invalid button number!", true);
            }

            // Text is filled only for this exact type; with any other type, the text views keep
            // their layout defaults.
            if (inAppMessage.layoutType.equals("image_and_text")) {
                setupText(view, inAppMessage);
            }

            setupCloseButton(view, dialog, inAppMessage, observer);

            // trackImpression is what shows the dialog, so every setup step above is done before
            // it becomes visible. Only after that does the caller's observer receive the live
            // dialog.
            trackImpression(dialog, inAppMessage, isPortrait);
            observer.update(dialog);
        } catch (Exception e) {
            // A throw from any step lands here, for example Color.parseColor on a malformed color
            // string. If it happens before trackImpression, the dialog is never shown and the
            // observer is never called.
            AbxLog.e("createInAppMessage: " + Arrays.toString(e.getStackTrace()) + "\n" + e, true);
        }
    }

    /**
     * Clears the global shown flag so a later message can be created, and stops any pending image
     * retry. It then tells the observer, by passing null, that no dialog is active. It is called
     * from the cancel and dismiss listeners and from the close button.
     */
    public final void onDismissed(final IObserver<MessageDialog> observer) {
        AppLifecycle.AppLifecycleHolder.ShownState.shown.getAndSet(false);
        
        if (countDownTimer != null) {
            countDownTimer.cancel();
            countDownTimer = null;
        }
        if (observer != null) {
            observer.update(null);
        }
    }

    /**
     * The impression is reported only if show() left the dialog showing. Image URL, download flag
     * and size are added only when the bitmap for this orientation exists. A message still waiting
     * for its image reports just the event type and campaign id.
     */
    public final void trackImpression(final MessageDialog dialog, final InAppMessage inAppMessage, boolean isPortrait) {
        dialog.show();
        if (!dialog.isShowing()) return;

        HashMap<String, Object> map = new HashMap<>();
        map.put("abx:gf:event_type", "impression");
        map.put("abx:gf:campaign_id", inAppMessage.campaignId);

        if(isPortrait) {
            if(inAppMessage.portraitImage != null) {
                map.put("abx:gf:image_url", inAppMessage.portraitImageUrl);
                map.put("abx:gf:is_image_downloaded", inAppMessage.isPortraitImageDownloaded());
                // getAllocationByteCount (API 19+) counts the whole buffer allocated for the
                // bitmap, which can exceed getByteCount when a larger buffer is reused. Older
                // versions only have getByteCount.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                    map.put("abx:gf:image_size", inAppMessage.portraitImage.getAllocationByteCount());
                } else {
                    map.put("abx:gf:image_size", inAppMessage.portraitImage.getByteCount());
                }
            }
        } else {
            if (inAppMessage.landscapeImage != null) {
                map.put("abx:gf:image_url", inAppMessage.landscapeImageUrl);
                map.put("abx:gf:is_image_downloaded", inAppMessage.isLandscapeImageDownloaded());
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                    map.put("abx:gf:image_size", inAppMessage.landscapeImage.getAllocationByteCount());
                } else {
                    map.put("abx:gf:image_size", inAppMessage.landscapeImage.getByteCount());
                }
            }
        }
        notifyObservers(new ActionEvent(
            "abx",
            "in_app_message_action",
            CommonUtils.parseValueWithDataType(map, CommonUtils.FixType.PREFIX),
            0L,
            0L
        ));
    }

    /**
     * Wires the close button to cancel the dialog and run the dismissal path. It then tints the
     * icon and the border drawable with the message's colors.
     */
    public final void setupCloseButton(
        final View view, 
        final MessageDialog dialog, 
        final InAppMessage inAppMessage, 
        final IObserver<MessageDialog> observer
    ) {
        final ImageButton closeBtn = view.findViewById(R.id.com_selvedex_inappmessage_fullscreen_close_button);
        closeBtn.setOnClickListener(v -> {
            // cancel() already fires the listeners set in createMessage; the explicit onDismissed
            // call below repeats the same cleanup.
            if (dialog != null) dialog.cancel();
            onDismissed(observer);
        });
        
        // InAppMessage defaults this color to "#FFFFFF" when it is absent. SRC_IN keeps the icon's
        // shape and replaces its pixels with this exact color.
        int imageColor = Color.parseColor(inAppMessage.closeButtonColor);

        // BlendModeColorFilter exists only from Android Q (API 29); earlier versions get the same
        // effect from the PorterDuff mode.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {
            closeBtn.setColorFilter(imageColor,PorterDuff.Mode.SRC_IN);
        } else {
            closeBtn.setColorFilter(new BlendModeColorFilter(imageColor, BlendMode.SRC_IN));
        }

        int borderColor = Color.parseColor(inAppMessage.closeButtonBorderColor);
        // The border drawable is tinted the same way as the icon and set as the button's
        // background.
        Drawable drawable = view.getResources().getDrawable(R.drawable.ic_com_selvedex_inappmessage_cancel_button_border);

        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {
            drawable.setColorFilter(borderColor,PorterDuff.Mode.SRC_IN);
        } else {
            drawable.setColorFilter(new BlendModeColorFilter(borderColor, BlendMode.SRC_IN));
        }
        closeBtn.setBackgroundDrawable(drawable);
    }

    /**
     * Shows the bitmap for the current orientation. While that bitmap is missing, it shows a
     * progress indicator and starts a retry timer instead. loadImage calls it again once a bitmap
     * arrives, and so does a tap on the default image, so each call must handle both states.
     */
    public final void setupImage(
        final View view, 
        boolean isPortrait, 
        final InAppMessage inAppMessage, 
        final MessageDialog dialog, 
        final Activity activity
    ) {
        final ImageView imageView = view.findViewById(R.id.com_selvedex_inappmessage_fullscreen_imageview);
        final ProgressBar imageProgressBar = view.findViewById(R.id.com_selvedex_inappmessage_fullscreen_progressbar);
        final FrameLayout imageProgressLayout = view.findViewById(R.id.com_selvedex_inappmessage_fullscreen_progressbar_layout);
        final ImageView defaultImageView = view.findViewById(R.id.com_selvedex_inappmessage_fullscreen_default_imageview);
        final LinearLayout defaultImageLayout = view.findViewById(R.id.com_selvedex_inappmessage_fullscreen_default_imageview_layout);
        final Bitmap src;

        if (isPortrait) {
            src = inAppMessage.portraitImage;
        } else {
            src = inAppMessage.landscapeImage;
        }

        // No bitmap yet: only the progress views are visible; the image and the default-image
        // fallback are hidden.
        if (src == null) {
            imageProgressBar.setVisibility(View.VISIBLE);
            imageProgressLayout.setVisibility(View.VISIBLE);
            imageView.setVisibility(View.GONE);
            defaultImageLayout.setVisibility(View.GONE);

            // Retry loading the image while the dialog is showing; fall back to the default image on finish
            countDownTimer = new CountDownTimer(9 * 1000, 3 * 1000) {
                @Override
                public void onTick(long millisUntilFinished) {
                    // Once the dialog has closed, ticks start no more loads even though the timer
                    // keeps running.
                    if (dialog != null && dialog.isShowing()) {
                        repository.executor.submit(() -> {
                            loadImage(inAppMessage, isPortrait, activity, view, dialog);
                        });
                    }
                }

                @Override
                public void onFinish() {
                    // Timeout with the dialog still up: the spinner is swapped for the default
                    // image. Tapping that image reruns setupImage, which starts a fresh timer if
                    // the bitmap is still missing.
                    if (dialog != null && dialog.isShowing()) {
                        activity.runOnUiThread(() -> {
                            defaultImageLayout.setVisibility(View.VISIBLE);
                            imageProgressLayout.setVisibility(View.GONE);
                            imageProgressBar.setVisibility(View.GONE);
                            imageView.setVisibility(View.GONE);
                        });

                        defaultImageView.setOnClickListener(v -> activity.runOnUiThread(() -> setupImage(view, isPortrait, inAppMessage, dialog, activity)));
                    }
                    cancel();
                }
            };
            countDownTimer.start();
        } else {
            // Bitmap present: clearing the timer makes any later loadImage run return at its first
            // check.
            if (countDownTimer != null) {
                countDownTimer.cancel();
                countDownTimer = null;
            }

            imageProgressBar.setVisibility(View.GONE);
            imageProgressLayout.setVisibility(View.GONE);
            imageView.setVisibility(View.VISIBLE);
            defaultImageLayout.setVisibility(View.GONE);
            imageView.setImageBitmap(src);
            // CENTER_CROP fills the view while keeping the aspect ratio, trimming whichever
            // dimension overflows.
            imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);

            // getActionId returns "" rather than null when the action JSON lacks action_id. So the
            // handler is attached whenever actionJson itself is non-null.
            if (inAppMessage.getActionId() != null) {
                imageView.setOnClickListener(new ButtonClickListener(
                    inAppMessage.campaignId,
                    inAppMessage.getActionId(),
                    inAppMessage.getActionType(),
                    inAppMessage.getActionArg(),
                    dialog,
                    () -> trackImageClick(inAppMessage),
                    repository
                ));
            }
        }
    }

    /**
     * Runs on the repository executor and returns at once if the timer has been cleared. On a hit,
     * it writes the looked-up bitmap, URL, download flag and click action into the message. It
     * then reschedules setupImage on the UI thread and stops the timer.
     */
    private void loadImage(final InAppMessage inAppMessage, boolean isPortrait, final Activity activity, final View view, final MessageDialog dialog) {
        if (countDownTimer == null) return;

        HashMap<String, Object> map = repository
            .getImageInfo(
                inAppMessage.campaignId,
                isPortrait ?
                "portrait" :
                    "landscape",
                true
            );
        // A null result changes nothing, and the next tick tries again.
        if(map != null) {
            if (isPortrait) {
                inAppMessage.portraitImage = (Bitmap) map.get("imageBitmap");
                inAppMessage.portraitImageUrl = (String) map.get("imageURL");
                inAppMessage.portraitImageDownloaded = (Boolean) map.get("isDownLoaded");
            } else {
                inAppMessage.landscapeImage = (Bitmap) map.get("imageBitmap");
                inAppMessage.landscapeImageUrl = (String) map.get("imageURL");
                inAppMessage.landscapeImageDownloaded = (Boolean) map.get("isDownLoaded");
            }
            // Replaces the message's action with the one stored alongside the image. Unparsable
            // JSON leaves actionJson null, so setupImage attaches no click handler.
            inAppMessage.setActionJson((String) map.get("clickAction"));
            // A dialog closed meanwhile leaves the timer of a newer message alone.
            activity.runOnUiThread(() -> {
                if (dialog.isShowing()) setupImage(view, isPortrait, inAppMessage, dialog, activity);
            });

            // Reads the shared field once into a local, so the null check and the cancel act on
            // the same timer.
            CountDownTimer timer = countDownTimer;
            if (timer != null && dialog.isShowing()) {
                timer.cancel();
                countDownTimer = null;
            }
        }
    }

    /**
     * Reports an image click. For the four action types that close the dialog, it also stops any
     * pending retry, so no retry outlives the click.
     */
    private void trackImageClick(final InAppMessage inAppMessage) {
        HashMap<String, Object> map = new HashMap<>();
        map.put("abx:gf:action_id", inAppMessage.getActionId());
        map.put("abx:gf:event_type", "click");
        map.put("abx:gf:campaign_id", inAppMessage.campaignId);
        notifyObservers(new ActionEvent(
            "abx",
            "in_app_message_action",
            CommonUtils.parseValueWithDataType(map, CommonUtils.FixType.PREFIX),
            0L,
            0L
        ));

        if ("close".equals(inAppMessage.getActionType()) ||
                "weblink_and_close".equals(inAppMessage.getActionType()) ||
                "deeplink_and_close".equals(inAppMessage.getActionType()) ||
                "dont_show_me_today_and_close".equals(inAppMessage.getActionType())
        ) {
            if (countDownTimer != null) {
                countDownTimer.cancel();
                countDownTimer = null;
            }
        }
    }

    /**
     * Sets the title and body text and colors, then the text panel's background. An align value
     * other than center, right or left, such as "justify", leaves the gravity defined by the
     * layout.
     */
    public final void setupText(final View view, final InAppMessage inAppMessage) {
        RelativeLayout textLayout = view.findViewById(R.id.com_selvedex_inappmessage_text_layout);

        TextView titleTextView = view.findViewById(R.id.com_selvedex_inappmessage_title);
        titleTextView.setText(inAppMessage.title);
        titleTextView.setTextColor(Color.parseColor(inAppMessage.titleColor));

        TextView bodyTextView = view.findViewById(R.id.com_selvedex_inappmessage_body);
        bodyTextView.setText(inAppMessage.body);
        bodyTextView.setTextColor(Color.parseColor(inAppMessage.bodyColor));

        if (Alignment.CENTER.getValue().equals(inAppMessage.textAlign)) {
            titleTextView.setGravity(Gravity.CENTER);
            bodyTextView.setGravity(Gravity.CENTER);
        } else if (Alignment.RIGHT.getValue().equals(inAppMessage.textAlign)) {
            titleTextView.setGravity(Gravity.RIGHT);
            bodyTextView.setGravity(Gravity.RIGHT);
        } else if (Alignment.LEFT.getValue().equals(inAppMessage.textAlign)) {
            titleTextView.setGravity(Gravity.LEFT);
            bodyTextView.setGravity(Gravity.LEFT);
        }
        // This is "#FFFFFF" when the message carried the string "null" for this color.
        textLayout.setBackgroundColor(Color.parseColor(inAppMessage.textLayoutColor));
    }

    /**
     * Used for zero buttons and for unsupported counts; both rows are hidden, so no button row
     * takes space.
     */
    public final void hideButtons(final View view) {
        LinearLayout singleContainer = view.findViewById(R.id.com_selvedex_inappmessage_fullscreen_button_layout_single);
        LinearLayout dualContainer = view.findViewById(R.id.com_selvedex_inappmessage_fullscreen_button_layout_dual);
        singleContainer.setVisibility(View.GONE);
        dualContainer.setVisibility(View.GONE);
    }

    /**
     * Index 0 fills the left button and index 1 the right, following the order of the buttons
     * array.
     */
    public void setupDualButtons(final View view, final MessageDialog dialog, final InAppMessage inAppMessage, final Activity activity) {   
        LinearLayout singleContainer = view.findViewById(R.id.com_selvedex_inappmessage_fullscreen_button_layout_single);
        LinearLayout dualContainer = view.findViewById(R.id.com_selvedex_inappmessage_fullscreen_button_layout_dual);
        dualContainer.setVisibility(View.VISIBLE);
        singleContainer.setVisibility(View.GONE);
        Button leftButton = view.findViewById(R.id.com_selvedex_inappmessage_fullscreen_button_dual_first);
        Button rightButton = view.findViewById(R.id.com_selvedex_inappmessage_fullscreen_button_dual_second);

        setupButton(dialog, leftButton, inAppMessage, 0);
        setupButton(dialog, rightButton, inAppMessage, 1);
    }

    /**
     * Styles one button from buttons[buttonNumber], and each field falls back on its own when
     * missing. Example: {"text":"OK"} gives the label OK, black text, a black 5 px border and a
     * white fill.
     */
    public void setupButton(final MessageDialog dialog, Button button, final InAppMessage inAppMessage, int buttonNumber) {
        String buttonText = null;
        try {
            buttonText = inAppMessage.buttons.getJSONObject(buttonNumber).getString("text");
        } catch (JSONException | NullPointerException e) {
            // keep silent
        }
        // buttonText stays null when "text" is missing, leaving the button without a label.
        button.setText(buttonText);

        String textColor = "#000000";
        try {
            textColor = inAppMessage.buttons.getJSONObject(buttonNumber).getString("text_color");
        } catch (JSONException | NullPointerException e) {
            // keep silent
        }
        button.setTextColor(Color.parseColor(textColor));

        GradientDrawable shape = new GradientDrawable();
        shape.setShape(GradientDrawable.RECTANGLE);

        String borderColor = "#000000";
        try {
            borderColor = inAppMessage.buttons.getJSONObject(buttonNumber).getString("border_color");
        } catch (JSONException | NullPointerException e) {
            // keep silent
        }
        // The stroke width is 5 raw pixels, not scaled for screen density.
        shape.setStroke(5, Color.parseColor(borderColor));

        String bgColor = "#FFFFFF";
        try {
            bgColor = inAppMessage.buttons.getJSONObject(buttonNumber).getString("bg_color");
        } catch (JSONException | NullPointerException e) {
            // keep silent
        }
        shape.setColor(Color.parseColor(bgColor));

        // setBackground exists from API 16; older versions use the setBackgroundDrawable
        // equivalent.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            button.setBackground(shape);
        } else {
            button.setBackgroundDrawable(shape);
        }
        // The listener performs this button's own action, then runs trackButtonClick for this
        // index as its callback.
        button.setOnClickListener(new ButtonClickListener(
            inAppMessage.campaignId,
            inAppMessage.getButtonActionId(buttonNumber), 
            inAppMessage.getButtonActionType(buttonNumber),
            inAppMessage.getButtonActionArg(buttonNumber), 
            dialog,
                () -> trackButtonClick(inAppMessage, buttonNumber),
                repository
            ));
    }

    /**
     * Reports a button click with that button's action id. For the four closing action types, it
     * also stops any pending image retry.
     */
    private void trackButtonClick(final InAppMessage inAppMessage, final int buttonNumber) {
        HashMap<String, Object> map = new HashMap<>();
        map.put("abx:gf:event_type", "click");
        map.put("abx:gf:action_id", inAppMessage.getButtonActionId(buttonNumber));
        map.put("abx:gf:campaign_id", inAppMessage.campaignId);
        notifyObservers(new ActionEvent(
            "abx",
            "in_app_message_action",
            CommonUtils.parseValueWithDataType(map, CommonUtils.FixType.PREFIX),
            0L,
            0L
        ));

        if (
                "close".equals(inAppMessage.getButtonActionType(buttonNumber)) ||
                        "weblink_and_close".equals(inAppMessage.getButtonActionType(buttonNumber)) ||
                        "deeplink_and_close".equals(inAppMessage.getButtonActionType(buttonNumber)) ||
                        "dont_show_me_today_and_close".equals(inAppMessage.getButtonActionType(buttonNumber))
        ) {
            if (countDownTimer != null) {
                countDownTimer.cancel();
                countDownTimer = null;
            }
        }
    }

    /**
     * Duplicates are kept, so an observer added twice receives each event twice.
     */
    public void addObserver(IObserver<ActionEvent> observer) {
        observers.add(observer);
    }

    /**
     * Delivers synchronously on the caller's thread, in registration order, so AbxController from
     * the constructor comes first.
     */
    public void notifyObservers(ActionEvent event) {
        for (IObserver<ActionEvent> observer : observers) {
            observer.update(event);
        }
    }
}
