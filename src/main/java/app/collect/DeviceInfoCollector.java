/*
 * Gathers device facts in one pass and writes them to the DataRegistry: the advertising ID and IDs
 * derived from it, screen size and orientation, network type, battery level and charging state,
 * language, country, time zone offset and the automatic time setting. Each value is stored with
 * priority 5 under this class name. The ID values, opt-out flag, country, time zone and time type
 * are marked to persist; the rest are not. While resolving the advertising ID, it compares the ID
 * with the stored GAID and notifies every registered observer when it has changed. Both collect
 * overloads run the same collectDeviceInfo.
 */
package app.collect;

import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.graphics.Point;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkCapabilities;
import android.net.NetworkInfo;
import android.os.BatteryManager;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.view.Display;
import android.view.WindowManager;

import com.google.android.gms.ads.identifier.AdvertisingIdClient;

import io.selvedex.sdk.component.AbxLog;
import io.selvedex.sdk.component.IObserver;
import io.selvedex.sdk.utils.CommonUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

import sdk.controller.ControllerCollectTask;
import app.event.ActionEvent;
import data.registry.DataRegistry;
import data.storage.ConfigValue;
import data.storage.StorageKey;
import app.util.DeeplinkUtils;

public class DeviceInfoCollector extends BaseCollector {
    /**
     * Source of system services, the content resolver, resources and battery status for each
     * collection pass.
     */
    public Context context;
    /**
     * Receivers of adid_changed events; each is called synchronously, in list order, during
     * collectDeviceInfo.
     */
    public List<IObserver<ActionEvent>> observers = new ArrayList<>();


    public DeviceInfoCollector(DataRegistry store, Context context) {
        super(store);
        this.context = context;
    }

    @Override
    public void collect() {
        this.collectDeviceInfo();
    }

