/*
 * Runs SDK calls as Task objects on an executor and sends each one to whichever Controller state
 * object is current: initializing, session or disabled. Entry points such as initialize, logEvent
 * and onResume call submit, which holds most commands in commandQueue until INITIALIZE has been
 * submitted and a first ON_RESUME has gone through priorityQueue; after that it hands them
 * straight to the executor. Task.dispatch unpacks each ControllerAction's positional parameters
 * and calls the matching method on context, the shared field that changeContext, disableSdk and
 * onRestartCompleted replace. Listeners on the DataRegistry can disable the SDK when the pause or
 * all-stop config value becomes 1.
 */
package io.selvedex.sdk.configuration;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import action.ActionException;
import app.api.ActionApi;
import app.config.AppLifecycle;
import sdk.controller.Controller;
import sdk.controller.DisabledController;
import sdk.controller.InitializingController;
import sdk.controller.SessionHandler;
import app.util.DeeplinkUtils;
import app.event.ActionEvent;
import data.registry.DataChangeListener;
import data.registry.DataRegistry;
import data.storage.ConfigValue;
import data.storage.StorageKey;
import app.tracking.LifecycleRegistry;
import app.tracking.Plugin;
import app.tracking.StatusCallback;

import io.selvedex.sdk.component.AbxLog;
import io.selvedex.sdk.component.Component;
import io.selvedex.sdk.component.ComponentImpl;
import io.selvedex.sdk.component.IObserver;
import io.selvedex.sdk.domain.function.Completion;
import io.selvedex.sdk.domain.model.ActionHistoryIdType;
import io.selvedex.sdk.domain.model.SyncStatus;
import io.selvedex.sdk.domain.model.UserEvent;

import java.util.Arrays;
import java.util.List;
import java.util.Queue;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * 명령어 실행을 담당하는 컴포넌트 입니다.
 */
public class AbxController implements IObserver {
    /**
     * Holder idiom: the JVM creates INSTANCE only when Holder is first accessed. The constructor
     * is the implicit default one, so context, component, the queues and the executor all start as
     * null, and submit, changeContext and disableSdk check for that.
     */
    public static class Holder{
        public static final AbxController INSTANCE =
                new AbxController();
    }

    /**
     * 비동기 처리하는 컨트롤러에서 사용하는 명령입니다.
     */
    public static class Command {
        /**
         * The action decides how dispatch reads parameter. Each case casts entries by position, so
         * callers must pass them in the order and with the types that case expects.
         */
        public ControllerAction type;
        public Object[] parameter;

        /**
         * The varargs let callers pass any number of arguments; an action with no arguments, such
         * as GDPR_FORGET_ME, gets an empty array.
         */
        public Command(ControllerAction type, Object... parameter) {
            this.type = type;
            this.parameter = parameter;
        }
    }

    /**
     * 비동기 처리하는 컨트롤러에서 처리되는 태스크이며 명령을 전달받아 처리합니다.
     */
    public class Task implements Runnable {

        public Command command;

        /**
         * Inner (non-static) class, so each task can reach the enclosing controller's context,
         * dataRegistry, repository and in-progress flags.
         */
        public Task(ControllerAction type, Object... parameter) {
            command = new Command(type, parameter);
        }

        @Override
        public void run() {
            // The outer try catches any other exception from dispatch, including
            // ClassCastException from a wrong parameter type, so one bad command is logged and
            // dropped and does not kill the executor thread.
            try {
                // A task with no command only stops the current context and dispatches nothing.
                if(command == null) {
                    context.stop();
                    return;
                }

                // An ActionException from dispatch is logged only as a warning with the command
                // type; it does not reach the error branch below.
                try{
                    dispatch(command);
                }catch (ActionException e) {
                    AbxLog.w(command.type + "\n" +
                            String.format("초기화전에 호출되었습니다. 하지만 초기화 이후 안전하게 처리됩니다. 메시지 : %s", e.toString()), true);
                }

            } catch (Exception e) {
                AbxLog.e(String.format("메시지를 처리하는 도중 에러가 발생했습니다. 해당 메시지는 무시합니다. 메시지 : %s, 에러내용 : %s",
                        command.type.toString(), e.toString()), true);
                AbxLog.e(Arrays.toString(e.getStackTrace()), true);
            }
        }

