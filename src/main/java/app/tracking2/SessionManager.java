/*
 * Tracks app sessions. The constructor restores the last session id, end id, start and end times
 * and the end-sent flag from storage, so they carry over to a new instance. startSession is
 * guarded by the global sessionStarted flag: it creates and persists a new id, signals the
 * foreground, may refresh in-app messages and emits start_session. scheduleEndSession stamps the
 * end time and builds end_session, but delivers it through endSession only after a one-minute
 * timer, and a newer schedule supersedes an older one. The end-sent flag lets endSession emit once
 * until the next start.
 */
package app.tracking2;

import app.api.ActionApi;
import app.config.AppLifecycle;
import app.tracking.AnalyticsSender;
import app.tracking.EventQueue;
import data.registry.DataRegistry;
import data.storage.ConfigValue;
import data.storage.StorageKey;
import io.selvedex.sdk.component.IObserver;
import io.selvedex.sdk.utils.CommonUtils;
import app.event.ActionEvent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

public class SessionManager {
    public Timer timer;
    public String sessionId;
    public String lastEndSessionId;
    public boolean endSessionSent;
    public long createdTime;
    public long endTime;
    public DataRegistry storage;
    public InitParams params;
    public ActionApi repository;
    public AnalyticsSender logger;
    public EventQueue eventQueue;

    public List<IObserver<ActionEvent>> observers;

    public SessionManager(DataRegistry storage, InitParams params, ActionApi repository, AnalyticsSender logger, EventQueue eventQueue) {
        this.storage = storage;
        this.params = params;
        this.repository = repository;
        this.logger = logger;
        this.eventQueue = eventQueue;
        this.observers = new ArrayList<>();

        // A 0 time means none was stored yet.
        this.sessionId = storage.getString(StorageKey.STRING_LAST_CREATED_SESSION_ID, null);
        this.lastEndSessionId = storage.getString(StorageKey.STRING_LAST_END_SESSION_ID, null);

        this.createdTime = storage.getLong(StorageKey.LONG_LAST_SESSION_CREATED_TIME, 0L);

        this.endTime = storage.getLong(StorageKey.LONG_LAST_SESSION_END_TIME, 0L);

        this.endSessionSent = storage.getBoolean(StorageKey.BOOLEAN_IS_END_SESSION_SENT_LAST, false);

        this.timer = null;
    }

