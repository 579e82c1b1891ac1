/*
 * Keeps user properties in a concurrent map, loaded at construction from the JSON stored in the
 * registry. applyChanges edits the map and writes it back through save, and getModel wraps the
 * current map for events.
 */
package app.tracking;

import data.registry.DataRegistry;
import data.storage.ConfigValue;
import data.storage.StorageKey;
import io.selvedex.sdk.domain.model.UserEvent;
import io.selvedex.sdk.domain.model.UserProperties;
import io.selvedex.sdk.domain.model.UserPropertyModel;
import io.selvedex.sdk.utils.CommonUtils;

import java.util.Map;
import java.util.Objects;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONObject;

/**
 * The user properties every event carries, kept in the DataRegistry as one JSON object.
 */
public class Payload implements ModelSource {
    public final DataRegistry registry;
    public final Map<String, Object> properties = new ConcurrentHashMap<>();

    public Payload(DataRegistry registry) {
        this.registry = registry;
        try {
            // Any parse failure leaves the map empty instead of failing construction. Null values
            // are skipped because ConcurrentHashMap rejects them.
            Map<String, Object> stored = CommonUtils.getMapFromJSONObject(new JSONObject(registry.getString(StorageKey.STRING_USER_PROPERTIES, "{}")));
            for (Map.Entry<String, Object> entry : stored.entrySet()) if (entry.getValue() != null) properties.put(entry.getKey(), entry.getValue());
        } catch (Exception ignored) {
        }
    }

    /**
     * Applies the changes in order and stores the result; true when any property changed.
     */
    public boolean applyChanges(UserEvent event) {
        boolean changed = false;
        // Polling drains the event's change queue, so calling this again with the same event
        // applies nothing.
        for (UserEvent.Change change; (change = event.changes.poll()) != null; ) {
            // A null value is handled as an unset because ConcurrentHashMap cannot hold null. Both
            // remove and put return the previous value, which the next line compares.
            Object old = change.type == UserEvent.ChangeType.UNSET || change.value == null
                    ? properties.remove(change.key) : properties.put(change.key, change.value);
            // Example: with a=1 stored, setting a=1 leaves changed false, while setting a=2 or
            // unsetting a makes it true.
            changed |= !Objects.equals(old, change.type == UserEvent.ChangeType.UNSET ? null : change.value);
        }
        if (changed) save();
        return changed;
    }

    public void save() {
        registry.putUnit(new ConfigValue(StorageKey.STRING_USER_PROPERTIES, new JSONObject(properties).toString(), 5, Payload.class.getName(), true));
        registry.save();
    }

    @Override
    public UserPropertyModel getModel() {
        return new UserProperties(properties).toModel();
    }
}