        /**
         * Each case reads its arguments from command.parameter and calls one method on the current
         * context. A case that ends with break reaches context.stop() at the bottom, while a case
         * that returns early skips it.
         */
        public final void dispatch(Command command) {
            switch (command.type) {
                case INITIALIZE: {
                    // This local context shadows the controller's context field, which is why the
                    // next call names AbxController.this.context explicitly.
                    Context context = (Context)command.parameter[0];
                    String appKey = (String)command.parameter[1];
                    String secretKey = (String)command.parameter[2];

                    AbxController.this.context.initialize(context, appKey, secretKey)
                            .onSuccess(s -> {
                                // On success, the current context is swapped for a SessionHandler,
                                // so later commands go to the session state.
                                changeContext(new SessionHandler(component, repository));

                                AbxLog.d(s, true); //initialize is completed.
                            }).onFailure(e -> {
                        // A failed initialization switches to the disabled state, using the
                        // failure message as the reason.
                        disableSdk(e.getMessage());
                        AbxLog.w(e.getMessage(), true);
                    });

                    break;
                }
                case CHANGE_ABX_CONTEXT: {
                    // Unlike changeContext, this assigns the field directly: it does not check for
                    // the same class and does not update ComponentImpl.controller.
                    Controller newContext = (Controller) command.parameter[0];
                    context = newContext;

                    break;
                }
                case ON_RESUME: {
                    // The activity can be null, because onRestartCompleted calls onResume(null).
                    Activity activity = (Activity)command.parameter[0];
                    context.onActivityResumed(activity);

                    break;
                }
                case ON_PAUSE: {
                    context.pause();

                    break;
                }
                case DEEPLINK: {
                    Activity activity = (Activity)command.parameter[0];
                    context.deeplink(activity);

                    break;
                }
                case DEEPLINK_WITH_INTENT: {
                    Intent intent = (Intent)command.parameter[0];
                    context.deeplinkWithIntent(intent);

                    break;
                }
                case LOG_EVENT: {
                    ActionEvent event = (ActionEvent) command.parameter[0];
                    context.logEvent(event);

                    break;
                }
                case LOG_SAME_EVENT_WITH_PAGING:{
                    String eventName = (String)command.parameter[0];
                    // Raw List; the element type is whatever the caller passed, and it goes
                    // unchecked to logSameEventWithPaging.
                    List subEventAttrs = (List)command.parameter[1];
                    context.logSameEventWithPaging(eventName,subEventAttrs);

                    break;
                }
                case PUT_DATA_REGISTRY: {
                    ConfigValue configValue = (ConfigValue) command.parameter[0];
                    context.addParameter(configValue);

                    break;
                }
                case SAVE_USER_PROPERTY: {
                    UserEvent userEvent = (UserEvent)command.parameter[0];
                    context.saveUserProperty(userEvent);

                    break;
                }
                case SAVE_USER_PROPERTY_WITHOUT_EVENT: {
                    UserEvent userEvent = (UserEvent)command.parameter[0];
                    context.saveUserPropertyWithoutEvent(userEvent);

                    break;
                }
                case GDPR_FORGET_ME: {
                    // If trySetGdprSync returns true and the GDPR flag is already set, the case
                    // returns without a new forget-me request and without calling context.stop().
                    if(DeeplinkUtils.trySetGdprSync(dataRegistry, ()->{})){
                        AbxLog.i("Set GDPR Sync set:: "+ DeeplinkUtils.isGdprSet(dataRegistry), true);
                        if(DeeplinkUtils.isGdprSet(dataRegistry)){
                            AbxLog.i("Set GDPR is already set the 'true'", true);
                            return;
                        }
                    }

                    // A forget-me request is sent through the repository before the switch to the
                    // disabled controller.
                    repository.requestGdprForgetMe();
                    disableSdk("GDPR FORGET ME");
                    break;
                }
                // Both background actions run the Runnable the same way on the executor thread.
                // They differ only in submit, which skips the queues for WITHOUT_ORDER once
                // initialized.
                case RUN_IN_BACKGROUND_IN_ORDER:
                case RUN_IN_BACKGROUND_WITHOUT_ORDER: {
                    Runnable runnable = (Runnable)command.parameter[0];
                    runnable.run();

                    break;
                }
                case DELETE_USER_DATA_AND_STOP_SDK: {
                    String encodedUserId = (String)command.parameter[0];
                    Runnable finishAction = (Runnable)command.parameter[1];
                    Runnable errorAction = (Runnable)command.parameter[2];

                    // The checks run in a fixed order. A blocked registry or a true result from
                    // trySetGdprSync (which is given forgetMe as its callback) fails at once
                    // through errorAction; next comes the sync-state reset, then the
                    // already-synced check, then the duplicate guard.
                    if(DeeplinkUtils.isBlocked(dataRegistry)
                            || DeeplinkUtils.trySetGdprSync(dataRegistry, ()->{forgetMe();})) {
                        if(errorAction != null) errorAction.run();
                        AbxLog.d("deleteUserDataAndStopSDK is failed due to (gdpr || pause || stop)", false);
                        return;
                    }

                    DeeplinkUtils.resetSyncState(dataRegistry);

                    // If a delete is already recorded as synced, finishAction runs and no new
                    // request is made.
                    if(DeeplinkUtils.getSyncStatus(dataRegistry) == SyncStatus.DELETE_SYNCED) {
                        AbxLog.d("Delete user data already synced!", true);
                        if(finishAction != null) finishAction.run();
                        return;
                    }

                    // While a delete request is in flight, a repeat call returns without running
                    // either callback.
                    if(deleteInProgress) {
                        AbxLog.d("Delete API is already processing!", true);
                        return;
                    }

                    // The flag is set before the asynchronous call and cleared only in onComplete,
                    // so overlapping deletes are refused until the first one finishes.
                    setDeleteInProgress(AbxController.this, true);

                    context
                            .deleteUserData(encodedUserId)
                            .onSuccess(empty -> {
                                if(finishAction != null) finishAction.run();
                            })
                            .onFailure(e -> {
                                if(errorAction != null) errorAction.run();
                            }).onComplete(()->{
                                // onComplete runs after either outcome, so the SDK is disabled
                                // even when the delete failed and errorAction ran.
                                setDeleteInProgress(AbxController.this, false);
                                disableSdk("SDK STOPPED");
                            });

                    break;
                }
                case RESTART_SDK: {
                    String encodedUserId = (String)command.parameter[0];
                    Runnable finishAction = (Runnable)command.parameter[1];
                    Runnable errorAction = (Runnable)command.parameter[2];

                    // Same gate as the delete case: blocked or GDPR-synced state fails through
                    // errorAction before any sync-state or in-progress check.
                    if(DeeplinkUtils.isBlocked(dataRegistry)
                            || DeeplinkUtils.trySetGdprSync(dataRegistry, ()->{forgetMe();})) {
                        if(errorAction != null) errorAction.run();
                        AbxLog.d("restartSDK is failed due to (gdpr || pause || stop)", false);
                        return;
                    }

                    DeeplinkUtils.resetSyncState(dataRegistry);

                    // A restart already recorded as INIT_RESTART_SYNCED counts as done:
                    // finishAction runs and no request is sent.
                    if(DeeplinkUtils.getSyncStatus(dataRegistry) == SyncStatus.INIT_RESTART_SYNCED) {
                        AbxLog.d("Restart already synced!", true);
                        if(finishAction != null) finishAction.run();
                        return;
                    }
                    
                    if(restartInProgress) {
                        AbxLog.d("InitRestart API is already processing!", true);
                        return;
                    }

                    setRestartInProgress(AbxController.this, true);

                    context
                            .restartSdk(encodedUserId)
                            .onSuccess(empty -> {
                                if(finishAction != null) finishAction.run();
                            })
                            .onFailure(e -> {
                                if(errorAction != null) errorAction.run();
                            })
                            .onComplete(()->{
                                // onRestartCompleted clears restartInProgress and, if the SDK is
                                // disabled, starts a new initialization.
                                onRestartCompleted();
                            });

                    break;
                }
                case FETCH_ACTION_HISTORY_FROM_SERVER:{
                    String token = (String)command.parameter[0];
                    ActionHistoryIdType idType = (ActionHistoryIdType) command.parameter[1];
                    List actionTypes = (List) command.parameter[2];
                    Completion completion = (Completion)command.parameter[3];

                    context.fetchActionHistoryFromServer(token, idType, actionTypes, completion);
                    break;
                }
                case INSERT_PUSH_DATA: {
                    String pushData = (String)command.parameter[0];
                    context.insertPushData(pushData);
                    break;
                }
                case GET_ACTION_HISTORY:{
                    // The cast unboxes, so the argument must be a boxed Integer; a Long of 5 would
                    // throw ClassCastException, which run logs before dropping the command.
                    int offset = (int)command.parameter[0];
                    int limit = (int)command.parameter[1];
                    List actionTypes = (List) command.parameter[2];
                    Completion completion = (Completion)command.parameter[3];

                    context.getActionHistory(offset, limit, actionTypes, completion);
                    break;
                }
                case GET_ALL_ACTION_HISTORY:{
                    List actionTypes = (List) command.parameter[0];
                    Completion completion = (Completion)command.parameter[1];

                    context.getAllActionHistory(actionTypes, completion);
                    break;
                }
                case DELETE_ACTION_HISTORY:{
                    String token = (String)command.parameter[0];
                    String historyId = (String)command.parameter[1];
                    // This must be a boxed Long; passing the Integer 5 throws ClassCastException,
                    // which run catches and logs.
                    long actionTimestamp = (Long) command.parameter[2];
                    Completion completion = (Completion)command.parameter[3];

                    context.deleteActionHistory(token, historyId, actionTimestamp, completion);
                    break;
                }
                case DELETE_ALL_ACTION_HISTORY:{
                    String token = (String)command.parameter[0];
                    ActionHistoryIdType idType = (ActionHistoryIdType) command.parameter[1];
                    Completion completion = (Completion)command.parameter[2];

                    context.deleteAllActionHistory(token, idType, completion);
                    break;
                }
                case CLEAR_SYNCED_ACTION_HISTORY_IN_LOCAL_DB:{
                    Completion completion = (Completion)command.parameter[0];

                    context.clearSyncedActionHistory(completion);
                    break;
                }
                case CLEAR_ALL_ACTION_HISTORY_IN_LOCAL_DB:
                    context.clearAllActionHistoryInLocalDb();
                    break;
                // Reached only if a ControllerAction constant has no case here; run catches the
                // exception and logs it.
                default:
                    throw new IllegalStateException("Unexpected value: " + command.type);
            }

            // Runs after every case that ends with break, including the background Runnable cases.
            context.stop();
        }
    }

