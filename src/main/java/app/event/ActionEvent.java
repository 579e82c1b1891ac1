package app.event;

import io.selvedex.sdk.utils.CommonUtils;

import java.util.HashMap;
import java.util.Map;

/**
 * An event the SDK tracks before it becomes an EventModel. The category is "abx" or "custom".
 */
public class ActionEvent {
    public final String eventId;
    public final String prevId;
    public final String category;
    public final String name;
    public Map<String, Object> params;
    public final long elapsedTime, uptime;
    public final long sessionOrderNo, eventOrderNo;
    public final String timestamp;
    public String contentId;

    public ActionEvent(String category, String name, Map<String, Object> params, long elapsedTime, long uptime) {
        this(CommonUtils.randomUUIDWithCurrentTime(), null, category, name, params, elapsedTime, uptime, 0, 0, null);
    }

    public ActionEvent(String eventId, String prevId, String category, String name, Map<String, Object> params,
                       long elapsedTime, long uptime, String timestamp) {
        this(eventId, prevId, category, name, params, elapsedTime, uptime, 0, 0, timestamp);
    }

    /**
     * prevId is the id of the previous event; zero order numbers and a null timestamp are filled
     * in when the EventModel is built.
     */
    public ActionEvent(String eventId, String prevId, String category, String name, Map<String, Object> params,
                       long elapsedTime, long uptime, long sessionOrderNo, long eventOrderNo, String timestamp) {
        this.eventId = eventId;
        this.prevId = prevId;
        this.category = category;
        this.name = name;
        this.params = params == null ? new HashMap<>() : params;
        this.elapsedTime = elapsedTime;
        this.uptime = uptime;
        this.sessionOrderNo = sessionOrderNo;
        this.eventOrderNo = eventOrderNo;
        this.timestamp = timestamp;
    }
}
