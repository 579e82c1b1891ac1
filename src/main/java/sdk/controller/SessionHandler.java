/*
 * Runs the SDK's public controller calls while it is in its Active state. Most calls go straight
 * to the ActionApi repository, and initialize is refused with an error. In the constructor the
 * handler registers itself as an observer with the session manager, the deeplink handler and the
 * daily first-open state, so any ActionEvent they publish comes back through update and is
 * submitted as an action. On each activity resume, handleSessionOpen works out which session start
 * to send: end_session for an unfinished earlier session, then one of a one-time V1-to-V2 storage
 * and event migration followed by basic_open, first_open with install-referrer attributes and a
 * deferred-deeplink request, deeplink_open, push_open or basic_open. pause schedules the end of
 * the session, flushes events on a first run, tells the repository the app went to the background
 * and saves the data registry.
 */
package sdk.controller;

import app.api.ActionApi;
import app.tracking.Analytics;
import app.tracking.EventDatabase;
import app.tracking.EventQueue;
import app.tracking.EventQueueManager;
import app.tracking.InstallReferrerListener;
import app.tracking.ReferrerInfo;
import app.tracking.SharedState;
import app.tracking2.DailyFirstOpenState;
import app.tracking2.DailyFirstOpenTask;
import app.tracking2.DeeplinkHandler;
import app.tracking2.DeferredDeeplinkCallback;
import app.tracking2.InitParams;
import app.tracking2.SessionManager;
import app.wrapper.ApiCaller;
import app.wrapper.ApiStarter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.net.Uri;

import data.storage.ConfigValue;

import network.DeferredDeeplinkApi;
import deeplink.DeferredDeeplinkClient;

import com.android.installreferrer.api.InstallReferrerClient;

import display.DisplayState;

import data.registry.DataRegistry;

import io.selvedex.sdk.component.AbxLog;
import io.selvedex.sdk.component.Component;
import io.selvedex.sdk.component.ComponentImpl;
import io.selvedex.sdk.component.IObserver;
import io.selvedex.sdk.domain.function.Completion;
import io.selvedex.sdk.domain.model.ActionHistory;
import io.selvedex.sdk.domain.model.ActionHistoryIdType;
import io.selvedex.sdk.domain.model.DeferredDeeplinkRequest;
import io.selvedex.sdk.domain.model.Empty;
import io.selvedex.sdk.domain.model.Error;
import io.selvedex.sdk.domain.model.EventModel;
import io.selvedex.sdk.domain.model.Result;
import io.selvedex.sdk.domain.model.UserEvent;
import io.selvedex.sdk.domain.model.UserProperties;
import io.selvedex.sdk.utils.CommonUtils;

import app.event.ActionEvent;
import app.model.EventPackage;

import app.util.DeeplinkUtils;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import javax.annotation.Nullable;

import org.json.JSONException;
import org.json.JSONObject;

import static data.storage.StorageKey.BOOLEAN_IS_MIGRATED;
import static data.storage.StorageKey.BOOLEAN_IS_PUSH_ENABLE;
import static data.storage.StorageKey.BOOLEAN_IS_PUSH_ENABLE_OS;
import static data.storage.StorageKey.STRING_ADID;
import static data.storage.StorageKey.STRING_APPKEY;
import static data.storage.StorageKey.STRING_DAILY_FIRST_OPEN_PREV_DATE;
import static data.storage.StorageKey.STRING_LAST_DEEPLINK_ID;
import static data.storage.StorageKey.STRING_LAST_FIRSTOPEN_ID;
import static data.storage.StorageKey.STRING_LAST_OPEN_ID;
import static data.storage.StorageKey.STRING_REGISTRATION_ID;
import static data.storage.StorageKey.STRING_USER_SNAPSHOT_ID;
import static data.storage.StorageKey.STRING_UUID;
import static app.tracking.SafeCall.runSafely;

/**
 * Implements both Controller and IObserver because the constructor adds this instance to the
 * observer lists of three components, whose published events are then handled by update.
 */
public class SessionHandler implements Controller, IObserver {

    /**
     * Supplies the session manager, deeplink handler, daily first-open state, context and data
     * registry; deeplink and deeplinkWithIntent cast it to ComponentImpl to read its holders
     * directly, so there it must be that type.
     */
    public Component components;
    /**
     * Receives every action, user property, upload, push, restart and action-history call made
     * through this handler.
     */
    public ActionApi repository;