    /**
     * Besides selecting a dispatch case, the action decides queueing in submit. INITIALIZE always
     * goes straight to the executor. ON_RESUME goes to priorityQueue before the controller is
     * ready. The background-without-order, restart, delete and push-data actions skip the queues
     * once initialized is true.
     */
    public enum ControllerAction {
        CHANGE_ABX_CONTEXT,
        INITIALIZE,
        SAVE_USER_PROPERTY,
        SAVE_USER_PROPERTY_WITHOUT_EVENT,
        LOG_EVENT,
        LOG_SAME_EVENT_WITH_PAGING,
        ON_RESUME,
        ON_PAUSE,
        DEEPLINK,
        DEEPLINK_WITH_INTENT,
        GDPR_FORGET_ME,
        PUT_DATA_REGISTRY,
        RUN_IN_BACKGROUND_IN_ORDER,
        RUN_IN_BACKGROUND_WITHOUT_ORDER,
        DELETE_USER_DATA_AND_STOP_SDK,
        RESTART_SDK,
        FETCH_ACTION_HISTORY_FROM_SERVER,
        INSERT_PUSH_DATA,
        GET_ACTION_HISTORY,
        GET_ALL_ACTION_HISTORY,
        DELETE_ACTION_HISTORY,
        DELETE_ALL_ACTION_HISTORY,
        CLEAR_SYNCED_ACTION_HISTORY_IN_LOCAL_DB,
        CLEAR_ALL_ACTION_HISTORY_IN_LOCAL_DB
    }

