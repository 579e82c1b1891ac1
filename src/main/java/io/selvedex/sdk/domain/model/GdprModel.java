/*
 * Builds the body of an erasure request for one advertising id and names the endpoint it is posted
 * to, so ApiRequestBuilder can read both through the Body interface. The id goes in raw inside a
 * one-element subject_identities array, and the app key is sent as property_id.
 */
package io.selvedex.sdk.domain.model;

import app.api.ApiEndpoints;
import network.ApiRequestBuilder;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * An OpenGDPR erasure request for the device's advertising id.
 */
public class GdprModel implements ApiRequestBuilder.Body {
    public final String requestId, submittedTime, appKey, adid;

    public GdprModel(String requestId, String submittedTime, String appKey, String adid) {
        this.requestId = requestId;
        this.submittedTime = submittedTime;
        this.appKey = appKey;
        this.adid = adid;
    }

    @Override
    public JSONObject getJson() throws JSONException {
        JSONObject identity = new JSONObject().put("identity_type", "android_advertising_id").put("identity_value", adid).put("identity_format", "raw");
        // A null requestId, submittedTime or appKey drops its key, because put with a null value
        // removes it.
        return new JSONObject().put("subject_request_id", requestId).put("subject_request_type", "erasure").put("submitted_time", submittedTime)
                .put("subject_identities", new JSONArray().put(identity)).put("api_version", "1.0").put("property_id", appKey);
    }

    @Override
    public String getUrl() {
        return ApiEndpoints.gdprRequestUrl;
    }
}
