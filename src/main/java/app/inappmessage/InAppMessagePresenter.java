/*
 * Builds and shows a modal in-app message dialog from an InAppMessage, and reports impressions and
 * clicks as action events. createView moves the work onto the UI thread. There showInAppMessage
 * inflates one of three layouts by layout type, binds the image, text, buttons and close button,
 * sizes the modal from the screen, shows it and hands the dialog to the caller's observer. When
 * the image for the current orientation is missing, a CountDownTimer kept in the shared timer
 * field retries the fetch on the manager's executor. It stops when an image arrives, the time runs
 * out or the dialog closes. Events go synchronously to every registered observer.
 */
package app.inappmessage;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BlendMode;
import android.graphics.BlendModeColorFilter;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.os.Build;
import android.os.CountDownTimer;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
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
import io.selvedex.sdk.utils.CommonUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONException;

public class InAppMessagePresenter implements MessageViewFactory {
    // region field
    public List<IObserver<ActionEvent>> observers = new ArrayList<>();
    /**
     * The single image retry timer. setupImage creates it; a found image, dismissal, closing click
     * actions and fetchImage clear it. fetchImage reads it from the executor thread to decide
     * whether a retry is still wanted.
     */
    public CountDownTimer timer;
    /**
     * Supplies the executor and the image fetch, and is passed to every click listener.
     */
    public InAppMessageManager manager;
    // endregion

    public InAppMessagePresenter(InAppMessageManager manager) {
        // Every presenter starts with the controller singleton as its first observer, so
        // impression and click events reach it before any observer added later.
        addObserver(io.selvedex.sdk.configuration.AbxController.Holder.INSTANCE);
        this.manager = manager;
    }

    /**
     * Runs on the UI thread. Any exception during setup is caught and logged, including an
     * IllegalArgumentException from Color.parseColor on a bad color string, and the dialog is then
     * not shown.
     */
    private void showInAppMessage(Activity activity, IObserver observer, InAppMessage inAppMessage) {
        // A global flag. This class only reads it here and clears it in onDismissed, so while it
        // is true no second message opens.
        if (AppLifecycle.AppLifecycleHolder.ShownState.shown.get()) {
            AbxLog.d("InAppMessage already shown", true);
            return;
        }
        try {
            boolean isPortrait;
            MessageDialog inAppMessageDialog = new MessageDialog(activity, android.R.style.Theme_Translucent_NoTitleBar_Fullscreen);
            // Touching outside the dialog does not close it. Cancel and dismiss both route to
            // onDismissed, so cleanup runs however the dialog closes.
            inAppMessageDialog.setCanceledOnTouchOutside(false);
            inAppMessageDialog.setOnCancelListener(dialogInterface -> onDismissed(observer));
            inAppMessageDialog.setOnDismissListener(dialogInterface -> onDismissed(observer));
            isPortrait = activity.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT;

            View rootView;
            // The layout type picks both the inflated layout and which binders run. An unknown
            // type returns before anything is shown, so later steps such as showAndTrackImpression
            // see only these three values.
            if ("image_and_text".equals(inAppMessage.layoutType)) {
                rootView = activity.getLayoutInflater().inflate(R.layout.layout_modal_message_image_and_text, null);
                setupImage(rootView, isPortrait, inAppMessage, inAppMessageDialog, activity);
                bindHeaderAndMessage(rootView, inAppMessage);

            } else if ("image".equals(inAppMessage.layoutType)) {
                rootView = activity.getLayoutInflater().inflate(R.layout.layout_modal_message_image, null);
                setupImage(rootView, isPortrait, inAppMessage, inAppMessageDialog, activity);
            } else if ("text".equals(inAppMessage.layoutType)) {
                rootView = activity.getLayoutInflater().inflate(R.layout.layout_modal_message_text, null);
                bindHeaderAndMessage(rootView, inAppMessage);
            } else {
                AbxLog.d("createInAppMessage: unknown modal layout type", true);
                return;
            }

            inAppMessageDialog.setContentView(rootView);
            RelativeLayout modalContainer = rootView.findViewById(R.id.com_selvedex_inappmessage_modal_container);
            // The container behind the modal takes the dim color; the dialog theme is translucent
            // and fullscreen, so this color is drawn over the activity.
            modalContainer.setBackgroundColor(Color.parseColor(inAppMessage.dimColor));

            // Two buttons bind indexes 0 and 1 of the button JSON array, one button binds index 0,
            // and a count of zero or any other value hides both button rows.
            switch (inAppMessage.buttonCount) {
                case 2:
                    showDualButtons(rootView, inAppMessageDialog, inAppMessage, activity);
                    break;
                case 1:
                    LinearLayout singleButtonLayout = rootView.findViewById(R.id.com_selvedex_inappmessage_modal_button_layout_single);
                    LinearLayout dualButtonLayout = rootView.findViewById(R.id.com_selvedex_inappmessage_modal_button_layout_dual);
                    singleButtonLayout.setVisibility(View.VISIBLE);
                    dualButtonLayout.setVisibility(View.GONE);
                    Button singleButton = rootView.findViewById(R.id.com_selvedex_inappmessage_modal_button_single);
                    bindButton(inAppMessageDialog, singleButton, inAppMessage, 0);
                    break;
                case 0:
                    hideButtons(rootView);
                    break;
                default:
                    hideButtons(rootView);
                    AbxLog.e("CreateInAppMessage : Invalid button number!", true);
                    break;
            }
            // The order matters: sizing runs after the image and text are bound because it
            // measures the text and reads the landscape bitmap, and the observer receives the
            // dialog only after show.
            setupCloseButton(rootView, inAppMessageDialog, inAppMessage, observer);
            adjustLayoutSize(rootView, isPortrait, activity, inAppMessage);
            showAndTrackImpression(inAppMessageDialog, inAppMessage, isPortrait);
            // Passes the live dialog to the caller; onDismissed later passes null to the same
            // observer.
            observer.update(inAppMessageDialog);
        } catch (Exception e) {
            AbxLog.e("CreateInAppMessage : exception\n " + e, true);
        }
    }

