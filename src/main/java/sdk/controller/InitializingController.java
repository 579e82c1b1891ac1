/*
 * Implements the controller active during SDK startup. The constructor initializes the component's
 * sub-components, and initialize then stores the context, validates and saves the keys, reloads
 * and requests configuration, checks whether the SDK is disabled and runs the collectors. All
 * other calls are refused during this state: event logging is silently ignored, most other methods
 * throw ActionException, and history methods first hand an Error to their completion and then
 * throw. Both fields are shared by these steps, and the code assumes component is a ComponentImpl
 * because it casts to that type.
 */
package sdk.controller;

import app.tracking.SafeCall;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import app.api.ActionApi;
import app.collect.BaseCollector;
import app.wrapper.ActionHandler;

import data.storage.ConfigValue;
import data.storage.StorageKey;
import action.ActionException;
import app.event.ActionEvent;
import app.util.DeeplinkUtils;

import io.selvedex.sdk.component.AbxLog;
import io.selvedex.sdk.component.Component;
import io.selvedex.sdk.component.ComponentImpl;
import io.selvedex.sdk.domain.function.Completion;
import io.selvedex.sdk.domain.model.ActionHistory;
import io.selvedex.sdk.domain.model.ActionHistoryIdType;
import io.selvedex.sdk.domain.model.Empty;
import io.selvedex.sdk.domain.model.Error;
import io.selvedex.sdk.domain.model.Result;
import io.selvedex.sdk.domain.model.Success;
import io.selvedex.sdk.domain.model.UserEvent;
import io.selvedex.sdk.utils.CommonUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

import javax.annotation.Nullable;

import org.json.JSONObject;

/**
 * ABX SDK 초기화 시작에 사용되는 Controller 디자인 패턴입니다
 */
public class InitializingController implements Controller{
    /**
     * May be null; in that case the constructor skips initComponents and initialize returns an
     * Error at once. A non-null value that is not a ComponentImpl fails with ClassCastException at
     * the casts.
     */
    public Component component;
    public ActionApi repository;

    /**
     * initComponents runs here, so the component's sub-components are ready before initialize is
     * ever called.
     */
    public InitializingController(Component component, ActionApi repository){
        this.component = component;
        this.repository = repository;
        if(component != null) {
            ((ComponentImpl) this.component).initComponents();
        }
    }

    /**
     * appKey / secretKey 를 검증한 뒤 데이터 제공자들을 초기화합니다.
     */
    @Override
    public Result<String> initialize(Context context, String appKey, String secretKey) {
        AbxLog.d("Trying to initialize Selvedex Remastered SDK", true);
        AbxLog.d("SDK Version :: 2.2.0.1", true);

        // Order matters. The context is set, keys are validated and stored, the stored config is
        // reloaded and the app config requested, then the disabled check and collectors run. An
        // early return skips every later step.
        if (component == null) {
            return Error.of("InitializngABXContext.initialize is called before startcontroller");
        }

        ((ComponentImpl)component).context = context;

        // On a failed key check, reloadConfig and requestAppConfig are never called, so
        // configuration stays as it was.
        if (!validateKeys(appKey, secretKey)) {
            return Error.of("Error occurred while processing appKey / secretKey.");
        }

        repository.reloadConfig();
        repository.requestAppConfig();

        // If the data registry cannot be obtained, the chain falls back to false and startup
        // continues as if the SDK were enabled. The disabled check receives a new ActionHandler
        // built on repository.
        Boolean isDisabled = SafeCall.runSafely(component::getDataRegistry)
                .map(registry -> DeeplinkUtils.isDisabled(registry, (new ActionHandler(repository))::handle))
                .orElse(false);

        // By this point reloadConfig and requestAppConfig have already run.
        if(isDisabled) {
            return Error.of("Selvedex Disabled");
        }

        boolean isInit;

        try {
            // success starts as true and is shared with each CollectCallback; isInit reads
            // whatever value it holds once both loops finish.
            AtomicBoolean success = new AtomicBoolean(true);
            ArrayList<BaseCollector> collectors = new ArrayList<>();
            // List order fixes call order: the data provider collects before the component's
            // collector in both loops.
            collectors.add(((ComponentImpl) component).dataProviderHolder.getDataProvider());
            collectors.add(((ComponentImpl) component).getCollector());

            // Every collector runs its plain collect before any collector runs the callback form.
            for (BaseCollector collector : collectors) {
                collector.collect();
            }

            for (BaseCollector collector : collectors) {
                collector.collect(new CollectCallback(this, collector, success));
            }

            isInit = success.get();
        } catch (Component.ComponentException e) {
            AbxLog.e("컴포넌트를 만들지 못했습니다.", true);
            isInit = false;
        }

        if (isInit) {
            return Success.of("Result of initializing Selvedex SDK : Success");

        } else {
            return Error.of("Error occurred while initializing data providers");

        }
    }

