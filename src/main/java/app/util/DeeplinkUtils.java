package app.util;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.net.Uri;

import data.registry.DataRegistry;
import data.storage.ConfigValue;
import data.storage.StorageKey;
import io.selvedex.sdk.domain.model.SyncStatus;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

/**
 * State checks on the DataRegistry (GDPR, pause / stop flags, delete / restart sync) and the
 * handling of SDK deeplinks, which carry abx_tid / abx_tracker_id or point at an SDK app link.
 */
public class DeeplinkUtils {

    // region SDK state

    public static boolean isGdprSet(DataRegistry registry) {
        return registry.getLong(StorageKey.LONG_GDPR_FORGETME, 0L) == 1L;
    }

    /**
     * True when the user asked to be forgotten. If the server has not confirmed it yet,
     * retrySync runs so that the request is sent again.
     */
    public static boolean trySetGdprSync(DataRegistry registry, Runnable retrySync) {
        if (!isGdprSet(registry)) return false;
        if (registry.getLong(StorageKey.LONG_GDPR_FORGETME_SERVER_SYNC, 0L) != 1L) retrySync.run();
        return true;
    }

    public static boolean isAllStopped(DataRegistry registry) {
        return registry.getLong(StorageKey.LONG_S3_CONFIG_SELVEDEX_ALL_STOP, -1L) == 1L;
    }

    /**
     * An all stop pauses as well.
     */
    public static boolean isPaused(DataRegistry registry) {
        return registry.getLong(StorageKey.LONG_S3_CONFIG_SELVEDEX_PAUSE, -1L) == 1L || isAllStopped(registry);
    }

    public static boolean isPaused(DataRegistry registry, Runnable whenPaused) {
        boolean paused = isPaused(registry);
        if (paused) whenPaused.run();
        return paused;
    }

    public static boolean isTrackingPaused(DataRegistry registry) {
        return isPaused(registry);
    }

    public static boolean isBlocked(DataRegistry registry) {
        return isPaused(registry);
    }

    /**
     * Disabled by GDPR, by the remote pause / stop flags or by deleteUserDataAndStopSDK. A missing
     * registry (before startController) counts as not disabled.
     */
    public static boolean isDisabled(DataRegistry registry, Runnable retryGdprSync) {
        return registry != null && (trySetGdprSync(registry, retryGdprSync) || isBlocked(registry)
                || registry.getBoolean(StorageKey.BOOLEAN_IS_SDK_STOPPED, false));
    }

    public static boolean isAbxDisabled(DataRegistry registry) {
        return isDisabled(registry, () -> {});
    }

    public static boolean shouldSkipConnection(DataRegistry registry, Runnable retryGdprSync) {
        return isDisabled(registry, retryGdprSync) || getSyncStatus(registry) == SyncStatus.INIT_RESTART_NOT_SYNCED;
    }

    /**
     * Read from the stop flag and its server sync flag as clearAllData (delete) and onInitialize
     * (restart) store them: no stop flag is NORMAL, a true one a delete and a false one a restart,
     * each synced unless the sync flag says the server call failed.
     */
    public static SyncStatus getSyncStatus(DataRegistry registry) {
        Boolean stopped = registry.getBooleanOrNull(StorageKey.BOOLEAN_IS_SDK_STOPPED);
        Boolean flag = registry.getBooleanOrNull(StorageKey.BOOLEAN_IS_SDK_STOPPED_SERVER_SYNC);
        if (stopped == null) return SyncStatus.NORMAL;
        if (stopped) return Boolean.TRUE.equals(flag) ? SyncStatus.DELETE_SYNCED : SyncStatus.DELETE_NOT_SYNCED;
        return Boolean.TRUE.equals(flag) ? SyncStatus.INIT_RESTART_NOT_SYNCED : SyncStatus.INIT_RESTART_SYNCED;
    }

    /**
     * A stop flag stored without its sync flag (the server call never ended) is marked as not
     * synced, so the request is sent again.
     */
    public static void resetSyncState(DataRegistry registry) {
        Boolean stopped = registry.getBooleanOrNull(StorageKey.BOOLEAN_IS_SDK_STOPPED);
        if (stopped != null && registry.getBooleanOrNull(StorageKey.BOOLEAN_IS_SDK_STOPPED_SERVER_SYNC) == null) {
            registry.putUnit(new ConfigValue(StorageKey.BOOLEAN_IS_SDK_STOPPED_SERVER_SYNC, !stopped, 5,
                    DeeplinkUtils.class.getName(), true));
        }
    }

    // endregion

    // region deeplink

    public static Uri getActivityUri(Activity activity) {
        Intent intent = activity == null ? null : activity.getIntent();
        return intent == null ? null : intent.getData();
    }

