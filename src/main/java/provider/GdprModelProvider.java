/*
 * Produces a new GdprModel per call from the stored app key and ADID, stamped with a fresh random
 * request id and the current UTC time; a missing key passes null, which GdprModel then leaves out
 * of its JSON.
 */
package provider;

import data.registry.DataRegistry;
import data.storage.StorageKey;
import io.selvedex.sdk.domain.model.GdprModel;
import io.selvedex.sdk.utils.CommonUtils;

import java.util.UUID;

/**
 * Builds the GDPR erasure request for the stored app key and ADID.
 */
public class GdprModelProvider {
    public final DataRegistry preferences;

    public GdprModelProvider(DataRegistry preferences) {
        this.preferences = preferences;
    }

    public GdprModel createModel() {
        return new GdprModel(UUID.randomUUID().toString(), CommonUtils.getCurrentUTCInDBFormat(),
                preferences.getString(StorageKey.STRING_APPKEY, null), preferences.getString(StorageKey.STRING_ADID, null));
    }
}
