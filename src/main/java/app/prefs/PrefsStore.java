/*
 * String key-value storage contract used by the preferences layer.
 */
package app.prefs;

public interface PrefsStore {
    void put(String key, String value);

    String get(String key);

    void clear();
}
