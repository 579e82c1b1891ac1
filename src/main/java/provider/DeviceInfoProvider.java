/*
 * Assembles a CommonModel snapshot of device identity, hardware and app settings, almost entirely
 * from values in the DataRegistry. createDeviceInfo first asks the collector to gather device
 * info, then reads each key with a null, 0 or false default, so absent keys give empty fields
 * rather than errors. Two values bypass storage: getGaid reads a GAID from the app's manifest
 * meta-data, and areNotificationsEnabled queries the NotificationManager. The notification check
 * also pushes its result to every observer in the BooleanObserverHub, so each createDeviceInfo
 * call notifies those observers as a side effect.
 */
package provider;

import app.collect.DeviceInfoCollector;
import data.storage.StorageKey;
import app.tracking.BooleanObserverHub;
import data.registry.DataRegistry;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;

import io.selvedex.sdk.component.AbxLog;
import io.selvedex.sdk.component.IObserver;
import io.selvedex.sdk.domain.model.CommonModel;
import io.selvedex.sdk.domain.model.DeviceInfoModel;
import io.selvedex.sdk.domain.model.IdentityModel;
import io.selvedex.sdk.utils.CommonUtils;

import java.util.Arrays;

public class DeviceInfoProvider {
    public DeviceInfoCollector deviceInfoCollector;
    public Context context;
    public DataRegistry preferences;

    public DeviceInfoProvider(DataRegistry preferences, Context context, DeviceInfoCollector deviceInfoCollector) {
        this.preferences = preferences;
        this.context = context;
        this.deviceInfoCollector = deviceInfoCollector;
    }

    public CommonModel createDeviceInfo() {
        // Called before any read, so anything the collector writes to the registry during this
        // call is seen by the reads that follow.
        deviceInfoCollector.collectDeviceInfo();

        // A GAID set in the app's "SelvedexQaGaid" meta-data takes precedence over the stored one.
        // The notification flag is queried live rather than read from storage.
        IdentityModel identifier = new IdentityModel(
                preferences.getString(StorageKey.STRING_ADID, null),
                getGaid(context) == null ? preferences.getString(StorageKey.STRING_GAID, null) : getGaid(context),
                preferences.getString(StorageKey.STRING_UUID, null),
                preferences.getString(StorageKey.STRING_IDFA, null),
                preferences.getString(StorageKey.STRING_IDFV, null),
                preferences.getString(StorageKey.STRING_IGAW_ID, null),
                preferences.getBoolean(StorageKey.BOOLEAN_AD_ID_OPT_OUT, false),
                preferences.getString(StorageKey.STRING_DEVICE_ID, null),
                preferences.getString(StorageKey.STRING_REGISTRATION_ID, null),
                preferences.getBoolean(StorageKey.BOOLEAN_IS_PUSH_ENABLE, false),
                areNotificationsEnabled(context)
        );

        // Numeric and boolean hardware entries default to 0 and false when never stored, so an
        // unset time-zone offset or battery level reads the same as a stored 0.
        DeviceInfoModel hardware = new DeviceInfoModel(
                preferences.getString(StorageKey.STRING_OS, null),
                preferences.getString(StorageKey.STRING_MODEL, null),
                preferences.getString(StorageKey.STRING_VENDOR, null),
                preferences.getString(StorageKey.STRING_RESOLUTION, null),
                preferences.getString(StorageKey.STRING_PLATFORM, null),
                preferences.getString(StorageKey.STRING_CARRIER, null),
                preferences.getInt(StorageKey.INT_TIME_ZONE_OFFSET, 0),
                preferences.getInt(StorageKey.INT_DEVICE_TIME_TYPE, 0),
                preferences.getBoolean(StorageKey.BOOLEAN_IS_WIFI_ONLY, false),
                preferences.getBoolean(StorageKey.BOOLEAN_IS_PORTRAIT, false),
                preferences.getString(StorageKey.STRING_NETWORK, null),
                preferences.getString(StorageKey.STRING_LANGUAGE, null),
                preferences.getString(StorageKey.STRING_COUNTRY, null),
                preferences.getInt(StorageKey.INT_BATT_L, 0),
                preferences.getBoolean(StorageKey.BOOLEAN_BATT_C, false)
        );

        // The creation time is taken on each call, so two snapshots built moments apart differ in
        // this field even when storage is unchanged.
        return new CommonModel(
                CommonUtils.getCurrentUTCInDBFormat(),
                identifier,
                hardware,
                preferences.getString(StorageKey.STRING_PACKAGE_NAME, null),
                preferences.getString(StorageKey.STRING_APPKEY, null),
                preferences.getString(StorageKey.STRING_API_VERSION, null),
                preferences.getString(StorageKey.STRING_SDK_VERSION, null),
                preferences.getString(StorageKey.STRING_INSTALLER, null),
                preferences.getString(StorageKey.STRING_APP_VERSION, null),
                preferences.getString(StorageKey.STRING_BUILD_ID, null));
    }

