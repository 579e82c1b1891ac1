/*
 * Defines how a message dialog is built, the text alignment values a message stores, and the click
 * handler shared by the image and the buttons. ButtonClickListener performs its configured action
 * and then runs its callback, which the fullscreen factory uses for click tracking. Finally it
 * sends the action to ActionEventBus with a flag saying whether the action closes the dialog.
 */
package app.inappmessage;

import android.app.Activity;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.view.View;

import app.config.AppLifecycle;
import app.tracking.ActionEventBus;
import io.selvedex.sdk.component.AbxLog;
import io.selvedex.sdk.component.IObserver;

import java.text.SimpleDateFormat;
import java.util.Locale;
import java.util.TimeZone;

public interface MessageViewFactory {
    void createView(
        final Activity activity, 
        final InAppMessage inAppMessage, 
        final IObserver<MessageDialog> observer
    );
    
    public enum Alignment {
        /**
         * These strings match the "align" values in a message's text JSON.
         */
        CENTER("center"), RIGHT("right"), LEFT("left");
        public final String value;
    
        Alignment(String value) {
            this.value = value;
        }
        public String getValue() {
            return value;
        }
    }

     /**
      * Binds one clickable element to its action; actionUrl is parsed as a URI only for the link
      * actions.
      */
     public class ButtonClickListener implements View.OnClickListener {
        public String actionId;
        public String actionType;
        public String actionUrl;
        public Dialog dialog;
        public Runnable callback;
        public InAppMessageManager repository;
        public String campaignId;

        public ButtonClickListener(
            String campaignId,
            String actionId, 
            String actionType,
            String actionUrl, 
            Dialog dialog, 
            Runnable callback,
            InAppMessageManager repo
        ) {
            this.actionId = actionId;
            this.actionType = actionType;
            this.actionUrl = actionUrl;
            this.dialog = dialog;
            this.callback = callback;
            this.repository = repo;
            this.campaignId = campaignId;
        }

        @Override
        public void onClick(View view) {
            try {
                // do the click action
                if ("close".equals(this.actionType)) {
                    if (this.dialog != null)
                        this.dialog.dismiss();
                    AppLifecycle.AppLifecycleHolder.ShownState.shown.getAndSet(false);
                } else if ("weblink".equals(this.actionType)) {
                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(this.actionUrl));
                    try {
                        view.getContext().startActivity(intent);
                    } catch (ActivityNotFoundException e) {
                        AbxLog.d("ModalMessageViewFactory: ActivityNotFoundException, " +
                                "button action url was " + this.actionUrl, true);
                    }
                // action _and_close means dismiss dialog
                } else if ("deeplink_and_close".equals(this.actionType) || 
                            "weblink_and_close".equals(this.actionType)
                ) {
                    // The dialog is dismissed before the launch, so even a failed launch leaves it
                    // closed.
                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(this.actionUrl));
                    if (this.dialog != null)
                        this.dialog.dismiss();

                    try {
                        view.getContext().startActivity(intent);
                    } catch (ActivityNotFoundException e) {
                        AbxLog.d("ModalMessageViewFactory: ActivityNotFoundException, " +
                                "button action url was " + this.actionUrl, true);
                    }
                    AppLifecycle.AppLifecycleHolder.ShownState.shown.getAndSet(false);
                } else if ("dont_show_me_today_and_close".equals(this.actionType)) {
                    // With "EE" and English, the date formats as the short weekday, such as "Mon".
                    // diffServerTime adds the zone's raw offset, without daylight saving, to the
                    // UTC millis; at UTC+9 that adds 32,400,000 ms.
                    SimpleDateFormat simpleDateformat = new SimpleDateFormat("EE", Locale.ENGLISH);
                    long diffServerTime = System.currentTimeMillis() + TimeZone.getDefault().getRawOffset();
                    String day = simpleDateformat.format(System.currentTimeMillis());

                    repository.saveDontShowToday(this.campaignId, day, diffServerTime);
                    if (this.dialog != null)
                        this.dialog.dismiss();
                    AppLifecycle.AppLifecycleHolder.ShownState.shown.getAndSet(false);
                } else {
                    AbxLog.d("messageViewFactory: unknown button action '" + actionType + "'", true);
                }

                // The callback runs after the action, so tracking happens even when a link launch
                // failed.
                if (this.callback != null) {
                    this.callback.run();
                }

                // action _and_close means dismiss dialog
                boolean is_active = !"close".equals(this.actionType)
                    && !"deeplink_and_close".equals(this.actionType)
                    && !"weblink_and_close".equals(this.actionType)
                    && !"dont_show_me_today_and_close".equals(this.actionType);

                // The last argument is true exactly for the four closing types.
                ActionEventBus.ActionBusHolder.instance.dispatchAction(this.actionId, this.actionType,
                        this.actionUrl, !is_active);
            } catch (NullPointerException e) {
                AbxLog.d("NullPointerException in inAppMessage click action : " + e.toString(), true);
            }
        }
    }
}
