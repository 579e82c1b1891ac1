package fenralix.app.receiver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.os.Build;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.util.HashMap;
import java.util.List;

import fenralix.app.AppTestRunner;

/** FCM: the service the manifest hands Firebase's messaging events to keeps a new token and posts a push message. */
@RunWith(AppTestRunner.class)
public class FcmTest {
	static final Application app = RuntimeEnvironment.getApplication();

	/** The service Firebase finds for its messaging events in the app's manifest, started. */
	static FirebaseMessagingService messagingService() throws Exception {
		ResolveInfo info = app.getPackageManager().resolveService(new Intent("com.google.firebase.MESSAGING_EVENT").setPackage(app.getPackageName()), 0);
		return (FirebaseMessagingService) Robolectric.buildService(Class.forName(info.serviceInfo.name).asSubclass(Service.class)).create().get();
	}

	@Test
	public void newTokenIsKeptAsRegistrationId() throws Exception {
		messagingService().onNewToken("fcm-token-1");
		assertEquals("fcm-token-1", app.getSharedPreferences("fenralix_photo", 0).getString("gcm_reg_id", ""));
	}

	@Test
	public void pushMessageIsPostedAsNotification() throws Exception {
		messagingService().onMessageReceived(new RemoteMessage(new HashMap<>(), "이벤트", "새 상품이 나왔습니다."));
		List<Notification> posted = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications();
		assertEquals(1, posted.size());
		assertEquals("새 상품이 나왔습니다.", posted.get(0).extras.getCharSequence(Notification.EXTRA_TEXT).toString());
		// Android 8 and later shows a notification without a channel only for an app that targets an SDK before 8
		assertTrue(posted.get(0).getChannelId() != null || app.getApplicationInfo().targetSdkVersion < Build.VERSION_CODES.O);
	}
}
