/*
 * Immutable action history entry. fromJSONObject builds one from a server entry and flags whether
 * it came from the server.
 */
package io.selvedex.sdk.domain.model;

import org.json.JSONObject;

/**
 * One entry of the action history (push inbox); contents is the message JSON as text.
 */
public class ActionHistory {
    public final String historyId;
    public final String actionType;
    public final String contents;
    public final long timestamp;
    public final String groupCode;
    public final boolean isServerSynced;
    public final boolean isRead;

    public ActionHistory(String historyId, String actionType, String contents, long timestamp, String groupCode, boolean isServerSynced, boolean isRead) {
        this.historyId = historyId;
        this.actionType = actionType;
        this.contents = contents;
        this.timestamp = timestamp;
        this.groupCode = groupCode;
        this.isServerSynced = isServerSynced;
        this.isRead = isRead;
    }

    /**
     * Reads a server entry with the keys ActionHistoryManager.insertAll stores.
     */
    public static ActionHistory fromJSONObject(JSONObject json, boolean isServerSynced) {
        // Missing or non-object contents become an empty string. A missing id or type becomes an
        // empty string, timestamp becomes 0, is_read becomes false, and action_group becomes null.
        JSONObject contents = json.optJSONObject("contents");
        return new ActionHistory(json.optString("id"), json.optString("type"), contents == null ? "" : contents.toString(),
                json.optLong("timestamp"), json.optString("action_group", null), isServerSynced, json.optBoolean("is_read"));
    }
}