    /**
     * Registers this handler as an observer first, then runs the first-run flush, then starts
     * ApiStarter, which runs on every construction whether or not it is a first run.
     */
    public SessionHandler(Component component, ActionApi repository) {

        this.components = component;
        this.repository = repository;

        runSafely(component::sessionManager)
                .observe(this::registerFirstOpenObserver);

        runSafely(component::deeplinkHandler)
                .observe(this::registerDeeplinkObserver);

        runSafely(component::dailyFirstOpenState)
                .observe(this::registerTimerObserver);

        // On a first run, ApiCaller flushes the events before ApiStarter starts the network watch below.
        runSafely(component::context).observe(context -> {
            if (DeeplinkUtils.isFirstRun(context)) {
                ApiCaller apiCaller = new ApiCaller(repository);
                apiCaller.flushEvents();
            }
        });

        ApiStarter apiStarter = new ApiStarter(repository);
        apiStarter.start();
    }

    /**
     * Events the deeplink handler publishes reach update, which casts them to ActionEvent and
     * submits them to the repository.
     */
    private void registerDeeplinkObserver(DeeplinkHandler deeplinkHandler) {
        deeplinkHandler.observers.add(this);
    }

    /**
     * Creates the timer only when the state has none, so calling this on every resume schedules a
     * single DailyFirstOpenTask; that task runs first after 60000 ms (one minute) and then every
     * 60000 ms.
     */
    public static void startSessionTimer(DailyFirstOpenState state) {
        if (state.timer == null) {
            state.timer = new Timer();
            state.timer.schedule(new DailyFirstOpenTask(state), 60000, 60000);
        }
    }

    /**
     * Runs the steps in order: schedule the session end, flush events on a first run, notify the
     * repository of the background move, then save the data registry after the other steps.
     */
    @Override
    public void pause() {

        runSafely(components::sessionManager).observe(SessionManager::scheduleEndSession);

        // Repeats the constructor's first-run check, so on a first run pending events are flushed
        // again each time the app is paused.
        runSafely(components::context).observe(context -> {
            if (DeeplinkUtils.isFirstRun(context)) {
                ApiCaller apiCaller = new ApiCaller(repository);
                apiCaller.flushEvents();
            }
        });

        this.repository.onBackground();

        runSafely(components::dataRegistry).observe(DataRegistry::save);
    }

    /**
     * Every observed component must publish ActionEvent objects, because any other type fails the
     * cast with a ClassCastException.
     */
    @Override
    public void update(Object event) {
        ActionEvent e = (ActionEvent) event;
        this.repository.submitAction(e);
    }

    /**
     * Adds this handler to the daily first-open state's observers, so the actions it publishes are
     * submitted through update.
     */
    private void registerTimerObserver(DailyFirstOpenState state) {
        state.observers.add(this);
    }

    /**
     * Actions that the session manager publishes, such as session opens and ends, reach update
     * through this registration.
     */
    private void registerFirstOpenObserver(SessionManager sm) {
        sm.observers.add(this);
    }

    /**
     * The Korean message says that in the current state, Active, the initialize command cannot run
     * and the call is ignored; it is logged as a warning and returned as an error, so nothing is
     * initialized.
     */
    @Override
    public Result<String> initialize(Context context, String appId, String appKey) {

        final String attention = String.format("현재상태 : %s 에서는 %s 명령을 수행할 수 없습니다. 호출은 무시됩니다.", "Active", "initialize");
        AbxLog.w(attention, true);

        return Error.of(attention);
    }

    @Override
    public void saveUserProperty(UserEvent event) {
        // A fixed user_property_changed action is submitted only when saving changed a
        // property.
        if (this.repository.saveUserProperty(event)) {
            ActionEvent newEvent = new ActionEvent("abx", "user_property_changed", null, 0, 0);
            this.repository.submitAction(newEvent);
        }
    }

