package data.storage;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * One DataRegistry entry. The value is kept as a string (null stays null) and read back by the
 * type of its key; priority decides whether a later write may replace it.
 */
public class ConfigValue {
    public static class ConfigException extends Exception {}

    public final StorageKey key;
    public final DataType type;
    public final String value;
    public final int priority;
    public final String provider;
    public final boolean persistence;

    public ConfigValue(StorageKey key, Object value, int priority, String provider, boolean persistence) {
        this.key = key;
        this.type = key == null ? null : key.type;
        this.value = value == null ? null : String.valueOf(value);
        this.priority = priority;
        this.provider = provider;
        this.persistence = persistence;
    }

    /**
     * The raw value of a STRING entry; other types throw.
     */
    public String getValue() throws ConfigException {
        if (type != DataType.STRING) throw new ConfigException();
        return value;
    }

    public String asString() {
        return value;
    }

    public long asLong() throws ConfigException {
        try {
            return Long.parseLong(value);
        } catch (NumberFormatException e) {
            throw new ConfigException();
        }
    }

    /**
     * The shape DataRegistry.loadFromJson reads back; a null value leaves out src_value.
     */
    public JSONObject getJson() throws JSONException {
        return new JSONObject().put("key", key.ordinal()).put("priority", priority).put("is_persistence", persistence)
                .put("src_value", value).put("provider", provider);
    }
}
