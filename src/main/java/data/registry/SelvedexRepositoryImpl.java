/*
 * Implements ActionApi as the layer that turns SDK calls into local storage writes, network
 * requests and UI work. Logged events pass a config block check and a sampler check, become
 * EventModels built from the component's payload, and are handed to ComponentCalls for collection.
 * Remote config, GDPR, restart and delete requests go through DeferredDeeplinkApi, and their
 * outcomes are written into the shared DataRegistry settings. In-app message work runs on one
 * single-thread executor, and action history DB and server work runs on a second one. shutdown
 * stops the first executor and clearAllData stops both, after which the guarded methods skip their
 * work or report an error until onInitialize recreates the executors.
 */
package data.registry;

import action.history.ActionHistoryManager;
import app.api.ActionApi;
import app.api.ApiEndpoints;
import app.collect.DeviceInfoCollector;
import app.config.AppLifecycle;
import app.config.S3ConfigHandler;
import app.inappmessage.InAppMessage;
import app.inappmessage.InAppMessageManager;
import app.inappmessage.MessageDialog;
import app.inappmessage.MessageFactoryHolder;
import app.inappmessage.MessageViewFactory;
import app.tracking.ComponentCalls;
import app.tracking.EventSampler;
import app.tracking.ModelSource;
import app.tracking.Payload;
import app.tracking.SafeCall;
import app.tracking.SocketPingManager;
import app.event.ActionEvent;
import network.ApiRequestBuilder;
import network.DeferredDeeplinkApi;
import provider.ActionHistoryProvider;
import provider.DeviceInfoProvider;
import provider.EventModelProvider;
import provider.GdprModelProvider;
import provider.RestartModelProvider;
import provider.UserActionHistoryProvider;
import data.storage.ConfigValue;
import data.storage.StorageKey;
import app.util.DeeplinkUtils;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
import android.content.res.Configuration;
import android.database.sqlite.SQLiteDatabase;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkCapabilities;
import android.net.NetworkRequest;
import android.os.Build;

import io.selvedex.sdk.component.AbxLog;
import io.selvedex.sdk.component.Component;
import io.selvedex.sdk.component.ComponentImpl;
import io.selvedex.sdk.domain.function.Completion;
import io.selvedex.sdk.domain.model.ActionContent;
import io.selvedex.sdk.domain.model.ActionHistory;
import io.selvedex.sdk.domain.model.ActionHistoryError;
import io.selvedex.sdk.domain.model.ActionHistoryIdType;
import io.selvedex.sdk.domain.model.ActionHistoryModel;
import io.selvedex.sdk.domain.model.ApiRequestModel;
import io.selvedex.sdk.domain.model.CommonModel;
import io.selvedex.sdk.domain.model.Empty;
import io.selvedex.sdk.domain.model.Error;
import io.selvedex.sdk.domain.model.EventModel;
import io.selvedex.sdk.domain.model.GdprModel;
import io.selvedex.sdk.domain.model.IdentityModel;
import io.selvedex.sdk.domain.model.InAppRequestModel;
import io.selvedex.sdk.domain.model.Result;
import io.selvedex.sdk.domain.model.Success;
import io.selvedex.sdk.domain.model.SyncStatus;
import io.selvedex.sdk.domain.model.UserActionHistoryModel;
import io.selvedex.sdk.domain.model.UserEvent;
import io.selvedex.sdk.utils.CommonUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Queue;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicReference;

import javax.annotation.Nullable;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * "ActionApi" 의 구현체입니다.
 * 이벤트 기록, 서버 설정(app config) 동기화, 인앱 메시지, 액션 히스토리(push) 처리를 담당합니다.
 */
public class SelvedexRepositoryImpl implements ActionApi {
    /**
     * Created anew by each registerNetworkCallback call on API 21 and later, and null before that;
     * the Wi-Fi callback pings through it on connect and stops it on disconnect.
     */
    public SocketPingManager networkRepeater;
    public Component sdkComponent;
    public Context context;
    /**
     * Shared key-value store used by event logging, config sync, GDPR, restart, delete and in-app
     * code; clearAllData replaces its maps and clears its storage, then writes back only the
     * stopped flags and the two keys.
     */
    public DataRegistry settings;
    public DeviceInfoCollector deviceInfo;
    public ConnectivityManager connectivityManager;
    public ConnectivityManager.NetworkCallback networkCallback;
    public InAppMessageManager inAppMessageManager;
    /**
     * Because tasks run one at a time in submission order, activity binding, frequency resets,
     * storing fetched messages and message display never overlap. It is null if the constructor
     * failed, and onInitialize replaces it after a delete.
     */
    public ExecutorService executor;// 인앱 메시지용 single thread executor
    /**
     * Serializes action history DB access and history server requests. Callers that find it null
     * or shut down get an error through their completion, except insertPushData and
     * clearAllActionHistoryInLocalDb, which drop the work without reporting.
     */
    public ExecutorService actionHistoryExecutor;
    /**
     * Assigned only inside executor tasks queued by bindActivity and unbindActivity, and cleared
     * directly by clearAllData; showInAppMessage reads it on the caller's thread and
     * showInAppMessageNow reads it again on the executor.
     */
    public Activity currentActivity;
    /**
     * Holds the last dialog a factory handed back so dismissInAppMessage can close it; it is null
     * before any message is shown and after a dismiss.
     */
    public MessageDialog inAppDialog;
    public MessageFactoryHolder inAppFactories;
    public ActionHistoryManager actionHistoryDb;

    /**
     * Every field depends on the ComponentImpl getters. If one throws ComponentException,
     * construction still succeeds, but every field assigned after it stays null. For example, a
     * failing getSettings leaves executor and actionHistoryExecutor null, so the executor-guarded
     * methods skip their work or report an error instead of running.
     */
    public SelvedexRepositoryImpl(Component component) {
        this.sdkComponent = component;
        try {
            this.settings = ((ComponentImpl) component).getSettings();
            this.context = ((ComponentImpl) component).getContext();
            this.inAppMessageManager = new InAppMessageManager(context, settings);
            this.executor = Executors.newSingleThreadExecutor();
            this.inAppFactories = new MessageFactoryHolder(inAppMessageManager);
            this.deviceInfo = ((ComponentImpl) component).getDeviceInfo();
            this.actionHistoryDb = new ActionHistoryManager(context, settings);
            this.actionHistoryExecutor = Executors.newSingleThreadExecutor();
        } catch (Component.ComponentException ignored) {
        }

    }

    /**
     * Asks the sampler whether the key it builds from this event is blocked; submitAction drops
     * the event when this returns true.
     */
    public static Boolean isSampledOut(ActionEvent event, EventSampler sampler) {
        return sampler.isBlocked(sampler.buildEventKey(event));
    }

    /**
     * ActionHistory DB 의 모든 row 를 삭제합니다.
     */
    private void clearLocalActionHistory() {
        Result<Empty> result;
        try {
            // A where clause of "1" deletes every row and still returns the count of deleted rows,
            // which is logged. Any exception becomes SQLITE_QUERY_ERROR, which only reaches the
            // log because this method returns nothing to a caller.
            AbxLog.d("clearAllActionHistoryInLocalDB: Deleted row count = "
                    + actionHistoryDb.dbHelper.getWritableDatabase().delete("ActionHistory", "1", null), true);
            result = Success.empty();
        } catch (Exception e) {
            result = ActionHistoryError.SQLITE_QUERY_ERROR.getError();
        }
        result.onSuccess(empty -> AbxLog.d("clearAllActionHistoryInLocalDB onSuccess!", true))
                .onFailure(error -> AbxLog.d("clearAllActionHistoryInLocalDB onFailure: " + error.getMessage(), true));
    }

    /**
     * The null where clause sets CurrentFrequencyCapPerSession to 0 in every CurrentFrequency row,
     * so each campaign's per-session count starts over; onForeground runs this on the in-app
     * executor.
     */
    private void resetFrequencyCapPerSession(){
        SQLiteDatabase resetFrequencyDb = inAppMessageManager.dbHelper.getWritableDatabase();
        ContentValues contentValues = new ContentValues();
        contentValues.put("CurrentFrequencyCapPerSession",0);
        if(resetFrequencyDb.update("CurrentFrequency",contentValues,null,null) == -1){
            AbxLog.d("resetFrequencyCapPerSessionQuery: resetFrequencyCapPerSession Fail!", true);
        }
        else{
            AbxLog.d("resetFrequencyCapPerSessionQuery: resetFrequencyCapPerSession SUCCESS", true);
        }

    }


    /**
     * event 로부터 EventModel 을 생성하여 반환합니다. 생성에 실패하면 null 을 반환합니다.
     *
     * @param event
     */
    public EventModel createEventModel(ActionEvent event) {
        // The AtomicReference gives the lambda something to write into. Its value is read as soon
        // as then returns, so the result is null whenever the payload step did not run or the
        // provider produced null.
        AtomicReference<EventModel> eventAtomicReference = new AtomicReference<>();
        SafeCall.runSafely(sdkComponent::getPayload).then(payload ->
                handleEventResult(event, eventAtomicReference, payload));
        return eventAtomicReference.get();
    }