    /**
     * <p>
     *     Activity OnResume
     * </p>
     */
    public static void handleSessionOpen(Activity activity, SessionManager sessionManager) {
        // A non-null timer on the session manager means the app is returning to the foreground
        // from the background; cancelling and clearing the timer keeps the current session, and no
        // open event is sent on this resume.
        if (sessionManager.timer != null) {
            // 앱이 Background 상태에서 Foreground 상태로 전환된 경우
            sessionManager.timer.cancel();
            sessionManager.timer = null;
        } else if (!DisplayState.Holder.instance.shown.get()) {

            // Before any new open, a session that has an id but was not yet ended (its id differs
            // from lastEndSessionId) is closed with end_session whose value is endTime minus
            // createdTime; for example createdTime 1000 and endTime 61000 give 60000, in whatever
            // unit those fields hold.
            if (!CommonUtils.isNullOrEmpty(sessionManager.sessionId) && !sessionManager.sessionId.equals(sessionManager.lastEndSessionId)) {
                final long sessionDuration = sessionManager.endTime - sessionManager.createdTime;
                sessionManager.endSession(new ActionEvent("abx", "end_session", null, 0, sessionDuration));
            }

            // for migration first open
            boolean firstOpenMigration = false;
            // No stored last first-open id means V2 storage never recorded a first_open, so this
            // resume is either an upgrade from V1 storage or a fresh install.
            String migrationFirstOpenId = sessionManager.params.storage.getString(STRING_LAST_FIRSTOPEN_ID, null);

            if (migrationFirstOpenId == null) {

                EventQueue migrationQueue = sessionManager.eventQueue;
                EventDatabase oldDB = migrationQueue.database;
                // The V1 database still existing is what marks an old-version user; without it
                // this resume goes down the first_open path below.
                boolean isOldVersionUser = oldDB.exists();

                if (isOldVersionUser) {

                    DataRegistry registry = migrationQueue.dataRegistry;

                    // The migrated flag guards only the key and profile copy, so that part runs
                    // once, while the event merge below runs on every resume that still finds the
                    // V1 database.
                    boolean isMigratedUser = registry.getBoolean(BOOLEAN_IS_MIGRATED, false);

                    if (!isMigratedUser) {

                        AbxLog.d("Migration V1 to V2 is available. Start migrating!", true);

                        // V1 values are read by their string keys; the two push flags go through
                        // Boolean.parseBoolean, so a missing value or anything other than "true"
                        // (any case) becomes false.
                        final String oldUuid = oldDB.getValue("uuid");
                        final String oldFirstOpenId = oldDB.getValue("last_firstopen_id");
                        final String oldDeeplinkId = oldDB.getValue("last_deeplink_id");
                        final String oldOpenId = oldDB.getValue("last_open_id");
                        final String oldDailyOpenDate = oldDB.getValue("daily_first_open_prev_date");
                        final String oldRegistrationId = oldDB.getValue("registration_id");
                        final boolean oldPushEnable = Boolean.parseBoolean(oldDB.getValue("push_enable"));
                        final boolean oldPushOSEnable = Boolean.parseBoolean(oldDB.getValue("push_enable_os"));
                        final String oldProfile = oldDB.getValue("abx:userProfile");

                        registry.getString(STRING_UUID, null);
                        // Current V2 values are read so that each V1 value is copied only when the
                        // matching V2 key is unset; uuid alone is copied without a check and
                        // replaces any V2 uuid.
                        final String firstOpenId = registry.getString(STRING_LAST_FIRSTOPEN_ID, null);
                        final String deeplinkId = registry.getString(STRING_LAST_DEEPLINK_ID, null);
                        final String openId = registry.getString(STRING_LAST_OPEN_ID, null);
                        final String dailyOpenDate = registry.getString(STRING_DAILY_FIRST_OPEN_PREV_DATE, null);
                        final String registrationId = registry.getString(STRING_REGISTRATION_ID, null);
                        final Boolean pushEnable = registry.getBooleanOrNull(BOOLEAN_IS_PUSH_ENABLE);
                        final Boolean pushOSEnable = registry.getBooleanOrNull(BOOLEAN_IS_PUSH_ENABLE_OS);

                        // uuid
                        registry.putUnit(new ConfigValue(STRING_UUID, oldUuid, 5, EventQueue.class.getName(), true));
                        AbxLog.d(("Migrated uuid = " + oldUuid), true);

                        // firstOpenId
                        if (firstOpenId == null) {
                            registry.putUnit(new ConfigValue(STRING_LAST_FIRSTOPEN_ID, oldFirstOpenId, 5, EventQueue.class.getName(), true));
                            AbxLog.d(("Migrated last_firstopen_id = " + oldFirstOpenId), true);
                        }

                        // deeplinkId
                        if (deeplinkId == null) {
                            registry.putUnit(new ConfigValue(STRING_LAST_DEEPLINK_ID, oldDeeplinkId, 5, EventQueue.class.getName(), true));
                            AbxLog.d(("Migrated last_deeplink_id = " + oldDeeplinkId), true);
                        }

                        // openId
                        if (openId == null) {
                            registry.putUnit(new ConfigValue(STRING_LAST_OPEN_ID, oldOpenId, 5, EventQueue.class.getName(), true));
                            AbxLog.d(("Migrated last_open_id = " + oldOpenId), true);
                        }

                        // daily migration
                        if (dailyOpenDate == null) {
                            registry.putUnit(new ConfigValue(STRING_DAILY_FIRST_OPEN_PREV_DATE, oldDailyOpenDate, 5, EventQueue.class.getName(), true));
                            AbxLog.d(("Migrated daily_first_open_prev_date = " + oldDailyOpenDate), true);
                        }

                        // registrationId
                        if (registrationId == null) {
                            registry.putUnit(new ConfigValue(STRING_REGISTRATION_ID, oldRegistrationId, 5, EventQueue.class.getName(), true));
                            AbxLog.d(("Migrated registration_id = " + oldRegistrationId), true);
                        }

                        // push enabled
                        if (pushEnable == null) {
                            registry.putUnit(new ConfigValue(BOOLEAN_IS_PUSH_ENABLE, oldPushEnable, 5, EventQueue.class.getName(), true));
                            AbxLog.d(("Migrated is_push_enable = " + oldPushEnable), true);
                        }

                        // push OS enabled
                        if (pushOSEnable == null) {
                            registry.putUnit(new ConfigValue(BOOLEAN_IS_PUSH_ENABLE_OS, oldPushOSEnable, 5, EventQueue.class.getName(), true));
                            AbxLog.d(("Migrated is_push_enable_os = " + oldPushOSEnable), true);
                        }

                        // The profile is migrated only when V1 stored a non-empty profile string.
                        if (!(oldProfile == null || oldProfile.equals(""))) {
                            try {
                                UserProperties properties = migrationQueue.userProperties.get();
                                JSONObject oldJSONProfile = new JSONObject(oldProfile);

                                // With no V2 user properties, the whole V1 profile and its
                                // snapshot id are migrated; otherwise the V1 profile is applied
                                // only when both profiles carry the same user_id.
                                if (properties.values.isEmpty()) {
                                    migrationQueue.migrateUserProfile(oldJSONProfile);

                                    // Update User Profile SnapShot Id
                                    String oldSnapShotId = oldDB.getValue("user_snapshot_id");
                                    registry.putUnit(new ConfigValue(STRING_USER_SNAPSHOT_ID, oldSnapShotId, 5, EventQueue.class.getName(), true));
                                } else {
                                    // Check if current user_id is changed or not
                                    String cur_user_id = null;
                                    if (properties.values.containsKey("user_id")) {
                                        cur_user_id = (String) properties.values.get("user_id");
                                    }

                                    if (cur_user_id != null) {
                                        // V2 stores the user_id with a "string:" prefix, so
                                        // "string:u1" becomes "u1" before it is compared with the
                                        // V1 value "u1".
                                        cur_user_id = cur_user_id.replace("string:", "");
                                    }

                                    String old_user_id = null;
                                    if (oldJSONProfile.has("user_id")) {
                                        old_user_id = oldJSONProfile.getString("user_id");
                                    }

                                    // A missing user_id on either side, or a different one, leaves
                                    // the current V2 profile untouched.
                                    if (cur_user_id != null && cur_user_id.equals(old_user_id)) {
                                        migrationQueue.applyUserProfile(oldJSONProfile);
                                    }
                                }
                            } catch (JSONException e) {
                                // A malformed V1 profile is only logged; the migration carries on,
                                // and the migrated flag below is still set.
                                AbxLog.e(Arrays.toString(e.getStackTrace()), true);
                            }

                            UserProperties userProperties = migrationQueue.userProperties.get();
                            try {
                                AbxLog.d("UserProperties after migration = " + userProperties.getJson().toString(4), true);
                            } catch (JSONException e) {
                                AbxLog.e(Arrays.toString(e.getStackTrace()), true);
                            }
                        }

                        // Set whatever the profile outcome was, so the key and profile copy is not
                        // attempted again on later resumes.
                        registry.putUnit(new ConfigValue(BOOLEAN_IS_MIGRATED, true, 5, EventQueue.class.getName(), true));
                    }

                    AbxLog.d("V1 event migration is available. Start migrating!", true);

                    // read the V1 events in id order
                    ConcurrentLinkedQueue<EventModel> records = new ConcurrentLinkedQueue<>();
                    SQLiteDatabase oldSqlite = oldDB.db;
                    EventPackage eventPackage;
                    // With no open V1 SQLite handle the V1 package is empty, and the merge below
                    // still runs with only the pending V2 packages after it.
                    if (oldSqlite == null) {
                        eventPackage = new EventPackage(records);
                    } else {
                        try (Cursor cursor = oldSqlite.query("events", new String[]{"id", "data"}, null, null, null, null,
                                "id ASC", null)) {
                            // Rows with empty data are skipped, and rows whose JSON fails to parse
                            // are logged and skipped, so one bad row does not stop the rest from
                            // being read.
                            while (cursor.moveToNext()) {
                                String data = cursor.getString(1);
                                if (CommonUtils.isNullOrEmpty(data)) {
                                    continue;
                                }
                                try {
                                    records.offer(EventModel.from(oldDB.convertLegacyEvent(new JSONObject(data))));
                                } catch (JSONException e) {
                                    AbxLog.e(Arrays.toString(e.getStackTrace()), true);
                                }
                            }
                        } catch (SQLiteException e) {
                            // A failure while querying or iterating is logged, and the events read
                            // before the failure are still packaged.
                            AbxLog.w(String.format("getValue from %s failed: %s", "events", e.getMessage()), true);
                        } catch (StackOverflowError e) {
                            AbxLog.w(String.format("getValue from %s failed: %s", "events", e.getMessage()), true);
                        } catch (RuntimeException e) {
                            AbxLog.w(String.format("getValue from %s failed: %s", "events", e.getMessage()), true);
                        }
                        eventPackage = new EventPackage(records);
                    }

                    // V1 events go ahead of the pending V2 packages
                    EventQueueManager queueManager = migrationQueue.queueManager;
                    // Tracks whether the merge finished, because the V1 events table is dropped
                    // only after the merge has succeeded.
                    boolean eventsMerged = false;
                    try {
                        ConcurrentLinkedQueue<EventPackage> mergedPackages = new ConcurrentLinkedQueue<>();
                        // Works on a copy of the pending packages. If merging throws,
                        // queueManager.pendingPackages is left unchanged.
                        ConcurrentLinkedQueue<EventPackage> pendingPackages = new ConcurrentLinkedQueue<>(queueManager.pendingPackages);
                        // The V1 package goes first and the pending V2 packages follow in their
                        // order; batchEvents then regroups the merged queue, and its result
                        // replaces pendingPackages.
                        mergedPackages.offer(eventPackage);
                        while (!pendingPackages.isEmpty()) {
                            mergedPackages.offer(pendingPackages.poll());
                        }
                        queueManager.pendingPackages = queueManager.batchEvents(mergedPackages);
                        AbxLog.d("Merging v1 events and v2 events is finished. EventQueue Size : " + queueManager.pendingPackages.size(), true);
                        eventsMerged = true;
                    } catch (Exception e) {
                        AbxLog.e(Arrays.toString(e.getStackTrace()), true);
                    }
                    // Unsent packages and the registry are saved whether or not the merge
                    // succeeded, so the migrated keys and the current queue are stored.
                    migrationQueue.queueManager.saveUnsentPackages();

                    migrationQueue.dataRegistry.save();

                    SQLiteDatabase dropTarget = oldDB.db;
                    if (dropTarget != null) {
                        // string_store is always dropped; events is dropped only when eventsMerged
                        // is true, so V1 events that failed to merge stay in the V1 database.
                        dropTarget.execSQL("DROP TABLE IF EXISTS string_store");
                        if (eventsMerged) {
                            oldDB.db.execSQL("DROP TABLE IF EXISTS events");
                        }
                        // The log reports whether the V1 database still exists after the drops.
                        if (!oldDB.exists()) {
                            AbxLog.d("V1 Database is deleted!", true);
                        } else {
                            AbxLog.e("V1 Database is not deleted!", true);
                        }
                    }

                    // Set whenever the V1 database existed, whatever the merge outcome, so an
                    // upgraded user never receives a first_open.
                    firstOpenMigration = true;
                }

                // A migrated user starts a basic_open (the Korean comment: when the migration
                // succeeded); only the fresh-install path sends first_open.
                if (firstOpenMigration) {
                    // 마이그레이션을 성공 했을 경우
                    sessionManager.startSession("basic_open", null);
                } else {
                    // 신규 설치 수집
                    InitParams params = sessionManager.params;
                    Context context = params.context;
                    // Fresh-install path (per the Korean comment, collecting a new install): the
                    // install referrer is queried first so that its click time, install time,
                    // referrer and tracking id can fill the first_open attributes.
                    ReferrerInfo referrerInfo = new ReferrerInfo(context);
                    try {
                        InstallReferrerClient client = InstallReferrerClient.newBuilder(context).build();
                        CountDownLatch latch = new CountDownLatch(1);
                        client.startConnection(new InstallReferrerListener(referrerInfo, client, latch));
                        // Blocks the calling thread, for at most 10 seconds, until the latch
                        // handed to InstallReferrerListener is counted down, so the first_open
                        // attributes below read referrerInfo after the listener has run. If the
                        // service has not answered by then, or if connecting throws (the exception
                        // is logged), referrerInfo is used as it stands.
                        latch.await(10, TimeUnit.SECONDS);
                    } catch (Exception e) {
                        AbxLog.e(Arrays.toString(e.getStackTrace()), true);
                    }

                    HashMap<String, Object> attributes = new HashMap<>();
                    // Referrer values are stored as ReferrerInfo holds them after the wait, so if
                    // the listener never ran they keep whatever ReferrerInfo started with.
                    attributes.put("abx:market_install_btn_clicked", referrerInfo.clickTimestamp);
                    attributes.put("abx:app_install_start", referrerInfo.installTimestamp);
                    try {
                        // firstInstallTime is in milliseconds and is divided by 1000 into whole
                        // seconds, so 5999 ms becomes 5; the result is cast to int.
                        attributes.put("abx:app_install_completed",
                                (int) (params.context.getPackageManager().getPackageInfo(params.context.getPackageName(), 0).firstInstallTime
                                        / 1000L));
                    } catch (PackageManager.NameNotFoundException e) {
                        // If the package manager cannot find this package, the install-completed
                        // attribute is 0.
                        attributes.put("abx:app_install_completed", 0);
                    }
                    attributes.put("abx:referrer", referrerInfo.referrer);
                    // First-open time uses the same seconds scale as install-completed, taken from
                    // the current clock.
                    attributes.put("abx:app_first_open", (int) (System.currentTimeMillis() / 1000L));
                    attributes.put("abx:click_adkey", referrerInfo.trackingId);

                    AbxLog.d("FirstOpen start", true);
                    sessionManager.startSession("first_open", attributes);
                    AbxLog.d("FirstOpen finished successfully", true);

                    // A deferred-deeplink request is made only when an advertising id is stored;
                    // otherwise a warning is logged and first_open still stands.
                    String adid = params.storage.getString(STRING_ADID, null);
                    AbxLog.d("getDeferredDeeplink start ::: ", true);
                    if (adid != null) {
                        DeferredDeeplinkClient deferredDeeplinkClient = new DeferredDeeplinkClient(new DeferredDeeplinkCallback(params));
                        DataRegistry storage = params.storage;
                        String advertisingId = storage.getString(STRING_ADID, null);
                        String appKey = storage.getString(STRING_APPKEY, null);
                        // The request carries the stored advertising id and app key; the fetched
                        // result goes to DeferredDeeplinkClient, which reports through a
                        // DeferredDeeplinkCallback built from the same init params.
                        DeferredDeeplinkRequest request = new DeferredDeeplinkRequest("and", advertisingId, appKey);
                        deferredDeeplinkClient.process(new DeferredDeeplinkApi(params.storage, params.context).fetch(request));
                    } else {
                        AbxLog.w("AdvertisingId null, so cannot get DeferredDeeplink data", true);
                    }

                    // Any deeplink that opened this activity is marked consumed through the
                    // session storage after first_open, even though no deeplink_open was sent for
                    // it.
                    DeeplinkUtils.consumeDeeplink(activity, sessionManager.storage);
                }
            } else if (DeeplinkUtils.hasDeeplink(activity, sessionManager.storage)) {
                // 딥링크로 들어옴
                Uri deeplink = DeeplinkUtils.getDeeplinkUri(activity);

                // Reached when a first-open id exists and the activity carries an unconsumed
                // deeplink (per the Korean comment, entry via deeplink); if its URI cannot be
                // read, a basic_open is sent.
                if (deeplink == null) {
                    AbxLog.d("deeplink uri is null", true);
                    sessionManager.startSession("basic_open", null);
                } else {
                    String deeplinkString = deeplink.toString();
                    Map<String, Object> params = DeeplinkUtils.parseDeeplinkParams(deeplinkString);
                    // Parameters the logger filters give a basic_open without tracking the link or
                    // consuming it.
                    if (sessionManager.logger.isFiltered(params)) {
                        sessionManager.startSession("basic_open", null);
                    } else {
                        // An accepted link starts deeplink_open with the parsed parameters, is
                        // tracked through the deeplink analytics sender, and is then consumed.
                        sessionManager.startSession("deeplink_open", params);
                        Analytics.DeeplinkAnalytics.sender.track(deeplinkString);
                        DeeplinkUtils.consumeDeeplink(activity, sessionManager.storage);
                    }
                }
            } else {
                SharedState sharedState = SharedState.SharedStateHolder.instance;
                boolean pushOpenPending = sharedState.pushOpenPending.get();
                // A pending push open starts push_open with the shared attributes, and the flag is
                // cleared only after the session starts; otherwise a basic_open is sent.
                if (pushOpenPending) {
                    sessionManager.startSession("push_open", sharedState.attributes);
                    sharedState.pushOpenPending.getAndSet(false);
                } else {
                    sessionManager.startSession("basic_open", null);
                }
            }
        }
    }

