/*
 * Holds runtime settings read from the DataRegistry: the banned event list, a property size limit,
 * pause and all-stop switches, ping endpoint, version and period, an in-app message switch and
 * per-event sampling data. The constructor sets defaults, and load refreshes the fields from
 * stored values, treating -1 or null as absent and falling back to those same defaults.
 * isEventBlocked checks the banned list filled by load, so it reports nothing blocked until load
 * has run with a stored list. lookupIndex maps a JSON string value to an index through
 * HashIndexTable.
 */
package app.config;

import io.selvedex.sdk.component.AbxLog;

import java.util.Arrays;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import data.registry.DataRegistry;
import data.storage.StorageKey;
import app.util.DeeplinkUtils;

public class S3ConfigHandler {

    /**
     * Holds a shared instance, created when this holder class is first used, which happens on the
     * first read of INSTANCE.
     */
    public static class InstanceHolder {
        public static final S3ConfigHandler INSTANCE = new S3ConfigHandler();
    }

    public int propertyMaxSize;
    public JSONArray bannedEvents;
    public boolean selvedexAllStopped;
    public boolean selvedexPaused ;
    public String skIpPort;
    public int skPingVersion;
    public int skPingPeriodMs;
    public boolean inAppMessageActive;

    // 각 이벤트별 sampling 정보가 담겨있습니다.
    public JSONObject eventSamplingData;

    public S3ConfigHandler() {
        // These defaults match load's fallbacks, so the values are usable before load runs.
        this.propertyMaxSize = 100;
        this.skIpPort = "12700000000104200";
        this.skPingVersion = 1;
        this.skPingPeriodMs = 300 * 1000;
        this.inAppMessageActive = false;
    }

    public void load(DataRegistry store) {
        String blockedEvt = store.getString(StorageKey.STRING_S3_CONFIG_BLOCKED_EVTLIST, null);
        // A stored list that fails to parse leaves bannedEvents at its previous value. A missing
        // list clears it, which makes isEventBlocked report nothing blocked.
        if (blockedEvt != null) {
            try {
                bannedEvents = new JSONArray(blockedEvt);
            } catch (JSONException e) {
                AbxLog.e(Arrays.toString(e.getStackTrace()), true);
            }
        } else {
            bannedEvents = null;
        }

        store.getLong(StorageKey.LONG_S3_CONFIG_APP_SCAN_PERIOD, -1L);
        store.getLong(StorageKey.LONG_S3_CONFIG_APP_SCAN_STOP, -1L);

        long propertyKeyMax = store.getLong(StorageKey.LONG_S3_CONFIG_PROPERTY_KEY_MAX, -1L);
        if (propertyKeyMax == -1L) {
            // no server config: default property max size
            propertyMaxSize = 100;
        } else {
            propertyMaxSize = (int) propertyKeyMax;
        }

        long selvedexPause = store.getLong(StorageKey.LONG_S3_CONFIG_SELVEDEX_PAUSE, -1L);
        // Stored flags count as on only when exactly 1; -1 means absent and any other value means
        // off. For example, a stored 2 gives false.
        if (selvedexPause == -1L) {
            selvedexPaused = false;
        } else {
            selvedexPaused = selvedexPause == 1L;
        }

        long selvedexAllStop = store.getLong(StorageKey.LONG_S3_CONFIG_SELVEDEX_ALL_STOP, -1L);
        if (selvedexAllStop == -1L) {
            selvedexAllStopped = false;
        } else {
            selvedexAllStopped = selvedexAllStop == 1L;
        }

        // All stop implies pause, so code that checks only selvedexPaused also halts after an all
        // stop.
        if (selvedexAllStopped) {
            selvedexPaused = true;
        }

        String customSkIpPort = store.getString(StorageKey.STRING_S3_CONFIG_SK_IP_PORT, null);
        if (customSkIpPort != null) {
            skIpPort = customSkIpPort;
        } else {
            skIpPort = "12700000000104200";
        }

        // The ping version and period are read as ints and widened to long, so the comparison with
        // -1L behaves like a comparison with -1.
        long customSkPingVersion = store.getInt(StorageKey.INT_S3_CONFIG_SK_PING_VERSION, -1);
        if (customSkPingVersion == -1L) {
            skPingVersion = 1;
        } else {
            skPingVersion = (int) customSkPingVersion;
        }

        long skPingPeriodSecond = store.getInt(StorageKey.INT_S3_CONFIG_SK_PING_PERIOD_SECOND, -1);
        if (skPingPeriodSecond == -1L) {
            skPingPeriodMs = 300 * 1000;
        } else {
            // Stored seconds become milliseconds: 60 gives 60000, and a missing value gives
            // 300000.
            skPingPeriodMs = (int) skPingPeriodSecond * 1000;
        }

        long inAppMessageActive = store.getLong(StorageKey.LONG_S3_CONFIG_IN_APP_MESSAGE_ACTIVE, -1L);
        if (inAppMessageActive == -1L) {
            this.inAppMessageActive = false;
        } else {
            this.inAppMessageActive = inAppMessageActive == 1L;
        }

        String eventSamplings = store.getString(StorageKey.STRING_S3_CONFIG_EVENT_SAMPLING_DATA, null);
        // Unlike the banned list, a missing sampling entry yields an empty JSONObject, not null. A
        // parse failure keeps the previous object.
        if (eventSamplings != null) {
            try {
                eventSamplingData = new JSONObject(eventSamplings);
            } catch (JSONException e) {
                AbxLog.e(Arrays.toString(e.getStackTrace()), true);
            }
        } else {
            eventSamplingData = new JSONObject();
        }

        // Logs the resolved values; the ping period is shown in seconds.
        AbxLog.d("Initialized default value - selvedex pause       : " + selvedexPaused, true);
        AbxLog.d("Initialized default value - banned event list  : " + bannedEvents, true);
        AbxLog.d("Initialized default value - property max size  : " + propertyMaxSize, true);
        AbxLog.d("Initialized default value - selvedex all stop    : " + selvedexAllStopped, true);
        AbxLog.d("Initialized default value - sk ip port         : " + skIpPort, true);
        AbxLog.d("Initialized default value - sk ping version    : " + skPingVersion, true);
        AbxLog.d("Initialized default value - sk ping period sec : " + skPingPeriodMs / 1000, true);
        AbxLog.d("Initialized default value - inAppMessage active : " + this.inAppMessageActive, true);
        AbxLog.d("Initialized default value - eventSamplings : " + eventSamplingData, true);

    }


