/*
 * Turns an ActionEvent into an EventModel by merging it with stored location, attribution ids,
 * session data and the user properties from the ModelSource. createEventModel mutates the event:
 * it creates a params map if none exists and writes the session and event order numbers into it,
 * drawing new numbers from registry counters when the event carries none. User properties are
 * split into two JSON objects by the "abxwalterci_" key prefix. Each key then gets an "abx:" or
 * "c:" prefix depending on whether it appears in the matching ApiEndpoints key set.
 */
package provider;

import app.api.ApiEndpoints;
import app.event.ActionEvent;
import data.storage.StorageKey;
import app.tracking.ModelSource;
import data.registry.DataRegistry;

import io.selvedex.sdk.component.AbxLog;
import io.selvedex.sdk.domain.model.EventModel;
import io.selvedex.sdk.domain.model.UserPropertyModel;
import io.selvedex.sdk.utils.CommonUtils;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * event must be assigned before createEventModel, because every step reads it.
 */
public class EventModelProvider {
    public ModelSource eventSource;
    public DataRegistry preferences;
    public ActionEvent event;
    public EventModelProvider(ModelSource eventSource, DataRegistry preferences) {
        this.eventSource = eventSource;
        this.preferences = preferences;
    }

    public EventModel createEventModel() {
        // Unset coordinates arrive as 0.0 rather than null.
        String lwid = preferences.getString(StorageKey.STRING_LOCATION_LWID, null);
        Double lat = preferences.getDouble(StorageKey.DOUBLE_LOCATION_LAT, 0.0);
        Double lng = preferences.getDouble(StorageKey.DOUBLE_LOCATION_LNG, 0.0);
        EventModel.Location location = new EventModel.Location(lwid, lat, lng);

        UserPropertyModel sourceModel = eventSource.getModel();

        if (event.params == null) {
            // Created on the event itself, so the caller's event keeps the order-number entries
            // added below.
            event.params = new HashMap<>();
        }

        long sessionOrderNo = 0;

        // An end_session event that arrives while the stored session counter is 0 gets no session
        // number and does not advance the counter. A null name throws here.
        if (event.name.equals("end_session") && preferences.getLong(StorageKey.LONG_SESSION_ORDER_NO, 0) == 0) {
            sessionOrderNo = 0;
        } else {
            // An event that already carries a non-zero number keeps it and leaves the counter
            // untouched; otherwise the stored counter is advanced and its returned value is used.
            sessionOrderNo = event.sessionOrderNo != 0 ? event.sessionOrderNo : preferences.incrementCounter(StorageKey.LONG_SESSION_ORDER_NO);
        }

        // Only positive numbers are recorded, for example 7 becomes the string "long:7"; the
        // end_session case above leaves the key out.
        if (sessionOrderNo > 0) {
            event.params.put("abx:session_order_no", "long:" + sessionOrderNo);
        }

        // Unlike the session number, the event number has no end_session exception and is always
        // written, under the same reuse-or-increment rule.
        long eventOrderNo = event.eventOrderNo != 0 ? event.eventOrderNo : preferences.incrementCounter(StorageKey.LONG_EVENT_ORDER_NO);

        event.params.put("abx:event_order_no", "long:" + eventOrderNo);
        String firstOpenId = preferences.getString(StorageKey.STRING_LAST_FIRSTOPEN_ID, null);
        String deeplinkId = preferences.getString(StorageKey.STRING_LAST_DEEPLINK_ID, null);
        String openId = preferences.getString(StorageKey.STRING_LAST_OPEN_ID, null);
        // A missing previous id falls back to the stored PREV_ID, and a missing timestamp to the
        // current UTC time.
        String prevId = event.prevId != null ? event.prevId : preferences.getString(StorageKey.STRING_PREV_ID, null);
        String timestamp = event.timestamp != null ? event.timestamp : CommonUtils.getCurrentUTCInDBFormat();
        String group = event.category;
        String eventName = event.name;
        Map<String, Object> params = event.params;
        long elapsedTime = event.elapsedTime;
        long uptime = event.uptime;
        String contentId = event.contentId;


        String lastSessionId = null;
        // An end_session event links to the last ended session, and every other event links to the
        // last created one.
        if ("end_session".equals(eventName)) {
            lastSessionId = preferences.getString(StorageKey.STRING_LAST_END_SESSION_ID, null);
        } else {
            lastSessionId = preferences.getString(StorageKey.STRING_LAST_CREATED_SESSION_ID, null);
        }

        String userId = sourceModel.id;

        JSONObject userAttributes = new JSONObject();
        try {
            // Keys with the "abxwalterci_" prefix are left to the second loop; for example "level"
            // becomes "abx:level" if listed in userPropertyKeys and "c:level" if not.
            for (Map.Entry<String, Object> entry : sourceModel.properties.entrySet()) {
                String key = entry.getKey();
                Object value = entry.getValue();
                if (key.startsWith("abxwalterci_")) {
                    continue;
                }
                if (ApiEndpoints.userPropertyKeys.contains(key)) {
                    userAttributes.put("abx:" + key, value);
                } else {
                    userAttributes.put("c:" + key, value);
                }
            }
        } catch (JSONException e) {
            // A JSONException stops the loop at the failing entry, and attributes added before it
            // are kept.
            AbxLog.e(Arrays.toString(e.getStackTrace()), true);
        }

        JSONObject ciAttributes = new JSONObject();
        try {
            for (Map.Entry<String, Object> entry : sourceModel.properties.entrySet()) {
                String key = entry.getKey();
                Object value = entry.getValue();

                if (key.startsWith("abxwalterci_")) {
                    // The prefix is stripped before the lookup, so "abxwalterci_tier" becomes
                    // "tier", is checked against ciKeys, and is stored as "abx:tier" or "c:tier".
                    key = key.replace("abxwalterci_", "");
                    if (ApiEndpoints.ciKeys.contains(key)) {
                        ciAttributes.put("abx:" + key, value);
                    } else {
                        ciAttributes.put("c:" + key, value);
                    }
                }
            }
        } catch (JSONException e) {
            AbxLog.e(Arrays.toString(e.getStackTrace()), true);
        }

        // The params map placed in the model is the same object the event holds, including the
        // order-number entries added above.
        return new EventModel(
                firstOpenId,
                deeplinkId,
                openId,
                prevId,
                timestamp,
                group,
                eventName,
                params,
                elapsedTime,
                uptime,
                contentId,
                lastSessionId,
                location,
                userId,
                userAttributes, ciAttributes);

    }
}