    public void collectDeviceInfo() {
        AdvertisingIdClient.Info adInfo = null;
        // Any exception from the Google lookup is logged and leaves adInfo null, so the fallbacks
        // below apply.
        try {
            adInfo = AdvertisingIdClient.getAdvertisingIdInfo(this.context);
        } catch (Exception e) {
            AbxLog.w(Arrays.toString(e.getStackTrace()), true);
        }
        AdIdInfo adidInfo;
        // An empty Google ID also falls through. Amazon devices read advertising_id and
        // limit_ad_tracking from secure settings, where a limit value of 1 means limited. Other
        // devices get no ID and limited tracking.
        if (adInfo != null && !CommonUtils.isNullOrEmpty(adInfo.getId())) {
            adidInfo = new AdIdInfo(adInfo.getId(), adInfo.isLimitAdTrackingEnabled());
        } else if ("Amazon".equals(android.os.Build.MANUFACTURER)) {
            ContentResolver cr = this.context.getContentResolver();
            String advertisingId = android.provider.Settings.Secure.getString(cr, "advertising_id");
            boolean limitAdTracking =
                Settings.Secure.getInt(cr, "limit_ad_tracking", 0) == 1;
            adidInfo = new AdIdInfo(advertisingId, limitAdTracking);
        } else {
            adidInfo = new AdIdInfo(null, true);
        }

        String existingGaid = this.store.getString(StorageKey.STRING_GAID, null);
        // The stored GAID is empty rather than null when no ID was found before, so empty is
        // normalized to null. The current ID likewise counts as none when it is null or all zeros.
        String prevGaid = CommonUtils.isNullOrEmpty(existingGaid) ? null : existingGaid;
        String currGaid =
            adidInfo.id == null || adidInfo.id.equals("00000000-0000-0000-0000-000000000000") ? null
                : adidInfo.id;
        // Fires on any difference, including gaining or losing an ID. A stored empty value with no
        // current ID fires nothing.
        if (prevGaid != null && !prevGaid.equals(currGaid) ||
            prevGaid == null && currGaid != null) {
            //send adid changed event.
            HashMap<String, Object> attr = new HashMap<String, Object>();
            // The event carries the raw stored value and the raw current ID, not the normalized
            // ones, so prev_gaid may be empty and curr_gaid may be the all-zero ID.
            attr.put("prev_gaid", existingGaid);
            attr.put("curr_gaid", adidInfo.id);
            ActionEvent event = new ActionEvent("abx", "adid_changed",
                CommonUtils.parseValueWithDataType(attr, CommonUtils.FixType.PREFIX),
                0L, 0L);
            for (IObserver<ActionEvent> observer : observers) {
                observer.update(event);
            }
        }

        // ADID is written only when none is stored, so the first resolved value sticks across
        // runs. It falls back to uuid:<stored UUID>, or to null when there is no UUID.
        final String prevAdid = this.store.getString(StorageKey.STRING_ADID, null);
        if (prevAdid == null) {
            String adid = null;
            if (adidInfo.id != null && !adidInfo.id.equals("00000000-0000-0000-0000-000000000000")) {
                adid = adidInfo.id;
            } else {
                String uuid = this.store.getString(StorageKey.STRING_UUID, null);
                if (uuid != null) {
                    adid = "uuid:" + uuid;
                }
            }
            this.store.putUnit(new ConfigValue(StorageKey.STRING_ADID, adid, 5,
                DeviceInfoCollector.class.getName(), true));
        }
        // Unlike the change check above, an absent ID is stored here as an empty string rather
        // than null.
        String gaid =
            adidInfo.id == null || adidInfo.id.equals("00000000-0000-0000-0000-000000000000") ? ""
                : adidInfo.id;
        this.store.putUnit(
            new ConfigValue(StorageKey.STRING_GAID, gaid, 5,
                DeviceInfoCollector.class.getName(), true));
        this.reportBoolean(StorageKey.BOOLEAN_AD_ID_OPT_OUT, adidInfo.limitAdTracking, 5,
            true);

        // Digests the advertising ID, or the stored UUID when there is no usable ID, with a fixed
        // suffix appended, then prefixes iga:.
        String igawValue;
        if (adidInfo.id == null || adidInfo.id.equals("00000000-0000-0000-0000-000000000000")) {
            String uuid = this.store.getString(StorageKey.STRING_UUID, null);
            igawValue = "iga:" + DeeplinkUtils.digestId(uuid + "!gaWrk");
        } else {
            igawValue = "iga:" + DeeplinkUtils.digestId(adidInfo.id + "!gaWrk");
        }
        this.store.putUnit(
            new ConfigValue(StorageKey.STRING_IGAW_ID, igawValue, 5,
                DeviceInfoCollector.class.getName(), true));
        String resolution;
        WindowManager wm = (WindowManager) this.context.getSystemService(Context.WINDOW_SERVICE);
        if (wm == null) {
            resolution = null;
        } else {
            Display display = wm.getDefaultDisplay();
            Point size = new Point();
            display.getSize(size);
            // Reported in portrait order: in landscape the axes are swapped, so a 1920 by 1080
            // size gives 1080x1920.
            boolean isPortrait =
                this.context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT;
            if (isPortrait) {
                resolution = size.x + "x" + size.y;
            } else {
                resolution = size.y + "x" + size.x;
            }
        }

        this.store.putUnit(new ConfigValue(StorageKey.STRING_RESOLUTION, resolution, 5,
            DeviceInfoCollector.class.getName(), false));
        this.reportBoolean(StorageKey.BOOLEAN_IS_PORTRAIT,
            this.context.getResources().getConfiguration().orientation
                == Configuration.ORIENTATION_PORTRAIT, 5, false);

        String network = "unknown";
        ConnectivityManager conn =
            (ConnectivityManager) this.context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Network type is wifi, mobile or unknown. On API 23 and up the active network's
        // transports decide, with wifi checked first; other transports stay unknown. Older
        // releases check mobile before wifi, count connecting as well as connected, and leave
        // unknown on any exception.
        if (conn != null) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {

                Network net = conn.getActiveNetwork();
                if (net == null) {
                    network = "unknown";
                } else {
                    NetworkCapabilities actNw = conn.getNetworkCapabilities(net);
                    if (actNw == null) {
                        network = "unknown";
                    } else if (actNw.hasTransport(NetworkCapabilities.TRANSPORT_WIFI)) {
                        network = "wifi";
                    } else if (actNw.hasTransport(NetworkCapabilities.TRANSPORT_CELLULAR)) {
                        network = "mobile";
                    }
                }
            } else {
                try {
                    NetworkInfo mobile = conn.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
                    NetworkInfo wifi = conn.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
                    if (mobile != null && (
                        mobile.getState() == NetworkInfo.State.CONNECTED
                            || mobile.getState() == NetworkInfo.State.CONNECTING)) {
                        network = "mobile";
                    } else if (wifi != null && (
                        wifi.getState() == NetworkInfo.State.CONNECTED
                            || wifi.getState() == NetworkInfo.State.CONNECTING)) {
                        network = "wifi";
                    }
                } catch (Exception e) {
                    AbxLog.w(Arrays.toString(e.getStackTrace()), true);
                }
            }
        }
        this.store.putUnit(new ConfigValue(StorageKey.STRING_NETWORK, network, 5,
            DeviceInfoCollector.class.getName(), false));


