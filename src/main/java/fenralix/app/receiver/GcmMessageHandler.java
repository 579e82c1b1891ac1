/*
 * Turns an incoming Google Cloud Messaging intent into a system notification that opens
 * LogoActivity; the wake lock is released through GcmBroadcastReceiver once handling ends.
 * onHandleIntent runs on the IntentService worker thread and reads the payload fields from the
 * intent extras. It builds a big-picture notification when an "imgurl" extra is present and a
 * plain one otherwise. Both paths post under this class's name as tag and take the id and
 * PendingIntent request code from a static counter, which advances once per handled message. A
 * "callapp" of "0" adds a "GoogleStore" extra for LogoActivity.
 */
package fenralix.app.receiver;

import android.app.IntentService;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;

import androidx.core.app.NotificationCompat;

import com.google.android.gms.gcm.GoogleCloudMessaging;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

import fenralix.app.LogoActivity;
import fenralix.app.R;
import fenralix.app.utils.Utils;

public class GcmMessageHandler extends IntentService {

    String messageType;

    /**
     * IntentService requires the name, which it uses for its worker thread.
     */
    public GcmMessageHandler() {
        super("GcmMessageHandler");
    }

    @Override
    public void onCreate() {
        super.onCreate();
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        GoogleCloudMessaging gcm = GoogleCloudMessaging.getInstance(this);
        messageType = gcm.getMessageType(intent);
        Context context = getApplicationContext();
        // Handling, including any image lookup, finishes before the wake lock is released, so the
        // device stays awake throughout.
        handleMessage(context, intent);
        // Release the wake lock provided by the WakefulBroadcastReceiver.
        GcmBroadcastReceiver.completeWakefulIntent(intent);
    }

    private void handleMessage(Context context, Intent intent)
    {
        // A null intent, possible when the system restarts the service, posts nothing and leaves
        // the counter unchanged.
        if ( intent == null ) return;
        Bundle extras = intent.getExtras();
        Log.e(TAG, "handleMessage");
        String ticker = intent.getStringExtra("ticker");
        String title = intent.getStringExtra("title");
        String message = intent.getStringExtra("message");
        String imgurl = intent.getStringExtra("imgurl");
        String callapp = intent.getStringExtra("callapp"); // 0: google store call
        String channelId = "fenralix_push";
        // The channel must exist before posting on Android O and later. Re-creating it each time
        // keeps the user's settings for it.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            ((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE)).createNotificationChannel(
                    new NotificationChannel(channelId, "Notifications", NotificationManager.IMPORTANCE_DEFAULT));
        }

        // An empty "imgurl" counts as absent and takes the plain path.
        if (imgurl != null && imgurl.equals("") == false) {
            // The explicit vibration pattern replaces the default vibration, which is masked out
            // of the defaults value.
            NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(context, channelId)
                    .setSmallIcon(R.mipmap.ic_launcher)
                    .setContentTitle(title)
                    .setContentText(message)
                    .setAutoCancel(true)
                    .setVibrate(new long[]{1000, 1000})
                    .setDefaults(19 & ~Notification.DEFAULT_VIBRATE);

            NotificationCompat.BigPictureStyle style = new NotificationCompat.BigPictureStyle(mBuilder);
            // The bitmap is obtained synchronously from Utils.getBitmapFromURL on the worker
            // thread, before the notification is posted.
            style.bigPicture(Utils.getBitmapFromURL(imgurl)).
                    setBigContentTitle(title).
                    setSummaryText(message);


            Intent notifyIntent = new Intent(context, LogoActivity.class);
            if (null != callapp && callapp.equals("0")) notifyIntent.putExtra("GoogleStore", true);
            notifyIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP
                            | Intent.FLAG_ACTIVITY_NEW_TASK);
            // The request code equals the notification id. FLAG_CANCEL_CURRENT replaces any older
            // PendingIntent with that code, so its GoogleStore extra is not left stale.
            PendingIntent contentIntent = PendingIntent.getActivity(context, m_NotificationRef, notifyIntent, PendingIntent.FLAG_CANCEL_CURRENT);
            mBuilder.setContentIntent(contentIntent);
            NotificationManager mNotificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

            mNotificationManager.notify(GcmMessageHandler.class.getName(), m_NotificationRef, style.build());
        } else {
            PendingIntent contentIntent;
            Notification notif;

            NotificationManager nm = (NotificationManager) context
                    .getSystemService(Context.NOTIFICATION_SERVICE);

            notif = new Notification(R.mipmap.ic_launcher, "", System.currentTimeMillis());
            notif.flags |= Notification.FLAG_AUTO_CANCEL;

            notif.defaults |= Notification.DEFAULT_SOUND;
            notif.defaults |= Notification.DEFAULT_VIBRATE;

            Intent notifyIntent = new Intent(context, LogoActivity.class);
            notifyIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
            if (null != callapp && callapp.equals("0")) notifyIntent.putExtra("GoogleStore", true);
            contentIntent = PendingIntent.getActivity(context, m_NotificationRef, notifyIntent, PendingIntent.FLAG_CANCEL_CURRENT);

            // Below API 11 the event info is set by reflection with the title only. Failures are
            // logged, and the notification still posts.
            if (android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.HONEYCOMB) {
                notif = new Notification();
                notif.icon = R.mipmap.ic_launcher;

                try {
                    Class notifClass = notif.getClass();
                    Class partypes[] = new Class[4];
                    partypes[0] = Context.class;
                    partypes[1] = CharSequence.class;
                    partypes[2] = CharSequence.class;
                    partypes[3] = PendingIntent.class;
                    Method method = notifClass.getMethod("setLatestEventInfo", partypes);
                    method.invoke(notif, context, title, null, contentIntent);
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
                NotificationCompat.Builder mBuilder =
                        new NotificationCompat.Builder(context, channelId).setContentIntent(contentIntent)
                                .setSmallIcon(R.mipmap.ic_launcher)
                                .setContentTitle(title).setContentText(message);
                notif = mBuilder.build();
            }
            notif.defaults |= Notification.DEFAULT_SOUND;
            notif.defaults |= Notification.DEFAULT_VIBRATE;

            nm.notify(GcmMessageHandler.class.getName(), m_NotificationRef, notif);
        }

        // Runs for both paths. Example: after id 6018 the counter becomes 6019, reaches
        // TOP_LIMIT_NOTIFICATION and wraps to 2019, so 4000 ids rotate.
        m_NotificationRef ++;
        if ( m_NotificationRef >= TOP_LIMIT_NOTIFICATION ) m_NotificationRef = BOTTOM_LIMIT_NOTIFICATION;
    }

    /**
     * Builds an intent that brings an existing LogoActivity to the front of its task instead of
     * starting a new instance. It does not touch the counter.
     */
    public static final Intent getContentIntent(Context context)
    {
        Intent reportIntent = new Intent(context.getApplicationContext(), LogoActivity.class);
        reportIntent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
        return reportIntent;
    }

    private static String TAG = "fenralix GcmMessageHandler";

    private static int BOTTOM_LIMIT_NOTIFICATION = 2019;
    private static int TOP_LIMIT_NOTIFICATION = 6019;
    /**
     * Static and separate from the FCM handlers' counters; it restarts at 2019 when the process
     * starts.
     */
    private static int m_NotificationRef = BOTTOM_LIMIT_NOTIFICATION;
}
