/*
 * Builds an ApiRequestModel for a restart-type request from the stored identity values, the app
 * key and a user id. Only an INITIALIZE request carries extra data. It stores a new first-open id,
 * open id and init datetime, then builds an event through EventModelProvider. That event is
 * bundled with a DeviceInfoProvider snapshot under "common" and "evt". Every other type gets an
 * empty data object and no init datetime, as does an INITIALIZE request whose JSON assembly fails.
 */
package provider;

import app.collect.DataProviderHolder;
import app.collect.DeviceInfoCollector;
import app.event.ActionEvent;
import data.storage.ConfigValue;
import data.storage.StorageKey;
import app.tracking.ModelSource;
import data.registry.DataRegistry;

import android.content.Context;

import io.selvedex.sdk.component.AbxLog;
import io.selvedex.sdk.component.Component;
import io.selvedex.sdk.component.ComponentImpl;
import io.selvedex.sdk.domain.model.ApiRequestModel;
import io.selvedex.sdk.domain.model.CommonModel;
import io.selvedex.sdk.domain.model.EventModel;
import io.selvedex.sdk.domain.model.IdentityModel;
import io.selvedex.sdk.utils.CommonUtils;

import java.util.Arrays;

import org.json.JSONException;
import org.json.JSONObject;

public class RestartModelProvider {
    public String userId;
    public ApiRequestModel.RequestType type;
    public DeviceInfoCollector deviceInfoCollector;
    public Context context;
    public DataRegistry preferences;
    public DataProviderHolder dataProviderHolder;

    /**
     * The component must be a ComponentImpl; if its getters throw ComponentException the error is
     * only logged and the context, collector, holder and registry fields stay null.
     */
    public RestartModelProvider(Component component, String userId, ApiRequestModel.RequestType type) {
        try {
            ComponentImpl components = (ComponentImpl) component;
            this.context = components.getContext();
            this.deviceInfoCollector = components.getDeviceInfoCollector();
            this.dataProviderHolder = components.getDataProviderHolder();
            this.preferences = components.getDataRegistry();
        } catch (Component.ComponentException e) {
            AbxLog.e("DeleteRestartModelProvider:: ComponentsCanNotCreateException!", true);
        }
        this.userId = userId;
        this.type = type;
    }

    public ApiRequestModel createRestartModel(){
        // Both refreshes run before identity values are read from the registry below.
        dataProviderHolder.refresh();
        deviceInfoCollector.collectDeviceInfo();

        // Unlike DeviceInfoProvider, the GAID comes only from storage and the last flag is a fixed
        // false rather than a live notification check.
        IdentityModel identifier = new IdentityModel(
                preferences.getString(StorageKey.STRING_ADID, null),
                preferences.getString(StorageKey.STRING_GAID, null),
                preferences.getString(StorageKey.STRING_UUID, null),
                preferences.getString(StorageKey.STRING_IDFA, null),
                preferences.getString(StorageKey.STRING_IDFV, null),
                preferences.getString(StorageKey.STRING_IGAW_ID, null),
                preferences.getBoolean(StorageKey.BOOLEAN_AD_ID_OPT_OUT, false),
                preferences.getString(StorageKey.STRING_DEVICE_ID, null),
                preferences.getString(StorageKey.STRING_REGISTRATION_ID, null),
                preferences.getBoolean(StorageKey.BOOLEAN_IS_PUSH_ENABLE, false),
                false
        );

        String appKey = preferences.getString(StorageKey.STRING_APPKEY, null);


        JSONObject initDataJson = new JSONObject();
        String initialize_dt = null;
        //initialize일 경우만 필요한 데이터가 추가된다.
        if(type == ApiRequestModel.RequestType.INITIALIZE){

            // One timestamp feeds both the init datetime and the new id, so they describe the same
            // instant.
            long timestamp = System.currentTimeMillis();

            initialize_dt = CommonUtils.getCurrentUTCInDBFormat(timestamp);
            String freshId = CommonUtils.randomUUIDWithCurrentTime(timestamp);
            // init_dt store
            preferences.putUnit(new ConfigValue(StorageKey.STRING_INIT_RESTART_EVENT_DATETIME, initialize_dt, 5, RestartModelProvider.class.getName(), true));
            // The same fresh id is stored as the last first-open id and the last open id before
            // the event model is built, and EventModelProvider reads these keys back as
            // firstOpenId and openId.
            preferences.putUnit(new ConfigValue(StorageKey.STRING_LAST_FIRSTOPEN_ID, freshId, 5, RestartModelProvider.class.getName(), true));
            // init event 의 openid store
            preferences.putUnit(new ConfigValue(StorageKey.STRING_LAST_OPEN_ID, freshId, 5, RestartModelProvider.class.getName(), true));


            ActionEvent actionEvent = new ActionEvent(
                    freshId,
                    null,
                    "abx",
                    "",
                    null,
                    0L,
                    0L,
                    1L,
                    1L,
                    initialize_dt
            );
            CommonModel deviceInfo = new DeviceInfoProvider(preferences, context, deviceInfoCollector).createDeviceInfo();
            ModelSource eventSource = new ModelSource.DefaultModelSource();
            // The event is assigned before createEventModel is called, as that provider requires;
            // the model source is a new DefaultModelSource.
            EventModelProvider eventModelProvider = new EventModelProvider(eventSource, preferences);
            eventModelProvider.event = actionEvent;
            EventModel eventData = eventModelProvider.createEventModel();

            try {
                // PREV_ID is written only after both JSON parts are added, so a JSONException
                // leaves it unchanged even though the first-open, open and datetime keys above are
                // already stored.
                initDataJson.put("common", deviceInfo.getJson());
                initDataJson.put("evt", eventData.getJson());
                // init event  의 open id 값이 prev id
                preferences.putUnit(new ConfigValue(StorageKey.STRING_PREV_ID, freshId, 5, RestartModelProvider.class.getName(), true));
                return new ApiRequestModel(identifier, userId, type, initialize_dt, initDataJson, appKey);
            } catch (JSONException e) {
                AbxLog.e(Arrays.toString(e.getStackTrace()), true);
            }
        }
        // Reached for non-INITIALIZE types and after a JSONException; in the latter case
        // initDataJson may already hold the "common" entry added before the failure.
        return new ApiRequestModel(identifier, userId, type, initDataJson, appKey);
    }
}
