package app.event;

import io.selvedex.sdk.utils.CommonUtils;

import java.util.HashMap;
import java.util.Map;

/**
 * An event the SDK tracks before it becomes an EventModel. Its parts are read under several names
 * by the SDK classes: appKey is the category ("abx" or "custom"), eventType and trackingId are the
 * event name, and properties is the params map itself.
 */
public class ActionEvent {
    public final String eventId;
    public final String sessionId;
    public final String category, appKey;
    public final String name, eventType, trackingId;
    public Map<String, Object> params, properties;
    public final long elapsedTime, uptime;
    public final long sessionOrderNo, eventOrderNo;
    public final String timestamp;
    public String contentId;

    public ActionEvent(String category, String name, Map<String, Object> params, long elapsedTime, long uptime) {
        this(CommonUtils.randomUUIDWithCurrentTime(), null, category, name, params, elapsedTime, uptime, 0, 0, null);
    }

    public ActionEvent(String eventId, String sessionId, String category, String name, Map<String, Object> params,
                       long elapsedTime, long uptime, String timestamp) {
        this(eventId, sessionId, category, name, params, elapsedTime, uptime, 0, 0, timestamp);
    }

    /**
     * sessionId is the id of the previous event; zero order numbers and a null timestamp are filled
     * in when the EventModel is built.
     */
    public ActionEvent(String eventId, String sessionId, String category, String name, Map<String, Object> params,
                       long elapsedTime, long uptime, long sessionOrderNo, long eventOrderNo, String timestamp) {
        this.eventId = eventId;
        this.sessionId = sessionId;
        this.category = this.appKey = category;
        this.name = this.eventType = this.trackingId = name;
        this.params = this.properties = params == null ? new HashMap<>() : params;
        this.elapsedTime = elapsedTime;
        this.uptime = uptime;
        this.sessionOrderNo = sessionOrderNo;
        this.eventOrderNo = eventOrderNo;
        this.timestamp = timestamp;
    }
}
