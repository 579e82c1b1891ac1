/*
 * Persists refreshed Firebase Cloud Messaging tokens to local preferences. Each incoming message
 * that carries a notification payload becomes a system notification that opens LogoActivity,
 * unless the user has switched pushes off. Both callbacks use the same "fenralix_photo"
 * preferences file. Every posted notification takes its id and its PendingIntent request code from
 * a static counter that cycles through a fixed range, so successive messages stack rather than
 * replace each other.
 */
package fenralix.app.receiver;

import android.annotation.SuppressLint;
import android.app.Notification;
import android.app.NotificationChannel;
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

/**
 * Receives FCM token refreshes and notification messages. The token is stored in the
 * "fenralix_photo" preferences under "gcm_reg_id".
 */
public class FcmIDService extends FirebaseMessagingService {
    @SuppressLint("LongLogTag")
    @Override
    public void onNewToken(String token) {
        super.onNewToken(token);
		Log.d(TAG, "Refreshed token: " + token);
		// Stores the token locally only; nothing here sends it to a server.
		setRegistrationToServer(token);

    }

    @Override
    public void onMessageReceived(RemoteMessage message) {
        super.onMessageReceived(message);
        // Data-only messages are ignored. An absent "pushNotificationFlag" reads as true, so
        // notifications show until the flag is stored as false.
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
            // FLAG_CANCEL_CURRENT replaces any earlier PendingIntent with the same request code,
            // so an id reused after the counter wraps gets a fresh intent.
            contentIntent = PendingIntent.getActivity(getApplicationContext(),
                    m_NotificationRef, notifyIntent,
                    PendingIntent.FLAG_CANCEL_CURRENT);

            // Below API 11 the event info is set through reflection on setLatestEventInfo, with
            // the title only. A failed lookup or call is just logged, and the notification is
            // still posted.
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
                String channelId = "fenralix_push";
                // Android O and later require a channel; re-creating "fenralix_push" on each
                // message keeps the user's existing settings for it.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    nm.createNotificationChannel(new NotificationChannel(channelId,
                            "Notifications", NotificationManager.IMPORTANCE_DEFAULT));
                }
                NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(
                        getApplicationContext(), channelId).setContentIntent(contentIntent)
                        .setSmallIcon(R.mipmap.ic_launcher)
                        .setContentTitle(title).setContentText(body);
                notif = mBuilder.build();
            }
            notif.defaults |= Notification.DEFAULT_SOUND;
            notif.defaults |= Notification.DEFAULT_VIBRATE;

            // Posted with no tag, so it stays distinct from same-numbered notifications that the
            // other handlers post under a class-name tag.
            nm.notify(m_NotificationRef, notif);

            // Example: after id 6018 the counter reaches 6019, meets TOP_LIMIT_NOTIFICATION and
            // wraps to 2019, giving 4000 ids before one is reused.
            m_NotificationRef++;
            if (m_NotificationRef >= TOP_LIMIT_NOTIFICATION)
                m_NotificationRef = BOTTOM_LIMIT_NOTIFICATION;
        }
    }

    private void setRegistrationToServer(String gcmId) {
        // Null or empty tokens are skipped, keeping any stored value. commit() writes
        // synchronously, and its result is not checked.
        if(gcmId!=null && gcmId.isEmpty()==false) {
            //save in the user preferences
            SharedPreferences prefs = getSharedPreferences("fenralix_photo", Context.MODE_PRIVATE);
            SharedPreferences.Editor editor;
            editor = prefs.edit();
            editor.putString("gcm_reg_id", gcmId); //register pref contains register id
            editor.commit();
        }
    }


    private static String TAG = "fenralix GcmMessageHandler";

    private static int BOTTOM_LIMIT_NOTIFICATION = 2019;
    private static int TOP_LIMIT_NOTIFICATION = 6019;
    /**
     * Static, so it is shared by every instance of this class in the process and reset to 2019
     * when the process starts.
     */
    private static int m_NotificationRef = BOTTOM_LIMIT_NOTIFICATION;
}