    /**
     * Only asks the repository to schedule an upload; no session end or registry save happens
     * here, unlike pause.
     */
    @Override
    public void stop() {

        this.repository.scheduleUpload();
    }

    /**
     * Reads the components from the ComponentImpl holders, so an unavailable component raises
     * ComponentException, which is logged while the deeplink is dropped.
     */
    @Override
    public void deeplink(Activity activity) {
        try {
            SessionManager sessionManager = ((ComponentImpl) this.components).sessionManagerHolder.get();
            DeeplinkHandler deeplinkHandler = ((ComponentImpl) this.components).deeplinkHandlerHolder.get();

            // Returns early when the activity has a deeplink and the display flag is not set,
            // which is the same condition under which handleSessionOpen can take its deeplink
            // branch on resume.
            boolean shownDeeplink = DeeplinkUtils.hasDeeplink(activity, sessionManager.storage) && !DisplayState.Holder.instance.shown.get();
            if (shownDeeplink) return;

            // Any other case is passed to the deeplink handler, which may publish an ActionEvent
            // back to update.
            deeplinkHandler.handleActivityDeeplink(activity);
        } catch (Component.ComponentException e) {
            AbxLog.e(Arrays.toString(e.getStackTrace()), true);
        }
    }

    /**
     * 유저 데이터를 제거 한다.
     */
    @Override
    public Result<Empty> deleteUserData(String userId) {
        // Returns the repository's result unchanged, so callers see its success or error directly.
        AbxLog.d("Delete user data api called!", true);
        return this.repository.deleteUserData(userId);
    }