    /**
     * Set to true in submit when INITIALIZE is submitted, not when it completes; nothing in this
     * class sets it back to false.
     */
    public boolean initialized = false;
    /**
     * Set to true once the first prioritized ON_RESUME is submitted after initialization. From
     * then on, every command goes straight to the executor; nothing in this class clears it.
     */
    public boolean ready = false;
    /**
     * Written by the restart path through setRestartInProgress and cleared in onRestartCompleted.
     */
    public boolean restartInProgress = false;
    public boolean deleteInProgress = false;

    /**
     * The current state object that every dispatched command is sent to. Tasks on the executor
     * thread read it and changeContext replaces it.
     */
    public Controller context;
    public Component component;

    public DataRegistry dataRegistry;
    public ActionApi repository;
    /**
     * Holds ordinary commands until ready, then submit drains the whole queue into the executor in
     * FIFO order.
     */
    public Queue<Task> commandQueue;
    /**
     * Holds ON_RESUME commands that arrive before ready; submit polls one of them once initialized
     * is true.
     */
    public Queue<Task> priorityQueue;
    public StatusCallback pipeline;
    /**
     * Replaced with a new single-thread executor when the current one has been shut down.
     */
    public ExecutorService executor;

    /***
     * 설정 리스너를 등록합니다.
     */
    public final void registerConfigListeners() {
        // Listener notification is switched on before the listeners are added.
        dataRegistry.notifyListeners = true;
        //config 영역 리스너 등록 (자동 동기화와 차단 처리)
        dataRegistry
                .addListener(StorageKey.LONG_S3_CONFIG_SELVEDEX_PAUSE, this::onPauseConfig);
        dataRegistry
                .addListener(StorageKey.LONG_S3_CONFIG_SELVEDEX_ALL_STOP, (oldValue, newValue)->{

                    try {
                        // asLong can throw ConfigException; the exception is only logged, so a
                        // value that cannot be read leaves the SDK running.
                        if(newValue.asLong() == 1){
                            disableSdk("Selvedex All Stop");
                        }
                    } catch (ConfigValue.ConfigException ex) {
                        AbxLog.e(Arrays.toString(ex.getStackTrace()), true);
                    }

                });
        //첫번째 열기 키 등 항목 자동 지속 저장
        List<StorageKey> savedKeys = Arrays.asList(
                StorageKey.STRING_LAST_FIRSTOPEN_ID,
                StorageKey.STRING_LAST_DEEPLINK_ID,
                StorageKey.STRING_LAST_OPEN_ID);
        // One shared listener: any change to these three keys persists the whole registry at once.
        DataChangeListener saveListener = (oldValue, newValue) -> dataRegistry.save();
        for (StorageKey key : savedKeys) {
            dataRegistry.addListener(key, saveListener);
        }
    }