    public final void startSession(String prefixType, Map<String, Object> param) {

        // A session that is already running is not restarted, so its id and created time stay as
        // they are.
        if (AppLifecycle.Holder.INSTANCE.sessionStarted.get()) {
            return;
        }

        this.sessionId = CommonUtils.randomUUIDWithCurrentTime();
        storage.putUnit(new ConfigValue(StorageKey.STRING_LAST_CREATED_SESSION_ID, sessionId,
                5, SessionManager.class.getName(), true));

        createdTime = System.currentTimeMillis();
        storage.putUnit(new ConfigValue(StorageKey.LONG_LAST_SESSION_CREATED_TIME, createdTime,
                5, SessionManager.class.getName(), true));

        repository.onForeground();

        // check in-app message state
        int minutes = storage.getInt(StorageKey.INT_IN_APP_MESSAGE_MINUTES_TO_EXPIRY, -1);
        long lastResponseTime = storage.getLong(StorageKey.LONG_IN_APP_MESSAGE_LAST_RESPONSE_TIME, -1L);

        // The -1 sentinels mean never stored; otherwise minutes are converted to milliseconds, as
        // in the daily task.
        if (minutes == -1 || lastResponseTime == -1 || (lastResponseTime + (minutes * 60L * 1000) < System.currentTimeMillis())) {
            repository.requestInAppMessages();
        }

        // A caller's map is modified in place when one is given.
        Map<String, Object> finalParam = param == null ? new HashMap<>() : param;
        finalParam.put("abx:open_type", prefixType);
        // The fourth argument is the gap since the last end: 0 if no end was ever recorded,
        // otherwise now - endTime, for example 90,000 for an end 90 seconds ago.
        ActionEvent action = new ActionEvent("abx", "start_session",
                CommonUtils.parseValueWithDataType(finalParam, CommonUtils.FixType.PREFIX), (endTime == 0 ? 0 : System.currentTimeMillis() - endTime), 0);

        // Only first_open and deeplink_open update the open ids; any other type leaves them as
        // they are.
        if (prefixType.equals("first_open")) {
            storage.putUnit(new ConfigValue(StorageKey.STRING_LAST_FIRSTOPEN_ID, action.eventId,
                    5, SessionManager.class.getName(), true));
            storage.putUnit(new ConfigValue(StorageKey.STRING_LAST_OPEN_ID, action.eventId,
                    5, SessionManager.class.getName(), true));
        } else if (prefixType.equals("deeplink_open")) {
            storage.putUnit(new ConfigValue(StorageKey.STRING_LAST_DEEPLINK_ID, action.eventId,
                    5, SessionManager.class.getName(), true));
            storage.putUnit(new ConfigValue(StorageKey.STRING_LAST_OPEN_ID, action.eventId,
                    5, SessionManager.class.getName(), true));
        }

        // The order number is reset to 0 for each new session.
        storage.putUnit(new ConfigValue(StorageKey.LONG_SESSION_ORDER_NO, 0L,
                5, SessionManager.class.getName(), true));

        for (IObserver<ActionEvent> obs : observers) {
            obs.update(action);
        }

        // Set only after observers are notified, so a repeat call during notification is not
        // blocked by this flag.
        AppLifecycle.Holder.INSTANCE.sessionStarted.getAndSet(true);
        this.endSessionSent = false;
        storage.putUnit(new ConfigValue(StorageKey.BOOLEAN_IS_END_SESSION_SENT_LAST, this.endSessionSent,
                5, SessionManager.class.getName(), true));
    }

    public final void endSession(ActionEvent action) {

        // Blocks a second end for the same session until startSession clears the flag.
        if (endSessionSent) {
            return;
        }

        lastEndSessionId = sessionId;
        storage.putUnit(new ConfigValue(StorageKey.STRING_LAST_END_SESSION_ID, lastEndSessionId,
                5, SessionManager.class.getName(), true));

        for (IObserver<ActionEvent> obs : observers) {
            obs.update(action);
        }

        // Clearing this lets the next startSession run.
        AppLifecycle.Holder.INSTANCE.sessionStarted.getAndSet(false);
        this.endSessionSent = true;
        storage.putUnit(new ConfigValue(StorageKey.BOOLEAN_IS_END_SESSION_SENT_LAST, this.endSessionSent,
                5, SessionManager.class.getName(), true));

    }

    /**
     * Synchronized with the timer task, so swapping or clearing the timer cannot interleave with a
     * firing task.
     */
    public synchronized void scheduleEndSession() {
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
        // The end time is persisted immediately, even though the end event may never be sent if a
        // newer schedule supersedes this one.
        long nowTS = System.currentTimeMillis();
        endTime = nowTS;
        storage.putUnit(new ConfigValue(StorageKey.LONG_LAST_SESSION_END_TIME, endTime,
                5, SessionManager.class.getName(), true));

        String eid = CommonUtils.randomUUIDWithCurrentTime(nowTS);
        String createdAt = CommonUtils.getCurrentUTCInDBFormat(nowTS);
        // The id, timestamp and duration (endTime - createdTime) come from the scheduling moment,
        // not the moment the timer fires.
        final ActionEvent action = new ActionEvent(eid, null, "abx", "end_session", null, 0, (endTime - createdTime), createdAt);

        final Timer t = new Timer();
        timer = t;

        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                synchronized (SessionManager.this) {
                    // If scheduleEndSession ran again, timer now points to the newer Timer, so
                    // this older task does nothing.
                    if (timer == t) {
                        timer = null;
                        endSession(action);
                        // Saving right after endSession writes the end id and end-sent flag to
                        // storage.
                        storage.save();
                    }
                }
                // Each Timer runs a single task, so it is cancelled after that task in either
                // branch, letting its thread end.
                t.cancel();
            }
        }, 1000 * 60);
    }
}
