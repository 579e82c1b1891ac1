/*
 * Shows each incoming Firebase message that carries a notification payload as a system
 * notification opening LogoActivity. It respects the "pushNotificationFlag" preference in
 * "fenralix_photo", where an absent value means on. The notification is built through reflection
 * on pre-API-11 devices or through NotificationCompat otherwise, and then gets sound and vibration
 * defaults. It is posted under this class's name as tag, with an id from a static counter that
 * cycles between 2019 and 6018.
 */
package fenralix.app.receiver;

import android.annotation.SuppressLint;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.util.Log;

import androidx.core.app.NotificationCompat;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

import fenralix.app.LogoActivity;
import fenralix.app.R;

public class FcmService extends FirebaseMessagingService {

    @SuppressLint("LongLogTag")
    @Override
    public void onMessageReceived(RemoteMessage message) {
        // Messages without a notification payload produce nothing.
        if(message.getNotification()!=null) {
            SharedPreferences prefs = getSharedPreferences("fenralix_photo", Context.MODE_PRIVATE);
            boolean flag = prefs.getBoolean("pushNotificationFlag", true);
            if (flag == false) return;

            String title = message.getNotification().getTitle();
            String body = message.getNotification().getBody();

            PendingIntent contentIntent;
            Notification notif;

            NotificationManager nm = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

            notif = new Notification(R.mipmap.ic_launcher, "", System.currentTimeMillis());
            notif.flags |= Notification.FLAG_AUTO_CANCEL;

            notif.defaults |= Notification.DEFAULT_SOUND;
            notif.defaults |= Notification.DEFAULT_VIBRATE;

            Intent notifyIntent = new Intent(getApplicationContext(), LogoActivity.class);
            notifyIntent
                    .addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP
                            | Intent.FLAG_ACTIVITY_NEW_TASK);
            // The request code matches the notification id, and FLAG_CANCEL_CURRENT replaces an
            // older PendingIntent with that code. Each visible notification therefore keeps its
            // own intent until the counter wraps.
            contentIntent = PendingIntent.getActivity(getApplicationContext(),
                    m_NotificationRef, notifyIntent,
                    PendingIntent.FLAG_CANCEL_CURRENT);

            // The reflective setLatestEventInfo call passes only the title. Any failure is logged,
            // and the notification is still posted.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {
                notif = new Notification();
                notif.icon = R.mipmap.ic_launcher;

                try {
                    Class<?> notifClass = notif.getClass();
                    Class partypes[] = new Class[4];
                    partypes[0] = Context.class;
                    partypes[1] = CharSequence.class;
                    partypes[2] = CharSequence.class;
                    partypes[3] = PendingIntent.class;
                    Method method = notifClass.getMethod("setLatestEventInfo", partypes);
                    method.invoke(notif, getApplicationContext(), title, null, contentIntent);
                } catch (NoSuchMethodException e) {
                    Log.w(TAG, "Method not found", e);
                } catch (IllegalAccessException e) {
                    Log.w(TAG, "Method not found", e);
                } catch (IllegalArgumentException e) {
                    Log.w(TAG, "Method not found", e);
                } catch (InvocationTargetException e) {
                    Log.w(TAG, "Method not found", e);
                }

            } else {
                // Title and body come straight from the payload, and either may be null.
                NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(
                        getApplicationContext()).setContentIntent(contentIntent)
                        .setSmallIcon(R.mipmap.ic_launcher)
                        .setContentTitle(title).setContentText(body);
                notif = mBuilder.build();
            }
            notif.defaults |= Notification.DEFAULT_SOUND;
            notif.defaults |= Notification.DEFAULT_VIBRATE;

            // Tagging with the class name keeps these ids apart from untagged notifications with
            // the same numbers.
            nm.notify(FcmService.class.getName(), m_NotificationRef, notif);

            // Example: posting with id 6018 moves the counter to 6019, which hits
            // TOP_LIMIT_NOTIFICATION and resets it to 2019, so 4000 ids are used in turn.
            m_NotificationRef++;
            if (m_NotificationRef >= TOP_LIMIT_NOTIFICATION)
                m_NotificationRef = BOTTOM_LIMIT_NOTIFICATION;
        }
    }

    private static String TAG = "fenralix GcmMessageHandler";

    private static int BOTTOM_LIMIT_NOTIFICATION = 2019;
    private static int TOP_LIMIT_NOTIFICATION = 6019;
    /**
     * Static, so it is shared across instances of this class and restarts at 2019 with each new
     * process.
     */
    private static int m_NotificationRef = BOTTOM_LIMIT_NOTIFICATION;
}