    // 두 키가 모두 길이 22일 때만 저장합니다.
    public final boolean validateKeys(String appKey, String secretKey) {
        // isNullOrEmpty is checked first, so a null key fails here instead of throwing on
        // length(). For example, a 21-character appKey returns false and the secretKey is never
        // examined.
        if (CommonUtils.isNullOrEmpty(appKey) || appKey.length() != 22) {
            AbxLog.e("AppKey가 길이 22의 문자열이 아닙니다.", true);
            return false;
        }
        else if (CommonUtils.isNullOrEmpty(secretKey) || secretKey.length() != 22) {
            AbxLog.e("SecretKey가 길이 22의 문자열이 아닙니다.", true);
            return false;
        }
        else {
            AbxLog.d("Both AppKey and SecretKey are valid", true);
            // Returns true even when the registry cannot be obtained and nothing is saved.
            SafeCall.runSafely(component::getDataRegistry)
                    .ifPresent(target -> {
                        target.putUnit(new ConfigValue(StorageKey.STRING_APPKEY, appKey, 5, "Initializing", false));
                        target.putUnit(new ConfigValue(StorageKey.STRING_SECRETKEY, secretKey, 5, "Initializing", false));
                        // save runs only after both keys are put, so the two values are persisted
                        // together.
                        target.save();
                    });
            return true;
        }

    }

    @Override
    public Boolean saveUserPropertyWithoutEvent(UserEvent event) {
        // Returns null rather than a Boolean value, matching the disabled controller; callers must
        // not unbox it directly.
        return null;
    }

    /**
     * Ignored silently, with no log and no exception. The same holds for logEvent,
     * saveUserProperty and stop.
     */
    @Override
    public void logSameEventWithPaging(String eventName, List<JSONObject> pages) {

    }

    @Override
    public void logEvent(ActionEvent actionEvent) {

    }

    @Override
    public void saveUserProperty(UserEvent event) {

    }

    /**
     * Throws ActionException. The same holds for clearAllActionHistoryInLocalDb, pause, the activity callbacks,
     * deeplink, insertPushData and addParameter.
     */
    @Override
    public void deeplinkWithIntent(Intent intent) {
        throw new ActionException();
    }

    @Override
    public void fetchActionHistoryFromServer(@Nullable String token, ActionHistoryIdType idType, List<String> actionTypes, Completion<Result<List<ActionHistory>>> completion) {
        // The caller receives both the Error through the completion and then the thrown
        // ActionException, so a caller must handle both.
        completion.handle(Error.of(String.format("현재상태 : %s 에서는 %s 명령을 수행할 수 없습니다. 호출은 무시됩니다.", "InitializingABXContext", "fetchActionHistoryFromServer")));
        throw new ActionException();
    }

    @Override
    public void getActionHistory(int offset, int limit, List<String> actionTypes, Completion<Result<List<ActionHistory>>> completion) {
        completion.handle(Error.of(String.format("현재상태 : %s 에서는 %s 명령을 수행할 수 없습니다. 호출은 무시됩니다.", "InitializingABXContext", "getActionHistory")));
        throw new ActionException();
    }

    @Override
    public void getAllActionHistory(List<String> actionTypes, Completion<Result<List<ActionHistory>>> completion) {
        completion.handle(Error.of(String.format("현재상태 : %s 에서는 %s 명령을 수행할 수 없습니다. 호출은 무시됩니다.", "InitializingABXContext", "getAllActionHistory")));
        throw new ActionException();
    }

    @Override
    public void deleteActionHistory(@Nullable String token, String historyId, long timestamp, Completion<Result<Empty>> completion) {
        completion.handle(Error.of(String.format("현재상태 : %s 에서는 %s 명령을 수행할 수 없습니다. 호출은 무시됩니다.", "InitializingABXContext", "deleteActionHistory")));
        throw new ActionException();
    }

    @Override
    public void deleteAllActionHistory(@Nullable String token, @Nullable ActionHistoryIdType idType, Completion<Result<Empty>> completion) {
        completion.handle(Error.of(String.format("현재상태 : %s 에서는 %s 명령을 수행할 수 없습니다. 호출은 무시됩니다.", "InitializingABXContext", "deleteAllActionHistory")));
        throw new ActionException();
    }

    @Override
    public void clearSyncedActionHistory(Completion<Result<Empty>> completion) {
        // The message names clearSyncedActionHistoryInLocalDB rather than the method name, so logs
        // and this error text differ.
        completion.handle(Error.of(String.format("현재상태 : %s 에서는 %s 명령을 수행할 수 없습니다. 호출은 무시됩니다.", "InitializingABXContext", "clearSyncedActionHistoryInLocalDB")));
        throw new ActionException();
    }

    @Override
    public void clearAllActionHistoryInLocalDb() {
        throw new ActionException();
    }

    /**
     * Unlike pause, stop neither throws nor logs.
     */
    @Override
    public void stop() {

    }

    @Override
    public void pause() {
        throw new ActionException();
    }

    @Override
    public void onActivityResumed(Activity activity) {
        throw new ActionException();
    }

    @Override
    public void insertPushData(String pushData) {
        throw new ActionException();
    }

    @Override
    public void deeplink(Activity activity) {
        throw new ActionException();
    }

    @Override
    public void addParameter(ConfigValue value) {
        throw new ActionException();
    }

    /**
     * Returns an Error without throwing and without calling repository. deleteUserData below does the
     * same.
     */
    @Override
    public Result<Empty> restartSdk(String uuid) {
        return Error.of(String.format("현재상태 : %s 에서는 %s 명령을 수행할 수 없습니다. 호출은 무시됩니다.", "InitializingABXContext", "restartSDK"));
    }

    @Override
    public Result<Empty> deleteUserData(String uuid){
        // uuid is not used, and no user data is deleted in this state.
        return Error.of(String.format("현재상태 : %s 에서는 %s 명령을 수행할 수 없습니다. 호출은 무시됩니다.", "InitializingABXContext", "deleteUserData"));
    }
}
