/*
 * Immutable device snapshot. getJson maps it to the snake_case keys used under device_info.
 */
package io.selvedex.sdk.domain.model;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Hardware, network and locale facts of the device.
 */
public class DeviceInfoModel {
    public final String os, model, vendor, resolution, platform, carrier;
    public final int timeZoneOffset, deviceTimeType;
    public final boolean isWifiOnly, isPortrait;
    public final String network, language, country;
    public final int batteryLevel;
    public final boolean batteryCharging;

    public DeviceInfoModel(String os, String model, String vendor, String resolution, String platform, String carrier,
                           int timeZoneOffset, int deviceTimeType, boolean isWifiOnly, boolean isPortrait, String network,
                           String language, String country, int batteryLevel, boolean batteryCharging) {
        this.os = os;
        this.model = model;
        this.vendor = vendor;
        this.resolution = resolution;
        this.platform = platform;
        this.carrier = carrier;
        this.timeZoneOffset = timeZoneOffset;
        this.deviceTimeType = deviceTimeType;
        this.isWifiOnly = isWifiOnly;
        this.isPortrait = isPortrait;
        this.network = network;
        this.language = language;
        this.country = country;
        this.batteryLevel = batteryLevel;
        this.batteryCharging = batteryCharging;
    }

    public JSONObject getJson() throws JSONException {
        // timeZoneOffset goes out as utc_offset. The int and boolean fields are always present,
        // while null strings such as carrier are dropped by put.
        return new JSONObject().put("os", os).put("model", model).put("vendor", vendor).put("resolution", resolution)
                .put("platform", platform).put("carrier", carrier).put("utc_offset", timeZoneOffset).put("device_time_type", deviceTimeType)
                .put("is_wifi_only", isWifiOnly).put("is_portrait", isPortrait).put("network", network).put("language", language)
                .put("country", country).put("battery_level", batteryLevel).put("battery_charging", batteryCharging);
    }
}
