/*
 * Immutable body plus URL for one request. The appKey is used both in the URL and in the body.
 */
package io.selvedex.sdk.domain.model;

import app.api.ApiEndpoints;
import network.ApiRequestBuilder;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Body of the delete / restart ("DR") API: who asks, the request type and, for INITIALIZE, the
 * init event with device info.
 */
public class ApiRequestModel implements ApiRequestBuilder.Body {
    public enum RequestType { INITIALIZE, RESTART, DELETE }

    public final IdentityModel identity;
    public final String userId;
    public final RequestType type;
    public final String initDatetime;
    public final JSONObject initData;
    public final String appKey;

    public ApiRequestModel(IdentityModel identity, String userId, RequestType type, String initDatetime, JSONObject initData, String appKey) {
        this.identity = identity;
        this.userId = userId;
        this.type = type;
        this.initDatetime = initDatetime;
        this.initData = initData;
        this.appKey = appKey;
    }

    public ApiRequestModel(IdentityModel identity, String userId, RequestType type, JSONObject initData, String appKey) {
        // Leaves initDatetime null, and put then omits init_dt from the JSON.
        this(identity, userId, type, null, initData, appKey);
    }

    @Override
    public JSONObject getJson() throws JSONException {
        // request_type is the enum constant's name, such as "RESTART". A null userId or initData
        // drops its key.
        return new JSONObject().put("identity", identity.getJson()).put("user_id", userId).put("request_type", type.name())
                .put("init_dt", initDatetime).put("init_data", initData).put("appkey", appKey);
    }

    @Override
    public String getUrl() {
        return String.format(ApiEndpoints.getDrResult, appKey);
    }
}