    @Override
    public void flushEvents() {
        SafeCall.runSafely(sdkComponent::getComponentCalls).then(ComponentCalls::flush);
    }

    /**
     * Wi-Fi 연결 상태에 따라 socket ping 을 시작/중지하는 network callback 을 등록합니다.
     */
    @Override
    public void registerNetworkCallback() {
        // Only API 21 and later register a callback; on older versions networkRepeater,
        // connectivityManager and networkCallback keep whatever values they already had.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {
            networkRepeater = new SocketPingManager(settings);
            connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            networkCallback = null;

            NetworkRequest.Builder builder = new NetworkRequest.Builder();
            // Restricting the request to Wi-Fi transport means onAvailable and onLost fire only
            // for Wi-Fi networks, so pinging follows Wi-Fi connects and disconnects.
            builder.addTransportType(NetworkCapabilities.TRANSPORT_WIFI);
            NetworkRequest networkRequest = builder.build();

            networkCallback = new ConnectivityManager.NetworkCallback() {
                @Override
                public void onAvailable(Network network) {
                    super.onAvailable(network);
                    // Each newly available Wi-Fi network triggers one sendPing call on the
                    // repeater created with this callback.
                    networkRepeater.sendPing();
                }

                @Override
                public void onLost(Network network) {
                    super.onLost(network);
                    SocketPingManager repeater = networkRepeater;
                    AbxLog.d("SKB:: Wifi is disconnected! Cancel repeat.", true);
                    repeater.stop();
                }
            };
            connectivityManager.registerNetworkCallback(networkRequest, networkCallback);
        }
    }

    @Override
    public void shutdown() {
        // After this shutdown, onForeground, showInAppMessage, bindActivity and unbindActivity skip
        // their work until onInitialize creates a new executor.
        if(executor != null){
            executor.shutdown();
        }
        // The writable handle is fetched only so it can be closed. onInitialize later calls
        // getWritableDatabase again, which opens the database again before it recreates the in-app
        // tables.
        SQLiteDatabase db = inAppMessageManager.dbHelper.getWritableDatabase();
        db.close();
    }

    /**
     * 세션당 인앱 메시지 노출 횟수를 초기화합니다.
     */
    @Override
    public void onForeground() {
        if(executor!= null){
            if(!(executor.isShutdown())){
                // The reset is queued rather than run directly so it is ordered with the display
                // tasks on the same executor; once that executor is shut down, foreground events
                // no longer reset the per-session counts.
                executor.submit(()->{
                    resetFrequencyCapPerSession();
                }
                );
            }
        }

    }


    @Override
    public void onBackground(){

        // endSessionIfNeeded also reaches this when an end_session event is logged while the app
        // is in the background.
        SafeCall.runSafely(sdkComponent::getComponentCalls).then(ComponentCalls::onBackground);

    }

    /**
     * 표시 중인 인앱 메시지 dialog 를 닫습니다.
     */
    @Override
    public void dismissInAppMessage() {
        // The reference is cleared even when the dialog is no longer showing, so a second call
        // does nothing.
        if(inAppDialog != null){
            if(inAppDialog.isShowing()) {
                inAppDialog.dismiss();
            }
            inAppDialog = null;
        }
    }

    /**
     * 서버에서 app config 를 받아 설정값을 저장합니다.
     * 일시중지 또는 전체정지 상태에서는 요청하지 않습니다.
     */
    @Override
    public void requestAppConfig() {
        // isPaused receives an empty callback, so a paused state only causes an early return here.
        // Either this check or the all-stop check skips the network request entirely.
        if(DeeplinkUtils.isPaused(settings,()->{
        })){
            return;
        }

        if(DeeplinkUtils.isAllStopped(settings)){
            AbxLog.d("SELVEDEX ALL STOP :: don't synchronize with server", false);
            return;
        }
        AbxLog.d("Trying to get application settings..", false);
        AbxLog.d("requestAppConfig API called!", true);

        try {
            DeferredDeeplinkApi.DeferredDeeplinkListener listener = new DeferredDeeplinkApi.DeferredDeeplinkListener() {
                @Override
                public void onSuccess(String responseText, int status) {
                    AbxLog.d("App-Config : connectSuccess ! : " + responseText, true);

                    // Each recognized key updates both the shared S3ConfigHandler instance and the
                    // stored settings. A key for which lookupIndex returns -1, or a value of the
                    // wrong JSON type, leaves both untouched.
                    S3ConfigHandler s3Config = S3ConfigHandler.InstanceHolder.INSTANCE;
                    JSONObject configBody;
                    try {
                        // A null or empty response body skips parsing and settings.save, but the
                        // handler is still reloaded from stored settings after this block.
                        if(!CommonUtils.isNullOrEmpty(responseText)) {
                            configBody = new JSONObject(responseText);

                            int newState = 0;
                            // 앱 일시중지
                            newState = s3Config.lookupIndex(configBody,"red");
                            // Any value other than 1 clears the pause flag; for example, 0 sets
                            // selvedexPaused to false and stores 0. The raw number is stored, not
                            // the boolean.
                            if(newState != -1){
                                s3Config.selvedexPaused = (newState == 1);
                                settings.putUnit(new ConfigValue(
                                        StorageKey.LONG_S3_CONFIG_SELVEDEX_PAUSE,
                                        Long.valueOf(newState),
                                        5,
                                        S3ConfigHandler.class.getName(),
                                        true
                                ));
                                AbxLog.d("CONFIG::SELVEDEX PAUSE : " + s3Config.selvedexPaused, true);
                            }

                            // 앱 전체정지
                            newState = s3Config.lookupIndex(configBody,"blue");
                            // A value of 1 forces the pause flag on and also stores 1 under the
                            // pause key. A value of 0 clears all-stop but leaves the pause flag as
                            // the "red" key set it.
                            if(newState != -1){
                                boolean s3state = (newState == 1);
                                s3Config.selvedexAllStopped = s3state;
                                if(s3state){// 전체정지일 때는 일시중지 값도 함께 저장
                                    s3Config.selvedexPaused = true;
                                    settings.putUnit(new ConfigValue(
                                            StorageKey.LONG_S3_CONFIG_SELVEDEX_PAUSE,
                                            Long.valueOf(newState),
                                            5,
                                            S3ConfigHandler.class.getName(),
                                            true
                                    ));
                                }
                                settings.putUnit(new ConfigValue(
                                        StorageKey.LONG_S3_CONFIG_SELVEDEX_ALL_STOP,
                                        Long.valueOf(newState),
                                        5,
                                        S3ConfigHandler.class.getName(),
                                        true
                                ));
                                AbxLog.d("CONFIG::SELVEDEX ALL STOP : " + s3Config.selvedexAllStopped, true);
                            }


                            // 앱 스캔 주기 (deprecated)
                            newState = s3Config.lookupIndex(configBody,"pink");
                            // Both scan values are still stored exactly as received, even though
                            // only a deprecation message is logged for them.
                            if(newState != -1){
                                settings.putUnit(new ConfigValue(
                                        StorageKey.LONG_S3_CONFIG_APP_SCAN_PERIOD,
                                        Long.valueOf(newState),
                                        5,
                                        S3ConfigHandler.class.getName(),
                                        true
                                ));
                                AbxLog.d("AbxApplicationScan:: DEPRECATED!!!", true);
                            }

                            // 앱 스캔 중지 (deprecated)
                            newState = s3Config.lookupIndex(configBody,"yellow");
                            if(newState != -1){
                                settings.putUnit(new ConfigValue(
                                        StorageKey.LONG_S3_CONFIG_APP_SCAN_STOP,
                                        Long.valueOf(newState),
                                        5,
                                        S3ConfigHandler.class.getName(),
                                        true
                                ));
                                AbxLog.d("AbxApplicationScan:: DEPRECATED!!!", true);
                            }

                            // Property Key 최대 개수
                            newState = s3Config.lookupIndex(configBody,"green");
                            if(newState != -1){
                                // The number is stored as the property key maximum without any
                                // range check.
                                s3Config.propertyMaxSize = newState;
                                settings.putUnit(new ConfigValue(
                                        StorageKey.LONG_S3_CONFIG_PROPERTY_KEY_MAX,
                                        Long.valueOf(newState),
                                        5,
                                        S3ConfigHandler.class.getName(),
                                        true
                                ));
                                AbxLog.d("CONFIG::PROPERTY MAX SIZE : " + s3Config.propertyMaxSize, true);
                            }

                            // eventFilter
                            if (configBody.has("white") &&
                                    configBody.get("white") instanceof JSONArray) {
                                // The whole array becomes the banned event list and is persisted
                                // as its JSON string.
                                JSONArray blockedEventsJsonArray = (JSONArray) configBody.get("white");
                                s3Config.bannedEvents = blockedEventsJsonArray;
                                settings.putUnit(new ConfigValue(
                                        StorageKey.STRING_S3_CONFIG_BLOCKED_EVTLIST,
                                        blockedEventsJsonArray.toString(),
                                        5,
                                        S3ConfigHandler.class.getName(),
                                        true
                                ));
                                AbxLog.d("CONFIG::BANNED LIST : " + s3Config.bannedEvents.toString(), true);
                            }

                            // socket ip port
                            if( configBody.has("beige") &&
                                    configBody.get("beige") instanceof String){
                                s3Config.skIpPort = (String) configBody.get("beige");

                                // Only a string of exactly 17 characters is persisted. Any other
                                // length is logged and not stored, although the in-memory skIpPort
                                // field has already been assigned.
                                if(s3Config.skIpPort.length() != 17){
                                    AbxLog.d("CONFIG::SK IP PORT : Wrong SK_IP_PORT!!",true);
                                }else{
                                    settings.putUnit(new ConfigValue(
                                            StorageKey.STRING_S3_CONFIG_SK_IP_PORT,
                                            s3Config.skIpPort,
                                            5,
                                            S3ConfigHandler.class.getName(),
                                            true
                                    ));
                                    AbxLog.d("CONFIG::SK IP PORT : " + s3Config.skIpPort, true);
                                }
                            }

                            // socket packet version
                            newState = s3Config.lookupIndex(configBody,"brown");
                            if(newState != -1){
                                s3Config.skPingVersion = newState;
                                settings.putUnit(new ConfigValue(
                                        StorageKey.INT_S3_CONFIG_SK_PING_VERSION,
                                        Integer.valueOf(newState),
                                        5,
                                        S3ConfigHandler.class.getName(),
                                        true
                                ));
                                AbxLog.d("CONFIG::SK PING VER : " + s3Config.skPingVersion, true);
                            }


                            // socket packet period
                            newState = s3Config.lookupIndex(configBody,"ivory");
                            if(newState != -1){
                                // The handler keeps milliseconds while settings keep seconds. For
                                // example, a value of 30 gives skPingPeriodMs 30000 and stores 30,
                                // and the log divides back to 30.
                                s3Config.skPingPeriodMs = newState * 1000;
                                settings.putUnit(new ConfigValue(
                                        StorageKey.INT_S3_CONFIG_SK_PING_PERIOD_SECOND,
                                        Integer.valueOf(newState),
                                        5,
                                        S3ConfigHandler.class.getName(),
                                        true
                                ));
                                AbxLog.d("CONFIG::SK PING PERIOD SEC : " + s3Config.skPingPeriodMs / 1000, true);
                            }
                            // 인앱 메시지 활성화
                            newState = s3Config.lookupIndex(configBody,"purple");
                            if(newState != -1){
                                // Only 1 enables in-app messages. showInAppMessage and
                                // requestInAppMessages read this stored value and return early for
                                // anything else, including the -1 default they use when it was
                                // never stored.
                                s3Config.inAppMessageActive = (newState == 1);
                                settings.putUnit(new ConfigValue(
                                        StorageKey.LONG_S3_CONFIG_IN_APP_MESSAGE_ACTIVE,
                                        Long.valueOf(newState),
                                        5,
                                        S3ConfigHandler.class.getName(),
                                        true
                                ));
                                AbxLog.d("CONFIG::InAppMessage Active : " + s3Config.inAppMessageActive, true);
                            }
                            // event samplings
                            if(configBody.optJSONObject("eventSamplings") != null) {
                                JSONObject eventSamplings = configBody.getJSONObject("eventSamplings");
                                settings.putUnit(new ConfigValue(
                                        StorageKey.STRING_S3_CONFIG_EVENT_SAMPLING_DATA,
                                        eventSamplings.toString(),
                                        5,
                                        S3ConfigHandler.class.getName(),
                                        true
                                ));
                                AbxLog.d("CONFIG::EVENT SAMPLING FILTER : " + eventSamplings.toString(), true);
                            }
                            // Saving happens once, after every key has been applied; a
                            // JSONException thrown part way through jumps past it.
                            settings.save();
                        }
                    } catch (JSONException jo) {
                        AbxLog.d("CONFIG : The format received from server is not valid. Can't create new JSONObject.", true);
                        AbxLog.d(Arrays.toString(jo.getStackTrace()), true);
                    }
                    // This runs after every successful response, whatever the parse outcome, so
                    // the handler reflects whatever settings now hold.
                    S3ConfigHandler.InstanceHolder.INSTANCE.load(settings);
                }

                @Override
                public void onFailure(int responseCode) {
                    AbxLog.w("AppSyncConfig Failed : Can not get S3 config.json file....  responseCode : "+ responseCode, true);
                }
            };

            // The config location depends only on the stored app key, so the key is read before
            // the request is built.
            String appKey = settings.getString(StorageKey.STRING_APPKEY, null);

            // setting S3 config
            String s3ConfigUrl = String.format(ApiEndpoints.remoteConfigBaseUrl, appKey); // json 파일 appkey 에 의존
            ApiRequestBuilder builder = new ApiRequestBuilder(settings, context);
            builder.url = s3ConfigUrl;
            builder.method = ApiRequestBuilder.RequestMethod.GET;

            DeferredDeeplinkApi api = new DeferredDeeplinkApi(listener);
            api.send(builder);
        } catch (Exception e) {
            AbxLog.e("API Error: " + e.getMessage(), false);
        }
    }

    /**
     * GDPR 요청 API를 호출합니다.
     */
    @Override
    public void requestGdprForgetMe(){
        try {
            DeferredDeeplinkApi.DeferredDeeplinkListener listener = new DeferredDeeplinkApi.DeferredDeeplinkListener() {
                @Override
                public void onSuccess(String responseText, int status) {
                    AbxLog.d("GDPR connect success!!", true);
                    Long forgetMe = Long.valueOf(1L);
                    // On success, both the forget-me flag and its server-sync flag become 1.
                    settings.putUnit(new ConfigValue(StorageKey.LONG_GDPR_FORGETME,
                            forgetMe, 5,
                            getClass().getName(), true));
                    settings.putUnit(new ConfigValue(StorageKey.LONG_GDPR_FORGETME_SERVER_SYNC,
                            forgetMe, 5,
                            getClass().getName(), true));
                }

                @Override
                public void onFailure(int responseCode) {
                    AbxLog.d("GDPR connect failed!! responseCode : "+ responseCode, true);
                    // On failure, forget-me is still recorded as 1 locally while its server-sync
                    // flag is set to 0.
                    settings.putUnit(new ConfigValue(StorageKey.LONG_GDPR_FORGETME,
                            Long.valueOf(1L), 5,
                            getClass().getName(), true));
                    settings.putUnit(new ConfigValue(StorageKey.LONG_GDPR_FORGETME_SERVER_SYNC,
                            Long.valueOf(0L), 5,
                            getClass().getName(), true));
                }
            };

            // make json data
            GdprModel requestModel = new GdprModelProvider(settings).createModel();
            AbxLog.d("GDPRModel : " + requestModel.getJson().toString(4), true);

            // make request.
            ApiRequestBuilder builder = new ApiRequestBuilder(settings, context).setBody(requestModel);

            // send request
            DeferredDeeplinkApi api = new DeferredDeeplinkApi(listener);
            api.send(builder);
        } catch (Exception e) {
            AbxLog.e("API Error: " + e.getMessage(), false);
            AbxLog.e("GDPR Request Error: " + e.getMessage(), true);
        }
        // This save runs once send returns, and it also runs when building or sending the request
        // threw.
        settings.save();
    }

    @Override
    public void scheduleUpload() {
        SafeCall.runSafely(sdkComponent::getComponentCalls).then(ComponentCalls::scheduleUpload);
    }

    @Override
    public void reloadConfig() {
        // Rebuilds the handler's in-memory values from the stored config without any network call.
        S3ConfigHandler.InstanceHolder.INSTANCE.load(settings);
    }

    // region Event logging private methods --------------------------------------------------------

    private void handleEventResult(ActionEvent event, AtomicReference<EventModel> eventModelRef, Payload payload) {

        // The provider builds the model from the payload plus settings, and the event must be set
        // on it before createEventModel is called.
        EventModelProvider provider = new EventModelProvider(payload, settings);
        provider.event = event;
        eventModelRef.getAndSet(provider.createEventModel());
    }

    // endregion

    //region Custom in app message 구현 부분------------------------------


    /**
     * eventCode 에 해당하는 인앱 메시지를 표시하도록 요청합니다.
     * @param eventCode
     */
    @Override
    public void showInAppMessage(String eventCode) {
        // Nothing is queued unless the stored flag is exactly 1; the -1 default covers a config
        // that was never received.
        if(settings.getLong(StorageKey.LONG_S3_CONFIG_IN_APP_MESSAGE_ACTIVE,-1L) != 1L){
            return;
        }
        if(executor!=null){
            if(!(executor.isShutdown())){
                // This check runs on the caller's thread before queued bindActivity or
                // unbindActivity tasks may have run. showInAppMessageNow checks again on the
                // executor.
                if (currentActivity == null || currentActivity.isFinishing()) {
                    AbxLog.d("InAppMessage:: Can't use current activity!", true);
                    return;
                }
                // Only the event code is captured; the activity is read again when the task runs.
                executor.submit(() -> showInAppMessageNow(eventCode));
            }
        }
    }

    @Override
    public Result<Empty> deleteUserData(String userId){
        try {
            // Builds a DELETE request model from the component and user id; execute then sends it
            // and returns a Result directly.
            RestartModelProvider requestProvider =
                    new RestartModelProvider(
                            sdkComponent,
                            userId,
                            ApiRequestModel.RequestType.DELETE
                    );

            ApiRequestModel requestModel = requestProvider.createRestartModel();

            AbxLog.d(requestModel.getJson().toString(4), true);
            AbxLog.d(requestModel.getUrl(), true);

            ApiRequestBuilder builder =
                    new ApiRequestBuilder(settings, context).setBody(requestModel);

            // ----- Delete API 를 호출합니다.
            if (new DeferredDeeplinkApi().execute(builder)
                    .onSuccess(
                            response -> {
                                AbxLog.d("Delete User Data API connect success!!", true);
                                // Local data is cleared on both outcomes. The flag tells
                                // clearAllData whether the server was reached, and a repeated
                                // failure while the status is already DELETE_NOT_SYNCED makes
                                // clearAllData return without clearing.
                                clearAllData(true);
                            }
                    ).onFailure(
                    error -> {
                        AbxLog.w("Delete User Data API connect failed!!", true);
                        clearAllData(false);
                    }
            ).isSucceeded()) {
                // The returned Result reflects only the network outcome, because clearAllData has
                // already run either way.
                return Success.empty();
            }
            return Error.of("Delete API Request Error");
        } catch (Exception e) {
            AbxLog.e("Delete API Request Error: " + e.getMessage(), true);
            // Any exception, including a JSONException from logging the request JSON, is returned
            // as Error.of(e) and no request outcome is handled.
            return Error.of(e);
        }
    }

    /**
     * Platform에서 Restart 시 요청하는 모델입니다.
     *
     * @param userId
     * @return
     */
    public ApiRequestModel buildRestartModel(String userId) {
        // 초기화 실패시 재시도 사항이 있을경우
        ApiRequestModel requestModel;
        // Chooses one of three requests by sync status: NORMAL builds a RESTART request,
        // INIT_RESTART_NOT_SYNCED rebuilds an INITIALIZE request by hand from stored values, and
        // any other non-NORMAL status lets the provider build an INITIALIZE request.
        if (DeeplinkUtils.getSyncStatus(settings) != SyncStatus.NORMAL) {
            RestartModelProvider provider =
                    new RestartModelProvider(
                            sdkComponent,
                            userId,
                            ApiRequestModel.RequestType.INITIALIZE
                    );

            if( DeeplinkUtils.getSyncStatus(settings)
                    == SyncStatus.INIT_RESTART_NOT_SYNCED){
                // All stored values for the rebuilt request are read through the provider's
                // preferences.
                DataRegistry ds = provider.preferences;
                // The app and device facts are collected again before stored values are read and
                // the device info model is built.
                provider.dataProviderHolder.refresh();
                provider.deviceInfoCollector.collectDeviceInfo();
                String adid = ds.getString(StorageKey.STRING_ADID, null);
                String gaid = ds.getString(StorageKey.STRING_GAID, null);
                String uuid = ds.getString(StorageKey.STRING_UUID, null);
                String idfa = ds.getString(StorageKey.STRING_IDFA, null);
                String idfv = ds.getString(StorageKey.STRING_IDFV, null);
                String igawId = ds.getString(StorageKey.STRING_IGAW_ID, null);
                boolean adid_opt = ds.getBoolean(StorageKey.BOOLEAN_AD_ID_OPT_OUT, false);
                String device_Id = ds.getString(StorageKey.STRING_DEVICE_ID, null);
                String registrationId = ds.getString(StorageKey.STRING_REGISTRATION_ID, null);
                boolean isPushEnable = ds.getBoolean(StorageKey.BOOLEAN_IS_PUSH_ENABLE,false);

                IdentityModel device = new IdentityModel(
                        adid,
                        gaid,
                        uuid,
                        idfa,
                        idfv,
                        igawId,
                        adid_opt,
                        device_Id,
                        registrationId,
                        isPushEnable,
                        false

                );

                // The stored restart event time and last open id describe the initialize event to
                // send again, and the app key goes into the request model.
                String od = ds.getString(StorageKey.STRING_INIT_RESTART_EVENT_DATETIME, null);
                String lastOpenId = ds.getString(StorageKey.STRING_LAST_OPEN_ID,null);
                String abxKey = ds.getString(StorageKey.STRING_APPKEY,null);
                // PREV_ID is cleared before the event is built and set to lastOpenId only after
                // both JSON parts were added, so a JSONException leaves it null.
                ds.putUnit(
                        new ConfigValue(
                                StorageKey.STRING_PREV_ID,
                                null,
                                5,
                                RestartModelProvider.class.getName(),
                                true)
                );

                JSONObject evt = new JSONObject();

                try {
                    // The event is built from the last open id and the stored restart datetime,
                    // with "abx", an empty string and zeros as its remaining values.
                    ActionEvent event =
                            new ActionEvent(
                                    lastOpenId,
                                    null,
                                    "abx",
                                    "",
                                    null,
                                    0L,
                                    0L,
                                    od
                            );

                    CommonModel common =
                            new DeviceInfoProvider(
                                    ds,
                                    provider.context,
                                    provider.deviceInfoCollector
                            ).createDeviceInfo();

                    // A DefaultModelSource is used here instead of the component payload that
                    // createEventModel uses for live events.
                    EventModelProvider eventModelProvider =
                            new EventModelProvider(
                                    new ModelSource.DefaultModelSource(),
                                    ds
                            );
                    eventModelProvider.event = event;
                    EventModel ee = eventModelProvider.createEventModel();

                    evt.put("common",common.getJson());
                    evt.put("evt",ee.getJson());

                    ds.putUnit(
                            new ConfigValue(
                                    StorageKey.STRING_PREV_ID,
                                    lastOpenId,
                                    5,
                                    RestartModelProvider.class.getName(),
                                    true)
                    );
                } catch (JSONException e) {
                    AbxLog.e(Arrays.toString(e.getStackTrace()), true);
                }

                // The request carries the identity rebuilt above, whatever evt holds after the try
                // block, and the stored datetime and app key.
                requestModel = new ApiRequestModel(
                        device,
                        provider.userId,
                        provider.type,//INITIALIZE
                        od,
                        evt,
                        abxKey
                );
            }else{
                requestModel = provider.createRestartModel();
            }

        } else {
            // 성공시, RESTART용 요청을 생성합니다.
            RestartModelProvider provider =
                    new RestartModelProvider(
                            sdkComponent,
                            userId,
                            ApiRequestModel.RequestType.RESTART
                    );

            requestModel = provider.createRestartModel();
        }

        return requestModel;
    }

    @Override
    public Boolean saveUserProperty(UserEvent event) {
        // The result starts as false, so the method returns false when the payload step does not
        // run; otherwise it returns what applyChanges reported.
        final AtomicBoolean result = new AtomicBoolean(false);
        SafeCall.runSafely(sdkComponent::getPayload).then(payload -> {
            result.getAndSet(payload.applyChanges(event));
        });
        return result.get();
    }

    /**
     * 같은 event id 로 페이지별("abx:page") "abx" 이벤트를 기록합니다.
     */
    @Override
    public void logSameEventWithPaging(String eventName, List<JSONObject> pages) {
        // All pages share one filter decision and one sampling decision. The block check uses
        // category "abx", and the sampler key is "abx:" plus the name, for example "abx:purchase".
        if (S3ConfigHandler.InstanceHolder.INSTANCE.isEventBlocked(eventName, "abx")) {
            return;
        }
        if (SafeCall.runSafely(sdkComponent::getEventSampler).map(sampler -> {
            return sampler.isBlocked("abx:" + eventName);
        }).orElse(Boolean.FALSE)) {
            return;
        }
        // One timestamp, event id, previous id and pair of order numbers is taken here and reused
        // for every page, so all pages form one logical event.
        long currentTimeMillis = System.currentTimeMillis();
        String eventId = CommonUtils.randomUUIDWithCurrentTime(currentTimeMillis);
        String eventDateTime = CommonUtils.getCurrentUTCInDBFormat(currentTimeMillis);
        String prevId = settings.getString(StorageKey.STRING_PREV_ID, null);
        long sessionOrderNo = settings.getLong(StorageKey.LONG_SESSION_ORDER_NO, 0L);
        long eventOrderNo = settings.getLong(StorageKey.LONG_EVENT_ORDER_NO, 0L);
        int page = 1;
        // Each caller-supplied JSONObject is modified in place with its 1-based page number under
        // "abx:page"; for three pages these are 1, 2 and 3, each passed through
        // parseValueWithDataType with PREFIX before being stored as a string.
        for (JSONObject pageProperties : pages) {
            try {
                JSONObject pageJson = new JSONObject();
                pageJson.put("abx:page", page);
                pageProperties.put("abx:page",
                        CommonUtils.parseValueWithDataType(pageJson, CommonUtils.FixType.PREFIX).getString("abx:page"));
            } catch (JSONException e) {
                AbxLog.e(Arrays.toString(e.getStackTrace()), true);
            }
            EventModel eventModel = createEventModel(new ActionEvent(eventId, prevId, "abx", eventName,
                    CommonUtils.getMapFromJSONObject(pageProperties), 0L, 0L, sessionOrderNo, eventOrderNo,
                    eventDateTime));
            // A null model stops the loop: pages already collected stay collected, and PREV_ID is
            // not updated.
            if (eventModel == null) {
                AbxLog.e("repositoryImpl::logEvent error!! eventModel is null", true);
                return;
            }
            SafeCall.runSafely(sdkComponent::getComponentCalls)
                    .then(collector -> {
                        collector.collect(eventModel);
                    });
            page++;
        }
        // PREV_ID becomes the shared event id only after every page has been handed to the
        // collector.
        settings.putUnit(
                new ConfigValue(
                        StorageKey.STRING_PREV_ID,
                        eventId,
                        5,
                        SelvedexRepositoryImpl.class.getName(),
                        true)
        );
    }

    /**
     * 이벤트를 기록합니다. 차단되었거나 샘플링된 이벤트는 무시합니다.
     */
    @Override
    public void submitAction(ActionEvent actionEvent){
        // The config block list is checked before the sampler, so sampling is consulted only for
        // events that pass it; when map yields no value, orElse treats the event as not sampled
        // out.
        if(S3ConfigHandler.InstanceHolder.INSTANCE.isEventBlocked(actionEvent.name, actionEvent.category)) {
            return;
        } else if (
                SafeCall.runSafely(
                        sdkComponent::getEventSampler
                ).map(
                        sampler -> {
                            return isSampledOut(actionEvent, sampler);
                        }
                ).orElse(
                Boolean.FALSE
                )
        ) {
            return;
        }

        EventModel eventModel = createEventModel(actionEvent);
        if (eventModel == null) {
            AbxLog.e("repositoryImpl::logEvent error!! eventModel is null", true);
        } else {
            SafeCall.runSafely(sdkComponent::getComponentCalls)
                    .then(collector -> {
                        collector.collect(eventModel);
                    });
            // PREV_ID is updated only for events that produced a model, so the next logged event
            // links back to this one.
            settings.putUnit(
                    new ConfigValue(
                            StorageKey.STRING_PREV_ID,
                            actionEvent.eventId,
                            5,
                            SelvedexRepositoryImpl.class.getName(),
                            true)
            );
            // The end-of-session check runs after collection, so an end_session event is collected
            // before onBackground is triggered.
            SafeCall.runSafely(sdkComponent::getContext)
                    .then(appContext -> {
                        endSessionIfNeeded(actionEvent, appContext);
                    });
        }
    }

    // "end_session" 이벤트이고 앱이 foreground 가 아니면 background 처리를 합니다.
    private void endSessionIfNeeded(ActionEvent event, Context appContext) {
        // All three conditions must hold: the platform check and the lifecycle holder both report
        // background, and the name is exactly "end_session". A foreground report from either
        // source skips onBackground.
        if (!DeeplinkUtils.isAppInForeground(appContext)
                && !AppLifecycle.AppLifecycleHolder.INSTANCE.inForeground.get()
                && event.name.equals("end_session")) {
            onBackground();
        }
    }

    /**
     * Records the outcome of a restart request, where response is true when the API succeeded. A
     * failure while the status is already INIT_RESTART_NOT_SYNCED returns before anything is
     * written. In every other case the SDK is marked as not stopped and the server-sync flag
     * stores the negation of response, so a first failure writes true.
     */
    public void onInitialize(boolean response) {

        if(DeeplinkUtils.getSyncStatus(settings)
                == SyncStatus.INIT_RESTART_NOT_SYNCED && !response){
            AbxLog.e("Initialize restart failed again!", true);
            return;
        }

        if(response) {
            // On success, the saved restart event time is cleared.
            settings.putUnit(
                    new ConfigValue(
                            StorageKey.STRING_INIT_RESTART_EVENT_DATETIME,
                            null,
                            5,
                            SelvedexRepositoryImpl.class.getName(),
                            true)
            );
            // Only a non-NORMAL status rebuilds the executors and tables that clearAllData shut
            // down and dropped; CREATE TABLE IF NOT EXISTS leaves any table that still exists as
            // it is.
            if(DeeplinkUtils.getSyncStatus(settings)
                    != SyncStatus.NORMAL){// delete api 동작 이후 DB 와 executor 를 다시 생성합니다.

                // The manager's own executor, which clearAllData stops with shutdownNow, is
                // replaced first.
                inAppMessageManager.executor = Executors.newSingleThreadExecutor();
                SQLiteDatabase db = inAppMessageManager.dbHelper.getWritableDatabase();

                // These five tables are the ones clearAllData drops, so in-app message storage
                // works again after a delete.
                db.execSQL("CREATE TABLE IF NOT EXISTS InAppMessage (CampaignId TEXT UNIQUE,PortraitAvailable INT,LandscapeAvailable INT,ExternalAttr TEXT,TimezoneOffset INT,TimezoneType TEXT,Type TEXT,Layout TEXT,html TEXT,BgStyleBgColor TEXT,BgStyleOverlayColor TEXT,ContentsText TEXT,ContentsButtons TEXT,DefaultCloseButtonColor TEXT,DefaultCloseButtonBgColor TEXT,StickyBannerOption TEXT,FrequencyCapPerSession INT,FrequencyCapPerUser INT,FrequencyCapForPeriodInMinutes INT,FrequencyCapForPeriodPerPeriod INT,StartDateTime INT,EndDateTime INT,LastUpdatedTime INT,UnavailableDay TEXT,UnavailableTime INT)");
                db.execSQL("CREATE TABLE IF NOT EXISTS Triggers (CampaignId TEXT,Type TEXT,EventName TEXT, Priority INT)");
                db.execSQL("CREATE TABLE IF NOT EXISTS AvailableTime (CampaignId TEXT,Day TEXT,StartMin INT,EndMin INT)");
                db.execSQL("CREATE TABLE IF NOT EXISTS CurrentFrequency (CampaignId TEXT UNIQUE,CurrentFrequencyCapPerSession INT,CurrentFrequencyCapPerUser INT, FrequencyLastGroupStartTime INT, FrequencyLastGroupCount INT)");
                db.execSQL("CREATE TABLE IF NOT EXISTS Image (CampaignId TEXT,Orientation TEXT,Url TEXT,ImagePathString TEXT,ClickAction TEXT,IsFirstShow INT)");
                AbxLog.d("InAppMessage Database is created", true);

                // A new in-app executor lets bindActivity, showInAppMessage and the other guarded
                // calls do their work again.
                executor = Executors.newSingleThreadExecutor();

                // ActionHistory DB 를 새로 만듭니다.
                try{
                    SQLiteDatabase actionHistoryDatabase = actionHistoryDb.dbHelper.getWritableDatabase();
                    actionHistoryDatabase.execSQL("CREATE TABLE IF NOT EXISTS ActionHistory (HistoryId TEXT UNIQUE, ActionType TEXT ,TimeStamp INT, StepId TEXT, CycleTime TEXT, Contents TEXT, CampaignRevisionNO INT, CampaignId TEXT, GroupCode TEXT, IsServerSynced INT DEFAULT 0, IsRead INT DEFAULT 0)");
                    AbxLog.d("ActionHistory Database is created", true);

                } catch (Exception e){
                    AbxLog.e(Arrays.toString(e.getStackTrace()), true);
                }
                // The history executor is replaced even when creating the table threw.
                actionHistoryExecutor = Executors.newSingleThreadExecutor();

            }

        }

        settings.putUnit(new ConfigValue(StorageKey.BOOLEAN_IS_SDK_STOPPED,
                Boolean.FALSE, 5,
                SelvedexRepositoryImpl.class.getName(), true));
        settings.putUnit(new ConfigValue(StorageKey.BOOLEAN_IS_SDK_STOPPED_SERVER_SYNC,
                Boolean.valueOf(!response), 5,
                SelvedexRepositoryImpl.class.getName(), true));
        settings.save();
    }

    /**
     * 사용자 데이터 삭제 이후 SDK 의 로컬 데이터와 DB 를 정리하고 SDK 를 정지 상태로 저장합니다.
     * appkey 와 secretkey 는 유지합니다.
     */
    public void clearAllData(boolean response) {
        // A second failed delete while the status is already DELETE_NOT_SYNCED returns with
        // nothing cleared. Every other call wipes local state, even when response is false.
        if (DeeplinkUtils.getSyncStatus(settings) == SyncStatus.DELETE_NOT_SYNCED && !response) {
            AbxLog.e("Delete API failed again!", true);
            return;
        }
        // Both keys are read before settings are wiped and written back at the end, so they
        // survive the wipe.
        String appKey = settings.getString(StorageKey.STRING_APPKEY, null);
        String secretKey = settings.getString(StorageKey.STRING_SECRETKEY, null);
        // The manager's executor is stopped before any of its campaign data or tables are removed.
        inAppMessageManager.executor.shutdownNow();
        deleteInAppMessageDb:
        {
            // If the campaign id queue cannot be read, the labeled break skips both the
            // per-campaign cleanup and the table drops.
            Queue<String> queue;
            try {
                queue = inAppMessageManager.getCampaignIdQueue();
            } catch (Exception e) {
                AbxLog.d("InAppMessage DB is already deleted", true);
                break deleteInAppMessageDb;
            }
            ConcurrentLinkedQueue<String> campaignQueue = (ConcurrentLinkedQueue<String>) queue;
            // poll drains the queue one campaign at a time, deleting each campaign's stored data
            // before the tables are dropped.
            while (!campaignQueue.isEmpty()) {
                String campaignId = campaignQueue.poll();
                inAppMessageManager.deleteCampaignData(inAppMessageManager.context, campaignId);
            }
            SQLiteDatabase db = inAppMessageManager.dbHelper.getWritableDatabase();
            db.execSQL("DROP TABLE IF EXISTS InAppMessage");
            db.execSQL("DROP TABLE IF EXISTS Triggers");
            db.execSQL("DROP TABLE IF EXISTS AvailableTime");
            db.execSQL("DROP TABLE IF EXISTS CurrentFrequency");
            db.execSQL("DROP TABLE IF EXISTS Image");
            AbxLog.d("InAppMessage Database is deleted", true);
        }
        // The field is read once into a local and is not set to null, so later guards see a
        // shut-down executor.
        ExecutorService inAppExecutor = executor;
        if (inAppExecutor != null) {
            inAppExecutor.shutdownNow();
        }
        currentActivity = null;
        try {
            SQLiteDatabase actionHistoryDatabase = actionHistoryDb.dbHelper.getWritableDatabase();
            actionHistoryDatabase.execSQL("DROP TABLE IF EXISTS ActionHistory");
            AbxLog.d("ActionHistory Database is deleted", true);
        } catch (Exception e) {
            AbxLog.e(Arrays.toString(e.getStackTrace()), true);
        }
        ExecutorService historyExecutor = actionHistoryExecutor;
        if (historyExecutor != null) {
            historyExecutor.shutdownNow();
        }
        // Fresh maps replace entries and listeners and the backing storage is cleared, so every
        // stored value, including config flags and PREV_ID, is gone until the writes below.
        settings.entries = new ConcurrentHashMap<>();
        settings.listeners = new HashMap<>();
        settings.storage.clear();
        // This also sets connectivityManager. The callback registered in registerNetworkCallback is
        // unregistered only when one exists.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            ConnectivityManager manager = connectivityManager =
                    (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            ConnectivityManager.NetworkCallback callback = networkCallback;
            if (callback != null) {
                manager.unregisterNetworkCallback(callback);
            }
        }
        // Stopped is set to true on every path that reaches this point, and the sync flag mirrors
        // response; for example, it is false after a failed delete.
        settings.putUnit(new ConfigValue(StorageKey.BOOLEAN_IS_SDK_STOPPED,
                Boolean.TRUE, 5, SelvedexRepositoryImpl.class.getName(), true));
        settings.putUnit(new ConfigValue(StorageKey.BOOLEAN_IS_SDK_STOPPED_SERVER_SYNC,
                Boolean.valueOf(response), 5, SelvedexRepositoryImpl.class.getName(), true));
        settings.putUnit(new ConfigValue(StorageKey.STRING_APPKEY,
                appKey, 5, SelvedexRepositoryImpl.class.getName(), true));
        settings.putUnit(new ConfigValue(StorageKey.STRING_SECRETKEY,
                secretKey, 5, SelvedexRepositoryImpl.class.getName(), true));
        settings.save();
    }


    /**
     * Loads a stored message for the event code and shows it through the factory that matches its
     * type. It returns without showing anything when the activity is gone, a message is already
     * shown, or no message matches.
     */
    private void showInAppMessageNow(String eventCode) {
        // This runs on the in-app executor. The activity is checked again because bindActivity and
        // unbindActivity change it on the same executor after showInAppMessage's check.
        Activity activity = currentActivity;
        if (activity == null || activity.isFinishing()) {
            AbxLog.d("InAppMessage:: Can't use current activity!", true);
            return;
        }
        // 두번노출 방지
        if (AppLifecycle.AppLifecycleHolder.INSTANCE.inAppShown.get()) {
            AbxLog.d("InAppMessage already shown", true);
            return;
        }
        try {

            // The current orientation picks the variant getMessage returns: portrait only when the
            // configuration reports ORIENTATION_PORTRAIT, and non-portrait otherwise.
            int orientation = currentActivity.getResources().getConfiguration().orientation;
            boolean isPortrait = orientation == Configuration.ORIENTATION_PORTRAIT;
            InAppMessage message = inAppMessageManager.getMessage(eventCode, isPortrait);

            if (message == null) return;

            // message type 에 따라 팩토리를 선택합니다.
            MessageViewFactory factory;
            switch (message.messageName) {
                case "sticky_banner":
                    factory = inAppFactories.slideFactory;
                    break;
                case "full_screen":
                    factory = inAppFactories.fullscreenFactory;
                    break;
                case "modal":
                    factory = inAppFactories.modalFactory;
                    break;
                default:
                    AbxLog.w("Invalid in app message type. Cannot get factory.", true);
                    factory = null;
            }

            // The factory hands back the created dialog. It is stored so dismissInAppMessage can
            // dismiss it later.
            factory.createView(currentActivity, message, dialog -> {
                this.inAppDialog = dialog;
            });
        } catch (NullPointerException e) {
            AbxLog.e("triggerInAppMessage: nullpointerException"+Arrays.toString(e.getStackTrace()), true);
        }
    }

    /**
     * 서버에 인앱 메시지 목록을 요청하고, 응답을 인앱 메시지 DB 에 저장합니다.
     */
    @Override
    public void requestInAppMessages() {
        // Same gate as showInAppMessage: only a stored flag of exactly 1 fetches messages.
        if (settings.getLong(StorageKey.LONG_S3_CONFIG_IN_APP_MESSAGE_ACTIVE, -1L) != 1L) {
            return;
        }
        AbxLog.d("inAppMessageApiConnection start ::: ", true);
        try {
            DeferredDeeplinkApi api = new DeferredDeeplinkApi(new DeferredDeeplinkApi.DeferredDeeplinkListener() {
                @Override
                public void onSuccess(String responseText, int status) {
                    AbxLog.d("Terminated inAppMessageApiConnection", true);
                    AbxLog.d("inAppMessageApiConnection connectSuccess !! response: " + responseText, true);
                    // Storing the response is queued on the in-app executor so it cannot overlap
                    // message display; a response that arrives after the executor stopped is
                    // dropped.
                    ExecutorService executorService = executor;
                    if (executorService != null && !executorService.isShutdown()) {
                        executor.submit(() -> {
                            try {
                                inAppMessageManager.insertApiResponseToTable(responseText);
                            } catch (JSONException e) {
                                AbxLog.d("inserApiResponse2Table jsonerror : " + e, true);
                            }
                        });
                    }
                }

                @Override
                public void onFailure(int responseCode) {
                    AbxLog.d("Terminated inAppMessageApiConnection", true);
                    AbxLog.d("inAppMessageApiConnection connectFail !! ", true);
                }
            });
            // The request carries device info and the stored campaign checksum, which is an empty
            // string when none was saved.
            InAppRequestModel requestModel = new InAppRequestModel(
                    new DeviceInfoProvider(settings, context, deviceInfo).createDeviceInfo(),
                    settings.getString(StorageKey.STRING_IN_APP_MESSAGE_CHECKSUM, ""));
            AbxLog.d("inAppMessageRequest: " + requestModel.getJson().toString(4), true);
            AbxLog.d("inAppMessageRequest: " + ApiEndpoints.getInAppMessageCampaignUrl, true);
            ApiRequestBuilder builder = new ApiRequestBuilder(settings, context).setBody(requestModel);
            // Sending is queued on that same executor too, so when the executor is unavailable no
            // request is made at all.
            ExecutorService executorService = executor;
            if (executorService == null || executorService.isShutdown()) {
                AbxLog.d("inAppMessageExecutorService is null or shutdowned", true);
                return;
            }
            executor.submit(() -> {
                api.send(builder);
            });
        } catch (JSONException e) {
            AbxLog.e("inAppMessageApiConnection Request Error: " + e.getMessage(), true);
        }
    }

    @Override
    public void bindActivity(Activity activity) {

        if (executor != null) {
            if (!(executor.isShutdown())) {
                // Queued so the assignment takes effect in order with display tasks; a bind made
                // after shutdown is dropped and currentActivity keeps its old value.
                executor.submit(() -> {
                    this.currentActivity = activity;
                });
            }
        }
    }
    @Override
    public void unbindActivity(Activity activity) {
        // 현재 activity 와 같을 때만 할당을 해제합니다.
        if (executor != null) {
            if (!(executor.isShutdown())) {
                executor.submit(() ->{
                    // The identity comparison means an unbind for activity A that runs after a
                    // bind for activity B leaves B in place.
                    if (this.currentActivity == activity) this.currentActivity = null;
                });
            }
        }
    }

    //endregion

    /**
     * push data 를 ActionHistory DB 에 저장합니다.
     */
    @Override
    public void insertPushData(String pushData) {
        final ExecutorService exe = actionHistoryExecutor;
        if(exe != null){
            if(!(exe.isShutdown())){
                // Nothing is stored, and no error is reported, when the history executor is null
                // or shut down.
                exe.submit(() -> insertPushMessage(pushData));
            }
        }
    }

    @Override
    public Result<Empty> restartSdk(String userId) {

        try {
            // buildRestartModel picks a RESTART or INITIALIZE request from the sync status.
            ApiRequestModel requestModel = buildRestartModel(userId);
            AbxLog.d(requestModel.getJson().toString(4), true);
            AbxLog.d(requestModel.getUrl(), true);

            ApiRequestBuilder builder =
                    new ApiRequestBuilder(settings, context).setBody(requestModel);

            // ----- Restart API 를 호출합니다.
            if (new DeferredDeeplinkApi().execute(builder)
                    .onSuccess(
                            response -> {
                                AbxLog.d("Restart SDK API connect success!!", true);
                                // onInitialize runs on both outcomes, before the Result is
                                // returned, and records whether the server accepted the request.
                                onInitialize(true);
                            }
                    ).onFailure(
                    error -> {
                        AbxLog.w("Restart SDK API connect failed!!", true);
                        onInitialize(false);
                    }
            ).isSucceeded()) {
                return Success.empty();
            }
            return Error.of("Restart API Request Error");
        } catch (Exception e) {
            AbxLog.e("Restart API Request Error: " + e.getMessage(), true);
            return Error.of(e);
        }

    }

    @Override
    public void fetchActionHistoryFromServer(@Nullable String token, ActionHistoryIdType type, List<String> keyList, Completion<Result<List<ActionHistory>>> callback){
        final ExecutorService executorService = actionHistoryExecutor;

        // When the executor is unavailable, the callback runs immediately on the caller's thread
        // with an error instead of being queued.
        if(executorService != null){
            if(!(executorService.isShutdown())){
                executorService.submit(() -> requestActionHistory(type, keyList, token,callback));

            }else{
                callback.handle(Error.of("actionHistoryExecutor is not available now!"));
            }
        }else{
            callback.handle(Error.of("actionHistoryExecutor is not available now!"));
        }
    }

    private void requestActionHistory(ActionHistoryIdType type, List<String> keyList, String token, Completion<Result<List<ActionHistory>>> callback){
        final HashMap<String, String> headers = new HashMap<>();
        UserActionHistoryModel historyRequest = new UserActionHistoryProvider(
                settings,
                context,
                deviceInfo,
                sdkComponent,
                type,
                keyList,
                0,
                0,
                0L
        ).createModel();

        try{
            AbxLog.d(historyRequest.getJson().toString(4),true);
            AbxLog.d(ApiEndpoints.whiteListUrlPostPaging,true);
        } catch (JSONException e) {
            e.printStackTrace();
        }


        // A null token means no Authorization header is sent; otherwise the token is sent exactly
        // as given.
        if (token != null) {
            headers.put("Authorization",token);
        }

        ApiRequestBuilder builder = new ApiRequestBuilder(settings, context);
        builder.headers = headers;
        ApiRequestBuilder requestBuilder = builder.setBody(historyRequest);

        // A successful response goes to handleActionHistoryResponse, and any failure becomes
        // SYNC_SERVER_ERROR for the callback.
        new DeferredDeeplinkApi().execute(requestBuilder)
                .onSuccess(result ->{
                    handleActionHistoryResponse(callback,result);
                })
                .onFailure(error ->{
                    callback.handle(ActionHistoryError.SYNC_SERVER_ERROR.getError());
                });


        // After the request, the last server timestamp is read and records outdated relative to it
        // are deleted; failures here are only logged and never reach the callback.
        Result<Long> lastServerTimeStamp;
        try {
            lastServerTimeStamp = Success.of(actionHistoryDb.dbHelper.getLastServerTimeStamp());
        } catch (Exception e) {
            lastServerTimeStamp = ActionHistoryError.SQLITE_QUERY_ERROR.getError();
        }
        lastServerTimeStamp
                .onSuccess(this::saveLastServerTimeStamp)
                .onFailure(error -> AbxLog.d("getLastServerTimeStamp failed!",true));
    }
    private void saveLastServerTimeStamp(Long lastServerTimeStamp){
        AbxLog.d("getLastServerTimeStamp : "+lastServerTimeStamp,true);
        long timeStamp = lastServerTimeStamp;

        try {
            actionHistoryDb.dbHelper.deleteOutdated(timeStamp);
        } catch (Exception e) {
            // 실패해도 결과는 사용하지 않습니다.
        }
    }

    private void handleActionHistoryResponse(Completion<Result<List<ActionHistory>>> callback, DeferredDeeplinkApi.Response response){
        // A null response is the only case reported as an error. An unparsable body or a missing
        // "histories" array becomes an empty array, which yields a successful empty list.
        if(response == null) {
            callback.handle(ActionHistoryError.NULL_RESPONSE_ERROR.getError());
            return;
        }

        List<ActionHistory> historyList = new ArrayList<>();

        JSONArray localHistory = null;
        try {
            String responseBody = response.body;
            JSONObject historyList_responseBody = new JSONObject(responseBody);
            localHistory = historyList_responseBody.optJSONArray("histories");

        } catch (JSONException e) {
            AbxLog.e(Arrays.toString(e.getStackTrace()),true);
            localHistory = new JSONArray();
        }
        if (localHistory == null) {
            localHistory = new JSONArray();
        }

        AbxLog.d(localHistory.toString(),true);

        // The received entries are written to the local DB first, then each one is converted with
        // fromJSONObject, passing true.
        actionHistoryDb.insertAll(localHistory);

        for(int i=0;i<localHistory.length();i++){
            historyList.add(
                    ActionHistory.fromJSONObject(
                            localHistory.optJSONObject(i),
                            true
                    ));
        }
        callback.handle(
                Success.of(historyList)
        );
    }

    @Override
    public void getActionHistory(int offset, int limit, List<String> types, Completion<Result<List<ActionHistory>>> completion){
        final ExecutorService executorService = actionHistoryExecutor;

        if(executorService != null){
            if(!(executorService.isShutdown())){
                executorService.submit(() -> queryActionHistoryPage(completion,offset,limit,types));
            }else{
                completion.handle(Error.of("actionHistoryExecutor is not available now!"));
            }
        }else{
            completion.handle(Error.of("actionHistoryExecutor is not available now!"));
        }

    }
    private void queryActionHistoryPage(Completion<Result<List<ActionHistory>>> completion, int offset, int limit,List<String> types){
        Result<List<ActionHistory>> result;
        try {
            // offset, limit and types pass straight to the DB helper, and any exception becomes
            // SQLITE_QUERY_ERROR for the completion.
            result = Success.of(actionHistoryDb.dbHelper.queryByTypesPage(offset,limit,types));
        } catch (Exception e) {
            result = ActionHistoryError.SQLITE_QUERY_ERROR.getError();
        }
        completion.handle(result);
    }

    @Override
    public void getAllActionHistory(List<String> keyList, Completion<Result<List<ActionHistory>>> completion){
        final ExecutorService executorService = actionHistoryExecutor;

        if(executorService != null){
            if(!(executorService.isShutdown())){
                executorService.submit(() -> queryActionHistoryByIds(completion,keyList));

            }else{
                completion.handle(Error.of("actionHistoryExecutor is not available now!"));
            }
        }else{
            completion.handle(Error.of("actionHistoryExecutor is not available now!"));
        }
    }
    private void queryActionHistoryByIds(Completion<Result<List<ActionHistory>>> completion, List<String> keyList){
        Result<List<ActionHistory>> result;
        try {
            // The key list is passed to queryByTypes, and any exception becomes
            // SQLITE_QUERY_ERROR.
            result = Success.of(actionHistoryDb.dbHelper.queryByTypes(keyList));
        } catch (Exception e) {
            result = ActionHistoryError.SQLITE_QUERY_ERROR.getError();
        }

        completion.handle(result);
    }

    @Override
    public void deleteActionHistory(@Nullable String token, String historyId, long timeStamp, Completion< Result<Empty>> completion){
        final ExecutorService executorService = actionHistoryExecutor;
        if( executorService!=null){
            if(!( executorService.isShutdown())){
                executorService.submit(() -> deleteActionHistoryLocally(historyId ,timeStamp, completion, token));
            }else{
                completion.handle(Error.of("actionHistoryExecutor is not available now!"));
            }
        }else{
            completion.handle(Error.of("actionHistoryExecutor is not available now!"));
        }
    }
    private void deleteActionHistoryLocally(String historyId, long timeStamp, Completion< Result<Empty>> completion, String token){

        Result<Empty> dbResult;
        // The local row is deleted first. The server delete is sent only if that succeeded, so a
        // local failure reports SQLITE_QUERY_ERROR and makes no request.
        try {
            actionHistoryDb.dbHelper.deleteHistory(historyId, timeStamp);
            dbResult = Success.empty();
        } catch (Exception e) {
            dbResult = ActionHistoryError.SQLITE_QUERY_ERROR.getError();
        }

        if(dbResult.isSucceeded()){
            ActionHistoryModel historyRequest = null;
            try{
                // The provider gets no category, plus the history id and timestamp; an exception
                // while building the model goes to the completion as Error.of(e).
                historyRequest = new ActionHistoryProvider(
                        settings,
                        context,
                        deviceInfo,
                        sdkComponent,
                        null,
                        historyId,
                        timeStamp
                ).createModel();
            } catch (Exception e) {
                completion.handle(Error.of(e));
                return;
            }

            if(historyRequest != null){
                final HashMap<String, String> headers = new HashMap<>();

                if (token != null) {
                    headers.put("Authorization",token);
                }

                try{
                    AbxLog.d(historyRequest.getJson().toString(4),true);
                    AbxLog.d(historyRequest.getUrl(),true);
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                ApiRequestBuilder builder = new ApiRequestBuilder(settings, context);
                builder.headers = headers;
                ApiRequestBuilder requestBuilder = builder.setDeleteBody(historyRequest);

                // A server failure after a successful local delete reports
                // DELETE_REMOTE_DB_FAIL_ERROR, while the local row stays deleted.
                new DeferredDeeplinkApi()
                        .execute(requestBuilder)
                        .onSuccess(response ->{
                            AbxLog.d("deleteActionHistory connect success!!", true);
                            completion.handle(Success.empty());
                        })
                        .onFailure(error ->{
                            AbxLog.w("deleteActionHistory connect failed!!", true);
                            completion.handle(ActionHistoryError.DELETE_REMOTE_DB_FAIL_ERROR.getError());
                        });
            }else {
                completion.handle(ActionHistoryError.NULL_ACTION_HISTORY_API_MODEL_ERROR.getError());
            }
        }else{
            completion.handle(ActionHistoryError.SQLITE_QUERY_ERROR.getError());
        }
    }

    @Override
    public void deleteAllActionHistory(@Nullable String token, @Nullable ActionHistoryIdType category, Completion<Result<Empty>> completion) {
        final ExecutorService executorService = actionHistoryExecutor;
        if( executorService!=null){
            if(!( executorService.isShutdown())){
                executorService.submit(() -> deleteAllActionHistoryLocally(completion,category,token));
            }else{
                completion.handle(Error.of("actionHistoryExecutor is not available now!"));
            }
        }else{
            completion.handle(Error.of("actionHistoryExecutor is not available now!"));
        }
    }

    private void deleteAllActionHistoryLocally(Completion<Result<Empty>> completion, ActionHistoryIdType category,String token) {

        // Only clearSynced runs locally, and its Result decides whether the server request is sent
        // at all.
        Result<Empty> dbResult = actionHistoryDb.clearSynced();

        if(dbResult.isSucceeded()){
            ActionHistoryModel historyRequest = null;
            try{
                // The model is built with the given category, which may be null, no single history
                // id and a timestamp of 0.
                historyRequest = new ActionHistoryProvider(
                        settings,
                        context,
                        deviceInfo,
                        sdkComponent,
                        category,
                        null,
                        0L
                ).createModel();
            } catch (Exception e) {
                completion.handle(Error.of(e));
                return;
            }

            if(historyRequest != null){
                final HashMap<String, String> headers = new HashMap<>();
                if (token != null) {
                    headers.put("Authorization", token);
                }

                ApiRequestBuilder builder = new ApiRequestBuilder(settings, context);
                builder.headers = headers;
                ApiRequestBuilder requestBuilder = builder.setDeleteBody(historyRequest);

                try{
                    AbxLog.d(historyRequest.getJson().toString(4),true);
                    AbxLog.d(historyRequest.getUrl(),true);
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                new DeferredDeeplinkApi()
                        .execute(requestBuilder)
                        .onSuccess(response->{
                            AbxLog.d("deleteAllActionHistory connect success!!", true);
                            completion.handle(Success.empty());
                        })
                        .onFailure(error->{
                            AbxLog.d("deleteAllActionHistory connect failed!!", true);
                            completion.handle(ActionHistoryError.DELETE_REMOTE_DB_FAIL_ERROR.getError());

                        });


            }else{
                completion.handle(ActionHistoryError.NULL_ACTION_HISTORY_API_MODEL_ERROR.getError());
            }
        }else{
            completion.handle(ActionHistoryError.SQLITE_QUERY_ERROR.getError());
        }

    }

    @Override
    public void clearSyncedActionHistory(Completion<Result<Empty>> completion){
        final ExecutorService executorService = actionHistoryExecutor;
        if( executorService!=null){
            if(!( executorService.isShutdown())){
                // The completion receives clearSynced's Result directly, on the history executor.
                executorService.submit(() -> {
                    completion.handle(actionHistoryDb.clearSynced());
                });
            }else{
                completion.handle(Error.of("actionHistoryExecutor is not available now!"));
            }
        }else{
            completion.handle(Error.of("actionHistoryExecutor is not available now!"));
        }
    }



    // push data 의 알림 내용(기기 언어 우선)을 ActionContent 로 만들어 ActionHistory DB 에 저장합니다.
    private void insertPushMessage(String dataMessage) {
        try {
            // A missing "custom_alert" object throws, and the exception is caught below, so
            // nothing is stored.
            JSONObject pushJson = new JSONObject(dataMessage);
            JSONObject customAlert = pushJson.getJSONObject("custom_alert");
            String language = CommonUtils.getLanguage(actionHistoryDb.context);
            JSONObject alert;
            // The alert prefers the full language string, then its first two characters, then the
            // top-level "alert" object, then an empty object; for example, "en-US" falls back to
            // "en". A language shorter than two characters with no exact match makes substring
            // throw, and nothing is stored.
            if (customAlert.has(language)) {
                alert = customAlert.getJSONObject(language);
            } else if (customAlert.has(language.substring(0, 2))) {
                alert = customAlert.getJSONObject(language.substring(0, 2));
            } else if (pushJson.has("alert")) {
                alert = pushJson.getJSONObject("alert");
            } else {
                alert = new JSONObject();
            }
            // optString gives an empty string for each missing field, so an empty alert still
            // produces a row with blank texts.
            String title = alert.optString("title");
            String body = alert.optString("body");
            String image = alert.optString("img");
            String largeIcon = alert.optString("large_icon");
            String bigTextTitle = alert.optString("big_text_title");
            String bigTextBody = alert.optString("big_text_body");
            String summaryText = alert.optString("summary_text");
            String campaignId = pushJson.optString("abx:gf:campaign_id");
            String stepId = pushJson.optString("abx:gf:step_id");
            String cycleTime = pushJson.optString("abx:gf:cycle_time");
            long notificationId = pushJson.optLong("notification_id");
            // The history id embeds the notification id, so 42 gives "PUSH_ANDROID::42" and a
            // missing notification_id gives "PUSH_ANDROID::0".
            String historyId = "PUSH_ANDROID::" + notificationId;
            int campaignRevisionNo = pushJson.optInt("abx:gf:campaign_revision_no");
            JSONObject deepLinkJson = pushJson.optJSONObject("deep_link_json");
            String deepLinkUrl = pushJson.optString("deep_link_url");
            long currentTimeMillis = System.currentTimeMillis();
            ActionContent content = new ActionContent(notificationId, title, null, body, bigTextTitle, bigTextBody,
                    summaryText, largeIcon, image, deepLinkJson, deepLinkUrl, false, null, new ArrayList<>());
            // Stored as a PUSH_ANDROID row stamped with the current time, carrying the campaign,
            // revision, step and cycle values taken from the push.
            actionHistoryDb.dbHelper.insert(historyId, "PUSH_ANDROID", content.getJson().toString(), currentTimeMillis,
                    campaignId, campaignRevisionNo, stepId, cycleTime, "", false, false);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    @Override
    public void clearAllActionHistoryInLocalDb(){
        final ExecutorService executorService = actionHistoryExecutor;
        if( executorService!=null){
            if(!( executorService.isShutdown())){
                // There is no completion here: the outcome is only logged by
                // clearLocalActionHistory, and nothing happens when the executor is unavailable.
                executorService.submit(this::clearLocalActionHistory);
            }
        }
    }
}