    /**
     * 푸시 데이터를 저장한다.
     */
    @Override
    public void insertPushData(String pushData) {
        // Passes the raw push data string to the repository without parsing it here.
        this.repository.insertPushData(pushData);
    }

    /**
     * 이벤트 없이 유저프로퍼티를 저장한다.
     */
    @Override
    public Boolean saveUserPropertyWithoutEvent(UserEvent event) {
        // Unlike saveUserProperty, this submits no user_property_changed action and only returns
        // the repository's report of whether the property changed.
        return this.repository.saveUserProperty(event);
    }

    @Override
    public void logEvent(ActionEvent event) {

        // Submits the caller's action without changing it, the same path update uses for actions
        // from the components.
        this.repository.submitAction(event);
    }

    /**
     * 이벤트를 설정한다.
     */
    @Override
    public void logSameEventWithPaging(String eventName, List<JSONObject> pages) {

        // The page list goes to the repository together with the shared event name; how pages are
        // split into actions is handled there.
        this.repository.logSameEventWithPaging(eventName, pages);
    }

    /**
     * 세션을 연다.
     */
    @Override
    public void onActivityResumed(Activity activity) {
        // Runs the session-open decision first, then makes sure the daily first-open timer is
        // running; each step runs only when its component resolves.
        runSafely(this.components::sessionManager).observe(sessionManager -> {
            SessionHandler.handleSessionOpen(activity, sessionManager);
        });
        runSafely(components::dailyFirstOpenState).observe(SessionHandler::startSessionTimer);
    }

