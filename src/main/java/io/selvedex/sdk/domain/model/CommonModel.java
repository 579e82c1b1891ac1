/*
 * Immutable header shared by requests. getJson nests the identity and device objects under their
 * own keys.
 */
package io.selvedex.sdk.domain.model;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The "common" part of every request: ids, device facts and the app that sends it.
 */
public class CommonModel {
    public final String createdAt;
    public final IdentityModel identity;
    public final DeviceInfoModel deviceInfo;
    public final String packageName, appKey, apiVersion, sdkVersion, installer, appVersion, buildId;

    public CommonModel(String createdAt, IdentityModel identity, DeviceInfoModel deviceInfo, String packageName, String appKey,
                       String apiVersion, String sdkVersion, String installer, String appVersion, String buildId) {
        this.createdAt = createdAt;
        this.identity = identity;
        this.deviceInfo = deviceInfo;
        this.packageName = packageName;
        this.appKey = appKey;
        this.apiVersion = apiVersion;
        this.sdkVersion = sdkVersion;
        this.installer = installer;
        this.appVersion = appVersion;
        this.buildId = buildId;
    }

    public JSONObject getJson() throws JSONException {
        // identity and deviceInfo serialize themselves into nested objects. Null string fields are
        // dropped by put rather than written as null.
        return new JSONObject().put("created_at", createdAt).put("identity", identity.getJson()).put("device_info", deviceInfo.getJson())
                .put("package_name", packageName).put("appkey", appKey).put("api_version", apiVersion).put("sdk_version", sdkVersion)
                .put("installer", installer).put("app_version", appVersion).put("build_id", buildId);
    }
}
