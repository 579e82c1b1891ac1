package app.tracking;

import data.registry.DataRegistry;
import io.selvedex.sdk.domain.model.UserProperties;
import io.selvedex.sdk.utils.CommonUtils;

import java.util.Iterator;
import java.util.function.Supplier;

import org.json.JSONObject;

/**
 * The stores a session works on: the registry, the user properties, the unsent event queue and
 * the V1 database to migrate from.
 */
public class EventQueue {
    public final DataRegistry dataRegistry;
    public final Payload payload;
    public final Supplier<UserProperties> userProperties;
    public final EventQueueManager queueManager;
    public final EventDatabase database;

    public EventQueue(DataRegistry dataRegistry, Payload payload, EventQueueManager queueManager, EventDatabase database) {
        this.dataRegistry = dataRegistry;
        this.payload = payload;
        this.userProperties = () -> new UserProperties(payload.properties);
        this.queueManager = queueManager;
        this.database = database;
    }

    /**
     * Takes the V1 profile as the whole user profile.
     */
    public void migrateUserProfile(JSONObject profile) {
        payload.properties.clear();
        applyUserProfile(profile);
    }

    /**
     * Adds the V1 profile to the current one; its values win.
     */
    public void applyUserProfile(JSONObject profile) {
        JSONObject typed = CommonUtils.parseValueWithDataType(profile, CommonUtils.FixType.PREFIX);
        for (Iterator<String> keys = typed.keys(); keys.hasNext(); ) {
            String key = keys.next();
            Object value = typed.opt(key);
            if (value != null && value != JSONObject.NULL) payload.properties.put(key, value);
        }
        payload.save();
    }
}