    @Override
    public void deeplinkWithIntent(Intent intent) {
        try {
            SessionManager sessionManager = ((ComponentImpl) this.components).sessionManagerHolder.get();
            DeeplinkHandler deeplinkHandler = ((ComponentImpl) this.components).deeplinkHandlerHolder.get();

            // Same early return as deeplink, applied to a new intent instead of the
            // activity.
            boolean shownDeeplink = DeeplinkUtils.hasDeeplinkIntent(intent, sessionManager.storage) && !DisplayState.Holder.instance.shown.get();
            if (shownDeeplink) return;

            // Hands the intent's deeplink to the deeplink handler whenever the early-return
            // condition above does not hold.
            deeplinkHandler.handleIntentDeeplink(intent);
        } catch (Component.ComponentException e) {
            AbxLog.e(Arrays.toString(e.getStackTrace()), true);
        }
    }

    /**
     * <p>
     *  sdk 파라미터 설정
     * </p>
     * @param configValue ConfigValue
     */
    @Override
    public void addParameter(ConfigValue configValue) {

        // Stores the configuration value in the data registry when the registry resolves; nothing
        // is written if it does not.
        runSafely(this.components::dataRegistry).observe(dr -> {

            dr.putUnit(configValue);
        });
    }

    /**
     * <p>
     *  SDK restartSdk
     * </p>
     */
    @Override
    public Result<Empty> restartSdk(String userId) {
        // Returns the repository's result for the given user id unchanged.
        AbxLog.d("Restart SDK api called!", true);
        return this.repository.restartSdk(userId);
    }