    /**
     * A pause value of 1 flushes collected events and then disables the SDK; any other value does
     * nothing.
     */
    private void onPauseConfig(ConfigValue oldValue, ConfigValue newValue) {
        try {
            if(newValue.asLong() == 1){
                // The collected events are sent before the controller is switched to the disabled
                // one.
                repository.flushEvents();
                disableSdk("Selvedex Pause");
            }
        } catch (ConfigValue.ConfigException ex) {
            AbxLog.e(Arrays.toString(ex.getStackTrace()), true);
        }
    }

    /**
     * Returns the value just assigned, so a call can also serve as the boolean result of an
     * expression.
     */
    public static boolean setDeleteInProgress(AbxController controller, boolean value){
        return controller.deleteInProgress = value;
    }

    public static boolean setRestartInProgress(AbxController controller, boolean value){
        return controller.restartInProgress = value;
    }

    /***
     * ABX컨텍스트를 변경할 때 사용합니다.(초기화,활성,비활성 상태)
     * @param newABXContext ABX컨텍스트
     */
    public void changeContext(Controller newABXContext){
        // Calls made before setup has assigned context and component are logged and ignored.
        if(context == null||component == null){
            AbxLog.d("controller.changeABXContext is called before controller.startcontroller",true);
            return;
        }
        // The check compares classes only, so switching from one DisabledController to another
        // keeps the first one and its reason.
        if(context.getClass().equals(newABXContext.getClass())){
            AbxLog.d("Same ABXContext! : "+context.getClass().getName()+", Cannot change ABXContext!",true);
            return;
        }
        this.context = newABXContext;
        ((ComponentImpl)component).controller = newABXContext;
    }