    /**
     * Looks up obj[key]; a missing key, or a digest not in HashIndexTable, gives -1. A non-String
     * value is digested as an empty string instead of its own text. A JSONException during get is
     * logged and also gives -1.
     */
    public final int lookupIndex(JSONObject obj, String key) {

        if (obj.has(key)) {
            Object rawValue;

            try {
                rawValue = obj.get(key);
                String hashS;

                if (!(rawValue instanceof String)) {
                    hashS = "";
                } else {
                    hashS = (String) rawValue;
                }
                hashS = DeeplinkUtils.digestKey(hashS);
                if (HashIndexTable.hashIndex.containsKey(hashS)) {
                    return HashIndexTable.hashIndex.get(hashS);
                }
            } catch (JSONException e) {
                AbxLog.e(Arrays.toString(e.getStackTrace()), true);
            }
        }
        return -1;
    }


    /*
    If event was blocked from server config response, return true.
    */
    public boolean isEventBlocked(String eventId, String type) {
        // Each banned entry must read prefix:id, with exactly one colon and a prefix of abx or
        // custom; the prefix must equal type and the id must equal eventId. For example, the entry
        // custom:purchase blocks eventId purchase of type custom but not of type abx, while
        // custom:a:b splits into three parts and is skipped.
        boolean isBlocked = false;
        if (bannedEvents == null || bannedEvents.length() == 0)
            return isBlocked;

        for (int i = 0; i < bannedEvents.length(); i++) {
            try {
                String[] splits = bannedEvents.getString(i).split(":");
                if (splits.length == 2 && (splits[0].equals("abx") || splits[0].equals("custom"))) {
                    if (type.equals("custom") && splits[0].equals("custom")) {
                        if (splits[1].equals(eventId)) {
                            isBlocked = true;
                            AbxLog.d("S3ConfigHandler :: custom event is blocked ! : " + eventId, true);
                            break;
                        }
                    } else if (type.equals("abx") && splits[0].equals("abx")) {
                        if (splits[1].equals(eventId)) {
                            isBlocked = true;
                            AbxLog.d("S3ConfigHandler :: ABX event is blocked ! : " + eventId, true);
                            break;
                        }
                    }
                }
            } catch (JSONException e) {
                // A JSONException for one entry is logged, and the remaining entries are still
                // checked.
                AbxLog.d("Blocked Event Exception " + e.getMessage(), true);
                AbxLog.d(Arrays.toString(e.getStackTrace()), true);
            }
        }

        return isBlocked;
    }


}
