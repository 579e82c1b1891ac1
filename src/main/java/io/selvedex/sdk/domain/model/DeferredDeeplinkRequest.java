/*
 * Immutable request whose appKey is sent both in the URL and in the body.
 */
package io.selvedex.sdk.domain.model;

import app.api.ApiEndpoints;
import network.ApiRequestBuilder;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Asks the event server for the deeplink a new install was attributed to.
 */
public class DeferredDeeplinkRequest implements ApiRequestBuilder.Body {
    public final String os, adid, appKey;

    public DeferredDeeplinkRequest(String os, String adid, String appKey) {
        this.os = os;
        this.adid = adid;
        this.appKey = appKey;
    }

    @Override
    public JSONObject getJson() throws JSONException {
        // Null values drop their key from the body.
        return new JSONObject().put("os", os).put("adid", adid).put("appkey", appKey);
    }

    @Override
    public String getUrl() {
        return String.format(ApiEndpoints.getDeferredDeeplink, appKey);
    }
}