    /***
     * 초기화 명령을 제출합니다.
     */
    public void initialize(Context context, String appKey, String secretKey) {
        submit(ControllerAction.INITIALIZE, context, appKey, secretKey);
    }

    /***
     * 이벤트를 로그합니다.
     */
    public void logEvent(ActionEvent actionEvent) {
        submit(ControllerAction.LOG_EVENT, actionEvent);
    }

    /**
     * 액티비티가 활성화 상태가 되었을 때 호출됩니다.
     * @param activity 활성화 상태가 된 액티비티
     */
    public void onResume(Activity activity) {
        // The visible flag is set on the caller's thread before the command is queued.
        AppLifecycle.AppLifecycleHolder.ShownState.visible.getAndSet(true);
        submit(ControllerAction.ON_RESUME, activity);
        // Binding the activity to the repository happens at once on the calling thread, not
        // through the task queue.
        if(repository != null) repository.bindActivity(activity);
    }

    /**
     * Example: logEvent before initialize puts LOG_EVENT in commandQueue. initialize then submits
     * INITIALIZE and sets initialized, but the controller is not ready yet. A following onResume
     * queues ON_RESUME, polls and submits it, sets ready, and drains LOG_EVENT. The executor
     * therefore gets INITIALIZE, ON_RESUME, LOG_EVENT in that order.
     */
    public final void submit(ControllerAction action, Object... parameter) {
        if (executor == null || commandQueue == null || priorityQueue == null) {
            AbxLog.d("controller.submit is called before controller.startcontroller",true);
            return;
        }

        // Tasks submitted to a shut-down executor would be rejected, so a new one is made before
        // anything is handed over.
        if (executor.isShutdown()) {
            executor = Executors.newSingleThreadExecutor();
        }

        // These four direct submissions need initialized to be true; before that, the actions fall
        // through and wait in commandQueue.
        if (initialized && action == ControllerAction.RUN_IN_BACKGROUND_WITHOUT_ORDER) {
            executor.submit(new Task(action, parameter));
            return;
        }

        if (initialized && action == ControllerAction.RESTART_SDK) {
            executor.submit(new Task(action, parameter));
            return;
        }

        if (initialized && action == ControllerAction.DELETE_USER_DATA_AND_STOP_SDK) {
            executor.submit(new Task(action, parameter));
            return;
        }

        if (initialized && action == ControllerAction.INSERT_PUSH_DATA) {
            executor.submit(new Task(action, parameter));
            return;
        }

        //이미 모든 컨트롤러가 준비되었으면 바로 실행 (태스크를 실행하는 중)
        if (ready) {
            // Once ready, every command skips the queues, so ordering depends only on the
            // executor.
            executor.submit(new Task(action, parameter));
            return;
        }

        // INITIALIZE is never queued. It is submitted first and then marks initialized, so an
        // ON_RESUME already in priorityQueue can be released in the same call.
        if (action == ControllerAction.INITIALIZE) {
            executor.submit(new Task(action, parameter));
            initialized = true;
        }
        else if (action == ControllerAction.ON_RESUME) {
            priorityQueue.offer(new Task(action, parameter));
        }
        else {
            commandQueue.offer(new Task(action, parameter));
        }

        //우선순위 큐에서 하나를 실행
        if (initialized && !priorityQueue.isEmpty() && !ready) {
            // Only one prioritized task is released. ready then becomes true, so later ON_RESUME
            // calls skip priorityQueue through the ready branch above.
            executor.submit(priorityQueue.poll());
            ready = true;
        }

        //우선순위큐를 경유한 커멘드들을 실행
        if (ready) {
            // Drains every command queued before ready, after the prioritized ON_RESUME has been
            // submitted.
            while (!commandQueue.isEmpty()) {
                executor.submit(commandQueue.poll());
            }
        }
    }