    public static Uri getDeeplinkUri(Activity activity) {
        return getActivityUri(activity);
    }

    public static boolean isAbxApplink(Uri uri, String appKey) {
        String host = uri == null ? null : uri.getHost();
        return host != null && appKey != null && host.toLowerCase(Locale.US).startsWith(appKey.toLowerCase(Locale.US) + ".")
                && host.toLowerCase(Locale.US).contains("selvedex");
    }

    /**
     * A link counts once: an app link already marked is_used_abx_applink is no longer an SDK link.
     */
    public static boolean isSelvedexLink(Uri uri, DataRegistry registry) {
        if (uri == null || !uri.isHierarchical()) return false;
        return uri.getQueryParameter("abx_tid") != null || uri.getQueryParameter("abx_tracker_id") != null
                || (isAbxApplink(uri, registry.getString(StorageKey.STRING_APPKEY, null)) && uri.getQueryParameter("is_used_abx_applink") == null);
    }

    public static boolean hasDeeplink(Activity activity, DataRegistry registry) {
        return isSelvedexLink(getActivityUri(activity), registry);
    }

    public static boolean hasDeeplinkParams(Activity activity, DataRegistry registry) {
        return hasDeeplink(activity, registry);
    }

    public static boolean hasDeeplinkIntent(Intent intent, DataRegistry registry) {
        return intent != null && intent.getData() != null && isSelvedexLink(Uri.parse(Uri.decode(intent.getData().toString())), registry);
    }

    public static boolean hasIntentDeeplinkParams(Intent intent, DataRegistry registry) {
        return hasDeeplinkIntent(intent, registry);
    }

    /**
     * The deeplink_open attributes: the link itself and each of its query parameters.
     */
    public static Map<String, Object> parseDeeplink(String deeplink) {
        Map<String, Object> params = new HashMap<>();
        params.put("abx:deeplink_url", deeplink);
        Uri uri = Uri.parse(deeplink);
        if (uri.isHierarchical()) {
            for (String name : uri.getQueryParameterNames()) params.put(name, uri.getQueryParameter(name));
        }
        return params;
    }

    public static Map<String, Object> parseDeeplinkParams(String deeplink) {
        return parseDeeplink(deeplink);
    }

    /**
     * The link without the SDK's own query parameters; an SDK app link is marked used.
     */
    public static Uri removeSelvedexParameter(Uri uri, DataRegistry registry) {
        if (uri == null || !uri.isHierarchical()) return uri;
        Uri.Builder builder = uri.buildUpon().clearQuery();
        for (String name : uri.getQueryParameterNames()) {
            if (name.equals("abx_tid") || name.equals("abx_tracker_id")) continue;
            for (String value : uri.getQueryParameters(name)) builder.appendQueryParameter(name, value);
        }
        if (isAbxApplink(uri, registry.getString(StorageKey.STRING_APPKEY, null)) && uri.getQueryParameter("is_used_abx_applink") == null) {
            builder.appendQueryParameter("is_used_abx_applink", "true");
        }
        return builder.build();
    }

    /**
     * Writes the link back into the activity's intent without the SDK parameters, so a later
     * resume does not count it again.
     */
    public static void consumeDeeplink(Activity activity, DataRegistry registry) {
        Uri uri = getActivityUri(activity);
        if (uri != null) activity.getIntent().setData(removeSelvedexParameter(uri, registry));
    }

    public static void clearDeeplinkParams(Activity activity, DataRegistry registry) {
        consumeDeeplink(activity, registry);
    }

    // endregion

    // region device / misc

    /**
     * True while the app has never been updated since it was installed.
     */
    public static boolean isFirstRun(Context context) {
        try {
            PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            return info.firstInstallTime == info.lastUpdateTime;
        } catch (Exception e) {
            return false;
        }
    }

    public static boolean isAppInForeground(Context context) {
        ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        if (manager == null || manager.getRunningAppProcesses() == null) return false;
        for (ActivityManager.RunningAppProcessInfo process : manager.getRunningAppProcesses()) {
            if (process.processName.equals(context.getPackageName())) {
                return process.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND;
            }
        }
        return false;
    }

    public static String formatCurrentDate(String pattern) {
        return new SimpleDateFormat(pattern, Locale.US).format(new Date());
    }

    public static long toUnsignedByte(byte b) {
        return b & 0xFFL;
    }

    /**
     * Lower-case hex MD5 of the UTF-8 text.
     */
    public static String digestKey(String text) {
        try {
            StringBuilder hex = new StringBuilder();
            for (byte b : MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8))) {
                hex.append(String.format(Locale.US, "%02x", b));
            }
            return hex.toString();
        } catch (Exception e) {
            return "";
        }
    }

    public static String digestId(String text) {
        return digestKey(text);
    }

    // endregion
}