        // With a null receiver, this only reads the current sticky battery broadcast and registers
        // nothing.
        Intent batteryStatus = this.context.registerReceiver(null, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
        int level = -1;
        int scale = -1;
        if (batteryStatus != null) {
            level = batteryStatus.getIntExtra(BatteryManager.EXTRA_LEVEL, -1);
            scale = batteryStatus.getIntExtra(BatteryManager.EXTRA_SCALE, -1);
        }

        // Level is a truncated percentage of scale: level 45 of scale 100 gives 45, and level 7 of
        // scale 8 gives 87.
        this.reportInt(StorageKey.INT_BATT_L, (int) (level / ((float) scale) * 100.0F), 5,
            false);

        // A second sticky read supplies the plug type; it stays -1 when unavailable, which matches
        // no charging source.
        Intent batteryStatus2 = this.context.registerReceiver(null, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
        int status = -1;
        if (batteryStatus2 != null) {
            status = batteryStatus2.getIntExtra(BatteryManager.EXTRA_PLUGGED, -1);
        }
        // true if charging (AC, USB or, from API 17, wireless)
        boolean isCharging = status == BatteryManager.BATTERY_PLUGGED_AC
            || status == BatteryManager.BATTERY_PLUGGED_USB;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            isCharging =
                isCharging || status == BatteryManager.BATTERY_PLUGGED_WIRELESS;
        }
        this.reportBoolean(StorageKey.BOOLEAN_BATT_C, isCharging, 5, false);

        String lang = "unknown";
        boolean attempted = false;
        // Language comes from the first configuration locale on API 24 and up. If that locale is
        // missing or empty, or the lookup throws, the default Locale is used, and unknown remains
        // only when both are empty. The code is uppercased, so en becomes EN.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            attempted = true;
            try {
                if (this.context != null && this.context.getResources() != null
                    && this.context.getResources().getConfiguration() != null
                    && this.context.getResources().getConfiguration().getLocales().size() > 0) {
                    String sLang =
                        this.context.getResources().getConfiguration().getLocales().get(0).getLanguage();
                    if (!CommonUtils.isNullOrEmpty(sLang)) {
                        lang = sLang.toUpperCase(Locale.US);
                    } else {
                        attempted = false;
                    }
                } else {
                    attempted = false;
                }
            } catch (Exception ignore) {
                attempted = false;
            }
        }

        if (!attempted) {
            String sLang = Locale.getDefault().getLanguage();
            if (!CommonUtils.isNullOrEmpty(sLang)) {
                lang = sLang.toUpperCase(Locale.US);
            }
        }

        this.store.putUnit(
            new ConfigValue(StorageKey.STRING_LANGUAGE, lang, 5, DeviceInfoCollector.class.getName(),
                false));


        String country = "unknown";
        try {
            TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            // The network country is used only with a ready SIM on a non-CDMA phone and a
            // non-empty ISO code. Otherwise, or on any exception, the default Locale's country is
            // used as it comes, without uppercasing.
            if (tm != null && tm.getSimState()
                == TelephonyManager.SIM_STATE_READY &&  tm.getPhoneType() != TelephonyManager.PHONE_TYPE_CDMA) {
               String cc = tm.getNetworkCountryIso();
                if(!CommonUtils.isNullOrEmpty(cc))
                    country = cc.toUpperCase(Locale.US);
                else
                    country = Locale.getDefault().getCountry();
            }
            else {
                country = Locale.getDefault().getCountry();
            }
        }
        catch (Exception ignore) {
            country = Locale.getDefault().getCountry();
        }

        this.store.putUnit(new ConfigValue(StorageKey.STRING_COUNTRY, country, 5, DeviceInfoCollector.class.getName(), true));

        int timezoneOffset = 0;
        try {
            // short display name has the form GMT+hh:mm
            TimeZone tz = TimeZone.getDefault();
            // Parses only a nine-character name: GMT+09:00 gives 9*60+0 = 540 minutes and
            // GMT-05:30 gives -330. Other lengths, such as a plain zone abbreviation, leave 0; a
            // parse error is logged and also leaves 0.
            String strTimeZone = tz.getDisplayName(tz.inDaylightTime(new Date()),
                TimeZone.SHORT);
            if (!CommonUtils.isNullOrEmpty(strTimeZone) && strTimeZone.length() == 9) {
                String[] timezoneTimes = strTimeZone.substring(4).split(":");
                timezoneOffset = Integer.valueOf(timezoneTimes[0]) * 60 + Integer.valueOf(
                    timezoneTimes[1]);
                if (strTimeZone.charAt(3) != '+') {
                    timezoneOffset *= -1;
                }
            }
        } catch (AssertionError | Exception e) {
            AbxLog.w(Arrays.toString(e.getStackTrace()), true);
        }
        this.reportInt(StorageKey.INT_TIME_ZONE_OFFSET, timezoneOffset, 5, true);

        int timeType = 0;//unknown
        int autoTime;
        // AUTO_TIME is read from Settings.Global on API 17 and up. A missing setting reads -1 and
        // keeps type 0.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            autoTime = Settings.Global.getInt(context.getContentResolver(),
                Settings.Global.AUTO_TIME, -1);
        } else {
            autoTime = Settings.System.getInt(context.getContentResolver(),
                Settings.System.AUTO_TIME, -1);
        }

        if (autoTime == 1) {
            timeType = 1; //automatic
        } else if (autoTime == 0) {
            timeType = 2; //manual
        }
        this.reportInt(StorageKey.INT_DEVICE_TIME_TYPE, timeType, 5, true);

    }


    /**
     * Runs the same collection, then signals completion. The task must be a ControllerCollectTask,
     * or the cast throws after collection has already run.
     */
    @Override
    public void collect(CollectTask task) {
        collectDeviceInfo();
        ((ControllerCollectTask) task).onCollected();
    }


    /**
     * Immutable pair of the resolved advertising ID, which may be null, and its limit-ad-tracking
     * flag.
     */
    public static class AdIdInfo {
        public final String id;
        public final boolean limitAdTracking;

        public AdIdInfo(String id, boolean limitAdTracking) {
            this.id = id;
            this.limitAdTracking = limitAdTracking;
        }
    }

}
