/*
 * Builds the parts in a required order. createPipeline makes the logging callback.
 * createDataRegistry needs the context. createActionApi needs the registry. initComponents then
 * builds the working parts from all three. Each getter passes its field through require, so
 * reading a part that was never built, or was set back to null, throws ComponentException instead
 * of returning null.
 */
package io.selvedex.sdk.component;

import android.content.Context;

import app.api.ActionApi;
import app.collect.BaseCollector;
import app.collect.DataProviderHolder;
import app.collect.DeviceInfoCollector;
import app.prefs.SharedPrefsStore;
import app.tracking.AnalyticsSender;
import app.tracking.ComponentCalls;
import app.tracking.EventDatabase;
import app.tracking.EventQueue;
import app.tracking.EventQueueManager;
import app.tracking.EventSampler;
import app.tracking.EventSender;
import app.tracking.Payload;
import app.tracking.StatusCallback;
import app.tracking.UploadScheduler;
import app.tracking2.DailyFirstOpenState;
import app.tracking2.DeeplinkHandler;
import app.tracking2.InitParams;
import app.tracking2.SessionManager;
import data.registry.DataRegistry;
import data.registry.SelvedexRepositoryImpl;
import io.selvedex.sdk.domain.model.UserProperties;
import sdk.controller.Controller;

import java.util.function.Supplier;

/**
 * Builds and holds the SDK's parts. The registry and the ActionApi live as long as the process;
 * the parts made by initComponents are dropped when the SDK is disabled (AbxController.disableSdk)
 * and made again when it is initialized anew.
 */
public class ComponentImpl implements Component {
    public Context context;
    public Controller controller;
    public StatusCallback pipeline;
    public DataRegistry dataRegistry;
    public ActionApi actionApi;
    public DataProviderHolder dataProviderHolder;
    public Payload payload;
    public EventSampler eventSampler;
    public DeeplinkHandler deeplinkHandler;
    public Supplier<UserProperties> userPropertyStore;
    /**
     * A bound method reference, not a captured value. Each get() reads the sessionManager field at
     * that moment and throws while it is null.
     */
    public final ThrowingSupplier<SessionManager, ComponentException> sessionManagerHolder = this::sessionManager;
    public final ThrowingSupplier<DeeplinkHandler, ComponentException> deeplinkHandlerHolder = this::deeplinkHandler;

    // working parts
    public AnalyticsSender analytics;
    public ComponentCalls componentCalls;
    public EventSender sender;
    public EventQueue eventQueue;
    public DeviceInfoCollector deviceInfo;
    public SessionManager sessionManager;
    public DailyFirstOpenState dailyFirstOpenState;

    /**
     * Turns a null part into a checked exception whose message names it, for example "Payload is
     * not available".
     */
    public static <T> T require(T part, String name) throws ComponentException {
        if (part == null) throw new ComponentException(name + " is not available");
        return part;
    }

    public StatusCallback createPipeline() {
        // Each call replaces the stored pipeline. All three callbacks log under the internal tag
        // at debug, error and warning level.
        pipeline = new StatusCallback() {
            @Override
            public void onResult(String message) {
                AbxLog.d(message, true);
            }

            @Override
            public void onFailure(String message) {
                AbxLog.e(message, true);
            }

            @Override
            public void onCancel(String message) {
                AbxLog.w(message, true);
            }
        };
        return pipeline;
    }

    public DataRegistry createDataRegistry() throws ComponentException {
        // getContext throws before anything is built when context is null. An existing pipeline is
        // reused, and one is made only if none exists.
        dataRegistry = new DataRegistry(new SharedPrefsStore(getContext()), pipeline != null ? pipeline : createPipeline());
        return dataRegistry;
    }

    public ActionApi createActionApi() throws ComponentException {
        // Throws unless createDataRegistry has run. The repository receives this object, so it
        // reaches other parts through these getters.
        require(dataRegistry, "DataRegistry");
        actionApi = new SelvedexRepositoryImpl(this);
        return actionApi;
    }

    /**
     * Makes the working parts; before createActionApi has run there is nothing to make them for.
     */
    public void initComponents() {
        // Builds nothing and only logs. Every getter for the working parts then keeps throwing.
        if (context == null || dataRegistry == null || actionApi == null) {
            AbxLog.d("initComponents is called before startController", true);
            return;
        }
        dataProviderHolder = new DataProviderHolder(dataRegistry, context);
        // A collector already made by getDeviceInfo is kept, while every other part is replaced on
        // each call.
        if (deviceInfo == null) deviceInfo = new DeviceInfoCollector(dataRegistry, context);
        payload = new Payload(dataRegistry);
        // The lambda reads the payload field at each call and returns a new UserProperties every
        // time.
        userPropertyStore = () -> new UserProperties(payload.properties);
        eventSampler = new EventSampler(dataRegistry);
        analytics = new AnalyticsSender(dataRegistry);
        sender = new EventSender(dataRegistry, context, deviceInfo);
        // One queue manager is shared by the event queue and componentCalls.
        EventQueueManager queueManager = new EventQueueManager(sender, dataRegistry);
        eventQueue = new EventQueue(dataRegistry, payload, queueManager, new EventDatabase(context));
        componentCalls = new ComponentCalls(queueManager, UploadScheduler.getInstance());
        // Must come after analytics and eventQueue, which it takes as arguments.
        sessionManager = new SessionManager(dataRegistry, new InitParams(dataRegistry, context), actionApi, analytics, eventQueue);
        deeplinkHandler = new DeeplinkHandler(dataRegistry, analytics);
        dailyFirstOpenState = new DailyFirstOpenState(dataRegistry, actionApi);
    }

    @Override
    public Context getContext() throws ComponentException {
        return require(context, "Context");
    }

    @Override
    public DataRegistry getDataRegistry() throws ComponentException {
        return require(dataRegistry, "DataRegistry");
    }

    public DataRegistry getSettings() throws ComponentException {
        return getDataRegistry();
    }

    /**
     * Made here on first use as well, because the ActionApi needs it before initComponents runs.
     */
    public DeviceInfoCollector getDeviceInfo() throws ComponentException {
        // Lazily made. It throws if the registry or context is missing.
        if (deviceInfo == null) deviceInfo = new DeviceInfoCollector(getDataRegistry(), getContext());
        return deviceInfo;
    }

    /**
     * Alias that returns the same instance as getDeviceInfo.
     */
    public DeviceInfoCollector getDeviceInfoCollector() throws ComponentException {
        return getDeviceInfo();
    }

    public BaseCollector getCollector() throws ComponentException {
        return getDeviceInfo();
    }

    public DataProviderHolder getDataProviderHolder() throws ComponentException {
        return require(dataProviderHolder, "DataProviderHolder");
    }

    @Override
    public Payload getPayload() throws ComponentException {
        return require(payload, "Payload");
    }

    @Override
    public ComponentCalls getComponentCalls() throws ComponentException {
        return require(componentCalls, "ComponentCalls");
    }

    @Override
    public EventSampler getEventSampler() throws ComponentException {
        return require(eventSampler, "EventSampler");
    }

    @Override
    public SessionManager sessionManager() throws ComponentException {
        return require(sessionManager, "SessionManager");
    }

    @Override
    public DeeplinkHandler deeplinkHandler() throws ComponentException {
        return require(deeplinkHandler, "DeeplinkHandler");
    }

    @Override
    public DailyFirstOpenState dailyFirstOpenState() throws ComponentException {
        return require(dailyFirstOpenState, "DailyFirstOpenState");
    }
}
