/*
 * Holds the device's advertising and device ids with its opt-out and push flags, and writes them
 * as one flat JSON object through getJson, the only conversion here.
 */
package io.selvedex.sdk.domain.model;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The ids of the device and its push state.
 */
public class IdentityModel {
    public final String adid, gaid, uuid, idfa, idfv, igawId;
    public final boolean adIdOptOut;
    public final String deviceId, registrationId;
    public final boolean pushEnable, notificationEnable;

    public IdentityModel(String adid, String gaid, String uuid, String idfa, String idfv, String igawId, boolean adIdOptOut,
                         String deviceId, String registrationId, boolean pushEnable, boolean notificationEnable) {
        this.adid = adid;
        this.gaid = gaid;
        this.uuid = uuid;
        this.idfa = idfa;
        this.idfv = idfv;
        this.igawId = igawId;
        this.adIdOptOut = adIdOptOut;
        this.deviceId = deviceId;
        this.registrationId = registrationId;
        this.pushEnable = pushEnable;
        this.notificationEnable = notificationEnable;
    }

    public JSONObject getJson() throws JSONException {
        // A null string field is left out of the object, because put with a null value removes the
        // key, while the three boolean flags are always written, false included.
        return new JSONObject().put("adid", adid).put("gaid", gaid).put("uuid", uuid).put("idfa", idfa).put("idfv", idfv)
                .put("ig_id", igawId).put("ad_id_opt_out", adIdOptOut).put("device_id", deviceId)
                .put("registration_id", registrationId).put("is_push_enable", pushEnable).put("is_notification_enable", notificationEnable);
    }
}