    @Override
    public void update(Object param) {
        // Observer callback: the notification payload is treated as an event and queued like
        // logEvent.
        ActionEvent event = (ActionEvent) param;
        submit(ControllerAction.LOG_EVENT, event);
    }

    /**
     * Queued like any other command, so before ready it waits in commandQueue.
     */
    public void forgetMe(){
        submit(ControllerAction.GDPR_FORGET_ME);
    }

    public void disableSdk(String reason) {
        //정상적으로 초기화 된 상태가 아닌 경우 (ex : 비동기 로직이 이미 끝난 상태에서 forgetme가 들어왔을 경우) 처리하지 않는다.
        if(component == null || repository == null){
            AbxLog.d("controller.disableSDK is called before controller.startcontroller",true);
            return;
        }

        // The switch to the disabled controller happens first. Plugins are then stopped and the
        // component's collaborators set to null; this still happens when the context is already
        // disabled and changeContext does nothing.
        changeContext(new DisabledController(reason, repository));
        ComponentImpl ci = ((ComponentImpl)component);

        // Null entries in the lifecycle registry are skipped.
        for (Plugin lc : LifecycleRegistry.RegistryHolder.instance.listeners) {
            if(lc != null)
                lc.stop();
        }

        // Nulling these component fields leaves them to be rebuilt by the next initialization, if
        // one happens.
        ci.analytics = null;
        ci.componentCalls = null;
        ci.sender = null;
        ci.eventQueue = null;
        ci.deviceInfo = null;
        ci.sessionManager = null;
        ci.dailyFirstOpenState = null;
    }

    /**
     * Called directly, without the task queue; does nothing if the repository has not been
     * assigned.
     */
    public void showInAppMessage(String eventName) {
        if (repository != null) {
            repository.showInAppMessage(eventName);
        }
    }

    /**
     * data 레지스트리에 데이터를 저장합니다.
     */
    public void putDataRegistry(ConfigValue value) {
        // Reaches context.addParameter on the executor thread, after queueing if the controller is
        // not ready.
        submit(ControllerAction.PUT_DATA_REGISTRY, value);
    }

    /**
     * 재시작 요청이 끝난 후 비활성 상태였다면 다시 초기화합니다.
     */
    public void onRestartCompleted() {
        // Cleared before the setup guard, so the flag is reset even when the method then returns
        // early.
        restartInProgress = false;

        if(context == null || component == null || dataRegistry == null) {
            AbxLog.d("controller.onRestartCompleted is called before controller.startcontroller",true);
            return;
        }

        // Only a disabled SDK is re-initialized; in any other state, finishing a restart just
        // clears the flag.
        if(context instanceof DisabledController) {
            changeContext(new InitializingController(component, repository));

            // This local Context shadows the controller's context field. If getContext throws, it
            // stays null and is still passed to initialize.
            Context context = null;
            try {
                context = ((ComponentImpl)component).getContext();
            } catch (Component.ComponentException e) {
                AbxLog.d(Arrays.toString(e.getStackTrace()), true);
            }

            // The app key and secret key are read back from the registry, and null is used when
            // they are absent.
            initialize(context,
                    dataRegistry.getString(StorageKey.STRING_APPKEY, null),
                    dataRegistry.getString(StorageKey.STRING_SECRETKEY, null));

            // The restartPending flag is cleared before the resume is dispatched.
            AppLifecycle.AppLifecycleHolder.ShownState.restartPending.getAndSet(false);

            // A null activity is passed, so the ON_RESUME that follows the new INITIALIZE has no
            // activity to bind.
            onResume(null);
        }
    }
}
