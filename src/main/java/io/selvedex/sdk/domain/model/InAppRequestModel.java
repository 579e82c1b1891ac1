package io.selvedex.sdk.domain.model;

import app.api.ApiEndpoints;
import network.ApiRequestBuilder;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Asks for the in-app message campaigns; the checksum of the stored ones lets the server answer
 * that nothing changed.
 */
public class InAppRequestModel implements ApiRequestBuilder.Body {
    public final CommonModel common;
    public final String checksum;

    public InAppRequestModel(CommonModel common, String checksum) {
        this.common = common;
        this.checksum = checksum;
    }

    @Override
    public JSONObject getJson() throws JSONException {
        return new JSONObject().put("common", common.getJson()).put("checksum", checksum);
    }

    @Override
    public String getUrl() {
        return ApiEndpoints.getInAppMessageCampaignUrl;
    }
}
