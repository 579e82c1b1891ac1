/*
 * Builds a UserActionHistoryModel page request from a fresh device snapshot, the requested action
 * types, the page and the sort. It also adds the user id read from the component payload, but only
 * for the USER_ID id type. Unlike ActionHistoryProvider it checks no values, so a missing user id
 * is simply passed on as null.
 */
package provider;

import app.collect.DeviceInfoCollector;
import app.tracking.Payload;
import app.tracking.SafeCall;
import data.registry.DataRegistry;

import android.content.Context;

import io.selvedex.sdk.component.Component;
import io.selvedex.sdk.domain.model.ActionHistoryIdType;
import io.selvedex.sdk.domain.model.UserActionHistoryModel;

import java.util.List;

public class UserActionHistoryProvider {
    public final DataRegistry preferences;
    public final Context context;
    public final DeviceInfoCollector deviceInfoCollector;
    public final Component components;

    public final ActionHistoryIdType idType;
    public final List<String> actionTypes;
    public final int page;
    public final int sort;

    public UserActionHistoryProvider(
            DataRegistry preferences,
            Context context,
            DeviceInfoCollector deviceInfoCollector,
            Component components,
            ActionHistoryIdType idType,
            List<String> actionTypes,
            int page,
            int sort,
            long timestamp
    ) {
        this.preferences = preferences;
        this.context = context;
        this.deviceInfoCollector = deviceInfoCollector;
        this.components = components;
        this.idType = idType;
        this.actionTypes = actionTypes;
        this.page = page;
        this.sort = sort;
    }

    public UserActionHistoryModel createModel() {
        DeviceInfoProvider deviceInfoProvider = new DeviceInfoProvider(preferences, context, deviceInfoCollector);

        String userId = null;
        // Any other id type, including null, sends a null user id; for USER_ID a payload value
        // "string:u1" becomes "u1".
        if (idType == ActionHistoryIdType.USER_ID) {
            userId = SafeCall.runSafely(components::getPayload)
                    .map(UserActionHistoryProvider::getUserId)
                    .map(s -> s.replace("string:", ""))
                    .orElse(null);
        }

        // Apart from device info, the id list, the page, the sort and the user id, every field gets
        // a fixed zero or false. The request has no field for the timestamp.
        return new UserActionHistoryModel(
                deviceInfoProvider.createDeviceInfo(),
                actionTypes,
                page,
                0,
                sort,
                0,
                false,
                userId
        );
    }

    /**
     * Same lookup as ActionHistoryProvider.getUserId, so a non-String user_id value also makes
     * this cast throw ClassCastException.
     */
    public static String getUserId(Payload payload) {
        return (String) payload.properties.get("user_id");
    }
}