    /**
     * Forwards the token, id type and action-type filter to the repository, which reports its
     * result to the callback.
     */
    @Override
    public void fetchActionHistoryFromServer(@Nullable String token,
                                             ActionHistoryIdType idType,
                                             List<String> actionTypes,
                                             Completion<Result<List<ActionHistory>>> callback) {

        this.repository.fetchActionHistoryFromServer(token, idType, actionTypes, callback);
    }


    /**
     * Reads a page of locally stored action history; offset and limit are passed through
     * unchecked, so range handling is left to the repository.
     */
    @Override
    public void getActionHistory(int offset,
                                 int limit,
                                 List<String> actionTypes,
                                 Completion<Result<List<ActionHistory>>> callback) {

        this.repository.getActionHistory(offset, limit, actionTypes, callback);
    }

    /**
     * Same as getActionHistory but without paging, filtered only by action type.
     */
    @Override
    public void getAllActionHistory(List<String> actionTypes,
                                    Completion<Result<List<ActionHistory>>> callback) {

        this.repository.getAllActionHistory(actionTypes, callback);
    }

    /**
     * Deletes one history entry, found by its id and timestamp, through the repository and reports
     * the result to the callback.
     */
    @Override
    public void deleteActionHistory(@Nullable String token,
                                    String historyId,
                                    long timestamp,
                                    Completion<Result<Empty>> callback) {

        this.repository.deleteActionHistory(token, historyId, timestamp, callback);
    }

    /**
     * Both the token and the id type may be null and are passed on as given.
     */
    @Override
    public void deleteAllActionHistory(@Nullable String token,
                                       @Nullable ActionHistoryIdType idType,
                                       Completion<Result<Empty>> callback) {

        this.repository.deleteAllActionHistory(token,idType, callback);
    }

    /**
     * Clears history already marked as synced, leaving unsynced entries for the repository to
     * keep.
     */
    @Override
    public void clearSyncedActionHistory(Completion<Result<Empty>> callback) {

        this.repository.clearSyncedActionHistory(callback);
    }

    /**
     * Clears all locally stored action history through the repository with no callback, so the
     * caller gets no result.
     */
    @Override
    public void clearAllActionHistoryInLocalDb() {

        this.repository.clearAllActionHistoryInLocalDb();
    }
}