    /**
     * Returns null when the package lookup fails, when the app declares no meta-data (metaData is
     * null, so getString throws and the exception is caught), or when the key is absent; a
     * non-null result overrides the stored GAID.
     */
    public final String getGaid(Context context) {
        try {
            ApplicationInfo ai = context.getPackageManager()
                    .getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            Bundle aBundle = ai.metaData;
            return aBundle.getString("SelvedexQaGaid");

        } catch (Exception e) { // no meta-data: the stored GAID is used instead
        }
        return null;
    }

    /**
     * Returns true unless the system reports notifications as off. On API 26 and later, the result
     * is also false when the push channel exists with importance NONE. A missing channel leaves only
     * the app-wide setting. On API 24–25 only the app-wide setting is checked. Below API 24 the result is
     * always true.
     */
    public final boolean areNotificationsEnabled(Context context) {

        // On an exception the method returns whatever value this variable held at that moment; a
        // failure before the first system query leaves it true.
        boolean areNotificationEnable = true;
        boolean isNotificationImportanceNone = false;
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                NotificationManager service = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
                // A null channel is an expected case handled below, not an error.
                NotificationChannel channel = service.getNotificationChannel("com.igaworks.v2.core.pushservice");
                areNotificationEnable = service.areNotificationsEnabled();

                if (channel != null) {
                    if (channel.getImportance() != NotificationManager.IMPORTANCE_NONE) {
                        isNotificationImportanceNone = false;
                    } else {
                        isNotificationImportanceNone = true;
                    }

                    // Worked cases: app-wide on and channel importance NONE gives false; app-wide
                    // off and channel LOW gives false; app-wide on and channel DEFAULT gives true.
                    if (!areNotificationEnable || isNotificationImportanceNone) {
                        areNotificationEnable = false;
                    } else {
                        areNotificationEnable = true;
                    }
                } else {
                    // without the push channel, only the app-wide setting applies
                    areNotificationEnable = service.areNotificationsEnabled();
                }

            } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                NotificationManager service = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
                areNotificationEnable = service.areNotificationsEnabled();
            } else {
                areNotificationEnable = true;
            }

            // Observers run inside the try, so an exception from one is logged and stops the
            // remaining observers, but the result already computed is still returned.
            Boolean areNotificationEnableCallback = areNotificationEnable;
            // The hub comes from the static ObserverHubHolder.instance field, so every call to
            // this method notifies the observer list held there.
            BooleanObserverHub observerHub = BooleanObserverHub.ObserverHubHolder.instance;
            for (IObserver<Boolean> observer : observerHub.observers) {
                observer.update(areNotificationEnableCallback);
            }

        } catch (Exception e) {
            // The catch only logs and never rethrows, so callers always receive a boolean.
            AbxLog.e("ERROR :: Can't get NotificationManagerCompat... please check your project library :: Msg : " + e.getMessage(), false);
            AbxLog.e(Arrays.toString(e.getStackTrace()), true);
        }

        return areNotificationEnable;
    }
}
