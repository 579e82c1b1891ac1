/*
 * Builds an action-history request model from a fresh device snapshot, the stored app key and
 * ADID, and the user id held in the component's payload. createModel gathers device info through
 * DeviceInfoProvider, then settles the id type: when none was given it picks USER_ID if a user id
 * exists and ADID otherwise. The chosen type decides which id goes into the model. A missing app
 * key or id ends the call with a RuntimeException.
 */
package provider;

import app.collect.DeviceInfoCollector;
import data.storage.StorageKey;
import app.tracking.Payload;
import app.tracking.SafeCall;
import data.registry.DataRegistry;

import android.content.Context;

import io.selvedex.sdk.component.Component;
import io.selvedex.sdk.domain.model.ActionHistoryError;
import io.selvedex.sdk.domain.model.ActionHistoryIdType;
import io.selvedex.sdk.domain.model.ActionHistoryModel;
import io.selvedex.sdk.domain.model.CommonModel;

import javax.annotation.Nullable;

public class ActionHistoryProvider {
    public final DataRegistry preferences;
    public final Context context;
    public final DeviceInfoCollector deviceInfoCollector;
    public final Component components;

    /**
     * Not final because createModel replaces a null value, so a second call on the same instance
     * keeps the type chosen by the first call.
     */
    @Nullable
    public ActionHistoryIdType idType;
    @Nullable
    public final String historyId;
    public final long timestamp;

    public ActionHistoryProvider(
            DataRegistry preferences,
            Context context,
            DeviceInfoCollector deviceInfoCollector,
            Component components,
            @Nullable ActionHistoryIdType idType,
            @Nullable String historyId,
            long timestamp
    ) {
        this.preferences = preferences;
        this.context = context;
        this.deviceInfoCollector = deviceInfoCollector;
        this.components = components;
        this.idType = idType;
        this.historyId = historyId;
        this.timestamp = timestamp;
    }

    public ActionHistoryModel createModel() {
        DeviceInfoProvider deviceInfoProvider = new DeviceInfoProvider(preferences, context, deviceInfoCollector);
        CommonModel deviceInfo = deviceInfoProvider.createDeviceInfo();

        String appKey = preferences.getString(StorageKey.STRING_APPKEY, null);
        String id = preferences.getString(StorageKey.STRING_ADID, null);

        // The "string:" tag is removed, so a stored "string:abc" yields "abc"; when no user id can
        // be obtained the result is null.
        String userId = SafeCall.runSafely(components::getPayload)
                .map(ActionHistoryProvider::getUserId)
                .map(s -> s.replace("string:", ""))
                .orElse(null);

        if (idType == null) {
            idType = userId != null ? ActionHistoryIdType.USER_ID : ActionHistoryIdType.ADID;
        }

        // Every type other than ADID takes the user id even when it is null, so USER_ID with no
        // user id reaches the null-id error below.
        if (idType != ActionHistoryIdType.ADID) {
            id = userId;
        }

        // Checked after the id is chosen, so a missing app key is reported ahead of a missing id.
        if (appKey == null) {
            throw new RuntimeException(ActionHistoryError.NO_APPKEY_ERROR.getErrorMessage());
        }

        if (id == null) {
            throw new RuntimeException(ActionHistoryError.NULL_ID_ERROR.getErrorMessage());
        }

        return new ActionHistoryModel(
                idType,
                appKey,
                id,
                historyId,
                timestamp,
                deviceInfo
        );
    }

    /**
     * A user_id property that holds a non-String value makes this cast throw ClassCastException.
     */
    public static String getUserId(Payload payload) {
        return (String) payload.properties.get("user_id");
    }
}
