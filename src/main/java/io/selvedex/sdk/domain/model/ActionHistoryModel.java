/*
 * appKey and id go into the URL, while the body carries the common part, the history id and the
 * timestamp.
 */
package io.selvedex.sdk.domain.model;

import app.api.ApiEndpoints;
import network.ApiRequestBuilder;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Delete request for the action history of a device or user; with a history id only that entry
 * is deleted.
 */
public class ActionHistoryModel implements ApiRequestBuilder.Body {
    public final ActionHistoryIdType idType;
    public final String appKey, id, historyId;
    public final long timestamp;
    public final CommonModel common;

    public ActionHistoryModel(ActionHistoryIdType idType, String appKey, String id, String historyId, long timestamp, CommonModel common) {
        this.idType = idType;
        this.appKey = appKey;
        this.id = id;
        this.historyId = historyId;
        this.timestamp = timestamp;
        this.common = common;
    }

    @Override
    public JSONObject getJson() throws JSONException {
        // A null historyId is dropped by put, so the body then holds only common and timestamp.
        return new JSONObject().put("common", common.getJson()).put("history_id", historyId).put("timestamp", timestamp);
    }

    @Override
    public String getUrl() {
        // ADID picks the device endpoint and anything else picks the user endpoint. Both are
        // formatted with appKey first, then id.
        return String.format(idType == ActionHistoryIdType.ADID ? ApiEndpoints.whiteListUrlDeleteAllDevice : ApiEndpoints.whiteListUrlDeleteAllUser, appKey, id);
    }
}
