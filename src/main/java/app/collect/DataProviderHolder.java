/*
 * Builds one collector that writes fixed device and app facts into the registry, each as a
 * ConfigValue tagged with this class's name. collect writes them all in one pass, collect(task)
 * does the same and then signals the task, and refresh reruns the pass. Only the UUID and the
 * device id are marked to persist; every other value is written again on each pass.
 */
package app.collect;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;

import data.registry.DataRegistry;
import data.storage.ConfigValue;
import data.storage.StorageKey;
import io.selvedex.sdk.component.AbxLog;
import io.selvedex.sdk.configuration.CoreWrapper;
import sdk.controller.ControllerCollectTask;

import java.util.UUID;

/**
 * Holds the collector of the app and device facts that do not change while the app runs. It runs
 * before DeviceInfoCollector, which needs the UUID it creates on the first run.
 */
public class DataProviderHolder {
    public final BaseCollector dataProvider;

    /**
     * The anonymous collector keeps store and context for its whole life, so every later collect
     * reads and writes the same registry.
     */
    public DataProviderHolder(DataRegistry store, Context context) {
        dataProvider = new BaseCollector(store) {
            @Override
            public void collect() {
                // A UUID is created only when the registry has none yet; later passes keep the
                // stored one, which is why it is persisted.
                if (store.getString(StorageKey.STRING_UUID, null) == null) put(StorageKey.STRING_UUID, UUID.randomUUID().toString(), true);
                put(StorageKey.STRING_OS, "Android " + Build.VERSION.RELEASE, false);
                put(StorageKey.STRING_MODEL, Build.MODEL, false);
                put(StorageKey.STRING_VENDOR, Build.MANUFACTURER, false);
                put(StorageKey.STRING_PLATFORM, "android", false);
                put(StorageKey.STRING_API_VERSION, Build.VERSION.SDK_INT, false);
                put(StorageKey.STRING_SDK_VERSION, CoreWrapper.getSDKVersion(), false);
                put(StorageKey.STRING_PACKAGE_NAME, context.getPackageName(), false);
                put(StorageKey.STRING_DEVICE_ID, Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID), true);
                TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
                // Carrier is stored as null when the device gives no TelephonyManager.
                put(StorageKey.STRING_CARRIER, tm == null ? null : tm.getNetworkOperatorName(), false);
                // A device without the telephony feature is reported as Wi-Fi only.
                reportBoolean(StorageKey.BOOLEAN_IS_WIFI_ONLY, !context.getPackageManager().hasSystemFeature(PackageManager.FEATURE_TELEPHONY), 5, false);
                // If the package lookup fails, only the app version, build id and installer are
                // skipped; the values written above stay, and the failure is only logged.
                try {
                    PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
                    put(StorageKey.STRING_APP_VERSION, info.versionName, false);
                    put(StorageKey.STRING_BUILD_ID, info.getLongVersionCode(), false);
                    put(StorageKey.STRING_INSTALLER, context.getPackageManager().getInstallerPackageName(context.getPackageName()), false);
                } catch (Exception e) {
                    AbxLog.w("package info is not available: " + e, true);
                }
            }

            // The task must be a ControllerCollectTask, or the cast throws after the values are
            // already written.
            @Override
            public void collect(CollectTask task) {
                collect();
                ((ControllerCollectTask) task).onCollected();
            }

            // Wraps the value in a ConfigValue with this class's name as its source; persist
            // decides whether the value is kept as persistent.
            private void put(StorageKey key, Object value, boolean persist) {
                store.putUnit(new ConfigValue(key, value, 5, DataProviderHolder.class.getName(), persist));
            }
        };
    }

    public BaseCollector getDataProvider() {
        return dataProvider;
    }

    /**
     * Reruns the collection without a task, so no one is told when it ends.
     */
    public void refresh() {
        dataProvider.collect();
    }
}
