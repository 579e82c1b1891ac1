package app.model;

import io.selvedex.sdk.domain.model.SamplingKeyType;

import org.json.JSONObject;

/**
 * Event sampling from the remote config: {"key_type": "adid", "probabilities": {"abx:login": 50}},
 * each probability the percentage of devices that keep sending that event.
 */
public class SamplingConfig {
    public final SamplingKeyType keyType;
    public final JSONObject probabilities;

    public SamplingConfig(SamplingKeyType keyType, JSONObject probabilities) {
        this.keyType = keyType;
        this.probabilities = probabilities;
    }

    public static SamplingConfig fromJson(JSONObject json) {
        JSONObject probabilities = json.optJSONObject("probabilities");
        return new SamplingConfig("adid".equalsIgnoreCase(json.optString("key_type")) ? SamplingKeyType.ADID : null,
                probabilities == null ? new JSONObject() : probabilities);
    }
}