    /**
     * Clears the shown flag, stops any pending image retry and tells the observer the dialog is
     * gone. Repeating it leaves the same state, but the observer receives null each time.
     */
    public final void onDismissed(IObserver<MessageDialog> observer) {
        AppLifecycle.AppLifecycleHolder.ShownState.shown.getAndSet(false);
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
        if (observer != null) {
            observer.update(null);
        }
    }

    /**
     * Returns the height the text needs when wrapped to at most 85% of the default display width,
     * with no height limit. Example: on a 1080 px wide display the text may be at most 918 px
     * wide, and the result is the height of the wrapped lines.
     */
    public static int measureHeight(TextView textView) {
        WindowManager wm = (WindowManager) textView.getContext().getSystemService(Context.WINDOW_SERVICE);
        Display display = wm.getDefaultDisplay();
        Point size = new Point();
        display.getSize(size);

        textView.measure(View.MeasureSpec.makeMeasureSpec((int) (size.x * 0.85), View.MeasureSpec.AT_MOST),
                View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));

        return textView.getMeasuredHeight();
    }

    @Override
    public void createView(Activity activity, InAppMessage inAppMessage, IObserver<MessageDialog> observer) {
        // Callers may be on any thread, so all view work is posted to the activity's UI thread.
        activity.runOnUiThread(() -> showInAppMessage(activity, observer, inAppMessage));
    }

    /**
     * Sets the modal's layout params from the screen size: in portrait the width is 85% of the
     * screen width, in landscape the height is 85% of the screen height. Text layouts get a square
     * modal, which can grow in portrait, and image layouts in landscape follow the image's aspect
     * ratio. Image layouts in portrait keep the height set by the layout file.
     */
    public void adjustLayoutSize(View rootView, boolean isPortrait, Activity activity, InAppMessage inAppMessage) {
        RelativeLayout modalLayout = rootView.findViewById(R.id.com_selvedex_inappmessage_modal);
        DisplayMetrics displayMetrics;
        int dispWidth;
        int dispHeight;

        double headerAndMessageHeightSum = 0;
        int headerHeight = 0;
        int messageHeight = 0;
        if (isPortrait) {
            displayMetrics = activity.getResources().getDisplayMetrics();
            dispWidth = (int) (displayMetrics.widthPixels * 0.85);
            modalLayout.getLayoutParams().width = dispWidth;
            if ("image_and_text".equals(inAppMessage.layoutType) || "text".equals(inAppMessage.layoutType)) {
                TextView headerText = rootView.findViewById(R.id.com_selvedex_inappmessage_modal_header_text);
                TextView messageText = rootView.findViewById(R.id.com_selvedex_inappmessage_modal_message_text);
                // Starts square. Example: a 1080 px wide screen gives dispWidth 918 and height
                // 918. If header plus message measure more than 642.6 px for text (70%), or more
                // than 550.8 px for image and text (60%), the height becomes 1377.
                modalLayout.getLayoutParams().height = dispWidth;
                try {
                    headerHeight = measureHeight(headerText);
                    messageHeight = measureHeight(messageText);
                } catch (NullPointerException e) {
                    AbxLog.d("InAppMessage setText : " + e, true);
                }
                headerAndMessageHeightSum = headerHeight + messageHeight;
                if (headerAndMessageHeightSum > dispWidth * 0.7 && "text".equals(inAppMessage.layoutType)) {
                    //Text가 표시되기에 해당 사이즈의 70%가 부족한 경우 사이즈를 150%로 증가시킨다.
                    modalLayout.getLayoutParams().height = (int) (dispWidth * 1.5);
                } else if (headerAndMessageHeightSum > dispWidth * 0.6 && "image_and_text".equals(inAppMessage.layoutType)) {
                    //Text가 표시되기에 해당 사이즈의 60%가 부족한 경우 사이즈를 150%로 증가시킨다.
                    modalLayout.getLayoutParams().height = (int) (dispWidth * 1.5);
                }
            }
        } else {
            displayMetrics = activity.getResources().getDisplayMetrics();
            dispHeight = (int) (displayMetrics.heightPixels * 0.85);
            modalLayout.getLayoutParams().height = dispHeight;
            if ("image_and_text".equals(inAppMessage.layoutType) || "text".equals(inAppMessage.layoutType)) {
                modalLayout.getLayoutParams().width = dispHeight;
            } else {
                // The width follows the bitmap's aspect ratio. Example: heightPixels 1080 gives
                // 918, and a 1600 by 900 image, ratio about 1.78, gives width 1632. With no bitmap
                // yet the modal is square until fetchImage calls this again.
                if (inAppMessage.landscapeImage != null) {
                    int imgWidth = inAppMessage.landscapeImage.getWidth();
                    int imgHeight = inAppMessage.landscapeImage.getHeight();
                    float aspectRatio = (float) imgWidth / (float) imgHeight;
                    modalLayout.getLayoutParams().width = (int) (aspectRatio * dispHeight);
                } else {
                    modalLayout.getLayoutParams().width = dispHeight;
                }
            }
        }
    }

    /**
     * Shows the bitmap for the current orientation when it is present; otherwise it shows a
     * progress view and starts the retry timer. fetchImage calls this again once a bitmap arrives,
     * and a tap on the placeholder calls it again to restart the retries.
     */
    public void setupImage(View rootView, boolean isPortrait, InAppMessage inAppMessage, MessageDialog messageDialog, Activity activity) {
        ImageView imageView = rootView.findViewById(R.id.com_selvedex_inappmessage_modal_imageview);
        ProgressBar progressBar = rootView.findViewById(R.id.com_adbirx_inappmessage_modal_progressbar);
        ImageView defaultImageView = rootView.findViewById(R.id.com_selvedex_inappmessage_modal_default_imageview);
        LinearLayout defaultImageLayout = rootView.findViewById(R.id.com_selvedex_inappmessage_modal_default_imageview_layout);
        FrameLayout processLayout = rootView.findViewById(R.id.com_adbirx_inappmessage_modal_progressbar_layout);

        Bitmap bitmap = isPortrait ? inAppMessage.portraitImage : inAppMessage.landscapeImage;
        if (bitmap == null) {

            processLayout.setVisibility(View.VISIBLE);
            progressBar.setVisibility(View.VISIBLE);
            imageView.setVisibility(View.GONE);
            defaultImageLayout.setVisibility(View.GONE);

            // Runs for 9 seconds with a tick every 3 seconds. CountDownTimer ticks once at start,
            // so this allows up to about three fetch attempts before onFinish. Each attempt runs
            // on the manager's executor, off the UI thread.
            timer  = new CountDownTimer(9000, 3000) {
                @Override
                public void onTick(long millisUntilFinished) {
                    // Skips the attempt once the dialog is gone, but the timer keeps counting
                    // until onFinish or cancel.
                    if (messageDialog == null || !messageDialog.isShowing()) {
                        return;
                    }

                    manager.executor.submit(() -> fetchImage(inAppMessage, isPortrait, rootView, activity, messageDialog));
                }

                @Override
                public void onFinish() {
                    // At the end, if the dialog is still open, the spinner is swapped for a
                    // default image. Tapping that image re-enters setupImage, which starts a fresh
                    // 9-second timer if the bitmap is still missing, or shows it if a late fetch
                    // has filled it in.
                    if (messageDialog == null || !messageDialog.isShowing()) {
                        cancel();
                    } else {
                        activity.runOnUiThread(() -> {
                            defaultImageLayout.setVisibility(View.VISIBLE);
                            processLayout.setVisibility(View.GONE);
                            progressBar.setVisibility(View.GONE);
                            imageView.setVisibility(View.GONE);
                        });
                        defaultImageView.setOnClickListener(view -> {
                            activity.runOnUiThread(() -> {
                                setupImage(rootView, isPortrait, inAppMessage, messageDialog, activity);
                            });
                        });
                        cancel();
                    }
                }
            };
            timer.start();
        } else {
            // A bitmap is present, so any retry still running is stopped before the image is
            // shown.
            if (timer != null) {
                timer.cancel();
                timer = null;
            }
            imageView.setVisibility(View.VISIBLE);
            progressBar.setVisibility(View.GONE);
            processLayout.setVisibility(View.GONE);
            defaultImageLayout.setVisibility(View.GONE);
            imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
            imageView.setImageBitmap(bitmap);
            // The image is clickable only when the message carries an image action id; the
            // callback reports the click through notifyObservers.
            if (inAppMessage.getActionId() != null) {
                imageView.setOnClickListener(new ButtonClickListener(
                        inAppMessage.campaignId,
                        inAppMessage.getActionId(),
                        inAppMessage.getActionType(),
                        inAppMessage.getActionArg(),
                        messageDialog,
                        ()->{ notifyObservers(inAppMessage); },
                        manager));
            }
        }
    }

    /**
     * Runs on the executor. A null timer means the image already arrived or the dialog closed, so
     * no fetch is made. On success the fetched values overwrite the message's fields for this
     * orientation and its click action, and the UI thread then resizes the modal and rebinds the
     * image. A null result changes nothing and leaves the next tick to try again.
     */
    private void fetchImage(InAppMessage inAppMessage, boolean isPortrait, View rootView, Activity activity, MessageDialog messageDialog) {
        if (timer == null) {
            return;
        }
        HashMap<String, Object> imageInfo;
        imageInfo = manager.fetchImageInfo(inAppMessage.campaignId, isPortrait ? "portrait" : "landscape", true);
        if (imageInfo != null) {
            if (isPortrait) {
                inAppMessage.portraitImage = (Bitmap) imageInfo.get("imageBitmap");
                inAppMessage.portraitImageUrl = (String) imageInfo.get("imageURL");
                inAppMessage.portraitImageDownloaded = (Boolean) imageInfo.get("isDownLoaded");
            } else {
                inAppMessage.landscapeImage = (Bitmap) imageInfo.get("imageBitmap");
                inAppMessage.landscapeImageUrl = (String) imageInfo.get("imageURL");
                inAppMessage.landscapeImageDownloaded = (Boolean) imageInfo.get("isDownLoaded");
            }
            inAppMessage.setActionJson((String) imageInfo.get("clickAction"));
            activity.runOnUiThread(() -> {
                // The dialog may have closed while the fetch ran; in that case no view is touched.
                if (!messageDialog.isShowing()) {
                    return;
                }
                adjustLayoutSize(rootView, isPortrait, activity, inAppMessage);
                setupImage(rootView, isPortrait, inAppMessage, messageDialog, activity);
                if (timer != null) {
                    timer.cancel();
                    timer = null;
                }
            });
        }
    }

    /**
     * Sends a click event for the image action, with the action id, event type and campaign id
     * converted by CommonUtils.parseValueWithDataType before dispatch.
     */
    private void notifyObservers(InAppMessage inAppMessage) {
        HashMap<String, Object> params = new HashMap<>();
        HashMap<String, Object> result;
        params.put("abx:gf:action_id", inAppMessage.getActionId());
        params.put("abx:gf:event_type", "click");
        params.put("abx:gf:campaign_id", inAppMessage.campaignId);
        result = CommonUtils.parseValueWithDataType(params, CommonUtils.FixType.PREFIX);
        dispatchEvent(new ActionEvent("abx", "in_app_message_action", result, 0, 0));

        // For the four action types that close the message, the retry timer is stopped too, so no
        // fetch is scheduled after the message goes away.
        if ("close".equals(inAppMessage.getActionType())
                || "weblink_and_close".equals(inAppMessage.getActionType())
                || "deeplink_and_close".equals(inAppMessage.getActionType())
                || "dont_show_me_today_and_close".equals(inAppMessage.getActionType())) {
            if (timer != null) {
                timer.cancel();
                timer = null;
            }
        }
    }

    /**
     * Color.parseColor throws on a null or malformed color, which aborts showInAppMessage through
     * its catch. A textAlign other than center, right or left keeps the gravity set by the layout
     * file.
     */
    public void bindHeaderAndMessage(View rootView, InAppMessage inAppMessage) {
        /* Header & Message */
        RelativeLayout textAndButtonLayout = rootView.findViewById(R.id.com_adbirx_inappmessage_modal_text_and_button_layout);
        TextView headerText = rootView.findViewById(R.id.com_selvedex_inappmessage_modal_header_text);
        TextView messageText = rootView.findViewById(R.id.com_selvedex_inappmessage_modal_message_text);

        headerText.setText(inAppMessage.title);
        headerText.setVisibility(View.VISIBLE);
        headerText.setTextColor(Color.parseColor(inAppMessage.titleColor));
        messageText.setText(inAppMessage.body);
        messageText.setVisibility(View.VISIBLE);
        messageText.setTextColor(Color.parseColor(inAppMessage.bodyColor));

        if ("center".equals(inAppMessage.textAlign)) {
            headerText.setGravity(Gravity.CENTER);
            messageText.setGravity(Gravity.CENTER);
        } else if ("right".equals(inAppMessage.textAlign)) {
            headerText.setGravity(Gravity.RIGHT);
            messageText.setGravity(Gravity.RIGHT);
        } else if ("left".equals(inAppMessage.textAlign)) {
            headerText.setGravity(Gravity.LEFT);
            messageText.setGravity(Gravity.LEFT);
        }
        textAndButtonLayout.setBackgroundColor(Color.parseColor(inAppMessage.textLayoutColor));
    }

    /**
     * Hides both button rows; used for zero buttons and for any count that is not supported.
     */
    public final void hideButtons(View rootView) {
        LinearLayout singleButtonLayout = rootView.findViewById(R.id.com_selvedex_inappmessage_modal_button_layout_single);
        LinearLayout dualButtonLayout = rootView.findViewById(R.id.com_selvedex_inappmessage_modal_button_layout_dual);
        singleButtonLayout.setVisibility(View.GONE);
        dualButtonLayout.setVisibility(View.GONE);
    }

    public void showDualButtons(View rootView, MessageDialog inAppMessageDialog, InAppMessage inAppMessage, Activity activity) {
        LinearLayout singleButtonLayout = rootView.findViewById(R.id.com_selvedex_inappmessage_modal_button_layout_single);
        LinearLayout dualButtonLayout = rootView.findViewById(R.id.com_selvedex_inappmessage_modal_button_layout_dual);
        singleButtonLayout.setVisibility(View.GONE);
        dualButtonLayout.setVisibility(View.VISIBLE);

        Button firstButton = rootView.findViewById(R.id.com_selvedex_inappmessage_modal_button_dual_first);
        Button secondButton = rootView.findViewById(R.id.com_selvedex_inappmessage_modal_button_dual_second);
        bindButton(inAppMessageDialog, firstButton, inAppMessage, 0);
        bindButton(inAppMessageDialog, secondButton, inAppMessage, 1);
    }

    /**
     * Each style value is read on its own, so a missing key falls back for that value only: no
     * text, black text, black border and white fill. A null buttons array makes every value fall
     * back. The listener carries the action for the same index and reports the click through
     * trackButtonClick.
     */
    public void bindButton(MessageDialog inAppMessageDialog, Button button, InAppMessage inAppMessage, int index) {
        String text = null;
        try {
            text = inAppMessage.buttons.getJSONObject(index).getString("text");
        } catch (JSONException | NullPointerException e) {

        }
        button.setText(text);
        String textColor = "#000000";
        try {
            textColor = inAppMessage.buttons.getJSONObject(index).getString("text_color");
        } catch (JSONException | NullPointerException e) {

        }
        button.setTextColor(Color.parseColor(textColor));
        GradientDrawable drawable = new GradientDrawable();
        drawable.setShape(GradientDrawable.RECTANGLE);
        String borderColor = "#000000";
        try {
            borderColor = inAppMessage.buttons.getJSONObject(index).getString("border_color");
        } catch (JSONException | NullPointerException e) {

        }
        // The border is 5 pixels wide and is not scaled for screen density.
        drawable.setStroke(5, Color.parseColor(borderColor));
        String bgColor = "#FFFFFF";
        try {
            bgColor = inAppMessage.buttons.getJSONObject(index).getString("bg_color");
        } catch (JSONException | NullPointerException e) {

        }
        drawable.setColor(Color.parseColor(bgColor));
        // setBackground exists from API 16; older releases use the deprecated
        // setBackgroundDrawable.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            button.setBackground(drawable);
        }
        else {
            button.setBackgroundDrawable(drawable);
        }
        button.setOnClickListener(new ButtonClickListener(
                inAppMessage.campaignId,
                inAppMessage.getButtonActionId(index),
                inAppMessage.getButtonActionType(index),
                inAppMessage.getButtonActionArg(index),
                inAppMessageDialog,
                ()->{ trackButtonClick(inAppMessage, index); },
                manager));
    }

    /**
     * Works like notifyObservers, but for the button at index, so both the action id and the
     * closing check come from that button's action.
     */
    private void trackButtonClick(InAppMessage inAppMessage, int index) {
        HashMap<String, Object> params = new HashMap<>();
        HashMap<String, Object> result;
        params.put("abx:gf:event_type", "click");
        params.put("abx:gf:action_id", inAppMessage.getButtonActionId(index));
        params.put("abx:gf:campaign_id", inAppMessage.campaignId);
        result = CommonUtils.parseValueWithDataType(params, CommonUtils.FixType.PREFIX);
        dispatchEvent(new ActionEvent("abx", "in_app_message_action", result, 0, 0));

        if ("close".equals(inAppMessage.getButtonActionType(index))
                || "weblink_and_close".equals(inAppMessage.getButtonActionType(index))
                || "deeplink_and_close".equals(inAppMessage.getButtonActionType(index))
                || "dont_show_me_today_and_close".equals(inAppMessage.getButtonActionType(index))) {
            if (timer != null) {
                timer.cancel();
                timer = null;
            }
        }
    }

    public void setupCloseButton(View rootView, MessageDialog inAppMessageDialog, InAppMessage inAppMessage, IObserver<MessageDialog> observer) {
        ImageButton cancelButton = rootView.findViewById(R.id.com_selvedex_inappmessage_modal_close_button);
        // Dismissing fires the dismiss listener, which already calls onDismissed, so cleanup runs
        // twice on this path.
        cancelButton.setOnClickListener(v -> {
            if (inAppMessageDialog != null) {
                inAppMessageDialog.dismiss();
            }
            onDismissed(observer);
        });

        int closeColor = Color.parseColor(inAppMessage.closeButtonColor);
        // BlendModeColorFilter exists from API 29; older releases use the PorterDuff form with the
        // same SRC_IN tint.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {
            cancelButton.setColorFilter(closeColor, PorterDuff.Mode.SRC_IN);
        } else {
            cancelButton.setColorFilter(new BlendModeColorFilter(closeColor, BlendMode.SRC_IN));
        }
        int borderColor = Color.parseColor(inAppMessage.closeButtonBorderColor);
        // The border drawable is tinted with its own color and set as the button background, apart
        // from the icon tint above.
        Drawable borderDrawable = rootView.getResources().getDrawable(R.drawable.ic_com_selvedex_inappmessage_cancel_button_border);
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {
            borderDrawable.setColorFilter(borderColor, PorterDuff.Mode.SRC_IN);
        } else {
            borderDrawable.setColorFilter(new BlendModeColorFilter(borderColor, BlendMode.SRC_IN));
        }
        cancelButton.setBackgroundDrawable(borderDrawable);
    }

    /**
     * Shows the dialog and sends an impression event only if the dialog is actually showing
     * afterwards. Image layouts add the URL, download flag and byte size of the bitmap for the
     * current orientation; with no bitmap yet those keys are left out.
     */
    public void showAndTrackImpression(MessageDialog inAppMessageDialog, InAppMessage inAppMessage, boolean isPortrait) {
        inAppMessageDialog.show();
        if (!inAppMessageDialog.isShowing()) {
            return;
        }

        HashMap<String, Object> params = new HashMap<>();
        HashMap<String, Object> result;
        params.put("abx:gf:event_type", "impression");
        params.put("abx:gf:campaign_id", inAppMessage.campaignId);
        if (!inAppMessage.layoutType.equals("text")) {
            if (isPortrait && inAppMessage.portraitImage != null) {
                params.put("abx:gf:image_url", inAppMessage.portraitImageUrl);
                params.put("abx:gf:is_image_downloaded", inAppMessage.isPortraitImageDownloaded());
                // getAllocationByteCount, from API 19, counts the memory allocated for the bitmap,
                // which can exceed the getByteCount value used on older releases.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                    params.put("abx:gf:image_size", inAppMessage.portraitImage.getAllocationByteCount());
                } else {
                    params.put("abx:gf:image_size", inAppMessage.portraitImage.getByteCount());
                }
            } else if (!isPortrait && inAppMessage.landscapeImage != null) {
                params.put("abx:gf:image_url", inAppMessage.landscapeImageUrl);
                params.put("abx:gf:is_image_downloaded", inAppMessage.isLandscapeImageDownloaded());
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                    params.put("abx:gf:image_size", inAppMessage.landscapeImage.getAllocationByteCount());
                } else {
                    params.put("abx:gf:image_size", inAppMessage.landscapeImage.getByteCount());
                }
            }
        }
        result = CommonUtils.parseValueWithDataType(params, CommonUtils.FixType.PREFIX);
        dispatchEvent(new ActionEvent("abx", "in_app_message_action", result, 0, 0));
    }

    /**
     * Observers are kept in a plain list with no duplicate check, so an observer added twice
     * receives each event twice.
     */
    public void addObserver(IObserver<ActionEvent> observer) {
        observers.add(observer);
    }

    /**
     * Delivers synchronously on the calling thread in registration order; the impression path runs
     * on the UI thread.
     */
    public void dispatchEvent(ActionEvent actionEvent) {
        for (IObserver<ActionEvent> observer: observers) {
            observer.update(actionEvent);
        }
    }
}
