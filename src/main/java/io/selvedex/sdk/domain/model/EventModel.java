/*
 * Holds one tracked event as immutable fields and converts it to and from JSON under snake_case
 * keys. getJson writes every field, nesting location as its own object and turning params into a
 * JSONObject. from reads the same keys back with opt calls, so an absent key gives a null string,
 * a zero long or a null object instead of throwing. The param object is turned back into a map by
 * CommonUtils.getMapFromJSONObject, which maps JSON nulls to Java nulls.
 */
package io.selvedex.sdk.domain.model;

import io.selvedex.sdk.utils.CommonUtils;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * One event as sent to the bulk event API and kept in the unsent queue; getJson and from are
 * each other's inverse.
 */
public class EventModel {
    /**
     * A place given by an id string and optional coordinates; a null lat or lng is left out of the
     * JSON and read back as null.
     */
    public static class Location {
        public final String lwid;
        public final Double lat;
        public final Double lng;

        public Location(String lwid, Double lat, Double lng) {
            this.lwid = lwid;
            this.lat = lat;
            this.lng = lng;
        }
    }

    public final String firstOpenId, deeplinkId, openId, prevId, eventDatetime, group, eventName;
    public final Map<String, Object> params;
    /**
     * Primitive longs, so from turns a missing elapsed_time or uptime key into 0 rather than null.
     */
    public final long elapsedTime, uptime;
    public final String contentId, sessionId;
    public final Location location;
    public final String userId;
    public final JSONObject userProperties, ciProperties;

    public EventModel(String firstOpenId, String deeplinkId, String openId, String prevId, String eventDatetime, String group,
                      String eventName, Map<String, Object> params, long elapsedTime, long uptime, String contentId,
                      String sessionId, Location location, String userId, JSONObject userProperties, JSONObject ciProperties) {
        this.firstOpenId = firstOpenId;
        this.deeplinkId = deeplinkId;
        this.openId = openId;
        this.prevId = prevId;
        this.eventDatetime = eventDatetime;
        this.group = group;
        this.eventName = eventName;
        this.params = params;
        this.elapsedTime = elapsedTime;
        this.uptime = uptime;
        this.contentId = contentId;
        this.sessionId = sessionId;
        this.location = location;
        this.userId = userId;
        this.userProperties = userProperties;
        this.ciProperties = ciProperties;
    }

    public JSONObject getJson() throws JSONException {
        // org.json's put removes the key when the value is null, so every null field, including a
        // null location, is absent from the output rather than written as JSON null.
        JSONObject location = this.location == null ? null : new JSONObject().put("lwid", this.location.lwid)
                .put("lat", this.location.lat).put("lng", this.location.lng);
        // These key names must match the ones from reads; renaming one side only makes events
        // stored under the old name come back with that field empty.
        return new JSONObject().put("first_open_id", firstOpenId).put("deeplink_id", deeplinkId).put("open_id", openId)
                .put("prev_id", prevId).put("event_datetime", eventDatetime).put("group", group).put("event_name", eventName)
                .put("param", params == null ? null : new JSONObject(params)).put("elapsed_time", elapsedTime).put("uptime", uptime)
                .put("content_id", contentId).put("session_id", sessionId).put("location", location).put("user_id", userId)
                .put("user_properties", userProperties).put("ci", ciProperties);
    }

    public static EventModel from(JSONObject json) {
        JSONObject location = json.optJSONObject("location");
        return new EventModel(json.optString("first_open_id", null), json.optString("deeplink_id", null), json.optString("open_id", null),
                json.optString("prev_id", null), json.optString("event_datetime", null), json.optString("group", null),
                json.optString("event_name", null), CommonUtils.getMapFromJSONObject(json.optJSONObject("param")),
                json.optLong("elapsed_time"), json.optLong("uptime"), json.optString("content_id", null), json.optString("session_id", null),
                location == null ? null : new Location(location.optString("lwid", null), location.isNull("lat") ? null : location.optDouble("lat"), location.isNull("lng") ? null : location.optDouble("lng")),
                json.optString("user_id", null), json.optJSONObject("user_properties"), json.optJSONObject("ci"));
    }
}
