/*
 * Paging request body for a user's action history: the common device data plus type filter,
 * paging, sort, period and unread fields, posted through ApiRequestBuilder to the paged list
 * endpoint.
 */
package io.selvedex.sdk.domain.model;

import app.api.ApiEndpoints;
import network.ApiRequestBuilder;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Request for the action history list of the given action types.
 */
public class UserActionHistoryModel implements ApiRequestBuilder.Body {
    public final CommonModel common;
    public final List<String> actionTypes;
    public final int page, size, sort, period;
    public final boolean onlyUnread;
    public final String userId;

    public UserActionHistoryModel(CommonModel common, List<String> actionTypes, int page, int size, int sort, int period, boolean onlyUnread, String userId) {
        this.common = common;
        this.actionTypes = actionTypes;
        this.page = page;
        this.size = size;
        this.sort = sort;
        this.period = period;
        this.onlyUnread = onlyUnread;
        this.userId = userId;
    }

    @Override
    public JSONObject getJson() throws JSONException {
        // common must not be null, since its getJson is called here; a null actionTypes drops the
        // action_types key instead of sending an empty array, and the int fields and onlyUnread
        // are always sent, zero and false included.
        return new JSONObject().put("common", common.getJson()).put("action_types", actionTypes == null ? null : new JSONArray(actionTypes))
                .put("page", page).put("size", size).put("sort", sort).put("period", period).put("only_unread", onlyUnread).put("user_id", userId);
    }

    @Override
    public String getUrl() {
        return ApiEndpoints.whiteListUrlPostPaging;
    }
}
