package fenralix.app.receiver;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.PowerManager;
import android.util.SparseArray;

/**
 * GCM 메시지(com.google.android.c2dm.intent.RECEIVE)를 받아, 처리가 끝날 때까지 기기가 잠들지 않도록 wake lock 을 잡고
 * GcmMessageHandler 서비스에 넘긴다. 서비스는 끝나면 completeWakefulIntent 로 wake lock 을 놓는다.
 */
public class GcmBroadcastReceiver extends BroadcastReceiver {
    private static final String EXTRA_WAKE_LOCK_ID = "fenralix.app.receiver.wakelockid";
    private static final SparseArray<PowerManager.WakeLock> mActiveWakeLocks = new SparseArray<PowerManager.WakeLock>();
    private static int mNextId = 1;

    @Override
    public void onReceive(Context context, Intent intent) {
        Intent service = new Intent(intent).setComponent(new ComponentName(context.getPackageName(), GcmMessageHandler.class.getName()));
        synchronized (mActiveWakeLocks) {
            int id = mNextId++;
            service.putExtra(EXTRA_WAKE_LOCK_ID, id);
            if (context.startService(service) != null) {
                // 서비스가 끝내지 못하는 경우를 대비해 1분 뒤에는 저절로 풀린다
                PowerManager pm = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
                PowerManager.WakeLock wakeLock = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "fenralix:gcm");
                wakeLock.setReferenceCounted(false);
                wakeLock.acquire(60 * 1000);
                mActiveWakeLocks.put(id, wakeLock);
            }
        }
        if (isOrderedBroadcast())
            setResultCode(Activity.RESULT_OK);
    }

    /** onReceive 가 intent 에 붙여 보낸 wake lock 을 놓는다. */
    public static void completeWakefulIntent(Intent intent) {
        int id = intent == null ? 0 : intent.getIntExtra(EXTRA_WAKE_LOCK_ID, 0);
        synchronized (mActiveWakeLocks) {
            PowerManager.WakeLock wakeLock = mActiveWakeLocks.get(id);
            if (wakeLock != null) {
                wakeLock.release();
                mActiveWakeLocks.remove(id);
            }
        }
    }
}
