/*
 * Decides whether an event is dropped by sampling. The per-event probabilities and the key type
 * come from a JSON config read from storage at construction. A storage listener replaces that
 * config when the stored value changes. buildEventKey turns an event into the key looked up in the
 * config. isBlocked compares that key's probability with a two-digit remainder taken from a
 * SHA-256 hash of the stored ADID, so with a fixed ADID and config a device gets a stable answer
 * per key.
 */
package app.tracking;

import app.event.ActionEvent;
import app.model.SamplingConfig;
import app.util.DeeplinkUtils;
import data.registry.DataRegistry;
import data.storage.ConfigValue;
import data.storage.StorageKey;
import io.selvedex.sdk.component.AbxLog;
import io.selvedex.sdk.domain.model.SamplingKeyType;

import java.nio.charset.Charset;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

public class EventSampler {

    public final DataRegistry storage;
    public final HashSet<String> unblockedEvents;

    public EventSampler(final DataRegistry localStorage) {
        this.storage = localStorage;

        // A missing or malformed stored value falls back to an empty JSON object instead of
        // throwing.
        String samplingData = localStorage.getString(StorageKey.STRING_S3_CONFIG_EVENT_SAMPLING_DATA, "");
        JSONObject samplingJson;
        try {
            samplingJson = new JSONObject(samplingData);
        } catch (JSONException e) {
            samplingJson = new JSONObject();
        }
        this.samplingConfig = SamplingConfig.fromJson(samplingJson);
        localStorage.addListener(StorageKey.STRING_S3_CONFIG_EVENT_SAMPLING_DATA, (prev, current) -> {
            try {
                String prevVal = prev != null ? prev.getValue() : "";
                String newVal = current.getValue();
                // Reparses only when the new value is non-null and differs from the old one; a
                // parse error is printed and the previous config stays in effect.
                if(newVal != null && !newVal.equals(prevVal)) {
                    samplingConfig = SamplingConfig.fromJson(new JSONObject(newVal));
                }
            } catch (ConfigValue.ConfigException | JSONException e) {
                e.printStackTrace();
            }
        });

        // Internal events that the sampling filter never blocks
        unblockedEvents = new HashSet<>();
        unblockedEvents.add("abx:first_open");
        unblockedEvents.add("abx:deeplink_open");
        unblockedEvents.add("abx:daily_first_open");
        unblockedEvents.add("abx:set_push");
        unblockedEvents.add("abx:login");
        unblockedEvents.add("abx:user_property_changed");
    }

    public SamplingConfig samplingConfig;

    public boolean isBlocked(String eventKey) {
        if(unblockedEvents.contains(eventKey)) {
            AbxLog.d(eventKey + " should not be blocked by sampling filter!", true);
            return false;
        }

        // -1 is the optInt default for a key absent from the config, so events that are not listed
        // pass.
        int eventProbability = samplingConfig.probabilities.optInt(eventKey, -1);
        if(eventProbability == -1) {
            return false;
        }

        int uidRemainder = -1;
        // Only the ADID key type is sampled; other key types, and a null ADID, never block.
        if(samplingConfig.keyType == SamplingKeyType.ADID) {
            String adid = storage.getString(StorageKey.STRING_ADID, null);
            if(adid != null) {
                if(!adid.isEmpty()) {
                    try {
                        MessageDigest md = MessageDigest.getInstance("SHA-256");
                        md.update(adid.getBytes(Charset.forName("UTF-8")));
                        final byte[] sha256 = md.digest();

                        // Builds a number from the first four digest bytes, with the first byte in
                        // the lowest eight bits.
                        long uid = DeeplinkUtils.toUnsignedByte(sha256[0]) | DeeplinkUtils.toUnsignedByte(sha256[1]) << 8 | DeeplinkUtils.toUnsignedByte(sha256[2]) << 16 | DeeplinkUtils.toUnsignedByte(sha256[3]) << 24;
                        uidRemainder = (int) (uid % Math.pow(10, 7));
                    } catch (NoSuchAlgorithmException e) {
                        AbxLog.e(Arrays.toString(e.getStackTrace()), true);
                    }
                }

                // Keeps the last two decimal digits, and the event passes only when this remainder
                // is below the probability. Example: 123456789 becomes 3456789 and then 89, so
                // probability 50 blocks the event and 90 lets it through.
                uidRemainder = uidRemainder % 100;
                if(eventProbability <= uidRemainder) {
                    AbxLog.d(String.format(Locale.US, "%s is blocked by sampling filter! (remainder = %d%%, probability = %d%%)", eventKey, uidRemainder, eventProbability), true);
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * For start_session the key comes from the "abx:open_type" parameter with its "string:" prefix
     * removed: category "abx" and "string:install" give "abx:install". Missing params or a missing
     * open type give "". Other events use category:name.
     */
    public final String buildEventKey(ActionEvent event) {
        String key;
        if(event.name.equals("start_session")) {
            Maybe<String> openTypeKey = Maybe.of(event.params)
                    .map(params -> (String) params.get("abx:open_type"))
                    .map(openType -> openType.replace("string:", ""))
                    .map(openType -> event.category + ":" + openType);
            key = openTypeKey.isPresent() ? openTypeKey.value : "";
        } else {
            key = event.category + ":" + event.name;
        }
        return key;
    }
}
