package app.model;

import io.selvedex.sdk.domain.model.EventModel;

import java.util.Queue;
import java.util.concurrent.ConcurrentLinkedQueue;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Events sent together in one bulk request.
 */
public class EventPackage {
    public final Queue<EventModel> events;

    public EventPackage(Queue<EventModel> events) {
        this.events = events;
    }

    /**
     * Reads {"eventModels": [...]} as EventQueueManager.saveUnsentPackages writes it; null when it
     * holds no events.
     */
    public static EventPackage fromJson(JSONObject json) {
        JSONArray array = json.optJSONArray("eventModels");
        Queue<EventModel> events = new ConcurrentLinkedQueue<>();
        for (int i = 0; array != null && i < array.length(); i++) {
            JSONObject event = array.optJSONObject(i);
            if (event != null) events.offer(EventModel.from(event));
        }
        return events.isEmpty() ? null : new EventPackage(events);
    }
}
